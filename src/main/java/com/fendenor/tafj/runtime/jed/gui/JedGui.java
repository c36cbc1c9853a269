/*
 * Swing window that shows one record's attributes as a table and edits them through an
 * IJedInvoker. The constructor sets up the platform and the invoker, and builds the window only
 * when the invoker reports an authenticated user. It then loads the record list, which the table
 * model turns into string rows of key, optional field name and value. Edits to the value column go
 * from the model through a listener to updateData. Buttons and a context menu call save, cancel,
 * reload, insert, delete or terminate on the invoker, and every action except the two that close
 * the window then rebuilds the rows from getRecordData.
 */
package com.fendenor.tafj.runtime.jed.gui;

import com.fendenor.tafj.api.JedInvokerImpl;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IJedAttribute;
import com.fendenor.tafj.common.api.IJedInvoker;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * JED Editor Graphic User Interface
 * 
 *
 */
@SuppressWarnings("serial")
public class JedGui extends JFrame implements ActionListener {
	
	private static final long serialVersionUID = -5346698014276191883L;
	
	/**
	 * getType tests key shapes in this order: digits only is a field, one dot is a multi-value and
	 * two dots is a sub-value. For example "4" gives type 0, "4.2" type 1 and "4.2.1" type 2.
	 */
	private static final Pattern fmPatttern = Pattern.compile("(\\d*)");
	private static final Pattern mvPatttern = Pattern.compile("(\\d*\\.)(\\d*)");
	private static final Pattern svPatttern = Pattern.compile("(\\d*\\.)(\\d*\\.)(\\d*)");
	
	/**
	 * createButton sets each code as both the button label and its action command, so
	 * actionPerformed dispatches on these same strings.
	 */
	private static final String saveActionCode = "Save";
	private static final String cancelActionCode = "Cancel";
	private static final String refreshActionCode = "Refresh";
	private static final String terminateActionCode = "Close";
	private static final String deleteRecordActionCode = "Delete Record";
	
	private static final int BASIC_PADDING = 20;
	
	// initial frame attributes
	static final int X_SIZE = 700;
	/**
	 * Applied after pack in initGUI, so the frame opens at 700 by 700 whatever size pack chose.
	 */
	static final int Y_SIZE = 700;
	
	private JLabel recordLabel;
	private JScrollPane scrollPane;
	private JTable table;
	JButton cancel;
	JButton save;
	JButton refresh;
	JButton terminate;
	JButton delete;
	
	private SpringLayout layoutManager = new SpringLayout();
	private SpringLayoutHelper slh = new SpringLayoutHelper(layoutManager, BASIC_PADDING);
	/**
	 * Set in initTAFJ before anything else; every data operation and the final terminate go
	 * through it.
	 */
	private IJedInvoker jedInvoker;
	/**
	 * Row i of the table is built from element i of this list, and getSelectedElement finds
	 * attributes here by key.
	 */
	private List<IJedAttribute> recordData;
	private JedTableData jedTableModel;
	/**
	 * True once any attribute has a field name. It switches the model between three columns (Key,
	 * Field name, Value) and two (Key, Value), and moves the editable column from index 1 to 2.
	 */
	private boolean fieldName = false;
	
	//Context menu
	private JMenuItem insertField;
	private JMenuItem insertFieldAfter; 
	private JMenuItem insertMV;
	private JMenuItem insertMVAfter;
	private JMenuItem insertSV;
	private JMenuItem insertSVAfter;
	private JMenuItem deleteField;
	
	/**
	 * Filled by the invoker's init; createRecordLabel reads indices 0, 1 and 3, so it needs at
	 * least four entries.
	 */
	private String[] parameters;
	
	/**
	 * JedGui basic constructor
	 * @param args command line argument
	 */
	public JedGui(String[] args){
		// initTAFJ must come first, because the user check below and createRecordLabel both need
		// jedInvoker and parameters.
		initTAFJ(args);
		// Without an authenticated user only a message is printed; no data is loaded and no window
		// is built, so the frame is never shown.
		if((jedInvoker.getUser() == null || !jedInvoker.getUser().isAuthenticated())){
			System.out.println("Missing user credentials, please provide a user and password: -u username -p password");
		}else{
			initData();
			initGUI();
		}
	}
	
	/**
	 * TAFJ platform initialization
	 * @param args command line argument
	 */
	private void initTAFJ( final String[] args){
		TAFJSystem.init(args, "RUNTIME");
		jedInvoker = new JedInvokerImpl();
		parameters = jedInvoker.init(args);
	}
	
	/**
	 * JED runtime data initialization
	 */
	private void initData() {
		// The record is loaded and prepared for display before getRecordData is read. recordData
		// must be set before initGUI, because the table model builds its rows from it when it is
		// constructed.
		jedInvoker.loadData();
		jedInvoker.initDataDisplay();
		recordData = jedInvoker.getRecordData();
	}
	
	private void refreshData(){
		// Re-reads the list after an operation that may have changed it; the model then rebuilds
		// its rows and fires a data-changed event.
		recordData = jedInvoker.getRecordData();
		jedTableModel.refreshData();
		table.repaint();
	}

	/**
	 * JED Graphic User Interface initialization
	 */
	private void initGUI() {
		try{
			// default setting
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			getContentPane().setLayout(layoutManager);

			// Title
			setTitle("JED");
			
			// makeActions runs first so the menu items exist before any popup can open. Components
			// must exist before constrainAll and before they are added. setSize after pack
			// replaces the packed size.
			makeActions();
			createComponents();
			constrainAll();
			addAllComponentsToContextPane();
			pack();
			setSize(X_SIZE, Y_SIZE);
			setVisible(true);
			setResizable(false);
		}catch(Exception e){
			// A failure while building is only printed, so the window may be left partly built or
			// hidden.
			e.printStackTrace();
		}
	}

	private void createComponents() {
		// Creating the model calls loadRecordTable, which sets fieldName, so the column-width
		// choice below already sees the final column count.
		jedTableModel = new JedTableData();
		jedTableModel.addTableModelListener(new JedTableModelListener());
		table = new JTable(jedTableModel);
		table.setFillsViewportHeight(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		//Set the columns size
		table.getColumnModel().getColumn(0).setMaxWidth(50);
		if (fieldName){
			table.getColumnModel().getColumn(1).setPreferredWidth(150);
			table.getColumnModel().getColumn(2).setPreferredWidth(450);
		}else{
			table.getColumnModel().getColumn(1).setPreferredWidth(450);
		}
	    // A right-click first moves the selection to the row under the pointer, because
	    // ContextMenu reads the selected row to decide which items to offer.
	    table.addMouseListener(new MouseAdapter() {
	        // The popup trigger is the press on some platforms (X11) and the release on others.
	        @Override
	        public void mousePressed(MouseEvent e) {
	            mouseReleased(e);
	        }
	        @Override
	        public void mouseReleased(MouseEvent e) {
	            if (e.isPopupTrigger()) {
	                JTable source = (JTable)e.getSource();
	                int row = source.rowAtPoint( e.getPoint() );
	                int column = source.columnAtPoint( e.getPoint() );

	                // A row that is already selected is left alone, so an existing multi-row
	                // selection survives; getSelectedRow then uses the first selected row.
	                if (! source.isRowSelected(row))
	                    source.changeSelection(row, column, false, false);

	                ContextMenu menu = new ContextMenu();
	                menu.show(e.getComponent(), e.getX(), e.getY());
	            }
	        }
	    });
		
		scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(600, 500));
		
		// add label to display record info
		createRecordLabel();
		createButtons();
	}

	private void createRecordLabel() {
		recordLabel = new JLabel();
		// Boolean.valueOf is true only for the text "true" in any letter case. For example,
		// parameters[3] = "TRUE" shows LOCKED, while any other text shows UNLOCKED.
		boolean lock = Boolean.valueOf(parameters[3]);
		recordLabel.setText(parameters[0] +" - "+parameters[1]+" - "+(lock?"LOCKED":"UNLOCKED"));
	}
	
	/**
	 * Builds one row per attribute in recordData order, so row index matches list index. It
	 * returns null for an empty list, which the table model treats as zero rows. fieldName is only
	 * ever set to true here, never reset. It is set before any row is built, when any attribute has
	 * a field name, so every row has the same width (3 or 2 columns).
	 */
	private String[][] loadRecordTable(){
		String [][] records = null;
		int index = 0;
		for (IJedAttribute attribute: recordData){
			if (attribute.getFieldName() != null) {
				fieldName = true;
			}
		}
		for (IJedAttribute attribute: recordData){
			// With field names, an attribute with key "2.1", name N and data D gives the row
			// {"2.1", N, D}; without them it gives {"2.1", D}.
			if (fieldName){
				if (records==null){
					records = new String[recordData.size()][3];
				}
				records[index][0] = attribute.getAttributeKey();         
				records[index][1] = attribute.getFieldName();
				records[index][2] = attribute.getDisplayData();
			}else{
				if (records==null){
					records = new String[recordData.size()][2];
				}
				records[index][0] = attribute.getAttributeKey();
				records[index][1] = attribute.getDisplayData();
			}
			
			index++;
		}
		return records;
	}

	/**
	 * Create the action buttons
	 */
	private void createButtons() {
		cancel = createButton(cancelActionCode, "Discard changes");
		save = createButton(saveActionCode, "Click this button to save value.");
		refresh = createButton(refreshActionCode, "Reload record from DB");
		terminate = createButton(terminateActionCode, "Stop editing record, unsaved changes will be lost");
		delete = createButton(deleteRecordActionCode, "Delete record from DB");
	}

	/**
	 * Every button shares this frame as its listener.
	 */
	private JButton createButton(String text, String toolTip) {
		final JButton b = new JButton();
		b.setText(text);
		b.addActionListener(this);
		b.setActionCommand(text);
		b.setToolTipText(toolTip);
		return b;
	}

	/**
	 * Apply spring layout location
	 */
	private void constrainAll() {
		//Position the record label
		layoutManager.putConstraint(SpringLayout.WEST, recordLabel, BASIC_PADDING, SpringLayout.WEST, getContentPane());
		layoutManager.putConstraint(SpringLayout.NORTH, recordLabel, BASIC_PADDING, SpringLayout.NORTH, this);
		//position the table under the record label
		slh.placeBelow(recordLabel, scrollPane);
		// Close goes under the table's left edge, and the other buttons chain rightward from it
		// with tops aligned. The row reads Close, Cancel, Save, Refresh, Delete, with 20 pixels
		// between each.
		slh.placeBelow(scrollPane, terminate);
		slh.placeToTheRight(terminate, cancel);
		slh.placeToTheRight(cancel, save);
		slh.placeToTheRight(save, refresh);
		slh.placeToTheRight(refresh, delete);
	}

	private void addAllComponentsToContextPane() {
		getContentPane().add(recordLabel);
		getContentPane().add(scrollPane);
		getContentPane().add(terminate);
		getContentPane().add(cancel);
		getContentPane().add(save);
		getContentPane().add(refresh);
		getContentPane().add(delete);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Save, Cancel and Refresh each ask the invoker to act and then rebuild the rows, since
		// the attribute list may have changed.
		String actionCommand= e.getActionCommand();
		if(actionCommand.equals(saveActionCode)){
			jedInvoker.save();
			refreshData();
		}else if (actionCommand.equals(cancelActionCode)){
			jedInvoker.cancel();
			refreshData();		
		}else if (actionCommand.equals(refreshActionCode)){
			jedInvoker.reload();
			refreshData();	
		}else if (actionCommand.equals(terminateActionCode)){
			// Confirmation is asked only when the invoker reports pending changes.
			// showConfirmDialog offers Yes, No and Cancel, and Yes returns 0, the same value as
			// OK_OPTION, so only Yes closes the window; No, Cancel or closing the dialog keep it
			// open.
			if (hasPendingChange()){
				int  i = showConfirmation("Exit JED? All pending changes will be lost");
				if (i != JOptionPane.OK_OPTION){
					return;
				}
			} 
			// The dispose override terminates the invoker before releasing the frame.
			dispose();
		}else if (actionCommand.equals(deleteRecordActionCode)){
			// Deletion always asks, whether or not changes are pending. On Yes the record is
			// deleted and the window disposed, which also terminates the invoker.
			final int userConfirmation = showConfirmation("Are you sure to delete this record from DB? This action cannot be canceled");
			if (userConfirmation == JOptionPane.OK_OPTION){
				jedInvoker.deleteRecord();
				dispose();
			}else {
				return;
			}
		}
	}
	
	int showConfirmation(String message){
		return JOptionPane.showConfirmDialog(
				JedGui.this, message);
	}
	
	// attribute type: 0 field, 1 multi-value, 2 sub-value; insertion mode: 0 before, 1 after
	private void makeActions() {
		// Each item holds an insert action with a fixed type and mode. The items are created once
		// and reused by every ContextMenu.
		insertField = new JMenuItem(new JedInsertAction(0, 0));
		insertField.setText("Insert Field");
		
		insertFieldAfter = new JMenuItem(new JedInsertAction(0, 1));
		insertFieldAfter.setText("Insert Field After");
		
		insertMV = new JMenuItem(new JedInsertAction(1, 0));
		insertMV.setText("Insert Multi-value");
		
		insertMVAfter = new JMenuItem(new JedInsertAction(1, 1));
		insertMVAfter.setText("Insert Multi-value After");
		
		insertSV = new JMenuItem(new JedInsertAction(2, 0));
		insertSV.setText("Insert Sub-value");
		
		insertSVAfter = new JMenuItem(new JedInsertAction(2, 1));
		insertSVAfter.setText("Insert Sub-value After");
		
		
		deleteField = new JMenuItem(new AbstractAction(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Sends a type 0, mode 0 descriptor that carries only the selected row's key; with
				// nothing selected the key is "1".
				jedInvoker.deleteData(getSelectedRow());
				refreshData();
			}
		});
		deleteField.setText("Delete row");
	}
	
	/**
	 * Get the selected row
	 * @return IJedAttribute instance for selected row
	 */
	public IJedAttribute getSelectedRow(){
		return getSelectedRow(0, 0);
	}
	
	/**
	 * Get the selected row and generate a new IJedAttribute instance with new attribute type
	 * @param attType attribute type of the new element
	 * @param insertionMode insertion mode of the new element
	 * @return IJedAttribute instance for selected row with new type
	 */
	public IJedAttribute getSelectedRow(int attType, int insertionMode){
		// The result only describes a position: the requested type and mode plus the selected
		// attribute's key. With no selection, or no attribute found, it falls back to a field
		// inserted before key "1"; the empty-table menu's Insert Field relies on this.
		IJedAttribute attribute = getSelectedElement();
		if (attribute!=null){
			return new JedAttributeInfo(attType, attribute.getAttributeKey(), insertionMode);
		}else {
			return new JedAttributeInfo(0, "1", 0);
		}
	}
	
	/**
	 * Get selected row type (field, multi-value, sub-value or empty)
	 * @return selected row type
	 */
	public int getSelectedRowType(){
		IJedAttribute selectedElement = getSelectedElement();
		return getType(selectedElement);
	}
	
	/**
	 * Maps the selection back to data through the key in column 0, not the row index; returns null
	 * when no row is selected.
	 */
	private IJedAttribute getSelectedElement(){
		IJedAttribute attribute = null;
		int row = table.getSelectedRow();
		if (row == -1){
			return null;
		}
		String key = (String) table.getValueAt(row, 0);
		attribute = getAttributeByKey(key);
		return attribute;
	}
	
	/**
	 * Returns 0, 1 or 2 from the key's shape, 3 when no row is selected, and -1 when a row is
	 * selected but no attribute was found or its key has another shape, such as "A.1". For -1,
	 * ContextMenu adds no items.
	 */
	private int getType(IJedAttribute attribute) {
		int type = -1;
		if (attribute != null){
			String key = attribute.getAttributeKey().toString().trim();
			if (fmPatttern.matcher(key).matches()){
				type = 0;
			}else if (mvPatttern.matcher(key).matches()){
				type = 1;
			}else if (svPatttern.matcher(key).matches()){
				type = 2;
			}
		}else if (table.getSelectedRow() == -1){
			//no row selected
			type = 3;
		}
		return type;
	}
	
	private IJedAttribute getAttributeByKey(String key){
		IJedAttribute retAtt = null;
		for (IJedAttribute attribute : recordData){
			if (attribute.getAttributeKey() == key){
				retAtt = attribute;
				break;
			}
		}
		return retAtt;
	}

	private boolean hasPendingChange() {
		return jedInvoker.hasPendingChange();
	}

	@Override
	public void dispose(){
		// The invoker is terminated before the frame is released. DISPOSE_ON_CLOSE routes a window
		// close here as well, without the pending-change prompt.
		if (jedInvoker != null) {
			jedInvoker.terminate();
		}

		super.dispose();
	}

	/**
	 * Internal class for attribute value
	 */
	class JedAttributeInfo implements IJedAttribute{
		
		/**
		 * Request passed to the invoker. type is 0, 1 or 2 for field, multi-value or sub-value,
		 * and mode is 0 for before or 1 for after, as set up in makeActions.
		 */
		int type;
		String key;
		int mode;
		
		JedAttributeInfo(int type, String key, int mode){
			this.type = type;
			this.key = key;
			this.mode = mode;
		}

		@Override
		public String getFieldName() {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getDisplayData() {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAttributeKey() {
			return key;
		}
		@Override
		public int getType(){
			return type;
		}
		@Override
		public int getMode(){
			return mode;
		}
	}
	
	class SpringLayoutHelper {
		final SpringLayout layout;
		final int basicPadding;
		public SpringLayoutHelper(SpringLayout aLayout, int aBasicPadding) {
			layout = aLayout;
			basicPadding = aBasicPadding;
		}
		/**
		 * Places constrained padding pixels to the right of constraining's right edge, with its
		 * top offset by alignment from constraining's top.
		 */
		public void placeToTheRight(Component constraining,
				Component constrained, int padding, int alignment) {
			layout.putConstraint(SpringLayout.WEST, constrained, padding, SpringLayout.EAST, constraining);
			layout.putConstraint(SpringLayout.NORTH, constrained, alignment, SpringLayout.NORTH, constraining);
		}
		public void placeToTheRight(Component constraining,
				Component constrained) {
		placeToTheRight(constraining, constrained, basicPadding, 0);
		}
		public void placeBelow(Component top, Component bottom) {
		placeBelow(top, bottom, 0, basicPadding);
	}
		/**
		 * Aligns bottom's left edge align pixels from top's left edge, and puts bottom's top
		 * padding pixels under top's bottom edge.
		 */
		public void placeBelow(Component top, Component bottom, int align, int padding) {
		layout.putConstraint(SpringLayout.WEST, bottom, align, SpringLayout.WEST, top);
		layout.putConstraint(SpringLayout.NORTH, bottom, padding, SpringLayout.SOUTH, top);
		}
	}

	/**
	 * Table Data
	 */
	class JedTableData extends AbstractTableModel {
		private static final long serialVersionUID = -8124400830289164295L;
		
		/**
		 * Runs when the model is constructed, so recordData must already be loaded; null here
		 * means zero rows.
		 */
		String[][] data = loadRecordTable();
		
		String  []fullColumnNames = {"Key", "Field name", "Value"};
		String  []columnNames = {"Key", "Value"};
		
		@Override
		public int getRowCount() {
			if (data != null){
				return data.length;
			}else {
				return 0;
			}
		}
		
		@Override
		public int getColumnCount() {
			if (fieldName){
				return fullColumnNames.length;
			}else{
				return  columnNames.length;
			}
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (data != null){
				return data[rowIndex][columnIndex];
			}else {
				return null;
			}
		}
		
		@Override
		public String getColumnName(int column) {
			if (fieldName){
				return fullColumnNames[column];
			}else {
				return columnNames[column];
			}
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the value column is editable; key and field-name cells are read-only.
			if ((fieldName && col == 2)||
				(!fieldName && col==1)){
				return true;
			}else {
				return false;
			}
		}
		
		@Override
		public void setValueAt(Object value, int row, int col) {
			if ((fieldName && col== 2) ||
				(!fieldName && col == 1)){
				// Only the local copy changes here. The cell-updated event fired next is what
				// reaches the invoker through JedTableModelListener.
				data[row][col] = (String) value;
			}
			fireTableCellUpdated(row, col);
		}
		
		public void refreshData(){
			// Replaces all rows. The data-changed event carries column ALL_COLUMNS (-1), so
			// JedTableModelListener ignores it and nothing is echoed back to the invoker.
			data = loadRecordTable();
			fireTableDataChanged();
		}
	}
	
	/**
	 * Table Model Listener
	 */
	class JedTableModelListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			// For a cell update these give the edited cell. For example, editing the value of key
			// "3.1" in a two-column table gives column 1 and calls updateData with the new text
			// and "3.1".
			int row = e.getFirstRow();
			int column = e.getColumn();
			if ((fieldName && column==2)||
				(!fieldName && column == 1)){
				TableModel model = (TableModel)e.getSource();
				//Key of the row being changed
				Object key = model.getValueAt(row, 0);
				//Change to the table.
				Object value = model.getValueAt(row, column);
				jedInvoker.updateData(value.toString(), key.toString());
			}
		}
	}
	
	/**
	 * Context Menu for table
	 */
	class ContextMenu extends JPopupMenu {
		
	    private static final long serialVersionUID = 3579177548737641418L;
		JMenuItem anItem;
	    public ContextMenu(){
	    	// Types 0 to 2 also get Delete row. A field row offers a field before or after and a
	    	// multi-value before. A multi-value row offers multi-value before or after and
	    	// sub-value before. A sub-value row offers multi-value and sub-value, each before or
	    	// after. No selection offers only Insert Field.
	    	int type = getSelectedRowType();
	    	if (0 == type){
	    		add(insertField);
	    		add(insertFieldAfter);
	    		add(insertMV);
	    		add(deleteField);
	    	}else if (1 == type){
	    		add(insertMV);
	    		add(insertMVAfter);
	    		add(insertSV);
	    		add(deleteField);
	    	}else if (2 == type){
	    		add(insertMV);
	    		add(insertMVAfter);
	    		add(insertSV);
	    		add(insertSVAfter);
	    		add(deleteField);
	    	}else if (3 == type){
	    		add(insertField);
	    	}
	    }
	  }
	
	class JedInsertAction extends AbstractAction{

		private static final long serialVersionUID = -3297783114235158109L;

		int attType;
		
		int insertionMode;
	  
		JedInsertAction(int aType, int aInsertionMode){
			attType = aType;
			insertionMode = aInsertionMode;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// Combines this item's type and mode with the selected row's key, then rebuilds the
			// rows so the new entry appears.
			jedInvoker.insertData(getSelectedRow(attType, insertionMode));
			refreshData();
		}
		
	 }
	
}

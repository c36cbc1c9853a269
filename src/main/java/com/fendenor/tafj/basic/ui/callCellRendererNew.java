/*
 * Draws JTree rows whose DefaultMutableTreeNode holds a CallData or a WhereData, and passes every
 * other value to a stock DefaultTreeCellRenderer. One JPanel with two labels is built in the
 * constructor and reused for each row. Because of that, each branch resets the text, foreground
 * and background it shows; otherwise values from the row painted before would remain. The selected
 * and unselected backgrounds are copied once from the stock renderer, so these rows match the look
 * and feel.
 */
package com.fendenor.tafj.basic.ui;

import com.fendenor.tafj.basic.intern.CallData;
import com.fendenor.tafj.basic.intern.WhereData;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

@SuppressWarnings("serial")
class callCellRendererNew implements TreeCellRenderer {
	JLabel nameCall;
	JLabel where;
	JPanel renderer ;
	/**
	 * Fallback for nodes this class does not draw, and the source of the two background colors
	 * read in the constructor.
	 */
	DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();
    
	Color backgroundSelectionColor;
	Color backgroundNonSelectionColor;
    
	public callCellRendererNew() {
		renderer = new JPanel();
		nameCall = new JLabel(" "); 
		nameCall.setForeground(Color.black);
		renderer.add(nameCall);
		where = new JLabel(" "); 
		where.setForeground(Color.black);
		renderer.add(where);

		backgroundSelectionColor = defaultRenderer.getBackgroundSelectionColor();
		backgroundNonSelectionColor = defaultRenderer.getBackgroundNonSelectionColor();
	}

	public Component getTreeCellRendererComponent(
		JTree tree,
		Object value,
		boolean sel,
		boolean expanded,
		boolean leaf,
		int row,
		boolean hasFocus) {

		Component returnValue=null;
		if ((value != null) && (value instanceof DefaultMutableTreeNode)) {
			Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
			if (userObject instanceof CallData) {
				CallData data = (CallData)userObject;
		   		where.setText("");
				nameCall.setText(data.nameCall);
	    		nameCall.setForeground(Color.black);
				if (sel)
				{
					renderer.setBackground(backgroundSelectionColor);
				}
				else
				{
					renderer.setBackground(backgroundNonSelectionColor);
				}
				renderer.setEnabled(tree.isEnabled());
				returnValue= renderer;
			} 
			if (userObject instanceof WhereData) {
				WhereData data = (WhereData)userObject;
			     nameCall.setText("In the file " + data.nameFile + " at the line " + data.line + ", column " + data.column);
			     nameCall.setForeground(Color.black);
			     where.setText("");
			     if (sel)
			      {
			        renderer.setBackground(backgroundSelectionColor);
			      }
			     else
			      {
			        renderer.setBackground(backgroundNonSelectionColor);
			      }
			     renderer.setEnabled(tree.isEnabled());
			     returnValue= renderer;
			} 
		}
		
		// Reached when value is not a DefaultMutableTreeNode or its user object is neither
		// CallData nor WhereData, for example a node holding a plain String; the stock renderer
		// then draws it.
		if (returnValue == null) {
			returnValue = defaultRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	    }
		return returnValue;
	}
}

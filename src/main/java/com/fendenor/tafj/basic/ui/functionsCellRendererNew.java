/*
 * Draws JTree rows for function entries and their WhereData locations, and falls back to a stock
 * DefaultTreeCellRenderer for anything else. One JPanel with a name label and a location label is
 * shared by all rows, so each branch rewrites both labels and the background before returning it.
 * A function row shows its name followed directly by agrLine, plus its file, line and column in
 * angle brackets. Functions whose isUsed flag is false are struck through in gray.
 */
package com.fendenor.tafj.basic.ui;

import com.fendenor.tafj.basic.intern.FunctionData;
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
class functionsCellRendererNew implements TreeCellRenderer {
	JLabel nameFunctions;
	JLabel where;
	JPanel renderer ;
	DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

	Color backgroundSelectionColor;
	Color backgroundNonSelectionColor;

	public functionsCellRendererNew() {
		renderer = new JPanel();
		nameFunctions = new JLabel(" "); 
		nameFunctions.setForeground(Color.black);
		renderer.add(nameFunctions);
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
			if (userObject instanceof FunctionData) {
				FunctionData data = (FunctionData)userObject;
				where.setText(" < "+data.nameFile + " : " + data.line + " : " + data.column + " >");
				if (!data.isUsed){
				  // nameFunction and agrLine are joined with no separator, so any spacing or
				  // parentheses must come from agrLine itself.
				  nameFunctions.setText("<html><s>" + data.nameFunction+ data.agrLine+"</s></html>");
			      nameFunctions.setForeground(Color.gray);
				} else {
				  nameFunctions.setText(data.nameFunction+ data.agrLine);
				  nameFunctions.setForeground(Color.black);
				}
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
			     nameFunctions.setText("In the file " + data.nameFile + " at the line " + data.line + ", column " + data.column);
			     nameFunctions.setForeground(Color.black);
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
		
		if (returnValue == null) {
			returnValue = defaultRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	    }
		return returnValue;
	}
}

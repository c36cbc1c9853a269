/*
 * Draws JTree rows for label entries and their WhereData locations, and hands any other node to a
 * stock DefaultTreeCellRenderer. A single JPanel with a name label and a location label is reused
 * for every row, so each branch sets text, color and background again. A label row shows its name
 * and its file, line and column. Color marks state: labels whose isUsed flag is false are gray and
 * struck through, used labels flagged bad are red, and the rest are black.
 */
package com.fendenor.tafj.basic.ui;

import com.fendenor.tafj.basic.intern.LabelData;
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
class labelCellRendererNew implements TreeCellRenderer {
	JLabel nameLabel;
	JLabel where;
	JPanel renderer ;
	DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

	Color backgroundSelectionColor;
	Color backgroundNonSelectionColor;

	public labelCellRendererNew() {
		renderer = new JPanel();
		nameLabel = new JLabel(" "); 
		nameLabel.setForeground(Color.black);
		renderer.add(nameLabel);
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
			if (userObject instanceof LabelData) {
				LabelData data = (LabelData)userObject;
				// The plain name is set first; the isUsed-false branch below replaces it with the
				// struck-through HTML form.
				nameLabel.setText(data.nameLabel);
		 	    where.setText(" < "+data.nameFile+" : "+data.line+" : "+data.column+" >");
				// The isUsed check comes before the isBad check, so a label that is both unused
				// and bad shows gray, not red.
				if (!data.isUsed) {
					nameLabel.setText("<html><s>" + data.nameLabel+	"</s></html>" );
					nameLabel.setForeground(Color.gray);
				} else {
			      if (data.isBad){
				    nameLabel.setForeground(Color.red);
			      } else {
				    nameLabel.setForeground(Color.black);
			      }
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
					nameLabel.setText("In the file " + data.nameFile + " at the line " + data.line + ", column " + data.column);
			    nameLabel.setForeground(Color.black);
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
		
		// Fallback for values that are not a DefaultMutableTreeNode or that carry neither
		// LabelData nor WhereData.
		if (returnValue == null) {
			returnValue = defaultRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		}
		return returnValue;
	}
}

/*
 * Draws JTree rows for equate entries and their WhereData locations, and sends every other node to
 * a stock DefaultTreeCellRenderer. A single JPanel holding a name label and a location label is
 * reused for each row, so each branch sets the text, color and background again before returning
 * the panel. Equates show as name=value with a type word taken from the numeric type code. Equates
 * whose isUsed flag is false are struck through and grayed.
 */
package com.fendenor.tafj.basic.ui;

import com.fendenor.tafj.basic.intern.EquateData;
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
class equateCellRendererNew implements TreeCellRenderer {
	JLabel type;
	JLabel nameVariable;
	JLabel where;
	JPanel renderer ;
	DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

	Color backgroundSelectionColor;
	Color backgroundNonSelectionColor;

	public equateCellRendererNew() {
		renderer = new JPanel();
		nameVariable = new JLabel(" "); 
		nameVariable.setForeground(Color.black);
		renderer.add(nameVariable);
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
           if (userObject instanceof EquateData) {
            	EquateData data = (EquateData)userObject;
	                     String typeString = "";
            	// Maps the numeric type code to a word: 1 is Real, 2 Integer, 3 String, and any
            	// other code VAR. For example, an equate MAX with value 10 and type 2 shows as
            	// MAX=10 : type=Integer.
            	switch (data.type){
            	case 1:
            		typeString = "Real";
            		break;
            	case 2:
            		typeString = "Integer";
            		break;
            	case 3:
            		typeString = "String";
            		break;
            	default:
            		typeString = "VAR";
            		break;
            	}

            	where.setText(" < "+data.nameFile+ " : "+ data.line + " : "+data.column+">");
				// JLabel renders text that starts with <html> as HTML, so the <s> tag draws a line
				// through the equate text, and the gray foreground marks it further.
				if (!data.isUsed){
            	  nameVariable.setText("<html><s>" + data.nameEquate + "=" + data.valueEquate + " : type=" + typeString+"</s></html>");
                  nameVariable.setForeground(Color.gray);
				} else {
            	  nameVariable.setText(data.nameEquate + "=" + data.valueEquate + " : type=" + typeString);
            	  nameVariable.setForeground(Color.black);
				}
				if (sel)
				{
					renderer.setBackground(backgroundSelectionColor);
				}
				else
				{
					renderer.setBackground(backgroundNonSelectionColor);
				}
				// Follows the tree's enabled state, so the panel draws as disabled whenever the
				// tree is.
				renderer.setEnabled(tree.isEnabled());
                returnValue= renderer;
          } 
           // Location nodes put the full sentence in the name label and blank the location label,
           // which an EquateData row drawn before may have filled.
           if (userObject instanceof WhereData) {
                WhereData data = (WhereData)userObject;
                nameVariable.setText("In the file " + data.nameFile + " at the line " + data.line + ", column " + data.column);
                nameVariable.setForeground(Color.black);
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
		
        // Fallback when value is not a DefaultMutableTreeNode or holds neither EquateData nor
        // WhereData.
        if (returnValue == null) {
            returnValue = defaultRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        }
        
        return returnValue;
    }
}

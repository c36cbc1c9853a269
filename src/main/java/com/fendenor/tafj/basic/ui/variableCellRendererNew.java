/*
 * Draws JTree rows for variable entries and their WhereData locations, and passes any other node
 * to a stock DefaultTreeCellRenderer. One shared JPanel with a name label and a location label is
 * rewritten for each row. For a VariableData row, the location text depends on the parent node:
 * under [Args] it shows the argument position, under [Returns] every return location, and
 * otherwise common or array locations or nothing. The name label shows a type word, the name and,
 * for common variables, the position.
 */
package com.fendenor.tafj.basic.ui;

import com.fendenor.tafj.basic.BasicConstants;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.basic.intern.VariableStack;
import com.fendenor.tafj.basic.intern.WhereData;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

@SuppressWarnings("serial")
class variableCellRendererNew implements TreeCellRenderer, BasicConstants {
	JLabel type;
	JLabel nameVariable;
	JLabel where;
	JPanel renderer ;
	DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

	Color backgroundSelectionColor;
	Color backgroundNonSelectionColor;

	public variableCellRendererNew() {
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
            if (userObject instanceof VariableData) {
                VariableData data = (VariableData)userObject;
                // A VariableData node must have a DefaultMutableTreeNode parent with a non-null
                // user object. A root-level VariableData node would make getUserObject or toString
                // throw here.
                String parentObjectName = ((DefaultMutableTreeNode)((DefaultMutableTreeNode) value).getParent()).getUserObject().toString();
                // Branch order decides which location shows: the parent label wins over the flags,
                // and a variable that is both common and array shows its common locations.
                if (parentObjectName.equals("[Args]")){
                	where.setText(" < "+data.nameFileArgs+ " : "+ data.lineArgs + " : "+data.columnArgs+ " >");
                } else if (parentObjectName.equals("[Returns]")){
                  String where1 = "";
                  // Each location is appended with no separator, and one leading space is added
                  // after the loop. So two entries give " < a.b : 3 : 5 >< c.b : 9 : 1 >", and an
                  // empty list gives a single space.
                  for (int i = 0; i < data.whereRet.size(); i++) {
                	  WhereData dataWhere = data.whereRet.get(i);
                      where1 = where1 + "< "+dataWhere.nameFile+ " : "+ dataWhere.line + " : "+dataWhere.column+ " >";
                  }
                  where.setText(" "+where1);
                } else if (data.isCommon){
                  String where1 = "";
                  for (int i = 0; i < data.whereCommon.size(); i++) {
                	  WhereData dataWhere = data.whereCommon.get(i);
                      where1 = where1 + "< "+dataWhere.nameFile+ " : "+ dataWhere.line + " : "+dataWhere.column+ " >";
                  }
                  where.setText(" "+where1);
                } else if (data.isArray){
                  String where1 = "";
                  for (int i = 0; i < data.whereArray.size(); i++) {
                	  WhereData dataWhere = data.whereArray.get(i);
                      where1 = where1 + "< "+dataWhere.nameFile+ " : "+ dataWhere.line + " : "+dataWhere.column+ " >";
                  }
                  where.setText(" "+where1);
                } else {
                	where.setText("");
                }
                String typeString = "";
            	// Maps the BasicConstants type code to a word: TYPE_NUM shows as Integer and
            	// TYPE_REAL as Float. A code with no case leaves the word empty, giving "() name".
            	switch (data.type){
            	case TYPE_NULL:
            		typeString = "NULL";
            		break;
            	case TYPE_BOOL:
            		typeString = "Boolean";
            		break;
            	case TYPE_NUM: 
            		typeString = "Integer";
            		break;
            	case TYPE_REAL: 
            		typeString = "Float";
            		break;
            	case TYPE_STR: 
            		typeString = "String";
            		break;
            	case TYPE_VAR:
            		typeString = "Var";
            		break;
            	case TYPE_DEPENDENCY:
            		typeString = "Dependency";
	                // A dependency appends every exprMath entry as " <name:type>", using getName
	                // and getType, in the order keys() yields them. The keys are cast to String,
	                // so exprMath must be keyed by strings.
	                Enumeration enumeration = data.exprMath.keys();
                	String atomName;
            		VariableStack atomicVar;
            		while(enumeration.hasMoreElements()){
            			atomName = (String)enumeration.nextElement();
            			atomicVar = data.exprMath.get(atomName);
            			typeString = typeString + " <" + atomicVar.getName() + ":" + atomicVar.getType() + ">";
            		}
           		    break;
            	}  
                // Struck through and gray only when both isUsed and isWrite are false; either flag
                // alone keeps the plain black form.
                if (!data.isUsed && !data.isWrite){
                  if (data.isCommon) {
                	nameVariable.setText("<html><s>(" + typeString + ") " + data.nameVariable + " @"+ data.pos +"</s></html>");
                  } else {
                	  nameVariable.setText("<html><s>(" + typeString + ") " + data.nameVariable +"</s></html>");                	  
                  }
                  nameVariable.setForeground(Color.gray);
                } else {
				  if (data.isCommon) {
					// Common variables add their position after @; for example, type TYPE_STR,
					// name X and pos 2 give "(String) X @2".
					nameVariable.setText("(" + typeString + ") " + data.nameVariable+ " @"+ data.pos);
				  } else {
					nameVariable.setText("(" + typeString + ") " + data.nameVariable);					  
				  }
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
				renderer.setEnabled(tree.isEnabled());
                returnValue= renderer;
          } 
          // Location nodes reuse the name label for the full sentence and clear the location
          // label, which a VariableData row may have filled.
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
		
        // Fallback when value is not a DefaultMutableTreeNode or its user object is neither
        // VariableData nor WhereData.
        if (returnValue == null) {
            returnValue = defaultRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        }
        
        return returnValue;
    }
}

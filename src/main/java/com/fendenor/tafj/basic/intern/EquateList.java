/*
 * Keeps one EquateData per equate name and feeds it the definitions, uses and types found in the
 * Basic tree. A use may arrive before the definition: putEquateUsed creates an uninitialised entry
 * that a later putEquateDefine fills in. A second definition of an initialised name overwrites the
 * entry and then throws an Exception naming both files. The token-array define, putEquateUsed and
 * setEquateType ignore the names ASSERTTRUE and ASSERTEQUALS; the define that takes an expression
 * node does not.
 */
package com.fendenor.tafj.basic.intern;

import com.fendenor.tafj.basic.BasicAST;
import com.fendenor.tafj.basic.BasicToken;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * EquateList associates EquateData to the TreeNode of the BasicAST of Basic Source 
 **/
public class EquateList implements Serializable {
	private static final long serialVersionUID = -6741626168590906761L;

	/**
	 * Keyed by the equate name text.
	 */
	Hashtable<String, EquateData> 	equateTable = new Hashtable<String, EquateData>();

	
	/**
	 * putEquateDefine, store the Equates in a Table
	 */
	public void putEquateDefine(BasicAST t, 
                                BasicAST expr, 
                                boolean isLit, 
                                String currentFileName) throws Exception {
		
		String key = t.getText();
		EquateData data = equateTable.get(key);
		if (data == null) {
			data = new EquateData();
			equateTable.put(key, data);
		}
		
	    // isInit, not presence in the table, decides whether this is a redefinition, since
	    // putEquateUsed may already have created the entry.
	    if(!data.isInit()){
	    	data.setEquateDefine(t.getFile(), 
	    						 t.getLine(), 
	    						 t.getColumn(), 
	    						 t.getText(),
	    						 expr.getText(),
	    						 isLit
							     );
	    	return;
	    }else{
				
            // The message is built before the overwrite, so it names the earlier file and line.
            String msg = "From the file >" + currentFileName + "<, the equate >" + key + "< in the file :" + t.getFile() + " is already define in the file :" + data.getNameFile() + " at the line " + Integer.toString(data.getLine());
            
            // The new definition is stored before the throw, so after the exception the table
            // holds the latest file, line and value.
            data.setEquateDefine(t.getFile(),
                                 t.getLine(),
                                 t.getColumn(), 
                                 t.getText(), 
                                 expr.getText(), 
                                 isLit);
                                    
            throw new Exception(msg);
	    }
	}

    public void putEquateDefine(BasicAST t, 
                                BasicToken exprArray[], 
                                boolean isLit, 
                                String currentFileName) throws Exception {
    
        String key = t.getText();
        if (key.equals("ASSERTTRUE") || key.equals("ASSERTEQUALS")) {
            return;
        }
        EquateData data = equateTable.get(key);
        
        if (data == null) {
            data = new EquateData();
            equateTable.put(key, data);
        }
        
        if (!data.isInit()) {
            // The token form also rewrites zero-prefixed numbers inside parentheses in the given
            // tokens; see EquateData.setEquateDefine.
            data.setEquateDefine(t.getFile(), 
                                 t.getLine(),
                                 t.getColumn(), 
                                 t.getText(), 
                                 exprArray, 
                                 isLit);
            return;
        } else {
            
            String msg = "From the file >" + currentFileName + "<, the equate >" + key + "< in the file :" + t.getFile() + " is already define in the file :" + data.getNameFile() + " at the line " + Integer.toString(data.getLine());
            
            data.setEquateDefine(t.getFile(),
                                t.getLine(),
                                t.getColumn(), 
                                t.getText(), 
                                exprArray, 
                                isLit);
                                    
            throw new Exception(msg);
        }
    }
    
    public void putEquateUsed(BasicAST t){
        String key = t.getText();
        if (key.equals("ASSERTTRUE") || key.equals("ASSERTEQUALS")) {
            return;
        }
        
        EquateData data = equateTable.get(key);
        
        if (data == null) {
            // A use before any definition creates an entry with isInit false, so isInit separates
            // defined names from merely used ones.
            data = new EquateData();
            equateTable.put(key, data);
        }
        
        data.addEquateUsed(t.getFile(),
                           t.getLine(), 
                           t.getColumn(), 
                           t.getText()
                           );
    }

	public void setEquateType(BasicAST t, 
                              int type) throws Exception {
        String key = t.getText();
        if (key.equals("ASSERTTRUE") || key.equals("ASSERTEQUALS")) {
            return;
        }
        
        EquateData data = equateTable.get(key);
        // Any existing entry, whether defined or only used, accepts a type; an unknown name
        // throws.
        if (data != null) {
            data.setType(type);
            return;
        } else {
            String msg = "The equate " + key + " doesn't exist!"; 
            throw new Exception(msg);
        }
    }
	
	public EquateData getEquate(String key) {
		return equateTable.get(key);
	}

	public boolean containsKey(String jvarName){
		return equateTable.containsKey(jvarName);
	}

	
	/**
	 * Returns the live table, not a copy.
	 */
	public Hashtable<String, EquateData> getEquateTable() {
		return equateTable;
	}


}

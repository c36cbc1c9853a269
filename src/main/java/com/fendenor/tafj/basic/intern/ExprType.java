/*
 * Carries the result of typing one expression node: its text, an int type code, constant and array
 * flags, a line number and the names it depends on. All values are plain fields set by the
 * constructors and setters. toString returns the same text as getStr.
 */
package com.fendenor.tafj.basic.intern;

import java.util.Hashtable;

/**
 * Expression Type will determine the type of the Node in the BasicAST Tree
 **/
public class ExprType {
    /**
     * Used as a set: each dependency name is stored as both key and value and is added only once.
     */
    private Hashtable<String,String> dependecyTable = new Hashtable<String,String>();
    private String text = "";
    private int type = 0;
    private boolean isConstant = false;
    private boolean isArrayType = false;
    private int lineNo = 0;

    public final int getLineNo() {
		return lineNo;
	}

	public final void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	public ExprType (String text, int type){
        this.text = text;
        this.type = type;
    }
    
    public ExprType (int type){
        this.type = type;
    }
    
    public ExprType (){
    }

    public boolean isArrayType() {
        return isArrayType;
    }

    public void setArrayType(boolean isArrayType) {
        this.isArrayType = isArrayType;
    }

    public boolean isConstant() {
        return isConstant;
    }

    public void setConstant(boolean isConstant) {
        this.isConstant = isConstant;
    }

    public String getStr() {
        return text;
    }
    
    @Override
    public String toString() {
        return text;
    }

    public void setStr(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public void setDependency(String depend) {
        // A name that is already present is left as it is, so repeated calls with the same name
        // change nothing.
        if(!dependecyTable.containsKey(depend)) {
            dependecyTable.put(depend, depend);
        }
    }

    public Hashtable<String,String> getTable() {
        return dependecyTable;
    }

}

/*
 * Records one function of a parsed source: where and how it is defined and, through the inherited
 * Vector, one WhereData entry for each call site. FunctionList keeps one instance per function
 * name. It fills the definition through setFunctionDefine or setFunctionDefineDead and appends
 * call sites through addFunctionUsed. Instances print and sort by name alone.
 */
package com.fendenor.tafj.basic.intern;

import java.io.Serializable;
import java.util.Vector;

public class FunctionData extends Vector<WhereData> implements Comparable<Object>, Serializable {

	private static final long serialVersionUID = 5220355273581323861L;

	public String nameFile;
	public String nameFunction;
	public int line;
	public int column;
	/**
	 * FunctionList.putFunctionUsed compares this with the argument count of a call when checking
	 * is requested.
	 */
	public int numArgs;
	/**
	 * Set only by the two setFunctionDefine methods; FunctionList refuses a definition for a name
	 * whose entry already has it set.
	 */
	public boolean isInit;
	public boolean isUsed;
	public String agrLine; 
	public boolean isDeadCall;
	public boolean isInterfaceFunction;


	public FunctionData() 
	{
		this.nameFile = "";
		this.nameFunction = "";
		this.numArgs = 0;
		this.isInit = false;
		this.isUsed = false;
		this.agrLine = "";
		this.isDeadCall = false;
		this.isInterfaceFunction = false;
	}


	public final boolean isInterfaceFunction() {
		return isInterfaceFunction;
	}


	public final void setInterfaceFunction( boolean value) {
		this.isInterfaceFunction = value;
	}


	public void setFunctionDefine(String nameSrc, int line, int columnL, String name, String argLine, int numArgs) 
	{
		this.nameFile = nameSrc;
		this.nameFunction = name;
		this.line = line;
		this.column = columnL;
		this.numArgs = numArgs;
		this.agrLine = argLine;
		this.isInit = true;
		this.isDeadCall = false;
	}

	/*
	 * Same as setFunctionDefine, but marks the function as a dead call
	 */
	public void setFunctionDefineDead(String nameSrc, int line, int columnL, String name, String agrLine, int numArgs)
	{
		this.nameFile = nameSrc;
		this.nameFunction = name;
		this.line = line;
		this.column = columnL;
		this.numArgs = numArgs;
		this.agrLine = agrLine;
		this.isInit = true;
		this.isDeadCall = true;
	}


	public boolean equals(FunctionData f) 
	{
		return this.nameFunction.equals(f.nameFunction);
	}

	public void addFunctionUsed(String nameSrc, int line, int columnL, String key) 
	{
		super.add(new WhereData(nameSrc, line, columnL, key));
		this.isUsed = true;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() 
	{
		StringBuilder str = new StringBuilder();
		str.append("[");
		str.append(this.nameFunction);
		str.append("]");
		return str.toString();
	}


	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) throws ClassCastException{
		// Orders by the bracketed name, so the brackets take part in the comparison: "[AB]" sorts
		// before "[A]" because 'B' is below ']'.
		return this.toString().compareTo(o.toString());
	}


	public String getOutline() {
		return this.nameFunction;
	}

}

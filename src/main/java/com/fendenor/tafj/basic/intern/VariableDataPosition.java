/*
 * A WhereData location that also carries isUnsafe and isWriten flags, set once by either
 * constructor and read through getters. The second constructor also passes an isIndexed flag to
 * WhereData; VariableData.initVar and initVarArray create one per occurrence of a variable.
 */
package com.fendenor.tafj.basic.intern;

public class VariableDataPosition extends WhereData {
	boolean isWriten = false;
	boolean isUnsafe = false;
	private static final long serialVersionUID = 9222742817131776808L;
	
	public VariableDataPosition(String fileName, int lineName, int colName, String sourceLn, boolean isUnsafe, boolean isWriten) {
		super(fileName, lineName, colName, sourceLn);
		this.isUnsafe = isUnsafe;
		this.isWriten = isWriten;
	}
	
	public VariableDataPosition(final String fileName, final int lineName, final int colName, final String sourceLn, final boolean isIndexed, final boolean isUnsafe, final boolean isWriten) {
		super(fileName, lineName, colName, sourceLn, isIndexed);
		this.isUnsafe = isUnsafe;
		this.isWriten = isWriten;
	}
	/**
	 * @return the isWriten
	 */
	public boolean getIsWrite() {
		return this.isWriten;
	}

	/**
	 * @return the isUnsafe
	 */
	public boolean getIsUnsafe() {
		return this.isUnsafe;
	}	
}

package com.fendenor.tafj.basic.intern;

import java.io.Serializable;

/**
 * a simple storage object storing the line of a return statement
 */
public class ReturnData implements Comparable<ReturnData>, Serializable {

	private static final long serialVersionUID = 2839677596161000638L;
	
	/** the name of the file */
	private final String nameFile;

	/** the line of the return */
	private final int line;

	/** the column of the return */
	private final int column;

	/** true if the return statement is unguarded, false otherwise */
	private final boolean isUnguarded;

	
	/**
	 * @param nameSrc the source file name
	 * @param line the line number
	 * @param column the column number
	 * @param isUnguarded true if the return statement is NOT protected within
	 * some conditional code
	 */
	public ReturnData(String nameSrc, int line, int column, boolean isUnguarded) {
		super();
		
		this.nameFile = nameSrc;
		this.line = line;
		this.column = column;
		this.isUnguarded = isUnguarded;
	}


	/**
	 * @return the file name in which the return statement is located
	 */
	public String getFileName() {
		return nameFile;
	}


	/**
	 * @return Returns column.
	 */
	public int getColumn() {
		return column;
	}


	/**
	 * @return Returns line.
	 */
	public int getLine() {
		return line;
	}


	/**
	 * @return true if the return statement is NOT nested  within some conditional code
	 */
	public boolean isUnguarded() {
		return isUnguarded;
	}


	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(ReturnData o) {
		// Orders by line only, ignoring file and column; subtraction is used, which stays exact
		// while line numbers remain well within int range.
		return this.line - o.line;
	}

	
}

/*
 * Holds one reported problem: the file, position, description text and a numeric type.
 * Constructors without a file use "n/a", and those without a position leave line and column at 0.
 * ProblemList builds instances through its addProblem overloads.
 */
package com.fendenor.tafj.basic.intern;

import java.io.Serializable;

/**
 *  Problem class container
 */
public class ProblemData implements Serializable, Comparable<Object> {

	private static final long serialVersionUID = 8265050486837790092L;
	
	/*Fields*/
	public String nameFile;
	public String description;
	public int line;
	public int column;
	/**
	 * The meaning of the value is left to the caller; this class only stores and returns it.
	 */
	public int type;
	
	/**
	 * Constructor
	 */
	public ProblemData(String desc, int type) {
		super();
		this.nameFile = "n/a";
		this.description = desc;
		this.line = 0;
		this.column = 0;
		this.type = type;
	}


	/**
	 * Constructor
	 */
	public ProblemData(String nameFile, String desc, int type) {
		super();
		this.nameFile = nameFile;
		this.description = desc;
		this.line = 0;
		this.column = 0;
		this.type = type;
	}


	/**
	 * Constructor
	 */
	public ProblemData(String nameFile, int line, int column, String desc, int type) {
		super();
		this.nameFile = nameFile;
		this.description = desc;
		// The argument order here is file, line, column, description, type; ProblemList's
		// five-argument addProblem takes file, description, line, column, type and reorders them.
		this.line = line;
		this.column = column;
		this.type = type;
	}

	
	/**
	 * Returns column
	 */
	public int getColumn() {
		return column;
	}

	
	/**
	 * Returns description
	 */
	public String getDescription() {
		return description;
	}

	
	/**
	 * Returns line
	 */
	public int getLine() {
		return line;
	}
	
	
	/**
	 * Returns nameFile
	 */
	public String getNameFile() {
		return nameFile;
	}
	
	
	/**
	 * Returns type
	 */
	public int getType() {
		return type;
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) throws ClassCastException{
		return this.toString().compareTo(o.toString());
	}

	
	public String getOutline() {
		return this.description;
	}

}

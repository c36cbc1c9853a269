/*
 * Accumulates problems in report order, with each addProblem overload building a ProblemData from
 * the pieces it is given.
 */
package com.fendenor.tafj.basic.intern;

import com.fendenor.tafj.basic.BasicAST;

import java.io.Serializable;
import java.util.Vector;

public class ProblemList extends Vector<ProblemData> implements Serializable {

	private static final long serialVersionUID = 347231302306324975L;

	/**
	 * Constructor
	 */
	public ProblemList() {
		super();
	}

	
	/**
	 * Adds a ProblemData
	 */
	public void addProblem(ProblemData w) {
		super.add(w);
	}

	
	/**
	 * Adds a ProblemData
	 */
	public void addProblem(String desc, int type) {
		// Without a file name, the problem gets file "n/a" and position 0, 0.
		super.add(new ProblemData(desc, type));
	}

	
	/**
	 * Adds a ProblemData
	 */
	public void addProblem(String nameSrc, String desc, int type) {
		super.add(new ProblemData(nameSrc, desc, type));
	}

	
	/**
	 * Adds a ProblemData
	 */
	public void addProblem(BasicAST a, int type) {
		// The node's text becomes the description, and its file, line and column become the
		// position.
		super.add(new ProblemData(a.getFile(), a.getLine(), a.getColumn(), a.getText(), type));
	}
	
	
	/**
	 * Adds a ProblemData
	 */
	public void addProblem(String nameSrc, String desc, int line, int column, int type) {
		super.add(new ProblemData(nameSrc, line, column, desc, type));
	}
	
	
	/**
	 * Returns a vector
	 */
	public Vector<ProblemData> getVector() {
		// Returns this list itself, not a copy, so changes made through the result change the
		// list.
		return this;
	}

	
	public int compareTo(Object o) throws ClassCastException{
		return this.toString().compareTo(o.toString());
	}

}

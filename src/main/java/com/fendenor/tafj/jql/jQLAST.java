/*
 * ANTLR syntax-tree node that records the source file, line and column of the token it was built
 * from. It also holds an optional jQLColumn attached later through setCol.
 */
package com.fendenor.tafj.jql;

import antlr.CommonAST;
import antlr.Token;

public class jQLAST extends CommonAST {

	private static final long serialVersionUID = 4550621596202729962L;
	private String file;
	private int column = 0;
	private int line = 0;
	private jQLColumn col = null;

	public jQLColumn getCol() {
		return col;
	}

	public void setCol(jQLColumn col) {
		this.col = col;
	}

	/**
	 * Requires t to be a jQLToken, since the file name comes from a cast; any other token class
	 * throws ClassCastException.
	 */
	public void initialize(Token t) {
		super.initialize(t);
		column = t.getColumn();
		line = t.getLine();
		file = ((jQLToken) t).getFile();
	}

	public int getColumn() {
		return column;
	}

	public String getFile() {
		return file;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int lineno) {
		line = lineno;
	}

	/**
	 * Renders as {file[line, column, type]: text}, for example {q.jql[3, 7, 42]: SELECT}.
	 */
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("{").append(getFile()).append("[").append(getLine())
				.append(", ").append(getColumn()).append(", ")
				.append(getType()).append("]: ").append(getText()).append("}");
		return b.toString();
	}
}

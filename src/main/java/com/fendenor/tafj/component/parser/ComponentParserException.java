/*
 * Checked parse error that carries a source line number; only the three-argument String
 * constructor records a file name, and only the constructor taking an Exception keeps a cause.
 */
package com.fendenor.tafj.component.parser;

public class ComponentParserException extends Exception {

	private static final long serialVersionUID = 7188969680045826944L;
	private final int line;
	private final String fileName;

	public ComponentParserException(int line, String message, Exception ex) {
		super(message, ex);
		this.line = line;
		this.fileName = null;
	}

	public ComponentParserException(int line, String message, String fileName) {
		super(message);
		this.line = line;
		this.fileName = fileName;
	}

	public ComponentParserException(int line, String message) {
		super(message);
		this.line = line;
		this.fileName = null;
	}
	
	public int getLine() {
		return line;
	}

	public String getFileName() {
		return fileName;
	}
}

/*
 * Extends ANTLR's CommonToken with a file name that travels with the token's type and text.
 */
package com.fendenor.tafj.jql;

import antlr.CommonToken;

import java.io.Serializable;

/**
 * JQL tokens
 */
public class jQLToken extends CommonToken implements Serializable {

	private static final long serialVersionUID = 6120733101733168094L;
	private String file;

	public jQLToken() {
		super();
	}

	public jQLToken(String s) {
		super(s);
	}

	/**
	 * Copies only the type, text and file, so the source token's line and column are not carried
	 * over.
	 */
	public jQLToken(jQLToken source) {
		super(source.getType(), source.getText());
		this.file = source.file;
	}

	public jQLToken(int type, String txt) {
		super(type, txt);
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setText(String txt) {
		super.setText(txt);
	}
}

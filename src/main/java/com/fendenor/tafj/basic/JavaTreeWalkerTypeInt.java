/*
 * Declares the operations of a walker over an ANTLR AST: configuring it through init, setArguments
 * and setOutputStream, walking a whole tree or a single expression or statement, and reading back
 * a String result.
 */
package com.fendenor.tafj.basic;

import antlr.RecognitionException;
import antlr.collections.AST;

import com.fendenor.tafj.basic.intern.ExprType;

import java.io.OutputStream;

public interface JavaTreeWalkerTypeInt extends BasicConstants {

	public abstract void translate(AST tree)
			throws java.io.IOException, RecognitionException;

	public abstract ExprType expression(AST tree) throws RecognitionException;

	public abstract void statement(AST tree) throws RecognitionException;

	public abstract void setArguments(String[] args);

	public abstract void setOutputStream(OutputStream ost);

	public abstract String getResult();

	public abstract void init(Analyser analyser);
}

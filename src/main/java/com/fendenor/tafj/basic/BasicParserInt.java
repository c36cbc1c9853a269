/*
 * Declares what a BASIC parser offers: set up with an Analyser through init, entry points for a
 * whole program, one statement, an I-descriptor statement or an expression returning its ExprType,
 * and getAST to read the built tree; it also inherits every message and constant interface member.
 */
package com.fendenor.tafj.basic;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;

import com.fendenor.tafj.basic.intern.ExprType;

/**
 * Interface for the parser
 * 
 */
public interface BasicParserInt extends BasicErrorMsg, BasicConstants {

	public abstract void init(Analyser a);
	
	public abstract void statement() throws RecognitionException, TokenStreamException;
	
	public abstract void statementIDesc() throws RecognitionException, TokenStreamException;
	
	public abstract ExprType expression() throws RecognitionException, TokenStreamException;
	
	public abstract void program() throws RecognitionException, TokenStreamException;
	
	public abstract AST getAST();
	
	void setNoLogger(boolean b);
	
	void addTokenListener(TokenListenerInterface listener);

}

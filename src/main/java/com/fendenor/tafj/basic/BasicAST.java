package com.fendenor.tafj.basic;

import antlr.CommonAST;
import antlr.Token;

/**
 * Class to extend the common AST with file name and line number info.
 * Specialisation of token and AST for Basic.
 *
 */
public class BasicAST extends CommonAST
{
	private static final long serialVersionUID = 4550621596202729962L;

	private String file;
	private int column;
	private int line;
	

	/**
	 *  Constructor for the AST
	 */
	public BasicAST()
	{
		// Default constructor
		super();
		column = 0;
		line   = 0;
	}
	
	/**
	 * initialize with token
	 * @param aToken 	Token to attach to AST
	 */
	@Override
	public void initialize(Token aToken)
	{
		super.initialize(aToken);
		// Position is copied from the token at initialize time, so later changes to the token do
		// not reach the AST.
		this.column = aToken.getColumn();
		this.line   = aToken.getLine();
		// Casts without a check, so every token fed to this AST must be a BasicToken or a
		// ClassCastException is thrown.
		this.file  = ((BasicToken)aToken).getFile();
	}
	


	
	/**
	 * Get the token starting column number for this token
	 * 
	 * @return	Column number
	 */
	public int getColumn()
	{
		return this.column;
	}
	
	/**
	 * Get the token's filename
	 * 
	 * @return	filename
	 */
	public String getFile()
	{
		return this.file;
	}

	/**
	 * Get the token's starting line number
	 * 
	 * @return	Line number
	 */
	@Override
	public int getLine()
	{
		return this.line;
	}
	
	/**
	 * Lets callers move the reported line after construction; column and file have no setter.
	 */
	public void setLine(int line) {
		this.line = line;
	}

	@Override
	public String toString()
	{
		// Debug form {file[line, column, type]: text}, e.g. {A.b[12, 4, 70]: X}; a null file
		// prints as "null".
		return "{" + getFile() +"[" +getLine() +", " +getColumn() +", " +getType() +"]: " +getText() +"}";

	}
}

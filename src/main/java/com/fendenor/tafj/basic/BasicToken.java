package com.fendenor.tafj.basic;

import antlr.CommonToken;

import java.io.Serializable;

/**
 * Token for basic that adds filename info to a CommonToken
 * 
 */
public class BasicToken extends CommonToken implements Serializable
{
	
	private static final long serialVersionUID = 1161959128365331541L;

	private String file;

	
	/**
	 * The default constructor
	 */
	public BasicToken()
	{
		super();
	}	
	
	/**
	 * Copy constructor
	 * @param otherToken	token to copy type, text and filename from
	 */
	public BasicToken(BasicToken otherToken)
	{
		// Only type, text and file are copied; line and column stay at the CommonToken defaults.
		super(otherToken.getType(), otherToken.getText());
		this.file = otherToken.file;
	}	
	
	/**
	 * Constructor
	 * 
	 * @param t	ANTLR token type
	 * @param s		text
	 */
	public BasicToken(int t, String s)
	{
		// File stays null until setFile is called; BasicAST takes this null as it is.
		super(t, s);
	}
	
	/**
	 * Get the token's filename 
	 * @return	Filename holding the token
	 */
	public String getFile()
	{
		return this.file;
	}
	
	/**
	 * Set the token's filename 
	 */
	public void setFile(String f)
	{
		this.file = f;
	}

}

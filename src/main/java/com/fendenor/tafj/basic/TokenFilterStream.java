package com.fendenor.tafj.basic;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.io.InputStream;
import java.util.Vector;

/**
 * A stream to store all content of token.
 * Any token delivered by the lexer is kept for any use of post analyse.
 */
public class TokenFilterStream  implements BasicParserTokenTypes, TokenStream
{

	/**
	 * Every token passed to the caller is recorded, in order, with no limit.
	 */
	private Vector<BasicToken> tokens = new Vector<BasicToken>();
	
	protected TokenStream lexer=null;
	
		
	/**
	 * Builds its own lexer over the stream and gives it the analyser.
	 */
	public TokenFilterStream(InputStream in,Analyser analyser) throws TokenStreamException
	{
		BasicLexer localLexer=new BasicLexer(in);
		localLexer.setAnalyser(analyser);
		this.lexer=localLexer;
	}
	
	
	/**
	 * Create a stream of token above a standard stream
	 * @param lexer
	 */
	public TokenFilterStream(TokenStream lexer, Analyser analyser) 
	{
		// The analyser argument is not used by this constructor.
		this.lexer=lexer;		
	}
	
	/**
	 * Return the next token from the lexer and record it.
	 */
	public Token nextToken() throws TokenStreamException 
	{
		Token token=lexer.nextToken();				
		// The cast fails with ClassCastException if the lexer returns anything other than a
		// BasicToken.
		BasicToken btoken=(BasicToken)token;
		tokens.addElement(btoken);																	
			
		return token;
	}


	public Vector<BasicToken> getTokens() {
		// Returns the live vector, not a copy; later tokens keep appending to it.
		return tokens;
	}
		
	

	
}

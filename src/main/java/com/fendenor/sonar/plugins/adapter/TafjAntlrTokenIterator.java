/*
 * Pulls tokens from the lexer and adapts each one to a TafjAntlrToken.
 */
package com.fendenor.sonar.plugins.adapter;

import antlr.Token;
import antlr.TokenStreamException;

import com.fendenor.tafj.basic.SonarBasicLexer;

public class TafjAntlrTokenIterator implements SonarTokenIterator {
	
	final SonarBasicLexer lexer;

	public TafjAntlrTokenIterator(SonarBasicLexer lexer) {
		super();
		this.lexer = lexer;
	}

	@Override
	public SonarToken next() {
		SonarToken nextSonarToken;
		try {
			final Token nextToken = lexer.nextToken();
			// End of input and a lexer error both yield null, so a caller's loop stops on null and
			// cannot tell the two cases apart.
			nextSonarToken = nextToken.getType() == Token.EOF_TYPE ? null : new TafjAntlrToken(nextToken);
		} catch (TokenStreamException e) {
			nextSonarToken = null;
		}
		return nextSonarToken;
	}

	@Override
	public void closeInputStream() {
		lexer.closeInputStream();
	}

}

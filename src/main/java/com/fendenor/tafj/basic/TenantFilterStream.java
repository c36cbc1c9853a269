package com.fendenor.tafj.basic;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

/**
 * The T24 analyser clients wish to use
 * package statement with a tenant 
 * such as:
 * package XYZ.ST;
 * in TAFJ this will be translated to:
 * package com.fendenor.XYZ.ST;
 *
 */
public class TenantFilterStream implements BasicParserTokenTypes, TokenStream,
		BasicConstants {

	static final Logger loggerCompiler = LoggerFactory.getLogger("COMPILER");

	protected TokenStream lexer = null;

	/**
	 * Jbase Grammar The complete content of the analyser.
	 */
	private Analyser analyser;

	/**
	 * Depth level of the token stack, 10 should be enough to manage some nested
	 * tests.
	 */
	static final int DEFAULT_LEXER_DEPTH = 10;

	/**
	 * Create a stream of token above a standard stream
	 * 
	 * @param lexer
	 */
	public TenantFilterStream(TokenStream lexer, Analyser analyser) {
		this.lexer = lexer;
		this.analyser = analyser;
	}

	/**
	 * Return the next token from the lexer. When it is the tenant marker, the
	 * following token is taken as tenant and the analyser package is set.
	 */
	public Token nextToken() throws TokenStreamException {
		Token token = lexer.nextToken();
		// Token type TENANT is treated as the tenant marker; the marker and the tenant token are both
		// consumed and never reach the caller.
		if (token.getType() == TENANT) {
			// Next Token is the tenant
			String tenant = lexer.nextToken().getText();
			// Surrounding spaces are trimmed so they do not end up in the package name, e.g. "
			// XYZ.ST " gives "com.fendenor.XYZ.ST".
			tenant = tenant.trim();

			analyser.SetPackageJavaForTenant("com.fendenor." + tenant);
			analyser.setTenant(true);
			// The token after the tenant is returned instead; a second marker right after it is
			// not handled here.
			token = lexer.nextToken(); // move to next Token
		}

		return token;
	}

}

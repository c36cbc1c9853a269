package com.fendenor.tafj.basic;

import antlr.Token;

/**
 * A listener receiving tokens.
 */
public interface TokenListenerInterface {
	
	/**
	 * Called with each token the listener should receive.
	 */
	public void visit (Token stmt);

}

package com.fendenor.tafj.basic;

import java.util.HashMap;

/**
 * Class handling deprecated keywords, so that the Basic compiler can
 * detect them.
 * 
 */
public class DeprecatedTokens extends HashMap<String,DeprecatedToken> {

	private static final long serialVersionUID = 4816334768651154038L;
	
	/**
	 * Constructor that automatically populates the object
	 */
	public DeprecatedTokens () {
	    populate ();
	}
	
	/**
	 * Populates the deprecated keywords
	 */
	private void populate () {
	    // RELEASE only causes a warning and has no replacement.
	    addToken (new DeprecatedToken ("RELEASE", 
	            DeprecatedToken.LEVEL.WARNING, "", -1));      
	}
	
	/**
	 * Method to add a {@link DeprecatedToken} in the deprecated tokens list
	 * 
	 * @param pToken the {@link DeprecatedToken} to add
	 */
	public void addToken (DeprecatedToken pToken) {
	    super.put (pToken.getWord (), pToken);
	}
}

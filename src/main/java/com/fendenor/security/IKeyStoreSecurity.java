package com.fendenor.security;

/**
 * Secret values (passwords, urls, settings) kept in a keystore under an alias.
 */
public interface IKeyStoreSecurity {

	/** The value stored under alias, or null when there is none. */
	String getValue(String alias);
}

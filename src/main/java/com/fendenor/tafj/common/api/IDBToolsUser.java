package com.fendenor.tafj.common.api;

/**
 * Reports a user's name, authentication and registration state, and an attempt count.
 */
public interface IDBToolsUser {

	boolean isAuthenticated();
	String getUserName();
	public int getAttempts();

	boolean isRegisteredUser();
}

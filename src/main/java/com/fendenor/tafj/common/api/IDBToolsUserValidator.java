package com.fendenor.tafj.common.api;

/**
 * Turns a user name and password into an IDBToolsUser, optionally flagged for read or extract use.
 */
public interface IDBToolsUserValidator {

	IDBToolsUser getUser(String userName, String password);

	IDBToolsUser getUser(String userName, String password, boolean isReadOnOrExtractor);
}

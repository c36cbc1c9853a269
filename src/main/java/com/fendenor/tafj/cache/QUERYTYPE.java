/*
 * Names the query form passed to the ITAFJCache query methods.
 */
package com.fendenor.tafj.cache;

public enum QUERYTYPE {
	SQL,
	SQLFIELDS;
}

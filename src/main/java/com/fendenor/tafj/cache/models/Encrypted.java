/*
 * Contract for objects that report and set a boolean encrypted state.
 */
package com.fendenor.tafj.cache.models;

public interface Encrypted {

	boolean isEncrypted();
	
	void setEncrypted(boolean encrypted);
}

/*
 * Throws IllegalAccessError when a context is used from a thread whose hash code differs from the
 * one recorded when the context was built.
 */
package com.fendenor.tafj.api.client.impl;

public class T24ContextHelper {

	public static void validateThreadAccess(T24Context context, int jbcThreadCreator) {
		if (context.threadCreator != jbcThreadCreator) {
			throw new IllegalAccessError("jBC call must be done in same thread as T24Context creation thread.");
		}		
	}

}

/*
 * Declares one check on a call object string, allowed to throw any exception.
 */
package com.fendenor.tafj.common;

public interface CallStackInterface {
	public void checkCallStack(String call_object) throws Exception;
}

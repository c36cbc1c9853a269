/*
 * Passes the check to T24ContextHelper, so callers get the same thread check and error.
 */
package com.fendenor.tafj.api.client.impl;

public class T24ContrextHelper {

	public static void validateThreadAccess(T24Context context,
			int jbcThreadCreator) {
		T24ContextHelper.validateThreadAccess(context, jbcThreadCreator);
	}

}

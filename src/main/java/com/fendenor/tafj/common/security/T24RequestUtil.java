package com.fendenor.tafj.common.security;

import com.fendenor.tafj.common.constants.ConstantsSystem;

/**
 * Helpers on request messages before they are logged.
 */
public class T24RequestUtil {

	private static final T24RequestUtil INSTANCE = new T24RequestUtil();

	public static T24RequestUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Hides the password of the sign-on field of a request "APP,VERSION,USER/PASSWORD[/COMPANY],...":
	 * the part after the first '/' of the third comma-separated field becomes
	 * ConstantsSystem.PASSWORD_REPLACEMENT. A message without such a field is returned unchanged.
	 */
	public String maskPassword(String message) {
		if (message == null) {
			return null;
		}
		int c1 = message.indexOf(',');
		int c2 = c1 < 0 ? -1 : message.indexOf(',', c1 + 1);
		if (c2 < 0) {
			return message;
		}
		int end = message.indexOf(',', c2 + 1);
		if (end < 0) {
			end = message.length();
		}
		int slash = message.indexOf('/', c2 + 1);
		if (slash < 0 || slash >= end) {
			return message;
		}
		int passEnd = message.indexOf('/', slash + 1);
		// A second '/' past this field belongs to later data, so the password then runs to the end
		// of the field.
		if (passEnd < 0 || passEnd > end) {
			passEnd = end;
		}
		// Example: "A,V,USER/PASS/CO,X" becomes "A,V,USER/" + replacement + "/CO,X"; the company
		// part and everything after it are kept.
		return message.substring(0, slash + 1) + ConstantsSystem.PASSWORD_REPLACEMENT + message.substring(passEnd);
	}
}

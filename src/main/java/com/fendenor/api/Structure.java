package com.fendenor.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java version of a t24 STRUCTURE object
 */

public class Structure extends JSONObject {

	private final String sOriginalString;

	public Structure(String json) throws JSONException {
		super(json);
		// The input text is kept as given, so get() returns the caller's exact formatting instead
		// of the re-serialized JSON.
		this.sOriginalString = json; 
	}

	/**
	 * @return the value of the structure
	 */
	public String get() {
		return sOriginalString;
	}
}

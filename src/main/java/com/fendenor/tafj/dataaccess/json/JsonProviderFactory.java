/*
 * Lazily creates one shared JsonT24Provider on first request and returns it afterwards.
 */
package com.fendenor.tafj.dataaccess.json;

public final class JsonProviderFactory {

	private static IJsonProvider provider = null;
	
	public static IJsonProvider getJsonProvider() {
		if (provider == null) {
			provider = new JsonT24Provider();
		}
		return provider;
	}
}

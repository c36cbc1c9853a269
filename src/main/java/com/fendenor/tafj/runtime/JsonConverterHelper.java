/*
 * Lazily creates and caches one IJsonConverter, loading the implementation class from the current
 * class path or, if that fails, from lib/TAFJClient.jar under the home directory.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IJsonConverter;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class JsonConverterHelper {
	
	private static IJsonConverter jsonConverter = null;
	
	private JsonConverterHelper() {}
	
	public static IJsonConverter INSTANCE() {
		if(jsonConverter != null) {
			return jsonConverter;
		}
		Class<?> clz = null;
		try {
			clz = Class.forName("com.fendenor.api.JsonConverter");
		} catch (Exception ex) {
			try {
				File clientJar = new File(TAFJSystem.getInstance().getHome(), "lib/TAFJClient.jar");
				URLClassLoader cl = new URLClassLoader(new URL[] {clientJar.toURL()}, JsonConverterHelper.class.getClassLoader());
				clz = cl.loadClass("com.fendenor.api.JsonConverter");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(clz != null) {
			try {
				// newInstance needs a public no-argument constructor.
				jsonConverter = (IJsonConverter) clz.newInstance();
				return jsonConverter;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		// Nothing is cached on failure, so each later call tries loading again.
		return null;
	}
}

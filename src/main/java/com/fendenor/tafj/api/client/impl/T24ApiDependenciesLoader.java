/*
 * Adds every file in the lib/APIDEP directory under a given home directory to the system class
 * loader while the program is running. getURLList builds the directory path and turns each entry
 * into a URL. It returns an empty array when the path cannot be built or the directory cannot be
 * listed. addDependencies then calls the protected URLClassLoader.addURL through reflection for
 * each URL.
 */
package com.fendenor.tafj.api.client.impl;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class T24ApiDependenciesLoader {

	/**
	 * Add all files from <tafjHome>/lib/APIDEP to the system class loader.
	 * @throws Exception
	 */
	public void addDependencies(String tafjHome) throws Exception {
		URL[] apiDepLibs = T24ApiDependenciesLoader.getURLList(tafjHome);

		if (apiDepLibs != null && apiDepLibs.length > 0) {
			// The system class loader must be a URLClassLoader, or this cast throws
			// ClassCastException.
			URLClassLoader sysLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
			Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
			addURL.setAccessible(true);

			for (URL libPath : apiDepLibs) {
				addURL.invoke(sysLoader, new Object[] { libPath });
			}
		}
	}

	private static URL[] getURLList(String tafjHome) {
		String libPath = "";
		try {
			// The path is built as a file URL and then decoded, so percent escapes such as %20
			// turn back into characters.
			libPath = URLDecoder.decode(new URL("file://" + tafjHome + File.separator + "lib").getPath(), "UTF-8");
		} catch (Exception e) {
			return new URL[0];
		}

		File apiDepDir = new File(libPath, "APIDEP");

		File[] jars = apiDepDir.listFiles();
		if (jars == null) {
			return new URL[0];
		}
		List<URL> list = new ArrayList<URL>();
		for (File file : jars) {
			try {
				// Every directory entry is added, not only jar files. An entry that cannot be
				// turned into a URL is printed and skipped.
				list.add(file.toURL());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return list.toArray(new URL[0]);
	}
}

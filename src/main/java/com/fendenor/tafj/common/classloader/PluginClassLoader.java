/*
 * Builds one class loader for a plugin rooted at prefix and loads classes through it.
 * initClassLoader creates a jClassLoader over prefix/classes whose parent is this class's loader,
 * and also pushes every file under prefix/ext onto the system class loader. initPluginClassLoader
 * then adds the jars, or directories, found under prefix/ext and prefix/lib. Because classes comes
 * first in the URL list, its classes are found before those in the jars. loadClass delegates to
 * the loader built here.
 */
package com.fendenor.tafj.common.classloader;

import com.fendenor.tafj.common.DefaultLogger;
import com.fendenor.tafj.common.io.IOFile;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;

public class PluginClassLoader {

	TAFJClassLoader classloader;

	public PluginClassLoader(String prefix) {
		initPluginClassLoader(prefix);
	}

	/**
	 * 
	 * @param prefix
	 */
	public void initPluginClassLoader(String prefix) {
		//
		// Classloader for the compiled classes.
		classloader = initClassLoader(prefix);
		//
		// Add extensions.
		String targetDir = new File(prefix, "ext").getAbsolutePath();
		// This must run after initClassLoader, because it adds URLs to the loader just stored in
		// classloader.
		addJarsToClassLoader(classloader, targetDir);
		//
		// Add libraries.
		targetDir = new File(prefix, "lib").getAbsolutePath();
		addJarsToClassLoader(classloader, targetDir);
	}

	/**
	 * 
	 * @param prefix
	 * @return
	 */
	private TAFJClassLoader initClassLoader(String prefix) {
		TAFJClassLoader cloader = null;
		URL[] urls = null;

		try {
			String binaryRoutines = new File(prefix, "classes").getAbsolutePath();
			String targetDir = new File(binaryRoutines).getAbsolutePath();
			URL url1 = new File(targetDir).toURI().toURL();
			urls = new URL[] { url1 };
			// URLClassLoader asks the parent first, so a class visible to this class's own loader
			// wins over a copy in prefix/classes.
			cloader = new jClassLoader(urls, this.getClass().getClassLoader());

			File extDir = new File(prefix, "ext");
			if (extDir.exists() && extDir.isDirectory()) {
				// Walks ext recursively and puts each file on the system class loader, apart from
				// the jars added to cloader later.
				addJarsToClassLoader(extDir);
			}
		} catch (MalformedURLException e) {
			//
		}
		return (cloader);
	}

	/**
	 * 
	 * @param cloader
	 * @param targetDir
	 */
	private void addJarsToClassLoader(TAFJClassLoader cloader, String targetDir) {
		URL jarFile = null;
		Object[] jarVector = null;

		// targetDir may hold several entries joined by the platform path separator. Each entry
		// contributes its jars from IOFile.getJarList, or, when that list is empty, the entry
		// itself as a directory URL.
		if (targetDir.length() > 0) {
			StringTokenizer jarTokens = new StringTokenizer(targetDir,
					File.pathSeparator);

			while (jarTokens.hasMoreTokens()) {
				String jarFileOrDir = jarTokens.nextToken();
				jarVector = IOFile.getJarList(jarFileOrDir).toArray();
				//
			 	// If Jars files...
				if (jarVector.length > 0) {
					for (Object dir : jarVector) {
						String nextJar = (String) dir;
						try {
							jarFile = new File(nextJar).toURI().toURL();
							cloader.addURL(jarFile);
						} catch (MalformedURLException e) {
							DefaultLogger
									.error("The path : '"
											+ jarFile.toExternalForm()
											+ "' defined in the configuration seems to be wrong. PLease review.");
						}
					}
				} else {
					// If not Jars files, then we go to directory.
					try {
						jarFile = new File(jarFileOrDir).toURI().toURL();
						cloader.addURL(jarFile);
					} catch (MalformedURLException e) {
						DefaultLogger
								.error("The path : '"
										+ jarFileOrDir
										+ "' defined in the configuration seems to be wrong. PLease review.");
					}
				}
			}
		}
	}

	/**
	 * @param fileOrFolder
	 */
	private void addJarsToClassLoader(File fileOrFolder) {
		// Recurses through subdirectories and hands every plain file to the system loader,
		// whatever its extension.
		if (fileOrFolder.isDirectory()) {
			for (File file : fileOrFolder.listFiles()) {
				addJarsToClassLoader(file);
			}
		} else {
			addJarToSystemClassLoader(fileOrFolder);
		}
	}

	/**
	 * @param file
	 */
	private void addJarToSystemClassLoader(File file) {
		// Works only when the system loader is a URLClassLoader, because addURL is reached by
		// reflection; otherwise the error is logged.
		Class<URLClassLoader> sysclass = URLClassLoader.class;
		try {
			URLClassLoader sysloader = (URLClassLoader) ClassLoader
					.getSystemClassLoader();
			Method method = sysclass.getDeclaredMethod("addURL",
					new Class[] { URL.class });
			method.setAccessible(true);
			method.invoke(sysloader, new Object[] { file.toURI().toURL() });
		} catch (Exception t) {
			DefaultLogger.error("Error while adding jar to system class loader",
					t);
		}
	}

	/**
	 * 
	 * @param clazz
	 *            Class name.
	 * @return
	 * @throws ClassNotFoundException
	 */
	public Class<?> loadClass(String clazz) throws ClassNotFoundException {
		return classloader.loadClass(clazz);
	}

}

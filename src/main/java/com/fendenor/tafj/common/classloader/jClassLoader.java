/*
 * URLClassLoader subclass that makes addURL public, exposes resolveClass as linkClass and can
 * define classes from raw bytes. reloadClass builds a new child loader over the same URLs with
 * this loader as parent. That child reads the class file itself and defines it, so each call
 * yields a new Class object taken from the current file.
 */
package com.fendenor.tafj.common.classloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * URLClassLoader that exposes adding URLs and linking classes, and can
 * reload a class from its URLs in a fresh child loader.
 */
public class jClassLoader extends URLClassLoader implements TAFJClassLoader{
	/**
	 * Starts false and is only ever set to true, by setBasicReplacementLoaded.
	 */
	private boolean _basicReplacementLoaded = false;

	public boolean isBasicReplacementLoaded() {
		return _basicReplacementLoaded;
	}

	public void setBasicReplacementLoaded() {
		_basicReplacementLoaded = true;
	}

	/**
	 * @param urls
	 */
	public jClassLoader(URL[] urls) {
		super(urls);
	}
	
	/**
	 * @param urls
	 * @param parent
	 */
	public jClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	public void addURL(URL url) {
		super.addURL(url);
	}
	
	public void linkClass(Class<?> c) {
		resolveClass(c);
	}
	
	private static byte[] readFully(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((read = is.read(buffer)) > 0) {
			baos.write(buffer, 0, read);
		}
		return baos.toByteArray();
	}
	
	public Class<?> reloadClass(String name) throws ClassNotFoundException{
		// A fresh loader is needed each time, since defining the same name twice in one loader
		// throws LinkageError.
		jClassLoader classLoader= new jClassLoader(this.getURLs(), this);
		return classLoader.reloadClassFromFile(name);
	}
	
	protected Class reloadClassFromFile(String name) throws ClassNotFoundException{
		String classResource = name.replace('.', '/') + ".class";		
		// getResource asks the parent chain first, but the bytes are defined here directly rather
		// than through loadClass, so a copy of the class already loaded by a parent is bypassed.
		URL res = getResource(classResource);
		if(res == null) throw new ClassNotFoundException(name);
		InputStream is = null;
		try {
			is = res.openStream();
			byte[] buf = readFully(is);
			return defineClass(name, buf, 0, buf.length);
		} catch(IOException ioe) {
			throw new ClassNotFoundException(name);
		}
		finally {
			if(is != null) try {
				is.close();
			} catch(Exception e) {
			}
		}
	}

	public Class addClass( String className,  byte[] classBytes) {
		return defineClass(className, classBytes, 0, classBytes.length);
	}
	
	// Resolves the class in this class's own loader through a reflective call
	// to ClassLoader.resolveClass
	public static void linkSystemClass(Class<?> c) throws Exception {
		Class<?> cl = null;
		ClassLoader sysClassLoader = jClassLoader.class.getClassLoader();
		Method method = Class.forName("java.lang.ClassLoader").getDeclaredMethod("resolveClass", Class.class);
		method.setAccessible(true);
		try {
			cl = (Class<?>) method.invoke(sysClassLoader, c);
		} finally {
			method.setAccessible(false);
		}
	}

}

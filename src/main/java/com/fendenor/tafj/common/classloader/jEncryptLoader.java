/*
 * Class loader that takes class file bytes from its URLs, applies crypt to them and defines the
 * result. It overrides findClass, which URLClassLoader reaches only after the parent loader fails
 * to find the name. It keeps its own basic-replacement flag in place of the one in jClassLoader.
 */
package com.fendenor.tafj.common.classloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * Classloader that loads class files whose bytes are XOR-obfuscated after
 * the 8-byte header.
 */
public class jEncryptLoader extends jClassLoader implements TAFJClassLoader {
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
	public jEncryptLoader(URL[] urls) {
		super(urls);
	}

	/**
	 * @param urls
	 * @param parent
	 */
	public jEncryptLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	public void addURL(URL url) {
		super.addURL(url);
	}

	/**
	 * Missing resources and read errors both surface as ClassNotFoundException, so loadClass
	 * reports them like an unknown class.
	 */
	protected Class findClass(String name) throws ClassNotFoundException {
		String classResource = name.replace('.', '/') + ".class";
		URL res = getResource(classResource);
		if (res == null)
			throw new ClassNotFoundException(name);
		InputStream is = null;
		try {
			is = res.openStream();
			byte[] buf = readFully(is);
			// crypt changes buf in place before defineClass sees it; applying it twice restores
			// the original bytes.
			crypt(buf);
			return defineClass(name, buf, 0, buf.length);
		} catch (IOException ioe) {
			throw new ClassNotFoundException(name);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
		}
	}

	// XORs every byte after the first 8
	private static void crypt(byte[] buf) {
		// Starting at index 8 leaves the class file's magic number and version untouched; a buffer
		// of 8 bytes or fewer is left as it is.
		for (int i = 8; i < buf.length; i++) {
			buf[i] ^= 0x5a;
		}

	}

	private static byte[] readFully(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = is.read(buffer)) > 0) {
			baos.write(buffer, 0, read);
		}
		return baos.toByteArray();
	}

	@SuppressWarnings("cast")
	public void linkClass(Class<?> c) {
		resolveClass((Class<?>) c);
	}

	// Resolves the class in this class's own loader through a reflective call
	// to ClassLoader.resolveClass
	public static void linkSystemClass(Class<?> c) throws Exception {
		Class<?> cl = null;
		ClassLoader sysClassLoader = jEncryptLoader.class
				.getClassLoader();
		Method method = Class.forName("java.lang.ClassLoader")
				.getDeclaredMethod("resolveClass", Class.class);
		method.setAccessible(true);
		try {
			cl = (Class<?>) method.invoke(sysClassLoader, c);
		} finally {
			method.setAccessible(false);
		}
	}

}

/*
 * Loader contract implemented by jClassLoader and jEncryptLoader: add URLs, link, load and reload
 * classes, plus a one-way basic-replacement flag.
 */
package com.fendenor.tafj.common.classloader;

import java.net.URL;

public interface TAFJClassLoader {
	public boolean isBasicReplacementLoaded();
	public void setBasicReplacementLoaded();
	public void addURL(URL url);
	public void linkClass(Class<?> c);
	public Class loadClass(String aClassFullPath) throws ClassNotFoundException;
	public Class reloadClass(String aClassFullPath) throws ClassNotFoundException;

}

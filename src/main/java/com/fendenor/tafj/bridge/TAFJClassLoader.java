/*
 * Class loader built on URLClassLoader whose overridden addURL expands a directory into one entry
 * per direct child, so every jar placed in a folder becomes loadable. The String constructor uses
 * the folder itself as a root and then adds its lib, ext and plugins subfolders through that
 * expansion.
 */
package com.fendenor.tafj.bridge;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class TAFJClassLoader extends URLClassLoader {

	public TAFJClassLoader(String url) throws MalformedURLException {
		// The root folder passes straight to the superclass and is not expanded; only the three
		// subfolders below go through the overridden addURL, and a subfolder that does not exist
		// is still added as a plain entry.
		super(new URL[] { new File(url).toURL() }, TAFJClassLoader.class.getClassLoader());
		File directory = new File(url, "lib");
		addURL(directory.toURL());
		directory = new File(url, "ext");
		addURL(directory.toURL());
		directory = new File(url, "plugins");
		addURL(directory.toURL());
	}

	/**
	 * The URL is passed to the superclass and then added again through the expanding addURL, so a
	 * directory contributes both itself and its children.
	 */
	public TAFJClassLoader(URL url) {
		super(new URL[] { url });
		addURL(url);
	}

	public TAFJClassLoader(URL url, ClassLoader parent) {
		super(new URL[] { url }, parent);
		// Children of a directory are added directly without going through the override, so nested
		// folders are not expanded further.
		File file = new File(url.getPath());
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File item : files) {
				try {
					super.addURL(item.toURL());
				} catch (MalformedURLException e) {
					continue;
				}
			}
		}
	}

	@Override
	public void addURL(URL url) {
		File file = new File(url.getPath());
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File item : files) {
				try {
					super.addURL(item.toURL());
				} catch (MalformedURLException e) {
					continue;
				}
			}
		} else {
			// A non-directory path is added as a single file URL; a malformed URL is dropped
			// without any report.
			try {
				super.addURL(file.toURL());
			} catch (MalformedURLException e) {
			}
		}
	}
}

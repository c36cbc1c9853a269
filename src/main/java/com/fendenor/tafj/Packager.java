package com.fendenor.tafj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

/**
 * Writes compiled classes into a jar for PrepareUpdates. Entry names are the class file paths
 * relative to the classes root {@link #path}, with "/" separators. The caller closes {@link #out}
 * and then {@link #stream}.
 */
public class Packager {

	/** The classes root the entry names are taken relative to. */
	public static String path = null;

	public JarOutputStream out;

	public FileOutputStream stream;

	private final Set<String> entries = new HashSet<String>();

	/**
	 * FileOutputStream truncates an existing file at this path, so the jar is always written from
	 * scratch.
	 */
	public Packager(File jar) throws IOException {
		stream = new FileOutputStream(jar);
		out = new JarOutputStream(stream);
	}

	/**
	 * Adds one class file (or every file below a folder) to the jar being written.
	 */
	public void createJarArchive(File jar, File classFile) throws IOException {
		if (classFile.isDirectory()) {
			File[] files = classFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				createJarArchive(jar, files[i]);
			}
			return;
		}
		// path must be set before the first file is added. A file outside that root keeps its
		// whole absolute path as the entry name.
		String root = new File(path).getAbsolutePath();
		String name = classFile.getAbsolutePath();
		// The trailing separator stops a sibling folder such as "classes2" from matching a root
		// named "classes".
		if (name.startsWith(root + File.separator)) {
			name = name.substring(root.length() + 1);
		}
		name = name.replace(File.separatorChar, '/');
		// The first entry added under a name wins and later ones are skipped, so files added
		// before jarUpdate take precedence over the old jar.
		if (!entries.add(name)) {
			return;
		}
		JarEntry entry = new JarEntry(name);
		entry.setTime(classFile.lastModified());
		out.putNextEntry(entry);
		FileInputStream in = new FileInputStream(classFile);
		try {
			copy(in);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	/**
	 * Copies into the jar being written the entries of an existing jar that it does not hold yet,
	 * so classes added here replace the older ones.
	 */
	public void jarUpdate(File existingJar) throws IOException {
		JarFile jar = new JarFile(existingJar);
		try {
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
				JarEntry entry = e.nextElement();
				if (!entries.add(entry.getName())) {
					continue;
				}
				// Only the name is carried over; the old entry's time and other attributes are
				// not.
				out.putNextEntry(new JarEntry(entry.getName()));
				InputStream in = jar.getInputStream(entry);
				try {
					copy(in);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			jar.close();
		}
	}

	private void copy(InputStream in) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}

package com.fendenor.tafj.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.apache.log4j.Logger;

/**
 * Extracts every entry of a jar into a destination directory.
 */
public class JarUtilities
{

	private File	_jarFile	= null;
	final static Logger logger =  Logger.getLogger("RUNTIME");
	/**
	 * Example of use
	 */
	public static void main(String argv[]) throws IOException
	{
		JarUtilities objEvent =
				new JarUtilities(new File("/home/devuser/globus/Updates/R09_SC_OverrideCodes_1_AIX_5.tar"));
		objEvent.Extract(new File("/home/devuser/globus/Updates/Test"));
	};

	/**
	 * @param fFile
	 *            File containing the Jar file
	 */
	public JarUtilities(File fFile)
	{
		_jarFile = fFile;
	}
	/**
	 * Leaves _jarFile null, so Extract has no archive to open.
	 */
	public JarUtilities()
	{

	}
	public void Extract(File dest) throws IOException
	{
		JarFile jarFile = new JarFile(_jarFile);

		for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();) {
			JarEntry entry = entries.nextElement();

			if (entry.isDirectory()) {
				// mkdir creates only the last level, so the parent directory must already exist.
				File dir = resolveEntry(dest, entry.getName());
				dir.mkdir();
				continue;
			}

			InputStream from = jarFile.getInputStream(entry);
			// Every entry passes the containment check before anything is written.
			File toFile = resolveEntry(dest, entry.getName());
			// A jar need not hold entries for its folders (the compiler's jars don't), so a file's
			// folders are made here.
			toFile.getParentFile().mkdirs();

			FileOutputStream to = new FileOutputStream(toFile);

			byte[] buffer = new byte[32 * 1024];
			int bytesRead;

			while ((bytesRead = from.read(buffer)) != -1) {
				to.write(buffer, 0, bytesRead);
			}
			to.close();
			from.close();
		}

	}

	/**
	 * Adds the folder tree to the open stream. Entry names start with the folder's own name
	 * ("dir/", "dir/sub/", "dir/sub/file"), and each folder comes before the files it holds, so
	 * Extract can recreate it. The caller closes the stream.
	 */
	public void jarIt(File dir, JarOutputStream out) throws IOException
	{
		jarIt(dir, dir.getName(), out);
	}

	private void jarIt(File file, String name, JarOutputStream out) throws IOException
	{
		if (file.isDirectory()) {
			out.putNextEntry(new JarEntry(name + "/"));
			out.closeEntry();
			File[] files = file.listFiles();
			for (File f : files) {
				jarIt(f, name + "/" + f.getName(), out);
			}
			return;
		}
		JarEntry entry = new JarEntry(name);
		entry.setTime(file.lastModified());
		out.putNextEntry(entry);
		FileInputStream from = new FileInputStream(file);
		byte[] buffer = new byte[32 * 1024];
		int bytesRead;
		while ((bytesRead = from.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
		}
		from.close();
		out.closeEntry();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The entry must be dest itself or lie below
	 * it. The trailing separator keeps "/tmp/out2" from counting as inside "/tmp/out".
	 */
	private static File resolveEntry(File dest, String name) throws IOException
	{
		File target = new File(dest, name);
		String base = dest.getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target directory: " + name);
		}
		return target;
	}
}

package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsSystem;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Search order is fixed; the first match wins, so putting a directory earlier can change which
 * file a name resolves to.
 */
public class FilePathFinder implements ConstantsSystem
{
	static Logger logger = LoggerFactory.getLogger("COMPILER");
	/**
	 * Find a basic file: first below the given directory, then below the
	 * user basic path, then below each basic path.<br>
	 * Directories already searched are skipped.
	 * 
	 * @param fileOriginalAbsolut name of the file to find
	 * @param file directory to search first, may be null
	 * @return the file found or null
	 */
	public static File findResourceBasic(String fileOriginalAbsolut, File file)
	{
		File out = null;
		if (file != null)
		{
			out = findFileResource(file, fileOriginalAbsolut);
			if (out != null) return out;
		}

		// The user path is compared by absolute path to the first directory so the same tree is
		// not searched twice.
		if (StaticContext.getInstance().pathNameBasicUser != null)
		{
			if (file != null)
			{
				File fileToSearch = new File(StaticContext.getInstance().pathNameBasicUser);
				if (!fileToSearch.getAbsolutePath().equals(file.getAbsolutePath()))
				{
					out = findFileResource(new File(StaticContext.getInstance().pathNameBasicUser), fileOriginalAbsolut);
					if (out != null) return out;
				}
			} else
			{
				out = findFileResource(new File(StaticContext.getInstance().pathNameBasicUser), fileOriginalAbsolut);
				if (out != null) return out;
			}
		}

		if (StaticContext.getInstance().pathNameBasic != null)
		{
			for (String pathBasicPaths:StaticContext.getInstance().pathNameBasic)
			{
				// Basic paths equal to the user path or to the first directory were already
				// searched above.
				if (StaticContext.getInstance().pathNameBasicUser != null)
					if (new File(StaticContext.getInstance().pathNameBasicUser).getAbsolutePath().equals(new File(pathBasicPaths).getAbsolutePath())) continue;
				if (file != null)
				{
					if (new File(pathBasicPaths).getAbsolutePath().equals(file.getAbsolutePath())) continue;
				}

				out = findFileResource(new File(pathBasicPaths), fileOriginalAbsolut);
				if (out != null) return out;
			}
		}
		return null;
	}

	/**
	 * Find an insert file: first below the given directory, then below the
	 * user basic path, then below each insert path (jar entries are skipped).<br>
	 * Directories already searched are skipped.
	 * 
	 * @param fileOriginalAbsolut name of the file to find
	 * @param file directory to search first, may be null
	 * @return the file found or null
	 */
	public static File findResourceInsert(String fileOriginalAbsolut, File file)
	{
		File out = null;
		if (file != null)
		{
			out = findFileResource(file, fileOriginalAbsolut);
			if (out != null) return out;
		}

		if (StaticContext.getInstance().pathNameBasicUser != null)
		{
			if (file != null)
			{
				File fileToSearch = new File(StaticContext.getInstance().pathNameBasicUser);
				if (!fileToSearch.getAbsolutePath().equals(file.getAbsolutePath()))
				{
					out = findFileResource(new File(StaticContext.getInstance().pathNameBasicUser), fileOriginalAbsolut);
					if (out != null) return out;
				}
			} else
			{
				out = findFileResource(new File(StaticContext.getInstance().pathNameBasicUser), fileOriginalAbsolut);
				if (out != null) return out;
			}
		}

		if (StaticContext.getInstance().pathInsert != null)
		{
			for (String pathInsertPaths:StaticContext.getInstance().pathInsert)
			{
				// Here the user-path skip applies only when a first directory is given, unlike in
				// findResourceBasic.
				if (file != null)
				{
					if (new File(pathInsertPaths).getAbsolutePath().equals(file.getAbsolutePath()) ||
					    StaticContext.getInstance().pathNameBasicUser != null && new File(StaticContext.getInstance().pathNameBasicUser).getAbsolutePath().equals(new File(pathInsertPaths).getAbsolutePath()))
						continue;
				}
				// Jar entries cannot be walked as directories.
				if (pathInsertPaths.endsWith(".jar")) continue;

				out = findFileResource(new File(pathInsertPaths), fileOriginalAbsolut);
				if (out != null) return out;
			}
		}
		return null;
	}

	/**
	 * Search a file from the start directory.<br>
	 * Looks in the directory itself first, then recursively in its
	 * sub directories in sorted order.
	 * @param _file start directory
	 * @param fileName name of the file to find
	 * @return the file found or null
	 */
	public static File findFileResource(File _file, String fileName)
	{
		// With tryOtherName set, the ".b" variant is tried before the plain name at the top level.
		if (StaticContext.getInstance().tryOtherName)
		{
			return findFileResourceBFirst(_file, fileName);
		} else
		{
			File out = null;
			out = new File(_file, fileName);
			if (out.exists()) return out;

			// Only sub directories are listed; the name is tested in each level before going
			// deeper, giving a depth-first search.
			File[] list = _file.listFiles(new FileFilter() {
				public boolean accept(File pathname) 
				{
					return pathname.isDirectory();
				}});

			// listFiles returns null when the path is not a readable directory.
			if (list == null) return null;

			// Sorting makes the match deterministic when several sub directories hold the same
			// name.
			Arrays.sort(list);

			for (File file:list)
			{
				if (file.getAbsolutePath().equals(_file.getAbsolutePath())) continue;
				if (file.isDirectory())
				{
					out = findFileResource(file, fileName);
					if (out != null) return out;
				}
			}
			return null;
		}
	}

	/**
	 * Like findFileResource, but tries the name with ".b" first and the
	 * name without ".b" second.
	 */
	public static File findFileResourceBFirst(File _file, String fileName)
	{
		File out = null;
		if (!fileName.endsWith(".b"))
		{
			out = new File(_file, fileName + ".b");
			if (out.exists()) return out;
		} else
		{
			out = new File(_file, fileName);
			if (out.exists()) return out;
		}

		if (!fileName.endsWith(".b"))
		{
			out = new File(_file, fileName);
			if (out.exists()) return out;
		} else
		{
			// Drops the two characters ".b", so "X.b" also matches "X".
			out = new File(_file, fileName.substring(0, fileName.length() - 2));
			if (out.exists()) return out;
		}

		File[] list = _file.listFiles(new FileFilter() {
			public boolean accept(File pathname) 
			{
				return pathname.isDirectory();
			}});
		
		if (list == null) return null;

		Arrays.sort(list);

		for (File file:list)
		{
			if (file.getAbsolutePath().equals(_file.getAbsolutePath())) continue;
			if (file.isDirectory())
			{
				// Sub directories go through findFileResource, so the ".b" variant is used again
				// only while tryOtherName is set.
				out = findFileResource(file, fileName);
				if (out != null) return out;
			}
		}
		return null;
	}
}

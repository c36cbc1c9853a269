package com.fendenor.tafj.common.io;

import com.fendenor.logging.facade.Logger;
import com.fendenor.tafj.common.constants.ConstantsOS;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains methods to create and delete files or directories
 */
public class IOFile {

	/**
	 * Deletes all files and sub directories under dir.
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean deleteDir(File dir, Logger logger) {
		// When dir is not a directory the loop is skipped and only dir itself is deleted. The walk
		// stops at the first child that cannot be removed, so later siblings are left in place.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]), logger);
				if (!success) {
					if (logger.isDebugEnabled()) {
						logger.debug("The string value \"" + new File(dir, children[i]).toString() + "\" cannot be delete.");
					}
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Returns 0 when output is null or the directory exists or was created, and -1 otherwise. A
	 * false result from mkdirs is not checked, so creation failure still logs a warning and
	 * returns 0.
	 */
	public static int checkDir(String output, boolean defaultFilesFlag, Logger logger) {
		try {
			if (output != null) {
				boolean dirExists = new File(output).exists();
				if (!dirExists) {
					if (defaultFilesFlag) {
						new File(output).mkdirs();
						logger.warn("The directory  \"" + output + "\" doesn't exist ! it has been create.");
					} else {
						logger.error("The directory  \"" + output + "\" doesn't exist !");
						return -1;
					}
				}
			}
		} catch (RuntimeException e) {
			logger.error("The directory  \"" + output + "\" doesn't exist ! it cannot be create.");
			return -1;
		}

		return 0;
	}

	/**
	 * Copy all files under directory paramater to directory targetDir
	 */
	public static void copyFolder(File directory, File targetDir) throws Exception {
		// Every file found at any depth lands directly in targetDir, so files with the same name
		// in different subdirectories overwrite each other. Files are moved by rename, not copied.
		targetDir.mkdirs();
		String[] children = directory.list();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File f = new File(directory + ConstantsOS.FILE_SEP + children[i]);
				if (f.isDirectory()) {
					copyFolder(f, targetDir);
				} else {
					File oldFile = f;
					File newFile = new File(targetDir + ConstantsOS.FILE_SEP + children[i]);
					// Deleting the target first lets renameTo succeed on platforms where renaming
					// onto an existing file fails.
					newFile.delete();
					oldFile.renameTo(newFile);
				}

			}
		}
	}

	/**
	 * Copy all files with sub directories under directory paramater to directory targetDir
	 */
	public static void copyFolderWithSubFolders(File directory, File targetDir) throws Exception {
		targetDir.mkdirs();
		String[] children = directory.list();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File f = new File(directory + ConstantsOS.FILE_SEP + children[i]);
				if (f.isDirectory()) {
					// Unlike copyFolder, each subdirectory is rebuilt under targetDir with the
					// same name, keeping the tree shape. The source files are moved out, but their
					// directories stay.
					copyFolderWithSubFolders(f, new File(targetDir + ConstantsOS.FILE_SEP + f.getName()));
				} else {
					File oldFile = f;
					File newFile = new File(targetDir + ConstantsOS.FILE_SEP + children[i]);
					newFile.delete();
					oldFile.renameTo(newFile);
				}

			}
		}
	}

	/**
	 * Copy all files in list under directory paramater to directory targetDir
	 */
	public static void copyFolderList(File directory, File targetDir, List fileList) throws Exception {
		// Entries are taken by toString and resolved against directory. Names that do not exist
		// are skipped silently, and a listed directory is flattened through copyFolder.
		targetDir.mkdirs();
		Object[] children = fileList.toArray();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File f = new File(directory + ConstantsOS.FILE_SEP + children[i].toString());
				if (f.isDirectory()) {
					copyFolder(f, targetDir);
				} else if (f.exists()) {
					File oldFile = f;
					File newFile = new File(targetDir + ConstantsOS.FILE_SEP + children[i].toString());
					newFile.delete();
					oldFile.renameTo(newFile);
				}

			}
		}
	}

	/**
	 * Delete all files under directory paramater
	 */
	public static void deleteFolder(File directory) throws Exception {
		// Only files are removed; directory itself and all subdirectories remain, left empty.
		String[] children = directory.list();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File f = new File(directory + ConstantsOS.FILE_SEP + children[i]);
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					f.delete();
				}

			}
		}
	}

	/**
	 * Delete all files in list under directory paramater
	 */
	public static void deleteFolderList(File directory, List fileList) throws Exception {
		Object[] children = fileList.toArray();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				File f = new File(directory + ConstantsOS.FILE_SEP + children[i].toString());
				if (f.isDirectory()) {
					deleteFolder(f);
				} else if (f.exists()) {
					f.delete();
				}

			}
		}
	}

	/**
	 * Deletes all files and sub directories under dir. Returns true if all deletions were successful. If a deletion fails, the method
	 * stops attempting to delete and returns false.
	 * 
	 * @param file
	 * @return
	 */
	public static boolean deleteDir(File file) {
		// Returns false for a path that does not exist. A missing child therefore aborts the whole
		// delete, unlike the logging overload, which calls delete regardless.
		if (file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(file, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// Check if file exists before delete
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * Create a file.
	 * 
	 * @param targetDir
	 * @param fileName
	 * @param someCode
	 * @return false if the file already exists, true if the file was created
	 */
	public static boolean createfileIfNotAlreadyExisting(String targetDir, String fileName, StringBuffer someCode) {

		if (new File(targetDir, fileName).exists()) {
			return false;
		} else {
			createfile(targetDir, fileName, someCode);
			return true;
		}
	}

	/**
	 * Create a file, overwriting any existing one.
	 * 
	 * @param targetDir
	 * @param temp
	 * @param vChaine
	 */
	public static void createfile(String targetDir, String temp, StringBuffer vChaine) {

		// initFile returns null after an IO failure, which it has already reported, so nothing
		// is written then.
		BufferedWriter out1 = initFile(targetDir, temp);
		if (out1 == null) {
			return;
		}
		try {
			out1.write(vChaine.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		closeFile(out1);
	}

	/**
	 * Missing parent directories are created first. An existing file is truncated by FileWriter.
	 */
	private static BufferedWriter initFile(String targetDir, String temp) {
		File myFile;
		File myDir;
		BufferedWriter out1 = null;
		try {

			myDir = new File(targetDir);
			if (!myDir.exists()) {
				if (!myDir.mkdirs()) {
					throw new IOException("Cannot create package directory " + myDir.getName() + " does not exist.");
				}
			}
			myFile = new File(targetDir, temp);
			out1 = new BufferedWriter(new FileWriter(myFile));

		} catch (IOException e) {
			e.printStackTrace();
		}
		return out1;
	}

	/**
	 * Get a list of all the jar files in the directory
	 * 
	 * @param dir
	 * @return List<String>
	 */
	@Deprecated
	public static List<String> getJarList(String dir) {
		List<String> jarList = new ArrayList<String>();
		getJarList(new File(dir), jarList);
		return jarList;

	}

	/**
	 * Get a list of all the jar files in the directory
	 * 
	 * @param dir
	 * @return List<String>
	 */
	public static List<String> getJarList(File dir) {
		List<String> jarList = new ArrayList<String>();
		getJarList(dir, jarList);
		return jarList;

	}

	/**
	 * Get a list of all the jar files in the directory
	 * 
	 * @param dir
	 * @param jarList
	 */
	private static void getJarList(File dir, List<String> jarList) {
		FileFilter jarFileFilter = new FileFilter() {

			@Override
			public boolean accept(File pathname) {

				// Directories are accepted so the walk can descend into them. Only regular files
				// ending in ".jar" are added, with a case-sensitive match.
				if (pathname.isDirectory()) {
					return true;
				} else {
					if (pathname.getName().endsWith(".jar")) {
						return true;
					} else {
						return false;
					}
				}
			}
		};
		File[] files = dir.listFiles(jarFileFilter);
		if (files != null) {

			for (File file : files) {
				if (file.isDirectory()) {
					getJarList(file, jarList);
				} else {
					jarList.add(file.getAbsolutePath());
				}
			}
		}
	}

	private static void closeFile(BufferedWriter out1) {
		try {
			out1.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the modification times of file1, file2 and dir and here comes the answer:
	 * -1 : file1 does not exist. 
	 * 2 : file1 is newer than file2 and dir. 
	 * 1 : otherwise, file2 exists and is newer than dir. 
	 * 0 : otherwise.
	 * 
	 */
	public static int checkTimeStamp(String file1, String file2, String dir) {
		// lastModified returns 0 for a missing file, and 0 is used as the test for existence.
		long file1Time = new File(file1).lastModified();
		if (file1Time == 0)// If file1 does not exist
			return -1;

		long dirTime = new File(dir).lastModified();
		long file2Time = new File(file2).lastModified();

		int nb = 0;

		// Example: with file1=300, file2=200 and dir=100, nb goes to 1 here and to 2 below, giving
		// 2. With file1=150, file2=200 and dir=100, only the second test passes, giving 1.
		if (file1Time > file2Time && file1Time > 0 && file1Time > dirTime) {
			nb = 1;
		}

		if (nb == 1 || (file2Time > dirTime && file2Time > 0)) {
			nb++;
		}

		if (nb == 2) {
			return 2;
		} else if (nb == 1) {
			return 1;
		}

		return 0;
	}

	/**
	 * Backslashes are treated as separators. A single leading '/' (lastSep 0) or no separator at
	 * all returns the input unchanged. With keepParent, a parent of 4 characters or fewer is
	 * prefixed without a separator: "a/lib/x.jar" gives "libx.jar".
	 */
	public static String removeFilePath(String fullPath, boolean keepParent) {
		String filePath = fullPath;

		fullPath = fullPath.replace('\\', '/');

		int lastSep = fullPath.lastIndexOf('/');

		if (lastSep > 0) {
			String file = fullPath.substring(lastSep + 1);
			String path = fullPath.substring(0, lastSep);

			if (keepParent) {
				int startP = path.lastIndexOf('/');

				if (startP >= 0) {
					String parent = path.substring(startP + 1);

					if (parent.length() > 4) {
						filePath = file;
					} else {
						filePath = parent + file;
					}
				} else {
					filePath = file;
				}
			} else {
				filePath = file;
			}

		}

		return filePath;
	}

	public static StringBuilder readInputStream(InputStream rulesStream) throws IOException {
		StringBuilder str = new StringBuilder();
		// This uses the platform default charset. The reader is not closed, so the caller keeps
		// ownership of the stream. Every line, including the last, gets a trailing '\n'.
		BufferedReader in = new BufferedReader(new InputStreamReader(rulesStream));
		String line = null;
		while ((line = in.readLine()) != null) {
			str.append(line).append("\n");
		}
		return str;
	}

}

/*
 * Static helpers over names and files: the convert methods pass their argument to BasicConvert,
 * getLine reads one numbered line of a text file, and checkTimeStamp turns the modification times
 * of three paths into a status code. A static initializer maps FILE_ESCAPE_CHARS into a bit set.
 */
package com.fendenor.tafj.common.basic;

import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.util.BasicConvert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.BitSet;

public class jSystem {

	private static BitSet set;
	private static int min_set = 0xFFFF;
	private static int max_set = 0;

	static {
		// Two passes: the first finds the smallest and largest escape character, and the second
		// sets bit c - min_set for each one, so escape chars 'a' and 'd' set bits 0 and 3.
		for (int i = 0; i < ConstantsSystem.FILE_ESCAPE_CHARS.length; i++) {
			char c = ConstantsSystem.FILE_ESCAPE_CHARS[i];
			if (c < min_set) {
				min_set = c;
			}
			if (c > max_set) {
				max_set = c;
			}
		}
		set = new BitSet(max_set - min_set);
		for (int i = 0; i < ConstantsSystem.FILE_ESCAPE_CHARS.length; i++) {
			set.set(ConstantsSystem.FILE_ESCAPE_CHARS[i] - min_set);
		}
	}

	public static String convertName(String name) {
		return BasicConvert.convertName(name);
	}

	public static String convertNameReverse(String name) {
		return BasicConvert.convertNameReverse(name);
	}

	public static String convertNameVar(String name) {
		return BasicConvert.convertNameVar(name);
	}

	public static String convertNameReverseVar(String name) {
		return BasicConvert.convertNameReverseVar(name);
	}

	public static String convertPath(String theFilepath) {
		return BasicConvert.convertPath(theFilepath);
	}

	/**
	 * Lines count from 1. A lineNumber of zero or below, or one past the end of the file, reads to
	 * the end and returns null; any failure prints its message and returns an empty string.
	 */
	public static String getLine(String filepath, int lineNumber) {
		int i = 0;
		String line = "";
		BufferedReader inputFile = null;
		try {
			// Create object of FileReader
			File file = new File(filepath);
			FileReader inputFileOb = new FileReader(file);

			// Instantiate the BufferedReader Class
			inputFile = new BufferedReader(inputFileOb);

			// Read successive lines until the requested line number
			// or the end of the file is reached.
			// Increment i by 1 for each line
			line = inputFile.readLine();
			i++;
			if (lineNumber == 1)
				return line;
			while (line != null) {
				line = inputFile.readLine();
				i++;
				if (i == lineNumber) {
					break;
				}
			}
			inputFile.close();
		} catch (Exception err) {
			System.err.println(" ????=>" + err.getMessage());
			line = "";
		} finally {
			if (inputFile != null) {
				try {
					inputFile.close();
				} catch (IOException e) {
					//
				}
			}
		}
		return line;
	}

	/**
	 * Returns -1 when fileClassName has no modification time (File.lastModified gives 0 for a
	 * missing file), 2 when it is newer than both classDirName and srcDirName, 1 when only
	 * srcDirName is newer than classDirName, else 0. With times 300, 100 and 200 the result is 2;
	 * with 150 for fileClassName it is 1.
	 */
	public static int checkTimeStamp(String fileClassName, String srcDirName,
			String classDirName) {

		int retval;

		File inputFile = new File(fileClassName);

		long inputFileTimeStamp = inputFile.lastModified();

		if (inputFileTimeStamp == 0) {
			// no file class, then we do it
			retval = -1;
		} else {
			File sourceFile = new File(classDirName);
			long sourceFileTimeStamp = sourceFile.lastModified();

			File sourceFile2 = new File(srcDirName);
			long sourceFileTimeStamp2 = sourceFile2.lastModified();

			int flag = 0;

			// check time stamp of java file versus java class file
			if (inputFileTimeStamp > sourceFileTimeStamp
					&& inputFileTimeStamp > 0
					&& inputFileTimeStamp > sourceFileTimeStamp2) {
				flag += 1;
			}

			// A hit in the first test forces this one too, so flag ends at 1 only when srcDirName
			// alone is newer than classDirName.
			if (flag == 1 || sourceFileTimeStamp2 > sourceFileTimeStamp
					&& sourceFileTimeStamp2 > 0) {
				flag += 1;
			}

			if (flag == 2) {
				retval = 2;
			} else if (flag == 1) {
				retval = 1;
			} else {
				retval = 0;
			}

		}
		return retval;
	}
}

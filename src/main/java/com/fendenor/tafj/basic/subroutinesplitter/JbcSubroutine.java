package com.fendenor.tafj.basic.subroutinesplitter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to store a subroutine.<br>
 * Subroutine can be loaded from a file or directly from a String List.<br>
 * You can also store subroutine from the contents.
 */
public class JbcSubroutine {

	private File subroutine;

	/** File content as list of strings. Lazy eval. */
	private List<String> contents;

	public final static String ls = System.getProperty("line.separator");

	// ***** Constructors *****

	public JbcSubroutine() {
	}

	public JbcSubroutine(File basicFile) {
		// The file must be readable at construction; contents are loaded lazily on first
		// getFileContents call.
		if (basicFile.canRead()) {
			subroutine = basicFile;
			// Set contents as not initialised
			contents = null;
		} else {
			throw new ExceptionInInitializerError("Can't read "
					+ basicFile.getAbsolutePath());
		}
	}

	/**
	 * No readability check here, because the contents are supplied directly; the file may be
	 * absent and is only used by storeContents.
	 */
	public JbcSubroutine(File basicFile, List<String> fileContents) {
		subroutine = basicFile;
		contents = fileContents;
	}

	// *** Public methods ***

	/** Returns contents in a list of <String>. */
	public List<String> getFileContents() {
		// Once loaded or set, contents are cached and the file is never reread.
		if (contents != null) {
			return contents;
		} else if (subroutine.exists() && subroutine.canRead()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						subroutine));
				try {
					String currentLine;
					List<String> localContents = new ArrayList<String>();
					while ((currentLine = reader.readLine()) != null) {
						localContents.add(currentLine);
					}
					contents = localContents;
				} finally {
					if (reader != null)
						reader.close();
				}
			} catch (Exception e) {
				// Contents stay null
			}

		}
		return contents;
	}

	public void setFileContents(List<String> newContents) {
		contents = newContents;
	}

	public boolean storeContents() {
		boolean isStored = false;
		if (contents != null) {
			try {
				// Overwrites the file and appends the platform line separator after every line,
				// including the last.
				FileWriter writer = new FileWriter(subroutine);
				for (String line : contents) {
					writer.write(line + ls);
				}
				// If a write throws, the writer is not closed and false is returned.
				writer.close();
				isStored = true;
			} catch (Exception e) {
				// Return false
			}
		}
		return isStored;
	}

	@Override
	public String toString() {
		// Returns "" when contents cannot be loaded.
		List<String> myContents = getFileContents();
		StringBuilder allLines = new StringBuilder();
		if (myContents != null) {
			for (String line : myContents) {
				allLines.append(line).append(ls);
			}
		}
		return allLines.toString();
	}

	public File getMySubroutine() {
		return subroutine;
	}

}

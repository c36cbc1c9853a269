/*
 * Loads files from disk as records into runtime files: each file's content becomes one record, and
 * the target file name and record id come from the file's path. main initialises TAFJSystem and
 * then calls run. run parses the options, walks a directory recursively through processDirectory
 * or handles a single file, and unregisters the session at the end. processFile works out the
 * names and reads the content with the configured size limit and encoding. It then OPENs the
 * target file, creates it with EXECUTE "CREATE-FILE" and retries when OPEN returns 1, and WRITEs
 * the record.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.File;

public class TableLoader extends jRunTime {

	/**
	 * These initialisers run when the instance is built, which main does only after
	 * TAFJSystem.init has been called.
	 */
	private int UD_MAX_SIZE = TAFJSystem.getInstance()
			.getProperty("temn.tafj.runtime.ud.file.maxsize", ConstantsKeyRunner.DEFAULT_UD_READFILE_MAXSIZE);
	private String UD_ENCODING = TAFJSystem.getInstance().getProperty(
			"temn.tafj.runtime.ud.encoding", "UTF-8");
	/**
	 * Single-byte reading is chosen when the encoding name lacks "UTF", e.g. "ISO-8859-1" gives
	 * true; "-sb" also forces it to true.
	 */
	private boolean UD_IN_SINGLE_BYTE = !UD_ENCODING.toUpperCase().contains(
			"UTF");

	private boolean _bDirectoryMode = false;

	public static void main(String[] args) {
		TAFJSystem.init(args, "TABLELOADER");
		new TableLoader().run(args);
	}

	static private void showHelp() {
		System.out
				.println("Syntax : DBLoadData [options] Directory|File");
		System.out.println("    options");
		System.out.println("      -cf : Configuration file");
		System.out.println("       -d : directory mode");
		System.out.println("       -f : file mode (default)");
		System.out.println("       -sb : single byte file mode");
		System.out.println();
		System.out.println("directory mode : ");
		System.out
				.println("   The last parameter must be a directory. This directory will be recursively processed");
		System.out
				.println("   until a file is found. The parent directory of this file represents the FileName, the ");
		System.out
				.println("   file name itself is the recordsId");
		System.out.println();
		System.out.println("file mode (default) : ");
		System.out.println("   The file name has the format <filename>-<recordId>");
		System.out
				.println("   If the file passed is a directory, all files having the previous format will");
		System.out.println("   be processed");
	}

	private void run(String[] args) {

		super.init(this);

		File toProcess = null;

		if (args.length > 0) {
			// The last argument is always the target; options are read only from the arguments
			// before it.
			String fileName = args[args.length - 1];

			if (fileName.endsWith("?") || fileName.endsWith("-h")) {
				showHelp();
				return;
			}

			toProcess = new File(fileName);
			if (toProcess == null || !toProcess.exists()) {
				showHelp();
				System.exit(0);
			}
		} else {
			showHelp();
			return;
		}

		// Unknown options are ignored, and if both "-d" and "-f" appear, the later one wins.
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equals("-d")) {
				_bDirectoryMode = true;
				continue;
			}
			if (args[i].equals("-f")) {
				_bDirectoryMode = false;
				continue;
			}
			if (args[i].equals("-sb")) {
				UD_IN_SINGLE_BYTE = true;
				continue;
			}

		}

		// In directory mode a plain file is rejected and the JVM exits.
		if (_bDirectoryMode && !toProcess.isDirectory()) {
			System.out
					.println("The file passed must be a directory option '-d' is passed");
			System.exit(0);
		}

		// A directory is walked even without "-d"; in file mode each file inside must still have a
		// name in the "<filename>-<recordId>" format.
		if (toProcess.isDirectory()) {
			processDirectory(toProcess);
		} else {
			processFile(toProcess);
		}
		// Close the session
		super.getSession().unregisterSession();
	}

	private void processDirectory(File toProcess) {
		File children[] = toProcess.listFiles();
		for (File child : children) {
			if (child.isDirectory()) {
				processDirectory(child);
			} else {
				processFile(child);
			}
		}
	}

	private void processFile(File toProcess) {
		// Names starting with a dot are skipped.
		if (toProcess.getName().startsWith(".")) {
			return;
		}

		String fileName = null, recordId = null;

		if (_bDirectoryMode) {
			fileName = toProcess.getParentFile().getName();
			// In directory mode the parent directory's name becomes the file name, with "F." added
			// unless it already starts with "F." or has 'F' first and '.' at index 4. For example
			// "CUSTOMER" becomes "F.CUSTOMER", while "FBNK.CUSTOMER" stays unchanged.
			if (!fileName.startsWith("F.")) {
				// No dimension
				if (!(fileName.startsWith("F") && fileName.length() > 4 && fileName.charAt(4) == '.')) {
					fileName = "F." + fileName;
				}
			}
			recordId = toProcess.getName();
		} else {
			// Take file name
			String tableFileName = toProcess.getName();
			// In file mode the name is split at the first '-', or at the first '!' when there is
			// no '-'; a separator at position 0 or no separator at all skips the file. For example
			// "F.CUSTOMER-100.d" gives file "F.CUSTOMER" and id "100", since a ".d" suffix in any
			// case is removed.
			int nDash = tableFileName.indexOf("-");
			if (nDash <= 0) {
				nDash = tableFileName.indexOf("!");
				if (nDash <= 0) {
					nDash = tableFileName.indexOf("!");
					System.out.println("Skipping '" + tableFileName
							+ "' as wrong file name format.");
					return;
				}
			}
			if (tableFileName.toLowerCase().endsWith(".d")) {
				recordId = tableFileName.substring(nDash + 1, tableFileName
						.length() - 2);
			} else {
				recordId = tableFileName.substring(nDash + 1);
			}
			fileName = tableFileName.substring(0, nDash);
		}

		System.out.println("Table : " + fileName + " / Id :" + recordId);

		jVar data = jVarFactory.get();

		if (!toProcess.exists() || !toProcess.canRead() || !toProcess.isFile()) {
			System.out.println("Cannot open file : '"
					+ toProcess.getAbsolutePath() + "'. ABORT");
			return;
		}

		// Read data
		CharArray array = Util.readFileInCharArray(toProcess,
				UD_MAX_SIZE, UD_IN_SINGLE_BYTE, UD_ENCODING, false, null);

		// If the read returns null, data keeps the fresh jVar from the factory and is still
		// written.
		if (array != null) {
			data.set(array);
		}

		jVar openedFile = jVarFactory.get();

		// A return of 1 is treated as a missing file; any other value goes straight on to the
		// write.
		int nReturn = OPEN(null, fileName, openedFile, null, 2);

		switch (nReturn) {
		case 1:
			System.out.println(fileName + " doesn't exist. Creating file.");
			// Create the file
			EXECUTE("CREATE-FILE " + fileName, null, null, null, null, null,
					null);
			System.out.println("File created.");

			// Retry
			nReturn = OPEN(null, fileName, openedFile, null,
					2);

			switch (nReturn) {
			case 1:
				System.out.println("Cannot open file. Skipping");
				return;
			default:
				// Ok
			}
		// Case 1 falls through to this empty default, which has no effect.
		default:
			// Ok
		}

		// The record is written under recordId, using the handle that OPEN filled in.
		if (openedFile != null) {
			WRITE(data, openedFile, recordId, null, 0);
		}
	}

}

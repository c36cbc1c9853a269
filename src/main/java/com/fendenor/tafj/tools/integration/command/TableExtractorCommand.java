/*
 * Exports the records of one table to files, one file per record, placed either directly in a
 * destination folder or in a per-table subfolder. execute lets parseArgs read the table name,
 * optional record id and flags and create the destination folder, and then runs doIt only when
 * both the table name and the folder were set. doIt opens the table, selects every id, reads each
 * wanted record and writes it through writeToFile. The encoding, split and byte-width settings
 * used by writeToFile come from instance fields set during parsing. writeFileContent reuses the
 * same writer for a single named file outside that flow, and setUpSession must be called first
 * because every database statement goes through the session.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TableExtractorCommand extends LoggableCommand implements DBToolsCommand {

	private jSession session;

	/**
	 * Both come from the second-to-last argument. _sRecID holds the part after '!', or an empty
	 * string when there is none.
	 */
	private String _sTableName;
	private String _sRecID;

	private File _fDestinationFolder;

	private boolean _bSeatMode = false;
	private boolean _bSplitMode = false;
	private boolean _bDirectoryMode = false;

	private String UD_ENCODING = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.encoding", "UTF-8");
	/**
	 * True when the configured encoding name does not contain UTF in any case, so ISO-8859-1 gives
	 * true and UTF-8 gives false. The -sb and -db options override it.
	 */
	private boolean UD_IN_SINGLE_BYTE = !UD_ENCODING.toUpperCase().contains("UTF");

	private boolean extensionFOrmat = false;

	private String txtEncoding = null;

	private String recId = null;

	/**
	 * Passed as the first OPEN argument. It stays empty unless -dict sets it to Y.
	 */
	private jVar dictVar = jVarFactory.get();

	/**
	 * When true, the table name keeps its own prefix in file mode instead of being rewritten to F.
	 * followed by the rest.
	 */
	private boolean _companySpecificMode = TAFJSystem.getInstance()
					.getProperty("temn.tafj.runtime.keep.mnemonic.on.extract", false);

	private void showHelp() {
		addToResult("Syntax : DBExtractTable [options] TableName Destination");
		addToResult("    options");
		addToResult("      -recId : Specify a single record");
		addToResult("      -dict  : Extract dictionary");
		addToResult("      -cf    : Configuration file");
		addToResult("      -d     : directory mode");
		addToResult("      -f     : file mode (default)");
		addToResult("      -sb    : force to single byte separator file mode");
		addToResult("      -db    : force to double byte separator file mode");
		addToResult("      -ef    : T24 DEV format with ! and .d extension");
		addToResult("      -fe    : file encoding. If double byte separator the file encoding is force to UTF-8");
		addToResult("      -split : split mode. Each Attribute is a new line.");
		addToResult("      -seat  : special seat mode");
		addToResult("");
		addToResult("directory mode : ");
		addToResult("   Each file will be extracted in it's own directory");
		addToResult("   Each record will be a file in this directory.");
		addToResult("");
		addToResult("file mode (default) : ");
		addToResult("   Each record will have the format <filename>-<recordId>");
	}

	/**
	 * Takes the last argument as the destination and the one before it as the table name, then
	 * scans only the earlier arguments for options. For example, F.CUSTOMER!100.d loses its .d
	 * suffix and splits into table F.CUSTOMER and record id 100, while a '!' at index 0 is not
	 * split. -fe and -recId take the following argument as their value. With fewer than two
	 * arguments only the help is shown and the fields stay null.
	 */
	private void parseArgs(String[] args) {
		if (args.length > 1) {
			String sDestination = args[args.length - 1];
			_sTableName = args[args.length - 2];

			if (_sTableName.toLowerCase().endsWith(".d"))
				_sTableName = _sTableName.substring(0, _sTableName.length() - 2);

			int idx = _sTableName.indexOf("!");
			if (idx > 0) {
				_sRecID = _sTableName.substring(idx + 1, _sTableName.length());
				_sTableName = _sTableName.substring(0, idx);
			} else {
				_sRecID = "";
			}

			// This check runs after the table name is parsed but before the folder is assigned.
			// _fDestinationFolder therefore stays null, and execute skips the extraction.
			if (sDestination.endsWith("?") || sDestination.endsWith("-h")) {
				showHelp();

				return;
			}

			_fDestinationFolder = new File(sDestination);
			// A missing path or an existing directory is accepted and created if needed; only an
			// existing regular file is refused.
			if (_fDestinationFolder != null && (!_fDestinationFolder.exists() || !_fDestinationFolder.isFile())) {
				_fDestinationFolder.mkdirs();
			} else {
				_fDestinationFolder = null;
				addToResult("The file specified must be a directory.");
				addToResult("");

				showHelp();

				return;
			}

			for (int i = 0; i < args.length - 2; i++) {
				if (args[i].equals("-d")) {
					_bDirectoryMode = true;
				} else if (args[i].equals("-f")) {
					_bDirectoryMode = false;
				} else if (args[i].equals("-seat")) {
					_bSeatMode = true;
				} else if (args[i].equals("-split")) {
					_bSplitMode = true;
				} else if (args[i].equals("-sb")) {
					UD_IN_SINGLE_BYTE = true;
				} else if (args[i].equals("-db")) {
					UD_IN_SINGLE_BYTE = false;
				} else if (args[i].equals("-ef")) {
					extensionFOrmat = true;
				} else if (args[i].equals("-fe")) {
					txtEncoding = args[i + 1];
				} else if (args[i].equals("-recId")) {
					recId = args[i + 1];
				} else if (args[i].equals("-dict")) {
					dictVar = jVarFactory.get("Y");
				}
			}
		} else {
			showHelp();
		}
	}

	/**
	 * Any READNEXT result other than 1 yields a candidate id. A result of 1 ends the select list
	 * and prints the record count, the error count and the elapsed milliseconds. iRec counts every
	 * record read successfully, including those whose write failed; a failed write also raises
	 * iError.
	 */
	protected void doIt() {
		jVar vFileName = jVarFactory.get();
		jVar vRecId = jVarFactory.get();
		jVar vRecord = jVarFactory.get();

		// First, check if the file exist
		int err = session.getStatements().OPEN(dictVar, jVarFactory.get(_sTableName), vFileName, jVarFactory.get(), 2);
		if (err != 0) {
			// File Does not exist
			addToResult("OPEN FAILED: " + _sTableName);

			return;
		}

		File destinationFolder = null;
		if (_bDirectoryMode) {
			destinationFolder = new File(_fDestinationFolder, _sTableName);

			addToResult("Creating " + destinationFolder.getAbsolutePath());
			destinationFolder.mkdirs();
		} else {
			destinationFolder = _fDestinationFolder;
		}

		// Converted to the database form so it can be compared with the ids returned by READNEXT.
		_sRecID = BasicConvert.convertFileNameUDFiletoDB(_sRecID);

		int iRec = 0;
		int iError = 0;
		long iExtractStart = System.currentTimeMillis();
		long iExtractEnd = 0;
		session.getStatements().SELECT(vFileName, jVarFactory.get((String) null), jVarFactory.get((String) null), 0);
		boolean stopProcessing = false;

		vFileName.setSelectList(vFileName.getSelectList(), true);
		while (true) {
			switch (session.getStatements().READNEXT(vRecId, jVarFactory.get((String) null), vFileName, jVarFactory.get((String) null), 2)) {
				case 1:
					stopProcessing = true;
				break;
				default:
				break;
			}

			if (stopProcessing) {
				iExtractEnd = System.currentTimeMillis();

				iExtractEnd -= iExtractStart;
				addToResult("");
				addToResult("Nb Records : " + iRec);
				addToResult("Nb Errors : " + iError);
				addToResult("Done in : " + iExtractEnd + " ms.");

				break;
			}

			// A record is processed only if it equals the -recId value when that option was given,
			// and equals the id taken from the table!id argument when that id is non-empty. Both
			// filters apply together.
			if (!(recId != null && !recId.equals(vRecId.toString())) && !(!_sRecID.equals("") && !_sRecID.equals(vRecId.toString()))) {
				prepareResult("Processing : " + vRecId + "->");
				// Once the id named after '!' is found, the loop ends on the following pass, after
				// this record is written and one more READNEXT has run.
				if (_sRecID.equals(vRecId.toString())) {
					stopProcessing = true;
				}

				String sRecID = vRecId.toString();

				switch (session.getStatements().READ(vRecord, vFileName, vRecId, null, 2)) {
					case 0:
						String realFileName = BasicConvert.convertFileNameDBtoUDFile(sRecID);
						realFileName = BasicConvert.convertFileNameMetaCharsToAscii(realFileName);

						if (_bSeatMode) {
							int iIdx = realFileName.indexOf("~I");
							if (iIdx >= 0) {
								realFileName = realFileName.substring(0, iIdx) + ".1" + realFileName.substring(iIdx);
							}

							if (iIdx < 0) {
								iIdx = realFileName.indexOf("~A");
								if (iIdx >= 0) {
									realFileName = realFileName.substring(0, iIdx) + ".2" + realFileName.substring(iIdx);
								}
							}

							if (iIdx < 0) {
								iIdx = realFileName.indexOf("~R");
								if (iIdx >= 0) {
									realFileName = realFileName.substring(0, iIdx) + ".1" + realFileName.substring(iIdx);
								}
							}

							if (iIdx < 0) {
								iIdx = realFileName.indexOf("~D");
								if (iIdx >= 0) {
									realFileName = realFileName.substring(0, iIdx) + ".2" + realFileName.substring(iIdx);
								}
							}
						}

						File destinationFile = null;

						if (_bDirectoryMode) {
							destinationFile = new File(destinationFolder, realFileName);
						} else {
							// A table name that does not start with F. and whose first dot is past
							// index 0 has the part before the dot replaced with F, so
							// FBNK.CUSTOMER becomes F.CUSTOMER. The field itself changes, so later
							// records and the message below use the new name.
							if (!_companySpecificMode) {
								if (!_sTableName.startsWith("F.") && _sTableName.indexOf(".") > 0) {
									String temp = _sTableName.substring(_sTableName.indexOf("."));
									_sTableName = "F" + temp;
								}
							}

							// With -ef the name has the form F.CUSTOMER!100.d; otherwise it is
							// F.CUSTOMER-100.
							if (extensionFOrmat) {
								destinationFile = new File(destinationFolder, _sTableName + "!" + realFileName + ".d");
							} else {
								destinationFile = new File(destinationFolder, _sTableName + "-" + realFileName);
							}
						}

						try {
							// write the file
							if (UD_IN_SINGLE_BYTE) {
								// Single-byte output keeps any -fe encoding, or else the
								// configured one, while double-byte output always uses UTF-8. The
								// value chosen for the first record stays in effect for the rest.
								if (txtEncoding == null)
									txtEncoding = UD_ENCODING;
							} else {
								txtEncoding = "UTF-8";
							}

							writeToFile(destinationFile, vRecord.toCharArray());

							prepareResult("file : '" + destinationFile.getAbsolutePath() + "' created from the table : " + _sTableName + " / Id : " + vRecId.toString());
							flushResult();
						} catch (IOException e) {
							addToResult(e.getMessage());
							iError++;
						}

						iRec++;
					break;
					case 1:
						// A READ result of 1 prints code 202 and the id instead of writing a file,
						// and the record is not counted in iRec.
						session.getStatements().PRINT(0, jVarFactory.get(202), true);
						session.getStatements().PRINT(0, vRecId, true);
					break;
					default:
					break;
				}
			}
		}
	}

	/**
	 * Sets the byte mode and encoding from the flag and forces split mode; these fields stay
	 * changed on this instance afterwards. A write failure is reported in the result rows with its
	 * stack trace printed, and is not thrown.
	 */
	public void writeFileContent(String sFileName, CharArray caContent, boolean bIsUDSingleByteFile) {
		UD_IN_SINGLE_BYTE = bIsUDSingleByteFile;
		if (UD_IN_SINGLE_BYTE) {
			txtEncoding = UD_ENCODING;
		} else {
			txtEncoding = "UTF-8";
		}

		_bSplitMode = true;

		// write the file
		File destinationFile = new File(sFileName);

		try {
			writeToFile(destinationFile, caContent);
		} catch (IOException e) {
			addToResult("Error writing file...");
			e.printStackTrace();
		}
	}

	/**
	 * Uses the current txtEncoding, split flag and byte mode, so callers must set them first, as
	 * doIt and writeFileContent do.
	 */
	private void writeToFile(File destinationFile, CharArray charArray) throws IOException {
		
		Util.writeFileFromCharArray(destinationFile, charArray, txtEncoding, _bSplitMode, UD_IN_SINGLE_BYTE, "<double-byte-sep/>");
	}

	@Override
	public void setUpSession(jSession jsession) {
		this.session = jsession;
	}

	@Override
	public List<IDBToolsResult> execute(String[] args) {
		// Parse command arguments
		parseArgs(args);

		// Process
		if (_sTableName != null && _fDestinationFolder != null) {
			doIt();
		}

		return this.rows;
	}

	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return IDBToolsCommand.DBToolsCommandEnum.TableExtractorCommand;
	}
}

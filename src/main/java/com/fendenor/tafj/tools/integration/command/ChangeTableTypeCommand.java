/*
 * Converts a stored file from one table type to another by moving its data through a backup file.
 * execute clears and parses the TABLE, FROM, TO and -nd options and validates them with
 * checkTypes. It then runs iterateRecords once for the named file or, for TABLE=ALL with
 * FROM=DIRECTORY, once per directory entry listed in TAFJ_VOC. iterateRecords issues a fixed order
 * of CREATE-FILE, COPY and DELETE-FILE commands through the session database and stops at the
 * first failing step. Every message is both printed and added to rows, which execute returns;
 * setUpSession must be called before execute, because every step uses the session.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsConsole;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.jTableDescriptor;

import java.io.FileNotFoundException;
import java.util.List;

public class ChangeTableTypeCommand extends LoggableCommand implements DBToolsCommand {

	/**
	 * The Session
	 */
	private jSession session;

	/**
	 * Set to false by -nd. When true, any old backup is dropped before the copy and the new backup
	 * is dropped after it.
	 */
	private boolean deleteBackUpFile = true;

	private String j4FileName = null;
	private String fromTableType = null;
	/**
	 * The enum forms of FROM and TO are set only when the raw strings match a name in the parse
	 * switches; shortFromTableType is compared with the VOC item's type.
	 */
	private TableType shortFromTableType = null;
	private String toTableType = null;
	private TableType shortToTableType = null;

	private IDBToolsConsole parentConsole;

	private void showHelp() {
		addToResult("Syntax : " + "CHANGETABLETYPE [options] TABLE=<<J4 FILENAME|ALL(only valid when FROM is type=DIRECTORY, to push all UD's into DB)>>"
																+ " FROM=<<CLOB|BLOB|XML|VARCHAR|MULTI-COLUMN|DIRECTORY>>"
																+" TO=<<CLOB|BLOB|XML|VARCHAR|MULTI-COLUMN>>");
		addToResult("   Valid Values for Table Type: CLOB, XML, BLOB, VARCHAR, MULTI-COLUMN");
		addToResult("    options");
		addToResult("      -nd : don't delete backup of old file");

	}

	public void setUpSession(jSession session) {
		this.session = session;
	}

	public void setParentConsole(IDBToolsConsole parentConsole) {
		this.parentConsole = parentConsole;
	}

	public List<IDBToolsResult> execute(String[] args) {
		this.resetParameters();
		this.extractParameters(args);
		// Both properties are set on the system-wide TAFJSystem instance and stay set after this
		// command ends.
		TAFJSystem.getInstance().setProperty("temn.tafj.jdbc.mc.auto.alter.length", "true");
		TAFJSystem.getInstance().setProperty("temn.tafj.jdbc.mc.auto.alter.datatype", "true");
		// If TABLE, FROM or TO is missing or not accepted, only the help lines are returned.
		if (checkTypes() == false || j4FileName == null) {
			showHelp();
			return rows;
		}
		
		// One connection is taken before any conversion and used for every VOC lookup, including
		// each file of the ALL case.
		T24JDBCConnection m_Connection = session.getDB().getConductor().getConnection(true);
		
		// TABLE=all is matched ignoring case, but FROM must equal the DIRECTORY description
		// exactly; otherwise "all" is treated as an ordinary file name.
		if (j4FileName.equalsIgnoreCase("all") && fromTableType.equals(TableType.DIRECTORY.getDescription())) {
			jVar sqlStatement = jVarFactory.get("SELECT RECID FROM TAFJ_VOC WHERE ISBLOB='D'");
			jVar getResult = jVarFactory.get();
			jVar getErrorCode = jVarFactory.get(1);
			getResult  = session.getDB().EXECSQLQUERY(getErrorCode, sqlStatement, true);
			
			// The query result separates ids with item marks. Changing them to field marks lets
			// dCount and EXTRACT walk one id per attribute, so three ids give three calls to
			// iterateRecords.
			jVar convertedResult = session.getFunctions().CHANGE(getResult, jVarFactory.get(ConstantsBasic.sIM), 
					jVarFactory.get(ConstantsBasic.sFM));
			int j4FileNameCount = convertedResult.dCount(ConstantsBasic.FM);
			for(int inc = 1; inc <= j4FileNameCount; inc++){
				// Each file is converted on its own; a failure in one only adds messages, and the
				// loop moves on to the next.
				this.iterateRecords(session.jvHelper.EXTRACT(convertedResult, inc).toString(), m_Connection);
			}
		}
		else {
			this.iterateRecords(j4FileName, m_Connection);
		}
		
		this.handleOutput("Completed.");

		return rows;
	}

	/**
	 * Messages go both to standard output and to rows, so callers see them whether or not they
	 * read the result.
	 */
	private void handleOutput(String str) {
		System.out.println(str);
		this.addToResult(str);
	}

	/**
	 * Accepts only when the raw FROM and TO strings equal the names listed below.
	 */
	private boolean checkTypes() {
		if (fromTableType == null || toTableType == null) {
			return false;
		} else {
			// The test inside the loop does not use the loop value, so the result depends only on
			// the two strings. It is true once a value other than THREE_COLUMN or MULTI_COLUMN_ALL
			// is reached and both strings match. Matching is case-sensitive, and DIRECTORY is
			// allowed only for FROM.
			TableType[] values = TableType.values();

			for (TableType value : values) {
				if (value.equals(TableType.THREE_COLUMN) || value.equals(TableType.MULTI_COLUMN_ALL)) {
					continue;
				} else {
					if ((fromTableType.equals(TableType.TWO_COLUMN_CLOB.getDescription()) ||
						 fromTableType.equals(TableType.TWO_COLUMN_BLOB.getDescription()) ||
						 fromTableType.equals(TableType.TWO_COLUMN_XML.getDescription()) ||
						 fromTableType.equals("VARCHAR") ||
						 fromTableType.equals(TableType.MULTI_COLUMN_ALL.getDescription()) ||
						 fromTableType.equals(TableType.DIRECTORY.getDescription())
						 )
						 &&
						(toTableType.equals(TableType.TWO_COLUMN_CLOB.getDescription()) ||
						 toTableType.equals(TableType.TWO_COLUMN_BLOB.getDescription()) ||
						 toTableType.equals(TableType.TWO_COLUMN_XML.getDescription()) ||
						 toTableType.equals("VARCHAR") ||
						 toTableType.equals(TableType.MULTI_COLUMN_ALL.getDescription())
						 )
					   ) {
						return true;
					}
				}
			}

			return false;
		}
	}

	/**
	 * Resets -nd, TABLE, FROM, TO and the output, so omitted options do not keep the values of a
	 * previous execute.
	 */
	private void resetParameters() {
		// shortFromTableType and shortToTableType are not cleared here; they change only when FROM
		// or TO holds one of the names in the switches below.
		deleteBackUpFile = true;
		j4FileName = null;
		fromTableType = null;
		toTableType = null;
		rows.clear();
	}

	private void extractParameters(String[] args) {

		// Later arguments override earlier ones, the prefixes are case-sensitive, and arguments
		// that match no option are ignored.
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("-nd")) {
				deleteBackUpFile = false;
			}

			else if (arg.startsWith("TABLE=")) {
				// The value is everything after the prefix, so "TABLE=CUSTOMER" gives "CUSTOMER".
				j4FileName = arg.substring("TABLE=".length(), arg.length());
			}

			else if (arg.startsWith("FROM=")) {
				fromTableType = arg.substring("FROM=".length(), arg.length());
				 switch(fromTableType){
				 case "CLOB":
					 shortFromTableType = TableType.TWO_COLUMN_CLOB;
					 break;
				 case "BLOB":
					 shortFromTableType = TableType.TWO_COLUMN_BLOB;
					break;
				 case "XML":
					 shortFromTableType = TableType.TWO_COLUMN_XML;
					break;
				 case "VARCHAR":
					 // VARCHAR maps to TWO_COLUMN_VARCHAR, which is the type the VOC item must
					 // then report.
					 shortFromTableType = TableType.TWO_COLUMN_VARCHAR;
					break;
				 case "MULTI-COLUMN":
					 shortFromTableType = TableType.MULTI_COLUMN_ALL;
					break;
				 case "DIRECTORY":
					 shortFromTableType = TableType.DIRECTORY;
					 break;
				 default:
					 break;
				 }	
			}

			else if (arg.startsWith("TO=")) {
				toTableType = arg.substring("TO=".length(), arg.length());
				// DIRECTORY has no case here, so it never sets shortToTableType.
				switch(toTableType){
				 case "CLOB":
					 shortToTableType = TableType.TWO_COLUMN_CLOB;
					 break;
				 case "BLOB":
					 shortToTableType = TableType.TWO_COLUMN_BLOB;
					break;
				 case "XML":
					 shortToTableType = TableType.TWO_COLUMN_XML;
					break;
				 case "VARCHAR":
					 shortToTableType = TableType.TWO_COLUMN_VARCHAR;
					break;
				 case "MULTI-COLUMN":
					 shortToTableType = TableType.MULTI_COLUMN_ALL;
					break;
				 default:
					 break;
				 }
			}
		}
	}

	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return IDBToolsCommand.DBToolsCommandEnum.ChangeTableTypeCommand;
	}

	private List<IDBToolsResult> iterateRecords(String j4FileName, T24JDBCConnection m_Connection) {
		try {

			this.handleOutput("Starting-->");

			jVar vCmd = jVarFactory.get();
			jVar vlist = jVarFactory.get();
			jVar vCaptler = jVarFactory.get();
			jVar vPage = jVarFactory.get();
			jVar vSelectionCount = jVarFactory.get();
			jVar vStdStdExe = jVarFactory.get();
			jVar vError = jVarFactory.get();

			jTableDescriptor vocItem = null;

			try {
				// The VOC item supplies the current type and, for multi-column tables, the
				// dictionary name used in CREATE-FILE.
				vocItem = session.getDB().getVoc().getVocItem(session.getDB().getConductor().getDta().getDBSpecific(),
						j4FileName, m_Connection);

				if (vocItem == null) {
					this.handleOutput("Failed finding VOC ITEM: " + j4FileName);
					return rows;
				}

			// verify that the from type matches the from parameter
				else if (vocItem != null && shortFromTableType != vocItem.getType()) {
					this.handleOutput("Type mismatch. VOC ITEM has type: " + vocItem.getType().getDescription());
					return rows;
				}

			} catch (FileNotFoundException e) {
				this.handleOutput("Failed finding VOC ITEM: " + j4FileName);
				this.handleOutput("	" + e.getMessage());

				return rows;
			}

			// A multi-column target needs a dictionary name. It is checked before any file is
			// touched, so a missing name fails without changing anything.
			if (toTableType.equalsIgnoreCase(TableType.MULTI_COLUMN_ALL.getDescription()) && vocItem.getDictName() == null) {
				this.handleOutput("Failed getting dict name from: " + j4FileName);
				return rows;
			}

			if (deleteBackUpFile) {// Deleting the previous backup file
				this.handleOutput("Dropping file " + j4FileName + ".BACKUP");
				vCmd.set("DELETE-FILE DATA " + j4FileName + ".BACKUP ");
				// The result of this drop is not checked, so a missing backup file does not stop
				// the conversion.
				session.getDB().EXECUTE(vCmd, vlist, vSelectionCount, vCaptler, vPage, vStdStdExe, vError);
			}

			// create the file
			this.handleOutput("Creating file " + j4FileName + ".BACKUP");

			if (fromTableType.equalsIgnoreCase(TableType.MULTI_COLUMN_ALL.getDescription())) {
				String packageName = vocItem.getDictName();
				if (packageName == null) {
					this.handleOutput("Failed getting dict name from: " + j4FileName);
					return rows;
				}
				vCmd.set("CREATE-FILE DATA " + j4FileName + ".BACKUP TYPE=" + fromTableType + " DICT=" + packageName);
			}  
			else if(fromTableType.equals(TableType.DIRECTORY.getDescription())) {
				// A DIRECTORY source gets its backup created as TYPE=UD, without the DATA keyword
				// used for the other types.
				vCmd.set("CREATE-FILE " + j4FileName + ".BACKUP TYPE=UD");
			}
			else {
				vCmd.set("CREATE-FILE DATA " + j4FileName + ".BACKUP TYPE=" + fromTableType);
			}

			// The output buffers are cleared before each command, so vError shows only the message
			// of the step that just ran.
			vError.CLEAR();
			vlist.CLEAR();
			vStdStdExe.CLEAR();
			// execute the command

			if (session.getDB().EXECUTE(vCmd, vlist, vSelectionCount, vCaptler, vPage, vStdStdExe,
					vError) != 0) {
				
				this.handleOutput("Failed creating file:");
				this.handleOutput("	" + j4FileName + ".BACKUP");
				this.handleOutput("	" + vError.toExternalString());

				return rows;
			}

			this.handleOutput("Copying to backup file ");
			vCmd.set("COPY FROM " + j4FileName + " TO " + j4FileName + ".BACKUP ALL");
			vError.CLEAR();
			vlist.CLEAR();
			vStdStdExe.CLEAR();

			if (session.getDB().EXECUTE(vCmd, vlist, vSelectionCount, vCaptler, vPage, vStdStdExe,
					vError) != 0) {

				this.handleOutput("Failed copying to backup file:");
				this.handleOutput("	" + j4FileName + ".BACKUP");
				this.handleOutput("	" + vError.toExternalString());

				return rows;
			}

			// delete the original file
			this.handleOutput("Dropping file: " + j4FileName);
			// From here on the original data exists only in the backup; if a later step fails, the
			// method returns with the data left in j4FileName.BACKUP.
			vCmd.set("DELETE-FILE DATA " + j4FileName);
			vError.CLEAR();
			vlist.CLEAR();
			vStdStdExe.CLEAR();
			if (session.getDB().EXECUTE(vCmd, vlist, vSelectionCount, vCaptler, vPage, vStdStdExe,
					vError) != 0) {

				this.handleOutput("Failed dropping file:");
				this.handleOutput("	" + j4FileName);
				this.handleOutput("	" + vError.toExternalString());

				return rows;
			}

			// create the file with the new table type
			this.handleOutput("Creating file: " + j4FileName + " with type: " + toTableType);

			if (toTableType.equalsIgnoreCase(TableType.MULTI_COLUMN_ALL.getDescription())) {
				String packageName = vocItem.getDictName();
				if (packageName == null) {
					this.handleOutput("Failed getting dict name from: " + j4FileName);
					return rows;
				}
				vCmd.set("CREATE-FILE DATA " + j4FileName + " TYPE=" + toTableType + " DICT=" + packageName);
			} else {
				vCmd.set("CREATE-FILE DATA " + j4FileName + " TYPE=" + toTableType);
			}

			vError.CLEAR();
			vlist.CLEAR();
			vStdStdExe.CLEAR();

			if (session.getDB().EXECUTE(vCmd, vlist, vSelectionCount, vCaptler, vPage, vStdStdExe,
					vError) != 0) {
			
				this.handleOutput("Failed creating new file:");
				this.handleOutput("	" + j4FileName);
				this.handleOutput("	" + vError.toExternalString());

				return rows;
			}

			// copy from the back up to the original
			this.handleOutput("Copying data from backup to file: " + j4FileName);

			// Copying back fills the file that was recreated with the new type from the backup.
			vCmd.set("COPY FROM " + j4FileName + ".BACKUP TO " + j4FileName + " ALL");
			vError.CLEAR();
			vlist.CLEAR();
			vStdStdExe.CLEAR();
			if (session.getDB().EXECUTE(vCmd, vlist, vSelectionCount, vCaptler, vPage, vStdStdExe,
					vError) != 0) {
				// ERROR
				this.handleOutput("Failed creating new file:");
				this.handleOutput("	" + j4FileName);
				this.handleOutput("	" + vError.toExternalString());

				return rows;
			}

			// The backup is removed only after the copy back succeeds, and only without -nd; the
			// result of this drop is not checked.
			if (deleteBackUpFile) {
				this.handleOutput("Dropping file " + j4FileName + ".BACKUP");
				vCmd.set("DELETE-FILE DATA " + j4FileName + ".BACKUP ");
				session.getDB().EXECUTE(vCmd, vlist, vSelectionCount, vCaptler, vPage, vStdStdExe, vError);
			}

		} catch (Exception e) {
			// Any other exception is reported by its message only, and the rows gathered so far
			// are returned.
			handleOutput(e.getMessage());
		}

		return rows;
	}

}

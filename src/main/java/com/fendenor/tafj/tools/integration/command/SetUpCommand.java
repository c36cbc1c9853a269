/*
 * Lists the console's current settings as label/value rows and applies a new value to one named
 * setting. execute reads each value from the parent console and wraps it in a two-column
 * DBToolsConsoleRow whose first column is one of the label constants below. updateData parses the
 * typed text, matches the setting name against those same constants and calls the matching setter
 * on the parent console. setParentConsole must be called before execute or updateData, since both
 * dereference parentConsole.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.tools.integration.DBToolsConsole;
import com.fendenor.tafj.tools.integration.DBToolsConsoleRow;

import java.util.ArrayList;
import java.util.List;

public class SetUpCommand extends LoggableCommand implements DBToolsCommand {
	private DBToolsConsole parentConsole;
	/**
	 * These labels are both the first column shown by execute and the exact, case-sensitive names
	 * updateData matches, so changing one changes both what is shown and what must be typed.
	 */
	public final static String FETCH_FIRST_OPT = "MAX ROW RETRIEVED(SQL/JQL)";
	public final static String SESSION_NAME_OPT = "SHOW SESSION LONG NAME";
	public final static String DISPLAY_PAGE_NUMBER_OPT = "SHOW PAGE NUMBER";
	public final static String HISTORY_SIZE_MAX_OPT = "HISTORY SIZE MAX";
	public final static String MAX_RECORD_PER_PAGE = "MAX RECORDS PER PAGE";
	public final static String AUTO_COMMIT_MODE = "SQL AUTO-COMMIT";
	public final static String MAX_LINE_LENGTH = "MAX LINE LENGTH";
	public final static String LOG_FILE = "LOG FILE";
	public final static String OFS_SOURCE = "OFS SOURCE";
	public final static String OFS_SEPARATOR = "OFS SEPARATOR";
	public final static String COLUMN_SEPARATOR = "COLUMN SEPARATOR";
	
	/**
	 * Equals the length of SESSION_NAME_OPT, which is 22.
	 */
	public static final int FIELD_NAME_MAX_LENGTH = SESSION_NAME_OPT.length();

	/**
	 * The session is ignored; settings come from the parent console instead.
	 */
	@Override
	public void setUpSession(jSession session) {
	}

	@Override
	public List<IDBToolsResult> execute(String[] sql) {
		// The sql argument is not read. Rows are added in the order below, which is the display
		// order and differs from the order the constants are declared.
		List<IDBToolsResult> listResults = new ArrayList<IDBToolsResult>();
		DBToolsConsoleRow resultsRow1 = new DBToolsConsoleRow();
		resultsRow1.addColumn(FETCH_FIRST_OPT);
		resultsRow1.addColumn(String.valueOf(parentConsole.getFetchFirst()));
		listResults.add(resultsRow1);
		
		DBToolsConsoleRow resultsRow7 = new DBToolsConsoleRow();
		resultsRow7.addColumn(MAX_RECORD_PER_PAGE);
		resultsRow7.addColumn(String.valueOf(parentConsole.getMaxRecordPerPage()));
		listResults.add(resultsRow7);
		
		DBToolsConsoleRow resultsRow8 = new DBToolsConsoleRow();
		resultsRow8.addColumn(MAX_LINE_LENGTH);
		resultsRow8.addColumn(String.valueOf(parentConsole.getMaxLineLength()));
		listResults.add(resultsRow8);
		
		DBToolsConsoleRow resultsRow6 = new DBToolsConsoleRow();
		resultsRow6.addColumn(HISTORY_SIZE_MAX_OPT);
		// History size comes from a static getter on DBToolsConsole rather than from the parent
		// console instance.
		resultsRow6.addColumn(String.valueOf(DBToolsConsole.getMaxHistorySize()));
		listResults.add(resultsRow6);
		
		DBToolsConsoleRow resultsRow2 = new DBToolsConsoleRow();
		resultsRow2.addColumn(SESSION_NAME_OPT);
		resultsRow2.addColumn(String.valueOf(parentConsole.isShowLongName()));
		listResults.add(resultsRow2);
		
		DBToolsConsoleRow resultsRow4 = new DBToolsConsoleRow();
		resultsRow4.addColumn(DISPLAY_PAGE_NUMBER_OPT);
		resultsRow4.addColumn(String.valueOf(parentConsole.isShowPageNumber()));
		listResults.add(resultsRow4);
				
		DBToolsConsoleRow resultsRow5 = new DBToolsConsoleRow();
		resultsRow5.addColumn(AUTO_COMMIT_MODE);
		resultsRow5.addColumn(String.valueOf(parentConsole.getAutoCommitMode()));
		listResults.add(resultsRow5);
		
		// Log file maintainence
		DBToolsConsoleRow resultsRow9 = new DBToolsConsoleRow();
		resultsRow9.addColumn(LOG_FILE);
		resultsRow9.addColumn(String.valueOf(parentConsole.getLogFileName()));
		listResults.add(resultsRow9);
		
		DBToolsConsoleRow resultsRow10 = new DBToolsConsoleRow();
		resultsRow10.addColumn(OFS_SOURCE);
		resultsRow10.addColumn(String.valueOf(parentConsole.getOFSSource()));
		listResults.add(resultsRow10);

		DBToolsConsoleRow resultsRow11 = new DBToolsConsoleRow();
		resultsRow11.addColumn(OFS_SEPARATOR);
		resultsRow11.addColumn(String.valueOf(parentConsole.getResponseSeparator()));
		listResults.add(resultsRow11);

		DBToolsConsoleRow resultsRow12 = new DBToolsConsoleRow();
		resultsRow12.addColumn(COLUMN_SEPARATOR);
		resultsRow12.addColumn(String.valueOf(parentConsole.getColumnSeparator()));
		listResults.add(resultsRow12);

		return listResults;
	}

	public void updateData(jVar cursor, String command) {
		// The cursor's text holds the new value, while command names the setting to change.
		String option = cursor.toString();
		if(option == null) {
			return;
		}

		// Integer parsing is tried first and booleans only if that fails. For example, "50" gives
		// newValueInt 50 with newValueBool null. "TRUE" fails as an integer, passes the
		// case-insensitive check and gives true. "yes" leaves both null.
		Integer newValueInt = null;
		Boolean newValueBool = null;
		try {
			newValueInt = Integer.valueOf(option);
		} catch (NumberFormatException ex) {
			if(option.equalsIgnoreCase("true") || option.equalsIgnoreCase("false")) {
				newValueBool = Boolean.valueOf(option);
			}
		}
			
		// A numeric or boolean setting changes only when the text parsed as that type, so "yes"
		// for a number, or an unknown setting name, changes nothing and reports no error. The log
		// file, OFS source and separator settings take the raw text unparsed, so "10" is accepted
		// there as a string.
		if(command.equals(FETCH_FIRST_OPT) && newValueInt != null) {
			parentConsole.setFetchFirst(newValueInt);
		} else if(command.equals(SESSION_NAME_OPT) && newValueBool != null) {
			parentConsole.setShowLongName(newValueBool);
		} else if(command.equals(DISPLAY_PAGE_NUMBER_OPT) && newValueBool != null) {
			parentConsole.setShowPageNumber(newValueBool);
		} else if(command.equals(HISTORY_SIZE_MAX_OPT) && newValueInt != null) {
			parentConsole.setMaxHistorySize(newValueInt);
		} else if(command.equals(MAX_RECORD_PER_PAGE) && newValueInt != null) {
			parentConsole.setMaxRecordPerPage(newValueInt);
		} else if(command.equals(MAX_LINE_LENGTH) && newValueInt != null) {
			parentConsole.setMaxLineLength(newValueInt);
		} else if(command.equals(AUTO_COMMIT_MODE) && newValueBool != null) {
			parentConsole.setAutoCommitMode(newValueBool);
		} else if(command.equals(LOG_FILE) && option != null) {
			parentConsole.setLogFileName(option);
		} else if(command.equals(OFS_SOURCE) && option != null) {
			parentConsole.setOFSSource(option);
		} else if(command.equals(OFS_SEPARATOR) && option != null) {
			parentConsole.setResponseSeparator(option);
		} else if(command.equals(COLUMN_SEPARATOR) && option != null) {
			parentConsole.setColumnSeparator(option);
		}
		
	}



	/**
	 * Must be set before execute or updateData.
	 */
	public void setParentConsole(DBToolsConsole parentConsole) {
		this.parentConsole = parentConsole;
	}

	/**
	 * Identifies this command as the setup command.
	 */
	@Override
	public com.fendenor.tafj.common.api.IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return com.fendenor.tafj.common.api.IDBToolsCommand.DBToolsCommandEnum.SetupCommand;
	}

	/**
	 * The log file name given here is discarded; the logged value comes from the parent console.
	 */
	@Override
	public void setLogFileName(String logFileName) {
	}

	/**
	 * Silent mode is not kept by this command.
	 */
	@Override
	public void setSilentMode(boolean silentMode) {
	}

	/**
	 * Script mode is not kept by this command.
	 */
	@Override
	public void setScriptMode(boolean scriptMode) {
	}


}

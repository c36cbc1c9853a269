/*
 * Builds a fixed help table that lists the console's commands and navigation keys, and returns it
 * as the output of a help command. The table is a list of two-column rows. Each section's first
 * row names the section in column one, its continuation rows leave column one empty, and fully
 * empty rows separate sections. The list is built on the first call to execute, stored in a field
 * and returned as is on every later call. The session, script, silent and log-file setters do
 * nothing, so none of them changes the output.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.tools.integration.DBToolsConsoleRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no state besides the cached table, so any number of execute calls yield the same content.
 */
public class DBToolsHelpCommand extends LoggableCommand implements DBToolsCommand {

	/**
	 * Stays null until the first execute call fills it. After that the same list object is handed
	 * to every caller, so a caller that edits the returned list changes what later help requests
	 * show.
	 */
	private List<IDBToolsResult> result = null;

	/**
	 * Does nothing because the help text is built only from string constants and needs no session
	 * data.
	 */
	@Override
	public void setUpSession(jSession jSession) {

	}

	/**
	 * Ignores args entirely, so "help" with extra words gives the same table as plain "help".
	 */
	@Override
	public List<IDBToolsResult> execute(String[] args) {
		// Builds the table only when the cache is empty. Later calls skip this whole block and
		// return the stored list.
		if(result==null){
			result = new ArrayList<IDBToolsResult>();
			// Column one carries the section heading, here for the navigation keys. Column two
			// carries the instruction text.
			DBToolsConsoleRow row = new DBToolsConsoleRow();
			
			row.addColumn("NAVIGATION commands");
			row.addColumn("Type f to go forward to next page"); 
			result.add(row);
			
			// Each row needs a fresh object because the list keeps references to its rows. Reusing
			// the previous row would make several list entries point at one object, and that
			// object would collect every added column.
			row = new DBToolsConsoleRow();
			// An empty first column marks this row as a continuation of the section heading above.
			row.addColumn("");
			row.addColumn("Type b to go backward to previous page"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn("Type sr to scroll right to next column"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn("Type sl to scroll left to previous column"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			// The doubled backslash in the Java literal is printed as a single backslash between
			// "disable" and "enable".
			row.addColumn("Type cm to disable\\enable column mode"); 
			result.add(row);

			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn("Type hc to disable\\enable first fixed result column"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn("Type hl to disable\\enable first fix result line"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn("Type x to exit"); 
			result.add(row);
			
			// Two empty columns give a blank spacer row that separates the navigation section from
			// the logging section.
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn(""); 
			result.add(row);
			
			// Column two names the default log location, and the next row points to the setup menu
			// for choosing another file name.
			row = new DBToolsConsoleRow();
			row.addColumn("Logging to file");
			row.addColumn("type SPOOL to enable / disable logging. By default logs could be found under $TAFJ_HOME/log/DBToolsLog.log");
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn("enter the setup menu to provide a different log file name.");
			result.add(row);			
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn(""); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("SETUP commands");
			row.addColumn("Type setup to change console and session parameters"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn(""); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			// The heading text for this and the next few rows is kept exactly as written,
			// including its double spaces.
			row.addColumn("SQL  commands are supported"); 
			row.addColumn("type SQL to enter SQL mode, then type USAGE to see supported commands"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("JQL  commands are supported"); 
			row.addColumn("type JQL to enter JQL mode, then type USAGE to see supported commands"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn(""); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("DBCHECK  commands are supported"); 
			row.addColumn("type DBCHECK to enter DBCHECK mode, then type USAGE to see supported commands"); 
			result.add(row);
			
			// Has no spacer before it, so the JQL-to-SQL and OFS entries appear directly under the
			// DBCHECK entry.
			row = new DBToolsConsoleRow();
			row.addColumn("JQL to SQL command is supported"); 
			row.addColumn("type JQL2SQL <<JQL command>> to see related SQL command"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("OFS command is supported"); 
			row.addColumn("type OFS to enter OFS mode, then type <<REQUEST>> default OFS source will be GCS or <<OFS SOURCE>> <<REQUEST>> to specify a different OFS source"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn(""); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("JED  commands are supported");			
			row.addColumn("type JED <<FILE NAME>> <<RECORD KEY>> to open JED Console");			
			result.add(row);

			// Column two shows the quoted form of the JED arguments for use under UNIX.
			row = new DBToolsConsoleRow();
			row.addColumn("");	
			row.addColumn("type JED <<FILE NAME>> <<RECORD KEY>> <<FIELD NUMBER>>=<<VALUE>>; to modify record without openening JED Console. Under UNIX parameters must be placed into quotes i.e. JED '<<FILE NAME>> <<RECORD KEY>> <<FIELD NUMBER>>=<<VALUE>>;'");			
			result.add(row);
						
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn(""); 
			result.add(row);
			
			// Together with the three rows after it, this row describes extracting and loading in
			// both file mode and directory mode ("-d").
			row = new DBToolsConsoleRow();
			row.addColumn("Data management is supported");			
			row.addColumn("type EXTRACT-TABLE <<FILE NAME>> <<path>> file mode (default), a set of distinct file will be created under path, one per record, the name of the file has the format <filename>-<recordId>");			
			result.add(row);

			row = new DBToolsConsoleRow();
			row.addColumn("");	
			row.addColumn("type EXTRACT-TABLE -d <<FILE NAME>> <<path>> directory mode, a directory having the name of the table will be created under path and inside this directory each record will be stored in a distinct file, the name of this last file will be the actual record Id");			
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");	
			row.addColumn("type LOAD-DATA << file>> file mode (default), the file name has the format <filename>-<recordId> If the file passed is a directory, all files having the previous format will be processed"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");	
			row.addColumn("type LOAD-DATA -d <<directory>>  directory mode.  The parameter must be a directory. This directory will be recursively processed until a file is found. The parent directory of this file represents the FileName, file name itself is the recordsId"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");	
			row.addColumn(""); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("T24 Upgrade - TempRelease is supported");			
			row.addColumn("type TEMP-RELEASE [options] pathToTempRelease pathToLibDestinationFolder [-i pathToInsertDestinationFolder] [-bp pathToSrcDestinationFolder] [-cf Configuration file]");			
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");	
			row.addColumn(""); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("Lock management is supported");			
			row.addColumn("type LOCKS to see records locked");			
			result.add(row);

			// The host and port argument shown here is marked optional in the usage text.
			row = new DBToolsConsoleRow();
			row.addColumn("");	
			row.addColumn("type RELEASE <<hostName:portNumber (optional) >> <<TableName>> <<Record ID>>"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");	
			row.addColumn("type RELEASE -all- -all- <<to release all the locks>>");			
			result.add(row);

			row = new DBToolsConsoleRow();
			row.addColumn("");	
			row.addColumn(""); 
			result.add(row);			

			row = new DBToolsConsoleRow();
			row.addColumn("CHANGE-TABLETYPE is supported ");			
			row.addColumn("CHANGE-TABLETYPE [options] TABLE=<<J4 FILENAME>> FROM=<<CLOB|BLOB|XML|VARCHAR|MULTI-COLUMN>> TO=<<CLOB|BLOB|XML|VARCHAR|MULTI-COLUMN>>");
			result.add(row);
						
			row = new DBToolsConsoleRow();
			row.addColumn("");	
			row.addColumn(""); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("MOVE-TABLE is supported ");			
			row.addColumn("MOVE-TABLE TABLE=<<J4 FILENAME>> FROM=<<SCHEMA>> TO=<<SCHEMA>>");
			result.add(row);
						
			row = new DBToolsConsoleRow();
			row.addColumn("");	
			row.addColumn(""); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("Statistics are supported ");			
			row.addColumn("type STAT <<FILE NAME>>");			
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");	
			row.addColumn(""); 
			result.add(row);
			
			// The help command describes itself in the same table, so its own usage is included in
			// the output.
			row = new DBToolsConsoleRow();
			row.addColumn("HELP command");
			row.addColumn("Type help to display the available commands and the console navigation control"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn(""); 
			result.add(row);
			
			// The alias section is three rows: create, remove and list. Only the first row carries
			// the heading.
			row = new DBToolsConsoleRow();
			row.addColumn("ALIASES commands");
			row.addColumn("Type alias <<alias name>> <<command>> to create an alias on the specified command, i.e. alias COB JED F.TSA.SERVICE COB"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn("Type unalias <<alias name>> to delete an existing alias,i.e. unalias COB"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn("Type list-aliases to display all defined aliases"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn(""); 
			result.add(row);
			
			// This history section ends the table with no trailing spacer row.
			row = new DBToolsConsoleRow();
			row.addColumn("HISTORY commands");
			row.addColumn("Type history to get last used commands"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn("Type h<<command number>> to recall command stored at related position"); 
			result.add(row);
			
			row = new DBToolsConsoleRow();
			row.addColumn("");
			row.addColumn("Type clear-history to delete all stored commands"); 
			result.add(row);
		}
		// Returns the cached list, which holds the same rows in the same order on every call after
		// the first.
		return result;
	}

	/**
	 * Does nothing, so script mode does not change the help output.
	 */
	@Override
	public void setScriptMode(boolean script) {
	}

	/**
	 * Does nothing, because this command never writes to a log file of its own.
	 */
	@Override
	public void setLogFileName(String logFileName) {
	}

	/**
	 * Does nothing, so silent mode does not suppress the help rows. Any suppression would have to
	 * come from the caller.
	 */
	@Override
	public void setSilentMode(boolean silent) {
	}

	/**
	 * Always reports HelpCommand, whatever state the object is in and whether or not execute has
	 * run.
	 */
	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return IDBToolsCommand.DBToolsCommandEnum.HelpCommand;
	}
}

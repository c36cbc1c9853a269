/*
 * Defines the commands a database tool accepts, each tied to the text name used to select it, and
 * the calls that run them. A command plus a raw parameter string goes to doIt or execute, which
 * return a list of IDBToolsResult. Setters adjust script, silent and commit modes, the log file,
 * named parameters and the acting user, and terminate ends the session.
 */
package com.fendenor.tafj.common.api;

import java.util.List;

public interface IDBToolsCommand {
	/**
	 * Fixed key strings; their values equal their names except SQLFetchFirstMaxParameter.
	 */
	public static final String SQLFetchFirstParameter = "SQLFetchFirstParameter";
	public static final String ColumnMode = "ColumnMode";
	public static final String ResponseSeparator = "ResponseSeparator";	
	public static final String SQLFetchFirstMaxParameter="All rows";
	public static enum DBToolsCommandEnum {		
		JQL2SQLCommand("JQL2SQL"), ReleaseLocksCommand("RELEASE"), ShowItemLocksCommand("LOCKS"), SQLCommand("SQL"), StatCommand("STAT"), TableExtractorCommand("EXTRACT-TABLE"),
		TableLoaderCommand("LOAD-DATA"), ChangeTableTypeCommand("CHANGE-TABLETYPE"),MoveTableCommand("MOVE-TABLE"),TQLCommand("JQL"),TempReleaseCommand("TEMP-RELEASE"),
		OFSCommand("OFS"), DBCheck("DBCHECK"),HelpCommand("help"),SetupCommand("setup");		

		String commandName;

		private DBToolsCommandEnum(String commandName){
			this.commandName = commandName;
		}
		public String getCommandName(){
			return commandName;
		}

		/**
		 * Linear, case-sensitive search over all constants: "SQL" yields SQLCommand, but "sql"
		 * yields null, while help and setup match only in lower case. A null or unknown name also
		 * returns null, since equals(null) is false, so callers must check the result.
		 */
		static public DBToolsCommandEnum getEnumFromCommandName(String name){
			for (DBToolsCommandEnum dbtce : DBToolsCommandEnum.values()){
				if (dbtce.commandName.equals(name)){
					return dbtce;
				}		
			}
			return null;
		}	
	}
	public List<IDBToolsResult> doIt(DBToolsCommandEnum command,String parameters);

	public List<IDBToolsResult> execute(DBToolsCommandEnum command,String parameters);

	public void terminate();	

	public void setScriptMode(boolean scriptMode);

	public void setLogFileName(String fileName);


	public void setSilentMode(boolean scriptMode);

	public void setCommitMode(boolean commitMode);

	public void setUpParameters(String key, String value);

	public void setUser(IDBToolsUser user);

}

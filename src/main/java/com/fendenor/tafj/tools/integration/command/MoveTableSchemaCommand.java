/*
 * Recreates a VOC-registered table in a target schema, repoints its VOC entry there and drops the
 * old copy. execute clears earlier parameters, parses TABLE=, FROM= and TO= (a bare first argument
 * is taken as the table name), looks up the VOC item, and checks FROM against the item's schema
 * or, when it has none, the connected user. It then runs the create statement, updates the VOC,
 * drops the old view and table, and creates views again. A failed create or VOC update stops the
 * run, and a failed update also drops the new table. Progress goes both to standard output and to
 * the result rows.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsConsole;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.VocParams;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class MoveTableSchemaCommand extends LoggableCommand implements DBToolsCommand {

	private jSession session;
	private IDBToolsConsole parentConsole;
	private String j4FileName = null;
	private String fromSchema = null;
	private String toSchema = null;
	/**
	 * Read from a system property, defaulting to "V_"; it names the old view dropped after the VOC
	 * update.
	 */
	private String viewPrefix = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.default.prefix.view.name","V_");
	private static final Logger logger = LoggerFactory.getLogger("DBTOOLS");
	
	private void showHelp(){
		addToResult("Syntax : MOVETABLE [options] TABLE=<<J4 FILENAME>> FROM=<<SOURCE SCHEMA>> TO=<<TARGET SCHEMA>>");
		addToResult("...Schemas must already exist...");
	}
	
	public void setParentConsole(IDBToolsConsole parentConsole){
		this.parentConsole = parentConsole;
	}

	@Override
	public void setUpSession(jSession session) {
		this.session = session;
	}
	
	private void resetParameters(){
		// Parameters from a previous run are cleared, so omitted options do not keep old
		// values.
		j4FileName = null;
		fromSchema = null;
		toSchema = null;
		rows.clear();
	}
	
	@Override
	public List<IDBToolsResult> execute(String[] command) {
		
		resetParameters();
		extractParameters(command);
		
		String sql = null;
		JDBCSpecific jdbcSpecific = null;
		T24JDBCConnection con = null;
		jTableDescriptor item = null;
		try {
			con = session.getDB().getConductor().getConnection(true);
			jdbcSpecific = this.session.getDB().getConductor().getDta().getDBSpecific();
			// A null item or a FileNotFoundException ends the run with a message before any SQL is
			// run.
			item = this.session.getDB().getVoc().getVocItem(this.session.getDB().getConductor().getDta().getDBSpecific(), j4FileName, con);
			if (item == null){
				handleOutput("Failed finding VOC ITEM: " + j4FileName);
				return rows;
			}
		} catch (FileNotFoundException e) {
			handleOutput("Failed finding VOC ITEM: " + j4FileName);
			handleOutput("\t"+e.getMessage());
			return rows;
		}
		
		String currentUser = this.session.getDB().getConductor().getUserName().toUpperCase();
		String sourceSchema = item.getSchema();
		
		//check we are being asked to copy from the correct schema...
		if ((sourceSchema != null && !sourceSchema.equals(this.fromSchema)) || (!currentUser.equals(this.fromSchema) && sourceSchema == null)){
			handleOutput("From Schema doesn't match VOC ITEM schema: " + item.getSchema() + " current user: " + currentUser);
			return rows;
		}

		handleOutput("Starting-->");
		
		sql = this.session.getDB().getConductor().getDta().getDBSpecific().getCreateTableSchemaStatement(item, toSchema);
		try{
			// A failed create is logged and ends the run before the VOC is touched.
			try (Statement statement = con.createStatement()) {
				handleOutput("Creating table-->");
				statement.execute(sql);
				if(logger.isDebugEnabled()) logger.debug("MOVE-TABLE executing " + sql);
			}
		}catch(SQLException e){
			logger.error(String.format("MOVE-TABLE Error on sql: %s ERROR: %s ", sql, e.getMessage()));
			handleOutput("Failed creating table with: " + e.getMessage());
			return rows;
		}
		
		handleOutput("Updating Voc-->");
		VocParams requestVocParams = new VocParams(null, toSchema);
		try {
			// The descriptor's schema is switched to the target before the VOC update; if the
			// update fails, the new table is dropped, any drop error is only logged, and the
			// source table is left in place.
			item.setSchema(toSchema);
			this.session.getDB().getVoc().updateVocElement(jdbcSpecific, item, con, true, requestVocParams);
		} catch (SQLException e) {
			
			handleOutput("Failed updating Voc with: " + e.getMessage());
			
			try (Statement statement = con.createStatement()) {
				sql = "DROP TABLE " + toSchema + ".\"" + item.getTableName() + "\"";
				statement.execute(sql);
			}catch(SQLException se){
				logger.error(String.format("MOVE-TABLE Error on sql: %s ERROR: %s ", sql, se.getMessage()));
			}
			
			return rows;
		}
		
		try (Statement statement = con.createStatement()) {
			// With prefix V_, schema SRC and table ACCOUNT this runs DROP VIEW SRC."V_ACCOUNT"; a
			// failure is only logged as a warning and the run continues.
			sql = "DROP VIEW " + fromSchema + ".\"" + viewPrefix + item.getTableNameWithoutSchema() + "\"";
			if(logger.isDebugEnabled()) logger.debug("MOVE-TABLE executing: " + sql);
			statement.execute(sql);
		}catch(SQLException e){
			logger.warn(String.format("MOVE-TABLE Error on dropping view.  SQL: %s ERROR: %s ", sql, e.getMessage()));
		}
		
		try (Statement statement = con.createStatement()) {
			// A failed drop of the old table is reported and logged, but views are still created.
			sql = "DROP TABLE " + fromSchema + ".\"" + item.getTableNameWithoutSchema() + "\"";
			if(logger.isDebugEnabled()) logger.debug("MOVE-TABLE executing: " + sql);
			statement.execute(sql);
		}catch(SQLException e){
			handleOutput("Failed to drop table --> " + fromSchema + ".\"" + item.getTableNameWithoutSchema() + "\"");
			logger.warn(String.format("MOVE-TABLE Error on dropping table in from schema.  SQL: %s ERROR: %s ", sql, e.getMessage()));
		}
		
		handleOutput("Creating Views-->");
		
		jVar fileName = jVarFactory.get(j4FileName);
		if(logger.isDebugEnabled()) logger.debug("MOVE-TABLE Creating View for: " + fileName);
		// Views are created after the VOC entry names the target schema.
		session.getStatements().CREATEVIEW(fileName);
		
		handleOutput("Finished-->");
		return rows;
	}

	/**
	 * Arguments ["ACCOUNT", "FROM=src", "TO=dst"] give table ACCOUNT, FROM SRC and TO DST; a bare
	 * first argument is not upper-cased, later options override earlier ones, and unrecognised
	 * arguments are ignored.
	 */
	private void extractParameters(String[] command) {
		
		for (int i=0; i<command.length; i++){
			if (command[i].startsWith("TABLE=") || i==0){
				if (i==0 && !command[i].startsWith("TABLE=")){
					j4FileName = command[i];
				} else {
					j4FileName = command[i].substring("TABLE=".length(), command[i].length()).toUpperCase();
				}
			} else if (command[i].startsWith("FROM=")){
				fromSchema = command[i].substring("FROM=".length(), command[i].length()).toUpperCase();
			} else if (command[i].startsWith("TO=")){
				toSchema = command[i].substring("TO=".length(), command[i].length()).toUpperCase();
			}
		}
	}
	
	/**
	 * Each message is printed with a "Working..." prefix and also added as a result row.
	 */
	private void handleOutput(String message){
		System.out.println("Working..." + message);
		addToResult(message);
	}
	
	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return IDBToolsCommand.DBToolsCommandEnum.MoveTableCommand;
	}
}

/*
 * Runs a small set of admin commands (GETDBNAME, COUNT, DESCRIBE, LIST-ITEM, LOCATE-TABLE, COPY)
 * against the configured database, plus a generic execute for any other command word. doIt is the
 * entry point: it runs init once, takes a connection from the conductor, picks a handler by the
 * first argument (ignoring case) and returns a TQLResults of rows, printing it unless output is
 * suppressed. Handlers use either plain JDBC on that connection or the conductor's open, execute,
 * readnext, read and write calls. Argument lists and the formatting flag are static, so every
 * instance shares them.
 */
package com.fendenor.tafj.tql;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.DataAccessExecutor;
import com.fendenor.tafj.dataaccess.IDataAccessConductor;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implementation of TQL commands.
 */
@SuppressWarnings("deprecation")
public class TQL {

	/**
	 * JDBC driver class name read from the runtime properties in init; getTableDescriptor compares
	 * it to a fixed class name, so it must be set before any VOC lookup.
	 */
	private String driver = null;
	/**
	 * Data access conductor taken from the session's DB; it supplies connections and runs the
	 * open, execute, readnext, read and write calls.
	 */
	private IDataAccessConductor jedi = null;
	private jSession session = null;
	/**
	 * Read from the property temn.tafj.jdbc.db2.zos.mode, defaulting to false; LOCATE-TABLE is
	 * refused while it is false.
	 */
	private boolean zOSMode = false;
	/**
	 * Set by doIt after the first init so later calls on the same instance reuse the driver,
	 * session and conductor.
	 */
	private boolean initiated = false;

	public static final String CMD_USAGE = "USAGE";
	public static final String CMD_GETDBNAME="GETDBNAME";
	public static final String CMD_LIST_ITEM="LIST-ITEM";
	public static final String CMD_DESCRIBE="DESCRIBE";
	public static final String CMD_LOCATE_TABLE="LOCATE-TABLE";
	public static final String CMD_COUNT="COUNT";
	public static final String CMD_COPY="COPY";
	// by default we format outputs
	private static boolean formatOutput = true;
	/**
	 * Current command arguments, where index 0 is the command word; doIt replaces the reference
	 * with the caller's list, so the removals done by the LIST-ITEM and COPY handlers also change
	 * the caller's list.
	 */
	private static List<String> argsV = new ArrayList<String>();

	static final Logger logger = Logger.getLogger("RUNTIME");
	
	/**
	 * Builds a new jSession only when setSession has not already supplied one, then takes the
	 * conductor from that session, so setSession must be called before the first doIt to take
	 * effect.
	 */
	public void init(String [] args) {

		TAFJSystem.init(args, "RUNTIME");
		driver = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver");
		if (session == null) {
			session = new jSession();
		}
		jedi = session.getDB().getConductor();
		zOSMode = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.mode", false);
	}

	/**
	 * Joins every argument with a trailing space, e.g. ["COUNT","F.X"] gives "COUNT F.X "; an
	 * empty list gives "".
	 */
	public String appendArgs()
	{
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<argsV.size();i++) {
			buf.append(argsV.get(i)).append(" ");
		}
		return buf.toString();
	}

	/**
	 * Resolves a VOC name to its descriptor and returns rows of label/value pairs for the record
	 * id, table name and dict name. A view row is added only when the probe query succeeds; a name
	 * missing from the VOC gives one "not found" row, and a null connection gives empty results.
	 */
	public TQLResults printVocItem(T24JDBCConnection conn, String basicName) {

		TQLResults retVal = new TQLResults();
		if (conn != null) {

			try {
				jTableDescriptor item = getTableDescriptor(conn, basicName);
	
				String orclName = item.getTableName();
				String viewName = null;
				if (orclName != null) {
					//check if view exists
					try {
						Statement stmt = conn.createStatement();
						ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM TAFJV_" + orclName);
						if (rs.next()) {
							viewName = "TAFJV_" + orclName;
						}
						stmt.close();
					} 
					catch (SQLException se) {
						// no view
					}
				}
				TQLRow row = new TQLRow();
				row.addColumn("BASICBasic file name:");
				row.addColumn(item.getRecId());
				retVal.addRow(row);
				
				row = new TQLRow();
				row.addColumn("Oracle file name:");
				row.addColumn(orclName);
				retVal.addRow(row);
				
				row = new TQLRow();
				row.addColumn("Oracle dict name:");
				row.addColumn(item.getDictName());
				retVal.addRow(row);
			
	
				if (viewName != null) {
					row = new TQLRow();
					row.addColumn("Oracle view name:");
					row.addColumn(viewName);
					retVal.addRow(row);
				}
			} catch (FileNotFoundException f) {
				TQLRow row = new TQLRow("BASICBasic file name: " + basicName + " not found in VOC");
				retVal.addRow(row);
			}
		}
		return retVal;
	}

	/**
	 * Counts rows in the table that the VOC name maps to; the Connection is cast to
	 * T24JDBCConnection for the descriptor lookup.
	 */
	public TQLResults handleCountCmd(Connection conn, String basicName)
	{
		TQLResults retVal = new TQLResults();
		if (conn != null) {
			try {
				jTableDescriptor desc = getTableDescriptor((T24JDBCConnection) conn, basicName);
				
				String filename = desc.getTableName();
				Statement stmt = null;
				ResultSet rs = null;
				String Exp = "COUNT(*)";
				try {  
					stmt = conn.createStatement();

					// Table name comes from the VOC descriptor, e.g. a table FBNK_X gives "SELECT
					// COUNT(*) FROM FBNK_X".
					rs = stmt.executeQuery("SELECT " + Exp + " FROM " + filename);
					// COUNT(*) yields a single row, so the result of next() is not checked before
					// reading column 1.
					rs.next();
					retVal.addRow(new TQLRow(rs.getInt(1) + " Records Counted"));
				}
				catch(SQLException e) {
					// SQL failures become result rows rather than exceptions, so the caller always
					// receives a TQLResults.
					retVal.addRow(new TQLRow("Statement failed with following exception:"));
					retVal.addRow(new TQLRow(e.getMessage()));
				}
				finally {
					try {
						if (rs != null)
							rs.close();
						if (stmt != null)
							stmt.close();
					} catch (SQLException e) {
						logger.error("Error closing SQL ressources", e);
					}
				}
			}
			catch (FileNotFoundException f) {
				TQLRow row = new TQLRow("BASICBasic file name: " + basicName + " not found in VOC");
				retVal.addRow(row);
			}
		}
		return retVal;
	}


	/**
	 * Passes the joined argument text to the conductor's execute, capturing output in captVar and
	 * error detail in settingVar, and reports either as a single row.
	 */
	public TQLResults handleOtherExecuteCmd(String expression) {
		TQLResults retVal = new TQLResults();

		jVar nullVar = jVarFactory.get((String) null);
		jVar settingVar = jVarFactory.get();
		jVar captVar = jVarFactory.get();

		jVar expr = jVarFactory.get(expression);

		// Any expression containing '#' is reported as failed without being sent to the conductor.
		if ( expression.contains("#") ) {
			String msg = "Failed execute of " + expression;
			retVal.addRow(new TQLRow(msg));
		}
		else {
			int retValE;
			// A return of zero counts as success; any other value reports the text left in
			// settingVar.
			retValE = jedi.execute(expr, captVar,nullVar,nullVar, nullVar,nullVar, settingVar);

			if (retValE != 0) {
				String msg = "Failed execute of " + expression + " with: " + settingVar.toString();
				retVal.addRow(new TQLRow(msg));
			}
			else {
				String msg = "Execute of " + expression + " succeded with output: " + captVar.toString();
				retVal.addRow(new TQLRow(msg));
			}

		}
		return retVal;
	}
	
	/**
	 * Lists every record chosen by a select built from the arguments, showing the key and then
	 * each attribute, numbered from 1.
	 */
	public TQLResults handleListCmd()
	{
		TQLResults retVal = new TQLResults();
		int count = 0;
		int retValE;
		String expression = "SELECT ";
		// Drops the command word so that index 0 is the file name, e.g.
		// ["LIST-ITEM","F.A","WITH","X","EQ","1"] gives "SELECT F.A WITH X EQ 1 ".
		argsV.remove(0);
		expression = expression + appendArgs();

		jVar selectList = jVarFactory.get();
		jVar record = jVarFactory.get();
		jVar recordKeyVar = jVarFactory.get();
		jVar nullVar=jVarFactory.get((String)null);

		// execute select stmt 
		jVar expr = jVarFactory.get(expression);
		// open file 
		jVar fileNameVar = jVarFactory.get(argsV.get(0));
		jVar fileVar = jVarFactory.get();

		// The file is opened before the select runs, so an unknown file name returns early with
		// one message row and no select is executed.
		int retValO = jedi.open(nullVar, fileNameVar, fileVar, nullVar);
		if (retValO != 0) {
			String msg = "Couldn't open file: " + fileNameVar;
			retVal.addRow(new TQLRow(msg));
			return retVal;
		}

		// The select fills selectList, which readnext then walks key by key.
		retValE = jedi.execute(expr,nullVar, nullVar,selectList,nullVar,nullVar,nullVar);
		if (retValE != 0) {
			String msg = "Statement failed";
			retVal.addRow(new TQLRow(msg));
			return retVal;
		}

		count = 0;
		// The loop treats a readnext return of 1 as the end of the list; each other return counts
		// as one key read.
		while ((retValE = jedi.readnext(recordKeyVar, nullVar,selectList,nullVar,3))!=1) {

			count++;

			retValE = jedi.read(record, fileVar,recordKeyVar,nullVar);

			// Attributes are counted on the AM mark, and each one is fetched through the session
			// helper by its 1-based position.
			int dcount = record.dCount(ConstantsBasic.AM);
			// Right-aligns to width 3 so "id" lines up with the numbered attributes, e.g. " id:
			// KEY1" above "  1: ...".
			String header = String.format("%1$3s", "id");
			retVal.addRow(new TQLRow(header + ": " + recordKeyVar));

			for (int i=1; i<=dcount; i++) {
				DynArray dynArray = session.jvHelper.get(record, i, true);
				String recStr = null;
				if (dynArray != null)
					recStr = dynArray.toString();
				StringBuffer buf = new StringBuffer();
				String attr = String.format("%1$3s", (new Integer(i)).toString());
				if (recStr != null) {
					// Value marks print as ']' and subvalue marks as '\', so a multi-valued
					// attribute stays on one line.
					recStr = recStr.replace(ConstantsBasic.VM, ']');
					recStr = recStr.replace(ConstantsBasic.SM, '\\');
					buf.append(attr).append( ": ").append(recStr);
				}
				else
					buf.append(attr).append( ": ");
				retVal.addRow(new TQLRow(buf.toString()));
			}
		}
		// The "Empty file" row appears only when readnext returned no keys at all.
		if (count == 0) {
			String msg = "Empty file: " + fileNameVar;
			retVal.addRow(new TQLRow(msg));
			return retVal;
				}
		return retVal;
	}

	/**
	 * Lists the table, column and type of each column matching the patterns from the connection's
	 * metadata, with the schema set to the login user's name in upper case.
	 */
	public TQLResults handleDescribe(Connection conn, String tableNamepattern, String columnNamePattern)
	{
		TQLResults results = new TQLResults();
		if (conn != null) {
			try{
				String retValStr = new String();
				DatabaseMetaData meta = conn.getMetaData();
				String userName = meta.getUserName();
				ResultSet rs = null;
				// Dots become underscores and the pattern is upper-cased, e.g. "fbnk.curr%"
				// becomes "FBNK_CURR%".
				tableNamepattern = tableNamepattern.replace('.','_');
				if (columnNamePattern != null)
					rs = meta.getColumns(null, userName.toUpperCase(), tableNamepattern.toUpperCase(), columnNamePattern.toUpperCase());
				else 
					rs = meta.getColumns(null, userName.toUpperCase(), tableNamepattern.toUpperCase(), null);
				int count = 1;
				// Each field is padded and cut to 30 characters, so longer names are truncated in
				// formatted output.
				String format = "|%1$-30.30s|%2$-30.30s|%3$-30.30s|";
				String headerFormat = "%1$-30s %2$-30s %3$-30s ";

				if (TQL.formatOutput) {
					retValStr = String.format(headerFormat, "TABLE", "COLUMNS", "TYPE NAME");
					results.addRow(new TQLRow(retValStr));
					retValStr = "----------------------------------------------------------------------------------------------\n";
					results.addRow(new TQLRow(retValStr));
				}
				else {
					TQLRow row = new TQLRow("TABLE");
					row.addColumn("COLUMNS");
					row.addColumn("TYPE NAME");
					results.addRow(row);
				}

				while (rs.next()) {
					String columnName = rs.getString("COLUMN_NAME");
					String tableName = rs.getString("TABLE_NAME");
					String typeName = rs.getString("TYPE_NAME");

					if (TQL.formatOutput) {
						retValStr = String.format(format, tableName, columnName, typeName);
						results.addRow(new TQLRow(retValStr));
					}
					else {
						// In unformatted mode, table name comes before column name, matching the
						// header order.
						TQLRow row = new TQLRow(tableName);
						row.addColumn(columnName);
						row.addColumn(typeName);
						results.addRow(row);
					}
				}
				rs.close();
			}
			catch(SQLException se) {
				results.addRow(new TQLRow("Statement failed with following exception:"));
				results.addRow(new TQLRow(se.getMessage()));
			}
		}
		return results;	
	}

	/**
	 * Copies the records chosen by a select on the source file into the destination file under the
	 * same keys; if either file name is null the result is empty.
	 */
	public TQLResults handleCopyCmd( String sSourceFile, String sDestFile,  String sRecId)
	{
		TQLResults retVal = new TQLResults();
		int count = 0;
		int retValE;
		if( (null != sSourceFile)&&(null != sDestFile) )
		{
			String expression = "SELECT ";
			// After the first removal the list shifts, so this second call removes what was
			// originally index 2.
			argsV.remove(0);
			argsV.remove(1);
			
			expression = expression + sSourceFile;
			// With no record id given sRecId is "", giving e.g. "SELECT F.A " for every record in
			// F.A.
			expression = expression + " " + sRecId;

			jVar selectList = jVarFactory.get();
			jVar record = jVarFactory.get();
			jVar recordKeyVar = jVarFactory.get(sRecId);
			jVar nullVar=jVarFactory.get((String)null);

			// execute select stmt 
			jVar expr = jVarFactory.get(expression);
			// open file 
			jVar SourceNameVar = jVarFactory.get(sSourceFile);
			jVar DestNameVar = jVarFactory.get(sDestFile);
			jVar sfileVar = jVarFactory.get();
			jVar dfileVar = jVarFactory.get();

			int retValO = jedi.open(nullVar, SourceNameVar, sfileVar, nullVar);
			if (retValO != 0) {
				String msg = "Couldn't open Source file: " + SourceNameVar;
				retVal.addRow(new TQLRow(msg));
				return retVal;
			}
			retValO = jedi.open(nullVar, DestNameVar, dfileVar, nullVar);
			if (retValO != 0) {
				String msg = "Couldn't open Destination file: " + DestNameVar;
				retVal.addRow(new TQLRow(msg));
				return retVal;
			}

			retValE = jedi.execute(expr,nullVar, nullVar,selectList,nullVar,nullVar,nullVar);
			if (retValE != 0) {
				String msg = "Statement failed";
				retVal.addRow(new TQLRow(msg));
				return retVal;
			}

			count = 0;
			int retValW = 0;
			// recordKeyVar starts as sRecId but readnext overwrites it with each selected key.
			while ((retValE = jedi.readnext(recordKeyVar, nullVar,selectList,nullVar,3))!=1) {

				count++;

				retValE = jedi.read(record, sfileVar,recordKeyVar,nullVar);
				// A write is attempted only when read does not return 1, and the row text depends
				// on whether the write returned 1.
				if(retValE != 1)
				{
					retValW = jedi.write(record, dfileVar, recordKeyVar, null,0);
					if(retValW != 1)
						retVal.addRow(new TQLRow("Copied ..." + recordKeyVar));
					else
						retVal.addRow(new TQLRow("Failed to Copy..." + recordKeyVar));
				}
			}
			if (count == 0) {
				String msg = "Empty file: " + SourceNameVar;
				retVal.addRow(new TQLRow(msg));
				return retVal;
			}
		}
		return retVal;
	}

	/**
	 * The args array is used only by the first init; argsList supplies the command word and
	 * operands for every call.
	 */
	public TQLResults doIt(String[] args, List<String> argsList, boolean suppressOutput)	{

		TQLResults retVal = new TQLResults();
		argsV = argsList;
		if (!initiated) {
			init(args);
			initiated = true;
		}

		// The conductor hands out a T24JDBCConnection. The COUNT handler casts its Connection on the
		// same assumption.
		T24JDBCConnection conn = jedi.getConnection();

		// USAGE prints the command list and returns null rather than a results object.
		String firstArg = argsV.get(0);
		if (firstArg.equalsIgnoreCase(CMD_USAGE)) {
			usage(false);
			return null;
		}
		else if (firstArg.equalsIgnoreCase(CMD_GETDBNAME)) {
			retVal = printVocItem(conn, argsV.get(1));	
			retVal.setResultType(CMD_GETDBNAME);
		}
		else if (firstArg.equalsIgnoreCase(CMD_DESCRIBE)) {

			String columnPattern = null;
			String tablePattern  = null;
			// DESCRIBE needs one or two operands, e.g. ["DESCRIBE","TAFJV_X%","%CURR%"] sets both
			// patterns, while ["DESCRIBE","T"] leaves the column pattern null.
			if (argsV.size() > 2) {
				columnPattern = argsV.get(2);
				tablePattern = argsV.get(1);
			}
			else if (argsV.size() == 2) {
				tablePattern = argsV.get(1);
			}
			else {
				String msg = "Wrong number of parameters given to DESCRIBE command";
				retVal.addRow(new TQLRow(msg));
				return retVal;
			}
			retVal = handleDescribe(conn, tablePattern, columnPattern);
		}
		else if (firstArg.equalsIgnoreCase(CMD_LIST_ITEM)) {
			retVal = handleListCmd();	
		}
		else if (firstArg.equalsIgnoreCase(CMD_COUNT)) {

			String filename = argsV.get(1);
			retVal = handleCountCmd(conn, filename);
		}
		else if (firstArg.equalsIgnoreCase(CMD_LOCATE_TABLE)) {
			retVal = handleLocateTable(conn);
		}
		else if (firstArg.equalsIgnoreCase(CMD_COPY)) {

			String sSourcefilename = null;
			String sDestfilename = null;
			String sRecId = new String("");
			// With four or more arguments the fourth is the record id; with exactly three it stays
			// "", and with fewer both file names stay null.
			if (argsV.size() > 3) {
				sSourcefilename = argsV.get(1);
				sDestfilename = argsV.get(2);
				sRecId = argsV.get(3);
			}
			else if (argsV.size() > 2) {
				sSourcefilename = argsV.get(1);
				sDestfilename = argsV.get(2);
			}
			retVal = handleCopyCmd(sSourcefilename, sDestfilename,sRecId);
		}
		else	{
			// Any other command word, including CREATE-FILE, DELETE-FILE and CLEAR-FILE from
			// usage, is sent whole, command word included, to the generic execute.
			String expression = appendArgs();
			// handle this and other non standard execute stmts
			retVal = handleOtherExecuteCmd(expression);

		}

		// Printing is skipped when suppressed, when there are no rows, or when the first column of
		// the first row is null.
		if (!suppressOutput && retVal != null && retVal.getRows().size() > 0 && 
				retVal.getRows().get(0).getColumns().get(0) != null) {
			System.out.println(retVal);
		}
		return retVal;

	}

	/**
	 * Looks up the table named by the second argument in SYSIBM.SYSTABLES; it runs only in zOSMode
	 * and returns empty results when the connection is null.
	 */
	private TQLResults handleLocateTable(T24JDBCConnection conn) {

		TQLResults retVal = new TQLResults();

		if (conn != null) {
			if (!zOSMode) {
				retVal.addRow(new TQLRow("Command not allowed. Not zOS."));
				return retVal;
			}
			PreparedStatement stmt = null;
			StringBuffer sql = new StringBuffer();
			try {  
				String arg = argsV.get(1);

				// The table name is bound as a parameter rather than joined into the SQL text.
				sql = new StringBuffer("SELECT OWNER, TYPE, DBNAME, TSNAME, NAME FROM SYSIBM.SYSTABLES" 
						+ " WHERE NAME = ?" + " ORDER BY NAME");

				// owner, type, dbname, tsname, name
				String format = "|%1$-30.30s|%2$-30.30s|%3$-30.30s|%4$-30.30s|%5$-30.30s\n";

				if (TQL.formatOutput) {
					String tmpS = String.format(format, "OWNER", "TYPE", "DBNAME", "TSNAME", "NAME");

					retVal.addRow(new TQLRow(tmpS));
				}
				else {
					TQLRow row = new TQLRow("OWNER");
					row.addColumn("TYPE");
					row.addColumn("DBNAME");
					row.addColumn("TSNAME");
					row.addColumn("NAME");
					retVal.addRow(row);
				}

				stmt = conn.prepareStatement(sql.toString());
				// Binds the second command argument; an empty argument list throws before this
				// point, since get(1) is not guarded.
				stmt.setString(1, arg);
				ResultSet rs = stmt.executeQuery();

				while (rs.next()) {
					String[] cols = new String[5];
					cols[0] = rs.getString(1);
					cols[1] = rs.getString(2);
					cols[2] = rs.getString(3);
					cols[3] = rs.getString(4);
					cols[4] = rs.getString(5);

					String tmp = String.format(format, (Object[]) cols);

					if (TQL.formatOutput)
						retVal.addRow(new TQLRow(tmp));
					else {	
						TQLRow row = new TQLRow(cols[0]);
						row.addColumn(cols[1]);
						row.addColumn(cols[2]);
						row.addColumn(cols[3]);
						row.addColumn(cols[4]);
						retVal.addRow(row);
					}	
					// Stops after the first row, so at most one table is reported even if several
					// share the name.
					break;
				}
			}
			catch(SQLException e) {
				retVal.addRow(new TQLRow("Statement failed with following exception:"));
				retVal.addRow(new TQLRow(e.getMessage()));
			}
			finally {
				try {
					if (stmt != null)
						stmt.close();
				} catch (SQLException e) {
					// won't sweat
				}
			}
		}
		return retVal;
	}

	public void setSession(jSession session) {
		this.session = session;
	}

	/**
	 * Prints supported commands to standard output; includeTQL adds the launcher line in front.
	 */
	public static void usage(boolean includeTQL) {

		if (includeTQL)
			System.out.println("tql <<-cf propertiesFile (optional)>> <<CMD>> where CMD is one of:");

		System.out.println("Commands supported:");
		System.out.println("\tGETDBNAME <<VOC File name>>");
		System.out.println("\tCOUNT <<VOC File name>>");
		System.out.println("\tDESCRIBE <<View or Table Name Pattern>> <<Column Name Pattern (optional)>>" + "...ie. TAFJV_FBNK_CURR% %CURR%");
		System.out.println("\tLIST-ITEM <<File name>> <<WITH clause>>. Column spec not supported, all columns returned" );

		System.out.println("\tCREATE-FILE <<VOC File name>>");
		System.out.println("\tDELETE-FILE <<VOC File name>>");
		System.out.println("\tCLEAR-FILE <<VOC File name>>");
		System.out.println("\tLOCATE-TABLE <<Table Name>> (zOS only)");

		System.out.println("\tCOPY <<Source Table Name>> <<Destination Table Name>> <<RecId optional>>");

	}


	/**
	 * Turns formatting off for all instances because the flag is static, and nothing in this class
	 * sets it back to true.
	 */
	public void setFormattingOff() {
		formatOutput = false;
	}

	@SuppressWarnings("deprecation")
	private jTableDescriptor getTableDescriptor(T24JDBCConnection conn, String basicName)
	throws FileNotFoundException {

		DataAccessExecutor dta = null;
		JDBCSpecific dbspecific = null;
		// For the JBase driver there is no DataAccessExecutor, so the VOC lookup gets a
		// null dbspecific. driver must be non-null, which means init must run first.
		if (!this.driver.equals("com.jbase.jdbc.driver.JBaseJDBCDriver"))  {
			dta = jedi.getDta();
			dbspecific =dta.getDBSpecific();
		}

		// The VOC lookup maps the name to a table descriptor, and its FileNotFoundException
		// reaches the callers, which report the name as not found in VOC.
		return session.getDB().getVoc().getVocItem(dbspecific, basicName, conn);
	}
}

/*
 * Reports, for each file name passed on the command line, its VOC record id, the stored file path,
 * the database table name, the table's creation date where the database exposes it, and its row
 * count. execute stores the arguments, then showInfo calls connection once per name and turns each
 * non-empty map into labelled output rows. connection chooses a catalog query by the configured
 * JDBC driver name read in the constructor: Oracle, DB2, or DB2 in z/OS mode. When that path
 * fails, or the driver is of another kind, it falls back to a catalog-free query that has no date.
 * setUpSession must run before execute, because connection takes its database connection from the
 * session.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatCommand extends LoggableCommand implements DBToolsCommand {

	private jSession session;
	private ArrayList<String> params = null;

	/**
	 * These fields are static, so each new instance overwrites the driver name and z/OS flag seen
	 * by every other instance. An empty driver name matches none of the driver checks, which sends
	 * connection straight to the generic query.
	 */
	private static String dDriver;
	private static boolean zOSMode;
	final Logger logger = LoggerFactory.getLogger("DATABASE");

	public StatCommand() {
		dDriver = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver",
				"");
		zOSMode = TAFJSystem.getInstance().getProperty(
				"temn.tafj.jdbc.db2.zos.mode", false);
	}

	/**
	 * Copies the arguments in order. showInfo treats each one as a VOC record id, and no option
	 * flags are recognised.
	 */
	private void parseArgs(String[] args) {

		this.params = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			this.params.add(args[i]);
		}
	}

	/**
	 * Requires parseArgs to have filled params first, as execute does. The driver name picks the
	 * label for the table line, and the checks run in the order shown, so the first match wins. An
	 * id whose lookup returned an empty map produces no output at all.
	 */
	public List<IDBToolsResult> showInfo() {

		String dbType = null;

		if (dDriver.contains("oracle")) {
			dbType = "Oracle";
		} else if (dDriver.contains("db2")) {
			dbType = "DB2";
		} else if (dDriver.contains("jbase")) {
			dbType = "JBase";
		} else if (dDriver.contains("h2")) {
			dbType = "H2";
		} else if (dDriver.contains("sqlserver")) {
			dbType = "SqlServer";
		} else if (dDriver.contains("derby")) {
			dbType = "Derby";
		} else if (dDriver.contains("hsqldb")) {
			dbType = "HSqlDB";
		}

		for (String recordId : params) {

			HashMap<String, String> result = connection(recordId);

			if (!result.isEmpty()) {
				prepareResult("JBase File ");

				prepareResult(result.get("JFile"));
				flushResult();

				if (result.get("JFilePath") != null) {
					prepareResult("File Path ");
					// Prints only the part between the first and last field marks; a path holding
					// fewer than two field marks is printed whole.
					String jFilePath = result.get("JFilePath");
					// For a path value x<FM>dir/sub<FM>y the two marks differ, so dir/sub is
					// printed. With a single mark, the first and last index are equal and the
					// whole value is printed.
					int firstMark = jFilePath.indexOf(ConstantsBasic.FM);
					int lastMark = jFilePath.lastIndexOf(ConstantsBasic.FM);
					prepareResult(firstMark < lastMark ? jFilePath.substring(firstMark + 1, lastMark) : jFilePath);
					flushResult();
				}

				prepareResult(dbType + " File ");
				prepareResult(result.get("DBFileName"));
				flushResult();

				// Only the Oracle and DB2 queries fill CDate. The generic query never does, so
				// this line is skipped on that path.
				if (result.get("CDate") != null) {
					prepareResult("Created Date ");
					prepareResult(result.get("CDate"));
					flushResult();
				}
				
				prepareResult("Record Count ");
				prepareResult(result.get("Count"));
				flushResult();
				
				/* blank line added while displaying output for multiple file name  */
				prepareResult("");
				prepareResult("");
				flushResult();
			}
		}

		return this.rows;
	}

	/* doubles single quotes so the value stays inside an SQL string literal */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/* doubles double quotes so the value stays inside a delimited SQL identifier */
	private static String escapeIdentifier(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}

	/* closes an open result set together with the statement that produced it */
	private static void closeResults(ResultSet results) throws SQLException {
		if (results != null && !results.isClosed()) {
			Statement statement = results.getStatement();
			results.close();
			statement.close();
		}
	}

	/**
	 * Returns an empty map when no VOC row matches. When a query yields several rows, the last
	 * row's values win, because each loop overwrites the same keys. Entries written by a query
	 * that later throws stay in the map.
	 */
	public HashMap<String, String> connection(String recordId) {

		Map<String, String> map = new HashMap<String, String>();
		String fileType = null;
		ResultSet results = null;
		// The id is escaped once and reused in every query that quotes it. The table name read
		// from TAFJ_VOC is escaped separately: as a literal for catalog lookups and as a quoted
		// identifier for the COUNT subquery.
		String sqlRecordId = escapeLiteral(recordId);

		try {
			T24JDBCConnection connection = this.session.getDB()
					.getConductor().getConnection();
			// Stays false unless the Oracle or DB2 path finishes. Any exception inside those
			// paths, or any other driver, therefore leads to the generic query below.
			boolean result = false;

			if (dDriver.contains("oracle")) {

				try {

					// Looks up the database table name for the id. If several rows match, the last
					// one read is kept.
					results = connection.createStatement().executeQuery(
							"SELECT ORCLFILENAME FROM TAFJ_VOC WHERE RECID = '"
									+ sqlRecordId + "'");

					while (results.next()) {
						fileType = results.getString(1);
					}
					closeResults(results);

					results = connection
							.createStatement()
							.executeQuery(
									"SELECT VOC.RECID, VOC.XMLRECORD, VOC.ORCLFILENAME, OBJ.CREATED,"
											+ "(SELECT COUNT(*) FROM \""
											+ escapeIdentifier(fileType) + "\") COUNT "
											+ "FROM TAFJ_VOC VOC, ALL_OBJECTS OBJ "
											+ "WHERE VOC.RECID = '" + sqlRecordId
											+ "' AND OBJ.OBJECT_NAME = '"
											+ escapeLiteral(fileType) + "'");

					while (results.next()) {

						map.put("JFile", results.getString(1));
						map.put("JFilePath", results.getString(2));
						map.put("DBFileName", results.getString(3));
						// Formats the catalog creation date as a two-digit day, an abbreviated
						// month name and a four-digit year, using the default locale.
						SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
						map.put("CDate", df.format(results.getDate(4)));						
						map.put("Count", results.getString(5));
					}

					closeResults(results);

					result = true;

				} catch (Exception e) {

					logger.error("STAT COMMAND : encountered exception ", e);

				} finally {

					// Closes the result set and its statement unless the explicit closes above
					// already did so.
					if (results != null) {
						closeResults(results);
					}
				}

			} else if (dDriver.contains("db2")) {

				try {

					results = connection.createStatement().executeQuery(
							"SELECT ORCLFILENAME FROM TAFJ_VOC WHERE RECID = '"
									+ sqlRecordId + "'");

					while (results.next()) {
						fileType = results.getString(1);
					}
					closeResults(results);

					String query = "SELECT VOC.RECID, VOC.XMLRECORD, VOC.ORCLFILENAME, OBJ.CREATE_TIME,"
							+ "(SELECT COUNT(*) FROM \""
							+ escapeIdentifier(fileType)
							+ "\") COUNT1 "
							+ "FROM TAFJ_VOC VOC, SYSCAT.TABLES OBJ "
							+ "WHERE VOC.RECID = '"
							+ sqlRecordId
							+ "' AND OBJ.TABNAME = '" + escapeLiteral(fileType) + "'";

					// On z/OS the catalog is SYSIBM.SYSTABLES, with CREATEDTS and NAME as its
					// columns, so the whole query is replaced rather than patched.
					if (zOSMode) {

						query = "SELECT VOC.RECID, VOC.XMLRECORD, VOC.ORCLFILENAME, "
								+ " OBJ.CREATEDTS,"
								+ "(SELECT  COUNT(*)  FROM \""
								+ escapeIdentifier(fileType)
								+ "\") COUNT1 "
								+ " FROM TAFJ_VOC VOC,SYSIBM.SYSTABLES OBJ "
								+ "WHERE VOC.RECID = '"
								+ sqlRecordId
								+ "' AND OBJ.NAME = '" + escapeLiteral(fileType) + "'";

					}

					results = connection.createStatement().executeQuery(query);
					while (results.next()) {
						map.put("JFile", results.getString(1));
						map.put("JFilePath", results.getString(2));
						map.put("DBFileName", results.getString(3));
						SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
						map.put("CDate", df.format(results.getDate(4)));						
						map.put("Count", results.getString(5));
					}

					closeResults(results);

					result = true;

				} catch (Exception e) {

					logger.error("STAT COMMAND : encountered exception ", e);

				} finally {

					if (results != null) {
						closeResults(results);
					}
				}
			}

			// This generic query needs no system catalog. It reads the count as column 4 and never
			// fills CDate.
			if (!result) {

				results = connection.createStatement().executeQuery(
						"SELECT ORCLFILENAME FROM TAFJ_VOC WHERE RECID = '"
								+ sqlRecordId + "'");
				while (results.next()) {
					fileType = results.getString(1);
				}
				closeResults(results);

				results = connection.createStatement().executeQuery(
						"SELECT VOC.RECID, VOC.XMLRECORD, VOC.ORCLFILENAME, "
								+ "(SELECT COUNT(*) FROM \"" + escapeIdentifier(fileType)
								+ "\") COUNT1 " + "FROM TAFJ_VOC VOC "
								+ "WHERE VOC.RECID = '" + sqlRecordId + "'");

				while (results.next()) {
					map.put("JFile", results.getString(1));
					map.put("JFilePath", results.getString(2));
					map.put("DBFileName", results.getString(3));
					map.put("Count", results.getString(4));
				}
				
				closeResults(results);
			}

		} catch (Exception e) {
			logger.error("STAT COMMAND : encountered exception ", e);
			// The message goes straight to standard output rather than into the result rows, and
			// whatever map entries were already filled are still returned.
			System.out.println(recordId + " is invalid file");
		} finally {

			// Errors while closing here are ignored, so the map is still returned.
			if (results != null) {
				try {
					closeResults(results);
				} catch (SQLException e) {

				}
			}
		}
		return (HashMap<String, String>) map;
	}

	@Override
	public void setUpSession(jSession jsession) {
		this.session = jsession;
	}

	@Override
	public List<IDBToolsResult> execute(String[] args) {
		// parseArgs replaces params on every call, so ids from earlier executions are not carried
		// over.
		parseArgs(args);
		return showInfo();
	}

	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return IDBToolsCommand.DBToolsCommandEnum.StatCommand;
	}
}

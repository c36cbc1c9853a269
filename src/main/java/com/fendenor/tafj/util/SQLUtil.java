/*
 * Static helpers that run Oracle-style SQL over JDBC: copying a table from another schema,
 * dropping tables that match a pattern, turning on session SQL trace, and reading
 * CONVERSION_TABLES, all_tables, VOC and TAFJ_VOC. Methods that take a Statement never close it,
 * and those returning a ResultSet leave it for the caller to read and close. Values compared in
 * WHERE clauses go through escapeLiteral, while table, schema and column names are joined into the
 * SQL as given. A keyword set, built lazily and filled only for the Oracle driver, backs
 * searchDBKeywords.
 */
package com.fendenor.tafj.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;

public class SQLUtil
{

	/**
	 * Built on the first searchDBKeywords call and then kept; a later call passing a different
	 * driver does not rebuild it.
	 */
	private static HashSet<String>	keyWords	= null;

	public SQLUtil()
	{
	}

	public static void moveTable(Connection destConn, String fromSchema, String orclTableName,
			String dblink) throws SQLException
	{
		String dblinkStr = "";

		if (dblink != null)
			dblinkStr = dblink;

		Statement stmt = destConn.createStatement();

		stmt.execute("CREATE TABLE " + orclTableName + " AS SELECT * FROM " + fromSchema.toUpperCase() + "."
				+ orclTableName + dblinkStr);
		stmt.execute("ALTER TABLE " + orclTableName + " add primary key (RECID)");
		stmt.close();

	}

	/**
	 * This method controls the search of database keywords in order to determine if a table is/not
	 * a database keyword. Decides on the method to load the db keywords according to the database
	 * in use.
	 * 
	 * @param driver
	 *            - the db driver to determine the used db server
	 * @param word
	 *            - the db keyword to search for.
	 * @return true or false depending on if is or not is a db keyword.
	 */
	public static boolean searchDBKeywords(String driver, String word)
	{
		boolean retVal = true;

		// The driver is read only on this first call. For any driver other than the Oracle class
		// name the set stays empty, so every lookup returns false.
		if (keyWords == null) {
			keyWords = new HashSet<String>();

			if (driver.equalsIgnoreCase("oracle.jdbc.driver.OracleDriver")) {
				loadOracleKeyWords();
			}
		}

		// Lookup is by upper case, so "select" and "Select" both match SELECT.
		if (keyWords.contains(word.toUpperCase()) == false) {
			retVal = false;
		}

		return retVal;
	}

	/**
	 * tablePattern is like '%'
	 * 
	 * @param conn
	 * @param schema
	 * @param tablePattern
	 * @return true/false
	 */
	public static boolean dropUserTables(Connection conn, String schema, String tablePattern)
	{
		// Returns true only when every matching table was dropped. The first SQL error stops the
		// loop and returns false, and tables already dropped stay gone.
		boolean retVal = false;
		Statement stmt = null;

		try {
			DatabaseMetaData meta = conn.getMetaData();

			// The schema is upper-cased to match how Oracle stores unquoted names. tablePattern is
			// a JDBC LIKE pattern passed as given, e.g. "%" for every table of the schema.
			ResultSet rs = meta.getTables(null, schema.toUpperCase(), tablePattern, null);
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				stmt = conn.createStatement();
				// CASCADE CONSTRAINTS also drops foreign keys in other tables that refer to this
				// one, so the drop is not blocked by them.
				String sql = "DROP TABLE " + tableName + " CASCADE CONSTRAINTS";
				stmt.execute(sql);
				stmt.close();
			}

			retVal = true;
		} catch (SQLException e) {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}

		return retVal;
	}

	public static ResultSet getConversionTablesByStatus(Statement statement, String status) throws SQLException
	{

		String sql = "SELECT * FROM CONVERSION_TABLES WHERE STATUS = '" + escapeLiteral(status) + "'";
		return statement.executeQuery(sql);
	}

	public static ResultSet getAllOracleTables(Statement stmt, String schemaName, String includeLikePrefix,
			String excludeLikePrefix) throws SQLException
	{
		// Each filter is added only when its prefix is not null. The value is used as a LIKE
		// pattern, so the caller supplies the wildcard: "ABC%" gives AND TABLE_NAME LIKE 'ABC%'.
		String includeStr = new String();
		String excludeStr = new String();

		if (includeLikePrefix != null) {
			includeStr = " AND TABLE_NAME LIKE '" + escapeLiteral(includeLikePrefix) + "'";
		}
		if (excludeLikePrefix != null) {
			excludeStr = " AND TABLE_NAME NOT LIKE '" + escapeLiteral(excludeLikePrefix) + "'";
		}

		// OWNER is compared exactly, so schemaName must be given in the case the dictionary stores
		// it.
		String sql = "SELECT * FROM all_tables WHERE OWNER = '" + escapeLiteral(schemaName) + "'" + includeStr
				+ excludeStr;

		ResultSet rs = null;

		try {
			rs = stmt.executeQuery(sql);
		} catch (SQLException se) {
			throw se;
		}
		return rs;
	}

	public static ResultSet getVOCAllBasicFiles(Statement stmt, String columnName, String includeLikePrefix,
			String excludeLikePrefix) throws SQLException
	{
		String includeStr = new String();
		String excludeStr = new String();

		if (includeLikePrefix != null) {
			includeStr = " AND " + columnName + " LIKE '" + escapeLiteral(includeLikePrefix) + "'";
		}
		if (excludeLikePrefix != null) {
			excludeStr = " AND " + columnName + " NOT LIKE '" + escapeLiteral(excludeLikePrefix) + "'";
		}

		// WHERE 1 = 1 lets both optional filters start with AND; with both prefixes null, every
		// VOC row is returned.
		String sql = "SELECT * FROM VOC WHERE 1 = 1 " + includeStr + excludeStr;

		ResultSet rs = null;

		try {
			rs = stmt.executeQuery(sql);
		} catch (SQLException se) {
			throw se;
		}
		return rs;
	}

	/**
	 * Turns on SQL trace for this session only when the system property temn.db.tkprof is set to
	 * something other than empty or FALSE. It returns the server process id (spid) found for the
	 * session. The result is 0 when tracing is off, when no row comes back, or when an SQL error
	 * occurs, since such errors are swallowed. Reading V$process and v$session needs the matching
	 * privileges.
	 */
	public static int setUpTKProf(Connection conn)
	{
		String prop = System.getProperty("temn.db.tkprof");
		if (prop == null || prop.length() == 0 || prop.equalsIgnoreCase("FALSE"))
			return 0;

		int val = 0;
		try {
			Statement statement = conn.createStatement();
			statement.execute("alter session set sql_trace=true");

			ResultSet rs =
					statement.executeQuery("select p.spid from V$process p,v$session s "
							+ " where p.addr=s.paddr and s.audsid=sys_context('userenv','sessionid')");
			if (rs.next()) {
				val = rs.getInt(1);
				System.out.println();
				System.out.println();
				System.out.println(".............SQLTRACE ENABLED.....with id: " + val);
				System.out.println();
				System.out.println();
			}
		} catch (SQLException s) {
			;
		}
		return val;
	}

	/**
	 * Returns the RECID of the first VOC row whose ORCLFILENAME matches, or null when there is
	 * none. The query fixes no order, so with duplicates any one of them may come back.
	 */
	public static String getVocBasicFileNameFromOracleName(Statement stmt, String orclFileName)
			throws SQLException
	{
		String retVal = null;

		String sql = "SELECT * FROM VOC WHERE ORCLFILENAME = '" + escapeLiteral(orclFileName) + "'";

		ResultSet rs = stmt.executeQuery(sql);

		if (rs.next()) {
			retVal = rs.getString("RECID");
		}

		return retVal;
	}

	public static ResultSet getVoc(Statement stmt, String basicFileName) throws SQLException
	{
		String sql = "SELECT * FROM TAFJ_VOC WHERE RECID = '" + escapeLiteral(basicFileName) + "'";

		return stmt.executeQuery(sql);
	}

	/**
	 * Looks up TAFJ_VOC by the named column and returns returnColumn from the first matching row,
	 * or null when nothing matches. Both column names are used as given.
	 */
	public static String getVoc(Statement stmt, String fileName, String queryColumn,
			String returnColumn) throws SQLException
	{
		String retVal = null;

		String sql = "SELECT * FROM TAFJ_VOC WHERE " + queryColumn + " = '" + escapeLiteral(fileName) + "'";

		ResultSet rs = stmt.executeQuery(sql);

		if (rs.next()) {
			retVal = rs.getString(returnColumn);
		}

		return retVal;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeLiteral(String value)
	{
		// String.valueOf turns null into the text "null", so a null value matches the literal
		// 'null' and not SQL NULL. For example, it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * This method loads the oracle keywords into a HashSet so we can search ir later on.
	 */
	private static void loadOracleKeyWords()
	{
		keyWords.add("ACCESS");
		keyWords.add("ELSE");
		keyWords.add("MODIFY");
		keyWords.add("START");
		keyWords.add("ADD");
		keyWords.add("EXCLUSIVE");
		keyWords.add("NOAUDIT");
		keyWords.add("SELECT");
		keyWords.add("ALL");
		keyWords.add("EXISTS");
		keyWords.add("NOCOMPRESS");
		keyWords.add("SESSION");
		keyWords.add("ALTER");
		keyWords.add("FILE");
		keyWords.add("NOT");
		keyWords.add("SET");
		keyWords.add("AND");
		keyWords.add("FLOAT");
		keyWords.add("NOTFOUND");
		keyWords.add("SHARE");
		keyWords.add("ANY");
		keyWords.add("FOR");
		keyWords.add("SIZE");
		keyWords.add("ARRAYLEN");
		keyWords.add("FROM");
		keyWords.add("NULL");
		keyWords.add("SMALLINT");
		keyWords.add("AS");
		keyWords.add("GRANT");
		keyWords.add("NUMBER");
		keyWords.add("SQLBUF");
		keyWords.add("ASC");
		keyWords.add("GROUP");
		keyWords.add("OF");
		keyWords.add("SUCCESSFUL");
		keyWords.add("AUDIT");
		keyWords.add("HAVING");
		keyWords.add("OFFLINE");
		keyWords.add("SYNONYM");
		keyWords.add("BETWEEN");
		keyWords.add("IDENTIFIED");
		keyWords.add("ON");
		keyWords.add("SYSDATE");
		keyWords.add("BY");
		keyWords.add("IMMEDIATE");
		keyWords.add("ONLINE");
		keyWords.add("TABLE");
		keyWords.add("CHAR");
		keyWords.add("IN");
		keyWords.add("OPTION");
		keyWords.add("THEN");
		keyWords.add("CHECK");
		keyWords.add("INCREMENT");
		keyWords.add("OR");
		keyWords.add("TO");
		keyWords.add("CLUSTER");
		keyWords.add("INDEX");
		keyWords.add("ORDER");
		keyWords.add("TRIGGER");
		keyWords.add("COLUMN");
		keyWords.add("INITIAL");
		keyWords.add("PCTFREE");
		keyWords.add("UID");
		keyWords.add("COMMENT");
		keyWords.add("INSERT");
		keyWords.add("PRIOR");
		keyWords.add("UNION");
		keyWords.add("COMPRESS");
		keyWords.add("INTEGER");
		keyWords.add("PRIVILEGES");
		keyWords.add("UNIQUE");
		keyWords.add("CONNECT");
		keyWords.add("INTERSECT");
		keyWords.add("PUBLIC");
		keyWords.add("UPDATE");
		keyWords.add("CREATE");
		keyWords.add("INTO");
		keyWords.add("RAW");
		keyWords.add("USER");
		keyWords.add("CURRENT");
		keyWords.add("IS");
		keyWords.add("RENAME");
		keyWords.add("VALIDATE");
		keyWords.add("DATE");
		keyWords.add("LEVEL");
		keyWords.add("RESOURCE");
		keyWords.add("VALUES");
		keyWords.add("DECIMAL");
		keyWords.add("LIKE");
		keyWords.add("REVOKE");
		keyWords.add("VARCHAR");
		keyWords.add("DEFAULT");
		keyWords.add("LOCK");
		keyWords.add("ROW");
		keyWords.add("VARCHAR2");
		keyWords.add("DELETE");
		keyWords.add("LONG");
		keyWords.add("ROWID");
		keyWords.add("VIEW");
		keyWords.add("DESC");
		keyWords.add("MAXEXTENTS");
		keyWords.add("ROWLABEL");
		keyWords.add("WHENEVER");
		keyWords.add("DISTINCT");
		keyWords.add("MINUS");
		keyWords.add("ROWNUM");
		keyWords.add("WHERE");
		keyWords.add("DROP");
		keyWords.add("MODE");
		keyWords.add("ROWS");
		keyWords.add("WITH");
	}
}

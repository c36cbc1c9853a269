/*
 * Moves table records between a relational database and an Ignite cache, where each key is
 * "TABLE*RECID" and each value is the row's XMLRECORD text passed through the encrypter. loadCache
 * bulk-loads once per instance: getSQL picks the MERGE text for the driver, and getAllTables asks
 * TAFJ_VOC and TAFJ_CACHE which tables and dictionaries belong to the cache. loadTableResultSet
 * then reads each one, converting the column by its storage type code (X, T/S, C, B). load reads
 * one record the same way, write decrypts the value and upserts it with MERGE, and delete removes
 * the row by RECID. Storage types are remembered in two maps filled by getAllTables and
 * getTableType, and in batch mode write and delete reuse stored prepared statements.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.TAFJCacheFactory;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.cache.Cache;
import javax.cache.integration.CacheLoaderException;
import javax.cache.integration.CacheWriterException;

import org.apache.ignite.IgniteException;
import org.apache.ignite.lang.IgniteBiInClosure;

/**
 * CacheStore implementation that stores the table records in an XMLRECORD field. 
 */

public class IgniteXMLClobCacheStore extends IgniteBaseCacheStore {
	/**
	 * The %s sits inside double quotes, so tableIdentifier only doubles embedded quotes for this
	 * text instead of checking characters.
	 */
	private final String sql = "SELECT RECID, XMLRECORD FROM \"%s\"";
	private final String deleteSQL = "DELETE FROM \"%s\" WHERE RECID = ?";
	/**
	 * Set by getSQL from the JDBC driver name; stays null until loadCache runs or the first write
	 * needs it.
	 */
	private String mergeSQL = null;
	private String driver = null;
	/**
	 * Null means loadCache never ran, false means a load started or failed, and true means it
	 * completed; any non-null value makes later loadCache calls return at once.
	 */
	private Boolean preLoaded = null;
	/**
	 * Storage type code from TAFJ_VOC.ISBLOB per data table name, checked by getTableType before
	 * any database lookup.
	 */
	private ConcurrentHashMap<String, String> vocTableTypes = new ConcurrentHashMap<String, String>();
	/**
	 * Storage type per dictionary table, worked out by getDictTableType.
	 */
	private ConcurrentHashMap<String, String> vocDictTypes = new ConcurrentHashMap<String, String>();
	/**
	 * CLOB or BLOB (any case) forces the dictionary column type in getDictTableType; any other
	 * value falls back to column metadata.
	 */
	private String dictType = null;

	/**
	 * IgniteTablesReadThrough overwrites the cache name set here in its own constructor.
	 */
	public IgniteXMLClobCacheStore() {
		dictType = System.getProperty("temn.tafj.jdbc.default.dict.type", null);
		cacheName = TAFJCacheFactory.getCacheProperties().getProperty("temn.cache.name.tables.writethrough", "TablesXMLClobWriteThrough");
		writeBatchMode = false;
		dataSourceLookup = TAFJCacheFactory.getCacheProperties().getProperty(CacheConstants.KEY_PROP_DATASOURCE,
				CacheConstants.DEFAULT_RESSOURCE_DATASOURCE_NAME);
	}

	@Override
	public Object load(Object obj) throws CacheLoaderException {
		// The key must be a String; a non-String key throws ClassCastException before the try
		// block.
		String sObj = (String) obj;

		if (logger.isDebugEnabled())
			logger.debug("IgniteXMLClobCacheStore::load called with key: " + sObj);

		setupIgnite();

		// With read-through off, the database is not queried and null is returned.
		if (!cacheConfiguration.isReadThrough())
			return null;

		String entry = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		try {
			conn = getConnection();
			if (conn == null)
				throw new CacheLoaderException("IgniteXMLClobCacheStore::load(String) null connection:");

			// Splits at the first '*': "CUSTOMER*1001" gives table CUSTOMER and RECID 1001; a key
			// without '*' yields null.
			int seperator = sObj.indexOf('*');

			if (seperator == -1)
				return null;

			String table = sObj.substring(0, seperator);
			String key = sObj.substring(seperator + 1, sObj.length());

			String sqlLoad = String.format(sql, tableIdentifier(table, sql)) + " WHERE RECID = ?";
			stmt = conn.prepareStatement(sqlLoad);

			stmt.setString(1, key);

			ResultSet rs = stmt.executeQuery();

			// A null closure means nothing is put into the cache here; the value returned is the
			// last matching row's, or null if no row has this RECID.
			ResultSetResult result = loadTableResultSet(null, table, getTableType(conn, table), rs);
			entry = result.getValue();

		} catch (Exception e) {
			logger.error("IgniteXMLClobCacheStore::load(String) Error: ", e);
			throw new IgniteException(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
		}
		return entry;
	}

	@Override
	public void loadCache(IgniteBiInClosure<Object, Object> clo, Object... args) throws CacheLoaderException {

		// A second call, even after a failed first one, returns without loading because preLoaded
		// is no longer null.
		if (preLoaded == null) {
			preLoaded = false;
		} else {
			return;
		}

		boolean loadAll = false;
		boolean loadDicts = false;

		if (logger.isDebugEnabled()) {
			logger.debug("IgniteXMLClobCacheStore::loadCache called.");
		}

		setupIgnite();
		// With fewer than two arguments this throws before the try block; args[1] must be a
		// CacheParameters.
		cacheParams = (CacheParameters) args[1];

		// Nothing loads when the inherited table list is missing, empty or a single empty name.
		if (tables == null || tables.length == 0 || (tables.length == 1 && tables[0].length() == 0))
			return;

		// A single ALL loads every table registered for this cache, and ALLDICTS restricts that to
		// dictionary rows; any other list is matched by name in getAllTables.
		if (tables.length == 1 && tables[0].equals("ALL")) {
			loadAll = true;
			if (logger.isDebugEnabled())
				logger.debug("IgniteXMLClobCacheStore::loadCache loading all tables.");
		} else if (tables.length == 1 && tables[0].equals("ALLDICTS")) {
			loadAll = true;
			loadDicts = true;
			if (logger.isDebugEnabled())
				logger.debug("IgniteXMLClobCacheStore::loadCache loading all tables.");
		}

		Statement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		try {
			conn = getConnection();

			if (conn == null) {
				throw new CacheLoaderException("IgniteXMLClobCacheStore::loadCache null connection:");
			}

			// Sets driver and mergeSQL now, so later writes need not look them up.
			getSQL(conn);

			// The table list is replaced by the names getAllTables found; if its query fails, the
			// list is empty or partial.
			tables = getAllTables(conn, loadDicts, tables, loadAll);

			int i = 1, nEntries = 0;
			long startTime = System.currentTimeMillis();
			stmt = conn.createStatement();

			for (String table : tables) {
				if (!testTable(table))
					continue;

				String type = getTableType(conn, table);

				if (logger.isDebugEnabled())
					logger.debug(i + " IgniteXMLClobCacheStore::loadCache Loading: " + table);

				String sqlLoad = String.format(this.sql, tableIdentifier(table, this.sql));
				// A failing query on one table is logged and skipped, so the remaining tables
				// still load.
				try {
					rs = stmt.executeQuery(sqlLoad);
				} catch (SQLException sqle) {
					logger.error("Failed to load table: " + table + " error: " + sqle.getMessage());
					continue;
				}
				ResultSetResult result = loadTableResultSet(clo, table, type, rs);

				String msg = i + " IgniteXMLClobCacheStore::loadCache Loaded table : " + table + " with "
						+ result.getCount() + " records ";
				if (result.getCount() > 0 && logger.isDebugEnabled())
					logger.debug(msg);
				nEntries += result.getCount();

				i++;
			}
			long endTime = System.currentTimeMillis();
			if (logger.isDebugEnabled())
				logger.debug("IgniteXMLClobCacheStore::loadCache finished loading " + nEntries + " records in "
						+ ((endTime - startTime) / 1000) + " seconds . Now listening...");

			// Reached only when no exception escaped the loop over the tables.
			preLoaded = true;

		} catch (Exception e) {
			logger.error("IgniteXMLClobCacheStore::loadCache Error: ", e);
			throw new IgniteException(e);

		} finally {
			try {
				if (stmt != null)
					stmt.close();

			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Just a container for ResultSet related data. ie, If calling load(..)
	 * method, value will hold the loaded record, if any. If calling loadCache(..)
	 * method and loading a table with 5 records, the count will be 5.
	 * 
	 */
	private final class ResultSetResult {
		private String value = null;
		private int count = 0;

		public ResultSetResult(String value, int count) {
			this.value = value;
			this.count = count;
		}

		public String getValue() {
			return value;
		}

		public int getCount() {
			return count;
		}
	}

	/**
	 * Reads each row, converts XMLRECORD by the storage type code, encrypts it, and passes key
	 * TABLE*RECID with the value to the closure when one is given; returns the row count and the
	 * last row's value.
	 */
	private ResultSetResult loadTableResultSet(IgniteBiInClosure<Object, Object> clo, String table, String type,
			ResultSet rs) throws SQLException, IOException, Exception {
		String entry = null;
		int nEntries = 0;
		while (rs.next()) {
			String key = rs.getString("RECID");
			entry = null;
			// X reads SQLXML, T and S plain strings, C and B LOBs; any other code, including
			// UNKNOWN from getTableType, aborts with an exception.
			if (type.equals("X")) {
				SQLXML sqlXml = rs.getSQLXML("XMLRECORD");
				entry = sqlXml.getString();
			} else if (type.equals("T") || type.equals("S")) {
				entry = rs.getString("XMLRECORD");
			} else if (type.equals("C")) {
				Clob clob = rs.getClob("XMLRECORD");
				// An absent or empty CLOB gives an empty string, not null, so the cache still
				// receives a value.
				if (clob == null || clob.length() == 0) {
					entry = new String();
				} else {
					// The whole text is taken at once; the length is cast to int, so a LOB longer
					// than Integer.MAX_VALUE cannot be read whole.
					entry = clob.getSubString(1, (int) clob.length());
				}
				if (clob != null)
					clob.free();
			} else if (type.equals("B")) {
				Blob blob = rs.getBlob("XMLRECORD");
				if (blob == null || blob.length() == 0) {
					entry = new String();
				} else {
					// The bytes are decoded with the platform default charset, the same one write
					// uses to encode them.
					byte[] buff = blob.getBytes(1, (int) blob.length());
					entry = new String(buff);
				}
				if (blob != null)
					blob.free();
			} else {
				throw(new Exception("IgniteXMLClobCacheStore::loadCache Error unrecognized tableType for " + table));
			}

			// A null string from a T or S column stays null and is passed on without encryption.
			if (entry != null) {
				entry = getEncrypter().encrypt(entry);
			}

			if(clo != null) {
				clo.apply(table + "*" + key, entry);
			}
			nEntries++;
		}
		return(new ResultSetResult(entry, nEntries));
	}
	
	/**
	 * For quoted formats, embedded quotes are doubled: A"B becomes A""B and stays one identifier.
	 * Unquoted formats accept only letters, digits and _ $ # . and throw SQLException for anything
	 * else.
	 */
	private String tableIdentifier(String table, String format) throws SQLException {
		if (format.contains("\"%s\"")) {
			return table.replace("\"", "\"\"");
		}
		for (int i = 0; i < table.length(); i++) {
			char c = table.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#' && c != '.') {
				throw new SQLException("Invalid table name: " + table);
			}
		}
		return table;
	}

	/**
	 * Skips empty names, names containing ']' or longer than 30 characters, and names containing
	 * _SEAT.
	 */
	private boolean testTable(String table) {
		if (table.equals("")) {
			return false;
		} else if (table.contains("]") || table.length() > 30) {
			return false;
		} else if (table.contains("_SEAT")) {
			return false;
		}
		return true;
	}

	private void getSQL(Connection conn) {
		try {
			driver = conn.getMetaData().getDriverName();

			// Driver names are matched by case-sensitive substring: lowercase db2, sqlserver or
			// microsoft here, uppercase H2 below.
			if (driver.contains("db2") || driver.contains("sqlserver") || driver.contains("microsoft")) {
				// Four parameters: RECID and XMLRECORD for the source row, then RECID and
				// XMLRECORD again for the insert.
				mergeSQL = "MERGE INTO %s AS D USING (VALUES (?, ?)) AS S (RECID, XMLRECORD) ON (D.RECID = S.RECID) "
						+ "WHEN MATCHED THEN UPDATE SET XMLRECORD = S.XMLRECORD WHEN NOT MATCHED THEN INSERT (RECID, XMLRECORD) VALUES (?, ?)";
			} else if (driver.contains("H2")) {
				// Only two parameters, so write binds positions 3 and 4 only when the driver is
				// not H2.
				mergeSQL = "MERGE INTO \"%s\" (RECID, XMLRECORD) KEY(RECID) VALUES (?, ?);";

			} else {
				// Parameter 1 is the RECID to match, 2 the updated XMLRECORD, and 3 and 4 the
				// inserted RECID and XMLRECORD.
				mergeSQL = "MERGE INTO %s D USING (SELECT ? RECID FROM DUAL) S ON (D.RECID = S.RECID) "
						+ "WHEN MATCHED THEN UPDATE SET D.XMLRECORD = ? WHERE D.RECID = S.RECID WHEN NOT MATCHED THEN "
						+ "INSERT (D.RECID, D.XMLRECORD) VALUES (?, ?)";
			}
		} catch (SQLException e) {
			// On failure, driver and mergeSQL keep their previous values, which may be null.
			logger.error("IgniteXMLClobCacheStore::getMergeSQL", e);
		}
	}

	/**
	 * Returns the keys of both type maps after the query fills them, so the order follows the maps
	 * rather than ORDER BY and may include entries stored earlier.
	 */
	private String[] getAllTables(Connection conn, boolean loadDicts, String[] tables, boolean loadAll) {

		PreparedStatement stmt2 = null;
		ArrayList<String> tablesList = new ArrayList<String>();

		try {
			String predicate1 = new String();
			String predicate2 = new String();

			// With "ALLDICTS", only rows with a null ORCLFILENAME pass, so only dictionary rows
			// come back; "ALL" takes every row of this cache.
			if (loadDicts)
				predicate1 = " AND ORCLFILENAME IS NULL ";

			// For tables {A, B} the loop builds " AND v.ORCLFILENAME IN (?,?,", then the trailing
			// comma becomes ")". Dictionary rows have a null ORCLFILENAME, so a named list matches
			// data tables only.
			if (!loadAll) {
				int i = 0;
				for (String table : tables) {
					if (i++ == 0)
						predicate2 = " AND v.ORCLFILENAME IN (?,";
					else
						predicate2 = predicate2 + "?,";
				}

				if (i > 0)
					predicate2 = predicate2.substring(0, predicate2.length() - 1) + ")";
			}

			String sql2 =
				"SELECT v.RECID, v.ORCLFILENAME, v.ORCLDICTNAME, v.ISBLOB " +
				"FROM TAFJ_VOC v, TAFJ_CACHE c " +
				"WHERE v.RECID = c.RECID AND c.CACHENAME = 'TablesXMLClobWriteThrough' AND v.ISBLOB != 'D' " + 
				predicate1 + predicate2 + " ORDER BY RECID";

			if (logger.isDebugEnabled())
				logger.debug("Loading tables based on query : " + sql2);

			stmt2 = conn.prepareStatement(sql2);

			// Bind the table names of the IN list
			if (!loadAll) {
				// Binds the names in the same order the placeholders were added.
				int index = 1;
				for (String table : tables)
					stmt2.setString(index++, table);
			}

			ResultSet rs2 = stmt2.executeQuery();

			while (rs2.next()) {

				String recid = rs2.getString("RECID");
				String tableName = rs2.getString("ORCLFILENAME");
				String dictName = rs2.getString("ORCLDICTNAME");
				String tableType = rs2.getString("ISBLOB");

				// A row names a table, whose type is ISBLOB, or a dictionary, whose type comes
				// from getDictTableType; rows with neither are printed to standard output and
				// skipped.
				if (tableName != null) {
					vocTableTypes.put(tableName, tableType);
				} else if (dictName != null) {
					String dType = getDictTableType(conn, dictName);
					vocDictTypes.put(dictName, dType);
				} else {
					System.out.println("IgniteXMLClobCacheStore::loadCache getAllTables error.  No table for: " + recid);
				}
			}

			rs2.close();

			for (Map.Entry<String, String> entry : vocTableTypes.entrySet())
				tablesList.add(entry.getKey());

			for (Map.Entry<String, String> entry : vocDictTypes.entrySet())
				tablesList.add(entry.getKey());

		} catch (Exception e) {
			// Errors are only logged; whatever the maps hold so far is still returned.
			logger.error("IgniteXMLClobCacheStore::loadCache getAllTables error", e);
		} finally {
			if (stmt2 != null) {
				try {
					stmt2.close();
				} catch (SQLException e) {
				}
			}
		}
		return tablesList.toArray(new String[tablesList.size()]);
	}

	/**
	 * H2 always gives S; otherwise the property forces C or B, or else the JDBC type of XMLRECORD
	 * maps CLOB to C, BLOB to B, SQLXML to X and anything else to T. Returns null when no such
	 * column is found.
	 */
	private String getDictTableType(Connection conn, String table) throws SQLException {

		String type = null;

		if (conn.getMetaData().getDriverName().toUpperCase().contains("H2")) {
			type = "S";
		} else if (dictType != null && dictType.equalsIgnoreCase("CLOB")) {
			type = "C";
		} else if (dictType != null && dictType.equalsIgnoreCase("BLOB")) {
			type = "B";
		} else {
			ResultSet rs = conn.getMetaData().getColumns(null, null, table, "XMLRECORD");

			if (rs.next()) {
				int completeSize = rs.getInt("DATA_TYPE");

				if (completeSize == Types.CLOB)
					type = "C";
				else if (completeSize == Types.BLOB)
					type = "B";
				else if (completeSize == Types.SQLXML)
					type = "X";
				else
					type = "T";
			}
			rs.close();
		}

		return type;
	}

	/**
	 * Checks the table map, then the dictionary map, and only then queries the database, storing
	 * the answer.
	 */
	private String getTableType(Connection conn, String table) {
		String type = null;

		if ((type = vocTableTypes.get(table)) != null) {
			return type;
		}
		if ((type = vocDictTypes.get(table)) != null) {
			return type;
		}

		// Text up to the first '.' is dropped, so "S.F_X" is looked up and stored as "F_X", while
		// the map checks above use the name as given.
		String vocTable = table;
		int seperator = table.indexOf('.');

		if (seperator != -1) {
			vocTable = table.substring(seperator + 1, table.length());
		}

		PreparedStatement stmt1 = null;
		String sql1 = "SELECT ISBLOB FROM TAFJ_VOC WHERE ORCLFILENAME = ?";

		try {
			// Names starting with D_ are treated as dictionaries.
			if (vocTable.startsWith("D_")) {
				type = getDictTableType(conn, vocTable);
				vocDictTypes.put(vocTable, type);
			} else {
				stmt1 = conn.prepareStatement(sql1);
				stmt1.setString(1, vocTable);
				ResultSet rs1 = stmt1.executeQuery();
				if (rs1.next()) {
					type = rs1.getString(1);
				}
				// A name missing from TAFJ_VOC is stored as UNKNOWN, which loadTableResultSet
				// rejects.
				if (type == null)
					type = "UNKNOWN";
				vocTableTypes.put(vocTable, type);
			}
		} catch (SQLException e) {
			// On an SQL error the type stays null and nothing is stored, so the next call queries
			// again.
			logger.error("IgniteXMLClobCacheStore::getTableType error", e);
		} finally {
			if (stmt1 != null) {
				try {
					stmt1.close();
				} catch (SQLException e) {
				}
			}
		}
		return type;

	}
	
	@Override
	public void delete(Object obj) throws CacheWriterException {

		setupIgnite();

		// With write-through off, the database row is left untouched.
		if (!cacheConfiguration.isWriteThrough())
			return;
		
		PreparedStatement stmt = null;
		Connection conn = null;
		String sqlDelete;
		Hashtable<String, PreparedStatement> prepStmtTable = null;

		if (appServerMode == null)
			appServerMode = CacheUtils.getAppServerMode();

		try {
			conn = getConnection();

			if (conn == null)
				throw(new Exception("IgniteXMLClobCacheStore::delete, null connection."));

			if (logger.isDebugEnabled())
				logger.debug(" conn: " + conn.hashCode() + " IgniteXMLClobCacheStore::delete called with key "
						+ obj);

			// With no '*', indexOf gives -1 and substring throws, which is rethrown as
			// CacheWriterException.
			int seperator = ((String) obj).indexOf('*');

			String table = ((String) obj).substring(0, seperator);
			String key = ((String) obj).substring(seperator + 1, ((String) obj).length());

			sqlDelete = String.format(deleteSQL, tableIdentifier(table, deleteSQL));

			// In batch mode, statements are kept in a Hashtable keyed by SQL text, so repeated
			// deletes on one table add to one batch that is not executed here; otherwise a
			// statement is prepared and closed on each call.
			if (getWriteBatchMode() && (prepStmtTable = preparedDeleteStmt.get()) == null) {
				prepStmtTable = new Hashtable<String, PreparedStatement>();
				stmt = conn.prepareStatement(sqlDelete);
				prepStmtTable.put(sqlDelete, stmt);
				preparedDeleteStmt.set(prepStmtTable);
			} else if (getWriteBatchMode() && (stmt = prepStmtTable.get(sqlDelete)) == null) {
				stmt = conn.prepareStatement(sqlDelete);
				prepStmtTable.put(sqlDelete, stmt);
			} else if (getWriteBatchMode()) {
				stmt = prepStmtTable.get(sqlDelete);
			} else {
				stmt = conn.prepareStatement(sqlDelete);
			}

			stmt.setString(1, key);

			if (getWriteBatchMode())
				stmt.addBatch();
			else
				stmt.executeUpdate();
		} catch (Exception e) {
			logger.error("IgniteXMLClobCacheStore::Error in delete with Key: " + obj, e);
			throw new CacheWriterException(e.getMessage());
		} finally {
			// Batched statements stay open for later execution; only single-use ones are closed.
			if ((!getWriteBatchMode()) && stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
				}
		}
	}

	@Override
	public void write(Cache.Entry<? extends Object, ? extends Object> entry) throws CacheWriterException {

		setupIgnite();

		if (!cacheConfiguration.isWriteThrough())
			return;
		
		PreparedStatement stmt = null;
		Connection conn = null;

		Hashtable<String, PreparedStatement> prepStmtTable = null;
		String key = null;
		String type = null;
		
		try {
			conn = getConnection();

			if (conn == null)
				throw(new Exception("IgniteXMLClobCacheStore::write, null connection."));

			key = (String) entry.getKey();

			int seperator = key.indexOf('*');

			String table = key.substring(0, seperator);
			String id = key.substring(seperator + 1, key.length());

			if (logger.isDebugEnabled())
				logger.debug(" conn: " + conn.hashCode() + " IgniteXMLClobCacheStore::write: writing table/recId: "
						+ table + "/" + id);

			// Sets mergeSQL and also driver, which the binding below reads, when loadCache has not
			// run first.
			if (mergeSQL == null)
				getSQL(conn);

			// Only the H2 form quotes the placeholder, so for other drivers tableIdentifier checks
			// the characters of the name.
			String sqlMerge = String.format(mergeSQL, tableIdentifier(table, mergeSQL));

			type = getTableType(conn, table);

			if (getWriteBatchMode() && (prepStmtTable = preparedMergeStmt.get()) == null) {
				prepStmtTable = new Hashtable<String, PreparedStatement>();
				stmt = conn.prepareStatement(sqlMerge);
				prepStmtTable.put(sqlMerge, stmt);
				preparedMergeStmt.set(prepStmtTable);
			} else if (getWriteBatchMode() && (stmt = prepStmtTable.get(sqlMerge)) == null) {
				stmt = conn.prepareStatement(sqlMerge);
				prepStmtTable.put(sqlMerge, stmt);
			} else if (getWriteBatchMode()) {
				stmt = prepStmtTable.get(sqlMerge);
			} else if (!getWriteBatchMode()) {
				stmt = conn.prepareStatement(sqlMerge);
			}
			
			// Reverses the encryption applied when records are loaded, so the database holds the
			// plain text.
			String val = getEncrypter().decrypt((String) entry.getValue());
			
			// Position 1 is always the RECID; for drivers other than H2, positions 3 and 4 repeat
			// the RECID and value for MERGE's insert branch.
			stmt.setString(1, id);

			if (type.equals("X")) {
				SQLXML sqlXML = conn.createSQLXML();
				sqlXML.setString(val);

				stmt.setSQLXML(2, sqlXML);

				if (!driver.contains("H2")) {
					stmt.setString(3, id);
					stmt.setSQLXML(4, sqlXML);
				}
			} else if (type.equals("T") || type.equals("S")) {
				stmt.setString(2, val);

				if (!driver.contains("H2")) {
					stmt.setString(3, id);
					stmt.setString(4, val);
				}
			} else if (type.equals("C")) {
				Clob clob = conn.createClob();
				clob.setString(1, val);

				stmt.setClob(2, clob);

				if (!driver.contains("H2")) {
					stmt.setString(3, id);
					stmt.setClob(4, clob);
				}
			} else if (type.equals("B")) {
				Blob blob = conn.createBlob();
				// getBytes uses the platform default charset, matching the decoding in
				// loadTableResultSet.
				blob.setBytes(1, val.getBytes());

				stmt.setBlob(2, blob);

				if (!driver.contains("H2")) {
					stmt.setString(3, id);
					stmt.setBlob(4, blob);
				}
			}

			if (getWriteBatchMode())
				stmt.addBatch();
			else
				stmt.executeUpdate();
			
			// The inherited counter also counts rows that were only added to a batch.
			totalRows++;
			if(logger.isDebugEnabled())
				logger.debug("IgniteXMLClobCacheStore::write writing : " + key + " totalRows written now: " + totalRows);
			

		} catch (Exception e) {
			logger.error("IgniteXMLClobCacheStore::Error in write with Key:: " + key + " tableType: " + type, e);
			throw new CacheWriterException("IgniteXMLClobCacheStore::Error in write with Key: " + key, e);
		} finally {
			if (!getWriteBatchMode() && stmt != null) {
				try {
					stmt.close();
				} catch (java.sql.SQLException e) {
				}
			}
		}
	}
}

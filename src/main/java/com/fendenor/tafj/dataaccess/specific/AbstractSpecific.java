/*
 * Supplies the default, vendor-neutral implementation of JDBCSpecific. Most methods build SQL text
 * from the constants below and their arguments, and a smaller group runs statements through a
 * T24JDBCConnection or a plain JDBC Connection against the TAFJ_VOC, TAFJ_WORK and TAFJ_PROCESS
 * tables. Query translation goes through JQLtoSQLResult, whose JQLValue vector holds bind values
 * in the order their '?' placeholders appear, so appendInClause and constructItypeDefClause must
 * add values in step with the SQL they emit. Settings read once from TAFJSystem at class load, and
 * the static _sessionPrefixNameView, are shared by every instance. Many methods here only return
 * null, false, -1, an empty Optional or their input unchanged, or do nothing.
 */
package com.fendenor.tafj.dataaccess.specific;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDatabase;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.jParser;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.UTF8Decoder;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.json.IJsonProvider;
import com.fendenor.tafj.dataaccess.json.JsonProviderFactory;
import com.fendenor.tafj.dataaccess.view.FieldInfo;
import com.fendenor.tafj.dataaccess.view.ImportWorkStatus;
import com.fendenor.tafj.dataaccess.view.TAFJWork;
import com.fendenor.tafj.jql.jQLColumn;
import com.fendenor.tafj.jql.jQLConditions;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Abstract base for the database specific classes.
 * <p>
 * The Database specific classes are used to implement queries which are
 * specific to each database vendor
 *
 */

public abstract class AbstractSpecific implements JDBCSpecific, Serializable {

	/**
	 * Shared by all instances and used for the increment-value warning, SQL errors in
	 * handleIncrementQuery, the right-justify warning and failures in executeSQLQueryForbSelect.
	 */
	final static Logger logger = LoggerFactory.getLogger("DATABASE");
	private static final long serialVersionUID = -9200409462248486836L;

	/**
	 * Vendor error codes, compared as text in doesSqlErrorMatch against String.valueOf of the
	 * SQLException error code. While a code is null, String.equalsIgnoreCase(null) returns false,
	 * so that error type never matches. These are static, so a value assigned anywhere applies to
	 * every instance.
	 */
	public static String ERROR_CODE_TABLE_DOESNT_EXIST = null;
	public static String ERROR_CODE_TABLE_ALREADY_EXIST = null;
	public static String ERROR_CODE_DEADLOCK_DETECTED = null;
	public static String ERROR_CODE_FIELD_DOESNT_EXIST = null;
	public static String ERROR_CODE_VIEW_DOESNT_EXIST = null;
	public static String ERROR_CODE_SYNONYM_DOESNT_EXIST = null;
	public static String ERROR_CODE_LOCKING_NOWAIT = null;
	public static String ERROR_CODE_UPDATE_CONFLICT_ON_TABLE = null;
	/**
	 * Used only as a second match for ERROR_CODE_UPDATE_CONFLICT_ON_TABLE. As long as it holds N/A
	 * it cannot equal the decimal text of an int error code, so it adds no match until it is
	 * reassigned.
	 */
	public static String ERROR_CODE_TABLE_HAS_CHANGED = "N/A";

	/**
	 * Each SELECT prefix ends with "FROM " so a table name can be appended directly, for example
	 * SELECT_RECID_STRING + "\"T\"" gives SELECT RECID FROM "T".
	 */
	protected static final String SELECT_RECID_XML = "SELECT RECID, XMLRECORD FROM ";
	protected static final String SELECT_XML = "SELECT XMLRECORD FROM ";
	protected static final String SELECT_RECID_STRING = "SELECT RECID FROM ";
	protected static final String SELECT_ALL = "SELECT * FROM ";
	/**
	 * Leading space so it can be appended straight after a table name or WHERE clause; returned as
	 * is by getDefaultOrderByClause.
	 */
	protected static final String ORDER_BY_STRING = " ORDER BY RECID";
	protected static final String ID_COLUMN_NAME = "RECID";

	/**
	 * Left open on purpose: callers append a comma-separated list and then the closing parenthesis
	 * themselves, as getDeleteStmt and getDefaultSelectClause do.
	 */
	public static final String WHERE_IN_CLAUSE = " WHERE RECID IN ( ";

	public static final String ORDER_BY = "ORDER BY";
	
	/**
	 * Each ends with a comma and space so several ORDER BY terms can be chained one after another.
	 */
	protected static final String ASC_NULL_FIRST = " ASC NULLS FIRST, ";
	protected static final String NULL_LAST = " NULLS LAST, ";

	/**
	 * Prefixes of the multivalue and subvalue elements in an XMLRECORD. The begin prefixes have no
	 * closing ">" because doTransformToDynArray reads the position number that follows the two
	 * prefix characters, as in <m3>.
	 */
	protected static final String MVTAGBEGIN = "<m";
	protected static final String MVTAGEND = "</m";
	protected static final String SVTAGBEGIN = "<s";
	protected static final String SVTAGEND = "</s";

	/**
	 * Closes a quoted id and starts the next one. In appendInClause, ids A and B give 'A', 'B',
	 * and trimming the last two characters removes only the ", " and keeps the closing quote.
	 */
	public static final String QUOTE_COMMA = "', ";
	/**
	 * Vendor tags that constructItypeDefClause compares with ==, not equals. A value matches only
	 * when it is the same String instance, which holds for these interned constants and
	 * compile-time literals but not for a string built at run time.
	 */
	protected static final String ORACLE = "ORACLE";
	protected static final String DB2 = "DB2";
	protected static final String MSSQL = "MSSQL";
	protected static final String H2 = "H2";
	protected static final String POSTGRESQL = "POSTGRESQL";
	protected static final String ALL = "ALL";
	/**
	 * Tri-state values: DONT_KNOW until a check has been made, then YES or NO.
	 */
	public static int DONT_KNOW = 0;
	public static int YES = 1;
	public static int NO = -1;
	/**
	 * Per-instance tri-state flags that start as DONT_KNOW.
	 */
	public int IS_WEBSPERERE = DONT_KNOW;
	public int IS_WEBLO = DONT_KNOW;
	
	/**
	 * Pattern of eight digits, year then month then day, the same layout as the YYYYMMDD text
	 * produced by TranslateToPDATE.
	 */
	protected SimpleDateFormat defaultFormatter = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Transient, so they are not serialized with this object and are null again after
	 * deserialization.
	 */
	protected transient PreparedStatement openCursorsStmt = null;
	protected transient PreparedStatement maxCursorsStmt = null;
	/*
	 * VOC queries
	 */
	protected static final String VOC_INSERT_QUERY = "INSERT INTO TAFJ_VOC"
			+ "(RECID, ORCLFILENAME, ORCLDICTNAME, ISBLOB, ISRIGHTJUSTIFIED,TABLEID)"
			+ " VALUES(?,?,?,?,?,?)";

	/**
	 * Unlike VOC_INSERT_QUERY, RECID is the last parameter here, so binders must set the five
	 * values first and the key in position six.
	 */
	protected static final String VOC_UPDATE_QUERY = "UPDATE TAFJ_VOC SET "
			+ "ORCLFILENAME = ?, ORCLDICTNAME = ?, ISBLOB = ?, ISRIGHTJUSTIFIED = ?,TABLEID = ? WHERE RECID = ?";

	/**
	 * Ten columns, one parameter: the VOC record id. getVocSelectQuery returns this text.
	 */
	protected static final String VOC_SELECT_QUERY = 
			"SELECT RECID, ORCLFILENAME, ORCLDICTNAME, ISBLOB, ISRIGHTJUSTIFIED,ISREADONLY," +
			"ASSOCIATED,PDATEALIAS, OTHERATTRIBUTES,TABLEID FROM TAFJ_VOC WHERE RECID = ? ";

	/**
	 * Reads only the first five VOC columns, for tables created before ISREADONLY, ASSOCIATED,
	 * PDATEALIAS, OTHERATTRIBUTES and TABLEID existed.
	 */
	protected static final String VOC_BC_SELECT_QUERY = "SELECT RECID, ORCLFILENAME, ORCLDICTNAME, ISBLOB, ISRIGHTJUSTIFIED FROM TAFJ_VOC WHERE RECID = ? ";
	
	/**
	 * The %s is filled with the table name by String.format, the RECID is bound through the '?'.
	 * Both are used for hash tables by getInsertStatementForHashTable and
	 * getDeleteStatementForHashTable.
	 */
	protected static final String INSERT_NONEXSITING_ROW = "INSERT INTO %s (RECID) VALUES(?)";
	protected static final String DELETE_NONEXSITING_ROW = "DELETE FROM %s WHERE RECID = ?";


	/** The associated session for this instance. */

	protected final transient jSession _session;

	// true if framework is in DoubleByte mode,
	// false if in SingleByte.
	protected static boolean isDoubleByte = (TAFJSystem.getInstance().getProperty("singlebytesep") == null) ? true
			: false;

	protected static final UTF8Decoder utf8Encoder = new UTF8Decoder();

	/**
	 * Read once at class load; null when the property is not set.
	 */
	protected final static String indexTableSpaceName = TAFJSystem
			.getInstance().getProperty(
					"temn.tafj.jdbc.index.tablespace.name");

	// To store the hashCode of the
	// last UniqueIdParams processed
	protected int uniqueParamsHashcode = 0;

	/**
	 * String.format templates: the unique one takes table and column, the not-null one takes
	 * table, column and the column's type text.
	 */
	protected static String ALTER_UNIQUE_CONST = "ALTER TABLE %s ADD UNIQUE INDEX(%s)";
	protected static String ALTER_NOT_NULL_COL = "ALTER TABLE %s ALTER COLUMN %s %s NOT NULL";

	/**
	 * Created on the first call to getJsonProvider and then shared by every instance.
	 */
	protected static IJsonProvider jsonProvider = null;

	/**
	 * Boolean.parseBoolean gives true only for the text true, ignoring case; any other value gives
	 * false. When true, JSON conditions use camelCase field names and paths of the form [a].*[b];
	 * when false, they use the column name and zero-based [a][b] indexes.
	 */
	protected static Boolean useTransactFieldJson = Boolean
			.parseBoolean(TAFJSystem
					.getInstance()
					.getProperty(
							ConstantsKeyDatabase.KEY_PROP_USE_TRANSACT_FIELDNAME_JSON,
							ConstantsKeyDatabase.KEY_PROP_USE_TRANSACT_FIELDNAME_JSON));

	/**
	 * Read once at class load; null if the property is missing.
	 */
	protected static String defaultTableType = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.default.table.type");
	
	/**
	 * Static and shared: each constructor whose session prefix does not start with V_ overwrites
	 * it, so all instances use the prefix of the last such session. It is put in front of the
	 * database function names built below, such as tafjrightjustify and extractValueJS.
	 */
	protected static String _sessionPrefixNameView = "";

	/**
	 * Basic constructor
	 *
	 * @param session
	 *            The associated {@link jSession} for this instance.
	 */
	public AbstractSpecific(jSession session) {
		// The session may be null here, but getMultiValueWhereClause, getDefaultUnionClause and
		// executeSQLQueryForbSelect dereference _session and need a non-null one.
		this._session = session;
		// Prefixes starting with V_ are not copied, so the static prefix keeps its previous value,
		// which starts out as the empty string.
		if (_session!=null && !_session.prefixNameView.startsWith("V_"))
		{
			_sessionPrefixNameView = _session.prefixNameView;
		}
	}

	/**
	 * Checks the increment value stored in the database against the one of
	 * the given parameters and overrides it with the database value if they
	 * differ.
	 *
	 * @param connection
	 *            The connection to use
	 * @param query
	 *            Query reading the increment value of a sequence
	 * @param idParams
	 *            The parameters to check and update
	 */
	protected void handleIncrementQuery(T24JDBCConnection connection,
			String query, UniqueIdParams idParams) {
		// The statement is closed in the finally block; any SQLException from it is ignored so the
		// caller always gets control back.
		PreparedStatement pst = null;
		try {
			int incrementVal = idParams.getIncrementValue();
			String fileName = idParams.getSeqName();
			// The hash code acts as a marker for which params object was checked. The stored hash
			// is set only while it is still 0, so it keeps the first object's hash, and params
			// with any other hash pass the condition below and query the database on each call.
			int currentParamsHashcode = idParams.hashCode();
			// Check to see if incrementVal is needed.
			// If we have a different UniqueIdParams object
			// we should recheck.
			if (idParams.incrementValueChecked() == 0
					|| (currentParamsHashcode != uniqueParamsHashcode)) {

				// If we have not initialized uniqueParamsHashcode
				// set with current params.
				if (uniqueParamsHashcode == 0) {
					uniqueParamsHashcode = currentParamsHashcode;
				}

				// The query must have exactly one placeholder, bound to the sequence name below,
				// and its first result column must be the increment value.
				pst = connection.prepareStatement(query);

				pst.setString(1, fileName);
				try (ResultSet srRequest = pst.executeQuery()) {
					// With no row, the params are neither changed nor flagged as checked, so the
					// next call queries again.
					if (srRequest.next()) {
						// check to see that the value
						// in the db equals the incrementVal
						// if not log the details
						int incrementValInDb = srRequest.getInt(1);
						// Example: the params carry 1 and the database holds 10, so a warning is
						// logged and the params are set to 10 before being flagged as checked.
						if (incrementValInDb != incrementVal) {
							logger.warn("Increment val in db is "
									+ incrementValInDb + " but "
									+ incrementVal + " passed.  "
									+ "Overriding with db value.");
							// overwrite with the db value
							idParams.setIncrementValue(incrementValInDb);
						}
						// make sure it is flagged as checked
						idParams.setIncrementValueChecked(idParams.hashCode());
					}

				}

			}

		} catch (SQLException e) {
			// The error is logged and not rethrown; the params keep the increment they came with.
			logger.error("Error in getUniqueId: ", e);
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
			} catch (SQLException e) {
				// noop
			}
		}
	}

	/**
	 * Extract the wrapped JDBC Connection for use
	 *
	 * @param tafjConnection
	 *            The tafjConnection with the wrapped connection inside
	 * @return Connection The JDBC Connection that has been wrapped
	 * @exception SQLException
	 *                Error during the extraction
	 */
	public Connection getWrappedConnection(T24JDBCConnection tafjConnection)
			throws SQLException {
		// Both branches go through DatabaseMetaData.getConnection, which returns the JDBC
		// Connection that produced the metadata and so reaches past the wrapper.
		Connection connection = null;
		// A closed external connection cannot give its wrapper, so a managed connection is
		// requested instead.
		if (tafjConnection.isExternalConnection() && tafjConnection.isClosed()) {
			connection = tafjConnection.getManagedConnection(null)
					.getMetaData().getConnection();
		} else {
			connection = tafjConnection.getConnectionWrapper().getMetaData()
					.getConnection();
		}

		return connection;
	}

	/**
	 * Setup the query that will be used by T24JDBCConnection to write a record
	 *
	 * @return The write query as a String
	 */
	@Override
	public String getVocInsertQuery() {
		// Eleven parameters in this order: RECID, ORCLFILENAME, ORCLDICTNAME, ISRIGHTJUSTIFIED,
		// ISBLOB, XMLRECORD, ISREADONLY, ASSOCIATED, PDATEALIAS, OTHERATTRIBUTES, TABLEID.
		// ISRIGHTJUSTIFIED comes before ISBLOB here, unlike VOC_INSERT_QUERY.
		return "INSERT INTO TAFJ_VOC (RECID,ORCLFILENAME,ORCLDICTNAME,ISRIGHTJUSTIFIED, ISBLOB, XMLRECORD,ISREADONLY,ASSOCIATED, PDATEALIAS,OTHERATTRIBUTES,TABLEID) "
				+ "VALUES (?,?,?,?,?,?,?,?,?,?,?)";
	}

	/**
	 * Setup the query that will be used by T24JDBCConnection to update a record
	 *
	 * @return The update query as a String
	 */
	@Override
	public String getVocUpdateQuery() {
		// Nine values to set, then RECID as the tenth parameter.
		return "UPDATE TAFJ_VOC SET ORCLFILENAME=?, ORCLDICTNAME = ?, ISRIGHTJUSTIFIED = ?, ISBLOB = ?, ISREADONLY = ?,ASSOCIATED = ?, PDATEALIAS = ?, OTHERATTRIBUTES = ?, TABLEID = ? WHERE RECID=?";
	}

	@Override
	public String getBackCompatibityVocSelectQuery() {
		return VOC_BC_SELECT_QUERY;
	}

	@Override
	public String getBackCompatibityVocInsertQuery() {
		// Six parameters, stopping at XMLRECORD, for the older VOC layout also served by
		// getBackCompatibityVocSelectQuery.
		return "INSERT INTO TAFJ_VOC (RECID,ORCLFILENAME,ORCLDICTNAME,ISRIGHTJUSTIFIED, ISBLOB, XMLRECORD) "
				+ "VALUES (?,?,?,?,?,?)";
	}

	@Override
	public String getBackCompatibityVocUpdateQuery() {
		// Four values, then RECID as the fifth parameter.
		return "UPDATE TAFJ_VOC SET ORCLFILENAME=?, ORCLDICTNAME = ?, ISRIGHTJUSTIFIED = ?, ISBLOB = ? WHERE RECID=?";
	}

	/**
	 * Setup the query that will be used by T24JDBCConnection to read a record
	 *
	 * @return The read query as a String
	 */
	@Override
	public String getVocSelectQuery() {
		return VOC_SELECT_QUERY;
	}

	/**
	 * Method to return the ID_COLUMN_NAME
	 *
	 * @return The RECID value for the query
	 */
	@Override
	public String getIDColumnName() {
		return ID_COLUMN_NAME;
	}

	/**
	 * Method to get the default order by clause
	 *
	 * @return String for ORDER BY query
	 */
	@Override
	public String getDefaultOrderByClause() {
		return ORDER_BY_STRING;
	}

	/**
	 * Construct a clear file query based on a SQLTable
	 */
	@Override
	public String getClearFileStmt(String tableName) {
		// use truncate
		if (TAFJSystem.getInstance().getProperty(
				"temn.tafj.db.use.truncate.for.clearfile", true)) {
			// The property defaults to true, so TRUNCATE is used unless it is set to false. The
			// name is used as given, so the caller passes an already converted table name.
			return "TRUNCATE TABLE " + tableName;
		}

		// use delete otherwise
		return "DELETE FROM " + tableName;

	}

	/**
	 *
	 * Method to get the ID of the current process (a String).
	 *
	 * @param connection
	 *
	 * @return String ID of the process, null by default
	 */
	@Override
	public String getProcessId(Connection connection) {
		// No process id by default.
		return null;
	}

	/**
	 * 
	 * @param tConnection
	 * @return the session id, null by default
	 */
	@Override
	public String getSessionId(T24JDBCConnection tConnection) {
		return null;
	}
	/**
	 * Get Insert clob query
	 *
	 * @return String insert clob query
	 */
	@Override
	public String getInsertClob(String tableName, jTable clobTable) {
		// THREE_COLUMN tables also have STRRECORD, which is set to NULL so the record lives only
		// in XMLRECORD. In both forms the bind order is XMLRECORD first, then RECID.
		TableType tableType = clobTable.getType();
		if (tableType == TableType.THREE_COLUMN)
			return "INSERT INTO " + tableName
					+ "(STRRECORD, XMLRECORD,RECID) VALUES (NULL,?,?)";

		return "INSERT INTO " + tableName + "(XMLRECORD,RECID) VALUES (?,?)";
	}

	/**
	 * Get Update clob query
	 *
	 * @return String update clob query
	 */
	@Override
	public String getUpdateClob(String tableName, jTable clobTable) {
		// Same column rule as getInsertClob: STRRECORD is cleared for THREE_COLUMN tables, and the
		// parameters are XMLRECORD then RECID.
		TableType tableType = clobTable.getType();

		if (tableType == TableType.THREE_COLUMN)
			return "UPDATE " + tableName
					+ " SET STRRECORD=NULL, XMLRECORD = ? WHERE RECID = ?";

		return "UPDATE " + tableName + " SET XMLRECORD = ? WHERE RECID = ?";
	}

	/**
	 *
	 * Construct a delete query on a SQLTable with a list of records
	 *
	 * @param tableName
	 *            The name of the Table
	 * @param keys
	 *            The name of the records to delete
	 * @return A delete query that will delete all the following records
	 */
	@Override
	public String getDeleteStmt(String tableName, String keys[]) {
		// DELETE FROM TABLENAME WHERE RECID IN ( ?, ..., ?)
		String deleteQuery = "DELETE FROM " + convertTableName(tableName)
				+ WHERE_IN_CLAUSE;
		// Builds one "?, " per key and then drops the final comma and space: three keys give
		// DELETE FROM "T" WHERE RECID IN ( ?, ?, ? ).
		String questionStr = new String();
		for (int iLoop = 0; iLoop < keys.length; iLoop++) {
			questionStr += "?, ";
		}

		// With an empty keys array the string is still empty and substring(0, -2) throws
		// StringIndexOutOfBoundsException, so at least one key is required.
		questionStr = questionStr.substring(0, questionStr.length() - 2)
				+ " )";

		return deleteQuery + questionStr;

	}

	/**
	 * Return the maximum number of open cursors per session.
	 */
	@Override
	public int getMaxOpenCursorsPerSession(T24JDBCConnection conn) {
		// Fixed limit here; the connection argument is not consulted.
		return 200;
	}

	/**
	 * Return the IS NOT NULL clause
	 *
	 * @see com.fendenor.tafj.dataaccess.specific.JDBCSpecific#getIsNotNullClause
	 * (java.lang.String)
	 */
	@Override
	public String getIsNotNullClause(String colName, jQLColumn jqlColumn) {
		// Returns only the operator; the caller places the column before it. getIsNullClause, by
		// contrast, includes colName itself.
		return " IS NOT NULL";
	}

	/**
	 * Return the IS NULL clause for the given column
	 *
	 * @see com.fendenor.tafj.dataaccess.specific.JDBCSpecific#getIsNullClause(
	 * java.lang.String)
	 */
	@Override
	public String getIsNullClause(String colName, jQLColumn jqlColumn) {
		return colName + " IS NULL";
	}

	/**
	 * @return null, not supported by default
	 */
	@Override
	public String getLastDatabaseSQL(String noSessions) {
		return null;
	}

	/**
	 * @return null, not supported by default
	 */
	@Override
	public String getLastTableSpaceSQL(String noSessions) {
		return null;
	}

	@Override
	public boolean supportsLogicalCursorCaching() {
		return false;
	}

	/**
	 * Builds the default SELECT RECID clause, restricted to the ids of an
	 * embeddable select list if one is given.
	 */
	@Override
	public String getDefaultSelectClause(String tableNameWithSchema, jVar var,
			jTable clobTable, JQLtoSQLResult jQLResult) {
		// Example: name S.T, no clobTable, and a var whose embeddable list holds A and B gives
		// SELECT RECID FROM "S.T" WHERE RECID IN ( 'A', 'B') .
		StringBuffer defaultClause = new StringBuffer();
		TableType tableType = null;

		// Without a clobTable the type stays null, and convertTableName then quotes the whole
		// name, schema included, as one identifier.
		if (clobTable != null) {
			tableType = clobTable.getType();
		}
		defaultClause.append(SELECT_RECID_STRING).append(
				convertTableName(tableNameWithSchema, tableType));

		// Only an embeddable select list is turned into an IN clause; otherwise the statement
		// selects every RECID of the table.
		if (var != null && var.getSelectList() != null
				&& var.getSelectList().isEmbeddable()) {
			// appendInClause returns null for an empty list, in which case no WHERE is added at
			// all.
			String whereClause = appendInClause(var, jQLResult);
			if (whereClause != null) {
				defaultClause.append(WHERE_IN_CLAUSE);
				defaultClause.append(whereClause).append(") ");
			}
		}

		return defaultClause.toString();
	}

	/**
	 * Returns the expression converting PDATE to a YYYYMMDD string.
	 */
	
	public String TranslateToPDATE()
	{
		// Expression that formats the PDATE column as YYYYMMDD text, with no alias, for use
		// outside the select list.
		return "TO_CHAR(PDATE,'YYYYMMDD')";
	}

	/**
	 * Returns the expression converting PDATE to a YYYYMMDD string, with an alias.
	 */
	public String TranslateToPDATEWithAlias(String alias)
	{
		return String.format("TO_CHAR(PDATE,'YYYYMMDD') AS  %s ",alias);
	}

	/**
	 * Only occurrences before the first " FROM " get the aliased form, so the select list keeps
	 * the alias as a column name while WHERE and ORDER BY get the bare expression. pdateAlias is
	 * used as a regular expression by String.replaceAll.
	 */
	public String TranslateToPDATE(String query,String pdateAlias)
	{
		StringBuffer clause = new StringBuffer();
		
		try {
			// Example: alias X and SELECT RECID, X FROM T WHERE X = ? gives SELECT RECID,
			// TO_CHAR(PDATE,'YYYYMMDD') AS  X  FROM T WHERE TO_CHAR(PDATE,'YYYYMMDD') = ?.
			int offset = query.indexOf(" FROM "); 
			clause.append(query.substring(0,offset).replaceAll(pdateAlias, TranslateToPDATEWithAlias(pdateAlias)));
			clause.append(query.substring(offset,query.length()).replaceAll(pdateAlias, TranslateToPDATE()));				
		} catch (Exception e) {
			// Without " FROM ", indexOf returns -1 and substring throws; the catch then replaces
			// every occurrence with the bare expression. Any other exception from the block also
			// ends up here.
			clause.append(query.replaceAll(pdateAlias, TranslateToPDATE()));
		}		
		
		return clause.toString();
	}


	/**
	 * Standard union of two physical tables.
	 */
	@Override
	public String getDefaultUnionClause(jTableDescriptor mainUnionTableDecriptor, jTableDescriptor auxiliaryUnionTable, String query) {
		// Wraps a RECID query into SELECT RECID FROM ( main ) a UNION SELECT RECID FROM (
		// auxiliary ) b, with an optional outer ORDER BY. Both halves keep %s where the table or
		// view name goes, and these are filled only at the end. The query must contain " FROM ";
		// otherwise substring(0, -1) throws.
		String StandardSelectStatement = "SELECT RECID FROM ( ";
		StringBuffer unionClause = new StringBuffer();
		boolean isnullorderby = false;
		String orderbyClause = "";
		String orderbyClause1 = "";
		String unionClause1 = "";
		String orderbyClause3 = "";

		// Example: SELECT RECID FROM T becomes SELECT RECID FROM ( SELECT RECID FROM %s  ) a
		// UNION SELECT RECID FROM ( SELECT RECID FROM %s  ) b  and then gets the main and
		// auxiliary table names.
		int only2qFrom = query.indexOf(" FROM ");
		int befwherePos = query.indexOf(" WHERE ");
		String afterFrom = query.substring(only2qFrom + " FROM ".length(),query.length());
		// afterWhere only means something when the query has a WHERE; it is read only on that
		// path, to decide between tables and views.
		String afterWhere = query.substring(befwherePos + " WHERE ".length(),query.length());
		// Everything before FROM is kept and the table name is swapped for %s, so the same text
		// can serve both union halves.
		String beforeFrom = query.substring(0, only2qFrom) + " FROM %s ";

		// ORDER BY terms are moved out of the inner queries to the outer select, because the order
		// has to apply to the union as a whole.
		if (query.contains(ORDER_BY)){
			// The null-placement qualifiers are dropped first. For example " F1 ASC NULLS FIRST,
			// RECID" becomes " F1, RECID".
			orderbyClause1 = query.substring(query.indexOf(ORDER_BY) + ORDER_BY.length(), query.length()).replace(" ASC NULLS FIRST","").replace(" DESC NULLS LAST"," DESC").replace(",NULL","");
			// With fromSelectList true, DESC and RECID are stripped so only bare sort columns
			// remain to be added to the select lists.
			orderbyClause3 = ConvertOrderByClauseToStandard(orderbyClause1,true);	

			// Runs when there are sort columns beyond RECID, or when the order starts with RECID.
			if (!orderbyClause3.trim().isEmpty() || orderbyClause1.trim().startsWith("RECID"))
			{
				if (!orderbyClause3.trim().isEmpty())
				{
					// Sort columns must be selected in both halves so the outer ORDER BY can see
					// them. This flag later makes the halves read views instead of tables.
					isnullorderby = true;
					unionClause1 = "SELECT RECID, "+ orderbyClause3 +" FROM (";
					// Example: SELECT RECID FROM T ORDER BY F1, RECID gives sort columns " F1", so
					// each half becomes SELECT RECID,  F1 FROM %s and the outer select becomes
					// SELECT RECID,  F1 FROM (.
					beforeFrom = query.substring(0, only2qFrom) + ", " + orderbyClause3+ " FROM %s ";
				}
				else if (!orderbyClause1.trim().equals("RECID"))
				{
					// Order by RECID plus more text but no extractable columns: the outer select
					// keeps only RECID.
					unionClause1 = "SELECT RECID FROM (";
					beforeFrom = query.substring(0, only2qFrom) + " FROM %s ";
				}
			}
		}
		// The table name runs up to the first space after FROM. Whatever follows it, such as WHERE
		// or ORDER BY, is kept; if the table name is last, nothing is kept.
		int afterFromWhere = afterFrom.indexOf(' ');
		boolean whereclause_predicate = query.contains(" WHERE ");
		if (afterFromWhere != -1) { 
			afterFrom = afterFrom.substring(afterFromWhere, afterFrom.length());
		} else {
			afterFrom = ""; 
		}

		String unionClause3 = beforeFrom + afterFrom;
		// The inner query's ORDER BY is cut off here; atOrder - 1 also drops the space before it.
		int atOrder = unionClause3.indexOf(ORDER_BY);
		if (atOrder > 0 ){
			String befOrderby = unionClause3.substring(0, atOrder - 1);
			// Recomputed with fromSelectList false, so DESC is kept for the outer ORDER BY while
			// RECID is still removed.
			orderbyClause3 =  ConvertOrderByClauseToStandard(orderbyClause1,false);
			if(!(orderbyClause1.trim().startsWith("RECID")))
			{
				// When the original order ended with RECID DESC, the rebuilt clause keeps RECID as
				// the descending tie-breaker; otherwise RECID is added ascending.
				if(!orderbyClause1.contains(", RECID DESC"))
					orderbyClause = orderbyClause3.trim().isEmpty() ? unionClause3.substring(atOrder, unionClause3.length()):ORDER_BY + orderbyClause3  + ",  RECID";
				else
					orderbyClause = orderbyClause3.trim().isEmpty() ? unionClause3.substring(atOrder, unionClause3.length()): ORDER_BY + orderbyClause3  + ",  RECID DESC";
			}
			else
				orderbyClause = orderbyClause3.trim().isEmpty() ? unionClause3.substring(atOrder, unionClause3.length()): ORDER_BY + " RECID" + orderbyClause3 ;
			unionClause3 = befOrderby;			
		}
		// Only for associated tables with a PDATE alias is the auxiliary half rewritten, so that
		// the alias is read from PDATE as text. The alias's dots become underscores before
		// quoting, for example A.B becomes "A_B".
		String assosiation = mainUnionTableDecriptor.getAssociation();
		// Without sort columns both halves use the plain SELECT RECID FROM ( wrapper; otherwise
		// the auxiliary half uses the column-carrying wrapper built above.
		String unionSelect = orderbyClause3.trim().isEmpty() ? StandardSelectStatement : unionClause1;
		String auxiliaryQuery = unionClause3;
		if (assosiation != null) {
			String pdateAlias = mainUnionTableDecriptor.getPDateAlias();
			if (pdateAlias != null) {
				auxiliaryQuery = TranslateToPDATE(auxiliaryQuery, convertFieldName(Util.replaceAll(pdateAlias, ".", "_")));
			}
		}
		// Assembles the second half, then the outer ORDER BY. The closing parenthesis is added
		// only when a column-carrying wrapper was opened.
		unionClause.append(" ) a  UNION " + unionSelect).append(auxiliaryQuery).append(" ) b ").append(' ').append(orderbyClause).append(orderbyClause3.trim().isEmpty() ? "": " )");
		StringBuffer result = new StringBuffer();
		// unionClause1 is empty unless an ORDER BY set it, so the simple case starts with one
		// SELECT RECID FROM ( wrapper.
		result.append(StandardSelectStatement + unionClause1 + unionClause3).append(unionClause);
		String resultstr = result.toString();

		String defaultFormatOfView = "";
		String schemaName = mainUnionTableDecriptor.getSchema();

		// Without a WHERE or sort columns, the physical tables are used. Otherwise views named
		// with the session's prefixNameView are used, except for a lone RECID predicate.
		if (!whereclause_predicate && !isnullorderby){

			if (schemaName !=null)
			{
				// The auxiliary table takes the main descriptor's schema, because only its bare
				// name is used.
				resultstr = String.format(resultstr, mainUnionTableDecriptor.getTableName(),schemaName + "." +  auxiliaryUnionTable .getTableNameWithoutSchema());
			}
			else
			{
				resultstr = String.format(resultstr, mainUnionTableDecriptor.getTableName(),auxiliaryUnionTable.getTableNameWithoutSchema());
			}
		}		
		else
		{

			if (schemaName!=null)
			{	
				defaultFormatOfView = schemaName + "." +  auxiliaryUnionTable.getViewNameWithoutSchema(_session.prefixNameView);	
			}
			else
			{
				defaultFormatOfView = auxiliaryUnionTable.getViewNameWithoutSchema(_session.prefixNameView);
			}
			// A WHERE that starts with RECID, has no lowercase " and " and has no sort columns can
			// still run on the physical tables.
			if (afterWhere.startsWith("RECID") && !afterWhere.contains(" and ") && orderbyClause3.trim().isEmpty())
			{
				resultstr = String.format(resultstr, mainUnionTableDecriptor.getTableName(),auxiliaryUnionTable.getTableNameWithoutSchema());
			}
			else
			{
				// Each %s gets a view name; the auxiliary view is qualified with the main
				// descriptor's schema when there is one.
				resultstr = String.format(resultstr, mainUnionTableDecriptor.getViewName(_session.prefixNameView),defaultFormatOfView) ;
			}
		}	
		return resultstr;
	}

	/**
	 * Builds the content of an IN clause from the ids of the select list.
	 * A single id is bound as a parameter, several ids are quoted, with
	 * their apostrophes doubled, and separated by commas.
	 *
	 * @param svVar
	 *            variable holding the select list
	 * @param jQLResult
	 *            the result receiving the bound values
	 * @return the IN clause content, or null if the list is empty
	 */
	protected String appendInClause(jVar svVar, JQLtoSQLResult jQLResult) {

		// Example: one id gives "?" with the id added to JQLValue. Ids A, O'B and C give 'A',
		// 'O''B', 'C', with apostrophes doubled and nothing bound.
		StringBuffer select = new StringBuffer();
		char[] recId = null;
		int totRecords = 0;
		int listSize = svVar.getSelectList().size();

		// The existing bind values are saved and the vector is cleared, so a single-id parameter
		// can be placed in front of them.
		Vector<String> lstJQLValue = (Vector<String>) jQLResult.JQLValue.clone();
		jQLResult.JQLValue.clear();
		
		jVar slVar = svVar;
		
		/*
		 * If the list has already been partly read, iterate on a copy of it.
		 */
		if (svVar.getSelectList().get_current() < listSize) {

			// A list whose cursor is not at its end is read through the var returned by
			// jVarFactory.get, and not through svVar directly.
			slVar = jVarFactory.get(svVar);
		}

		// READNEXT returns null once the list is exhausted, which ends the loop.
		while ((recId = slVar.READNEXT()) != null) {
			// add the ID to the query string
			// a single id is bound as a parameter
			if (listSize == 1) {
				// A lone id is bound as a parameter instead of being inlined.
				select.append("?");
				jQLResult.JQLValue.add(new String(recId));
			} else {
				select.append('\'').append(new String(recId).replace("'", "''")).append(QUOTE_COMMA);
			}

			totRecords++;
		}
		
		// The saved values go back after any new single-id value, so the IN parameter comes first
		// in JQLValue, matching its earlier place in the SQL. An empty list returns null below,
		// before the list is reset.
		for (String val : lstJQLValue) {
			jQLResult.JQLValue.add(val);
		}

		// if not one record read then there are none to append
		// to the query string buffer
		if (recId == null && totRecords == 0)
			return null;

		/*
		 * Resets all Count variables of the SelectList to start from the
		 * iteration
		 */
		if (svVar.getSelectList() != null)
			svVar.getSelectList().reset();

		// trim the trailing quote and comma.
		String where = select.toString();
		// Only the multi-id form has a trailing ", " to drop; the single "?" is returned as is.
		if (listSize > 1)
			where = where.substring(0, where.length() - 2);
		return where;
	}

	/**
	 * Quotes the table name according to its table type.
	 *
	 * @param pTableName
	 *            The table name
	 * @param pTableType
	 *            The table type
	 * @return the converted table name
	 */
	@Override
	public String convertTableName(String pTableName, TableType pTableType) {

		// A null type (no table known) or a DIRECTORY table has all quotes removed and is then
		// quoted as one identifier. S.T becomes "S.T", with the dot inside the quotes.
		if ((pTableType == null) || (pTableType == TableType.DIRECTORY)) {
			pTableName = pTableName.replaceAll("\"", "");
			return "\"" + pTableName + "\"";
		}

		return convertTableName(pTableName);
	}

	/**
	 * Quotes the table name, keeping its schema prefix if any.
	 *
	 * @param pTableName
	 *            The table name, optionally prefixed by a schema
	 * @return the converted table name
	 */
	@Override
	public String convertTableName(String pTableName) {
		// Searches if the table given has a schema added to it
		String sqlTableName = pTableName;
		// Only the first dot splits schema from table: S.T becomes S."T", T becomes "T", and A.B.C
		// becomes A."B.C". A table part that already starts with a quote is left as is.
		int posOfFullStop = pTableName.indexOf('.');
		String tableNameWithoutSchemaName = null;
		// An empty name, or a name ending in a dot, makes charAt(0) below throw
		// StringIndexOutOfBoundsException.
		if (posOfFullStop != -1) {
			String schemaName = pTableName.substring(0, posOfFullStop);
			tableNameWithoutSchemaName = pTableName.substring(
					posOfFullStop + 1, pTableName.length());

			// checks to see if the table name starts with a "
			if (tableNameWithoutSchemaName.charAt(0) != '\"') {
				// The schema part is left unquoted, so its case follows the database's rules for
				// unquoted names.
				sqlTableName = schemaName + '.' + '\"'
						+ tableNameWithoutSchemaName + '\"';
			}
			// Table does not have any schema
		} else {

			// checks to see if the table name starts with a "
			if (pTableName.charAt(0) != '\"') {
				sqlTableName = '\"' + pTableName + '\"';
			}
		}
		return sqlTableName;
	}

	/**
	 *
	 *
	 * Constructs a String representation of the pFieldName
	 *
	 * @param pFieldName
	 *            The pFieldName in String format
	 * @return String containing a String representation of the pFieldName
	 */
	@Override
	public String convertFieldName(String pFieldName) {

		// RECID stays bare. Other names are quoted unless they already start with a quote: AMOUNT
		// becomes "AMOUNT". An empty name throws at charAt(0).
		if (pFieldName.equals("RECID"))
			return pFieldName;

		String convertedName = pFieldName;
		// Only the first character is checked, so a name that opens with a quote is assumed to be
		// fully quoted already.
		if (pFieldName.charAt(0) != '\"') {
			convertedName = '\"' + pFieldName + '\"';
		}
		return convertedName;

	}

	/**
	 *
	 * This method transforms an XMLRECORD into a dynamic array
	 *
	 * @param xmlRecord
	 *            the XMLRECORD field form the MV table
	 * @param beginSVTag
	 *            the beginning string of the tag
	 * @param endSVTag
	 *            the ending string of the tag
	 * @param separator
	 *            the separator to put in the dyn array
	 * @return a dynamic array
	 */
	protected String doTransformToDynArray(String xmlRecord,
			String beginSVTag, String endSVTag, char separator) {
		// Walks tagged elements in order, filling the gaps between positions with separators.
		// Example with multivalue tags: <m1>a</m1><m3>b</m3> and separator V give aVVb, since
		// position 2 is empty. Text before a begin tag is dropped.
		int previousMvPos = 1;
		int beginSVPos = 0;
		int tagPos = 0;
		StringBuffer dynArray = new StringBuffer();
		boolean isSV = false;

		// Each pass handles the first remaining begin tag and then cuts the string after its end
		// tag, so the loop ends when no begin tag is left.
		while ((beginSVPos = xmlRecord.indexOf(beginSVTag)) != -1) {

			// position the markers in the appropriate place
			// and handle the inner records.
			tagPos = xmlRecord.indexOf(">");

			// The number between the two-character prefix and the first ">" is the element's
			// position. Non-digit text there throws NumberFormatException.
			int mv_pos = (new Integer(xmlRecord.substring(beginSVPos + 2, tagPos))).intValue();

			// One separator per skipped position: from position 1 to position 3 gives two
			// separators.
			int insertMark = mv_pos - previousMvPos;

			// place the marker in the appropriate place
			for (int i = 0; i < insertMark; i++) {
				dynArray.append(separator);
				previousMvPos++;
			}

			// Takes the first end tag after the start of the string. An element with nested tags
			// of the same kind would end at the inner end tag.
			int endTagPos = xmlRecord.indexOf(endSVTag);

			int endSvIndex = xmlRecord.indexOf(">", endTagPos);

			// The element's inner text is processed again with subvalue tags and the SM separator,
			// so subvalues inside a multivalue are expanded the same way.
			dynArray.append(this.doTransformToDynArray(xmlRecord
					.substring(tagPos + 1, endTagPos), SVTAGBEGIN, SVTAGEND,
					ConstantsBasic.SM));

			// remove the analysed record from the original xml
			xmlRecord = xmlRecord.substring(endSvIndex + 1, xmlRecord
					.length());
			isSV = false;
		}

		// no more tagged records: insert the remaining markers.
		if (isSV == false) {
			// With no begin tags left, an end tag alone still carries a position. Its number, read
			// after the three-character end prefix, adds the trailing separators.
			int mv_pos = xmlRecord.indexOf(endSVTag);

			// No end tag either: the leftover text is appended as it stands.
			if (mv_pos == -1) {
				return dynArray + xmlRecord;
			}

			tagPos = xmlRecord.indexOf(">");

			// get the integer value of the number of markers to insert
			int repMV = (new Integer(xmlRecord.substring(mv_pos + 3, tagPos))).intValue();

			// Example: an end tag of 4 after position 1 adds three trailing separators.
			int insertMark = repMV - previousMvPos;

			// place the marker in the appropriate place
			for (int i = 0; i < insertMark; i++) {
				dynArray.append(separator);
			}
		}

		return dynArray.toString();
	}

	/**
	 * No resources are held by default, so nothing is released.
	 */
	@Override
	public void free(Object rset) {
		// do nothing needs to be overridden by driver specific implementation
	}

	public String getlocalRefPos(int attribute_number) {

		if (attribute_number == 1)
			return "[@m=\"" + attribute_number + "\" or not(@m)]";
		else
			return "[@m=\"" + attribute_number + "\"]";
	}

	protected String getMultiValueWhereClause(JQLtoSQLResult jqlToSqlResult,
			jQLColumn jqlColumn, TableType tableType,
			jQLConditions jqlCriterion) {
		// Builds " 1 = fn( ... , 'criteria', 'OP'  )" around a database function that tests one
		// attribute of the stored record. Example: attribute 5, non-numeric, criteria ABC,
		// equality, no prefix gives  1 = tafjexistsCol("THE_RECORD" , 5, 0,0, 0, 'ABC', 'EQ'  ).
		String value_param = null;
		String existsFuction = "tafjexistsColClob";
		// The function depends on the storage: BLOB and CLOB tables get their own variants, and
		// every other type uses tafjexistsCol.
		if (tableType == TableType.TWO_COLUMN_BLOB)
			existsFuction = "tafjexistsColBlob";
		else if (tableType == TableType.TWO_COLUMN_CLOB)
			existsFuction = "tafjexistsColClob";
		else
			existsFuction = "tafjexistsCol";

		// Needs a non-null session. A prefix starting with V_ is not put in front of the function
		// name, which is the same rule the constructor applies.
		if (!_session.prefixNameView.startsWith("V_")) {
			existsFuction = _session.prefixNameView + existsFuction;
		}

		// A missing criteria becomes the empty string, so the quoting below always has text to
		// work on.
		if (jqlCriterion.getWhereCriteria() == null)
			jqlCriterion.setWhereCriteria("");
		String wildCard = null;

		/*
		 * the where criteria has to be unescaped and its apostrophes doubled.
		 */

		if ((jqlCriterion.getWhereCriteria()).contains("\\\\")) {
			// Doubled backslashes are reduced to single ones, then String.replaceAll turns each
			// backslash-apostrophe pair into two apostrophes.
			wildCard = Util.replaceAll(jqlCriterion.getWhereCriteria(), "\\\\",
					"\\").replaceAll("\\\\\'", "'\'");
		} else {
			// Backslashes are removed and each apostrophe is doubled, so O'NEIL becomes O''NEIL
			// inside the quoted SQL literal.
			wildCard = Util.replaceAll(jqlCriterion.getWhereCriteria(), "\\",
					"").replaceAll("\'", "'\'");
		}
		boolean locallyCaseInsensitive = false;
		/*
		 * A LIKE comparison without wild card is treated as an equality
		 */
		if (jqlCriterion.getTokenType() == 62) {
			// Example: LIKE ABC, with no %, is sent as EQ; LIKE AB% stays LK.
			if (!wildCard.contains("%"))
				locallyCaseInsensitive = true;
		}

		// the where criteria is set after being checked
		jqlCriterion.setWhereCriteria(wildCard);

		String singleValue = null;
		int is_numeric = 0;
		// Passed as 1 or 0 so the database function can compare numbers or text.
		if (jqlColumn.isNumeric())
			is_numeric = 1;

		// MULTI_COLUMN_ALL tables pass the parsed column itself and -1 as the attribute; other
		// tables pass the whole record with the attribute number. Local references also pass their
		// value position.
		if (jqlColumn.getTableDataType() == TableType.MULTI_COLUMN_ALL) {
			singleValue = " 1 = " + existsFuction + "( "
					+ jqlColumn.getParsedDBColName() + ", -1 ,0,0, "
					+ is_numeric + ", '" + jqlCriterion.getWhereCriteria()+"'";
		} else if (jqlColumn.isLocalRef())
			singleValue = " 1 = " + existsFuction + "(\"THE_RECORD\" , "
					+ jqlColumn.getAttributeNumber() + ", "
					+ jqlColumn.getlocalRefPos() + ",0, " + is_numeric
					+ ", '" + jqlCriterion.getWhereCriteria()+"'";
		else
			singleValue = " 1 = " + existsFuction + "(\"THE_RECORD\" , "
					+ jqlColumn.getAttributeNumber() + ", 0,0, " + is_numeric
					+ ", '" + jqlCriterion.getWhereCriteria()+"'";

		/*
		 * In the case of dynamic ITYPE column, the call to the tafj function is
		 * sent differently
		 *
		 */
		if (jqlColumn.getItypeDef() != null) {
			// Columns with an ITYPE definition are handled by the ALL branch of
			// constructItypeDefClause. It returns the same open-ended call, so the switch below
			// can still add the operator and the closing parenthesis.
			singleValue = constructItypeDefClause(jqlToSqlResult, jqlColumn,
					jqlCriterion, "", ALL, existsFuction);
		}

		// The operator is added as the last argument along with the closing parenthesis. A token
		// type not listed here leaves value_param null.
		switch (jqlCriterion.getTokenType()) {
		case 128:
			value_param = singleValue + ", 'LT'  )";
			break;
		case 124:
			value_param = singleValue + ", 'GT'  )";
			break;
		case 125:
			value_param = singleValue + ", 'LE'  )";
			break;
		case 126:
			value_param = singleValue + ", 'GE'  )";
			break;
		case 127:
			if (jqlCriterion.isNENullColExpr())
				value_param = singleValue + ", 'NENULL'  )";
			else
				value_param = singleValue + ", 'NE'  )";
			break;
		case 129:
			if (jqlCriterion.isNullColExpr())
				value_param = singleValue + ", 'EQNULL'  )";
			else {
				value_param = singleValue + ", 'EQ'  )";
			}
			break;
		// LIKE without a % was set to compare as equality earlier in this method.
		case 62:
			if (locallyCaseInsensitive)
				value_param = singleValue + ", 'EQ'  )";
			else
				value_param = singleValue + ", 'LK'  )";

			break;
		// The UL operator closes with one space before the parenthesis instead of two; the SQL is
		// the same.
		case 63:
			value_param = singleValue + ", 'UL' )";
			break;
		}

		// Have to restore the parameters to default. DB stores their state in
		// values which need to be back to normal in order to support objects.
		jqlCriterion.restoreDefaultValues();

		return value_param;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.fendenor.tafj.dataaccess.specific.JDBCSpecific#getToRightJustifyClause(java.lang.String)
	 */
	@Override
	public String getToRightJustifyClause(String strTemp) {
		// Logged at warn level on every call, not just once.
		logger.warn("We call a tafjrightjustify java store function which could have a performance impact if it is heavly used which has not to be the case.");
		return _sessionPrefixNameView + "tafjrightjustify(" + strTemp + ") ";
	}

	/**
	 * Gets the special read attribute for the database. Most databses do not
	 * have a special read attribute so we add in an empty string so the String
	 * Template has a blank space where this attribute would be
	 *
	 * @return The specific read attribute for the database in String format
	 */
	@Override
	public String getSpecialReadAttribut(jTable table) {
		return "";
	}

	/**
	 * This method is used for replacing all escape characters in the string
	 * with \ and double apostrophes
	 */

	@Override
	public String escapeString(String strToBePassed, String escapeCharacter) {
		// escapeCharacter goes to String.replaceAll as a regular expression in both branches, so a
		// character with regex meaning must be quoted by the caller.
		String outputString = null;
		// When the escape character does not occur, a literal pattern finds nothing to replace and
		// the string comes back unchanged.
		if (!strToBePassed.contains(escapeCharacter))
			outputString = strToBePassed.replaceAll(escapeCharacter, "'");
		else
			outputString = Util
					.replaceAll(strToBePassed,escapeCharacter, "\\")
					.replaceAll(escapeCharacter + "'", "''");

		return outputString;
	}

	/**
	 * Returns the database error code in case of no wait query
	 */
	@Override
	public int getErrorCodeNoWait() {
		return -1;
	}

	/**
	 * Returns the database error code in case of deadlock
	 */
	@Override
	public int getErrorCodeDeadlock() {
		return -1;
	}

	/**
	 * Return the query for retrieval of pid, table name, record ids, format,
	 * host name
	 */
	@Override
	public String getDatabaseLocksQuery(String recid, String tableName) {

		return null;
	}

	/**
	 * Returns the query around the dynamic ITYPE conversion
	 *
	 * @param jQLColumn
	 *            , criterion (ParsedCriterion), identifier for service
	 *            variable(@), database type, localRef
	 * @return String The query is returned
	 */
	protected String constructItypeDefClause(JQLtoSQLResult jqlToSqlResult,
			jQLColumn jqlColumn, jQLConditions jqlCriterion, String localRef,
			String databaseType) {

		// Passes a null function name. Only the ALL branch reads that name, so callers that pass
		// ALL must use the six-argument overload.
		return constructItypeDefClause(jqlToSqlResult, jqlColumn, jqlCriterion,
				localRef, databaseType, null);
	}

	protected String constructItypeDefClause(JQLtoSQLResult jqlToSqlResult,
			jQLColumn jqlColumn, jQLConditions jqlCriterion, String localRef,
			String databaseType, String existsFuction) {

		// Produces one condition on an attribute chosen by the column's ITYPE definition, for the
		// vendor named by databaseType. Vendor branches that bind a value add it to
		// jqlToSqlResult.JQLValue.
		String singleValue = null;
		String valueParam = null;
		String notString = "";
		TableType tableDataType = jqlColumn.getTableDataType();

		// Maps the token type to a comparison: 124 gives >, 125 <=, 126 >=, 128 <, and 62, 127 and
		// 129 give =, with 127 also adding NOT. Any other token leaves valueParam null.
		switch (jqlCriterion.getTokenType()) {
		case 62:
			valueParam = "=";
			break;
		case 124:
			valueParam = ">";
			break;
		case 125:
			valueParam = "<=";
			break;
		case 126:
			valueParam = ">=";
			break;
		case 127:
			valueParam = "=";
			notString = " NOT ";
			break;
		case 128:
			valueParam = "<";
			break;
		case 129:
			valueParam = "=";
			break;
		default:
			break;
		}

		// Company and language numbers default to 1. They are read from the session's atVar only
		// when the definition mentions them, and an empty session value also falls back to 1.
		jSession jSession = jqlToSqlResult.getSession();
		String session_company = "1";
		String session_lang = "1";

		if(jqlColumn.getItypeDef().contains("COMPANYNO"))
		{
			session_company = jSession.atVar.COMPANYNO.toString();
			if (session_company.length() == 0)
				session_company ="1";
		}
		else if (jqlColumn.getItypeDef().contains("LANGNO") )
		{
			session_lang = jSession.atVar.LANGNO.toString();
			if(session_lang.length() ==0)
				session_lang="1";
		}

		// The part between the first < and the first > is split on commas: <3,2,@LANGNO> gives 3,
		// 2 and @LANGNO. A definition without both brackets makes substring throw.
		String attribpos = jqlColumn.getItypeDef();
		String[] evaljqldef = attribpos.substring(
				attribpos.indexOf("<") + 1, attribpos.indexOf(">")).split(
				",");

		String attr_pos = null;
		boolean is_companyno = false;
		boolean is_langno = false;
		// With three parts, [1] and [2] select the multivalue and subvalue, and either may be
		// @COMPANYNO or @LANGNO, taking its number from the session.
		if(evaljqldef.length ==3)
		{
			is_companyno = ( evaljqldef[1].equals("@COMPANYNO") || evaljqldef[2].equals("@COMPANYNO")) ? true:false ;
			is_langno = (evaljqldef[1].equals("@LANGNO") || evaljqldef[2].equals("@LANGNO")) ? true:false ;
			// When the session-driven part resolves to 1 and the other part is the literal 1, the
			// first value is meant. XML paths then select elements with no m or s attribute.
			if((evaljqldef[1].equals("@COMPANYNO") && session_company.equals("1") && evaljqldef[2].equals("1")) 
					||
					( evaljqldef[2].equals("@COMPANYNO") && session_company.equals("1") && evaljqldef[1].equals("1"))
					||
					(evaljqldef[1].equals("@LANGNO") && session_lang.equals("1") && evaljqldef[2].equals("1"))
					||
					( evaljqldef[2].equals("@LANGNO") && session_lang.equals("1") && evaljqldef[1].equals("1")))
			{
				attr_pos =  "[not(@m)][not(@s)]";

				// JSON paths are zero-based, so positions 1,1 become [0][0], or [0].*[0] with
				// transact field names.
				if (tableDataType == TableType.TWO_COLUMN_JSON)
					if (useTransactFieldJson)
					attr_pos = String.format("[%s].*[%s]", 0, 0);
					else
						attr_pos = String.format("[%s][%s]", 0, 0);
				
			}
			else if((evaljqldef[1].equals("@COMPANYNO") && session_company.equals("1") && !evaljqldef[2].equals("1")) 
					|| 
					( evaljqldef[2].equals("@COMPANYNO") && session_company.equals("1") && !evaljqldef[1].equals("1")))
			{
				// The session value is 1 but the other part is not. Formatting with two arguments
				// still fills only the one %s, since String.format ignores extra arguments.
				// Example: 3,2,@COMPANYNO with company 1 gives [@m=2][not(@s)].
				attr_pos =  "[@m=%s][not(@s)]";

				if ( evaljqldef[2].equals("@LANGNO"))
				{
					if(tableDataType == TableType.TWO_COLUMN_JSON) {
						if (useTransactFieldJson)
							attr_pos = String.format("[%s].*[%s]", evaljqldef[1],session_lang);
						else
							attr_pos = String.format("[%s][%s]", Integer.parseInt(evaljqldef[1])-1,Integer.parseInt(session_lang)-1);
					}
					else
					attr_pos = String.format(attr_pos,evaljqldef[1],session_lang);
				}
				else if (evaljqldef[2].equals("@COMPANYNO"))
				{
					if(tableDataType == TableType.TWO_COLUMN_JSON) {
						if (useTransactFieldJson)
							attr_pos = String.format("[%s].*[%s]", evaljqldef[1],session_company);
						else
							attr_pos = String.format("[%s][%s]", Integer.parseInt(evaljqldef[1])-1,Integer.parseInt(session_company)-1);
					}
					else
					attr_pos = String.format(attr_pos,evaljqldef[1],session_company);
				}
			}
			else if ((evaljqldef[1].equals("@LANGNO") && session_lang.equals("1") && !evaljqldef[2].equals("1")) 
					|| 
					( evaljqldef[2].equals("@LANGNO") && session_lang.equals("1") && !evaljqldef[1].equals("1")))
			{
				// Same rule for the language number. Example: 3,2,@LANGNO with language 1 gives
				// [@m=2][not(@s)].
				attr_pos =  "[@m=%s][not(@s)]";
				if ( evaljqldef[2].equals("@LANGNO"))
				{
					if(tableDataType == TableType.TWO_COLUMN_JSON) {
						if (useTransactFieldJson)
							attr_pos = String.format("[%s].*[%s]", evaljqldef[1],session_lang);
						else
							attr_pos = String.format("[%s][%s]", Integer.parseInt(evaljqldef[1])-1,Integer.parseInt(session_lang)-1);
					}
					else
					attr_pos = String.format(attr_pos,evaljqldef[1],session_lang);
				}
				else if (evaljqldef[2].equals("@COMPANYNO"))
				{
					if(tableDataType == TableType.TWO_COLUMN_JSON) {
						if (useTransactFieldJson)
							attr_pos = String.format("[%s].*[%s]", evaljqldef[1],session_company);
						else
							attr_pos = String.format("[%s][%s]", Integer.parseInt(evaljqldef[1])-1,Integer.parseInt(session_company)-1);
					}
					else
					attr_pos = String.format(attr_pos,evaljqldef[1],session_company);
				}
			}
			else
			{	
				// General case: both the multivalue and subvalue are given. Example: 3,2,@LANGNO
				// with language 4 gives [@m=2][@s=4] for XML, [1][3] for zero-based JSON, and
				// [2].*[4] with transact field names.
				attr_pos = "[@m=%s][@s=%s]";
				if (evaljqldef[1].equals("@COMPANYNO") && evaljqldef[2].equals("@LANGNO"))
				{
					if(tableDataType == TableType.TWO_COLUMN_JSON) {
						if (useTransactFieldJson)
							attr_pos = String.format("[%s].*[%s]", session_company,session_lang);
						else
							attr_pos = String.format("[%s][%s]", Integer.parseInt(session_company)-1,Integer.parseInt(session_lang)-1);
					}
					else
					attr_pos = String.format(attr_pos,session_company,session_lang);
				}
				else if (evaljqldef[2].equals("@COMPANYNO") && evaljqldef[1].equals("@LANGNO"))
				{
					if(tableDataType == TableType.TWO_COLUMN_JSON) {
						if (useTransactFieldJson)
							attr_pos = String.format("[%s].*[%s]", session_lang,session_company);
						else
							attr_pos = String.format("[%s][%s]", Integer.parseInt(session_lang)-1, Integer.parseInt(session_company)-1);
					}
					else
					attr_pos = String.format(attr_pos,session_lang,session_company);
				}
				else if (evaljqldef[2].equals("@LANGNO"))
				{
					if(tableDataType == TableType.TWO_COLUMN_JSON) {
						if (useTransactFieldJson)
							attr_pos = String.format("[%s].*[%s]", evaljqldef[1],session_lang);
						else
							attr_pos = String.format("[%s][%s]", Integer.parseInt(evaljqldef[1])-1,Integer.parseInt(session_lang)-1);
					}
					else
					attr_pos = String.format(attr_pos,evaljqldef[1],session_lang);
				}
				else if (evaljqldef[2].equals("@COMPANYNO"))
				{
					if(tableDataType == TableType.TWO_COLUMN_JSON) {
						if (useTransactFieldJson)
							attr_pos = String.format("[%s].*[%s]", evaljqldef[1],session_company);
						else
							attr_pos = String.format("[%s][%s]", Integer.parseInt(evaljqldef[1])-1,Integer.parseInt(session_company)-1);
					}
					else
					attr_pos = String.format(attr_pos,evaljqldef[1],session_company);

				}
			}
		}
		else if (evaljqldef.length == 2 && ((evaljqldef[1].equals("@COMPANYNO") && session_company.equals("1") ) || (evaljqldef[1].equals("@LANGNO") && session_lang.equals("1") )))
		{
			// Two-part definition whose session value is 1: the multivalue filter is built from
			// that session number.
			attr_pos =  "[@m=%s]";
			if(is_langno)
			{
				if(tableDataType == TableType.TWO_COLUMN_JSON) {
					if (useTransactFieldJson)
						attr_pos = String.format("[%s]", session_lang);
					else
						attr_pos = String.format("[%s]", Integer.parseInt(session_lang)-1);
				}
				else
				attr_pos = String.format(attr_pos,session_lang);
			}
			else if(is_companyno)
			{
				if(tableDataType == TableType.TWO_COLUMN_JSON) {
					if (useTransactFieldJson)
						attr_pos = String.format("[%s]", session_company);
					else
						attr_pos = String.format("[%s]", Integer.parseInt(session_company)-1);
				}
				else
				attr_pos = String.format(attr_pos,session_company);
			}	
		}	

		// Only the LIKE branches of the ORACLE and DB2 XML forms set this. It is then added to
		// JQLValue for the '?' or the $id value they pass.
		String searchString = null;
		// The vendor check is an identity comparison against the constants above.
		if (databaseType == POSTGRESQL
				&& tableDataType == TableType.TWO_COLUMN_JSON) {
			// The JSON key is the camelCased ITYPE reference column or the plain column name, with
			// its first letter uppercased: amount becomes Amount.
			String colname = useTransactFieldJson ? Util.camelCase(jqlColumn.getItypeRefColumnName(), false) : jqlColumn.getColumnName();
			colname = colname.substring(0, 1).toUpperCase() + colname.substring(1);
			// Text values are put in double quotes for the JSON path literal; numeric columns use
			// the raw criteria.
			String jsonSingleValue = (jqlColumn.isNumeric()) ? jqlCriterion.getWhereCriteria() : "\"" + jqlCriterion.getWhereCriteria() + "\"";

			// LIKE turns into a regular-expression match built by getJsonLikeCondition, and
			// equality uses the JSON path operator ==.
			if (jqlCriterion.getTokenType() == 62) {
				// LIKE is translated into a regular expression match
				valueParam = "like_regex";
				jsonSingleValue = getJsonLikeCondition(jqlCriterion);
			} else if(valueParam != null && valueParam.equals("=")) {
				valueParam = "==";
			}
			// Example: key Amount, position [0].*[0], numeric 5 and equality give
			// (jsonb_path_exists("THE_RECORD",'$.Amount[0].*[0]?(@ == 5)')) . The NOT prefix is
			// added for token 127.
			if (useTransactFieldJson) {
				singleValue = notString + String.format(
						" (jsonb_path_exists(\"THE_RECORD\",'$.%s%s?(@ %s %s)')) ",
						colname, attr_pos, valueParam, jsonSingleValue);
	
				// For the < and <= tokens a record whose key is missing also matches, through an
				// OR NOT exists test, and any NOT prefix is dropped.
				if (jqlCriterion.getTokenType() == 125 || jqlCriterion.getTokenType() == 128) {
					singleValue = String.format(
							" (jsonb_path_exists(\"THE_RECORD\",'$.%s%s?(@ %s %s)')) ",
							colname, attr_pos, valueParam, jsonSingleValue)
							+ " OR " + String.format("NOT (jsonb_path_exists(THE_RECORD,'$.%s'))", colname);
				}
			} else {
				singleValue = notString + String
						.format(" (jsonb_path_exists(%s,'$%s?(@ %s %s)')) ",
								colname, attr_pos, valueParam, jsonSingleValue);
				if (jqlCriterion.getTokenType() == 125 || jqlCriterion.getTokenType() == 128) {
					singleValue = String
							.format(" (jsonb_path_exists(%s,'$%s?(@ %s %s)')) ",
									colname, attr_pos, valueParam, jsonSingleValue)
							+ " OR "
							+ String.format(
									"NOT (jsonb_path_exists(%s,'$'))", colname);
				}
				else if(jqlCriterion.getTokenType() == 127) {
						// Without transact naming, a not-equal test also matches rows whose column
						// is NULL.
						singleValue = "(" + singleValue + " OR " + colname + " IS NULL)";
				}
			}
		} else if (databaseType == ORACLE
				&& tableDataType == TableType.TWO_COLUMN_JSON) {
			// The ORACLE JSON form always uses the camelCased reference column name, whatever
			// useTransactFieldJson says.
			String colname = Util.camelCase(jqlColumn.getItypeRefColumnName(), false);
			colname = colname.substring(0, 1).toUpperCase() + colname.substring(1);
			String jsonSingleValue = (jqlColumn.isNumeric()) ? jqlCriterion.getWhereCriteria() : "\"" + jqlCriterion.getWhereCriteria() + "\"";
			
			// LIKE uses the JSON path like operator, with the criteria passed as given.
			if (jqlCriterion.getTokenType() == 62)
				valueParam = "like";
			else if (valueParam.equals("="))
				valueParam = "==";

			singleValue = notString + String
					.format(" (json_exists(THE_RECORD,'$.%s%s?(@ %s %s)')) ",
							colname, attr_pos, valueParam, jsonSingleValue);
			if (jqlCriterion.getTokenType() == 125
					|| jqlCriterion.getTokenType() == 128) {
				singleValue = String
						.format(" (json_exists(THE_RECORD,'$.%s%s?(@ %s %s)')) ",
								colname, attr_pos, valueParam, jsonSingleValue)
						+ " OR "
						+ String.format(
								"NOT (json_exists(THE_RECORD,'$.%s'))", colname);
			}
		} else if (databaseType == ORACLE) {

			// The value is not inlined: localRef is passed in as $id, so the caller supplies the
			// expression or placeholder that holds it.
			singleValue = notString + " XMLEXISTS('$t[c"
					+ jqlColumn.getAttributeNumber() + attr_pos
					+ "/text()" + valueParam + "$id]' PASSING "
					+ jqlColumn.getColumnName() + " as \"t\", " + localRef
					+ " as \"id\") ";

			// < and <= get their own form below, which also matches a NULL column or a missing
			// value.
			if (jqlCriterion.getTokenType() != 125
					&& jqlCriterion.getTokenType() != 128) {
				if (jqlCriterion.getTokenType() == 62) {
					String criterion = jqlCriterion.getWhereCriteria();
					// % at both ends becomes contains, a leading % becomes ends-with, a trailing %
					// becomes starts-with. The stripped text is bound through the '?' passed as
					// $id.
					if (criterion.startsWith("%") && criterion.endsWith("%")) {
						searchString = criterion.substring(1, criterion.length() - 1);
						singleValue = " XMLEXISTS('$t[some $d in //row//c"
								+ jqlColumn.getAttributeNumber() + attr_pos
								+ "/text() satisfies contains($d,$id)]' PASSING \"THE_RECORD\" as \"t\", ? as \"id\")";
					} else if (criterion.startsWith("%") && !criterion.endsWith("%")) {
						searchString = criterion.substring(1, criterion.length());
						singleValue = " XMLEXISTS('$t[some $d in //row//c"
								+ jqlColumn.getAttributeNumber() + attr_pos
								+ "/text() satisfies ends-with($d,$id)]'PASSING \"THE_RECORD\" as \"t\", ? as \"id\")";
					} else if (criterion.endsWith("%") && !criterion.startsWith("%")) {
						searchString = criterion.substring(0, criterion.length() - 1);
						singleValue = " XMLEXISTS('$t[some $d in //row//c"
								+ jqlColumn.getAttributeNumber() + attr_pos
								+ "/text() satisfies starts-with($d,$id)]'PASSING \"THE_RECORD\" as \"t\", ? as \"id\")";
					}
					// Added after any values already in JQLValue, so the placeholder order follows
					// where this condition sits in the statement.
					jqlToSqlResult.JQLValue.add(searchString);
				}
			} else {
				// For < and <=, rows whose column is NULL or lacks the value also match.
				singleValue = " ( XMLEXISTS('$t[c"
						+ jqlColumn.getAttributeNumber() + attr_pos
						+ "/text()" + valueParam + "$id]' PASSING "
						+ jqlColumn.getColumnName() + " as \"t\", " + localRef
						+ " as \"id\") OR " + jqlColumn.getColumnName()
						+ " IS NULL  OR XMLEXISTS('$t[fn:not(c"
						+ jqlColumn.getAttributeNumber() + attr_pos
						+ "/text())]' PASSING " + jqlColumn.getColumnName()
						+ " as \"t\") ) ";
			}
		} else if (databaseType == MSSQL) {
			// Uses the XML exist method, which returns 1 when the path matches. localRef names the
			// SQL variable that holds the value.
			singleValue = jqlColumn.getColumnName() + ".exist('//c"
					+ jqlColumn.getAttributeNumber() + attr_pos
					+ "[text()" + valueParam + "(sql:variable(\""
					+ localRef + "\"))]') = 1";

			// Not-equal is expressed as the equality path failing to exist, so it returns 0.
			if (jqlCriterion.getTokenType() == 127) {
				singleValue = jqlColumn.getColumnName() + ".exist('//c"
						+ jqlColumn.getAttributeNumber() + attr_pos
						+ "[text()=(sql:variable(\"" + localRef + "\"))]') = 0";
			} else if (jqlCriterion.getTokenType() != 125
					&& jqlCriterion.getTokenType() != 128) {
				if (jqlCriterion.getTokenType() == 62) {
					// The criteria without its % signs is put at the front of JQLValue, so it
					// becomes the first bind value.
					jqlToSqlResult.JQLValue.add(0, jqlCriterion.getWhereCriteria()
							.replace("%", ""));
					String criterion = jqlCriterion.getWhereCriteria();
					// A leading % compares the tail of the text, a trailing % compares its head,
					// and % at both ends uses contains.
					if (criterion.startsWith("%") && !criterion.endsWith("%"))
						singleValue = jqlColumn.getColumnName() + ".exist('//c"
								+ jqlColumn.getAttributeNumber()
								+ "/text()[some $t in //c"
								+ jqlColumn.getAttributeNumber() + attr_pos
								+ "/text() satisfies substring($t,(string-length($t) - string-length(sql:variable(\""
								+ localRef + "\"))) + 1) = sql:variable(\""
								+ localRef + "\")]') = 1";
					else if (criterion.endsWith("%") && !criterion.startsWith("%"))
						singleValue = jqlColumn.getColumnName() + ".exist('//c"
								+ jqlColumn.getAttributeNumber() + attr_pos
								+ "/text()[substring(.,1,string-length(sql:variable(\""
								+ localRef + "\"))) = sql:variable(\"" + localRef
								+ "\")]') = 1";
					else if (criterion.endsWith("%") && criterion.startsWith("%"))
						singleValue = jqlColumn.getColumnName() + ".exist('//c"
								+ jqlColumn.getAttributeNumber() + attr_pos
								+ "/text()[contains(.,(sql:variable(\"" + localRef
								+ "\")))]') = 1";
				}
			} else {
				// For < and <=, rows with a NULL column or no text at the path also match.
				singleValue = jqlColumn.getColumnName() + ".exist('//c"
						+ jqlColumn.getAttributeNumber() + attr_pos
						+ "[text() " + valueParam + " (sql:variable(\""
						+ localRef + "\"))]') = 1 OR "
						+ jqlColumn.getColumnName() + " IS NULL OR "
						+ jqlColumn.getColumnName() + ".exist('//c"
						+ jqlColumn.getAttributeNumber() + attr_pos
						+ "[text()]') = 0";
			}
		} else if (databaseType == DB2) {
			// DB2 passes THE_RECORD as $t and localRef as $id, and paths start at /row.
			singleValue = notString + " XMLEXISTS('$t/row[c"
					+ jqlColumn.getAttributeNumber() + attr_pos
					+ "/text()" + valueParam + "$id]' PASSING THE_RECORD as \"t\"," + localRef
					+ " as \"id\") ";

			if (jqlCriterion.getTokenType() != 125
					&& jqlCriterion.getTokenType() != 128) {
				if (jqlCriterion.getTokenType() == 62) {
					String criterion = jqlCriterion.getWhereCriteria();
					if (criterion.startsWith("%") && criterion.endsWith("%")) {
						searchString = criterion.substring(1, criterion.length() - 1);
						singleValue = " XMLEXISTS('$t[some $d in /row/c"
								+ jqlColumn.getAttributeNumber() + attr_pos
								+ "/text() satisfies contains($d,$id)]' PASSING "
								+ jqlColumn.getColumnName() + " as \"t\", "
								+ localRef + " as \"id\") ";
					} else if (criterion.startsWith("%") && !criterion.endsWith("%")) {
						searchString = criterion.substring(1, criterion.length());
						singleValue = " XMLEXISTS('$t[some $d in /row/c"
								+ jqlColumn.getAttributeNumber() + attr_pos
								+ "/text() satisfies ends-with($d,$id)]' PASSING "
								+ jqlColumn.getColumnName() + " as \"t\", "
								+ localRef + " as \"id\") ";
					} else if (criterion.endsWith("%") && !criterion.startsWith("%")) {
						searchString = criterion.substring(0, criterion.length() - 1);
						singleValue = " XMLEXISTS('$t[some $d in /row/c"
								+ jqlColumn.getAttributeNumber() + attr_pos
								+ "/text() satisfies starts-with($d,$id)]' PASSING "
								+ jqlColumn.getColumnName() + " as \"t\", "
								+ localRef + " as \"id\") ";
					}
					// As in the ORACLE branch, the value with its % signs stripped is bound for
					// $id.
					jqlToSqlResult.JQLValue.add(searchString);
				}
			} else {
				// For < and <=, rows where the value is missing also match.
				singleValue = " XMLEXISTS('$t/row[c"
						+ jqlColumn.getAttributeNumber()
						+ attr_pos + "/text() " + valueParam
						+ " $id]' PASSING THE_RECORD as \"t\", " + localRef
						+ " as \"id\")  OR XMLEXISTS('$t/row[fn:not(c"
						+ jqlColumn.getAttributeNumber()
						+ attr_pos + "/text())]' PASSING THE_RECORD as \"t\")  ";
			}
		}
		else if (databaseType == ALL) {

			// The ALL form opens a call to existsFuction with positions and the criteria. The
			// caller appends the operator and the closing parenthesis, as getMultiValueWhereClause
			// does.
			int is_numeric = 0 ;
			if (jqlColumn.isNumeric())
				is_numeric = 1 ;
			
			// A two-part definition passes one position before the criteria: the session number or
			// the first part.
			if(evaljqldef.length ==2)
			{
				if(is_companyno)
				{
					singleValue = " 1 = " + existsFuction + " (\"THE_RECORD\" , " + jqlColumn.getAttributeNumber() + ", " + session_company +", '"
							+ jqlCriterion.getWhereCriteria()+"'";
				}
				else if(is_langno){
						singleValue = " 1 = " + existsFuction + " (\"THE_RECORD\" , " + jqlColumn.getAttributeNumber() + ", " + session_lang +", '"
									+ jqlCriterion.getWhereCriteria()+"'";
				}
				else
				{
					singleValue = " 1 = " + existsFuction + " (\"THE_RECORD\" , " + jqlColumn.getAttributeNumber() + ", " + evaljqldef[0] +", '"
								+ jqlCriterion.getWhereCriteria()+"'";
				}
			}
			else if(evaljqldef.length ==3)
			{
				// A three-part definition passes both positions, then the numeric flag and the
				// criteria. Example with both session parts: attribute, language, company, numeric
				// flag, 'criteria'.
				if(is_companyno && is_langno)
				{
					singleValue = " 1 = " + existsFuction + " (\"THE_RECORD\" , " + jqlColumn.getAttributeNumber() + ", " + session_lang + ", " + session_company + ", " + is_numeric + ", '"
							+ jqlCriterion.getWhereCriteria()+"'";
				}
				else if(is_companyno){
					singleValue = " 1 = " + existsFuction + " (\"THE_RECORD\" , " + jqlColumn.getAttributeNumber() + ", " + evaljqldef[1] + ", " + session_company + ", " + is_numeric + ", '"
							+ jqlCriterion.getWhereCriteria()+"'";
				}
				else if(is_langno){
					singleValue = " 1 = " + existsFuction + " (\"THE_RECORD\" , " + jqlColumn.getAttributeNumber() + ", " +evaljqldef[1] + ", " + session_lang + ", " + is_numeric + ", '"
								+ jqlCriterion.getWhereCriteria()+"'";
				}
				else
				{
					singleValue = " 1 = " + existsFuction + " (\"THE_RECORD\" , " + jqlColumn.getAttributeNumber() + ", " + evaljqldef[1] + ", " + evaljqldef[2] + ", " + is_numeric + ", '"
								+ jqlCriterion.getWhereCriteria()+"'";
				}
			}		

		}
		return singleValue;
	}

	/**
	 * Builds the statement copying a table into another schema
	 *
	 * @return String The query is returned
	 */
	@Override
	public String getCreateTableSchemaStatement(jTableDescriptor sourceTable,
			String schemaName) {

		// Example: source S1.T copied to schema S2 gives CREATE TABLE S2."T" AS SELECT * FROM
		// S1."T". Only the table part is quoted.
		String tableNameWithoutSchema = sourceTable.getTableNameWithoutSchema();
		// With no source schema a single space goes in its place, so the source name is read
		// unqualified.
		String schemaNameOfSourceTable = (sourceTable.getSchema() == null ? " "
				: sourceTable.getSchema() + '.');
		return "CREATE TABLE " + schemaName + ".\""
				+ tableNameWithoutSchema + "\" AS SELECT * FROM "
				+ schemaNameOfSourceTable + '\"' + tableNameWithoutSchema
				+ '\"';
	}

	/**
	 * Returns whether database supports implicit rollback or not
	 */
	@Override
	public boolean getImplicitRollback(Connection connection) {

		return false;
	}

	/*
	 * Returns whether the T24Metric internal table has been created
	 *
	 * @see
	 * com.fendenor.tafj.dataaccess.specific.JDBCSpecific#updateT24MetricToConnection(com.fendenor.tafj.dataaccess.T24JDBCConnection, boolean)
	 */
	@Override
	public boolean updateT24MetricToConnection(
			T24JDBCConnection connectionWrapper, boolean create) {
		return false;
	}

	/**
	 * Return the SQL condition to pick a sample of records.
	 *
	 * @return Condition limiting the number of rows, or null if no count is given.
	 */
	@Override
	public String getPickSampleQuery(String count) {

		// Example: count 10 gives ROWNUM <= 10; a null count gives no condition.
		if (count != null)
			return "ROWNUM <= " + count;
		return null;
	}

	/**
	 * Return the SQL query to add trigger for table with XMLRECORD column
	 *
	 * @return Returns the SQL query to add trigger
	 */
	@Override
	public Optional<String> getTableTriggerStatementXML() {
		return Optional.empty();
	}

	/**
	 * Return the SQL query to add trigger for table with T24FILE column
	 *
	 * @return Returns the SQL query to add trigger
	 */
	@Override
	public Optional<String> getTableTriggerStatementClob() {

		return Optional.empty();
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.fendenor.tafj.dataaccess.specific.JDBCSpecific#getStandardSelectStatement()
	 */
	@Override
	public String getStandardSelectStatement(){

		return "SELECT RECID FROM ( ";
	}

	/**
	 * Checks whether the exception message contains one of the comma
	 * separated match strings.
	 */
	@Override
	public boolean checkIsUserTimeout(SQLException pEx, String pMatchString) {

		// Each comma-separated token is tested as a plain substring of the exception message, so
		// timeout,cancel matches either word. An empty match string never matches.
		StringTokenizer str = new StringTokenizer(pMatchString, ",");
		while (str.hasMoreTokens()) {
			// A SQLException with a null message would make contains throw NullPointerException.
			if (pEx.getMessage().contains(str.nextToken()))
				return true;
		}
		return false;
	}



	/**
	 * Returns the same String
	 */
	@Override
	public String getDateClause(String textDate){

		return textDate;
	}

	/**
	 * Return the SQL which is readable for HashTable class
	 */
	@Override
	public char[] readRecordForHashTable(ResultSet rSet, jTable clobTable)
			throws SQLException {

		// Only RECID is read, so the table's storage type does not change the result.
		clobTable.getType();

		// Extract the record id and return the valued converted to a char array
		try {
			// A NULL RECID gives an empty array instead of null.
			String recordId = rSet.getString("RECID");
			if (recordId == null) {
				return new char[0];
			}
			return recordId.toCharArray();
		} catch (Exception e) {
			// Any failure, including a missing RECID column, is wrapped in a SQLException.
			throw new SQLException(e);
		}
	}

	/**
	 * Return the SQL which is readable for HashTable class
	 */
	@Override
	public String getReadClauseForHashTable(String tableName) {
		return "SELECT RECID FROM " + tableName;
	}


	/**
	 * Returns the column data type for VOC
	 * @param isNumericField
	 * @return
	 */
	@Override
	public String getVocDataTypeOfColumn(boolean isNumericField) {
		// Numeric VOC fields get NUMBER columns, all others VARCHAR(4000).
		if (isNumericField)
			return "NUMBER";
		else
			return "VARCHAR(4000)";
	}

	@Override
	public String getVocAlterStmt() {
		// The %s takes the column definition, for example a name followed by
		// getVocDataTypeOfColumn.
		return "ALTER TABLE TAFJ_VOC ADD %s ";
	}

	@Override
	public String getVocColumnSelectStmt() {
		// Reads a single column, named through %s, from the row whose RECID is VOC.
		return "SELECT %s FROM TAFJ_VOC WHERE RECID='VOC'";
	}

	/**
	 * SQL statement to set the lock timeout in the database
	 * @return
	 */
	@Override
	public Optional<String> getLockTimeOutStmt(int timeOutSeconds) {
		return Optional.empty();
	}

	/**
	 * Populate the jQLResult.JQLValue for JQLExtensionHandler object
	 */
	@Override
	public void populateJQLValueForDLMDB(JQLtoSQLResult jQLResult, String toDB2JQLStatement) {
		// Stores the statement, then appends a copy of every current bind value, so the vector
		// holds each value twice in order: [a, b] becomes [a, b, a, b].
		jQLResult.setProperty("SQLStatement", toDB2JQLStatement);
		for (String val : (Vector<String>) jQLResult.JQLValue.clone()) {
		    jQLResult.JQLValue.add(val);
	    }
		// Only a statement that selects RECID plus further columns is also stored under
		// DLMSQLStatement.
		if (toDB2JQLStatement.contains("SELECT RECID,")) {
			jQLResult.setProperty("DLMSQLStatement", toDB2JQLStatement);
		}
	}


	/**
	 * Replace the ORDER BY columns to standard SQL for SELECT List EX:TO_NUMBER(NVL(SQ_TBL_SIT.FIELDPOSITION,0)),RECID ==> FIELDPOSITION, RECID (Append to Select columns)
	 * ORDER BY TO_NUMBER(FIELDPOSITION), RECID ==> FIELDPOSITION (For the Group By columns)
	 */
	private String ConvertOrderByClauseToStandard(String unionOrderBy, boolean fromSelectList) {
		// The select-list form drops DESC too. Example: " F1 DESC, RECID DESC" gives " F1" with
		// fromSelectList true, and " F1 DESC" with false. TO_NUMBER, NVL, TO_DATE, TO_CHAR,
		// tafjrightjustify, their closing parentheses and every RECID are removed in both forms.
		return fromSelectList ? (unionOrderBy.replace(" RECID DESC,", "").replace(" DESC", "")).replace("TO_NUMBER(NVL(", "").replace(",0)) ", "").replace("TO_NUMBER(", "").replace("tafjrightjustify(", "").replace("TO_DATE(", "").replace("TO_CHAR(", "").replace(",'YYYYMMDD'", "").replace(")", "").replace(",  RECID", "").replace(", RECID", "").replace("RECID", "") 
							: unionOrderBy.replace(", RECID DESC", "").replace("TO_NUMBER(NVL(", "").replace(",0)) ", "").replace("TO_NUMBER(", "").replace("tafjrightjustify(", "").replace("TO_DATE(", "").replace("TO_CHAR(", "").replace(",'YYYYMMDD'", "").replace(")", "").replace(",  RECID", "").replace(", RECID", "").replace("RECID", "");
	}

	/**
	 * Building the Queue related SQL queries
	 */
	@Override
	public String getTruncateTableQueueStatment(String tableName) {
		// Queue statements quote the table name through convertTableName; values in the management
		// statements are inlined as quoted text.
		tableName = convertTableName(tableName);
		return String.format("TRUNCATE TABLE %s", tableName);
	}

	@Override
	public String getInsertQueueManagementStatment(String tableName, int attrSeq, String queueName, String status) {
		tableName = convertTableName(tableName);
		// attrSeq is an int but is written as quoted text: 3 becomes '3'.
		return String.format("INSERT INTO %s (RECID, NAME, STATUS) VALUES ('%s','%s','%s')", tableName,
				attrSeq, queueName, status);
	}

	@Override
	public String getUpdateManagementStatment(String tableName, int attrSeq, String queueName, String status) {
		tableName = convertTableName(tableName);
		// Uses the parenthesised multi-column SET form: SET (NAME,STATUS)=('n','s').
		return String.format("UPDATE %s SET (NAME,STATUS)=('%s','%s') WHERE RECID = '%s'", tableName, queueName, status,
				attrSeq);
	}

	@Override
	public String getSelectQueueManagerStatment(String tableName, String notEqualTo ) {
		tableName = convertTableName(tableName);
		// Lists queue names whose status differs from the given one.
		return String.format("SELECT RECID,NAME FROM %s WHERE STATUS <> '%s'", tableName, notEqualTo );
	}

	@Override
	public String getSelectNameManagement(String tableName, String queueName) {
		tableName = convertTableName(tableName);
		return String.format("SELECT STATUS FROM %s WHERE NAME = '%s'", tableName, queueName);
	}

	@Override
	public String getInsertQueueDataStatment(String tableName) {
		tableName = convertTableName(tableName);
		return String.format("INSERT INTO %s (RECID,RECORD) VALUES (?,?)", tableName);
	}

	@Override
	public String getUpdateStatusQueueStatment(String tableName, String recordId, String status) {
		tableName = convertTableName(tableName);
		return String.format("UPDATE %s SET STATUS='%s' WHERE RECID = '%s'", tableName, status, recordId);
	}

	@Override
	public String getSelectStatusManagement(String tableName, String queueName) {
		tableName = convertTableName(tableName);
		return String.format("SELECT STATUS FROM %s WHERE RECID='%s'", tableName, queueName);
	}

	@Override
	public String getSelectQueueLogStatement(String tableName, String keyId) {
		tableName = convertTableName(tableName);
		// The key goes through jSystem.handleSpecialCharsForQueuePush before being put in the
		// quotes.
		keyId = jSystem.handleSpecialCharsForQueuePush(keyId);
 		return String.format("SELECT RECID FROM %s WHERE RECID = '%s'", tableName, keyId);
	}

	@Override
	public String getCountQueueStatment(String queueDataTableName) {
		queueDataTableName = convertTableName(queueDataTableName);
		// COUNT(1) counts every row of the queue data table.
		return String.format("SELECT COUNT(1) FROM %s ", queueDataTableName);
	}

	@Override
	public int[] getErrorCodeConcurenteUpdateKey() {
		// No codes here; checkCodeInt treats a null array as not found.
		return null;
	}

	@Override
	public int getIncrementalValueForUniqueID() {
		// The increment comes from a property, or from the library's default constant when the
		// property is unset.
		return TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.unique.id.increment.value", ConstantsKeyDatabase.DEFAULT_UNIQUE_ID_INCREMENT_VALUE);
	}
	
	/**
	 * Checks whether the SQL exception matches the given error type
	 * @param pex
	 * 				The SQL exception
	 * @param pErrorCode
	 * 				The Error type
	 * @return
	 */
	@Override
	public boolean doesSqlErrorMatch(SQLException pex, DatabaseErrors pErrorCode) {
	
		// Example: if a subclass sets ERROR_CODE_DEADLOCK_DETECTED to "60" and the exception's
		// code is 60, String.valueOf gives "60" and the check returns true.
		if (pErrorCode == DatabaseErrors.ERROR_CODE_TABLE_DOESNT_EXIST) {
			return String.valueOf(pex.getErrorCode()).equalsIgnoreCase(AbstractSpecific.ERROR_CODE_TABLE_DOESNT_EXIST);

		} else if (pErrorCode == DatabaseErrors.ERROR_CODE_TABLE_ALREADY_EXIST) {
			return String.valueOf(pex.getErrorCode()).equalsIgnoreCase(AbstractSpecific.ERROR_CODE_TABLE_ALREADY_EXIST);

		} else if (pErrorCode == DatabaseErrors.ERROR_CODE_DEADLOCK_DETECTED) {
			return String.valueOf(pex.getErrorCode()).equalsIgnoreCase(AbstractSpecific.ERROR_CODE_DEADLOCK_DETECTED);

		} else if (pErrorCode == DatabaseErrors.ERROR_CODE_FIELD_DOESNT_EXIST) {
			return String.valueOf(pex.getErrorCode()).equalsIgnoreCase(AbstractSpecific.ERROR_CODE_FIELD_DOESNT_EXIST);

		} else if (pErrorCode == DatabaseErrors.ERROR_CODE_VIEW_DOESNT_EXIST) {
			return String.valueOf(pex.getErrorCode()).equalsIgnoreCase(AbstractSpecific.ERROR_CODE_VIEW_DOESNT_EXIST);

		} else if (pErrorCode == DatabaseErrors.ERROR_CODE_SYNONYM_DOESNT_EXIST) {
			return String.valueOf(pex.getErrorCode()).equalsIgnoreCase(AbstractSpecific.ERROR_CODE_SYNONYM_DOESNT_EXIST);

		} else if (pErrorCode == DatabaseErrors.ERROR_CODE_LOCKING_NOWAIT) {
			return String.valueOf(pex.getErrorCode()).equalsIgnoreCase(AbstractSpecific.ERROR_CODE_LOCKING_NOWAIT);

		} else if (pErrorCode == DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE) {
			// An update conflict also matches the table-has-changed code, which matches nothing
			// while it holds N/A.
			return String.valueOf(pex.getErrorCode()).equalsIgnoreCase(AbstractSpecific.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE) 
					|| String.valueOf(pex.getErrorCode()).equalsIgnoreCase(AbstractSpecific.ERROR_CODE_TABLE_HAS_CHANGED);
		}
		// Error types not listed here never match.
		return false;
	}
	
	/**
	 * Updates the TABLEID field of TAFJ_VOC
	 */
	@Override
	public String getVocUpdateStatementForTableID() {
		return "UPDATE TAFJ_VOC SET TABLEID=? WHERE RECID=?";
	}

	/**
	 * Extract expression of a multi value field for a view
	 *
	 * @param tableType
	 *            Type of the table
	 * @param pfieldInfo
	 *            Field Information
	 * @return String Select expression for the field
	 */
	@Override
	public String getViewExtractValueMultiValueStatement(TableType tableType,
			FieldInfo pfieldInfo) {
		String selectEVClause = null;
		int fieldToReturn = pfieldInfo.attributeNumber;
		String alias = pfieldInfo.getAlias();
		
		// Multivalue extraction passes -1 as the position. BLOB tables return the raw XMLRECORD
		// column instead. Example: alias a, attribute 4, empty prefix gives
		// extractValueJS(a.XMLRECORD, 4, -1).
		if (tableType == TableType.TWO_COLUMN_BLOB)
			selectEVClause = String.format("%s.XMLRECORD ", alias);
		else if (tableType == TableType.TWO_COLUMN_VARCHAR
				|| tableType == TableType.TWO_COLUMN_CLOB) {
			selectEVClause = String.format(
					"%sextractValueJS(%s.XMLRECORD, %s, -1)",
					_sessionPrefixNameView,
					alias, fieldToReturn);
		} else {
			selectEVClause = String.format(
					"%sextractValueJS(%s.XMLRECORD, %s, -1)",
					_sessionPrefixNameView,
					alias, fieldToReturn);
		}
		return selectEVClause;

	}
	
	/**
	 * Extract expression of a single value field for a view
	 *
	 * @param tableType
	 *            Type of the table
	 * @param pfieldInfo
	 *            Field Information
	 * @return String Select expression for the field
	 */
	@Override
	public String getViewExtractValueStatement(TableType tableType,
			FieldInfo pfieldInfo) {
		String selectEVClause = null;
		int fieldToReturn = pfieldInfo.attributeNumber;
		String alias = pfieldInfo.getAlias();

		// Single values pass 0 as the position. BLOB tables use the JB function and the others the
		// JS function.
		if (tableType == TableType.TWO_COLUMN_BLOB)
			selectEVClause = String.format(
					"%sextractValueJB(%s.XMLRECORD, %s, 0)",
					_sessionPrefixNameView,
					alias, fieldToReturn);
		else if (tableType == TableType.TWO_COLUMN_VARCHAR
				|| tableType == TableType.TWO_COLUMN_CLOB) {
			selectEVClause = String.format(
					"%sextractValueJS(%s.XMLRECORD, %s, 0)",
					_sessionPrefixNameView,
					alias, fieldToReturn);
		} else {
			selectEVClause = String.format(
					"%sextractValueJS(%s.XMLRECORD, %s, 0)",
					_sessionPrefixNameView,
					alias, fieldToReturn);
		}
		return selectEVClause;

	}
	
	/**
	 * Extract expression of a local reference field for a view
	 *
	 * @param tableType
	 *            Type of the table
	 * @param pfieldInfo
	 *            Field Information
	 * @return String Select expression for the field
	 */
	@Override
	public String getViewExtractValueLocalRefStatement(TableType tableType, FieldInfo pfieldInfo) {
		String selectEVClause = null;
		int fieldToReturn = pfieldInfo.attributeNumber;
		int mvToReturn = pfieldInfo.locRefNumber;
		String alias = pfieldInfo.getAlias();

		// XML tables use an XPath that takes the first element matching the local-ref number.
		// Other types pass that number as the position: a, 7 and 2 give
		// extractValueJS(a.XMLRECORD, 7, 2).
		if (tableType == TableType.TWO_COLUMN_XML)
			selectEVClause = String.format(
					"extractValue(%s.XMLRECORD,'/row/c%s[@m=\"%s\"][1]')",
					alias, fieldToReturn, mvToReturn);
		else if (tableType == TableType.TWO_COLUMN_BLOB)
			selectEVClause = String.format(
					"%sextractValueJB(%s.XMLRECORD, %s, %s)",
					_sessionPrefixNameView,
					alias, fieldToReturn, mvToReturn);
		else if (tableType == TableType.TWO_COLUMN_VARCHAR
				|| tableType == TableType.TWO_COLUMN_CLOB) {
			selectEVClause = String.format(
					"%sextractValueJS(%s.XMLRECORD, %s, %s)",
					_sessionPrefixNameView,
					alias, fieldToReturn, mvToReturn);
		} else {
			selectEVClause = String.format(
					"%sextractValueJS(%s.XMLRECORD, %s, %s)",
					_sessionPrefixNameView,
					alias, fieldToReturn, mvToReturn);
		}
		return selectEVClause;

	}
	
	/**
	 * Extract expression of a multi value local reference field for a view
	 *
	 * @param tableType
	 *            Type of the table
	 * @param pfieldInfo
	 *            Field Information
	 * @return String Select expression for the field, null if the table type is not supported
	 */
	@Override
	public String getViewExtractValueMultiValueLocalRefStatement(TableType tableType, FieldInfo pfieldInfo) {
		String selectEVClause = null;
		int fieldToReturn = pfieldInfo.attributeNumber;
		int mvToReturn = pfieldInfo.locRefNumber;
		String alias = pfieldInfo.getAlias();

		// For XML, extract returns every element with that local-ref number, not just the first.
		if (tableType == TableType.TWO_COLUMN_XML)
			selectEVClause = String.format(
					"extract(%s.XMLRECORD,'/row/c%s[@m=\"%s\"]')",
					alias, fieldToReturn, mvToReturn);
		else if (tableType == TableType.TWO_COLUMN_VARCHAR
				|| tableType == TableType.TWO_COLUMN_CLOB) {
			selectEVClause = String.format(
					"%sextractValueJS(%s.XMLRECORD, %s, %s)",
					_sessionPrefixNameView,
					alias, fieldToReturn, mvToReturn);
		} else if (tableType == TableType.TWO_COLUMN_BLOB)
			selectEVClause = String.format(
					"%sextractValueJB(%s.XMLRECORD, %s, %s)",
					_sessionPrefixNameView,
					alias, fieldToReturn, mvToReturn);
		// Null for any table type not handled above.
		return selectEVClause;
	}
	
	/**
	 * Alter statement to add unique constraint on existing table
	 */
	@Override
	public String getAlterStmtUniqueConstraint(String tableName, String columnName) {
		// Example: table T and column C give ALTER TABLE T ADD UNIQUE INDEX(C).
		return String.format(ALTER_UNIQUE_CONST, tableName, columnName);
	}
	
	/**
	 * Alter statement to add not-null constraint on existing table
	 */
	@Override
	public String getAlterStmtNotnull(String tableName, String columnName,
			String existColumnDisplyName) {
		// existColumnDisplyName is placed between the column and NOT NULL, so it carries the
		// column's type text.
		return String.format(ALTER_NOT_NULL_COL, tableName,
				columnName, existColumnDisplyName);
	}
	
	/**
	 * Query for multi-value set based on column.
	 */
	@Override
	public String getMultiValueSavingQuery(jQLColumn jqlColumnName, String allClobTableName, String selectStmt) {
		// selectStmt is placed directly after SELECT, so it must end with its own separator.
		// Example: RECID, column C and table T give SELECT RECID, REPLACE(C,VM(),FM()) FROM T.
		return "SELECT " + selectStmt+" REPLACE("+ jqlColumnName.getColumnName() +",VM(),FM()) FROM " + allClobTableName;
	}
	
	/**
	 * Get the insert query for Hash Table
	 */
	@Override
	public String getInsertStatementForHashTable(String tableName) {
		// The table name is not quoted here; the RECID is bound.
		return String.format(INSERT_NONEXSITING_ROW, tableName);
	}
	
	/**
	 * Get the create statement for Hash Table
	 */
	@Override
	public String getCreateTableStatementForHashTable(String tableName) {
		// CREATEDTIME fills itself from CURRENT_TIMESTAMP when rows are inserted with RECID only.
		return String.format("CREATE TABLE %s (RECID VARCHAR(4000) NOT NULL PRIMARY KEY, CREATEDTIME TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",tableName);

	}
	
	/**
	 * Get the delete statement for Hash Table
	 */
	@Override
	public String getDeleteStatementForHashTable(String tableName) {
		// Removes one row, bound by RECID.
		return String.format(DELETE_NONEXSITING_ROW, tableName);
	}
	
	/**
	 * Insert the queue log statement
	 */
	@Override
	public String getInsertQueueLogStatement(String queueLogTableName, String keyId) {
		queueLogTableName = convertTableName(queueLogTableName);
		// keyId is not used in the text; the RECID is bound through the '?'.
		return String.format("INSERT INTO %s(RECID) VALUES(?)", queueLogTableName);
	}
	
	/**
	 * Create the queue log table statement
	 */
	@Override
	public String getCreateTableQueueLogStatment(String queueLogLableName) {
		queueLogLableName = convertTableName(queueLogLableName);
		return String.format("CREATE TABLE %s (RECID VARCHAR(4000) NOT NULL PRIMARY KEY)", queueLogLableName);
	}

	@Override
	public String getDeleteQueueDataStatement(String queueDataTableName, String queueId) {
		queueDataTableName = convertTableName(queueDataTableName);
		return String.format("DELETE FROM %s WHERE RECID='%s'", queueDataTableName, queueId);
	}

	@Override
	public String getCreateTableQueueStatment(String queueDataTableName) {
		queueDataTableName = convertTableName(queueDataTableName);
		// RECID is limited to 255 characters here, compared with 4000 for the queue log and hash
		// tables.
		return String.format("CREATE TABLE %s (RECID VARCHAR(255)  NOT NULL PRIMARY KEY,RECORD STRING NOT NULL)", queueDataTableName);
	}

	@Override
	public String getSelectQueueDataOnly(String tableName) {
		// No specific statements here; these return null.
		return null;
	}

	@Override
	public String getSelectQueueDataLock(String tableName, String recordId) {
		return null;
	}
	
	@Override
	public Object getRecordForQueuePush(T24JDBCConnection tConnection, String tableName) throws SQLException {
		// The table name itself is returned as the record by default.
		return tableName;
	}

	@Override
	public String getSelectTableQueueManagerStatment(String tableName) {
		return String.format("SELECT RECID FROM %s", tableName);
	}

	@Override
	public String getSelectTafjProcessWithLock(String tableId) {
		// FOR UPDATE keeps the selected row locked until the caller's transaction ends.
		return String.format(
				"SELECT PROCESSEDROWS FROM TAFJ_PROCESS WHERE TABLEID = '%s' FOR UPDATE", tableId);
	}

	@Override
	public String getSelectTafjProcessRowsWithLock(String recordId) {
		// Locks the process row by RECID while its thread range and process id are read.
		return String
				.format("SELECT THREADSTART,THREADEND,PROCESSID FROM TAFJ_PROCESS WHERE RECID = '%s' FOR UPDATE",
						recordId);
	}

	@Override
	public String getSelectSampleRowsStatement(String tableName, int from, int to) {
		tableName = convertTableName(tableName);
		// ROW_NUMBER numbers rows in RECID order and BETWEEN is inclusive, so from 1 to 100
		// returns the first hundred ids.
		return String.format(
				"SELECT RECID FROM (SELECT RECID, ROW_NUMBER() OVER (ORDER BY RECID) AS R FROM  %s ) WHERE R BETWEEN %s AND %s",
				tableName, from, to);
	}

	@Override
	public Integer getSelectTafjWorkTableWithLock(Connection conn, String tableName) throws SQLException {
		// Locks the first not-done work row for the table and returns its RECID. The lock stays
		// until commit or rollback, which is why insertUpdateWorkTable commits after updating.
		try (PreparedStatement prepareStatement = conn.prepareStatement(
				"SELECT RECID FROM TAFJ_WORK WHERE STATUS !='DONE' AND TABLENAME = ? FOR UPDATE")) {
			prepareStatement.setString(1, tableName);
			try (ResultSet res = prepareStatement.executeQuery()) {
				if (res.next()) {
					return res.getInt(1);
				}
			}
		}
		// No open work row for that table gives null.
		return null;
	}
	
	@Override
	public Integer getSelectTafjWorkTableWithLockNoWait(Connection conn, String tableName)
			throws SQLException {
		// NOWAIT makes the database report a locked row as an error instead of waiting.
		try (PreparedStatement prepareStatement = conn.prepareStatement(
				"SELECT RECID FROM TAFJ_WORK WHERE STATUS !='DONE' AND TABLENAME = ? FOR UPDATE NOWAIT")) {
			prepareStatement.setString(1, tableName);
			try (ResultSet res = prepareStatement.executeQuery()) {
				if (res.next()) {
					// The catch covers only execution and reading. A row locked elsewhere
					// therefore returns null, the same as no row, while errors from preparing or
					// binding still propagate.
					return res.getInt(1);
				}
			} catch (SQLException ex) {
				// swallowing NOWAIT lock
				return null;
			}
		}
		return null;
	}
	
	@Override
	public String getSelectTableTotalRecord(String tableName, boolean isTableNameConvert) {
		// Pass false when the name is already quoted or qualified.
		if (isTableNameConvert)
			tableName = convertTableName(tableName);
		return String.format("SELECT COUNT(RECID) FROM %s", tableName);
	}
	
	@Override
	public String getTAFJWorkCreateTable() {
		// RECID is an identity column, so inserts leave it out. STATUS VARCHAR(7) fits RUNNING,
		// the longest ImportWorkStatus name used in this class.
		return "CREATE TABLE TAFJ_WORK (RECID INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, APPLNAME VARCHAR(100),TABLENAME VARCHAR(50),STATUS VARCHAR(7),TABLEERRORLOG VARCHAR(255),MAXRECS INT, NOOFRECS INT,PROCESSTIME INT,FINISHEDDATE VARCHAR(30),TYPE VARCHAR(1),VIEWCREATED VARCHAR(11),VIEWERRORLOG VARCHAR(255))";
	}

	@Override
	public String getTAFJViewDepCreateTable() {
		// Records which views depend on which tables, one row per pair.
		return "CREATE TABLE TAFJ_VIEWDEP (" + 
				"tableName VARCHAR(50), " + 
				"viewName VARCHAR(50)" + 
				")";
	}

	@Override
	public String getTAFJProcessCreateTable() {
		// One row per worker thread of an import, linked to TAFJ_WORK through TABLEID.
		return "CREATE TABLE TAFJ_PROCESS (RECID INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, TABLEID INT,HOSTNAME VARCHAR(255),PROCESSID INT, PROCESSUSER VARCHAR(255), THREADID INT,THREADSTART INT,THREADEND INT,STATUS VARCHAR(7),PROCESSEDROWS INT,NOOFRECS INT,PROCESSTIME INT,FINISHEDDATE VARCHAR(30))"; 
	}

	@Override
	public String getTAFJInstanceCreateTable() {
		// RECID is set by the caller here, not generated.
		return "CREATE TABLE TAFJ_INSTANCE (RECID INT NOT NULL PRIMARY KEY, HOSTNAME VARCHAR(255),NOOFTHREAD INT,ACTION VARCHAR(20),CREATEDTIME TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
	}
	
	@Override
	public String getTAFJCacheCreateTable() {
		return "CREATE TABLE TAFJ_CACHE (RECID VARCHAR(255) NOT NULL PRIMARY KEY, CACHENAME VARCHAR(255), WRITEBATCHROWS VARCHAR(5))";
	}
	
	@Override
	public String getTAFJLocksCreateTable() {
		return "CREATE TABLE TAFJ_LOCKS (RECID VARCHAR(255) NOT NULL PRIMARY KEY, SESSIONID VARCHAR(50))";
	}

	/**
	 * Create the materialized view log for the given table, nothing by default
	 */
	@Override
	public void createMaterializedViewLog(T24JDBCConnection tconn, String appName) throws SQLException {
	}
	/**
	 * Provider used to build json data
	 */
	@Override
	public IJsonProvider getJsonProvider() {
			// Created on first use and cached in the static field for all instances.
			if (jsonProvider == null)
				jsonProvider = JsonProviderFactory.getJsonProvider();
			return jsonProvider;
	}
	
	/*
	 * Searches for the passed int value in the int array
	 */
	@Override
	public boolean checkCodeInt(int sqlCode, int[] codesArr, Exception e) {
		boolean foundSQLCode = false;

		// A null array counts as not found; otherwise the scan stops at the first equal code.
		if (codesArr != null) {
			for (int i = 0; i < codesArr.length; i++) {
				if (codesArr[i] == sqlCode) {
					foundSQLCode = true;
					break;
				}
			}
		}
		return foundSQLCode;
	}

	@Override
	public int getConsistentIsolation() {
		// Serializable is the JDBC level returned for consistent reads.
		return Connection.TRANSACTION_SERIALIZABLE;
	}

	/**
	 * Statement creating a synonym for a table
	 */
	@Override
	public String getSynonymStmt(String synonymTableName, String targetTableName, String defaultAttributeType, String VocDDL) {
		return String.format("CREATE SYNONYM %s FOR %s",synonymTableName,synonymTableName);
	}

	@Override
	public String getViewDDLStmt(String aliasName, String from) {
		return null ;
	}

	@Override
	public jVar getSleepStmtOnTable(String tableName) { 
		// The table name is wrapped in double quotes as is and the query text is returned in a
		// jVar.
		return jVarFactory.get(String.format("SELECT COUNT(RECID) FROM \"%s\"", tableName));
	}
	
	@Override
	public String addNullOrderbyClause(String orderByClause, String attribPoslist) {
		// Example: ORDER BY  and X give ORDER BY X, , ready for the next term.
		return orderByClause + attribPoslist + ", ";
	}

	@Override
	public String getMergeStmtJsonb(String massRecordTableName, jTable jTabledesc) {	
		return null;
	}

	@Override
	public Object createJson(String arrayType, String jsonString, jVar json) throws SQLException {
		// Hands the JSON text and the jVar's string form to the shared provider.
		return getJsonProvider().getJson(jsonString,json.toString()) ;
	}
	
	@Override
	public char[] readNonSQL(Object object, String recID){ 
		return null;
	}

	@Override
	public jTableDescriptor getItemFromDBNonSQL(T24JDBCConnection conn, String recordId) throws SQLException {
		return null;
	}
	
	@Override
	public void insertVocElementInDBNonSQL(T24JDBCConnection conn, String recordId, String key) throws SQLException {
	}
	
	@Override
	public char[] readRecordFromDBNonSQL(T24JDBCConnection conn, jTableDescriptor recordID, String fileName, boolean lock) throws SQLException {
		return null;
	}
	
	@Override
	public int doUpsertInDBNonSQL(T24JDBCConnection conn, jTableDescriptor recordID, String fileName, String type, jVar oldObj, boolean upsert) throws SQLException {
		return -1; 
	}
	
	private static final List<TAFJWork> getTafjWorkByOneCondition(T24JDBCConnection conn, boolean isSelectAllCol, String whereClause,
			String whereParameter, String orderByClause) throws SQLException {

		// A true flag selects only RECID and builds TAFJWork objects holding just the id. A false
		// flag selects every column and fills each object through buildTAFJWorkFromResultSet.
		String query = "SELECT * FROM TAFJ_WORK ";
		if (isSelectAllCol)
			query = "SELECT RECID FROM TAFJ_WORK ";
		// whereClause must hold exactly one '?', because only one parameter is bound. Example:
		// STATUS = ? with READY and ORDER BY APPLNAME.
		if (whereClause != null)
			query += " WHERE " + whereClause;
		if (orderByClause != null)
			query += " " + orderByClause;

		List<TAFJWork> percentageWorks = new ArrayList<TAFJWork>();
		try (PreparedStatement prepareStatement = conn.prepareStatement(query)) {
			// Nothing is bound without a WHERE clause, so whereParameter is ignored then.
			if (whereClause != null)
				prepareStatement.setString(1, whereParameter);
			try (ResultSet res = prepareStatement.executeQuery()) {
				while (res.next()) {
					// Rows keep the order the query returns.
					if (isSelectAllCol)
						percentageWorks.add(new TAFJWork(res.getInt("RECID")));
					else
						percentageWorks.add(buildTAFJWorkFromResultSet(res));
				}
			}
		}
		return percentageWorks;
	}

	private static final TAFJWork buildTAFJWorkFromResultSet(ResultSet res) throws SQLException {
		// Every named column must exist in the result set. getInt returns 0 for SQL NULL, so an
		// unfinished row reads 0 for MAXRECS, NOOFRECS and PROCESSTIME.
		return new TAFJWork(res.getInt("RECID"))
				.withApplName(res.getString("APPLNAME"))
				.withTableName(res.getString("TABLENAME"))
				.withStatus(res.getString("STATUS"))
				.withTableErrorLog(res.getString("TABLEERRORLOG"))
				.withFinishedDate(res.getString("FINISHEDDATE"))
				.withMaxRecs(res.getInt("MAXRECS"))
				.withNumberOfRecords(res.getInt("NOOFRECS"))
				.withProcessTime(res.getInt("PROCESSTIME"))
				.withStatus(res.getString("STATUS"))
				.withType(res.getString("TYPE"))
				.withViewCreated(res.getString("VIEWCREATED"))
				.withViewErrorLog(res.getString("VIEWERRORLOG"));
	}

	@Override
	public List<TAFJWork> getSelectTAFJWorkWithAllColumns(T24JDBCConnection conn) throws SQLException {
		// All work rows with all columns, in RECID order.
		return getTafjWorkByOneCondition(conn, false, null, null, "ORDER BY RECID");
	}

	@Override
	public TAFJWork getSelectTafjWorkImportTable(T24JDBCConnection conn, String tableName) throws SQLException {

		List<TAFJWork> percentageWorks = getTafjWorkByOneCondition(conn, false, "TABLENAME = ?", tableName, null);
		// No ORDER BY, so when a table has several rows, which one comes first is up to the
		// database.
		return (percentageWorks.size() == 0) ? null : percentageWorks.get(0);
	}

	@Override
	public Integer getSelectTafjProcessMaxProcessedRows(T24JDBCConnection conn, int tableid) throws SQLException {
		// Counts only DONE and RUNNING process rows for the table.
		try (PreparedStatement prepareStatement = conn.prepareStatement(
				"SELECT MAX(PROCESSEDROWS) FROM TAFJ_PROCESS WHERE TABLEID = ? AND (STATUS = ? OR STATUS = ?)")) {
			prepareStatement.setInt(1, tableid);
			prepareStatement.setString(2, ImportWorkStatus.DONE.name());
			prepareStatement.setString(3, ImportWorkStatus.RUNNING.name());
			try (ResultSet res = prepareStatement.executeQuery()) {
				if (res.next()) {
					// MAX always returns one row. When nothing matches it is NULL and getInt turns
					// that into 0.
					return res.getInt(1);
				}
			}
		}
		return 0;
	}
	
	@Override
	public List<TAFJWork> getSelectTAFJWorkReadyTable(T24JDBCConnection conn) throws SQLException {
		// Work rows waiting to be processed, sorted by application name.
		return getTafjWorkByOneCondition(conn, false, "STATUS = ?", ImportWorkStatus.READY.name(), "ORDER BY APPLNAME");
	}

	@Override
	public List<TAFJWork> getSelectTAFJWorkViewDetails(T24JDBCConnection conn) throws SQLException {
		 return getTafjWorkByOneCondition(conn, false, "STATUS = ?", ImportWorkStatus.DONE.name(), "ORDER BY APPLNAME");
	}
	
	@Override
	public List<TAFJWork> getTafjWorkByStatus(
			T24JDBCConnection conn, boolean isSelectAllCol, String tableName,
			String status, String inNotInCondition)
			throws SQLException {
		List<TAFJWork> percentageWorks = new ArrayList<TAFJWork>();
		// inNotInCondition is formatted in as the status operator, for example = or <>, and is
		// followed by a single '?'. With <> and DONE this lists the table's unfinished work rows.
		String query = "SELECT * FROM TAFJ_WORK WHERE STATUS %s ? AND TABLENAME = ? ";
		if (isSelectAllCol)
			query = "SELECT RECID FROM TAFJ_WORK WHERE STATUS %s ? AND TABLENAME = ? ";
		// As in getTafjWorkByOneCondition, a true isSelectAllCol reads only RECID.
		try (PreparedStatement prepareStatement = conn.prepareStatement(String
				.format(query, inNotInCondition))) {
			prepareStatement.setString(1, status);
			prepareStatement.setString(2, tableName);
			try (ResultSet res = prepareStatement.executeQuery()) {
				while (res.next()) {
					if (isSelectAllCol)
						percentageWorks.add(new TAFJWork(res.getInt("RECID")));
					else
						percentageWorks.add(new TAFJWork(res.getInt("RECID"))
								.withApplName(res.getString("APPLNAME"))
								.withTableName(res.getString("TABLENAME"))
								.withStatus(res.getString("STATUS"))
								.withTableErrorLog(
										res.getString("TABLEERRORLOG"))
								.withFinishedDate(res.getString("FINISHEDDATE"))
								.withMaxRecs(res.getInt("MAXRECS"))
								.withNumberOfRecords(res.getInt("NOOFRECS"))
								.withProcessTime(res.getInt("PROCESSTIME"))
								.withStatus(res.getString("STATUS"))
								.withType(res.getString("TYPE"))
								.withViewCreated(res.getString("VIEWCREATED"))
								.withViewErrorLog(res.getString("VIEWERRORLOG")));
				}
			}
		}
		return percentageWorks;
	}

	@Override
	public List<Integer> getSelectTafjProcessImportTable(T24JDBCConnection conn,int tableid) throws SQLException {
		List<Integer> processIds = null ;
		processIds = new ArrayList<Integer>();
		try (PreparedStatement prepareStatement = conn.prepareStatement("SELECT RECID FROM TAFJ_PROCESS WHERE TABLEID = ?")) {
			prepareStatement.setInt(1, tableid);
			try (ResultSet res = prepareStatement.executeQuery()) {
				while (res.next())
					processIds.add(res.getInt(1));
			}
		}
		return processIds;
	}
	
	@Override
	public List<Integer> getSelectTafjProcess(T24JDBCConnection conn, int tableId,
			int processid, int threadId,String status, String inNotInCondition) throws SQLException {
		List<Integer> processIds = null;
		processIds = new ArrayList<Integer>();
		// The process id comparison uses the caller's operator, while the thread id is always
		// compared with =.
		String query = String.format("SELECT RECID FROM TAFJ_PROCESS WHERE TABLEID = ? AND PROCESSID %s ? AND THREADID %s ?",inNotInCondition,"=");
			// A status adds a fourth parameter; without one, rows of any status are returned.
			if (status != null)
				query += " AND STATUS = ? ";
		try (PreparedStatement prepareStatement = conn.prepareStatement(query)) {
			prepareStatement.setInt(1, tableId);
			prepareStatement.setInt(2, processid);
			prepareStatement.setInt(3, threadId);
			if (status != null)
				prepareStatement.setString(4, status);
			try (ResultSet res = prepareStatement.executeQuery()) {
				while (res.next())
					processIds.add(res.getInt(1));
			}
		}
		return processIds;
	}
	
	@Override
	public int updateTafjWorkViewUpdate(T24JDBCConnection conn, String status,
			String tableErrorLog, int recordId) throws SQLException {
		int updTafjWork = 0;
		// Returns the update count: 1 when the row exists, 0 when no row has that RECID.
		try (PreparedStatement prepareStatement = conn.prepareStatement(
				"UPDATE TAFJ_WORK SET VIEWCREATED = ?, VIEWERRORLOG = ? WHERE RECID = ?")) {
			prepareStatement.setString(1, status);
			prepareStatement.setString(2, tableErrorLog);
			prepareStatement.setInt(3, recordId);
			// Sets the status and the maximum record count without touching the other columns.
			updTafjWork = prepareStatement.executeUpdate();
		}
		return updTafjWork;
	}
	
	@Override
	public int updateTafjWorkRunningUpdate(T24JDBCConnection conn, String status,
			int maxRecs, int recordId) throws SQLException {
		int updTafjWork = 0;
		try (PreparedStatement prepareStatement = conn
				.prepareStatement("UPDATE TAFJ_WORK SET STATUS = ?, MAXRECS = ? WHERE RECID = ?")) {
			prepareStatement.setString(1, status);
			prepareStatement.setInt(2, maxRecs);
			prepareStatement.setInt(3, recordId);
			updTafjWork = prepareStatement.executeUpdate();
		}
		return updTafjWork;
	}

		@Override
		public Integer updateTafjWorkDoneUpdate(T24JDBCConnection conn, String status,
				int noOfRecs, int processTime, int maxRecs, String finishedDate,
				int recordId) throws SQLException {
			int updTafjWork = 0;
			// Parameter order: status, record count, process time, maximum records, finished date,
			// then RECID.
			try (PreparedStatement prepareStatement = conn.prepareStatement("UPDATE TAFJ_WORK SET STATUS = ?, NOOFRECS = ?,PROCESSTIME = ?,MAXRECS = ?,FINISHEDDATE = ? WHERE RECID = ?")) {
				prepareStatement.setString(1, status);
				prepareStatement.setInt(2, noOfRecs);
				prepareStatement.setInt(3, processTime);
				prepareStatement.setInt(4, maxRecs);
				prepareStatement.setString(5, finishedDate);
				prepareStatement.setInt(6, recordId);
				updTafjWork = prepareStatement.executeUpdate();
			}
			return updTafjWork;
		}

		@Override
		public Integer updateTafjWorkErrorUpdate(T24JDBCConnection conn, String status,
				String tableErrorLog, int recordId) throws SQLException {
			int updTafjWork = 0;
			try (PreparedStatement prepareStatement = conn.prepareStatement(
					"UPDATE TAFJ_WORK SET STATUS = ?, TABLEERRORLOG = ? WHERE RECID = ?")) {
				prepareStatement.setString(1, status);
				prepareStatement.setString(2, tableErrorLog);
				prepareStatement.setInt(3, recordId);
				updTafjWork = prepareStatement.executeUpdate();
			}
			return updTafjWork;
		}
		
		@Override
		public Integer insertTafjWorkTable(T24JDBCConnection conn, String applName,
				String tableName, String status, String type) throws SQLException {
			int insTafjWork = 0;
			// RECID is generated by the identity column; the counters and dates stay NULL until
			// later updates.
			try (PreparedStatement prepareStatement = conn
					.prepareStatement("INSERT INTO TAFJ_WORK (APPLNAME, TABLENAME, STATUS, TYPE) VALUES (?,?,?,?)")) {
				prepareStatement.setString(1, applName);
				prepareStatement.setString(2, tableName);
				prepareStatement.setString(3, status);
				prepareStatement.setString(4, type);
				insTafjWork = prepareStatement.executeUpdate();
			}
			return insTafjWork;
		}
		@Override
		public Integer insertTafjProcess(T24JDBCConnection conn, int tableId,
				int threadId, String hostName, int processId, String processUser,
				int threadStart, int threadEnd, String status, int processedRows,
				int noOfRecs, int processTime, String finishedDate)
				throws SQLException {
			int insTafjProcess = 0;
			// Twelve parameters, in the column order listed; RECID is generated.
			try (PreparedStatement prepareStatement = conn.prepareStatement(
					"INSERT INTO TAFJ_PROCESS (TABLEID,  THREADID, HOSTNAME, PROCESSID, PROCESSUSER,THREADSTART,THREADEND,STATUS,PROCESSEDROWS,NOOFRECS,PROCESSTIME,FINISHEDDATE ) "
					+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)")) {
				prepareStatement.setInt(1, tableId);
				prepareStatement.setInt(2, threadId);
				prepareStatement.setString(3, hostName);
				prepareStatement.setInt(4, processId);
				prepareStatement.setString(5, processUser);
				prepareStatement.setInt(6, threadStart);
				prepareStatement.setInt(7, threadEnd);
				prepareStatement.setString(8, status);
				prepareStatement.setInt(9, processedRows);
				prepareStatement.setInt(10, noOfRecs);
				prepareStatement.setInt(11, processTime);
				prepareStatement.setString(12, finishedDate);
				insTafjProcess = prepareStatement.executeUpdate();
			}
			return insTafjProcess;
		}
		
		@Override
		public Integer updateTafjProcess(T24JDBCConnection conn, int start,int end, String status, int noOfRecs,
				int processRows, int processTime, String finishedDate, int id)
				throws SQLException {
			int updTafjProcess = 0;
			// Overwrites the thread range and counters of one process row, selected by RECID.
			try (PreparedStatement prepareStatement = conn.prepareStatement("UPDATE TAFJ_PROCESS SET THREADSTART = ?,THREADEND = ?,STATUS = ?,NOOFRECS = ?,PROCESSEDROWS = ?,PROCESSTIME = ?,FINISHEDDATE = ? WHERE RECID = ?")) {
				prepareStatement.setInt(1, start);
				prepareStatement.setInt(2, end);
				prepareStatement.setString(3, status);
				prepareStatement.setInt(4, noOfRecs);
				prepareStatement.setInt(5, processRows);
				prepareStatement.setInt(6, processTime);
				prepareStatement.setString(7, finishedDate);
				prepareStatement.setInt(8, id);
				updTafjProcess = prepareStatement.executeUpdate();
			}
			return updTafjProcess;
		}
		
		@Override
		public boolean tableExists(T24JDBCConnection connection,String viewName) {
			ResultSet rst = null;
			try {
				try (Statement stmt = connection.createStatement()) {
					// WHERE 1 = 2 returns no rows, so the query only checks that the name
					// resolves. The name is quoted, so it must match exactly, case included.
					rst = stmt.executeQuery("SELECT COUNT(*) FROM \"" + viewName + "\" WHERE 1 = 2");
					return true;
				}
			} catch (SQLException e) {
				// Any SQLException, not only a missing table, is reported as false.
				return false;
			} finally {
				// The statement is already closed by try-with-resources; closing the result set
				// here ignores errors.
				try {
					if (rst != null)
						rst.close();
				} catch (SQLException ex) {
				}
			}
		}
		
		@Override
		public Integer getTableCount(T24JDBCConnection connection, 
				String tableName, String whereClause, String parameter) {
			// The name is used as given, so the caller quotes or qualifies it.
			String countQuery = "SELECT COUNT(*) FROM " + tableName;
			if (whereClause != null)
				countQuery += " WHERE " + whereClause;
			
			try (PreparedStatement prepareStatement = connection.prepareStatement(countQuery)) {
				// The parameter is bound only when both are present. A '?' in the clause with a
				// null parameter fails at execution and returns -1.
				if ((whereClause != null) && (parameter != null)) {
					prepareStatement.setString(1, parameter);
				}
				try (ResultSet res =  prepareStatement.executeQuery()) {
					if (res.next()) {
						return res.getInt(1);
					}
				}
			} catch (SQLException e) {
				// -1 stands for failure, as distinct from a real count of 0.
				return -1;
			}
			return -1;
		}
		
		@Override
		public Integer insertUpdateWorkTable(T24JDBCConnection conn,
				JDBCSpecific dbSpecific, String tableName, ImportWorkStatus status,
				int noOfRecs, int processTime, String tableErrorLog)
				throws SQLException {
	
			// Without an error to log, dictionary tables are not recorded
			if(tableErrorLog == null && (tableName==null || tableName.startsWith("D_") || tableName.startsWith("\"D_"))) return 0;
		
			// String.valueOf on java.sql.Date gives yyyy-mm-dd text, which is stored as
			// FINISHEDDATE.
			Date dateNow = new Date(System.currentTimeMillis());
			Integer updTafjWork = 0;
			// Quotes and schema are removed so the name matches TAFJ_WORK.TABLENAME: "S"."T"
			// becomes S.T and then T.
			tableName = tableName.replaceAll("\"", "");
			int index = tableName.indexOf('.');
			if (index != -1)
				tableName = tableName.substring(index + 1,
						tableName.length());
	
			// Locks the open work row for this table, which the commit below releases.
			Integer res_id = dbSpecific.getSelectTafjWorkTableWithLock(conn,
					tableName);
			// No open work row: nothing is updated or committed, and 0 is returned.
			if (res_id == null)	{
				return 0;
			}
			// An error log marks the row ERROR and commits at once, leaving the counters as they
			// were.
			if (null != tableErrorLog) {
				updTafjWork = conn.getDbSpecific()
						.updateTafjWorkErrorUpdate(conn,
								ImportWorkStatus.ERROR.name(), tableErrorLog,
								res_id);
				conn.commit();
				return updTafjWork;
			} else {
				// noOfRecs is written both as the record count and as MAXRECS.
				updTafjWork = conn.getDbSpecific().updateTafjWorkDoneUpdate(
						conn, status.name(), noOfRecs, processTime, noOfRecs,
						String.valueOf(dateNow), res_id);
			}
			// Commits the done update, which also releases the row lock.
			conn.commit();
			return updTafjWork;
		}

		/**
		 * Document-store operations do nothing here or return -1, null or true.
		 */
		@Override
		public void insertOneRecord(T24JDBCConnection conn, String collection, String record) throws SQLException {
		}
		
		@Override
		public void updateOneRecordEQ(T24JDBCConnection conn, String collection, String key, String value, String field, String recid) throws SQLException {
		}

		@Override
		public int selectRecordsEQ(T24JDBCConnection conn,String collection,String key, String value) throws SQLException {
			// -1 stands for no count here.
			return -1;	
		}

		@Override
		public void dropCollection(T24JDBCConnection conn, String collection) throws SQLException {
		}

		@Override
		public void createCollection(T24JDBCConnection conn, String collection) throws SQLException {
		}

		@Override
		public void createAndInsertVOCIncollection(T24JDBCConnection conn, boolean createCollection, boolean insertVOC) throws SQLException {
		}
		
		@Override
		public Object readRecordsEQ(T24JDBCConnection conn,String collection,String key, String value) throws SQLException {
			return null;	
		}
		
		@Override
		public String getColumnValue(T24JDBCConnection conn, String collection, String key, String value,
				String columnname) throws SQLException {
			return null;
		}
		
		@Override
		public boolean dropView(T24JDBCConnection connection, String viewName) {
			// Reports success without running any SQL.
			return true;
		}

		@Override
		public boolean createView(T24JDBCConnection connection, String viewName,
				String SQLQuery, String tableConf) {
			return true;
		}
		
		@Override
		public jSelectList executeSelectForNonXMLSchema(T24JDBCConnection connection, String query, JQLtoSQLResult jqlResult) throws SQLException{
			return null;	
		}
		
		@Override
		public String executeInternalSelect(String insideSelectStatement) throws SQLException{
			return null;	
		}

		@Override
		public int deleteRecords(T24JDBCConnection conn, String collection, String[] keys) throws SQLException {
			return 0;
		}
		
		public String getJsonLikeCondition(jQLConditions jqlCriterion) {
			// jsonEncode returns the text unchanged here; * and + are escaped with backslashes so
			// they match literally inside the regular expression.
			String encoded = jsonEncode(jqlCriterion.getWhereCriteria(), TableType.TWO_COLUMN_JSON, null)
					.replace("*", "\\\\*").replace("+", "\\\\+");
			// The raw criteria decides the anchors: %ABC gives "ABC$", ABC% gives "^ABC", %ABC%
			// gives ".*ABC.*", and ABC gives "^ABC$". This assumes the encoded text keeps the
			// leading or trailing % at the same ends.
			if (jqlCriterion.getWhereCriteria().startsWith("%") && !jqlCriterion.getWhereCriteria().endsWith("%"))
				encoded = "\"" + encoded.substring(1, encoded.length()) + "$" + "\"";
			else if (!jqlCriterion.getWhereCriteria().startsWith("%") && jqlCriterion.getWhereCriteria().endsWith("%"))
				encoded = "\"" + "^" + encoded.substring(0, encoded.length() - 1) + "\"";
			else if (jqlCriterion.getWhereCriteria().startsWith("%") && jqlCriterion.getWhereCriteria().endsWith("%"))
				encoded = "\"" + ".*" + encoded.substring(1, encoded.length() - 1) + ".*" + "\"";
			else if (!jqlCriterion.getWhereCriteria().startsWith("%") && !jqlCriterion.getWhereCriteria().endsWith("%"))
				encoded = "\"" + "^" + encoded.substring(0, encoded.length()) + "$" + "\"";
			// Any % left inside becomes .*, so A%C gives "^A.*C$".
			return encoded.replaceAll("%", ".*");
		}
		
		@Override
		public jSelectList executeSQLQueryForbSelect(JQLtoSQLResult result, jSelectList SelectedIds,
				jTableDescriptor tableDescriptor, T24JDBCConnection connection,
				JDBCSpecific dbSpecific) {
			
			// Turns the record-id query into one that returns the listed field values. It inlines
			// the bind values, runs the statement, and joins every value into a field-mark list
			// that becomes the session's active select list.
			PreparedStatement preparedStatement = null;
			jVar selectIds = jVarFactory.get("");
			ResultSet preparedResultSet = null;
			// The original JQL text, read only to find the requested field names after the last
			// WITH.
			String query =  result.JQLStatement;
			StringBuffer jqlStmt = new StringBuffer("SELECT ");
			String sqlStmt = result.getPropertyS("SQLStatement");
			jTable userTable = new jTable(_session,tableDescriptor);

			// Dictionary items by name, used to map a requested field to its column.
			Hashtable<String,jQLColumn> JQLFieldList = (Hashtable<String, jQLColumn>) result.getProperty("dictItems");
			// For SqlServerSpecific the variable declarations are put before the statement, so the
			// sql:variable references built earlier can resolve.
			if (dbSpecific instanceof SqlServerSpecific && result.getSqlServerBindString() != null) {
				sqlStmt = result.getSqlServerBindString() + "\n" + sqlStmt;
			}
			try {
				// Each '?' is replaced by its value in single quotes, with apostrophes doubled.
				// Example: A = ? AND B = ? with x and O'K gives A =  'x'  AND B =  'O''K' .
				if (sqlStmt.contains("?")) {
					sqlStmt = sqlStmt.replace("?", "&&");
					List<String> testList = Arrays.asList(sqlStmt.split("&&"));
					sqlStmt = "";
					// Values are used in JQLValue order, one per placeholder.
					for (int iIgnore = 0; iIgnore < result.JQLValue.size(); iIgnore++) {
						sqlStmt += testList.get(iIgnore) + " '"
								+ String.valueOf(result.JQLValue.get(iIgnore)).replace("'", "''") + "' ";
					}
					// Text after the last placeholder is kept when there is some.
					if (testList.size() > result.JQLValue.size())
						sqlStmt += testList.get(testList.size() - 1);
				}

				int value_pos = -1;
				int mailCounterF = 0;
				// "WITH" is not found in the statement
				value_pos = query.lastIndexOf("WITH ");
				// A WITH at position 0 or 1, or none at all, is treated as having no field list:
				// the error text goes into BSELECT_ERROR and the empty list is returned.
				if (value_pos <= 1) {
					result.setProperty("BSELECT_ERROR",
							BasicErrors.ERROR_DATABASE_BSELECT_WIHOUT_COLUMNS
									.getErrorMsg());
					return selectIds.getSelectList();
				}

				
				// The first four tokens from the last WITH are skipped; the remaining tokens name
				// the fields to select.
				String value = query.substring(value_pos);
				StringTokenizer tk = new StringTokenizer(value, " ");

				// count is the total number of tokens and rep_count the position of the current
				// one, so the last field gets a space and all the others a comma.
				int count = tk.countTokens();
				tk.nextToken();
				tk.nextToken();
				tk.nextToken();
				tk.nextToken();
				int rep_count = 4;
				

				while (tk.hasMoreTokens()) {
					rep_count++;
					String VALUE_IS = tk.nextToken();
					// A BY token and the token after it are skipped and are not taken as fields.
					if ("BY".equals(VALUE_IS)) {
						tk.nextToken();
						rep_count++;
					} else {
						String attribute_name = null;
						// Known dictionary fields use their column name; other tokens are
						// converted as they stand. Both pass through convertNameJQLField and then
						// convertEVALJQLField.
						if (JQLFieldList.containsKey(VALUE_IS)){
							attribute_name = JQLFieldList.get(VALUE_IS).getColumnName();
							attribute_name = jSystem.convertEVALJQLField(
										connection.getDbSpecific(),
										jSystem.convertNameJQLField(dbSpecific,
												attribute_name));
						}
						else
							attribute_name = jSystem.convertEVALJQLField(
									dbSpecific,
									jSystem.convertNameJQLField(dbSpecific,
											VALUE_IS));
						jqlStmt = jqlStmt.append(attribute_name);
						
						// Example: seven tokens give fields at positions 5, 6 and 7, so SELECT A,
						// B, C .
						if (rep_count < count) {

							jqlStmt.append(", ");

						} else {
							jqlStmt.append(" ");
						}
					}
				}

				// The field list replaces the leading SELECT RECID, so the statement returns the
				// fields instead of the ids.
				sqlStmt = sqlStmt.replace("SELECT RECID ", jqlStmt.toString());

				int attribute_count = 0;

				// Without FROM, from is -1 and substring throws; the catch turns that into a
				// DatabaseRuntimeException.
				int from = sqlStmt.toUpperCase().indexOf("FROM");
				if(from == -1)
				{
					mailCounterF = 0;
				}
				String localBbjectString = sqlStmt.substring(0, from);
				String check = ",";
				// The number of columns read per row is the number of comma-separated pieces
				// before FROM, so an expression with a comma inside counts as more than one
				// column.
				String local_obj[] = localBbjectString.split(check);
				attribute_count = local_obj.length;


				 // Forward-only cursors are used with NUODBSpecific, scroll-insensitive ones
				 // otherwise.
				 if (connection.getDbSpecific() instanceof NUODBSpecific)
					 preparedStatement = connection.prepareStatement(sqlStmt, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				 else
					 preparedStatement = connection.prepareStatement(sqlStmt, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				preparedResultSet = preparedStatement.executeQuery();
				StringBuffer buff = new StringBuffer();
				// Values are added row by row and column by column, each followed by a field mark.
				while (preparedResultSet.next()) {
					for (int counter_for_each_id = 1; counter_for_each_id <= attribute_count; counter_for_each_id++) {
						CharArray r = null;

						String column_value;
						column_value = preparedResultSet.getString(counter_for_each_id);

						if (column_value != null && column_value.length() != 0) {
							
							// A value that starts with < is wrapped in a row element before
							// parsing. buff is cleared after every column, so each value starts
							// with an empty buffer.
							if (column_value.trim().startsWith("<")){
								buff.append("<row id = 'fake'>");
								buff.append(column_value);
								buff.append("</row>");
								r = new CharArray(buff.toString());
							}
							else	
								r = new CharArray(column_value);

							
						}
						
						 // XML tables turn the wrapped value into a dynamic array through jParser.
						 if (userTable
						 .getType() == TableType.TWO_COLUMN_XML &&
						 r != null) {
						
						 r = jParser.parse(r.getInternal(),
						 r.getOffset(), r.length());
						
						 }
						
						 else if (userTable
						 .getType() == TableType.TWO_COLUMN_JSON &&
						 r != null) {
							 // JSON values are wrapped under key 1 and turned into a dynamic array
							 // through the session's jvHelper.
							 buff.append("{ \"1\": ");
							 buff.append(column_value);
							 buff.append("}");
							 r = _session.jvHelper.getDYNRecordWithIndex(jVarFactory.get(buff.toString()), false).toCharArray();
						 }
						  // Value marks and subvalue marks are both changed to field marks, so
						  // each part of a field becomes its own list entry.
						  jVar readJvar = _session.VarCache.get(r);
						 
						
						  readJvar.set(_session.getStatements().CHANGE(
						 readJvar, _session.VarCache.get(ConstantsBasic.sVM),
						 _session.VarCache.get(ConstantsBasic.sFM)));
						
						  readJvar.set(_session.getStatements().CHANGE(
						 readJvar, _session.VarCache.get(ConstantsBasic.sSM),
						 _session.VarCache.get(ConstantsBasic.sFM)));
						
						 selectIds.append(readJvar);
						 selectIds.append(ConstantsBasic.sFM);
						  
						  // Clears the buffer so the next column does not inherit this value's
						  // wrapper.
						  buff.setLength(0);

					}
				}

				// Removes the field mark after the last value; an empty result is left as is.
				if (selectIds!=null && !selectIds.toString().equals("")) {
					String value1 = selectIds.toString();
					selectIds.set(value1.substring(0, value1.lastIndexOf(ConstantsBasic.sFM)));
				}

			} catch (Exception e) {
				// Any failure is logged with the statement and rethrown as a
				// DatabaseRuntimeException; the result set and statement are closed in finally.
				logger.error("Error in executeSQLQueryForBSELECT: {} " + sqlStmt, e);
				throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[]{e});
			} finally {
				if (preparedResultSet != null) {
					try {
						preparedResultSet.close();/* Close the ResultSet */
					} catch (SQLException e) {
					}
				}
				if (preparedStatement != null) {
					try {
						preparedStatement.close(); /* Close the Statement */
					} catch (SQLException e) {
					}
				}
			}

			// Runs SELECT on the field-mark string so the values become the active select list,
			// which is then returned.
			_session.getStatements().SELECT(selectIds, selectIds, null, 0);
			return selectIds.getSelectList();
	}

	@Override
	public String jsonEncode(String record, TableType tableType,
			String dataType) {
		// No encoding by default; getJsonLikeCondition relies on the text coming back with its %
		// signs in place.
		return record;
	}

	@Override
	public TableType getTableType(TableType tableType, boolean isJsonTable) {
		return tableType;
	}

	@Override
	public String getColNumericClause(String clause) {
		return clause;
	}


	@Override
	public String getViewName(
			String viewName, String schema, String dbPrefix) {
		// dbPrefix is appended after the view name inside the quotes: ACCT, S and 1 give
		// S."ACCT1".
		return schema + '.' + '\"' + viewName + dbPrefix + '\"';
	}


	@Override
	public String getMatchesClause(String expression, String value) {
		String _value = null;
		// A null value leaves a '?' to bind; any other value is inlined in single quotes as given.
		if(value==null) {
			_value = "?";
		} else {
			_value = "'" + value + "'";
		}
		// Example: F1 and A... with an empty prefix give ( tafjmatches(F1,'A...') = 1 ).
		return "( " + _sessionPrefixNameView + "tafjmatches(" + expression		+ 
				"," + _value +  ") = 1 )";
	}

	
	@Override
	public ArrayList<String> getIndexStatementsForDESTables(String tableName) {
		// A new empty list on each call, so callers may add to it.
		return new ArrayList<>();
	}

	@Override
	public boolean executeClearFileForNonXMLSchema(T24JDBCConnection connection, String tableName) throws SQLException {
		// false means no clear was done here.
		return false;
	}
	
	
}

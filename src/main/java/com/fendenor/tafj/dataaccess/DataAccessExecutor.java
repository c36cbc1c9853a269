/*
 * Runs one session's SQL work over JDBC. On first use it opens a transactional connection and,
 * from that connection, learns the database dialect and builds the lock manager. It can also keep
 * a separate auto-commit connection and a set of read-only connections, found by database name and
 * schema. Transaction start, end and abort tie that connection to the session's write batch,
 * caches, commit capture, lock stack and savepoint names, and clear them when the transaction
 * finishes. Query methods bind JQL values to prepared statements, or put them into the SQL as
 * quoted literals, and return the first column of each row as record keys. Many entry points call
 * doConnection first, because the dialect flags, DBSpecific and lockManager exist only after the
 * connection has been created.
 */
package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.keys.AppserverTransactionMode;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDatabase;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.locking.DatabaseLockManager;
import com.fendenor.tafj.dataaccess.locking.ILockManager;
import com.fendenor.tafj.dataaccess.locking.LockManagerFactory;
import com.fendenor.tafj.dataaccess.locking.LockMode;
import com.fendenor.tafj.dataaccess.locking.LockRecord;
import com.fendenor.tafj.dataaccess.locking.LockUtils;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.MongodbSpecific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;
import com.fendenor.tafj.dataaccess.specific.UniqueIdParams;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.EventType;
import com.fendenor.tafj.util.SQLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.transaction.UserTransaction;

/**
 * The purpose of this class is to encapsulate the data access executions of the
 * core-connector
 * 
 *
 */
public class DataAccessExecutor {

    /**
     * Separate named loggers let SQL text (SQLTRACE), locking, read-only connections, storage
     * scripts and unsupported JQL be traced on their own. Several methods build their log strings
     * only after checking isDebugEnabled on these loggers.
     */
    static final Logger logger = LoggerFactory.getLogger("DATABASE");
    /** READONLY connection logger */
    static final Logger loggerRO = LoggerFactory.getLogger("DATABASE_RO");
    static final Logger lock_logger = LoggerFactory.getLogger("LOCKING");
    static final Logger statementLogger = LoggerFactory.getLogger("SQLTRACE");
    static final Logger loggerJQL = LoggerFactory.getLogger("JQL_NOTSUPPORTED");
    static final Logger logger_STORAGE = LoggerFactory.getLogger("STORAGE");
    static final Logger selectListLogger = LoggerFactory.getLogger(TAFJDefaultLoggers.SELECTLIST.name());
    /**
     * The TAFJ - JDBC Connection object for this instance. This means that all
     * calls to the database for this object are via this connection. Every
     * access to the database gets the connection from this object. It is
     * created only the first time is is needed.
     */
    private T24JDBCConnection _connection = null; // one per session
    /**
     * Auto-commit connection for statements that must not join the session transaction, such as
     * commands from the execute-commands list and internal selects. getNonTransactionalConnection
     * creates or reopens it when it is null or closed. closeNonTransactionalConnection may close
     * it and set it back to null.
     */
    private T24JDBCConnection _connectionNonTransactional = null; // one per
                                                                  // session
    private T24DLMJDBCConnections _dlmConnections = null; // one per session
    /**
     * Set only when the session property temn.tafj.appserver.transaction.mode equals CONTAINER. It
     * makes isJeeManagedTransaction true, so transactionEnd and transactionAbort neither commit
     * nor roll back themselves.
     */
    private boolean _isContainerManaged = false;
    /**
     * The password is stored trimmed. In standalone mode these values are passed to
     * JDBCDriverFactory and LockManagerFactory whenever a connection or lock manager is created.
     */
    protected final String driver, userName, password;
    private final String url;
    /**
     * Dialect helper taken from the transactional connection in doConnection. It stays null until
     * that connection is first created, so code that uses it directly must make sure doConnection
     * has already run.
     */
    protected JDBCSpecific DBSpecific = null;
    /**
     * When true, doConnection runs SET CURRENT RULES='STD' on each transactional connection it
     * creates.
     */
    protected boolean zOSmode = false;
    // keep reference of all jdbc resultset

       private WeakHashMap<ResultSet, String> rsMap = null;
    static final String WHERE_RECID_CLAUSE = " WHERE RECID = ? ";

    /**
     * Built by LockManagerFactory in the same step that creates the transactional connection, so
     * it is null before that. A DatabaseLockManager here also sets isDatabaseLockManager, which
     * changes the savepoint, table-lock and transaction-end paths.
     */
    private ILockManager lockManager = null;

    /**
     * Static counters shared by every instance. This class only reads them, through
     * getWrongGuesses, which returns their sum.
     */
    public static int WrongGuessesUpdate = 0;
    public static int WrongGuessesInsert = 0;

    private final jSession _session;

    /**
     * This flag and the other dialect flags below (all except isDatabaseLockManager) are set once
     * in doConnection from the class of DBSpecific. The if-else chain there sets at most one of
     * them, and all stay false until the connection exists.
     */
    private boolean isSQLServer = false;
    private boolean isDB2 = false;
    private boolean isH2 = false;
    private boolean isDatabaseLockManager = false;
    private boolean isNuoDB = false;
    private boolean isPostgresDB = false;
    private boolean isOracle = false;
    private boolean isMongoDB = false;
    /**
     * For each sequence name, keys already generated but not yet handed out. getUniqueId serves
     * from this queue before asking the database for a new block.
     */
    private HashMap<String, ArrayList<String>> uniqueKeyMap = new HashMap<String, ArrayList<String>>();
   
    /**
     * Savepoint names opened in the current transaction. transactionStart rejects a second start
     * of a name found here, and transactionAbort rolls back to a savepoint only if its name is
     * here. transactionEnd and a full abort empty the set.
     */
    private HashSet<String> savePointMap = new HashSet<String>();
    /**
     * True when the lock mode is DATABASE or the temn.tafj.jdbc.use.savepoint property is set. In
     * production mode, savepoint statements are sent only when this is true and the lock manager
     * is a DatabaseLockManager.
     */
    private boolean useSavePoint = false;

    private static final String SAVEPOINT = "SAVEPOINT";
    /**
     * Reads OTHERATTRIBUTES of the VOC row whose ORCLFILENAME is the given physical table name.
     * parseGetDBSchema turns its first two field-mark parts into a qualified connection name.
     */
    private String SELECT_TAFJ_VOC = "SELECT OTHERATTRIBUTES FROM TAFJ_VOC WHERE ORCLFILENAME = ? ";

    /**
     * Static, so shared across instances. A data source name or URL stored here has already passed
     * schema creation and the separator check, so later first connections to it skip that work.
     */
    private static ConcurrentHashMap<String, Boolean> dataSourceHashMap = new ConcurrentHashMap<String, Boolean>();
    
    /**
     * Static, but every constructor assigns it again from the system property. applyJSONFix
     * unboxes it, so at least one instance must have been constructed before a query runs.
     */
    private static Boolean USE_JSON_PS_FIX = null;

    /**
     *
     * @param driver
     * @param url
     * @param zOSmode
     * @param userName
     * @param password
     * @param session
     */
    public DataAccessExecutor(String driver, String url, boolean zOSmode, String userName, String password, jSession session) {
        this.driver = driver;
        this.url = url;
        this.userName = userName;
        if (password != null) {
            this.password = password.trim();
        } else {
            this.password = null;
        }
        this._session = session;
        this.zOSmode = zOSmode;
        // A null session only gives a null mode here; the session is used a few lines below
        // without a check, so callers pass a non-null one. Only the exact value CONTAINER marks
        // the connection as container managed.
        final String transactionMode = session == null ? null : session.getProperty("temn.tafj.appserver.transaction.mode");
        if (transactionMode != null && transactionMode.equals(AppserverTransactionMode.CONTAINER.name())) {
            _isContainerManaged = true;
        }
        // The dialect is unknown until doConnection opens the first transactional connection.
        DBSpecific = null; // factory constructed after connection
        if (_session.isAppserverMode()) {
            logger.info("Tafj in AppServer mode. Tafj uses datasource jdbc/t24ds by default.");
        } else {
            logger.info("Driver/url/username: " + this.driver + "/" + this.url + "/" + this.userName);
        }
        // DATABASE lock mode always turns savepoints on. In any other mode the
        // temn.tafj.jdbc.use.savepoint property decides, and it defaults to false.
        LockMode lockMode = LockUtils.getInstance().getLockMode();
        if (LockMode.DATABASE.equals(lockMode))
            useSavePoint = true;
        else
            useSavePoint = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.use.savepoint", false);
        
        // Changes the shared static value for every instance, not just this one.
        USE_JSON_PS_FIX = TAFJSystem.getInstance().getProperty(ConstantsKeyDatabase.KEY_PROP_USE_PS_JSON_ORACLE_FIX, 
        		ConstantsKeyDatabase. DEFAULT_USE_PS_JSON_ORACLE_FIX);
    }

    /**
     * @return true if oracle
     */
    public boolean isOracle() {
        return isOracle;
    }

    /**
     * @return the isSQLServer
     */
    public boolean isSQLServer() {
        return isSQLServer;
    }

    /**
     * @return true if db2
     */
    public boolean isDB2() {
        return isDB2;
    }
    
    /**
     * @return true if h2
     */
    public boolean isH2() {
        return isH2;
    }

    /**
     * @return true if mongodb
     */
    public boolean isMongoDB() {
        return isMongoDB;
    }

    /**
     * @return true if the database lock manager is used
     */
    public boolean isDatabaseLockManager() {
        return isDatabaseLockManager;
    }

    /**
     * @param dbName
     * @param query
     * @throws SQLException
     */
    public boolean executeSQLExecute(String dbName, String query) throws SQLException {

        if (logger.isDebugEnabled()) {
            logger.debug("SQL: " + query);
            statementLogger.debug(query);
        }
        // The argument is a dotted database.schema name. With null, doConnection returns the
        // transactional connection. Otherwise getConnection(String) splits the name and returns a
        // matching connection, or null when none matches.
        T24JDBCConnection connection = doConnection(dbName);
        return executeLogicforSQLExecute(connection, query);
    }

    /**
     * @param query
     * @throws SQLException
     */
    public boolean executeSQLExecute(String query) throws SQLException {
        // A statement goes to the auto-commit connection when its trimmed, upper-cased text starts
        // with an entry of the session's execute-commands list. Everything else uses the
        // transactional connection. For example, if the list held CREATE, then "  create table X"
        // would match after trimming and upper-casing.
        final List<String> lstShouldBeExecuted = _session.getDB().getExecuteCommandsList();
        boolean bTransactional = false;
        for (String str : lstShouldBeExecuted) {
            if(query.trim().toUpperCase().startsWith(str)) {
                bTransactional = true;
                break;
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("SQL: " + query);
            statementLogger.debug(query);
        }

        T24JDBCConnection connection = null;
        if (bTransactional) {
            // If temn.tafj.runtime.ddl.on.separate.connection is false, this returns the
            // transactional connection instead. In unit-test sessions it returns null.
            connection = getNonTransactionalConnection(false);
        } else {
            connection = doConnection();
        }

        return executeLogicforSQLExecute(connection, query);
    }

    /**
     * Looks up an existing connection for the database and schema pair: the auto-commit connection
     * when its db name and user name match, otherwise a read-only one. It runs the statement
     * there, then asks closeNonTransactionalConnection to release the session's auto-commit
     * connection.
     */
    public boolean executeNonTransactionalSQL(String dbName, String schema, String statement) throws SQLException {
        logger.debug("DAE: SQL Received: {} with dbName: {} and schema:{} ", statement, dbName, schema);
        T24JDBCConnection connection = getNonTransactionalConnection(dbName, schema);

        // Null means a null argument, or no auto-commit or read-only connection whose names match
        // the pair.
        if (connection == null) {
            throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[]{"Connection not found for " + dbName + "/" + schema});
        }
        boolean retValue = true;
        retValue = executeLogicforSQLExecute(connection, statement);
        // This releases the session's own auto-commit connection, which is not always the one used
        // above. It closes only when the release properties allow it and no guarded result sets
        // remain.
        closeNonTransactionalConnection(false);
        return retValue;
    }

    /**
     * @param connection 
     * @param query
     * @return
     * @throws SQLException
     */
    private boolean executeLogicforSQLExecute(T24JDBCConnection connection, String query) throws SQLException{
        // Returns true on success. On the JDBC path a failure is logged and rethrown as
        // SQLException, never returned as false.
        boolean retVal;
        PreparedStatement preparedStatement = null;
        // For non-SQL stores, JDBC is not used: the dialect's executeClearFileForNonXMLSchema
        // receives the statement and supplies the result.
        if (connection.isNonSQLDB()) {
            retVal = connection.getDbSpecific().executeClearFileForNonXMLSchema(connection, query);
        } else {
            preparedStatement = connection.prepareStatement(query);
            try {
                // execute() tells only whether a result set came back (false for DDL); reaching
                // the next line means the statement worked
                preparedStatement.execute();
                retVal = true;
                // Outside a session transaction the statement is committed at once, so its effect
                // does not wait for some later commit. The warning marks such calls.
                if (!connection.isTransactionStarted()) {
                    connection.commit();
                    logger.warn("SQL statement excecuted outside transaction: {}", query);
                }
            } catch (SQLException e) {
                logger.warn("Error for sql: " + query, e);
                throw e;
            } finally {
                if (preparedStatement != null) {
                    preparedStatement.close();
                }
            }
        }
        return retVal;
    }

    /**
     * 
     * @param query
     * @throws SQLException
     */
    public int executeSQLExecuteQuery(String dbName, JQLtoSQLResult JQLres, String query) throws SQLException {
        ResultSet rs = null;
        int retValue = 0;

        if (logger.isDebugEnabled()) {
            logger.debug("SQL: " + query);
            statementLogger.debug(query);
        }

        // Selects the connection from the dotted dbName in the same way as
        // executeSQLExecute(dbName, query).
        T24JDBCConnection connection = doConnection(dbName);
        PreparedStatement preparedStatement = null;
        try {
            // For SqlServerSpecific the bind declaration text from the JQL result is placed before
            // the query, separated by a newline.
            if ((getDBSpecific() instanceof SqlServerSpecific) && JQLres.getSqlServerBindString() != null) {
                query = JQLres.getSqlServerBindString() + "\n" + query;
            }
            preparedStatement = connection.prepareStatement(query);
            if (JQLres != null) {
                // Splitting on "?" gives the SQL text before each placeholder, so sList.get(i) is
                // the text in front of parameter i+1. For example, "SELECT COUNT(*) FROM T WHERE A
                // > ? AND B = ?" gives "SELECT COUNT(*) FROM T WHERE A >" and "AND B =".
                ArrayList<String> sList = simpleSplit(query, "?");
                for (int i = 0; i < JQLres.JQLValue.size(); i++) {
                    String s = JQLres.JQLValue.get(i);
                    if (s != null) {
                        s = processSpecialValue(s);
                    }
                    sList.set(i, sList.get(i).trim());
                    // A placeholder just after <, <=, > or >= is bound as a BigDecimal so the
                    // comparison is numeric. A value that does not parse, null included, falls
                    // back to a string. With "A > ?", "10" binds the number 10, while "X1" stays
                    // the string "X1".
                    if (sList.get(i).endsWith(">") || sList.get(i).endsWith(">=") || sList.get(i).endsWith("<") || sList.get(i).endsWith("<=")) {
                        try {
                            preparedStatement.setBigDecimal(i + 1, new BigDecimal(s));
                        } catch (Exception e) {
                            preparedStatement.setString(i + 1, s);
                        }
                    } else {
                        preparedStatement.setString(i + 1, s);
                    }
                }
            }

            rs = preparedStatement.executeQuery();
            // Same commit rule as the execute path, applied here before the result is read.
            if (!connection.isTransactionStarted()) {
                connection.commit();
                logger.warn("SQL statement excecuted outside transaction: {}", query);
            }
            // Returns the first column of the first row, for example a COUNT(*) result, or 0 when
            // no row comes back.
            if (rs.next()) {
                retValue = rs.getInt(1);
            }
        } catch (SQLException e) {
            logger.error("Error in executeSQLExecuteQuery: " + e.getMessage(), e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
        return retValue;
    }

    /**
     * Returns the JDBC update count. Always uses the transactional connection and commits at once
     * when no transaction has been started.
     */
    public int executeSQLExecuteUpdate(String query) throws SQLException {
        int retValue = 0;

        if (logger.isDebugEnabled()) {
            logger.debug("SQL: " + query);
            statementLogger.debug(query);
        }
        T24JDBCConnection connection = doConnection();
        PreparedStatement preparedStatement = connection.prepareStatement(query);
        try {
            retValue = preparedStatement.executeUpdate();
            if (!connection.isTransactionStarted()) {
                connection.commit();
                logger.warn("SQL statement excecuted outside transaction: {}", query);
            }
        } catch (SQLException e) {
            logger.error("Error in executeSQLExecuteUpdate: " + e.getMessage(), e);
            throw e;
        } finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
        return retValue;
    }

    /**
     * Only the exact value !TNO is replaced, by slot 86 of the THE.GLOBUS.COMMON common as text.
     * Other values, the empty string, and !TNO when that common is unset are returned unchanged.
     */
    private final String processSpecialValue(String value) {
        if (value.length() > 0) {
            if (value.charAt(0) == '!') {
                if (value.equals("!TNO")) {
                    jVar tVar = _session.getCommon("THE.GLOBUS.COMMON", 86);
                    if (tVar != null) {
                        value = tVar.toString();
                    }
                }
            }
        }
        return value;
    }

    /**
     * Returns the trimmed pieces in front of each separator, and drops any text after the last
     * one, so the list size equals the number of separators. "a=? and b=?" gives ["a=", "and b="],
     * and a string with no separator gives an empty list.
     */
    private ArrayList<String> simpleSplit(String s, String separator) {
        ArrayList<String> result = new ArrayList<String>();
        int inPos = s.indexOf(separator);
        int pos = 0;
        while (inPos >= 0) {
            result.add(s.substring(pos, inPos).trim());
            pos = inPos + separator.length();
            inPos = s.indexOf(separator, pos);
        }
        return result;
    }

    /**
     * Runs the SQL statement of the given JQL result and collects the first
     * column of each returned row.
     * 
     * @param dbname
     * @param JQLres
     * @param selectList
     * @param fileType
     * @param specific
     * @param columnName
     * @param limit
     * @param bReturnArrayList
     * @throws SQLException
     */
    public String[] executeSQLQueryForXMLSchema(String dbname, JQLtoSQLResult JQLres, jSelectList selectList, TableType fileType, JDBCSpecific specific, String columnName, int limit, boolean bReturnArrayList)
            throws SQLException {
        ArrayList<String> arrayList = null;
        // Both the SQL text and the bind values come from JQLres, so this overload needs a
        // non-null JQLres.
        String query = JQLres.getPropertyS("SQLStatement");
        // tableType is an optional property. When it is missing, the dialect's JSON encoding and
        // applyJSONFix below receive null.
        TableType theTableType = (TableType) Optional.ofNullable(JQLres)
			    				 .map(o->o.getProperty("tableType"))
			    				 .orElse(null);
        // For DB2Specific with a row limit and an ORDER BY, the sampleQuery fragment is removed
        // from where it sits, together with a leading "and " if present, and appended at the end.
        // With sample S, "… WHERE X and S ORDER BY Y" becomes "… WHERE X  ORDER BY Y S".
        if (limit > -1 && specific instanceof DB2Specific && query.contains("ORDER BY")) {
            String sampleQuery = JQLres.getPropertyS("sampleQuery");
            if(sampleQuery != null) {
	            sampleQuery = sampleQuery.trim();
	            String queryWithoutSample = query.replace("and " + sampleQuery, "").replace(sampleQuery, "");
	            query = queryWithoutSample + " " + sampleQuery;

            }
		}

        T24JDBCConnection connection = doConnection(dbname);
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;

        // When the JSON fix applies, the values are written into the SQL and JQLValue is emptied,
        // so the binding loops below do nothing.
        query = applyJSONFix(theTableType, specific, query, JQLres);

        // For SqlServerSpecific with a RECID IN list, inNumber is the number of pieces the bind
        // prefix splits into on the regex "= ?" (an equals sign with an optional space). The swaps
        // move the first bind value to index inNumber-1; with inNumber 3, [a, b, c] becomes [b, c,
        // a].
        if ((specific instanceof SqlServerSpecific) && JQLres.getSqlServerBindString() != null) {
            if (query.indexOf("RECID IN ( ?)") > 0) {
                int inNumber = JQLres.getSqlServerBindString().split("= ?").length;
                if (inNumber > 0) {
                    for (int propSet = 0; propSet < (inNumber - 1); propSet++) {
                        Collections.swap(JQLres.JQLValue, propSet, propSet + 1);
                    }
                }
            }
            query = JQLres.getSqlServerBindString() + "\n" + query;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("SQL: " + query);
            logger.debug("columnName/bReturnArrayList: " + columnName + "/" + bReturnArrayList);
        }

        try {
            preparedStatement = connection.prepareStatement(query);

            // With H2Specific and database locking, the select gets the
            // DatabaseLockManager.QUERY_TIMEOUT_H2 timeout, which bounds how long it may run.
            if (specific instanceof H2Specific && isDatabaseLockManager) {
                preparedStatement.setQueryTimeout(DatabaseLockManager.QUERY_TIMEOUT_H2);
            }
            // Builds ":VALUES:v1:v2:" for the SQLTRACE line, and the last colon is cut off when
            // logged. With no values the logged suffix is ":VALUES".
            String st = ":VALUES:";
            ArrayList<String> sList = simpleSplit(query, "?");
            boolean jqlvalueChanged = false;
            // Each value is first JSON-encoded by the dialect, using the SQL text in front of its
            // placeholder. If it then contains a backslash and the query has no ESCAPE clause, it
            // is also escaped. Both changes are written back into JQLres.JQLValue, so the caller's
            // result object changes. sList is read by index i, so there must be at least as many
            // placeholders as values.
            for (int i = 0; i < JQLres.JQLValue.size(); i++) {
                String s = JQLres.JQLValue.get(i);
                if (s != null && !sList.isEmpty()) {
                    s = specific.jsonEncode(s, theTableType, sList.get(i));
                    JQLres.JQLValue.set(i, s);
                }
                if (s != null && s.contains("\\") && !query.contains(" ESCAPE")) {
                    // generic method replaces "\" with "\\\\" i.e 2 backslashes
                    s = specific.escapeString(s, "\\\\");
                    JQLres.JQLValue.set(i, s);
                    jqlvalueChanged = true;
                }
            }

            // Values are bound as parameters only when nothing was escaped and the
            // SQLStatement_old property is absent. Otherwise every "?" becomes a quoted literal,
            // as shown below.
            if (!jqlvalueChanged && JQLres.getProperty("SQLStatement_old") == null) {
                for (int i = 0; i < JQLres.JQLValue.size(); i++) {
                    String s = JQLres.JQLValue.get(i);
                    if (s != null) {
                        s = processSpecialValue(s);
                    }
                    if (statementLogger.isDebugEnabled()) {
                        st = st + s + ":";
                    }
                    preparedStatement.setString(i + 1, s);
                }
                if (statementLogger.isDebugEnabled()) {
                    statementLogger.debug(query + st.substring(0, st.length() - 1));
                }
            } else {
                // % is doubled first so String.format keeps it, and each value has its single
                // quotes doubled. "A = ? AND B LIKE '50%'" with value O'K becomes "A = 'O''K' AND
                // B LIKE '50%'". A null value becomes the text null inside the quotes.
                query = query.replace("%", "%%").replace("?", "'%s'");
                query = String.format(query, (Object[]) quoteLiteralValues(JQLres.JQLValue));
                // The statement prepared earlier still has placeholders, so it is closed and the
                // literal SQL is prepared again.
                preparedStatement.close();
                preparedStatement = connection.prepareStatement(query);
            }

           
		// QUERY_START and QUERY_END surround only the execute call, with the final SQL as the
		// queryId context, which is cleared afterwards.
		EventTrackerFactory.getEventTracker().setEventContext("queryId", query).trackEvent(EventType.QUERY_START);
                rs = preparedStatement.executeQuery();
                EventTrackerFactory.getEventTracker().trackEvent(EventType.QUERY_END);
                EventTrackerFactory.getEventTracker().clearEventContext("queryId");
                int numResults = 0;
                // Rows whose first column is null or empty are skipped and not counted. limit
                // counts only kept keys, and 0 or less means no cap. With limit 2 and rows "A",
                // "", "B", "C", the keys are A and B.
                while (rs.next()) {

                    // The list is created once a row exists and while no key has been kept yet. No
                    // rows leaves it null, and rows that are all empty give an empty array.
                    if (numResults == 0 && bReturnArrayList) {
                        arrayList = new ArrayList<String>();
                    }
                    String s = rs.getString(1);
                    if (s == null || s.length() == 0) {
                        continue;
                    }
                    if (bReturnArrayList) {
                        arrayList.add(s);
                    }
                    if (selectList != null) {
                        selectList.put(s);
                    }
                    numResults++;

                    if (limit > 0 && numResults == limit) {
                        break;
                    }
                }

            // Called once, after all keys have been added to the select list.
            if (selectList != null) {
                selectList.fitToSize();
            }

        } catch (SQLException e) {
            logger.error("Error in executeSQLQueryForXMLSchema: " + query + " Error: " + e.getMessage(), e);
            // An ORA-00920 error also logs the original JQL to the JQL_NOTSUPPORTED logger before
            // the exception is rethrown.
            if (e.getMessage().contains("ORA-00920")) {
                String jql = JQLres.JQLStatement;
                loggerJQL.error("JQL Not Supported: {}   , sql: {}", jql, query, e);
            }
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }

        // Null when bReturnArrayList is false or no row came back; the keys then exist only in
        // selectList, if one was given.
        if (arrayList != null) {
            return arrayList.toArray(new String[arrayList.size()]);
        }
        return null;
    }

    /**
     * Only for OracleSpecific with TWO_COLUMN_JSON tables, a true USE_JSON_PS_FIX and at least one
     * value. Each "?" not directly followed by "(" becomes a quoted literal, and JQLValue is
     * emptied so callers bind nothing. In "A = ? AND x ?(…)" only the first "?" is replaced.
     */
    private String applyJSONFix(final TableType theTableType, final JDBCSpecific specific, String query, final JQLtoSQLResult JQLres) {
        try {
            if (USE_JSON_PS_FIX && theTableType != null && theTableType == TableType.TWO_COLUMN_JSON 
                    && (specific instanceof OracleSpecific) && JQLres.JQLValue.size() > 0 && query.contains("?")) {
                
                query = query.replace("%", "%%").replaceAll("\\?(?!\\()", "'%s'");
                query = String.format(query, (Object[]) quoteLiteralValues(JQLres.JQLValue));
                JQLres.JQLValue.clear();
            }   
        } catch (Exception e) {
            // Logs the SQL and value count, then rethrows the same runtime exception. For example,
            // String.format fails when there are more %s markers than values.
            logger.error("Error in applyJSONFix with sql={}, jqlValue size={}", query, JQLres.JQLValue.size());
            throw e;
        }
        
        return query;
    }

    /**
     * Doubles single quotes in each value so that it can be placed inside a
     * quoted SQL string literal.
     */
    private static String[] quoteLiteralValues(List<String> values) {
        // Null values stay null, which String.format later prints as the text null.
        String[] result = new String[values.size()];
        for (int i = 0; i < result.length; i++) {
            String v = values.get(i);
            result[i] = v == null ? null : v.replace("'", "''");
        }
        return result;
    }
    
    /**
     * Collects keys the same way as the overload above, but the SQL is passed in and nothing is
     * bound. The text must already hold its values, except those applyJSONFix writes in. JQLres
     * may be null, since each use of it here is guarded or short-circuited.
     */
    public String[] executeSQLQueryForXMLSchema(String dbname, JQLtoSQLResult JQLres, String query, jSelectList selectList, TableType fileType, JDBCSpecific specific, String columnName, int limit, boolean bReturnArrayList) throws SQLException {
        ArrayList<String> arrayList = null;
        TableType theTableType = (TableType) Optional.ofNullable(JQLres)
			    				 .map(o->o.getProperty("tableType"))
			    				 .orElse(null);
        if (logger.isDebugEnabled()) {
            logger.debug("executeSQLQueryForXMLSchema-->SQL: " + query);
            statementLogger.debug(query);
        }

        // Same DB2 sample-fragment move as in the other overload, with a null check on JQLres
        // added.
        if (limit > -1 && JQLres != null && specific instanceof DB2Specific && query.contains("ORDER BY")) {
            String sampleQuery = JQLres.getPropertyS("sampleQuery");
            if(sampleQuery != null) {
	            sampleQuery = sampleQuery.trim();
	            String queryWithoutSample = query.replace("and " + sampleQuery, "").replace(sampleQuery, "");
	            query = queryWithoutSample + " " + sampleQuery;
            }

        }

        final String queryUpdated = applyJSONFix(theTableType, specific, query, JQLres);
        query = queryUpdated;

        T24JDBCConnection connection = doConnection(dbname);
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        try {

            preparedStatement = connection.prepareStatement(query);

            if (specific instanceof H2Specific && isDatabaseLockManager) {
                preparedStatement.setQueryTimeout(DatabaseLockManager.QUERY_TIMEOUT_H2);
            }
            // Multi-value selects, recognised by XMLEXISTS or tafjexists in the SQL, are logged at
            // info level.
            if (logger.isInfoEnabled()) {
                if (query.contains("XMLEXISTS") || query.contains("tafjexists")) {
                    logger.info("Multi-Value SQL: " + query);
                }
            }
            int numResults = 0;
            EventTrackerFactory.getEventTracker().setEventContext("queryId", query).trackEvent(EventType.QUERY_START);
            rs = preparedStatement.executeQuery();
            EventTrackerFactory.getEventTracker().trackEvent(EventType.QUERY_END);
            EventTrackerFactory.getEventTracker().clearEventContext("queryId");
            // Same skip-empty and limit rules as in the other overload: empty first columns are
            // not counted, and a limit of 0 or less means no cap.
            while (rs.next()) {

                if (numResults == 0 && bReturnArrayList) {
                    arrayList = new ArrayList<String>();
                }
                String s = rs.getString(1);
                if (s == null || s.length() == 0) {
                    continue;
                }
                if (bReturnArrayList) {
                    arrayList.add(s);
                }
                if (selectList != null) {
                    selectList.put(s);
                }
                numResults++;

                if (limit > 0 && numResults == limit) {
                    break;
                }
	           
            }

            if (selectList != null) {
                selectList.fitToSize();
            }

        } catch (SQLException e) {
            logger.error("Error in executeSQLQueryForXMLSchema2: " + query + " Error: " + e.getMessage(), e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
        if (arrayList != null) {
            return arrayList.toArray(new String[arrayList.size()]);
        }
        return null;
    }

    /**
     * Runs nothing itself. The select list receives this executor and the SQL and runs it later.
     * With a null selectList the call only logs.
     */
    public void executeSQLQueryForXMLSchemaIntern(String dbname, String query, jSelectList selectList) throws SQLException {
        if (logger.isDebugEnabled()) {
            logger.debug("executeSQLQueryForXMLSchemaIntern-->Inter SQL: " + query);
            statementLogger.debug(query);
        }
        if (selectList != null) {
            selectList.setDataAccessExecutor(this, query);
        }
    }
    
    /**
     * @param internalSelect 
     * @return the connection.
     */
    public T24JDBCConnection getNonTransactionalConnection(boolean internalSelect) throws SQLException {
        // internalSelect picks which property decides whether a separate auto-commit connection is
        // used. If that property is false, the session's transactional connection is returned with
        // its auto-commit left as it is. Unit-test sessions get null and test-runner sessions get
        // an exception before anything is opened.
        boolean bReleaseConnection = true;
        if (internalSelect) {
            bReleaseConnection = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.internal.select.separate.connection", true);
        } else {
            bReleaseConnection = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ddl.on.separate.connection", true);
        }
        if (bReleaseConnection) {
            if (this._session.isUnitTest()) {
                return null;
            }
            if (this._session.isRunningTut()) {
                throw new DatabaseRuntimeException(BasicErrors.ERROR_FORBIDDEN_CONNECTION_TEST, new Object[]{new Exception("none")});
            }
            // An open connection is reused. A missing or closed one is replaced, from the data
            // source in app-server mode or from the driver otherwise.
            if (_connectionNonTransactional == null || _connectionNonTransactional.isClosed()) {
                // try getting it from the App server (DataSource)
                // get driver access from the driver factory
                if (_session.isAppserverMode()) {
                    _connectionNonTransactional = JDBCDriverFactory.getConnectionDS(_session, _isContainerManaged, null, ConnectionType.NON_TRANSACTIONAL);
                } else {
                    try {

                        _connectionNonTransactional = JDBCDriverFactory.getConnectionJDBC(_session, driver, url, userName, password, ConnectionType.NON_TRANSACTIONAL);

                    } catch (ClassNotFoundException cnfe) {
                        throw new SQLException(cnfe);
                    }
                }
            }
            // Auto-commit is set on every hand-out, including reuse, so each statement on this
            // connection commits on its own.
            _connectionNonTransactional.setAutoCommit(true);
            return _connectionNonTransactional;
        } else {
            return doConnection(true, _session.getUserTX());
        }

    }
    
    /**
     * Locks a record.
     * 
     * @param fileName
     *            - the name of the database file that this method locks an
     *            record in
     * @param RecordId
     * @param bais
     */
    public boolean lock(String fileName, String RecordId, boolean bais) {
        // Blocking lock: the non-blocking flag is passed as false.
        return lock(fileName, RecordId, bais, false);
    }

    /**
     * Tries to lock the record and returns whether the lock was obtained.
     * 
     * @param fileName
     * @param RecordId
     * @param bais
     * @param bnblock
     * 
     * 
     */
    public boolean lock(String fileName, String RecordId, boolean bais, boolean bnblock) {
        // Unit-test sessions always report success without locking.
        if (this._session.isUnitTest()) {
            return true;
        }
        // This method does not open a connection. When neither a connection nor a lock manager
        // exists yet, it reports false.
        if (_connection == null && lockManager == null) {
            logger.error("Failed to get lock as no lockManager available.");
            return false;
        } 
        
        boolean retVal = lockManager.lock(fileName, RecordId, bais, bnblock);

        // The current lock name is recorded even when the lock is refused.
        this._session.setCurrentLock(fileName);
        // A granted lock is pushed on the session lock stack as fileName, or as
        // fileName->databaseSID when a database SID is set. release removes the same string form.
        if (retVal == true) {
            if (_session != null) {
                if( _session.getDatabaseSID() != null) {
                    _session.getLockStack().addLock(fileName + "->" + _session.getDatabaseSID());
                }
                else {

                    _session.getLockStack().addLock(fileName);
                }
            }
        }
        if (statementLogger.isDebugEnabled()) {
            statementLogger.debug("LOCK: :fileName: " + fileName + ":session:" + RecordId + ":ret:" + retVal);
        }
        return retVal;
    }

    public LockRecord lock(jTable fileTable, String fileName, String RecordId, boolean bais, boolean bnblock) {
        // Table-aware variant that acts only with a DatabaseLockManager and returns its
        // LockRecord. With any other lock manager it returns null, and unit-test sessions get a
        // LockRecord built with true.
        LockRecord retVal = null;
        if (this._session.isUnitTest()) {
            return new LockRecord(true);
        }
        if (isDatabaseLockManager == true) {
            retVal = ((DatabaseLockManager) lockManager).lock(fileTable, fileName, RecordId, bais, bnblock);
            this._session.setCurrentLock(fileName);
            if (retVal.isLockedReturnStatus() == true) {
	            if (_session != null) {
	                if( _session.getDatabaseSID() != null) {
	                    _session.getLockStack().addLock(fileName + "->" + _session.getDatabaseSID());
	                }
	                else {
	
	                    _session.getLockStack().addLock(fileName);
	                }
	            }
            }
            if (statementLogger.isDebugEnabled()) {
                statementLogger.debug("LOCK: :fileName: " + fileName + ":session:" + RecordId + ":ret:" + retVal.isLockedReturnStatus());
            }
        }
        return retVal;

    }

    public boolean release(String fileName, String RecordId, boolean nblock) {
        if (this._session.isUnitTest()) {
            return true;
        }
        boolean retVal = true;
        // Inside a super transaction or a JEE-managed transaction, a single-record release (nblock
        // false) is not sent to the lock manager and false is returned. A release-all call still
        // goes through. A missing lock manager also gives false.
        if (lockManager == null || ((_session.getSuperTransaction()==true || isJeeManagedTransaction() == true) && nblock == false)) {
            retVal = false;
            if (lock_logger.isDebugEnabled() && lockManager != null && (_session.getSuperTransaction() ==true || isJeeManagedTransaction() == true)) {
                lock_logger.debug("Release differed because of container managed transaction or user transaction for record: " + fileName);
            }
        } else {
            lockManager.release(fileName, RecordId, nblock);
        }
        // The lock stack changes only outside a transaction: nblock empties it, otherwise the
        // entry is removed in the same form lock added. isTransactionStarted may itself open the
        // transactional connection.
        if (_session != null && !isTransactionStarted()) {
            if (nblock) {
                _session.getLockStack().removeAll();
            } else if (_session.getDatabaseSID() != null) {
                _session.getLockStack().removeLock(fileName + "->" + _session.getDatabaseSID());
            } else {
                _session.getLockStack().removeLock(fileName);
            }
        }
        if (statementLogger.isDebugEnabled()) {
            statementLogger.debug("RELEASE: :fileName: " + fileName + ":session:" + RecordId + ":releaseALL:" + nblock + ":retVal:" + retVal);
        }
        // The current lock name is cleared in every case, including when the release was held
        // back.
        this._session.setCurrentLock("");
        return retVal;
    }

    /**
     * Opens the transactional connection first if it does not exist yet.
     */
    public DatabaseMetaData getDatabaseMetaData() throws SQLException {
        return doConnection().getMetaData();
    }

    /**
     * This method starts the core connector transaction, or a savepoint when
     * the transaction name starts with SAVEPOINT.
     * 
     * @param transactionName
     * @param forcelock
     * @throws SQLException
     */
    public void transactionStart(final String transactionName, final boolean forcelock) throws SQLException {

        EventTrackerFactory.getEventTracker().trackEvent(EventType.TRANSSTART_START);
        logger.info("DataAccessExecutor TRANSACTION START in");
        // Only names starting with SAVEPOINT produce a savepoint. getSavePointText maps all of
        // them to SAVEPOINT plus the session port, so every savepoint start in a session uses one
        // name.
        String savePointName = getSavePointText(transactionName);
        try {
            // Starting the same savepoint again before it is aborted or the transaction ends is
            // rejected, and the BASIC call stack goes into the error.
            if(savePointName != null && savePointName.startsWith(SAVEPOINT) && savePointMap.contains(savePointName)) {
                logger.error("TRANSTART called twice for savepoint: " + savePointName);
                throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_TRANSTART_SAVEPOINT, new Object[]{_session.getBasicCallStack().toString().replace("\n", "")});
            }
            // forcelock opens the connection first so isNuoDB is known. Only NuoDB rolls back and
            // switches to the dialect's consistent isolation, but every dialect marks the session
            // consistent. End and abort undo that by setting READ COMMITTED.
            if (forcelock) {
                logger.debug("DataAccessExecutor TRANSACTION START CONSISTENT.");
                // make sure connection is created, so we can detect db type
                T24JDBCConnection connection = doConnection(true, _session.getUserTX());
                if (isNuoDB) {
                    connection.rollback();
                    connection.setTransactionIsolation(DBSpecific.getConsistentIsolation());
                    logger.debug("DataAccessExecutor switching connection to CONSISTENT isolation mode.");
                }
                _session.setIsConsistentConnection(true);
            }
            if (_session.isJta()) {
                // Extra rollback for connections coming from a user transaction
                try {
                    // In JTA mode, when no transaction is running and the connection reports
                    // needImplicitRollback, leftover work is rolled back first. A failure here is
                    // only logged.
                    if (!isTransactionStarted() && _connection.needImplicitRollback()) {
                        _connection.rollback();
                    }
                } catch (Exception e) {
                    logger.warn("DataAccessExecutor implicit rollback exception", e);
                }
                try {
                    // The user transaction begins, and the caches are told, only when no
                    // transaction is running, so a savepoint start inside a transaction begins
                    // nothing new.
                    if (!isTransactionStarted()) {
                        logger.info("DataAccessExecutor starting user transaction jta mode");
                        _session.getUserTX().begin();
                        // mark start of transaction caches with different parameters
                        _session.getDbCache().transactionStart(transactionName, true);
                    }
                } catch (IllegalStateException i) {
                    // An IllegalStateException from begin is fatal unless
                    // JMSUtilities.isWebsphere() is true. In that case the connection is rolled
                    // back and begin is tried once more; a second failure is fatal too.
                    JMSUtilities jMSUtilities = JMSUtilities.INSTANCE;
                    if (!JMSUtilities.isWebsphere()) {
                        logger.error("DataAccessExecutor failed to start user transaction jta mode", i);
                        throw new DatabaseRuntimeException(BasicErrors.ERROR_JTA_TRANSTART, new Object[]{i, _session.getBasicCallStack().toString().replace("\n", "")});
                    }
                    // On WebSphere roll back and begin the user transaction again
                    try {
                        _connection.rollback();
                        _session.getUserTX().begin();
                        // mark start of transaction caches with different parameters
                        _session.getDbCache().transactionStart(transactionName, true);
                    } catch (Exception e) {
                        logger.error("DataAccessExecutor failed to start user transaction jta mode", e);
                        throw new DatabaseRuntimeException(BasicErrors.ERROR_JTA_TRANSTART, new Object[]{e, _session.getBasicCallStack().toString().replace("\n", "")});
                    }
                } catch (Exception e) {
                    logger.error("DataAccessExecutor failed to start user transaction jta mode", e);
                    throw new DatabaseRuntimeException(BasicErrors.ERROR_JTA_TRANSTART, new Object[]{e, _session.getBasicCallStack().toString().replace("\n", "")});
                }
            } else {
                // Outside JTA, the caches are told of the start only when no transaction is
                // running, so a savepoint start inside one leaves them alone.
                if (!isTransactionStarted()) {
                    // mark start of transaction caches with different parameters
                    _session.getDbCache().transactionStart(transactionName, false);
                }
            }
            T24JDBCConnection connection = doConnection(true, _session.getUserTX());
            // The started flag is set for a first start or any non-savepoint start. A SAVEPOINT
            // start inside a running transaction leaves the flag as it is.
            if(!connection.isTransactionStarted() || transactionName == null || !transactionName.startsWith(SAVEPOINT)) {
                connection.setTransactionStarted(true,_session.getUserTX());
                // Set transaction started flag on the connection which is on jSession.
            }
            if (_session.isTransactionRecording()) {
                logger.error("TNXREC: START conn id: " + connection.hashCode() + " savepoint: " + savePointName);
            }
            _session.getCommitCapture().dfAuditLog(DbCommitCapture.AuditLogType.T24_STARTUP);

            // JEE-managed transactions return here and skip the lock manager's transactionStart.
            // The finally block below still records the savepoint.
            if (isJeeManagedTransaction())  return;

            lockManager.transactionStart();
        } finally {
            try {
                // Runs in finally, so the savepoint is also recorded on the JEE early return and
                // when an earlier step threw. The name is added before the call and stays even
                // when no savepoint statement is sent. A name already present is not created
                // again.
                if(savePointName != null && !savePointMap.contains(savePointName)) {
                    savePointMap.add(savePointName);
                    executeSavePointCallableStatement(0, savePointName);
                }
            } catch (SQLException e) {
                logger.error("DataAccessExecutor failed to start savepoint: " + savePointName, e);
                throw e;
            }
            EventTrackerFactory.getEventTracker().trackEvent(EventType.TRANSSTART_END);
        }

        if (logger.isInfoEnabled()) {
            logger.info("DataAccessExecutor transactionStart out");
        }
    }

    /**
     * value 0 creates the savepoint and 1 rolls back to it. A statement is sent when
     * temn.tafj.jdbc.use.savepoint.production is false (any letter case), or when savepoints are
     * on with a DatabaseLockManager. Otherwise nothing runs and null is returned.
     */
    private String executeSavePointCallableStatement(int value, String savePointName) throws SQLException {

        String useSavePointInProduction = _session.getProperty("temn.tafj.jdbc.use.savepoint.production");
        // An unset property or any value other than false counts as production.
        boolean bProd = (useSavePointInProduction == null || !useSavePointInProduction.equalsIgnoreCase("false")) ? true : false;

        if(!bProd || (useSavePoint && lockManager instanceof DatabaseLockManager)) {
            // The anonymous-block call is the default. isSQLServer, isDB2, isH2 and isNuoDB switch
            // to JDBC escape call syntax for the same savePointProc procedure, and PostgreSQL uses
            // plain SQL below.
            StringBuilder sb = new StringBuilder();
            sb.append("DECLARE BEGIN savePointProc(?,?); END;");
            if(isSQLServer) {
                sb.setLength(0);
                sb.append("{call dbo.savePointProc(?,?)}");
            }
            else if(isDB2) {
                sb.setLength(0);
                sb.append("{call savePointProc(?,?)}");
            }
            else if(isH2) {
                sb.setLength(0);
                sb.append("{call savePointProc(?,?)}");
            }
            else if(isNuoDB) {
                sb.setLength(0);
                sb.append("{call savePointProc(?,?)}");
            }

            if(_connection != null) {
                // For PostgreSQL, the statement releases PGJDBC_AUTOSAVE, sets or rolls back to
                // the named savepoint, then sets PGJDBC_AUTOSAVE again. Value 1 on port 4100 runs
                // "RELEASE SAVEPOINT PGJDBC_AUTOSAVE; ROLLBACK TO SAVEPOINT SAVEPOINT4100;
                // SAVEPOINT PGJDBC_AUTOSAVE", and that text is returned.
                if(isPostgresDB) {
                    String sql = null;
                    if(0 == value) {
                        sql = "RELEASE SAVEPOINT PGJDBC_AUTOSAVE; SAVEPOINT " + savePointName + "; SAVEPOINT PGJDBC_AUTOSAVE";
                    } else {
                        sql = "RELEASE SAVEPOINT PGJDBC_AUTOSAVE; ROLLBACK TO SAVEPOINT " + savePointName + "; SAVEPOINT PGJDBC_AUTOSAVE";
                    }
                    try (PreparedStatement preparedStatement = _connection.prepareStatement(sql)) {
                        preparedStatement.executeUpdate();
                    }
                    return sql;
                }
                else {
                    try (CallableStatement callableStatement = _connection.prepareCall(sb.toString());) {
                        callableStatement.setInt(1, value);
                        callableStatement.setString(2, savePointName);
                        callableStatement.executeUpdate();
                    }
                }
            }
            else {
                // Savepoints need the transactional connection, and this method does not open it.
                throw new SQLException(" Null connection in executeCallableStatement");
            }
            return sb.toString();
        }

        return null;
    }

    /**
     * Returns null for null, empty or non-SAVEPOINT names. Any SAVEPOINT name becomes SAVEPOINT
     * plus the session port; for example "SAVEPOINT A" on port 12 gives "SAVEPOINT12".
     */
    private String getSavePointText(String transactionName) {
        String savePointName = null;
        if (transactionName != null && transactionName.length() != 0 && transactionName.startsWith(SAVEPOINT)) {
            savePointName = transactionName.replace(" ", "_");
            if(savePointName.startsWith(SAVEPOINT)){
                savePointName = SAVEPOINT + _session.getPortNum();
            }
        }
        return savePointName;
    }

    public void transactionEnd(final String transactionName) throws SQLException {
        EventTrackerFactory.getEventTracker().trackEvent(EventType.TRANSEND_START);
        logger.info("DataAccessExecutor TRANSACTION END in");
        // make sure connection is created
        T24JDBCConnection connection = doConnection(true, _session.getUserTX());
        // Batched writes go to the same connection before anything else, so they are part of the
        // commit. The failure value is checked only on the non-JEE path below.
        int BDLrecs = _session.getDbWriteBatch().batchWrite(connection, null);
        
        if(logger.isDebugEnabled()) {
            logger.debug("Batch Wrote " + BDLrecs + " records ");
        }
              
        // Business events are raised before commit, while the transaction is still open.
        if (_session.getOutboxEvents() != null) { // BusinessEvents
            logger.debug("Invoking BusinessEvents part of TRANSEND...");
            _session.getOutboxEvents().raiseBusinessEvents();
        }
        
        // JEE-managed: no commit happens here. Only the started flag, the current lock, savepoints
        // and the commit-capture flush, audit, queue and clear steps are handled, and the lock
        // manager is not told.
        if (isJeeManagedTransaction() == true) {
            connection.setTransactionStarted(false, _session.getUserTX());
            this._session.setCurrentLock("");
            if (logger.isDebugEnabled()) {
                logger.debug("No Committing (Release transaction) : _isContainerManaged=" + _isContainerManaged);
            }
            if (_session.isTransactionRecording()) {
                logger.error("TNXREC: tranend id is JEE managed: " + _session.getCurrentTransactionId() + " conn id: " + connection.hashCode());
                _session.setCurrentTransactionId("");
            }
            savePointMap.clear();
            // Flush, audit, queue write and cache clear run in the same order as on the commit
            // paths below.
            jVar cacheData =_session.getCommitCapture().dfFlushCache();
            _session.getCommitCapture().dfAuditLog(DbCommitCapture.AuditLogType.ADD);
            _session.getCommitCapture().dfWriteEventsToQueue(cacheData);
            
            // Clear down the packaged cache
            _session.getCommitCapture().dfClearCache(true);                
            return;
        }

        // Set once the lock manager's transactionEnd has run before commit, so the finally block
        // does not call it a second time.
        boolean manualLockMangement = false;
        try {
            // the batched rows were not written, so the transaction ends as failed
            if (BDLrecs == DbWriteBatch.BATCH_WRITE_FAILURE) {
                throw new SQLException("Batch write failed at transaction end");
            }
            if (_session.isJta() ) {
                try {
                    logger.info("DataAccessExecutor transactionEnd committing user transaction jta mode");
                    // With database locking, the lock manager's transaction end runs before the
                    // commit, not in finally.
                    if(isDatabaseLockManager == true) {
                        lockManager.transactionEnd();
                        manualLockMangement = true;
                    }
                    //Flush the packaged cache before sending the events
                    jVar cacheData =_session.getCommitCapture().dfFlushCache();
                    // Cached data is flushed before the commit but written to the queue only after
                    // the commit succeeds, so a failed commit sends no events.
                    _session.getUserTX().commit();
                    logger.info("DataAccessExecutor committed user transaction jta mode");
                    _session.getCommitCapture().dfAuditLog(DbCommitCapture.AuditLogType.ADD);
                    // mark end of transaction for caches
                    _session.getDbCache().transactionEnd(transactionName);
                    // Write FW queue messages
                    _session.getCommitCapture().dfWriteEventsToQueue(cacheData);
                    // Clear down the packaged cache
                    _session.getCommitCapture().dfClearCache(true);
                } catch (IllegalStateException i) {
                    // An IllegalStateException passes through unwrapped. Any other failure becomes
                    // ERROR_JTA_TRANSEND with the call stack.
                    logger.info("DataAccessExcecutor transactionEnd failed to commit user transaction jta mode", i);
                    throw i;
                } catch (Exception e) {
                    logger.error("DataAccessExcecutor transactionEnd failed to commit user transaction jta mode", e);
                    throw new DatabaseRuntimeException(BasicErrors.ERROR_JTA_TRANSEND, new Object[]{e, _session.getBasicCallStack().toString().replace("\n", "")});
                }
            }
            else {
                // Outside JTA, ending when no transaction was started clears the capture cache and
                // throws. The finally block still resets locks and flags.
                if (!connection.isTransactionStarted()) {
                    _session.getCommitCapture().dfClearCache(true);                    
                    logger.warn("DataAccessExecutor transactionEnd COMMIT NOT CALLED - transaction started flag is false");
                    throw new IllegalStateException("TRANSACTION END called but no transaction appears to be started");
                }
    
                logger.info("DataAccessExecutor transactionEnd COMMIT called");
                    // release all the locks
                    if(isDatabaseLockManager == true) {
                        lockManager.transactionEnd();
                        manualLockMangement = true;
                    }
                    //Flush the packaged cache before sending the events
                    jVar cacheData =_session.getCommitCapture().dfFlushCache();
                    // If this commit fails, queued events are not written, and finally still
                    // resets flags, locks and isolation.
                    connection.commit();
                    _session.getCommitCapture().dfAuditLog(DbCommitCapture.AuditLogType.ADD);
                    // mark end of transaction for caches
                    _session.getDbCache().transactionEnd(transactionName);
                    // Write FW queue messages
                    _session.getCommitCapture().dfWriteEventsToQueue(cacheData);
                    // Clear down the packaged cache
                    _session.getCommitCapture().dfClearCache(true);
                logger.info("DataAccessExecutor transactionEnd COMMIT completed");    
                    
            }
            // With transaction recording on, the ended transaction id is logged and cleared, but
            // only after a successful commit.
            if (_session.isTransactionRecording()) {
                logger.error("TNXREC: tranend id ended successfully: " + _session.getCurrentTransactionId() + " conn id: " + connection.hashCode());
                _session.setCurrentTransactionId("");
            }
        } finally {
            // Runs after success and failure alike: savepoints are forgotten, locks are ended
            // unless already done, the started flag and isolation are reset, outbox events are
            // reset, and the post-commit script runs, even after a failed commit.
            savePointMap.clear();
            if(manualLockMangement == false) {
                lockManager.transactionEnd();
            }
            this._session.setCurrentLock("");
            connection.setTransactionStarted(false, _session.getUserTX());

            // Undoes the consistent isolation set by a forcelock transactionStart.
            if (_session.getIsConsistentConnection() == true) {
                connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                _session.setIsConsistentConnection(false);
                logger.debug("DataAccessExecutor TRANSACTION END : switch connection back to READ COMMITED isolation mode.");
            }

            if (_session.getOutboxEvents() != null)
                _session.getOutboxEvents().resetEvents();

            // Reset transaction status var.
            _session.setSystemVar(1050, jVarFactory.get());
            // run the configured script on the files collected during the transaction
            executeScript();
            EventTrackerFactory.getEventTracker().trackEvent(EventType.TRANSEND_END);          
        }

        logger.info("DataAccessExecutor TRANSACTION END out");
    }
    /**
     * Runs the configured script with the full path of each file collected
     * during the transaction, when scripts after commit are enabled.
     */
    private void executeScript() {
        String scriptToProcess = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.scripts.name");
        logger_STORAGE.debug("CLOSESEQ : Check if we have a script to process : {}", scriptToProcess);
        // Scripts run only when the script name is longer than one character and
        // temn.tafj.runtime.use.scripts.after.commit is true. When they are off, the collected
        // file list is kept.
        if (scriptToProcess != null && scriptToProcess.length() > 1
                && TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.scripts.after.commit", false)) {
            // Each collected path is added after the script name as one shell command line: cmd /c
            // on Windows, bash -c elsewhere.
            Iterator<String> iterator = _session.getFileToCallWithScript().iterator();
            while (iterator.hasNext()) {
                File fileToProcess = new File(iterator.next());
                try {
                    Process process = null;
                    BufferedReader reader = null;
                    String[] cmd = null;
                    if (ConstantsOS.isWindows) {
                        cmd = new String[] { "cmd", "/c", scriptToProcess + " " + fileToProcess.getAbsolutePath() };
                    } else {
                        cmd = new String[] { "bash", "-c", scriptToProcess + " " + fileToProcess.getAbsolutePath() };
                    }
                    logger_STORAGE.debug("CLOSE File : process the script {} with file {}", scriptToProcess,
                            fileToProcess.getAbsolutePath());
                    // Only standard output is read, and logged line by line at debug level. An
                    // IOException for one file is logged and the loop goes on to the next file.
                    process = Runtime.getRuntime().exec(cmd);
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        logger_STORAGE.debug("CLOSE File : -> {}", line);
                    }
                } catch (IOException e) {
                    logger_STORAGE.error("CLOSE File : Error ", e);
                }
            }
            // Clear the list of files
            _session.clearFileToCallWithScript();
        }
    }

    public void transactionAbort(final String transactionName, final Savepoint savepoint) throws SQLException {
        EventTrackerFactory.getEventTracker().trackEvent(EventType.TRANSABORT_START);
        logger.info("DataAccessExecutor TRANSACTION ABORT in");
        // Abort needs an existing transactional connection. It is not opened here, and its absence
        // counts as no transaction.
        if (_connection == null) {
            logger.info("DataAccessExecutor TRANSACTION ABORT return no connection available");
            throw new IllegalStateException("TRANSACTION ABORT called but no transaction appears to be started");
        }
        String savePointName = getSavePointText(transactionName);
        // A name matching a recorded savepoint rolls back only to that savepoint and returns, so
        // the outer transaction, locks and caches stay as they are. Non-savepoint names give null,
        // which is never in the set.
        if(savePointMap.contains(savePointName)){
            if(logger.isInfoEnabled()) {
                logger.info("Rolling back savepoint : "+savePointName);
            }
            try {
                executeSavePointCallableStatement(1, savePointName);
            }   catch (Exception e) {
                logger.error("DataAccessExecutor failed to rollback savepoint " + savePointName, e);
                throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_TRANSABORT_SAVEPOINT, 
                        new Object[]{e, _session.getBasicCallStack().toString().replace("\n", "")});
            }

            // Removing the name allows the same savepoint to be started again.
            savePointMap.remove(savePointName);
            return;

        } else {   	 

            T24JDBCConnection connection = doConnection(true, _session.getUserTX());
            // General session tidy up

            _session.getCommitCapture().dfClearCache(true);

            // Pending batched writes are discarded, not written.
            _session.getDbWriteBatch().batchEmpty(null);

            // JEE-managed: no rollback here. Only the started flag, the current lock and an audit
            // delete entry are handled, and the lock manager is not told.
            if (isJeeManagedTransaction() == true) {
                connection.setTransactionStarted(false);
                this._session.setCurrentLock("");
                if (_session.isTransactionRecording()) {
                    logger.error("TNXREC: tranabort id is JEE managed: " + _session.getCurrentTransactionId());
                    _session.setCurrentTransactionId("");
                }
                _session.getCommitCapture().dfAuditLog(DbCommitCapture.AuditLogType.DELETE);
                return;
            }

            try {
                // In JTA mode the user transaction is rolled back. An IllegalStateException passes
                // through; other failures become ERROR_JTA_TRANSABORT.
                if (_session.isJta()) {
                    try {
                        logger.info("DataAccessExecutor transactionAbort rollbacking user transaction jta mode");
                        _session.getUserTX().rollback();
                    } catch (IllegalStateException i) {
                        logger.info("DataAccessExcecutor transactionAbort failed to rollback user transaction jta mode", i);
                        throw i;
                    } catch (Exception e) {
                        logger.error("DataAccessExcecutor transactionAbort failed to rollback user transaction jta mode", e);
                        throw new DatabaseRuntimeException(BasicErrors.ERROR_JTA_TRANSABORT, new Object[]{e, _session.getBasicCallStack().toString().replace("\n", "")});
                    }
    
                } else {
                    if (!connection.isTransactionStarted()) {
                        logger.warn("DataAccessExecutor transactionAbort ROLLBACK not called - transactionStarted flag is false");
                        throw new IllegalStateException("TRANSACTION ABORT called but no transaction appears to be started");
                    }
        
                    logger.info("DataAccessExecutor transactionAbort ROLLBACK called");
                    // A JDBC Savepoint argument rolls back only to that point; null rolls back the
                    // whole transaction.
                    if (savepoint == null) {
                        connection.rollback();
                    } else {
                        connection.rollback(savepoint);
                    }
                    logger.info("DataAccessExecutor transactionAbort ROLLBACK completed");
                }
                if (_session.isTransactionRecording()) {
                    logger.error("TNXREC: tranabort id ended successfully: " + _session.getCurrentTransactionId() + " conn id: " + connection.hashCode());
                    _session.setCurrentTransactionId("");
                }
            } finally {
                // Cleanup runs even when the rollback failed: locks, savepoints, the current lock,
                // the started flag, isolation, outbox events and the status variable are reset.
                // Caches are told only outside JTA.
                if (lockManager != null)
                    lockManager.transactionAbort();
                savePointMap.clear();
                this._session.setCurrentLock("");
                connection.setTransactionStarted(false, _session.getUserTX());
                if (_session.getIsConsistentConnection() == true) {
                    connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                    _session.setIsConsistentConnection(false);
                    logger.debug("DataAccessExecutor TRANSACTION ABORT : switch connection back to READ COMMITED isolation mode.");
                }
                if (!_session.isJta()) {
                    _session.getDbCache().transactionAbort(transactionName);
                }
                // close consumers on the job queues
                if(!Optional.ofNullable(getSavePointText(transactionName)).isPresent()){
                    // Job queues are closed only for aborts whose name is not a SAVEPOINT name. A
                    // SAVEPOINT name that was never recorded reaches this branch but skips the
                    // close.
                    logger.info("DataAccessConductor transactionAbort : closing consumers on queues for JobQueueManager..");
                    this._session.getJobQueueManager().closeJMSQueues();
                }
                if (_session.getOutboxEvents() != null)
                    _session.getOutboxEvents().resetEvents();
                // Reset transaction status var.
                this._session.setSystemVar(1050, jVarFactory.get());
                EventTrackerFactory.getEventTracker().trackEvent(EventType.TRANSABORT_END);
            }

            logger.info("DataAccessExecutor TRANSACTION ABORT out");
        }
    }

    /**
     * @return the connection.
     */
    public T24JDBCConnection getConnection() {
        return getConnection(true);
    }

    /**
     * @return the connection.
     */
    public T24JDBCConnection getConnectionAPI() {
        return doConnectionAPI();
    }

    /**
     * @param create
     * @return the connection.
     */
    public T24JDBCConnection getConnection(boolean create) {
        // Passes the session's user transaction to the connection factory in case a connection
        // must be created.
        return doConnection(create, _session.getUserTX());
    }

    /**
     * @param schema
     * @return the connection.
     */
    public T24JDBCConnection doConnection(String schema) {
    	// The argument is a dotted database.schema name, despite its name. Null gives the
    	// transactional connection. Otherwise getConnection(String) returns the transactional
    	// connection when its db and user names match, else a matching read-only one, or null.
    	T24JDBCConnection connection = null;
        if(schema == null) {
            connection = doConnection(true, null);
        } else {
            connection = getConnection(schema);
            if(connection != null) {
                loggerRO.debug("Got RO connection for: {}", schema);
                loggerRO.debug("External conn: {} isTnxStarted: {}", connection.isExternalConnection(), connection.isTransactionStarted());
            }
        }
        return connection;
    }

    protected T24JDBCConnection doConnection() {
        return doConnection(true, null);
    }

    protected T24JDBCConnection doConnectionAPI() {
        return doConnection(true, null, ConnectionType.API);
    }

    /**
     * @param create
     * @param iUserTx
     * @return the connection.
     */
    protected T24JDBCConnection doConnection(boolean create, UserTransaction iUserTx) {
        return doConnection(create, iUserTx, ConnectionType.TRANSACTIONAL);
    }

    private T24JDBCConnection doConnection(boolean create, UserTransaction iUserTx, ConnectionType connectionType) {
        // Unit-test sessions get no connection, and test-runner sessions fail, before anything is
        // opened.
        if (this._session.isUnitTest()) {
            return null;
        }
        if (this._session.isRunningTut()) {
            throw new DatabaseRuntimeException(BasicErrors.ERROR_FORBIDDEN_CONNECTION_TEST, new Object[]{new Exception("none")});
        }

        try {
            // create the connection the first time it is needed
            if (_connection == null) {
                // With create false, the call only checks for an existing connection and returns
                // null when there is none.
                if (!create) {
                    return null;
                }
                logger.debug("DataAccessExecutor - T24JDBC connection not yet initialzed");
                try {
                    String datasource;
                    // try getting it from the App server (DataSource)
                    // get driver access from the driver factory
                    if (_session.isAppserverMode()) {
                        // App-server mode takes a data source connection and records the data
                        // source name as the session's database name. Standalone mode uses the
                        // driver and URL and records the URL. Either way a new lock manager is
                        // built for this connection.
                        _connection = JDBCDriverFactory.getConnectionDS(_session, _isContainerManaged, iUserTx, connectionType);
                        datasource = ((T24JDBCConnectionImpl)_connection).getDsName();
                        _session.setDatabaseName(datasource);
                        logger.debug("DataAccessExecutor - DataSource connection returned  : {}", _connection);
                        this.lockManager = LockManagerFactory.getLockManager(_session, _connection);
                        
                    } else {
                        logger.debug("DataAccessExecutor - Getting JDBC connection with  driver {} url: {} userName: {}",  driver, url, userName);
                        _connection = JDBCDriverFactory.getConnectionJDBC(_session, driver, url, userName, password, connectionType);
                        _session.setDatabaseName(url);
                        datasource = url;
                        logger.debug("DataAccessExecutor - JDBC connection returned : {}", _connection);
                        this.lockManager = LockManagerFactory.getLockManager(_session, driver, url, userName, password);
                        

                    }
                    // A DatabaseLockManager turns on table-aware locking, deferred lock ending at
                    // commit and savepoint statements.
                    if(this.lockManager instanceof DatabaseLockManager) {
                        this.isDatabaseLockManager = true;
                    }
                    
                    

                    // The dialect comes from the connection; without one, creation fails with a
                    // connection error.
                    this.DBSpecific = _connection.getDbSpecific();
                    if (this.DBSpecific == null) {
                        throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[]{new NullPointerException("DBSpecific is null")});
                    }
                    if (this.DBSpecific instanceof OracleSpecific) {
                        isOracle = true;
                    } else if (this.DBSpecific instanceof SqlServerSpecific) {
                        isSQLServer = true;
                    } else if (this.DBSpecific instanceof DB2Specific) {
                        isDB2 = true;
                    } else if(this.DBSpecific instanceof H2Specific) {
                        isH2= true;
                    }
                    else if(this.DBSpecific instanceof NUODBSpecific) {
                        isNuoDB = true;
                    }
                    else if(this.DBSpecific instanceof PostgresqlSpecific) {
                        isPostgresDB = true;
                    }
                    else if(this.DBSpecific instanceof MongodbSpecific) {
                    	isMongoDB = true;
                    }
                    // Only the exact driver class name oracle.jdbc.driver.OracleDriver triggers
                    // these ALTER SESSION settings, each only when its property is non-empty. A
                    // failing setting is logged, and the next one still runs.
                    if (driver.equals("oracle.jdbc.driver.OracleDriver")) {
                        String db = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.commit.mode", ConstantsKeyDatabase.DEFAULT_JDBC_COMMIT_WRITE);
                        if (db != null && db.length() > 0) {
                            String sql = "ALTER SESSION SET COMMIT_WRITE='" + db + "'";
                            CallableStatement cs = _connection.prepareCall(sql);
                            try {
                                cs.execute();
                                cs.close();
                            } catch (Exception e) {
                            	logger.error("Failed in DataAccessExecutor::doConnection, calling statment " + sql, e);
                            }
                        }


                        db = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.commit.wait", ConstantsKeyDatabase.DEFAULT_JDBC_COMMIT_WAIT);
                        if (db != null && db.length() > 0) {
                            String sql = "ALTER SESSION SET COMMIT_WAIT='" + db + "'";
                            CallableStatement cs = _connection.prepareCall(sql);
                            try {
                                cs.execute();
                                cs.close();
                            } catch (Exception e) {
                            	logger.error("Failed in DataAccessExecutor::doConnection, calling statment " + sql, e);
                            }
                        }


                        db = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.commit.logging", ConstantsKeyDatabase.DEFAULT_JDBC_COMMIT_LOGGING);
                        if (db != null && db.length() > 0) {
                            String sql = "ALTER SESSION SET COMMIT_LOGGING='" + db + "'";
                            CallableStatement cs = _connection.prepareCall(sql);
                            try {
                                cs.execute();
                                cs.close();
                            } catch (Exception e) {
                            	logger.error("Failed in DataAccessExecutor::doConnection, calling statment " + sql, e);
                            }
                        }
                    }

                    // Failures setting the z/OS rules are printed, not thrown, so the connection
                    // is still used.
                    if (zOSmode) {
                        Statement stmt = null;
                        try {
                            stmt = _connection.createStatement();
                            stmt.execute("SET CURRENT RULES='STD'");
                            if (logger.isDebugEnabled())
                                logger.debug("Mode ZOS : SET CURRENT RULES='STD'");
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                stmt.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    if (!dataSourceHashMap.containsKey(datasource) & !isMongoDB) {
                        // check the seperator in the database
                        logger.info("Check double byte against data source: {}", datasource);
                        // On the first connection to each data source in the JVM, MongoDB
                        // excepted, this opens the auto-commit connection, creates TAFJ_VOC and
                        // the functions when they are missing, and checks the field separator.
                        T24JDBCConnection checkDoubleByteAgainstDatabaseConnection  = getNonTransactionalConnection(false);
                        createSchema(checkDoubleByteAgainstDatabaseConnection);
                        boolean checkSeperatorValue = checkDoubleByteAgainstDatabase(checkDoubleByteAgainstDatabaseConnection);
                        if(!checkSeperatorValue) {
                            // The field is cleared before close, so a later call starts over
                            // instead of reusing the rejected connection.
                            T24JDBCConnection uncheckedConnection = _connection;
                            _connection = null;
                            uncheckedConnection.close();
                            throw new DatabaseRuntimeException(BasicErrors.ERROR_MISMATCHED_SEPERATOR, new Object[]{new Exception("Incorrect DB seperator")});
                        }
                        // Only a passing check is stored, because a failing one throws above, so a
                        // failed data source is checked again on the next attempt.
                        dataSourceHashMap.put(datasource,checkSeperatorValue);

                            // The read-only connections are also created during this first-time
                            // setup.
                            doDLMConnections();
                    }
                    SQLUtil.setUpTKProf(_connection);
                } catch (DatabaseRuntimeException ce) {
                	logger.error("Failed in DataAccessExecutor::doConnection, throwing DatabaseRuntimeException " + ce.getMessage(), ce);
                    throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[]{ce}); // For db exception
                } catch (SQLException ce) {
                	logger.error("Failed in DataAccessExecutor::doConnection, throwing DatabaseRuntimeException " + ce.getMessage(), ce);
                    throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[]{ce}); // For db exception
                }
            } // else already created

            // update the metrics for the connection
            if (this._session.isUpdateT24Metrics()) {
                // Metrics are updated on every call, not only when the connection is created.
                _connection.getDbSpecific().updateT24MetricToConnection(_connection,false);
            }

        } catch (ClassNotFoundException e) {
            // A missing driver class is only logged, and the method then returns the connection
            // field, still null.
            logger.error("ClassNotFoundException: " + e.getMessage());
        }

        return _connection;
    }

    /**
     * A new database of a dialect that ships a script (&lt;dialect class&gt;.sql next to the
     * dialect class: H2, PostgreSQL) has no TAFJ_VOC: it is created with the dialect's own
     * statement and given its VOC row, then the script's database-side functions that the
     * generated SQL calls (statements end with a line holding /).
     */
    private void createSchema(T24JDBCConnection conn) {
        // The script is a classpath resource named after the dialect class's simple name, next to
        // that class. A dialect without one skips schema creation entirely.
        InputStream script = DBSpecific.getClass().getResourceAsStream(DBSpecific.getClass().getSimpleName() + ".sql");
        if (script == null) {
            return;
        }
        try (Statement st = conn.createStatement();
             BufferedReader reader = new BufferedReader(new InputStreamReader(script, StandardCharsets.UTF_8))) {
            // A probe that matches no rows succeeds whenever TAFJ_VOC exists, so an existing
            // database is left alone. Only an SQLException leads on to creation.
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM TAFJ_VOC WHERE 1 = 2")) {
                return;
            } catch (SQLException e) {
                // no VOC table yet
            }
            logger.info("Creating TAFJ_VOC and the database functions");
            st.execute(DBSpecific.getCreateVOCStatment("TAFJ_VOC"));
            // the VOC file itself is the TAFJ_VOC table (read by OPEN "VOC" and CREATE-VIEW)
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO TAFJ_VOC (RECID, ORCLFILENAME, ISBLOB) VALUES (?, ?, ?)")) {
                ps.setString(1, "VOC");
                ps.setString(2, "TAFJ_VOC");
                ps.setString(3, TableType.TWO_COLUMN_CLOB.toString());
                ps.execute();
            }
            StringBuilder sql = new StringBuilder();
            String line;
            // Lines are collected until a line holding only "/", which runs the collected block.
            // Lines starting with "--" are dropped, and text after the last "/" never runs. Errors
            // are logged, and connection setup carries on.
            while ((line = reader.readLine()) != null) {
                if (line.trim().equals("/")) {
                    st.execute(sql.toString());
                    sql.setLength(0);
                } else if (!line.startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
        } catch (SQLException | IOException e) {
            logger.error("Failed creating TAFJ_VOC and the database functions", e);
        }
    }

    private boolean checkDoubleByteAgainstDatabase(T24JDBCConnection conn) {
        boolean checkValue = false;
        // Set to 1 when the singlebytesep system property exists at all, whatever its value.
        int useSingleByteSeparator = 0;
        
        // ignore for h2, nuodb, postgresql and mongodb databases
        if (conn.getDbSpecific() instanceof H2Specific || conn.getDbSpecific() instanceof NUODBSpecific 
                || conn.getDbSpecific() instanceof PostgresqlSpecific || isMongoDB) {
            return true;
        }
        // temn.tafj.jdbc.check.db.seperator set to false skips the check, which then passes.
        boolean checkSeparator = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.check.db.seperator", true);
        if (TAFJSystem.getInstance().getProperty("singlebytesep") != null) {
        	useSingleByteSeparator = 1;
        }
        
        if(!checkSeparator)
            return true;
        
        try(Statement st = conn.createStatement();
                ResultSet data = st.executeQuery("SELECT XMLRECORD FROM TAFJ_VOC WHERE RECID = 'VOC'");) {
            // The VOC row's XMLRECORD decides. Without singlebytesep, anything other than
            // SINGLEBYTE, an empty value included, passes; with it, only SINGLEBYTE passes. A
            // missing VOC row fails the check, while a missing table passes.
            if (data.next()) {
                char[] charArray = DBSpecific.readClob(data, "XMLRECORD");
                String singleByte = new String(charArray);
                if (useSingleByteSeparator == 0) {
                    if (charArray == null || charArray.length == 0 || !singleByte.equals("SINGLEBYTE")) {
                        //TAFJ_VOC exists and we are using double byte
                        checkValue = true;
                    }
                } else {
                    if (singleByte.equals("SINGLEBYTE")) {
                        checkValue = true;
                    }
                }
            }
        } catch (SQLException e) {
            // when table not found
            checkValue = true;
        } catch (IOException e) {
            checkValue = false;
        }
        return checkValue;

    }

    

    public boolean isTransactionStarted() {
        // Opens the transactional connection when none exists, so this check can itself create a
        // connection and lock manager. Null only in unit-test sessions, which report false.
        T24JDBCConnection connection = doConnection();
    
        if(connection != null) {
            return connection.isTransactionStarted();
        } else {
            return false;
        }
    }

    /**
     * Returns the DBSpecific field which has the DB specific methods from JDBCSpecific.java 
     * @return DBSpecific.
     */
    public JDBCSpecific getDBSpecific() {
        return DBSpecific;
    }

    public int getWrongGuesses() {
        return WrongGuessesUpdate + WrongGuessesInsert;
    }

    /**
     * The lock manager checks the record against this session's id. It exists only after
     * doConnection has created the connection.
     */
    public int isLocked(String fileName, String recordId) {
        return lockManager.isLocked(fileName, recordId, String.valueOf(_session.getSessionID()));
    }
    
    /**
     * Empty string when no lock manager has been created yet.
     */
    public String getLockManagerDBSessionId() {
        if(lockManager != null)
            return lockManager.getDBSessionId();
        else {
            return "";
        }
    }
 
    
    /**
     * Checks the transactional connection only. An error from isClosed counts as not connected.
     */
    public boolean isConnected(){
        boolean isActive = false;
        try {
            if(_connection != null && !_connection.isClosed())
                isActive =  true;
        } catch (SQLException e) {
            if (logger.isDebugEnabled())
                logger.debug("isConnected Error : " + e.getMessage());
        }
        return isActive;
    }
    
    /**
     * A live connection is kept. Otherwise the reference is dropped and doConnection opens a new
     * one, which also builds a new lock manager. Any failure gives false.
     */
    public boolean resetConnection(){
        boolean isActive = false;
        try {
            if(isConnected())
                isActive =  true;
            else{
                _connection = null;
                doConnection(true,null);
                isActive = isConnected();
            }
        } catch (Exception e) {
            if (logger.isDebugEnabled())
                logger.debug("resetConnection Error : " + e.getMessage());
        }
        return isActive;
    }

    public void close() {

        // Closes the lock manager, then the auto-commit connection, the transactional connection
        // and the read-only connections. A close failure is logged, and the closing carries on.
        logger.info("DataAccessExecutor CLOSE connection in");
        if (lockManager != null) {
            logger.info("DataAccessExecutor CLOSE for lock manager called");
            lockManager.close();
            logger.info("DataAccessExecutor CLOSE for lock manager completed");
        }

        if(_connectionNonTransactional != null) {
            try {
                logger.info("DataAccessExecutor CLOSE for NonTransactionalConnection called {}", _connectionNonTransactional);
                _connectionNonTransactional.close();
                _connectionNonTransactional = null;
                logger.info("DataAccessExecutor CLOSE for NonTransactionalConnection completed");
            } catch (SQLException sqle) {
                logger.error("DataAccessExecutor Error closing wrapped JDBC connection for NonTransactionalConnection "
                    + _connectionNonTransactional.getConnectionWrapper(), sqle);
            }
        }
            
        if (_connection != null) {
            try {
                // Only a standalone connection outside super and user transactions is rolled back
                // before closing, so uncommitted work is discarded. An auto-commit connection is
                // not rolled back.
                if (!_session.isAppserverMode() && !_session.superTransaction && _session.getUserTX()==null 
                        && !_connection.isClosed()) {
                    if (!_connection.getAutoCommit()) {
                        _connection.rollback();
                        _connection.setAutoCommit(true);
                        if (logger.isDebugEnabled()){
                            logger.debug("Rollback the connection before close the connection in standalone");
                            logger.debug(_connection + " rollback ");
                        }
                    } else {
                        logger.warn("Rollback is ignored on a JDBC transaction as autocommit is true");
                    }
                }
                
                // update the metrics for the connection
                if (this._session.isUpdateT24Metrics()) {
                    _connection.getDbSpecific().updateT24MetricToConnection(_connection,true);
                }
                
                // The field keeps the closed connection; isConnected and resetConnection detect
                // that through isClosed.
                logger.info("DataAccessExecutor CLOSE connection called {}", _connection);
                _connection.close();
                logger.info("DataAccessExecutor CLOSE connection completed");
                
            } catch (SQLException sqle) {
                // the error is only logged, not rethrown
                logger.error("DataAccessExecutor Error closing wrapped JDBC connection for connection " + _connection.getConnectionWrapper(), sqle);
            }
        }
        // Read only connections
        if(_dlmConnections != null){
            // The read-only set itself stays assigned after its connections are closed.
            for(T24JDBCConnection connection : _dlmConnections.getConnections()) {
                try {
                    connection.close();
                    logger.info("DataAccessExecutor CLOSE for RO connection completed");
                } catch (SQLException sqle) {

                    logger.error("DataAccessExecutor Error closing wrapped JDBC connection for RO connection " + connection.getConnectionWrapper(), sqle);

                }
            }

        }
    }

    /**
     * Returns the db link of the read-only connection for the pair. The connection must exist,
     * since getROConnection returns null otherwise.
     */
    public String getDatabaseLinkName(String dbName, String schema) {
        return ((T24JDBCConnectionImpl) getROConnection(dbName, schema)).getDbLink();
    }

    /**
     * @param query
     */
    public jVar executeSQLQueryForEXECSQLSTMT(String query) throws SQLException {
        return executeSQLQueryForEXECSQLSTMT(query, false);
    }

    public jVar executeSQLQueryForEXECSQLSTMT(String query, boolean forFMMarker) throws SQLException {
        // Columns are joined by AM and rows by TM by default; forFMMarker switches to FM and IM.
        char DBAttrMark_local = Constants.AM;
        char DBValueMark_local = Constants.TM;

        if (forFMMarker) {
            DBAttrMark_local = Constants.FM;
            DBValueMark_local = Constants.IM;
        }

        jVar retVar = jVarFactory.get();

        if (logger.isDebugEnabled()) {
            logger.debug("SQL: " + query);
            statementLogger.debug(query);
        }

        // find number of columns in first part of query
        int numberOfColumns = parseColumns(query);
        // The connection follows the schema mapped to the table after FROM. With no mapping, null
        // selects the transactional connection.
        T24JDBCConnection connection = doConnection(parseGetDBSchema(query));
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;

        try {

            // NuoDB gets a forward-only result set and never calls isLast: it adds a row mark
            // after every row and strips the last one afterwards. Other dialects get a scrollable
            // set so isLast can decide whether a row mark follows.
            if (connection.getDbSpecific() instanceof NUODBSpecific) {
                preparedStatement = connection.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            } else {
                preparedStatement = connection.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            }
            rs = preparedStatement.executeQuery();

            while (rs.next()) {
                // Null or empty columns add nothing but still get their column mark, so positions
                // are kept. A row (A, null, C) gives A, AM, AM, C.
                for (int i = 1; i <= numberOfColumns; i++) {

                    String mv = rs.getString(i);
                    if (mv != null && mv.length() != 0) {
                        retVar.append(mv);
                    }
                    if (i != numberOfColumns) {
                        retVar.append(DBAttrMark_local);
                    }
                }

                if (connection.getDbSpecific() instanceof NUODBSpecific) {
                    retVar.append(DBValueMark_local);
                } else if (!rs.isLast()) {
                    retVar.append(DBValueMark_local);
                }
            }

        } catch (SQLException e) {
            logger.error("Error in executeSQLQueryForEXECSQLSTMT: " + e.getMessage(), e);
            throw e;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException e) {
                }
            }
        }

        // remove final marker if NUODB
        if ((connection.getDbSpecific() instanceof NUODBSpecific) && retVar != null && !retVar.toString().equals("")) {
            // Cuts at the last row mark, removing the one added after the final row.
            String retString = retVar.toString();
            retVar.set(retString.substring(0, retString.lastIndexOf(DBValueMark_local)));
        }

        return retVar;

    }

    /*
     * Find number of columns in first half of query
     */
    private int parseColumns(String Query) {
        // Counts comma-separated items before the first FROM (any letter case), counting a
        // parenthesised item that contains commas as one column. "SELECT A, SUBSTR(B,1,2), C FROM
        // T" gives 3, and a query without FROM gives 0.
        int fromPos = Query.toUpperCase().indexOf("FROM");

        if (fromPos == -1) {
            return 0;
        }

        String queryCols = Query.substring(0, fromPos);

        String colSplit[] = queryCols.split(",");
        int columnCount = 0;
        boolean brackets = false;
        for (String s : colSplit) {

            if (s.indexOf("(") > 0) {
                brackets = true;
            }
            if (s.indexOf(")") > 0) {
                brackets = false;
            }
            if (!brackets) {
                columnCount++;
            }
        }
        return columnCount;
    }

    /*
     * Find Database Schema from table name
     */
    private String parseGetDBSchema(String Query) throws SQLException {
        // Takes the table name after FROM and its following character, and looks it up by
        // ORCLFILENAME in TAFJ_VOC. When OTHERATTRIBUTES has two non-empty field-mark parts S and
        // D, it returns "D.S", which getConnection reads as database D and schema S.
        int fromPos = 0;
        int spacePos = 0;

        String dbSchema = null;

        fromPos = Query.toUpperCase().indexOf("FROM");

        if (fromPos == -1) {
            return null;
        }

        String tableName = Query.substring(fromPos + 5, Query.length());

        // The table name ends at the next space; with no space, the rest of the query is used.
        spacePos = tableName.toUpperCase().indexOf(" ");
        if (spacePos > 0){
        	tableName = tableName.substring(0, spacePos);
        }

        T24JDBCConnection connection = doConnection();
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;

        String newVar = null;

        try {
            if (connection.getDbSpecific() instanceof NUODBSpecific) {
                preparedStatement = connection.prepareStatement(SELECT_TAFJ_VOC, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            } else {
                preparedStatement = connection.prepareStatement(SELECT_TAFJ_VOC, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            }
            preparedStatement.setString(1, tableName);
            rs = preparedStatement.executeQuery();

            if (rs.next()) {
                newVar = rs.getString(1);
            }

        } catch (SQLException e) {
            logger.error("Error in executeSQLQueryForEXECSQLSTMT getting DBSchema: " + e.getMessage(), e);
            throw e;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                } catch (SQLException e) {
                }
            }
        }

        if (newVar != null) {
            String[] newVarArr = newVar.split(Constants.sFM);
            if (newVarArr.length > 1) {
                if (newVarArr[0].length() != 0 && newVarArr[1].length() != 0) {
                    dbSchema = newVarArr[1] + "." + newVarArr[0];
                }
            }
        }

        return dbSchema;

    }

    /**
     * doConnection runs first so DBSpecific and the connection field are set. Returns the first
     * column of the first row, or null when there is no row.
     */
    public String getJavaFunctionsVersion() throws SQLException {

        doConnection();
        String dbVersion = null;
        String sql = DBSpecific.getFunctionsVersionSQL();

        PreparedStatement preparedStatement = null;
        ResultSet rs = null;

        try {
            preparedStatement = _connection.prepareStatement(sql);
            rs = preparedStatement.executeQuery();
            if (rs.next()) {
                dbVersion = rs.getString(1);
            }
        } catch (SQLException e) {
            logger.error("Error in getJavaFunctionsVersion: " + e.getMessage(), e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
        return dbVersion;

    }

    public String getUniqueId(UniqueIdParams up) {
        String seqName = up.getSeqName();
        T24JDBCConnection connection = getConnection(true);
        
        // check for available keys first
        ArrayList<String> keyList = uniqueKeyMap.get(seqName);
        // Keys left from an earlier block are handed out first, in order, without calling the
        // database.
        if (keyList != null && keyList.size() > 0) {
            return keyList.remove(0);
        } else if (keyList == null) {
            keyList = new ArrayList<String>();
            uniqueKeyMap.put(seqName, keyList);
        }
        // maxnumberofchars could be set to 0 initially
        int maxNoEles = up.getNumberOfCharactersInKeyToGenerate();
        // The dialect returns the first value of a new block from the sequence.
        long lKey = DBSpecific.getUniqueId(connection, up);
        // Numeric block: the first value is returned, and the rest of the increment up to the max
        // value is queued. Increment 3, lKey 10 and width 5 return 00010 and queue 00011 and
        // 00012.
        if (up.getIncrementValue() > 1 && up.getBaseValue() == 0) {
            String padFormat = null;
            if (maxNoEles > 0) {
                padFormat = String.format("%%0%dd", maxNoEles);
            }
            
            for (long k = lKey + 1; k < lKey + up.getIncrementValue() && k <= up.getMaxValue(); k++) {
                
                String nextKey = Long.toString(k);
                
                if (padFormat != null) {
                    nextKey = String.format(padFormat, k);
                }
                keyList.add(nextKey);
            }
            if (padFormat != null) {
                return String.format(padFormat, lKey);
            }
            return Long.toString(lKey);

        } else if (up.getIncrementValue() == 1 && up.getBaseValue() == 0) {
            // Single values: a key above the max value returns the text
            // MAX_IDS_EXHAUSTED_FOR_SEQ_RANGE in place of a key.
            String padFormat = null;
            if (maxNoEles > 0) {
                padFormat = String.format("%%0%dd", maxNoEles);
            }

            if (lKey > up.getMaxValue()) {
                return "MAX_IDS_EXHAUSTED_FOR_SEQ_RANGE";
            }

            if (padFormat != null) {
                return String.format(padFormat, lKey);
            }

            return Long.toString(lKey);
        } else {
            // Here the base is non-zero, or zero with an increment below 1, in which case the
            // plain number is returned.
            int numVal = up.getBaseValue();
            String chars = up.getCharacterString();

            String sLKey = null;
            if (up.getBaseValue() == 0) {
                sLKey = Long.toString(lKey);
            } else {
                long mod = 0L;

                // Each number in the block is written as maxNoEles digits in the given base, taken
                // from the character string, most significant digit first. The first becomes the
                // result and the rest are queued. Base 2, characters "01" and width 3 turn 5 into
                // "101".
                for (long kk = lKey; kk < lKey + up.getIncrementValue() && kk <= up.getMaxValue(); kk++) {
                    mod = kk;
                    StringBuffer sb = new StringBuffer();
                    for (int n = 0; n < maxNoEles; n++) {
                        if (n < maxNoEles) {
                            sb.append(chars.charAt((int) Math.floor(mod % Math.pow(numVal, maxNoEles - n) / Math.pow(numVal, maxNoEles - (n + 1)))));
                        } else {
                            sb.append(chars.charAt((int) mod % numVal));
                        }
                    }
                    if (kk == lKey) {
                        sLKey = sb.toString();
                    } else {
                        keyList.add(sb.toString());
                    }
                }
            }

            return sLKey;

        }
    }

    /**
     * JEE-managed means container mode, or a user transaction present while the session is not in
     * JTA mode.
     */
    private boolean isJeeManagedTransaction() {
        return _isContainerManaged ? true : (_session.getUserTX() != null && !_session.isJta());
    }

    /**
     * Runs unbound SQL with a plain Statement on the given connection and commits at once outside
     * a transaction. Returns true or throws.
     */
    public boolean executeLogicforSQLExecuteQuery(T24JDBCConnection connection, String query) throws SQLException {
        boolean retVal = false;
        try (Statement stmt = connection.createStatement();) {
            stmt.execute(query);
            if (!connection.isTransactionStarted()) {
                connection.commit();
                logger.warn("SQL statement excecuted outside transaction: {}", query);
            }
            retVal = true;
        } catch (SQLException e) {
            logger.error("Error for sql: " + query, e);
            throw e;
        }
        return retVal;

    }

    /**
     * Requires a DatabaseLockManager; any other lock manager makes the cast throw
     * ClassCastException.
     */
    public void markWritten(String recordid) {
        ((DatabaseLockManager) lockManager).markWritten(recordid);
        
    }

    public boolean isNuoDB() {
        return isNuoDB;
    }

    /**
     * @return the isPostgresDB
     */
    public boolean isPostgresDB() {
        return isPostgresDB;
    }
    
    /**
     * While separate connections are released, open result sets are tracked by their query. The
     * map is weak, so an entry disappears once its result set is garbage collected. The close
     * methods give connections back only when the map is empty.
     */
    public void connectionAddGuard(ResultSet rs, String query) {
        if(isReleaseConnection(true)) {

             if(rsMap == null){
                selectListLogger.info("Starting connection guard for session");
                rsMap = new WeakHashMap<ResultSet, String>();
             }
            
            // Entries already present are logged before the new one is added: the queries joined
            // by " - " at debug level, or only the count at info.
            if(!rsMap.isEmpty()){
                if(selectListLogger.isDebugEnabled()) {
                    StringBuilder sb = null;
                    for(String v : rsMap.values()) {
                        if(sb == null) {
                            sb = new StringBuilder();
                            sb.append(v);
                        }
                        else {
                            sb.append(" - ");
                            sb.append(v);
                        }
                    }
                    selectListLogger.debug("Existing result set(s) count for session {} '{}'", rsMap.size(), sb.toString());
                }
                else {
                    selectListLogger.info("Existing result set(s) count for session {}", rsMap.size());
                }
            }
            rsMap.put(rs, query);
            
            selectListLogger.debug("Adding result set guard for query {} - resultset  {}", query, rs.hashCode());
        }
    }

    public void connectionRemoveGuard(ResultSet rs, String query) {
        // Removal is skipped when release is off or no result set was ever guarded.
        if(isReleaseConnection(true) && rsMap != null) {
            rsMap.remove(rs);

            selectListLogger.debug("Removing result set guard for query {} - resultset  {}", query, rs.hashCode());
        }
    }

    /**
     * The argument is a dotted database.schema name for getConnection(String). The matching
     * connection, which can be the transactional one when its names match, is closed only when no
     * guarded result sets remain. A close failure becomes ERROR_DATABASE_CONNECTION.
     */
    public void closeROConnection(String schema) {
        Objects.requireNonNull(schema);
        
        if(rsMap == null || rsMap.isEmpty()) {
            selectListLogger.info("All select list are closed for RO session giving connection back to pool");

            try {
                T24JDBCConnection connection = getConnection(schema);
                if(connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                selectListLogger.warn("Error closing select list connection", e);
                throw new DatabaseRuntimeException( BasicErrors.ERROR_DATABASE_CONNECTION, new Object[] {new IOException("Network error during internal select")});
            }
        }
    }
    
    public void closeNonTransactionalConnection(boolean internalSelect) {
        // In app-server mode, the auto-commit connection is closed and dropped only when no
        // guarded result sets remain. Outside app-server mode it is kept unless isConnValid
        // reports it broken; then only the reference is dropped, so the next request opens a new
        // one.
        if (isReleaseConnection(internalSelect) && _connectionNonTransactional != null && _session.isAppserverMode()) {
            if (rsMap == null || rsMap.isEmpty()) {
                selectListLogger.info("All select list are closed for session giving connection back to pool");
    
                try {
                    _connectionNonTransactional.close();
                    _connectionNonTransactional = null;
                } catch (SQLException e) {
                    selectListLogger.warn("Error closing select list connection", e);
                    throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION,
                            new Object[] { new IOException("Network error during internal select") });
                }
            }
        } else if (isReleaseConnection(internalSelect) && _connectionNonTransactional != null
                && !_connectionNonTransactional.isConnValid()) {
            _connectionNonTransactional = null;
        }
    }
    
    /**
     * Both temn.tafj.runtime.close.non.transactional.separate.connection and the select or DDL
     * separate-connection property must be true; each defaults to true.
     */
    private boolean isReleaseConnection(boolean internalSelect) {
        boolean closeSeparateConnection = true;
        boolean bReleaseConnection = true;
        closeSeparateConnection = TAFJSystem.getInstance()
                .getProperty("temn.tafj.runtime.close.non.transactional.separate.connection", true);
        if (internalSelect) {
            bReleaseConnection = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.internal.select.separate.connection", true);
        } else {
            bReleaseConnection = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ddl.on.separate.connection", true);
        }
        return (bReleaseConnection && closeSeparateConnection);
    }

    /**
     * Uses the session's auto-commit connection, or the transactional one when the DDL
     * separate-connection property is false, and releases it afterwards under the same rules.
     */
    public boolean executeNonTransactionalSQL(String statement) throws SQLException {
        logger.debug("DAE: SQL Received: {}", statement);
        if (statementLogger.isDebugEnabled()) {
        statementLogger.debug(statement);
        }
        boolean retValue = true;
        T24JDBCConnection connection =  getNonTransactionalConnection(false);

        retValue = executeLogicforSQLExecute(connection, statement);
        closeNonTransactionalConnection(false);
        return retValue;
    }

    /**
     * The auto-commit connection matches when its db name and user name equal the arguments,
     * ignoring case. Otherwise the read-only connections are searched, and a null argument gives
     * null.
     */
    protected T24JDBCConnection getNonTransactionalConnection(final String dbName, final String schema) {
        logger.debug("DataAccessExecutor - Getting non transactional connection for dbname/schema: {}/{}",  dbName, schema);
        if (schema == null || dbName == null) {
            return null;
        }
        else if (_connectionNonTransactional != null && dbName.equalsIgnoreCase(((T24JDBCConnectionImpl)_connectionNonTransactional).getDbName()) && 
                    schema.equalsIgnoreCase(((T24JDBCConnectionImpl)_connectionNonTransactional).getUserName())) {
            return _connectionNonTransactional;
        }
        
        return getROConnection(dbName, schema);
       
    }

    /**
     * Same matching as the auto-commit lookup, but against the transactional connection before
     * falling back to the read-only ones.
     */
    protected T24JDBCConnection getConnection(final String dbName, final String schema) {
        logger.debug("DataAccessExecutor - Getting transactional connection for dbname/schema: {}/{}", dbName, schema);
        if (schema == null || dbName == null) {
            return null;
        }
        else if (_connection != null && dbName.equalsIgnoreCase(((T24JDBCConnectionImpl)_connection).getDbName()) && schema.equalsIgnoreCase(((T24JDBCConnectionImpl)_connection).getUserName())) {
            return _connection;
        }
        
        return getROConnection(dbName, schema);
        
    }
    
    protected T24JDBCConnection getROConnection(final String dbName, final String schema) {
        loggerRO.debug("DataAccessExecutor - Getting connection for dbname/schema: {}/{}",  dbName, schema);
        if (schema == null || dbName == null) {
            return null;
        }
        else{
            // check connection if exists
            doDLMConnections();
            // The read-only set has just been created or refreshed for the current tenant.
            if (_dlmConnections!=null){
                for(T24JDBCConnection conn : _dlmConnections.getConnections()){
                    T24JDBCConnectionImpl connImpl = ((T24JDBCConnectionImpl)conn);
                    String connDbName = connImpl.getDbName();
                    String connSchema = connImpl.getSchema();
                    // When the schemas differ, connSchema is replaced by the requested one. In
                    // effect only the database name is compared, ignoring case, and the first
                    // connection with that name is returned.
                    if (!schema.equals(connSchema)) {
                        connSchema = schema;
                    }
                    loggerRO.debug("DataAccessExecutor - Connection dbname/schema: {}/{} passed dbname/schema: {}/{}",  connDbName, connSchema, dbName, schema);
                    if(connDbName.equalsIgnoreCase(dbName) && connSchema.equalsIgnoreCase(schema)){
                        return conn;
                    }
                }
            }
        }
        return null;
    }

    public T24JDBCConnection getConnection(String qualifiedName) {
        // "A.B.S" gives database "A.B" and schema "S". A name without dots gives an empty database
        // name.
        String[] split = qualifiedName.split("[.]");
        // the last part is the schema, the parts before it the db name
        int length = split.length - 1;
        String schema = split[length];
        StringBuffer dbNameBuff = new StringBuffer();
        for(int i=0; i<split.length -1; i++) {
            dbNameBuff.append(split[i]);
            if(i < length-1) {
                dbNameBuff.append(".");
            }
        }
        return getConnection(dbNameBuff.toString(), schema);
    }
    
    /**
     * Makes sure the read-only set exists for the current tenant before returning its connections.
     */
    public List<T24JDBCConnection> getReadOnlyConnections() {
        doDLMConnections();
        return _dlmConnections.getConnections(); 
    }

    /**
     * Builds the read-only set once, and again whenever the tenant changes in multitenant mode.
     * Failures become ERROR_DATABASE_CONNECTION.
     */
    private void doDLMConnections() {
        loggerRO.debug("DataAccessExecutor - doDLMConnections");
        // Check connection if exists
        if (_dlmConnections == null || switchTenantDLMConnections()) {
            loggerRO.debug("DataAccessExecutor - doDLMConnections create connections");
            try {
                _dlmConnections = new T24DLMJDBCConnections(JDBCDriverFactory.initDLMConnections(_session, _isContainerManaged));
            } catch (ClassNotFoundException | SQLException e) {
                loggerRO.error("Error creating DLM connections", e);
                throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[]{e});
            }
        } else {
            loggerRO.debug("DataAccessExecutor - doDLMConnections already done and skipped");
        }
    }

    /**
     * True only in multitenant mode when the current tenant id differs from the one the set was
     * built for. Objects.equals treats two nulls as equal.
     */
    private boolean switchTenantDLMConnections() {
        if(TAFJConfigurationFactory.isMultitenant()) {
            if (!Objects.equals(TenantContext.getTenantId(), _dlmConnections.getTenantId())) {
                loggerRO.debug("DataAccessExecutor - doROConnections JDBCDriverFactory invocation");
                return true;
            }
        }
        return false;
    }
    
    /**
     * Requires a DatabaseLockManager; any other lock manager makes the cast throw
     * ClassCastException.
     */
    public boolean checkRecordIsNonExisting(String recid) {
        return ((DatabaseLockManager) lockManager).checkRecordIsNonExisting(recid);
    }

    public jSelectList executeSQLQueryForbSelect(JQLtoSQLResult jqlRes, jSelectList selectList, jTableDescriptor td) {
        jSelectList jSelectList = null;
        String jqlQuery = jqlRes.getPropertyS("SQLStatement");
        try {
            // doConnection runs before DBSpecific is read, so the dialect is known. The dialect
            // runs the select on the connection chosen from the FROM table's schema mapping.
            T24JDBCConnection connection = doConnection(parseGetDBSchema(jqlQuery));
            JDBCSpecific dbspecific = getDBSpecific();
            jSelectList = getDBSpecific().executeSQLQueryForbSelect(jqlRes, selectList, td, connection, dbspecific);
        } catch (SQLException e) {
            // An SQLException is logged, not rethrown, and the method then returns null.
            logger.error("Error in executeSQLQueryForBSELECT: {} " + jqlQuery, e);
        }
        return jSelectList;
    }
}

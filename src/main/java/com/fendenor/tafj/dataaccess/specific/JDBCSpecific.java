/*
 * Declares the database-dependent pieces of the JDBC data access layer. It covers the SQL text
 * each database needs (reads, writes, DDL, locking, queue and work tables), column data types,
 * vendor error codes, and some operations that run directly on a T24JDBCConnection. Callers ask an
 * implementation for a statement string, run it themselves, and read results back through read,
 * readClob or the nonSQL methods. Because the interface extends Serializable, every implementation
 * and the fields it holds must be serializable too. The nested DatabaseErrors enum and IDataType
 * interface are the shared vocabulary for error matching and column types.
 */
package com.fendenor.tafj.dataaccess.specific;

import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.json.IJsonProvider;
import com.fendenor.tafj.dataaccess.view.FieldInfo;
import com.fendenor.tafj.dataaccess.view.ImportWorkStatus;
import com.fendenor.tafj.dataaccess.view.TAFJWork;
import com.fendenor.tafj.jql.jQLColumn;
import com.fendenor.tafj.jql.jQLConditions;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The methods of this class should return database specific string or bind the connection
 */
public interface JDBCSpecific extends Serializable {

    /**
     * STRING, XML, CLOB and NUMBER each return an IDataType, so callers get both a numeric and a
     * textual form of the type from one object.
     */
    public IDataType STRING();

    public IDataType XML();

    public IDataType CLOB();

    public IDataType NUMBER();

    void free(Object obj);

    String getIsNotNullClause(String conditionAsColVal, jQLColumn col);

    String getIsNullClause(String conditionAsColVal, jQLColumn col);

    String getMultiValueXMLWhereClause(JQLtoSQLResult query, jQLColumn col, jQLConditions cond);

    /**
     * Receives the record IDs twice, as one prepared string and as an array, so an implementation
     * can use whichever form its delete syntax needs.
     */
    String getDeleteStmt(String recordIDsStr, String[] recordIDs);

    String getClearFileStmt(String table);

    int getVarCharMaxLength();

    String getInsertString(String columns, jTable record);

    String getUpdateString(String columnDefs, jTable record);

    String getInsertClob(String columnStr, jTable record);

    String getUpdateClob(String columnStmt, jTable record);

    /**
     * Returns the record as a char array read from the given ResultSet and may throw SQLException
     * from the driver.
     */
    char[] read(ResultSet resultSet, jTable classArg) throws SQLException;

    /**
     * createBlob and createClob also declare IOException, unlike createXml, and all three return
     * Object, so the caller must know which driver type an implementation produces.
     */
    Object createBlob(T24JDBCConnection connection, jVar columnBuilder) throws SQLException, IOException;

    Object createClob(T24JDBCConnection connection, jVar columnBuilder) throws SQLException, IOException;

    Object createXml(T24JDBCConnection connectionm, String id, jVar columnBuilder) throws SQLException;

    /**
     * Tests a SQLException against one vendor error code; checkCodeInt and doesSqlErrorMatch are
     * the array and enum based variants.
     */
    boolean containsMessage(SQLException e, int errorCode);

    String getIDColumnName();

    String getReadClause(jTable classArg);

    String getReadClauseWithID(jTable classArg);

    String getDefaultSelectClause(String columnList, jVar selectConditions, jTable klass, JQLtoSQLResult query);

    String getDefaultRenameStatement(String tableName, String newId);

    String getDefaultOrderByClause();

    String getVocInsertQuery();

    String getVocUpdateQuery();

    String getVocSelectQuery();

    /**
     * The BackCompatibity VOC queries pair with getVocInsertQuery, getVocUpdateQuery and
     * getVocSelectQuery as a second set of VOC statements.
     */
    String getBackCompatibityVocSelectQuery();

    String getBackCompatibityVocInsertQuery();

    String getBackCompatibityVocUpdateQuery();

    /**
     * getSessionId takes a T24JDBCConnection, while getProcessId takes a plain
     * java.sql.Connection.
     */
    String getSessionId(T24JDBCConnection connection);

    String convertFieldName(String string);

    String convertTableName(String string);

    String convertTableName(String string, TableType type);

    String getColumnQuery(String recordIDsStr);

    TableType getDefaultTableType();

    IDataType getJDBCTypeForDataType(String dataType);

    StringBuffer getCreateViewStatement(String tableName, String idColumnName, jTable klass);

    Object createXml(T24JDBCConnection connection, String recordID) throws SQLException;

    char[] readClob(ResultSet r, String columnName) throws SQLException, IOException;

    /**
     * Three overloads of getCreateTableStatment exist; the name is spelled this way in every one
     * and implementations must match it exactly.
     */
    String getCreateTableStatment(String tableName, String databaseName, boolean rwTable, TableType tableType);

    String getCreateTableStatment(String tableName, boolean rwTable, TableType tableType);

    String getCreateTableROStatment(String tableName, boolean rwTable, TableType tableType);

    String getCreateVOCStatment(String tableName);

    /**
     * Pairs with getMaxOpenCursorsPerSession, which needs a live connection to compute its limit.
     */
    boolean supportsLogicalCursorCaching();

    int getMaxOpenCursorsPerSession(T24JDBCConnection connection);

    String getProcessId(Connection connection);

    String getLastDatabaseSQL(String defaultDBName);

    String getLastTableSpaceSQL(String databaseName);

    String getToNumericClause(String column, boolean rightJustify);

    String getToRightJustifyClause(String string);

    String getTemplate3ColumnsString();

    String getTemplate3ColumnsClob();

    String getTemplate2Columns();

    String getTemplate1Columns();

    String getDefaultUnionClause(jTableDescriptor desc, jTableDescriptor desc2, String select);

    String getSpecialReadAttribut(jTable klass);

    /**
     * Returns nothing, so any statements it builds can only reach the caller through the
     * PromotedColumn passed in.
     */
    void getPromotedColStmts(PromotedColumn promotedColumn);

    String escapeString(String trimmedVal, String escapeChar);

    /**
     * @param tableToLock
     * @param requestNoWait : specifying that the lock should not wait
     * @param lockingStrategy : specifying that we need full table locking
     * @return the clause used to read a record for update
     */
    String getReadForUpdateClause(String tableToLock, boolean requestNoWait, boolean lockingStrategy);

    int getErrorCodeNoWait();

    int getErrorCodeDeadlock();

    /**
     * Duplicate key and concurrent update return int arrays, so more than one vendor code can map
     * to the same condition.
     */
    int[] getErrorCodeDuplicateKey();

    int[] getErrorCodeConcurenteUpdateKey();

    int getErrorCodeTableDoesntExist();

    int getErrorCodeTableAlreadyExist();

    int getErrorCodeFieldDoesntExist();

    /**
     * The select statement is needed to identify which session is blocking the current one.
     *
     * @param recordIDsStr record ID which was locked by some other session
     * @param id table name of the record which is locked
     * @return a string containing the statement that we need to run
     */
    String getDatabaseLocksQuery(String recordIDsStr, String id);

    String getFunctionsVersionSQL();

    String getSelectIndexStatement(String indexName);

    /**
     * Limits come from UniqueIdParams: base 36 with the three-argument constructor gives a
     * maxValue of 36^5 - 1 = 60466175, an unsupported base such as 10 falls back to base 31 and
     * 31^5 - 1 = 28629150, and base 0 leaves 916132831.
     */
    long getUniqueId(T24JDBCConnection connection, UniqueIdParams params);

    String getCreateTableSchemaStatement(jTableDescriptor descriptor, String bdAnsiConverter);

    boolean getImplicitRollback(Connection conn);

    boolean updateT24MetricToConnection(T24JDBCConnection connection, boolean enable);

    String getPickSampleQuery(String sessionName);

    /**
     * An empty Optional means the implementation has no trigger statement for that column layout,
     * and callers must handle that case.
     */
    Optional<String> getTableTriggerStatementXML();

    Optional<String> getTableTriggerStatementClob();

    String getStandardSelectStatement();

    String getTimeoutErrorCode();

    boolean checkIsUserTimeout(SQLException e, String userTimeoutErrorCode);

    String getDateClause(String string);

    String getReadClauseForHashTable(String tableName);
    
    char[] readRecordForHashTable(ResultSet r, jTable classArg) throws SQLException;
    
    public String getVocDataTypeOfColumn(boolean blobInCaseJson);
    
    String getVocAlterStmt();
    
    String getVocColumnSelectStmt();
    
    /**
     * Also returns Optional, so a database without a lock timeout statement can return empty for
     * any timeout value.
     */
    Optional<String> getLockTimeOutStmt(int timeout);
    
    void populateJQLValueForDLMDB(JQLtoSQLResult query, String specialTableFeed);

    /**
     * The queue methods from here on only build statement strings for the queue data, log and
     * manager tables; running them is left to the caller.
     */
    public String getCreateTableQueueStatment(String tableName);
	public String getCreateTableQueueLogStatment(String tableName);
	public String getTruncateTableQueueStatment(String tableName);
	public String getInsertQueueDataStatment(String tableName);
	public String getSelectQueueDataStatement(String tableName);
	public String getInsertQueueLogStatement(String tableName, String qId);
	public String getDeleteQueueDataStatement(String tableName, String rowId);
	public String getUpdateStatusQueueStatment(String tableName,String qName, String qId);
	public String getCountQueueStatment(String tableName);
	public String getSelectQueueLogStatement(String tableName, String qName);
	public String getCreateTableQueueManagerStatment(String tableName);
	public String getInsertQueueManagementStatment(String tableName, int batchSize, String status, String qName);
	public String getUpdateManagementStatment(String tableName, int batchSize, String status, String qName);
	public String getSelectQueueManagerStatment(String tableName,String qName);
	/**
	 * getIncrementalValueForUniqueID returns an int with no arguments, unlike getUniqueId, which
	 * takes a connection and UniqueIdParams.
	 */
	public int getIncrementalValueForUniqueID();
	public String  getSelectStatusManagement(String manageTableName, String status);
    public String  getSelectNameManagement(String manageTableName, String qname);

	/**
	 * Lets callers test a SQLException against a DatabaseErrors constant as an alternative to
	 * comparing it with the getErrorCode... values.
	 */
	public boolean doesSqlErrorMatch(SQLException e, DatabaseErrors errorToTest);
	public String getVocUpdateStatementForTableID();
	
	public String getAlterStmtUniqueConstraint(String table, String fileName);
	public String getAlterStmtNotnull(String table, String fileName, String propId);
	String getMultiValueSavingQuery(jQLColumn col, String idField, String valStr);
	/**
	 * getErrorCodeViewDoesntExist and getErrorCodeSynonymDoesntExist are the int forms of the
	 * matching DatabaseErrors constants.
	 */
	public int getErrorCodeViewDoesntExist();
	public int getErrorCodeSynonymDoesntExist();
	
	String getInsertStatementForHashTable(String idField);
	String getCreateTableStatementForHashTable(String dbTable);

	String getSelectQueueDataOnly(String tableName);
	String getSelectQueueDataLock(String tableName, String id);
	Object getRecordForQueuePush(T24JDBCConnection connection, String recordIDsStr) throws SQLException;
	String getSelectTableQueueManagerStatment(String tableName);
	/**
	 * The WithLock and WithLockNoWait variants differ only in waiting behaviour, and a failure to
	 * get the lock surfaces as SQLException.
	 */
	Integer getSelectTafjWorkTableWithLock(Connection connection, String queueName) throws SQLException;
	Integer getSelectTafjWorkTableWithLockNoWait(Connection connection, String queueName) throws SQLException;
	String getSelectTafjProcessWithLock(String tableNameString);
	String getSelectTafjProcessRowsWithLock(String statuName);
	String getSelectSampleRowsStatement(String processName, int startRow, int nbRows);
	/**
	 * The materialized flag picks which form of row count statement is returned for the table.
	 */
	String getSelectTableTotalRecord(String tableName, boolean materialized);
	String getDeleteStatementForHashTable(String tableName);
	String getTAFJWorkCreateTable();
	String getTAFJViewDepCreateTable();
	String getTAFJProcessCreateTable();
	String getTAFJInstanceCreateTable();
	String getTAFJCacheCreateTable();
	String getTAFJLocksCreateTable();

	/**
	 * The four view extract methods split on two axes, single versus multi value and normal versus
	 * local reference fields, and each takes the TableType because the extraction depends on
	 * storage format.
	 */
	String getViewExtractValueStatement(TableType tableType, FieldInfo finfo);
	String getViewExtractValueMultiValueStatement(TableType tableType, FieldInfo finfo);
	String getViewExtractValueLocalRefStatement(TableType tableType, FieldInfo finfo);
	String getViewExtractValueMultiValueLocalRefStatement(TableType tableType, FieldInfo finfo);
	void createMaterializedViewLog(T24JDBCConnection con, String tableName) throws SQLException;
	/**
	 * Takes the Exception as well as the codes, so an implementation can look beyond the bare int
	 * when deciding a match.
	 */
	boolean checkCodeInt(int errorCode, int[] errorCodes, Exception e);
	IJsonProvider getJsonProvider();
	String getMergeStmtString3col(String table, jTable record);
	String getMergeStmtClob3col(String table, jTable record);
	String getMergeStmtXMLorClob(String table, jTable record);
	/**
	 * Constants used with doesSqlErrorMatch; adding one means every implementation's matcher must
	 * handle it.
	 */
	enum DatabaseErrors{
		ERROR_CODE_TABLE_DOESNT_EXIST,
		ERROR_CODE_TABLE_ALREADY_EXIST,
		ERROR_CODE_DEADLOCK_DETECTED,
		ERROR_CODE_FIELD_DOESNT_EXIST,
		ERROR_CODE_VIEW_DOESNT_EXIST,
		ERROR_CODE_SYNONYM_DOESNT_EXIST,
		ERROR_CODE_LOCKING_NOWAIT,
		ERROR_CODE_UPDATE_CONFLICT_ON_TABLE,
		ERROR_CODE_TABLE_HAS_CHANGED
	}
	
	public int getConsistentIsolation();

	/**
	 * getSynonymStmt takes the process ID as well as table and column names.
	 */
	String getSynonymStmt(String recordIDsString, String idColumnName, String xmlColumn, String processId);
	jVar getSleepStmtOnTable(String recordIDsStr);

	String getViewDDLStmt(String viewName, String select);

	String addNullOrderbyClause(String orderStmt, String valueOfKey);

	String getMergeStmtJsonb(String table, jTable record);

	/**
	 * createJson and the nonSQL methods below carry data for tables read outside ordinary SQL; the
	 * T24JDBCConnection parameters named self are the calling connection.
	 */
	Object createJson(String tableName, String idField, jVar json) throws SQLException;

	char[] readNonSQL(Object callType, String tableName);

	jTableDescriptor getItemFromDBNonSQL(T24JDBCConnection self, String readMode) throws SQLException;

	void insertVocElementInDBNonSQL(T24JDBCConnection self, String table, String descriptor) throws SQLException;

	char[] readRecordFromDBNonSQL(T24JDBCConnection self, jTableDescriptor descriptor, String result, boolean columns)
			throws SQLException;

	int doUpsertInDBNonSQL(T24JDBCConnection self, jTableDescriptor descriptor, String desc, String conditions, jVar selectConditions, boolean userSelectList)
			throws SQLException;
	/**
	 * The TAFJ work and process methods run their own statements on the connection they are given
	 * and report driver failures as SQLException.
	 */
	public List<TAFJWork> getSelectTAFJWorkWithAllColumns(T24JDBCConnection jdbcTafjConnection) throws SQLException;

	TAFJWork getSelectTafjWorkImportTable(T24JDBCConnection jdbcTafjConnection, String recordId) throws SQLException;

	Integer getSelectTafjProcessMaxProcessedRows(T24JDBCConnection jdbcTafjConnection, int pid) throws SQLException;

	List<TAFJWork> getSelectTAFJWorkReadyTable(T24JDBCConnection jdbcTafjConnection) throws SQLException;

	List<TAFJWork> getSelectTAFJWorkViewDetails(T24JDBCConnection jdbcTafjConnection) throws SQLException;

	List<TAFJWork> getTafjWorkByStatus(T24JDBCConnection jdbcTafjConnection, boolean status, String viewName, String viewTableName, String viewTableRowId) throws SQLException;

	List<Integer> getSelectTafjProcessImportTable(T24JDBCConnection jdbcTafjConnection, final int processId) throws SQLException;
	List<Integer> getSelectTafjProcess(T24JDBCConnection jdbcTafjConnection, final int processId, final int importPid, final int maxThreads, final String statusRunning, final String hostName) throws SQLException;
	
	int updateTafjWorkViewUpdate(T24JDBCConnection jdbcTafjConnection, String viewName, String viewScript, final int runningExportStatus) throws SQLException;

	int updateTafjWorkRunningUpdate(T24JDBCConnection jdbcTafjConnection, String rowId, final int pid, final int running) throws SQLException;

	Integer updateTafjWorkDoneUpdate(T24JDBCConnection jdbcTafjConnection, String tableName, final int pid, final int done, final int error, final String doneCount, final int totalCount) throws SQLException;
	
	Integer updateTafjWorkErrorUpdate(T24JDBCConnection jdbcTafjConnection, String tableName, String errorString, final int pid) throws SQLException;
	
	Integer insertTafjWorkTable(T24JDBCConnection jdbcTafjConnection, String recordId, String tableName, String type, String status) throws SQLException;

	/**
	 * insertTafjProcess has many adjacent int and String parameters of the same types, so argument
	 * order must be kept exactly at every call site, because the compiler cannot catch a swap.
	 */
	Integer insertTafjProcess(T24JDBCConnection jdbcTafjConnection, final int pid, final int threadNb, final String importType, final int importPid, final String hostname, final int totalExport,
			final int t24Pid, final String startTime, final int threadNo, final int total, final int totalExportFinal, final String status) throws SQLException;
	
	Integer updateTafjProcess(T24JDBCConnection jdbcTafjConnection, final int pid, final int importPid, final String importName, final int importNb, final int importDone, final int totalExported, final String hostname, final int totalExportedFinal) throws SQLException;

	/**
	 * tableExists and getTableCount declare no checked exception, so implementations must deal
	 * with any SQLException themselves.
	 */
	boolean tableExists(T24JDBCConnection jdbcTafjConnection, String fileName);

	Integer getTableCount(T24JDBCConnection jdbcTafjConnection, String tableName, String rowName, String status);

	/**
	 * Receives another JDBCSpecific as an argument besides the one it is called on, so the two may
	 * differ.
	 */
	Integer insertUpdateWorkTable(T24JDBCConnection jdbcTafjConnection, JDBCSpecific jdbcSpecific, String tableName, ImportWorkStatus importWorkStatus, int pid, int count, final String host) throws SQLException;

	void insertOneRecord(T24JDBCConnection self, String table, String descriptor) throws SQLException;

	void updateOneRecordEQ(T24JDBCConnection self, String table, String attrName, String name, String attr, String string) throws SQLException;

	int selectRecordsEQ(T24JDBCConnection self, String table, String idField, String valStr) throws SQLException;

	void dropCollection(T24JDBCConnection self, String table) throws SQLException;

	void createCollection(T24JDBCConnection self, String table) throws SQLException;

	void createAndInsertVOCIncollection(T24JDBCConnection self, boolean forUpdate, boolean fileExists) throws SQLException;

	Object readRecordsEQ(T24JDBCConnection self, String table, String idField, String valStr) throws SQLException;

	String getColumnValue(T24JDBCConnection self, String table, String idField, String valStr, String string) throws SQLException;

	boolean dropView(T24JDBCConnection self, String viewName);

	boolean createView(T24JDBCConnection self, String viewName, String viewTemp, String fieldName);

	jSelectList executeSelectForNonXMLSchema(T24JDBCConnection self, String table, JQLtoSQLResult query) throws SQLException;

	/**
	 * Takes no connection, so an implementation must reach its database through its own state.
	 */
	String executeInternalSelect(String select) throws SQLException;

	int deleteRecords(T24JDBCConnection self, String table, String[] recordIDs) throws SQLException;

	/**
	 * Declares no checked exception, so any SQLException must be handled or wrapped in an
	 * unchecked exception inside the implementation.
	 */
	jSelectList executeSQLQueryForbSelect(JQLtoSQLResult query, jSelectList list, jTableDescriptor desc, T24JDBCConnection self, JDBCSpecific zosCSpecific);

	boolean executeClearFileForNonXMLSchema(T24JDBCConnection self, String table) throws SQLException;

	String jsonEncode(String json, TableType tableType, String tableName);

	/**
	 * Maps a requested TableType to the one actually used, and the result may differ for reads and
	 * writes.
	 */
	TableType getTableType(TableType tableType, boolean isForWrite);

	String getColNumericClause(String column);

	String getMatchesClause(String first, String second);

	ArrayList<String> getIndexStatementsForDESTables(String tableName);

	String getViewName(String bPrefix, String id, String managedProcessGenerator);

	/**
	 * Takes explicit database and tablespace names, such as T24DB000 and T24TS000, which
	 * DB2NameSpecific produces after its first updateName call.
	 */
	String getCreateTableStatment(String tableName, String databaseName, String tableSpaceName, boolean rwTable, TableType tableType);

	/**
	 * Returned by STRING, XML, CLOB, NUMBER and getJDBCTypeForDataType; toString is redeclared so
	 * implementations must give a meaningful text form alongside intValue.
	 */
	interface IDataType {
		int intValue();

		@Override
		String toString();
	}

}

package com.fendenor.tafj.dataaccess.specific;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoException;
import com.mongodb.MongoQueryException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.Sorts;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.view.ImportWorkStatus;
import com.fendenor.tafj.dataaccess.view.TAFJWork;
import com.fendenor.tafj.jql.jQLColumn;
import com.fendenor.tafj.jql.jQLConditions;

import java.io.IOException;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.bson.conversions.Bson;

/**
 * Specific behavior for MongoDB database systems
 */

public class MongodbSpecific extends AbstractSpecific {
	private static final long serialVersionUID = -7769218644522231439L;

	static final Logger jql_logger = LoggerFactory.getLogger("JQL");

	private static final int OTHERATTRIBUTES_SCHEMA_POSITION = 1;

	private static final int OTHERATTRIBUTES_DB_POSITION = 2;

	private static final int OTHERATTRIBUTES_DF_EVENT_POSITION = 3;

	private MongoCollection<Document> TableCollection;

	private Iterator<Document> tableItr;

	private static final String INSERT_UPDATE_TAFJ_VOC_STRING = "{\"_id\": \"%s\","
	        + "\"ORCLFILENAME\" : \"%s\", \"ORCLDICTNAME\" : \"%s\", "
	        + "\"ISRIGHTJUSTIFIED\" : \"%s\", \"ISBLOB\" : \"%s\", \"ISREADONLY\" : \"%s\","
	        + "\"ASSOCIATED\" :\"%s\", \"PDATEALIAS\" : \"%s\", "
	        + "\"OTHERATTRIBUTES\" : \"%s\", \"TABLEID\" : \"%s\"}";

	public static final String VIEW_HEADER =
	        "{ \"_id\": \"%s.%s\", \"viewOn\": \"%s\", \"pipeline\": [ %s ]}";

	/**
	 * Shared mutable lists held at class level, so all sessions see the same contents.
	 */
	public static List<RawBsonDocument> VIEW_LIST = new ArrayList<RawBsonDocument>();
	public static List<String> VIEW_NAMES = new ArrayList<String>();
	public static List<String> EXCEPTION_COLUMNS = new ArrayList<String>();

	public MongodbSpecific(jSession session) {
		super(session);
		// The conflict is detected from the text of the server message rather than from a numeric
		// code; see doesSqlErrorMatch.
		ERROR_CODE_UPDATE_CONFLICT_ON_TABLE =
		        "Command failed with error 112 (WriteConflict)";
		// EXCEPTION_COLUMNS is static and shared by every instance, so "lock" is added only once,
		// under the list's lock.
		synchronized (EXCEPTION_COLUMNS) {
			if (!EXCEPTION_COLUMNS.contains("lock"))
				EXCEPTION_COLUMNS.add("lock");
		}
	}

	public enum DATATYPE implements JDBCSpecific.IDataType {
		STRING(Types.LONGVARCHAR, "LONGVARCHAR"), XML(Types.LONGVARCHAR,
		        "LONGVARCHAR"), CLOB(Types.LONGVARCHAR,
		                "LONGVARCHAR"), NUMBER(Types.BIGINT,
		                        "INT"), DATE(Types.DATE, "DATE"), UNKNOWN(0, null);

		private String JDBCType = null;
		private int JDBCNumericType = 0;

		DATATYPE(int numericType, String jdbcType) {
			this.JDBCType = jdbcType;
			this.JDBCNumericType = numericType;
		}

		@Override
		public int intValue() {
			return JDBCNumericType;
		}

		@Override
		public String toString() {
			if (this.JDBCType == null) {
				throw new RuntimeException("JDBCType Not Set.");
			}
			return this.JDBCType;
		}
	}

	@Override
	public IDataType STRING() {
		return DATATYPE.STRING;
	}

	@Override
	public IDataType XML() {
		return DATATYPE.XML;
	}

	@Override
	public IDataType NUMBER() {
		return DATATYPE.NUMBER;
	}

	@Override
	public IDataType CLOB() {
		return DATATYPE.CLOB;
	}

	@Override
	public String getColumnQuery(String tableName) {
		return "SELECT * FROM " + tableName;
	}

	@Override
	public String getBackCompatibityVocInsertQuery() {
		return "INSERT INTO TAFJ_VOC " + "(RECID,ORCLFILENAME,"
		        + "ORCLDICTNAME,ISRIGHTJUSTIFIED, ISBLOB, XMLRECORD)" + " VALUES " + "(?,?,?,?,?,?)";
	}

	@Override
	public char[] read(ResultSet result, jTable table) throws SQLException {
		return null;
	}

	/**
	 * Turns a document already fetched from MongoDB into the internal record form. A null
	 * document, or any failure during conversion, yields an empty record instead of an exception.
	 */
	@Override
	public char[] readNonSQL(Object oResult, String sTableName) {
		char[] cRecord = null;
		try {
			Document mongoResult = (Document) oResult;
			if (mongoResult == null) {
				return new CharArray("").getInternal();
			}

			// TAFJ_VOC documents store the record as a plain "RECORD" field; every other table is
			// rebuilt from the document's full JSON.
			if ("TAFJ_VOC".equals(sTableName))
				return mongoResult.get("RECORD").toString().toCharArray();
			else {
				cRecord = _session.jvHelper
				        .getDYNRecordWithIndexMongo(
				                jVarFactory.get(mongoResult.toJson()),
				                true)
				        .getCharArrayRefX()
				        .getExternal();

			}
		} catch (Exception se) {
			return new CharArray("").getInternal();
		}
		return cRecord;
	}

	@Override
	public Blob createBlob(T24JDBCConnection connection, jVar record) throws SQLException, IOException {
		return null;
	}

	@Override
	public Object createClob(T24JDBCConnection connection, jVar record) throws SQLException, IOException {
		return record.toString();
	}

	@Override
	public Object createXml(T24JDBCConnection connection, String upper, jVar record) throws SQLException {
		return record.toString();
	}

	public char[] readBlob(ResultSet result, String id) throws SQLException, IOException {
		throw new RuntimeException("Method not available.");
	}

	@Override
	public char[] readClob(ResultSet result, String id) throws SQLException, IOException {
		throw new RuntimeException("Method not available.");
	}

	@Override
	public boolean containsMessage(SQLException e, int errorCode) {
		return false;
	}

	@Override
	public String getInsertClob(String tableName, jTable table) {
		return null;
	}

	@Override
	public String getInsertString(String tableName, jTable table) {
		String mTablename = convertTableName(tableName);
		String mQuery = "INSERT INTO " + mTablename +
		        "(XMLRECORD, RECID)" + " VALUES " + "(?,?)";
		return mQuery;
	}

	@Override
	public String getUpdateClob(String tableName, jTable table) {
		return null;
	}

	@Override
	public String getUpdateString(String tableName, jTable table) {
		return "UPDATE " + convertTableName(tableName) + " SET " + "XMLRECORD = ?"
		        + " WHERE " + "RECID = ?";
	}

	@Override
	public int getVarCharMaxLength() {
		return 2076672;
	}

	@Override
	public String getReadClause(jTable table) {
		return table.getTableName();
	}

	@Override
	public String getReadClauseWithID(jTable table) {
		return null;
	}

	@Override
	public int[] getErrorCodeDuplicateKey() {
		return new int[] { 23001, 23505 };
	}

	@Override
	public int[] getErrorCodeConcurenteUpdateKey() {
		return new int[] { 57014 };
	}

	public String getIsNullClause(String fieldName) {
		return fieldName + " IS NULL";
	}

	@Override
	public TableType getDefaultTableType() {
		return TableType.TWO_COLUMN_JSON;
	}

	@Override
	public String getDefaultRenameStatement(String newTable, String oldTable) {
		return "RENAME TABLE " + oldTable + " TO " + newTable;
	}

	@Override
	public IDataType getJDBCTypeForDataType(String dataType) {
		return DATATYPE.UNKNOWN;
	}

	@Override
	public StringBuffer getCreateViewStatement(String viewName, String tableName, jTable table) {
		return new StringBuffer("{ $project: { \"RECID\": \"$_id\"");
	}

	@Override
	public Object createXml(T24JDBCConnection connection, String xmlString) throws SQLException {
		return xmlString;
	}

	@Override
	public String getCreateTableROStatment(String tableName, boolean isMySpecific, TableType type) {
		return getCreateTableStatment(tableName, isMySpecific, type, false);
	}

	@Override
	public String getCreateTableStatment(String tableName, boolean isMySpecific, TableType type) {
		return getCreateTableStatment(tableName, indexTableSpaceName, isMySpecific, type, false);
	}

	public String getCreateTableStatment(String tableName, boolean isMySpecific, TableType type, boolean useOwnIndexes) {
		return getCreateTableStatment(tableName, indexTableSpaceName, isMySpecific, type,
		        useOwnIndexes);
	}

	@Override
	public String getCreateTableStatment(String tableName, String indexTableSpaceName, boolean isMySpecific,
	        TableType type) {
		return getCreateTableStatment(tableName, indexTableSpaceName, isMySpecific, type, false);
	}

	public String getCreateTableStatment(String tableName, String indexTableSpaceName, boolean isMySpecific,
	        TableType type, boolean useOwnIndexes) {
		return tableName;
	}

	@Override
	public int getErrorCodeTableDoesntExist() {
		return 42102;
	}

	@Override
	public int getErrorCodeTableAlreadyExist() {
		return 42101;
	}

	@Override
	public String getMultiValueXMLWhereClause(JQLtoSQLResult jQueryResult,
			jQLColumn column, jQLConditions condition) {
		String clause = null;
		TableType fileType = column.getTableDataType();

		if (fileType != TableType.TWO_COLUMN_XML) {
			clause = getMultiValueWhereClause(jQueryResult, column, fileType,
					condition);
		}
		return clause;
	}

	@Override
	public String getToNumericClause(String columnAlias, boolean nulled) {
		if (nulled)
			return " CONVERT(NVL2(" + columnAlias + " , " + columnAlias + " ,0), double) ";
		else
			return " CONVERT(" + columnAlias + ", double) ";
	}

	@Override
	public String getCreateVOCStatment(String tableName) {
		return "{\"_id\": \"VOC\", \"RECORD\": \"\", \"ORCLFILENAME\": \"TAFJ_VOC\", \"ORCLDICTNAME\": \"D_VOC000\", \"ISBLOB\": \"J\", "
		        + "\"ISRIGHTJUSTIFIED\": \"N\", \"ISREADONLY\": \"N\", \"ASSOCIATED\": \"\", \"PDATEALIAS\": \"\", "
		        + "\"OTHERATTRIBUTES\": \"\", \"TABLEID\": \"\"}";
	}

	@Override
	public String getVocInsertQuery() {
		return INSERT_UPDATE_TAFJ_VOC_STRING;
	}

	@Override
	public String getTemplate3ColumnsString() {
		return "INSERT INTO \"%s\"(XMLRECORD, RECID)  VALUES (?,?)";
	}

	@Override
	public String getTemplate3ColumnsClob() {
		return "INSERT INTO \"%s\"(XMLRECORD, RECID)  VALUES (?,?)";
	}

	@Override
	public String getTemplate2Columns() {
		return "INSERT INTO \"%s\"(XMLRECORD, RECID)  VALUES (?,?)";
	}

	@Override
	public String getTemplate1Columns() {
		return "INSERT INTO \"%s\"(RECID)  VALUES (?)";
	}

	@Override
	public int getErrorCodeFieldDoesntExist() {
		return 42122;
	}

	@Override
	public void getPromotedColStmts(PromotedColumn promotedColumn) {
	}

	@Override
	public String getReadForUpdateClause(String isFilesWait, boolean isWait, boolean lockedSelect) {
		return "";
	}

	@Override
	public int getErrorCodeNoWait() {
		return 57014;
	}

	@Override
	public String getDatabaseLocksQuery(String dateLocking, String recId) {
		return null;
	}

	@Override
	public int getErrorCodeDeadlock() {
		return 40001;
	}

	@Override
	public String getClearFileStmt(String upper) {
		return RemoveQuotes(upper);
	}

	@Override
	public String getFunctionsVersionSQL() {
		return "SELECT getVersion() FROM DUAL";
	}

	@Override
	public String getSelectIndexStatement(String indexName) {
		return null;
	}

	@Override
	public long getUniqueId(T24JDBCConnection connection, UniqueIdParams uniqueIdParams) {
		return 0;
	}

	@Override
	public String getTimeoutErrorCode() {
		return null;
	}

	@Override
	public String getCreateTableQueueStatment(String tableName) {

		String mTablename = convertTableName(tableName);
		String mQuery = String.format(
		        "CREATE TABLE %s " +
		                "(RECID VARCHAR(255)  NOT NULL PRIMARY KEY," +
		                "RECORD LONGVARCHAR NOT NULL)", mTablename);
		return mQuery;
	}

	@Override
	public String getCreateTableQueueManagerStatment(String tableName) {
		String mTablename = convertTableName(tableName);
		String mQuery = String.format("CREATE TABLE %s " +
		        "(RECID VARCHAR(10) NOT NULL PRIMARY KEY, NAME VARCHAR(255) NOT NULL, STATUS VARCHAR(10))", mTablename);
		return mQuery;
	}

	@Override
	public String getSelectQueueDataStatement(String tableName) {
		String mTablename = convertTableName(tableName);
		String mQuery = String.format(
		        "SELECT TOP 1 RECID,RECORD FROM %s FOR UPDATE NOWAIT ",
		        mTablename);
		return mQuery;
	}

	@Override
	public String getVocSelectQuery() {
		String sQuery = "SELECT RECID, ORCLFILENAME, ORCLDICTNAME, ISBLOB, ISRIGHTJUSTIFIED,ISREADONLY,"
		        + "ASSOCIATED,PDATEALIAS, OTHERATTRIBUTES, XMLRECORD,TABLEID FROM TAFJ_VOC WHERE RECID = ? ";
		return sQuery;
	}

	@Override
	public String getVocDataTypeOfColumn(boolean isString) {
		// The mapping reads inverted: true yields "INT".
		if (isString)
			return "INT";
		else
			return "VARCHAR(4000)";
	}

	@Override
	public int getErrorCodeSynonymDoesntExist() {
		return 42001;
	}

	@Override
	public int getErrorCodeViewDoesntExist() {
		return 42001;
	}

	@Override
	public String getSelectQueueDataOnly(String tableName) {
		String mTablename = tableName;

		String mQuery = String.format(
		        "SELECT RECID FROM %s ORDER BY RAND() LIMIT 1",
		        mTablename);
		return mQuery;
	}

	@Override
	public String getSelectQueueDataLock(String tableName, String recId) {
		String mTablename = tableName;
		String mQuery = String.format(
		        "SELECT RECID,RECORD FROM %s WHERE RECID ='%s' FOR UPDATE NOWAIT",
		        mTablename, recId == null ? null : recId.replace("'", "''"));
		return mQuery;
	}

	@Override
	public String getSelectSampleRowsStatement(String tableName, int from, int to) {
		String mTablename = convertTableName(tableName);
		String mQuery = String.format(
		        "SELECT RECID FROM (SELECT RECID,ROWNUM() AS R FROM  %s ORDER BY RECID) " +
		                "WHERE R BETWEEN %s AND %s",
		        mTablename, from, to);
		return mQuery;
	}

	@Override
	public String getMergeStmtString3col(String tableName, jTable table) {
		String sQuery = "MERGE INTO \"%s\" (RECID, XMLRECORD) KEY(RECID) VALUES (?, ?)";
		return String.format(sQuery, tableName);
	}

	@Override
	public String getMergeStmtClob3col(String tableName, jTable table) {
		return null;
	}

	@Override
	public String getMergeStmtXMLorClob(String tableName, jTable table) {
		String sQuery = "MERGE INTO \"%s\" (RECID, XMLRECORD) KEY(RECID) VALUES (?, ?)";
		return String.format(sQuery, tableName);
	}

	/**
	 * Loads the TAFJ_VOC entry for recId into a descriptor. When no entry exists the descriptor
	 * comes back with found-in-DB left unset.
	 */
	@Override
	public jTableDescriptor getItemFromDBNonSQL(T24JDBCConnection connection, String recId)
	        throws SQLException {
		jTableDescriptor tableDescriptor = new jTableDescriptor(this);

		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection("TAFJ_VOC");
			Document result = table.find(connection.getClientSession(), Filters.eq("_id", recId))
			        .first();
			if (result != null) {
				tableDescriptor.setRecId(result.getString("_id"));
				tableDescriptor.setTableName(result.getString("ORCLFILENAME"));
				tableDescriptor.setDictName(result.getString("ORCLDICTNAME"));

				String isBlob = result.getString("ISBLOB");
				// ISBLOB "D" maps to a directory, "T" to a varchar table, and any other value,
				// null included, to the default JSON type.
				if (isBlob != null && isBlob.equals("D"))
					tableDescriptor.setType(TableType.DIRECTORY);
				else if (isBlob != null && isBlob.equals("T"))
					tableDescriptor.setType(TableType.TWO_COLUMN_VARCHAR);
				else
					tableDescriptor.setType(TableType.TWO_COLUMN_JSON);

				String isReadOnly = result.getString("ISREADONLY");
				tableDescriptor.setReadOnly(isReadOnly != null && isReadOnly.equals("Y"));
				tableDescriptor.setAssociation(result.getString("ASSOCIATED"));
				tableDescriptor.setPDateAlias(result.getString("PDATEALIAS"));

				String otherAttributes = result.getString("OTHERATTRIBUTES");
				// OTHERATTRIBUTES is a dynamic array; attribute 1 holds the schema, 2 the database
				// and 3 the data-event flag. Empty values are stored as null.
				if (otherAttributes != null) {
					jVar otherAttrs = jVarFactory.get(otherAttributes);
					DynArray dynamicArray = new DynArray();
					otherAttrs.getDynArray().extractByRef(dynamicArray,
					        MongodbSpecific.OTHERATTRIBUTES_SCHEMA_POSITION, 1, 1);
					String schema = dynamicArray.toString();
					tableDescriptor.setSchema((schema == null || schema.length() <= 0) ? null : schema);

					otherAttrs.getDynArray().extractByRef(dynamicArray,
					        MongodbSpecific.OTHERATTRIBUTES_DB_POSITION, 1, 1);
					String database = dynamicArray.toString();
					tableDescriptor.setDatabase((database == null || database.length() <= 0) ? null : database);

					otherAttrs.getDynArray().extractByRef(dynamicArray,
					        MongodbSpecific.OTHERATTRIBUTES_DF_EVENT_POSITION, 1, 1);
					String dfEvent = dynamicArray.toString();
					// Events are enabled for "Y" or "U"; delete events are enabled only for "Y".
					tableDescriptor.dfSetEventEnabled(dfEvent != null
					        && (dfEvent.equals("Y") || dfEvent.equals("U")));

					if (tableDescriptor.dfIsEventEnabled() && dfEvent != null && dfEvent.equals("Y"))
						tableDescriptor.dfSetDeleteEventEnabled(true);
				}

				tableDescriptor
				        .setIsRigthJustified(result.getString("ISRIGHTJUSTIFIED") != null
				                ? result.getString("ISRIGHTJUSTIFIED").equals("Y")
				                : false);
				tableDescriptor.setFoundInDB(true);
			}
		} catch (MongoQueryException mqm) {
			logger.error("Exception in getItemFromDBNonSQL.", mqm);

			throw new SQLException(mqm);
		}

		return tableDescriptor;
	}

	@Override
	public void insertVocElementInDBNonSQL(T24JDBCConnection connection, String recId, String jsonRecord)
	        throws SQLException {

		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection("TAFJ_VOC");

			Document result = table.find(connection.getClientSession(), Filters.eq("_id", recId))
			        .first();

			// Insert-only: an entry that already exists is left unchanged rather than overwritten.
			if (result == null) {
				table.insertOne(connection.getClientSession(), Document.parse(jsonRecord));
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in insertVocElementInDBNonSQL.", mqm);

			throw new SQLException(mqm);
		}
	}

	@Override
	public char[] readRecordFromDBNonSQL(T24JDBCConnection connection, jTableDescriptor tableDescriptor,
	        String recId, boolean dict) throws SQLException {
		char[] sRecord = null;
		// Dictionary reads use the dict collection name; data reads use the table name.
		String sTableName = dict ? tableDescriptor.getDictName() : tableDescriptor.getTableName();

		try {
			MongoCollection<Document> table =
			        connection.getMongoDatabase().getCollection(sTableName);
			Document result =
			        table.find(connection.getClientSession(), Filters.eq("_id", recId))
			                .projection(Projections.exclude(EXCEPTION_COLUMNS))
			                .first();

			if (result != null) {
				// Operator precedence makes this JSON tables, or varchar tables when not a
				// dictionary read. Dictionary reads of varchar tables fall through to the RECORD
				// field.
				if (TableType.TWO_COLUMN_JSON == tableDescriptor.getType() ||
				        TableType.TWO_COLUMN_VARCHAR == tableDescriptor.getType() && !dict) {
					try {
						sRecord = _session.jvHelper
						        .getDYNRecordWithIndexMongo(
						                jVarFactory.get(result.toJson()),
						                true)
						        .getCharArrayRefX()
						        .getExternal();
					} catch (DatabaseRuntimeException e) {
						// When no JSON converter is found, the raw Document text is used. Any
						// other DatabaseRuntimeException is swallowed and leaves the record null.
						if (BasicErrors.ERROR_JSON_CLASS_OR_METHOD_NOT_FOUND.getInternalErrorNum() == e
						        .getErrorNumber())
							sRecord = result.toString().toCharArray();
					}
				} else {
					sRecord = result.get("RECORD").toString().toCharArray();
				}
			}
		} catch (MongoQueryException | MongoCommandException mqm) {
			logger.error("Exception in readRecordFromDBNonSQL.", mqm);

			throw new SQLException(mqm);
		}

		return sRecord;
	}

	@Override
	public int doUpsertInDBNonSQL(T24JDBCConnection connection, jTableDescriptor tableDescriptor,
	        String sTableName, final String recId, final jVar xmlRecord, final boolean dict)
	        throws SQLException {
		int result = 0;
		String jSonString = null;
		try {

			MongoCollection<Document> table = connection.getMongoDatabase().getCollection(sTableName);
			// A find-then-write pair that is not atomic, so another writer can act between the
			// lookup and the insert or replace.
			Document dbResult =
			        table.find(connection.getClientSession(), Filters.eq("_id", recId))
			                .first();
			Document document = null;
			jSonString = _session.jvHelper.getJSONRecordWithIndexMongo(xmlRecord, recId, true);
			document = Document.parse(jSonString);
			// The recId always overrides any "_id" produced by the JSON conversion, so the replace
			// filter and the stored key stay in step.
			document.put("_id", recId);
			if (dbResult == null) {
				logger.debug("Insert filename :{}, recId :{}, record :{}", sTableName, recId,
				        document);

				table.insertOne(connection.getClientSession(), document);
			} else {
				logger.debug("Update filename :{}, recId :{}, record :{}", sTableName, recId,
				        document);
				table.findOneAndReplace(connection.getClientSession(), Filters.eq("_id", recId),
				        document);
			}

		} catch (Exception se) {
			logger.error("Exception in doUpsertInDBNonSQL.", se);

			throw new SQLException("jSon String : " + jSonString, se);
		}

		// Always returns 0 on success; failures surface as SQLException carrying the JSON text.
		return result;
	}

	/**
	 * Absent text fields default to "" and absent numeric fields to 0. "_id" must be present and
	 * numeric, otherwise parseInt throws.
	 */
	private static final TAFJWork buildTAFJWorkFromResultSet(
	        Document result) throws SQLException {
		TAFJWork work = new TAFJWork(
		        Integer.parseInt(result.get("_id").toString()))
		                .withApplName(
		                        result.get("APPLNAME") != null
		                                ? result.get("APPLNAME").toString()
		                                : "")
		                .withTableName(
		                        result.get("TABLENAME") != null
		                                ? result.get("TABLENAME").toString()
		                                : "")
		                .withStatus(
		                        result.get("STATUS") != null
		                                ? result.get("STATUS").toString()
		                                : "")
		                .withTableErrorLog(
		                        result.get("TABLEERRORLOG") != null
		                                ? result.get("TABLEERRORLOG").toString()
		                                : "")
		                .withFinishedDate(
		                        result.get("FINISHEDDATE") != null
		                                ? result.get("FINISHEDDATE").toString()
		                                : "")
		                .withMaxRecs(Integer.parseInt(
		                        result.get("MAXRECS") != null
		                                ? result.get("MAXRECS").toString()
		                                : "0"))
		                .withNumberOfRecords(
		                        Integer.parseInt(result.get("NOOFRECS") != null
		                                ? result.get("NOOFRECS").toString()
		                                : "0"))
		                .withProcessTime(
		                        Integer
		                                .parseInt(result.get("PROCESSTIME") != null
		                                        ? result.get("PROCESSTIME").toString()
		                                        : "0"))
		                .withStatus(
		                        result.get("STATUS") != null
		                                ? result.get("STATUS").toString()
		                                : "")
		                .withType(
		                        result.get("TYPE") != null
		                                ? result.get("TYPE").toString()
		                                : "")
		                .withViewCreated(
		                        result.get("VIEWCREATED") != null
		                                ? result.get("VIEWCREATED").toString()
		                                : "")
		                .withViewErrorLog(
		                        result.get("VIEWERRORLOG") != null
		                                ? result.get("VIEWERRORLOG").toString()
		                                : "");
		return work;
	}

	@Override
	public List<TAFJWork> getSelectTAFJWorkWithAllColumns(T24JDBCConnection connection)
	        throws SQLException {
		List<TAFJWork> list = new ArrayList<>();

		try {
			Iterator<Document> itr = connection.getMongoDatabase().getCollection("TAFJ_WORK")
			        .find(connection.getClientSession()).iterator();
			while (itr.hasNext()) {
				list.add(buildTAFJWorkFromResultSet(itr.next()));
			}
		} catch (MongoCommandException | MongoQueryException mqe) {
			logger.error("Exception in getSelectTAFJWorkWithAllColumns.", mqe);

			throw new SQLException(mqe);
		}

		return list;
	}

	@Override
	public TAFJWork getSelectTafjWorkImportTable(T24JDBCConnection connection, String tableName)
	        throws SQLException {
		List<TAFJWork> list = new ArrayList<>();

		try {
			Iterator<Document> itr = connection.getMongoDatabase()
			        .getCollection("TAFJ_WORK")
			        .find(connection.getClientSession(), Filters.eq("TABLENAME", tableName))
			        .iterator();

			while (itr.hasNext()) {
				list.add(buildTAFJWorkFromResultSet(itr.next()));
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in getSelectTafjWorkImportTable.", mqm);

			throw new SQLException(mqm);
		}

		// When several work rows share the table name, the first one returned by the cursor wins;
		// null means none was found.
		return list.size() == 0 ? null : list.get(0);
	}

	@Override
	public Integer getSelectTafjProcessMaxProcessedRows(T24JDBCConnection connection,
	        int tableId)
	        throws SQLException {
		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection("TAFJ_PROCESS");

			Bson query = Filters.and(
			        Filters.eq("TABLEID", String.valueOf(tableId)),
			        Filters.or(
			                Filters.eq("STATUS", ImportWorkStatus.DONE.name()),
			                Filters.eq("STATUS", ImportWorkStatus.RUNNING.name())));
			// The sort runs on the stored values, which insertTafjProcess writes as strings, so
			// ordering is lexical: for example "9" sorts above "10".
			Iterator<Document> result = table.find(connection.getClientSession(), query)
			        .sort(new BasicDBObject("PROCESSEDROWS", -1)).limit(1).iterator();

			if (result.hasNext()) {
				// getString requires PROCESSEDROWS to be stored as a string, as insertTafjProcess
				// and updateTafjProcess store it.
				return Integer.parseInt(result.next().getString("PROCESSEDROWS"));
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in getSelectTafjProcessMaxProcessedRows.", mqm);

			throw new SQLException(mqm);
		}
		return 0;
	}

	@Override
	public List<TAFJWork> getSelectTAFJWorkReadyTable(T24JDBCConnection connection) throws SQLException {
		List<TAFJWork> workList = new ArrayList<>();

		try {
			Iterator<Document> itr = connection.getMongoDatabase().getCollection("TAFJ_WORK")
			        .find(connection.getClientSession(), Filters.eq("STATUS", ImportWorkStatus.READY.name()))
			        .sort(new BasicDBObject("APPLNAME", 1))
			        .iterator();

			while (itr.hasNext()) {
				workList.add(buildTAFJWorkFromResultSet(itr.next()));
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in getSelectTAFJWorkReadyTable.", mqm);

			throw new SQLException(mqm);
		}
		return workList;
	}

	@Override
	public List<TAFJWork> getSelectTAFJWorkViewDetails(T24JDBCConnection connection) throws SQLException {
		List<TAFJWork> workList = new ArrayList<>();
		try {
			Iterator<Document> itr = connection.getMongoDatabase().getCollection("TAFJ_WORK")
			        .find(connection.getClientSession(), Filters.eq("STATUS", ImportWorkStatus.DONE.name()))
			        .sort(new BasicDBObject("APPLNAME", 1))
			        .iterator();
			while (itr.hasNext()) {
				workList.add(buildTAFJWorkFromResultSet(itr.next()));
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in getSelectTAFJWorkViewDetails.", mqm);

			throw new SQLException(mqm);
		}
		return workList;
	}

	@Override
	public List<TAFJWork> getTafjWorkByStatus(T24JDBCConnection connection, boolean rowIdsOnly, String tableName, String status,
	        String dfMode) throws SQLException {
		List<TAFJWork> workList = new ArrayList<>();

		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection("TAFJ_WORK");
			Iterator<Document> itr =
			        table.find(connection.getClientSession(),
			                Filters.and(
			                        Filters.eq("STATUS", status),
			                        Filters.eq("TABLENAME", tableName)))
			                .iterator();
			while (itr.hasNext()) {
				Document row = itr.next();
				// Rows are collected only when rowIdsOnly is set; otherwise the list is always
				// empty.
				if (rowIdsOnly) {
					int id = Integer.parseInt(row.getString("_id"));

					workList.add(new TAFJWork(id));
				}
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in getTafjWorkByStatus.", mqm);

			throw new SQLException(mqm);
		}
		return workList;
	}

	@Override
	public List<Integer> getSelectTafjProcessImportTable(T24JDBCConnection connection, int tableID)
	        throws SQLException {
		List<Integer> workList = new ArrayList<>();

		try {
			Iterator<Document> itr = connection.getMongoDatabase().getCollection("TAFJ_PROCESS")
			        .find(connection.getClientSession(), Filters.eq("TABLEID", String.valueOf(tableID)))
			        .iterator();
			while (itr.hasNext()) {
				workList.add(Integer.parseInt(itr.next().getString("_id")));
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in getSelectTafjProcessImportTable.", mqm);

			throw new SQLException(mqm);
		}
		return workList;
	}

	@Override
	public List<Integer> getSelectTafjProcess(T24JDBCConnection connection,
	        int tableID, int processID,
	        int threadID, String status, String dfMode) throws SQLException {
		List<Integer> workList = new ArrayList<>();

		try {
			MongoCollection<Document> collection = connection.getMongoDatabase().getCollection("TAFJ_PROCESS");

			// Ids are matched as strings, the same form insertTafjProcess stores them in.
			Bson condition = Filters.and(
			        Filters.eq("TABLEID", String.valueOf(tableID)),
			        Filters.eq("PROCESSID", String.valueOf(processID)),
			        Filters.eq("THREADID", String.valueOf(threadID)));

			if (status != null)
				condition = Filters.and(
				        Filters.eq("TABLEID", String.valueOf(tableID)),
				        Filters.eq("PROCESSID", String.valueOf(processID)),
				        Filters.eq("THREADID", String.valueOf(threadID)),
				        Filters.eq("STATUS", status));

			Iterator<Document> itr = collection.find(connection.getClientSession(), condition)
			        .iterator();

			while (itr.hasNext()) {
				workList.add(
				        Integer.parseInt(itr.next().getString("_id")));
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in getSelectTafjProcess.", mqm);

			throw new SQLException(mqm);
		}
		return workList;
	}

	@Override
	public int updateTafjWorkViewUpdate(T24JDBCConnection connection, String viewCreated, String viewErrorLog,
	        int tafjId) throws SQLException {
		int result = 0;

		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection("TAFJ_WORK");
			// The lookup and the replace both use the id as a string; nothing is written when
			// there is no match.
			Document document = table
			        .find(connection.getClientSession(), Filters.eq("_id",
			                String.valueOf(tafjId)))
			        .first();
			if (document != null) {
				document.put("VIEWCREATED", viewCreated);
				document.put("VIEWERRORLOG", viewErrorLog);
				table.findOneAndReplace(connection.getClientSession(), Filters.eq("_id", String.valueOf(tafjId)),
				        document);
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in updateTafjWorkViewUpdate.", mqm);

			throw new SQLException(mqm);
		}

		return result;

	}

	@Override
	public int updateTafjWorkRunningUpdate(T24JDBCConnection connection, String status, int maxRecs,
	        int tafjId) throws SQLException {
		int result = 0;

		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection("TAFJ_WORK");
			Document document = table
			        .find(connection.getClientSession(), Filters.eq("_id", String.valueOf(tafjId)))
			        .first();
			document.put("STATUS", status);
			document.put("MAXRECS", maxRecs);
			table.findOneAndReplace(connection.getClientSession(), Filters.eq("_id", String.valueOf(tafjId)),
			        document);
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in updateTafjWorkRunningUpdate.", mqm);

			throw new SQLException(mqm);
		}
		return result;
	}

	@Override
	public Integer updateTafjWorkDoneUpdate(T24JDBCConnection connection, String status, int noOfRecs,
	        int processTime, int maxRecs, String finishedDate, int tafjId) throws SQLException {
		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection("TAFJ_WORK");
			// The lookup and the replace both use the id as a string; nothing is written when
			// nothing matches.
			Document document = table
			        .find(connection.getClientSession(), Filters.eq("_id", String.valueOf(tafjId)))
			        .first();
			if (document != null) {
				document.put("STATUS", status);
				document.put("NOOFRECS", noOfRecs);
				document.put("PROCESSTIME", processTime);
				document.put("MAXRECS", maxRecs);
				document.put("FINISHEDDATE", finishedDate);
				table.findOneAndReplace(connection.getClientSession(), Filters.eq("_id", String.valueOf(tafjId)),
				        document);
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in updateTafjWorkDoneUpdate.", mqm);

			throw new SQLException(mqm);
		}
		return 1;
	}

	@Override
	public Integer updateTafjWorkErrorUpdate(T24JDBCConnection connection, String status, String errorLog,
	        int tafjId) throws SQLException {
		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection("TAFJ_WORK");
			Document document = table
			        .find(connection.getClientSession(), Filters.eq("_id", String.valueOf(tafjId)))
			        .first();
			if (document != null) {
				document.put("STATUS", status);
				document.put("TABLEERRORLOG", errorLog);
				table.findOneAndReplace(connection.getClientSession(), Filters.eq("_id", String.valueOf(tafjId)),
				        document);
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in updateTafjWorkErrorUpdate.", mqm);

			throw new SQLException(mqm);
		}
		return 1;
	}

	@Override
	public Integer insertTafjWorkTable(T24JDBCConnection connection, String applName, String tableName,
	        String status, String type) throws SQLException {
		try {
			// Every value passes through String.valueOf, so null arguments are stored as the text
			// "null". The "_id" is the next number, as text, in the form the readers parse and
			// the updates look up.
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection("TAFJ_WORK");
			table.insertOne(connection.getClientSession(),
			        new Document("_id", String.valueOf(table.countDocuments(connection.getClientSession()) + 1))
			                .append("APPLNAME", String.valueOf(applName))
			                .append("TABLENAME", String.valueOf(tableName))
			                .append("STATUS", String.valueOf(status))
			                .append("TYPE", String.valueOf(type)));
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in insertTafjWorkTable.", mqm);

			throw new SQLException(mqm);
		}
		return 1;
	}

	@Override
	public Integer insertTafjProcess(T24JDBCConnection connection, int tableID, int threadID, String hostName,
	        int processID,
	        String processUser, int threadStart, int threadEnd, String status, int processedRows,
	        int noOfRecs, int processTime, String finishedDate) throws SQLException {
		try {
			MongoCollection<Document> collection = connection.getMongoDatabase().getCollection("TAFJ_PROCESS");
			// All fields are stored as strings, the form the readers above query and parse them
			// in; the "_id" is the next number, as text, as on TAFJ_WORK.
			Document document = new Document("_id", String.valueOf(collection.countDocuments(connection.getClientSession()) + 1))
			        .append("TABLEID", String.valueOf(tableID))
			        .append("THREADID", String.valueOf(threadID))
			        .append("HOSTNAME", String.valueOf(hostName))
			        .append("PROCESSID", String.valueOf(processID))
			        .append("PROCESSUSER", String.valueOf(processUser))
			        .append("THREADSTART", String.valueOf(threadStart))
			        .append("THREADEND", String.valueOf(threadEnd))
			        .append("STATUS", String.valueOf(status))
			        .append("PROCESSEDROWS", String.valueOf(processedRows))
			        .append("NOOFRECS", String.valueOf(noOfRecs))
			        .append("PROCESSTIME", String.valueOf(processTime))
			        .append("FINISHEDDATE", String.valueOf(finishedDate));
			collection.insertOne(connection.getClientSession(), document);
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in insertTafjProcess.", mqm);

			throw new SQLException(mqm);
		}
		return 1;
	}

	@Override
	public Integer updateTafjProcess(T24JDBCConnection connection, int threadStart, int threadEnd,
	        String status,
	        int noOfRecs, int processedRows, int processTime, String finishedDate, int processID)
	        throws SQLException {
		try {

			MongoCollection<Document> collection = connection.getMongoDatabase().getCollection("TAFJ_PROCESS");
			Document document =
			        collection.find(connection.getClientSession(),
			                Filters.eq("_id", String.valueOf(processID)))
			                .first();
			if (document != null) {
				// The update writes ints over the strings written at insert, so field types change
				// after the first update; PROCESSEDROWS stays a string, which
				// getSelectTafjProcessMaxProcessedRows reads with getString.
				document.put("THREADSTART", threadStart);
				document.put("THREADEND", threadEnd);
				document.put("STATUS", status);
				document.put("NOOFRECS", noOfRecs);
				document.put("PROCESSEDROWS", String.valueOf(processedRows));
				document.put("PROCESSTIME", processTime);
				document.put("FINISHEDDATE", finishedDate);

				collection.findOneAndReplace(connection.getClientSession(),
				        Filters.eq("_id", String.valueOf(processID)),
				        document);
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in updateTafjProcess.", mqm);

			throw new SQLException(mqm);
		}

		return 1;
	}

	@Override
	public boolean tableExists(T24JDBCConnection connection, String tableName) {
		boolean tableExist = false;

		try {
			// Existence is probed by creating the collection: creation fails with a command error
			// only when the name is already taken, so a thrown error means the table exists. On
			// success the freshly created collection is dropped again, leaving the database
			// unchanged.
			connection.getMongoDatabase().createCollection(connection.getClientSession(), tableName);
			connection.getMongoDatabase().getCollection(tableName).drop();
		} catch (MongoCommandException | MongoQueryException e) {
			tableExist = true;
		}

		return tableExist;
	}

	@Override
	public Integer getTableCount(T24JDBCConnection connection, String tableName, String condition,
	        String conditionValue) {
		boolean tableExist = false;
		try {
			// Same create-then-drop probe as tableExists; the count is attempted only when
			// creation failed because the collection is already there, otherwise -1 is returned.
			connection.getMongoDatabase().createCollection(connection.getClientSession(), tableName);
			connection.getMongoDatabase().getCollection(tableName).drop();
		} catch (MongoCommandException | MongoQueryException e) {
			tableExist = true;
		}

		if (tableExist) {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection(tableName);
			int count = 0;

			Iterator<Document> itr = null;

			if (condition != null) {
				// Only the column name is taken from the condition text, everything before the
				// first "="; the compared value always comes from conditionValue. A condition
				// without "=" makes indexOf return -1 and substring throw.
				String colName = condition.substring(0, condition.indexOf("=")).trim();
				itr = table.find(connection.getClientSession(), Filters.eq(colName, conditionValue))
				        .iterator();
			} else {
				// This branch runs outside the client session, unlike the filtered branch above.
				itr = table.find().iterator();
			}

			// Documents are counted by walking the whole cursor, so the cost grows with the
			// collection size.
			while (itr.hasNext()) {
				itr.next();
				count++;
			}
			return count;
		}

		return -1;
	}

	@Override
	public Integer insertUpdateWorkTable(T24JDBCConnection connection, JDBCSpecific specific,
	        String tableName, ImportWorkStatus status, int workId, int tableId, String errorLog)
	        throws SQLException {
		return 1;
	}

	@Override
	public void insertOneRecord(T24JDBCConnection connection, String tableName, String value)
	        throws SQLException {

		try {
			connection.getMongoDatabase().getCollection(tableName).insertOne(
			        connection.getClientSession(), Document.parse(value));

		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in insertOneRecord.", mqm);

			throw new SQLException(mqm);
		}

	}

	@Override
	public void updateOneRecordEQ(T24JDBCConnection connection, String tableName, String columnSearch,
	        String eqValueSearch, String columnToUpdate, String columnToUpdateValue)
	        throws SQLException {

		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection(tableName);
			Document document = table.find(connection.getClientSession(), Filters.eq(columnSearch, eqValueSearch))
			        .first();

			if (document != null) {
				// Updating "_id" replaces the whole document with the JSON held in
				// columnToUpdateValue; any other column is set in place.
				if ("_id".equals(columnToUpdate)) {
					document = Document.parse(columnToUpdateValue);
				} else {
					document.put(columnToUpdate, columnToUpdateValue);
				}
				table.findOneAndReplace(connection.getClientSession(), Filters.eq(columnSearch, eqValueSearch),
				        document);
			}
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in updateOneRecordEQ.", mqm);

			throw new SQLException(mqm);
		}

	}

	@Override
	public int selectRecordsEQ(T24JDBCConnection connection, String tableName, String columnSearch,
	        String eqValueSearch)
	        throws SQLException {
		int count = 0;
		Iterator<Document> itr = null;
		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection(tableName);

			if (columnSearch != null && eqValueSearch != null) {
				itr = table.find(connection.getClientSession(), Filters.eq(columnSearch, eqValueSearch))
				        .iterator();
				while (itr != null && itr.hasNext()) {
					itr.next();
					count++;
				}
			} else {
				// Without both a column and a value, all documents are counted, outside the
				// session.
				count = (int) table.countDocuments();
			}

		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in selectRecordsEQ.", mqm);

			throw new SQLException(mqm);
		}

		return count;
	}

	@Override
	public void dropCollection(T24JDBCConnection connection, String tableName) throws SQLException {
		try {
			String table = RemoveQuotes(tableName);
			connection.getMongoDatabase().getCollection(table).drop();
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in dropCollection.", mqm);

			throw new SQLException(mqm);
		}
	}

	@Override
	public void createCollection(T24JDBCConnection connection, String tableName) throws SQLException {
		try {
			String table = RemoveQuotes(tableName);
			// Creation errors, an existing collection among them, are ignored.
			connection.getMongoDatabase().createCollection(table);
		} catch (MongoCommandException | MongoQueryException mqm) {
		}
	}

	@Override
	public void createAndInsertVOCIncollection(T24JDBCConnection connection, boolean vocExist,
	        boolean vocOrigin)
	        throws SQLException {
		Iterator<String> itr = null;
		boolean tafjVocExist = false;
		try {
			itr = connection.getMongoDatabase().listCollectionNames(connection.getClientSession()).iterator();

			while (itr.hasNext()) {
				String tableName = itr.next();
				// The name check ignores case, so any casing of TAFJ_VOC counts as present.
				if (tableName.equalsIgnoreCase("TAFJ_VOC")) {
					tafjVocExist = true;
					break;
				}
			}

			if (tafjVocExist == false) {
				connection.getMongoDatabase().createCollection(connection.getClientSession(), "TAFJ_VOC");
			}

			// The VOC self-entry is seeded only when the caller reports it missing and vocOrigin
			// is set.
			if (vocExist || !vocOrigin)
				return;

			// Create the VOC entry if it is missing
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection("TAFJ_VOC");

			Document dbResult =
			        table.find(connection.getClientSession(), Filters.eq("_id", "VOC"))
			                .first();

			if (dbResult == null) {
				Document document = null;
				String dataToInsert = "{\"_id\": \"VOC\", \"RECORD\": \"\", \"ORCLFILENAME\": \"TAFJ_VOC\", \"ORCLDICTNAME\": \"D_VOC000\", \"ISBLOB\": \"J\", "
				        + "\"ISRIGHTJUSTIFIED\": \"N\", \"ISREADONLY\": \"N\", \"ASSOCIATED\": \"\", \"PDATEALIAS\": \"\", "
				        + "\"OTHERATTRIBUTES\": \"\", \"TABLEID\": \"\"}";
				document = Document.parse(dataToInsert);

				table.insertOne(connection.getClientSession(), document);
			}

		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in createAndInsertVOCIncollection.", mqm);

			throw new SQLException(mqm);
		}
	}

	@Override
	public Object readRecordsEQ(T24JDBCConnection connection, String tableName, String eqColumn, String eqValue)
	        throws SQLException {
		Document itr = null;
		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection(tableName);
			itr = table.find(connection.getClientSession(), Filters.eq(eqColumn, eqValue)).first();

		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in readRecordsEQ.", mqm);

			throw new SQLException(mqm);
		}
		return itr;
	}

	@Override
	public String getColumnValue(T24JDBCConnection connection, String tableName, String columnName, String eqColumn,
	        String eqValue)
	        throws SQLException {

		Document result =
		        connection.getMongoDatabase().getCollection(tableName)
		                .find(connection.getClientSession(), Filters.eq(eqColumn, eqValue))
		                .first();
		if (result != null) {
			return result.getString(columnName);
		}
		return null;
	}

	@Override
	public String getVocUpdateQuery() {
		return INSERT_UPDATE_TAFJ_VOC_STRING;
	}

	@Override
	public boolean dropView(T24JDBCConnection connection, String viewName) {
		try {
			String table = RemoveQuotes(viewName);
			connection.getMongoDatabase().getCollection(table)
			        .drop(connection.getClientSession());
		} catch (MongoQueryException | MongoCommandException e) {
			logger.error("Exception occurred during dropView operation.", e);
			return false;
		}

		return true;
	}

	@Override
	public boolean createView(T24JDBCConnection connection, String viewName, String tableName, String viewDefinition) {
		try {

			// Builds a view definition as "db.view" over tableName with the given pipeline stages,
			// then inserts it straight into system.views. Any MongoDB error is logged and reported
			// as false.
			String queryStr = String.format(MongodbSpecific.VIEW_HEADER,
			        connection.getMongoDatabase().getName(), viewName, tableName, viewDefinition);

			connection.getMongoDatabase()
			        .getCollection("system.views", RawBsonDocument.class)
			        .insertOne(connection.getClientSession(), RawBsonDocument.parse(queryStr));
		} catch (MongoException e) {
			logger.error(
			        "Exception occurred during createView operation. - TableName {}, sViewName {}, sViewDefinition {}",
			        tableName, viewName, viewDefinition, e);
			return false;
		}

		return true;
	}


	@Override
	public jSelectList executeSelectForNonXMLSchema(T24JDBCConnection connection, String fileName,
	        JQLtoSQLResult queryResult) throws SQLException {

		jSelectList jL = new jSelectList();
		BasicDBObject query = null;
		MongoCursor<Document> cursor = null;
		String sTableName = null;

		// Collections are read through the view prefix, which is added only when the name does not
		// already carry it.
		if (fileName != null)
			sTableName = (!fileName.startsWith(_session.prefixNameView)) ? _session.prefixNameView + fileName
			        : fileName;
		else
			sTableName = _session.prefixNameView + queryResult.getPropertyS("OracleFileName");

		if (queryResult.getPropertyS("NonSQLConditions") != null)
			query = BasicDBObject.parse(queryResult.getPropertyS("NonSQLConditions"));

		@SuppressWarnings("unchecked")
		final List<String> columnField = (List<String>) queryResult.getProperty("ORDERBY.COLUMNS");

		jql_logger.debug("Table : '{}'  with Filters : {}", sTableName, query);

		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection(sTableName);

			if (query != null && columnField != null) {
				// The ORDER BY columns are all sorted ascending.
				cursor = table.find(connection.getClientSession(), query).sort(Sorts.ascending(columnField))
				        .iterator();

			} else if (query != null) {
				cursor = table.find(connection.getClientSession(), query).iterator();
			} else if (columnField != null) {
				cursor = table.find(connection.getClientSession()).sort(Sorts.ascending(columnField)).iterator();
			} else
				cursor = table.find(connection.getClientSession()).iterator();

			while ((cursor) != null && (cursor.hasNext())) {
				jL.put(cursor.next().getString("_id"));

			}
			jL.fitToSize();
		} catch (Exception e) {
			logger.error("Exception in executeSelectForNonXMLSchema.", e);

			throw new SQLException(e);
		}
		return jL;
	}

	@Override
	public String convertFieldName(String s) {
		return s;
	}

	@Override
	public String getDefaultSelectClause(String selStmt, jVar rawStmt, jTable table, JQLtoSQLResult queryResult) {
		return selStmt;
	}

	@Override
	public String executeInternalSelect(String query) throws SQLException {
		// The cursor is kept in the instance fields and reopened when the query names another
		// collection or the previous list has ended; each call returns the next "_id" from it.
		if (tableItr == null || !TableCollection.getNamespace().getCollectionName().equals(query)) {
			try {
				T24JDBCConnection connection = _session.getDB().getConductor().getDta()
				        .getNonTransactionalConnection(true);
				TableCollection = connection.getMongoDatabase()
				        .getCollection(query);
				tableItr =
				        TableCollection.find(connection.getClientSession()).iterator();
			} catch (MongoCommandException | MongoQueryException mqm) {
				// The connection is released before rethrowing so a failed open does not leave it
				// held.
				_session.getDB().getConductor().getDta().closeNonTransactionalConnection(true);

				throw new SQLException(mqm);
			}
		}

		try {
			String rec = null;
			// When no document is left the non-transactional connection is closed and null is
			// returned, which signals the end of the list to the caller. The cursor field is
			// reset, so a later call starts a new list.
			if (tableItr != null && tableItr.hasNext()) {
				Document result = tableItr.next();
				rec = result.getString("_id");
			} else {
				// If you reach last document it will close the connection
				tableItr = null;
				_session.getDB().getConductor().getDta().closeNonTransactionalConnection(true);
			}
			return rec;
		} catch (MongoCommandException | MongoQueryException mqm) {
			// If there is any server side error in mongodb
			_session.getDB().getConductor().getDta().closeNonTransactionalConnection(true);
			logger.error("Exception in executeInternalSelect.", mqm);

			throw new SQLException(mqm);
		}

	}

	@Override
	public int deleteRecords(T24JDBCConnection connection, String tableName, String[] recIds) throws SQLException {

		try {
			MongoCollection<Document> table = connection.getMongoDatabase().getCollection(tableName);
			// The return value is the number of ids requested, not the number actually deleted;
			// missing ids still count.
			for (String recId : recIds) {
				table.deleteOne(connection.getClientSession(),
				        Filters.eq("_id", recId));
			}

			return recIds.length;
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in deleteRecords.", mqm);

			throw new SQLException(mqm);
		}
	}

	@Override
	public boolean doesSqlErrorMatch(SQLException e,
	        DatabaseErrors errorType) {
		// Only the update-conflict type is recognised, by matching the server message stored in
		// ERROR_CODE_UPDATE_CONFLICT_ON_TABLE against the text of the cause; every other error
		// type reports no match.
		if (errorType == DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)
			return String.valueOf(e.getCause())
			        .contains(ERROR_CODE_UPDATE_CONFLICT_ON_TABLE);

		return false;
	}

	private String RemoveQuotes(String token) {
		// Strips every single and double quote, not only surrounding ones, then trims. Null input
		// throws.
		return token.replace("\"", "").replace("'", "").trim();

	}

	@Override
	public TableType getTableType(TableType targetType, boolean isDirectory) {
		return TableType.TWO_COLUMN_JSON;
	}

	@Override
	public boolean executeClearFileForNonXMLSchema(T24JDBCConnection connection, String fileName)
	        throws SQLException {
		try {

			// The empty filter matches every document, so the collection is emptied but kept.
			connection.getMongoDatabase().getCollection(fileName).deleteMany(new BasicDBObject());
			return true;
		} catch (MongoCommandException | MongoQueryException mqm) {
			logger.error("Exception in executeClearFileForNonXMLSchema.", mqm);

			throw new SQLException(mqm);
		}
	}

	@Override
	public String getCreateTableStatment(String tableName, String indexTableSpaceName, String blockSizeStatment,
	        boolean isMySpecific, TableType type) {
		return getCreateTableStatment(tableName, indexTableSpaceName, isMySpecific, type);
	}

}

/*
 * Supplies the SQL Server form of the data-access layer. It builds the SQL text for creating,
 * reading, writing, locking and viewing record tables, and turns result-set columns back into
 * record character arrays. Which statement is produced mostly depends on the jTable's TableType,
 * which selects among the three-column (STRRECORD plus XMLRECORD), two-column XML, CLOB/VARCHAR,
 * BLOB, multi-column and event-table layouts. XML-column query translation binds each criterion
 * through a T-SQL DECLARE/SET variable named @id plus a number, kept with the values in a
 * JQLtoSQLResult. getDefaultUnionClause and populateJQLValueForDLMDB later renumber those
 * variables, so ids and values must be added in matching order.
 */
package com.fendenor.tafj.dataaccess.specific;

import com.microsoft.sqlserver.jdbc.SQLServerBlob;
import com.microsoft.sqlserver.jdbc.SQLServerConnection;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.jTableMetaDataItem;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.view.FieldInfo;
import com.fendenor.tafj.jql.jQLColumn;
import com.fendenor.tafj.jql.jQLConditions;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.rmi.server.UID;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings("unused")
public class SqlServerSpecific extends AbstractSpecific {


	private static final long serialVersionUID = -2261421115753730644L;

	/**
	 * Prefix of every bound T-SQL variable. getMultiValueIdStr appends a number to it, and the
	 * union and DLM rewrites search for it to renumber the variables.
	 */
	static final String  BINDING_ID = "@id";
	/**
	 * Message fragments that containsMessage looks for in the SQLException message text, not in
	 * getErrorCode. The messageID passed in chooses which fragment is used.
	 */
	static final String  NO_WAIT_ERROR = "1222";
	static final String  STRING_CAT_TOO_LONG = "8152";	
	static final String  FETCH_OUT_OF_SEQUENCE_ERROR = "16930";
	static final String  TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR = "208";
	static final String  CONSTRAINT_VIOLATION_ERROR = "2627";
	static final String  VALUE_TOO_LARGE_FOR_COLUMN = "244";
	

	 /**
	  * Reads three-column tables. ISNULL returns STRRECORD when it holds a value and XMLRECORD
	  * otherwise, and the result is renamed XMLRECORD so that read() can fetch either form by one
	  * column name.
	  */
	 private static final String SELECT_RECID_XML_STRING = "SELECT RECID, ISNULL(STRRECORD,XMLRECORD) \"XMLRECORD\" FROM ";
	 private static final String SELECT_ALL = "SELECT * FROM ";
	 private static final String SELECT_INDEX_STATEMENT = "SELECT COL_NAME(ic.object_id,ic.column_id) AS column_name FROM sys.indexes AS i INNER JOIN sys.index_columns AS ic ON i.object_id = ic.object_id AND i.index_id = ic.index_id WHERE i.object_id = OBJECT_ID(?)";
	 /**
	  * Wraps RECID selections in the union built by getDefaultUnionClause.
	  * populateJQLValueForDLMDB looks for this text followed by a comma to detect a union that
	  * carries sort columns.
	  */
	 private static final String SELECT_TOP_STATEMENT = "SELECT TOP(100) PERCENT RECID";
	 private static final String ORDER_BY = "ORDER BY";

	 	/**
	 	 * Holds the text returned by getTimeoutErrorCode. When the property is absent, the default
	 	 * is a message string rather than a numeric code.
	 	 */
	 	private String sTimeoutErrorCodes;
	public SqlServerSpecific(jSession session) {
		super(session);
		sTimeoutErrorCodes =  TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.msql.timeout.error.code","The query has timed out.");		
		
		// Copies this dialect's numeric codes into the inherited string fields so that shared code
		// can compare them with error codes as text. Each getter below supplies one of the values.
		ERROR_CODE_TABLE_DOESNT_EXIST = String.valueOf(getErrorCodeTableDoesntExist());
		ERROR_CODE_TABLE_ALREADY_EXIST = String.valueOf(getErrorCodeTableAlreadyExist());
		ERROR_CODE_DEADLOCK_DETECTED = String.valueOf(getErrorCodeDeadlock());
		ERROR_CODE_FIELD_DOESNT_EXIST = String.valueOf(getErrorCodeFieldDoesntExist());
		ERROR_CODE_VIEW_DOESNT_EXIST =  String.valueOf(getErrorCodeViewDoesntExist());
		ERROR_CODE_SYNONYM_DOESNT_EXIST = String.valueOf(getErrorCodeSynonymDoesntExist());
		
		ERROR_CODE_LOCKING_NOWAIT = String.valueOf(getErrorCodeNoWait());
		ERROR_CODE_UPDATE_CONFLICT_ON_TABLE = String.valueOf("3960");
	}

	/**
	 * Maps the generic data kinds to a java.sql.Types code (intValue) and a SQL type name
	 * (toString). UNKNOWN has no name, so calling toString on it throws instead of returning null.
	 */
	public enum DATATYPE implements IDataType {

		STRING(java.sql.Types.LONGVARCHAR, "NVARCHAR"),
		XML(java.sql.Types.JAVA_OBJECT, "XMLTYPE"),
		CLOB(java.sql.Types.CLOB,"CLOB"),
		NUMBER(java.sql.Types.NUMERIC, "NUMBER"),
		DATE(java.sql.Types.DATE, "DATE"),
		UNKNOWN(java.sql.Types.NULL, null),;

		private String JDBCType = null;
		private int JDBCNumericType = 0;

		private DATATYPE(int sqlType, String typename){
			this.JDBCType = typename;
			this.JDBCNumericType = sqlType;
		}

		@Override
		public int intValue() {
			return this.JDBCNumericType;
		}

		@Override
		public String toString() {

			if(this.JDBCType == null) {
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

	/**
	 * Builds the query used to retrieve the columns info of a table.
	 * @param fileName
	 * @return Sql Query to retrieve the columns info
	 */
	@Override
	public String getColumnQuery(String fileName) {
		// The file name is appended verbatim with no quoting, so it must already be a valid table
		// reference. For example, F_X gives SELECT * FROM F_X.
		return SELECT_ALL + fileName;
	}
	
	/**
	 * Turns the current result-set row into record text according to the table type. Multi-column
	 * rows are assembled from the column metadata, BLOB tables decode the XMLRECORD bytes, and
	 * every other type reads XMLRECORD as a string. A null string yields an empty array.
	 */
	@Override
	public char[] read(ResultSet resultSet, jTable jTable) throws SQLException{
		char[] record = null;
		TableType tableType = jTable.getType();
		try {
			if (tableType == TableType.MULTI_COLUMN_ALL) {
				return readMultiColumn(resultSet, jTable.getTableDescItem().getMetadata().getColumnItems());
			}
			else if (tableType == TableType.TWO_COLUMN_BLOB){
				try {
					return readBlob(resultSet, "XMLRECORD");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// For three-column tables this is the merged column renamed by
				// SELECT_RECID_XML_STRING. For other types it is the stored XMLRECORD itself.
				String convertedString = resultSet.getString("XMLRECORD");
				if (convertedString != null){
					// A self-closing row element is opened out. For example, <row id="A"/> loses
					// its last two characters and becomes <row id="A"></row>.
					if (convertedString.endsWith("\"/>")){
						convertedString = convertedString.substring(0, convertedString.length()-2) + "></row>";
					}
					// Character references for spaces are turned back into literal spaces before
					// the text is returned, so A&#x20;B becomes A B.
					String transformed = convertedString.replace("&#x20;"," ");
					return transformed.toCharArray();
				}
				else {
					return new char[0];
				}
			}
		} catch (ClassCastException e) {
			// Trying to get object but the column is null
			logger.error("Error while retrieving record.",e);
			throw e;
		}
		return record;
	}
	
	@Override
	public Blob createBlob(T24JDBCConnection connection, jVar value) throws SQLException, IOException{
		
		// The record's bytes are wrapped in a driver blob tied to the physical connection, which
		// is reached through the wrapper's metadata. The cast requires that connection to be a
		// SQLServerConnection.
		byte[] outputStreamContents = value.toByteArray();
		
		return new SQLServerBlob(((SQLServerConnection)connection.getConnectionWrapper().getMetaData().getConnection()), outputStreamContents);
	}
	
	@Override
	public Object createXml(T24JDBCConnection connection, String recid, jVar value) throws SQLException{
		int indexOf;
		// The session helper first serialises the value to XML for this RECID. The attribute is
		// then spliced in before the first occurrence of "id", so <row id="X"> becomes <row
		// xml:space="preserve" id="X">.
		String xmlString = this._session.jvHelper.getXMLRecord(value, recid);
		String out = null;
		// insert the xml:space attribute just before the id attribute
		indexOf = xmlString.indexOf("id");
		out = xmlString.substring(0, indexOf);
		out = out + "xml:space=\"preserve\" ";
		out = out + xmlString.substring(indexOf, xmlString.length());

		return out;
	}

	/**
	 * @param resultSet
	 * @param columnName
	 * @return
	 * @throws SQLException
	 */
	public char[] readBlob(ResultSet resultSet, String columnName) throws SQLException, IOException {

		char []temp = null;
		// A null column gives an empty array. Otherwise the whole value is copied in one call from
		// position 1, the first byte in JDBC's 1-based blob positions, with the length cast to
		// int. Util.toCharArrayPick then converts the bytes.
		Blob blob = resultSet.getBlob(columnName);
		if(blob == null){
			return Util.toCharArray(new byte[]{});
		}

		
		byte[] blobAsBytes = blob.getBytes(1, new byte[(int) (blob.length())].length);
			temp =  Util.toCharArrayPick(blobAsBytes, null);
		return temp;
	}

	@Override
	public boolean containsMessage(SQLException e, int messageID) {
		boolean containsMessage = false;
		// The messageID values map as follows: 1 value too large, 2 no-wait lock, 3 string
		// concatenation too long, 4 fetch out of sequence, 5 missing table or view, 6 constraint
		// violation. Any other ID returns false.
		switch(messageID) {
			case 1:
					containsMessage = e.getMessage().contains(VALUE_TOO_LARGE_FOR_COLUMN);
				break;
			case 2:
					containsMessage = e.getMessage().contains(NO_WAIT_ERROR);
				break;
			case 3:
					containsMessage = e.getMessage().contains(STRING_CAT_TOO_LONG);
				break;
			case 4:
					containsMessage = e.getMessage().contains(FETCH_OUT_OF_SEQUENCE_ERROR);
				break;
			case 5:
				containsMessage = e.getMessage().contains(TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR);
				break;
			case 6:
				containsMessage = e.getMessage().contains(CONSTRAINT_VIOLATION_ERROR);
				break;
			default:
				break;
		}
		return containsMessage;
	}
	
	@Override
	public Object createClob(T24JDBCConnection connection, jVar value) throws SQLException, IOException{
		return value.toCharArray().toString();
	}

	@Override
	public String getInsertClob(String tableName, jTable jTable){
		return getInsertString(tableName, jTable);
	}

	@Override
	public String getInsertString(String tableName, jTable jTable){
		TableType type = jTable.getType();

		if (type == TableType.THREE_COLUMN){
			return "INSERT INTO " + tableName + "(STRRECORD, XMLRECORD, RECID) VALUES (?,NULL,?)";
		} else if (type == TableType.TWO_COLUMN_CLOB && (tableName.equalsIgnoreCase("VOC") || tableName.equalsIgnoreCase("TAFJ_VOC"))) {
			return "INSERT INTO " + tableName + "(XMLRECORD, RECID) VALUES (?,?)";
		}
		return "INSERT INTO " + tableName + "(XMLRECORD, RECID) VALUES (?,?)" ;
	}	

	@Override
	public String getUpdateClob(String tableName, jTable table) {
		return getUpdateString(tableName, table);
	}

	@Override
	public String getUpdateString(String tableName, jTable jTable) {

		TableType type = jTable.getType();
		// Mirrors getInsertString, with the same parameter order. THREE_COLUMN stores the record
		// in STRRECORD and clears XMLRECORD, so a row updated through this statement keeps only
		// the string form.
		if (type == TableType.THREE_COLUMN){
			return "UPDATE " + tableName + " SET STRRECORD = ?, XMLRECORD=NULL WHERE RECID = ?";
		} else if (type == TableType.TWO_COLUMN_CLOB && (tableName.equalsIgnoreCase("VOC") || tableName.equalsIgnoreCase("TAFJ_VOC"))) {
			return "UPDATE " + tableName + " SET XMLRECORD=? WHERE RECID = ?" ;		
		}

		return "UPDATE " + tableName + " SET XMLRECORD=? WHERE RECID = ?";
	}
	@Override
	public int getVarCharMaxLength() {
		// Matches the NVARCHAR(4000) width of STRRECORD in the three-column layout built by
		// getCreateTableStatment.
		return 4000;
	}

	@Override
	public String getReadClause(jTable jTable){

		// Chooses the select list by table type. THREE_COLUMN merges STRRECORD and XMLRECORD,
		// MULTI_COLUMN_ALL selects all columns, VOC tables stored as TWO_COLUMN_CLOB also return
		// RECID, and every other type returns XMLRECORD alone. No WHERE clause is added.
		TableType type = jTable.getType();
		String table = jTable.getTableName();
		if (type == TableType.THREE_COLUMN){
			return SELECT_RECID_XML_STRING + table;
		} else if (type == TableType.MULTI_COLUMN_ALL){
			return SELECT_ALL + table;
		} else if (type == TableType.TWO_COLUMN_CLOB && (table.equalsIgnoreCase("VOC") || table.equalsIgnoreCase("TAFJ_VOC"))) {
			return "SELECT RECID, XMLRECORD FROM " + table;
		}
		return "SELECT XMLRECORD FROM " + table;
	}

	
	@Override
	public String getReadClauseWithID(jTable jTable){
		
		TableType type = jTable.getType();

		String table = jTable.getTableName();
		// Makes the same choices as getReadClause, except that the default case also selects
		// RECID.
		if (type == TableType.THREE_COLUMN){
			return SELECT_RECID_XML_STRING + table;
		} else if (type == TableType.MULTI_COLUMN_ALL){
			return SELECT_ALL + table;
		} else if (type == TableType.TWO_COLUMN_CLOB && (table.equalsIgnoreCase("VOC") || table.equalsIgnoreCase("TAFJ_VOC"))) {
			return "SELECT RECID, XMLRECORD FROM " + table;
		}
		return "SELECT RECID, XMLRECORD FROM " + table;
	}	
	
	@Override
	public int[] getErrorCodeDuplicateKey() {
		// Each of these returns a one-element array of codes that the shared layer compares with a
		// caught exception's code.
		int[] iArrErrorCodes = {2627};
		return iArrErrorCodes;
	}

	@Override
	public int[] getErrorCodeConcurenteUpdateKey() {
		int[] iArrErrorCodes = {57014};
		return iArrErrorCodes;
	}
	


	@Override
	public TableType getDefaultTableType(){
		// New files default to TWO_COLUMN_CLOB unless the property is set to false, in which case
		// TWO_COLUMN_XML is used.
		if (TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.new.file.blob", true)){
			return TableType.TWO_COLUMN_CLOB;
		} else {
			return TableType.TWO_COLUMN_XML;

		}
	}
	@Override
	public String getDefaultRenameStatement(String newName, String oldName) {
		// Both names are placed inside single quotes without escaping. For example, oldName F_A
		// and newName F_B give EXEC sp_rename 'F_A', 'F_B'.
		return "EXEC sp_rename '" + oldName + "', '" + newName + "'";
	}

	@Override
	public DATATYPE getJDBCTypeForDataType(String dataType) {

		// The match on the type name is exact and case-sensitive. Anything else, including "CLOB"
		// or lower-case names, maps to UNKNOWN, whose toString throws.
		if(dataType.equals("STRING")){
			return DATATYPE.STRING;
		}else if (dataType.equals("NUMBER")) {
			return DATATYPE.NUMBER;
		} else if (dataType.equals("XML")) {
			return DATATYPE.XML;
		} else if (dataType.equals("DATE")) {
			return DATATYPE.DATE;
		} else {
			return DATATYPE.UNKNOWN;
		}
	}
	
	/**
	 * Builds one record from a multi-column row. Each metadata item except attribute 0 (RECID) is
	 * read by its column name and JDBC type, and the attribute mark follows a value whenever
	 * colIndex is below the size of the item list. colIndex counts the non-RECID items already
	 * handled.
	 */
	public char[] readMultiColumn(ResultSet rs, ArrayList<jTableMetaDataItem> columnItems) throws SQLException {

		int iLastColIndex = columnItems.size();
		String sValue = null;
		String fieldName = null;
		int columnType;

		CharArrayWriter value = new CharArrayWriter();

		int colIndex = 0;
		for (jTableMetaDataItem mdi : columnItems) {			
			if (mdi.getAttributeNumber() == 0) {
				continue; // Skip RECID
			}
			fieldName = mdi.getDictItemNameOrcl();
			try {
				columnType = mdi.getJdbcType();
				switch (columnType) {
				case java.sql.Types.NVARCHAR:
				case java.sql.Types.LONGVARCHAR:
				case java.sql.Types.VARCHAR:
				case java.sql.Types.NUMERIC:
				case java.sql.Types.DECIMAL:
					// Text and numeric columns are read as strings. A null value still writes the
					// separator, so the attribute positions of later columns do not shift.
					sValue = rs.getString(fieldName);
					if (sValue != null){
						value.append(sValue);
						if (colIndex < iLastColIndex){
							value.append(ConstantsBasic.AM);
						}
					}
					else{
						if (colIndex < iLastColIndex){
							value.append(ConstantsBasic.AM);
						}
					}
					break;
				case java.sql.Types.OTHER:
				case java.sql.Types.JAVA_OBJECT:
				case 2007: // vendor specific type code
					sValue = rs.getString(fieldName);
					// A non-null value must be at least 7 characters long. The first 3 and
					// last 4 characters are removed before the inner elements are turned into
					// value-mark separated text.
					if (sValue != null){
						sValue = sValue.substring(3, sValue.length() - 4);
						String separated = doTransformToDynArray(sValue, "<m","</m",ConstantsBasic.VM);
						value.append(separated);
					}
					if (colIndex < iLastColIndex){
						value.append(ConstantsBasic.AM);
					}
					break;
				// Dates are formatted with the inherited defaultFormatter. A null date leaves an
				// empty attribute but keeps its separator.
				case java.sql.Types.DATE:
					Date sDate = rs.getDate(fieldName);
					if (sDate == null){
						if (colIndex < iLastColIndex){
							value.append(ConstantsBasic.AM);
						}
					}
					else{
						sValue = defaultFormatter.format(sDate);
						value.append(sValue);
						if (colIndex < iLastColIndex){
							value.append(ConstantsBasic.AM);
						}
					}
					break;
				// LOB columns reuse readClob and readBlob on the same row. An IOException from
				// either is rethrown as an SQLException carrying its message.
				case java.sql.Types.CLOB: 
				case java.sql.Types.BLOB:
					char []lobChars = null;
					try {
						if(columnType ==java.sql.Types.CLOB) {
							lobChars =readClob(rs, fieldName);
						}else {
							lobChars =readBlob(rs, fieldName);	
						}
					} catch (IOException e) {
						throw new SQLException("Unable to read BLOB: " + e.getMessage());
					}
					try {
						value.write(lobChars);
					} catch (IOException e) {
					}
					if (colIndex < iLastColIndex){
						value.write(ConstantsBasic.AM);
					}
					break;
				// A NULL type stands for a dictionary item with no column in the table. Only the
				// separator is written, which keeps the positions of the attributes that follow.
				case java.sql.Types.NULL:
					// No Column in the table.
					// Just write the delimiter
					if (colIndex < iLastColIndex){
						value.write(ConstantsBasic.AM);
					}
					break;
				// Any other JDBC type aborts the whole record with an SQLException naming the type
				// code.
				default:
					throw new SQLException("Unrecognized java.sql.Type: " + columnType);
				}
				colIndex++;
			} catch (SQLException e) {
				throw e;
			}
		}
		return value.toCharArray();
	}

	@Override
	public StringBuffer getCreateViewStatement(String userName,
			String tableName, jTable jTable) {
		// The view name is the session's view prefix plus tableName. A schema qualifies it only
		// when the descriptor has a schema, no database and no userName is given. A userName
		// instead produces the [user]."prefixname" form, and otherwise the name is unqualified.
		StringBuffer sql = null;
		jTableDescriptor tableDescriptorItem = jTable.getTableDescItem();
		String schema = tableDescriptorItem.getSchema();
		String database = tableDescriptorItem.getDatabase();
		if (schema != null && schema.length() > 0 && database == null && userName == null) {
			sql = new StringBuffer("CREATE VIEW " + schema + "." + _session.prefixNameView).append(tableName).append(" as\n");
		}else if (userName != null){
			sql = new StringBuffer("CREATE VIEW [" + userName+"]." + "\"" + _session.prefixNameView).append(tableName).append("\" as\n");
		} else {
			sql = new StringBuffer("CREATE VIEW " + _session.prefixNameView).append(tableName).append(" as\n");
		}
		TableType tableType = jTable.getType();
		sql.append("SELECT ");
		// THREE_COLUMN exposes the merged record as THE_RECORD, and other types except
		// MULTI_COLUMN_ALL expose XMLRECORD under that alias, which the XML predicates of
		// getMultiValueXMLWhereClause query. MULTI_COLUMN_ALL gets no columns here. The buffer
		// ends after SELECT and a newline, with no FROM clause.
		if (tableType == TableType.THREE_COLUMN){
			sql.append("a.RECID, ISNULL(a.STRRECORD,a.XMLRECORD) \"THE_RECORD\"");
		}  else if (tableType != TableType.MULTI_COLUMN_ALL){
			sql.append("a.RECID, a.XMLRECORD \"THE_RECORD\"");
		}
		sql.append("\n");
		return sql;
	}
	
	@Override
	public char[] readClob(ResultSet resultSet, String columnName) throws SQLException, IOException{
		
		// A null CLOB gives an empty array. Otherwise a buffer of clob.length() characters, cast
		// to int, is filled from the character stream. A read may return fewer characters than
		// asked, so the loop advances offset and shrinks remaining until the buffer is full.
		Clob clob = resultSet.getClob(columnName);
		if (clob == null) {
			return new char[0];
		}

		long capacity = clob.length();
		int remaining = (int) capacity;
		char[] readData = new char[(int) capacity];
		int offset = 0;
		int iAllCount = 0;		

		Reader reader = null;
		try {
			reader = clob.getCharacterStream();
			while (remaining > 0) {
				int bytesRead = reader.read(readData,offset,remaining);
				offset += bytesRead;
				remaining -= bytesRead;
			}
		} catch (Exception e) {
		} finally {
			// The reader is closed in finally, and an IOException from close propagates to the
			// caller.
			if (reader!= null)
			reader.close();
		}

		return readData;
	}
	
	@Override
	public Object createXml(T24JDBCConnection connection, String recid) throws SQLException{
		int indexOf;
		String xmlString = recid;
		String out = null;
		
		// insert the xml:space attribute just before the id attribute
		indexOf = xmlString.indexOf("id");
		out = xmlString.substring(0, indexOf);
		out = out + "xml:space=\"preserve\" ";
		out = out + xmlString.substring(indexOf, xmlString.length());

		return out;
	}

	
	@Override
	public String getCreateTableROStatment(String tableName,
			boolean isCreateIndex, TableType tableType) {
		// The boolean argument is forwarded in the isCacheOn position, with isReadOnly set to
		// true. For the VARCHAR, XML and default layouts this adds a PDATE DATE column.
		return  getCreateTableStatment( tableName, isCreateIndex, tableType, true);
	}
	
	@Override
	public  String getCreateTableStatment(String tableName, boolean isCacheOn, TableType tableType){
		// These overloads fill in the inherited indexTableSpaceName field or the read-only flag,
		// and all of them end in the five-argument builder below.
		return getCreateTableStatment(tableName, indexTableSpaceName,isCacheOn, tableType, false);		
	}
	
	public  String getCreateTableStatment(String tableName,  boolean isCacheOn, TableType tableType, boolean isReadOnly){		
		return getCreateTableStatment(tableName, indexTableSpaceName,isCacheOn, tableType, isReadOnly);
	}
	
	@Override
	public  String getCreateTableStatment(String tableName, String indexTableSpaceName, boolean isCacheOn, TableType tableType){
		return getCreateTableStatment( tableName,  indexTableSpaceName,  isCacheOn, tableType, false);
	}

	/**
	 * Picks a CREATE TABLE template and then formats it. When isCacheOn is false and the type is
	 * not THREE_COLUMN, the XMLRECORD type follows the table type: NVARCHAR(MAX), XML or
	 * VARBINARY(MAX), with event columns for DES_EVENTS. When isCacheOn is true or the type is
	 * THREE_COLUMN, only two layouts exist: THREE_COLUMN adds STRRECORD NVARCHAR(4000), and
	 * anything else gets the plain NVARCHAR(MAX) pair. A cached TWO_COLUMN_XML table therefore has
	 * no XML column.
	 */
	public  String getCreateTableStatment(String tableName, String indexTablespaceName, boolean isCacheOn, TableType tableType, boolean isReadOnly){	
		String sql = null;
		if(isCacheOn != true && tableType != TableType.THREE_COLUMN){
			if(tableType == TableType.TWO_COLUMN_VARCHAR){
				if(isReadOnly){
					// With an index tablespace name, the primary key becomes a named constraint
					// placed on that storage target, and the template holds two %s slots.
					if (indexTablespaceName != null){
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL, XMLRECORD NVARCHAR(MAX), PDATE DATE, CONSTRAINT %s PRIMARY KEY (RECID) ON '"+indexTablespaceName+"')";
					}else{
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL PRIMARY KEY, XMLRECORD NVARCHAR(MAX), PDATE DATE)";
					}
				}else{ 
					if (indexTablespaceName != null){
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL, XMLRECORD NVARCHAR(MAX), CONSTRAINT %s PRIMARY KEY (RECID) ON '"+indexTablespaceName+"')";
					}else{
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL PRIMARY KEY, XMLRECORD NVARCHAR(MAX))";
					}
				}
			}else if(tableType == TableType.TWO_COLUMN_XML) {
				if (isReadOnly) {
					if (indexTablespaceName != null){
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL, XMLRECORD XML, PDATE DATE, CONSTRAINT %s PRIMARY KEY (RECID) ON '"+indexTablespaceName+"')";
					} else {
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL  PRIMARY KEY , XMLRECORD XML, PDATE DATE)";
					}
				} else {
					if (indexTablespaceName != null) {
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL, XMLRECORD XML, CONSTRAINT %s PRIMARY KEY (RECID) ON '" + indexTablespaceName + "')";
					} else {
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL PRIMARY KEY, XMLRECORD XML)";
					}
				}
			}else if(tableType == TableType.TWO_COLUMN_BLOB) {
					// TWO_COLUMN_BLOB ignores isReadOnly, so no PDATE column is added for it.
					if (indexTablespaceName != null){
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL, XMLRECORD VARBINARY(MAX), CONSTRAINT %s PRIMARY KEY (RECID) ON '"+indexTablespaceName+"')";
					}else{
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL PRIMARY KEY, XMLRECORD VARBINARY(MAX))";
					}
			}else if(tableType == TableType.DES_EVENTS){
				// DES_EVENTS rows get a CREATEDTIME that defaults to the insert time and a
				// PARTITIONID that defaults to 1. getIndexStatementsForDESTables indexes
				// PARTITIONID together with PROCESSEDTIME and with RECID.
				if (indexTablespaceName != null) {
					sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL, XMLRECORD NVARCHAR(MAX), CREATEDTIME DATETIME DEFAULT CURRENT_TIMESTAMP, PROCESSEDTIME DATETIME, PARTITIONID INT DEFAULT 1, CONSTRAINT %s PRIMARY KEY (RECID) ON '"+indexTablespaceName+"')";
				}else {
					sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL PRIMARY KEY, XMLRECORD NVARCHAR(MAX),CREATEDTIME DATETIME DEFAULT CURRENT_TIMESTAMP, PROCESSEDTIME DATETIME, PARTITIONID INT DEFAULT 1)" ;
				}
			}else{
				if(isReadOnly){
					if (indexTablespaceName != null){
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL, XMLRECORD NVARCHAR(MAX), PDATE DATE, CONSTRAINT %s PRIMARY KEY (RECID) ON '"+indexTablespaceName+"')";
					}else{
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL PRIMARY KEY, XMLRECORD NVARCHAR(MAX), PDATE DATE)";
					}
				}else{
					if (indexTablespaceName != null){
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL, XMLRECORD NVARCHAR(MAX), CONSTRAINT %s PRIMARY KEY (RECID) ON '"+indexTablespaceName+"')";
					}else{
						sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL PRIMARY KEY, XMLRECORD NVARCHAR(MAX))";
					}
				}
			}
		} else {
			if(tableType == TableType.THREE_COLUMN){
				if (indexTablespaceName != null){
					sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL, STRRECORD NVARCHAR(4000), XMLRECORD NVARCHAR(MAX), CONSTRAINT %s PRIMARY KEY (RECID) ON '"+indexTablespaceName+"')";
				}else{
					sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL PRIMARY KEY, STRRECORD NVARCHAR(4000), XMLRECORD NVARCHAR(MAX))";
				}
			}else{
				if (indexTablespaceName != null){
					sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL, XMLRECORD NVARCHAR(MAX), CONSTRAINT %s PRIMARY KEY (RECID) ON '"+indexTablespaceName+"')";
				}else{
					sql = "CREATE TABLE %s (RECID NVARCHAR(255)   NOT NULL PRIMARY KEY, XMLRECORD NVARCHAR(MAX))";
				}

			}
		}
		String formatedSql = null;
		// Both %s slots receive tableName, so the constraint takes the table's name; without a
		// tablespace there is one slot. For example, tableName F_X with no tablespace and a
		// non-read-only default type gives CREATE TABLE F_X (RECID NVARCHAR(255)   NOT NULL
		// PRIMARY KEY, XMLRECORD NVARCHAR(MAX)).
		if (indexTablespaceName != null)
			formatedSql = String.format(sql, tableName, tableName);//case of an index in a specific tablespace
		else formatedSql = String.format(sql, tableName);
		return formatedSql;
	}
	
	@Override
	public int getErrorCodeTableDoesntExist() {
		return 3701;
	}

	@Override
	public int getErrorCodeTableAlreadyExist() {		
		return 2714;
	}

	@Override
	public String getToRightJustifyClause(String repSecondParam){
		//returned clause will be like this: dbo.aa34_tafjrightjustify('3456')
		logger.warn("We call a tafjrightjustify java store function which could have a performance impact if it is heavly used which has not to be the case.");
		// The argument is inserted as given, so it must already be a SQL literal or expression.
		// The function name carries the dbo schema and the session's view prefix.
		return "dbo."+ _sessionPrefixNameView +"tafjrightjustify("+repSecondParam+") ";
	}

	public String getMultiValueIdStr(JQLtoSQLResult eval, boolean isNumeric){
		// Allocates the next bound variable for the XML predicates, numbered by the current size
		// of eval.JQLValue, and puts its DECLARE/SET pair in front of any existing bind string.
		// For example, with two values already held the id is @id2, declared nvarchar(4000), or
		// float when isNumeric. When each allocation is followed by one insertion at index 0 of
		// JQLValue, as in the branches below, the n-th ? in the bind string lines up with the n-th
		// value.
		int size = eval.JQLValue.size();
		String id = BINDING_ID + size;
		String type = null;
		if (isNumeric) type = " float"; else type = " nvarchar(4000)";
		String line = "DECLARE " + BINDING_ID + size + type + "\nSET " + BINDING_ID + size +" = ? ";
		if (eval.getSqlServerBindString()==null){
			eval.setSqlServerBindString(line);
		} else {
			eval.setSqlServerBindString(line + " " +eval.getSqlServerBindString());
		}
		return id;
	}

	@Override
	public String getMultiValueXMLWhereClause(JQLtoSQLResult eval, jQLColumn column, jQLConditions restriction){
		// Translates one restriction on a column into a T-SQL predicate. For TWO_COLUMN_XML the
		// column is attribute N, addressed as /row/cN inside THE_RECORD, and each compared value
		// is bound through an @id variable. The branch depends on the JQL token type and on %
		// wildcards at the start, end or middle of the criteria. Other table types go to the
		// inherited getMultiValueWhereClause and only get their full-text function names qualified
		// with dbo.
		String newclause = null;
		TableType type = column.getTableDataType();
		if (type == TableType.TWO_COLUMN_XML){			
			// A null criteria is replaced by an empty string so that the string tests below can
			// run.
			if (restriction.getWhereCriteria() == null){
				restriction.setWhereCriteria("");
			}
			if(restriction.getWhereCriteria().contains("\\\\") == false)
				// strip backslashes unless the criteria already contains escaped ones
				restriction.setWhereCriteria(Util.replaceAll(restriction.getWhereCriteria(), "\\", ""));
			
			String localRefPosition = null;
			// localRefPosition stays null for ordinary columns and is only concatenated in
			// branches that first check isLocalRef. For example, getlocalRefPos(3) yields
			// [@m="3"].
			if(column.isLocalRef())
				localRefPosition = getlocalRefPos(column.getlocalRefPos());
				
			switch (restriction.getTokenType()) {
				
				// Equality honours % wildcards by splitting the criteria on % and binding each
				// piece to its own variable. "AB" is an exact match on a text node of cN, "AB%"
				// tests a prefix, "AB%CD%" adds a contains test for CD, and "AB%CD" combines a
				// prefix test for AB with a suffix test for CD.
				case 62: // equal
					String id = getMultiValueIdStr(eval, false);
					String where = restriction.getWhereCriteria();										
					if (null != column.getItypeDef()){
						newclause = constructItypeDefClause(eval, column, restriction, id, "MSSQL");
					} else if (where.endsWith("%") && where.startsWith("%")){
						// With both a leading and a trailing %, every piece from the split becomes
						// a contains() test joined by AND. The first piece uses the id allocated
						// above, and each later piece gets a fresh id.
						String[] wheres = where.split("%");
						for (int i = 0; i< wheres.length; i++){
							String actualWhere = wheres[i];
							if (i == 0){
								newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[contains(.,(sql:variable(\""+ id + "\")))]') = 1 )";
							} else {
								id = getMultiValueIdStr(eval, false);
								newclause = newclause + " AND  (THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[contains(.,(sql:variable(\""+ id + "\")))]') = 1 )";
							}
							eval.JQLValue.add(0, actualWhere);
						}
					} else if (where.startsWith("%") && !where.endsWith("%")){
						// With only a leading %, all pieces but the last become contains() tests
						// and the last gets an ends-with test. That test takes the substring
						// starting at the text length minus the variable length plus one, so text
						// XYZCD against CD starts at 5 - 2 + 1 = 4 and yields CD.
						String[] wheres = where.split("%");
						if (wheres.length == 1){
							newclause =  " (THE_RECORD.exist('/row/c"+column.getAttributeNumber()+
									"/text()[some $t in /row/c"+ column.getAttributeNumber()+
									"/text() satisfies substring($t,(string-length($t) - string-length(sql:variable(\""+ id+ "\"))) + 1) = sql:variable(\""+id+"\")]') = 1 )";
							eval.JQLValue.add(0, where);
						} else {
							String newclause2 = "";
							for (int i = 0; i< wheres.length-1; i++){
								String actualWhere = wheres[i];
								if (i != 0) id = getMultiValueIdStr(eval, false);
								newclause2 = newclause2 +"(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[contains(.,(sql:variable(\""+ id + "\")))]') = 1 )";
								eval.JQLValue.add(0, actualWhere);
								newclause2 = newclause2 + " AND ";
							}
							id = getMultiValueIdStr(eval, false);
							newclause = newclause2 + " (THE_RECORD.exist('/row/c"+column.getAttributeNumber()+
									"/text()[some $t in /row/c"+ column.getAttributeNumber()+
									"/text() satisfies substring($t,(string-length($t) - string-length(sql:variable(\""+ id+ "\"))) + 1) = sql:variable(\""+id+"\")]') = 1 )";
							eval.JQLValue.add(0, wheres[wheres.length-1]);
						}
					} else if (where.endsWith("%") && !where.startsWith("%")){
						// With only a trailing %, wheres[0] is compared with the start of the text
						// and any later pieces become contains() tests. For "AB%CD%" the split
						// gives AB and CD, so the clause requires text starting with AB and
						// containing CD.
						String[] wheres = where.split("%");
						newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[substring(.,1,string-length(sql:variable(\""+ id + "\"))) = sql:variable(\""+id+"\")]') = 1 )";
						eval.JQLValue.add(0, wheres[0]);
						if (wheres.length>1){
							newclause += " AND ";
							for (int i = 1; i< wheres.length; i++){
								String actualEvalID = getMultiValueIdStr(eval, false);
								String actualWhere = wheres[i];
								newclause = newclause + " (THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[contains(.,(sql:variable(\""+ actualEvalID + "\")))]') = 1 )";
								eval.JQLValue.add(0, actualWhere);
								if (i < wheres.length -1){
									newclause = newclause + " AND ";
								}
							}
						}
					} else {
						// With no % at either end, a single piece is an exact comparison. A split
						// into several pieces is tested with wheres[0] as a prefix and wheres[1]
						// as a suffix.
						String[] wheres = where.split("%");
						if (wheres.length == 1){
							newclause = "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[. =sql:variable(\""+id+"\")]') = 1 )";
							eval.JQLValue.add(0, where);
						} else {
							newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[substring(.,1,string-length(sql:variable(\""+ id + "\"))) = sql:variable(\""+id+"\")]') = 1 )";
							eval.JQLValue.add(0, wheres[0]);
							String actualEvalID = getMultiValueIdStr(eval, false);
							newclause = newclause + " AND (THE_RECORD.exist('/row/c"+column.getAttributeNumber()+
									"/text()[some $t in /row/c"+ column.getAttributeNumber()+
									"/text() satisfies substring($t,(string-length($t) - string-length(sql:variable(\""+ actualEvalID+ "\"))) + 1) = sql:variable(\""+actualEvalID+"\")]') = 1 )";
							eval.JQLValue.add(0, wheres[1]);
						}
					}
				break;

				// Not-equal reuses the equal patterns with exist() = 0, so a row qualifies when no
				// text node of cN matches. The wildcards are stripped from the token rather than
				// split on, except in the last branch, which tests a prefix and a suffix.
				case 63: // not equal
					id = getMultiValueIdStr(eval, false);
					where = restriction.getWhereCriteria();
					
					if (null != column.getItypeDef()) {
						newclause = constructItypeDefClause(eval, column, restriction, id, "MSSQL");
					} else if (where.startsWith("%") && !where.endsWith("%")){
						String token = where.replace("%", "");
						newclause = "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[some $t in /row/c"+ column.getAttributeNumber()+"/text() satisfies substring($t,(string-length($t) - string-length(sql:variable(\""+ id+ "\"))) + 1) = sql:variable(\""+id+"\")]') = 0 )";
						eval.JQLValue.add(0, token);
					} else if (where.endsWith("%") && !where.startsWith("%")){
						String token = where.replace("%", "");
						newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[substring(.,1,string-length(sql:variable(\""+ id + "\"))) = sql:variable(\""+id+"\")]') = 0 )";
						eval.JQLValue.add(0, token);					
					} else if (where.endsWith("%") && where.startsWith("%")){
						String token = where.replace("%", "");
						newclause = "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[contains(.,(sql:variable(\""+ id + "\")))]') = 0 )";
						eval.JQLValue.add(0, token);
					} else {
						String[] wheres = where.split("%");
						if (wheres.length == 1){
							newclause = "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[. =sql:variable(\""+id+"\")]') = 0 )";
							eval.JQLValue.add(0, where);
						} else {
							newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[substring(.,1,string-length(sql:variable(\""+ id + "\"))) = sql:variable(\""+id+"\")]') = 0 )";
							eval.JQLValue.add(0, wheres[0]);
							String actualEvalID = getMultiValueIdStr(eval, false);
							newclause = newclause + " AND (THE_RECORD.exist('/row/c"+column.getAttributeNumber()+
									"/text()[some $t in /row/c"+ column.getAttributeNumber()+
									"/text() satisfies substring($t,(string-length($t) - string-length(sql:variable(\""+ actualEvalID+ "\"))) + 1) = sql:variable(\""+actualEvalID+"\")]') = 0 )";
							eval.JQLValue.add(0, wheres[1]);
						}
					}
				break;

				// Comparison operators bind the whole criteria as one variable, declared float
				// when the column is numeric and nvarchar(4000) otherwise. Local-reference columns
				// add the @m position predicate to cN.
				case 124: // greater than
					id = getMultiValueIdStr(eval, column.isNumeric());					
					if (null != column.getItypeDef()) {
						newclause = constructItypeDefClause(eval, column, restriction, id, "MSSQL");
					} else if (column.isLocalRef()){
						newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+localRefPosition+"/text()[. > sql:variable(\""+ id + "\")]') = 1 )";
					}else {
						newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[. > sql:variable(\""+ id + "\")]') = 1 )";
					}
					eval.JQLValue.add(0, restriction.getWhereCriteria());
				  break;

				case 126: // greater than or equal
					id = getMultiValueIdStr(eval, column.isNumeric());					
					if (null != column.getItypeDef()) {
						newclause = constructItypeDefClause(eval, column, restriction, id, "MSSQL");
					} else if (column.isLocalRef()){
						newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+localRefPosition+"/text()[. >= sql:variable(\""+ id + "\")]') = 1 )";
					}else {
						newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[. >= sql:variable(\""+ id + "\")]') = 1 )";
					}
					eval.JQLValue.add(0, restriction.getWhereCriteria());
				break;

				// The less-than variants also accept rows whose record is NULL or whose cN has no
				// text node, so a missing or empty attribute counts as smaller than any bound
				// value. The greater-than variants do not accept such rows.
				case 128: // less than
					id = getMultiValueIdStr(eval, column.isNumeric());					
					if (null != column.getItypeDef()) {
						newclause = constructItypeDefClause(eval, column, restriction, id, "MSSQL");
					} else if (column.isLocalRef()){
						newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+localRefPosition+"/text()[. < sql:variable(\""+ id + "\")]') = 1 OR THE_RECORD IS NULL OR THE_RECORD.exist('/row/c"+column.getAttributeNumber()+localRefPosition+"/text()') = 0 )";
					}else {
						newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[. < sql:variable(\""+ id + "\")]') = 1 OR THE_RECORD IS NULL OR THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()') = 0 )";
					}
					eval.JQLValue.add(0, restriction.getWhereCriteria());
				break;

				case 125: // less than or equal
					id = getMultiValueIdStr(eval, column.isNumeric());					
					if (null != column.getItypeDef()){
						newclause = constructItypeDefClause(eval, column, restriction, id, "MSSQL");
					} else if (column.isLocalRef()){
						newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+localRefPosition+"/text()[. <= sql:variable(\""+ id + "\")]') = 1 OR THE_RECORD IS NULL OR THE_RECORD.exist('/row/c"+column.getAttributeNumber()+localRefPosition+"/text()') = 0 )";
					}else {
						newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[. <= sql:variable(\""+ id + "\")]') = 1 OR THE_RECORD IS NULL OR THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()') = 0 )";
					}
					eval.JQLValue.add(0, restriction.getWhereCriteria());
				break;
				//NE_COL -> NE NULL
				case 127:					
					// check if at least one node exists for this column as these values can be RECID and local ref
					if (restriction.isNENullColExpr()) {						
						// For a not-null test no variable is allocated and no value is queued. A
						// local reference checks that the first text at its position is not NULL,
						// and any other column checks that cN has a text node.
						if (column.isLocalRef()){
							newclause =  "THE_RECORD.value('data(/row/c"+column.getAttributeNumber()+localRefPosition+"/text())[1]', 'nvarchar(max)') IS NOT NULL";
						} else {
							newclause =  "THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()') = 1";
						}						
						break;
					}
					id = getMultiValueIdStr(eval, column.isNumeric());					
					if (null != column.getItypeDef()){
						newclause = constructItypeDefClause(eval, column, restriction, id, "MSSQL");
					} else if (column.isLocalRef()){
						// Otherwise, not-equal against a value matches rows where some cN text
						// differs or where the attribute has no text at all.
						newclause = "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+localRefPosition+"/text()[. !=sql:variable(\""+id+"\")]') = 1) OR THE_RECORD.value('data(/row/c"+column.getAttributeNumber()+localRefPosition+"/text())[1]', 'nvarchar(max)') IS  NULL";
					} else {
						newclause = "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[. !=sql:variable(\""+id+"\")]') = 1 OR THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()') = 0)";
					}
					eval.JQLValue.add(0, restriction.getWhereCriteria());
				break;
				
				// NULL column expression
				case 129:
					// For a null test nothing is bound. Local references compare the first text at
					// the position with NULL, and other columns match when cN is the empty string
					// or has no text node.
					if (restriction.isNullColExpr()) {						
						if (column.isLocalRef()){
							newclause =  "THE_RECORD.value('data(/row/c"+column.getAttributeNumber()+localRefPosition+"/text())[1]', 'nvarchar(max)') IS NULL";
						} else {							
							// matches rows where the attribute is empty or missing
							newclause =  "THE_RECORD.exist(N'/row[c"+column.getAttributeNumber()+"/text()= \"\"  or fn:not(c"+column.getAttributeNumber()+"/text())]')=1";
						}						
						break;
					}
					// Without the null flag, token 129 is handled as an equality on the bound
					// criteria.
					id = getMultiValueIdStr(eval, column.isNumeric());					
					if (null != column.getItypeDef()) {
						newclause = constructItypeDefClause(eval, column, restriction, id, "MSSQL");
					} else if (column.isLocalRef()){
						newclause =  "(THE_RECORD.exist('/row/c"+column.getAttributeNumber()+localRefPosition+"/text()[. =sql:variable(\""+ id + "\")]') = 1)";
					} else {
						newclause =  "THE_RECORD.exist('/row/c"+column.getAttributeNumber()+"/text()[. =sql:variable(\""+ id + "\")]') = 1";
					}
					eval.JQLValue.add(0, restriction.getWhereCriteria());			
				break;
				
				default:
				break;
			}

		} else {
			// The two LOB function names are qualified first. The third pattern requires an
			// opening parenthesis right after tafjexistsCol, so it catches only the plain function
			// and does not prefix the LOB names a second time.
			String clause = getMultiValueWhereClause(eval, column, type, restriction);
			//prefix the full text search functions with dbo
			clause = clause.replaceAll("tafjexistsColClob", "dbo.tafjexistsColClob");
			clause = clause.replaceAll("tafjexistsColBlob", "dbo.tafjexistsColBlob");
			clause = clause.replaceAll("tafjexistsCol\\(", "dbo.tafjexistsCol\\(");
			return clause;
		}
		// restoreDefaultValues runs only on the XML path, because the delegated path above returns
		// before reaching it.
		restriction.restoreDefaultValues();
		return newclause;
	}

	@Override
	public String getlocalRefPos(int pos){
		String posPredicate = null;
		// Position 1 also matches elements with no m attribute, so an unmarked element counts as
		// the first local reference.
		if(pos == 1)
			posPredicate = "[@m=\""+pos+"\" or not(@m)]";
		else
			posPredicate = "[@m=\""+pos+"\"]";
		
		return posPredicate;
	}
	
	@Override
	public String getToNumericClause(String fileNameClause, boolean isNULL) {
		// Both forms cast to FLOAT. The isNULL form wraps the expression in ISNULL(x,NULL), which
		// is the shape getIsNullClause unwraps. For example, F1 gives CONVERT( FLOAT,
		// ISNULL(F1,NULL)).
		if(isNULL){
			return " CONVERT( FLOAT, ISNULL("+fileNameClause+",NULL))";
		}
		return " CONVERT( FLOAT, " + fileNameClause + ")";
	}	
	
	@Override
	public String getCreateVOCStatment(String VOC_TABLE_Name) {
		// Every VARCHAR becomes NVARCHAR first, and only afterwards does CLOB become
		// NVARCHAR(max), so the new type is not prefixed again. For example, ISBLOB VARCHAR(1)
		// becomes ISBLOB NVARCHAR(1), and XMLRECORD CLOB becomes XMLRECORD NVARCHAR(max). The
		// table name is fixed as TAFJ_VOC.
		String query  = "CREATE TABLE TAFJ_VOC (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD CLOB, ORCLFILENAME VARCHAR(300), ORCLDICTNAME VARCHAR(300), ISBLOB VARCHAR(1), ISRIGHTJUSTIFIED VARCHAR(1), ISREADONLY VARCHAR(1), ASSOCIATED VARCHAR(70), PDATEALIAS VARCHAR(70), OTHERATTRIBUTES VARCHAR(4000), TABLEID INT)";
		return query.replace("VARCHAR", "NVARCHAR").replaceAll("CLOB", "NVARCHAR(max)");
	}

	@Override
	public String getTemplate3ColumnsString() {
		// These templates hold a %s for the table name, filled by String.format. The string
		// variant writes the record to STRRECORD and the CLOB variant to XMLRECORD, and both bind
		// the record first and the RECID second.
		return "INSERT INTO %s(STRRECORD, XMLRECORD, RECID) " + " VALUES (?,NULL,?)";
	}
	
	@Override
	public String getTemplate3ColumnsClob() {
		return "INSERT INTO %s(STRRECORD, XMLRECORD, RECID) " + " VALUES (NULL,?,?)";
	}


	@Override
	public String getTemplate2Columns() {
		// The two- and one-column templates put the table name in double quotes, making it a
		// delimited identifier.
		return "INSERT INTO " + "\"%s\"" + "(XMLRECORD, " + " RECID) " + " VALUES (?,?)";
	}
	
	@Override
	public String getTemplate1Columns() {
		return "INSERT INTO " + "\"%s\"" + "(RECID) " + " VALUES (?)";
	}

	
	@Override
	public int getErrorCodeFieldDoesntExist() {
		return 207;
	}
	
	
	@Override
	public void getPromotedColStmts(PromotedColumn pc) {
		// Builds the four statements that promote attribute N of an XML record to an indexed
		// column and stores them on pc. They are a schema-bound scalar function returning the
		// first text of /row/cN cast to the given type and length, a persisted computed column
		// that calls it on XMLRECORD, an index named IX_table_column, and a query for a view's
		// definition. Each DDL ends with go, the batch separator understood by SQL Server client
		// tools.
		String jrcl = null;
		String goStmt = "\ngo";
		String typeStr= pc.getDataType();
		
		// VARCHAR becomes NVARCHAR and NUMBER becomes NUMERIC, while other names are used as
		// given. For example, VARCHAR with length 35 and attribute 5 gives a function returning
		// NVARCHAR(35) that evaluates value('(/row/c5/text())[1]', 'NVARCHAR(35)').
		if (typeStr.equalsIgnoreCase("VARCHAR")) {
			typeStr = "N"+typeStr;
			jrcl = String.format("set QUOTED_IDENTIFIER on;"
					+ "\n go "
					+ "\ncreate function %s(@xmlrecord XML) returns %s  "
			      + "\n WITH SCHEMABINDING  "
			      + "\n  BEGIN "
		          + "\n  RETURN @xmlrecord.value('(/row/c%s/text())[1]', '%s(%s)') END;"
			      + goStmt
			,pc.getIndexName(), typeStr + "(" + pc.getLength() + ")", pc.getAttribute(), typeStr, pc.getLength());
		} else {
			if (typeStr.equalsIgnoreCase("NUMBER"))
					typeStr = "NUMERIC";
			
			jrcl = String.format("set QUOTED_IDENTIFIER on;"
					+ "\n go "
					+ "\ncreate function %s(@xmlrecord XML) returns %s  "
			      + "\n WITH SCHEMABINDING  "
			      + "\n  BEGIN "
		          + "\n  RETURN @xmlrecord.value('(/row/c%s/text())[1]', '%s(%s)') END;"
			      + goStmt
		         ,pc.getIndexName(), typeStr + "(" + pc.getLength() + ")", pc.getAttribute(), typeStr, pc.getLength());
		}
		pc.setCreateFunctionStmt(jrcl);
		// Order matters. The ALTER refers to dbo. plus the function name, so the function
		// statement must run first, and the index needs the computed column that the ALTER
		// creates.
		String query = String.format("alter table %s add %s AS  (dbo.%s(XMLRECORD)) PERSISTED;"
		+ goStmt
				,pc.getTableName(), pc.getColName(), pc.getIndexName());
		pc.setAlterStmt(query);
		
		query = String.format("create index IX_%s_%s on %s(%s);"
		+ goStmt		
				,pc.getTableName(), pc.getColName(), pc.getTableName(), pc.getColName());
		pc.setCreateIndexStmt(query);
		
		// The single placeholder takes the table name, and the string has no format arguments.
		query = String.format("SELECT VIEW_DEFINITION as ViewDefinition FROM INFORMATION_SCHEMA.Views where TABLE_NAME = ?");
		pc.setViewStmt(query);
	}
	
	@Override
	public String getReadForUpdateClause(String tableToLock, boolean nowait, boolean useHints) {
		String lockClause = null;
		// With hints, the whole locking SELECT is returned; without them, only a fragment
		// beginning with the table hint, to be placed after a table name. UPDLOCK takes an update
		// lock on the row read, and NOWAIT makes a blocked read fail at once rather than wait.
		if(useHints)
		{
			lockClause = String.format("SELECT RECID FROM %s WITH(UPDLOCK) WHERE RECID = ? ", tableToLock);
			
			if(nowait)
			{
			 lockClause = String.format("SELECT RECID FROM %s WITH(UPDLOCK,NOWAIT) WHERE RECID = ? ", tableToLock);
			}
		}
		else
		{
			lockClause = " WITH(UPDLOCK) WHERE RECID = ? ";
			
			if(nowait){
				lockClause = " WITH(UPDLOCK,NOWAIT) WHERE RECID = ? ";
			}
		}
		return lockClause;
	}
	
	
	@Override
	public int getErrorCodeNoWait() {
		return 1222;
	}

	@Override
	public int getErrorCodeDeadlock() {
		return 1205;
	}	
	
	@Override
	public String getDatabaseLocksQuery(String fileName, String id) {
		// Lists the session id and table name of every key-level lock held in the current
		// database.
		return "SELECT  L.request_session_id AS SPID,OBJECT_NAME(P.object_id,L.resource_database_id) AS TABLENAME FROM    sys.dm_tran_locks L JOIN sys.partitions P ON P.hobt_id = L.resource_associated_entity_id WHERE resource_database_id = db_id() AND resource_type = 'KEY'";
	}
	
	@Override
	public String getFunctionsVersionSQL() {
		return  "SELECT dbo."+ this._sessionPrefixNameView + "getVersion()";
	}
	
	@Override
	public String getSelectIndexStatement(String fileName){
		// The statement has one placeholder inside OBJECT_ID, to which the table name is bound.
		return SELECT_INDEX_STATEMENT;
	}
	
	@Override
	public String getIsNullClause(String left, jQLColumn column) {
		// Unwraps a numeric conversion so that the null test applies to the raw field. With
		// ISNULL, the text between "ISNULL(" (seven characters) and the last comma is used, so
		// CONVERT( FLOAT, ISNULL(F1,NULL)) gives F1. Otherwise the text between the first comma
		// and the first ) is used, so CONVERT( FLOAT, F1) gives F1. NULL and the empty string are
		// treated alike.
		if(left.trim().startsWith("CONVERT")){
			String compared = null;
			int firstComma = -1;
			if ((firstComma =left.indexOf("ISNULL"))>0 ){
				compared = left.substring(firstComma+7, left.lastIndexOf(",")).trim();
			} else {
				firstComma = left.indexOf(",");
				compared = left.substring(firstComma+1, left.indexOf(")")).trim();
			}
			return ("(" + compared + " IS NULL OR " + compared + " = '')");		
		}
		return ("(" + left + " IS NULL OR " + left + " = '')");
	}

	@Override
	public String TranslateToPDATE() {
		String convertPDATE=null;
		// Style 112 of CONVERT renders a date as yyyymmdd text.
		convertPDATE="CONVERT(VARCHAR,PDATE,112)";
		return convertPDATE;
	}
	
	@Override
	public String TranslateToPDATEWithAlias(String PDateAlias) {
		String convertPDATE=null;
		convertPDATE=String.format("CONVERT(VARCHAR,PDATE,112) AS  %s ",PDateAlias);
		return convertPDATE;
	}
	
	@Override
	public String TranslateToPDATE(String query,String PDateAlias) {
		StringBuffer formatedQuery = new StringBuffer();
		//mask the PDATE clause with the convert format.
		try {
			// The select list and the rest of the query are rewritten separately around the first
			// " FROM ". In the select list the alias becomes the conversion AS alias, and after it
			// the plain conversion. replaceAll treats the alias as a regular expression. If the
			// split throws, for example because the query has no " FROM ", the catch builds the
			// result from the plain conversion.
			int posFrom = query.indexOf(" FROM ");
			formatedQuery.append(query.substring(0, posFrom).replaceAll(PDateAlias, TranslateToPDATEWithAlias(PDateAlias)));
			formatedQuery.append(query.substring(posFrom, query.length()).replaceAll(PDateAlias, TranslateToPDATE()));
		} catch (Exception e) {
			formatedQuery.append(query.replaceAll(query, TranslateToPDATE()));
		} 
		return formatedQuery.toString();
	}
	
	
	@Override
	public String getDefaultUnionClause(jTableDescriptor tableDescriptorItem, jTableDescriptor tableDescriptorItem2, String theMainQuery){
		// Builds a UNION over the two described tables by reusing theMainQuery, which selects
		// RECID from the first. The first half wraps that query in SELECT RECID FROM ( ... ) a.
		// The second half is the same query with the first quoted file name replaced by the second
		// table or view, wrapped as ( ... ) b. When the ORDER BY names non-RECID columns, both
		// halves also select those columns under SELECT TOP(100) PERCENT and the ordering is
		// reapplied outside.
		String selectRECID = "SELECT RECID FROM ( ";
		StringBuffer sqlUnion = new StringBuffer();
		String query = theMainQuery;
		String clauseFrom = null;
		String orderByStmt = "";
		String firtRecid = "";
		String orderbyClause = "";
		boolean isRECID = false;
		int posFrom = -1;
		posFrom = query.indexOf(" FROM ");
		// whereClause is the text after " WHERE ", and clauseFrom is everything after " FROM ",
		// trimmed.
		String whereClause = query.substring(query.indexOf(" WHERE ")+" WHERE ".length(), query.length());
		clauseFrom = query.substring(posFrom+" FROM ".length(), query.length()).trim();
		String fileNameString = clauseFrom;
		// The first word after FROM is stripped of double quotes and requoted, giving the name
		// that replaceFirst later swaps for the second table. For example, FROM "F_A" a WHERE ...
		// yields "F_A" with its quotes.
		fileNameString = fileNameString.split(" ")[0];
		fileNameString = fileNameString.replaceAll("\\\"", "");
		fileNameString = "\"" + fileNameString +"\"";
		String selectClause = query.substring(0, posFrom) + " FROM  ";		

		// NULLS FIRST/LAST modifiers and ,NULL terms are removed before
		// ConvertOrderByClauseToStandard strips functions and RECID, leaving the bare sort
		// columns.
		if (query.contains(ORDER_BY)) {
			String orderbyClauseTmp = query.substring(query.indexOf(ORDER_BY)+ORDER_BY.length(), query.length());
			orderbyClauseTmp = orderbyClauseTmp.replace(" ASC NULLS FIRST", "");
			orderbyClauseTmp = orderbyClauseTmp.replace(" DESC NULLS LAST", " DESC");
			orderbyClauseTmp = orderbyClauseTmp.replace(",NULL", "");
			orderbyClause = orderbyClauseTmp;
			orderByStmt = ConvertOrderByClauseToStandard(orderbyClauseTmp,true);
			// A non-empty result means there are sort columns besides RECID. isRECID is set, and
			// both firtRecid and the select list gain those columns. An ORDER BY that converts to
			// nothing but starts with RECID and is not exactly RECID, such as " RECID DESC", only
			// gets the TOP wrapper.
			if (!orderByStmt.trim().isEmpty() || orderbyClause.trim().startsWith("RECID")) {
				if (!orderByStmt.trim().isEmpty()) {
					isRECID = true;
					firtRecid = SELECT_TOP_STATEMENT + ", " + orderByStmt + " FROM (";
					selectClause = query.substring(0, posFrom) + " , " + orderByStmt + " FROM  ";
				}
				else if (!orderbyClause.trim().equals("RECID")) {
					firtRecid = SELECT_TOP_STATEMENT + " FROM (";
					selectClause = query.substring(0, posFrom) + " FROM  ";
				}
			}
		}

		boolean isWHERECLAUSE = query.contains(" WHERE ");
		String whereOrderByClause = new String();
		int posWhereClause = -1;
		String recidSelectUnionBody = selectClause + clauseFrom ;

		// If the combined select still holds an ORDER BY, it is cut off there and an outer
		// ordering is rebuilt from the sort columns with RECID as the tie-breaker. RECID is
		// descending when the original contained ", RECID DESC". When no sort column survives the
		// conversion, the original ORDER BY tail is reused.
		if ((posWhereClause = recidSelectUnionBody.indexOf(ORDER_BY)) > 0) {			
			recidSelectUnionBody = recidSelectUnionBody.substring(0,posWhereClause-1);

			orderByStmt = ConvertOrderByClauseToStandard(orderbyClause, false);
			if (!orderbyClause.trim().startsWith("RECID")) {
				if (!orderbyClause.contains(", RECID DESC")) {
					whereOrderByClause = orderByStmt.trim().isEmpty() ?  query.substring(posWhereClause-1, query.length()): ORDER_BY + orderByStmt + ",  RECID";
				} else {
					whereOrderByClause = orderByStmt.trim().isEmpty() ? query.substring(posWhereClause-1, query.length()) : ORDER_BY + orderByStmt + ",  RECID DESC";
				}
			} else {
				whereOrderByClause = orderByStmt.trim().isEmpty()? query.substring(posWhereClause-1, query.length()): ORDER_BY + " RECID" + orderByStmt;
			}
		}

		// recidSelect is the first table's query with its SELECT RECID turned into the TOP form.
		String  recidSelect = recidSelectUnionBody.replace("SELECT RECID", SELECT_TOP_STATEMENT);
		String tabName = tableDescriptorItem.getAssociation();		
		StringBuffer andClause = new StringBuffer();
		// With no sort columns, the second half opens with a plain SELECT RECID FROM ( and no
		// final ordering is added. Otherwise it opens with firtRecid, and the rebuilt ORDER BY
		// follows a closing ) c.
		String intermediateUnion = orderByStmt.trim().isEmpty() ? selectRECID : firtRecid;
		StringBuffer orderByClause = new StringBuffer();
		orderByClause = orderByStmt.trim().isEmpty() ? orderByClause.append("") : orderByClause.append(" ) c ").append(whereOrderByClause);
		String unionSelect = recidSelect;

		// When the first descriptor has an association and a PDATE alias, that alias is rewritten
		// into a date conversion in the second half only. Before that, its dots become underscores
		// and it passes through convertFieldName.
		if (tabName!=null)
		{
			String PDateAlias = tableDescriptorItem.getPDateAlias();			
			if(PDateAlias!=null)
			{				
				unionSelect=TranslateToPDATE(unionSelect,convertFieldName(Util.replaceAll(PDateAlias,".", "_")));
			}			
		}

		String schema = tableDescriptorItem.getSchema();
		
		String tableName = "";
				
				
		// The second half reads the base table only when there is neither a WHERE clause nor extra
		// sort columns. Otherwise it reads the second descriptor's view, whose name carries the
		// session view prefix. Either name is qualified by the first descriptor's schema when one
		// is set.
		if(isWHERECLAUSE != true && isRECID != true) {
			
			tableName = schema != null ? schema+"."+tableDescriptorItem2.getTableNameWithoutSchema():tableDescriptorItem2.getTableNameWithoutSchema();
		} else {
			tableName = schema != null ? schema+"."+tableDescriptorItem2.getViewNameWithoutSchema(_session.prefixNameView):tableDescriptorItem2.getViewNameWithoutSchema(_session.prefixNameView);
		}
		
		// A WHERE that begins with RECID, has no " and " and has no sort columns switches back to
		// the unqualified base table name.
		if(whereClause.startsWith("RECID") && !whereClause.contains(" and ") && orderByStmt.trim().isEmpty())
			tableName = tableDescriptorItem2.getTableNameWithoutSchema();

		// The final shape is SELECT RECID FROM ( [firtRecid] first-select ) a UNION [SELECT RECID
		// FROM ( or firtRecid] second-select ) b, optionally followed by ) c ORDER BY ....
		andClause.append(" ) a  UNION " + intermediateUnion).append(unionSelect.replaceFirst(fileNameString, tableName))
				 .append(" ) b ").append(orderByClause).toString();

		sqlUnion.append(selectRECID+firtRecid+recidSelect).append(andClause);

		String result = sqlUnion.toString();
		// Both halves reuse the same @id names, so every occurrence is renumbered in order of
		// appearance. Each piece after the first is kept from its first double quote, which drops
		// the old number, and @id0, @id1 and so on are appended; the suffix added after the last
		// piece is removed. For example, sql:variable("@id3") appearing once in each half becomes
		// @id0 and then @id1.
		if (result.indexOf(BINDING_ID)>0){
			String modified = result.replace(BINDING_ID, ";");
			StringTokenizer st = new StringTokenizer(modified, ";");
			int index = 0;
			StringBuffer value = new StringBuffer();
			value.append(st.nextToken()).append(BINDING_ID+index);
			while (st.hasMoreTokens()){
				index ++;
				String elem = st.nextToken();
				value.append(elem.substring(elem.indexOf("\""))).append(BINDING_ID+index);
			}
			result = value.toString().replace(BINDING_ID+index, "");
		}
		return result;
	}
		
		
	@Override
	public long getUniqueId(T24JDBCConnection con, UniqueIdParams params) {

		 // Returns the next value of the named database sequence and creates the sequence on first
		 // use. The increment query goes to handleIncrementQuery before any read. The read and any
		 // re-creation run inside synchronized(this), so threads sharing this instance do not drop
		 // and recreate the sequence at the same time.
		 PreparedStatement saSeqNextValStmt1 = null;

		long v = 0L;
		String seqName = params.getSeqName();
		long minValue = params.getMinValue();
		long maxValue = params.getMaxValue();
		int incrementValue = params.getIncrementValue();
		boolean isCycle = params.isCycleSequence();
		String seqNextValStmt = "SELECT NEXT VALUE FOR  " +seqName;
		String sqlIncrement = "SELECT CAST(INCREMENT as int) FROM sys.sequences WHERE name = ?";
		handleIncrementQuery(con, sqlIncrement, params);

		try{
			boolean res = false;
		
			synchronized (this) {
				ResultSet rs = null;
				try {
					saSeqNextValStmt1 = con.prepareStatement(seqNextValStmt);
					rs = saSeqNextValStmt1.executeQuery();
					if (rs.next()) 
						res = true;
				} catch (SQLException e) {
					// A NEXT VALUE that fails because the sequence is missing (invalid object name,
					// 208) drops any leftover, creates it from minValue and reads it. Any other
					// failure goes to the outer catch and leaves the sequence as it is.
					logger.warn("Error getting sequence:",e);
					if (e.getErrorCode() != 208) throw e;
					
					//we assume this is a non existing sequence
					if (saSeqNextValStmt1 != null) {saSeqNextValStmt1.close();saSeqNextValStmt1 = null;}
					//best effort - drop the sequence... probably will not exist
					saSeqNextValStmt1 = con.prepareStatement("DROP SEQUENCE "+ seqName);
					try{
						saSeqNextValStmt1.execute();
					}catch(SQLException e2){
						//just for safe
					}
					saSeqNextValStmt1.close();
					// The CREATE starts at minValue, adds MAXVALUE only when maxValue is positive,
					// and picks CYCLE or NO CYCLE from the params, with NO CACHE fixed. For
					// example, S with minimum 1, increment 1, maximum 999 and no cycle gives START
					// WITH 1, INCREMENT BY 1, MINVALUE 1, MAXVALUE 999, NO CYCLE and NO CACHE.
					String result = new String();
					if(maxValue > 0L)
						result = " MAXVALUE "+ maxValue ;				

					String cacheParam = " CYCLE ";
					if(isCycle == false)
						cacheParam  = " NO CYCLE ";
						
					String seq = ("CREATE SEQUENCE " + seqName + "  START WITH " + minValue + " INCREMENT BY " + incrementValue + " MINVALUE "+ minValue+" ")+ result +  " " +cacheParam+" NO CACHE ";	
					
					if(logger.isInfoEnabled()){
						logger.info("getUniqueId creating sequence with: "+ seq);
					}
					
					saSeqNextValStmt1 = con.prepareStatement(seq);
					saSeqNextValStmt1.execute();
					saSeqNextValStmt1.close();
					saSeqNextValStmt1 = con.prepareStatement(seqNextValStmt);
					rs = saSeqNextValStmt1.executeQuery();
				}
				// On the re-creation path res stays false, so the new result set is advanced to
				// its first row before the value is read.
				if(!res)
					rs.next();
				v = rs.getLong(1);
				rs.close();
				saSeqNextValStmt1.close();
			}
		} catch (SQLException e) {
			logger.error("Database error creating sequence :"+ seqName,e);
			// If the read or the creation fails, a value is derived from the absolute hash of a new
			// UID. It does not come from the sequence.
			v = Math.abs(new UID().hashCode());
		}finally{
			try {
				if (saSeqNextValStmt1 != null)
					saSeqNextValStmt1.close();
			} catch (SQLException e) {
				//just for safe
			}
		}
		return v;

	}	
	
	
	@Override
	public String getPickSampleQuery(String sampleSize) {
		// Returns only the TOP prefix, with no column list; for example, 50 gives SELECT TOP 50. A
		// null size returns null.
		if (sampleSize != null) {
			return "SELECT TOP " + sampleSize ;
		}
		return null;
	}
	
	@Override
	public String getIsNotNullClause(String fileNameClause, jQLColumn column){
		// The same comparison text is returned for every field and column, and it must follow the
		// field expression.
		return " != ''";		
	}

	@Override
	public String getTimeoutErrorCode() {
		return sTimeoutErrorCodes;
	}

	@Override
	public String getVocDataTypeOfColumn(boolean isNumeric) {
		if(isNumeric){
			return "INT";
		}
		// Numeric VOC columns are INT, and others are NVARCHAR(4000), the same width as STRRECORD.
		return "NVARCHAR(4000)";
	}

	@Override
	public void populateJQLValueForDLMDB(JQLtoSQLResult results, String sql) {

		// Stores the final SQL as the SQLStatement property, then doubles the bound values and the
		// DECLARE/SET text. Every variable in the doubled text is renamed so that the two copies
		// of each declaration get distinct names.
		String quest = "= ?";

		// set the final sql statement as parent sql property
		results.setProperty("SQLStatement", sql);
		// Iterating a clone lets the loop append to JQLValue itself, so [a, b] becomes [a, b, a,
		// b].
		for (String value : (Vector<String>)results.JQLValue.clone()){
			results.JQLValue.add(value);
		}
		if (results.getSqlServerBindString()!=null){

			// count starts at twice the number of declarations minus one. With two declarations it
			// is 3, so the doubled text receives @id3, @id2, @id1 and @id0 from first to last.
			int count = results.getSqlServerBindString().split(quest).length - 1;
			count = count * 2;
			count --;
			StringBuffer finalIDSQLStmt = new StringBuffer();
			String binString = results.getSqlServerBindString() + " " +results.getSqlServerBindString();
			// Each @id becomes # and each "= ?" becomes a semicolon. Splitting on semicolons then
			// yields one DECLARE/SET pair per piece, and splitting a piece on newlines yields its
			// two lines.
			binString = binString.replace(BINDING_ID, "#");
			binString = binString.replace(quest, ";").trim();
			StringTokenizer outer = new StringTokenizer(binString,";");
			while (outer.hasMoreTokens()){
				String elem = outer.nextToken();
				StringTokenizer inner = new StringTokenizer(elem,"\n");
				while (inner.hasMoreTokens()){
					// Spaces become & so that the old number can be cut out: the text before # and
					// the text from the last & are kept around the new @id. For example, DECLARE
					// #1 nvarchar(4000) with count 3 becomes DECLARE @id3 nvarchar(4000), and SET
					// #1 becomes SET @id3 before "= ?" is appended.
					String curToken = inner.nextToken().replace(" ", "&");
					int firstIdChar = curToken.indexOf("#");
					int lastParenth = curToken.lastIndexOf("&");
					finalIDSQLStmt.append(curToken.substring(0,firstIdChar).replace("&", " ")).append(BINDING_ID).append(count).append(curToken.substring(lastParenth).replace("&", " ")).append(" ");
				}
				finalIDSQLStmt.append(quest);
				count--;
			}
			results.setSqlServerBindString(finalIDSQLStmt.toString().trim());
		}
		//only for union
		if (sql.contains(SELECT_TOP_STATEMENT + ",")){
			results.setProperty("DLMSQLStatement", sql);
		}
	}

	private  String ConvertOrderByClauseToStandard(String orderbyClause,boolean top) {
		// Reduces an ORDER BY list to its bare sort columns by deleting numeric and date wrappers,
		// closing parentheses, the style 112 marker and every RECID term, plus DESC keywords when
		// top is true. With top true, " CONVERT( FLOAT, ISNULL(C1,0)), RECID" loses its wrapper,
		// then ",0))", then ", RECID", leaving " C1". An ORDER BY on RECID alone comes back blank.
		if(top) {
			orderbyClause = orderbyClause.replace(" RECID DESC,", "");
			orderbyClause = orderbyClause.replace(" DESC", "");
		} else {
			orderbyClause = orderbyClause.replace(", RECID DESC", "");
		}
		orderbyClause = orderbyClause.replace("CONVERT( FLOAT, ISNULL(", "");	
		orderbyClause = orderbyClause.replace(",0))", "");   
		orderbyClause = orderbyClause.replace("CONVERT( FLOAT, ", "");
		orderbyClause = orderbyClause.replace("dbo.tafjrightjustify(", "");
		orderbyClause = orderbyClause.replace(")", "");
		orderbyClause = orderbyClause.replace("TO_DATE(", "");
		orderbyClause = orderbyClause.replace(",'YYYYMMDD'", "");	
		orderbyClause = orderbyClause.replace("CONVERT(VARCHAR,", "");
		orderbyClause = orderbyClause.replace("112", "");
	    orderbyClause = orderbyClause.replace(",  RECID", "");
	    orderbyClause = orderbyClause.replace(", RECID", "");
	    orderbyClause = orderbyClause.replace("RECID", "");
		return orderbyClause;
	}
	
	@Override
	public String getCreateTableQueueStatment(String tableName) {
		String convertedTableName = convertTableName(tableName);
		// A queue table keeps one NVARCHAR(MAX) payload per RECID, and the name goes through
		// convertTableName first.
		String query = "CREATE TABLE %s (RECID VARCHAR(255)  NOT NULL PRIMARY KEY,RECORD NVARCHAR(MAX) NOT NULL)";
		return String.format(query, convertedTableName);
	}
	
	@Override
	public String getCreateTableQueueManagerStatment(String tableName) {
		String convertedTableName = convertTableName(tableName);
		String query = "CREATE TABLE %s (RECID VARCHAR(10) NOT NULL PRIMARY KEY, NAME VARCHAR(255) NOT NULL ,STATUS VARCHAR(10))";
		return String.format(query, convertedTableName);
	}
	
	@Override
	public String getUpdateManagementStatment(String tableName, int recid, String nameTable, String status) {
		String convertedTableName = convertTableName(tableName);
		// The values are formatted straight into quoted literals, so RECID is compared as text;
		// for example, recid 7 gives WHERE RECID = '7'.
		String query = "UPDATE %s SET NAME = '%s', STATUS = '%s' WHERE RECID = '%s'";
		return String.format(query, convertedTableName, nameTable, status, recid);
	}
	
	@Override
	public String getSelectQueueDataStatement(String tableName) {
		String convertedTableName = convertTableName(tableName);
		// READPAST skips rows locked by other sessions, while UPDLOCK and ROWLOCK lock the row
		// taken, so a row held by one consumer is passed over by the others.
		String query = "SELECT TOP 1 RECID, RECORD FROM %s WITH(UPDLOCK,ROWLOCK,READPAST)";
		return String.format(query, convertedTableName);
	}
	
	@Override
	public String getAlterStmtUniqueConstraint(String tableName,String informationSchema) {
		String query = "ALTER TABLE %s ADD CONSTRAINT tableIdUnique UNIQUE(%s)";
		return String.format(query, tableName, informationSchema);
	}
	
	@Override
	public String getAlterStmtNotnull(String tableName, String columnName, String dataType) {
		String query = "ALTER TABLE %s ALTER COLUMN %s %s NOT NULL";
		return String.format(query, tableName, columnName, dataType);
	}
	
	@Override
	public String getMultiValueSavingQuery(jQLColumn column, String tableName, String token) {

		String statement=null;
				
		// When the table type renders as "X", the column is shredded with nodes('/cN'), giving one
		// row per element. Otherwise the text is split on the mark returned by dbo.VM(): it is
		// wrapped as <head><sub>..</sub></head> XML and each sub element is read, so two parts
		// separated by that mark give two rows. token is placed right after SELECT.
		if(column.getTableDataType().toString().equals("X") ){

			statement="SELECT "+token+" p.value('.', 'nvarchar(255)') AS [Key] FROM dbo."+tableName+" CROSS APPLY "+column.getColumnName()+".nodes('/c"+column.getAttributeNumber()+"') t(p)";

		}

		else {
			statement="SELECT "+token+"Members.Member.value('.','VARCHAR(8000)') result FROM "
				+ "(SELECT CAST('<head><sub>'+ REPLACE("+column.getColumnName()+", dbo.VM() , '</sub><sub>') + '</sub></head>' AS XML) AS tempResult "
				+ "FROM dbo."+tableName+" ) AS tempResult CROSS APPLY tempResult.nodes('/head/sub') Members(Member)";	
		}
		return statement;
	}
	
	@Override
    public int getErrorCodeSynonymDoesntExist() {
        return 3701;
    }

    @Override
    public int getErrorCodeViewDoesntExist() {
        return 3701;
    }

	@Override
	public String getCreateTableStatementForHashTable(String tableName){
		// A hash table holds only a key of up to 4000 characters and its creation time.
		String  query="CREATE TABLE %s (RECID VARCHAR(4000) NOT NULL PRIMARY KEY, CREATEDTIME DATETIME DEFAULT CURRENT_TIMESTAMP)";
		return String.format(query, tableName);
	}
	
	@Override
	public String getSelectTafjProcessWithLock(String tableId) {
		// tableId and recid are formatted straight into the text. UPDLOCK keeps the rows read
		// locked for update until the transaction ends.
		return String.format("SELECT PROCESSEDROWS FROM TAFJ_PROCESS WITH(UPDLOCK) WHERE TABLEID = %s", tableId);
	}
	
	@Override
	public String getSelectTafjProcessRowsWithLock(String recid) {
		return String.format("SELECT THREADSTART,THREADEND,PROCESSID FROM TAFJ_PROCESS WITH(UPDLOCK) WHERE RECID = '%s'", recid);
	}

	@Override
	public Integer getSelectTafjWorkTableWithLock(Connection c, String tableName) throws SQLException {
		Integer ret = null;
		// Returns the RECID of the first TAFJ_WORK row for the table whose status is not DONE, or
		// null when there is none. The row stays update-locked within the caller's transaction.
		try (PreparedStatement ps = c.prepareStatement("SELECT RECID FROM TAFJ_WORK WITH(UPDLOCK) WHERE TABLENAME = ? AND STATUS !='DONE'");) {
			ps.setString(1, tableName);
			ResultSet rs = ps.executeQuery();

			if (rs.next()) {
				ret = rs.getInt(1);
			}
		}
		return ret;
	}
	
	@Override
	public Integer getSelectTafjWorkTableWithLockNoWait(Connection c, String tableName) throws SQLException {
		Integer ret = null;

		try (PreparedStatement ps = c.prepareStatement("SELECT RECID FROM TAFJ_WORK WITH(UPDLOCK,NOWAIT) WHERE TABLENAME = ? AND STATUS !='DONE'");) {
			ps.setString(1, tableName);
			// With NOWAIT a locked row makes the query fail at once. An SQLException from
			// executing or reading is caught and the method returns null, the same result as no
			// matching row, while a failure in prepareStatement still propagates.
			try (ResultSet rs = ps.executeQuery()) {

				if (rs.next()) {
					ret = rs.getInt(1);
				}
			} catch (SQLException e) {
				//do nothing we need to return no RECID found
			}
		}
		return ret;
	}

	@Override
	public String getSelectSampleRowsStatement(String tableName, int rowFrom, int rowTo) {
		String convertedTableName = convertTableName(tableName);
		// ROW_NUMBER numbers the rows in RECID order and BETWEEN is inclusive, so rowFrom 1 and
		// rowTo 100 return the first 100 RECIDs.
		String query = "SELECT RECID FROM (SELECT RECID, ROW_NUMBER() OVER (ORDER BY RECID) AS R FROM %s ) A WHERE R BETWEEN %s AND %s";
		return String.format(query, convertedTableName, rowFrom, rowTo);
	}

	@Override
	public String getTAFJInstanceCreateTable() {
		return "CREATE TABLE TAFJ_INSTANCE (RECID INT NOT NULL PRIMARY KEY, HOSTNAME VARCHAR(255),NOOFTHREAD INT,ACTION VARCHAR(20),CREATEDTIME DATETIME DEFAULT CURRENT_TIMESTAMP)";
	}
	
	@Override
	public String getViewExtractValueStatement(TableType tableType, FieldInfo fieldInfo) {
		int attributeNumber = fieldInfo.attributeNumber;
		String tableName = fieldInfo.getAlias();

		// Builds the expression that reads one attribute of the aliased record for a view column.
		// THREE_COLUMN prefers the STRRECORD extraction and falls back to XMLRECORD through
		// ISNULL. TWO_COLUMN_XML reads the first text of /row/cN, limited to elements without an m
		// attribute for local references. CLOB and VARCHAR tables call extractValueJS and BLOB
		// tables extractValueJB with 0 as the last argument, and other types return null.
		if (tableType == TableType.THREE_COLUMN){
			return String.format("ISNULL(%sextractValueJS(%s.STRRECORD, %s, 0), %sextractValueJC(%s.XMLRECORD, %s, 0))", _sessionPrefixNameView, tableName, attributeNumber, _sessionPrefixNameView, tableName, attributeNumber);
		} else if (tableType == TableType.TWO_COLUMN_XML){
			if (fieldInfo.isLocRef) {
				return String.format("%s.XMLRECORD.value('data(/row/c%s[not(@m)]/text())[1]', 'nvarchar(max)')", tableName, attributeNumber);
			}
			return String.format("%s.XMLRECORD.value('data(/row/c%s)[1]', 'nvarchar(max)')", tableName, attributeNumber);
		} else if (tableType == TableType.TWO_COLUMN_CLOB || tableType == TableType.TWO_COLUMN_VARCHAR){
			return String.format("dbo.%sextractValueJS(%s.XMLRECORD, %s, 0)", _sessionPrefixNameView, tableName, attributeNumber);			
		} else if(tableType == TableType.TWO_COLUMN_BLOB) {
			return String.format("dbo.%sextractValueJB(%s.XMLRECORD, %s, 0)", _sessionPrefixNameView, tableName, attributeNumber);
		}
		return null;
	}

	@Override
	public String getViewExtractValueMultiValueStatement(TableType tableType, FieldInfo fieldInfo) {
		int attributeNumber = fieldInfo.attributeNumber;
		String tableName = fieldInfo.getAlias();

		// The multi-value variants pass -1 instead of 0 to the extract functions, or for XML
		// return every cN element through query(). THREE_COLUMN has no branch here and yields
		// null.
		if (tableType == TableType.TWO_COLUMN_XML){
			if (fieldInfo.isLocRef) {
				return String.format("%s.XMLRECORD.query('/row/c%s[@m=\"1\" or not(@m)]')", tableName, attributeNumber);
			}
			return String.format("%s.XMLRECORD.query('/row/c%s')", tableName, attributeNumber);
		} else if (tableType == TableType.TWO_COLUMN_CLOB || tableType == TableType.TWO_COLUMN_VARCHAR){
			return String.format("dbo.%sextractValueJS(%s.XMLRECORD, %s, -1)", _sessionPrefixNameView, tableName, attributeNumber);	
		} else if(tableType == TableType.TWO_COLUMN_BLOB) {
			return String.format("dbo.%sextractValueJB(%s.XMLRECORD, %s, -1)", _sessionPrefixNameView, tableName, attributeNumber);
		}
		return null;
	}

	@Override
	public String getViewExtractValueLocalRefStatement(TableType tableType, FieldInfo fieldInfo) {
		int attributeNumber = fieldInfo.attributeNumber;
		int localRefPosition = fieldInfo.locRefNumber;
		String tableName = fieldInfo.getAlias();
		
		// The local-reference variants pass locRefNumber as the last argument, or for XML select
		// the cN element whose m attribute equals it. For example, attribute 12 at position 3
		// reads /row/c12[@m="3"].
		if(tableType == TableType.THREE_COLUMN) {
			return String.format("ISNULL(%sextractValueJS(%s.STRRECORD, %s, %s), %sextractValueJC(%s.XMLRECORD, %s, %s))", _sessionPrefixNameView, tableName, attributeNumber, localRefPosition, _sessionPrefixNameView, tableName, attributeNumber, localRefPosition);
		} else if(tableType == TableType.TWO_COLUMN_XML) {
			return String.format("%s.XMLRECORD.value('data(/row/c%s[@m=\"%s\"]/text())[1]', 'nvarchar(max)')", tableName, attributeNumber, localRefPosition);
		} else if(tableType == TableType.TWO_COLUMN_BLOB) {
			return String.format("dbo.%sextractValueJB(%s.XMLRECORD, %s, %s)", _sessionPrefixNameView, tableName, attributeNumber, localRefPosition);
		} else if( tableType == TableType.TWO_COLUMN_CLOB || tableType == TableType.TWO_COLUMN_VARCHAR) {
			return String.format("dbo.%sextractValueJS(%s.XMLRECORD, %s, %s)", _sessionPrefixNameView, tableName, attributeNumber, localRefPosition);
		}
		
		return null;
	}

	@Override
	public String getViewExtractValueMultiValueLocalRefStatement(TableType tableType, FieldInfo fieldInfo) {
		int attributeNumber = fieldInfo.attributeNumber;
		int localRefPosition = fieldInfo.locRefNumber;
		String tableName = fieldInfo.getAlias();
		
		// Like the local-reference value form, except that the XML branch returns the matching
		// elements through query() instead of the first text, and THREE_COLUMN returns null.
		if(tableType == TableType.TWO_COLUMN_XML) {
			return String.format("%s.XMLRECORD.query('/row/c%s[@m=\"%s\"]')", tableName, attributeNumber, localRefPosition);
		} else if( tableType == TableType.TWO_COLUMN_CLOB || tableType == TableType.TWO_COLUMN_VARCHAR) {
			return String.format("dbo.%sextractValueJS(%s.XMLRECORD, %s, %s)", _sessionPrefixNameView, tableName, attributeNumber, localRefPosition);
		} else if(tableType == TableType.TWO_COLUMN_BLOB) {
			return String.format("dbo.%sextractValueJB(%s.XMLRECORD, %s, %s)", _sessionPrefixNameView, tableName, attributeNumber, localRefPosition);
		}
		return null;
	}

	@Override
	public String getMergeStmtString3col(String tableName, jTable jTable) {
		return null;
	}

	@Override
	public String getMergeStmtClob3col(String tableName, jTable jTable) {
		return null;
	}
	
	@Override
	public String getMergeStmtXMLorClob(String tableName, jTable jTable) {
		// The statement has four placeholders, in the order RECID and XMLRECORD for the USING row,
		// then RECID and XMLRECORD for the insert, so the pair is bound twice. The trailing
		// semicolon terminates the MERGE, which SQL Server requires.
		return String.format("MERGE INTO %s AS D " 
		                     +"USING (VALUES (?, ?)) AS S (RECID, XMLRECORD) "
		                     +"ON (D.RECID = S.RECID) "
		                     +"WHEN MATCHED THEN UPDATE SET XMLRECORD = S.XMLRECORD "
		                     +"WHEN NOT MATCHED THEN INSERT (RECID, XMLRECORD) VALUES (?, ?);", tableName);
	}

	@Override
	public int getConsistentIsolation() {
		return 4096;
	}

	@Override
	public String getSynonymStmt(String synonymName,String database,String schema,String objectName) {
		return	String.format("CREATE SYNONYM %s FOR %s.%s.%s",synonymName, database, schema, synonymName);
	}
	
	@Override
	public String getViewDDLStmt(String viewName, String schema) {
		// viewName is placed inside OBJECT_ID('...') without escaping, and the query returns the
		// stored definition text of that object.
		return "SELECT definition FROM sys.sql_modules WHERE object_id = OBJECT_ID('"+viewName+"')";
	}

	@Override
	public String getMergeStmtJsonb(String tableName, jTable jTable) {
		return null;
	}
	
	@Override
	public Object createJson(String superRecId, String value, jVar jVar) throws SQLException {
		return null;
	}

	@Override
	public ArrayList<String> getIndexStatementsForDESTables(String tableName) {
		ArrayList<String> result = new ArrayList<>();
		// These indexes fit the DES_EVENTS layout from getCreateTableStatment: one on PARTITIONID
		// with PROCESSEDTIME and one on PARTITIONID with RECID, named after the table with _TIMES
		// and _KEY suffixes.
		String indexStatement = "CREATE NONCLUSTERED INDEX %s_TIMES ON \"%s\" (PARTITIONID, PROCESSEDTIME)";
		result.add(String.format(indexStatement, tableName, tableName));
		indexStatement = "CREATE NONCLUSTERED INDEX %s_KEY ON \"%s\" (PARTITIONID, RECID)";
		result.add(String.format(indexStatement, tableName, tableName));
		return result;
	}
	
	@Override
	public String getMatchesClause(String field, String criteria){
		String questionOrValue;
		// A null criteria leaves a ? placeholder to be bound. Otherwise the value is inlined with
		// each single quote doubled, so O'B becomes 'O''B'. The predicate holds when the prefixed
		// dbo function returns 1.
		if(criteria == null) {
			questionOrValue = "?";
		} else {
			questionOrValue = "'" + criteria.replace("'", "''") + "'";
		}
		
		return "( dbo." + _sessionPrefixNameView + "tafjmatches(" + field  + "," + questionOrValue + ") = 1 )";
	}

	@Override
	public String getTAFJWorkCreateTable() {
		// IDENTITY(1,1) numbers RECID from 1 automatically, and getSelectTafjWorkTableWithLock
		// reads that RECID back.
		return "CREATE TABLE TAFJ_WORK (RECID INT NOT NULL IDENTITY(1,1) PRIMARY KEY, APPLNAME VARCHAR(100),TABLENAME VARCHAR(50),STATUS VARCHAR(7),TABLEERRORLOG VARCHAR(255),MAXRECS INT, NOOFRECS INT,PROCESSTIME INT,FINISHEDDATE VARCHAR(30),TYPE VARCHAR(1),VIEWCREATED VARCHAR(11),VIEWERRORLOG VARCHAR(255))";
	}

	@Override
	public String getTAFJProcessCreateTable() {
		return "CREATE TABLE TAFJ_PROCESS (RECID INT NOT NULL IDENTITY(1,1) PRIMARY KEY, TABLEID INT,HOSTNAME VARCHAR(255),PROCESSID INT, PROCESSUSER VARCHAR(255), THREADID INT,THREADSTART INT,THREADEND INT,STATUS VARCHAR(7),PROCESSEDROWS INT,NOOFRECS INT,PROCESSTIME INT,FINISHEDDATE VARCHAR(30))";
	}
	
	@Override
	public  String getCreateTableStatment(String tableName,String tablespace, String archiveTableSpace, boolean isCacheOn, TableType tableType){
		// Forwards to the four-argument builder with tablespace as the index tablespace name,
		// which produces a table that is not read-only.
		return getCreateTableStatment(tableName, tablespace,isCacheOn, tableType);
	}

}

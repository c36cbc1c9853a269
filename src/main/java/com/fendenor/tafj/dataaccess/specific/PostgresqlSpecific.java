/*
 * Implements the PostgreSQL dialect of the data access layer: it supplies the SQL text used to
 * create, read, insert, update, upsert, lock and clear tables, views and queues. It converts a
 * fetched result-set column into the char array of the dynamic record format, and turns JQL
 * multi-value conditions into XPath or JSON-path predicates over the record column. Most methods
 * only format strings around convertTableName, so table names come out quoted the same way
 * throughout. The inherited useTransactFieldJson flag picks between two JSON record layouts in
 * reading, writing, view extraction and where-clause building. Where-clause builders add to the
 * passed JQLtoSQLResult and reset the jQLConditions before returning.
 */
package com.fendenor.tafj.dataaccess.specific;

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
import java.io.OutputStream;
import java.rmi.server.UID;
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Relies on state inherited from AbstractSpecific, such as logger, useTransactFieldJson,
 * defaultTableType, indexTableSpaceName and _sessionPrefixNameView, which several methods below
 * read but never set.
 */
public class PostgresqlSpecific extends AbstractSpecific {

	public PostgresqlSpecific(jSession session) {
		super(session);
		// These SQLState strings are compared case-insensitively against
		// SQLException.getSQLState() in doesSqlErrorMatch. The field, view and synonym codes come
		// from the integer getters further down, so they become "42703", "-1" and "-1".
		ERROR_CODE_TABLE_DOESNT_EXIST =  "42P01";
		ERROR_CODE_TABLE_ALREADY_EXIST = "42P07";
		ERROR_CODE_DEADLOCK_DETECTED = "40P01";
		ERROR_CODE_FIELD_DOESNT_EXIST = String.valueOf(getErrorCodeFieldDoesntExist());
		ERROR_CODE_VIEW_DOESNT_EXIST = String.valueOf(getErrorCodeViewDoesntExist());
		ERROR_CODE_SYNONYM_DOESNT_EXIST = String.valueOf(getErrorCodeSynonymDoesntExist());
		ERROR_CODE_LOCKING_NOWAIT  = String.valueOf("55P03");
		ERROR_CODE_UPDATE_CONFLICT_ON_TABLE = String.valueOf("40001");
	}

	private static final long serialVersionUID = -7761218644522231439L;
	
	/**
	 * Pairs a java.sql.Types code, returned by intValue, with a type name, returned by toString.
	 * JSON is reported as Types.BLOB and NUMBER as BIGINT named "INT". UNKNOWN has no name, so
	 * calling toString on it throws a RuntimeException.
	 */
	public static enum DATATYPE implements IDataType {
		STRING(Types.LONGVARCHAR, "LONGVARCHAR"), XML(Types.SQLXML,"SQLXML"),JSON(Types.BLOB,"JSON"),CLOB(Types.CLOB,"CLOB"),NUMBER(Types.BIGINT,"INT"), DATE(Types.DATE,"DATE"),UNKNOWN(Types.NULL, null);

		private DATATYPE(int jdbcNumericType, String jdbcType) {
			this.JDBCType = jdbcType;
			this.JDBCNumericType = jdbcNumericType;
		}

		@Override
		public int intValue() {
			return JDBCNumericType;
		}

		private String JDBCType = null;
		private int JDBCNumericType = 0;

		@Override
		public String toString() {
			if (JDBCType == null) {
				throw new RuntimeException("JDBCType Not Set.");
			}
			return JDBCType;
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
	 * containsMessage searches the exception message for these text fragments by substring, one
	 * fragment per statement number.
	 */
	static final String NO_WAIT_ERROR = "ORA-00054";
	static final String STRING_CAT_TOO_LONG = "ORA-01489";
	static final String FETCH_OUT_OF_SEQUENCE_ERROR = "ORA-01002";
	static final String TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR = "ORA-00942";
	static final String CONSTRAINT_VIOLATION_ERROR = "ORA-00001";
	static final String VALUE_TOO_LARGE_FOR_COLUMN = "ORA-12899";

	@Override
	public String getColumnQuery(String fileName) {
		return "SELECT * FROM " + fileName;
	}

	@Override
	public String getBackCompatibityVocInsertQuery() {
		return "INSERT INTO TAFJ_VOC (RECID,ORCLFILENAME,ORCLDICTNAME,ISRIGHTJUSTIFIED, ISBLOB, XMLRECORD) VALUES (?,?,?,?,?,?)";
	}

	/**
	 * Picks the decoding by table type: JSON goes through readJsonb, MULTI_COLUMN_ALL joins every
	 * column, XML reads an SQLXML value, and any other type reads XMLRECORD as a plain string. A
	 * SQL NULL gives an empty array in the XML and string branches. A ClassCastException is logged
	 * and then rethrown unchanged.
	 */
	@Override
	public char[] read(ResultSet resultSet, jTable table) throws SQLException {
		char[] record = null;
		TableType type = table.getType();
		try {
			if (type == TableType.TWO_COLUMN_JSON) {
				try {
					return readJsonb(table, resultSet, "XMLRECORD");
				} catch (IOException e) {
					// After this log line control leaves the if chain, so the method returns the
					// still-null record instead of throwing.
					logger.error("Failed to read JSON record", e);
				}
			} else if (type == TableType.MULTI_COLUMN_ALL) {
				return readMultiColumn(resultSet, table.getTableDescItem().getMetadata().getColumnItems());
			} else if (type == TableType.TWO_COLUMN_XML) {
				SQLXML sqlxml = resultSet.getSQLXML("XMLRECORD");

				if (sqlxml == null) {
					record = new char[0];
				} else {
					record = sqlxml.getString().toCharArray();
				}
			} else {
				try {
					String string = resultSet.getString("XMLRECORD");
					if (string == null) {
						record = new char[0];
					} else {
						record = string.toCharArray();
					}
				} catch (Exception e) {
					// Any failure of the string read, checked or not, reaches the caller as an
					// SQLException.
					throw new SQLException(e);
				}
			}
		} catch (ClassCastException cce) {
			logger.error("Error while retrieving record.", cce);
			throw cce;
		}
		return record;
	}

	/**
	 * Builds one attribute-mark-separated record from the column metadata in list order. Items
	 * with attribute number 0 are skipped and are not counted. numbertVMs counts the columns
	 * already written, so it is always smaller than the list size when tested, and every written
	 * value is therefore followed by an AM. For example, metadata [attr 0, A, B] with values "x"
	 * and NULL yields "x" AM AM.
	 */
	private char[] readMultiColumn(ResultSet resultSet, ArrayList<jTableMetaDataItem> columnItems) throws SQLException {
		int numberColumns = columnItems.size();
		CharArrayWriter cw = new CharArrayWriter();
		int numbertVMs = 0;
		for (jTableMetaDataItem item : columnItems) {			
			if (item.getAttributeNumber() == 0) {
				continue;
			}
			String dictItemName = item.getDictItemNameOrcl();

			try {
				int columnType = item.getJdbcType();
				switch (columnType) {
				case Types.NVARCHAR:
				case Types.BIGINT:
				case Types.LONGVARCHAR:
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.DOUBLE:
				case Types.VARCHAR:
				case Types.OTHER:
				case Types.JAVA_OBJECT:
					// A SQL NULL in these character and numeric types writes only the separator,
					// which leaves an empty attribute in place.
					String string = resultSet.getString(dictItemName);
					if (string == null) {
						if (numbertVMs < numberColumns) {
							cw.append(ConstantsBasic.AM);
						}
					} else {
						cw.append(string);
						if (numbertVMs < numberColumns) {
							cw.append(ConstantsBasic.AM);
						}
					}
					break;
				// A Types.NULL column reads nothing from the result set and contributes only an
				// empty attribute.
				case Types.NULL:
					if (numbertVMs < numberColumns) {
						cw.write(ConstantsBasic.AM);
					}
					break;
				case Types.BLOB:
					char[] value = null;
					try {
						value = readBlob(resultSet, dictItemName);
					} catch (IOException e) {
						throw new SQLException("Unable to read BLOB: " + e.getMessage());
					}
					try {
						cw.write(value);
					} catch (IOException e) {

					}
					if (numbertVMs < numberColumns) {
						cw.write(ConstantsBasic.AM);
					}
					break;
				case Types.DATE:
					// Dates are rendered through the inherited defaultFormatter, and a NULL date
					// leaves an empty attribute.
					Date date = resultSet.getDate(dictItemName);
					if (date == null) {
						if (numbertVMs < numberColumns) {
							cw.append(ConstantsBasic.AM);
						}
					} else {
						cw.append(defaultFormatter.format(date));
						if (numbertVMs < numberColumns) {
							cw.append(ConstantsBasic.AM);
						}
					}
					break;
				default:
					// Any JDBC type not listed above stops the whole record with an SQLException
					// naming the numeric type code.
					throw new SQLException("Unrecognized java.sql.Type: " + columnType);
				}
				numbertVMs++;
			} catch (SQLException e) {
				throw e;
			}
		}
		return cw.toCharArray();
	}

	@Override
	public Object createClob(T24JDBCConnection connection, jVar m) throws SQLException, IOException {
		return m.toString();
	}

	@Override
	public Blob createBlob(T24JDBCConnection connection, jVar m) throws SQLException, IOException {
		Blob b = connection.createBlob();
		// The stream starts at position 1, the first byte. The value is packed with toByteArrayPick,
		// and a null result writes an empty blob.
		OutputStream out = b.setBinaryStream(1);
		byte[] value = Util.toByteArrayPick(m.toCharArray().getInternal(), null);
		if (value == null) {
			value = new byte[] {};
		}
		out.write(value, 0, value.length);
		out.flush();
		out.close();
		return b;
	}

	public char[] readBlob(ResultSet resultSet, String dictItemName) throws SQLException, IOException {
		throw new RuntimeException("Method not available.");
	}

	@Override
	public Object createXml(T24JDBCConnection connection, String xml) throws SQLException {
		// The SQLXML object is created on the wrapped connection that getWrappedConnection
		// returns, not on the T24JDBCConnection itself.
		SQLXML sqlxml = getWrappedConnection(connection).createSQLXML();
		sqlxml.setString(xml);
		return sqlxml;
	}
	
	@Override
	public Object createXml(T24JDBCConnection connection,String xml, jVar value) throws SQLException {
		// This overload builds the XML record from the jVar through the session helper, and the
		// connection argument plays no part.
		return _session.jvHelper.getXMLRecord(value, xml);
	}

	@Override
	public Object createJson(String key, String indexKey, jVar value) throws SQLException {
		String json = null;
		if (useTransactFieldJson) {
			json = getJsonProvider().getJson(key, value.toString());
		} else {
			json = _session.jvHelper.getJSONRecordWithIndex(value, indexKey, false);
		}
		return json;
	}

	@Override
	public char[] readClob(ResultSet resultSet, String dictItemName) throws SQLException, IOException {
		throw new RuntimeException("Method not available.");
	}

	@Override
	public boolean containsMessage(SQLException sqlEx, int statement) {
		boolean b = false;
		switch (statement) {
		case 1:
			if (sqlEx.getMessage().contains(VALUE_TOO_LARGE_FOR_COLUMN)) b = true;
			break;
		case 2:
			if (sqlEx.getMessage().contains(NO_WAIT_ERROR)) b = true;
			break;
		case 3:
			if (sqlEx.getMessage().contains(STRING_CAT_TOO_LONG)) b = true;
			break;
		case 4:
			if (sqlEx.getMessage().contains(FETCH_OUT_OF_SEQUENCE_ERROR)) b = true;
			break;
		case 5: 
			if (sqlEx.getMessage().contains(TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR)) b = true;
			break;
		case 6:
			if (sqlEx.getMessage().contains(CONSTRAINT_VIOLATION_ERROR)) b = true;
			break;

		default:
			break;
		}
		return b;
	}
	
	@Override
	public String getInsertClob(String fileName, jTable table) {
		return null;
	}

	@Override
	public String getInsertString(String fileName, jTable table) {
		// The JSON variant casts the first bind with ?::JSONB so the string bound there is stored
		// as jsonb. In both forms the record is bound first and RECID second.
		if (table.getType() == TableType.TWO_COLUMN_JSON) {
			return "INSERT INTO " + convertTableName(fileName) + "(XMLRECORD, RECID) VALUES (?::JSONB,?)";
		}
		return "INSERT INTO " + convertTableName(fileName) + "(XMLRECORD, RECID) VALUES (?,?)";

	}

	@Override
	public String getUpdateClob(String fileName, jTable table) {
		return null;
	}

	@Override
	public String getUpdateString(String fileName, jTable table) {
		// Keeps the same bind order as the insert: the record is parameter 1 and RECID is
		// parameter 2. The JSON form casts the record to JSONB.
		if (table.getType() == TableType.TWO_COLUMN_JSON) {
			return "UPDATE " + convertTableName(fileName) + " SET XMLRECORD = ?::JSONB WHERE RECID = ?";
		}
		return "UPDATE " + convertTableName(fileName) + " SET XMLRECORD = ? WHERE RECID = ?";
	}

	@Override
	public int getVarCharMaxLength() {
		return 2076672;
	}

	@Override
	public String getReadClause(jTable table) {
		// The quoted alias keeps the upper-case label XMLRECORD on the result column, which read()
		// then looks up by name.
		return "SELECT XMLRECORD \"XMLRECORD\" FROM " + convertTableName(table.getTableName());
	}

	@Override
	public String getReadClauseWithID(jTable table) {
		return "SELECT RECID, XMLRECORD \"XMLRECORD\" FROM " + convertTableName(table.getTableName());
	}
	@Override
	public int[] getErrorCodeDuplicateKey() {
		// checkCodeInt tests a driver error code against this array.
		return new int[] {23001,23505};
	}

	@Override
	public String getIsNotNullClause(String field, jQLColumn column) {
		// Unlike getIsNullClause, the returned text does not include the field, only the predicate
		// suffix.
		return " IS NOT NULL";
	}
	
	@Override
	public String getIsNullClause(String field, jQLColumn column) {
		return field + " IS NULL";
	}

	@Override
	public String getPickSampleQuery(String rowCountPickClause) {
		// Returns a LIMIT suffix such as "LIMIT 10" when a row count is given, and null when it is
		// absent.
		if (rowCountPickClause != null) {
			return "LIMIT " + rowCountPickClause;
		}
		return null;
	}

	@Override
	public TableType getDefaultTableType() {
		return TableType.TWO_COLUMN_CLOB;
	}

	@Override
	public String getDefaultRenameStatement(String fileName, String oldFileName) {
		return "ALTER TABLE " + convertTableName(oldFileName) + " RENAME TO " + convertTableName(fileName);
	}

	@Override
	public IDataType getJDBCTypeForDataType(String dataType) {
		if (dataType.equals("STRING")) {
			return DATATYPE.STRING;
		}
		if (dataType.equals("NUMBER")) {
			return DATATYPE.NUMBER;
		} 
		if(dataType.equals("XML")) {
			return DATATYPE.XML;
		}  
		if(dataType.equals("DATE")) {
			return DATATYPE.DATE;
		} 
		return DATATYPE.UNKNOWN;
				
	}


	@Override
	public StringBuffer getCreateViewStatement(String orclFileName, String fileName, jTable table) {
		// Returns only the view head, ending in a newline, as a StringBuffer open for further
		// appending. For non-multi-column tables it already selects a.RECID and the record under
		// the alias THE_RECORD, which the XPath where clauses below refer to.
		StringBuffer viewStrBuffer = new StringBuffer("CREATE OR REPLACE VIEW \"" + _session.prefixNameView);
		viewStrBuffer.append(fileName).append("\" as \n");
		TableType tableType = table.getType();
		viewStrBuffer.append("SELECT ");
		if (tableType != TableType.MULTI_COLUMN_ALL) {
			viewStrBuffer.append("a.RECID, a.XMLRECORD \"THE_RECORD\"");
		}
		viewStrBuffer.append("\n");
		return viewStrBuffer;
	}
	
	@Override
	public String getCreateTableROStatment(String fileName, boolean defaultTableType, TableType tableType) {
		// Every create-table overload ends in the five-argument form. This one asks for the extra
		// PDATE column.
		return getCreateTableStatment(fileName, defaultTableType, tableType, true);
	}

	@Override
	public String getCreateTableStatment(String fileName, boolean defaultTableType, TableType tableType) {
		return getCreateTableStatment(fileName, indexTableSpaceName, defaultTableType,tableType, false);
	}

	public String getCreateTableStatment(String fileName, boolean defaultTableType, TableType tableType, boolean isPdateTable) {
		return getCreateTableStatment(fileName, indexTableSpaceName, defaultTableType,tableType, isPdateTable);
	}
	
	@Override
	public String getCreateTableStatment(String fileName, String tableSpace, boolean defaultTableType, TableType tableType) {
		return getCreateTableStatment(fileName, tableSpace, defaultTableType, tableType, false);
	}

	/**
	 * && binds tighter than ||. With isDefaultTableType true and no configured defaultTableType,
	 * the VARCHAR branch wins even for a BLOB type, which also keeps startsWith from being reached
	 * with a null. CLOB, VARCHAR and XML get a VARCHAR record column, BLOB gets BYTEA, and JSON
	 * gets JSONB, as does a configured default starting with "JSON". For example, TWO_COLUMN_XML
	 * for file CUST gives CREATE TABLE "CUST" (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD
	 * VARCHAR).
	 */
	public String getCreateTableStatment(String fileName, String tableSpace, boolean isDefaultTableType, TableType tableType, boolean isPdateTable) {
		String tableName = convertTableName(fileName);
		String creTabQuery = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD VARCHAR)";
		if (isDefaultTableType && defaultTableType == null || tableType == TableType.TWO_COLUMN_CLOB
				|| tableType == TableType.TWO_COLUMN_VARCHAR || tableType == TableType.TWO_COLUMN_XML) {
			// Only the VARCHAR and JSONB forms can carry the PDATE column. The BYTEA form never
			// has one.
			if (isPdateTable) {
				creTabQuery = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD VARCHAR, PDATE DATE)";
			} else {
				creTabQuery = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD VARCHAR)";
			}
		} else if (tableType == TableType.TWO_COLUMN_BLOB) {
			creTabQuery = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD BYTEA)";
		} else if ((isDefaultTableType && defaultTableType.startsWith("JSON")) || tableType==TableType.TWO_COLUMN_JSON) {
			if (isPdateTable) {
				creTabQuery = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD JSONB, PDATE DATE)";

			} else {
				creTabQuery = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD JSONB)";
			}
		}
		
		// Types that match no branch keep the VARCHAR template set at the top.
		return String.format(creTabQuery, tableName);
	}
	@Override
	public int getErrorCodeTableDoesntExist() {
		return 0;
	}
	
	@Override
	public int getErrorCodeTableAlreadyExist() {
		return 0;
	}
	

	@Override
	public String getMultiValueXMLWhereClause(JQLtoSQLResult result, jQLColumn column,jQLConditions conditions) {
		String whereClause = null;
		TableType outputDataType = column.getTableDataType();
		if ( outputDataType != null )
		{
			TableType inputDataType = outputDataType;
			if ( outputDataType == TableType.TWO_COLUMN_JSON )
			{
				return getMultiValueJSONWhereClause(result,column,outputDataType,conditions);
			}
			else 
			{
				if(outputDataType == TableType.TWO_COLUMN_CLOB || outputDataType == TableType.TWO_COLUMN_XML)
				{
					inputDataType = TableType.TWO_COLUMN_VARCHAR;
				}
				return getMultiValueWhereClause(result, column, inputDataType, conditions);
			}			
		}
		// A null criterion becomes the empty string so that the string operations below work on
		// it.
		if (conditions.getWhereCriteria() == null) {
			conditions.setWhereCriteria("");
		}
		// Unless the criterion holds two consecutive backslashes, every single backslash is
		// removed, so a\%b becomes a%b.
		if (!conditions.getWhereCriteria().contains("\\\\")) { 
			conditions.setWhereCriteria(Util.replaceAll(conditions.getWhereCriteria(), "\\", ""));
		}

		int jqlValues = result.JQLValue.size();
		String noquote = " ? ";
		// 62 = LIKE, 63 = NOT LIKE
		if (column.isNumeric() && conditions.getTokenType() != 62 && conditions.getTokenType() != 63 ) {
			// Numeric columns compare against CAST(? AS numeric) except under LIKE and NOT LIKE,
			// which keep a plain placeholder.
			noquote = getToNumericClause("?", false);
		}

		String xmlExpression = null;
		String xmlExpressionWithLocRef = null;
		if (column.isLocalRef()) {
			// For local-reference columns this value becomes the @m attribute selector in the
			// templates. It stays null for other columns, whose templates do not use it.
			xmlExpressionWithLocRef = getlocalRefPos(column.getlocalRefPos());
		}
		// The criterion sits inside an XPath string that is itself inside a SQL literal, so quotes
		// are doubled twice: O'Neil becomes O''''Neil.
		String xpathCriteria = escapeXPathInSqlLiteral(conditions.getWhereCriteria());
		// Both templates test with xpath whether the comparison holds and match when the result
		// array is {true}. %s takes the operator. For attribute 5, operator " = " and criterion
		// ABC, the text is cast(xpath('//row/c5/text()  =  ''ABC''', THE_RECORD) as text[]) =
		// '{true}'.
		String xFormatIfLocRefExpr = "cast(xpath('//row/c"+column.getAttributeNumber()+"[@m=\""+xmlExpressionWithLocRef+"\"]/text() %s ''"+xpathCriteria+"''', THE_RECORD) as text[]) = '{true}'";
		String xFormatExpr = "cast(xpath('//row/c"+column.getAttributeNumber()+"/text() %s ''"+xpathCriteria+"''', THE_RECORD) as text[]) = '{true}'";
		
		
		boolean notlikeOperator = false;
		// token types: 62 LIKE, 63 NOT LIKE, 124 >, 125 <=, 126 >=, 127 !=, 128 <, 129 =
		switch (conditions.getTokenType()) {
		// NOT LIKE only sets its flag and then falls through into the LIKE case.
		case 63:
			notlikeOperator = true;
		case 62:
			// The LIKE forms match when xpath returns at least one matching c element (!= '{}').
			// The NOT LIKE forms swap in = '{}', so they match when no element qualifies. The two
			// %s take an XPath function name and the search word.
			String likeExpression = " ( cast(xpath('/row/c"+column.getAttributeNumber()+"[@m=\""+xmlExpressionWithLocRef+"\"][%s(text(),''%s'')]', THE_RECORD) as VARCHAR) != '{}' )";
			xmlExpression = " ( cast(xpath('/row/c"+column.getAttributeNumber()+"[%s(text(),''%s'')]', THE_RECORD) as VARCHAR) != '{}' )";
			if (notlikeOperator) {
				likeExpression = " ( cast(xpath('/row/c"+column.getAttributeNumber()+"[@m=\""+xmlExpressionWithLocRef+"\"][%s(text(),''%s'')]', THE_RECORD) as VARCHAR) = '{}' )";
				xmlExpression = " ( cast(xpath('/row/c"+column.getAttributeNumber()+"[%s(text(),''%s'')]', THE_RECORD) as VARCHAR) = '{}' )";
			}
			if ( column.getItypeDef() != null) {
				// I-type columns get their clause from constructItypeDefClause.
				// addMultiValueColumn is given the number of bind values that existed before this
				// condition, plus one.
				whereClause = constructItypeDefClause(result,column, conditions, noquote,"POSTGRESQL");
				result.addMultiValueColumn(column,jqlValues+1);
			} else if ( conditions.getWhereCriteria().startsWith("%") && conditions.getWhereCriteria().endsWith("%") ) {

				// %word% maps to contains. For non-local-reference columns the inner % marks split
				// the word into several contains tests joined by AND, so %AB%CD% gives contains AB
				// AND contains CD. A local-reference column uses the whole inner text in a single
				// test.
				String wordToSearch = escapeXPathInSqlLiteral(conditions.getWhereCriteria().substring(1, conditions.getWhereCriteria().length() - 1 ));

				if ( column.isLocalRef() ) {
					whereClause = String.format(likeExpression, "contains", wordToSearch);
				} else {
					String[] arrayOfWords = wordToSearch.split("%");
					for (int i = 0; i < arrayOfWords.length; i++) {
						String nextWord = arrayOfWords[i];
						if (i == 0) {
							whereClause = String.format(xmlExpression, "contains", nextWord);
						} else {
							whereClause += " AND " + String.format(xmlExpression, "contains", nextWord);
						}
					}
				}
				result.addMultiValueColumn(column,jqlValues+1);

			} else if ( conditions.getWhereCriteria().startsWith("%") && !conditions.getWhereCriteria().endsWith("%") ) {

				// A leading % alone maps to ends-with on the rest of the criterion, with the same
				// inner-% splitting.
				String wordToSearch = escapeXPathInSqlLiteral(conditions.getWhereCriteria().substring(1, conditions.getWhereCriteria().length() ));

				if ( column.isLocalRef() ) {
					whereClause = String.format(likeExpression, "ends-with", wordToSearch);
				} else {
					String[] arrayOfWords = wordToSearch.split("%");
					for (int i = 0; i < arrayOfWords.length; i++) {
						String nextWord = arrayOfWords[i];
						if (i == 0) {
							whereClause = String.format(xmlExpression, "ends-with", nextWord);
						} else {
							whereClause += " AND " + String.format(xmlExpression, "ends-with", nextWord);
						}
					}
				}
				result.addMultiValueColumn(column,jqlValues+1);

			} else if ( conditions.getWhereCriteria().endsWith("%") && !conditions.getWhereCriteria().startsWith("%") ) {

				// A trailing % alone maps to starts-with on the text before it.
				String wordToSearch = escapeXPathInSqlLiteral(conditions.getWhereCriteria().substring(0, conditions.getWhereCriteria().length() - 1));

				if ( column.isLocalRef() ) {
					whereClause = String.format(likeExpression, "starts-with", wordToSearch);
				} else {
					String[] arrayOfWords = wordToSearch.split("%");
					for (int i = 0; i < arrayOfWords.length; i++) {
						String nextWord = arrayOfWords[i];
						if (i == 0) {
							whereClause = String.format(xmlExpression, "starts-with", nextWord);
						} else {
							whereClause += " AND " + String.format(xmlExpression, "starts-with", nextWord);
						}
					}
				}
				result.addMultiValueColumn(column,jqlValues+1);

			} else {
				// Criteria without a leading or trailing %. Numeric columns use XMLEXISTS with a
				// numeric bind and add their value to JQLValue. A value with an inner %, such as
				// 12%34, becomes a starts-with test on 12 AND an ends-with test on 34, which adds
				// two bind values.
				String value = conditions.getWhereCriteria();
				String[] arrayOfSingleValues = value.split("%");
			
				if ( column.isNumeric() ){
					if (column.isLocalRef()) {
						whereClause = " ( XMLEXISTS('$t[c"
								+ column.getAttributeNumber()+""
								+ xmlExpressionWithLocRef
								+"=$id]' PASSING " + column.getColumnName()
								+ " as \"t\", " + getToNumericClause("?", false) + " as \"id\"))";
						result.JQLValue.add(value);
					} else {
						if (arrayOfSingleValues.length == 1) {
							whereClause = " ( XMLEXISTS('$t[c"
									+ column.getAttributeNumber()
									+ "/text()=$id]' PASSING " + column.getColumnName()
									+ " as \"t\", " + getToNumericClause("?", false) + " as \"id\"))";
							result.JQLValue.add(value);
						} else {

							whereClause = " ( XMLEXISTS('$t[some $d in c"
									+ column.getAttributeNumber()
									+ "/text() satisfies starts-with($d,$id)]'PASSING "
									+ column.getColumnName()
									+ " as \"t\", "
									+ getToNumericClause("?", false) + " as \"id\")";
							result.JQLValue.add(arrayOfSingleValues[0]);
							whereClause = whereClause	+ " AND XMLEXISTS('$t[some $d in c" 
															+ column.getAttributeNumber()
															+ "/text() satisfies ends-with($d,$id)]'PASSING "
															+ column.getColumnName()
															+ " as \"t\", "
															+ getToNumericClause("?", false)
															+ " as \"id\"))";
							result.JQLValue.add(arrayOfSingleValues[1]);
						}
					}
					result.addMultiValueColumn(column,jqlValues+1);
				} else {
					// Non-numeric equality uses the xpath template with " = ". One such test is
					// added for each %-separated piece of the criterion.
					if (column.isLocalRef() ) {
						whereClause = String.format(xFormatIfLocRefExpr, " = ");
					} else {
						whereClause = String.format(xFormatExpr, " = ");
						if (arrayOfSingleValues.length > 1) {
							for (int i = 1; i < arrayOfSingleValues.length; i++) {
								whereClause += " AND "+String.format(xFormatExpr, " = ");
							}
						}
					}
					result.addMultiValueColumn(column,jqlValues+1);
				}
			}
			break;
		// The <, >, <= and >= cases differ only in the operator passed to the same three-way
		// choice of I-type, local reference or plain attribute.
		case 128:

			if ( column.getItypeDef() != null) {
				whereClause = constructItypeDefClause(result,column, conditions, noquote,"POSTGRESQL");
			} else if (column.isLocalRef()) {
				whereClause = String.format(xFormatIfLocRefExpr, " < ");
			} else {
				whereClause = String.format(xFormatExpr, " < ");
			}
			result.addMultiValueColumn(column,jqlValues+1);
			break;
		case 124:

			if ( column.getItypeDef() != null ) {
				whereClause = constructItypeDefClause(result,column, conditions, noquote,"POSTGRESQL");
			} else if (column.isLocalRef()) {
				whereClause = String.format(xFormatIfLocRefExpr, " > ");
			} else {
				whereClause = String.format(xFormatExpr, " > ");
			}
			result.addMultiValueColumn(column,jqlValues+1);
			break;
		case 125:

			if ( column.getItypeDef() != null) {
				whereClause = constructItypeDefClause(result,column, conditions, noquote,"POSTGRESQL");
			} else if (column.isLocalRef()) {
				whereClause = String.format(xFormatIfLocRefExpr, " <= ");
			} else {
				whereClause = String.format(xFormatExpr, " <= ");
			}
			result.addMultiValueColumn(column,jqlValues+1);
			break;
		case 126:

			if ( column.getItypeDef() != null) {
				whereClause = constructItypeDefClause(result,column, conditions, noquote,"POSTGRESQL");
			} else if (column.isLocalRef()) {
				whereClause = String.format(xFormatIfLocRefExpr, " >= ");
			} else {
				whereClause = String.format(xFormatExpr, " >= ");
			}
			result.addMultiValueColumn(column,jqlValues+1);
			break;
		case 127:
			// With a not-null expression the clause checks that the element text is not the empty
			// string. It takes no bind value and does not register the column.
			if ( conditions.isNENullColExpr() ) {
				if (column.isLocalRef()) {
					whereClause = " ( cast(xpath('//row/c"+column.getAttributeNumber()+"[@m=\""+xmlExpressionWithLocRef+"\"]/text() != ''''', THE_RECORD) as text[]) = '{true}' ) ";
				} else {
					whereClause = " ( cast(xpath('//row/c"+column.getAttributeNumber()+"/text() != ''''', THE_RECORD) as text[]) = '{true}' ) ";  
				}
			} else {
				if ( column.getItypeDef() != null)	{
					whereClause = constructItypeDefClause(result,column, conditions, noquote,"POSTGRESQL");
				} else if (column.isLocalRef()) {
					whereClause = String.format(xFormatIfLocRefExpr, " != ");
				} else {
					whereClause = String.format(xFormatExpr, " != ");
				}
				result.addMultiValueColumn(column,jqlValues+1);
			}
			break;
		case 129:

			// With a null expression the clause matches an element that has no text, or a record
			// column that is NULL. It does not register the column.
			if ( conditions.isNullColExpr() ) {
				if (column.isLocalRef()) {
					whereClause = " ( cast(xpath('/row/c"+column.getAttributeNumber()+"[@m=\""+xmlExpressionWithLocRef+"\"][not(text())]', THE_RECORD) as VARCHAR) != '{}' OR "+column.getColumnName() + " IS NULL ) ";
				} else {
					whereClause = " ( cast(xpath('/row/c"+column.getAttributeNumber()+"[not(text())]', THE_RECORD) as VARCHAR) != '{}' OR "+column.getColumnName() + " IS NULL ) ";
				}
			} else {
				if ( column.getItypeDef() != null) {
					whereClause = constructItypeDefClause(result,column, conditions, noquote,"POSTGRESQL");
				}  else if (column.isLocalRef()) {
					whereClause = String.format(xFormatIfLocRefExpr, " = ");
				} else {
					whereClause = String.format(xFormatExpr, " = ");
				}
				result.addMultiValueColumn(column,jqlValues+1);
			}
			break;
		default:
			break;
		}
		// Reached only on the XPath path, after every case including default, so the shared
		// conditions object goes back to its defaults for the next column.
		conditions.restoreDefaultValues();
		return whereClause;
	}
	
	@Override
	public String getToNumericClause(String quote, boolean c) {
		if (c) {
			return "CAST(coalesce(" + quote + ", NULL) AS numeric)";
		} else {
			return "CAST(" + quote + " AS numeric)";
		}
	}
	
	@Override
	public String getVocDataTypeOfColumn(boolean metadataDatatypeIsCharacters) {
		// A true argument gives INTEGER and false gives VARCHAR(4000).
		if( metadataDatatypeIsCharacters )
		{
			return "INTEGER";
		}
		else
		{
			return "VARCHAR(4000)";
		}
	}
	
	@Override
	public String getAlterStmtNotnull(String tableName, String columnName, String changeTrueToStringLen) {
		//changeTrueToStringLen ignored for postgreSQL
		return String.format("ALTER TABLE %s ALTER COLUMN %s SET NOT NULL", tableName, columnName);
	}

	@Override
	public String getAlterStmtUniqueConstraint(String tableName, String columnName) {
		return String.format("ALTER TABLE %s ADD CONSTRAINT %s_%s UNIQUE(%s)",
				tableName, tableName, columnName, columnName);
	}
	
	@Override
	public String getCreateVOCStatment(String defaultvocTableName) {
		return "CREATE TABLE TAFJ_VOC (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD CLOB, ORCLFILENAME VARCHAR(300), ORCLDICTNAME VARCHAR(300), ISBLOB VARCHAR(1), ISRIGHTJUSTIFIED VARCHAR(1), ISREADONLY VARCHAR(1), ASSOCIATED VARCHAR(70), PDATEALIAS VARCHAR(70), OTHERATTRIBUTES VARCHAR(4000), TABLEID INT)"
				.replaceAll("CLOB", "VARCHAR");
	}
	
	
	@Override
	public String getVocInsertQuery() {
		return "INSERT INTO TAFJ_VOC (RECID,ORCLFILENAME,ORCLDICTNAME,ISRIGHTJUSTIFIED, ISBLOB, XMLRECORD,ISREADONLY,ASSOCIATED, PDATEALIAS, OTHERATTRIBUTES,TABLEID) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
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
		return 42703;
	}


	@Override
	public void getPromotedColStmts(PromotedColumn pc) {
	}
	
	
	@Override
	public String getReadForUpdateClause(String tableName, boolean isNowaitEnabled, boolean useSQL) {
		String forUpdate = null;
		String readForUpdateClause = " FOR UPDATE";
		if(useSQL)
		{
			tableName = tableName.replace("\"", "");
			forUpdate = String.format("SELECT RECID FROM \"%s\" WHERE RECID = ?" + readForUpdateClause, tableName);
		}
		else
		{
			forUpdate = " WHERE RECID = ?" + readForUpdateClause;
		}
		
		if(isNowaitEnabled)
		{
			forUpdate += " NOWAIT ";
		}
		return forUpdate;
	}

	@Override
	public int getErrorCodeNoWait() {
		return 50200;
	}

	@Override
	public String getDatabaseLocksQuery(String tableName, String schemaName) {
		return null;
	}

	@Override
	public int getErrorCodeDeadlock() {
		return 40001;
	}


	@Override
	public String getClearFileStmt(String tableName) {
		String delete = "DELETE FROM ";
		if(!tableName.startsWith("\""))
		{
			tableName = "\""+tableName+"\"";
		}
		return delete + tableName;
	}

	@Override
	public String getFunctionsVersionSQL()
	{
		// Calls the getversion database function, named with the session view prefix.
		return "SELECT "+ _sessionPrefixNameView +"getversion()";
	}

	/**
	 * getSelectIndexStatement returns this text for any file name, with a single bind parameter.
	 */
	private static final String SELECT_INDEX_STATEMENT = "SELECT COL_NAME(ic.object_id,ic.column_id) AS column_name "
			+ "FROM sys.indexes AS i INNER JOIN sys.index_columns AS ic "
			+ "ON i.object_id = ic.object_id AND i.index_id = ic.index_id "
			+ "WHERE i.object_id = OBJECT_ID(?)";

	@Override
	public String getSelectIndexStatement(String fileName) {
		return SELECT_INDEX_STATEMENT;
	}

	
	@Override
	public long getUniqueId(T24JDBCConnection connection, UniqueIdParams uniqueIdParams) {
		PreparedStatement stmt = null;
		long retId = 0;
		String sequenceName = uniqueIdParams.getSeqName();
		int incrementValue = uniqueIdParams.getIncrementValue();
		// The sequence name is concatenated into the SQL text. If nextval finds no sequence, it is
		// dropped and recreated from the parameters, then read again.
		String getSeqQuery  = "SELECT nextval('"+ sequenceName +"')" ;
		// Synchronizing on this instance means threads sharing the object fetch the next value and
		// recreate the sequence one at a time. Any SQLException, including a failed recreate, ends
		// in the catch below, which returns the absolute hash of a fresh java.rmi.server.UID
		// instead of a sequence value.
		try {
			synchronized (this) {
				ResultSet rs = null;
				try {
					stmt = connection.prepareStatement(getSeqQuery);
					rs = stmt.executeQuery();
				} catch (SQLException e) {
					logger.warn("Error getting sequence:",e);
					// Only a missing sequence (undefined table, 42P01) is recreated.
					if (!"42P01".equals(e.getSQLState())) throw e;
					// A failed DROP is ignored, so a sequence that is truly absent still goes on
					// to the CREATE.
					stmt = connection.prepareStatement("DROP SEQUENCE " + sequenceName);
					try {
						stmt.execute();
					} catch (SQLException e1) {
					}
					stmt.close();
					String max = new String();
					// MAXVALUE is added only for a positive maximum. For sequence S with increment
					// 1, minimum 1 and no cycle the statement is CREATE SEQUENCE S INCREMENT BY 1
					// MINVALUE 1  START WITH 1  NO CYCLE.
					if(uniqueIdParams.getMaxValue() > 0){
						max = " MAXVALUE " + uniqueIdParams.getMaxValue();
					}
					String cycleClause = " CYCLE ";
					if(!uniqueIdParams.isCycleSequence()){
						cycleClause = " NO CYCLE ";
					}
					String minClause = " MINVALUE " + uniqueIdParams.getMinValue() + " ";
					String sqlStatement = "CREATE SEQUENCE "
							+ sequenceName + " INCREMENT BY "
							+ incrementValue + minClause + max
							+ " START WITH "
							+ uniqueIdParams.getMinValue() + " "+cycleClause;
					stmt = connection.prepareStatement(sqlStatement);
					stmt.execute();
					stmt.close();
					stmt = connection.prepareStatement(getSeqQuery);
					rs = stmt.executeQuery();
				}
				// The statement is closed again in finally, which JDBC allows on an already closed
				// statement.
				rs.next();
				retId = rs.getLong(1);
				rs.close();
				stmt.close();
			}
		} catch (SQLException e) {
			return Math.abs(new UID().hashCode());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
			}
		}
		return retId;
	}

	@Override
	public String convertTableName(String fileName) {
		if (fileName.charAt(0) != '"' && !fileName.equalsIgnoreCase("tafj_voc")) {
			int dotIndex = fileName.indexOf('.');
			if (dotIndex != -1) {
				String s = fileName.substring(dotIndex + 1, fileName.length());
				// A table part that already starts with a quote has all its quotes removed before
				// it is quoted again, so it is not quoted twice.
				if (s.charAt(0) == '"') {
					s = s.replace("\"", "");
				}
				fileName = "\"" + fileName.substring(0, dotIndex) + "\"."
						+ "\"" + s + "\"";
			} else {
				fileName = "\"" + fileName + "\"";
			}
		}
		return fileName;
	}
	
	public String convertTableName(String tableName, String schemaName){
		// TAFJ_VOC stays unquoted here, but a non-null schema is still prefixed in quotes, as in
		// "S"."T".
		if (tableName.charAt(0) != '"' && !tableName.equalsIgnoreCase("tafj_voc")) {
			tableName = "\"" + tableName + "\"";
		}
		if (schemaName != null) {
			tableName = "\"" + schemaName + "\"" + "." + tableName;
		}
		return tableName;
	}
	
	
	 
	/**
	 * Read once per instance from the system properties. The default is a message text rather than
	 * a code, and getTimeoutErrorCode returns it unchanged.
	 */
	private String sTimeoutErrorCodes = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.h2.timeout.error.code","Statement was canceled or the session timed out");
	
	@Override
	public String getTimeoutErrorCode() 
	{
		return sTimeoutErrorCodes;
	}

	@Override
	public String getCreateTableQueueStatment(String tableName) {
		String tmTableName = convertTableName(tableName);
		// Queue table: the RECID key plus one non-null VARCHAR payload column named RECORD.
		return String.format("CREATE TABLE %s (RECID VARCHAR(255)  NOT NULL PRIMARY KEY,RECORD VARCHAR NOT NULL)", tmTableName);
	}
	
	@Override
	public String getCreateTableQueueManagerStatment(String tableName) {
		String convertedTableName = convertTableName(tableName);
		return String.format("CREATE TABLE %s (RECID VARCHAR(10) NOT NULL PRIMARY KEY, NAME VARCHAR(255) NOT NULL, STATUS VARCHAR(10))", convertedTableName);
	}
	
	public String getSelectQueueLogJob(String tableName, String status) {
		String tmTableName = convertTableName(tableName);
		// The status is placed inside a quoted literal as given, and FOR UPDATE locks every row it
		// selects until the transaction ends.
		return String.format("SELECT RECID FROM %s WHERE STATUS = '%s' FOR UPDATE", tmTableName, status);
	}

	@Override
	public String getVocSelectQuery() {
		return "SELECT RECID, ORCLFILENAME, ORCLDICTNAME, ISBLOB, ISRIGHTJUSTIFIED,ISREADONLY,ASSOCIATED,PDATEALIAS, OTHERATTRIBUTES, XMLRECORD,TABLEID FROM TAFJ_VOC WHERE RECID = ? ";
	}

	public boolean doesSqlErrorMatch(SQLException err,DatabaseErrors errCode)  	
	{  
		// A null SQLState never matches. Otherwise the state is compared with the code chosen by
		// errCode, and kinds without a branch, such as view or synonym, return false.
		if(err.getSQLState() !=null && errCode == DatabaseErrors.ERROR_CODE_TABLE_DOESNT_EXIST) 
			return err.getSQLState().equalsIgnoreCase(ERROR_CODE_TABLE_DOESNT_EXIST);
		else if(err.getSQLState() !=null && errCode == DatabaseErrors.ERROR_CODE_TABLE_ALREADY_EXIST) 
			return err.getSQLState().equalsIgnoreCase(ERROR_CODE_TABLE_ALREADY_EXIST);
		else if(err.getSQLState() !=null && errCode == DatabaseErrors.ERROR_CODE_DEADLOCK_DETECTED) 
			return err.getSQLState().equalsIgnoreCase(ERROR_CODE_DEADLOCK_DETECTED);
		else if(err.getSQLState() !=null && errCode == DatabaseErrors.ERROR_CODE_FIELD_DOESNT_EXIST)
			return err.getSQLState().equalsIgnoreCase(ERROR_CODE_FIELD_DOESNT_EXIST);
		else if(err.getSQLState() !=null && errCode == DatabaseErrors.ERROR_CODE_LOCKING_NOWAIT)
			return err.getSQLState().equalsIgnoreCase(ERROR_CODE_LOCKING_NOWAIT);
		else if(err.getSQLState() !=null && errCode == DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)
			return err.getSQLState().equalsIgnoreCase(ERROR_CODE_UPDATE_CONFLICT_ON_TABLE);
		else
			return false;

	}

	@Override
	public String getMultiValueSavingQuery(jQLColumn column, String sqlQuery, String columnName) 
	{
		// A column whose table data type prints as "J" is expanded with jsonb_array_elements_text,
		// one row per array element. Other columns split the text on the VM() separator with
		// string_to_array and unnest it into rows.
		if (column.getTableDataType().toString().equals("J")) {
			return "SELECT "+columnName+" jsonb_array_elements_text(a.result) FROM (SELECT "+column.getColumnName()+"result FROM " +sqlQuery+ ")a";
		}
		return "SELECT "+columnName+" unnest(string_to_array(a.result, VM())) FROM (SELECT "+column.getColumnName()+"result FROM " +sqlQuery+ ")a";
	}


	@Override
	public int getErrorCodeSynonymDoesntExist() {
		return -1;
	}


	@Override
	public int getErrorCodeViewDoesntExist() {
		return -1;
	}
	
	public String getSelectQueueDataStatement(String tableName){
		String tmTableName = convertTableName(tableName);
		// SKIP LOCKED LIMIT 1 claims the lowest RECID that no other transaction has locked and
		// locks it, so concurrent consumers do not take the same row.
		return String.format("SELECT RECID,RECORD FROM %s ORDER BY RECID FOR UPDATE SKIP LOCKED LIMIT 1",tmTableName);
	}
	
	public String getSelectSampleRowsStatement(String tableName,int noOfRows, int start){
		String tmTableName = convertTableName(tableName);
		// As in the other databases, the second and third arguments are the first and last row,
		// inclusive.
		return String.format("SELECT RECID FROM (SELECT RECID, ROW_NUMBER() OVER (ORDER BY RECID) AS R FROM %s ) A WHERE R BETWEEN %s AND %s",tmTableName,noOfRows,start);
	}

	@Override
	public boolean checkCodeInt(int devErrCode, int[] dbErrCode, Exception exception) {
		if(dbErrCode !=null) {
			for (int i=0;i<dbErrCode.length;i++) {
				if(dbErrCode[i]==devErrCode){
					return true;
				}
			}
		}
		if(devErrCode == 0  && (exception !=null && exception.getMessage().contains("unique constraint"))) {
			return true;
		}
		return false;
	}

	@Override
	public String getMergeStmtString3col(String tableName, jTable table) {
		// Upsert with ON CONFLICT (RECID): the binds are RECID, record, and the record again for
		// the update. For TAFJ_VOC the name stays unquoted and the table id is written into the
		// SQL as a literal.
		if ("TAFJ_VOC".equals(tableName)) {
			return String.format("INSERT INTO %s (RECID, XMLRECORD, TABLEID) VALUES (?, ?,'%s') ON CONFLICT (RECID) DO UPDATE SET XMLRECORD = ?", tableName, table.getTableDescItem().get_TableId());
		} else {
			return String.format("INSERT INTO \"%s\" (RECID, XMLRECORD) VALUES (?, ?) ON CONFLICT (RECID) DO UPDATE SET XMLRECORD = ?", tableName);
		}
	}

	@Override
	public String getMergeStmtClob3col(String tableName, jTable table) {
		if ("TAFJ_VOC".equals(tableName)) {
			return String.format("INSERT INTO %s (RECID, XMLRECORD, TABLEID) VALUES (?, ?, '%s') ON CONFLICT (RECID) DO UPDATE SET XMLRECORD = ?", tableName, table.getTableDescItem().get_TableId());
		} else {
			return String.format("INSERT INTO \"%s\" (RECID, XMLRECORD) VALUES (?, ?) ON CONFLICT (RECID) DO UPDATE SET XMLRECORD = ?", tableName);
		}
	}

	@Override
	public String getMergeStmtXMLorClob(String tableName, jTable table) {
		if ("TAFJ_VOC".equals(tableName)) {
			return String.format("INSERT INTO %s (RECID, XMLRECORD, TABLEID) VALUES (?, ?, '%s') ON CONFLICT (RECID) DO UPDATE SET XMLRECORD = ?", tableName, table.getTableDescItem().get_TableId());
		} else {
			return String.format("INSERT INTO \"%s\" (RECID, XMLRECORD) VALUES (?, ?) ON CONFLICT (RECID) DO UPDATE SET XMLRECORD = ?", tableName);
		}
	}

	/**
	 * With useTransactFieldJson, paths point into the THE_RECORD document as the JSON provider
	 * lays it out. Otherwise the column itself holds a JSON array in which "<NULL>" marks empty
	 * values. Non-numeric criteria, and any LIKE, are JSON-encoded and wrapped in double quotes so
	 * they become jsonpath strings: ABC with == on column COL gives jsonb_path_exists(COL,'$?(@ ==
	 * "ABC")').
	 */
	private String getMultiValueJSONWhereClause(JQLtoSQLResult result,
			jQLColumn column, TableType tableType,
			jQLConditions conditions) {
		String whereClause = null;
		
		int jqlValues = result.JQLValue.size();
		String NULL_DATA = "\"<NULL>\"";
		String propertyXPATH =  jSystem.convertNameJQLField(this,  column.getOriginalColumnName()); 
		String notClause = new String();
		// 62 = LIKE, 63 = NOT LIKE
		boolean noquote = column.isNumeric() && conditions.getTokenType() != 62 && conditions.getTokenType() != 63;
		String whereCriteria = escapeSqlLiteral(conditions.getWhereCriteria() == null ? null
				: noquote ? conditions.getWhereCriteria() : "\"" + jsonEncode(conditions.getWhereCriteria(), tableType, null) + "\"");
		String computeLengthClause = null;
		String emptyValue = null;

		String templateWithQuotes = null;
		String template = null;
		String nullClause = null;
		String neNullClause = null;
		String localRefNullClause = null;
		String localRefNeNullClause = null;
		String columnPath = null;
		String jsonPath = null;
		if (useTransactFieldJson) {
			// The local-reference index in the path is zero-based: local reference 3 gives
			// LocalRef[2].localRef[*].
			String jsonPathStr = "LocalRef[%s].localRef[*]";
			String columName = Util.camelCase(column.getOriginalColumnName(), false);
			String fileName = jSystem.getApplicationNameFromJ4FileName(((jTableDescriptor) result.getProperty("VocItem")).getRecId());
			columnPath = getJsonProvider().getJsonPathForColumn(fileName, columName);
			template = " (jsonb_path_exists(\"THE_RECORD\",'$.%s?(@.double() %s \"%s\".double())')) ";
			templateWithQuotes = " (jsonb_path_exists(\"THE_RECORD\",'$.%s?(@ %s %s)')) ";
			emptyValue = "\"\"";
			// In this layout a value counts as null when the quoted column equals '' or when its
			// path is absent from the record.
			nullClause = "\"" + column.getOriginalColumnName().replace(".", "_") + "\" = '' OR " + String.format("NOT (jsonb_path_exists(\"THE_RECORD\",'$.%s'))", columnPath);
			neNullClause = String.format(templateWithQuotes, columnPath, "!=", emptyValue);
			jsonPath = String.format(jsonPathStr, column.getlocalRefPos() - 1);
			localRefNullClause = String.format(templateWithQuotes, jsonPath, "==", emptyValue) + " OR " + String.format("NOT (jsonb_path_exists(\"THE_RECORD\",'$.%s'))", jsonPath);
			localRefNeNullClause = String.format(templateWithQuotes, jsonPath, "!=", emptyValue);
		}
		else {
			columnPath = column.getColumnName();
			template = " jsonb_path_exists(%s,'$?(@.double() %s \"%s\".double())') ";
			templateWithQuotes = " jsonb_path_exists(%s,'$?(@ %s %s)') ";
			neNullClause = String.format(templateWithQuotes, columnPath, "!=", NULL_DATA);
			// In the array layout null means at least one "<NULL>" element and no element
			// different from it.
			nullClause = String.format(templateWithQuotes, columnPath, "==", NULL_DATA) + " AND NOT " + neNullClause;
			jsonPath = String.format(columnPath, column.getlocalRefPos() - 1);
			localRefNullClause = propertyXPATH + " ='<NULL>' OR " + propertyXPATH + " IS NULL";
			localRefNeNullClause = String.format(templateWithQuotes, jsonPath, "!=", NULL_DATA);

		}
		// Numeric comparisons convert both sides with .double(), so > 5 gives '$?(@.double() >
		// "5".double())'. Other comparisons compare the JSON values directly.
		template = noquote ? template : templateWithQuotes;
		String propertyName = column.isLocalRef() ? jsonPath : columnPath;
		String propertyNullClause = column.isLocalRef() ? localRefNullClause : nullClause;
		String propertyNeNullClause = column.isLocalRef() ? localRefNeNullClause : neNullClause;
		if ( column.getItypeDef() != null ) {
			// I-type columns return at once, after resetting the conditions, and pass a null
			// length clause.
			whereClause = constructItypeDefClause(result,column, conditions, computeLengthClause,"POSTGRESQL");
			conditions.restoreDefaultValues();
			return whereClause;
		}

		// token types: 62 LIKE, 63 NOT LIKE, 124 >, 125 <=, 126 >=, 127 !=, 128 <, 129 =
		switch (conditions.getTokenType()) {
		// NOT LIKE prefixes "NOT" to the template and falls through into LIKE.
		case 63:
			notClause = "NOT";

		case 62:
			// The pattern comes from the inherited getJsonLikeCondition and is tested with
			// like_regex. In the array layout "- '<NULL>'" removes string elements equal to <NULL>
			// before the test.
			String value = escapeSqlLiteral(getJsonLikeCondition(conditions));
			if (useTransactFieldJson) {
				whereClause = String.format(notClause+template, propertyName, "like_regex", value);
			} else {
				whereClause = String.format(notClause+template, "jsonbbuildarray("+propertyName+")-'<NULL>'", "like_regex", value);
			}
			result.addMultiValueColumn(column,jqlValues + 1);
			break;

		case 128:
			// < and <= also accept null or absent values through the OR, while > and >= do not.
			whereClause = "(" + String.format(template, propertyName, "<", whereCriteria) + " OR " + propertyNullClause  + ")";
			result.addMultiValueColumn(column,jqlValues + 1);
			break;
		case 124:
			whereClause = String.format(template, propertyName, ">", whereCriteria);
			result.addMultiValueColumn(column,jqlValues + 1);
			break;

		case 125:
			whereClause = "(" + String.format(template, propertyName, "<=", whereCriteria) + " OR " + propertyNullClause  + ")";
			result.addMultiValueColumn(column,jqlValues + 1);
			break;
		case 126:
			whereClause =  String.format(template, propertyName, ">=", whereCriteria);
			result.addMultiValueColumn(column,jqlValues + 1);
			break;
		case 129:
			// A null test uses the prepared null clause alone and takes no bind value, so the
			// column is not registered.
			if (conditions.isNullColExpr()) {
				whereClause = propertyNullClause;
			} else {
				whereClause = String.format(template, propertyName, "==", whereCriteria);
				result.addMultiValueColumn(column,jqlValues + 1);
			}
			break;
		case 127:
			if (conditions.isNENullColExpr()) {
				whereClause = propertyNeNullClause;
			} else {
				// Only the array-layout branch registers the column through addMultiValueColumn.
				if (useTransactFieldJson) {
					whereClause = "(" + String.format(template, propertyName, "!=", whereCriteria) + " OR " + propertyNullClause + ")";
				} else {
					whereClause = "(" + String.format(template, "jsonbbuildarray("+propertyName+")-'<NULL>'", "!=", whereCriteria) + " OR " + propertyNullClause  + ")";
					result.addMultiValueColumn(column,jqlValues + 1);
				}
			}
			break;
		default:
		}
		conditions.restoreDefaultValues();
		return whereClause;
	}

	private static String escapeSqlLiteral(String value) {
		// Doubles single quotes for a SQL literal, so O'Neil becomes O''Neil. Null passes through
		// as null.
		return value == null ? null : value.replace("'", "''");
	}

	private static String escapeXPathInSqlLiteral(String value) {
		return escapeSqlLiteral(escapeSqlLiteral(value));
	}
	
	private char[] readJsonb(jTable table,ResultSet resultSet, String columnName) throws SQLException,
	IOException {
		String json = resultSet.getString(columnName);
		char[] dynRecord = null;
		if(useTransactFieldJson){
			// With useTransactFieldJson the JSON provider converts the text using the table's
			// record id. Otherwise the session helper reads the indexed JSON layout back into a
			// dynamic record.
			dynRecord = getJsonProvider().toDynArray(table.getTableDescItem().getRecId(),json.toCharArray()).toCharArray();
		}else{
			dynRecord = _session.jvHelper.getDYNRecordWithIndex(jVarFactory.get(json), false)
					.toString().toCharArray();
		}
		return dynRecord;
	}
	
	@Override
	public String getMergeStmtJsonb(String tableName, jTable table) {
		// Like the other upserts, but both record binds are cast to JSONB.
		if ("TAFJ_VOC".equals(tableName)) {
			return String.format("INSERT INTO %s (RECID, XMLRECORD, TABLEID) VALUES (?, ?::JSONB, '%s') ON "
					+ "CONFLICT (RECID) DO UPDATE SET XMLRECORD = ?::JSONB", tableName, table.getTableDescItem().get_TableId());
		} else {
			return String.format("INSERT INTO \"%s\" (RECID, XMLRECORD) VALUES (?, ?::JSONB) "
					+ "ON CONFLICT (RECID) DO UPDATE SET XMLRECORD = ?::JSONB", tableName);
		}
	}

	@Override
	public String getViewExtractValueMultiValueStatement(TableType defaultTableType,  FieldInfo fieldInfo) {
		int attrNo  = fieldInfo.attributeNumber;
		String aliasName = fieldInfo.getAlias();
		// BLOB tables return the whole record column. VARCHAR, CLOB and other types call the
		// prefixed extractValueJS with -1 as its third argument. JSON uses jsonb_path_query on the
		// camel-case field name, or, in the array layout, the element keyed by the attribute
		// number as text: alias a and attribute 3 give (a.XMLRECORD->'3').
		if (defaultTableType == TableType.TWO_COLUMN_BLOB) {
			return String.format("%s.XMLRECORD ", aliasName);
		} else if (defaultTableType == TableType.TWO_COLUMN_VARCHAR || defaultTableType == TableType.TWO_COLUMN_CLOB) {
			return String.format("%sextractValueJS(%s.XMLRECORD, %s, -1)", _sessionPrefixNameView, aliasName, attrNo);
		} else if (defaultTableType == TableType.TWO_COLUMN_JSON) {
			if (useTransactFieldJson) {
				return String.format("jsonb_path_query(%s.XMLRECORD,'$.%s')", aliasName, Util.camelCase(fieldInfo.fieldName, true));
			} else {
				return String.format("(%s.XMLRECORD->'%s')", aliasName, attrNo);
			}
		}else {
			return String.format("%sextractValueJS(%s.XMLRECORD, %s, -1)", _sessionPrefixNameView, aliasName, attrNo);
		}
	}
	
	@Override
	public String getViewExtractValueStatement(TableType defaultTableType, FieldInfo fieldInfo) {
		int attrNo  = fieldInfo.attributeNumber;
		String aliasName = fieldInfo.getAlias();
		// Single-value form. In the JSON array layout the first element is taken as text, <NULL>
		// is turned into SQL NULL by NULLIF, and the result is cast to VARCHAR(4000):
		// NULLIF(a.XMLRECORD->'3'->>0,'<NULL>')::VARCHAR(4000).
		if (defaultTableType == TableType.TWO_COLUMN_BLOB) {
			return String.format("%sextractValueJB(%s.XMLRECORD, %s, 0)", _sessionPrefixNameView, aliasName, attrNo);
		} else if (defaultTableType == TableType.TWO_COLUMN_VARCHAR || defaultTableType == TableType.TWO_COLUMN_CLOB) {
			return String.format("%sextractValueJS(%s.XMLRECORD, %s, 0)", _sessionPrefixNameView, aliasName, attrNo);
		} else if (defaultTableType == TableType.TWO_COLUMN_JSON) {
			if (useTransactFieldJson) {
				return String.format("(%s.XMLRECORD->>'%s')::VARCHAR(4000)", aliasName, Util.camelCase(fieldInfo.fieldName, false));
			} else {
				return String.format("NULLIF(%s.XMLRECORD->'%s'->>0,'<NULL>')::VARCHAR(4000)", aliasName, attrNo);
			}
		} else {
			return String.format("%sextractValueJS(%s.XMLRECORD, %s, 0)", _sessionPrefixNameView, aliasName, attrNo);
		}
	}

	@Override
	public String getViewExtractValueLocalRefStatement(TableType defaultTableType, FieldInfo fieldInfo) {
		int attrNo  = fieldInfo.attributeNumber;
		int locRef = fieldInfo.locRefNumber;
		String aliasName = fieldInfo.getAlias();
		// XML tables select the first c element whose m attribute equals the local reference
		// number. The JSON forms index the reference from zero, so reference 2 is read at position
		// 1.
		if (defaultTableType == TableType.TWO_COLUMN_XML) {
			return String.format("extractValue(%s.XMLRECORD,'/row/c%s["
					+ "@m=\"%s\"][1]')", aliasName, attrNo,locRef);				

		} else if (defaultTableType == TableType.TWO_COLUMN_BLOB) {
			return String.format("%sextractValueJB(%s.XMLRECORD, %s, %s)", _sessionPrefixNameView, aliasName, attrNo, locRef);
		} else if (defaultTableType == TableType.TWO_COLUMN_VARCHAR || defaultTableType == TableType.TWO_COLUMN_CLOB) {
			return String.format("%sextractValueJS(%s.XMLRECORD, %s, %s)", _sessionPrefixNameView, aliasName, attrNo, locRef);
		} else if (defaultTableType == TableType.TWO_COLUMN_JSON) {
			if (useTransactFieldJson) {
				return String.format("jsonb_path_query(%s.XMLRECORD,'$.LocalRef[%s].localRef')->>0", aliasName, locRef - 1);
			} else {
				return String.format("NULLIF(%s.XMLRECORD->'%s'->%s->>0,'<NULL>')::VARCHAR(4000)", aliasName, attrNo, locRef - 1);
			}
		} else {
			return String.format("%sextractValueJS(%s.XMLRECORD, %s, %s)", _sessionPrefixNameView, aliasName, attrNo, locRef);
		}
	}

	@Override
	public String getViewExtractValueMultiValueLocalRefStatement(TableType defaultTableType, FieldInfo fieldInfo) {
		int attrNo  = fieldInfo.attributeNumber;
		int locRef = fieldInfo.locRefNumber;
		String aliasName = fieldInfo.getAlias();
		// The multi-value local-reference form returns null for any table type not listed.
		if (defaultTableType == TableType.TWO_COLUMN_XML) {
			return String.format("extract(%s.XMLRECORD,'/row/c%s["
					+ "@m=\"%s\"]')", aliasName, attrNo, locRef);				

		} else if (defaultTableType == TableType.TWO_COLUMN_VARCHAR || defaultTableType == TableType.TWO_COLUMN_CLOB) {
			return String.format("%sextractValueJS(%s.XMLRECORD, %s, %s)", _sessionPrefixNameView, aliasName, attrNo, locRef);
		} else if (defaultTableType == TableType.TWO_COLUMN_BLOB) {
			return String.format("%sextractValueJB(%s.XMLRECORD, %s, %s)", _sessionPrefixNameView, aliasName, attrNo, locRef);
		} else if (defaultTableType == TableType.TWO_COLUMN_JSON) {
			if (useTransactFieldJson) {
				return String.format("jsonb_path_query(%s.XMLRECORD,'$.LocalRef[%s].localRef')->>0", aliasName, locRef - 1);
			} else {
				return String.format("%s.XMLRECORD->'%s'->%s", aliasName, attrNo, locRef - 1);
			}
		} else {
			return null;
		}
	}


	@Override
	public String addNullOrderbyClause(String viewSyntax, String orderByColumn) 
	{
		// Columns other than RECID get explicit null ordering: a DESC column gets NULLS LAST and
		// any other column gets ASC NULLS FIRST, so NAME gives "NAME ASC NULLS FIRST, ". The check
		// is a substring test, so a column whose name contains RECID is also left unmodified.
		// getDefaultUnionClause removes these suffixes again.
		if (orderByColumn.contains("RECID") == false) {
			if (orderByColumn.contains(" DESC")) {
				return viewSyntax + orderByColumn + " NULLS LAST, ";
			} else {
				return viewSyntax + orderByColumn + " ASC NULLS FIRST, ";
			}

		} else {
			return viewSyntax + orderByColumn + ", ";
		}

	}

	/**
	 * Runs the BSELECT projection. It puts the bind values into the SQL as literals, replaces the
	 * SELECT RECID head with the columns named after WITH in the JQL statement, runs the query,
	 * and flattens every column of every row into one field-mark-separated list. That list goes to
	 * SELECT to produce the returned select list.
	 */
	@Override
	public jSelectList executeSQLQueryForbSelect(JQLtoSQLResult jqlResult, jSelectList list, jTableDescriptor currentViewDescriptor, T24JDBCConnection conn, JDBCSpecific dbSpecific) {

	
		PreparedStatement pstmt = null;
		jVar output = jVarFactory.get("");
		ResultSet rs = null;
		String originalSqlQuery = jqlResult.JQLStatement;
		String  tmpsqlQuery;
		StringBuffer dynQuery = new StringBuffer("SELECT ");

		String sqlStmt = jqlResult.getPropertyS("SQLStatement");
		jTable table = new jTable(_session, currentViewDescriptor);
		Hashtable dictItems = (Hashtable) jqlResult.getProperty("dictItems");
		if (dbSpecific instanceof SqlServerSpecific
				&& jqlResult.getSqlServerBindString() != null)
		{
			sqlStmt = jqlResult.getSqlServerBindString() + "\n" + sqlStmt;
		}
		try {

			if ( sqlStmt.contains("?")) {
				// A ? not followed by ( becomes an && marker, and the pieces are rejoined with
				// each value as a quoted literal with its quotes doubled. For example, A = ? AND B
				// = ? with values x and y gives A =  'x'  AND B =  'y'. split drops a trailing
				// empty piece, so a statement ending in ? has no leftover tail.
				sqlStmt = sqlStmt.replaceAll("[?](?![(])", "&&");
				List sqlSplitList = Arrays.asList(sqlStmt.split("&&"));
				sqlStmt = "";
				for (int m = 0; m < jqlResult.JQLValue.size(); m++) {
					sqlStmt += (String) sqlSplitList.get(m) + " '" + String.valueOf(jqlResult.JQLValue.get(m)).replace("'", "''") + "' ";
				}
				if (sqlSplitList.size() > jqlResult.JQLValue.size()) {
					sqlStmt += (String) sqlSplitList.get(sqlSplitList.size() - 1);
				}
			}

			int i = -1;
			int k = 0;
			// WITH must be found past index 1 of the JQL statement. Otherwise the BSELECT_ERROR
			// property is set and an empty select list is returned without querying.
			i = originalSqlQuery.lastIndexOf("WITH ");
			if (i > 1) {
				tmpsqlQuery = originalSqlQuery.substring(i);
			} else {
				jqlResult.setProperty("BSELECT_ERROR", BasicErrors.ERROR_DATABASE_BSELECT_WIHOUT_COLUMNS.getErrorMsg());
				return output.getSelectList();
			}
			StringTokenizer tokens = new StringTokenizer(tmpsqlQuery, " ");
			int noOfTokens = tokens.countTokens();
			// The first four tokens starting at WITH are skipped, and k counts every token
			// consumed. A column gets ", " while k is below the token total and " " at the last
			// token: with 6 tokens, the tokens at k=5 and k=6 produce "SELECT c5, c6 ".
			tokens.nextToken(); 
			tokens.nextToken();
			tokens.nextToken();
			tokens.nextToken();
			k = 4;

			while (tokens.hasMoreTokens()) {
				String table_col = null;
				k = k + 1;
				String token = tokens.nextToken();
				// BY and the token after it are consumed without being selected. If BY is the last
				// token, nextToken throws, and the catch below reports it.
				if ("BY".equals(token)) {
					token = tokens.nextToken();
					k = k + 1;
				} else {
					String temp =null;

					// Dictionary items are resolved to their column name before both name
					// conversions. Any other token is converted as written.
					if (dictItems.containsKey(token)) {
						temp = ((jQLColumn) dictItems.get(token)).getColumnName();
						temp = jSystem.convertNameJQLField(dbSpecific, temp);
						temp = jSystem.convertEVALJQLField(conn.getDbSpecific(), temp);
						table_col = temp;
					} else {
						temp = jSystem.convertNameJQLField(dbSpecific,token);
						temp = jSystem.convertEVALJQLField(dbSpecific, temp);
						table_col = temp;
					}

					dynQuery = dynQuery.append(table_col);
					if (k < noOfTokens) {
						dynQuery.append(", ");
					} else {
						dynQuery.append(" ");
					}
				}
			}

			sqlStmt = sqlStmt.replace("SELECT RECID ", dynQuery.toString());
			int index = sqlStmt.toUpperCase().indexOf("FROM");

			// The column count is the number of comma-separated pieces before the first FROM, so
			// "SELECT a, b FROM" gives 2.
			int colCount = sqlStmt.substring(0,index).split(",").length;

			// One dialect class gets a forward-only cursor, and every other dialect gets a
			// scroll-insensitive one, both read-only.
			if (conn.getDbSpecific() instanceof NUODBSpecific) {
				pstmt = conn.prepareStatement(sqlStmt, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			} else {
				pstmt = conn.prepareStatement(sqlStmt, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);	
			}
			rs = pstmt.executeQuery();
			StringBuffer xmlRecordSb = new StringBuffer();
			while (rs.next()) {
				for (int x = 1; x <= colCount; x++) {
					CharArray xmlCharArr = null;
					String data = rs.getString(x);
					if (data != null && data.length() != 0) {
						// A value starting with < is wrapped in a placeholder row element so the
						// XML parser gets a single root. The buffer is cleared after each column.
						if (data.trim().startsWith("<")) {
							xmlRecordSb.append("<row id = 'fake'>");
							xmlRecordSb.append(data);
							xmlRecordSb.append("</row>");
							xmlCharArr = new CharArray(xmlRecordSb.toString());
						} else {
							xmlCharArr = new CharArray(data);
						}
					}

					if (table.getType() == TableType.TWO_COLUMN_XML && xmlCharArr != null) {
						xmlCharArr = jParser.parse(xmlCharArr.getInternal(),xmlCharArr.getOffset(), xmlCharArr.length());

					} else if(table.getType() == TableType.TWO_COLUMN_JSON && xmlCharArr !=null) {
						// For JSON tables the value is wrapped as {"1": value} so the session
						// helper can convert it as an indexed record.
						xmlRecordSb.append("{ \"1\": ");
						xmlRecordSb.append(data);
						xmlRecordSb.append("}");
						xmlCharArr = _session.jvHelper.getDYNRecordWithIndex(jVarFactory.get(xmlRecordSb.toString()), false)
								.toCharArray();
					}

					jVar recordVar = _session.VarCache.get(xmlCharArr);
					// VM and SM marks inside a value are both changed to FM, so every sub-value
					// becomes its own entry in the output list.
					recordVar.set(_session.getStatements().CHANGE(recordVar, _session.VarCache.get(ConstantsBasic.sVM),_session.VarCache.get(ConstantsBasic.sFM)));
					recordVar.set(_session.getStatements().CHANGE(recordVar, _session.VarCache.get(ConstantsBasic.sSM),_session.VarCache.get(ConstantsBasic.sFM)));
					output.append(recordVar);
					output.append(ConstantsBasic.sFM);
					xmlRecordSb.setLength(0);
				}
			}

			// Removes the FM appended after the last value.
			if (output != null && !output.toString().equals("") ) {
				String data = output.toString();
				output.set(data.substring(0,data.lastIndexOf(ConstantsBasic.sFM)));
			}
		} catch (Exception sqle) {
			// Any failure, from parsing or from the query, is logged with the final SQL and
			// rethrown as a DatabaseRuntimeException carrying the connection error code.
			this.logger.error("Error in executeSQLQueryForBSELECT: {} " + sqlStmt, sqle);
			throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[]{sqle});
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException ex) {
				}
			}
		}
		// The caller gets a select list, empty when no row matched.
		_session.getStatements().SELECT(output, output, null, 0);
		return output.getSelectList();
	}
		
	@Override
	public String jsonEncode(String value, TableType tableType, String stmt) {
		String encodedVal = null;
		String jqlPattern ="\\\\\\\\";
		// Only the JSON array layout is encoded. When stmt is given and, once the SELECT RECID
		// FROM head is removed, still names @ID or RECID, the value is returned unchanged.
		if (tableType == TableType.TWO_COLUMN_JSON && !useTransactFieldJson) {
			if (stmt != null) {
				String table = stmt.replace("SELECT RECID FROM ", "");
				if (table.contains("@ID") || table.contains("RECID")) {
					return value;
				}
			}

			// Backslashes not followed by a letter or digit are removed. A run of four backslashes
			// is split on backslash pairs and the pieces are joined with one backslash each: a,
			// four backslashes and b splits into a, empty and b, which rejoin as a followed by two
			// backslashes and b.
			if (value.contains(jqlPattern)) {
				int i = 0;
				List jqlSplitList = Arrays.asList(value.split(jqlPattern));
				encodedVal = ((String) jqlSplitList.get(0)).replaceAll("[\\\\](?![A-Za-z0-9])", "");
				while (i < jqlSplitList.size() - 1) {
					encodedVal+="\\"+((String) jqlSplitList.get(i+1)).replaceAll("[\\\\](?![A-Za-z0-9])", "");
					i++;
				}
			} else {
				encodedVal = value.replaceAll("[\\\\](?![A-Za-z0-9])", "");
			}

			value = Util.JSONEncode(encodedVal);
		}
		return value;
	}
	
	@Override
	public TableType getTableType (TableType defaultTableTypeParam ,boolean isDefaultTableType) {
		TableType defaultTableTypeMatch = defaultTableTypeParam;
		// Maps the requested type to the stored type, as in getCreateTableStatment.
		// Default-without-config, CLOB and VARCHAR become VARCHAR, as does XML when no default is
		// configured. BLOB stays BLOB. JSON, a configured default starting with "JSON", and XML
		// under such a default become JSON. For example, XML with the default "JSONB" gives
		// TWO_COLUMN_JSON. Any other type is returned unchanged.
		if ( (isDefaultTableType && defaultTableType == null)  || defaultTableTypeParam == TableType.TWO_COLUMN_CLOB
				|| defaultTableTypeParam == TableType.TWO_COLUMN_VARCHAR || (defaultTableTypeParam == TableType.TWO_COLUMN_XML && defaultTableType == null)) {
			defaultTableTypeMatch = TableType.TWO_COLUMN_VARCHAR;
		} else if (defaultTableTypeParam == TableType.TWO_COLUMN_BLOB) {
			defaultTableTypeMatch = TableType.TWO_COLUMN_BLOB;
		} else if ((isDefaultTableType && defaultTableType.startsWith("JSON")) || defaultTableTypeParam == TableType.TWO_COLUMN_JSON || ( defaultTableTypeParam == TableType.TWO_COLUMN_XML && defaultTableType.startsWith("JSON"))) {
			defaultTableTypeMatch = TableType.TWO_COLUMN_JSON;
		}
		return defaultTableTypeMatch;
	}

	/**
	 * Read once, when the class loads, so the setting applies to every instance in the JVM.
	 */
	private static Boolean useColNumericCast = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty(ConstantsKeyDatabase.KEY_PROP_COLUMN_NUMERIC_CAST, ConstantsKeyDatabase.DEFAULT_PROP_COLUMN_NUMERIC_CAST));
	
	@Override
	public String getColNumericClause(String quote) { 
		// When enabled, "?" becomes CAST(? AS numeric). Otherwise the operand is returned
		// unchanged.
		if(useColNumericCast){
			return getToNumericClause(quote,false);
		} else {
			return quote;
		}
	}
	
	@Override
	public String getMatchesClause(String clause, String standardValue) { 
		// A null standard value leaves a bind placeholder, and any other value is inlined as an
		// escaped literal. The tafjmatches result is compared to '1' when the numeric cast is on
		// and to 1 otherwise: clause X and value A'B with the cast off give (
		// <prefix>tafjmatches(X,'A''B') = 1 ).
		String lValue = standardValue;
		if (lValue == null) {
			lValue = "?";
		} else {
			lValue = "'" + escapeSqlLiteral(lValue) + "'";
		}
		String rValue="1";
		if (useColNumericCast) {
			rValue="'1'";
		}
		return "( " + _sessionPrefixNameView + "tafjmatches(" + clause + "," + lValue + ")" + " = " + rValue + " )";
	}
	
	@Override
	public ArrayList<String> getIndexStatementsForDESTables(String fileName) {
		ArrayList<String> indexStatements = new ArrayList<String>();		
		// The index names use the file name unquoted, while the table name is quoted. IF NOT
		// EXISTS lets the statements run again without error.
		indexStatements.add(String.format("CREATE INDEX IF NOT EXISTS %s_TIMES ON \"%s\" (PARTITIONID, PROCESSEDTIME)", fileName, fileName));
		indexStatements.add(String.format("CREATE INDEX IF NOT EXISTS %s_KEY ON \"%s\" (PARTITIONID, RECID)", fileName, fileName));
		return indexStatements; 
	}
	
	@Override
	public String getDefaultUnionClause(jTableDescriptor parentFT, jTableDescriptor currentFT, String query) {
		String exterinalQuery = "SELECT RECID FROM ( ";
		StringBuffer queryToExecute = new StringBuffer();
		String orderByRewritten = "";	
		String header = "";
		String header2 = "";
		String orderBy = "";
		String query2Header;
		// The table name after the first FROM is replaced by a %s placeholder, filled with the
		// parent and current view names at the end.
		int fromIdx = query.indexOf(" FROM ");
		int whereIdx = query.indexOf(" WHERE ");
		String temp = query.substring(fromIdx + " FROM ".length(), query.length());
		query.substring(whereIdx + " WHERE ".length(), query.length());
		query2Header = query.substring(0, fromIdx) + " FROM %s ";
		
		if ( query.contains("ORDER BY") )
		{
			// The null-ordering suffixes added by addNullOrderbyClause are stripped, and the
			// wrappers are removed so that the ordering columns can be selected in the inner
			// queries and sorted on outside.
			orderBy = query.substring(query.indexOf("ORDER BY") + "ORDER BY".length(), query.length() );
			orderBy = orderBy.replace(" ASC NULLS FIRST", "");
			orderBy = orderBy.replace(" DESC NULLS LAST", " DESC");
			orderBy = orderBy.replace(",NULL", ""); 
			orderByRewritten = orderBy;
			orderBy = ConvertOrderByClauseToStandard(orderBy, true);
			
			if ( orderBy.trim().isEmpty() == false || orderByRewritten.trim().startsWith("RECID") == true ) {
				if ( orderBy.trim().isEmpty() == false )
				{
					header = "SELECT RECID, " + orderBy + " FROM (";
					query2Header = query.substring(0, fromIdx) + ", " + orderBy + " FROM %s ";
				} else if ( orderByRewritten.trim().equals("RECID") == false )
				{	
					header = "SELECT RECID FROM (";
					query2Header = query.substring(0, fromIdx) + " FROM %s ";
				}
			}
		}
		// Text after the first space following the table name is kept. Its % signs are doubled so
		// that the final String.format turns them back into single %.
		int indexOfDollar = temp.indexOf(" ");
		String originalQueryAfterFrom = "";
		if (indexOfDollar != -1)
		{
			originalQueryAfterFrom = temp.substring(indexOfDollar, temp.length() );
			originalQueryAfterFrom = originalQueryAfterFrom.replace("%", "%%");
		}
		String query2OrderBy = new String();
		int ind = -1;
		
		temp = query2Header + originalQueryAfterFrom;
		ind = temp.indexOf("ORDER BY"); 
		// When the query has ORDER BY, the inner query is cut before it, and the ordering is
		// rebuilt for the outer level with RECID added as a tie-breaker (RECID DESC when the
		// original ended with it). Numeric casts on RECID are then removed.
		if ( ind > 0 ) {
			query2Header = temp.substring(0, ind - 1);
			
			orderBy = ConvertOrderByClauseToStandard(orderByRewritten, false);
			if ( orderByRewritten.trim().startsWith("RECID") == false )
				if ( orderByRewritten.contains(", RECID DESC") == false )
					if ( orderBy.trim().isEmpty() == false )
						query2OrderBy = "ORDER BY" + orderBy + ",  RECID";
					else
						query2OrderBy = temp.substring(ind, temp.length() );
				else if ( orderBy.trim().isEmpty() == false )
					query2OrderBy = "ORDER BY" + orderBy + ",  RECID DESC";
				else
					query2OrderBy = temp.substring(ind, temp.length() );
			else
				if ( orderBy.trim().isEmpty() == false )
					query2OrderBy = "ORDER BY RECID" + orderBy;
				else
					query2OrderBy = temp.substring(ind, temp.length() );
			query2OrderBy = query2OrderBy.replace("CAST(RECID AS numeric)", "RECID");
			
			temp = query2Header;
		}
		String associationAlias = parentFT.getAssociation();
		StringBuffer query2 = new StringBuffer();
		header2 = orderBy.trim().isEmpty() ? exterinalQuery : header;
		String query1Rewritten = temp;
		
		// With an association and a PDATE alias, only the second half of the union is rewritten by
		// TranslateToPDATE, using the alias with dots changed to underscores.
		if (associationAlias != null) { 
			String PDATE = parentFT.getPDateAlias();
			if (PDATE != null) {
				PDATE = convertFieldName(Util.replaceAll(PDATE, ".", "_"));
				query1Rewritten = TranslateToPDATE(query1Rewritten, PDATE);
			}
		} 
		query2.append(header2).append(query1Rewritten).append(" ) b ");
		// The closing " ) c" is added only when ordering columns exist, which matches the extra
		// SELECT ... FROM ( head opened for them.
		queryToExecute.append(" ) a  UNION ").append(query2).append(query2OrderBy).append(orderBy.trim().isEmpty() == true ? "" : " ) c").toString();
		
		queryToExecute.insert(0, exterinalQuery + header + temp);
		query=queryToExecute.toString();

		// The first %s takes the parent view name with its schema, and the second takes the
		// current view name without a schema.
		String f1 = parentFT.getViewName(_session.prefixNameView);
		String f2 = currentFT.getViewNameWithoutSchema(_session.prefixNameView);
		query = String.format(query, f1, f2);
		return query;
	}
	
	private String ConvertOrderByClauseToStandard(String orderBy, boolean hasRECID) {
		// Strips casts, function wrappers, closing parentheses and RECID to leave bare column
		// names. For example, " CAST(coalesce(AMT, NULL) AS numeric), RECID" with hasRECID false
		// becomes " AMT, NULL) AS numeric), RECID", then " AMT), RECID", then " AMT, RECID", and
		// finally " AMT".
		if ( hasRECID )
			orderBy = orderBy.replace(" RECID DESC,", "").replace(" DESC", "");
		else
			orderBy = orderBy.replace(", RECID DESC", "");
		
		orderBy = orderBy.replace(",0)) ", "");
		orderBy = orderBy.replace("CAST(coalesce(","");
		orderBy = orderBy.replace(", NULL) AS numeric","");
		orderBy = orderBy.replace("CAST(","");
		orderBy = orderBy.replace("AS numeric","");
		orderBy = orderBy.replace("tafjrightjustify(","");
		orderBy = orderBy.replace("TO_DATE(","");
		orderBy = orderBy.replace("TO_CHAR(","");
		orderBy = orderBy.replace(",'YYYYMMDD'","");
		orderBy = orderBy.replace(")","");
		orderBy = orderBy.replace(",  RECID","");
		orderBy = orderBy.replace(", RECID","");
		orderBy = orderBy.replace("RECID","");
		
		return orderBy;
	}
	

	@Override
	public String getViewName(String prefixNameView, String schema, String fileName){
		// Schema and prefixed file name are quoted separately: "S"."Vfile".
		return "\"" + schema + "\"" + "." + "\"" + prefixNameView + fileName + "\"";
	}
	
	@Override
	public String getCreateTableStatment(String fileName, String tableSpaceName, String tablePrefix, boolean defaultTableType, TableType tableType) {
		return getCreateTableStatment(fileName, tableSpaceName, defaultTableType, tableType);
	}
}

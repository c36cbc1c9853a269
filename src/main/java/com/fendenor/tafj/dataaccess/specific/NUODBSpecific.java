/*
 * Supplies the SQL dialect for one database behind the data-access layer. It builds SQL text for
 * tables, views, queues, the TAFJ_VOC catalogue and sequences, maps the framework's abstract data
 * types to JDBC types, and turns result-set rows back into the internal record character form.
 * Most methods only build strings: they quote table names through convertTableName and return
 * statements with JDBC placeholders that the caller binds. A few read settings from the TAFJSystem
 * singleton: timeout codes, optimistic locking and truncate-on-clear. read picks its path from the
 * table type, and getUniqueId reads a sequence and creates it on first failure while holding this
 * instance's lock.
 */
package com.fendenor.tafj.dataaccess.specific;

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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Besides the methods it overrides, it relies on inherited members declared outside this class:
 * _session, _sessionPrefixNameView, logger, defaultFormatter, indexTableSpaceName, the ERROR_CODE_
 * fields and getMultiValueWhereClause.
 */
public class NUODBSpecific extends AbstractSpecific {

	private static final long serialVersionUID = -7761218644522231439L;
	// The following error codes are ORACLE error codes.
	static final String ORA_NO_WAIT_ERROR = "ORA-00054";
	/**
	 * containsMessage picks one of these codes by its err number, from 1 to 6, and checks whether
	 * the exception message contains that code as a substring.
	 */
	static final String ORA_STRING_CAT_TOO_LONG = "ORA-01489";
	static final String ORA_FETCH_OUT_OF_SEQUENCE_ERROR = "ORA-01002";
	static final String ORA_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR = "ORA-00942";
	static final String ORA_CONSTRAINT_VIOLATION_ERROR = "ORA-00001";
	static final String ORA_VALUE_TOO_LARGE_FOR_COLUMN = "ORA-12899";
	
	/**
	 * The double-quoted alias keeps the column label exactly XMLRECORD, which is the label read
	 * later uses to fetch the value by name.
	 */
	private final static String SELECT_XML_STRING = "SELECT XMLRECORD \"XMLRECORD\" FROM ";
	private final static String SELECT_RECID_XML_STRING = "SELECT RECID, XMLRECORD \"XMLRECORD\" FROM ";
	
	/**
	 * The six placeholders are bound in the listed column order, RECID first and TABLEID last.
	 */
	protected static final String VOC_INSERT_QUERY = "INSERT INTO TAFJ_VOC"
		+ "(RECID, ORCLFILENAME, ORCLDICTNAME, ISBLOB, ISRIGHTJUSTIFIED,TABLEID) "
		+ "VALUES(?,?,?,?,?,?)";
	
	/**
	 * The WHERE placeholder is the sixth and last, so RECID is bound after the five SET values.
	 */
	protected static final String VOC_UPDATE_QUERY = "UPDATE TAFJ_VOC " +
		"SET ORCLFILENAME = ?, ORCLDICTNAME = ?, ISBLOB = ?, ISRIGHTJUSTIFIED = ?,TABLEID = ? " +
		"WHERE RECID = ?";
	
	/**
	 * Returned by getVocSelectQuery; it yields ten columns for the single RECID bound to the one
	 * placeholder.
	 */
	protected static final String VOC_SELECT_QUERY = "SELECT RECID, ORCLFILENAME, ORCLDICTNAME, ISBLOB," +
		" ISRIGHTJUSTIFIED,ISREADONLY,ASSOCIATED,PDATEALIAS, OTHERATTRIBUTES,TABLEID FROM TAFJ_VOC WHERE RECID = ? ";
	
	/**
	 * The backward-compatible read of the same row yields only the first five of those columns.
	 */
	protected static final String VOC_BC_SELECT_QUERY = "SELECT RECID, ORCLFILENAME, ORCLDICTNAME, ISBLOB, ISRIGHTJUSTIFIED FROM TAFJ_VOC WHERE RECID = ? ";
	
	private final static String CREATE_FILE_CLAUSE_IS_BLOB = " (RECID VARCHAR(255) NOT NULL, XMLRECORD STRING, PRIMARY KEY (RECID))";
	private final static String CREATE_FILE_CLAUSE = " (RECID VARCHAR(255) NOT NULL, XMLRECORD STRING, PRIMARY KEY (RECID))";
	
	//Reads the index names defined on a table.
	private final static String SELECT_INDEX_STATEMENT = "SELECT INDEXNAME FROM SYSTEM.INDEXFIELDS WHERE TABLENAME=?";
	
	/**
	 * Read once when the instance is built; when the property is unset the value is an empty
	 * string, and getTimeoutErrorCode hands it back unchanged.
	 */
	private String sTimeoutErrorCodes = TAFJSystem.getInstance().getProperty(
			"temn.tafj.jdbc.nuodb.timeout.error.code", "");
	
	/**
	 * STRING, XML and CLOB all map to LONGVARCHAR and the SQL type STRING, so the JDBC layer
	 * cannot tell them apart. NUMBER maps to BIGINT and INT, DATE to DATE, and UNKNOWN carries no
	 * SQL name.
	 */
	public static enum DATATYPE implements IDataType {
		STRING(Types.LONGVARCHAR, "STRING"), XML(Types.LONGVARCHAR, "STRING"), CLOB(Types.LONGVARCHAR, "STRING"), NUMBER(
				Types.BIGINT, "INT"), DATE(Types.DATE, "DATE"), UNKNOWN(Types.NULL, null);

		private String JDBCType = null;
		private int JDBCNumericType = Types.NULL;

		DATATYPE(int numericType, String typeName) {
			this.JDBCType = typeName;
			this.JDBCNumericType = numericType;
		}

		@Override
		public int intValue() {
			return this.JDBCNumericType;
		}

		@Override
		public String toString() {
			// UNKNOWN is the only constant with a null name, so calling toString on it, for
			// instance when it is placed in DDL, raises this RuntimeException.
			if (this.JDBCType == null) {
				throw new RuntimeException("JDBCType Not Set.");
			}
			return this.JDBCType;
		}
	}

	public NUODBSpecific(jSession inSession) {
		super(inSession);
		
		// Each inherited code field receives the decimal text of the matching getter, so
		// getErrorCodeTableDoesntExist returning -25 stores "-25". The view code is also -25, so
		// both fields hold the same text.
		ERROR_CODE_TABLE_DOESNT_EXIST = String.valueOf(getErrorCodeTableDoesntExist());
		ERROR_CODE_TABLE_ALREADY_EXIST = String.valueOf(getErrorCodeTableAlreadyExist());
		ERROR_CODE_DEADLOCK_DETECTED = String.valueOf(getErrorCodeDeadlock());
		ERROR_CODE_FIELD_DOESNT_EXIST = String.valueOf(getErrorCodeFieldDoesntExist());
		ERROR_CODE_VIEW_DOESNT_EXIST = String.valueOf(getErrorCodeViewDoesntExist());
		ERROR_CODE_SYNONYM_DOESNT_EXIST = String.valueOf(getErrorCodeSynonymDoesntExist());
		ERROR_CODE_LOCKING_NOWAIT = String.valueOf(getErrorCodeNoWait());
		// These two codes have no getter and are set as literals. The -5 code also appears among
		// the duplicate-key codes.
		ERROR_CODE_UPDATE_CONFLICT_ON_TABLE = String.valueOf("-24");
		ERROR_CODE_TABLE_HAS_CHANGED = String.valueOf("-5");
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
	public String getColumnQuery(String database) {
		// The argument is placed as is, with no quoting and no owner stripping, and the query has
		// no WHERE clause, so it returns every row and column.
		return "SELECT " + "*" + " FROM " + database;
	}

	@Override
	public String getBackCompatibityVocInsertQuery() {
		// Six placeholders with ISRIGHTJUSTIFIED before ISBLOB, an order that differs from
		// VOC_INSERT_QUERY; callers must bind to match this statement.
		return "INSERT INTO TAFJ_VOC " +
		"(RECID,ORCLFILENAME,ORCLDICTNAME,ISRIGHTJUSTIFIED, ISBLOB, XMLRECORD) " +
		"VALUES (?,?,?,?,?,?)";
	}

	@Override
	public String getBackCompatibityVocUpdateQuery() {
		return "UPDATE TAFJ_VOC " +
		"SET ORCLFILENAME=?, ORCLDICTNAME = ?, ISRIGHTJUSTIFIED = ?, ISBLOB = ? " +
		"WHERE RECID=?";
	}

	@Override
	public char[] read(ResultSet rs, jTable table) throws SQLException {
		char[] returnValue = null;
		char[] theXMLChars = null;

		TableType type = table.getType();
		try {
			// Multi-column tables are rebuilt from their mapped columns. Every other table type
			// reads the single XMLRECORD column by label.
			if (type == TableType.MULTI_COLUMN_ALL) {
				theXMLChars = readMultiColumn(rs,
						table.getTableDescItem().getMetadata().getColumnItems());
				returnValue = theXMLChars;
				theXMLChars = null;	
			} else {
				try {
					String xmlString = rs.getString("XMLRECORD");
	
					// A SQL NULL record becomes an empty char array rather than null, so callers
					// always get an array back.
					if (xmlString == null) {
						theXMLChars = new char[0];
					} else {
						theXMLChars = xmlString.toCharArray();
					}
					returnValue = theXMLChars;
					theXMLChars = null;
				} catch (Exception e) {
					// Any failure here, including a missing XMLRECORD column, reaches the caller
					// as an SQLException that wraps the cause.
					throw new SQLException(e);
				}
			}
		} catch (ClassCastException cce) {
			// A ClassCastException from either branch is logged and then rethrown unchanged.
			logger.error("Error while retrieving record.", cce);
			throw cce;
		}
		
		return returnValue;
	}
	
	private char[] readMultiColumn(ResultSet rs, ArrayList<jTableMetaDataItem> metaDatas)
	throws SQLException
	{
		char[] returnValue;
		// The size counts all metadata items, mapped or not, while idx counts only processed
		// mapped columns. The idx < size test therefore holds on every pass, and every mapped
		// column, including the last, is followed by an attribute mark. For example, two mapped
		// columns with values "A" and NULL give A, mark, mark.
		int metaDataSize = metaDatas.size();
		CharArrayWriter xmlCAW = new CharArrayWriter();
	
		// Columns are looked up by name; un-mapped columns (attributeNumber == 0)
		// are skipped. Each value is followed by an attribute mark.
		int idx = 0;
		for (jTableMetaDataItem metaData : metaDatas) {
			// Items with attribute number 0 are skipped without advancing idx or writing a mark,
			// so they take no position in the record.
			if (metaData.getAttributeNumber().intValue() == 0) {
				continue;
			}
			String ormName = metaData.getDictItemNameOrcl();
			try {
				int dataType = metaData.getJdbcType();
				switch (dataType) {
				case Types.NVARCHAR:
				case Types.BIGINT:
				case Types.LONGVARCHAR:
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.DOUBLE:
				case Types.VARCHAR:
				case Types.OTHER:
				case Types.JAVA_OBJECT:
				{
					// A NULL column still writes its mark, so later fields keep their attribute
					// positions.
					String field = rs.getString(ormName);
					if (field != null) {
						xmlCAW.append(field);
						if (idx < metaDataSize) xmlCAW.append(ConstantsBasic.AM);
					} else {
						if (idx < metaDataSize) xmlCAW.append(ConstantsBasic.AM);
					}
					break;
				}
				case Types.NULL:
					// A column typed NULL is not read from the result set at all; it contributes
					// only an empty field.
					if (idx < metaDataSize) xmlCAW.write(ConstantsBasic.AM);
					break;
				case Types.BLOB: {
					Object theBlob = null;
					try {
						theBlob = readBlob(rs, ormName);
					} catch (IOException e) {
						// The IOException message is kept in the SQLException, but the original
						// exception is not chained as its cause.
						throw new SQLException("Unable to read BLOB: " + e.getMessage());
					}
					try {
						xmlCAW.write((char[]) theBlob);
					} catch (IOException ignore) {}
					theBlob = null;
					if (idx < metaDataSize) xmlCAW.write(ConstantsBasic.AM);
					break;
				}
				case Types.DATE: {
					Date date = rs.getDate(ormName);
					if (date == null) {
						if (idx < metaDataSize) xmlCAW.append(ConstantsBasic.AM);
					} else {
						// Non-null dates are written as text through the inherited
						// defaultFormatter, and a NULL date becomes an empty field.
						xmlCAW.append(defaultFormatter.format(date));
						if (idx < metaDataSize) xmlCAW.append(ConstantsBasic.AM);
					}
					break;
				}
				default:
					// Any other JDBC type aborts the whole record read with its numeric type code
					// in the message.
					throw new SQLException("Unrecognized java.sql.Type: " + dataType);
				}
				idx++;
			}
			catch (SQLException e) {
				throw e;
			}
		}
		returnValue = xmlCAW.toCharArray();

		return returnValue;
	}
	
	@Override
	public Blob createBlob(T24JDBCConnection in, jVar value)
	throws SQLException, IOException 
	{
		Blob rval = in.createBlob();
		// JDBC blob positions start at 1, so writing begins at the first byte.
		OutputStream os = rval.setBinaryStream(1l);
		byte[] ba = Util.toByteArrayPick(value.toCharArray().getInternal(), null);
		// A null conversion result is replaced with an empty array, so the blob is created empty
		// rather than failing.
		if (ba == null) ba = new byte[0];
		os.write(ba, 0, ba.length);
		os.flush();
		os.close();
		ba = null;
		return rval;
	}

	@Override
	public Object createClob(T24JDBCConnection in, jVar value)
	throws SQLException, IOException 
	{
		// The value bound for a CLOB column is the plain string form of the jVar, matching the
		// STRING column type used in the DDL.
		return value.toString();
	}
	
	@Override
	public Object createXml(T24JDBCConnection in, String xmlString, jVar data) throws SQLException {
		// The object to bind for XMLRECORD is the string form of data.
		return data.toString();
	}
	
	public char[] readBlob(ResultSet rs, String recid)
	throws SQLException, IOException 
	{
		throw new RuntimeException("Method not available.");
	}

	@Override
	public char[] readClob(ResultSet rs, String recid)
	throws SQLException, IOException 
	{
		throw new RuntimeException("Method not available.");
	}
	
	@Override
	public boolean containsMessage(SQLException e, int err) {
		boolean rval = false;
		
		// An err outside 1 to 6 matches no case and returns false.
		switch (err) {
		case 1:
			rval = (e.getMessage().contains(ORA_VALUE_TOO_LARGE_FOR_COLUMN));
			break;
		case 2:
			rval = (e.getMessage().contains(ORA_NO_WAIT_ERROR));
			break;
		case 3:
			rval = (e.getMessage().contains(ORA_STRING_CAT_TOO_LONG));
			break;
		case 4:
			rval = (e.getMessage().contains(ORA_FETCH_OUT_OF_SEQUENCE_ERROR));
			break;
		case 5:
			rval = (e.getMessage().contains(ORA_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR));
			break;
		case 6:
			rval = (e.getMessage().contains(ORA_CONSTRAINT_VIOLATION_ERROR));
			break;
		}
		
		return rval;
	}

	@Override
	public String getInsertClob(String tableName, jTable table) {
		return null;
	}
	
	@Override
	public String getInsertString(String tableName, jTable table) {
		// Placeholders are record first and id second. For example, "OWN.F_X" gives INSERT INTO
		// "F_X"(XMLRECORD, RECID) VALUES (?,?).
		return "INSERT INTO " + convertTableName(tableName) + "(" +
			"XMLRECORD" + ", " + "RECID" + ") VALUES (?,?)";
	}
	
	@Override
	public String getUpdateClob(String tableName, jTable table) {
		return null;
	}

	@Override
	public String getUpdateString(String tableName, jTable table) {
		// Same binding order as the insert: record, then id.
		return "UPDATE " + convertTableName(tableName) + " SET " +
			"XMLRECORD" + " = ? WHERE " + "RECID" + " = ?";
	}

	@Override
	public int getVarCharMaxLength() {
		// 2028 * 1024 = 2,076,672 characters.
		return (2028 * 1024);
	}

	@Override
	public String getReadClause(jTable arg) {
		// Only the SELECT and FROM part is built; any WHERE clause has to be appended by the
		// caller.
		return SELECT_XML_STRING + convertTableName(arg.getTableName());
	}
	
	@Override
	public String getReadClauseWithID(jTable arg) {
		return SELECT_RECID_XML_STRING + convertTableName(arg.getTableName());
	}

	@Override
	public int[] getErrorCodeDuplicateKey() {
		// Any of these three driver codes is treated as a duplicate key, including -5, which the
		// constructor also stores as the table-has-changed code.
		return new int[] { -27, 23000, -5 };
	}
	
	public String getIsNotNullClause() {
		return " IS NOT NULL";
	}
	
	@Override
	public String getIsNullClause(String jdbcField, jQLColumn column) {
		return jdbcField + " IS NULL";
	}
	
	@Override
	public TableType getDefaultTableType() {
		return TableType.TWO_COLUMN_VARCHAR;
	}
	
	@Override
	public String getDefaultRenameStatement(String fromTableName, String toTableName) {
		// The table named by the second argument is renamed to the first; ("A","B") gives RENAME
		// TABLE B TO A. Neither name is quoted here.
		return "RENAME TABLE " + toTableName + " TO " + fromTableName;
	}
	
	@Override
	public IDataType getJDBCTypeForDataType(String arg) {
		int rval = Types.NULL;
		// Matching is exact and case sensitive, so "CLOB" or "string" returns UNKNOWN, whose
		// toString throws. A null argument raises NullPointerException.
		if (arg.equals("STRING")) {
			return DATATYPE.STRING;
		} else if (arg.equals("NUMBER")) {
			return DATATYPE.NUMBER;
		} else if (arg.equals("XML")) {
			return DATATYPE.XML;
		} else if (arg.equals("DATE")) {
			return DATATYPE.DATE;
		} else {
			return DATATYPE.UNKNOWN;
		}
    }
	
	@Override
	public StringBuffer getCreateViewStatement(String dictName, String fileName, jTable fileTable) {
		
		TableType type = fileTable.getType();
		jTableDescriptor descriptor = fileTable.getTableDescItem();
		
		String table = descriptor.getSchema();
		table = descriptor.getDatabase();
						
		String reserved = null;
				
		// The statement begins CREATE VIEW with the session view prefix joined directly to
		// fileName, and ends after the select list and a newline. It is returned as a StringBuffer
		// so the caller can continue it.
		StringBuffer viewQuery = new StringBuffer("CREATE VIEW ").append(_session.prefixNameView).append(fileName).append(" as\n");
		viewQuery.append("SELECT ");
		
        if (type == TableType.THREE_COLUMN) {
			// For 3 columns it is simple (note that dictName and the view are not used)
        	viewQuery.append("a.RECID" + ", ");
        	// XMLRECORD is selected twice, once under the alias THE_RECORD and once under its own
        	// name. For MULTI_COLUMN_ALL no columns are written at all.
        	viewQuery.append("a.XMLRECORD" + " \"THE_RECORD\", ");
        	viewQuery.append("a.XMLRECORD");
        	
        } else if (type == TableType.MULTI_COLUMN_ALL) {
        	// For the old multi column is a work in progress
		} else {
			viewQuery.append("a.RECID" + ", ");
        	viewQuery.append("a.XMLRECORD" + " \"THE_RECORD\", ");
        	viewQuery.append("a.XMLRECORD");
        }
		viewQuery.append("\n");
		return viewQuery;
	}
	
	@Override
	public String convertTableName(String fullName) {
		String returnName = "";

		// Everything up to the first dot is dropped, and the rest is wrapped in double quotes
		// unless it already starts with one. For example, OWN.F_X gives "F_X" and "F_X" stays as
		// it is. An empty name, or one ending in the dot, makes charAt throw
		// StringIndexOutOfBoundsException.
		int index = fullName.indexOf('.');
		String owner = null;
		if (index != -1) {
			owner = fullName.substring(0, index);
			fullName = fullName.substring(index+1, fullName.length());
			if (fullName.charAt(0) != '\"') {
				fullName = "\"" + fullName + "\"";
			}	
			returnName = fullName;
		} else {
			if (fullName.charAt(0) != '\"') {
				fullName = "\"" + fullName + "\"";
			}	
			returnName = fullName;
		}
		
		return returnName;
	}
	
	@Override
	public Object createXml(T24JDBCConnection in, String xmlString)
			throws SQLException {
		// The XML text is passed through as a plain string for binding.
		return xmlString;
	}
	
	@Override
	public String getCreateTableROStatment(String tableName, boolean isIndex, TableType type)
	{
		// The read-only variant is the only path here that passes isPdate as true, giving the
		// table an extra PDATE DATE column.
		return getCreateTableStatment(tableName, isIndex, type, true);
	}

	@Override
	public String getCreateTableStatment(String tableName, boolean isIndex, TableType type)
	{
		// The plain overloads pass indexTableSpaceName as the storage clause, but the statement
		// text is decided by the table name and isPdate alone.
		return getCreateTableStatment(tableName, indexTableSpaceName, isIndex, type, false);
	}
	
	public String getCreateTableStatment(String tableName, boolean isIndex, TableType type, boolean isPdate)
	{
		return getCreateTableStatment(tableName, indexTableSpaceName, isIndex, type, isPdate);
	}
	
	@Override
	public String getCreateTableStatment(String tableName, String storageClause, boolean isIndex, TableType type)
	{
		return getCreateTableStatment(tableName, storageClause, isIndex, type, false);
	}
	
	public String getCreateTableStatment(String tableName, String storageClause, boolean isIndex, TableType type, boolean isPdate) {
		tableName = convertTableName(tableName);

		// For ("SCH.F_A", clause, false, type, true) this yields CREATE TABLE "F_A" (RECID
		// VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD STRING, PDATE DATE).
		String createStatement = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD STRING)";

		if( isPdate)
			return String.format("CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD STRING, PDATE DATE)", tableName);
		else
			return String.format(createStatement, tableName);

	}
	
	public int getErrorCodeTableDoesntExist() {
		return -25;
	}
	
	public int getErrorCodeTableAlreadyExist() {
		return -11;
	}
	
	public String getMultiValueXMLWhereClause(JQLtoSQLResult result, jQLColumn jQLcolumn, jQLConditions conditions)
	{
		String ret = null;
		
		TableType columnType = jQLcolumn.getTableDataType();
		
		// TWO_COLUMN_XML columns get null, meaning no clause. Every other type is handed to the
		// inherited getMultiValueWhereClause.
		if (columnType != TableType.TWO_COLUMN_XML) {
			ret = getMultiValueWhereClause(result, jQLcolumn, columnType, conditions);
		}
		return ret;
	}
	
	@Override
	public String getToNumericClause(String expStr, boolean binaryEquality) {
		if (binaryEquality) {
			// For expStr A, the result is " CAST( COALESCE(A,NULL) as double) ".
			// ConvertOrderByClauseToStandard strips exactly these wrappers back off ORDER BY text.
			return " CAST( COALESCE(" + expStr + ",NULL) as double) " ;
		} else {
			return " CAST(" + expStr + " as double) " ;
		}
	}
	
	public String getCreateVOCStatment(String tableName){
		// The replace turns XMLRECORD LONGVARCHAR into XMLRECORD STRING. The table name is always
		// TAFJ_VOC, whatever argument is given.
		return ("CREATE TABLE TAFJ_VOC"+ " (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD LONGVARCHAR, ORCLFILENAME VARCHAR(300), "
		+"ORCLDICTNAME VARCHAR(300), ISBLOB VARCHAR(1), ISRIGHTJUSTIFIED VARCHAR(1), ISREADONLY VARCHAR(1), ASSOCIATED VARCHAR(70), PDATEALIAS VARCHAR(70), OTHERATTRIBUTES VARCHAR(4000), TABLEID INT)").replace("LONGVARCHAR", "STRING");
	}
	
	@Override
	public String getVocInsertQuery() {
		// Eleven placeholders, in an order that differs from VOC_INSERT_QUERY: ISRIGHTJUSTIFIED
		// comes before ISBLOB, and XMLRECORD is sixth.
		return "INSERT INTO TAFJ_VOC " +
		"(RECID,ORCLFILENAME,ORCLDICTNAME,ISRIGHTJUSTIFIED, ISBLOB, XMLRECORD,ISREADONLY,ASSOCIATED, PDATEALIAS, OTHERATTRIBUTES,TABLEID) " +
		"VALUES (?,?,?,?,?,?,?,?,?,?,?)";
	}

	@Override
	public String getVocUpdateQuery() {
		// Nine SET values followed by RECID as the tenth placeholder.
		return "UPDATE TAFJ_VOC " +
		"SET ORCLFILENAME=?, ORCLDICTNAME = ?, ISRIGHTJUSTIFIED = ?, ISBLOB = ?, ISREADONLY = ?,ASSOCIATED = ?, PDATEALIAS = ?, OTHERATTRIBUTES = ?, TABLEID = ? WHERE RECID=?";
	}
	
	public String getTemplate3ColumnsString() {
		// The %s sits inside double quotes, so callers must format in a bare name without quotes.
		// The three two-value templates produce identical text.
		return "INSERT INTO \"%s\"(XMLRECORD, RECID) "
		+ " VALUES (?,?)";
	}
	
	public String getTemplate3ColumnsClob() {
		return "INSERT INTO \"%s\"(XMLRECORD, RECID) "
		+ " VALUES (?,?)";
	}
	
	public String getTemplate2Columns() {
		return "INSERT INTO \"%s\"(XMLRECORD, RECID) "
		+ " VALUES (?,?)";
	}
	
	public String getTemplate1Columns() {
		// Only the key is inserted; the row has no record value.
		return "INSERT INTO \"%s\"(RECID) "
		+ " VALUES (?)";
	}
	
	public int getErrorCodeFieldDoesntExist() {
		return -54;
	}
	
	public int[] getErrorCodeConcurenteUpdateKey() {
		// -32 is also the NOWAIT code, so a lock refused under NOWAIT and a concurrent update are
		// reported with the same number.
		int[] codes = { -32 };
		return codes;
	}

	@Override
	public void getPromotedColStmts(PromotedColumn thecolumn) {
		// empty for now
	}
	
	/**
	 * Builds the clause used to read a record for update.
	 * 
	 * @param currentTable table used when a full statement is needed
	 * @param inNoWait whether NOWAIT is appended to FOR UPDATE
	 * @param needTransientTable whether a full SELECT ... FOR UPDATE statement is returned
	 * @return the SELECT statement or the WHERE clause, with FOR UPDATE when the row is locked
	 */
	public String getReadForUpdateClause(String currentTable, boolean inNoWait, boolean needTransientTable) {
		// needTransientTable returns a full SELECT with the name inside quotes, so pass a bare
		// name. Otherwise only a WHERE fragment is built. On a consistent connection with
		// optimistic locking it carries no lock; in every other case FOR UPDATE is added, plus
		// NOWAIT when requested. For example, a non-consistent connection with inNoWait gives "
		// WHERE RECID = ? FOR UPDATE NOWAIT ".
		StringBuffer sb = new StringBuffer();
		// Read on every call, defaulting to true, so changing the property takes effect without
		// rebuilding this object.
		boolean useOptimisticLocking = TAFJSystem.getInstance().getProperty(
				"temn.tafj.locking.use.optimistic.for.existing.rows", true);
		if(needTransientTable) {
			sb.append(String.format("SELECT RECID FROM \"%s\" WHERE RECID = ? FOR UPDATE", currentTable));
			if (inNoWait) {
				sb.append(" NOWAIT ");  
			}
		} else {
			sb.append(" WHERE RECID = ? ");

			if(_session.getIsConsistentConnection() ) {
				// With optimistic locking no row lock is taken here
				if (useOptimisticLocking) {
					return sb.toString();
				}

				//--- for pessimistic/forced locking
				sb.append("FOR UPDATE");
				if(inNoWait)
					sb.append(" NOWAIT ");
			}else{
				// Without a consistent connection the row is always locked
				sb.append("FOR UPDATE");
				if(inNoWait)
					sb.append(" NOWAIT ");
			}
		}

		return sb.toString();
	}
	
	public int getErrorCodeNoWait() {
		return -32;
	}

	public String getDatabaseLocksQuery(String lockName, String query) {
		return null;
	}
	
	public int getErrorCodeDeadlock() {
		return 40001;
	}
	
	public String getClearFileStmt(String fileName) {
		String stmtQuote = "";
		// TRUNCATE is the default; setting the property to false yields a DELETE FROM with no
		// WHERE clause.
		if (TAFJSystem.getInstance().getProperty("temn.tafj.db.use.truncate.for.clearfile", true))
		{
			stmtQuote = "TRUNCATE TABLE ";
		} else {
			stmtQuote = "DELETE FROM ";
		}
		// Unlike convertTableName, no owner prefix is stripped, so A.B becomes the single quoted
		// identifier "A.B".
		if (!fileName.startsWith("\"")) {
			fileName = "\"" + fileName + "\"";
		}
		return stmtQuote + fileName;
	}
	
	/**
	 * Returns the SELECT statement that reads the version from the
	 * getVersion() database function.
	 * @return a String of SELECT SQL that returns a single item with the version
	 */
	public String getFunctionsVersionSQL(){

		// The inherited prefix is joined directly in front of getVersion() with no separator
		// added.
		return "SELECT " + _sessionPrefixNameView + "getVersion() FROM DUAL";

	}

	public String getSelectIndexStatement(String dbfileId)
	{
		// The same statement is returned for every dbfileId; the caller binds the table name to
		// its one placeholder.
		return  SELECT_INDEX_STATEMENT;
	}
	
	@Override
	public long getUniqueId(T24JDBCConnection theConnection,UniqueIdParams params) 
	{
		PreparedStatement theStatement = null;
		long theId = 0;
		String seqName = params.getSeqName(); 
		params.getIncrementValue();
		// The sequence name is placed into the SQL as given, without quoting.
		String theSQL = "SELECT NEXT VALUE FOR " + seqName + " FROM DUAL";
		try {
			// The lock is on this instance, so concurrent callers through the same object cannot
			// race the creation of the sequence.
			synchronized(this) { 
				ResultSet theRS;
				try {
					// The first attempt assumes the sequence exists; any SQLException from prepare
					// or execute leads to the create-and-retry path below.
					theStatement = theConnection.prepareStatement(theSQL);
					theRS = theStatement.executeQuery();
				} catch (SQLException sqle) {
					// The sequence is created when it cannot be read
					logger.warn("Error getting sequence:", sqle);
					// Creating fails when the sequence already exists, so an existing sequence
					// keeps its numbering and the failure falls back to a UID based id.
					
					String maxvalue = new String();
					if(params.getMaxValue()> 0){
						maxvalue = " MAXVALUE " + params.getMaxValue();
					}					
					// The new sequence starts at params.getMinValue(), and the same SELECT is then
					// run again.
					theStatement = theConnection.prepareStatement("CREATE SEQUENCE " + seqName + "  START WITH " + params.getMinValue());
					theStatement.execute();
					theStatement.close();
					theStatement = theConnection.prepareStatement(theSQL);
					theRS = theStatement.executeQuery();
				}
				// Only the first row's first column is read and returned as the id.
				theRS.next();
				theId = theRS.getLong(1);
				theRS.close();
				theStatement.close();
				
			}
		} catch (SQLException sqle) {
			// Any SQLException, including one from the create step, ends here, and the id becomes
			// the absolute value of a fresh UID's hash code instead of a sequence number.
			theId = Math.abs(new UID().hashCode());
			//Something went really wrong, fall back to a UID based id
		} finally {
			try {
				if (theStatement != null) {
					// This close runs on every path, including after the statement was already
					// closed on success.
					theStatement.close();
				}
			} catch (SQLException ignore) {}
		}
		return theId;
	}
	@Override
	public String getPickSampleQuery(String sample) {
		if (sample != null ) { 
			// For sample "10" this yields ROWNUM() <= 10; the text is placed in the SQL as given.
			return "ROWNUM() <= " + sample;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the timeout error code for the database
	 */
	@Override
	public String getTimeoutErrorCode() {
		return sTimeoutErrorCodes;
	}
	
	@Override
	public String getCreateTableQueueStatment(String  tableName)
	{
		tableName = convertTableName(tableName);
		// Queue rows need both a key and a non-null RECORD payload.
		return String.format( "CREATE TABLE %s (RECID VARCHAR(255)  NOT NULL PRIMARY KEY,RECORD STRING NOT NULL)",tableName);
	}
	
	@Override
	public String getCreateTableQueueLogStatment(String tableName)
	{
		tableName = convertTableName(tableName);
		// The log table holds only keys, and here RECID is STRING rather than VARCHAR(255).
		return String.format("CREATE TABLE %s (RECID STRING NOT NULL PRIMARY KEY)",tableName);
	}
	
	@Override
	public  String getCreateTableQueueManagerStatment(String  tableName)
	{
		tableName = convertTableName(tableName);
		return String.format("CREATE TABLE %s (RECID VARCHAR(10) NOT NULL PRIMARY KEY, NAME VARCHAR(255) NOT NULL, STATUS VARCHAR(10))" ,tableName);
	}
	
	public String getUpdateManagementStatment(String  tableName,int recId,String name,String status)
	{
		tableName = convertTableName(tableName);
		// All values are written into the SQL inside single quotes, and the int recId is formatted
		// as text. For example, (t, 7, "N", "RUN") ends with WHERE RECID = '7'.
		return String.format("UPDATE %s SET NAME = '%s', STATUS = '%s' WHERE RECID = '%s'",tableName,name,status,recId);
	}
	
	@Override
	public String getSelectQueueDataStatement(String  tableName)
	{
		tableName = convertTableName(tableName);
		// The table name appears twice. The subquery picks one row in random order, and the outer
		// query locks it with NOWAIT, so a row held by another session raises an error instead of
		// waiting.
		return  String.format("SELECT RECID,RECORD FROM %s WHERE RECID IN " 
				+ "(SELECT RECID FROM %s ORDER BY RAND() FETCH NEXT 1 ROWS ONLY ) FOR UPDATE NOWAIT", 
				tableName,tableName);
	}
	
	public String getSelectQueueLogJob(String tableName, String status)
	{	
		tableName = convertTableName(tableName);
		// The status is placed inside single quotes, and every matching row is locked with NOWAIT.
		return String.format("SELECT RECID FROM %s WHERE STATUS = '%s' FOR UPDATE NOWAIT ", tableName,status);
	}

	@Override
	public String getVocSelectQuery() {
		return VOC_SELECT_QUERY;
	}
	
	@Override
	public int getIncrementalValueForUniqueID() {
		return 1;
	}
	
	@Override
	public String getVocDataTypeOfColumn(boolean isFilterInteger) {
		// Integer filter columns are INT; all others are VARCHAR(4000).
		return  isFilterInteger?"INT" :"VARCHAR(4000)";	
	}
	
	/*
	 * Returns alter VOC statement
	 */
	@Override
	public String getVocAlterStmt() {
		// The caller formats the column definition into the %s.
		return "ALTER TABLE TAFJ_VOC ADD %s ";
	}
	
	/*
	 * Returns select statement for column
	 */
	@Override
	public String getVocColumnSelectStmt() {
		// The caller formats the column list into %s, and the query reads only the row whose RECID
		// is VOC.
		return "SELECT %s FROM TAFJ_VOC WHERE RECID='VOC'";
	}
	
	@Override
	public String getVocUpdateStatementForTableID() {
		return "UPDATE TAFJ_VOC SET TABLEID=? WHERE RECID=?";
	}
	@Override
	public String getAlterStmtUniqueConstraint(String tableName, String columnName) {
		// The constraint name is always tableIdUnique, and tableName is used as given, without
		// convertTableName quoting.
		return String.format("ALTER TABLE %s ADD CONSTRAINT tableIdUnique UNIQUE(%s)", tableName, columnName);
	}
	
	@Override
	public String getAlterStmtNotnull(String tableName, String columnName, String dataType) {
		// Only nullability changes; the column keeps its existing type.
		return String.format("ALTER TABLE %s ALTER COLUMN %s NOT NULL", tableName, columnName);
	}
	
	@Override
	public int getErrorCodeSynonymDoesntExist() {
		return -1;
	}
	
	@Override
	public int getErrorCodeViewDoesntExist() {
		return -25;
	}
	
	@Override
	public String getSelectSampleRowsStatement(String tableName, int fromPos, int toPos) {
		tableName = convertTableName(tableName);
		// Row numbers are assigned inside the subquery ordered by RECID. The outer filter keeps R
		// from fromPos to toPos inclusive, so (t, 1, 10) returns ten ids.
		return String.format("SELECT RECID FROM (SELECT RECID,ROWNUM() AS R FROM  %s ORDER BY RECID) WHERE R BETWEEN %s AND %s",tableName, fromPos, toPos );
	}
	
	@Override
	public String getMergeStmtString3col(String tableName, jTable table) {
		// REPLACE INTO inserts the row or overwrites the one with the same key. Note that the
		// binding order here is RECID then XMLRECORD, the reverse of getInsertString, and that the
		// name goes inside quotes.
		return String.format("REPLACE INTO \"%s\" ( RECID, XMLRECORD ) VALUES (?,?)", tableName);
    }
	
	@Override
	public String getMergeStmtClob3col(String tableName, jTable table) {
		return String.format("REPLACE INTO \"%s\" ( RECID, XMLRECORD ) VALUES (?,?)", tableName);
    }
	
	@Override
	public String getMergeStmtXMLorClob(String tableName, jTable table) {
		return String.format("REPLACE INTO \"%s\" ( RECID, XMLRECORD ) VALUES (?,?)", tableName);
    }
	
	@Override
	public String getMergeStmtJsonb(String tableName, jTable fileTable) {
		return null;
    }
	
	 /*
     * Hasn't been implemented at this point.
     */
    @Override
    public Object createJson(String tableName, String json, jVar data) throws SQLException {
		return null;
    }
	
	@Override
	public  String TranslateToPDATE() {
			// Renders the PDATE date column as YYYYMMDD text.
			return "DATE_TO_STR(PDATE,'YYYYMMDD')";
	}

	@Override
	 public String TranslateToPDATEWithAlias(String pDateAlias) {
			// The alias keeps the original column name in the result set, so code reading by that
			// name still finds it.
			return String.format("DATE_TO_STR(PDATE,'YYYYMMDD') AS  %s ", pDateAlias);
	}

	@Override
	public String TranslateToPDATE(String query,String column) {
		StringBuffer sqlQuery = new StringBuffer();
		try {
			// The query is split at the first " FROM ": the select list gets the aliased
			// expression and the rest gets the bare one. replaceAll treats column as a regular
			// expression. For example, column P_D in SELECT RECID, P_D FROM T WHERE P_D > 1 gives
			// SELECT RECID, DATE_TO_STR(PDATE,'YYYYMMDD') AS  P_D  FROM T WHERE
			// DATE_TO_STR(PDATE,'YYYYMMDD') > 1.
			int index = query.indexOf(" FROM ");
			sqlQuery.append(query.substring(0, index).replaceAll(column, TranslateToPDATEWithAlias(column)));
			sqlQuery.append(query.substring(index,query.length()).replaceAll(column, TranslateToPDATE()));
		} catch (Exception e) {
			sqlQuery.append(query.replaceAll(query, TranslateToPDATE()));
		}
		return sqlQuery.toString();
	}

	@Override
	public String getDefaultUnionClause(jTableDescriptor staticTDescItem, jTableDescriptor dlmTDescItem, String jQLQuery) {
		// Builds a UNION of the static table and the DLM table from one SQL query. The query's
		// SELECT and WHERE are reused on both sides, with %s placeholders for the two table or
		// view names.
		String defaultUnionClause = "SELECT RECID FROM ( ";
		StringBuffer dlmQuery = new StringBuffer();
		String dlmUnionClause = "";
		String unionClauseColumns = "";
		String jQLQueryOrderBy = "";
		String jQLQueryOrderByWithoutRECID = "";
		int fromPos = jQLQuery.indexOf(" FROM ");
		int wherePos = jQLQuery.indexOf(" WHERE ");

		// Separate statements for before and after the UNION
		String jQLQueryAfterFrom = jQLQuery.substring( fromPos + " FROM ".length(), jQLQuery.length() );
		String jQLQueryAfterWhere = jQLQuery.substring( wherePos + " WHERE ".length(), jQLQuery.length() );
		String orclSelectClause = jQLQuery.substring( 0, fromPos ) + " FROM %s ";
		String whereCondition = "";
		boolean isOrderByClause = false;

		if (jQLQuery.contains("ORDER BY")) {
			// The ORDER BY text is normalised, and ConvertOrderByClauseToStandard reduces it to
			// bare sort columns. Those columns are added to both inner select lists, so an ORDER
			// BY applied after the UNION can still refer to them.
			jQLQueryOrderBy = jQLQuery.substring(jQLQuery.indexOf("ORDER BY") + "ORDER BY".length(), jQLQuery.length());
			jQLQueryOrderBy = jQLQueryOrderBy.replace(" ASC NULLS FIRST",  "").replace(" DESC NULLS LAST",  " DESC").replace(",NULL",  "");
			jQLQueryOrderByWithoutRECID = jQLQueryOrderBy;
			jQLQueryOrderBy = ConvertOrderByClauseToStandard(jQLQueryOrderByWithoutRECID, true);
			if( !jQLQueryOrderBy.trim().isEmpty() || jQLQueryOrderByWithoutRECID.trim().startsWith("RECID")) { 
				if(!jQLQueryOrderBy.trim().isEmpty() ) {
					isOrderByClause = true;
					unionClauseColumns = "SELECT RECID, " + jQLQueryOrderBy + " FROM (";
					orclSelectClause = jQLQuery.substring( 0, fromPos ) + ", " + jQLQueryOrderBy + " FROM %s ";
				}
				else if (!jQLQueryOrderByWithoutRECID.trim().equals("RECID")) {
					unionClauseColumns = "SELECT RECID FROM (";
					orclSelectClause = jQLQuery.substring( 0, fromPos ) + " FROM %s ";
				}
			}
		}
		
		// The text after the first space following the table name, meaning the alias and the WHERE
		// clause, is kept and reattached after the %s placeholder.
		int aliasPos = jQLQueryAfterFrom.indexOf(' ');
		boolean hasWhereClause = jQLQuery.contains(" WHERE ");
		if (aliasPos != -1) {
			whereCondition = jQLQueryAfterFrom.substring(aliasPos, jQLQueryAfterFrom.length());
		}
		String unionOrderByClause = new String();
		String statement = orclSelectClause + whereCondition ;
		int orderbyPos = -1;
		// An ORDER BY found in the statement is cut off and moved after the UNION, with RECID or
		// RECID DESC appended as the final sort key. Sort columns that begin with RECID are
		// instead placed after RECID.
		if (( orderbyPos = statement.indexOf("ORDER BY")) > 0) {
			String statementWithoutOrderBy = statement.substring(0, orderbyPos - 1);
			jQLQueryOrderBy = ConvertOrderByClauseToStandard(jQLQueryOrderByWithoutRECID, false);
			if(!jQLQueryOrderByWithoutRECID.trim().startsWith("RECID") ){
				if(jQLQueryOrderByWithoutRECID.contains(", RECID DESC")) {
					unionOrderByClause = jQLQueryOrderBy.trim().isEmpty()  ? statement.substring(orderbyPos, statement.length()) :"ORDER BY" + jQLQueryOrderBy + ", " + " RECID DESC";
				}else{ 
					unionOrderByClause = jQLQueryOrderBy.trim().isEmpty()  ? statement.substring(orderbyPos, statement.length()) :"ORDER BY" + jQLQueryOrderBy + ", " + " RECID";
				}
			}
			else{
				unionOrderByClause = jQLQueryOrderBy.trim().isEmpty()  ? statement.substring(orderbyPos, statement.length()) :"ORDER BY RECID" + jQLQueryOrderBy;
			}
			statement = statementWithoutOrderBy;
		}

		String staticFileAssociation = staticTDescItem.getAssociation();
		StringBuffer dlmUnionClausee = new StringBuffer();
		String unionSelectColumns = ((jQLQueryOrderBy.trim().isEmpty()) ? defaultUnionClause : unionClauseColumns);
		String dlmSelectClause = statement;
		// When the static table has an association and a PDATE alias, the DLM side reads PDATE
		// through DATE_TO_STR. The alias's dots become underscores before convertFieldName is
		// applied.
		if (staticFileAssociation != null) {
			String staticFilePDateAlias = staticTDescItem.getPDateAlias();
			if (staticFilePDateAlias != null) {
				String pDateColumnName = convertFieldName(Util.replaceAll(staticFilePDateAlias, ".", "_"));
				dlmSelectClause = TranslateToPDATE(dlmSelectClause,pDateColumnName);
			}
		}
		dlmUnionClausee.append( " ) a  UNION " +  unionSelectColumns ).append(dlmSelectClause)
		.append( " ) b " )
		.append(' ')
		.append(unionOrderByClause)
		.append(jQLQueryOrderBy.trim().isEmpty() ? "" : " )")
		.toString();

		dlmUnionClause = dlmUnionClausee.toString();

		dlmQuery.append( defaultUnionClause + unionClauseColumns + statement).append(dlmUnionClause);
		String dlmQueryTemplate = dlmQuery.toString();
		String sharedTableName = null;
		String schemaName = staticTDescItem.getSchema();
		String orclRealName = null;
		
		// With no WHERE and no extra sort columns, the template is filled with base table names.
		// For example, SELECT RECID FROM F_X a WHERE RECID = ? gives SELECT RECID FROM ( SELECT
		// RECID FROM %s  a WHERE RECID = ? ) a  UNION SELECT RECID FROM ( SELECT RECID FROM %s  a
		// WHERE RECID = ? ) b. Because that WHERE starts with RECID and has no " and ", it also
		// takes table names; other cases use the prefixed views.
		if (
				!hasWhereClause && !isOrderByClause
				) {
			if (schemaName != null) {
				sharedTableName = schemaName + "." + dlmTDescItem.getTableNameWithoutSchema();
			} else {
				sharedTableName = dlmTDescItem.getTableNameWithoutSchema();
			}
			dlmQuery = new StringBuffer(String.format(dlmQueryTemplate, staticTDescItem.getTableName(), sharedTableName));
		} else {
			if (schemaName != null) {
				sharedTableName = schemaName + "." + dlmTDescItem.getViewNameWithoutSchema(_session.prefixNameView);
			} else {
				sharedTableName = dlmTDescItem.getViewNameWithoutSchema(_session.prefixNameView);
			}
			if(jQLQueryAfterWhere.startsWith("RECID") && (!jQLQueryAfterWhere.contains(" and ")) && jQLQueryOrderBy.trim().isEmpty()){
				dlmQuery = new StringBuffer(String.format(dlmQueryTemplate, staticTDescItem.getTableName(), dlmTDescItem.getTableNameWithoutSchema()));
			}else{
				dlmQuery = new StringBuffer(String.format(dlmQueryTemplate, staticTDescItem.getViewName(_session.prefixNameView), sharedTableName));
			}
		}
		return dlmQuery.toString();
	}

	@Override
	public void populateJQLValueForDLMDB(JQLtoSQLResult jQLResult, String dlmQuery) {
		jQLResult.setProperty("SQLStatement",dlmQuery);
		@SuppressWarnings("unchecked")
		Vector<String> savedJQLValue = (Vector<String>) jQLResult.JQLValue.clone();
		for (String star : savedJQLValue) {
			jQLResult.JQLValue.add(star);
		}
		
		// "SELECT RECID," only appears when getDefaultUnionClause added sort columns to the select
		// list, and only then is the DLMSQLStatement property set.
		if(dlmQuery.contains("SELECT RECID,")) {
			jQLResult.setProperty("DLMSQLStatement",dlmQuery);
		}
		
	}

	/**
	 * Method is to convert the DLM order by clause to STANDARD order by clause
	 * @param DLMOrderByClause
	 * @param isDLMOrderBy - Set this flag to true, If the DLMOrderByClause has ORDER BY clause else false
	 * @return the order by clause without RECID and conversion functions
	 */
	private String ConvertOrderByClauseToStandard(String DLMOrderByClause, boolean isDLMOrderBy) {
		StringBuffer DLMOrderByClauseSTND = null;
		// With isDLMOrderBy set, " RECID DESC," and every " DESC" are removed. Otherwise only ",
		// RECID DESC" is removed.
		DLMOrderByClauseSTND =  ( isDLMOrderBy ? new StringBuffer(DLMOrderByClause.replace(" RECID DESC,", "").replace(" DESC", "")) : new StringBuffer(DLMOrderByClause.replace(", RECID DESC", "")) );
		// The replacements strip the wrappers added by the numeric, date and right-justify
		// clauses, and then every RECID. For example, " CAST( COALESCE(X,NULL) as double) , RECID"
		// becomes " X ".
		DLMOrderByClauseSTND = new StringBuffer( DLMOrderByClauseSTND.toString().replace("CAST(? as double)", "?").replace("CAST( COALESCE(","").replace(",0)) ","")
				.replace("TO_NUMBER(","").replace("tafjrightjustify(","").replace("TO_DATE(","")
				.replace("TO_CHAR(","").replace(",'YYYYMMDD'", "").replace(",NULL) as double)", "").replace(") as double)","").replace(") as double","")
				.replace(",  RECID","").replace("CAST( as double)","").replace(", RECID","").replace("RECID","") );

		return DLMOrderByClauseSTND.toString();
	}

	@Override
	public String getCreateTableStatment(String tableName, String tableSpace, String storageClause, boolean isIndex, TableType type) {
		// The tablespace is passed in the storage-clause position and storageClause is dropped, so
		// for the same name and flags the result matches the other overloads.
		return getCreateTableStatment(tableName, tableSpace, isIndex, type);
	}

}

/*
 * Supplies the Sybase-specific SQL text, column types and error codes that the shared data-access
 * layer asks a database dialect for, building on the SQL Server dialect it extends. The nested
 * enum pairs each JDBC type code with the Sybase column type name, and the STRING/XML/NUMBER/CLOB
 * accessors hand out those constants. Table creation picks the XMLRECORD column type from the
 * table type and CLOB flag. Record text is read back as plain strings and XML values are passed
 * through as strings.
 */
package com.fendenor.tafj.dataaccess.specific;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.jql.jQLColumn;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.log4j.Logger;

public class SybaseSpecific extends SqlServerSpecific {
	final static Logger logger = Logger.getLogger("DATABASE");

	static final String NO_WAIT_ERROR                = "ORA-00054";
	static final String STRING_CAT_TOO_LONG          = "ORA-01489";
	static final String FETCH_OUT_OF_SEQUENCE_ERROR  = "ORA-01002";
	static final String TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR  = "ORA-00942";
	static final String CONSTRAINT_VIOLATION_ERROR   = "ORA-00001";
	static final String VALUE_TOO_LARGE_FOR_COLUMN   = "ORA-12899";

	private static final String SELECT_RECID_XML_STRING = "SELECT RECID, NVL(STRRECORD,XMLRECORD) \"XMLRECORD\" FROM ";
	private static final String SELECT_ALL = "SELECT * FROM ";
	private static final String CREATE_FILE_CLAUSE_IS_BLOB = " (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD BLOB" ;
	private static final String CREATE_FILE_CLAUSE= " (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD BLOB" ;

	public SybaseSpecific(jSession session) {
		super(session);
	}

	/**
	 * Each constant pairs a java.sql.Types code, returned by intValue, with a Sybase type name,
	 * returned by toString; UNKNOWN has no name, so its toString throws a RuntimeException.
	 */
	public enum DATATYPE implements JDBCSpecific.IDataType
	{

		// If you need to add  more data types put them here
		STRING(Types.LONGVARCHAR, "VARCHAR"), 
		XML(Types.JAVA_OBJECT, "TEXT"),
		CLOB(Types.CLOB, "UNICODETEXT"),
		NUMBER(Types.NUMERIC, "NUMBER"),
		UNKNOWN(Types.NULL, null);
		
		private String JDBCType = null;
		private int JDBCNumericType = Types.NULL ;
		
		private DATATYPE (int nType, String sType)
		{
			this.JDBCType = sType;
			this.JDBCNumericType = nType;
		}
		
		public int intValue ()
		{
			return JDBCNumericType;
		}
		
		public String toString() 
		{
			if (JDBCType == null)
				throw new RuntimeException("JDBCType Not Set.");
			return JDBCType;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.specific.AbstractSpecific#STRING()
	 */
	@Override
	public JDBCSpecific.IDataType STRING() {
		return SybaseSpecific.DATATYPE.STRING;
	}

	public JDBCSpecific.IDataType XML() {
		return SybaseSpecific.DATATYPE.XML;
	}

	public JDBCSpecific.IDataType NUMBER() {
		return SybaseSpecific.DATATYPE.NUMBER;
	}
	
	public JDBCSpecific.IDataType CLOB() {
		return SybaseSpecific.DATATYPE.CLOB;
	}

	/**
	 * {@link java.sql.SQLException} raised when the inserted value has the same key as that of an existing row. 
	 */
	@Override
	public int[] getDuplicateKeyErrorCode() {
		// A single-element array, so vendor code 2601 is the only code reported as a duplicate-key
		// error.
		return new int[]{2601};
	}

	/*
	 * (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.specific.AbstractSpecific#getClearFileStmt(java.lang.String)
	 */
	@Override
	public String getClearFileStmt(String fileName) {
		// Empties the table with DELETE instead of dropping it, so the table and its columns
		// remain; with no WHERE clause, every row is removed.
		return "DELETE FROM " + fileName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.specific.AbstractSpecific#getCreateTableStatment(java.lang.String, boolean, com.fendenor.tafj.dataaccess.jTableDescriptor.TableType)
	 */
	@Override
	public String getCreateTableStatment(String tableName, boolean bClob,
			jTableDescriptor.TableType type) {
		String sTemplate = null;
		// Without CLOB and outside THREE_COLUMN, the XMLRECORD column type follows the table type:
		// TWO_COLUMN_VARCHAR gives VARCHAR(4000), TWO_COLUMN_XML gives TEXT, TWO_COLUMN_BLOB gives
		// IMAGE, and any other type gives UNITEXT; for example, bClob false with TWO_COLUMN_BLOB
		// on table F_X gives "CREATE TABLE F_X (RECID ... , XMLRECORD IMAGE)".
		if(!bClob && (type != jTableDescriptor.TableType.THREE_COLUMN))
		{
			if (type == jTableDescriptor.TableType.TWO_COLUMN_VARCHAR)
			{
				sTemplate = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD VARCHAR(4000))";
			}
			else if (type == jTableDescriptor.TableType.TWO_COLUMN_XML)
			{
				sTemplate = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD TEXT)";
			}
			else if (type == jTableDescriptor.TableType.TWO_COLUMN_BLOB)
			{
				sTemplate = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD IMAGE)";
			}			
			else
			{
				sTemplate = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD UNITEXT)";
			}
		}
		else	// Three column types or CLOB.
		{
			// THREE_COLUMN adds STRRECORD VARCHAR(4000) whatever bClob is, while bClob true with
			// any other type ignores that type and always makes XMLRECORD UNITEXT.
			if(type == jTableDescriptor.TableType.THREE_COLUMN)
				sTemplate = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, STRRECORD VARCHAR(4000), XMLRECORD UNITEXT)";
			else
				sTemplate = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD UNITEXT)";
		}
		
		// Each template has one %s, so String.format uses only the first tableName and ignores the
		// second; the name goes into the SQL as given, with no quoting.
		String sql = String.format(sTemplate, tableName,tableName);
		return sql;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.specific.AbstractSpecific#getDefaultTableType()
	 */
	@Override
	public jTableDescriptor.TableType getDefaultTableType() {
		// TWO_COLUMN_XML maps to the TEXT column in getCreateTableStatment and is the one type for
		// which getMultiValueXMLWhereClause returns null.
		return jTableDescriptor.TableType.TWO_COLUMN_XML;
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.specific.AbstractSpecific#readClob(java.sql.ResultSet, java.lang.String)
	 */
	@Override
	public char[] readClob(ResultSet rs, String fieldName)
			throws SQLException, IOException {
		String record = null;
		// The column is read as a plain string rather than through a Clob stream.
		record = rs.getString(fieldName);
		// A SQL NULL gives an empty array, never null.
		if (record == null) return new char[0];
		return record.toCharArray();
	}

	/*
	 * (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.specific.AbstractSpecific#createXml(java.sql.Connection, java.lang.String)
	 */
	@Override
	public Object createXml(Connection conn, String sData) {
		// The input string comes back unchanged, so XML values are bound as ordinary strings and
		// the connection is not used.
		return sData;
	}


	/*
	 * (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.specific.AbstractSpecific#getTableDoesntExistErrorCode()
	 */
	@Override
	public int getTableDoesntExistErrorCode() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.specific.AbstractSpecific#getTableAlreadyExistErrorCode()
	 */
	@Override
	public int getTableAlreadyExistErrorCode() {
		return 0;	
	}

	/*
	 * (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.specific.AbstractSpecific#getMultiValueXMLWhereClause(com.fendenor.tafj.jql.jQLColumn)
	 */
	@Override
	public String getMultiValueXMLWhereClause(jQLColumn col) 
	{
		String stmt = null;
		jTableDescriptor.TableType tt = col.getTableDataType();
		// TWO_COLUMN_XML columns get null; every other table type is handed to
		// getMultiValueWhereClause along with that type.
		if (tt != jTableDescriptor.TableType.TWO_COLUMN_XML )
			stmt = getMultiValueWhereClause(col,tt);

		return stmt;
	}

}

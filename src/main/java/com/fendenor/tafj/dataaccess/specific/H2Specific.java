/*
 * Supplies the SQL text, type mappings, error codes and record reading for one JDBC database
 * dialect, as overrides of AbstractSpecific. Many methods only build statement strings around a
 * RECID key column and an XMLRECORD payload column, passing table names through the inherited
 * convertTableName where they call it. Reading goes through read, which returns XMLRECORD as
 * characters or, for multi-column tables, joins each described column with the ConstantsBasic.AM
 * mark in readMultiColumn. The constructor copies this class's error codes into inherited string
 * fields. getUniqueId serializes sequence access on the instance, recreates a missing sequence,
 * and falls back to a generated number when the sequence still fails.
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
import com.fendenor.tafj.dataaccess.jTableMetaDataItem;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.jql.jQLColumn;
import com.fendenor.tafj.jql.jQLConditions;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.rmi.server.UID;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import javax.sql.rowset.serial.SerialBlob;

public class H2Specific extends AbstractSpecific {

	private static final long serialVersionUID = -7761218644522231439L;

	/**
	 * Message fragments that containsMessage looks for by substring in an exception's message
	 * text, not by comparing error codes.
	 */
	static final String ORA_NO_WAIT_ERROR = "ORA-00054";

	static final String ORA_STRING_CAT_TOO_LONG = "ORA-01489";

	static final String ORA_FETCH_OUT_OF_SEQUENCE_ERROR = "ORA-01002";

	static final String ORA_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR = "ORA-00942";

	static final String ORA_CONSTRAINT_VIOLATION_ERROR = "ORA-00001";

	static final String ORA_VALUE_TOO_LARGE_FOR_COLUMN = "ORA-12899";
	
	/**
	 * The quoted alias keeps the result label as XMLRECORD, the same name read fetches with
	 * rs.getString.
	 */
	private static final String SELECT_XML_STRING = "SELECT XMLRECORD \"XMLRECORD\" FROM ";

	private static final String SELECT_RECID_XML_STRING = "SELECT RECID, XMLRECORD \"XMLRECORD\" FROM ";

	private static final String CREATE_FILE_CLAUSE_IS_BLOB = " (RECID VARCHAR(255) NOT NULL, "
			+ "XMLRECORD LONGVARCHAR, " + "PRIMARY KEY (RECID))";

	private static final String CREATE_FILE_CLAUSE = CREATE_FILE_CLAUSE_IS_BLOB;

	private static final String SELECT_INDEX_STATEMENT ="";
	
	/**
	 * Timeout text returned by getTimeoutErrorCode; by default it is a message fragment rather
	 * than a numeric code.
	 */
	private String sTimeoutErrorCodes; 
	
	public H2Specific(jSession session) {
		super(session);
		
		// Reads the timeout text from system properties before the error-code fields are filled,
		// so getTimeoutErrorCode has a value as soon as construction ends.
		this.sTimeoutErrorCodes = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.h2.timeout.error.code", "Statement was canceled or the session timed out");
		// Fills the inherited error-code strings from this class's own getters; for example
		// ERROR_CODE_TABLE_DOESNT_EXIST becomes "42102" from getErrorCodeTableDoesntExist.
		ERROR_CODE_TABLE_DOESNT_EXIST = String.valueOf(this.getErrorCodeTableDoesntExist());
		ERROR_CODE_TABLE_ALREADY_EXIST = String.valueOf(this.getErrorCodeTableAlreadyExist());
		ERROR_CODE_DEADLOCK_DETECTED=String.valueOf(this.getErrorCodeDeadlock());
		ERROR_CODE_FIELD_DOESNT_EXIST = String.valueOf(this.getErrorCodeFieldDoesntExist());
		ERROR_CODE_VIEW_DOESNT_EXIST= String.valueOf(this.getErrorCodeViewDoesntExist());
		ERROR_CODE_SYNONYM_DOESNT_EXIST= String.valueOf(this.getErrorCodeSynonymDoesntExist());
		ERROR_CODE_LOCKING_NOWAIT=String.valueOf(this.getErrorCodeNoWait());
		// This code is set to fixed text instead of a number from a getter.
		ERROR_CODE_UPDATE_CONFLICT_ON_TABLE = String.valueOf("Not Supported DB");
	}

	/**
	 * Pairs a java.sql.Types constant, returned by intValue, with the column type name used in
	 * DDL, returned by toString. STRING, XML and CLOB all map to LONGVARCHAR. NUMBER reports
	 * BIGINT as its numeric type but "INT" as its name.
	 */
	public enum DATATYPE implements IDataType {
		STRING(Types.LONGVARCHAR, "LONGVARCHAR"), 
		XML(Types.LONGVARCHAR, "LONGVARCHAR"), 
		CLOB(Types.LONGVARCHAR, "LONGVARCHAR"), 
		NUMBER(Types.BIGINT, "INT"),  
	    DATE(Types.DATE, "DATE"), 
		UNKNOWN(Types.NULL, null);
		
		
		
		private  DATATYPE(int intValue, String JDBCType) {
			this.JDBCType  = JDBCType;
			this.JDBCNumericType  = intValue;
		}
		
		private String JDBCType  = null;
		private int JDBCNumericType = 0;
		
		@Override
		public int intValue() {
			return JDBCNumericType;
		}
		
		@Override
		public String toString() {
			// UNKNOWN has no type name, so calling toString on it throws instead of producing
			// "null" inside a statement.
			if ( null == JDBCType ) {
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
	
	@Override
	public String getColumnQuery(String tableName) {
		return "SELECT * FROM " + tableName;
	}
	
    @Override
	public String getBackCompatibityVocInsertQuery() {
		return "INSERT INTO TAFJ_VOC" 
				+ " (RECID,ORCLFILENAME,ORCLDICTNAME,ISRIGHTJUSTIFIED, ISBLOB, "
				+ "XMLRECORD) VALUES (?,?,?,?,?,?)" ;
	}
	/**
	 * For MULTI_COLUMN_ALL tables the record is assembled from the table's column metadata. Every
	 * other type reads the single XMLRECORD column, and a SQL NULL there yields an empty array,
	 * not null. Any exception from that read is wrapped in a SQLException, while a
	 * ClassCastException from the whole method is logged and rethrown unchanged.
	 */
	@Override
	public char [] read(ResultSet rs, jTable jtable) throws SQLException 
	{
		char []  content = null ;
		TableType tableType  = jtable.getType();
		try {
			if(tableType==TableType.MULTI_COLUMN_ALL)
			{
				ArrayList<jTableMetaDataItem> metaDataItems  = jtable.getTableDescItem().getMetadata().getColumnItems();
				content = readMultiColumn(rs,metaDataItems);
			}
			else 
			{
				try {
					String contentStr = rs.getString("XMLRECORD");
					if ( null == contentStr ) {
						content = new char[0];
					} else {
						content = contentStr.toCharArray();
					}
				} catch (Exception e) {
					throw new SQLException(e);
				}
			}
		} catch (ClassCastException ce) {
			logger.error("Error while retrieving record.", ce);
			throw ce;
		}
			
		return content;
	}

	/**
	 * Walks the metadata items in order, skipping any with attribute number 0, and writes each
	 * column's text followed by ConstantsBasic.AM. columnNumber counts only the written columns
	 * and stays below totalColumns, which counts all items, so a mark follows every column,
	 * including the last. Example: items with attributes 0, 1 and 2 holding "A" and NULL give "A",
	 * AM, AM. A NULL value still writes its mark, so field positions keep their place.
	 */
	private char [] readMultiColumn(ResultSet rs,ArrayList<jTableMetaDataItem> metaDataItems ) throws SQLException
	{
		
		int totalColumns = metaDataItems.size();
		
		CharArrayWriter caw = new CharArrayWriter();
		int columnNumber = 0;
		for (jTableMetaDataItem item : metaDataItems) {
			if(item.getAttributeNumber() == 0)
				continue;
			String columnName= item.getDictItemNameOrcl();
			try {
				int columnType= item.getJdbcType();
				// The column's JDBC type picks how it is read. The listed text and numeric types
				// all go through getString, DATE goes through the inherited defaultFormatter, and
				// any type not listed throws a SQLException naming the numeric type.
				switch (columnType) {
				case Types.NVARCHAR:
				case Types.BIGINT:
				case Types.LONGVARCHAR:
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.DOUBLE:
				case Types.VARCHAR:
				case Types.OTHER:
				case Types.JAVA_OBJECT: {
						String s = rs.getString(columnName);
						if (s != null) {
							caw.append(s);
							if(columnNumber< totalColumns)
								caw.append(ConstantsBasic.AM);
						} else {
							if(columnNumber< totalColumns)
								caw.append(ConstantsBasic.AM);
						}
						break;
					}
				case Types.DATE: {
						Date dValue = rs.getDate(columnName);
						if (dValue == null) {
							if(columnNumber< totalColumns)
								caw.append(ConstantsBasic.AM);
						} else {
							caw.append(defaultFormatter.format(dValue));
							if(columnNumber< totalColumns)
								caw.append(ConstantsBasic.AM);
						}
						break;
					}
				// An IOException from readBlob is turned into a SQLException carrying only its
				// message.
				case Types.BLOB: {
					char[] retVal = null;
					try {
						retVal = readBlob(rs,columnName);
					
					} catch (IOException e) {
						throw new SQLException("Unable to read BLOB: " + e.getMessage());
					}
					try {
						caw.write(retVal);
					} catch (IOException e) {
					}
					if(columnNumber< totalColumns)
						caw.write(ConstantsBasic.AM);
					break; 
					}
				// A NULL-typed column reads nothing from the result set and only writes the mark
				// that keeps its position.
				case Types.NULL:{
					if(columnNumber< totalColumns)
						caw.write(ConstantsBasic.AM);
					break;
				}
				default: {
						throw new SQLException("Unrecognized java.sql.Type: "
								+ columnType);
					}
				}
				columnNumber++;
			} catch (SQLException e) {
				throw e;
			}
		}
		return caw.toCharArray();
	}
    			
	@Override
	public Blob createBlob( T24JDBCConnection jdbcConnection, jVar value) throws SQLException, IOException {
		// The content is returned as a serial blob, which keeps its own copy of the bytes.
		byte [] outContent = Util.toByteArrayPick(value.toCharArray().getInternal(), null);
		// A null conversion result becomes an empty array, so the blob is created empty rather
		// than failing on null.
		if ( null == outContent ) {
			outContent = new byte[0];
		}
		return new SerialBlob(outContent);
	}
	
	@Override
	public Object createClob( T24JDBCConnection jdbcConnection, jVar value) throws SQLException, IOException {
		return value.toString();
	}

	@Override
	public Object createXml( T24JDBCConnection jdbcConnection, String tableName, jVar value) throws SQLException {
	  	return value.toString();
	}
	
	public char [] readBlob(ResultSet rs, String columnPosition) throws SQLException, IOException {
		throw new RuntimeException("Method not available.");
	}

	@Override
	public char [] readClob(ResultSet rs, String columnPosition) throws SQLException, IOException {
		throw new RuntimeException("Method not available.");
	}
	
	/**
	 * errorType picks which message fragment to look for: 1 value too large, 2 no-wait lock, 3
	 * string concatenation too long, 4 fetch out of sequence, 5 missing table or view, 6
	 * constraint violation. Any other errorType returns false.
	 */
	@Override
	public boolean containsMessage(SQLException e, int errorType) {
		boolean containsMessage = false;
		switch (errorType) {
			case 1:
				containsMessage = e.getMessage().contains(ORA_VALUE_TOO_LARGE_FOR_COLUMN);
				break;
			case 2:
				containsMessage = e.getMessage().contains(ORA_NO_WAIT_ERROR);
				break;
			case 3:
				containsMessage = e.getMessage().contains(ORA_STRING_CAT_TOO_LONG);
				break;
			case 4:
				containsMessage = e.getMessage().contains(ORA_FETCH_OUT_OF_SEQUENCE_ERROR);
				break;
			case 5:
				containsMessage = e.getMessage().contains(ORA_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR);
				break;
			case 6:
				containsMessage = e.getMessage().contains(ORA_CONSTRAINT_VIOLATION_ERROR);
		}
		return containsMessage;
	}
	
	@Override
	public String getInsertClob(String tableName, jTable jtable) {
		return null;
	}
	
	/**
	 * Parameters are bound with XMLRECORD first and RECID second; the update string below uses the
	 * same order.
	 */
	@Override
	public String getInsertString(String tableName, jTable jtable) {
		tableName = convertTableName(tableName);
		return "INSERT INTO " + tableName + "(XMLRECORD, RECID) VALUES (?,?)";
	}
	
	@Override	
	public String getUpdateClob(String tableName, jTable jtable)
	{
		return null;
	}
		
	@Override
	public String getUpdateString(String tableName, jTable jtable)
	{
		return "UPDATE " + convertTableName(tableName) + " SET XMLRECORD = ? WHERE RECID = ?";
	}
	
	@Override
	public int getVarCharMaxLength() {
		return 2076672;
	}

	@Override
	public String getReadClause(jTable table) {
		return SELECT_XML_STRING + convertTableName(table.getTableName());
	}

	@Override
	public String getReadClauseWithID(jTable table) {
		return SELECT_RECID_XML_STRING + convertTableName(table.getTableName());
	}

	/**
	 * Either code counts as a duplicate key, so a caller can match both constraint-violation codes
	 * the driver may report.
	 */
	@Override
	public int[] getErrorCodeDuplicateKey() {
		return new int []{23001, 23505};
	}
	/**
	 * This is the same code getErrorCodeNoWait returns, so a statement cancelled while waiting
	 * matches both categories.
	 */
	@Override
	public int[] getErrorCodeConcurenteUpdateKey() {
		return new int []{57014};
	}
	
	@Override
	public String getIsNullClause(String field, jQLColumn column) {
		return field + " IS NULL" ;
	}
	
	@Override
	public TableType getDefaultTableType() {
		return TableType.THREE_COLUMN ;
	}

	@Override
	public String getDefaultRenameStatement(String newTable, String oldTable) {
		return  "ALTER TABLE " + convertTableName(oldTable) + " RENAME TO " + convertTableName(newTable) ; 
	}

	/**
	 * Matching is exact and case-sensitive, so "CLOB" or "string" fall through to UNKNOWN; a null
	 * dataType throws NullPointerException from equals.
	 */
	@Override
	public IDataType getJDBCTypeForDataType(String dataType) {
		if (dataType.equals("STRING")) {
			return DATATYPE.STRING ;
		} else if (dataType.equals("NUMBER")) {
			return DATATYPE.NUMBER ;
		} else if (dataType.equals("XML")) {
			return DATATYPE.XML;
		} else if (dataType.equals("DATE")) {
			return DATATYPE.DATE;
		}else {
			return DATATYPE.UNKNOWN;
		}
	}
	/**
	 * Builds the view header using the session's view prefix, for example prefix P and file F give
	 * CREATE VIEW "PF" as, then SELECT. For MULTI_COLUMN_ALL tables no column list is added. Other
	 * types select RECID and XMLRECORD aliased as THE_RECORD from alias a, and no FROM clause is
	 * written in this method.
	 */
	@Override	
	public StringBuffer getCreateViewStatement(String tableName, String fileName, jTable tableInfo) {
		StringBuffer sQuery= new StringBuffer("CREATE VIEW \"" + _session.prefixNameView).append(fileName).append("\" as \n");

		TableType type = tableInfo.getType();
		sQuery.append("SELECT ");
		
		if(type != TableType.MULTI_COLUMN_ALL) {
			sQuery.append("a.RECID, a.XMLRECORD \"THE_RECORD\"");
		}
		sQuery.append("\n");
		return sQuery;
	}
	
	@Override
	public Object createXml(T24JDBCConnection jdbcConnection, String value) throws SQLException {
		return value;
	}
	
	/**
	 * Every overload ends in the five-argument form; this one and the three-argument one pass
	 * indexTableSpaceName as the storage name and false for useLog.
	 */
	@Override
	public String getCreateTableROStatment(String tableName, boolean WriteToChange, TableType type) {
		return getCreateTableStatment(tableName, WriteToChange, type, false);
	}
	
	@Override 
	public String getCreateTableStatment(String tableName, boolean WriteToChange, TableType type)
	{
		return getCreateTableStatment(tableName, indexTableSpaceName,WriteToChange, type, false);
	}
	
	public String getCreateTableStatment(String tableName, boolean WriteToChange, TableType type, boolean useLog)
	{
		return getCreateTableStatment(tableName, indexTableSpaceName,WriteToChange, type, useLog);
	}
	
	@Override 
	public String getCreateTableStatment(String tableName, String storageName, boolean WriteToChange, TableType type)
	{
		return getCreateTableStatment(tableName, storageName,WriteToChange, type, false);
	}
	
	/**
	 * DES_EVENTS tables get extra columns: CREATEDTIME defaulting to the current timestamp, a
	 * PROCESSEDTIME timestamp, and PARTITIONID defaulting to 1. Any other type gets only RECID and
	 * XMLRECORD. Example: a THREE_COLUMN table gives CREATE TABLE name (RECID VARCHAR(255) NOT
	 * NULL PRIMARY KEY, XMLRECORD VARCHAR).
	 */
	public String getCreateTableStatment(String tableName, String storageName, boolean WriteToChange, TableType type, boolean useLog)
	{
		tableName = convertTableName(tableName);
		
		if(TableType.DES_EVENTS == type) {
			return String.format("CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD VARCHAR, CREATEDTIME TIMESTAMP DEFAULT CURRENT_TIMESTAMP, PROCESSEDTIME %s, PARTITIONID INT DEFAULT 1)",
							   tableName, "TIMESTAMP");
		}
		else {
			return String.format("CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD VARCHAR)",
					   tableName);
		}		
	}
		
	@Override	
	public int getErrorCodeTableDoesntExist(){
		return 42102;
	}
	
	@Override	
	public int getErrorCodeTableAlreadyExist(){
		return 42101;
	}
	
	/**
	 * TWO_COLUMN_XML columns get no clause and null is returned; every other table type is handed
	 * to the inherited getMultiValueWhereClause.
	 */
	@Override	
	public String getMultiValueXMLWhereClause(JQLtoSQLResult jql2SqlResult, jQLColumn column, jQLConditions conditions) {
        String whereClause = null;
        
        TableType fileType = column.getTableDataType();
        if (fileType != TableType.TWO_COLUMN_XML) {
        	whereClause = getMultiValueWhereClause(jql2SqlResult, column, fileType, conditions);
        }

        return whereClause;
	}
	
	/**
	 * Example with field F: numeric data gives " CONVERT(NVL2(F , F ,NULL), double) ", other data
	 * gives " CONVERT(F, double) ".
	 */
	@Override
	public String getToNumericClause(String field, boolean isDataTypeNumeric) {
		if (isDataTypeNumeric){
			return " CONVERT(NVL2(" + field + " , " + field + " ,NULL), double) " ;
		} else{
			return " CONVERT(" + field + ", double) ";
		}
	}
	
	@Override
	public String getCreateVOCStatment(String tableName) {
		return "CREATE TABLE TAFJ_VOC" 
				+ " (RECID VARCHAR(255) NOT NULL PRIMARY KEY, "
			    + "XMLRECORD LONGVARCHAR, "
			    + "ORCLFILENAME VARCHAR(300), "
			    + "ORCLDICTNAME VARCHAR(300), "
			    + "ISBLOB VARCHAR(1), "
			    + "ISRIGHTJUSTIFIED VARCHAR(1), "
			    + "ISREADONLY VARCHAR(1), "
			    + "ASSOCIATED VARCHAR(70), "
			    + "PDATEALIAS VARCHAR(70), "			   
			    + "OTHERATTRIBUTES VARCHAR(4000), "			    
			    +"TABLEID INT)";
	}
	
    @Override
	public String getVocInsertQuery() {
    	return "INSERT INTO TAFJ_VOC" 
				+ " (RECID,ORCLFILENAME,ORCLDICTNAME,ISRIGHTJUSTIFIED, ISBLOB, "
				+ "XMLRECORD,ISREADONLY,ASSOCIATED, PDATEALIAS, OTHERATTRIBUTES,TABLEID) VALUES (?,?,?,?,?,?,?,?,?,?,?)" ;

    			
	}
    
    /**
     * Templates take the table name through the %s placeholder and quote it, and bind XMLRECORD
     * before RECID, like getInsertString.
     */
    @Override
    public String getTemplate3ColumnsString()
    {
		return "INSERT INTO \"%s\"(XMLRECORD, RECID)  VALUES (?,?)";
    }
    
    @Override
    public String getTemplate3ColumnsClob()
    {
		return "INSERT INTO \"%s\"(XMLRECORD, RECID)  VALUES (?,?)";
    }
    
    @Override
    public String getTemplate2Columns()
    {
		return "INSERT INTO \"%s\"(XMLRECORD, RECID)  VALUES (?,?)";
    }

    @Override
    public String getTemplate1Columns()
    {
		return "INSERT INTO \"%s\"(RECID)  VALUES (?)";
    }
    
 	@Override
	public int getErrorCodeFieldDoesntExist() {
		return 42122;
	}
 	@Override
	public void getPromotedColStmts(PromotedColumn promotedColumn) {
		//do nothing in H2
	}
	
	/**
	 * A hardcoded table gets a complete locking select; for example "\"F_LOCK\"" gives SELECT
	 * RECID FROM "F_LOCK" WHERE RECID = ? FOR UPDATE. Otherwise only the WHERE ... FOR UPDATE
	 * suffix is returned, with no select or table name.
	 */
	@Override
	public String getReadForUpdateClause(String tableName, boolean useExtendedTableNames, boolean isHardcodedTable) {
		String clause = null;
		if (isHardcodedTable) {
			//hardcoded tables: the name is used as given, only stripped of quotes
			tableName = tableName.replace("\"", "");
			clause = String.format("SELECT RECID FROM \"%s\" WHERE RECID = ? FOR UPDATE", tableName);
		} else {
			clause = " WHERE RECID = ? FOR UPDATE"; 
		}
		
		return clause;
	}

	@Override
	public int getErrorCodeNoWait() {
		return 57014;
	}

	@Override
	public String getDatabaseLocksQuery(String tableName, String schema) {
		return null;
	}

	@Override
	public int getErrorCodeDeadlock() {
		return 40001;
	}
	
	/**
	 * A system property chooses TRUNCATE (the default) or DELETE. The name is quoted unless it
	 * already starts with a quote, so MY_TABLE gives TRUNCATE TABLE "MY_TABLE".
	 */
	@Override
	public String getClearFileStmt(String tableName) {
		
		String prefix =null;
		if(TAFJSystem.getInstance().getProperty("temn.tafj.db.use.truncate.for.clearfile", true))
			prefix ="TRUNCATE TABLE ";
		else
			prefix="DELETE FROM ";	
		
		if(!tableName.startsWith("\""))
		{
			tableName="\""+tableName+"\"";
		}
		
		return prefix + tableName;
	}
	
	/**
	 * The version function is called with the session view prefix in front of its name, against
	 * the one-row DUAL table.
	 */
	@Override
	public String getFunctionsVersionSQL() {
		return "SELECT " + _sessionPrefixNameView + "getVersion() FROM DUAL" ;
	}
	
	@Override
	public String getSelectIndexStatement(String fileName) {
		return SELECT_INDEX_STATEMENT;
	}	
	
	/**
	 * Draws the next sequence value inside a lock on this instance, so threads sharing the object
	 * run one sequence call at a time. Only error code 90036 rebuilds the sequence: it is dropped
	 * with failures ignored, then created with START WITH the minimum value and INCREMENT BY the
	 * increment, and then queried again. Any other SQLException, including one raised while
	 * rebuilding, lands in the outer catch and yields the fallback number.
	 */
	@Override
	public long getUniqueId(T24JDBCConnection jdbcConnection, UniqueIdParams uniqueIdParams) {
        PreparedStatement pstmt = null;
        long value = 0;
        String sequenceName = uniqueIdParams.getSeqName();
        int increment = uniqueIdParams.getIncrementValue();
        String seqNextValue="CALL NEXT VALUE FOR  "+ sequenceName;

		try {
			synchronized (this) {
				ResultSet rs = null;
				try {
					pstmt = jdbcConnection.prepareStatement(seqNextValue);	
					rs = pstmt.executeQuery();		
				} catch (SQLException e) {
					logger.warn("Error getting sequence:",e);
					// Only a missing sequence (90036) is recreated.
					if (e.getErrorCode() != 90036) throw e;
					pstmt = jdbcConnection.prepareStatement("DROP SEQUENCE "+ sequenceName);
					try {pstmt.execute();} catch (SQLException e2) {}
					pstmt.close();
					
					//create sequence
					String cycle ="";
					if (uniqueIdParams.getMaxValue() > 0) 
						cycle = " ";
					
					String create = "CREATE SEQUENCE "+ sequenceName + "  START WITH " + uniqueIdParams.getMinValue() +  " INCREMENT BY " + increment +  cycle;
					pstmt = jdbcConnection.prepareStatement(create);
					pstmt.execute();
					pstmt.close();
					
					//try again next number
					pstmt = jdbcConnection.prepareStatement(seqNextValue);	
					rs = pstmt.executeQuery();
				}
				
			    // After a successful read pstmt is set to null, so the finally block does not
			    // close it a second time.
			    rs.next();
			    value = rs.getLong(1);
			    rs.close();	
			    pstmt.close();
			    pstmt = null;
				}
			} 	catch (SQLException exception) {
			//fall back to a generated unique number
			value = Math.abs(new UID().hashCode());	
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException sqlex) {}
		}
		
		return value;
	}
	
	/**
	 * Returns the property text read in the constructor, not a numeric code.
	 */
	@Override
	public String getTimeoutErrorCode() {
		return sTimeoutErrorCodes;
	}
	
	@Override
	public String getCreateTableQueueStatment(String tableName) {
		tableName = convertTableName(tableName);
		return String.format("CREATE TABLE %s (RECID VARCHAR(255)  NOT NULL PRIMARY KEY,RECORD LONGVARCHAR NOT NULL)", tableName);
	}
	@Override
	public String getCreateTableQueueManagerStatment(String tableName) {
		tableName = convertTableName(tableName);
		return String.format("CREATE TABLE %s (RECID VARCHAR(10) NOT NULL PRIMARY KEY, NAME VARCHAR(255) NOT NULL, STATUS VARCHAR(10))", tableName);
	}
		
	/**
	 * TOP 1 with FOR UPDATE NOWAIT locks a single queue row and fails at once if another session
	 * holds it.
	 */
	@Override
	public String getSelectQueueDataStatement(String tableName) {
		tableName = convertTableName(tableName);
		return String.format("SELECT TOP 1 RECID,RECORD FROM %s FOR UPDATE NOWAIT ", tableName);
	}

	@Override
	public String getVocSelectQuery()
	{
		return "SELECT RECID, ORCLFILENAME, ORCLDICTNAME, ISBLOB, ISRIGHTJUSTIFIED,ISREADONLY,ASSOCIATED,PDATEALIAS, OTHERATTRIBUTES, XMLRECORD,TABLEID FROM TAFJ_VOC WHERE RECID = ? ";
	}
	
	@Override
	public String getVocDataTypeOfColumn(boolean isNumber) {
		
		if(isNumber){
			return "INT";
		}
		else{
			return "VARCHAR(4000)";
		}
	}
	
	@Override
	public int getErrorCodeSynonymDoesntExist() {
		return 42001;
	}

	@Override
	public int getErrorCodeViewDoesntExist() {
		return 42001;
	}
	
	/**
	 * The table name is used as given, without convertTableName, and RAND() ordering picks one
	 * random RECID.
	 */
	@Override
	public String getSelectQueueDataOnly(String tableName) {
		return String.format("SELECT RECID FROM %s ORDER BY RAND() LIMIT 1",tableName );
	}
	
	/**
	 * Example: recID O'K becomes 'O''K' in the statement; a null recID is formatted by
	 * String.format as the text null.
	 */
	@Override
	public String getSelectQueueDataLock(String tableName, String recID) {
		//escape quotes so the id stays inside the string literal
		String escapedRecID = recID == null ? null : recID.replace("'", "''");
		return String.format("SELECT RECID,RECORD FROM %s WHERE RECID ='%s' FOR UPDATE NOWAIT",tableName,escapedRecID );
	}
	
	/**
	 * ROWNUM numbers the rows after ordering by RECID, and BETWEEN includes both bounds, so lower
	 * 1 and upper 100 select the first hundred RECIDs.
	 */
	@Override
	public String getSelectSampleRowsStatement(String tableName, int lower, int upper) {
		tableName = convertTableName(tableName);
		return String.format("SELECT RECID FROM (SELECT RECID,ROWNUM() AS R FROM  %s ORDER BY RECID) WHERE R BETWEEN %s AND %s", tableName, lower, upper);
	}
	
	/**
	 * MERGE with KEY(RECID) inserts the row or replaces the row with the same RECID. Parameters
	 * are bound RECID first, the reverse of the insert and update strings.
	 */
	@Override
	public String getMergeStmtString3col(String tableName,  jTable jtable) {
		return String.format("MERGE INTO \"%s\" (RECID, XMLRECORD) KEY(RECID) VALUES (?, ?)",
				tableName);
	}
	
	@Override
	public String getMergeStmtClob3col(String tableName,  jTable jtable) {
		return null;
	}
	
	@Override
	public String getMergeStmtXMLorClob(String tableName,  jTable jtable) {
		return String.format("MERGE INTO \"%s\" (RECID, XMLRECORD) KEY(RECID) VALUES (?, ?)",
				tableName);
	}
	
	@Override
	public String getMergeStmtJsonb(String tableName,  jTable jtable) {
		return null;
	}
	
	@Override
	public Object createJson(String formatStringID, String appName, jVar body) 
			throws SQLException {
		return null;
	}
	
	@Override
	public String getTAFJWorkCreateTable() {
		
		// RECID is generated by AUTO_INCREMENT, so inserts into TAFJ_WORK can leave it out.
		return "CREATE TABLE TAFJ_WORK (RECID INT NOT NULL PRIMARY KEY AUTO_INCREMENT, "
				+"APPLNAME VARCHAR(100),"
				+"TABLENAME VARCHAR(50),"
				+"STATUS VARCHAR(7),"
				+"TABLEERRORLOG VARCHAR(255),"
				+"MAXRECS INT, "
				+"NOOFRECS INT,"
				+"PROCESSTIME INT,"
				+"FINISHEDDATE VARCHAR(30),"
				+"TYPE VARCHAR(1),"
				+"VIEWCREATED VARCHAR(11),"
				+"VIEWERRORLOG VARCHAR(255))";
		
	}
	
	@Override
	public String getTAFJProcessCreateTable() {
		return "CREATE TABLE TAFJ_PROCESS (RECID INT NOT NULL PRIMARY KEY AUTO_INCREMENT, "
				+"TABLEID INT,"
				+"HOSTNAME VARCHAR(255),"
				+"PROCESSID INT, "
				+"PROCESSUSER VARCHAR(255), " 
				+"THREADID INT,"
				+"THREADSTART INT,"
				+"THREADEND INT,"
				+"STATUS VARCHAR(7),"
				+"PROCESSEDROWS INT,"
				+"NOOFRECS INT,"
				+"PROCESSTIME INT,"
				+"FINISHEDDATE VARCHAR(30))";
	
	}
	
	/**
	 * Returns the RECID of a TAFJ_WORK row for the table that is not DONE, holding its row lock.
	 * It returns null when no row matches or when the query fails, for example when the lock is
	 * not obtained within the timeout. Errors while preparing or binding the statement still
	 * propagate to the caller.
	 */
	@Override
	public Integer getSelectTafjWorkTableWithLockNoWait(Connection connection,
			String tafjWorkTable) throws SQLException {

		try(PreparedStatement pstmt = connection.prepareStatement("SELECT RECID FROM TAFJ_WORK WHERE STATUS !='DONE' AND TABLENAME = ? FOR UPDATE")){

			//1 second timeout in place of a no-wait lock
			pstmt.setQueryTimeout(1);
			pstmt.setString(1, tafjWorkTable);
			try(ResultSet rs= pstmt.executeQuery()){
	    		if(rs.next()){
					return rs.getInt(1);
				}
			}
			catch(SQLException e){
				return null;
			}
			return null;
		}
	}
	
	/**
	 * The index name does not reach the statement; this overload delegates to the four-argument
	 * form with the storage name.
	 */
	@Override 
	public String getCreateTableStatment(String tableName, String  storageName, String indexName, boolean WriteToChange, TableType type)
	{
		return getCreateTableStatment(tableName, storageName,WriteToChange, type);
	}
}

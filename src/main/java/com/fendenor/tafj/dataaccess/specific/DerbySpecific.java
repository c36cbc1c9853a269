package com.fendenor.tafj.dataaccess.specific;

import com.fendenor.tafj.common.Util;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.jTableMetaDataItem;
import com.fendenor.tafj.jql.jQLColumn;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

/**
 * Embedded Derby specific methods
 */
public class DerbySpecific extends AbstractSpecific {

	// Error message codes looked up in containsMessage
	static final String ORA_NO_WAIT_ERROR = "ORA-00054";
	static final String ORA_STRING_CAT_TOO_LONG = "ORA-01489";
	static final String ORA_FETCH_OUT_OF_SEQUENCE_ERROR = "ORA-01002";
    static final String ORA_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR = "ORA-00942";
	static final String ORA_CONSTRAINT_VIOLATION_ERROR = "ORA-00001";
	static final String ORA_VALUE_TOO_LARGE_FOR_COLUMN = "ORA-12899";

	// Select of the record id and the record column
	private static final String SELECT_RECID_XML_STRING = "SELECT RECID, STRRECORD \"XMLRECORD\" FROM ";
    private static final String CREATE_FILE_CLAUSE_IS_BLOB = " (RECID VARCHAR(255) NOT NULL, STRRECORD VARCHAR(30000), PRIMARY KEY (RECID))";
    private static final String CREATE_FILE_CLAUSE = " (RECID VARCHAR(255) NOT NULL, STRRECORD VARCHAR(30000), PRIMARY KEY (RECID))";

	/**
	 * All SQL built by this class comes from shared helpers in AbstractSpecific, such as
	 * convertTableName and getMultiValueWhereClause.
	 */
	public DerbySpecific(jSession session) {
		super(session);
	}

	/**
	 * List the data types supported by the database and their JDBC numeric equivalent
	 */
	public enum DATATYPE implements JDBCSpecific.IDataType {
		/**
		 * XML and CLOB share the same column type, so code that tells them apart by intValue()
		 * alone cannot tell them apart here.
		 */
		STRING(Types.VARCHAR, "VARCHAR"), XML(Types.LONGVARCHAR, "LONG VARCHAR"), CLOB(Types.LONGVARCHAR,
		        "LONG VARCHAR"), NUMBER(Types.BIGINT, "BIGINT"), UNKNOWN(Types.NULL, null);

		private String JDBCType = null;
		private int JDBCNumericType = 0;

		/**
		 * Constructor for the enum.
		 * 
		 * @param nType
		 *            The JDBC numeric type
		 * @param sType
		 *            The string type
		 */
		private DATATYPE(int nType, String sType) {
			this.JDBCType = sType;
			this.JDBCNumericType = nType;
		}

		public int intValue() {
			return this.JDBCNumericType;
		}

		/**
		 * @return String
		 */
		public String toString() {
			// This guard only triggers for UNKNOWN, the one constant built with a null SQL name.
			if (this.JDBCType == null) {
				throw new RuntimeException("JDBCType Not Set.");
			}

			return this.JDBCType;
		}
	}

	public JDBCSpecific.IDataType STRING() {
		return DATATYPE.STRING;
	}

	public JDBCSpecific.IDataType XML() {
		return DATATYPE.XML;
	}

	public JDBCSpecific.IDataType NUMBER() {
		return DATATYPE.NUMBER;
	}

	public JDBCSpecific.IDataType CLOB() {
		return DATATYPE.CLOB;
	}

	/**
	 * Gets the sql query to get the columns in a table
	 * 
	 * @param fileName
	 *            Get a SQL statement to return the columns of this table
	 */
	public String getColumnQuery(String fileName) {
		// The table name is appended as given, without convertTableName, unlike the insert, update
		// and read statements below.
		return "SELECT * FROM " + fileName;
	}
	
	/**
	 * Read the record. It will execute a simple select statement to read the XML records.
	 * 
	 * @param rs
	 *            The result set which is positioned on the row we want to read
	 * @param desc Information about the table
	 * @return char array
	 * @throws SQLException
	 */
	public char[] read(ResultSet rs, jTable desc) throws SQLException {

		char[] recordChar = null;
		jTableDescriptor.TableType type = desc.getType();

		try {
			// Only MULTI_COLUMN_ALL tables spread a record over several columns; every other table
			// type is read from the single XMLRECORD alias.
			if (type == jTableDescriptor.TableType.MULTI_COLUMN_ALL) {
				// Build the record from all the columns of the table
				return this.readMultiColumn(rs, desc.getTableDescItem().getMetadata().getColumnItems());
			}
			// Otherwise the record is held in a single column
			else {
				try {
		    			    	// XMLRECORD is the alias that SELECT_RECID_XML_STRING gives to
		    			    	// STRRECORD, so the result set must come from getReadClause or use
		    			    	// the same alias.
		    			    	String s = rs.getString("XMLRECORD");

					if (s == null) {
						// A SQL NULL record becomes an empty array, never null, so callers do not
						// need a null check.
						recordChar = new char[0];
					} else {
						recordChar = s.toCharArray();
					}

				} catch (Exception e) {
					// Any failure while reading the column is wrapped as an SQLException, so
					// callers only see the one checked type.
					throw new SQLException(e);
				}

	        	return recordChar;
			}

		} catch (java.lang.ClassCastException ce) {
			// A ClassCastException is logged here and then rethrown unchanged.
			logger.error("Error while retrieving record.", ce);
			throw ce;
		}
	}	

	/**
	 * Read multi-column source files
	 * 
	 * @param rs
	 * @param colItems
	 * @return recArray char array of multivalued records
	 * @throws SQLException
	 */
	private char[] readMultiColumn(ResultSet rs, ArrayList<jTableMetaDataItem> colItems) throws SQLException {
		// This counts every metadata item, including the ones skipped below for attribute number
		// 0.
		int columns = (int) colItems.size();

		CharArrayWriter recordBuf = new CharArrayWriter();

		// Position marker used to decide whether to append an attribute mark
		int i = 0;
		for (jTableMetaDataItem item : colItems) {

			// Items with attribute number 0 add nothing to the record, not even a field mark.
			if (item.getAttributeNumber() == 0) {
				continue;
			}

			String colName = item.getDictItemNameOrcl();

			// we now have the column name which maps to the name in the database the question now is
			// what type is it
			try {
				int colType = item.getJdbcType();
				switch (colType) {
					case Types.NULL:
						// The content of this cell could not be read, only keep the field position
						if (i < columns) {
							// A NULL-typed column still adds a mark, so later fields keep their
							// attribute positions.
							recordBuf.write(ConstantsBasic.AM);
						}

						break;

					case Types.BIGINT:
					case Types.LONGVARCHAR:
					case Types.NUMERIC:
					case Types.DECIMAL:
					case Types.DOUBLE:
					case Types.VARCHAR:
					case Types.OTHER:
					case Types.JAVA_OBJECT: {
						// This one remains unchanged. We just read what's inside here

						String tempStr = rs.getString(colName);

						if (tempStr != null) {
							// The text is copied as returned by getString, and numeric columns
							// become their string form.
							recordBuf.append(tempStr);

							// Add a field mark after the column
							if (i < columns) {
								recordBuf.append(ConstantsBasic.AM);
							}
						}

						else {
							// Add a field mark after the column
							if (i < columns) {
								// A SQL NULL value adds only the mark, which leaves an empty field
								// at that position.
								recordBuf.append(ConstantsBasic.AM);
							}
						}
						break;
					}

					case Types.DATE: {
						// The value is read with getDate, so any time-of-day part the driver may
						// drop is not in the record.
						Date date = rs.getDate(colName);

						if (date == null) {
							// Add a field mark after the column
							if (i < columns) {
								recordBuf.append(ConstantsBasic.AM);
							}
						} else {
							// Format the date with the default formatter and feed it to the buffer
							String dateVal = defaultFormatter.format(date);

							// defaultFormatter comes from the parent class, so every date field in
							// the record uses its single format.
							recordBuf.append(dateVal);

							// Add a field mark after the column
							if (i < columns) {
								recordBuf.append(ConstantsBasic.AM);
							}
						}

						break;
					}

					case Types.BLOB: {

						char[] recArr = null;

						try {
							// readBlob in this class always throws RuntimeException, so a BLOB
							// column stops the read with that exception rather than the
							// SQLException below.
							recArr = readBlob(rs, colName);
						} catch (IOException e) {
							throw new SQLException("Unable to read BLOB: " + e.getMessage());
						}

						try {
							// A CharArrayWriter writes to memory, so the IOException this call
							// declares is ignored.
							recordBuf.write(recArr);
						} catch (IOException e) {
						}

						if (i < columns) {
							recordBuf.write(ConstantsBasic.AM);
						}

						break;
					}

					default: {
						// We have encountered a type we don't know what to do with
						throw new SQLException("Unrecognized java.sql.Type: " + colType);
					}
				}

				// Advance to the next position
				i++;

			} catch (SQLException s) {
				throw s;
			}
		}

		// For example, two readable columns "A" and "B" give A, mark, B, mark.
		return recordBuf.toCharArray();
	}

	/**
	 * Reading a blob is not supported for Derby
	 * 
	 * @param rs
	 *            Derby result set
	 * @param fieldName
	 *            Name of the field
	 * @return char[]
	 * @throws SQLException
	 * @throws IOException
	 */
	public char[] readBlob(ResultSet rs, String fieldName) throws SQLException, IOException {
		// Callers must not route BLOB columns to this class, because this is an unchecked
		// exception.
		throw new RuntimeException("Method not available.");
	}

	/**
	 * Reading a clob is not supported for Derby
	 * 
	 * @param rs
	 *            Derby result set
	 * @param fieldName
	 *            Name of the field
	 * @return char[]
	 * @throws SQLException
	 * @throws IOException
	 */
	public char[] readClob(ResultSet rs, String fieldName) throws SQLException, IOException {
		// As with readBlob, this throws an unchecked exception instead of the declared
		// IOException.
		throw new RuntimeException("Method not available.");
	}

	public Blob createBlob(Connection conn, jVar rec) throws SQLException, IOException {
		Blob my_blob = conn.createBlob();

		// Open the stream
		OutputStream os = my_blob.setBinaryStream(1);

		char[] recordUtf8 = rec.toCharArray().getInternal();
		byte[] bArray = Util.toByteArrayPick(recordUtf8);

		if (bArray == null) {
			bArray = new byte[0];
		}

		if (bArray == null) {
			bArray = new byte[0];
		}

		// Write to the blob
		os.write(bArray, 0, bArray.length);

		// Flush and close the stream
		os.flush();
		os.close();

		return my_blob;
	}

	// The record is stored as a plain string
	public Object createClob(Connection conn, jVar rec) throws SQLException, IOException {
		// The CLOB value is passed to the statement as a plain Java String.
		return rec.toString();
	}
	
	// No preparation for the XML type is needed so just return the record
	public Object createXml(Connection conn, String sId, jVar rec) throws SQLException {
		return rec.toString();
	}

	public boolean containsMessage(SQLException se, int messageNumber) {

		boolean retVal = false;

		switch (messageNumber) {
		case 1:
			// Each message number is matched by searching the exception text for a fixed code
			// string, so a message without that text gives false.
			retVal = se.getMessage().contains(ORA_VALUE_TOO_LARGE_FOR_COLUMN);
			break;
		case 2:
			retVal = se.getMessage().contains(ORA_NO_WAIT_ERROR);
			break;
		case 3:
			retVal = se.getMessage().contains(ORA_STRING_CAT_TOO_LONG);
			break;
		case 4:
			retVal = se.getMessage().contains(ORA_FETCH_OUT_OF_SEQUENCE_ERROR);
			break;
		case 5:
			retVal = se.getMessage().contains(ORA_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR);
			break;
		case 6:
			retVal = se.getMessage().contains(ORA_CONSTRAINT_VIOLATION_ERROR);
			break;
		// Unknown message numbers always give false.
		default:
			break;

		}
		return retVal;

	}

	/**
	 * This returns the SQL code to insert a CLOB record
	 * 
	 * We return null here so it doesn't get implemented
	 * 
	 * @param fileName
	 *            Insert into fileName
	 * @param td
	 *            Table description
	 * @return String
	 */
	public String getInsertClob(String fileName, jTable td) {
		// A null means this database has no separate CLOB insert; getInsertString is the statement
		// to use.
		return null;
	}

	/**
	 * This returns the SQL code to insert a simple record
	 * 
	 * @param fileName
	 *            Insert into fileName
	 * @param td
	 *            Table description
	 * @return String
	 */
	@SuppressWarnings("unused")
	public String getInsertString(String fileName, jTable td) {
		// Parameter order is record first and id second, which matches getUpdateString so both can
		// be bound the same way.
		return "INSERT INTO " + convertTableName(fileName) + "(STRRECORD, RECID) VALUES (?,?)";
	}

	/**
	 * This returns the SQL code to update a CLOB record
	 * 
	 * We return null here so it doesn't get implemented
	 * 
	 * @param fileName
	 *            Update fileName
	 * @param td
	 *            Table description
	 * @return String
	 */
	public String getUpdateClob(String fileName, jTable td) {
		return null;
	}

	/**
	 * This returns the SQL code to update a simple record
	 * 
	 * @param fileName
	 *            Update fileName
	 * @param td
	 *            Table description
	 * @return String
	 */
	@SuppressWarnings("unused")
	public String getUpdateString(String fileName, jTable td) {
		return "UPDATE " + convertTableName(fileName) + " SET STRRECORD = ? WHERE RECID = ?";
	}

	/**
	 * Return the maximum length of a varchar field in this database implementation (Embedded Derby)
	 * 
	 * NB max length 30000 characters
	 * 
	 * @return int
	 */
	@SuppressWarnings("unused")
	public int getVarCharMaxLength() {
		// 30 * 1000 = 30000, the same width STRRECORD has in the CREATE_FILE_CLAUSE constants.
		return 30 * 1000;
	}

	/**
	 * Get the read clause based on the table descriptor information
	 * 
	 * @param td
	 *            is the jTable descriptor
	 * @return String
	 */
	@SuppressWarnings("unused")
	public String getReadClause(jTable td) {
		return SELECT_RECID_XML_STRING + convertTableName(td.getTableName());
	}

	public int[] getDuplicateKeyErrorCode() {
		// Callers compare the error code of a failed insert against this list to detect a
		// duplicate RECID.
		return new int[] {20000};
    }

	public String getIsNotNullClause() {
		return " IS NOT NULL";
	}

	public String getIsNullClause() {
		return " IS NULL";
	}

	public jTableDescriptor.TableType getDefaultTableType() {
		return jTableDescriptor.TableType.THREE_COLUMN;
	}

	/**
	 * Get a statement to rename a table
	 * 
	 * @param newFileName
	 *            is the new table name.
	 * @param oldFileName
	 *            is the old name
	 */
	public String getDefaultRenameStatement(String newFileName, String oldFileName) {
		// Neither name goes through convertTableName, so callers must pass names in their final
		// form.
		return "RENAME TABLE " + oldFileName + " TO " + newFileName;

	}

	public JDBCSpecific.IDataType getJDBCTypeForDataType(String type) {

		int jdbcType;

		// The match is exact and case-sensitive, there is no mapping for CLOB, and a null type
		// throws NullPointerException.
		if (type.equals("STRING")) {
			return DATATYPE.STRING;
		} else if (type.equals("NUMBER")) {
			return DATATYPE.NUMBER;
		} else if (type.equals("XML")) {
			return DATATYPE.XML;
		} else {
			// Any other name gives UNKNOWN, whose toString throws.
			return DATATYPE.UNKNOWN;
		}

	}

	/**
	 * Get the query to create view
	 * 
	 * @param sTableName
	 *            is the jbase file name
	 * @param td
	 *            is the table descriptor
	 * @return StringBuffer
	 */
	public StringBuffer getCreateViewStatement(String sTableName, jTable td) {
		// The view name is TAFJV_ plus the raw file name, quoted, so its case is kept as given.
		StringBuffer sql = new StringBuffer("CREATE VIEW \"TAFJV_").append(sTableName).append("\" as\n");

		jTableDescriptor.TableType type = td.getType();

		sql.append("SELECT ");

		// For MULTI_COLUMN_ALL nothing is appended after SELECT, so the caller must add the column
		// list, and for all tables the FROM clause as well.
		if (type != jTableDescriptor.TableType.MULTI_COLUMN_ALL) {
			// If we have a single column table it can only be a "multi-value" or xml
			sql.append("a.RECID, a.STRRECORD \"THE_RECORD\"");
		}

		sql.append("\n");

		return sql;
	}

	public Object createXml(Connection conn, String data) {
		// This two-argument form returns null for Derby, while the three-argument createXml
		// returns the record text.
		return null;
	}

	/**
	 * Gets a create table statement for Derby
	 * 
	 * @param tableName
	 *            The name of the table to store to
	 * @param clob
	 *            is true if we are storing to a CLOB column. Not used here
	 * @param type
	 *            is the table type. Not used here
	 * @return String
	 */
	public String getCreateTableStatment(String tableName, boolean clob, jTableDescriptor.TableType type) {
		tableName = this.convertTableName(tableName);

		// CREATE the complete CREATE TABLE command
		String sTemplate = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL PRIMARY KEY, STRRECORD LONG VARCHAR)";

		String sql = String.format(sTemplate, tableName);

		return sql;
	}

	/**
	 * This method retrieves the error code associated with the table not being found when performing the table cleanup when
	 * re-establishing a new connection
	 * 
	 * @return int The value of the error code associated with the table not being found
	 */
	public int getTableDoesntExistErrorCode() {
		// -1 is returned for both lookups, so callers cannot match a real Derby error code through
		// these methods.
		return -1;
	}

	/**
	 * This method retrieves the error code associated with the table already existing
	 * 
	 * @return int The value of the error code associated with the table already existing
	 */
	public int getTableAlreadyExistErrorCode() {
		return -1;
	}

	/**
	 * Create where clause for XML columns only
	 * 
	 * @param col
	 *            the column
	 * @return String the where clause
	 */
	public String getMultiValueXMLWhereClause(jQLColumn col) {
		String stmt = null;
		jTableDescriptor.TableType tt = col.getTableDataType();
		// TWO_COLUMN_XML tables get null, and every other type uses the shared multi-value clause.
		if (tt != jTableDescriptor.TableType.TWO_COLUMN_XML) {
		stmt = this.getMultiValueWhereClause(col, tt);
		}
		return stmt;
	}

	/**
	 * Helper method to return a number casted to double
	 * 
	 * @param column
	 *            the definition to cast
	 * @return String the cast statement
	 */
	public String getToNumericClause(String column) {
		// For example, getToNumericClause("X") gives " CAST(X AS DOUBLE)", with a leading space so
		// it can be appended directly.
		return " CAST(" + column + " AS DOUBLE)";
	}


}

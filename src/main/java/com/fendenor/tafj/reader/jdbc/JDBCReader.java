package com.fendenor.tafj.reader.jdbc;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.reader.IReader;
import com.fendenor.tafj.reader.IRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * 
 *  JDBC Reader fetches the relational data from the database 
 */
public class JDBCReader implements IReader {

	private final JDBCSpecific		_specific;

	/**
     * A connection (session) with a specific database. 
     * SQL statements are executed and results are returned within the context of a connection. 
     */
	private final T24JDBCConnection	_conn;

	/**
	 * A table of data representing a database result set, which is usually generated 
	 * by executing a statement that queries the database.
	 */
	private final ResultSet			_rs;

	/**
	 * Table being read
	 */
	private jTable					_table;

	private String                  _countQuery = null;
	
	// DBIMPORT logger 
	static final Logger logger_DBIMPORT = LoggerFactory.getLogger("DBIMPORT");

	/**
	 * Constructor to initiate a database cursor and load the resultset 
	 */
	public JDBCReader(T24JDBCConnection connection, String tableName, JDBCSpecific specific,
					Voc voc) throws SQLException {
		// The connection and dialect are stored before the VOC lookup, because getVocItem takes
		// both.
		_conn = connection;
		_specific = specific;
		Statement stat = null;
		ResultSet rs = null;

		try {
			jTableDescriptor desc = voc.getVocItem(_specific, tableName, _conn);
			_table = new jTable(null, desc);
		} catch (FileNotFoundException e) {
			// A missing VOC entry leaves the table null; the constructor then throws once the
			// statement has been created.
			_table = null;
		}
		
		if(_specific instanceof NUODBSpecific)
			{
				// Auto-commit is turned off only for NuoDB, before the statement is created.
				_conn.setAutoCommit(false);
				 
				// Forward-only cursor; the count is fetched with a separate query
				stat = _conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
				// The count query is built here because a forward-only cursor cannot be rewound
				// and counted by getCount().
				if (_table != null)
					_countQuery = "SELECT COUNT("+_table.getTableDescItem().getPrimaryKeyName()+") FROM "+_table.getTableName();
			}
			else
			{
				//Scrollable cursor is required to use last() and beforeFirst()
				stat = _conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			}

		if (_table != null) {
			// For DB2 only the key column is selected; each record's data is then fetched by
			// getRecord() with its own query.
			if(_specific instanceof DB2Specific)
				rs = stat.executeQuery("SELECT "+_table.getTableDescItem().getPrimaryKeyName()+ " FROM "+_table.getTableName());
			else		
				rs = stat.executeQuery(_specific.getReadClauseWithID(_table));
			_rs = rs;
		} else {
			_rs = null;
			// _rs must be assigned on every path because it is final, even though the constructor
			// throws right after.
			throw new SQLException("Unknown table in VOC: " + tableName);
		}
	}
	
	@Override
	public File getFile() {
		return null;
	}	
	
	/**
	 * This method retrieves the next record based on the cursor value
	 */
	@Override
	public IRecord getNextRecord() {
		try {
			if (_rs.next()) {
				try{
				// The key is read by column name, so every dialect's query must return the primary
				// key column under that name.
				String key = _rs.getString(_table.getTableDescItem().getPrimaryKeyName());
					
					try {
						char[] data = null;	
						if(_specific instanceof DB2Specific)
						{ 	// Getting record based on selected Key
							// The DB2 cursor carries only keys, so the record comes from a second
							// query per key.
							return getRecord(key);
						}			
						else
							data = _specific.read(_rs, _table);
						return new JDBCRecord(key, data);
					} catch (Exception e) {
						logger_DBIMPORT.error("JDBCReader : getNextRecord() - Exception during retriving results from a resultset", e);
					}
				} catch (SQLException e) {
					logger_DBIMPORT.error("Error in JDBCReader : getNextRecord()", e);
				}

			}
		} catch (SQLException e) {
			logger_DBIMPORT.error("JDBCReader : getNextRecord() -Exception iterating result set :", e);
		}
		// Both the end of the cursor and any read error return null, so callers cannot tell them
		// apart.
		return null;
	}

	/**
	 * This method retrieves the record based on the key
	 */
	@Override
	public IRecord getRecord(String key) {
		
		// To check the key is null or not!
		if(key == null) return null;
		
		Statement st = null;
		ResultSet rs = null;

		try {
			st = _conn.createStatement();

			// Quotes in the key are doubled so it stays a single SQL literal
			String sql = _specific.getReadClause(_table) + " WHERE "
					+ _table.getTableDescItem().getPrimaryKeyName() + " = '" + key.replace("'", "''") + "'";
			// The dialect's special read attribute is appended after the WHERE clause.
			rs = st.executeQuery(sql + _specific.getSpecialReadAttribut(_table));
			
			
			if (rs.next()) {
				try{
					 char[] data = null;
					 // Only the first matching row is read; a key with no row returns null.
					 data = _specific.read(rs, _table);
						return new JDBCRecord(key, data);
				} catch (Exception e) {
					logger_DBIMPORT.error("JDBCReader : getRecord()- Exception : ", e);
				}
			}  
		} catch (SQLException e) {
			logger_DBIMPORT.error("JDBCReader : getRecord()- Exception occured during iteration : ", e);
		} finally{
			try {
				if (st != null) st.close();
				if (rs != null) rs.close();
			} catch (SQLException e) {
				logger_DBIMPORT.error("Error in JDBCReader while closing statement", e);
			}
		}

		return null;
	}

	@Override
	public void reset() throws IOException {
		try {
			// On NuoDB reset does nothing, so the cursor keeps its position.
			if(_specific instanceof NUODBSpecific)
			{
				//Forward-only cursor, beforeFirst() is not supported
			}
			else
			{
				_rs.beforeFirst();
			}
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public boolean hasMoreRecord() {
		try {
			// A null result set reports no more records instead of throwing.
			return _rs != null && (!_rs.isAfterLast());
		} catch (SQLException e) {
			logger_DBIMPORT.error("JDBCReader : hasMoreRecord()- Exception while checking resultSet as more entries : ",e);
			return false;
		}
	}

	/**
	 * This method closes the resultset
	 */
	@Override
	public void close() {
		try {
			Statement st = _rs.getStatement();
			_rs.close();
			if (st != null) st.close();
		} catch (SQLException e) {
			logger_DBIMPORT.error("JDBCReader : close()- Exception while closing resultset : ",e);
		}
	}
	
	private int size = -1;
	
	@Override
	public int getCount() {
		// The value -1 marks a count not yet taken; a failed count stays -1 and is tried again on
		// the next call.
		if(size == -1 && _rs != null)
		{
			Statement st = null;
			ResultSet rs = null;
			try {
				if(_specific instanceof NUODBSpecific)
				{
					//Forward-only cursor, count with a separate query
					st = _conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
							ResultSet.CONCUR_READ_ONLY);
					
					rs = st.executeQuery(_countQuery);
					
					// COUNT always returns exactly one row, so next() is not checked.
					rs.next();
					//Get record count from the first column
					size = rs.getInt(1);
				}
				else
				{
					// The cursor goes to the last row, and its row number is the count; e.g. 250
					// rows gives getRow() = 250.
					_rs.beforeFirst();
					_rs.last();
					size = _rs.getRow();
					// The cursor is rewound afterwards, so counting in the middle of a read
					// restarts the iteration from the first record.
					_rs.beforeFirst();
				}
			} catch (SQLException e) {
				logger_DBIMPORT.error("JDBCReader : getCount() - Exception occured while retriving count of records.", e);
			} finally
			{
				if(rs != null) try { rs.close(); } catch (SQLException e) { }
				if(st != null) try { st.close(); } catch (SQLException e) { }
			}
		}
		
		return size;
	}

	/**
	 * Attempt to convert the given byte array to a character array by mapping each byte to the 
	 * appropriate unicode character. Assuming the string is NOT a UTF string such as UTF-8. 
	 */
	@SuppressWarnings("unused")
	private static final char[] toCharArrayPickNonUTF(byte[] bytes) 
	{
		// Each byte is mapped to the char with the same unsigned value, 0 to 255.
		int len = bytes.length;
		char[] c = new char[bytes.length];
		int x;
		for (int i = 0; i < len; i++) {
			x = bytes[i];
			if (x < 0)
				x = x + 256; // offset for negative beyond ascii chars
			c[i] = (char) x; // map byte to char 0-255
		}
		return c;
	}
	
	@Override
	public boolean isDistFile() {
		return false;
	}

	@Override
	public ArrayList<String> ListOfDistFile() {
		return null;
	}
}

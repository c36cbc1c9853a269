package com.fendenor.tafj.reader.jdbc;

import com.mongodb.MongoCommandException;
import com.mongodb.MongoException;
import com.mongodb.MongoQueryException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.reader.IReader;
import com.fendenor.tafj.reader.IRecord;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.bson.Document;

/**
 * Reads a table stored as a MongoDB collection. The SQL result set is never opened and stays null.
 */
public class JDBCReaderNonSQL implements IReader {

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

	private Iterator<Document> tableItr;

	/**
	 * Table being read
	 */
	private jTable					_table;

	
	// DBIMPORT logger 
	static final Logger logger_DBIMPORT = LoggerFactory.getLogger("DBIMPORT");

	/**
	 * Constructor to initiate a database cursor and load the resultset 
	 */
	public JDBCReaderNonSQL(T24JDBCConnection connection, String tableName, JDBCSpecific specific,
					Voc voc) throws SQLException {
		_conn = connection;
		_specific = specific;

		try {
			jTableDescriptor desc = voc.getVocItem(_specific, tableName, _conn);
			_table = new jTable(null, desc);
		} catch (FileNotFoundException e) {
			_table = null;
		}
		// _rs stays null for this reader; reset() opens the collection's iterator again.
		_rs = null;

		if (_table != null) {
			TableCollection = _conn.getMongoDatabase().getCollection(_table.getTableName());
			// One iterator over the whole collection is opened within the connection's client
			// session, and getNextRecord() and hasMoreRecord() consume it.
			tableItr = TableCollection.find(_conn.getClientSession()).iterator();
		} else {
			throw new SQLException("Unknown table in VOC: " + tableName);
		}
	}
	
	@Override
	public File getFile() {
		return null;
	}	

	private MongoCollection<Document> TableCollection;
	
	/**
	 * This method retrieves the next record based on the cursor value
	 */
	@Override
	public IRecord getNextRecord() {
		try {
			Document dbTableData = null;
			String key = null;
			
			if(tableItr != null && tableItr.hasNext()) {
				dbTableData = tableItr.next();
			} else {
				return null;
			}
			
			// The document _id is taken as the record key and read as a string.
			key = dbTableData.getString("_id");
			char[] data = null;
			data = _specific.readNonSQL(dbTableData, _table.getTableName());
			return new JDBCRecord(key, data);
		} catch(Exception e) {
			logger_DBIMPORT.error("JDBCReader : getNextRecord() -Exception iterating result set :", e);
		}
		
		return null;
	}

	/**
	 * This method retrieves the record based on the key
	 */
	@Override
	public IRecord getRecord(String key) {
		// To check the key is null or not!
		if(key == null) return null;

		Document currentRecord = null;
		try {
			currentRecord = _conn.getMongoDatabase()
					.getCollection(_table.getTableName())
					.find(_conn.getClientSession(), Filters.eq("_id",key)).first();
			char[] data = _specific.readNonSQL(currentRecord, _table.getTableName());
			return new JDBCRecord(key, data);
		} catch (MongoQueryException | MongoCommandException e) {
			logger_DBIMPORT.error("JDBCReader : getRecord()- Exception occured during iteration : ", e);
		}
		return null;
	}

	@Override
	public void reset() throws IOException {
		try {
			if(_specific instanceof NUODBSpecific)
			{
				//Forward-only cursor, beforeFirst() is not supported
			}
			else
			{
				tableItr = TableCollection.find(_conn.getClientSession()).iterator();
			}
		} catch (MongoException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public boolean hasMoreRecord() {
		try {
			// Once the iterator is exhausted this stays false until reset().
			return tableItr != null && tableItr.hasNext();
		} catch (Exception e) {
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
			if(_rs != null) {_rs.close();}
		} catch (SQLException e) {
			logger_DBIMPORT.error("JDBCReader : close()- Exception while closing resultset : ",e);
		}
	}
	
	private int size = -1;
	
	@Override
	public int getCount() {
		if(size == -1)
		{
			// countDocuments returns a long, and the cast truncates counts above
			// Integer.MAX_VALUE.
			size = (int) TableCollection.countDocuments(_conn.getClientSession());
		}
		
		return size;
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

/*
 * Keeps the TAFJ_VOC catalog, which maps a record id to a jTableDescriptor holding the table name,
 * dictionary name, storage type and extra attributes, and mirrors rows it has read in the _voc
 * buffer. getVocItem is the main read path: it checks _voc, falls back to getItemFromDataBase and,
 * for path-like names, retries with the converted table name. createVocElement, updateVocElement
 * and deleteVocElement write the catalog and then bring any buffered descriptor for the same
 * record id in line. When a SQL statement fails because VOC columns are missing, the code adds
 * them through alterVocColumns or switches to the older, shorter column set it calls backwards
 * compatibility mode. Connections whose isNonSQLDB is true go through JDBCSpecific methods instead
 * of SQL text.
 */
package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.DefaultLogger;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.io.IOFile;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;

import java.io.FileNotFoundException;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

public class Voc {
	
	/**
	 * Buffer of descriptors keyed by record id, shared by every lookup on this instance;
	 * getAllItemFromDatabase hands out this very table, and Hashtable rejects null keys and
	 * values, so each entry needs a non-null record id.
	 */
	private final Hashtable<String, jTableDescriptor> _voc = new Hashtable<String, jTableDescriptor>(1000);
	final Logger logger = LoggerFactory.getLogger("DATABASE");
	/**
	 * Set on the first getVocItem call while caching is on, so the optional bulk load is attempted
	 * at most once per instance, whether or not the property asked for it.
	 */
	private boolean bVocImported = false;
	/**
	 * When true, getVocItem never reads from _voc and goes to the database every time, though
	 * items it finds are still stored in the buffer.
	 */
	private boolean comparisonMode = TAFJSystem.getInstance().getProperty("temn.tafj.comparison.mode", false);
	/**
	 * Session that supplies the non-transactional connections used for schema changes and the
	 * GETUNIQUEID function used to fill TABLEID.
	 */
	final jSession _session;
	/**
	 * These three flags are static, so each new Voc reassigns them for all instances in its
	 * constructor, and setCacheVoc changes cacheVocItems for every instance at once.
	 */
	private static boolean useExternalCaching = false;
	private static boolean batchWriteRows = false;
	private static boolean cacheVocItems = false;
	/**
	 * Field positions inside the OTHERATTRIBUTES dynamic array: schema first, database second, DF
	 * event flag third; buildOtherAttributes writes the same three fields in this order, separated
	 * by Constants.FM.
	 */
	public int OTHERATTRIBUTES_SCHEMA_POSITION = 1;
	public int OTHERATTRIBUTES_DB_POSITION = 2;
	public int OTHERATTRIBUTES_DF_EVENT_POSITION = 3;
	/**
	 * Names shorter than this are used as given; names built by the fuzzy search keep at most
	 * MAX_TABLE_LENGTH - 3 characters before a three-digit suffix, so they are at most 22
	 * characters long.
	 */
	private static final int MAX_TABLE_LENGTH = 22;

	/**
	 * XMLRECORD has update index 0 and the update path never binds it, while RECID is bound last
	 * (10) in the full update, after the nine other columns. The read methods also use the insert
	 * index of RECID, ORCLFILENAME and ORCLDICTNAME as result-set column index, so every VOC
	 * select must list those three columns first and in that order.
	 */
	public enum VOCROW {
		// column name, position in insert statement, position in update statement
		RECID                                ("RECID",              1,    10),
		TABLEFILENAME                        ("ORCLFILENAME",       2,    1),
		DICTFILENAME                         ("ORCLDICTNAME",       3,    2),
		ISRIGHTJUSTIFIED                     ("ISRIGHTJUSTIFIED",   4,    3),
		TABLETYPE                            ("ISBLOB",             5,    4),
		XMLRECORD                            ("XMLRECORD",          6,    0),
		ISREADONLY                           ("ISREADONLY",         7,    5),
		ASSOCIATED                           ("ASSOCIATED",         8,    6),
		PDATEALIAS                           ("PDATEALIAS",         9,    7),
		OTHERATTRIBUTES                      ("OTHERATTRIBUTES",    10,   8),
		TABLEID                              ("TABLEID",            11,   9);
        
        private String columnName = null;
        private int colPos = 0;
        private int colUpdatePos = 0;
        
    	VOCROW(String columnName, int colPos, int colUpdatePos) {
			this.columnName = columnName;
			this.colPos = colPos;
			this.colUpdatePos = colUpdatePos;
		}
    	
    	public int getColPos() {
    		return colPos;
    	}
    	
    	public int getColUpdatePos() {
    	    return colUpdatePos;
    	}
    	
    	public String getColumnName() {
    		return columnName;
    	}
	}
	
	/**
	 * Reads the three static runtime flags from system properties; external caching and batch
	 * write default to false when their properties are unset.
	 */
	public Voc(jSession session) {
		_session = session;
		
		useExternalCaching = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.external.caching", false);
		batchWriteRows = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.batch.write", false);
		cacheVocItems = Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_CACHE_VOC));
	}
	
	/**
	 * Returns the database table name to use for tableName. A name shorter than 22 that equals the
	 * descriptor's table name is kept, and so is a short name with no TAFJ_VOC row whose
	 * ORCLFILENAME matches it exactly; otherwise a numbered name is derived from a LIKE search.
	 * Surrounding double quotes are dropped for the search and restored on the SQL paths, and the
	 * result is upper-cased unless preserveCase is set.
	 */
	public final String getNewTableName(jTableDescriptor descriptor, T24JDBCConnection connection, String tableName, boolean preserveCase) {		
		boolean quotedDB2Name = false;

		// A leading double quote is taken to mean the name is quoted at both ends, so both the
		// first and the last character are dropped and quotedDB2Name remembers to add the quotes
		// back.
		if (tableName.charAt(0) == '"') {
			tableName = tableName.substring(1, tableName.length() - 1);
			quotedDB2Name = true;
		}
		String db2TableName = tableName;      
		
		// Fast path without any query, taken when the descriptor already carries exactly this name
		// and the name fits the length limit.
		if (tableName.length() < MAX_TABLE_LENGTH && descriptor != null && descriptor.getTableName() != null && descriptor.getTableName().equals(tableName)) {
			if (quotedDB2Name)
				db2TableName = "\"" + db2TableName + "\"";
			if (preserveCase)
				return db2TableName;
			return db2TableName.toUpperCase();
		}
		else {
			// The exact-name check runs for short names on SQL databases and for every name on
			// non-SQL ones; long names on SQL databases go straight to the fuzzy search.
			if (tableName.length() < MAX_TABLE_LENGTH || connection.isNonSQLDB()) {
				//First do an exact search for the filename AND test if that dbname is available
				if (connection.isNonSQLDB()) {
					try {
						JDBCSpecific jdbcSpecific = connection.getDbSpecific();
						String result = jdbcSpecific.getColumnValue(connection, "TAFJ_VOC", "ORCLFILENAME", "ORCLFILENAME", tableName);
						if(result == null){								
							if (preserveCase)
								return db2TableName;
							return db2TableName.toUpperCase();	
						}
					} catch (SQLException sqle) {
						if (preserveCase)
							return db2TableName;
						return db2TableName.toUpperCase();
					}
				} else {
					PreparedStatement prepStmt = null;
					ResultSet rs = null;
					try {
						prepStmt = connection.prepareStatement("SELECT ORCLFILENAME FROM TAFJ_VOC WHERE ORCLFILENAME = ?");
						prepStmt.setString(1, tableName);
						rs = prepStmt.executeQuery();
						// Only a miss returns here; a hit, or an SQL error swallowed below,
						// continues to the fuzzy search so that a name already in use gets a
						// numbered variant.
						if(!rs.next()) { 
							if (quotedDB2Name)
								db2TableName = "\"" + db2TableName + "\"";
							if (preserveCase)
								return db2TableName;
							return db2TableName.toUpperCase();	
						}
					}
					catch (SQLException sqle) {
						//Ignore exceptions, whether there are any or not we will do a fuzzy search for the
						//TAFJ_VOC entry
					}
					finally {
						try {
							if (rs != null)
								rs.close();
							if (prepStmt != null)
								prepStmt.close();
						} catch (SQLException sqle) { }
					}
				}
			}
			// Fuzzy search: trailing digits are stripped and the stem is capped at 19 characters,
			// then every VOC row whose file or dictionary name contains the stem is scanned for
			// the highest three-digit suffix.
			if(!connection.isNonSQLDB()){
				// We do a fuzzy search for the file name in the VOC record.
				PreparedStatement prepStmt = null;
				ResultSet rs = null;
				boolean truncated = false;
	
				int len = tableName.length();
				// Trailing digits are removed so an earlier numeric suffix does not stay in the
				// stem: "F_TEST12" becomes "F_TEST", which also counts as truncated.
				while (len > 0 && Character.isDigit(tableName.charAt(len - 1)))
					len--;
				
				// leave room for a 3 digit suffix
				if (len > MAX_TABLE_LENGTH - 3)
					len = MAX_TABLE_LENGTH - 3;
				// truncated records whether the stem is shorter than the input; only then does a
				// stem without any match get the suffix 000.
				if (len < tableName.length())
					truncated = true;
				
				tableName = tableName.substring(0, len);
				try {
					prepStmt = connection.prepareStatement("SELECT ORCLFILENAME,ORCLDICTNAME FROM TAFJ_VOC WHERE ORCLFILENAME LIKE ? OR ORCLDICTNAME LIKE ?");
					prepStmt.setString(1, "%" + tableName + "%");
					prepStmt.setString(2, "%" + tableName + "%");
					
					rs = prepStmt.executeQuery();
					// No match and no truncation leaves db2TableName as the unmodified input name.
					if (!rs.next()) {
						if (truncated)
							db2TableName = tableName + "000";
					}
					else { //Have an entry to consider. Get max number used for the formula
						// max starts at -1 so that when no matching name ends in three digits the
						// increment below yields suffix 000.
						int max = -1;
						
						do {
							String zwiDB2Name = rs.getString(1);
							String zwiDictDB2Name = rs.getString(2);
							
							
							// The last three characters of each name are parsed as a number; names
							// shorter than three characters, non-numeric endings and null values
							// throw and are skipped.
							try {
								int pos = zwiDB2Name.length();
								int num = Integer.parseInt(zwiDB2Name.substring(pos - 3));
								if (num > max)
									max = num;
							}
							catch (Exception ex) { 	}
							try {
								int pos = zwiDictDB2Name.length();
								int num = Integer.parseInt(zwiDictDB2Name.substring(pos - 3));
								if (num > max)
									max = num;
							} catch (Exception ex) {		 	}
						} while (rs.next());
						// Example: stem "ABCDEFGHIJKLMNOPQRS" with matches ending in 003 and 007
						// gives max 7, then 8, "0008", suffix "008" and the name
						// "ABCDEFGHIJKLMNOPQRS008". Only the last three digits are kept, so a max
						// of 999 gives 1000 and the suffix 000.
						max++;
						String zwiMax = "000" + max;
						String zwiSuffix = zwiMax.substring(zwiMax.length() - 3);
						db2TableName = tableName + zwiSuffix;
					}
				} catch (Exception ex) {
					// Any failure in the fuzzy search is only logged, and db2TableName keeps the
					// value it had so far, at first the unmodified input.
					logger.error("VOC : exception occured during filename Truncation- file {}", tableName, ex);
				} finally {
					try {
						if (rs != null)
							rs.close();
						if (prepStmt != null)
							prepStmt.close();
					} catch (SQLException sqle) { }
				}
			}
		}	
		// Common exit: quotes are put back if the input was quoted, then the case rule is applied.
		if (quotedDB2Name)
			db2TableName = "\"" + db2TableName + "\"";
		if (preserveCase)
			return db2TableName;
		return db2TableName.toUpperCase();
	}

	/**
	 * Looks up the TAFJ_VOC row whose ORCLDICTNAME equals dictTableName with double quotes removed
	 * and builds a descriptor from it, returning null when no row matches. Exceptions are printed
	 * and swallowed; if one occurs after the descriptor was created, the partly filled descriptor
	 * is returned.
	 */
	public final jTableDescriptor getVocItemWithDictName(T24JDBCConnection connection, JDBCSpecific specific, String dictTableName) {
		PreparedStatement prepStmt = null;
		ResultSet rs = null;
	    jTableDescriptor des = null;
	    
		try 
		{
			dictTableName = dictTableName.replace("\"", "");
			prepStmt = connection.prepareStatement("SELECT RECID, ORCLFILENAME, ORCLDICTNAME,ISBLOB,ISRIGHTJUSTIFIED,ISREADONLY,ASSOCIATED,PDATEALIAS,TABLEID,OTHERATTRIBUTES " + 
					" FROM TAFJ_VOC WHERE ORCLDICTNAME = ?");
			
			prepStmt.setString(1, dictTableName);
			rs = prepStmt.executeQuery();
			
			if (rs.next() == false) 
				des = null;
			else 
			{
				des = new jTableDescriptor(specific);
				// Columns 1 to 3 follow the SELECT list above; the rest are read by the literal
				// indices 4 (ISBLOB), 5 (ISRIGHTJUSTIFIED), 6 (ISREADONLY), 7 (ASSOCIATED) and 8
				// (PDATEALIAS) or by column name.
				des.setRecId(rs.getString(VOCROW.RECID.colPos));
				des.setTableName(rs.getString(VOCROW.TABLEFILENAME.colPos));
			    des.setDictName(rs.getString(VOCROW.DICTFILENAME.colPos));
				// TABLEID is read by column label; per JDBC, getInt returns 0 when the column
				// holds SQL NULL.
				Integer tableId = rs.getInt(VOCROW.TABLEID.name());
				if (tableId != null)
					des.set_TableId(tableId);
			    String type = rs.getString(4);

			    String zwi = rs.getString(6);
			    des.setReadOnly(zwi != null && zwi.equals("Y"));
			    des.setAssociation(rs.getString(7));
			    des.setPDateAlias(rs.getString(8));
				
				// The DF event flags are derived from the DF event field of OTHERATTRIBUTES.
				zwi = null;
				String otherAttributes = rs.getString(VOCROW.OTHERATTRIBUTES.getColumnName());
				if (otherAttributes != null) {
					DynArray otherAttribCharacts = new DynArray();
					jVarFactory.get(otherAttributes).getDynArray().extractByRef(otherAttribCharacts, OTHERATTRIBUTES_DF_EVENT_POSITION, 1, 1);
					zwi = otherAttribCharacts.toString();
				}
				// "Y" enables both the DF event and the delete event, "U" enables only the event,
				// and a missing OTHERATTRIBUTES value or any other code leaves both off.
				des.dfSetEventEnabled(zwi != null && (zwi.equals("Y") || zwi.equals("U")));
				if(des.dfIsEventEnabled() && zwi.equals("Y")) {
					des.dfSetDeleteEventEnabled(true);
					if(des.dfIsDeleteEventEnabled()) {
					}
				}
				
			    // The type codes handled here are X, N, Y, C, B, S, T, M and D; the codes J and E
			    // are not among them and leave the type unset, while a null code gives
			    // TWO_COLUMN_XML.
			    if (type != null) {
			    	if (type.equals("X") || type.equals("N")) 
			    		des.setType(TableType.TWO_COLUMN_XML);
			    	else if (type.equals("Y"))
			    		des.setType(TableType.TWO_COLUMN_CLOB);
			    	else if (type.equals("C"))
			    		des.setType(TableType.TWO_COLUMN_CLOB);
			    	else if (type.equals("B"))
			    		des.setType(TableType.TWO_COLUMN_BLOB);
			    	else if (type.equals("S"))
			    		des.setType(TableType.THREE_COLUMN);
			    	else if (type.equals("T"))
			    		des.setType(TableType.TWO_COLUMN_VARCHAR);
					else if (type.equals("M")) {
						des.setType(TableType.MULTI_COLUMN_ALL);
						// For code M the column layout comes from the dictionary, read through a
						// jTableMetaData built on the same session and connection.
						jTableMetaData tableMetaData = new jTableMetaData(_session, specific, connection);
						tableMetaData.readDictFileFromMetaData(des);
						des.setTableMetaData(tableMetaData);
					}
			    	else if (type.equals("D"))
			    		des.setType(TableType.DIRECTORY);
			    }
			    else			    
			    	des.setType(TableType.TWO_COLUMN_XML); //default is TWO_COLUMN_XML
			    // Only the value "Y" makes the table right-justified; null or any other value
			    // means false.
			    zwi = rs.getString(5);
				des.setIsRigthJustified(zwi != null ? zwi.equals("Y") : false);
			    des.setFoundInDB(true);
			    
			}
		} catch (Exception ex) {
				ex.printStackTrace();
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (prepStmt != null)
					prepStmt.close();
			} catch (SQLException sqle) { }
		}
		return(des);
	}
	
	/**
	 * Returns the RECID of the VOC row whose ORCLFILENAME equals name with double quotes removed;
	 * null when there is no row or when any exception occurs, which is printed rather than thrown.
	 */
	public final String getVocIDWithOracleName(T24JDBCConnection connection, String name) {
		PreparedStatement prepStmt = null;
	    ResultSet rs = null;
		String result = null;
		
		try {
			name = name.replace("\"", "");
			prepStmt = connection.prepareStatement("SELECT RECID FROM TAFJ_VOC WHERE ORCLFILENAME = ?");
			prepStmt.setString(1, name);
			rs = prepStmt.executeQuery();
			
			if (rs.next() == false) 
				result = null; 
			else 
				result = rs.getString(1);
			
		}  catch (Exception ex) {
				ex.printStackTrace();
		}
		finally {
			try {
				if (rs != null)
					rs.close();
				if (prepStmt != null)
					prepStmt.close();
			} catch (SQLException sqle) { }
		}
		return(result);
	}
	
	/**
	 * Non-SQL connections delegate to the JDBCSpecific check. On SQL databases the query with
	 * WHERE 1 = 2 returns no rows yet still fails when the table is missing, so a successful
	 * execution means true and any SQLException means false.
	 */
	public final boolean tableExists(T24JDBCConnection connection, String tableName) { 
	    boolean zwi = false;
	    
	    if(connection.isNonSQLDB()){
	    	return connection.getDbSpecific().tableExists(connection, tableName);
	    }else{ 
 	    PreparedStatement prepStmt = null;
        ResultSet rs = null;
        try {
        	String schemaName = "";
            // A qualified name is split at the first dot and only the table part is quoted, so
            // "S1.F_ACCOUNT" is queried as S1."F_ACCOUNT".
            if (tableName!= null && tableName.contains(".")) {
            	schemaName = tableName.substring(0, tableName.indexOf('.')) + ".";
            	tableName = tableName.substring(tableName.indexOf('.') + 1);
            }
            prepStmt = connection.prepareStatement("SELECT COUNT(*) FROM " + schemaName + "\"" + tableName + "\" WHERE 1 = 2");

            rs = prepStmt.executeQuery();
            zwi = true;
      }
      catch (SQLException sqle) {
        zwi = false;
      }
      finally {
          try {
            if (rs != null) rs.close();
          } catch (SQLException ex) { }
          try {
            if (prepStmt != null) prepStmt.close();
          } catch (SQLException ex1) { }
      }
      return zwi;
	    }
	}	
	
    /**
     * Loads every TAFJ_VOC row into _voc and returns _voc itself; if the buffer already holds
     * anything, even items cached one by one, it is returned at once without a query. With
     * getAttribs false, read-only, association, date alias and OTHERATTRIBUTES are skipped. On any
     * error the method logs and returns null, and rows added before the error stay in the buffer.
     */
    public Hashtable<String, jTableDescriptor> getAllItemFromDatabase(JDBCSpecific specific, T24JDBCConnection connection, boolean getAttribs) {//and insert into buffer  
   		Hashtable<String, jTableDescriptor> zwi = _voc;
		
   		if (zwi.size() != 0)
   			return (zwi);
   		PreparedStatement prepStmt = null;
   		ResultSet rs = null;
      
   		try 	{
   		  String getVocList_SQL = specific.getVocSelectQuery();
   		  // The vendor single-item query is cut just before its first WHERE so it selects all
   		  // rows; the query text must contain WHERE, otherwise substring throws and the method
   		  // returns null.
   		  int iPos = getVocList_SQL.indexOf("WHERE");
   		  String qryStmt = getVocList_SQL.substring(0 , iPos);
	      try {
		    prepStmt = connection.prepareStatement(qryStmt);
			rs = prepStmt.executeQuery();
		  } catch(SQLException e) {
				// A missing-column error adds the columns through alterVocColumns and runs the
				// same query once more; an error from that retry is rethrown to the outer catch.
				if (specific.doesSqlErrorMatch(e,
						JDBCSpecific.DatabaseErrors.ERROR_CODE_FIELD_DOESNT_EXIST)) {
					try {
						if (prepStmt != null) {
							prepStmt.close();
						}
						this.alterVocColumns(specific);
						prepStmt = connection.prepareStatement(qryStmt);
						rs = prepStmt.executeQuery();
					} catch (SQLException sqle) {
						throw sqle;
					}
				}
			}

			while (rs.next()) {
				jTableDescriptor des = new jTableDescriptor(specific);
		    des.setRecId(rs.getString(VOCROW.RECID.colPos));
		    des.setTableName(rs.getString(VOCROW.TABLEFILENAME.colPos));
		    des.setDictName(rs.getString(VOCROW.DICTFILENAME.colPos));
			    Integer tableId = rs.getInt(VOCROW.TABLEID.name());
			    if (tableId != null)
			    	des.set_TableId(tableId);
		    // ISBLOB (column 4) and ISRIGHTJUSTIFIED (column 5) are read by position, so the
		    // vendor query must keep the VOCROW insert order for them.
		    setTypeFromVocCode(des, rs.getString(4), specific, connection);
		    String zwi1 = rs.getString(5);
		    des.setIsRigthJustified(zwi1 != null ? zwi1.equals("Y") : false);
		    if (getAttribs) {
		    	zwi1 = rs.getString(6);
		        des.setReadOnly(zwi1 != null ? zwi1.equals("Y") : false);
		        des.setAssociation(rs.getString(VOCROW.ASSOCIATED.getColumnName()));
			    des.setPDateAlias(rs.getString(VOCROW.PDATEALIAS.getColumnName()));
			    
			    // An empty schema or database field is stored on the descriptor as null, so
			    // callers see null rather than an empty string.
			    String otherAttributes = rs.getString(VOCROW.OTHERATTRIBUTES.getColumnName());
			    if(otherAttributes != null) {
			    	jVar otherAttribVar = jVarFactory.get(otherAttributes);
			    	DynArray otherAttribCharacts = new DynArray();
			    	otherAttribVar.getDynArray().extractByRef(otherAttribCharacts, OTHERATTRIBUTES_SCHEMA_POSITION, 1, 1);
			    	zwi1 = otherAttribCharacts.toString();
			    	des.setSchema((zwi1 != null && zwi1.length() > 0) ? zwi1 : null);
   			    	otherAttribVar.getDynArray().extractByRef(otherAttribCharacts, OTHERATTRIBUTES_DB_POSITION, 1, 1);
			    	zwi1 = otherAttribCharacts.toString();
			    	des.setDatabase((zwi1 != null && zwi1.length() > 0) ? zwi1 : null);
				    //Read the DF event attribute value
				    otherAttribVar.getDynArray().extractByRef(otherAttribCharacts, OTHERATTRIBUTES_DF_EVENT_POSITION, 1, 1);
					zwi1 = otherAttribCharacts.toString();
					des.dfSetEventEnabled(zwi1 != null && (zwi1.equals("Y") || zwi1.equals("U")));
					if(des.dfIsEventEnabled() && zwi1.equals("Y")) //still distinguishing Y from U to decide 'Delete Enabled' if event is enabled
						des.dfSetDeleteEventEnabled(true);
			    }
		    }
        des.setFoundInDB(true);
				// Entries are keyed by RECID; a later row with the same id replaces an earlier
				// one.
				zwi.put(des.getRecId(), des);
	  }
	
	}
	catch (Exception ex)
	{
		logger.error("Error occurred during getAllItemFromDatabase", ex);
		return null;
	}
	finally
	{
		try { 
		      if (rs != null)
		        rs.close();
		      if (prepStmt != null)
		    	prepStmt.close();
		    } catch (SQLException sqle) { }
	}
	return (zwi);
   
  } 

	/**
	 * Sets the table type from the VOC type code; a multi-column table also gets its dictionary
	 * metadata. No code means TWO_COLUMN_XML, an unknown code leaves the type unset.
	 */
	private void setTypeFromVocCode(jTableDescriptor des, String type, JDBCSpecific specific, T24JDBCConnection connection) throws SQLException {
		if (type != null) {
			// J is the only code that gives TWO_COLUMN_JSON, and E shares the CLOB type with C and
			// Y.
			if (type.equals("X") || type.equals("N")) 
				des.setType(TableType.TWO_COLUMN_XML);
			else if (type.equals("J"))
				des.setType(TableType.TWO_COLUMN_JSON);
			else if (type.equals("Y"))
				des.setType(TableType.TWO_COLUMN_CLOB);
			else if (type.equals("C") || type.equals("E"))
				des.setType(TableType.TWO_COLUMN_CLOB);
			else if (type.equals("B"))
				des.setType(TableType.TWO_COLUMN_BLOB);
			else if (type.equals("S"))
				des.setType(TableType.THREE_COLUMN);
			else if (type.equals("T"))
				des.setType(TableType.TWO_COLUMN_VARCHAR);
			else if (type.equals("M")) {
				des.setType(TableType.MULTI_COLUMN_ALL);
				jTableMetaData tableMetaData = new jTableMetaData(_session, specific, connection);
				tableMetaData.readDictFileFromMetaData(des);
				des.setTableMetaData(tableMetaData);
			} else if (type.equals("D"))
				des.setType(TableType.DIRECTORY);
		} else
			des.setType(TableType.TWO_COLUMN_XML); //default is TWO_COLUMN_XML
	}

	/**
	 * Reads the TAFJ_VOC row whose RECID is sJ4Name. On SQL connections the method never returns
	 * null: when no row exists, or an SQL error is logged, the fresh descriptor has no table or
	 * dictionary name, which getVocItem treats as not found.
	 */
	private final jTableDescriptor getItemFromDataBase(JDBCSpecific specific, String sJ4Name, T24JDBCConnection connection) {
        ResultSet rs = null;
        jTableDescriptor des = new jTableDescriptor(specific);
        PreparedStatement prepStmt =  null;
        boolean backwardsCompatibilityMode = false;
        boolean alterdbtable = false;
        try {
        	if(connection.isNonSQLDB()){
        		des = specific.getItemFromDBNonSQL(connection, sJ4Name);
        	} else {
	        String getVocItem_SQL = specific.getVocSelectQuery();
	        
	      	try {
	      	    prepStmt = connection.prepareStatement(getVocItem_SQL);
	      	    prepStmt.setString(1, sJ4Name);
	      	    rs = prepStmt.executeQuery();
	      	} catch (SQLException sqle) {
	            // The first query failure picks the fallback: on H2 or NuoDB an
	            // XMLRECORD-not-found message first renames the old STRRECORD column; then, with
	            // the back-compat alter property on (the default), a missing-field error adds the
	            // columns and re-runs the full query, while a failed alter, any other error or the
	            // property being off selects the back-compat query.
	            logger.warn("Exception occured quering VOC element ", sqle);
	            // older H2/NuoDB tables may still have STRRECORD instead of XMLRECORD
	            if (specific instanceof H2Specific ||  specific instanceof NUODBSpecific) {
	                if(sqle.getMessage()!= null && (sqle.getMessage().contains("Column \"XMLRECORD\" not found") || sqle.getMessage().contains("resolve field \"XMLRECORD\""))){
	                    alterSTRRecordTables(specific);
	                }
	            }
	            if (TAFJSystem.getInstance()
	                    .getProperty("temn.tafj.database.alter.back.compatiable.voc", true)) {
                    if(specific.doesSqlErrorMatch(sqle, JDBCSpecific.DatabaseErrors.ERROR_CODE_FIELD_DOESNT_EXIST)) {
                        alterdbtable = true;
                        // alter the VOC table to add the fields.
                        try {
                            alterVocColumns(specific);
                        } catch (SQLException se2) {
                            alterdbtable = false;
                            backwardsCompatibilityMode = true;
                        }
                    } else {
                        backwardsCompatibilityMode = true;
                    }
                } else {
                    backwardsCompatibilityMode = true;
                }
	            logger.info("backCompatibility mode : " + backwardsCompatibilityMode);
	            logger.info("Columns Altered on VOC : " + alterdbtable);
	      	}
	      	// Both fallbacks close the failed statement and run the chosen query again; an
	      	// SQLException from it goes to the outer catch, which logs and returns the empty
	      	// descriptor.
	      	if (backwardsCompatibilityMode || alterdbtable) {
	      	    String backComSql = alterdbtable ? specific.getVocSelectQuery(): specific.getBackCompatibityVocSelectQuery();
	      	    if (prepStmt != null)
	                prepStmt.close();
	            if (rs != null)
	                rs.close();
	            prepStmt = connection.prepareStatement(backComSql);
	            prepStmt.setString(1, sJ4Name);
	            rs = prepStmt.executeQuery();
	      	}
	        
	        if(rs.next()) {        
		      des.setRecId(rs.getString(VOCROW.RECID.colPos));
		      des.setTableName(rs.getString(VOCROW.TABLEFILENAME.colPos));
		      des.setDictName(rs.getString(VOCROW.DICTFILENAME.colPos));
		      // In back-compat mode only RECID, the file and dictionary names, the type code and
		      // the right-justified flag are read from the row.
		      if (!backwardsCompatibilityMode) {
		      Integer tableId = rs.getInt(VOCROW.TABLEID.name());
			    if (tableId != null)
			    	des.set_TableId(tableId);
		      }
			    
				String type = rs.getString(4);
				if (!backwardsCompatibilityMode) {
					String zwi1 = rs.getString(6);
					des.setReadOnly(zwi1 != null && zwi1.equals("Y"));
					des.setAssociation(rs.getString(VOCROW.ASSOCIATED.getColumnName()));
					des.setPDateAlias(rs.getString(VOCROW.PDATEALIAS.getColumnName()));
					
					String otherAttributes = rs.getString(VOCROW.OTHERATTRIBUTES.getColumnName());
			    if(otherAttributes != null) {
			    	jVar otherAttribVar = jVarFactory.get(otherAttributes);
			    	DynArray otherAttribCharacts = new DynArray();
			    	otherAttribVar.getDynArray().extractByRef(otherAttribCharacts, OTHERATTRIBUTES_SCHEMA_POSITION, 1, 1);
			    	zwi1 = otherAttribCharacts.toString();
			    	des.setSchema((zwi1 != null && zwi1.length() > 0) ? zwi1 : null);
   			    	otherAttribVar.getDynArray().extractByRef(otherAttribCharacts, OTHERATTRIBUTES_DB_POSITION, 1, 1);
			    	zwi1 = otherAttribCharacts.toString();
			    	des.setDatabase((zwi1 != null && zwi1.length() > 0) ? zwi1 : null);
				    //Read the DF event attribute value
				    otherAttribVar.getDynArray().extractByRef(otherAttribCharacts, OTHERATTRIBUTES_DF_EVENT_POSITION, 1, 1);
					zwi1 = otherAttribCharacts.toString();
					des.dfSetEventEnabled(zwi1 != null && (zwi1.equals("Y") || zwi1.equals("U")));
					if(des.dfIsEventEnabled() && zwi1.equals("Y")) //still distinguishing Y from U to decide 'Delete Enabled' if event is enabled
						des.dfSetDeleteEventEnabled(true);
			    }
	        }

				setTypeFromVocCode(des, type, specific, connection);
				String zwi1 = rs.getString(5);
				des.setIsRigthJustified(zwi1 != null ? zwi1.equals("Y") : false);
				des.setFoundInDB(true);
				
	        }

			// Only when external caching or batch write is on, and only on SQL connections, the
			// TAFJ_CACHE row with the same RECID supplies the cache name and, when batch write is
			// on, the batch-write value; no row leaves both unset.
			if (useExternalCaching || batchWriteRows) {
				//Read the cache configuration of this VOC entry from the TAFJ_CACHE table
				final String TAFJ_CACHE_SELECT = "SELECT RECID, CACHENAME, WRITEBATCHROWS FROM TAFJ_CACHE WHERE RECID = ?";
				String getCacheItem_SQL = TAFJ_CACHE_SELECT;
				prepStmt.close();
				try {
					prepStmt = connection.prepareStatement(getCacheItem_SQL);
					prepStmt.setString(1, sJ4Name);
					rs = prepStmt.executeQuery();
					if (rs.next()) {
						des.setCacheName(rs.getString(2));
						String tmpZwi = rs.getString(3);
						if (tmpZwi != null && batchWriteRows)
							des.setBatchWrite(tmpZwi);
					}
				} catch (SQLException sqle) {
					//Probably the TAFJ_CACHE table does not yet exist...
					logger.error("No TAFJ_CACHE table found in DB and external caching is enabled.",sqle);
					prepStmt.close();
					// When the table is missing, by vendor error match or SQL Server error code
					// 208, it is created on a separate non-transactional connection that is closed
					// again in every case, and after a successful create the lookup is run once
					// more.
					if (specific.doesSqlErrorMatch(sqle,
							JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_DOESNT_EXIST) || (specific instanceof SqlServerSpecific && sqle.getErrorCode() == 208)) {
						boolean cacheTableCreated = false;
						try {
							T24JDBCConnection con = _session.getDB().getConductor().getDta().getNonTransactionalConnection(false);
							String createCacheTable_SQL = "CREATE TABLE TAFJ_CACHE (RECID VARCHAR(255) NOT NULL PRIMARY KEY, CACHENAME VARCHAR(255), WRITEBATCHROWS VARCHAR(5))";
							Statement cacheTableStmt = con.createStatement();
							cacheTableStmt.execute(createCacheTable_SQL);
							cacheTableStmt.close();
							cacheTableCreated = true;
						}
						catch (SQLException sqle2) {
							logger.error("Failed creating table TAFJ_CACHE ", sqle2);
						} finally {
							_session.getDB().getConductor().getDta().closeNonTransactionalConnection(false);
						}
						if (cacheTableCreated)
							getItemFromDataBase(specific, sJ4Name, connection);
					}
				}
			}
        }	
		}
        catch (SQLException sqle) {
            logger.warn("Error in getItemFromDataBase for : " + sJ4Name, sqle);
        }
        finally {
            // The nested try blocks close the result set and the statement independently, so a
            // failure closing one does not skip the other.
            try {
                try {
                    if (rs != null)
                        rs.close();
                    else
                        logger.warn("ResultSet is null");
                } catch (SQLException sqle) { }
                try {
                    if (prepStmt != null)
                        prepStmt.close();
                    else
                        logger.warn("PrepareStatment is null.");
                    
                } catch (SQLException sqle) {
                    logger.error("STMT is null with  JDBCSpecific : "+ specific + " sJ4Name " + sJ4Name  
                            + " Connection " + connection, new Exception());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return des;
    }

    /**
     * Renames column STRRECORD to XMLRECORD, first in TAFJ_VOC and then in every table and
     * dictionary listed there except DIRECTORY entries, all on one non-transactional connection
     * that is closed at the end. Each failing ALTER is logged, for dictionaries only on NuoDB, and
     * the loop moves on.
     */
    private void alterSTRRecordTables(JDBCSpecific specific) {
        try {
            long startTime = System.currentTimeMillis();
            logger.error("alterSTRRecordTables altering TAFJ_VOC STRRECORD col to XMLRECORD");
            T24JDBCConnection alterCon = _session.getDB().getConductor().getDta().getNonTransactionalConnection(false);
            Statement alterStmt = alterCon.createStatement();
            String sqlAlter = "ALTER TABLE \"%s\" ALTER COLUMN STRRECORD RENAME TO XMLRECORD";
            try {
                if (specific instanceof NUODBSpecific) {
                    // NuoDB uses CHANGE COLUMN with an explicit STRING type instead of the RENAME
                    // form, and sqlAlter then serves as the template for every table that follows.
                    sqlAlter = "ALTER TABLE \"%s\" CHANGE COLUMN STRRECORD XMLRECORD STRING";
                }
                String sqlDbTable = String.format(sqlAlter, "TAFJ_VOC");
                alterStmt.execute(sqlDbTable);
                alterStmt.close();
            } catch (SQLException sqlEx2) {
                logger.error("Error in alterSTRRecordTables sql: " + sqlAlter + " with " + sqlEx2.getMessage());
            }

            logger.info("alterSTRRecordTables altering tables STRRECORD col to XMLRECORD");
            // The list comes from getAllItemFromDatabase without attributes, so when _voc is empty
            // this call also fills the shared buffer with those reduced descriptors.
            Hashtable<String, jTableDescriptor> tableDescriptors = this.getAllItemFromDatabase(specific, alterCon, false);
            int count = 0;
            for (Map.Entry<String, jTableDescriptor> tableDecriptorEntry : tableDescriptors.entrySet()) {
                jTableDescriptor descriptor = tableDecriptorEntry.getValue();
                if (descriptor.getType() == TableType.DIRECTORY) {
                    continue;
                }
                String dbTableName = descriptor.getTableName();
                if (dbTableName != null) {
                    try (Statement alterStmt2 = alterCon.createStatement();) {

                        String sqlDbTable = String.format(sqlAlter, dbTableName);
                        alterStmt2.execute(sqlDbTable);
                    } catch (SQLException sqlEx2) {
                        logger.error("Error in alterSTRRecordTables altering table: " + dbTableName + " with " + sqlEx2.getMessage());
                    }
                }
                String dbDictTable = descriptor.getDictName();
                if (dbDictTable != null) {
                    try (Statement alterStmt2 = alterCon.createStatement();) {
                        String sqlDbTable = String.format(sqlAlter, dbDictTable);
                        alterStmt2.execute(sqlDbTable);
                    } catch (SQLException sqlEx2) {
                        if (specific instanceof NUODBSpecific) {
                            logger.error("Error in alterSTRRecordTables altering table: " + dbDictTable + " with " + sqlEx2.getMessage());
                        }
                        // non-existent tables.
                    }
                }
                // count includes entries whose ALTER statements failed; only DIRECTORY entries are
                // left out.
                count++;
            }
            long endTime = System.currentTimeMillis();
            logger.error("Took " + (endTime - startTime) + " ms to alter tables for " + count + " records ");
        } catch (SQLException e) {
            logger.error("Error in alterSTRRecordTables with : " + e.getMessage());
        } finally {
            _session.getDB().getConductor().getDta().closeNonTransactionalConnection(false);
        }
    }
	
	/**
	 * Removes the TAFJ_VOC row for des's record id, through deleteRecords on non-SQL connections
	 * or a vendor DELETE otherwise; commit applies only on SQL. SQL errors are thrown before the
	 * buffer is touched, so _voc keeps the entry when the delete fails; after a successful delete
	 * the buffered entry, if any, is removed.
	 */
	public final void deleteVocElement(JDBCSpecific specific, jTableDescriptor des, T24JDBCConnection connection, boolean commit) throws SQLException
	{	
		logger.debug("Delete a Voc Element with commit boolean set to : " + commit);
		if(connection.isNonSQLDB()){
			try {
				specific.deleteRecords(connection, "TAFJ_VOC", new String[] {des.getRecId()});
			} catch (SQLException e) { 
				throw e;
			}
		}else {
		PreparedStatement stmt = null;
		try
		{
			// The vendor delete statement takes the record id as its only parameter, bound at
			// position 1 below.
			String sql = specific.getDeleteStmt("TAFJ_VOC", new String[] { des.getRecId() });
			stmt = connection.prepareStatement(sql);
			logger.debug("SQL: " + sql);
			stmt.setString(1, des.getRecId());
			stmt.executeUpdate(); 
			if (commit)
				connection.commit();
			stmt.close();
		}
		catch(SQLException sqlEx)
		{
			throw sqlEx;	
		}
		finally
		{
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception sqlEx){}
			}
		}
		}
		String zwiName = des.getRecId();
		if (zwiName == null) 
			return;
		jTableDescriptor zwi = _voc.get(zwiName);
		if (zwi == null) 	
			return;
		_voc.remove(des.getRecId());
	}	

	/**
	 * Writes des back to its TAFJ_VOC row. Non-SQL connections get the update query formatted as
	 * JSON and applied to the record whose _id is the record id. On SQL the full column set is
	 * tried first; a missing-field error adds the columns and retries the full set, while a failed
	 * alter or any other error retries once with the back-compat update, and an error from that
	 * retry is thrown.
	 */
	public final void updateVocElement(JDBCSpecific specific, jTableDescriptor des, T24JDBCConnection connection, boolean commit, VocParams params) throws SQLException
	{	
		PreparedStatement stmt = null;
		boolean backwardsCompatibilityMode=false;
		try
		{
			String sql = specific.getVocUpdateQuery();
			
			if (connection.isNonSQLDB())
				connection.getDbSpecific().updateOneRecordEQ(connection, "TAFJ_VOC", "_id", des.getRecId(), "_id", setUpVocPreparedStatementJSON(sql, des, params));
			else {
				try{
					stmt = connection.prepareStatement(sql);
					// backwardsCompatibilityMode selects the older, shorter column set and its parameter
					// positions.
					setUpVocPreparedStatement(false, stmt, des, backwardsCompatibilityMode, params);
					stmt.executeUpdate();
				}catch(SQLException e){
					
					if(specific.doesSqlErrorMatch(e,JDBCSpecific.DatabaseErrors.ERROR_CODE_FIELD_DOESNT_EXIST)) {
		         		// alter the VOC table to add the fields.
		        		try{
		        			alterVocColumns(specific);
		        		}catch(SQLException se2){
		        			backwardsCompatibilityMode=true;
		        		}
		        	}else{
		        		backwardsCompatibilityMode=true;
		        	}
		        	if(backwardsCompatibilityMode)
		        		sql=specific.getBackCompatibityVocUpdateQuery();  
		        	if (stmt != null)
		          		stmt.close();
		          	stmt = connection.prepareStatement(sql);
		          	setUpVocPreparedStatement(false, stmt, des, backwardsCompatibilityMode, params);
		          	stmt.executeUpdate();
				}
				
				stmt.close();
			}

			// A buffered descriptor for the same record id is updated in place and then used as
			// des, so callers holding the buffered object see the new values.
			jTableDescriptor zwiDes = _voc.get(des.getRecId());
			if (zwiDes != null)
			{   
				
				zwiDes.setDictName(des.getDictName());
				zwiDes.set_TableId(des.get_TableId());
				zwiDes.setType(des.getType());
				zwiDes.setIsRigthJustified(des.isRightJustified());
				zwiDes.setFoundInDB(des.isFoundInDB());
				zwiDes.setTableName(des.getTableNameWithoutSchema());
				zwiDes.setRecId(des.getRecId());
				zwiDes.setReadOnly(des.isReadOnly());
				zwiDes.setAssociation(des.getAssociation());
				zwiDes.setPDateAlias(des.getPDateAlias());
				zwiDes.setSchema(des.getSchema());
				zwiDes.dfSetEventEnabled(des.dfIsEventEnabled());
				zwiDes.dfSetDeleteEventEnabled(des.dfIsDeleteEventEnabled());
				// updateFileType sets ISBLOB on every VOC row whose ORCLFILENAME equals this table
				// name and retypes every buffered descriptor with that name, not only this record.
				updateFileType(specific, connection, des.getTableName(), des.getType());
				des = zwiDes;
			}
			
			// The commit runs after the buffer update, so a failing commit throws with the buffer
			// already changed.
			if (commit && !connection.isNonSQLDB())
				connection.commit();
			// Multi-column tables get fresh dictionary metadata after every update, attached to
			// the buffered instance when one exists.
			if(des.getType() == TableType.MULTI_COLUMN_ALL){
				jTableMetaData tableMetaData =  new jTableMetaData(_session, specific, connection);
				tableMetaData.readDictFileFromMetaData(des);
				des.setTableMetaData(tableMetaData);
			}
		}
		catch(SQLException sqlEx)
		{
			throw sqlEx;	
		}
		finally
		{
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception sqlEx){}
			}
		}
	}	

	/**
	 * Binds des to the VOC insert (bInsert true) or update statement at the VOCROW positions. In
	 * back-compat mode ISREADONLY, ASSOCIATED, PDATEALIAS, OTHERATTRIBUTES and TABLEID are not
	 * bound, matching the shorter statement. The type is stored as TableType.toString() and each
	 * flag as "Y" or "N".
	 */
	private final void setUpVocPreparedStatement(boolean bInsert, PreparedStatement stmt, jTableDescriptor des, boolean backwardsCompatibilityMode, VocParams params) throws SQLException {
		String tName = des.getTableNameWithoutSchema();
		params.getDb();
		params.getSchema();

		if (bInsert)
		{
			stmt.setString(VOCROW.RECID.getColPos(), des.getRecId());
			stmt.setString(VOCROW.TABLEFILENAME.getColPos(), tName);
			stmt.setString(VOCROW.DICTFILENAME.getColPos(), des.getDictName());
			
			stmt.setString(VOCROW.TABLETYPE.getColPos(), des.getType().toString());
			
			if (des.isRightJustified())
				stmt.setString(VOCROW.ISRIGHTJUSTIFIED.getColPos(), "Y");
			else
				stmt.setString(VOCROW.ISRIGHTJUSTIFIED.getColPos(), "N");
			
			// On insert XMLRECORD is always written as SQL NULL.
			stmt.setString(VOCROW.XMLRECORD.getColPos(), null);
			if (!backwardsCompatibilityMode) {
				if (des.isReadOnly())
					stmt.setString(VOCROW.ISREADONLY.getColPos(), "Y");
				else
					stmt.setString(VOCROW.ISREADONLY.getColPos(), "N");
				
				stmt.setString(VOCROW.ASSOCIATED.getColPos(), des.getAssociation());
				stmt.setString(VOCROW.PDATEALIAS.getColPos(), des.getPDateAlias());
			} 
			
			buildOtherAttributes(bInsert, stmt, params, backwardsCompatibilityMode);
			
			if (!backwardsCompatibilityMode) {
				stmt.setInt(VOCROW.TABLEID.getColPos(), des.get_TableId());
			}
		}		
		else
		{
			stmt.setString(VOCROW.TABLEFILENAME.getColUpdatePos(), tName);
			
			stmt.setString(VOCROW.DICTFILENAME.getColUpdatePos(), des.getDictName());
			
			stmt.setString(VOCROW.TABLETYPE.getColUpdatePos(), des.getType().toString());
			
			if (des.isRightJustified())
				stmt.setString(VOCROW.ISRIGHTJUSTIFIED.getColUpdatePos(), "Y");
			else
				stmt.setString(VOCROW.ISRIGHTJUSTIFIED.getColUpdatePos(), "N");
			
			if (!backwardsCompatibilityMode) {
				stmt.setString(VOCROW.RECID.getColUpdatePos(), des.getRecId());
				
				if (des.isReadOnly())
					stmt.setString(VOCROW.ISREADONLY.getColUpdatePos(), "Y");
				else
					stmt.setString(VOCROW.ISREADONLY.getColUpdatePos(), "N");
				
				stmt.setString(VOCROW.ASSOCIATED.getColUpdatePos(), des.getAssociation());
				stmt.setString(VOCROW.PDATEALIAS.getColUpdatePos(), des.getPDateAlias());
			}

			else {
				// The back-compat update takes the record id right after the four columns bound
				// above, at parameter 5.
				stmt.setString(5, des.getRecId());
			}
			
			buildOtherAttributes(bInsert, stmt, params, backwardsCompatibilityMode);
			
			if (!backwardsCompatibilityMode) {
				stmt.setInt(VOCROW.TABLEID.getColUpdatePos(), des.get_TableId());
			}
		}
	}

	/**
	 * Builds OTHERATTRIBUTES from params: null when schema, database and DF events are all null,
	 * otherwise the three joined by Constants.FM with null parts as empty strings. Example: schema
	 * "S1", no database, events "Y" gives S1, FM, nothing, FM, Y. Nothing is bound in back-compat
	 * mode.
	 */
	private void buildOtherAttributes(boolean bInsert, PreparedStatement stmt, VocParams params, boolean backwardsCompatibilityMode)
			throws SQLException {

		if (!backwardsCompatibilityMode) {
			String otherAttribsValue = null;
			if (params.getSchema() != null || params.getDb() != null || params.getDfEvents() != null) {
				otherAttribsValue = (params.getSchema() == null ? "" : params.getSchema()) + Constants.FM
						+ (params.getDb() == null ? "" : params.getDb()) + Constants.FM
						+ (params.getDfEvents() == null ? "" : params.getDfEvents())
						;
			}

			stmt.setString(bInsert ? VOCROW.OTHERATTRIBUTES.getColPos() : VOCROW.OTHERATTRIBUTES.getColUpdatePos(),
					otherAttribsValue);

		}
	}

	/**
	 * Inserts des as a new TAFJ_VOC row: the non-SQL path formats the insert query as JSON, and
	 * the SQL path tries the full column set and on failure retries once, after adding missing
	 * columns or with the back-compat insert, as updateVocElement does. A buffered entry with the
	 * same record id is then updated in place and used as des.
	 */
	public final void createVocElement(JDBCSpecific specific, jTableDescriptor des, T24JDBCConnection connection, boolean commit, VocParams params) throws SQLException
	{	
		logger.debug("Creating a VocElement with boolean commit set to " + commit);
		PreparedStatement stmt = null;
        boolean backwardsCompatibilityMode = false;

        try
		{

			String sql = specific.getVocInsertQuery();
			logger.debug("Creating VOC using :", sql);
			if (connection.isNonSQLDB())
				specific.insertVocElementInDBNonSQL(connection, des.getRecId(), setUpVocPreparedStatementJSON(sql, des, params));
			else {
			    try{
			        stmt = connection.prepareStatement(sql);
			        setUpVocPreparedStatement(true, stmt, des, backwardsCompatibilityMode, params);
			        stmt.executeUpdate();
			    }catch(SQLException e){
			        if(specific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_FIELD_DOESNT_EXIST)) {
			            // alter the VOC table to add the fields.
			            try{
			                alterVocColumns(specific);
			            }catch(SQLException se2){
			                backwardsCompatibilityMode=true;
			            }
			        }else{
			            backwardsCompatibilityMode=true;
			        }
			        if(backwardsCompatibilityMode)
			            sql=specific.getBackCompatibityVocInsertQuery();

			        if (stmt != null)
			            stmt.close();
			        stmt = connection.prepareStatement(sql);
			        setUpVocPreparedStatement(true, stmt, des, backwardsCompatibilityMode, params);
			        stmt.executeUpdate();
			    }
				logger.debug("SQL: {}", sql);
				stmt.close();
			}
			
			// Copying into the existing buffered descriptor keeps the same object for everyone
			// holding it; a record id not yet buffered is not added here.
			jTableDescriptor zwiDes = _voc.get(des.getRecId());
			if (zwiDes != null)
			{
				zwiDes.setDictName(des.getDictName());
				zwiDes.setType(des.getType());
				zwiDes.setIsRigthJustified(des.isRightJustified());
				zwiDes.setFoundInDB(des.isFoundInDB());
				zwiDes.setTableName(des.getTableNameWithoutSchema());
				zwiDes.setRecId(des.getRecId());
				zwiDes.setReadOnly(des.isReadOnly());
				zwiDes.setAssociation(des.getAssociation());
				zwiDes.setPDateAlias(des.getPDateAlias());
				zwiDes.setSchema(des.getSchema());
				zwiDes.setDatabase(des.getDatabase());
				updateFileType(specific, connection, des.getTableName(), des.getType());
				zwiDes.set_TableId(des.get_TableId());
				des = zwiDes;
			}
			
			if(des.getType() == TableType.MULTI_COLUMN_ALL){
				jTableMetaData tableMetaData =  new jTableMetaData(_session, specific, connection);
				tableMetaData.readDictFileFromMetaData(des);
				des.setTableMetaData(tableMetaData);
			}
			
			// foundInDB is forced true on the buffered copy only after a SQL commit; without a
			// commit it keeps the value copied from des.
			if (commit && !connection.isNonSQLDB()) {
				connection.commit(); 
				if (zwiDes != null) {
					zwiDes.setFoundInDB(true);
				}
			}
		}
		catch(SQLException sqlEx)
		{
			throw sqlEx;	
		}
		finally
		{
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception sqlEx){}
			}
		}
	}	
	
	/**
	 * Inserts a TAFJ_CACHE row for des with the fixed cache name DbWriteBatch.WRITE_CACHE_NAME and
	 * des's batch-write value. Errors from the insert are only logged; the commit, when requested,
	 * still runs and any failure there is thrown.
	 */
	public final void createCacheVocElement(jTableDescriptor des, T24JDBCConnection connection, boolean commit) throws SQLException
	{	
		logger.debug("Creating a Cache VocElement with boolean commit set to " + commit);
		PreparedStatement stmt = null;
		int INSERT_ROW_SIZE;
		
		try
		{
			final String TAFJ_VOC_INSERT = "INSERT INTO TAFJ_CACHE(RECID,CACHENAME,WRITEBATCHROWS) VALUES (?,?,?)" ;				
			String sql = TAFJ_VOC_INSERT; 
			try{
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, des.getRecId());
				stmt.setString(2, DbWriteBatch.WRITE_CACHE_NAME);
				stmt.setString(3, des.getBatchWrite().toString());
				stmt.executeUpdate();
			}catch(SQLException sqlE){
				logger.error(" Error in createCacheVocElement with : "+des.getRecId());
			}	
			
			logger.debug("SQL: " + sql);
			stmt.close();
			
			jTableDescriptor zwiDes = _voc.get(des.getRecId());
			if (commit){
				connection.commit();}
		}
		catch(SQLException sqlEx)
		{
			throw sqlEx;	
		}
		finally
		{
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception sqlEx){}
			}
		}
	}
	
	/**
	 * Stores des under its record id, replacing any entry with that id; a null record id makes
	 * Hashtable throw NullPointerException.
	 */
	public void addItemToBuffer(jTableDescriptor des){
		_voc.put(des.getRecId(), des);
	}
	
	/**
	 * Sets ISBLOB to type.toString() on rows matched by ORCLFILENAME, not RECID, then retypes
	 * every buffered descriptor with that table name. Errors are logged, never thrown, and the
	 * buffer is retyped even when the database update failed.
	 */
	public final void updateFileType(JDBCSpecific specific, T24JDBCConnection connection, String oracleName, TableType type)
	{
		PreparedStatement stmt = null;

		if (connection.isNonSQLDB()) {
			try {
				connection.getDbSpecific().updateOneRecordEQ(connection, "TAFJ_VOC", "ORCLFILENAME", oracleName, "ISBLOB", type.toString());
			} catch (SQLException e) {
				DefaultLogger.error("Error while updating RIGHTJUSTIFIED column : ", e);
			}
		} else {
			try {
				String sql = "UPDATE TAFJ_VOC SET ISBLOB = ? WHERE ORCLFILENAME = ?";
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, type.toString());
				stmt.setString(2, oracleName);
				stmt.executeUpdate();
				stmt.close();
			} catch (SQLException e) {
				DefaultLogger.error("Error while upating filetype : ", e);
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception sqlEx) {
					}
				}
			}
		}
		Collection<jTableDescriptor> cJTD = _voc.values();
		Iterator<jTableDescriptor> iterator = cJTD.iterator();
		while (iterator.hasNext()) {
			jTableDescriptor jtd = iterator.next();
			if (jtd.getTableName() != null && jtd.getTableName().equals(oracleName))
				jtd.setType(type);
		}
	}
	
	/**
	 * Resolves sJ4Name to its descriptor, using the buffer when allowed, or throws
	 * FileNotFoundException.
	 */
	public final jTableDescriptor getVocItem(JDBCSpecific specific, String sJ4Name, T24JDBCConnection connection) throws FileNotFoundException
	{
		// With caching on, the first call bulk-loads the whole VOC only when the get-voc-at-once
		// property is set, which defaults to false.
		if (!bVocImported && cacheVocItems) {
			if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.get.voc.atonce", false))
			{
				getAllItemFromDatabase(specific, connection, true);
			}
			bVocImported = true;
		}
		jTableDescriptor des = null;

		// The buffer is not consulted in comparison mode or when caching is off.
		if (!comparisonMode && cacheVocItems) {
			des = _voc.get(sJ4Name);
		}
		if (des == null) {
			des = getItemFromDataBase(specific, sJ4Name, connection);
			// Only descriptors with a table name are buffered here, so a missing name is looked up
			// in the database again on every call.
			if (des.getTableName() != null && cacheVocItems) {
				_voc.put(sJ4Name, des);
			}
		}
		
		// DIRECTORY descriptors are buffered even without a table name.
		if(des.getType() == TableType.DIRECTORY && cacheVocItems){
			_voc.put(sJ4Name, des);
		}else
		if (des.getDictName() == null && des.getTableName() == null && des.getType() != TableType.DIRECTORY) {
			// Path-like names, starting with . or /, or with a drive letter before :\ or :/ as in
			// C:\data, are retried once: if removing the path changes the name, it is converted to
			// a JQL table name, unquoted and looked up again, and a hit is buffered under the
			// original path.
			if (sJ4Name.startsWith(".") || sJ4Name.startsWith("/") || sJ4Name.indexOf(":\\") == 1 || sJ4Name.indexOf(":/") == 1) {
				String originalList = IOFile.removeFilePath(sJ4Name,false );
				// a name without a path comes back unchanged
				if (!originalList.equals(sJ4Name )) {
					String jDBCFileName = jSystem.convertNameJQLTable(specific, sJ4Name, false, false);
					jDBCFileName = jDBCFileName.replace("\"", "");
				
					des = getItemFromDataBase(specific, jDBCFileName, connection);
					if (des.getTableName() != null  && cacheVocItems)
						_voc.put(sJ4Name, des); 
				}
			}
			// A descriptor with neither dictionary nor table name that is not a DIRECTORY means
			// the file does not exist.
			if (des.getDictName() == null && des.getTableName() == null && des.getType() != TableType.DIRECTORY)
				throw new FileNotFoundException("File not found : '" +sJ4Name +"'");
		}
		return des;
	}

	/**
	 * Later getVocItem calls reload items one by one; bVocImported stays true, so the bulk load
	 * does not run again.
	 */
	public void clearElements() {
		_voc.clear();
	}
	
    /**
     * Changes the static flag for every Voc instance until the next constructor resets it from the
     * property.
     */
    public void setCacheVoc(boolean cacheVocElements) {
        cacheVocItems = cacheVocElements;
    }
	
	/**
	 * Sets ISRIGHTJUSTIFIED to "Y" or "N" for the record id sJ4Name, matched on _id for non-SQL
	 * connections; errors are only logged, and descriptors already in _voc are not changed.
	 */
	public final void updateRightJustified(JDBCSpecific specific, T24JDBCConnection connection, String sJ4Name, boolean value) {
		PreparedStatement stmt = null;

		String ret = "N";
		if (value)
			ret = "Y";
		if (connection.isNonSQLDB()) {
			try {
				connection.getDbSpecific().updateOneRecordEQ(connection, "TAFJ_VOC", "_id", sJ4Name, "ISRIGHTJUSTIFIED", ret);

			} catch (SQLException e) {
				DefaultLogger.error("Error while updating RIGHTJUSTIFIED column : ", e);
			}
		} else {
			try {
				stmt = connection.prepareStatement("UPDATE TAFJ_VOC SET ISRIGHTJUSTIFIED = ? WHERE RECID = ?");
				stmt.setString(1, ret);
				stmt.setString(2, sJ4Name);
				stmt.executeUpdate();

				stmt.close();
			} catch (SQLException e) {
				DefaultLogger.error("Error while updating RIGHTJUSTIFIED column : ", e);
			} finally {
				if (stmt != null) {
					try {
						stmt.close();
					} catch (Exception sqlEx) {
					}
				}
			}
		}
	}

    /**
     * For each VOCROW column, probes TAFJ_VOC with the vendor column select; a failing probe is
     * taken as a missing column, which is then added with the vendor data type, TABLEID using
     * getVocDataTypeOfColumn(true). Any failure while adding is logged and rethrown, which the
     * callers treat as the signal to use back-compat mode.
     */
    private void alterVocColumns(JDBCSpecific specific) throws SQLException {
        Statement selectVocColumnStmt = null;
        ResultSet vocColumnrs = null;
        String[] vocColList = Stream.of(VOCROW.values())
                .map(VOCROW::getColumnName)
                .toArray(String[]::new);
        for (String vocCol : vocColList) {
            // A non-transactional connection is obtained for each column probed.
            T24JDBCConnection con = _session.getDB().getConductor().getDta().getNonTransactionalConnection(false);
            try {
                selectVocColumnStmt = con.createStatement();
                vocColumnrs = selectVocColumnStmt.executeQuery(String.format(specific.getVocColumnSelectStmt(), vocCol));
            } catch (SQLException sqle) {
                logger.info("Found Missing column '" + vocCol + "' on VOC ");
                // alter the VOC table to add the fields.
                try {
                    if (selectVocColumnStmt != null)
                        selectVocColumnStmt.close();
                    selectVocColumnStmt = con.createStatement();
                    String vocDataTypeOfColumn = specific.getVocDataTypeOfColumn(false);
                    if ("TABLEID".equals(vocCol)) {
                        vocDataTypeOfColumn = specific
                                .getVocDataTypeOfColumn(true);
                    }
                    // The ALTER text is the vendor template filled with the column name, followed
                    // by the data type.
                    selectVocColumnStmt.executeUpdate(String.format(specific.getVocAlterStmt(), vocCol) + vocDataTypeOfColumn);
                    // TABLEID is filled for every existing row before NOT NULL is added, since
                    // rows that existed before the column was added hold no value; the UNIQUE
                    // constraint comes last.
                    if ("TABLEID".equals(vocCol)) {
                        this.populateTableIDforVocElements(specific);
                        if (selectVocColumnStmt != null)
                            selectVocColumnStmt.close();
                        selectVocColumnStmt = con.createStatement();
                        String alterTabNotNullStmt = specific.getAlterStmtNotnull("TAFJ_VOC", vocCol, vocDataTypeOfColumn);
                        logger.info("Perform NOT NULL on column TABLEID :{}", alterTabNotNullStmt);
                        selectVocColumnStmt.executeUpdate(alterTabNotNullStmt);
                        // On DB2 the table is reorganised through the ADMIN_CMD procedure between
                        // the NOT NULL and UNIQUE steps; a failure there is logged and the method
                        // goes on.
                        if (specific instanceof DB2Specific) {
                            logger.info("Db2Specific performing TABLE REORG...");
                            CallableStatement stmt = null;
							try {
								stmt = con.prepareCall("call sysproc.admin_cmd('REORG TABLE TAFJ_VOC')");
								stmt.execute();
								stmt.close();
                            } catch (Exception e) {
                                logger.error("Exception in performing TABLE REORG", e);
								if (stmt != null)
									stmt.close();
                            }
                        }
                        if (selectVocColumnStmt != null)
                            selectVocColumnStmt.close();
                        selectVocColumnStmt = con.createStatement();
                        String alterTabStmt = specific.getAlterStmtUniqueConstraint("TAFJ_VOC", vocCol);
                        logger.info("Perform UNIQUE CONSTRAINT on column TABLEID :{}", alterTabStmt);
                        selectVocColumnStmt.executeUpdate(alterTabStmt);
                    }
                } catch (SQLException sqle2) {
                    logger.error("Exception occured while altering the VOC - defaulting to backCompatible mode ", sqle2);
                    throw sqle2;
                } finally {
                    if (vocColumnrs != null) {
                        vocColumnrs.close();
                    }
                    if (selectVocColumnStmt != null) {
                        selectVocColumnStmt.close();
                    }
                }
            } finally {
                if (vocColumnrs != null) {
                    vocColumnrs.close();
                }
                if (selectVocColumnStmt != null) {
                    selectVocColumnStmt.close();
                }
            }
        }
    }

    /**
     * Gives every TAFJ_VOC row a TABLEID: all RECIDs are first read into a local table, with that
     * result set closed before any update runs, then each gets a value from GETUNIQUEID on
     * TAFJ_VOC_SEQ through the vendor update statement, id at 1 and RECID at 2. Per-row errors are
     * logged and skipped.
     */
    private void populateTableIDforVocElements(JDBCSpecific specific) {
        try {
            long startTime = System.currentTimeMillis();
            logger.info("start populateTableIDforVocElements.");
            T24JDBCConnection popuRecordcon = _session.getDB().getConductor().getDta().getNonTransactionalConnection(false);
            String sqlPopulate = specific.getVocUpdateStatementForTableID();
            Hashtable<String, jTableDescriptor> tableDescriptors = new Hashtable<String, jTableDescriptor>();
            try (Statement recIdStmt = popuRecordcon.createStatement();
                    ResultSet recIdRs = recIdStmt.executeQuery("SELECT RECID FROM TAFJ_VOC")) {
                while (recIdRs.next()) {
                    jTableDescriptor recIdDes = new jTableDescriptor(specific);
                    recIdDes.setRecId(recIdRs.getString(1));
                    tableDescriptors.put(recIdDes.getRecId(), recIdDes);
                }
            }
            int count = 0;
            for (Map.Entry<String, jTableDescriptor> tableDecriptorEntry : tableDescriptors.entrySet()) {
                jTableDescriptor descriptor = tableDecriptorEntry.getValue();
                String dbTable = descriptor.getRecId();
                if (dbTable != null) {
                    jVar tableIDVar = _session.getFunctions().GETUNIQUEID(jVarFactory.get("TAFJ_VOC_SEQ"), jVarFactory.get(0), jVarFactory.get(0));
                    // A new statement is prepared per row, and the id is fetched before it, so a
                    // failed update still uses up an id.
                    try (PreparedStatement popuStmt = popuRecordcon.prepareStatement(sqlPopulate);) {
                        popuStmt.setInt(1, tableIDVar.toInt());
                        popuStmt.setString(2, dbTable);
                        popuStmt.execute();
                    } catch (SQLException sqlEx2) {
                        logger.error("Error occured while populating TABLEID ", sqlEx2);
                    }
                }
                count++;
            }
            long endTime = System.currentTimeMillis();
            logger.info("Took {} ms to populate TableID for {} records.", (endTime - startTime), count);
        } catch (SQLException e) {
            logger.error("Error in populateTableIDforVocElements ", e);
        }
    }
	
    /**
     * Fills the non-SQL insert or update template with String.format using ten values in this
     * order: record id, table name without schema, dictionary name, right-justified Y or N, type,
     * read-only Y or N, association, date alias and two empty strings. A null association or date
     * alias becomes an empty string, and the template's format specifiers must take the values in
     * this order.
     */
    private final String setUpVocPreparedStatementJSON(String sql, jTableDescriptor des, VocParams params) throws SQLException {		
		String tName = des.getTableNameWithoutSchema();
		
		 return String.format(sql
					, des.getRecId()
					, tName
					, des.getDictName()
					, des.isRightJustified() ? "Y" : "N"
					, des.getType().toString()
					, des.isReadOnly() ? "Y" : "N"
					, des.getAssociation() != null ? des.getAssociation() : ""
					, des.getPDateAlias() != null ? des.getPDateAlias() : ""
					, ""
					, ""
					);
	}
}

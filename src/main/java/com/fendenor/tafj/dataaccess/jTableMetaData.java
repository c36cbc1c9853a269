/*
 * Keeps the column layout of one table as a list of jTableMetaDataItem entries and turns that
 * layout into SQL text and bound statement parameters. The list is filled by one of three readers:
 * dictionary records read through the session database, rows of TAFJ_LAYOUT, or a dict file opened
 * through a data-access conductor. The readJ4Dict and readOracleDict flags decide whether a later
 * read clears the list or does nothing. INSERT, UPDATE, SELECT and MERGE text is built from the
 * list and cached, and the bind methods then fill parameters in the same list order. Static flags
 * read from system properties let binding create tables or widen and retype columns when data does
 * not fit.
 */
package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * The connection and session fields are transient, so on a deserialized instance they are null
 * until the object is rebuilt through the constructor.
 */
public class jTableMetaData implements Serializable {
	private static final long serialVersionUID = -734645511758399958L;

	/**
	 * List order is the contract between statement text and binding: column i of the built
	 * statements is bound at parameter i+1. createTable makes entry 0 the primary key, so the key
	 * item is expected first.
	 */
	private ArrayList<jTableMetaDataItem> columnItems = new ArrayList<jTableMetaDataItem>();

	public ArrayList<jTableMetaDataItem> getColumnItems() {
		return columnItems;
	}

	private final static String DICT_PREFIX = "DICT_";

	private String schema = null;
	private String dictFileName = null;
	private String dataFileName = null;
	private String vocDataFileName = null;
	private String vodDictFileName = null;
	private String defaultInsertStatement = null;
	private String defaultUpdateStatement = null;
	private String defaultSelectStatement = null;
	private String defaultMergeStatement = null;
	private String defaultPrimaryKeySelectStatement = null;
	private String driver = null;

	/**
	 * These three flags are static, so the setters below change them for every instance in the
	 * JVM, not only this one.
	 */
	private static boolean autoCreateTables = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.mc.auto.create.tables", false);
	private static boolean autoAlterTablesDataType = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.mc.auto.alter.datatype", false);
	private static boolean autoAlterTablesLength = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.mc.auto.alter.length", false);
	/**
	 * Set by readDictFile (readJ4Dict) or by the dictionary-record reader (readOracleDict). A
	 * reader of one kind clears the list if the other kind ran last, and returns at once if its
	 * own kind already ran.
	 */
	private boolean readJ4Dict = false;
	private boolean readOracleDict = false;

	private final static Logger logger = LoggerFactory.getLogger("DATABASE");
	/**
	 * bindSingleColumn returns RET_MAX_RECURSION_LEVEL_REACHED as soon as the level passed in
	 * equals this value. The level is passed through unchanged and is not incremented here.
	 */
	private final static int MAX_RECURSION_LEVEL = 3;

	public static final int RET_BIND_COL_SUCCESS = 1;
	public static final int RET_MAX_RECURSION_LEVEL_REACHED = 2;
	public static final int RET_BIND_COL_SQL_EXCEPTION = 3;
	
	/**
	 * When true, getDefaultSelectStatement joins the attribute columns into one expression with
	 * the UNISTR text between them instead of listing them as separate quoted columns.
	 */
	private boolean isVarchar2Table = false;		
	private static final String UNISTR = "||UNISTR('\\F8FE')||";
	
	private transient T24JDBCConnection connection = null;
	private JDBCSpecific specific = null;

	private String primaryKeyColumnName = null;
	/**
	 * Static and set only once: the first constructed instance decides isOracle, isSqlServer,
	 * isDB2 and DATA_TYPE for the whole JVM from the specific it is given. Later instances with a
	 * different specific leave them unchanged.
	 */
	private static boolean defined = false;
	private static boolean isOracle = false;
	private static boolean isSqlServer = false;
	private static boolean isDB2 = false;
	private static String LAYOUT_SQL = "SELECT * FROM TAFJ_LAYOUT WHERE TABLENAME = ? ORDER BY VALNO";
	private static String LAYOUT_SQL_INSERT = "INSERT INTO TAFJ_LAYOUT(TABLENAME,FIELDNAME,VALNO,TYPE,MAXLENGTH) VALUES(?,?,?,?,?)";
	/**
	 * Matched with contains() against field 31 of a dictionary record to pick NUMERIC or DATE as
	 * the column's JDBC type.
	 */
	private static String DATA_TYPE_NUMBER = "101";
	private static String DATA_TYPE_DATE = "123";	

	/**
	 * Column type used in the ALTER statements. It stays NVARCHAR2 unless the first instance sees
	 * a SQL Server or DB2 specific, in which case it becomes NVARCHAR.
	 */
	private static String DATA_TYPE = "NVARCHAR2";
	private final transient jSession _session;

	/**
	 * Raw Comparator that casts both sides to jTableMetaDataItem and uses its compareTo. It sorts
	 * columnItems after a dictionary-record read and before each SELECT build.
	 */
	public static Comparator jTableMetaDataComparator = new Comparator() {
		@Override
		public int compare(Object first, Object second) {
			return ((jTableMetaDataItem) first).compareTo((jTableMetaDataItem) second);
		}
	};

	/**
	 * When no connection is passed, a non-transactional connection is taken from the session's
	 * data-access conductor. The driver name and the schema (the connection's user name) come from
	 * its metadata. A SQLException is only logged, which leaves driver and schema null.
	 */
	public jTableMetaData(jSession session, JDBCSpecific specific, T24JDBCConnection connection) {
		this.connection = connection;
		this.specific = specific;
		_session = session;
		
		try {
			if (this.connection == null) {
				this.connection = session.getDB().getConductor().getDta().getNonTransactionalConnection(false);
			}
			driver = this.connection.getMetaData().getDriverName();
			schema = this.connection.getMetaData().getUserName();
		} catch (SQLException e) {
			logger.error("Exception in jTableMetaData :", e);
		}

		// Only the first instance reaches this block; see the note on the static defined flag.
		if (!defined) {
			if (specific instanceof OracleSpecific) {
				isOracle = true;
			} else if (specific instanceof SqlServerSpecific) {
				isSqlServer = true;
				DATA_TYPE = "NVARCHAR";	
			} else if (specific instanceof DB2Specific) {
				isDB2 = true;
				DATA_TYPE = "NVARCHAR";
			}
			defined = true;
		}
	}

	public JDBCSpecific getSpecific() {
		return specific;
	}

	public String getPrimaryKeyColumnName() {
		return primaryKeyColumnName;
	}

	/**
	 * Read the .DICT file from the meta data
	 * 
	 * @param dictName
	 */
	public void readDictFileFromMetaData(String dictName) {
		// Finds the VOC descriptor for the dict name and hands it to the connection-based reader.
		// A null name, a missing descriptor or a SQLException is logged and not thrown, and the
		// column list stays as it was.
		if (dictName == null) {
			logger.error("readDictFileFromMetaData-->DICT NAME CANNOT BE NULL");
			return;
		}

		jTableDescriptor description = _session.getDB().getVoc().getVocItemWithDictName(connection,specific, dictName);
		if (description == null) {
			logger.error("readDictFileFromMetaData--> VOC ITEM NOT FOUND FOR DICT : " + dictName);
			return;
		}

		try {
			readDictFileFromMetaData(connection, description);
		} catch (SQLException e) {
			logger.error("readDictFileFromMetaData--> ERROR : " + dictName, e);
		}
	}
	
	/**
	 * Uses the connection held by this instance.
	 */
	public void readDictFileFromMetaData(jTableDescriptor description) throws SQLException {
		readDictFileFromMetaData(connection,description);
	}

	/**
	 * Read the .DICT file from the meta data
	 * 
	 * @param connection
	 * @param description
	 * @throws SQLException
	 */
	public void readDictFileFromMetaData(T24JDBCConnection connection, jTableDescriptor description) throws SQLException {
		// A previous readDictFile result is discarded. A previous run of this reader makes the
		// call a no-op, so the list is read at most once until readDictFile runs.
		if (readJ4Dict) {
			columnItems.clear();
		} else if (readOracleDict) {
			return;
		}

		// The table name is taken from the descriptor only when none is set yet, so an earlier
		// setDataFileName wins.
		if (dataFileName == null)
			dataFileName = description.getTableName();

		jVar self = _session.VarCache.get(description.getRecId());
		
		self = _session.VarCache.get();
		jVar errorMessage = _session.VarCache.get();
		jVar selectList = _session.VarCache.get();
		boolean isDict = true;

		String dictFile = description.getDictName();
		
		try {
			// The dict is opened as a two-column CLOB table and attached to self, so the SSELECT
			// and READ calls below run against the dict rather than the data table.
			jTable dictFileOpened = jTable.getTable(_session,isDict, dictFile, description, TableType.TWO_COLUMN_CLOB, false, false);
			dictFileOpened.setDict(isDict);
			dictFileOpened.setJbaseFileName(description.getRecId());
			dictFileOpened.setTableDescItem(description);
			self.setFileDescriptor(dictFileOpened, dictFile, description.getRecId());

			// Creates the list of dict keys  
			_session.getDB().SSELECT(self, selectList, 0);
			// Each dict key from the select list is read as a record, and the record's fields
			// describe one column.
			while (selectList.getSelectList().hasNext()) {
				jVar key = null;
				String keyString = selectList.getSelectList().next();
				key = _session.VarCache.get(keyString);
				jVar record = _session.VarCache.get();

				_session.getDB().READ(record, self, key, errorMessage);
				jSystem.convertNameJQLTable(null,keyString, false, false);
				
				// Only records whose first field is "D" become columns. The "@ID" entry is skipped
				// even when it is a "D" record.
				if (!_session.jvHelper.EXTRACT(record, 1, 1, 1,true).toString().equals("D")) {
					continue;
				}
				if (keyString.equalsIgnoreCase("@ID"))
					continue;
				
				boolean isAttribute = false;
				// The column name is field 4 of the record, converted by convertNameJQLField.
				String dictItemNameOrcl = jSystem.convertNameJQLField(null,_session.jvHelper.EXTRACT(record, 4, 1, 1, true).toString());
				jVar length = null;				
				int len = 0;
				boolean multiValued = false;
				
				String lenStr = null;

				// Field 5 holds the length. Its last character is dropped before parsing, so "35L"
				// gives 35. Text that still does not parse gives 4000, and an absent field leaves
				// len at 0.
				length = _session.jvHelper.EXTRACT(record, 5, 1, 1,true);

				// A "M" in field 6 marks the field as multi-valued, which forces the NVARCHAR type
				// below.
				if(_session.jvHelper.EXTRACT(record, 6, 1, 1,true).toString().equals("M")) {
					multiValued = true;
				}
				
				if (length == null || (length != null && length.isNull())) {
					lenStr = null;
				} else {
					lenStr = length.toString().trim(); 
					String subLen = lenStr.substring(0 , lenStr.length()-1);
					
					try {
						len = Integer.parseInt(subLen);
					} catch (Exception e) {
						len = 4000;
					}
				}
				
				jVar conversion = null;
				conversion = _session.jvHelper.EXTRACT(record, 31, 1, 1,true);
				int sqlType = 0;
				// A field that is not multi-valued becomes NUMERIC if field 31 contains
				// DATA_TYPE_NUMBER, otherwise DATE if it contains DATA_TYPE_DATE. Every other
				// field is NVARCHAR.
				if (!multiValued && conversion != null && conversion.toString().contains(DATA_TYPE_NUMBER)) {
					// represents a number
					sqlType = java.sql.Types.NUMERIC;
				} else if (!multiValued && conversion != null && conversion.toString().contains(DATA_TYPE_DATE)){
					// represents a date
					sqlType = java.sql.Types.DATE;
				} else {
					//to deal with multivalued fields we are using NVARCHAR2
					//if the multi valued conditions above were not satisfied
					sqlType = java.sql.Types.NVARCHAR;
				}
				
				// Field 2 is the attribute number. Zero marks the key column, whose name becomes
				// primaryKeyColumnName; if several records have zero, the last one read wins.
				int dictItemNameJbase = _session.jvHelper.EXTRACT(record, 2, 1, 1, true).toInt();
				if (dictItemNameJbase != 0) {
					isAttribute = true;
				} else {
					primaryKeyColumnName = dictItemNameOrcl;
					if(logger.isDebugEnabled())
						logger.debug("Primary Key Column Name : "+primaryKeyColumnName);
				}				
				jTableMetaDataItem item = new jTableMetaDataItem(_session,specific, driver, dictItemNameOrcl, dictItemNameJbase, sqlType, isAttribute, len, true);
				
				columnItems.add(item);
			}
		} catch (Exception e) {
			logger.error("Failed executing select on : " +dictFile,e);
		}
		
		Collections.sort(columnItems,jTableMetaDataComparator);
		readOracleDict = true;
		readJ4Dict = false;
	}

	/**
	 * Read the column layout of the table from TAFJ_LAYOUT
	 * 
	 * @param connection
	 * @param dataFileName
	 * @throws SQLException
	 */
	public void readDictFileFromMetaData_eld(T24JDBCConnection connection,
			String dataFileName) throws SQLException {
		// Same flag checks as the dictionary-record reader, but this method never sets either
		// flag. While both are false, each call appends the layout rows again.
		if (readJ4Dict) {
			columnItems.clear();
		} else if (readOracleDict) {
			return;
		}

		if (this.dataFileName == null)
			this.dataFileName = dataFileName;
	 
		try {
			PreparedStatement layout = connection.prepareStatement(LAYOUT_SQL,TableType.MULTI_COLUMN_ALL);
			
			String datafilename = dataFileName;

			// strip the join view or view prefix
			String joinViewPrefix = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.default.prefix.join.view.name","JV_");
			String viewPrefix = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.default.prefix.view.name", "V_");
			// A view name is looked up under its base table name. With the default prefixes,
			// "JV_X" and "V_X" both look up "X"; the join-view prefix is checked first.
			if (dataFileName.startsWith(joinViewPrefix)){
				 datafilename = dataFileName.substring(joinViewPrefix.length(), dataFileName.length());
			} else if (dataFileName.startsWith(viewPrefix)){
				 datafilename = dataFileName.substring(viewPrefix.length(), dataFileName.length());
			}
			
			layout.setString(1, datafilename);

			ResultSet layoutResultSet = layout.executeQuery();

			while (layoutResultSet.next()) {				
				String dictItemNameOrcl = null;
				dictItemNameOrcl = layoutResultSet.getString("FIELDNAME");
				int valNo = layoutResultSet.getInt("VALNO");
				
				// VALNO 0 marks the key column. Every other VALNO is an attribute, and VALNO is
				// used as the attribute number.
				if (valNo == 0)
					primaryKeyColumnName = dictItemNameOrcl;

				boolean isAttribute = false;
				if (valNo != 0)
					isAttribute = true;
				
				// The TYPE text is mapped to a java.sql.Types code by the database-specific class.
				int sqlType = convertTypeToJDBCType(layoutResultSet.getString("TYPE"));

				int len = layoutResultSet.getInt("MAXLENGTH");
				jTableMetaDataItem item = new jTableMetaDataItem(_session,specific, driver, dictItemNameOrcl, valNo, sqlType, isAttribute, len, true);
				columnItems.add(item);
			}
			
			layoutResultSet.close();
			layout.close();
		} catch (SQLException e) {
			logger.error("Problem in readDictFileFromMetaData reading TAFJ_LAYOUT: " + e.getMessage());
			throw e;
		}
	}

	private int convertTypeToJDBCType(String dataType) {
		return specific.getJDBCTypeForDataType(dataType).intValue();
	}
	
	/**
	 * @param conductor
	 * @param dictFilename
	 * @param isSourced
	 * @throws jTableItemNotFoundException
	 * @throws jTableParseException
	 */
	public void readDictFile(IDataAccessConductor conductor, String dictFilename, boolean isSourced) throws jTableItemNotFoundException, jTableParseException {

		// The reverse of the dictionary-record reader: a previous metadata read is discarded, and
		// a previous run of this method makes the call a no-op.
		if (readOracleDict) {
			columnItems.clear();
		} else if (readJ4Dict) {
			return;
		}

		jVar dictFileName = jVarFactory.get(dictFilename);
		jVar dictFile = jVarFactory.get();
		jVar ret = jVarFactory.get((String)null);
		jVar selectList = jVarFactory.get();
		jVar keyVar = jVarFactory.get();
		jVar recordVar = jVarFactory.get();
		jVar vmp = jVarFactory.get((String) null);

		// A non-zero result from open or select is reported as jTableItemNotFoundException, using
		// the dict name or the opened file's name.
		int openLevel = conductor.open(jVarFactory.get((String) null), dictFileName, dictFile, ret);
		if (openLevel != 0)
			throw new jTableItemNotFoundException(dictFilename);

		String dictTableName = dictFile.getFileName();
		openLevel = conductor.select(dictFile, selectList, ret);
		if (openLevel != 0)
			throw new jTableItemNotFoundException(dictFile.getFileName());

		int level = 0;
		// Keys are read until readnext returns 1. A key whose record fails parseDictItem is
		// dropped after a debug log, and an item with a null attribute number is skipped. This
		// reader does not sort the list.
		while ((level = conductor.readnext(keyVar, vmp, selectList, ret, 3)) != 1) {
			conductor.read(recordVar, dictFile, keyVar, ret);
			if(logger.isDebugEnabled())
				logger.debug("read: " + recordVar);
			jTableMetaDataItem item = null;
			try {
				item = new jTableMetaDataItem(_session,specific, conductor.getDriver(), keyVar.toString(), recordVar, isSourced);
				item.parseDictItem();

			} catch (jTableParseException e) {
				if(logger.isDebugEnabled())
					logger.debug(e.getMessage());
				item = null;
			}
			if (item != null) {
				if (item.getAttributeNumber() == null) {
					System.out.println("WHAT?");
					System.out.println("THIS?");
					continue;
				}
				columnItems.add(item);
			}
		}
		readJ4Dict = true;
		readOracleDict = false;
	}

	/**
	 * 
	 * @param connection
	 * @param isDict
	 * @param dataFileName
	 * @throws SQLException
	 */
	public String createTable(T24JDBCConnection connection, boolean isDict, String dataFileName) throws SQLException {
		String sql = null;
		String tableName = null;
		PreparedStatement statement = null;

		// An explicit name overrides the stored dataFileName.
		if (dataFileName == null) {
			tableName = this.dataFileName;
		} else {
			tableName = dataFileName;
		}

		if (tableName == null)
			logger.error("File null for " + vocDataFileName);

		// Each item adds its getColumnWithType(true) text. After the first item, the last two
		// characters of the text so far are replaced with " PRIMARY KEY, ", which makes the first
		// list entry the key. A parse error prints the stack trace and returns null.
		sql = "CREATE TABLE " + tableName + "( ";
		try {
			for (int i = 0; i < columnItems.size(); i++) {
				jTableMetaDataItem item = columnItems.get(i);
				sql += item.getColumnWithType(true);
				if (i == 0)
					sql = sql.substring(0, sql.length() - 2) + " PRIMARY KEY, ";
			}
		} catch (jTableParseException e) {
			e.printStackTrace();
			return null;
		}

		// Drops the trailing two characters and closes the column list.
		sql = sql.substring(0, sql.length() - 2) + ")";

		// Without autoCreateTables nothing runs and only the built text is returned.
		if (autoCreateTables) {
			try {
				statement = connection.prepareStatement(sql);
				statement.execute();
				logger.info("CREATED TABLE: " + tableName);
				
				// For a dict, sql is reassigned, so the returned text is the CREATE ... AS SELECT
				// statement, not the first CREATE TABLE.
				if (isDict) {
					tableName = dictFileName;
					sql = "CREATE TABLE " + tableName + " AS SELECT * FROM D_" + tableName;
					statement.execute(sql);
					logger.info("CREATED DICT TABLE: " + tableName);
				}
				
				statement.close();
			} catch (SQLException e) {
				logger.error("Failed to create table: " + tableName + " with error: " + e.getMessage());
				throw e;
			} finally {
				try {
					if (statement != null)
						statement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}				
			}
		}
		return sql;
	}

	public String getDefaultInsertStatement() {
		// Built once and cached. Later changes to the column list or the table name do not rebuild
		// it.
		String sql = defaultInsertStatement;

		if (defaultInsertStatement == null) {
			sql = "INSERT INTO " + dataFileName + " ( ";
			String bindVars = " VALUES( ";

			// With columns A and B on table T this yields INSERT INTO T ( "A", "B") VALUES(  ?,
			// ?), with one parameter per list entry in list order.
			for (int i = 0; i < columnItems.size(); i++) {
				jTableMetaDataItem item = columnItems.get(i);
				sql += "\"" + item.getDictItemNameOrcl() + "\", ";
				bindVars += " ?, ";
			}

			sql = sql.substring(0, sql.length() - 2) + ")";
			bindVars = bindVars.substring(0, bindVars.length() - 2) + ")";
			sql = sql + bindVars;
			defaultInsertStatement = sql;
			sql = defaultInsertStatement;
			if(logger.isDebugEnabled())
			logger.debug("INSERT SCRIPT: " + sql);
		}

		return sql;
	}

	public String getDefaultUpdateStatement() {
		String update = defaultUpdateStatement;

		// Every column, the key included, is set, and the key is compared again in WHERE, so n
		// columns give n+1 parameters. With A (key) and B on T: UPDATE T SET "A" = ?, "B" = ?
		// WHERE "A" = ?. The result is cached like the INSERT.
		if (defaultUpdateStatement == null) {
			update = "UPDATE " + dataFileName + " SET ";
			for (int i = 0; i < columnItems.size(); i++) {
				jTableMetaDataItem item = columnItems.get(i);
				update += "\"" + item.getDictItemNameOrcl() + "\" = ?, ";
			}
			update = update.substring(0, update.length() - 2);
			defaultUpdateStatement = update + " WHERE \"" + primaryKeyColumnName + "\" = ? ";
			if(logger.isDebugEnabled())
			logger.debug("UPDATE SCRIPT: " + update);
			update = defaultUpdateStatement;
		}
		return update;
	}

	public String getDefaultSelectStatement(boolean includeAllFields,boolean byPrimaryKey, boolean rebuild) {
		String select = defaultSelectStatement;

		// includeAllFields chooses which cache is read. rebuild forces new text even when that
		// cache is filled.
		if(!includeAllFields && defaultPrimaryKeySelectStatement != null) {
			select = defaultPrimaryKeySelectStatement;
		}


		if (select == null || rebuild) {
			StringBuffer sb = new StringBuffer("SELECT  ");
			// The sort is in place, so it also fixes the order used afterwards by the INSERT text
			// and by binding.
			Collections.sort(columnItems,jTableMetaDataComparator);			
			for (int i = 0; i < columnItems.size(); i++) {
				jTableMetaDataItem item = columnItems.get(i);
				
				// In key-only mode the loop stops at the first attribute-0 item after adding it.
				// If the key sorts first, the result is SELECT  "K".
				if (!includeAllFields) {					
					if (item.getAttributeNumber() == 0) {
						sb.append("\"" + item.getDictItemNameOrcl() + "\", ");
						break;
					}					
				}
				
				// In full mode attribute 0 is never added, so with K (key), A and B, byPrimaryKey
				// gives SELECT  "A", "B" FROM T WHERE "K" = ?.
				if (item.getAttributeNumber() != 0) {
					if(isVarchar2Table) {
						// columns are concatenated with the UNISTR delimiter
						sb.append(item.getDictItemNameOrcl()).append(UNISTR);
					} else {
						sb.append("\"").append(item.getDictItemNameOrcl()).append("\", ");
					}
				}
			}
			
			// If no attribute column was appended, sb is shorter than the delimiter and null is
			// returned without caching.
			if(isVarchar2Table) {				
				// there must be more than UNISTR in sb, otherwise the substring below fails
				if(sb.length() < UNISTR.length()) {					
					return null;
				}
			}
			
			if(isVarchar2Table) {
				select = sb.substring(0, sb.length() - UNISTR.length());
			} else {
			select = sb.substring(0, sb.length() - 2);
			}

			if(byPrimaryKey) {
				select = select + " FROM " + dataFileName + " WHERE \"" + primaryKeyColumnName + "\" = ? ";
			} else {
				select = select + " FROM " + dataFileName;
			}

			// Which cache receives the text depends only on includeAllFields; byPrimaryKey only
			// shapes the text built on this call.
			if(!includeAllFields){

				defaultPrimaryKeySelectStatement = select;
			} else{
				defaultSelectStatement = select;
			}
			
			if(logger.isDebugEnabled())
				logger.debug("SELECT STATEMENT: " + select);

			return select;
		}
		return select;
	}

	/**
	 * Simple bind a single column/field
	 * @param connection
	 * @param statement
	 * @param recordId
	 * @param record
	 * @param attribNum
	 * @param item
	 * @param recursionLevel
	 * @param recordDataArg
	 * @return
	 * @throws jTableParseException
	 */
	public int bindSingleColumn(T24JDBCConnection connection,
			PreparedStatement statement, String recordId, jVar record,
			int attribNum, jTableMetaDataItem item, int recursionLevel,
			String recordDataArg) throws jTableParseException {
		// The result is RET_BIND_COL_SUCCESS, RET_BIND_COL_SQL_EXCEPTION or
		// RET_MAX_RECURSION_LEVEL_REACHED. Parse failures that auto-alter cannot handle are thrown
		// as jTableParseException. The parameter index is attribNum + 1 because JDBC parameters
		// start at 1.
		int ret = RET_BIND_COL_SUCCESS;
		
		if (recursionLevel == MAX_RECURSION_LEVEL) {
			return RET_MAX_RECURSION_LEVEL_REACHED;
		}

		int sqlDataType = 0;
		int columnLen = 0;
		String recordData = null;
		String dictItemNameJbase = null;
		sqlDataType = item.getJdbcType();
		dictItemNameJbase = item.getDictItemNameOrcl();
		DynArray value = null;
		int dataLength =0;
		columnLen = item.getColumnLength();
		
		// With a record, attribute 0 is the record id and any other attribute is that field of the
		// record, with an empty field bound as null. Without a record, recordDataArg is used,
		// which is how bindMergeRecord passes already-extracted values.
		if (record != null) {
			if (attribNum == 0) {
				recordData = recordId;
			} else {
				value = _session.jvHelper.get(record, attribNum, true);
				dataLength = value.length();
				if (value != null && dataLength > 0) {
					recordData = value.toString();
				} else
					recordData = null;
			}
		} else {
			recordData = recordDataArg;
		}
		if(logger.isDebugEnabled())
			logger.debug("Binding col: " + dictItemNameJbase + " Attr:" + attribNum + " rec: " + recordData);

		switch (sqlDataType) {
		case java.sql.Types.NULL:
			try {
				statement.setNull(attribNum + 1, java.sql.Types.NULL);			
			} catch (SQLException e) {
				return RET_BIND_COL_SQL_EXCEPTION;

			}
			break;
			
		case java.sql.Types.VARCHAR:
		case java.sql.Types.LONGVARCHAR:
		case java.sql.Types.NVARCHAR:
			if (recordData != null)
				dataLength = recordData.length();
			try {				
				// With auto-alter on, a value longer than the column widens it to exactly the
				// value's length. For example, 40 characters in a 35-wide column gives MODIFY ...
				// (40), and the item's length becomes 40, so later values up to 40 characters do
				// not alter again.
				if (dataLength > columnLen) {
					if (autoAlterTablesLength) {
			alterTableLength(connection, item, DATA_TYPE, dataLength);
					}
				}
				
				// Values over 4000 characters are only logged and are still bound as a string.
				if (recordData != null && dataLength > 4000) {
					logger.error("Binding col: " + dictItemNameJbase + " is length "
							+ recordData.length() + ".  Needs to be an XMLType");
				}
				
				statement.setString(attribNum + 1, recordData);
				
			} catch (SQLException se) {
					
				return RET_BIND_COL_SQL_EXCEPTION;
			}
			break;
		// A null value is bound with setNull. Text that is not a long, such as "12A", either
		// retypes the column to DATA_TYPE and binds the text, or throws jTableParseException when
		// auto-alter of types is off.
		case java.sql.Types.BIGINT:
			Long recordLong = null;
			try {
				if (recordData != null) {
					recordLong = Long.parseLong(recordData);
				}

				try {
					if (recordLong == null) {
						statement.setNull(attribNum + 1, java.sql.Types.VARCHAR);
					} else {
						statement.setLong(attribNum + 1, recordLong);
					}
				} catch (SQLException se) {
					
					ret = RET_BIND_COL_SQL_EXCEPTION;
				}

			} catch (NumberFormatException nfe) {
				if (autoAlterTablesDataType) {
					try {
						switchColumnToVarChar(connection, item);
						statement.setString(attribNum + 1, recordData);
					} catch (SQLException ce) {
						
						ret = RET_BIND_COL_SQL_EXCEPTION;
					}
				} else
					throw new jTableParseException(item.getDictItemNameOrcl(), nfe);

			}
			break;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.DOUBLE:
			// A null value reaches setBigDecimal as null. Unparsable text follows the same
			// retype-or-throw rule as BIGINT.
			BigDecimal floatingNum = null;
			try {
				if (recordData != null) {
					floatingNum = new BigDecimal(recordData);
				}
				try {
						statement.setBigDecimal(attribNum + 1, floatingNum);
				} catch (SQLException se) {
					
					ret = RET_BIND_COL_SQL_EXCEPTION;
				}

				
			} catch (NumberFormatException nfe) {
				if (autoAlterTablesDataType) {
					try {
						switchColumnToVarChar(connection, item);
						statement.setString(attribNum + 1, recordData);
					} catch (SQLException ce) {
						
						ret = RET_BIND_COL_SQL_EXCEPTION;
					}
				} else
					throw new jTableParseException(item.getDictItemNameOrcl(), nfe);

			}
			break;
		case java.sql.Types.DATE:
			Date sqldate = null;
			// A null value binds a null date. A value that fails every format ends in the outer
			// ParseException handler, which retypes the column or throws.
			try {
				if (recordData != null) {
					try {
						dataLength = recordData.length();						
						// The formatter is stored on the item, so it is created once per column
						// and reused across rows.
						if (item.getDateFormatter() == null) {
							item.setDateFormatter(new SimpleDateFormat("yyyyMMdd"));
						}

						sqldate = item.getDateFormatter().parse(recordData);
					} catch (ParseException pe) {
						// On failure yyMMddHHmm is tried, then yyyyMMdd; the last one tried is kept
						// on the item, so later values of this column are parsed with it first.
						SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
						item.setDateFormatter(sdf);
						try {
							sqldate = sdf.parse(recordData);
						} catch (ParseException pe1) {
							try {
								sdf = new SimpleDateFormat("yyyyMMdd");
								item.setDateFormatter(sdf);
								sqldate = sdf.parse(recordData);
							} catch (ParseException pe2) {
								logger.error("Cannot parse date with either formatter.  Data is: " + recordData);
								throw pe2;
							}
						}
					}
					
					try {
						// setDate needs a java.sql.Date, so the parsed java.util.Date is rewrapped
						// from its millisecond time.
						sqldate = new java.sql.Date(sqldate.getTime());
						statement.setDate(attribNum + 1, (java.sql.Date) sqldate);
					} catch (SQLException se) {
						
						ret = RET_BIND_COL_SQL_EXCEPTION;
					}
				} else {
					try {
						statement.setDate(attribNum + 1, null);
					} catch (SQLException se) {
						
						ret = RET_BIND_COL_SQL_EXCEPTION;
					}
				}

			} catch (ParseException pe) {
				if (autoAlterTablesDataType) {
					try {
						switchColumnToVarChar(connection, item);
						statement.setString(attribNum + 1, recordData);
					} catch (SQLException se) {
						
						ret = RET_BIND_COL_SQL_EXCEPTION;
					}
				} else
					throw new jTableParseException(item.getDictItemNameOrcl(), pe);
			}

			break;
		case java.sql.Types.CLOB:
			try {
				// The data is wrapped in a jVar and turned into a driver Clob or Blob by the
				// database-specific class. SQL and I/O errors are logged with the record id and
				// give the SQL-exception code.
				statement.setClob(attribNum + 1, (Clob) specific.createClob(connection, jVarFactory.get(recordData)));
			} catch (SQLException e) {
				logger.error("Failed to bind CLOB for " + recordId + " attribute " + attribNum + " error: " + e.getMessage());
				ret = RET_BIND_COL_SQL_EXCEPTION;
			} catch (IOException e) {
				logger.error("Failed to bind CLOB for " + recordId + " attribute " + attribNum + " error: " + e.getMessage());
				ret = RET_BIND_COL_SQL_EXCEPTION;			}
			break;
		case java.sql.Types.BLOB:
			try {
				statement.setBlob(attribNum + 1, (Blob) specific.createBlob(connection, jVarFactory.get(recordData)));
			} catch (SQLException e) {
				logger.error("Failed to bind BLOB for " + recordId + " attribute " + attribNum + " error: " + e.getMessage());
				ret = RET_BIND_COL_SQL_EXCEPTION;
			} catch (IOException e) {
				logger.error("Failed to bind BLOB for " + recordId + " attribute " + attribNum + " error: " + e.getMessage());
				ret = RET_BIND_COL_SQL_EXCEPTION;			
			}
			break;
		// Unlike the other types, this branch reads the field from the record argument and ignores
		// recordDataArg.
		case java.sql.Types.OTHER:
		case java.sql.Types.JAVA_OBJECT:
			ret = bindXMLType(connection, statement, record, attribNum);
			break;
		default:
			throw new jTableParseException("Unrecognized java.sql.Type: " + sqlDataType);
		}
		return ret;
	}

	public int bindRecord(T24JDBCConnection connection,
			PreparedStatement statement, String recordId, jVar record,
			int recursionLevel) throws jTableParseException, SQLException {

		// Starts as the failure code, so an empty column list returns RET_BIND_COL_SQL_EXCEPTION.
		int ret = RET_BIND_COL_SQL_EXCEPTION;
		int numAttribs = getNumAttributes();

		// Binds column i to parameter i+1 in list order, which matches the INSERT text, and stops
		// at the first result that is not success. The UPDATE text's extra WHERE parameter is not
		// bound here.
		for (int attrib = 0; attrib < numAttribs; attrib++) {
			jTableMetaDataItem item = columnItems.get(attrib);
			if (item == null)
				throw new jTableParseException("Item :" + attrib + " not found in " + dataFileName);			

			ret = bindSingleColumn(connection, statement, recordId, record, attrib, item, recursionLevel, null);
			if (ret != RET_BIND_COL_SUCCESS)
				return ret;
		}
		return ret;
	}
	/**
	 * 
	 * @param connection
	 * @param statement
	 * @param record
	 * @param attribNum
	 * @return
	 */
	private int bindXMLType(T24JDBCConnection connection,
			PreparedStatement statement, jVar record, int attribNum) {
		// The field is wrapped in a jVar, converted to XML text by getXMLRDBMSRecord, and bound as
		// the XML object built by the database-specific class.
		int ret = RET_BIND_COL_SUCCESS;
		DynArray dynArr = _session.jvHelper.get(record, attribNum, true);
		jVar tmpVar = jVarFactory.get(dynArr);
		String dataStr = _session.jvHelper.getXMLRDBMSRecord(tmpVar);
		try {			
			statement.setObject(attribNum + 1, specific.createXml(connection, dataStr));
		} catch (SQLException se) {
			ret = RET_BIND_COL_SQL_EXCEPTION;
		}

		return ret;
	}

	public String getDataFileName() {
		return dataFileName;
	}

	public boolean isAutoCreateTables() {
		return autoCreateTables;
	}

	public void setAutoCreateTables(boolean autoCreateTables) {
		jTableMetaData.autoCreateTables = autoCreateTables;
	}

	public void setDataFileName(String dataFileName) {
		this.dataFileName = dataFileName;
	}

	public int getNumAttributes() {
		return columnItems.size();
	}

	public boolean isAutoAlterTableDataType() {
		return autoAlterTablesDataType;
	}

	public void setAutoAlterTableDataType(boolean autoAlterTableDataType) {
		jTableMetaData.autoAlterTablesDataType = autoAlterTableDataType;
	}
	
	/**
	 * Changes the column to the given type and length. The item's stored length is updated only
	 * after the ALTER succeeds; a failure is logged and rethrown.
	 */
	public void alterTableLength(T24JDBCConnection connection, jTableMetaDataItem item, String type, int len) throws SQLException {
		PreparedStatement statement = null;
		
		try {
			String sql = "ALTER TABLE " + dataFileName + " MODIFY " + item.getDictItemNameOrcl() + " " + type + "(" + len + ")";
			statement = connection.prepareStatement(sql);
			logger.info("ALTERING TABLE: " + sql);
			statement.execute();
			item.setColumnLength(len);		
		} catch (SQLException se) {
			if (statement != null)
				statement.close();
			logger.error("ALTERING TABLE: " + dataFileName +" failed with: " + se.getMessage());
			throw se;
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException se) {

			}
		}
	}
	
	/**
	 * Keeps the column's current length and changes its type to DATA_TYPE. On success the item's
	 * JDBC type becomes NVARCHAR, so later binds of this column take the string branch.
	 */
	public void switchColumnToVarChar(Connection connection, jTableMetaDataItem item) throws SQLException {	
		PreparedStatement statement = null;
		
		try {
			String sql = "ALTER TABLE " + dataFileName + " MODIFY " + item.getDictItemNameOrcl() + " " + DATA_TYPE + " ( " + item.getColumnLength() + ")";
			statement = connection.prepareStatement(sql);
			logger.info("ALTERING TABLE: " + sql);
			statement.execute();
			item.setJdbcType(java.sql.Types.NVARCHAR);			
		} catch (SQLException se) {
			if (statement != null)
				statement.close();
			logger.error("ALTERING TABLE: " + dataFileName +" failed with: " + se.getMessage());
			throw se;
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (SQLException se) {

			}
		}
	}

	/**
	 * @return the isVarchar2Table
	 */
	public boolean isVarchar2Table() {
		return isVarchar2Table;
	}

	/**
	 * @param isVarchar2Table the isVarchar2Table to set
	 */
	public void setVarchar2Table(boolean isVarchar2Table) {
		this.isVarchar2Table = isVarchar2Table;
	}
	
	public String getDefaultMergeStatement(boolean useValuesClause) {
		String merge = defaultMergeStatement;

		// Built from the cached UPDATE and INSERT text by splitting on whitespace, then cached
		// whatever useValuesClause is on later calls. useValuesClause swaps the DUAL subquery for
		// a VALUES row.
		if (defaultMergeStatement == null) {
			String preamble = "MERGE INTO " + dataFileName + " D USING (SELECT ? RECID FROM DUAL) S ON (D.%s = S.RECID) WHEN MATCHED THEN ";
			
			if(useValuesClause) {
				preamble = "MERGE INTO " + dataFileName + " AS D USING (VALUES (?)) AS S (RECID) ON (D.%s = S.RECID) WHEN MATCHED THEN ";
			}
			
			preamble = String.format(preamble,primaryKeyColumnName);
			String update = getDefaultUpdateStatement();
			StringTokenizer st = new StringTokenizer(update);
			int i = 0;
			while(st.hasMoreTokens()) {				
				String newVal = st.nextToken();
				// UPDATE tokens 1, 3, 4 and 5 are the table name and the first column's "X" = ?,
				// so the first list entry must be the key and its quoted name must hold no spaces.
				// With K (key) and B this leaves UPDATE SET "B" = ? WHERE "K" = ?.
				if(i == 1 || i == 3 || i == 4 || i == 5) {// skip the table name and the key column assignment
					i++;
				} else {
					preamble += " " + newVal;
					i++;
				}
			}
			preamble = preamble + " AND ";
			preamble = String.format(preamble + " D.%s = S.RECID WHEN NOT MATCHED THEN ",primaryKeyColumnName);
		

			String insert = getDefaultInsertStatement();	
			st = new StringTokenizer(insert);	
			i = 0;			
			while(st.hasMoreTokens()) {	
				String newVal = st.nextToken();
				
				// With K and B the INSERT part becomes INSERT ( "K", "B") VALUES( ?, ?). The whole
				// statement then has 2n+1 parameters for n columns: the USING id, n-1 SET values,
				// the WHERE key, and n insert values.
				if(i == 1 || i == 2) { // skip "INTO" and the table name
					i++;
				} else {
					preamble += " " + newVal;
					i++;
				}
			}
			
			defaultMergeStatement = preamble;
			merge = defaultMergeStatement;
			if(logger.isDebugEnabled())
				logger.debug("MERGE SCRIPT: " + preamble);
		}
		return merge;
	}
	
	/**
	 * Bind the parameters of the merge statement
	 * @param connection
	 * @param statement
	 * @param recordId
	 * @param recId
	 * @param record
	 * @return
	 * @throws jTableParseException
	 * @throws SQLException
	 */
	public int bindMergeRecord(T24JDBCConnection connection,
			PreparedStatement statement, String recordId, String recId, jVar record)
			throws jTableParseException, SQLException {

		int retVal = 0;
		int numAttribs = getNumAttributes();
		
		// first parameter is the record id of the USING clause
			statement.setString(1, recId);
		// i counts the parameter before the next one; bindSingleColumn adds 1 to it. For two
		// columns K and B: B goes to parameter 2, the WHERE key to 3, K to 4 and B to 5.
		int i=1;

		String recordData = null;
		DynArray value = null;
		
				
		for (int attrib = 0; attrib < numAttribs; attrib++) {
			jTableMetaDataItem item = columnItems.get(attrib);
			if (item == null)
				throw new jTableParseException("Item :" + attrib + " not found in " + dataFileName);


			// The key column is skipped here because the UPDATE part does not set it.
			if (attrib != 0) {
				value = _session.jvHelper.get(record, attrib, true);
				if (value != null && value.length() > 0) {
					recordData = value.toString();
				} else {
					recordData = null;
				}
				retVal = bindSingleColumn(connection, statement, recId, null, i++, item, 0, recordData);
				if (retVal != RET_BIND_COL_SUCCESS)
					return retVal;

			}

		}

		// After the first loop i equals the column count, so this binds the WHERE key at parameter
		// n+1.
		statement.setString(i + 1, recId);
		
		i++;		
		
		//recId is to be the value of the PK column
		for (int attrib = 0; attrib < numAttribs; attrib++) {
			jTableMetaDataItem item = columnItems.get(attrib);
			if (item == null)
				throw new jTableParseException("Item :" + attrib + " not found in " + dataFileName);

			// In the insert part the key column gets recId, and each other column gets its record
			// field, with an empty field bound as null.
			if (attrib == 0) {
				recordData = recId;
			} else {
				value = _session.jvHelper.get(record, attrib, true);
				if (value != null && value.length() > 0) {
					recordData = value.toString();	
				} else {
					recordData = null;
					
				}
			}
			
			retVal = bindSingleColumn(connection, statement, recId, null, i++, item, 0, recordData);
			if (retVal != RET_BIND_COL_SUCCESS)
				return retVal;

		}
		
		return retVal;
	}
	
}

package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.BasicCallStack;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQL;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class JDBCDataAccessConductor implements IDataAccessConductor, ConstantsSystem {

	static final Logger logger = LoggerFactory.getLogger("DATABASE");
	static final Logger jql_logger = LoggerFactory.getLogger("JQL");
	static final Logger loggerRO = LoggerFactory.getLogger("DATABASE_RO");
	static final Logger logger_STORAGE = LoggerFactory.getLogger("STORAGE");
	protected final DataAccessExecutor dta;
	protected final jSession _session; 
	
	//sort names like Oracle: if set to TRUE, use Java for sorting so DB2 will behave like Oracle in this respect
	private static boolean SORT_LIKE_ORACLE = false;

	@Override
	public jVar itype(jVar statement) {
		return null;
	}

	@Override
	public int status(jVar buffer, jVar status, int opt) {
		int retCode = 0 ; 
		jTable table = buffer.getFileDescriptor(); 
		String fileName = null ;
		if(table.getType() == TableType.DIRECTORY){
		    fileName = table.getJbaseFileName();
		    // Directory files keep their jBASE name and skip checkFileName.
		    logger_STORAGE.debug("STATUS : invoked on {} file at {} ", new Object[]{fileName, _session.getBasicCallStack().toString().replace("\n", "")});
		}else{
		    fileName = checkFileName(buffer); 
		}
		// fixed attribute values; only the file name and file type depend on the file
		status.set(1, 0, 0, "0" ,null);
		status.set(2, 0, 0, "0" ,null);
		status.set(3, 0, 0, "0" ,null);
		status.set(4, 0, 0, "0" ,null);
		status.set(5, 0, 0, "777" ,null); // access mode
		status.set(6, 0, 0, "0" ,null);
		if(ConstantsOS.isWindows){
			status.set(7, 0, 0, "1" ,null); // is windows  
		}else{
			status.set(7, 0, 0, "0" ,null); // is windows  
		}
		status.set(8, 0, 0,  "0" ,null);
		status.set(9, 0, 0,  "0" ,null);
		status.set(10, 0, 0,  "0" ,null);
		status.set(11, 0, 0,  "0" ,null);
		status.set(12, 0, 0,  "0" ,null);
		status.set(13, 0, 0,  "0" ,null);
		status.set(14, 0, 0,  "0" ,null);
		status.set(15, 0, 0,  "0" ,null);
		status.set(16, 0, 0,  "0" ,null);
		status.set(17, 0, 0,  "0" ,null);
		status.set(18, 0, 0,  "0" ,null);
		status.set(19, 0, 0,  "0" ,null);
		status.set(20, 0, 0,  fileName ,null); // dataset name
		if(table.getType() == TableType.DIRECTORY){
			status.set(21, 0, 0,  "UD" ,null); // file type
		}else{
			status.set(21, 0, 0,  "XML"+this._session.getSysFunc().SYSTEM(1028) ,null); // file type
		}
		status.set(22, 0, 0,  "3" ,null);
		status.set(23, 0, 0,  "1" ,null);
		status.set(24, 0, 0,  "0" ,null);
		status.set(25, 0, 0,  "0" ,null);
		status.set(26, 0, 0,  "0" ,null);
	
		status.set(27, 0, 0,  fileName ,null); // file name
		status.set(28, 0, 0,  "7" ,null);
		status.set(29, 0, 0,  "0" ,null);
		status.set(30, 0, 0,  ConstantsOS.USER_NAME ,null); // user name
		
		return retCode ;
	}

	@Override
	public boolean execSql(jVar statement) {
		boolean executeStatus = false;
		try {
			// Every failure is logged and reported as false, so false means either a failed
			// execution or an exception.
			executeStatus = (boolean)dta.executeSQLExecute(statement.toString());
		}catch(Exception e) {
			logger.error("execSql : " + (statement != null ? statement.toString() : null),e);
		}
		return executeStatus;
		
	}
	
	@Override  
	public jVar execSqlQuery(jVar executeSQLwithResultSet, jVar statement) {
		return execSqlQuery(executeSQLwithResultSet,statement,false);
	}

	@Override
	public jVar execSqlQuery(jVar executeSQLwithResultSet, jVar statement,boolean varcharInd) {
		boolean executeSQLwithResultSetInd = executeSQLwithResultSet.toBoolean(); 
		jVar ar = jVarFactory.get();  
		jSelectList list = new jSelectList();
		// In the false case the rows go into session select list 0; in the true case the result
		// variable is returned, and it holds the error message when execution fails.
		if(executeSQLwithResultSetInd == false) {
			try {
				dta.executeSQLQueryForXMLSchema(null, null, statement.toString(), list, null, null, null, 0 ,false);
				ar.setSelectList(list, false);
				this._session.setSelectList(0, ar, false);
			}catch(Exception e) {
				logger.error("executeSQLQueryForXMLSchema : {}", new Object[]{statement != null ? statement.toString() : null, e});
				
			}
		}else {
			try {
				ar = dta.executeSQLQueryForEXECSQLSTMT(statement.toString(),varcharInd);
			}catch(Exception e) {
				ar.set(e.getMessage());
				logger.error("executeSQLQueryForEXECSQLSTMT : {}", new Object[]{statement != null ? statement.toString() : null, e});
				
			}
		}
		return ar;
	}
 
	@Override
	public int execute(jVar command, jVar systemRetvar, jVar padArray, jVar atSelectVar, jVar outputVar, jVar numberOfLines, jVar result) { 
 		// Unit test sessions return 1 without touching the database.
 		if (_session.isUnitTest()) {
 			return 1;
 		}
 		
		int retVal = 0;
		long nanoStartTime = 0;
		boolean timeIt = false;
		getConnection(true);
		/* Default record count */
		int defaultAtSelectNo = 0;  
		String statement = null ;
		
		statement = command.toString() ;
		//timer for getting the Execution time
		if(statement.contains("SELECT")){
			timeIt = true;
			// Despite the name, this holds milliseconds, and the session counters receive
			// millisecond differences.
			nanoStartTime = System.currentTimeMillis();
		}
		if(logger.isDebugEnabled()) logger.debug(statement);
		if(jql_logger.isDebugEnabled()) jql_logger.debug("JQL   : " + statement);
		
		jTableDescriptor parsedFileItem = null;
		
		JQLtoSQLResult result_jql = null;
		try {
			// Any parse failure returns -1 and sets SYSTEM_RETURN_CODE to -1; the message goes
			// into result only when result is not null.
			result_jql = JQLtoSQL.convertWithParser(this._session, statement, dta.getNonTransactionalConnection(false), dta.getDBSpecific());
		}catch(Exception e) {
			logError("Failed to parse statement.", statement);
			retVal = -1;
			_session.getAtVar().SYSTEM_RETURN_CODE.set(-1L);
			if(!result.isNull()){
				result.set("Failed to parse statement: " + command.toString() + " please check logfiles or increase logging levels.");
			}
			return retVal;
		}
		
		if(result_jql != null){
			// Get the jQL Converted to SQL and run it 
			String sql = result_jql.getPropertyS("SQLStatement");
			if(jql_logger.isDebugEnabled()) jql_logger.debug("SQL   : " + sql);
			
			
			TableType tableType_ = null;
			switch(result_jql.verbCode){
			// A COUNT on a DIRECTORY file counts the entries in the directory, both files and
			// subdirectories; a missing directory gives 0.
			case 28 : // COUNT
				int counter = 0;
                try {
                	String tableName = result_jql.getPropertyS("J4FileName");
					jTableDescriptor item = null;
					// Lookup failures are ignored here, so an unknown name falls through to the
					// VOC item from the parser, and a missing one gives -1.
					try { item = this._session.getDB().getVoc().getVocItem(dta.getDBSpecific(), tableName, dta.getConnection());} catch(Exception e){}
					if( item != null && item.getType() == TableType.DIRECTORY) {
                    	String sPathFileName = item.getRecId(), sPathFileNameTmp = item.getTableName();
                        logger.info("COUNT FILE sPathFileName = " + sPathFileNameTmp);
                        String tempPath = (sPathFileNameTmp != null ? sPathFileNameTmp :  resolveFileNameWithCurrentDir(BasicConvert.convertFileNameMetaCharsToAscii(sPathFileName)));
                        logger.info("COUNT FILE resolveFileNameWithCurrentDir = " + tempPath);
                       	logger_STORAGE.debug("COUNT : invoked on {} file at {} ", new Object[]{tempPath, _session.getBasicCallStack().toString().replace("\n", "")});
                    	File f = new File(tempPath);
                    	if(f.exists()) {
                    		counter = f.listFiles().length;
                    	}
                    }else{
                    	
                    	jTableDescriptor fileDescriptor = (jTableDescriptor) result_jql.getProperty("VocItem");
						if(fileDescriptor == null){
							counter = -1;
							result.set(tableName+" is not present in VOC");
						} else{
							String schemaName = fileDescriptor.getDBSchema();
							counter = dta.executeSQLExecuteQuery(schemaName, result_jql, result_jql.getPropertyS("SQLStatement"));
						}
                    }
				} catch (SQLException e) {
					logger.error("Error in executing COUNT statement : " + result_jql.getPropertyS("SQLStatement"), e);
					systemRetvar.set(e.getMessage());
					result.set(e.getMessage());
					return -1;
				}
                systemRetvar.CLEAR();
	          	// A counter of -1 means the file was not found in VOC and is returned as is, so
	          	// the caller sees -1 with a message.
	          	if(counter==-1) {
	          		systemRetvar.set("No file name could be found for your query");
	          	} else {
					systemRetvar.set("");
		          	// The message starts with an attribute mark, for example AM + " 12 Records
		          	// counted", or " No Records counted" for zero.
		          	systemRetvar.append(ConstantsBasic.AM+" ").append(counter == 0 ? "No": String.valueOf(counter)).append(" Records counted");
	          	}
	            return counter;
				
			case 9 : // DELETE FILE
				return deleteFile(statement, result_jql, systemRetvar, result);
					
			case 7 : // CLEAR FILE
				return clearFile(statement, result_jql, systemRetvar, result);
				
			case 71 : // COPY
				return copy(statement, result_jql, systemRetvar, result);

			case 5 : // CREATE FILE
				tableType_ = (TableType) result_jql.getProperty("tableType") ;
				if (tableType_ != null && tableType_ == TableType.DIRECTORY ) {
					return createFileDirectory(result_jql, parsedFileItem, systemRetvar, result);
				}else {
					return createFileDatabase(statement, result_jql, parsedFileItem, systemRetvar, result);
				}
			default:
				parsedFileItem = (jTableDescriptor) result_jql.getProperty("VocItem");
				TableType parsedFileType = null; 
				
				if(parsedFileItem != null){
					parsedFileType = parsedFileItem.getType();
				}
					    
			    // rebuild the select of multi column tables from the table meta data
				if( sql != null && parsedFileType != null ) {
					
					 //retrieve the default SELECT (for select all)
					 if( parsedFileType == TableType.MULTI_COLUMN_ALL){        	
						 // Keeps the WHERE clause, or ORDER BY when there is no WHERE, and puts it
						 // after the default SELECT built from the table meta data; "... WHERE A =
						 // 1" keeps " WHERE A = 1".
						 int whereIndexJQL = sql.indexOf(" WHERE");
						 if(whereIndexJQL == -1){
						     whereIndexJQL =  sql.indexOf(" ORDER BY");
						 } 
						 String whereJQL = new String();
						 if(whereIndexJQL != -1){
							 //append the conditions after default select
							 whereJQL = sql.substring(whereIndexJQL, sql.length());
						 }
						 getFileNameFromSQLSelectStatement(sql);
						 jTableMetaData metaData = new jTableMetaData(this._session, dta.getDBSpecific(), dta.getConnection());
						 try {
							metaData.readDictFileFromMetaData(dta.getConnection(), parsedFileItem);
						} catch (SQLException e) {
							logError("Failed to execute statement : '" + sql, statement);
							retVal = 1;
						}
						// Runs even after the meta data read failed, in which case retVal is 1 but
						// the rebuilt statement is still executed.
						sql = metaData.getDefaultSelectStatement(false,false,false) + whereJQL;
						result_jql.setProperty("SQLStatement", sql); 
					  }
					}
					
				JDBCSpecific jdbcSpecific = dta.getDBSpecific();
				String selectTable = null;

				String[] keys = null;
				jSelectList entries;
				// When the converter changed the statement, the table comes from the SQL;
				// otherwise the default select for the VOC item is used, and this branch needs
				// parsedFileItem to be non-null.
				if( sql != null && !sql.equalsIgnoreCase(statement))
				{
					     selectTable = getFileNameFromSQLSelectStatement(sql);
				}
				else{
						selectTable = parsedFileItem.getTableName();
						String defaultSelectClause = jdbcSpecific.getDefaultSelectClause(selectTable, this._session.getSelectList(0), jTable.getTable(this._session, parsedFileItem),result_jql);
						if(statement.startsWith("SELECT"))
						{
							sql =  defaultSelectClause;
						}
						else if(statement.startsWith("SSELECT"))
						{
							sql =  defaultSelectClause + " ORDER BY RECID";
						}else{
							// A statement that is neither SELECT nor SSELECT keeps the converted
							// SQL, and the return value becomes 1.
							retVal = 1;
						}   
				}
				String schemaName = null ;
				if( parsedFileItem != null) {
					String associatedFile = parsedFileItem.getAssociation();
					// The UNION with the associated file is built only for read only queries; the
					// rewritten SQL is used only when it differs, and JQLValue is refreshed then
					// so the bound values match the new statement.
					if(associatedFile != null && associatedFile.length() > 0 && _session.isReadOnlyQuery()){
						// read only query on a file with an associated file: build a UNION query over both
						T24JDBCConnection conn = getConnection(true); 
						String origSQL = null;
						try {
							jTableDescriptor associaltedfile_voc_item = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), associatedFile, conn);
							origSQL = sql;
							try {
								sql = jdbcSpecific.getDefaultUnionClause(parsedFileItem, associaltedfile_voc_item, sql);
								
								if (!sql.equals(origSQL)) {
									//If the sql has been changed, put it in the jql_logger and reset the parsed statement
									jql_logger.debug("Changed query to UNION query.  New query is: " + sql);
									if (result_jql.JQLValue.size() > 0) {
										jdbcSpecific.populateJQLValueForDLMDB(result_jql,sql);
									}
								}
							}catch(Exception e){
								logger.error("Error occured when framing RO query",e);
							}
					
						} catch (FileNotFoundException e) {
							logger.error("Associated file not found in VOC " + associatedFile);
							return 1;
						}
					}else if(associatedFile == null && (parsedFileItem.getRecId().endsWith("$DIM") || parsedFileItem.getRecId().endsWith("$RR") || (_session.isReadOnlyQuery() && parsedFileItem.getRecId().endsWith("$RO")))){
						schemaName = parsedFileItem.getDBSchema();
						if(loggerRO.isInfoEnabled()) loggerRO.info("EXECUTE LOGIC filename/dbschema: "+parsedFileItem.getRecId()+"/"+schemaName);
					}
				}
				
				if(logger.isDebugEnabled()) logger.debug("changed expression to: "+ sql);
				// Select the file and get the list 
				entries = new jSelectList();
				entries.setTableName(selectTable);
				if( sql != null ) {
					try {
						long startTime = System.currentTimeMillis();
						// Statements naming a directory directly ("SELECT ." for the current
						// runtime directory, "SELECT /" for an absolute path) skip the database
						// and list the file names on disk.
						if ( ! (statement.trim().startsWith("SELECT .") || statement.trim().startsWith("SELECT /")) ){
							int limitSize = -1;
							String sizeS = result_jql.getPropertyS("sample");
							if(sizeS != null){
								limitSize = Integer.parseInt(sizeS);
							}
							
							//right justified keys are sorted in Java
							Object result_atIDJustifyObj = null;
							boolean rightJustify = false;
							// Right justified keys, and DB2 SSELECT when SORT_LIKE_ORACLE is on,
							// are sorted in Java; null is then passed instead of entries so the
							// query only returns the keys, and entries is refilled from them after
							// processSorting.
							if((result_atIDJustifyObj = result_jql.getPropertyS("atIDJustify")) != null && ((String)result_atIDJustifyObj).endsWith("R") || 
									(SORT_LIKE_ORACLE && statement.startsWith("SSELECT") && dta.isDB2())) {
								rightJustify = true;
							}
							
							
							// Without a passed-in select variable the default select list is
							// cleared before the new selection is stored.
							if(atSelectVar.isNull()){
								//if there are no passed-in atselects, remove all the previous ATSelect entries
								this._session.clearDefaultSelectList();
							}
							if(dta.isMongoDB())
							{
								String originalFileName = null; 
								if(selectTable==null && result_jql != null)
								{
									originalFileName = result_jql.getPropertyS("OracleFileName");
									selectTable = originalFileName;
								}
								
								entries = dta.getDBSpecific().executeSelectForNonXMLSchema(dta.getConnection(), selectTable, result_jql);
								
							}else if(result_jql != null  && (result_jql.getPropertyS("bselectOption") != null)){
								entries = dta.executeSQLQueryForbSelect(result_jql, entries, parsedFileItem);
							}else if(result_jql!=null && ((TableType)result_jql.getProperty("tableType")).equals(TableType.DIRECTORY)) {
								entries = executeUDWithConditions(result_jql,selectTable);
								
							}else if(result_jql.JQLValue.size()>0) {
								keys = dta.executeSQLQueryForXMLSchema(schemaName, result_jql,(rightJustify==true?null:entries), result_jql!=null?(TableType)result_jql.getProperty("tableType"):TableType.TWO_COLUMN_XML, dta.getDBSpecific(), result_jql.getPropertyS("columnName"), limitSize, rightJustify);
								 
							} else {
								keys = dta.executeSQLQueryForXMLSchema(schemaName, result_jql, sql, (rightJustify==true?null:entries), result_jql!=null?(TableType)result_jql.getProperty("tableType"):TableType.TWO_COLUMN_XML, dta.getDBSpecific(), result_jql.getPropertyS("columnName"), limitSize, rightJustify);
							}
						}else{
							File fp = null;
							if(statement.trim().startsWith("SELECT .")) {
								// The offset 8 is the length of "SELECT ." and cuts the prefix, so
								// "SELECT .DATA" resolves DATA against the current runtime
								// directory.
								fp = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), statement.trim().substring(8));
							} else {
								// The offset 7 is the length of "SELECT " and keeps the leading
								// slash, so "SELECT /tmp/x" lists /tmp/x.
								fp = new File(statement.trim().substring(7));
							}
							logger_STORAGE.debug("SELECT : invoked on {} file at {} ", new Object[]{fp.getAbsolutePath(), _session.getBasicCallStack().toString().replace("\n", "")});
							keys = fp.list();
							entries.emptyIt(); 
							// put keys in the table
							for(int i=0; i < keys.length; i++){					
								entries.put((String)keys[i], null);
							}
						}
						keys = processSorting(keys,result_jql);
						Object result_atIDJustifyObj = null;
						
						// Rebuilds entries from the keys sorted in Java, because entries was left
						// unfilled for a right justified query.
						if(keys != null &&  ((result_atIDJustifyObj = result_jql.getPropertyS("atIDJustify")) != null && ((String)result_atIDJustifyObj).endsWith("R"))){
							if(logger.isDebugEnabled()) logger.debug("Right justify sort Emptying table ");
							entries.emptyIt();
							// put keys in the table
							for(int i=0; i < keys.length; i++){					
								entries.put((String)keys[i], null);
							}
						} else if (SORT_LIKE_ORACLE && keys != null && statement.startsWith("SSELECT") && dta.isDB2()) {
							//getting the sort order back as Oracle
							jql_logger.warn("Redoing sort for DB2 for: " + statement);
							List keysList = Arrays.asList(keys);
							Collections.sort(keysList);
							// The list is backed by the keys array, so sorting it also sorts keys
							// in place; toArray gives back a new String array holding the same
							// order.
							String[] sKeysOracle = (String[]) ((String[]) keysList.toArray());
							entries.emptyIt();
							for(int i=0; i < sKeysOracle.length; i++){					
								entries.put((String)sKeysOracle[i], null);
							}
						} else if(result_jql != null && result_jql.getPropertyS("DLMSQLStatement") != null) {
						  // remove duplicate keys
						  List tmpDupUniqueKeys = new ArrayList();
						  for(Iterator i = entries.iterator(); i.hasNext();) {
						    String keyStr = (String)i.next();
						    if(!tmpDupUniqueKeys.contains(keyStr)) {
						      tmpDupUniqueKeys.add(keyStr);
						    }
						  }
						  entries.emptyIt();
						  for(Iterator j = tmpDupUniqueKeys.iterator(); j.hasNext();) {
						    entries.put((String)j.next());
						  }
						}
						
						long timeDiffQuery = System.currentTimeMillis()-startTime;
						// Queries running longer than 30 seconds are logged as a warning, whatever
						// the logging level.
						if(timeDiffQuery > 30000) jql_logger.warn("Query took "+timeDiffQuery+" (ms) for "+sql);
						
						//Make sure we set the table name without the prefix
						String fileName_ = selectTable;
						// Strips a fixed two characters when the name starts with the session's
						// view prefix, so the cut length has to match that prefix's length; with a
						// two-character prefix, "V_CUSTOMER" becomes "CUSTOMER".
						if( fileName_.startsWith(this._session.prefixNameView)) {
							fileName_ = fileName_.substring(2);
						}

						// Checked after the view prefix and strips a fixed three characters; a
						// name starting with both prefixes loses both in this order, two
						// characters and then three.
						if( fileName_.startsWith(this._session.prefixNameJoinView)) {
							fileName_ = fileName_.substring(3);
						}
						if (entries != null) {
							entries.setTableName(fileName_);
						}

						// Are we saving the Statement in a list
						if(result_jql.getPropertyB("saveList")){
							jVar dataVar = jVarFactory.get("");
							dataVar.setSelectList(entries, false);
							int saveListNo = result_jql.getPropertyI("saveInList");
							// A non-negative saveInList saves the result to that numbered session
							// select list; otherwise it is written as a named list under
							// saveNameList.
							if(saveListNo > -1){
								this._session.setSelectList(saveListNo, dataVar, false);
								if(logger.isDebugEnabled()) logger.debug("The result is saved in the SelectList"+saveListNo);
							}else{
								this._session.getDB().WRITELIST(jVarFactory.get(result_jql.getProperty("saveNameList")), dataVar, null);
								if(logger.isDebugEnabled()) logger.debug("The result is saved in the SelectList"+result_jql.getProperty("saveNameList"));
							}
						}
						
						int recCount = defaultAtSelectNo ; 
						if(entries != null) recCount = entries.size();
						if(jql_logger.isDebugEnabled()) {
							jql_logger.debug("COUNT : " + recCount);
							if(recCount > 10000) jql_logger.debug(this._session.getBasicCallStack() != null ? this._session.getBasicCallStack().toString().replace("\n", "") : " N/A");
						}
						
						// The codes 401 and 404 are placed before the message keys, separated by
						// value marks, for example "404" VM "12" VM "QLNUMSEL".
						if (recCount == 0) {
							result.set("401");
							result.append(ConstantsBasic.VM).append("QLNONSEL");
						} else {
							result.set("404");
							result.append(ConstantsBasic.VM).append(String.valueOf(recCount)).append(ConstantsBasic.VM).append("QLNUMSEL");
						}
						
						// SYSTEM_RETURN_CODE holds the selected record count on success, -1 on
						// failure, and -8 when the database reports a user timeout.
						this._session.getAtVar().SYSTEM_RETURN_CODE.set(recCount);
						systemRetvar.CLEAR();
						if (recCount == 0 ) {
							systemRetvar.set("");
							if( result_jql != null && (result_jql.getPropertyS("BSELECT_ERROR") != null))
							{	
								systemRetvar.set(
										 (String)result_jql.getPropertyS("BSELECT_ERROR")
								);
							}
							else
							{
								systemRetvar.append(ConstantsBasic.AM).append(" No Records Selected");
							}	
						} else {
							systemRetvar.append(ConstantsBasic.AM).append(" ").append( String.valueOf(recCount)).append(" Records selected");
						}
						atSelectVar.setSelectList(entries, false);
					} catch ( SQLException e) {
						logError("Failed to execute statement : '"+sql + "' " +e.getMessage(),statement);
						if(jdbcSpecific.checkIsUserTimeout(e,jdbcSpecific.getTimeoutErrorCode())) {
							_session.getAtVar().SYSTEM_RETURN_CODE.set(-8L);
						} else {
							_session.getAtVar().SYSTEM_RETURN_CODE.set(-1L);
						}
						atSelectVar.set("");
						systemRetvar.set(e.getMessage());
						atSelectVar.setSelectList(null, false);
						if(!result.isNull()){
							result.set("401");
							result.append(ConstantsBasic.VM).append("QLNONSEL");
						}
						// An SQL failure still returns 0; callers learn of it from
						// SYSTEM_RETURN_CODE, from systemRetvar and from the 401 code in result.
						retVal = 0;
					}
				} else {
					logError("Failed to execute JQL.", statement);
				}
		
				if(timeIt){
					long currTime= System.currentTimeMillis();
					this._session.inputIOExecuteTime += currTime - nanoStartTime;
					this._session.inputIOTime += currTime - nanoStartTime;
					this._session.inputIOExecuteCount++;
				}
				if(logger.isDebugEnabled()) logger.debug("execute retVal: "+retVal);
				return retVal;
			} 
		}
		if(jql_logger.isDebugEnabled()) jql_logger.debug("SQL   : null");
		return retVal;
	}

	/**
	 * The call stack is flattened onto one line, and " N/A" is used when there is no stack.
	 */
	private void logError(String message, String statement) {
		BasicCallStack callStack = this._session.getBasicCallStack();
		String infoString = " N/A";
		if(callStack != null) {
			infoString = callStack.toString().replace("\n", "");
		}
		logger.error(statement +" : " + message + " at " + infoString);
	}
}

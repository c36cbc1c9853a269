package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JDBCDataAccessConductor implements IDataAccessConductor, ConstantsSystem
{
	final static Logger logger = LoggerFactory.getLogger("DATABASE");
	final static Logger logger_STORAGE = LoggerFactory.getLogger("STORAGE");

	protected final DataAccessExecutor dta;
	protected final jSession _session;
	private List<String> subDirList = new ArrayList<String>();
	private boolean bCheckForParent = false;

	private int clearFile(String _linkProgram, JQLtoSQLResult jqlReturnMessage, jVar sOutMessage, jVar sOutDetail) 
	{
		int iReturnValue = 0;
		jTableDescriptor jtdTemp = null;
		String tableType = null;
		try
		{
			String fileNameIn = jqlReturnMessage.getPropertyS("J4FileName");
			// No CLEAR-FILE on a read-only file when read-only redirection is on
			try
			{
				// A lookup failure is swallowed so a missing VOC entry falls through to the SQL
				// path instead of aborting the CLEAR-FILE.
				jtdTemp = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), fileNameIn, dta.getConnection());
			}
			catch (Exception e){}
 
			if (jtdTemp != null && jtdTemp.isReadOnly() && _session.isReadOnlyRedirection())
				throw new DatabaseRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { "No CLEAR-FILE allowed on read-only file: " + fileNameIn });
			if(jtdTemp != null && jtdTemp.getType() == TableType.DIRECTORY){
				tableType = jtdTemp.getRecId();
				String sPathFileName = jtdTemp.getTableName();
				logger.info("CLEAR FILE sPathFileName = " + sPathFileName);
				logger.info("CLEAR FILE RECID = " + tableType);
				if(sPathFileName != null){
					// An explicit table path wins over the record id; only when it is null is the
					// id converted from meta characters and resolved against the current
					// directory.
					tableType = sPathFileName;
				}else {
					tableType = resolveFileNameWithCurrentDir(BasicConvert.convertFileNameMetaCharsToAscii(tableType));
					logger.info("CLEAR FILE resolveFileNameWithCurrentDir = " + tableType);
				}

				logger_STORAGE.debug( "CLEAR-FILE : invoked on {} file at {} ", new Object[] { tableType, _session.getBasicCallStack().toString().replace("\n", "") } );
			
				// clear HOLD file
				if(jtdTemp.getRecId().equals("&HOLD&")){
					return _session.getIO().DELETE(tableType,null);
				}
				File clearFile = new File(tableType);
				if(clearFile.exists()){
					// The directory itself is kept; passing false only empties it.
					deleteDirectory(clearFile, false);	
				}
			} else {
				String _OracleFileName = null;
	 			if((!TAFJSystem.getInstance().getProperty("temn.tafj.db.use.truncate.for.clearfile", true))){
					_OracleFileName = jqlReturnMessage.getPropertyS("SQLStatement");
	 				dta.executeSQLExecute(_OracleFileName);
	 			}else {
	 				_OracleFileName = jqlReturnMessage.getPropertyS("SQLStatement");
	 				dta.executeNonTransactionalSQL(_OracleFileName);
	 			} 
			}
  		}
		catch ( SQLException e )
		{
			logError( e.getMessage(), _linkProgram );
			if (!sOutDetail.isNull())
				sOutDetail.set(e.getMessage());
			if (!sOutMessage.isNull())
			{
				sOutMessage.set(" ** Error [ 201 ] ** ");
				sOutMessage.append(ConstantsBasic.FM).append("Unable to open file " + jqlReturnMessage.getPropertyS("J4FileName"));
			}
			// On SQL failure the caller gets 1 and the statistics counter is skipped, but the
			// finally block still closes the non-transactional connection.
			return 1;
		}
		finally
		{
			dta.closeNonTransactionalConnection(false);
		}
		_session.getStatisticsDatabase().incClearFile();

		return iReturnValue;
	}
	
	private int deleteFile(String _linkProgram, JQLtoSQLResult result, jVar sOutMessage, jVar sOutDetail)
	{
		int iReturnValue = 0;
		String sDictName = null;
		String sDataName = null;
		if (sOutMessage != null)
			sOutMessage.set("");
		String sFileName = result.getPropertyS("J4FileName");
		String originalFileName = result.getPropertyS("originalFileName");
		jTableDescriptor jtdTemp = (jTableDescriptor)result.getProperty("VocItem");
		if(jtdTemp == null)
		{
			try{
				jtdTemp = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), sFileName, dta.getNonTransactionalConnection(false));
			}
			catch (Exception e){}
			try{
				// Reference comparison: the second lookup runs unless both properties hold the
				// same String object, so equal but distinct strings also trigger it.
				if(originalFileName != sFileName && jtdTemp == null){
					jtdTemp = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), originalFileName, dta.getNonTransactionalConnection(false));
				}
			}
			catch (Exception e){}
		}
		// $DIM files are exempt from the read-only redirection block.
		if (jtdTemp != null && jtdTemp.isReadOnly() && _session.isReadOnlyRedirection() && !sFileName.endsWith("$DIM"))
			throw new DatabaseRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { "No delete allowed on read-only file: " + sFileName });

		boolean isDict = result.getPropertyB("isDict");
 		String sPathFileName;
		if(jtdTemp != null && jtdTemp.getType() == TableType.DIRECTORY){
			String fileName = BasicConvert.convertFileNameMetaCharsToAscii(jtdTemp.getRecId());
			sPathFileName = jtdTemp.getTableName();
			logger.info("DELETE FILE sPathFileName = " + sPathFileName);
			logger_STORAGE.debug( "DELETE-FILE : invoked on {} file at {} ", new Object[] { fileName, _session.getBasicCallStack().toString().replace("\n", "") } );
			if(sPathFileName != null){
				fileName = sPathFileName;
			}
			logger.info("DELETE FILE sFileName = " + fileName);
			String temFileName = fileName;
			// temFileName keeps the unresolved name; the sub-directory and parent walks below
			// rebuild VOC names from it, not from the resolved path.
			fileName = resolveFileNameWithCurrentDir(fileName);
			// clear HOLD file
			if(jtdTemp.getRecId().equals("&HOLD&")){
				_session.getIO().DELETE(fileName, null);
			}
			logger.info("DELETE FILE resolveFileNameWithCurrentDir = " + fileName);
			File deleteFile = new File(fileName);
			if(deleteFile.exists()){
				logger.info("DELETE FILE deleteDirectory = " + deleteFile);
				// Passing true removes the directory itself; deleteDirectory also fills subDirList
				// with sub-directory names whose VOC entries are dropped next.
				deleteDirectory(deleteFile,true);
			}
			// delete from voc table
			try {
				_session.getDB().getVoc().deleteVocElement(dta.getDBSpecific(), jtdTemp, dta.getNonTransactionalConnection(false), false );
				if(!subDirList.isEmpty()){
					for (Iterator iterator = subDirList.iterator(); iterator.hasNext();) {
						try {
							String vocName = (String) iterator.next();
							// For a relative name, each collected path is cut after the last
							// segment of temFileName and re-prefixed with temFileName. Example:
							// temFileName "./A/B" and entry "/x/A/B/C" give "./A/B/C".
							if(temFileName.startsWith(".")){
								String correctName = temFileName.substring(temFileName.lastIndexOf('/')+1, temFileName.length());
								vocName = vocName.substring(vocName.indexOf(correctName) + correctName.length()+1);
								vocName = temFileName + "/" + vocName; 
							}
							jtdTemp = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), vocName, dta.getNonTransactionalConnection(false));
							_session.getDB().getVoc().deleteVocElement(dta.getDBSpecific(), jtdTemp, dta.getNonTransactionalConnection(false), false);
						} catch (FileNotFoundException e) {
							logger.error("Failed to delete voc Item for the file " + result.getPropertyS("J4FileName")+" ("+fileName+")", e);
						}
					}
				}
				// The list must be empty before the parent walk, since that loop runs only while
				// it stays empty.
				subDirList.clear();
				try {
					// Walks up the parents, removing each one that becomes empty together with its
					// VOC entry; it stops at "..", when a parent still holds sub-directories, or
					// when a VOC lookup throws FileNotFoundException.
					while(subDirList.isEmpty()){
						deleteFile = deleteFile.getParentFile();
						String vocName;
						if(temFileName.startsWith("..")){
							// For names starting with "..", the parent VOC name is taken by
							// trimming the last segment of the relative name instead of using the
							// absolute parent path. Example: "../A/B" gives "../A", then "..",
							// which ends the walk.
							vocName = temFileName.substring(0, temFileName.lastIndexOf('/'));
							temFileName = vocName;
						}else{
							vocName = deleteFile.toString();
						}
						if("..".equals(vocName)){
							return iReturnValue;
						}
						jtdTemp = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), vocName, dta.getNonTransactionalConnection(false));
						// While set, deleteDirectory only collects sub-directories of the parent,
						// so a non-empty list means the parent must be kept.
						bCheckForParent = true;//delete files in subdirectory of the parent directory
						deleteDirectory(deleteFile,false);
						bCheckForParent = false;
						if(!subDirList.isEmpty()){
							subDirList.clear();
							return iReturnValue;
						}
						deleteDirectory(deleteFile,true);
						_session.getDB().getVoc().deleteVocElement(dta.getDBSpecific(), jtdTemp, dta.getNonTransactionalConnection(false), false );
					}
				} catch (FileNotFoundException e) {
					return iReturnValue;
				}
			} catch (SQLException e) {
				logger.error("Failed to delete voc Item for the file " + result.getPropertyS("J4FileName")+" ("+fileName+")", e);
				return iReturnValue;
			}
			// Directory-type entries never reach the SQL drop logic below.
			return iReturnValue;
		}
			
		int time2Voc = 0;
		try
		{
 			String sOracleFileName = result.getPropertyS("OracleFileName");
 			String sStatement = result.getPropertyS("SQLStatement");
 		
			// Without an OracleFileName the dictionary name of the VOC item is appended to the
			// statement prefix.
			if ((sOracleFileName == null || sOracleFileName.length() == 0) && jtdTemp!= null)
			{
				sOracleFileName = jtdTemp.getDictName();
				sStatement = sStatement + sOracleFileName;
			}

			//0 the Data reference exist
			if (!isDict)
			{
				try
				{
		    		//drop table or synonym
					if(jtdTemp != null && jtdTemp.isReadOnly()) {
						String databaseSchema = jtdTemp.getDBSchema();
						String[] part = null;
						if(databaseSchema != null) {
							// The schema is expected as "database.schema"; part[0] and part[1] are
							// passed separately.
							part = databaseSchema.split("\\.");
						} else {
							throw new DatabaseRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { 
								"Database or schema null in droping read-only file: " + sFileName });
						}	
						dta.executeNonTransactionalSQL(part[0], part[1], sStatement);
						String dictionaryName = jtdTemp.getDictName();
						if(dictionaryName!= null) {
							// replaceAll treats sOracleFileName as a regular expression, so regex
							// characters in the name change what is matched.
							String sStatementForDictionary = sStatement.replaceAll(sOracleFileName, dictionaryName);
							if (dta.getDBSpecific() instanceof PostgresqlSpecific) {
			        			dta.executeSQLExecute(sStatementForDictionary);
							} else {
								dta.executeNonTransactionalSQL(sStatementForDictionary);
							}
						}
			    		String sStatementForSynonym = sStatement.replaceAll(" TABLE ", " SYNONYM ");
			    		dta.executeNonTransactionalSQL(sStatementForSynonym);
					}
					else {
						try {
							if(dta.getDBSpecific() instanceof PostgresqlSpecific) {
								// Postgres, H2 and NuoDB get CASCADE so dependent objects are
								// dropped with the table.
								dta.executeSQLExecute(sStatement+" CASCADE");
							} else if ((dta.getDBSpecific() instanceof H2Specific) || (dta.getDBSpecific() instanceof NUODBSpecific)) {
								dta.executeNonTransactionalSQL(sStatement+" CASCADE");
							} else if(dta.isMongoDB()){
								dta.getDBSpecific().dropCollection(dta.getNonTransactionalConnection(false), sStatement);
							} else {
								dta.executeNonTransactionalSQL(sStatement);
							}
						}catch (SQLException e) {
							// A missing table is not logged; the synonym drop below still runs.
							if (!dta.getDBSpecific().doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_DOESNT_EXIST)){
								logger.error("Exception in DELETE-FILE : ", e);
							}
						}
						if(!dta.getNonTransactionalConnection(false).isNonSQLDB()) {
							if(!dta.isNuoDB()){
								try{
									String sST = sStatement;
									if(!dta.isPostgresDB()){
										sST = sST.replaceAll(" TABLE ", " SYNONYM ");
								    	dta.executeNonTransactionalSQL(sST);
								    }
								}catch (SQLException e) {
									if (!dta.getDBSpecific().doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_SYNONYM_DOESNT_EXIST)){
										logger.error("Exception in DELETE SYNONYM : ", e);
									}
								}
							} 
							else {
								try{
									String sST = sStatement;
									StringBuilder sb = new StringBuilder();
									// Inserts IF EXISTS after the first "E" of the statement.
									// Example: "DROP TABLE X" becomes "DROP TABLE IF EXISTS X" and
									// then "DROP SYNONYM IF EXISTS X".
									sb.append(sST.substring(0, sST.indexOf("E")+1));
									sb.append(" IF EXISTS");
									sb.append(sST.substring(sST.indexOf("E")+1));
									sST = sb.toString();
									sST = sST.replaceAll(" TABLE ", " SYNONYM ");
							    	dta.executeNonTransactionalSQL(sST);
								}catch (SQLException e) {
									if (!dta.getDBSpecific().doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_SYNONYM_DOESNT_EXIST)){
										logger.error("Exception in DELETE SYNONYM : ", e);
									}
								}
							}
						}
					}
				}
				catch (SQLException e)
				{
					logger.warn("Statement: "+sStatement+" failed.");
		    		if (!dta.getDBSpecific().doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_DOESNT_EXIST)){
		    			if (sOutMessage != null){
		    				sOutMessage.set(" ** Error [ 201 ] ** ");
		    				sOutMessage.append(ConstantsBasic.FM).append("File doesn't exist: " + e.getMessage());
		    			}
		    			throw e;
		    		} else
		    		{
		    			String sErrorMessage = e.getMessage();
			    		if (sOutMessage != null) {
				    		sOutMessage.set(" ** Error [ 201 ] ** ");
				    		sOutMessage.append(ConstantsBasic.FM).append("File doesn't exist: " + sErrorMessage);
				    	}
				    	if (sOutDetail != null) {
				    		sOutDetail.set("201");
				    		sOutDetail.append(ConstantsBasic.VM).append("File doesn't exist: " + sErrorMessage);
				    	}
				    	iReturnValue = 1;
		    		}
				}
				// Counts the data part as handled whether the drop succeeded or the table was
				// missing.
				time2Voc++;

				if (jtdTemp!= null )
				{
					_session.getJTableCache().remove(jtdTemp.getTableName());
					// Blanking the table name tells the VOC update below that the data part is
					// gone.
					jtdTemp.setTableName("");
				}
			}

    		if(jtdTemp != null && jtdTemp.isReadOnly()) 
    			// Nothing to do
    			time2Voc++;
	    	else if (result.getPropertyB("isData") == false)
	    	{
	    		// When the dictionary name equals the data table just dropped, no second drop is
	    		// issued, though the counter is still raised.
	    		if (jtdTemp != null && jtdTemp.getDictName() != null && jtdTemp.getDictName().equals(sOracleFileName))
	    		{
	    			//Nothing to do
	    		}
	    		//deal with dict!
	    		else if (jtdTemp!= null && jtdTemp.getDictName() != null)
	    		{
	    			if (dta.isMongoDB()) {
	    				sStatement = jtdTemp.getDictNameWithQuotes();
	    			} else {
	    				sStatement = "DROP TABLE " + jtdTemp.getDictNameWithQuotes();
		    			}
	    		}
	    		else 
	    		{
	    			// Without a dictionary name the dictionary table is assumed to be "D_" plus
	    			// the data name with quotes removed. Example: "\"FBNK.X\"" gives "D_FBNK.X".
	    			String sDictTableName = "D_"+sOracleFileName.replaceAll("\"", "");
	    			if (dta.isMongoDB()) {
	    				sStatement = sDictTableName;
	    			} else {
		    			sStatement = sStatement.replaceAll(sOracleFileName, sDictTableName);
	    			}
	    		}
			
				try 
				{
					//drop the dictionary table
					if (jtdTemp!= null && jtdTemp.getType() != TableType.DIRECTORY){
						if(dta.isPostgresDB()){
							dta.executeSQLExecute(sStatement);
						} else if (dta.isMongoDB()) {
							dta.getDBSpecific().dropCollection(dta.getNonTransactionalConnection(false), sStatement);
						} else{
							if(!dta.isNuoDB()){
								dta.executeNonTransactionalSQL(sStatement);								
							}else {
								String sSS = sStatement, sT1;
								StringBuilder sb = new StringBuilder();
								sb.append(sSS.substring(0, sSS.indexOf("E")+1));
								sb.append(" IF EXISTS ");
								sb.append(sSS.substring(sSS.indexOf("E")+1));
								sT1 = sb.toString();
								dta.executeNonTransactionalSQL(sT1);
							}
						}
					}
					else if (jtdTemp== null)
					{
						if(dta.isPostgresDB()){
							dta.executeSQLExecute(sStatement);
						} else if (dta.isMongoDB()){
							dta.getDBSpecific().dropCollection(dta.getNonTransactionalConnection(false), sStatement);
						} else{
	 						dta.executeNonTransactionalSQL(sStatement);
	 					}
					}
				} catch (SQLException dse) 
				{	
					// Unlike the data drop, this compares raw vendor error codes rather than using
					// doesSqlErrorMatch.
					if (dse.getErrorCode() != dta.getDBSpecific().getErrorCodeTableDoesntExist()) 
					{	
						logger.error("Statement: "+sStatement+" failed.");
						throw dse;
					} else 
					{
						String sErrorMessage = dse.getMessage();
						if (sOutMessage != null) {
							sOutMessage.set(" ** Error [ 201 ] ** ");
							sOutMessage.append(ConstantsBasic.FM).append("File doesn't exist: " + sErrorMessage);
						}
						if (sOutDetail != null) {
							sOutDetail.set("201");
							sOutDetail.append(ConstantsBasic.VM).append("File doesn't exist: " + sErrorMessage);
						}
						iReturnValue = 1;
					}
				}
		
				time2Voc++;
				if (jtdTemp!= null )
				{
					_session.getJTableCache().remove(jtdTemp.getDictName());
					jtdTemp.setDictName("");
				}
			}

			VocParams vocParams = new VocParams(sDataName, sDictName);
			if (jtdTemp == null)
				return iReturnValue;
			else
			{
				// Fewer than two handled parts with a name still set means only one part was
				// removed, so the VOC entry is updated instead of deleted.
				if (time2Voc != 2 && ((jtdTemp.getDictName()!=null && jtdTemp.getDictName().length()!=0) || (jtdTemp.getTableName()!=null && jtdTemp.getTableName().length()!= 0)))
				{
					_session.getDB().getVoc().updateVocElement(dta.getDBSpecific(), jtdTemp, dta.getNonTransactionalConnection(false), false, vocParams );
				} else 
				{
					_session.getDB().getVoc().deleteVocElement(dta.getDBSpecific(), jtdTemp, dta.getNonTransactionalConnection(false), false );
					// Reference comparison; when the names are distinct objects the entry under
					// the original name is deleted too.
					if(originalFileName != sFileName){
						jtdTemp.setRecId(originalFileName);
						_session.getDB().getVoc().deleteVocElement(dta.getDBSpecific(), jtdTemp, dta.getNonTransactionalConnection(false), false );
					}
				}
			}
			//Postgres, NuoDB and H2 don't drop the views
			if ((dta.isPostgresDB()) || dta.isNuoDB() || dta.isH2()) 
			{
			} else if (!isDict && sOracleFileName != null && !(dta.getDBSpecific() instanceof H2Specific) && !(dta.getDBSpecific() instanceof PostgresqlSpecific)) 
			{
				if (dta.isMongoDB()) {
					String viewName = _session.prefixNameView + sOracleFileName;
					dta.getDBSpecific().dropView(dta.getNonTransactionalConnection(false), viewName);
				} else {
					try
					{
			    		//The view related to the table/file is removed
						sStatement = "DROP VIEW " + "\"" + _session.prefixNameView + sOracleFileName + "\"";
						// A schema-qualified name keeps the schema outside the quotes and prefixes
						// only the object part. Example: "S.T" gives DROP VIEW S."<prefix>T".
						int idx = sOracleFileName.indexOf('.');
						if (idx != -1)
							sStatement = "DROP VIEW " + sOracleFileName.substring(0, idx+1) + "\"" + _session.prefixNameView + sOracleFileName.subSequence(idx+1, sOracleFileName.length()) + "\"";
						dta.executeNonTransactionalSQL(sStatement);
					}
					catch (SQLException e)
					{
			    		if (!dta.getDBSpecific().doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_VIEW_DOESNT_EXIST)){
			    			logger.error("Exception in DELETE VIEW : ", e);
			    		}
					}
				}
			}
	    } 
		catch( SQLException e)
		{
			logError( e.getMessage(), _linkProgram );
			if (!sOutDetail.isNull())
				sOutDetail.set(e.getMessage());
			iReturnValue = 1;
		}
		finally
		{
			dta.closeNonTransactionalConnection(false);
		}
		return iReturnValue;
	}

	
}

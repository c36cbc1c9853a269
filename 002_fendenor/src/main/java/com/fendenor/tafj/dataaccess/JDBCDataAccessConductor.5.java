package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.jql.jQLOptionCopy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

public class JDBCDataAccessConductor implements IDataAccessConductor, ConstantsSystem
{
	static final Logger logger_STORAGE = LoggerFactory.getLogger("STORAGE");
	protected final DataAccessExecutor dta;

	protected final jSession _session;

    /**
     * Runs a COPY statement. Returns 1 when the source or destination cannot be opened, and 0
     * otherwise. On success errorVar gets "n records copied" and returnVar gets "805" VM n VM
     * "COPY_DONE". On failure errorVar gets the " ** Error [ 201 ] ** " text and returnVar gets
     * "201" VM filename VM "201". Either variable may be null.
     */
    private int copy(String originalStatement, JQLtoSQLResult jql, jVar errorVar, jVar returnVar)
    {
        boolean createTable = true;
        File dataDirItem = null; 

        jQLOptionCopy o = (jQLOptionCopy) jql.getProperty("copy.options");

        // check the filename
        TableType sourceTableType = (TableType) jql.getProperty("tableType");
        File sourceFileItem = null;
        // A statement without " TO " has no explicit destination, and the flag is then true.
        boolean sourceIsDirectory = originalStatement.contains(" TO ") ? false : true;

        // A DIRECTORY source is looked up first by its original name. If that lookup throws, it is
        // retried with the J4 name.
        String filename = sourceTableType == TableType.DIRECTORY ? jql.getPropertyS("originalFileName") : jql.getPropertyS("J4FileName");
        jTableDescriptor sourceVocItem = null;
        try {
        	// Do a get - throw an exception if not found
        	sourceVocItem = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), filename, dta.getConnection());
        } catch (Exception ex) {
        	// try another one filename (with the one from the VOC)
        	try {
                filename = jql.getPropertyS("J4FileName");
                sourceVocItem = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), filename, dta.getConnection());
            }catch (Exception e) {
    			if (errorVar != null) {
    				errorVar.set(" ** Error [ 201 ] ** ");
    				errorVar.append(ConstantsBasic.FM).append("Unable to open file " + filename);
    			}
    			if (returnVar != null){
    				returnVar.set("201"); 
    				returnVar.append(ConstantsBasic.VM).append(filename).append(ConstantsBasic.VM).append("201");
    			}
    			return 1; 
            }
        }
        
        // check if the source is a directory
        boolean sourceOnFS = false;
        // For a directory the VOC record id gives the path on disk, so existence is checked on the
        // file system. Other table types are checked in the database instead.
        if (sourceVocItem != null && sourceVocItem.getType() == TableType.DIRECTORY) {
        	// check if source file is existing
        	filename = resolveFileNameWithCurrentDir(BasicConvert.convertFileNameMetaCharsToAscii(sourceVocItem.getRecId()));
            sourceFileItem = new File(filename);
            sourceOnFS = true;
            if (sourceFileItem.exists()) {
            	// Source file ok
            } else {
            	// Source file does not exist
            	sourceOnFS = false;
            }
            logger_STORAGE.debug("COPY : invoked on {} source file at {} ", new Object[]{filename, _session.getBasicCallStack().toString().replace("\n", "")});
        } else {
            sourceOnFS = _session.getDB().getVoc().tableExists(getConnection(), jql.getPropertyS("OracleFileName"));
        }
        
        // Source missing and not in &HOLD&
        if (!sourceOnFS && !jql.getPropertyS("originalFileName").equals("&HOLD&") ){
            logError("COPY : The source table '"+jql.getPropertyS("OracleFileName")+"' doen't exists", originalStatement);
            if (errorVar != null) {
                errorVar.set(" ** Error [ 201 ] ** ");
                errorVar.append(ConstantsBasic.FM).append("Unable to open file " + jql.getPropertyS("J4FileName"));
            }
            if (returnVar != null){
                returnVar.set("201"); 
                returnVar.append(ConstantsBasic.VM).append(jql.getPropertyS("J4FileName")).append(ConstantsBasic.VM).append("201");
            }
            return 1;
        }
        
       
        // check if the source file to be copied is allocated to &HOLD&
		o = (jQLOptionCopy) jql.getProperty("copy.options");
		File holdDirValCopy = null;
		// A &HOLD& copy takes the first field entry as {from, to} names under the current runtime
		// directory. Both names must stay inside that directory. It returns early and never
		// reaches the record loop. With no field entries it falls through to the generic path.
		if (!sourceOnFS && jql.getPropertyS("originalFileName").equals("&HOLD&")) {
			if (o.fields.size() > 0) {
				String[] fileEntry = (String[]) o.fields.get(0);
				holdDirValCopy = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"),
						"&HOLD&");
				File fromFile = new File(holdDirValCopy, fileEntry[0]);
				File toFile = new File(holdDirValCopy, fileEntry[1]);
				try {
					checkInsideDirectory(holdDirValCopy, fromFile);
					checkInsideDirectory(holdDirValCopy, toFile);
					Util.copyFile(fromFile, toFile);
					return 0;
				} catch (IOException e) {
					logError("COPY : The source file '" + fromFile + "' doen't exists", originalStatement);
					if (errorVar != null) {
						errorVar.set(" ** Error [ 201 ] ** ");
						errorVar.append(ConstantsBasic.FM).append("Unable to open file " + fromFile);
					}
					if (returnVar != null) {
						returnVar.set("201");
						returnVar.append(ConstantsBasic.VM).append(jql.getPropertyS("J4FileName")).append(ConstantsBasic.VM)
								.append("201");
					}
					return 1;
				}
			}
		}

            
        // check the filename 
		File destFileItem = null;
        TableType destTableType = null;
        boolean destOnFS = false;
        filename = null;
        jTableDescriptor destVocItem = null;
        destTableType = sourceTableType;
        // keys are converted to UD file names when a directory is involved
        boolean outputUdFileNames = sourceTableType == TableType.DIRECTORY;
        filename = sourceTableType == TableType.DIRECTORY ? jql.getPropertyS("originalFileName_dest") : jql.getPropertyS("J4FileName_dest");
        try {
        	// Do a get - throw an exception if not found
        	destVocItem = null;
        	destVocItem = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(),filename, dta.getConnection());
        } catch (Exception ex) {
        	// try another one filename (with the one from the VOC)
        	try {
	            filename = jql.getPropertyS("J4FileName_dest");
	            destVocItem = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), filename, dta.getConnection());
            }catch (Exception e) {
				// A destination lookup failure is fatal only for a directory source in a statement
				// that has " TO ". Otherwise destVocItem stays null, and the destination table may
				// be created below.
				if(outputUdFileNames && !sourceIsDirectory) {
					if (errorVar != null) {
						errorVar.set(" ** Error [ 201 ] ** ");
						errorVar.append(ConstantsBasic.FM).append("Unable to open file " + filename);
					}
					if (returnVar != null){
						returnVar.set("201"); 
						returnVar.append(ConstantsBasic.VM).append(filename).append(ConstantsBasic.VM).append("201");
					}
					return 1;
				}
            }
        }
        // A directory destination must already exist on disk. Unlike a table, it is never created
        // here.
        if (destVocItem != null && destVocItem.getType() == TableType.DIRECTORY) {
        	// check if destination file is existing
            filename = resolveFileNameWithCurrentDir(BasicConvert.convertFileNameMetaCharsToAscii(destVocItem.getRecId()));
            destFileItem = new File(filename);
            if (destFileItem.exists()) {
                // destination file ok
                destOnFS = true;
                logger_STORAGE.debug("COPY : invoked on {} destination file at {} ", new Object[]{filename, _session.getBasicCallStack().toString().replace("\n", "")});
                outputUdFileNames = true;
            } else {
            	// destination file does not exist
				if (errorVar != null) {
					errorVar.set(" ** Error [ 201 ] ** ");
					errorVar.append(ConstantsBasic.FM).append("Unable to open file " + filename);
				}
				if (returnVar != null){
					returnVar.set("201"); 
					returnVar.append(ConstantsBasic.VM).append(filename).append(ConstantsBasic.VM).append("201");
				}
				return 1;
            }
        } else {
        	destOnFS = _session.getDB().getVoc().tableExists(getConnection(), jql.getPropertyS("OracleFileName_dest"));
        }
       
        // destination table doesn't exists and filename is defined
        if (!destOnFS && filename!=null) {	           
        	try {
        		String fileName=jql.getPropertyS("OracleFileName_dest");
	            TableType tableType = (TableType) jql.getProperty("tableType");
	            jTableMetaData metadata = null;
	            jTableDescriptor tableDescriptor = (jTableDescriptor) jql.getProperty("VocItem");
	            try {
		            // MULTI_COLUMN_ALL tables are created from the source descriptor's metadata.
		            // The VOC entry is then updated only if the new table was not already
		            // registered. Other types use the database-specific CREATE statement, with
		            // true for TWO_COLUMN_CLOB.
		            if(tableType == TableType.MULTI_COLUMN_ALL){
		        		T24JDBCConnection connection = dta.getConnection();
		        		metadata = tableDescriptor.getMetadata();
		        		String tableName = fileName.replaceAll("\"", "");
						metadata.createTable(connection, false,tableName);
		        		jTableDescriptor tdescriptor = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), jql.getPropertyS("J4FileName_dest"), connection);
				    	VocParams param = new VocParams(tdescriptor.getDatabase(), tdescriptor.getSchema());
				    	if(!tdescriptor.isFoundInDB())
				    	  _session.getDB().getVoc().updateVocElement(dta.getDBSpecific(), tdescriptor, connection, !dta.isTransactionStarted(), param);
		            }else if(tableType == TableType.TWO_COLUMN_CLOB){ 	            	
		            	String sql = dta.getDBSpecific().getCreateTableStatment(fileName, true, tableType);
		            	dta.executeSQLExecute(sql);
		            }else{
		            	String sql = dta.getDBSpecific().getCreateTableStatment(fileName, false, tableType);
		            	dta.executeSQLExecute(sql);
		            }
	            } catch (SQLException e) {
	                logError(e.getMessage(), originalStatement);
	                if (!returnVar.isNull())
	                    returnVar.set(e.getMessage());	
	                int errorFlag = 1;
	                
	            }
	            
	            // set the table names of the destination voc entry
	            destVocItem = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), jql.getPropertyS("J4FileName_dest"), dta.getConnection());
	            if (destVocItem.getDictName()==null&& jql.getPropertyB("isDict_dest"))
	            	destVocItem.setDictName(jql.getPropertyS("OracleFileName_dest"));
	            else if (destVocItem.getTableName()==null && !jql.getPropertyB("isDict_dest"))
	               	destVocItem.setTableName(jql.getPropertyS("OracleFileName_dest"));
	            destVocItem.setType((TableType) jql.getProperty("tableType"));
        	} catch (FileNotFoundException e) {
	           	// When there is no VOC entry yet, a new one is built from the query properties and
	           	// created. Whether it is a dict is decided by "isDict", not "isDict_dest".
	           	jTableDescriptor vocItem = new jTableDescriptor(dta.getDBSpecific());
	           	vocItem.setRecId(jql.getPropertyS("J4FileName_dest"));
	           	if (jql.getPropertyB("isDict")) {
	            	vocItem.setDictName(jql.getPropertyS("OracleFileName_dest"));
	            } else {
	           		vocItem.setTableName(jql.getPropertyS("OracleFileName_dest"));
	           	}
	           	vocItem.setType((TableType) jql.getProperty("tableType"));

	           	String database = jql.getPropertyS("database");
	           	String schema = jql.getPropertyS("schema");

     	    	VocParams vcParams = new VocParams(database, schema);
     	    	try {
     	    		_session.getDB().getVoc().createVocElement(dta.getDBSpecific(), vocItem, dta.getConnection(), !dta.isTransactionStarted(), vcParams);
     	    	} catch (SQLException ex) {
     	    		logError(ex.getMessage(), originalStatement);
     	    		if (!returnVar.isNull())
     	    			returnVar.set(ex.getMessage());
     	    		int errorFlag = 1; 
     	    	}
            }           
        }
        	        
        jVar selectedIds = jVarFactory.get();
        jVar statusVar = jVarFactory.get();
        jVar rec = jVarFactory.get();
        jVar tmpRec = jVarFactory.get();
        jVar k = jVarFactory.get();
        jVar from = jVarFactory.get();
        jVar to = jVarFactory.get();
        jVar kTo = jVarFactory.get();
        jVar fromDict = jVarFactory.get();
        jVar toDict = jVarFactory.get();
        jVar source = jVarFactory.get(jql.getProperty("J4FileName"));
        // var to use for the dest_file, the source name when no destination is defined
        jVar dest;
        // With no destination name, records are copied onto the source file itself.
        if (filename == null)
            dest = jVarFactory.get(jql.getProperty("J4FileName"));
        else if (destTableType == TableType.DIRECTORY)
            dest = jVarFactory.get(jql.getProperty("originalFileName_dest"));
        else
            dest = jVarFactory.get(jql.getProperty("J4FileName_dest"));

        // get the option for COPY (dict TO ...)
        if (o.sourceDict)
            fromDict.set("Y");
        if (o.targetDict)
            toDict.set("Y");
        // open the files
        open(fromDict, source, from, statusVar);
        open(toDict, dest, to, statusVar);
        // get the key if any
        String keyFrom[] = null;
        jVar recordkeyVar = jVarFactory.get();
        if (o.fields.size() > 0)
            keyFrom = (String[])o.fields.get(0);
        // A single requested key on a non-directory destination is found with a SELECT ... WITH
        // @ID EQ instead of a full select of the source.
        if(keyFrom != null && (destTableType != TableType.DIRECTORY) )
        	execute(jVarFactory.get("SELECT "+from+" WITH @ID EQ '"+keyFrom[0]+"'"),errorVar,recordkeyVar,selectedIds,recordkeyVar,recordkeyVar,statusVar);
        else
        	select(from, selectedIds, statusVar);
        int toCount = 0;
        // When the SELECT leaves its list on the file variable rather than in selectedIds, that
        // list is used instead.
        if (selectedIds.getSelectList() == null && from.getSelectList() != null)
            selectedIds.setSelectList(from.getSelectList(), false);
        char[] next;
        while ((next = selectedIds.READNEXT()) != null) {
            String item = new String(next);
            k.set(item);
            // k keeps the source key. kTo is the key converted to the destination's naming, either
            // DB to UD or UD to DB.
            if (outputUdFileNames)
                item = BasicConvert.convertFileNameDBtoUDFile(item);
            else
                item = BasicConvert.convertFileNameUDFiletoDB(item);
            kTo.set(item);
            // only the requested key, if any
            if (keyFrom == null || keyFrom[0].equals(item)) {
                // there is one condition and the target key is defined
                if (keyFrom != null && keyFrom.length > 1 && keyFrom[1].length() > 0) {
                    read(rec, from, k, statusVar);
                    k.set(keyFrom[1]);
                    // OVERWRITE option is always true (source key to create)
                    write(rec, to, k, statusVar, 0);
                    if (o.deleting) {
                        delete(from, kTo, statusVar, 0);
                    }
                    toCount++;
                    break;
                }

                if (keyFrom != null) // one key without a target key
                {
                    // For a single key the existence check reads the target by the source key k.
                    // The loop stops after that one key, whether or not anything was copied.
                    int rc = read(rec, to, k, statusVar); // target
                    if (rc != 0) {
                        // target record missing: copy it
                        read(rec, from, k, statusVar);
                        write(rec, to, kTo, statusVar, 0);
                        if (o.deleting) {
                            delete(from, k, statusVar, 0);
                        }
                        toCount++;
                    } else if (rc == 0 && o.overwriting) {
                        // write and overwrite
                        read(rec, from, k, statusVar);
                        write(rec, to, kTo, statusVar, 0);
                        if (o.deleting) {
                            delete(from, k, statusVar, 0);
                        }
                        toCount++;
                    }
                    break;
                } else {
                    read(rec, from, k, statusVar);
                    int rc;
                    // In a whole-file copy, existing target records are skipped unless overwriting
                    // is set. Skipped records are neither deleted nor counted.
                    if (o.overwriting)
                    	rc = write(rec, to, kTo, statusVar, 0);
                    else {
                    	rc = read(tmpRec, to, k, statusVar); // target
                    	if (rc!=0){
                    		// target record missing, no overwriting
                        	write(rec, to, kTo, statusVar, 0);                            
                    	}
                    	else
                    		continue;
                    }
                    if (o.deleting) {
                        delete(from, k, statusVar, 0);
                    }
                    toCount++;
                }
            } else
                continue;
        }
        if (errorVar != null)
        	errorVar.set(toCount + " records copied");
        if (returnVar != null){
        	returnVar.set("805");
        	returnVar.append(ConstantsBasic.VM).append(String.valueOf(toCount)).append(ConstantsBasic.VM).append("COPY_DONE");
        }      
        return 0;
    }

    /**
     * Throws IOException unless the canonical path of file lies strictly under baseDir, so names
     * such as "../x" or symlinks leading out of the directory are rejected. Canonical resolution
     * happens before the comparison, so "." and ".." segments inside the name cannot slip past the
     * prefix test.
     */
    private static void checkInsideDirectory(File baseDir, File file) throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so that a sibling sharing the prefix does not match, e.g. base
        // "/run/&HOLD&" must not accept "/run/&HOLD&2/x". A base that already ends in a separator,
        // such as a root, is used as is.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.startsWith(prefix)) {
            throw new IOException("Invalid file name " + file.getName());
        }
    }

}

package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;
import com.fendenor.tafj.dataaccess.specific.UniqueIdParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class JDBCDataAccessConductor implements IDataAccessConductor, ConstantsSystem
{

    static final Logger logger = LoggerFactory.getLogger("DATABASE");
    static final Logger logger_STORAGE = LoggerFactory.getLogger("STORAGE");
    protected final DataAccessExecutor dta;
    /**
     * 'true' when running on zOs, false when not
     */
    private static boolean modeZos = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.mode", false);
    /**
     * newly created tables will be created in this database
     */
    private static String ZOS_DEFAULT_DB = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.db", "T24DB999");
    /**
     * newly created tables will be created in this tablespace
     */
    private static String ZOS_DEFAULT_TABLESPACE = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.tablespace", "T24TS999");
    /**
     * newly created table indexes will be created in this STOGROUP
     */
    private static String ZOS_DEFAULT_STOGROUP = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.stogroup", "T24STORE");
    /**
     * newly created table indexes will be created in this BUFFERPOOL
     */
    private static String ZOS_DEFAULT_BUFFERPOOL = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.bufferpool", "BP32K2");
    protected final jSession _session;
    private final TableType DefaultDictTableType;

    private int createFileDatabase(String statement, JQLtoSQLResult r, jTableDescriptor descriptor, jVar outputVar, jVar errorCodeVar)
    {
        int retVal = 0;
        boolean isReadOnly = r.getPropertyB("readOnly");
        boolean FSfound = false;
        
        String fileName = r.getPropertyS("OracleFileName");
        String collectionname = null;
        String schema = r.getPropertyS("schema");
        // Schema names are upper-cased for every database except SQL Server and PostgreSQL, which
        // keep the case as given.
        if (schema != null
                && !((dta.DBSpecific instanceof SqlServerSpecific) || (dta.DBSpecific instanceof PostgresqlSpecific)))
        {
            schema = schema.toUpperCase();
        }
        // Assumes a non-empty name whose first and last characters are both quotes; an empty name
        // throws StringIndexOutOfBoundsException here.
        if (fileName.charAt(0) == '\"') // Strip double-quotes
        {
            fileName = fileName.substring(1, fileName.length() - 1);
        }
        // Read-only files are never schema-qualified, so collectionname stays null for them and
        // the plain file name is used in the existence check and SQL.
        if (schema != null && schema.length()>0 && !isReadOnly)
        {
            collectionname=schema+"."+fileName;
        }
        TableType type = (TableType) r.getProperty("tableType");
        String database = (String) r.getProperty("database");
        if (database != null){
            database = database.toUpperCase();
        }
        boolean associate = r.getPropertyB("associate");
        String tableRef = (String) r.getProperty("tableName");
        String logicalName = r.getPropertyS("J4FileName");
        boolean isDictEntry = r.getPropertyB("isDict");
        // Computed from the logical name ending in "$DIM"; the method does not read it afterwards.
        boolean dimFile = logicalName.endsWith("$DIM");
        String dictName = r.getPropertyS("dict");
        String dataTableSpace = (String) r.getProperty("dataTableSpace");
        String indexTableSpace = (String) r.getProperty("indexTableSpace");
        String batchWrite = (String) r.getProperty("batchWrite");
        jTableDescriptor vocItem;
        try
        {
            try
            {
            	vocItem = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), logicalName, dta.getNonTransactionalConnection(false));
                FSfound = true;
                // An existing VOC entry is only completed here: a missing dictionary name is
                // filled for dict requests, or a missing table name for data requests; entries
                // that already have both are left unchanged.
                if (vocItem.getDictName() == null && isDictEntry && ! isReadOnly)
                {
                    if (vocItem.getType() == TableType.DIRECTORY)
                    {
                    }
                    else
                    {
                        // Dictionary names always carry a single D_ prefix; "CUSTOMER" becomes
                        // "D_CUSTOMER", while "D_CUSTOMER" is kept as is.
                        if(!fileName.startsWith("D_"))
                        {
                            vocItem.setDictName("D_" + fileName);
                        }
                        else
                        {
                            vocItem.setDictName(fileName);
                        }
                        outputVar.set("[ 417 ] File ");
                        outputVar.append(fileName);
                        outputVar.append("]D created , type = ");
                        outputVar.append(vocItem.getType().getDescription());
                    }                                       
                }
                else if (vocItem.getTableName() == null && !isDictEntry)
                {
                    if (tableRef != null)
                    {
                        vocItem.setTableName(tableRef);
                    }
                    else
                    {
                    	// With no explicit table name, a new one is generated from the VOC, and
                    	// fileName is reassigned so the CREATE and later steps use the generated
                    	// name.
                    	fileName = _session.getDB().getVoc().getNewTableName(vocItem, dta.getNonTransactionalConnection(false), fileName, false);
                        vocItem.setTableName(fileName);
                    }
                    if (dictName != null){
                        vocItem.setDictName(dictName);
                    }
                    if (associate){
                        vocItem.setAssociation(logicalName + "$RO");
                    }
                    vocItem.setReadOnly(isReadOnly);
                    outputVar.set("[ 417 ] File ");
                    outputVar.append(fileName);
                    outputVar.append(" created , type = ");
                    outputVar.append(vocItem.getType().getDescription());
                }
            }
            catch (SQLException e)
            {
                logger.error("Exception in CREATE-FILE :", e);
                // A failed VOC lookup (not a missing entry) ends the command here with error 413,
                // before any table is created.
                String errMessage = e.getMessage();
                if(outputVar != null)
                {
                    outputVar.set(" ** Error [ 413 ] ** ");
                    outputVar.append(ConstantsBasic.FM).append(errMessage);
                }
                if(errorCodeVar != null)
                {
                    errorCodeVar.set("413");
                    errorCodeVar.append(ConstantsBasic.VM).append(errMessage);
                }
                return 1;
            }
        }
        catch (FileNotFoundException e)
        {
            vocItem = new jTableDescriptor(dta.getDBSpecific());
            vocItem.setRecId(logicalName);
            vocItem.setType(type);
            dta.getDBSpecific();
            // An explicit table name replaces the derived one only for data files; dictionary
            // entries keep the file name so the D_ prefix logic below applies to it.
            if (tableRef != null && !isDictEntry){
                fileName = tableRef;
            }
            if (isDictEntry && ! isReadOnly)
            {
                if(!fileName.startsWith("D_"))
                {
                    vocItem.setDictName("D_" + fileName);
                }
                else
                {
                    vocItem.setDictName(fileName);
                }
                outputVar.set("[ 417 ] File ");
                outputVar.append(fileName);
                outputVar.append("]D created , type = ");
                outputVar.append(vocItem.getType().getDescription());
            }                                
            else
            {
                vocItem.setTableName(fileName);
                if(CheckIsRightjustifiedTable(vocItem.getRecId())) vocItem.setIsRigthJustified(true);
                if(r.getPropertyB("isData"))
                {
                    outputVar.set("[ 417 ] File ");
                    outputVar.append(fileName);
                    outputVar.append(" created , type = ");
                    outputVar.append(vocItem.getType().getDescription());
                }
                else 
                {
                    outputVar.set("[ 417 ] File ");
                    outputVar.append(fileName);
                    outputVar.append("]D created , type = ");
                    outputVar.append(vocItem.getType().getDescription());
                    outputVar.append(ConstantsBasic.FM);
                    outputVar.append("[ 417 ] File ");
                    outputVar.append(fileName);
                    outputVar.append(" created , type = ");
                    outputVar.append(vocItem.getType().getDescription());
                }
            }
            if (associate){
                vocItem.setAssociation(logicalName + "$RO");
            }
            // A batchWrite value that is not an integer is silently ignored and leaves the
            // descriptor without batch write; batchNo only serves as the parse check.
            if (batchWrite != null)
            {
                int batchNo = 0;
                try
                {
                	batchNo = Integer.parseInt(batchWrite);
                	vocItem.setBatchWrite(batchWrite);
                }
                catch(Exception exp)
                {}
            }
            vocItem.setReadOnly(isReadOnly);
        }

        Object unusedId = null;
        // Directory-type entries have no backing table, so nothing further (table, unique id, VOC
        // write) happens for them.
        if (vocItem.getType() == TableType.DIRECTORY)
        {
            return retVal;
        }

        try
        {
            String sql = r.getPropertyS("SQLStatement");
            // qualify the table name with the schema
            if (collectionname != null){
                // Only the double-quoted occurrence of the table name is qualified; "FBNK" becomes
                // SCHEMA."FBNK". An unquoted name in the SQL is left alone.
                sql = sql.replaceAll("\"" + fileName + "\"", schema + ".\"" + fileName + "\"");
            }
            boolean tableExist = false;
            if (!isDictEntry)
            {
                tableExist = _session.getDB().getVoc().tableExists(dta.getNonTransactionalConnection(false), collectionname == null ? fileName : collectionname);
                if(!tableExist)
                {
                    if (modeZos)
                    {
                        createTablezOS(sql, (collectionname == null ? fileName : collectionname));
                    }
                    else if (isReadOnly)
                    {
                    	
                        // Read-only files are created through a named database and schema, so both
                        // must be present or the statement is stopped.
                        if(database == null|| schema == null){
                            throw new DatabaseRuntimeException(BasicErrors.STOPSTATEMENT,
                                    new Object[]{"Database or schema null in creating read-only file: "+logicalName });
                        }
                        try
                        {
                            dta.executeNonTransactionalSQL(database,schema, sql);
                        }
                        catch (SQLException migrex)
                        {
                            logger.warn("Exception in CREATE-FILE for $RO/$DIM: ", migrex);
                        }   
                        // PostgreSQL and NuoDB get no synonym; every other database receives one
                        // pointing at the table through the database link.
                        if ( (dta.getDBSpecific() instanceof PostgresqlSpecific) || (dta.getDBSpecific() instanceof NUODBSpecific))
                        {
                             // No synonym is created for PostgreSQL and NuoDB
                        }
                        else
                        {
                            String dbLink = dta.getDatabaseLinkName(database, schema);
                            String synonymStmt =                    dta.DBSpecific.getSynonymStmt(fileName, database, schema, dbLink);
                                            dta.executeNonTransactionalSQL(synonymStmt); 
                        }
                    }
                    else if (dta.getNonTransactionalConnection(false).isNonSQLDB())
                    {
                        dta.getDBSpecific().createCollection(dta.getNonTransactionalConnection(false),sql );  
                    }
                    else
                    {
                        dta.executeNonTransactionalSQL(sql);
                    }
                }
            }
            jVar uniqueID = null;
            // A new id is drawn when the VOC entry is new or still has table id 0; an existing
            // non-zero id is never replaced.
            if (!FSfound || vocItem.get_TableId()==0){ //New uniqueID
                int step = 1;
                step = _session.getDB().getConductor().getDta().getNonTransactionalConnection(false).getDbSpecific().getIncrementalValueForUniqueID();
                UniqueIdParams params = new UniqueIdParams("TAFJ_VOC_SEQ", step, 0, 0);
                // The VOC sequence cycles, so ids wrap around instead of failing once the sequence
                // reaches its limit.
                params.setCycleSequence(true);
                uniqueID = jVarFactory.get(dta.getDBSpecific().getUniqueId(dta.getNonTransactionalConnection(false), params));
            }
            // When the request is not data-only, a dictionary table is also created, unless a data
            // file names its own dictionary, in which case that name is used and nothing is
            // created.
            if (!r.getPropertyB("isData"))            {
                String uniqueDictName = null;
                if (!fileName.startsWith("D_"))
                {
                    uniqueDictName = "D_" + fileName;
                }
                else
                {
                    uniqueDictName = fileName;
                }
                if (dictName != null && !isDictEntry)
                {
                    uniqueDictName = dictName;
                }
                else
                {
                    try
                    {
                        String createTableStatment = dta.getDBSpecific().getCreateTableStatment(uniqueDictName, false, DefaultDictTableType);
                        if (dta.getNonTransactionalConnection(false).isNonSQLDB()){
                            dta.getDBSpecific().createCollection(dta.getNonTransactionalConnection(false),createTableStatment );  
                        }
                        else{
                            dta.executeNonTransactionalSQL(createTableStatment);
                        }

                        if (modeZos)
                        {
                            String stmt = "CREATE UNIQUE INDEX " + uniqueDictName + "_PK ON " + uniqueDictName + "(" + "RECID " + "ASC" + ") NOT PADDED USING STOGROUP " + ZOS_DEFAULT_STOGROUP + " BUFFERPOOL " + ZOS_DEFAULT_BUFFERPOOL;
                            dta.executeNonTransactionalSQL(stmt);
                            logger.info("Created index '" + uniqueDictName + "' IN  '" + ZOS_DEFAULT_DB + "." + ZOS_DEFAULT_TABLESPACE + "'");
                        }
                    }
                    catch (SQLException e)
                    {
                        // An existing dictionary table is reported as error 413 and ends the
                        // method; any other SQL error is rethrown to the outer handler.
                        if (e instanceof SQLException && dta.getDBSpecific().doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_ALREADY_EXIST))
                        {
                        }
                        else
                        {
                            throw e;
                        }
                        String errMessage = e.getMessage();
                        if(outputVar != null)
                        {
                            outputVar.set(" ** Error [ 413 ] ** ");
                            outputVar.append(ConstantsBasic.FM).append(errMessage);
                        }
                        if(errorCodeVar != null)
                        {
                            errorCodeVar.set("413");
                            errorCodeVar.append(ConstantsBasic.VM).append(errMessage);
                        }
                        return 1;
                    }
                }
                vocItem.setDictName(uniqueDictName);
            }
            if (FSfound)
            {
                if (vocItem.getTableName().equals("") && r.getPropertyB("isData")){
                    vocItem.setTableName(fileName);
                }
                // the file type given to CREATE-FILE is applied when the table has just been created
                if (type != null && !tableExist)
                {
                    vocItem.setType(type);
                }
                if(uniqueID != null)
                {
                    vocItem.set_TableId(uniqueID.toInt());
                }
                VocParams vp = new VocParams(database, schema);
                _session.getDB().getVoc().updateVocElement(dta.getDBSpecific(), vocItem, dta.getNonTransactionalConnection(false), false, vp);
            }
            else
            {
                VocParams vp = new VocParams(database, schema); // create next element in VOC
                try
                {
                    if(type == TableType.MULTI_COLUMN_ALL)
                    {
                        vocItem.setDictName(dictName);
                    }
                    if(uniqueID != null)
                    {
                        vocItem.set_TableId(uniqueID.toInt());
                    }
                    _session.getDB().getVoc().createVocElement(dta.getDBSpecific(), vocItem, dta.getNonTransactionalConnection(false), false, vp);
                    if (batchWrite != null)
                    {
                    	_session.getDB().getVoc().createCacheVocElement(vocItem, dta.getNonTransactionalConnection(false), false);
                    }
                }
                catch(Exception exp)
                {
                	_session.getDB().getVoc().updateVocElement(dta.getDBSpecific(), vocItem, dta.getNonTransactionalConnection(false), false, vp);
                }
            }
            createIndexStatmentsForDESTables(type,fileName);
        }
        catch (SQLException e)
        {
            logError(e.getMessage(), statement);
            // Unlike the earlier error paths, outputVar and errorCodeVar are dereferenced here
            // without a null check.
            if(!errorCodeVar.isNull())
            {
                errorCodeVar.set(e.getMessage());
            }
            if(!outputVar.isNull())
            {
                outputVar.set(e.getMessage());
            }
            return 1;
        }
        finally
        {
            // The non-transactional connection is closed on every exit of this block, including
            // the early error returns.
            dta.closeNonTransactionalConnection(false);
        }
        return retVal;
    }
    
    private int createFileDirectory(JQLtoSQLResult r, jTableDescriptor descriptor, jVar outputVar, jVar errorCodeVar)
    {

        int retVal = 0;
        String fileName = r.getPropertyS("originalFileName");
        String fileNameConverted = BasicConvert.convertFileNameMetaCharsToAscii(fileName);
        String filePathName = resolveFileNameWithCurrentDir(fileNameConverted);

        logger_STORAGE.debug("CREATE-FILE : invoked on {} file at {} ", 
                new Object[]{fileName,_session.getBasicCallStack().toString().replace("\n","")});

        // The &HOLD& file also gets its directory created through the session IO layer before the
        // path walk below.
        if (fileName.equals("&HOLD&"))
        {
            _session.getIO().CREATE_DIRECTORY(filePathName);
        }

        try
        {
            int prevPos = 0;
            int pos = 0;
            // On Unix the search starts at index 1 so the leading separator of an absolute path
            // does not produce an empty first component.
            if (ConstantsOS.isWindows)
            {
                pos = filePathName.indexOf( File.separatorChar);
            }
            else
            {
                pos = filePathName.indexOf(File.separatorChar, 1);
            }
            // walk every parent path of the target, creating missing directories and their VOC entries
            boolean loop = true;
            // Each pass takes the path up to the next separator, e.g. "/a/b/c" yields "/a", then
            // "/a/b", then "/a/b/c"; missing intermediate directories are created and registered
            // in the VOC.
            while (loop)
            {
                String subPath;
                if (pos != -1)
                    subPath = filePathName.substring(prevPos, pos);
                else
                    subPath = filePathName;

                File currentPath = new File(subPath);
                if (!subPath.equals(filePathName) && !currentPath.exists())
                {
                    currentPath.mkdir();
                    // For relative paths starting with "..", the VOC id is cut from the converted
                    // name up to this component instead of using the resolved absolute path.
                    if(fileNameConverted.startsWith(".."))
                    {
                        String partname = subPath.substring(subPath.lastIndexOf(File.separatorChar) + 1, subPath.length());
                        descriptor = createVOCEntryForDirectory(fileNameConverted.substring(0,fileNameConverted.indexOf(partname) + partname.length()), filePathName);
                    }
                    else
                    {
                        descriptor = createVOCEntryForDirectory(subPath, filePathName);
                    }
                }

                if (subPath.equals(filePathName))
                {
                    if (!currentPath.exists())
                    {
                        currentPath.mkdir();
                    }
                    descriptor = createVOCEntryForDirectory(fileNameConverted, filePathName);
                }
                if (pos == -1)
                {
                    loop = false;
                }
                else
                {
                    pos = filePathName.indexOf(File.separatorChar, pos + 1);
                }
                // Stops once the full path has been handled, even if a trailing separator would
                // leave another position to visit.
                if (subPath.equals(filePathName))
                {
                    break;
                }

            }
            if (r.getPropertyB("isDict"))
            {
                outputVar.set("[ 417 ] File ");
                outputVar.append(fileName);
                outputVar.append("]D created , type = ");
                outputVar.append(descriptor.getType().getDescription());
            }
            else if (r.getPropertyB("isData"))
            {
                outputVar.set("[ 417 ] File ");
                outputVar.append(fileName);
                outputVar.append(" created , type = ");
                outputVar.append(descriptor.getType().getDescription());
            }
            else 
            {
                outputVar.set("[ 417 ] File ");
                outputVar.append(fileName);
                outputVar.append("]D created , type = ");
                outputVar.append(descriptor.getType().getDescription());
                outputVar.append(ConstantsBasic.FM);
                outputVar.append("[ 417 ] File ");
                outputVar.append(fileName);
                outputVar.append(" created , type = ");
                outputVar.append(descriptor.getType().getDescription());
            }
        }
        catch (SQLException e2)
        {
            logger.error("Error while creating UD Type File. FileName : " + fileName, e2);
            String errMessage = e2.getMessage();
            if(outputVar != null)
            {
                outputVar.set(" ** Error [ 413 ] ** ");
                outputVar.append(ConstantsBasic.FM).append(errMessage);
            }
            if(errorCodeVar != null)
            {
                errorCodeVar.set("413");
                errorCodeVar.append(ConstantsBasic.VM).append(errMessage);
            }
            return 1;
        }
        finally
        {
            dta.closeNonTransactionalConnection(false);
        }
        return retVal;
    }

    private jTableDescriptor createVOCEntryForDirectory(String vocItemRecId, String fileNameConverted) throws SQLException
    {
        jTableDescriptor descriptor = new jTableDescriptor(dta.getDBSpecific());
        String recID = BasicConvert.convertFileNameAsciiToMetaChars(vocItemRecId);
        descriptor.setRecId(recID);
        // When converting back to meta characters changes the name, the ASCII form is kept as the
        // table name so the directory on disk can still be found.
        if(!vocItemRecId.equals(recID))
        {
            descriptor.setTableName(vocItemRecId);
        }
        descriptor.setType(TableType.DIRECTORY);
        jVar tableId = _session.getFunctions().GETUNIQUEID(jVarFactory.get("TAFJ_VOC_SEQ"), jVarFactory.get(0), jVarFactory.get(0));
        if(tableId != null)
        {
            descriptor.set_TableId(tableId.toInt());
        }
        VocParams vp = new VocParams(null, null);
        try
        {
           _session.getDB().getVoc().createVocElement(dta.getDBSpecific(), descriptor, dta.getNonTransactionalConnection(false), false, vp);
        }
        catch(SQLException sqlExp)
        {
            // A failed VOC insert is ignored for intermediate directories and rethrown only for
            // the final target directory.
            if(fileNameConverted.equals(vocItemRecId))
            {
                throw sqlExp;
            }
        }
        return descriptor;
    }

    /**
     * For each parsed statement parameter that differs from its JQL value, replaces every "..." with "%",
     * or with nothing where a multi-value column sits at that position, and stores the result in the JQL values.
     * @param r the JQL to SQL result holding the JQL values
     * @param params the parameters parsed from the statement
     */
    protected void fixSQLParams(JQLtoSQLResult r, ArrayList<String> params)
    {
        int index = 0;
        Vector vector = r.JQLValue;
        int MultiVindex=0;
        for (String stmtParam : params)
        {
            // Assumes params and r.JQLValue line up by position and that JQLValue holds at least
            // as many entries as params; otherwise get throws.
            String t = (String) vector.get(index);
            if (!stmtParam.equals(t))
            {
                while(stmtParam.contains("..."))
                {
                    String repString = "%";
                    try
                    {                        
                        // Multi-value column positions are 1-based while index is 0-based, hence
                        // index+1. Running past the column list throws, and that exception is
                        // swallowed so "%" is used.
                        if(r.getMultiValueColumn(MultiVindex).getPositionInQueryString() == index+1)
                        	repString = "";
                        // The multi-value cursor moves forward once per "..." replaced, not once
                        // per parameter, so several "..." in one parameter use up several columns.
                        MultiVindex++;
                    }
                    catch(ArrayIndexOutOfBoundsException aioe)
                    {
                        /**do nothing*/
                    }
                    catch(IndexOutOfBoundsException ioobe)
                    {
                        /**do nothing*/
                    }
                    // String.replace substitutes every "..." at once, so the loop ends after one
                    // pass: "A...B..." with "%" becomes "A%B%".
                    stmtParam = stmtParam.replace("...",repString);
                }
                vector.set(index, stmtParam);
                if (logger.isDebugEnabled()) logger.debug("fixSQLParams: " + t + " with " + stmtParam);
            }
            index++;
        }
    }

    /**
     * Collects the text between matching double quotes or matching single quotes, in order. A
     * quote of the other kind inside a literal does not end it and is removed from the result:
     * "it's" gives "its". An unclosed final quote adds nothing.
     */
    protected ArrayList<String> parseSQLParams(String stmt)
    {
        ArrayList<String> list = new ArrayList<String>();
        char[] chars = stmt.toCharArray();
        int pos = 0;
        boolean isDblQm = false;
        boolean isQm = false;
        for (int i=0; i<chars.length; i++)
        {
            if (!isQm && chars[i] == 34) // 34==" Double quotation mark
            {
                if (isDblQm)
                {
                    String see = stmt.substring(pos+1, i).replaceAll("'", "");
                    isDblQm = false;
                    list.add(see);
                }
                else
                {
                    pos = i;
                    isDblQm = true;
                }
            }
            if (!isDblQm && chars[i] == 39) // 39=' Single quotation mark
            {
                if (isQm)
                {
                    String see = stmt.substring(pos+1, i).replaceAll("\"", "");
                    isQm = false;
                    list.add(see);
                }
                else
                {
                    pos = i;
                    isQm = true;
                }
            }
        }
        return list;
    }
}

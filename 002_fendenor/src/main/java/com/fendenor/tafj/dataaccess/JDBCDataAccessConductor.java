package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.LockManagerException;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.io.IOFile;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.dataaccess.specific.DB2NameSpecific;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JDBCDataAccessConductor implements IDataAccessConductor, ConstantsSystem
{
    

	private static boolean SORT_LIKE_ORACLE = false;
	private static boolean OPTOMIZE_DB_LOCKING = false;
	private static boolean immediateFailureOnDBError = false;
    private static int UD_MAX_SIZE = 0;
    private final TableType DefaultDictTableType;
    
    static final Logger logger = LoggerFactory.getLogger("DATABASE");

    static final Logger jql_logger = LoggerFactory.getLogger("JQL");

    static final Logger loggerRO = LoggerFactory.getLogger("DATABASE_RO");

    static final Logger logger_STORAGE = LoggerFactory.getLogger("STORAGE");

    protected String url = null;
    protected String userName = null;
    protected String driver = null;

    protected final DataAccessExecutor dta;
    
    //z/OS - support
    private static boolean modeZos = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.mode", false);
    private static String ZOS_DEFAULT_DB = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.db", "T24DB999");
    private static String ZOS_DEFAULT_TABLESPACE = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.tablespace", "T24TS999");
    private static String ZOS_DEFAULT_STOGROUP = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.stogroup", "T24STORE");
    private static String ZOS_DEFAULT_BUFFERPOOL = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.bufferpool", "BP32K2");
    private static String ZOS_DEFAULT_TABLESPACE_PROPERTIES = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.tablespace.props", "");
    
    private static final String CREATE_FILE = "CREATE-FILE";
    private static final String CREATE_TABLE = "CREATE TABLE";
    
    private static final String CLEAR_FILE = "CLEAR-FILE";
    private static final String DICT = "DICT";
    private static final String DATA = "DATA";
    private static final String VOC = "VOC";
    private static final String READ = "READ";

    private final jVar SAVEDLISTS = jVarFactory.get("&SAVEDLISTS&");

    // used to reduce the number of jVar creations
    private static final jVar NULLVAR = jVarFactory.get((String) null);
    private jVar DELETELISTVAR = jVarFactory.get();
    private jVar READLISTVAR = jVarFactory.get();
    private jVar READREALKEYVAR = jVarFactory.get();
    private jVar WRITELISTVAR = jVarFactory.get();
    private jVar WRITELISTEXECVAR = jVarFactory.get("CREATE-FILE "+SAVEDLISTS+" 1 1");
    private jVar WRITEVUVAR = jVarFactory.get();
    private jVar WRITEVUFULLRECVAR = jVarFactory.get();
    private jVar WRITEVUFIELDVAR = jVarFactory.get();

    private DB2NameSpecific dbname = new DB2NameSpecific();

    protected final jSession _session;
    final boolean zOSmode;

    private ConnectionParams roConnectionParams;
    private List<String> subDirList = new ArrayList<>();
    private boolean bCheckForParent = false;

    public JDBCDataAccessConductor(jSession session, boolean zOSmode, ConnectionParams roConnectionParams)
    {
        // All connection details come from the non-read-only parameters. The read-only set is only
        // stored for later use.
        this(
        		roConnectionParams.getNonROConnectionParam().getDriver(),
        		roConnectionParams.getNonROConnectionParam().getUrl(),
        		zOSmode,
        		roConnectionParams.getNonROConnectionParam().getUserName(),
        		roConnectionParams.getNonROConnectionParam().getPassword(),
        		session
        	);
        this.roConnectionParams = roConnectionParams;
    }
    
    /**
     * @param driver
     * @param url
     * @param zOSmode
     * @param userName
     * @param password
     * @param session
     */
    public JDBCDataAccessConductor(String driver, String url, boolean zOSmode,String userName, String password, jSession session)
    {
    	// These statics are reassigned by every constructor call, so the last conductor built
    	// decides the settings for all instances in the JVM.
    	OPTOMIZE_DB_LOCKING = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.optomize.database.locking",true);
    	SORT_LIKE_ORACLE = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.like.oracle.sort",false);
    	UD_MAX_SIZE = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.file.maxsize",400);
    	immediateFailureOnDBError = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.fail.immediate.on.db.error", true);
    	
        this.driver = driver;
        this.url = url;
        this.userName = userName;
        _session = session;
        this.zOSmode = zOSmode;
        // Only BLOB, VARCHAR and any value starting with JSON are recognised, without regard to
        // case. Anything else, including the default, falls back to the CLOB two-column layout.
        String dictTableType = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.default.dict.type", "CLOB");
        if(dictTableType.equalsIgnoreCase("BLOB")){
        	this.DefaultDictTableType = TableType.TWO_COLUMN_BLOB;
        }else if(dictTableType.equalsIgnoreCase("VARCHAR")){
        	this.DefaultDictTableType = TableType.TWO_COLUMN_VARCHAR;
        }else if (dictTableType.toUpperCase().startsWith("JSON")){
			this.DefaultDictTableType = TableType.TWO_COLUMN_JSON;
        }else{
        	this.DefaultDictTableType = TableType.TWO_COLUMN_CLOB;
        }
        dta = new DataAccessExecutor(driver, url, zOSmode,userName, password,_session);
        logger.info("Started JDBCDataAccessConductor");
        
     // z/OS - support
        modeZos = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.mode", false);
        ZOS_DEFAULT_DB = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.db", "T24DB999");
        ZOS_DEFAULT_TABLESPACE = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.tablespace", "T24TS999");
        ZOS_DEFAULT_STOGROUP = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.stogroup", "T24STORE");
        ZOS_DEFAULT_BUFFERPOOL = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.bufferpool", "BP32K2");
        ZOS_DEFAULT_TABLESPACE_PROPERTIES = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.tablespace.props", "");
        
    }

    @Override
    public jSession getSession() {
		return _session;
	}
    
    public ConnectionParams getROConnectionParams(){
		return roConnectionParams;
	}
    
	//-------------------------------------------------------------------
	@Override
	public int clearFile(final jVar fileVar, jVar statusVar, final int lstatus)		
    {
		int ret = 0;
		final jTable fileDescriptor = fileVar.getFileDescriptor();
		// A directory-typed file is cleared on disk and never reaches the database. A held file is
		// removed through the IO layer. Otherwise the directory contents are deleted and 0 is
		// returned even when the directory did not exist.
		if(fileDescriptor != null && fileDescriptor.getType() == TableType.DIRECTORY ){
			if(fileDescriptor.isHold()){
				return _session.getIO().DELETE(fileDescriptor.getJbaseFileName(), null);
			}else{
				final String fileName = resolveFileNameWithCurrentDir(fileDescriptor.getJbaseFileName());
	    		final File file = new File(fileName);
	    		logger_STORAGE		.debug("CLEARFILE : invoked on {} file at {} ", new Object [] {fileName,_session.getBasicCallStack().toString().replace("\n", "")});
	    		if(file.exists()){
	    			deleteDirectory(file, false);
	    		}
	    		return 0;
			}
		}
		getConnection(true);
        String clearFileSQL = dta.getDBSpecific().getClearFileStmt(fileVar.getFileName());
        int ret2 = 0;
        try
        {
	        logger.debug("Performing CLEAR.FILE operation : " + clearFileSQL);
	        // With the default true, the clear statement runs outside any open transaction, and
	        // the rows are not rolled back if that transaction later aborts. Set to false, the
	        // statement runs as an update and reports a row count.
	        if (TAFJSystem.getInstance().getProperty("temn.tafj.db.use.truncate.for.clearfile", true))
	        { 	// Use Native Commands for this one
	       		dta.executeNonTransactionalSQL(clearFileSQL);
	        }
	        else // Use SQL Options
	        {
	        	ret2 = dta.executeSQLExecuteUpdate(clearFileSQL);
		        logger.debug(fileVar+" recs deleted: " + ret2);
	        }
        }
        catch (SQLException e)
        {
            logger.error(e.getMessage()+" : '"+clearFileSQL+"'", e);
            // Bit 8 of lstatus selects the fixed return code 3. Otherwise the clause to run comes
            // from the session's code block table, with 2 as the error branch.
            if((lstatus & 8) == 8){
        		ret = 3;
        	}else{
        		ret = _session.getCodeBlockClause(2, lstatus);
        	}
    		if (!statusVar.isNull()) statusVar.set(32768L);
            return ret;
        }
        finally
        {
        	// Runs whether the SQL succeeded or failed, so the connection taken for the
        	// non-transactional clear is always handed back.
        	dta.closeNonTransactionalConnection(false);
        }
		return ret;
    }

	//-------------------------------------------------------------------
	@Override
	public int close(jVar[] temp, int lstatus)		{
		return 0;
	}

	//-------------------------------------------------------------------
	public int closeSEQ(jVar fileVar, int lstatus)		{
		return 0;
	}

	//-------------------------------------------------------------------
	@Override
	public int deleteFile(jVar[] temp, jVar fileVar, jVar statusVar)		{
		return 0;
	}

	//-------------------------------------------------------------------
	@Override
	public int delete(jVar fileVar, jVar recId, jVar statusVar, int flags)		{
		return delete(fileVar, recId, statusVar, false, flags);
	}

	//-------------------------------------------------------------------
	public int delete(jVar fileVar, jVar recId, jVar statusVar, boolean bQuiet, int lstatus)		{
		
		if(fileVar.getFileDescriptor() != null && fileVar.getFileDescriptor().IsDiskFile()){
			return deleteDiskFile(fileVar.getFileDescriptor(), recId);
		}
		
		int ret = 0;
		
		jTable fileDescriptor = null;
		String tableName = null;
		String[] keys = null;
	    try
	    {
			keys = new String[1];
			keys[0] = recId.toString();
			if(keys[0].length()==0)
			{
				return ret;
			}
			fileDescriptor = fileVar.getFileDescriptor();
			tableName = fileVar.getFileName();
	        final int rc = fileDescriptor.delete(tableName, keys);
			if(tableName.equals(VOC))
			{    
				try {
	                jTableDescriptor vocItem = null;
	                vocItem = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), keys[0], dta.getConnection());
					if(vocItem.getRecId() != null){
						_session.getDB().getVoc().deleteVocElement(dta.getDBSpecific(), vocItem, dta.getConnection(), !dta.isTransactionStarted());
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
            statusVar.set(rc);
            if(logger.isDebugEnabled()) logger.debug(tableName+" recid: "+recId+" recs deleted: " + rc);
		}catch (SQLException e)
	    {
	    	boolean errorLogged = false;
	    	if(bQuiet == false) {
	    		logger.error("Error DB on DELETE Table={}  ID={} inTrans={}",
	    					 new Object[] {fileVar.toExternalString(),
	    					 recId.toExternalString(),
	    					 dta.isTransactionStarted(),
	    					 e});
	    		errorLogged = true;
	    	}
	    	// When immediate failure is off, the error is returned to the caller as status 32768
	    	// plus a code block clause, and the transaction is left open. When it is on, an open
	    	// transaction is aborted and the BASIC program is stopped.
	    	if(!immediateFailureOnDBError){
	    		if (!statusVar.isNull()) statusVar.set(32768L);
	    		if((lstatus & 8) == 8){
	        		return 3;
	        	}else{
	        		return _session.getCodeBlockClause(2, lstatus);
	        	}
	    		
	    	}else{
	    		ret = 3;
	    		if(!errorLogged){
	    			logger.error("Error DB on DELETE Table={}  ID={}  inTrans={}", new Object[] {fileVar.toExternalString(),recId.toExternalString(),dta.isTransactionStarted(),e});
	    		}
	            // Outside a transaction the failure only yields return code 3. Inside one, the
	            // abort must run before the stop exception so that partial writes are rolled back.
	            if(dta.isTransactionStarted()){
	            	transactionAbort(null, 0);
	            	throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object []{getSession().getBasicCallStack().toString().replace("\n", "")} );
	            }
	            return ret;
	    	}
	    	
	    }finally{
	    	if(keys[0].length()>0){
				// Runs on every path that reached the try, including an early return for an empty
				// id, so a row lock held under "table*id" is released even when the delete failed.
				// An empty id skips the release because no lock key was built for it.
				dta.release(tableName+"*"+keys[0],String.valueOf(_session.getSessionID()), false);
	    	}
	    }
		return ret;
	}

	//-------------------------------------------------------------------
	@Override
	public int deleteList(jVar recId, jVar statusVar)		{
        int ret = 0;
        DELETELISTVAR.CLEAR();
        // A null status is replaced by the shared placeholder so the delete below can call isNull
        // and set on it.
        if(statusVar == null) statusVar = NULLVAR;
        ret=open(NULLVAR, SAVEDLISTS, DELETELISTVAR, NULLVAR);
        if(ret != 0) return ret;
        // Passes quiet mode and lstatus 3, so a failed delete of a saved list is not logged at the
        // first point. Bit 8 is clear, so the code block clause decides the return value.
        ret = delete(DELETELISTVAR,recId,statusVar, true, 3);
		return ret;
	}

	//-------------------------------------------------------------------
	@Override
	public int fileLock(jVar fileVar, int lstatus) {
		return 0;
	}

    //-------------------------------------------------------------------
    @Override
    public int fileUnlock(jVar fileVar, int flags) {
        return 0;
    }

	//-------------------------------------------------------------------
	@Override
	public int ioctl(jVar fileVar, jVar lopcode, jVar lvalue, jVar linevar) {
		return 0;
	}
	
	//-------------------------------------------------------------------
	@Override
	public int indices(jVar fileVar, jVar lopcode, jVar linevar) {
		return 0;
	}

	//-------------------------------------------------------------------
	@Override
	public int lock(jVar fileVar) {
		return 0;
	}

	/**
	 * A bare "." resolves to the current runtime directory, and that directory is created if it is
	 * missing. Other names starting with "." are first looked up in the VOC by their translated
	 * table name. On a match, fileVar is overwritten with the VOC id. Otherwise the name resolves
	 * against the current directory.
	 */
	private String checkFileName(jVar fileVar){
		String resolvedName = null;
		if(fileVar != null){
			resolvedName = fileVar.toString();
			if(resolvedName.equals(".")){
				File dir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"));
				if(!dir.exists()){
					dir.mkdirs();
				}
				final File file = new File(dir, resolvedName);
				resolvedName = file.getAbsolutePath();
			}else
			if(resolvedName.startsWith(".")){
				String translatedName = jSystem.convertNameJQLTable(null, IOFile.removeFilePath(resolvedName, false), false, false);
				String VOCID = _session.getDB().getVoc().getVocIDWithOracleName(getConnection(), translatedName );
				if(VOCID == null){
					File dir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"));
					if(!dir.exists()){
						dir.mkdirs();
					}
					File file = new File(dir, resolvedName);
					try {
						resolvedName = file.getCanonicalPath();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					resolvedName = VOCID;
					fileVar.set(resolvedName);
				}
			}
		}
		return resolvedName;
	}
	
	private String resolveFileNameWithCurrentDir(String relativeName){
		File dir = null;
		String resolvedName = null;
		if(relativeName == null) return resolvedName;
		
		// Names starting with "." or without an absolute prefix are resolved under the current
		// runtime directory. A leading "/" or a drive letter followed by ":\" or ":/" is taken as
		// absolute. If canonicalisation fails, the absolute path is used instead.
		if(relativeName.startsWith(".")){
			dir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), relativeName);
		}else if(relativeName.indexOf('/') == 0 || relativeName.indexOf(":\\") == 1|| relativeName.indexOf(":/") == 1){
			dir = new File(relativeName);
		}else{
			dir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), relativeName);
		}
		try {
			resolvedName = dir.getCanonicalPath();
		} catch (IOException e) {
			resolvedName = dir.getAbsolutePath();
		}
		return resolvedName;
	}
	
	/**
	 * Test for the directory file.
	 * If this method returns 0, the file descriptor has been set on ftbl.
	 * @param fileVar
	 * @param ftbl
	 * @return 0 if the file is disk file else non zero value
	 */
	private int checkfileDisk(jVar fileVar, jVar ftbl){
		String inputFileName = fileVar.toString();
		// Only names that look like paths are tested against the file system. Plain names return 1
		// at once, which sends open to the VOC lookup.
		if(inputFileName.startsWith(".") || inputFileName.startsWith("/") || inputFileName.indexOf(":\\") == 1|| inputFileName.indexOf(":/") == 1){
			
		}else{
			return 1;
		}
		logger_STORAGE.debug("OPEN : invoked on {} file at {} ", new Object [] {fileVar,_session.getBasicCallStack().toString().replace("\n", "")});
		String resolvedName = checkFileName(fileVar);
		File file = new File(resolvedName);
		if(file.exists() && file.isDirectory()){
			jTable table = new jTable(_session, resolvedName, TableType.DIRECTORY, false, false);
			table.setIsDiskFile();
			try {
				table.setJbaseFileName(new File(resolvedName).getCanonicalPath());
			} catch (IOException e) {
				table.setJbaseFileName(new File(resolvedName).getAbsolutePath());
			}
			ftbl.setFileDescriptor(table, jVarFactory.get(resolvedName),  resolvedName);
			return 0;
		}else{
			return 1;
		}
		
	}
	
	//-------------------------------------------------------------------
	@Override
	public int open(jVar dict, jVar fileName, jVar ftbl, jVar statusVar)
	{
		int ret = 1;
		_session.setStatus(0);
		String fileName2 = fileName.toString();
		final String dictName2 = fileName2;
		
		
		// A path naming an existing directory is opened as a disk file without touching the
		// database. The session status is set to 4 in that case.
		if(checkfileDisk(fileName, ftbl) == 0){
			_session.setStatus(4);
			return 0;
		}

		try {
			boolean isDict =  false;
			
			// The status is preset to 9 so that an unexpected exit before the final catch blocks
			// leaves a distinct value.
			_session.setStatus(9);
			
			getConnection(true);
			String fileName3 = fileName2;
			
			TableType type = TableType.TWO_COLUMN_CLOB;
			
			if (dta.isMongoDB())
			{	
				type = TableType.TWO_COLUMN_JSON;
			}
			
			jTableDescriptor vocItem = null;
			String dictName = null;
			TableType dictType = null;
			boolean rightJustified = false;
			try {
				vocItem  = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), fileName3, dta.getConnection());
				if(vocItem == null){
					jRunTime run = _session.getBasicCallStack().lastElement();
					String where ="";
					if(run != null){
						where = run.getBASICName()+" : "+run.getLastLineNumber();
					}
					throw new FileNotFoundException("Error while opening file : '"+fileName3+"' /  doesn't exist in the VOC  at "+where);
				}
				if(dict!=null && !dict.isNull() && dict.length()>0){
					isDict = true;
					dictName = vocItem.getDictName();
					dictType = vocItem.getType();
					// Dictionaries of multi-column, XML, CLOB or JSON files are stored as VARCHAR
					// on MongoDB and otherwise use the configured default dictionary type. On
					// PostgreSQL, VARCHAR dictionaries are also mapped to that default.
					if(dictType ==  TableType.MULTI_COLUMN_ALL||dictType ==  TableType.TWO_COLUMN_XML || dictType ==  TableType.TWO_COLUMN_CLOB || dictType == TableType.TWO_COLUMN_JSON){
						if(dta.isMongoDB())
						{
							dictType=TableType.TWO_COLUMN_VARCHAR;
						}
						else {
							dictType = DefaultDictTableType;
						}
					}
					if(dta.isPostgresDB() && dictType == TableType.TWO_COLUMN_VARCHAR){
						dictType = DefaultDictTableType;
					}
				}else{
					dictName = vocItem.getTableName();
					// A directory VOC entry without a table name gets "./<record id>", with meta
					// characters converted and the path resolved. The name is cached on the VOC
					// item.
					if(dictName == null && vocItem.getType() == TableType.DIRECTORY){
						dictName = resolveFileNameWithCurrentDir(BasicConvert.convertFileNameMetaCharsToAscii("."+File.separator+vocItem.getRecId()));
						vocItem.setTableName(dictName);
					}
					dictType = vocItem.getType();
					rightJustified = vocItem.isRightJustified();
				}
				// A table name starting with "." is treated as a directory as well, and the VOC
				// item is permanently retyped to DIRECTORY.
				if((dictName!=null && dictName.startsWith(".")) || vocItem.getType() == TableType.DIRECTORY){
					vocItem.setType(TableType.DIRECTORY);
					jTable table = new jTable(_session, fileName3, TableType.DIRECTORY, false, false);
					table.setIsDiskFile();
					table.setJbaseFileName(resolveFileNameWithCurrentDir(dictName));
					ftbl.setFileDescriptor(table, fileName3, fileName3);
					return 0;
				}
			}catch (FileNotFoundException e) {
				jRunTime run = null;
				try {
					run	= _session.getBasicCallStack().lastElement();
				}catch (Exception ee) {
					// ignored
				}
				String where ="";
				if(run != null){
					where = run.getBASICName()+" : "+run.getLastLineNumber();
				}
				if(fileName3 == null){
					fileName3 = "n/a !!!";
				}
				String causeMsg = "n/a";
				if(e.getMessage() != null){
					causeMsg = e.getMessage();
				}
				// Rewraps the missing-file error with the current BASIC program and line when the
				// call stack offers them. A failure to read the stack is ignored.
				throw new FileNotFoundException("Error while opening file : '"+fileName3+"' / "+causeMsg+" at "+where);
			}
			if(dictName==null || dictName.length()==0)
			{
				String errorMsg = "File "+fileName3+" doesn't exist.";
				// Here dict is dereferenced without a null check, unlike the test above.
				if(!dict.isNull())
				{
					errorMsg = "Dict of "+errorMsg;
				}			
				throw new FileNotFoundException(errorMsg);
			}
			
			if(logger.isDebugEnabled())
			{
				logger.debug("opened " + dictName);
			}
			jTable table = null;
			// The VOC file itself gets a dedicated table class. The check uses the name as passed
			// in, before any resolution.
			if (dictName2.equals(VOC)) // VOC - jTableVoc
				table = new jTableVoc(_session, dictName, vocItem, dictType, rightJustified, false);
			else
			{
				table = jTable.getTable(_session, isDict, dictName, 
    		                                        vocItem, dictType, rightJustified, false);
			}
			table.setDict(isDict);
			table.setJbaseFileName(dictName2);
			ftbl.setFileDescriptor(table,dictName,fileName3);

			ret = 0;
		}
		catch(DatabaseRuntimeException e)
		{
			logger.error("DatabaseRuntimeException: ", e);
			_session.setStatus(4096);
			throw e;
		}catch(LockManagerException e)
		{
			logger.error("LockManagerException: ", e);
			_session.setStatus(4096);
			throw e;
		}catch(FileNotFoundException e) {
			// A missing file gives status 4 and return 1 without propagating. Database and lock
			// manager exceptions are rethrown with status 4096.
			if (!statusVar.isNull()) statusVar.set(4L);
			logger.warn("FileNotFoundException: ", e);
			_session.setStatus(4);
			ret = 1;
		}catch (Exception e)
		{
			if (!statusVar.isNull()) statusVar.set(4096L);
			logger.error("Exception: ", e);
			_session.setStatus(4096);
			ret = 1;
		}

		return ret;
	}
	
	//-------------------------------------------------------------------
	@Override
	public int read(jVar data, jVar fileVar, jVar recid, jVar statusVar){
		return read(data, fileVar, recid, statusVar, 0);
	}
	
	//-------------------------------------------------------------------
	@Override
	public int read(jVar data, jVar fileVar, jVar recid, jVar statusVar, int lstatus){
		// READREALKEYVAR is shared per instance, so concurrent reads on one conductor would
		// overwrite each other's key. Only the first attribute and value of recid is used as the
		// key.
		READREALKEYVAR.CLEAR();
		READREALKEYVAR.set(recid.getDynArray().extract(1, 1, 0));
		int ret = 0;
		
		jTable fileDescriptor = fileVar.getFileDescriptor();
		if(fileDescriptor != null && fileDescriptor.IsDiskFile()){
			ret = readDiskFile(fileDescriptor, data, READREALKEYVAR, 0, statusVar, 1, lstatus, null);
		}else{
			// Database reads use flag 2 here instead of lstatus, so the caller's lstatus only
			// affects disk files.
			ret = readWithFlags(data, fileVar, READREALKEYVAR, 0, statusVar, 1, 2, null);
		}
		return ret;
	}
	
	//-------------------------------------------------------------------
	@Override
	public int readxml(jVar data, jVar fileVar, jVar recid, jVar statusVar){
		READREALKEYVAR.CLEAR();
		READREALKEYVAR.set(_session.jvHelper.get(recid, 1, 1, true));
		int ret = 0;
		
		jTable fileDescriptor = fileVar.getFileDescriptor();
		if(fileDescriptor != null && fileDescriptor.IsDiskFile()){
			ret = readDiskFile(fileDescriptor, data, READREALKEYVAR, 0, statusVar, 8, 2, null);
		}else{
			ret = readWithFlags(data, fileVar, READREALKEYVAR, 0, statusVar, 8, 2, null);
		}
		return ret;
	}
}

/*
 * Carries out the file and record statements of the BASIC runtime, either against a JDBC database
 * or against plain directories on disk that serve as files. Each entry point (open, the read and
 * write variants, delete, select, clear and execute) first checks whether the file variable's
 * jTable descriptor is a disk file. If it is, the work is done with java.io.File; otherwise it
 * goes through the jTable and the DataAccessExecutor `dta`, which owns connections, transactions,
 * record locks and SQL execution. open has to run first: it resolves the name through the VOC and
 * stores a jTable on the file variable, which every later call reads back with getFileDescriptor.
 * Record locks are keyed "fileName*recordId" and owned by the session id; the locking reads take
 * them and the writes and deletes release them. execute converts a JQL command with JQLtoSQL and
 * dispatches on its verb code to COUNT, DELETE-FILE, CLEAR-FILE, COPY, CREATE-FILE or a select
 * whose result lands in a select list.
 */
package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;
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
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.UniqueIdParams;
import java.util.Arrays;
import java.util.Collections;
import com.fendenor.tafj.common.BasicCallStack;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQL;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import java.util.Iterator;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.jql.jQLOptionCopy;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;
import java.util.Vector;
import com.fendenor.tafj.performance.Counter;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.EventType;
import com.fendenor.tafj.runtime.debugger.ConditionalBreakpointManager;
import com.fendenor.tafj.unittest.tUnitTestTable;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.StringTokenizer;
import com.fendenor.tafj.common.exception.DeadLockRuntimeException;
import com.fendenor.tafj.common.exception.SessionExpirationException;
import com.fendenor.tafj.dataaccess.locking.LockRecord;
import com.fendenor.tafj.unittest.tUnitTestLockedException;

/**
 * Each instance serves one session through `_session` and `dta`. The static settings below are
 * shared by every instance, and each constructor reloads them from the system properties, so the
 * values read by the most recently built instance apply to all of them.
 */
public class JDBCDataAccessConductor implements IDataAccessConductor, ConstantsSystem
{
    

	/**
	 * When true, SSELECT results on a connection where dta.isDB2() holds are sorted again in Java
	 * in natural String order, both in selectLogic and in execute. The constructor reloads it with
	 * a default of false.
	 */
	private static boolean SORT_LIKE_ORACLE = false;
	/**
	 * Reloaded by the constructor with a default of true. Together with the database lock manager
	 * it makes the locking reads call the dta.lock overload that takes the jTable and returns a
	 * LockRecord; readWithFlags then takes the record from that LockRecord instead of reading it a
	 * second time.
	 */
	private static boolean OPTOMIZE_DB_LOCKING = false;
	/**
	 * When true, a database error in delete, read, write or a transaction call aborts any open
	 * transaction and throws StopRuntimeException instead of only returning a status code. The
	 * constructor reloads it with a default of true.
	 */
	private static boolean immediateFailureOnDBError = false;
    /**
     * Size limit passed to Util.readFileInCharArray when readDiskFile loads a record file from a
     * directory. It is reloaded from "temn.tafj.runtime.ud.file.maxsize" in the constructor.
     */
    private static int UD_MAX_SIZE = 0;
    /**
     * Table type used for dictionary tables. open substitutes it for several data types of a
     * dictionary, and createFileDatabase passes it when it builds the dictionary CREATE statement.
     */
    private final TableType DefaultDictTableType;
    
    /**
     * Separate categories let the logging levels be tuned apart. DATABASE covers data access, JQL
     * covers query text, re-sorts and slow-query warnings, DATABASE_RO covers the schema chosen
     * for $DIM/$RR/$RO files, and STORAGE traces every directory-file operation together with the
     * BASIC call stack.
     */
    static final Logger logger = LoggerFactory.getLogger("DATABASE");

    static final Logger jql_logger = LoggerFactory.getLogger("JQL");

    static final Logger loggerRO = LoggerFactory.getLogger("DATABASE_RO");

    static final Logger logger_STORAGE = LoggerFactory.getLogger("STORAGE");

    /**
     * Copied from the constructor arguments. The password goes only to the DataAccessExecutor and
     * is not kept on this object.
     */
    protected String url = null;
    protected String userName = null;
    protected String driver = null;

    /**
     * Every database path in this class runs through this executor: connection retrieval,
     * transactional and non-transactional SQL, locks, unique ids and the database-type checks
     * (isMongoDB, isPostgresDB and so on).
     */
    protected final DataAccessExecutor dta;
    
    //z/OS - support
    private static boolean modeZos = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.mode", false);
    /**
     * Defaults for the database, tablespace, storage group, bufferpool and extra tablespace
     * clauses used when createTablezOS and createFileDatabase build the DDL for z/OS mode. They
     * are read once at class load and read again by each constructor, together with modeZos.
     */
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
    /**
     * The file name is compared with VOC in delete, which also removes the matching VOC element,
     * and in open, which builds a jTableVoc for it.
     */
    private static final String VOC = "VOC";
    private static final String READ = "READ";

    /**
     * Name of the file that holds saved select lists. deleteList, readlist and writelist all open
     * it before working on a named list.
     */
    private final jVar SAVEDLISTS = jVarFactory.get("&SAVEDLISTS&");

    // used to reduce the number of jVar creations
    private static final jVar NULLVAR = jVarFactory.get((String) null);
    /**
     * These scratch variables are each cleared and reused by one method (deleteList, readlist,
     * read, writelist, writevu and the field rewrite in writeWithFlags/writeDiskFile), so each
     * call avoids allocating a new one. A nested call of the same method on this instance would
     * overwrite the value still in use.
     */
    private jVar DELETELISTVAR = jVarFactory.get();
    private jVar READLISTVAR = jVarFactory.get();
    private jVar READREALKEYVAR = jVarFactory.get();
    private jVar WRITELISTVAR = jVarFactory.get();
    /**
     * CREATE-FILE command that writelist runs through execute when SAVEDLISTS cannot be opened.
     * Its text is built once from SAVEDLISTS when the instance is created.
     */
    private jVar WRITELISTEXECVAR = jVarFactory.get("CREATE-FILE "+SAVEDLISTS+" 1 1");
    private jVar WRITEVUVAR = jVarFactory.get();
    private jVar WRITEVUFULLRECVAR = jVarFactory.get();
    private jVar WRITEVUFIELDVAR = jVarFactory.get();

    /**
     * Supplies the query that createTablezOS runs to find the last tablespace name in the default
     * database.
     */
    private DB2NameSpecific dbname = new DB2NameSpecific();

    protected final jSession _session;
    /**
     * Value passed to the constructor and forwarded to the DataAccessExecutor. createFileDatabase
     * and createTablezOS branch on the static modeZos property instead.
     */
    final boolean zOSmode;

    /**
     * Set only by the constructor that takes ConnectionParams; it stays null when the instance is
     * built through the six-argument constructor.
     */
    private ConnectionParams roConnectionParams;
    /**
     * Filled by deleteDirectory with the path of each subdirectory it meets, and also with plain
     * file paths while bCheckForParent is true. The directory branch of deleteFile reads it to
     * remove the VOC entries of deleted subdirectories and to test whether a parent directory is
     * empty, then clears it.
     */
    private List<String> subDirList = new ArrayList<>();
    /**
     * While true, deleteDirectory only records the entries of the directory in subDirList and
     * deletes nothing. deleteFile sets it around the call that probes a parent directory and
     * resets it right after.
     */
    private boolean bCheckForParent = false;

    public JDBCDataAccessConductor(jSession session, boolean zOSmode, ConnectionParams roConnectionParams)
    {
        // Opens the executor with the non-read-only parameters. The whole parameter object is
        // stored afterwards so that getROConnectionParams can hand it out later.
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
    	// Writes into static fields, so building any instance changes the locking, sorting,
    	// size-limit and failure behaviour of every other instance as well.
    	OPTOMIZE_DB_LOCKING = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.optomize.database.locking",true);
    	SORT_LIKE_ORACLE = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.like.oracle.sort",false);
    	UD_MAX_SIZE = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.file.maxsize",ConstantsKeyRunner.DEFAULT_UD_READFILE_MAXSIZE);
    	immediateFailureOnDBError = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.fail.immediate.on.db.error", true);
    	
        this.driver = driver;
        this.url = url;
        this.userName = userName;
        _session = session;
        this.zOSmode = zOSmode;
        // Mapping, case-insensitive: "BLOB" gives TWO_COLUMN_BLOB, "VARCHAR" gives
        // TWO_COLUMN_VARCHAR, any value starting with "JSON" (for example "json-x") gives
        // TWO_COLUMN_JSON, and everything else, including the default "CLOB", gives
        // TWO_COLUMN_CLOB.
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
        // The executor is created after all instance fields are set, and it is the only place that
        // receives the password.
        dta = new DataAccessExecutor(driver, url, zOSmode,userName, password,_session);
        logger.info("Started JDBCDataAccessConductor");
        
     // z/OS - support
        modeZos = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.mode", false);
        // Reading these again here means a property changed after class load still reaches the
        // z/OS DDL built by later CREATE-FILE calls.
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
		// Returns 0 on success. On an SQL error it returns either 3 or the session's ELSE
		// code-block clause.
		int ret = 0;
		final jTable fileDescriptor = fileVar.getFileDescriptor();
		// A directory file never touches the database. A hold file is emptied through the session
		// IO DELETE with a null record id; any other directory has its contents removed but stays
		// in place, because deleteDirectory is called with false. A missing directory still
		// returns 0.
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
		// The connection is created if needed, and the dialect-specific clear statement is built
		// from the file variable's file name.
		getConnection(true);
        String clearFileSQL = dta.getDBSpecific().getClearFileStmt(fileVar.getFileName());
        int ret2 = 0;
        try
        {
	        logger.debug("Performing CLEAR.FILE operation : " + clearFileSQL);
	        // The property defaults to true, which runs the statement outside the transaction and
	        // reports no row count. When set to false, the statement runs as an update whose row
	        // count is logged.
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
            // from the session's code block table, with the ELSE clause as the error branch.
            if((lstatus & FLAG_ON_ERROR) == FLAG_ON_ERROR){
        		ret = 3;
        	}else{
        		ret = _session.getCodeBlockClause(FLAG_ELSE, lstatus);
        	}
    		// The status variable is set to 32768 only when the caller passed a non-null one.
    		if (!statusVar.isNull()) statusVar.set(32768L);
            return ret;
        }
        finally
        {
        	// Runs on the success path and on the error return alike, so the non-transactional
        	// connection opened for the clear is always closed.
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
		return delete(fileVar, recId, statusVar, false, flags, false);
	}

	//-------------------------------------------------------------------
	@Override
	public int deleteu(jVar fileVar, jVar recId, jVar statusVar, int flags)		{
		return delete(fileVar, recId, statusVar, false, flags, true);
	}

	//-------------------------------------------------------------------
	public int delete(jVar fileVar, jVar recId, jVar statusVar, boolean bQuiet, int lstatus, boolean keepLock)		{
		
		// For a disk file the record file is deleted and, unless DELETEU keeps the lock, the lock
		// is released under the directory's base name plus "*id". readDiskFile builds the same key
		// from the directory name, so the two match.
		if(fileVar.getFileDescriptor() != null && fileVar.getFileDescriptor().IsDiskFile()){
			final int diskRet = deleteDiskFile(fileVar.getFileDescriptor(), recId);
			if(!keepLock){
				dta.release(new File(fileVar.getFileDescriptor().getJbaseFileName()).getName()+"*"+recId.toString(), String.valueOf(_session.getSessionID()), false);
			}
			return diskRet;
		}
		
		int ret = 0;
		
		jTable fileDescriptor = null;
		String tableName = null;
		String[] keys = null;
	    try
	    {
			keys = new String[1];
			keys[0] = recId.toString();
			// An empty id is a no-op that returns 0.
			if(keys[0].length()==0)
			{
				return ret;
			}
			fileDescriptor = fileVar.getFileDescriptor();
			tableName = fileVar.getFileName();
	        // The jTable performs the delete and returns the number of rows removed, which is then
	        // stored in statusVar.
	        final int rc = fileDescriptor.delete(tableName, keys);
			// Deleting a record of VOC also deletes the matching VOC element through the session's
			// VOC handler. The last argument passed is whether no transaction is currently open.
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
	    	// deleteList passes bQuiet=true to suppress the first error log. The immediate-failure
	    	// branch below still logs the error if it was not logged yet.
	    	if(bQuiet == false) {
	    		logger.error("Error DB on DELETE Table={}  ID={} inTrans={}",
	    					 new Object[] {fileVar.toExternalString(),
	    					 recId.toExternalString(),
	    					 dta.isTransactionStarted(),
	    					 e});
	    		errorLogged = true;
	    	}
	    	// With immediate failure off, the error becomes a status: statusVar is set to 32768
	    	// and the call returns 3 or the ELSE clause, like clearFile. With it on, the call
	    	// returns 3, or aborts the open transaction and throws StopRuntimeException carrying
	    	// the BASIC call stack.
	    	if(!immediateFailureOnDBError){
	    		if (!statusVar.isNull()) statusVar.set(32768L);
	    		if((lstatus & FLAG_ON_ERROR) == FLAG_ON_ERROR){
	        		return 3;
	        	}else{
	        		return _session.getCodeBlockClause(FLAG_ELSE, lstatus);
	        	}
	    		
	    	}else{
	    		ret = 3;
	    		if(!errorLogged){
	    			logger.error("Error DB on DELETE Table={}  ID={}  inTrans={}", new Object[] {fileVar.toExternalString(),recId.toExternalString(),dta.isTransactionStarted(),e});
	    		}
	            if(dta.isTransactionStarted()){
	            	transactionAbort(null, 0);
	            	throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object []{getSession().getBasicCallStack().toString().replace("\n", "")} );
	            }
	            return ret;
	    	}
	    	
	    }finally{
	    	if(keys[0].length()>0 && !keepLock){
				// Runs on every path that reached the try, including an early return for an empty
				// id, so a row lock held under "table*id" is released even when the delete failed.
				// An empty id skips the release because no lock key was built for it; DELETEU
				// (keepLock) keeps the lock.
				dta.release(tableName+"*"+keys[0],String.valueOf(_session.getSessionID()), false);
	    	}
	    }
		return ret;
	}

	//-------------------------------------------------------------------
	@Override
	public int deleteList(jVar recId, jVar statusVar)		{
        int ret = 0;
        // Clearing first drops whatever descriptor the previous call left in the shared scratch
        // variable.
        DELETELISTVAR.CLEAR();
        // A null status is replaced by a fresh null variable so the delete below can call isNull
        // and set on it.
        if(statusVar == null) statusVar = jVarFactory.get((String) null);
        // Opens the saved-list file into the scratch variable. Any nonzero open result is returned
        // as is and nothing is deleted.
        ret=open(NULLVAR, SAVEDLISTS, DELETELISTVAR, NULLVAR);
        if(ret != 0) return ret;
        // The delete runs quietly with status flags 3 and does not keep the lock, so the list
        // record's lock is released even on failure.
        ret = delete(DELETELISTVAR,recId,statusVar, true, 3, false);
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

	private String checkFileName(jVar fileVar){
		// Only names starting with "." are rewritten. For example "." becomes the absolute path of
		// the runtime current directory. ".X" is converted to a JQL table name and looked up in
		// the VOC by its database name: if an entry is found, fileVar itself is overwritten with
		// the VOC id; otherwise the name is resolved canonically under the current directory.
		// Other names come back unchanged, and a null fileVar gives null.
		String resolvedName = null;
		if(fileVar != null){
			resolvedName = fileVar.toString();
			if(resolvedName.equals(".")){
				// The current directory comes from a system property and is created on demand, so
				// the resolved path always has an existing parent.
				File dir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"));
				if(!dir.exists()){
					dir.mkdirs();
				}
				final File file = new File(dir, resolvedName);
				resolvedName = file.getAbsolutePath();
			}else
			if(resolvedName.startsWith(".")){
				String translatedName = jSystem.convertNameJQLTable(null, IOFile.removeFilePath(resolvedName, false), false, false);
				// Needs a live connection, because the VOC lookup by database name runs through
				// getConnection().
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
		// Resolution rules: null gives null. A name starting with "." is taken relative to the
		// runtime current directory. A name starting with "/", "X:\" or "X:/" is absolute.
		// Anything else is again relative to the current directory. For example, "./DATA" with
		// current directory /run becomes /run/DATA. The result is canonical, or absolute when
		// canonicalization throws IOException.
		File dir = null;
		String resolvedName = null;
		if(relativeName == null) return resolvedName;
		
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
		// Only names that look like paths (leading ".", "/", or a drive letter followed by ":\" or
		// ":/") can be disk files. Any other name returns 1 at once, so open goes on to the VOC
		// lookup without touching the file system.
		String inputFileName = fileVar.toString();
		if(inputFileName.startsWith(".") || inputFileName.startsWith("/") || inputFileName.indexOf(":\\") == 1|| inputFileName.indexOf(":/") == 1){
			
		}else{
			return 1;
		}
		logger_STORAGE.debug("OPEN : invoked on {} file at {} ", new Object [] {fileVar,_session.getBasicCallStack().toString().replace("\n", "")});
		String resolvedName = checkFileName(fileVar);
		File file = new File(resolvedName);
		// The path must exist and be a directory. The new jTable is marked as a disk file and
		// named by its canonical path, and the file variable receives the resolved name as both of
		// its name arguments.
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
		// Session status trace: set to 0 on entry, 4 for a disk path or a file that is not found,
		// 9 while the database open runs, and 4096 when an exception other than not-found occurs.
		// It stays at 9 after a successful open, including the VOC-directory return.
		int ret = 1;
		_session.setStatus(0);
		String fileName2 = fileName.toString();
		final String dictName2 = fileName2;
		
		
		// A path naming an existing directory returns 0 before any database connection is
		// requested.
		if(checkfileDisk(fileName, ftbl) == 0){
			_session.setStatus(4);
			return 0;
		}

		try {
			boolean isDict =  false;
			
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
				// A missing VOC entry becomes a FileNotFoundException that names the current BASIC
				// program and line. The catch below rethrows it with the same location, and the
				// outer handler turns it into return value 1.
				vocItem  = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), fileName3, dta.getConnection());
				if(vocItem == null){
					jRunTime run = _session.getBasicCallStack().lastElement();
					String where ="";
					if(run != null){
						where = run.getBASICName()+" : "+run.getLastLineNumber();
					}
					throw new FileNotFoundException("Error while opening file : '"+fileName3+"' /  doesn't exist in the VOC  at "+where);
				}
				// A non-empty dict argument opens the dictionary table. The data-oriented types
				// (multi-column, XML, CLOB, JSON) are replaced by DefaultDictTableType, or by
				// VARCHAR when isMongoDB() is true. When isPostgresDB() is true, a VARCHAR
				// dictionary is also replaced by the default.
				if(dict!=null && !dict.isNull() && dict.length()>0){
					isDict = true;
					dictName = vocItem.getDictName();
					dictType = vocItem.getType();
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
					// For a data open, a directory entry without a table name gets the path "./" +
					// recId, with meta characters converted to ASCII and resolved against the
					// current directory. That path is also stored back on the VOC item, so the
					// next open finds it.
					dictName = vocItem.getTableName();
					if(dictName == null && vocItem.getType() == TableType.DIRECTORY){
						dictName = resolveFileNameWithCurrentDir(BasicConvert.convertFileNameMetaCharsToAscii("."+File.separator+vocItem.getRecId()));
						vocItem.setTableName(dictName);
					}
					dictType = vocItem.getType();
					rightJustified = vocItem.isRightJustified();
				}
				// A table name starting with "." or an entry of directory type yields a disk-file
				// descriptor named by the resolved path. Every later read, write and select
				// therefore goes to the file system.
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
				// Fallback text only for the error message; no open is attempted with it.
				if(fileName3 == null){
					fileName3 = "n/a !!!";
				}
				String causeMsg = "n/a";
				if(e.getMessage() != null){
					causeMsg = e.getMessage();
				}
				throw new FileNotFoundException("Error while opening file : '"+fileName3+"' / "+causeMsg+" at "+where);
			}
			// A VOC entry without a table or dictionary name counts as not found. The message is
			// prefixed "Dict of" when the dict argument is not a null variable.
			if(dictName==null || dictName.length()==0)
			{
				String errorMsg = "File "+fileName3+" doesn't exist.";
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
			// The name VOC gets a jTableVoc; every other file gets its jTable from
			// jTable.getTable, which receives the dict flag, the VOC item, the table type and the
			// right-justification flag.
			if (dictName2.equals(VOC)) // VOC - jTableVoc
				table = new jTableVoc(_session, dictName, vocItem, dictType, rightJustified, false);
			else
			{
				table = jTable.getTable(_session, isDict, dictName, 
    		                                        vocItem, dictType, rightJustified, false);
			}
			table.setDict(isDict);
			// The jbase name keeps the name as the caller gave it, while the descriptor is
			// registered under the table or dictionary name, with the given name as the second
			// name argument.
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
		// Only attribute 1, value 1 of the id is used as the key, so an id with several attributes
		// reads the record named by its first value.
		READREALKEYVAR.CLEAR();
		READREALKEYVAR.set(recid.getDynArray().extract(1, 1, 0));
		int ret = 0;
		
		jTable fileDescriptor = fileVar.getFileDescriptor();
		if(fileDescriptor != null && fileDescriptor.IsDiskFile()){
			// Disk reads pass operation 1 with lstatus as their read flags. Database reads pass
			// operation 1 with read-type flags 2 and do not use lstatus.
			ret = readDiskFile(fileDescriptor, data, READREALKEYVAR, 0, statusVar, 1, lstatus, null);
		}else{
			ret = readWithFlags(data, fileVar, READREALKEYVAR, 0, statusVar, 1, 2, null);
		}
		return ret;
	}
	
	//-------------------------------------------------------------------
	@Override
	public int readxml(jVar data, jVar fileVar, jVar recid, jVar statusVar){
		READREALKEYVAR.CLEAR();
		// Operation 8 makes both read paths convert the stored dynamic array to XML with DYNTOXML
		// after the record is loaded.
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


	/**
 * This class implements all T24 data instructions to a JDBC compliant database.
 *
 */

    /**
     * READL statement read without lock.
     * @param targetVar - target of the read
     * @param file - file variable in jBASE
     * @param id - record id
     * @param statusVar - optional status variable
     * @return 1 or 0
     */
	@Override
	public int readl(jVar targetVar, jVar file, jVar id, jVar statusVar) {
    	int error=0;
    	String delResult=null;
    	jTable fileDescriptor = file.getFileDescriptor();
    	// Operation 5 shares the locking branch with operations 2 and 4 in both readDiskFile and
    	// readWithFlags, so a lock is requested before the record is read. With read-type flags 2,
    	// bit 4 is clear, so the lock call is made with its flag set to true.
    	if (fileDescriptor != null && fileDescriptor.IsDiskFile()) {
    		return this.readDiskFile(fileDescriptor, targetVar, id, 0, statusVar, 5, 2, delResult);
    	} else {
    		return this.readWithFlags(targetVar, file, id, 0, statusVar, 5, 2, delResult);
    	}
	}

    /**
     * READU statement read with lock.
     * @param targetVar - target of the read
     * @param file - file variable in jBASE
     * @param id - record id
     * @param statusVar - optional status variable
     * @param lockMode - lock mode passed on for database files
     * @return 1 or 0
     */
	@Override
	public int readu(jVar targetVar, jVar file, jVar id,
			jVar statusVar, int lockMode) {
    	int error=0;
    	String delResult=null;

    	jTable fileDescriptor = file.getFileDescriptor();
    	if (fileDescriptor != null && fileDescriptor.IsDiskFile()) {
    		// In database lock-manager mode, a READU on a directory file is refused with a
    		// DatabaseRuntimeException instead of being read.
    		if (dta.isDatabaseLockManager()) {
    			// Record locks on a directory file are not supported in database locking mode
    			throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_READU_ON_DIRECTORY,
    					new Object[] {new IOException(" FileName/Record : "+file+" / "+id)});

    		}
    		return this.readDiskFile(fileDescriptor, targetVar, id, 0, statusVar, 2, 2, delResult);
    	} else {
    		// The caller's lockMode becomes readWithFlags' read-type flags. With bit 4 set, a lock
    		// that cannot be taken returns 2. With it clear, the call throws when the session
    		// connection is not consistent and returns 2 otherwise.
    		return this.readWithFlags(targetVar, file, id, 0, statusVar, 2, lockMode, delResult);
    	}
	}

    /**
     * READV statement read an attribute without lock.
     * @param targetVar - target of the read
     * @param file - file variable in jBASE
     * @param id - record id
     * @param field - attribute position number
     * @param statusVar - optional status variable
     * @return 1 or 0
     */
	@Override
	public int readv(jVar targetVar, jVar file, jVar id, jVar field,
			jVar statusVar) {
    	int error=0;
    	String delResult=null;
    	// The field number is truncated to int. Operation 3 reads the whole record and then keeps
    	// only that attribute.
    	int fieldPos = (int) field.toLong();
    	jTable fileDescriptor = file.getFileDescriptor();
    	if (fileDescriptor != null && fileDescriptor.IsDiskFile()) {
    		return this.readDiskFile(fileDescriptor, targetVar, id, fieldPos, statusVar, 3, 2, delResult);
    	} else {
    		return this.readWithFlags(targetVar, file, id, fieldPos, statusVar, 3, 2, delResult);
    	}
	}

    /**
     * READVU statement read an attribute with lock.
     * @param targetVar - target of the read
     * @param file - file variable in jBASE
     * @param id - record id
     * @param field - attribute position number
     * @param statusVar - optional status variable
     * @param lockMode - lock mode passed on for database files
     * @return 1 or 0
     */
	@Override
	public int readvu(jVar targetVar, jVar file, jVar id,
			jVar field, jVar statusVar, int lockMode) {
    	int error=0;
    	String delResult=null;
    	// Same as readv but through operation 4, which first takes the record lock and then
    	// extracts the attribute.
    	int fieldPos = (int) field.toLong();
    	jTable fileDescriptor = file.getFileDescriptor();
    	if (fileDescriptor != null && fileDescriptor.IsDiskFile()) {
    		if (dta.isDatabaseLockManager()) {
     			// Record locks on a directory file are not supported in database locking mode
     			throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_READU_ON_DIRECTORY,
     					new Object[] {new IOException(" FileName/Record : "+file+" / "+id)});
     		}
    		return this.readDiskFile(fileDescriptor, targetVar, id, fieldPos, statusVar, 4, 2, delResult);
    	} else {
    		return this.readWithFlags(targetVar, file, id, fieldPos, statusVar, 4, lockMode, delResult);
    	}
    }

    /**
     *  READNEXT - returns the next id of a select list.
     * @param targetVar - target of the read
     * @param ignoredFile - not used
     * @param listSource - variable holding the select list
     * @param statusVar - optional status variable
     * @param mode - not used
     * @return 1 or 0
     */
	@Override
	public int readnext(jVar targetVar, jVar ignoredFile, jVar listSource,
			jVar statusVar, int mode) {
    	// End of list is reported as 1 without touching statusVar. Without a select list on the
    	// source variable, its own READNEXT is used and an empty result ends the loop. With a
    	// list, an empty entry ends it only when no records are left, so an empty key in the
    	// middle of the list comes back as an empty value.
    	boolean error = false;
    	targetVar.set("");
    	jSelectList sl = null;
    	try {
    		sl=listSource.getSelectList();
    		if (sl==null) {
    			char[] cS=listSource.READNEXT();
    			if (cS==null || cS.length==0)
    				return 1;
    			else
    				targetVar.set(new String(cS));
    		} else {
    			char[] cS=sl.READNEXT();
    			if ((cS==null || cS.length==0)
    					&& sl.getRecsLeftToReadCount()==0)
    				return 1;
    			else
    				targetVar.setRef(new CharArray(cS));
    		}
    	} catch (Exception e) {
    		if (!statusVar.isNull())
    			statusVar.set(4096L);
    		error=true;
    		if (sl!=null) sl.close();
    		if (e != null && e instanceof DatabaseRuntimeException) {
    			throw new DatabaseRuntimeException(
    					BasicErrors.ERROR_DATABASE_CONNECTION,
    					new Object[] {new IOException("Network error during internal select")});
    		}
    	}
		if (!error)
			statusVar.set(0L);
    	return error ? 1 : 0;
    }



	@Override
	public int recordlocked(jVar file, jVar id) {
		// The result is twice dta.isLocked's value, so 1 from the lock manager yields 2 and 0
		// yields 0. In database lock-manager mode the answer is always 0.
		if (dta.isDatabaseLockManager()) {
			// Never locked means we can always go through
			return 0;
		} else {
			// 2=locked 0=not locked
			return 2 * dta.isLocked(file.getFileName(), id.toString());
		}
	}


	@Override
	public int recordlocku(jVar file, jVar id, int waitNowait) {
		// Takes the lock "fileName*id" for the session id; a true result from the lock call maps
		// to 0 and false to 1. waitNowait is not passed on.
		return dta.lock(file.getFileName()+"*" + id.toString(),
				String.valueOf(_session.getSessionID()), false) == true ? 0 : 1;
	}




	@Override
	public int readlist(jVar listVar, jVar fileVar, jVar statusVar) {
    	@SuppressWarnings("unused")
    	int error=0;
     	// Clearing drops the descriptor from any earlier call before SAVEDLISTS is opened into the
     	// scratch variable.
     	READLISTVAR.CLEAR();
    	error=this.open(NULLVAR, SAVEDLISTS, READLISTVAR, NULLVAR);
     	if (error!=0) {
    		return error;
    	}
    	else
    	{
    		// The record named by listVar is read from SAVEDLISTS into the variable passed as
    		// fileVar, so that argument receives the list.
    		return this.read( fileVar, READLISTVAR, listVar, NULLVAR);
    	}
	}

	/**
	 * Releases a single record, or all records.
	 * @return 0 if successful.
	 */
	@Override
	public int release(jVar fileVar, jVar idVar, int waitNowait) {
		// In database lock-manager mode RELEASE only logs a warning and returns 0; no lock is
		// freed.
		if (dta.isDatabaseLockManager()) {
			this.logger.warn("RELEASE statement is ignored (in Database locking mode) at : "
					+this._session.getBasicCallStack().toString().replace("\n", ""));
			return 0;
		}

		// Example: RELEASE fName* or RELEASE fName*recId
		if (fileVar == null || fileVar.getFileDescriptor()==null) {
			// A non-empty variable that is not an open file is an error, except during shutdown or
			// in a unit test. A null or empty variable releases every lock held by the session,
			// through a null key with the all flag set.
			if (! getSession().isShutdownInProgress()
					&& ! getSession().isUnitTest()
					&& fileVar != null
					&& !fileVar.isNull()
					&& fileVar.getFileDescriptor()==null) {
				throw new DatabaseRuntimeException(
						BasicErrors.ERROR_DATABASE_NOT_FILE_VAR,
						new Object[] {new IOException("Variable is not an opened file descriptor")});
			}

			return dta.release(null, String.valueOf(_session.getSessionID()), true) == true ? 0 : 1;
		}

		// Without an id, the key "fileName*%" is passed, covering every record of the file held by
		// this session. With an id, only "fileName*id" is released.
		if (idVar==null || idVar.length()<=0) {
			return dta.release(fileVar.getFileName()+"*%", String.valueOf(_session.getSessionID()), false)==true ? 0 : 1;
		}

		else {

			return
			dta.release(fileVar.getFileName()+"*" + idVar.toString(), String.valueOf(_session.getSessionID()), false) == true ? 0 : 1;

		}
	}



	@Override
	public int sselect(jVar fileVar, jVar selectTarget) {
		// SSELECT is mode 2: it adds an ORDER BY and may sort again in Java. SELECT is mode 1 and
		// keeps database order.
		return selectLogic( fileVar,  selectTarget, NULLVAR, 2, false);
	}

	@Override
	public int select(jVar fileVar, jVar selectTarget, jVar statusVar, boolean isInternal) {
		return selectLogic( fileVar,  selectTarget, statusVar, 1, isInternal);
	}

	@Override
	public int select(jVar fileVar, jVar selectTarget, jVar statusVar) {
		return selectLogic( fileVar,  selectTarget, statusVar, 1, false);
	}


	public int selectLogic(jVar fileVar, jVar selectTarget, jVar statusVar, int mode, boolean isInternal) {
		boolean error = false;
		long currentTime=System.currentTimeMillis();

		// The connection is requested before the file type is known, so even a directory select
		// opens one.
		T24JDBCConnection connection = getConnection(true);

		// true: the list goes to the given target variable; false: the default select list is used
		boolean pselect = true;

		if (selectTarget.isNull()) {
			this._session.clearDefaultSelectList();
			pselect = false;
		}

		try {
			jTable fileDescriptor = fileVar.getFileDescriptor();

			// A variable without a file descriptor is not selected. Its text is copied into the
			// target and the call returns 0.
			if (fileDescriptor==null) {
				if (this.logger.isDebugEnabled())
					this.logger.error(" not a file descriptor, setting to " +
							fileVar );
				selectTarget.set(fileVar.toString());
			} else {

		    // Hold files are selected through the session IO, sorted when mode is 2. This return
		    // skips the timing counters at the end of the method.
		    if (fileDescriptor.isHold()) {
		    	return this._session.getIO().SELECT(fileVar, selectTarget, statusVar, (mode == 2));
		    }

			String prefix=(String)fileDescriptor.getJedi();
			String[] keys=null;

			jSelectList sl=null;
			JDBCSpecific specific=null;
            sl=new jSelectList();
           	specific=this.dta.getDBSpecific();

       		// Directory keys come from File.list in file-system order. A missing directory gives
       		// null, which leaves the list empty.
       		if (fileDescriptor.getType() == TableType.DIRECTORY) {
    			logger_STORAGE.debug("SELECT : invoked on {} file at {} ", new Object[] {
    					fileDescriptor.getJbaseFileName()
    					, this._session.getBasicCallStack().toString().replace("\n", "")});

    			File dir = new File(fileDescriptor.getJbaseFileName());
    				keys = dir.list();
    				if (keys!=null) {
    					for (String s : keys) {
    						sl.put(s);
    					}
    				}
       		} else {
	       			String selVoc;
	       			// A multi-column table uses the default select built from its table metadata;
	       			// other types use the dialect's default select clause for the jedi prefix.
	       			if (fileDescriptor.getType() == TableType.MULTI_COLUMN_ALL) {
	       				selVoc = fileDescriptor.getTableDescItem().getMetadata().getDefaultSelectStatement(false, false, false);
	       			} else {
	       				selVoc = specific.getDefaultSelectClause(prefix, null, fileDescriptor, null);
	       			}

	       			String linkVocStr=fileDescriptor.getTableDescItem().getAssociation();
	       			jTableDescriptor linkVocTDesc=null;

	                String schema=null;

	       			// A UNION with the associated file is built only for a non-dict file that has
	       			// an association, in a read-only query. Otherwise, a file without an
	       			// association whose VOC id ends in $DIM or $RR, or in $RO during a read-only
	       			// query, is selected from the schema stored in its VOC entry.
	       			if (fileDescriptor.isDict() || linkVocStr==null || linkVocStr.length()==0 || ! _session.isReadOnlyQuery()) {
	       				if (!fileDescriptor.isDict() && linkVocStr==null && (fileDescriptor.getTableDescItem().getRecId().endsWith("$DIM") ||
	       						fileDescriptor.getTableDescItem().getRecId().endsWith("$RR") ||
	       						(_session.isReadOnlyQuery() && fileDescriptor.getTableDescItem().getRecId().endsWith("$RO")))) {
	       					schema = fileDescriptor.getTableDescItem().getDBSchema();
	       					if (loggerRO.isInfoEnabled()) {
	       						loggerRO.info("SELECT LOGIC filename/dbschema: " + fileDescriptor.getJbaseFileName() + "/" + schema);
	       					}
	       				}
	       			} else {
	       				linkVocTDesc=_session.getDB().getVoc().getVocItem(
	               				dta.getDBSpecific(), linkVocStr, connection);
	       				if (linkVocTDesc==null) {
	       					logger.error("Associated file not found in VOC " + linkVocStr);
	       					// A missing associated VOC entry ends the select with 1 and skips the
	       					// timing counters.
	       					return 1;
	       				}
	       				// Select the union of this file and its associated file
	       				selVoc=specific.getDefaultUnionClause(
	       						fileDescriptor.getTableDescItem(),
	       						linkVocTDesc, selVoc);
	       			}

					boolean rightJustifiedResult = false;
					// Tells the executor that the keys will be sorted right-justified or in String
					// order in Java afterwards. This applies only to SSELECT, on right-justified
					// files or with the DB2 re-sort enabled.
					if ((mode == 2 && fileDescriptor.IsRightJustified()) || (SORT_LIKE_ORACLE && mode == 2 && dta.isDB2()))
						rightJustifiedResult = true;

	       			if (mode == 1) { //select
           				// An internal select fills the list through a separate executor call that
           				// returns no key array. keys stays null, so the Java re-sort below never
           				// applies to it.
           				if (isInternal) {
           					sl.setInternalSelect(true);
	           				sl.setDBSchema(schema);
	           				dta.executeSQLQueryForXMLSchemaIntern(
	           						schema, selVoc, sl);
           				} else {
	       					keys = dta.executeSQLQueryForXMLSchema(
	       							schema, null, selVoc,
	       							sl, fileDescriptor.getType(), null, null, 0, rightJustifiedResult);
           				}
	       			} else {
	       				// Mode 2 appends the dialect's default ORDER BY to the same select text
	       				// used for mode 1.
	       				String orderBy=specific.getDefaultOrderByClause();
	       				keys = dta.executeSQLQueryForXMLSchema(
	       						schema, null, selVoc + orderBy,
	       						sl, fileDescriptor.getType(),
	       						null, null, 0, rightJustifiedResult);
	       			}

       		} // else not directory (dbfiles)

       		boolean sort = false;
			// Sorting again empties the list and refills it in the new order. With the DB2
			// setting, natural String order applies, for example "B","A10","A2" becomes
			// "A10","A2","B".
			if (mode == 2 && keys!=null && fileDescriptor.IsRightJustified()) {
				Util.sortRightJustified(keys, true);
				sort=true;
			} else if (SORT_LIKE_ORACLE && mode == 2 && dta.isDB2() && keys != null) {
				// DB2 may return the keys in another order, sort them here as Oracle would
				this.jql_logger.warn("Redoing sort for DB2 for SSELECT: " + prefix);
				List list=Arrays.asList(keys);
		    	Collections.sort(list);
				keys = (String[]) list.toArray(new String[0]);
				sort=true;
			}
			if (sort) {
				sl.emptyIt();
				for (int i4=0; i4 < keys.length; i4++) {
					sl.put(keys[i4], null);
				}
			}

			// a target variable was given: the list goes there
			if (pselect) {
				selectTarget.setSelectList(sl, false);
			}
			jSelectList jlist=sl;
			// The list records the jedi prefix as its table name, for both placements below.
			jlist.setTableName(prefix);

			// no target variable: the list is kept on the file variable
			if (!pselect) {
				fileVar.setSelectList(jlist,false);
			}
			}
		} catch (SQLException se) {
			if (!statusVar.isNull()) {
				statusVar.set(4096L);
			}
			error = true;
		} catch (Exception e) {
			if (!statusVar.isNull()) {
				statusVar.set(4096L);
			}
			error = true;
		}
		if (error) {
			logger.warn("select failed for " + fileVar);
		}

		// Elapsed milliseconds are added to both the select and the total IO time, and the select
		// count goes up by one, on success and failure alike.
		long diff=System.currentTimeMillis()-currentTime;
		this._session.inputIOSelectTime+=diff;
		this._session.inputIOTime+=diff;
		this._session.inputIOSelectCount+=1L;
		return error ? 1 : 0;
	}



	/**
	 * TRANSACTION START
	 */
	@Override
	public int transactionStart(jVar stx,
			jVar autocommitVar, jVar idVar, int rigid) {
    	boolean error = false;

	    if (logger.isInfoEnabled()) {
	    	logger.info("JDBCDataAccessConductor transactionStart id: {}", new Object[] {
	    			idVar
	    	});
	    }
		// Transaction recording: use the given transaction id, else a generated one
	    if (_session.isTransactionRecording()) {
	    	// An empty or missing id draws a fresh one from the TNX_RECORD_SEQ sequence with step
	    	// 1. That id becomes the session's current transaction id.
	    	String trId = (idVar == null) ? null : idVar.toString();
			if (trId==null || trId.length()==0) {
				UniqueIdParams params=new UniqueIdParams("TNX_RECORD_SEQ", 1, 0);
				trId=
						getDta().getUniqueId(params);
			}
			_session.setCurrentTransactionId(trId);
		    logger.error("TNXREC: START transtart id: {}", new Object[] {
		    		trId
		    		});
	    }
    	try {
    		// A missing autocommit variable means autocommit off.
    		boolean autoCommit = (autocommitVar == null) ? false : autocommitVar.toBoolean();
    		dta.transactionStart(
    				(idVar == null) ? null : idVar.toString(),
    				autoCommit);
		} catch (Exception e) {
	    	error = true;
	    	logger.error("JDBCDataAccessConductor transactionStart error", e);
	    	// With immediate failure on, a failed start aborts any transaction and stops the
	    	// program. Otherwise the call returns 1 and the program continues.
	    	if (immediateFailureOnDBError) {
	    		transactionAbort(null, 0);
	    		throw new StopRuntimeException(BasicErrors.STOPSTATEMENT,
	    				new Object[] {this.getSession().getBasicCallStack().toString().replace("\n", "")});
	    	}
		}
	    if (logger.isInfoEnabled()) {
	    	logger.info("JDBCDataAccessConductor transactionStart returns {}", new Object[] {
	    			error ? 1 : 0});
	    }

	    return error ? 1 : 0;
	}



	/**
	 * Commits the transaction.
	 */
	@Override
	public int transactionEnd(jVar jvarId, int rigid) {
		boolean error = false;

	    if (logger.isInfoEnabled()) {
	    	logger.info("JDBCDataAccessConductor transactionEnd id: {}", new Object[] {
	    			jvarId
	    			});
	    }
		// Ignored in database locking mode, unless system variable 5555 holds an integer
		if (dta.isDatabaseLockManager() && !this._session.getSystemVar(5555).isInt()) {
			// This early return skips the commit and the logging below. writeWithFlags stores
			// duplicate-key messages in this same system variable.
			return 1;
		}
   	 	String trId = null;
	    try {
	    	// The id is optional: a null variable commits the current transaction without an id.
	    	if (jvarId != null) {
	    		trId = jvarId.toString();
	    		dta.transactionEnd(trId);
	    	} else {
	    		dta.transactionEnd(null);

	    	}
			if (logger.isDebugEnabled()) {
				logger.debug(" id: {}", new Object[] {
						jvarId
						});
			}
		} catch (SQLException e) {
    		// An SQL error during commit returns 1. With immediate failure on, it also rolls back
    		// and throws StopRuntimeException.
    		error = true;
	    	logger.error("JDBCDataAccessConductor transactionEnd error", e);
	    	if (immediateFailureOnDBError) {
	    		transactionAbort(null, 0);
	    		throw new StopRuntimeException(BasicErrors.STOPSTATEMENT,
	    				new Object[] {this.getSession().getBasicCallStack().toString().replace("\n", "")});
	    	}
    	} catch (IllegalStateException ex) {
			// Cannot get the connection or connection closed
			if (rigid >= 2) {
				// A missing or closed connection counts as a failure only when rigid is 2 or more;
				// otherwise the commit reports success.
				error = true;
			}
		}
		if (logger.isInfoEnabled()) {
	    	logger.info("JDBCDataAccessConductor transactionEnd returns {}", new Object[] {error ? 1 : 0});
	    }

	    return error ? 1 : 0;
	}

	/**
	 * Rolls back the transaction.
	 *
	 * @return 1 if error
	 */
	@Override
	public int transactionAbort(jVar jvarId, int rigid) {
		boolean error = false;

	    if (logger.isInfoEnabled()) {
	    	logger.info("JDBCDataAccessConductor transactionAbort id: {}", new Object[] {
	    			jvarId
	    			});
	    }
	    try {
	    	if (jvarId != null) {
	    		dta.transactionAbort(jvarId.toString(), null);
	    	} else {
	    		dta.transactionAbort(null, null);

	    	}
			if (logger.isDebugEnabled()) {
				logger.debug(" id: {{}", new Object[] {
						jvarId
						});
			}
		} catch (SQLException e) {
    		error = true;
	    	logger.error("JDBCDataAccessConductor transactionAbort error", e);
	    	// Unlike start and end, a rollback failure throws StopRuntimeException directly,
	    	// without a second abort attempt.
	    	if (immediateFailureOnDBError) {
	    		throw new StopRuntimeException(BasicErrors.STOPSTATEMENT,
	    				new Object[] {this.getSession().getBasicCallStack().toString().replace("\n", "")});
	    	}
	    } catch (IllegalStateException ex) {
			// Cannot get the connection or connection closed
			if (rigid >= 2) {
				error = true;
			}
		}
		if (logger.isInfoEnabled()) {
	    	logger.info("JDBCDataAccessConductor transactionAbort returns {}", new Object[] {error ? 1 : 0});
	    }

	    return error ? 1 : 0;
	}


	@Override
	public int writelist(jVar keys, jVar fileVar, jVar statusVar) {
    	@SuppressWarnings("unused")
    	int error=0;
    	// When SAVEDLISTS cannot be opened, it is created by running the CREATE-FILE command
    	// through execute and the open is tried once more. If it still fails, the error is logged
    	// and the write is still attempted.
    	WRITELISTVAR.CLEAR();
    	error=this.open(NULLVAR, SAVEDLISTS, WRITELISTVAR, NULLVAR);
     	if (error!=0) {
     		this.execute(WRITELISTEXECVAR, jVarFactory.get((String) null), jVarFactory.get((String) null), jVarFactory.get((String) null), jVarFactory.get((String) null), jVarFactory.get((String) null), jVarFactory.get((String) null));
    		error=this.open(NULLVAR, SAVEDLISTS, WRITELISTVAR, NULLVAR);
    	}
    	if (error!=0) {
     		logger.error("Failed to open {}", new Object[] {SAVEDLISTS});
    	}
    	// The list content is the second argument and its name the first, so the variable passed
    	// as fileVar is written under the id held in keys. execute's save-list path calls
    	// WRITELIST with the name first for this reason.
    	return this.write(fileVar, WRITELISTVAR, keys, NULLVAR, 3);
	}


	@Override
	public int write(jVar targetVar, jVar file, jVar id, jVar statusVar, int lockMode) {
		// The write variants differ only in the flag passed down: 10 plain write releasing the
		// lock, 6 XML converted before the write, 2 keep the lock, 3 replace one attribute and
		// release, 4 replace one attribute and keep the lock.
		int error = 0;
		int fieldPos=0;
		// validate
		if (file ==null || file.getFileDescriptor()==null) {

			// A missing file or descriptor sets statusVar to 32768 when one is given and returns 1
			// without touching the database.
			if (statusVar!=null && !statusVar.isNull())
				statusVar.set(32768L);

			logger.error("null fileDescriptor: {}", new Object[] {file});
			return 1;
		}

		if (file.getFileDescriptor().IsDiskFile()) {
			return this.writeDiskFile(id, file, targetVar,
					fieldPos, statusVar, 10, false);
		} else {
			return this.writeWithFlags(id, file, targetVar,
					fieldPos, statusVar, 10, false);
		}
	}




	@Override
	public int writexml(jVar targetVar, jVar file, jVar id,
			jVar statusVar, int lockMode) {
    	@SuppressWarnings("unused")
		int error=0;
		int fieldPos=0;
		// validate
		if (file ==null || file.getFileDescriptor()==null) {
			if (statusVar!=null && !statusVar.isNull())
				statusVar.set(32768L);
			logger.error("null fileDescriptor: {}", new Object[] {file});
			return 1;
		}
		if (file.getFileDescriptor().IsDiskFile()) {
			return this.writeDiskFile(id, file, targetVar,
					fieldPos, statusVar, 6, false);
		} else {
			return this.writeWithFlags(id, file, targetVar,
					fieldPos, statusVar, 6, false);
		}
	}




	@Override
	public int writeu(jVar targetVar, jVar file, jVar id, jVar statusVar, int lockMode) {
    	@SuppressWarnings("unused")
		int error=0;
		int fieldPos=0;
		// validate
		if (file ==null || file.getFileDescriptor()==null) {
			if (statusVar!=null && !statusVar.isNull())
				statusVar.set(32768L);
			logger.error("null fileDescriptor: {}", new Object[] {file});
			return 1;
		}
		if (file.getFileDescriptor().IsDiskFile()) {
			return this.writeDiskFile(id, file, targetVar,
					fieldPos, statusVar, 2, true);
		} else {
			return this.writeWithFlags(id, file, targetVar,
					fieldPos, statusVar, 2, true);
		}
	}




	@Override
	public int writev(jVar targetVar, jVar file, jVar id, jVar field, jVar statusVar, int lockMode) {
    	@SuppressWarnings("unused")
		int error=0;
		int fieldPos = (int) field.toLong();
		// validate
		if (file ==null || file.getFileDescriptor()==null) {
			if (statusVar!=null && !statusVar.isNull())
				statusVar.set(32768L);
			logger.error("null fileDescriptor: {}", new Object[] {file});
			return 1;
		}
		if (file.getFileDescriptor().IsDiskFile()) {
			return this.writeDiskFile(id, file, targetVar,
					fieldPos, statusVar, 3, false);
		} else {
			return this.writeWithFlags(id, file, targetVar,
					fieldPos, statusVar, 3, false);
		}
	}




	@Override
	public int writevu(jVar targetVar, jVar file, jVar id, jVar field, jVar statusVar, int lockMode) {
    	@SuppressWarnings("unused")
		int error=0;
		int fieldPos = (int) field.toLong();

		WRITEVUVAR.CLEAR();
		// The record is read first, so a missing record or a failed read returns the read's result
		// and nothing is written. writeWithFlags later reads it again for flag 4.
		error = this.read(WRITEVUVAR, file, id, statusVar);
		if (error != 0) {
			return error;
		}

		// validate
		if (file ==null || file.getFileDescriptor()==null) {
			if (statusVar!=null && !statusVar.isNull())
				statusVar.set(32768L);
			logger.error("null fileDescriptor: {}", new Object[] {file});
			return 1;
		}
		if (file.getFileDescriptor().IsDiskFile()) {
			return this.writeDiskFile(id, file, targetVar,
					fieldPos, statusVar, 4, false);
		} else {
			return this.writeWithFlags(id, file, targetVar,
					fieldPos, statusVar, 4, true);
		}
	}

    /**
     * FILEINFO: returns false when the variable is not an opened file, else the requested property.
     */
	@Override
	public jVar fileinfo(jVar filename, jVar jvarProperty) {
		// May rewrite a "."-prefixed file name to its VOC id before the descriptor check. Without
		// a descriptor the result is false.
		this.checkFileName(filename);
		if (filename.getFileDescriptor()==null)
			return jVarFactory.getBoolean(false);
		this.status(filename, jvarProperty, 1);
		// status fills jvarProperty with the attribute list; a new jVar built from it is returned.
		return jVarFactory.get(jvarProperty);
	}

	@Override
	public jVar itype(jVar statement) {
		return null;
	}

	@Override
	public int status(jVar buffer, jVar status, int opt) {
		// The descriptor must be present; fileinfo checks this before calling. For directories the
		// dataset name is the directory path; for other files it comes from checkFileName on the
		// variable.
		int retCode = 0 ; 
		jTable table = buffer.getFileDescriptor(); 
		String fileName = null ;
		if(table.getType() == TableType.DIRECTORY){
		    fileName = table.getJbaseFileName();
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
		// Attribute 21 is "UD" for directories. For database files it is "XML" followed by the
		// session's SYSTEM(1028) value.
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
		// Returns the executor's result; any exception is logged and yields false.
		boolean executeStatus = false;
		try {
			executeStatus = dta.executeSQLExecute(statement.toString());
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
		// When the flag is false, the rows go into a select list that is stored both in the
		// returned variable and in the session's select list 0. When it is true, the executor's
		// statement result is returned directly, and on failure the variable holds the exception
		// message.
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
 		// In a unit-test session the command is not run and 1 is returned.
 		if (_session.isUnitTest()) {
 			return 1;
 		}
 		
		int retVal = 0;
		long startTimeMillis = 0;
		boolean timeIt = false;
		getConnection(true);
		/* Default record count */
		int defaultAtSelectNo = 0;  
		String statement = null ;
		
		statement = command.toString() ;
		//timer for getting the Execution time
		if(statement.contains("SELECT")){
			timeIt = true;
			// The session counters receive millisecond differences.
			startTimeMillis = System.currentTimeMillis();
		}
		if(logger.isDebugEnabled()) logger.debug(statement);
		if(jql_logger.isDebugEnabled()) jql_logger.debug("JQL   : " + statement);
		
		jTableDescriptor parsedFileItem = null;
		
		JQLtoSQLResult result_jql = null;
		try {
			// A parse failure returns -1, sets SYSTEM_RETURN_CODE to -1 and, when result is not a
			// null variable, writes the failing command into it.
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
		
		// A null conversion result skips every verb and returns 0.
		if(result_jql != null){
			// Get the jQL Converted to SQL and run it 
			String sql = result_jql.getPropertyS("SQLStatement");
			if(jql_logger.isDebugEnabled()) jql_logger.debug("SQL   : " + sql);
			
			
			TableType tableType_ = null;
			switch(result_jql.verbCode){
			case 28 : // COUNT
				int counter = 0;
                try {
                	// A failed VOC lookup is swallowed and leaves item null, so the count falls
                	// through to the database branch.
                	String tableName = result_jql.getPropertyS("J4FileName");
					jTableDescriptor item = null;
					try { item = this._session.getDB().getVoc().getVocItem(dta.getDBSpecific(), tableName, dta.getConnection());} catch(Exception e){}
					// A directory is counted by its entries, subdirectories included; a missing
					// directory counts 0. The path is the VOC table name or, when that is absent,
					// the id converted to ASCII and resolved against the current directory.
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
						// A file missing from the VOC gives counter -1 and a message in result;
						// systemRetvar then receives the "No file name" text.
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
	          	// The message is built as attribute mark, space, count, " Records counted", with 0
	          	// written as "No". The method returns the count itself, not a status.
	          	if(counter==-1) {
	          		systemRetvar.set("No file name could be found for your query");
	          	} else {
					systemRetvar.set("");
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
				// The created file's kind decides the path: a directory type goes to
				// createFileDirectory and any other type to createFileDatabase. parsedFileItem is
				// still null at this point.
				if (tableType_ != null && tableType_ == TableType.DIRECTORY ) {
					return createFileDirectory(result_jql, parsedFileItem, systemRetvar, result);
				}else {
					return createFileDatabase(statement, result_jql, parsedFileItem, systemRetvar, result);
				}
			default:
				// Every other verb is treated as a select whose result goes to atSelectVar.
				parsedFileItem = (jTableDescriptor) result_jql.getProperty("VocItem");
				TableType parsedFileType = null; 
				
				if(parsedFileItem != null){
					parsedFileType = parsedFileItem.getType();
				}
					    
			    // rebuild the select of multi column tables from the table meta data
				if( sql != null && parsedFileType != null ) {
					
					 //retrieve the default SELECT (for select all)
					 if( parsedFileType == TableType.MULTI_COLUMN_ALL){        	
						 // Keeps the condition tail of the converted SQL and puts the table
						 // metadata's default select in front of it. For example, "SELECT ... FROM
						 // T WHERE A = ?" keeps " WHERE A = ?". When neither " WHERE" nor " ORDER
						 // BY" is present, the bare default select is used.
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
							// A metadata read failure sets the return value to 1 but the select
							// still runs.
							logError("Failed to execute statement : '" + sql, statement);
							retVal = 1;
						}
						sql = metaData.getDefaultSelectStatement(false,false,false) + whereJQL;
						result_jql.setProperty("SQLStatement", sql); 
					  }
					}
					
				JDBCSpecific jdbcSpecific = dta.getDBSpecific();
				String selectTable = null;

				String[] keys = null;
				jSelectList entries;
				// When the converted SQL differs from the command, the table name comes from its
				// FROM clause. Otherwise the default select clause is built from the VOC item:
				// SELECT uses it as is, SSELECT adds " ORDER BY RECID", and any other verb sets
				// the return value to 1.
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
							retVal = 1;
						}   
				}
				String schemaName = null ;
				if( parsedFileItem != null) {
					String associatedFile = parsedFileItem.getAssociation();
					// A file with an association, in a read-only query, is turned into a UNION
					// query over both files. When the text changed and the query has bound values,
					// they are rebuilt for the new text.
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
						// Commands starting "SELECT ." or "SELECT /" list a directory instead of
						// querying. "SELECT ./DIR" opens DIR under the current directory (from the
						// text after 8 characters), "SELECT /tmp/x" opens /tmp/x (from the text
						// after 7 characters), and a missing directory gives an empty list.
						if ( ! (statement.trim().startsWith("SELECT .") || statement.trim().startsWith("SELECT /")) ){
							int limitSize = -1;
							String sizeS = result_jql.getPropertyS("sample");
							if(sizeS != null){
								// A sample clause limits the number of rows; -1 means no limit.
								limitSize = Integer.parseInt(sizeS);
							}
							
							//right justified keys are sorted in Java
							Object result_atIDJustifyObj = null;
							boolean rightJustify = false;
							// Right justification applies when the @ID justification ends in "R",
							// or with the DB2 re-sort on an SSELECT. In that case no list is
							// passed to the executor, and the list is filled from the returned
							// keys further down.
							if((result_atIDJustifyObj = result_jql.getPropertyS("atIDJustify")) != null && ((String)result_atIDJustifyObj).endsWith("R") || 
									(SORT_LIKE_ORACLE && statement.startsWith("SSELECT") && dta.isDB2())) {
								rightJustify = true;
							}
							
							
							if(atSelectVar.isNull()){
								//if there are no passed-in atselects, remove all the previous ATSelect entries
								this._session.clearDefaultSelectList();
							}
							// Dispatch order: isMongoDB() selects through the dialect, a BSELECT
							// option goes to its own executor call, a directory type is filtered
							// in Java, a query with bound values passes them, and any other query
							// runs the plain SQL text.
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
								fp = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current"), statement.trim().substring(8));
							} else {
								fp = new File(statement.trim().substring(7));
							}
							logger_STORAGE.debug("SELECT : invoked on {} file at {} ", new Object[]{fp.getAbsolutePath(), _session.getBasicCallStack().toString().replace("\n", "")});
							keys = fp.list();
							if (keys == null) keys = new String[0];
							entries.emptyIt(); 
							// put keys in the table
							for(int i=0; i < keys.length; i++){					
								entries.put(keys[i], null);
							}
						}
						// The @ID sort and range conditions apply to the key array. Paths that
						// only filled the list leave keys null, and processSorting returns null
						// unchanged.
						keys = processSorting(keys,result_jql);
						Object result_atIDJustifyObj = null;
						
						// When Java reordered or filtered the keys, the list is emptied and
						// refilled from the array so that its order matches.
						if(keys != null &&  ((result_atIDJustifyObj = result_jql.getPropertyS("atIDJustify")) != null && ((String)result_atIDJustifyObj).endsWith("R"))){
							if(logger.isDebugEnabled()) logger.debug("Right justify sort Emptying table ");
							entries.emptyIt();
							// put keys in the table
							for(int i=0; i < keys.length; i++){					
								entries.put(keys[i], null);
							}
						} else if (SORT_LIKE_ORACLE && keys != null && statement.startsWith("SSELECT") && dta.isDB2()) {
							//getting the sort order back as Oracle
							jql_logger.warn("Redoing sort for DB2 for: " + statement);
							List keysList = Arrays.asList(keys);
							Collections.sort(keysList);
							String[] sKeysOracle = (String[]) keysList.toArray(new String[0]);
							entries.emptyIt();
							for(int i=0; i < sKeysOracle.length; i++){					
								entries.put(sKeysOracle[i], null);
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
						// Queries slower than 30 seconds are logged at warning level with their
						// SQL.
						if(timeDiffQuery > 30000) jql_logger.warn("Query took "+timeDiffQuery+" (ms) for "+sql);
						
						//Make sure we set the table name without the prefix
						String fileName_ = selectTable;
						// The list must carry the plain file name: the view prefix is removed by
						// dropping its first two characters, the join-view prefix by dropping
						// three.
						if( fileName_.startsWith(this._session.prefixNameView)) {
							fileName_ = fileName_.substring(2);
						}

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
						
						// Result format, for example with 5 keys: "404", value mark, "5", value
						// mark, "QLNUMSEL". With none: "401", value mark, "QLNONSEL".
						if (recCount == 0) {
							result.set("401");
							result.append(ConstantsBasic.VM).append("QLNONSEL");
						} else {
							result.set("404");
							result.append(ConstantsBasic.VM).append(String.valueOf(recCount)).append(ConstantsBasic.VM).append("QLNUMSEL");
						}
						
						// SYSTEM_RETURN_CODE receives the number of keys selected. The method's
						// own return value stays 0 on success.
						this._session.getAtVar().SYSTEM_RETURN_CODE.set(recCount);
						systemRetvar.CLEAR();
						if (recCount == 0 ) {
							systemRetvar.set("");
							if( result_jql != null && (result_jql.getPropertyS("BSELECT_ERROR") != null))
							{	
								systemRetvar.set(
										 result_jql.getPropertyS("BSELECT_ERROR")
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
						retVal = 0;
					}
				} else {
					logError("Failed to execute JQL.", statement);
				}
		
				// Added only here, so COUNT, DELETE, CLEAR, COPY and CREATE return before any
				// timing is recorded.
				if(timeIt){
					long currTime= System.currentTimeMillis();
					this._session.inputIOExecuteTime += currTime - startTimeMillis;
					this._session.inputIOTime += currTime - startTimeMillis;
					this._session.inputIOExecuteCount++;
				}
				if(logger.isDebugEnabled()) logger.debug("execute retVal: "+retVal);
				return retVal;
			} 
		}
		if(jql_logger.isDebugEnabled()) jql_logger.debug("SQL   : null");
		return retVal;
	}

	private void logError(String message, String statement) {
		// The BASIC call stack is flattened to one line for the log; without a stack, " N/A" is
		// logged instead.
		BasicCallStack callStack = this._session.getBasicCallStack();
		String infoString = " N/A";
		if(callStack != null) {
			infoString = callStack.toString().replace("\n", "");
		}
		logger.error(statement +" : " + message + " at " + infoString);
	}

	private int clearFile(String _linkProgram, JQLtoSQLResult jqlReturnMessage, jVar sOutMessage, jVar sOutDetail) 
	{
		// Returns 0 on success and 1 on an SQL error. A read-only file under read-only redirection
		// throws DatabaseRuntimeException instead.
		int iReturnValue = 0;
		jTableDescriptor jtdTemp = null;
		String tableType = null;
		try
		{
			String fileNameIn = jqlReturnMessage.getPropertyS("J4FileName");
			// No CLEAR-FILE on a read-only file when read-only redirection is on
			try
			{
				// A failed VOC lookup is swallowed; jtdTemp then stays null and the database path
				// runs.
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
				// The directory path is the VOC table name when one is set; otherwise the id is
				// converted to ASCII and resolved against the current directory.
				if(sPathFileName != null){
					tableType = sPathFileName;
				}else {
					tableType = resolveFileNameWithCurrentDir(BasicConvert.convertFileNameMetaCharsToAscii(tableType));
					logger.info("CLEAR FILE resolveFileNameWithCurrentDir = " + tableType);
				}

				logger_STORAGE.debug( "CLEAR-FILE : invoked on {} file at {} ", new Object[] { tableType, _session.getBasicCallStack().toString().replace("\n", "") } );
			
				// clear HOLD file
				if(jtdTemp.getRecId().equals("&HOLD&")){
					// &HOLD& is emptied through the session IO. This return skips the clear-file
					// statistics counter.
					return _session.getIO().DELETE(tableType,null);
				}
				File clearFile = new File(tableType);
				if(clearFile.exists()){
					deleteDirectory(clearFile, false);	
				}
			} else {
				String _OracleFileName = null;
	 			// The property chooses between running the clear inside the current transaction
	 			// (false) and outside it (true, the default).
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
			// An SQL failure writes error 201 and the file name into the message variable, and the
			// error text into the detail variable, when they are not null variables.
			if (!sOutMessage.isNull())
			{
				sOutMessage.set(" ** Error [ 201 ] ** ");
				sOutMessage.append(ConstantsBasic.FM).append("Unable to open file " + jqlReturnMessage.getPropertyS("J4FileName"));
			}
			return 1;
		}
		finally
		{
			dta.closeNonTransactionalConnection(false);
		}
		// Counted only when the clear finished without an SQL error.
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
		// The VOC item comes from the parse result when present. Otherwise it is looked up by the
		// converted name, and then by the original name when that differs; lookup errors are
		// swallowed.
		jTableDescriptor jtdTemp = (jTableDescriptor)result.getProperty("VocItem");
		if(jtdTemp == null)
		{
			try{
				jtdTemp = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), sFileName, dta.getNonTransactionalConnection(false));
			}
			catch (Exception e){}
			try{
				if(originalFileName != sFileName && jtdTemp == null){
					jtdTemp = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), originalFileName, dta.getNonTransactionalConnection(false));
				}
			}
			catch (Exception e){}
		}
		// Read-only files cannot be deleted under read-only redirection, except files whose name
		// ends in $DIM.
		if (jtdTemp != null && jtdTemp.isReadOnly() && _session.isReadOnlyRedirection() && !sFileName.endsWith("$DIM"))
			throw new DatabaseRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { "No delete allowed on read-only file: " + sFileName });

		boolean isDict = result.getPropertyB("isDict");
 		String sPathFileName;
		// A directory file is removed with all its contents, together with its VOC entry and the
		// VOC entries of the subdirectories that deleteDirectory collected into subDirList.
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
			fileName = resolveFileNameWithCurrentDir(fileName);
			// clear HOLD file
			if(jtdTemp.getRecId().equals("&HOLD&")){
				_session.getIO().DELETE(fileName, null);
			}
			logger.info("DELETE FILE resolveFileNameWithCurrentDir = " + fileName);
			File deleteFile = new File(fileName);
			if(deleteFile.exists()){
				logger.info("DELETE FILE deleteDirectory = " + deleteFile);
				deleteDirectory(deleteFile,true);
			}
			// delete from voc table
			try {
				_session.getDB().getVoc().deleteVocElement(dta.getDBSpecific(), jtdTemp, dta.getNonTransactionalConnection(false), false );
				if(!subDirList.isEmpty()){
					for (Iterator iterator = subDirList.iterator(); iterator.hasNext();) {
						try {
							String vocName = (String) iterator.next();
							// For a relative name, each collected absolute path is rebuilt into
							// its relative VOC id. For example, with "./A", the path "/run/A/SUB"
							// becomes "./A/SUB".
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
				subDirList.clear();
				try {
					// Walks up the parents, removing each one that becomes empty together with its
					// VOC entry; it stops at "..", when a parent still holds any entry, or
					// when a VOC lookup throws FileNotFoundException.
					while(subDirList.isEmpty()){
						deleteFile = deleteFile.getParentFile();
						String vocName;
						// For a name starting with "..", each step cuts the last path segment from
						// the name, so "../X/Y" becomes "../X" and then "..", where the walk
						// stops. Other names use the parent directory's path as their VOC id.
						if(temFileName.startsWith("..")){
							vocName = temFileName.substring(0, temFileName.lastIndexOf('/'));
							temFileName = vocName;
						}else{
							vocName = deleteFile.toString();
						}
						if("..".equals(vocName)){
							return iReturnValue;
						}
						jtdTemp = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), vocName, dta.getNonTransactionalConnection(false));
						// While set, deleteDirectory only collects the entries of the parent,
						// so a non-empty list means the parent must be kept.
						bCheckForParent = true;//collect the entries of the parent directory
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
			return iReturnValue;
		}
			
		// Counts how many of the data and dictionary steps ran. When both did (2), the VOC entry
		// is deleted; otherwise it is updated with the names that remain.
		int time2Voc = 0;
		try
		{
 			String sOracleFileName = result.getPropertyS("OracleFileName");
 			String sStatement = result.getPropertyS("SQLStatement");
 		
			// Without a database name from the parser, the VOC dictionary name is used and
			// appended to the statement text.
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
							part = databaseSchema.split("\\.");
						} else {
							throw new DatabaseRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] { 
								"Database or schema null in droping read-only file: " + sFileName });
						}	
						dta.executeNonTransactionalSQL(part[0], part[1], sStatement);
						String dictionaryName = jtdTemp.getDictName();
						if(dictionaryName!= null) {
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
							// Dialect handling: isPostgresDB-style connections drop with CASCADE
							// inside the transaction, H2 and NuoDB drop with CASCADE outside it,
							// isMongoDB drops the collection, and the rest run the plain
							// statement. A table that does not exist is ignored silently.
							if(dta.getDBSpecific() instanceof PostgresqlSpecific) {
								dta.executeSQLExecute(sStatement+" CASCADE");
							} else if ((dta.getDBSpecific() instanceof H2Specific) || (dta.getDBSpecific() instanceof NUODBSpecific)) {
								dta.executeNonTransactionalSQL(sStatement+" CASCADE");
							} else if(dta.isMongoDB()){
								dta.getDBSpecific().dropCollection(dta.getNonTransactionalConnection(false), sStatement);
							} else {
								dta.executeNonTransactionalSQL(sStatement);
							}
						}catch (SQLException e) {
							if (!dta.getDBSpecific().doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_DOESNT_EXIST)){
								logger.error("Exception in DELETE-FILE : ", e);
							}
						}
						// Synonyms are dropped only on SQL databases and never when isPostgresDB()
						// is true. For NuoDB, " IF EXISTS" is inserted after the first "E", so
						// "DROP TABLE X" becomes "DROP SYNONYM IF EXISTS X".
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
				time2Voc++;

				// The table is removed from the session cache and its name blanked, so the VOC
				// decision below sees the data side as gone.
				if (jtdTemp!= null )
				{
					_session.getJTableCache().remove(jtdTemp.getTableName());
					jtdTemp.setTableName("");
				}
			}

    		if(jtdTemp != null && jtdTemp.isReadOnly()) 
    			// Nothing to do
    			time2Voc++;
	    	else if (result.getPropertyB("isData") == false)
	    	{
	    		// When the dictionary is the same table the statement already names, the statement
	    		// is kept. A known dictionary name gets "DROP TABLE" with its quoted name.
	    		// Otherwise the name becomes "D_" plus the file name without quotes, put into the
	    		// statement in place of the file name (for example "CUST" becomes D_CUST).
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
					// Here the raw error code is compared with the dialect's table-missing code. A
					// match returns 1 with error 201 messages; any other code is rethrown.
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
				// Update instead of delete when fewer than both steps ran and a dictionary or
				// table name is still set. Otherwise the entry is deleted, and also under the
				// original name when that differs.
				if (time2Voc != 2 && ((jtdTemp.getDictName()!=null && jtdTemp.getDictName().length()!=0) || (jtdTemp.getTableName()!=null && jtdTemp.getTableName().length()!= 0)))
				{
					_session.getDB().getVoc().updateVocElement(dta.getDBSpecific(), jtdTemp, dta.getNonTransactionalConnection(false), false, vocParams );
				} else 
				{
					_session.getDB().getVoc().deleteVocElement(dta.getDBSpecific(), jtdTemp, dta.getNonTransactionalConnection(false), false );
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
			// Runs on every path after the directory branch, so the connection used for all the
			// drops is closed.
			dta.closeNonTransactionalConnection(false);
		}
		return iReturnValue;
	}

    private int copy(String originalStatement, JQLtoSQLResult jql, jVar errorVar, jVar returnVar)
    {
        boolean createTable = true;
        File dataDirItem = null; 

        jQLOptionCopy o = (jQLOptionCopy) jql.getProperty("copy.options");

        // check the filename
        TableType sourceTableType = (TableType) jql.getProperty("tableType");
        File sourceFileItem = null;
        // The flag is false when the command contains " TO " and true otherwise.
        boolean sourceIsDirectory = originalStatement.contains(" TO ") ? false : true;

        // A directory source is looked up by its original name first; if that fails, the converted
        // J4FileName is tried. Failing both returns 1 with error 201 in both output variables.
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
        // A directory source counts as present only when its resolved path exists. A database
        // source counts as present when its table exists.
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
		// For &HOLD&, the first field pair names the source and target files inside the current
		// directory's &HOLD& folder. checkInsideDirectory rejects names that resolve outside it,
		// such as "../x", which turns into error 201.
		if (!sourceOnFS && jql.getPropertyS("originalFileName").equals("&HOLD&")) {
			if (o.fields.size() > 0) {
				String[] fileEntry = o.fields.get(0);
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
				// A destination that cannot be found is fatal only when keys go to directory-file
				// names and the command has a " TO "; otherwise the copy continues with filename
				// unchanged.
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
        // A directory destination has to exist already; it is never created here.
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
        // Without a destination name, records are copied back into the source file. A directory
        // destination is opened by its original name.
        if (filename == null)
            dest = jVarFactory.get(jql.getProperty("J4FileName"));
        else if (destTableType == TableType.DIRECTORY)
            dest = jVarFactory.get(jql.getProperty("originalFileName_dest"));
        else
            dest = jVarFactory.get(jql.getProperty("J4FileName_dest"));

        // get the option for COPY (dict TO ...)
        if (o.sourceDict)
            fromDict.set("Y");
        // The dict options open the source or target dictionary, because open treats any non-empty
        // first argument as a dictionary request.
        if (o.targetDict)
            toDict.set("Y");
        // open the files
        open(fromDict, source, from, statusVar);
        open(toDict, dest, to, statusVar);
        // get the key if any
        String keyFrom[] = null;
        jVar recordkeyVar = jVarFactory.get();
        if (o.fields.size() > 0)
            keyFrom = o.fields.get(0);
        // With a requested key and a non-directory destination, only that key is selected, through
        // a "SELECT <from> WITH @ID EQ '<key>'" run by execute. Otherwise the whole source file is
        // selected.
        if(keyFrom != null && (destTableType != TableType.DIRECTORY) )
        	execute(jVarFactory.get("SELECT "+from+" WITH @ID EQ '"+keyFrom[0]+"'"),errorVar,recordkeyVar,selectedIds,recordkeyVar,recordkeyVar,statusVar);
        else
        	select(from, selectedIds, statusVar);
        int toCount = 0;
        // When the select attached its list to the source file variable instead of the target, the
        // list is moved to selectedIds.
        if (selectedIds.getSelectList() == null && from.getSelectList() != null)
            selectedIds.setSelectList(from.getSelectList(), false);
        char[] next;
        while ((next = selectedIds.READNEXT()) != null) {
            String item = new String(next);
            // k holds the source key; kTo holds the same key converted for the destination's
            // naming.
            k.set(item);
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

                // A single key without a target is copied only when the destination lacks it or
                // overwriting is on; the loop stops either way.
                if (keyFrom != null) // one key without a target key
                {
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
                    // With overwriting on, every record is written. Without it, a record that
                    // already exists in the destination is skipped and not counted.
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
        // The count covers only copied records. Individual read or write failures do not change
        // the return value of 0, and returnVar gets "805", value mark, count, value mark,
        // "COPY_DONE".
        if (errorVar != null)
        	errorVar.set(toCount + " records copied");
        if (returnVar != null){
        	returnVar.set("805");
        	returnVar.append(ConstantsBasic.VM).append(String.valueOf(toCount)).append(ConstantsBasic.VM).append("COPY_DONE");
        }      
        return 0;
    }

    private static void checkInsideDirectory(File baseDir, File file) throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended before comparing, so /a/bc is not accepted as being inside
        // /a/b.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.startsWith(prefix)) {
            throw new IOException("Invalid file name " + file.getName());
        }
    }

    private int createFileDatabase(String statement, JQLtoSQLResult r, jTableDescriptor descriptor, jVar outputVar, jVar errorCodeVar)
    {
        int retVal = 0;
        boolean isReadOnly = r.getPropertyB("readOnly");
        boolean FSfound = false;
        
        String fileName = r.getPropertyS("OracleFileName");
        String collectionname = null;
        String schema = r.getPropertyS("schema");
        // The schema is uppercased except on SqlServerSpecific and PostgresqlSpecific connections.
        if (schema != null
                && !((dta.DBSpecific instanceof SqlServerSpecific) || (dta.DBSpecific instanceof PostgresqlSpecific)))
        {
            schema = schema.toUpperCase();
        }
        // Surrounding double quotes are stripped, so "\"CUST\"" becomes CUST.
        if (fileName.charAt(0) == '\"') // Strip double-quotes
        {
            fileName = fileName.substring(1, fileName.length() - 1);
        }
        // A schema-qualified name is used only for files that are not read-only; read-only files
        // get their schema through the database/schema execution instead.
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
            	// An existing VOC entry sets FSfound. It gains a dictionary name ("D_" prefixed
            	// unless already present, so CUST becomes D_CUST) or a table name (the explicit
            	// tableRef, or a fresh name from the VOC handler) only where that name was
            	// missing.
            	vocItem = _session.getDB().getVoc().getVocItem(dta.getDBSpecific(), logicalName, dta.getNonTransactionalConnection(false));
                FSfound = true;
                if (vocItem.getDictName() == null && isDictEntry && ! isReadOnly)
                {
                    if (vocItem.getType() == TableType.DIRECTORY)
                    {
                    }
                    else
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
                }
                else if (vocItem.getTableName() == null && !isDictEntry)
                {
                    if (tableRef != null)
                    {
                        vocItem.setTableName(tableRef);
                    }
                    else
                    {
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
            // A missing VOC entry is built from the parsed values but is not stored yet; that
            // happens after the tables exist.
            vocItem = new jTableDescriptor(dta.getDBSpecific());
            vocItem.setRecId(logicalName);
            vocItem.setType(type);
            dta.getDBSpecific();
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
                // The entry is marked right-justified when the standard selection record for this
                // file says so; see CheckIsRightjustifiedTable.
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
            // The batch-write setting is stored only when it parses as an integer, so a value like
            // "abc" is ignored silently.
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
        // A directory entry needs no table, so the method returns 0 here without storing a new VOC
        // entry.
        if (vocItem.getType() == TableType.DIRECTORY)
        {
            return retVal;
        }

        try
        {
            String sql = r.getPropertyS("SQLStatement");
            // qualify the table name with the schema
            if (collectionname != null){
                // The quoted table name in the statement is qualified with the schema, so "CUST"
                // becomes SCH."CUST".
                sql = sql.replaceAll("\"" + fileName + "\"", schema + ".\"" + fileName + "\"");
            }
            boolean tableExist = false;
            // The data table is created only when it does not exist yet: through createTablezOS in
            // z/OS mode, in the given database and schema plus a synonym for read-only files, as a
            // collection on a non-SQL database, or with the plain statement otherwise.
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
                    	
                        // Read-only files need both a database and a schema; without them
                        // CREATE-FILE stops with a DatabaseRuntimeException.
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
            // A new entry, or one with table id 0, gets an id from the cycling TAFJ_VOC_SEQ
            // sequence, using the step the dialect reports.
            if (!FSfound || vocItem.get_TableId()==0){ //New uniqueID
                int step = 1;
                step = _session.getDB().getConductor().getDta().getNonTransactionalConnection(false).getDbSpecific().getIncrementalValueForUniqueID();
                UniqueIdParams params = new UniqueIdParams("TAFJ_VOC_SEQ", step, 0, 0);
                params.setCycleSequence(true);
                uniqueID = jVarFactory.get(dta.getDBSpecific().getUniqueId(dta.getNonTransactionalConnection(false), params));
            }
            // Unless only the data part was requested, a dictionary table is created with
            // DefaultDictTableType. A data entry that came with an explicit dictionary name reuses
            // that name and creates nothing.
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
                        // Both an existing dictionary table and any other SQL error stop the
                        // create. The existing table is reported as error 413 with return 1; any
                        // other error is rethrown to the outer handler.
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
            // An existing entry is updated, with the parsed type applied only when the data table
            // was just created. A new entry is created, and any failure during that falls back to
            // an update.
            if (FSfound)
            {
                if ("".equals(vocItem.getTableName()) && r.getPropertyB("isData")){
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
            // Runs for every created database file; it only acts on DES_EVENTS tables.
            createIndexStatmentsForDESTables(type,fileName);
        }
        catch (SQLException e)
        {
            logError(e.getMessage(), statement);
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

        // &HOLD& is also registered with the session IO before its directories are created.
        if (fileName.equals("&HOLD&"))
        {
            _session.getIO().CREATE_DIRECTORY(filePathName);
        }

        try
        {
            // Walks every prefix of the resolved path. On Unix "/run/A/B" gives "/run", "/run/A"
            // and then the full path, because prevPos stays 0. Each missing intermediate directory
            // is created with mkdir and given a VOC entry.
            int prevPos = 0;
            int pos = 0;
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
                    // For names starting with "..", the VOC id of an intermediate directory is the
                    // relative name cut after that directory's segment.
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

                // The final directory is created if missing and always gets a VOC entry; its
                // descriptor supplies the type shown in the message.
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
                if (subPath.equals(filePathName))
                {
                    break;
                }

            }
            // The message reports the dictionary, the data file, or both, matching what the
            // CREATE-FILE asked for.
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
        // The VOC id is the name with ASCII escapes turned back into meta characters. When that
        // changes the name, the escaped form is kept as the table name, which later path
        // resolution uses.
        String recID = BasicConvert.convertFileNameAsciiToMetaChars(vocItemRecId);
        descriptor.setRecId(recID);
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
            // A create failure is rethrown only when the id equals the second argument, which
            // createFileDirectory passes as the full resolved path. Any other failure is ignored
            // and the descriptor is still returned.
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
            // Parameters and JQL values are paired by position, so params must not have more
            // entries than JQLValue.
            String t = (String) vector.get(index);
            if (!stmtParam.equals(t))
            {
                // Each "..." becomes "%", or nothing when the next multi-value column is placed at
                // this parameter's position. For example "AB..." becomes "AB%". Running past the
                // multi-value columns leaves "%".
                while(stmtParam.contains("..."))
                {
                    String repString = "%";
                    try
                    {                        
                        if(r.getMultiValueColumn(MultiVindex).getPositionInQueryString() == index+1)
                        	repString = "";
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
                    stmtParam = stmtParam.replace("...",repString);
                }
                vector.set(index, stmtParam);
                if (logger.isDebugEnabled()) logger.debug("fixSQLParams: " + t + " with " + stmtParam);
            }
            index++;
        }
    }

    protected ArrayList<String> parseSQLParams(String stmt)
    {
        ArrayList<String> list = new ArrayList<String>();
        char[] chars = stmt.toCharArray();
        int pos = 0;
        boolean isDblQm = false;
        boolean isQm = false;
        // Collects quoted segments in order. Inside double quotes, single quotes are ignored as
        // delimiters and removed from the text, and the reverse holds inside single quotes; an
        // unterminated quote is dropped. For example `A EQ "X'Y" AND B EQ 'Z'` gives ["XY", "Z"].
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

    /*
     * Creates a new tablespace whose name follows the last one found in the default z/OS database,
     * creates the table in it and adds a unique index on RECID.
     * @param String createTableClause is the sql create table command
     * @param String tableName is the name of the table the index is created on
     * @throws SQLExceptions 
     * */
    private void createTablezOS(String createTableClause, String tableName) throws SQLException {
        String SQLstatement = null;
        SQLstatement = dbname.getLastTableSpaceSQL(ZOS_DEFAULT_DB);
        T24JDBCConnection connection = dta.getNonTransactionalConnection(false);
        Statement statement = null;
        String incrementedTablespaceName = null;
        ResultSet resultset = null;
        //here we read the last tablespace name
        try {
            statement = connection.createStatement();
            resultset = statement.executeQuery(SQLstatement);
            if (resultset.next()) {
                incrementedTablespaceName = resultset.getString(1);
            }
        } catch (Exception e) {
            logger.error("Failed with sql: " + SQLstatement + " " + e.getMessage());

        } finally {
            if (resultset != null) {
                try {
                    resultset.close();
                } catch (SQLException ignored) {
                    // Not our problem
                }
            }

            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                }
            }

        }
        // increment the numeric suffix of the tablespace name
        if (incrementedTablespaceName != null) {
            String tablespaceNameUpToCharacters = incrementedTablespaceName.substring(0, incrementedTablespaceName.length() - 3);
            String last3Characters = incrementedTablespaceName.substring(incrementedTablespaceName.length() - 3, incrementedTablespaceName.length());
            // Only the last three characters are incremented. "TS099" becomes "TS100", and "TS042"
            // becomes "TS043" by parsing the last two digits and putting the "0" back in front.
            if (last3Characters.startsWith("0") && last3Characters.substring(1).equals("99")) {
                incrementedTablespaceName = tablespaceNameUpToCharacters + "100";

            } else {
                if (last3Characters.startsWith("0")) {
                    String last2Characters = last3Characters.substring(1);
                    Integer integer = new Integer("0");
                    try {
                        integer = Integer.parseInt(last2Characters);
                        integer++;
                        incrementedTablespaceName = tablespaceNameUpToCharacters + "0" + integer.toString();
                    } catch (Exception e) {
                    }
                } else {
                    // Without a leading zero all three digits are parsed, e.g. "TS123" becomes
                    // "TS124".
                    String last2Characters = last3Characters;
                    Integer integer = new Integer("0");
                    try {
                        integer = Integer.parseInt(last2Characters);
                        integer++;
                        incrementedTablespaceName = tablespaceNameUpToCharacters + integer.toString();
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Tablespace, table and unique RECID index are created in that order. A failure in any of
        // them is logged and rethrown to createFileDatabase.
        String createTableSpace = "CREATE TABLESPACE " + incrementedTablespaceName + " IN " + ZOS_DEFAULT_DB + " " + ZOS_DEFAULT_TABLESPACE_PROPERTIES;
        String createTable = 
                createTableClause + 
                        " IN " + ZOS_DEFAULT_DB + "." + incrementedTablespaceName;
        try {
            logger.info("Creating tablespace with: " + createTableSpace);
            dta.executeSQLExecute(createTableSpace);
            logger.info("Created table with: " + createTable);
            dta.executeSQLExecute(createTable);
        } catch (SQLException e) {
            logger.error("Create table zOS Failed with sql: " + createTable + " " + e.getMessage());
            throw e;
        }
        try {
            SQLstatement = "CREATE UNIQUE INDEX " + tableName + "_PK ON " + tableName +
                    "(RECID ASC) NOT PADDED USING STOGROUP " + ZOS_DEFAULT_STOGROUP +
                    " BUFFERPOOL " + ZOS_DEFAULT_BUFFERPOOL;
            logger.info("Creating index '" + tableName + "' IN  '" + ZOS_DEFAULT_DB + "." + incrementedTablespaceName +
                    "'");
            dta.executeSQLExecute(SQLstatement);
        } catch (SQLException e) {
            logger.error("Create index zOS Failed with sql: " + SQLstatement + " " + e.getMessage());
            throw e;
        }
    }

    // Sorts right-justified keys and applies the @ID range conditions of the query to them
    private String[] processSorting(String[] strArray, JQLtoSQLResult jQLtoSQLResult) {

        String columnJustify = jQLtoSQLResult.getPropertyS("atIDJustify");
        String columnSortOption = jQLtoSQLResult.getPropertyS("atIDSortOption");
        String columnNumeric = jQLtoSQLResult.getPropertyS("atIDNumeric");
        // Acts only when keys exist, an @ID justification is set and no numeric flag is set. A
        // sort option together with a justification ending in "R" sorts right-justified,
        // descending when the option is "D".
        if (strArray != null && columnJustify != null && columnNumeric == null) {
            if ((columnSortOption != null) && columnJustify.endsWith("R")) {
                boolean descending = columnSortOption != null ? columnSortOption.equals("D") : false;
                Util.sortRightJustified(strArray, !descending);
            }

            String columnOperator = null, columnValue = null;
            int stringCompare = 0, counter = 1;
            int removeCount = 0, compareValue = 0, compareSum = 0;
            ArrayList arrayList = new ArrayList();
            boolean compareValueEqual = false;
            // Conditions are numbered from 1 and read until one is missing. The operators map to
            // -2 for <, -1 for <=, 1 for >=, 2 for > and 0 for any other, with the sign of
            // compareRightJustified taken as the key order.
            while ((columnOperator = jQLtoSQLResult.getPropertyS("atIDConditionOperator" + counter)) != null) {
                columnValue = jQLtoSQLResult.getPropertyS("atIDConditionValue" + counter);
                compareValue = 0;
                if (columnOperator.equals("<")) compareValue = -2;
                else if (columnOperator.equals("<=")) compareValue = -1;
                else if (columnOperator.equals(">=")) compareValue = 1;
                else if (columnOperator.equals(">")) compareValue = 2;

                // Inclusive operators null out failing keys in place. For example, with keys 5,
                // 10, 20 and ">= 10", key 5 compares negative, which differs from +1, so it is
                // removed.
                if (!(columnOperator.equals("<") || columnOperator.equals(">"))) {
                    compareValueEqual = true;
                    for (int i = 0; (i < strArray.length); i++) {
                        if (strArray[i] != null) {
                            stringCompare = Util.compareRightJustified(strArray[i], columnValue);
                            if (stringCompare == 0) {
                                if (compareValue == -2 || compareValue == 2) {
                                    strArray[i] = null;
                                    removeCount++;
                                }
                            } else if (Math.signum(stringCompare) != Math.signum(compareValue)) {
                                strArray[i] = null;
                                removeCount++;
                            }
                        }
                    }
                } else {
                    // Strict operators collect matching keys into a separate list and drop equal
                    // keys, so "> 10" keeps only 20 in the example.
                    compareSum += compareValue;
                    for (int i = 0; (i < strArray.length); i++) {
                        if (strArray[i] != null) {
                            stringCompare = Util.compareRightJustified(strArray[i], columnValue);
                            if (stringCompare == 0) {
                                if (compareValue != -2 && compareValue != 2) {
                                    arrayList.add(strArray[i]);
                                }
                            } else if (Math.signum(stringCompare) == Math.signum(compareValue)) {
                                arrayList.add(strArray[i]);
                            }
                        }
                    }
                }
                counter++;
            }

            // The collected list is returned only when no inclusive condition was seen and the
            // strict codes do not add up to zero. An empty collection returns the array unchanged.
            if (compareValueEqual == false && compareSum != 0) {
                if (arrayList.size() > 0) {
                    String[] strList = new String[arrayList.size()];
                    int k = 0;
                    for (Iterator iterator = arrayList.iterator(); iterator.hasNext(); ) {
                        String tAtid = (String) iterator.next();
                        if (tAtid != null) strList[k++] = tAtid;
                    }
                    return strList;
                } else {
                    return strArray;
                }
            }


            // Otherwise the array is compacted, dropping every slot that was nulled out.
            if (removeCount > 0) {
                String[] a = new String[strArray.length - removeCount];
                int k = 0;
                for (int i = 0; i < strArray.length; i++) {
                    if (strArray[i] != null) a[k++] = strArray[i];
                }

                return a;
            } else {
                return strArray;
            }
        } else {
            return strArray;
        }
    }

    private boolean deleteDirectory(File path, boolean bShowLog) {
        logger_STORAGE.debug("DELETE : invoked on {} file at {} ", path.getName(),
                _session.getBasicCallStack().toString().replace("\n", ""));
        // Subdirectories are recorded in subDirList and deleted recursively unless bCheckForParent
        // is set. Plain files are deleted, or only recorded while bCheckForParent is set.
        if (path.exists()) {
            File[] files = path.listFiles();

            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) {
                    subDirList.add(files[i].toString());
                    if (!bCheckForParent) {
                        deleteDirectory(files[i], true);
                    }
                } else if (bCheckForParent) {
                    subDirList.add(files[i].toString());
                } else {
                    if (!files[i].delete()) {
                        logger.warn("Failed to delete file: " + files[i]);
                    }
                }
            }
        }
        boolean bRet = true;
        // The second argument decides whether the directory itself is removed. With false, only
        // its contents go and the result is true.
        if (bShowLog) {
            bRet = path.delete();
        }
        return (bRet);
    }

    /**
     * Gets the name of the file from a CLEAR-FILE statement, skipping a DICT or DATA qualifier
     *
     * @param sqlStatement - The CLEAR-FILE statement (i.e. "CLEAR-FILE DICT VOC")
     * @return the file name
     */
    protected String getFileNameFromClearFile(String sqlStatement) {
        // Skips a DICT or DATA qualifier, so "CLEAR-FILE DATA CUST" gives CUST. A statement with
        // no token after the command throws NoSuchElementException.
        String subStr = sqlStatement.substring("CLEAR-FILE".length(), sqlStatement.length());

        StringTokenizer st = new StringTokenizer(subStr);
        String filename = st.nextToken();

        if (filename.equals("DICT") || filename.equals("DATA")) {
            filename = st.nextToken();
        }

        return filename;
    }

    protected String getCreateTableClauseFromCreateFile(String sqlStatement, jTableDescriptor desc) {
        // The descriptor is filled in as a side effect. For example "CREATE-FILE DICT A.B" sets
        // recId "DICT_A.B" and dictionary name "DICT_A_B", and returns "CREATE TABLE DICT_A_B
        // (RECID ...)" with the XML column layout.
        String subStr = sqlStatement.substring("CREATE-FILE".length(), sqlStatement.length());

        StringTokenizer st = new StringTokenizer(subStr);
        String firstToken = st.nextToken();
        String filename = null;
        boolean isDict = false;

        if (firstToken.equals("DICT")) {
            filename = "DICT_" + st.nextToken();
            isDict = true;
        } else if (firstToken.equals("DATA")) {
            filename = st.nextToken();
        } else {
            filename = firstToken;
        }

        desc.setRecId(filename);

        // replace periods with underscores
        filename = filename.replace(".", "_");

        if (isDict == true) {
            desc.setDictName(filename);
        } else {
            desc.setTableName(filename);
        }

        // Set up the table descriptor type
        desc.setType(TableType.TWO_COLUMN_XML);

        // Build up the create table clause
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE").append(' ').append(filename)
                .append(" (RECID VARCHAR2(300), XMLRECORD XMLTYPE, DUMMYLOCK VARCHAR(1)) ");

        return sb.toString();
    }

    /**
     * Gets the name of the File from the SQL SELECT statement
     *
     * @param sql - The SQL select statement
     * @return the file name, or null if there is no FROM clause
     */
    protected String getFileNameFromSQLSelectStatement(String sql) {
        // The match is case-sensitive and must not be at position 0; the name ends at the next
        // space and loses its quotes. For example `SELECT RECID FROM "CUST" WHERE ...` gives CUST.
        int startPos = sql.indexOf("FROM ");
        String fileName = null;

        if (startPos > 0) {
            int endPos = sql.indexOf(" ", startPos + 5);

            if (endPos > 0) {
                fileName = sql.substring(startPos + 5, endPos);
            } else {
                fileName = sql.substring(startPos + 5);
            }

            fileName = fileName.replace("\"", "");
        }

        return fileName;
    }

    protected int writeWithFlags(jVar recKeyIn, jVar fileHandle, jVar fullRec, int mVu, jVar syserror, int writeFlag, boolean updateFieldForM_writeMode_WrteVu) {
        // Every write is counted and bracketed by start and end events; the end event is sent in
        // the finally block.
        EventTrackerFactory.getEventTracker().countEvent(Counter.JDBC_WRITE).trackEvent(EventType.JDBC_START);
        int iStatus = 0;
        long startTime = System.currentTimeMillis();
        String recKey = null;
        int iPSCode = 0;
        boolean bFail = false;

        if (logger.isDebugEnabled()) {
            logger.debug("begin " + fileHandle.getFileName() + "/" + recKeyIn);
        }
        try {
            jTable fileDesc = fileHandle.getFileDescriptor();
            // A missing descriptor returns 1. With immediate failure on, it throws an SQLException
            // instead, which the handler below turns into status 1 followed by the
            // immediate-failure handling.
            if (fileDesc == null) {
                if (syserror != null && !syserror.isNull()) {
                    syserror.set(32768L);
                }
                iStatus = 1;
                logger.error("null fileDescriptor");
                if (immediateFailureOnDBError) {
                    logger.error("Error DB on WRITE Table=" + fileHandle.toExternalString() +
                            " ID=" + recKeyIn.toExternalString() + " REC= " + fullRec.toExternalString());
                    throw new SQLException("Null file descriptor found while trying to write");
                }
                return 1;
            }

            // Lock keys here are built from the jedi name, while readWithFlags locks under the
            // file variable's file name.
            String fileName = (String) fileDesc.getJedi();

            recKey = recKeyIn.toString();
            int nRows = 0;


            // Flags 3 and 4 read the current record and replace field mVu in it
            if (writeFlag == 3 || writeFlag == 4) {
                WRITEVUFULLRECVAR.CLEAR();
                WRITEVUFIELDVAR.set(mVu);

                if (read(WRITEVUFULLRECVAR, fileHandle, recKeyIn, syserror) != 0) {
                    return 1;
                }

                fullRec = _session.jvHelper.REPLACE(WRITEVUFULLRECVAR, WRITEVUFIELDVAR, fullRec);

                if (writeFlag == 3) {
                    //release the lock held on the record
                    dta.release(fileName + "*" + recKey, String.valueOf(_session.getSessionID()), false);

                    if (dta.isDatabaseLockManager()) {
                        dta.markWritten(fileName + "*" + recKey);
                    }
                }
            }

            if (ConditionalBreakpointManager.INSTANCE.size() > 0) {
                _session.checkConditionalBreak("WRITE", fileHandle.toString(), recKey);
            }

            // Flags 10, 6 and 3 release the record lock after the write; flags 2 and 4 keep it.
            // Any other flag writes nothing and returns 0. In database lock-manager mode a record
            // is marked written only when at least one row was affected.
            if (writeFlag == 10 || writeFlag == 6 || writeFlag == 3) {

                // Flag 6: convert the xml record to a dynamic array
                if (writeFlag == 6) {
                    jVar dynArray = _session.VarCache.get();
                    jVar result = _session.VarCache.get();

                    fullRec.set(_session.getFunctions().XMLTODYN(fullRec, dynArray, result));
                }

                if (fileDesc.getSession() == null && (fileDesc instanceof tUnitTestTable)) {
                    ((tUnitTestTable) fileDesc).setSession(this._session);
                }

                nRows = writeRecords(fileDesc, recKey, fullRec);
                dta.release(fileName + "*" + recKey, String.valueOf(_session.getSessionID()), false);

                if (nRows > 0 && dta.isDatabaseLockManager()) {
                    dta.markWritten(fileName + "*" + recKey);
                }
            } else if (writeFlag == 2 || writeFlag == 4) {
                if (fileDesc.getSession() == null && (fileDesc instanceof tUnitTestTable)) {
                    ((tUnitTestTable) fileDesc).setSession(this._session);
                }

                nRows = writeRecords(fileDesc, recKey, fullRec);

                if (nRows > 0 && dta.isDatabaseLockManager()) {
                    dta.markWritten(fileName + "*" + recKey);
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Inserted file/recId: " + fileName +
                        "/" + recKey + " rec: " + fullRec);
            }
        } catch (SQLException e) {
            // A duplicate key under the database lock manager with a consistent connection is not
            // a failure, and neither is an update conflict on a non-SQL database. The status stays
            // 0 and the message goes into system variable 5555, which transactionEnd checks before
            // committing.
            final int errorCode = e.getErrorCode();
            if (dta.isDatabaseLockManager() && _session.getIsConsistentConnection() &&
                    dta.getDBSpecific().checkCodeInt(errorCode,
                            dta.getDBSpecific().getErrorCodeDuplicateKey(), e)) {
                logger.info("Exception occured while writing ID = {} on Table = {} inTrans={}",
                        recKeyIn.toExternalString(), fileHandle.toExternalString(),
                        dta.isTransactionStarted());
                bFail = false;
                jVar PostSystemVar = _session.setSystemVar(5555, jVarFactory.get(e.getMessage()));
                PostSystemVar.append(" on File= ").append(fileHandle).append(" RecId= ").append(recKeyIn);
            } else if (_session.getDB().getConductor().getConnection().isNonSQLDB() &&
            		dta.getDBSpecific().doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)) {
                bFail = false;
                jVar PostSystemVar = _session.setSystemVar(5555, jVarFactory.get(e.getCause().toString()));
                PostSystemVar.append(" on File= ").append(fileHandle).append(" RecId= ").append(recKeyIn);
            } else {
                logger.error("Error DB on WRITE Table= {} ID= {}  REC= {} inTrans={} at ",
                        fileHandle.toExternalString(),
                        recKeyIn.toExternalString(), fullRec.toExternalString(),
                        dta.isTransactionStarted(), e);
                bFail = true;
                if (syserror != null && !syserror.isNull()) {
                    iPSCode = e.getErrorCode();
                    syserror.set(iPSCode);
                }
                // The SQL code reaches the status only when syserror is given. Flag 4 always gives
                // 3, flag 2 gives 3 unless the code is 128, and anything else gives 1. For
                // example, WRITEU without a status variable fails with 3.
                if ((iPSCode != 128 && writeFlag == 2) || writeFlag == 4) {
                    iStatus = 3;
                } else {
                    iStatus = 1;
                }
            }

        } catch (jTableParseException e) {
            logger.error("Error DB on WRITE Table= {} ID= {}  REC= {} at {}",
                    fileHandle.toExternalString(),
                    recKeyIn.toExternalString(), fullRec.toExternalString(), e);
            bFail = true;
            if (syserror != null && !syserror.isNull()) {
                syserror.set(4096L);
            }
            iStatus = 1;
        } catch (Exception e) {
            logger.error("Error DB on WRITE Table= {} ID= {}  REC= {} inTrans= {} at",
                    fileHandle.toExternalString(), recKeyIn.toExternalString(), fullRec.toExternalString(),
                    dta.isTransactionStarted(), e);
            bFail = true;
            if (syserror != null && !syserror.isNull()) {
                syserror.set(4096L);
            }
            iStatus = 1;
        } finally {
            EventTrackerFactory.getEventTracker().trackEvent(EventType.JDBC_END);
        }
        // With immediate failure on, any failure becomes 3, and inside a transaction the
        // transaction is rolled back and the program stopped.
        if (bFail == true && immediateFailureOnDBError) {
            iStatus = 3;
            if (dta.isTransactionStarted()) {
                transactionAbort(null, 0);
                throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[]{getSession().getBasicCallStack().toString().replace("\n", "")});
            }
        }

        if (iStatus != 0) {
            logger.error("failed writing: " + recKey + " with return value " + iStatus);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("end recKeyIn:" + recKeyIn);
        }
        // Time and count are recorded for failed writes as well, but not for the early returns
        // above.
        long endTime = System.currentTimeMillis();
        _session.inputIOWriteTime += (endTime - startTime);
        _session.inputIOTime += (endTime - startTime);
        _session.inputIOWriteCount++;

        return iStatus;
    }

    /**
     * <b>purpose:</b> delete a disk file record
     *
     * @param fileDesc the file holding the record
     * @param recKey the key of the record to delete
     * @return 0 on success, 1 if the directory or the record does not exist
     */
    protected int deleteDiskFile(jTable fileDesc, jVar recKey) {
        int iStatus = 0;

        String jediFilePath = fileDesc.getJbaseFileName();

        // if HOLD file then use special delete method
        if (fileDesc.isHold()) {
            // Hold files are deleted through the session IO, which returns its own result.
            return _session.getIO().DELETE(jediFilePath, recKey.toString());
        }

        File dir = new File(jediFilePath);

        if (logger.isDebugEnabled()) {
            logger.debug("Deleting UD File\\Recid: " + jediFilePath + "\\" + recKey.toString() +
                    " fullpath : " + dir.getAbsolutePath());
        }

        if (dir.exists() == false) {
            if (logger.isDebugEnabled()) {
                logger.debug("UD File doesn't exist: " + jediFilePath +
                        " fullpath : " + dir.getAbsolutePath());
            }
            return 1;
        }

        // The key is converted to a file name, and a name that resolves outside the directory
        // returns 1 without deleting anything.
        File recFile = new File(dir, BasicConvert.convertFileNameMetaCharsToAscii(recKey.toString()));

        if (!isInsideDirectory(dir, recFile)) {
            if (logger.isDebugEnabled()) {
                logger.debug("UD File\\Recid is outside the file directory: " + jediFilePath + "\\" + recKey.toString() +
                        " fullpath : " + recFile.getAbsolutePath());
            }
            return 1;
        }

        // A missing directory or record returns 1. The result of File.delete is not checked, so a
        // delete that fails still returns 0.
        if (recFile.exists() == false) {
            if (logger.isDebugEnabled()) {
                logger.debug("UD File\\Recid doesn't exist: " + jediFilePath + "\\" + recKey.toString() +
                        " fullpath : " + recFile.getAbsolutePath());
            }
            return 1;
        }

        recFile.delete();

        if (logger.isDebugEnabled()) {
            logger.debug("UD File\\Recid deleted: " + jediFilePath + "\\" + recKey.toString() +
                    " fullpath : " + recFile.getAbsolutePath());
        }

        return iStatus;
    }

    private static boolean isInsideDirectory(File dir, File file) {
        // Same check as checkInsideDirectory, except that an IOException means "outside" instead
        // of propagating.
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

	/**
 * Database DataAccessConductor object.
 */



    /**
     * Write a record to a disk file.
     *
     * @param recKey The record key.
     * @param file A jVar holding the file descriptor.
     * @param record A jVar record.
     * @param fieldPos A field position.
     * @param error A jVar error.
     * @param writeFlags The write operation flags.
     * @param onlyClearFile Not used.
     * @return Integer result.
     */
    protected int writeDiskFile(jVar recKey, jVar file, 
    		jVar record, int fieldPos, jVar error, int writeFlags, boolean onlyClearFile) 
    {
		   
		// Returns the file-write result (0 on success). When the directory is missing and cannot
		// be created, it sets the error variable to 32768 and returns 1.
		int writeResult=0;
		
		long start=System.currentTimeMillis();
	    
		jTable fileIn = file.getFileDescriptor();
		
		String fileName = file.getFileDescriptor().getJbaseFileName();
	    
	    logger_STORAGE.debug("WRITE : invoked on {}/{} file at {} ",
				 new Object[] {fileName,recKey,(_session.getBasicCallStack().toString().replace("\n", ""))});
	    
	    File fileObject = new File(fileName);
		// The directory is created with its parents on first write, so writing to a new directory
		// file works without a CREATE-FILE.
		if (!(!fileObject.exists() && !fileObject.mkdirs())) {
	    
		    String recKeyIn = recKey.toString();
		    // The record file is named by the key with meta characters converted, under the
		    // directory. Lock keys use the raw key after the directory's base name, matching
		    // readDiskFile.
		    String recKeyInBase64 = BasicConvert.convertFileNameMetaCharsToAscii(recKeyIn);
		    File fileRecordObject = new File(fileObject,recKeyInBase64);
		    String filenameObject=fileObject.getName();
			
		    if(logger.isDebugEnabled()){
			    logger.debug("Writing File: "+fileName+" fullpath : "+fileRecordObject.getAbsolutePath());
		    }
		
		    // perform vu on existing record
			
			if (writeFlags==3 || writeFlags==4) {
				
				// Flags 3 and 4 read the current record and replace one attribute. A failed read
				// returns 1 and nothing is written.
				WRITEVUFULLRECVAR.CLEAR();
				
				WRITEVUFIELDVAR.set(fieldPos);
				
			    if (read(WRITEVUFULLRECVAR, file, recKey, error)==0) {
			
				    record=_session.jvHelper.REPLACE(WRITEVUFULLRECVAR, WRITEVUFIELDVAR, record);
				    
					if (writeFlags==3) {
						
				    	dta.release(filenameObject+"*"+recKeyIn, String.valueOf(_session.getSessionID()),false);
						
					}
				
			    } else {
			
				    return 1;
			
			    }
			
			}
		    
			if(ConditionalBreakpointManager.INSTANCE.size() > 0){
				//Check is Breakpoint required
				_session.checkConditionalBreak("WRITE", file.toString(),recKeyIn);
			}
			
			// Hold files are written through the session IO; flags 10, 6 and 3 then release the
			// lock.
			if(fileIn.isHold()) {
				
				//held file, written through the session IO

				int rcode = _session.getIO().WRITE(fileIn.getJbaseFileName(), recKeyIn, record.toString());
				if(writeFlags==10 || writeFlags==6 || writeFlags==3) {
					
					dta.release(filenameObject+"*"+recKeyIn, String.valueOf(_session.getSessionID()),false);
					
				} 
				
				writeResult=rcode;
			
			}else {
				
				//using file store
				if(writeFlags==10 || writeFlags==6 || writeFlags==3) {
				
					if(writeFlags==6) {
						
						//need to call XMLTODYN here
						jVar t1=_session.VarCache.get();
						jVar t2=_session.VarCache.get();
						
						record.set(_session.getFunctions().XMLTODYN(record,t1,t2));
					}
					
					// The last two flags are true and, for any encoding whose name lacks "UTF",
					// true as well. Flags 10, 6 and 3 release the lock after the write; 2 and 4
					// keep it; other flags write nothing and return 0.
					int rcode = Util.writeFileFromCharArray(fileRecordObject, record.toCharArray(), fileIn.getFileEncoding(), true, !fileIn.getFileEncoding().toUpperCase().contains("UTF"), null);
					
					dta.release(filenameObject+"*"+recKeyIn, String.valueOf(_session.getSessionID()),false);
					
					writeResult=rcode;
				
				}
		    
				if(writeFlags==2 || writeFlags==4) {
		    
					int rcode = Util.writeFileFromCharArray(fileRecordObject, record.toCharArray(), fileIn.getFileEncoding(), true, !fileIn.getFileEncoding().toUpperCase().contains("UTF"), null);
		
					writeResult=rcode;
				
				} 
			
		    }
		    
		    if(logger.isDebugEnabled()){
		    	logger.debug("writeDiskFile: Inserted file/recId: "+fileRecordObject + "/"+ recKeyIn + " rec: "+ record );
		    }

			if(writeResult!=0) {
		       	
				logger.error("failed writing: "+ recKeyIn + " with return value "+writeResult);
				
			}
				    			
		    if(logger.isDebugEnabled()){
		    logger.debug("end recKeyIn:"+recKey);
		    }
		    
			// The timing covers successful and failed file writes alike, but not the early return
			// of a failed attribute read.
			long stop = System.currentTimeMillis();
			_session.inputIOWriteTime+=(stop-start);
			_session.inputIOTime+=(stop-start);
			_session.inputIOWriteCount+=1;
	    	return writeResult;
	    }
	    else
	    {
	    	if(error!=null && !error.isNull()) error.set(32768L);
	    	writeResult=1;
	        logger.error("Error Writing File: "+fileName+" fullpath : "+fileObject.getAbsolutePath());
	    }
	    return writeResult;
    }

    public int readDiskFile(jTable fileObject, jVar jVarToReadInto, jVar recKey, int fieldPos, jVar error, int readOperationFlags,int readFlags,String options) {
    	
    	int writeResult=0;
    	long start=System.currentTimeMillis();
    	String fileName = fileObject.getJbaseFileName();
    	String recKeyIn = recKey.toString();
    	
    	int readLockFlag = 0;
    	
		// Bit 4 of readFlags turns a failed lock into return value 2 instead of 1 and is passed
		// inverted to the lock call.
		if((readFlags & 4) == 4) {
			
			readLockFlag = 1;
			
		}
		       
        if (fileName == null) { 
        	
        	// Without a jbase name, the jedi name serves as the path.
        	fileName = fileObject.getJedi().toString();
        	
        }
        
        logger_STORAGE.debug("READ : invoked on {}/{} file at {} ",new Object[] {fileName,recKeyIn,
     		   (_session.getBasicCallStack().toString().replace("\n", ""))});
        
        logger.debug("Reading disk file: "+fileName);
        File file=new File(fileName);

		// Hold files are read even when no directory exists at the resolved path.
		if (file.exists() || fileObject.isHold()) {
 
		    if(ConditionalBreakpointManager.INSTANCE.size() > 0){
		    	
			    //Check is Breakpoint required
		    	_session.checkConditionalBreak("READ", fileName,recKeyIn);
			
		    }
		    
		    CharArray record=null;
		    
		    switch(readOperationFlags) {
		    	case 2 : 
		    	case 4 :
		    	case 5 : {
		    		
		    		boolean lockSuccess;

		    		String basefileName = file.getName();
		    		// Directory locks use the directory's base name plus "*key". With the database
		    		// lock manager and OPTOMIZE_DB_LOCKING, the jTable overload is used and only
		    		// its lock status is checked.
		    		if (dta.isDatabaseLockManager() && OPTOMIZE_DB_LOCKING){
	    				lockSuccess = dta.lock(fileObject, basefileName+"*"+recKeyIn, String.valueOf(_session.getSessionID()), readLockFlag == 0,true).isLockedReturnStatus();    		
	    			}else {	
		    		//aquire a lock for this file
		    		lockSuccess = dta.lock(basefileName+"*"+recKeyIn, String.valueOf(_session.getSessionID()),
													(readLockFlag == 0),true);
	    			}
		    		
		    		// After a successful lock, control falls through into the read cases below; a
		    		// failed lock returns before reading.
		    		if (lockSuccess) {
		    			_session.getStatisticsLocks().incLock();
		    		} else {
			    		
			    		if(readLockFlag != 0) {
				    		
				    		writeResult=2;
				    		
			    		} else {
			    			
			    			writeResult=1;
			    			
			    		}
		    			
		    			return writeResult;
		    			
		    		}		   			    		
		    		
		    	}
		    	case 1 : 
		    	case 3 :
		    	case 8 : {
		    		
		    		// A directory named PROC returns session statistics instead of a record:
		    		// attributes 18 to 24 hold the open, read, write, delete, clear-file, perform
		    		// and input counts, and attribute 14 holds the JVM's used memory.
		    		if (file.getName().equals("PROC")){
	                    //don't read as file record is not relevant for PROC
	                    jVarToReadInto.set(18,0,0,Long.valueOf(_session.getStatisticsDatabase().getOpenCount()),null);
	                    jVarToReadInto.set(19,0,0,Long.valueOf(_session.getStatisticsDatabase().getReadCount()),null);
	                    jVarToReadInto.set(20,0,0,Long.valueOf(_session.getStatisticsDatabase().getWriteCount()),null);
	                    jVarToReadInto.set(21,0,0,Long.valueOf(_session.getStatisticsDatabase().getDeleteCount()),null);
	                    jVarToReadInto.set(22,0,0,Long.valueOf(_session.getStatisticsDatabase().getClearFileCount()),null);
	                    jVarToReadInto.set(23,0,0,Long.valueOf(_session.getStatisticsRuntime().getPerformCount()),null);
	                    jVarToReadInto.set(24,0,0,Long.valueOf(_session.getStatisticsRuntime().getInputCount()),null);
	
	                    // This value is memory in use, total minus free.
	                    long usedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());						  
	                    jVarToReadInto.set(14,0,0,Long.valueOf(usedMemory),null);				
			  
			  
		    		} else {
						       
			    		//clean recKey before working out the path
			    		String safeRecKeyIn=BasicConvert.convertFileNameMetaCharsToAscii(recKey.toString());
			    		
			    		// Bits 2 or 8 of readFlags set this flag, and its inverse is passed as the
			    		// final argument to readFileInCharArray.
			    		boolean readFlag=((readFlags & 2)==2) || ((readFlags & 8)==8);

			    		if(fileObject.isHold()) {
			    				
			    			
			    			CharArray dbData = _session.getIO().READ(fileObject.getJbaseFileName(), recKey.toString());
			    			if(dbData != null) {
			    				
			    				jVarToReadInto.set(dbData);
			    				
				    			if(readOperationFlags==4 || readOperationFlags==3) {
				    			
				    				jVarToReadInto.set(_session.jvHelper.get(jVarToReadInto,fieldPos,true));
					    		
				    			}
						    			
				    			writeResult=0;
			    				
			    			}else {
			    				
			    				writeResult=1;
			    				// A missing record returns 1 and sets the error variable to 128.
			    				if(error!=null && !error.isNull()) error.set(128L);
			    				
			    			}
			    			
			    		}else {
			    			
			    			
			    			// The record file is read with the UD size limit, the file's encoding,
			    			// and the non-UTF flag computed from its name.
			    			record=Util.readFileInCharArray(new File(file,safeRecKeyIn), UD_MAX_SIZE, !fileObject.getFileEncoding().toUpperCase().contains("UTF"), fileObject.getFileEncoding(),false,null,!readFlag);

			    			if(record!=null) {

			    				jVarToReadInto.set(record);
			    			
				    			if(readOperationFlags==8) {
				    				
				    				//need to call DYNTOXML here
				    				jVar t1=_session.VarCache.get();
				    				jVar t2=_session.VarCache.get();
				    				
				    				jVarToReadInto.set(_session.getFunctions().DYNTOXML(jVarToReadInto,t1,t2));
				    				
				    			}

			    			
				    			if(readOperationFlags==4 || readOperationFlags==3) {
				    				
				    				jVarToReadInto.set(_session.jvHelper.get(jVarToReadInto,fieldPos,true));
					    		
				    			}
						    			
				    			writeResult=0;
			    				
			    			}else {
			    				
			    				writeResult=1;
			    				if(error!=null && !error.isNull()) error.set(128L);
			    				
			    			}
			    			
			    		}
	    				
			    		
	    			}
		    		
		    		break;
		    		
		    	}

	    			
		    	default : {
		    			
		    		break;
		    			
		    	}
		    	
		    }

		    // After a successful read under test, the application test runner can replace the
		    // loaded data with mocked data.
		    if(writeResult==0 && _session.getApplicationTestRunner() != null) {
    		
		    	//under testing
		    	
    			_session.getApplicationTestRunner().processMockedData(fileName, recKey, jVarToReadInto);

	    	}
		    
		    if (logger.isDebugEnabled() && record!=null) {
		    	logger.debug("record retrieved: " + jVarToReadInto.toCharArray());
		    }
		    
		    
	        if(logger.isDebugEnabled()){
	            logger.debug("end readWithFlags recKey: "+recKey);
	        }
	
	        long stop = System.currentTimeMillis();
	        if(_session != null){
		        _session.inputIOReadTime +=(stop-start);
		        _session.inputIOTime +=(stop-start);
		        _session.inputIOReadCount +=1;
	        }
	        
			
	    }else {
	    		
	    	// A missing directory sets the error to 32768 and returns 3 when bit 8 of readFlags is
	    	// set and 1 otherwise, with no timing recorded.
	    	if(error!=null && !error.isNull()) error.set(32768L);
	    	
    		if((readFlags & 8) == 8) {
	    		
    			writeResult=3;
    			
    		} else {
    			
    			writeResult=1;
    			
    		}
	    	
	    	if(_session != null && _session.getBasicCallStack() != null) {
	    		logger.warn("Failed to read disk file: file does not exist "+file.getAbsolutePath()+" at "+(_session.getBasicCallStack().toString().replace("\n", "")) );
	    	} else {
	    		logger.warn("Failed to read disk file: file does not exist "+file.getAbsolutePath());
	    	}
	    	
	    }

        return(writeResult);

    }
    


	protected int readWithFlags(jVar jVarToReadInto, jVar fileIn, jVar recKeyIn, int fieldPos, jVar error, int readFlags,int readTypeFlags,String options) {

    	EventTrackerFactory.getEventTracker().countEvent(Counter.JDBC_READ).trackEvent(EventType.JDBC_START);
        
        int writeResult=0;
    	long start=System.currentTimeMillis();
    	// The target is emptied first, so every failure leaves it as an empty string.
    	jVarToReadInto.set("");
    	
    	String RtnFileName = fileIn.getFileName();
         
        String recKey = recKeyIn.toString();
              
        if(logger.isDebugEnabled()){
        	logger.debug("file: "+RtnFileName+" recKey: "+recKeyIn+" flags: "+readFlags+" readTypeFlags: "+readTypeFlags);
        }
        
        CharArray record = null;

    	int readLockFlag = 0;
    	
		// Bit 4 of readTypeFlags marks a READU with a LOCKED clause, and bit 8 selects 3 instead
		// of 1 on several failures.
		if((readTypeFlags & 4) == 4) {
			
			readLockFlag = 1;
			
		}
		
        try{

        	jTable fileDescriptor=fileIn.getFileDescriptor();

        	// A missing descriptor returns 1 or 3 when immediate failure is off, and throws when
        	// it is on. Under a TUT run with immediate failure on, execution continues, and the
        	// null record then sets the result to 1.
        	if(fileDescriptor==null) {
        		
				if(error!=null && !error.isNull()) error.set(32768L);
				
	    		if((readTypeFlags & 8) == 8) {
		    		
	    			writeResult=3;
	    			
	    		} else {
	    			
	    			writeResult=1;
	    			
	    		}

	    		
	    		logger.error("null fileDescriptor  failed to read: "+recKeyIn+" / "+RtnFileName+" at "+(_session.getBasicCallStack()!=null ? _session.getBasicCallStack().toString().replace("\n", ""):"N/A"));

				
	    		if(!immediateFailureOnDBError) {
	    			
		    		return(writeResult);
		    		
	    		} else if (!_session.isRunningTut()) {
	    			//database does not know about this file, it is not initialized
	    			throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_NOT_FILE_VAR, new Object[] {new IOException("Variable is not an opened file descriptor")} );	    			
	    		}
				
        	} else {
        		
	        	if(ConditionalBreakpointManager.INSTANCE.size() > 0){
					//Check is Breakpoint required
					_session.checkConditionalBreak("READ", fileIn.toString(),recKey);
				}
				      
	 	        switch(readFlags){
	 	        
	 		    	case 2 : 
	 		    	case 4 :
	 		    	case 5 : {
	 		    		
	 	        		// An empty key is locked as "null", so the lock key becomes "file*null",
	 	        		// and the read then returns 1 with an error message.
	 	        		if(recKey.length() == 0) {
	 		    			recKey="null";
	 		    		}
	 	        		         		
	 		    		//aquire a lock for this record
	 		    		LockRecord recordFromDB = null;
	 		    		boolean lockSuccess;
	 		    		// The optimized lock also fetches the record into the returned LockRecord,
	 		    		// which the read below reuses instead of reading a second time.
	 		    		if (dta.isDatabaseLockManager() && OPTOMIZE_DB_LOCKING){
	 		    			
	 		    			recordFromDB = dta.lock(fileDescriptor, RtnFileName+"*"+recKey, String.valueOf(_session.getSessionID()), readLockFlag == 0, false);
	 		    			lockSuccess = recordFromDB.isLockedReturnStatus();
	 		    		}else {
	 		    			lockSuccess = dta.lock(RtnFileName+"*"+recKey, 
	 		    			String.valueOf(_session.getSessionID()),
	 						(readLockFlag == 0));
	 		    			
	 		    		}
	
	 	        		if (lockSuccess) {
		 			    	
	 		    			_session.getStatisticsLocks().incLock();
		 			    	
		 			    	if(fileDescriptor.getSession()==null && fileDescriptor instanceof tUnitTestTable) {
		 			    		
		 			    		//used by tut
		 			    		((tUnitTestTable)fileDescriptor).setSession(_session);
		 			    		
		 			    	}
		 	 			    
		 		 			if(recKey.equals("null")) {
					    		
		 		    			//should report an error for null recordkeys
		 		    			
					    		if(error!=null && !error.isNull()) error.set("RECID passed for read is NULL");
					    		
					    		writeResult=1;
					    		
							    logger.warn("Null RECID failed to read: "+recKeyIn+" / "+RtnFileName+" at "+(_session.getBasicCallStack()!=null ? _session.getBasicCallStack().toString().replace("\n", ""):"N/A"));
	
					    		return(writeResult);
					    		
					    	}
	
			 			    // The record is read through the table unless the lock call already
			 			    // fetched it. Unit-test tables use readLocked, and a
			 			    // tUnitTestLockedException there returns 2.
			 			    if(fileDescriptor instanceof tUnitTestTable || !dta.isDatabaseLockManager() || !OPTOMIZE_DB_LOCKING){
	 		 			    	
	 		 			    	
	 		 			    	//read record using fileDescriptor.read method
	 		 			    	
	 		 			    	if(fileDescriptor instanceof tUnitTestTable) {
	 		 			    		
	 		 			    		try {
	 		 			    			
	 		 			    			record=((tUnitTestTable)fileDescriptor).readLocked(recKey,options,readFlags);
	 		 			    			
	 		 			    		} catch (tUnitTestLockedException e) {
	 		 			    			
	 		 			    			//lock fail
	 		 					    	return(2);
	 		 			    			
	 		 			    		}
	 		 			    		
	 		 			    	} else {
	 		 			    		
	 		 			    		record=fileDescriptor.read(recKey,options,readFlags);
	 		 			    		
	 		 			    	}
	 		 			    	
	 		 			    }else{
	 		 			    	
	 		 			    	//get the data pre-fetched from the lockRecord;
	 		 			    	
	 		 			    	record=recordFromDB.getRecord();
	 		 			
	 		 			    }
	 		    		
	 			    		if(record!=null) {
	 			    			
	 				    		if(error!=null && !error.isNull()) error.set(0L);
	 					    			
	 			    		} else {
	 			    			
					    		writeResult=1;
					    		
					    		if(error!=null && !error.isNull()) error.set(128L);
	 							    			
	 			    		}
	 	    		    			
	 		    		} else {
	
	 	    		    	// A failed lock with the LOCKED clause returns 2. Without that clause,
	 	    		    	// an inconsistent session connection throws a lock-manager error;
	 	    		    	// otherwise the call returns 2.
	 	    		    	if(readLockFlag != 0) {
	
	 		    		    	if(recKey.equals("null")) {
	 					    		
	 		    		    		//should report an error for null recordkeys
	 					    		
	 	    		    			if(error!=null && !error.isNull()) error.set("RECID passed for read is NULL");
	 					    		
								    logger.warn("Null RECID failed to read: "+recKeyIn+" / "+RtnFileName+" at "+(_session.getBasicCallStack()!=null ? _session.getBasicCallStack().toString().replace("\n", ""):"N/A"));
	 		    		    	}
	 		    		    	
	 		    		    	return(2);
	 	    		    	}
	 	    		    		
	 	    		    	if (!_session.getIsConsistentConnection()) {
	 	    		    					    		    	
	 	    		    		writeResult=3;
	 	    		    			
	 	    		    		logger.error("Failed to acquire lock(READU) without LOCKED clause : Table="+fileIn.toExternalString()+" ID="+recKeyIn.toExternalString());
	 	    		    			
	 	    		    		throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[] {new IOException("Failed to acquire lock(READU) without LOCKED clause : Table="+fileIn.toExternalString()+" ID="+recKeyIn.toExternalString())} );
	 	    		    			
	 	    		    	}
	 	    		    	
	 				    	writeResult=2;
	 		        	 
	 				    	return(writeResult);    	
	 		    			
	 		    		}
	 	        		
	 	        		break;
	 		    	}
	 		    	case 1 : 
	 		    	case 3 :
	 		    	case 8 : {
	
	 		    		// Reads without a lock reject an empty key with 1 and an error message
	 		    		// before reaching the table.
	 		    		if(recKey.length() == 0) {
	 		    			
	 		    			if(error!=null && !error.isNull()) error.set("RECID passed for read is NULL");
	 		    			
						    logger.warn("Null RECID failed to read: "+recKeyIn+" / "+RtnFileName+" at "+(_session.getBasicCallStack()!=null ? _session.getBasicCallStack().toString().replace("\n", ""):"N/A"));
	 		    			
	 		    			return(1);
	 		    		}
	 		    		
	 		    		if(fileDescriptor.getSession()==null && fileDescriptor instanceof tUnitTestTable) {
	 			    		
	 			    		//used by tut
	 			    		((tUnitTestTable)fileDescriptor).setSession(_session);
	 			    		
	 			    	}
	
						record=fileDescriptor.read(recKey,null);
	 		    		
		    			if(record==null) {
	
							writeResult=1;
							
							if(error!=null && !error.isNull()) error.set(128L);
							
			    		}
	 
	 		    		break;
	 		    		
	 		    	}
	 		    		
	 		    	default : {
	 		    			
	 		    		break;
	 	    			
	 		    	}
	 	    	
	 	        }
        	}
 	        
	    	// After a successful read the target gets the record. The test runner may then replace
	    	// it with mocked data, flag 8 converts it to XML, and flags 3 and 4 keep only
	    	// attribute fieldPos.
	    	if(record!=null) {

	    		jVarToReadInto.set(record);
	    		
			    if(_session.getApplicationTestRunner() != null) {
			    	
	    			_session.getApplicationTestRunner().processMockedData(fileIn, recKeyIn, jVarToReadInto);
	    			
	    		}

	    		
	    		if(readFlags==8) {
					
					//need to call DYNTOXML here
					jVar t1=_session.VarCache.get();
					jVar t2=_session.VarCache.get();
					
					jVarToReadInto.set(_session.getFunctions().DYNTOXML(jVarToReadInto,t1,t2));
					
				}
				
				if(record!=null && (readFlags==4 || readFlags==3)){
					jVarToReadInto.set(_session.jvHelper.get(jVarToReadInto,fieldPos,true));
    			}	    		
	    		
		    }else {
		    	
		    	writeResult=1;
		    	
		    }

		    if (logger.isDebugEnabled() && record != null){
		    	logger.debug("record retrieved: " + jVarToReadInto.toCharArray());
		    }
		    
	        }catch(SQLException ex){
	        	
	        	// With the LOCKED-clause bit, database messages matched by containsMessage with 2
	        	// or 6 count as a lock conflict and return 2.
	        	if((readTypeFlags & 4)==4 && (dta.getDBSpecific().containsMessage(ex,2) || dta.getDBSpecific().containsMessage(ex,6))){
	        		
	        		writeResult=2;
	        		
	        	} else if(((readTypeFlags & 8)!=8) && !immediateFailureOnDBError || dta.getDBSpecific().doesSqlErrorMatch(ex, JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_DOESNT_EXIST)) {
	        		
 			    	if(error!=null && !error.isNull()) error.set(4096L);
 			    	
 			    	if( ((readTypeFlags & 8)==8) &&
 			    			!dta.getDBSpecific().doesSqlErrorMatch(ex, JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_DOESNT_EXIST) ) {
 			    		
	 			    	logger.error("failed reading.",ex);

 			    		writeResult=3;
 			    		
 			    	} else {
 			    		
	 			    	logger.warn("failed reading.",ex);

 			    		writeResult=1;
 			    		
 			    	}
	        		
	        	} else {
	        		
			    	logger.error("failed reading file/rec:" + RtnFileName + "/" +recKey, ex);
			    	
			    	// Otherwise, with immediate failure on, the result is 3, and an open
			    	// transaction is rolled back and the program stopped.
			    	if(immediateFailureOnDBError) {
			    		
			    		writeResult=3;
			    		
			    		logger.error("Error DB on READ Table= {} ID={} inTrans={}", new Object[] { fileIn.toExternalString(), recKeyIn.toExternalString(),dta.isTransactionStarted(),ex });

			    		if(dta.isTransactionStarted()) {
			    			
			    			transactionAbort(null, 0);
			    			
			    			throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[] {getSession().getBasicCallStack().toString().replace("\n", "")});

			    		}
			    		
			    	} else {
		    				    		
				    	if(error!=null && !error.isNull()) error.set(4096L);
				    	
			    		writeResult=3;
			    		
			    	}   
 
	        	}

	        } catch (DeadLockRuntimeException e){
	        	
	            // Deadlock, session expiration, lock-manager connection and not-a-file-variable
	            // errors are rethrown. Any other exception sets the error to 4096 and returns 3
	            // with bit 8, 1 without.
	            logger.error("Deadlock detection : " + e.getBasicStackTrace());
	 
                throw (e);
 
	        } catch (SessionExpirationException e){
	        	
	          throw (e);
		    	

	        } catch (Exception ex) {

	        	logger.error("Exception in readWithFlags. FileName {}, recId {}", new Object[] {fileIn.toExternalString(), recKeyIn.toExternalString(), ex});

		        	if( ex instanceof DatabaseRuntimeException && 
		        			((((DatabaseRuntimeException) ex).getErrorNumber() == BasicErrors.ERROR_LOCKMANAGER_CONNECTION.getInternalErrorNum()) ||
		        			((DatabaseRuntimeException) ex).getErrorNumber() == BasicErrors.ERROR_DATABASE_NOT_FILE_VAR.getInternalErrorNum()) ) {
		        		 throw (ex);
		        	}
		        	else{
			    	if(error!=null && !error.isNull()) error.set(4096L);
			    	
			    	if((readTypeFlags & 8) == 8) {
			    		
		    			writeResult=3;

			    	} else { 
		    			
			    		writeResult=1;
			    		
			    	}
		        	}
    	        
	    		} finally{
	    			EventTrackerFactory.getEventTracker().trackEvent(EventType.JDBC_END);
	    		}
        
        if(writeResult!=0) {
       	
			logger.warn("failed reading:: " + recKeyIn + "(" + RtnFileName + ") with return value "+writeResult);
			
		}
        
   			    			
        if(logger.isDebugEnabled()){
            logger.debug("end readWithFlags recKey: "+recKeyIn);
        }
 
        // Time and count are recorded for every read that reaches this point, including failed
        // ones; the early returns above skip it.
        long stop = System.currentTimeMillis();
        _session.inputIOReadTime +=(stop-start);
        _session.inputIOTime +=(stop-start);
        _session.inputIOReadCount +=1;
 
     	return(writeResult);
 	 
 	}

	protected String getFileFromExecuteSelect(String s) {
		 
		// Returns the second space-separated word, so "SELECT CUST WITH X" and "SELECT CUST" both
		// give CUST. A command without a space after a non-empty first word gives null.
		int spaceIndex = s.indexOf(' ');

		if (spaceIndex > 0){
		    s = s.substring(spaceIndex).trim();
		    // find the next space
		    spaceIndex = s.indexOf(' ');

		    String filename = null;
		    if (spaceIndex != -1) {
			filename = s.substring(0,spaceIndex).trim();
		    } else {
			filename = s;
		    }
		    return filename;
		}
		 
		return null;
	     
	}

	   protected String readJBase(ResultSet rs) throws SQLException
	    {
	        // Reads the XMLRECORD column of the current row as a string.
	        return rs.getString("XMLRECORD");      
	 }


	    @Override
	    public T24JDBCConnection getConnectionAPI() {
	    	return dta.getConnectionAPI();
	    }

    @Override
    public T24JDBCConnection getConnection() {
        return dta.getConnection();
    }

    @Override
    public T24JDBCConnection getConnection(boolean create) {
        return dta.getConnection(create);
    }

    public boolean resetConnection() {
        return dta.resetConnection();
    }

    @Override
    public String getDriver() {
        return driver;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public boolean isTransactionStarted() {
        // Without a database there can be no transaction; otherwise the executor's state is
        // reported.
        if (_session.isRunWithoutDatabase())
            return false;

        if (dta != null)
            return dta.isTransactionStarted();
        return false;
    }

    @Override
    public DataAccessExecutor getDta() {
        return this.dta;
    }

    @Override
    public boolean isConnected() {
        return dta.isConnected();
    }

    private boolean CheckIsRightjustifiedTable(String tablename) {
        jVar filevar = jVarFactory.get("F.STANDARD.SELECTION");

        jVar ttNameDict = jVarFactory.get();
        jVar table = jVarFactory.get();
        jVar voc;
        voc = jVarFactory.get();

        try {
            // Reduces the VOC id to its application name: text after the first "." and before the
            // next "$". For example "FBNK.CUSTOMER$HIS" becomes CUSTOMER.
            String nativeTableDetails = tablename;
            int tablesuffixpos1 = nativeTableDetails.indexOf(".");
            if (tablesuffixpos1 > 0) {
                nativeTableDetails = tablename.substring(tablesuffixpos1 + 1);
                int tablesuffixpos2 = nativeTableDetails.indexOf("$");
                if (tablesuffixpos2 > 0)
                    nativeTableDetails = nativeTableDetails.substring(0, tablesuffixpos2);
            }
            // An empty variable as first argument opens F.STANDARD.SELECTION as a data file. The
            // record's attribute 6, value 1, subvalue 1 ending in "R" means right-justified keys.
            // Any failure or non-zero result gives false.
            int ret1 = open(voc, filevar, ttNameDict, voc);
            switch (ret1) {
            case 0: {
                int ret2 = read(table, ttNameDict, jVarFactory.get(nativeTableDetails), voc);
                switch (ret2) {
                case 0: {
                    if (_session.jvHelper.EXTRACT(table, 6, 1, 1).toString().endsWith("R"))
                        return true;
                    else
                        return false;
                }
                default:
                    return false;
                }
            }
            default:
                return false;
            }
        }catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets the event (commit capture) flags of the table's VOC entry
     * according to the given mode and stores the updated entry.
     *
     * @param tableName
     */
	@Override
	public String UpdateCommitCapture(String tableName, String updateStatement) {
		String errorCode = null;
		VocParams vocParams;
		try {
			// "U" enables events, "Y" enables events and delete events, and any other value
			// disables events without touching the delete-event flag. The mode is also passed in
			// the VOC parameters of the update.
			T24JDBCConnection con = _session.getDB().getConductor().getConnection();
			jTableDescriptor td = _session.getDB().getVoc().getVocItem(con.getDbSpecific(), tableName, con);
			if (updateStatement.equals("U")) {
				td.dfSetEventEnabled(true);
			} else if (updateStatement.equals("Y")) {
				td.dfSetEventEnabled(true);
				td.dfSetDeleteEventEnabled(true);
			} else
				td.dfSetEventEnabled(false);

			String tschema = td.getSchema();
			String tdatabase = td.getDatabase();
			vocParams = new VocParams(tdatabase, tschema, updateStatement);
			_session.getDB().getVoc().updateVocElement(con.getDbSpecific(), td, con, true, vocParams);
		} catch (Exception e) {
			// Returns null on success and the exception message otherwise.
			errorCode = e.getMessage();
		}
		return errorCode;
	}

    private int writeRecords(jTable table, String recordId, jVar data) throws SQLException, jTableParseException {

        int WRITEs = 0;
        boolean insertOnly = false;
        // Under the database lock manager with a consistent connection, the executor can report
        // that the record does not exist yet. The write is then made in insert-only mode (mode 1,
        // true) instead of the general mode (0, false).
        if ( dta.isDatabaseLockManager() && _session.getIsConsistentConnection() ) {
            String uniqueTag = table.getTableName() + "*" + recordId;
            insertOnly = dta.checkRecordIsNonExisting(uniqueTag);
        }

        // records known not to exist yet are written in insert-only mode
        if (insertOnly) {
            WRITEs = table.write(data, recordId,
                    1, true);
        } else {
            WRITEs = table.write(data, recordId,
                    0, false);
        }
        return WRITEs;

    }

    /**
     * This method executes the EXECUTE SELECT statement on UD files
     */
    private jSelectList executeUDWithConditions(JQLtoSQLResult jqlToSQLResult, String fileName) {

        // Filters every key of a directory file by the conditions of the converted SQL. A failure
        // is logged and returns the list as far as it got.
        jSelectList udUnselectedResults = new jSelectList();
        try {
            List<String> JQLFields = null;
            String fColumnName = "RECID";
            String SUBSTRINGS = "tafjsubstrings";
            jVar udSelectTarget = jVarFactory.get();
            JQLFields = new ArrayList<String>();
            jVar udFileTarget = jVarFactory.get();
            jVar fileName_JVAR = jVarFactory.get(fileName);
            // The file is opened and fully selected first; the conditions are then applied to that
            // key list in Java.
            open(null, fileName_JVAR, udFileTarget, null);
            select(udFileTarget, udSelectTarget, null);
            String finalSQLStatement = jqlToSQLResult.getPropertyS("SQLStatement");
            // The text from " FROM " onwards is split on the lowercase " and ", so each token
            // holds one condition.
            String tableName = finalSQLStatement.substring(finalSQLStatement.indexOf(" FROM "));
            List<String> sqlTokens = new ArrayList<String>();
            if (tableName.indexOf(" and ") > 0)
                Collections.addAll(sqlTokens, tableName.split(" and "));

            if (sqlTokens.size() == 0) {
                sqlTokens.add(tableName);
            }
            for (String token : sqlTokens) {
                // Each token with a "?" yields either its tafjsubstrings spec without brackets and
                // quotes, or the operator text between RECID and "?". For example "WHERE (RECID
                // LIKE ?)" yields LIKE.
                if (token.indexOf("?") > 0) {
                    int indexSUBSTRINGS = token.indexOf(SUBSTRINGS);
                    String fieldName = "";
                    if (indexSUBSTRINGS > 0) {
                        fieldName = token.substring(indexSUBSTRINGS, token.indexOf(")") + 1).replace("(", "")
                                .replace(")", "").replace("'", "");
                    } else {
                        fieldName = token.replace("(", "")
                                        .replace(")", "");
                        fieldName = fieldName.substring(fieldName.indexOf(fColumnName) + fColumnName.length(),
                                fieldName.indexOf("?")).trim();
                    }

                    JQLFields.add(fieldName);

                }
            }

            udUnselectedResults = udSelectTarget.getSelectList();

            int fieldCounter = -1;
            for (String arg : JQLFields) {
                String EXECUTE_ARGUMENT = "";
                String fieldNameOrRegex = null;
                fieldCounter++;
                // Conditions are paired with JQL values by position. Backslashes are removed, and
                // for LIKE and NOT LIKE "%" becomes "...", so "AB%" is matched as "AB...".
                EXECUTE_ARGUMENT = jqlToSQLResult.JQLValue.elementAt(fieldCounter).replace("\\", "");
                switch (arg) {
                case "LIKE":
                    fieldNameOrRegex = EXECUTE_ARGUMENT.replace(
                    Character.toString('%'), "...");
                    udUnselectedResults = refineUDResults(udUnselectedResults, "C", fieldNameOrRegex);
                    break;
                case "NOT LIKE":
                    fieldNameOrRegex = EXECUTE_ARGUMENT.replace(Character.toString('%'),
                    "...");
                    udUnselectedResults = refineUDResults(udUnselectedResults, "UC", fieldNameOrRegex);
                    break;
                case "=":
                    fieldNameOrRegex = EXECUTE_ARGUMENT;
                    udUnselectedResults = refineUDResults(udUnselectedResults, "EQ", fieldNameOrRegex);
                    break;
                case "!=":
                case "<>":
                    fieldNameOrRegex = EXECUTE_ARGUMENT;
                    udUnselectedResults = refineUDResults(udUnselectedResults, "NE", fieldNameOrRegex);
                    break;
            default:
                if (arg.startsWith(SUBSTRINGS)) {
                    udUnselectedResults = refineUDResults(udUnselectedResults,
                            arg, EXECUTE_ARGUMENT);
                }

                break;
            }
            }

        }catch (Exception e){
            logger.error("Error occured during EXECUTE SELECT on an UD file - SQL {}", jqlToSQLResult.getPropertyS("SQLStatement") , e);
        }
        return udUnselectedResults;
    }

    /**
     * Filters the select list by the given mode: matches (C), does not match (UC),
     * equal (EQ), not equal (NE), or a field value given as a comma-separated spec
     */
    private jSelectList refineUDResults(jSelectList selectList, String MODE, String fieldNameOrRegex) {
        jSelectList finalList = new jSelectList();
        // Builds a new list and keeps the input order of the ids that pass. C and UC use MATCHES,
        // EQ and NE compare the exact text, and any other mode is split on commas, with its second
        // and third parts passed to fGet and compared with the value.
        for (Iterator iterator = selectList.iterator(); iterator.hasNext();) {
            String id = (String) iterator.next();
            switch (MODE) {
                case "C":
                    if (_session.getFunctions().MATCHES(jVarFactory.get(id), jVarFactory.get(fieldNameOrRegex)).toBoolean())
                        finalList.put(id);
                    break;
                case "UC":
                    if (!_session.getFunctions().MATCHES(jVarFactory.get(id), jVarFactory.get(fieldNameOrRegex)).toBoolean())
                        finalList.put(id);
                    break;
                case "EQ":
                    if (id.equals(fieldNameOrRegex))
                        finalList.put(id);
                    break;
                case "NE":
                    if (!id.equals(fieldNameOrRegex))
                        finalList.put(id);
                    break;
                default:
                    String[] parser = MODE.split(",");
                    if (_session.jvHelper.fGet(jVarFactory.get(id), parser[1].trim(), parser[2].trim()).equals(fieldNameOrRegex))
                        finalList.put(id);
                    break;
            }
        }
        return finalList;
    }

    private boolean createIndexStatmentsForDESTables(TableType tableType, String tableName) {
        // Only DES_EVENTS tables get indexes. Each index statement runs outside the transaction,
        // and a failing one is logged without stopping the rest; the method always returns true.
        if (TableType.DES_EVENTS == tableType) {
            List <String> createIndexList = dta.getDBSpecific().getIndexStatementsForDESTables(tableName);
            for (String indexStatement : createIndexList){
                try {
                    logger.info("Creating index for DES table : {} ",  indexStatement);
                    dta.executeNonTransactionalSQL(indexStatement);
                } catch (Exception e) {
                    logger.error("Error creating index for DES table : {}", indexStatement, e );
                }

            }
        }

        return true;
    }
}

package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.UniqueIdParams;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class implements all T24 data instructions to a JDBC compliant database.
 *
 */
public class JDBCDataAccessConductor implements IDataAccessConductor, ConstantsSystem {

	 static final Logger logger = LoggerFactory.getLogger("DATABASE");
	 static final Logger jql_logger = LoggerFactory.getLogger("JQL");
    static final Logger loggerRO=LoggerFactory.getLogger("DATABASE_RO");
    static final Logger logger_STORAGE=LoggerFactory.getLogger("STORAGE");

    protected final DataAccessExecutor dta;

    /**
     * These scratch variables are shared by readlist, writelist and writevu and are cleared before
     * each use.
     */
    private final jVar SAVEDLISTS = jVarFactory.get("&SAVEDLISTS&");
    private static final jVar NULLVAR = jVarFactory.get((String) null);

    private jVar READLISTVAR = jVarFactory.get();
    private jVar WRITELISTVAR = jVarFactory.get();
    /**
     * The command text used by writelist to create the &SAVEDLISTS& file when it cannot be opened.
     */
    private jVar WRITELISTEXECVAR = jVarFactory.get("CREATE-FILE " + SAVEDLISTS + " 1 1");
    private jVar WRITEVUVAR = jVarFactory.get();

    protected final jSession _session;

    // Re-sort SSELECT results on DB2 so that they come in the same order as on Oracle
    private static boolean SORT_LIKE_ORACLE = false;

    // Stop the program when starting, ending or aborting a transaction fails
    private static boolean immediateFailureOnDBError = false;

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
    		// In database locking mode, READU on a directory file throws instead of reading.
    		if (dta.isDatabaseLockManager()) {
    			// Record locks on a directory file are not supported in database locking mode
    			throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_READU_ON_DIRECTORY,
    					new Object[] {new IOException(" FileName/Record : "+file+" / "+id)});

    		}
    		// Directory reads pass the fixed value 2 instead of the caller's lockMode.
    		return this.readDiskFile(fileDescriptor, targetVar, id, 0, statusVar, 2, 2, delResult);
    	} else {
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
    	boolean error = false;
    	targetVar.set("");
    	jSelectList sl = null;
    	try {
    		sl=listSource.getSelectList();
    		if (sl==null) {
    			// Without an attached select list, ids are taken from the variable's own content.
    			char[] cS=listSource.READNEXT();
    			if (cS==null || cS.length==0)
    				return 1;
    			else
    				targetVar.set(new String(cS));
    		} else {
    			char[] cS=sl.READNEXT();
    			// A null or empty id ends the loop only when no records are left to read.
    			// Otherwise the empty id is returned as the next value.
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
    		// Any DatabaseRuntimeException is rethrown as a connection error. Other exceptions
    		// only set status 4096 and return 1.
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
		// In database locking mode records are never reported as locked; otherwise the result is 2
		// when locked and 0 when not.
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
		// The lock key is "fileName*id", owned by the session id. Returns 0 when the lock was
		// taken and 1 otherwise.
		return dta.lock(file.getFileName()+"*" + id.toString(),
				String.valueOf(_session.getSessionID()), false) == true ? 0 : 1;
	}




	@Override
	public int readlist(jVar listVar, jVar fileVar, jVar statusVar) {
    	@SuppressWarnings("unused")
    	int error=0;
     	READLISTVAR.CLEAR();
    	// A failed open of &SAVEDLISTS& returns its error code without reading.
    	error=this.open(NULLVAR, SAVEDLISTS, READLISTVAR, NULLVAR);
     	if (error!=0) {
    		return error;
    	}
    	else
    	{
    		return this.read( fileVar, READLISTVAR, listVar, NULLVAR);
    	}
	}

	/**
	 * Releases a single record, or all records.
	 * @return 0 if successful.
	 */
	@Override
	public int release(jVar fileVar, jVar idVar, int waitNowait) {
		// In database locking mode RELEASE does nothing and reports success.
		if (dta.isDatabaseLockManager()) {
			this.logger.warn("RELEASE statement is ignored (in Database locking mode) at : "
					+this._session.getBasicCallStack().toString().replace("\n", ""));
			return 0;
		}

		// Example: RELEASE fName* or RELEASE fName*recId
		if (fileVar == null || fileVar.getFileDescriptor()==null) {
			// A non-null value that is not an opened file is an error, except during shutdown or
			// unit tests. In every other case all locks held by the session are released.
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

		// An empty id releases every lock this session holds on the file through the "fileName*%"
		// pattern.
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

		T24JDBCConnection connection = getConnection(true);

		// true: the list goes to the given target variable; false: the default select list is used
		boolean pselect = true;

		// With no target variable, the default select list is cleared first and the new list is
		// later attached to the file variable instead.
		if (selectTarget.isNull()) {
			this._session.clearDefaultSelectList();
			pselect = false;
		}

		try {
			jTable fileDescriptor = fileVar.getFileDescriptor();

			// A variable that is not an opened file has its value copied into the target, and no
			// query is run.
			if (fileDescriptor==null) {
				if (this.logger.isDebugEnabled())
					this.logger.error(" not a file descriptor, setting to " +
							fileVar );
				selectTarget.set(fileVar.toString());
			} else {

		    // Hold files go through the IO SELECT. mode 2 (SSELECT) asks it for sorted output.
		    // This return also skips the timing counters.
		    if (fileDescriptor.isHold()) {
		    	return this._session.getIO().SELECT(fileVar, selectTarget, statusVar, (mode == 2));
		    }

			String prefix=(String)fileDescriptor.getJedi();
			String[] keys=null;

			jSelectList sl=null;
			JDBCSpecific specific=null;
            sl=new jSelectList();
           	specific=this.dta.getDBSpecific();

       		if (fileDescriptor.getType() == TableType.DIRECTORY) {
    			logger_STORAGE.debug("SELECT : invoked on {} file at {} ", new Object[] {
    					fileDescriptor.getJbaseFileName()
    					, this._session.getBasicCallStack().toString().replace("\n", "")});

    			File dir = new File(fileDescriptor.getJbaseFileName());
    				// File.list returns null when the path is not a readable directory; the list
    				// then stays empty and the select still succeeds.
    				keys = dir.list();
    				if (keys!=null) {
    					for (String s : keys) {
    						sl.put(s);
    					}
    				}
       		} else {
	       			String selVoc;
	       			if (fileDescriptor.getType() == TableType.MULTI_COLUMN_ALL) {
	       				selVoc = fileDescriptor.getTableDescItem().getMetadata().getDefaultSelectStatement(false, false, false);
	       			} else {
	       				selVoc = specific.getDefaultSelectClause(prefix, null, fileDescriptor, null);
	       			}

	       			String linkVocStr=fileDescriptor.getTableDescItem().getAssociation();
	       			jTableDescriptor linkVocTDesc=null;

	                String schema=null;

	       			// The union with the associated file is used only for a non-dict file that has
	       			// an association during a read-only query. Every other case selects from this
	       			// file alone.
	       			if (fileDescriptor.isDict() || linkVocStr==null || linkVocStr.length()==0 || ! _session.isReadOnlyQuery()) {
	       				// A separate schema is used only for non-dict files with no association
	       				// whose record id ends in $DIM or $RR, or in $RO during a read-only query.
	       				// Otherwise schema stays null.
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
	       				// An association missing from the VOC returns 1 early, before the timing
	       				// counters below are updated.
	       				if (linkVocTDesc==null) {
	       					logger.error("Associated file not found in VOC " + linkVocStr);
	       					return 1;
	       				}
	       				// Select the union of this file and its associated file
	       				selVoc=specific.getDefaultUnionClause(
	       						fileDescriptor.getTableDescItem(),
	       						linkVocTDesc, selVoc);
	       			}

					boolean rightJustifiedResult = false;
					// Right-justified ordering is requested only for SSELECT (mode 2), when the
					// file is right-justified, or on DB2 when SORT_LIKE_ORACLE is set.
					if ((mode == 2 && fileDescriptor.IsRightJustified()) || (SORT_LIKE_ORACLE && mode == 2 && dta.isDB2()))
						rightJustifiedResult = true;

	       			// mode 1 is SELECT and leaves the keys unordered. Internal selects hand the
	       			// list to the executor and return no key array.
	       			if (mode == 1) { //select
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
	       				// SSELECT appends the database-specific ORDER BY clause to the select
	       				// statement.
	       				String orderBy=specific.getDefaultOrderByClause();
	       				keys = dta.executeSQLQueryForXMLSchema(
	       						schema, null, selVoc + orderBy,
	       						sl, fileDescriptor.getType(),
	       						null, null, 0, rightJustifiedResult);
	       			}

       		} // else not directory (dbfiles)

       		// Keys are re-sorted only for SSELECT and only when an array of keys came back. The
       		// internal SELECT path leaves keys null, so it is never re-sorted here.
       		boolean sort = false;
			if (mode == 2 && keys!=null && fileDescriptor.IsRightJustified()) {
				Util.sortRightJustified(keys, true);
				sort=true;
			} else if (SORT_LIKE_ORACLE && mode == 2 && dta.isDB2() && keys != null) {
				// DB2 may return the keys in another order, sort them here as Oracle would
				this.jql_logger.warn("Redoing sort for DB2 for SSELECT: " + prefix);
				// Arrays.asList is backed by the keys array, so Collections.sort also reorders
				// keys in place; toArray then returns a fresh copy.
				List list=Arrays.asList(keys);
		    	Collections.sort(list);
				keys = (String[]) list.toArray(new String[0]);
				sort=true;
			}
			if (sort) {
				// The list was already filled in database or directory order, so it is emptied and
				// refilled in the sorted order.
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

		// The elapsed time is added even when the select failed, so failed selects count toward
		// the session IO totals.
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
	    	// While recording transactions, an empty id is replaced with one drawn from the
	    	// TNX_RECORD_SEQ sequence.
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
    		boolean autoCommit = (autocommitVar == null) ? false : autocommitVar.toBoolean();
    		dta.transactionStart(
    				(idVar == null) ? null : idVar.toString(),
    				autoCommit);
		} catch (Exception e) {
	    	error = true;
	    	logger.error("JDBCDataAccessConductor transactionStart error", e);
	    	// The transaction is rolled back before stopping, so no transaction is left open when
	    	// the program ends.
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
			return 1;
		}
   	 	String trId = null;
	    try {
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
	    	// Unlike start and end, abort does not call itself again before stopping, so it cannot
	    	// recurse.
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
    	WRITELISTVAR.CLEAR();
    	WRITELISTEXECVAR.CLEAR();
    	// If &SAVEDLISTS& cannot be opened, it is created with the CREATE-FILE command held in
    	// WRITELISTEXECVAR, then opened once more.
    	error=this.open(NULLVAR, SAVEDLISTS, WRITELISTVAR, NULLVAR);
     	if (error!=0) {
     		this.execute(WRITELISTEXECVAR, NULLVAR, NULLVAR, NULLVAR, NULLVAR, NULLVAR, NULLVAR);
    		error=this.open(NULLVAR, SAVEDLISTS, WRITELISTVAR, NULLVAR);
    	}
    	if (error!=0) {
     		logger.error("Failed to open {}", new Object[] {SAVEDLISTS});
    	}
    	// The write is attempted even if the second open failed; that failure is only logged.
    	return this.write(fileVar, WRITELISTVAR, keys, NULLVAR, 3);
	}


	@Override
	public int write(jVar targetVar, jVar file, jVar id, jVar statusVar, int lockMode) {
		int error = 0;
		int fieldPos=0;
		// validate
		if (file ==null || file.getFileDescriptor()==null) {

			// Status 32768 is set only when a status variable was given.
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
		// The record is read before writing. A failed read returns its error, and the file is
		// validated only after that.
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
		// Directory files get false for the last flag and database files get true.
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
		this.checkFileName(filename);
		// A variable that is not an opened file gives false. Otherwise status fills jvarProperty,
		// and a new jVar built from it is returned.
		if (filename.getFileDescriptor()==null)
			return jVarFactory.getBoolean(false);
		this.status(filename, jvarProperty, 1);
		return jVarFactory.get(jvarProperty);
	}




}

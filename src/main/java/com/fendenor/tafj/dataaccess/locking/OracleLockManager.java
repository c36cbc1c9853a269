/*
 * Keeps row locks for one session in an Oracle database through dbms_lock, using keys of the form
 * file*record. lock asks the database for a key only when lockMap does not already hold it, and on
 * success records it with either a numeric hash id or a lock name that dbms_lock.allocate_unique
 * turns into a handle. The release methods read that stored value back to build the matching
 * dbms_lock.release call, then drop the entry. While a transaction is open, release only queues
 * keys in _vTransRelease, and transactionEnd or transactionAbort releases them all through
 * doTransactionRelease. Every database call runs PL/SQL text built by PrepareLockReleaseCall, and
 * a recoverable SQL error turns bDBAvailable off, after which the methods skip the database and
 * only log.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyLocking;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.DeadLockRuntimeException;
import com.fendenor.tafj.common.exception.OracleErrors;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;

/**
 * One instance serves one jSession: lockMap, _vTransRelease and lastLockRet belong to that
 * session, while cumTimeLock and cumLocks are static and shared by every instance.
 */
public class OracleLockManager extends AbstractLockManager {

    /**
     * Sum, in microseconds, of the time each immediately granted lock took, from just before the
     * lock form is chosen to just after the grant is recorded; divided by cumLocks it gives the
     * average logged every 100000 locks.
     */
    protected static long cumTimeLock=0;
    /**
     * Counts only locks granted by the first request; locks obtained in the wait loop add to
     * neither counter.
     */
    protected static long cumLocks=0;

    /**
     * Locks this session currently holds. The key is the file*record string; the value is either
     * the decimal hash id given to dbms_lock.request, or the lock name (the key itself, or a UUID
     * for long keys) that allocate_unique maps to a handle. A value that parses as an int marks a
     * hash lock: a name either contains '*' or is a UUID with '-', so it never parses.
     */
    private HashMap<String,String> lockMap = new HashMap<String, String>();

    /**
     * Keys whose release waits for transactionEnd or transactionAbort; insertion order is kept, so
     * they are released in the order they were queued.
     */
    protected LinkedHashSet<String> _vTransRelease = new LinkedHashSet<String>();
    /**
     * Reset to 0 at the start of every lock call and when the wait loop succeeds; isLocked reads
     * it after a refused probe.
     */
    protected int                     lastLockRet; //returned code from last LOCK call

    /**
     * dbms_lock exclusive mode; both public lock overloads request it.
     */
    protected static final int X_MODE = 6;
    /**
     * dbms_lock sub-shared mode, used by isLocked's probe request.
     */
    protected static final int SS_MODE = 2;

    /**
     * Table-name prefix that, with useUniqueJobList on, sends a key down the allocate_unique path
     * even when its table is not in the unique-table set.
     */
    private static final String ORCL_JOB_LIST = "F_JOB_LIST";

    /**
     * Keys longer than this many characters are replaced by a name-based UUID before
     * allocate_unique, whose lock names are limited to 128 bytes.
     */
    protected static final int  MAX_STRING_LENGTH = 128;
    /**
     * This is 2^30-1, so masking with 0x3FFFFFFF brings a larger positive hash into
     * 0..MAX_REQUEST_INT.
     */
    protected static final int  MAX_REQUEST_INT = 1073741823; // largest lock id passed to dbms_lock.request

    /**
     * Expiration in seconds written into every allocate_unique call; it is read from configuration
     * once, when the class loads.
     */
    protected  static int EXPIRATION_SEC = TAFJSystem.getInstance().getProperty("temn.tafj.locking.orcl.allocate.unique.exp.secs", ConstantsKeyLocking.DEFAULT_ORCL_ALLOCATE_UNIQUE_EXP_SECS);

    /**
     * Set to false by a SQLRecoverableException in any lock or release path, and nothing in this
     * class sets it back. From then on lock returns false for any key it does not already hold,
     * and the release methods only log an error and leave lockMap unchanged.
     */
    private boolean bDBAvailable = true;

    /**
     * Size of the VARCHAR2 that holds the lock handle in the generated PL/SQL.
     */
    protected static final int LOCK_HANDLE_LENGTH = TAFJSystem.getInstance().getProperty("temn.tafj.locking.orcl.allocate.unique.col.len", ConstantsKeyLocking.DEFAULT_ORCL_ALLOCATE_UNIQUE_COL_LEN);

    // Look up already allocated lock ids in sys.dbms_lock_allocated before allocating a new one.
    private boolean useStoredFunction = TAFJSystem.getInstance().getProperty("temn.tafj.locking.orcl.allocate.unique.use.stored.function", false);

    /**
     * When true, tables whose name starts with ORCL_JOB_LIST take the allocate_unique path; the
     * default is true.
     */
    private boolean useUniqueJobList = TAFJSystem.getInstance().getProperty("temn.tafj.locking.orcl.use.joblist.unique", true);

    /**
     * The string form of the session id is the sessionId that doTransactionRelease passes to each
     * release.
     */
    public OracleLockManager(jSession session) {
        _session = session;
        _sLockSessionId = String.valueOf(_session.getSessionID());
    }

    
    /**
     * Releases every queued key directly through releaseLockFromDB. This bypasses the deferral in
     * release, even while the transaction flag is still set. It then clears the queue and the
     * session's current lock, and the flag argument is only logged. For a key missing from
     * lockMap, releaseLockFromDB warns and returns false, unless the key ends with '%', in which
     * case that table's locks are released.
     */
    public void doTransactionRelease(boolean isTransactionStarted) {

        if (lock_logger.isDebugEnabled())
        	lock_logger.debug("doTransactionRelease/isTransactionStarted: " + isTransactionStarted);

        for (String handle:_vTransRelease ) {
           
            if (lockMap.get(handle) == null)
            {
                lock_logger.debug("Write in trans without a readu: " + handle) ;
            }
        	
            // Checked before each release, so once a release hits a recoverable error the
            // remaining keys are not attempted; the queue is still cleared below, and those keys
            // remain only in lockMap.
            if (!bDBAvailable) {
                break;
            }
            releaseLockFromDB(handle, _sLockSessionId);

        }

        // Cleared whether or not every release succeeded.
        _vTransRelease.clear();
        _session.setCurrentLock("");
    }

    /**
     * Returns 1 when this session already holds the key, without asking the database. Otherwise it
     * probes with a non-waiting SS_MODE request. If the probe is granted, it is released at once
     * and 0 is returned. If it is refused with code 1 (timeout), 4 (already own) or 5 (illegal
     * handle), -1 is returned, and any other refusal gives 0. SQL errors inside lock propagate as
     * DatabaseRuntimeException.
     */
    @Override
    public int isLocked(String fileName, String recordId, String sessionId) {

        int result = 0;
        // With an empty recordId the key is 'F.X*', which lock treats as invalid and reports as
        // granted; the following release then finds no handle and logs the failure, and the result
        // stays 0.
        String lockKey = fileName + "*" + recordId;

        //1: locked exclusively
        //0: not locked
        //-1: not locked, others have shared locks

        if (lockMap.containsKey(lockKey)) {
            result = 1;
        }
        else {

            //try to acquire shared lock, if succeeds, no one has exclusive lock
            if (lock(lockKey, sessionId, false, SS_MODE)){

                //release the probe lock again
                if (!releaseLockFromDB(lockKey,sessionId,true)) {
                    lock_logger.error("Failed to release shared lock: " + lockKey);
                }
            }
            else {
                // These are dbms_lock.request codes from a timeout-0 request; lastLockRet holds
                // the refusal code because lock stores it before returning false.
                if (lastLockRet == 1 || lastLockRet == 4 || lastLockRet == 5) {
                    result=-1;
                }
            }
        }

        return result;
    }

    /**
     * Both public overloads request X_MODE and pass wait through; only the protected overloads let
     * a caller choose the mode.
     */
    @Override
    public boolean lock(String key, String sessionId, boolean wait) {
    	int sharedDummy = 0;
        return lock(key,sessionId,wait,X_MODE,false);
    }

    @Override
    public boolean lock(String key, String sessionId, boolean wait, boolean shared) {
        return lock(key,sessionId,wait,X_MODE,shared);
    }

    /**
     * Used by isLocked to ask for SS_MODE.
     */
    protected boolean lock(String key, String sessionId, boolean wait, int lockMode) {
    	return lock(key, sessionId, wait, lockMode, false);
    }
    
    /**
     * Returns true at once if lockMap already has the key, and also for a key without a
     * '*'-separated record part, which is logged and never sent to the database. Otherwise it
     * picks the named or hash form by table and makes one timeout-0 request. On 0 or 4 it records
     * the key in lockMap, and also in _vTransRelease when locks follow an open transaction. On
     * refusal it returns false, unless wait is set; then it retries every 100 ms and throws
     * DeadLockRuntimeException on deadlock or after LOCK_TRIES retries.
     */
    protected boolean lock(String key, String sessionId, boolean wait, int lockMode, boolean shared) {


        CallableStatement lockStatementName = null;
        CallableStatement lockStatementHash = null;


        boolean bLockResult = false;
        boolean bAllocateAlgorithm = false;

        // Cleared first, so a granted or already held lock leaves 0 for isLocked to read.
        lastLockRet = 0;

        if (lockMap.get(key) != null) {
            bLockResult = true;
        } else {

        	// split drops trailing empty strings, so 'F.X*' and 'F.X' both give one element and
        	// take the invalid-key branch.
        	String[] arr = key.split("\\*");
            
            if (arr.length == 1) {
                lock_logger.error("ORCL: LOCK fileName rec invalid " + key + " at " + _session.getBasicCallStack().toString().replace("\n", ""));
                return true;
            }

            String transactionId = null; // transaction identifier for the connection to the session
            String lockHandle = null; // lock identifier using dbms_lock.allocate_unique function
            int hashVal = -1;
            try {
                // With the database marked unavailable, no request is made and the method returns
                // false.
                if (bDBAvailable) {
                	
                    final T24JDBCConnection connection = getConnection();
                    // Looked up on every lock call and stored on the session as its database SID;
                    // here it only appears in log lines.
                    transactionId = getSessionIdentifier(connection,sessionId);
	                _session.setDatabaseSID(transactionId);

                    // Get the "start time".
                    long nSysTime = System.nanoTime();

                    boolean uniqueIDRequired = false;
                    
                    // The table name is arr[0]; for 'F.CUSTOMER*100' it is 'F.CUSTOMER'. Unique
                    // tables and, with useUniqueJobList, job-list tables get named locks; every
                    // other table gets a hash id.
                    if (_session.getDB().getUniqueTables().contains(arr[0]) || (useUniqueJobList && arr[0].startsWith(ORCL_JOB_LIST))) {

                        bAllocateAlgorithm = true;
                        uniqueIDRequired = true; // To use dbms_lock.allocate_unique to generate lock handle.
                    }

                    if (!uniqueIDRequired) {

                        // Not using allocate_unique: the lock id is a hash computed in java and passed to dbms_lock.request directly.
                        bAllocateAlgorithm = false;

                        // Generate hash key for the fileNameRec.
                        hashVal = jSystem.tafcHashCode(key);

                        // A hash above 2^30-1 keeps only its low 30 bits: 2000000000 (0x77359400)
                        // becomes 0x37359400, which is 926258176.
                        if (hashVal > MAX_REQUEST_INT) {
                        	hashVal = (hashVal & (0x3FFFFFFF));
                        }
                    }
                    // Calls parameterized query
                    lockStatementName = connection.prepareCall(PrepareLockReleaseCall(lockMode, true, bAllocateAlgorithm));

                    // Stores the return value from the dbms_lock.request call.
                    int lockReturn = 0;
                    if (uniqueIDRequired) {

                        // A name-based UUID maps the same key to the same name on every call, so
                        // the name stored in lockMap and later sent to allocate_unique on release
                        // stays consistent.
                        if (key.length() > MAX_STRING_LENGTH) {
                            lockHandle = UUID.nameUUIDFromBytes(key.getBytes()).toString();
                            lock_logger.info("fileNameRec to lock is more then 128 chars : {} : hence truncating with hashcode : {} ", key, lockHandle);
                        }
                        else {
                            lockHandle = key;
                        }

                        // Parameter positions follow PrepareLockReleaseCall: the name is 1, and
                        // with the stored function it is bound again as 2 and the result moves to
                        // 3.
                        lockStatementName.setString(1, lockHandle);
                        if (useStoredFunction ) {
                            lockStatementName.setString(2, lockHandle);
                            lockStatementName.registerOutParameter(3, Types.INTEGER);
                            lockStatementName.executeUpdate();
                            lockReturn = lockStatementName.getInt(3);
                        }
                        else {
                            lockStatementName.registerOutParameter(2, Types.INTEGER);
                            lockStatementName.executeUpdate();
                            lockReturn = lockStatementName.getInt(2);
                        }
                    }
                    else {
                        // In the hash form the result is parameter 1 and the lock id is parameter
                        // 2.
                        lock_logger.info("fileNameRec : " + key + " Generated hash value : " + hashVal);
                        // Setting out parameter execution and logging
                        lockStatementName.registerOutParameter(1, Types.INTEGER);
                        lockStatementName.setInt(2, hashVal);
                        lockStatementName.executeUpdate();
                        lockReturn = lockStatementName.getInt(1);
                    }
                    // dbms_lock.request returns 0 when granted and 4 when this session already
                    // owns the lock, and both count as success. Other codes (1 timeout, 2
                    // deadlock, 3 parameter error, 5 illegal handle) take the failure branch.
                    if (lockReturn != 0 && lockReturn != 4) {

                        if (lockMode == X_MODE) {
                            lock_logger.warn("LOCK on exclusive " + key + " : session " + transactionId + " -> ERROR returned: " + lockReturn);
                        }
                        else {
                            lock_logger.info("LOCK on non-exclusive " + key + " : session " + transactionId + " -> ERROR returned: " + lockReturn);

                        }
                        // Captured once, before waiting, so the exceptions thrown from the loop
                        // report where the lock was requested.
                        String callStack = _session.getBasicCallStack().toString().replace("\n", "");
                        // Without wait, the method returns false with this code left for the
                        // caller, as isLocked uses it.
                        lastLockRet = lockReturn;

                        if (wait) {
                            int count = 0;
                            int flag = 0;
                            boolean acquired = false;
                            boolean blockFlag = false;
                            boolean deadlockFlag = false;

                            // Each retry re-runs the same prepared statement with the parameters
                            // already bound, and reads only the out parameter again.
                            while (!acquired) {
                                try {
                                    // 100 ms between tries, so ten tries take about one second.
                                    Thread.sleep(100L);
                                    lockStatementName.executeUpdate();

                                    int lockStatus;
                                    if (uniqueIDRequired) {
                                        if (useStoredFunction) {
                                            lockStatus = lockStatementName.getInt(3);
                                        }
                                        else {
                                            lockStatus = lockStatementName.getInt(2);
                                        }
                                    } else {
                                        lockStatus =  lockStatementName.getInt(1);
                                            
                                    }

                                    // A grant inside the loop records the key just like the
                                    // immediate path, but it does not update cumLocks or
                                    // cumTimeLock.
                                    if (lockStatus == 0) {

                                        acquired = true;

                                        lastLockRet = 0;

                                        bLockResult = true;

                                        if (uniqueIDRequired) {
                                            lockMap.put(key, lockHandle);
                                        } else {
                                            lockMap.put(key, String.valueOf(hashVal));
                                        }

                                        // Remember all locks requested in a transaction, release them on commit/rollback
                                        if (_bReleaseLockWithTrans && _bTransactionStarted) {

                                            if (!_vTransRelease.contains(key))
                                                _vTransRelease.add(key);
                                        }

                                    } else if (lockStatus == 2 || count == JDBCLockManager.LOCK_TRIES) {
                                        deadlockFlag = true;

                                        break;

                                    } else if (lockStatus == 4) {

                                        lock_logger.info("We own lock  " + key + " / " + transactionId + " -> but how?");

                                    } else {

                                        // flag is 0 on the first try and on every tenth try after
                                        // it, so the waiting message repeats about once a second.
                                        // blockFlag is set only when info logging is on, and that
                                        // is also when the acquired message is logged.
                                        if (flag == 0 && lock_logger.isInfoEnabled()) {

                                            lock_logger.info("LOCK " + key + " / " + transactionId + " -> WAITING FOR LOCK ...");
                                            blockFlag = true;
                                        }

                                    }
                                } catch (SQLException ex) {

                                    // if the connection is terminated
                                    if (ex.getErrorCode() == OracleErrors.ORA_CONNECTION_CLOSED.getInternalErrorNum() ||
                                            ex.getErrorCode() == OracleErrors.ORA_CONNECTION_RESET.getInternalErrorNum()) {

                                        // A closed or reset connection aborts the wait with
                                        // DatabaseRuntimeException. Other SQL errors, and any
                                        // other exception including an interrupted sleep, are
                                        // logged and the loop goes on, still counting toward
                                        // LOCK_TRIES.
                                        throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{callStack});

                                    } else {
                                        lock_logger.error("LOCK " + key + " / " + transactionId + " -> FAILED WAITING FOR LOCK with: " + ex.getMessage());
                                    }
                                } catch (Exception ex) {
                                    lock_logger.error("LOCK " + key + " / " + transactionId + " -> FAILED WAITING FOR LOCK with: " + ex.getMessage());
                                }

                                count++;

                                //Every 10 loops (1 sec)
                                flag = (flag + 1) % 10;

                            }

                            // DeadLockRuntimeException is not a SQLException, so it passes the
                            // outer catch untouched, and the finally still closes the statement.
                            if (deadlockFlag) {
                                lock_logger.error("LOCK " + key + " / " + transactionId + " -> Throwing deadlock exception  -> tried: " + count + " times.");

                                throw new DeadLockRuntimeException(BasicErrors.DEADLOCK, new Object[]{callStack});
                            }

                            if (blockFlag && lock_logger.isInfoEnabled()) {

                                lock_logger.info("LOCK " + key + " / " + transactionId + " -> LOCK ACQUIRED");

                            }
                        } 

                    } else {

                        // Immediate grant: code 0 or 4 on the first request.
                        bLockResult = true;

                        if (lock_logger.isDebugEnabled()) {
                            lock_logger.debug("LOCKED with fileNameRec/sessionId " + key + " / " + transactionId);
                        }

                        if (uniqueIDRequired) {

                            lockMap.put(key, lockHandle);

                        } else {

                            lockMap.put(key, String.valueOf(hashVal));
                        }

                        // Remember all locks requested in a transaction, release them on commit/rollback
                        if (_bReleaseLockWithTrans && _bTransactionStarted) {
                            if (!_vTransRelease.contains(key))
                                _vTransRelease.add(key);
                        }

                        // Get the "end time".
                        long nTimeDuration = System.nanoTime() - nSysTime;

                        // Counted only on this path. The average is the total microseconds over
                        // the count; for example, 250000000 µs over 100000 locks logs 2500.
                        cumLocks++;

                        cumTimeLock=nTimeDuration/1000+cumTimeLock;

                        if (cumLocks %100000==0) {
                            lock_logger.warn("LOCK COUNT "+ cumLocks + " Avg Lock Time (microsecond): " + cumTimeLock/cumLocks);
                        }

                    }
                } else {
                    // No exception is thrown here; the caller just gets false.
                    lock_logger.error("LOCK " + key + " / " + transactionId + " -> ERROR - DB Unavailable.");
                } //bDBAvailable
            } catch (SQLException sqle) {
                // A recoverable error also marks the database unavailable for every later call on
                // this instance. Every SQL error here is rethrown as DatabaseRuntimeException, so
                // a false return from lock never means an SQL failure.
                lock_logger.error("LOCK " + key + " / " + transactionId + " -> ERROR (" + sqle.getMessage() + ")", sqle);

                if (sqle instanceof SQLRecoverableException) {
                    bDBAvailable = false;
                }               
                throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{sqle});
            } finally {

                // Close errors are ignored, so they cannot replace the result or an exception
                // already in flight.
                if (lockStatementName != null) {

                    try {
                        lockStatementName.close();
                    } catch (SQLException e) {
                        // do nothing
                    }
                }


                if (lockStatementHash != null) {

                    try {
                        lockStatementHash.close();
                    } catch (SQLException e) {
                        // do nothing
                    }
                }


            }
        }//lockmap null check

        return bLockResult;
    }

    /**
     * The public release never forces, so inside a transaction it only queues the key.
     */
    @Override
    public void release(String key, String sessionId, boolean releaseAll) {
    	release(key, sessionId, releaseAll,false);
    }

    /**
     * Inside a transaction without force, a non-null key is only queued in _vTransRelease and true
     * is returned; a null key queues nothing. Outside a transaction, or with force, releaseAll
     * releases every held lock through altRelease. Otherwise the single key goes through
     * releaseLockFromDB, where a '%' key not in lockMap releases a table's locks.
     */
    protected boolean release(String key, String sessionId, boolean releaseAll ,boolean force) {
        CallableStatement lockStatementName = null;
        CallableStatement lockStatementHash = null;
        boolean bSuccess;

        try {

            if (lock_logger.isDebugEnabled()) {
                lock_logger.debug("RELEASE " + (key != null ? key : "all locks") + " / TAFJ Session: " + sessionId + "...");
            }
            //If we are in transaction, do nothing and return
            //the lock Id, put it to vTransRelase
            if (_bTransactionStarted && !force) {
                if (key != null) {
                    if (!_vTransRelease.contains(key))
                        _vTransRelease.add(key);
                }

                bSuccess = true;

            } else {

                if (releaseAll) {

                    // Here key only appears in log messages; every lockMap entry is released.
                    bSuccess = altRelease(key, sessionId);

                } else {
                    bSuccess = releaseLockFromDB(key, sessionId);

                }
            }

        } finally {
            if (lockStatementName != null) {
                try {
                    lockStatementName.close();
                } catch (SQLException e) {
                    // do nothing
                }
            }
            if (lockStatementHash != null) {
                try {
                    lockStatementHash.close();
                } catch (SQLException e) {
                    // do nothing
                }
            }
        }
        return bSuccess;
    }

    /*
    * Releases every lock held in lockMap.
    */
    private boolean altRelease(String key, String sessionId) {

        // Returns false only when a SQLException occurs. An entry refused with a code other than 4
        // stays in lockMap and is only logged, while code 4 still removes it. Entries are removed
        // through the iterator, which is what allows lockMap to change while it is walked. Each of
        // the two statements is prepared lazily, at most once, and reused for every entry of its
        // form.
        String transactionId = null;
        boolean bSuccess = true;
        CallableStatement lockStatementName = null;
        CallableStatement lockStatementHash = null;
        try {
            if (bDBAvailable) {
                final T24JDBCConnection connection = getConnection();
                transactionId = getSessionIdentifier(connection,sessionId);
                _session.setDatabaseSID(transactionId);

                int removedEntries = 0;


                for (Iterator<Map.Entry<String, String>> it = lockMap.entrySet().iterator(); it.hasNext(); ) {

                    Map.Entry<String, String> entry = it.next();

                    String mapKey = entry.getKey();

                    int keyVal = 0;

                    // Specifies whether fileNameRec is named lock or the hash value based on whether it is integer or not.
                    boolean allocateRelease = false;

                    // String to int -- checks if it is named or hashed lock.
                    try {
                        // Hash ids are stored as decimal strings and names never parse, so the
                        // parse result alone picks the release form.
                        keyVal = Integer.parseInt(entry.getValue());
                    } catch (NumberFormatException ndE) {

                        allocateRelease = true;

                    }

                    int lockReturn;
                    // For released using allocated name.
                    if (allocateRelease) {

                        if (lockStatementName == null) {
                            // The mode argument has no effect when request is false.
                            lockStatementName = connection.prepareCall(PrepareLockReleaseCall(-1, false, allocateRelease));
                              
                        }
                        // The stored name goes through allocate_unique again, which gives back the
                        // handle for that name, and then through dbms_lock.release; on the
                        // stored-function path the name is bound twice.
                        lockStatementName.setString(1, entry.getValue());
                        if (useStoredFunction ) {
                            lockStatementName.setString(2, entry.getValue());
                            lockStatementName.registerOutParameter(3, Types.INTEGER);
                            lockStatementName.executeUpdate();
                            lockReturn = lockStatementName.getInt(3);
                        }
                        else {
                            lockStatementName.registerOutParameter(2, Types.INTEGER);
                            lockStatementName.executeUpdate();
                            lockReturn = lockStatementName.getInt(2);
                        }

                    } else {
                        // For released using hash value.
                        if (lockStatementHash == null) {
                            lockStatementHash = connection.prepareCall(PrepareLockReleaseCall(-1, false, allocateRelease));

                        }
                        // Out parameter 1 receives the result, and parameter 2 takes the numeric
                        // id parsed back from the stored string.
                        lockStatementHash.registerOutParameter(1, Types.INTEGER);
                        lockStatementHash.setInt(2, Integer.parseInt(entry.getValue()));
                        lockStatementHash.executeUpdate();
                        lockReturn = lockStatementHash.getInt(1);
                    }

                    // dbms_lock.release returns 0 on success, 3 on a parameter error, 4 when the
                    // lock is not owned and 5 for an illegal handle. Code 4 drops the entry as
                    // well, since the session does not hold that lock.
                    if (lockReturn != 0) {

                        if (lockReturn == 4) {

                            lock_logger.warn("RELEASE ALL " + key + " / " + transactionId + " -> WARNING : " + lockReturn);

                            it.remove();
                            removedEntries++;

                        } else {

                            lock_logger.error("RELEASE ALL " + key + " / " + transactionId + " -> ERROR : " + lockReturn);
                        }

                    } else {
                        removedEntries++;
                        it.remove();

                        if (lock_logger.isDebugEnabled()) {
                            lock_logger.debug("RELEASE ALL " + mapKey + " / " + transactionId);
                        }
                    }

                }//for loop
                {
                    if (lock_logger.isDebugEnabled()) {
                        lock_logger.debug("RELEASE ALL " + key + " / " + transactionId
                                + " -> OK ("
                                + (_bTransactionStarted ? "In trans." : "No trans.")
                                + ")");
                    }
                }

            } else {//inner if
                lock_logger.error("RELEASE ALL " + key + " / " + transactionId
                        + " -> ERROR - DB Unavailable.");
            }

        } catch (SQLException sqle) {
            // Entries released before the error are already gone from lockMap, and the rest
            // remain.
            if (sqle instanceof SQLRecoverableException) {
                bDBAvailable = false;
            }
            lock_logger.error("RELEASE ALL " + key + " / " + transactionId
                    + " -> ERROR (" + sqle.getMessage()
                    + ")");

            bSuccess = false;
        } finally {
            if (lockStatementName != null) {
                try {
                    lockStatementName.close();
                } catch (SQLException e) {
                    // do nothing
                }
            }//inner if
            if (lockStatementHash != null) {
                try {
                    lockStatementHash.close();
                } catch (SQLException e) {
                    // do nothing
                }
            }
        }

        return bSuccess;
    }

    /**
     * bTemp false marks the call in the logs as not coming from isLocked.
     */
    private boolean releaseLockFromDB(String key, String sessionId) {

        return releaseLockFromDB(key, sessionId, false);
    }

    /**
     * Returns true when the database answers 0 or 4, removing the key from lockMap; any other code
     * leaves the entry in place and returns false. A key not in lockMap returns false with a
     * warning, unless it ends with '%', in which case it goes to releaseLocksForTable. The release
     * form is chosen by the same table test that lock uses. bTemp only changes the log text.
     */
    private boolean releaseLockFromDB(String prKey, String sessionId, boolean bTemp) {
        CallableStatement lockStatement = null;
        boolean bSuccess=false;

        String transactionId = null;
        String lockHandle;
        boolean uniqueIDRequired = false;

        try {
            if (bDBAvailable) {
                                                
                if ((lockHandle = lockMap.get(prKey)) == null) {
                	
                    // a key ending with '%' releases all locks of a table
                    if (prKey.endsWith("%")) {
                        bSuccess = releaseLocksForTable(prKey, sessionId);

                        return bSuccess;

                    } else {
                        lock_logger.warn("RELEASE " + prKey + " / TAFJ Session: " + sessionId + " -> ERROR : handle not found.");
                        return bSuccess;
                    }
                }

                final T24JDBCConnection connection = getConnection();
               
                // A key with no '*' part falls back to the hash form.
                String[] arr = prKey.split("\\*");
                // Table check is only possible when the key holds fileName and rec
                if (arr.length > 1) {
                    if (_session.getDB().getUniqueTables().contains(arr[0]) || (useUniqueJobList && arr[0].startsWith(ORCL_JOB_LIST))) {
                        uniqueIDRequired = true;
                    }
                }

                transactionId = getSessionIdentifier(connection,sessionId);
                _session.setDatabaseSID(transactionId);
                
                lockStatement = connection.prepareCall(PrepareLockReleaseCall(-1, false, uniqueIDRequired));

                int lockReturn = 0;
                if (uniqueIDRequired) {
                    lockStatement.setString(1, lockHandle);
                    if (useStoredFunction ) {
                        lockStatement.setString(2, lockHandle);
                        lockStatement.registerOutParameter(3, Types.INTEGER);
                        lockStatement.executeUpdate();
                        lockReturn = lockStatement.getInt(3);
                    }
                    else {
                        lockStatement.registerOutParameter(2, Types.INTEGER);
                        lockStatement.executeUpdate();
                        lockReturn = lockStatement.getInt(2);
                    }

                } else {
                    lockStatement.registerOutParameter(1, Types.INTEGER);
                    // Hash locks keep their id as a decimal string, so it is parsed back to the
                    // int that was requested.
                    lockStatement.setInt(2, Integer.parseInt(lockHandle));
                    lockStatement.executeUpdate();
                    lockReturn = lockStatement.getInt(1);
                }

                if ((lockReturn != 0)) {
                    if (lockReturn == 4) {
                        lock_logger.warn("RELEASE " + prKey + " / " + transactionId + " -> WARNING : " + lockReturn + " from isLock: " + bTemp);

                        lockMap.remove(prKey);
                        bSuccess = true;


                    } else
                        lock_logger.error("RELEASE " + prKey + " / " + transactionId + " -> ERROR : " + lockReturn + " from isLock: " + bTemp);
                } else {
                    bSuccess = true;
                    lockMap.remove(prKey);
                    if (lock_logger.isDebugEnabled()) {
                        lock_logger.debug("RELEASE " + prKey + " / " + transactionId + " from isLock: " + bTemp);
                    }
                }

            } else {
                lock_logger.error("RELEASE Exception " + prKey + " / " + transactionId
                        + " -> ERROR - DB Unavailable.");
            }
        } catch (SQLException sqle) {
            // A failed release leaves the entry in lockMap and returns false.
            if (sqle instanceof SQLRecoverableException) {
                bDBAvailable = false;
            }
            lock_logger.error("RELEASE Exception " + prKey + " / " + transactionId + " -> ERROR : handle not found.", sqle);

            bSuccess = false;
        } finally {
            if (lockStatement != null) {
                try {
                    lockStatement.close();
                } catch (SQLException e) {
                    // do nothing
                }
            }
        }
        return bSuccess;
    }


    /**
     * Releases every lockMap entry whose key starts with prKey minus its last character. For
     * example, "F.CUSTOMER*%" gives the prefix "F.CUSTOMER*". The returned value reflects only the
     * last matching entry, and it is false when nothing matches.
     */
    private boolean releaseLocksForTable(String prKey, String sessionId) {
        boolean bSuccess = false;

        if (lock_logger.isInfoEnabled()) {

            lock_logger.info("releaseLocksForTable called with : " + prKey);
        }
        // prepare the prefix, by removing the last character
        String prefix = prKey.substring(0, (prKey.length() - 1));

        CallableStatement lockStatementName = null;
        CallableStatement lockStatementHash = null;
    
        String transactionId = null;
        try {
            if (bDBAvailable) {

                // Statements are prepared lazily and reused across matching entries, as in
                // altRelease.
                final T24JDBCConnection connection = getConnection();

                transactionId = getSessionIdentifier(connection,sessionId);
                _session.setDatabaseSID(transactionId);

                StringBuilder updatedLogLine = new StringBuilder();

                for (Iterator<Map.Entry<String, String>> it = lockMap.entrySet().iterator(); it.hasNext(); ) {

                    int removedEntries = 0;


                    // Get next entry
                    Map.Entry<String, String> entry = it.next();

                    // if not found prefix, then continue from top
                    if (!entry.getKey().startsWith(prefix)) {
                        continue;
                    }

                    // Get keyVal
                    Integer keyVal = 0;

                    // Specifies whether fileNameRec is named lock or the hash value based on whether it is integer or not.
                    boolean allocateRelease = false;

                    // String to int -- checks if it is named or hashed lock.
                    try {
                        keyVal = Integer.parseInt(entry.getValue());
                    } catch (NumberFormatException ndE) {

                        allocateRelease = true;


                    }

                    int lockReturn;
                    // For released using allocated name.
                    if (allocateRelease) {

                        if (lockStatementName == null) {
                            lockStatementName = connection.prepareCall(PrepareLockReleaseCall(-1, false, allocateRelease));

                        }
                        lockStatementName.setString(1, entry.getValue());
                        if (useStoredFunction ) {
                            lockStatementName.setString(2, entry.getValue());
                            lockStatementName.registerOutParameter(3, Types.INTEGER);
                            lockStatementName.executeUpdate();
                            lockReturn = lockStatementName.getInt(3);
                        }
                        else {
                            lockStatementName.registerOutParameter(2, Types.INTEGER);
                            lockStatementName.executeUpdate();
                            lockReturn = lockStatementName.getInt(2);
                        }

                    } else {
                        // For released using hash value.
                        if (lockStatementHash == null) {

                            lockStatementHash = connection.prepareCall(PrepareLockReleaseCall(-1, false, allocateRelease));
                        }
                        lockStatementHash.registerOutParameter(1, Types.INTEGER);
                        lockStatementHash.setInt(2, Integer.parseInt(entry.getValue()));
                        lockStatementHash.executeUpdate();
                        lockReturn = lockStatementHash.getInt(1);
                    }
                    if (lockReturn != 0) {

                        if (lockReturn == 4) {

                            lock_logger.warn("RELEASE TABLE " + prKey + " / "
                                    + transactionId + " -> WARNING : " + lockReturn);

                            // Code 4 counts as success and removes the entry, just as 0 does.
                            bSuccess = true;


                            it.remove();
                            removedEntries++;

                        } else {
                            lock_logger.error("RELEASE TABLE " + prKey + " / "
                                    + transactionId + " -> ERROR : " + lockReturn);
                            bSuccess = false;
                        }

                    } else {

                        bSuccess = true;
                        removedEntries++;
                        it.remove();

                        if (lock_logger.isDebugEnabled()) {

                            lock_logger.debug("RELEASE TABLE " + prKey + " / " + transactionId);
                        }
                    }

                }
                if (lock_logger.isDebugEnabled()) {

                    lock_logger.debug("RELEASE TABLE " + prKey + " / " + transactionId + " -> OK ("
                            + (_bTransactionStarted ? "In trans." : "No trans.") + ")");
                }

            } else {
                lock_logger.error("RELEASE TABLE " + prKey + " / " + transactionId
                        + " -> ERROR - DB Unavailable.");
            }
        } catch (SQLException sqle) {
            // An SQLException stops the loop; matching entries released before it are already
            // removed from lockMap.
            if (sqle instanceof SQLRecoverableException) {
                bDBAvailable = false;
            }

            lock_logger.error("RELEASE TABLE " + prKey + " / " + transactionId
                    + " -> ERROR (" + sqle.getMessage() + ")");

            bSuccess = false;
        } finally {
            if (lockStatementName != null) {
                // close the callable statement
                try {
                    lockStatementName.close();
                } catch (SQLException e) {
                    // do nothing
                }
            }
            if (lockStatementHash != null) {
                // close the callable statement
                try {
                    lockStatementHash.close();
                } catch (SQLException e) {
                    // do nothing
                }
            }
        }

        return bSuccess;
    }

    
    /**
     * The queued locks are released while _bTransactionStarted is still true, which makes no
     * difference because doTransactionRelease calls releaseLockFromDB directly. The flag is then
     * cleared, so later release calls act at once, and the session's lock stack is emptied.
     */
    @Override
    public void transactionEnd() throws SQLException {

        doTransactionRelease(false);

        _bTransactionStarted = false;
        _session.getLockStack().removeAll();

    }

    
    
    /**
     * Same steps as transactionEnd, so an abort also releases every queued lock.
     */
    @Override
    public void transactionAbort() throws SQLException {

        doTransactionRelease(false);

        _bTransactionStarted = false;

        _session.getLockStack().removeAll();
    }


    /*
     * Builds the PL/SQL block that requests or releases a lock.
     * With useAllocate the lock name is turned into a lock handle with dbms_lock.allocate_unique
     * (when the stored function is enabled, an existing lock id is first looked up in
     * sys.dbms_lock_allocated), and the handle is passed to dbms_lock.request / dbms_lock.release.
     * Otherwise the hash value is passed directly as the lock id.
     */
    private String PrepareLockReleaseCall(int lockMode, boolean request, boolean useAllocate) {
        // Parameter layout that callers bind. Named form without the stored function: 1 = name, 2
        // = result. Named form with the stored function: 1 = name for the lookup, 2 = name for
        // allocate_unique, 3 = result. Hash form: 1 = result, 2 = id. The text is rebuilt on every
        // call.
        StringBuilder lockSQL = new StringBuilder();
        if (useAllocate) {
            lock_logger.info("Using dbms_lock.allocate_unique to generate hash value.");
            lockSQL.append("DECLARE");
            lockSQL.append("   v_lockhandle VARCHAR2(" + LOCK_HANDLE_LENGTH + ");");
            // Declared only when the lookup is used, since it is the target of the select.
            if (useStoredFunction ) {
                lockSQL.append("   mylockid sys.dbms_lock_allocated.lockid%type;");
            }
            lockSQL.append("BEGIN");

            if (!useStoredFunction ) {
                lockSQL.append("   dbms_lock.allocate_unique(lockname    => ?, " + " lockhandle  => v_lockhandle," + "expiration_secs =>" + EXPIRATION_SEC + ");");
            }
            else {
                lock_logger.info("Using stored function for lock/release");
                lockSQL.append("   begin");
                // Only rows that have not yet expired are used; if there are none, NO_DATA_FOUND
                // falls through to allocate_unique, which allocates a handle and sets its
                // expiration.
                lockSQL.append("      select lockid into mylockid from sys.dbms_lock_allocated where name = ? and expiration > sysdate;");
                lockSQL.append("      v_lockhandle := mylockid;");
                lockSQL.append("   exception when NO_DATA_FOUND then");
                lockSQL.append("      dbms_lock.allocate_unique(lockname => ?," + " lockhandle  => v_lockhandle," + " expiration_secs =>" + EXPIRATION_SEC + ");");
                lockSQL.append("   end;");
            }
            if (request) {
                // timeout 0 makes the request return a code at once instead of blocking the
                // connection.
                lockSQL.append("   ? := dbms_lock.request(lockhandle  => v_lockhandle, lockmode=> " + lockMode + ",timeout=>0); end;");

            }
            else {
                // Release takes no mode, so lockMode is ignored on this path.
                lockSQL.append(" ?:=dbms_lock.release(lockhandle  => v_lockhandle); end;");
            }

        }
        else {
            lock_logger.info("Using normal hash algorithm to generate hash value.");

            if (request) {
                // The mode is written into the text, so each mode gives a different statement
                // string; only the id is bound.
                lockSQL.append("begin ?:=dbms_lock.request(id => ?," + "lockmode=> " + lockMode + ",timeout=>0); end;");

            }
            else {
                // The single positional argument is the lock id.
                lockSQL.append("begin ?:=dbms_lock.release(?); end;");

            }
        }

        return lockSQL.toString();
    }

}

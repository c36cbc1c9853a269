/*
 * Record locking for database tables, done by reading rows with SELECT ... FOR UPDATE on the
 * session's connection, so each lock lasts until that transaction commits or rolls back. The
 * constructor loads locking properties into static fields that every instance shares. initialize
 * must run before any other call: it stores the connection, picks the database flavour and dialect
 * helper, and makes sure the hash-lock table exists. lock reads the record under a row lock. When
 * the record is missing, it locks a row in the hash-lock table instead; in insert-on-demand mode
 * it first inserts that row and lists it for deletion. lockMap records every key locked in the
 * current transaction, and transactionEnd and transactionAbort clear it and delete any rows
 * inserted on demand.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.tafj.common.HashLibrary;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyLocking;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.DeadLockRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.VocParams;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.jTableMetaData;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.UniqueIdParams;
import com.fendenor.tafj.runtime.PhantomMDBInvoker;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Database locking implementation of the lock manager.
 *
 * NOTE: commit/ rollback clears the database locks.
 */
public class DatabaseLockManager extends AbstractLockManager {

   /**
    * Keyed by "fileName*rec" and holding this session's locks for the current transaction.
    * Repeated lock calls consult it, release and the transaction callbacks drop entries from it,
    * and each value flags whether the lock stands in for a missing record and whether the record
    * was later written.
    */
   protected HashMap <String,LockMapItem> lockMap = new HashMap <String,LockMapItem>();
   /**
    * Supplies the SQL clauses and the error-code matching for the connected database. It stays
    * null until initialize receives a non-null connection, and every locking path dereferences it.
    */
   protected JDBCSpecific specific = null;

   /**
    * initialize sets at most one of these four flags, testing the driver name and then the URL in
    * the order Oracle, SQL Server, H2, DB2. None is set for a non-SQL connection or any other
    * database.
    */
   protected boolean isOracle = false;
   protected boolean isSqlServer = false;
   protected boolean isH2 = false;
   protected boolean isDB2 = false;
   /**
    * Static and reloaded from properties by every constructor, so the most recently built manager
    * sets the value for all of them. The deprecated lock uses it as the JDBC query timeout, in
    * seconds, for no-wait reads on H2 or DB2.
    */
   public static int QUERY_TIMEOUT_H2=0;
   public static int QUERY_TIMEOUT_DB2=0;
   /**
    * Static and defaulting to true from properties. Together with insert-on-demand it selects the
    * hash table name in the constructor, and it makes initialize check for or create that table.
    */
   public static boolean USE_HASH_LOCKS=false;
   /**
    * Appended to the locking select on DB2 and H2 connections only. NO_WAIT is added as well when
    * the caller does not want to wait.
    */
   public static String SET_TIMEOUT=" SET TIMEOUT ";
   public static String NO_WAIT=" NO WAIT";
   /**
    * Used only by the existence probe in initialize: the rows it returns are discarded, and only
    * whether the query throws is checked.
    */
   public static String WHERE_CONDITION=" WHERE RECID = '1'";

   public static int NUM_LOCK_CALLS = 0;
   /**
    * Incremented when an existing row is locked and also when a no-wait lock attempt fails. These
    * static counters are not read anywhere shown here.
    */
   public static int NUM_LOCK_CALLS_DB = 0;
   public static int NUM_LOCK_CALLS_UD = 0;

   public static final String LOCKED = "LOCKED";

   private jVar jvTAFJHashFile = jVarFactory.get();
   private jVar jvSetting = jVarFactory.get();
   /**
    * Insert-on-demand mode. Hash rows are keyed by the full "file*rec" string, inserted when
    * absent and deleted when the transaction ends. Otherwise rows are looked up by a hash of that
    * key and must already exist.
    */
   private boolean bInsertMissingRows = false;
   /**
    * Static monitor that serialises hash-table creation and the one-time stale-cleanup submission
    * across all instances.
    */
   private static final Object SYNC_OBJ = new Object();
   /**
    * Hash-table rows this manager inserted on demand and locked during the current transaction.
    * cleanUpNonExistingRecords deletes them and then empties the list.
    */
   private ArrayList<String> alNonExistingRecords = new ArrayList<>();
   /**
    * Static flags read and written only under SYNC_OBJ. Once the cleanup message has been sent,
    * both are true and no later initialize sends it again.
    */
   private volatile static boolean cleanupPerformed = false;
   private volatile static boolean cleanupInProgress = false;

   /**
    * Static, and switched by any constructor that runs with both hash locks and insert-on-demand
    * enabled; every instance then uses the new name.
    */
   private static String DB_TABLE_NAME = "TAFJ_HASHLOCKS";

   /**
    * Example: with use.hash.lock true (the default) and insert-on-demand true, the table name
    * becomes TAFJ_NONEXISTING_ROWS for every instance. With insert-on-demand false, the name stays
    * TAFJ_HASHLOCKS.
    */
   public DatabaseLockManager(jSession jsess) {
      super();
      _session = jsess;
      QUERY_TIMEOUT_H2=TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.h2.db.locking.timeout", ConstantsKeyLocking.DEFAULT_DB_LOCKING_TIMEOUT_H2) ;
      QUERY_TIMEOUT_DB2=TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.db.locking.timeout", ConstantsKeyLocking.DEFAULT_DB_LOCKING_TIMEOUT_DB2);
      USE_HASH_LOCKS=TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db.locking.use.hash.lock", true);
      bInsertMissingRows = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.JDBC_DB_LOCKING_INSERT_ON_DEMAND.getKey(),
            Boolean.valueOf(TAFJPropertyDefinition.JDBC_DB_LOCKING_INSERT_ON_DEMAND.getDefaultValue()).booleanValue());
      // The session also records the name, because lock compares it with the table being locked to
      // detect reads of the hash table itself.
      if (USE_HASH_LOCKS && bInsertMissingRows) {
         DB_TABLE_NAME = "TAFJ_NONEXISTING_ROWS";
         _session.setDBLockingTableName("TAFJ_NONEXISTING_ROWS");
      }
   }

   /**
    * Stores the connection details, chooses the database flavour, makes sure the hash table is
    * present, and optionally submits a single stale-entry cleanup. When con is null, specific
    * stays null.
    */
   @Override
   public void initialize(T24JDBCConnection con, String driver,
         String function, String login, String account) {
      this.connection = con;
      this.driver = driver;
      this.userName = login;
      this.password = account;
      this.driver = driver;
      if (con != null && !con.isNonSQLDB()) {
         // Each test accepts a match in either the driver name or the URL, and the first branch
         // that matches wins.
         if ((driver != null && driver.contains("oracle")) 
               || (con != null && con.getURL().contains("oracle"))) {
            isOracle = true;
         } else if ((driver != null && driver.contains("sqlserver")) 
               || (con != null && con.getURL().contains("sqlserver"))) {
            isSqlServer = true;
         } else if ((driver != null && driver.contains("h2"))
               || (con != null && con.getURL().contains("h2"))) {
            isH2 = true;
         } else if ((driver != null && driver.contains("db2"))
               || (con != null && con.getURL().contains("db2"))) {
            isDB2 = true;
         }
      }
      if (con != null) {
         this.specific = con.getDbSpecific();
         this.isContainerManaged = con.isContainerManagedConnection();
      }
      if (USE_HASH_LOCKS) {
         // For a non-SQL database the hash table is a collection, created on the session's
         // non-transactional connection. Existence is checked once outside the monitor and again
         // inside it, so concurrent sessions create it only once.
         if (con.isNonSQLDB()) {
            try {
               if (!specific.tableExists(con, DB_TABLE_NAME)) {
                  synchronized (SYNC_OBJ) {
                     if (!specific.tableExists(con, DB_TABLE_NAME)) {
                        _session.getDB()
                              .getConductor()
                              .getDta()
                              .getNonTransactionalConnection(false)
                              .getMongoDatabase()
                              .createCollection(DB_TABLE_NAME);
                     }
                  }
               }
            } catch (SQLException e) {
               lock_logger.error("DBLOCKING: Exception occured during DATABASE locking table check : {} table", DB_TABLE_NAME, e);
            }
         } else {
            // Existence probe: if the query runs, the table exists. Any SQLException is taken to
            // mean the table is missing.
            try (PreparedStatement psObjStmt = con.prepareStatement(specific.getReadClauseForHashTable(DB_TABLE_NAME) + WHERE_CONDITION)) {
               ResultSet rs = psObjStmt.executeQuery();
               if (rs != null) {
                  rs.close();
               }
            } catch (SQLException e) {
               // Without insert-on-demand, lock expects hash rows already present, so a missing
               // table stops initialisation. With it, an empty table is enough because lock adds
               // rows as it needs them.
               if (!bInsertMissingRows) {
                  lock_logger.error("DBLOCKING: Missing DATABASE locking : {} table", DB_TABLE_NAME , e);
                  throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[] { e });
               }
               synchronized (SYNC_OBJ) {
                  // Probing again under the monitor means that when several sessions find the
                  // table missing, only the first one creates it.
                  try (PreparedStatement psObjStmt = con.prepareStatement(specific.getReadClauseForHashTable(DB_TABLE_NAME) + WHERE_CONDITION)) {
                     ResultSet rs = psObjStmt.executeQuery();
                     if (rs != null) {
                        rs.close();
                     }
                  } catch (SQLException e1) {
                     PreparedStatement psObjCreateStmt = null;
                     try {
                        // The table is created on the non-transactional connection, so the DDL is
                        // not tied to the session's transaction. The finally block closes that
                        // connection whether or not creation succeeded.
                        psObjCreateStmt = _session.getDB()
                              .getConductor()
                              .getDta()
                              .getNonTransactionalConnection(false)
                              .prepareStatement(specific.getCreateTableStatementForHashTable(DB_TABLE_NAME));
                        psObjCreateStmt.execute();
                     } catch (SQLException sqle) {
                        lock_logger.error("DBLOCKING: Missing DATABASE locking : {} table", DB_TABLE_NAME, sqle);
                        throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{sqle});
                     } finally {
                        if (psObjCreateStmt != null) {
                           try {
                              psObjCreateStmt.close();
                           } catch (SQLException e2) {
                           }
                        }
                        _session.getDB().getConductor().getDta().closeNonTransactionalConnection(false);
                     }
                  }
               }
            }
         }
      }
      // Off unless the property is set. The message goes to the phantom only in app-server mode;
      // outside that mode nothing is sent and both flags stay false.
      if (TAFJSystem.getInstance().getProperty("temn.tafj.locking.database.cleanup.stale", false)) {
         // the stale entries cleanup is submitted to the phantom only once
         synchronized (SYNC_OBJ) {
            lock_logger.debug("Checking cleanupStaleEntries is eligible for execution");
            if (cleanupPerformed || cleanupInProgress) {
               lock_logger.info("cleanupStaleEntries not submitted cleanupPerformed={} cleanupInProgress={}",
                     cleanupPerformed, cleanupInProgress);
            } else if (Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_MODE))) {
               PhantomMDBInvoker pmi = new PhantomMDBInvoker();
               lock_logger.info("Sending CLEANUP.STALE.ENTRIES to phantom for execution");
               ArrayList<String> alObjptCmdLine = new ArrayList<>();
               alObjptCmdLine.add("CLEANUP.STALE.ENTRIES");
               pmi.sendMessageToMDB(alObjptCmdLine);
               // The flags are set only after sendMessageToMDB returns. If sending throws, they
               // stay false and a later initialize will try again.
               cleanupInProgress = true;
               lock_logger.info("CLEANUP.STALE.ENTRIES sent");
               cleanupPerformed = true;
            }
         }
      }
   }

   @Override
   @Deprecated
   public int isLocked(String fileName, String rec, String sessionId) {
      // Results: 1 when the key is already held or its row can be locked now, -1 for a malformed
      // key, a missing row or a row locked elsewhere, and 0 when any other SQL error is logged.
      int retVal = 0;

      String fileNameRec = fileName + "*" + rec;
      if (lockMap.containsKey(fileNameRec)) {
         return 1;
      }

      // The split only checks the key and extracts the file name; rec is everything after the
      // first '*'. Example: "F.ACC*12*A" gives file "F.ACC" and rec "12*A". Both "ABC" and "ABC*"
      // split into one element and return -1.
      String[] fileNameRecArray = fileNameRec.split("\\*");
      if (fileNameRecArray.length==1) {
         // it can only be a 2-element array ..
         lock_logger.error("DBLOCKING: IS LOCKED fileName rec invalid " + fileNameRec
                           + " at " + _session.getBasicCallStack().toString().replace("\n", ""));
         return -1;
      }
      fileName = fileNameRecArray[0];
      rec = fileNameRec.substring(fileName.length()+1);

      PreparedStatement psObjStmt = null;
      try {

         // The sessionId argument is replaced by an identifier derived from this manager's
         // session.
         sessionId = getSessionIdentifier(connection, String.valueOf(_session));

         // Asks for a no-wait locking read. H2 also gets a one-second query timeout and DB2 a
         // one-second lock timeout set by a separate statement, so a row held elsewhere fails fast
         // instead of blocking.
         psObjStmt = connection.prepareStatement(specific.getReadForUpdateClause(fileName, true, true));
         if (isH2) {
            psObjStmt.setQueryTimeout(1);
         } else if (isDB2) {
            Statement timeoutStmt = connection.createStatement();
            try {
               Optional<String> statement = specific.getLockTimeOutStmt(1);
               if (statement.isPresent()) {
                  timeoutStmt.executeUpdate(statement.get());
               }
            } catch (SQLException e) {
               lock_logger.error("Failed updating LOCK_TIMEOUT value for DB2 database ", e);
            } finally {
               if (timeoutStmt != null) {
                  timeoutStmt.close();
               }
            }
         }
         psObjStmt.setString(1, rec);

         ResultSet rs = psObjStmt.executeQuery();
         // A returned row means the lock was taken and will be held until the transaction ends. It
         // is recorded as an existing-record lock so later calls return 1 straight away.
         if (rs.next()) {
            if (lock_logger.isDebugEnabled()) {
               lock_logger.debug("DBLOCKING: IS LOCKED " + fileNameRec + " / " + sessionId);
            }

            LockMapItem lockItem = new LockMapItem(fileNameRec, false);
            lockMap.put(fileNameRec,lockItem);
            retVal = 1;
         } else {
            if (lock_logger.isDebugEnabled()) {
               lock_logger.debug("DBLOCKING: IS LOCKED, No record found " + fileNameRec + " / "
                        + sessionId + " returning: " + retVal);
            }
            retVal = -1;
         }
         rs.close();
      } catch (SQLException e) {
         // The no-wait error code means another session holds the row.
         if (specific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_LOCKING_NOWAIT)) {
            retVal = -1; // someone else has the lock
         } else {
            lock_logger.error("DBLOCKING: IS LOCKED, - Exception ",e);
         }
      } finally {
         if (psObjStmt != null) {
            try {
               psObjStmt.close();
            }catch(SQLException e) {}
         }
      }

      return retVal;
   }

   @Override
   @Deprecated
   public boolean lock(String fileNameRec, String sessionId, boolean wait, boolean interpreter) {
       // Both deprecated overloads start the deadlock retry counter at zero.
       return lock(fileNameRec,sessionId,wait,0, interpreter);
      }

   @Override
   @Deprecated
   public boolean lock(String fileNameRec, String sessionId, boolean wait) {
      return lock(fileNameRec,sessionId,wait, 0, false);
   }
   /**
    * Locks the database until the end of the transaction . This assumes the connection
    * is already in Transaction mode !!
    *
    * @param fileNameRec the file and record to lock
    * @param wait true - if we wait until it is released
    * @return true - if successful
    */
   @Deprecated
   protected boolean lock(String fileNameRec, String sessionId, boolean wait, int deadlockCount , boolean interpreter) {
      boolean lockSuccess = false;

      // A key with no '*' is logged and reported as locked (true), and no database lock is taken.
      String[] fileNameRecArray = fileNameRec.split("\\*");
      if (fileNameRecArray.length==1) {
         // it can only be a 2-element array ..
         lock_logger.error("DBLOCKING: LOCK fileName rec invalid " + fileNameRec
                           + " at " + _session.getBasicCallStack().toString().replace("\n", ""));
         return true; 
      }
      String fileName = fileNameRecArray[0];
      String rec = fileNameRec.substring(fileName.length()+1);
      String passedSessionId = null;
      PreparedStatement psObjStmt = null;
      try {
         passedSessionId = getSessionIdentifier(connection, sessionId);

         // The second argument requests no-wait when the caller will not wait. On H2 and DB2 a
         // no-wait read also gets a query timeout.
         psObjStmt = connection.prepareStatement(specific
                  .getReadForUpdateClause(fileName, (!wait), true));
         if (!wait &&( isDB2|| isH2))  psObjStmt.setQueryTimeout(QUERY_TIMEOUT_H2);
         psObjStmt.setString(1, rec);

         ResultSet rs = psObjStmt.executeQuery();
         // Only a returned row counts as success and is entered in lockMap. A missing row returns
         // false, and nothing is recorded.
         if (rs.next()) {
            NUM_LOCK_CALLS_DB++;
            rs.close();
            lockSuccess = true;
            lock_logger.debug("DBLOCKING: LOCKED " + fileNameRec + " / " + passedSessionId + " ; tnx var: " + _bTransactionStarted);

            LockMapItem lockItem = new LockMapItem(fileNameRec, false);
            lockMap.put(fileNameRec,lockItem);

         } else {
            rs.close();
            lockSuccess = false;;
            lock_logger.debug("DBLOCKING: Non-existant record.  No record found " + fileNameRec + " / " + passedSessionId + " / nonExistantRec ? " + true);
         }
      } catch(SQLException e) {

         if (specific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_LOCKING_NOWAIT)) {
            lockSuccess = false;
            lock_logger.info("DBLOCKING: LOCK " + fileNameRec + " / session: " + passedSessionId + " -> LOCKED by someone else ");
         } else if (specific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_DEADLOCK_DETECTED)) {
            lockSuccess = false;
            lock_logger.info("DBLOCKING: DEADLOCK COUNT " + deadlockCount + " for " + fileNameRec + " / session: " + passedSessionId + " -> LOCKED by someone else ");
            // On deadlock the call waits one second and retries, up to five times; the retry's
            // result is returned by this call.
            try{
               Thread.currentThread();
               Thread.sleep(1000);
            }catch(InterruptedException e1) {
            }
            // Worked case: the first attempt runs with count 0. Each deadlock sleeps one second
            // and retries with count 1, 2 and so on up to 5. If the attempt made with count 5 also
            // deadlocks, it still sleeps before returning false.
            if (deadlockCount < 5) {
               deadlockCount++;
               lockSuccess = lock(fileNameRec,sessionId,wait,deadlockCount, interpreter);
            } else {
               lockSuccess = false;
            }
         } else {
            lock_logger.error("DBLOCKING: LOCK " + fileNameRec + " / session: " + passedSessionId + " -> ERROR (" + e.getMessage() + ")",e);
         }

      } finally {
         if (psObjStmt != null) {
            try {
               psObjStmt.close();
            }
            catch (SQLException e) {}
         }
      }

      return lockSuccess;
   }

   public LockRecord lock(jTable fle, String fileNameRec, String sessionId, boolean wait , boolean interpreter) {
      // Public entry point that starts the deadlock counter at zero.
      return lock(fle, fileNameRec,sessionId,wait,0,interpreter);
   }

   /**
    * Locks the database until the end of the transaction .
    *
    * Record may not exist.  In which case we take a lock and return a null as a record.
    *
    * @param fle the jTable to lock
    * @param fileNameRec the file and record to lock (fileName*rec)
    * @param wait true - if we wait until it is released
    * @return the lock result with the record read, if any
    */
   protected LockRecord lock(jTable fle, String fileNameRec,String sessionId, boolean wait, int deadlockCount , boolean interpreter) {

      // Stays null unless a branch sets it, so the update-conflict branch in the outer catch can
      // return null.
      LockRecord lockRecord = null;
      boolean lockSuccessful = true;
      CharArray row = null;

      // A key with no '*' is logged and answered with a successful LockRecord that carries no row,
      // and no database call is made.
      String[] fileNameRecArray = fileNameRec.split("\\*");
      if (fileNameRecArray.length==1) {
         // it can only be a 2-element array ..
         lock_logger.error("DBLOCKING: LOCK fileName rec invalid " + fileNameRec 
                           + " at " + _session.getBasicCallStack().toString().replace("\n", ""));
         return new LockRecord(true,null);
      }
      LockMapItem item = null;
      // A key already held as a missing-record lock returns success with no row and no database
      // call. A key held for an existing row falls through and is read again, so the caller gets
      // the row's current content.
      item = lockMap.get(fileNameRec);      
      if (item != null) {
         if (lock_logger.isDebugEnabled()) {
            lock_logger.debug("DBLOCKING: LOCKING OURSELF AGAIN " + fileNameRec + " transStarted:  " + connection.isTransactionStarted());
         }
         if (item.isNonExistantRecord()) {
            lockRecord = new LockRecord(true,null);
            return lockRecord;
         }
      }
      jTable fl = null;
      String fileName = fileNameRecArray[0];

      String rec = fileNameRec.substring(fileName.length()+1);
      String passedSessionId = null;

      try {

         passedSessionId = getSessionIdentifier(connection, sessionId);

         if (lock_logger.isDebugEnabled()) {
            lock_logger.debug("DBLOCKING: LOCKING fileName / Session ; isTransStarted " + fileNameRec + " / " + passedSessionId +  " ; tnx var: " + _bTransactionStarted);
         }
         // The select comes from the table metadata when present, from the hash-table clause when
         // the table being locked is the hash table itself, and from the generic dialect clause
         // otherwise. The read-for-update suffix is then appended, with no-wait when the caller
         // will not wait.
         jTableMetaData fileMetaData = fle.getTableDescItem().getMetadata();

         String tmpReadLockSelectClause = null;
         String readLockSelectClause = null;

         if (fileMetaData != null) {
            boolean performFMVMVSSubstitution = true;
            tmpReadLockSelectClause = fileMetaData.getDefaultSelectStatement(performFMVMVSSubstitution, true, false);
            tmpReadLockSelectClause = tmpReadLockSelectClause   + specific.getReadForUpdateClause(fileName, !wait, false);
         } else if (fle.getJbaseFileName()!=null && fle.getJbaseFileName().equals(_session.getDBLockingTableName())) {
            tmpReadLockSelectClause = specific.getReadClauseForHashTable(DB_TABLE_NAME);
            tmpReadLockSelectClause = tmpReadLockSelectClause + specific.getReadForUpdateClause(DB_TABLE_NAME, !wait, false);
         } else {
            tmpReadLockSelectClause = specific.getReadClause(fle);
            tmpReadLockSelectClause = tmpReadLockSelectClause + specific.getReadForUpdateClause(fileName, !wait, false);
         }
         readLockSelectClause = tmpReadLockSelectClause;
         
         if(( isDB2||isH2 )) readLockSelectClause = readLockSelectClause  + SET_TIMEOUT;
         if ( ( isDB2||isH2) && !wait ) readLockSelectClause = readLockSelectClause + NO_WAIT;
        
         try {
            // Reads the record under a row lock. A null result means the record does not exist.
            row = fle.read(rec, readLockSelectClause, 2);
         } catch(DeadLockRuntimeException e) {
            lock_logger.error("DBLOCKING: DEADLOCK CAUGHT for " + fileNameRec + " / session: " + passedSessionId + " -> stack trace: " + _session.getBasicCallStack().toString().replace("\n", ""));
            throw e;
         }catch(SQLException e) {
           // No-wait failure leaves row null and produces LockRecord(false, null). A deadlock is
           // turned into a DEADLOCK error that ends the program. Any other SQLException is
           // rethrown to the outer handler.
           if (specific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_LOCKING_NOWAIT)) {
              lockSuccessful = false;
              lock_logger.debug("DBLOCKING: LOCK " + fileNameRec + " / session: " + passedSessionId + " -> LOCKED by someone else ");
           } else if (specific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_DEADLOCK_DETECTED)) {
              String errMsg = "DBLOCKING: DEADLOCK LOCK ERROR " + fileNameRec + " / " + passedSessionId + " -> COULD NOT OBTAIN THE LOCK EXITING PROGRAM";
              lock_logger.error(errMsg);
              throw new DatabaseRuntimeException(BasicErrors.DEADLOCK, new Object[]{errMsg + _session.getBasicCallStack().toString().replace("\n", "")});
           } else {
              lockRecord = new LockRecord(false, null);
              throw e;
           }
         }
        
         if (lockSuccessful && row != null) {
            NUM_LOCK_CALLS_DB++;
            if (lock_logger.isDebugEnabled()) {
               lock_logger.debug("DBLOCKING: LOCKED " + fileNameRec + " / " + passedSessionId);
            }
            LockMapItem lockItem = new LockMapItem(fileNameRec, false);
            lockMap.put(fileNameRec,lockItem);
            lockRecord = new LockRecord(lockSuccessful, row);
            return lockRecord;
         }
         else if (!lockSuccessful && row == null) {
            NUM_LOCK_CALLS_DB++;
            lockRecord = new LockRecord(lockSuccessful,row);
            return lockRecord;
         }
         else if (lockSuccessful && row == null) {
            if (lock_logger.isDebugEnabled()) {
               lock_logger.debug("DBLOCKING: Non-existant record.  No record found " + fileNameRec + " / " + passedSessionId + " / nonExistantRec ? " + true);
            }
            // In consistent-connection mode or on a non-SQL database, a missing record is granted
            // without any database lock.
            if (_session.getIsConsistentConnection() || connection.isNonSQLDB()) {
               lock_logger.debug("DBLOCKING: Mode_3.0 locking the record {} in table {} ", rec, fle.getTableName());
               lockSuccessful = true;
            } else {
               // The hash table is opened through VOC on first use. In insert-on-demand mode a
               // missing VOC entry is created as a two-column CLOB table, with an id taken from
               // the cycling TAFJ_VOC_SEQ sequence, and the table is opened again. A second
               // failure is fatal.
               if ( !jvTAFJHashFile.isAssigned() ) {
                  int iRetVal = _session.getDB().OPEN( null, _session.VarCache.get( DB_TABLE_NAME ), jvTAFJHashFile, jvSetting );
                  if (iRetVal != 0) {
                     String errMsg = "Missing VOC entry/table : " + DB_TABLE_NAME;
                     if (!bInsertMissingRows) {
                        lock_logger.error("DBLOCKING: " + errMsg);
                        throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{new IOException(errMsg)});
                     }
                     try {
                        T24JDBCConnection tafjDBconn = _session.getDB().getConductor().getDta().getNonTransactionalConnection(false);
                        VocParams voc = new VocParams(null, null);
                        jTableDescriptor jTblVocTemp = new jTableDescriptor(specific);
                        jTblVocTemp.setRecId(DB_TABLE_NAME);
                        jTblVocTemp.setTableName(DB_TABLE_NAME);
                        jTblVocTemp.setType(TableType.TWO_COLUMN_CLOB);

                        UniqueIdParams params = new UniqueIdParams("TAFJ_VOC_SEQ", 1, 0, 0);
                        params.setCycleSequence(true);
                        jTblVocTemp.set_TableId(jVarFactory.get(specific.getUniqueId(tafjDBconn, params)).toInt());

                        _session.getDB().getVoc().createVocElement(specific, jTblVocTemp, tafjDBconn, false,  voc);
                        iRetVal = _session.getDB().OPEN( null, _session.VarCache.get( DB_TABLE_NAME ), jvTAFJHashFile, jvSetting );
                        if (iRetVal != 0) {
                           lock_logger.error("DBLOCKING: " + errMsg);
                           throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{new IOException(errMsg)});
                        }                         
                     } catch (SQLException sqle) {
                        lock_logger.error("DBLOCKING: " + errMsg);
                        throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{sqle});
                     } finally {
                        _session.getDB().getConductor().getDta().closeNonTransactionalConnection(false);
                     }
                  }         
               }
               // The hash key is "jBaseFileName*rec". Without insert-on-demand it is reduced with
               // PJWHash to the id of an existing hash row, so different records whose keys hash
               // alike lock the same row. In insert-on-demand mode the full key is the row id.
               String recIdWithFile = fle.getJbaseFileName() + "*" + rec;
               String uniqueIdentifier = null;
               if (!bInsertMissingRows) {
                  uniqueIdentifier = HashLibrary.PJWHash(recIdWithFile);
                  lock_logger.debug("DBLOCKING: Hashcode generated for '" + recIdWithFile + "' is :" + uniqueIdentifier + " / session:" + passedSessionId);
               }
               /* Locking hash table for unique identifier
                */
               fl = jvTAFJHashFile.getFileDescriptor();
               // The original table's locking select is kept so the record can be read again once
               // the hash row is held.
               String currentReadForUpdateSelect = readLockSelectClause;
               
               // Builds the locking select for the hash table, with the same DB2/H2 suffixes as
               // the first read.
               tmpReadLockSelectClause = specific.getReadClauseForHashTable(DB_TABLE_NAME);
               tmpReadLockSelectClause = tmpReadLockSelectClause + specific.getReadForUpdateClause(DB_TABLE_NAME, !wait, false);
               readLockSelectClause = tmpReadLockSelectClause;
               if(( isDB2||isH2 )) readLockSelectClause = readLockSelectClause  + SET_TIMEOUT;
               if ( ( isDB2||isH2) && !wait ) readLockSelectClause = readLockSelectClause + NO_WAIT;
               row = null;
               try {
                  if (!bInsertMissingRows) {
                     lock_logger.debug("DBLOCKING: Taking a lock on hash table {} with hash value {} / session {} ", readLockSelectClause, uniqueIdentifier, passedSessionId);
                     row = fl.read(uniqueIdentifier, readLockSelectClause, 2);
                  } else {
                     lock_logger.debug("DBLOCKING: Taking a lock on hash table {} with hash value {} / session {} ", readLockSelectClause, uniqueIdentifier, passedSessionId);
                     row = fl.read(recIdWithFile, readLockSelectClause, 2);
                  }
                  // A missing hash row is fatal without insert-on-demand. With it, the row is
                  // inserted on the non-transactional connection, read for update on the session
                  // connection, and listed for deletion when the transaction ends.
                  if (row == null) {
                     String errMsg = null;
                     if (!bInsertMissingRows) {
                        errMsg = "Missing record : '" + uniqueIdentifier + "'/ " + recIdWithFile + " inside table :" + DB_TABLE_NAME + " / session:" + passedSessionId;
                        lock_logger.error("DATABASE: " + errMsg);
                        throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{new IOException(errMsg)});
                     } else {
                        errMsg = "Missing record : " + recIdWithFile + " inside table :" + DB_TABLE_NAME + " / session:" + passedSessionId;
                        lock_logger.warn("DBLOCKING: {}", errMsg);
                        PreparedStatement psObjStmt = null;
                        T24JDBCConnection tafjDBconn = _session.getDB().getConductor().getDta().getNonTransactionalConnection(false);
                        try {
                           errMsg = specific.getInsertStatementForHashTable(DB_TABLE_NAME);
                           psObjStmt = tafjDBconn.prepareStatement(errMsg);
                           psObjStmt.setString(1, recIdWithFile);
                           lock_logger.debug("DBLOCKING: Inserting the missing record in table : {}, recId {}", errMsg, recIdWithFile);
                           psObjStmt.executeUpdate();
                           row = fl.read(recIdWithFile, readLockSelectClause, 2);
                           if (row != null) {
                              alNonExistingRecords.add(recIdWithFile);
                              //No commit needed in non-transactional connection
                           }
                        } catch (SQLException sqle) {
                           // A duplicate-key error means another session inserted the same row
                           // first, so the code only reads it for update. The no-wait error means
                           // that session still holds it.
                           if (specific.checkCodeInt(sqle.getErrorCode(), specific.getErrorCodeDuplicateKey(), sqle)) {
                              row = fl.read(recIdWithFile, readLockSelectClause, 2);
                              if (row != null) {
                                 alNonExistingRecords.add(recIdWithFile);
                              }
                           } else if (specific.doesSqlErrorMatch(sqle, JDBCSpecific.DatabaseErrors.ERROR_CODE_LOCKING_NOWAIT)) {
                              lockSuccessful = false;
                              lock_logger.warn("DBLOCKING: LOCK COLLISION " + fileNameRec + " / session: " + passedSessionId + " -> LOCKED by someone else ");
                           } else {
                              lock_logger.error("Exception occured while inserting a new record: {}, errorCode: {}, ConsistentMode : {}", 
                                    fileNameRec, sqle.getErrorCode(), _session.getIsConsistentConnection(), sqle);
                              throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{sqle});
                           }
                        } finally {
                           if (psObjStmt != null) {
                              // Closes the insert statement and the non-transactional connection
                              // whether the insert succeeded or failed.
                              psObjStmt.close();
                           }
                           _session.getDB().getConductor().getDta().closeNonTransactionalConnection(false);
                        }
                     }
                  }
                  try {
                     // With the hash row held, the original record is read again using its own
                     // locking select. If it exists by now, its row is locked and returned.
                     row = fle.read(rec, currentReadForUpdateSelect, 2);
                  } catch(DeadLockRuntimeException e) {
                     lock_logger.error("DBLOCKING: DEADLOCK CAUGHT for " + fileNameRec + " / session: " + passedSessionId + " -> stack trace: " + _session.getBasicCallStack().toString().replace("\n", ""));
                     throw e;
                  }catch(SQLException e) {
                    if (specific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_LOCKING_NOWAIT)) {
                       lockSuccessful = false;
                       lock_logger.warn("DBLOCKING: LOCK COLLISION " + fileNameRec + " / session: " + passedSessionId + " -> LOCKED by someone else ");
                    } else if (specific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_DEADLOCK_DETECTED)) {
                       String errMsg = "DBLOCKING: DEADLOCK LOCK ERROR " + fileNameRec + " / " + passedSessionId + " -> COULD NOT OBTAIN THE LOCK EXITING PROGRAM";
                       lock_logger.error(errMsg);
                       throw new DatabaseRuntimeException(BasicErrors.DEADLOCK, new Object[]{errMsg + _session.getBasicCallStack().toString().replace("\n", "")});
                    } else {
                       lockRecord = new LockRecord(false, null);
                       throw e;
                    }
                   }
               } catch(DeadLockRuntimeException e) {
                  lock_logger.error("DBLOCKING: DEADLOCK CAUGHT for " + fileNameRec + " with hash code :" + uniqueIdentifier + " / session: " + passedSessionId + " -> stack trace: " + _session.getBasicCallStack().toString().replace("\n", ""));
                  throw e;
               } catch (SQLException e) {
                  if (specific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_LOCKING_NOWAIT)) {
                     lockSuccessful = false;
                     lock_logger.warn("DBLOCKING: LOCK COLLISION " + fileNameRec + " with hash code :" + uniqueIdentifier + " / session: " + passedSessionId + " -> LOCKED by someone else ");
                  } else if (specific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_DEADLOCK_DETECTED)) {
                     String errMsg = "DBLOCKING: DEADLOCK LOCK ERROR " + fileNameRec + " with hash code :" + uniqueIdentifier + " / " + passedSessionId + " -> COULD NOT OBTAIN THE LOCK EXITING PROGRAM";
                     lock_logger.error(errMsg);
                     throw new DatabaseRuntimeException(BasicErrors.DEADLOCK, new Object[]{errMsg + _session.getBasicCallStack().toString().replace("\n", "")});
                  } else {
                     throw e;
                  }
               }
            }
            // A granted lock is stored as a missing-record entry, so a later lock on the same key
            // returns at once and checkRecordIsNonExisting reports true.
            if (lockSuccessful) {
               lock_logger.debug("DBLOCKING: LOCKED " + fileNameRec + " / " + passedSessionId + " ; tnx var: " + _bTransactionStarted);
               LockMapItem lockItem = new LockMapItem(fileNameRec, true);
               lockMap.put(fileNameRec,lockItem);
            }
            if (row != null) {
               lockRecord = new LockRecord(lockSuccessful, row);
            } else {
               lockRecord = new LockRecord(lockSuccessful, null);
            }
            return lockRecord;
         }
         return lockRecord;
      } catch (SQLException e) {
         // An update-conflict error writes its message, file and record id into system variable
         // 5555 and returns lockRecord, which is null here unless an inner branch set it. All
         // other errors become ERROR_LOCKMANAGER_CONNECTION.
         if (specific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)) {
            _session.setSystemVar(5555, jVarFactory.get(e.getMessage())).append(" on File= ").append(fileName).append(" RecId= ").append(rec);
            return lockRecord;
         }
         lock_logger.error("DBLOCKING: LOCK " + fileNameRec + " / session: " + passedSessionId + " -> ERROR code (" + e.getErrorCode() + ") ConsistentMode : {}", _session.getIsConsistentConnection(), e);
         throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{e});
      }
   }

   /**
    * If file not specified, that means releaseAll
    *
    * @param file - fileName*recId - when null is passed this means releaseAll !, watches out !
    */
   @Override
   public void release(String file, String session, boolean explicitReleaseAll) {

      // Non-SQL databases return at once, and lockMap is left unchanged.
      if (connection.isNonSQLDB()) {
         return;
      }
      
      String passedSessionId = null;

      try {
         // [fileName*rec] or null <- release all
         LockMapItem objLockItem = null;

         if (file != null) {
            objLockItem = lockMap.get(file);

            passedSessionId = getSessionIdentifier(connection, session);

            String[] fileNameRecArray = file.split("\\*");
            // A malformed key returns early, but the finally block still removes it from lockMap.
            if (fileNameRecArray.length==1) {
               lock_logger.error("DBLOCKING: RELEASE fileName rec invalid " + file);
               return;
            }
         } else {
            // A null key means release all.
            explicitReleaseAll = true;
         }

         // Database row locks end only with the transaction. Release all outside a transaction
         // clears lockMap and rolls back the connection. A single release outside a transaction,
         // or any release inside one, only logs, and the finally block removes the key from
         // lockMap.
         if (!connection.isTransactionStarted()
               && (explicitReleaseAll || (objLockItem != null && objLockItem.getRecKey() != null))) {

            if (explicitReleaseAll) {
               lockMap.clear();
               connection.rollback();
               // just log it to the server logs
               if ( lock_logger.isDebugEnabled() ) {
                  lock_logger.debug( "DBLOCKING: RELEASE ALL finished  / session: " + passedSessionId );
               }
            } else if (lock_logger.isDebugEnabled()) {
               lock_logger.debug("DBLOCKING: RELEASE OUTSIDE TNX " + file + " / session: " + passedSessionId +" ;tnx var:" + _bTransactionStarted);
            }
         } else if (lock_logger.isDebugEnabled()) {
            lock_logger.debug("DBLOCKING: RELEASE IN TRANSACTION " + file + " / session: " + passedSessionId +" inside tnx, doing nothing; tnx var:" + _bTransactionStarted);
         }
      } catch (SQLException e) {
         lock_logger.error("DBLOCKING: RELEASE FAILED " + file + " / session: " + passedSessionId, e);
      }
      finally {
         lockMap.remove(file);
      }
   }

   @Override
   public void transactionAbort() throws SQLException {
      // Clears the session's current lock and the transaction flag, deletes rows inserted on
      // demand using the non-transactional connection, then forgets all held locks and empties the
      // session's lock stack.
      _session.setCurrentLock("");
      _bTransactionStarted = false;
      if ( lock_logger.isDebugEnabled() ) {
         lock_logger.debug( "DBLOCKING: TRANSABORT called " );
      }
      if (bInsertMissingRows && !_session.getIsConsistentConnection()) {
         // remove the rows inserted into the hash table for missing records
         cleanUpNonExistingRecords(false);
      }
      lockMap.clear();
      _session.getLockStack().removeAll();
   }

   @Override
   public void transactionEnd() throws SQLException {
      // Like transactionAbort, except that rows inserted on demand are deleted through the
      // session's own connection.
      _session.setCurrentLock("");
      _bTransactionStarted =false;
      if ( lock_logger.isDebugEnabled() ) {
         lock_logger.debug( "DBLOCKING: TRANSEND called " );
      }
      if (bInsertMissingRows && !_session.getIsConsistentConnection()) {
         // remove the rows inserted into the hash table for missing records
         cleanUpNonExistingRecords(true);
      }
      lockMap.clear();
      _session.getLockStack().removeAll();
   }

   /**
    * Deletes each listed row with one reused prepared statement. The statement runs on the session
    * connection when the transaction ended normally and on the non-transactional connection after
    * an abort. On a non-SQL database, or when a delete fails, the list is kept rather than
    * cleared.
    */
   private void cleanUpNonExistingRecords(boolean isTransactionEnded) {
      PreparedStatement psObjStmt = null;
      if (connection.isNonSQLDB()) {
         return;
      }
      try {
         String statement = specific.getDeleteStatementForHashTable(DB_TABLE_NAME);
         int options = 0;
         if (isTransactionEnded) {
            psObjStmt = connection.prepareStatement(statement);
         } else {
            psObjStmt = _session.getDB()
                  .getConductor()
                  .getDta()
                  .getNonTransactionalConnection(false)
                  .prepareStatement(statement);
         }
         for (String recIdWithFile : alNonExistingRecords) {
            psObjStmt.setString(1, recIdWithFile);
            lock_logger.debug("DBLOCKING: Deleting record : {}, recId : {}", statement, recIdWithFile);
            psObjStmt.executeUpdate();
         }
         alNonExistingRecords.clear();
      } catch (SQLException e) {
         lock_logger.error("DBLOCKING: Exception during cleanUpNonExistingRecords {}", e);
      } finally {
         if (psObjStmt != null) {
            try {
               psObjStmt.close();
            } catch (SQLException e) {
            }
         }
         if (!isTransactionEnded) { // only the non-transactional connection is closed here
            _session.getDB().getConductor().getDta().closeNonTransactionalConnection(false);
         }
      }
   }

   @Override
   public void transactionStart() throws SQLException {
      // Only sets the flag; lock takes database locks whether or not it is set.
      _bTransactionStarted = true;
      if ( lock_logger.isDebugEnabled() ) {
         lock_logger.debug( "DBLOCKING: TRANSTART called " );
      }
   }

   private void removeUnWrittenRecords() {

      if (connection.isNonSQLDB()) {
         return;
      }

      PreparedStatement deleteStmt = null;
      for (Map.Entry<String,LockMapItem> entry :lockMap.entrySet()) {
         if (!entry.getValue().isWritten() && entry.getValue().isNonExistantRecord()) {
            String fileNameRec = entry.getKey();
            String[] fileNameRecArray = fileNameRec.split("\\*");
            String fileName = fileNameRecArray[0];
            try {
               deleteStmt = connection.prepareStatement("DELETE FROM " + fileName + " WHERE RECID = ?");
               lock_logger.debug("DBLOCKING: Executing delete for unwritten fileNameRec :" + fileNameRec);
               String rec = fileNameRec.substring(fileName.length()+1);
               deleteStmt.setString(1,rec);
               int nbUpdates = deleteStmt.executeUpdate();
               lock_logger.debug("DBLOCKING: deleted unwritten records :" + nbUpdates);
               deleteStmt.close();
            } catch (SQLException e) {
               lock_logger.error("DBLOCKING: Error on Delete.", e);
               try{
                  if (deleteStmt != null && !deleteStmt.isClosed()) {
                     deleteStmt.close();
                  }
               }catch(SQLException sqle) {}
            }
         }
      }
   }

   @Override
   public void close() {
   }

   /**
    * Flags a held key as written. Keys not in lockMap are ignored.
    */
   public void markWritten(String fileNameRec) {
      LockMapItem objItem = null;
      objItem = lockMap.get(fileNameRec);
      if (objItem != null) {
         objItem.setIsWritten();
      }   
   }

   /**
    * True only for keys locked as missing records in the current transaction. It returns false
    * after transactionEnd or transactionAbort, because both clear lockMap.
    */
   public boolean checkRecordIsNonExisting(String fileRec) {
      LockMapItem objItem = null;
      boolean bRecordNoneExisting = false;

      objItem = lockMap.get(fileRec);
      if (objItem != null && objItem.isNonExistantRecord()) {
         bRecordNoneExisting = true;
      }
      return bRecordNoneExisting;
   }
}

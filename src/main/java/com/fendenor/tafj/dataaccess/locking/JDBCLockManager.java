/*
 * Implements record locks as rows in the TAFJ_LOCKS table. The primary key on RECID makes a second
 * insert of the same key fail, so a successful insert grants the lock and the row's SESSIONID
 * names its owner. initialize makes sure the table exists, and every statement then runs on the
 * cached connection with autocommit on. Inside a transaction, keys passed to release (and, when
 * the release-with-transaction property is on, keys just locked) are gathered in _vTransRelease
 * and deleted by transactionEnd or transactionAbort. Outside a transaction, release deletes rows
 * at once.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyLocking;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.DeadLockRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

public class JDBCLockManager extends AbstractLockManager{

	/**
	 * Keys whose rows are deleted when the transaction ends. The marker *all* stands for every row
	 * of this session.
	 */
	private Vector<String> _vTransRelease = new Vector<String>(); 
	
	private static final String LOCK_INSERT_STATEMENT = "INSERT INTO TAFJ_LOCKS (RECID, SESSIONID) VALUES (?,?)";
	private static final String LOCK_SELECT_STATEMENT = "SELECT SESSIONID FROM TAFJ_LOCKS WHERE RECID = ?";
	private static final String LOCK_DELETE_STATEMENT1 = "DELETE FROM TAFJ_LOCKS WHERE SESSIONID = ?";
	private static final String LOCK_DELETE_STATEMENT2 = "DELETE FROM TAFJ_LOCKS WHERE RECID LIKE ? AND SESSIONID = ?";
	private static final String LOCK_DELETE_STATEMENT3 = "DELETE FROM TAFJ_LOCKS WHERE RECID = ? AND SESSIONID = ?";
	private static final String LOCK_DELETE_STATEMENT4 = "DELETE FROM TAFJ_LOCKS WHERE RECID = ?";
	
	/**
	 * Number of 100 ms insert retries a waiting lock makes before it stops with a
	 * DeadLockRuntimeException; shared by all instances.
	 */
	protected static int LOCK_TRIES = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db.locking.tries", ConstantsKeyLocking.DEFAULT_PROP_LOCK_TRIES);
	/**
	 * Static, so the create-table check is serialized across all instances of this class.
	 */
	private static final Object SYNC_OBJ = new Object();
	
	/**
	 * Constructor
	 * @param session
	 */
	public JDBCLockManager(jSession session) {
		_session = session;
		_sLockSessionId = String.valueOf(_session.getSessionID());
	}

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.AbstractLockManager#initialize(com.fendenor.tafj.dataaccess.T24JDBCConnection, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void initialize(T24JDBCConnection connection, String driver,
			String classPath, String userName, String password) {
		// The connection argument is not passed on. super stores the settings and detects the
		// app-server and container-managed modes that getConnection relies on.
		super.initialize(null,driver, classPath, userName, password);
		T24JDBCConnection  conn = getConnection();
		// Check if lock table exists - do Select count * from TAFJ_LOCKS
		try (PreparedStatement statement = conn.prepareStatement("SELECT COUNT(*) FROM TAFJ_LOCKS");
			ResultSet result = statement.executeQuery()) {
			//successful 	
		} catch(SQLException ex) {
			// The table is checked again under the shared lock. If several threads fail the first
			// check, only the first creates the table and the others then find it.
			synchronized (SYNC_OBJ) {
				try (PreparedStatement statement = conn.prepareStatement("SELECT COUNT(*) FROM TAFJ_LOCKS");
					ResultSet result = statement.executeQuery()) {
				} catch(SQLException sqlEx) {
					// lock table does not exist - create it
					try (PreparedStatement statement2 = conn.prepareStatement("CREATE TABLE TAFJ_LOCKS ("
								+"RECID VARCHAR(255) NOT NULL PRIMARY KEY, "
								+"SESSIONID VARCHAR(50))")) {
						statement2.execute();
					} catch(SQLException ex2) {
						lock_logger.error("JDBC: Failed to create TAFJ_LOCKS table", ex2);
						throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[] { ex2 });
					}					
				}				
			}
		}
	}
	
	/**
	 * Returns the base connection with autocommit switched on, so that
	 * changes to the lock table are committed immediately.
	 */
	@Override
	protected T24JDBCConnection getConnection() {
		// Autocommit makes each insert and delete commit at once, so other sessions see lock
		// changes immediately. A failure to set it is ignored.
		T24JDBCConnection conn = super.getConnection();
		try {
			conn.setAutoCommit(true);
		} catch (SQLException e) {
			//should not throw error
		}
		return conn;
	}
		
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.AbstractLockManager#transactionEnd()
	 */
	@Override
	public void transactionEnd() throws SQLException {
			// The flag is cleared before the queue is processed. Otherwise release, called for the
			// *all* marker, would queue the marker again instead of deleting rows.
			_bTransactionStarted = false;
			doTransactionRelease(false);
			_session.getLockStack().removeAll();
	}
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.AbstractLockManager#transactionAbort()
	 */
    @Override
	public void transactionAbort() throws SQLException {
    		// release locks
			_bTransactionStarted = false;
    		// Same path as transactionEnd: queued keys are deleted and the session's lock stack is
    		// emptied.
    		doTransactionRelease(false);
			_session.getLockStack().removeAll();
	}
    
    @Override
	public boolean lock(String lockKey,String sessionId,boolean waitForLock){
    	// Delegates with the last flag false; the four-argument form never reads that flag.
    	return lock(lockKey, sessionId, waitForLock, false);
    }
    
	@Override
	public boolean lock(String lockKey, String sessionId, boolean wait, boolean lock) {
		
		// A key with no * separator, such as CUSTOMER, is logged with the call stack and reported
		// as locked without touching the table. CUSTOMER*100 splits into two parts and goes on.
		if(lockKey.split("\\*").length == 1) { // Dont define fileName rec without "*"
			lock_logger.error("JDBC: LOCK fileName rec invalid " + lockKey + " at " + _session.getBasicCallStack().toString().replace("\n", ""));
			return true;
		}
				
		PreparedStatement statement1 = null;
		PreparedStatement statement2 = null;
		ResultSet result2 = null;
		try
		{
			T24JDBCConnection conn = getConnection();
			// This label appears only in log lines; the row itself stores the raw sessionId.
			String sSessionIdentifier = getSessionIdentifier(conn, sessionId);
	
			if (lock_logger.isDebugEnabled()) {
				lock_logger.debug("JDBC: LOCKING " + lockKey + " / " + sSessionIdentifier + "...");
			}
			
			boolean bLocked = false;
			try {
				
				// The insert succeeds only if no row exists for lockKey, and that success grants
				// the lock.
				statement1 = conn.prepareStatement(LOCK_INSERT_STATEMENT);
				statement1.setString(1, lockKey);
				statement1.setString(2, sessionId);
				statement1.execute();

				
				if (lock_logger.isDebugEnabled()) {
					lock_logger.debug("JDBC: LOCK " + lockKey + " / " + sSessionIdentifier + " -> OK");
				}
				
				// Queued only inside a transaction with release-with-transaction on. Otherwise the
				// row stays until release is called.
				queueTransRelease(lockKey);
				return true;
	
			} catch (SQLException ex) {
				
				try {
					// The insert failed, normally because the key is taken, so the current owner
					// is read.
					statement2 = conn.prepareStatement(LOCK_SELECT_STATEMENT);
					statement2.setString(1, lockKey);
					result2 = statement2.executeQuery();
					
					
					// No row means the holder released the key between the insert and the select,
					// so the same insert is tried once more. If it fails again, the SQLException
					// goes to the catch below and the wait logic decides.
					if (!result2.next()) {
						if (lock_logger.isDebugEnabled()) {
							lock_logger.debug("JDBC: LOCK " + lockKey + " / " +  sSessionIdentifier + " -> ERROR (locked by ?) Retrying ....");
						}
						
						statement1.execute();
	
						if (lock_logger.isDebugEnabled()) {
							lock_logger.debug("JDBC: LOCK " + lockKey + " / " +  sSessionIdentifier + " -> OK");
						}
						queueTransRelease(lockKey);
						return true;
					} else {
						String lockedby = result2.getString(1);
						// When the same session already holds the key, the lock is granted again
						// without adding a row or queueing the key.
						bLocked = lockedby.equals(sessionId);
						if (bLocked) {
							if (lock_logger.isDebugEnabled()) {
								lock_logger.debug("JDBC: LOCK " + lockKey + " / " +  sSessionIdentifier + " -> OK (locked owner : " + lockedby + ")");
							}
							return true;
						} else if (lock_logger.isInfoEnabled()) {
							lock_logger.info("JDBC: LOCK " + lockKey + " / " + sSessionIdentifier + " -> FAILURE (locked owner : " + lockedby + ")");
						}
					}
	
				} catch (SQLException ex2) {
					lock_logger.warn("JDBC: LOCK " + lockKey + " / " + sSessionIdentifier + " -> WARN (" + ex2.getMessage() + ")...Trying again if wait for lock to be aquired true.");
				} 
				// Retries only when the caller asked to wait and the key is not already owned by
				// this session, which includes the case where the owner check itself failed.
				if (wait && !bLocked) {  //Retry
					boolean bLogged = false;
					int iCounter = 0;
					int i = 0;
					while (!bLocked) {
						
						try {
							// Each pass sleeps 100 ms and then re-runs the prepared insert. With
							// LOCK_TRIES at 300 the wait lasts about 30 s before the deadlock
							// error.
							Thread.sleep(100L);
							if (statement1 == null) {
								return false; //safety for not null statement
							}
							statement1.execute();
							bLocked = true;
						} catch (Exception ex3) {
							// i cycles from 0 to 9, so WAITING is logged on the first failed pass
							// and on every tenth pass after it. bLogged turns on the LOCK ACQUIRED
							// message.
							if(i == 0) {
								if (lock_logger.isInfoEnabled()){
									lock_logger.info("JDBC: LOCK " + lockKey + " / " + sSessionIdentifier + " -> WAITING FOR LOCK ...");
								}
								bLogged = true;
							}
						}
						i++;
						i %= 10;
						iCounter++;        	 		
						// iCounter counts every pass. Reaching LOCK_TRIES ends the wait with a
						// DeadLockRuntimeException that carries the session's basic call stack.
						if (iCounter == LOCK_TRIES) {
							String sError = "JDBC: LOCK ERROR " + lockKey + " / " + sSessionIdentifier + " -> COULD NOT OBTAIN THE LOCK EXITING PROGRAM";
							lock_logger.error(sError);
							throw new DeadLockRuntimeException(BasicErrors.DEADLOCK, new Object[] { _session.getBasicCallStack().toString().replace("\n", "") });
						}
					}
	
					if (bLogged && lock_logger.isInfoEnabled()) {
						lock_logger.info("JDBC: LOCK " + lockKey + " / " + sSessionIdentifier + " -> LOCK ACQUIRED");
					}
					queueTransRelease(lockKey);
					return true;
				} else {
					// The caller did not ask to wait and the key belongs to another session, so
					// the lock is refused.
					return false;
				}
			}			
		}
        finally
        {
            // Closes whatever was opened, on every return or exception path; close errors are
            // ignored.
            if(result2 != null) {
              try {result2.close();} catch (SQLException ignore) {}
            }            
            if(statement1 != null) {
              try {statement1.close();} catch (SQLException ignore) {}
            }
            if(statement2 != null) {
              try {statement2.close();} catch (SQLException ignore) {}
            }
        }		
	}

	private void queueTransRelease(String lockKey) {
		// Duplicates are skipped, so each key is deleted only once when the transaction ends.
		if((_bReleaseLockWithTrans) && (_bTransactionStarted && !_vTransRelease.contains(lockKey))) {
			_vTransRelease.add(lockKey);
		}
	}

	@Override
	public void release(String lockKey, String sessionId, boolean deleteBySession)
	{
		PreparedStatement statement2 = null;
		
		try
		{
			T24JDBCConnection conn = getConnection();
			String sSessionIdentifier = getSessionIdentifier(conn, sessionId);
			
			if(lock_logger.isDebugEnabled())
			{
				lock_logger.debug("JDBC: RELEASE " + ((lockKey != null)? lockKey : "all locks") + " / " + sSessionIdentifier + "...");
			}

			// Inside a transaction nothing is deleted now. The key, or *all* when the key is null,
			// is queued for doTransactionRelease.
			if(_bTransactionStarted)
			{
				if(lockKey == null)
				{
					lockKey = "*all*";
				}
				if(!_vTransRelease.contains(lockKey))
				{
					_vTransRelease.add(lockKey);
				}
				return;
			}
			
			boolean bLocked = false;
			// Deletes every row owned by sessionId, whatever lockKey is.
			if(deleteBySession)
			{
				try
				{
					if(conn.isClosed())
					{
						conn = getConnection();
					}	
					statement2 = conn.prepareStatement(LOCK_DELETE_STATEMENT1);
					statement2.setString(1, sessionId);
					statement2.execute();
					if(lock_logger.isDebugEnabled())
					{
						lock_logger.debug("JDBC: RELEASE ALL" + lockKey + " / " + sSessionIdentifier + " -> OK (" + (_bTransactionStarted ? "In trans." : "No trans.") + ")");
					}
					bLocked = true;
		
				}
				catch (SQLException e1)
				{
					lock_logger.error("JDBC: RELEASE ALL" + lockKey + " / " + sSessionIdentifier + " -> ERROR (" + e1.getMessage() + ")");
				}
			}
			else
			{
				bLocked = releaseLocksFromDB(lockKey,sessionId);
			}

		}
        finally
        {
            if(statement2 != null) {
                try {statement2.close();} catch (SQLException ignore) {}
            }
   
        }	
	}
	
	/**
	 * actual release lock method
	 * @param lockKey
	 * @param sessionId
	 * @return - whether lock was released or not
	 */
	public synchronized boolean releaseLocksFromDB(String lockKey, String sessionId)	{
		boolean bLocked = false;
					
		PreparedStatement statement2 = null;
				
		try {
			
			T24JDBCConnection conn = getConnection();
			String sSessionIdentifier = getSessionIdentifier(conn, sessionId);
			
			// A key ending in %, such as CUSTOMER*%, is matched with LIKE, so every row of this
			// session with that prefix is deleted.
			if (lockKey.endsWith("%")) {     
				
				try {
					statement2 = conn.prepareStatement(LOCK_DELETE_STATEMENT2);
					statement2.setString(1, lockKey); 
					statement2.setString(2, sessionId);
					int iNumDeleted = statement2.executeUpdate();
					
					if (lock_logger.isDebugEnabled() && iNumDeleted >= 1){
						lock_logger.debug("JDBC: RELEASE % " + lockKey + " / " + sSessionIdentifier + " -> OK");
					} else if(lock_logger.isInfoEnabled() && iNumDeleted == 0) {
						lock_logger.info("JDBC: LOCK ALREADY RELEASED " + lockKey + " / " + sSessionIdentifier + " -> OK");	
					}
					
					bLocked = true;
		
				} catch (SQLException ex) {
					lock_logger.error("JDBC: RELEASE % " + lockKey + " / " + sSessionIdentifier + " -> ERROR (" + ex.getMessage() + ")");
				}
			} else {
					
				try {
					// A null sessionId deletes the key whatever its owner. Either way the key is
					// bound as parameter 1 once the statement is chosen.
					if (sessionId != null) {
						statement2 = conn.prepareStatement(LOCK_DELETE_STATEMENT3);
						statement2.setString(2, sessionId);
					} else {
						// Release regardless of SessionID
						statement2 = conn.prepareStatement(LOCK_DELETE_STATEMENT4);
					}
		
					statement2.setString(1, lockKey);
					int iNumDeleted = statement2.executeUpdate();
		
					if (lock_logger.isDebugEnabled() && iNumDeleted >= 1){
						lock_logger.debug("JDBC: RELEASE " + lockKey + " / " + sSessionIdentifier + " -> OK");
					} else if(lock_logger.isInfoEnabled() && iNumDeleted == 0) {
						lock_logger.info("JDBC: LOCK ALREADY RELEASED " + lockKey + " / " + sSessionIdentifier + " -> OK");	
					}
					// True means the delete ran, even when it found no row because the key was
					// already released. False means only that it raised an SQLException.
					bLocked = true;
		
				} catch (SQLException ex) {
					lock_logger.error("JDBC: RELEASE " + lockKey + " / " + sSessionIdentifier + " -> ERROR (" + ex.getMessage() + ")");
				}
			}
		} finally {
			 if(statement2 != null) {
				try {statement2.close();} catch (SQLException ignore) {}
			}
			
		}			
		return bLocked;
	}
	
	/**
	 * Method used to release locks when transaction is over
	 */
	private synchronized void doTransactionRelease(boolean isInclFileLock) 
	{

		Iterator<String> iter = _vTransRelease.iterator();
		while(iter.hasNext())
		{
			String lockKey = iter.next();
			// *all* deletes every row of this lock manager's session, so the remaining keys are
			// not handled one by one.
			if(lockKey.equals("*all*"))
			{
				release(lockKey, _sLockSessionId, true);
				break;
			}
			releaseLocksFromDB(lockKey,_sLockSessionId);
		}
		// The queue is emptied and the session's current lock is reset even if some deletes
		// failed.
		_vTransRelease.clear();
		_session.setCurrentLock("");
	}
	
	@Override
	public int isLocked(String fileName, String recordId,String sessionId) 
	{
		PreparedStatement statement1 = null;
		
		T24JDBCConnection conn = getConnection();
		try
		{
			statement1 = conn.prepareStatement(LOCK_SELECT_STATEMENT);
			// The key is rebuilt in the same fileName*recordId form that lock uses: CUSTOMER and
			// 100 give CUSTOMER*100.
			statement1.setString(1, fileName + "*" + recordId);
			ResultSet result2 = statement1.executeQuery();
			
			if (result2.next()) {
				String lockedby = result2.getString(1);
				// Returns 1 when sessionId owns the row and -1 when another session does.
				return lockedby.equals(sessionId) ? 1 : -1;
			} 
			
			return 0;

		} catch (SQLException ex) {
			// A query failure is reported as 0, the same as unlocked.
			return 0;
		} 
        finally
        {
            if(statement1 != null) {
              try {statement1.close();} catch (SQLException ignore) {}
            }		
        }
	}
}

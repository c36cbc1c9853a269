/*
 * Base class for JDBC lock managers. It holds the connection settings, lazily opens one
 * non-transactional database connection and caches it, and tracks whether a transaction is open.
 * _session must be set before initialize runs, because initialize reads the app-server mode from
 * it and then calls getConnection to learn whether connections are container managed. Subclasses
 * get their connection only through getConnection and release it through close. The lock, check
 * and release methods here are defaults that do nothing.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.ConnectionType;
import com.fendenor.tafj.dataaccess.JDBCDriverFactory;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.T24JDBCConnectionImpl;

import java.sql.SQLException;

public abstract class AbstractLockManager implements ILockManager {
	
	/**
	 * Cached connection shared by every call; getConnection replaces it whenever it is null or
	 * found closed.
	 */
	protected T24JDBCConnection connection = null;
	protected String driver = null;
	protected String url = null;
	protected String userName = null;
	protected String password = null;
	protected final static Logger lock_logger = LoggerFactory.getLogger("LOCKING");
	protected boolean isContainerManaged = false;
	protected boolean appServerMode = false;
	protected jSession _session = null;
	protected String _sLockSessionId = null;
	protected boolean _bTransactionStarted = false;
	/**
	 * Read once per instance, defaulting to true. JDBCLockManager uses it to decide whether locks
	 * taken inside a transaction are queued for release when the transaction ends.
	 */
	protected final boolean _bReleaseLockWithTrans = TAFJSystem.getInstance().getProperty("temn.release.lock.with.trans", true);
	
	@Override
	public void initialize(T24JDBCConnection connection, String driver,
			String url, String userName, String password) {

		this.url = url;
		this.userName = userName;
		this.password = password;
		this.driver = driver;
		
		try {
			// Must be known before getConnection runs, because getConnection picks the driver path
			// or the data-source path from it.
			appServerMode = _session.isAppserverMode();
			T24JDBCConnection temp = getConnection();
			isContainerManaged = temp.isContainerManagedConnection();
			
			// In app-server mode the probe connection is closed but stays cached. The next
			// getConnection finds it closed and opens a fresh one.
			if (appServerMode) {
				temp.close();
			}
		} catch (SQLException e) {
			//fail silently
		}
	}
	
	/**
	 * Returns the cached connection if it is still open. Otherwise it opens and caches a new one:
	 * through the driver with url, userName and password outside an app server, or through the
	 * data source with isContainerManaged inside one. Failures are logged and rethrown as
	 * DatabaseRuntimeException.
	 */
	protected T24JDBCConnection getConnection() {
		T24JDBCConnection retval = null;
		
		try {
			if (!appServerMode) {
				if (connection == null) {
					try {
						retval = JDBCDriverFactory.getConnectionJDBC(_session, driver, url, userName, password,ConnectionType.NON_TRANSACTIONAL);
						JDBCDriverFactory.addDatabaseSessionId((T24JDBCConnectionImpl)retval, driver);
					} catch (SQLException e) {
						lock_logger.error("ERROR GETTING CONNECTION WITH LOCK MANAGER ", e);
						throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[] { e });
					}
					connection = retval;
				} else {
					// A closed cached connection is cleared and the method calls itself once. With
					// connection now null, that call takes the open-new branch.
					if (connection.isClosed()) {
						// the cached connection was closed, drop it and open a new one
						connection = null;
						retval = getConnection();
					} else {
						retval = connection;
					}
				}
			} else {
				try {
					if (connection == null) {
						retval = JDBCDriverFactory.getConnectionDS(_session, isContainerManaged, null,
								ConnectionType.NON_TRANSACTIONAL);
						JDBCDriverFactory.addDatabaseSessionId((T24JDBCConnectionImpl)retval, driver);
						connection = retval;		
					} else {
						if (connection.isClosed()) {
							// the cached connection was closed, drop it and open a new one
							connection = null;
							retval = getConnection();
						} else {
							retval = connection;
						}
					}
				} catch (SQLException e) {
					lock_logger.error("ERROR GETTING CONNECTION WITH LOCK MANAGER ", e);
					throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[] { e });
				} 
			}
		} catch (Exception e) {
			// Also covers failures outside the inner try blocks, such as isClosed throwing in the
			// driver path.
			lock_logger.error("ERROR GETTING CONNECTION WITH LOCK MANAGER ", e);
			throw new DatabaseRuntimeException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[] { e });			
		}
		return retval;
	}

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#isLocked(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public int isLocked(String fileName, String recordId, String sessionId){
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#lock(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public boolean lock(String lockKey,String sessionId,boolean waitForLock){
		return false;
	}
		
	@Override
	public void release(String lockKey, String sessionId,boolean deleteBySession) {

	}
	
  /* (non-Javadoc)
 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#transactionStart()
 */
@Override
	public void transactionStart() throws SQLException {
		// JDBCLockManager reads this flag to defer releases and queue locks until transactionEnd
		// or transactionAbort clears it.
		_bTransactionStarted = true;
	}
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#transactionEnd()
	 */
	@Override
	public void transactionEnd() throws SQLException {
	}
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#transactionAbort()
	 */
	@Override
	public void transactionAbort() throws SQLException {
	}
	
    /**
     * Builds the owner label for log lines. Session id 12 with database session id 345 gives
     * 12*345, and just 12 when the connection has no database session id.
     */
    protected String getSessionIdentifier(T24JDBCConnection connection, String sessionId) {
    	String sSessionIdentifier = connection.getDatabaseSessionId();
    	 if (sSessionIdentifier != null) {
          	// Append as Session ID + '*' + database session Id 
          	return sessionId + "*" + sSessionIdentifier;
         }
        return sessionId;
     }
    
    /* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#getDBSessionId()
	 */
    @Override
	public String getDBSessionId() {
    	// Returns an empty string until a connection has been cached.
    	if (connection != null) {
    		return connection.getDatabaseSessionId();
    	}
    	return "";
    }
    
    /**
     * Closes the cached connection if it is open and rethrows any close failure. In app-server
     * mode the reference is cleared even when closing fails, so the next getConnection opens a new
     * one.
     */
    @Override
    protected void finalize() throws Throwable { 
    	if (lock_logger.isDebugEnabled()) {
			lock_logger.debug("****************************");
			lock_logger.debug("lockManager finalize : closing connections");
			lock_logger.debug("****************************");
		}
    	try {
    		if (connection != null) {
    			if (!connection.isClosed()) {
    				connection.close();
    			}
    		}
    	} catch (java.sql.SQLException e) {
    		throw e;
    	} finally {
    		if (appServerMode) {
    			connection = null;
    		}
    	}
    	super.finalize();
    }
    
    /* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#close()
	 */
    @Override
	public void close() {
    	// Cleanup the connections
    	try {
    		// Runs the same cleanup as finalize. Any Throwable is logged by its message only and
    		// is not passed on to the caller.
    		finalize();
    	} catch (Throwable th) {
    		lock_logger.error("Error closing lockmanager." + th.getMessage());
    	}
    	
    }

}

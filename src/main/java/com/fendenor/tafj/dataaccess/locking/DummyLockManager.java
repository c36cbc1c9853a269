package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.tafj.dataaccess.T24JDBCConnection;

import java.sql.SQLException;

/**
 * No-op lock manager: every lock call reports failure, isLocked always reports 0 and releases,
 * transaction calls and close do nothing.
 */
public class DummyLockManager  implements ILockManager {

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#initialize(com.fendenor.tafj.dataaccess.T24JDBCConnection, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void initialize(T24JDBCConnection connection, String driver,
			String classPath, String userName, String password) {
	}

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#isLocked(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public int isLocked(String fileName, String recordId, String sessionId){
		// Always 0, so callers see every record as unlocked.
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#lock(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public boolean lock(String lockKey,String sessionId,boolean waitForLock){
		// Always false, so callers are told the lock was not taken.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#lock(java.lang.String, java.lang.String, boolean, boolean)
	 */
	@Override
	public boolean lock(String lockKey, String sessionId,boolean waitForLock,boolean newLock){
		return false; 	
	}

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#release(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public void release(String lockKey, String sessionId,boolean deleteBySession) {

	}

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#transactionAbort()
	 */
	@Override
	public void transactionAbort() throws SQLException {
	}

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#transactionEnd()
	 */
	@Override
	public void transactionEnd() throws SQLException {
	}

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#transactionStart()
	 */
	@Override
	public void transactionStart() throws SQLException {
	}

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#close()
	 */
	@Override
	public void close() {
	}

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.dataaccess.locking.ILockManager#getDBSessionId()
	 */
	@Override
	public String getDBSessionId() {
		// Matches the empty-string result documented for a manager with no connection.
		return "";
	}

}

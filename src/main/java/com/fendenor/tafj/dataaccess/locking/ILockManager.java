package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.tafj.dataaccess.T24JDBCConnection;

import java.sql.SQLException;

/**
 * Contract for record locking used by the data access layer; implementations key locks by a string
 * of the form file*record and an owning session id.
 */
public interface ILockManager {
    /**
     * initialize the lockmanager
     */
	void initialize(T24JDBCConnection connection, String driver,String classPath, String userName, String password);
	
	/**
	 * check whether a record is locked
	 */
	int isLocked(String fileName,String recId,String sessionId);
	
	/**
	 * put a lock on the lock table
	 */
	boolean lock(String lockKey,String sessionId,boolean waitForLock,boolean check);
	
	/**
	 * put a lock on the lock table
	 */
	boolean lock(String lockKey,String sessionId,boolean waitForLock);
		
	/**
	 * release a lock on lock table
	 */
	void release(String lockKey, String sessionId,boolean deleteBySession);
	
	/**
	 * transaction start
	 */
	void transactionStart() throws SQLException;
	
	/**
	 * transaction end
	 */
	void transactionEnd() throws SQLException;
	
	/**
	 * transaction abort
	 */
	void transactionAbort() throws SQLException;
	
	/**
	 * close the lock manager
	 */
	void close();
	
	/**
	 * get the database session id which is used when we want to do a dblocks insert
	 * @return the database session id, or an empty string when there is no connection
	 */
	String getDBSessionId();
}

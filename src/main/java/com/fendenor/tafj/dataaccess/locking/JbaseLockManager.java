/*
 * Maps "file*record" keys to jBASE lockable items whose file name is prefixed with the instance
 * name, and takes or frees them through the lock store. Locking can poll every 500 ms until the
 * lock is won. Releasing is tied to a transaction flag: while it is set, release calls do nothing.
 * transactionEnd and transactionAbort clear the flag, commit or roll back the lock store, and
 * restore autocommit on the connection.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.jbase.jlocking.LockException;
import com.jbase.jlocking.LockStore;
import com.jbase.jlocking.LockingManager;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Provides Lock Manager Implementation backed by the jBASE lock store.
 */
public class JbaseLockManager implements ILockManager {

	static final Logger lock_logger = Logger.getLogger("LOCKING");

	private static LockingManager lockManager = null;
	private LockStore lockStore = null;
	private T24JDBCConnection connection = null;
	private static final String STAR = "*";
	/**
	 * Prepended to every file name sent to the lock store, so "F.CUST" becomes "INSTANCEF.CUST".
	 */
	private String _dbInstance = "INSTANCE";
	private boolean _bTransactionStarted = false;
	private final boolean _bReleaseLockWithTrans = TAFJSystem.INSTANCE
			.getProperty("temn.release.lock.with.trans", true);

	/**
	 * Goes through release with releaseAll set, so it still does nothing while a transaction is
	 * open.
	 */
	private void doTransactionRelease(boolean isTransactionStarted) {
		if (lockStore != null) {
			release(null, null, true);
		}
	}

	@Override
	public void initialize(T24JDBCConnection conn, String driver, String url, String userName, String password) {

	}

	@Override
	public void close() {
	}

	/**
	 * Returns 1 when lockStore.lock succeeds, which takes the lock, and 0 when it is refused or
	 * throws.
	 */
	@Override
	public int isLocked(String fileNameRec, String recId, String sessionId) {
		int iRet = 0;
		boolean bRet;
		JBaseLockableItem item = getLockableItem(fileNameRec);
		try {
			// Try to obtain lock
			bRet = lockStore.lock(item);
			if (bRet) {
				// iRet = 1 when lock(item) = true
				iRet = 1;
			} else {
				iRet = 0;
			}
		} catch (LockException e) {
			
			if (lock_logger.isDebugEnabled())
				lock_logger.error(e);
			
			// iRet = 0 when lock(item) = false or LockException has been thrown
			iRet = 0;			
		}
		return iRet;
	}

	/**
	 * Makes one attempt. Only when bWaitForLock is set and that attempt fails does it retry until
	 * it succeeds, then return true.
	 */
	public boolean lock(String fileNameRec, String session, boolean bWaitForLock) {
		if (lock_logger.isDebugEnabled())
			lock_logger.debug("LOCKING " + fileNameRec + " / " + session + "...");

		// Default value
		boolean bRet = false;

		JBaseLockableItem item = getLockableItem(fileNameRec);

		// Try to obtain lock
		boolean bActRet = false;
		try {
			bRet = lockStore.lock(item);
		} catch (LockException e) {
			lock_logger.error(e);
			bRet = false;
		}

		// Wait for lock if requested
		if (bWaitForLock && !bRet) {
			boolean bTraced = false;
			int count = 0;
			// The loop has no limit, and exceptions count as a failed try.
			while (!bRet) {
				try {
					Thread.sleep(500);
					bRet = lockStore.lock(item);
				} catch (Exception e1) {
					lock_logger.error(e1);
					bRet = false;
				}

				// The count runs 0 to 9 and wraps, so the waiting message logs on retries 1, 11,
				// 21 and so on, about every five seconds.
				if (count == 0 && lock_logger.isInfoEnabled()) {
					lock_logger.info("LOCK " + fileNameRec + " / " + session
							+ " -> WAITING FOR LOCK ...");
					bTraced = true;
				}

				if (count == 9)
					count = 0;
				else {
					count = count + 1;
				}
			}
			// The acquired message is written only if a waiting message was written before it.
			if (bTraced && lock_logger.isInfoEnabled()) {
				lock_logger.info("LOCK " + fileNameRec + " / " + session
						+ " -> LOCK ACQUIRED");
				bTraced = true;
			}
			return true;
		} else {
			return bRet;
		}
	}

	/**
	 * Splits at the first "*", so "F.CUST*100" gives file "INSTANCEF.CUST" and record "100". With
	 * no "*", indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	private JBaseLockableItem getLockableItem(String fileNameRec) {
		int index = fileNameRec.indexOf(STAR);
		String file = fileNameRec.substring(0, index);
		String rec = fileNameRec.substring(index + 1, fileNameRec.length());
		file = _dbInstance + file;
		JBaseLockableItem item = new JBaseLockableItem(rec, file);
		return item;
	}

	public void release(String fileNameRec, String session, boolean releaseAll) {
		if (lock_logger.isDebugEnabled())
			lock_logger.debug("RELEASE "
					+ (fileNameRec != null ? fileNameRec : "all locks") + " / "
					+ session + "...");
		try {
			// No release while a transaction is in progress
			if (!_bTransactionStarted) {
				if (releaseAll) {
					try{
						lockStore.releaseAll();
					}catch(NullPointerException npe){
						lock_logger.error("Error while releaseAll",npe);					
					}
				} else if (fileNameRec.endsWith("%")) {
					// remove % char
					String file = fileNameRec.substring(0,
							fileNameRec.length() - 1);
					// append database name
					file = _dbInstance + file;

					// A trailing "%" frees every lock on the file, so "F.CUST%" releases
					// "INSTANCEF.CUST".
					lockStore.release(file);
				} else {
					// Any other key is freed as one file*record item.
					JBaseLockableItem item = getLockableItem(fileNameRec);
					lockStore.release(item);
				}
			}
		} catch (LockException e) {
            if (lock_logger.isDebugEnabled())
                lock_logger.error(e);
		}
	}

	/**
	 * Rollback an SQL transaction.
	 */
	public void transactionAbort() throws SQLException {

		// The flag is cleared first, so later release calls act even if the rollback throws.
		_bTransactionStarted = false;

		if (lockStore != null) {
			try {
				// A LockException is logged, and a SQLException from setAutoCommit is swallowed.
				lockStore.rollback();
				if (connection != null) {
					connection.setAutoCommit(true);
				}
			} catch (SQLException e) {
			} catch (LockException e) {
				lock_logger.error(e);
			}
		}

	}

	/**
	 * Commit an SQL transaction.
	 */
	public void transactionEnd() throws SQLException {
		// The flag is cleared before the commit, and errors are handled as in transactionAbort.
		_bTransactionStarted = false;

		if (lockStore != null) {
			try {
				lockStore.commit();
				if (connection != null) {
					connection.setAutoCommit(true);
				}
			} catch (SQLException e) {
			} catch (LockException e) {
				lock_logger.error(e);
			}
		}

	}

	/**
	 * Start an SQL transaction.
	 */
	public void transactionStart() throws SQLException {
		// The flag is set first, so releases are held until the transaction ends. A SQLException
		// from the connection is rethrown.
		_bTransactionStarted = true;

		if (lockStore != null) {

			lockStore.setAutoCommit(false);
			try {
				if (connection != null) {
					connection.setAutoCommit(false);
				}
			} catch (SQLException e) {
				throw e;
			}

		}

	}

}

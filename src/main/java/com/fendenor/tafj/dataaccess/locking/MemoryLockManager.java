/*
 * Lock manager whose store is a tLockClientMem named after the lock-store instance name from
 * LockUtils. Here close only logs, and the store is closed only when the object is finalized.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.LockManagerException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.locking.mem.tLockClientMem;

public class MemoryLockManager extends TAFJLockManager {

    final static Logger lock_logger = LoggerFactory.getLogger("LOCKING");

    public MemoryLockManager(jSession session)
    {
        this._session = session;
    }

    public void initialize(T24JDBCConnection connection, String dbServerName, String dbPort, String dbInstanceName, String jdbcURL) {
        try {
            System.out.println("Memory Locking !!");
            // The factory passes a null jdbcURL for MEM mode, so the name comes from the
            // locking.name or jdbc.url property. For example, with locking.name set to LOCKDB, the
            // store is named LOCKDB.
            this.lockStore = new tLockClientMem(LockUtils.getInstance().getDBInstanceName(jdbcURL));
            if ((this._session != null) && (this._session.atVar != null)) {
                this.lockStore.setSessionName(_session.atVar.SENTENCE.toString());
            } else {
                this.lockStore.setSessionName("N/A");
            }
        } catch (Exception ex) {
        	logger.error("Failed to initiate MemoryLockManager ", ex);
            // The message reports dbServerName and dbPort, which are null when the factory created
            // this manager.
            throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{"Cannot connect on TAFJLocking : " + dbServerName + ":" + dbPort});
        }
    }

    public void close() {
        if (lock_logger.isDebugEnabled()) {
            lock_logger.debug("****************************");
            lock_logger.debug("Close lockManager           ");
            lock_logger.debug("****************************");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        lock_logger.info("****************************");
        lock_logger.info("MemlockManager finalize : closing connections");
        lock_logger.info("****************************");
        // This is the only place where the store is closed.
        lockStore.close();
        super.finalize();
    }

    @Override
    public String getDBSessionId() {
        return "";
    }

}

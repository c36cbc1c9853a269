/*
 * Lock manager backed by MemoryGridLockClient: initialize creates the client, and close delegates
 * to it, which releases every key that client holds. All of initialize's connection arguments are
 * ignored, and getDBSessionId is always empty.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.LockManagerException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;

import java.io.IOException;

public class MemoryGridLockManager extends TAFJLockManager {

    private String sLockSessionId = null;

    public MemoryGridLockManager(jSession session)
    {
        // _session must be non-null, because its id is read here.
        this._session = session;
        this.sLockSessionId = String.valueOf(this._session.getSessionID());
    }

    public void initialize(T24JDBCConnection connection, String dbServerName, String dbPort, String dbInstanceName, String jdbcURL) {
        try {
        	System.out.println("MemoryGridLockManager Locking !!");
            this.lockStore = new MemoryGridLockClient(this._session);
            // A null cache is turned into an exception, so the catch below reports it with the
            // same connection error as any other failure.
            if(((MemoryGridLockClient)this.lockStore).isCacheNull())
            {
            	throw new Exception("Cache null");
            }
            // The session name is the current SENTENCE text when the session has one, and N/A
            // otherwise.
            if ((this._session != null) && (this._session.atVar != null)) {
                this.lockStore.setSessionName(_session.atVar.SENTENCE.toString());
            } else {
                this.lockStore.setSessionName("N/A");
            }
        } catch (Exception ex) {
        	logger.error("Failed to initiate MemoryGridLockManager ", ex);
            throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{"Cannot connect MemoryGridLockManager "});
        }
    }

    public void close() {
        if (logger.isDebugEnabled()) {
            logger.debug("**************************************************");
            logger.debug("Close MemoryGridLockManager for " + this.sLockSessionId);
            logger.debug("**************************************************");
        }
            try {
				this.lockStore.close();
			} catch (IOException e) {
				logger.error("Failed to close MemoryGridLockManager ", e);
			}
    }

    @Override
    protected void finalize() throws Throwable {
        logger.info("****************************");
        logger.info("MemoryGridLockManager finalize : closing connections");
        logger.info("****************************");
        // close also runs when the object is finalized, so locks still held are released then if
        // close was never called.
        close();
        super.finalize();
    }

    @Override
    public String getDBSessionId() {
        return "";
    }

}

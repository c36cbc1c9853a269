/*
 * Lock manager that talks to a separate lock-manager server at the inherited masterHostName and
 * masterPort. initialize probes a local server, can start one, and then creates the plain or hash
 * client according to the mode given at construction. The store is closed through closeLockStore,
 * and only while the session is shutting down.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.LockManagerException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.locking.proc.tLockClientProc;
import com.fendenor.tafj.locking.proc.tLockClientProcHash;
import com.fendenor.tafj.locking.tLockManagerStarter;

import java.net.Socket;

public class ProcessLockManager extends TAFJLockManager {

    private  final LockMode mode;

    public ProcessLockManager( jSession session ,final LockMode mode)
    {
    	this.mode = mode;
        this._session = session;
    }

    public void initialize(T24JDBCConnection connection, String dbServerName, String dbPort, String dbInstanceName, String jdbcURL) {
        try {
            // Auto-start is off unless the start.automatically property is true, and only local
            // hosts are probed.
            boolean autoStart = TAFJSystem.getInstance().getProperty("temn.tafj.locking.start.automatically", false);
            if((masterHostName.equalsIgnoreCase("localhost")) || (masterHostName.equals("127.0.0.1"))) {
                try {
                    // try to connect to lockmanager
                    Socket socket = new Socket(masterHostName, Integer.parseInt(masterPort));
                    socket.close();
                } catch (Exception ex) {
                    if(autoStart) {
                        logger.warn("Lockmanager not available. Starting one.", ex);
                        System.out.println("Lockmanager found. Starting one.");
                        // PROCHASH starts the server with an extra -m2 argument, so with port 5000
                        // the arguments are -p5000 and -m2.
                        if(mode ==LockMode.PROCHASH) {
                            tLockManagerStarter.main(new String[]{"-p" + this.masterPort,"-m2"});
                        }
                        else {
                            tLockManagerStarter.main(new String[]{"-p" + this.masterPort});
                        }
                        // Waits two seconds for the started server before the client below
                        // connects.
                        Thread.sleep(2000);
                    }
                }
            }

            // The client id joins 1 and the session id with an ampersand, so session 42 gives
            // 1&42.
            String clientId = "1&" + this._session.getSessionID();
            // Only PROCHASH gets the hash client, and PROC and any other mode get tLockClientProc.
            switch(mode)
            {
            	case PROCHASH:
                    this.lockStore = new tLockClientProcHash(masterHostName, Integer.parseInt(masterPort), clientId);
                    break;
            	default:
                    this.lockStore = new tLockClientProc(masterHostName, Integer.parseInt(masterPort), clientId);
                    break;
            }
            if ((this._session != null) && (this._session.atVar != null)) {
                this.lockStore.setSessionName(_session.atVar.SENTENCE.toString());
                // The client's port is stored on the session only when atVar is present.
                this._session.setLockClientPort(this.lockStore.getClientPort());
            } else {
                this.lockStore.setSessionName("N/A");
            }
        } catch (Exception ex) {
        	logger.error("Failed to initiate ProcessLockManager ", ex);
            // Any failure, including a failed start or connect, is reported with the host and
            // port.
            throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{"Cannot connect on TAFJLocking : " + masterHostName + ":" + masterPort});
        }
    }

    public void close() {
        // Outside shutdown, close leaves the store open, so the connection outlives ordinary close
        // calls.
        if (_session.isShutdownInProgress())
        {
            closeLockStore();
        }
    }

    public void closeLockStore() {
        logger.info("****************************");
        logger.info("lockManager finalize : closing lockstore");
        logger.info("****************************");
        if (lockStore != null) {
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("Closing LockManager store ");
                }
                lockStore.close();
            } catch (Exception e) {
                // A close failure becomes a LockManagerException that does not carry the original
                // cause.
                throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[] { "Cannot close TAFJLocking." });
            }
        }
    }

    @Override
    public String getDBSessionId() {
        return "";
    }

}

/*
 * Builds and initializes the ILockManager implementation that matches the configured LockMode. The
 * two public entry points read the mode from LockUtils on every call. The credential-based entry
 * point builds the JDBC, ORCL, MSQL and DATABASE managers itself and hands any other mode to the
 * protected switch with a null connection. A LockManagerException raised while initializing is
 * rethrown as a new one carrying ERROR_LOCKMANAGER_CONNECTION, with the cause as its argument,
 * while other exceptions pass through unchanged. Modes that have no case yield null.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.DefaultLogger;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.LockManagerException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;

public class LockManagerFactory {

    final static Logger logger = LoggerFactory.getLogger("LOCKING");

    /**
     * The mode is read when this is called. With a null conn, the JDBC, ORCL and MSQL modes return
     * null.
     */
    public static ILockManager getLockManager(jSession session, T24JDBCConnection conn) {
        LockMode lockMode = LockUtils.getInstance().getLockMode();
        return getLockManager(session, conn, lockMode);
    }

    /**
     * For the JDBC, ORCL, MSQL and DATABASE modes, host, userId, password and jdbcURL go
     * positionally into initialize's server-name, port, instance-name and URL parameters. Any
     * other mode, such as PROC, reaches the switch with a null connection, so a ProcessLockManager
     * built on this path gets a null jdbcURL.
     */
    public static ILockManager getLockManager(jSession session, String host, String userId, String password, String jdbcURL) {
        ILockManager result = null;
        
        LockMode lmLockMode = LockUtils.getInstance().getLockMode();
        
        try {
            Object lockMgrconn = null;
            if(LockMode.JDBC.equals(lmLockMode)) {
                result = new JDBCLockManager(session);
                result.initialize(null, host, userId, password, jdbcURL);
            } else if (LockMode.ORCL.equals(lmLockMode)) {
                result = new OracleLockManager(session);
                result.initialize(null, host, userId, password, jdbcURL);
            } else if (LockMode.MSQL.equals(lmLockMode)) {
                result = new SqlServerLockManager(session);	
                result.initialize(null, host, userId, password, jdbcURL);
            } else if (LockMode.DATABASE.equals(lmLockMode)) {
            	result = new DatabaseLockManager(session);
                // DATABASE mode takes its connection from the session's conductor, so session must
                // be non-null here.
                result.initialize(session.getDB().getConductor().getConnection(true), host, userId, password, jdbcURL);
            } else {
            	result = getLockManager(session, null, lmLockMode);
            }
        } catch (LockManagerException e) {
            throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[]{e});
        } 
        return result;
    }
    
    /**
     * Chooses the manager by mode. The JDBC, ORCL and MSQL managers need an existing connection,
     * while MEM, DATABASE and NONE never use conn.
     */
    protected static ILockManager getLockManager(jSession session, T24JDBCConnection conn, LockMode lmLockMode) {
        Object lockMgrconn;
        ILockManager result = null;
        try {
            switch (lmLockMode) {
            case JDBC:
                if (DefaultLogger.isDebugEnabled()) {
                    DefaultLogger.debug("Using JDBCLockManager ...");
                }
                // Returns null rather than throwing when there is no connection, so callers must
                // check for null before using the manager.
                if (conn == null) {
                    return null;
                }
                result = new JDBCLockManager(session);
                result.initialize(conn, null, null, null, null);
                break;
            case ORCL:
                if (DefaultLogger.isDebugEnabled()) {
                    DefaultLogger.debug("Using OracleLockManager ...");
                }
                if (conn == null) {
                    return null;
                }
                result = new OracleLockManager(session);
                result.initialize(conn, null, null, null, null);
                break;
              case MSQL:
                  if (DefaultLogger.isDebugEnabled()) {
                      DefaultLogger.debug("Using SqlServerLockManager ...");
                  }
                  if (conn == null) {
                      return null;
                  }
                  result = new SqlServerLockManager(session);
                  result.initialize(conn, null, null, null, null);
                  break;  
            case MEM:
                if (DefaultLogger.isDebugEnabled()) {
                    DefaultLogger.debug("Using MemoryLockManager ...");
                }
                result = new MemoryLockManager(session);
                result.initialize(null, null, null, null, null);
                break;
            // PROC and PROCHASH share one branch, and the mode is handed to the manager, which
            // picks the plain or hash client from it.
            case PROC:
            case PROCHASH:
                if (DefaultLogger.isDebugEnabled()) {
                    DefaultLogger.debug("Using LockManager ...");
                }
                result = new ProcessLockManager(session, lmLockMode);
                // The URL comes from the connection when one exists and stays null otherwise.
                String jdbcURL = null;
                if(conn != null)
                {
                	jdbcURL = conn.getURL();
                }
                
                result.initialize(conn, null, null, null, jdbcURL);
                break;
            case DATABASE:
                if (DefaultLogger.isDebugEnabled()) {
                    DefaultLogger.debug("Using DatabaseLockManager ...");
                }
                result = new DatabaseLockManager(session);
                // Uses the session's conductor connection, not the conn argument, and passes true
                // to getConnection.
                result.initialize(session.getDB().getConductor().getConnection(true), null, null, null, null);
                break;  
            case MEMORYGRID:
				if (DefaultLogger.isDebugEnabled()) 
				{
					DefaultLogger.debug("Using MemoryGridLockManager ...");
				}
                result = new MemoryGridLockManager(session);
                result.initialize(conn, null, null, null, null);
                break;
            case NONE:
                if (DefaultLogger.isDebugEnabled()) {
                    DefaultLogger.debug("Using DummyLockManager ...");
                }
                // The dummy manager is returned without any initialize call.
                result = new DummyLockManager();
                break;
            // PROC1 to PROC4, MEM1, MEM2 and JBASE have no case and leave the result null.
            default:
                break;
            }
        } catch (LockManagerException e) {
            // The original exception becomes the message argument, so callers see one error code
            // whichever manager failed.
            throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION, new Object[] {e});	
        }
        return result;
    }
}

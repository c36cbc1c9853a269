package com.fendenor.tafj.runtime.functions;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;
import java.util.UUID;

/**
 * @description DbJobQueueManager. This is the DB implementation for
 *              QUEUE.OBJECT
 * 
 */

public class DbJobQueueManager extends AbstractJobQueueManager {

	/** The main logger. */
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	/** The DATABASE logger. */
	static final Logger loggerDatabase = LoggerFactory.getLogger("DATABASE");

	/**
	 * Default constructor
	 * 
	 * @param session the current session
	 */
	public DbJobQueueManager(jSession session) {
           super(session);
	}

	/**
	 * QUEUE.CREATE list.
	 * 
	 * @param queueName the name of the queue (and the JBases APF)
	 * @return a descriptor for accessing this queue
	 */
	@Override
	public jJobQueue QueueCreate(String queueName) {
		// SYSTEM(4444, 0) clears the last queue error; 1 marks an error. Every public operation
		// clears it first.
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0)); // clear last queue error
		return initQueueManager(queueName, true);
	}

	/**
	 * OPEN.QUEUE list.
	 * 
	 * @param queueName the name of the queue (and the JBases APF)
	 * @return a descriptor for accessing this queue
	 */
	@Override
	public jJobQueue OpenQueue(String queueName) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0)); // clear last queue error
		return checkOpenQueue(queueName, true);
	}
	
	
	/**
	 * QUEUE.PUSH list.
	 * 
	 * @param queueDescriptor
	 *            the queue to work with
	 * @param record
	 *            the record to push (note that this is the complete record, not
	 *            just the contract)
	 * @param createFlag
	 *            the REPLACE/CREATE flag
	 * @return the result of pushLogic, null on error
	 */
	@Override
	public String push(jJobQueue queueDescriptor, String record,	boolean createFlag) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0)); // clear last queue error
		// An empty record is rejected the same way as a null one.
		if (queueDescriptor == null || record == null || record.length() <= 0) {
			session.getSysFunc().SYSTEM(4444,jVarFactory.get(1));
			logger.error("Queue push error either queueDescriptor = null or record = null");
			return null;
		}
		// A name-based (MD5) UUID is derived from the record bytes, so identical records get the
		// same key.
		UUID md5Key = UUID.nameUUIDFromBytes(record.getBytes());
		return pushLogic(queueDescriptor, record,createFlag, md5Key);
	}
	
	/**
	 * QUEUE.PULL: takes the first record of the queue.
	 * @param queueDescriptor
	 * @return the pulled record, or null
	 */
	@Override
	public String pull(jJobQueue queueDescriptor) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0)); // clear last queue error
		final T24JDBCConnection dbConnection = session.getDB().getConductor().getDta().getConnection(true);
        String contractId = null;
        String inputRecord = null;
		if (queueDescriptor != null) {
			logger.debug("Queue pull the contractID for the queue : {}", new Object[]{queueDescriptor.getTableDataName()});
	        PreparedStatement pstatement = null;
	        ResultSet rs = null;
			try {
	            //get the contract id stored in the queue - first record added
	            /* For H2, select only the queue data first, then lock the found record */
	            if (dbConnection.getDbSpecific() instanceof H2Specific) {
	        		// On H2 the record ID is found first and then locked with a second query; if
	        		// the queue is empty, null is returned.
	        		String selQueueData = dbConnection.getDbSpecific().getSelectQueueDataOnly(queueDescriptor.getTableDataName());
	                pstatement = dbConnection.prepareStatement(selQueueData);
	                rs = pstatement.executeQuery();
	                // If several rows come back, the last one wins.
	                while (rs.next()) {
	                	contractId = rs.getString("RECID");
	                }
	                rs.close();
	                loggerDatabase.debug("Queue SQL conTX: {} - result {}", new Object[]{selQueueData, contractId});
	                pstatement.close();
	                // select one record for the RECID retrieved has been found
	                if (contractId != null) {
		                pstatement = dbConnection.prepareStatement(dbConnection.getDbSpecific().getSelectQueueDataLock(queueDescriptor.getTableDataName(), contractId));
	                } else {
	                	return inputRecord;
	                }
	            } else {
	               String selQueueData = dbConnection.getDbSpecific().getSelectQueueDataStatement(queueDescriptor.getTableDataName());
	               loggerDatabase.debug("Queue SQL conTX: {}", new Object[]{selQueueData});
	               pstatement = dbConnection.prepareStatement(selQueueData);
	            }
				// query timeout for H2, lock timeout for DB2
				if (dbConnection.getDbSpecific() instanceof H2Specific) {
					// A one-second limit on both H2 and DB2 keeps pull from waiting on a row
					// locked by another puller.
					pstatement.setQueryTimeout(1);
				} else if (dbConnection.getDbSpecific() instanceof DB2Specific) {
					final Optional queryDB = Optional.empty();
					Statement lockTimeoutStatement = dbConnection.createStatement();
					try {
						final Optional stmt = dbConnection.getDbSpecific().getLockTimeOutStmt(1);
						if (stmt.isPresent()) {
							lockTimeoutStatement.executeUpdate((String) stmt.get());
						}
					}
					 catch (SQLException e) {
						// A failure to set the DB2 lock timeout is recorded as a queue error, but
						// the pull still goes ahead.
						session.getSysFunc().SYSTEM(4444,jVarFactory.get(1));
						logger.error("Failed updating LOCK_TIMEOUT value for DB2 database ", e);
					}
					finally {
						if (lockTimeoutStatement != null) lockTimeoutStatement.close();
					}
				}
	            rs = pstatement.executeQuery();
	            // The last row read wins for both the ID and the record.
	            while (rs.next()) {
	                contractId = rs.getString("RECID");
	                inputRecord = rs.getString("RECORD");
	            }
				rs.close();
			    pstatement.close();
	          if (contractId != null) {
	              return pullLogic(dbConnection, queueDescriptor, contractId,
						inputRecord, true);
	          }
	        } catch (SQLException ex ) {
	            // concurrent update errors are not reported
	            if (!checkCodeInt(ex.getErrorCode(), dbConnection.getDbSpecific().getErrorCodeConcurenteUpdateKey(), ex)) {
					session.getSysFunc().SYSTEM(4444,jVarFactory.get(1));
					logger.error("Queue error pull the record {} , for the queue : {}", new Object[]{inputRecord, queueDescriptor.getTableDataName(), ex});
				}
			} finally {
				try {if (rs != null) {rs.close();}} catch (SQLException ex1) {}
				try {if (pstatement != null) {pstatement.close();}} catch (SQLException ex2) {}
			}
	    }
	    return null;
	}

	
	@Override
	public String reset(jJobQueue queueDescriptor) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0)); // clear last queue error
        return reset(queueDescriptor, true);
	}	
	
	@Override
	public boolean close(jJobQueue queueDescriptor) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0)); // clear last queue error
        return close(queueDescriptor, true);
	}
}

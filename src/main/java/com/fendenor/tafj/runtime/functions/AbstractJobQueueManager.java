/*
 * Manages a pool of database-backed job queues: a management table holds one row per queue with
 * its slot index, name and status, and each queue has a data table of pushed records and a log
 * table of record ids already taken. The slot array and its lock are static, so all instances in
 * the JVM share them. Callers first get a descriptor from initQueueManager(String, boolean) or
 * checkOpenQueue, which build the array on demand and load queues from the management table.
 * pushLogic, pullLogic, getCount, isEmpty, reset and close then work on that descriptor's tables.
 * Failures are mostly signalled by setting system variable 4444 to 1 and logging, and public entry
 * points first reset it to 0.
 */
package com.fendenor.tafj.runtime.functions;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Concrete managers supply the rest of JobQueueManager and call the protected helpers; each
 * instance is bound to one session.
 */
public abstract class AbstractJobQueueManager implements JobQueueManager {

	/**
	 * RUNTIME logger carries control flow and errors, while the DATABASE logger below traces the
	 * SQL text of each statement.
	 */
	final static Logger logger = LoggerFactory.getLogger("RUNTIME");
	final static Logger loggerDatabase= LoggerFactory.getLogger("DATABASE");
	/**
	 * Supplies connections, SYSTEM(4444) for the error flag, system variable 5555 for conflict
	 * messages and the call stack used in error logs.
	 */
	protected final transient jSession session;
	
	/**
	 * Static lock that serializes table creation, array allocation and scanning, status writes and
	 * truncates across every instance in this JVM; it has no effect on other processes sharing the
	 * database.
	 */
	protected static final Object SYNC_OBJ = new Object();
	/**
	 * Shared slot table whose index equals the RECID of the queue's management row; null until
	 * first use, then sized maxJobQUeue, so stored RECIDs must lie in 0..maxJobQUeue-1.
	 */
	protected static jJobQueue[] arrayJobQueue;

	/**
	 * Status of the queue definition located in the management table.
	 */
	public enum StatusQueue {
		/**
		 * Stored in the STATUS column as toString() names; setStatusQueueManager accepts only
		 * these four strings, and Closed marks a slot as reusable by initQueueManager(String,
		 * boolean).
		 */
		Open, Loading, Loaded, Closed
	}
	/**
	 * Read only when the array is first created, so changing it later does not resize an existing
	 * array.
	 */
	protected static int maxJobQUeue = 200;
	/**
	 * Management table name passed to every dialect statement builder; it is per instance while
	 * the slot array is shared.
	 */
	protected String queueManagerName = "F_QUEUE_MANAGER";
	
	public AbstractJobQueueManager(jSession session){
		this.session = session;
	}

	/**
	 * Initialize and check queue manager
	 * @param connection
	 * @param createTables
	 */
	protected void initQueueManager(T24JDBCConnection connection, boolean createTables) {
		// The management table must exist before loadarrayJobQueue selects rows from it.
		createTableManager(connection);
		loadarrayJobQueue(connection, createTables);
	}
	/**
	 * Create table queue manager
	 * @param connection
	 */
	private void createTableManager(T24JDBCConnection connection) {
		PreparedStatement prepareStat = null;
		logger.debug("Queue Create table  : "+ queueManagerName);
		// A cheap existence probe outside the lock: if the select succeeds the table is there and
		// nothing else runs.
		try (PreparedStatement selectStat = connection.prepareStatement(connection.getDbSpecific().getSelectTableQueueManagerStatment(queueManagerName));
				ResultSet result = selectStat.executeQuery()) {
			// only checks that the table exists
		} catch (SQLException ex) {
			// The probe is repeated under the lock because another thread may have created the
			// table between the two checks, so at most one thread per JVM reaches the CREATE.
			synchronized (SYNC_OBJ) {
				try (PreparedStatement selectStat = connection.prepareStatement(connection.getDbSpecific().getSelectTableQueueManagerStatment(queueManagerName));
						ResultSet result = selectStat.executeQuery()) {
					// only checks that the table exists
				} catch (SQLException e) {
					try {
						// A CREATE that fails because another process made the table first is
						// tolerated; any other error sets 4444 to 1 and is logged.
						prepareStat = connection.prepareStatement(connection.getDbSpecific().getCreateTableQueueManagerStatment(queueManagerName));
						loggerDatabase.debug("Queue SQL conNonTX: {}",prepareStat);
						prepareStat.executeUpdate();
					} catch (SQLException exc) {
						if (!connection.getDbSpecific().doesSqlErrorMatch(exc, JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_ALREADY_EXIST)) {
							session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
							logger.error("Queue error create the table : {} ConsistentMode : {} ", new Object[] {queueManagerName , session.getIsConsistentConnection(),  exc });
						}
					} finally { 
						if (prepareStat != null) {
							try {
								prepareStat.close();
							} catch (SQLException exc) {}
						}
					}
				}
			}
		}
	}
	/**
	 * load list of queue
	 * @param connection
	 * @param createTables : if true the data tables are created too
	 */
	private void loadarrayJobQueue(T24JDBCConnection connection, boolean createTables) {
		PreparedStatement prepareStat = null;
		logger.debug("Queue init array of queues from : {}" , queueManagerName);
		try { 
			// The select is built from the management table name and the Closed status name; which
			// rows come back is decided by the dialect's builder.
			String stmt = connection.getDbSpecific().getSelectQueueManagerStatment(queueManagerName,StatusQueue.Closed.toString());
			loggerDatabase.debug("Queue SQL conNonTX: {}",stmt);
			prepareStat = connection.prepareStatement(stmt);
			try(ResultSet result = prepareStat.executeQuery()) {
			while (result.next()) {
				// RECID is parsed and used as the array index directly; a non-numeric RECID throws
				// NumberFormatException, which only the callers' catch of Exception handles.
				int indice = Integer.parseInt(result.getString("RECID"));
				String nameQueue = result.getString("Name");
				// Each load replaces the slot with a fresh descriptor, so descriptors handed out
				// earlier are no longer the objects held in the array.
				arrayJobQueue[indice] = new jJobQueue();
				arrayJobQueue[indice].init(indice, nameQueue);
				// Makes sure each loaded queue's tables exist; with createTables false only the
				// log table is created.
				createTableQueue(arrayJobQueue[indice], connection, createTables);
			}
		};
		} catch (SQLException exc) {
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			logger.error("Queue error init array of queues from : {} ConsistentMode : {}", new Object[] {queueManagerName , session.getIsConsistentConnection(), exc });
		} finally { try {
			if (prepareStat != null) {
				prepareStat.close();
				}
		} catch (SQLException e) {} }
	}

	/**
	 * Return the Status of the queue <br>
	 * Open     : the job is just created <br>
	 * Loading  : the job is load with the data <br>
	 * Loaded   : the job is ready to push to the JMS <br>
	 * Closed   : the job is processed remove from the queue <br> 
	 * @param queueDescriptor Job queue
	 * @return
	 */
	@Override
	public String getStatusQueue(jJobQueue queueDescriptor) {
		// Clears the error flag before delegating; a failure while getting the connection returns
		// "" and sets the flag to 1.
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		try{
			return  getStatusQueue(queueDescriptor, session.getDB().getConductor().getDta().getConnection(true));
		}
		catch (Exception ex) { 
			logger.error("Error in getStatusQueue! ConsistentMode : {}",session.getIsConsistentConnection(),ex);
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			return "";
		}
	}	

	/**
	 * Gets the name of the queue
	 * @return name of the queue
	 */
	@Override
	public final String getQueueName(jJobQueue queueDescriptor) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		// A null descriptor returns null, sets the flag to 1 and logs the Basic call stack
		// flattened to one line.
		if (queueDescriptor != null) 
			return (queueDescriptor.getQueueName());
		else {
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			logger.error("Queue getQueueName() the queueDescriptor is Null at  {} ConsistentMode : {}",session.getBasicCallStack().toString().replace("\n", ""), session.getIsConsistentConnection());
			return null;
		}
	}
	
	/**
	 * Status of the queue 
	 * @param queueDescriptor
	 * @param status
	 * @return
	 */
	@Override
	public final String setStatusQueueManager(jJobQueue queueDescriptor, String status) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		// The connection is fetched before the try, so an exception there reaches the caller
		// instead of the "1" return.
		T24JDBCConnection connection = session.getDB().getConductor().getDta().getConnection(true);
		try {
			if (queueDescriptor  != null ) {
				logger.debug("Queue setStatusQueueLoaded for the queue : {}" , queueDescriptor.getTableDataName());
				setStatusQueueManager(queueDescriptor , status, connection);
				// Returns "0" once delegated, even if the delegate logged a database error,
				// because the protected version catches its own failures.
				return "0";
			} 

		}
		catch ( Exception ex) { 
			logger.error("Error in setStatusQueueLoaded ! ConsistentMode : {} ",session.getIsConsistentConnection(), ex);
		}
		// Reached for a null descriptor or an exception; both give "1" with the error flag set.
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
		logger.error("Queue setStatusQueueLoaded() error queueDescriptor = null at  {} ConsistentMode : {}",session.getBasicCallStack().toString().replace("\n", ""), session.getIsConsistentConnection());
		return "1";
	} 
	/**
	 * Create table queue with specify Job Queue
	 * @param queueDescriptor the queue 
	 * @param connection
	 * @param createDataTale : if true table data not exist and will be create
	 */
	protected void createTableQueue(jJobQueue queueDescriptor, T24JDBCConnection connection, boolean createDataTale) {
		PreparedStatement prep = null;
		logger.debug("Queue Create table  : {}" , queueDescriptor.getTableDataName());
		try {
			// The data table is created only on request, while the log table is always attempted.
			if (createDataTale) {
				prep = connection.prepareStatement(connection.getDbSpecific().getCreateTableQueueStatment(queueDescriptor.getTableDataName()));
				prep.executeUpdate();
				prep.close();
			}
			// If the data-table CREATE throws, control jumps to the catch and the log-table CREATE
			// is not run in this call, since both share one try.
			prep = connection.prepareStatement(connection.getDbSpecific().getCreateTableQueueLogStatment(queueDescriptor.getTableLogName()));
			prep.executeUpdate();

		} catch (SQLException exc) {
			// An "already exists" error from either CREATE is treated as success; any other error
			// sets the flag and is logged.
			if (!connection.getDbSpecific().doesSqlErrorMatch(exc, JDBCSpecific.DatabaseErrors.ERROR_CODE_TABLE_ALREADY_EXIST)) {
				session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
				logger.error("Queue error create the table : {} or {} ConsistentMode : {}", new Object[] {queueDescriptor.getTableDataName(), queueDescriptor.getTableLogName(), session.getIsConsistentConnection(),  exc });
			}
		} finally { try {
			if (prep != null) {
				prep.close();
			}
		} catch (SQLException e) {} }
	}
	
	/**
	 * Check if queue name is already exist in the queue manager
	 * @param queueName
	 * @param connection
	 * @return true if queue not a  exist
	 */
	protected boolean checkQueueNamePassedOK(String queueName, T24JDBCConnection connection) {
		// A null or empty name is treated as free, so it passes without a database lookup.
		if (queueName == null || queueName.length() < 1) {
			return true;
		}

		PreparedStatement stat = null;
		ResultSet result = null;

		try {
			String stmt = connection.getDbSpecific().getSelectNameManagement(queueManagerName,queueName);
			loggerDatabase.debug("Queue SQL conNonTX: {}",stmt);
			stat = connection.prepareStatement(stmt);
			result = stat.executeQuery();
			// A queue name is free when it has no management row or when its row is Closed; for
			// example a row for "BATCH" with status Loaded returns false and blocks allocation.
			if (result.next()) {
				if (result.getString("STATUS").equals(StatusQueue.Closed.toString())) {
					return true;
				} else {
					return false;
				}
			} else {
				result.close();
				return true;
			}
		} catch (SQLException e) {
			// A lookup failure returns false, so initQueueManager(String, boolean) allocates no
			// slot.
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			logger.error("Queue error checkQueueNamePassedOK in the Queue Manager : {} ConsistentMode : {}", new Object[] { queueManagerName , session.getIsConsistentConnection(), e });
			return false;
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (SQLException e) {
			}
		}
	}
	
	/**
	 * Get status of queue
	 * @param queueDescriptor
	 * @param connection
	 * @return
	 */
	protected String getStatusQueue(jJobQueue queueDescriptor, T24JDBCConnection connection) {
		try {
		// A null descriptor or connection falls through to the fallback below, as does any non-SQL
		// exception from the lookup; both return "" with the flag set.
		if (queueDescriptor  != null && connection != null) {
			logger.debug("Queue getStatusQueue for the queue : {}" , queueDescriptor.getTableDataName());
			return getStatusQueueManager(queueDescriptor , connection);
		}
		}
		catch ( Exception ex) { 
			logger.error("Error in getStatusQueue :", ex);
		}
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
		logger.error("Queue getStatusQueue error queueDescriptor = null ConsistentMode : {}",session.getIsConsistentConnection());
		return "";
	}
	
	/**
	 * get status of the specify queue
	 * @param queueDescriptor
	 * @param connection
	 * @return status
	 */
	protected String getStatusQueueManager(jJobQueue queueDescriptor, T24JDBCConnection connection) {
		logger.debug("Queue get the status for the queue : {}  in the Queue Manager : {}" , queueDescriptor.getTableDataName(), queueManagerName);
		int indice = queueDescriptor.getIndex();
		PreparedStatement stat = null; 
		ResultSet result = null;
		String valueResult = "";
		try {
			// The status row is found by the descriptor's slot index, not by its queue name.
			String stmtSelect = connection.getDbSpecific().getSelectStatusManagement(queueManagerName,String.valueOf(indice));
			stat = connection.prepareStatement(stmtSelect);
			loggerDatabase.debug("Queue SQL conNonTX: {}",stmtSelect);
			result = stat.executeQuery();
			// If several rows match, the last one read wins; no row leaves "" as the result.
			while (result.next()) {
				valueResult = result.getString("STATUS");
			}
			result.close();
		} catch (SQLException e) {
			// A query error also returns "", so callers cannot tell a failed read from a missing
			// row.
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			logger.error("Queue error get the status for the queue :{} in the Queue Manager : {} ConsistentMode : {}", new Object[] {queueDescriptor.getTableDataName() , queueManagerName, session.getIsConsistentConnection() });
		} finally {
			try {
				if (result != null) {
					result.close();
				}
			} catch (SQLException e) {
			}
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (SQLException e) {
			}
		}
		return valueResult;
	}
	/**
	 * Set status in the management table.
	 * @param queueDescriptor
	 * @param status
	 * @param connection
	 */
	protected void setStatusQueueManager(jJobQueue queueDescriptor, String status, T24JDBCConnection connection) {
		logger.debug("Queue set the status '{}' for the queue : {} in the Queue Manager : {}" , new Object[]{status, queueDescriptor.getQueueName(),queueManagerName});
		int indice = queueDescriptor.getIndex();
		try {
			// Insert-or-update runs under the lock so two threads in this JVM cannot both fail the
			// insert and race on the update.
			synchronized (SYNC_OBJ) {
				// Only the four StatusQueue names are written; any other string is logged and
				// ignored without setting the error flag.
				if (status.equals(StatusQueue.Open.toString()) ||
						status.equals(StatusQueue.Loading.toString()) || status.equals(StatusQueue.Loaded.toString()) || status.equals(StatusQueue.Closed.toString())){
					PreparedStatement prepareStat = null;
					PreparedStatement prepareStat2 = null;
					try {
						// INSERT is tried first, and any SQLException, not just a duplicate key,
						// is taken to mean the row exists, so an UPDATE with the same index, name
						// and status follows.
						String stmt = connection.getDbSpecific().getInsertQueueManagementStatment(queueManagerName, indice, queueDescriptor.getQueueName(), status);
						loggerDatabase.debug("Queue SQL conNonTX: {}",stmt);
						prepareStat = connection.prepareStatement(stmt);
						prepareStat.executeUpdate();
					} catch (SQLException e) {
						logger.debug("Record already exists....update it...");
						try {
							String stmt2 = connection.getDbSpecific().getUpdateManagementStatment(queueManagerName, indice, queueDescriptor.getQueueName(), status);
							loggerDatabase.debug("Queue SQL conNonTX: {}",stmt2);
							prepareStat2 = connection.prepareStatement(stmt2);
							prepareStat2.executeUpdate();
						} catch (SQLException exc) {
							// Only a failed UPDATE sets the error flag; a failed INSERT followed
							// by a working UPDATE counts as success.
							session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
							logger.error("Queue wrong  status '{}' for the index :{} in the Queue Manager : {} ConsistentMode : {}", new Object[] {status, indice , queueManagerName, session.getIsConsistentConnection(), exc });
						}

					} finally {
						try {
							if (prepareStat != null) {
								prepareStat.close();
							}
						} catch (SQLException e) {
						}
						try {
							if (prepareStat2 != null) {
								prepareStat2.close();
							}
						} catch (SQLException e) {
						}
					}

				} else {
					logger.error("Queue wrong  status '{}' for the index :{} in the Queue Manager : {} ConsistentMode : {}", new Object[] {status, indice , queueManagerName, session.getIsConsistentConnection() });
				}
			}
		} catch (Exception ex) { 
			logger.error("error setting queue status! ConsistentMode : {}",session.getIsConsistentConnection(),ex);
			
		}
	}
	/**
	 * check if code int is equal and OK
	 * @param code
	 * @param codeValue
	 * @return true if select code is OK
	 */
	protected boolean checkCodeInt(int code, int[] codeValue, Exception e) {
		// Returns true when code appears in codeValue; a null array skips the scan.
		if (codeValue != null) {
			for (int i = 0; i <codeValue.length; i++) {
				if (codeValue[i] == code) return true;
			}
		}
		// With a PostgreSQL dialect and error code 0, the exception message is checked instead;
		// for example code 0 with a message containing "unique constraint" returns true.
		if ((session.getDB().getConductor().getDta().getDBSpecific() instanceof PostgresqlSpecific) &&  code == 0) {
			if ((e != null) && e.getMessage().contains("unique constraint")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Close the queue
	 * @param queueDescriptor  job queue
	 * @param trunLog : Boolean to indicate that the log should be deleted or not. 
	 * @return true : if close successfully
	 */
	public boolean close( jJobQueue queueDescriptor, boolean trunLog) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		try {
			// Uses the connection from getNonTransactionalConnection(false) rather than the
			// transactional one used by push and pull.
			T24JDBCConnection connection = session.getDB().getConductor().getDta().getNonTransactionalConnection(false);
			if (queueDescriptor  != null ) {
				logger.debug("Queue close the queue : {}" , queueDescriptor.getTableDataName());
				synchronized (SYNC_OBJ) {
					// The log table is emptied only when asked, and the data table is always
					// emptied.
					if (trunLog) {
						truncateTableQueueDataOrQueueLog(queueDescriptor, connection, true);
					}
					truncateTableQueueDataOrQueueLog(queueDescriptor, connection, false);
					// The count is read after truncating; a non-zero count returns false and
					// leaves the stored status unchanged.
					if (getCount(queueDescriptor) != 0) {
						return false;
					}
					// Marking Closed makes this slot reusable by the next allocation scan.
					setStatusQueueManager(queueDescriptor , StatusQueue.Closed.toString(), connection);
					return true;
				}
			} 

		}
		catch ( Exception ex) { 
			logger.error("Queue Close error! ConsistentMode : {}", session.getIsConsistentConnection(), ex);
		}
		// Reached for a null descriptor or an exception.
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
		logger.error("Queue Close error queueDescriptor = null ConsistentMode : {}", session.getIsConsistentConnection());
		return false;
	}
	
	/**
	 * Truncate table of Data or LOG
	 * @param queueDescriptor the queue 
	 * @param connection
	 * @param isLog  : if true truncate LOG 
	 */
	protected void truncateTableQueueDataOrQueueLog(jJobQueue queueDescriptor, T24JDBCConnection connection, boolean isLog) {
		PreparedStatement prep = null;
		String nameTable = null;
		if (isLog) {
			nameTable = queueDescriptor.getTableLogName();
		} else {
			nameTable = queueDescriptor.getTableDataName();
		}
		// Callers such as close already hold this lock; Java monitors are re-entrant, so taking it
		// again does not block.
		synchronized (SYNC_OBJ) {
			try {
				String stmt = connection.getDbSpecific().getTruncateTableQueueStatment(nameTable);
				loggerDatabase.debug("Queue SQL conNonTX: {}",stmt);
				prep = connection.prepareStatement(stmt);
				prep.executeUpdate();
			} catch (SQLException exc) {
				session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
				logger.error("Queue error truncate the table : {}", new Object[] {nameTable, exc });
			} finally { try {
				if (prep != null) {
					prep.close();
				}
			} catch (SQLException e) {} }
		}
	}
	
	/**
	 * get number of records in the queue
	 * @param queueDescriptor the queue
	 * @return number of record 
	 */
	protected long getCount(jJobQueue queueDescriptor, T24JDBCConnection connection) {
		// Clears the error flag; a null descriptor returns 0 with the flag set.
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		if (queueDescriptor  != null ) {
			logger.debug("Queue getCount for the queue : {}" , queueDescriptor.getTableDataName());
			PreparedStatement prep = null;
			int value = 0;
			ResultSet result = null;
			try {
				String stmt = connection.getDbSpecific().getCountQueueStatment(queueDescriptor.getTableDataName());
				loggerDatabase.debug("Queue SQL conTX: {}",stmt);
				prep = connection.prepareStatement(stmt);
				result = prep.executeQuery();
				// Reads the first column as int, keeping the last row if several come back, and
				// the value is widened to long on return.
				while (result.next()) {
					value = result.getInt(1);
				}
				result.close();
			} catch (SQLException exc) {
				// A query error also yields 0, so a zero count may mean failure; check the error
				// flag to tell them apart.
				session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
				logger.error("Queue error getCount for the queue : {} ConsistentMode : {}", new Object[] {queueDescriptor.getTableDataName() , session.getIsConsistentConnection(), exc });
			} finally {
				try {
					if (result != null) {
						result.close();
					}
				} catch (SQLException e) {
				}
				try {
					if (prep != null) {
						prep.close();
					}
				} catch (SQLException e) {
				}
			}
			return value;
		} else {
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			logger.error("Queue getCount the queueDescriptor is Null");
			return 0;
		}

	}

	/**
	 * check if the queue is empty
	 * @param queueDescriptor  job queue
	 * @return true : if the queue is empty 
	 */
	@Override
	public boolean isEmpty(jJobQueue queueDescriptor) {
		// Clears the flag, then delegates with a transactional connection.
		boolean ret = false;
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		try {
			T24JDBCConnection connection = session.getDB().getConductor().getDta().getConnection(true);
			logger.debug("isEmpty() ? : {}",ret);
			ret =  isEmpty(queueDescriptor, connection);
			return ret;
		}
		catch ( Exception ex) { 
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			logger.error("Error in isEmpty! ConsistentMode : {}",session.getIsConsistentConnection(), ex);
			logger.debug("isEmpty() ? : {}",ret);
		}
		// An exception returns false, so a failure is never reported as an empty queue.
		return false;
	}
	
	protected boolean isEmpty(jJobQueue queueDescriptor, T24JDBCConnection connection) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		try {
			if (queueDescriptor  != null) {
				logger.debug("Queue isEmpty for the queue : {}" , queueDescriptor.getTableDataName());
				// Counts through the public getCount, which fetches its own transactional
				// connection instead of using the one passed here, and which resets the error
				// flag.
				return getCount(queueDescriptor) == 0;
			}
		}
		catch ( Exception ex) { 
			logger.error("Error in isEmpty! ConsistentMode : {}",session.getIsConsistentConnection(),ex);
		}
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
		logger.error("Queue isEmpty or the queueDescriptor is Null");
		return false;
	}
	
	/**
	 * Specify queue descriptor to reuse
	 * @param queueDescriptor  the queue
	 * @param keepLog : false if Delete of the files is required
	 * @return status of the queue 
	 */
	protected String reset(jJobQueue queueDescriptor, boolean keepLog) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		try {
			T24JDBCConnection connection = session.getDB().getConductor().getDta().getNonTransactionalConnection(false);
			// Resets only when the descriptor is non-null and its data table is empty; otherwise
			// the flag is set and the current status is returned.
			if (queueDescriptor != null && isEmpty(queueDescriptor, connection)) {
				logger.debug("Queue reset the queue : {}" , queueDescriptor.getTableDataName());
				// keepLog false truncates the log table, while keepLog true truncates the data
				// table, which the emptiness check just found empty.
				truncateTableQueueDataOrQueueLog(queueDescriptor, connection, !keepLog);
				setStatusQueueManager(queueDescriptor, StatusQueue.Open.toString(), connection);
				// Re-reads the stored status, which is "Open" when the write worked.
				return getStatusQueueManager(queueDescriptor, connection);
			} else {
				session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
				logger.error("Queue reset error queueDescriptor = null");
				// With a null descriptor this call dereferences it and throws, so the catch below
				// returns "Loaded".
				return getStatusQueueManager(queueDescriptor, connection);
			}
		} catch (Exception e) {
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			logger.error("No queue available");
			// Any exception reports "Loaded" with the flag set.
			return StatusQueue.Loaded.toString();
		}
	}

	/**
	 * setStatusRecord(ID)
	 * @param recordId ID of the record
	 * @param status Status open close loaded trans
	 * @return status 
	 */
	@Override
	public String setStatusRecord(jJobQueue queueDescriptor, String recordId, String status) {
		// Returns null without touching the database.
		return null;
	}
	
	/**
	 * get number of push enqueue 
	 * @param queueDescriptor
	 * @return number of push enqueue
	 */
	@Override
	public long getCount(jJobQueue queueDescriptor) {
		// Clears the flag; an exception while getting the connection leaves the result at 0 and
		// sets the flag.
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		long ret = 0;
		try {
			ret =  getCount(queueDescriptor, session.getDB().getConductor().getDta().getConnection(true));
			logger.debug("getCount() : '{}' records ",ret);
		}
		catch ( Exception ex ) { 
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			logger.error("Error in getCount! ConsistentMode : {}",session.getIsConsistentConnection(), ex);
			logger.debug("getCount() : '{}' records ",ret);
		}
		return ret;
	}
	
	/**
	 * Initialize the specific queue
	 * @param indice : position in the array table
	 * @param queueName : name of the queue 
	 * @param connection
	 * @param createTables
	 * @return : queue descriptor
	 */
	protected jJobQueue initQueue(int indice, String queueName, T24JDBCConnection connection, boolean createTables) {
		// Requires arrayJobQueue[indice] to be non-null; the order is status Open, then table
		// creation, then truncation.
		arrayJobQueue[indice].init(indice, queueName);
		logger.info("Queue allocation : {}" , arrayJobQueue[indice].getTableDataName());
		setStatusQueueManager(arrayJobQueue[indice], StatusQueue.Open.toString(), connection);
		createTableQueue(arrayJobQueue[indice],connection, createTables);
		// createTables true truncates the data table, and false truncates the log table, keeping
		// the existing data table's rows.
		truncateTableQueueDataOrQueueLog(arrayJobQueue[indice], connection, !createTables);
		return arrayJobQueue[indice];
	}
	
	/**
	 * Initialize a queue with specify queue and create if dataTable and Log exist
	 * @param queueName
	 * @param createTables
	 * @return jJobQueue
	 */
	protected jJobQueue initQueueManager(String queueName, boolean createTables) {
		try {
			// Uses the connection from getNonTransactionalConnection(false) for all management and
			// table work.
			T24JDBCConnection connection = session.getDB().getConductor().getDta().getNonTransactionalConnection(false);
			synchronized (SYNC_OBJ) {
				// The shared array is created on the first call from any instance.
				if (arrayJobQueue == null) {
					arrayJobQueue = new jJobQueue[maxJobQUeue];
				}
				// Reloads every queue from the management table on each call, replacing the
				// descriptors in their slots.
				initQueueManager(connection, createTables);
				if (checkQueueNamePassedOK(queueName, connection)) {
					// Takes the first empty slot, or else the first slot whose stored status is
					// Closed; for example with slots 0 and 1 Loaded and slot 2 Closed, slot 2 is
					// re-initialized under the new name.
					for (int i = 0; i < arrayJobQueue.length; i++) {
						if (arrayJobQueue[i] == null) {
							arrayJobQueue[i] = new jJobQueue();
							return initQueue(i,queueName, connection, createTables);

						} 
						// A slot whose status cannot be read yields "" and is skipped like a busy
						// one.
						if (getStatusQueue(arrayJobQueue[i], connection).equals(StatusQueue.Closed.toString())){
							return initQueue(i,queueName, connection, createTables);

						} else {
							logger.debug("Queue already used : {}" , arrayJobQueue[i].getTableDataName());	
						}
					}

				}
			}
		} catch (Exception e) {
			logger.error("InitQueueManager :No queue available ! ConsistentMode : {}",session.getIsConsistentConnection(),e);
		}
		// Null results when the name is in use, every slot is busy, or an exception occurred.
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
		return null;
	}
	
	/**
	 * returns the queue descriptor by queue name
	 * @param queueName
	 * @return queueDescriptor
	 */
	protected jJobQueue checkOpenQueue(String queueName, boolean createTables) {
		try {
			T24JDBCConnection connection = session.getDB().getConductor().getDta().getConnection(true);
			synchronized (SYNC_OBJ) {
				// Unlike initQueueManager(String, boolean), the management table is loaded only
				// when this call creates the array.
				if (arrayJobQueue == null) {
					arrayJobQueue = new jJobQueue[maxJobQUeue];
					initQueueManager(connection, createTables);
				}
				for (int i = 0; i < arrayJobQueue.length; i++) {
					// Returns the first slot with that name regardless of its stored status.
					if (arrayJobQueue[i] != null && arrayJobQueue[i].getQueueName().equals(queueName)) {
						logger.info("Queue reopen : {}  Table Name  : {}",arrayJobQueue[i].getQueueName(),arrayJobQueue[i].getTableDataName());
						return arrayJobQueue[i];

					}
				}

			}

		} catch (Exception e) {
			logger.error("Cannot error open the queue with the name ! ConsistentMode : {} ",session.getIsConsistentConnection(),  e);
		}
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
		return null;
	}
	
	/**
	 * Push to the queue
	 * @param jobDescriptor
	 * @param recordId
	 * @param writeJobAsActive  : activation file
	 * @return Id of record in failure
	 */
	protected String pushLogic(jJobQueue jobDescriptor, String recordId, boolean writeJobAsActive, UUID ID) {
		T24JDBCConnection conTX = session.getDB().getConductor().getDta().getConnection(true);
		logger.debug("Queue push the contractID {} with ID : {} for the queue : {}",recordId, ID.toString(),jobDescriptor.getTableDataName());
		PreparedStatement stat = null ;
		try {
			// The row is keyed by the fresh UUID in parameter 1, and parameter 2 holds the record
			// content fetched by the dialect, bound as a Clob or a String depending on its type.
			String stmtInsert = conTX.getDbSpecific().getInsertQueueDataStatment(jobDescriptor.getTableDataName());
			Object valueClob = conTX.getDbSpecific().getRecordForQueuePush(conTX, recordId);
			stat = conTX.prepareStatement(stmtInsert);
			stat.setString(1, ID.toString());
			if (valueClob instanceof Clob) stat.setClob(2, (Clob)valueClob);
			else stat.setString(2, (String)valueClob);
			loggerDatabase.debug("Queue SQL conTX: {}",stmtInsert);
			stat.executeUpdate();
			// When requested, log entries for recordId are deleted after the insert, so the record
			// can be claimed again by pullLogic.
			if (writeJobAsActive ) { 
				DeleteQueueLogEntry(jobDescriptor, recordId);
			}
		} catch (SQLException exc) {
			// Concurrent-update and duplicate-key errors stay silent; other errors set the flag
			// and are logged.
			if (!checkCodeInt(exc.getErrorCode(), conTX.getDbSpecific().getErrorCodeConcurenteUpdateKey(), exc) && 
					!checkCodeInt(exc.getErrorCode(), conTX.getDbSpecific().getErrorCodeDuplicateKey(), exc)) {
				session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
				logger.error("Queue error push the contractID {} in queue {} ConsistentMode : {}", new Object[] {recordId, jobDescriptor.getTableDataName(), session.getIsConsistentConnection(), exc });
			}
			recordId = null;
		} finally { 	
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (SQLException e) {
			}
		}
		
		// Returns recordId after a successful insert and null after any SQL failure.
		return  recordId;
	}
	
	/**
	 * Pull to the queue and create jvar output record Queue
	 * @param jobDescriptor
	 * @param ID
	 * @param recordIds
	 * @param writeJobAsActive : if true the record is deleted from the queue data table
	 * @return jvar output record Queue
	 */
	protected String pullLogic(T24JDBCConnection connection, jJobQueue jobDescriptor, String ID, String recordIds, boolean writeJobAsActive){
		// recordIds is a VM-separated list, so two values separated by VM give size 2 and are
		// handled one by one.
		jVar recordQueue = jVarFactory.get();
		jVar jRecordId = jVarFactory.get(recordIds);
		int size = jRecordId.dCount(ConstantsBasic.VM);
		PreparedStatement stat = null ;
		boolean foundEntry = false;
		try {
			// Without an activation file each id must be claimed through the log table; with one,
			// the whole list is returned without log checks.
			if (!jobDescriptor.isActivationFile()) {
				for (int i = 1; i <= size; i++) {
					foundEntry = false;
					String recordId = session.jvHelper.EXTRACT(jRecordId, 1, i).toString();
					String stmt = connection.getDbSpecific().getSelectQueueLogStatement(jobDescriptor.getTableLogName(), recordId );
					loggerDatabase.debug("Queue SQL conTX: {}",stmt);
					stat = connection.prepareStatement(stmt);
					ResultSet result = stat.executeQuery();
					// Any log row for the id means another puller already claimed it.
					while (result.next()) {
						foundEntry = true;
					}
					result.close();
					stat.close();
					// if there is no logEntry for this record id we can use it, get content and add a logEntry
					// else skip it as it has already been taken from another thread
					if (!foundEntry) {
						// The claim is a log-row insert; a duplicate-key error is tolerated and
						// the id is still added to the output.
						try {
							stmt = connection.getDbSpecific().getInsertQueueLogStatement(jobDescriptor.getTableLogName(), recordId );
							loggerDatabase.debug("Queue SQL conTX: {}",stmt);
							stat = connection.prepareStatement(stmt);
							stat.setString(1, recordId);
							stat.executeUpdate();
						}
						catch (SQLException ex) {
							// In consistent mode an update conflict is recorded in system variable
							// 5555 and the loop continues; any other error except a duplicate key
							// is rethrown to the outer catch.
							if (session.getIsConsistentConnection() && session.getDB().getConductor().getDta().getDBSpecific().doesSqlErrorMatch(ex, JDBCSpecific.DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)) {
								jVar systemStatus = session.getSystemVar(5555);
								systemStatus.append(ex.getMessage()).
										append(" Delete failure on File= ").
										append(jobDescriptor.getTableLogName());
								session.setSystemVar(5555, systemStatus);
							} else if (!checkCodeInt (ex.getErrorCode(), connection.getDbSpecific().getErrorCodeDuplicateKey(), ex)) {
								loggerDatabase.error("Queue pull exception for {} ConsistentMode : {}",stmt,session.getIsConsistentConnection(),ex);
								throw ex;
							} 
						}
						stat.close();
						recordQueue.set(1, -1, 1, recordId, null);
					} else {
						// Once any id in the list is found claimed, ID stays null for the rest of
						// the call and is passed that way to the delete below.
						ID = null;
					}
				}
			} else {
				recordQueue = jRecordId;
			}
			/* delete record in Queue File */
			if (writeJobAsActive) {
				// The data row keyed by ID is removed only when writeJobAsActive.
				String stmtDelete = connection.getDbSpecific().getDeleteQueueDataStatement(jobDescriptor.getTableDataName(), ID);
				loggerDatabase.debug("Queue SQL conTX: {}",stmtDelete);
				stat = connection.prepareStatement(stmtDelete);
				stat.executeUpdate();
			}
			// The output can be empty when every id was already claimed.
			return recordQueue.toString();
		}
		catch (SQLException e1) {
			// In consistent mode an update conflict is appended to variable 5555 and returns null
			// without setting the error flag.
			if (session.getIsConsistentConnection() && session.getDB().getConductor().getDta().getDBSpecific().doesSqlErrorMatch(e1, JDBCSpecific.DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)) {
				jVar systemStatus = session.getSystemVar(5555);
				systemStatus.append(e1.getMessage()).
						append(" Delete failure on File= ").
						append(jobDescriptor.getTableLogName());
				session.setSystemVar(5555, systemStatus);
				return null;
			}
			// Concurrent-update codes stay silent; other errors set the flag, and every path here
			// returns null.
			if (!checkCodeInt(e1.getErrorCode(), connection.getDbSpecific().getErrorCodeConcurenteUpdateKey(), e1)){
				session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
				logger.error(" pullLogic : Queue error pull the record {} in queue {} ConsistentMode : {}", new Object[] {recordIds, jobDescriptor.getTableDataName(), session.getIsConsistentConnection(), e1 });
			}
			return null;
		}
		finally {
			try {
				if (stat != null 	) {
					stat.close();
				}
			} catch (SQLException e) {
			}
		}
	}
	/**
	 * Does nothing at this level.
	 */
	@Override
	public void closeJMSQueues() {
		
	}

	/**
	 * Deletes each VM-separated id's row from the log table, building the statement with the
	 * data-delete builder and the log table name; a failure on one id is logged or recorded in
	 * 5555, and the loop goes on.
	 */
	protected void DeleteQueueLogEntry(jJobQueue jobDescriptor, String recordIds){
		PreparedStatement stat = null;
		jVar jRecordId = jVarFactory.get(recordIds);
		int size = jRecordId.dCount(ConstantsBasic.VM);
		T24JDBCConnection conTX = session.getDB().getConductor().getDta().getConnection(true);
		for (int i = 1; i <= size; i++) {
			String recordId = session.jvHelper.EXTRACT(jRecordId, 1, i).toString();
			try {
				String stmt = conTX.getDbSpecific().getDeleteQueueDataStatement(jobDescriptor.getTableLogName(), recordId);
				loggerDatabase.debug("Queue SQL conTX: {}",stmt);
				stat = conTX.prepareStatement(stmt);
				stat.executeUpdate();
			} catch (SQLException ex) {
				if (session.getIsConsistentConnection() && session.getDB().getConductor().getDta().getDBSpecific().doesSqlErrorMatch(ex, JDBCSpecific.DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)) {
					jVar systemStatus = session.getSystemVar(5555);
					systemStatus.append(ex.getMessage()).
							append(" Delete failure on File= ").
							append(jobDescriptor.getTableLogName());
					session.setSystemVar(5555, systemStatus);
				} else {
					logger.error("Exception occured during QueueLog deletion for ID :{} on table {} ConsistentMode : {}", new Object[] {recordId, jobDescriptor.getTableLogName(), session.getIsConsistentConnection() , ex});
				}
			}finally {
				if (stat != null) {
					try {
						stat.close();
					} catch (SQLException e) {}
				} 
			}
		}
	}

}

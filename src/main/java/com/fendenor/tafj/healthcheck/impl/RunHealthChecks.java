/*
 * Runs on-demand health checks of the database and of the locking service, and reports each as a
 * HealthCheck holding one detail per test with status, error code and elapsed time. The
 * constructor fixes the lock-manager host, port, locking mode and cache flag from system
 * properties, and each public method picks its tests from those settings. The private table checks
 * share instance counters and a running time total with the public methods. So results from one
 * call carry into later calls on the same instance, including across the database and locking
 * checks.
 */
package com.fendenor.tafj.healthcheck.impl;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.healthcheck.HealthCheck;
import com.fendenor.tafj.common.healthcheck.HealthCheckDetails;
import com.fendenor.tafj.common.healthcheck.HealthCheckResponse;
import com.fendenor.tafj.common.healthcheck.HealthCheckStatus;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.T24JDBCConnectionImpl;
import com.fendenor.tafj.dataaccess.locking.LockMode;
import com.fendenor.tafj.runtime.jRunTime;

import java.net.Socket;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RunHealthChecks extends jRunTime{

	static final Logger loggerHealthCheck = LoggerFactory.getLogger("HEALTHCHECK");

	LockMode _lockMode;

	//connection attributes
	private String _lockManagerPort = null;
	private String _lockManagerHost = null;

	//Other attributes
	boolean _lockManagerisRunning = false;
	int _port = 0;
	/**
	 * Counts only tables that checkTable actually found. Like the other counters here it is never
	 * reset, so repeated calls keep adding to it.
	 */
	int _noOfTablesChecked = 0;
	int _noOfROConn = 0;
	int _totalNoOfResChecked = 0;
	int _lockManagerInstances = 0;
	boolean _isCacheCheckReq=false;

	//details
	long dBCheckTotalTime =0;
	long lockingCheckTotalTime =0;
	long totalTimeTaken = 0;
	HealthCheckDetails testDetails;

	//response
	HealthCheckResponse response;

	public RunHealthChecks() {

		_lockManagerHost = TAFJSystem.getInstance().getProperty("temn.tafj.locking.hostname", "127.0.0.1");
		_lockManagerPort = TAFJSystem.getInstance().getProperty("temn.tafj.locking.port", "7425");
		// valueOf needs the property to name a LockMode constant exactly, or the constructor
		// throws IllegalArgumentException; with the default JDBC, the checks look for the
		// TAFJ_LOCKS table.
		_lockMode = LockMode.valueOf (TAFJSystem.getInstance().getProperty("temn.tafj.locking.mode", "JDBC"));
		_isCacheCheckReq = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.cache.get", false);
	}


	/********Start:Health Check for DataBase*************/

	public HealthCheck executeDBHealthCheck(jRunTime runTime) throws SQLException
	{
		//Health Check
		HealthCheck dbHealthCheck = new HealthCheck.Builder().setHealthcheckResource("DATABASE").build();
		loggerHealthCheck.debug("Performing a healthCheck on " + dbHealthCheck.getResource());

		//Create a detailed Test
		HealthCheckDetails dbtestDetails = new HealthCheckDetails.Builder().testName("DBConnection").build();
		loggerHealthCheck.debug("Performing a test on " + dbtestDetails.getTestName());
		ArrayList<HealthCheckDetails> externalConnections = null;

		// The clock starts before the connection is fetched, so the time recorded in finally spans
		// the connection test and every table check in this try block.
		long startTime = System.currentTimeMillis();
		try {
			T24JDBCConnection tempConn = runTime.getSession().getDB().getConductor().getConnection();
			// A null or invalid connection marks the connection test failed and skips the external
			// and table checks without raising an exception.
			if(tempConn != null && tempConn.isConnValid())
			{
				loggerHealthCheck.info("Connected successfully to Database");

				_noOfROConn++;

				externalConnections = checkExternalDBConnection(runTime.getSession());
				if(externalConnections.size()>0)
				{
					loggerHealthCheck.debug("Performing health Check on external databases");
					// The read-only list is fetched again and its full size added, so each
					// external connection counts as a resource whether its own test passed or
					// failed.
					_noOfROConn+= runTime.getSession().getDB().getConductor().getDta().getReadOnlyConnections().size();
					for(HealthCheckDetails externalDBDetails : externalConnections)
					{
						dbHealthCheck.addHealthCheckDetails(externalDBDetails);
					}
				}

				dbtestDetails.setStatus(HealthCheckStatus.SUCCESS);

				dbHealthCheck.setAdditionalInformation("DATABASE is up and running");

				//Check on TAFJ_VOC
				dbHealthCheck.addHealthCheckDetails(checkTAFJVOC(tempConn));

				//Check on TAFJ_LOCKS
				if (_lockMode.equals(LockMode.JDBC) ) {
					loggerHealthCheck.debug("Locking mode is "+_lockMode);
					dbHealthCheck.addHealthCheckDetails(checkTAFJLOCKS(tempConn));
				}

				//Check on TAFJ_CACHE when the cache.get functionality is set to turned on
				if(_isCacheCheckReq) {
					dbHealthCheck.addHealthCheckDetails(checkTAFJCACHE(tempConn));
				}
			}
			else
			{
				dbtestDetails.setStatus(HealthCheckStatus.FAILURE);
			}

		} 
		catch (Exception e) {
			// Any exception in the block, such as a failed connection fetch or a read-only
			// connection that is not a T24JDBCConnectionImpl, turns the outcome into a connection
			// failure; table details already added stay on the check.
			dbtestDetails.setStatus(HealthCheckStatus.FAILURE);
			dbtestDetails.setErrorCode("TAFJ-DB-CONN-ERR");
			dbtestDetails.setException("Exception occurred " + e.getMessage());
			dbHealthCheck.setAdditionalInformation("Check Database Connection");
			loggerHealthCheck.error("Health Check test for " + dbtestDetails.getTestName()+ " returned status " + dbtestDetails.getStatus());
			loggerHealthCheck.error(dbtestDetails.getTestName() + " test failed due to " + e.getMessage());
		}
		finally {

			long timeToConnectDB = System.currentTimeMillis() - startTime;

			// The running total also receives each checkTable time, and that total is what the
			// whole check reports as its time.
			dBCheckTotalTime+= timeToConnectDB;
			dbtestDetails.setTimeTaken(timeToConnectDB);
			// Attached in finally, so the connection test is reported both on success and after an
			// exception.
			dbHealthCheck.addHealthCheckDetails(dbtestDetails);
			dbHealthCheck.setTimeTaken(dBCheckTotalTime);
			// Example: the main connection 1 plus two read-only connections gives 3, and finding
			// TAFJ_VOC and TAFJ_LOCKS adds 2, so 5 resources are reported; a first call that fails
			// to connect reports 0.
			_totalNoOfResChecked = _noOfROConn + _noOfTablesChecked;
			dbHealthCheck.setNoOfResources(_totalNoOfResChecked);
		}
		return dbHealthCheck;
	}
	/**
	 * Builds one detail per read-only connection, named after its database name plus DBConnection,
	 * and returns an empty list when there are none. Each connection is cast to
	 * T24JDBCConnectionImpl, so any other implementation throws ClassCastException to the caller.
	 */
	private ArrayList<HealthCheckDetails>  checkExternalDBConnection(jSession session) throws SQLException
	{
		ArrayList<HealthCheckDetails> extDBResults = new ArrayList<HealthCheckDetails>();
		List<T24JDBCConnection> dbConnection = session.getDB().getConductor().getDta().getReadOnlyConnections();
		if(dbConnection.size()>0)
		{
			loggerHealthCheck.debug("External Database connections health check started");
			loggerHealthCheck.debug("Connection is successful for "+dbConnection.size() +" external databases");
			for(T24JDBCConnection con : dbConnection)
			{
				long startTime = System.currentTimeMillis();
				T24JDBCConnectionImpl impI = (T24JDBCConnectionImpl)con;
				HealthCheckDetails DBdetails =  new HealthCheckDetails.Builder().testName(impI.getDbName()+"DBConnection").build();
				String userName = impI.getMetaData().getUserName();
				// Only an empty user name from the connection metadata fails the test; a non-empty
				// one, or null, counts as success, and a metadata call that throws propagates to
				// the caller.
				if(!"".equals(userName)){
					DBdetails.setStatus(HealthCheckStatus.SUCCESS);
				}
				else{
					DBdetails.setStatus(HealthCheckStatus.FAILURE);
				}
				long timeToConnectDB = System.currentTimeMillis() - startTime;
				DBdetails.setTimeTaken(timeToConnectDB);
				extDBResults.add(DBdetails);
			}
		}
		return extDBResults;
	}
	private HealthCheckDetails checkTAFJVOC(T24JDBCConnection tempConn) throws SQLException 
	{
		loggerHealthCheck.debug("Check performed on TAFJ_VOC table");
		// Check on TAFJ_VOC
		return checkTable("TAFJ_VOC",tempConn);
	}
	private HealthCheckDetails checkTAFJCACHE(T24JDBCConnection tempConn) throws SQLException 
	{
		loggerHealthCheck.debug("Check performed on TAFJ_CACHE table since the property temn.tafj.runtime.use.cache.getis set to "+_isCacheCheckReq);
		// Check on TAFJ_CACHE
		return checkTable("TAFJ_CACHE",tempConn);
	}
	private HealthCheckDetails checkTAFJLOCKS(T24JDBCConnection tempConn) throws SQLException
	{
		loggerHealthCheck.debug("Check performed on TAFJ_LOCKS table since locking mode is "+_lockMode);
		// Check for TAFJ_LOCKS
		return checkTable("TAFJ_LOCKS",tempConn);
	}

	private HealthCheckDetails checkTAFJHASHLOCKS(T24JDBCConnection tempConn) throws SQLException
	{
		loggerHealthCheck.debug("Check performed on TAFJ_HASH_LOCKS table since locking mode is "+_lockMode);
		// Check for TAFJ_HASH_LOCKS
		return checkTable("TAFJ_HASH_LOCKS",tempConn);
	}
	/**
	 * Looks the table up through JDBC metadata instead of querying it, so it tests existence, not
	 * readability or content. The name is passed as a JDBC table-name pattern, where each
	 * underscore matches any single character, and any returned row counts as found.
	 */
	private HealthCheckDetails checkTable(String tableName,T24JDBCConnection tempConn ) throws SQLException
	{
		//Create a detailed Test
		long startTime = 0;
		long timeTaken = 0;
		boolean flag = false;
		boolean isDatabaseConnected = true;
		HealthCheckDetails testDetails = new HealthCheckDetails.Builder().testName(tableName).build();
		loggerHealthCheck.debug("Check for  " + testDetails.getTestName() +" table");

		startTime = System.currentTimeMillis();
		try (ResultSet rsVOC = tempConn.getMetaData().getTables(null, null, tableName, null);) 
		{
			// Each found table raises _noOfTablesChecked, which the database check adds to its
			// resource count.
			if (rsVOC.next()) 
			{
				flag = true;
				_noOfTablesChecked++;
			}
		}
		catch (SQLException e) 
		{
			// On SQLException the flag stays false, so the branch below also sets FAILURE and adds
			// an error code such as TAFJ_VOC-TABLE-ERR, while the exception message set here is
			// kept.
			testDetails.setStatus(HealthCheckStatus.FAILURE);
			testDetails.setException("Exception Occurred " + e.getMessage());
			loggerHealthCheck.error("Health Check test for " + testDetails.getTestName()+ " table returned status " + testDetails.getStatus());
		}
		timeTaken = System.currentTimeMillis() - startTime;

		if (isDatabaseConnected && flag) 
		{
			testDetails.setStatus(HealthCheckStatus.SUCCESS);
			testDetails.setTimeTaken(timeTaken);
			loggerHealthCheck.debug("Health Check test for " + testDetails.getTestName()+ " table returned status " + testDetails.getStatus());
		} 
		else {
			testDetails.setStatus(HealthCheckStatus.FAILURE);
			testDetails.setErrorCode(tableName+"-TABLE-ERR");
			testDetails.setStatus(HealthCheckStatus.FAILURE);
			testDetails.setTimeTaken(timeTaken);
			loggerHealthCheck.error("Health Check test for " + testDetails.getTestName()+ " table returned status " + testDetails.getStatus());
		}
		// Every table check feeds this shared total, including checks started from the locking
		// check.
		dBCheckTotalTime += timeTaken;
		return testDetails;
	}

	/********End:Health Check for DataBase*************/

	/********Start:Health Check for Locking*************/	
	public HealthCheck executeLockingHealthCheck(jRunTime runTime) {

		long startTime = 0;
		long timeTaken = 0;
		HealthCheck lockingHealthCheck = null;
		lockingHealthCheck = new HealthCheck.Builder().setHealthcheckResource("LOCKING").build();
		loggerHealthCheck.debug("Performing a healthCheck on " + lockingHealthCheck.getResource());
		HealthCheckDetails lockingTestDetails = new HealthCheckDetails.Builder().testName("LOCK_MANAGER_CHECK").build() ;
		loggerHealthCheck.debug("Performing a test on " + lockingTestDetails.getTestName());
		// PROC and PROCHASH modes test the lock manager by opening and closing a plain TCP
		// connection to the configured host and port; nothing is sent over it.
		if (_lockMode.equals(LockMode.PROC) || _lockMode.equals(LockMode.PROCHASH)) {

			//Initialize the start time
			startTime = System.currentTimeMillis();	
			loggerHealthCheck.debug("Locking mode is "+_lockMode);

			//check for Lock Manager connection
			Socket s = null;
			try {
				//Make socket connection with lock manager url and port number.
				s = new Socket(_lockManagerHost, Integer.valueOf(_lockManagerPort));
				s.close();
				_lockManagerisRunning = true;
				loggerHealthCheck.debug("Lock Manager is running on host "+_lockManagerHost+" and port "+Integer.valueOf(_lockManagerPort));
			} catch (Exception e) {
				_lockManagerisRunning = false;
				lockingTestDetails.setStatus(HealthCheckStatus.FAILURE);
				lockingTestDetails.setErrorCode("LOCKMANAGER-ERR");
				lockingTestDetails.setException("Exception Occurred " + e.getMessage());
				loggerHealthCheck.debug("Health Check test for " + lockingTestDetails.getTestName()+ " returned status " + lockingTestDetails.getStatus());
				loggerHealthCheck.error(lockingTestDetails.getTestName() + " test failed due to " + e.getMessage());
			}

			timeTaken = System.currentTimeMillis() - startTime;
			if(_lockManagerisRunning){
				// Counts successful connections across calls on this instance, so a third
				// successful call reports 3 resources.
				_lockManagerInstances++;
				//Set the Status of the test
				lockingTestDetails.setStatus(HealthCheckStatus.SUCCESS);
				lockingTestDetails.setTimeTaken(timeTaken);
				lockingHealthCheck.setNoOfResources(_lockManagerInstances);
				lockingHealthCheck.setAdditionalInformation("LockManager is up and running");
				loggerHealthCheck.debug("Health Check test for " + lockingTestDetails.getTestName()+ " returned status " + lockingTestDetails.getStatus());
			}
			else{
				lockingTestDetails.setStatus(HealthCheckStatus.FAILURE);
				lockingTestDetails.setErrorCode("LOCKMANAGER-ERR");
				lockingTestDetails.setTimeTaken(timeTaken);
				lockingHealthCheck.setAdditionalInformation("Check if LockManager is up and running");
				loggerHealthCheck.error("Health Check test for " + lockingTestDetails.getTestName()+ " returned status " + lockingTestDetails.getStatus());
			}

			lockingHealthCheck.setTimeTaken(timeTaken);
			lockingHealthCheck.setNoOfResources(_lockManagerInstances);
			lockingHealthCheck.addHealthCheckDetails(lockingTestDetails);
		}
		// JDBC mode replaces the lock-manager detail with the TAFJ_LOCKS table check, which also
		// raises the table counter and the time total that the database check reports.
		if (_lockMode.equals(LockMode.JDBC)) 
		{
			loggerHealthCheck.debug("Locking mode is "+_lockMode);
			//Initialize the start time
			startTime = System.currentTimeMillis();	
			//Check for TAFJ_LOCKS table
			try {
				lockingTestDetails = checkTAFJLOCKS(runTime.getSession().getDB().getConductor().getConnection());
			} catch (Exception e) {
				// Reached when fetching the connection fails, in which case the detail still
				// carries the LOCK_MANAGER_CHECK name. Errors inside checkTable are caught there
				// and come back as a FAILURE detail instead.
				lockingTestDetails.setStatus(HealthCheckStatus.FAILURE);
				lockingTestDetails.setException("Exception Occurred " + e.getMessage());
				lockingTestDetails.setErrorCode("TAFJ-LOCKS-TABLE-ERR");
				loggerHealthCheck.error("Health Check test for " + lockingTestDetails.getTestName()+ " returned status " + lockingTestDetails.getStatus());
				loggerHealthCheck.error(lockingTestDetails.getTestName() + " test failed due to " + e.getMessage());
			}

			//Get the time taken while looking for the TAFJ_LOCKS table
			timeTaken = System.currentTimeMillis() - startTime;
			if(lockingTestDetails.getStatus().equals(HealthCheckStatus.SUCCESS)){
				lockingHealthCheck.setNoOfResources(1);
				lockingHealthCheck.setTimeTaken(timeTaken);
				lockingHealthCheck.setAdditionalInformation("TAFJ_LOCKS table is available");
				loggerHealthCheck.debug("Health Check test for " + lockingTestDetails.getTestName()+ " returned status " + lockingTestDetails.getStatus());
			}
			else{
				lockingHealthCheck.setNoOfResources(0);
				lockingHealthCheck.setTimeTaken(timeTaken);
				lockingHealthCheck.setAdditionalInformation("TAFJ_LOCKS table is not available");
				loggerHealthCheck.debug("Health Check test for " + lockingTestDetails.getTestName()+ " returned status " + lockingTestDetails.getStatus());
			}
			lockingHealthCheck.addHealthCheckDetails(lockingTestDetails);
		}
		// DATABASE mode checks TAFJ_HASH_LOCKS the same way; the database check never looks for
		// this table.
		if (_lockMode.equals(LockMode.DATABASE)) 
		{
			loggerHealthCheck.debug("Locking mode is "+_lockMode);
			//Initialize the start time
			startTime = System.currentTimeMillis();	
			//Check for TAFJ_HASH_LOCKS table
			try {
				lockingTestDetails = checkTAFJHASHLOCKS(runTime.getSession().getDB().getConductor().getConnection());
			} catch (Exception e) {
				lockingTestDetails.setStatus(HealthCheckStatus.FAILURE);
				lockingTestDetails.setException("Exception Occurred " + e.getMessage());
				lockingTestDetails.setErrorCode("TAFJ-HASH-LOCKS-TABLE-ERR");
				loggerHealthCheck.error("Health Check test for " + lockingTestDetails.getTestName()+ " returned status " + lockingTestDetails.getStatus());
				loggerHealthCheck.error(lockingTestDetails.getTestName() + " test failed due to " + e.getMessage());
			}

			//Get the time taken while looking for the TAFJ_HASH_LOCKS table
			timeTaken = System.currentTimeMillis() - startTime;
			if(lockingTestDetails.getStatus().equals(HealthCheckStatus.SUCCESS)){
				lockingHealthCheck.setNoOfResources(1);
				lockingHealthCheck.setTimeTaken(timeTaken);
				lockingHealthCheck.setAdditionalInformation("TAFJ_HASH_LOCKS table is available");
				loggerHealthCheck.debug("Health Check test for " + lockingTestDetails.getTestName()+ " returned status " + lockingTestDetails.getStatus());
			}
			else{
				lockingHealthCheck.setNoOfResources(0);
				lockingHealthCheck.setTimeTaken(timeTaken);
				lockingHealthCheck.setAdditionalInformation("TAFJ_HASH_LOCKS table is not available");
				loggerHealthCheck.debug("Health Check test for " + lockingTestDetails.getTestName()+ " returned status " + lockingTestDetails.getStatus());
			}
			lockingHealthCheck.addHealthCheckDetails(lockingTestDetails);
		}
		// For a mode outside the four tested above, the check is returned with no test details
		// added.
		return lockingHealthCheck;
	}
	/********End:Health Check for Locking*************/	
}

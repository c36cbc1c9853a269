/*
 * Base for JCache stores backed by a JDBC table. Writes and deletes reach the table either at once
 * or as batches kept per thread; loads query the table by key and copy the row into an object.
 * Each thread uses the shared connection if one is set, otherwise a pooled connection cached for
 * that thread with autocommit off. Values are bound through bean getters and read back through
 * setters, matching fields to columns by upper-cased name. A thread's writes must be followed by
 * sessionEnd, which runs any batches, commits or rolls back, and then resetThreadLocal clears all
 * per-thread state.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.security.impl.ConcurrentEncrypter;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.Log;
import com.fendenor.tafj.cache.models.CompositeKey;
import com.fendenor.tafj.cache.models.ExcludeFromRS;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.cache.integration.CacheLoaderException;
import javax.cache.integration.CacheWriterException;

/**
 * Provides Basic methods for use by Store classes for method
 * write(Object key,Object value), delete(Object key), load(String key),
 * load(CompositeKey compositeKey)
 */
public
abstract class BaseCacheStore implements Log {
	/**
	 * Used as the prefix of log and exception messages and passed to CacheUtils to look up this
	 * cache's database parameters.
	 */
	protected String cacheName = null;
	protected String tableName = null;
	private ConcurrentEncrypter encrypter = null;
	/**
	 * These counters are static, so every store instance in the JVM adds to the same totals; in
	 * this class only totalRows (write) and totalCommits (sessionEnd) are updated.
	 */
	protected static int totalRecordsWrittenWithWriteAll = 0;
	protected static int totalRecordsLoaded = 0;
	protected static long totalTimeinWriteAll = 0L;
	protected static long totalTimeinLoadAll = 0L;
	protected static int totalRows = 0;
	protected static int totalCommits = 0;
	/**
	 * getWriteBatchMode ORs this with the thread-local flag, so while it is true every thread
	 * batches whatever its own flag says.
	 */
	protected boolean writeBatchMode = true;
	protected int connectionCount = 0;
	protected DatabaseParams dbParams = null;
	protected String[] tables = null;
	protected CacheParameters cacheParams = null;
	protected Boolean appServerMode = null;
	protected String dataSourceLookup = null;
	/**
	 * Holds the pooled connection getConnection opened for this thread; resetThreadLocal closes it
	 * and clears it at session end.
	 */
	protected ThreadLocal<Connection> connection = new ThreadLocal<Connection>();
	/**
	 * Batched DELETE statements for this thread, keyed by their SQL text, so each distinct
	 * statement is prepared once per session and gains one batch entry per delete.
	 */
	protected ThreadLocal<Hashtable<String, PreparedStatement>> preparedDeleteStmt = new ThreadLocal<Hashtable<String, PreparedStatement>>();
	/**
	 * Batched MERGE statements for this thread, keyed by SQL text in the same way; sessionEnd runs
	 * them after the delete batches.
	 */
	protected ThreadLocal<Hashtable<String, PreparedStatement>> preparedMergeStmt = new ThreadLocal<Hashtable<String, PreparedStatement>>();
	/**
	 * Starts false on each thread; setWriteBatchMode sets it and resetThreadLocal puts it back to
	 * false.
	 */
	protected final ThreadLocal<Boolean> threadLocalWriteBatchMode = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return new Boolean(false);
		}
	};
	/**
	 * Collects the Blob and Clob objects created while binding parameters. A batched statement may
	 * still need them when it runs, so they are freed only in resetThreadLocal.
	 */
	protected final ThreadLocal<FreeResources> threadLocalFree = new ThreadLocal<FreeResources>() {
		@Override
		protected
		FreeResources initialValue() {
			return new FreeResources();
		}
	};
	protected Columns columns = null;

	/**
	 * When a thread sets this, getConnection returns it instead of a pooled connection, and
	 * sessionEnd treats the session as JTA, so it neither commits nor rolls back.
	 */
	protected static final ThreadLocal<Connection> SHAREDCONNECTION = new ThreadLocal<Connection>(){
		@Override
		protected
		Connection initialValue() {
			return null;
		}
	};
	

	/**
	 * Sets the CacheParameters for this store
	 * 
	 * @param cacheParamsIn
	 */
	protected void setCacheParams(CacheParameters cacheParamsIn) {
		this.cacheParams = cacheParamsIn;
	}

	/**
	 * Used to get a common ENCRYPTER
	 * 
	 * @return ConcurrentEncrypter
	 */
	protected ConcurrentEncrypter getEncrypter() {
		// Stays null until setupDatabaseParams has run, which happens on the first getConnection
		// that finds dbParams unset.
		return this.encrypter;
	}

	/**
	 * Ends a thread's unit of work. In non-batch mode each write has already run, so only a commit
	 * is needed. In batch mode the delete batches run first and then the merge batches, and the
	 * commit follows only if all succeed. Under JTA, or with a shared connection, commit and
	 * rollback are left to the transaction owner. With ignoreNullConnection a null connection
	 * returns quietly; otherwise it throws.
	 */
	public 
	void sessionEnd(boolean inJta,boolean txCommit, boolean ignoreNullConnection)
			throws CacheWriterException {
		// A shared connection counts as JTA even when the caller passes inJta false.
		boolean isJta = inJta  || SHAREDCONNECTION.get()!=null ? true: false;
		Connection connection = getConnection();
		if(connection == null && ignoreNullConnection){
			 return; 
		}
		// Read before the finally block runs resetThreadLocal, which sets the thread flag back to
		// false.
		boolean writeBatchMode = getWriteBatchMode();
		if (connection != null) {
			try {
				boolean isSuccess = true;
				if (txCommit) {
					if (!writeBatchMode && !isJta) {
						connection.commit();
						totalCommits++;
						logger.debug(cacheName + "::sessionEnd total commits now:: " + totalCommits
								+" called with commit = "
								+ txCommit + " jta: " + inJta);
					} else { // writing in batch mode
						// Nothing was queued. The return still passes through finally, so the
						// connection is closed and the thread state is cleared.
						if (preparedDeleteStmt.get() == null
								&& preparedMergeStmt.get() == null) { // nothing
																		// to
																		// do
							return;
						}
						// Deletes always run before merges, whatever order the calls came in. So a
						// key both deleted and merged in one session ends with the merge applied.
						isSuccess = executeBatch(preparedDeleteStmt.get());
						if (isSuccess) {
							isSuccess = executeBatch(preparedMergeStmt.get());
						}
						if (isSuccess && !isJta) {
							connection.commit();
							totalCommits++;
							logger.debug(cacheName + "::sessionEnd total commits now: " + totalCommits); 
						} else if (!isSuccess) {
							if (!isJta) {
								connection.rollback();
							}
							throw new CacheWriterException(cacheName + "::sessionEnd failed executing Batch");
						}
					}
				}else{
					// Called with txCommit false: pending local work is discarded.
					if (!isJta){
						connection.rollback();
					}
				}
			} catch (SQLException e) {
				// An error from this rollback is swallowed so that the original SQLException is
				// the cause of the thrown exception.
				try {
					if (connection != null) {
						if (!isJta){
							connection.rollback();
						}
					}

				} catch (SQLException e1) {
				}
				throw new CacheWriterException(cacheName + "::sessionEnd failed on commit or rollback: " , e);
			} finally {
				// Runs on every path, including the early return and both throws.
				resetThreadLocal();
			}
		}else{
			throw new CacheWriterException(cacheName + "::sessionEnd failed with null connection. ");
		}
	}

	/**
	 * Needs an initializer from CacheUtils. The encrypter is built from it and the keystore
	 * password before the database parameters are read with that same password.
	 */
	protected void setupDatabaseParams() throws Exception {
		String initializer = CacheUtils.getInitializer();
		if (initializer == null) {
			throw new Exception("Initializer not found");
		}
		String storePasswd = CacheUtils.getKeyStorePassword();
		setupEncrypter(storePasswd, initializer);
		this.dbParams = CacheUtils.getDatabaseParameters(storePasswd, this.cacheName);

	}

	private
	void setupEncrypter(String keyStorePassword, String initializer) throws Exception {
		// Created at most once per store instance; later calls keep the existing encrypter.
		if (this.encrypter == null) {
			this.encrypter = CacheUtils.getKeyStoreEncrypter(initializer, initializer, keyStorePassword,
					"temn.tafj.cache.ignite.encryption.algo");
			if (this.encrypter == null)
				throw new Exception("Encrypter null in setupDatabaseParams!");
		}

	}

	/**
	 * Process batched update statements
	 * 
	 * @param statements
	 * @return
	 */
	protected
	boolean executeBatch(Hashtable<String, PreparedStatement> statements) {
		// Runs each statement's batch and closes every statement it is given. After the first
		// failure, the statements that follow are closed without running. Hashtable iteration
		// order depends on hashing, not insertion, so the order among statements of one kind is
		// not fixed. Returns true for a null or empty table, and false if any statement failed.
		int[] updateCount = null;
		if (statements == null || statements.size() == 0) {
			return true;// nothing to execute
		}
		boolean isSuccess = true;
		int i = 0;
		String key = null;
		for (Map.Entry<String, PreparedStatement> entry : statements.entrySet()) {
			PreparedStatement stmt;

			key = entry.getKey();
			logger.debug(cacheName + "::executeBatch executing batch: " + key);
			stmt = entry.getValue();
			try {
				if (!isSuccess) {
					stmt.close();
					continue;
				}
				updateCount = null;
				try {

					stmt.executeBatch();
				} catch (BatchUpdateException bu) {
					isSuccess = false;
					updateCount = bu.getUpdateCounts();
					i = 1;
					for (int upd : updateCount) {
						// -3 is JDBC's Statement.EXECUTE_FAILED. Counts are logged from 1, so
						// counts {1, -3} log "Request 1: OK" and "Error on request 2". Any other
						// value, including -2, is logged as OK.
						if (upd == -3) {
							logger.error(cacheName + "::executeBatch Error on request " + i + ": Execute failed");
						} else {
							logger.error(cacheName + "::executeBatch Request " + i + ": OK");
						}
						i++;
					}
				}
				if (logger.isDebugEnabled()) {
					logger.debug(cacheName + "::executeBatch stmt executed: " + key);
				}
			} catch (SQLException e) {
				logger.error(cacheName + "::executeBatch stmt failed for key: " + key + " with: " + e.getMessage());
				isSuccess = false;

			} finally {
				// The statements are closed even on success. Their hashtable entries are unusable
				// afterwards until resetThreadLocal drops the tables.
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}

		return isSuccess;
	}

	/**
	 * Retrieve a JDBC connection
	 * 
	 * @return
	 */
	protected
	Connection getConnection() throws CacheWriterException {
		// Picks a connection in this order: the thread's shared connection, then the thread's
		// cached connection if isValid(0) passes, then a new pooled one. If the new one is
		// invalid, the pool is recycled once and the connection must then be valid, or an
		// exception is thrown. A new connection gets autocommit off so that work builds up until
		// sessionEnd commits.
		Connection connectionReturned = null;
		Connection cachedConnection = null;
		
		// The shared connection is returned unchecked. Its autocommit setting is left alone, and
		// it is never stored in the thread-local, so resetThreadLocal does not close it.
		if((cachedConnection = SHAREDCONNECTION.get()) != null){
			logger.debug("BaseCacheStore overriding pooled connection with shared connection: " + cachedConnection.hashCode());
			return cachedConnection;
		}
		
		if((cachedConnection = connection.get()) != null){ 
			boolean connectionIsValid = false;
			boolean isClosed = false;
			try {
				if (cachedConnection != null && cachedConnection.isValid(0)){
					connectionReturned = cachedConnection;
					return connectionReturned;
				}

			} catch (SQLException e) {
			}
		}

		try {
			// Database parameters are set up lazily on the first new connection. Any setup failure
			// surfaces as a CacheWriterException.
			if (dbParams == null) {
				try {
					setupDatabaseParams();
				} catch (Exception e1) {
					throw new CacheWriterException(cacheName + ":getConnection error no dbParams ");
				}
			}

			Connection conn = CacheUtils.getConnectionJDBC(this.dbParams);
			if (conn == null) {
				throw new CacheWriterException(cacheName + "::getConnection returned null connection.");
			}

			boolean valid = false;
			if (!(valid = conn.isValid(0))) {
				logger.warn("BaseCacheStore connection invalid, attempting to refresh pool.");
				conn = CacheUtils.recyclePoolandGetConnection(this.dbParams);
				if(conn == null || ((conn != null) && !conn.isValid(0)))
					throw new CacheWriterException(String.format(cacheName + "::getConnection error. Connection is %s",(conn == null ? "null" :"invalid")));
			}
			
			
			if (conn.getAutoCommit()) {
				conn.setAutoCommit(false);
			}

			connectionReturned = conn;
			// for this thread hopefully some more update statements will follow
			// so we'll use this connection rather than
			// set/resetting autocommit each time, however the sessionEnd call
			// will commit and close the JDBC connection...
			this.connection.set(conn);

		} catch (SQLException e) {
			throw new CacheWriterException("Connection failure! cache=" + this.cacheName + " error=" + e.getMessage());
		}

		return connectionReturned;
	}

	/**
	 * Reset ThreadLocal values. Will Close Connection, Free Blob and Clob
	 * objects
	 */
	protected
	void resetThreadLocal() {

		//shut down connection
		Connection conn = connection.get();
		// Only the pooled connection in the thread-local is closed here; a shared connection is
		// never stored there.
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			logger.error( "Error closing connection: " + e.getMessage());
		}
		
		// free() returns how many Blob/Clob objects were released; clear() then empties the list
		// so nothing is freed twice.
		int freed = threadLocalFree.get().free();
		threadLocalFree.get().clear();

		if (freed > 0)
			logger.debug( "Objects freed ={} ", freed);

		connection.set(null);
		preparedDeleteStmt.set(null);
		preparedMergeStmt.set(null);
		threadLocalWriteBatchMode.set(false);

	}

	/**
	 * For EingType map the delete call to data table depending on primary key
	 * being composite or not
	 * 
	 * @param Key
	 */
	public
	int delete(Columns columns, CompositeKey Key, String STORENAME) {
		int ret = 0;
		// When cacheParams exists and is not write-through, the delete is skipped and 0 returned.
		// A null cacheParams counts as write-through. Otherwise returns the rows deleted, or 0
		// when the delete was only added to a batch.
		if (this.cacheParams != null && !this.cacheParams.isWriteThrough()) { // we
																				// are
																				// write-behind
			return 0;
		}

		PreparedStatement stmt = null;
		try {
			Connection con = getConnection();
			if (con == null) {
				throw new Exception(STORENAME + ":delete, null connection.");
			} else {
				ret = prepareDeleteStatement(columns, con, Key);
			}
		} catch (Exception e) {
			logger.error(STORENAME + "::Error in delete with Composite(key):: " + Key, e);
			throw new CacheWriterException(STORENAME + "::Error in delete with Key: " + Key, e);
		}

		return ret;
	}

	/**
	 * For EingType map the delete call to data table depending on primary key
	 * being composite or not
	 * 
	 * @param Key
	 */
	public
	int delete(Columns columns, String Key, String STORENAME) {
		int ret = 0;
		// Same as the composite-key delete, but the single String key is bound to parameter 1.
		if (this.cacheParams != null && !this.cacheParams.isWriteThrough()) { // we
																				// are
																				// write-behind
			return 0;
		}

		PreparedStatement stmt = null;
		try {
			Connection con = getConnection();
			if (con == null) {
				throw new Exception(STORENAME + "::delete, null connection.");
			} else {
				ret = prepareDeleteStatement(columns, con, Key);
			}
		} catch (Exception e) {
			logger.error(STORENAME + "::Error in delete with Key:: " + Key, e);
			throw new CacheWriterException(STORENAME + "::Error in delete with Key: " + Key, e);
		}

		return ret;
	}

	/**
	 * Writes the value, either batched or as a single insert/update.
	 * 
	 * @param columns
	 * @param value
	 * @param STORENAME
	 */
	public
	int write(Columns columns, Object value, String STORENAME) {
		// Skipped with 0 in write-behind. In batch mode the value is added to the merge batch and
		// 0 is returned. Otherwise it tries an INSERT and, on any SQLException, an UPDATE. For
		// example, an existing key makes the insert fail, then the update returns rows=1.
		// totalRows is raised only by a successful insert.
		int ret = 0;
		if (this.cacheParams != null && !this.cacheParams.isWriteThrough()) { // we
																				// are
																				// write-behind
			return 0;
		}
		// This is the primary-key definition from Columns, not the value's key; it is used only in
		// messages.
		Object keyReceived = columns.getPrimaryKeyColumn();
		boolean mergeRequired = false;
		int rows = 0;
		Connection connection = null;
		PreparedStatement stmt = null;
		try {
			connection = getConnection();
			if (connection == null) {
				throw new Exception(STORENAME + "::write, null connection.");
			} else {
				if (getWriteBatchMode()) {
					prepareMergeStatement(columns, connection, value);
				} else { // else write one row and commit
					stmt = prepareInsertUpdateStatement(columns, connection, mergeRequired, value);
					try {
						rows = stmt.executeUpdate();
						if (rows > 0) {
							totalRows++;

						}
					} catch (SQLException e) { // deduce it was insert failed and
												// we need to do update...
						stmt.close();
						// Every insert SQLException is taken to mean the row exists; if the UPDATE
						// also fails, that exception propagates.
						mergeRequired = true;
						stmt = prepareInsertUpdateStatement(columns, connection, mergeRequired, value);
						rows = stmt.executeUpdate();
					}

					logger.debug(
							STORENAME + "::write inserted/updated key={} rows={} totalRows inserted={}: ",
							keyReceived, rows, totalRows);
				}
			}
		} catch (Exception e) {
			logger.error(STORENAME + "::Error in write with Key:: " + keyReceived, e);
			throw new CacheWriterException(STORENAME + "::Error in write with Key: " + keyReceived, e);
		} finally {
			// Batched statements are not closed here because they must survive until sessionEnd
			// runs them.
			if (!getWriteBatchMode() && stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}
		return rows;
	}

	/**
	 * Binds a String key to parameter 1. For a CompositeKey, it binds each component in getColumns
	 * order from 1, using the component's runtime class. Components must be non-null because
	 * getClass is called on each. In batch mode the statement is reused per SQL text and gains a
	 * batch entry; otherwise it runs at once, its count is returned and it is closed.
	 */
	private
	int prepareDeleteStatement(Columns columns, Connection con, Object keyObj)
			throws SQLException, IntrospectionException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		int ret = 0;
		String query = columns.generateDeleteStatement();
		CompositeKey key = null;
		List<String> colNames = null;
		PreparedStatement stmt = null;
		Object col = null;
		Class<?> clazz = null;
		Hashtable<String, PreparedStatement> hashStmt = null;
		if (getWriteBatchMode()) {
			hashStmt = preparedDeleteStmt.get();
			if (hashStmt == null) { // create and set delete hashtable
				hashStmt = new Hashtable<String, PreparedStatement>();
				stmt = con.prepareStatement(query);
				hashStmt.put(query, stmt);
				preparedDeleteStmt.set(hashStmt);
			} else {
				stmt = hashStmt.get(query);
				if (stmt == null) { // create new statement
					stmt = con.prepareStatement(query);
					hashStmt.put(query, stmt); // replace hashStmt
				} else {
					stmt = hashStmt.get(query);// return hash stmt
				}
			}
		} else { // no batching
			stmt = con.prepareStatement(query);
		}

		try {

			if (keyObj instanceof String) {

				stmt.setString(1, (String) keyObj);

			} else {
				int colCount = 1;
				key = (CompositeKey) keyObj;
				colNames = key.getColumns();
				for (String colName : colNames) {
					col = key.get(colName);
					clazz = col.getClass();
					setColumnOnPreparedStatement(con, stmt, col, clazz, colCount++);
				}
			}
			if (getWriteBatchMode()) {
				stmt.addBatch();
			} else {
				ret = stmt.executeUpdate();
			}
		} finally {

			if (!getWriteBatchMode() && stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}

		return ret;

	}

	/**
	 * Adds one merge batch entry for value. Its SQL comes from generateMergeStatement and is
	 * reused per SQL text for the thread. Every column needs a field of the same name, ignoring
	 * case, with a bean getter and setter, or a lookup fails. Two fields whose names differ only
	 * in case make toMap throw.
	 */
	private
	void prepareMergeStatement(Columns columns, Connection connection, Object value)
			throws SQLException, IntrospectionException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		int colCount = 1;
		Field[] fields = value.getClass().getDeclaredFields();

		PreparedStatement stmt = null;
		Hashtable<String, PreparedStatement> hashStmt = null;

		String mergeStatement = columns.generateMergeStatement(connection);
		// Working on DBMS in Batch Mode always
		// metadata can be attainded from the
		// connection
		hashStmt = preparedMergeStmt.get();
		if (hashStmt == null) { // create and set merge hashtable
			hashStmt = new Hashtable<String, PreparedStatement>();
			stmt = connection.prepareStatement(mergeStatement);
			hashStmt.put(mergeStatement, stmt);
			preparedMergeStmt.set(hashStmt);
		} else {
			stmt = hashStmt.get(mergeStatement);
			if (stmt == null) { // create new statement
				stmt = connection.prepareStatement(mergeStatement);
				hashStmt.put(mergeStatement, stmt); // replace hashStmt
			} else {
				stmt = hashStmt.get(mergeStatement);// return hash stmt
			}
		}

		List<Columns.Column> cols = columns.getColumns();
		// Sorts, in place, the list getColumns returns. Binding follows this order, so it must
		// match the placeholder order of the generated SQL.
		Collections.sort(cols);
		colCount = 1;

		Map<String, Field> fieldMap = Arrays.asList(fields).stream()
				.collect(Collectors.toMap(field -> field.getName().toUpperCase(), field -> field));

		Object col = null;
		Class<?> clazz = null;
		DatabaseMetaData meta = null;
		String dmsName = null;
		meta = connection.getMetaData();
		dmsName = meta.getDriverName();
		
		dmsName = dmsName.toLowerCase();
		// For these drivers every value is bound twice, with three columns filling parameters 1-3
		// here and 4-6 below. The merge SQL for them is expected to carry each value twice.
		if (dmsName.contains("oracle") || dmsName.contains("sqlserver") || dmsName.contains("microsoft") || dmsName.contains("db2")) {
			// these drivers take the column values a first time before the regular binding below
			for (Columns.Column col2 : cols) {
				Field fkey = fieldMap.get(col2.getColName().toUpperCase());
				String fieldV = fkey.getName();

				PropertyDescriptor pd1 = new PropertyDescriptor(fieldV, value.getClass());
				Method getFkeyMeth = pd1.getReadMethod();
				col = getFkeyMeth.invoke(value, null);
				clazz = fkey.getType();
				try {
					setColumnOnPreparedStatement(connection, stmt, col, clazz, colCount);
					colCount++;
				}catch (SQLException e) {
					logger.error("Error setting prepared statement on column: "+fieldV +" " + e.getMessage());
					throw e;
				}
			}
		}

		for (Columns.Column col2 : cols) {

			Field fkey = fieldMap.get(col2.getColName().toUpperCase());
			String fieldV = fkey.getName();

			PropertyDescriptor pd2 = new PropertyDescriptor(fieldV, value.getClass());
			Method getFkeyMeth2 = pd2.getReadMethod();
			col = getFkeyMeth2.invoke(value, null);
			clazz = fkey.getType();
			try {
				setColumnOnPreparedStatement(connection, stmt, col, clazz, colCount);
				colCount++;
			}catch (SQLException e) {
				logger.error("Error setting prepared statement on column: "+fieldV +" " + e.getMessage());
				throw e;
			}
		}

		stmt.addBatch();

	}

	/**
	 * Builds a new INSERT or UPDATE statement each call, which the caller must close. Unlike the
	 * merge path, a binding error is only logged, which leaves that placeholder unbound.
	 */
	protected
	PreparedStatement prepareInsertUpdateStatement(Columns columns, Connection connection, boolean mergeRequired,
			Object value) throws SQLException, IntrospectionException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		int colCount = 1;
		Field[] fields = value.getClass().getDeclaredFields();
		String insertStatement = null;
		PreparedStatement stmt = null;

		if (!mergeRequired) {
			insertStatement = columns.generateInsertStatement();
		} else {
			insertStatement = columns.generateUpdateStatement();
		}
		stmt = connection.prepareStatement(insertStatement);

		List<Columns.Column> cols = columns.getColumns();
		Collections.sort(cols);
		colCount = 1;

		Map<String, Field> fieldMap = Arrays.asList(fields).stream()
				.collect(Collectors.toMap(field -> field.getName().toUpperCase(), field -> field));

		Object col = null;
		Class<?> clazz = null;

		for (Columns.Column col2 : cols) {

			Field fkey = fieldMap.get(col2.getColName().toUpperCase());
			String fieldV = fkey.getName();

			PropertyDescriptor pd2 = new PropertyDescriptor(fieldV, value.getClass());
			Method getFkeyMeth2 = pd2.getReadMethod();
			col = getFkeyMeth2.invoke(value, null);
			clazz = fkey.getType();
			try {
				setColumnOnPreparedStatement(connection, stmt, col, clazz, colCount);
			} catch (SQLException e) {
				logger.error("Error setting prepared statement on column: "+fieldV +" " + e.getMessage());
			}
			colCount++;
		}

		// update statement: bind the primary key columns
		if (mergeRequired) {
			List<Field> keys = new ArrayList<>();
			if (columns.getPrimaryKeyColumn() instanceof String) {
				keys.add(fieldMap.get(((String) columns.getPrimaryKeyColumn()).toUpperCase()));

			} else {
				for (String key2 : ((CompositeKey) columns.getPrimaryKeyColumn()).getColumns()) {
					keys.add(fieldMap.get(key2.toUpperCase()));
				}
			}

			for (Field fkey : keys) {
				String fieldV = fkey.getName();
				PropertyDescriptor pd = new PropertyDescriptor(fieldV, value.getClass());
				Method getFkeyMeth = pd.getReadMethod();
				col = getFkeyMeth.invoke(value, null);
				clazz = fkey.getType();
				try {
					setColumnOnPreparedStatement(connection, stmt, col, clazz, colCount++);
				} catch (SQLException e) {
					logger.error("Error setting prepared statement on PK column: "+fieldV +" " + e.getMessage());
				}
			}
		}

		return stmt;

	}

	/**
	 * generic method that sets preparedStatement variable for supported type
	 * 
	 * @param conn
	 * @param stmt
	 * @param col
	 * @param clazz
	 * @param colCount
	 * @throws SQLException
	 */
	protected
	void setColumnOnPreparedStatement(Connection conn, PreparedStatement stmt, Object col, Class<?> clazz,
			int colCount) throws SQLException {

		// Chooses the setter by the declared class passed in, not by col's runtime class. A null
		// value is bound with setNull(Types.NULL). byte[] and char[] values become a Blob or Clob,
		// kept until session end. Other types, such as Double, are silently left unbound.
		Blob blob = null;
		Clob clob = null;
		try {
			if (col == null) {
				stmt.setNull(colCount, java.sql.Types.NULL);
			} else {

				if (clazz == java.lang.String.class) {
					stmt.setString(colCount, (String) col);
				} else if (clazz == byte[].class) {
					blob = conn.createBlob();
					blob.setBytes(1L, (byte[]) col);
					stmt.setBlob(colCount, blob);
				} else if (clazz == Timestamp.class) {
					stmt.setTimestamp(colCount, (Timestamp) col);
				} else if (clazz == Integer.class || clazz == int.class) {
					stmt.setInt(colCount, (Integer) col);
				} else if (clazz == BigDecimal.class) {
					stmt.setBigDecimal(colCount, (BigDecimal) col);
				} else if (clazz == Long.class || clazz == long.class) {
					stmt.setLong(colCount, (Long) col);
				}
				else if (clazz == boolean.class || clazz == Boolean.class) {
					stmt.setBoolean(colCount, (Boolean) col);
				} else if (clazz == char[].class) {

					clob = conn.createClob();
					clob.setString(1L, new String((char[]) col));
					stmt.setClob(colCount, clob);
				}
				// other types are left unset
			}
		} finally {

			if (blob != null) {
				threadLocalFree.get().add(blob);
			}
			if (clob != null) {
				threadLocalFree.get().add(clob);
			}

		}
	}

	/**
	 * Generic method to load EingResultSet into EingType instance
	 * 
	 * @param res
	 * @param retValue
	 */
	protected
	Object loadTableResultSet(ResultSet res, Object retValue) {

		// Reads only the first row and returns null when there is none. processFields wraps its
		// own failures in the unchecked CacheLoaderException, which passes through these catches,
		// so they mainly catch a failing next().
		try {
			if (res.next()) {
				processFields(res, retValue);
			} else {
				retValue = null;
			}
		} catch (SQLException e) {
			retValue = null;
			logger.error("Error in loadTableResultSet: " + e.getMessage());
		} catch (IntrospectionException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			retValue = null;
			logger.error("Error in loadTableResultSet: " + e.getMessage());
		}
		return retValue;

	}

	/**
	 * Generic method to load EingResultSet into EingType instance
	 *
	 * @param res
	 * @param retValue
	 */
	protected
	void processFields(ResultSet res, Object retValue)
			throws IntrospectionException, SQLException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {

		// Fills retValue's declared fields from the current row, skipping synthetic fields and
		// those marked ExcludeFromRS. Each field reads the column named by its upper-cased name
		// and stores the value through the bean setter. getInt, getLong and getBoolean return 0 or
		// false for SQL NULL, so nullable wrapper fields never receive null. A NULL Blob or Clob
		// leaves the field untouched, and an unsupported type throws.
		String columnName = null;
		Field[] fields = retValue.getClass().getDeclaredFields();
		Class<?> type = null;
		String fieldV = null;
		Blob blob = null;
		Clob clob = null;
		Field field = null;
		Annotation ann = null;

		try {
			for (int i = 0; i < fields.length; i++) {

				field = fields[i];
				if (field.isSynthetic()) {
					continue;
				}
				type = field.getType();
				fieldV = field.getName();
				columnName = field.getName().toUpperCase();
				// Get transient annotation type
				ann = field.getAnnotation(ExcludeFromRS.class);

				if (ann != null && ann instanceof ExcludeFromRS) {
					continue;
				}

				PropertyDescriptor pd = new PropertyDescriptor(fieldV, retValue.getClass());

				if (type == java.lang.String.class) {
					String data = res.getString(columnName);
					pd.getWriteMethod().invoke(retValue, data);
				} else if (type == Timestamp.class) {
					Timestamp data = res.getTimestamp(columnName);
					pd.getWriteMethod().invoke(retValue, data);
				} else if (type == Integer.class || type == int.class) {
					Integer data = res.getInt(columnName);
					pd.getWriteMethod().invoke(retValue, data);
				} else if (type == BigDecimal.class) {
					BigDecimal data = res.getBigDecimal(columnName);
					pd.getWriteMethod().invoke(retValue, data);
				} else if (type == Long.class || type == long.class) {
					Long data = res.getLong(columnName);
					pd.getWriteMethod().invoke(retValue, data);
				} else if (type == byte[].class) {

					blob = res.getBlob(columnName);
					byte[] data = null;

					if (blob != null) {
						// The Blob length is cast to int, so this reads at most Integer.MAX_VALUE
						// bytes.
						data = blob.getBytes(1, (int) blob.length());
						pd.getWriteMethod().invoke(retValue, data);
					}
				}
				else if (type == char[].class) {
					clob = res.getClob(columnName);
					String dataString = null;
					if (clob != null) {
						dataString = clob.getSubString(1L, (int) clob.length());
						pd.getWriteMethod().invoke(retValue, (Object) dataString.toCharArray());
					}
				} else if (type == boolean.class || type == Boolean.class) {
					Boolean b = res.getBoolean(columnName);
					if (b != null) {
						pd.getWriteMethod().invoke(retValue, b);
					}
				} else {
					throw new CacheLoaderException("type: " + type + " not supported in loadTableResultSet.");
				}

			}
		} catch (Exception e) {
			throw new CacheLoaderException("Error in loadTableResultSet.", e);

		} finally {
			if (blob != null) {
				blob.free();
			}
			if (clob != null) {
				clob.free();
			}

		}
	}

	/**
	 * Load SQL where clause built to do bulk load
	 * 
	 * @param columns
	 * @return
	 */
	public
	ResultSet baseLoader(Columns columns) {
		// Runs the query with no WHERE clause and returns the open ResultSet. Its statement stays
		// open; the connection is the thread's cached or shared one.
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		String strSQL = null;

		try {

			// get the connection
			con = getConnection();
			if (con == null) {
				throw new CacheLoaderException("baseLoader::load(cols) null connection:");
			}

			strSQL = columns.getSqlStatementWithoutWhereClause();

			stmt = con.prepareStatement(strSQL);

			res = stmt.executeQuery();

		} catch (Exception e) {
			logger.error("baseLoader::load(cols) Error for sql={} ", strSQL);
			throw new CacheLoaderException(e);

		}

		return res; // closing ResultSet Connection, Preparedstatement is the
					// responsibility of caller!
	}

	/**
	 * Load Composite key using where clause built from the Composite
	 * Key(multiple columns)
	 * 
	 * @param key
	 * @param columns
	 * @return res
	 */
	public
	ResultSet baseLoader(CompositeKey key, Columns columns) {
		// A null key falls back to the query with no WHERE clause. Otherwise the key components
		// are bound in getColumns order by runtime class, so a component of an unsupported class
		// leaves its placeholder unbound.
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		String strSQL = null;

		try {

			// get the connection
			con = getConnection();
			if (con == null) {
				throw new CacheLoaderException("baseLoader::load(CompositeKey) null connection:");
			} else {

				if (key != null) {
					strSQL = columns.getSqlStatement();

					stmt = con.prepareStatement(strSQL);

					int noc = 1;
					for (String col : key.getColumns()) {

						Object objTmp = key.get(col);
						setColumnOnPreparedStatement(con, stmt, objTmp, objTmp.getClass(), noc++);

					}
					res = stmt.executeQuery();
				} else {
					strSQL = columns.getSqlStatementWithoutWhereClause();
					stmt = con.prepareStatement(strSQL);
					res = stmt.executeQuery();

				}

			}
		} catch (Exception e) {
			logger.error("baseLoader::load(CompositeKey) Error for sql={} ", strSQL);
			throw new CacheLoaderException(e);
		}

		return res; // closing ResultSet Connection, Preparedstatement is the
					// responsibility of caller!
	}

	/**
	 * Used to load a String key
	 * 
	 * @param key
	 * @param columns
	 * @return res
	 */
	public
	ResultSet baseLoader(String key, Columns columns) {
		// Binds the String key to the single placeholder of getSqlStatement; the returned
		// ResultSet and its statement stay open.
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		String strSQL = null;

		try {

			// get the connection
			con = getConnection();
			if (con == null) {
				throw new CacheLoaderException("baseLoader::load(String) null connection:");
			} else {

				strSQL = columns.getSqlStatement();

				stmt = con.prepareStatement(strSQL);

				stmt.setString(1, key);
				res = stmt.executeQuery();

			}
		} catch (Exception e) {
			logger.error("baseLoader::load(String) Error for sql={} ", strSQL);
			throw new CacheLoaderException(e);
		}

		return res; // closing ResultSet Connection, Preparedstatement is the
					// responsibility of caller!
	}

	/**
	 * Used to load a Composite key
	 * 
	 * @param prefix
	 * @param key
	 * @param retValue
	 * @param columns
	 * @return res
	 */
	public
	Object baseLoader(String prefix, CompositeKey key, Object retValue, Columns columns) {
		// Loads the row for a composite key into retValue. Returns null when no row matches.
		// Closing the statement in finally also closes its ResultSet, so the row is copied before
		// that happens.
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		String strSQL = null;

		try {

			// get the connection
			con = getConnection();
			if (con == null) {
				throw new CacheLoaderException(prefix + "::load(CompositeKey) null connection:");
			} else {

				strSQL = columns.getSqlStatement();
				stmt = con.prepareStatement(strSQL);

				int noc = 1;
				for (String col : key.getColumns()) {
					Object objTmp = key.get(col);
					setColumnOnPreparedStatement(con, stmt, objTmp, objTmp.getClass(), noc++);
				}

				res = stmt.executeQuery();
				retValue = loadTableResultSet(res, retValue);

			}
		} catch (Exception e) {
			logger.error(prefix + "::load(CompositeKey) Error for sql={} ", strSQL);
			throw new CacheLoaderException(e);
		} finally {
			// Only the statement is closed here. The connection is the thread's cached or shared
			// one and is closed by resetThreadLocal or by the transaction owner.
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
		}

		return retValue;
	}

	/**
	 * Used to load a String key
	 * 
	 * @param prefix
	 * @param key
	 * @param retValue
	 * @param columns
	 * @return res
	 */
	public
	Object baseLoader(String prefix, String key, Object retValue, Columns columns) {
		// String-key form of the load into retValue: the key goes to parameter 1 and the result is
		// the filled object, or null when no row matches.
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet res = null;
		String strSQL = null;

		try {

			// get the connection
			con = getConnection();
			if (con == null) {
				throw new CacheLoaderException(prefix + "::load(String) null connection:");
			} else {

				strSQL = columns.getSqlStatement();

				stmt = con.prepareStatement(strSQL);

				stmt.setString(1, key);
				res = stmt.executeQuery();
				retValue = loadTableResultSet(res, retValue);

			}
		} catch (Exception e) {
			logger.error(prefix + "::load(String) Error for sql={} ", strSQL);
			throw new CacheLoaderException(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
		}

		return retValue;
	}

	protected boolean getWriteBatchMode() {
		boolean ret = false;
		// The thread flag can only turn batching on. With the field true and the thread flag
		// false, this still returns true.
		ret = threadLocalWriteBatchMode.get() || this.writeBatchMode;

		return ret;
	}

	protected void setWriteBatchMode(boolean isCallable) {
		// Sets only this thread's flag; resetThreadLocal clears it when the session ends.
		threadLocalWriteBatchMode.set(isCallable);
	}
}

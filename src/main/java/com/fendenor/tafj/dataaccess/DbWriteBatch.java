package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class encapsulates the caching and batch writing of records in memory
 * 
 */
public class DbWriteBatch {

	private boolean BATCH_WRITE_ROWS = false;

	private boolean USE_CACHE = false;
	public static final String WRITE_CACHE_NAME = TAFJSystem.getInstance().getProperty("temn.cache.name.write", "WRITECACHE");
	// cache logger
	final static Logger cacheLogger = LoggerFactory.getLogger("CACHE");

	// CONSTANTS
	public static final int BATCH_WRITE_SUCCESS = 1;
	public static final int BATCH_WRITE_FULL = 0;
	public static final int BATCH_WRITE_FAILURE = -1;
	public static final int BATCH_WRITE_NA = -2;

	/**
	 * the jSession for this connection
	 */
	private jSession session = null;

	private CacheParameters params = null;

	private final HashMap<String, HashMap<jTableKey, jVar>> batchWriteCache = new HashMap<String, HashMap<jTableKey, jVar>>();

	public DbWriteBatch(jSession session) {
		BATCH_WRITE_ROWS = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.batch.write", false);
		USE_CACHE = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.use.external.caching", false);

		// External caching takes precedence, so batch writing is switched off when both are
		// configured.
		if (BATCH_WRITE_ROWS && USE_CACHE) {
			BATCH_WRITE_ROWS = false;
		}

		this.session = session;
		params = new CacheParameters(WRITE_CACHE_NAME);
		params.setCacheProvider("com.fendenor.tafj.cache.TAFJLocalCacheFactory");
		params.setAppServerMode(session.isAppserverMode());
		params.setKeyClass(String.class);
		params.setValueClass(String.class);

	}

	/**
	 * Attempt to batch write the cached records of a table, or flush all cached records if no table is given.
	 * 
	 * @param conn
	 *            Connection to write with
	 * @param table
	 *            JTable whose cache name must be WRITE_CACHE_NAME
	 * @return number of written rows, BATCH_WRITE_NA if the table is not batch written, or BATCH_WRITE_FAILURE if the write failed
	 */
	public int batchWrite(T24JDBCConnection conn, jTable table) {
		int updated = 0;

		// A null table flushes every table's batch instead of one.
		if (table == null)
			return batchFlush(conn);

		String cName = table.getTableDescItem().getCacheName();

		// Only tables whose cache name is WRITE_CACHE_NAME are batched. Any other table gets
		// BATCH_WRITE_NA, so the caller writes it directly.
		if (cName != null && cName.equals(WRITE_CACHE_NAME)) {

			String tName = table.getTableDescItem().getTableName(); // a DB name
			table.getTableDescItem();
			table.getType();

			try {

				HashMap<jTableKey, jVar> cache = batchWriteCache.get(tName);
				// When there are no cached rows, this returns before batch mode is switched on.
				if (cache == null) {

					cacheLogger.debug("Error in batchWrite : records not found for table: " + tName);
					return 0;
				} else {

					conn.setBatchUpdateMode(true);

					for (Map.Entry<jTableKey, jVar> e : cache.entrySet()) {
						updated += table.doMerge(conn, tName, e.getKey().getRecordKey(), e.getValue());
					}

					PreparedStatement batchWrite = ((T24JDBCConnectionImpl) conn).getBatchWritePreparedStatement();

					long time = System.nanoTime();
					int[] updatedrecs = batchWrite.executeBatch();
					long elapsedTime = System.nanoTime() - time;
					// The elapsed time is recorded in microseconds, for example 2,500,000 ns
					// becomes 2500.
					session.getStatisticsDatabase().incWriteTimeAverage(elapsedTime / 1000);

					// add the number of updated rows
					for (int i = 0; i < updatedrecs.length; i++) {
						updated += updatedrecs[i];
					}

					if (cacheLogger.isDebugEnabled())
						cacheLogger.debug("Batch wrote " + updated + " records on table: " + tName);
				}
			} catch (SQLException ex) {

				cacheLogger.error("Sql Exception in batch writing in cache rolling back " + tName, ex);
				// A rollback is only made on a transaction this connection started itself. Data
				// event capture is cleared first, so the voided transaction produces no events.
				if (conn.isTransactionStarted() && !conn.isExternalConnection()) {
					try {
						session.getCommitCapture().dfClearCache(true);
						conn.rollback();
					} catch (SQLException e) {
						cacheLogger.error("Rollback error in batch writing in cache rolling back " + tName, e);
					}
				}
				return BATCH_WRITE_FAILURE;
			} catch (Exception ex) {

				cacheLogger.error("Error batch writing in cache " + tName, ex);
				return BATCH_WRITE_FAILURE;
			}

			finally {
				conn.setBatchUpdateMode(false);
				// The table's cached rows are dropped whether the batch succeeded or not, so
				// failed rows are not retried on the next write.
				batchEmpty(tName); // after we have submitted to the DB empty the cache and release.
				// release all the clobs we get from the DB for the specific Table, also the JTABLE will release its own clobs
				table.freeClobs();
			}

			if (cacheLogger.isInfoEnabled())
				cacheLogger.info("Batch wrote : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ": to cache: " + cName);
		} else {
			updated = BATCH_WRITE_NA;
		}
		return updated;
	}

	/**
	 * Write all batched records of all tables to the database
	 * 
	 * @param conn
	 *            Connection to write with
	 */
	private int batchFlush(T24JDBCConnection conn) {

		if (BATCH_WRITE_ROWS == false)
			return BATCH_WRITE_NA;

		int totalWrites = 0;

		String tName = null;
		int n = 0;

		try {

			// Iterate all TAFJ tables with data
			PreparedStatement batchWrite;
			for (Map.Entry<String, HashMap<jTableKey, jVar>> e : batchWriteCache.entrySet()) {
				tName = e.getKey();

				HashMap<jTableKey, jVar> m = e.getValue();
				n += m.size();
				// The batch statement holds the merge of the table it was prepared for, so the
				// rows of the previous table are run before this table's rows are added.
				batchWrite = ((T24JDBCConnectionImpl) conn).getBatchWritePreparedStatement();
				if (batchWrite != null && !m.isEmpty()) {
					for (int rows : batchWrite.executeBatch())
						totalWrites += rows;
					conn.setBatchUpdateMode(false);
				}
				conn.setBatchUpdateMode(true);

				for (Map.Entry<jTableKey, jVar> ee : m.entrySet()) {
					jTableKey key = ee.getKey();
					jVar value = ee.getValue();
					totalWrites += key.getTable().doMerge(conn, tName, key.getRecordKey(), value);
				}
			}
			// nothing to write, we are done here
			if (n == 0)
				return 0;

			batchWrite = ((T24JDBCConnectionImpl) conn).getBatchWritePreparedStatement();

			long time = System.nanoTime();

			int[] updatedrecs = batchWrite.executeBatch();

			long elapsedTime = System.nanoTime() - time;

			for (int i = 0; i < updatedrecs.length; i++) {
				totalWrites += updatedrecs[i];
			}

			if (cacheLogger.isDebugEnabled())
				cacheLogger.debug("Batch wrote " + totalWrites + " records ");

			session.getStatisticsDatabase().incWriteTimeAverage(elapsedTime / 1000);

			// release all the clobs we get from the DB for the specific Table
			for (Map.Entry<String, HashMap<jTableKey, jVar>> e : batchWriteCache.entrySet()) {
				HashMap<jTableKey, jVar> map = e.getValue();
				// A copy is iterated because the original map is cleared inside the loop, and
				// iterating it directly would fail on the next step.
				for (Map.Entry<jTableKey, jVar> ee : ((HashMap<jTableKey, jVar>) map.clone()).entrySet()) {
					ee.getKey().getTable().freeClobs();
					// reuse the map for the same table
					map.clear();
				}
			}

		} catch (SQLException ex) {

			cacheLogger.error("Sql Exception in batch writing in cache rolling back " + tName, ex);
			if (conn.isTransactionStarted() && !conn.isExternalConnection()) {
				try {
					session.getCommitCapture().dfClearCache(true);
					conn.rollback();
				} catch (SQLException e) {
					cacheLogger.error("Rollback error in batch writing in cache rolling back " + tName, e);
				}
			}
			return BATCH_WRITE_FAILURE;
		} catch (Exception ex) {

			cacheLogger.error("Error batch flushing in cache " + tName, ex);
			return BATCH_WRITE_FAILURE;
		}

		finally {
			conn.setBatchUpdateMode(false);
			// clears the complete map for it to be reused
			batchEmpty(null);
		}

		if (cacheLogger.isInfoEnabled())
			cacheLogger.info("Batch flush finished ");

		return totalWrites;
	}

	protected void batchEmpty(String tableName) {
		if (BATCH_WRITE_ROWS == false)
			return;

		for (Map.Entry<String, HashMap<jTableKey, jVar>> e : batchWriteCache.entrySet()) {
			String tName = e.getKey();

			// A null name clears every table's rows. Only then is the outer map itself emptied.
			if (tableName == null || tableName.equals(tName)) {
				HashMap<jTableKey, jVar> map = e.getValue();
				map.clear();
			}
		}

		// clears the complete map for it to be reused
		if (tableName == null)
			batchWriteCache.clear();

	}

	/**
	 * @param table
	 * @param sKey
	 * @param value
	 */
	public int batchWriteCache(jTable table, String sKey, jVar value) {
		if (BATCH_WRITE_ROWS == false)
			return BATCH_WRITE_NA;

		if (table.getTableDescItem() == null) {
			return BATCH_WRITE_NA;
		}

		String cName = table.getTableDescItem().getCacheName();

		if (cName != null && cName.equals(WRITE_CACHE_NAME)) {
			if (cacheLogger.isDebugEnabled())
				cacheLogger.debug("Batch write cache: " + table.getJbaseFileName() + ":" + sKey + cName);
			String tName = table.getTableDescItem().getTableName();
			try {

				// A copy is kept, as the caller's variable may change before the batch is written.
				value = jVarFactory.get(value);
				HashMap<jTableKey, jVar> cache = batchWriteCache.get(tName);
				if (cache == null) {
					cache = new HashMap<jTableKey, jVar>();
					// The first row for a table never reports BATCH_WRITE_FULL, even with a batch
					// limit of 1.
					cache.put(new jTableKey(table, sKey), value);
					batchWriteCache.put(tName, cache);
				} else {
					cache.put(new jTableKey(table, sKey), value);
					// we are full, flush
					if (cache.size() >= table.getTableDescItem().getBatchWrite())
						return BATCH_WRITE_FULL;
				}

			} catch (Exception ex) {

				cacheLogger.error("Error batch writing cache with key: " + sKey + " in cache " + cName, ex);
				return BATCH_WRITE_FAILURE;
			}

			if (cacheLogger.isInfoEnabled())
				cacheLogger.info("Batch wrote cache : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":" + sKey + " to cache: " + cName);
		} else {
			cacheLogger.warn("Not writing to cache: " + cName + " WRITE_CACHE_NAME: " + WRITE_CACHE_NAME);
			return BATCH_WRITE_NA;
		}
		return BATCH_WRITE_SUCCESS;
	}

	public void stopCaching() {
		// remove all caches
		// clears the complete map for it to be reused
		batchEmpty(null);
		return;
	}

	/**
	 * The key is the record id, as each map holds one table's rows: writing the same record id
	 * again replaces the value kept for it.
	 */
	private class jTableKey {
		private jTable table = null;
		private String recordKey = null;

		public jTableKey(jTable t, String r) {
			this.table = t;
			this.recordKey = r;
		}

		public String getRecordKey() {
			return this.recordKey;
		}

		public jTable getTable() {
			return this.table;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof jTableKey && this.recordKey.equals(((jTableKey) o).recordKey);
		}

		@Override
		public int hashCode() {
			return this.recordKey.hashCode();
		}
	}
}

package com.fendenor.tafj.dataaccess.caching;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.dataaccess.jTable;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 
 * MasterCache manages the cache records
 * 
 */

public class MasterCache {

	private final HashMap<jTable, HashMap<String, char[]>> mainCache = new HashMap<jTable, HashMap<String, char[]>>();
	private boolean bCaching = false;

	final char[] DELETE_ME = "&-->TODELETE<--&".toCharArray();
	final char[] NULLCHAR = new char[0];
	static final boolean USE_CACHE = TAFJSystem.getInstance().getProperty("temn.tafj.database.cache", true);

	static final Logger cacheLogger = Logger.getLogger("CACHE");

	/**
	 * Clear all records in mainCache.
	 */
	public void clearCache() {

		if (cacheLogger.isDebugEnabled()) {
			cacheLogger.debug("ClearCache");
		}

		synchronized (mainCache) {
			mainCache.clear();
		}
	}

	static int COUNT = 0;

	/**
	 * read a record from the cache
	 * 
	 * @param table,
	 *            the table to read the record from
	 * @param sId,
	 *            the record id
	 * @return the record data
	 */
	public char[] read(jTable table, String sId) {
		// Access to the table cache is synchronized on the table.
		if (USE_CACHE) {
			HashMap<String, char[]> tableCache;
			synchronized (mainCache) {
				tableCache = mainCache.get(table);
			}
			if (tableCache == null) {

				if (cacheLogger.isDebugEnabled()) {
					cacheLogger.debug("Reading : " + table.getJbaseFileName() + (table.isDict() ? "]D" : "") + ":"
							+ sId + "--> null");
				}
				return null;
			}
			char[] record;
			// The lock is on the jTable object, so callers must pass the same instance for reads
			// and writes of one table to exclude each other.
			synchronized (table) {
				record = tableCache.get(sId);
				if (record != null) {
					cacheLogger.debug("From Cache : " + table.getJbaseFileName() + ":" + sId + "->"
							+ new String(record));
				}
			}
			// A clone of the cached array is returned, so a caller that modifies it does not
			// change the cache.
			return record == null ? null : record.clone();
		}
		return null;
	}

	/**
	 * write record to the cache
	 * 
	 * @param table,
	 *            the table to write the record to
	 * @param sId,
	 *            the record id
	 * @param data,
	 *            the data to be written to the cache
	 */
	public boolean write(jTable table, String sId, char[] data) {

		if (USE_CACHE) {
			// The lock is taken before the lookup, so two writers to the same table object do not
			// both create a table map; access to the shared outer map is synchronized on
			// mainCache.
			synchronized (table) {
				HashMap<String, char[]> tableCache;
				synchronized (mainCache) {
					tableCache = mainCache.get(table);
					if (tableCache == null) {
						tableCache = new HashMap<String, char[]>();
						mainCache.put(table, tableCache);
					}
				}
				// We save a clone for the persistence object does not
				// manipulate it.
				if (data.length > 0) {
					tableCache.put(sId, data.clone());
				} else {
					// Empty data is kept as an empty array, so a later read returns an empty
					// record rather than null.
					tableCache.put(sId, "".toCharArray());
				}
			}
			return true;
		}

		return false;

	}

	/**
	 * removes a record from cache
	 * 
	 * @param table,
	 *            the table to remove the record from
	 * @param sId,
	 *            the record id
	 */
	public void removeFromCache(jTable table, String sId) {

		HashMap<String, char[]> tableCache;
		synchronized (mainCache) {
			tableCache = mainCache.get(table);
		}
		if (tableCache == null) {
			return;
		}
		synchronized (table) {
			tableCache.remove(sId);
		}
	}

}

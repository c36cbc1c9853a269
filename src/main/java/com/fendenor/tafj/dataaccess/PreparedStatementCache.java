/*
 * Caches wrapped prepared statements by their SQL string in a concurrent map, with a parallel
 * usage list used to choose which entries to evict. put counts insertions and, once the count
 * comes within 20 of the maximum, sorts the list and removes and closes the first entries before
 * adding the new one. get marks each hit with setLastUsage and counts it in the shared static
 * REUSED.
 */
package com.fendenor.tafj.dataaccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class PreparedStatementCache extends ConcurrentHashMap<String, T24WrappedPreparedStatement> {
	private static final long serialVersionUID = 4031261110169543573L;
	// to keep track of usages
	private ArrayList<T24WrappedPreparedStatement> usageList = null;

	// Initiate DATABASE Logger
	final static Logger logger = Logger.getLogger("DATABASE");

	private int _nMaxSize = 0;
	private int _nToRemoveCount = 0;
	private int _nCount = 0;
	public static long REUSED = 0;
	
	public PreparedStatementCache(int maxSize, int toRemoveCount) {
		super(maxSize);
		_nMaxSize = maxSize;
		_nToRemoveCount = toRemoveCount;
		usageList = new ArrayList<T24WrappedPreparedStatement>(maxSize);
	}

	public void setMaxSize(int maxSize) {
		_nMaxSize = maxSize;
	}

	public T24WrappedPreparedStatement get(String statementStr) {
		T24WrappedPreparedStatement ret = super.get(statementStr);
		if(ret != null) {
			REUSED++;
			ret.setLastUsage();
		}
		return ret;
	}

	@Override
	public T24WrappedPreparedStatement put(String statementStr, T24WrappedPreparedStatement cache) {
		_nCount++;
		// Eviction starts 20 below the maximum: with a maximum of 100, the 81st put gives 81 + 20
		// > 100 and triggers removal.
		if(_nCount + 20 > _nMaxSize) {
			if(logger.isDebugEnabled()) 
				logger.debug("Removing " + _nToRemoveCount + " from PreparedStatementCache.put(). nCount/_nMaxSize= " + _nCount + "/" + _nMaxSize);
			remove(_nToRemoveCount);
		}
		T24WrappedPreparedStatement obj = null;
		// The statement string is stored on the entry so that remove can find its map key after
		// sorting.
		cache.setStatementStr(statementStr);
		usageList.add(cache);
		obj = super.put(statementStr, cache);
		return obj;
	}

	/**
	 * Method to remove the first entries of the usage-sorted prepared
	 * statements, closing them
	 * 
	 * @param numKeys
	 */
	protected void remove(int numKeys) {
		try {
			Collections.sort(usageList);
			// Copy them
			@SuppressWarnings("unchecked")
			ArrayList<T24WrappedPreparedStatement> clone = (ArrayList<T24WrappedPreparedStatement>) usageList.clone();
			T24WrappedPreparedStatement entry;
			Iterator<T24WrappedPreparedStatement> setIt = clone.iterator();
			while (setIt.hasNext() && (numKeys--) > 0) {
				entry = setIt.next();
				String stmt = entry.getStatementStr();
				super.remove(stmt);
				usageList.remove(entry);
				entry.close(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even after a caught exception, so the counter matches the entries actually
		// left.
		_nCount = usageList.size();
	}
}

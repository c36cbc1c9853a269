/*
 * Adapts a grid ObjectMap to the ITAFJCache contract: get, put, remove, containsKey and clear
 * forward straight to the map, log any failure and do not rethrow it. keySet pages through keys
 * one at a time, and size is derived from it. Locking treats a key's presence in the map as the
 * lock: lock inserts the key, waitForLock retries the insert until it succeeds, and releaseLock
 * removes the key. Transaction calls report false. Querying, bulk put, entry processors, metrics
 * and async puts throw CacheFunctionNotSupportedException. The grid is kept only so that finalize
 * can destroy it.
 */
package com.fendenor.tafj.cache.impl;

import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TransactionException;
import com.fendenor.tafj.cache.CacheErrors;
import com.fendenor.tafj.cache.CacheException;
import com.fendenor.tafj.cache.CacheFunctionNotSupportedException;
import com.fendenor.tafj.cache.CacheMetrics;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.QUERYTYPE;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.cache.Cache;
import javax.cache.processor.EntryProcessor;

/**
 * Specific implementation for websphere cache. 
 */



public class TAFJWASCache implements ITAFJCache  {

	/**
	 * Map supplied by the factory; every data and lock operation in this class goes through it.
	 */
	private ObjectMap namedCache = null;
	
	private CacheParameters params = null;
	
	private String cacheName = null;

	/**
	 * Static, so it is shared by all instances; each constructor overwrites it, and the most
	 * recently built cache's parameters set the retry pause for every instance.
	 */
	private static int LOCK_SLEEP_TIME	= 100;// milisec
	
	/**
	 * Held only for finalize, which destroys it when this object is collected.
	 */
	private ObjectGrid grid = null;

	public TAFJWASCache(CacheParameters params, ObjectGrid grid, ObjectMap namedCache) {
		this.grid = grid;
		this.params = params;
		this.namedCache = namedCache;
		this.cacheName = params.getCacheName();
		// Overwrites the shared static pause value, so this also changes waitForLock timing for
		// caches that already exist.
		TAFJWASCache.LOCK_SLEEP_TIME = params.getLockSleepTime();
	}
	
	@Override
	public void close() {

	}

	@Override
	public void clear() throws CacheException {
		// Failures are logged and swallowed even though CacheException is declared, so callers
		// cannot tell whether the clear happened.
		try {
			namedCache.clear();
		} catch (Exception e) {
			logger.error("Error in clear with cache: " + cacheName, e);
		}	
	}

	@Override
	public int size() {
		// Costs a full key walk through keySet on every call; there is no cheaper count.
		return keySet().size();
	}

	@Override
	public boolean  containsKey(Object key) {
		// Stays false when the lookup throws, so a failed lookup looks the same as an absent key.
		boolean result = false;
		
		try {
			result = namedCache.containsKey(key);
		} catch (Exception e) {
			logger.error("Error in containsKey with cache: " + cacheName, e);
		}
		return result;
	}
	
	@Override
	public Object get(Object key) {
		Object result = null;
		Session session = null;
		try {
			// Null means either that the key is absent or that the lookup failed and was logged.
			result = namedCache.get(key);
		} catch (Exception e) {
			logger.error("Error in get with cache: " + cacheName, e);
		} finally {
			if (session != null) session.close();
		}
		return result;
	}
	
	@Override
	public Set keySet() {
		Set result = new HashSet();
		try {

			Object schema = null;
			boolean keyListcomplete = false;

			// Pulls keys one per getNextKey call with 100 as its argument and stops at the first
			// null or at the first key already collected. For example, returns of a, b, a end the
			// walk with {a, b}.
			while (!keyListcomplete) {
				// The cast assumes string keys; any other key type throws ClassCastException,
				// which lands in the catch and makes the method return null.
				String key = (String) namedCache.getNextKey(100);
				if ((key != null) && (!result.contains(key))) {
					result.add(key);
				} else {
					keyListcomplete = true;
				}
			}
			return result;
		} catch (Exception e) {
			logger.error("Error in keySet with cache: " + cacheName, e);
			// Callers get null rather than an empty set on any failure.
			return null;
		}
	}
	
	public String getName() {
		return cacheName;
	}

	@Override
	public boolean isClosed() {
		return false;
	}
	
	

	@Override
	public  void put(Object key, Object value) throws com.fendenor.tafj.cache.CacheException {

		Object schema = null;
		Session session = null;
		try {
			// A TransactionException is logged without its stack trace and other errors with it;
			// neither is rethrown.
			this.namedCache.put(key, value);
			if (logger.isDebugEnabled()) logger.error("TAFJWASCache put with cache: " + cacheName + " key: " + key);	
		} catch (TransactionException e) {
			logger.error("TransactionException in put with cache: " + cacheName + " " + key);	
		} catch (Exception e) {
			logger.error("Error in put with cache: " + cacheName, e);	
		} finally {
			if (session != null) session.close();
		}
	}
	
	@Override
	public boolean remove(Object key) throws com.fendenor.tafj.cache.CacheException {
		// Starts true and is never changed, so callers get true even when the removal failed.
		boolean result = true;
		Object schema = null;
		Session session = null;
		try {
			this.namedCache.remove(key);
			if (logger.isDebugEnabled()) logger.error("TAFJWASCache removed with cache: " + cacheName + " key: " + key);	
		} catch (TransactionException e) {
			logger.error("TransactionException in remove with cache: " + cacheName + " " + key);	
		} catch (Exception e) {
			logger.error("Error in remove with cache: " + cacheName, e);	
		} finally {
			if (session != null) session.close();
		}
		return result;
	}
	
	public void removeAll() throws com.fendenor.tafj.cache.CacheException {
		try {
			// Passes null as the key collection; any error is logged and swallowed, unlike
			// removeAll(Set), which rethrows.
			namedCache.removeAll(null);
		} catch (Exception e) {
			logger.error("Error in remove with cache: " + cacheName, e);
		}	
	}
	@Override
	public boolean isTAFJCache() {
		return false;
	}

	/**
	 * Gets the lock by inserting key/value, which fails if the key is already present. A
	 * TransactionException from the insert is taken to mean the key is held, and the call then
	 * blocks in waitForLock. Any other insert failure returns false.
	 */
	@Override
	public boolean lock(String key, Object value, boolean waitForLock, int lockHoldingTime) throws CacheFunctionNotSupportedException {
		boolean result = false;
		if (lock_logger.isDebugEnabled()) lock_logger.debug("Jboss Memorylocking: Lock: " + key);
		Session session = null;
		try {
			String oldLock = (String) namedCache.get((Object) key);
			// A non-blocking caller is refused at once when the key already holds a value, without
			// trying the insert.
			if (oldLock != null && ! waitForLock) {
				return result;
			}
			
			try {
			 	this.namedCache.insert(key, value);
			 	result = true;
			} catch (TransactionException e) {
				logger.error("TransactionException in lock with cache: " + cacheName + " key: " + key);
				// Reached for blocking and non-blocking callers alike, so a non-blocking caller
				// that loses the race between the get and the insert still waits.
				result = waitForLock(key, value);
			} catch (Exception e) {
				lock_logger.warn("Failed putting : " + key + " " + e.getMessage());
			}	
		} catch (Exception e) {
			lock_logger.error("Websphere Memorylocking--> Error getting lock: " + key, e);
		} finally {
			if (session != null) session.close();
		}
		return result;
	}
	

	@Override
	public boolean releaseLock(String key) throws CacheFunctionNotSupportedException {
		if (lock_logger.isDebugEnabled()) lock_logger.debug("Websphere Memorylocking: Releasing lock " + key );
		try {
			// Removes the key whoever inserted it, and returns true even when the removal throws.
			namedCache.remove( (Object) key);
		} catch (Exception e) {
			logger.error("Error in getting session with: " + cacheName, e);
		}
		
		return true;
	}
	
	
	
	/**
	 * Sleeps before every attempt, so even the first retry waits one full pause; there is no upper
	 * limit on the number of rounds. With a 100 ms pause and a holder that releases at 350 ms, the
	 * fourth insert, at about 400 ms, succeeds.
	 */
	private boolean waitForLock(String key, Object value) {
		try {
			boolean gotLock = false;
			while (! gotLock) {
				Thread.sleep(LOCK_SLEEP_TIME);
				if (lock_logger.isInfoEnabled()) lock_logger.info("Websphere Memorylocking: Waiting for Lock " + key + " on cache " + this.cacheName);
				try {
					// Every insert failure, not only a TransactionException, is logged and the
					// loop goes round again.
					this.namedCache.insert(key, value);
					gotLock = true;
				} catch (TransactionException e) {
					lock_logger.warn("TransactionException in wait for lock : " + key);
				} catch (Exception e) {
					lock_logger.warn("Failed putting in wait for lock : " + key, e);
				}
			}
			if (lock_logger.isInfoEnabled()) lock_logger.info("Websphere Memorylocking: Got Lock " + key );
			return true;
		} catch (Exception e) {
			// Reached only from outside the insert's own try, for example when the sleep is
			// interrupted; the method then reports the lock as not taken.
			lock_logger.error("Websphere Memorylocking: Exception in waitForLock: " + key, e);
			return false;
		}
	}
	
	protected void finalize() throws Throwable   {
		try {
			if (grid != null) {
				// Destroys the grid connection when the garbage collector finalizes this cache;
				// the call runs on the finalizer thread at no fixed time.
				grid.destroy();
			}
		} catch (Exception e) {
			logger.error("Error in WebsphereFactory.finalize: ", e);
		} finally {
			super.finalize();
		}
	}

	@Override
	public boolean transactionStart(String transactionID, boolean isOptimistic)
			throws com.fendenor.tafj.cache.CacheException {
	// False for all four transaction calls: no transaction is ever opened, and the identifier is
	// ignored.
	return false;
	}

	@Override
	public boolean transactionEnd(String transactionID)
			throws com.fendenor.tafj.cache.CacheException {
		return false;
	}

	@Override
	public boolean transactionAbort(String transactionID)
			throws com.fendenor.tafj.cache.CacheException {
		return false;
	}

	@Override
	public boolean isTransactionStarted(String transactionID)
	throws com.fendenor.tafj.cache.CacheException {
		return false;
	}

	@Override
	public boolean isReadThroughEnabled() {
		// Fixed answers: read-through is reported as enabled, and write-through and write-behind
		// as disabled.
		return true;
	}

	@Override
	public boolean isWriteThroughEnabled() {
		return false;
	}

	@Override
	public boolean isWriteBehindEnabled() {
		return false;
	}

	@Override
	public List<Object> query(QUERYTYPE queryType, Class<?> cls, String sql,
			Object... args) throws CacheException,
			CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("Cache Query not supported yet.");
	}

	@Override
	public List<Cache.Entry<Object, Object>> query(QUERYTYPE queryType,
			Object context, Object... args) throws CacheException,
			CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("Cache Query not supported yet.");
	}

	@Override
	public Object query(Object execArgs, Object... args)
			throws CacheException, CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("Cache Query not supported yet.");
	}

	@Override
	public void putAll(Map<Object, Object> values) throws CacheException,
			CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("putAll not supported yet.");

	}

	@Override
	public void removeAll(Set<Object> keys) throws CacheException,
			CacheFunctionNotSupportedException {

		try {
			// Unlike the other data methods, this one converts grid failures into a CacheException
			// for the caller.
			namedCache.removeAll(keys);
		} catch (ObjectGridException e) {
			throw new CacheException(CacheErrors.ERROR_REMOVE, e);
		}
	}

	@Override
	public Map<Object, Object> getAll(Set<Object> keys) throws CacheException,
			CacheFunctionNotSupportedException {
		
		Map<Object, Object> result = new HashMap<Object, Object>();
		
		keys.stream().forEach(key -> {
			try {
				// An absent key is stored with a null value. The CacheException can be thrown from
				// inside the lambda only because it is unchecked; it ends the stream, and the
				// partly filled map is discarded.
				result.put(key, this.namedCache.get(key) );
			} catch (ObjectGridException e) {
				throw new CacheException(CacheErrors.ERROR_GET, e);
			}
		});
		return result;

	}

	@Override
	public Object invoke(boolean persist, Object key,
			EntryProcessor entryProcessor, Object... args)
			throws CacheException, CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("invoke not supported yet.");
	}

	@Override
	public Object invokeAll(boolean persist, Object entryProcessor,
			Object... args) throws CacheException,
			CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("invokeAll not supported yet.");
	}

	@Override
	public boolean isGridAlive() throws CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("isGridAlive not supported yet.");
	}

	@Override
	public CacheMetrics getMetrics() throws CacheFunctionNotSupportedException {
		throw new CacheFunctionNotSupportedException("Cache metrics not supported yet.");
	}

	@Override
	public void putAllAsync(Map<Object, Object> values)
			throws CacheException, CacheFunctionNotSupportedException {
				throw new CacheFunctionNotSupportedException("Cache putAllAsync not supported yet.");
	}

	@Override
	public void putAsync(Object key, Object value) throws CacheException,
			CacheFunctionNotSupportedException {
				throw new CacheFunctionNotSupportedException("Cache putAsync not supported yet.");
	}



}

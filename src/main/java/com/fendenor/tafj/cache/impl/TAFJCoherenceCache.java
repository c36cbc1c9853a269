/*
 * Adapts a Coherence NamedCache, given directly or unwrapped from a JCache, to the ITAFJCache
 * contract. Most map operations pass straight through, while queries, invoke, metrics and async
 * puts throw CacheFunctionNotSupportedException. Named locks are stored as ordinary cache entries
 * whose value identifies the holder. A system property read once at class load chooses between an
 * entry-processor locking path (lock_new, releaseLock_new) and one built on NamedCache.lock/unlock
 * (lock_old, releaseLock_old). Both acquisition paths poll every LOCK_SLEEP_TIME ms while another
 * holder's entry is present, and a negative timeout makes them wait without limit.
 */
package com.fendenor.tafj.cache.impl;

import com.tangosol.net.NamedCache;
import com.tangosol.util.AbstractMapListener;
import com.tangosol.util.ExternalizableHelper;
import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;
import com.tangosol.util.MultiplexingMapListener;
import com.tangosol.util.filter.AlwaysFilter;
import com.tangosol.util.processor.ConditionalRemove;
import com.fendenor.tafj.cache.CacheException;
import com.fendenor.tafj.cache.CacheFunctionNotSupportedException;
import com.fendenor.tafj.cache.CacheMetrics;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.QUERYTYPE;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.cache.Cache;
import javax.cache.processor.EntryProcessor;

/**
 * Cache wrapper for tangosol caches.
 * <br>
 * Handle both a JCache wrapped coherence cache and a NamedCache.
 * <br>
 * Handle locking either using lock() and unlock() or using an entry processor.
 */
public class TAFJCoherenceCache implements ITAFJCache {
	/**
	 * Every cache operation goes through this reference; it is set once by whichever constructor
	 * runs.
	 */
	private NamedCache namedCache = null;
	
	private String cacheName = null;
	/**
	 * Set and registered only by addMapListener; each call replaces it.
	 */
	private MapListener listener = null;

	/**
	 * Read once when the class loads, so changing the property later has no effect. new
	 * Boolean(String) is true only for "true", ignoring case, and true routes lock and releaseLock
	 * to the _old variants.
	 */
	private static final boolean useDeprecatedAPI = new Boolean(System.getProperty("temn.tafj.runtime.use.external.caching.coherence.deprecated", "false"));
	/**
	 * Static, so each constructor overwrites the poll interval for every instance in the JVM; the
	 * most recently built cache's value wins.
	 */
	private static int LOCK_SLEEP_TIME = 100;


	/**
	 * Unwraps the JCache to its underlying NamedCache; cacheName comes from the JCache, while
	 * getName() later reads the name from the NamedCache.
	 */
	@SuppressWarnings("unchecked")
	public TAFJCoherenceCache(CacheParameters parameters, Cache<Object, Object> cache) {
		this.namedCache = cache.unwrap(NamedCache.class);

		this.cacheName = cache.getName();
		LOCK_SLEEP_TIME = parameters.getLockSleepTime();
	}
    
    /**
     * Wraps an existing NamedCache as it is.
     */
    public TAFJCoherenceCache(CacheParameters parameters, NamedCache namedCache) {
        this.namedCache = namedCache;
        this.cacheName = namedCache.getCacheName();
        LOCK_SLEEP_TIME = parameters.getLockSleepTime();
    }

	@Override
	public void close() {
		// Do nothing
	}

	@Override
	public void clear() throws CacheException{
		namedCache.clear();
	}

	@Override
	public int size() {
		return namedCache.size();
	}

	@Override
	public boolean containsKey(Object key) {
		return namedCache.containsKey(key);
	}

	@Override
	public Object get(Object key) {
		return namedCache.get(key);
	}

	@Override
	public String getName() {
		return namedCache.getCacheName();
	}

	@Override
	public boolean isClosed() {
		// Closed means the cache is no longer active.
		return !namedCache.isActive();
	}

	/**
	 * Always writes, because it passes false to the private overload.
	 */
	@Override
	public void put(Object key, Object value) throws CacheException {
		put(key, value, false);
	}
	/**
	 * A true flag makes the call write nothing.
	 */
	private void put(Object key, Object value, boolean booleans) {
		if (!booleans)
			namedCache.put(key, value);

	}

	@Override
	public boolean remove(Object key) throws CacheException{
	    // Removes the entry unconditionally on the cache side.
	    // The previous value is non-null only when an entry was actually there to remove.
	    return namedCache.remove(key) != null;		
	}


	/**
	 * Clears the whole cache, exactly as clear() does.
	 */
	@Override
	public void removeAll() throws CacheException {
		namedCache.clear();		
	}

	/**
	 * Returns false, so callers treat this as an external cache rather than the built-in local
	 * one.
	 */
	@Override
	public boolean isTAFJCache() {
		return false;
	}
	
	@Override
	public boolean lock(String lockName, Object lockValue, boolean waitLock, int timeout) throws CacheFunctionNotSupportedException{
	    int longtimeout = 0;
		// useDeprecatedAPI, fixed at class load, picks the path, so lock and releaseLock on every
		// instance use the same scheme.
		if (useDeprecatedAPI) {
			return lock_old(lockName, lockValue, waitLock, timeout);
		} else {
			return lock_new(lockName, lockValue, waitLock, timeout);
		}
	}

	@Override
	public boolean releaseLock(String lockName) {
		if (useDeprecatedAPI) {
			return releaseLock_old(lockName);
		} else {
			return releaseLock_new(lockName);
		}
	}
	
	private boolean lock_new(String lockName, Object lockValue, boolean waitLock, int timeout) throws CacheFunctionNotSupportedException{
		boolean locked = false;

		if (lock_logger.isDebugEnabled())
			lock_logger.debug("TAFJCoherenceCache Memorylocking: Lock: " + lockName);
		// This plain read lets a non-waiting caller fail fast while any entry is present, without
		// running the processor; a waiting caller carries on even if an entry exists.
		Object valueOnNamedCache = namedCache.get(lockName);
		if (valueOnNamedCache != null && !waitLock) {
			return false;
		}
		try {
			try {
				// The lock counts as taken only when the processor returns the caller's own
				// lockValue; any other result means another value is stored, and the call falls
				// into polling. A lockValue that is not a String fails this cast, and the catch
				// below yields false.
				String processorValue = (String) namedCache.invoke(lockName, new EntryLockProcessor((String)lockValue));
				if (!lockValue.equals(processorValue)) {
					locked = waitForLock(lockName, (String) lockValue, timeout);
				} else {
					locked = true;
				}
			} catch (Exception e) {
				lock_logger.error("TAFJCoherenceCache lock Exception on: " + lockName, e);
				locked = false;
			}

		} catch (Exception e) {
			lock_logger.error("TAFJCoherenceCache lock Exception on: " + lockName, e);
		}

		return locked;
	}
	/**
	 * Removes the entry on the cache side whatever its value, so it does not check that the caller
	 * is the holder; failures are logged and the method still returns true.
	 */
	private boolean releaseLock_new(String lockName) {
		if (lock_logger.isDebugEnabled())
			lock_logger.debug("TAFJCoherenceCache Memorylocking: Releasing lock " + lockName);
		
		try {
			namedCache.invoke(lockName, new ConditionalRemove(AlwaysFilter.INSTANCE));
		}
		catch (Exception e) {
			lock_logger.error("Error in releasing lock: " + lockName, e); 
		}
		return true;
	}
	
	private boolean lock_old(String lockName, Object lockValue, boolean waitLock, int timeout) throws CacheFunctionNotSupportedException{

		if (lock_logger.isDebugEnabled())
			lock_logger.debug("TAFJCoherenceCache Memorylocking: Lock: " + lockName);
		Object valueOnNamedCache = namedCache.get(lockName);
		if (valueOnNamedCache != null && !waitLock) {
			return false;
		}
		try {
			try {
				// a separate guard key serialises the creation of the lock entry
				boolean waitPermlockForKeyCreation = namedCache.lock(lockName + "*Lock", -1L);
				
				// The guard lock is requested with -1, which in Coherence's lock API waits without
				// limit, so this branch is reached only if that wait does not succeed.
				if (!waitPermlockForKeyCreation) {
					lock_logger.error("TAFJCoherenceCache waitLock was false on: " + lockName);
					return false;
				}
				// Waits until the current holder's value disappears, giving up once more than
				// timeout ms have passed; a negative timeout waits forever.
				if (namedCache.get(lockName) != null && !waitForLock(lockName, timeout)) {
					return false;
				}
				// Locks the key itself with the caller's timeout. The finally block unlocks both
				// Coherence locks on every exit, so after return the lock is held only through the
				// stored lockValue entry.
				boolean result = namedCache.lock(lockName, timeout);
				if (!result) {
					lock_logger.warn("TAFJCoherenceCache didn't get lock on: " + lockName);
					return false;
				}
				// This stored value is what other callers see as a taken lock and what
				// releaseLock_old removes.
				namedCache.put(lockName, lockValue);
				return true;
			} catch (Exception e) {
				lock_logger.error("TAFJCoherenceCache lock Exception on: " + lockName, e);
			} finally {
				namedCache.unlock(lockName);
				namedCache.unlock(lockName + "*Lock");
			}
		} catch (Exception e) {
			lock_logger.error("TAFJCoherenceCache lock Exception on: " + lockName, e);
		}

		// Reached only after an exception, so the lock was not obtained.
		return false;
	}

	/**
	 * Re-runs the entry processor every LOCK_SLEEP_TIME ms and returns true once it yields
	 * lockValue, with the first attempt coming only after one full sleep. wait() releases this
	 * instance's monitor, so other threads on the same instance can poll in between. With timeout
	 * 5000 and a sleep of 100 it gives up after about 50 attempts. Exceptions are logged and give
	 * false.
	 */
	private boolean waitForLock(String lockName, String lockValue, long timeout) {
		long startTime = System.currentTimeMillis();
		long timeDelta;
		boolean result = false;
		boolean finished = false;
		String valueOnCache;
		String expectdValue;
		try {
			synchronized (this) {
				EntryLockProcessor elp = new EntryLockProcessor(lockValue);
				expectdValue = lockValue;
				while(!finished) {
					wait(LOCK_SLEEP_TIME);
	
					if (lock_logger.isInfoEnabled()){
						lock_logger.info("TAFJCoherenceCache Memorylocking: Waiting for Lock " + lockName);
					}				
					valueOnCache = (String) namedCache.invoke(lockName, elp);
					long currentTime = System.currentTimeMillis();
					timeDelta = currentTime - startTime;
					if (expectdValue.equals(valueOnCache)){
						if (lock_logger.isInfoEnabled()){
							lock_logger.info("TAFJCoherenceCache Memorylocking: Got Lock " + lockName);
						}
						result = true;
						break;
					}
					// The timeout is checked only after a failed attempt, so the last try happens
					// just past the deadline; -1 disables the limit.
					if (timeout > -1 && timeDelta > timeout) {
						if (lock_logger.isWarnEnabled()) {
							// Integer division by 60000 means a timeout of 90000 logs "1 minutes"
							// and any timeout under 60000 logs "0 minutes".
							lock_logger.warn("TAFJCoherenceCache Memorylocking: Timed out waiting for lock " + lockName + " after " + timeout / (60 * 1000) + " minutes " );
						}
						result = false;
						break;
					}
				}
			}
			
		} catch (Exception e) {
			lock_logger.error("TAFJCoherenceCache Memorylocking: Exception in waitForLock: " + lockName, e);
		}
		return result;
	}
	
    /**
     * Key locked through Coherence while releaseLocks_old runs, so bulk releases on the same cache
     * run one at a time.
     */
    private static final String RELEASE_LOCKS = "RELEASE_LOCKS";

	/**
	 * Polls until the key is absent. A negative timeout waits forever; otherwise it returns false
	 * once more than timeout ms have passed. It returns true once the entry is removed or an
	 * exception ends the wait.
	 */
	private boolean waitForLock(String lockName, long timeout) {
		long startTime = System.currentTimeMillis();

		Object valueOnCache;
		try {
			// The monitor is the String object itself, so only threads in this JVM passing the
			// same String instance are serialised here.
			synchronized (lockName) {
				while(true) {
					// Sleeps before the first read, so even a free lock costs one LOCK_SLEEP_TIME
					// delay.
					Thread.currentThread().sleep(LOCK_SLEEP_TIME);
	
					if (lock_logger.isInfoEnabled()){
						lock_logger.info("TAFJCoherenceCache Memorylocking: Waiting for Lock " + lockName);
					}				
					valueOnCache = namedCache.get(lockName);
					
					if (valueOnCache == null){
						if (lock_logger.isInfoEnabled()){
							lock_logger.info("TAFJCoherenceCache Memorylocking: Got Lock " + lockName);
						}
						break;
					}
					if (timeout > -1 && System.currentTimeMillis() - startTime > timeout) {
						return false;
					}
				}
			}
			
		} catch (Exception e) {
			lock_logger.error("TAFJCoherenceCache Memorylocking: Exception in waitForLock: " + lockName, e);
		}
		return true;
	}

    /**
     * Removes lock entries in bulk under the RELEASE_LOCKS guard. A null prefix clears the entire
     * cache; otherwise every key starting with prefix is removed. For example, prefix "ABC" drops
     * "ABC1" and "ABC.X" but keeps "XABC". Keys are cast to String as they are iterated, and the
     * method returns true once the guard is released.
     */
    public boolean releaseLocks_old(String prefix) {
		if (lock_logger.isDebugEnabled())
			lock_logger.debug("TAFJCoherenceCache Memorylocking: Releasing locks " + (prefix == null ? " " : prefix));

		// The guard is requested with -1, which waits without limit, so false here means that wait
		// did not succeed.
		if (!namedCache.lock(RELEASE_LOCKS, -1L)) {
			lock_logger.error("TAFJCoherenceCache Memorylocking: how did we get here? " + (prefix == null ? " " : prefix));
			return false;
		}
		
		try {
			if (prefix == null) {
				namedCache.clear();
			} else {
				Set<String> fragmentsSet = namedCache.keySet();
				for (String key:fragmentsSet){
					if (key.startsWith(prefix)) {
						namedCache.remove(key);
						if (lock_logger.isDebugEnabled())
							lock_logger.debug("TAFJCoherenceCache Memorylocking: Releasing locks, removing key " + key);

					}
				}
			}
		} finally {
			namedCache.unlock(RELEASE_LOCKS);
		}
		return true;
	}
	
	
	/**
	 * Takes the Coherence lock on the key, waiting without limit, then removes the entry and
	 * unlocks it, whatever value is stored. Returns false only when that lock is refused.
	 */
	private boolean releaseLock_old(String lockName) {
		if (lock_logger.isDebugEnabled())
			lock_logger.debug("TAFJCoherenceCache Memorylocking: Releasing lock " + lockName);
		
		boolean result = namedCache.lock(lockName, -1L);
		
		if (!result) return false;

		try{
			namedCache.remove(lockName);
		} finally{
			namedCache.unlock(lockName);
		}
		return true;

	}

	/**
	 * The default listener receives every event and passes each one, with its serialised size, to
	 * out. When the list contains NONE it is registered unfiltered. Otherwise the filter types are
	 * folded into a bit mask: INSERTED is 1, UPDATED is 2 and DELETED is 4.
	 */
	@SuppressWarnings("unchecked")
	public void addMapListener(ArrayList<CacheParameters.FILTERTYPES> filterList){
		listener = new MultiplexingMapListener()
        {
            public void onMapEvent(MapEvent evt)
            {
                out("event has occurred: " + evt);
                out("(the wire-size of the event would have been "
                        + ExternalizableHelper.toBinary(evt).length()
                        + " bytes.)");
            }
        };
		
        if (filterList.contains(CacheParameters.FILTERTYPES.NONE)){
    		namedCache.addMapListener(listener);
		} else {
	    	byte b = 0; 
	    	for (CacheParameters.FILTERTYPES entry : filterList) {
	    		if (entry == CacheParameters.FILTERTYPES.INSERTED){
	    			b |= 0x01;
	    		} else if (entry == CacheParameters.FILTERTYPES.UPDATED){
	    			b |= 0x02;
	    		} else if (entry == CacheParameters.FILTERTYPES.DELETED){
	    			b |= 0x04;
	    		}
	    	}
	
	    	//1
	    	if ((b & 0xFF)== 0x01) {
	           listener = new AbstractMapListener()
                  {                                                                                                                       
                      public void entryInserted(MapEvent evt)
                      {
                          out(evt);
                      }
                  };
			//3    	
	    	} else if ((b & 0xFF)== 0x03) {
		           listener = new AbstractMapListener()
	                  {                                                                                                                       
		                  public void entryInserted(MapEvent evt)
		                  {
		                      out(evt);
		                  }
	                      public void entryUpdated(MapEvent evt)
	                      {
	                          out(evt);
	                      }
	                  };
	    	}
    		namedCache.addMapListener(listener);
		}
	}

	/**
	 * Returns the Coherence key set directly.
	 */
	@Override
	public Set keySet() {
		return namedCache.keySet();
	}

	/**
	 * Transactions are not available; these four methods return false and do nothing.
	 */
	@Override
	public boolean transactionStart(String name, boolean asyncPrepare) throws CacheException {
		return false;
	}
	
	@Override
	public boolean transactionEnd(String name) throws CacheException {
		return false;
	}
	
	@Override
	public boolean transactionAbort(String name) throws CacheException {
		return false;
	}
	
	@Override
	public boolean isTransactionStarted(String name) throws CacheException {
		return false;
	}

	/**
	 * Reports read-through as enabled and both write modes as disabled, without consulting the
	 * Coherence configuration.
	 */
	@Override
	public boolean isReadThroughEnabled() {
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
    public List<Object> query(QUERYTYPE queryType, Class<?> concreteClass, String queryString, Object... queryParameters) throws CacheException, CacheFunctionNotSupportedException {
        throw new CacheFunctionNotSupportedException("Cache Query not supported yet.");
    }

    /**
     * Delegates in a single bulk call.
     */
    @Override
    public void putAll(Map<Object, Object> cacheMap) throws CacheException,CacheFunctionNotSupportedException {
        namedCache.putAll(cacheMap);
    }

    /**
     * Removes keys one call at a time, so a failure partway through leaves the earlier keys
     * already removed.
     */
    @Override
    public void removeAll(Set<Object> keys) throws CacheException, CacheFunctionNotSupportedException {
        keys.stream().forEach(k->namedCache.remove(k));        
    }

    /**
     * Delegates in a single bulk read.
     */
    @Override
    public Map<Object, Object> getAll(Set<Object> keys) throws CacheException, CacheFunctionNotSupportedException {
        return namedCache.getAll(keys);
    }

    /**
     * invoke and the remaining operations below are not available here and always throw
     * CacheFunctionNotSupportedException.
     */
    @Override
    public Object invoke(boolean waitPermlock, Object processor, EntryProcessor entryProcessor, Object... loadParameters)
            throws CacheException, CacheFunctionNotSupportedException {
        throw new CacheFunctionNotSupportedException("invoke not supported yet.");
    }

    @Override
    public Object invokeAll(boolean waitPermlock, Object processors, Object... loadParameters) throws CacheException, CacheFunctionNotSupportedException {
        throw new CacheFunctionNotSupportedException("invokeAll not supported yet.");
    }

    @Override
    public boolean isGridAlive() throws CacheFunctionNotSupportedException {
        throw new CacheFunctionNotSupportedException("isGridAlive not supported yet.");
    }

    @Override
    public List<Cache.Entry<Object, Object>> query(QUERYTYPE queryType, Object cursor, Object... queryParameters)
            throws CacheException, CacheFunctionNotSupportedException {
        throw new CacheFunctionNotSupportedException("Cache Query not supported yet.");
    }

    @Override
    public Object query(Object queryNamePattern, Object... queryParameters)
            throws CacheException, CacheFunctionNotSupportedException {
        throw new CacheFunctionNotSupportedException("Cache Query not supported yet.");
    }

    @Override
    public CacheMetrics getMetrics() throws CacheFunctionNotSupportedException {
        throw new CacheFunctionNotSupportedException("Cache metrics not supported yet.");
    }

    @Override
    public void putAllAsync(Map<Object, Object> cacheMap) throws CacheException, CacheFunctionNotSupportedException {
        throw new CacheFunctionNotSupportedException("Cache putAllAsync not supported yet.");
    }

    @Override
    public void putAsync(Object k, Object v) throws CacheException, CacheFunctionNotSupportedException {
        throw new CacheFunctionNotSupportedException("Cache putAsync not supported yet.");
    }
}

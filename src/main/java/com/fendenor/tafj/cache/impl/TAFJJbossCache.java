package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.CacheException;
import com.fendenor.tafj.cache.CacheFunctionNotSupportedException;
import com.fendenor.tafj.cache.CacheMetrics;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.QUERYTYPE;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.cache.processor.EntryProcessor;

import org.infinispan.Cache;
import org.infinispan.client.hotrod.RemoteCache;
import org.infinispan.context.Flag;

/**
 * Cache wrapper for jboss infinispan caches.
 * <br>
 * Handle both a remote (hotrod) cache and an embedded cache.
 * <br>
 * Handle locking on the remote cache using putIfAbsent, forcing the previous value to be returned.
 *
 */
public class TAFJJbossCache implements ITAFJCache {
	private RemoteCache<Object, Object> namedCache = null;
	private org.infinispan.Cache<Object, Object> embeddedCache = null;
	private String cacheName = null;

	private static int LOCK_SLEEP_TIME = 100;


	@SuppressWarnings("unchecked")
	public TAFJJbossCache(CacheParameters parameters, RemoteCache<Object, Object> namedCache) {
		this.namedCache = namedCache;
		this.cacheName = this.namedCache.getName();
		// The field is static, so the newest instance's sleep time applies to every instance.
		LOCK_SLEEP_TIME = parameters.getLockSleepTime();
	}
    
    public TAFJJbossCache(CacheParameters parameters, org.infinispan.Cache<Object, Object> namedCache) {
        this.embeddedCache = namedCache;
        this.cacheName = this.embeddedCache.getName();
        // withFlags returns a flagged view of the cache, and that view is not kept here.
        this.embeddedCache.getAdvancedCache().withFlags(Flag.IGNORE_RETURN_VALUES);
        LOCK_SLEEP_TIME = parameters.getLockSleepTime();
    }

	@Override
	public void close() {
		// Do nothing
	}

	@Override
	public void clear() throws CacheException{
	    if(namedCache!=null){
	        namedCache.clear();
	    } else {
	        embeddedCache.clear();
	    }
	}

	@Override
	public int size() {
	    if(namedCache!=null){
	        return namedCache.size();
	    } else {
	        return embeddedCache.size();
	    }
	}

	@Override
	public boolean containsKey(Object key) {
        if(namedCache!=null){
            return namedCache.containsKey(key);
        } else {
            return embeddedCache.containsKey(key);
        }
	}

	@Override
	public Object get(Object key) {
        if(namedCache!=null){
            return namedCache.get(key);
        } else {
            return embeddedCache.get(key);
        }
	}

	@Override
	public Set keySet() {
        if(namedCache!=null){
            return namedCache.keySet();
        } else {
            return embeddedCache.keySet();
        }
	}

	@Override
	public String getName() {
		return this.cacheName;
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	@Override
	public void put(Object key, Object value) throws CacheException {
        if(namedCache!=null){
            namedCache.put(key, value);
        } else {
            embeddedCache.put(key, value);
        }
	}

	@Override
	public boolean remove(Object key) throws CacheException{
        if(namedCache!=null){
            namedCache.remove(key);
        } else {
            embeddedCache.remove(key);
        }
        // Always true, whether or not the key was present.
        return true;    
	}


	@Override
	public void removeAll() throws CacheException {
        if(namedCache!=null){
            namedCache.clear();
        } else {
            embeddedCache.clear();
        }
	}

	@Override
	public boolean isTAFJCache() {
		return false;
	}
	
	@Override
	public boolean lock(String lockName, Object lockValue, boolean waitLock, int timeout) throws CacheFunctionNotSupportedException{
	    // Locking needs the remote cache's putIfAbsent with a returned value, so embedded caches
	    // are rejected.
	    if (this.embeddedCache!=null){
	        throw new  CacheFunctionNotSupportedException("Lock not supported for embedded cache.");
	    }
        boolean locked = false;

        if (lock_logger.isDebugEnabled())
            lock_logger.debug("Jboss Memorylocking: Lock: " + lockName);
        try {
            Object valueOnNamedCache = namedCache.get(lockName);
            if (valueOnNamedCache != null && !waitLock) {
                return false;
            }

            //force the previous value to be returned by putIfAbsent.
            String processorValue = (String) namedCache.withFlags(org.infinispan.client.hotrod.Flag.FORCE_RETURN_VALUE).putIfAbsent(lockName, lockValue);
            // A null previous value means this put created the entry. A previous value equal to
            // lockValue means the same owner already holds it. Both count as acquired.
            if (processorValue != null && !processorValue.equals(lockValue)) {
                locked = waitForLock(lockName, lockValue, timeout);
            } else {
                locked = true;
            }
        } catch (Exception e) {
            lock_logger.error("Jboss Memorylocking--> Error getting lock: " + lockName, e);
        }

        return locked;
	}

	@Override
	public boolean releaseLock(String lockName) throws CacheFunctionNotSupportedException {
		if (lock_logger.isDebugEnabled())
			lock_logger.debug("Jboss Memorylocking: Releasing lock " + lockName);
		
		// Removal ignores the stored value, so any caller can release a lock held by another
		// owner.
		namedCache.remove(lockName);
		return true;
	}
	
	/**
	 * Retries putIfAbsent every LOCK_SLEEP_TIME ms. A negative timeout waits forever; otherwise it
	 * returns false once more than timeout ms have passed, or if an exception (such as an
	 * interrupt during sleep) ends the loop.
	 */
	private boolean waitForLock(String lockName, Object lockValue, long timeout) {
		long startTime = System.currentTimeMillis();
		try {
		    while (true) {
				Thread.sleep(LOCK_SLEEP_TIME);
				if (lock_logger.isInfoEnabled()){
					lock_logger.info("Jboss Memorylocking: Waiting for Lock " + lockName + " on cache " + cacheName);
				}				
				String valueOnCache = (String) namedCache.withFlags(org.infinispan.client.hotrod.Flag.FORCE_RETURN_VALUE).putIfAbsent(lockName, lockValue);
				if (valueOnCache == null || valueOnCache.equals(lockValue)){
					if (lock_logger.isInfoEnabled()){
						lock_logger.info("Jboss Memorylocking: Got Lock " + lockName);
					}
					return true;
				}
				if (timeout > -1 && System.currentTimeMillis() - startTime > timeout) {
					return false;
				}
			}
			
		} catch (Exception e) {
			lock_logger.error("Jboss Memorylocking: Exception in waitForLock: " + lockName, e);
		}
		return false;
	}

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

    @Override
    public void putAll(Map<Object, Object> cacheMap) throws CacheException,CacheFunctionNotSupportedException {
        // Bulk operations go to whichever cache this wrapper holds.
        if(namedCache!=null){
            namedCache.putAll(cacheMap);
        } else {
            embeddedCache.putAll(cacheMap);
        }
    }

    @Override
    public void removeAll(Set<Object> keys) throws CacheException, CacheFunctionNotSupportedException {
        if(namedCache!=null){
            keys.stream().forEach(k->namedCache.remove(k));
        } else {
            keys.stream().forEach(k->embeddedCache.remove(k));
        }
    }

    @Override
    public Map<Object, Object> getAll(Set<Object> keys) throws CacheException, CacheFunctionNotSupportedException {
        if(namedCache!=null){
            return namedCache.getAll(keys);
        } else {
            return embeddedCache.getAdvancedCache().getAll(keys);
        }
    }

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
    public List<javax.cache.Cache.Entry<Object, Object>> query(QUERYTYPE queryType, Object cursor, Object... queryParameters)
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

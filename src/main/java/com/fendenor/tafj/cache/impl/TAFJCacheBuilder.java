package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Create the built in local cache.
 * <br>
 * Return the newly created cache, or null for any other cache type.
 *
 */
public class TAFJCacheBuilder {
	/**
	 * Only the "LOCAL" type builds a cache; any other type returns null and leaves cacheMap
	 * unchanged. The type match is case sensitive.
	 */
	public static ITAFJCache getCache(Map<String, ConcurrentHashMap<Object, ?>> cacheMap, CacheParameters parameters, String cacheType, PurgeThread purgeThread) {
		
		ITAFJCache cache = null;
        String cacheName = parameters.getCacheName();
        if (cacheType.equals("LOCAL")) {
        	cache = new TAFJLocalCache(parameters, purgeThread);
        	//wrap the cache as a cacheContainer, keyed by the cache name.
        	ConcurrentHashMap<Object, TAFJLocalCache> cacheContainer = new ConcurrentHashMap<Object, TAFJLocalCache>();
        	// An existing cacheMap entry under the same name is replaced by this new single-entry
        	// container.
        	cacheContainer.put(cacheName,(TAFJLocalCache)cache);
        	cacheMap.put(cacheName, (ConcurrentHashMap<Object, ?>)cacheContainer);
        }
		return cache;
	}

}

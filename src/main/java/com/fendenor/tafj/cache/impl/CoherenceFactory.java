package com.fendenor.tafj.cache.impl;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.NamedCache;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.Log;

/**
 * Coherence implementation of the Cache Factory
 */
public class CoherenceFactory implements Log {

	/**
	 * Get the cache interfaces as per the supplied cache parameters.
	 * @param cacheParams
	 * @return	TAFJCoherenceCache wrapping the Coherence named cache, or null if it could not be created.
	 */
	public static ITAFJCache getCache(CacheParameters cacheParams){

		// Stays null when lookup or wrapping throws, so callers must check for null instead of
		// catching.
		TAFJCoherenceCache cacheHolder = null;
        String cacheName = cacheParams.getCacheName();
        try {
        	if (logger.isDebugEnabled()){logger.debug("CoherenceFactory getting cache: " + cacheName);}

        	NamedCache cache = CacheFactory.getCache(cacheName);

            cacheHolder = new TAFJCoherenceCache(cacheParams, cache);

        } catch (Exception e) {
            // Any exception is logged and swallowed; the caller only sees a null result.
            logger.error("Error in CoherenceFactory.getCache: ", e);
        }

        return cacheHolder;
	}
}

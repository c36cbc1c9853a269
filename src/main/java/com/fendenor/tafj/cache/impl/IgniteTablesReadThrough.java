/*
 * Reuses the record loading of IgniteXMLClobCacheStore for the cache named by
 * temn.cache.name.tables (default "Tables"). Write, delete and session-end are overridden with
 * empty bodies, so records flow from the database into the cache, but cache changes are not
 * written back through this store.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.TAFJCacheFactory;

import javax.cache.Cache;
import javax.cache.integration.CacheWriterException;

/**
 * CacheStore implementation that stores the table records in an XMLRECORD field. 
 */
public final class IgniteTablesReadThrough extends IgniteXMLClobCacheStore {

	/**
	 * The superclass constructor runs first and sets its own cache name, which is replaced here;
	 * batch mode stays off and the data source name comes from the same cache properties.
	 */
	public IgniteTablesReadThrough() {
		cacheName = TAFJCacheFactory.getCacheProperties().getProperty("temn.cache.name.tables", "Tables");
		writeBatchMode = false;
		dataSourceLookup = TAFJCacheFactory.getCacheProperties()
				.getProperty(CacheConstants.KEY_PROP_DATASOURCE, CacheConstants.DEFAULT_RESSOURCE_DATASOURCE_NAME);
	}

	@Override
	public void write(Cache.Entry<? extends Object, ? extends Object> entry){
		/* ReadThrough Only*/
	}

	@Override
	public void delete(Object arg0) throws CacheWriterException {
		/* ReadThrough Only*/		
	}

	@Override
	public void sessionEnd(boolean commit) throws CacheWriterException {
		/* ReadThrough Only*/		
	}
}

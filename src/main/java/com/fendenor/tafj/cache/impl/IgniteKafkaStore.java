/*
 * Cache store whose cache name and data source lookup come from cache properties; loads add
 * nothing, writes first make sure the app-server mode is known and Ignite is set up, and deletes
 * do nothing.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.TAFJCacheFactory;

import javax.cache.Cache;
import javax.cache.integration.CacheLoaderException;
import javax.cache.integration.CacheWriterException;

import org.apache.ignite.lang.IgniteBiInClosure;

/**
 * 
 * Sample cache store for the Kafka cache; operations are only printed to stdout.
 *
 */

public final class IgniteKafkaStore extends IgniteBaseCacheStore {

    public IgniteKafkaStore() {
        this.cacheName = TAFJCacheFactory.getCacheProperties().getProperty("temn.cache.name.kafka", "kafkaCache");
        this.dataSourceLookup = TAFJCacheFactory.getCacheProperties().getProperty(
                CacheConstants.KEY_PROP_DATASOURCE,
                CacheConstants.DEFAULT_RESSOURCE_DATASOURCE_NAME);
    }

    @SuppressWarnings("unchecked")
    @Override
    public String load(Object key) throws CacheLoaderException {
        
        System.out.println("load called with key:"+key);
        
        // Returning null reports no value for the key.
        return null;

    }

    @Override
    public void loadCache(IgniteBiInClosure<Object, Object> clo, Object... args) throws CacheLoaderException {
        // The closure is never called, so a cache load adds no entries.
        System.out.println("load called.");
    }

    @Override
    public void write(Cache.Entry<? extends Object, ? extends Object> entry) throws CacheWriterException {

        if (appServerMode == null) {
            // Resolved on the first write and reused by later ones.
            appServerMode = CacheUtils.getAppServerMode();
        }

        setupIgnite();
        System.out.println("write called with: "+entry.getKey()+"/"+entry.getValue());
    }

    @Override
    public void delete(Object key) throws CacheWriterException {
        
    }

}

/*
 * Combines the JCache CacheLoader and CacheWriter contracts into one store type for a cache. It
 * adds initialize, which takes the CacheParameters, and sessionEnd, which takes commit,
 * ignore-dirty and async flags.
 */
package com.fendenor.tafj.cache;

import java.util.Collection;
import java.util.Map;

import javax.cache.Cache;
import javax.cache.integration.CacheLoader;
import javax.cache.integration.CacheLoaderException;
import javax.cache.integration.CacheWriter;
import javax.cache.integration.CacheWriterException;

public interface ITAFJLocalCacheStore <K,V> extends CacheLoader<K, V>, CacheWriter<K, V>  {
	
	public void sessionEnd(boolean commit, boolean ignoreDirty, boolean async) throws CacheWriterException;
	
	public void write(final Cache.Entry<? extends K, ? extends V> entry) throws CacheWriterException ;

	public void delete(final Object key) throws CacheWriterException;

	public void deleteAll(Collection<?> keys) throws CacheWriterException;

	public Map<K, V> loadAll(Iterable<? extends K> keys)
			throws CacheLoaderException ;
	
	public void writeAll(Collection<Cache.Entry<? extends K, ? extends V>> entries) ;
	 
	/**
	 * Receives the same settings object that describes the cache this store serves.
	 */
	public void initialize(CacheParameters params) throws CacheLoaderException;

}

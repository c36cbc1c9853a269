/*
 * Gives local cache stores bulk load, write and delete by calling the single-entry load, write and
 * delete once per item, in iteration order.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.ITAFJLocalCacheStore;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.cache.Cache;

public abstract class TAFJBaseLocalCacheStore<K, V> extends BaseCacheStore implements ITAFJLocalCacheStore<K,V> {
	@Override
    public Map<K, V> loadAll(Iterable<? extends K> keys) {
		// Keys whose load returns null are left out, so the map may hold fewer entries than keys
		// were given.
		assert keys != null;
		
		Map<K, V> map = new HashMap<>();
		for (K key : keys) {
			V value = load(key);
            if (value != null)
                map.put(key, value);
        }

        return map;
	}

	@Override
    public void writeAll(Collection<Cache.Entry<? extends K, ? extends V>> entries) {
		assert entries != null;


		// An exception from write stops the loop, leaving the earlier entries already written.
		for (Cache.Entry<? extends K, ? extends V> e : entries) {
            write(e);
        }
    }

	@Override
    public void deleteAll(Collection<?> keys) {
		assert keys != null;

        for (Object key : keys) {
            delete(key);
        }
    }
}

package com.fendenor.tafj.cache.impl;

import javax.cache.Cache;

/**
 * A key and its value, as handed to a cache store's write and delete.
 */
public class CacheEntry<K, V> implements Cache.Entry<K, V> {

	private final K key;
	private final V value;

	public CacheEntry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public K getKey() {
		return key;
	}

	@Override
	public V getValue() {
		return value;
	}

	@Override
	public <T> T unwrap(Class<T> clazz) {
		// Only this class or one of its supertypes unwraps. Any other class throws
		// IllegalArgumentException.
		if (clazz.isInstance(this)) {
			return clazz.cast(this);
		}
		throw new IllegalArgumentException("Cannot unwrap a cache entry to " + clazz.getName());
	}
}

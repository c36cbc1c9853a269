/*
 * Holds a value under two string keys along with its creation time, for lookups where a key can be
 * the wildcard "*". Equality uses only the keys. Ordering is descending by key1, then key2, then
 * creation time, so among entries with the same keys the newest comes first. clone keeps the
 * timestamp and the same value reference, so a copy sorts like its source.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.jVar;

public class TwoKeysOneValue implements Comparable<TwoKeysOneValue>, Cloneable {

	final String key1;

	final String key2;

	jVar value;

	private final long timestamp;

	/**
	 * @param key1
	 * @param key2
	 * @param value
	 */
	public TwoKeysOneValue(String key1, String key2, jVar value) {
		this.key1 = key1;
		this.key2 = key2;
		this.value = value;
		timestamp = System.nanoTime();
	}

	private TwoKeysOneValue(String key1, String key2, jVar value, long timestamp) {
		this.key1 = key1;
		this.key2 = key2;
		this.value = value;
		this.timestamp = timestamp;
	}

	/**
	 * @return clone
	 */
	public TwoKeysOneValue clone() {
		return new TwoKeysOneValue(key1, key2, value, timestamp);
	}

	/**
	 * @param o
	 * @return boolean
	 */
	public boolean matches(TwoKeysOneValue o) {
		if ("*".equals(o.key1)) {
			if ("*".equals(o.key2)) {
				return true;
			} else {
				return (key2.equals(o.key2));
			}
		} else {
			if (key1.equals(o.key1)) {
				if ("*".equals(o.key2)) {
					return true;
				} else {
					return (key2.equals(o.key2));
				}
			}
		}
		return false;
	}

	/**
	 * @param o
	 */
	public boolean equals(Object o) {
		if (!(o instanceof TwoKeysOneValue)) {
			return false;
		}
		TwoKeysOneValue te = (TwoKeysOneValue) o;
		return key1.equals(te.key1) && key2.equals(te.key2);
	}

	/**
	 * @param o
	 */
	public int compareTo(TwoKeysOneValue o) {
		int rc = key1.compareTo(o.key1);
		if (rc == 0) {
			rc = key2.compareTo(o.key2);
		}
		if (rc == 0) {
			if (timestamp < o.timestamp) {
				rc = -1;
			} else {
				rc = 1;
			}
		}
		// Negating reverses the order: with key1 values "A" and "B", "B" sorts first.
		return -rc;
	}

	/**
	 * @return key1/key2
	 */
	public String toString() {
		return key1 + "/" + key2;
	}

}

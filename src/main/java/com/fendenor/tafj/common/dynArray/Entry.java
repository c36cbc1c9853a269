package com.fendenor.tafj.common.dynArray;

/**
 * A key and its typed value (String, Long or Boolean), as taken from a "key VM value FM ..."
 * dynamic array by jRunTime.DYNTOXVEC and passed to the metric and rules facades.
 */
public class Entry {

	private final String key;
	private final Object value;

	public Entry(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		// A null key or value prints as "null", for example "k=null".
		return key + "=" + value;
	}
}

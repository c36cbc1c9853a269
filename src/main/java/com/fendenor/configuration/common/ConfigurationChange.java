package com.fendenor.configuration.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Properties to add (or update) and to remove, per property source id. The configuration sets
 * the id of the source it is about to update, then reads the pending change for that source.
 */
public class ConfigurationChange {

	private final Map<String, Map<String, String>> added = new HashMap<>();
	private final Map<String, Collection<String>> removed = new HashMap<>();
	/**
	 * Picks which entry of added and removed the getters return; it is null until set.
	 */
	private String currentPropertySourceId;

	public void addProperty(String propertySourceId, String key, String value) {
		// Adding the same key twice for one source keeps the last value.
		added.computeIfAbsent(propertySourceId, k -> new HashMap<>()).put(key, value);
	}

	public void removeProperty(String propertySourceId, String key) {
		// Duplicates are kept, so a key removed twice is deleted twice.
		removed.computeIfAbsent(propertySourceId, k -> new ArrayList<>()).add(key);
	}

	public void setCurrentPropertySourceId(String currentPropertySourceId) {
		this.currentPropertySourceId = currentPropertySourceId;
	}

	public String getCurrentPropertySourceId() {
		return currentPropertySourceId;
	}

	/** True when there is something to add or remove for the current source. */
	public boolean hasPendingChange() {
		return !getAddedProperties().isEmpty() || !getRemovedProperties().isEmpty();
	}

	public Map<String, String> getAddedProperties() {
		Map<String, String> props = added.get(currentPropertySourceId);
		// When the source has no entry, the result is a fresh map, and writing to it does not
		// change this object.
		return props == null ? new HashMap<>() : props;
	}

	public Collection<String> getRemovedProperties() {
		Collection<String> keys = removed.get(currentPropertySourceId);
		return keys == null ? new ArrayList<>() : keys;
	}

	public void clear() {
		added.clear();
		removed.clear();
		currentPropertySourceId = null;
	}
}

package com.fendenor.tafj.rules;

/**
 * This class handles the Rule entries.
 */
public class RulesEntry {
	
	String key;
	Object value;
	
	/**
	 * Instantiates a new rules entry.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public RulesEntry(String key,String value) {

		// A String value is stored as Object, so getValue callers must cast.
		this.key=key;
		this.value=value;

	}

	/**
	 * Instantiates a new rules entry.
	 *
	 * @param value the value
	 */
	public RulesEntry(Object value) {
		// Value-only entries have a null key; callers that read getKey must handle null.
		this.key=null;
		this.value=value;
	}

	/**
	 * This method gets the String entry key.
	 *
	 * @return String key
	 */
	public String getKey() {
		return key;

	}

/**
 * This method gets the Object value entry value.
 *
 * @return Object value
 */
	public Object getValue() {
		return value;
	}
	
	}

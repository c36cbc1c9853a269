package com.fendenor.api;

/**
 * Represents a T24 boolean value.
 */
public class MBoolean {
	boolean value = false;

	/**
	 * Constructor that initiate a boolean type with a false value
	 */
	public MBoolean() {

	}

	/**
	 * Main constructor for the boolean type. A Boolean is converted into a
	 * string with a T24 formatting such that: 0 corresponds to a false value 1
	 * corresponds to a true value
	 * 
	 * @param value
	 *            : an input value as a String
	 * 
	 */
	public MBoolean(String value) {
		// Null, empty and "0" give false; any other text, including "false", gives true.
		this.value = (value != null && value.length() > 0 && !"0".equals(value));
	}

	/**
	 * Returns the boolean value of this object.
	 * 
	 * @return the value
	 */
	public boolean boolValue() {
		return value;
	}

	/**
	 * Set the value of this object.
	 * 
	 * @param value
	 */
	public void set(boolean value) {
		this.value = value;
	}

	/**
	 * Returns a string representation of this object.
	 * 
	 * @return string representation of boolean object following T24 format
	 */
	public String get() {
		// Only "1" or "0" is ever produced, whatever string was passed in.
		return value ? "1" : "0";
	}

	public String toString() {
		return get();
	}

}

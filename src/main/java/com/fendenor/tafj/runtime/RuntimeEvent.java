package com.fendenor.tafj.runtime;

/**
 * Simple runtime event interface.
 */
public interface RuntimeEvent {
	/**
	 * Returns a String representation of this class
	 * @return	the String representation.
	 */
	public String getStringEvent();
}

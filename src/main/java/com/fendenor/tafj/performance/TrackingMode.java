package com.fendenor.tafj.performance;

/**
 * Available performance tracking methods
 */
public enum TrackingMode {
	/**
	 * Information is logged to special logger
	 */
	LOGGER,
	/**
	 * doesn't track any information
	 */
	DISABLED
}

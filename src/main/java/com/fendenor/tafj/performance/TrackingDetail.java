package com.fendenor.tafj.performance;

/**
 * Values for the {@link TrackingMode#LOGGER} deepness of information registered
 */
public enum TrackingDetail {
	/**
	 * All tracked events are logged one by one
	 */
	EVENT,
	/**
	 * The tracked information is aggregated to one log line at the end of
	 * transaction
	 */
	TRANSACTION
}

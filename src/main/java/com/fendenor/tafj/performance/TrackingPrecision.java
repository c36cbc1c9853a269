package com.fendenor.tafj.performance;

/**
 * Time precision in which performance information is tracked
 */
public enum TrackingPrecision {
	/**
	 * Selects the unit of the times written by the trackers.
	 */
	NANO, MILLIS;
}

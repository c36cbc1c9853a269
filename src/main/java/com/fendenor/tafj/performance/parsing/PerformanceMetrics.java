package com.fendenor.tafj.performance.parsing;

import com.fendenor.tafj.performance.Counter;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds metrics and counters by group name for one sampling window.
 */
public class PerformanceMetrics {

	/**
	 * Stays null until setStartTime is called; nothing here checks it against endTime.
	 */
	private LocalDateTime startTime;

	private LocalDateTime endTime;

	/**
	 * Holds the metrics per group
	 */
	private Map<String, TransactionMetrics> metricsPerGroup;

	/**
	 * Holds the counters per group
	 */
	private Map<String, Map<Counter, Integer>> countersPerGroup;

	/**
	 * Default constructor
	 */
	public PerformanceMetrics() {
		metricsPerGroup = new HashMap<>();
		countersPerGroup = new HashMap<>();
	}

	/**
	 * Returns the transaction metrics
	 * 
	 * @return the metrics - map group name key to metrics details
	 */
	public Map<String, TransactionMetrics> getMetrics() {
		// The live map is returned, not a copy, so callers' changes show up in this object.
		return metricsPerGroup;
	}

	/**
	 * Adds the transaction metrics
	 *
	 * @param group name of the group
	 * @param metrics the metrics
	 */
	public void addMetrics(String group, TransactionMetrics metrics) {
		// A second call for the same group replaces its earlier metrics; HashMap also takes a null
		// group as a key.
		metricsPerGroup.put(group, metrics);
	}

	/**
	 * Returns the transaction counters
	 *
	 * @return the counter - map group name key to counter details
	 */
	public Map<String, Map<Counter, Integer>> getCounters() {
		return countersPerGroup;
	}

	/**
	 * Adds the transaction counter
	 *
	 * @param group name of the group
	 * @param counters the transaction counters
	 */
	public void addCounters(String group, Map<Counter, Integer> counters) {
		// A second call for the same group replaces its counters rather than merging them.
		countersPerGroup.put(group, counters);
	}

	/**
	 * Returns the start time of the metrics sampling
	 */
	public LocalDateTime getStartTime() {
		return startTime;
	}

	/**
	 * Sets the start time of the metrics sampling
	 */
	public void setStartTime(LocalDateTime startTime) {
		this.startTime = startTime;
	}

	/**
	 * Returns the end time of the metrics sampling
	 */
	public LocalDateTime getEndTime() {
		return endTime;
	}

	/**
	 * Sets the end time of the metrics sampling
	 */
	public void setEndTime(LocalDateTime endTime) {
		this.endTime = endTime;
	}
}

/*
 * Getter side of jSessionStatsRuntime; input, sleep and stop expose only totals, while call and
 * perform expose both readings.
 */
package com.fendenor.tafj.common.statistics;

public interface jSessionStatsRuntimeMBean {

	public long getInputCount();
	public long getCallCountMin();
	public long getCallCount();
	public long getPerformCountMin();
	public long getPerformCount();
	public long getSleepCount();
	public long getStopCount();
	
}

/*
 * Management view of tLockStatistics: -Min getters give counts for the last minute, -Count getters
 * give running totals, and the Average getters give integer means of recent samples.
 */
package com.fendenor.tafj.locking.statistics;

public interface tLockStatisticsMBean {
	
	public String getMode();

	// # of locks
	public int getLockCountMin();

	public long getLockCount();

	// # of collisions happened
	public int getCollisionsMin();

	public long getCollisionsCount();

	// Time Averages
	public int getGetLockTimeAverage();
	
	public int getReleaseTimeAverage();

	public int getIsLockTimeAverage();

	public int getLoopTimeAverage();

}

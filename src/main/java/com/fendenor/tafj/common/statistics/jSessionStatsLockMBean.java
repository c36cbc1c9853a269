/*
 * Read-only view of jSessionStatsLock: only getters are declared, so the inc and reset methods
 * stay outside this interface.
 */
package com.fendenor.tafj.common.statistics;

public interface jSessionStatsLockMBean {

	public long getLockCountMin();
	public long getLockCount();

	public long getCollisionCountMin();
	public long getCollisionCount();

	public long getReleaseCountMin();
	public long getReleaseCount();
	public long getCollisionHistoryCount();
	
	public String getCurrentLock();
	public String[] getLocksStack();

}

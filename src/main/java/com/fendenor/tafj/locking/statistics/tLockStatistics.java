/*
 * Each recording method forwards a lock-manager event to one counter. Lock and collision events go
 * to 60-slot per-second windows, and measured durations go to 100-sample ring buffers whose
 * getters return the integer mean. The constructor registers the instance with an MBean server
 * under fixed domain and type names. A failed registration is only printed, so the object still
 * records and reports values without being exposed.
 */
package com.fendenor.tafj.locking.statistics;

import com.fendenor.tafj.common.MBeanRegistrator;

import java.io.Serializable;

/*
 * Lock manager statistics exposed through an MBean: lock and collision
 * counts, and average lock, release and loop times.
 */

public class tLockStatistics implements tLockStatisticsMBean, Serializable {

	private static final long serialVersionUID = 8871547202306752018L;
	private final DeltaTimeAverageCounter tacLoopTime = new DeltaTimeAverageCounter(100);
	/**
	 * The -Min getters read this window's 60-second sum, and the -Count getters read its running
	 * total of calls.
	 */
	private final TimeAverageCounter tacLock = new TimeAverageCounter(60); // 1 minute
	private final TimeAverageCounter tacCollision = new TimeAverageCounter(60); // 1 minute

	// Averages
	private final DeltaTimeAverageCounter tacReleaseTime = new DeltaTimeAverageCounter(100);
	private final DeltaTimeAverageCounter tacGetLockTime = new DeltaTimeAverageCounter(100);
	private final DeltaTimeAverageCounter tacIsLockTime = new DeltaTimeAverageCounter(100);

	private MBeanRegistrator registration = null;

	private String mode = "";

	public tLockStatistics(String mode) {
		this.mode = mode;

		// Field initializers have already built every counter before this point, so the registered
		// instance can answer getter calls at once.
		try {
			registration = new MBeanRegistrator();
			registration.register(this, "com.fendenor", "tafj", "LockManager", "Locks");
		} catch (Exception e) {
			System.out.println("Failed to register LockManager with an MBean Server. :" + e.getMessage());
		}
	}

	public String getMode() {
		return mode;
	}

	public int getLoopTimeAverage() {
		return tacLoopTime.getCount();
	}

	public void incLoopTimeAverage(long loopTime) {
		tacLoopTime.inc(loopTime);
	}

	public void incLock() {
		tacLock.inc();
	}

	/**
	 * Subtracts one from the current second's bucket, so getLockCountMin can reflect releases,
	 * while getLockCount still rises by one.
	 */
	public void decLock() {
		tacLock.dec();
	}

	public int getLockCountMin() {

		return tacLock.getCount();
	}

	public long getLockCount() {
		return tacLock.getTotalCount();
	}

	public void incCollision() {
		tacCollision.inc();
	}

	public int getCollisionsMin() {

		return tacCollision.getCount();
	}

	public long getCollisionsCount() {

		return tacCollision.getTotalCount();
	}

	public void incGetLockTimeAverage(long getLockTime) {
		tacGetLockTime.inc(getLockTime);
	}

	public int getGetLockTimeAverage() {
		return tacGetLockTime.getCount();
	}

	public void incIsLockTimeAverage(long isLockTime) {
		tacIsLockTime.inc(isLockTime);
	}

	public int getIsLockTimeAverage() {
		return tacIsLockTime.getCount();
	}

	public void incReleaseTimeAverage(long releaseTime) {
		tacReleaseTime.inc(releaseTime);
	}

	public int getReleaseTimeAverage() {
		return tacReleaseTime.getCount();
	}

}

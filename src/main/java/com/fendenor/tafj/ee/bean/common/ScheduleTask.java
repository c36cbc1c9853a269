/*
 * Runnable for an expired timer: it renames its thread after the runner's session UID and flags
 * that session as expired.
 */
package com.fendenor.tafj.ee.bean.common;

import com.fendenor.tafj.common.DefaultLogger;
import com.fendenor.tafj.runtime.trun;

class ScheduleTask implements Runnable {
	
	private trun _runner = null;

	/**
	 * The constructor
	 * @param runner
	 */
	public ScheduleTask(trun runner) {
		_runner = runner;
	}
	
	public void run() {
		DefaultLogger.info("expired timer " + this);
		Thread.currentThread().setName("Timer-jSession-" + _runner.getSession().getUID());
		_runner.getSession().setExpired(true);
	}

}

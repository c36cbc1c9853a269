/*
 * A named thread that stops code coverage when the coverage property is enabled, shuts down the
 * profiler and then shuts down the session. It holds the session only weakly, so if the session
 * has already been collected, run does nothing.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.statistics.JBCProfiler;

import java.lang.ref.WeakReference;

public class ShutDownThread extends Thread {

	/**
	 * Weak, so that a registered but unrun thread does not keep the session reachable.
	 */
	private final WeakReference<jSession> _session;

	public ShutDownThread(jSession aSession) {
		super();
		_session = new WeakReference<jSession>(aSession);
		super.setName("ShutDownThread-" + aSession.getSessionID());
	}

	@Override
	public void run() {
		jSession session = _session.get();
		if (session == null)
			return;

		//stop coverage
		if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.coverage", false)) {
			// Errors are ignored so the profiler and session shutdown below still run.
			try {
				CodeCoverage.INSTANCE.stopTask();
			} catch (Exception e) {
				//nothing we can do at this point
			}
		}
		JBCProfiler.INSTANCE.shutdown();

		session.shutDown();
	}
}

package com.fendenor.tafj.performance;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;

/**
 * {@link EventTracker} implementation logging the information to a dedicated
 * log
 *
 */
public class LoggerEventTracker extends AbstractEventTracker {

	private static final Logger loggerPerf = LoggerFactory.getLogger(TAFJDefaultLoggers.PERFORMANCE.name());
	public static final String eventOccurenceSeparator = "=";

	private LoggerEventTracker() {
		// Runs once, because instances are only created by the holder below.
		initTracker();
	}

	/**
	 * get instance for event tracker
	 */
	public static LoggerEventTracker getInstance() {
		return LoggerEventTrackerHolder.INSTANCE;
	}

	private static class LoggerEventTrackerHolder {

		private static final LoggerEventTracker INSTANCE = new LoggerEventTracker();
	}

	/**
	 * log event occurrence time
	 */
	@Override
	public void trackEventSpecific(EventType event) {
		// Produces lines such as "MDB_START=1234", with the time in the configured precision.
		loggerPerf.info("{}{}{}", event.name(), eventOccurenceSeparator, getTime());
	}

	/**
	 * get mdc context
	 */
	@Override
	public EventTrackerContext getContext() {
		// Lazily created without synchronization; concurrent first calls may build two contexts,
		// which is harmless since each only delegates to MDC.
		if (this.context == null) {
			this.context = new LoggerContext();
		}
		return this.context;
	}

	/**
	 * clear the context entries of all common tracked keys
	 */
	@Override
	public void flushEvent() {
		// MDC is per thread, so this only clears keys set on the calling thread.
		getCommonToTrack().values().forEach(eventList -> eventList.stream().forEach(eventName -> clearEventContext(eventName)));
	}

	/**
	 * Counters are ignored in this mode.
	 */
	@Override
	public EventTracker countEvent(Counter counter) {
		return this;
	}
}

package com.fendenor.tafj.performance;

/**
 * Events the performance trackers record, each as a start and an end. Which event starts and
 * which ends a tracked transaction is set at start-up from the tracking properties
 * (EventTrackerFactory.initMainEvents); an end event flushes what was collected.
 */
public enum EventType {
	API_START, API_END,
	CACHE_START, CACHE_END,
	CALLJEE_START, CALLJEE_END,
	EJB_START, EJB_END,
	JDBC_START, JDBC_END,
	MDB_START, MDB_END,
	PRE_WARMUP_START, PRE_WARMUP_END,
	QUERY_START, QUERY_END,
	SYSTEM_INIT_START, SYSTEM_INIT_END,
	TRANSABORT_START, TRANSABORT_END,
	TRANSEND_START, TRANSEND_END,
	TRANSSTART_START, TRANSSTART_END;

	/**
	 * Enum constants are single JVM-wide instances, so these flags are global. volatile makes a
	 * change made at start-up visible to every thread.
	 */
	private volatile boolean startEvent;
	private volatile boolean endEvent;

	public boolean isStartEvent() {
		return startEvent;
	}

	public void setStartEvent(boolean startEvent) {
		this.startEvent = startEvent;
	}

	public boolean isEndEvent() {
		return endEvent;
	}

	public void setEndEvent(boolean endEvent) {
		this.endEvent = endEvent;
	}
}

package com.fendenor.tafj.performance;

import java.util.Arrays;
import java.util.List;

/**
 * Determine how deep in T24 code flow should be analyzed
 */
public enum TrackingLevel {
	/**
	 * only full transactions execution time is tracked
	 */
	LOW(EventType.MDB_START, EventType.MDB_END),
	/**
	 * moderate level of tracking focusing on jee calls and transaction boundaries
	 */
	DEFAULT(EventType.MDB_START, EventType.MDB_END, EventType.CALLJEE_START, EventType.CALLJEE_END, EventType.TRANSSTART_START, EventType.TRANSSTART_END,
			EventType.TRANSEND_START, EventType.TRANSEND_END, EventType.TRANSABORT_START, EventType.TRANSABORT_END),
	/**
	 * This will add jdbc query supervision to the {@link EventType} tracked.
	 * Combined with {@link TrackingDetail#EVENT} detail this will log every
	 * event to the performance logger. This can result in a big amount of
	 * information that will greatly add to the I/O overhead of the JVM process
	 */
	HIGH(EventType.MDB_START, EventType.MDB_END, EventType.CALLJEE_START, EventType.CALLJEE_END, EventType.TRANSSTART_START, EventType.TRANSSTART_END, EventType.TRANSEND_START,
			EventType.TRANSEND_END, EventType.TRANSABORT_START, EventType.TRANSABORT_END, EventType.JDBC_START, EventType.JDBC_END, EventType.QUERY_START, EventType.QUERY_END),
	/**
	 * events set to be tracked are configurable using the
	 * PERFORMANCE_TRACKING_EVENTS property
	 */
	CUSTOM,
	/**
	 * no event is tracked
	 */
	DISABLED;

	/**
	 * Null for CUSTOM until setEvents runs, and always null for DISABLED.
	 */
	List<EventType> events;

	/**
	 * CUSTOM and DISABLED pass no arguments and get an empty list, not null.
	 */
	TrackingLevel(EventType... types) {
		this.events = Arrays.asList(types);
	}

	public List<EventType> getEvents() {
		return events;
	}

	/**
	 * Mutates a JVM-wide enum constant, so the new list is seen by all threads.
	 */
	public void setEvents(EventType... types) {
		this.events = Arrays.asList(types);
	}

	public boolean containsEvent(EventType event) {
		// Tolerates a null list so that unconfigured levels report false.
		return this.events != null && this.events.contains(event);
	}

}

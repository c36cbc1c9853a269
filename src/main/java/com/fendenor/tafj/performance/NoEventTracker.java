/*
 * Tracker that records nothing, handed out as a single shared instance. Tracking methods return
 * this so chained calls still work, checks return false, and getContext returns null.
 */
package com.fendenor.tafj.performance;

/**
 * Performance Event Tracker implementation which does nothing
 *
 */
public class NoEventTracker extends AbstractEventTracker {

	/**
	 * get the instance for event tracker
	 */
	public static EventTracker getInstance() {
		// The holder class creates the instance on first use.
		return NoEventTrackerHolder.INSTANCE;
	}

	@Override
	public NoEventTracker trackEvent(EventType event) {
		return this;
	}

	@Override
	public void trackEventSpecific(EventType event) {

	}

	@Override
	public boolean isTrackableEvent(EventType eventType) {
		// Because this returns false, no event is ever considered trackable.
		return false;
	}

	@Override
	public EventTracker clearEventContext(String key) {
		return this;
	}

	@Override
	public EventTracker setEventContext(String key, String value) {
		return this;
	}

	@Override
	public EventTracker setEventContextUUID(String uuid) {
		return this;
	}

	@Override
	public void flushEvent() {

	}

	@Override
	public EventTrackerContext getContext() {
		// Callers that use the context must handle null here.
		return null;
	}

	@Override
	public boolean applyFilters() {
		return false;
	}

	private static class NoEventTrackerHolder {
		private static final NoEventTracker INSTANCE = new NoEventTracker();
	}

	@Override
	public EventTracker countEvent(Counter counter) {
		return this;
	}
}

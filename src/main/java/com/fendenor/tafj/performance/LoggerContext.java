package com.fendenor.tafj.performance;

import com.fendenor.logging.facade.MDC;

/**
 * {@link EventTrackerContext} implementation using MDC logging.
 *
 */
public class LoggerContext implements EventTrackerContext {
	/**
	 * add mdc entry
	 */
	@Override
	public void put(String key, String value) {
		MDC.put(key, value);
	}

	/**
	 * get mdc value
	 */
	@Override
	public String get(String key) {
		return MDC.get(key);
	}

	/**
	 * remove mdc entry
	 */
	@Override
	public void remove(String key) {
		MDC.remove(key);
	}

	/**
	 * Counting is not kept in MDC, so every counter reads as zero.
	 */
	@Override
	public int getCount(Counter counter) {
		return 0;
	}
}

package com.fendenor.logging.facade;

import org.apache.logging.log4j.ThreadContext;

/**
 * Mapped diagnostic context of the facade: values go into the active backend's own context, where
 * its layouts and the logging helpers read them (org.slf4j.MDC for LOGBACK, log4j 1.x MDC for
 * LOG4J, the Log4j2 ThreadContext otherwise).
 */
public class MDC {

	private MDC() {
	}

	public static void put(String key, String value) {
		// The backend is fixed at start-up, so a value is put only in that backend's context.
		switch (LoggerFactory.getBackend()) {
			case LOGBACK:
				org.slf4j.MDC.put(key, value);
				break;
			case LOG4J:
				org.apache.log4j.MDC.put(key, value);
				break;
			// LOG4J2, COMMON and EMPTY all use the Log4j2 ThreadContext.
			default:
				ThreadContext.put(key, value);
		}
	}

	public static String get(String key) {
		switch (LoggerFactory.getBackend()) {
			case LOGBACK:
				return org.slf4j.MDC.get(key);
			case LOG4J:
				// Log4j 1.x stores Objects, so the value is turned into text. An absent key gives
				// null.
				Object value = org.apache.log4j.MDC.get(key);
				return value == null ? null : value.toString();
			default:
				return ThreadContext.get(key);
		}
	}

	public static void remove(String key) {
		switch (LoggerFactory.getBackend()) {
			case LOGBACK:
				org.slf4j.MDC.remove(key);
				break;
			case LOG4J:
				org.apache.log4j.MDC.remove(key);
				break;
			default:
				ThreadContext.remove(key);
		}
	}
}

package com.fendenor.logging.facade;

/**
 * Accepted values of the system property fendenor.log.api, each naming the backend of the same
 * name.
 */
public enum LogApi {
	LOG4J, LOG4J2, LOGBACK, EMPTY, COMMON;

	public static final String PROPERTY = "fendenor.log.api";

	public LogBackend getBackend() {
		// LogBackend needs a constant with the same name as each LogApi constant, or valueOf
		// throws IllegalArgumentException here.
		return LogBackend.valueOf(name());
	}
}

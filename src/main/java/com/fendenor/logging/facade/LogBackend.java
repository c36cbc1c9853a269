package com.fendenor.logging.facade;

/**
 * Logging frameworks the facade can write to. COMMON logs through Log4j2, like LOG4J2, and EMPTY
 * writes nothing.
 */
public enum LogBackend {
	/**
	 * These names must stay equal to the LogApi constants, because LogApi maps to a backend by
	 * name.
	 */
	LOG4J, LOG4J2, LOGBACK, EMPTY, COMMON
}

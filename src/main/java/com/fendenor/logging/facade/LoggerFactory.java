/*
 * Picks the logging backend once, when the class is first used, and wraps that backend's logger of
 * the requested name in an AbstractLogger subclass. Each wrapper maps the five facade level codes
 * to the backend's levels through a LEVELS array and passes FQCN along where the backend accepts
 * one. MDC reads getBackend to put context values into the same backend.
 */
package com.fendenor.logging.facade;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.slf4j.spi.LocationAwareLogger;

/**
 * Hands out facade loggers. The backend is chosen once per class loader from the system property
 * fendenor.log.api (a LogApi name, LOG4J2 when unset or unknown), and a facade logger writes to
 * the backend's own logger of the same name, so levels and appenders set on that logger apply.
 */
public class LoggerFactory {

	/**
	 * Passed to the backends as the logging boundary: they take the frame after the last
	 * AbstractLogger frame as the caller, so location data names the code that called the facade.
	 */
	private static final String FQCN = AbstractLogger.class.getName();

	/**
	 * Read once at class initialisation; later changes to the system property have no effect.
	 */
	private static final LogBackend backend = readBackend();

	private LoggerFactory() {
	}

	private static LogBackend readBackend() {
		String api = System.getProperty(LogApi.PROPERTY);
		for (LogApi value : LogApi.values()) {
			// The match ignores case and surrounding spaces, so " logback " selects LOGBACK; an
			// unset property compares with null, matches nothing and falls through to LOG4J2.
			if (value.name().equalsIgnoreCase(api == null ? null : api.trim())) {
				return value.getBackend();
			}
		}
		return LogBackend.LOG4J2;
	}

	public static LogBackend getBackend() {
		return backend;
	}

	public static Logger getLogger(String name) {
		// LOG4J2, COMMON and any other value take the default branch; every call creates a new
		// wrapper.
		switch (backend) {
			case LOG4J:
				return new Log4JLogger(name);
			case LOGBACK:
				return new Slf4jLogger(name);
			case EMPTY:
				return new EmptyLogger();
			default:
				return new Log4J2Logger(name);
		}
	}

	/** Log4j2 logger, used by LOG4J2 and COMMON. */
	private static final class Log4J2Logger extends AbstractLogger {
		private static final org.apache.logging.log4j.Level[] LEVELS = {org.apache.logging.log4j.Level.TRACE,
				org.apache.logging.log4j.Level.DEBUG, org.apache.logging.log4j.Level.INFO,
				org.apache.logging.log4j.Level.WARN, org.apache.logging.log4j.Level.ERROR};
		private final ExtendedLogger logger;

		Log4J2Logger(String name) {
			// Cast to ExtendedLogger for logMessage, the call that takes FQCN.
			logger = (ExtendedLogger) LogManager.getLogger(name);
		}

		boolean isEnabled(int level) {
			return logger.isEnabled(LEVELS[level]);
		}

		void write(int level, String message, Throwable t) {
			// No marker is passed; the message factory of the Log4j2 logger builds the message
			// object.
			logger.logMessage(FQCN, LEVELS[level], null, logger.getMessageFactory().newMessage(message), t);
		}
	}

	/** Log4j 1.x logger. */
	private static final class Log4JLogger extends AbstractLogger {
		private static final org.apache.log4j.Level[] LEVELS = {org.apache.log4j.Level.TRACE, org.apache.log4j.Level.DEBUG,
				org.apache.log4j.Level.INFO, org.apache.log4j.Level.WARN, org.apache.log4j.Level.ERROR};
		private final org.apache.log4j.Logger logger;

		Log4JLogger(String name) {
			logger = org.apache.log4j.Logger.getLogger(name);
		}

		boolean isEnabled(int level) {
			return logger.isEnabledFor(LEVELS[level]);
		}

		void write(int level, String message, Throwable t) {
			logger.log(FQCN, LEVELS[level], message, t);
		}
	}

	/** SLF4J logger, bound to Logback. */
	private static final class Slf4jLogger extends AbstractLogger {
		private static final int[] LEVELS = {LocationAwareLogger.TRACE_INT, LocationAwareLogger.DEBUG_INT,
				LocationAwareLogger.INFO_INT, LocationAwareLogger.WARN_INT, LocationAwareLogger.ERROR_INT};
		private final org.slf4j.Logger logger;

		Slf4jLogger(String name) {
			logger = org.slf4j.LoggerFactory.getLogger(name);
		}

		/**
		 * Codes outside 0 to 3 are treated as ERROR.
		 */
		boolean isEnabled(int level) {
			switch (level) {
				case TRACE: return logger.isTraceEnabled();
				case DEBUG: return logger.isDebugEnabled();
				case INFO: return logger.isInfoEnabled();
				case WARN: return logger.isWarnEnabled();
				default: return logger.isErrorEnabled();
			}
		}

		void write(int level, String message, Throwable t) {
			// Only a LocationAwareLogger takes FQCN and an int level, for example level 3 mapped
			// to WARN_INT; other SLF4J loggers get the matching level method.
			if (logger instanceof LocationAwareLogger) {
				((LocationAwareLogger) logger).log(null, FQCN, LEVELS[level], message, null, t);
			} else if (level == ERROR) {
				logger.error(message, t);
			} else if (level == WARN) {
				logger.warn(message, t);
			} else if (level == INFO) {
				logger.info(message, t);
			} else if (level == DEBUG) {
				logger.debug(message, t);
			} else {
				logger.trace(message, t);
			}
		}
	}

	/** Logger of the EMPTY backend: nothing is enabled, nothing is written. */
	private static final class EmptyLogger extends AbstractLogger {
		/**
		 * The name given to getLogger is not kept: every EmptyLogger behaves the same.
		 */
		boolean isEnabled(int level) {
			return false;
		}

		void write(int level, String message, Throwable t) {
		}
	}
}

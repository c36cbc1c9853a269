/*
 * Implements every Logger method over two backend hooks, isEnabled(level) and write(level,
 * message, throwable). The level is checked first, so nothing is formatted for a disabled level.
 * Plain messages pass through log unchanged; format methods go through SLF4J's MessageFormatter,
 * which fills the {} placeholders and takes a trailing Throwable left over after them as the
 * cause.
 */
package com.fendenor.logging.facade;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Base of the backend loggers: every call comes down to isEnabled(level) and write(level, message,
 * throwable), the message already formatted.
 */
abstract class AbstractLogger implements Logger {

	/**
	 * Codes run 0 to 4 and index the LEVELS arrays of the backends in LoggerFactory, so their
	 * order must match those arrays.
	 */
	static final int TRACE = 0, DEBUG = 1, INFO = 2, WARN = 3, ERROR = 4;

	abstract boolean isEnabled(int level);

	abstract void write(int level, String message, Throwable t);

	/**
	 * The message is written as given: {} is not replaced here.
	 */
	private void log(int level, String msg, Throwable t) {
		if (isEnabled(level)) {
			write(level, msg, t);
		}
	}

	private void format(int level, String format, Object... args) {
		if (isEnabled(level)) {
			// For example, format "x {} y" with arguments 5 and an exception gives message "x 5 y"
			// and the exception as throwable.
			FormattingTuple tuple = MessageFormatter.arrayFormat(format, args);
			write(level, tuple.getMessage(), tuple.getThrowable());
		}
	}

	public boolean isTraceEnabled() { return isEnabled(TRACE); }

	public boolean isDebugEnabled() { return isEnabled(DEBUG); }

	public boolean isInfoEnabled() { return isEnabled(INFO); }

	public boolean isWarnEnabled() { return isEnabled(WARN); }

	public boolean isErrorEnabled() { return isEnabled(ERROR); }

	public void trace(String msg) { log(TRACE, msg, null); }

	/**
	 * Single and double argument forms also end in the varargs format method.
	 */
	public void trace(String format, Object arg) { format(TRACE, format, arg); }

	public void trace(String format, Object arg1, Object arg2) { format(TRACE, format, arg1, arg2); }

	public void trace(String format, Object... args) { format(TRACE, format, args); }

	/**
	 * A call with a String and a Throwable resolves to this overload rather than the Object one,
	 * so the throwable becomes the cause and the message is not formatted.
	 */
	public void trace(String msg, Throwable t) { log(TRACE, msg, t); }

	public void debug(String msg) { log(DEBUG, msg, null); }

	public void debug(String format, Object arg) { format(DEBUG, format, arg); }

	public void debug(String format, Object arg1, Object arg2) { format(DEBUG, format, arg1, arg2); }

	public void debug(String format, Object... args) { format(DEBUG, format, args); }

	public void debug(String msg, Throwable t) { log(DEBUG, msg, t); }

	public void info(String msg) { log(INFO, msg, null); }

	public void info(String format, Object arg) { format(INFO, format, arg); }

	public void info(String format, Object arg1, Object arg2) { format(INFO, format, arg1, arg2); }

	public void info(String format, Object... args) { format(INFO, format, args); }

	public void info(String msg, Throwable t) { log(INFO, msg, t); }

	public void warn(String msg) { log(WARN, msg, null); }

	public void warn(String format, Object arg) { format(WARN, format, arg); }

	public void warn(String format, Object arg1, Object arg2) { format(WARN, format, arg1, arg2); }

	public void warn(String format, Object... args) { format(WARN, format, args); }

	public void warn(String msg, Throwable t) { log(WARN, msg, t); }

	public void error(String msg) { log(ERROR, msg, null); }

	public void error(String format, Object arg) { format(ERROR, format, arg); }

	public void error(String format, Object arg1, Object arg2) { format(ERROR, format, arg1, arg2); }

	public void error(String format, Object... args) { format(ERROR, format, args); }

	public void error(String msg, Throwable t) { log(ERROR, msg, t); }
}

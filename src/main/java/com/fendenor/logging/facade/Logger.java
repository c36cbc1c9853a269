/*
 * Logging API of the facade, matching the method set of SLF4J's Logger: for each of five levels an
 * enabled check, a plain message, formatted messages with one, two or any number of arguments, and
 * a message with a Throwable. AbstractLogger implements it for every backend of LoggerFactory.
 */
package com.fendenor.logging.facade;

/**
 * Logger of the facade. Messages use {} placeholders for the arguments; a Throwable given as the
 * last argument is logged as the cause.
 */
public interface Logger {

	boolean isTraceEnabled();

	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isWarnEnabled();

	boolean isErrorEnabled();

	void trace(String msg);

	void trace(String format, Object arg);

	void trace(String format, Object arg1, Object arg2);

	/**
	 * With a Throwable as the last element, and no placeholder using it, the implementations log
	 * it as the cause.
	 */
	void trace(String format, Object... args);

	void trace(String msg, Throwable t);

	void debug(String msg);

	void debug(String format, Object arg);

	void debug(String format, Object arg1, Object arg2);

	void debug(String format, Object... args);

	void debug(String msg, Throwable t);

	void info(String msg);

	void info(String format, Object arg);

	void info(String format, Object arg1, Object arg2);

	void info(String format, Object... args);

	void info(String msg, Throwable t);

	void warn(String msg);

	void warn(String format, Object arg);

	void warn(String format, Object arg1, Object arg2);

	void warn(String format, Object... args);

	void warn(String msg, Throwable t);

	void error(String msg);

	void error(String format, Object arg);

	void error(String format, Object arg1, Object arg2);

	void error(String format, Object... args);

	void error(String msg, Throwable t);
}

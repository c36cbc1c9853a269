/*
 * Unchecked exception raised when a log directory, configuration file or backend setup fails;
 * every constructor passes straight through to RuntimeException.
 */
package com.fendenor.tafj.logging.helper;

/**
 * 
 * Logging exceptions 
 * 
 */
public class LoggingException extends RuntimeException {


    private static final long serialVersionUID = 3483417100680930537L;


    public LoggingException() {
		super();
	}

	public LoggingException(String message) {
		super(message);
	}

	public LoggingException(String message, Throwable cause) {
		super(message, cause);
	}

	public LoggingException(Throwable cause) {
		super(cause);
	}

}

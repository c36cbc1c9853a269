/*
 * Unchecked exception with an optional message and cause; each of its four constructors passes
 * these straight to RuntimeException, so callers need not declare it.
 */
package com.fendenor.tafj.common.exception;

public class TransAbortException extends RuntimeException {

	private static final long serialVersionUID = -5300083598162229063L;

	public TransAbortException(String message, Throwable cause) {
		super(message, cause);
	}

	public TransAbortException(String message) {
		super(message);
	}

	public TransAbortException(Throwable cause) {
		super(cause);
	}

	public TransAbortException() {
	}

}

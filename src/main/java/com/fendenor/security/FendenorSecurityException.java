/*
 * Unchecked exception carrying a SecurityErrors value, whose message becomes the exception message
 * and whose number getErrorNumber returns.
 */
package com.fendenor.security;

/**
 * Security failure (keystore missing or unreadable); unchecked.
 */
public class FendenorSecurityException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final SecurityErrors error;

	/**
	 * A null error throws NullPointerException at the super call, before the field is set.
	 */
	public FendenorSecurityException(SecurityErrors error) {
		super(error.getMessage());
		this.error = error;
	}

	public FendenorSecurityException(SecurityErrors error, Throwable cause) {
		super(error.getMessage(), cause);
		this.error = error;
	}

	public int getErrorNumber() {
		return error.getErrorNumber();
	}
}

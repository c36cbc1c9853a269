package com.fendenor.security;

/**
 * Errors of the security library, with the error number reported to BASIC code (CALLJ).
 */
public enum SecurityErrors {
	/**
	 * These error numbers reach BASIC code, so an existing number must keep its meaning.
	 */
	ERROR_NO_KEYSTORE_FOUND(201, "No keystore found"),
	ERROR_NULL_KEYSTORE(202, "Keystore is null"),
	ERROR_INVALID_KEYSTORE(203, "Invalid keystore");

	private final int errorNumber;
	private final String message;

	SecurityErrors(int errorNumber, String message) {
		this.errorNumber = errorNumber;
		this.message = message;
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public String getMessage() {
		return message;
	}
}

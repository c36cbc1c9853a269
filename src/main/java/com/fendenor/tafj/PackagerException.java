package com.fendenor.tafj;

/**
 * Raised by the packaging tools (EarfileBuilder) when the arguments or the folders they name
 * cannot be packaged.
 */
public class PackagerException extends Exception {

	/**
	 * A fixed serial version, so serialized instances keep matching this class.
	 */
	private static final long serialVersionUID = 1L;

	public PackagerException(String message) {
		super(message);
	}
}

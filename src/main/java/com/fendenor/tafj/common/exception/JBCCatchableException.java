package com.fendenor.tafj.common.exception;

/**
 * An error raised from BASIC code (TF_ErrorHandling) that a BASIC CATCH_ERROR label may handle;
 * it carries the error id given by the BASIC code.
 */
public class JBCCatchableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String id;

	public JBCCatchableException(String message, String id) {
		super(message);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The raw message, which the subclasses' getMessage() builds on. */
	@Override
	public String getLocalizedMessage() {
		// super.getMessage() bypasses any getMessage override, so this stays the text given to the
		// constructor.
		return super.getMessage();
	}
}

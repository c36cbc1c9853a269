/*
 * Runtime exception that carries a BasicErrors code, an optional cause and optional message
 * parameters, all passed unchanged to the matching StatementRuntimeException constructor.
 */
package com.fendenor.tafj.common.exception;

public class IODeamonRuntimeException extends StatementRuntimeException {

	private static final long serialVersionUID = 2669205678500938592L;

	/**
	 * Create an exception with ErrorCode
	 * @param error
	 */
	public IODeamonRuntimeException(BasicErrors error, Exception e, Object params[] ){
		super(error, e, params);
	}

	public IODeamonRuntimeException(BasicErrors error, Exception e ){
		super(error, e);
	}
	
	/**
	 * Varargs form: a call with only an error code resolves here with an empty parameter array.
	 */
	public IODeamonRuntimeException(BasicErrors error, Object... params  ){
		super(error, params);
	}	
	
}

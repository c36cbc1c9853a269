/*
 * A StatementRuntimeException subtype with no added state; both constructors only forward their
 * arguments to the matching parent constructor.
 */
package com.fendenor.tafj.common.exception;

public class SessionExpirationException extends StatementRuntimeException
{
	private static final long serialVersionUID = -1992959415620213783L;

	public SessionExpirationException(BasicErrors errorCode, Exception e, Object[] params)
	{
		super(errorCode, e, params);
	}
	
	public SessionExpirationException(BasicErrors errorCode, Object... params)
	{
		super(errorCode, params);
	}
}

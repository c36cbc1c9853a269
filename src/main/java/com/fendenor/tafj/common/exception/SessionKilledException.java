/*
 * A StatementRuntimeException subtype adding no state. Its single-argument constructor binds to
 * the parent's varargs form with an empty array, so no stack entry is recorded.
 */
package com.fendenor.tafj.common.exception;

public class SessionKilledException extends StatementRuntimeException
{
	private static final long serialVersionUID = -1436751621425028515L;

	public SessionKilledException(BasicErrors errorCode, Exception e, Object[] params)
	{
		super(errorCode, e, params);
	}
	
	public SessionKilledException(BasicErrors errorCode, Object... params)
	{
		super(errorCode, params);
	}
	
	public SessionKilledException(BasicErrors errorCode)
	{
		super(errorCode);
	}
}

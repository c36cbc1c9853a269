/*
 * Adds no state to StatementRuntimeException. The constructors forward their arguments as is, and
 * super(errorCode) reaches the parent's varargs constructor with no parameters, so its stack
 * starts empty.
 */
package com.fendenor.tafj.common.exception;

public class SessionLogoffException extends StatementRuntimeException
{
    private static final long serialVersionUID = 8850628046383193214L;

    public SessionLogoffException(BasicErrors errorCode, Exception e, Object[] params)
    {
        super(errorCode, e, params);
    }
    
    public SessionLogoffException(BasicErrors errorCode, Object... params)
    {
        super(errorCode, params);
    }
    
    public SessionLogoffException(BasicErrors errorCode)
    {
        super(errorCode);
    }
}

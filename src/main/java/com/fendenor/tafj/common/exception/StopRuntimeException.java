/*
 * A StatementRuntimeException that also carries one arbitrary object. That object is null until
 * setRuntime is called after construction, and getRuntime returns it unchanged; the constructors
 * only forward to the parent.
 */
package com.fendenor.tafj.common.exception;

public class StopRuntimeException extends StatementRuntimeException
{
    private static final long serialVersionUID = -2220666873965066360L;
    private Object runtime = null;

    public StopRuntimeException(BasicErrors errorCode, Exception e, Object[] params)
    {
        super(errorCode, e, params);
    }
    
    public StopRuntimeException(BasicErrors errorCode, Object... params)
    {
        super(errorCode, params);
    }
    
    public void setRuntime(Object r)
    {
        runtime = r;
    }
    
    public Object getRuntime()
    {
        return runtime;
    }

}

/*
 * A deadlock signal built on the stop exception type. Both constructors forward the error code,
 * the optional cause and the parameters unchanged to that parent.
 */
package com.fendenor.tafj.common.exception;

/**
 *
 * All DeadLockRuntimeException Exceptions are created here
 * 
 */
public class DeadLockRuntimeException extends StopRuntimeException {


    private static final long serialVersionUID = -2220666873965066360L;

    public DeadLockRuntimeException(BasicErrors error, Exception e, Object[] errorParams) {
        super(error, e, errorParams);
    }

    public DeadLockRuntimeException(BasicErrors error, Object... errorParams) {
        super(error, errorParams);
    }


}

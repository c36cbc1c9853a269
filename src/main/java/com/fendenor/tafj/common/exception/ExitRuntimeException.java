/*
 * Carries an EXIT statement as a runtime exception. The constructors forward the error code, the
 * optional cause and the parameters straight to the statement exception parent.
 */
package com.fendenor.tafj.common.exception;

/**
 *
 * All ExitRuntimeException Exceptions are created here
 * 
 */
public class ExitRuntimeException extends StatementRuntimeException {
    
    private static final long serialVersionUID = -1324801173551238369L;

    public ExitRuntimeException(BasicErrors error, Exception e, Object[] errorParams) {
        super(error, e, errorParams);
    }

    public ExitRuntimeException(BasicErrors error, Object... errorParams) {
        super(error, errorParams);
    }

}

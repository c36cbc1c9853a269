/*
 * Carries an ABORT statement as a runtime exception. Both constructors pass the error code, the
 * optional cause and the parameters unchanged to the statement exception parent.
 */
package com.fendenor.tafj.common.exception;

/**
 *
 * All ABORTsstatement Exception will be based on this exception
 * 
 */
public class AbortRuntimeException extends StatementRuntimeException {

    private static final long serialVersionUID = 5903133160241748049L;

    public AbortRuntimeException(BasicErrors error, Exception e,
            Object[] params) {
        super(error, e, params);
    }

    public AbortRuntimeException(BasicErrors error, Object... params) {
        super(error, params);
    }

}

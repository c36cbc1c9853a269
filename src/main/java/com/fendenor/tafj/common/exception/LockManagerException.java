/*
 * Reports lock manager failures. Its constructors pass the error code, the optional cause and the
 * parameters unchanged to the statement exception parent.
 */
package com.fendenor.tafj.common.exception;

/**
 *
 * Exception raised on Lock Manager errors
 * 
 */
public class LockManagerException extends StatementRuntimeException {

    private static final long serialVersionUID = -3834481950625653779L;

    public LockManagerException(BasicErrors error, Exception e,
            Object[] params) {
        super(error, e, params);
    }

    public LockManagerException(BasicErrors error, Object... params) {
        super(error, params);
    }

}

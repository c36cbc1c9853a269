/*
 * A database failure exception whose message appends its parameters after the prefixed template
 * instead of formatting them into it.
 */
package com.fendenor.tafj.common.exception;

/**
 *
 * All Database Exceptions are created here
 * 
 */
public class DatabaseRuntimeException extends StatementRuntimeException {
    
    private static final long serialVersionUID = -8969439959016528295L;

    public DatabaseRuntimeException(BasicErrors error, Exception e, Object[] params) {
        super(error, e, params);
    }

    public DatabaseRuntimeException(BasicErrors error, Object... params) {
        super(error, params);
    }
    
    @Override
    public String getMessage() {
        // Any %s placeholders stay literal here. An Exception parameter adds " Details : " and its
        // message, a String adds itself after a space, and other types are dropped;
        // ERROR_DATABASE_INVALID_TABLE with "CUST" gives "TAFJERR-1231: Table not found.  CUST".
        String errorMsg = this.error.getErrorMsg();
        if (this.errorParams != null && this.errorParams.length > 0) {
            for (Object o : this.errorParams) {
                if(o instanceof Exception) {
                    // Append the message of the Exception to our custom error message
                    Exception e = (Exception) o;
                    errorMsg = errorMsg + " " + "Details : " + e.getMessage();
                } else if (o instanceof String) {
                    errorMsg = errorMsg + " " + o.toString();            
                }
            }
        }
        return errorMsg;
    }
}

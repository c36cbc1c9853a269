/*
 * Unchecked wrapper around the common-package SessionExpirationException. The message, string form
 * and basic stack trace all come from the wrapped instance, not from this object.
 */
package com.fendenor.tafj.api.exception;

import java.io.PrintStream;

public class SessionExpirationException extends RuntimeException {

    private static final long serialVersionUID = -1092933610514502339L;
    /**
     * The wrapped exception.
     */
    private com.fendenor.tafj.common.exception.SessionExpirationException wrappedException;

    public SessionExpirationException(com.fendenor.tafj.common.exception.SessionExpirationException wrappedException) {
        // The wrapped instance is kept as given, and each method below reads from it.
        this.wrappedException = wrappedException;
    }

    @Override
    public String getMessage() {
        return wrappedException.getMessage();
    }

    public void printBasicStackTrace(PrintStream ps) {
        wrappedException.printBasicStackTrace(ps);
    }

    public String getBasicStackTrace() {
        return wrappedException.getBasicStackTrace();
    }

    @Override
    public String toString() {
        return wrappedException.toString();
    }

}

package com.fendenor.tafj.common.exception;

/**
 *
 * Invalid JMS Message Exception.
 * 
 */
public class InvalidJMSMessageException extends Exception {

    /**
     * Checked exception, unlike the runtime exceptions around it, so callers must catch or declare
     * it.
     */
    private static final long serialVersionUID = -995442923678246308L;

    /**
     * Creates a new instance of this exception using the specified message
     * @param msg Description
     */
    public InvalidJMSMessageException(String msg) {
        super(msg);
    }

}

/*
 * A checked exception carrying only a message, which callers must declare or catch.
 */
package com.fendenor.tafj.common.exception;

public class TimeOutException extends Exception
{
    private static final long serialVersionUID = 3988318494352122730L;

    public TimeOutException(String message)
    {
        super(message);
    }

}

package com.fendenor.tafj.tools.jee.earfile;

/**
 * A transaction timeout of the server's bean binding: the amount and its unit as read.
 */
public class TransactionTimeout
{
    /**
     * Both values stay the text as read, so nothing here checks that the timeout is a number or
     * that the unit is known.
     */
    private String timeout;
    private String timeoutUnit;

    public String getTimeout()
    {
        return timeout;
    }

    public void setTimeout(String timeout)
    {
        this.timeout = timeout;
    }

    public String getTimeoutUnit()
    {
        return timeoutUnit;
    }

    public void setTimeoutUnit(String timeoutUnit)
    {
        this.timeoutUnit = timeoutUnit;
    }
}

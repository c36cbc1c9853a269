package com.fendenor.tafj.common.exception;

/**
 * Standard SQLSTATE values the data access code tests SQLExceptions against.
 */
public enum SQLState
{
    /**
     * SQLSTATE class 08 is connection errors; 08003 means the connection does not exist.
     */
    CONNECTION_DOES_NOT_EXIST("08003");

    private final String value;

    private SQLState(String value)
    {
        this.value = value;
    }

    public String stringValue()
    {
        return value;
    }
}

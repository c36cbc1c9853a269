/*
 * Lists SQL error conditions as constants pairing a numeric code with a message; the constructor
 * stores both and the two getters return them unchanged. There is no formatted-message method
 * here, so no prefix is ever added.
 */
package com.fendenor.tafj.common.exception;

public enum SQLErrors
{
    CONNECTION_IS_CLOSED(0, "The connection is closed."),
    NOWAIT_ERROR(1222,"NO WAIT Error.Lock request time out period exceeded"),
    STRING_CAT_TOO_LONG(8152,	"String concatenation is too long."),
    FETCH_OUT_OF_SEQUENCE_ERROR(16930,"The requested row is not in the fetch buffer."),
    SELECT_TABLE_OR_VIEW_DOES_NOT_EXIST(942,"Select table or view doesnot exists."),
    /**
     * Uses a different code from SELECT_TABLE_OR_VIEW_DOES_NOT_EXIST but the same text, so the
     * message alone cannot tell the two apart.
     */
    SELECT_TABLE_OR_VIEW_DOES_NOT_EXIST_H2(42102,"Select table or view doesnot exists."),
    CONSTRAINT_VIOLATION_ERROR(2627,"Constraint Violation error."),
    VALUE_TOO_LARGE_FOR_COLUMN(244,"Value is too large for column."),
    DROP_TABLE_OR_VIEW_DOES_NOT_EXIST(3701,"Drop table or view doesnot exists."),
    TABLE_ALREADY_EXIST_ERROR(2714,"The table or view already exists.");
    
    private final long internalErrorCode;
    private final String SQLExceptionMsg;
    
    private SQLErrors(long internalErrorCode, String msg)
    {
        this.internalErrorCode = internalErrorCode;
        this.SQLExceptionMsg = msg;
    }
    
    public long getSQLErrorNum()
    {
        return internalErrorCode;
    }
    
    public String getSQLErrorMsg()
    {
        return this.SQLExceptionMsg;
    }
}

package com.fendenor.tafj.cache;

/**
 * Enum class for cache error messages code prefixed with TEMN-ERROR-nnnn:
 */
public enum CacheErrors {

    /**
     * Codes run from 3000 upward with 3999 kept for the unknown case; getErrorMsg renders this one
     * as "TEMN-ERROR-3000: Error: Put Exception.".
     */
    ERROR_PUT               (3000, "Error: Put Exception."),
    ERROR_REMOVE            (3001, "Error: Remove Exception."),
    ERROR_CLEAR             (3002, "Error: Clear Exception."),
    ERROR_TNX_START         (3003, "Error: TransactionStart Exception."),
    ERROR_TNX_END           (3004, "Error: TransactionEnd Exception."),
    ERROR_TNX_ABORT         (3005, "Error: TransactionAbort Exception."),
    ERROR_INCORRECT_DBPARAMS(3006, "Error: Invalid DBParams Exception."),
    ERROR_CONNECTION_ERROR  (3007, "Error: Database connection Exception."),
    ERROR_QUERY             (3008, "Error: Query problem."),
    ERROR_GET               (3009, "Error: Get Exception."),
    /**
     * Catch-all code, set apart from the sequential range so new codes can be added below it.
     */
    UNKNOWNERROR            (3999, "Error Unknown.");

    private final String value;

    /**
     * The internal error number
     */
    private final int internalErrorNum;

    /**
     * The error message prefix
     */
    private static final String TEMNERRORPREFIX = "TEMN-ERROR-";

    /**
     * Constructor for Cache Errors.
     * @param internalErrorNum
     * @param value
     */
    CacheErrors(final int internalErrorNum, final String value) {
        this.value = value;
        this.internalErrorNum = internalErrorNum;
    }

    /**
     * Get the Error string.
     * @return the Error string.
     */
    public String stringValue() {
        return value;
    }

    /**
     * Get the internal error number.
     * @return the internal error number.
     */
    public int getInternalErrorNum() {
        return internalErrorNum;
    }

    /**
     * Get the error message.
     * @return the error message.
     */
    public String getErrorMsg() {
        // The built message may be used as a String.format pattern by CacheException, so a literal
        // percent sign in a value would need escaping.
        return TEMNERRORPREFIX + internalErrorNum + ": " + value;
    }

}

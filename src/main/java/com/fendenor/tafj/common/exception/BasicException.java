package com.fendenor.tafj.common.exception;

/**
 * Exception Management in TAFJ
 * All errors of TAFJ inherits this class
 */
public class BasicException extends RuntimeException {

    private static final long serialVersionUID = 2551117304902276724L;

    /**
     * Stays -1 only if a subclass skips both constructors; each constructor sets it from the
     * error.
     */
    private int errorNumber = -1;

    protected Object[] errorParams = null;

    protected BasicErrors error = null;

    /**
     * Error constructor
     * This is used to build an error with some parameters
     * @param error the error itself
     * @param e an exception attached to TAFJException
     * @param errorParams - any Parameters
     */
    public BasicException(BasicErrors error, Exception e, Object... errorParams) {
        // initCause may be called once only, so a subclass must not set the cause again.
        super.initCause(e);
        this.error = error;
        // Throws NullPointerException when error is null, because the number is read at
        // construction.
        this.errorNumber = this.error.getInternalErrorNum();
        this.errorParams = errorParams;
    }

    /**
     * Error constructor
     * This is used to build an error with some parameters
     * @param error the error itself
     * @param errorParams - any Parameters
     */
    public BasicException(BasicErrors error, Object... errorParams) {
        this.error = error;
        this.errorNumber = this.error.getInternalErrorNum();
        this.errorParams = errorParams;
    }

    /**
     * Return Error Number. For tracking is a given TAFJException is unique
     * @return error number
     */
    public int getErrorNumber() {
        return this.errorNumber;
    }

    @Override
    public String getMessage() {
        // With no params the %s placeholders are returned as they are, not formatted.
        String errorMsg = this.error.getErrorMsg();
        if (this.errorParams != null && this.errorParams.length > 0) {
            // Extra params are ignored, but too few for the placeholders throw
            // MissingFormatArgumentException.
            errorMsg = (String.format(errorMsg, this.errorParams));
        }
        return errorMsg;
    }

}

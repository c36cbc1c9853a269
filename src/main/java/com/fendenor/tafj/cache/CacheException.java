package com.fendenor.tafj.cache;

/**
 * Thrown when there is an error while accessing a data structure element.
 */
public class CacheException extends RuntimeException {

    /**
     * Fixed serial id keeps serialized instances compatible while the fields stay the same.
     */
    private static final long serialVersionUID = -8123793935536773656L;

    /**
     * The Internal error number for a processing exception.
     */
    private int errorNumber = -1;

    /** the error parameters that are to be replaced **/
    protected Object[] errorParams = null;

    /**
     * Every constructor dereferences error, so passing null throws NullPointerException during
     * construction.
     */
    protected CacheErrors error = null;

    /**
     * The constructor with processing exception.
     * @param error
     * @param cause
     */
    public CacheException(final CacheErrors error, final Exception cause) {
        // initCause may be called only once per throwable; the cause is set here rather than
        // through a super constructor.
        super.initCause(cause);
        this.error = error;
        this.errorNumber = this.error.getInternalErrorNum();
    }

    /**
     * The constructor with processing exception and error params.
     * @param errorParams
     * @param error
     * @param cause
     */
    public CacheException(final CacheErrors error, final Exception cause, final Object... errorParams) {
        // Sets the cause exactly once, as in the other cause-taking constructor.
        super.initCause(cause);
        this.error = error;
        this.errorNumber = this.error.getInternalErrorNum();
        // Kept as given; used as format arguments in getMessage.
        this.errorParams = errorParams;
    }

    /**
     * The constructor with error params.
     * @param errorParams
     * @param error
     */
    public CacheException(final CacheErrors error, final Object... errorParams) {
        // No cause is set here, so getCause returns null unless initCause is called later.
        this.error = error;
        this.errorNumber = this.error.getInternalErrorNum();
        this.errorParams = errorParams;
    }

    /**
     * @return the internal error number
     */
    public int getErrorNumber() {
        return errorNumber;
    }

    /**
     * @return String - message describing the exception
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        // Built from the error code on every call rather than stored.
        String errorMsg = error.getErrorMsg();
        // Formatting runs only when parameters exist, so a message containing a percent sign is
        // not reformatted when there are none.
        if (errorParams != null && errorParams.length > 0) {
            // Placeholders in the message are filled from errorParams; extra parameters are
            // ignored, while missing ones make String.format throw.
            errorMsg = String.format(errorMsg, errorParams);
        }
        return errorMsg;
    }
}

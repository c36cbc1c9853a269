package com.fendenor.tafj.cache;

/**
 * A cache function is not supported by a particular implementation of the cache
 */
public class CacheFunctionNotSupportedException extends Exception {

    /**
     * Fixed serial id keeps serialized instances compatible.
     */
    private static final long serialVersionUID = -7603292829532349712L;

    /**
     * Construct the Exception with the error string
     *
     * @param errorString -
     *            ErrorString Can print an more informative string
     */
    public CacheFunctionNotSupportedException(String errorString) {
        // Checked exception, so callers must catch or declare it, unlike the unchecked
        // CacheException.
        super(errorString);
    }

}

/*
 * Stand-in for com.fendenor.tocf.ofsml.OfsmlRequest of the maker's OFSML product (see
 * OfsmlFormatter): an OFS request read from its XML form. Only the members OFSMLMessageFormatter
 * calls are here. The request is valid when the document holds a non-empty <ofsRequest> element;
 * otherwise it carries an error code and message.
 */
package com.fendenor.tocf.ofsml;

public class OfsmlRequest {

    private final String ofsString;
    private final String errorCode;
    private final String errorMessage;

    OfsmlRequest(String ofsString, String errorCode, String errorMessage) {
        this.ofsString = ofsString;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isValid() {
        return errorCode == null;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The OFS request in its plain text form. */
    public String toOfsString() {
        return ofsString;
    }
}

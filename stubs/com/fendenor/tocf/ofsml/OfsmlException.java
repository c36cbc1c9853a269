/*
 * Stand-in for com.fendenor.tocf.ofsml.OfsmlException of the maker's OFSML product, which is not
 * part of the code base nor served by a registry: thrown when an OFSML document can't be read or
 * a response can't be written.
 */
package com.fendenor.tocf.ofsml;

public class OfsmlException extends Exception {

    private static final long serialVersionUID = 1L;

    public OfsmlException(String message, Throwable cause) {
        super(message, cause);
    }
}

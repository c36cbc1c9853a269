/*
 * Wraps any Exception as the cause of an IOException.
 */
package com.fendenor.api.exceptions;

import java.io.IOException;

public class T24IOException extends IOException {

    private static final long serialVersionUID = 8705460442984131082L;

    public T24IOException(Exception e) {
    	 super(e);
    }
    
    
}

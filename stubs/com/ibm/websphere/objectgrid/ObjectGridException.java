/*
 * Stand-in for the WebSphere eXtreme Scale client API (com.ibm.websphere.objectgrid), which is not
 * served by any public repository. Only the members that TAFJWASCache and WebsphereFactory call are
 * here; grids and their maps are kept in memory in this JVM.
 */
package com.ibm.websphere.objectgrid;

public class ObjectGridException extends Exception {

    private static final long serialVersionUID = 1L;

    public ObjectGridException(String message) {
        super(message);
    }

    public ObjectGridException(String message, Throwable cause) {
        super(message, cause);
    }
}

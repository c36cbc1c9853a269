/*
 * Stand-in for the WebSphere eXtreme Scale client API (com.ibm.websphere.objectgrid), which is not
 * served by any public repository. Only the members that TAFJWASCache and WebsphereFactory call are
 * here; grids and their maps are kept in memory in this JVM.
 */
package com.ibm.websphere.objectgrid.plugins;

import com.ibm.websphere.objectgrid.ObjectGridException;

/** Thrown when a session cannot be opened on a grid. */
public class TransactionCallbackException extends ObjectGridException {

    private static final long serialVersionUID = 1L;

    public TransactionCallbackException(String message) {
        super(message);
    }
}

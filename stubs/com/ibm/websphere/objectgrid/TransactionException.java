/*
 * Stand-in for the WebSphere eXtreme Scale client API (com.ibm.websphere.objectgrid), which is not
 * served by any public repository. Only the members that TAFJWASCache and WebsphereFactory call are
 * here; grids and their maps are kept in memory in this JVM.
 */
package com.ibm.websphere.objectgrid;

/** Thrown when the implicit transaction of a map operation cannot commit, e.g. a duplicate insert. */
public class TransactionException extends ObjectGridException {

    private static final long serialVersionUID = 1L;

    public TransactionException(String message) {
        super(message);
    }
}

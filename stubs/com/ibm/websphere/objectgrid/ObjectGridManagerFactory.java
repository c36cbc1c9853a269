/*
 * Stand-in for the WebSphere eXtreme Scale client API (com.ibm.websphere.objectgrid), which is not
 * served by any public repository. Only the members that TAFJWASCache and WebsphereFactory call are
 * here; grids and their maps are kept in memory in this JVM.
 */
package com.ibm.websphere.objectgrid;

/** Hands out the one ObjectGridManager of this process. */
public final class ObjectGridManagerFactory {

    private static final ObjectGridManager MANAGER = new ObjectGridManager();

    private ObjectGridManagerFactory() {
    }

    public static ObjectGridManager getObjectGridManager() {
        return MANAGER;
    }
}

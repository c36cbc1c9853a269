/*
 * Stand-in for the WebSphere eXtreme Scale client API (com.ibm.websphere.objectgrid), which is not
 * served by any public repository. Only the members that TAFJWASCache and WebsphereFactory call are
 * here; grids and their maps are kept in memory in this JVM.
 */
package com.ibm.websphere.objectgrid;

import com.ibm.websphere.objectgrid.plugins.TransactionCallbackException;

import java.util.Map;

/** A client's handle on a grid. destroy() ends the handle; the grid's data stays. */
public class ObjectGrid {

    private final String name;
    private final Map<String, ObjectMap> maps;
    private volatile boolean destroyed = false;

    ObjectGrid(String name, Map<String, ObjectMap> maps) {
        this.name = name;
        this.maps = maps;
    }

    public Session getSession() throws ObjectGridException, TransactionCallbackException {
        if (destroyed) {
            throw new TransactionCallbackException("ObjectGrid " + name + " has been destroyed");
        }
        return new Session(maps);
    }

    public void destroy() {
        destroyed = true;
    }
}

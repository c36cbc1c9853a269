/*
 * Stand-in for the WebSphere eXtreme Scale client API (com.ibm.websphere.objectgrid), which is not
 * served by any public repository. Only the members that TAFJWASCache and WebsphereFactory call are
 * here; grids and their maps are kept in memory in this JVM.
 */
package com.ibm.websphere.objectgrid;

import java.util.Map;

/** A session on a grid; each map operation commits on its own. */
public class Session {

    private final Map<String, ObjectMap> maps;
    private boolean closed = false;

    Session(Map<String, ObjectMap> maps) {
        this.maps = maps;
    }

    public ObjectMap getMap(String mapName) throws ObjectGridException {
        if (closed) {
            throw new ObjectGridException("Session is closed", null);
        }
        if (mapName == null) {
            throw new ObjectGridException("No map name given", null);
        }
        // Any name makes a map here; the product accepts only maps defined for the grid.
        return maps.computeIfAbsent(mapName, ObjectMap::new);
    }

    public void close() {
        closed = true;
    }
}

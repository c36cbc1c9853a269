/*
 * Stand-in for the WebSphere eXtreme Scale client API (com.ibm.websphere.objectgrid), which is not
 * served by any public repository. Only the members that TAFJWASCache and WebsphereFactory call are
 * here; grids and their maps are kept in memory in this JVM.
 */
package com.ibm.websphere.objectgrid;

/** A client connection to the catalog servers at the given endpoints. */
public class ClientClusterContext {

    private final String catalogServerEndpoints;

    ClientClusterContext(String catalogServerEndpoints) {
        this.catalogServerEndpoints = catalogServerEndpoints;
    }

    String getCatalogServerEndpoints() {
        return catalogServerEndpoints;
    }
}

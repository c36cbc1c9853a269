/*
 * Stand-in for the WebSphere eXtreme Scale client API (com.ibm.websphere.objectgrid), which is not
 * served by any public repository. Only the members that TAFJWASCache and WebsphereFactory call are
 * here; grids and their maps are kept in memory in this JVM.
 */
package com.ibm.websphere.objectgrid;

import com.ibm.websphere.objectgrid.security.config.ClientSecurityConfiguration;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connects clients to grids. The grids live in this JVM, one per catalog endpoint list and grid
 * name, so every client connected to the same endpoints and grid sees the same maps.
 */
public class ObjectGridManager {

    private final CatalogDomainManager catalogDomainManager = new CatalogDomainManager();
    private final Map<String, Map<String, ObjectMap>> grids = new ConcurrentHashMap<>();

    ObjectGridManager() {
    }

    public CatalogDomainManager getCatalogDomainManager() {
        return catalogDomainManager;
    }

    /**
     * Ignores securityProps and overRideObjectGridXml and contacts no server; the product applies
     * both and fails when the catalog servers are unreachable.
     */
    public ClientClusterContext connect(String catalogServerEndpoints, ClientSecurityConfiguration securityProps,
            URL overRideObjectGridXml) throws ObjectGridException {
        if (catalogServerEndpoints == null || catalogServerEndpoints.trim().isEmpty()) {
            throw new ObjectGridException("No catalog server endpoints given", null);
        }
        return new ClientClusterContext(catalogServerEndpoints.trim());
    }

    public ObjectGrid getObjectGrid(ClientClusterContext context, String objectGridName) throws ObjectGridException {
        if (context == null || objectGridName == null) {
            throw new ObjectGridException("No cluster context or grid name given", null);
        }
        Map<String, ObjectMap> maps = grids.computeIfAbsent(context.getCatalogServerEndpoints() + "/" + objectGridName,
                k -> new ConcurrentHashMap<>());
        return new ObjectGrid(objectGridName, maps);
    }
}

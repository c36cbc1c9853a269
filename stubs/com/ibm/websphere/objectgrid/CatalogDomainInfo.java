/*
 * Stand-in for the WebSphere eXtreme Scale client API (com.ibm.websphere.objectgrid), which is not
 * served by any public repository. Only the members that TAFJWASCache and WebsphereFactory call are
 * here; grids and their maps are kept in memory in this JVM.
 */
package com.ibm.websphere.objectgrid;

import com.ibm.websphere.objectgrid.security.config.ClientSecurityConfiguration;

/** The endpoints and client security settings of one catalog service domain. */
public class CatalogDomainInfo {

    private final String clientCatalogServerEndpoints;
    private final ClientSecurityConfiguration clientSecurityConfiguration;

    CatalogDomainInfo(String clientCatalogServerEndpoints, ClientSecurityConfiguration clientSecurityConfiguration) {
        this.clientCatalogServerEndpoints = clientCatalogServerEndpoints;
        this.clientSecurityConfiguration = clientSecurityConfiguration;
    }

    public String getClientCatalogServerEndpoints() {
        return clientCatalogServerEndpoints;
    }

    public ClientSecurityConfiguration getClientSecurityConfiguration() {
        return clientSecurityConfiguration;
    }
}

/*
 * Stand-in for the WebSphere eXtreme Scale client API (com.ibm.websphere.objectgrid), which is not
 * served by any public repository. Only the members that TAFJWASCache and WebsphereFactory call are
 * here; grids and their maps are kept in memory in this JVM.
 */
package com.ibm.websphere.objectgrid;

/**
 * The catalog service domains known to this process. Domains are defined by an application server;
 * a plain JVM defines none, so getDomainInfo returns null for every name there.
 */
public class CatalogDomainManager {

    public CatalogDomainInfo getDomainInfo(String domainName) {
        return null;
    }
}

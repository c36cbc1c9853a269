/*
 * Stand-in for the WebSphere eXtreme Scale client API (com.ibm.websphere.objectgrid), which is not
 * served by any public repository. Only the members that TAFJWASCache and WebsphereFactory call are
 * here; grids and their maps are kept in memory in this JVM.
 */
package com.ibm.websphere.objectgrid.security.config;

/** Client security settings of a catalog domain; this in-memory stand-in carries none. */
public interface ClientSecurityConfiguration {
}

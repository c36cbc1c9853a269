package com.fendenor.tafj.jee.client;

/**
 * 
 * The supported application server provider - for EJB clients only.<BR/>
 * This is used to ease the initialization of the right context factory while setting up the EJB context -
 * it is used by {@link TAFJJEEClientFactory} in getEjbClient().
 * 
 */
public enum AppServerProvider {

    /**
     * Ports are kept as strings because clients combine them straight into provider URLs; WEBLOGIC
     * and JBOSS7EAP use one port for both HTTP and EJB.
     */
    JBOSS("8080", "1099"), WEBLOGIC("7001", "7001"), WEBSPHERE("9080", "2809"), JBOSS6EAP("8080", "4447"), JBOSS7EAP(
            "8080", "8080");

    private final String defaultHttpPort;

    private final String defaultEJBPort;

    private final String defaultHost;

    private AppServerProvider(String defaultHttpPort, String defaultEJBPort) {
        this.defaultHttpPort = defaultHttpPort;
        this.defaultEJBPort = defaultEJBPort;
        // Every provider gets the same default host; only the ports differ between constants.
        defaultHost = "localhost";
    }

    /**
     * @return the defaultHttpPort
     */
    public String getDefaultHttpPort() {
        return defaultHttpPort;
    }

    /**
     * @return the defaultEJBPort
     */
    public String getDefaultEJBPort() {
        return defaultEJBPort;
    }

    /**
     * @return the defaultHost
     */
    public String getDefaultHost() {
        return defaultHost;
    }

}

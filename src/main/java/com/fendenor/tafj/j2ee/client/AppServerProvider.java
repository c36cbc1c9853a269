package com.fendenor.tafj.j2ee.client;

/**
 * Application server providers enumeration. Provides the default values of the hostname and the port (http port and EJB port) for each app server.
 */
public enum AppServerProvider {

	/**
	 * Ports are kept as strings because they are concatenated straight into provider URLs and
	 * endpoint URLs. WEBLOGIC uses the same port for HTTP and EJB.
	 */
	JBOSS("8080", "1099"), WEBLOGIC("7001", "7001"), WEBSPHERE("9080", "2809"), JBOSS7("8080", "4447");

	private final String defaultHttpPort;
	private final String defaultEJBPort;
	private final String defaultHost;

	private AppServerProvider(String defaultHttpPort, String defaultEJBPort){
		this.defaultHttpPort = defaultHttpPort;
		this.defaultEJBPort = defaultEJBPort;
		this.defaultHost = "localhost";
	}

	public String getDefaultHttpPort() {
		return defaultHttpPort;
	}

	public String getDefaultEJBPort() {
		return defaultEJBPort;
	}
	
	public String getDefaultHost() {
		return defaultHost;
	}
}

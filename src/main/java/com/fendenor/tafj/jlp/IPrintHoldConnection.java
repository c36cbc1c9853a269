package com.fendenor.tafj.jlp;

import javax.resource.cci.Connection;

/**
 * Connection handle that also exposes the hold report operations, so callers can route them
 * through JCA or a local instance alike.
 */
public interface IPrintHoldConnection extends Connection, TAFJHoldReport {
	/**
	 * Connects this instance to the plugin's server with the given credentials
	 * @throws Exception
	 */
	public void connect(PluginTypes pluginType, String user, String password, String host, String port) throws Exception;
	
	public void destroy() throws Exception;
}

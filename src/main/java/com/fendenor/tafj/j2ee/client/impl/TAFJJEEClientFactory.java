package com.fendenor.tafj.j2ee.client.impl;

import com.fendenor.tafj.j2ee.client.AppServerProvider;
import com.fendenor.tafj.j2ee.client.TAFJJEEClient;

import java.util.Map;

public class TAFJJEEClientFactory {

	/**
	 * Static factory only, and never instantiated.
	 */
	private TAFJJEEClientFactory(){
		
	}
	
	/**
	 * Returns EJBClient with the default hostname and port.
	 * This version is targeted only for default (localhost) access; for remote access other getEJBClient methods must be used
	 * @param appServerProvider Use AppServerProvider enum to indicate the application server (and its default EJB port).
	 * @return EJBClient implementation for passed in parameters, null if no valid AppServerProvider is used. 
	 */
	public static TAFJJEEClient getEjbClient(AppServerProvider appServerProvider){
		AbstractEjbClient client = null;
		// A null provider makes this switch throw NullPointerException. The default branch leaves
		// client null.
		switch(appServerProvider){
		case JBOSS:
			client = new JBossClient();
			break;
		case WEBLOGIC:
			client = new WeblogicClient();
			break;
		case WEBSPHERE:
			client = new WebsphereClient();
			break;
		case JBOSS7:
			client = new JBoss7Client();
			break;
		default:

		}
		return client;
	}

	/**
	 * Returns EJBClient with the passed in hostname and port.
	 * This version is targeted only for remote access; for local access other getEJBClient methods can be used
	 * @param appServerProvider Use AppServerProvider enum to indicate the application server (and its default EJB port).
	 * @param hostname Hostname of the application server.
	 * @param port Port number of the application server.
	 * @return EJBClient implementation for passed in parameters, null if no valid AppServerProvider is used. 
	 */
	public static TAFJJEEClient getEjbClient(AppServerProvider appServerProvider, String hostname, String port){
		TAFJJEEClient client = null;
		// Each client is created before its setters run. A null hostname or port is ignored,
		// leaving setUpContext to fill in the provider defaults.
		switch(appServerProvider){
		case JBOSS:
			client = new JBossClient();
			client.setHostname(hostname);
			client.setPort(port);
			break;
		case WEBLOGIC:
			client = new WeblogicClient();
			client.setHostname(hostname);
			client.setPort(port);
			break;
		case WEBSPHERE:
			client = new WebsphereClient();
			client.setHostname(hostname);
			client.setPort(port);
			break;			
		case JBOSS7:
			client = new JBoss7Client();
			client.setHostname(hostname);
			client.setPort(port);
			break;
		default:

		}
		return client;
	}

	/**
	 * Returns EJBClient built from the given initial context factory, provider URL and additional context properties.
	 * @param initialContextFactory
	 * @param providerUrl
	 * @param contextProperties
	 * @return EJBClient implementation for passed in parameters.
	 */
	public static TAFJJEEClient getEjbClient(String initialContextFactory, String providerUrl, Map<Object, Object> contextProperties){
		// The returned client has no bean names. Cast it to EJBClient and set both names before
		// calling it.
		return new CustomEJBClient(initialContextFactory, providerUrl, contextProperties);
	}

	/**
	 * Returns WebServiceClient for TAFJ service.
	 * @param hostname
	 * @param port
	 * @return WebServiceClient implementation for passed in parameters.
	 */
	public static TAFJJEEClient getWebServiceClient(String hostname, String port){
		// AxisClient has no fallback host or port. Whatever is set here goes straight into the
		// endpoint URLs.
		AxisClient clientWS = new AxisClient();
		clientWS.setHostname(hostname);
		clientWS.setPort(port);
		return clientWS;
	}	
}

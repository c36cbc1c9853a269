/*
 * Produces TAFJWASCache instances: it connects a client to the grid named by system properties,
 * then opens the map named by the cache parameters on a new session. Host/port, grid and domain
 * names are read once, when the class loads. Each getCache call makes a fresh connection under a
 * class-wide lock, so concurrent calls run one after another. connectClient picks the connection
 * path. In app-server mode the catalog endpoints and security settings come from the configured
 * catalog domain. Otherwise the fixed host/port string is used with no security configuration.
 */
package com.fendenor.tafj.cache.impl;

import com.ibm.websphere.objectgrid.CatalogDomainInfo;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.plugins.TransactionCallbackException;
import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.Log;

import java.net.URL;

/**
 * Specific implementation for websphere cache.
 */

public class WebsphereFactory implements Log {

	/**
	 * Parsed with Boolean's string constructor, so only "true", in any letter case, turns
	 * app-server mode on; the default is off.
	 */
	private static boolean appServerMode = new Boolean(System.getProperty("temn.tafj.appserver.mode",
			"false"));

	private static final String HOST_PORT= System.getProperty(CacheConstants.KEY_PROP_WAS_OG_HOST_PORT, 
			CacheConstants.DEFAULT_WAS_OG_HOST_PORT);
	
	private static final String GRID_NAME= System.getProperty(CacheConstants.KEY_PROP_WAS_OG_GRID_NAME, 
			CacheConstants.DEFAULT_WAS_OG_GRID_NAME);
	
	private static final String DOMAIN_NAME= System.getProperty(CacheConstants.KEY_PROP_WAS_OG_DOMAIN_NAME, 
			CacheConstants.DEFAULT_WAS_OG_DOMAIN_NAME);


	public static ITAFJCache  getCache(CacheParameters params) {
		TAFJWASCache result = null;

		String cacheName = params.getCacheName();

		if (logger.isDebugEnabled()) logger.debug("Getting cache: " + cacheName);
		ObjectMap map = null;

		// Locks the class so that connection and map lookup for one cache do not interleave with
		// another caller's.
		synchronized (WebsphereFactory.class) {

			String catalogEndpoints = HOST_PORT;

			ObjectGrid grid = null;
			try {
				if (logger.isInfoEnabled()) {
					logger.info( "Connecting with Grid: " +GRID_NAME + " HOST:PORT " + HOST_PORT);
				}
				grid = connectClient(catalogEndpoints , GRID_NAME);
			} catch (ObjectGridException e1) {
				logger.error("Error in WebsphereFactory.getCache with cache: " + cacheName, e1);
				// A connection failure gives callers null. A failure while opening the map also
				// ends in null, because result is still unset.
				return null;
			}
			try {
				// A new session is opened just to look up the map, and the session is not kept
				// here.
				map = grid.getSession().getMap(cacheName);
				result = new TAFJWASCache(params, grid, map);

				if (logger.isInfoEnabled()) {
					logger.info("Got map for cache: " + cacheName + " map: " + map);
				}

			} catch (TransactionCallbackException e) {
				logger.error("Error in WebsphereFactory.getCache w Transaction with cache: " + cacheName, e);
			} catch (ObjectGridException e) {
				logger.error("Error in WebsphereFactory.getCache w getting map with cache: " + cacheName, e);
			}

			return result;
		} // synch block
	}
	
	
	private static ObjectGrid connectClient(String catalogEndpoints, String gridName) throws ObjectGridException {
		ObjectGrid grid = null;

		try {
			ObjectGridManager ogManager = ObjectGridManagerFactory.getObjectGridManager();
			if (ogManager == null) {
				throw new IllegalStateException("ObjectGridManager null");
			}

			CatalogDomainInfo domainInfo = null;
			if (ogManager.getCatalogDomainManager() != null) {
				if (logger.isInfoEnabled()) {
					logger.info( "Getting CatalogDomainInfo for domain: " + DOMAIN_NAME);
				}
				domainInfo = ogManager.getCatalogDomainManager().getDomainInfo(DOMAIN_NAME);
			}

			// App-server mode needs domain information. Without a catalog domain manager, or with
			// an unknown domain, an IllegalStateException is thrown, and since it is not an
			// ObjectGridException it escapes both this method and getCache.
			if(domainInfo==null && appServerMode){
				throw new IllegalStateException("Domain not configured");
			}

			if(appServerMode){
				if (logger.isInfoEnabled()) {
					logger.info( "Connecting with domain manager in app server mode for domain: " + DOMAIN_NAME);
				}
				// Endpoints and client security settings are taken from the domain; the
				// catalogEndpoints argument is not used on this path.
				ClientClusterContext ccContext = ogManager.connect(domainInfo.getClientCatalogServerEndpoints(),
						domainInfo.getClientSecurityConfiguration(), (URL) null);
				grid = ogManager.getObjectGrid(ccContext, gridName);
				if (logger.isInfoEnabled()) {
					logger.info( "Connected with domain manager in app server mode for domain: " + DOMAIN_NAME);
				}
				return grid;
			}
			else {
				if (logger.isInfoEnabled()) {
					logger.info( "Connecting without domain manager");
				}
				// Connects with the host/port string alone, passing null for both the security
				// configuration and the override URL.
				ClientClusterContext ccContext = ogManager.connect(catalogEndpoints, null, null);
				grid = ObjectGridManagerFactory.getObjectGridManager().getObjectGrid(ccContext, gridName);
				if (logger.isInfoEnabled()) {
					logger.info( "Connected without domain manager");
				}
				return grid;
			}


		} catch (ObjectGridException e) {
			// Rewraps the failure so that the message carries the endpoint string that was passed
			// in.
			throw new ObjectGridException("Unable to connect to catalog server at endpoints:" + catalogEndpoints, e);
		}

	}

}

/*
 * Hands out ITAFJCache wrappers around Infinispan caches, taken either from an embedded clustered
 * DefaultCacheManager (getCache) or from a Hot Rod RemoteCacheManager (getRemoteCache). Each
 * manager is held in a static field and is created lazily, under the class lock, by the first call
 * of its method. It is then reused for every later cache name. Both methods wrap the cache in a
 * TAFJJbossCache together with the caller's CacheParameters, and both return null when the manager
 * yields no cache.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.Log;
import com.fendenor.tafj.cache.TAFJCacheFactory;

import org.infinispan.Cache;
import org.infinispan.client.hotrod.RemoteCache;
import org.infinispan.client.hotrod.RemoteCacheManager;
import org.infinispan.client.hotrod.configuration.ConfigurationBuilder;
import org.infinispan.configuration.cache.CacheMode;
import org.infinispan.configuration.cache.Configuration;
import org.infinispan.configuration.global.GlobalConfiguration;
import org.infinispan.configuration.global.GlobalConfigurationBuilder;
import org.infinispan.manager.DefaultCacheManager;

/**
 * This class is responsible for constructing the cache managers and handing out cache objects,
 * either from an embedded clustered cache manager or from a remote (Hot Rod) cache manager.
 */
@SuppressWarnings("unchecked")
public class JbossFactory implements Log
{

    private static DefaultCacheManager cacheManager = null;
    /**
     * Lifespan in milliseconds for every entry of the embedded caches: 14400000 ms / 1000 / 3600 =
     * 4 hours, after which an entry expires however often it was read.
     */
    private static final long ENTRY_LIFESPAN = 14400000;
    private static RemoteCacheManager remoteCacheManager = null;



    /**
     * Host and port are read from the cache properties on every call, but they are used only when
     * the remote manager does not exist yet. A port that is not an integer makes Integer.parseInt
     * throw NumberFormatException out of this method, because nothing here catches it.
     */
    public static ITAFJCache getRemoteCache(CacheParameters cacheParameters)
    {
        String host = TAFJCacheFactory.getCacheProperties().getProperty(CacheConstants.KEY_PROP_JBOSS_JDG_HOST, CacheConstants.DEFAULT_JBOSS_JDG_HOST);
        String port = TAFJCacheFactory.getCacheProperties().getProperty(CacheConstants.KEY_PROP_JBOSS_JDG_PORT, CacheConstants.DEFAULT_JBOSS_JDG_PORT);
        TAFJJbossCache taFJCache = null;
        String cacheName = cacheParameters.getCacheName();

    	if(logger.isInfoEnabled())
               logger.info("JbossFactory getting cache: " + cacheName + " on host/port: " + host + "/" + port);
    
    	// The remote manager is built once from the first call's host and port and then shared by
    	// every later call, whatever the properties say by then. This check runs under the class
    	// lock.
    	Object cache = null;

        synchronized (JbossFactory.class)
        {
    	if (remoteCacheManager == null) {
    		 ConfigurationBuilder builder = new ConfigurationBuilder();
             builder.addServer().host(host)
                     .port(Integer.parseInt(port));
             remoteCacheManager = new RemoteCacheManager(builder.build());
             
             
    	}
    	
        	// A null result leaves taFJCache null, so the caller gets null rather than an
        	// exception.
        	RemoteCache remoteCache = remoteCacheManager.getCache(cacheName);
            if (logger.isDebugEnabled())
                logger.debug("Got cache: " + cacheName);

            if (remoteCache != null)
            {
            	taFJCache = new TAFJJbossCache(cacheParameters,remoteCache);
            	
            }

        }

        return taFJCache;
    	

    }
    
    /**
     * Any exception raised while the manager or cache is built is logged and swallowed, so a
     * failure shows up to the caller only as a null return.
     */
    public static ITAFJCache getCache(CacheParameters cacheParameters)
    {
        TAFJJbossCache taFJCache = null;
        String cacheName = cacheParameters.getCacheName();

        try
        {
            if (logger.isDebugEnabled())
                logger.debug("JbossFactory getting cache: " + cacheName);

            // The embedded manager is created once per class and shared by all caches. This check
            // runs under the class lock.
            Object cache = null;
            synchronized (JbossFactory.class)
            {
            if (cacheManager == null)
            {
                logger.info("\n\n DefaultCacheManager does not exist - constructing a new one\n\n");
                // The clustered transport reads its JGroups stack from jgroups-udp.xml.
                // allowDuplicateDomains lets this manager register its JMX statistics even when
                // another manager in the same JVM uses the same domain.
                GlobalConfiguration gc = new GlobalConfigurationBuilder().clusteredDefault()
                        .transport().addProperty("configurationFile", "jgroups-udp.xml").globalJmxStatistics()
                        .allowDuplicateDomains(true).enable().build();
                // This default configuration applies to every cache the manager creates: DIST_SYNC
                // with numOwners(2) stores each entry on two nodes and makes writes wait for them,
                // plus the fixed ENTRY_LIFESPAN expiry.
                Configuration cacheConfig = new org.infinispan.configuration.cache.ConfigurationBuilder()
                        .jmxStatistics().enable().clustering().cacheMode(CacheMode.DIST_SYNC).hash().numOwners(2)
                        .expiration().lifespan(ENTRY_LIFESPAN).build();
                // The true flag starts the manager at once, so the cluster join happens inside
                // this synchronized block.
                cacheManager = new DefaultCacheManager(gc, cacheConfig, true);
                // Only logged, and only for the cache name of the call that built the manager.
                boolean cacheExists = cacheManager.cacheExists(cacheName);
                if(logger.isInfoEnabled())
                        logger.info(cacheName + " cache Exists: " + cacheExists);
                
            }

            if (logger.isDebugEnabled())
                logger.debug("Getting cache: " + cacheName);

            	// The true flag creates and starts the cache from the default configuration when
            	// no cache of that name is defined yet.
            	Cache jbossCache = cacheManager.getCache(cacheName,true);
                if (logger.isDebugEnabled())
                    logger.debug("Got cache: " + cacheName);

                if (jbossCache != null)
                {
                	taFJCache = new TAFJJbossCache(cacheParameters,jbossCache);
                }

            }
        }
        catch (Exception e)
        {
            logger.error("Error in JbossFactory.getCache: ", e);
        }
        return taFJCache;
    }
    
    
	

}

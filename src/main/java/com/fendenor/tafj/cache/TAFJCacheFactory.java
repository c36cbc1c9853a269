package com.fendenor.tafj.cache;

import com.fendenor.configuration.common.DataSourceParameter;
import com.fendenor.configuration.tafj.CacheConfiguration;
import com.fendenor.security.IKeyStoreSecurity;
import com.fendenor.tafj.cache.impl.CacheUtils;
import com.fendenor.tafj.cache.impl.CoherenceFactory;
import com.fendenor.tafj.cache.impl.DatabaseParams;
import com.fendenor.tafj.cache.impl.IgniteFactory;
import com.fendenor.tafj.cache.impl.JbossFactory;
import com.fendenor.tafj.cache.impl.PurgeThread;
import com.fendenor.tafj.cache.impl.TAFJCacheBuilder;
import com.fendenor.tafj.cache.impl.TAFJLocalCache;
import com.fendenor.tafj.cache.impl.WebsphereFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.cache.Caching;
import javax.cache.spi.CachingProvider;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Provides caches throughout tafj. The class is a singleton for a client process
 *
 * The caching properties are loaded from the database, or otherwise from the
 * caching properties file in the conf/cache folder.
 *
 * The TAFJ Cache Factory will build and shutdown a cache.
 */
public class TAFJCacheFactory implements Log {

    /**
     * Determines whether to use embedded mode or client/server mode for jboss.  Default is client/server.
     */
    private static boolean useJbossEmbedded = new Boolean(System.getProperty("temn.cache.use.jboss.embedded", "false"));

    /**
     * Map of the caches which have been created. Building and tearing down a
     * cache is expensive of resources therefore we keep a list of what has
     * already been built.
     */
    protected static final Map<String, ConcurrentHashMap<Object, ?>> caches = new ConcurrentHashMap<>();
    /**
     * Name of the jgroup config file
     */
    private static String jGroupsConfigFile = null;

    /**
     * Object to hold the instance of the cache factory singleton
     */
    private static final TAFJCacheFactory INSTANCE = new TAFJCacheFactory();
    /**
     * Provides the caching settings
     */
    protected Properties cacheProperties = null;
    /**
     * Cleanup thread created in this object, this will remove expired entries
     * from cache regularly
     */
    protected PurgeThread cleanupThread = null;

    /**
     * Private constructor for singleton class
     */
    private TAFJCacheFactory() {
    }

    /**
     * Get caching properties
     *
     * @return the cacheProperties
     */
    public static final Properties getCacheProperties() {
        // Passing null means the first caller here cannot supply a provider; loadProperties then
        // falls back to the provider system property.
        return getCacheProperties(null);
    }

    /**
     * Lazily loads the properties once. There is no lock, so two threads arriving together may
     * both load, and the last assignment wins.
     */
    private static final Properties getCacheProperties(CacheParameters cacheParams) {
        if(INSTANCE.cacheProperties == null) {
            INSTANCE.loadProperties(cacheParams);
        }
        return INSTANCE.cacheProperties;
    }

    /*
     *  Fill cache params with the properties filtered for the given cache name (temn.tafj.cache.name.<cacheName>...)
     *
     *  So if provider is TAFJLocalCache then override the incoming cacheParams with what is in the properties if there is some data to override
     */
    private CacheParameters getCacheParamsForTAFJCache(CacheParameters cacheParams, String cacheName ) {
        // With no properties loaded there is nothing to override, and the caller's parameters are
        // returned unchanged.
        if(INSTANCE.cacheProperties == null) {
            return cacheParams;
        }

        // A fresh parameter object is built so that the properties can override sizes and expiry.
        // Mode, store and read/write-through flags are still carried over from the caller.
        CacheParameters paramsFromProps = new CacheParameters(cacheName);

        paramsFromProps.setAppServerMode(cacheParams.getAppServerMode()) ;
        paramsFromProps.setCacheStore(cacheParams.getCacheStore());
        paramsFromProps.setReadThrough(cacheParams.isReadThrough());
        paramsFromProps.setWriteThrough(cacheParams.isWriteThrough());

        ArrayList<String> filteredProperties = new ArrayList<>();
        Enumeration<?> e = cacheProperties.keys();

        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            // This is a prefix match, so cache name "DICT" also picks up keys for "DICTCACHE".
            // Callers rely on the chosen names not being prefixes of one another.
            if (key.startsWith("temn.tafj.cache.name." + cacheName )) {
                filteredProperties.add(key + "=" + cacheProperties.getProperty(key));
            }
        }
        if(filteredProperties.size() > 0) {
            // Only rebuilt when at least one matching key exists; otherwise the defaults of a new
            // CacheParameters stand.
            paramsFromProps = CacheUtils.buildCacheParams("temn.tafj.cache.name." + cacheName , filteredProperties, paramsFromProps);
        }

        // The provider is taken from the properties and may be null here. getCache resets it to
        // the local factory straight after this call.
        paramsFromProps.setCacheProvider(cacheProperties.getProperty(CacheConstants.KEY_PROP_CACHE_EXTERNAL_CACHING_PROVIDER));

        return paramsFromProps;
    }

    /**
     * Loads the caching properties from the database if available, otherwise from file,
     * and sets up the initializer for non local providers.
     */
    private void loadProperties(CacheParameters cacheParams) {
        CacheConfiguration cacheConf = new CacheConfiguration();
        DataSource ds = null;

        DatabaseParams dbParams = CacheUtils.getDbParamsWithoutCache();
        String url = dbParams.getUrl();
        String driver = dbParams.getDriver();
        String username = dbParams.getUser();
        String password = dbParams.getPassword();

        boolean useDatabaseForProperties = Boolean.parseBoolean(System.getProperty("temn.cache.use.database.for.props", "true"));

        String cacheProvider = cacheParams == null ? null : cacheParams.getCacheProvider();
        if(cacheProvider == null) {
            cacheProvider = System.getProperty(CacheConstants.KEY_PROP_CACHE_EXTERNAL_CACHING_PROVIDER);
        }

        // The local provider and app-server mode need no JDBC connection. Otherwise, if any one of
        // the four values is missing, all four are replaced from the keystore, not just the
        // missing ones.
        if(!CacheUtils.getAppServerMode() && !"com.fendenor.tafj.cache.TAFJLocalCacheFactory".equals(cacheProvider)) {
            if(url == null || driver == null || username == null || password == null) {
                IKeyStoreSecurity keyStore  = CacheUtils.getKeyStore(null, CacheUtils.getKeyStorePassword());
                url = keyStore.getValue("temn.tafj.jdbc.url");
                driver = keyStore.getValue("temn.tafj.jdbc.driver");
                username = keyStore.getValue("temn.tafj.jdbc.username");
                password = keyStore.getValue("temn.tafj.jdbc.password");
                logger.debug("loadProperties::URL retrieved from keystore:" + url);
            }
        }

        String dataSourceFile = null;

        // In app-server mode the JNDI lookup is tried even when database properties are turned
        // off, because the datasource name is also passed on to the initializer.
        if(useDatabaseForProperties || CacheUtils.getAppServerMode()) {
            dataSourceFile = System.getProperty(CacheConstants.KEY_PROP_DATASOURCE, CacheConstants.DEFAULT_RESSOURCE_DATASOURCE_NAME);
            try {
                InitialContext context = new InitialContext();
                ds = (DataSource) context.lookup(dataSourceFile);

            } catch (NamingException e) {
                logger.debug("loadProperties::Failed to lookup datasource " + dataSourceFile );
                // If the JNDI lookup fails, a datasource is built from the JDBC values, which may
                // have come from the keystore above.
                ds = CacheUtils.getDataSourceFromParams(driver, url, username, password);
            }
        }

        // A datasource alone is not enough; database loading must also be enabled. Otherwise the
        // file is used.
        if(ds != null && useDatabaseForProperties) {
            logger.debug("loadProperties::Using database for loading properties.");
            // We are now using the database for the caching properties file

            String configType = System.getProperty("cache.configuration");
            // Without the cache.configuration system property, the default configuration type of
            // DataSourceParameter is used.
            if(configType == null) {
                DataSourceParameter dataSourceParameter = new DataSourceParameter(ds);
                cacheConf.loadConfiguration(dataSourceParameter);
            }else {
                DataSourceParameter dataSourceParameter = new DataSourceParameter(ds, configType);
                cacheConf.loadConfiguration(dataSourceParameter);
            }
            cacheProperties = cacheConf.getProperties();
        }else {
            logger.debug("loadProperties::Using file for loading properties.");
            loadFileProperties();
        }

        // The initializer is skipped for the local provider, because the local cache has no
        // external store to reach.
        if(!"com.fendenor.tafj.cache.TAFJLocalCacheFactory".equals(cacheProvider)) {
            loadInitializer(dataSourceFile, driver, url, username, password);
        }
    }


    /**
     * This is a way of accessing resource, jdbc and other storage where
     * properties and/or objects may be persisted.
     *
     */
    private void loadInitializer(String dataSourceFile, String driver, String url, String username, String password) {
        CacheUtils.getInitializer(dataSourceFile, driver, url,
                username, password);
    }

    /**
     * Load the caching resource file
     *
     */
    private void loadFileProperties()
    {
        String propertyResource = System.getProperty(CacheConstants.KEY_PROP_CACHING_PROPS_FILE);
        Properties config = null;

        if(propertyResource == null) {
            String tafjHome = TAFJCacheFactory.resolveHome();
            propertyResource = tafjHome +  File.separator + "conf" + File.separator + "cache" + File.separator  +  CacheConstants.DEFAULT_CACHING_PROPS_FILE;
        }


        try
        {
            config = getSettings(propertyResource);
            // Assigned before the quote stripping below. That loop edits the same object, so the
            // stripped values show up in cacheProperties.
            cacheProperties = config;
        }catch(Exception e)
        {
            logger.error("TAFJCacheFactory Error loading properties: " + propertyResource);
            // On failure cacheProperties stays null, so the next getCache call will try to load
            // again.
            return;
        }

        // Strip the quotes of the values whose keys are not set in the system properties
        Enumeration<?> e = config.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value =(String) config.get(key);
            try{
                if (value != null) {
                    // remove quotes in prop. This is only ok if the quotes are at the start and end
                    // of the value string.
                    value = removeQuotes(value);
                    // A value is only rewritten if no system property has the same key. Keys that
                    // are set as system properties keep their quotes in this map.
                    if (value != null && (System.getProperty(key) == null)) {

                        if (logger.isInfoEnabled()) {
                            logger.debug("The key=value '" + key + "'='"
                                    + value + "' is set in the System.properties");
                        }
                        // Setting a value for an existing key while iterating keys() does not
                        // change the key set, so the enumeration stays valid.
                        config.setProperty(key, value);
                    }
                }
            } catch (Exception exe) {
                logger.error("Cannot set properties in System.properties : ", exe);
            }
        }

    }
    /**
     * This is to remove the quotation marks from the value in the properties
     * file, for example 'sqlserver' should be taken as sqlserver
     *
     * @param value
     *          the value to process.
     * @return value - without "'", otherwise as is; null if empty.
     *
     */
    private String removeQuotes(String value) {
        // Empty values give null, and the caller then leaves the original empty string in place.
        if (value.length() == 0) {
            return null;
        }
        // Both ends must carry the same kind of quote. A value like 'abc" is kept as is. A lone
        // "'" is length 1 and also starts and ends with a quote, so it becomes "".
        if ((value.startsWith("'") && value.endsWith("'"))
                || (value.startsWith("\"") && value.endsWith("\""))) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Read the properties file
     */
    private Properties getSettings(String settingsFile) throws Exception
    {
        Properties props = new Properties();

        File file = new File(settingsFile);
        BufferedReader in  = new BufferedReader(new FileReader(file));
        String line = null;

        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Only lines whose first non-blank character is "#" are comments. A "#" later in a
            // line stays part of the value.
            if(line.startsWith("#")) continue;

            if(line.length() > 0) {
                // Find the separator in the line
                int k;
                // The split is at the first "=", so values may themselves contain "=". Lines with
                // no "=" or starting with "=" are ignored. Unlike Properties.load, ":" is not a
                // separator, and escapes and continuation lines are not handled.
                k       = line.indexOf("=");

                if(k > 0){
                    // there is a key and a value
                    String key = line.substring(0, k).trim();
                    String val = line.substring(k + 1).trim();
                    // A repeated key overwrites the earlier value, so the last occurrence wins.
                    props.put(key, val);
                }

            }
        }
        // The reader is not closed if readLine throws before this line.
        in.close();
        return props;
    }

    /**
     * Assumes that TAFJ is running from TAFJ_HOME, and that JAVA classpath points to lib folder so that class can be found
     *
     * Resolves where TAFJ is running from.  This is useful to later load files which are relative
     * to a set position in the TAFJ release
     * @return the TAFJ home path
     *
     */
    public static String resolveHome()
    {
        String path = null;

        // Try tafj.home system property ...
        String tafjHomeProp = System.getProperty("tafj.home");
        if(tafjHomeProp != null) {
            // A file: URL is reduced to its path, for example file:/opt/tafj gives /opt/tafj. If
            // the URL is malformed, the raw string is returned.
            path = tafjHomeProp;
            // system property could have URL format file:/ ...
            if (path.startsWith("file:/")) {
                try {
                    URL pathURL = new URL(path);
                    path = pathURL.getPath();
                }
                catch (MalformedURLException ex) {
                    logger.error("Error in TAFJCacheFactory during resolveHome", ex);
                }
            }
            return path;
        }

        // Try environment variable ...
        String envVal = System.getenv("TAFJ_HOME");
        // An empty TAFJ_HOME is treated as unset, so the search falls through to the class
        // location.
        if(envVal != null && envVal.length() != 0) {
            path = envVal;
            return path;
        }

        // Finally, work it out ...
        if (path == null) {
            CacheConstants constants = new CacheConstants();
            Class<?> myClass = constants.getClass();
            String className = myClass.getName();
            int lastDot = className.lastIndexOf(".");
            if (lastDot > -1) {
                className = className.substring(lastDot + 1);
            }
            // Locates the .class file of CacheConstants. Inside a jar this reads like
            // file:/opt/tafj/lib/x.jar!/com/.../CacheConstants.class.
            String url_1 = myClass.getResource(className + ".class").getFile();
            int idx = url_1.indexOf("!");
            // Keeps only the jar path before "!". Then, through the last "/", it keeps the
            // directory, and a trailing lib/ is dropped, giving file:/opt/tafj/.
            if (idx > -1) {
                url_1 = url_1.substring(0, idx);
            }
            idx = url_1.lastIndexOf("/");
            if (idx > -1) {
                url_1 = url_1.substring(0, idx + 1);
            }
            if (url_1.endsWith("/lib/")) {
                url_1 = url_1.substring(0, url_1.length() - (("lib/").length()));
            }
            if (url_1.startsWith("file:")) {
                url_1 = url_1.substring(5);
            }
            // decode spaces etc
            try {
                // The path is re-parsed as a URL so percent-encoded characters such as %20 are
                // decoded. If that fails, the undecoded path is kept.
                URL url2 = new URL("file://" + url_1);
                url_1 = url2.getPath();
                url_1 = URLDecoder.decode(url_1, "UTF-8");
            }
            catch (Exception e) {
                //ignore
            }

            path = url_1;
        }

        return path;
    }

    /**
     * Get cache by name and set other cache params from factory configuration
     *
     * @param cacheParams
     *          cache parameters e.g. CACHE_NAME
     * @return ITAFJCache, or null if it could not be created
     *
     * For the TAFJ local cache, if the cache is the same name as an existing cache in this jvm then there will only be one cache instance used
     */
    public static ITAFJCache getCache(CacheParameters cacheParams) {
        String cacheName = cacheParams.getCacheName();
        ITAFJCache cache = null;
        logger.debug("Accessing remote cache=" + cacheName + " ...");


        long cacheStart = System.currentTimeMillis();
        try {
            // Lazy load the cache properties
            if(INSTANCE.cacheProperties == null) {
                INSTANCE.loadProperties(cacheParams);
            }

            String cacheProvider;
            // The provider falls back to the system property and is written back into the caller's
            // object. If both are null, the equals calls below throw, and that is logged and null
            // is returned.
            if((cacheProvider = cacheParams.getCacheProvider()) == null) {
                cacheProvider = System.getProperty(CacheConstants.KEY_PROP_CACHE_EXTERNAL_CACHING_PROVIDER);
                cacheParams.setCacheProvider(cacheProvider);
            }

            if (cacheParams.getCacheProvider().equals("com.tangosol.coherence.jcache.CoherenceBasedCachingProvider")) {
                cache = CoherenceFactory.getCache(cacheParams);
                logger.debug("Coherence Cache: " + cacheName + " created from cacheManager ");
            } else if (cacheParams.getCacheProvider().equals("org.infinispan.jcache.embedded.JCachingProvider")) {
                if(useJbossEmbedded) {
                    cache = JbossFactory.getCache(cacheParams);
                }else {
                    cache = JbossFactory.getRemoteCache(cacheParams);
                }
                logger.debug("Jboss Cache: " + cacheName + " created from cacheManager ");
            } else if(cacheParams.getCacheProvider().equals("org.apache.ignite.IgniteProvider")) {
                cache = IgniteFactory.getRemoteCache(cacheParams);
                logger.debug("Ignite Cache: " + cacheName + " created from cacheManager ");
            }
            else if (cacheParams.getCacheProvider().equals("com.fendenor.tafj.cache.TAFJLocalCacheFactory")){
                // This provider creates a new cache for every cache name.
                if(!cacheParams.isOverrideProperties()) {
                    // Explicit caller parameters win only when isOverrideProperties is set.
                    // Otherwise the properties decide, and the provider is restored because the
                    // properties may name a different one.
                    cacheParams = INSTANCE.getCacheParamsForTAFJCache(cacheParams, cacheName);
                    cacheParams.setCacheProvider("com.fendenor.tafj.cache.TAFJLocalCacheFactory");
                }

                // If the purge thread is not created yet, create and start it
                if(Boolean.valueOf(System.getProperty(CacheConstants.KEY_PROP_START_THREAD_PURGE, CacheConstants.DEFAULT_START_THREAD_PURGE)) == true) {
                    // This check-then-start is not synchronized, so concurrent first calls could
                    // start more than one purge thread.
                    if(INSTANCE.cleanupThread == null) {
                        INSTANCE.cleanupThread = new PurgeThread(caches);
                        INSTANCE.cleanupThread.start();
                    }
                }
                // The class lock makes lookup-or-build atomic, so one cache name maps to one local
                // cache per JVM.
                synchronized ( TAFJCacheFactory.class ) {
                    ConcurrentHashMap<Object, ?> servCache = caches.get(cacheName);
                    if (servCache == null) {
                        cache = TAFJCacheBuilder.getCache(caches, cacheParams, "LOCAL", INSTANCE.cleanupThread);
                        logger.debug("Created TAFJCache cache: " + cacheName);
                    } else {
                        // The stored map for a name holds its TAFJLocalCache under the cache name
                        // itself, as the builder registered it.
                        cache = (TAFJLocalCache) servCache.get(cacheName);
                    }
                    if (logger.isDebugEnabled()) {
                        logger.debug("Returning " + "TAFJ" + "Local" + "Cache cache: " + cacheName);
                    }
                }
            }
            else if (cacheParams.getCacheProvider().equals("com.ibm.websphere.ObjectGridProvider")){
                cache = WebsphereFactory.getCache(cacheParams);
                if (logger.isDebugEnabled()) {
                    logger.debug("Returning " + "Websphere cache: " + cacheName);
                }
            }
            else{
                logger.warn("No cache provider for : " + cacheParams.getCacheProvider());
            }
        }catch(Exception e)
        {
            logger.error("Error creating cache: " + cacheName, e);
        }

        if (cache != null) {
            long duration = System.currentTimeMillis() - cacheStart;
            logger.info("Cache={} loaded successfully in cacheLoadTime={} milliseconds", new Object[]{cacheName, duration});
        }

        return cache;
    }

    /**
     * Stops the cache-node with the given name.
     *
     * Currently only supported for Ignite, other providers return false.
     *
     *
     * @param cacheProvider
     *            - The cache provider to target
     * @param nodeName
     *            - The name of the node to stop
     * @return true on success
     */
    public static boolean stopCacheNode(String cacheProvider, String nodeName) {
        try {
            if ("org.apache.ignite.IgniteProvider".equals(cacheProvider)) {
                return IgniteFactory.stopIgniteNode(nodeName);
            } else {
                return false;
            }
        } catch (Exception e) {
            logger.error("Failed to stop cache node for cacheProvider=" + cacheProvider + ", nodeName=" + nodeName, e);
            return false;
        } finally {
            // If we do this here then on a client reconnect the properties will be reloaded
            INSTANCE.cacheProperties = null;
        }
    }

    /**
     * Get the list of available cache providers
     *
     * @return the provider names
     */
    public ArrayList<String> getCacheProviders() {
        Iterator<?> iterator = Caching.getCachingProviders().iterator();
        ArrayList<String> providers = new ArrayList<String>();

        while (iterator.hasNext()) {
            CachingProvider thisProvider = (CachingProvider) iterator.next();
            providers.add(thisProvider.toString());
        }

        // The local and Ignite names are added whatever the discovered providers are, so Ignite
        // can appear twice.
        providers.add("com.fendenor.tafj.cache.TAFJLocalCacheFactory");

        providers.add("org.apache.ignite.IgniteProvider");
        return providers;
    }

    /*
     * For the cache name given, filter out the relevant properties so we can use them in any downstream building the cache parameters.
     */
    public static ArrayList<String> filterCacheProperties(CacheParameters params) {
        String cacheName = params.getCacheName();
        Properties cacheProperties = getCacheProperties(params);

        if(cacheProperties == null) {
            // Null, not an empty list, means that no properties could be loaded. Callers must tell
            // this apart from "no matching keys".
            return null;
        }

        ArrayList<String> filteredProperties = new ArrayList<>();
        Enumeration<?> e = cacheProperties.keys();

        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            // Same prefix match as the local-cache filter, with the same risk of catching longer
            // cache names.
            if (key.startsWith("temn.tafj.cache.name."+cacheName)) {
                filteredProperties.add(key + "=" + cacheProperties.getProperty(key));
            }
        }

        return filteredProperties;
    }

}

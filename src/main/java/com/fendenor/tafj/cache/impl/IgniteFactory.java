/*
 * Builds an ITAFJCache on Apache Ignite, choosing between a thin client connection, a thick client
 * node and a server node based on cache properties and the given parameters. The Ignite
 * configuration is read once from a Spring XML file, first from the file system and then from the
 * classpath, and kept in a static field that stopIgniteNode clears. For a node, getRemoteCache
 * adjusts that configuration, sets the grid logger, starts or reuses the node, activates the
 * cluster and defines the cache if the XML lacks it. It then wires cache event listeners,
 * encryption and Ignite services, and preloads the cache in server mode. Failures are logged, and
 * the method returns null or whatever cache was built before the failure instead of throwing.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.security.impl.ConcurrentEncrypter;
import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.CacheParameters.ATOMICITYMODE;
import com.fendenor.tafj.cache.CacheParameters.CACHEMODE;
import com.fendenor.tafj.cache.CacheParameters.EXPIRYPOLICY;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.KafkaParams;
import com.fendenor.tafj.cache.Log;
import com.fendenor.tafj.cache.ServiceDefinitions;
import com.fendenor.tafj.cache.ServiceParams;
import com.fendenor.tafj.cache.TAFJCacheFactory;
import com.fendenor.tafj.cache.impl.services.ICacheForwardService;
import com.fendenor.tafj.cache.impl.services.IKafkaProducerService;
import com.fendenor.tafj.cache.impl.services.IgniteCacheForwardService;
import com.fendenor.tafj.cache.impl.services.IgniteKafkaProducerService;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.cache.expiry.AccessedExpiryPolicy;
import javax.cache.expiry.CreatedExpiryPolicy;
import javax.cache.expiry.Duration;
import javax.cache.expiry.ModifiedExpiryPolicy;
import javax.cache.expiry.TouchedExpiryPolicy;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.IgniteException;
import org.apache.ignite.IgniteLogger;
import org.apache.ignite.IgniteServices;
import org.apache.ignite.Ignition;
import org.apache.ignite.cache.CacheAtomicityMode;
import org.apache.ignite.cache.CacheMode;
import org.apache.ignite.client.ClientCache;
import org.apache.ignite.client.IgniteClient;
import org.apache.ignite.cluster.ClusterNode;
import org.apache.ignite.configuration.CacheConfiguration;
import org.apache.ignite.configuration.ClientConfiguration;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.events.CacheEvent;
import org.apache.ignite.events.Event;
import org.apache.ignite.lang.IgniteBiPredicate;
import org.apache.ignite.lang.IgnitePredicate;
import org.apache.ignite.logger.log4j2.Log4J2Logger;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Has only static members; the logger used throughout comes from the Log interface.
 */
public class IgniteFactory implements Log {

    /**
     * Node name that stopIgniteNode uses when the caller passes null.
     */
    private static final String DEFAULT_IGNITE_GRID_NAME = "FendenorGrid";

    /**
     * Configuration shared by getIgniteConfiguration and getRemoteCache; null makes the next
     * getIgniteConfiguration call reload the XML. Because the same object is handed out each time,
     * edits made by getRemoteCache (client mode, thread pools, logger) stay in it for later calls.
     */
    private static IgniteConfiguration conf = null;

    /**
     * Returns null when the security processor class is missing, when the security check records
     * no successful start, or when security or service setup fails; other exceptions are logged
     * and the cache built so far is returned.
     */
    public static ITAFJCache getRemoteCache(CacheParameters pCacheParameters) {

        ITAFJCache iTAFJCache = null;
        // Passed on to the store's localLoadCache when running in server mode.
        boolean appServerMode = CacheUtils.getAppServerMode();

        // A missing property becomes false, so the default is a client; only a value equal to
        // "true" ignoring case selects server mode.
        boolean serverMode = new Boolean(
                TAFJCacheFactory.getCacheProperties().getProperty("temn.tafj.cache.ignite.server.mode")).booleanValue();

        logger.debug("Ignite node starting in serverMode={}", serverMode);
        long igniteAccessTimeMillis = System.currentTimeMillis();
        try {

            // Class.forName both checks that the security processor is on the classpath and runs
            // its static initialisation before any Ignite node is started.
            try {
                Class.forName("com.fendenor.tafj.cache.impl.WhiteListSecurityProcessor");
            } catch (ClassNotFoundException e1) {
                logger.error("WhiteListSecurityProcessor not found.", e1);
                return null;
            }

            /**
             * Get the Ignite configuration.
             */

            IgniteConfiguration conf = getIgniteConfiguration();
            Optional<IgniteClient> igniteClient = Optional.empty();
            Optional<ClientCache<Object, Object>> c = Optional.empty();
            // A client uses a thin client connection when checkForThinClient yields addresses;
            // otherwise the XML configuration is turned into a thick client node.
            if (!serverMode) {

                ClientConfiguration clientCfg = checkForThinClient(pCacheParameters);
                if (clientCfg != null) {
                    igniteClient = Optional.of(Ignition.startClient(clientCfg));
                    // The thin client creates the cache on the server by name only, so
                    // addDynamicCache settings do not apply on this path.
                    c = Optional.of(igniteClient.get().getOrCreateCache(pCacheParameters.getCacheName()));
                } else {

                    // Both the global Ignition flag and the configuration are set so the node
                    // joins as a client whatever the XML says.
                    Ignition.setClientMode(true);
                    conf.setClientMode(true);

                    // When true, the client node starts without the connector configuration given
                    // in the XML.
                    boolean disableConnectorConfig = Boolean.valueOf(Boolean.parseBoolean(TAFJCacheFactory.getCacheProperties()
                            .getProperty(CacheConstants.KEY_PROP_IGNITE_CLIENT_DISABLE_CONNECTOR_CONFIG,
                                    CacheConstants.DEFAULT_IGNITE_CLIENT_DISABLE_CONNECTOR_CONFIG)));

                    if (disableConnectorConfig) {
                        conf.setConnectorConfiguration(null);
                    }

                    // A non-numeric pool size throws NumberFormatException, which the outer catch
                    // logs before returning null.
                    conf.setPublicThreadPoolSize(Integer.parseInt(TAFJCacheFactory.getCacheProperties()
                            .getProperty(CacheConstants.KEY_PROP_IGNITE_CLIENT_PUBLIC_TP_SIZE,
                                    CacheConstants.DEFAULT_IGNITE_CLIENT_PUBLIC_TP_SIZE)));

                    conf.setDataStreamerThreadPoolSize(Integer.parseInt(TAFJCacheFactory.getCacheProperties()
                            .getProperty(CacheConstants.KEY_PROP_IGNITE_CLIENT_DATA_STREAMER_TP_SIZE,
                                    CacheConstants.DEFAULT_IGNITE_CLIENT_DATA_STREAMER_TP_SIZE)));

                    conf.setServiceThreadPoolSize(Integer.parseInt(TAFJCacheFactory.getCacheProperties()
                            .getProperty(CacheConstants.KEY_PROP_IGNITE_CLIENT_SERVICE_TP_SIZE,
                                    CacheConstants.DEFAULT_IGNITE_CLIENT_SERVICE_TP_SIZE)));

                    // A client node stores no data, so any data storage settings from the XML are
                    // dropped.
                    conf.setDataStorageConfiguration(null);
                    // Arrays.asList wraps the same CacheConfiguration objects, so the flush thread
                    // count is changed in the shared configuration itself.
                    List<CacheConfiguration> cacheConfList = Arrays.asList(conf.getCacheConfiguration());
                    for (CacheConfiguration cacheConf : cacheConfList) {
                        if (cacheConf.isWriteBehindEnabled()) {
                            cacheConf.setWriteBehindFlushThreadCount(1);
                        }
                    }

                }

            } else {
                Ignition.setClientMode(false);
            }

            logger.debug("Ignite client mode is={}, using thin client={} ", !serverMode,
                    pCacheParameters.useIgniteThinClient());
            ConcurrentEncrypter encrypter = null;
            // Only the thin client path has a client here; it returns before any grid logger or
            // node setup.
            if (igniteClient.isPresent()) {
                iTAFJCache = new TAFJIgniteCache(igniteClient, c);

                WhiteListSecurityProcessor secProcessor = new WhiteListSecurityProcessor();

                secProcessor.doSecurityCheck();
                // The check's result is read from a static counter; fewer than one successful
                // start means no cache is returned.
                if (WhiteListSecurityProcessor.numberOfSuccessfulStarts < 1) {
                    return null;
                }
                encrypter = CacheUtils.setupSecurity();

                ((TAFJIgniteCache) iTAFJCache).setEncrypter(encrypter);

                return iTAFJCache;
            }

            String igniteLogFile = TAFJCacheFactory.getCacheProperties().getProperty(
                    CacheConstants.KEY_PROP_IGNITE_LOGGER_CONF_FILE, CacheConstants.DEFAULT_IGNITE_LOGGER_CONF_FILE);

            IgniteLogger log = null;
            if (conf.getGridLogger() == null) {

                // Only the default file name is placed under the home's conf directory; any other
                // value is used as given, either as a path or as a classpath resource.
                if (igniteLogFile.equals(CacheConstants.DEFAULT_IGNITE_LOGGER_CONF_FILE)) {
                    igniteLogFile = TAFJCacheFactory.resolveHome() + File.separator + "conf" + File.separator + igniteLogFile;
                }

                if (igniteLogFile != null) {
                    try {
                        File log4jFile = new File(igniteLogFile);
                        // Lookup order is file path, then this class's class loader, then the
                        // system class loader; if none finds it, the grid logger stays unset.
                        if (log4jFile.exists()) {
                            log = new Log4J2Logger(igniteLogFile);
                            conf.setGridLogger(log);
                            logger.info("Initialised the Ignite logger. igniteLogFile=" + igniteLogFile);
                        } else {
                            URL url = IgniteFactory.class.getClassLoader().getResource(igniteLogFile);
                            if (url == null) {
                                url = ClassLoader.getSystemClassLoader().getResource(igniteLogFile);
                            }
                            if (url != null) {
                                log = new Log4J2Logger(url);
                                conf.setGridLogger(log);
                                logger.info("Initialised the Ignite logger from classpath. igniteLogFile=" + url.toString());
                            }
                        }
                    } catch (Exception | NoClassDefFoundError e) {
                        // Logger failures, including a missing Log4j2 class, are only logged and
                        // the node starts without this logger.
                        logger.error("Failed to initialise the Ignite logger. igniteLogFile=" + igniteLogFile, e);
                    }
                }
            }

            // getOrStart returns the already running node of this configuration's name if there is
            // one, so repeated calls in one JVM share one node.
            Ignite ignite = Ignition.getOrStart(conf);
            /**
             * Make cluster active if not yet active.
             */
            ignite.cluster().active(true);
            // The baseline is set to the server nodes visible at this moment; servers that join
            // later are not in it until another call sets it again.
            Collection<ClusterNode> nodes = ignite.cluster().forServers().nodes();
            ignite.cluster().setBaselineTopology(nodes);

            IgniteConfiguration final_conf = ignite.configuration();
            logger.debug(
                    "Ignite node started successfully: igniteAccessTimeMillis={} failureDetectionTimeount={} clientFailureDetectionTimeount={}",
                    (System.currentTimeMillis() - igniteAccessTimeMillis), final_conf.getFailureDetectionTimeout(),
                    final_conf.getClientFailureDetectionTimeout());

            // The cast to an intersection type makes the lambda serializable; returning true keeps
            // the listener registered.
            IgnitePredicate<Event> msg = (IgnitePredicate<Event> & Serializable) (evt) -> {
                // Print cluster rebalancing events.
                logger.info("Received rebalance event [evt=" + evt.name() + ", evt=" + evt.toString());
                return true;
            };

            // Rebalance event types
            ignite.events().localListen(msg, 81, 80);

            // iTAFJCache is still null at this point, so this returns null without creating the
            // cache.
            if (WhiteListSecurityProcessor.numberOfSuccessfulStarts < 1) {
                return iTAFJCache;
            }

            // Must run before getOrCreateCache so that a cache missing from the XML gets the
            // parameters' mode, expiry and atomicity rather than defaults.
            addDynamicCache(conf, ignite, pCacheParameters);

            IgniteCache cache = ignite.getOrCreateCache(pCacheParameters.getCacheName());
            iTAFJCache = new TAFJIgniteCache(pCacheParameters, cache, ignite);

            // The cache's effective read and write-through flags are copied back so callers of the
            // parameters see the real settings.
            pCacheParameters.setWriteThrough(iTAFJCache.isWriteThroughEnabled());
            pCacheParameters.setReadThrough(iTAFJCache.isReadThroughEnabled());

            eventListeners(ignite, pCacheParameters);

            if (pCacheParameters.isAttachKafka()) {
                attachKafkaStreamer(ignite, pCacheParameters, iTAFJCache);
            }

            try {
                addUserAttributes((Map<String, Object>) conf.getUserAttributes());
                // The same encrypter is given to the cache and to every service deployed below.
                encrypter = CacheUtils.setupSecurity();
                ((TAFJIgniteCache) iTAFJCache).setEncrypter(encrypter);
                attachServices(ignite, pCacheParameters, encrypter);

                if (serverMode) {
                    // Loads only this node's part of the cache; the null filter accepts every
                    // entry, and appServerMode and the parameters reach the cache store's
                    // loadCache as its arguments.
                    cache.localLoadCache(null, appServerMode, pCacheParameters);
                }
            } catch (Exception e) {
                // Any failure in security, service or load setup discards the cache already built
                // and returns null.
                logger.error("Failed in Security Check: ", e);
                return null;
            }

        } catch (Exception e) {
            logger.error("Failed to access ignite node: " + e.getMessage(), e);
            conf = null;
            return iTAFJCache;
        }
        return iTAFJCache;
    }

    /**
     * Stops the node with cancellation of running jobs (second argument true), and clears the
     * cached configuration only when a node was stopped.
     */
    public static boolean stopIgniteNode(String gridName) {

        String gridNme = Optional.ofNullable(gridName).orElse(DEFAULT_IGNITE_GRID_NAME);

        // Ignition.stop returns false when no node with that name is running.
        if (!Ignition.stop(gridNme, true)) {
            logger.error("Failed to stop ignite node. gridName=" + gridNme);
            return false;
        }
        conf = null;
        return true;
    }

    /**
     * Returns null when the parameters do not ask for a thin client and the address property is
     * absent, which makes getRemoteCache start a thick client node.
     */
    private static ClientConfiguration checkForThinClient(CacheParameters pCacheParameters) {
        ClientConfiguration clientCfg = null;
        String ipAddresses = TAFJCacheFactory.getCacheProperties().getProperty(
                CacheConstants.KEY_PROP_IGNITE_THIN_CLIENT_IPS_PORTS);
        if (pCacheParameters.useIgniteThinClient()) {

            clientCfg = new ClientConfiguration().setAddresses(pCacheParameters.getIgniteServerAddresses());

        } else {

            if (ipAddresses != null) {
                // Example: "h1:10800,h2:10801" gives two addresses; parts are not trimmed, so a
                // space after a comma stays in the address.
                clientCfg = new ClientConfiguration().setAddresses(ipAddresses.split(","));
            }
        }
        return clientCfg;
    }

    /**
     * Only a cache name not found among the XML-configured caches gets a configuration built from
     * the parameters, registered on the node as a template under that name for the later
     * getOrCreateCache.
     */
    private static void addDynamicCache(IgniteConfiguration conf, Ignite ignite, CacheParameters pCacheParams) {
        CacheConfiguration[] configuredCaches = conf.getCacheConfiguration();
        for (CacheConfiguration c : configuredCaches) {
            // The name match is exact and case-sensitive.
            if (c.getName().equals(pCacheParams.getCacheName())) {
                // Cache name matches a configured cache, thus no dynamic cache
                return;
            }
        }

        CacheConfiguration cfg = new CacheConfiguration(pCacheParams.getCacheName());
        cfg.setName(pCacheParams.getCacheName());
        // Mode is left at Ignite's default when none of the values matches; Ignite 2.16 has no LOCAL
        // mode, so LOCAL gets the default too.
        if (pCacheParams.getCacheMode() == CACHEMODE.REPLICATED) {
            cfg.setCacheMode(CacheMode.REPLICATED);
        } else if (pCacheParams.getCacheMode() == CACHEMODE.PARTITIONED) {
            cfg.setCacheMode(CacheMode.PARTITIONED);
        }
        Class<?>[] indexedTypes = pCacheParams.getIndexTypes();
        // Null means no SQL index types are registered.
        if (indexedTypes != null) {
            cfg.setIndexedTypes(pCacheParams.getIndexTypes());
        }
        Duration exp = pCacheParams.getExpiry();
        // Expiry applies only when a duration is set; a duration with a policy value other than
        // the four listed sets no expiry policy.
        if (exp != null) {
            EXPIRYPOLICY expiry = pCacheParams.getExpiryPolicy();
            if (expiry == EXPIRYPOLICY.TOUCHED) {
                cfg.setExpiryPolicyFactory(TouchedExpiryPolicy.factoryOf(exp));
            } else if (expiry == EXPIRYPOLICY.MODIFIED) {
                cfg.setExpiryPolicyFactory(ModifiedExpiryPolicy.factoryOf(exp));
            } else if (expiry == EXPIRYPOLICY.ACCESSED) {
                cfg.setExpiryPolicyFactory(AccessedExpiryPolicy.factoryOf(exp));
            } else if (expiry == EXPIRYPOLICY.CREATED) {
                cfg.setExpiryPolicyFactory(CreatedExpiryPolicy.factoryOf(exp));
            }
        }
        // Any value other than ATOMIC, including null, gives TRANSACTIONAL.
        if (pCacheParams.getAutomicityMode() == ATOMICITYMODE.ATOMIC) {
            cfg.setAtomicityMode(CacheAtomicityMode.ATOMIC);
        } else {
            cfg.setAtomicityMode(CacheAtomicityMode.TRANSACTIONAL);
        }
        ignite.addCacheConfiguration(cfg);

    }

    /**
     * Deploys each configured service across the cluster with its total and per-node instance
     * counts, giving each instance the shared encrypter.
     */
    private static void attachServices(Ignite ignite, CacheParameters pCacheParams, ConcurrentEncrypter encrypter) {
        HashMap<String, ServiceParams> services = pCacheParams.getServices();
        if (services == null) {
            return;
        }

        try {
            IgniteServices igniteServices = ignite.services();

            Set<Map.Entry<String, ServiceParams>> set = services.entrySet();

            for (Map.Entry<String, ServiceParams> me : set) {
                ServiceParams sparam = me.getValue();
                String serviceName = sparam.getServiceName();

                if (igniteServices.services(serviceName) != null) {
                    continue;
                }

                int totalThreads = sparam.getTotalThreads();
                int threadsPerNode = sparam.getThreadsPerNode();
                Object[] args = sparam.getArgs();

                // Only the Kafka producer and cache forward service names are deployed; other
                // names are passed over.
                if (serviceName.equals(ServiceDefinitions.KAFKA_PRODUCER_SERVICE.getServiceName())) {

                    igniteServices.deployMultiple(serviceName, new IgniteKafkaProducerService(encrypter), totalThreads,
                            threadsPerNode);
                } else if (serviceName.equals(ServiceDefinitions.CACHE_FORWARD_SERVICE.getServiceName())) {
                    // Returning here ends the whole method, so entries later in the map are not
                    // deployed; the first argument is the target cache name.
                    if (args == null) {
                        return;
                    }
                    String cacheName = (String) args[0];

                    igniteServices.deployMultiple(serviceName, new IgniteCacheForwardService(encrypter, cacheName),
                            totalThreads, threadsPerNode);
                }

            }
        } catch (Exception e) {
            // Only the message is logged; services deployed before the failure stay deployed.
            logger.error("Error in attachKafkaServices: " + e.getMessage());
        }

    }

    /**
     * Registers a listener on the nodes holding the cache that hands each of its events to the
     * Kafka producer service or the cache forward service through a service proxy.
     */
    private static void eventListeners(Ignite ignite, CacheParameters pCacheParams) throws IgniteException {

        String cacheName = pCacheParams.getCacheName();

        IgniteBiPredicate<UUID, CacheEvent> localListener = null;

        if (pCacheParams.includeLocalEvents()) {

            // The Kafka producer is checked first, so when both services are configured, events go
            // only to Kafka.
            if (pCacheParams.findService(ServiceDefinitions.KAFKA_PRODUCER_SERVICE.getServiceName()) != null) {

                localListener = new IgniteBiPredicate<UUID, CacheEvent>() {
                    @Override
                    public boolean apply(UUID uuid, CacheEvent evt) {
                        // Events of other caches are ignored, and returning true keeps the
                        // listener registered.
                        if (!cacheName.equals(evt.cacheName())) {
                            return true;
                        }

                        System.out.println("NodeId: " + uuid + " Local event [evt=" + evt.name() + "] at "
                                + System.currentTimeMillis() + " newVal: " + evt.newValue());

                        // A non-sticky proxy is fetched on every event.
                        IKafkaProducerService p = ignite.services().serviceProxy(
                                ServiceDefinitions.KAFKA_PRODUCER_SERVICE.getServiceName(),
                                IKafkaProducerService.class, false);
                        try {
                            // The new value is cast to String; a null or non-String value throws
                            // inside the try and is logged without removing the listener.
                            p.sendToKafka(((String) evt.newValue()).getBytes());
                        } catch (Exception e) {
                            logger.error("Error in event call sending to Kafka Producer Service."+e.getMessage());
                        }
                        return true;
                    }
                };
            } else if (pCacheParams.findService(ServiceDefinitions.CACHE_FORWARD_SERVICE.getServiceName()) != null) {

                localListener = new IgniteBiPredicate<UUID, CacheEvent>() {
                    @Override
                    public boolean apply(UUID uuid, CacheEvent evt) {
                        if (!cacheName.equals(evt.cacheName())) {
                            return true;
                        }

                        System.out.println("NodeId: " + uuid + " Local event [evt=" + evt.name() + "] at "
                                + System.currentTimeMillis() + " newVal: " + evt.newValue());

                        ICacheForwardService p = ignite.services().serviceProxy(
                                ServiceDefinitions.CACHE_FORWARD_SERVICE.getServiceName(),
                                ICacheForwardService.class, false);

                        try {
                            // Key and new value are forwarded unchanged.
                            p.forward(evt.key(), evt.newValue());
                            
                        } catch (Exception e) {
                            logger.error("Error in event call sending to Cache Forward Service: "+e.getMessage());
                        }
                        return true;
                    }
                };

            }

        }

        IgnitePredicate<CacheEvent> remoteListener = null;
        if (pCacheParams.includeRemoteEvents()) {

        }

        if (localListener != null || remoteListener != null) {

            // Listens on the cluster group of nodes that hold this cache; with no remote filter,
            // every event of the requested types reaches the local listener.
            ignite.events(ignite.cluster().forCacheNodes(cacheName)).remoteListen(localListener, remoteListener,
                    63);

        }

    }

    protected static boolean attachKafkaStreamer(Ignite ignite, CacheParameters pCacheParams, ITAFJCache iTAFJCache) {

        return false;
    }

    /**
     * Reads the running node's user attribute keyed by the cache's name, a comma-separated list of
     * name=value pairs, and applies each pair to the KafkaParams through its bean setter. Example:
     * "a=1,b=x=y" calls the setters for a with "1" and for b with "x=y", since each pair splits at
     * its first '='.
     */
    protected static CacheParameters overrideKafkaParams(Ignite ignite, CacheParameters pCacheParams,
            ITAFJCache iTAFJCache) {
        Map<String, Object> userAttr = (Map<String, Object>) ignite.configuration().getUserAttributes();
        String value = null;
        String cacheName = iTAFJCache.getName();

        Set<Map.Entry<String, Object>> set = userAttr.entrySet();
        for (Map.Entry<String, Object> att : set) {
            // The first key equal to the cache name wins.
            if (att.getKey().equals(cacheName)) {
                value = (String) att.getValue();
                break;
            }
        }

        // Without an attribute for this cache the parameters are returned unchanged.
        if (value == null) {
            return pCacheParams;
        }
        KafkaParams kparams = pCacheParams.getKafkaParams();

        List<String> kparamsList = new ArrayList<String>();
        Collections.addAll(kparamsList, value.split(","));

        PropertyDescriptor pd = null;
        for (String s : kparamsList) {
            try {
                int x = s.indexOf('=');
                if (x == -1) {
                    // Parts without '=' are skipped.
                    continue;
                }
                String property = s.substring(0, x);
                // PropertyDescriptor(String, Class) needs both a getter and a setter; without them
                // it throws IntrospectionException, which is logged and the pair skipped.
                pd = new PropertyDescriptor(property, kparams.getClass());
                String propertyVal = s.substring(x + 1, s.length());

                Method method = pd.getWriteMethod();
                // The value is always passed as a String; a setter taking another type throws
                // IllegalArgumentException, which is logged.
                method.invoke(kparams, propertyVal);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
                    | IntrospectionException e) {
                logger.error("Error in kafka params:: " + e.getMessage());
            }
        }

        return pCacheParams;

    }

    /**
     * Example: with the property unset and home "/opt/t", the result is
     * "/opt/t/conf/cache/ignite-cache.xml" on a Unix file system; "<tafj.home>/ign.xml" becomes
     * "/opt/t/ign.xml", and replace swaps every occurrence.
     */
    protected static String getIgniteConfigurationFile() {

        String configurationFile = TAFJCacheFactory.getCacheProperties()
                .getProperty(CacheConstants.KEY_PROP_IGNITE_CONF_FILE_LOC);

        if (configurationFile == null) {
            String home = TAFJCacheFactory.resolveHome();
            configurationFile = home + File.separator + "conf" + File.separator + "cache"
                    + File.separator + "ignite-cache.xml";
        } else {
            if (configurationFile.startsWith("<tafj.home>")) {
                configurationFile = configurationFile.replace("<tafj.home>", TAFJCacheFactory.resolveHome());
            }
        }
        return configurationFile;
    }

    /**
     * Loads once and reuses the static field afterwards; returns null when both the file system
     * and the classpath attempts fail.
     */
    public static IgniteConfiguration getIgniteConfiguration() {

        if (conf != null) {
            return conf;
        }

        CacheParameters pCacheParams = new CacheParameters("test");

        pCacheParams.setCacheProvider("org.apache.ignite.IgniteProvider");

        TAFJCacheFactory.filterCacheProperties(pCacheParams);

        AbstractApplicationContext context = null;

        String ignConfig = getIgniteConfigurationFile();

        logger.debug("Ignite conf file is : " + ignConfig);

        long igniteCfgTime = System.currentTimeMillis();

        try {
            // try load from file system
            context = new FileSystemXmlApplicationContext("file:" + ignConfig);
            // The shutdown hook closes the Spring context when the JVM exits.
            context.registerShutdownHook();

            // The XML must define a bean with id "ignite.cfg"; any failure here falls through to
            // the classpath attempt.
            conf = (IgniteConfiguration) context.getBean("ignite.cfg");
            logger.info("Successfully loaded Ignite configuration file: igniteConfigFile={} igniteConfigLoadTime={}",
                    ignConfig, System.currentTimeMillis() - igniteCfgTime);
            return conf;
        } catch (Exception e) {

            logger.debug("Unable to get Ignite configuration from file=" + ignConfig + ", checking classpath...");

            // try fetch from classpath
        }

        try {
            // The classpath name comes from a separate property, so it can differ from the file
            // system path tried above.
            String configFile = TAFJCacheFactory.getCacheProperties().getProperty(
                    CacheConstants.KEY_PROP_IGNITE_CONF_FILE_NAME, "ignite-cache.xml");

            logger.debug("IgniteFactory::getIgniteConfiguration trying on classpath: " + configFile);

            context = new ClassPathXmlApplicationContext(configFile);

            context.registerShutdownHook();

            conf = (IgniteConfiguration) context.getBean("ignite.cfg");
            if (conf != null) {
                logger.info(
                        "Successfully loaded Ignite configuration file: igniteConfigFile={} igniteConfigLoadTime={}",
                        configFile, System.currentTimeMillis() - igniteCfgTime);
            }

        } catch (Exception e) {

            logger.warn("Failed to load ignite configuration: " + e.getMessage());
            // conf may still be null here, and getRemoteCache then fails on it and logs the error.
            return conf;
        }

        return conf;
    }

    private static Map<String, Object> addUserAttributes(Map<String, Object> attMap) {

        return attMap;

    }

}

package com.fendenor.tafj.cache;

import com.fendenor.configuration.model.tafj.CachePropertyDefinition;

/**
 * Class for storing all cache constants
 */

public class CacheConstants {

    // Ignite constants
    /** Name of the environment variable to store the Ignite password */
    public static final String ENV_IGNITE_KEYSTORE_PASSWORD = "IGNITE_KEYSTORE_PASSWORD";
    
    // Caching Provider factory classes
    /** Cache provider class - Coherence */
    public static final String CACHE_PROVIDER_COHERENCE = "com.tangosol.coherence.jcache.CoherenceBasedCachingProvider";
    /** Cache provider class - TAFJ Local */
    public static final String CACHE_PROVIDER_FENDENOR_LOCAL = "com.fendenor.tafj.cache.TAFJLocalCacheFactory";
    /** Cache provider class - jBoss */
    public static final String CACHE_PROVIDER_JBOSS = "org.infinispan.jcache.embedded.JCachingProvider";
    /** Cache provider class - Ignite */
    public static final String CACHE_PROVIDER_IGNITE = "org.apache.ignite.IgniteProvider";
    /** Cache provider class - WebSphere */
    public static final String CACHE_PROVIDER_WAS = "com.ibm.websphere.ObjectGridProvider";

    // ***************** Property keys ************************
    // Cache runtime props
    /** Property key value for Caching: 'temn.tafj.runtime.use.external.caching' */
    public static final String KEY_PROP_USE_EXTERNAL_CACHING = "temn.tafj.runtime.use.external.caching";
    /** Property key default value for Caching: false */
    public static final boolean DEFAULT_USE_EXTERNAL_CACHING = false;
    /** Property defines if the use of batch operations */
    public static final String KEY_PROP_BATCH_WRITE_ROWS = "temn.tafj.runtime.use.batch.write";
    /** Property default value for using batch commit calls for cache write operations */
    public static final boolean DEFAULT_BATCH_WRITE_ROWS = false;
    /** Property name to check if we use persistence cache for FDATAEVENTS */
    public static final String KEY_PROP_USE_DES_FOR_F_DATA_EVENTS = "temn.cache.use.des.for.f.data.events";
    /** Property default value to check if we use persistence cache for FDATAEVENTS */
    public static final String DEFAULT_USE_DES_FOR_F_DATA_EVENTS  = "true";
    /** Property name to define the partition size used to load F.DATAEVENTS. Default is set to 1*/
    public static final String KEY_PROP_F_DATA_EVENTS_PARTITION_SIZE = "temn.cache.f.data.events.partition.size";
    /** Property default value to define the partition size used to load F.DATAEVENTS */
    public static final String DEFAULT_F_DATA_EVENTS_PARTITION_SIZE  = "1";
    /** Property name to check if config props are stored in the database or in files */
    public static final String KEY_PROP_USE_DATABASE_FOR_PROPS = "temn.cache.use.database.for.props";
    /** Property default value to check if config props are stored in the database or in files */
    public static final String DEFAULT_USE_DATABASE_FOR_PROPS  = "true";

    // Ignite target props
    /** Property key value for Ignite cluster node list */
    public static final String KEY_PROP_IGNITE_THIN_CLIENT_IPS_PORTS           = CachePropertyDefinition.IGNITE_THIN_CLIENT_IPS_PORTS.getKey();
    /** Property default value for Ignite cluster node list */
    public static final String DEFAULT_IGNITE_THIN_CLIENT_IPS_PORTS            = CachePropertyDefinition.IGNITE_THIN_CLIENT_IPS_PORTS.getDefaultValue();
    /** Property key value for Ignite client to disable connection from node */
    public static final String KEY_PROP_IGNITE_CLIENT_DISABLE_CONNECTOR_CONFIG = CachePropertyDefinition.IGNITE_CLIENT_DISABLE_CONNECTOR_CONFIG.getKey();
    /** Property default value for Ignite client to disable connection from node */
    public static final String DEFAULT_IGNITE_CLIENT_DISABLE_CONNECTOR_CONFIG  = CachePropertyDefinition.IGNITE_CLIENT_DISABLE_CONNECTOR_CONFIG.getDefaultValue();
    /** Property key value for Ignite client service TP */
    public static final String KEY_PROP_IGNITE_CLIENT_SERVICE_TP_SIZE          = CachePropertyDefinition.IGNITE_CLIENT_SERVICE_TP_SIZE.getKey();
    /** Property default value for Ignite client service TP */
    public static final String DEFAULT_IGNITE_CLIENT_SERVICE_TP_SIZE           = CachePropertyDefinition.IGNITE_CLIENT_SERVICE_TP_SIZE.getDefaultValue();
    /** Property key value for Ignite client data streamer TP */
    public static final String KEY_PROP_IGNITE_CLIENT_DATA_STREAMER_TP_SIZE    = CachePropertyDefinition.IGNITE_CLIENT_DATA_STREAMER_TP_SIZE.getKey();
    /** Property default value for Ignite client data streamer TP */
    public static final String DEFAULT_IGNITE_CLIENT_DATA_STREAMER_TP_SIZE     = CachePropertyDefinition.IGNITE_CLIENT_DATA_STREAMER_TP_SIZE.getDefaultValue();
    /** Property key value for Ignite client public TP */
    public static final String KEY_PROP_IGNITE_CLIENT_PUBLIC_TP_SIZE           = CachePropertyDefinition.IGNITE_CLIENT_PUBLIC_TP_SIZE.getKey();
    /** Property default value for Ignite client public TP */
    public static final String DEFAULT_IGNITE_CLIENT_PUBLIC_TP_SIZE            = CachePropertyDefinition.IGNITE_CLIENT_PUBLIC_TP_SIZE.getDefaultValue();
    /** Property key value for Ignite client IGFS TP */
    public static final String KEY_PROP_IGNITE_CLIENT_IGFS_TP_SIZE             = CachePropertyDefinition.IGNITE_CLIENT_IGFS_TP_SIZE.getKey();
    /** Property default value for Ignite client IGFS TP */
    public static final String DEFAULT_IGNITE_CLIENT_IGFS_TP_SIZE              = CachePropertyDefinition.IGNITE_CLIENT_IGFS_TP_SIZE.getDefaultValue();
    /** Property key value for external cache provider factory class */
    public static final String KEY_PROP_CACHE_EXTERNAL_CACHING_PROVIDER      = CachePropertyDefinition.EXTERNAL_CACHE_PROVIDER.getKey();
    /** Property default for the caching provider factory class */
    public static final String DEFAULT_EXTERNAL_CACHING_PROVIDER             = CachePropertyDefinition.EXTERNAL_CACHE_PROVIDER.getDefaultValue();
    /** Property key value for the caching property file */
    public static final String KEY_PROP_CACHING_PROPS_FILE                   = CachePropertyDefinition.CACHING_PROPS_FILE.getKey();
    /** Property default for the caching property file */
    public static final String DEFAULT_CACHING_PROPS_FILE                    = CachePropertyDefinition.CACHING_PROPS_FILE.getDefaultValue();
    /** Property key value for JBoss/Infinispan JDG host */
    public static final String KEY_PROP_JBOSS_JDG_HOST                       = CachePropertyDefinition.JBOSS_JDG_HOST.getKey();
    /** Property default value for JBoss/Infinispan JDG host */
    public static final String DEFAULT_JBOSS_JDG_HOST                        = CachePropertyDefinition.JBOSS_JDG_HOST.getDefaultValue();
    /** Property key value for JBoss/Infinispan JDG port */
    public static final String KEY_PROP_JBOSS_JDG_PORT                       = CachePropertyDefinition.JBOSS_JDG_PORT.getKey();
    /** Property default value for JBoss/Infinispan JDG port */
    public static final String DEFAULT_JBOSS_JDG_PORT                        = CachePropertyDefinition.JBOSS_JDG_PORT.getDefaultValue();
    /** Native hostname and port of WebSphere's target for the key/value pair */
    public static final String KEY_PROP_WAS_OG_HOST_PORT                     = CachePropertyDefinition.WAS_OG_HOST_PORT.getKey();
    /** Default hostname and port of WebSphere's port for the remote key/value pair */
    public static final String DEFAULT_WAS_OG_HOST_PORT                      = CachePropertyDefinition.WAS_OG_HOST_PORT.getDefaultValue();
    /** Client's grid name property key */
    public static final String KEY_PROP_WAS_OG_GRID_NAME                     = CachePropertyDefinition.WAS_OG_GRID_NAME.getKey();
    /** Client's grid name property default */
    public static final String DEFAULT_WAS_OG_GRID_NAME                      = CachePropertyDefinition.WAS_OG_GRID_NAME.getDefaultValue();
    /** Client's domain name property key */
    public static final String KEY_PROP_WAS_OG_DOMAIN_NAME                   = CachePropertyDefinition.WAS_OG_DOMAIN_NAME.getKey();
    /** Client's domain name property default */
    public static final String DEFAULT_WAS_OG_DOMAIN_NAME                    = CachePropertyDefinition.WAS_OG_DOMAIN_NAME.getDefaultValue();
    /** Property key value for the Ignite configuration file location */
    public static final String KEY_PROP_IGNITE_CONF_FILE_LOC                 = CachePropertyDefinition.IGNITE_CONF_FILE_LOC.getKey();
    /** Property key value for the Ignite configuration file name */
    public static final String KEY_PROP_IGNITE_CONF_FILE_NAME                = CachePropertyDefinition.IGNITE_CONF_FILE_NAME.getKey();
    /** Property key default value for the Ignite configuration file name: ignite-cache.xml */
    public static final String DEFAULT_IGNITE_CONF_FILE_NAME                 = "ignite-cache.xml";
    /** Property key value for defining which IPs will be allowed to connect */
    public static final String KEY_PROP_IGNITE_ALLOWED_IPS                   = CachePropertyDefinition.IGNITE_ALLOWED_IPS.getKey();
    /** Property default value for defining which IPs will be allowed to connect */
    public static final String DEFAULT_IGNITE_ALLOWED_IPS                    = CachePropertyDefinition.IGNITE_ALLOWED_IPS.getDefaultValue();
    /** Property key value for Keystore password */
    public static final String KEY_PROP_KEYSTORE_PASSWORD                    = CachePropertyDefinition.KEYSTORE_PASSWORD.getKey();
    /** Property key value for Ignite password */
    public static final String KEY_PROP_IGNITE_PASSWORD                      = CachePropertyDefinition.IGNITE_PASSWORD.getKey();
    /** Property key value for Cache Thread purge during launch of server */
    public static final String KEY_PROP_START_THREAD_PURGE                   = CachePropertyDefinition.THREAD_PURGE.getKey();
    /** Property default value for Cache Thread purge during launch of server */
    public static final String DEFAULT_START_THREAD_PURGE                    = CachePropertyDefinition.THREAD_PURGE.getDefaultValue();
    /** Property key value for the waiting time of thread that will purge the cache */
    public static final String KEY_PROP_START_THREAD_PURGE_WAIT              = CachePropertyDefinition.THREAD_PURGE_WAIT_TIME.getKey();
    /** Property default value for the waiting time of thread that will purge the cache */
    public static final String DEFAULT_START_THREAD_PURGE_WAIT               = CachePropertyDefinition.THREAD_PURGE_WAIT_TIME.getDefaultValue();
    /** Property key value to specify the transaction timeout */
    public static final String KEY_PROP_IGNITE_TNX_TIMEOUT                   = CachePropertyDefinition.IGNITE_TNX_TIMEOUT.getKey();
    /** Default value for the above property */
    public static final String DEFAULT_IGNITE_TNX_TIMEOUT                    = CachePropertyDefinition.IGNITE_TNX_TIMEOUT.getDefaultValue();
    /** Property key value for Ignite logger property file */
    public static final String KEY_PROP_IGNITE_LOGGER_CONF_FILE              = CachePropertyDefinition.IGNITE_LOGGING_FILE.getKey();
    /** Property default value for Ignite logger property file */
    public static final String DEFAULT_IGNITE_LOGGER_CONF_FILE               = CachePropertyDefinition.IGNITE_LOGGING_FILE.getDefaultValue();

    //Database props
    /** Property key for the initial connections pool size */
    public static final String KEY_PROP_INITIAL_POOLSIZE                     = CachePropertyDefinition.JDBC_POOL_SIZE.getKey();
    /** Default value for initial connections pool size */
    public static final String DEFAULT_INITIAL_POOLSIZE                      = CachePropertyDefinition.JDBC_POOL_SIZE.getDefaultValue();
    /** Property key for the minimum connections pool size */
    public static final String KEY_PROP_MIN_POOLSIZE                         = CachePropertyDefinition.JDBC_POOL_SIZE_MINIMUM.getKey();
    /** Default value for minimum connections pool size */
    public static final String DEFAULT_MIN_POOLSIZE                          = CachePropertyDefinition.JDBC_POOL_SIZE_MINIMUM.getDefaultValue();
    /** Property key for the maximum connections pool size */
    public static final String KEY_PROP_MAX_POOLSIZE                         = CachePropertyDefinition.JDBC_POOL_SIZE_MAXIMUM.getKey();
    /** Default value for maximum connections pool size */
    public static final String DEFAULT_MAX_POOLSIZE                          = CachePropertyDefinition.JDBC_POOL_SIZE_MAXIMUM.getDefaultValue();
    /** Property key for the maximum age of connections */
    public static final String KEY_PROP_MAX_AGE_POOLSIZE_CONNECTION          = CachePropertyDefinition.JDBC_POOL_SIZE_MAX_AGE.getKey();
    /** Default value for maximum age of connections */
    public static final String DEFAULT_MAX_AGE_POOLSIZE_CONNECTION           = CachePropertyDefinition.JDBC_POOL_SIZE_MAX_AGE.getDefaultValue();
    /** Property key for NuoDB connection validation query */
    public static final String KEY_PROP_POOL_NUO_DB_VALIDATION_QUERY         = CachePropertyDefinition.JDBC_POOL_NUO_DB_VALIDATION_QUERY.getKey();
    /** Default value for NuoDB tests if the connection is alive*/
    public static final String DEFAULT_POOL_NUO_DB_VALIDATION_QUERY          = CachePropertyDefinition.JDBC_POOL_NUO_DB_VALIDATION_QUERY.getDefaultValue();
    /** Property key for cache expiry time (dictionary cache)*/
    public static final String KEY_PROP_CACHE_DICT_EXPIRY_TIME               = CachePropertyDefinition.CACHE_DICT_EXPIRY_TIME.getKey();
    /** Default value for dictionary cache expiry*/
    public static final long DEFAULT_DICT_EXPIRY_TIME                        = Long.parseLong(CachePropertyDefinition.CACHE_DICT_EXPIRY_TIME.getDefaultValue());
    /** Property key for JNDI datasource name */
    public static final String KEY_PROP_DATASOURCE                           = CachePropertyDefinition.JDBC_DATASOURCE_NAME.getKey();
    /** Default value for JNDI datasource name*/
    public static final String DEFAULT_RESSOURCE_DATASOURCE_NAME             = CachePropertyDefinition.JDBC_DATASOURCE_NAME.getDefaultValue();
    /** Property key for encrypting the byte char if it is being sent as a string*/
    public static final String KEY_PROP_ENCRYPT_BYTE_CHAR                    = CachePropertyDefinition.ENCRYPT_BYTE_CHAR.getKey();
    /** Default value for encrypting the byte char if it is being sent as a string*/
    public static final String DEFAULT_ENCRYPT_BYTE_CHAR                     = CachePropertyDefinition.ENCRYPT_BYTE_CHAR.getDefaultValue();
    /** Property key for encrypting all properties of type String inside objects written to cache*/
    public static final String KEY_PROP_ENCRYPT_STRING_TYPES                 = CachePropertyDefinition.ENCRYPT_STRING_TYPES_IN_OBJECTS.getKey();
    /** Default value for encrypting all properties of type String inside objects written to cache*/
    public static final String DEFAULT_ENCRYPT_STRING_TYPES                  = CachePropertyDefinition.ENCRYPT_STRING_TYPES_IN_OBJECTS.getDefaultValue();
    /** Property key for controlling the number of async operations allowed prior to awaiting to end*/
    public static final String KEY_PROP_CACHE_PUT_ASYNC_MAX_IN_FLIGHT       = CachePropertyDefinition.CACHE_PUT_ASYNC_MAX_IN_FLIGHT.getKey();
    /** Default value for controlling the number of async operations allowed prior to awaiting to end*/
    public static final String DEFAULT_CACHE_PUT_ASYNC_MAX_IN_FLIGHT        = CachePropertyDefinition.CACHE_PUT_ASYNC_MAX_IN_FLIGHT.getDefaultValue();
    /** Property key for controlling backpressure on async operations*/
    public static final String KEY_PROP_CACHE_PUT_ASYNC_BACKPRESSURE_ENABLED = CachePropertyDefinition.CACHE_PUT_ASYNC_BACKPRESSURE_ENABLED.getKey();
    /** Default value for controlling backpressure on async operations*/
    public static final String DEFAULT_CACHE_PUT_ASYNC_BACKPRESSURE_ENABLED = CachePropertyDefinition.CACHE_PUT_ASYNC_BACKPRESSURE_ENABLED.getDefaultValue();

    // ****************** Constants *********************
    
    /**
     * The user for ignite set at runtime in client
     */
    public static final String IGNITE_USER = "Ignite";
    //Constants for the various caches
    /** Memory locking cache name: 'temn.cache.name.memory.locking.cache.name' */
    public static final String CACHE_NAME_MEMORY_LOCKING_CACHE    = "temn.cache.name.memory.locking.cache.name";
    /** Memory locking cache name default: 'MemoryLockingCache' */
    public static final String DEFAULT_NAME_MEMORY_LOCKING_CACHE  = "MemoryLockingCache";
    /** Cache name of events for LoadIntoCacheForJournalling: 'temn.cache.name.f.data.events.*/
    public static final String CACHE_NAME_F_DATA_EVENTS             = "temn.cache.name.f.data.events";
    /** Cache name of events for LoadIntoCacheForJournalling: DEFAULT - 'FDataEventCache'*/
    public static final String DEFAULT_NAME_F_DATA_EVENTS           = "FDataEventCache";
    /** Main Tables cache name: 'temn.cache.name.tables' */
    public static final String CACHE_NAME_TABLES                = "temn.cache.name.tables";
    /** Main Tables cache name default: 'Tables' */
    public static final String DEFAULT_NAME_TABLES              = "Tables";
    /** XML Write through (ClobWriteThrough) cache name: 'temn.cache.name.tables.writethrough' */
    public static final String CACHE_NAME_TABLES_XML_WRITE_THROUGH = "temn.cache.name.tables.writethrough";
    /** XML Write through cache name default: 'TablesXMLClobWriteThrough' */
    public static final String DEFAULT_TABLES_XML_WRITE_THROUGH = "TablesXMLClobWriteThrough";
    /** Kafka events cache name: 'temn.cache.name.kafka' */
    public static final String CACHE_NAME_KAFKA = "temn.cache.name.kafka";
    /** Kafka events cache name default: 'kafkaCache' */
    public static final String DEFAULT_CACHE_NAME_KAFKA = "kafkaCache";
    /** Property - if write through should use batch mode: 'temn.cache.writethrough.batch.mode' */
    public static final String KEY_PROP_WRITE_THROUGH_BATCH_MODE         = "temn.cache.writethrough.batch.mode";
    /** Default is we use batch mode to update the database*/
    public static final String DEFAULT_WRITE_THROUGH_BATCH_MODE          = "true";
    /** Cache name for dictionaries: 'temn.cache.name.dict' */
    public static final String CACHE_NAME_DICT                  = "temn.cache.name.dict";
    /** Cache name default for dictionaries: 'DICTCACHE' */
    public static final String DEFAULT_NAME_DICT                = "DICTCACHE";
    /**
     * Cache name property for the write cache, with DEFAULT_NAME_WRITE as the name used when the
     * property is absent.
     */
    public static final String CACHE_NAME_WRITE   				= "temn.cache.name.write";
	public static final String DEFAULT_NAME_WRITE				= "WRITECACHE";
    /** Property key for checking if we are running JBoss in embedded mode */
    public static final String KEY_PROP_USE_JBOSS_EMBEDDED = "temn.cache.use.jboss.embedded";
    /** Default property key value for checking if we are running JBoss in embedded mode */
    public static final String DEFAULT_USE_JBOSS_EMBEDDED  = "false";
    /** Key prop to define another cache provider for the dictionary (JNL) caches: temn.cache.provider.dict */
    public static final String KEY_PROP_DICT_CACHE_PROVIDER = "temn.cache.provider.dict";
    
    /** Default value of dict cache */
    public static final String DEFAULT_DICT_CACHE_PROVIDER  = CACHE_PROVIDER_FENDENOR_LOCAL;

    /** Flag which indicates if async put should be used in WriteThrough support */
    public static final String CACHE_USE_ASYNC_PUT          = "temn.cache.use.async.put";
    /** Default value of flag which indicates if async put should be used in WriteThrough support */
    public static final String DEFAULT_CACHE_USE_ASYNC_PUT  = "true";

    //Constants for templates
    /** Template name for local caches */
    public static final String LOCAL                          = "LOCAL";
    /** Template name for replicated caches */
    public static final String REPLICATED                     = "REPLICATED";
    /** Template name for distributed caches */
    public static final String DISTRIBUTED                    = "DISTRIBUTED";

    //Constants for cache classes
    public static final long DEFAULT_CACHE_EXPIRY_TIME             = 4 * 3600 * 1000L;

    //Constants for cache property prefix and suffix
    public static final String PREFIX_CACHE_PARAMS           = "temn.tafj.cache.name.";
    /**
     * Suffixes are appended to PREFIX_CACHE_PARAMS plus a cache name to form per-cache keys, e.g.
     * "temn.tafj.cache.name." + "Tables" + ".expiryTime.seconds"; the expiry suffix is spelled as
     * it stands and must match existing configuration keys exactly.
     */
    public static final String SUFFIX_CACHE_EXPIRARY_TIME = ".expiryTime.seconds";
    /**
     * Per-cache eviction policy key suffix, combined with the same prefix and cache name.
     */
    public static final String SUFFIX_CACHE_EVICTION_POLICY = ".evictionPolicy";
    /**
     * Per-cache memory threshold key suffix.
     */
    public static final String SUFFIX_CACHE_MEMORY_THRESHOLD = ".memory";
    /**
     * Per-cache read-through flag key suffix.
     */
    public static final String SUFFIX_CACHE_READ_THROUGH = ".readThrough";
    /**
     * Per-cache write-through flag key suffix.
     */
    public static final String SUFFIX_CACHE_WRITE_THROUGH = ".writeThrough";
    /**
     * Per-cache cache store key suffix.
     */
    public static final String SUFFIX_CACHE_CACHE_STORE = ".cacheStore";

    /** Property key value for running TAFJ in appserver mode (true), otherwise in distributed mode */
    public static final String KEY_PROP_APPSERVER_MODE   = "temn.tafj.appserver.mode";
    /** Property default value for running in TAFJ appserver mode (assumes false) */
    public static final String DEFAULT_APPSERVER_MODE    = "false"; //Distributed mode

    // ***************** JDBC Props related to Cache ************************
    /** JDBC Url to the cache's DB repository: 'temn.tafj.jdbc.url' */
    public static final String KEY_PROP_JDBC_URL      = "temn.tafj.jdbc.url";
    /** JDBC Url default value: "" */
    public static final String DEFAULT_JDBC_URL       = "";
    /** JDBC Driver to access the cache's DB repository: 'temn.tafj.jdbc.driver' */
    public static final String KEY_PROP_JDBC_DRIVER   = "temn.tafj.jdbc.driver";
    /** JDBC Driver default: 'oracle.jdbc.driver.OracleDriver' */
    public static final String DEFAULT_JDBC_DRIVER    = "oracle.jdbc.driver.OracleDriver";
    /** JDBC Username to access the cache's DB repository: 'temn.tafj.jdbc.username': */
    public static final String KEY_PROP_JDBC_USERNAME = "temn.tafj.jdbc.username";
    /** JDBC Username default value: "" */
    public static final String DEFAULT_JDBC_USERNAME  = "";
    /** JDBC Password (can be encrypted) to access the cache's DB repository: 'temn.tafj.jdbc.password' */
    public static final String KEY_PROP_JDBC_PASSWORD = "temn.tafj.jdbc.password";
    /** JDBC Password default value: "" */
    public static final String DEFAULT_JDBC_PASSWORD  = "";
    // *********************************************************************************
    /** Encrypted suffix */
    public static final String ENCRYPTED_SUFFIX = ".encrypted";

    //Names that allow a user to override a KeyStore password defined in the caching properties
    /** Property key for TAFJ cache adapter keystore password override class. */
    public static final String KEY_PROP_KEYSTORE_OVERRIDE_PASSWORD_CLASS = CachePropertyDefinition.TAFJ_CACHE_KEYSTORE_OVERRIDE_PASSWORD_CLASS.getKey();
    /** Default value for TAFJ cache adapter keystore password override class. */
    public static final String DEFAULT_KEYSTORE_OVERRIDE_PASSWORD_CLASS = CachePropertyDefinition.TAFJ_CACHE_KEYSTORE_OVERRIDE_PASSWORD_CLASS.getDefaultValue();
    /** Property key for the method name on the override class that is needed as part of the override */
    public static final String KEY_PROP_KEYSTORE_OVERRIDE_PASSWORD_CLASS_METHOD = CachePropertyDefinition.TAFJ_CACHE_KEYSTORE_OVERRIDE_PASSWORD_CLASS_METHOD.getKey();
    /** Default value for the method name on the override class that is needed as part of the override */
    public static final String DEFAULT_KEYSTORE_OVERRIDE_PASSWORD_CLASS_METHOD = CachePropertyDefinition.TAFJ_CACHE_KEYSTORE_OVERRIDE_PASSWORD_CLASS_METHOD.getDefaultValue();

}

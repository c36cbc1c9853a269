/*
 * Catalogues every cache setting as an enum constant that pairs a property key with a default
 * value, an optional description and flags such as production and internal. Each constant picks a
 * constructor by its argument list. Fields that a constructor doesn't set keep their initializers,
 * so the default value is the empty string and the category is CACHE unless one is given. Static
 * helpers scan values() to find a definition by key, to stream the production definitions and to
 * build the key-to-default map that CacheJdbcPropertySource returns as its defaults. Keys are
 * compared exactly, so a key spelled differently from its declaration finds nothing.
 */
package com.fendenor.configuration.model.tafj;

import com.fendenor.configuration.model.Category;
import com.fendenor.configuration.model.PropertyDefinition;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum CachePropertyDefinition implements PropertyDefinition {

    /**
     * Uses the (key, production, internal) constructor, so this is the only constant declared
     * internal, and its default value stays the empty string. Its key is the one
     * CacheJdbcPropertySource reports as the configuration version key.
     */
    CONFIGURATION_VERSION("temn.cache.version", true, true),

    /**
     * Most constants use the (key, default, production) constructor, which leaves the description
     * null; the trailing true puts them in the production key-to-default map.
     */
    EXTERNAL_CACHE_PROVIDER("temn.cache.external.caching.provider","com.fendenor.tafj.cache.TAFJLocalCacheFactory", true),
    
    CACHING_PROPS_FILE("temn.cache.props","caching.properties", true),
    
    JBOSS_JDG_HOST("temn.cache.jboss.jdg.host","localhost",true),
    
    JBOSS_JDG_PORT("temn.cache.jboss.jdg.port","11322",true),

    WAS_OG_HOST_PORT("temn.cache.was.og.host.port", "localhost:2809",true),

    WAS_OG_GRID_NAME("temn.cache.was.og.grid.name", "FendenorGrid",true),

    WAS_OG_DOMAIN_NAME("temn.cache.was.og.domain.name", "DefaultDomain",true),

    /**
     * The angle-bracket part is a placeholder. When this value passes through
     * CacheConfiguration.resolvePlaceHolder, <tafj.home> is replaced by that property or
     * environment variable, and it is left as written if neither exists.
     */
    IGNITE_CONF_FILE_LOC("temn.cache.ignite.conf.file.loc", "<tafj.home>/conf/cache/ignite-cache.xml",true),

    /**
     * An empty default is still non-null, so it passes requireNonNull and Collectors.toMap.
     * CacheConfiguration, however, treats an empty value coming from a source as absent and does
     * not store it.
     */
    IGNITE_CONF_FILE_NAME("temn.cache.ignite.conf.file.name","",true),

    IGNITE_ALLOWED_IPS("temn.cache.ignite.allowed.ips","127.0.0.1",true),

    IGNITE_CLIENT_DISABLE_CONNECTOR_CONFIG("temn.cache.ignite.client.disable.connector.config","true",true),

    IGNITE_CLIENT_SERVICE_TP_SIZE("temn.cache.ignite.client.service.tp.size","1",true),

    IGNITE_CLIENT_DATA_STREAMER_TP_SIZE("temn.cache.ignite.client.data.streamer.tp.size","1",true),

    IGNITE_CLIENT_PUBLIC_TP_SIZE("temn.cache.ignite.client.public.tp.size","2",true,"Thread pool for compute grid."),

    IGNITE_CLIENT_IGFS_TP_SIZE("temn.cache.ignite.client.igfs.tp.size","2",true),

    /**
     * Passing false as the production flag keeps this constant out of getProductionPropDef and so
     * out of the defaults map; the same holds for the two keystore override constants at the end.
     */
    KEYSTORE_PASSWORD("temn.cache.keystore.password","RxhXoh4BdIwlK0K0dzv9UL==",false),

    IGNITE_PASSWORD("temn.cache.ignite.password","6fcAXS5bcH+V1VrWd1x4xD==",true),

    THREAD_PURGE("temn.tafj.local.cache.thread.purge","false",true,"For TAFJ Local Cache Provider, a cleaner for stale elements."),

    THREAD_PURGE_WAIT_TIME("temn.tafj.local.cache.thread.purge.wait.time","1000",true,"For TAFJ Local Cache Provider, wait time before search for cleaning elements."),

    IGNITE_TNX_TIMEOUT("temn.cache.ignite.tnx.timeout","0", true, "Ignite transaction timeout. 0 is no timeout."),

    // Ignite Logging

    IGNITE_LOGGING_FILE("temn.cache.ignite.logger.conf","TAFJTrace.properties", true, "File Ignite logs to."),

    IGNITE_THIN_CLIENT_IPS_PORTS("temn.cache.ignite.thin.client.ips","", true, "If using thin client not part of grid."),
    //JDBC Config

    JDBC_POOL_SIZE("temn.cache.jdbc.pool.initial.size","5", true,"If not in appserver mode, initial pool size of JDBC connections"),

    JDBC_POOL_SIZE_MINIMUM("temn.cache.jdbc.pool.min.size","1",true,"Min size of JDBC pool"),

    JDBC_POOL_SIZE_MAXIMUM("temn.cache.jdbc.pool.max.size","100",true,"Max size of JDBC pool"),

    JDBC_POOL_SIZE_MAX_AGE("temn.cache.jdbc.pool.max.connection.age","0",true,"Max age of JDBC pool connection before it is renewed. 0 is no renewal"),

    JDBC_POOL_NUO_DB_VALIDATION_QUERY("temn.cache.jdbc.pool.nuodb.validation.query","SELECT * FROM SYSTEM.CONNECTIONS",true, "NuoDb validation pool query"),
    
    CACHE_DICT_EXPIRY_TIME("temn.cache.dict.expiry.time","14400000",true, "Dict elements in local cache expire after 4 hours"), //14400000 ms = 4 hrs  
    JDBC_DATASOURCE_NAME("temn.tafj.cache.datasource","java:comp/env/jdbc/t24DataSource",true,"Datasource matching appserver where TAFJ_CACHE_CONFIG is located."),
    
    ENCRYPT_BYTE_CHAR("temn.cache.encrypt.byteandchar","false",true, "Encrypt byte and char types, strings encrypted by default in Ignite."),

    ENCRYPT_STRING_TYPES_IN_OBJECTS("temn.cache.encrypt.objects.stringtypes","false",true, "Objects whose string types (String,byte[],char[] will be encrypted.  ALL for all objects."),

    CACHE_PUT_ASYNC_MAX_IN_FLIGHT("temn.cache.put.async.max-in-flight", "5", true, "Maximum number of concurrent asynchronuous cache put operations."),
    CACHE_PUT_ASYNC_BACKPRESSURE_ENABLED("temn.cache.put.async.backpressure.enabled", "false", true, "Apply backpressure when max-in-flight concurrent asynchronuous cache put operations has been reached, otherwise it will discard values without putting them in the cache."),

    TAFJ_LOCAL_CACHE_TABLES_NAME("temn.tafj.cache.name.Tables","Tables",true),
    TAFJ_LOCAL_CACHE_TABLES_EXPIRY_TIME_SECS("temn.tafj.cache.name.Tables.expiryTime.seconds","14400",true), //14400 secs = 4 hrs
    TAFJ_LOCAL_CACHE_TABLES_EVICT_POLICY("temn.tafj.cache.name.Tables.evictionPolicy","LRU",true),
    TAFJ_LOCAL_CACHE_TABLES_MEMORY("temn.tafj.cache.name.Tables.memory","100M",true),

    TAFJ_LOCAL_CACHE_VARCACHE_NAME("temn.tafj.cache.name.VarCache","VarCache",true),
    TAFJ_LOCAL_CACHE_VARCACHE_EXPIRY_TIME_SECS("temn.tafj.cache.name.VarCache.expiryTime.seconds","14400",true), //14400 secs = 4 hrs
    TAFJ_LOCAL_CACHE_VARCACHE_EVICT_POLICY("temn.tafj.cache.name.VarCache.evictionPolicy","LRU",true),
    TAFJ_LOCAL_CACHE_VARCACHE_MEMORY("temn.tafj.cache.name.VarCache.memory","10M",true),

    TAFJ_CACHE_KEYSTORE_OVERRIDE_PASSWORD_CLASS("temn.tafj.cache.keystore.override.password.class", "com.my_bank.des.security.MyBankClientSecretProvider", false),
    
    TAFJ_CACHE_KEYSTORE_OVERRIDE_PASSWORD_CLASS_METHOD("temn.tafj.cache.keystore.override.password.class.method", "getClientSecret",false)


    ;

    /**
     * The property name, required non-null by every constructor; getPropDefForKey matches on it
     * and getProductionPropKeyAndDefault uses it as the map key.
     */
    private final String key;
    /**
     * Starts as the empty string and is replaced only by an argument that has passed
     * requireNonNull, so getDefaultValue never returns null, which Collectors.toMap needs because
     * it rejects null values.
     */
    private String defaultValue = "";
    /**
     * Stays null unless the constructor that takes a description is used, and that constructor
     * does not null-check it.
     */
    private String description = null;
    private Category category = Category.CACHE;
    private boolean production = false;
    /**
     * No constructor assigns immutable, encrypted or deprecated, so their getters return false for
     * every constant declared here.
     */
    private boolean encrypted = false;
    private boolean immutable;
    /**
     * Set only by the (key, production, internal) constructor or by setInternal;
     * isInternalProperty reads it.
     */
    private boolean internal;
    private boolean deprecated;


    /**
     * Each constructor null-checks the key and any default or category it receives, and leaves the
     * other fields at their initializers. A null there fails with NullPointerException while the
     * enum class initializes.
     */
    CachePropertyDefinition(String key) {
        Objects.requireNonNull(key);
        this.key = key;
    }

    CachePropertyDefinition(String key, String defaultValue) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(defaultValue);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    CachePropertyDefinition(String key, Category category) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(category);
        this.key = key;
        this.category = category;
    }

    CachePropertyDefinition(String key, String defaultValue, Category category) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(defaultValue);
        Objects.requireNonNull(category);
        this.key = key;
        this.defaultValue = defaultValue;
        this.category = category;
    }

    CachePropertyDefinition(String key,boolean production) {
        Objects.requireNonNull(key);
        this.key = key;
        this.production = production;
    }

    CachePropertyDefinition(String key,boolean production,boolean internal) {
        Objects.requireNonNull(key);
        this.key = key;
        this.production = production;
        this.internal = internal;
    }


    CachePropertyDefinition(String key, Category category,boolean production) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(category);
        this.key = key;
        this.category = category;
        this.production = production;
    }

    CachePropertyDefinition(String key, String defaultValue,boolean production) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(defaultValue);
        this.key = key;
        this.defaultValue = defaultValue;
        this.production = production;
    }

    CachePropertyDefinition(String key, String defaultValue,boolean production,String description) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(defaultValue);
        this.key = key;
        this.defaultValue = defaultValue;
        this.production = production;
        this.description = description;
    }

    CachePropertyDefinition(String key, String defaultValue, Category category,boolean production) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(defaultValue);
        Objects.requireNonNull(category);
        this.key = key;
        this.defaultValue = defaultValue;
        this.category = category;
        this.production=production;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isImmutable() {
        return immutable;
    }

    public boolean isInternal() {
        return internal;
    }

    public boolean isProduction() {
        return production;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    /**
     * Mutates the shared enum constant, so the change is seen by every caller in the JVM; it
     * returns this so calls can be chained.
     */
    public CachePropertyDefinition setInternal() {
        this.internal = true;
        return this;
    }

    /**
     * Linear scan over values() in declaration order that returns the first exact, case-sensitive
     * match. An unknown key, or a null key (equals(null) is false), yields null.
     */
    public static CachePropertyDefinition getPropDefForKey(String key) {
        for (CachePropertyDefinition entry: CachePropertyDefinition.values()) {
            if (entry.getKey().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Builds a fresh stream on each call, keeping declaration order and dropping the constants
     * built with production set to false.
     */
    public static Stream<CachePropertyDefinition> getProductionPropDef() {
        return Arrays.asList(CachePropertyDefinition.values())
                .stream()
                .filter(definition -> definition.isProduction());
    }

    /**
     * Maps each production key to its default, e.g. temn.cache.jdbc.pool.max.size to 100 and
     * temn.cache.version to the empty string. Collectors.toMap throws IllegalStateException on a
     * repeated key, so every production key must stay unique.
     */
    public static Map<String,String> getProductionPropKeyAndDefault() {
        return getProductionPropDef().collect(
                                              Collectors.toMap(CachePropertyDefinition::getKey, CachePropertyDefinition::getDefaultValue));
    }

    /**
     * Returns true only for a known key whose definition is internal; an unknown or null key gives
     * false rather than an error.
     */
    public static boolean isInternalProperty(String key){

        CachePropertyDefinition propDefForKey = CachePropertyDefinition.getPropDefForKey(key);
        if (propDefForKey != null && propDefForKey.isInternal()) {
            return true;
        }
        return false;
    }

}

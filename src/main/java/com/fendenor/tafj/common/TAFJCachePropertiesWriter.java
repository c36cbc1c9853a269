/*
 * Writes a starter cache configuration file in Java properties form. generateCachePropertiesFile
 * delegates only when the target is absent, leaving an existing file untouched, while
 * generateDefaultCacheProperties always truncates and rewrites it. The content is a fixed sequence
 * of comment lines, key/value pairs whose keys and defaults come from CachePropertyDefinition, and
 * literal keys for database settings, reserved cache names and two sample caches. Every line ends
 * in CRLF whatever the host platform.
 */
package com.fendenor.tafj.common;

import com.fendenor.configuration.model.tafj.CachePropertyDefinition;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 
 * Generates a default tafj cache properties file if not already existing.
 *
 *
 */
@Deprecated
public class TAFJCachePropertiesWriter {
    
    public static void generateCachePropertiesFile(final File file) throws IOException {
        if (!file.exists()) {
            // Because the call happens only for an absent file, the overwrite rule of the method
            // below never applies to an existing file here.
            generateDefaultCacheProperties(file);
        }
    }

    /**
     * Creates a new default cache properties file at the given input. Existing resources will be overwritten
     * 
     * @param file the default cache properties file to be created
     * @throws IOException if an unexpected I/O exception is thrown when attempting to create the default cache properties file
     */
    public static void generateDefaultCacheProperties(File file) throws IOException {
        // FileWriter without append mode truncates any existing file. The absolute path resolves a
        // relative name against the working directory, and a missing parent directory makes this
        // throw FileNotFoundException, which is an IOException.
        FileWriter writer = new FileWriter(file.getAbsoluteFile());

        // Write Content
        writer.write("\r\n");
        writer.write("\r\n");
        // These header lines name the provider class to use for each supported cache product; they
        // are documentation only and set no key.
        writer.write("# Provider of external caching services.  Default is TAFJ Local Cache Factory.  See $TAFJ_HOME/doc/TAFJCache.pdf to set up correctly for different providers \r\n");
        writer.write("# Providers: Coherence use => com.tangosol.coherence.jcache.CoherenceBasedCachingProvider \r\n");
        writer.write("# Providers: Jboss use => org.infinispan.jcache.embedded.JCachingProvider \r\n");
        writer.write("# Providers: Websphere use => com.ibm.websphere.ObjectGridProvider \r\n");
        writer.write("# Providers: ApacheIgnite use => org.apache.ignite.IgniteProvider \r\n");
        writer.write("# Providers: Fendenor (local cache only across one jvm) use => com.fendenor.tafj.cache.TAFJLocalCacheFactory \r\n");
        writer.write("#\r\n");
        writer.write("\r\n");
        writer.write("#\r\n");
        writer.write("# TAFJ properties will override this one if provided in tafj.properties.  If using the API, this can also be passed as a CacheParameter which takes ultimate precedence.\r\n");
        writer.write("#\r\n");
        // Each definition line is written as the key, a spaced equals sign and the default value;
        // a null default would appear as the literal text null.
        writer.write(String.format("%s = %s \r\n",CachePropertyDefinition.EXTERNAL_CACHE_PROVIDER.getKey(), CachePropertyDefinition.EXTERNAL_CACHE_PROVIDER.getDefaultValue()));
        writer.write(String.format("%s = %s \r\n",CachePropertyDefinition.KEYSTORE_PASSWORD.getKey(),      CachePropertyDefinition.KEYSTORE_PASSWORD     .getDefaultValue()));
        writer.write("\r\n");
        // This provider gets host and port as two separate keys, while the next group carries host
        // and port together in a single key.
        writer.write("# Jboss Data Grid Server host and port \r\n");
        writer.write(String.format("%s = %s \r\n",CachePropertyDefinition.JBOSS_JDG_HOST.getKey(),CachePropertyDefinition.JBOSS_JDG_HOST.getDefaultValue()));
        writer.write(String.format("%s = %s \r\n",CachePropertyDefinition.JBOSS_JDG_PORT.getKey(),CachePropertyDefinition.JBOSS_JDG_PORT.getDefaultValue()));
        writer.write("\r\n");
        writer.write("\r\n");
        writer.write("# Websphere Object Grid Server host and port \r\n");    
        writer.write(String.format("%s = %s \r\n",CachePropertyDefinition.WAS_OG_HOST_PORT.getKey(),CachePropertyDefinition.WAS_OG_HOST_PORT.getDefaultValue()));
        writer.write(String.format("%s = %s \r\n",CachePropertyDefinition.WAS_OG_GRID_NAME.getKey(),CachePropertyDefinition.WAS_OG_GRID_NAME.getDefaultValue()));
        writer.write(String.format("%s = %s \r\n",CachePropertyDefinition.WAS_OG_DOMAIN_NAME.getKey(),CachePropertyDefinition.WAS_OG_DOMAIN_NAME.getDefaultValue()));
        writer.write("\r\n");
        writer.write("\r\n");
        writer.write("# Apache Ignite configuration file \r\n");    
        writer.write(String.format("%s = %s \r\n",CachePropertyDefinition.IGNITE_CONF_FILE_LOC.getKey(),CachePropertyDefinition.IGNITE_CONF_FILE_LOC.getDefaultValue()));
        writer.write(String.format("%s = %s \r\n",CachePropertyDefinition.IGNITE_PASSWORD.getKey(),CachePropertyDefinition.IGNITE_PASSWORD.getDefaultValue()));
        writer.write(String.format("%s = %s \r\n",CachePropertyDefinition.IGNITE_ALLOWED_IPS.getKey(),CachePropertyDefinition.IGNITE_ALLOWED_IPS.getDefaultValue()));
        writer.write("\r\n");
        writer.write("\r\n");
        writer.write("# Database details for standalone mode. Or datasource will be used if in an application server context. \r\n");    
        // These database keys are written with empty values, so a properties loader sees them as
        // present but empty rather than missing.
        writer.write("temn.tafj.cache.datasource=\r\n");
        writer.write("temn.tafj.jdbc.url=\r\n");
        writer.write("temn.tafj.jdbc.driver=\r\n");
        writer.write("temn.tafj.jdbc.username=\r\n");
        writer.write("temn.tafj.jdbc.password=\r\n");
        writer.write("\r\n");
        writer.write("\r\n");
        writer.write("# Expiry time for locally cached dict items in TAFJLocalCacheFactory \r\n");
        writer.write(String.format("%s = %s \r\n",CachePropertyDefinition.CACHE_DICT_EXPIRY_TIME.getKey(),CachePropertyDefinition.CACHE_DICT_EXPIRY_TIME.getDefaultValue()));
        writer.write("# Reserved cache names \r\n");
        // The reserved cache names are fixed literals here and are not taken from
        // CachePropertyDefinition.
        writer.write("temn.cache.name.dict=DICTCACHE\r\n");
        writer.write("temn.cache.name.write=WRITECACHE\r\n");
        writer.write("\r\n");
        writer.write("\r\n");
        // Per-cache settings share the prefix temn.tafj.cache.name.<name>, with suffixes for
        // expiry, memory and eviction policy.
        writer.write("# For TAFJ Caching implementations only. Configure your own by adding properties temn.tafj.cache.name.<<My new cache>>=MyName, temn.tafj.cache.name.<<My new cache>>.memory=2M, etc.\r\n");
        writer.write("temn.tafj.cache.name.Tables=Tables\r\n");
        // 14400 seconds is four hours; both sample caches use the same expiry and LRU eviction but
        // differ in memory, 100M here against 10M below.
        writer.write("temn.tafj.cache.name.Tables.expiryTime.seconds=14400\r\n");
        writer.write("temn.tafj.cache.name.Tables.memory=100M\r\n");
        writer.write("temn.tafj.cache.name.Tables.evictionPolicy=LRU\r\n");                  
        writer.write("\r\n");
        writer.write("temn.tafj.cache.name.VarCache=VarCache\r\n");
        writer.write("temn.tafj.cache.name.VarCache.expiryTime.seconds=14400\r\n");
        writer.write("temn.tafj.cache.name.VarCache.memory=10M\r\n");
        writer.write("temn.tafj.cache.name.VarCache.evictionPolicy=LRU\r\n");      
        // close releases the file handle; the content is complete on disk only after these two
        // calls.
        writer.flush();
        writer.close();
    }
}

/*
 * Writes a default caching properties file whose lines the cache factory's getSettings reader
 * later parses. generateCachePropertiesFile writes it only when the file is absent, while
 * generateDefaultCacheProperties always creates or truncates the file. Most keys and their default
 * values come from CachePropertyDefinition, with a few literal entries. Lines end in CRLF, and the
 * layout follows the order of the write calls.
 */
package com.fendenor.tafj.cache;

import com.fendenor.configuration.model.tafj.CachePropertyDefinition;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TAFJCachePropertiesWriter {

	/**
	 * An existing file, even an empty one, is left untouched, so edits made to it are kept.
	 */
	public static void generateCachePropertiesFile(File cachingPropertiesFile) throws IOException {
		if(!cachingPropertiesFile.exists()) {
			TAFJCachePropertiesWriter.generateDefaultCacheProperties(cachingPropertiesFile);
		}
	}

	public static void generateDefaultCacheProperties(File cachingPropertiesFile) throws IOException
	{
		// Writes the default caching properties, overwriting any existing file.
		FileWriter writer = new FileWriter(cachingPropertiesFile.getAbsoluteFile());

		// The reader trims each line and skips lines that are blank or start with #, so these
		// lines only guide a person editing the file.
		writer.write("\r\n");
		writer.write("\r\n");
		writer.write("# Provider of external caching services.  Default is TAFJ Local Cache Factory.  See $TAFJ_HOME/doc/TAFJCache.pdf to set up correctly for different providers \r\n");
		writer.write("# Providers: Coherence use => com.tangosol.coherence.jcache.CoherenceBasedCachingProvider \r\n");
		writer.write("# Providers: ApacheIgnite use => org.apache.ignite.IgniteProvider \r\n");
		writer.write("# Providers: ExampleCorp (local cache only across one jvm) use => com.fendenor.tafj.cache.TAFJLocalCacheFactory \r\n");
		writer.write("#\r\n");
		writer.write("\r\n");
		writer.write("#\r\n");
		writer.write("# TAFJ properties will override this one if provided in tafj.properties.  If using the API, this can also be passed as a CacheParameter which takes ultimate precedence.\r\n");
		writer.write("#\r\n");
		// The "%s = %s " pattern is safe for the reader because it splits at the first '=' and
		// trims both sides; "a = b " yields key "a" and value "b". A value that itself contains
		// '=' keeps everything after the first one.
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.EXTERNAL_CACHE_PROVIDER.getKey(), CachePropertyDefinition.EXTERNAL_CACHE_PROVIDER.getDefaultValue()));
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.KEYSTORE_PASSWORD.getKey(), CachePropertyDefinition.KEYSTORE_PASSWORD.getDefaultValue()));
		writer.write("\r\n");
		writer.write("# Encrypt string types in objects (Apache Ignite).  See documentation. \r\n");
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.ENCRYPT_STRING_TYPES_IN_OBJECTS.getKey(), CachePropertyDefinition.ENCRYPT_STRING_TYPES_IN_OBJECTS.getDefaultValue()));
		writer.write("\r\n");
		writer.write("\r\n");
		writer.write("# Apache Ignite configuration file \r\n");
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.IGNITE_CONF_FILE_LOC.getKey(), CachePropertyDefinition.IGNITE_CONF_FILE_LOC.getDefaultValue()));
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.IGNITE_PASSWORD.getKey(), CachePropertyDefinition.IGNITE_PASSWORD.getDefaultValue()));
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.IGNITE_ALLOWED_IPS.getKey(), CachePropertyDefinition.IGNITE_ALLOWED_IPS.getDefaultValue()));
		writer.write("\r\n");
		writer.write("\r\n");
		writer.write("# Datasource will be used if in an application server context. \r\n");
		// An empty value is still stored, because '=' sits past index 0. The quote-stripping pass
		// turns an empty value into null and then leaves the stored entry unchanged.
		writer.write("temn.tafj.cache.datasource=\r\n");
		// These commented keys are never read from this file. When the database parameters are
		// incomplete, loadProperties takes the JDBC settings from the keystore, but only outside
		// application server mode and for providers other than the local factory.
		writer.write("# The following properties are now located in cachestore.keystore file and will not be read from here. \r\n");
		writer.write("# temn.tafj.jdbc.url=\r\n");
		writer.write("# temn.tafj.jdbc.driver=\r\n");
		writer.write("# temn.tafj.jdbc.username=\r\n");
		writer.write("# temn.tafj.jdbc.password=\r\n");
		writer.write("\r\n");
		writer.write("\r\n");
		writer.write("# Expiry time for locally cached dict items in TAFJLocalCacheFactory \r\n");
		writer.write(String.format("%s = %s \r\n",CachePropertyDefinition.CACHE_DICT_EXPIRY_TIME.getKey(), CachePropertyDefinition.CACHE_DICT_EXPIRY_TIME.getDefaultValue()));
		writer.write("# Reserved cache names \r\n");
		// These reserved names are written as literal keys, not taken from
		// CachePropertyDefinition, so changing one means editing this text.
		writer.write("temn.cache.name.dict=DICTCACHE\r\n");
		writer.write("temn.cache.name.write=WRITECACHE\r\n");
		writer.write("\r\n");
		writer.write("\r\n");
		// The factory gathers a cache's settings by matching keys that start with
		// "temn.tafj.cache.name." plus the cache name. Because this is a prefix match, keys for
		// "TABLES2" also match a cache named "TABLES".
		writer.write("# For TAFJ Caching implementations only. Configure your own by adding properties temn.tafj.cache.name.<<My new cache>>=MyName, temn.tafj.cache.name.<<My new cache>>.memory=2M, etc.\r\n");
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.TAFJ_LOCAL_CACHE_TABLES_NAME.getKey(), CachePropertyDefinition.TAFJ_LOCAL_CACHE_TABLES_NAME.getDefaultValue()));
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.TAFJ_LOCAL_CACHE_TABLES_EXPIRY_TIME_SECS.getKey(), CachePropertyDefinition.TAFJ_LOCAL_CACHE_TABLES_EXPIRY_TIME_SECS.getDefaultValue()));
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.TAFJ_LOCAL_CACHE_TABLES_MEMORY.getKey(), CachePropertyDefinition.TAFJ_LOCAL_CACHE_TABLES_MEMORY.getDefaultValue()));
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.TAFJ_LOCAL_CACHE_TABLES_EVICT_POLICY.getKey(), CachePropertyDefinition.TAFJ_LOCAL_CACHE_TABLES_EVICT_POLICY.getDefaultValue()));
		writer.write("\r\n");
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.TAFJ_LOCAL_CACHE_VARCACHE_NAME.getKey(), CachePropertyDefinition.TAFJ_LOCAL_CACHE_VARCACHE_NAME.getDefaultValue()));
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.TAFJ_LOCAL_CACHE_VARCACHE_EXPIRY_TIME_SECS.getKey(), CachePropertyDefinition.TAFJ_LOCAL_CACHE_VARCACHE_EXPIRY_TIME_SECS.getDefaultValue()));
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.TAFJ_LOCAL_CACHE_VARCACHE_MEMORY.getKey(), CachePropertyDefinition.TAFJ_LOCAL_CACHE_VARCACHE_MEMORY.getDefaultValue()));
		writer.write(String.format("%s = %s \r\n", CachePropertyDefinition.TAFJ_LOCAL_CACHE_VARCACHE_EVICT_POLICY.getKey(), CachePropertyDefinition.TAFJ_LOCAL_CACHE_VARCACHE_EVICT_POLICY.getDefaultValue()));

		// FileWriter encodes with the platform default charset, so non-ASCII defaults depend on
		// the JVM running this method.
		writer.flush();
		writer.close();
	}
}

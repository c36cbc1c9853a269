/*
 * Holds the merged cache configuration in a Properties table seeded with a copy of the JVM system
 * properties, and fills it from one JDBC source per configuration id. loadJdbcConfiguration
 * chooses the ids and registers a CacheJdbcPropertySource for each in the inherited sources list.
 * It then calls loadImmutableConfiguration, which copies each source's entries in list order.
 * Unless the parameter asks to clone sources, a value may be overridden by an environment variable
 * or a system property and is unquoted. It then fills a key only when getProperty still returns
 * null, after which <name> placeholders are resolved across the whole table.
 */
package com.fendenor.configuration.tafj;

import com.fendenor.configuration.api.Configuration;
import com.fendenor.configuration.api.PropertySource;
import com.fendenor.configuration.api.PropertySourceParameter;
import com.fendenor.configuration.common.AbstractConfiguration;
import com.fendenor.configuration.common.FileParameter;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

public class CacheConfiguration extends AbstractConfiguration {

    private Logger logger = LoggerFactory.getLogger("CONFIGURATION");
    private File home = null;


    /**
     * Properties.clone returns a separate table, so later setProperty calls here never write into
     * the JVM-wide system properties.
     */
    public CacheConfiguration() {
        this.properties = (Properties) System.getProperties().clone();
    }

    public File getHome() {
        return home;
    }

    /**
     * System property read for the configuration id when the parameter supplies none; it may hold
     * several ids separated by commas.
     */
    public static final String KEY_PROP_CONFIGURATION = "cache.configuration";
    public static final String defaultConfigurationId = "default";

    @Override
    public void loadFileConfiguration(FileParameter fileParameter) {

    }

    public void loadJdbcConfiguration(PropertySourceParameter parameter) {

        this.isJdbcConfiguration = true;

        String configurationId = parameter.getConfigurationId();

        if (configurationId == null) {
            configurationId = System.getProperty(KEY_PROP_CONFIGURATION);

        }

        String[] configurationIds = null;

        if (configurationId == null) {
            configurationId = defaultConfigurationId;
        } else if (configurationId.indexOf(',')>0){

            String configurationIdsArray = configurationId;
            configurationIds = configurationIdsArray.split(",");
        }

        if (configurationIds == null) {

            configurationIds = new String[] {configurationId};
        }

        // Source order sets precedence: in the non-clone merge a key is filled only while
        // getProperty returns null, so an earlier id's value is kept and later ones are skipped.
        for (String localConfigurationId : configurationIds) {

            CacheJdbcPropertySource source = new CacheJdbcPropertySource(this,
                                                                         parameter,
                                                                         localConfigurationId);
            this.sources.add(source);
        }

        loadImmutableConfiguration(parameter.isCloneSource());
    }

    private void loadImmutableConfiguration(boolean cloneSource) {

        for (PropertySource source : this.sources) {

            Properties properties = source.getProperties();

            if (!cloneSource) {
                for (Map.Entry<Object, Object> entry : properties.entrySet()) {

                    // The environment name is built by turning dots and dashes into underscores
                    // and upper-casing, so temn.cache.jdbc.pool.max.size is looked up as
                    // TEMN_CACHE_JDBC_POOL_MAX_SIZE.
                    String name = (String) entry.getKey();

                    // environment variable first, then system property, then the source value
                    String value = Optional.ofNullable(System.getenv(name.replace(".", "_").replace("-", "_").toUpperCase()))
                            .orElseGet(() -> Optional.ofNullable(System.getProperty(name))
                                    .orElseGet(() -> {
                                        final Object ret = entry.getValue();
                                        return ret != null ? (String) ret : null;
                                    }));

                    // Strips one pair of matching outer quotes, so 'LRU' becomes LRU. A value of
                    // just two quotes becomes empty and is then dropped, and a lone quote is kept
                    // because the length must exceed one.
                    if (value != null && value.length() > 1 &&
                            (value.startsWith("'") && value.endsWith("'") ||
                                    value.startsWith("\"") && value.endsWith("\"")

                            )
                    ) {
                        value = value.substring(1, (value.length() - 1));
                    }

                    if (value.isEmpty()) {
                        value = null;
                    }

                    if (value != null) {
                        // Whatever getProperty already returns for this key wins over this
                        // source's value.
                        if (getProperty(name) == null) {
                            this.properties.setProperty(name, value);
                            logger.debug("The key=value '{}'='{}' is set in the configuration", entry.getKey(), entry.getValue());
                        }
                    }
                }

                // Runs after each source, so placeholders in the values merged so far are expanded
                // before the next source is read.
                resolveSystemProperties();
            }
            else {
                // Clone mode copies entries verbatim and overwrites existing keys, with no
                // environment lookup, unquoting or placeholder resolution.
                for (Map.Entry<Object, Object> entries : properties.entrySet()) {
                    this.properties.setProperty((String) entries.getKey(), (String) entries.getValue());
                }
            }


        }
    }

    /**
     * Placeholders are expanded before storing, so the stored value may differ from the argument.
     * A null value is logged and ignored rather than passed to Properties, which rejects nulls.
     */
    public void setProperty(String key, String value) {
        if (value != null) {
            String newvalue = this.resolvePlaceHolder(value);
            this.properties.setProperty(key, newvalue);
            logger.debug("The key=value '{}'='{}' is set in the configuration", key, newvalue);
        } else {
            logger.debug("Null value for key '{}' cannot be set in the configuration", key);
        }
    }

    /**
     * Repeats full passes until one changes nothing, so a chain such as a=<b> with b=<c>/x and
     * c=/opt is expanded over successive passes until a reaches /opt/x. Each pass iterates a clone
     * because setProperty writes to the live table.
     */
    protected void resolveSystemProperties() {

        boolean resolved;
        do {
            resolved = false;
            @SuppressWarnings("unchecked")
            Hashtable<String, String> props = (Hashtable<String, String>) getProperties().clone();
            for (Map.Entry<String, String> entry : props.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                String newValue = this.resolvePlaceHolder(value);
                if (!value.equals(newValue)) {
                    resolved = true;

                    logger.debug("Property resolution : {}={}",key,newValue);
                    this.setProperty(key, newValue);
                }
            }
        } while (resolved);
    }

    /**
     * Scans left to right for <name> tokens and looks each name up with getProperty first. If that
     * is absent, the name is tried as an environment variable, with the markers of <%NAME%> and
     * <$NAME> stripped before the lookup. A found token is replaced everywhere in the string, and
     * an unknown one is left as written. A '<' with no later '>' returns the original input,
     * dropping substitutions already made. Example: <tafj.home>/conf with tafj.home=/opt/t gives
     * /opt/t/conf.
     */
    protected String resolvePlaceHolder(String val) {
        String startDelim = "<";
        String stopDelim = ">";
        String origVal = val;
        String envValExact = null;
        String envPrefix = "";
        String envSuffix = "";
        int fromIndex = 0;

        int startDelimIdx = val.indexOf(startDelim, fromIndex);
        while (startDelimIdx > -1) {
            int stopDelimIdx = val.indexOf(stopDelim, startDelimIdx);
            if (stopDelimIdx < 0) {
                return origVal;
            }
            else {
                String envVarName = val.substring(startDelimIdx + 1, stopDelimIdx);
                envValExact = getProperty(envVarName);
                envPrefix = "";
                envSuffix = "";
                if (null == envValExact) {
                    if (envVarName.startsWith("%") && envVarName.endsWith("%")) {
                        envPrefix = "%";
                        envSuffix = "%";
                        envVarName = val.substring(startDelimIdx + 1 + 1, stopDelimIdx - 1);
                        envValExact = System.getenv(envVarName);
                    }
                    else {
                        if (envVarName.startsWith("$")) {
                            envPrefix = "$";
                            envSuffix = "";
                            envVarName = val.substring(startDelimIdx + 1 + 1, stopDelimIdx);
                            envValExact = System.getenv(envVarName);
                        }
                        else {
                            envPrefix = "";
                            envSuffix = "";
                            envVarName = val.substring(startDelimIdx + 1, stopDelimIdx);
                            envValExact = System.getenv(envVarName);
                        }
                    }
                }
                if (envValExact != null) {
                    val = val.replace(startDelim + envPrefix + envVarName + envSuffix + stopDelim, envValExact);
                    // Points past the inserted text so it is not scanned again in this call;
                    // nested placeholders are left to the repeated passes of
                    // resolveSystemProperties.
                    stopDelimIdx = startDelimIdx + envValExact.length();
                }
            }
            // continue after the closing delimiter, or after the substituted value
            startDelimIdx = val.indexOf(startDelim, stopDelimIdx);
        }
        return val;
    }

    @Override
    public Configuration getNewConfiguration() {
        return null;
    }
}

/*
 * Binds the shared JDBC property source logic to the TAFJ_CACHE_CONFIG table, reporting the cache
 * version key and the production cache defaults. CacheConfiguration creates one instance per
 * configuration id.
 */
package com.fendenor.configuration.tafj;

import com.fendenor.configuration.api.MutablePropertySource;
import com.fendenor.configuration.api.PropertySourceParameter;
import com.fendenor.configuration.common.AbstractJdbcPropertySource;
import com.fendenor.configuration.model.tafj.CachePropertyDefinition;

import java.util.Map;
import java.util.Properties;

public class CacheJdbcPropertySource extends AbstractJdbcPropertySource implements MutablePropertySource {

    public static final String TABLE_NAME = "TAFJ_CACHE_CONFIG";

    public CacheJdbcPropertySource(CacheConfiguration configuration, PropertySourceParameter parameter, String configurationId) {
        super(configuration, parameter, configurationId);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Read once when the class initializes; it holds temn.cache.version.
     */
    private static final String configurationVersionKey = CachePropertyDefinition.CONFIGURATION_VERSION.getKey();

    @Override
    protected String getConfigurationVersionKey() {
        return configurationVersionKey;
    }

    @Override
    protected Map<String, String> getDefaultProperties() {
        // Only production definitions supply defaults here, so the keystore password and keystore
        // override settings get no default from this source.
        return CachePropertyDefinition.getProductionPropKeyAndDefault();
    }

    @Override
    public Properties getProperties() {
        return super.getProperties();
    }
}

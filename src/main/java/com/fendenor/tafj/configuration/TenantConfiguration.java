/*
 * Configuration for one tenant, owned by a MultiTenantConfiguration parent. It starts with an
 * empty property table, loads a single JDBC source named by the tenant id, and takes its
 * mutability from the parent. updateConfiguration applies a ConfigurationChange to that source and
 * mirrors it in memory. getDefaultProperties builds tenant-specific data source names and
 * directories from the parent's properties plus the tenant id.
 */
package com.fendenor.tafj.configuration;

import com.fendenor.configuration.api.MutablePropertySource;
import com.fendenor.configuration.api.PropertySource;
import com.fendenor.configuration.api.PropertySourceParameter;
import com.fendenor.configuration.common.ConfigurationChange;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class TenantConfiguration extends TAFJConfiguration {

    private Logger logger = LoggerFactory.getLogger("CONFIGURATION");

    private final String tenantId;
    private final MultiTenantConfiguration parent;

    protected TenantConfiguration(String tenantId,MultiTenantConfiguration parent) {
        super();
        this.tenantId=tenantId;
        this.parent=parent;
        // Replaces the system properties and environment variables that super() copied, so the
        // tenant holds only what it loads.
        this.properties = new Properties();
    }

    @Override
    public void loadJdbcConfiguration(PropertySourceParameter propertyParameter) {
        isJdbcConfiguration=true;
        JdbcPropertySource jdbc = new JdbcPropertySource(this,propertyParameter,tenantId);
        sources.add(jdbc);
        if (parent.isMutable()) {
            this.mutable = true;
            // Keys are stored with the source name as prefix, e.g. key x of source T1 becomes
            // "T1-x".
            jdbc.getProperties().entrySet().stream().forEach(e -> properties.setProperty(jdbc.getName() + "-" + e.getKey(), (String) e.getValue()));
        } else{
            loadImmutableConfiguration(propertyParameter.isCloneSource());
        }
    }

    /**
     * Returns false when the configuration is immutable or the source rejects the change.
     * sources.get(0) requires loadJdbcConfiguration to have run first, since on an empty list it
     * throws IndexOutOfBoundsException.
     */
    public boolean updateConfiguration(ConfigurationChange configChange) {
        Objects.requireNonNull(configChange, "Configuration change cannot be null");
        boolean status = true;
        if (this.mutable) {
            PropertySource jdbc = sources.get(0);
            configChange.setCurrentPropertySourceId(jdbc.getName());
            // With no pending change nothing is written, and true is returned.
            if (configChange.hasPendingChange()) {
                if(((MutablePropertySource) jdbc).applyConfigurationChange(configChange)) {
                        // Memory is updated only after the source accepted the change; added keys
                        // are stored as given, without the source-name prefix used when loading.
                        configChange.getAddedProperties().entrySet().stream().forEach(e -> properties.setProperty(e.getKey(), e.getValue()));
                        configChange.getRemovedProperties().stream().forEach(k -> properties.remove(k));
                } else {
                    logger.error("Configuration change not applied see logs for details");
                    status = false;
                }
            }
        } else {
            logger.error("Cannot update immutable configuration");
            status = false;
        }

        return status;
    }

    @Override
    public Map<String, String> getDefaultProperties() {
        Map<String, String> defaultProps = TAFJPropertyDefinition.getTenantProductionPropKeyAndDefault();
        defaultProps.put(TAFJPropertyDefinition.TENANT_ID.getKey(), tenantId);
        String prefix = "";
        // A mutable parent stores its keys prefixed with its configuration id, so lookups add the
        // same prefix.
        if (mutable) {
            prefix = parent.getConfigurationId() + "-";
        }
        defaultProps.put(TAFJPropertyDefinition.APPSERVER_T24_DS_NAME.getKey(),
                parent.getProperty(prefix + TAFJPropertyDefinition.APPSERVER_TENANT_T24_DS_PREFIX.getKey()) + tenantId);
        defaultProps.put(TAFJPropertyDefinition.APPSERVER_T24_NOTX_DS_NAME.getKey(),
                parent.getProperty(prefix + TAFJPropertyDefinition.APPSERVER_TENANT_T24_NOTX_DS_PREFIX.getKey()) + tenantId);
        defaultProps.put(TAFJPropertyDefinition.APPSERVER_T24_RO_DS_NAME.getKey(),
                parent.getProperty(prefix + TAFJPropertyDefinition.APPSERVER_TENANT_T24_RO_DS_PREFIX.getKey()) + tenantId);
        defaultProps.put(TAFJPropertyDefinition.APPSERVER_API_DS_NAME.getKey(),
                parent.getProperty(prefix + TAFJPropertyDefinition.APPSERVER_TENANT_API_DS_PREFIX.getKey()) + tenantId);
        defaultProps.put(TAFJPropertyDefinition.RUNTIME_CURRENT_DIR.getKey(),
                parent.getProperty(prefix + TAFJPropertyDefinition.RUNTIME_CURRENT_DIR.getKey()) + "/" + tenantId);
        defaultProps.put(TAFJPropertyDefinition.PRINTER_HOLD_DIR.getKey(),
                parent.getProperty(prefix + TAFJPropertyDefinition.PRINTER_HOLD_DIR.getKey()) + "/" + tenantId);
        return defaultProps;
    }
}

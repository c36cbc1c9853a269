/*
 * Extends TAFJConfiguration with a child TenantConfiguration for each tenant id. The master
 * configuration is loaded first, and its TENANT_IDS property then lists the tenants. Each tenant
 * is loaded from the same JDBC parameters, or from a file named after its id under the same home.
 * Reads and writes are routed by TenantContext.getTenantId(), with a tenant's own value taking
 * precedence over the master value. Updates and deletions reach every mutable source and every
 * tenant. The runtime cache property is forced to "false", prefixed with the configuration id when
 * the configuration is mutable.
 */
package com.fendenor.tafj.configuration;

import com.fendenor.configuration.api.Configuration;
import com.fendenor.configuration.api.MutablePropertySource;
import com.fendenor.configuration.api.PropertySource;
import com.fendenor.configuration.api.PropertySourceParameter;
import com.fendenor.configuration.common.ConfigurationChange;
import com.fendenor.configuration.common.FileParameter;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TenantContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

public class MultiTenantConfiguration extends TAFJConfiguration {

  private Logger logger = LoggerFactory.getLogger("CONFIGURATION");

  private List<String> tenantIds = new ArrayList<>();
  private Map<String, TenantConfiguration> tenantConfigurations = new HashMap<>();
  /**
   * Static key-to-value overrides shared by all instances and applied to master properties and
   * defaults by multitenantPropertyOverride.
   */
  private static Map<String, String> multitenantPropertyOverride = new HashMap<>();

  static {
    multitenantPropertyOverride.put(TAFJPropertyDefinition.RUNTIME_CACHE.getKey(), "false");
  }

  protected MultiTenantConfiguration() {
    super();
  }

  /**
   * Creates a configuration based on given Properties object. This configuration is a morphing instance which may be immutable
   * and mutable according to the setting for mutable.
   * @param props the Properties object passed
   */
  protected MultiTenantConfiguration(Properties props) {
    super();
    Objects.requireNonNull(props);
    // The caller's Properties object becomes the master store by reference, so later changes made
    // through either one are visible in both.
    this.properties = props; 
  }

  public List<String> getTenantIds() {
    return tenantIds;
  }

  /**
   * One entry per loaded tenant, keyed by its configuration id, holding whatever that tenant
   * returns for the key.
   */
  public Map<String, String> getTenantsProperty(String key) {
    Map<String, String> props = new HashMap<>();
    for (TenantConfiguration tenantConfig: tenantConfigurations.values()) {
      props.put(tenantConfig.getConfigurationId(), tenantConfig.getProperty(key));
    }
    return props;
  }

  @Override
  public void loadJdbcConfiguration(PropertySourceParameter propertySourceParameter) {
    super.loadJdbcConfiguration(propertySourceParameter);
    // The override is written into the master properties before the tenant ids are read and the
    // tenants are created.
    multitenantPropertyOverride(null);
    extractTenantIds();
    // With no tenant ids, only the master configuration is loaded.
    for (String tenantId : tenantIds) {
      TenantConfiguration tenantConfiguration = new TenantConfiguration(tenantId, this);
      tenantConfiguration.loadJdbcConfiguration(propertySourceParameter);
      tenantConfigurations.put(tenantConfiguration.getConfigurationId(), tenantConfiguration);
    }
  }

  /**
   * Get the Properties object used by the configuration
   * @return the master properties merged with all tenant properties if mutable, otherwise merged with the
   * properties of the current tenant when one is set.
   */
  @Override
  public Properties getProperties() {
    // In mutable mode master values are copied first and each tenant's values then overwrite them;
    // when two tenants share a key, the HashMap's iteration order decides which value is kept.
    if (mutable) {
      Properties props = new Properties();
      props.putAll(super.getProperties());
      for (TenantConfiguration tenantConfiguration : tenantConfigurations.values()) {
        props.putAll(tenantConfiguration.getProperties());
      }
      return props;
    }

    // In immutable mode only the current tenant is overlaid on the master, and with no current
    // tenant the master properties are returned as they are.
    Configuration tenantConfig = getTenantConfiguration();
    if (tenantConfig != null) {
      Properties props = new Properties();
      props.putAll(super.getProperties());
      props.putAll(tenantConfig.getProperties());
      return props;
    }
    else {
      return super.getProperties();
    }
  }

  /**
   * Get  property from the configuration.
   * If a tenant is set in the current context get from tenant configuration and
   * if the property is not found get property from master configuration 
   * @param key the key of the property passed.
   * @return the property as string
   */
  @Override
  public String getProperty(String key) {
    Configuration tenantConfig = getTenantConfiguration();
    if (tenantConfig != null) {
      // A null from the tenant means it has no value for the key, so the master value is used.
      String property = tenantConfig.getProperty(key);
      return property == null ? super.getProperty(key) : property;
    }
    else {
      return super.getProperty(key);
    }
  }

  @Override
  public void setProperty(String key, String value) {
    Configuration tenantConfig = getTenantConfiguration();
    if (tenantConfig != null) {
      // A write goes to the tenant only when the tenant already holds the key; otherwise it goes
      // to the master, so new keys land in the master even inside a tenant context.
      if (tenantConfig.getProperty(key) == null) {
        super.setProperty(key, value);
      }
      else {
        tenantConfig.setProperty(key, value);
      }
    }
    else {
      super.setProperty(key, value);
    }
  }

  private Configuration getTenantConfiguration() {
    // No tenant id, or an id with no loaded tenant, gives null, so callers fall back to the
    // master.
    String tenantId = TenantContext.getTenantId();
    return tenantId != null ? tenantConfigurations.get(tenantId) : null;
  }

  @Override
  public boolean isMultiSource() {
    return true;
  }

  /**
   * this function allows to update configuration properties
   * @param configurationChange the configuration change object passed
   * @return true if the configuration was updated.
   */
  public boolean updateConfiguration(ConfigurationChange configurationChange) {
    Objects.requireNonNull(configurationChange, "Configuration change cannot be null");
    boolean result = true;
    if (mutable) {
      for(PropertySource source : sources) {
        if (source instanceof MutablePropertySource) {
          // Sets which source the change is applied to before checking whether anything is pending
          // for it.
          configurationChange.setCurrentPropertySourceId(source.getName());
          if (configurationChange.hasPendingChange()) {
            if (((MutablePropertySource)source).applyConfigurationChange(configurationChange)) {
              // After a source accepts the change, the added and removed keys are mirrored into
              // the in-memory master properties.
              configurationChange.getAddedProperties().entrySet().stream()
              .forEach(e -> properties.setProperty(e.getKey(), e.getValue()));
              configurationChange.getRemovedProperties().stream()
              .forEach(e -> properties.remove(e));
            } else {
              logger.error("Configuration change not applied see logs for details");
              result = false;
            }
          }
        }
      }

      // Tenants receive the same change object even when a master source failed; any failure makes
      // the result false.
      for (TenantConfiguration tenantConfig: tenantConfigurations.values()) {
        if (!tenantConfig.updateConfiguration(configurationChange)){
          result = false;
        }
      }
    }
    else {
      logger.error("Cannot update immutable configuration");
      result = false;
    }
    // The change is cleared on every path, including the immutable error, so it cannot be applied
    // again.
    configurationChange.clear();
    return result;
  }

  @Override
  public void loadFileConfiguration(FileParameter fileParameter) {
    super.loadFileConfiguration(fileParameter);
    multitenantPropertyOverride(null);
    extractTenantIds();
    for (String tenantId : tenantIds) {
      TenantConfiguration tenantConfiguration = new TenantConfiguration(tenantId, this);
      // Each tenant's file is named by its tenant id under the master's file home.
      tenantConfiguration.loadFileConfiguration(new FileParameter(fileParameter.getFileHome(), tenantId));
      tenantConfigurations.put(tenantConfiguration.getConfigurationId(), tenantConfiguration);
    }
  }

  private void extractTenantIds() {
    tenantIds.clear();
    String value = null;
    // Immutable mode reads a single key. Mutable mode reads "<source name>-<key>" for each source
    // and joins the values. Example: "t1,t2" from one source and "t2,t3" from another give
    // "t1,t2,t2,t3", which becomes [t1, t2, t3].
    if (!mutable) {
      value = getProperty(TAFJPropertyDefinition.TENANT_IDS.getKey());
    }
    else {
      for(PropertySource source : sources) {
        String fullKey = source.getName() + "-" + TAFJPropertyDefinition.TENANT_IDS.getKey();
        String currentNames = getProperty(fullKey);
        if (currentNames != null) {
          if (value != null) {
            value += "," + currentNames;
          }
          else {
            value = currentNames;
          }
        }
      }
    }
    if (value != null) {
      for (String id : value.split(",")) {
        // Empty ids and duplicates are skipped, but ids are not trimmed, so "t1, t2" yields " t2".
        if (!id.isEmpty() && ! tenantIds.contains(id)) {
          tenantIds.add(id);
        }
      }
    }
  }

  /**
   * Method to delete all the records from all tenants
   * @return true if operation was successful
   */
  @Override
  public boolean deleteConfiguration() {
    boolean result = true;
    // Tenants are deleted first and then the master; every deletion is tried, and any failure
    // makes the result false.
    if (mutable) {
      for(TenantConfiguration tenantConfiguration : tenantConfigurations.values()) {
        if (! tenantConfiguration.deleteConfiguration()) {
          result = false;
        }
      }
      if (! super.deleteConfiguration()) {
        result = false;
      }
    }
    else {
      logger.error("Cannot update immutable configuration");
      result = false;
    }
    return result;
  }

  @Override
  public Map<String, String> getDefaultProperties() {
    // Defaults receive the same forced values, with the same prefix rule, as the loaded
    // properties.
    Map<String, String> props = super.getDefaultProperties();
    multitenantPropertyOverride(props);
    return props;
  }

  private void multitenantPropertyOverride(Map<String, String> props) {
    // Example: in mutable mode with configuration id "X", each override key is stored as "X-"
    // followed by the key.
    String prefix = "";
    if (mutable) {
      prefix = getConfigurationId() + "-";
    }
    for (Map.Entry<String, String> entry : multitenantPropertyOverride.entrySet()) {
      // A null map means the override is written straight into the live master properties.
      if (props == null) {
        properties.put(prefix+entry.getKey(), entry.getValue());
      }
      else {
        props.put(prefix+entry.getKey(), entry.getValue());
      }
    }
  }
}

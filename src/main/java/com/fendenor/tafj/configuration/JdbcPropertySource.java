/*
 * A database-backed, mutable property source that supplies TAFJ settings to the generic JDBC
 * source: the TAFJ_CONFIGURATION table, the key that holds the configuration version, and defaults
 * taken from the parent configuration. getParent casts the inherited parent back to
 * TAFJConfiguration.
 */
package com.fendenor.tafj.configuration;

import com.fendenor.configuration.api.MutablePropertySource;
import com.fendenor.configuration.api.PropertySourceParameter;
import com.fendenor.configuration.common.AbstractJdbcPropertySource;

import java.util.Map;

public class JdbcPropertySource extends AbstractJdbcPropertySource implements MutablePropertySource {
  
  private static final String TABLE_NAME = "TAFJ_CONFIGURATION";

  public JdbcPropertySource(TAFJConfiguration parent, PropertySourceParameter propertySourceParameter, String name) {
    super(parent, propertySourceParameter, name);
  }

  protected String getTableName() {
    return TABLE_NAME;
  }

  protected String getConfigurationVersionKey() {
    return TAFJPropertyDefinition.CONFIGURATION_VERSION.getKey();
  }

  protected Map<String, String> getDefaultProperties() {
    return parent.getDefaultProperties();
  }

  @Override
  public void closeConnection() {
    // While the parent reports a user transaction, the connection stays open and is not closed
    // here.
    if (! getParent().isUserTransaction()) {
      super.closeConnection();
    }
  }

  public TAFJConfiguration getParent() {
    return (TAFJConfiguration) parent;
  }
}

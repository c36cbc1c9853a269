package com.fendenor.configuration.api;

import com.fendenor.configuration.common.ConfigurationChange;

/**
 * A property source that can be written to.
 */
public interface MutablePropertySource extends PropertySource {

	/**
	 * Writes the default properties of the configuration into the source; with overwrite, the
	 * properties already there are replaced first.
	 */
	void createDefaultConfiguration(boolean overwrite);

	/**
	 * Applies the added and removed properties of the change aimed at this source.
	 *
	 * @return true when the change was stored
	 */
	boolean applyConfigurationChange(ConfigurationChange configurationChange);

	/**
	 * Removes every property of this source.
	 *
	 * @return true when the properties were removed
	 */
	boolean deleteConfiguration();
}

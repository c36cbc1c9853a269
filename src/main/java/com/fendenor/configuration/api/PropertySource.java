package com.fendenor.configuration.api;

import java.time.LocalDateTime;
import java.util.Properties;

/**
 * A place properties are read from (file, database table, print services).
 */
public interface PropertySource {

	Properties getProperties();

	/**
	 * AbstractConfiguration.getConfigurationId returns this name for the first source.
	 */
	String getName();

	/** True when the source has changed since its properties were last read. */
	boolean hasChanged();

	/** Date of the source's latest change, or null when unknown. */
	LocalDateTime getLastUpdated();

	/** Date of the version last read, or null when not read yet. */
	LocalDateTime getCurrentVersion();
}

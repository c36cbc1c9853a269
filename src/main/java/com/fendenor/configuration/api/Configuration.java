package com.fendenor.configuration.api;

import java.util.Map;
import java.util.Properties;

/**
 * A set of properties loaded from one or more property sources.
 */
public interface Configuration {

	String getProperty(String key);

	Properties getProperties();

	void setProperty(String key, String value);

	/** A new, empty configuration of the same kind. */
	Configuration getNewConfiguration();

	/** Key and default value of every property a new configuration starts with. */
	Map<String, String> getDefaultProperties();
}

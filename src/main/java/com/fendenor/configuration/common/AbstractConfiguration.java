package com.fendenor.configuration.common;

import com.fendenor.configuration.api.Configuration;
import com.fendenor.configuration.api.MutablePropertySource;
import com.fendenor.configuration.api.PropertySource;
import com.fendenor.configuration.api.PropertySourceParameter;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Configuration filled from a list of property sources. Subclasses load the sources (from files
 * or from a database) and merge their properties into <code>properties</code>.
 */
public abstract class AbstractConfiguration implements Configuration {

	/**
	 * This is the live set returned by getProperties. Subclasses may replace it, as
	 * CacheConfiguration does with a copy of the system properties.
	 */
	protected Properties properties = new Properties();
	protected List<PropertySource> sources = new ArrayList<>();
	protected boolean mutable = false;
	protected boolean isJdbcConfiguration = false;

	public abstract void loadFileConfiguration(FileParameter fileParameter);

	public abstract void loadJdbcConfiguration(PropertySourceParameter propertySourceParameter);

	/**
	 * Loads from a file for a FileParameter, from the database for any other parameter.
	 */
	public void loadConfiguration(PropertySourceParameter propertySourceParameter) {
		// Any other parameter goes to the JDBC loader. AbstractJdbcPropertySource casts it to
		// DataSourceParameter, so any other type fails there with ClassCastException.
		if (propertySourceParameter instanceof FileParameter) {
			loadFileConfiguration((FileParameter) propertySourceParameter);
		} else {
			loadJdbcConfiguration(propertySourceParameter);
		}
	}

	@Override
	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : value;
	}

	public int getProperty(String key, int defaultValue) {
		try {
			// A missing key (null) or a non-numeric value lands in the catch and gives the
			// default. Surrounding spaces are allowed: " 42 " gives 42.
			return Integer.parseInt(getProperty(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public long getProperty(String key, long defaultValue) {
		try {
			// Same rule as the int version: a missing or unparsable value gives the default.
			return Long.parseLong(getProperty(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public double getProperty(String key, double defaultValue) {
		try {
			return Double.parseDouble(getProperty(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public boolean getProperty(String key, boolean defaultValue) {
		String value = getProperty(key);
		// A missing or blank value gives the default. Any other text but "true" in any case gives
		// false, so "yes" gives false.
		return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	@Override
	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	@Override
	public Map<String, String> getDefaultProperties() {
		return new HashMap<>();
	}

	public boolean isMutable() {
		return mutable;
	}

	public boolean isMultiSource() {
		return false;
	}

	public boolean isJdbcConfiguration() {
		return isJdbcConfiguration;
	}

	/**
	 * The name of the first source (project name of a file, configuration id of a table), or
	 * null before loading.
	 */
	public String getConfigurationId() {
		return sources.isEmpty() ? null : sources.get(0).getName();
	}

	public boolean hasChanged() {
		// True as soon as one source reports a change; with no sources the result is false.
		for (PropertySource source : sources) {
			if (source.hasChanged()) {
				return true;
			}
		}
		return false;
	}

	/** Latest version date among the versions loaded from the sources. */
	public LocalDateTime getCurrentConfigurationDate() {
		LocalDateTime date = null;
		for (PropertySource source : sources) {
			// Null versions are skipped, so the result is null only when no source has one.
			date = latest(date, source.getCurrentVersion());
		}
		return date;
	}

	/** Latest change date among the sources as they are now. */
	public LocalDateTime getLastUpdatedDate() {
		LocalDateTime date = null;
		for (PropertySource source : sources) {
			date = latest(date, source.getLastUpdated());
		}
		return date;
	}

	private static LocalDateTime latest(LocalDateTime a, LocalDateTime b) {
		// A maximum that tolerates null: a null side never wins over a date.
		return a == null || (b != null && b.isAfter(a)) ? b : a;
	}

	/**
	 * Deletes the stored properties of every writable source of a mutable configuration.
	 *
	 * @return true when all of them were deleted
	 */
	public boolean deleteConfiguration() {
		// An immutable configuration never deletes anything.
		if (!mutable) {
			return false;
		}
		boolean result = true;
		for (PropertySource source : sources) {
			// Read-only sources are skipped. A failure does not stop the loop, so the remaining
			// sources are still deleted.
			if (source instanceof MutablePropertySource && !((MutablePropertySource) source).deleteConfiguration()) {
				result = false;
			}
		}
		// The in-memory properties are kept when any source failed.
		if (result) {
			properties.clear();
		}
		return result;
	}
}

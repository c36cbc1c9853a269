package com.fendenor.configuration.api;

/**
 * Where a configuration is loaded from; see FileParameter and DataSourceParameter.
 */
public interface PropertySourceParameter {

	/** Id of the configuration to load, or null for the default one. */
	String getConfigurationId();

	/**
	 * True when the configuration is loaded to be copied elsewhere: its values are taken as they
	 * are, without system property precedence or place holder resolution.
	 */
	boolean isCloneSource();

	/** True when the configuration is loaded to receive a copy (its defaults are written). */
	boolean isCloneDestination();
}

/*
 * Carries the DataSource, and optionally a configuration id, for a database-backed property
 * source; the one-argument constructor leaves the id null.
 */
package com.fendenor.configuration.common;

import com.fendenor.configuration.api.PropertySourceParameter;

import javax.sql.DataSource;

/**
 * Loads a configuration from the configuration table of a database.
 */
public class DataSourceParameter implements PropertySourceParameter {

	private final DataSource dataSource;
	private final String configurationId;

	public DataSourceParameter(DataSource dataSource) {
		this(dataSource, null);
	}

	public DataSourceParameter(DataSource dataSource, String configurationId) {
		this.dataSource = dataSource;
		this.configurationId = configurationId;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	@Override
	public String getConfigurationId() {
		return configurationId;
	}

	@Override
	public boolean isCloneSource() {
		// Both clone flags are fixed false, unlike FileParameter, where the source flag can be
		// set.
		return false;
	}

	@Override
	public boolean isCloneDestination() {
		return false;
	}
}

/*
 * Reads and writes the properties of one configuration id as table rows; subclasses supply the
 * table name, the version key and the defaults. The public methods that touch the database get a
 * connection through getConnection and close it in a finally, so none stays open between their
 * calls. getProperties loads every row and records the stored version in currentVersion, and
 * hasChanged compares that with a fresh read. Each write ends in stampVersion, which puts the same
 * new timestamp in the version row and in currentVersion, so this instance does not report its own
 * write as a change.
 */
package com.fendenor.configuration.common;

import com.fendenor.configuration.api.MutablePropertySource;
import com.fendenor.configuration.api.PropertySourceParameter;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Properties of one configuration id, stored as rows of a database table:
 * <pre>
 * CREATE TABLE &lt;table&gt; (CONFIGURATION_ID VARCHAR(255) NOT NULL, PROPERTY_NAME VARCHAR(255) NOT NULL,
 *     PROPERTY_VALUE VARCHAR(4000), PRIMARY KEY (CONFIGURATION_ID, PROPERTY_NAME))
 * </pre>
 * The property named by getConfigurationVersionKey() holds the date of the last change
 * (ISO-8601 date-time); it tells whether the stored configuration changed since it was read.
 */
public abstract class AbstractJdbcPropertySource implements MutablePropertySource {

	private final Logger logger = LoggerFactory.getLogger("CONFIGURATION");

	protected AbstractConfiguration parent;
	private final DataSource dataSource;
	private final String configurationId;
	/**
	 * Shared by readValue, insert and delete within one public operation; closeConnection resets
	 * it to null afterwards.
	 */
	private Connection connection;
	/**
	 * Version last read or written here; null before any read or write, or when the stored value
	 * is missing or unparsable.
	 */
	private LocalDateTime currentVersion;

	public AbstractJdbcPropertySource(AbstractConfiguration parent, PropertySourceParameter propertySourceParameter,
			String configurationId) {
		this.parent = parent;
		// The parameter must be a DataSourceParameter, or the cast throws ClassCastException; the
		// id comes from the argument, not from the parameter.
		this.dataSource = ((DataSourceParameter) propertySourceParameter).getDataSource();
		this.configurationId = configurationId;
	}

	protected abstract String getTableName();

	protected abstract String getConfigurationVersionKey();

	protected abstract Map<String, String> getDefaultProperties();

	@Override
	public String getName() {
		return configurationId;
	}

	protected Connection getConnection() throws SQLException {
		// Opens a fresh connection after closeConnection has nulled the field, or if the old one
		// was closed elsewhere.
		if (connection == null || connection.isClosed()) {
			connection = dataSource.getConnection();
		}
		return connection;
	}

	public void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				logger.warn("Error closing the configuration connection", e);
			}
			// Cleared even when close failed, so the next getConnection opens a new connection.
			connection = null;
		}
	}

	@Override
	public Properties getProperties() {
		Properties props = new Properties();
		try (PreparedStatement ps = getConnection().prepareStatement(
				"SELECT PROPERTY_NAME, PROPERTY_VALUE FROM " + getTableName() + " WHERE CONFIGURATION_ID = ?")) {
			ps.setString(1, configurationId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Rows with a null value are skipped because Properties rejects null values
					// with a NullPointerException.
					if (rs.getString(2) != null) {
						props.setProperty(rs.getString(1), rs.getString(2));
					}
				}
			}
			// The version row is among the loaded rows, so the returned Properties also holds the
			// version key.
			currentVersion = parseVersion(props.getProperty(getConfigurationVersionKey()));
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read configuration '" + configurationId + "' from " + getTableName(), e);
		} finally {
			closeConnection();
		}
		return props;
	}

	@Override
	public boolean hasChanged() {
		LocalDateTime stored = getLastUpdated();
		// A failed or unparsable read gives null and counts as no change.
		return stored != null && !stored.equals(currentVersion);
	}

	@Override
	public LocalDateTime getLastUpdated() {
		try {
			return parseVersion(readValue(getConfigurationVersionKey()));
		} catch (SQLException e) {
			logger.warn("Cannot read the version of configuration " + configurationId, e);
			return null;
		} finally {
			closeConnection();
		}
	}

	@Override
	public LocalDateTime getCurrentVersion() {
		return currentVersion;
	}

	@Override
	public void createDefaultConfiguration(boolean overwrite) {
		try {
			if (overwrite) {
				// Deletes every row of the id, the version row included, so every default is then
				// inserted.
				delete(null);
			}
			for (Map.Entry<String, String> entry : getDefaultProperties().entrySet()) {
				// Only missing keys are inserted; values already stored are kept.
				if (readValue(entry.getKey()) == null) {
					insert(entry.getKey(), entry.getValue());
				}
			}
			// The version is stamped even when no default was inserted.
			stampVersion();
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot create the default configuration '" + configurationId + "'", e);
		} finally {
			closeConnection();
		}
	}

	@Override
	public boolean applyConfigurationChange(ConfigurationChange configurationChange) {
		try {
			for (Map.Entry<String, String> entry : configurationChange.getAddedProperties().entrySet()) {
				// Delete then insert replaces the row, since (CONFIGURATION_ID, PROPERTY_NAME) is
				// the primary key.
				delete(entry.getKey());
				insert(entry.getKey(), entry.getValue());
			}
			// Removals run after additions, so a key both added and removed ends up removed.
			for (String key : configurationChange.getRemovedProperties()) {
				delete(key);
			}
			stampVersion();
			return true;
		} catch (SQLException e) {
			logger.error("Cannot apply the change to configuration " + configurationId, e);
			return false;
		} finally {
			closeConnection();
		}
	}

	@Override
	public boolean deleteConfiguration() {
		try {
			delete(null);
			return true;
		} catch (SQLException e) {
			logger.error("Cannot delete configuration " + configurationId, e);
			return false;
		} finally {
			closeConnection();
		}
	}

	private void stampVersion() throws SQLException {
		// currentVersion is set before the row is written, and LocalDateTime.toString output
		// parses back to an equal value, so hasChanged then returns false until someone else
		// stamps.
		currentVersion = LocalDateTime.now();
		delete(getConfigurationVersionKey());
		insert(getConfigurationVersionKey(), currentVersion.toString());
	}

	private String readValue(String key) throws SQLException {
		try (PreparedStatement ps = getConnection().prepareStatement("SELECT PROPERTY_VALUE FROM " + getTableName()
				+ " WHERE CONFIGURATION_ID = ? AND PROPERTY_NAME = ?")) {
			ps.setString(1, configurationId);
			ps.setString(2, key);
			try (ResultSet rs = ps.executeQuery()) {
				// Gives the first row's value, or null when no row matches or the stored value is
				// null.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private void insert(String key, String value) throws SQLException {
		try (PreparedStatement ps = getConnection().prepareStatement(
				"INSERT INTO " + getTableName() + " (CONFIGURATION_ID, PROPERTY_NAME, PROPERTY_VALUE) VALUES (?, ?, ?)")) {
			ps.setString(1, configurationId);
			ps.setString(2, key);
			ps.setString(3, value);
			ps.executeUpdate();
		}
	}

	/** Deletes one property, or all of them when key is null. */
	private void delete(String key) throws SQLException {
		// A null key drops the name clause and so deletes every row of the id.
		String sql = "DELETE FROM " + getTableName() + " WHERE CONFIGURATION_ID = ?"
				+ (key == null ? "" : " AND PROPERTY_NAME = ?");
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			ps.setString(1, configurationId);
			if (key != null) {
				ps.setString(2, key);
			}
			ps.executeUpdate();
		}
	}

	private static LocalDateTime parseVersion(String value) {
		try {
			// Surrounding spaces are trimmed before parsing; null, empty or non-ISO text gives
			// null instead of an exception.
			return value == null || value.isEmpty() ? null : LocalDateTime.parse(value.trim());
		} catch (Exception e) {
			return null;
		}
	}
}

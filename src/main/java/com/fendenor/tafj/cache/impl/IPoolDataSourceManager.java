package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.Log;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Interface which defines the methods required for 'pool data source' managers which encapsulate connection pooling.
 *
 */
public interface IPoolDataSourceManager extends Log {

	/**
	 * Returns a JDBC connection given the information that the caller provides.
	 * @param url	a connection URL of the form jdbc:<subprotocol>:<subname>
	 * @param user	Database user on whose behalf the connection is being made.
	 * @param password	the password for authenticating the user
	 * @return the JDBC connection
	 * @throws SQLException
	 */
	Connection getConnection(String url, String user, String password) throws SQLException;

	/**
	 * Returns a JDBC connection given the information that the caller provides.
	 * @param url	a connection URL of the form jdbc:<subprotocol>:<subname>
	 * @param user	Database user on whose behalf the connection is being made.
	 * @return	the JDBC connection 
	 * @throws SQLException
	 */
	Connection getConnection(String url, String user) throws SQLException;

	/**
	 * Recycles the connection pool and returns a JDBC connection
	 * @param url	a connection URL of the form jdbc:<subprotocol>:<subname>
	 * @param user	Database user on whose behalf the connection is being made.
	 * @param password	the password for authenticating the user.

	 * @return the JDBC connection
	 * @throws SQLException
	 */
	Connection recyclePoolandGetConnection(String url, String user, String password) throws SQLException;

	/**
	 * @param url	database JDBC url
	 * @param driver	the JDBC driver
	 * @param user	the user name
	 * @param password	the password for authenticating the user
	 * @return the data source for the given database
	 */
	DataSource getDataSource(String url, String driver, String user,
			String password);

	/**
	 * @param url	database JDBC url
	 * @param user	the user name
	 * @return the number of available database connections.
	 */
	int getAvailableConnectionsCount(String url, String user);

	/**
	 * @param url	database JDBC url
	 * @param user	the user name
	 * @return the number of borrowed database connections.
	 */
	int getBorrowedConnectionsCount(String url, String user);

}

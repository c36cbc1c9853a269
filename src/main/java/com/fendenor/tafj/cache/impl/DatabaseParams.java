package com.fendenor.tafj.cache.impl;

/**
 * Value object containing information relating to the underlying database
 */
public class DatabaseParams {

	/**
	 * Fields are package-private, so classes in this package can read or change them without the
	 * getters.
	 */
	String url = null;
	String driver = null;
	String user = null;
	String password = null;
	String dataSource = null;
	
	/**
	 * Constructor with parameters
	 * @param url
	 * @param driver
	 * @param user
	 * @param password
	 * @param dataSource
	 */
	public DatabaseParams(String url, String driver, String user, String password, String dataSource){
		// Values are stored as given; null is allowed for any of them, e.g. when only the data
		// source name is used.
		this.url = url;
		this.user = user;
		this.password = password;
		this.dataSource = dataSource;
		this.driver =  driver;
	}
	
	/**
	 * @return the URL of the database (JDBC)
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the driver for connecting to the database.
	 */
	public String getDriver() {
		return driver;
	}

	/**
	 * @return the user name for authenticating to the database.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @return the password used to authenticate to the database.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the data source for looking up the data source representing the database; in the case when a DataSource JNDI connection is being used.
	 */
	public String getDataSource() {
		return dataSource;
	}
}

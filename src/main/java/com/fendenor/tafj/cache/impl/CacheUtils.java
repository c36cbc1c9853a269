/*
 * Static helpers that load and cache the cache layer's security material and work out how to reach
 * its database. They load a keystore from the classpath, read one initializer value from a
 * database table, build an encrypter from the algorithm named in the keystore, and resolve JDBC
 * settings from the keystore, environment variables and system properties. Static fields hold the
 * keystore, keystore password, initializer, app-server flag and pooled data source manager, so
 * each is worked out once and reused by later calls. setupSecurity shows the order these steps
 * need: password, then initializer, then encrypter. A connection comes from a JNDI data source
 * when one is named and found, and otherwise from a pooled manager picked by the driver class
 * name.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.security.IKeyStoreSecurity;
import com.fendenor.security.SecurityConstants;
import com.fendenor.security.SecurityErrors;
import com.fendenor.security.SecurityFactory;
import com.fendenor.security.FendenorSecurityException;
import com.fendenor.security.impl.ConcurrentEncrypter;
import com.fendenor.security.impl.SecurityUtilities;
import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.Log;
import com.fendenor.tafj.cache.TAFJCacheFactory;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Optional;
import java.util.Scanner;

import javax.cache.expiry.Duration;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

public class CacheUtils implements Log {

	/**
	 * Created lazily by getPooledDataSourceManager and shared by every connection method; once
	 * set, its pool type stays fixed whatever driver name later callers pass.
	 */
	private static PooledDataSourceManager pdsManager = null;
	/**
	 * Three states: null means not yet worked out; resetAppServerMode puts it back to null so the
	 * next getAppServerMode call checks again.
	 */
	private static Boolean appServerMode = null;
	/**
	 * Cached by getKeyStorePassword once found and returned on every later call.
	 */
	private static String keyStorePassword = null;
	/**
	 * Set only when the initializer query returns a row, so an empty or failed query leaves it
	 * null and the next call queries again.
	 */
	private static String initializer = null;
	/**
	 * First keystore loaded; getKeyStore returns it on later calls whatever arguments they pass.
	 */
	private static IKeyStoreSecurity keyStore = null;
	/**
	 * Resolved once at class load: the environment variable form of the property key (dots and
	 * dashes turned into underscores, upper case) wins over the system property; null means no
	 * secret provider is configured.
	 */
	private static final String customClientClass = Optional.ofNullable(
			System.getenv(getEnvVar(CacheConstants.KEY_PROP_KEYSTORE_OVERRIDE_PASSWORD_CLASS)))
			.orElse(System.getProperty(CacheConstants.KEY_PROP_KEYSTORE_OVERRIDE_PASSWORD_CLASS));
	/**
	 * Resolved on the first invokeClientSecretProvider call that reaches the provider, then
	 * reused.
	 */
	private static String customClientMethod = null;
	
	/**
	 * Looks up the keystore value stored under the key pIgnitePassword and compares it with
	 * pIgnitePasswordKeystore; pKeystorePassword is not read.
	 */
	public static final boolean passwordsMatch(IKeyStoreSecurity keyStore, ConcurrentEncrypter encypter, String pKeystorePassword,
			String pIgnitePassword, String pIgnitePasswordKeystore) {
		boolean match = false;
		String ignitePasswordValue = keyStore.getValue(pIgnitePassword);
		if (pIgnitePasswordKeystore == null) {
			// fall back to the decrypted ignite password from the cache properties
			pIgnitePasswordKeystore = encypter.decrypt(
					TAFJCacheFactory.getCacheProperties().getProperty(CacheConstants.KEY_PROP_IGNITE_PASSWORD));
		}
		// The comparison is case-sensitive, and a missing keystore value (null) gives false
		// because equals is called on the supplied value.
		if (pIgnitePasswordKeystore.equals(ignitePasswordValue))
			match = true;
		return match;
	}

	/**
	 * Returns the cached keystore if one exists; otherwise loads it once and caches it.
	 * pInitializer is used only when pKeystorePassword is null, to seed the encrypter that
	 * decrypts the password held in the ".encrypted" system property.
	 */
	public static final IKeyStoreSecurity getKeyStore(String pInitializer, String pKeystorePassword) throws FendenorSecurityException {
		if (keyStore != null)
			return keyStore;

		// The leading slash makes Class.getResourceAsStream search from the classpath root; the
		// tafj.home placeholder is replaced only when present.
		String keyStoreFileLoc = "/cachestore.keystore";
		if (keyStoreFileLoc != null && keyStoreFileLoc.length() > 1) {
			if (keyStoreFileLoc.contains("<tafj.home>"))
				keyStoreFileLoc = keyStoreFileLoc.replace("<tafj.home>", TAFJCacheFactory.resolveHome());
			InputStream inputStream = null;
			try {

				if (pKeystorePassword == null) {
					logger.debug("getKeyStore--> pKeystorePassword is null");
					// decrypt the encrypted keystore password from the system properties
					pKeystorePassword = new ConcurrentEncrypter(pInitializer,
							1073741832).decrypt(System.getProperty(CacheConstants.KEY_PROP_KEYSTORE_PASSWORD + ".encrypted"));
				}
				// Looks through the class's own loader first, then through the thread context
				// class loader, which can see resources the class's loader cannot.
				inputStream = CacheUtils.class.getResourceAsStream(keyStoreFileLoc);
				if (inputStream == null) {
					logger.debug("getKeyStore--> keystore " + keyStoreFileLoc + " keystore not found in resource stream.");
					inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(keyStoreFileLoc);
				}
				if (inputStream == null) {
					logger.error("getKeyStore--> No keystore found.");
					throw new FendenorSecurityException(SecurityErrors.ERROR_NO_KEYSTORE_FOUND);
				}
				logger.debug("getKeyStore--> Loading keystore from jar.");
				// The stream is handed to the factory and closed in the finally block whether
				// loading succeeds or fails.
				keyStore = SecurityFactory.getKeyStoreSecurityInterface(keyStoreFileLoc, pKeystorePassword, "PBE",
						inputStream);

				if (keyStore == null) {
					throw new FendenorSecurityException(SecurityErrors.ERROR_NULL_KEYSTORE);
				}
			} catch (Exception e) {
				// Also catches the two exceptions thrown above, since they are unchecked, so
				// callers always get ERROR_INVALID_KEYSTORE with the original failure as cause.
				throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_KEYSTORE, e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						;
					}
				}
			}
		} else
			throw new FendenorSecurityException(SecurityErrors.ERROR_NULL_KEYSTORE);
		return keyStore;
	}

	/**
	 * @param cacheName
	 * @param keyValPairs
	 * @return CacheParameters
	 */
	public static final CacheParameters buildCacheParams(String cacheName, ArrayList<String> keyValPairs,
			CacheParameters pCacheParameters) {
		String key;
		String value;
		int indx;
		// Each entry must hold '='; without one, indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException. Keys must match the cache name plus a suffix exactly,
		// unknown keys are ignored, and a later duplicate overwrites an earlier one. Example:
		// cacheName "users" and entry "users.memory = 512" call setMemoryThreshold("512").
		for (String keyValsTerm : keyValPairs) {
			indx = keyValsTerm.indexOf('=');
			key = keyValsTerm.substring(0, indx).trim();
			value = keyValsTerm.substring(indx + 1, keyValsTerm.length()).trim();
			// The bare cache name as key sets the cache name to its value.
			if (key.equals(cacheName)) {
				pCacheParameters.setCacheName(value);
			} else if (key.equals(cacheName + ".expiryTime.seconds")) {
				// A non-numeric value keeps the default of 14400000 ms, which is four hours; "30"
				// gives 30000 ms, and the Duration runs from 0 to that many milliseconds.
				long expiry = 14400000;
				try {
					expiry = Long.parseLong(value) * 1000;// milliseconds
				} catch (Exception e) {
				}
				pCacheParameters.setExpiry(new Duration(0, expiry));
			} else if (key.equals(cacheName + ".evictionPolicy")) {
				// Only the exact text "LFU" selects LFU; any other value, including "lfu", gives
				// LRU.
				if (value.equals(CacheParameters.EVICTIONPOLICY.LFU.name()))
					pCacheParameters.setEvictionPolicy(CacheParameters.EVICTIONPOLICY.LFU);
				else
					pCacheParameters.setEvictionPolicy(CacheParameters.EVICTIONPOLICY.LRU);
			} else if (key.equals(cacheName + ".memory")) {
				pCacheParameters.setMemoryThreshold(value);
			} else if (key.equals(cacheName + ".readThrough")) {
				// Boolean(String) is true only for "true" in any case; every other value,
				// including null, gives false.
				pCacheParameters.setReadThrough(new Boolean(value));
			} else if (key.equals(cacheName + ".writeThrough")) {
				pCacheParameters.setWriteThrough(new Boolean(value));
			} else if (key.equals(cacheName + ".cacheStore")) {
				pCacheParameters.setCacheStore(value);
			}

		}

		return pCacheParameters;
	}

	/**
	 * @return String the initializer, or null if it could not be read.
	 * @throws FendenorSecurityException
	 */
	protected static final String getInitializer() {
		
		// Returns the cached initializer when present; otherwise opens the keystore with the
		// password from getKeyStorePassword, which may prompt the user, reads the JDBC settings
		// stored in it and delegates to the overload. The null initializer argument is used by
		// getKeyStore only when the password is also null.
		if (initializer != null)
			return initializer;
		
		IKeyStoreSecurity keyStore = CacheUtils.getKeyStore(null,getKeyStorePassword());
		// The data source name comes from the cache properties, with a default, while the driver,
		// URL and credentials come from the keystore.
		String datasourceName = TAFJCacheFactory.getCacheProperties()
				.getProperty(CacheConstants.KEY_PROP_DATASOURCE, CacheConstants.DEFAULT_RESSOURCE_DATASOURCE_NAME);
		String url = keyStore.getValue("temn.tafj.jdbc.url");
		String driver = keyStore.getValue("temn.tafj.jdbc.driver");
		String username = keyStore.getValue("temn.tafj.jdbc.username");
		String userpass = keyStore.getValue("temn.tafj.jdbc.password");
		return CacheUtils.getInitializer(datasourceName, driver, url, username, userpass);
	}

	/**
	 * @param datasourceName
	 * @param driver
	 * @param url
	 * @param username
	 * @param userpass
	 * @return
	 */
	public static final String getInitializer(String datasourceName, String driver, String url, String username,
			String userpass) {
		String initialVector = null;
		Connection con = null;
		PreparedStatement ownerStmt = null;
		ResultSet result = null;

		// With neither a driver nor a data source name there is no way to connect, so null is
		// returned.
		if (driver == null && datasourceName == null)
			return initialVector;

		// The cache is checked after the null-argument check, so calls with both arguments null
		// return null even once an initializer is cached.
		if (initializer != null)
			return initializer;

		try {
			// Tries the JNDI data source first and falls back to the pooled manager, which is
			// created or re-initialised there.
			con = getConnectionJDBC(driver, datasourceName, url, username, userpass);
			if (con == null) {
				logger.error("getInitializer::Connection from datasource null");
				return initialVector;
			}
			ownerStmt = con.prepareStatement("SELECT RECID FROM TAFJ_CACHE_KS_INIT");
			result = ownerStmt.executeQuery();
			// Only the first column of the first row is used; any further rows are ignored.
			if (result.next()) {
				initialVector = result.getString(1);
				// The value is cached only on success, so SQL failures are logged, return null and
				// are retried on the next call.
				initializer = initialVector;
			}
		} catch (SQLException e) {
			logger.error("getInitializer::Failure selecting TAFJ_CACHE_KS_INIT: " + e.getMessage(), e);
		} finally {
			// Closing the statement also closes its result set; close failures are ignored so they
			// don't replace the value being returned.
			if (ownerStmt != null) {
				try {
					ownerStmt.close();
				} catch (SQLException e1) {
				}
			}
			try {
				if (con != null)
					con.close();
			} catch (SQLException e) {
			}
		}
		return initialVector;
	}

	/**
	 * Synchronized on the class; returns null while no pooled manager exists, for example when
	 * every connection so far came from JNDI.
	 */
	protected static final synchronized Connection recyclePoolandGetConnection(DatabaseParams dbParams) throws SQLException {
		if (pdsManager != null)
			return pdsManager.recyclePoolandGetConnection(dbParams.getUrl(), dbParams.getUser(), dbParams.getPassword());
		return null;
	}

	/**
	 * Get database connection
	 *
	 * @param driver
	 * @param dsName
	 * @param url
	 * @param user
	 * @param pass
	 * @return Connection
	 */
	private static final Connection getConnectionJDBC(String driver, String dsName, String url, String user, String pass) throws SQLException {
		logger.debug("getConnectionJDBC--> url/dsName: " + url + "/" + dsName);
		// A JNDI connection is preferred; if none is found, the pooled manager is fetched with
		// init forced on every call, and then a pooled connection is opened.
		Connection connection = getManagedConnection(dsName);
		if (connection != null)
			return connection;

		// The driver must be non-null here unless a manager already exists, because the manager
		// lookup calls contains on it.
		pdsManager = getPooledDataSourceManager(driver, true);
		return pdsManager.getConnection(url, user, pass);
	}

	/**
	 * @param url
	 * @param user
	 * @return
	 * @throws SQLException
	 */
	public static final Connection getConnectionJDBC(String url, String user) throws SQLException {
		// Returns null until some other call has created the pooled manager; no driver is known
		// here to create one.
		if (pdsManager == null)
			return null;
		return pdsManager.getConnection(url, user);
	}

	/**
	 * @param jdbcDriver
	 * @param pInit
	 * @return
	 */
	private static PooledDataSourceManager getPooledDataSourceManager(String jdbcDriver, boolean pInit) {
		// An existing manager is reused whatever driver is passed, and re-initialised only when
		// pInit is true.
		if (pdsManager != null) {
			if (pInit)
				pdsManager.init();
			return pdsManager;
		}
		// Matching is by case-sensitive substring, tried in the order shown; for example
		// "oracle.jdbc.OracleDriver" gives an ORACLE pool. A driver matching no branch leaves
		// pdsManager null.
		if (jdbcDriver.contains("oracle")) {
			if (pdsManager != null)
				;
			else
				pdsManager = new PooledDataSourceManager(PooledDataSourceManager.PooledType.ORACLE);
		} else if (jdbcDriver.contains("nuodb")) {
			if (pdsManager != null)
				;
			else
				pdsManager = new PooledDataSourceManager(PooledDataSourceManager.PooledType.NUODB);
		} else if (jdbcDriver.contains("db2")) {
			if (pdsManager != null)
				;
			else
				pdsManager = new PooledDataSourceManager(PooledDataSourceManager.PooledType.DB2);
		} else if (jdbcDriver.contains("sqlserver") || jdbcDriver.contains("microsoft")) {
			if (pdsManager != null)
				;
			else
				pdsManager = new PooledDataSourceManager(PooledDataSourceManager.PooledType.SQLSERVER);
		} else if (jdbcDriver.contains("h2")) {
			if (pdsManager != null)
				;
			else
				pdsManager = new PooledDataSourceManager(PooledDataSourceManager.PooledType.H2);
		}
		if (pInit)
			pdsManager.init();
		return pdsManager;
	}

	/*
	 * Get JDBC connection using datasource from app server.
	 * 
	 * @param ds
	 * 
	 * @return Connection
	 */
	private static final Connection getManagedConnection(String ds) {
		// Returns null for a null name and also when the lookup or connection fails for any
		// reason, so the caller falls back to the pooled manager.
		InitialContext initialContext = null;
		Connection ourConnection = null;
		DataSource ourDS = null;
		if (ds == null)
			return ourConnection;
		try {
			initialContext = new InitialContext();
			logger.debug("GetManagedConnection Connection for  dataSource  " + ds);
			if (ds != null && ds.length() > 0) {
				try {
					ourDS = (DataSource) initialContext.lookup(ds);
					logger.debug("DataSource found for " + ds);
					// For an XA datasource the physical connection is taken from a new XA
					// connection, which is closed when the returned connection is closed.
					if (ourDS instanceof XADataSource) {
						XAConnection xaCon = ((XADataSource) ourDS).getXAConnection();
						ourConnection = closingWith(xaCon.getConnection(), xaCon);
					} else {
						ourConnection = ourDS.getConnection();
					}
				} catch (NamingException ne) {
					// Rethrown as a plain Exception so the outer catch treats naming errors like
					// any other failure.
					throw new Exception(" Naming Exception with dsName: " + ds + " Exception: " + ne.getMessage());
				}
			} else {
				throw new Exception("DataSource name passed is null or empty.");
			}
		} catch (Exception e) {
			// Reads the field directly rather than calling getAppServerMode, so a warning is
			// logged only after the mode has been worked out as true.
			if (appServerMode != null && appServerMode)
				logger.warn("Get connection error: " + e.getMessage());
		}
		return ourConnection;
	}

	private static Connection closingWith(final Connection con, final XAConnection xaCon) {
		// The proxy implements only Connection, so callers can't cast it to a driver-specific
		// class. Every call, including equals and hashCode, is forwarded to con, and
		// InvocationTargetException is unwrapped so callers see the original SQLException.
		return (Connection) Proxy.newProxyInstance(CacheUtils.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					try {
						return method.invoke(con, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					} finally {
						// Runs after the no-argument close whether or not it succeeded, so the XA
						// connection is released together with the logical one.
						if ("close".equals(method.getName()) && (args == null || args.length == 0))
							xaCon.close();
					}
				});
	}

	/**
	 * password is passed to getKeyStore as its initializer, while host seeds the returned
	 * encrypter. The algorithm name is read from the keystore under algorithmKey; a missing
	 * keystore or algorithm raises SecurityException.
	 */
	public static final ConcurrentEncrypter getKeyStoreEncrypter(String host, String password, String keystorePassword,
			String algorithmKey) {
		String algo = null;
		SecurityConstants.EncryptionAlgorithm algoInt;

		IKeyStoreSecurity keyStore = null;
		try {
			keyStore = CacheUtils.getKeyStore(password,keystorePassword);
			if (keyStore == null)
				throw new SecurityException("Error getting keystore.  Keystore is null.");
			algo = keyStore.getValue(algorithmKey);
			if (algo == null)
				throw new SecurityException("Encryption algo not found in keystore with "+algorithmKey);
			algoInt = SecurityUtilities.getEncyptionAlgo(algo);
			// AES is turned into its Base64 variant; every other algorithm is passed through
			// unchanged as its int value.
			if (algoInt == SecurityConstants.EncryptionAlgorithm.AES)
				algoInt = SecurityConstants.EncryptionAlgorithm.AES_BASE64;

			return new ConcurrentEncrypter(host, algoInt.intValue());

		} catch (SecurityException e1) {
			throw e1;
		}
	}

	
	
	/**
	 * @return
	 */
	protected static ConcurrentEncrypter setupSecurity() {
		// get the keystore password.
		String keystorePassword = CacheUtils.getKeyStorePassword();
		// The initializer serves both as the encrypter seed and as the keystore initializer
		// argument; getInitializer itself opens the keystore with the password fetched just above.
		String host = CacheUtils.getInitializer();
		if (host == null)
			throw new SecurityException("Initializer null in IgniteFactory");

		ConcurrentEncrypter encrypter = CacheUtils.getKeyStoreEncrypter(host, host, keystorePassword,
				"temn.tafj.cache.ignite.encryption.algo");

		return encrypter;
	}

	/**
	 * After this call getManagedConnection logs no warnings until getAppServerMode sets the mode
	 * again.
	 */
	protected static final void resetAppServerMode() {
		appServerMode = null;
	}
	public static String getMemoryStats() {
		// Uses the heap currently reserved, not the maximum; for example a 512 MiB total with 200
		// MiB free reports 312 MiB used, all in bytes.
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		long used = total - free;

		return String.format("Memory(used=%d total=%d free=%d)", used, total, free);

	}

	/**
	 * @return the appServerMode
	 */
	public static final boolean getAppServerMode() {
		
		// A system property of "true" wins and is cached. Otherwise the wrapper's static
		// getProperty is called through reflection: a non-null string decides (true in any case),
		// a null result keeps false, and the outcome is cached. If reflection fails, or the result
		// is not a String, false is returned without caching, so later calls try again.
		if (appServerMode == null) {

			boolean aServerMode = new Boolean(System.getProperty("temn.tafj.appserver.mode", "false"));
			if (!aServerMode) {
				try {
					Object powerEnterpriseSystems = Class.forName("com.fendenor.tafj.common.TAFJSystemWrapper").getMethod("getProperty", String.class).invoke(null, "temn.tafj.appserver.mode");
					
					String currentAServerMode = (String)powerEnterpriseSystems;
					if (currentAServerMode != null)
						aServerMode = new Boolean(currentAServerMode);

					appServerMode = aServerMode;
				} catch (Exception e) {
					// the wrapper could not be called, so default to false.
					if (appServerMode == null) {
						logger.debug("getAppServerMode(): false.");
						return false;
					}
					
				}

			} else {
				appServerMode = aServerMode;
			}
			logger.debug("getAppServerMode(): " + aServerMode);
		}
		return appServerMode;

	}

	/**
	 * Reads default JDBC values and per-table values (key + "." + tableName) from the keystore;
	 * any failure, including loading the keystore, is logged and gives null. A keystore loaded
	 * earlier is reused whatever password is passed.
	 */
	public static final DatabaseParams getDatabaseParamsFromKeyStore(String keystorePassword, String tableName) {
		DatabaseParams databaseParams = null;
		try {

			IKeyStoreSecurity keyStore = CacheUtils.getKeyStore(null,keystorePassword);
			String urlKs = keyStore.getValue("temn.tafj.jdbc.url");
			String driverKs = keyStore.getValue("temn.tafj.jdbc.driver");
			String userKs = keyStore.getValue("temn.tafj.jdbc.username");
			String passwordKs = keyStore.getValue("temn.tafj.jdbc.password");
			String dataSourceKs = keyStore.getValue(CacheConstants.KEY_PROP_DATASOURCE);
			// get table specific keystore values.
			String url = null;
			String driver = null;
			String user = null;
			String password = null;
			String dataSource = null;
			if (tableName != null) {
				url = keyStore.getValue("temn.tafj.jdbc.url" + "." + tableName);
				driver = keyStore.getValue("temn.tafj.jdbc.driver" + "." + tableName);
				user = keyStore.getValue("temn.tafj.jdbc.username" + "." + tableName);
				password = keyStore.getValue("temn.tafj.jdbc.password" + "." + tableName);
				dataSource = keyStore.getValue(CacheConstants.KEY_PROP_DATASOURCE + "." + tableName);
			}

			// Table values replace all five defaults together, never field by field: either a
			// table data source is set, or all four JDBC values are. Example: a table with only
			// its URL set keeps every default; one with only a data source gets null URL, driver,
			// user and password.
			if ((dataSource != null ) || (url != null && driver != null && user != null && password != null)) {
				dataSourceKs = dataSource;
				urlKs = url;
				driverKs = driver;
				userKs = user;
				passwordKs = password;
			}
			// The password is left out of the log line.
			logger.debug("getDatabaseParamsFromKeyStore cache={} url={} user={} driver={}", tableName, urlKs, userKs, driverKs);
			
			databaseParams = new DatabaseParams(urlKs, driverKs, userKs, passwordKs, dataSourceKs);
		} catch (Exception e) {
			logger.error("Error in getDatabaseParamsFromKeyStore: ",e);
		}
		return databaseParams;
	}

	/**
	 * A null driver gives null; otherwise the existing or new pool manager, not re-initialised,
	 * builds the data source.
	 */
	public static final DataSource getDataSourceFromParams(String jdbcDriver, String url, String user, String pass) {
		DataSource ds = null;
		if (jdbcDriver == null)
			return ds;
		pdsManager = getPooledDataSourceManager(jdbcDriver, false);
		ds = pdsManager.getDataSource(jdbcDriver, url, user, pass);
		return ds;
	}

	public static final synchronized String getKeyStorePassword() {

		if (keyStorePassword != null)
			return keyStorePassword;
		
		// Lookup order is the cached value, then the system property, then the
		// IGNITE_KEYSTORE_PASSWORD environment variable, then an interactive prompt.
		String password = Optional.ofNullable(System.getProperty(CacheConstants.KEY_PROP_KEYSTORE_PASSWORD))
			.orElse(System.getenv("IGNITE_KEYSTORE_PASSWORD"));

		if (password != null) {
			if (keyStorePassword == null) {
				// Overwrites the system property with an empty string, so later reads of it no
				// longer return the password; the cached field holds the value from now on.
				System.setProperty(CacheConstants.KEY_PROP_KEYSTORE_PASSWORD, "");
				keyStorePassword = password;
				return keyStorePassword;
			}
		}
						
		BufferedReader br = null;
		// Any value of the runningInEclipse property counts as set.
		boolean isEclipse = (System.getProperty("runningInEclipse") == null ? false : true);
		try {
			// No prompt is shown in app-server mode, where the result stays null when neither
			// source had a value. With a console, readPassword reads without echo; without one, a
			// line is read from standard input in plain view.
			if (!getAppServerMode() && (!isEclipse)) {

				Console console = System.console();
				if (console == null) {
					System.out.println("Couldn't get Console instance");
					try {
						System.out.print("Enter keystore password:");
						Scanner scan = new Scanner(System.in);
						keyStorePassword = scan.nextLine();
					} catch (Exception e) {
						System.out.println("Failed to get keystore password: " + e.getMessage());
						// A failed read ends the JVM with status 0.
						System.exit(0);
					}
				} else {
					char passwordArray[] = console.readPassword("Enter keystore password: ");
					keyStorePassword = new String(passwordArray);
				}

			} else if (!getAppServerMode()) {

				System.out.print("Enter keystore password:");
				keyStorePassword = new Scanner(System.in).nextLine();

			}
		} catch (Exception e) {
			// Errors are logged and the method returns whatever was read so far, possibly null.
			logger.error("Error in getKeyStore() " + e.getMessage());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					;
				}
			}
		}

		return keyStorePassword;
	}

	/**
	 * @param dbParams
	 * @return
	 * @throws SQLException
	 */
	public static final Connection getConnectionJDBC(DatabaseParams dbParams) throws SQLException {
		// Passing the data source name means a JNDI lookup is tried before the pooled manager.
		return CacheUtils.getConnectionJDBC(dbParams.getDriver(), dbParams.getDataSource(), dbParams.getUrl(), dbParams.getUser(), dbParams.getPassword());
	}

	
	/**
	 * A null or empty secret gives null, and with no provider class configured the secret is
	 * returned unchanged. Otherwise the provider class is built through its public String
	 * constructor with the secret and its no-argument method is called. A null result, or one
	 * equal to the input ignoring case, raises Exception; reflection errors propagate to the
	 * caller.
	 */
	public static final String invokeClientSecretProvider(String secret) throws Exception {
		String decryptedParam = null;
		if (secret == null || secret.isEmpty())
			return decryptedParam;
		if (customClientClass == null || customClientClass.isEmpty())
			return secret;
		// call the decrypt method to get the password.
		String clientDecrypter = null;
		if (customClientMethod == null) {
			// Environment variable first, then system property, then the default method name.
			customClientMethod = Optional.ofNullable(
					System.getenv(getEnvVar(CacheConstants.KEY_PROP_KEYSTORE_OVERRIDE_PASSWORD_CLASS_METHOD)))
					.orElse(System.getProperty(CacheConstants.KEY_PROP_KEYSTORE_OVERRIDE_PASSWORD_CLASS_METHOD,
							CacheConstants.DEFAULT_KEYSTORE_OVERRIDE_PASSWORD_CLASS_METHOD));
		}
		try {
			Class<?> customClientClazz = Class.forName(customClientClass);
			Constructor<?> customClientConstructor = customClientClazz.getConstructor(new Class[] { String.class });
			Object customClientInstance = customClientConstructor.newInstance(secret);
			Method provideDecryptedSecret = customClientClazz.getMethod(customClientMethod);
			decryptedParam = (String) provideDecryptedSecret.invoke(customClientInstance);
			if (decryptedParam == null)
				throw new Exception(String.format("Null returned from invokeClientSecretProvider call %s",customClientMethod));
			if (decryptedParam.equalsIgnoreCase(secret))
				throw new Exception("No decryption attempted from call to invokeClientSecretProvider.  Possible hack attempt.");
			clientDecrypter = decryptedParam;
		} catch (NoClassDefFoundError e1) {
			throw new Exception("invokeClientSecretProvider " + customClientClass);
		}
		return clientDecrypter;
	}
	
	public static String getEnvVar(String envVar) {
		// Example: "temn.tafj.jdbc.url" becomes "TEMN_TAFJ_JDBC_URL".
		return envVar.replace(".", "_").replace("-", "_").toUpperCase();
	}
	/**
	 * @param keystorePassword
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	public static final DatabaseParams getDatabaseParameters(String keystorePassword, String tableName) throws Exception {

		// Keystore values are returned unchanged when no provider class is configured. Otherwise
		// each field is taken from the first source that has it: table-specific environment or
		// property, then general environment or property, then keystore.
		DatabaseParams dbParamsKs =  getDatabaseParamsFromKeyStore(keystorePassword,tableName);

		if (customClientClass == null)
			return dbParamsKs;

		String url = null;
		String driver = null;
		String user = null;
		String password = null;
		String dataSource = null;
		if (tableName != null) {
			url = getDatabaseParamFromEnvironment("temn.tafj.jdbc.url", tableName);
			driver = getDatabaseParamFromEnvironment("temn.tafj.jdbc.driver", tableName);
			user = getDatabaseParamFromEnvironment("temn.tafj.jdbc.username", tableName);
			// A null table password stays null after this call, so the general and keystore
			// fallbacks still apply.
			password = invokeClientSecretProvider(getDatabaseParamFromEnvironment("temn.tafj.jdbc.password", tableName));
			dataSource = getDatabaseParamFromEnvironment(CacheConstants.KEY_PROP_DATASOURCE, tableName);
		}

		// get all the system properties. setting the values if the table overrides do not exist.
		DatabaseParams dbParams = getDbParamsWithoutCache();
		url = Optional.ofNullable(url).orElseGet(dbParams::getUrl);
		driver = Optional.ofNullable(driver).orElseGet(dbParams::getDriver);
		user = Optional.ofNullable(user).orElseGet(dbParams::getUser);
		password = Optional.ofNullable(password).orElseGet(dbParams::getPassword);
		// Data source order matches the other fields: table value, then general value, then
		// keystore value.
		dataSource = Optional.ofNullable(
				Optional.ofNullable(dataSource).orElseGet(dbParams::getDataSource)
			).orElseGet(() -> dbParamsKs.getDataSource());
		
		// fall back to the keystore values.
		url = Optional.ofNullable(url).orElseGet(() -> dbParamsKs.getUrl());
		driver = Optional.ofNullable(driver).orElseGet(() -> dbParamsKs.getDriver());
		user = Optional.ofNullable(user).orElseGet(() -> dbParamsKs.getUser());
		password = Optional.ofNullable(password).orElseGet(() -> dbParamsKs.getPassword());

		return new DatabaseParams(url, driver, user, password, dataSource);

	}

	/**
	 * Each value is read from the environment variable named by getEnvVar first, then from the
	 * system property of the same key; the table name plays no part here.
	 */
	public static DatabaseParams getDbParamsWithoutCache() {
		String url = Optional.ofNullable(System.getenv(getEnvVar("temn.tafj.jdbc.url")))
				.orElse(System.getProperty("temn.tafj.jdbc.url"));
		String driver = Optional.ofNullable(System.getenv(getEnvVar("temn.tafj.jdbc.driver")))
				.orElse(System.getProperty("temn.tafj.jdbc.driver"));
		String user = Optional.ofNullable(System.getenv(getEnvVar("temn.tafj.jdbc.username")))
				.orElse(System.getProperty("temn.tafj.jdbc.username"));
		String password = null;
		try {
			String pass = Optional.ofNullable(System.getenv(getEnvVar("temn.tafj.jdbc.password")))
					.orElse(System.getProperty("temn.tafj.jdbc.password"));
			password = invokeClientSecretProvider(pass);
		} catch (Exception e) {
			logger.error("Failed to access custom provider. invokeClientSecretProvider"+ e.getMessage());
		}
		String dataSource = Optional.ofNullable(System.getenv(getEnvVar(CacheConstants.KEY_PROP_DATASOURCE)))
				.orElse(System.getProperty(CacheConstants.KEY_PROP_DATASOURCE));
		return new DatabaseParams(url, driver, user, password, dataSource);
	}

	/**
	 * @param paramName
	 * @param tableName
	 * @return
	 */
	private static String getDatabaseParamFromEnvironment(String paramName, String tableName) {
		// Example: "temn.tafj.jdbc.url" with table "cust" tries environment variable
		// TEMN_TAFJ_JDBC_URL_CUST, then system property temn.tafj.jdbc.url.cust.
		return Optional.ofNullable(
				getDbParamAsEnvironmentVariable(paramName, tableName)
				).orElseGet(()->getDbParamAsSystemProperty(paramName, tableName));
	}

	/**
	 * @param paramName
	 * @param tableName
	 * @return
	 */
	private static String getDbParamAsSystemProperty(String paramName, String tableName) {
		// The table name is kept exactly as given in the property key.
		return Optional.ofNullable(System.getProperty(paramName + "." + tableName)).orElseGet(()->System.getProperty(paramName + "." + tableName));
	}

	/**
	 * @param paramName
	 * @param tableName
	 * @return
	 */
	private static String getDbParamAsEnvironmentVariable(String paramName, String tableName) {
		// The table name is only upper-cased; unlike the parameter name, its dots and dashes are
		// kept.
		String envVar = paramName.replace(".", "_").replace("-", "_").toUpperCase() + "_" + tableName.toUpperCase();
		return Optional.ofNullable(System.getenv(envVar)).orElseGet(()->System.getenv(envVar));
	}

}

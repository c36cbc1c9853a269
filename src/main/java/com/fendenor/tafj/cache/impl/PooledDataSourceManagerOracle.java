/*
 * Hands out JDBC connections from Oracle UCP pools, one pool per url and user pair, with each pool
 * kept in the shared map through the inherited get and put. The first getConnection for a pair
 * builds, creates and starts a named pool while holding the lock, then stores it. Later calls find
 * the stored pool without locking. recyclePoolandGetConnection rebuilds the same pool name, so it
 * reaches the pool registered here, while getDataSource returns a plain unpooled Oracle data
 * source.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.Log;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;
import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

public class PooledDataSourceManagerOracle extends BasePoolManager implements IPoolDataSourceManager, Log {

	public static final String ORACLE_POOL_NAME_PREFIX = "oracle_pool";
	private static final String POOL_DELIM =";";

	public PooledDataSourceManagerOracle(int initialpoolSize, int minpoolSize,
			int maxpoolsize, ConcurrentHashMap<PoolKey, Object> dataSourceMap) {
		super(initialpoolSize, minpoolSize, maxpoolsize, dataSourceMap);
	}
	
	@Override
	public Connection getConnection(String url, String user,
			String password) throws SQLException {
		// Fast path without the lock: once a pool is stored for the pair, callers never block
		// here.
		PoolDataSource poolDataSource = (PoolDataSource) get(new PoolKey(url, user));
		if (poolDataSource != null)
			return poolDataSource.getConnection();

		// The lookup is repeated inside the lock so that two threads that both missed above cannot
		// each register a pool for the same pair. The password matters only on this first
		// registration.
		synchronized (this) {
			poolDataSource = (PoolDataSource) get(new PoolKey(url, user));
			if (poolDataSource == null) {
				// For url "jdbc:oracle:thin:@h:1521/s" and user "app", the pool name becomes
				// "oracle_pool;jdbc:oracle:thin:@h:1521/s;app".
				poolDataSource = registerPooledDataSource(ORACLE_POOL_NAME_PREFIX+POOL_DELIM+url+POOL_DELIM+user, url, user, password);
			}
		}
		return poolDataSource.getConnection();
	}

	@Override
	public Connection recyclePoolandGetConnection(String url, String user,
			String password) throws SQLException {
		try {
		    UniversalConnectionPoolManager poolManager = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
		    // The literal ";" matches POOL_DELIM, so this name equals the one built in
		    // getConnection. The stored data source is then reused after the recycle.
		    poolManager.recycleConnectionPool(ORACLE_POOL_NAME_PREFIX+";"+url+";"+user);
		    return ((PoolDataSource) get(new PoolKey(url, user))).getConnection();
		} catch (UniversalConnectionPoolException e) {
			throw new SQLException(e.getMessage());
		}
	} 

	@Override
	public int getAvailableConnectionsCount(String url, String user) {
		PoolDataSource poolDataSource = (PoolDataSource) get(new PoolKey(url, user));
		if (poolDataSource != null){
			try {
				// A result of -1 means either that no pool is stored for the pair or that the pool
				// could not report; 0 is a real count.
				return poolDataSource.getAvailableConnectionsCount();
			} catch (SQLException e) {
				return -1;
			}
		}
		return -1;
	}

	@Override
	public int getBorrowedConnectionsCount(String url, String user) {
		PoolDataSource poolDataSource = (PoolDataSource) get(new PoolKey(url, user));
		if (poolDataSource != null){
			try {
				return poolDataSource.getBorrowedConnectionsCount();
			} catch (SQLException e) {
				return -1;
			}
		}
		return -1;
	}
	
    @SuppressWarnings("deprecation")
	private PoolDataSource registerPooledDataSource(String poolName, String url, String user, String password)
			throws SQLException {
		PoolDataSource pooledDataSource = PoolDataSourceFactory.getPoolDataSource();
		pooledDataSource.setConnectionPoolName(poolName);
        pooledDataSource.setConnectionFactoryClassName("oracle.jdbc.pool.OracleDataSource");
        pooledDataSource.setURL(url);
        pooledDataSource.setUser(user);
        pooledDataSource.setPassword(password);

        // The sizes come from the inherited fields set in the constructor, so every pool this
        // manager creates gets the same limits.
        pooledDataSource.setInitialPoolSize(initialPoolSize);
        pooledDataSource.setMinPoolSize(minPoolSize);
        pooledDataSource.setMaxPoolSize(maxPoolSize);
        Properties props = new Properties();
        // These properties are handed to each physical connection the pool opens.
        props.put("oracle.jdbc.autoCommitSpecCompliant", "false");
        pooledDataSource.setConnectionProperties(props);
        
        logger.debug("getConnection::UniversalConnectionPool abandonedConnectionTimeout={} maxIdleTime={} timeoutInterval={} timeToLiveConnectionTimeout={}",
                pooledDataSource.getAbandonedConnectionTimeout(),
                pooledDataSource.getMaxIdleTime(),
                pooledDataSource.getTimeoutCheckInterval(),
                pooledDataSource.getTimeToLiveConnectionTimeout());
		
		UniversalConnectionPoolManager poolManager = null;

		try {
			poolManager = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();

			// The pool is first created with the process-wide UCP manager and then started by
			// name; the name must be unique within that manager.
			poolManager.createConnectionPool((UniversalConnectionPoolAdapter) pooledDataSource);
			poolManager.startConnectionPool(poolName);
			logger.debug("getConnection::UniversalConnectionPool started pool: "+poolName);
		} catch (UniversalConnectionPoolException e) {
			logger.debug("getConnection::UniversalConnectionPool failed with: "+ e.getMessage());
			// On failure the partly created pool is destroyed by name, so a later attempt can
			// reuse the name. An error while destroying is dropped so that the original message is
			// the one rethrown.
			if(poolManager != null){
				try {
					poolManager.destroyConnectionPool(poolName);
				} catch (UniversalConnectionPoolException e1) {
					//ignore error here
				}
			}
			throw new SQLException(e.getMessage());
		}
		// The pool is stored only after it has started, so a failed registration leaves nothing in
		// the map and the next getConnection tries again.
		put(new PoolKey(url, user), pooledDataSource);
	    
		return pooledDataSource;
	}

	@Override
	public DataSource getDataSource(String jndiJdbcUrl, String url,
			String user, String password) {
		try {
			// A new unpooled data source is built on each call. It is logged and null is returned
			// if a setter fails.
			OracleDataSource oRADataSource = new OracleDataSource();
			oRADataSource.setURL(url);
			oRADataSource.setUser(user);
			oRADataSource.setPassword(password);
			return oRADataSource;
		} catch (SQLException e) {
			logger.error("Error in Oracle getDataSource: " + e.getMessage());
			return null;
		}
	}
	@Override
	public synchronized Connection getConnection(String url, String user) throws SQLException {
		PoolDataSource poolDataSource = (PoolDataSource) get(new PoolKey(url, user));
		return poolDataSource==null?null:poolDataSource.getConnection();
	}
}

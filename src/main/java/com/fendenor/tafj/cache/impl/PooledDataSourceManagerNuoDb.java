package com.fendenor.tafj.cache.impl;

import com.nuodb.jdbc.DataSource;
import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.Log;
import com.fendenor.tafj.cache.TAFJCacheFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides specific support for NuoDb connection pooling 
 * during runtime. 
 *
 */
public class PooledDataSourceManagerNuoDb extends BasePoolManager implements IPoolDataSourceManager, Log
{
    PooledDataSourceManagerNuoDb(int initialPoolSize, int minPoolSize, int maxPoolSize, ConcurrentHashMap<PoolKey, Object> pooledConnections)
    {
        super(initialPoolSize, minPoolSize, maxPoolSize, pooledConnections);
    }

    @Override
    public synchronized Connection getConnection(String url, String user, String password) throws SQLException
    {
        // One NuoDB data source is kept per url and user and reused on later calls, so their
        // passwords are ignored.
        com.nuodb.jdbc.DataSource pooledDataSource = (com.nuodb.jdbc.DataSource) get(new PoolKey(url, user));
        Connection connection = null;

        if (pooledDataSource == null)
        {
            Properties properties = System.getProperties();
            try
            {
                properties = TAFJCacheFactory.getCacheProperties();
            }
            catch (Exception e)
            {
                // swallow this exception and continue with system properties
            }

            Properties connectionProperties = new Properties();
            connectionProperties.setProperty("url", url);
            connectionProperties.setProperty("username", user);
            connectionProperties.setProperty("password", password);
            // The maximum number of connections that should be kept in the pool at all times.
            connectionProperties.setProperty("maxIdle", String.valueOf(maxPoolSize));
            connectionProperties.setProperty("maxActive", String.valueOf(maxPoolSize));
            // Connections handed out by the pool are not auto-committed
            connectionProperties.setProperty("defaultAutoCommit", "false");
            // The initial number of connections that are created when the pool is started.
            connectionProperties.setProperty("initialSize", String.valueOf(initialPoolSize));
            // Established connection age timeout, taken from KEY_PROP_MAX_AGE_POOLSIZE_CONNECTION
            String maxAge = properties.getProperty(CacheConstants.KEY_PROP_MAX_AGE_POOLSIZE_CONNECTION, CacheConstants.DEFAULT_MAX_AGE_POOLSIZE_CONNECTION);
            connectionProperties.setProperty("maxAge", maxAge);
            // testOnBorrow:
            // Indicates whether the pool will validate the connection before borrowing that connection from the
            // pool.
            connectionProperties.setProperty("testOnBorrow", "true");
            // Set a validation query to ensure the health of pooled connection.
            String validationQuery = properties.getProperty(CacheConstants.KEY_PROP_POOL_NUO_DB_VALIDATION_QUERY, CacheConstants.DEFAULT_POOL_NUO_DB_VALIDATION_QUERY);
            connectionProperties.setProperty("validationQuery", validationQuery);

            // Logged once, when the pool for this key is first created.
            logger.info("NUODB connection properties: maxPoolSize={} initialPoolSize={} maxAgeConnection={} validationQuery{}", maxPoolSize, initialPoolSize, maxAge, validationQuery);
            pooledDataSource = new com.nuodb.jdbc.DataSource(connectionProperties);
            put(new PoolKey(url, user), pooledDataSource);
        }

        // A connection is obtained from the pooled data source each time getConnection is called.
        if (pooledDataSource != null)
        {
            connection = pooledDataSource.getConnection();
            // Auto-commit is disabled through defaultAutoCommit above. Isolation is set again on
            // every borrow because a connection returned to the pool may still carry another
            // setting.
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);            
        }

        return connection;
    }

    @Override
    public Connection recyclePoolandGetConnection(String managerId, String userId, String password) throws SQLException
    {
        // Recycling is not supported for NuoDB: this always returns null and leaves the pool
        // untouched.
        return null;
    }
    
    @Override
    public int getAvailableConnectionsCount(String managerId, String userId)
    {
        // Throws NullPointerException if no pool exists yet for this key.
        return (int)((com.nuodb.jdbc.DataSource) get( new PoolKey(managerId, userId))).getPoolIdleConnectionSize();
    }

    @Override
    public int getBorrowedConnectionsCount(String managerId, String userId)
    {
        return (int)((com.nuodb.jdbc.DataSource) get( new PoolKey(managerId, userId))).getPoolActiveConnectionSize();
    }    
    
    @Override
    public javax.sql.DataSource getDataSource(String managerId, String url, String userId, String password)
    {
        Properties connectionProperties = new Properties();
        connectionProperties.setProperty("url", url);
        connectionProperties.setProperty("username", userId);
        connectionProperties.setProperty("password", password);
        // A new data source on each call, with none of the pool settings, and not stored in the
        // pool map.
        return new com.nuodb.jdbc.DataSource(connectionProperties);
    }
    
    /**
     * Not synchronized, unlike the three-argument overload; it only reads the shared map. It
     * returns null until a pool has been created for this key.
     */
    @Override
    public Connection getConnection(String managerId, String userId) throws SQLException
    {
       /* Look up the pooled DataSource instance registered for this key */
       com.nuodb.jdbc.DataSource dataSource  = (com.nuodb.jdbc.DataSource)get(new PoolKey(managerId, userId));
       Connection connection =  null;
       
       if (dataSource != null)
       {
           connection = dataSource.getConnection();
           connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
       }
       
       return connection;
    }
    
}

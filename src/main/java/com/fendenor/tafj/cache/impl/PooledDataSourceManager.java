/*
 * Front for connection pooling. It holds the pool sizes and a concurrent map of pool objects keyed
 * by PoolKey, and lazily creates one database-specific IPoolDataSourceManager for the PooledType
 * given at construction. init should run before the first getConnection(url, user, password) or
 * getDataSource, because the sizes are passed to the delegate only when it is created. The
 * two-argument getConnection and recyclePoolandGetConnection never create the delegate, so they
 * return null until one of those calls has done so.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.Log;
import com.fendenor.tafj.cache.TAFJCacheFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * This class manages the pooled connections during runtime, delegating to a
 * database specific pool manager chosen by the pooled type.
 */
public class PooledDataSourceManager implements Log
{
    public static enum PooledType
    {
        ORACLE, DB2, SQLSERVER, H2, NUODB
    }

    private PooledType                            type                = null;

    /**
     * Passed to the delegate, which stores its pool or data-source object here under a key built
     * from the URL or manager id and the user.
     */
    private ConcurrentHashMap<BasePoolManager.PoolKey, Object>    pooledConnections   = new ConcurrentHashMap<BasePoolManager.PoolKey, Object>();
    
    /**
     * These defaults stay in force when init is never called. They also stay when parsing fails
     * part way: the sizes are parsed in the order initial, min, max, so an unparseable min keeps
     * min at 5 and max at 20 but keeps the initial size already read.
     */
    private int                                   initialPoolSize = 5;
    private int                                   minPoolSize = 5;
    private int                                   maxPoolSize = 20;

    IPoolDataSourceManager dbSpecificManager = null;

    private boolean initialized = false;

    public PooledDataSourceManager(PooledType type)
    {
        this.type = type;
    }

    public void init() 
    {
        if (initialized)
            return;

        // Retrieve configuration settings
        try
        {
            // Retrieve the settings from the property file
            Properties properties = System.getProperties();
            try
            {
                // When available, the cache properties replace the system properties entirely; any
                // key they lack falls back to the CacheConstants default, not to a system
                // property.
                properties = TAFJCacheFactory.getCacheProperties();
            }
            catch (Exception e)
            {
                // swallow this exception and continue with system properties
            }

            initialPoolSize = Integer.parseInt(properties.getProperty(CacheConstants.KEY_PROP_INITIAL_POOLSIZE, CacheConstants.DEFAULT_INITIAL_POOLSIZE));
            minPoolSize = Integer.parseInt(properties.getProperty(CacheConstants.KEY_PROP_MIN_POOLSIZE, CacheConstants.DEFAULT_MIN_POOLSIZE));
            maxPoolSize = Integer.parseInt(properties.getProperty(CacheConstants.KEY_PROP_MAX_POOLSIZE, CacheConstants.DEFAULT_MAX_POOLSIZE));
        }
        catch (Exception e)
        {
        }

        // Set even when parsing failed, so a second init does not read the properties again.
        initialized = true;
    }
    
    public Connection getConnection(String url, String user, String password) throws SQLException
    {
        return getDBSpecificManager().getConnection(url, user, password);
    }

    public DataSource getDataSource(String managerId, String url, String userId, String password)
    {
        return getDBSpecificManager().getDataSource(managerId, url, userId, password);
    }

    /**
     * The first call fixes the delegate together with the pool sizes in force at that moment. A
     * type that matches no branch leaves the result null.
     */
    private IPoolDataSourceManager getDBSpecificManager()
    {
        if (dbSpecificManager != null)
            return dbSpecificManager;
        
        if (type == PooledType.ORACLE && dbSpecificManager == null)
        {
            dbSpecificManager = new PooledDataSourceManagerOracle(initialPoolSize, minPoolSize, maxPoolSize, pooledConnections);
        }
        else if (type == PooledType.NUODB && dbSpecificManager == null)
        {
            dbSpecificManager = new PooledDataSourceManagerNuoDb(initialPoolSize, minPoolSize, maxPoolSize, pooledConnections);
        }
        else if (type == PooledType.H2 && dbSpecificManager == null)
        {
            dbSpecificManager = new PooledDataSourceManagerH2(initialPoolSize, minPoolSize, maxPoolSize, pooledConnections);
        }
        else if (type == PooledType.DB2 && dbSpecificManager == null)
        {
            dbSpecificManager = new PooledDataSourceManagerDB2(initialPoolSize, minPoolSize, maxPoolSize, pooledConnections);
        }
        else if (type == PooledType.SQLSERVER && dbSpecificManager == null)
        {
            dbSpecificManager = new PooledDataSourceManagerSqlServer(initialPoolSize, minPoolSize, maxPoolSize, pooledConnections);
        }
        
        return dbSpecificManager;                
    }

    public Connection getConnection(String managerId, String userId) throws SQLException
    {
        // Only uses a delegate created earlier by the three-argument getConnection or by
        // getDataSource.
        return dbSpecificManager == null ? null : dbSpecificManager.getConnection(managerId, userId);
    }

    public Connection recyclePoolandGetConnection(String managerId, String userId, String password) throws SQLException
    {
        return dbSpecificManager == null ? null : dbSpecificManager.recyclePoolandGetConnection(managerId, userId, password);
    }
    
    
}

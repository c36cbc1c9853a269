/*
 * Provides H2 connections from one JdbcConnectionPool per URL and user. The pool is stored in the
 * shared map on the first three-argument getConnection, and its size is capped at maxPoolSize.
 * Connections from either getConnection have auto-commit turned off. recyclePoolandGetConnection
 * drops the stored pool so that the next request builds a new one, and getDataSource returns an
 * unpooled JdbcDataSource.
 */
package com.fendenor.tafj.cache.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.jdbcx.JdbcDataSource;

public class PooledDataSourceManagerH2 extends BasePoolManager implements IPoolDataSourceManager
{
    public PooledDataSourceManagerH2(int initialPoolSize, int minPoolSize, int maxPoolSize, ConcurrentHashMap<PoolKey, Object> pooledConnections)
    {
        super(initialPoolSize, minPoolSize, maxPoolSize, pooledConnections);
    }

    @Override
    public synchronized Connection getConnection(String url, String user, String password) throws SQLException
    {
        JdbcConnectionPool pooledDataSource = (JdbcConnectionPool) get(new PoolKey(url, user));
        Connection connection = null;

        // Called only for the very first time
        if (pooledDataSource == null)
        {
            pooledDataSource = JdbcConnectionPool.create(url, user, password);
            // maxPoolSize is the only pool size this class applies; the initial and minimum sizes
            // are not used here.
            pooledDataSource.setMaxConnections(maxPoolSize);
            put(new PoolKey(url, user), pooledDataSource);
        }

        if (pooledDataSource != null)
        {
            connection = pooledDataSource.getConnection();
            connection.setAutoCommit(false);
        }

        return connection;
    }

    @Override
    public Connection recyclePoolandGetConnection(String managerId, String userId, String password) throws SQLException
    {
        // Removing the entry makes the following call build a fresh pool with the password given
        // now.
        pooledConnections.remove(new PoolKey(managerId, userId));
        return getConnection(managerId, userId, password);
    }

    @Override
    public int getAvailableConnectionsCount(String managerId, String userId)
    {
        JdbcConnectionPool pooledDataSource = (JdbcConnectionPool) get(new PoolKey(managerId, userId));
        // Reports the pool's active connection count, or 0 when no pool exists for the key.
        return (pooledDataSource == null) ? 0 : (pooledDataSource.getActiveConnections());
    }
    
    @Override
    public int getBorrowedConnectionsCount(String managerId, String userId)
    {
        return 0;
    }

    @Override
    public DataSource getDataSource(String managerId, String url, String userId, String password)
    {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(url);
        dataSource.setUser(userId);
        dataSource.setPassword(password);
        return dataSource;
    }
    
    /**
     * Returns null until the three-argument getConnection has created a pool for this manager id
     * and user.
     */
    @Override
    public synchronized Connection getConnection(String managerId, String userId) throws SQLException
    {
        JdbcConnectionPool pooledDataSource = (JdbcConnectionPool) get(new PoolKey(managerId, userId));
        Connection connection = null;
        if (pooledDataSource != null)
        {
            connection = pooledDataSource.getConnection();
            connection.setAutoCommit(false);
        }

        return connection;
    }

}

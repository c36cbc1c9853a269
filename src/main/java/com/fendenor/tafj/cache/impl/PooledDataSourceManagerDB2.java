/*
 * Provides DB2 connections from one DB2ConnectionPoolDataSource per URL and user, kept in the
 * shared map through BasePoolManager get and put. Every connection request takes a new
 * PooledConnection from that data source and registers a listener that closes the physical
 * connection as soon as the logical one is closed or fails, so connections are not handed back for
 * reuse. Both connection counts report 0, and getDataSource returns a plain DB2SimpleDataSource.
 */
package com.fendenor.tafj.cache.impl;

import com.ibm.db2.jcc.DB2ConnectionPoolDataSource;
import com.ibm.db2.jcc.DB2SimpleDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

public class PooledDataSourceManagerDB2 extends BasePoolManager implements IPoolDataSourceManager
{

    public PooledDataSourceManagerDB2(int initialPoolSize, int minPoolSize, int maxPoolSize, ConcurrentHashMap<PoolKey, Object> pooledConnections)
    {
        super(initialPoolSize, minPoolSize, maxPoolSize, pooledConnections);
    }    

    @Override
    public synchronized Connection getConnection(String url, String user, String password) throws SQLException
    {
        // The key holds only the URL and user, so a later call with the same pair reuses the
        // stored data source with the password given the first time.
        DB2ConnectionPoolDataSource pooledDataSource = (DB2ConnectionPoolDataSource) get(new PoolKey(url, user));
        PooledConnection pooled = null;

        if (pooledDataSource == null)
        {
            pooledDataSource = new DB2ConnectionPoolDataSource();
            pooledDataSource.setPassword(password);
            pooledDataSource.setUser(user);
            pooledDataSource.setDatabaseName(url.substring(url.lastIndexOf('/') + 1, url.length()));
            put(new PoolKey(url, user), pooledDataSource);
        } 
        pooled = pooledDataSource.getPooledConnection();
        
        if (pooled != null)
        {
            closeOnRelease(pooled);
            Connection connection = pooled.getConnection();
            // Callers must commit or roll back themselves.
            connection.setAutoCommit(false);
            return connection;
        }
        
        return null;
    }

    @Override
    public Connection recyclePoolandGetConnection(String managerId, String userId, String password) throws SQLException
    {
        // Nothing is cleared here; managerId is used as the URL, so this returns the same kind of
        // connection as the three-argument getConnection.
        return getConnection(managerId, userId, password);
    }
    
    @Override
    public int getAvailableConnectionsCount(String managerId, String userId)
    {
        return 0; /* DB2 pooling not implemented */  
    }

    @Override
    public int getBorrowedConnectionsCount(String managerId, String userId)
    {
        return 0; /* DB2 pooling not implemented */ 
    } 
    
    @Override
    public DataSource getDataSource(String managerId, String url, String userId, String password)
    {
        DB2SimpleDataSource dataSource = new DB2SimpleDataSource();
        dataSource.setPassword(password);
        dataSource.setUser(userId);
        dataSource.setDatabaseName(url.substring(url.lastIndexOf('/') + 1, url.length()));
        return dataSource;
    }
    
    @Override
    public synchronized Connection getConnection(String managerId, String userId) throws SQLException
    {
       /* Look up the pooled DataSource instance registered for this key */
       DB2ConnectionPoolDataSource dataSource  = (DB2ConnectionPoolDataSource)get(new PoolKey(managerId, userId));
       if (dataSource == null)
           return null;

       PooledConnection pooled = dataSource.getPooledConnection();
       if (pooled != null)
           closeOnRelease(pooled);
       // Unlike the three-argument variant, this leaves the driver's auto-commit setting
       // unchanged.
       return (pooled == null) ? null : pooled.getConnection();
    }

    /**
     * The listener closes the physical connection on both close and error, so each
     * PooledConnection serves exactly one logical connection.
     */
    private static void closeOnRelease(final PooledConnection pooled)
    {
        pooled.addConnectionEventListener(new ConnectionEventListener()
        {
            @Override
            public void connectionClosed(ConnectionEvent event)
            {
                closeQuietly(pooled);
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event)
            {
                closeQuietly(pooled);
            }
        });
    }

    private static void closeQuietly(PooledConnection pooled)
    {
        try
        {
            pooled.close();
        }
        catch (SQLException e)
        {
            // the physical connection is already unusable
        }
    }

}

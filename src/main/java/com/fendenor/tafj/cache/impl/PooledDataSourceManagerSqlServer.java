package com.fendenor.tafj.cache.impl;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import com.microsoft.sqlserver.jdbc.SQLServerXADataSource;
import com.fendenor.tafj.cache.Log;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * Keeps PooledConnections directly in the shared map rather than using a real pool. Connections
 * after the first one on a thread are stored under child keys of the form "<url>_<threadId>_<n>".
 */
public class PooledDataSourceManagerSqlServer extends BasePoolManager implements IPoolDataSourceManager {

	/**
	 * Plain HashMap, so it is only touched from the synchronized getConnection methods and from
	 * the recycle method.
	 */
	private HashMap<PoolKey, SQLServerXADataSource> dataSrcMap = new HashMap<>();
	/*
	 * Property to keep count of extra connections.
	 * Needed to differentiate between 2 or more connection requests made within the same unit
	 */
	private final ThreadLocal<Integer> connectionCount = new ThreadLocal<Integer>() {
		@Override
		protected Integer initialValue() {
			return 0;
		}
	};

	public PooledDataSourceManagerSqlServer(int initialPoolSize,
			int minPoolSize, int maxPoolSize,
			ConcurrentHashMap<PoolKey, Object> pooledConnections) {
		super(initialPoolSize, minPoolSize, maxPoolSize, pooledConnections);
	}

	@Override
	public synchronized Connection getConnection(String url, String user,
			String password) throws SQLException {

		// A count of 0 means this thread has not yet taken a connection. Any value above 0 makes
		// the next request open a separate physical connection.
		int counter = connectionCount.get();
		PoolKey pk = new PoolKey(url, user);		
		String thread = Long.toString(Thread.currentThread().getId());
		// The thread id is set before the lookup and the put below, so only this thread's
		// connection is found and the stored key carries it.
		pk.setThreadId(thread);
		PooledConnection connection = (PooledConnection) pooledConnections.get(pk);

		
		// If there are no pooled connections, build a new one with an XA data source
		if (connection == null) {
			SQLServerXADataSource ds = new SQLServerXADataSource();
			ds.setURL(url);
			ds.setUser(user);
			ds.setPassword(password);

			connection = ds.getPooledConnection();
			// Add it to its respective maps
			put(pk, connection);
			dataSrcMap.put(pk, ds);
		} else {
			// If there's a connection in the map already and the count is above 0, this is a new connection request within the same thread
			// Get the base managed PooledConnection and make a new connection of the same type.
			if (counter > 0) {				
				// Relies on dataSrcMap having an entry for the key. If one is missing, this throws
				// a NullPointerException.
				connection = dataSrcMap.get(pk).getPooledConnection();
				
				PoolKey newPk = null;
				// Increment the map keys with incremental number. To differentiate original key with its children
				counter = counter + 1;
				connectionCount.set(counter);

				// Example: on thread 42 with a counter of 1, the counter becomes 2 and the key
				// becomes "<url>_42_2".
				newPk = new PoolKey(url+"_"+thread+"_"+counter, user);
				newPk.setThreadId(thread);
				put(newPk, connection);
				
				// Register the child key with a connection listener so it is removed when closed
				connection.addConnectionEventListener(new PoolConnectionEventListener(newPk, pooledConnections));
				Connection childConnection = connection.getConnection();
				childConnection.setAutoCommit(false);
				return childConnection;
			}
		}
		// Hand out a fresh logical connection from the pooled connection
		Connection newConnection = connection.getConnection();
		newConnection.setAutoCommit(false);
		// The counter is incremented (needed for the else branch above)
		connectionCount.set(++counter);
		return newConnection;
	}

	/**
	 * Closes every stored pooled connection for all url and user pairs, not only the one
	 * requested, then clears both maps and reconnects.
	 */
	@Override
	public synchronized Connection recyclePoolandGetConnection(String url, String user,
			String password) throws SQLException {
		Iterator<Map.Entry<PoolKey, Object>> it = pooledConnections.entrySet().iterator();
		while (it.hasNext()) {
			PooledConnection pooledConnection = (PooledConnection) it.next().getValue();
			try {
				pooledConnection.close();
			} catch (SQLException e) {
				// ignore error
			}
		}
		dataSrcMap.clear();
		pooledConnections.clear();
		return getConnection(url, user, password);
	} 

	@Override
	public int getAvailableConnectionsCount(String url, String user) {
		// No pool statistics are available here
		return 0;
	}

	/**
	 * Counts stored keys that exactly match url and user. Child keys have a suffixed url, so they
	 * are never counted.
	 */
	@Override
	public int getBorrowedConnectionsCount(String url, String user) {
		int count = 0;
		Iterator<Map.Entry<PoolKey, Object>> it = pooledConnections.entrySet().iterator();
		while (it.hasNext()) {
			PoolKey key = it.next().getKey();
			if (key.getUrl().equals(url) && key.getUser().equals(user)){
				count++;
			}
		}
		return count;
	}

	@Override
	public DataSource getDataSource(String jndiJdbcUrl, String url,
			String user, String password) {
		SQLServerDataSource pooldatasource = new SQLServerDataSource();
		pooldatasource.setURL(url);
		pooldatasource.setUser(user);
		pooldatasource.setPassword(password);
		return pooldatasource;
	}	

	/**
	 * A null password is passed on, so this only works once a connection for the pair is already
	 * stored.
	 */
	@Override
	public synchronized Connection getConnection(String url, String user) throws SQLException {
		return getConnection(url, user, null);
	}

	/*
	 * Inner class to implement ConnectionEventListener
	 */
	private final class PoolConnectionEventListener implements
			ConnectionEventListener {

		private PoolKey poolkey = null;
		ConcurrentHashMap<PoolKey, Object> pooledconnections = null;

		public PoolConnectionEventListener(PoolKey poolkey, ConcurrentHashMap<PoolKey, Object> pooledconnections) {
			this.poolkey = poolkey;
			this.pooledconnections = pooledconnections;
		}

		@Override
		public void connectionClosed(ConnectionEvent event) {
			disposeConnection((PooledConnection) event.getSource());
		}

		@Override
		public void connectionErrorOccurred(ConnectionEvent event) {
			disposeConnection((PooledConnection) event.getSource());
		}

		/**
		 * Runs on the thread that fires the close event, so that thread's counter is the one
		 * decremented.
		 */
		private void disposeConnection(PooledConnection pconnection) {
			try {
				PooledConnection _pConn = ((PooledConnection) pooledconnections.remove(poolkey));
				
				// Decrement the counter when we dispose the connection
				int counter = connectionCount.get();
				counter--;
				connectionCount.set(counter);

				// Only checked when assertions are enabled.
				assert(pconnection == _pConn);
				
				pconnection.removeConnectionEventListener(this);
				pconnection.close();
				Log.logger.debug("PooledDataSourceManagerSqlServer::Disposed connection key: "+poolkey.getUrl());
			} catch (SQLException sqle) {
				//Nothing much can be done here
			}
		}
	}
}

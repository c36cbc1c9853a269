/*
 * Acts as the pooled JCA connection behind print hold handles. It creates a new handle on each
 * request and keeps it in a list, and records the plug-in type, server and user that a handle
 * reports. When a handle is closed, it sends CONNECTION_CLOSED to every registered listener.
 * destroy destroys the tracked handles, while cleanup only forgets them. Transactions and moving a
 * handle to another connection are refused with NotSupportedException. The handle and listener
 * lists are each guarded by their own monitor; the connection fields are not.
 */
package com.fendenor.tafj.jlp.impl;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * JCA managed connection of the print hold resource adapter. It hands out
 * PrintHoldConnectionImpl handles, keeps the server and user they connected with, and tells the
 * container when a handle is closed so the connection goes back to the pool.
 */
public class PrintHoldManagedConnection implements ManagedConnection {

	final static Logger logger = LoggerFactory.getLogger("PRINTER");

	/**
	 * The factory's matchManagedConnections reuses this connection only when this reference is
	 * that same factory object.
	 */
	private final PrintHoldManagedConnectionFactory mcf;
	/**
	 * ArrayList is not thread-safe, so every access locks the list itself.
	 */
	private final List<PrintHoldConnectionImpl> handles = new ArrayList<PrintHoldConnectionImpl>();
	private final List<ConnectionEventListener> listeners = new ArrayList<ConnectionEventListener>();
	private PrintWriter logWriter = null;
	/**
	 * Set only by connect and null until then; the password is not kept. getMetaData reads them.
	 */
	private String pluginType = null;
	private String user = null;
	private String host = null;
	private String port = null;

	public PrintHoldManagedConnection(PrintHoldManagedConnectionFactory mcf) {
		this.mcf = mcf;
	}

	PrintHoldManagedConnectionFactory getManagedConnectionFactory() {
		return mcf;
	}

	/**
	 * A new handle on this managed connection.
	 */
	public Object getConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException {
		// The subject and request info are ignored, so every call returns a new handle bound to
		// this connection and its factory.
		PrintHoldConnectionImpl handle = new PrintHoldConnectionImpl(this, mcf);
		synchronized (handles) {
			handles.add(handle);
		}
		return handle;
	}

	/**
	 * Called by a handle when it connects to the plug-in's server.
	 */
	public void connect(String pluginType, String user, String password, String host, String port) {
		// These are written without a lock, and each connect overwrites the last one, so the
		// metadata shows the most recent server.
		this.pluginType = pluginType;
		this.user = user;
		this.host = host;
		this.port = port;
		if (logger.isDebugEnabled()) {
			logger.debug("PrintHoldManagedConnection " + pluginType + " with user : " + user + " on: " + host + ":" + port);
		}
	}

	/**
	 * Called by a handle when it is disconnected: the container is told the handle is closed.
	 */
	public void closeHandle(PrintHoldConnectionImpl handle) {
		// Removal uses equals. A handle that is unknown or already removed leaves the list
		// unchanged, but the event is still sent.
		synchronized (handles) {
			handles.remove(handle);
		}
		ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
		event.setConnectionHandle(handle);
		// Listeners are called on a copy taken under the lock, so a listener can add or remove
		// listeners during the callback without a ConcurrentModificationException and without
		// holding the lock.
		List<ConnectionEventListener> copy;
		synchronized (listeners) {
			copy = new ArrayList<ConnectionEventListener>(listeners);
		}
		for (ConnectionEventListener listener : copy) {
			listener.connectionClosed(event);
		}
	}

	public void destroy() throws ResourceException {
		List<PrintHoldConnectionImpl> copy;
		synchronized (handles) {
			// The handles are snapshotted and cleared under the lock but destroyed outside it, so
			// a handle's destroy can call back into this connection, such as closeHandle, without
			// altering the list being iterated.
			copy = new ArrayList<PrintHoldConnectionImpl>(handles);
			handles.clear();
		}
		for (PrintHoldConnectionImpl handle : copy) {
			handle.destroy();
		}
	}

	public void cleanup() throws ResourceException {
		// Only forgets the handles without destroying them. The connect fields are kept, so the
		// metadata still names the last server.
		synchronized (handles) {
			handles.clear();
		}
	}

	/** Handles stay with the managed connection that made them. */
	public void associateConnection(Object connection) throws ResourceException {
		throw new NotSupportedException("Print hold connection handles cannot be moved to another managed connection");
	}

	public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** The hold stores are not transactional (ra.xml: NoTransaction). */
	public XAResource getXAResource() throws ResourceException {
		throw new NotSupportedException("Print hold connections have no transactions");
	}

	public LocalTransaction getLocalTransaction() throws ResourceException {
		throw new NotSupportedException("Print hold connections have no transactions");
	}

	public ManagedConnectionMetaData getMetaData() throws ResourceException {
		return new ManagedConnectionMetaData() {
			public String getEISProductName() throws ResourceException {
				// With plug-in type "SFTP", host "printsrv" and port "22" this gives "SFTP
				// printsrv:22". Before any connect it gives "Print hold", and with a null host it
				// gives the type alone.
				return pluginType == null ? "Print hold" : pluginType + (host == null ? "" : " " + host + ":" + port);
			}

			public String getEISProductVersion() throws ResourceException {
				return PrintHoldResouceAdapterMetaData.VERSION;
			}

			public int getMaxConnections() throws ResourceException {
				// 0 reports no known limit on concurrent connections.
				return 0;
			}

			public String getUserName() throws ResourceException {
				return user;
			}
		};
	}

	/**
	 * Only stored and returned; this class writes its messages to the logger, not to this writer.
	 */
	public void setLogWriter(PrintWriter out) throws ResourceException {
		this.logWriter = out;
	}

	public PrintWriter getLogWriter() throws ResourceException {
		return logWriter;
	}
}

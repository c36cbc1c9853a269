package com.fendenor.tafj.jlp.impl;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * JCA managed connection factory of the print hold resource adapter (META-INF/ra.xml): the
 * container asks it for the connection factory bound in JNDI and for the managed connections
 * behind each print hold connection handle.
 */
public class PrintHoldManagedConnectionFactory implements ManagedConnectionFactory {

	/** Serial version UID */
	private static final long serialVersionUID = 1L;
	final static Logger logger = LoggerFactory.getLogger("PRINTER");
	/**
	 * Transient because a ManagedConnectionFactory is Serializable and a PrintWriter is not; it is
	 * null after deserialization.
	 */
	private transient PrintWriter logWriter = null;

	/** Default ctor, used by the container */
	public PrintHoldManagedConnectionFactory() {
	}

	/**
	 * The connection factory the container binds in JNDI (java:comp/env/eis/PrintHold by default).
	 */
	public Object createConnectionFactory(ConnectionManager connectionManager) throws ResourceException {
		return new PrintHoldConnectionFactoryImpl(this, connectionManager);
	}

	/**
	 * Outside a container: the connection manager opens a new managed connection for every
	 * connection asked for.
	 */
	public Object createConnectionFactory() throws ResourceException {
		// Each allocation creates a new managed connection and takes its handle. Nothing is pooled
		// or matched, and the factory passed in by the caller is the one used.
		ConnectionManager unmanaged = (mcf, info) -> mcf.createManagedConnection(null, info).getConnection(null, info);
		return createConnectionFactory(unmanaged);
	}

	public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException {
		if (logger.isDebugEnabled()) {
			logger.debug("PrintHoldManagedConnectionFactory creating a managed connection");
		}
		return new PrintHoldManagedConnection(this);
	}

	/**
	 * Every managed connection of this factory serves any request: the server and the user are
	 * given when a handle connects.
	 */
	@SuppressWarnings("rawtypes")
	public ManagedConnection matchManagedConnections(Set connectionSet, Subject subject, ConnectionRequestInfo info)
			throws ResourceException {
		Iterator it = connectionSet.iterator();
		while (it.hasNext()) {
			Object candidate = it.next();
			// The factory is compared by identity, not equals, so a connection from another
			// instance of this class is not matched even though the instances are equal. Returning
			// null makes the container create a new connection.
			if (candidate instanceof PrintHoldManagedConnection
					&& ((PrintHoldManagedConnection) candidate).getManagedConnectionFactory() == this) {
				return (ManagedConnection) candidate;
			}
		}
		return null;
	}

	public void setLogWriter(PrintWriter out) throws ResourceException {
		this.logWriter = out;
	}

	public PrintWriter getLogWriter() throws ResourceException {
		return logWriter;
	}

	/** The factory has no configuration properties, so all instances are equal. */
	@Override
	public boolean equals(Object other) {
		return other instanceof PrintHoldManagedConnectionFactory;
	}

	@Override
	public int hashCode() {
		// One constant for every instance keeps equal instances at equal hash codes.
		return PrintHoldManagedConnectionFactory.class.hashCode();
	}
}

package com.fendenor.tafj.jlp.impl;

import com.fendenor.tafj.jlp.IPrintHoldConnection;
import com.fendenor.tafj.jlp.IPrintHoldConnectionFactory;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;

/**
 * JCA connection factory handing out print hold connections through the
 * connection manager.
 */
public class PrintHoldConnectionFactoryImpl implements IPrintHoldConnectionFactory, ConnectionFactory, Referenceable {

	/** Serial version UID */
	private static final long serialVersionUID = 2L;
	/**
	 * Set by the container through setReference before the factory is bound in JNDI.
	 */
	private Reference reference;
	private PrintHoldManagedConnectionFactory mcf;
	private ConnectionManager connectionManager;

	/** Default ctor */
	public PrintHoldConnectionFactoryImpl() {
	}

	/** set the connection manager and connection factory */
	public PrintHoldConnectionFactoryImpl(PrintHoldManagedConnectionFactory mcf, ConnectionManager connectionManager) {
		this.mcf = mcf;
		this.connectionManager = connectionManager;
	}

	/**
	 * Gets connection from factory.
	 * 
	 * @return Connection instance
	 * @throws ResourceException
	 *             Thrown if a connection can't be obtained
	 */
	public IPrintHoldConnection getConnection() throws ResourceException {
		// The container's connection manager supplies the handle; the cast assumes the managed
		// connection factory hands out IPrintHoldConnection handles.
		return (IPrintHoldConnection) connectionManager.allocateConnection(mcf, null);
	}

	/**
	 * Gets connection from factory; the connection spec is ignored.
	 * 
	 * @param spec
	 *            ignored
	 * @throws ResourceException
	 *             Thrown if a connection can't be obtained
	 * @return Connection instance
	 */
	public Connection getConnection(ConnectionSpec spec) throws ResourceException {
		return getConnection();
	}

	/**
	 * Gets reference.
	 * 
	 * @return Reference instance
	 * @throws NamingException
	 *             Thrown if naming error occurs
	 */
	public Reference getReference() throws NamingException {
		return reference;
	}

	/**
	 * Sets reference.
	 * 
	 * @param reference
	 *            Reference instance
	 */
	public void setReference(Reference reference) {
		this.reference = reference;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.resource.cci.ConnectionFactory#getRecordFactory()
	 */
	public RecordFactory getRecordFactory() throws ResourceException {
		// Record-based CCI access is not offered; only the typed hold report methods are.
		return null;
	}

	public ResourceAdapterMetaData getMetaData() throws ResourceException {
		return new PrintHoldResouceAdapterMetaData();
	}

}

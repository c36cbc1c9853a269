package com.fendenor.tafj.jlp;

import java.io.Serializable;

import javax.naming.Referenceable;
import javax.resource.ResourceException;

/**
 * Factory placed in JNDI; it must be serializable and referenceable so the app server can bind it.
 */
public interface IPrintHoldConnectionFactory extends Serializable, Referenceable{
	/**
	 * Gets a print hold connection from this factory
	 * 
	 * @return A TAFJ Print Connection
	 * @throws ResourceException
	 */
	public IPrintHoldConnection getConnection() throws ResourceException;
}

package com.fendenor.tafj.j2ee.client;

import javax.naming.NamingException;

/**
 * EJB specific client for AC service.
 */
public interface EJBClient extends TAFJJEEClient {

	/**
	 * Set up the InitialContext - this must be called just before first remote call.
	 * 
	 * @throws NamingException 
	 */
	void setUpContext() throws NamingException;

	/**
	 * Lookup EJB instance. Subclass needs to format the lookup string and invoke this method. Context cannot be null.
	 * @param beanName
	 * @return
	 * @throws NamingException
	 */
	Object ejbLookup(String beanName) throws NamingException;

	/**
	 * Gets the OFS bean name used in invocation. Subclass needs to override this method and append the proper beanName string to the base TAFJJEE_EJB module part of the path.
	 * @return
	 */
	String getOFSBeanName();

	/**
	 * Gets CallAt invocation bean name. See above.
	 * @return
	 */
	String getCALLATBeanName();
	
	/**
	 * The OFS bean name to be set by client.
	 * @param ofsBeanName
	 */
	public void setOFSBeanName(String ofsBeanName);

	/**
	 * The CALLAT bean name to be set by client.
	 * @param callAtBeanName
	 */
	public void setCALLATBeanName(String callAtBeanName);
}

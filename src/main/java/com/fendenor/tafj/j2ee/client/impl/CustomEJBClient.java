/*
 * Builds an EJB client whose JNDI InitialContext comes entirely from values given to the
 * constructor: the factory class, the provider URL and any extra properties. The lookup names for
 * the OFS and CALLAT beans start as null, so setOFSBeanName and setCALLATBeanName must be called
 * before processOFS or callAt can succeed.
 */
package com.fendenor.tafj.j2ee.client.impl;

import com.fendenor.tafj.j2ee.client.EJBClient;

import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class CustomEJBClient extends AbstractEjbClient implements EJBClient{

	private String ofsBeanName = null;
	private String callAtBeanName = null;

	private final String INITIAL_CONTEXT_FACTORY;
	private final String PROVIDER_URL;
	private final Map<Object, Object> contextProperties;

	protected CustomEJBClient(String initialContextFactory, String providerUrl, Map<Object, Object> contextProperties){
		super();
		this.INITIAL_CONTEXT_FACTORY = initialContextFactory;
		PROVIDER_URL = providerUrl;
		this.contextProperties = contextProperties;
	}
	
	@Override
	public void setUpContext() throws NamingException{
		// The context is built once; a failure is printed and swallowed, leaving initialContext
		// null so the next remote call tries again.
		if(initialContext == null){ //just in case caller forgets to call it first time
			try{
				Properties props = new Properties();
				props.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
				props.put(Context.PROVIDER_URL, PROVIDER_URL);

				// Extra properties are added last, so an entry with the same key replaces the
				// factory or provider URL set above.
				if(contextProperties != null){
					for(Map.Entry<Object, Object> me:contextProperties.entrySet()){
						props.put(me.getKey(), me.getValue());
					}
				}
				initialContext = new InitialContext(props);			
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String getOFSBeanName() {
		return ofsBeanName;
	}

	@Override
	public String getCALLATBeanName() {
		return callAtBeanName;
	}
	
	@Override
	public void setOFSBeanName(String ofsBeanName) {
		this.ofsBeanName = ofsBeanName;
	}

	@Override
	public void setCALLATBeanName(String callAtBeanName) {
		this.callAtBeanName = callAtBeanName;
	}
	
	@Override
	public void setHostname(String hostname) {
		// Hostname and port are fixed by the provider URL given to the constructor, so both
		// setters always throw.
		throw new IllegalArgumentException("Unsupported operation - hostname is set through PROVIDER_URL argument");
	}

	@Override
	public void setPort(String port) {
		throw new IllegalArgumentException("Unsupported operation - port is set through PROVIDER_URL argument");
	}
}

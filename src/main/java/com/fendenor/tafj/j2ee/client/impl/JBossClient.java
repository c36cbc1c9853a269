/*
 * An EJB client for AppServerProvider.JBOSS: setUpContext builds the InitialContext once from the
 * current hostname and port, and the inherited callAt and processOFS look up the OFS and CALLAT
 * beans by the names held here.
 */
package com.fendenor.tafj.j2ee.client.impl;

import com.fendenor.tafj.j2ee.client.AppServerProvider;
import com.fendenor.tafj.j2ee.client.EJBClient;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JBossClient extends AbstractEjbClient implements EJBClient{
	/**
	 * These are default lookup names, and either can be replaced through its setter.
	 */
	private String ofsBeanName = "TAFJJEE_EAR/OFSProcessingBean/remote";
	private String callAtBeanName = "TAFJJEE_EAR/CallAtProcessingBean/remote";

	protected JBossClient(){
		super();
	}
	
	@Override
	public void setUpContext() throws NamingException{
		if(initialContext == null){ //just in case caller forgets to call it first time
			try{
				if(hostname == null){
					hostname = AppServerProvider.JBOSS.getDefaultHost();
				}
				if(port == null){
					port = AppServerProvider.JBOSS.getDefaultEJBPort();
				}
				Properties props = new Properties();
				props.put(Context.INITIAL_CONTEXT_FACTORY, "org.jboss.naming.NamingContextFactory");
				// URL_PKG_PREFIXES names the package that JNDI searches for URL context factories.
				props.put(Context.URL_PKG_PREFIXES, "org.jboss.naming.client");
				props.put(Context.PROVIDER_URL, "jnp://" + hostname + ":" + port);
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

}

/*
 * An EJB client for AppServerProvider.JBOSS7: setUpContext builds a remote naming InitialContext
 * once from the hostname and port, and the inherited callAt and processOFS look up the two beans
 * by the names held here.
 */
package com.fendenor.tafj.j2ee.client.impl;

import com.fendenor.tafj.j2ee.client.AppServerProvider;
import com.fendenor.tafj.j2ee.client.EJBClient;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JBoss7Client extends AbstractEjbClient implements EJBClient{
	/**
	 * These are default lookup names; the base cache is keyed by name, so a name set through a
	 * setter is looked up fresh.
	 */
	private String ofsBeanName = "TAFJJEE_EAR/TAFJJEE_EJB//OFSProcessingBean!com.fendenor.tafj.sb.OFSProcessingBeanRemote";
	private String callAtBeanName = "TAFJJEE_EAR/TAFJJEE_EJB//CallAtProcessingBean!com.fendenor.tafj.sb.OFSProcessingBeanRemote";
	
	protected JBoss7Client(){
		super();
	}
	
	@Override
	public void setUpContext() throws NamingException{
		if(initialContext == null){ //just in case caller forgets to call it first time
			try{
				if(hostname == null){
					hostname = AppServerProvider.JBOSS7.getDefaultHost();
				}
				if(port == null){
					port = AppServerProvider.JBOSS7.getDefaultEJBPort();
				}
				Properties props = new Properties();
				props.put(Context.INITIAL_CONTEXT_FACTORY, "org.jboss.naming.remote.client.InitialContextFactory");
				props.put(Context.PROVIDER_URL, "remote://" + hostname + ":" + port);
				props.put("jboss.naming.client.ejb.context", true);
				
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

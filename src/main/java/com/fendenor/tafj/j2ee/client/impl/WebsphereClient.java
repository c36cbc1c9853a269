/*
 * An EJB client for AppServerProvider.WEBSPHERE: setUpContext builds the InitialContext once from
 * the current hostname and port, and the inherited callAt and processOFS look up the beans by the
 * names held here.
 */
package com.fendenor.tafj.j2ee.client.impl;

import com.fendenor.tafj.j2ee.client.AppServerProvider;
import com.fendenor.tafj.j2ee.client.EJBClient;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class WebsphereClient extends AbstractEjbClient implements EJBClient{
	/**
	 * These are default lookup names, and either can be replaced through its setter.
	 */
	private String ofsBeanName = "ejb/TAFJJEE_EAR/TAFJJEE_EJB.jar/OFSProcessingBean#com.fendenor.tafj.sb.OFSProcessingBeanRemote";
	private String callAtBeanName = "ejb/TAFJJEE_EAR/TAFJJEE_EJB.jar/CallAtProcessingBean#com.fendenor.tafj.sb.OFSProcessingBeanRemote";

	protected WebsphereClient(){
		super();
	}
	
	@Override
	public void setUpContext() throws NamingException{
		if(initialContext == null){ //just in case caller forgets to call it first time
			// Unset values fall back to the enum defaults, giving corbaloc:iiop:localhost:2809.
			if(hostname == null){
				hostname = AppServerProvider.WEBSPHERE.getDefaultHost();
			}
			if(port == null){
				port = AppServerProvider.WEBSPHERE.getDefaultEJBPort();
			}
			Properties props = new Properties();
			props.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
			// The standard org.omg.CORBA.ORBClass property selects the ORB implementation for the
			// naming factory.
			props.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
			props.put(Context.PROVIDER_URL, "corbaloc:iiop:" + hostname + ":" + port);
			// A NamingException thrown here propagates to callAt or processOFS, which log it and
			// return null, and initialContext stays null.
			initialContext = new InitialContext(props);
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

/*
 * An EJB client for AppServerProvider.WEBLOGIC: setUpContext builds the InitialContext once from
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

public class WeblogicClient extends AbstractEjbClient implements EJBClient{
	private String ofsBeanName = "ejb/OFSProcessingBeanRemote";
	private String callAtBeanName = "ejb/CallAtProcessingBeanRemote";

	protected WeblogicClient(){
		super();
	}
	
	@Override
	public void setUpContext() throws NamingException{
		if(initialContext == null){ //just in case caller forgets to call it first time
			if(hostname == null){
				hostname = AppServerProvider.WEBLOGIC.getDefaultHost();
			}
			if(port == null){
				port = AppServerProvider.WEBLOGIC.getDefaultEJBPort();
			}
			Properties props = new Properties();
			props.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
			props.put(Context.PROVIDER_URL, "t3://" + hostname + ":" + port);
			// With no try block, a NamingException reaches callAt or processOFS, which log it and
			// return null, and initialContext stays null for another attempt.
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

package com.fendenor.tafj.jee.client.ejb;

import com.fendenor.tafj.jee.client.AppServerProvider;
import com.fendenor.tafj.jee.client.EJBClient;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Concrete client for Oracle WebLogic. <BR/>
 * Provides default names for ofs, callat and trun.
 * <BR/>
 *  
 * 
 * 
 */
public class WeblogicClient extends AbstractEjbClient implements EJBClient {
    // default bean names
    private String ofsBeanName = "ejb/OFSProcessingBeanRemote";
    private String callAtBeanName = "ejb/CallAtProcessingBeanRemote";
    private String trunBeanName = "ejb/TRunProcessingBeanRemote";

    protected WeblogicClient() {
    }

    @Override
    public void setUpContext() throws NamingException {

        if (initialContext == null) {
            if (hostname == null) {
                hostname = AppServerProvider.WEBLOGIC.getDefaultHost();
            }
            if (port == null) {
                port = AppServerProvider.WEBLOGIC.getDefaultEJBPort();
            }
            Properties props = new Properties();
            props.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
            props.put(Context.PROVIDER_URL, "t3://" + hostname + ":" + port);

            // Credentials are added only when a user has been set.
            if (user != null) {
                props.put(Context.SECURITY_PRINCIPAL, user);
                props.put(Context.SECURITY_CREDENTIALS, password);
            }

            // Failures are not caught here. A NamingException propagates to the calling method in
            // AbstractEjbClient, which logs it and returns its failure value, and initialContext
            // stays null for the next attempt.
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
    public void setCALLATBeanName(String calLATBeanName) {
        this.callAtBeanName = calLATBeanName;

    }

    @Override
    public String getTRunBeanName() {
        return trunBeanName;
    }

    @Override
    public void setTRunBeanName(String trunBeanName) {
        this.trunBeanName = trunBeanName;

    }
}

package com.fendenor.tafj.jee.client.ejb;

import com.fendenor.tafj.jee.client.AppServerProvider;
import com.fendenor.tafj.jee.client.EJBClient;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Concrete client for Java EE clients for jboss.
 * 
 */
public class JBossClient extends AbstractEjbClient implements EJBClient {
    // default bean names
    private String ofsBeanName = "TAFJJEE_EAR/OFSProcessingBean/remote";
    private String callAtBeanName = "TAFJJEE_EAR/CallAtProcessingBean/remote";
    private String trunBeanName = "TAFJJEE_EAR/TRunProcessingBean/remote";

    protected JBossClient() {
    }

    @Override
    public void setUpContext() throws NamingException {

        if (initialContext == null) {
            try {
                if (hostname == null) {
                    hostname = AppServerProvider.JBOSS.getDefaultHost();
                }
                if (port == null) {
                    port = AppServerProvider.JBOSS.getDefaultEJBPort();
                }
                Properties props = new Properties();
                props.put(Context.INITIAL_CONTEXT_FACTORY, "org.jboss.naming.NamingContextFactory");
                props.put("java.naming.factory.url.pkgs", "org.jboss.naming.client");

                props.put(Context.PROVIDER_URL, "jnp://" + hostname + ":" + port);

                // Credentials are added only when a user has been set.
                if (user != null) {
                    props.put(Context.SECURITY_PRINCIPAL, user);
                    props.put(Context.SECURITY_CREDENTIALS, password);
                }

                initialContext = new InitialContext(props);
            }

            catch (Exception e) {
                // Errors are logged and swallowed. initialContext stays null, so the next call
                // retries, and the lookup that follows runs against a missing context inside the
                // caller's try block.
                logger.error("Error during context initialization", e);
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

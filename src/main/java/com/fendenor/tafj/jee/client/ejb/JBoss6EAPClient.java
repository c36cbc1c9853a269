/*
 * Builds one JNDI InitialContext for JBoss remote naming, filling a missing host or port from the
 * provider's defaults first. setUpContext gets both the defaults and the URL through the
 * overridable getProvider and getProviderUrl, so JBoss7EAPClient changes only those two and keeps
 * this setup. The three bean names are per-instance strings with defaults that the setters
 * replace.
 */
package com.fendenor.tafj.jee.client.ejb;

import com.fendenor.tafj.jee.client.AppServerProvider;
import com.fendenor.tafj.jee.client.EJBClient;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Concrete client for JBoss EAP 6 (remote naming over the remoting port).
 * Provides default names for ofs, callat and trun.
 */
public class JBoss6EAPClient extends AbstractEjbClient implements EJBClient {
    // default bean names: application/module//bean!remote interface
    private String ofsBeanName = "TAFJJEE_EAR/TAFJJEE_EJB//OFSProcessingBean!com.fendenor.tafj.sb.OFSProcessingBeanRemote";
    private String callAtBeanName = "TAFJJEE_EAR/TAFJJEE_EJB//CallAtProcessingBean!com.fendenor.tafj.sb.OFSProcessingBeanRemote";
    private String trunBeanName = "TAFJJEE_EAR/TAFJJEE_EJB//TRunProcessingBean!com.fendenor.tafj.sb.TRunProcessingBeanRemote";

    /**
     * Protected, so instances come only from this package or from a subclass such as
     * JBoss7EAPClient.
     */
    protected JBoss6EAPClient() {
    }

    protected AppServerProvider getProvider() {
        return AppServerProvider.JBOSS6EAP;
    }

    protected String getProviderUrl() {
        return "remote://" + hostname + ":" + port;
    }

    @Override
    public void setUpContext() throws NamingException {

        // The context is built only once; later calls keep it even if the host, port or user has
        // changed since.
        if (initialContext == null) {
            // Defaults fill only values left unset, before getProviderUrl runs, so explicitly set
            // values win.
            if (hostname == null) {
                hostname = getProvider().getDefaultHost();
            }
            if (port == null) {
                port = getProvider().getDefaultEJBPort();
            }
            Properties props = new Properties();
            props.put(Context.INITIAL_CONTEXT_FACTORY, "org.jboss.naming.remote.client.InitialContextFactory");
            props.put(Context.PROVIDER_URL, getProviderUrl());
            // Stored as a Boolean object, not a string, so Properties.getProperty would return
            // null for this key.
            props.put("jboss.naming.client.ejb.context", true);

            // Credentials are added only when a user is set; the password must then be non-null,
            // because Properties rejects null values.
            if (user != null) {
                props.put(Context.SECURITY_PRINCIPAL, user);
                props.put(Context.SECURITY_CREDENTIALS, password);
            }

            // If this constructor throws NamingException, initialContext stays null and the next
            // call tries again.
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

    /**
     * No null check: a null name is stored and returned as is.
     */
    @Override
    public void setOFSBeanName(String ofsBeanName) {
        this.ofsBeanName = ofsBeanName;
    }

    @Override
    public void setCALLATBeanName(String callAtBeanName) {
        this.callAtBeanName = callAtBeanName;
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

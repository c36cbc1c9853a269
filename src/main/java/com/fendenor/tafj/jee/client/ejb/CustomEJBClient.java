/*
 * EJB client whose JNDI context is built entirely from caller-supplied values: the initial context
 * factory class, the provider URL and any extra properties, plus user and password when a user is
 * set. The host and port setters throw because the address is carried inside the provider URL. The
 * bean names start null and have to be set before any call, since AbstractEjbClient looks beans up
 * by these names.
 */
package com.fendenor.tafj.jee.client.ejb;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.jee.client.EJBClient;

import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Concrete client for EJB3 clients
 * 
 * Provides setters for OFS, CALLAT and TRun JNDI bean names; they have no default values and must be set before use.
 * 
 */
public class CustomEJBClient extends AbstractEjbClient implements EJBClient {

    /**
     * Declares its own logger with the same category, hiding the inherited one.
     */
    protected static Logger logger = LoggerFactory.getLogger("EJB");

    /* bean names */
    private String ofsBeanName = null;
    private String callAtBeanName = null;
    private String trunBeanName = null;

    /** Initial context factory fully qualified class name */
    private final String INITIAL_CONTEXT_FACTORY;
    private final String PROVIDER_URL;
    private final Map<Object, Object> contextProperties;

    /**
     * The properties map is kept by reference and read only when the context is first built.
     */
    protected CustomEJBClient(String initialContextFactory, String providerUrl, Map<Object, Object> contextProperties) {
        super();
        this.INITIAL_CONTEXT_FACTORY = initialContextFactory;
        this.PROVIDER_URL = providerUrl;
        this.contextProperties = contextProperties;
    }

    /** Allows configuration of initial context prior to bean lookup in cache */
    @Override
    public void setUpContext() throws NamingException {

        // Built once; later calls reuse this context.
        if (initialContext == null) {
            try {
                Properties props = new Properties();
                props.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);
                props.put(Context.PROVIDER_URL, PROVIDER_URL);
                if (user != null) {
                    props.put(Context.SECURITY_PRINCIPAL, user);
                    props.put(Context.SECURITY_CREDENTIALS, password);
                }
                // Extra properties are applied last, so an entry with the same key replaces the
                // factory, URL or credentials set above.
                if (contextProperties != null) {
                    for (Map.Entry<Object, Object> e : contextProperties.entrySet()) {
                        props.put(e.getKey(), e.getValue());
                    }
                }
                initialContext = new InitialContext(props);

            } catch (Exception e) {
                // The failure is logged and not rethrown. initialContext stays null, so the next
                // call tries to build it again.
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
    public void setCALLATBeanName(String callatBeanName) {
        this.callAtBeanName = callatBeanName;

    }

    @Override
    public void setHostname(String hostname) {
        // Rejected rather than ignored, because the host comes from the provider URL given at
        // construction.
        throw new IllegalArgumentException("Unsupported operation -" + " hostname is set through PROVIDER_URL argument");
    }

    @Override
    public void setPort(String port) {
        throw new IllegalArgumentException("Unsupported operation -" + " port is set through PROVIDER_URL argument");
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

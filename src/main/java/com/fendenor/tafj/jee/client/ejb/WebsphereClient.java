/*
 * Client for WebSphere. On first use it builds a JNDI context from WsnInitialContextFactory, the
 * com.ibm ORB class and a corbaloc:iiop: provider URL. The default bean names give application,
 * module, bean and remote interface, and the setters may replace them.
 */
package com.fendenor.tafj.jee.client.ejb;

import com.fendenor.tafj.jee.client.AppServerProvider;
import com.fendenor.tafj.jee.client.EJBClient;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Concrete client for IBM Websphere.<br/>
 * Provides default values of ofs, callat and trun names.
 * 
 * 
 */
public class WebsphereClient extends AbstractEjbClient implements EJBClient {

    // default bean names
    private String ofsBeanName = "ejb/TAFJJEE_EAR/TAFJJEE_EJB.jar/OFSProcessingBean#com.fendenor.tafj.sb.OFSProcessingBeanRemote";
    /**
     * The CALLAT name ends in the OFS remote interface, which matches the OFSProcessingBeanRemote
     * cast that AbstractEjbClient applies to the CALLAT bean.
     */
    private String callAtBeanName = "ejb/TAFJJEE_EAR/TAFJJEE_EJB.jar/CallAtProcessingBean#com.fendenor.tafj.sb.OFSProcessingBeanRemote";
    private String trunBeanName = "ejb/TAFJJEE_EAR/TAFJJEE_EJB.jar/TRunProcessingBean#com.fendenor.tafj.sb.TRunProcessingBeanRemote";

    protected WebsphereClient() {
    }

    @Override
    public void setUpContext() throws NamingException {

        if (initialContext == null) {
            // An unset host or port defaults to localhost and 2809, giving
            // corbaloc:iiop:localhost:2809. The defaults are stored in the fields.
            if (hostname == null) {
                hostname = AppServerProvider.WEBSPHERE.getDefaultHost();
            }
            if (port == null) {
                port = AppServerProvider.WEBSPHERE.getDefaultEJBPort();
            }
            Properties props = new Properties();
            props.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
            // Sets the ORB implementation the naming factory uses for the IIOP connection.
            props.put("org.omg.CORBA.ORBClass", "com.ibm.CORBA.iiop.ORB");
            props.put(Context.PROVIDER_URL, "corbaloc:iiop:" + hostname + ":" + port);

            if (user != null) {
                props.put(Context.SECURITY_PRINCIPAL, user);
                props.put(Context.SECURITY_CREDENTIALS, password);
            }

            // No catch here. A NamingException reaches the call method, which logs it and reports
            // failure, and the context is tried again on the next call.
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
    public void setCALLATBeanName(String callatBeanName) {
        this.callAtBeanName = callatBeanName;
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

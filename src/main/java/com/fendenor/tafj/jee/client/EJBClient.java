/*
 * Extends the shared client contract with the EJB side: JNDI context setup, bean lookup by name,
 * and the three bean names used for OFS, CALLAT and TRun calls.
 */
package com.fendenor.tafj.jee.client;

import javax.naming.NamingException;

/**
 * 
 * The public EJB client interface.
 *
 */
public interface EJBClient extends TAFJJEEClient {

    void setUpContext() throws NamingException;

    Object ejbLookup(String beanName) throws NamingException;

    String getOFSBeanName();

    String getCALLATBeanName();

    String getTRunBeanName();

    void setOFSBeanName(String ofsBeanName);

    void setCALLATBeanName(String callAtBeanName);

    void setTRunBeanName(String trunBeanName);

}

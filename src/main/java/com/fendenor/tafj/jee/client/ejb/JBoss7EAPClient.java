package com.fendenor.tafj.jee.client.ejb;

import com.fendenor.tafj.jee.client.AppServerProvider;

/**
 * Concrete client for JBoss EAP 7: as EAP 6, with remote naming over the HTTP port.
 */
public class JBoss7EAPClient extends JBoss6EAPClient {

    protected JBoss7EAPClient() {
    }

    @Override
    protected AppServerProvider getProvider() {
        return AppServerProvider.JBOSS7EAP;
    }

    @Override
    protected String getProviderUrl() {
        return "http-remoting://" + hostname + ":" + port;
    }
}

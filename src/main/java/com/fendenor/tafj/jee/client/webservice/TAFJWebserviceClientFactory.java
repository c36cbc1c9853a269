/*
 * Supplies only the JAX-RS kind of TAFJJEEClient. getJaxrsClient returns a new JAXRSClient, and
 * every other factory hook throws UnsupportedOperationException, so this factory can't produce
 * EJB, application-server or websocket clients.
 */
package com.fendenor.tafj.jee.client.webservice;

import com.fendenor.tafj.jee.client.AppServerProvider;
import com.fendenor.tafj.jee.client.TAFJJEEClient;
import com.fendenor.tafj.jee.client.TAFJJEEClientFactory;

import java.util.Map;

public final class TAFJWebserviceClientFactory extends TAFJJEEClientFactory {

    @Override
    protected TAFJJEEClient getCustomEjbClient(String jndiPrefix, String parameterePackage, Map<Object, Object> mapping) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected TAFJJEEClient getJaxrsClient() {
        // Returns a fresh, unconfigured client on each call; its connection settings must be set
        // through the setters before use.
        return new JAXRSClient();
    }

    @Override
    protected TAFJJEEClient getJbossClient(AppServerProvider appServerProvider) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected TAFJJEEClient getWebsphereClient() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected TAFJJEEClient getWeblogicClient() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected TAFJJEEClient getWebsocketClient(String hostName, Integer port) {
        throw new UnsupportedOperationException();
    }

}

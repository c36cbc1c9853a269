/*
 * Concrete EJB factory used by TAFJJEEClientFactory. Each call creates a new client, either for
 * the requested server type or for a caller-defined context. Requests for web service or websocket
 * clients throw UnsupportedOperationException.
 */
package com.fendenor.tafj.jee.client.ejb;

import com.fendenor.tafj.jee.client.AppServerProvider;
import com.fendenor.tafj.jee.client.TAFJJEEClient;
import com.fendenor.tafj.jee.client.TAFJJEEClientFactory;

import java.util.Map;

/**
 * Implementation of the abstract factory for TAFJ EJB clients
 * 
 * Web service and websocket clients are not supported by this factory.
 * 
 */
public final class TAFJEjbClientFactory extends TAFJJEEClientFactory {

    @Override
    protected TAFJJEEClient getCustomEjbClient(String initialContextFactory, String providerUrl, Map<Object, Object> contextProperties) {
        return new CustomEJBClient(initialContextFactory, providerUrl, contextProperties);
    }

    @Override
    protected TAFJJEEClient getJbossClient(AppServerProvider provider) {
        // Only the three JBoss variants are handled here; any other provider value falls through
        // to null.
        switch (provider) {
        case JBOSS: {
            return new JBossClient();
        }
        case JBOSS6EAP: {
            return new JBoss6EAPClient();
        }
        case JBOSS7EAP: {
            return new JBoss7EAPClient();
        }
        }
        return null;
    }

    @Override
    protected TAFJJEEClient getWeblogicClient() {
        // A fresh instance per call, so clients share no cache or context.
        return new WeblogicClient();
    }

    @Override
    protected TAFJJEEClient getWebsphereClient() {
        return new WebsphereClient();
    }

    @Override
    protected TAFJJEEClient getWebsocketClient(String host, Integer port) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected TAFJJEEClient getJaxrsClient() {
        throw new UnsupportedOperationException();
    }
}

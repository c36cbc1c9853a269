/*
 * Supplies only the websocket kind of TAFJJEEClient. getWebsocketClient builds a WebSocketClient
 * for the given host and port, and every other factory hook throws UnsupportedOperationException.
 */
package com.fendenor.tafj.jee.client.websocket;

import com.fendenor.tafj.jee.client.AppServerProvider;
import com.fendenor.tafj.jee.client.TAFJJEEClient;
import com.fendenor.tafj.jee.client.TAFJJEEClientFactory;

import java.util.Map;

public final class TAFJWebsocketClientFactory extends TAFJJEEClientFactory {

    @Override
    protected TAFJJEEClient getCustomEjbClient(String jndiPrefix, String parameterePackage, Map<Object, Object> mapping) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected TAFJJEEClient getJaxrsClient() {
        throw new UnsupportedOperationException();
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
        // The client is not connected here; it connects on its first callAt.
        return new WebSocketClient(hostName, port);
    }
}

package com.fendenor.tafj.jee.client;

import com.fendenor.tafj.jee.client.ejb.TAFJEjbClientFactory;
import com.fendenor.tafj.jee.client.webservice.TAFJWebserviceClientFactory;
import com.fendenor.tafj.jee.client.websocket.TAFJWebsocketClientFactory;

import java.util.Map;

/**
 * 
 * Abstract Factory pattern of an EJB client for JEE end user.<BR/>
 * <BR/>
 * TAFJJEEClientFactory is the root interface of all client factories, ie all EJBClient factories that instantiates end-user interface
 * such as EJB clients per application server, EAP version etc ... as well as WebService and WebSocket client factories.
 * getCustomEjbClient() is used with a caller-supplied initial context factory and provider URL.
 * 
 */
public abstract class TAFJJEEClientFactory {

    /**
     * Factories are created lazily and shared by every caller without synchronisation, so two
     * threads racing on first use may each build their own instance.
     */
    private static TAFJJEEClientFactory ejbClientFactory;
    private static TAFJJEEClientFactory webserviceClientFactory;
    private static TAFJJEEClientFactory websocketClientFactory;

    protected TAFJJEEClientFactory() {
    }

    public static TAFJJEEClient getEjbClient(AppServerProvider provider) {

        if (ejbClientFactory == null) {
            ejbClientFactory = new TAFJEjbClientFactory();
        }

        TAFJJEEClient ejbClient = null;

        // Every JBoss variant goes to one factory method, which picks the concrete client from the
        // provider it is given.
        switch (provider) {
        case JBOSS:
        case JBOSS6EAP:
        case JBOSS7EAP:
            ejbClient = ejbClientFactory.getJbossClient(provider);
            break;
        case WEBLOGIC:
            ejbClient = ejbClientFactory.getWeblogicClient();
            break;
        case WEBSPHERE:
            ejbClient = ejbClientFactory.getWebsphereClient();
            break;
        }

        // Stays null if the provider matches no case; a null provider makes the switch throw
        // NullPointerException.
        return ejbClient;
    }
    
    /**
     * Convenient method that provides an EJB client with host and port initialized
     * Uses default properties for supported application servers.
     * 
     * @param provider the app server type
     * @param host application server host name
     * @param port application server port
     * 
     * @return an EJB client
     */
    public static TAFJJEEClient getEjbClient(AppServerProvider provider, String host, String port) {
        // Host and port are set after creation, and these setters clear the client's bean proxy
        // cache when the value changes.
        TAFJJEEClient ejbClient = TAFJJEEClientFactory.getEjbClient(provider);
        ejbClient.setHostname(host);
        ejbClient.setPort(port);
        return ejbClient;
    }

    public static TAFJJEEClient getEjbClient(String initialContextFactory, String providerUrl, Map<Object, Object> contextProperties) {
        if (ejbClientFactory == null) {
            ejbClientFactory = new TAFJEjbClientFactory();
        }
        // The custom client takes its host and port from providerUrl; calling setHostname or
        // setPort on it throws.
        return ejbClientFactory.getCustomEjbClient(initialContextFactory, providerUrl, contextProperties);
    }

    public static TAFJJEEClient getWebServiceClient(String host, String port) {

        if (webserviceClientFactory == null) {
            webserviceClientFactory = new TAFJWebserviceClientFactory();
        }
        // Only the web service factory is used here; the EJB factory throws
        // UnsupportedOperationException for this method.
        TAFJJEEClient webserviceClient = webserviceClientFactory.getJaxrsClient();
        webserviceClient.setHostname(host);
        webserviceClient.setPort(port);
        return webserviceClient;
    }

    public static TAFJJEEClient getWebSocketClient(String uri, int timeout) {

        if (websocketClientFactory == null) {
            websocketClientFactory = new TAFJWebsocketClientFactory();
        }
        // The URI and timeout are passed on unchanged to the websocket factory.
        return websocketClientFactory.getWebsocketClient(uri, timeout);
    }

    protected abstract TAFJJEEClient getCustomEjbClient(String initialContextFactory, String providerUrl, Map<Object, Object> contextProperties);

    protected abstract TAFJJEEClient getJbossClient(AppServerProvider provider);

    protected abstract TAFJJEEClient getWebsphereClient();

    protected abstract TAFJJEEClient getWeblogicClient();

    protected abstract TAFJJEEClient getWebsocketClient(String host, Integer port);

    protected abstract TAFJJEEClient getJaxrsClient();

}

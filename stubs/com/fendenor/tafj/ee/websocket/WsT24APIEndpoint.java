/*
 * STAND-IN for the server end of the WebSocket runtime client (TAFJRemoteRuntime through
 * com.fendenor.tafj.jee.client.websocket.WebSocketClient): the web application TAFJWebSocket with its
 * endpoint ws://HOST:PORT/TAFJWebSocket/wsT24API/endpoint, which no class of the project holds.
 * Each binary frame is an APICallObject (asByteMessage); it goes to the session's own
 * StatefulApiProcessingBean and the bean's APICallObject goes back as a binary frame. The handshake
 * must carry the basic authentication of the user and password the server was started with.
 * Served by Tyrus on Grizzly: start(host, port, beans, user, password), beans being the naming
 * context of the container that runs the module TAFJJEE_EJB.
 */
package com.fendenor.tafj.ee.websocket;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.websocket.HandshakeResponse;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpoint;
import javax.websocket.server.ServerEndpointConfig;

import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.glassfish.tyrus.container.grizzly.server.GrizzlyServerContainer;
import org.glassfish.tyrus.container.grizzly.server.WebSocketAddOn;
import org.glassfish.tyrus.core.HandshakeException;
import org.glassfish.tyrus.spi.ServerContainer;

import com.fendenor.tafj.jee.client.webservice.Authenticator;
import com.fendenor.tafj.sb.APICallObject;
import com.fendenor.tafj.sb.APIProcessingBeanStatefulLocal;

@ServerEndpoint(value = "/wsT24API/endpoint", configurator = WsT24APIEndpoint.BasicAuthentication.class)
public class WsT24APIEndpoint {

    static Context beans;
    static String authorization;

    private APIProcessingBeanStatefulLocal bean;

    /**
     * Tyrus's own Grizzly server listens on every address; here the add-on it serves with (its
     * constructor is not public) goes on a listener bound to host.
     */
    public static HttpServer start(String host, int port, Context beans, String user, String password) throws Exception {
        WsT24APIEndpoint.beans = beans;
        authorization = new Authenticator(user, password).getBasicAuthentication();
        ServerContainer container = new GrizzlyServerContainer().createContainer(Collections.emptyMap());
        container.getWebSocketEngine().register(WsT24APIEndpoint.class, "/TAFJWebSocket");
        HttpServer server = new HttpServer();
        NetworkListener listener = new NetworkListener("grizzly", host, port);
        Constructor<WebSocketAddOn> addOn = WebSocketAddOn.class.getDeclaredConstructor(ServerContainer.class, String.class);
        addOn.setAccessible(true);
        listener.registerAddOn(addOn.newInstance(container, "/TAFJWebSocket"));
        server.addListener(listener);
        server.start();
        return server;
    }

    @OnOpen
    public void open(Session session) throws NamingException {
        bean = (APIProcessingBeanStatefulLocal) beans.lookup("java:global/TAFJJEE_EJB/StatefulApiProcessingBean!" + APIProcessingBeanStatefulLocal.class.getName());
    }

    @OnMessage
    public void message(Session session, ByteBuffer frame) throws IOException {
        byte[] request = new byte[frame.remaining()];
        frame.get(request);
        APICallObject answer = bean.processRequest(APICallObject.fromByteMessage(request));
        session.getBasicRemote().sendBinary(ByteBuffer.wrap(answer.asByteMessage()));
    }

    @OnClose
    public void close() {
        bean.remove();
    }

    /**
     * Refuses the handshake (401) unless it carries the expected basic authentication: Tyrus answers
     * a HandshakeException with its status, the configurator's method not being declared to throw it.
     */
    public static class BasicAuthentication extends ServerEndpointConfig.Configurator {
        @Override
        public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
            List<String> header = request.getHeaders().get("Authorization");
            if (header == null || !header.contains(authorization)) {
                BasicAuthentication.<RuntimeException>refuse(new HandshakeException(401, "Unauthorized"));
            }
        }

        @SuppressWarnings("unchecked")
        private static <E extends Exception> void refuse(Exception e) throws E {
            throw (E) e;
        }
    }
}

/*
 * Sends callAt requests as binary APICallObject messages over a websocket session and blocks the
 * caller until the reply arrives. As an Endpoint, this object receives onOpen, onClose and each
 * incoming message from the container. The message handler and onClose pass their result to a
 * ResponseNotifier kept in the session's user properties, which the calling thread waits on.
 * callAt opens the session lazily through connect, which sends Basic authentication built from
 * user and password during the handshake. The notifier holds one pending reply at a time, and OFS
 * and trun operations are not supported.
 */
package com.fendenor.tafj.jee.client.websocket;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.jee.client.TAFJJEEClient;
import com.fendenor.tafj.jee.client.webservice.Authenticator;
import com.fendenor.tafj.sb.APICallObject;
import com.fendenor.tafj.sb.OFSCallObject;
import com.fendenor.tafj.sb.TRunCallObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

public class WebSocketClient extends Endpoint implements TAFJJEEClient {
    
    protected static Logger logger = LoggerFactory.getLogger("API");

    private Session session;

    protected String hostName;

    protected Integer port;

    protected String user;

    protected String password;

    protected String transport = "ws";

    protected String webContext = "TAFJWebSocket";

    private WebSocketContainer container;

    /**
     * A value of zero or less, including the default, makes callAt wait without limit for a reply.
     */
    long timeout = -1;
    
    public WebSocketClient(String hostName, Integer port) {
        this.hostName = hostName;
        this.port = port;
    }

    @Override
    public void onOpen(Session session, EndpointConfig config) {
        this.session = session;
        this.session.addMessageHandler(new MessageHandler.Whole<ByteBuffer>() {
            @Override
            public void onMessage(ByteBuffer message) {
                APICallObject response = null;
                if (message.hasArray()) {
                    response = APICallObject.fromByteMessage(message.array());
                } else { // Buffer is not backed by an array, copy its remaining bytes
                    byte[] messageArray = new byte[message.remaining()];
                    message.get(messageArray);
                    response = APICallObject.fromByteMessage(messageArray);
                }
                // An unreadable message still produces a response, so the waiting caller is
                // released instead of blocking.
                if (response == null) {
                    response = new APICallObject();
                    response.setRoutineName("Websocket error");
                    response.setErrorMessage("Error reading APICallObject from socket");
                }
                notifyResponse(response);
            }
        });
    }

    @Override
    public void onClose(Session session, CloseReason closeReason) {
        APICallObject response = new APICallObject();
        response.setErrorMessage(closeReason.getReasonPhrase());
        notifyResponse(response);
    }

    public void connect() {
        try {
            // Builds the Basic Authorization value once; the configurator puts it into the
            // handshake headers, replacing any existing Authorization entry.
            Authenticator authenticator = new Authenticator(user, password);
            List<String> basicAuthHeader = new ArrayList<String>();
            basicAuthHeader.add(authenticator.getBasicAuthentication());
            ClientEndpointConfig.Configurator configurator = new ClientEndpointConfig.Configurator()
            {
                @Override
                public void beforeRequest(Map<String,List<String>> headers) {
                    headers.put("Authorization", basicAuthHeader);
                }
            };
            ClientEndpointConfig clientConfig = ClientEndpointConfig.Builder.create().configurator(configurator).build();
            container = ContainerProvider.getWebSocketContainer();
            session = container.connectToServer( this,  clientConfig, new URI(transport +"://" + hostName + ":" + port + "/" + webContext + "/wsT24API/endpoint"));
            // Stored per session, so a reconnect gets a new notifier; getResponseNotifier reads it
            // back under the same key.
            session.getUserProperties().put("responseNotifier", new ResponseNotifier());
        } catch (DeploymentException | IOException | URISyntaxException e) {
            // Failures are only logged; callAt then finds no open session and returns an error
            // array.
            logger.error("Websocket connection error", e);
        }
    }
    
    @Override
    public void setTransport(String transport) {
        this.transport = transport;
    }

    @Override
    public void setHostname(String hostName) {
        this.hostName = hostName;
    }

    @Override
    public void setPort(String port) {
        // A non-numeric string throws NumberFormatException.
        this.port = Integer.valueOf(port);
    }

    @Override
    public void setWebcontext(String webContext) {
        this.webContext = webContext;
    }

    @Override
    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public OFSCallObject callAt(OFSCallObject ofsCallObject) {
        // Unlike the plain String overload, this passes the object's tenant id along.
        ofsCallObject.setOutParameters(callAt(ofsCallObject.getRoutineName(), ofsCallObject.getInParameters(), ofsCallObject.getTenantId()));
        return ofsCallObject;
    }

    private String[] callAt(String routineId, String[] inParameters, String tenantId) {
        Object[] outObjects = callAt(routineId, (Object[]) inParameters, tenantId);
        // Each out value is turned into its string form, so the result has the same length as the
        // reply array.
        String[] outStrings = new String[outObjects.length];
        for (int i = 0; i < outObjects.length; i++) {
            outStrings[i] = outObjects[i].toString();
        }
        return outStrings;
    }

    @Override
    public String[] callAt(String routineId, String[] inParameters) {
        return callAt(routineId, inParameters, null);
    }
    
    private  Object[] callAt(String routineId, Object[] inParameters, String tenantId) {
        // Connects lazily on first use; after close() resets session to null, or once the
        // session is no longer open, the next call reconnects.
        if (session == null || !session.isOpen()) {
            connect();
        }
        if (session != null && session.isOpen()) {
            // The latch is created before sending, so a reply that arrives before getResponse is
            // called is still seen.
            getResponseNotifier().prepare();
            try {
                APICallObject apiCallObject = new APICallObject();
                apiCallObject.setRoutineName(routineId);
                apiCallObject.setInParameters(inParameters);
                apiCallObject.setTenantId(tenantId);
                session.getBasicRemote().sendBinary(ByteBuffer.wrap(apiCallObject.asByteMessage()));
            } catch (IOException e) {
                logger.error("Error while sending message to websocket server", e);
                APICallObject error = new APICallObject();
                error.setErrorMessage("Remote connection error, check logs for details");
                return error.getResponseArray();
            }
            APICallObject response = null;
            // A positive timeout waits that long and then yields a timeout error object; otherwise
            // the wait ends only on a reply or a session close.
            if (timeout > 0) {
                response = getResponseNotifier().getResponse(timeout);
            } else {
                response = getResponseNotifier().getResponse();
            }
            return response.getResponseArray();
        } else {
            APICallObject error = new APICallObject();
            error.setErrorMessage("Remote connection error, check logs for details");
            return error.getResponseArray();
        }
    }

    @Override
	public Object[] callAt(String routineId, Object[] inParameters) {
		return callAt(routineId, inParameters, null);
	}

    @Override
    public String processOFS(String request) {
        throw new UnsupportedOperationException("OFS is not supported with websocket client");
    }

    @Override
    public OFSCallObject processOFS(OFSCallObject ofsCallObject) {
        throw new UnsupportedOperationException("OFS is not supported with websocket client");
    }

    @Override
    public void close() {
        if (session != null && session.isOpen()) {
            try {
                session.close();
                // Cleared only after a successful close, which makes the next callAt reconnect.
                session = null;
            } catch (IOException e) {
                logger.error("Error while closing session", e);
            }
        }
    }

    private void notifyResponse(APICallObject response) {
        ResponseNotifier responseNotifier = getResponseNotifier();
        // No notifier exists when there is no session, and a message arriving then is dropped.
        if (responseNotifier != null) {
            responseNotifier.responseReceived(response);
        }
    }

    private ResponseNotifier getResponseNotifier() {
        if (session != null) {
            return (ResponseNotifier) session.getUserProperties().get("responseNotifier");
        } else {
            return null;
        }
    }

	@Override
	public void setTimeout(long milliseconds) {
		// Read by each later callAt; see the timeout field for what zero and negative values do.
		timeout = milliseconds;
	}

    @Override
    public TRunCallObject trun(TRunCallObject request) {
        throw new UnsupportedOperationException("trun is not supported with websocket client");
    }

}

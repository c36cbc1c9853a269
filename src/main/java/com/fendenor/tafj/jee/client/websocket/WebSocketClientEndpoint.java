/*
 * Sends remote routine calls as binary WebSocket messages and returns the decoded replies to the
 * caller through a shared ResponseNotifier. connect opens one session per instance and stores the
 * notifier in the session's user properties, because Tyrus builds its own endpoint instance from
 * the class to run the callbacks. onMessage and onClose look the notifier up there. process and
 * callAt need connect to have run first.
 */
package com.fendenor.tafj.jee.client.websocket;

import com.fendenor.tafj.jee.client.TAFJJEEClient;
import com.fendenor.tafj.sb.APICallObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;

import org.glassfish.tyrus.client.ClientManager;
import org.glassfish.tyrus.client.ClientProperties;
import org.glassfish.tyrus.client.auth.Credentials;

@ClientEndpoint
public class WebSocketClientEndpoint implements TAFJJEEClient {

	private Session session = null;
	/**
	 * Shared between the caller thread in process and the callback endpoint instance, which
	 * reaches it only through the session's user properties.
	 */
	ResponseNotifier rn = new ResponseNotifier();
	private final String hostName;
	private final int port;
	protected String user;
	protected String password;
	protected String transport = "ws";
	protected String webContext = "TAFJWebSocket";

	public WebSocketClientEndpoint() {
		this.hostName = null;
		this.port = 0;
	}

	public WebSocketClientEndpoint(String hostName, Integer portNumber) {
		this.hostName = hostName;
		this.port = portNumber;
	}

	/**
	 * Calls prepare before sending the binary frame, then returns what the notifier yields;
	 * session must already be open from connect, otherwise the send throws NullPointerException.
	 */
	public APICallObject process(APICallObject apiCallObject) throws IOException {

		CountDownLatch messageLatch = new CountDownLatch(1);

		rn.prepare();
		session.getBasicRemote().sendBinary(ByteBuffer.wrap(apiCallObject.asByteMessage()));

		return rn.getResponse();
	}

	@Override
	public void close() {
		if (session != null) {
			try {
				session.close();
				// Cleared only after a successful close; if close throws, the old session stays
				// referenced and connect will not reopen.
				session = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void connect() throws IOException {

		// A second connect on an already open instance does nothing.
		if (session != null) {
			return;
		}

		// default runtime client
		ClientManager client = ClientManager.createClient();
		// Credentials are attached only when both user and password are set.
		if (user != null && password != null) {
			client.getProperties().put(ClientProperties.CREDENTIALS, new Credentials(user, password));
		}
		try {
			session = client
					.connectToServer(WebSocketClientEndpoint.class,
							new URI("ws://" + hostName + ":" + port
									+ "/TAFJWebSocket/wsT24API/endpoint"));
			session.getUserProperties().put("responseNotifier", rn);
		} catch (DeploymentException | URISyntaxException e) {
			// Deployment and URI errors surface unchecked, so callers only declare IOException.
			throw new RuntimeException(e);
		}
	}

	@OnOpen
	public void onOpen(Session session) {
	}

	@OnMessage
	public void onMessage(ByteBuffer message, Session session) {
		// Runs on the container's endpoint instance; the reply reaches the caller only through the
		// notifier that connect stored in this session.
		APICallObject fromByteMessage = APICallObject.fromByteMessage(message.array());
		if (session != null) {
			((ResponseNotifier) session.getUserProperties().get("responseNotifier"))
					.responseReceived(fromByteMessage);
		}
	}

	@OnClose
	public void onClose(Session session, CloseReason closeReason) {
		if (session != null) {
			((ResponseNotifier) session.getUserProperties().get("responseNotifier")).reset();
		}
	}

	@Override
	public void setHostname(String hostname) {
	}

	@Override
	public void setPort(String port) {
	}

	@Override
	public void setTransport(String transport) {
	}

	@Override
	public void setWebcontext(String webcontext) {
	}

	@Override
	public String[] callAt(String routineName, String[] inParametersWithCallAt) {
		APICallObject apiCallObject = new APICallObject();
		apiCallObject.setRoutineName(routineName);
		apiCallObject.setInParameters(inParametersWithCallAt);
		try {
			APICallObject processReply = process(apiCallObject);
			return (String[]) processReply.getResponseArray();
		} catch (IOException e) {
			e.printStackTrace();
			// An I/O failure is reported as a null result rather than an exception.
			return null;
		}
	}

	@Override
	public String processOFS(String ofsMessage) {
		throw new RuntimeException("Not available vi websockets");
	}

	@Override
	public void finalize() {
		close();
	}

	@Override
	public void setUser(String user) {
		// Null is ignored, so an existing user cannot be cleared here.
		if (user != null && !user.equals(this.user)) {
			this.user = user;
		}
	}

	@Override
	public void setPassword(String password) {
		if (password != null && !password.equals(this.password)) {
			this.password = password;
		}
	}
}

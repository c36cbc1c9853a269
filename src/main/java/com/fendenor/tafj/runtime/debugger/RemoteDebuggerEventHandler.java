/*
 * Sends debugger notifications to the remote side as plain text messages over a shared duplex
 * connection. raiseEvent formats "sessionId eventName", using -1 when no session is given, and
 * sendReady uses it to announce "started". sendInfo sends arbitrary text unchanged. Any send
 * failure terminates the connection instead of reaching the caller.
 */
package com.fendenor.tafj.runtime.debugger;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.io.DuplexConnection;
import com.fendenor.tafj.io.DuplexMessage;
import com.fendenor.tafj.runtime.RuntimeEventListener;

import java.io.IOException;

/*
 * Sends debugger events over the duplex connection as "[jSession Id] [Event Name]".
 * The session id is -1 for an event that does not belong to a jSession.
 */

public class RemoteDebuggerEventHandler {

	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	private final DuplexConnection connection;

	public RemoteDebuggerEventHandler(final DuplexConnection connection) {
		this.connection = connection;
	}

	public void terminate() {
	}

	/**
	 * Sends "-1 started", since no session is attached.
	 */
	public void sendReady() {
		raiseEvent(null, RuntimeEventListener.EVENT_TYPE.CREATION, "started");
	}

	public void sendInfo(final String strInfo) {
		try {
			this.connection.send(new DuplexMessage(strInfo));
		} catch (IOException io) {
			// A failed send closes the connection, and the caller gets no exception.
			this.connection.terminate();
		}
	}

	/**
	 * Only the session id and event name go into the message; eventType is not part of the text
	 * sent.
	 */
	public void raiseEvent(final jSession session, final RuntimeEventListener.EVENT_TYPE eventType, final String strEventName) {
		int iSessionID = -1;
		if (session != null) {
			iSessionID = session.getSessionID();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("EventHandler.raiseEvent : " + iSessionID + "/" + strEventName);
		}
		try {
			// Example: session 3 and event "stopped" produce the message "3 stopped".
			this.connection.send(new DuplexMessage((iSessionID + " " + strEventName)));
		} catch (IOException io) {
			this.connection.terminate();
		}
	}
}

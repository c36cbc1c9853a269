package com.fendenor.tafj.io;

import java.io.IOException;
import java.net.Socket;

/**
 * Client side of a duplex connection; connects to a server and then shares the receive and raise
 * machinery of DuplexConnection.
 */
public class DuplexClient extends com.fendenor.tafj.io.DuplexConnection {
	/**
	 * Server port.
	 */
	final int port;
	/**
	 * Server host, null for localhost.
	 */
	final String host;

	public DuplexClient(String host, int port) {
		super();

		// "localhost" is stored as null so both spellings end up passing a null host to the
		// socket.
		if ((host == null) || "localhost".equals(host))
			this.host = null;
		else
			this.host = host;
		this.port = port;
	}

	/**
	 * Connect to server with a single attempt.
	 * 
	 * @throws IOException
	 */
	public void connect() throws IOException {
		// A timeout of 0 means no retry after a failed attempt.
		connect(0);
	}

	/**
	 * Connect to server, wait no more than timeout ms if necessary.
	 * 
	 * @param timeout
	 *            the timeout value to be used in milliseconds.
	 * @throws IOException
	 */
	public void connect(final long timeout) throws IOException {
		// Stays null until an attempt succeeds; the loop tests it to decide whether to retry.
		Socket socket = null;
		final long start = System.currentTimeMillis();
		do {
			try {
				socket = new Socket(host, port);
			} catch (final Exception e) {
				try {
					// Wait between attempts instead of busy retrying.
					Thread.sleep(500);
				} catch (final InterruptedException ex) {
				}
			}
		} while ((socket == null) && ((System.currentTimeMillis() - start) < timeout));

		// Listeners learn of the failure before the exception is thrown, so they are told even if
		// the caller swallows it.
		if (socket == null) {
			for (final IConnectionListener cl : connectionListeners)
				cl.connectionFailed(this);
			throw new IOException("Failed to connect to " + (host == null ? "localhost" : host) + ":" + port);
		}

		// Set up streams and start the Raiser and the Receiver.
		super.initiateStreams(socket);
		// Streams must exist before the threads start, since the receiver reads from them at once.
		super.startRaiserAndReceiver();

		for (final IConnectionListener cl : connectionListeners)
			cl.connectionDone(this);

	}
}

package com.fendenor.tafj.io;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Server side: accepts one client on the port and then serves it as a duplex connection.
 */
public class DuplexServer extends com.fendenor.tafj.io.DuplexConnection {
	final int port;
	private final ServerSocket serverSocket;

	/**
	 * Create a server on the given port.
	 * 
	 * @param port
	 */
	public DuplexServer(final int port) {
		super();

		this.port = port;
		// Null if the port could not be bound
		serverSocket = init(port);
	}

	private ServerSocket init(final int port) {
		try {
			return new ServerSocket(port);
		} catch (final IOException e) {
			return null;
		}
	}

	@Override
	public void terminate() {
		// Checked here too so the server socket is not closed again on repeated calls.
		if (terminated)
			return;

		// Close the server socket, which also stops a pending accept.
		try {
			// serverSocket may be null after a failed bind; the catch absorbs that.
			serverSocket.close();
		} catch (final Exception ex) {
		}
		super.terminate();
	}

	/**
	 * Make the server listen on the port for a connection in a separate
	 * thread.
	 * 
	 * @param timeout
	 *            the timeout value to be used in milliseconds 0 means wait
	 *            indefinitely
	 * @param cl
	 *            A listener on the state of the connection
	 */
	public void listen(final int timeout, final IConnectionListener cl) {
		// Added before the thread starts so the listener cannot miss the connectionDone or
		// connectionFailed callback.
		connectionListeners.add(cl);

		final DuplexServer ds = this;
		new Thread() {
			@Override
			public void run() {
				try {
					ds.waitForConnection(timeout);
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Wait for a client to connect and set up the connection.
	 * 
	 * @param timeout
	 *            the timeout value to be used in milliseconds
	 * @throws IOException
	 */
	public void waitForConnection(final int timeout) throws IOException {
		if (serverSocket == null) {
			for (final IConnectionListener cl : connectionListeners)
				cl.connectionFailed(this);
			return;
		}
		// Limit the wait for a connection
		if (timeout > 0) {
			// Zero is left alone; ServerSocket already treats 0 as wait forever.
			serverSocket.setSoTimeout(timeout);
		}

		// The socket of the accepted client
		Socket clientSocket = null;

		try {
			clientSocket = serverSocket.accept();
		} catch (final IOException e) {
			// When the accept was interrupted by terminate, listeners were already told of the
			// drop and are not told of a failure too.
			if (!terminated) {
				for (final IConnectionListener cl : connectionListeners)
					cl.connectionFailed(this);
				serverSocket.close();
				throw e;
			}
			// The server was terminated, which already closed the socket.
			return;
		}

		// Once accepted, no further connections are taken.
		serverSocket.close();

		super.initiateStreams(clientSocket);
		super.startRaiserAndReceiver();

		// Signal everyone waiting for this of its accomplishment
		for (final IConnectionListener cl : connectionListeners)
			cl.connectionDone(this);
	}

}

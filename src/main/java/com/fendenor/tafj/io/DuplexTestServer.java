/*
 * Runs a demo server that binds port 19999 and accepts one client. After the wait ends, a
 * background thread sends 100 messages while the main thread asks 100 questions, each loop pausing
 * 0 to 99 ms. Incoming questions get a fixed answer, and other callbacks are ignored.
 */
package com.fendenor.tafj.io;

import java.io.IOException;

public class DuplexTestServer implements IMessageListener, IQuestionListener, IConnectionListener {
	public static void main(final String[] args) {
		new DuplexTestServer().doIt();
	}

	private void doIt() {
		final DuplexServer server = new DuplexServer(19999);
		server.addMessageListener(this);
		server.setQuestionListener(this);
		try {
			// This blocks for at most 20000 ms, because the socket timeout makes accept throw when
			// no client arrives.
			server.waitForConnection(20000);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < 100; i++) {
					try {
						server.send(new DuplexMessage("Message from Server #" + i));
					} catch (final IOException e) {
						e.printStackTrace();
					}
					try {
						Thread.sleep(new Double(Math.random() * 100).longValue());
					} catch (final InterruptedException e) {
					}
				}
			}
		}.start();

		for (int i = 0; i < 100; i++) {
			try {
				// Each ask has its own catch, so a failed question is printed and the loop moves
				// on to the next one.
				server.ask(new DuplexQuestion("Question from Server #" + i));
			} catch (final IOException e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(new Double(Math.random() * 100).longValue());
			} catch (final InterruptedException e) {
			}
		}
		System.out.println("Done Server");
	}

	@Override
	public void onMessage(final DuplexMessage msg) {
	}

	@Override
	public void connectionDone(final DuplexConnection dc) {
	}

	@Override
	public void connectionDropped(final DuplexConnection dc) {
	}

	@Override
	public void connectionFailed(final DuplexConnection dc) {
	}

	@Override
	public void onQuestion(final DuplexQuestion msg) {
		try {
			// The answer is shipped immediately to the asking client.
			msg.setAnswer("Server : Answer from Server");
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrint(final byte[] message) {
	}
}

/*
 * Runs a demo client against a server on local port 19999. One connection attempt is made. After
 * connecting, a background thread sends 100 messages while the main thread asks 100 questions one
 * after another, each loop pausing at random between sends. Incoming questions get a fixed answer,
 * and every other callback ignores its event.
 */
package com.fendenor.tafj.io;

import java.io.IOException;

public class DuplexTestClient implements IMessageListener, IQuestionListener, IConnectionListener {
	public static void main(final String[] args) {
		new DuplexTestClient().doIt();
	}

	private void doIt() {
		final DuplexClient cl = new DuplexClient("localhost", 19999);
		cl.addMessageListener(this);
		cl.setQuestionListener(this);

		try {
			// This is a single attempt, so the server must already be listening or the IOException
			// goes to the outer catch.
			cl.connect();
			new Thread() {
				@Override
				public void run() {
					for (int i = 0; i < 100; i++) {
						try {
							cl.send(new DuplexMessage("Message from Client #" + i));
						} catch (final IOException e) {
							e.printStackTrace();
						}
						try {
							// The pause is 0 to 99 ms, because Math.random() is below 1 and
							// longValue truncates.
							Thread.sleep(new Double(Math.random() * 100).longValue());
						} catch (final InterruptedException e) {
						}
					}
				}
			}.start();
			for (int i = 0; i < 100; i++) {
				// ask blocks until the answer arrives, and because the catch encloses the whole
				// loop, one failed question skips all remaining ones.
				cl.ask(new DuplexQuestion("Question from Client #" + i));
				try {
					Thread.sleep(new Double(Math.random() * 100).longValue());
				} catch (final InterruptedException e) {
				}
			}
			System.out.println("Done Client");
		} catch (final IOException e) {
			e.printStackTrace();
		}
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
			// This sends the answer at once through the stream the question arrived on.
			msg.setAnswer("client : Answer from Client");
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrint(final byte[] message) {
	}
}

package com.fendenor.tafj.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of both ends: one receiver thread reads frames, one raiser thread hands messages and
 * questions to listeners, and ask blocks on the question's own lock.
 */
public class DuplexConnection {
	/*
	 * Variables needed to work the streams.
	 */
	InputStream is = null;
	OutputStream os = null;

	/**
	 * A vector of message listeners.
	 */
	protected final Vector<IMessageListener> listeners = new Vector<IMessageListener>();
	/**
	 * A vector of duplex connection listeners.
	 */
	protected final Vector<IConnectionListener> connectionListeners = new Vector<IConnectionListener>();

	protected IQuestionListener questionListener = null;
	/**
	 * Questions awaiting an answer, keyed by id; the receiver removes one when its answer arrives,
	 * and unknown ids are dropped.
	 */
	protected HashMap<Long, DuplexQuestion> pendingQuestions = new HashMap<Long, DuplexQuestion>();

	protected boolean terminated = false;

	/**
	 * Send message to peer.
	 * 
	 * @param msg
	 *            the message to send.
	 * @throws IOException
	 */
	public void send(final DuplexMessage msg) throws IOException {
		try {
			msg.send(os);
		} catch (final IOException e) {
			// The connection is unusable: terminate it
			terminate();
			throw e;
		}
	}

	/**
	 * Method to terminate the session
	 */
	public void terminate() {
		// Makes repeated calls harmless, e.g. when send and the receiver both fail on the same
		// broken stream.
		if (terminated)
			return;

		try {
			is.close();
		} catch (final Exception ex) {
		}
		try {
			os.close();
		} catch (final Exception ex) {
		}
		// Set before waking the raiser so it sees the flag and exits instead of sleeping again.
		terminated = true;
		// Wake up the raiser so it can notice the termination
		raiser.check();
		// Wake every asker still waiting; its question stays pending, so ask knows no answer came.
		synchronized (pendingQuestions) {
			for (final DuplexQuestion q : pendingQuestions.values())
				q.getLock().release();
		}

		// A copy is iterated so a listener may remove itself during the callback.
		for (final IConnectionListener cl : (Vector<IConnectionListener>) connectionListeners.clone())
			cl.connectionDropped(this);
	}

	/**
	 * Clear all message and connection listeners
	 */
	public void clearAllListeners() {
		connectionListeners.clear();
		listeners.clear();
		questionListener = null;
	}

	/**
	 * Add connection listener.
	 * 
	 * @param l
	 *            IConnectionListener
	 */
	public void addConnectionListener(final IConnectionListener l) {
		connectionListeners.add(l);
	}

	/**
	 * Remove connection listener.
	 * 
	 * @param l
	 *            IConnectionListener
	 */
	public void removeConnectionListener(final IConnectionListener l) {
		connectionListeners.remove(l);
	}

	/**
	 * Add message listener.
	 * 
	 * @param l
	 *            IMessageListener
	 */
	public void addMessageListener(final IMessageListener l) {
		listeners.add(l);
	}

	/**
	 * Remove message listener.
	 * 
	 * @param l
	 *            IMessageListener
	 */
	public void removeMessageListener(final IMessageListener l) {
		listeners.remove(l);
	}

	public void setQuestionListener(final IQuestionListener l) {
		questionListener = l;
	}

	/**
	 * Remove the question listener
	 */
	public void unsetQuestionListener() {
		questionListener = null;
	}

	/**
	 * Asks the other side a question and waits for the answer.
	 * 
	 * @param msg
	 *            The question to ask
	 * @return the answer to the question
	 * @throws IOException
	 */
	public synchronized DuplexAnswer ask(final DuplexQuestion msg) throws IOException {
		// Bring the lock of the question back to its initial state.
		msg.getLock().reset();
		// Registered before sending so an answer arriving straight away still finds its question.
		synchronized (pendingQuestions) {
			pendingQuestions.put(msg.getID(), msg);
		}
		try {
			msg.send(os);
		} catch (final IOException e) {
			// The connection is unusable: terminate it
			terminate();
			throw e;
		}
		// Blocks until the receiver releases this lock; ask is synchronized, so only one question
		// is outstanding at a time per connection.
		msg.getLock().acquire();
		// Still pending means the lock was released by terminate, not by an answer.
		synchronized (pendingQuestions) {
			if (pendingQuestions.remove(msg.getID()) != null)
				throw new IOException("Connection terminated");
		}
		// getContents now returns the answer bytes because the receiver set them on this same
		// object.
		return new DuplexAnswer(msg.getContents());
	}

	/**
	 * Thread to run in a loop and raise messages stashed in a queue by the
	 * receiver.<br>
	 * Lock woken by the receiver when it stashes something new in the queue.
	 */
	class Raiser extends Thread {
		DuplexLock lock = new DuplexLock();
		ConcurrentLinkedQueue<DuplexMessage> toRaise = new ConcurrentLinkedQueue<DuplexMessage>();

		public void add(final DuplexMessage msg) {
			toRaise.add(msg);
		}

		/**
		 * Wake up the raiser, either because new messages were queued or
		 * because the connection status may have changed.
		 */
		public void check() {
			lock.release();
		}

		/**
		 * Wait for messages to be raised to the outside world.
		 */
		@Override
		public void run() {
			while (true) {
				// Drains the whole queue before sleeping, so several messages queued behind one
				// wake-up are all raised.
				if (!toRaise.isEmpty()) {
					final DuplexMessage msg = toRaise.poll();
					if (msg instanceof DuplexQuestion) {
						// Every question gets a reply even without a listener, so the asking side
						// is not left blocked.
						if (questionListener == null)
							try {
								// No listener to answer the question
								((DuplexQuestion) msg).setAnswer("Nobody to answer.");
							} catch (final IOException e) {
								// The connection is unusable: terminate it
								terminate();
								break;
							}
						else
							try {
								questionListener.onQuestion((DuplexQuestion) msg);
							} catch (RuntimeException rte) {
								// A listener failure is turned into an answer carrying the
								// exception message, keeping the asker from waiting forever.
								try {
									((DuplexQuestion) msg).setAnswer(rte.getLocalizedMessage());
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
					} else {
						// A copy is iterated so listeners may unregister while being called.
						for (final IMessageListener l : (Vector<IMessageListener>) listeners.clone())
							l.onMessage(msg);
					}
					continue;
				}
				// Sleep till something interesting to raise in the queue or a
				// spurious wake-up
				lock.acquire();
				// Join receiver in termination
				if (terminated)
					break;
			}
		}
	}

	private final Raiser raiser = new Raiser();

	/**
	 * Thread to read the incoming stream, hand messages and questions to the
	 * raiser, answers to the waiting askers and output to the message
	 * listeners.
	 */
	Thread receiver = new Thread() {
		@Override
		public void run() {
			// Stream to read contents.
			DataInputStream ds = new DataInputStream(is);

			while (true) {
				try {
					// 1. Read message type
					final int type = ds.readInt();
					// 2. Read buffer size
					final int bufferSize = ds.readInt();
					// A negative length cannot be a valid frame, so the stream is treated as
					// broken.
					if (bufferSize < 0)
						throw new IOException("Invalid message size: " + bufferSize);
					// 3. Read id
					final long id = ds.readLong();
					// Bytes read by the last call and in total.
					int size = 0;
					int totalSize = 0;
					// 4. Read buffer, growing it only as data arrives
					final int count = bufferSize;
					// Reading in chunks of at most 8192 bytes means a huge announced size only
					// grows memory as bytes actually arrive; e.g. 20000 bytes take three reads of
					// 8192, 8192 and 3616.
					final int chunkSize = Math.min(count, 8192);
					final ByteArrayOutputStream data = new ByteArrayOutputStream(chunkSize);
					final byte[] chunk = new byte[chunkSize];
					while ((count - totalSize) > 0) {
						size = is.read(chunk, 0, Math.min(chunkSize, count - totalSize));
						// The peer closed mid-frame; this ends in the catch below and terminates
						// the connection.
						if (size < 0)
							throw new EOFException();
						data.write(chunk, 0, size);
						totalSize += size;
					}
					final byte[] buffer = data.toByteArray();

					boolean wakeRaiser = true;
					if (type == DuplexMessage.TYPE.MESSAGE.ordinal()) {
						final DuplexMessage msg = new DuplexMessage(buffer);
						raiser.add(msg);
					} else if (type == DuplexMessage.TYPE.QUESTION.ordinal()) {
						// The question keeps the output stream so its answer can be sent back
						// directly from the raiser thread.
						final DuplexQuestion msg = new DuplexQuestion(buffer, id, os);
						raiser.add(msg);
					} else if (type == DuplexMessage.TYPE.ANSWER.ordinal()) {
						wakeRaiser = false;
						// Answers skip the raiser: the asker blocked in ask is woken here
						// directly.
						final DuplexQuestion q;
						synchronized (pendingQuestions) {
							q = pendingQuestions.remove(id);
						}
						if (q != null) {
							q.setAnswer(buffer);
							// The waiting asker is woken directly, no need
							// for the Raiser to wake up
							q.getLock().release();
						}
					} else if (type == DuplexMessage.TYPE.OUTPUT.ordinal()) {
						// Output bypasses the queue and reaches listeners on the receiver thread,
						// before any still-queued messages.
						wakeRaiser = false;
						// Straight to the outside world
						for (final IMessageListener l : (Vector<IMessageListener>) listeners.clone())
							l.onPrint(buffer);
					} else {
						// Unknown types are read in full and discarded, keeping the stream aligned
						// on frame boundaries.
						wakeRaiser = false;
					}
					if (wakeRaiser)
						raiser.check();

				} catch (final IOException e) {
					// The connection is lost: terminate it
					terminate();
					break;
				}
			}
		}
	};

	/**
	 * Prepare the streams of the connection from the given socket.
	 * 
	 * @param s
	 *            the connected socket
	 * @throws IOException
	 */
	protected void initiateStreams(final Socket s) throws IOException {
		os = s.getOutputStream();
		is = s.getInputStream();
	}

	/**
	 * Initiate the correct message and question dispatching for the
	 * corresponding connection.
	 */
	protected void startRaiserAndReceiver() {
		// Daemon, so a raiser asleep on its lock does not keep the JVM alive.
		raiser.setDaemon(true);
		raiser.start();
		receiver.start();
	}

	/**
	 * Inquiry after the status of the connection
	 * 
	 * @return true/false
	 */
	public boolean isTerminated() {
		return terminated;
	}
}

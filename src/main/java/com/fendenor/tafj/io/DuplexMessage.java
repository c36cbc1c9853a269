package com.fendenor.tafj.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base frame: type, length, id and contents; the type's ordinal is sent on the wire, so the TYPE
 * order must match on both ends.
 */
public class DuplexMessage {

	/*
	 * Contents of the message.
	 */
	private final byte[] contents;
	protected long id;

	public enum TYPE {
		/**
		 * Wire codes are the ordinals 0 to 3; reordering these breaks compatibility with a peer.
		 */
		QUESTION, ANSWER, MESSAGE, OUTPUT
	};

	/**
	 * Always return MESSAGE for base DuplexMessage class.
	 * 
	 * @return enum.MESSAGE
	 */
	public TYPE getType() {
		return TYPE.MESSAGE;
	}

	/**
	 * Identifier of the message
	 * 
	 * @return id of message to be passed
	 */
	public Long getID() {
		return id;
	}

	/**
	 * Create message from String
	 * 
	 * @param contents
	 */
	public DuplexMessage(final String contents) {
		super();

		// nanoTime serves as a per-process id; answers are matched by this value on the asking
		// side.
		this.id = System.nanoTime();
		// Uses the platform default charset; both ends need the same one for text to round-trip.
		this.contents = contents.getBytes();
	}

	/**
	 * Create message from byte sequence
	 * 
	 * @param contents
	 */
	public DuplexMessage(final byte[] contents) {
		super();

		this.id = System.nanoTime();
		this.contents = contents;
	}

	/**
	 * Get message contents.
	 * 
	 * @return byte array with contents.
	 */
	protected byte[] getContents() {
		return contents;
	}

	@Override
	public String toString() {
		return new String(getContents());
	}

	/**
	 * Package the data up and ship it off through the OutputStream.
	 * 
	 * @param os
	 *            The channel of communication
	 * @throws IOException
	 */
	public void send(final OutputStream os) throws IOException {
		// A buffer where the whole message is assembled before writing
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream ds = new DataOutputStream(baos);

		// type (int), length (int), id (long), buffer
		ds.writeInt(getType().ordinal());
		ds.writeInt(getContents().length);
		ds.writeLong(getID());
		ds.write(getContents());
		os.write(baos.toByteArray());
		os.flush();
	}
}

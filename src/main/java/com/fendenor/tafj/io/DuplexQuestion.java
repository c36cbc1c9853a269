package com.fendenor.tafj.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Question frame; the same object becomes its own answer once answer is set, reusing the id.
 */
public class DuplexQuestion extends DuplexMessage {

	/**
	 * The potential answer
	 */
	private byte[] answer = null;

	/**
	 * Lock the asker waits on until the answer arrives
	 */
	private final DuplexLock lock = new DuplexLock();

	@Override
	public TYPE getType() {
		// Setting an answer switches the frame type, so sending the same object replies rather
		// than asks again.
		if (answer == null)
			return TYPE.QUESTION;
		else
			return TYPE.ANSWER;
	}

	/**
	 * Create question from String
	 * 
	 * @param contents
	 */
	public DuplexQuestion(final String contents) {
		super(contents);
	}

	/**
	 * Create question from byte sequence
	 * 
	 * @param contents
	 */
	public DuplexQuestion(final byte[] contents) {
		super(contents);
	}

	/*
	 * The output stream through which the answer reaches the other side
	 */
	private OutputStream os = null;

	/**
	 * Create question from byte sequence
	 * 
	 * @param contents
	 * @param id
	 *            the id of the question
	 * @param os
	 *            the output stream the answer is sent through
	 */
	protected DuplexQuestion(final byte[] contents, final long id, final OutputStream os) {
		// Built by the receiver: the peer's id is kept so the answer can be matched on the asking
		// side.
		super(contents);

		this.id = id;
		this.os = os;
	}

	/**
	 * Get question lock.
	 * 
	 * @return DuplexLock
	 */
	protected DuplexLock getLock() {
		return lock;
	}

	/**
	 * Substitute with an answer if any and send contents otherwise
	 * 
	 * @return bytearray
	 */
	@Override
	protected byte[] getContents() {
		// On the asking side this returns the received answer after the receiver has set it.
		if (answer != null)
			return answer;
		else
			return super.getContents();
	}

	/**
	 * Set the answer without sending it
	 * 
	 * @param a
	 *            the answer
	 */
	public void setAnswer(final byte[] a) {
		// Only stores the bytes; used by the receiver on the asking side, where nothing should be
		// sent.
		answer = a;
	}

	/**
	 * Ship the answer straight away to the asking side
	 * 
	 * @param answer
	 *            the answer, null for an empty one
	 */
	public void setAnswer(final String answer) throws IOException {
		// A null answer still sends an empty frame so the asker is released.
		if (answer == null) {
			this.answer = new byte[0];
		} else {
			this.answer = answer.getBytes();
		}
		// os is only set on questions built by the receiver; on a locally created question it is
		// null.
		this.send(os);
	}
}

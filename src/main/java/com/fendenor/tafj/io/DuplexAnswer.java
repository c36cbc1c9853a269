/*
 * Message typed ANSWER; ask wraps the received answer bytes in one.
 */
package com.fendenor.tafj.io;

public class DuplexAnswer extends DuplexMessage {

	public DuplexAnswer(String contents) {
		super(contents);
	}

	public DuplexAnswer(byte[] contents) {
		super(contents);
	}

	@Override
	public TYPE getType() {
		return TYPE.ANSWER;
	}
}

/*
 * Message typed OUTPUT; the receiver hands its bytes straight to onPrint.
 */
package com.fendenor.tafj.io;

public class DuplexOutput extends DuplexMessage {

	public DuplexOutput(byte[] contents) {
		super(contents);
	}

	public DuplexOutput(String contents) {
		super(contents);
	}

	@Override
	public TYPE getType() {
		return TYPE.OUTPUT;
	}
}

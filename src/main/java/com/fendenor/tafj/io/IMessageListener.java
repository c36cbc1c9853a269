/*
 * The raiser calls onMessage for plain messages, and the receiver calls onPrint for output.
 */
package com.fendenor.tafj.io;

public interface IMessageListener {
	public void onMessage(DuplexMessage msg);

	public void onPrint(byte[] message);
}

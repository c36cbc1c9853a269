package com.fendenor.tafj.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * OutputStream that wraps every write into a DuplexOutput message and sends it
 * through the child stream.
 */
public class DuplexOutputStream extends OutputStream {

	/**
	 * Stream the DuplexOutput messages are sent through
	 */
	final OutputStream child;

	public DuplexOutputStream(OutputStream outputStream) {
		this.child = outputStream;
	}

	/**
	 * Wrap and send int byte wise as bytes.
	 */
	@Override
	public void write(int b) throws IOException {
		new DuplexOutput(new byte[] { (byte) b }).send(child);
	}

	/**
	 * Wrap the byte array into a DuplexOutput message and send it through the
	 * child.
	 */
	@Override
	public void write(byte[] bytes) throws IOException {
		new DuplexOutput(bytes).send(child);
	}

	/**
	 * Wrap the indexed part of the byte array into a DuplexOutput message and
	 * send it through the child.
	 */
	@Override
	public void write(byte[] bytes, int off, int len) throws IOException {
		// The slice is copied because the frame keeps the array and the caller may reuse its
		// buffer.
		new DuplexOutput(Arrays.copyOfRange(bytes, off, off + len)).send(child);
	}

	/**
	 * Flush the child output stream.
	 */
	@Override
	public void flush() throws IOException {
		child.flush();
	}

	/**
	 * Close the child output stream.
	 */
	@Override
	public void close() throws IOException {
		child.close();
	}
}

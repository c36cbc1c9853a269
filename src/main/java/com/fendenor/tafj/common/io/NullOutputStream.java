package com.fendenor.tafj.common.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The <code>NullOutputStream</code> is an implementation of an {@link OutputStream} which does nothing.
 * <p>
 * Every {@link OutputStream} has the method <code>write(int b)</code> to override.
 * 
 */
public class NullOutputStream extends OutputStream {

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException {
		// Simulate writing to the stream
	}

}

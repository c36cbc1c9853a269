package com.fendenor.tafj.common.io;

import java.io.PrintStream;

/**
 * The <code>NullPrintStream</code> is a convenience sub class of {@link PrintStream} allowing to create Streams which forward all their output
 * to the <i>null</i> device.
 * 
 */
public class NullPrintStream extends PrintStream {

	/**
	 * Output goes to NullOutputStream, so everything printed is discarded.
	 */
	public NullPrintStream() {
		super(new NullOutputStream());
	}

}

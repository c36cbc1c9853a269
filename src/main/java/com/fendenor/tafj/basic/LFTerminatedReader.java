/*
 * Wraps a Reader so that, after the wrapped input ends, one extra LF is returned before end of
 * stream, even when the input already ends in LF; bLastLFToSent records whether that LF is still
 * owed.
 */
package com.fendenor.tafj.basic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * 
 *         A wrapper to guarantee LF as last char
 */
public class LFTerminatedReader extends BufferedReader {

	boolean bLastLFToSent = true;

	private static final int LF = 10;

	public LFTerminatedReader(Reader in) {
		super(in);
	}

	public LFTerminatedReader(Reader in, int size) {
		super(in, size);
	}

	public synchronized int read() throws IOException {
		int c = super.read();
		if (c == -1 && bLastLFToSent) {
			bLastLFToSent = false;
			c = LF;
		}
		return c;
	}

	public int read(char[] b, int off, int len) throws IOException {
		int iReadcount = super.read(b, off, len);
		// At end of input the owed LF goes into b[off] and the call reports 1 char; the next call
		// then returns -1.
		if (iReadcount == -1 && bLastLFToSent) {
			bLastLFToSent = false;
			b[off] = LF;
			iReadcount = 1;
		}
		return iReadcount;
	}
}

package com.fendenor.tafj.basic;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 *         A wrapper to guarantee LF as last byte
 */
public class LFTerminatedInputStream extends BufferedInputStream {

	/**
	 * True until the extra LF has been delivered; it is added once, at end of stream.
	 */
	boolean bLastLFToSent = true;

	private static final int LF = 10;

	public LFTerminatedInputStream(InputStream in) {
		super(in);
	}

	public LFTerminatedInputStream(InputStream in, int size) {
		super(in, size);
	}

	/**
	 * Counts the pending LF as one more byte that can be read.
	 */
	public synchronized int available() throws IOException {
		return super.available() + (bLastLFToSent ? 1 : 0);
	}

	public synchronized int read() throws IOException {
		int c = super.read();
		if (c == -1 && bLastLFToSent) {
			bLastLFToSent = false;
			c = LF;
		}
		return c;
	}

	/**
	 * The LF is added when the buffer is larger than what is available; the buffer must have room
	 * for one byte past the available count. Returns the bytes read, counting the LF.
	 */
	public int read(byte[] b) throws IOException {
		int iReadcount = 0;
		if (b.length > super.available()) {
			int available = super.available();
			if (available > 0) {
				iReadcount = super.read(b, 0, available);
			} else if (!bLastLFToSent) {
				return super.read(b, 0, b.length);
			}
			if (iReadcount == available && bLastLFToSent) {
				bLastLFToSent = false;
				b[available] = LF;
				iReadcount++;
			}
		} else {
			iReadcount = super.read(b, 0, b.length);
		}
		return iReadcount;
	}

	/**
	 * Same as read(byte[]), but the LF goes at off plus available.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int iReadcount = 0;
		if (len > super.available()) {
			int available = super.available();
			if (available > 0) {
				iReadcount = super.read(b, off, available);
			} else if (!bLastLFToSent) {
				return super.read(b, off, len);
			}
			if (iReadcount == available && bLastLFToSent) {
				bLastLFToSent = false;
				b[off + available] = LF;
				iReadcount++;
			}
		} else {
			iReadcount = super.read(b, off, len);
		}
		return iReadcount;
	}

}

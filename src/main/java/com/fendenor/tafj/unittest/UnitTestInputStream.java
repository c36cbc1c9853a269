/*
 * Reads a recorded unit test file as an inflated byte stream, with an optional header in front of
 * the compressed data. The constructor checks the first seven bytes for "<magic:". If they match,
 * it parses the header from the bytes that follow and inflates the rest. Otherwise it reopens the
 * file and inflates it from the start. Every read, skip, mark and close call is passed straight to
 * the inflating stream.
 */
package com.fendenor.tafj.unittest;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class UnitTestInputStream extends InputStream {

	private final InflaterInputStream _in;

	private tUnitTestHeader header = null;

	/**
	 * @param source
	 * @throws FileNotFoundException
	 */
	public UnitTestInputStream(final File source) throws FileNotFoundException {
		FileInputStream fis = new FileInputStream(source);
		byte[] bytes = new byte[7];
		try {
			// A short read leaves the rest of the array zero, so the comparison fails and the file
			// is treated as having no header.
			fis.read(bytes);
			String sHeader = new String(bytes);
			if (sHeader.equals("<magic:")) {
				DataInputStream dis = new DataInputStream(fis);
				header = new tUnitTestHeader(null);
				header.readFromStream(dis);
			} else {
				// Thrown only to reach the catch below, which restarts from the first byte; in
				// this case getHeader returns null.
				throw new IOException("No Header");
			}
		} catch (IOException e) {
			try {
				fis.close();
			} catch (IOException ignored) {
				// reopened below anyway
			}
			fis = new FileInputStream(source);
		}
		_in = new InflaterInputStream(fis, new Inflater());
	}

	/**
	 * @return header
	 */
	public tUnitTestHeader getHeader() {
		return header;
	}

	/**
	 * @return int
	 * @throws IOException
	 */
	public int read() throws IOException {
		return _in.read();
	}

	/**
	 * @param b
	 * @return int
	 * @throws IOException
	 */
	public int read(byte[] b) throws IOException {
		return _in.read(b, 0, b.length);
	}

	/**
	 * @param b
	 * @param off
	 * @param len
	 * @return int
	 * @throws IOException
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		return _in.read(b, off, len);
	}

	/**
	 * @param n
	 * @return long
	 * @throws IOException
	 */
	public long skip(long n) throws IOException {
		return _in.skip(n);
	}

	public int available() throws IOException {
		return _in.available();
	}

	public void close() throws IOException {
		_in.close();
	}

	public synchronized void mark(int readlimit) {
		_in.mark(readlimit);
	}

	public synchronized void reset() throws IOException {
		_in.reset();
	}

	public boolean markSupported() {
		return _in.markSupported();
	}
}

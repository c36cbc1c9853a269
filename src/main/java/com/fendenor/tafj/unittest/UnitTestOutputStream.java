/*
 * Writes a compressed unit-test file. The first write, flush or close emits the "<magic:" marker
 * and the header without compression, then sends every later byte through a best-compression
 * deflater. setHeader must be called before any of those calls; if it was not, a header named
 * "unknown" is written instead.
 */
package com.fendenor.tafj.unittest;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class UnitTestOutputStream extends OutputStream {

	private DeflaterOutputStream _dos = null;

	private tUnitTestHeader header = null;

	private final FileOutputStream fos;

	public UnitTestOutputStream(File f) throws FileNotFoundException {
		fos = new FileOutputStream(f);
	}

	/**
	 * Once the stream has started, the header is already in the file, so a late header is refused.
	 */
	public void setHeader(tUnitTestHeader h) throws IOException {
		if (_dos != null) {
			throw new IOException("Too late to set header.");
		}
		header = h;
	}

	private final void initStream() {
		if (_dos == null) {
			Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
			try {
				// Write magic marker
				fos.write("<magic:".getBytes());
				DataOutputStream dos = new DataOutputStream(fos);
				if (header == null) {
					new tUnitTestHeader("unknown").save(dos);
				} else {
					header.save(dos);
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// The deflating stream is created even if the header write failed, because the
			// exception above is only printed.
			_dos = new DeflaterOutputStream(fos, deflater, 4096);
		}

	}

	public void write(int b) throws IOException {
		initStream();
		_dos.write(b);
	}

	public void write(byte[] b) throws IOException {
		initStream();
		_dos.write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		initStream();
		_dos.write(b, off, len);
	}

	public void flush() throws IOException {
		initStream();
		_dos.flush();
	}

	/**
	 * Closing a stream that was never written to still puts the marker, the header and an empty
	 * compressed stream in the file.
	 */
	public void close() throws IOException {
		initStream();
		_dos.close();
	}
}

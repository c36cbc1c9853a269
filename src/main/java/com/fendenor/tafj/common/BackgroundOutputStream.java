/*
 * Collects written bytes in memory. With a positive size limit it keeps only the most recent
 * maxSize bytes and drops the oldest; the no-argument form grows without bound like its parent.
 * All writes are synchronized, and the main method prints a sample run.
 */
package com.fendenor.tafj.common;

import java.io.ByteArrayOutputStream;

public class BackgroundOutputStream extends ByteArrayOutputStream {

	private int _maxSize = 1024;

	public BackgroundOutputStream() {
		_maxSize = -1;
	}
	
	public BackgroundOutputStream(int maxSize) {
		// The buffer starts at exactly maxSize bytes, which the bounded writes treat as the full
		// window.
		super(maxSize);
		_maxSize = maxSize;
	}

	public synchronized void write(int b) {
		if (_maxSize > 0) {
			if (count == _maxSize) {
				System.arraycopy(buf, 1, buf, 0, _maxSize - 1);
				buf[_maxSize - 1] = (byte) b;
			} else {
				buf[count] = (byte) b;
				count++;
			}
		} else {
			super.write(b);
		}
	}

	public synchronized void write(byte[] b) {
		write(b, 0, b.length);
	}

	public synchronized void write(byte[] b, int off, int len) {
		if (_maxSize > 0) {
			// A block longer than the window replaces it outright with its last maxSize bytes:
			// with limit 20, writing the 23 bytes nopqrstuvwxyz1234567890 leaves
			// qrstuvwxyz1234567890.
			if (len > _maxSize) {
				if (buf.length < _maxSize) {
					buf = new byte[_maxSize];
				}
				System.arraycopy(b, off + len - _maxSize, buf, 0, _maxSize);
				count = _maxSize;
				return;
			} else {
				if ((count + len) > _maxSize) {
					// Shifts out just enough old bytes to fit the new block. With limit 20, count
					// 10 (1234567890) and 14 new bytes, shiftLength is 4 and copyLength is 6,
					// leaving 567890abcdefghijklmn.
					int shiftLength = (count + len) - _maxSize;
					int copyLength = count - shiftLength;
					System.arraycopy(buf, shiftLength, buf, 0, copyLength);
					System.arraycopy(b, off, buf, copyLength, len);
					count = _maxSize;
				} else {
					System.arraycopy(b, off, buf, count, len);
					count = count + len;
				}
			}
		} else {
			super.write(b, off, len);
		}
	}

	public static void main(String[] str) {
		BackgroundOutputStream bas = new BackgroundOutputStream(20);
		try {
			bas.write("1234567890".getBytes());
			System.out.println(bas.toString());
			bas.write("abcdefghijklmn".getBytes());
			System.out.println(bas.toString());
			bas.write("nopqrstuvwxyz1234567890".getBytes());
			System.out.println(bas.toString());

			bas = new BackgroundOutputStream(50);
			bas.write("1234567890".getBytes());
			bas.write("1234567890".getBytes());
			bas.write("1234567890".getBytes());
			bas.write("1234567890".getBytes());
			System.out.println(bas.toString());
			bas.write("abcdefghijklmn".getBytes());
			System.out.println(bas.toString());
			bas.write("nopqrstuvwxyz1234567890".getBytes());
			System.out.println(bas.toString());
			bas.write(65); // 'A'
			System.out.println(bas.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

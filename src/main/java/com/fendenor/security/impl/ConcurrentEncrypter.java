package com.fendenor.security.impl;

import java.nio.charset.StandardCharsets;

/**
 * StringEncrypter shared between threads and sent to cache nodes (it is serializable, and only
 * the key and algorithm travel). Byte and char arrays are encrypted as text: the result is the
 * encrypted text in that form.
 */
public class ConcurrentEncrypter extends StringEncrypter {

	private static final long serialVersionUID = 1L;

	public ConcurrentEncrypter(String key, int algorithm) {
		super(key, algorithm);
	}

	public byte[] encrypt(byte[] data) {
		// Input bytes are read as UTF-8 text. The result is the UTF-8 bytes of the encrypted text
		// (hex or Base64), not raw cipher bytes.
		return data == null ? null
				: encrypt(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
	}

	public byte[] decrypt(byte[] data) {
		return data == null ? null
				: decrypt(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
	}

	public char[] encrypt(char[] data) {
		return data == null ? null : encrypt(new String(data)).toCharArray();
	}

	public char[] decrypt(char[] data) {
		// Null stays null, as in the String methods.
		return data == null ? null : decrypt(new String(data)).toCharArray();
	}
}

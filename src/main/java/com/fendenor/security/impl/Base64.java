package com.fendenor.security.impl;

/**
 * Base64 of byte arrays. Decoding skips line breaks and other characters outside the alphabet.
 */
public class Base64 {

	private Base64() {
	}

	public static byte[] encode(byte[] data) {
		// The basic encoder writes no line breaks, so its output also decodes with the MIME
		// decoder.
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}

package com.fendenor.security.impl;

import com.fendenor.security.SecurityConstants.EncryptionAlgorithm;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with AES under a key given as text. Encryption is deterministic: the same text
 * under the same key always gives the same encrypted text (the IV is an HMAC of the text), so
 * encrypted values can be compared and used as keys. The SHA-256 of the key gives the AES-128 key
 * and the HMAC key; the output is IV + cipher text, written in hexadecimal (AES) or Base64
 * (AES_BASE64). Decryption checks the IV against the decrypted text. Thread-safe.
 */
public class StringEncrypter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final EncryptionAlgorithm algorithm;
	/**
	 * The derived keys are transient. They are rebuilt from key on first use, including after
	 * deserialization.
	 */
	private transient SecretKeySpec aesKey;
	private transient SecretKeySpec macKey;

	/**
	 * @param key the secret the keys are made from
	 * @param algorithm an EncryptionAlgorithm int value
	 */
	public StringEncrypter(String key, int algorithm) {
		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException("Encryption key cannot be empty");
		}
		this.key = key;
		this.algorithm = EncryptionAlgorithm.valueOf(algorithm);
	}

	private void initKeys() throws GeneralSecurityException {
		// aesKey is the flag checked here, so within a thread macKey is always assigned before it.
		if (aesKey == null) {
			// SHA-256 gives 32 bytes. Bytes 0-15 become the AES-128 key and bytes 16-31 the HMAC
			// key.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			macKey = new SecretKeySpec(Arrays.copyOfRange(digest, 16, 32), "HmacSHA256");
			aesKey = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
		}
	}

	private byte[] iv(byte[] data) throws GeneralSecurityException {
		// A new Mac is created on each call, because a Mac instance keeps state and cannot be
		// shared between threads.
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(macKey);
		// The first 16 bytes of the 32-byte HMAC serve as the IV, which is one AES block.
		return Arrays.copyOf(mac.doFinal(data), 16);
	}

	public String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			initKeys();
			byte[] data = text.getBytes(StandardCharsets.UTF_8);
			byte[] iv = iv(data);
			// A new Cipher is created per call for the same reason as the Mac.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(data);
			// The output is the IV followed by the cipher text. For example, 5 bytes of text pad
			// to one 16-byte block, giving 32 bytes, or 64 hex characters.
			byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return algorithm == EncryptionAlgorithm.AES_BASE64 ? java.util.Base64.getEncoder().encodeToString(out)
					: toHex(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failure", e);
		}
	}

	public String decrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			initKeys();
			// Only surrounding whitespace is removed. The basic Base64 decoder rejects any other
			// character outside the alphabet with IllegalArgumentException.
			byte[] in = algorithm == EncryptionAlgorithm.AES_BASE64 ? java.util.Base64.getDecoder().decode(text.trim())
					: fromHex(text.trim());
			// Anything shorter than the IV plus one block cannot have come from encrypt.
			if (in.length < 32) {
				throw new IllegalArgumentException("Not an encrypted value");
			}
			byte[] iv = Arrays.copyOf(in, 16);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(in, 16, in.length - 16);
			// Recomputing the IV from the decrypted text catches a wrong key or altered data that
			// still padded correctly. isEqual compares in constant time.
			if (!MessageDigest.isEqual(iv, iv(data))) {
				throw new IllegalArgumentException("Encrypted value does not match the key");
			}
			return new String(data, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Encrypted value does not match the key", e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Writes lower-case hex, two digits per byte with a leading zero, so byte 0x0A gives
			// "0a".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Not an encrypted value");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			// Character.digit returns -1 for a character that is not hex. Both upper and lower
			// case are accepted.
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Not an encrypted value");
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}

package com.fendenor.security;

import com.fendenor.security.SecurityConstants.EncryptionAlgorithm;
import com.fendenor.security.impl.StringEncrypter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Decrypts database passwords of the configuration. The key is the text of the file ".key" in the
 * key directory; a password is stored encrypted (AES, hexadecimal) only when that file exists,
 * otherwise it is stored and returned as it is.
 */
public class tCrypt {

	public static final String KEY_FILE = ".key";

	private tCrypt() {
	}

	/**
	 * @param value the stored password
	 * @param keyDir the directory holding the .key file, or null when there is none
	 * @return the password in clear
	 */
	public static String decrypt(String value, String keyDir) {
		// Without a key directory, passwords are stored in clear.
		if (value == null || keyDir == null) {
			return value;
		}
		File keyFile = new File(keyDir, KEY_FILE);
		// Without a key file, the value is returned unchanged.
		if (!keyFile.isFile()) {
			return value;
		}
		try {
			// The whole file text is the key, trimmed, so a trailing newline does not change it. A
			// file holding only whitespace makes StringEncrypter throw IllegalArgumentException.
			String key = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8).trim();
			// This is always hexadecimal AES. A value not encrypted under this key throws
			// IllegalArgumentException.
			return new StringEncrypter(key, EncryptionAlgorithm.AES.intValue()).decrypt(value);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the key file " + keyFile.getAbsolutePath(), e);
		}
	}
}

package com.fendenor.security;

/**
 * Constants of the security library.
 */
public class SecurityConstants {

	private SecurityConstants() {
	}

	/**
	 * Encryption algorithms of the encrypters, with the int code their constructors take. Both
	 * are AES; AES writes the encrypted text in hexadecimal, AES_BASE64 in Base64.
	 */
	public enum EncryptionAlgorithm {
		AES(0x40000008), AES_BASE64(0x40000020);

		private final int value;

		EncryptionAlgorithm(int value) {
			this.value = value;
		}

		public int intValue() {
			return value;
		}

		/**
		 * This overloads the generated valueOf(String). An unlisted code throws instead of
		 * returning null.
		 */
		public static EncryptionAlgorithm valueOf(int value) {
			for (EncryptionAlgorithm algo : values()) {
				if (algo.value == value) {
					return algo;
				}
			}
			throw new IllegalArgumentException("Unknown encryption algorithm " + value);
		}
	}
}

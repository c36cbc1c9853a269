package com.fendenor.security.impl;

import com.fendenor.security.SecurityConstants.EncryptionAlgorithm;

/**
 * Helpers of the security library.
 */
public class SecurityUtilities {

	private SecurityUtilities() {
	}

	/**
	 * The algorithm named by a setting such as "AES" or "AES_BASE64" (any case), or null when the
	 * name is null or unknown.
	 */
	public static EncryptionAlgorithm getEncyptionAlgo(String name) {
		if (name != null) {
			for (EncryptionAlgorithm algo : EncryptionAlgorithm.values()) {
				// Case and surrounding spaces are ignored, so " aes_base64 " gives AES_BASE64.
				if (algo.name().equalsIgnoreCase(name.trim())) {
					return algo;
				}
			}
		}
		return null;
	}
}

package com.fendenor.security;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStore.PasswordProtection;
import java.security.KeyStore.SecretKeyEntry;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Opens keystores of secret values.
 */
public class SecurityFactory {

	private SecurityFactory() {
	}

	/**
	 * Loads a JCEKS keystore whose entries are secret keys of the given algorithm (e.g. "PBE"), the
	 * value of an entry being the text the key was made from; entries are protected by the store
	 * password.
	 *
	 * @param location where the keystore was found, for messages
	 * @param password the keystore password
	 * @param algorithm secret key algorithm of the entries
	 * @param inputStream the keystore content
	 */
	public static IKeyStoreSecurity getKeyStoreSecurityInterface(String location, String password, String algorithm,
			InputStream inputStream) {
		// A null password opens the store with an empty password.
		char[] pwd = password == null ? new char[0] : password.toCharArray();
		try {
			KeyStore keyStore = KeyStore.getInstance("JCEKS");
			// A null inputStream gives an empty keystore, in which every lookup returns null.
			keyStore.load(inputStream, pwd);
			SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
			PasswordProtection protection = new PasswordProtection(pwd);
			// The lookup keeps the loaded keystore and reads the entry again on each call.
			return alias -> {
				try {
					if (!keyStore.containsAlias(alias)) {
						return null;
					}
					// An entry that is not a secret key of the given algorithm, or a wrong
					// password, throws ERROR_INVALID_KEYSTORE.
					SecretKeyEntry entry = (SecretKeyEntry) keyStore.getEntry(alias, protection);
					PBEKeySpec spec = (PBEKeySpec) factory.getKeySpec(entry.getSecretKey(), PBEKeySpec.class);
					// The PBE key spec holds the text the key was made from as its password
					// characters.
					return new String(spec.getPassword());
				} catch (Exception e) {
					throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_KEYSTORE, e);
				}
			};
		} catch (Exception e) {
			// The location is added for the message, and the original failure is kept as the
			// cause.
			throw new FendenorSecurityException(SecurityErrors.ERROR_INVALID_KEYSTORE,
					new IllegalArgumentException("Cannot load keystore " + location, e));
		}
	}
}

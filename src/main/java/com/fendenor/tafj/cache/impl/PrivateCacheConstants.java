package com.fendenor.tafj.cache.impl;

/**
 * Names of system properties read by the cache implementation.
 */
public final class PrivateCacheConstants {

	/*Cache server encryption algorithm*/
	public static final String IGNITE_ENCRYPTION = "temn.tafj.cache.ignite.encryption.algo";
	
	/*Cache config server mode property name*/
	public static final String IGNITE_SERVER_MODE = "temn.tafj.cache.ignite.server.mode";
	
	/*Cache ip lookup property name*/
	public static final String CHECKIPS = "temn.tafj.cache.ignite.check.ips";
	/**
	 * Begins with "/", so resolving it against a class or directory gives an absolute resource
	 * path.
	 */
	protected static final String KEYSTORE_FILE = "/cachestore.keystore";
	
}

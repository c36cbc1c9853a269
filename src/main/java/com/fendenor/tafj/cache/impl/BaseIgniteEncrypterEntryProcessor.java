package com.fendenor.tafj.cache.impl;

import com.fendenor.security.impl.ConcurrentEncrypter;
import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.Log;
import com.fendenor.tafj.cache.TAFJCacheFactory;

import java.util.Properties;

public class BaseIgniteEncrypterEntryProcessor implements Log
{
	/**
	 * This is static, so one encrypter is shared by every processor in the JVM once it is created.
	 * The null check before creating it is not synchronized, so two threads racing on first use
	 * may each build one, and the last assignment wins.
	 */
	private static ConcurrentEncrypter encrypter = null;

	/**
	 * This is tri-state. Null means the value has not been resolved yet, and after the first call
	 * to initEncrypting that returns normally it is always true or false.
	 */
	protected Boolean encrypting = null;
	
	public Boolean isEncrypting()
	{
		initEncrypting();
		return encrypting;
	}
	
	private void initEncrypting()
	{
		if (encrypting == null)
		{
			Properties properties = null;
			try
			{
				properties = TAFJCacheFactory.getCacheProperties();
			}
			catch (Exception e)
			{
				// A failure to load properties is logged and rethrown, leaving the value
				// unresolved so that a later call tries to load the properties again.
				logger.error("Security violation.  Cache properties not properly loaded.");
				throw new IllegalStateException("Cache properties not properly loaded.", e);
			}
			
			if (properties != null)
			{
				// Encryption is on if either the byte/char setting or the string-types setting is
				// true. Each falls back to its default when the key is absent.
				encrypting = Boolean.parseBoolean(properties.getProperty(CacheConstants.KEY_PROP_ENCRYPT_BYTE_CHAR, CacheConstants.DEFAULT_ENCRYPT_BYTE_CHAR)) || 
						Boolean.parseBoolean(properties.getProperty(CacheConstants.KEY_PROP_ENCRYPT_STRING_TYPES, CacheConstants.DEFAULT_ENCRYPT_STRING_TYPES));
			}
			else
			{
				encrypting = false;
			}
		}
	}
	
	public Object getEncryptedPutValue(Object key, Object value)
	{
		initEncrypting();
		// This unboxing cannot throw, because initEncrypting has just set a non-null value.
		if (encrypting)
		{
			// The encrypter is set up lazily on first use
			if (encrypter == null)
			{
				encrypter = CacheUtils.setupSecurity();
			}
			return TAFJIgniteCache.getEncryptedPutValue(encrypter, key, value);
		}
		else
		{
			// With encryption off, the caller's object is returned as it is.
			return value;
		}
	}
}

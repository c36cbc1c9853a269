/*
 * Lock client that keeps locks in a shared cache, each key tagged with this session's id string.
 * It also records the keys it holds in lockSet, so a repeat lock request returns at once and
 * release() can free them all on close. The cache is fetched once in the constructor from
 * TAFJCacheFactory, using a provider and cache name read from properties when the class loads.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.CacheFunctionNotSupportedException;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.TAFJCacheFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.locking.ILockClient;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public class MemoryGridLockClient implements ILockClient {

	private String sessionName = null;
	protected jSession session = null;

	private ITAFJCache cache = null;
	private String sLockSessionId = null;
	private HashSet<String> lockSet = new HashSet<String>();
	private CacheParameters params = null;
	/**
	 * Both static settings are read once at class load, so later property changes do not affect
	 * them.
	 */
	public static final String provider = TAFJSystem.getInstance().getProperty(CacheConstants.KEY_PROP_CACHE_EXTERNAL_CACHING_PROVIDER, CacheConstants.DEFAULT_EXTERNAL_CACHING_PROVIDER);
	final static Logger logger = LoggerFactory.getLogger("LOCKING");
	public static final String MEMORYCACHENAME = TAFJSystem.getInstance().getProperty("temn.cache.name.memory.locking.cache.name", "MemoryLockingCache");


	public MemoryGridLockClient(jSession session)
	{
		params = new CacheParameters(MEMORYCACHENAME);
		params.setCacheProvider(provider);
		params.setUseCoherenceNamedCache(true);
		params.setEnabledManagement(true);
		params.setEnabledStatistics(true);

		// The factory may return null here, and isCacheNull lets the owner detect that before any
		// lock call.
		cache = TAFJCacheFactory.getCache(params);

		this.session = session;
		sLockSessionId = String.valueOf(this.session.getSessionID());
	}

	public boolean isCacheNull()
	{
		return (cache == null);
	}

	public void setSessionName(String sName) {
		sessionName = sName;
	}

	public void close() throws IOException {
		release();
	}

	/**
	 * A key already in lockSet returns true without contacting the cache. Without wait the cache
	 * call gets a zero bound, and with wait it gets LOCK_TRIES times 1000. If the cache does not
	 * support locking, the error is logged and true is returned without the key being recorded.
	 */
	public boolean lock(String key, boolean wait, String application) {
		boolean lock = true;
		
		if (lockSet.contains(key)) {
			// Already held by this client
			return lock;
		}

		try {
			if (!wait) {
				lock = cache.lock(key, sLockSessionId, wait, 0);
			} else {
				lock = cache.lock(key, sLockSessionId, wait, JDBCLockManager.LOCK_TRIES*1000);
			}
			if(lock)
				lockSet.add(key);
		} catch (CacheFunctionNotSupportedException e) {
			logger.error("ERROR", e);
		}
		return lock;
	}

	/**
	 * Returns -1 when the key is present in the cache and 0 otherwise. If the lookup throws, the
	 * flag stays true and -1 is returned.
	 */
	public int isLocked(String key) {
		boolean isLocked = true;
		try {
			isLocked = cache.containsKey(key);
		} catch (Exception ex) {
			logger.error("ERROR", ex);
		}
		if(isLocked)
			return -1;

		else
			return 0;
	}

	public void release(String key) {
		try {
			// A key ending in "*%" is a prefix release. "ACC*%" frees every held key starting with
			// "ACC*". The code iterates over a clone because lockSet is modified inside the loop.
			if (key.endsWith("*%")) {
				Iterator<String> it = ((HashSet<String>) lockSet.clone()).iterator();
				String key2 = key.substring(0, key.length() - 1);
				while (it.hasNext()) {
					String key1 = it.next();
					if (key1.startsWith(key2)) {
						cache.releaseLock(key1);
						lockSet.remove(key1);
					}
				}
			} else {
				cache.releaseLock(key);
				lockSet.remove(key);
			}
		} catch (Exception e1) {
			logger.error("ERROR", e1);
		}

	}

	/**
	 * Clean all locks acquired
	 */
	public void release() {
		// The finally clears lockSet even when a release throws partway, so keys after the failing
		// one leave the set without a release call.
		try {
			for (String key : lockSet) {
				if (logger.isInfoEnabled()) {
					logger.info("MemoryGridLockManager releasing " + key);
				}
				cache.releaseLock(key);
			}
		} catch (Exception e1) {
			logger.error("ERROR", e1);
		} finally {
			lockSet.clear();
		}
	}

	/**
	 * Returns 0 in every case.
	 */
	public int getClientPort() {
		return (new Integer(0));
	}

}

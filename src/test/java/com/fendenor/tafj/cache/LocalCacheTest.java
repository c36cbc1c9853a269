/*
 * Tests the built-in local provider through TAFJCacheFactory.getCache, after CacheTestHome.init
 * prepares the home. Caches are asked for by name and provider class, and asking again for the
 * same name must give back the same instance. The tests cover put, get, remove and getAll, show
 * lock and query refused with CacheFunctionNotSupportedException, show that an unknown provider
 * gives null, and use RefusingStore to show that a write-through put whose store write fails
 * throws to the caller and leaves nothing in the cache.
 */
package com.fendenor.tafj.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.cache.impl.TAFJBaseLocalCacheStore;

import java.util.Map;
import java.util.Set;

import javax.cache.Cache;
import javax.cache.integration.CacheWriterException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The built-in local provider, through TAFJCacheFactory.getCache. */
class LocalCacheTest {

	@BeforeAll
	static void home() throws Exception {
		CacheTestHome.init();
	}

	@AfterAll
	static void leave() {
		CacheTestHome.leave();
	}

	private static ITAFJCache cache(String name, String provider) {
		CacheParameters params = new CacheParameters(name);
		params.setCacheProvider(provider);
		return TAFJCacheFactory.getCache(params);
	}

	@Test
	void putGetRemoveAndOneCachePerName() throws Exception {
		ITAFJCache cache = cache("LocalTables", CacheConstants.CACHE_PROVIDER_FENDENOR_LOCAL);
		cache.put("CUSTOMER*100", "JOHN\u00feSMITH");
		assertEquals("JOHN\u00feSMITH", cache.get("CUSTOMER*100"));
		assertTrue(cache.keySet().contains("CUSTOMER*100"));
		// A second getCache for the same name and provider returns the very same object.
		assertSame(cache, cache("LocalTables", CacheConstants.CACHE_PROVIDER_FENDENOR_LOCAL));
		assertTrue(cache.remove("CUSTOMER*100"));
		assertNull(cache.get("CUSTOMER*100"));
		// Removing a key that is already gone returns false rather than throwing.
		assertFalse(cache.remove("CUSTOMER*100"));
	}

	@Test
	void settingsReadBeforeAnyCacheIsMade() {
		// Settings are reloaded first, and getCacheProperties must still give properties even with
		// no cache made since.
		CacheTestHome.reloadSettings();
		assertNotNull(TAFJCacheFactory.getCacheProperties());
	}

	@Test
	void getAllGivesTheStoredValues() throws Exception {
		ITAFJCache cache = cache("LocalTables", CacheConstants.CACHE_PROVIDER_FENDENOR_LOCAL);
		cache.put("CUSTOMER*101", "ANN");
		Map<Object, Object> found = cache.getAll(Set.of("CUSTOMER*101", "CUSTOMER*102"));
		assertEquals("ANN", found.get("CUSTOMER*101"));
		// "CUSTOMER*102" was never put, so getAll gives null for it whether it maps the key to
		// null or leaves it out.
		assertNull(found.get("CUSTOMER*102"));
	}

	@Test
	void lockAndQueryRefusedUnknownProviderGivesNoCache() {
		ITAFJCache cache = cache("LocalTables", CacheConstants.CACHE_PROVIDER_FENDENOR_LOCAL);
		assertThrows(CacheFunctionNotSupportedException.class, () -> cache.lock("LOCK*1", "owner", false, 0));
		assertThrows(CacheFunctionNotSupportedException.class, () -> cache.query(QUERYTYPE.SQL, String.class, "SELECT 1"));
		// An unknown provider class name gives null rather than an exception.
		assertNull(cache("LocalTables", "com.example.NoSuchProvider"));
	}

	/** A store whose database refuses every write. */
	public static class RefusingStore extends TAFJBaseLocalCacheStore<Object, Object> {
		@Override
		public Object load(Object key) {
			return null;
		}

		@Override
		public void write(Cache.Entry<? extends Object, ? extends Object> entry) {
			throw new CacheWriterException("write refused: " + entry.getKey());
		}

		@Override
		public void delete(Object key) {
		}

		@Override
		public void initialize(CacheParameters params) {
		}
	}

	@Test
	void writeThroughPutTellsTheCallerTheStoreWriteFailed() {
		CacheParameters params = new CacheParameters("LocalStoreTables");
		params.setCacheProvider(CacheConstants.CACHE_PROVIDER_FENDENOR_LOCAL);
		params.setCacheStore(RefusingStore.class.getName());
		params.setWriteThrough(true);
		ITAFJCache cache = TAFJCacheFactory.getCache(params);
		// With write-through on, the refused store write reaches the caller of put as a
		// CacheException.
		assertThrows(CacheException.class, () -> cache.put("CUSTOMER*103", "MARY"));
		// The failed put must not leave the value in the cache either.
		assertNull(cache.get("CUSTOMER*103"));
	}
}

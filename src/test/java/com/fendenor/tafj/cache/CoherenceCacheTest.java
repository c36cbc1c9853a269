/*
 * Runs the cache operations against Coherence as one in-process cluster member: the class setup
 * prepares the shared test home and gets one cache that all the tests share, and the teardown
 * shuts Coherence down and then puts the system properties back.
 */
package com.fendenor.tafj.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tangosol.net.CacheFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Coherence, one in-process cluster member on 127.0.0.1, through TAFJCacheFactory.getCache. */
class CoherenceCacheTest {

	private static ITAFJCache cache;

	@BeforeAll
	static void start() throws Exception {
		// init has to come before getCache, because it sets the Coherence cluster properties and
		// drops any loaded settings, so the factory reads the test home.
		CacheTestHome.init();
		CacheParameters params = new CacheParameters("CoherenceTables");
		params.setCacheProvider(CacheConstants.CACHE_PROVIDER_COHERENCE);
		cache = TAFJCacheFactory.getCache(params);
		assertNotNull(cache);
	}

	@AfterAll
	static void stop() {
		CacheFactory.shutdown();
		CacheTestHome.leave();
	}

	@Test
	void putGetRemove() throws Exception {
		cache.put("CUSTOMER*200", "JANE");
		assertEquals("JANE", cache.get("CUSTOMER*200"));
		assertTrue(cache.keySet().contains("CUSTOMER*200"));
		cache.remove("CUSTOMER*200");
		assertNull(cache.get("CUSTOMER*200"));
	}

	@Test
	void openCacheRemoveTellsWhetherTheKeyWasThere() throws Exception {
		assertFalse(cache.isClosed());
		cache.put("CUSTOMER*201", "JOE");
		assertTrue(cache.remove("CUSTOMER*201"));
		// The first remove took the key out, so this second remove of the same key returns false.
		assertFalse(cache.remove("CUSTOMER*201"));
	}

	@Test
	void lockHeldByOneOwnerUntilReleasedQueryRefused() throws Exception {
		assertTrue(cache.lock("F.CUSTOMER*200", "session1", false, 0));
		assertFalse(cache.lock("F.CUSTOMER*200", "session2", false, 0));
		assertTrue(cache.releaseLock("F.CUSTOMER*200"));
		assertTrue(cache.lock("F.CUSTOMER*200", "session2", false, 0));
		// The lock is released here so it does not outlive this test in the shared cache.
		cache.releaseLock("F.CUSTOMER*200");
		assertThrows(CacheFunctionNotSupportedException.class, () -> cache.query(QUERYTYPE.SQL, String.class, "x"));
	}
}

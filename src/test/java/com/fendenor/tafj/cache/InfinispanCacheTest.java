/*
 * Tests the JBoss provider of TAFJCacheFactory, set up through CacheTestHome and kept as the
 * shared "InfinispanTables" cache. stop reaches JbossFactory's static cacheManager field by
 * reflection and stops that DefaultCacheManager, since the test has no other handle on it. The
 * tests cover single and bulk put, get and remove, check that lock and query on this cache throw
 * CacheFunctionNotSupportedException, and build a TAFJJbossCache directly over a stubbed remote
 * cache to see a waiting lock give up.
 */
package com.fendenor.tafj.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.cache.impl.JbossFactory;
import com.fendenor.tafj.cache.impl.TAFJJbossCache;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Set;

import org.infinispan.client.hotrod.Flag;
import org.infinispan.client.hotrod.RemoteCache;
import org.infinispan.client.hotrod.impl.ClientStatistics;
import org.infinispan.client.hotrod.impl.RemoteCacheImpl;
import org.infinispan.manager.DefaultCacheManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Infinispan embedded (temn.cache.use.jboss.embedded=true), through TAFJCacheFactory.getCache. */
class InfinispanCacheTest {

	private static ITAFJCache cache;

	@BeforeAll
	static void start() throws Exception {
		CacheTestHome.init();
		CacheParameters params = new CacheParameters("InfinispanTables");
		params.setCacheProvider(CacheConstants.CACHE_PROVIDER_JBOSS);
		cache = TAFJCacheFactory.getCache(params);
		assertNotNull(cache);
	}

	@AfterAll
	static void stop() throws Exception {
		Field manager = JbossFactory.class.getDeclaredField("cacheManager");
		manager.setAccessible(true);
		((DefaultCacheManager) manager.get(null)).stop();
		CacheTestHome.leave();
	}

	@Test
	void putGetRemove() throws Exception {
		cache.put("CUSTOMER*300", "ANN");
		assertEquals("ANN", cache.get("CUSTOMER*300"));
		assertTrue(cache.keySet().contains("CUSTOMER*300"));
		assertTrue(cache.remove("CUSTOMER*300"));
		assertNull(cache.get("CUSTOMER*300"));
	}

	@Test
	void bulkPutGetRemoveOnEmbeddedCache() throws Exception {
		cache.putAll(Map.of("CUSTOMER*301", "BOB", "CUSTOMER*302", "SUE"));
		// getAll must give exactly the two pairs that putAll stored, and removeAll must take them
		// out again.
		assertEquals(Map.of("CUSTOMER*301", "BOB", "CUSTOMER*302", "SUE"), cache.getAll(Set.of("CUSTOMER*301", "CUSTOMER*302")));
		cache.removeAll(Set.of("CUSTOMER*301", "CUSTOMER*302"));
		assertNull(cache.get("CUSTOMER*301"));
	}

	@Test
	void embeddedCacheRefusesLockAndQuery() {
		assertThrows(CacheFunctionNotSupportedException.class, () -> cache.lock("F.CUSTOMER*300", "s1", false, 0));
		assertThrows(CacheFunctionNotSupportedException.class, () -> cache.query(QUERYTYPE.SQL, String.class, "x"));
	}

	@Test
	void remoteLockWaitGivesUpAfterTheTimeout() throws Exception {
		// a remote cache whose lock stays held by session1
		RemoteCache<Object, Object> held = new RemoteCacheImpl<Object, Object>(null, "remote", (ClientStatistics) null) {
			@Override
			public Object get(Object key) {
				return "session1";
			}

			@Override
			public Object putIfAbsent(Object key, Object value) {
				return "session1";
			}

			// Returning this keeps flagged calls on the same overridden get and putIfAbsent.
			@Override
			public RemoteCache<Object, Object> withFlags(Flag... flags) {
				return this;
			}
		};
		TAFJJbossCache remote = new TAFJJbossCache(new CacheParameters("remote"), held);
		// With wait true and 300 as the timeout, lock must end and return false;
		// assertTimeoutPreemptively aborts after 10 seconds, so an endless wait fails the test
		// instead of hanging the build.
		assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> remote.lock("F.CUSTOMER*300", "session2", true, 300)));
	}
}

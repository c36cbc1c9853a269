package com.fendenor.tafj.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.cache.impl.JbossFactory;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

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
		// The provider runs embedded because init sets temn.cache.use.jboss.embedded=true.
		cache = TAFJCacheFactory.getCache(params);
		assertNotNull(cache);
	}

	@AfterAll
	static void stop() throws Exception {
		// The embedded manager is only reachable through the private static field cacheManager.
		// get(null) reads it because the field is static.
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
		assertEquals(Map.of("CUSTOMER*301", "BOB", "CUSTOMER*302", "SUE"), cache.getAll(Set.of("CUSTOMER*301", "CUSTOMER*302")));
		// The result of removeAll is not checked, and only the first key is looked up afterwards.
		cache.removeAll(Set.of("CUSTOMER*301", "CUSTOMER*302"));
		assertNull(cache.get("CUSTOMER*301"));
	}

	@Test
	void embeddedCacheRefusesLockAndQuery() {
		// The embedded cache refuses both locks and queries.
		assertThrows(CacheFunctionNotSupportedException.class, () -> cache.lock("F.CUSTOMER*300", "s1", false, 0));
		assertThrows(CacheFunctionNotSupportedException.class, () -> cache.query(QUERYTYPE.SQL, String.class, "x"));
	}
}

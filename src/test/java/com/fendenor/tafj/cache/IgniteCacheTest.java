/*
 * Tests the Ignite provider of TAFJCacheFactory against one server node running in this JVM. start
 * points IGNITE_HOME at a new temporary folder and switches on server mode, then asks the factory
 * for the "IgniteTables" cache that every test shares; stop clears both properties, stops the node
 * and deletes the folder. The tests check that the grid holds a value other than the plain text
 * while get and scan queries give the plain text back, and that a lock key has one owning thread.
 * Two tests drive IgniteXMLClobCacheStore directly against the JDBC database of CacheTestHome.
 */
package com.fendenor.tafj.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.cache.impl.Columns;
import com.fendenor.tafj.cache.impl.IgniteXMLClobCacheStore;
import com.fendenor.tafj.cache.models.CompositeKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.cache.Cache;

import org.apache.ignite.Ignition;
import org.apache.ignite.cache.query.ScanQuery;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Ignite, one in-process server node on 127.0.0.1 (ignite-cache.xml of the shipped home, white-list
 * and keystore check, encryption keyed by the initializer), through TAFJCacheFactory.getCache.
 */
class IgniteCacheTest {

	/**
	 * The one cache of all tests, made once in start; because it is shared, each test works on
	 * keys of its own.
	 */
	private static ITAFJCache cache;
	private static Path igniteHome;

	@BeforeAll
	static void start() throws Exception {
		igniteHome = Files.createTempDirectory("ignite-home");
		// Both properties are set before CacheTestHome.init and the first getCache, and stop
		// clears them again so later test classes in the same JVM do not see them.
		System.setProperty("IGNITE_HOME", igniteHome.toString());
		System.setProperty("temn.tafj.cache.ignite.server.mode", "true");
		CacheTestHome.init();
		cache = igniteCache("IgniteTables");
		assertNotNull(cache);
	}

	@AfterAll
	static void stop() throws Exception {
		System.clearProperty("temn.tafj.cache.ignite.server.mode");
		System.clearProperty("IGNITE_HOME");
		// The node is stopped before its home folder is deleted; stopCacheNode must report true or
		// the class fails.
		assertTrue(TAFJCacheFactory.stopCacheNode(CacheConstants.CACHE_PROVIDER_IGNITE, null));
		CacheTestHome.delete(igniteHome);
		CacheTestHome.leave();
	}

	/**
	 * Each call builds fresh parameters for the given cache name with the Ignite provider and
	 * leaves the choice of instance to the factory.
	 */
	private static ITAFJCache igniteCache(String name) {
		CacheParameters params = new CacheParameters(name);
		params.setCacheProvider(CacheConstants.CACHE_PROVIDER_IGNITE);
		return TAFJCacheFactory.getCache(params);
	}

	@Test
	void putGetRemoveStoresEncrypted() throws Exception {
		cache.put("CUSTOMER*400", "MARY");
		assertEquals("MARY", cache.get("CUSTOMER*400"));
		// Reads the entry through Ignite's own API by grid name, past the wrapper, so the test
		// sees what the grid actually holds rather than what get decrypts.
		Object stored = Ignition.ignite("FendenorGrid").cache("IgniteTables").get("CUSTOMER*400");
		assertNotNull(stored);
		// A stored value that differs from the plain "MARY" is how this test sees the encryption;
		// only the inequality is checked, not the stored form.
		assertNotEquals("MARY", stored);
		assertTrue(cache.remove("CUSTOMER*400"));
		assertNull(cache.get("CUSTOMER*400"));
	}

	@Test
	void lockOwnedByOneThreadOtherWaitsForRelease() throws Exception {
		// Arguments are key, owner, wait and timeout; the first lock by session1 is taken by the
		// test's main thread.
		assertTrue(cache.lock("F.CUSTOMER*400", "session1", false, 0));
		assertTrue(cache.lock("F.CUSTOMER*400", "session1", false, 0), "the owner renews its lock");
		// A non-waiting attempt by session2 runs on a pool thread and must come back false within
		// 10 seconds, because the key is held.
		assertFalse(CompletableFuture.supplyAsync(() -> lock("session2", false)).get(10, TimeUnit.SECONDS));
		CompletableFuture<Boolean> waiting = CompletableFuture.supplyAsync(() -> lock("session2", true));
		// After 300 ms the waiting attempt must still be blocked; a finished future here would
		// mean the lock was handed out while held.
		Thread.sleep(300);
		assertFalse(waiting.isDone());
		// The main thread, which took the lock, releases it, and the blocked pool thread then
		// takes it.
		assertTrue(cache.releaseLock("F.CUSTOMER*400"));
		assertTrue(waiting.get(10, TimeUnit.SECONDS));
		// The lock now belongs to the waiter's pool thread, so a release from the main thread
		// returns false.
		assertFalse(cache.releaseLock("F.CUSTOMER*400"), "only the owning thread releases");
	}

	/**
	 * Wraps the checked CacheFunctionNotSupportedException so the call fits in the Supplier lambda
	 * of supplyAsync; every call uses timeout 100.
	 */
	private static boolean lock(String owner, boolean wait) {
		try {
			return cache.lock("F.CUSTOMER*400", owner, wait, 100);
		} catch (CacheFunctionNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void scanQueryGivesDecryptedValues() throws Exception {
		cache.put("BRANCH*1", "LONDON");
		// The ScanQuery filter is handed to cache.query with QUERYTYPE.SQL; only the entry whose
		// key is "BRANCH*1" passes.
		List<Cache.Entry<Object, Object>> found = cache.query(QUERYTYPE.SQL,
				new ScanQuery<Object, Object>((k, v) -> k.equals("BRANCH*1")));
		// The filter sees the key, and the entry that comes back carries the decrypted "LONDON".
		assertEquals(List.of("LONDON"), found.stream().map(Cache.Entry::getValue).collect(Collectors.toList()));
	}

	@Test
	void scanQuerySelectsEntries() throws Exception {
		cache.put("ACCOUNT*1", "A1");
		cache.put("ACCOUNT*2", "A2");
		cache.put("CUSTOMER*401", "C1");
		List<Cache.Entry<Object, Object>> found = cache.query(QUERYTYPE.SQL,
				new ScanQuery<Object, Object>((k, v) -> k.toString().startsWith("ACCOUNT*")));
		// Keys are sorted before comparing because a scan gives no order; "CUSTOMER*401" is left
		// out by the prefix test.
		assertEquals(List.of("ACCOUNT*1", "ACCOUNT*2"),
				found.stream().map(e -> e.getKey().toString()).sorted().collect(Collectors.toList()));
	}

	@Test
	void deletingTwoCompositeKeysDeletesOnlyThoseRows() throws Exception {
		// Plain JDBC on the database of CacheTestHome, with user and password "sa".
		try (Connection con = DriverManager.getConnection(CacheTestHome.jdbcUrl, "sa", "sa"); Statement st = con.createStatement()) {
			st.execute("CREATE TABLE CK_DELETE (A VARCHAR(5), B VARCHAR(5), PRIMARY KEY (A, B))");
			st.execute("INSERT INTO CK_DELETE VALUES ('1', '1'), ('1', '2'), ('2', '1'), ('2', '2')");
			List<Object> keys = new ArrayList<>();
			// Each string gives A from its first character and B from the second, so the keys are
			// (1,1) and (2,2).
			for (String ab : new String[] { "11", "22" }) {
				CompositeKey key = new CompositeKey(List.of("A", "B"));
				key.put("A", ab.substring(0, 1));
				key.put("B", ab.substring(1));
				keys.add(key);
			}
			// The store is run from an instance initializer of an anonymous subclass, with the
			// open connection, the two-column key layout of CK_DELETE and a batch size of 1000.
			new IgniteXMLClobCacheStore() {
				{
					deletebyBatchSizeGivenIds(con, new Columns("CK_DELETE", new CompositeKey(List.of("A", "B"))), keys, 1000);
				}
			};
			List<String> left = new ArrayList<>();
			try (ResultSet rs = st.executeQuery("SELECT A || B FROM CK_DELETE ORDER BY 1")) {
				while (rs.next()) {
					left.add(rs.getString(1));
				}
			}
			// Of the four rows 11, 12, 21 and 22, only the two keyed rows go, so "12" and "21"
			// remain, in the order the query sorts them.
			assertEquals(List.of("12", "21"), left);
		}
	}

	@Test
	void preloadingAllLoadsTheTablesOfTheCache() throws Exception {
		try (Connection con = DriverManager.getConnection(CacheTestHome.jdbcUrl, "sa", "sa"); Statement st = con.createStatement()) {
			st.execute("CREATE TABLE TAFJ_VOC (RECID VARCHAR(80), ORCLFILENAME VARCHAR(80), ORCLDICTNAME VARCHAR(80), ISBLOB VARCHAR(1))");
			st.execute("CREATE TABLE TAFJ_CACHE (RECID VARCHAR(80), CACHENAME VARCHAR(80))");
			st.execute("CREATE TABLE F_PRELOAD (RECID VARCHAR(80), XMLRECORD VARCHAR(200))");
			// TAFJ_VOC maps the file name F.PRELOAD to table F_PRELOAD, and TAFJ_CACHE puts
			// F.PRELOAD in the cache named below.
			st.execute("INSERT INTO TAFJ_VOC VALUES ('F.PRELOAD', 'F_PRELOAD', NULL, 'S')");
			st.execute("INSERT INTO TAFJ_CACHE VALUES ('F.PRELOAD', 'TablesXMLClobWriteThrough')");
			st.execute("INSERT INTO F_PRELOAD VALUES ('1', '<row/>')");
		}
		Map<Object, Object> loaded = new HashMap<>();
		new IgniteXMLClobCacheStore() {
			{
				// The table list is set to "ALL" in the initializer so loadCache reaches every
				// table that TAFJ_CACHE lists for the cache.
				tables = new String[] { "ALL" };
			}
		}.loadCache(loaded::put, null, new CacheParameters("TablesXMLClobWriteThrough"));
		// The single row of F_PRELOAD, RECID 1, is loaded under the table name and its id joined
		// by '*', giving "F_PRELOAD*1".
		assertEquals(Set.of("F_PRELOAD*1"), loaded.keySet());
	}
}

/*
 * Starts the Ignite server node as a separate java process, built from the test home's
 * ignite-jvm.options and this JVM's classpath, and waits for its startup message in a log file.
 * The test then puts two entries through the thin client on port 10800 and checks what ShowCache
 * prints. The teardown stops the process, deletes its folder and restores the system properties.
 */
package com.fendenor.tafj.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.cache.impl.ShowCache;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * StartIgnite run as its own program (the Ignite server node on 127.0.0.1), entries put through the
 * thin client, and ShowCache printing their keys.
 */
class StartIgniteTest {

	private static Process node;
	private static Path nodeDir;

	@BeforeAll
	static void startIgnite() throws Exception {
		// init must run before the command line is built, since it makes the home and sets the
		// tafj.home property that the command reads.
		CacheTestHome.init();
		nodeDir = Files.createTempDirectory("start-ignite");
		Path out = nodeDir.resolve("out.log");
		// The child gets this JVM's classpath, so it finds the cachestore.keystore that init wrote
		// at the classpath root, and it gets the keystore password to open it; its output and
		// errors go into one log in nodeDir, which is also its working folder and IGNITE_HOME.
		node = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"@" + Paths.get(System.getProperty("tafj.home"), "conf", "cache", "ignite-jvm.options"),
				"-Xmx256m", "-DIGNITE_HOME=" + nodeDir, "-DIGNITE_QUIET=true",
				"-Dtafj.home=" + System.getProperty("tafj.home"),
				"-Dtemn.cache.keystore.password=" + CacheTestHome.KEYSTORE_PASSWORD,
				"-cp", System.getProperty("java.class.path"), "com.fendenor.tafj.cache.impl.StartIgnite")
				.directory(nodeDir.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
		// The log is polled every 200 ms for up to 90 seconds; if the process dies first, the
		// assertion fails at once with the log as its message.
		long end = System.currentTimeMillis() + 90_000;
		while (!Files.readString(out).contains("StartIgnite-->Ignite Initialization finished.")) {
			assertTrue(node.isAlive() && System.currentTimeMillis() < end, Files.readString(out));
			Thread.sleep(200);
		}
	}

	@AfterAll
	static void stopIgnite() throws Exception {
		node.destroy();
		// The wait is capped at 30 seconds so a node that ignores destroy cannot hang the
		// teardown; running past the cap does not fail.
		node.waitFor(30, TimeUnit.SECONDS);
		CacheTestHome.delete(nodeDir);
		CacheTestHome.leave();
	}

	@Test
	void showCachePrintsTheKeysPutThroughTheThinClient() throws Exception {
		CacheParameters params = new CacheParameters("Tables");
		params.setCacheProvider(CacheConstants.CACHE_PROVIDER_IGNITE);
		params.setUseIgniteThinClient(true);
		params.setIgniteServerAddresses(List.of("127.0.0.1:10800"));
		ITAFJCache cache = TAFJCacheFactory.getCache(params);
		cache.put("CUSTOMER*501", "X");
		cache.put("CUSTOMER*502", "Y");
		assertEquals("X", cache.get("CUSTOMER*501"));
		cache.close();

		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// ShowCache prints to System.out, so System.out is swapped for a buffer and restored in
		// finally, even if main throws.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			ShowCache.main(new String[] { "-cache", "Tables", "-keystorePassword", CacheTestHome.KEYSTORE_PASSWORD });
		} finally {
			System.setOut(console);
		}
		String text = printed.toString(StandardCharsets.UTF_8);
		// The expected target is the jdbcUrl that CacheTestHome made, which shows ShowCache read
		// the settings from that same database.
		assertTrue(text.contains("Cache target for cache: Tables is " + CacheTestHome.jdbcUrl), text);
		assertTrue(text.contains("key: CUSTOMER*501") && text.contains("key: CUSTOMER*502"), text);
		// Exactly two records are expected, the two keys put above, so the node's Tables cache
		// must start empty.
		assertTrue(text.contains("Returned :2 records."), text);
	}
}

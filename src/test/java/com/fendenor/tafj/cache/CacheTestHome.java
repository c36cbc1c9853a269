package com.fendenor.tafj.cache;

import com.fendenor.security.SecurityConstants.EncryptionAlgorithm;
import com.fendenor.security.impl.ConcurrentEncrypter;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.h2.tools.RunScript;

/**
 * What the cache factory reads, set up once per JVM as a new user would: a home (in a temporary
 * folder) with the shipped settings of home/conf/cache, the cache tables of
 * cache-h2.sql in an H2 database holding the initializer and the encrypted Ignite password, and a
 * cachestore.keystore made with keytool on the test classpath. Coherence and Ignite stay on
 * 127.0.0.1; Infinispan runs embedded.
 */
final class CacheTestHome {

	static final String KEYSTORE_PASSWORD = "cacheStore1";
	/** An H2 file database that other processes (StartIgnite) reach too. */
	static String jdbcUrl;
	private static final String INITIALIZER = "cacheTestInitializer";
	private static final String IGNITE_PASSWORD = "ignitePassword1";
	private static Path home;
	private static final Map<String, String> previous = new HashMap<>();

	private CacheTestHome() {
	}

	/** Makes the home, database and keystore once per JVM, and sets the system properties they need. */
	static synchronized void init() throws Exception {
		// Only the first call per JVM builds the home. Later calls just set the properties again
		// and reload.
		if (home == null) {
			make();
		}
		set("tafj.home", home.toString());
		set("temn.tafj.jdbc.url", jdbcUrl);
		set("temn.tafj.jdbc.driver", "org.h2.Driver");
		set("temn.tafj.jdbc.username", "sa");
		set("temn.tafj.jdbc.password", "sa");
		set("temn.cache.keystore.password", KEYSTORE_PASSWORD);
		set("temn.cache.use.jboss.embedded", "true");
		set("IGNITE_QUIET", "true");
		set("coherence.wka", "127.0.0.1");
		set("coherence.localhost", "127.0.0.1");
		set("coherence.ttl", "0");
		set("coherence.cluster", "TAFJCacheTest");
		set("coherence.distributed.localstorage", "true");
		set("coherence.log.level", "1");
		// Settings the factory loaded under earlier properties are dropped, so the next getCache
		// reads these values.
		reloadSettings();
	}

	/** Puts the system properties back as they were, so later tests in this JVM don't see them. */
	static synchronized void leave() {
		previous.forEach((key, value) -> {
			if (value == null) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, value);
			}
		});
		// Emptied so the next init records the values current at that time.
		previous.clear();
		reloadSettings();
	}

	private static void set(String key, String value) {
		// putIfAbsent keeps the value from before the first set, so calling init twice without
		// leave still restores the original. An absent property is recorded as null, and leave
		// clears it.
		previous.putIfAbsent(key, System.getProperty(key));
		System.setProperty(key, value);
	}

	private static void make() throws Exception {
		home = Files.createTempDirectory("cache-home");
		Path settings = Files.createDirectories(home.resolve("conf/cache"));
		try (DirectoryStream<Path> shipped = Files.newDirectoryStream(Paths.get("home", "conf", "cache"))) {
			for (Path file : shipped) {
				Files.copy(file, settings.resolve(file.getFileName()));
			}
		}
		Path db = Files.createTempDirectory("cache-db");
		// AUTO_SERVER=TRUE lets another process open the same file database while this JVM has it
		// open.
		jdbcUrl = "jdbc:h2:" + db.resolve("cache") + ";AUTO_SERVER=TRUE";
		// The folders are deleted at JVM exit, not by leave, because every test class in the JVM
		// shares one home.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(home, db)));

		try (Connection con = DriverManager.getConnection(jdbcUrl, "sa", "sa");
				FileReader schema = new FileReader(settings.resolve("cache-h2.sql").toFile())) {
			// The script creates the tables that the inserts below fill.
			RunScript.execute(con, schema);
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO TAFJ_CACHE_KS_INIT (RECID) VALUES (?)")) {
				ps.setString(1, INITIALIZER);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO TAFJ_CACHE_CONFIG VALUES ('default', ?, ?)")) {
				ps.setString(1, "temn.cache.ignite.password");
				// The Ignite password is stored encrypted with the same initializer inserted into
				// TAFJ_CACHE_KS_INIT just above.
				ps.setString(2, new ConcurrentEncrypter(INITIALIZER, EncryptionAlgorithm.AES_BASE64.intValue()).encrypt(IGNITE_PASSWORD));
				ps.executeUpdate();
			}
		}

		// The keystore goes to the root of the test classpath. It is removed first so the aliases
		// below don't already exist.
		Path keystore = Paths.get(CacheTestHome.class.getResource("/").toURI()).resolve("cachestore.keystore");
		Files.deleteIfExists(keystore);
		addSecret(keystore, "temn.tafj.jdbc.url", jdbcUrl);
		addSecret(keystore, "temn.tafj.jdbc.driver", "org.h2.Driver");
		addSecret(keystore, "temn.tafj.jdbc.username", "sa");
		addSecret(keystore, "temn.tafj.jdbc.password", "sa");
		addSecret(keystore, "Ignite", IGNITE_PASSWORD);
		addSecret(keystore, "temn.tafj.cache.ignite.encryption.algo", "AES");
	}

	/** Deletes the folders and everything in them. */
	static void delete(Path... folders) {
		for (Path folder : folders) {
			try (Stream<Path> files = Files.walk(folder)) {
				// Reverse order puts files before their folders, so each folder is empty when its
				// turn comes. Failed deletes are ignored.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (IOException e) {
				// already gone
			}
		}
	}

	/** Drops the settings the factory has loaded (stopCacheNode always does); the next getCache reads them again. */
	static void reloadSettings() {
		TAFJCacheFactory.stopCacheNode(null, null);
	}

	/** keytool -importpass: the value is typed twice on standard input. */
	private static void addSecret(Path keystore, String alias, String value) throws Exception {
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-importpass", "-storetype", "JCEKS", "-keystore", keystore.toString(), "-storepass", KEYSTORE_PASSWORD,
				"-keypass", KEYSTORE_PASSWORD, "-alias", alias, "-keyalg", "PBE").redirectErrorStream(true).start();
		try (OutputStream in = keytool.getOutputStream()) {
			// keytool asks for the value and then its confirmation. Closing the stream ends its
			// input.
			in.write((value + "\n" + value + "\n").getBytes(StandardCharsets.UTF_8));
		}
		// The output is read to the end so keytool can't block on a full pipe before waitFor.
		keytool.getInputStream().readAllBytes();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed for " + alias);
		}
	}
}

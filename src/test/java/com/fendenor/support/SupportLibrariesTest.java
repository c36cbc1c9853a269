/*
 * Checks the support libraries against one temporary home folder prepared in initSystem. A
 * conf/support.properties file is written there, then the runtime singleton is reset and
 * initialised with project name support. The tests then cover file and H2 table configuration, the
 * logging facade, char arrays, the directory finder, the plugin class loader, the encrypters, the
 * key file, a key store and a local rules server. All tests share the static home and the
 * singleton, so tests that create folders use subfolders of their own, and the logging test
 * restores the level and MDC value it changes.
 */
package com.fendenor.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.configuration.common.DataSourceParameter;
import com.fendenor.configuration.common.FileParameter;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.logging.facade.MDC;
import com.fendenor.rulesengine.server.RulesServer;
import com.fendenor.security.FendenorSecurityException;
import com.fendenor.security.IKeyStoreSecurity;
import com.fendenor.security.SecurityFactory;
import com.fendenor.security.tCrypt;
import com.fendenor.security.impl.ConcurrentEncrypter;
import com.fendenor.security.impl.StringEncrypter;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.classloader.PluginClassLoader;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.Entry;
import com.fendenor.tafj.common.io.DirectoryFinder;
import com.fendenor.tafj.configuration.TAFJConfiguration;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;
import com.fendenor.tafj.logging.helper.LoggerHelperFactory;
import com.fendenor.tafj.rules.RulesEngineFacade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Support libraries: configuration loading (file and table), the logging facade, the
 * encrypters and key store, and the rules engine client.
 */
class SupportLibrariesTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void initSystem() throws Exception {
		// Each entry tests one parsing case: a comment line, spaces around =, a quoted value, a
		// <support.key> reference, a key also set as a system property, and an empty value.
		Files.createDirectories(home.resolve("conf"));
		Files.write(home.resolve("conf/support.properties"), Arrays.asList("# test home", "support.key = from file",
				"support.quoted='quoted value'", "support.ref=<support.key>/x", "support.sysprop=file", "support.empty="));
		// tafj.home must be set before init, which the first test expects to report this folder as
		// home. The support.sysprop value competes with the file's.
		System.setProperty("tafj.home", home.toString());
		System.setProperty("support.sysprop", "system");
		// The shared singleton is reset before init. "-cf support" names the configuration,
		// matching the project name support and the conf/support.properties file written above.
		TAFJSystem.getInstance().reset(true);
		TAFJSystem.init(new String[] { "-cf", "support" }, null);
	}

	@Test
	void initLoadsNamedConfigurationFromHome() {
		TAFJSystem system = TAFJSystem.getInstance();
		// Compared as absolute paths, so a relative or differently written home would still match.
		assertEquals(home.toFile().getAbsolutePath(), system.getHome().getAbsolutePath());
		assertEquals("support", system.getProjectName());
		assertEquals("from file", system.getProperty("support.key"));
		// The surrounding single quotes are stripped from the value.
		assertEquals("quoted value", system.getProperty("support.quoted"));
		// The <support.key> reference is replaced by that key's value, giving "from file/x".
		assertEquals("from file/x", system.getProperty("support.ref"));
		// a system property wins over the file, an empty value stays unset
		assertEquals("system", system.getProperty("support.sysprop"));
		assertEquals("dflt", system.getProperty("support.empty", "dflt"));
		// With an int default, the text "from file" yields no number and the default 12 comes
		// back.
		assertEquals(12, system.getProperty("support.key", 12));
		assertTrue(system.getProperty("support.missing", true));
		// Nothing has changed since loading, so the check is false.
		assertFalse(system.configurationHasChanged());
	}

	/** A placeholder that follows one whose value is shorter than its name is resolved too. */
	@Test
	void setPropertyResolvesEveryPlaceholder() {
		TAFJSystem system = TAFJSystem.getInstance();
		// "<support.sysprop>" is 17 characters and its value "system" only 6, so the text shifts
		// left by 11. The second placeholder must still be found after that shift.
		system.setProperty("support.both", "<support.sysprop>-<support.key>");
		assertEquals("system-from file", system.getProperty("support.both"));
	}

	@Test
	void missingConfigurationFileFails() {
		// The factory's configuration fails with a RuntimeException on a file that does not exist.
		TAFJConfiguration configuration = TAFJConfigurationFactory.getTAFJConfiguration();
		assertThrows(RuntimeException.class,
				() -> configuration.loadConfiguration(new FileParameter(home.toFile(), "nothere")));
	}

	@Test
	void configurationLoadsFromTable() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after its last connection
		// closes, which happens before the configuration is loaded.
		ds.setURL("jdbc:h2:mem:supportconf;DB_CLOSE_DELAY=-1");
		try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
			// The key is (CONFIGURATION_ID, PROPERTY_NAME), so one property can have a value per
			// configuration.
			st.execute("CREATE TABLE TAFJ_CONFIGURATION (CONFIGURATION_ID VARCHAR(255) NOT NULL, PROPERTY_NAME VARCHAR(255) NOT NULL,"
					+ " PROPERTY_VALUE VARCHAR(4000), PRIMARY KEY (CONFIGURATION_ID, PROPERTY_NAME))");
			// The cfg2 row holds the same property name, so the result proves that rows are
			// filtered by configuration id. The version row supplies the configuration date.
			st.execute("INSERT INTO TAFJ_CONFIGURATION VALUES ('cfg1','support.db.key','db value'),"
					+ "('cfg2','support.db.key','other'),('cfg1','tafj.configuration.version','2026-01-02T03:04:05')");
		}
		TAFJConfiguration configuration = TAFJConfigurationFactory.getTAFJConfiguration();
		configuration.loadConfiguration(new DataSourceParameter(ds, "cfg1"));
		assertTrue(configuration.isJdbcConfiguration());
		assertEquals("cfg1", configuration.getConfigurationId());
		assertEquals("db value", configuration.getProperty("support.db.key"));
		// The version row is read as the configuration date and prints back in the same text form.
		assertEquals("2026-01-02T03:04:05", configuration.getCurrentConfigurationDate().toString());
		assertFalse(configuration.hasChanged());
		try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
			// Only the version row changes, which is enough for hasChanged to report a change
			// against the loaded date.
			st.execute("UPDATE TAFJ_CONFIGURATION SET PROPERTY_VALUE='2026-02-02T00:00' WHERE PROPERTY_NAME='tafj.configuration.version'");
		}
		assertTrue(configuration.hasChanged());
	}

	@Test
	void facadeLogsWithMdcIntoBackendLogger() throws Exception {
		// The log file checked at the end is trun.log, named after this logger.
		Logger logger = LoggerFactory.getLogger("TRUN");
		MDC.put("sessionId", "SESSION-42");
		try {
			// The {} placeholders are filled in order, which gives "support message 1 of 2".
			logger.info("support message {} of {}", 1, 2);
			// The level is INFO at first, so the next debug call must not reach the log.
			assertFalse(logger.isDebugEnabled());
			logger.debug("support hidden");
			// a level set through the backend helper applies to the facade logger of that name
			LoggerHelperFactory.getInstance().setLogLevel("TRUN", "DEBUG");
			assertTrue(logger.isDebugEnabled());
			assertEquals("SESSION-42", MDC.get("sessionId"));
		} finally {
			// Restores INFO and removes the MDC entry, because the logger and MDC are shared with
			// the other tests.
			LoggerHelperFactory.getInstance().setLogLevel("TRUN", "INFO");
			MDC.remove("sessionId");
		}
		assertNull(MDC.get("sessionId"));
		// Read after the finally block, so it holds both the INFO message and the session id
		// written while the MDC value was set.
		String log = new String(Files.readAllBytes(new File(TAFJSystem.getInstance().getLogDirectory(), "trun.log").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log.contains("SESSION-42"), log);
		assertTrue(log.contains("support message 1 of 2"), log);
		assertFalse(log.contains("support hidden"), log);
	}

	/** A char array viewing the end of a shared buffer grows from its offset, and compacts to it. */
	@Test
	void charArrayGrowsAndCompactsFromItsOffset() {
		// The view starts at offset 8 with length 2, so it reads "89". Writing ten chars must grow
		// it past the end of the ten-char buffer while keeping that prefix.
		CharArray tail = new CharArray("0123456789".toCharArray(), 8, 2, true);
		tail.write("abcdefghij");
		assertEquals("89abcdefghij", tail.toString());
		tail = new CharArray("0123456789".toCharArray(), 8, 2, true);
		// Compacting keeps only the two viewed chars.
		tail.fitToSize();
		assertEquals("89", tail.toString());
	}

	/** Char arrays with the same chars are equal keys, as their hash codes are. */
	@Test
	void charArraysWithTheSameCharsAreEqualKeys() {
		// A HashSet lookup needs equal hash codes and equals to be true: the view of "0KEY" at
		// offset 1, length 3 must match "KEY".
		HashSet<CharArray> keys = new HashSet<>(Arrays.asList(new CharArray("KEY")));
		assertTrue(keys.contains(new CharArray("0KEY".toCharArray(), 1, 3, false)));
	}

	/** The directory finder walks a base folder given with a trailing "." (as ComponentBuilder ./... gives it). */
	@Test
	void directoryFinderWalksABaseFolderEndingInADot() throws Exception {
		Files.createDirectories(home.resolve("finder/AV_Calc"));
		ArrayList<String> found = new ArrayList<>();
		// The base is given as finder/. and AV_Calc is the only folder in it; the callback records
		// each match.
		new DirectoryFinder(true).find(new File(home.resolve("finder").toFile(), "."), "AV*", p -> {
			found.add(p.getFileName().toString());
			return false;
		});
		assertEquals("[AV_Calc]", found.toString());
	}

	/** A pattern with '?' or two stars is matched against the directory name, as one star is. */
	@Test
	void directoryFinderMatchesAWildcardPatternOnTheName() throws Exception {
		Files.createDirectories(home.resolve("finder2/Calc/Other"));
		ArrayList<String> found = new ArrayList<>();
		// "*Ca?c*" matches Calc, with each star empty and ? taking 'l'. Other, nested inside Calc,
		// does not match.
		new DirectoryFinder(true).find(home.resolve("finder2").toFile(), "*Ca?c*", p -> {
			found.add(p.getFileName().toString());
			return true;
		});
		assertEquals("[Calc]", found.toString());
	}

	/** A plugin folder with jars in ext gives a working loader on a JVM whose system loader is no URLClassLoader. */
	@Test
	void pluginClassLoaderIsMadeWithJarsInExt() throws Exception {
		// A zero-byte a.jar is enough for the loader to be built.
		Files.createDirectories(home.resolve("plugin/ext"));
		Files.write(home.resolve("plugin/ext/a.jar"), new byte[0]);
		// java.lang.String must come back as the very class the test already uses.
		assertEquals(String.class, new PluginClassLoader(home.resolve("plugin").toString()).loadClass("java.lang.String"));
	}

	@Test
	void encryptersRoundTripAndDependOnKey() throws Exception {
		StringEncrypter aes = new StringEncrypter("key-one", 0x40000008);
		String secret = "pass wörd";
		// Encryption has to be deterministic and lowercase hex: the same input encrypts to the
		// same text twice.
		String encrypted = aes.encrypt(secret);
		assertNotEquals(secret, encrypted);
		assertTrue(encrypted.matches("[0-9a-f]+"), encrypted);
		assertEquals(encrypted, aes.encrypt(secret));
		assertEquals(secret, aes.decrypt(encrypted));
		assertNotEquals(encrypted, new StringEncrypter("key-two", 0x40000008).encrypt(secret));
		// Decrypting with a different key must throw rather than return other text.
		assertThrows(IllegalArgumentException.class, () -> new StringEncrypter("key-two", 0x40000008).decrypt(encrypted));

		ConcurrentEncrypter base64 = new ConcurrentEncrypter("key-one", 0x40000020);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The encrypter is serialised and read back. The copy must decrypt what the original
		// encrypted, for a String, a byte array and a char array.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(base64);
		}
		ConcurrentEncrypter copy;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			copy = (ConcurrentEncrypter) in.readObject();
		}
		assertEquals(secret, copy.decrypt(base64.encrypt(secret)));
		assertEquals(secret, new String(copy.decrypt(base64.encrypt(secret.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8));
		assertEquals(secret, new String(copy.decrypt(base64.encrypt(secret.toCharArray()))));
	}

	@Test
	void passwordsAreDecryptedWithKeyFileOnly() throws Exception {
		File keyDir = Files.createDirectory(home.resolve("keys")).toFile();
		// Without a key file in the folder the value comes back unchanged.
		assertEquals("plain", tCrypt.decrypt("plain", keyDir.getAbsolutePath()));
		// The file holds "the key" plus a newline, while the value was encrypted with "the key"
		// alone, so decryption must drop the line end.
		Files.write(new File(keyDir, tCrypt.KEY_FILE).toPath(), "the key\n".getBytes(StandardCharsets.UTF_8));
		String stored = new StringEncrypter("the key", 0x40000008).encrypt("db password");
		assertEquals("db password", tCrypt.decrypt(stored, keyDir.getAbsolutePath()));
	}

	@Test
	void keyStoreValuesAndBadPassword() throws Exception {
		// load(null, null) initialises an empty in-memory JCEKS store.
		KeyStore ks = KeyStore.getInstance("JCEKS");
		ks.load(null, null);
		char[] pwd = "storepass".toCharArray();
		// The entry's secret is a PBE key built from the characters of the JDBC URL, which
		// getValue must give back as text.
		ks.setEntry("temn.tafj.jdbc.url", new KeyStore.SecretKeyEntry(
				SecretKeyFactory.getInstance("PBE").generateSecret(new PBEKeySpec("jdbc:h2:mem:x".toCharArray()))),
				new KeyStore.PasswordProtection(pwd));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, pwd);
		IKeyStoreSecurity store = SecurityFactory.getKeyStoreSecurityInterface("test", "storepass", "PBE",
				new ByteArrayInputStream(out.toByteArray()));
		assertEquals("jdbc:h2:mem:x", store.getValue("temn.tafj.jdbc.url"));
		// An alias that is not in the store gives null rather than an exception.
		assertNull(store.getValue("unknown"));
		// Opening the same store bytes with a wrong password must fail with the security
		// exception.
		assertThrows(FendenorSecurityException.class, () -> SecurityFactory.getKeyStoreSecurityInterface("test",
				"wrong", "PBE", new ByteArrayInputStream(out.toByteArray())));
	}

	@Test
	void rulesAreEvaluatedByTheRulesServer() throws Exception {
		File rules = Files.createDirectory(home.resolve("rules")).toFile();
		// One model, age, in container c1 and namespace ns, with two decisions: category by age
		// thresholds and vip by status.
		Files.write(new File(rules, "age.json").toPath(), ("{\"containerId\":\"c1\",\"nameSpace\":\"ns\",\"modelName\":\"age\","
				+ "\"input\":{\"age\":\"number\"},\"decisions\":["
				+ "{\"name\":\"category\",\"rules\":[{\"when\":{\"age\":\">=18\"},\"then\":\"ADULT\"},{\"when\":{\"age\":\"<18\"},\"then\":\"MINOR\"}]},"
				+ "{\"name\":\"vip\",\"rules\":[{\"when\":{\"status\":\"GOLD\"},\"then\":true}]}]}").getBytes(StandardCharsets.UTF_8));
		RulesServer server = new RulesServer(rules);
		// Port 0 lets the server pick a free port, and start returns it for the URL below.
		int port = server.start(0);
		try {
			// The facade finds the server through this system property, which stays set after the
			// test.
			System.setProperty("temn.rules.engine.url.host", "http://127.0.0.1:" + port + "/rules");
			ArrayList<Entry> facts = new ArrayList<>();
			// Age 12 matches the "<18" rule, so the category decision gives MINOR.
			facts.add(new Entry("age", 12L));
			Object[][] result = RulesEngineFacade.getInstance().evaluate("c1", "ns", "age", facts);
			assertEquals("MINOR", result[0][0]);
			// No fact supplies status for the vip decision; the test expects false and then true
			// in its row.
			assertEquals(false, result[1][0]);
			assertEquals(true, result[1][1]);
			Object[][] models = RulesEngineFacade.getInstance().getRulesFromServer();
			assertEquals("age", models[0][2]);
			assertEquals("age", ((Object[]) models[0][3])[0]);
		} finally {
			// Stopped in finally so the server's port does not stay bound after a failed
			// assertion.
			server.stop();
		}
	}
}

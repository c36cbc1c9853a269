package com.fendenor.tafj.locking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.locking.proc.tLockClientProc;
import com.fendenor.tafj.locking.proc.tLockClientProcHash;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The lock server started as its own process (tLockManager -m1 / -m2 -p<port>), two socket clients
 * competing for one key, the health page, and a client with no server.
 */
class LockServerTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void home() throws Exception {
		Files.createDirectories(home.resolve("conf"));
		Files.write(home.resolve("conf/tafj.properties"), "temn.tafj.runtime.local = en_US\n".getBytes());
		System.setProperty("tafj.home", home.toString());
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static Process startServer(String mode, int port) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dtafj.home=" + home,
				"com.fendenor.tafj.locking.tLockManager", mode, "-p" + port).redirectErrorStream(true)
				.redirectOutput(home.resolve("server" + port + ".log").toFile()).start();
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port + 1)) {
				return p;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		p.destroy();
		throw new IllegalStateException("lock server did not start: " + new String(Files.readAllBytes(home.resolve("server" + port + ".log"))));
	}

	static ILockClient client(String mode, int port, int session) throws Exception {
		return mode.equals("-m2") ? new tLockClientProcHash("127.0.0.1", port, "1&" + session)
				: new tLockClientProc("127.0.0.1", port, "1&" + session);
	}

	@ParameterizedTest
	@ValueSource(strings = { "-m1", "-m2" })
	void secondClientIsRefusedUntilTheFirstReleases(String mode) throws Exception {
		int port = freePort();
		Process server = startServer(mode, port);
		try {
			ILockClient first = client(mode, port, 1);
			ILockClient second = client(mode, port, 2);

			assertTrue(first.lock("CUSTOMER*100", false, "CUSTOMER"));
			assertEquals(1, first.isLocked("CUSTOMER*100"));
			assertFalse(second.lock("CUSTOMER*100", false, "CUSTOMER"));
			assertEquals(-1, second.isLocked("CUSTOMER*100"));
			assertTrue(second.lock("CUSTOMER*200", false, "CUSTOMER"));

			first.release("CUSTOMER*100");
			// a release has no reply: this question on the same connection waits until it is done
			assertEquals(0, first.isLocked("CUSTOMER*100"));
			assertTrue(second.lock("CUSTOMER*100", false, "CUSTOMER"));
			assertFalse(first.lock("CUSTOMER*100", false, "CUSTOMER"));

			// a closed connection gives its locks back
			second.close();
			Thread.sleep(300);
			assertTrue(first.lock("CUSTOMER*100", false, "CUSTOMER"));
			first.close();

			HttpURLConnection health = (HttpURLConnection) new URL("http://127.0.0.1:" + (port + 1) + "/").openConnection();
			try (InputStream in = health.getInputStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("Status = OK"));
			}
		} finally {
			server.destroy();
		}
	}

	@Test
	void clientWithoutServerGetsTheConnectionError() throws Exception {
		int port = freePort();
		DatabaseRuntimeException e = assertThrows(DatabaseRuntimeException.class, () -> new tLockClientProc("127.0.0.1", port, "1&9"));
		assertTrue(String.valueOf(e.getMessage()).contains("Cannot access to the LockManager"), e.getMessage());
	}
}

/*
 * Runs the lock server as a separate JVM per test, on a free port whose next port serves the
 * health page, and drives it three ways: socket clients of the matching mode (-m1 with
 * tLockClientProc, -m2 with tLockClientProcHash), raw order bytes, and a child JVM running this
 * class's main as two runtime sessions. startServer only returns once the health port accepts
 * connections, and every test destroys the server in finally. The memory mode test needs no server
 * and works on tLockMem.INSTANCE in this JVM. @BeforeAll sets up one shared home and sets
 * tafj.home in this JVM; child JVMs get it through java().
 */
package com.fendenor.tafj.locking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.ProjectJvm;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.DeadLockRuntimeException;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.locking.ILockManager;
import com.fendenor.tafj.dataaccess.locking.LockManagerFactory;
import com.fendenor.tafj.locking.mem.tLockClientMem;
import com.fendenor.tafj.locking.mem.tLockMem;
import com.fendenor.tafj.locking.proc.tLockClientProc;
import com.fendenor.tafj.locking.proc.tLockClientProcHash;
import com.fendenor.tafj.runtime.trun;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The lock server started as its own process (tLockManager -m1 / -m2 -p<port>): two socket clients
 * competing for one key, two runtime sessions in the matching lock mode (PROC / PROCHASH), the
 * health page, and a client with no server.
 */
class LockServerTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void home() throws Exception {
		// The runtime classes used in this JVM (the in-memory clients) find the home through this
		// property.
		ProjectJvm.shippedConf(home);
		System.setProperty("tafj.home", home.toString());
	}

	/** A free port whose next port, the server's health page, is free too. */
	static int freePort() throws Exception {
		while (true) {
			// ServerSocket(0) takes any free port and the second socket checks port+1; if that one
			// is taken, or the port is 65535 so port+1 is invalid, the exception leads to another
			// pair. Both sockets close on return, so the pair is free only at the moment of the
			// check.
			try (ServerSocket s = new ServerSocket(0); ServerSocket health = new ServerSocket(s.getLocalPort() + 1)) {
				return s.getLocalPort();
			} catch (Exception taken) {
				// try another pair
			}
		}
	}

	static ProcessBuilder java(String... args) {
		// Children run the same java binary and classpath as this JVM.
		String bin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		List<String> cmd = new ArrayList<>(Arrays.asList(bin, "-cp", System.getProperty("java.class.path"), "-Dtafj.home=" + home));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).redirectErrorStream(true);
	}

	static Process startServer(String mode, int port) throws Exception {
		// Each server logs to server<port>.log, so the failure message below shows the log of this
		// server only.
		Process p = java("com.fendenor.tafj.locking.tLockManager", mode, "-p" + port)
				.redirectOutput(home.resolve("server" + port + ".log").toFile()).start();
		// Polls the health port up to 100 times, 100 ms apart, about ten seconds in all; an
		// accepted connection there is taken as the server being ready.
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
		// The session ids "1&1", "1&2" and so on keep the clients of one test apart.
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
			// isLocked answers 1 for a key this client holds, -1 for one another client holds and
			// 0 for a free key.
			assertEquals(1, first.isLocked("CUSTOMER*100"));
			assertFalse(second.lock("CUSTOMER*100", false, "CUSTOMER"));
			assertEquals(-1, second.isLocked("CUSTOMER*100"));
			assertTrue(second.lock("CUSTOMER*200", false, "CUSTOMER"));

			first.release("CUSTOMER*100");
			// a release has no reply: this question on the same connection waits until it is done
			assertEquals(0, first.isLocked("CUSTOMER*100"));
			assertTrue(second.lock("CUSTOMER*100", false, "CUSTOMER"));
			// The roles have swapped: second holds the key, so first is refused.
			assertFalse(first.lock("CUSTOMER*100", false, "CUSTOMER"));

			// a closed connection gives its locks back
			second.close();
			// close gets no reply, so the pause gives the server time to drop second's locks
			// before first asks again.
			Thread.sleep(300);
			assertTrue(first.lock("CUSTOMER*100", false, "CUSTOMER"));
			first.close();

			// the runtime: two sessions, lock mode and server port from the settings
			File out = home.resolve("sessions" + port + ".out").toFile();
			// Runs main below in a child JVM, in the runtime lock mode that matches the server
			// mode, pointed at this server.
			Process sessions = java("-Dtemn.tafj.locking.mode=" + (mode.equals("-m2") ? "PROCHASH" : "PROC"),
					"-Dtemn.tafj.locking.hostname=127.0.0.1", "-Dtemn.tafj.locking.port=" + port, LockServerTest.class.getName())
					.redirectOutput(out).start();
			assertEquals(0, sessions.waitFor());
			// Traces main: m1 locks (true), m2 is refused (false), m2 sees a lock held by another
			// session (-1), after m1's release it sees none (0), and m2 then locks (true).
			assertEquals("true false -1 0 true", new String(Files.readAllBytes(out.toPath())).trim());

			HttpURLConnection health = (HttpURLConnection) new URL("http://127.0.0.1:" + (port + 1) + "/").openConnection();
			try (InputStream in = health.getInputStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("Status = OK"));
			}
		} finally {
			server.destroy();
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "-m1", "-m2" })
	void aDeadlockIsReportedAsSuchAndOnlyOnACycle(String mode) throws Exception {
		int port = freePort();
		Process server = startServer(mode, port);
		try {
			ILockClient a = client(mode, port, 1);
			ILockClient b = client(mode, port, 2);
			ILockClient c = client(mode, port, 3);
			assertTrue(c.lock("CUSTOMER*200", false, "CUSTOMER"));
			assertTrue(a.lock("CUSTOMER*100", false, "CUSTOMER"));
			// b asks for a's key and waits in another thread; the sleep puts b in the queue before
			// c.
			CompletableFuture<Boolean> bWaits = CompletableFuture.supplyAsync(() -> b.lock("CUSTOMER*100", true, "CUSTOMER"));
			Thread.sleep(300);
			CompletableFuture<Boolean> cWaits = CompletableFuture.supplyAsync(() -> c.lock("CUSTOMER*100", true, "CUSTOMER"));
			Thread.sleep(300);

			// the key goes to b; c now waits for b, not for a, so a may wait for c
			a.release("CUSTOMER*100");
			assertTrue(bWaits.get(5, TimeUnit.SECONDS));
			// c waits for b, and b waits for nobody, so a waiting for c's key makes no cycle and
			// must not be reported as a deadlock.
			CompletableFuture<Boolean> aWaits = CompletableFuture.supplyAsync(() -> a.lock("CUSTOMER*200", true, "CUSTOMER"));
			Thread.sleep(300);
			b.release("CUSTOMER*100");
			assertTrue(cWaits.get(5, TimeUnit.SECONDS));
			c.release("CUSTOMER*200");
			assertTrue(aWaits.get(5, TimeUnit.SECONDS));

			// c waits for a, which asks for c's key
			cWaits = CompletableFuture.supplyAsync(() -> c.lock("CUSTOMER*200", true, "CUSTOMER"));
			Thread.sleep(300);
			// a holds CUSTOMER*200, taken at the previous step, and c holds CUSTOMER*100 since b
			// released it: c waits for a and a now waits for c, a cycle.
			assertThrows(DeadLockRuntimeException.class, () -> a.lock("CUSTOMER*100", true, "CUSTOMER"));
			// Closing a gives back CUSTOMER*200, which ends c's wait.
			a.close();
			assertTrue(cWaits.get(5, TimeUnit.SECONDS));
			b.close();
			c.close();
		} finally {
			server.destroy();
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "-m1", "-m2" })
	void aQuestionWithoutRecordGetsOneAnswer(String mode) throws Exception {
		int port = freePort();
		Process server = startServer(mode, port);
		try {
			ILockClient a = client(mode, port, 1);
			// The key has no record part; the lock after it on the same connection checks that the
			// connection still answers in step.
			assertEquals(0, a.isLocked("CUSTOMER*"));
			assertTrue(a.lock("CUSTOMER*100", false, "CUSTOMER"));
			a.close();
		} finally {
			server.destroy();
		}
	}

	/** A release order for one session (hash mode), also after an order for a table. */
	@Test
	void aSessionOrderReleasesOnlyThatSessionsLocks() throws Exception {
		int port = freePort();
		Process server = startServer("-m2", port);
		try {
			ILockClient a = client("-m2", port, 1);
			ILockClient b = client("-m2", port, 2);
			assertTrue(a.lock("CUSTOMER*100", false, "CUSTOMER"));
			assertTrue(b.lock("CUSTOMER*200", false, "CUSTOMER"));
			// Two orders, each on its own connection: the first carries a table name's hashCode,
			// the second the values 1, 0, 0.
			for (int[] order : new int[][] { { 0, "ACCOUNT".hashCode(), 0x30 }, { 1, 0, 0 } }) {
				try (Socket admin = new Socket("127.0.0.1", port)) {
					// 28 bytes: '2' and '&' (2), three zero ints (12), 'R' and '(' (2), and the
					// order's three ints (12).
					admin.getOutputStream().write(ByteBuffer.allocate(28).put((byte) '2').put((byte) '&').putInt(0).putInt(0).putInt(0)
							.put((byte) 'R').put((byte) '(').putInt(order[0]).putInt(order[1]).putInt(order[2]).array());
					// readAllBytes blocks until the server closes the connection, so the order is
					// carried out before the next one is sent.
					admin.getInputStream().readAllBytes();
				}
			}
			// Session 1's lock is gone while session 2's is still there.
			assertEquals(0, a.isLocked("CUSTOMER*100"));
			assertEquals(1, b.isLocked("CUSTOMER*200"));
		} finally {
			server.destroy();
		}
	}

	/**
	 * In memory mode a waiter gets the key its owner releases while the waiter is being listed, or
	 * before it starts to wait (each held monitor stops the waiter at one of these points).
	 */
	@Test
	void aMemoryWaiterGetsAKeyReleasedWhileItAsks() throws Exception {
		ILockClient owner = new tLockClientMem("OWNER");
		ILockClient waiter = new tLockClientMem("WAITER"); // waits on this thread's monitor
		// The private waiter list of the shared tLockMem instance; holding its monitor stops the
		// waiter while it is being listed.
		Field waiters = tLockMem.class.getDeclaredField("vLockedSessions");
		waiters.setAccessible(true);
		// Two passes: one holds the list's monitor, the other the monitor the waiter waits on, and
		// the same key is reused in each pass.
		for (Object held : new Object[] { waiters.get(tLockMem.INSTANCE), Thread.currentThread() }) {
			assertTrue(owner.lock("CUSTOMER*100", false, "CUSTOMER"));
			CompletableFuture<Boolean> waits = new CompletableFuture<>();
			Thread t = new Thread(() -> waits.complete(waiter.lock("CUSTOMER*100", true, "CUSTOMER")));
			t.setDaemon(true);
			synchronized (held) {
				t.start();
				// Spins until the waiter thread is blocked on the held monitor, so the release
				// below is sure to happen while the waiter is stopped at that point.
				while (t.getState() != Thread.State.BLOCKED)
					Thread.sleep(1);
				owner.release("CUSTOMER*100");
			}
			assertTrue(waits.get(5, TimeUnit.SECONDS));
			// Frees the key so the next pass starts from a free key.
			waiter.release("CUSTOMER*100");
		}
	}

	/**
	 * Two runtime sessions take their lock manager from the settings and compete for one record
	 * lock; prints what they saw.
	 */
	public static void main(String[] args) throws Exception {
		// Each trun sets up its own session, and the factory builds each session's lock manager
		// from the mode, host and port set on the command line.
		TAFJSystem.init(new String[] { "LOCKS" }, "RUNTIME");
		trun first = new trun();
		first.initTAFJSystem(new String[] { "LOCKS" }, null);
		trun second = new trun();
		second.initTAFJSystem(new String[] { "LOCKS" }, null);
		ILockManager m1 = LockManagerFactory.getLockManager(first.getSession(), (T24JDBCConnection) null);
		ILockManager m2 = LockManagerFactory.getLockManager(second.getSession(), (T24JDBCConnection) null);
		StringBuilder sb = new StringBuilder();
		sb.append(m1.lock("F.CUSTOMER*100", "", false)).append(' ');
		sb.append(m2.lock("F.CUSTOMER*100", "", false)).append(' ');
		sb.append(m2.isLocked("F.CUSTOMER", "100", "")).append(' ');
		m1.release("F.CUSTOMER*100", "", false);
		sb.append(m1.isLocked("F.CUSTOMER", "100", "")).append(' ');
		sb.append(m2.lock("F.CUSTOMER*100", "", false));
		System.out.println(sb);
		// System.exit makes the child JVM end with code 0, which the parent checks.
		System.exit(0);
	}

	@Test
	void clientWithoutServerGetsTheConnectionError() throws Exception {
		int port = freePort();
		// Nothing listens on this free port, so the constructor itself fails.
		DatabaseRuntimeException e = assertThrows(DatabaseRuntimeException.class, () -> new tLockClientProc("127.0.0.1", port, "1&9"));
		// String.valueOf turns a null message into "null" instead of throwing.
		assertTrue(String.valueOf(e.getMessage()).contains("Cannot access to the LockManager"), e.getMessage());
	}
}

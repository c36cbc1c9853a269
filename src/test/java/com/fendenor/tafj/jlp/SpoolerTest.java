/*
 * Checks printing from BASIC end to end: the @BeforeAll step prepares one temporary home and
 * compiles every report program beside REPORT.b in a single tcompile run, and most tests then run
 * a program with trun in its own JVM through ProjectJvm.run and read the file or log it leaves.
 * That call returns an array whose first element is the exit code as a string and whose second is
 * the program's output. The home is static, so compiled programs, spool files and log/printer.log
 * carry over from test to test, and the checks are written to hold in any order. The hold tests
 * start a JcrHoldExample or SftpHoldExample on port 0 and pass the port it got to the program as
 * -D settings. The resource adapter tests run in this JVM.
 */
package com.fendenor.tafj.jlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ManagedConnection;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.fendenor.tafj.ProjectJvm;
import com.fendenor.tafj.jlp.impl.PrintHoldManagedConnectionFactory;

/**
 * Printing from BASIC as a user does it: programs compiled with tcompile and run with trun on a
 * copy of the shipped home/conf; the hold plug-ins against a Jackrabbit repository and an SFTP
 * server served on loopback; tspooler against the CUPS server of this machine, when one runs.
 */
class SpoolerTest {

	/**
	 * Shared by all tests: the conf the runtime reads, the compiled programs, spool/ and log/ all
	 * live here.
	 */
	@TempDir
	static Path home;

	/**
	 * Kept apart from home: the repository and SFTP folders, the user homes holding known_hosts,
	 * and the CUPS client confs.
	 */
	@TempDir
	static Path servers;

	@BeforeAll
	static void compileTheReports() throws Exception {
		ProjectJvm.shippedConf(home);
		// Compiles the whole folder that holds REPORT.b on the test classpath, so PAGEREP, ATREP,
		// HELDREP and the others are built by this one call.
		String[] c = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild",
				Path.of(SpoolerTest.class.getResource("/jlp/REPORT.b").toURI()).getParent().toString());
		// The output is passed as the message, so a failed compile shows the compiler's own
		// report.
		assertEquals("0", c[0], c[1]);
	}

	private static String read(Path file) throws Exception {
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/** The report's lines in order: heading, then the two PRINTs. */
	private static void assertReport(String text, String heading) {
		// indexOf gives -1 for a missing line, and the chained test catches every such case: with
		// n at -1 the check h < n fails because h >= 0, and with s at -1 the check n < s fails.
		// For "SALES REPORT PAGE 1\nNORTH 100\nSOUTH 200\n", h=0, n=20 and s=30 pass.
		int h = text.indexOf(heading), n = text.indexOf("NORTH 100\n"), s = text.indexOf("SOUTH 200\n");
		assertTrue(h >= 0 && h < n && n < s, text);
	}

	@Test
	void aReportWithAHeadingGoesToTheFileOfTheDefaultFormQueue() throws Exception {
		// No device is overridden, so the default queue writes to spool/PRN0.txt, which other
		// tests may also write.
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "REPORT");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("PRINTED"), r[1]);
		String report = read(home.resolve("spool/PRN0.txt"));
		assertReport(report, "SALES REPORT PAGE");
		// the first page is page 1
		assertTrue(report.matches("(?s).*SALES REPORT PAGE \\D*1\n.*"), report);
		// The driver's log line proves the job went through the PRN0 driver and not some other
		// path.
		assertTrue(read(home.resolve("log/printer.log")).contains("Driver [PRN0]->Print job written to"));
	}

	@Test
	void aReportWithoutAHeadingNumbersItsPagesNotItsLines() throws Exception {
		Path printed = home.resolve("spool/PAGES.txt");
		// Device 0 is pointed at a file of this test's own, so nothing another test printed can
		// match.
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "-Dtemn.tafj.driver.device.0=" + printed, "PAGEREP");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("SYSTEM(5) 2"), r[1]);
		// six lines on pages of four: the footings show pages 1 and 2
		String report = read(printed);
		assertTrue(report.matches("(?s)LINE 1\n.*LINE 4\nPAGE \\D*1\n\f.*LINE 6\n.*PAGE \\D*2\n"), report);
	}

	@Test
	void setptrAtSendsReportsToAnotherFormQueueWhoseFileKeepsEachInTurn() throws Exception {
		Path prn1 = home.resolve("spool/PRN1.txt");
		// Channel 1 is defined entirely by -D settings: its name, its device file and jFileDriver
		// as its driver class.
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "-Dtemn.tafj.driver.name.1=PRN1",
				"-Dtemn.tafj.driver.device.1=" + prn1, "-Dtemn.tafj.driver.class.1=com.fendenor.tafj.jlp.drivers.jFileDriver", "ATREP");
		assertEquals("0", r[0], r[1]);
		String report = read(prn1);
		assertTrue(report.indexOf("FIRST REPORT\n") >= 0 && report.indexOf("FIRST REPORT\n") < report.indexOf("SECOND REPORT\n"), report);
		Path prn0 = home.resolve("spool/PRN0.txt");
		// PRN0.txt may already exist from an earlier test in the shared home, so it is only
		// required not to hold this run's first report.
		assertTrue(!Files.exists(prn0) || !read(prn0).contains("FIRST REPORT"));
	}

	@Test
	void printerResetSendsTheReportSoFarAndTheNextReportFollowsIt() throws Exception {
		// A file of its own also makes the log lines naming this path belong to this test only;
		// the split with limit -1 keeps trailing empty pieces, so n occurrences give n+1 pieces
		// and 3 means exactly two jobs.
		Path printed = home.resolve("spool/RESET.txt");
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "-Dtemn.tafj.driver.device.0=" + printed, "RESETREP");
		assertEquals("0", r[0], r[1]);
		assertEquals("FIRST REPORT\nSECOND REPORT\n", read(printed));
		// two print jobs: one at PRINTER RESET, one at PRINTER CLOSE
		assertEquals(3, read(home.resolve("log/printer.log")).split(Pattern.quote("written to " + printed), -1).length);
	}

	@Test
	void aCompatibleHeadingWithTwoQuotesSideBySidePrints() throws Exception {
		Path printed = home.resolve("spool/QUOTE.txt");
		// TAFC compatibility is switched on for this run only, through a -D setting.
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "-Dtemn.tafj.printer.tafc.compatible=true",
				"-Dtemn.tafj.driver.device.0=" + printed, "QUOTEREP");
		assertEquals("0", r[0], r[1]);
		assertReport(read(printed), "NEIL REPORT");
	}

	@Test
	void setptrOnAChannelPastTheConfiguredOnesLetsTheProgramGoOn() throws Exception {
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "BADCHAN");
		assertEquals("0", r[0], r[1]);
		// AFTER is printed only once the program has gone past the failed SETPTR, and exit code 0
		// shows it was not stopped.
		assertTrue(r[1].contains("AFTER"), r[1]);
	}

	@Test
	void aHeldReportGoesToTheHoldFolder() throws Exception {
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "HELDREP");
		assertEquals("0", r[0], r[1]);
		// Without a plug-in the held report is a file named after the report, SALES, in the &HOLD&
		// folder under home.
		assertReport(read(home.resolve("&HOLD&/SALES")), "SALES REPORT\n");
	}

	@Test
	void spoolPrintsAHeldReportOnTheDefaultFormQueue() throws Exception {
		Path printed = home.resolve("spool/SPOOLED.txt");
		// HELDREP runs first so SALES is held whatever order the tests run in.
		assertEquals("0", ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "HELDREP")[0]);
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "-Dtemn.tafj.driver.device.0=" + printed, "SPOOLREP");
		assertEquals("0", r[0], r[1]);
		assertReport(read(printed), "SALES REPORT\n");
	}

	@Test
	void withTheJcrHoldModeTheReportIsStoredInTheRepository() throws Exception {
		// Port 0 lets the server pick a free port, read back with getPort; try-with-resources
		// stops the server even when an assertion fails.
		try (JcrHoldExample jcr = new JcrHoldExample(servers.resolve("jcr").toFile(), 0)) {
			String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "-Dtemn.tafj.spooler.iohandler.0=FILEHANDLER_JACKRABBIT",
					"-Dtemn.tafj.spooler.iohandler.host=127.0.0.1", "-Dtemn.tafj.spooler.iohandler.port=" + jcr.getPort(),
					"-Dtemn.tafj.spooler.iohandler.user=admin", "-Dtemn.tafj.spooler.iohandler.password=admin", "HELDREP");
			assertEquals("0", r[0], r[1]);
			assertReport(jcr.read("SALES"), "SALES REPORT\n");
		}
	}

	/** A user home whose .ssh/known_hosts holds the SFTP server's host key. */
	private static Path knownHosts(SftpHoldExample sftp, String name) throws Exception {
		// The folder is named after the caller, so each test gets its own home; the parent of .ssh
		// is returned for use as user.home.
		Path ssh = Files.createDirectories(servers.resolve(name + ".home/.ssh"));
		Files.writeString(ssh.resolve("known_hosts"), sftp.knownHost() + "\n");
		return ssh.getParent();
	}

	@Test
	void withTheSftpHoldModeTheReportLandsOnTheSftpServer() throws Exception {
		Path folder = servers.resolve("sftp");
		try (SftpHoldExample sftp = new SftpHoldExample(folder, 0)) {
			// user.home in the child JVM decides which known_hosts the plug-in reads;
			// sftp.dir=hold puts the report under folder/hold.
			String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "-Duser.home=" + knownHosts(sftp, "sftp"), "-Dtemn.tafj.spooler.iohandler.0=FILEHANDLER_SFTP",
					"-Dtemn.tafj.spooler.iohandler.host=127.0.0.1", "-Dtemn.tafj.spooler.iohandler.port=" + sftp.getPort(),
					"-Dtemn.tafj.spooler.iohandler.user=tafj", "-Dtemn.tafj.spooler.iohandler.password=tafj",
					"-Dtemn.tafj.spooler.iohandler.sftp.dir=hold", "HELDREP");
			assertEquals("0", r[0], r[1]);
			assertReport(read(folder.resolve("hold/SALES")), "SALES REPORT\n");
		}
	}

	/** tspooler in its own JVM; CUPS_SERVER points the JVM's own print lookup at a closed port. */
	private static String tspooler(String clientConf) throws Exception {
		// Same java binary and classpath as this JVM, with tafj.home and the CUPS client conf path
		// passed as properties.
		List<String> cmd = new ArrayList<>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), "-Dtafj.home=" + home, "-Dtemn.tafj.cups.conf.path=" + clientConf,
				"com.fendenor.tafj.jlp.tspooler"));
		// stderr is merged into stdout, so tspooler.out holds both.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().put("CUPS_SERVER", "127.0.0.1:1");
		File out = home.resolve("tspooler.out").toFile();
		Process p = pb.redirectOutput(out).start();
		// waitFor returns false when two minutes pass first, which fails the test.
		assertTrue(p.waitFor(2, TimeUnit.MINUTES));
		assertEquals(0, p.exitValue());
		return read(out.toPath());
	}

	@Test
	void tspoolerSaysSoWhereNoPrinterIsConfigured() throws Exception {
		// This conf is never written, so tspooler finds no ServerName to use.
		String out = tspooler(servers.resolve("no-client.conf").toString());
		assertTrue(out.contains("temn.tafj.driver.class.#    = com.fendenor.tafj.jlp.drivers.jPrinterDriver"), out);
		assertTrue(read(home.resolve("log/printer.log")).contains("No printer configuration could be found for localhost"));
	}

	@Test
	void tspoolerListsThePrintersOfTheLocalCupsServer() throws Exception {
		try (Socket s = new Socket()) {
			// A one-second probe of the IPP port; if nothing answers, abort marks the test
			// skipped, not failed.
			s.connect(new InetSocketAddress("127.0.0.1", 631), 1000);
		} catch (Exception e) {
			Assumptions.abort("no CUPS server on 127.0.0.1:631");
		}
		Path conf = Files.writeString(servers.resolve("client.conf"), "ServerName 127.0.0.1\n");
		String out = tspooler(conf.toString());
		assertTrue(out.contains("Default printer : >"), out);
		String log = read(home.resolve("log/printer.log"));
		assertTrue(log.contains("Connecting to 127.0.0.1:631") && !log.contains("Exception while executing tFindDevice"), log);
		// lpstat -e lists the local queues by name; its output is read before waitFor so a full
		// pipe cannot stall it.
		Process lpstat = new ProcessBuilder("lpstat", "-e").redirectErrorStream(true).start();
		String queues = new String(lpstat.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (lpstat.waitFor() == 0) {
			for (String queue : queues.split("\\s+")) {
				// Every queue name must appear between ": >" and "<"; a leading empty piece from
				// split is let through.
				assertTrue(queue.isEmpty() || out.contains(": >" + queue + "<"), out);
			}
		}
	}

	@Test
	void theResourceAdapterHandsOutConnectionsThatHoldOnTheServerAndTellsTheContainerOfTheirClose() throws Exception {
		Path folder = servers.resolve("jca");
		List<ConnectionEvent> closed = new ArrayList<>();
		// Stands in for the application server; only close events are recorded, the other
		// callbacks do nothing.
		ConnectionEventListener container = new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent event) {
				closed.add(event);
			}

			public void localTransactionStarted(ConnectionEvent event) {
			}

			public void localTransactionCommitted(ConnectionEvent event) {
			}

			public void localTransactionRolledback(ConnectionEvent event) {
			}

			public void connectionErrorOccurred(ConnectionEvent event) {
			}
		};
		// No pooling: every allocation creates a fresh managed connection, registers the listener
		// on it and returns its handle, so the factory's getConnection goes through here.
		ConnectionManager pool = (mcf, info) -> {
			ManagedConnection mc = mcf.createManagedConnection(null, info);
			mc.addConnectionEventListener(container);
			return mc.getConnection(null, info);
		};
		// user.home is JVM-wide, so the old value is restored in finally for the tests that
		// follow.
		String userHome = System.getProperty("user.home");
		try (SftpHoldExample sftp = new SftpHoldExample(folder, 0)) {
			IPrintHoldConnectionFactory factory = (IPrintHoldConnectionFactory) new PrintHoldManagedConnectionFactory().createConnectionFactory(pool);
			IPrintHoldConnection connection = factory.getConnection();
			// a server whose host key is not in the user's known_hosts is refused
			System.setProperty("user.home", servers.resolve("jca.home").toString());
			assertThrows(Exception.class, () -> connection.connect(PluginTypes.SFTPWrapper, "tafj", "tafj", "127.0.0.1", String.valueOf(sftp.getPort())));
			knownHosts(sftp, "jca");
			connection.connect(PluginTypes.SFTPWrapper, "tafj", "tafj", "127.0.0.1", String.valueOf(sftp.getPort()));
			// Both saves name the same file, and the check below expects the second text after the
			// first in it.
			assertTrue(connection.saveData(new StringBuffer("NORTH 100\n"), "JCA"));
			assertTrue(connection.saveData(new StringBuffer("SOUTH 200\n"), "JCA"));
			connection.disconnect();
			// No sftp.dir is set on this connection, so the file sits at the top of the server's
			// folder.
			assertEquals("NORTH 100\nSOUTH 200\n", read(folder.resolve("JCA")));
			assertEquals(1, closed.size());
			// Identity, not equality: the event must carry the very handle the factory gave out.
			assertTrue(closed.get(0).getConnectionHandle() == connection);
		} finally {
			System.setProperty("user.home", userHome);
		}
	}

	@Test
	void theResourceAdapterDescriptorNamesClassesThatFitTheirRoles() throws Exception {
		// A relative path, so the test must run from the project root.
		Document ra = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/rar/META-INF/ra.xml"));
		assertTrue(javax.resource.spi.ManagedConnectionFactory.class.isAssignableFrom(type(ra, "managedconnectionfactory-class")));
		assertTrue(type(ra, "connectionfactory-interface").isAssignableFrom(type(ra, "connectionfactory-impl-class")));
		assertTrue(type(ra, "connection-interface").isAssignableFrom(type(ra, "connection-impl-class")));
		assertTrue(TAFJHoldReport.class.isAssignableFrom(type(ra, "connection-interface")));
	}

	private static Class<?> type(Document ra, String element) throws Exception {
		// Takes the first element with that tag and loads its trimmed text as a class; a missing
		// class fails the test through the exception.
		return Class.forName(ra.getElementsByTagName(element).item(0).getTextContent().trim());
	}
}

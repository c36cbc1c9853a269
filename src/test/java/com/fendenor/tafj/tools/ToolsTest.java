/*
 * Runs the runtime tools in child JVMs through ProjectJvm.run and checks what they print or leave
 * on disk. ProjectJvm.run returns an array whose first element is the exit code as text and whose
 * second is the output; the output is also passed as the assertion message, so a failure shows it.
 * One home is compiled once for the whole class and shared by the read-only tests. Tests that
 * change a home work on a copy or a fresh home in the per-test folder. The jar and entry helpers
 * build small jars and read single entries back for the tPatch and mergeJars checks.
 */
package com.fendenor.tafj.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendenor.tafj.ProjectJvm;
import com.fendenor.tafj.util.T24Patch;

/**
 * The runtime tools as a user runs them (README "Tools"): tShow, tCheckChangeSet, tPatch, UpdateVoc,
 * DBCheck, and a home whose ext folder holds a routine replacement; T24Patch.mergeJars on a lib folder.
 */
class ToolsTest {

	/** A home with MAIN.PROG (which CALLs SUB.ONE) and SUB.ONE compiled by tcompile. */
	@TempDir
	static Path compiled;

	/**
	 * Non-static, so JUnit gives each test its own empty folder, unlike the static compiled home
	 * that lives for the whole class.
	 */
	@TempDir
	Path tmp;

	/**
	 * Returns the same path it was given so a call can sit inline, as in
	 * newHome(tmp.resolve("home")).
	 */
	static Path newHome(Path home) throws IOException {
		ProjectJvm.shippedConf(home);
		return home;
	}

	/**
	 * Runs once before any test, so every test that reads compiled sees MAIN.PROG and SUB.ONE
	 * already compiled into it.
	 */
	@BeforeAll
	static void compile() throws Exception {
		newHome(compiled);
		String[] c = ProjectJvm.run(compiled, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild", Path.of("src/test/resources/tools/basic").toAbsolutePath().toString());
		assertEquals("0", c[0], c[1]);
	}

	/** A copy of the compiled home, for a try that changes it. */
	Path copyOfCompiled() throws IOException {
		// Always the same name under the per-test folder; Files.copy fails on an existing target,
		// so this is called at most once per test.
		Path home = tmp.resolve("home");
		// Files.walk yields a folder before its contents, so each directory is created before the
		// files copied into it. The walk's first path is compiled itself, which relativizes to an
		// empty path and so maps onto home.
		try (var files = Files.walk(compiled)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = home.resolve(compiled.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to);
				}
			}
		}
		return home;
	}

	@Test
	void tShowSaysWhereACompiledRoutineComesFromAndChecksWhatItCalls() throws Exception {
		// NOPE has no class, yet the exit code must still be 0; tShow reports the missing routine
		// in its output instead of failing.
		String[] r = ProjectJvm.run(compiled, "com.fendenor.tafj.tools.tShow", "-verbose", "MAIN.PROG", "NOPE");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("BASIC source : '" + Path.of("src/test/resources/tools/basic/MAIN.PROG.b").toAbsolutePath() + "'"), r[1]);
		assertTrue(r[1].contains("JAVA class : '" + compiled.resolve("data/classes/com/fendenor/t24/MAIN_PROG_cl.class") + "'"), r[1]);
		// the routine it CALLs, and where it is loaded from
		assertTrue(r[1].contains("com.fendenor.t24.SUB_ONE_cl : " + compiled.resolve("data/classes/com/fendenor/t24/SUB_ONE_cl.class")), r[1]);
		assertTrue(r[1].contains(", 0 missing"), r[1]);
		assertTrue(r[1].contains("No such routine : 'NOPE' (com.fendenor.t24.NOPE_cl.class)"), r[1]);
	}

	@Test
	void tShowNamesACalledRoutineThatIsGone() throws Exception {
		Path home = copyOfCompiled();
		// Deleted from the copy only, so the shared compiled home keeps SUB.ONE for the other
		// tests.
		Files.delete(home.resolve("data/classes/com/fendenor/t24/SUB_ONE_cl.class"));
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.tools.tShow", "MAIN.PROG");
		assertTrue(r[1].matches("(?s).*MISSING.* : com\\.fendenor\\.t24\\.SUB_ONE_cl\n.*, 1 missing.*"), r[1]);
	}

	@Test
	void checktShowLoadsFromTheFolderGivenAndKeepsAConfigFileOfItsTempFilesName() throws Exception {
		Path home = copyOfCompiled();
		// The config file points the classes directory at a folder that does not exist, so
		// routines can only be found through the folder given with -p. The test also checks that
		// the file is still there after ChecktShow has run.
		Path conf = Files.writeString(home.resolve("conf/sjar1conf.properties"), "temn.tafj.directory.classes=" + tmp.resolve("none"));
		ProjectJvm.run(home, "com.fendenor.tafj.ChecktShow", "-s", Path.of("src/test/resources/tools/basic").toAbsolutePath().toString(),
				"-p", home.resolve("data/classes").toString(), "-r", tmp.toString());
		String report = Files.readString(tmp.resolve("tShowReport.txt"));
		assertTrue(report.contains("Routines Found                        : 3"), report);
		assertTrue(Files.exists(conf));
	}

	/** A precompile folder holding the compiled jar twice (a.jar, b.jar). */
	Path precompileTwice() throws IOException {
		// Both copies come from the same jar, so every class in it stands in two jars of this
		// folder.
		Path pre = Files.createDirectories(tmp.resolve("precompile"));
		Files.copy(compiled.resolve("data/jars/T24_NoPackage.jar"), pre.resolve("a.jar"));
		Files.copy(compiled.resolve("data/jars/T24_NoPackage.jar"), pre.resolve("b.jar"));
		return pre;
	}

	@Test
	void tShowListsTheClassesThatStandInTwoJarsOfThePrecompileFolder() throws Exception {
		Path pre = precompileTwice();
		// The precompile folder is passed as a -D argument on the tool's command line, not set in
		// the home's configuration.
		String[] r = ProjectJvm.run(compiled, "com.fendenor.tafj.tools.tShow", "-Dtemn.tafj.directory.precompile=" + pre, "-d");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("ClassName   : 'com.fendenor.t24.SUB_ONE_cl'"), r[1]);
		assertTrue(r[1].contains(pre.resolve("a.jar") + "!com.fendenor.t24.SUB_ONE_cl.class"), r[1]);
		assertTrue(r[1].contains(pre.resolve("b.jar") + "!com.fendenor.t24.SUB_ONE_cl.class"), r[1]);
	}

	/** tDiag on the shipped settings: each validator answers from the home (no ext, no dbscripts). */
	@Test
	void tDiagPrintsEachValidatorsMessagesAndResult() throws Exception {
		Path pre = precompileTwice();
		String[] r = ProjectJvm.run(compiled, "com.fendenor.tafj.tools.tdiag.tDiag", "-Dtemn.tafj.directory.precompile=" + pre);
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains(compiled.resolve("ext") + " cannot be resolved") && r[1].contains("ClasspathValidator       : FAILED"), r[1]);
		assertTrue(r[1].contains("BasicFunctions.cs\nWrong version detected in file on disk\nDatabaseFunctionValidator : FAILED"), r[1]);
		assertTrue(r[1].contains("H2DriverValidator        : FAILED"), r[1]);
		assertTrue(r[1].contains("\t" + pre.resolve("a.jar") + "!com.fendenor.t24.SUB_ONE_cl.class"), r[1]);
		assertTrue(r[1].contains("TShowDuplicateValidator  : FAILED"), r[1]);
	}

	/** A new database gets the functions' getVersion, which tDiag compares with dbscripts/BasicFunctions.java. */
	@Test
	void tDiagReadsTheFunctionsVersionFromANewDatabase() throws Exception {
		// A fresh home with a dbscripts folder, so this DatabaseFunctionValidator has a file to
		// compare against, unlike the run on the compiled home.
		Path home = newHome(tmp.resolve("home"));
		// The file holds only the version line; the expected output shows this same 20.0.0 read
		// back both from the database and from the file.
		Files.writeString(Files.createDirectories(home.resolve("dbscripts")).resolve("BasicFunctions.java"), "String version = \"20.0.0\";\n");
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.tools.tdiag.tDiag");
		assertTrue(r[1].contains("Version in DB   : 20.0.0\nTAFJ Java Functions Version in File : 20.0.0\nJava/plsql stored functions validated\nDatabaseFunctionValidator : OK"), r[1]);
	}

	@Test
	void aReplacementClassInTheHomesExtFolderRunsInPlaceOfTheRoutine() throws Exception {
		Path home = newHome(tmp.resolve("home"));
		String[] b = ProjectJvm.run(home, "com.fendenor.tafj.tools.BasicReplacementBuilder", "com.acme.MyRep");
		assertTrue(b[1].contains("ext/com/acme/MyRep.java' created."), b[1]);
		Path ext = home.resolve("ext");
		// The system compiler returns 0 on success; the null arguments leave it on the standard
		// streams. The test's class path lets the generated class compile against the runtime.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", System.getProperty("java.class.path"), "-d",
				ext.toString(), ext.resolve("com/acme/MyRep.java").toString()));
		// the replaced routine is compiled with the ext folder added to tcompile's class path
		String[] c = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-Djava.class.path=" + System.getProperty("java.class.path") + File.pathSeparator + ext,
				"-Dtemn.tafj.migration.basic.3=REP.ME", "-Dtemn.tafj.migration.java.3=com.acme.MyRep", "-mavenbuild",
				Path.of("src/test/resources/tools/replaced").toAbsolutePath().toString());
		// The two migration properties map the BASIC name REP.ME to the class com.acme.MyRep; the
		// run must then print the replacement's response.
		assertEquals("0", c[0], c[1]);
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "REP.PROG");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("Response : hi"), r[1]);
	}

	@Test
	void tCheckChangeSetReportsEachRoutineOfAChangeSet() throws Exception {
		Path sets = Files.createDirectories(compiled.resolve("log/ChangeSet"));
		// Entries are separated by semicolons; NOPE.b has no compiled routine, so it must come out
		// as FAILURE while the other two show a date and OK.
		Files.writeString(sets.resolve("CS1.txt"), "MAIN.PROG.b;NOPE.b;SUB.ONE.b\n");
		String[] r = ProjectJvm.run(compiled, "com.fendenor.tafj.tools.tCheckChangeSet", "-cf", "tafj", "-cs", "CS1");
		assertTrue(r[1].matches("(?s).*\nMAIN\\.PROG +\\d\\d \\w+ \\d{4} [\\d:]+ +\\[OK\\]\n.*"), r[1]);
		assertTrue(r[1].matches("(?s).*\nNOPE +--- +\\[FAILURE\\]\n.*"), r[1]);
		// the last entry of the file too
		assertTrue(r[1].matches("(?s).*\nSUB\\.ONE +\\d\\d \\w+ \\d{4} [\\d:]+ +\\[OK\\]\n.*"), r[1]);
	}

	/**
	 * Arguments come in pairs, an entry name then its text. Entries such as "x/" with empty text
	 * stand for folder entries. An odd count would fail on nameAndText[i + 1].
	 */
	static void jar(Path jar, String... nameAndText) throws IOException {
		Files.createDirectories(jar.getParent());
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			for (int i = 0; i < nameAndText.length; i += 2) {
				out.putNextEntry(new ZipEntry(nameAndText[i]));
				out.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * Returns null when the jar has no such entry, so a check on a class that should be absent
	 * compares with null.
	 */
	static String entry(Path jar, String name) throws IOException {
		try (JarFile j = new JarFile(jar.toFile())) {
			ZipEntry e = j.getEntry(name);
			return e == null ? null : new String(j.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void tPatchPutsThePatchedClassesInTheJarsThatHeldThemAndKeepsTheOthers() throws Exception {
		// lib holds A and B in a.jar and D in other.jar. The patch replaces B and adds C, which no
		// lib jar holds; after the run B must read B2 in a.jar, A and D must be unchanged, and C
		// must land in a new lib/p.jar.
		Path t24 = tmp.resolve("T24");
		// as the jar tool makes them, with their folder entries
		jar(t24.resolve("lib/a.jar"), "x/", "", "x/A.class", "A1", "x/B.class", "B1");
		jar(t24.resolve("lib/other.jar"), "x/", "", "x/D.class", "D1");
		jar(t24.resolve("patch/p.jar"), "x/", "", "x/B.class", "B2", "x/C.class", "C1");
		String[] r = ProjectJvm.run(newHome(tmp.resolve("home")), "com.fendenor.tafj.tools.tPatch", t24.resolve("lib").toString(), t24.resolve("patch").toString(), "R1", "R2");
		assertEquals("0", r[0], r[1]);
		assertFalse(r[1].contains("ERROR"), r[1]);
		// R1, passed above as the first release argument, appears in the backup name.
		assertTrue(Files.exists(t24.resolve("bkup/T24BKUPR1.tar")));
		assertEquals("A1", entry(t24.resolve("lib/a.jar"), "x/A.class"));
		assertEquals("B2", entry(t24.resolve("lib/a.jar"), "x/B.class"));
		assertEquals("D1", entry(t24.resolve("lib/other.jar"), "x/D.class"));
		assertEquals("C1", entry(t24.resolve("lib/p.jar"), "x/C.class")); // a class no jar held
	}

	@Test
	void tPatchWithoutPatchJarsKeepsTheLibJars() throws Exception {
		// The patch folder holds no jar, only a text file; the lib jar must stay as it was and the
		// file must be copied into lib.
		Path t24 = tmp.resolve("T24");
		jar(t24.resolve("lib/a.jar"), "x/", "", "x/A.class", "A1");
		Files.createDirectories(t24.resolve("patch"));
		Files.write(t24.resolve("patch/notes.txt"), "N1".getBytes(StandardCharsets.UTF_8));
		String[] r = ProjectJvm.run(newHome(tmp.resolve("home")), "com.fendenor.tafj.tools.tPatch", t24.resolve("lib").toString(), t24.resolve("patch").toString(), "R1", "R2");
		assertEquals("0", r[0], r[1]);
		assertEquals("A1", entry(t24.resolve("lib/a.jar"), "x/A.class"));
		assertTrue(Files.exists(t24.resolve("lib/notes.txt")));
	}

	@Test
	void mergeJarsIntoALibFolderPutsThePatchedClassesInItsJars() throws Exception {
		Path t24 = tmp.resolve("T24");
		jar(t24.resolve("lib/a.jar"), "x/", "", "x/A.class", "A1", "x/B.class", "B1");
		jar(t24.resolve("lib/other.jar"), "x/", "", "x/D.class", "D1");
		jar(t24.resolve("patch/p.jar"), "x/", "", "x/B.class", "B2");
		// Called in-process rather than in a child JVM; it reports its outcome as a Status value
		// instead of an exit code.
		assertEquals(T24Patch.Status.OK, new T24Patch().mergeJars(t24.resolve("lib").toFile(), t24.resolve("patch/p.jar").toFile(), "R1", "R2"));
		assertEquals("A1", entry(t24.resolve("lib/a.jar"), "x/A.class"));
		assertEquals("B2", entry(t24.resolve("lib/a.jar"), "x/B.class"));
		assertEquals("D1", entry(t24.resolve("lib/other.jar"), "x/D.class"));
	}

	@Test
	void updateVocAddsTheNewColumnsToAnOldVocAndSaysSo() throws Exception {
		Path home = newHome(tmp.resolve("home"));
		// AUTO_SERVER=TRUE lets this test and the tool's child JVM open the same file database one
		// after the other.
		String url = "jdbc:h2:" + home.resolve("data/db/tafj") + ";AUTO_SERVER=TRUE";
		try (Connection c = DriverManager.getConnection(url, "tafj", "tafj"); Statement st = c.createStatement()) {
			// The table is created without ISREADONLY, ASSOCIATED and PDATEALIAS, the columns
			// UpdateVoc is expected to add.
			st.execute("CREATE TABLE TAFJ_VOC (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD LONGVARCHAR, ORCLFILENAME VARCHAR(300), "
					+ "ORCLDICTNAME VARCHAR(300), ISBLOB VARCHAR(1), ISRIGHTJUSTIFIED VARCHAR(1), OTHERATTRIBUTES VARCHAR(4000), TABLEID INT)");
		}
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.tools.UpdateVoc");
		assertTrue(r[1].contains("TAFJ_VOC Updated successfully!"), r[1]);
		try (Connection c = DriverManager.getConnection(url, "tafj", "tafj"); Statement st = c.createStatement()) {
			// Throws an SQLException, and so fails the test, if any of the three columns is still
			// missing.
			st.executeQuery("SELECT ISREADONLY, ASSOCIATED, PDATEALIAS FROM TAFJ_VOC").close();
		}
	}

	@Test
	void dbCheckRunsOnANewHome() throws Exception {
		Path home = newHome(tmp.resolve("home"));
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.tools.DBCheck");
		assertEquals("0", r[0], r[1]);
		// The pattern allows spaces and any non-space text between the label and DONE.
		assertTrue(r[1].matches("(?s).*Take list tables from TAFJ_VOC : +\\S*DONE.*"), r[1]);
		assertFalse(r[1].contains("ERROR"), r[1]);
		try (var csv = Files.list(home)) {
			// DBCheck leaves its CSV report directly in the home folder.
			assertTrue(csv.anyMatch(p -> p.getFileName().toString().matches("DBCheck_.*\\.csv")));
		}
	}

	@Test
	void dbCheckChecksEachTableNamed() throws Exception {
		Path home = copyOfCompiled();
		// TWO.FILES runs first on the copy; DBCheck is then given F.A and F.B by name. Each table
		// must appear on its own numbered line.
		assertEquals("0", ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "TWO.FILES")[0]);
		String[] r = ProjectJvm.run(home, "com.fendenor.tafj.tools.DBCheck", "F.A", "F.B");
		assertTrue(r[1].matches("(?s).*\n\\d\\) +F\\.A .*"), r[1]);
		assertTrue(r[1].matches("(?s).*\n\\d\\) +F\\.B .*"), r[1]);
	}
}

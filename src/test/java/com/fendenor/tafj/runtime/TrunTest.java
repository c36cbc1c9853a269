package com.fendenor.tafj.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.ProjectJvm;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * trun as a user starts it: java ... -Dtafj.home=HOME com.fendenor.tafj.runtime.trun NAME, HOME
 * being a copy of the shipped home/conf, with classes shaped like the compiler's output
 * (src/test/resources/runtime) in its classes folder.
 */
class TrunTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void makeHome() throws Exception {
		// the shipped runtime home's settings; its classes folder is <tafj.home>/data/classes
		ProjectJvm.shippedConf(home);
		Path classes = Files.createDirectories(home.resolve("data/classes"));
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// The test JVM's class path, so the sources compile against the runtime classes.
		List<String> args = new ArrayList<>(Arrays.asList("-nowarn", "-cp", System.getProperty("java.class.path"), "-d", classes.toString()));
		for (String name : new String[] { "HELLO_cl", "ADD_ONE_cl", "BG_cl" }) {
			// Path.of(URI) works only while the resources are plain files, not entries in a jar.
			Path src = Path.of(TrunTest.class.getResource("/runtime/" + name + ".java").toURI());
			args.add(src.toString());
		}
		// Null streams mean System.in, out and err; 0 means every source compiled.
		assertEquals(0, javac.run(null, null, null, args.toArray(new String[0])));
	}

	/** Runs trun in its own JVM; returns the exit code followed by everything it printed. */
	static String[] trun(String... args) throws Exception {
		return run("com.fendenor.tafj.runtime.trun", args);
	}

	/** Runs a main class of the project in its own JVM with the home. */
	static String[] run(String mainClass, String... args) throws Exception {
		// The java of the running JVM, with the same class path, so the child runs the same
		// classes.
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-Dtafj.home=" + home, mainClass));
		cmd.addAll(Arrays.asList(args));
		// One file in the home for every run; each run replaces what the last one wrote.
		File out = home.resolve("trun.out").toFile();
		// Standard error goes into the same file, so errors show in the returned text.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
		// waitFor returns false if trun still runs after 120 seconds.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS), "trun did not end");
		return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(out.toPath())) };
	}

	@Test
	void runsAProgramThatCallsASubroutine() throws Exception {
		String[] r = trun("HELLO");
		assertEquals("0", r[0], r[1]);
		assertTrue(r[1].contains("HELLO WORLD"), r[1]);
		assertTrue(r[1].contains("40"), r[1]);
		// the subroutine's second argument comes back to the caller
		assertTrue(r[1].contains("B=42"), r[1]);
		// The two leading spaces belong to the printed date.
		assertTrue(r[1].contains("  10/03/2022"), r[1]);
	}

	@Test
	void aCompiledProgramPrintsWhatItsBuiltInFunctionsReturn() throws Exception {
		String[] c = run("com.fendenor.tafj.compiler.tcompile", "-mavenbuild", Path.of(TrunTest.class.getResource("/runtime/FUNCS.b").toURI()).toString());
		assertEquals("0", c[0], c[1]);
		String[] r = trun("FUNCS");
		assertEquals("0", r[0], r[1]);
		// dynamic arrays and strings, substrings, arithmetic, dates, times and masks
		assertTrue(r[1].contains("3|2B|b|ABC\nBCD|EF|6|3\n3.5|1|4|7\n10/03/2022|20000|     12.50|01:00\na b|  |a-b-\n"), r[1]);
	}

	@Test
	void aNameNeverCompiledIsAnErrorWithExitCode1() throws Exception {
		String[] r = trun("NOT.COMPILED");
		assertEquals("1", r[0], r[1]);
		String log = new String(Files.readAllBytes(home.resolve("log/runtime.log")));
		assertTrue(log.contains("Program 'NOT.COMPILED' is missing"), log);
	}

	@Test
	void minusBRunsTheProgramInTheBackground() throws Exception {
		String[] r = trun("-b", "BG");
		assertEquals("0", r[0], r[1]);
		File done = home.resolve("bg.done").toFile();
		// Up to 300 × 100 ms = 30 s, as the background program goes on after trun ends.
		for (int i = 0; i < 300 && !done.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.exists(), r[1]);
	}
}

/*
 * Starts tcompile, and for some tests trun or tDependency, in a child JVM through run, then checks
 * the exit code, the merged console output and the files left under the home's data directory. run
 * seeds each home with the shipped conf/tafj.properties and passes tafj.home and the ok source
 * directory as system properties. The cwd field, when set before a call, becomes the child's
 * working directory. Each test uses its own home directory.
 */
package com.fendenor.tafj.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs tcompile the way the README does (its own main, a runtime home with the shipped
 * conf/tafj.properties) on the BASIC sources under src/test/resources/tcompile.
 */
public class TcompileTest {

    /**
     * This path is relative to the test JVM's working directory, so it is made absolute before it
     * reaches a child, whose working directory may differ.
     */
    private static final Path SOURCES = Paths.get("src/test/resources/tcompile");

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own temporary
     * directory and an unset cwd.
     */
    @TempDir
    Path tmp;

    /** Working directory of the started JVM; null: this one's. */
    private Path cwd;

    private Object[] tcompile(Path home, String... args) throws IOException, InterruptedException {
        return run(home, "com.fendenor.tafj.compiler.tcompile", args);
    }

    /**
     * Runs a main class in its own JVM (tcompile ends with System.exit) on a home holding the
     * shipped conf/tafj.properties; "-D..." arguments go to the JVM. Returns {exit code, output}.
     */
    private Object[] run(Path home, String mainClass, String... args) throws IOException, InterruptedException {
        // The config is copied only when it is missing, so a second run on the same home keeps the
        // config and the compiled output.
        if (!Files.exists(home.resolve("conf/tafj.properties"))) {
            Files.createDirectories(home.resolve("conf"));
            Files.copy(Paths.get("home/conf/tafj.properties"), home.resolve("conf/tafj.properties"));
        }
        // The child uses the same java binary and class path as the test JVM.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Dtafj.home=" + home.toAbsolutePath(),
                "-Dtemn.tafj.directory.basic=" + SOURCES.resolve("ok").toAbsolutePath()));
        // The -D arguments must come before the main class, or java would pass them to the
        // program; the other arguments keep their order after it.
        for (String arg : args) {
            if (arg.startsWith("-D")) {
                cmd.add(arg);
            }
        }
        cmd.add(mainClass);
        for (String arg : args) {
            if (!arg.startsWith("-D")) {
                cmd.add(arg);
            }
        }
        // Stderr is merged into stdout so that one read captures both streams.
        Process p = new ProcessBuilder(cmd).directory(cwd == null ? null : cwd.toFile()).redirectErrorStream(true).start();
        // The output is read to end of stream before waitFor, so the child never blocks on a full
        // pipe.
        byte[] out = p.getInputStream().readAllBytes();
        // waitFor returns false when the child is still running after five minutes, and the test
        // fails here instead of exitValue throwing.
        assertTrue(p.waitFor(5, TimeUnit.MINUTES));
        return new Object[] {p.exitValue(), new String(out, StandardCharsets.UTF_8)};
    }

    @Test
    public void compilesProgramSubroutineAndFunctionToJavaClassesAndJar() throws Exception {
        Path home = tmp.resolve("home");
        Object[] r = tcompile(home, "-mavenbuild", SOURCES.resolve("ok").toAbsolutePath().toString());
        String out = (String) r[1];
        assertEquals(0, r[0], out);

        // Entries from every jar in data/jars are pooled, so a class found in any of those jars
        // passes.
        List<String> jarEntries = new ArrayList<>();
        try (Stream<Path> jars = Files.list(home.resolve("data/jars"))) {
            for (Path jar : (Iterable<Path>) jars.filter(j -> j.toString().endsWith(".jar"))::iterator) {
                try (JarFile jf = new JarFile(jar.toFile())) {
                    jf.stream().forEach(e -> jarEntries.add(e.getName()));
                }
            }
        }
        // Source names map to class names with dots turned to underscores and _cl added, e.g.
        // ADD.TWO.b gives ADD_TWO_cl; each class must exist as generated Java, as a class file and
        // as a jar entry.
        for (String name : new String[] {"HELLO_cl", "ADD_TWO_cl", "TWICE_cl"}) {
            assertTrue(Files.isRegularFile(home.resolve("data/java/com/fendenor/t24/" + name + ".java")), name + "\n" + out);
            assertTrue(Files.isRegularFile(home.resolve("data/classes/com/fendenor/t24/" + name + ".class")), name + "\n" + out);
            assertTrue(jarEntries.contains("com/fendenor/t24/" + name + ".class"), name + " " + jarEntries);
        }
        // the insert is compiled into the program, not on its own
        assertTrue(new File(home.toFile(), "data/java/com/fendenor/t24").list((d, n) -> n.startsWith("I_GREET")).length == 0);
    }

    /**
     * FOR ... NEXT with a negative STEP, WHILE and UNTIL clauses, CONTINUE, EXIT from a nested loop,
     * in both code shapes of the walker: Java loops (grammar level 3) and labels (level 0).
     */
    @Test
    public void forLoopsRunTheSameAtBothGrammarLevels() throws Exception {
        // Each grammar level gets its own home, so the classes compiled at level 3 are not run at
        // level 0.
        for (String level : new String[] {"3", "0"}) {
            Path home = tmp.resolve("home" + level);
            Object[] c = tcompile(home, "-Dtemn.tafj.compiler.grammar.maxlevel=" + level, "-mavenbuild",
                    SOURCES.resolve("loops").toAbsolutePath().toString());
            assertEquals(0, c[0], (String) c[1]);
            // trun runs the LOOPS class just compiled into the same home, and both levels must
            // print the same digits.
            Object[] r = run(home, "com.fendenor.tafj.runtime.trun", "LOOPS");
            assertTrue(((String) r[1]).contains("1074115112122"), "level " + level + ": " + r[1]);
        }
    }

    @Test
    public void bareWildcardCompilesTheMatchingSourcesOfTheWorkingDirectory() throws Exception {
        Path home = tmp.resolve("home");
        // The child resolves the bare pattern ADD*.b against this directory.
        cwd = SOURCES.resolve("ok").toAbsolutePath();
        Object[] r = tcompile(home, "-mavenbuild", "ADD*.b");
        assertEquals(0, r[0], (String) r[1]);
        assertTrue(Files.isRegularFile(home.resolve("data/classes/com/fendenor/t24/ADD_TWO_cl.class")), (String) r[1]);
    }

    @Test
    public void migrationNameWithoutItsJavaNameDoesNotStopTheCompile() throws Exception {
        Path home = tmp.resolve("home");
        Object[] r = tcompile(home, "-Dtemn.tafj.migration.basic.3=NOT.THERE", "-mavenbuild", SOURCES.resolve("ok/ADD.TWO.b").toAbsolutePath().toString());
        assertEquals(0, r[0], (String) r[1]);
        assertTrue(Files.isRegularFile(home.resolve("data/classes/com/fendenor/t24/ADD_TWO_cl.class")), (String) r[1]);
    }

    @Test
    public void syntaxErrorIsReportedWithItsLineAndExitCode1() throws Exception {
        // Exit code 1 and the reported line number are the checks for a failed compile.
        Object[] r = tcompile(tmp.resolve("home"), "-mavenbuild", SOURCES.resolve("bad/BROKEN.b").toAbsolutePath().toString());
        String out = (String) r[1];
        assertEquals(1, r[0], out);
        assertTrue(out.contains("(line 4) BROKEN"), out);
    }

    @Test
    public void tDependencyListsTheSourcesThatInsertAnInsert() throws Exception {
        // No compile is needed here; tDependency scans the ok directory that run names through
        // temn.tafj.directory.basic.
        Object[] r = run(tmp.resolve("home"), "com.fendenor.tafj.compiler.tDependency", "I_GREET");
        String out = (String) r[1];
        assertTrue(out.contains("HELLO.b"), out);
        assertTrue(!out.contains("ADD.TWO.b") && out.contains("Files with insert         : 1"), out);
    }

    @Test
    public void versionAndHelpAnswerWithoutCompiling() throws Exception {
        // Separate homes keep the two runs from sharing a config or output.
        Object[] version = tcompile(tmp.resolve("home1"), "-version");
        assertEquals(0, version[0]);
        assertTrue(((String) version[1]).contains("version"), (String) version[1]);
        Object[] help = tcompile(tmp.resolve("home2"), "-h");
        assertEquals(0, help[0]);
        assertTrue(((String) help[1]).contains("Usage: tcompile"), (String) help[1]);
    }
}

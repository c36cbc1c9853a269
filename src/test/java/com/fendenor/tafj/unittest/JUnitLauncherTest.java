/*
 * Sets up a temporary home with JUnit launcher generation switched on and compiles the BASIC test
 * there in a child JVM. It then compiles the generated launcher in-process and runs it with JUnit
 * 4's console runner in a separate java process, checking its captured output. Each step reads
 * files that the step before wrote into the home.
 */
package com.fendenor.tafj.unittest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendenor.tafj.ProjectJvm;

/**
 * A BASIC test case compiled with temn.tafj.compiler.junit = true: tcompile writes its JUnit launcher, which
 * compiles against the runtime and, run under JUnit, runs the test and reports its failing assertion.
 */
class JUnitLauncherTest {

    @TempDir
    Path home;

    @Test
    void launcherRunsTheBasicTestUnderJUnit() throws Exception {
        Path conf = Files.createDirectories(home.resolve("conf"));
        // The shipped settings are read relative to the working directory, so this test has to run
        // from the project root.
        byte[] settings = (new String(Files.readAllBytes(Paths.get("home/conf/tafj.properties")), StandardCharsets.UTF_8)
                + "\ntemn.tafj.compiler.junit = true\n").getBytes(StandardCharsets.UTF_8);
        Files.write(conf.resolve("tafj.properties"), settings);
        Files.write(conf.resolve("TAFJTest.properties"), settings); // the launcher's default configuration
        Files.copy(Paths.get("home/conf/TAFJTrace.properties"), conf.resolve("TAFJTrace.properties"));
        String[] r = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild",
                Paths.get("src/test/resources/unittest/T.ADD.b").toAbsolutePath().toString());
        // r[1] is the failure message, so a failed compile shows its output.
        assertEquals("0", r[0], r[1]);

        // This path and class name must match what tcompile generated for T.ADD; the same class
        // name is passed to JUnitCore below.
        Path launcher = home.resolve("data/java/com/fendenor/t24/launcher/testcase_T_ADD_8_cl_Test.java");
        Path classes = Files.createDirectories(home.resolve("launcher"));
        // The compiler returns 0 on success; the test's own class path provides the runtime the
        // launcher compiles against.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", System.getProperty("java.class.path"),
                "-d", classes.toString(), launcher.toString()));

        File out = home.resolve("junit.out").toFile();
        // Output and errors go into one file so that a failure can be inspected afterwards;
        // tafj.home points the launcher at the temporary home.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                classes + File.pathSeparator + System.getProperty("java.class.path"), "-Dtafj.home=" + home,
                "org.junit.runner.JUnitCore", "com.fendenor.t24.launcher.testcase_T_ADD_8_cl_Test")
                .redirectErrorStream(true).redirectOutput(out).start();
        assertTrue(p.waitFor(2, TimeUnit.MINUTES));
        String printed = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // JUnitCore exits with 1 when any test fails, so 1 confirms the failing assertion was
        // reported.
        assertEquals(1, p.exitValue(), printed);
        assertTrue(printed.contains("Tests run: 1,  Failures: 1") && printed.contains("Expected value: 3 Actual Value : 2"), printed);
    }
}

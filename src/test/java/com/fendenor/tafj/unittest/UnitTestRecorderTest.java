package com.fendenor.tafj.unittest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendenor.tafj.ProjectJvm;
import com.fendenor.tafj.runtime.trun;

/**
 * A session with a unit-test recorder for S.REC.DOUBLE writes, while P.REC calls it, a TESTCASE of that call
 * (its parameters under their own names, the inner CALL as a stub) that compiles and replays with the same result.
 * Stubs of one routine with the same parameters answer its calls in the order they were added.
 */
class UnitTestRecorderTest {

    @TempDir
    Path home;

    /** trun PROGRAM with a recorder for ROUTINE set on its session. */
    public static void main(String[] args) throws Exception {
        // Run in a child JVM by ProjectJvm.run: args[0] is the program, args[1] the routine to
        // record.
        trun t = new trun();
        t.init(new String[] { args[0] });
        // Set after init and before run, so every call of the routine during the run is recorded.
        t.getSession().setUnitTestRecorder(new tUnitTestRecorder(t.getSession(), args[1]));
        // The run's result becomes the exit code that the test reads as r[0].
        System.exit(t.run());
    }

    @Test
    void recordedSubroutineTestCompilesAndReplays() throws Exception {
        ProjectJvm.shippedConf(home);
        // All three in one compile, so P.REC's call and the inner call to S.REC.HALF both resolve.
        String[] r = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild", source("S.REC.DOUBLE.b"), source("S.REC.HALF.b"),
                source("P.REC.b"));
        assertEquals("0", r[0], r[1]);

        r = ProjectJvm.run(home, UnitTestRecorderTest.class.getName(), "P.REC", "S.REC.DOUBLE");
        // Input 4 gives Y=10; the recorded test must assert that same 10.
        assertTrue(r[0].equals("0") && r[1].contains("Y=10"), r[1]);
        // The recording is written to UnitTests/<routine>.tut under the home.
        Path recorded = home.resolve("UnitTests/S.REC.DOUBLE.tut");
        String test = new String(Files.readAllBytes(recorded), StandardCharsets.UTF_8);
        assertTrue(test.contains("IN.VAL = \"4\"") && test.contains("UTF.addStub(\"S.REC.HALF\")")
                && test.contains("UTF.assertEquals(OUT.VAL, \"10\")"), test);

        // The .tut file compiles like any source, then trun -test runs it by the routine's name.
        r = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild", recorded.toString());
        assertEquals("0", r[0], r[1]);
        r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "-test", "S.REC.DOUBLE");
        assertEquals("0", r[0], r[1]);
        // Exit code 0 alone is not enough; a failing assertion shows as [ERROR] in the output.
        assertTrue(!r[1].contains("[ERROR]"), r[1]);
    }

    @Test
    void stubsOfOneRoutineWithTheSameParametersAnswerInTheOrderAdded() throws Exception {
        ProjectJvm.shippedConf(home);
        String[] r = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild", source("S.REC.TWICE.b"), source("T.STUB.ORDER.b"));
        assertEquals("0", r[0], r[1]);
        r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "-test", "T.STUB.ORDER");
        assertEquals("0", r[0], r[1]);
        assertTrue(!r[1].contains("[ERROR]"), r[1]);
    }

    private static String source(String name) {
        return Paths.get("src/test/resources/unittest", name).toAbsolutePath().toString();
    }
}

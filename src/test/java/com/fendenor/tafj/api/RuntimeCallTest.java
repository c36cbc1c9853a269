package com.fendenor.tafj.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendenor.tafj.ProjectJvm;
import com.fendenor.tafj.api.client.TAFJRuntime;
import com.fendenor.tafj.api.client.impl.TAFJRuntimeFactory;

/**
 * The client API's runtime calling jBC routines in-process, in a JVM started as the README starts programs on the
 * shipped settings.
 */
class RuntimeCallTest {

    @TempDir
    Path home;

    /** A client program: calls a routine that is not there twice, waiting longer than the call timeout in between. */
    public static void main(String[] args) throws Exception {
        TAFJRuntime runtime = TAFJRuntimeFactory.getTAFJRuntime();
        runtime.init("");
        runtime.setTimeOut(300);
        for (int i = 0; i < 2; i++) {
            try {
                System.out.println("call returned " + runtime.invokeJBC("NO.SUCH.ROUTINE"));
            } catch (RuntimeException e) {
                System.out.println("call threw " + e.getClass().getSimpleName());
            }
            Thread.sleep(600);
        }
    }

    @Test
    void aFailedCallLeavesNoTimerToExpireTheSession() throws Exception {
        ProjectJvm.shippedConf(home);
        String out = ProjectJvm.run(home, RuntimeCallTest.class.getName())[1];
        assertFalse(out.contains("call returned"), out);
        assertEquals(3, out.split("call threw MissingSubroutineRuntimeException", -1).length, out);
    }

    /** A program on the runtime API: writes REC1 into the folder args[1] opened as a file, then reads it back. */
    public static class WriteRead {
        public static void main(String[] args) throws Exception {
            TAFJRuntimeImpl runtime = new TAFJRuntimeImpl();
            runtime.init(args[0], "tafj");
            System.out.println("write " + runtime.write(args[1], "REC1", new Vector<>(Arrays.asList("X", "A", "B"))));
            System.out.println("read " + runtime.read(args[1], "REC1", false).getAttributes());
        }
    }

    @Test
    void aRecordWrittenAfterInitIsReadBack() throws Exception {
        ProjectJvm.shippedConf(home);
        Path folder = Files.createDirectories(home.resolve("F.API"));
        String out = ProjectJvm.run(home, WriteRead.class.getName(), home.toString(), folder.toString())[1];
        assertTrue(out.contains("read [A, B]"), out);
    }
}

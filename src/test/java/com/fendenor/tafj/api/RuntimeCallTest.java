package com.fendenor.tafj.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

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
        // The 600 sleep exceeds this 300 timeout, so a timer left from the first call would fire
        // before the second.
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
        // split with -1 keeps the trailing empty piece, so the two calls that throw give 3 pieces.
        assertEquals(3, out.split("call threw MissingSubroutineRuntimeException", -1).length, out);
    }
}

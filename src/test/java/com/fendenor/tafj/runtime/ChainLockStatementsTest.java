package com.fendenor.tafj.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendenor.tafj.ProjectJvm;

/**
 * CHAIN, ENTER, LOCK / UNLOCK, NAP, INPUTNULL, OUT, DELETEU and saved lists, compiled with tcompile
 * and run with trun (src/test/resources/chainlock) on a new home.
 */
class ChainLockStatementsTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void compile() throws Exception {
        ProjectJvm.shippedConf(home);
        String[] c = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild",
                Paths.get("src/test/resources/chainlock").toAbsolutePath().toString());
        // The compiler's output is the message, so a failed compile shows why.
        assertEquals("0", c[0], c[1]);
    }

    private static String[] trun(String program) throws Exception {
        return ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", program);
    }

    /**
     * INPUTNULL, OUT, ENTER @V and CHAIN (the program that enters or chains goes no further); a second
     * session is refused execution lock 7 and the record DELETEU kept locked, and waits for lock 7.
     */
    @Test
    void chainEnterLocksNapInputnullOutAndDeleteu() throws Exception {
        String out = trun("CL.MAIN")[1];
        // ENTER and CHAIN leave the program, so "AFTER" must never be printed.
        assertTrue(out.contains("[][Y]\nOK\nENTERED\nLAST RUNS\n") && !out.contains("AFTER"), out);

        // CL.HOLD runs on another thread while CL.TRY runs, so the two sessions overlap.
        CompletableFuture<String[]> hold = CompletableFuture.supplyAsync(() -> {
            try {
                return trun("CL.HOLD");
            } catch (Exception e) {
                // The supplier cannot throw a checked exception, so it is wrapped.
                throw new IllegalStateException(e);
            }
        });
        String[] tried = trun("CL.TRY");
        assertEquals("0", tried[0], tried[1]);
        assertTrue(tried[1].contains("LOCK 7 REFUSED\nK LOCKED\nLOCK 7 TAKEN\n"), tried[1]);
        // get() waits for CL.HOLD to end; the second call returns the same result.
        assertTrue(hold.get()[1].contains("K DELETED\nHOLD DONE\n"), hold.get()[1]);
    }

    /** ENTER NAME takes the name as the program's. */
    @Test
    void enterAProgramName() throws Exception {
        String out = trun("CL.NAME")[1];
        assertTrue(out.contains("LAST RUNS\n") && !out.contains("AFTER"), out);
    }

    /** SAVE-LIST and WRITELIST make &SAVEDLISTS& on a new database; GETLIST and GET-LIST read the lists back. */
    @Test
    void savedListsOnANewDatabase() throws Exception {
        String[] r = trun("CL.LISTS");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("GETLIST K1,K2,\nWRITELIST X1,X2,\nGET-LIST K1,K2,\n"), r[1]);
    }
}

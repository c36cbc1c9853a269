package com.fendenor.tafj.dbtools;

import com.fendenor.tafj.ProjectJvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * DBTools' LOAD-DATA -cs (change set) as a user meets it, on a copy of the shipped home (H2): F.USER,
 * F.LANGUAGE, F.RELEASE.DATA and F.FILE.CONTROL are loaded first (LOAD-DATA -lr of
 * src/test/resources/dbtools/changeset/setup), then a record and an F.FILE.CONTROL record are loaded
 * with -cs from the console's -s mode and from the DBTOOLS routine.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ChangeSetLoadTest {

    /**
     * Absolute, so the path passed to the child JVM does not depend on that JVM's working
     * directory.
     */
    private static final Path DATA = Paths.get("src/test/resources/dbtools/changeset").toAbsolutePath();

    Path home;

    private String[] console(String... args) throws Exception {
        return ProjectJvm.dbtoolsConsole(home, args);
    }

    private String[] dbtools(String... args) throws Exception {
        // The six fixed arguments name the routine and log in as the user dbtoolsUser added. The
        // test's own arguments follow from index 6.
        String[] all = new String[args.length + 6];
        System.arraycopy(new String[] { "DBTOOLS", "-u", "dbtest", "-p", "Secret#123", "-out" }, 0, all, 0, 6);
        System.arraycopy(args, 0, all, 6, args.length);
        return ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", all);
    }

    @BeforeAll
    void setUp(@TempDir Path home) throws Exception {
        this.home = home;
        ProjectJvm.shippedConf(home);
        ProjectJvm.dbtoolsUser(home);
        // The -cs loads below depend on these setup tables. Asserting the F.RELEASE.DATA INIT line
        // stops the class here if the setup load did not reach it.
        String[] setup = console("LOAD-DATA", "-lr", DATA.resolve("setup").toString());
        assertTrue(setup[1].contains("loaded in the table : F.RELEASE.DATA record Id : INIT"), setup[1]);
    }

    @Test
    void aRecordGoesToItsNauTableThroughCreateInauRecordsFromTheConsole() throws Exception {
        String[] r = console("LOAD-DATA", "-cs", DATA.resolve("F.CURRENCY-USD").toString());
        // the console's -s mode ends without an exception after the load's last line
        assertEquals("0", r[0], r[1]);
        assertFalse(r[1].contains("Exception"), r[1]);
        assertTrue(r[1].contains("File loaded using T24 API (CREATE.INAU.RECORDS) in table : F.CURRENCY record Id : USD"), r[1]);
        // -cs leaves the record unauthorised, so it is looked for in the #NAU table, not in
        // F_CURRENCY.
        String[] nau = dbtools("SQL", "SELECT RECID, XMLRECORD FROM \"F_CURRENCY#NAU\"");
        assertTrue(nau[1].contains("USD US Dollar \n1rows selected"), nau[1]);
    }

    @Test
    void aFileControlRecordMakesTheFileAndItsNauAndHisFilesFromDbtools() throws Exception {
        String[] r = dbtools("LOAD-DATA", "-cs", DATA.resolve("F.FILE.CONTROL-ACME.ITEMS").toString());
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("Creating files in T24 for table : ACME.ITEMS"), r[1]);
        // LIKE with ORDER BY gives the three tables in a fixed order, so the output can be matched
        // as one string.
        String[] files = dbtools("SQL", "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'F_ACME%' ORDER BY TABLE_NAME");
        assertTrue(files[1].contains("F_ACME_ITEMS \nF_ACME_ITEMS#HIS \nF_ACME_ITEMS#NAU \n3rows selected"), files[1]);
    }
}

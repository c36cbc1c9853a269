/*
 * setUp runs once for the class: it copies the shipped config into a temporary home, adds a
 * DBTools user and compiles the BASIC sources. Each test then runs trun in a child JVM through
 * ProjectJvm.run and checks the returned exit code text and output. All tests share that one home,
 * with its database and its log/database.log.
 */
package com.fendenor.tafj.dbtools;

import com.fendenor.tafj.ProjectJvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DBTOOLS routine as a user meets it, on a copy of the shipped home (H2) with a DBTools user
 * added by DBToolsUserManager: from trun, from a BASIC CALL with a variable and from a BASIC
 * EXECUTE ... CAPTURING (src/test/resources/dbtools, compiled by tcompile).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DBToolsRoutineTest {

    /**
     * The relative path is made absolute before it goes to the child JVM.
     */
    private static final Path SOURCES = Paths.get("src/test/resources/dbtools");

    Path home;

    /**
     * The -D setting naming the source directory is put first, ahead of the caller's arguments.
     */
    private String[] run(String mainClass, String... args) throws Exception {
        String[] all = new String[args.length + 1];
        all[0] = "-Dtemn.tafj.directory.basic=" + SOURCES.toAbsolutePath();
        System.arraycopy(args, 0, all, 1, args.length);
        return ProjectJvm.run(home, mainClass, all);
    }

    /**
     * Because the lifecycle is per class, this injected directory serves every test, so it is kept
     * in the field.
     */
    @BeforeAll
    void setUp(@TempDir Path home) throws Exception {
        this.home = home;
        Files.createDirectories(home.resolve("conf"));
        Files.copy(Paths.get("home/conf/tafj.properties"), home.resolve("conf/tafj.properties"));
        // The user must exist before the tests sign in with -u dbtest.
        ProjectJvm.dbtoolsUser(home);
        // The exit code comes back as text, so "0" is compared as a string.
        String[] compiled = run("com.fendenor.tafj.compiler.tcompile", "-mavenbuild", SOURCES.toAbsolutePath().toString());
        assertEquals("0", compiled[0], compiled[1]);
    }

    @Test
    void helpAndSetupAnswer() throws Exception {
        String[] help = run("com.fendenor.tafj.runtime.trun", "DBTOOLS", "-u", "dbtest", "-p", "Secret#123", "-out", "help");
        assertEquals("0", help[0], help[1]);
        assertTrue(help[1].contains("HELP command Type help to display the available commands"), help[1]);
        String[] setup = run("com.fendenor.tafj.runtime.trun", "DBTOOLS", "-u", "dbtest", "-p", "Secret#123", "-out", "setup");
        assertEquals("0", setup[0], setup[1]);
        // the settings a console starts with
        assertTrue(setup[1].contains("MAX ROW RETRIEVED(SQL/JQL) 200 \nMAX RECORDS PER PAGE 20 \n"), setup[1]);
    }

    @Test
    void aWrongPasswordRunsNoCommand() throws Exception {
        // If the SQL ran, its output would show RAN, so its absence shows that the bad password
        // stopped every command.
        String[] r = run("com.fendenor.tafj.runtime.trun", "DBTOOLS", "-u", "dbtest", "-p", "Wrong#123", "-out", "SQL", "SELECT", "'RAN'", "AS", "R");
        assertTrue(r[1].contains("The username or password is incorrect, 1 unsuccessfull attempts"), r[1]);
        assertTrue(r[1].contains("Missing user credentials, please setup a valid user"), r[1]);
        assertFalse(r[1].contains("RAN"), r[1]);
    }

    @Test
    void basicCallsDbtoolsWithAVariable() throws Exception {
        // DBT.CALL was compiled in setUp.
        String[] r = run("com.fendenor.tafj.runtime.trun", "DBT.CALL");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("RECID \nC1 \nC2 \n2rows selected \nDONE"), r[1]);
    }

    @Test
    void basicExecutesDbtoolsCapturingItsOutput() throws Exception {
        String[] r = run("com.fendenor.tafj.runtime.trun", "DBT.EXEC");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("CAPTURED RECID ,E1 ,E2 ,2rows selected\n"), r[1]);
    }

    @Test
    void aLoggedErrorShowsNoPassword() throws Exception {
        // a mistyped command name is logged as an error with the arguments, the password masked
        // there and in the thread name that the line shows
        run("com.fendenor.tafj.runtime.trun", "DBTOOLS", "-u", "dbtest", "-p", "Secret#123", "-out", "NOSUCH");
        // The log is read after the child has finished, so the error line is already written.
        String log = new String(Files.readAllBytes(home.resolve("log/database.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains("command name provided:-u dbtest -p **** -out NOSUCH"), log);
        assertFalse(log.contains("Secret#123"), log);
    }
}

package com.fendenor.tafj.jql;

import com.fendenor.tafj.ProjectJvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * JQL on dictionary fields as a user meets it, on the shipped home's H2 database (the PostgreSQL
 * variant names another): BASIC programs (src/test/resources/dictview) compiled by tcompile and run
 * by trun write the dictionary items and the F.STANDARD.SELECTION definitions of two files, EXECUTE
 * CREATE-VIEW (or DBTools' JQL CREATE-VIEW makes the view), and select with and by the fields through
 * the view.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DictionaryViewTest {

    /**
     * Relative to the working folder.
     */
    private static final Path SOURCES = Paths.get("src/test/resources/dictview");

    Path home;

    /** The temn.tafj.jdbc.* lines that replace the shipped ones; none keeps H2. */
    List<String> jdbcSettings() {
        // An empty list keeps the shipped H2 lines; a variant returns its own lines, which replace
        // them.
        return Collections.emptyList();
    }

    private String[] run(String mainClass, String... args) throws Exception {
        String[] all = new String[args.length + 1];
        // Prepended to every run, e.g. run(trun, "DICT.VIEW") passes
        // "-Dtemn.tafj.directory.basic=<abs dictview>", "DICT.VIEW".
        all[0] = "-Dtemn.tafj.directory.basic=" + SOURCES.toAbsolutePath();
        System.arraycopy(args, 0, all, 1, args.length);
        return ProjectJvm.run(home, mainClass, all);
    }

    @BeforeAll
    void compile(@TempDir Path home) throws Exception {
        this.home = home;
        List<String> settings = jdbcSettings();
        List<String> conf = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("home/conf/tafj.properties"))) {
            // With no replacement settings every line is kept; otherwise the shipped
            // temn.tafj.jdbc.* lines are dropped.
            if (settings.isEmpty() || !line.startsWith("temn.tafj.jdbc.")) {
                conf.add(line);
            }
        }
        // The replacements go at the end of the file.
        conf.addAll(settings);
        Files.createDirectories(home.resolve("conf"));
        Files.write(home.resolve("conf/tafj.properties"), conf);
        ProjectJvm.dbtoolsUser(home);
        String[] compiled = run("com.fendenor.tafj.compiler.tcompile", "-mavenbuild", SOURCES.toAbsolutePath().toString());
        assertEquals("0", compiled[0], compiled[1]);
        // The dictionaries are written once here for all tests; only the output is checked.
        String[] files = run("com.fendenor.tafj.runtime.trun", "DICT.FILE");
        assertTrue(files[1].contains("FILES MADE"), files[1]);
    }

    @Test
    void selectWithAndByOnDictionaryFieldsThroughTheView() throws Exception {
        String[] r = run("com.fendenor.tafj.runtime.trun", "DICT.VIEW");
        assertEquals("0", r[0], r[1]);
        // CREATE-VIEW is the program's first database action
        assertTrue(r[1].contains("VIEWS 1\n"), r[1]);
        // WITH on a text field; BY a text field, then the id
        assertTrue(r[1].contains("IDS K1 K3\nIDS K2 K1 K3 K4\n"), r[1]);
        // AMOUNT is numeric (attribute 31 = 101): 9 is not above 20, 25 sorts before 100
        assertTrue(r[1].contains("IDS K3 K1\n"), r[1]);
        // an empty field is NULL in the view; a single-valued column holds the first value only
        assertTrue(r[1].contains("IDS K4\nIDS\n"), r[1]);
    }

    @Test
    void dbtoolsCreateViewMakesTheViewOfAStandardSelectionRecord() throws Exception {
        // Y is the file whose view is made; the next command selects through it as F.Y.
        String[] r = run("com.fendenor.tafj.runtime.trun", "DBTOOLS", "-u", "dbtest", "-p", "Secret#123", "-out", "JQL", "CREATE-VIEW", "Y");
        assertTrue(r[1].contains("Creating Views  : Y \nTotal processed : 1 \n"), r[1]);
        r = run("com.fendenor.tafj.runtime.trun", "DBTOOLS", "-u", "dbtest", "-p", "Secret#123", "-out", "JQL", "SELECT", "F.Y", "WITH", "CITY", "EQ", "PARIS");
        assertTrue(r[1].contains(" 2 Records selected"), r[1]);
    }

    @Test
    void anEnqTransFieldBecomesAJoinedFieldOfTheView() throws Exception {
        String[] r = run("com.fendenor.tafj.runtime.trun", "VIEW.ENQ");
        assertEquals("0", r[0], r[1]);
        // SUBR("ENQ.TRANS",n,FILE,field,key): the key of F.X is @ID of F.Z
        assertTrue(r[1].contains("VIEWS 2\nXCITY\nLONDON\n"), r[1]);
    }

    @Test
    void aFileWithoutDefinitionsGetsNoViewAndTheConsoleStillPrints() throws Exception {
        String[] r = run("com.fendenor.tafj.runtime.trun", "VIEW.NONE");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("VIEWS 0\n"), r[1]);
        // DBTOOLS without -out prints on System.out, which CREATE-VIEW gave back
        assertTrue(r[1].contains("COUNT(*)|\n1"), r[1]);
    }
}

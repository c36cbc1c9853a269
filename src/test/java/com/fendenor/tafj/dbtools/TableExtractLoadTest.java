/*
 * setUp runs once: it compiles the extract programs and runs EXL.MAKE, which fills the table
 * F.EXL. The tests extract F.EXL through the console, and some reload it and compare the output of
 * EXL.SHOW with RECORDS. All tests share that home and table, so a test that deletes and reloads
 * the rows leaves them as reloaded for the others.
 */
package com.fendenor.tafj.dbtools;

import com.fendenor.tafj.ProjectJvm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * EXTRACT-TABLE and LOAD-DATA through DBToolsConsole -s on a copy of the shipped home (H2), on a
 * table of three records with multi-values and sub-values made and shown by the BASIC programs in
 * src/test/resources/dbtools/extract.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TableExtractLoadTest {

    private static final Path SOURCES = Paths.get("src/test/resources/dbtools/extract");
    /**
     * This is the text that EXL.SHOW must contain after a reload.
     */
    private static final String RECORDS = "K1=ONE^A]B\\C^Z\nK2=TWO^D\\E^^LAST\nK3=THREE]3V^F\n";

    Path home;

    /**
     * Each console call must exit with "0", so a failing command stops the test at that call.
     */
    private String dbtools(String... command) throws Exception {
        String[] r = ProjectJvm.dbtoolsConsole(home, command);
        assertEquals("0", r[0], r[1]);
        return r[1];
    }

    @BeforeAll
    void setUp(@TempDir Path home) throws Exception {
        this.home = home;
        ProjectJvm.shippedConf(home);
        ProjectJvm.dbtoolsUser(home);
        String[] compiled = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild", SOURCES.toAbsolutePath().toString());
        assertEquals("0", compiled[0], compiled[1]);
        String[] made = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "EXL.MAKE");
        assertTrue(made[1].contains("MADE"), made[1]);
    }

    @Test
    void extractThenLoadGivesTheRecordsBackFromFilesAndFromADirectory() throws Exception {
        // Each mode extracts into its own directory, so the second pass cannot read the first
        // pass's files.
        for (String mode : new String[] { "-f", "-d" }) {
            String dir = home.resolve("extract" + mode).toString();
            dbtools("EXTRACT-TABLE", mode, "F.EXL", dir);
            // Three deleted rows show the table is empty, so the following load must restore every
            // record from the files.
            assertTrue(dbtools("SQL", "DELETE", "FROM", "F_EXL").contains("3 row(s) deleted"));
            dbtools("LOAD-DATA", "-lr", mode, dir);
            assertTrue(ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "EXL.SHOW")[1].contains(RECORDS), mode);
        }
    }

    @Test
    void extractingTwiceGivesTheSameFiles() throws Exception {
        Path dir = home.resolve("twice");
        dbtools("EXTRACT-TABLE", "F.EXL", dir.toString());
        // The K2 file from the first extract is compared byte for byte with the file the second
        // extract writes into the same directory.
        byte[] first = Files.readAllBytes(dir.resolve("F.EXL-K2"));
        dbtools("EXTRACT-TABLE", "F.EXL", dir.toString());
        assertArrayEquals(first, Files.readAllBytes(dir.resolve("F.EXL-K2")));
    }

    @Test
    void splitPutsEachAttributeOnItsOwnLine() throws Exception {
        Path dir = home.resolve("split");
        dbtools("EXTRACT-TABLE", "-split", "F.EXL", dir.toString());
        // K2 is TWO^D\E^^LAST in RECORDS; split at ^ it gives four lines, TWO, D\E, an empty line
        // and LAST, which is what the checks expect.
        List<String> lines = Files.readAllLines(dir.resolve("F.EXL-K2"), StandardCharsets.UTF_8);
        assertEquals(4, lines.size(), lines.toString());
        assertEquals("TWO", lines.get(0));
        assertEquals("", lines.get(2));
        assertTrue(lines.get(3).startsWith("LAST"), lines.toString());
    }

    @Test
    void loadingADictionaryItemIntoANewFilePutsItInTheDictionary() throws Exception {
        // The file name F.EXL.NEW-CITY should give the dictionary table D_F_EXL_NEW and the item
        // CITY, which the query below checks.
        Path item = home.resolve("dict/F.EXL.NEW-CITY");
        Files.createDirectories(item.getParent());
        Files.write(item, "D\n1\n".getBytes(StandardCharsets.UTF_8));
        dbtools("LOAD-DATA", "-lr", "-dict", item.toString());
        String out = dbtools("SQL", "SELECT RECID FROM D_F_EXL_NEW");
        assertTrue(out.contains("CITY"), out);
    }
}

package com.fendenor.tafj.jql;

import com.fendenor.tafj.ProjectJvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JQL as a user meets it: a BASIC program (src/test/resources/jql/JQL.TEST.b) compiled by
 * tcompile and run by trun on a copy of the shipped home (H2) EXECUTEs CREATE-FILE, SSELECT ... WITH
 * ... BY-DSND, COUNT and DELETE-FILE; another (JQL.BSELECT.b) BSELECTs through a view.
 */
class JqlBasicProgramTest {

    private static final Path SOURCES = Paths.get("src/test/resources/jql");

    @TempDir
    Path home;

    private String[] run(String mainClass, String... args) throws Exception {
        String[] all = new String[args.length + 1];
        all[0] = "-Dtemn.tafj.directory.basic=" + SOURCES.toAbsolutePath();
        System.arraycopy(args, 0, all, 1, args.length);
        return ProjectJvm.run(home, mainClass, all);
    }

    @Test
    void programExecutesJqlOnItsOwnFile() throws Exception {
        Files.createDirectories(home.resolve("conf"));
        Files.copy(Paths.get("home/conf/tafj.properties"), home.resolve("conf/tafj.properties"));

        String[] compiled = run("com.fendenor.tafj.compiler.tcompile", "-mavenbuild", SOURCES.toAbsolutePath().toString());
        assertEquals("0", compiled[0], compiled[1]);

        String[] r = run("com.fendenor.tafj.runtime.trun", "JQL.TEST");
        assertEquals("0", r[0], r[1]);
        // only the A... ids, highest first; COUNT reports 3 in its message and its return code
        assertTrue(r[1].contains("ID A3\nID A1\nCOUNT "), r[1]);
        assertTrue(r[1].contains("3 Records counted 3\nF.JQL GONE"), r[1]);

        // BSELECT (JQL.BSELECT.b): the field's values, none when no record matches, and a query that
        // fails stops the program with its cause instead of reading as a list
        r = run("com.fendenor.tafj.runtime.trun", "JQL.BSELECT");
        assertTrue(r[1].contains("VALUES PARIS\nVALUES\n"), r[1]);
        assertTrue(r[1].contains("Column \"TOWN\" not found"), r[1]);
        assertEquals("1", r[0], r[1]);
    }
}

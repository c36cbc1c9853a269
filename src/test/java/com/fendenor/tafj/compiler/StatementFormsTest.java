package com.fendenor.tafj.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendenor.tafj.ProjectJvm;

/**
 * Statement forms compiled with tcompile and run with trun as the README says: the BASIC sources of
 * src/test/resources/statements are compiled in one run, each program then prints what its forms did.
 */
class StatementFormsTest {

    private static final Path SOURCES = Paths.get("src/test/resources/statements");

    @TempDir
    static Path home;

    private static String compileOutput;

    @BeforeAll
    static void compile() throws Exception {
        ProjectJvm.shippedConf(home);
        String[] c = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild", SOURCES.toAbsolutePath().toString());
        compileOutput = c[1];
        assertEquals("0", c[0], c[1]);
    }

    /** what FORMS.STMTS printed; it runs once for the two tests that read it */
    private static String stmts;

    private static synchronized String stmts() throws Exception {
        if (stmts == null) {
            stmts = trun("FORMS.STMTS");
        }
        return stmts;
    }

    private static String trun(String... program) throws Exception {
        String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", program);
        assertEquals("0", r[0], r[1]);
        return r[1];
    }

    /** what each program of the tests below printed; each runs once */
    private static final Map<String, String> runs = new HashMap<>();

    /** FORMS.OS runs in the spool folder (temn.tafj.runtime.directory.current), where its OS files go */
    private static synchronized String once(String program) throws Exception {
        if (!runs.containsKey(program)) {
            Path spool = Files.createDirectories(home.resolve("spool"));
            runs.put(program, trun("-Dtemn.tafj.runtime.directory.current=" + spool, program));
        }
        return runs.get(program);
    }

    /** WRITE last in a FOR loop, then READ of every record; DELETE last before REPEAT; END CASE, END, RETURN, label. */
    @Test
    void aStatementWithThenElseLastInABlockIsKept() throws Exception {
        assertFalse(compileOutput.contains("unexpected AST node"), compileOutput);
        assertTrue(trun("FORMS.BLOCKS").contains("R1R2R3\nGONE\nK2 GONE\n--R3\nCTS\n"));
    }

    /** X[2,3] = ..., X[P,L] = ..., X[3] = ... (the last three), X[1] = ... (the last one), past the end. */
    @Test
    void substringAssignmentsReplaceTheirCharacters() throws Exception {
        String out = trun("FORMS.SUBSTR");
        assertTrue(out.contains("aXYZefgh|abc--fgh|abcdeab|abcdefgQ|abc  Z\n"), out);
    }

    /** SETINDEX, WAKE before PAUSE, HEADINGE (COLLECTDATA: the next test). */
    @Test
    void wakeSetindexCollectdataAndHeadingeRun() throws Exception {
        String out = stmts();
        assertTrue(out.contains("SETINDEX 0\n") && out.contains("WOKEN 1\n"), out);
        assertTrue(out.contains("\fTHE TITLE\n") || out.contains("\f\nTHE TITLE\n"), out);
    }

    /**
     * The same program's EXECUTE "FORMS.CHILD" PASSDATA ... CAPTURING OUT RETURNING LENGTH: variables named
     * like keywords, the child's COLLECTDATA gets the data and its output is captured.
     */
    @Test
    void capturingAVariableNamedLikeAKeyword() throws Exception {
        assertTrue(Files.readString(home.resolve("data/java/com/fendenor/t24/FORMS_STMTS_cl.java"), StandardCharsets.UTF_8)
                .contains("EXECUTE(\"FORMS.CHILD\", _OUT, null, null, \"handed on\", null, _LENGTH);"));
        assertTrue(stmts().contains("CAPTURED handed on\n"), stmts());
    }

    /** $INSERT and COM before PROGRAM; COM /NAME/ shared with a subroutine that names it COMMON. */
    @Test
    void comAndAnInsertBeforeTheHeader() throws Exception {
        assertTrue(trun("FORMS.COM").contains("a1b2c3\n"));
    }

    /** A component as ComponentRawParser writes it: $INSERT and COM/NAME/ first, PUBLIC_PROPERTY without [n]. */
    @Test
    void componentDeclarationsAsTheGeneratorWritesThem() throws Exception {
        try (var files = Files.list(home.resolve("data/java/com/fendenor/t24"))) {
            Path cmp = files.filter(p -> p.getFileName().toString().startsWith("component_FormsCmp_")).findFirst().orElseThrow();
            String java = Files.readString(cmp, StandardCharsets.UTF_8);
            assertTrue(java.contains("public jVar getCounter()") && java.contains("public jVar setCounter(Object value)")
                    && java.contains("public jVar getSharedA()"), java);
            assertTrue(Files.isRegularFile(home.resolve("data/classes/com/fendenor/t24/"
                    + cmp.getFileName().toString().replace(".java", ".class"))));
        }
    }

    /** DIM of a dimensioned array with fewer elements keeps the last one that still fits. */
    @Test
    void redimToFewerElementsKeepsTheLastElement() throws Exception {
        String out = trun("FORMS.REDIM");
        assertTrue(out.contains("REDIM four|five\n"), out);
    }

    /** 1. OSWRITE, OSREAD, OSBWRITE through OSOPEN, OSCLOSE, OSDELETE. */
    @Test
    void osFilesAreWrittenReadAndDeleted() throws Exception {
        assertTrue(once("FORMS.OS").contains("READ hello\nBWRITE Jello\nDELETED\n"), once("FORMS.OS"));
    }

    /** OSREAD gives back the field and value marks that OSWRITE wrote. */
    @Test
    void osreadKeepsTheMarksOfOswrite() throws Exception {
        assertTrue(once("FORMS.OS").contains("MARKS 22\n"), once("FORMS.OS"));
    }

    /** OSBREAD with a length past the end of the file gives the bytes from the offset up to the end. */
    @Test
    void osbreadPastTheEndGivesTheRestOfTheFile() throws Exception {
        assertTrue(once("FORMS.OSB").contains("BREAD [ello]\n"), once("FORMS.OSB"));
    }

    /** READSEQ in a one-byte encoding other than ISO-8859-1 steps one byte per character to the next line. */
    @Test
    void readseqInAOneByteEncodingReadsTheNextLine() throws Exception {
        Path spool = Files.createDirectories(home.resolve("spool"));
        String out = trun("-Dtemn.tafj.runtime.directory.current=" + spool, "-Dtemn.tafj.runtime.ud.encoding=windows-1252", "FORMS.SEQ");
        assertTrue(out.contains("SEQ ab|cd\n"), out);
    }

    /** READSEQ in UTF-16BE leaves the byte-order mark at the start of the file out of the first line. */
    @Test
    void readseqInUtf16LeavesOutTheByteOrderMark() throws Exception {
        Path spool = Files.createDirectories(home.resolve("spool"));
        Files.write(spool.resolve("forms.seqbom.txt"), "\uFEFFab\ncd\n".getBytes(StandardCharsets.UTF_16BE));
        String out = trun("-Dtemn.tafj.runtime.directory.current=" + spool, "-Dtemn.tafj.runtime.ud.encoding=UTF-16BE", "FORMS.SEQBOM");
        assertTrue(out.contains("BOM ab|cd\n"), out);
    }

    /** 2. INS ... BEFORE A<2> and DEL A<2> (value and sub-value left out), INS ... BEFORE B<1,2>, DEL B<F,V>. */
    @Test
    void insAndDelWithPositionsLeftOut() throws Exception {
        assertTrue(once("FORMS.DYN").contains("a|b|c\na|c\ny]z\n"), once("FORMS.DYN"));
    }

    /** 3. READLIST FROM the list of SELECT ... TO, and of the default list. */
    @Test
    void readlistGivesTheSelectedIds() throws Exception {
        assertTrue(once("FORMS.LISTS").contains("LIST K1,K2\nDEFAULT K1,K2\n"), once("FORMS.LISTS"));
    }

    /** READNEXT of a SELECT ... TO list whose query fails (the file was deleted) is an error, not an empty list. */
    @Test
    void readnextOfAListWhoseQueryFailsIsAnError() throws Exception {
        String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "FORMS.SELGONE");
        assertEquals("1", r[0], r[1]);
        assertFalse(r[1].contains("NOTHING SELECTED"), r[1]);
    }

    /** 4. REPLACE with 1, 2 and 3 positions before the ';', INSERT with one. */
    @Test
    void replaceAndInsertWithPositionsLeftOut() throws Exception {
        assertTrue(once("FORMS.DYN").contains("a|z/a|b]z/a|z]c/a|z|b]c\n"), once("FORMS.DYN"));
    }

    /** 5. A bare BREAK leaves the FOR. */
    @Test
    void bareBreakLeavesTheLoop() throws Exception {
        assertTrue(once("FORMS.DYN").contains("BROKE 3\n"), once("FORMS.DYN"));
    }

    /** 6. Lists set by SELECT / SSELECT / SELECTE ... TO and RTNLIST, results of DYNTOXML, XMLTOXML, GETENV. */
    @Test
    void variablesSetByStatementsAndFunctions() throws Exception {
        assertTrue(once("FORMS.LISTS").contains("NEXT K1\nRTNLIST K1\nSELECTE K1\n"), once("FORMS.LISTS"));
        assertTrue(once("FORMS.DYN").contains("RESULTS 00 N=3 11\n"), once("FORMS.DYN"));
    }

    /** 7. PRINTER CLOSE ON 0 sends the report to the file driver's spool file at once. */
    @Test
    void printerCloseOnReachesTheSpoolFile() throws Exception {
        assertTrue(once("FORMS.OS").contains("SPOOL REPORT LINE\n"), once("FORMS.OS"));
    }
}

package com.fendenor.tafj.jql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.runtime.statements.jDB;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JQL through the runtime's EXECUTE on the H2 database of a copy of the shipped home: the file a
 * CREATE-FILE makes, its dictionary read while lexing (DICT_ITEM), COPY, SAMPLE into a numbered list
 * and CLEAR-FILE.
 */
class JqlH2Test {

    @TempDir
    Path home;

    private jDB db;
    private jSession session;

    /**
     * '^' stands for the field mark, so "SMITH^PARIS" is a record of two attributes.
     */
    private static jVar v(String s) {
        return jVarFactory.get(s.replace('^', ConstantsBasic.FM));
    }

    /** EXECUTE; returns {return code, message, selected count} */
    private String[] execute(String sentence) {
        // ids starts as an empty value; a null select list afterwards means the sentence made no
        // list and shows as "-".
        jVar message = jVarFactory.get(), ids = jVarFactory.get("");
        int rc = db.EXECUTE(jVarFactory.get(sentence), message, jVarFactory.get(), ids, jVarFactory.get(), jVarFactory.get(), jVarFactory.get());
        return new String[] { String.valueOf(rc), message.toString(), ids.getSelectList() == null ? "-" : String.valueOf(ids.getSelectList().size()) };
    }

    @Test
    void filesDictionariesCopyAndLists() throws Exception {
        Files.createDirectories(home.resolve("conf"));
        Files.copy(Paths.get("home/conf/tafj.properties"), home.resolve("conf/tafj.properties"));
        // The home is set before the system is reset and initialised, so the session works on the
        // temporary copy of the settings.
        System.setProperty("tafj.home", home.toString());
        TAFJSystem.getInstance().reset(true);
        TAFJSystem.init(new String[0], null);
        session = new jSession();
        try {
            db = session.getDB();
            assertEquals("0", execute("CREATE-FILE F.JQLH2")[0]);
            assertEquals("0", execute("CREATE-FILE DATA F.JQLH2.COPY")[0]);
            jVar file = jVarFactory.get(), dict = jVarFactory.get(), status = jVarFactory.get();
            assertEquals(0, db.OPEN(jVarFactory.get(""), jVarFactory.get("F.JQLH2"), file, status));
            assertEquals(0, db.OPEN(jVarFactory.get("DICT"), jVarFactory.get("F.JQLH2"), dict, status));
            assertEquals(0, db.WRITE(v("SMITH^PARIS"), file, jVarFactory.get("A1"), status, 0));
            assertEquals(0, db.WRITE(v("JONES^ROME"), file, jVarFactory.get("B2"), status, 0));
            // dictionary items: NAME (attribute 1), AMT (attribute 3, numeric: 101 in attribute 31)
            assertEquals(0, db.WRITE(v("D^1^^NAME^10L^S"), dict, jVarFactory.get("NAME"), status, 0));
            // "D^3^^AMT^10R^S" fills attributes 1 to 6; 25 more marks make 6 + 25 = 31, so "101"
            // lands in attribute 31.
            assertEquals(0, db.WRITE(v("D^3^^AMT^10R^S" + "^".repeat(25) + "101"), dict, jVarFactory.get("AMT"), status, 0));

            // the lexer reads NAME and AMT as dictionary items: the view's columns, AMT compared as a number
            JQLtoSQLResult r = new JQL2SQLCompiler(session).doIt("SSELECT F.JQLH2 WITH NAME EQ \"SMITH\" AND AMT > 10 BY-DSND AMT");
            // The dictionary makes the query run on the view; AMT and its value are both converted
            // to double, and RECID is always the last sort key.
            assertEquals("SELECT RECID FROM \"V_F_JQLH2\" WHERE (\"NAME\" = ? AND  CONVERT(NVL2(\"AMT\" , \"AMT\" ,NULL), double)  >  CONVERT(?, double) )"
                    + " ORDER BY  CONVERT(NVL2(\"AMT\" , \"AMT\" ,NULL), double)  DESC, RECID", r.getPropertyS("SQLStatement"));
            // Values are bound in order of appearance; 10 stays text and is converted only in SQL.
            assertEquals(Arrays.asList("SMITH", "10"), r.JQLValue);
            // BSELECT: the dictionary item after the value is a field to read, not a value
            r = new JQL2SQLCompiler(session).doIt("BSELECT F.JQLH2 WITH @ID EQ \"A1\" NAME");
            assertEquals("SELECT RECID FROM \"F_JQLH2\" WHERE RECID = ?", r.getPropertyS("SQLStatement"));
            assertEquals(Arrays.asList("A1"), r.JQLValue);
            assertEquals("Y", r.getPropertyS("bselectOption"));

            // COPY of one record under a new key
            execute("COPY FROM F.JQLH2 TO F.JQLH2.COPY A1,Z9");
            jVar copy = jVarFactory.get(), rec = jVarFactory.get();
            assertEquals(0, db.OPEN(jVarFactory.get(""), jVarFactory.get("F.JQLH2.COPY"), copy, status));
            assertEquals(0, db.READ(rec, copy, jVarFactory.get("Z9"), status));
            assertEquals("SMITH" + ConstantsBasic.FM + "PARIS", rec.toString());

            // Index 2 is the selected count: SAMPLE 1 keeps one of the two records, and TO 4 saves
            // it as list 4.
            assertEquals("1", execute("SELECT F.JQLH2 SAMPLE 1 TO 4")[2]);
            assertEquals(1, session.getSelectList(4).getSelectList().size());
            // Two records were written; COUNT returns the number counted as its return code.
            assertEquals("2", execute("COUNT F.JQLH2")[0]);
            execute("CLEAR-FILE F.JQLH2");
            String[] count = execute("COUNT F.JQLH2");
            assertEquals("0", count[0]);
            assertTrue(count[1].contains("No Records counted"), count[1]);
        } finally {
            // The session is released even when an assertion fails.
            session.release();
        }
    }
}

/*
 * Checks how JQL sentences translate to H2 SQL with no database behind them. Each test passes a
 * sentence to jql() and reads the result: the SQL text from the SQLStatement property, the bind
 * values in JQLValue in order, the verb code, and options such as sample, saveList, tableType or
 * the COPY options. One test instead calls jSystem.parseITypeDef with proxy connection objects. No
 * test shares state with another.
 */
package com.fendenor.tafj.jql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.specific.H2Specific;

import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * JQL2SQL without a database: jQLLexer, jQLParser and jQLWalker turn a sentence into SQL for the
 * H2 dialect, with the values as bind parameters. Without a connection there is no VOC and no
 * dictionary, so file names are converted and fields stay plain identifiers.
 */
class JqlTranslationTest {

    /**
     * Each call builds a new compiler, so nothing one sentence sets carries into the next; the
     * dialect object is built without a connection.
     */
    private static JQLtoSQLResult jql(String sentence) throws Exception {
        return new JQL2SQLCompiler(null, null, new H2Specific(null)).doIt(sentence);
    }

    private static String sql(JQLtoSQLResult r) {
        return r.getPropertyS("SQLStatement");
    }

    @Test
    void selectWithConditionsSortAndSample() throws Exception {
        // Traced: the file name's dots become underscores and its $ becomes #, 'AB...' binds as
        // AB%, # reads as <>, 7 binds as the text 7, and SAMPLE 5 both adds ROWNUM <= 5 after the
        // bracketed conditions and sets the sample property.
        JQLtoSQLResult r = jql("SSELECT FBNK.X$NAU WITH @ID LIKE 'AB...' AND @ID # \"ABZ\" OR @ID = 7 BY-DSND @ID SAMPLE 5");
        assertEquals(26, r.verbCode);
        assertEquals("SELECT RECID FROM \"FBNK_X#NAU\" WHERE (((RECID LIKE ? AND RECID <> ?) OR RECID = ?)) and ROWNUM <= 5 ORDER BY RECID DESC", sql(r));
        assertEquals(Arrays.asList("AB%", "ABZ", "7"), r.JQLValue);
        assertEquals("5", r.getPropertyS("sample"));
        assertEquals("FBNK.X$NAU", r.getPropertyS("J4FileName"));
    }

    @Test
    void wordAndSymbolOperatorsReadAlike() throws Exception {
        // Each word operator has a symbol twin (GE with =>, NE with <>), so the two sentences must
        // give the same SQL text.
        String words = sql(jql("COUNT F.TEST WITH @ID GE 5 AND @ID LE 9 AND @ID NE 7 AND @ID GT 1 AND @ID LT 99 AND @ID EQ 6"));
        assertEquals(words, sql(jql("COUNT F.TEST WITH @ID => 5 AND @ID <= 9 AND @ID <> 7 AND @ID > 1 AND @ID < 99 AND @ID = 6")));
        assertTrue(words.startsWith("SELECT COUNT(*) FROM \"F_TEST\" WHERE "), words);
        assertTrue(words.contains("RECID >= ?") && words.contains("RECID <= ?") && words.contains("RECID <> ?"), words);
    }

    @Test
    void idListsEmptyValuesWildcardsAndSavedLists() throws Exception {
        // Quoted values after the file name become an IN list on RECID, and TO 3 keeps the result
        // in list 3.
        JQLtoSQLResult r = jql("SELECT F.TEST \"A1\" 'B2' TO 3");
        assertEquals("SELECT RECID FROM \"F_TEST\" WHERE RECID IN (?, ?)", sql(r));
        assertEquals(Arrays.asList("A1", "B2"), r.JQLValue);
        assertTrue(r.getPropertyB("saveList"));
        assertEquals(3, r.getPropertyI("saveInList"));

        // An empty value becomes IS NULL and binds nothing, which is why only two values remain;
        // [X] matches X anywhere (%X%), and ^ in UNLIKE matches one character (_).
        r = jql("SELECT F.TEST WITH @ID = \"\" OR @ID = \"[X]\" OR @ID UNLIKE \"A^C\"");
        assertEquals("SELECT RECID FROM \"F_TEST\" WHERE ((RECID IS NULL OR RECID LIKE ?) OR RECID NOT LIKE ?)", sql(r));
        assertEquals(Arrays.asList("%X%", "A_C"), r.JQLValue);
    }

    @Test
    void operatorOnTheRecordId() throws Exception {
        JQLtoSQLResult r = jql("SELECT F.TEST = \"A...\"");
        assertEquals("SELECT RECID FROM \"F_TEST\" WHERE RECID LIKE ?", sql(r));
        assertEquals(Arrays.asList("A%"), r.JQLValue);
    }

    @Test
    void evalOperandBeforeAnd() throws Exception {
        // EVAL's quoted text goes into the SQL as written, unquoted, while the plain field CITY
        // becomes a quoted identifier; each operand alone means IS NOT NULL.
        assertEquals("SELECT RECID FROM \"F_TEST\" WHERE (NAME IS NOT NULL AND \"CITY\" IS NOT NULL)",
                sql(jql("SELECT F.TEST WITH EVAL \"NAME\" AND CITY")));
    }

    @Test
    void fileVerbs() throws Exception {
        // The dotted verb CREATE.FILE reads like CREATE-FILE, and TYPE=XML gives a RECID key
        // column plus an XMLRECORD column.
        JQLtoSQLResult r = jql("CREATE.FILE DATA F.NEW TYPE=XML");
        assertEquals(5, r.verbCode);
        assertEquals(TableType.TWO_COLUMN_XML, r.getProperty("tableType"));
        assertTrue(r.getPropertyB("isData"));
        assertEquals("CREATE TABLE \"F_NEW\" (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD VARCHAR)", sql(r));
        assertEquals(TableType.DIRECTORY, jql("CREATE-FILE F.DIR TYPE=UD").getProperty("tableType"));

        // DICT puts the D_ prefix on the table name; CLEAR-FILE empties the table with TRUNCATE
        // rather than dropping it.
        r = jql("DELETE-FILE DICT F.NEW");
        assertEquals(9, r.verbCode);
        assertTrue(r.getPropertyB("isDict"));
        assertEquals("DROP TABLE \"D_F_NEW\"", sql(r));
        assertEquals("TRUNCATE TABLE \"F_NEW\"", sql(jql("CLEAR-FILE F.NEW")));

        // DICT before the source sets sourceDict only, the comma-joined keys form the first key
        // group, and the destination name keeps its dots.
        r = jql("COPY FROM DICT F.A TO F.B K1,K2 OVERWRITING DELETING");
        jQLOptionCopy o = (jQLOptionCopy) r.getProperty("copy.options");
        assertTrue(o.sourceDict && o.overwriting && o.deleting);
        assertFalse(o.targetDict || o.all);
        assertEquals(Arrays.asList("K1", "K2"), Arrays.asList(o.fields.get(0)));
        assertEquals("F.B", r.getPropertyS("J4FileName_dest"));
    }

    /** An I-descriptor's TRIM gets its default arguments before its own closing bracket. */
    @Test
    void iDescriptorTrimIsPaddedAtItsOwnBracket() throws Exception {
        // Every call on the metadata proxy answers the H2 driver name, and every call on the
        // connection proxy answers that metadata object, except isNonSQLDB, which answers false.
        ClassLoader l = getClass().getClassLoader();
        Object md = Proxy.newProxyInstance(l, new Class[] { DatabaseMetaData.class }, (p, m, a) -> "H2 JDBC Driver");
        T24JDBCConnection c = (T24JDBCConnection) Proxy.newProxyInstance(l, new Class[] { T24JDBCConnection.class },
                (p, m, a) -> m.getName().equals("isNonSQLDB") ? Boolean.FALSE : md);
        // Traced: in TRIM(a:b) the defaults null and 'R' follow the whole concatenation, while in
        // TRIM(a):b they close the TRIM around the first field and the concatenation wraps that
        // TRIM.
        assertEquals("tafjtrim(tafjcat(tafjget(fieldName(at_RECORD), '1'),tafjget(fieldName(at_RECORD), '2')), null, 'R'));",
                jSystem.parseITypeDef("TRIM(@RECORD<1>:@RECORD<2>)", "F", null, c).trim());
        assertEquals("tafjcat(tafjtrim(tafjget(fieldName(at_RECORD), '1'), null, 'R'),tafjget(fieldName(at_RECORD), '2')));",
                jSystem.parseITypeDef("TRIM(@RECORD<1>):@RECORD<2>", "F", null, c).trim());
    }

    @Test
    void sentencesThatCannotBeTranslatedFail() {
        // SORT, the SAID operator and BETWEEN with a single bound each make doIt throw.
        assertThrows(Exception.class, () -> jql("SORT F.TEST"));
        assertThrows(Exception.class, () -> jql("SELECT F.TEST WITH @ID SAID \"SMITH\""));
        assertThrows(Exception.class, () -> jql("SELECT F.TEST WITH @ID BETWEEN 1"));
    }
}

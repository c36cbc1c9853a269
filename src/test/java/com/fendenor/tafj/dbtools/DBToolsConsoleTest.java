package com.fendenor.tafj.dbtools;

import com.fendenor.tafj.ProjectJvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * DBToolsConsole -s as a user runs it, on a copy of the shipped home (H2) with a DBTools user added
 * by DBToolsUserManager: OFS with an explicit source, DBCHECK, MOVE-TABLE and CHANGE-TABLETYPE as
 * one-command sessions; HELP and SETUP for a user who is not signed in.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DBToolsConsoleTest {

    Path home;

    private String dbtools(String... command) throws Exception {
        return ProjectJvm.dbtoolsConsole(home, command)[1];
    }

    @BeforeAll
    void setUp(@TempDir Path home) throws Exception {
        this.home = home;
        ProjectJvm.shippedConf(home);
        ProjectJvm.dbtoolsUser(home);
    }

    @Test
    void ofsTakesTheSourceGivenBeforeTheRequest() throws Exception {
        String out = dbtools("OFS", "<BROWSERTC>CUSTOMER,/I,INPUTT/123456/GB0010001,C1,NAME:1:1=JOHN");
        // the stand-in's message id is the session's OFS source and a count
        assertTrue(out.contains("C1/BROWSERTC.1/1"), out);
    }

    @Test
    void dbcheckInAScriptRunsTheCheck() throws Exception {
        dbtools("JQL", "CREATE-FILE", "F.GONE");
        dbtools("SQL", "DROP", "TABLE", "F_GONE");
        String out = dbtools("DBCHECK", "CHECK", "MISSING", "TABLE");
        assertTrue(out.contains("VOCITEM: F.GONE TYPE S TABLE: F_GONE doesn't exist."), out);
        // piped with another command, the check still looks at each table once
        out = dbtools("DBCHECK", "CHECK", "MISSING", "TABLE|USAGE");
        assertEquals(2, out.split("TABLE: F_GONE doesn't exist", -1).length, out);
    }

    @Test
    void addingAUserThatExistsKeepsItsPassword() throws Exception {
        String[] add = ProjectJvm.run(home, "com.fendenor.tafj.tools.integration.DBToolsUserManager", "--ADD", "-u", "dbtest", "-p", "Other#4567");
        assertTrue(add[1].contains("USER ALREADY IN USE"), add[1]);
        String out = dbtools("SQL", "SELECT COUNT(*) FROM TAFJ_VOC");
        assertTrue(out.contains("COUNT(*)") && !out.contains("password is incorrect"), out);
    }

    @Test
    void helpAndSetupForAUserWhoIsNotSignedInSayTheCredentialsAreMissing() throws Exception {
        // the console starts no command for such a user; the DBTOOLS routine runs it and answers
        for (String command : new String[] { "help", "setup" }) {
            String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", "DBTOOLS", "-u", "nobody", "-p", "Wrong#123", "-out", command);
            assertTrue(r[1].contains("Missing user credentials, please setup a valid user"), r[1]);
        }
    }

    @Test
    void moveTableAsTheFirstCommandMovesTheTable() throws Exception {
        dbtools("SQL", "CREATE", "SCHEMA", "S2");
        dbtools("JQL", "CREATE-FILE", "F.MOVED");
        dbtools("SQL", "INSERT INTO F_MOVED (RECID, XMLRECORD) VALUES ('K1', 'A')");
        String out = dbtools("MOVE-TABLE", "TABLE=F.MOVED", "FROM=TAFJ", "TO=S2");
        assertTrue(out.contains("Finished-->"), out);
        // the copy holds K1, and the file is now read from S2: a record written only there counts
        dbtools("SQL", "INSERT INTO S2.F_MOVED (RECID, XMLRECORD) VALUES ('K2', 'B')");
        out = dbtools("JQL", "COUNT", "F.MOVED");
        assertTrue(out.contains("2 Records Counted"), out);
    }

    @Test
    void changeTableTypeConvertsAVarcharTableAndDropsNoTableItCannotRemake() throws Exception {
        dbtools("JQL", "CREATE-FILE", "F.CTV", "TYPE=VARCHAR");
        dbtools("SQL", "INSERT INTO F_CTV (RECID, XMLRECORD) VALUES ('K1', 'A')");
        dbtools("CHANGE-TABLETYPE", "TABLE=F.CTV", "FROM=VARCHAR", "TO=CLOB");
        String out = dbtools("SQL", "SELECT RECID, ISBLOB FROM TAFJ_VOC WHERE RECID = 'F.CTV'");
        assertTrue(out.contains("F.CTV|C|"), out);
        // a file made without its dictionary can't become MULTI-COLUMN: it is refused before the drop
        dbtools("JQL", "CREATE-FILE", "DATA", "F.CTM", "TYPE=CLOB");
        dbtools("SQL", "INSERT INTO F_CTM (RECID, XMLRECORD) VALUES ('K1', 'A')");
        out = dbtools("CHANGE-TABLETYPE", "TABLE=F.CTM", "FROM=CLOB", "TO=MULTI-COLUMN");
        assertTrue(out.contains("Failed getting dict name from: F.CTM"), out);
        out = dbtools("JQL", "COUNT", "F.CTM");
        assertTrue(out.contains("1 Records Counted"), out);
    }
}

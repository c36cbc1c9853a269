package com.fendenor.tafj.dataaccess;

import com.fendenor.tafj.ProjectJvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.runtime.statements.jDB;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

/**
 * BASIC programs (src/test/resources/dataaccess) compiled by tcompile and run by trun as a user
 * does, on a copy of the shipped home and its H2 database. The file is made the way CREATE-FILE
 * makes it (the dialect's create-table statement and a VOC entry); this test's own session holds a
 * record lock that the program's READU must see.
 */
class BasicProgramRecordsTest {

    private static final Path SOURCES = Paths.get("src/test/resources/dataaccess");

    /** Kept: the H2 server thread of the home's database may still write into it after the test. */
    @TempDir(cleanup = CleanupMode.NEVER)
    Path home;

    private String[] run(String mainClass, String... args) throws Exception {
        String[] all = new String[args.length + 1];
        // Every tcompile and trun run gets the sources folder, which holds CUST.TEST and LOCK.TRY.
        all[0] = "-Dtemn.tafj.directory.basic=" + SOURCES.toAbsolutePath();
        System.arraycopy(args, 0, all, 1, args.length);
        return ProjectJvm.run(home, mainClass, all);
    }

    @Test
    void compiledProgramsKeepTheirRecordsInTheHomesDatabase() throws Exception {
        Files.createDirectories(home.resolve("conf"));
        Files.copy(Paths.get("home/conf/tafj.properties"), home.resolve("conf/tafj.properties"));
        // tafj.home is set before reset and init, so this JVM opens the same home and database as
        // the JVMs it starts.
        System.setProperty("tafj.home", home.toString());
        TAFJSystem.getInstance().reset(true);
        TAFJSystem.init(new String[0], null);
        jSession session = new jSession();
        try {
            jDB db = session.getDB();
            T24JDBCConnection conn = db.getConductor().getConnection();
            JDBCSpecific specific = db.getConductor().getDta().getDBSpecific();
            try (Statement st = conn.createStatement()) {
                // The file exists before trun runs, so the programs' OPEN of F.CUSTOMER finds both
                // the table and its VOC entry.
                st.execute(specific.getCreateTableStatment("F_CUSTOMER", false, specific.getDefaultTableType()));
            }
            jTableDescriptor descriptor = new jTableDescriptor(specific);
            descriptor.setRecId("F.CUSTOMER");
            descriptor.setTableName("F_CUSTOMER");
            descriptor.setType(specific.getDefaultTableType());
            db.getVoc().createVocElement(specific, descriptor, conn, true, new VocParams(null, null));

            String[] compiled = run("com.fendenor.tafj.compiler.tcompile", "-mavenbuild", SOURCES.toAbsolutePath().toString());
            assertEquals("0", compiled[0], compiled[1]);

            String[] r = run("com.fendenor.tafj.runtime.trun", "CUST.TEST");
            assertEquals("0", r[0], r[1]);
            assertTrue(r[1].contains("READ C1 SMITH PARIS 2 43\nREADU C2 BERLIN\nC2 GONE\nMISSING TAKES ELSE\nID C1\n"), r[1]);

            // this session holds C1: the program's READU takes its LOCKED branch until the lock goes
            jVar file = jVarFactory.get();
            assertEquals(0, db.OPEN(jVarFactory.get(""), jVarFactory.get("F.CUSTOMER"), file, jVarFactory.get()));
            assertEquals(0, db.READU(jVarFactory.get(), file, jVarFactory.get("C1"), jVarFactory.get(), 4));
            // The lock is taken in this JVM while LOCK.TRY runs in another, so it must go through
            // the database rather than through memory.
            r = run("com.fendenor.tafj.runtime.trun", "LOCK.TRY");
            assertTrue(r[1].contains("C1 IS LOCKED"), r[1]);
            // Only after this RELEASE may the second run get C1.
            assertEquals(0, db.RELEASE(file, jVarFactory.get("C1"), 0));
            r = run("com.fendenor.tafj.runtime.trun", "LOCK.TRY");
            assertTrue(r[1].contains("GOT C1 SMITH"), r[1]);
        } finally {
            // The session is released even when an assertion fails, so its lock on C1 goes with
            // it.
            session.release();
        }
    }
}

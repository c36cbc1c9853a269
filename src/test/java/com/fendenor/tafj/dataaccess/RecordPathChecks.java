/*
 * Base for record path tests that each subclass runs against its own database. The per-class
 * lifecycle lets start be an instance method taking a @TempDir: it writes
 * conf/dataaccess.properties from jdbcSettings, points tafj.home at that folder, resets and
 * initializes TAFJSystem with the "dataaccess" configuration, opens a jSession, and creates
 * F.CUSTOMER the way CREATE-FILE does. Every test shares that session, its jDB and the opened file
 * handle, so each uses its own record ids, and several delete their rows in finally. countLocks
 * reads TAFJ_LOCKS to see which locks exist; the batch tests switch
 * temn.tafj.runtime.use.batch.write on and set it back to false in finally.
 */
package com.fendenor.tafj.dataaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.runtime.statements.jDB;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * The record path of BASIC programs (OPEN, WRITE, READ, READU, DELETE, SELECT/READNEXT, RELEASE)
 * through jSession and jDB on a database named by temn.tafj.jdbc.* settings; the subclasses give
 * the database. Records are written with ^ and ] for the field and value marks.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class RecordPathChecks {

    /**
     * Opened once in start and released in stop; the lock tests add second sessions that they
     * release themselves.
     */
    jSession session;
    jDB db;
    /**
     * The file variable that OPEN fills in start, used as the F.CUSTOMER handle by every test.
     */
    jVar file = jVarFactory.get();

    /** The temn.tafj.jdbc.* lines of the configuration; a subclass may skip its tests here. */
    abstract List<String> jdbcSettings(Path home);

    @BeforeAll
    void start(@TempDir Path home) throws Exception {
        // Copied into a new list before it is written to the configuration file.
        List<String> conf = new ArrayList<>(jdbcSettings(home));
        Files.createDirectories(home.resolve("conf"));
        Files.write(home.resolve("conf/dataaccess.properties"), conf);
        System.setProperty("tafj.home", home.toString());
        // The reset drops what an earlier initialization left, so init reads the configuration
        // just written.
        TAFJSystem.getInstance().reset(true);
        TAFJSystem.init(new String[] { "-cf", "dataaccess" }, null);

        session = new jSession();
        db = session.getDB();
        // the file, made by the dialect's own create-table statement and a VOC entry, as CREATE-FILE does
        DataAccessExecutor dta = db.getConductor().getDta();
        T24JDBCConnection conn = db.getConductor().getConnection();
        JDBCSpecific specific = dta.getDBSpecific();
        try (Statement st = conn.createStatement()) {
            // The table is made with the dialect's own create-table statement, so its columns are
            // the ones the dialect expects.
            st.execute(specific.getCreateTableStatment("F_CUSTOMER", false, specific.getDefaultTableType()));
        }
        jTableDescriptor descriptor = new jTableDescriptor(specific);
        descriptor.setRecId("F.CUSTOMER");
        descriptor.setTableName("F_CUSTOMER");
        descriptor.setType(specific.getDefaultTableType());
        // The VOC element maps file name F.CUSTOMER to table F_CUSTOMER, which is what lets OPEN
        // find it by name.
        db.getVoc().createVocElement(specific, descriptor, conn, true, new VocParams(null, null));
        // OPEN returns 0 when the file opens; the handle goes into file.
        assertEquals(0, db.OPEN(jVarFactory.get(""), jVarFactory.get("F.CUSTOMER"), file, jVarFactory.get()));
    }

    @AfterAll
    void stop() {
        if (session != null) {
            session.release();
        }
    }

    /**
     * Turns the readable form into a record: each ^ becomes a field mark and each ] a value mark,
     * so "A^B]C" is field A then field B]C with two values.
     */
    static jVar v(String s) {
        return jVarFactory.get(s.replace('^', ConstantsBasic.FM).replace(']', ConstantsBasic.VM));
    }

    /**
     * The reverse of v, so records can be compared as plain strings.
     */
    static String vis(jVar v) {
        return v.toString().replace(ConstantsBasic.FM, '^').replace(ConstantsBasic.VM, ']');
    }

    @Test
    void recordsGoInAndComeOutWithTheirMarks() {
        jVar status = jVarFactory.get();
        assertEquals(0, db.WRITE(v("SMITH^LONDON]PARIS]ROME^42"), file, jVarFactory.get("C1"), status, 0));
        assertEquals(0, db.WRITE(v("JONES^BERLIN"), file, jVarFactory.get("C2"), status, 0));
        assertEquals(0, db.WRITE(v("BROWN^OSLO]BERGEN"), file, jVarFactory.get("C3"), status, 0));
        // a second WRITE of an id replaces the record
        assertEquals(0, db.WRITE(v("BROWN^OSLO]BERGEN]TROMSO"), file, jVarFactory.get("C3"), status, 0));

        jVar rec = jVarFactory.get();
        assertEquals(0, db.READ(rec, file, jVarFactory.get("C1"), status));
        assertEquals("SMITH^LONDON]PARIS]ROME^42", vis(rec));
        assertEquals(0, db.READU(rec, file, jVarFactory.get("C3"), status, 4));
        assertEquals("BROWN^OSLO]BERGEN]TROMSO", vis(rec));
        assertEquals(0, db.RELEASE(file, jVarFactory.get("C3"), 0));

        assertEquals(0, db.DELETE(file, jVarFactory.get("C2"), status, 0));
        // READ of a missing id takes the ELSE branch and empties the record variable
        assertEquals(1, db.READ(rec, file, jVarFactory.get("C2"), status));
        assertEquals("", rec.toString());

        jVar list = jVarFactory.get();
        // SELECT fills list with the file's ids, and READNEXT returns 0 for each id it hands out;
        // the ids are sorted because the order is not fixed.
        assertEquals(0, db.SELECT(file, list, status, 0));
        List<String> ids = new ArrayList<>();
        jVar id = jVarFactory.get();
        while (db.READNEXT(id, file, list, status, 0) == 0) {
            ids.add(id.toString());
        }
        ids.sort(null);
        // C2 was deleted above, so only C1 and C3 are left of the ids this test wrote.
        assertEquals(Arrays.asList("C1", "C3"), ids);
    }

    @Test
    void aLockedRecordTakesTheLockedBranchOfAnotherSessionUntilReleased() {
        jVar status = jVarFactory.get();
        jVar rec = jVarFactory.get();
        assertEquals(0, db.WRITE(v("LOCKED^ME"), file, jVarFactory.get("L1"), status, 0));
        assertEquals(0, db.READU(rec, file, jVarFactory.get("L1"), status, 4));

        jSession second = new jSession();
        try {
            jDB db2 = second.getDB();
            jVar file2 = jVarFactory.get();
            assertEquals(0, db2.OPEN(jVarFactory.get(""), jVarFactory.get("F.CUSTOMER"), file2, jVarFactory.get()));
            jVar rec2 = jVarFactory.get();
            // READU ... LOCKED: the other session's lock is refused without waiting
            assertEquals(2, db2.READU(rec2, file2, jVarFactory.get("L1"), status, 4));
            // The first session's READU left exactly one lock row for L1.
            assertEquals(1, countLocks("L1"));
            // WRITE releases the lock, after which the second session gets the record
            assertEquals(0, db.WRITE(v("LOCKED^YOU"), file, jVarFactory.get("L1"), status, 0));
            assertEquals(0, countLocks("L1"));
            assertEquals(0, db2.READU(rec2, file2, jVarFactory.get("L1"), status, 4));
            assertEquals("LOCKED^YOU", vis(rec2));
            // With no file and id, RELEASE lets go of the second session's lock, and the count
            // below drops back to 0.
            assertEquals(0, db2.RELEASE(null, null, 0));
            assertEquals(0, countLocks("L1"));
        } finally {
            second.release();
        }
    }

    @Test
    void aLockWaitedForInATransactionGoesAtTheTransactionsEnd() throws Exception {
        jVar status = jVarFactory.get();
        assertEquals(0, db.WRITE(v("WAITED^FOR"), file, jVarFactory.get("W1"), status, 0));
        assertEquals(0, db.READU(jVarFactory.get(), file, jVarFactory.get("W1"), status, 4));
        // Stays -1 if the waiter never gets the record, so the check below then fails.
        AtomicInteger locksAfterEnd = new AtomicInteger(-1);
        // another session waits in a transaction for W1 (READU without LOCKED), gets it once released, ends the transaction
        Thread waiter = new Thread(() -> {
            jSession second = new jSession();
            try {
                jDB db2 = second.getDB();
                jVar file2 = jVarFactory.get();
                db2.OPEN(jVarFactory.get(""), jVarFactory.get("F.CUSTOMER"), file2, jVarFactory.get());
                db2.TRANSTART(jVarFactory.get(), jVarFactory.get(), 0);
                // The last argument is 0 here, unlike the 4 of the other READU calls, and this
                // READU blocks until the first session lets go.
                if (db2.READU(jVarFactory.get(), file2, jVarFactory.get("W1"), jVarFactory.get(), 0) == 0) {
                    db2.TRANSEND(jVarFactory.get(), 0);
                    locksAfterEnd.set(countLocks("W1"));
                }
            } finally {
                second.release();
            }
        });
        waiter.start();
        try {
            // The pause gives the waiter time to reach its blocking READU before the lock is
            // released.
            Thread.sleep(1000);
            assertEquals(0, db.RELEASE(file, jVarFactory.get("W1"), 0));
            // The join waits at most 60 seconds so a waiter that never ends cannot hang the test.
            waiter.join(60000);
            // The lock the waiter took inside its transaction must be gone after TRANSEND, leaving
            // no row for W1.
            assertEquals(0, locksAfterEnd.get());
        } finally {
            // W1 is deleted whatever the outcome, so the shared file does not keep it.
            db.DELETE(file, jVarFactory.get("W1"), status, 0);
        }
    }

    @Test
    void aNewDatabaseGetsTheFunctionsItsSqlCalls() throws Exception {
        T24JDBCConnection conn = db.getConductor().getConnection();
        // Each expression calls a function the data layer puts into a new database; FM() and VM()
        // give the marks, so the first tafjexistsCol record is A, then X]12.
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT tafjmatches('AB12', '2A2N'), tafjmatches('AB12', '3N'), "
                     + "tafjexistsCol('A' || FM() || 'X' || VM() || '12', 2, 0, 0, 1, '12', 'EQ'), "
                     + "tafjexistsCol('A' || FM() || '8' || VM() || '9', 2, 0, 0, 1, '10', 'GT'), "
                     + "tafjexistsCol('A' || FM() || '', 2, 0, 0, 0, '', 'EQNULL'), "
                     + "CASE WHEN tafjrightjustify('9') < tafjrightjustify('10') THEN 1 ELSE 0 END")) {
            rs.next();
            // Expected: AB12 fits '2A2N' (1) but not '3N' (0); the second field's value 12 is EQ
            // to 12 (1); of 8 and 9 none is GT 10 (0); the empty field is EQNULL (1);
            // right-justified '9' sorts before '10' (1).
            assertEquals("1 0 1 0 1 1", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3) + " " + rs.getInt(4) + " "
                    + rs.getInt(5) + " " + rs.getInt(6));
        }
    }

    @Test
    void aFailedBatchWriteLeavesTheConnectionOutOfBatchMode() throws Exception {
        TAFJSystem.getInstance().setProperty("temn.tafj.runtime.use.batch.write", "true");
        jSession second = new jSession();
        try {
            DbWriteBatch batch = new DbWriteBatch(session);
            // A clone, so the cache name and batch setting changed here do not touch the
            // descriptor of the shared file.
            jTableDescriptor descriptor = (jTableDescriptor) file.getFileDescriptor().getTableDescItem().clone();
            descriptor.setCacheName(DbWriteBatch.WRITE_CACHE_NAME);
            descriptor.setBatchWrite("2");
            jTable table = new jTable(session, descriptor);
            batch.batchWriteCache(table, "B1", v("FIRST"));
            // a key longer than the RECID column fails the batch
            batch.batchWriteCache(table, "B".repeat(300), v("SECOND"));
            // batchWrite reports the failure through BATCH_WRITE_FAILURE rather than an exception.
            assertEquals(DbWriteBatch.BATCH_WRITE_FAILURE, batch.batchWrite(db.getConductor().getConnection(), table));
            // the flush at the transaction's end then has nothing to write, and that is no failure
            assertEquals(0, batch.batchWrite(db.getConductor().getConnection(), null));
            // a statement prepared afterwards is its own, not the failed batch's
            assertEquals(0, countLocks("B1"));
            // the WRITE that fills the batch fails with it (this session batches its writes)
            jTable batched = new jTable(second, descriptor);
            batched.write(v("FIRST"), "B1", 0, false);
            // Both writes go into the second session's batch, and the one with the overlong key
            // throws SQLException.
            assertThrows(SQLException.class, () -> batched.write(v("SECOND"), "B".repeat(300), 0, false));
            // and a transaction whose batch fails at its end fails there, as on any database error
            second.getDB().TRANSTART(jVarFactory.get(), jVarFactory.get(), 0);
            batched.write(v("THIRD"), "C".repeat(300), 0, false);
            // The overlong key written in the transaction makes its batch fail at TRANSEND, which
            // throws StopRuntimeException.
            assertThrows(StopRuntimeException.class, () -> second.getDB().TRANSEND(jVarFactory.get(), 0));
        } finally {
            second.release();
            // Switched back off here so later tests write at once.
            TAFJSystem.getInstance().setProperty("temn.tafj.runtime.use.batch.write", "false");
        }
    }

    @Test
    void aBatchFlushWritesEachIdOnceInItsOwnTable() throws Exception {
        TAFJSystem.getInstance().setProperty("temn.tafj.runtime.use.batch.write", "true");
        T24JDBCConnection conn = db.getConductor().getConnection();
        JDBCSpecific specific = db.getConductor().getDta().getDBSpecific();
        try (Statement st = conn.createStatement()) {
            st.execute(specific.getCreateTableStatment("F_OTHER", false, specific.getDefaultTableType()));
        }
        try {
            DbWriteBatch batch = new DbWriteBatch(session);
            jTableDescriptor descriptor = (jTableDescriptor) file.getFileDescriptor().getTableDescItem().clone();
            descriptor.setCacheName(DbWriteBatch.WRITE_CACHE_NAME);
            descriptor.setBatchWrite("5");
            // A copy that differs only in table name, so its rows go to F_OTHER.
            jTableDescriptor other = (jTableDescriptor) descriptor.clone();
            other.setTableName("F_OTHER");
            other.setCacheName(DbWriteBatch.WRITE_CACHE_NAME);
            other.setBatchWrite("5");
            jTable table = new jTable(session, descriptor);
            batch.batchWriteCache(table, "D1", v("OLD"));
            // A second put for D1 replaces the first, and only "NEW" is written.
            batch.batchWriteCache(table, "D1", v("NEW"));
            batch.batchWriteCache(new jTable(session, other), "D2", v("OTHER"));
            // the value written is the one the variable had at its WRITE
            jVar rec = v("KEPT");
            batch.batchWriteCache(table, "D3", rec);
            // Changing the variable after its batchWriteCache must not change what the batch
            // writes.
            rec.set("CHANGED");
            // Three rows are written: D1 once with its last value, D2 in F_OTHER and D3 with the
            // value it had when it was put.
            assertEquals(3, batch.batchWrite(conn, null));
            assertEquals(0, db.READ(rec, file, jVarFactory.get("D3"), jVarFactory.get()));
            assertEquals("KEPT", vis(rec));
            assertEquals(0, db.READ(rec, file, jVarFactory.get("D1"), jVarFactory.get()));
            assertEquals("NEW", vis(rec));
            // A return of 1 means no D2 record in F_CUSTOMER, since it went to F_OTHER.
            assertEquals(1, db.READ(rec, file, jVarFactory.get("D2"), jVarFactory.get()));
        } finally {
            db.DELETE(file, jVarFactory.get("D1"), jVarFactory.get(), 0);
            db.DELETE(file, jVarFactory.get("D2"), jVarFactory.get(), 0);
            db.DELETE(file, jVarFactory.get("D3"), jVarFactory.get(), 0);
            TAFJSystem.getInstance().setProperty("temn.tafj.runtime.use.batch.write", "false");
        }
    }

    @Test
    void aTableWithBatchWriteSetIsWrittenAtOnceWhenNotBatched() throws Exception {
        jTableDescriptor descriptor = (jTableDescriptor) file.getFileDescriptor().getTableDescItem().clone();
        descriptor.setBatchWrite("2");
        jTable table = new jTable(session, descriptor);
        try {
            // batch writing is off in this session: the merge and the WRITE write at once
            assertEquals(1, table.doMerge(db.getConductor().getConnection(), "F_CUSTOMER", "N1", v("MERGED")));
            table.write(v("WRITTEN"), "N2", 0, false);
            jVar rec = jVarFactory.get();
            assertEquals(0, db.READ(rec, file, jVarFactory.get("N1"), jVarFactory.get()));
            assertEquals("MERGED", vis(rec));
            assertEquals(0, db.READ(rec, file, jVarFactory.get("N2"), jVarFactory.get()));
            assertEquals("WRITTEN", vis(rec));
        } finally {
            db.DELETE(file, jVarFactory.get("N1"), jVarFactory.get(), 0);
            db.DELETE(file, jVarFactory.get("N2"), jVarFactory.get(), 0);
        }
    }

    @Test
    void aReadOnlyTableNamedWithItsSchemaKeepsItsName() {
        // No dialect is given; the read-only flag alone must keep a dotted schema.table name
        // unchanged.
        jTableDescriptor descriptor = new jTableDescriptor(null);
        descriptor.setTableName("SCH.TAB");
        descriptor.setReadOnly(true);
        assertEquals("SCH.TAB", descriptor.getTableName());
    }

    /** The rows of TAFJ_LOCKS for the record id, whichever session holds them. */
    int countLocks(String id) {
        try (PreparedStatement ps = db.getConductor().getConnection().prepareStatement("SELECT COUNT(*) FROM TAFJ_LOCKS WHERE RECID LIKE ?")) {
            // The pattern is a '*' followed by the id at the end, so for L1 it is "%*L1", matching
            // lock rows whose RECID ends in "*L1".
            ps.setString(1, "%*" + id);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            // Wrapped unchecked so countLocks can be called from lambdas and threads.
            throw new IllegalStateException(e);
        }
    }
}

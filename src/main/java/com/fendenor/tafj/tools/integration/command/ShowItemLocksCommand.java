/*
 * Reports the item locks currently held, choosing one listing path from the locking mode that
 * LockUtils reports. The possible sources are a lock server reached over a socket, the TAFJ_LOCKS
 * table, database lock views, or a per-thread distributed cache. Each path writes a title row and
 * a header row, then one row per lock: prepareResult adds one cell and flushResult ends the row.
 * Each path returns its lock count, and doIt adds a "No Current Lock" row when that count is zero.
 * The database paths read the jSession, so setUpSession must run before execute.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.TAFJCacheFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.LockManagerException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.locking.LockUtils;
import com.fendenor.tafj.dataaccess.locking.MemoryGridLockClient;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;

/**
 * Lists the current item locks for the configured locking mode.
 */
public class ShowItemLocksCommand extends LoggableCommand implements DBToolsCommand {
    /**
     * Set only by setUpSession; the JDBC, Oracle, SQL Server and database-view paths all reach the
     * connection through it.
     */
    private jSession session;

    private static final Logger logger = LoggerFactory.getLogger("DBTOOLS");

    public static final String TTY_COLOR_BOLD = new String(new byte[]{27, 91, 49, 109});
    public static final String TTY_COLOR_RED = new String(new byte[]{27, 91, 51, 49, 109});
    public static final String TTY_COLOR_GREEN = new String(new byte[]{27, 91, 51, 50, 109});
    public static final String TTY_COLOR_ORANGE = new String(new byte[]{27, 91, 51, 51, 109});
    public static final String TTY_COLOR_CANCEL = new String(new byte[]{27, 91, 48, 109});


    /**
     * Finds sessions waiting on row lock contention for statements containing FOR UPDATE;
     * doDatabaseLocking reads sid, sql_id and seconds_in_wait by position 1 to 3.
     */
    private static final String DB_ORACLE_FETCH_BLOCKED_ITEMS = "select sid,q.sql_id,seconds_in_wait from v$session s,v$sql q " +
            "where sid in (select sid from v$session where state in ('WAITING') and wait_class != 'Idle' and event='enq: TX - row lock contention' and sql_text like '%FOR UPDATE%' and (q.sql_id = s.sql_id or q.sql_id = s.prev_sql_id))";
    /**
     * The single %s is filled with a sql_id by String.format; column 1 gives the statement text
     * (used for the table name) and column 2 the captured bind value shown as the record id.
     */
    private static final String DB_ORACLE_FETCH_BLOCKED_ID =
            "select a.sql_text, b.value_string from v$sql_bind_capture b,v$sqlarea a where b.sql_id = '%s' AND  b.sql_id = a.sql_id";
    private static final String NA = "NA";
    /**
     * Lists KEY locks still in WAIT status; columns are table name, resource description, waiting
     * session id and wait time, the last read as an int and divided by 1000.
     */
    private static final String DB_MSQL_FETCH_BLOCKED_ITEMS = "select object_name(P.object_id), resource_description,request_session_id,Q.wait_time from sys.dm_tran_locks L join sys.partitions P on L.resource_associated_entity_id = P.hobt_id join sys.dm_exec_requests Q on L.request_session_id = Q.session_id WHERE resource_type='KEY' and request_status='WAIT'";
    /**
     * Positional placeholders: 1 is the table, 2 the column compared in WHERE, 3 the quoted value.
     */
    private static final String DB_MSQL_FETCH_BLOCKED_ID = "select RECID from %1$s WHERE %2$s = '%3$s'";
    /**
     * Passed to String.format as an argument rather than as part of the format string, so it is
     * inserted verbatim, doubled percent signs included, as the column name in
     * DB_MSQL_FETCH_BLOCKED_ID.
     */
    private static final String DB_MSQL_LOCKRES = "%%LOCKRES%%";

    /**
     * Names the lock cache; doMemoryGridLocking sets the provider on it before the cache is looked
     * up.
     */
    private CacheParameters params = new CacheParameters(MemoryGridLockClient.MEMORYCACHENAME);

    /**
     * Static, so one cache handle per thread is shared by every instance of this command.
     */
    private static ThreadLocal<ITAFJCache> memoryLockThreadLocal = null;

    /**
     * The first instance created builds the shared ThreadLocal; later instances reuse it along
     * with any handles already stored in it.
     */
    public ShowItemLocksCommand() {
        if (memoryLockThreadLocal == null) {
            memoryLockThreadLocal = new ThreadLocal<ITAFJCache>();
        }
    }

    /**
     * Modes are tested in a fixed order and only the first one that matches runs. If none match,
     * nbLock stays 0 and only the "No Current Lock" row is returned.
     */
    public List<IDBToolsResult> doIt() {
        int nbLock = 0;

        if (LockUtils.getInstance().isProcessLocking()) {
            nbLock = doProcessLocking();
        } else if (LockUtils.getInstance().isProcessHashLocking()) {
            nbLock = doProcessHashLocking();
        } else if (LockUtils.getInstance().isJDBCLocking()) {
            nbLock = doJDBCLocking();
        } else if (LockUtils.getInstance().isORCLLocking()) {
            nbLock = doOrclLocking();
        } else if (LockUtils.getInstance().isSQLServerLocking()) {
            nbLock = doMSQLLocking();
        } else if (LockUtils.getInstance().isMemoryLocking()) {
            nbLock = doMemoryLocking();
        } else if (LockUtils.getInstance().isMemoryGridLocking()) {
            nbLock = doMemoryGridLocking();
        } else if (LockUtils.getInstance().isDatabaseLocking()) {
            nbLock = doDatabaseLocking();
        }

        // Fires after a path has already written its title and headers, so the message follows
        // them. doMemoryLocking returns -1 to avoid this row.
        if (nbLock == 0) {
            prepareResult("No Current Lock");
            flushResult();
        }
        return rows;
    }

    /**
     * Lists sessions blocked on row locks, read from vendor lock views. H2 and DB2 get only a
     * message, Oracle has its own queries, and every other dialect uses the SQL Server views. The
     * count returned is the number of blocked sessions, one per outer result row, even when no
     * detail row is found for a session.
     */
    private int doDatabaseLocking() {
        int nbLock = 0;
        Statement stmStatement = null;
        Statement childStmStatement = null;
        int nbRow = 0;
        // The returned connection is discarded here; each statement below calls getConnection
        // again.
        session.getDB().getConductor().getConnection();
        JDBCSpecific dbSpecificSettings = session.getDB().getConductor().getDta().getDBSpecific();

        ResultSet rs = null;
        ResultSet rsRecords = null;

        prepareResult("- DATABASE Blocking locks -");
        flushResult();
        prepareResult("TableName");
        prepareResult("Record ID");
        prepareResult("Database ID");
        prepareResult("Wait_Seconds");
        flushResult();

        // Returns 0, so doIt also appends "No Current Lock" after this message.
        if (dbSpecificSettings instanceof H2Specific || dbSpecificSettings instanceof DB2Specific) {
            prepareResult("H2/DB2 Database is not supported !");
            flushResult();
            return nbRow;
        } else if (dbSpecificSettings instanceof OracleSpecific) {
            try {
                stmStatement = session.getDB().getConductor().getConnection().createStatement();
                // A second statement runs the per-row lookup because re-executing a JDBC statement
                // closes the result set it produced, which would end the outer loop.
                childStmStatement = session.getDB().getConductor().getConnection().createStatement();
                Optional<String> blockedTable = Optional.empty();
                rs = stmStatement.executeQuery(DB_ORACLE_FETCH_BLOCKED_ITEMS);
                while (rs.next()) {
                    String tableName = NA;
                    String recId = NA;
                    String recieId = NA;
                    String nbrWaitingSeconds = "0";
                    String blockingId = rs.getString(1);
                    Optional<String> sqlId = Optional.of(rs.getString(2));
                    nbrWaitingSeconds = rs.getString(3);
                    if (sqlId.isPresent()) {
                        rsRecords =
                                childStmStatement.executeQuery(String.format(DB_ORACLE_FETCH_BLOCKED_ID, sqlId.get()));
                        // The row is flushed only after this loop, so two captured bind values for
                        // one sql_id put eight cells in a single row.
                        while (rsRecords.next()) {
                            // the table name is the fourth word of the locking statement
                            String[] splittedStr = rsRecords.getString(1).split(" ");
                            // Example: "SELECT RECID FROM T WHERE ..." splits into SELECT, RECID,
                            // FROM, T, so index 3 is T. Repeated spaces produce empty tokens that
                            // shift the index, and statements with three words or fewer keep NA.
                            if (splittedStr.length > 3) {
                                tableName = splittedStr[3];
                            }
                            recId = rsRecords.getString(2);
                            prepareResult(tableName);
                            prepareResult(recId);
                            prepareResult(blockingId);
                            prepareResult(nbrWaitingSeconds);
                        }
                    }
                    // Closed before the next outer row reuses childStmStatement; flushResult still
                    // ends a row even if no detail cells were added.
                    rsRecords.close();
                    flushResult();
                    nbRow++;
                }
            } catch (SQLException e) {
                logger.error("Error calling DATABASE locking for ORACLE ", e);
                // SQL failures become a LockManagerException whose message points to the dbtools
                // log; the finally block still closes everything.
                throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
                        new Object[]{"Error calling DATABASE locking for ORACLE, check dbtools log."});
            } finally {
                // Result sets are closed before their statements, and close errors are swallowed
                // so they cannot replace an exception already in flight.
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) {
                    }
                }
                if (rsRecords != null) {
                    try {
                        rsRecords.close();
                    } catch (SQLException e) {
                    }
                }
                if (stmStatement != null) {
                    try {
                        stmStatement.close();
                    } catch (SQLException e) {
                    }
                }
                if (childStmStatement != null) {
                    try {
                        childStmStatement.close();
                    } catch (SQLException e) {
                    }
                }
            }
        } else {
            try {
                stmStatement = session.getDB().getConductor().getConnection().createStatement();
                childStmStatement = session.getDB().getConductor().getConnection().createStatement();
                Optional<String> recordId = Optional.empty();
                // Reached for any dialect that is not H2, DB2 or Oracle.
                rs = stmStatement.executeQuery(DB_MSQL_FETCH_BLOCKED_ITEMS);
                while (rs.next()) {
                    Optional<String> recieId = Optional.of(NA);
                    String recId = NA;
                    String tableName = NA;
                    String nbrWaitingSeconds = "0";
                    String blockingId = rs.getString(3);
                    Optional<String> lockId = Optional.of(rs.getString(1));
                    Optional<String> resourceDescription = Optional.of(rs.getString(2));
                    // wait_time is in milliseconds and integer division truncates, e.g. 2500
                    // becomes "2" and 999 becomes "0".
                    nbrWaitingSeconds = String.valueOf(rs.getInt(4) / 1000);
                    if (lockId.isPresent() && resourceDescription.isPresent()) {
                        // Builds, e.g., select RECID from <table> WHERE %%LOCKRES%% =
                        // '<description>', with the table name from column 1 and the resource
                        // description trimmed of surrounding spaces.
                        rsRecords = childStmStatement.executeQuery(
                                String.format(DB_MSQL_FETCH_BLOCKED_ID, lockId.get(), DB_MSQL_LOCKRES, resourceDescription.get().trim()));
                        // If several rows match, only the last RECID is kept; with none, recId
                        // stays NA.
                        while (rsRecords.next()) {
                            recId = rsRecords.getString(1);
                        }
                        prepareResult(lockId.get());
                        prepareResult(recId);
                        prepareResult(blockingId);
                        prepareResult(nbrWaitingSeconds);
                    }
                    rsRecords.close();
                    flushResult();
                    nbRow++;
                }
            } catch (SQLException e) {
                logger.error("Error calling DATABASE locking for MSQL ", e);
                throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
                        new Object[]{"Error calling DATABASE locking for MSQL, check dbtools log."});
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (SQLException e) {
                    }
                }
                if (rsRecords != null) {
                    try {
                        rsRecords.close();
                    } catch (SQLException e) {
                    }
                }
                if (stmStatement != null) {
                    try {
                        stmStatement.close();
                    } catch (SQLException e) {
                    }
                }
                if (childStmStatement != null) {
                    try {
                        childStmStatement.close();
                    } catch (SQLException e) {
                    }
                }
            }
        }
        return nbRow;
    }

    /**
     * Lists entries of the distributed lock cache, whose keys are "table*id" strings and whose
     * values are the locking session. Entries whose value reads back as null are skipped and not
     * counted.
     */
    private int doMemoryGridLocking() {
        int nbLock = 0;
        // Set before getCache because params is what the cache is built from.
        params.setCacheProvider(MemoryGridLockClient.provider);

        String lockedBy = null;
        ITAFJCache itafjCache = memoryLockThreadLocal.get();
        // The first call on a thread builds the cache and stores it; later calls on that thread,
        // from any instance, reuse it.
        if (itafjCache == null) {
            itafjCache = TAFJCacheFactory.getCache(params);
            memoryLockThreadLocal.set(itafjCache);
        }
        Iterator<?> iter = itafjCache.keySet().iterator();

        prepareResult("- MEM GRID locks - for Cache: " + itafjCache.getName());
        flushResult();
        prepareResult("TableName");
        prepareResult("Record ID");
        prepareResult("Session ID");
        flushResult();

        while (iter.hasNext()) {
            String rec = (String) iter.next();
            lockedBy = (String) itafjCache.get(rec);
            if (lockedBy == null) {
                continue;
            }
            // Only the first '*' splits: "T*42" gives table T and key 42, "T*" gives an empty key,
            // "A*B*C" gives table A and key "B*C", and a key with no '*' leaves both cells empty.
            int index = rec.indexOf('*');
            String primaryKey = null;
            String tableName = null;
            if (index == -1) {
                primaryKey = "";
                tableName = "";
            } else {
                tableName = rec.substring(0, index);
                if (index + 1 == rec.length()) {
                    primaryKey = "";
                } else {
                    primaryKey = rec.substring(index + 1, rec.length());
                }
            }

            prepareResult(tableName);
            prepareResult(primaryKey);
            prepareResult(lockedBy);
            flushResult();
            nbLock++;
        }

        return nbLock;
    }

    /**
     * Reads every row of TAFJ_LOCKS. RECID is split on '*' into separate cells, so "A*B*C" yields
     * three cells plus the session cell. String.split drops trailing empty parts, so "T*" yields
     * just T.
     */
    private int doJDBCLocking() {
        int nbLock = 0;
        prepareResult("- JDBC locks -");
        flushResult();
        prepareResult("TableName");
        prepareResult("Record ID");
        prepareResult("Session ID");
        flushResult();
        Statement stmtQuery = null;
        ResultSet rsQuery = null;
        try {
            stmtQuery = session.getDB().getConductor().getConnection().createStatement();
            rsQuery = stmtQuery.executeQuery("SELECT RECID, SESSIONID FROM TAFJ_LOCKS");
            while (rsQuery.next()) {
                String key = rsQuery.getString(1);
                String[] splitKey = key.split("\\*");
                for (String string : splitKey) {
                    prepareResult(string);
                }
                prepareResult(rsQuery.getString(2));
                flushResult();
                nbLock++;
            }
        } catch (SQLException e) {
            logger.error("Error calling JDBC locking ", e);
            throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
                    new Object[]{"Error calling JDBC locking, check dbtools log."});
        } catch (NullPointerException e) {
            logger.error("Error calling JDBC locking ", e);
        } finally {
            if (rsQuery != null) {
                try {
                    rsQuery.close();
                } catch (SQLException e) {
                }
            }
            if (stmtQuery != null) {
                try {
                    stmtQuery.close();
                } catch (SQLException e) {
                }
            }
        }
        return nbLock;
    }

    /**
     * Lists Oracle user locks (V$LOCK type UL) joined to their sessions. Each row holds the lock
     * ID1, the session id, seconds in wait, and "B" when the block column is "1", meaning the lock
     * blocks others.
     */
    private int doOrclLocking() {
        int nbLock = 0;
        prepareResult("- ORCL locks -");
        flushResult();
        prepareResult("Hash Lock ");
        prepareResult("Database ID");
        prepareResult("Duration");
        prepareResult("(B)locking");
        flushResult();
        Statement stmtQuery = null;
        ResultSet rsQuery = null;
        try {
            stmtQuery = session.getDB().getConductor().getConnection().createStatement();
            rsQuery = stmtQuery
                    .executeQuery("SELECT  l.ID1, s.SID, s.seconds_in_wait, l.block  FROM GV$SESSION s, V$LOCK L "
                            + "WHERE S.SID = L.SID AND L.TYPE = 'UL'");
            while (rsQuery.next()) {
                String crtLocks = rsQuery.getString(1);
                prepareResult(crtLocks);
                crtLocks = rsQuery.getString(2);
                prepareResult(crtLocks);
                crtLocks = rsQuery.getString(3);
                prepareResult(crtLocks);
                String isBlockingOthers = rsQuery.getString(4);
                // A null block value throws NullPointerException here, which the catch below logs,
                // ending the listing with the count so far.
                if (isBlockingOthers.equals("1")) {
                    prepareResult("B");
                } else {
                    prepareResult("");
                }
                flushResult();
                nbLock++;
            }
        } catch (SQLException e) {
            logger.error("Error calling ORCL locking ", e);
            throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
                    new Object[]{"Error calling ORCL locking, check dbtools log."});

        } catch (NullPointerException e) {
            logger.error("Error calling ORCL locking ", e);
        } finally {
            if (rsQuery != null) {
                try {
                    rsQuery.close();
                } catch (SQLException e) {
                }
            }
            if (stmtQuery != null) {
                try {
                    stmtQuery.close();
                } catch (SQLException e) {
                }
            }
        }
        return nbLock;
    }

    /**
     * Lists SQL Server APPLICATION locks, with their session and the process wait time reported by
     * sysprocesses.
     */
    private int doMSQLLocking() {
        int nbLock = 0;
        prepareResult("- MSQL lock -");
        flushResult();
        prepareResult("TableName");
        prepareResult("Record ID");
        prepareResult("Database ID");
        prepareResult("Time since locked(ms)");
        flushResult();
        session.getDB().getConductor().getConnection();
        Statement stmtQuery = null;
        ResultSet rsQuery = null;

        try {
            stmtQuery = session.getDB().getConductor().getConnection().createStatement();
            // Only APPLICATION locks are listed; the join matches request_session_id against
            // spid.
            rsQuery = stmtQuery
                    .executeQuery("select a.request_session_id,a.resource_description, a.resource_type, b.waittime" 
                    +" from sys.dm_tran_locks as a"
                    +" join sys.sysprocesses as b on a.request_session_id=b.spid"
                    +" where resource_type='APPLICATION'");

            while (rsQuery.next()) {
                String sessionID = rsQuery.getString(1);
                String resourceType = rsQuery.getString(3);
                String resourceDescription = rsQuery.getString(2);
                // Passed through as text; the header labels it in milliseconds, and no conversion
                // is applied.
                String waittEime = rsQuery.getString(4);


                // Takes the second ':'-separated token, strips its first and last characters, then
                // splits on '*'. Example: "x:[T*ID]:y" gives "[T*ID]", then "T*ID", then table T
                // and id ID. Only the first two parts are shown, and a lone part leaves the id
                // empty.
                if (resourceType != null && resourceDescription != null) {
                    StringTokenizer st = new StringTokenizer(resourceDescription, ":");
                    st.nextToken();
                    resourceDescription = st.nextToken();
                    resourceDescription = resourceDescription.substring(1, resourceDescription.length() - 1);

                    String[] lockKey = resourceDescription.split("\\*");
                    prepareResult(lockKey[0]);
                    String id = "";
                    if (lockKey.length > 1) {
                        id = lockKey[1];
                    }
                    prepareResult(id);
                    prepareResult(sessionID);
                    prepareResult(waittEime);

                    flushResult();

                    nbLock++;
                }
            }
        } catch (SQLException e) {
            logger.error("Error calling MSQL locking ", e);
            throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
                    new Object[]{"Error calling MSQL locking, check dbtools log."});

        } catch (NullPointerException e) {
            logger.error("Error calling MSQL locking ", e);
        } finally {
            if (rsQuery != null) {
                try {
                    rsQuery.close();
                } catch (SQLException e) {
                }
            }
            if (stmtQuery != null) {
                try {
                    stmtQuery.close();
                } catch (SQLException e) {
                }
            }
        }
        return nbLock;
    }

    private int doProcessLocking() {
        Socket socket = null;
        int nbLock = 0;
        try {
            String command = "2&";
            String host = TAFJSystem.getInstance().getProperty("temn.tafj.locking.hostname", "127.0.0.1");
            String port = TAFJSystem.getInstance().getProperty("temn.tafj.locking.port", "7425");
            socket = initialize(host, port, command);
            if (socket == null) {
                throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
                        new Object[]{"Cannot connect on TAFJLocking : " + host + ":" + port});
            }
            prepareResult("- PROC locks -" + host + ":" + port);
            flushResult();
            prepareResult("TableName");
            prepareResult("Record ID");
            prepareResult("Session ID");
            prepareResult("Duration");
            prepareResult("(B)locking");
            flushResult();
            nbLock = doSocketShowItemLock(socket);
        } catch (LockManagerException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Error calling PROC locking ", e);
            throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
                    new Object[]{"Error calling PROC locking, check dbtools log."});
        } finally {
            // doSocketClose accepts null, covering a failure before the socket was opened.
            doSocketClose(socket);
        }
        return nbLock;
    }

    private void doSocketClose(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e1) {
            }
        }
    }

    /**
     * Sends "L)" and reads a single reply line. Records are separated by "&&" and fields by '|',
     * and tabs are removed from each field. Example: "T|ID|S1|10|B&&" yields one row of five
     * cells. Records with fewer than two fields, such as an empty trailing one, are skipped. An
     * IOException is logged and the count so far is returned.
     */
    private int doSocketShowItemLock(Socket socket) {
        String crtLocks[];
        int nbLock = 0;
        if (socket != null) {
            try {
                socket.getOutputStream().write("L)".getBytes());
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                if (in != null) {
                    crtLocks = (in.readLine()).split("&&");
                    for (String string : crtLocks) {
                        String[] crtItem = string.split("\\|");
                        if (crtItem.length > 1) {
                            for (String string2 : crtItem) {
                                prepareResult(string2.replace("\t", ""));
                            }
                            flushResult();
                            nbLock++;
                        }
                    }
                }
            } catch (IOException e) {
                logger.error("Error calling showitemlock ", e);
            }
        }
        return nbLock;
    }

    /**
     * Same reply parsing as doSocketShowItemLock, but the request is a 14-byte frame: 'L', ')' and
     * three big-endian zero ints, ByteBuffer's default byte order.
     */
    private int doSocketShowItemLockHash(Socket socket) {
        String crtLocks[];
        int nbLock = 0;
        if (socket != null) {
            try {
                ByteBuffer indata = ByteBuffer.allocateDirect(512);
                indata.rewind();
                indata.put((byte) 'L');
                indata.put((byte) ')');
                indata.putInt(0);
                indata.putInt(0);
                indata.putInt(0);
                // flip limits the buffer to the 14 bytes written, so the command array holds
                // exactly those and not the full 512.
                indata.flip();
                byte[] command = new byte[indata.remaining()];
                indata.get(command);
                socket.getOutputStream().write(command);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                if (in != null) {
                    crtLocks = (in.readLine()).split("&&");
                    for (String string : crtLocks) {
                        String[] crtItem = string.split("\\|");
                        if (crtItem.length > 1) {
                            for (String string2 : crtItem) {
                                prepareResult(string2.replace("\t", ""));
                            }
                            flushResult();
                            nbLock++;
                        }
                    }
                }
            } catch (IOException e) {
                logger.error("Error calling showitemlock ", e);
            }
        }
        return nbLock;
    }

    /**
     * Uses the binary protocol: connects to the same host and port properties as doProcessLocking,
     * with the handshake bytes '2' and '&' followed by twelve zero bytes. The socket is closed
     * after listing, and close errors are ignored.
     */
    private int doProcessHashLocking() {
        int nbLock = 0;

        String host = TAFJSystem.getInstance().getProperty("temn.tafj.locking.hostname", "127.0.0.1");
        String port = TAFJSystem.getInstance().getProperty("temn.tafj.locking.port", "7425");

        Socket socket = initialize(host, port, (byte) String.valueOf(2).charAt(0), (byte) 38/*'&'*/);
        // As in doProcessLocking, this exception reaches the caller of doIt.
        if (socket == null) {
            throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
                    new Object[]{"Cannot connect on TAFJLocking : " + host + ":" + port});
        }
        prepareResult("- PROCHASH locks -" + host + ":" + port);
        flushResult();
        prepareResult("TableName");
        prepareResult("Record ID");
        prepareResult("Session ID");
        prepareResult("Duration");
        prepareResult("(B)locking");
        flushResult();

        // Always true here, since a null socket has already thrown above.
        if (socket != null) {
            nbLock = doSocketShowItemLockHash(socket);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        return nbLock;
    }

    /**
     * Returns -1 so that doIt does not add "No Current Lock" after the unsupported message.
     */
    private int doMemoryLocking() {
        int nbLock = -1;
        prepareResult("- MEM locks -");
        flushResult();
        prepareResult("Unsupported for MEM");
        flushResult();
        return nbLock;
    }

    /**
     * Connects with no timeout, sends the command in the platform default charset, and waits for a
     * one-byte acknowledgement whose value is ignored. Any failure returns null, which callers
     * report as a connection error; a null command throws LockManagerException instead.
     */
    public Socket initialize(String host, String port, String command) {
        Socket socket = null;
        if (command != null) {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, Integer.parseInt(port)));
                socket.getOutputStream().write(command.getBytes());
                new DataInputStream(socket.getInputStream()).read(new byte[1]);
            } catch (Exception e) {
                socket = null;
            }
        } else {
            throw new LockManagerException(BasicErrors.ERROR_LOCKMANAGER_CONNECTION,
                    new Object[]{"DBInstance is not set to initilaize the tLockClient object."});
        }
        return socket;
    }

    /**
     * Binary handshake: sends the two command bytes plus three zero ints (14 bytes) and waits for
     * a one-byte acknowledgement. Every failure, including an unparsable port, returns null
     * instead of throwing.
     */
    public Socket initialize(String host, String port, byte command, byte command1) {
        Socket socket = null;
        try {
            try {
                socket = new Socket();
                // The 5-second read timeout also applies to the later reply read in
                // doSocketShowItemLockHash on this socket; the connect itself is given its own
                // 5-second limit below.
                socket.setSoTimeout(5000);

                // create SocketAddress
                socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
                ByteBuffer indata = ByteBuffer.allocateDirect(512);
                indata.rewind();
                indata.put(command);

                indata.put(command1);
                indata.putInt(0);
                indata.putInt(0);
                indata.putInt(0);

                indata.flip();
                byte[] outb = new byte[indata.remaining()];
                indata.get(outb);

                socket.getOutputStream().write(outb);

                new DataInputStream(socket.getInputStream()).read(new byte[1]);

            } catch (Exception e) {
                socket = null;
            }
        } catch (Exception exception) {
            System.out.println(exception);
            socket = null;
        }
        return socket;
    }

    /**
     * Must be called before execute for every path that queries the database.
     */
    @Override
    public void setUpSession(jSession session) {
        this.session = session;
    }

    /**
     * Arguments are ignored; the listing depends only on the configured locking mode.
     */
    @Override
    public List<IDBToolsResult> execute(String[] args) {
        return doIt();
    }

    @Override
    public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
        return IDBToolsCommand.DBToolsCommandEnum.ShowItemLocksCommand;
    }
}

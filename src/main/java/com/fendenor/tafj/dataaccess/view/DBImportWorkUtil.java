/*
 * Static helpers for a database import run that is tracked in three tables. TAFJ_WORK holds one
 * row per application table with its status and view state, TAFJ_PROCESS holds per-thread progress
 * rows linked by TABLEID to a work RECID, and TAFJ_INSTANCE lists running instances. Some methods
 * query through the connection directly, many hand off to the connection's database-specific
 * object, and others only return SQL text for the caller to execute. updateProcessTable finds the
 * work row, gathers its process record ids and derives a status for each. The remaining methods
 * append a fixed-width text report to a caller-owned StringBuilder.
 */
package com.fendenor.tafj.dataaccess.view;

import com.fendenor.logging.facade.Logger;
import com.fendenor.tafj.common.Version;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Has no fields and every member is static, so each call must be given the connection or builder
 * it works on.
 */
public final class DBImportWorkUtil {

    /**
     * Check if a table is populated
     * @param conn connection to database
     * @param tableName table name to check
     * @return whether the table is populated
     */
    public static final boolean checkIfPopulated(T24JDBCConnection conn, String tableName) {
        // No condition and no value are passed, so the whole table is counted; a result of -1,
        // which other methods here treat as a failed count, also reads as not populated.
        return getTableCount(conn, tableName, null, null) > 0;
    }

    /**
     * Remove records from descrptrs where the Import work records are already
     * DONE.
     * @param conn connection to database
     * @param descriptors list to be modified, removing records which were
     *                    already DONE.
     * @throws SQLException in case of error
     */
    public static final void removeDoneRecordsFromDescriptors(T24JDBCConnection conn,
                                                              Hashtable<String, jTableDescriptor> descriptors) throws SQLException {

        // The join keeps only work rows whose APPLNAME has a matching RECID in TAFJ_VOC; the
        // status is bound as a parameter, not written into the text.
        String q = "SELECT a.APPLNAME FROM TAFJ_WORK a, TAFJ_VOC b WHERE a.APPLNAME = b.RECID AND a.STATUS = ?";
        try (PreparedStatement st = conn.prepareStatement(q)) {
            st.setString(1, ImportWorkStatus.DONE.name());
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    // Descriptors are keyed by application name; names that are not in the map are
                    // ignored by Hashtable.remove, so extra DONE rows do no harm.
                    descriptors.remove(rs.getString(1));
                }
            }
        }
    }

    public static final String getHostName() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return addr.getHostName();
        } catch (UnknownHostException e) {
            // Callers get null, not an exception, when the local host name cannot be resolved.
            return null;
        }
    }

    public static final TAFJWork getSelectTafjWorkRecid(T24JDBCConnection statements, String applName, String status)
        throws SQLException
    {
        // The database-specific lookup is given the flag true and the operator "=", and only the
        // first returned row is used.
        List<TAFJWork> rows = statements.getDbSpecific().getTafjWorkByStatus(statements, true, applName, status, "=");
        return rows.size() == 0 ? null : rows.get(0);
    }

    public static final Integer getSelectTAFJWorkTableWithStatus(T24JDBCConnection statement, String status)
        throws SQLException
    {
        int value = getTableCount(statement, "TAFJ_WORK", "STATUS = ?", status);
        // The -1 failure value from getTableCount is turned into an SQLException here, so callers
        // never receive a negative count.
        if (value == -1)
        {
            throw new SQLException("Failed to get count from TAFJ_WORK.");
        }
        return value;
    }

    public static final Integer getSelectTafjWorkViewCreatedConditions(T24JDBCConnection statement, String condition, String status)
        throws SQLException {
        int value;
        // IS NULL and IS NOT NULL take no operand, so no placeholder is added and status is
        // ignored. Any other condition is used as the operator before a placeholder: "!=" gives
        // "VIEWCREATED != ?" with status bound to it.
        if(condition.trim().equalsIgnoreCase("IS NOT NULL") || condition.trim().equalsIgnoreCase("IS NULL")) {
             value = getTableCount(statement, "TAFJ_WORK", String.format("VIEWCREATED %s", condition), null);
        }
        else {
             value = getTableCount(statement, "TAFJ_WORK", String.format("VIEWCREATED %s ?", condition), status);
        }
        if (value == -1) {
            throw new SQLException("Failed to get count from TAFJ_WORK.");
        }
        return value;
    }

    public static final List<TAFJWork> getSelectTAFJWorkWithAllColumns(T24JDBCConnection conn) throws SQLException {
        return conn.getDbSpecific().getSelectTAFJWorkWithAllColumns(conn);
    }

    public static final List<TAFJWork> getSelectTafjWorkStatusToExcluedJ4Import(T24JDBCConnection statement)
        throws SQLException
    {
        // Both status names are formatted into the literal text, giving STATUS IN ('DONE',
        // 'RUNNING'); DISTINCT collapses any work row that the join would repeat.
        String query = "SELECT DISTINCT a.* FROM TAFJ_WORK a, TAFJ_VOC b WHERE a.APPLNAME=b.RECID AND a.STATUS IN ('%s', '%s' ) ORDER BY APPLNAME";
        return buildTAFJWorkFromQuery(statement, String.format(query, ImportWorkStatus.DONE.name(), ImportWorkStatus.RUNNING.name()));
    }

    public static final TAFJWork getSelectTafjWorkImportTable(T24JDBCConnection statement, String applName)
        throws SQLException
    {
        return statement.getDbSpecific().getSelectTafjWorkImportTable(statement, applName);
    }

    public static final List<TAFJWork> getSelectTAFJWorkProcessedTable(T24JDBCConnection statement)
        throws SQLException
    {
        // A work row qualifies if it is DONE or has a table error log, or if any of its process
        // rows is in ERROR. One work row can join many process rows, and DISTINCT returns it once.
        String query = "SELECT DISTINCT a.* FROM TAFJ_WORK a, TAFJ_PROCESS b WHERE a.RECID=b.TABLEID AND ((a.STATUS = '%s' OR a.TABLEERRORLOG IS NOT NULL) " +
            "OR b.STATUS = '%s') ORDER BY APPLNAME";
        return buildTAFJWorkFromQuery(statement,
                String.format(query, ImportWorkStatus.DONE.name(), ImportWorkStatus.ERROR.name()));
    }

    public static final List<TAFJWork> getSelectTAFJWorkRunningTable(T24JDBCConnection statement)
        throws SQLException
    {
        // A work row counts as running only if it has no table error log and one of its process
        // rows is RUNNING under a PROCESSID that has a RECID in TAFJ_INSTANCE.
        String query = "SELECT DISTINCT a.*  FROM TAFJ_WORK a, TAFJ_PROCESS b,TAFJ_INSTANCE c WHERE a.RECID=b.TABLEID AND (a.TABLEERRORLOG IS NULL AND b.STATUS = '%s' ) AND"
            + " (b.PROCESSID = c.RECID) ORDER BY APPLNAME";

        return buildTAFJWorkFromQuery(statement, String.format(query, ImportWorkStatus.RUNNING.name()));
    }

    public static final Integer getSelectTafjProcessMaxProcessedRows(T24JDBCConnection statement, int tableId) throws SQLException {
        return statement.getDbSpecific().getSelectTafjProcessMaxProcessedRows(statement, tableId);
    }

    /**
     * Returns the SQL text only, for the caller to run. Unlike the list overload, it selects five
     * named columns, including the instance ACTION.
     */
    public static final String getSelectTAFJWorkRunningTable() {
        return "SELECT DISTINCT a.APPLNAME,a.TABLENAME,a.MAXRECS,c.ACTION,b.TABLEID  FROM TAFJ_WORK a, TAFJ_PROCESS b,TAFJ_INSTANCE c WHERE a.RECID=b.TABLEID AND (a.TABLEERRORLOG IS NULL AND b.STATUS = 'RUNNING' AND b.STATUS != 'ERROR') AND"
            + " (b.PROCESSID = c.RECID) ORDER BY APPLNAME";
    }

    public static final String getSelectTAFJWorkProcessedTable() {
        // Text-only form of the processed-table query, with the status literals written in and a
        // reduced column list.
        return "SELECT DISTINCT a.STATUS,a.APPLNAME,a.TABLEERRORLOG,a.RECID,a.MAXRECS FROM TAFJ_WORK a, TAFJ_PROCESS b WHERE a.RECID=b.TABLEID " +
            "AND ((a.STATUS = 'DONE' OR a.TABLEERRORLOG IS NOT NULL) OR (b.STATUS != 'RUNNING' AND b.STATUS = 'ERROR')) ORDER BY APPLNAME";
    }

    public static final String getSelectTAFJInstanceAction(String ACTION)
    {
        String queryStr = "SELECT COUNT(RECID) FROM TAFJ_INSTANCE WHERE ACTION = '%s'";
        // ACTION is placed inside the quotes as given.
        return String.format(queryStr,ACTION);
    }

    public static final String getSelectTAFJWorkViewDetails() {
        return "SELECT APPLNAME,VIEWCREATED FROM TAFJ_WORK WHERE STATUS='DONE' ORDER BY APPLNAME";
    }

    public static final String getTAFJInstanceTruncateTable()
    {
        return "TRUNCATE TABLE TAFJ_INSTANCE";
    }

    public static final String insertTafjInstanceTable(String tableName,String hostName,int noOfthread,String action,int pid)
    {
        String queryStr = "INSERT INTO %s (HOSTNAME, NOOFTHREAD ,ACTION, RECID ) VALUES ('%s',%s,'%s',%s)";
        // String values are quoted and numbers are not: ("TAFJ_INSTANCE", "host1", 4, "RUNNING",
        // 1234) gives VALUES ('host1',4,'RUNNING',1234) for the named table.
        return String.format(queryStr, tableName,hostName,noOfthread,action,pid);
    }

    public static final String getSelectTafjWorkErrorTableCount(String importWorkStatus) {
        String queryStr = "SELECT COUNT(RECID) FROM TAFJ_WORK WHERE STATUS = '%s' OR TABLEERRORLOG IS NOT NULL";
        // The status only limits the first predicate, so rows with a table error log are counted
        // whatever their status.
        return String.format(queryStr, importWorkStatus);
    }

    public static final String updateTafjInstanceActions(String action, int id)
    {
        String queryStr = "UPDATE TAFJ_INSTANCE SET ACTION = '%s' WHERE RECID = '%s' ";
        // The int id is written inside quotes, so id 7 yields WHERE RECID = '7'.
        return String.format(queryStr, action, id);
    }


    public static final String getSelectTafjProcessFetchProcessedRec(int tableId)
    {
        // MIN gives the least progress among the table's process rows; rows marked 'N/A' are left
        // out.
        String queryStr = "SELECT MIN(PROCESSEDROWS) FROM TAFJ_PROCESS WHERE TABLEID = %s AND STATUS != 'N/A'";
        return String.format(queryStr, tableId);
    }

    public static final String getSelectTafjProcessOtherJVMPendingRecord(int tableId, int processId)
    {
        // Counts RUNNING process rows of the table that belong to a PROCESSID other than the given
        // one.
        String queryStr = "SELECT COUNT(RECID) FROM TAFJ_PROCESS WHERE TABLEID = %s AND STATUS ='RUNNING' AND PROCESSID != %s";
        return String.format(queryStr, tableId, processId);
    }

    public static final String getSelectTafjProcessFetchNoofRec(int tableId)
    {
        // DISTINCT returns one row per different NOOFRECS value, so more than one row comes back
        // if the process rows disagree.
        String queryStr = "SELECT DISTINCT NOOFRECS FROM TAFJ_PROCESS WHERE TABLEID = %s AND STATUS != 'N/A'";
        return String.format(queryStr, tableId);
    }

    public static final List<TAFJWork> getSelectTAFJWorkReadyTable(T24JDBCConnection conn) throws SQLException
    {
        return conn.getDbSpecific().getSelectTAFJWorkReadyTable(conn);
    }

    public static final List<TAFJWork> getSelectTAFJWorkViewDetails(T24JDBCConnection statement) throws SQLException
    {
        return statement.getDbSpecific().getSelectTAFJWorkViewDetails(statement);
    }

    public static final String getSelectImportWebInstanceActions()
    {
        // ACTION IS NULL must be listed on its own because "ACTION != 'STOPPED'" is not true for
        // NULL in SQL; without it, instances with no action would be dropped.
        return "SELECT RECID FROM TAFJ_INSTANCE WHERE ACTION IS NULL OR ACTION != 'STOPPED' ORDER BY HOSTNAME";
    }

    public static final String getSelectImportWebInstanceDetails() throws SQLException
    {
        return "SELECT RECID,HOSTNAME,NOOFTHREAD,ACTION,CREATEDTIME FROM TAFJ_INSTANCE ORDER BY HOSTNAME";
    }

    public static final Integer getSelectTafjWorkErrorTableCount(T24JDBCConnection statement) throws SQLException {
        // Unlike getSelectTAFJWorkTableWithStatus, a -1 failure value is returned as it is, not
        // raised.
        return getTableCount(statement, "TAFJ_WORK", "STATUS = ?", ImportWorkStatus.ERROR.name());

    }

    public static final Integer getSelectTafjProcessRecid(T24JDBCConnection statement, int tableId, int processId, int threadNo) throws SQLException
    {
        // A null status puts no status filter on the lookup; only the first id is used.
        List<Integer> rows = statement.getDbSpecific().getSelectTafjProcess(statement, tableId, processId, threadNo, null, "=");
        // Returns 0 when no process row matches, so callers cannot tell a missing row from id 0.
        return rows.size() == 0 ? Integer.valueOf(0) : rows.get(0);
    }

    public static final List<Integer> getSelectTafjProcessCurrentJVMRecid(T24JDBCConnection statement, int tableId, int processId, int threadNo) throws SQLException
    {
        // Same lookup as getSelectTafjProcessOtherJVMRecid except for the operator passed: "="
        // here, "!=" there.
        return statement.getDbSpecific().getSelectTafjProcess(statement, tableId, processId, threadNo, ImportWorkStatus.RUNNING.name(), "=");
    }


    public static final List<Integer> getSelectTafjProcessOtherJVMRecid(T24JDBCConnection statement, int tableId, int processId, int threadNo) throws SQLException

    {
        return statement.getDbSpecific().getSelectTafjProcess(statement, tableId, processId, threadNo, ImportWorkStatus.RUNNING.name(), "!=");
    }

    public static final int updateTafjWorkRunningUpdate(T24JDBCConnection statement, String temporaryTableName, int processId, int threadNo) throws SQLException
    {
        return statement.getDbSpecific().updateTafjWorkRunningUpdate(statement, temporaryTableName, processId, threadNo);
    }

    public static final Integer insertTafjWorkTable(T24JDBCConnection statement, String appName, String fileName, String type, String status) throws SQLException
    {
        return statement.getDbSpecific().insertTafjWorkTable(statement, appName, fileName, type, status);
    }

    public static final Integer insertTafjProcess(T24JDBCConnection statement, int processId, int tableId, String hostName, int threadNumber, String fileName, int processedRows, int noOfRecs, String status, int processTime, int maxRecs, int errorCount, String string) throws SQLException {
        return statement.getDbSpecific().insertTafjProcess(statement, processId, tableId, hostName, threadNumber, fileName, processedRows, noOfRecs, status, processTime, maxRecs, errorCount, string);
    }

    public static final boolean tableExists(T24JDBCConnection conn, String tableName)
    {
        return conn.getDbSpecific().tableExists(conn, tableName);
    }

    public static final Integer getTableCount(T24JDBCConnection statement, String tableName, String condition, String value)
    {
        // Shared count used by most counting methods in this class; they treat -1 as failure, and
        // the condition text is expected to hold at most one placeholder for value.
        return statement.getDbSpecific().getTableCount(statement, tableName, condition, value);
    }

    /**
     * Runs a query with no bound parameters and builds one TAFJWork per row. It returns an empty
     * list when nothing matches. The statement and result set are closed by try-with-resources
     * even when mapping fails.
     */
    private static final List<TAFJWork> buildTAFJWorkFromQuery(T24JDBCConnection statement, String query)
        throws SQLException
    {
        List<TAFJWork> results = new ArrayList<TAFJWork>();

        try (PreparedStatement prepareStatement = statement.prepareStatement(query);
             ResultSet executeQuery = prepareStatement.executeQuery();)
        {
            while (executeQuery.next())
            {
                results.add(buildTAFJWorkFromResultSet(executeQuery));
            }
        }
        return results;
    }

    private static final TAFJWork buildTAFJWorkFromResultSet(ResultSet rs)
        throws SQLException
    {
        // Columns are read by name, so a query passed in must select every column listed here;
        // this is why the callers select a.*.
        return new TAFJWork(rs.getInt("RECID"))
            .withApplName(rs.getString("APPLNAME"))
            .withTableName(rs.getString("TABLENAME"))
            .withStatus(rs.getString("STATUS"))
            .withTableErrorLog(rs.getString("TABLEERRORLOG"))
            .withFinishedDate(rs.getString("FINISHEDDATE"))
            .withMaxRecs(rs.getInt("MAXRECS"))
            .withNumberOfRecords(rs.getInt("NOOFRECS"))
            .withProcessTime(rs.getInt("PROCESSTIME"))
            .withStatus(rs.getString("STATUS"))
            .withType(rs.getString("TYPE"))
            .withViewCreated(rs.getString("VIEWCREATED"))
            .withViewErrorLog(rs.getString("VIEWERRORLOG"));
    }

    public static final Integer getProcessId()
    {
        Integer pid;

        // The runtime name is commonly of the form "pid@host"; the part before the first '@' is
        // parsed, so "12345@server" gives 12345. A name without a numeric prefix throws
        // NumberFormatException.
        java.lang.management.RuntimeMXBean runtime = java.lang.management.ManagementFactory.getRuntimeMXBean();
        String jvmName = runtime.getName();
        pid = (int) Long.valueOf(jvmName.split("@")[0]).longValue();

        return pid;
    }

    public static final Integer insertUpdateWorkTable(T24JDBCConnection statement, JDBCSpecific jdbcSpecific, String applName, ImportWorkStatus importWorkStatus,
                                                      int numberOfRecords, int tableId, String viewCreated) throws SQLException {

        return statement.getDbSpecific().insertUpdateWorkTable(statement, jdbcSpecific, applName, importWorkStatus, numberOfRecords, tableId, viewCreated);
    }

    public static final void updateProcessTable(T24JDBCConnection statement, String viewCreated, Integer noOfrecords, int tableId, int threadNumber, int processedRows, int maxRecs, int errorCount, boolean ALLRECIDS, String string) throws SQLException
    {
        // Strips everything up to and including the first dot unless the name ends in "#RO":
        // "SCHEMA.TABLE" becomes "TABLE", while a "#RO" name keeps its prefix.
        int index = viewCreated.indexOf('.');
        if (index != -1 && !viewCreated.endsWith("#RO"))
        {
            viewCreated = viewCreated.substring(index + 1, viewCreated.length());
        }

        long time = System.currentTimeMillis();
        java.sql.Date currentDate = new Date(time);
        List<Integer> recids = new ArrayList<Integer>();
        // Double quotes are removed before the lookup, so "\"TABLE\"" is looked up as TABLE. The
        // work row's RECID becomes the table id for the process lookups below, with noOfrecords
        // and tableId passed in the process-id and thread-number positions.
        TAFJWork table = getSelectTafjWorkImportTable(statement,viewCreated.replaceAll("\"", ""));
        if(table == null)
        {
            // Without a matching work row nothing is updated and no error is raised.
            return;
        }
        // A null string is the normal path. A non-null string selects every process row of the
        // table and marks each one ERROR in the loop below.
        if(string == null)
        {
            if(ALLRECIDS)
            {
                recids = getSelectTafjProcessOtherJVMRecid(statement, table.getRecId(), noOfrecords,tableId);
            }
            else
            {
                recids.add(getSelectTafjProcessRecid(statement,table.getRecId(), noOfrecords,tableId));
            }
        }
        else
        {
            recids =  statement.getDbSpecific().getSelectTafjProcessImportTable(statement, table.getRecId());
        }

        // Without ALLRECIDS, RUNNING is chosen only when processedRows and maxRecs are both
        // non-zero and either threadNumber > maxRecs or errorCount is 0; every other case is DONE.
        // Example: threadNumber 2, maxRecs 5, processedRows 10 gives DONE with errorCount 3 and
        // RUNNING with errorCount 0.
        for(Integer recid:recids)
        {
            String importWorkStatus = null;

            if (string == null)
            {
                if (ALLRECIDS)
                {
                    importWorkStatus = ImportWorkStatus.DONE.toString();
                }
                else if (threadNumber > maxRecs)
                {
                    if (processedRows == 0 || maxRecs == 0)
                    {
                        importWorkStatus = ImportWorkStatus.DONE.toString();
                    }
                    else
                    {
                        importWorkStatus = ImportWorkStatus.RUNNING.toString();
                    }
                }
                else if (errorCount == 0)
                {
                    if (processedRows == 0 || maxRecs == 0)
                    {
                        importWorkStatus = ImportWorkStatus.DONE.toString();
                    }
                    else
                    {
                        importWorkStatus =  ImportWorkStatus.RUNNING.toString();
                    }
                }
                else
                {
                    importWorkStatus = ImportWorkStatus.DONE.toString();
                }

            }
            else
            {
                importWorkStatus = ImportWorkStatus.ERROR.toString();
            }
            // The date is passed as java.sql.Date text, which is in yyyy-mm-dd form.
            statement.getDbSpecific().updateTafjProcess(statement, processedRows, maxRecs, importWorkStatus,
                threadNumber, maxRecs, errorCount, String.valueOf(currentDate), recid);

            // Each process row is committed on its own for SQL databases, so a failure part-way
            // leaves the earlier rows updated; non-SQL stores skip the commit.
            if (!statement.isNonSQLDB())
            {
                statement.commit();
            }

        }

    }

    public static final void addSummaryDetails(T24JDBCConnection statement, Logger log, StringBuilder str,long startTime)
    {

        str.append(ConstantsOS.LINE_SEP);
        str.append("Summary :");
        str.append(ConstantsOS.LINE_SEP);


        addLinedouble(str, 44);
        str.append(ConstantsOS.LINE_SEP);

        // Counts start at 0 so the report can still be written if a query fails. The counts are
        // read in order, so a failure keeps the counts already read and leaves the rest at 0.
        int n, m, n1, m1;
        n = 0;
        m = 0;
        n1 = 0;
        m1 = 0;
        try
        {
            n = getSelectTAFJWorkTableWithStatus(statement, ImportWorkStatus.DONE.name());
            m = getSelectTAFJWorkTableWithStatus(statement, ImportWorkStatus.ERROR.name());
            // n1 counts views whose VIEWCREATED is not 'N/A', and m1 counts those marked 'NO'.
            n1 = getSelectTafjWorkViewCreatedConditions(statement, "!=", "N/A");
            m1 = getSelectTafjWorkViewCreatedConditions(statement, "=", "NO");

        } catch (SQLException e)
        {
            log.error("Error getting ERROR status from TAFJ_WORK table: " + e.getMessage());
        }

        addvalueswithcolon(str, "Tables(s)           ", 21);
        str.append(n);
        addvalueswithcolon(str, "Errors in Table(s) ", 21);
        str.append(m);
        addvalueswithcolon(str, "View(s)            ", 21);
        str.append(n1);
        addvalueswithcolon(str, "Errors in View(s)  ", 21);
        str.append(m1);
        str.append(ConstantsOS.LINE_SEP);

        long endTime = System.currentTimeMillis();
        // Integer division drops milliseconds; 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
        long timeTaken = ((endTime - startTime) / 1000);
        int sec = (int) timeTaken % 60;
        int min = (int) (timeTaken / 60) % 60;
        int hrs = (int) (timeTaken / 60 / 60);
        addvalueswithcolon(str, "Total Duration Time", 21);

        str.append(hrs + ":Hrs " + min + ":Min " + sec + ":Secs");


        str.append(ConstantsOS.LINE_SEP);
        str.append(ConstantsOS.LINE_SEP);
    }

    /**
     * Starts a new line, then pads the label to max characters before ": ". A 5-character label
     * with max 21 gets 16 spaces; a label longer than max makes len negative, so the loop adds no
     * padding.
     */
    private static final void addvalueswithcolon(StringBuilder sb, String string, int max)
    {
        int len = max;
        if (string != null && !string.isEmpty())
        {
            len = max - string.length();
        }
        sb.append(ConstantsOS.LINE_SEP);
        sb.append(string);
        for (int i = 0; i < len; i++)
        {
            sb.append(" ");
        }
        sb.append(": ");
    }

    public static final void addLinedouble(StringBuilder sb, int N)
    {
        // Starting at 1 writes N-1 characters, so 135 gives a 134-character rule.
        for (int i = 1; i < N; i++)
        {
            sb.append("=");
        }
    }

    //String Conversion
    public static String StringConversion(String arg,int index)
    {
        // An empty argument becomes "N/A".
        if(arg.isEmpty())
        {
            return "N/A";
        }
        StringBuffer str1 = new StringBuffer(arg.length());

        // Characters before index are uppercased and the rest lowercased, so ("dONE", 1) gives
        // "Done". A one-character argument is uppercased whatever index is, and an index past the
        // end throws.
        if(arg.length()>1){
            str1.append(arg.substring(0,index).toUpperCase()).append(arg.substring(index).toLowerCase());
        }
        else{
            str1.append(arg.toUpperCase());
        }

        return str1.toString().trim();
    }

    //To add Header part of the report
    public static void addHeader(StringBuilder builder,String type)
    {
        // Writes a rule, a line with release, report title and date padded to 64, 52 and 21
        // columns, another rule, and the "Execution Details:" caption underlined with 18 '='
        // characters.
        addLinedouble(builder,135);
        builder.append(ConstantsOS.LINE_SEP);
        addspacevalues(builder,"RELEASE : "+Version.INSTANCE.getMajor(), 64);
        addspacevalues(builder,"TAFJ-"+type+" REPORT",52);
        long time = System.currentTimeMillis();
        Date date1  = new Date(time);

        // Day, abbreviated month name and four-digit year, using the default locale.
        SimpleDateFormat ft1 = new SimpleDateFormat("dd-MMM-yyyy");
        addspacevalues(builder,"DATE : "+ft1.format(date1),21);

        builder.append(ConstantsOS.LINE_SEP);

        addLinedouble(builder,135);
        builder.append(ConstantsOS.LINE_SEP);
        builder.append(ConstantsOS.LINE_SEP);
        builder.append("Execution Details:");
        builder.append(ConstantsOS.LINE_SEP);
        addLinedouble(builder,19);
        builder.append(ConstantsOS.LINE_SEP);
        builder.append(ConstantsOS.LINE_SEP);
    }

    public static void addspacevalues(StringBuilder sb, String str, int len)
    {
        // Left-aligns str in len columns; a longer string overruns the width and is not truncated.
        int temp = len;
        if (str != null && !str.isEmpty())
        {
            temp = len - str.length();
        }
        sb.append(str);
        for (int i = 0; i < temp; i++)
        {
            sb.append(" ");
        }
    }

    //To add the column header of the report table
    public static void TableHeader(StringBuilder str,String type)
    {
        // The first line holds left-aligned column titles, and the second right-aligns a
        // continuation word under some of them.
        addLinedouble(str,135);
        str.append(ConstantsOS.LINE_SEP);
        addspacevalues(str,"ID",10);
        addspacevalues(str,"Table Name",25);
        addspacevalues(str,"Status",8);
        addspacevalues(str,"Records",14);
        addspacevalues(str,"Duration",11);
        addspacevalues(str,"Date",13);
        addspacevalues(str,"Table",9);
        addspacevalues(str,"View",11);
        addspacevalues(str,"Table/View",8);
        str.append(ConstantsOS.LINE_SEP);
        // The widths differ so both variants end at the same column: "Imported" (8 chars) at 51
        // and "Updated" (7) at 50 both get 43 spaces, and "Time [S]" then ends at column 65 either
        // way.
        if("DBIMPORT".equals(type)) {
            addspacebeforevalues(str,"Imported",51);
            addspacebeforevalues(str,"Time [S]",14);
        } else {
            addspacebeforevalues(str,"Updated",50);
            addspacebeforevalues(str,"Time [S]",15);
        }

        addspacebeforevalues(str,"Type",20);
        addspacebeforevalues(str,"Created",12);
        addspacebeforevalues(str,"Error",9);
        str.append(ConstantsOS.LINE_SEP);
        addLinedouble(str,135);
        str.append(ConstantsOS.LINE_SEP);
    }

    private static void addspacebeforevalues(StringBuilder sb, String str, int len)
    {
        // Right-aligns str in len columns, the reverse of addspacevalues; a longer string gets no
        // leading spaces.
        int temp = len;
        if (str != null && !str.isEmpty())
            temp = len - str.length();

        for (int i = 0; i < temp; i++)
        {
            sb.append(" ");
        }
        sb.append(str);
    }

    //To check type of a table
    public static String TableType(String type)
    {
        // Single-letter codes are mapped to names, with Y and C both giving CLOB. An unknown code
        // is returned unchanged, and null gives "N/A".
        if(type != null) {

            if(type.equals("X") ||type.equals("N")) {
                type="XML";
            } else if(type.equals("Y")) {
                type="CLOB";
            } else if(type.equals("C")) {
                type="CLOB";
            } else if(type.equals("B")) {
                type="BLOB";
            } else if(type.equals("S")) {
                type="STRING";
            } else if(type.equals("T")) {
                type="TEXT";
            } else if(type.equals("M")) {
                type="MULTI-COLUMN";
            } else if(type.equals("D")) {
                type="DIRECTORY";
            }
        } else {
            type="N/A";
        }
        return type;
    }

    //To add End of file
    public static void EndDetails(StringBuilder builder)
    {
        // 60 '=' plus the 13-character label plus 61 '=' makes 134 characters, the same width as
        // the 135-argument rules elsewhere.
        addLinedouble(builder,61);
        addspacevalues(builder,"END OF REPORT",13);
        addLinedouble(builder,62);
    }

    //Add values in with colon
    public static void addspacevalueswithcolon(StringBuilder sb, String str, int len)
    {
        int temp = len;
        if (str != null && !str.isEmpty())
        {
            temp = len - str.length();
        }
        // Same as addvalueswithcolon except that the label is indented four spaces after the line
        // break.
        sb.append(ConstantsOS.LINE_SEP+"    ");
        sb.append(str);
        for (int i = 0; i < temp; i++)
        {
            sb.append(" ");
        }
        sb.append(": ");
    }

    public static void addLinesingle(StringBuilder sb, int N)
    {
        // Loop starts at 1, so N-1 dashes are written.
        for (int i = 1; i < N; i++)
        {
            sb.append("-");
        }
    }

    public static void truncateTable(T24JDBCConnection statement, String temporaryTableName)throws SQLException
    {
        // The clear statement text comes from the database-specific layer and is run through a
        // plain Statement that is closed afterwards.
        String truncateStmt = statement.getDbSpecific().getClearFileStmt(temporaryTableName);
        try(Statement tr = statement.createStatement();)
        {
            tr.execute(truncateStmt);
        }
    }

    public static Integer updateProcessTableStatusByTableId(T24JDBCConnection connection, Integer recId, String status) throws SQLException{
        // Sets the status on every process row of the table, given the work RECID; the return
        // value is the number of rows updated.
        try (PreparedStatement prs = connection.prepareStatement("UPDATE TAFJ_PROCESS SET STATUS = ? WHERE TABLEID = ?")) {
            prs.setString(1, status);
            prs.setInt(2, recId);
            return prs.executeUpdate();
        }
    }
}

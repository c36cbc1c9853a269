/*
 * Checks every table registered in TAFJ_VOC, or only the ones named in params, by timing an open,
 * write, read, locked read and delete of one test record per table. testDataBase opens a JDBC
 * connection, reads all rows of TAFJ_VOC, keeps the rows whose RECID matches a requested name, and
 * calls testTable twice per table. The first call is an unprinted pass of one loop. The second is
 * a printed pass of nBLoop loops that also counts records. Each printed loop writes a console line
 * with status tags and a comma-separated line to the shared bufwOutput writer, which is locked
 * while writing. The test record key holds the id of the thread that built the instance, so each
 * instance works on its own record.
 */
package com.fendenor.tafj.tools;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.ConnectionType;
import com.fendenor.tafj.dataaccess.JDBCDriverFactory;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Checks the tables listed in TAFJ_VOC with open, write, read, read with lock and delete operations
 */


@SuppressWarnings({"UnusedDeclaration"})
public class DBCheckThread extends jRunTime {

    /**
     * Constructor
     * @param data
     */
    public DBCheckThread(DBCheckData data){
        // Copies the table names, the loop count and the output writer out of the shared
        // DBCheckData.
        super();
        params    = data.params;
        nBLoop    = data.nBLoop;
        bufwOutput = data.bufwOutput;
        // This is the id of the thread calling the constructor, and it becomes part of the test
        // record key, for example "TAFJDBCHECK12".
        indexThread = Thread.currentThread().getId();
    }

    /**
     * Table list separate with a coma
     */
    private ArrayList<String> params = new ArrayList<String>();

    /**
     * Number of loop
     */
    private int nBLoop = 1;

    /**
     * Index Thread
     */
    private long indexThread = 0;

    /**
     * JDBC Driver
     */
    private static String dDriver;

    /**
     * Url Connection
     */
    private static String dUrl;

    /**
     * User Name
     */
    private static String dName;

    /**
     * Database Password
     */
    private static String dPwd;

    ///
    /// TTY COLOR definition
    ///

    public static final String TTY_COLOR_BOLD   = new String(new byte[]{(byte)27, 91, 49, 109});
    public static final String TTY_COLOR_RED    = new String(new byte[]{(byte)27, 91, 51, 49, 109});
    public static final String TTY_COLOR_GREEN  = new String(new byte[]{(byte)27, 91, 51, 50, 109});
    public static final String TTY_COLOR_ORANGE = new String(new byte[]{(byte)27, 91, 51, 51, 109});
    public static final String TTY_COLOR_CANCEL = new String(new byte[]{(byte)27, 91, 48, 109});

    public static int TTY_COLPOS = 70;
    // Each tag is a bracketed five-character word wrapped in the bold, colour and cancel constants
    // above; only non-Windows runs use these.
    public static String TTY_DONE = "["+TTY_COLOR_BOLD+TTY_COLOR_GREEN +"DONE "+TTY_COLOR_CANCEL+"]";
    public static String TTY_WARN = "["+TTY_COLOR_BOLD+TTY_COLOR_ORANGE+"WARN "+TTY_COLOR_CANCEL+"]";
    public static String TTY_ERROR= "["+TTY_COLOR_BOLD+TTY_COLOR_RED+   "ERROR"+TTY_COLOR_CANCEL+"]";

    // The os.name property is upper-cased, so any value containing "windows" in any case selects
    // the plain tags below.
    private static final boolean isWindows = TAFJSystem.getInstance().getProperty("os.name").toUpperCase().indexOf("WINDOWS") >= 0;

    // On Windows the tags are plain text with the same visible width as the coloured ones.
    private static final String msgDone = isWindows ? "[DONE ]" : TTY_DONE;
    private static final String msgWarn = isWindows ? "[WARN ]" : TTY_WARN;
    private static final String msgError= isWindows ? "[ERROR]" : TTY_ERROR;

    // Receives the per-operation error lines from testTable, in both the unprinted and the printed
    // pass.
    final static Logger logger = LoggerFactory.getLogger("DATABASE");

    // Must be set before a printed pass, since testTable locks on it and a null writer there
    // throws NullPointerException.
    public BufferedWriter bufwOutput = null;

    /**
     * Tests the tables listed in TAFJ_VOC
     */
    public void testDataBase(){

        // Initialises the runtime on this instance before session and the file operations are used
        // below.
        super.init(this);

        // The connection settings default to empty strings, and since the fields are static each
        // call overwrites the values seen by every instance.
        dDriver = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver", "");
        dUrl = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.url", "");
        dName = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.username", "");
        dPwd = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.password", "");

        long indexThread_ = indexThread;
        // Numbers the tested tables from 1; it only advances after a table's printed pass, so both
        // passes of a table show the same number.
        int  ntableIndex = 1;
        T24JDBCConnection connection = null;
        String sparams = "";

        // Entries are joined with commas, so "A,B" and "C" become "A,B,C".
        for (String param : params){
                sparams += (sparams.isEmpty() ? "" : ",") + param;
        }
        sparams.trim();

        try {
            // Dots pad the text to 80 columns so the DONE tag lines up; longer text is cut at 80
            // characters.
            System.out.print(format("Connecting to the database : " + dUrl + " :", 80, '.'));
            // the runtime's first connection makes TAFJ_VOC on a new database
            session.getDB().getConductor().getConnection();
            // A separate transactional connection with a new jSession serves the TAFJ_VOC query
            // and the record counts, and it is closed in the finally block.
            connection = JDBCDriverFactory.getConnectionJDBC(new jSession(), dDriver, dUrl, dName, dPwd, ConnectionType.TRANSACTIONAL);
            System.out.println(msgDone);

            String voc_sql = "SELECT * FROM TAFJ_VOC";

            // With names given only matching tables are tested; with none, every TAFJ_VOC row is
            // tested under a framed legend.
            if (params.size() > 0) {
                //
                // Take tables to test
                //

                System.out.print(format("Take list tables from TAFJ_VOC :", 80, '.'));
                ResultSet rs = connection.createStatement().executeQuery(voc_sql);
                System.out.println(msgDone);

                System.out.println("O -> Open \t W -> Write \t R -> Read \t RU -> Read with Lock \t D -> Delete");

                //
                // Test Each table
                //

                while (rs.next()) {

                    String recid = rs.getString(Voc.VOCROW.RECID.getColumnName());
                    // The prefix is null, so only exact names and leading or trailing star
                    // patterns match; "FBNK*,*HIST" selects "FBNK.CUSTOMER" and "X.HIST".
                    if (isInListRegEx(recid, sparams, null)){
                        // A null file name means no table is mapped to the entry, so the entry is
                        // skipped.
                        String vocFileName = rs.getString(Voc.VOCROW.TABLEFILENAME.getColumnName());
                        String type = rs.getString(Voc.VOCROW.TABLETYPE.getColumnName());
                        String readonly = rs.getString(Voc.VOCROW.ISREADONLY.getColumnName());

                        //
                        // Table exists ?
                        //

                        if (vocFileName != null) {
                            // The pass with bPrintResult false runs once and prints nothing,
                            // though it still logs errors; its figures are never shown.
                            testTable(recid, vocFileName, type, readonly, indexThread_, ntableIndex, connection, false, 1);
                            // The post-increment hands the same number to this call and moves the
                            // next table one higher.
                            testTable(recid, vocFileName, type, readonly, indexThread_, ntableIndex ++, connection, true, nBLoop);
                        }
                    }
                }

            }else{

                //
                // Take tables to test
                //

                System.out.print(format("Take list tables from TAFJ_VOC :", 80));
                // Pads with spaces here instead of dots.
                ResultSet rs = connection.createStatement().executeQuery(voc_sql);
                System.out.println(msgDone);

                String recid, vocFileName, type, readonly;

                System.out.println("---------------------------------------------------------------------------------------------------------------------------------------");
                System.out.println("O -> Open \t W -> Write \t R -> Read \t RU -> Read with Lock \t D -> Delete");
                System.out.println("---------------------------------------------------------------------------------------------------------------------------------------");

                while (rs.next()) {
                    recid = rs.getString(Voc.VOCROW.RECID.getColumnName());
                    vocFileName = rs.getString(Voc.VOCROW.TABLEFILENAME.getColumnName());
                    type = rs.getString(Voc.VOCROW.TABLETYPE.getColumnName());
                    readonly = rs.getString(Voc.VOCROW.ISREADONLY.getColumnName());

                    // 	Table exists ?
                    if (vocFileName != null) {
                        testTable(recid, vocFileName, type, readonly, indexThread_, ntableIndex, connection, false, 1);
                        testTable(recid, vocFileName, type, readonly, indexThread_, ntableIndex ++, connection, true, nBLoop);
                    }
                }
            }

        }catch (Exception e) {
            // Any exception ends the whole run: the remaining tables are not tested, and only the
            // error tag and the message are printed.
            System.out.println(msgError);
            System.out.println(e.getMessage());
        }finally {
            try {
                connection.close();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }

    }

    /**
     * @param sFile
     * @param param
     * @return
     */
    private boolean isInListRegEx(String sFile, String param, String prefix) {

        // Tokens are split on commas and trimmed. Each token is tried as an exact name, as prefix
        // plus token, as a trailing-star prefix, then as a leading-star suffix. A lone "*" matches
        // every name because the stripped prefix is empty. For "*AB*", the trailing rule looks for
        // names starting with "*AB", then the leading rule looks for names ending with "AB*".
        StringTokenizer st = new StringTokenizer(param, ",");
        String sParamTemp;
        boolean returnValue = false;

        while (st.hasMoreTokens()) {
            sParamTemp = st.nextToken().trim();
            if (sParamTemp.equals(sFile)){
                return true;
            }

            if (prefix != null){
                if ((prefix+sParamTemp).equals(sFile)){
                    return true;
                }
            }

            if (sParamTemp.endsWith("*")){
                sParamTemp = sParamTemp.substring(0, sParamTemp.length()-1);
                if (sFile.startsWith(sParamTemp)){
                    return true;
                }
            }

            if (sParamTemp.startsWith("*")){
                sParamTemp = sParamTemp.substring(1, sParamTemp.length());
                if (sFile.endsWith(sParamTemp)){
                    return true;
                }
            }
        }

        // Reached when no token matched, including an empty list that yields no tokens.
        return returnValue;
    }

    /**
     *
     * @param connection
     * @param table
     * @return
     */
    public int countRecord(T24JDBCConnection connection, String table) {
        // Returns the table's COUNT(*); zero is returned for a null table name or any
        // SQLException, so an empty table and a failed count look the same.
        int nCount = 0;
        if (table == null)
            return 0;

        Statement stCountRecord = null;
        ResultSet rsCount = null;

        try{

            // An NUODBSpecific connection gets a forward-only statement and any other gets a
            // scroll-insensitive one, both read-only.
            if (connection.getDbSpecific() instanceof NUODBSpecific) {
                stCountRecord = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            } else {
                stCountRecord = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            }
            rsCount = stCountRecord.executeQuery("SELECT COUNT(*) FROM "+table);
            // COUNT(*) always yields exactly one row, so one next() suffices.
            rsCount.next();
            nCount = rsCount.getInt(1);

        }catch(SQLException e){
            nCount = 0;
        } finally {

            // Close errors are ignored so the count already read is still returned.
            try {
                if (rsCount != null) {
                    rsCount.close();
                }
                if (stCountRecord != null) {
                    stCountRecord.close();
                }
            } catch (SQLException e) {

            }
        }

        return nCount;
    }

    /**
     * Tests open, write, read, read with lock and delete on a table
     */
    public void testTable(String sTable, String vocFileName, String type, String readonly, long indexThread, int ntableIndex, T24JDBCConnection connection, boolean bPrintResult, int nBLoop) {

        int nTypeNum = 0;
        boolean bReadOnly = false;

        // bReadOnly is set when the table is flagged read-only, and it skips the write, read,
        // lock and delete steps.
        if (readonly != null && readonly.equalsIgnoreCase("Y")) {
            bReadOnly = true;
        }

        // Elapsed milliseconds of open, write, read, locked read and delete, added up for the Tot
        // figure.
        long O  = 0;
        long W  = 0;
        long R  = 0;
        long RU = 0;
        long D  = 0;

        // Every table and loop of this instance writes, reads and deletes this same key.
        String sRecId = "TAFJDBCHECK"+indexThread;

        /*
         * Variable record writed on DB
         */
        jVar vwrite = jVarFactory.get();

        // Six values across two fields; the read checks below expect them back as "M." VM "John"
        // SM "Sample" FM "Example street" VM "10" SM "1000 sampletown".
        vwrite.set(1, 0 ,0 ,"M.", null);
        vwrite.set(1, 2, 0, "John", null);
        vwrite.set(1, 2, 2, "Sample", null);
        vwrite.set(2, 0, 0, "Example street", null);
        vwrite.set(2, 2, 0, "10", null);
        vwrite.set(2, 2, 2, "1000 sampletown", null);

        // Cleared for directory tables, which then keep "n/a" as their count.
        boolean bCount = true;

        // With a null type nothing is opened or printed for the table.
        if (type != null) {

            // The stored type code is replaced by its TableType description for display; a code
            // that matches no case is shown unchanged.
            if (type.equals(TableType.TWO_COLUMN_XML.toString())){
                type        = TableType.TWO_COLUMN_XML.getDescription();
            }else if (type.equals(TableType.TWO_COLUMN_CLOB.toString())){
                type        = TableType.TWO_COLUMN_CLOB.getDescription();
            }else if (type.equals(TableType.TWO_COLUMN_BLOB.toString())){
                type        = TableType.TWO_COLUMN_BLOB.getDescription();
            }else if (type.equals(TableType.THREE_COLUMN.toString())){
                type        = TableType.THREE_COLUMN.getDescription();
            }else if (type.equals(TableType.MULTI_COLUMN_ALL.toString())){
                type        = TableType.MULTI_COLUMN_ALL.getDescription();
            }else if (type.equals(TableType.TWO_COLUMN_VARCHAR.toString())){
                type        = TableType.TWO_COLUMN_VARCHAR.getDescription();
            }else if (type.equals(TableType.DIRECTORY.toString())) {
                // Directory tables are shown as "UD" and are not counted.
                type        = "UD";
                bCount = false;
            }

            jVar vread;

            String result;

            /*
             * Count the number of record in the table
             */
            String sCountRecord = "n/a";

            // Filled by OPEN and reused by every later operation in all loops.
            jVar fv = jVarFactory.get();

            // Runs nBLoop times; with nBLoop 0 or less the table gets no output at all.
            for (int i = 1; i < nBLoop+1; i++) {

                // Builds the CSV line: index, table, file name, type, count, then the timings.
                StringBuffer sbBuffer = new StringBuffer();
                boolean OK = false;

                // Fixed column widths of 7, 45, 9 and 12; for example table 3 becomes "3)" padded
                // to 7, and longer values are cut.
                result = format(ntableIndex+")", 7) + format(sTable, 45);
                sbBuffer.append(ntableIndex).append(",").append(sTable).append(",").append(vocFileName);

                result += format(type, 9);
                sbBuffer.append(",").append(type);

                // Count ?
                if (bPrintResult && bCount) {
                    // The count is queried again on each loop of the printed pass; otherwise it
                    // stays "n/a".
                    sCountRecord = "" + countRecord(connection, vocFileName);
                }

                result += format(sCountRecord, 12);
                sbBuffer.append(",").append(sCountRecord);

                result += "O";

                //
                // Open
                //
                long lDb = System.currentTimeMillis();

                // Only return code 1 is logged, and the write step is tried whatever OPEN
                // returned.
                switch (OPEN(null, sTable, fv, null, 2)){
                    case 1: // access error
                        logger.error(result+"ERROR Open\t"+msgError);
                        break;
                }

                // The open time is recorded even when the open failed.
                O = System.currentTimeMillis() - lDb;
                result += "="+format(""+O, 6);
                sbBuffer.append(",").append(O);

                //
                // Write
                //
                if (fv != null && !bReadOnly) {

                    result += "W";

                    lDb = System.currentTimeMillis();
                    // Only 0 leads on to the read; 1 is logged, and any other code just ends the
                    // chain for this loop.
                    switch (WRITE(vwrite, fv, sRecId, null,  2)){
                        case 1: // access error
                            logger.error(result + "\t" + msgError);
                            break;
                        case 0: // access ok
                            W = System.currentTimeMillis() - lDb;
                            result += "=" + format("" + W, 6);
                            sbBuffer.append(",").append(W);

                            //
                            // Read
                            //
                            vread = jVarFactory.get();

                            result += "R";

                            lDb = System.currentTimeMillis();
                            // Reads into a fresh jVar so the content check sees only what came
                            // back from the table.
                            switch (READ(vread, fv, sRecId,    null, 2)){
                                case 1: // access error
                                    logger.error(result + "\t" + msgError);
                                    break;
                                case 0: // access ok
                                    R = System.currentTimeMillis() - lDb;
                                    result += "=" + format("" + R, 6);
                                    sbBuffer.append(",").append(R);

                                    // Check result
                                    if (vread.toString().equals("M."+VM+"John"+SM+"Sample"+FM+"Example street"+VM+"10"+SM+"1000 sampletown")){
                                        // OK is only ever set to true, so one matching read is
                                        // enough for the loop to pass.
                                        OK = true;
                                    }


                                    //
                                    // Read with lock
                                    //

                                    result += "RU";

                                    lDb = System.currentTimeMillis();
                                    // The locked read reuses vread, and a match here can also set
                                    // OK.
                                    switch (READU(vread, fv, sRecId, null, 2)) {
                                        case 1: // access error
                                            logger.error(result + "\t" + msgError);
                                            break;
                                        case 0: // access ok

                                            RU = System.currentTimeMillis() - lDb;
                                            result += "=" + format("" + RU, 6);
                                            sbBuffer.append(",").append(RU);

                                            // Check result
                                            if (vread.toString().equals("M." + VM + "John" + SM + "Sample" + FM + "Example street" + VM + "10" + SM + "1000 sampletown")) {
                                                OK = true;
                                            }

                                            //
                                            // Delete
                                            //

                                            result += "D";

                                            lDb = System.currentTimeMillis();
                                            // Deleting the record lets the next loop or table
                                            // write it afresh; a delete error is logged but the
                                            // delete time is still recorded.
                                            switch (DELETE_STMT(fv, sRecId, null, 2)) {
                                                case 1: // access error
                                                    logger.error(result + "\t" + msgError);
                                                    break;
                                            }

                                            D = System.currentTimeMillis() - lDb;
                                            result += "=" + format("" + D, 6);
                                            sbBuffer.append(",").append(D);

                                            // These breaks leave the nested switches so control
                                            // falls through to the result printing.
                                            break;
                                    }
                                    break;
                            }
                    }
                }

                // Only the printed pass writes to the console and to bufwOutput.
                if (bPrintResult) {
                    if (OK) {
                        // Tot adds the five timings; with O=3, W=5, R=2, RU=2, D=4 it prints
                        // "Tot=16 ms".
                        System.out.println(format(result, 125) + " Tot="+(O+W+R+RU+D)+ " ms\t" + msgDone);
                        sbBuffer.append(",").append(O+W+R+RU+D).append(",OK");
                    } else {
                        if (bReadOnly){
                            // A read-only table only has an open, so its line shows the open time
                            // alone and counts as done.
                            System.out.println(format(result, 125) + " Tot="+O+ " ms\t" + msgDone);
                            sbBuffer.append(",,,,,").append(""+O).append(",OK READONLY");
                        }else{
                            // A writable table whose reads never matched is reported as an error
                            // with no total.
                            System.out.println(format(result, 125) + "\t\t" + msgError);
                            sbBuffer.append(",,,,,,ERROR");
                        }

                    }

                    try {

                        // Locking on the shared writer keeps whole lines from different instances
                        // apart, and each line is flushed at once.
                        synchronized (bufwOutput) {
                            bufwOutput.write(sbBuffer.toString());
                            bufwOutput.newLine();
                            bufwOutput.flush();
                        }

                    } catch (IOException e) {
                        // A write failure is printed and the loop carries on with the next
                        // iteration.
                        e.printStackTrace();
                    }
                }

            }

        } else {
            String sError = "ERROR TYPE ";
        }

    }


    /**
     * Pads or truncates a string to the given size
     * @param s
     * @param nSize
     * @param cChar
     * @return
     */
    private String format(String s, int nSize, char cChar){
        return format(s, nSize, cChar, false);
    }

    private String format(String s, int nSize){
        return format(s, nSize, ' ', false);
    }

    private String format(String s, int nSize, boolean bBefore){
        return format(s, nSize, ' ', bBefore);
    }

    // Longer strings are cut to nSize; shorter ones are padded with cChar on the right, or on the
    // left when bBefore is set. format("abc", 5, '.') gives "abc.." and format("abcdef", 4) gives
    // "abcd". s must not be null.
    private String format(String s, int nSize, char cChar, boolean bBefore){
        if (s.length() > nSize) {
            return s.substring(0, nSize);
        }else if (bBefore){
            return strDup(nSize - s.length(), cChar) + s;
        } else {
            return s + strDup(nSize - s.length(), cChar);
        }
    }

    /**
     *
     * @param nSize
     * @param cChar
     * @return
     */
    private String strDup(int nSize, char cChar){
        // A negative size gives an empty string; format only calls this when the padding count is
        // zero or more.
        if (nSize < 0) {
            nSize = 0;
            return "";
        }
        char[] c = new char[nSize];
        Arrays.fill(c, cChar);
        return new String(c);
    }
}

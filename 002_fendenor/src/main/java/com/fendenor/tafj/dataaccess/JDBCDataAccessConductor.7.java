package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.specific.DB2NameSpecific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.performance.Counter;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.EventType;
import com.fendenor.tafj.runtime.debugger.ConditionalBreakpointManager;
import com.fendenor.tafj.unittest.tUnitTestTable;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class JDBCDataAccessConductor implements IDataAccessConductor, ConstantsSystem {
    static final Logger logger = LoggerFactory.getLogger("DATABASE");
    static final Logger logger_STORAGE = LoggerFactory.getLogger("STORAGE");

    protected final DataAccessExecutor dta;

    private static String ZOS_DEFAULT_DB = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.db", "T24DB999");
    private static String ZOS_DEFAULT_STOGROUP = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.stogroup", "T24STORE");
    private static String ZOS_DEFAULT_BUFFERPOOL = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.bufferpool", "BP32K2");
    private static String ZOS_DEFAULT_TABLESPACE_PROPERTIES = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.default.tablespace.props", "");

    // Holders for the current record and the field number used by the read-and-replace write modes
    private jVar WRITEVUFULLRECVAR = jVarFactory.get();
    private jVar WRITEVUFIELDVAR = jVarFactory.get();

    private DB2NameSpecific dbname = new DB2NameSpecific();
    protected final jSession _session;
    private static boolean immediateFailureOnDBError = false;
    private List<String> subDirList = new ArrayList<String>();
    private boolean bCheckForParent = false;

    /*
     * Creates a new tablespace whose name follows the last one found in the default z/OS database,
     * creates the table in it and adds a unique index on RECID.
     * @param String createTableClause is the sql create table command
     * @param String tableName is the name of the table the index is created on
     * @throws SQLExceptions 
     * */
    private void createTablezOS(String createTableClause, String tableName) throws SQLException {
        String SQLstatement = null;
        // The query returns the last tablespace name of the default database; its last three
        // characters are taken as the numeric suffix.
        SQLstatement = dbname.getLastTableSpaceSQL(ZOS_DEFAULT_DB);
        T24JDBCConnection connection = dta.getNonTransactionalConnection(false);
        Statement statement = null;
        String incrementedTablespaceName = null;
        ResultSet resultset = null;
        //here we read the last tablespace name
        try {
            statement = connection.createStatement();
            resultset = statement.executeQuery(SQLstatement);
            if (resultset.next()) {
                incrementedTablespaceName = resultset.getString(1);
            }
        } catch (Exception e) {
            logger.error("Failed with sql: " + SQLstatement + " " + e.getMessage());

        } finally {
            if (resultset != null) {
                try {
                    resultset.close();
                } catch (SQLException ignored) {
                    // Not our problem
                }
            }

            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException e) {
                }
            }

        }
        // increment the numeric suffix of the tablespace name
        if (incrementedTablespaceName != null) {
            String tablespaceNameUpToCharacters = incrementedTablespaceName.substring(0, incrementedTablespaceName.length() - 3);
            String last3Characters = incrementedTablespaceName.substring(incrementedTablespaceName.length() - 3, incrementedTablespaceName.length());
            // A suffix of "099" jumps to "100"; adding one to the last two digits would give
            // "0100" and lengthen the name.
            if (last3Characters.startsWith("0") && last3Characters.substring(1).equals("99")) {
                incrementedTablespaceName = tablespaceNameUpToCharacters + "100";

            } else {
                // A leading zero is put back after incrementing, e.g. "TS005" becomes "TS006".
                // Only two digits are kept, so "009" gives "010".
                if (last3Characters.startsWith("0")) {
                    String last2Characters = last3Characters.substring(1);
                    Integer integer = new Integer("0");
                    try {
                        integer = Integer.parseInt(last2Characters);
                        integer++;
                        incrementedTablespaceName = tablespaceNameUpToCharacters + "0" + integer.toString();
                    } catch (Exception e) {
                    }
                } else {
                    // Without a leading zero only the last two digits are parsed and the first
                    // digit is dropped, e.g. "TS123" becomes "TS24", not "TS124".
                    String last2Characters = last3Characters.substring(1);
                    Integer integer = new Integer("0");
                    try {
                        integer = Integer.parseInt(last2Characters);
                        integer++;
                        incrementedTablespaceName = tablespaceNameUpToCharacters + integer.toString();
                    } catch (Exception e) {
                    }
                }
            }
        }
        String createTableSpace = "CREATE TABLESPACE " + incrementedTablespaceName + " IN " + ZOS_DEFAULT_DB + " " + ZOS_DEFAULT_TABLESPACE_PROPERTIES;
        String createTable = 
                createTableClause + 
                        " IN " + ZOS_DEFAULT_DB + "." + incrementedTablespaceName;
        // The tablespace must exist before the table is created IN it, and the index is built only
        // after both succeed.
        try {
            logger.info("Creating tablespace with: " + createTableSpace);
            dta.executeSQLExecute(createTableSpace);
            logger.info("Created table with: " + createTable);
            dta.executeSQLExecute(createTable);
        } catch (SQLException e) {
            logger.error("Create table zOS Failed with sql: " + createTable + " " + e.getMessage());
            // The exception is rethrown after logging so callers see the failure; the tablespace
            // may already exist at this point.
            throw e;
        }
        try {
            SQLstatement = "CREATE UNIQUE INDEX " + tableName + "_PK ON " + tableName +
                    "(RECID ASC) NOT PADDED USING STOGROUP " + ZOS_DEFAULT_STOGROUP +
                    " BUFFERPOOL " + ZOS_DEFAULT_BUFFERPOOL;
            logger.info("Creating index '" + tableName + "' IN  '" + ZOS_DEFAULT_DB + "." + incrementedTablespaceName +
                    "'");
            dta.executeSQLExecute(SQLstatement);
        } catch (SQLException e) {
            logger.error("Create index zOS Failed with sql: " + SQLstatement + " " + e.getMessage());
            throw e;
        }
    }

    // Sorts right-justified keys and applies the @ID range conditions of the query to them
    private String[] processSorting(String[] strArray, JQLtoSQLResult jQLtoSQLResult) {

        String columnJustify = jQLtoSQLResult.getPropertyS("atIDJustify");
        String columnSortOption = jQLtoSQLResult.getPropertyS("atIDSortOption");
        String columnNumeric = jQLtoSQLResult.getPropertyS("atIDNumeric");
        // The filtering runs only for justified, non-numeric @ID columns; numeric ones and null
        // arrays come back unchanged.
        if (strArray != null && columnJustify != null && columnNumeric == null) {
            // Right-justified keys are re-sorted so that, for example, "9" comes before "10",
            // which plain string order would reverse.
            if ((columnSortOption != null) && columnJustify.endsWith("R")) {
                boolean descending = columnSortOption != null ? columnSortOption.equals("D") : false;
                Util.sortRightJustified(strArray, !descending);
            }

            String columnOperator = null, columnValue = null;
            int stringCompare = 0, counter = 1;
            int removeCount = 0, compareValue = 0, compareSum = 0;
            ArrayList arrayList = new ArrayList();
            boolean compareValueEqual = false;
            // Conditions are numbered from 1 and read until the first missing operator, so a gap
            // in the numbering ends the scan.
            while ((columnOperator = jQLtoSQLResult.getPropertyS("atIDConditionOperator" + counter)) != null) {
                columnValue = jQLtoSQLResult.getPropertyS("atIDConditionValue" + counter);
                // Operators map to signs: < is -2, <= is -1, >= is 1, > is 2. Any other operator
                // gives 0, and keys that differ from the value are then removed.
                compareValue = 0;
                if (columnOperator.equals("<")) compareValue = -2;
                else if (columnOperator.equals("<=")) compareValue = -1;
                else if (columnOperator.equals(">=")) compareValue = 1;
                else if (columnOperator.equals(">")) compareValue = 2;

                // Inclusive and other operators delete non-matching keys in place by nulling them.
                // Strict operators collect matches into arrayList.
                if (!(columnOperator.equals("<") || columnOperator.equals(">"))) {
                    compareValueEqual = true;
                    for (int i = 0; (i < strArray.length); i++) {
                        if (strArray[i] != null) {
                            stringCompare = Util.compareRightJustified(strArray[i], columnValue);
                            if (stringCompare == 0) {
                                // This branch sees only inclusive operators, so compareValue is
                                // never ±2 here and equal keys are always kept.
                                if (compareValue == -2 || compareValue == 2) {
                                    strArray[i] = null;
                                    removeCount++;
                                }
                            } else if (Math.signum(stringCompare) != Math.signum(compareValue)) {
                                strArray[i] = null;
                                removeCount++;
                            }
                        }
                    }
                } else {
                    // Strict conditions are unions: each one appends its matches, so a key meeting
                    // two strict conditions is added twice.
                    compareSum += compareValue;
                    for (int i = 0; (i < strArray.length); i++) {
                        if (strArray[i] != null) {
                            stringCompare = Util.compareRightJustified(strArray[i], columnValue);
                            if (stringCompare == 0) {
                                if (compareValue != -2 && compareValue != 2) {
                                    arrayList.add(strArray[i]);
                                }
                            } else if (Math.signum(stringCompare) == Math.signum(compareValue)) {
                                arrayList.add(strArray[i]);
                            }
                        }
                    }
                }
                counter++;
            }

            // The collected list is used only when every condition was strict and their signs do
            // not cancel. For "> A" together with "< B" the sum is 0, so the list is discarded and
            // the sorted array is returned whole.
            if (compareValueEqual == false && compareSum != 0) {
                if (arrayList.size() > 0) {
                    String[] strList = new String[arrayList.size()];
                    int k = 0;
                    for (Iterator iterator = arrayList.iterator(); iterator.hasNext(); ) {
                        String tAtid = (String) iterator.next();
                        if (tAtid != null) strList[k++] = tAtid;
                    }
                    return strList;
                } else {
                    // When no key matched a strict condition, the whole array is returned rather
                    // than an empty one.
                    return strArray;
                }
            }


            // The array is compacted to drop the slots nulled above; its length shrinks by
            // removeCount.
            if (removeCount > 0) {
                String[] a = new String[strArray.length - removeCount];
                int k = 0;
                for (int i = 0; i < strArray.length; i++) {
                    if (strArray[i] != null) a[k++] = strArray[i];
                }

                return a;
            } else {
                return strArray;
            }
        } else {
            return strArray;
        }
    }

    private boolean deleteDirectory(File path, boolean bShowLog) {
        logger_STORAGE.debug("DELETE : invoked on {} file at {} ", path.getName(),
                _session.getBasicCallStack().toString().replace("\n", ""));
        if (path.exists()) {
            File[] files = path.listFiles();

            // listFiles() returns null when path is not a readable directory, so the loop needs
            // path to be a directory.
            for (int i = 0; i < files.length; i++) {

                if (files[i].isDirectory()) {
                    subDirList.add(files[i].toString());
                    // Subdirectory paths are always recorded in subDirList, but recursion happens
                    // only when bCheckForParent is false.
                    if (!bCheckForParent) {
                        deleteDirectory(files[i], true);
                    }
                } else {
                    if (!files[i].delete()) {
                        logger.warn("Failed to delete file: " + files[i]);
                    }
                }
            }
        }
        boolean bRet = true;
        // The directory itself is removed only when bShowLog is true; the top-level call with
        // false empties it and keeps it.
        if (bShowLog) {
            bRet = path.delete();
        }
        return (bRet);
    }

    /**
     * Gets the name of the file from a CLEAR-FILE statement, skipping a DICT or DATA qualifier
     *
     * @param sqlStatement - The CLEAR-FILE statement (i.e. "CLEAR-FILE DICT VOC")
     * @return the file name
     */
    protected String getFileNameFromClearFile(String sqlStatement) {
        // Assumes the statement starts with "CLEAR-FILE" followed by at least one name; otherwise
        // nextToken throws NoSuchElementException.
        String subStr = sqlStatement.substring("CLEAR-FILE".length(), sqlStatement.length());

        StringTokenizer st = new StringTokenizer(subStr);
        String filename = st.nextToken();

        if (filename.equals("DICT") || filename.equals("DATA")) {
            filename = st.nextToken();
        }

        return filename;
    }

    protected String getCreateTableClauseFromCreateFile(String sqlStatement, jTableDescriptor desc) {
        String subStr = sqlStatement.substring("CREATE-FILE".length(), sqlStatement.length());

        StringTokenizer st = new StringTokenizer(subStr);
        String firstToken = st.nextToken();
        String filename = null;
        boolean isDict = false;

        if (firstToken.equals("DICT")) {
            // DICT tables get a "DICT_" prefix, and the record id keeps the unprefixed name with
            // its dots.
            filename = "DICT_" + st.nextToken();
            isDict = true;
        } else if (firstToken.equals("DATA")) {
            filename = st.nextToken();
        } else {
            filename = firstToken;
        }

        desc.setRecId(filename);

        // replace periods with underscores
        filename = filename.replace(".", "_");

        if (isDict == true) {
            desc.setDictName(filename);
        } else {
            desc.setTableName(filename);
        }

        // Set up the table descriptor type
        desc.setType(TableType.TWO_COLUMN_XML);

        // Build up the create table clause
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE").append(' ').append(filename)
                .append(" (RECID VARCHAR2(300), XMLRECORD XMLTYPE, DUMMYLOCK VARCHAR(1)) ");

        return sb.toString();
    }

    /**
     * Gets the name of the File from the SQL SELECT statement
     *
     * @param sql - The SQL select statement
     * @return the file name, or null if there is no FROM clause
     */
    protected String getFileNameFromSQLSelectStatement(String sql) {
        int startPos = sql.indexOf("FROM ");
        String fileName = null;

        // Position 0 is rejected, so the statement must not begin with "FROM ". The match is
        // case-sensitive and takes the first "FROM ".
        if (startPos > 0) {
            int endPos = sql.indexOf(" ", startPos + 5);

            if (endPos > 0) {
                fileName = sql.substring(startPos + 5, endPos);
            } else {
                fileName = sql.substring(startPos + 5);
            }

            // Quotes are stripped so a quoted identifier such as "\"F_X\"" yields F_X.
            fileName = fileName.replace("\"", "");
        }

        return fileName;
    }

    protected int writeWithFlags(jVar recKeyIn, jVar fileHandle, jVar fullRec, int mVu, jVar syserror, int writeFlag, boolean updateFieldForM_writeMode_WrteVu) {
        EventTrackerFactory.getEventTracker().countEvent(Counter.JDBC_WRITE).trackEvent(EventType.JDBC_START);
        int iStatus = 0;
        long startTime = System.currentTimeMillis();
        String recKey = null;
        int iPSCode = 0;
        boolean bFail = false;

        if (logger.isDebugEnabled()) {
            logger.debug("begin " + fileHandle.getFileName() + "/" + recKeyIn);
        }
        try {
            jTable fileDesc = fileHandle.getFileDescriptor();
            if (fileDesc == null) {
                if (syserror != null && !syserror.isNull()) {
                    syserror.set(32768L);
                }
                iStatus = 1;
                logger.error("null fileDescriptor");
                if (immediateFailureOnDBError) {
                    logger.error("Error DB on WRITE Table=" + fileHandle.toExternalString() +
                            " ID=" + recKeyIn.toExternalString() + " REC= " + fullRec.toExternalString());
                    throw new SQLException("Null file descriptor found while trying to write");
                }
                return 1;
            }

            String fileName = (String) fileDesc.getJedi();

            recKey = recKeyIn.toString();
            int nRows = 0;


            // Flags 3 and 4 read the current record and replace field mVu in it
            if (writeFlag == 3 || writeFlag == 4) {
                WRITEVUFULLRECVAR.CLEAR();
                WRITEVUFIELDVAR.set(mVu);

                if (read(WRITEVUFULLRECVAR, fileHandle, recKeyIn, syserror) != 0) {
                    return 1;
                }

                fullRec = _session.jvHelper.REPLACE(WRITEVUFULLRECVAR, WRITEVUFIELDVAR, fullRec);

                // Flag 3 releases and marks the lock here, and the write branch below releases it
                // again after writing.
                if (writeFlag == 3) {
                    //release the lock held on the record
                    dta.release(fileName + "*" + recKey, String.valueOf(_session.getSessionID()), false);

                    if (dta.isDatabaseLockManager()) {
                        dta.markWritten(fileName + "*" + recKey);
                    }
                }
            }

            if (ConditionalBreakpointManager.INSTANCE.size() > 0) {
                _session.checkConditionalBreak("WRITE", fileHandle.toString(), recKey);
            }

            // Flags 10, 6 and 3 release the record lock after writing; flags 2 and 4 write and
            // keep the lock. Any other flag writes nothing and returns 0.
            if (writeFlag == 10 || writeFlag == 6 || writeFlag == 3) {

                // Flag 6: convert the xml record to a dynamic array
                if (writeFlag == 6) {
                    jVar dynArray = _session.VarCache.get();
                    jVar result = _session.VarCache.get();

                    fullRec.set(_session.getFunctions().XMLTODYN(fullRec, dynArray, result));
                }

                // Unit-test tables created without a session get this session before the write.
                if (fileDesc.getSession() == null && (fileDesc instanceof tUnitTestTable)) {
                    ((tUnitTestTable) fileDesc).setSession(this._session);
                }

                nRows = writeRecords(fileDesc, recKey, fullRec);
                dta.release(fileName + "*" + recKey, String.valueOf(_session.getSessionID()), false);

                // The record is marked written only when a row was actually affected and the
                // database holds the locks.
                if (nRows > 0 && dta.isDatabaseLockManager()) {
                    dta.markWritten(fileName + "*" + recKey);
                }
            } else if (writeFlag == 2 || writeFlag == 4) {
                if (fileDesc.getSession() == null && (fileDesc instanceof tUnitTestTable)) {
                    ((tUnitTestTable) fileDesc).setSession(this._session);
                }

                nRows = writeRecords(fileDesc, recKey, fullRec);

                if (nRows > 0 && dta.isDatabaseLockManager()) {
                    dta.markWritten(fileName + "*" + recKey);
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Inserted file/recId: " + fileName +
                        "/" + recKey + " rec: " + fullRec);
            }
        } catch (SQLException e) {
            final int errorCode = e.getErrorCode();
            // A duplicate key under the database lock manager on a consistent connection is not a
            // failure. The message goes to system variable 5555 and the status stays 0.
            if (dta.isDatabaseLockManager() && _session.getIsConsistentConnection() &&
                    dta.getDBSpecific().checkCodeInt(errorCode,
                            dta.getDBSpecific().getErrorCodeDuplicateKey(), e)) {
                logger.info("Exception occured while writing ID = {} on Table = {} inTrans={}",
                        recKeyIn.toExternalString(), fileHandle.toExternalString(),
                        dta.isTransactionStarted());
                bFail = false;
                jVar PostSystemVar = _session.setSystemVar(5555, jVarFactory.get(e.getMessage()));
                PostSystemVar.append(" on File= ").append(fileHandle).append(" RecId= ").append(recKeyIn);
            } else if (_session.getDB().getConductor().getConnection().isNonSQLDB() &&
            		dta.getDBSpecific().doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)) {
                bFail = false;
                // Non-SQL update conflicts also leave status 0; this uses getCause(), so the
                // exception must carry a cause.
                jVar PostSystemVar = _session.setSystemVar(5555, jVarFactory.get(e.getCause().toString()));
                PostSystemVar.append(" on File= ").append(fileHandle).append(" RecId= ").append(recKeyIn);
            } else {
                logger.error("Error DB on WRITE Table= {} ID= {}  REC= {} inTrans={} at ",
                        fileHandle.toExternalString(),
                        recKeyIn.toExternalString(), fullRec.toExternalString(),
                        dta.isTransactionStarted(), e);
                bFail = true;
                if (syserror != null && !syserror.isNull()) {
                    iPSCode = e.getErrorCode();
                    syserror.set(iPSCode);
                }
                // Flag 4 always gives status 3. Flag 2 gives 3 unless the error code is 128, which
                // gives 1. Every other flag gives 1. iPSCode is set only when syserror is
                // supplied.
                if ((iPSCode != 128 && writeFlag == 2) || writeFlag == 4) {
                    iStatus = 3;
                } else {
                    iStatus = 1;
                }
            }

        } catch (jTableParseException e) {
            logger.error("Error DB on WRITE Table= {} ID= {}  REC= {} at {}",
                    fileHandle.toExternalString(),
                    recKeyIn.toExternalString(), fullRec.toExternalString(), e);
            bFail = true;
            if (syserror != null && !syserror.isNull()) {
                syserror.set(4096L);
            }
            iStatus = 1;
        } catch (Exception e) {
            logger.error("Error DB on WRITE Table= {} ID= {}  REC= {} inTrans= {} at",
                    fileHandle.toExternalString(), recKeyIn.toExternalString(), fullRec.toExternalString(),
                    dta.isTransactionStarted(), e);
            bFail = true;
            if (syserror != null && !syserror.isNull()) {
                syserror.set(4096L);
            }
            iStatus = 1;
        } finally {
            EventTrackerFactory.getEventTracker().trackEvent(EventType.JDBC_END);
        }
        // With immediate failure on, any failure returns 3. Inside a transaction it also aborts
        // the transaction and stops the runtime.
        if (bFail == true && immediateFailureOnDBError) {
            iStatus = 3;
            if (dta.isTransactionStarted()) {
                transactionAbort(null, 0);
                throw new StopRuntimeException(BasicErrors.STOPSTATEMENT, new Object[]{getSession().getBasicCallStack().toString().replace("\n", "")});
            }
        }

        if (iStatus != 0) {
            logger.error("failed writing: " + recKey + " with return value " + iStatus);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("end recKeyIn:" + recKeyIn);
        }
        // Elapsed time and the write count are added to the session statistics even when the write
        // failed.
        long endTime = System.currentTimeMillis();
        _session.inputIOWriteTime += (endTime - startTime);
        _session.inputIOTime += (endTime - startTime);
        _session.inputIOWriteCount++;

        return iStatus;
    }

    /**
     * <b>purpose:</b> delete a disk file record
     *
     * @param fileDesc the file holding the record
     * @param recKey the key of the record to delete
     * @return 0 on success, 1 if the directory or the record does not exist
     */
    protected int deleteDiskFile(jTable fileDesc, jVar recKey) {
        int iStatus = 0;

        String jediFilePath = fileDesc.getJbaseFileName();

        // if HOLD file then use special delete method
        if (fileDesc.isHold()) {
            return _session.getIO().DELETE(jediFilePath, recKey.toString());
        }

        File dir = new File(jediFilePath);

        if (logger.isDebugEnabled()) {
            logger.debug("Deleting UD File\\Recid: " + jediFilePath + "\\" + recKey.toString() +
                    " fullpath : " + dir.getAbsolutePath());
        }

        if (dir.exists() == false) {
            if (logger.isDebugEnabled()) {
                logger.debug("UD File doesn't exist: " + jediFilePath +
                        " fullpath : " + dir.getAbsolutePath());
            }
            return 1;
        }

        File recFile = new File(dir, recKey.toString());

        // The record key becomes a file name under the directory; keys that resolve outside it
        // return 1 exactly like a missing record.
        if (!isInsideDirectory(dir, recFile)) {
            if (logger.isDebugEnabled()) {
                logger.debug("UD File\\Recid is outside the file directory: " + jediFilePath + "\\" + recKey.toString() +
                        " fullpath : " + recFile.getAbsolutePath());
            }
            return 1;
        }

        if (recFile.exists() == false) {
            if (logger.isDebugEnabled()) {
                logger.debug("UD File\\Recid doesn't exist: " + jediFilePath + "\\" + recKey.toString() +
                        " fullpath : " + recFile.getAbsolutePath());
            }
            return 1;
        }

        // The result of delete() is not checked, so a file that exists but cannot be removed still
        // returns 0.
        recFile.delete();

        if (logger.isDebugEnabled()) {
            logger.debug("UD File\\Recid deleted: " + jediFilePath + "\\" + recKey.toString() +
                    " fullpath : " + recFile.getAbsolutePath());
        }

        return iStatus;
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links, so a key like "../X" is judged by
            // where it really points, not by its text.
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // Appending the separator makes a sibling such as "/data/FILE2" fail the prefix test
            // for "/data/FILE", so only true children match.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // When either path cannot be resolved the file is treated as outside, so the delete is
            // refused rather than risked.
            return false;
        }
    }
}

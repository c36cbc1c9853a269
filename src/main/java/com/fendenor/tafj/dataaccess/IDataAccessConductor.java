package com.fendenor.tafj.dataaccess;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;

/**
 * Contract for database access on behalf of a session. Record operations return int status codes,
 * and query and metadata calls return jVar results.
 */
public interface IDataAccessConductor {

    /**
     * Status code for a missing record, kept apart from other failures so callers can branch on
     * it.
     */
    public static final int ERR_RECORD_NOT_FOUND = 128;
    /**
     * Prefix that marks error codes when they are reported as strings.
     */
    public static final String ERR_PREFIX = "JBERR-";

    /**
     * Execute Sql QUERY. Parameter accepted as <i>jVar</i> it is converted to a
     * <i>jARRAY</i> with the following format: CURRLIST{item1%value1/item2%value2}
     * 
     * @param sql
     *            <i>jVar</i> Sql query and parameters
     * @return <i>boolean</i> for sql queries with no options to return a result set can
     *         only return success or not.
     */
    public abstract boolean execSql(jVar sql);

    /**
     * @param sql
     *            <i>jVar</i> Sql query
     * @param parameters
     *            <i>jVar</i> paramters used in query
     */
    public abstract jVar execSqlQuery(jVar sql, jVar parameters);

    /**
     * Execute Sql QUERY. Parameter accepted as <i>jVar</i> it is converted to a
     * <i>jARRAY</i> with the following format: CURRLIST{item1%value1/item2%value2}
     * 
     * @param sql
     *            <i>jVar</i> Sql query
     * @param parameters
     *            <i>jARRAY</i> list of parameters used in query
     * @param cache
     *            <i>boolean</i> allow result to be chached
     * @return <i>jVar</i> with sql result
     */
    public abstract jVar execSqlQuery(jVar sql, jVar parameters, boolean cache);

    public abstract int clearFile(jVar dbHandle, jVar handle, int dataType);

    public abstract int close(jVar[] handles, int dataType);

    public abstract jSession getSession();

    public abstract int deleteFile(jVar[] handles, jVar invoillHandleke, jVar file2Delete);

    public abstract int delete(jVar dbHandle, jVar invoillHandleke, jVar id, int dataType);

    /** as delete, the record lock is kept (DELETEU) */
    public abstract int deleteu(jVar dbHandle, jVar invoillHandleke, jVar id, int dataType);

    public abstract int deleteList(jVar dbHandle, jVar listName);

    public abstract int fileLock(jVar invoillHandle, int i);

    public abstract int fileUnlock(jVar dbHandle, int dataType);

    public abstract int ioctl(jVar dbHandle, jVar invoillHandleke, jVar id, jVar value);

    public abstract int indices(jVar dbHandle, jVar invoillHandleke, jVar fields);

    public abstract int lock(jVar invoillHandle);

    public abstract int open(jVar dbHandle, jVar invoillHandle, jVar fileName, jVar openMode);

    public abstract int read(jVar dbHandle, jVar id, jVar record, jVar invoillHandle, int key);

    public abstract int read(jVar dbHandle, jVar id, jVar record, jVar recordType);

    public abstract int readxml(jVar dbHandle, jVar invoillHandle, jVar fileObject, jVar options);

    public abstract int readl(jVar dbHandle, jVar invoillHandle, jVar xmlObject, jVar options);

    public abstract int readu(jVar dbHandle, jVar id, jVar record, jVar uArray, int locked);

    public abstract int readv(jVar dbHandle, jVar invoillHandle, jVar id, jVar destination, jVar fieldNo);

    public abstract int readvu(jVar dbHandle, jVar invoillHandle, jVar fileObject, jVar destination, jVar fieldNo,
            int errorLevel);

    public abstract int readnext(jVar dbHandle, jVar id, jVar line, jVar field, int syntax);

    public abstract int recordlocked(jVar invoillHandle, jVar id);

    public abstract int recordlocku(jVar invoillHandle, jVar id, int errorLevel);

    public abstract int readlist(jVar dbHandle, jVar invoillHandleke, jVar listName);

    public abstract int release(jVar dbHandle, jVar invoillHandleke, int value);

    public abstract int select(jVar invoillHandle, jVar indexName, jVar remainingCriteria, boolean noFileNames);

    public abstract int select(jVar invoillHandle, jVar id, jVar selectCriteria);

    public abstract int sselect(jVar invoillHandle, jVar id);

    public abstract int transactionStart(jVar invoillHandle, jVar id, jVar changes, int errorLevel);

    public abstract int transactionEnd(jVar invoillHandleke, int value);

    public abstract int transactionAbort(jVar invoillHandleke, int value);

    public abstract int writelist(jVar invoillHandleke, jVar listName, jVar fieldValue);

    public abstract int write(jVar invoillHandle, jVar fileObject, jVar xmlObject, jVar updateMode, int errorLevel);

    public abstract int writexml(jVar invoillHandle, jVar fileObject, jVar xmlObject, jVar fieldValue, int errorLevel);

    public abstract int writeu(jVar invoillHandle, jVar fileObject, jVar xmlObject, jVar updateMode, int errorLevel);

    public abstract int writev(jVar invoillHandle, jVar fileObject, jVar xmlObject, jVar updateMode, jVar record,
            int errorLevel);

    public abstract int writevu(jVar invoillHandle, jVar fileObject, jVar xmlObject, jVar updateMode, jVar record,
            int errorLevel);

    public abstract jVar fileinfo(jVar fileObject, jVar invoillHandle);

    public abstract jVar itype(jVar sourceArray);

    public abstract int status(jVar invoillHandle, jVar date, int type);

    /**
     * Output arguments are jVar holders that the implementation fills in; the int return is the
     * status.
     */
    public int execute(jVar sourceArray, jVar destinationArray, jVar returnValue, jVar itemId, jVar indexName,
            jVar exitFlag, jVar returnValues);

    public abstract String getDriver();

    public abstract String getUserName();

    /**
     * Connection used for API work, as opposed to the transactional connection from getConnection.
     */
    public abstract T24JDBCConnection getConnectionAPI();

    public T24JDBCConnection getConnection();

    /**
     * The flag picks the system-user connection over the session user's connection.
     */
    public T24JDBCConnection getConnection(boolean systemUser);

    public DataAccessExecutor getDta();

    public abstract boolean isTransactionStarted();

    public abstract boolean isConnected();
    
    /**
     * Takes a key and a message and returns a String result.
     */
    public String UpdateCommitCapture(String key,String message);


}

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

    public abstract int clearFile(jVar fileVar, jVar statusVar, int lstatus);

    public abstract int close(jVar[] temp, int lstatus);

    public abstract jSession getSession();

    public abstract int deleteFile(jVar[] temp, jVar fileVar, jVar statusVar);

    public abstract int delete(jVar fileVar, jVar recId, jVar statusVar, int flags);

    /** as delete, the record lock is kept (DELETEU) */
    public abstract int deleteu(jVar fileVar, jVar recId, jVar statusVar, int flags);

    public abstract int deleteList(jVar recId, jVar statusVar);

    public abstract int fileLock(jVar fileVar, int lstatus);

    public abstract int fileUnlock(jVar fileVar, int flags);

    public abstract int ioctl(jVar fileVar, jVar lopcode, jVar lvalue, jVar linevar);

    public abstract int indices(jVar fileVar, jVar lopcode, jVar linevar);

    public abstract int lock(jVar fileVar);

    public abstract int open(jVar dict, jVar fileName, jVar ftbl, jVar statusVar);

    public abstract int read(jVar data, jVar fileVar, jVar recid, jVar statusVar, int lstatus);

    public abstract int read(jVar data, jVar fileVar, jVar recid, jVar statusVar);

    public abstract int readxml(jVar data, jVar fileVar, jVar recid, jVar statusVar);

    public abstract int readl(jVar targetVar, jVar file, jVar id, jVar statusVar);

    public abstract int readu(jVar targetVar, jVar file, jVar id, jVar statusVar, int lockMode);

    public abstract int readv(jVar targetVar, jVar file, jVar id, jVar field, jVar statusVar);

    public abstract int readvu(jVar targetVar, jVar file, jVar id, jVar field, jVar statusVar,
            int lockMode);

    public abstract int readnext(jVar targetVar, jVar ignoredFile, jVar listSource, jVar statusVar, int mode);

    public abstract int recordlocked(jVar file, jVar id);

    public abstract int recordlocku(jVar file, jVar id, int waitNowait);

    public abstract int readlist(jVar listVar, jVar fileVar, jVar statusVar);

    public abstract int release(jVar fileVar, jVar idVar, int waitNowait);

    public abstract int select(jVar fileVar, jVar selectTarget, jVar statusVar, boolean isInternal);

    public abstract int select(jVar fileVar, jVar selectTarget, jVar statusVar);

    public abstract int sselect(jVar fileVar, jVar selectTarget);

    public abstract int transactionStart(jVar stx, jVar autocommitVar, jVar idVar, int rigid);

    public abstract int transactionEnd(jVar jvarId, int rigid);

    public abstract int transactionAbort(jVar jvarId, int rigid);

    public abstract int writelist(jVar keys, jVar fileVar, jVar statusVar);

    public abstract int write(jVar targetVar, jVar file, jVar id, jVar statusVar, int lockMode);

    public abstract int writexml(jVar targetVar, jVar file, jVar id, jVar statusVar, int lockMode);

    public abstract int writeu(jVar targetVar, jVar file, jVar id, jVar statusVar, int lockMode);

    public abstract int writev(jVar targetVar, jVar file, jVar id, jVar field, jVar statusVar,
            int lockMode);

    public abstract int writevu(jVar targetVar, jVar file, jVar id, jVar field, jVar statusVar,
            int lockMode);

    public abstract jVar fileinfo(jVar filename, jVar jvarProperty);

    public abstract jVar itype(jVar statement);

    public abstract int status(jVar buffer, jVar status, int opt);

    /**
     * Output arguments are jVar holders that the implementation fills in; the int return is the
     * status.
     */
    public int execute(jVar command, jVar systemRetvar, jVar padArray, jVar atSelectVar, jVar outputVar,
            jVar numberOfLines, jVar result);

    public abstract String getDriver();

    public abstract String getUserName();

    /**
     * Connection used for API work, as opposed to the transactional connection from getConnection.
     */
    public abstract T24JDBCConnection getConnectionAPI();

    public T24JDBCConnection getConnection();

    /**
     * When create is false and no connection is open yet, null is returned instead of a new connection.
     */
    public T24JDBCConnection getConnection(boolean create);

    public DataAccessExecutor getDta();

    public abstract boolean isTransactionStarted();

    public abstract boolean isConnected();
    
    /**
     * Sets the event flags of tableName's VOC entry from the mode in updateStatement ("U", "Y" or another
     * value); returns null on success, otherwise the error message.
     */
    public String UpdateCommitCapture(String tableName, String updateStatement);


}

/*
 * Routes the runtime's database statements to a JDBC data-access conductor, and its
 * sequential-file statements to a jIOSeqFileImpl. Most record operations time the conductor call
 * with System.nanoTime and add the elapsed microseconds and a counter to the session's database
 * statistics, unless session.avoidJMX is set. They also report the call to the JIMI statistics
 * when that is switched on. When the comparison-mode property is true, a second conductor against
 * another database replays each read, write, delete, clear and select, and mismatches are logged.
 * Reads can then return 3, and selects throw a RuntimeException. All configuration is read once,
 * in the constructor, from TAFJSystem properties.
 */
package com.fendenor.tafj.runtime.statements;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.statistics.jSessionTransactionStatistics;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDatabase;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyLocking;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.dataaccess.IDataAccessConductor;
import com.fendenor.tafj.dataaccess.JDBCDataAccessConductor;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.jTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * This class implements TAFJ database API.
 * 
 */
public class jDB
{

    /**
     * Shared static logger on the "RUNTIME" channel; only the comparison-mode mismatch reports
     * write to it here.
     */
    static final Logger    logger              = LoggerFactory.getLogger("RUNTIME");
    /**
     * Set to the configured JDBC user name in the constructor and only read back through
     * getAccountName.
     */
    private String         _sAccountName       = null;
    private final jSession session;
    private final IDataAccessConductor conductor;
    /**
     * Second conductor used to replay operations; it stays null unless comparisonMode is true, and
     * every use of it sits behind a comparisonMode check.
     */
    private IDataAccessConductor       comparer            = null;
    /**
     * Read per instance at construction, default false; it decides both whether the comparer is
     * built and whether each statement is replayed on it.
     */
    private boolean                    comparisonMode      = TAFJSystem.getInstance().getProperty(
                                                                   "temn.tafj.comparison.mode",
                                                                   false);
    /**
     * Handles CREATE, the OPENSEQ family and STATUS on sequential files; it is assigned last in
     * the constructor.
     */
    private jIOSeqFile                 jioseq=null;

    private final Voc                  voc;
    /**
     * Static, so the z/OS flag is read once per class load and is shared by the primary and
     * comparer conductors of every instance.
     */
    private final static boolean modeZos;
    /**
     * sqlReplacement and sqlReplace are semicolon-separated lists that loadReplacements pairs up
     * by position.
     */
    private String                     sqlReplacement      = null;
    private String                     sqlReplace          = null;
    /**
     * Built from the two lists above; it stays null when the sqlReplace property resolves to null,
     * so callers of getReplacements must allow for null.
     */
    private Hashtable <String, String> replacements        = null;
    /**
     * Filled from sUDExcept by loadUDExceptions, and null if that property resolves to null.
     */
    private ArrayList<String>          UDFileExceptions    = null;
    private String                     sUDExcept           = null;
    private boolean                    bRegressionExcuse   = false;
    private boolean                    useRownumInSelect   = false;
    /**
     * SELECT passes the negation of this flag to the conductor, so true asks for the internal
     * select to be kept in memory.
     */
    private boolean                    bInternSelectinMem  = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.internal.select.in.memory", false);
    private boolean                    bSampleAtEnd        = false;
    /**
     * Table names split from the Oracle unique-locking property; getUniqueTables hands out this
     * same list object.
     */
    private ArrayList<String>          UniqueTablesList    = new ArrayList<String> ();

    /**
     * Commands split from the execute-on-non-transaction property; getExecuteCommandsList hands
     * out this same list object.
     */
    private ArrayList<String>          NonTransCommands    = new ArrayList<String> ();

    /**
     * Runs once when the class is loaded, before any constructor, so modeZos is ready for the
     * conductor built in the constructor.
     */
    static
    {
        modeZos = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.mode", false);
    }

    /**
     * Reads all settings first and then builds the conductors, because the primary conductor needs
     * the URL, driver and credentials read at the top. In comparison mode it also builds the
     * comparer conductor, and the sequential-file handler is created last.
     */
    public jDB(jSession session)
    {
        this.session = session;
        this.voc = new Voc(session);

        // Missing JDBC settings default to empty strings rather than null for the primary
        // connection.
        String url = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.url", "");
        String username = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.username", "");
        this._sAccountName = username;
        String password = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.password", "");
        String driver = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver", "");

        sqlReplace = TAFJSystem.getInstance().getProperty("temn.tafj.database.sql.replace",
                ConstantsKeyDatabase.DEFAULT_DATABASE_SQL_REPLACE);
        sqlReplacement = TAFJSystem.getInstance().getProperty("temn.tafj.database.sql.replacement",
                ConstantsKeyDatabase.DEFAULT_DATABASE_SQL_REPLACEMENT);
        // loadReplacements also reads sqlReplacement, so the two properties must be given together
        // with matching entry counts.
        if (sqlReplace != null) loadReplacements();
        
        // Load list of tables which use unique locking on Oracle.
        String tablelist = TAFJSystem.getInstance().getProperty("temn.tafj.orcl.table.list.for.unqiue.locking", ConstantsKeyLocking.DEFAULT_UNIQUE_TABLES_FOR_ORCL_LOCK);
        // The length check means an empty property leaves the list empty instead of tokenizing.
        if (tablelist != null && tablelist.length() > 0)
        {
        	// StringTokenizer skips empty tokens, so "A;;B" yields two table names, not three.
        	StringTokenizer st = new StringTokenizer(tablelist, ";");
        	while (st.hasMoreTokens())
        		UniqueTablesList.add((String)st.nextElement());
        }

        tablelist = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.JDBC_EXECUTE_ON_NON_TRANSACTION.getKey(), TAFJPropertyDefinition.JDBC_EXECUTE_ON_NON_TRANSACTION.getDefaultValue());
        // There is no length check here, but an empty string yields no tokens anyway, so the list
        // stays empty.
        if (tablelist != null)
        {
        	StringTokenizer st = new StringTokenizer(tablelist, ";");
        	while (st.hasMoreTokens())
        		NonTransCommands.add((String)st.nextElement());
        }
        
        // The sample-query row-number flag defaults to true, unlike the other flags read here,
        // which default to false.
        useRownumInSelect = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.use.rownum.for.sample.query", true);
        sUDExcept = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.exception.list",
                "F.DL.DATA;DW.EXPORT;&HOLD&;&COMO&");
        // With the default value, loadUDExceptions produces four entries: F.DL.DATA, DW.EXPORT,
        // &HOLD& and &COMO&.
        if (sUDExcept != null) loadUDExceptions();
        bRegressionExcuse = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.internal.regression",
                false);
        bSampleAtEnd = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.use.rownum.at.end", false);
        
        // Built only after every property above has been read; it is the conductor that all
        // non-sequential statements in this class go to.
        conductor = new JDBCDataAccessConductor(driver, url, modeZos, username, password, session);
        if (comparisonMode)
        {
            String urlComparer = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.url.comparer", null);
            String usernameComparer = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.username.comparer", null);
            String passwordComparer = TAFJSystem.getInstance()
                    .getProperty("temn.tafj.jdbc.password.comparer", null);
            String driverComparer = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver.comparer", null);

            // The comparer's URL, user, password and driver come from the ".comparer" properties,
            // each defaulting to null.
            comparer = new JDBCDataAccessConductor(driverComparer, urlComparer, modeZos, usernameComparer, passwordComparer, session);
            
            // create connection to DB
            try {
                // A throwaway query made only to open the comparer's connection at construction;
                // its result is ignored, and any exception is swallowed so the constructor still
                // completes.
                comparer.getDta().executeSQLExecuteQuery(null, null, "SELECT RECID FROM FBNK_CURRENCY WHERE RECID = 'USD'");
            }
            catch(Exception e)
            {}
        }
        
        // Created after the conductors; the sequential-file statements and SEQ-file STATUS calls
        // rely on it being non-null.
        jioseq = new jIOSeqFileImpl(session);

    }

    /**
     * Returns the shared map itself, or null when no replace list was configured.
     */
    public Hashtable <String, String> getReplacements()
    {
        return replacements;
    }

    /**
     * Pairs the two lists by index and trims both sides; for example, "A ; B" with "X;Y" gives A→X
     * and B→Y. Extra replacement entries are ignored, a shorter replacement list makes the index
     * run past its end, and a repeated key keeps the later value because Hashtable.put overwrites.
     */
    private void loadReplacements()
    {
        replacements = new Hashtable <String, String> ();
        String[] sp = sqlReplace.split(";");
        String[] sr = sqlReplacement.split(";");
        for (int i = 0; i < sp.length; i++)
            replacements.put(sp[i].trim(), sr[i].trim());
    }

    public ArrayList<String> getUDExceptions()
    {
        return UDFileExceptions;
    }

    /**
     * Splits on ";" without trimming; String.split drops trailing empty strings, so "A;B;" gives
     * two entries, while duplicates are kept.
     */
    private void loadUDExceptions()
    {
        UDFileExceptions = new ArrayList<String> ();
        String[] sp = sUDExcept.split(";");
        for (String s : sp)
            UDFileExceptions.add(s);
    }

    public Voc getVoc()
    {
        return voc;
    }

    /**
     * Wraps the single file in a one-element array, so it makes the same conductor call as the
     * array form with the same fixed second argument.
     */
    public int CLOSE(jVar file)
    {
        return this.conductor.close(new jVar[]
        { file }, 1);
    }

    public int CLOSE(jVar[] fileList)
    {
        return this.conductor.close(fileList, 1);
    }

    /**
     * Only the primary conductor is opened here; comparison mode opens files on the comparer
     * lazily, inside doReadCheck and the select methods. Elapsed nanoseconds are divided by 1000
     * so the statistics get microseconds.
     */
    public int OPEN(jVar fileJDescriptor, jVar fileJExternal, jVar fileJInternal, jVar error)
    {
        long time = System.nanoTime();
        int result = this.conductor.open(fileJDescriptor, fileJExternal, fileJInternal, error);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            session.getStatisticsDatabase().incOpenTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().open(fileJExternal.toString(), result);
            session.getStatisticsDatabase().incOpen();
        }

        return result;
    }

    /**
     * Convenience form that reads with options 0.
     */
    public int READ(jVar resultRecord, jVar file, jVar key, jVar error)
    {
        return READ(resultRecord, file, key, error, 0);
    }

    /**
     * The returned value is the conductor's result, unless comparison mode runs, in which case
     * doReadCheck's result replaces it.
     */
    public int READ(jVar resultRecord, jVar file, jVar key, jVar error, int options)
    {
        long time = System.nanoTime();
        int result = this.conductor.read(resultRecord, file, key, error, options);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            session.getStatisticsDatabase().incReadTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().read(file.toString(), key.toString(),
                    resultRecord.length(), false, result);
            session.getStatisticsDatabase().incRead();
        }

        // Here the comparison outcome is returned, so a mismatch turns a successful read into 3.
        if (this.comparisonMode)
            result = this.doReadCheck("READ", file, key, resultRecord, error, result, null, 0);

        return result;
    }

    /**
     * Same flow as READ, but the comparer replays it as a plain "READ", so its record is compared
     * with the XML read's result.
     */
    public int READXML(jVar resultRecord, jVar file, jVar key, jVar error)
    {
        long time = System.nanoTime();
        int result = this.conductor.readxml(resultRecord, file, key, error);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            session.getStatisticsDatabase().incReadTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().read(file.toString(), key.toString(),
                    resultRecord.length(), false, result);
            session.getStatisticsDatabase().incRead();
        }

        if (this.comparisonMode)
            result = this.doReadCheck("READ", file, key, resultRecord, error, result, null, 0);

        return result;
    }
    

    /**
     * Replays one operation on the comparer and checks it against the primary's outcome. It opens
     * the same jBASE file name on the comparer, runs the matching comparer call, and compares the
     * result codes and then the record text. It returns the primary result unchanged, or 3 on a
     * mismatch that is not whitelisted.
     */
    private int doReadCheck(String methodName, jVar file, jVar key, jVar record, jVar error, int result, jVar attr,
            int options)
    {
        jVar comparerRecord = jVarFactory.get();
        // The external-name argument stays null for ordinary files; names starting with D_ or
        // DICT_ get "DICT" so that the dictionary part is opened instead.
        jVar comparerExternalFile = jVarFactory.get((String)null);
        jVar comparerInternalFile = jVarFactory.get();
        jVar resolvedFilename = jVarFactory.get(file.getFileDescriptor().getJbaseFileName());
        jVar comparerError = jVarFactory.get();
        if(file.getFileName().startsWith("D_") || file.getFileName().startsWith("DICT_"))
        {
            comparerExternalFile = jVarFactory.get("DICT");
        }
        // The session flag is raised only while comparer calls run, and it is lowered again before
        // the results are compared.
        this.session.setComparer(true);
        int comparerResult = this.comparer.open(comparerExternalFile, resolvedFilename, comparerInternalFile,
                comparerError);
        // Locking reads are replayed without locks on the comparer: READU uses read and READVU
        // uses readv. A methodName that matches no branch leaves comparerResult as the open result
        // and the record empty.
        if (methodName.equals("READ"))
            comparerResult = this.comparer.read(comparerRecord, comparerInternalFile, key, comparerError);
        else if (methodName.equals("READL"))
            comparerResult = this.comparer.readl(comparerRecord, comparerInternalFile, key, comparerError);
        else if (methodName.equals("READU"))
            comparerResult = this.comparer.read(comparerRecord, comparerInternalFile, key, comparerError);
        else if (methodName.equals("READV"))
            comparerResult = this.comparer.readv(comparerRecord, comparerInternalFile, key, attr, comparerError);
        else if (methodName.equals("READVU"))
            comparerResult = this.comparer.readv(comparerRecord, comparerInternalFile, key, attr, comparerError);
        else if (methodName.equals("WRITE"))
        {
            // For writes, the comparer record is built from the caller's record, so the text check
            // that follows is taken against that same data. For writes, mainly the result codes
            // can differ.
            comparerRecord = jVarFactory.get(record);
            comparerResult = this.comparer.write(comparerRecord, comparerInternalFile, key, comparerError, options);
        }
        else if (methodName.equals("WRITEU"))
        {
            comparerRecord = jVarFactory.get(record);
            comparerResult = this.comparer.writeu(comparerRecord, comparerInternalFile, key, comparerError, options);
        }
        else if (methodName.equals("WRITEV"))
        {
            comparerRecord = jVarFactory.get(record);
            comparerResult = this.comparer.writev(comparerRecord, comparerInternalFile, key, attr, comparerError,
                    options);
        }
        else if (methodName.equals("WRITEVU"))
        {
            comparerRecord = jVarFactory.get(record);
            comparerResult = this.comparer.writevu(comparerRecord, comparerInternalFile, key, attr, comparerError,
                    options);
        }
        else if (methodName.equals("DELETE"))
        {
            // DELETE and CLEARFILE reset the comparer record to empty, and their callers pass an
            // empty record too, so only the result codes are checked.
            comparerRecord = jVarFactory.get();
            comparerResult = this.comparer.delete(comparerInternalFile, key, comparerError, options);
        }
        else if (methodName.equals("CLEARFILE"))
        {
            comparerRecord = jVarFactory.get();
            comparerResult = this.comparer.clearFile(comparerInternalFile, comparerError, options);
        }
        this.session.setComparer(false);
        String diffs = null;
        String jbaseFilename = file.getFileDescriptor().getJbaseFileName();
        // Whitelisted file/key combinations skip both the result-code check and the record-text
        // check.
        boolean check = this.checkAllowedDiffs(jbaseFilename, key.toString());
        // A differing result code is checked first and reported with both codes; the record text
        // is only compared when the codes agree.
        if (comparerResult != result && !check)
        {
            String msg = "DB::" + methodName + "::Comparer returned " + comparerResult + " for file/rec "
                    + file.getFileDescriptor().getJbaseFileName() + "/" + key.toString() + " where other returned "
                    + result;
            logger.error(msg);
            result = 3;
        }
        else if (!check && !record.toCharArray().toString().equals(comparerRecord.toCharArray().toString()))
        {
            String msg = "DB::" + methodName + "::Comparer returned  for file/rec: " + jbaseFilename + "/"
                    + key.toString() + " " + comparerRecord.toString() + "\n where other returned: " + record.toString();
            logger.error(msg);
            result = 3;
        }
        return result;
    }

    /**
     * Whitelist of differences that are allowed: three files (F.OS.TOKEN.USE, F.OS.TOKEN and
     * F.LOCKING) are exempt for any key, and four more are exempt only for one named key each.
     * SELECT calls this with an empty key, so only the three whole-file entries apply there.
     */
    private boolean checkAllowedDiffs(String fName, String key)
    {
        boolean ok = false;
        if (fName.equals("F.OS.TOKEN.USE"))
            ok = true;
        else if (fName.equals("F.OS.TOKEN"))
            ok = true;
        else if (fName.equals("F.LOCKING"))
            ok = true;
        else if (fName.equals("VOC") && key.equals("RELLEVEL"))
            ok = true;
        else if (fName.equals("F.USER") && key.equals("TESTUSER1"))
        	ok = true;
        else if (fName.equals("F.STANDARD.SELECTION") && key.equals("CUSTOMER"))
        	ok = true;
        else if (fName.equals("F.TSA.PARAMETER") && key.equals("SYSTEM"))
        	ok = true;
        return ok;
    }

    /**
     * A result of 2 is counted as a lock collision, in both the current and the history counter,
     * but only when statistics are enabled.
     */
    public int READL(jVar resultRecord, jVar file, jVar key, jVar error)
    {
        long time = System.nanoTime();
        int result = this.conductor.readl(resultRecord, file, key, error);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            if (result == 2)
            {
                session.getStatisticsLocks().incCollision();
                session.getStatisticsLocks().incCollisionHistory();
            }
            session.getStatisticsDatabase().incReadTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().read(file.toString(), key.toString(),
                    resultRecord.length(), false, result);
            session.getStatisticsDatabase().incRead();
        }

        // The comparison outcome is only logged here; READL still returns the conductor's result.
        if (this.comparisonMode)
            this.doReadCheck("READL", file, key, resultRecord, error, result, null, 0);

        return result;
    }

    /**
     * Same flow as READL, except that the JIMI call marks the read as locking (true) and the
     * caller's options reach the conductor.
     */
    public int READU(jVar resultRecord, jVar file, jVar key, jVar error, int options)
    {
        long time = System.nanoTime();
        int result = this.conductor.readu(resultRecord, file, key, error, options);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            if (result == 2)
            {
                session.getStatisticsLocks().incCollision();
                session.getStatisticsLocks().incCollisionHistory();
            }
            session.getStatisticsDatabase().incReadTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().read(file.toString(), key.toString(),
                    resultRecord.length(), true, result);
            session.getStatisticsDatabase().incRead();
        }

        // Options are passed on, but doReadCheck uses options only for the comparer's write,
        // delete and clear calls, not for reads.
        if (this.comparisonMode)
            this.doReadCheck("READU", file, key, resultRecord, error, result, null, options);

        return result;
    }

    /**
     * Same timing and statistics as READ, but with the attribute argument passed on to the
     * conductor.
     */
    public int READV(jVar resultRecord, jVar file, jVar key, jVar error, jVar attr)
    {
        long time = System.nanoTime();
        int result = this.conductor.readv(resultRecord, file, key, error, attr);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            session.getStatisticsDatabase().incReadTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().read(file.toString(), key.toString(),
                    resultRecord.length(), false, result);
            session.getStatisticsDatabase().incRead();
        }

        // As in READL, the comparison result is not assigned, so the caller sees only the primary
        // outcome.
        if (this.comparisonMode)
            this.doReadCheck("READV", file, key, resultRecord, attr, result, error, 0);

        return result;
    }

    /**
     * Combines READV's attribute read with READU's lock-collision counting and locking flag for
     * JIMI.
     */
    public int READVU(jVar resultRecord, jVar file, jVar key, jVar error, jVar attr, int options)
    {
        long time = System.nanoTime();
        int result = this.conductor.readvu(resultRecord, file, key, error, attr, options);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            if (result == 2)
            {
                session.getStatisticsLocks().incCollision();
                session.getStatisticsLocks().incCollisionHistory();
            }
            session.getStatisticsDatabase().incReadTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().read(file.toString(), key.toString(),
                    resultRecord.length(), true, result);
            session.getStatisticsDatabase().incRead();
        }

        // The comparison is replayed with options 0, whatever options the caller gave.
        if (this.comparisonMode)
            this.doReadCheck("READVU", file, key, resultRecord, attr, result, error, 0);

        return result;
    }

    /**
     * Not timed, and the option argument is not used. In comparison mode both select lists are
     * drained, sorted and compared element by element. Any mismatch throws a RuntimeException
     * instead of changing the returned code.
     */
    public int SELECT(jVar file, jVar selectStatement, jVar error, int option)
    {

        int result = this.conductor.select(file, selectStatement, error, !bInternSelectinMem);
        if (session.avoidJMX == false)
        {
            if (session.isJimiOn()) session.getStatisticsJIMI().select(file.toString(), result);
            session.getStatisticsDatabase().incSelect();
        }

        if (this.comparisonMode)
        {
            jVar comparerRetList = jVarFactory.get();
            jVar comparerDescriptorParam = jVarFactory.get((String)null);
            jVar comparerExternalName = jVarFactory.get();
            jVar comparerfname = jVarFactory.get(file.getFileDescriptor().getJbaseFileName());
            jVar comparerError = jVarFactory.get();
            this.comparer.open(comparerDescriptorParam, comparerfname, comparerExternalName, comparerError);

            // The comparer's select writes its list into comparerRetList, and it reuses the
            // caller's error variable.
            int comparerResult = this.comparer.select(comparerExternalName, comparerRetList, error);
            ArrayList<String> decomparerRecords = new ArrayList<String> ();
            ArrayList<String> cmparerRecords = new ArrayList<String> ();
            jSelectList list = file.getSelectList();
            Iterator<String> it = list.iterator();
            int count = 0;
            String records = null;
            // Null entries are stored as "" so that Collections.sort, which cannot order nulls,
            // can sort the list.
            while (it.hasNext())
            {
                records = list.next();
                if (records == null)
                    decomparerRecords.add("");
                else
                    decomparerRecords.add(records);
                count++;
            }
            // Sorting both lists means two databases returning the same keys in different orders
            // still match.
            Collections.sort(decomparerRecords);
            list = comparerRetList.getSelectList();
            it = list.iterator();

            int otherCount = 0;
            records = null;
            while (it.hasNext())
            {
                records = list.next();
                if (records == null)
                    cmparerRecords.add("");
                else
                    cmparerRecords.add(records);
                otherCount++;
            }

            Collections.sort(cmparerRecords);

            String diffs = null;
            // An empty key means only F.OS.TOKEN.USE, F.OS.TOKEN and F.LOCKING skip the select
            // comparison.
            boolean check = this.checkAllowedDiffs(comparerfname.toString(), "");
            if (!check && comparerResult != result)
            {
                String err = "DB::SELECT::Comparer returned: " + comparerResult + " where other returned " + result;
                logger.error(err);
                throw new RuntimeException(err);
            }

            // The counts equal the sizes of the two sorted lists, which is why the message can
            // report sizes.
            if (!check && count != otherCount)
            {
                String err = "DB::SELECT::Comparer returned a size of " + cmparerRecords.size()
                        + " where other returned size of " + decomparerRecords.size();
                logger.error(err);
                throw new RuntimeException(err);
            }
            // Reached only with equal sizes, so indexing cmparerRecords by decomparerRecords'
            // positions stays in range.
            if (!check)
                for (int i = 0; i < decomparerRecords.size(); i++)
                {
                    if (!decomparerRecords.get(i).equals(cmparerRecords.get(i)))
                    {
                        String err = "DB::SELECT::Comparer returned " + comparerRetList.toString()
                                + " where other returned " + selectStatement.toString();
                        logger.error(err);
                        throw new RuntimeException(err);
                    }
                }

        }

        return result;
    }

    /**
     * Sorted select: the file name and disk flag are read from the descriptor before the sselect
     * call. Disk files are never compared. A VOC dictionary returns 0 straight away, without
     * comparing and whatever the primary returned. Other mismatches throw a RuntimeException.
     */
    public int SSELECT(jVar selectList, jVar activeList, int option)
    {
        ArrayList<String> decomparerRecords = null;
        String fname = null;
        boolean isDisk = false;
        if (this.comparisonMode)
        {
            jTable fd = selectList.getFileDescriptor();
            fname = fd.getJbaseFileName();
            isDisk = fd.IsDiskFile();
        }
        
        int result = this.conductor.sselect(selectList, activeList);
        if (session.avoidJMX == false)
        {
            if (session.isJimiOn()) session.getStatisticsJIMI().select(selectList.getFileName(), result);
            session.getStatisticsDatabase().incSelect();
        }
        if (this.comparisonMode && !isDisk)
        {
            jVar comparerDescriptorParam = jVarFactory.get();
            jVar comparerRetList = jVarFactory.get();
            // Dictionary files other than VOC are opened on the comparer with descriptor "Y".
            boolean isDict = selectList.getFileDescriptor().isDict();
            if (isDict)
            {
                if (fname.equals("VOC"))
                {
                    System.out.println("Skipping comparison of VOC dict file.");
                    return 0;
                }
                else
                    comparerDescriptorParam = jVarFactory.get("Y");
            }
            jVar comparerExternalName = jVarFactory.get();
            jVar comparerfname = jVarFactory.get(fname);
            jVar comparerError = jVarFactory.get();
            this.comparer.open(comparerDescriptorParam, comparerfname, comparerExternalName, comparerError);
            int comparerResult = this.comparer.sselect(comparerExternalName, comparerRetList);

            String diffs = null;
            // Counts are taken as attribute-mark-delimited entries of each returned list.
            long myCount = activeList.dCount(Constants.AM);
            long otherCount = comparerRetList.dCount(Constants.AM);

            if (comparerResult != result)
            {
                String err = "DB::SSELECT::Comparer returned " + comparerResult + " for file " + fname
                        + " where other returned " + result;
                logger.error(err);
                throw new RuntimeException(err);
            }

            // On a count mismatch, the message lists the keys found only in the longer list; for
            // example, 3 keys against 2 appends the one extra key.
            if (myCount != otherCount)
            {
                String err = "DB::SSELECT::Comparer returned count " + otherCount + " for file " + fname
                        + " where other returned count " + myCount + "\n";
                if (myCount > otherCount)
                    err += this.getDifferences(activeList, comparerRetList);
                else
                    err += this.getDifferences(comparerRetList, activeList);
                logger.error(err);
                throw new RuntimeException(err);
            }
            if (myCount == otherCount)
            {
                // With two empty lists there is nothing to compare, so result is left as it is.
                if (myCount == 0)
                    result = result; // nop
                else if (!activeList.toString().equals(comparerRetList.toString()))
                {
                    String err = "DB::SSELECT:: error:\n" + "Comparer returned "
                            + (comparerRetList.toString()) + " for file " + fname + "\n";
                    err += "Other    returned " + (activeList.toString()) + "\n";

                    // Adds the tail of the primary list starting at the first differing character,
                    // to help locate the mismatch.
                    err += "Strings begin to differ at: " + diffStrings(comparerRetList.toCharArray(), activeList.toCharArray());
                    logger.error(err);
                    throw new RuntimeException(err);
                }
            }

        }

        return result;
    }

    /**
     * Drains list1 into a set and removes every key read from list2, leaving the keys only in
     * list1; for example, {A,B,C} minus {A,C} gives {B}. Duplicates collapse, and both lists are
     * consumed by READNEXT, which is only done just before throwing.
     */
    private HashSet<String> getDifferences(jVar list1, jVar list2)
    {
        HashSet<String> s = new HashSet<String> ();
        char[] ca = null;
        while ((ca = list1.READNEXT()) != null)
            s.add(new String(ca));
        while ((ca = list2.READNEXT()) != null)
            s.remove(new String(ca));

        return s;
    }

    /**
     * Scans up to two's length and returns two from the first differing position; for example,
     * one="ABCD" and two="ABXY" stop at position 2 and return "XY". It returns "" when all of two
     * matches.
     */
    private String diffStrings(CharArray one, CharArray two)
    {
        String s = null;
        int pos = 0;
        int size = two.length();
        for (pos = 0; pos < size; pos++)
        {
            if (one.charAt(pos) != two.charAt(pos))
                break;
        }
        return two.toString().substring(pos);
    }

    /**
     * With JIMI on, the existing record is read first so that the before-image can be reported.
     * avoidJMX is forced true during that internal READ so it adds no read statistics, and it is
     * then restored. recordBeforWrite is only non-null when JIMI is on, which matches its only
     * use.
     */
    public int WRITE(jVar record, jVar file, jVar key, jVar error, int options)
    {
        jVar recordBeforWrite = null;
        if (session.isJimiOn())
        {
            boolean avoid = session.avoidJMX;
            session.avoidJMX = true;
            recordBeforWrite = jVarFactory.get();
            this.READ(recordBeforWrite, file, key, error);
            session.avoidJMX = avoid;
        }

        long time = System.nanoTime();
        int result = this.conductor.write(record, file, key, error, options);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            session.getStatisticsDatabase().incWriteTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().write(file.toString(), key.toString(),
                    recordBeforWrite.toString(), record.toString(), false, result);
            session.getStatisticsDatabase().incWrite();
        }
        // With the DW extract on, each write appends an entry to session system variable 1050:
        // file, key, "WRITE" and the converted record, joined by value marks.
        if (session.isDWExtractActivated())
        {
            jVar DW = session.getSystemVar(1050);
            // While the buffer still holds its initial "0", sign 1 places the first entry at the
            // first position, replacing that "0".
            int sign = 1;
            if (!DW.equals("0")) // -1 appends a new field once the buffer holds data
                sign = -1;
            // The record passes through jSessionTransactionStatistics.LOWERtoCOMP_SEP before being packed as the fourth
            // value of the entry.
            DW.set(sign, 1, 1, jVarFactory.get(file).append(ConstantsBasic.VM).append(key).append(ConstantsBasic.VM)
                    .append("WRITE").append(ConstantsBasic.VM)
                    .append(jSessionTransactionStatistics.LOWERtoCOMP_SEP(record.toString())), null);
            // The updated buffer is stored back so that the next WRITE or DELETE finds it non-"0"
            // and appends.
            session.setSystemVar(1050, DW);
        }

        // The comparer replays the write, but only logs mismatches; the conductor's result is
        // returned.
        if (this.comparisonMode)
            this.doReadCheck("WRITE", file, key, record, error, result, null, 0);

        return result;
    }

    /**
     * Same as WRITE without the DW extract entry; the comparer replays it as a plain WRITE.
     */
    public int WRITEXML(jVar record, jVar file, jVar key, jVar error, int options)
    {
        jVar recordBeforWrite = null;
        if (session.isJimiOn())
        {
            boolean avoid = session.avoidJMX;
            session.avoidJMX = true;
            recordBeforWrite = jVarFactory.get();
            this.READ(recordBeforWrite, file, key, error);
            session.avoidJMX = avoid;
        }

        long time = System.nanoTime();
        int result = this.conductor.writexml(record, file, key, error, options);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            session.getStatisticsDatabase().incWriteTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().write(file.toString(), key.toString(),
                    recordBeforWrite.toString(), record.toString(), false, result);
            session.getStatisticsDatabase().incWrite();
        }

        if (this.comparisonMode)
            this.doReadCheck("WRITE", file, key, record, error, result, null, 0);

        return result;
    }

    /**
     * Like WRITE, but JIMI gets the plain file name and the lock-kept flag true; there is no DW
     * extract entry.
     */
    public int WRITEU(jVar record, jVar file, jVar key, jVar error, int options)
    {
        jVar recordBeforWrite = null;
        if (session.isJimiOn())
        {
            boolean avoid = session.avoidJMX;
            session.avoidJMX = true;
            recordBeforWrite = jVarFactory.get();
            this.READ(recordBeforWrite, file, key, error);
            session.avoidJMX = avoid;
        }
        long time = System.nanoTime();
        int result = this.conductor.writeu(record, file, key, error, options);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            session.getStatisticsDatabase().incWriteTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().write(file.getFileName(), key.toString(),
                    recordBeforWrite.toString(), record.toString(), true, result);
            session.getStatisticsDatabase().incWrite();
        }
        if (this.comparisonMode)
            this.doReadCheck("WRITEU", file, key, record, error, result, null, 0);

        return result;
    }

    /**
     * Attribute write with the same before-image read and statistics as WRITE; the comparer
     * replays it through writev.
     */
    public int WRITEV(jVar record, jVar file, jVar key, jVar error, jVar attributes, int options)
    {
        jVar recordBeforWrite = null;
        if (session.isJimiOn())
        {
            boolean avoid = session.avoidJMX;
            session.avoidJMX = true;
            recordBeforWrite = jVarFactory.get();
            this.READ(recordBeforWrite, file, key, attributes);
            session.avoidJMX = avoid;
        }
        long time = System.nanoTime();
        int result = this.conductor.writev(record, file, key, error, attributes, options);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            session.getStatisticsDatabase().incWriteTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().write(file.getFileName(), key.toString(),
                    recordBeforWrite.toString(), record.toString(), false, result);
            session.getStatisticsDatabase().incWrite();
        }

        if (this.comparisonMode)
            this.doReadCheck("WRITEV", file, key, record, attributes, result, error, 0);

        return result;
    }

    /**
     * The locking form of WRITEV; JIMI is told the lock is kept (true).
     */
    public int WRITEVU(jVar record, jVar file, jVar key, jVar error, jVar attributes, int options)
    {
        jVar recordBeforWrite = null;
        if (session.isJimiOn())
        {
            boolean avoid = session.avoidJMX;
            session.avoidJMX = true;
            recordBeforWrite = jVarFactory.get();
            this.READ(recordBeforWrite, file, key, attributes);
            session.avoidJMX = avoid;
        }

        long time = System.nanoTime();
        int result = this.conductor.writevu(record, file, key, error, attributes, options);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            session.getStatisticsDatabase().incWriteTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().write(file.getFileName(), key.toString(),
                    recordBeforWrite.toString(), record.toString(), true, result);
            session.getStatisticsDatabase().incWrite();
        }

        if (this.comparisonMode)
            this.doReadCheck("WRITEVU", file, key, record, attributes, result, error, 0);

        return result;
    }

    /**
     * Not timed and not counted in the database statistics; JIMI is still told. The comparer
     * replays clearFile with an empty key and record.
     */
    public int CLEARFILE(jVar file, jVar error, int option)
    {
        int result = this.conductor.clearFile(file, error, option);
        if (session.isJimiOn()) session.getStatisticsJIMI().clearfile(file.getFileName());
        if (this.comparisonMode)
            this.doReadCheck("CLEARFILE", file, jVarFactory.get(), jVarFactory.get(), error, result, null, 0);

        return result;
    }

    /**
     * Pure delegations with no statistics or comparison: FILEINFO and ITYPE.
     */
    public jVar FILEINFO(jVar file, jVar command)
    {
        return this.conductor.fileinfo(file, command);
    }

    public jVar ITYPE(jVar key)
    {
        return this.conductor.itype(key);
    }

    /**
     * A variable with no file descriptor yields 0 without any call. SEQ files are answered by the
     * sequential-file handler, and everything else by the conductor.
     */
    public int STATUS(jVar command, jVar file, int option)
    {
        if (command.getFileDescriptor() == null)
        {
            return 0;
        }
        if (command.getFileDescriptor().isSEQFile())
        {
            return jioseq.status(command, file, option);
        }
        return this.conductor.status(command, file, option);
    }

    /**
     * After the conductor deletes the list, the variable is cleared if it still holds a select
     * list, so it cannot be read again.
     */
    public int DELETELIST(jVar list, jVar collide)
    {
        int localBp = 0;
        int result = this.conductor.deleteList(list, collide);
        if (list.getSelectList() != null) list.CLEAR();
        return result;
    }

    public int DELETE(jVar file, jVar key, jVar error, int options)
    {
        return DELETE(file, key, error, options, false);
    }

    /** keepLock: DELETEU, the record lock stays held as after WRITEU */
    public int DELETE(jVar file, jVar key, jVar error, int options, boolean keepLock)
    {
        // keepLock picks deleteu, which leaves the record lock held, over delete; the before-image
        // read for JIMI follows the same pattern as WRITE.
        jVar recordBeforWrite = null;
        if (session.isJimiOn())
        {
            boolean avoid = session.avoidJMX;
            session.avoidJMX = true;
            recordBeforWrite = jVarFactory.get();
            this.READ(recordBeforWrite, file, key, error);
            session.avoidJMX = avoid;
        }
        long time = System.nanoTime();
        int result = keepLock ? this.conductor.deleteu(file, key, error, options) : this.conductor.delete(file, key, error, options);
        time = System.nanoTime() - time;
        if (session.avoidJMX == false)
        {
            session.getStatisticsDatabase().incDeleteTimeAverage(time / 1000);
            if (session.isJimiOn()) session.getStatisticsJIMI().delete(file.toString(), key.toString(),
                    recordBeforWrite.toString(), keepLock, result);
            session.getStatisticsDatabase().incDelete();
        }
        // The DW entry for a delete carries "DELETE" and an empty record field, using the same
        // append-after-first rule as WRITE.
        if (session.isDWExtractActivated())
        {
            jVar DW = session.getSystemVar(1050);
            int sign = 1;
            if (!DW.equals("0")) // -1 appends a new field once the buffer holds data
                sign = -1;
            DW.set(sign, 1, 1, jVarFactory.get(file).append(ConstantsBasic.VM).append(key).append(ConstantsBasic.VM)
                    .append("DELETE").append(ConstantsBasic.VM).append(""), null);
            session.setSystemVar(1050, DW);
        }

        // The comparer replays the delete with an empty record, so only result codes can differ.
        if (this.comparisonMode)
            this.doReadCheck("DELETE", file, key, jVarFactory.get(), error, result, null, 0);

        return result;
    }

    /**
     * Plain delegations to the conductor, with no timing, statistics or comparison: DELETEFILE
     * through RECORDLOCKU.
     */
    public int DELETEFILE(jVar[] files, jVar descriptor, jVar error)
    {
        return this.conductor.deleteFile(files, descriptor, error);

    }

    public int INDICES(jVar file, jVar command, jVar destination)
    {
        return this.conductor.indices(file, command, destination);
    }

    public int IOCTRL(jVar key, jVar command, jVar value, jVar error)
    {
        return this.conductor.ioctl(key, command, value, error);
    }

    public int LOCK(jVar lock)
    {
        return this.conductor.lock(lock);
    }

    public int READNEXT(jVar index, jVar files, jVar paramBlock, jVar error, int selectFlag)
    {
        return this.conductor.readnext(index, files, paramBlock, error, selectFlag);
    }

    public int RECORDLOCKED(jVar targetSF, jVar targetID)
    {
        return this.conductor.recordlocked(targetSF, targetID);
    }

    public int RECORDLOCKU(jVar targetSF, jVar targetID, int options)
    {
        return this.conductor.recordlocku(targetSF, targetID, options);
    }

    /**
     * Transaction counters are bumped whatever avoidJMX says, unlike the record statistics above.
     */
    public int TRANSABORT(jVar error, int options)
    {
        int result = this.conductor.transactionAbort(error, options);
        if (session.isJimiOn()) session.getStatisticsJIMI().transabort();
        session.getStatisticsDatabase().incTransAbort();
        return result;
    }

    public int TRANSEND(jVar error, int options)
    {
        int result = this.conductor.transactionEnd(error, options);
        if (session.isJimiOn()) session.getStatisticsJIMI().transend();
        session.getStatisticsDatabase().incTransEnd();
        return result;
    }

    /**
     * The three-argument form passes a false flag to transactionStart; otherwise it is the same as
     * the four-argument form.
     */
    public int TRANSTART(jVar error, jVar counter, int options)
    {
        int result = this.conductor.transactionStart(error, jVarFactory.get(false), counter, options);
        if (session.isJimiOn()) session.getStatisticsJIMI().transtart(counter.toString());
        session.getStatisticsDatabase().incTransStart();
        return result;
    }

    public int TRANSTART(jVar error, jVar flag, jVar counter, int options)
    {
        int result = this.conductor.transactionStart(error, flag, counter, options);
        if (session.isJimiOn()) session.getStatisticsJIMI().transtart(counter.toString());
        session.getStatisticsDatabase().incTransStart();
        return result;
    }

    public int WRITELIST(jVar list, jVar targetList, jVar error)
    {
        return this.conductor.writelist(list, targetList, error);
    }

    /**
     * Keys that are null or numeric and fall between 0 and 11 are served from the session's
     * in-memory select lists; any other key goes to the conductor. For example, "3" copies session
     * list 3 into index, while "12" or "ABC" calls readlist.
     */
    public int READLIST(jVar key, jVar index, jVar error)
    {
        int result = 0;
        int iIntKey = -1;
        jVar jResult = null;

        if (key.isNull() || key.IsNumeric())
        {
            iIntKey = (int)key.toLong();
        }

        if (iIntKey > -1 && iIntKey < 12)
        {
            jResult = session.getSelectList(iIntKey);

            // index gets both the list's text and its select-list object, and then the source list
            // is reset.
            index.set(jResult.toString());
            index.setSelectList(jResult.getSelectList(), true);
            if (jResult != null) jResult.reset();
            result = 0;
        }
        else
        {
            result = this.conductor.readlist(key, index, error);
        }

        return result;
    }

    /**
     * The lock counter rises for every FILELOCK call, whatever its result; FILEUNLOCK only informs
     * JIMI.
     */
    public int FILELOCK(jVar file, int type)
    {
        int result = this.conductor.fileLock(file, type);
        if (session.isJimiOn()) session.getStatisticsJIMI().fileLock(file.getFileName());
        session.getStatisticsLocks().incLock();
        return result;
    }

    public int FILEUNLOCK(jVar file, int type)
    {
        int result = this.conductor.fileUnlock(file, type);
        if (session.isJimiOn()) session.getStatisticsJIMI().fileUnlock(file.getFileName());
        return result;
    }

    /**
     * A null filename or key is reported to JIMI as a null name. The release counter is bumped
     * before the conductor call, so it counts attempts.
     */
    public int RELEASE(jVar filenameLock, jVar keyLock, int stateLock)
    {
        if (session.isJimiOn())
        {
            String fn = null ;
            if (filenameLock != null)
            {
                fn = filenameLock.toString();
            }
            String kl = null ;
            if (keyLock != null)
            {
                kl = keyLock.toString();
            }
            session.getStatisticsJIMI().release(fn, kl);
        }
        session.getStatisticsLocks().incRelease();
        return this.conductor.release(filenameLock, keyLock, stateLock);
    }

    /**
     * In run-without-database mode, nothing is executed and 0 is returned; a non-null result
     * variable that does not hold the null value gets the fixed reply "401", a value mark and
     * "QLNONSEL".
     */
    public int EXECUTE(jVar command, jVar a, jVar b, jVar c, jVar d, jVar e, jVar result)
    {
        if (session.isRunWithoutDatabase())
        {
            if (result != null && result.isNull() == false)
            {
                result.set("401");
                result.append(ConstantsBasic.VM).append("QLNONSEL");
            }
            return 0;
        }

        int ret = this.conductor.execute(command, a, b, c, d, e, result);
        // Each executed command is counted as a perform in the runtime statistics, whatever ret
        // is.
        if (session.isJimiOn()) session.getStatisticsJIMI().perform(command.toString(), ret);
        session.getStatisticsRuntime().incPerform();
        return ret;
    }

    /**
     * SQL passthroughs with no statistics; the two-argument query form passes false for the rule
     * flag.
     */
    public boolean EXECSQL(jVar sql)
    {
        return this.conductor.execSql(sql);
    }

    public jVar EXECSQLQUERY(jVar sql, jVar error)
    {
        return EXECSQLQUERY(sql, error, false);
    }

    public jVar EXECSQLQUERY(jVar sql, jVar error, boolean ruleC01578440)
    {
        return this.conductor.execSqlQuery(sql, error, ruleC01578440);
    }

    /**
     * CREATE and the OS/path opens go straight to the sequential-file handler without counters.
     */
    public int CREATE(jVar fname, jVar ename, jVar errexit, int severity)
    {
        return jioseq.create(fname, ename, errexit, severity);
    }

    public int OPENSEQ(jVar dir, jVar sFile, jVar errexit, boolean keep, int acmode)
    {
        // The open is counted before delegating, so failed opens are counted too.
        session.getStatisticsSeq().incOpenSeq();
        return jioseq.openSEQ(dir, sFile, errexit, keep, acmode);
    }

    public int OSOPEN(jVar dst, jVar filename, int arg3, int severity)
    {
        return jioseq.osOPEN(dst, filename, arg3, severity);
    }

    public int OPENPATH(jVar dst, jVar filename, jVar oserror, int severity)
    {
        return jioseq.openPath(dst, filename, oserror, severity);
    }

    /**
     * Always closes with the fixed mode argument 2.
     */
    public int CLOSESEQ(jVar targetStream)
    {
        return jioseq.closeSEQ(targetStream, 2);
    }

    public int READSEQ(jVar targetStream, jVar dstbuffer, int severity)
    {
        // Counted before delegating; OSBREAD below uses the same read counter.
        session.getStatisticsSeq().incReadSeq();
        return jioseq.readSEQ(targetStream, dstbuffer, severity);
    }

    public int READBLK(jVar targetStream, jVar buffer, int size, int severity)
    {
        return jioseq.readBLK(targetStream, buffer, size, severity);
    }

    public int OSBREAD(jVar targetStream, jVar buffer, int arg3, int size, int severity)
    {
        session.getStatisticsSeq().incReadSeq();
        return jioseq.osbRead(targetStream, buffer, arg3, size, severity);
    }

    public int NOBUF(jVar arg1, int severity)
    {
        return jioseq.noBuf(arg1, severity);
    }

    public int SEEK(jVar arg1, int arg2, int arg3, int severity)
    {
        return jioseq.seek(arg1, arg2, arg3, severity);
    }

    public int WRITESEQ(jVar targetStream, jVar dstbuffer, boolean flush, int severity)
    {
        // Write counter bumped per call, whether or not it succeeds; the other sequential writes
        // below are not counted.
        session.getStatisticsSeq().incWriteSeq();
        return jioseq.writeSEQ(targetStream, dstbuffer, flush, severity);
    }

    public int WRITESEQF(jVar targetStream, jVar errexit, boolean eofCreate, int severity)
    {
        return jioseq.writeSEQF(targetStream, errexit, eofCreate, severity);
    }

    public int DELETESEQ(jVar file, jVar filedescr, jVar record, int severity)
    {
        return jioseq.deleteSEQ(file, filedescr, record, severity);
    }

    public int WRITEBLK(jVar targetStream, jVar dstbuffer, int severity)
    {
        return jioseq.writeBLK(targetStream, dstbuffer, severity);
    }

    public int WEOFSEQ(jVar targetStream, int severity)
    {
        return jioseq.weofSEQ(targetStream, severity);
    }

    // ------------------------- Conductor delegates -------------------

    public IDataAccessConductor getConductor()
    {
        // Exposes the primary conductor for callers that need operations this class does not wrap.
        return conductor;
    }

    // ------------------------- accessors -------------------
    public IDataAccessConductor getComparer()
    {
        // Returns null when comparison mode is off.
        return comparer;
    }

    public String getAccountName()
    {
        return _sAccountName;
    }

    public boolean isRegressionRun()
    {
        return bRegressionExcuse;
    }

    public boolean useRowNumForSampleSelect()
    {
        return useRownumInSelect;
    }

    public boolean isSampleAtEnd()
    {
        return bSampleAtEnd;
    }

	/**
	 * Returns the live list built in the constructor, so changes made by callers affect this
	 * instance.
	 */
	public ArrayList<String> getUniqueTables()
	{
		return UniqueTablesList;
	}

	public ArrayList<String> getExecuteCommandsList()
	{
		return NonTransCommands;
	}

}

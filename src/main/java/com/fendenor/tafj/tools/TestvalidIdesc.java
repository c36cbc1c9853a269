/*
 * Initialises the runtime, selects the F.STANDARD.SELECTION table and checks whether each I-type
 * field definition in it can be parsed, printing one line for each definition that cannot. doit
 * builds a session and runtime, runs the select, then reads each listed record; fields 1 to 3 hold
 * the system field names, types and definitions, and fields 15 to 17 hold the user ones. Each
 * value whose type is "I" has its subvalue marks removed and goes to validateField, which calls
 * jSystem.parseITypeDef and reports a null result or an exception. The tool only reads the table
 * and writes to standard output.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.dataaccess.IDataAccessConductor;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.runtime.jRunTime;

/**
 * Desktop utility which tests if the I-descriptors of F.STANDARD.SELECTION can be parsed
 */
public class TestvalidIdesc
{
    /**
     * Conductor taken from the session's database; the select, open, readnext and read calls all
     * go through it.
     */
    private IDataAccessConductor jedi;
    private jSession session;
    private jRunTime jrt;

    public static void main( String[] args )
    {
        // The command-line arguments go to the runtime initialisation before doit creates any
        // session.
        TAFJSystem.init(args, "RUNTIME");

        new TestvalidIdesc().doit();
    }

    private void doit()
    {
        session = new jSession();
        jrt = new jRunTime();
        jrt.init(session);
        // The connection and its database-specific helper are handed unchanged to the parser for
        // every field.
        T24JDBCConnection conn = session.getDB().getConductor().getConnection();
        JDBCSpecific JDBCSpecific = conn.getDbSpecific();

        jedi = session.getDB().getConductor();
        jVar executeErrGroup = jVarFactory.get("F.STANDARD.SELECTION");
        jVar exceptionVar = jVarFactory.get();
        jVar vHandle = jVarFactory.get();
        jVar errVar = session.VarCache.get();
        jVar databaseUtil = session.VarCache.get();
        jVar executionResult = jVarFactory.get();
        // The select text is built from the table name held in executeErrGroup, which is also the
        // name opened below.
        jVar selectCriteria = session.VarCache.get("SSELECT " + executeErrGroup);
        jVar recId = session.VarCache.get();
        int rsfv = 0;
        jVar filename = jVarFactory.get();
        jVar vfield = jVarFactory.get();
        jVar ftypes = jVarFactory.get();
        jVar fidesc = jVarFactory.get();
        jVarFactory.get();
        jVarFactory.get();

        // readnext in the loop below walks the list of record ids that this select produces.
        jedi.execute(selectCriteria, databaseUtil, databaseUtil, executionResult, databaseUtil, databaseUtil, databaseUtil);
        // open returns 0 on success; any other value ends the run with a single message.
        if (0 == jedi.open(vHandle, executeErrGroup, exceptionVar, errVar))
        {
            // Stops at the end of the list or on the first record that can't be read
            while ((rsfv = jedi.readnext(recId, databaseUtil, executionResult, databaseUtil, 3)) != 1
                    && 0 == jedi.read(filename, exceptionVar, recId, errVar))
            {
                // A record read as empty has no fields to check and is skipped.
                if (filename.length() > 0)
                {
                    // System = 1
                    vfield.set(session.jvHelper.EXTRACT(filename, 1));
                    ftypes.set(session.jvHelper.EXTRACT(filename, 2));
                    fidesc.set(session.jvHelper.EXTRACT(filename, 3));
                    // dCount on the value mark gives the number of field names. For example, three
                    // names give fc 3 and vc 1 to 3. Types and definitions are read at the same
                    // vc, so the three fields are matched position by position.
                    int fc = vfield.dCount(ConstantsBasic.VM);
                    for (int vc = 1; vc <= fc; vc++)
                    {
                        // Only a type of exactly "I" is parsed; every other field type is left
                        // alone.
                        if (session.jvHelper.EXTRACT(ftypes, 1, vc).toString().equals("I"))
                        {
                            jVar tok = session.jvHelper.EXTRACT(fidesc, 1, vc);
                            // Removing the subvalue marks joins a definition stored over several
                            // subvalues into one string before parsing.
                            tok = jrt.CHANGE(tok, ConstantsBasic.sSM, "");
                            // The record id goes in as the table name shown in any message.
                            validateField(session.jvHelper.EXTRACT(vfield, 1, vc), tok, JDBCSpecific, conn, recId, "System");
                        }
                    }
                    // User = 15
                    vfield.set(session.jvHelper.EXTRACT(filename, 15));
                    ftypes.set(session.jvHelper.EXTRACT(filename, 16));
                    fidesc.set(session.jvHelper.EXTRACT(filename, 17));
                    // The count is taken again because the user fields can hold a different number
                    // of values than the system ones.
                    fc = vfield.dCount(ConstantsBasic.VM);
                    for (int vc = 1; vc <= fc; vc++)
                    {
                        if (session.jvHelper.EXTRACT(ftypes, 1, vc).toString().equals("I"))
                        {
                            jVar tok = session.jvHelper.EXTRACT(fidesc, 1, vc);
                            tok = jrt.CHANGE(tok, ConstantsBasic.sSM, "");
                            validateField(session.jvHelper.EXTRACT(vfield, 1, vc), tok, JDBCSpecific, conn, recId, "User");
                        }
                    }
                }
            }
        }
        else
        {
            System.out.println("Failed opening F.STANDARD.SELECTION... Terminating !");
        }
    }

    /**
     * @param vfield
     * @param fidesc
     * @param JDBCSpecific
     * @param conn
     * @param filename
     * @param sysOrUser
     */
    private void validateField( jVar vfield, jVar fidesc, JDBCSpecific JDBCSpecific, T24JDBCConnection conn, jVar filename, String sysOrUser )
    {
        String str = "Non-Supported " + sysOrUser + " Idesc : ";
        String result = null;

        // A definition that calls the ENQ.TRANS subroutine is still parsed if it contains ";".
        // Otherwise result is set to "", which prints nothing.
        try
        {
            // Do not parse the E mode for ENQ.TRANS subroutine call inserts
            if ((!fidesc.toString().contains("SUBR(\"ENQ.TRANS") && !fidesc.toString().contains("SUBR('ENQ.TRANS")) || (fidesc
                    .toString().contains(";")))
                result = jSystem.parseITypeDef(fidesc.toString(), vfield.toString(), JDBCSpecific, conn);
            else
                result = "";
            // parseITypeDef signals an unsupported definition by returning null.
            if (result == null)
            {
                System.out.println(str + vfield + " on table : " + filename + " --> " + fidesc);
            }
        }
        catch (Exception e)
        {
            // Any exception from the parser is reported with its message, and doit carries on with
            // the next field.
            System.out.println(str + vfield + " on table : " + filename + " --> " + fidesc + " Exception : " + e.getMessage());
        }
    }
}

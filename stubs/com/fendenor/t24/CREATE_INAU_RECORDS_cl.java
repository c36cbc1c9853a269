/*
 * Stand-in for the host application's CREATE.INAU.RECORDS routine (compiled to
 * CREATE_INAU_RECORDS_cl), which is not in this code base. DBTools' LOAD-DATA -cs CALLs it without
 * arguments after staging each record in F.RELEASE.DATA under TABLE>ID, writing those keys as a
 * saved list in &SAVEDLISTS& and setting THE.GLOBUS.COMMON's input buffer (position 55) to
 * "DIM LISTNAME Y": the list named there is read, and each listed record is read from F.RELEASE.DATA
 * and written unauthorised under ID in TABLE$NAU (made when missing, as the loader makes a missing
 * table). Shaped like the compiler's output for a SUBROUTINE without arguments.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

public class CREATE_INAU_RECORDS_cl extends jRunTime {

    public static jRunTime INSTANCE(jSession session) {
        jRunTime prg = session.getRuntimeCache("CREATE_INAU_RECORDS_cl");
        if (prg == null) {
            prg = new CREATE_INAU_RECORDS_cl();
            prg.init(session);
            session.setRuntimeCache("CREATE_INAU_RECORDS_cl", prg);
        }
        return prg;
    }

    @Override
    public jVar invoke(Object... args) {
        if (args.length != 0) {
            throw new RuntimeException("Wrong number of arguments : CREATE.INAU.RECORDS has 0 arguments ");
        }
        String[] buffer = getSession().getCommon("THE.GLOBUS.COMMON", 55).toString().trim().split("\\s+");
        jVar fLists = jVarFactory.get();
        jVar fRelease = jVarFactory.get();
        jVar list = jVarFactory.get();
        if (buffer.length < 2 || OPEN(null, "&SAVEDLISTS&", fLists, null, 2) == RTN_ELSE
                || READ(list, fLists, buffer[1], null, 2) == RTN_ELSE || OPEN(null, "F.RELEASE.DATA", fRelease, null, 2) == RTN_ELSE) {
            return null;
        }
        for (String key : list.toString().split(String.valueOf(FM))) {
            int gt = key.indexOf('>');
            jVar rec = jVarFactory.get();
            if (gt <= 0 || READ(rec, fRelease, key, null, 2) == RTN_ELSE) {
                continue;
            }
            String nau = key.substring(0, gt) + "$NAU";
            jVar fNau = jVarFactory.get();
            if (OPEN(null, nau, fNau, null, 2) == RTN_ELSE) {
                EXECUTE("CREATE-FILE " + nau, null, null, null, null, null, null);
                if (OPEN(null, nau, fNau, null, 2) == RTN_ELSE) {
                    continue;
                }
            }
            WRITE(rec, fNau, key.substring(gt + 1), null, 0);
        }
        return null;
    }

    @Override
    public String getBASICName() {
        return "CREATE.INAU.RECORDS";
    }
}

/*
 * Stand-in for the host application's F.READ routine (F.READ.b compiled to F_READ_cl), which is not
 * in this code base. The table accessors of a compiled component CALL it as F.READ(FILE.NAME, ID,
 * REC, F.PTR, ER): the file is opened into F.PTR and the record read into REC; ER is
 * "" when read, "RECORD NOT FOUND" (REC "") when the record or the file is missing. Shaped like the
 * compiler's output for a SUBROUTINE.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRunTime;

public class F_READ_cl extends jRunTime {

    public static jRunTime INSTANCE(jSession session) {
        jRunTime prg = session.getRuntimeCache("F_READ_cl");
        if (prg == null) {
            prg = new F_READ_cl();
            prg.init(session);
            session.setRuntimeCache("F_READ_cl", prg);
        }
        return prg;
    }

    @Override
    public jVar invoke(Object... args) {
        if (args.length != 5) {
            throw new RuntimeException("Wrong number of arguments : F.READ has 5 arguments ");
        }
        jVar rec = toVarNoCache(args[2]);
        jVar fPtr = toVarNoCache(args[3]);
        jVar er = toVarNoCache(args[4]);
        er.set("");
        if (OPEN(null, args[0], fPtr, null, 2) == RTN_ELSE || READ(rec, fPtr, args[1], null, 2) == RTN_ELSE) {
            rec.set("");
            er.set("RECORD NOT FOUND");
        }
        return null;
    }

    @Override
    public String getBASICName() {
        return "F.READ";
    }
}

/*
 * Stand-in for the host application's F.READU routine (F.READU.b compiled to F_READU_cl), which is
 * not in this code base. The table accessors of a compiled component CALL it as F.READU(FILE.NAME,
 * ID, REC, F.PTR, ER, RETRY): the file is opened into F.PTR and the record read into REC and locked.
 * With RETRY empty it waits for a lock held by another session; otherwise a held lock gives ER
 * "RECORD LOCKED" at once. A missing record is locked too and gives ER "RECORD NOT FOUND" (REC "").
 * Shaped like the compiler's output for a SUBROUTINE.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRunTime;

public class F_READU_cl extends jRunTime {

    public static jRunTime INSTANCE(jSession session) {
        jRunTime prg = session.getRuntimeCache("F_READU_cl");
        if (prg == null) {
            prg = new F_READU_cl();
            prg.init(session);
            session.setRuntimeCache("F_READU_cl", prg);
        }
        return prg;
    }

    @Override
    public jVar invoke(Object... args) {
        if (args.length != 6) {
            throw new RuntimeException("Wrong number of arguments : F.READU has 6 arguments ");
        }
        jVar rec = toVarNoCache(args[2]);
        jVar fPtr = toVarNoCache(args[3]);
        jVar er = toVarNoCache(args[4]);
        er.set("");
        if (OPEN(null, args[0], fPtr, null, 2) == RTN_ELSE) {
            rec.set("");
            er.set("RECORD NOT FOUND");
            return null;
        }
        switch (READU(rec, fPtr, args[1], null, null, args[5].toString().isEmpty() ? 2 : 6)) {
            case RTN_LOCKED:
                er.set("RECORD LOCKED");
                break;
            case RTN_ELSE:
                rec.set("");
                er.set("RECORD NOT FOUND");
                break;
        }
        return null;
    }

    @Override
    public String getBASICName() {
        return "F.READU";
    }
}

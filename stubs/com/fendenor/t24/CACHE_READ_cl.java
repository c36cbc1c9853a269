/*
 * Stand-in for the host application's CACHE.READ routine (CACHE.READ.b compiled to CACHE_READ_cl),
 * which is not in this code base. The table accessors of a compiled component CALL it as
 * CACHE.READ(FILE.NAME, ID, REC, ER): the record is read like F.READ does (through the runtime, so
 * from the table cache when one is set for the file); ER is "RECORD NOT FOUND" (REC "") when it
 * is missing. Shaped like the compiler's output for a SUBROUTINE.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

public class CACHE_READ_cl extends jRunTime {

    public static jRunTime INSTANCE(jSession session) {
        jRunTime prg = session.getRuntimeCache("CACHE_READ_cl");
        if (prg == null) {
            prg = new CACHE_READ_cl();
            prg.init(session);
            session.setRuntimeCache("CACHE_READ_cl", prg);
        }
        return prg;
    }

    @Override
    public jVar invoke(Object... args) {
        if (args.length != 4) {
            throw new RuntimeException("Wrong number of arguments : CACHE.READ has 4 arguments ");
        }
        jVar rec = toVarNoCache(args[2]);
        jVar er = toVarNoCache(args[3]);
        jVar fPtr = jVarFactory.get();
        er.set("");
        if (OPEN(null, args[0], fPtr, null, 2) == RTN_ELSE || READ(rec, fPtr, args[1], null, 2) == RTN_ELSE) {
            rec.set("");
            er.set("RECORD NOT FOUND");
        }
        return null;
    }

    @Override
    public String getBASICName() {
        return "CACHE.READ";
    }
}

/*
 * Stand-in for the host application's F.WRITE routine (F.WRITE.b compiled to F_WRITE_cl), which is
 * not in this code base. The table accessors of a compiled component CALL it as F.WRITE(FILE.NAME,
 * ID, REC): the file is opened and REC written under ID at once (releasing its lock). Shaped like
 * the compiler's output for a SUBROUTINE.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

public class F_WRITE_cl extends jRunTime {

    public static jRunTime INSTANCE(jSession session) {
        jRunTime prg = session.getRuntimeCache("F_WRITE_cl");
        if (prg == null) {
            prg = new F_WRITE_cl();
            prg.init(session);
            session.setRuntimeCache("F_WRITE_cl", prg);
        }
        return prg;
    }

    @Override
    public jVar invoke(Object... args) {
        if (args.length != 3) {
            throw new RuntimeException("Wrong number of arguments : F.WRITE has 3 arguments ");
        }
        jVar fPtr = jVarFactory.get();
        if (OPEN(null, args[0], fPtr, null, 2) != RTN_ELSE) {
            WRITE(args[2], fPtr, args[1], null, 0);
        }
        return null;
    }

    @Override
    public String getBASICName() {
        return "F.WRITE";
    }
}

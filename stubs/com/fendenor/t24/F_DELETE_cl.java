/*
 * Stand-in for the host application's F.DELETE routine (F.DELETE.b compiled to F_DELETE_cl), which
 * is not in this code base. The table accessors of a compiled component CALL it as
 * F.DELETE(FILE.NAME, ID): the file is opened and the record ID deleted at once. Shaped like the
 * compiler's output for a SUBROUTINE.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

public class F_DELETE_cl extends jRunTime {

    public static jRunTime INSTANCE(jSession session) {
        jRunTime prg = session.getRuntimeCache("F_DELETE_cl");
        if (prg == null) {
            prg = new F_DELETE_cl();
            prg.init(session);
            session.setRuntimeCache("F_DELETE_cl", prg);
        }
        return prg;
    }

    @Override
    public jVar invoke(Object... args) {
        if (args.length != 2) {
            throw new RuntimeException("Wrong number of arguments : F.DELETE has 2 arguments ");
        }
        jVar fPtr = jVarFactory.get();
        if (OPEN(null, args[0], fPtr, null, 2) != RTN_ELSE) {
            DELETE_STMT(fPtr, args[1], null, 0);
        }
        return null;
    }

    @Override
    public String getBASICName() {
        return "F.DELETE";
    }
}

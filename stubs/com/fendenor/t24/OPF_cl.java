/*
 * Stand-in for the host application's OPF routine (OPF.b compiled to OPF_cl), which is not in this
 * code base. The table accessors of a compiled component CALL it as OPF(FILE.NAME[:FM:"NO.FATAL.ERROR"],
 * F.PTR): it opens the file named before the first field mark, as given, into F.PTR; when the file
 * cannot be opened F.PTR is left empty. Shaped like the compiler's output for a SUBROUTINE.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRunTime;

public class OPF_cl extends jRunTime {

    public static jRunTime INSTANCE(jSession session) {
        jRunTime prg = session.getRuntimeCache("OPF_cl");
        if (prg == null) {
            prg = new OPF_cl();
            prg.init(session);
            session.setRuntimeCache("OPF_cl", prg);
        }
        return prg;
    }

    @Override
    public jVar invoke(Object... args) {
        if (args.length != 2) {
            throw new RuntimeException("Wrong number of arguments : OPF has 2 arguments ");
        }
        jVar fPtr = toVarNoCache(args[1]);
        String fileName = args[0].toString();
        int fm = fileName.indexOf(FM);
        if (fm >= 0) {
            fileName = fileName.substring(0, fm);
        }
        if (OPEN(null, fileName, fPtr, null, 2) == RTN_ELSE) {
            fPtr.set("");
        }
        return null;
    }

    @Override
    public String getBASICName() {
        return "OPF";
    }
}

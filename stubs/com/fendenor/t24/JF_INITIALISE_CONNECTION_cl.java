/*
 * Stand-in for the host application's routine JF.INITIALISE.CONNECTION (compiled class
 * com.fendenor.t24.JF_INITIALISE_CONNECTION_cl), which is not part of the code base. Shaped like
 * the compiler's output for a SUBROUTINE without arguments. It opens the OFS connection of the
 * session: the OFS source comes from the session property OFS_SOURCE (set by the server beans, the
 * OFS command and the unit-test recorder) or else from the command line "JF.INITIALISE.CONNECTION
 * SOURCE"; it is kept in the named common JF.CONNECTION (position 0 the source, 1 the number of
 * initialisations), where OFS.BULK.MANAGER looks for it.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRunTime;

public class JF_INITIALISE_CONNECTION_cl extends jRunTime {

    public static final String CONNECTION_COMMON = "JF.CONNECTION";

    public static jRunTime INSTANCE(jSession session) {
        jRunTime prg = null;
        prg = session.getRuntimeCache("JF_INITIALISE_CONNECTION_cl");
        if (prg == null) {
            prg = new JF_INITIALISE_CONNECTION_cl();
            prg.init(session);
        }
        return prg;
    }

    @Override
    public jVar invoke(Object... args) {
        if (args.length != 0) {
            throw new RuntimeException("Wrong number of arguments : JF.INITIALISE.CONNECTION has 0 arguments ");
        }
        jSession session = getSession();
        String source = session.getProperty("OFS_SOURCE");
        if (source == null || source.isEmpty()) {
            String[] words = session.getAtVar().SENTENCE.toString().trim().split("\\s+");
            source = words.length > 1 ? words[1] : "";
        }
        if (source.isEmpty()) {
            throw new IllegalStateException("JF.INITIALISE.CONNECTION: no OFS source (session property OFS_SOURCE)");
        }
        session.getCommon(CONNECTION_COMMON, 0).set(source);
        jVar count = session.getCommon(CONNECTION_COMMON, 1);
        count.set(count.get_longValue() + 1);
        return null;
    }

    @Override
    public String getBASICName() {
        return "JF.INITIALISE.CONNECTION";
    }

    public static String getBASICNameStatic() {
        return "JF.INITIALISE.CONNECTION";
    }
}

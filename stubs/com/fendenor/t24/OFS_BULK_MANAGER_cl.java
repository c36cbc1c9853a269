/*
 * Stand-in for the host application's routine OFS.BULK.MANAGER (compiled class
 * com.fendenor.t24.OFS_BULK_MANAGER_cl), which is not part of the code base. Shaped like the
 * compiler's output for SUBROUTINE OFS.BULK.MANAGER(REQUEST, RESPONSE, COMMITTED). It needs the
 * connection JF.INITIALISE.CONNECTION opens, reads one OFS request
 *     APPLICATION,VERSION/FUNCTION/PROCESS,USER/PASSWORD/COMPANY,ID,FIELD:M:S=VALUE,...
 * and answers it in the OFS response form
 *     ID/MSGID/1,FIELD:M:S=VALUE,...      (COMMITTED = 1)
 *     ID/MSGID/-1/NO,ERROR TEXT           (COMMITTED = 0)
 * The message id is the OFS source and the number of the request in the session. No record is
 * stored: the answer gives back the request's fields, each with its multi-value positions.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRunTime;

public class OFS_BULK_MANAGER_cl extends jRunTime {

    private long requestCount = 0;

    public static jRunTime INSTANCE(jSession session) {
        jRunTime prg = null;
        prg = session.getRuntimeCache("OFS_BULK_MANAGER_cl");
        if (prg == null) {
            prg = new OFS_BULK_MANAGER_cl();
            prg.init(session);
        }
        return prg;
    }

    @Override
    public jVar invoke(Object... args) {
        if (args.length != 3) {
            throw new RuntimeException("Wrong number of arguments : OFS.BULK.MANAGER has 3 arguments ");
        }
        return invoke((jVar) args[0], (jVar) args[1], (jVar) args[2]);
    }

    private jVar invoke(jVar request, jVar response, jVar committed) {
        String source = getSession().getCommon(JF_INITIALISE_CONNECTION_cl.CONNECTION_COMMON, 0).toString();
        String[] parts = request.toString().split(",", -1);
        String id = parts.length > 3 ? parts[3] : "";
        String msgId = source + "." + (++requestCount);
        String error = null;
        if (source.isEmpty()) {
            error = "NO CONNECTION (JF.INITIALISE.CONNECTION NOT CALLED)";
        } else if (parts.length < 4 || parts[0].isEmpty()) {
            error = "MALFORMED OFS REQUEST";
        } else if (parts[2].split("/", -1)[0].isEmpty()) {
            error = "SECURITY VIOLATION (NO USER)";
        }
        StringBuilder answer = new StringBuilder(id).append('/').append(msgId);
        if (error == null) {
            String function = parts[1].split("/", -1).length > 1 ? parts[1].split("/", -1)[1] : "I";
            answer.append("/1");
            for (int i = 4; i < parts.length && error == null; i++) {
                int eq = parts[i].indexOf('=');
                if (eq <= 0) {
                    error = "FIELD WITHOUT VALUE: " + parts[i];
                    break;
                }
                String field = parts[i].substring(0, eq);
                // FIELD, FIELD:M or FIELD:M:S; the missing positions are 1
                String[] pos = field.split(":", -1);
                answer.append(',').append(pos[0]).append(':').append(pos.length > 1 ? pos[1] : "1")
                        .append(':').append(pos.length > 2 ? pos[2] : "1").append('=').append(parts[i].substring(eq + 1));
            }
            if (error == null && !function.matches("[IARDSV]?")) {
                error = "INVALID FUNCTION " + function;
            }
        }
        if (error != null) {
            answer.setLength(0);
            answer.append(id).append('/').append(msgId).append("/-1/NO,").append(error);
        }
        response.set(answer.toString());
        committed.set(error == null ? 1L : 0L);
        return null;
    }

    @Override
    public String getBASICName() {
        return "OFS.BULK.MANAGER";
    }

    public static String getBASICNameStatic() {
        return "OFS.BULK.MANAGER";
    }
}

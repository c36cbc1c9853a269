/*
 * Stand-in for the host application's EB.GET.FIELD.DEFINITIONS routine (compiled to
 * EB_GET_FIELD_DEFINITIONS_cl), which is not in this code base. APIRecordsCreator CALLs it as
 * EB.GET.FIELD.DEFINITIONS(TABLE, "LOAD") and then reads the named common THE.GLOBUS.COMMON: F (position
 * 4) holds the table's field names in attribute order ("XX." before a multi-valued one), T
 * (position 11) in attribute 15 of an entry the field's attribute number where it is not the
 * entry's own. The fields come from the table's F.STANDARD.SELECTION record (key: TABLE; names in
 * attribute 1, type in 2, attribute number in 3 for a "D" field (0 for @ID, left out), S/M in 10, as CREATE-VIEW reads
 * it); F stays empty when there is none. The component build's creator runs without a database,
 * so the record is read with the session's database switched on. Shaped like the compiler's output
 * for a SUBROUTINE.
 */
package com.fendenor.t24;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

import java.util.Map;
import java.util.TreeMap;

public class EB_GET_FIELD_DEFINITIONS_cl extends jRunTime {

    public static jRunTime INSTANCE(jSession session) {
        jRunTime prg = session.getRuntimeCache("EB_GET_FIELD_DEFINITIONS_cl");
        if (prg == null) {
            prg = new EB_GET_FIELD_DEFINITIONS_cl();
            prg.init(session);
            session.setRuntimeCache("EB_GET_FIELD_DEFINITIONS_cl", prg);
        }
        return prg;
    }

    @Override
    public jVar invoke(Object... args) {
        if (args.length != 2) {
            throw new RuntimeException("Wrong number of arguments : EB.GET.FIELD.DEFINITIONS has 2 arguments ");
        }
        jSession session = getSession();
        jVar ss = jVarFactory.get();
        jVar fSs = jVarFactory.get();
        boolean withoutDatabase = session.isRunWithoutDatabase();
        session.setRunWithoutDatabase(false);
        try {
            if (OPEN(null, "F.STANDARD.SELECTION", fSs, null, 2) == RTN_ELSE || READ(ss, fSs, args[0], null, 2) == RTN_ELSE) {
                return null;
            }
        } finally {
            session.setRunWithoutDatabase(withoutDatabase);
        }
        Map<Integer, String> fields = new TreeMap<>();
        int n = DCOUNT(get(ss, 1L, 0, 0), ConstantsBasic.VM).intValue();
        for (int v = 1; v <= n; v++) {
            String attribute = get(ss, 3L, v, 0).toString();
            if ("D".equals(get(ss, 2L, v, 0).toString()) && attribute.matches("[1-9][0-9]*")) {
                String multi = "M".equals(get(ss, 10L, v, 0).toString()) ? "XX." : "";
                fields.put(Integer.valueOf(attribute), multi + get(ss, 1L, v, 0));
            }
        }
        jVar f = session.getCommon("THE.GLOBUS.COMMON", 4);
        jVar t = session.getCommon("THE.GLOBUS.COMMON", 11);
        int i = 0;
        for (Map.Entry<Integer, String> field : fields.entrySet()) {
            f.aGet(new int[] { ++i }).set(field.getValue());
            if (field.getKey() != i) {
                t.aGet(new int[] { i }).set(15, 1, 1, field.getKey().toString(), null);
            }
        }
        return null;
    }

    @Override
    public String getBASICName() {
        return "EB.GET.FIELD.DEFINITIONS";
    }
}

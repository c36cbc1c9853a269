package com.fendenor.tafj.dataaccess.specific;

import java.math.BigDecimal;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.functions.jFunctions;

/**
 * The database-side functions that the SQL built by the dialects calls (tafjmatches,
 * tafjexistsCol*, tafjrightjustify, FM/VM/SM, the views' extractValueJS/JB) and the getVersion that
 * tDiag reads, for H2.
 * H2Specific.sql registers them with CREATE ALIAS when DataAccessExecutor creates TAFJ_VOC in a
 * new database.
 */
public class H2Functions {

    /** Width a right-justified key is padded to: the size of the RECID column. */
    private static final int RECID_LENGTH = 255;

    /** Version of these functions (release R20 of version.xml), compared by tDiag with the dbscripts one. */
    private static final String VERSION = "20.0.0";

    /**
     * Created on the first tafjmatches call and reused for every later match.
     */
    private static jFunctions functions = null;

    /** 1 when the value matches the jBC pattern (value-mark separated alternatives), else 0. */
    public static int tafjmatches(String value, String pattern) {
        if (functions == null) {
            functions = new jFunctions(null);
        }
        // A null value or pattern is matched as an empty string.
        return functions.MATCHES(jVarFactory.get(value == null ? "" : value), jVarFactory.get(pattern == null ? "" : pattern)).toInt();
    }

    /** The value padded with spaces on the left, so that keys sort as right-justified. */
    public static String tafjrightjustify(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(RECID_LENGTH);
        // A value of RECID_LENGTH characters or more gets no padding and is never cut. For
        // example, "12" comes back as 253 spaces followed by "12".
        for (int i = value.length(); i < RECID_LENGTH; i++) {
            sb.append(' ');
        }
        return sb.append(value).toString();
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String FM() {
        return ConstantsBasic.sFM;
    }

    public static String VM() {
        return ConstantsBasic.sVM;
    }

    public static String SM() {
        return ConstantsBasic.sSM;
    }

    /**
     * 1 when a value of field <code>field</code> of the record (value <code>value</code> and
     * sub-value <code>subValue</code> when they are above 0) compares with the criteria as the
     * operator says (EQ, NE, LT, GT, LE, GE, LK like with % and _, UL not like, EQNULL empty,
     * NENULL not empty), else 0. A field number of -1 or less takes the whole column as the field.
     */
    public static int tafjexistsCol(String record, int field, int value, int subValue, int isNumeric, String criteria, String operator) {
        String[] fields;
        // Field 0 is treated like -1, so the whole record becomes field 1.
        if (field < 1) {
            fields = new String[] { record == null ? "" : record };
            field = 1;
        } else {
            fields = split(record == null ? "" : record, ConstantsBasic.FM);
        }
        // A field number past the last field reads as empty. That still yields one empty value and
        // sub-value, so EQNULL returns 1 for it.
        String f = field <= fields.length ? fields[field - 1] : "";
        String[] values = split(f, ConstantsBasic.VM);
        for (int v = 1; v <= values.length; v++) {
            // A value or subValue of 0 or less tests every value or sub-value. The first one that
            // compares true returns 1.
            if (value > 0 && v != value) {
                continue;
            }
            String[] subValues = split(values[v - 1], ConstantsBasic.SM);
            for (int s = 1; s <= subValues.length; s++) {
                if (subValue > 0 && s != subValue) {
                    continue;
                }
                if (compare(subValues[s - 1], isNumeric == 1, criteria == null ? "" : criteria, operator)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    public static int tafjexistsColClob(String record, int field, int value, int subValue, int isNumeric, String criteria, String operator) {
        return tafjexistsCol(record, field, value, subValue, isNumeric, criteria, operator);
    }

    public static int tafjexistsColBlob(byte[] record, int field, int value, int subValue, int isNumeric, String criteria, String operator) {
        // The bytes are decoded as UTF-8 before the same test as the text column runs.
        return tafjexistsCol(record == null ? null : new String(record, java.nio.charset.StandardCharsets.UTF_8), field, value, subValue, isNumeric, criteria, operator);
    }

    /**
     * Field <code>field</code> of the record, as a view column shows it: value <code>value</code>
     * when above 0, the first value when 0, the whole field when -1; NULL when empty (a WITH
     * field EQ "" asks IS NULL).
     */
    public static String extractValueJS(String record, int field, int value) {
        String[] fields = split(record == null ? "" : record, ConstantsBasic.FM);
        String f = field >= 1 && field <= fields.length ? fields[field - 1] : "";
        if (value >= 0) {
            String[] values = split(f, ConstantsBasic.VM);
            int v = value == 0 ? 1 : value;
            f = v <= values.length ? values[v - 1] : "";
        }
        return f.isEmpty() ? null : f;
    }

    public static String extractValueJB(byte[] record, int field, int value) {
        // The bytes are decoded as UTF-8 before the extraction.
        return extractValueJS(record == null ? null : new String(record, java.nio.charset.StandardCharsets.UTF_8), field, value);
    }

    private static String[] split(String s, char sep) {
        // The -1 limit keeps trailing empty parts. For example, "a" FM "b" FM "" gives three
        // fields, and an empty string gives one empty field.
        return s.split(String.valueOf(sep), -1);
    }

    private static boolean compare(String v, boolean numeric, String criteria, String operator) {
        // operator must be non-null, and surrounding spaces are ignored. EQNULL, NENULL, LK and UL
        // are settled here before any numeric test.
        switch (operator.trim()) {
        case "EQNULL":
            return v.isEmpty();
        case "NENULL":
            return !v.isEmpty();
        case "LK":
            return like(v, criteria);
        case "UL":
            return !like(v, criteria);
        default:
            break;
        }
        int c;
        // Numeric order applies only when both sides parse, and an empty side counts as 0. With
        // isNumeric 1, "10" GT "9" is true, while string order puts "10" before "9".
        if (numeric && isNumber(v) && isNumber(criteria)) {
            c = new BigDecimal(v.isEmpty() ? "0" : v).compareTo(new BigDecimal(criteria.isEmpty() ? "0" : criteria));
        } else {
            c = v.compareTo(criteria);
        }
        switch (operator.trim()) {
        case "EQ":
            return c == 0;
        case "NE":
            return c != 0;
        case "LT":
            return c < 0;
        case "GT":
            return c > 0;
        case "LE":
            return c <= 0;
        case "GE":
            return c >= 0;
        default:
            // An unknown operator never matches.
            return false;
        }
    }

    private static boolean isNumber(String s) {
        // Accepts forms such as "+3", "5." and ".5". A value with an exponent such as "1E3" is
        // compared as a string.
        return s.isEmpty() || s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
    }

    private static boolean like(String v, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            if (ch == '%') {
                re.append(".*");
            } else if (ch == '_') {
                re.append('.');
            } else {
                // Every other character is quoted, so regex symbols in the criteria match
                // literally.
                re.append(java.util.regex.Pattern.quote(String.valueOf(ch)));
            }
        }
        // (?s) lets % and _ match line breaks. matches() needs the whole value to fit, so "AB%"
        // matches "ABC" but not "XABC".
        return v.matches("(?s)" + re);
    }
}

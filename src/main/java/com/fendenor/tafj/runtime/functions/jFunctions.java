package com.fendenor.tafj.runtime.functions;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.security.impl.StringEncrypter;
import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.CacheException;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.TAFJCacheFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.StringReduceFunctions;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.dataaccess.specific.UniqueIdParams;
import com.fendenor.tafj.jms.JMSQueueContext;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.jmx.JMXUtil;
import com.fendenor.tafj.runtime.JsonConverterHelper;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.CRC32;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The BASIC built-in functions. One instance belongs to each jSession (created in its
 * constructor, before the @ variables and SYSTEM functions exist); the jRunTime wrappers convert
 * their arguments to jVar and call the members here.
 * <p>
 * Dynamic arrays use the field, value and sub-value marks FM, VM and SM of ConstantsBasic.
 * Internal dates count days from 31 Dec 1967 (day 0); internal times count seconds since
 * midnight. The vector forms (ADDS, EQS, ...) work element by element down the three mark
 * levels; a missing element counts as empty, or as the last element when the argument went
 * through REUSE.
 */
public class jFunctions extends DecimalFormatFactory implements Constants {

    static final Logger logger = LoggerFactory.getLogger("RUNTIME");

    /**
     * A static BigDecimal power method (BigDecimal x, BigDecimal y) for non-integer exponents,
     * used by jOperators and PWR when set; null (no such library here), so they compute those
     * powers in double.
     */
    public static Method mPow = null;

    /** Day 0 of the internal date. */
    private static final LocalDate DAY_ZERO = LocalDate.of(1967, 12, 31);

    /**
     * Index 0 is January. oconvDate uses getMonthValue() - 1, and monthOf matches on the first
     * three letters.
     */
    private static final String[] MONTHS = { "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY",
            "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER" };

    /**
     * Index 0 is Monday, matching DayOfWeek.getValue() - 1.
     */
    private static final String[] DAYS = { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY",
            "SUNDAY" };

    /**
     * Highest level first. vector descends FM, VM, SM in this order, and SUM scans from the end to
     * find the lowest level present.
     */
    private static final char[] LEVELS = { FM, VM, SM };

    private final jSession session;

    /** Calendar shared with jAtVariable (MONTH, YEAR). */
    private final Calendar calendar = Calendar.getInstance(getTimeZone());

    /** The bit table of BITSET, BITRESET, BITCHANGE, BITCHECK and BITLOAD. */
    private final BitSet bitTable = new BitSet();

    /**
     * Unseeded and held per instance, so RND sequences differ between sessions and runs.
     */
    private final Random random = new Random();

    /** Positions set by the last FIELD call, read by COL1 and COL2. */
    private long col1 = 0;
    private long col2 = 0;

    public jFunctions(jSession session) {
        this.session = session;
    }

    /** The runtime time zone (TAFJSystem sets the JVM default from temn.tafj.runtime.timezone). */
    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /** Forgets the per-session state when the session is cleaned. */
    public void clean() {
        // The calendar and the random generator keep their state across clean.
        bitTable.clear();
        col1 = 0;
        col2 = 0;
    }

    // ------------------------------------------------------------------------------------------
    // helpers
    // ------------------------------------------------------------------------------------------

    private interface Op1 {
        String apply(String a);
    }

    private interface Op2 {
        String apply(String a, String b);
    }

    private interface Op3 {
        String apply(String a, String b, String c);
    }

    /**
     * A null jVar reads as the empty string, which every helper below relies on.
     */
    private static String s(jVar v) {
        return v == null ? "" : v.toString();
    }

    private static jVar var(String s) {
        return jVarFactory.get(s);
    }

    private static jVar var(long l) {
        return jVarFactory.get(l);
    }

    private static jVar var(PreciseDecimal p) {
        return jVarFactory.get(p);
    }

    private static jVar bool(boolean b) {
        return jVarFactory.get(b ? 1L : 0L);
    }

    private static boolean isNum(String s) {
        return jVarFactory.get(s).IsNumeric();
    }

    private static PreciseDecimal num(String s) {
        return jVarFactory.get(s).toBigDecimal();
    }

    private static String str(PreciseDecimal p) {
        return jVarFactory.get(p).toString();
    }

    private static String str(long l) {
        return Long.toString(l);
    }

    /** BASIC truth of a string: a number is true when not zero, a string when not empty. */
    private static boolean truth(String s) {
        // "0" and "0.00" are false, and "abc" is true.
        if (s.length() == 0) return false;
        if (isNum(s)) return num(s).signum() != 0;
        return true;
    }

    private int precision() {
        // Without a session, the precision defaults to 13 digits.
        return session != null ? session.getPrecision() : 13;
    }

    /** Splits on one delimiter, keeping empty elements. */
    private static List<String> split(String s, char d) {
        // At least one element always comes back: "" gives [""], "a]" gives ["a", ""], and "a]]b"
        // gives ["a", "", "b"].
        List<String> l = new ArrayList<String>();
        int from = 0;
        int i;
        while ((i = s.indexOf(d, from)) >= 0) {
            l.add(s.substring(from, i));
            from = i + 1;
        }
        l.add(s.substring(from));
        return l;
    }

    private static String elem(List<String> l, int i, boolean reuse) {
        // Past the end this gives the last element when reuse is set, else "". split never returns
        // an empty list, so l.get(l.size() - 1) exists.
        if (i < l.size()) return l.get(i);
        return reuse ? l.get(l.size() - 1) : "";
    }

    private static String vector(String a, String b, boolean ra, boolean rb, int level, Op2 op) {
        if (level == LEVELS.length) return op.apply(a, b);
        char d = LEVELS[level];
        // A level neither side uses is skipped, so a plain value pairs with the first element at
        // the next level that splits. CATS("a]b", "x") is "ax]b", and with REUSE("x") it is
        // "ax]bx".
        if (a.indexOf(d) < 0 && b.indexOf(d) < 0) return vector(a, b, ra, rb, level + 1, op);
        List<String> la = split(a, d), lb = split(b, d);
        int n = Math.max(la.size(), lb.size());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0) sb.append(d);
            sb.append(vector(elem(la, i, ra), elem(lb, i, rb), ra, rb, level + 1, op));
        }
        return sb.toString();
    }

    /**
     * The REUSE flags are read from the jVars here. The string recursion only carries them.
     */
    private static jVar vector(jVar a, jVar b, Op2 op) {
        return var(vector(s(a), s(b), a.getReuse(), b.getReuse(), 0, op));
    }

    /**
     * This walks the levels like vector, for three arguments. Missing elements are always "",
     * because the REUSE flag is not consulted.
     */
    private static String vector3(String a, String b, String c, int level, Op3 op) {
        if (level == LEVELS.length) return op.apply(a, b, c);
        char d = LEVELS[level];
        if (a.indexOf(d) < 0 && b.indexOf(d) < 0 && c.indexOf(d) < 0) return vector3(a, b, c, level + 1, op);
        List<String> la = split(a, d), lb = split(b, d), lc = split(c, d);
        int n = Math.max(la.size(), Math.max(lb.size(), lc.size()));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0) sb.append(d);
            sb.append(vector3(elem(la, i, false), elem(lb, i, false), elem(lc, i, false), level + 1, op));
        }
        return sb.toString();
    }

    /** All the elements (fields, values and sub-values) of a dynamic array. */
    private static String[] elements(String a) {
        // The -1 limit keeps trailing empties: "1]2^3^" gives ["1", "2", "3", ""].
        return a.replace(VM, FM).replace(SM, FM).split(String.valueOf(FM), -1);
    }

    /** Applies op to every element between marks, keeping the marks. */
    private static String each(String a, Op1 op) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        // The loop runs to a.length() inclusive, so the element after the last mark is also passed
        // to op, or the whole string when there is no mark. "" yields the single call op("").
        for (int i = 0; i <= a.length(); i++) {
            if (i == a.length() || a.charAt(i) == FM || a.charAt(i) == VM || a.charAt(i) == SM) {
                sb.append(op.apply(a.substring(from, i)));
                if (i < a.length()) sb.append(a.charAt(i));
                from = i + 1;
            }
        }
        return sb.toString();
    }

    private static jVar each(jVar a, Op1 op) {
        return var(each(s(a), op));
    }

    /** Compares as numbers when both sides are numeric, else as strings. */
    private static int compare(String a, String b) {
        // "10" against "9" is greater as numbers. "10" against "9x" compares as strings and is
        // less.
        if (isNum(a) && isNum(b)) return num(a).compareTo(num(b));
        return a.compareTo(b);
    }

    private static String repeat(String s, long n) {
        // An n of 0 or less, or an empty s, gives "".
        if (n <= 0 || s.length() == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (long i = 0; i < n; i++) sb.append(s);
        return sb.toString();
    }

    private PreciseDecimal divide(PreciseDecimal a, PreciseDecimal b) {
        // Division by zero logs and yields 0 instead of throwing. DIV and DIVS both go through
        // here.
        if (b.signum() == 0) {
            logger.error("Divide by zero !! Zero Used");
            return new PreciseDecimal(0);
        }
        return a.divide(precision(), b);
    }

    private PreciseDecimal power(PreciseDecimal a, PreciseDecimal b) {
        // Integral exponents use the exact pow. Others go to mPow when it is set, else to Math.pow
        // in double.
        if (b.isRound(precision())) return a.pow((int) b.longValue());
        if (mPow != null) {
            try {
                return new PreciseDecimal((BigDecimal) mPow.invoke(null, a.getInternal(), b.getInternal()));
            } catch (Exception e) {
                // fall back to double computation
            }
        }
        return new PreciseDecimal(Math.pow(a.doubleValue(), b.doubleValue()));
    }

    /** Remainder with the sign of the dividend (REM). */
    private PreciseDecimal rem(PreciseDecimal a, PreciseDecimal b) {
        if (b.signum() == 0) {
            logger.error("Divide by zero !! Zero Used");
            return new PreciseDecimal(0);
        }
        // The result has the sign of the dividend: -7 REM 3 is -1, and 7 REM -3 is 1.
        return a.remainder(b);
    }

    /** Remainder with the sign of the divisor (MOD). */
    private PreciseDecimal mod(PreciseDecimal a, PreciseDecimal b) {
        PreciseDecimal r = rem(a, b);
        // A non-zero remainder is moved to the divisor's sign: -7 MOD 3 is -1 + 3 = 2, and 7 MOD
        // -3 is 1 - 3 = -2.
        if (r.signum() != 0 && r.signum() != b.signum()) r = r.add(b);
        return r;
    }

    private static long toLong(jVar v) {
        return v.toBigDecimal().longValue();
    }

    // ------------------------------------------------------------------------------------------
    // numbers
    // ------------------------------------------------------------------------------------------

    public jVar ABS(jVar v) {
        return var(v.toBigDecimal().abs());
    }

    public jVar ABS(PreciseDecimal p) {
        return var(p.abs());
    }

    public jVar ABSS(jVar v) {
        return each(v, a -> str(num(a).abs()));
    }

    public long INT(jVar v) {
        return v.toBigDecimal().longValue();
    }

    public jVar DIV(jVar a, jVar b) {
        return var(divide(a.toBigDecimal(), b.toBigDecimal()));
    }

    public jVar MOD(jVar a, jVar b) {
        return var(mod(a.toBigDecimal(), b.toBigDecimal()));
    }

    public jVar REM(jVar a, jVar b) {
        return var(rem(a.toBigDecimal(), b.toBigDecimal()));
    }

    public jVar PWR(jVar a, jVar b) {
        return var(power(a.toBigDecimal(), b.toBigDecimal()));
    }

    public jVar SQRT(jVar v) {
        PreciseDecimal p = v.toBigDecimal();
        if (p.signum() < 0) {
            logger.error("SQRT of a negative number, zero used");
            return var(0);
        }
        // The root is computed to max(precision, 13) + 20 significant digits, which is 33 at the
        // default precision.
        return var(new PreciseDecimal(p.getInternal().sqrt(new java.math.MathContext(Math.max(precision(), 13) + 20))));
    }

    public jVar EXP(jVar v) {
        // EXP, LN and the trigonometric functions go through double, so they carry about 15 to 17
        // significant digits.
        return var(new PreciseDecimal(Math.exp(v.toBigDecimal().doubleValue())));
    }

    public jVar LN(jVar v) {
        double d = v.toBigDecimal().doubleValue();
        if (d <= 0) {
            logger.error("LN of a number not greater than zero, zero used");
            return var(0);
        }
        return var(new PreciseDecimal(Math.log(d)));
    }

    // The trigonometric functions take and return degrees.

    public PreciseDecimal SIN(jVar v) {
        return new PreciseDecimal(Math.sin(Math.toRadians(v.toBigDecimal().doubleValue())));
    }

    public PreciseDecimal COS(jVar v) {
        return new PreciseDecimal(Math.cos(Math.toRadians(v.toBigDecimal().doubleValue())));
    }

    public jVar TAN(jVar v) {
        return var(new PreciseDecimal(Math.tan(Math.toRadians(v.toBigDecimal().doubleValue()))));
    }

    public PreciseDecimal ASIN(jVar v) {
        return new PreciseDecimal(Math.toDegrees(Math.asin(v.toBigDecimal().doubleValue())));
    }

    public PreciseDecimal ACOS(jVar v) {
        return new PreciseDecimal(Math.toDegrees(Math.acos(v.toBigDecimal().doubleValue())));
    }

    public PreciseDecimal ATAN(jVar v) {
        return new PreciseDecimal(Math.toDegrees(Math.atan(v.toBigDecimal().doubleValue())));
    }

    /** A random whole number from 0 to n-1 (n-1 to 0 for a negative n); 0 for n = 0. */
    public PreciseDecimal RND(jVar v) {
        long n = toLong(v);
        if (n == 0) return new PreciseDecimal(0);
        // nextDouble stays below 1, so r stays below |n|: n = 10 gives 0 to 9.
        long r = (long) (random.nextDouble() * Math.abs(n));
        return new PreciseDecimal(n < 0 ? -r : r);
    }

    /** Rounds half up to the given number of decimals. */
    public jVar DROUND(jVar v, jVar places) {
        int n = places.toInt();
        // Negative places count as 0. With HALF_UP, 2.345 at 2 places gives 2.35, and -2.5 at 0
        // places gives -3.
        if (n < 0) n = 0;
        return var(v.toBigDecimal().setScale(n, RoundingMode.HALF_UP));
    }

    /** Whole number to upper-case hexadecimal. */
    public jVar DTX(jVar v) {
        // Long.toHexString writes negatives as 64-bit two's complement: -1 gives FFFFFFFFFFFFFFFF,
        // and 255 gives FF.
        return var(Long.toHexString(toLong(v)).toUpperCase());
    }

    /** Hexadecimal to whole number; 0 when the string is not hexadecimal. */
    public jVar XTD(jVar v) {
        String h = s(v).trim();
        try {
            // longValue keeps the low 64 bits, so FFFFFFFFFFFFFFFF reads back as -1, reversing
            // DTX. A leading minus sign is accepted.
            return var(h.length() == 0 ? 0 : new BigInteger(h, 16).longValue());
        } catch (NumberFormatException e) {
            return var(0);
        }
    }

    public jVar MAXIMUM(jVar v) {
        return extreme(s(v), true);
    }

    public jVar MINIMUM(jVar v) {
        return extreme(s(v), false);
    }

    private static jVar extreme(String s, boolean max) {
        PreciseDecimal best = null;
        for (String a : elements(s)) {
            // Empty and non-numeric elements are skipped. When none is left, the result is "".
            if (a.length() == 0 || !isNum(a)) continue;
            PreciseDecimal p = num(a);
            if (best == null || (max ? p.compareTo(best) > 0 : p.compareTo(best) < 0)) best = p;
        }
        return best == null ? var("") : var(best);
    }

    /**
     * Adds the elements of the lowest mark level present, which removes that level: SUM of
     * 1]2^3]4 is 3^7, SUM of 1^2 is 3.
     */
    public jVar SUM(jVar v) {
        String a = s(v);
        for (int level = LEVELS.length - 1; level >= 0; level--) {
            if (a.indexOf(LEVELS[level]) >= 0) return var(sumLevel(a, level, 0));
        }
        return var(num(a));
    }

    private static String sumLevel(String a, int target, int level) {
        if (level == target) {
            PreciseDecimal t = new PreciseDecimal(0);
            for (String e : split(a, LEVELS[level])) t = t.add(num(e));
            return str(t);
        }
        StringBuilder sb = new StringBuilder();
        List<String> l = split(a, LEVELS[level]);
        for (int i = 0; i < l.size(); i++) {
            if (i > 0) sb.append(LEVELS[level]);
            sb.append(sumLevel(l.get(i), target, level + 1));
        }
        return sb.toString();
    }

    // bit functions

    public jVar BITSET(jVar v) {
        // BitSet throws IndexOutOfBoundsException for a negative bit number. Each of these bit
        // functions returns the bit's old state as 1 or 0.
        int n = v.toInt();
        boolean old = bitTable.get(n);
        bitTable.set(n);
        return bool(old);
    }

    public jVar BITRESET(jVar v) {
        int n = v.toInt();
        boolean old = bitTable.get(n);
        bitTable.clear(n);
        return bool(old);
    }

    public jVar BITCHANGE(jVar v) {
        int n = v.toInt();
        boolean old = bitTable.get(n);
        bitTable.flip(n);
        return bool(old);
    }

    public jVar BITCHECK(jVar v) {
        return bool(bitTable.get(v.toInt()));
    }

    /**
     * With an empty argument, returns the bit table as hexadecimal (bit 0 is the high bit of the
     * first digit); otherwise loads the table from such a string and returns the old table.
     */
    public jVar BITLOAD(jVar v) {
        StringBuilder sb = new StringBuilder();
        // length() is one past the highest set bit, so the output stops at the digit holding it.
        // Bits 0 and 5 give 84, and an empty table gives "".
        int len = bitTable.length();
        for (int i = 0; i < len; i += 4) {
            int digit = 0;
            for (int j = 0; j < 4; j++) if (bitTable.get(i + j)) digit |= 8 >> j;
            sb.append(Character.toUpperCase(Character.forDigit(digit, 16)));
        }
        // The old table is written out before the load, so the call returns what was there.
        String h = s(v);
        if (h.length() > 0) {
            bitTable.clear();
            for (int i = 0; i < h.length(); i++) {
                // A character that is not a hexadecimal digit gives -1 and sets no bits, but it
                // still takes up its four positions.
                int digit = Character.digit(h.charAt(i), 16);
                for (int j = 0; j < 4 && digit > 0; j++) if ((digit & (8 >> j)) != 0) bitTable.set(i * 4 + j);
            }
        }
        return var(sb.toString());
    }

    public jVar BITAND(jVar a, jVar b) {
        // Both sides are cut to whole longs first.
        return var(toLong(a) & toLong(b));
    }

    public jVar BITOR(jVar a, jVar b) {
        return var(toLong(a) | toLong(b));
    }

    public jVar BITXOR(jVar a, jVar b) {
        return var(toLong(a) ^ toLong(b));
    }

    public jVar BITNOT(jVar a) {
        // For example, ~5 is -6.
        return var(~toLong(a));
    }

    // ------------------------------------------------------------------------------------------
    // vector (…S) functions
    // ------------------------------------------------------------------------------------------

    public jVar ADDS(jVar a, jVar b) {
        return vector(a, b, (x, y) -> str(num(x).add(num(y))));
    }

    public jVar SUBS(jVar a, jVar b) {
        return vector(a, b, (x, y) -> str(num(x).subtract(num(y))));
    }

    public jVar MULS(jVar a, jVar b) {
        return vector(a, b, (x, y) -> str(num(x).multiply(num(y))));
    }

    public jVar DIVS(jVar a, jVar b) {
        return vector(a, b, (x, y) -> str(divide(num(x), num(y))));
    }

    public jVar MODS(jVar a, jVar b) {
        return vector(a, b, (x, y) -> str(mod(num(x), num(y))));
    }

    public jVar PWRS(jVar a, jVar b) {
        return vector(a, b, (x, y) -> str(power(num(x), num(y))));
    }

    public jVar NEGS(jVar a) {
        return each(a, x -> str(num(x).negate()));
    }

    public jVar CATS(jVar a, jVar b) {
        return vector(a, b, (x, y) -> x + y);
    }

    public jVar EQS(jVar a, jVar b) {
        return vector(a, b, (x, y) -> compare(x, y) == 0 ? "1" : "0");
    }

    public jVar NES(jVar a, jVar b) {
        return vector(a, b, (x, y) -> compare(x, y) != 0 ? "1" : "0");
    }

    public jVar LTS(jVar a, jVar b) {
        return vector(a, b, (x, y) -> compare(x, y) < 0 ? "1" : "0");
    }

    public jVar LES(jVar a, jVar b) {
        return vector(a, b, (x, y) -> compare(x, y) <= 0 ? "1" : "0");
    }

    public jVar GTS(jVar a, jVar b) {
        return vector(a, b, (x, y) -> compare(x, y) > 0 ? "1" : "0");
    }

    public jVar GES(jVar a, jVar b) {
        return vector(a, b, (x, y) -> compare(x, y) >= 0 ? "1" : "0");
    }

    public jVar ANDS(jVar a, jVar b) {
        return vector(a, b, (x, y) -> truth(x) && truth(y) ? "1" : "0");
    }

    public jVar ORS(jVar a, jVar b) {
        return vector(a, b, (x, y) -> truth(x) || truth(y) ? "1" : "0");
    }

    public jVar NOTS(jVar a) {
        return each(a, x -> truth(x) ? "0" : "1");
    }

    /** Per element: the element of the second argument where the first is true, else of the third. */
    public jVar IFS(jVar cond, jVar yes, jVar no) {
        return var(vector3(s(cond), s(yes), s(no), 0, (c, y, n) -> truth(c) ? y : n));
    }

    /** Marks the variable so that the vector functions reuse its last element when it runs short. */
    public jVar REUSE(jVar v) {
        jVar r = jVarFactory.get(v);
        // vector reads this flag through getReuse. IFS does not look at it.
        r.setReuse(true);
        return r;
    }

    public jVar NUMS(jVar a) {
        // Empty elements count as numbers, as in NUM.
        return each(a, x -> x.length() == 0 || isNum(x) ? "1" : "0");
    }

    public jVar LENS(jVar a) {
        return each(a, x -> str(x.length()));
    }

    /** The second argument (display width mode) does not change the count of characters. */
    public jVar LENS(jVar a, jVar mode) {
        return LENS(a);
    }

    public jVar SPACES(jVar a) {
        return each(a, x -> repeat(" ", num(x).longValue()));
    }

    /** A repeat count without marks applies to every element. */
    public jVar STRS(jVar a, jVar n) {
        String c = s(n);
        // STRS("a]b", 2) gives aa]bb. A count that has marks pairs its elements with those of a
        // instead.
        if (c.indexOf(FM) < 0 && c.indexOf(VM) < 0 && c.indexOf(SM) < 0) return each(a, x -> repeat(x, num(c).longValue()));
        return vector(a, n, (x, y) -> repeat(x, num(y).longValue()));
    }

    public jVar CHARS(jVar a) {
        // This goes through chr, so codes 241 to 255 give mark characters, as CHAR does.
        return each(a, x -> String.valueOf(chr((int) num(x).longValue())));
    }

    public jVar COUNTS(jVar a, jVar sub) {
        return each(a, x -> str(jVarFactory.get(x).count(sub)));
    }

    public jVar SUBSTRINGS(jVar a, int start, int length) {
        return each(a, x -> substring(x, start, length));
    }

    /** Per element: first, then the second argument, then the element of the third. */
    public jVar SPLICE(jVar a, jVar middle, jVar b) {
        String m = s(middle);
        // SPLICE("a]b", "-", "x]y") gives a-x]b-y. The middle argument is not split.
        return vector(a, b, (x, y) -> x + m + y);
    }

    public jVar FMTS(jVar a, jVar mask) {
        String m = s(mask);
        return each(a, x -> fmt(x, m));
    }

    public jVar OCONVS(jVar a, jVar code) {
        String c = s(code);
        return each(a, x -> oconv(x, c));
    }

    public jVar ICONVS(jVar a, jVar code) {
        String c = s(code);
        return each(a, x -> iconv(x, c));
    }

    public jVar TRIMS(jVar a) {
        return each(a, x -> trim(x, ' ', 'R'));
    }

    /** TRIMS with another character to trim than space. */
    public jVar TRIMS(jVar a, String chr) {
        char c = chr.length() > 0 ? chr.charAt(0) : ' ';
        return each(a, x -> trim(x, c, 'R'));
    }

    public jVar TRIMBS(jVar a) {
        return each(a, x -> trim(x, ' ', 'T'));
    }

    public jVar TRIMFS(jVar a) {
        return each(a, x -> trim(x, ' ', 'L'));
    }

    // ------------------------------------------------------------------------------------------
    // strings
    // ------------------------------------------------------------------------------------------

    /** CHAR of a code: 241 to 255 give the runtime's mark characters (FM is CHAR(254)). */
    private static char chr(int n) {
        if (n > (RAISE_LIMIT & 0xFF) && n <= 0xFF) return (char) (DOUBLE_BYTE_SEP | n);
        return (char) n;
    }

    /** The reverse of chr. */
    private static int seq(char c) {
        if (c > RAISE_LIMIT && c <= IM) return c & 0xFF;
        return c;
    }

    public jVar CHAR(int n) {
        return var(String.valueOf(chr(n)));
    }

    public jVar SEQ(jVar v) {
        String a = s(v);
        // Only the first character counts, and "" gives 0.
        return var(a.length() == 0 ? 0 : seq(a.charAt(0)));
    }

    public jVar ALPHA(jVar v) {
        String a = s(v);
        if (a.length() == 0) return bool(false);
        // "" is not alphabetic.
        for (int i = 0; i < a.length(); i++) if (!Character.isLetter(a.charAt(i))) return bool(false);
        return bool(true);
    }

    /** 1 when the string is empty or a number. */
    public long NUM(jVar v) {
        String a = s(v);
        return a.length() == 0 || isNum(a) ? 1 : 0;
    }

    private static final Charset EBCDIC_CHARSET = ebcdicCharset();

    private static Charset ebcdicCharset() {
        try {
            // Charset.forName throws when the JVM lacks Cp037. With the ISO-8859-1 fallback, ASCII
            // and EBCDIC leave text unchanged.
            return Charset.forName("Cp037");
        } catch (Exception e) {
            return StandardCharsets.ISO_8859_1;
        }
    }

    /** EBCDIC text (one character a byte) to ASCII. */
    public jVar ASCII(jVar v) {
        // Characters above 255 cannot be encoded in ISO-8859-1 and become '?' before the
        // conversion.
        return var(new String(s(v).getBytes(StandardCharsets.ISO_8859_1), EBCDIC_CHARSET));
    }

    /** ASCII text to EBCDIC (one character a byte). */
    public jVar EBCDIC(jVar v) {
        return var(new String(s(v).getBytes(EBCDIC_CHARSET), StandardCharsets.ISO_8859_1));
    }

    /** UTF-8 bytes (one character a byte) back to characters. */
    public jVar LATIN1(jVar v) {
        // LATIN1 and UTF8 undo each other. UTF8 of "é" gives the two characters 0xC3 0xA9, and
        // LATIN1 of those gives "é" again.
        return var(new String(s(v).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
    }

    /** Characters to their UTF-8 bytes, one character a byte. */
    public jVar UTF8(jVar v) {
        return var(new String(s(v).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
    }

    public jVar BYTELEN(jVar v) {
        // This counts UTF-8 bytes, not characters: "é" is 2.
        return var(s(v).getBytes(StandardCharsets.UTF_8).length);
    }

    public long LEN(jVar v) {
        return v.length();
    }

    public jVar SPACE(jVar v) {
        return var(repeat(" ", toLong(v)));
    }

    public jVar STR(jVar v, jVar n) {
        return var(repeat(s(v), toLong(n)));
    }

    public jVar UPCASE(jVar v) {
        return var(s(v).toUpperCase());
    }

    public jVar DOWNCASE(jVar v) {
        return var(s(v).toLowerCase());
    }

    public jVar LOWCASE(jVar v) {
        return var(s(v).toLowerCase());
    }

    public jVar DQUOTE(jVar v) {
        return var("\"" + s(v) + "\"");
    }

    public jVar QUOTE(jVar v) {
        return var("\"" + s(v) + "\"");
    }

    public jVar SQUOTE(jVar v) {
        return var("'" + s(v) + "'");
    }

    public jVar LEFT(jVar v, jVar n) {
        String a = s(v);
        int k = n.toInt();
        // 0 or less gives "", and a count past the end gives the whole string.
        if (k <= 0) return var("");
        return var(k >= a.length() ? a : a.substring(0, k));
    }

    public jVar RIGHT(jVar v, jVar n) {
        String a = s(v);
        int k = n.toInt();
        if (k <= 0) return var("");
        return var(k >= a.length() ? a : a.substring(a.length() - k));
    }

    /** Substring from a 1-based start for a length, as in var[start,length]. */
    private static String substring(String a, int start, int length) {
        if (start < 1) start = 1;
        if (length <= 0 || start > a.length()) return "";
        // Long arithmetic keeps start - 1 + length from overflowing int. substring("ABCDEF", 2, 3)
        // is BCD, and a start past the end gives "".
        int end = (int) Math.min((long) start - 1 + length, a.length());
        return a.substring(start - 1, end);
    }

    /** Lowers the marks one level (FM to VM, VM to SM, SM to TM ...). */
    public jVar LOWER(jVar v) {
        char[] c = s(v).toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] >= LOWER_LIMIT && c[i] <= IM) c[i]--;
        }
        return var(new String(c));
    }

    /** Raises the marks one level (VM to FM, SM to VM, TM to SM ...). */
    public jVar RAISE(jVar v) {
        char[] c = s(v).toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] >= LOWER_LIMIT - 1 && c[i] < FM) c[i]++;
        }
        return var(new String(c));
    }

    // TRIM

    /**
     * Trims character c. Type L (or F) leading, T (or E) trailing, B both ends, A every
     * occurrence, R (the default) both ends and runs of c inside reduced to one.
     */
    private static String trim(String a, char c, char type) {
        // Trimming "  a   b " gives "a   b " with L, "  a   b" with T, "a   b" with B, "ab" with A
        // and "a b" with R.
        int start = 0, end = a.length();
        switch (Character.toUpperCase(type)) {
        case 'A': {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < a.length(); i++) if (a.charAt(i) != c) sb.append(a.charAt(i));
            return sb.toString();
        }
        case 'L':
        case 'F':
            while (start < end && a.charAt(start) == c) start++;
            return a.substring(start);
        case 'T':
        case 'E':
            while (end > 0 && a.charAt(end - 1) == c) end--;
            return a.substring(0, end);
        case 'B':
            while (start < end && a.charAt(start) == c) start++;
            while (end > start && a.charAt(end - 1) == c) end--;
            return a.substring(start, end);
        default: {
            while (start < end && a.charAt(start) == c) start++;
            while (end > start && a.charAt(end - 1) == c) end--;
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                char ch = a.charAt(i);
                if (ch == c && sb.length() > 0 && sb.charAt(sb.length() - 1) == c) continue;
                sb.append(ch);
            }
            return sb.toString();
        }
        }
    }

    public jVar TRIM(jVar v) {
        return var(trim(s(v), ' ', 'R'));
    }

    public jVar TRIM(jVar v, jVar c) {
        String t = s(c);
        // Only the first character of c is used, and an empty c means space.
        return var(trim(s(v), t.length() > 0 ? t.charAt(0) : ' ', 'R'));
    }

    public jVar TRIM(jVar v, jVar c, String type) {
        String t = s(c);
        return var(trim(s(v), t.length() > 0 ? t.charAt(0) : ' ', type.length() > 0 ? type.charAt(0) : 'R'));
    }

    public jVar TRIMB(jVar v) {
        return var(trim(s(v), ' ', 'T'));
    }

    public jVar TRIMF(jVar v) {
        return var(trim(s(v), ' ', 'L'));
    }

    // CHANGE / CONVERT / SWAP / EREPLACE

    public jVar CHANGE(jVar v, jVar from, jVar to) {
        return var(Util.replaceAll(s(v), s(from), s(to), 0, 0));
    }

    /** The fourth argument limits the number of replacements (0 or less: all). */
    public jVar CHANGE(jVar v, jVar from, jVar to, jVar occurrences) {
        return var(Util.replaceAll(s(v), s(from), s(to), occurrences.toInt(), 0));
    }

    /**
     * CHANGE with a number of replacements and the occurrence to start at, given either as the
     * jVar arguments (function form) or as the ints of the CHANGE statement (num, start); a field
     * number above 0 limits the change to that field.
     */
    public jVar CHANGE(jVar v, jVar from, jVar to, jVar occurrences, jVar begin, int num, int start, int field) {
        // A non-zero function argument wins over the statement's int. With num 5, occurrences 2
        // uses 2, while occurrences 0 uses 5.
        int occ = occurrences.toInt() != 0 ? occurrences.toInt() : num;
        int beg = begin.toInt() != 0 ? begin.toInt() : start;
        if (field > 0) {
            jVar r = jVarFactory.get(v);
            // With a field number, only that field's text goes through replaceAll.
            String f = s(EXTRACT(v, var(field)));
            r.set(field, 0, 0, Util.replaceAll(f, s(from), s(to), occ, beg), null);
            return r;
        }
        return var(Util.replaceAll(s(v), s(from), s(to), occ, beg));
    }

    public jVar SWAP(jVar v, jVar from, jVar to) {
        return var(Util.replaceAll(s(v), s(from), s(to), 0, 0));
    }

    /** EREPLACE(string, from, to, occurrences, begin): 0 occurrences replace all. */
    public jVar EREPLACE(jVar v, jVar from, jVar to, jVar occurrences, jVar begin) {
        return var(Util.replaceAll(s(v), s(from), s(to), occurrences.toInt(), begin.toInt()));
    }

    /**
     * Replaces each character of a list by the character at the same place of a second list, or
     * deletes it when the second list is shorter. Statement form (CONVERT from TO to IN var,
     * inPlace true): a is the from list, b the to list and c the variable, which is changed.
     * Function form CONVERT(string, from, to): a is the string. The three ints carry the optional
     * arguments of the statement (Integer.MIN_VALUE when absent) and do not change the result.
     */
    public jVar CONVERT(jVar a, jVar b, jVar c, int nums, int mcvars, int scvars, boolean inPlace) {
        if (inPlace) {
            // In the statement form, c is changed and also returned.
            c.set(convert(s(c), s(a), s(b)));
            return c;
        }
        return var(convert(s(a), s(b), s(c)));
    }

    private static String convert(String source, String from, String to) {
        StringBuilder sb = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            int k = from.indexOf(ch);
            // The first match in from wins, and a from character with no partner in to is dropped:
            // convert("abc", "ab", "x") gives xc.
            if (k < 0) sb.append(ch);
            else if (k < to.length()) sb.append(to.charAt(k));
        }
        return sb.toString();
    }

    // COUNT / DCOUNT / INDEX

    public long COUNT(jVar v, char c) {
        return v.count(c);
    }

    public long COUNT(jVar v, jVar sub) {
        return v.count(sub);
    }

    public jVar DCOUNT(jVar v, char c) {
        return var(v.dCount(c));
    }

    public jVar DCOUNT(jVar v, jVar delim) {
        String d = s(delim);
        // A one-character delimiter uses the char form of dCount, and longer ones use the char[]
        // form.
        if (d.length() == 1) return var(v.dCount(d.charAt(0)));
        return var(v.dCount(d.toCharArray()));
    }

    /** 1-based position of the given occurrence of sub; 0 when not found. */
    public long INDEX(jVar v, jVar sub, jVar occurrence) {
        String a = s(v), b = s(sub);
        int occ = occurrence.toInt();
        if (occ < 1 || b.length() == 0) return 0;
        // The search resumes after each match, so matches never overlap: INDEX("aaaa", "aa", 2) is
        // 3, not 2. An occurrence below 1 or an empty sub gives 0.
        int pos = -1, from = 0;
        for (int i = 0; i < occ; i++) {
            pos = a.indexOf(b, from);
            if (pos < 0) return 0;
            from = pos + b.length();
        }
        return pos + 1;
    }

    // dynamic arrays

    public jVar EXTRACT(jVar v, jVar f) {
        return jVarFactory.get(v.getDynArray().extract(f.toInt(), 0, 0));
    }

    public jVar EXTRACT(jVar v, jVar f, jVar m) {
        return jVarFactory.get(v.getDynArray().extract(f.toInt(), m.toInt(), 0));
    }

    public jVar EXTRACT(jVar v, jVar f, jVar m, jVar sm) {
        return jVarFactory.get(v.getDynArray().extract(f.toInt(), m.toInt(), sm.toInt()));
    }

    public jVar DELETE(jVar v, jVar f) {
        return jVarFactory.get(v).DELETE_STMT(f.toInt(), 0, 0);
    }

    public jVar DELETE(jVar v, jVar f, jVar m) {
        return jVarFactory.get(v).DELETE_STMT(f.toInt(), m.toInt(), 0);
    }

    public jVar DELETE(jVar v, jVar f, jVar m, jVar sm) {
        return jVarFactory.get(v).DELETE_STMT(f.toInt(), m.toInt(), sm.toInt());
    }

    /** Inserts before the given field, value and sub-value; -1 appends. */
    public jVar INSERT(jVar v, int f, int m, int sm, jVar value) {
        jVar r = jVarFactory.get(v);
        r.INS_BEFORE(f, m, sm, value);
        return r;
    }

    /**
     * Sorts all the elements (fields, values and sub-values) in ascending left-justified order and
     * returns them as fields.
     */
    public jVar SORT(jVar v) {
        String a = s(v);
        // "" gives "" rather than one empty field.
        if (a.length() == 0) return var("");
        String[] e = elements(a);
        // String order applies, so "10" sorts before "9" and upper case before lower case.
        Arrays.sort(e);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < e.length; i++) {
            if (i > 0) sb.append(FM);
            sb.append(e[i]);
        }
        return var(sb.toString());
    }

    // FIELD

    /**
     * The fieldNo-th field of the string split on the delimiter, with the count-1 fields after
     * it. COL1 and COL2 then give the positions of the delimiters around the result (COL2 is
     * the length + 1 when the result runs to the end; both 0 when the field does not exist).
     */
    private String field(String a, String delim, int fieldNo, int count, boolean setCols) {
        if (fieldNo < 1) fieldNo = 1;
        if (count < 1) count = 1;
        if (delim.length() == 0) {
            // With an empty delimiter, the whole string is field 1.
            if (setCols) { col1 = 0; col2 = fieldNo == 1 ? a.length() + 1 : 0; }
            return fieldNo == 1 ? a : "";
        }
        int start = 0;
        for (int i = 1; i < fieldNo; i++) {
            int k = a.indexOf(delim, start);
            if (k < 0) {
                if (setCols) { col1 = 0; col2 = 0; }
                return "";
            }
            start = k + delim.length();
        }
        // end starts on the delimiter before the field, so the loop finds the count-th delimiter
        // after it. field("a.b.c.d", ".", 2, 2) gives b.c with COL1 2 and COL2 6, the 1-based
        // positions of the dots around it.
        int end = start - delim.length();
        for (int i = 0; i < count; i++) {
            end = a.indexOf(delim, end + delim.length());
            if (end < 0) break;
        }
        if (setCols) {
            col1 = start == 0 ? 0 : start - delim.length() + 1;
            col2 = end < 0 ? a.length() + 1 : end + 1;
        }
        return end < 0 ? a.substring(start) : a.substring(start, end);
    }

    public CharArray FIELD(jVar v, jVar delim, int fieldNo) {
        return new CharArray(field(s(v), s(delim), fieldNo, 1, true));
    }

    public CharArray FIELD(jVar v, jVar delim, int fieldNo, int count) {
        return new CharArray(field(s(v), s(delim), fieldNo, count, true));
    }

    public long COL1() {
        return col1;
    }

    public long COL2() {
        return col2;
    }

    public jVar FIELDS(jVar v, jVar delim, int fieldNo, int count) {
        String d = s(delim);
        // FIELDS leaves COL1 and COL2 unchanged.
        return each(v, x -> field(x, d, fieldNo, count, false));
    }

    public jVar FIELDS_new(jVar v, jVar delim, int fieldNo, int count) {
        return FIELDS(v, delim, fieldNo, count);
    }

    /**
     * Splits the string into lines of at most width characters, breaking after spaces where it
     * can, and returns them as fields.
     */
    public jVar FOLD(jVar v, jVar width) {
        String a = s(v);
        int w = width.toInt();
        // A width of 0 or less, or a string that already fits, comes back unchanged.
        if (w <= 0 || a.length() <= w) return var(a);
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (pos < a.length()) {
            if (pos > 0) sb.append(FM);
            if (a.length() - pos <= w) {
                sb.append(a.substring(pos));
                break;
            }
            // The space at the cut is dropped, and a word longer than the width is split hard.
            // FOLD("aaa bbb ccc", 7) gives aaa bbb^ccc.
            int cut = a.lastIndexOf(' ', pos + w);
            if (cut < pos) {
                sb.append(a, pos, pos + w);
                pos += w;
            } else {
                sb.append(a, pos, cut);
                pos = cut + 1;
            }
        }
        return var(sb.toString());
    }

    // comparisons and tests

    /**
     * -1, 0 or 1 as the first string sorts before, with or after the second; justification R
     * compares right-justified (numbers by value), anything else left-justified.
     */
    public jVar COMPARE(jVar a, jVar b, jVar justification) {
        int r;
        // A null justification, or one not starting with R, compares left-justified in plain
        // String order.
        if (justification != null && s(justification).toUpperCase().startsWith("R")) r = Util.compareRightJustified(s(a), s(b));
        else r = s(a).compareTo(s(b));
        return var(Integer.signum(r));
    }

    public long CHECKSUM(jVar v) {
        CRC32 crc = new CRC32();
        // The result is the CRC32 of the UTF-8 bytes, between 0 and 4294967295. "" gives 0.
        crc.update(s(v).getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    private interface CharTest {
        boolean test(char c);
    }

    private static jVar all(jVar v, CharTest t) {
        String a = s(v);
        // "" fails every one of the IS tests.
        if (a.length() == 0) return bool(false);
        for (int i = 0; i < a.length(); i++) if (!t.test(a.charAt(i))) return bool(false);
        return bool(true);
    }

    public jVar ISALPHA(jVar v) {
        return all(v, c -> Character.isLetter(c));
    }

    public jVar ISDIGIT(jVar v) {
        return all(v, c -> c >= '0' && c <= '9');
    }

    public jVar ISALNUM(jVar v) {
        return all(v, c -> Character.isLetterOrDigit(c));
    }

    public jVar ISLOWER(jVar v) {
        return all(v, c -> Character.isLowerCase(c));
    }

    public jVar ISUPPER(jVar v) {
        return all(v, c -> Character.isUpperCase(c));
    }

    public jVar ISSPACE(jVar v) {
        return all(v, c -> Character.isWhitespace(c));
    }

    /** 1 when every character is a control character, 2 when some are marks, else 0. */
    public int ISCNTRL(jVar v) {
        String a = s(v);
        if (a.length() == 0) return 0;
        boolean mark = false;
        for (int i = 0; i < a.length(); i++) {
            char c = a.charAt(i);
            if (c > RAISE_LIMIT && c <= IM) mark = true;
            else if (!Character.isISOControl(c)) return 0;
        }
        return mark ? 2 : 1;
    }

    /** 1 when the string matches the regular expression somewhere, 0 when not, -1 for a bad expression. */
    public int REGEXP(jVar v, jVar regex) {
        try {
            // find() accepts a match anywhere, so a whole-string test needs ^ and $. The syntax is
            // that of java.util.regex.
            return Pattern.compile(s(regex)).matcher(s(v)).find() ? 1 : 0;
        } catch (PatternSyntaxException e) {
            return -1;
        }
    }

    // MATCHES

    /**
     * Turns a pattern (nN digits, nA letters, nX anything, nL lower case, nU upper case, n-mN
     * ranges, 0 meaning any number, quoted or plain literals, ... for anything) into a regular
     * expression with one group for each element.
     */
    private static String patternRegex(String p) {
        // 3N'-'2A gives ([0-9]{3})(\Q-\E)(\p{L}{2}), 0N gives ([0-9]*), and 2-4N gives
        // ([0-9]{2,4}).
        StringBuilder re = new StringBuilder();
        int i = 0, n = p.length();
        while (i < n) {
            char c = p.charAt(i);
            if (c == '"' || c == '\'' || c == '\\') {
                int k = p.indexOf(c, i + 1);
                if (k < 0) k = n;
                // A quote with no closing quote runs to the end of the pattern.
                re.append('(').append(Pattern.quote(p.substring(i + 1, k))).append(')');
                i = k + 1;
                continue;
            }
            if (p.startsWith("...", i)) {
                re.append("(.*)");
                i += 3;
                continue;
            }
            if (Character.isDigit(c)) {
                int k = i;
                while (k < n && Character.isDigit(p.charAt(k))) k++;
                int from = Integer.parseInt(p.substring(i, k));
                int to = from;
                int j = k;
                if (j < n && p.charAt(j) == '-' && j + 1 < n && Character.isDigit(p.charAt(j + 1))) {
                    j++;
                    int e = j;
                    while (e < n && Character.isDigit(p.charAt(e))) e++;
                    to = Integer.parseInt(p.substring(j, e));
                    j = e;
                }
                if (j < n) {
                    String cls = null;
                    switch (Character.toUpperCase(p.charAt(j))) {
                    case 'N': cls = "[0-9]"; break;
                    case 'A': cls = "\\p{L}"; break;
                    case 'X': cls = "."; break;
                    case 'L': cls = "\\p{Ll}"; break;
                    case 'U': cls = "\\p{Lu}"; break;
                    default: break;
                    }
                    if (cls != null) {
                        String q = (from == 0 && to == 0) ? "*" : (from == to ? "{" + from + "}" : "{" + from + "," + to + "}");
                        re.append('(').append(cls).append(q).append(')');
                        i = j + 1;
                        continue;
                    }
                }
                // Digits not followed by N, A, X, L or U are literal, so 12 matches the text 12.
                re.append('(').append(Pattern.quote(p.substring(i, k))).append(')');
                i = k;
                continue;
            }
            int k = i;
            while (k < n && !Character.isDigit(p.charAt(k)) && "\"'\\".indexOf(p.charAt(k)) < 0 && !p.startsWith("...", k)) k++;
            re.append('(').append(Pattern.quote(p.substring(i, k))).append(')');
            i = k;
        }
        return re.toString();
    }

    /** 1 when the string matches one of the value-mark separated patterns. */
    public jVar MATCHES(jVar v, jVar pattern) {
        String a = s(v);
        for (String p : split(s(pattern), VM)) {
            // matches() needs the whole string to fit. DOTALL lets X and ... span line breaks.
            if (Pattern.compile(patternRegex(p), Pattern.DOTALL).matcher(a).matches()) return bool(true);
        }
        return bool(false);
    }

    /** The part of the string that matches the n-th element of the pattern; "" when the string does not match. */
    public jVar MATCHFIELD(jVar v, jVar pattern, jVar element) {
        // Unlike MATCHES, the pattern is not split on value marks. Groups are numbered from 1 in
        // pattern order.
        Matcher m = Pattern.compile(patternRegex(s(pattern)), Pattern.DOTALL).matcher(s(v));
        int n = element.toInt();
        if (!m.matches() || n < 1 || n > m.groupCount()) return var("");
        return var(m.group(n));
    }

    // ------------------------------------------------------------------------------------------
    // date and time
    // ------------------------------------------------------------------------------------------

    /** The session's fixed test clock when one is set, else the current time. */
    private Calendar now() {
        Calendar fixed = session != null ? session.getNow() : null;
        // A clone is returned, so a caller that changes the Calendar leaves the fixed clock as it
        // is.
        if (fixed != null) return (Calendar) fixed.clone();
        return Calendar.getInstance(getTimeZone());
    }

    private static long toInternalDate(LocalDate d) {
        // Day 0 is 31 Dec 1967, so 1 Jan 1968 is 1, 1 Jan 1970 is 732, and earlier dates are
        // negative.
        return ChronoUnit.DAYS.between(DAY_ZERO, d);
    }

    private static LocalDate fromInternalDate(long d) {
        return DAY_ZERO.plusDays(d);
    }

    private static LocalDate localDate(Calendar c) {
        // Calendar months start at 0, hence the + 1.
        return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Today as an internal date. */
    public long DATE() {
        return toInternalDate(localDate(now()));
    }

    /** Seconds since midnight. */
    public long TIME() {
        Calendar c = now();
        // For example, 13:05:30 gives 47130.
        return c.get(Calendar.HOUR_OF_DAY) * 3600L + c.get(Calendar.MINUTE) * 60L + c.get(Calendar.SECOND);
    }

    /** The current time and date as HH:MM:SS DD MMM YYYY. */
    public jVar TIMEDATE() {
        Calendar c = now();
        long t = c.get(Calendar.HOUR_OF_DAY) * 3600L + c.get(Calendar.MINUTE) * 60L + c.get(Calendar.SECOND);
        return var(oconvTime(str(t), "MTS") + " " + oconvDate(str(toInternalDate(localDate(c))), "D"));
    }

    /** Seconds since 1 Jan 1970 UTC, with milliseconds as decimals. */
    public jVar TIMESTAMP() {
        // valueOf(millis, 3) puts three decimals on the millisecond count, so 1500 ms gives 1.500.
        return var(new PreciseDecimal(BigDecimal.valueOf(now().getTimeInMillis(), 3)));
    }

    private static java.time.ZoneId zone(jVar tz) {
        String id = s(tz).trim();
        if (id.length() == 0) return getTimeZone().toZoneId();
        // TimeZone.getTimeZone answers an unknown id with GMT, not an error.
        return TimeZone.getTimeZone(id).toZoneId();
    }

    private static java.time.ZonedDateTime zoned(jVar timestamp, jVar tz) {
        // FLOOR keeps earlier instants earlier: 1.2345 gives 1234 ms, and -0.0005 gives -1 ms.
        long millis = timestamp.toBigDecimal().getInternal().movePointRight(3).setScale(0, RoundingMode.FLOOR).longValue();
        return java.time.Instant.ofEpochMilli(millis).atZone(zone(tz));
    }

    private static jVar timestamp(java.time.ZonedDateTime z) {
        return var(new PreciseDecimal(BigDecimal.valueOf(z.toInstant().toEpochMilli(), 3)));
    }

    /** The internal date of a timestamp in a time zone (the runtime's when empty). */
    public jVar LOCALDATE(jVar timestamp, jVar tz) {
        return var(toInternalDate(zoned(timestamp, tz).toLocalDate()));
    }

    /** The internal time (seconds since midnight) of a timestamp in a time zone. */
    public jVar LOCALTIME(jVar timestamp, jVar tz) {
        return var(zoned(timestamp, tz).toLocalTime().toSecondOfDay());
    }

    /** The timestamp of an internal date and time in a time zone. */
    public jVar MAKETIMESTAMP(jVar date, jVar time, jVar tz) {
        java.time.ZonedDateTime z = fromInternalDate(toLong(date)).atStartOfDay(zone(tz));
        long millis = time.toBigDecimal().getInternal().movePointRight(3).setScale(0, RoundingMode.FLOOR).longValue();
        // Fractional seconds are kept to the millisecond, so a time of 3600.5 adds 3600500 ms to
        // the start of the day.
        return timestamp(z.plusNanos(millis * 1000000L));
    }

    /**
     * Moves a timestamp by years^months^weeks^days^hours^minutes^seconds^milliseconds (fields,
     * each may be negative), in the runtime time zone.
     */
    public jVar CHANGETIMESTAMP(jVar timestamp, jVar adjust) {
        java.time.ZonedDateTime z = zoned(timestamp, var(""));
        List<String> a = split(s(adjust), FM);
        long[] n = new long[8];
        for (int i = 0; i < n.length && i < a.size(); i++) n[i] = num(a.get(i)).longValue();
        // Units are added largest first. Adding 1^1 to 29 Feb of a leap year gives 28 Feb after
        // the year step, then 28 Mar.
        z = z.plusYears(n[0]).plusMonths(n[1]).plusWeeks(n[2]).plusDays(n[3]).plusHours(n[4]).plusMinutes(n[5])
                .plusSeconds(n[6]).plusNanos(n[7] * 1000000L);
        return timestamp(z);
    }

    /**
     * The interval from the second timestamp to the first as
     * years^months^weeks^days^hours^minutes^seconds^milliseconds. With mask 0 the whole interval
     * is given in days and below; otherwise years, months and weeks are counted first.
     */
    public jVar TIMEDIFF(jVar ts1, jVar ts2, jVar mask) {
        long millis1 = ts1.toBigDecimal().getInternal().movePointRight(3).setScale(0, RoundingMode.FLOOR).longValue();
        long millis2 = ts2.toBigDecimal().getInternal().movePointRight(3).setScale(0, RoundingMode.FLOOR).longValue();
        long diff = millis1 - millis2;
        // The sign is applied to every field of the result.
        int sign = diff < 0 ? -1 : 1;
        diff = Math.abs(diff);
        long[] r = new long[8];
        if (mask.toInt() != 0) {
            java.time.ZonedDateTime from = java.time.Instant.ofEpochMilli(Math.min(millis1, millis2)).atZone(getTimeZone().toZoneId());
            java.time.ZonedDateTime to = java.time.Instant.ofEpochMilli(Math.max(millis1, millis2)).atZone(getTimeZone().toZoneId());
            r[0] = ChronoUnit.YEARS.between(from, to);
            from = from.plusYears(r[0]);
            r[1] = ChronoUnit.MONTHS.between(from, to);
            from = from.plusMonths(r[1]);
            r[2] = ChronoUnit.WEEKS.between(from, to);
            from = from.plusWeeks(r[2]);
            diff = ChronoUnit.MILLIS.between(from, to);
        }
        // Without a mask, 90061001 ms gives 0^0^0^1^1^1^1^1. With a mask, the days are what
        // remains after whole weeks, so they stay below 7.
        r[3] = diff / 86400000L;
        r[4] = diff / 3600000L % 24;
        r[5] = diff / 60000L % 60;
        r[6] = diff / 1000L % 60;
        r[7] = diff % 1000;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < r.length; i++) {
            if (i > 0) sb.append(FM);
            sb.append(sign * r[i]);
        }
        return var(sb.toString());
    }

    private void status(int st) {
        if (session != null) session.setStatus(st);
    }

    private static String pad2(long n) {
        // 5 gives "05", and values of 10 and above are unchanged.
        return n < 10 ? "0" + n : Long.toString(n);
    }

    private static String year(int y, int digits) {
        String s = Integer.toString(y);
        if (digits <= 0) return "";
        // year(1967, 2) is 67. Digits of 0 give "", and digits beyond the year's length give the
        // whole year.
        if (digits >= s.length()) return s;
        return s.substring(s.length() - digits);
    }

    /**
     * D codes: D{n}{sep}{parts}{E}. n is the number of year digits (4), sep a separator giving
     * the numeric form mm/dd/yyyy (dd/mm/yyyy with E), otherwise dd MMM yyyy. Parts pick one
     * item: Y year, M month (MA its name), D day, W weekday 1-7 from Monday (WA its name), Q
     * quarter, J day of the year; several of Y, M, D give those items in that order.
     */
    private String oconvDate(String value, String code) {
        if (value.length() == 0) return "";
        if (!isNum(value)) {
            status(1);
            return value;
        }
        // Fractions are floored: 0.9 is day 0, and -0.5 is day -1.
        LocalDate date = fromInternalDate(num(value).getInternal().setScale(0, RoundingMode.FLOOR).longValue());
        int digits = 4;
        char sep = 0;
        boolean european = false;
        StringBuilder parts = new StringBuilder();
        int i = 1;
        // Only one digit is read for the year width.
        if (i < code.length() && Character.isDigit(code.charAt(i))) {
            digits = code.charAt(i) - '0';
            i++;
        }
        for (; i < code.length(); i++) {
            char c = Character.toUpperCase(code.charAt(i));
            // E is tested before the letter check, so it never becomes a part. The first character
            // that is neither digit nor letter is the separator.
            if (c == 'E') european = true;
            else if (Character.isLetter(c)) parts.append(c);
            else if (!Character.isDigit(c) && sep == 0) sep = code.charAt(i);
        }
        String p = parts.toString();
        String monthName = MONTHS[date.getMonthValue() - 1];
        // Day 0 gives 31 DEC 1967 with D, 12/31/67 with D2/, and 31/12/67 with D2E/.
        if (p.length() == 0) {
            if (sep == 0 || sep == ' ') {
                String r = pad2(date.getDayOfMonth()) + " " + monthName.substring(0, 3);
                return digits > 0 ? r + " " + year(date.getYear(), digits) : r;
            }
            String r = european ? pad2(date.getDayOfMonth()) + sep + pad2(date.getMonthValue())
                    : pad2(date.getMonthValue()) + sep + pad2(date.getDayOfMonth());
            return digits > 0 ? r + sep + year(date.getYear(), digits) : r;
        }
        if (p.equals("Y")) return year(date.getYear(), digits);
        if (p.equals("M")) return Integer.toString(date.getMonthValue());
        if (p.equals("MA")) return monthName;
        if (p.equals("MB")) return monthName.substring(0, 3);
        if (p.equals("D")) return Integer.toString(date.getDayOfMonth());
        if (p.equals("W")) return Integer.toString(date.getDayOfWeek().getValue());
        if (p.equals("WA")) return DAYS[date.getDayOfWeek().getValue() - 1];
        if (p.equals("WB")) return DAYS[date.getDayOfWeek().getValue() - 1].substring(0, 3);
        // December gives (12 - 1) / 3 + 1 = 4.
        if (p.equals("Q")) return Integer.toString((date.getMonthValue() - 1) / 3 + 1);
        if (p.equals("J")) return Integer.toString(date.getDayOfYear());
        // D-YMD on day 0 gives 1967-12-31. Letters other than Y, M, MA and D are skipped here.
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < p.length(); k++) {
            char c = p.charAt(k);
            String item;
            if (c == 'Y') item = year(date.getYear(), digits);
            else if (c == 'M' && k + 1 < p.length() && p.charAt(k + 1) == 'A') {
                item = monthName;
                k++;
            } else if (c == 'M') item = pad2(date.getMonthValue());
            else if (c == 'D') item = pad2(date.getDayOfMonth());
            else continue;
            if (sb.length() > 0 && sep != 0) sb.append(sep);
            sb.append(item);
        }
        return sb.toString();
    }

    private static final Pattern DATE_TOKENS = Pattern.compile("[0-9]+|[A-Za-z]+");

    private static int monthOf(String word) {
        if (word.length() < 3) return 0;
        String w = word.toUpperCase();
        // Only the first three letters count: "Dec" and "DECEMBER" both give 12, and a two-letter
        // word gives 0.
        for (int i = 0; i < MONTHS.length; i++) if (MONTHS[i].startsWith(w.substring(0, 3))) return i + 1;
        return 0;
    }

    private static int fullYear(String y) {
        int n = Integer.parseInt(y);
        // Years of two digits or fewer pivot at 30: 29 is 2029, 30 is 1930, and 5 is 2005. Longer
        // strings are taken as written.
        if (y.length() <= 2) n += n < 30 ? 2000 : 1900;
        return n;
    }

    /**
     * Reads a date as yyyymmdd, dd MMM yyyy (any order of a month name and numbers), or three
     * numbers mm dd yy(yy) (dd mm yy(yy) with E, yyyy mm dd when the first has four digits),
     * with any separators; two-digit years below 30 are 20xx.
     */
    private String iconvDate(String value, String code) {
        String v = value.trim();
        if (v.length() == 0) return "";
        // indexOf > 0 skips the leading D, so an E anywhere after it selects day-first order.
        boolean european = code.toUpperCase().indexOf('E') > 0;
        List<String> nums = new ArrayList<String>();
        int month = 0;
        Matcher m = DATE_TOKENS.matcher(v);
        while (m.find()) {
            String t = m.group();
            if (Character.isDigit(t.charAt(0))) {
                nums.add(t);
            } else if (month == 0 && monthOf(t) > 0) {
                month = monthOf(t);
            } else {
                // Any word that is not the first month name fails the whole date.
                status(1);
                return "";
            }
        }
        int y, mo, d;
        try {
            // A year left out comes from now(), so a fixed session clock applies.
            int thisYear = localDate(now()).getYear();
            if (month > 0) {
                mo = month;
                if (nums.size() >= 2) {
                    // With a month name, a number longer than two digits is the year, so 1967 DEC
                    // 31 and 31 DEC 1967 both give 0.
                    if (nums.get(0).length() > 2) {
                        y = fullYear(nums.get(0));
                        d = Integer.parseInt(nums.get(1));
                    } else {
                        d = Integer.parseInt(nums.get(0));
                        y = fullYear(nums.get(1));
                    }
                } else if (nums.size() == 1) {
                    d = Integer.parseInt(nums.get(0));
                    y = thisYear;
                } else {
                    throw new IllegalArgumentException();
                }
            } else if (nums.size() == 1 && nums.get(0).length() == 8) {
                String t = nums.get(0);
                y = Integer.parseInt(t.substring(0, 4));
                mo = Integer.parseInt(t.substring(4, 6));
                d = Integer.parseInt(t.substring(6, 8));
            } else if (nums.size() == 1 && nums.get(0).length() == 6) {
                String t = nums.get(0);
                int a = Integer.parseInt(t.substring(0, 2)), b = Integer.parseInt(t.substring(2, 4));
                mo = european ? b : a;
                d = european ? a : b;
                y = fullYear(t.substring(4, 6));
            } else if (nums.size() == 3) {
                // A first number longer than two digits means year, month, day order, whatever E
                // says.
                if (nums.get(0).length() > 2) {
                    y = fullYear(nums.get(0));
                    mo = Integer.parseInt(nums.get(1));
                    d = Integer.parseInt(nums.get(2));
                } else {
                    int a = Integer.parseInt(nums.get(0)), b = Integer.parseInt(nums.get(1));
                    mo = european ? b : a;
                    d = european ? a : b;
                    y = fullYear(nums.get(2));
                }
            } else if (nums.size() == 2) {
                int a = Integer.parseInt(nums.get(0)), b = Integer.parseInt(nums.get(1));
                mo = european ? b : a;
                d = european ? a : b;
                y = thisYear;
            } else {
                throw new IllegalArgumentException();
            }
            // LocalDate.of throws DateTimeException for a day such as 30 Feb. It is caught below
            // as a RuntimeException and sets status 1.
            long r = toInternalDate(LocalDate.of(y, mo, d));
            status(0);
            return str(r);
        } catch (RuntimeException e) {
            status(1);
            return "";
        }
    }

    /** MT codes: MT{H}{S}{sep}: HH:MM, with S seconds, with H a 12-hour clock and AM/PM. */
    private String oconvTime(String value, String code) {
        if (value.length() == 0) return "";
        if (!isNum(value)) {
            status(1);
            return value;
        }
        // The time is taken modulo one day and negatives wrap, so -60 shows as 23:59.
        long t = num(value).getInternal().setScale(0, RoundingMode.FLOOR).longValue() % 86400;
        if (t < 0) t += 86400;
        boolean h12 = false, secs = false;
        char sep = ':';
        // Options start after MT. Any character that is neither letter nor digit becomes the
        // separator, and the last one found wins.
        for (int i = 2; i < code.length(); i++) {
            char c = Character.toUpperCase(code.charAt(i));
            if (c == 'H') h12 = true;
            else if (c == 'S') secs = true;
            else if (!Character.isLetterOrDigit(c)) sep = code.charAt(i);
        }
        long h = t / 3600, mi = t / 60 % 60, se = t % 60;
        String suffix = "";
        if (h12) {
            suffix = h >= 12 ? "PM" : "AM";
            // 47130 gives 13:05 with MT, 13:05:30 with MTS and 01:05PM with MTH. Midnight is
            // 12:00AM.
            h = h % 12 == 0 ? 12 : h % 12;
        }
        return pad2(h) + sep + pad2(mi) + (secs ? sep + pad2(se) : "") + suffix;
    }

    private String iconvTime(String value) {
        String v = value.trim().toUpperCase();
        if (v.length() == 0) return "";
        boolean pm = v.endsWith("PM") || v.endsWith("P");
        boolean am = v.endsWith("AM") || v.endsWith("A");
        Matcher m = Pattern.compile("[0-9]+").matcher(v);
        long[] n = new long[3];
        int k = 0;
        while (m.find() && k < 3) n[k++] = Long.parseLong(m.group());
        // Letters other than A, P, AM and PM, or any part out of range, fail with status 1. Hours
        // are checked before the PM shift.
        if (k == 0 || v.replaceAll("[0-9:.\\s]|AM|PM|A|P", "").length() > 0 || n[0] > 23 || n[1] > 59 || n[2] > 59) {
            status(1);
            return "";
        }
        // 1:05PM gives 47100, and 12AM gives 0.
        if (pm && n[0] < 12) n[0] += 12;
        if (am && n[0] == 12) n[0] = 0;
        status(0);
        return str(n[0] * 3600 + n[1] * 60 + n[2]);
    }

    // ------------------------------------------------------------------------------------------
    // masked numbers (MD, MR, ML and the numeric part of FMT)
    // ------------------------------------------------------------------------------------------

    /** The parsed options of a masked number. */
    private static final class NumMask {
        /**
         * -1 means no decimals were given, and formatNumber then uses 0.
         */
        int decimals = -1;
        int scale = 0;
        boolean comma, dollar, zeroSuppress, credit, debit, minusAfter, angle, noMinus, noScale, truncate;
        char fill = ' ';
        int width = -1;
        String pattern = null;

        /** Reads options from position i of code until a fill mask; returns the position after them. */
        int options(String code, int i) {
            // This stops at the first character that is not an option and returns its position for
            // mask.
            for (; i < code.length(); i++) {
                char c = code.charAt(i);
                switch (Character.toUpperCase(c)) {
                case ',': comma = true; break;
                case '$': dollar = true; break;
                case 'Z': zeroSuppress = true; break;
                case 'C': credit = true; break;
                case 'D': debit = true; break;
                case 'M': case '-': minusAfter = true; break;
                case 'E': case '<': angle = true; break;
                case 'N': noMinus = true; break;
                case 'P': noScale = true; break;
                case 'T': truncate = true; break;
                default: return i;
                }
            }
            return i;
        }

        /** Reads a fill mask (#n, *n, %n, or a literal mask with # positions) at position i. */
        void mask(String code, int i) {
            if (i >= code.length()) return;
            char c = code.charAt(i);
            if ((c == '#' || c == '*' || c == '%') && i + 1 < code.length() && Character.isDigit(code.charAt(i + 1))) {
                // #n pads with spaces, *n with asterisks and %n with zeros, n being the width.
                fill = c == '#' ? ' ' : (c == '*' ? '*' : '0');
                int k = i + 1;
                while (k < code.length() && Character.isDigit(code.charAt(k))) k++;
                width = Integer.parseInt(code.substring(i + 1, k));
                return;
            }
            String m = code.substring(i);
            if (m.startsWith("(") && m.endsWith(")")) m = m.substring(1, m.length() - 1);
            // A literal mask without # is ignored. Surrounding parentheses are removed first.
            if (m.indexOf('#') >= 0) pattern = m;
        }
    }

    /** Formats a number: scale, round, thousands, currency and sign as the mask says. */
    private String formatNumber(PreciseDecimal p, NumMask mk) {
        BigDecimal b = p.getInternal();
        // Scaling moves the decimal point left, so MD2 turns 12345 into 123.45. P turns scaling
        // off.
        if (!mk.noScale && mk.scale > 0) b = b.movePointLeft(mk.scale);
        int n = mk.decimals < 0 ? 0 : mk.decimals;
        // T truncates toward zero. Otherwise halves round away from zero.
        b = b.setScale(n, mk.truncate ? RoundingMode.DOWN : RoundingMode.HALF_UP);
        // Zero suppression tests the rounded value, so 0.004 with 2 decimals gives "".
        if (mk.zeroSuppress && b.signum() == 0) return "";
        boolean negative = b.signum() < 0;
        // The pattern is "0" or "#,##0", plus a point and n zeros, for example "#,##0.00" for
        // MD2,. The sign is added below.
        String digits = getDecimalFormat((mk.comma ? "#,##0" : "0") + (n > 0 ? "." + repeat("0", n) : "")).format(b.abs());
        if (mk.dollar) digits = "$" + digits;
        if (negative) {
            if (mk.noMinus) return digits;
            if (mk.credit) return digits + "CR";
            if (mk.angle) return "<" + digits + ">";
            if (mk.minusAfter) return digits + "-";
            return "-" + digits;
        }
        // Zero counts as not negative, so D marks it DB too.
        if (mk.debit) return digits + "DB";
        return digits;
    }

    /** Puts the text into the width or the # positions of the mask, justified left or right. */
    private static String justify(String text, NumMask mk, boolean right) {
        if (mk.pattern != null) {
            int slots = 0;
            for (int i = 0; i < mk.pattern.length(); i++) if (mk.pattern.charAt(i) == '#') slots++;
            // Text that is too long is cut: right justification keeps the last characters, left
            // keeps the first.
            String t = text.length() > slots ? (right ? text.substring(text.length() - slots) : text.substring(0, slots)) : text;
            char[] out = mk.pattern.toCharArray();
            if (right) {
                int k = t.length() - 1;
                // Mask ###-## right-justifies 12345 to 123-45, and 123 to "  1-23" with the space
                // fill.
                for (int i = out.length - 1; i >= 0; i--) if (out[i] == '#') out[i] = k >= 0 ? t.charAt(k--) : mk.fill;
            } else {
                int k = 0;
                for (int i = 0; i < out.length; i++) if (out[i] == '#') out[i] = k < t.length() ? t.charAt(k++) : mk.fill;
            }
            return new String(out);
        }
        // Without a literal mask, text longer than the width is returned whole, not cut.
        if (mk.width < 0 || text.length() >= mk.width) return text;
        String pad = repeat(String.valueOf(mk.fill), mk.width - text.length());
        return right ? pad + text : text + pad;
    }

    /** MD, MR and ML: M{D|R|L}{n{m}}{options}{fill mask}; m (the scaling) defaults to n. */
    private String oconvMasked(String value, String code) {
        if (value.length() == 0) return "";
        if (!isNum(value)) return value;
        NumMask mk = new NumMask();
        int i = 2;
        if (i < code.length() && Character.isDigit(code.charAt(i))) {
            mk.decimals = code.charAt(i++) - '0';
            mk.scale = mk.decimals;
            // Each takes one digit. MD23 shows 2 decimals after scaling by 3, so 12345 becomes
            // 12.345 and rounds to 12.35.
            if (i < code.length() && Character.isDigit(code.charAt(i))) mk.scale = code.charAt(i++) - '0';
        }
        i = mk.options(code, i);
        mk.mask(code, i);
        String r = formatNumber(num(value), mk);
        // Only ML justifies left. MD and MR justify right.
        return justify(r, mk, Character.toUpperCase(code.charAt(1)) != 'L');
    }

    private String iconvMasked(String value, String code) {
        String v = value.trim();
        if (v.length() == 0) return "";
        int scale = 0;
        // A P anywhere after the second character turns scaling off.
        boolean noScale = code.toUpperCase().indexOf('P') > 1;
        if (code.length() > 2 && Character.isDigit(code.charAt(2))) {
            scale = code.charAt(2) - '0';
            // As in OCONV, a second digit replaces the first as the scale.
            if (code.length() > 3 && Character.isDigit(code.charAt(3))) scale = code.charAt(3) - '0';
        }
        boolean negative = false;
        String u = v.toUpperCase();
        if (u.endsWith("CR")) {
            negative = true;
            v = v.substring(0, v.length() - 2);
        } else if (u.endsWith("DB")) {
            v = v.substring(0, v.length() - 2);
        }
        if (v.startsWith("<") && v.endsWith(">")) {
            negative = true;
            v = v.substring(1, v.length() - 1);
        }
        if (v.endsWith("-")) {
            negative = true;
            v = v.substring(0, v.length() - 1);
        }
        // With MD2, "1,234.56CR" gives -123456. Commas, dollar signs and spaces are dropped before
        // the number is read.
        v = v.replace(",", "").replace("$", "").replace(" ", "");
        if (v.startsWith("-")) {
            // A leading minus flips the sign, so "<-5>" ends up positive.
            negative = !negative;
            v = v.substring(1);
        }
        if (!isNum(v)) {
            status(1);
            return "";
        }
        BigDecimal b = num(v).getInternal();
        if (!noScale) b = b.movePointRight(scale);
        // The value is rounded half up to a whole number, so MD2 of 1.235 gives 124.
        b = b.setScale(0, RoundingMode.HALF_UP);
        status(0);
        return str(new PreciseDecimal(negative ? b.negate() : b));
    }

    // ------------------------------------------------------------------------------------------
    // MC, MX, MB, G, L, R, P, T
    // ------------------------------------------------------------------------------------------

    private static String keep(String a, CharTest t, boolean keep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) if (t.test(a.charAt(i)) == keep) sb.append(a.charAt(i));
        return sb.toString();
    }

    private static final CharTest LETTER = c -> Character.isLetter(c);

    private static final CharTest DIGIT = c -> c >= '0' && c <= '9';

    private static final CharTest ALNUM = c -> Character.isLetterOrDigit(c);

    /**
     * MCU upper, MCL lower, MCT capitalised words, MCA/MC/A keep/remove letters, MCN/MC/N digits,
     * MCB/MC/B letters and digits, MCP non-printables to '.', MCC;x;y change x to y, MCDX and
     * MCXD decimal to hexadecimal and back (the other way round for ICONV).
     */
    private String convertMC(String value, String code, boolean in) {
        // The code is upper-cased, so MCu works like MCU.
        String c = code.substring(2).toUpperCase();
        if (c.equals("U")) return value.toUpperCase();
        if (c.equals("L")) return value.toLowerCase();
        if (c.equals("T")) {
            StringBuilder sb = new StringBuilder();
            boolean start = true;
            for (int i = 0; i < value.length(); i++) {
                char ch = value.charAt(i);
                sb.append(start ? Character.toUpperCase(ch) : Character.toLowerCase(ch));
                // Only a character that is neither letter nor digit starts a new word, so "hello
                // world-x" gives Hello World-X.
                start = !Character.isLetterOrDigit(ch);
            }
            return sb.toString();
        }
        if (c.equals("A")) return keep(value, LETTER, true);
        if (c.equals("/A")) return keep(value, LETTER, false);
        if (c.equals("N")) return keep(value, DIGIT, true);
        if (c.equals("/N")) return keep(value, DIGIT, false);
        if (c.equals("B")) return keep(value, ALNUM, true);
        if (c.equals("/B")) return keep(value, ALNUM, false);
        if (c.equals("P")) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                char ch = value.charAt(i);
                sb.append(Character.isISOControl(ch) || (ch > RAISE_LIMIT && ch <= IM) ? '.' : ch);
            }
            return sb.toString();
        }
        if (c.startsWith("C") && code.length() > 3) {
            // The character after MCC is the separator, and the rest keeps its case: MCC;AB;X
            // changes AB to X.
            String[] p = code.substring(4).split(String.valueOf(code.charAt(3)), -1);
            if (p.length >= 2) return Util.replaceAll(value, p[0], p[1]);
            return value;
        }
        boolean toHex = c.equals("DX") || c.equals("D");
        boolean toDec = c.equals("XD") || c.equals("X");
        if (toHex || toDec) {
            // ICONV runs the other way: OCONV(255, "MCDX") is FF, and ICONV("FF", "MCDX") is 255.
            if (in) {
                boolean t = toHex;
                toHex = toDec;
                toDec = t;
            }
            try {
                if (toHex) return isNum(value) ? Long.toHexString(num(value).longValue()).toUpperCase() : "";
                return str(new BigInteger(value.trim(), 16).longValue());
            } catch (NumberFormatException e) {
                // A value that is not hexadecimal gives "".
                return "";
            }
        }
        return value;
    }

    private static String toHex(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            int ch = seq(value.charAt(i));
            String h = Integer.toHexString(ch).toUpperCase();
            // Each character gives two hex digits, or four above 0xFF, so "AB" gives 4142.
            int w = ch > 0xFF ? 4 : 2;
            for (int k = h.length(); k < w; k++) sb.append('0');
            sb.append(h);
        }
        return sb.toString();
    }

    private String fromHex(String value) {
        String v = value.trim();
        // An odd length gets a leading 0, so "141" gives the characters 0x01 and 0x41.
        if (v.length() % 2 != 0) v = "0" + v;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length(); i += 2) {
            int a = Character.digit(v.charAt(i), 16), b = Character.digit(v.charAt(i + 1), 16);
            if (a < 0 || b < 0) {
                status(1);
                return "";
            }
            sb.append(chr(a * 16 + b));
        }
        return sb.toString();
    }

    private static String toBinary(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            // Each character gives eight bits from its low byte, so "A" gives 01000001.
            String b = Integer.toBinaryString(seq(value.charAt(i)) & 0xFF);
            for (int k = b.length(); k < 8; k++) sb.append('0');
            sb.append(b);
        }
        return sb.toString();
    }

    private static String fromBinary(String value) {
        StringBuilder sb = new StringBuilder();
        String v = value.trim();
        // Trailing bits short of a full 8 are ignored.
        for (int i = 0; i + 8 <= v.length(); i += 8) sb.append(chr(Integer.parseInt(v.substring(i, i + 8), 2)));
        return sb.toString();
    }

    /** G{skip}{delimiter}{count}: count fields after skipping skip, of the delimited string. */
    private String convertGroup(String value, String code) {
        int i = 1;
        int k = i;
        while (k < code.length() && Character.isDigit(code.charAt(k))) k++;
        int skip = k > i ? Integer.parseInt(code.substring(i, k)) : 0;
        // A code of only digits has no delimiter and returns the value unchanged.
        if (k >= code.length()) return value;
        String delim = String.valueOf(code.charAt(k));
        // G1.2 takes two fields after skipping one, so "a.b.c.d" gives b.c.
        int count = k + 1 < code.length() ? Integer.parseInt(code.substring(k + 1).replaceAll("[^0-9]", "0")) : 1;
        return field(value, delim, skip + 1, count, false);
    }

    /** L: the length; Ln: the string when not longer than n; Ln,m: when its length is from n to m. */
    private static String convertLength(String value, String code) {
        String a = code.substring(1).trim();
        // L and L0 give the length. L5 keeps values of up to 5 characters and L2,5 those of 2 to
        // 5. Anything else gives "".
        if (a.length() == 0 || a.equals("0")) return str(value.length());
        String[] p = a.split(",");
        try {
            int min = p.length > 1 ? Integer.parseInt(p[0].trim()) : 0;
            int max = Integer.parseInt(p[p.length - 1].trim());
            return value.length() >= min && value.length() <= max ? value : "";
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** Rn,m{;n,m}: the value when it is a number in one of the ranges, else empty. */
    private static String convertRange(String value, String code) {
        if (!isNum(value)) return "";
        PreciseDecimal v = num(value);
        for (String range : code.substring(1).split(";")) {
            // Ranges are inclusive. R1,10;20,30 keeps 10 and 25, and turns 15 or a non-number into
            // "".
            int comma = range.indexOf(',', 1);
            if (comma < 0) continue;
            String lo = range.substring(0, comma).trim(), hi = range.substring(comma + 1).trim();
            if (isNum(lo) && isNum(hi) && v.compareTo(num(lo)) >= 0 && v.compareTo(num(hi)) <= 0) return value;
        }
        return "";
    }

    /** P(pattern){;(pattern)}: the value when it matches one of the patterns, else empty. */
    private static String convertPattern(String value, String code) {
        // P(3N);(2A) keeps 123 and ab, and turns anything else into "".
        for (String p : code.substring(1).split(";")) {
            p = p.trim();
            if (p.startsWith("(") && p.endsWith(")")) p = p.substring(1, p.length() - 1);
            if (Pattern.compile(patternRegex(p), Pattern.DOTALL).matcher(value).matches()) return value;
        }
        return "";
    }

    /** T{start,}length: characters from start (1) for length. */
    private static String convertText(String value, String code) {
        String a = code.substring(1);
        String[] p = a.split(",");
        try {
            // T3 gives the first three characters, and T2,3 gives three characters from the
            // second.
            if (p.length == 1) return substring(value, 1, Integer.parseInt(p[0].trim()));
            return substring(value, Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()));
        } catch (NumberFormatException e) {
            logger.warn("Conversion " + code + " is not supported, value returned unchanged");
            return value;
        }
    }

    /** Applies an output conversion; several codes may be separated by value marks. */
    private String oconv(String value, String code) {
        if (code.indexOf(VM) >= 0) {
            // Codes run left to right, each on the result of the one before.
            for (String c : split(code, VM)) value = oconv(value, c);
            return value;
        }
        code = code.trim();
        if (code.length() == 0) return value;
        char c0 = Character.toUpperCase(code.charAt(0));
        char c1 = code.length() > 1 ? Character.toUpperCase(code.charAt(1)) : 0;
        switch (c0) {
        case 'D':
            return oconvDate(value, code);
        case 'M':
            switch (c1) {
            case 'T': return oconvTime(value, code);
            case 'D': case 'R': case 'L': return oconvMasked(value, code);
            case 'C': return convertMC(value, code, false);
            case 'X': return toHex(value);
            case 'B': return toBinary(value);
            default: return value;
            }
        case 'G':
            return convertGroup(value, code);
        case 'L':
            return convertLength(value, code);
        case 'R':
            return convertRange(value, code);
        case 'P':
            return convertPattern(value, code);
        case 'T':
            return convertText(value, code);
        // Unknown codes return the value unchanged.
        default:
            return value;
        }
    }

    /** Applies an input conversion; several codes may be separated by value marks. */
    private String iconv(String value, String code) {
        if (code.indexOf(VM) >= 0) {
            for (String c : split(code, VM)) value = iconv(value, c);
            return value;
        }
        code = code.trim();
        if (code.length() == 0) return value;
        char c0 = Character.toUpperCase(code.charAt(0));
        char c1 = code.length() > 1 ? Character.toUpperCase(code.charAt(1)) : 0;
        switch (c0) {
        case 'D':
            return iconvDate(value, code);
        case 'M':
            switch (c1) {
            case 'T': return iconvTime(value);
            case 'D': case 'R': case 'L': return iconvMasked(value, code);
            case 'C': return convertMC(value, code, true);
            case 'X': return fromHex(value);
            case 'B': return fromBinary(value);
            default: return value;
            }
        case 'G':
            // The G, L, R, P and T codes act the same way for ICONV as for OCONV.
            return convertGroup(value, code);
        case 'L':
            return convertLength(value, code);
        case 'R':
            return convertRange(value, code);
        case 'P':
            return convertPattern(value, code);
        case 'T':
            return convertText(value, code);
        default:
            return value;
        }
    }

    public jVar OCONV(jVar v, jVar code) {
        return var(oconv(s(v), s(code)));
    }

    public jVar ICONV(jVar v, jVar code) {
        return var(iconv(s(v), s(code)));
    }

    // ------------------------------------------------------------------------------------------
    // FMT
    // ------------------------------------------------------------------------------------------

    /**
     * FMT masks: {width}{'fill'}{L|R|T|C}{n{m}}{options}{#w|*w|%w|literal mask}. Width pads with
     * the fill character (space) on the right (L, T), on the left (R) or both sides (C); text
     * longer than the width is folded into lines separated by text marks (T at spaces). n gives
     * a number n decimals (rounded half up) after scaling it down by m; the options are those of
     * MD. A mask starting with D or M is a conversion code and goes to OCONV.
     */
    private String fmt(String value, String mask) {
        if (mask.length() == 0) return value;
        char first = Character.toUpperCase(mask.charAt(0));
        // A mask starting with D or M is a conversion code, so FMT(0, "D") equals OCONV(0, "D").
        if (first == 'D' || first == 'M') return oconv(value, mask);
        NumMask mk = new NumMask();
        int i = 0, n = mask.length();
        int k = i;
        while (k < n && Character.isDigit(mask.charAt(k))) k++;
        if (k > i) mk.width = Integer.parseInt(mask.substring(i, k));
        i = k;
        // The quoted fill may come before or after the justification letter: 10'0'R and 10R'0'
        // both pad with zeros.
        if (i + 2 < n && (mask.charAt(i) == '\'' || mask.charAt(i) == '"') && mask.charAt(i + 2) == mask.charAt(i)) {
            mk.fill = mask.charAt(i + 1);
            i += 3;
        }
        char just = 'L';
        if (i < n && "LRTC".indexOf(Character.toUpperCase(mask.charAt(i))) >= 0) just = Character.toUpperCase(mask.charAt(i++));
        if (i + 2 < n && (mask.charAt(i) == '\'' || mask.charAt(i) == '"') && mask.charAt(i + 2) == mask.charAt(i)) {
            mk.fill = mask.charAt(i + 1);
            i += 3;
        }
        boolean numeric = false;
        if (i < n && Character.isDigit(mask.charAt(i))) {
            numeric = true;
            mk.decimals = mask.charAt(i++) - '0';
            // Unlike MD, the scale here defaults to 0, not to the decimals, so 10R2 turns 12345
            // into "  12345.00".
            if (i < n && Character.isDigit(mask.charAt(i))) mk.scale = mask.charAt(i++) - '0';
        }
        int before = i;
        i = mk.options(mask, i);
        // Options alone also make the mask numeric.
        if (i > before) numeric = true;
        mk.mask(mask, i);
        String text = value;
        // Non-numeric values keep their text and are only justified.
        if (numeric && value.length() > 0 && isNum(value)) text = formatNumber(num(value), mk);
        boolean right = just == 'R';
        // Longer text is folded only for L and T without a literal mask. R and C return it whole.
        if (mk.pattern == null && mk.width > 0 && text.length() > mk.width && (just == 'L' || just == 'T')) {
            return fold(text, mk.width, mk.fill, just == 'T');
        }
        if (just == 'C' && mk.pattern == null && mk.width > text.length()) {
            int total = mk.width - text.length();
            String f = String.valueOf(mk.fill);
            // An odd padding puts the extra fill on the right, so width 6 and "abc" gives one
            // space before and two after.
            return repeat(f, total / 2) + text + repeat(f, total - total / 2);
        }
        return justify(text, mk, right);
    }

    /** Folds text into lines of exactly width characters (padded) separated by text marks. */
    private static String fold(String text, int width, char fill, boolean words) {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (pos < text.length()) {
            if (sb.length() > 0) sb.append(TM);
            int end = Math.min(pos + width, text.length());
            int next = end;
            if (words && end < text.length()) {
                // The break goes at the last space at or before the limit, when that space lies
                // past pos. The space itself is skipped.
                int sp = text.lastIndexOf(' ', end);
                if (sp > pos) {
                    end = sp;
                    next = sp + 1;
                }
            }
            String line = text.substring(pos, end);
            // Every line, including the last, is padded to the width. 5L on abcdefgh gives abcde,
            // a text mark, then "fgh  ".
            sb.append(line).append(repeat(String.valueOf(fill), width - line.length()));
            pos = next;
        }
        return sb.toString();
    }

    public jVar FMT(jVar v, jVar mask) {
        return var(fmt(s(v), s(mask)));
    }

    // ------------------------------------------------------------------------------------------
    // system
    // ------------------------------------------------------------------------------------------

    /** Sleeps for a number of seconds, or until a time of day given as HH:MM{:SS}. */
    public void SLEEP(jVar v) {
        String a = s(v).trim();
        long millis;
        if (a.indexOf(':') > 0) {
            String t = iconvTime(a);
            // An invalid time returns at once.
            if (t.length() == 0) return;
            long wait = Long.parseLong(t) - TIME();
            // A time already past today waits until tomorrow: at 23:00, a target of 01:00 waits
            // 7200 s.
            if (wait < 0) wait += 86400;
            millis = wait * 1000L;
        } else {
            // Fractional seconds count, so 1.5 sleeps 1500 ms.
            millis = num(a).getInternal().movePointRight(3).longValue();
        }
        if (millis <= 0) return;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early and restores the thread's interrupt flag.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * SLEEP with a unit: MS (or MILLIS) counts milliseconds, anything else seconds or a time of
     * day as in SLEEP(v). The user and correlation id say in the log who sleeps.
     */
    public void SLEEP(jVar v, jVar unit, jVar user, jVar correlationId) {
        if (logger.isDebugEnabled()) {
            logger.debug("SLEEP " + s(v) + " " + s(unit) + " user=" + s(user) + " correlationId=" + s(correlationId));
        }
        String u = s(unit).trim().toUpperCase();
        if (!u.equals("MS") && !u.equals("MILLIS")) {
            SLEEP(v);
            return;
        }
        // The value is in milliseconds, with any fraction dropped.
        long millis = num(s(v).trim()).getInternal().longValue();
        if (millis <= 0) return;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Changes the working directory seen by the runtime (user.dir) when the directory exists. */
    public boolean CHDIR(jVar dir) {
        File f = new File(s(dir));
        // Relative paths resolve against the current user.dir property, so successive CHDIR calls
        // build on each other.
        if (!f.isAbsolute()) f = new File(TAFJSystem.getInstance().getProperty("user.dir", "."), s(dir));
        if (!f.isDirectory()) return false;
        // Only the property changes.
        TAFJSystem.getInstance().setProperty("user.dir", f.getAbsolutePath());
        return true;
    }

    /** size^date^time (internal date and time of the last change) of a file; empty when it does not exist. */
    public jVar DIR(jVar path) {
        File f = new File(s(path));
        if (!f.exists()) return var("");
        Calendar c = Calendar.getInstance(getTimeZone());
        c.setTimeInMillis(f.lastModified());
        long t = c.get(Calendar.HOUR_OF_DAY) * 3600L + c.get(Calendar.MINUTE) * 60L + c.get(Calendar.SECOND);
        // The size comes first, then the internal date and time of the last change, in the runtime
        // zone.
        return var(f.length() + "" + FM + toInternalDate(localDate(c)) + FM + t);
    }

    /** The number of elements of a dimensioned array, else the session's INMAT value. */
    public jVar INMAT(jVar v) {
        if (v != null && v.hasArray()) return var(v.aSize());
        return var(session.getInMat());
    }

    public long RECORDLOCKED(jVar file, jVar key) {
        return session.getDB().RECORDLOCKED(file, key);
    }

    public jVar IOCTL(jVar file, jVar command, jVar value) {
        return var(session.getDB().IOCTRL(file, command, value, jVarFactory.get()));
    }

    public jVar INDICES(jVar file, jVar index) {
        jVar result = jVarFactory.get();
        session.getDB().INDICES(file, index, result);
        return result;
    }

    public jVar EXECSQL(jVar sql) {
        return bool(session.getDB().EXECSQL(sql));
    }

    /** EXECSQLQUERY(result set flag, statement), as the data access conductor takes them. */
    public jVar EXECSQLQUERY(jVar withResultSet, jVar statement) {
        return session.getDB().EXECSQLQUERY(withResultSet, statement);
    }

    public jVar EXECSQLQUERY(jVar withResultSet, jVar statement, boolean varchar) {
        return session.getDB().EXECSQLQUERY(withResultSet, statement, varchar);
    }

    /** A value set by PUTENV in this session, else the process environment. */
    private String getEnv(String name) {
        return session != null ? session.getProperty(name) : TAFJSystem.getInstance().getEnv(name);
    }

    public jVar GETENV(jVar name) {
        return jVarFactory.get(getEnv(s(name)));
    }

    /** Puts the environment value into the second argument; 1 when the variable exists. */
    public jVar GETENV(jVar name, jVar value) {
        String e = getEnv(s(name));
        if (e == null) return bool(false);
        value.set(e);
        return bool(true);
    }

    /** PUTENV("NAME=VALUE") sets the variable for this session (GETENV reads it); 0 without a name. */
    public jVar PUTENV(jVar v) {
        String a = s(v);
        int eq = a.indexOf('=');
        // No '=' or an empty name gives 0. "A=" sets A to "".
        if (eq <= 0) return bool(false);
        session.setProperty(a.substring(0, eq), a.substring(eq + 1));
        return bool(true);
    }

    /** The next value of the named sequence: (name, key length, base). */
    public jVar GETUNIQUEID(jVar name, jVar length, jVar base) {
        return GETUNIQUEID(name, length, base, 1);
    }

    public jVar GETUNIQUEID(jVar name, jVar length, jVar base, int step) {
        // A length of 0 or less uses the constructor without a key length.
        UniqueIdParams p = length.toInt() > 0 ? new UniqueIdParams(s(name), step, base.toInt(), length.toInt())
                : new UniqueIdParams(s(name), step, base.toInt());
        return jVarFactory.get(session.getUniqueId(p));
    }

    /** A key no other call returns, in this process or another: 32 hexadecimal digits. */
    public jVar UNIQUEKEY() {
        // A random UUID with its dashes removed and upper-cased.
        return var(UUID.randomUUID().toString().replace("-", "").toUpperCase());
    }

    /**
     * The value of a no-argument information method (getCompileInfo, getVersion,
     * getPathFileNameBasic, ...) of the routine running in the session; empty when it has none.
     */
    public jVar GETSUBINFO(Object methodName) {
        Object routine = session.peekFromCallStack();
        if (routine == null || methodName == null) return var("");
        try {
            // getMethod finds only public methods, inherited ones included. A missing method, or
            // one that throws, gives "".
            Object o = routine.getClass().getMethod(methodName.toString()).invoke(routine);
            return var(o == null ? "" : o.toString());
        } catch (ReflectiveOperationException e) {
            logger.debug("GETSUBINFO " + methodName + ": " + e);
            return var("");
        }
    }

    /** Registers a subroutine to be called when the session ends. */
    public jVar CALLONEXIT(jVar name) {
        session.addCallOnExit(s(name), "");
        return bool(true);
    }

    /**
     * Calls an external component's API through JMS. data names the API (fields API_CLASS_NAME_POS
     * to API_USER_CONTEXT_CLASS_NAME_POS: class, method, runtime properties class, user context
     * class); destination is queue]connection factory]reply queue as for CALLJEE (JNDI names, the
     * factory defaults to temn.tafj.appserver.queue.connectionfactory); values<1> holds the
     * argument values (the message text, one per value) and values<2> their type names; using
     * holds the user context and its class name (USER_CONTEXT_POS, USER_CLASS_NAME_POS). The
     * request is a text message of JMS type EXTERNAL_COMPONENT_CALL with these as properties.
     * With a reply queue, returns the reply text of the same correlation id (waiting at most 30
     * seconds) and sets outputType to the reply's JMS type; else returns 0 once sent. 1 when the
     * call could not be made.
     */
    public jVar CALLEXTAPI(jVar data, jVar destination, jVar values, jVar using, jVar outputType) {
        // The -1 limit keeps empty parts, so an empty factory or reply queue name is passed on as
        // "" rather than dropped.
        String[] dest = s(destination).split(String.valueOf(VM), -1);
        JMSUtilities jms = JMSUtilities.INSTANCE;
        JMSQueueContext context = jms.getContext(dest[0], dest.length > 1 ? dest[1] : null, dest.length > 2 ? dest[2] : null);
        if (context == null) return var(1);
        Map<String, String> properties = new HashMap<>();
        properties.put(ConstantsjFunctions.MSG_PROP_API_NAME, field(data, ConstantsjFunctions.API_CLASS_NAME_POS));
        properties.put(ConstantsjFunctions.MSG_PROP_API_METHOD, field(data, ConstantsjFunctions.API_METHOD_NAME_POS));
        properties.put(ConstantsjFunctions.MSG_PROP_API_RUNTIME_PROP_TYPE_NAME, field(data, ConstantsjFunctions.API_RUNTIME_PROP_CLASS_NAME_POS));
        properties.put(ConstantsjFunctions.MSG_PROP_API_USER_CONTEXT_TYPE_NAME, field(data, ConstantsjFunctions.API_USER_CONTEXT_CLASS_NAME_POS));
        properties.put(ConstantsjFunctions.MSG_PROP_T24_PRINCIPAL, field(using, ConstantsjFunctions.USER_CONTEXT_POS));
        properties.put(ConstantsjFunctions.MSG_PROP_T24_PRINCIPAL_TYPE_NAME, field(using, ConstantsjFunctions.USER_CLASS_NAME_POS));
        properties.put(ConstantsjFunctions.MSG_PROP_ARG_TYPE_NAMES, field(values, 2));
        // UNIQUEKEY holds only hexadecimal digits, so it needs no escaping inside the quoted
        // selector.
        String correlationId = s(UNIQUEKEY());
        MessageProducer producer = null;
        try {
            jms.setupPTP(context.getConnectionFactory(), context, Session.AUTO_ACKNOWLEDGE);
            producer = context.getSession().createProducer(context.getQueue());
            jms.sendRequest(context.getSession(), producer, field(values, 1), correlationId, ConstantsjFunctions.EXT_COMP_JMS_TYPE, properties);
            // Returning here still runs the finally block, which closes the producer and the
            // context.
            if (context.getReplyQueue() == null) return var(0);
            MessageConsumer consumer = context.getSession().createConsumer(context.getReplyQueue(),
                    "JMSCorrelationID='" + correlationId + "'");
            Message reply = consumer.receive(30000);
            consumer.close();
            // A timeout gives null, which also fails instanceof.
            if (!(reply instanceof TextMessage)) {
                logger.error("CALLEXTAPI " + field(data, 1) + ": no reply for correlation id " + correlationId);
                return var(1);
            }
            if (outputType != null) outputType.set(String.valueOf(reply.getJMSType()));
            return var(((TextMessage) reply).getText());
        } catch (JMSException e) {
            logger.error("CALLEXTAPI " + field(data, 1), e);
            return var(1);
        } finally {
            try {
                if (producer != null) producer.close();
                jms.closePTP(context);
            } catch (JMSException e) {
                logger.error("CALLEXTAPI close", e);
            }
        }
    }

    private static String field(jVar v, int n) {
        List<String> l = split(s(v), FM);
        // n is 1-based, and a field past the end gives "".
        return n <= l.size() ? l.get(n - 1) : "";
    }

    /**
     * Loads every compiled routine of the classes folder (temn.tafj.directory.classes, package
     * temn.tafj.package) so that later calls find them loaded. In a Java thread when
     * runJavaThread is true (returns 1 at once), else returns the number of classes loaded.
     */
    public jVar PreWarmUp(jVar runJavaThread) {
        if (runJavaThread != null && runJavaThread.toBoolean()) {
            Thread t = new Thread(this::preWarmUp, "PreWarmUp");
            // A daemon thread does not keep the JVM running.
            t.setDaemon(true);
            t.start();
            return bool(true);
        }
        return var(preWarmUp());
    }

    private long preWarmUp() {
        TAFJSystem sys = TAFJSystem.getInstance();
        String pkg = sys.getProperty("temn.tafj.package", "com.fendenor.t24");
        File dir = new File(sys.getProperty("temn.tafj.directory.classes", "."), pkg.replace('.', File.separatorChar));
        // Only files ending in _cl.class count; FOO_cl.class becomes the class pkg.FOO_cl.
        // listFiles gives null for a missing folder, hence the 0.
        File[] files = dir.listFiles((d, n) -> n.endsWith("_cl.class"));
        long count = 0;
        if (files == null) return 0;
        for (File f : files) {
            String name = pkg + "." + f.getName().substring(0, f.getName().length() - ".class".length());
            try {
                if (sys.loadClass(name) != null) count++;
            } catch (RuntimeException | LinkageError e) {
                // A class that fails to load is logged and skipped.
                logger.warn("PreWarmUp cannot load " + name + ": " + e);
            }
        }
        logger.info("PreWarmUp loaded " + count + " classes from " + dir);
        return count;
    }

    /** 1 when the session's database transaction is started, else 0. */
    public jVar TRANSQUERY() {
        return bool(session.getDB().getConductor().isTransactionStarted());
    }

    /** The value held for the key (the session's PID) in the process-wide TSA holder. */
    public jVar getFromTSAHolder(jVar key) {
        Object o = TAFJSystem.getInstance().getTSAHolderCache().get(s(key));
        return jVarFactory.get(o == null ? "" : o.toString());
    }

    /** Holds the value under the session id, or removes the entry when remove is set. */
    public void putInTSAHolder(jVar value, boolean remove) {
        ConcurrentHashMap<Object, Object> cache = TAFJSystem.getInstance().getTSAHolderCache();
        String key = String.valueOf(session.getSessionID());
        // The key is this session's id, whereas getFromTSAHolder takes its key from the caller.
        if (remove) cache.remove(key);
        else cache.put(key, s(value));
    }

    public jVar compress(jVar v) {
        return var(StringReduceFunctions.compress(s(v)));
    }

    public jVar deCompress(jVar v) {
        return var(StringReduceFunctions.deCompress(s(v)));
    }

    public jVar DYNTOJSON(jVar data, jVar metaData, jVar options) {
        try {
            return var(JsonConverterHelper.INSTANCE().toJson(s(metaData), s(data)).toString());
        } catch (InstantiationException | IllegalAccessException e) {
            // Reflection failures in the helper become unchecked exceptions.
            throw new IllegalStateException(e);
        }
    }

    public jVar JSONTODYN(jVar json, jVar metaData, jVar options) {
        try {
            return var(JsonConverterHelper.INSTANCE().toDynArray(s(metaData), new JSONObject(s(json))));
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // XML. The result argument is set to 0 when the conversion worked, else to the error text
    // (and the function returns an empty string). A non-empty xsl is an XSLT stylesheet text.

    /**
     * A dynamic array as &lt;array&gt; with one &lt;data attribute="F" value="V" subvalue="S"&gt;
     * element per sub-value, then transformed by xsl when given.
     */
    public jVar DYNTOXML(jVar array, jVar xsl, jVar result) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><array>");
        List<String> fields = split(s(array), FM);
        for (int f = 0; f < fields.size(); f++) {
            List<String> values = split(fields.get(f), VM);
            for (int v = 0; v < values.size(); v++) {
                List<String> subs = split(values.get(v), SM);
                for (int sv = 0; sv < subs.size(); sv++) {
                    // There is one element per sub-value, empty ones included, with 1-based
                    // positions. "a]b^c" gives a at (1,1,1), b at (1,2,1) and c at (2,1,1).
                    sb.append("<data attribute=\"").append(f + 1).append("\" value=\"").append(v + 1)
                            .append("\" subvalue=\"").append(sv + 1).append("\">").append(Util.XMLEncode(subs.get(sv)))
                            .append("</data>");
                }
            }
        }
        return xmlResult(transform(sb.append("</array>").toString(), xsl, result), result);
    }

    /**
     * A dynamic array in the XML record layout of the database (&lt;row id=''&gt;&lt;c1&gt;...,
     * jVarHelper.getXMLRecord), then transformed by xsl when given.
     */
    public jVar DYNTOXMLEXT(jVar array, jVar xsl, jVar result) {
        return xmlResult(transform(session.jvHelper.getXMLRecord(array, ""), xsl, result), result);
    }

    /** The &lt;array&gt; form of DYNTOXML (after xsl when given) back to a dynamic array. */
    public jVar XMLTODYN(jVar xml, jVar xsl, jVar result) {
        String x = transform(s(xml), xsl, result);
        // transform has already put the error in result.
        if (x == null) return var("");
        try {
            Document doc = parseXml(x);
            NodeList data = doc.getElementsByTagName("data");
            jVar out = jVarFactory.get("");
            for (int i = 0; i < data.getLength(); i++) {
                Element e = (Element) data.item(i);
                // A missing attribute counts as position 1.
                out.set(position(e, "attribute"), position(e, "value"), position(e, "subvalue"), e.getTextContent(), null);
            }
            return xmlResult(out.toString(), result);
        } catch (Exception e) {
            return xmlError(e, result);
        }
    }

    /** The database XML record layout (after xsl when given) back to a dynamic array. */
    public jVar XMLTODYNEXT(jVar xml, jVar xsl, jVar result) {
        String x = transform(s(xml), xsl, result);
        if (x == null) return var("");
        try {
            return xmlResult(Util.XMLRecordToCharA(new CharArray(x.toCharArray())).toString(), result);
        } catch (RuntimeException e) {
            return xmlError(e, result);
        }
    }

    /** Applies the XSLT stylesheet xsl to xml. */
    public jVar XMLTOXML(jVar xml, jVar xsl, jVar result) {
        return xmlResult(transform(s(xml), xsl, result), result);
    }

    private static int position(Element e, String attribute) {
        String a = e.getAttribute(attribute);
        return a.isEmpty() ? 1 : Integer.parseInt(a.trim());
    }

    private static Document parseXml(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Any document that has a DOCTYPE fails to parse.
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        // DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so the
        // parser prints nothing.
        b.setErrorHandler(new DefaultHandler());
        return b.parse(new InputSource(new StringReader(xml)));
    }

    /** xml transformed by the stylesheet xsl (unchanged when xsl is empty); null after an error. */
    private String transform(String xml, jVar xsl, jVar result) {
        String sheet = s(xsl);
        if (sheet.trim().isEmpty()) return xml;
        try {
            Object t = TAFJSystem.getInstance().getXMLTransformer(sheet, new StreamSource(new StringReader(sheet)), 1);
            StringWriter out = new StringWriter();
            // A Transformer must not be used by two threads at once. The lock serialises use of
            // the instance getXMLTransformer returned.
            synchronized (t) {
                ((Transformer) t).transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            }
            return out.toString();
        } catch (Exception e) {
            xmlError(e, result);
            return null;
        }
    }

    private static jVar xmlResult(String value, jVar result) {
        // null means transform failed and result already holds the error, so result is not reset
        // to 0.
        if (value == null) return var("");
        if (result != null) result.set(0);
        return var(value);
    }

    private static jVar xmlError(Exception e, jVar result) {
        logger.error("XML conversion error: " + e);
        // String.valueOf turns a null message into "null".
        if (result != null) result.set(String.valueOf(e.getMessage()));
        return var("");
    }

    /**
     * Encrypts with the caller's key; method is a SecurityConstants.EncryptionAlgorithm value
     * (AES 0x40000008: hexadecimal text, AES_BASE64 0x40000020: Base64 text).
     */
    public jVar ENCRYPT(jVar source, jVar key, long method) {
        return var(new StringEncrypter(s(key), (int) method).encrypt(s(source)));
    }

    /** The text ENCRYPT encrypted with the same key and method; empty when they do not match. */
    public jVar DECRYPT(jVar source, jVar key, long method) {
        try {
            return var(new StringEncrypter(s(key), (int) method).decrypt(s(source)));
        } catch (IllegalArgumentException e) {
            logger.warn("DECRYPT: " + e.getMessage());
            return var("");
        }
    }

    /**
     * A date in a locale's calendar (ICU pattern format, locale such as th_TH or ar_SA, time zone
     * id, calendar type such as buddhist or islamic; empty: the locale's own) back to the internal
     * date; empty when it does not parse.
     */
    public jVar DATELOCALETOGREGORIAN(jVar date, jVar format, jVar locale, jVar tz, jVar cal) {
        com.ibm.icu.text.SimpleDateFormat f = icuFormat(format, locale, tz, cal);
        java.text.ParsePosition pos = new java.text.ParsePosition(0);
        // Text after the parsed date is ignored. The format is not lenient, so out-of-range fields
        // fail to parse.
        java.util.Date d = f.parse(s(date).trim(), pos);
        if (d == null) return var("");
        // ROOT gives a Gregorian calendar in the same zone, and EXTENDED_YEAR avoids era-based
        // years.
        com.ibm.icu.util.Calendar g = com.ibm.icu.util.Calendar.getInstance(f.getTimeZone(), com.ibm.icu.util.ULocale.ROOT);
        g.setTime(d);
        return var(toInternalDate(LocalDate.of(g.get(com.ibm.icu.util.Calendar.EXTENDED_YEAR),
                g.get(com.ibm.icu.util.Calendar.MONTH) + 1, g.get(com.ibm.icu.util.Calendar.DAY_OF_MONTH))));
    }

    /** An internal date written in a locale's calendar; the arguments as DATELOCALETOGREGORIAN. */
    public jVar DATEGREGORIANTOLOCALE(jVar date, jVar format, jVar locale, jVar tz, jVar cal) {
        com.ibm.icu.text.SimpleDateFormat f = icuFormat(format, locale, tz, cal);
        LocalDate d = fromInternalDate(toLong(date));
        com.ibm.icu.util.Calendar g = com.ibm.icu.util.Calendar.getInstance(f.getTimeZone(), com.ibm.icu.util.ULocale.ROOT);
        // clear() zeroes the milliseconds and every other field.
        g.clear();
        // Noon keeps the instant inside the same day even where a daylight-saving change falls at
        // midnight.
        g.set(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth(), 12, 0, 0);
        return var(f.format(g.getTime()));
    }

    private static com.ibm.icu.text.SimpleDateFormat icuFormat(jVar format, jVar locale, jVar tz, jVar cal) {
        // An empty locale means en, and an empty format means yyyy-MM-dd. A calendar type becomes
        // the calendar keyword, as in th_TH@calendar=buddhist.
        com.ibm.icu.util.ULocale l = new com.ibm.icu.util.ULocale(s(locale).isEmpty() ? "en" : s(locale));
        if (!s(cal).isEmpty()) l = l.setKeywordValue("calendar", s(cal));
        com.ibm.icu.util.TimeZone zone = s(tz).isEmpty() ? com.ibm.icu.util.TimeZone.getTimeZone(getTimeZone().getID())
                : com.ibm.icu.util.TimeZone.getTimeZone(s(tz));
        com.ibm.icu.util.Calendar c = com.ibm.icu.util.Calendar.getInstance(zone, l);
        com.ibm.icu.text.SimpleDateFormat f = new com.ibm.icu.text.SimpleDateFormat(s(format).isEmpty() ? "yyyy-MM-dd" : s(format), l);
        f.setCalendar(c);
        f.setLenient(false);
        return f;
    }

    // JMS

    public jVar JMSGETCONTEXT(jVar env) {
        return JMSUtilities.INSTANCE.JMSGETCONTEXT(session, env, FM);
    }

    public jVar JMSGETCONNECTION(jVar data) {
        return JMSUtilities.INSTANCE.JMSGETCONNECTION(session, data, FM);
    }

    public jVar JMSGETSESSION(jVar context, jVar factory) {
        return JMSUtilities.INSTANCE.JMSGETSESSION(context, factory, jVarFactory.get());
    }

    public jVar JMSGETSESSION(jVar context, jVar factory, jVar user, jVar password) {
        return JMSUtilities.INSTANCE.JMSGETSESSION(context, factory, user, password, jVarFactory.get());
    }

    /** JMSGETQUEUE(session, queue name, producer flag): a producer or a consumer on the queue. */
    public jVar JMSGETQUEUE(jVar jmsSession, jVar queueName, jVar isProducer) {
        jVar result = jVarFactory.get();
        JMSUtilities.INSTANCE.JMSGETQUEUE(jmsSession, queueName, isProducer, result);
        return result;
    }

    /**
     * JMSPOST(session, producer, message): sends message as a text message through the producer
     * of JMSGETQUEUE(session, name, 1). 1, or 0 with the error in field 2.
     */
    public jVar JMSPOST(jVar jmsSession, jVar queue, jVar message) {
        jVar result = jVarFactory.get();
        Object producer = queue.getObject();
        // The session is taken from the first argument, or failing that, from the second object
        // held with the producer.
        Object ses = jmsSession.getObject() instanceof Session ? jmsSession.getObject() : queue.getObject2();
        if (!(producer instanceof MessageProducer) || !(ses instanceof Session)) {
            return jmsError(result, "Param is not a valid jms session and queue producer");
        }
        try {
            JMSUtilities.INSTANCE.sendRequest((Session) ses, (MessageProducer) producer, s(message), null);
            result.set(true);
        } catch (JMSException e) {
            logger.error("JMSPOST ERROR", e);
            jmsError(result, e.getMessage());
        }
        return result;
    }

    /**
     * JMSGET(consumer): the next message of the queue of JMSGETQUEUE(session, name, 0), waiting
     * at most temn.tafj.runtime.services.queue.pull.timeout milliseconds; empty when none came.
     */
    public jVar JMSGET(jVar closure) {
        Object consumer = closure.getObject();
        if (!(consumer instanceof MessageConsumer)) {
            return jmsError(jVarFactory.get(), "Param is not a valid jms queue consumer");
        }
        // Read on every call, so a changed property applies to the next JMSGET.
        long timeout = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_JMS_JOBMANAGER_PULL_TIMEOUT.getKey(),
                Long.parseLong(TAFJPropertyDefinition.RUNTIME_JMS_JOBMANAGER_PULL_TIMEOUT.getDefaultValue()));
        try {
            Message m = ((MessageConsumer) consumer).receive(timeout);
            // Empty when the timeout passed with no message.
            if (m == null) return var("");
            if (m instanceof TextMessage) return var(((TextMessage) m).getText());
            // Other message types are read as bytes and decoded as UTF-8.
            return var(JMSUtilities.INSTANCE.convertByteToStringMessage(m, StandardCharsets.UTF_8.name()));
        } catch (Exception e) {
            logger.error("JMSGET ERROR", e);
            return jmsError(jVarFactory.get(), e.getMessage());
        }
    }

    private static jVar jmsError(jVar result, String message) {
        // Field 1 is 0 and field 2 the message, the layout that JMSPOST, JMSGET and
        // FORMATTERCREATE report with.
        result.set(false);
        result.set(2, 0, 0, message, null);
        return result;
    }

    /**
     * Runs command (start / stop) on the MDB MBean named destination through the JMX invoker of
     * the default JNDI context; defaultValue when there is no JNDI context.
     */
    public jVar JMXMANAGEMDBSTATUS(jVar destination, jVar command, jVar defaultValue) {
        jVar context = jVarFactory.get();
        try {
            context.setObject(new InitialContext());
        } catch (NamingException e) {
            logger.error("JMXMANAGEMDBSTATUS: no JNDI context", e);
            return defaultValue;
        }
        return JMXUtil.JMXMANAGEMDBSTATUS(context, destination, command, defaultValue);
    }

    // queues: handed to the session's JobQueueManager

    private JobQueueManager queues() {
        return session.getJobQueueManager();
    }

    private static jVar queueVar(jJobQueue q) {
        jVar r = jVarFactory.get();
        // A null queue leaves the variable without a descriptor.
        if (q != null) r.setQueueDescriptor(q);
        return r;
    }

    /** A queue without a name (the queue manager allocates its tables). */
    public jVar QueueCreate() {
        // The empty name is passed on to the queue manager.
        return queueVar(queues().QueueCreate(""));
    }

    public jVar QueueCreateName(jVar name) {
        return queueVar(queues().QueueCreate(s(name)));
    }

    public jVar QueueOpen(jVar name) {
        return queueVar(queues().OpenQueue(s(name)));
    }

    public jVar QueueGetName(jVar q) {
        return jVarFactory.get(queues().getQueueName(q.getQueueDescriptor()));
    }

    public long QueueGetCount(jVar q) {
        return queues().getCount(q.getQueueDescriptor());
    }

    public jVar QueuePush(jVar q, jVar record) {
        return jVarFactory.get(queues().push(q.getQueueDescriptor(), s(record), false));
    }

    public jVar QueueForcePush(jVar q, jVar record) {
        // true makes the push synchronous.
        return jVarFactory.get(queues().push(q.getQueueDescriptor(), s(record), true));
    }

    public jVar QueuePull(jVar q) {
        return jVarFactory.get(queues().pull(q.getQueueDescriptor()));
    }

    public long QueueIsEmpty(jVar q) {
        return queues().isEmpty(q.getQueueDescriptor()) ? 1 : 0;
    }

    public jVar QueueGetStatusQueue(jVar q) {
        return jVarFactory.get(queues().getStatusQueue(q.getQueueDescriptor()));
    }

    public jVar QueueReset(jVar q) {
        return jVarFactory.get(queues().reset(q.getQueueDescriptor()));
    }

    public jVar QueueSetStatusManager(jVar q, jVar runnerId) {
        return jVarFactory.get(queues().setStatusQueueManager(q.getQueueDescriptor(), s(runnerId)));
    }

    public jVar QueueSetStatusRecord(jVar q, jVar runnerId, jVar status) {
        return jVarFactory.get(queues().setStatusRecord(q.getQueueDescriptor(), s(runnerId), s(status)));
    }

    public jVar QueueClose(jVar q) {
        return bool(queues().close(q.getQueueDescriptor()));
    }

    // shared cache: the buckets of the cache factory (temn.cache.external.caching.provider), seen
    // by every session; the arguments sit where the session cache (jCache) takes them.

    private static final ConcurrentHashMap<String, ITAFJCache> SHARED_CACHES = new ConcurrentHashMap<>();

    private ITAFJCache sharedCache(jVar name) {
        // computeIfAbsent creates each named bucket once per process. If creation throws, nothing
        // is stored, and the next call tries again. The provider and the appserver mode come from
        // the session that creates the bucket.
        return SHARED_CACHES.computeIfAbsent(s(name), n -> {
            CacheParameters params = new CacheParameters(n);
            params.setCacheProvider(TAFJSystem.getInstance().getProperty(CacheConstants.KEY_PROP_CACHE_EXTERNAL_CACHING_PROVIDER,
                    CacheConstants.DEFAULT_EXTERNAL_CACHING_PROVIDER));
            params.setAppServerMode(session != null && session.isAppserverMode());
            params.setKeyClass(String.class);
            params.setValueClass(String.class);
            ITAFJCache cache = TAFJCacheFactory.getCache(params);
            if (cache == null) throw new IllegalStateException("Error getting shared cache: " + n);
            return cache;
        });
    }

    public jVar SharedCachePut(jVar name, jVar key, jVar value) {
        try {
            sharedCache(name).put(s(key), s(value));
            return bool(true);
        } catch (CacheException e) {
            logger.error("SharedCachePut " + s(name), e);
            return bool(false);
        }
    }

    public jVar SharedCacheGet(jVar name, jVar key) {
        Object o = sharedCache(name).get(s(key));
        return var(o == null ? "" : o.toString());
    }

    /** 1 when the key was there and is removed, else 0. */
    public jVar SharedCacheDelete(jVar name, jVar key) {
        try {
            return bool(sharedCache(name).remove(s(key)));
        } catch (CacheException e) {
            logger.error("SharedCacheDelete " + s(name), e);
            return bool(false);
        }
    }

    public jVar SharedCacheExists(jVar name, jVar key) {
        return bool(sharedCache(name).containsKey(s(key)));
    }

    public jVar SharedCacheClear(jVar name) {
        try {
            sharedCache(name).removeAll();
            return bool(true);
        } catch (CacheException e) {
            logger.error("SharedCacheClear " + s(name), e);
            return bool(false);
        }
    }

    /** Clears every shared bucket used in this process. */
    public jVar SharedCacheClearAll() {
        boolean ok = true;
        // Only buckets opened through this class in this process are cleared. A failing bucket
        // does not stop the others.
        for (ITAFJCache cache : SHARED_CACHES.values()) {
            try {
                cache.removeAll();
            } catch (CacheException e) {
                logger.error("SharedCacheClearAll " + cache.getName(), e);
                ok = false;
            }
        }
        return bool(ok);
    }

    /** The keys of a bucket joined with the divider. */
    public jVar SharedCacheKeyList(jVar name, jVar divider) {
        StringBuilder sb = new StringBuilder();
        for (Object k : sharedCache(name).keySet()) {
            // The divider goes between keys, never before the first.
            if (sb.length() > 0) sb.append(s(divider));
            sb.append(k);
        }
        return var(sb.toString());
    }

    // formatters

    /**
     * A MessageFormatter of the class named (through FormatterFactory); 1 with the formatter held
     * in the variable, or 0 with the error in field 2.
     */
    public jVar FORMATTERCREATE(jVar className) {
        jVar result = jVarFactory.get();
        FormatterFactory factory = new FormatterFactory();
        try {
            factory.init(s(className), null);
        } catch (Exception e) {
            logger.error("FORMATTERCREATE " + s(className), e);
            return jmsError(result, e.toString());
        }
        // The factory is held in the variable for FORMATTERSET and FORMATTERPROCESS.
        result.setObject(factory);
        result.set(true);
        return result;
    }

    /** Sets the incoming message (the request) of the formatter; returns it decoded. */
    public jVar FORMATTERSET(jVar formatter, jVar value) {
        if (!(formatter.getObject() instanceof FormatterFactory)) return var("");
        return var(((FormatterFactory) formatter.getObject()).decode(s(value)));
    }

    /** The response to the request set last, encoded by the formatter. */
    public jVar FORMATTERPROCESS(jVar formatter, jVar message) {
        if (!(formatter.getObject() instanceof FormatterFactory)) return var("");
        return var(((FormatterFactory) formatter.getObject()).encode(s(message)));
    }
}

package com.fendenor.tafj.runtime.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import org.junit.jupiter.api.Test;

/**
 * The BASIC built-in functions for strings, dynamic arrays, numbers, dates and
 * times, conversions and FMT. Dynamic arrays are written with ^ ] \ | for FM VM SM TM. The session
 * cannot be started in a test yet, so the functions run without one (precision 13, real clock).
 */
class jFunctionsTest {

    final jFunctions f = new jFunctions(null);

    static jVar v(Object o) {
        return jVarFactory.get(dyn(String.valueOf(o)));
    }

    static String dyn(String s) {
        return s.replace('^', jFunctions.FM).replace(']', jFunctions.VM).replace('\\', jFunctions.SM).replace('|', jFunctions.TM);
    }

    static String vis(Object o) {
        return String.valueOf(o).replace(jFunctions.FM, '^').replace(jFunctions.VM, ']').replace(jFunctions.SM, '\\')
                .replace(jFunctions.TM, '|');
    }

    @Test
    void stringsAndDynamicArrays() {
        // CHANGE(string, from, to, occurrences, start) and the CHANGE statement's field limit
        assertEquals("xbxb", vis(f.CHANGE(v("abab"), v("a"), v("x"))));
        assertEquals("abxbxb", vis(f.EREPLACE(v("ababab"), v("a"), v("x"), v(2), v(2))));
        assertEquals("a.b^x.y", vis(f.CHANGE(v("a.b^a.y"), v("a"), v("x"), v(0), v(0), 0, 0, 2)));
        // CONVERT: function form (string, from, to); statement form changes its third argument
        assertEquals("xYc", vis(f.CONVERT(v("abc"), v("ab"), v("xY"), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, false)));
        jVar target = v("a-b-c");
        f.CONVERT(v("-"), v(""), target, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, true);
        assertEquals("abc", vis(target));
        // FIELD with COL1/COL2 around the result; a field past the end is empty
        assertEquals("b*c", f.FIELD(v("a*b*c*d"), v("*"), 2, 2).toString());
        assertEquals(2, f.COL1());
        assertEquals(6, f.COL2());
        assertEquals("c", f.FIELD(v("a::b::c"), v("::"), 3).toString());
        assertEquals(8, f.COL2());
        assertEquals("", f.FIELD(v("a*b"), v("*"), 3).toString());
        assertEquals("b]y", vis(f.FIELDS(v("a.b]x.y"), v("."), 2, 1)));
        // TRIM: redundant spaces by default, then the typed forms
        assertEquals("a b", vis(f.TRIM(v("  a   b "))));
        assertEquals("a0b00", vis(f.TRIM(v("00a0b00"), v("0"), "L")));
        assertEquals("ab", vis(f.TRIM(v("-a-b-"), v("-"), "A")));
        assertEquals("  a", vis(f.TRIMB(v("  a  "))));
        // dynamic arrays
        assertEquals("b\\c", vis(f.EXTRACT(v("a^x]b\\c"), v(2), v(2))));
        assertEquals("a^new^b", vis(f.INSERT(v("a^b"), 2, 0, 0, v("new"))));
        assertEquals("a^c", vis(f.DELETE(v("a^b^c"), v(2))));
        assertEquals("3", vis(f.DCOUNT(v("a]b]c"), jFunctions.VM)));
        assertEquals("0", vis(f.DCOUNT(v(""), v(","))));
        assertEquals("a]b\\c|d", vis(f.LOWER(v("a^b]c\\d"))));
        assertEquals("a^b]c\\d", vis(f.RAISE(v("a]b\\c|d"))));
        assertEquals("a^b^c^d", vis(f.SORT(v("d]b^c\\a"))));
        assertEquals("the^quick^brown", vis(f.FOLD(v("the quick brown"), v(6))));
        assertEquals(5, f.INDEX(v("abcabc"), v("bc"), v(2)));
        assertEquals(0, f.INDEX(v("abc"), v("x"), v(1)));
        assertEquals("a-x]b-y", vis(f.SPLICE(v("a]b"), v("-"), v("x]y"))));
        // CHAR/SEQ map 254 to the runtime field mark and back
        assertEquals("^", vis(f.CHAR(254)));
        assertEquals("254", vis(f.SEQ(v("^"))));
        // patterns
        assertEquals("1", vis(f.MATCHES(v("AB-123"), v("2A'-'3N"))));
        assertEquals("0", vis(f.MATCHES(v("AB-12"), v("2A'-'3N"))));
        assertEquals("1", vis(f.MATCHES(v("x9"), v("3N]1A1N"))));
        assertEquals("123", vis(f.MATCHFIELD(v("AB123"), v("0A0N"), v(2))));
        // DECOMPRESS gives a text that was not compressed back as it stands
        assertEquals("QUJD", vis(f.deCompress(v("QUJD"))));
        // and a compressed text with line breaks whole
        assertEquals("a\r\nb\nc", f.deCompress(f.compress(v("a\r\nb\nc"))).toString());
    }

    @Test
    void numbers() {
        // MOD takes the divisor's sign, REM the dividend's
        assertEquals("2", vis(f.MOD(v(-7), v(3))));
        assertEquals("-1", vis(f.REM(v(-7), v(3))));
        assertEquals("0", vis(f.DIV(v(1), v(0))));
        assertEquals(-2, f.INT(v("-2.9")));
        assertEquals("2.35", vis(f.DROUND(v("2.345"), v(2))));
        assertEquals("FF", vis(f.DTX(v(255))));
        assertEquals("255", vis(f.XTD(v("ff"))));
        assertEquals(1.0, f.SIN(v(90)).doubleValue(), 1e-12);
        // SUM removes the lowest mark level
        assertEquals("3^7", vis(f.SUM(v("1]2^3]4"))));
        assertEquals("3", vis(f.SUM(v("1^2"))));
        assertEquals("9", vis(f.MAXIMUM(v("3]9^x^-1"))));
        // vector functions: a missing element is empty, REUSE repeats the last one
        assertEquals("11]2", vis(f.ADDS(v("1]2"), v(10))));
        assertEquals("11]12", vis(f.ADDS(v("1]2"), f.REUSE(v(10)))));
        assertEquals("1]0]1", vis(f.EQS(v("1]a]b"), v("1.0]b]b"))));
        assertEquals("1]0", vis(f.LTS(v("9]b"), v("10]a"))));
        assertEquals("y]n", vis(f.IFS(v("1]0"), v("y]y"), v("n]n"))));
        assertEquals("0", vis(f.BITSET(v(3))));
        assertEquals("1", vis(f.BITCHECK(v(3))));
        assertEquals("10", vis(f.BITAND(v(14), v(11))));
    }

    @Test
    void conversions() {
        // dates: day 0 is 31 Dec 1967
        assertEquals("31 DEC 1967", vis(f.OCONV(v(0), v("D"))));
        assertEquals("01/01/00", vis(f.OCONV(v(11689), v("D2/"))));
        assertEquals("25-12-2026", vis(f.OCONV(v(21544), v("D4-E"))));
        assertEquals("2026", vis(f.OCONV(v(21544), v("DY"))));
        assertEquals("DECEMBER", vis(f.OCONV(v(21544), v("DMA"))));
        assertEquals("5", vis(f.OCONV(v(21544), v("DW"))));
        assertEquals("FRIDAY", vis(f.OCONV(v(21544), v("DWA"))));
        assertEquals("4", vis(f.OCONV(v(21544), v("DQ"))));
        assertEquals("359", vis(f.OCONV(v(21544), v("DJ"))));
        assertEquals("11689", vis(f.ICONV(v("01 JAN 2000"), v("D"))));
        assertEquals("11689", vis(f.ICONV(v("20000101"), v("D"))));
        assertEquals("11689", vis(f.ICONV(v("1/1/2000"), v("D"))));
        assertEquals("11720", vis(f.ICONV(v("01/02/00"), v("D2/E"))));
        assertEquals("", vis(f.ICONV(v("31/02/2000"), v("D/E"))));
        // times
        assertEquals("12:34", vis(f.OCONV(v(45296), v("MT"))));
        assertEquals("12:34:56", vis(f.OCONV(v(45296), v("MTS"))));
        assertEquals("01:30PM", vis(f.OCONV(v(48600), v("MTH"))));
        assertEquals("48600", vis(f.ICONV(v("1:30PM"), v("MT"))));
        assertEquals("", vis(f.ICONV(v("25:00"), v("MT"))));
        // masked decimals
        assertEquals("1,234.56", vis(f.OCONV(v(123456), v("MD2,"))));
        assertEquals("12.35", vis(f.OCONV(v("1234.5"), v("MD22"))));
        assertEquals("1234.50CR", vis(f.OCONV(v(-123450), v("MD2C"))));
        assertEquals("", vis(f.OCONV(v(0), v("MD2Z"))));
        assertEquals("***12.34", vis(f.OCONV(v(1234), v("MR2*8"))));
        assertEquals("-123457", vis(f.ICONV(v("-1,234.567"), v("MD2"))));
        // character, hexadecimal, group, length, range, pattern and text codes
        assertEquals("ABC", vis(f.OCONV(v("aBc"), v("MCU"))));
        assertEquals("Hello World", vis(f.OCONV(v("hELLO wORLD"), v("MCT"))));
        assertEquals("12", vis(f.OCONV(v("a1b2"), v("MCN"))));
        assertEquals("12", vis(f.OCONV(v("a1b2"), v("MC/A"))));
        assertEquals("FF", vis(f.OCONV(v(255), v("MCDX"))));
        assertEquals("255", vis(f.ICONV(v("FF"), v("MCDX"))));
        assertEquals("4142", vis(f.OCONV(v("AB"), v("MX"))));
        assertEquals("AB", vis(f.ICONV(v("4142"), v("MX"))));
        assertEquals("b.c", vis(f.OCONV(v("a.b.c.d"), v("G1.2"))));
        assertEquals("", vis(f.OCONV(v("abcd"), v("L3"))));
        assertEquals("25", vis(f.OCONV(v(25), v("R1,10;20,30"))));
        assertEquals("", vis(f.OCONV(v(15), v("R1,10"))));
        assertEquals("A1", vis(f.OCONV(v("A1"), v("P(1A1N)"))));
        assertEquals("bcd", vis(f.OCONV(v("abcdef"), v("T2,3"))));
        // several codes separated by value marks apply in turn
        assertEquals("12/25/2026", vis(f.OCONV(f.ICONV(v("25 DEC 2026"), v("D")), v("D4/"))));
        assertEquals("A]C", vis(f.OCONVS(v("ab]cd"), v("MCU]T1"))));
    }

    @Test
    void fmt() {
        assertEquals("ab   ", vis(f.FMT(v("ab"), v("5L"))));
        assertEquals("   ab", vis(f.FMT(v("ab"), v("5R"))));
        assertEquals("000ab", vis(f.FMT(v("ab"), v("5'0'R"))));
        assertEquals(" ab  ", vis(f.FMT(v("ab"), v("5C"))));
        assertEquals("1234.57", vis(f.FMT(v("1234.567"), v("R2"))));
        assertEquals("1,234,567.00", vis(f.FMT(v(1234567), v("R2,"))));
        assertEquals("  $1,234.50", vis(f.FMT(v("1234.5"), v("R2,$#11"))));
        assertEquals("00042", vis(f.FMT(v(42), v("R%5"))));
        assertEquals("012-345", vis(f.FMT(v("012345"), v("L###-###"))));
        // text longer than the width is folded into text-mark separated lines
        assertEquals("abc|de ", vis(f.FMT(v("abcde"), v("3L"))));
        assertEquals("12/25/2026", vis(f.FMT(v(21544), v("D4/"))));
        assertEquals("a ]bc", vis(f.FMTS(v("a]bc"), v("2L"))));
    }

    @Test
    void datesAndTimestamps() {
        // 01:00 on internal day 0 in UTC is 732 days and 23 hours before the epoch
        jVar ts = f.MAKETIMESTAMP(v(0), v(3600), v("UTC"));
        assertEquals(-63241200L, ts.toBigDecimal().longValue());
        assertEquals("0", vis(f.LOCALDATE(ts, v("UTC"))));
        assertEquals("3600", vis(f.LOCALTIME(ts, v("UTC"))));
        assertEquals("-1", vis(f.LOCALDATE(ts, v("America/New_York"))));
        jVar later = f.CHANGETIMESTAMP(ts, v("0^1^0^2^3"));
        assertEquals("0^0^0^33^3^0^0^0", vis(f.TIMEDIFF(later, ts, v(0))));
        assertEquals("0^1^0^2^3^0^0^0", vis(f.TIMEDIFF(later, ts, v(1))));
        assertTrue(vis(f.TIMEDATE()).matches("\\d\\d:\\d\\d:\\d\\d \\d\\d [A-Z]{3} \\d{4}"));
        assertEquals(f.DATE(), Long.parseLong(vis(f.LOCALDATE(f.TIMESTAMP(), v("")))));
    }
}

/*
 * Defines the contract for a runtime variable value. Its members set a value from, and read it
 * back as, text, numbers, booleans, character arrays and dynamic arrays, and let the value carry a
 * file descriptor, a select list, a queue descriptor and a cache slot index. Only
 * getReferenceString has a body, and it works purely from toString and intValue, so any
 * implementation that supplies those two gets substring reads without further code. ZERO and ONE
 * are shared constants reachable through the interface itself.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.runtime.functions.jJobQueue;

import java.math.RoundingMode;

public interface jVar extends Cloneable {
    jVar getAVar(int index, boolean create);

    void setCacheIndex(int cacheIndex);

    int getCacheIndex();

    void assignDynArrayFromSL(jSelectList selectList, boolean flag);

    void setName(String name);

    void dumpVar(StringBuilder builder);

    String getName();

    /**
     * Redeclared here because Object.clone is protected and Cloneable declares no methods; listing
     * it in the interface makes clone callable as a public method through any jVar reference.
     */
    Object clone();

    jVar append(jVar value);

    jVar append(String value);

    jVar append(char[] value);

    jVar append(char value);

    /**
     * Appends to this variable, as append does, and returns it.
     */
    jVar concat(jVar value);

    jVar concat(String value);

    jVar concat(char[] value);

    jVar concat(CharArray value);

    jVar concat(char value);

    jVar concat(long value);

    jVar concat(PreciseDecimal value);

    char getFirstChar();

    void mat();

    void unmat();

    void setIsNumeric(boolean numeric);

    long count(char value);

    long count(jVar value);

    boolean getNeedCommonInit();

    void setNeedCommonInit(boolean needCommonInit);

    void setIsCommon();

    PreciseDecimal toBigDecimal(int precision);

    jVar makePreciseInternal(int precision);

    jVar makePreciseInternal(int precision, RoundingMode roundingMode);

    boolean IsReuse();

    boolean isNull();

    boolean isAssigned();

    void setReuse(boolean reuse);

    boolean getReuse();

    char[] READNEXT();

    boolean equals(jVar other, int mode);

    boolean equals(String other);

    boolean equals(char[] other, int offset, int length);

    boolean hasArray();

    jVar[] cloneArray();

    boolean isInt();

    boolean IsNumeric();

    CommonTracker getCommonTracker();

    void set(int[] value);

    void set(DynArray value);

    boolean isFromCache();

    int intValue();

    void set(char value);

    void set(long value);

    void set(long value, jPosition position);

    void set(PreciseDecimal value);

    void set(PreciseDecimal value, jPosition position);

    void set(boolean value);

    void set(boolean value, jPosition position);

    void set(String value);

    void setAsArray(String value);

    void setNoTrack(String value);

    void setRef(CharArray value);

    void set(CharArray value);

    void set(double value, jPosition position);

    void set(Object value, jPosition position);

    jVar set(jVar value);

    String getFileName();

    void setFileDescriptor(jTable table, jVar fileName, String name);

    void setFileDescriptor(jTable table, String fileName, String name);

    jTable getFileDescriptor();

    jSelectList getSelectList();

    void setSelectList(jSelectList selectList, boolean bCopy);

    void setSelectList(jSelectList selectList, boolean bCopy, boolean notReadListable);

    void setQueueDescriptor(jJobQueue queue);

    jJobQueue getQueueDescriptor();

    int length();

    DynArray getDynArray();

    /**
     * getReferenceString takes its text from this method, so the substring it returns is cut from
     * whatever text an implementation renders here.
     */
    @Override
    String toString();

    /**
     * The substring x[position, length] that generated code reads: length characters from the
     * one-based position; a negative position counts from the end, so x[-3,3] is the last three.
     */
    default String getReferenceString(Object position, Object length) {
        String s = toString();
        // A position that is neither a Number nor a jVar, null included, counts as 0, which the
        // start calculation turns into the first character. A Double is truncated by intValue, so
        // 2.7 reads as 2, and a long outside int range is narrowed.
        int p = position instanceof Number ? ((Number) position).intValue() : position instanceof jVar ? ((jVar) position).intValue() : 0;
        // A length of any other type, null included, becomes 0, so the method then returns an
        // empty string.
        int l = length instanceof Number ? ((Number) length).intValue() : length instanceof jVar ? ((jVar) length).intValue() : 0;
        // Worked example for "HELLO" (length 5): position -3 gives start 5 - 3 = 2; position -10
        // gives -5, clamped to 0; position 0 and position 1 both give start 0.
        int start = p < 0 ? Math.max(0, s.length() + p) : Math.max(0, p - 1);
        // An empty source string, a non-positive length or a start at or past the end all stop
        // here, so substring is never called with a start beyond the text.
        if (l <= 0 || start >= s.length()) {
            return "";
        }
        // The end is clipped to the text length. On "HELLO", position 4 with length 10 gives start
        // 3 and end min(5, 13) = 5, returning "LO"; position -3 with length 3 returns "LLO".
        return s.substring(start, Math.min(s.length(), start + l));
    }

    jVarImpl getImpl();

    String toExternalString();

    String toExternalString(String conversion);

    String toExternalString(String conversion, String option);

    jVar[] getArrayRef();

    CharArray getCharArrayRefX();

    CharArray getCharArrayRefX(boolean flag);

    CharArray toCharArray();

    byte[] toByteArray();

    byte[] toSingleByteArray();

    int toInt();

    long toLong();

    boolean isZero();

    boolean IsCommon();

    @Deprecated
    double doubleValue();

    int CompareToZero();

    PreciseDecimal toBigDecimal();

    boolean toBoolean(int mode);

    boolean toBoolean();

    jVar DELETE_STMT(int field, int value, int subValue);

    void INS_BEFORE(int field, int value, int subValue, jVar insert);

    void set(int field, int value, int subValue, Object content, jPosition position);

    void dec();

    long decPost();

    long decPre();

    void dec(long amount);

    void dec(PreciseDecimal amount);

    void inc();

    long incPost();

    long incPre();

    void inc(long amount);

    void inc(jVar amount);

    int dCount(char[] delimiter);

    int dCount(char delimiter);

    void setObject(Object object);

    Object getObject();

    void setObject2(Object object);

    Object getObject2();

    jVar aGet(int[] indexes);

    jVar aGet(int[] indexes, boolean flag);

    void aDim(int[] dimensions);

    int aSize();

    void CLEAR();

    boolean release();

    void reset();

    boolean isConstant();

    jVarData get_data();

    PreciseDecimal get_doubleValue();

    long get_longValue();

    boolean get_longAccurate();

    void set_longNotAccurate();

    byte get_nIsNumeric();

    boolean get_stringAccurate();

    boolean makeStringAccurate();

    boolean makeLongAccurate();

    void createData();

    void assign();

    byte[] serialize() throws Exception;

    String binDump();

    void binDump(StringBuilder builder);

    boolean containsData();

    void setAscii(boolean ascii);

    boolean isAscii();

    /**
     * Interface fields are implicitly public, static and final, so each of these two instances is
     * created once and shared by every caller that references jVar.ZERO or jVar.ONE.
     */
    PreciseDecimal ZERO = new PreciseDecimal(0);
    PreciseDecimal ONE = new PreciseDecimal(1);
}

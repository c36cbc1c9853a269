/*
 * Holds a fixed text in a private jVarImpl and answers every read (length, conversions,
 * comparisons, extraction, external and binary forms) by forwarding to it. Any call that would
 * change the contents throws ForbiddenModificationException, while flag and bookkeeping setters
 * return quietly, so general runtime code can call them on any jVar without a failure. Operations
 * whose result is a changed value, such as makePreciseInternal, work on a clone of the wrapped
 * instance and leave this object untouched. clone returns the same object, getImpl returns null,
 * and isConstant reports true, which is how callers can tell this value apart from a writable
 * variable.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.exception.ForbiddenModificationException;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.runtime.functions.jJobQueue;

import java.math.RoundingMode;

/**
 * An immutable string value, the string counterpart of jVarConstInt, handed out by
 * jVarConstFactory.get(String). Reads go to a private jVarImpl holding the text; mutators throw
 * ForbiddenModificationException and metadata setters are silent no-ops, as in jVarConstInt.
 */
public class jVarConstString implements jVar {

    /**
     * The object's only state: it is written once in the constructor and is the target of every
     * delegated read below.
     */
    private final jVarImpl _var;

    public jVarConstString(String str) {
        // The text goes in through the wrapped instance's own set. This is the only write it ever
        // receives, since this class's set(String) throws.
        _var = new jVarImpl(-1);
        _var.set(str);
    }

    @Override
    public jVar getAVar(int index, boolean create) {
        return _var.getAVar(index, create);
    }

    /**
     * Writing a cache index is refused, while getCacheIndex reports a fixed -1 whatever the
     * wrapped instance holds.
     */
    @Override
    public void setCacheIndex(int cacheIndex) {
        throw new ForbiddenModificationException();
    }

    @Override
    public int getCacheIndex() {
        return -1;
    }

    @Override
    public void assignDynArrayFromSL(jSelectList selectList, boolean flag) {
        throw new ForbiddenModificationException();
    }

    /**
     * The name is ignored, so getName keeps returning whatever name the wrapped instance already
     * has.
     */
    @Override
    public void setName(String name) {
        // NO OP
    }

    @Override
    public void dumpVar(StringBuilder builder) {
        // The "ConstString(" prefix marks the value as a constant in a dump, unlike serialize and
        // binDump, which pass the wrapped output through unchanged.
        builder.append("ConstString(").append(_var.toString()).append(")\n");// NO I18N
    }

    @Override
    public String getName() {
        return _var.getName();
    }

    /**
     * Returning the same object works because nothing can change it, so every "copy" shares this
     * one instance.
     */
    public Object clone() {
        return this;
    }

    /**
     * Every append and concat overload, down to concat(PreciseDecimal), throws instead of
     * producing a result.
     */
    @Override
    public jVar append(jVar value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jVar append(String value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jVar append(char[] value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jVar append(char value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jVar concat(jVar value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jVar concat(String value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jVar concat(char[] value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jVar concat(CharArray value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jVar concat(char value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jVar concat(long value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jVar concat(PreciseDecimal value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public char getFirstChar() {
        return _var.getFirstChar();
    }

    /**
     * mat and unmat do nothing, so array setup calls on a constant leave its text as it is.
     */
    @Override
    public void mat() {
        // NO OP
    }

    @Override
    public void unmat() {
        // NO OP
    }

    @Override
    public void setIsNumeric(boolean numeric) {
        // NO OP
    }

    @Override
    public long count(char value) {
        return _var.count(value);
    }

    @Override
    public long count(jVar value) {
        return _var.count(value);
    }

    /**
     * The flag read comes from the wrapped instance; setNeedCommonInit below ignores writes, so
     * the flag keeps the value the wrapped instance started with.
     */
    @Override
    public boolean getNeedCommonInit() {
        return _var.getNeedCommonInit();
    }

    @Override
    public void setNeedCommonInit(boolean needCommonInit) {
        // NO OP
    }

    /**
     * Unlike the neighbouring flag setters, which are ignored, marking a constant as common
     * throws.
     */
    @Override
    public void setIsCommon() {
        throw new ForbiddenModificationException();
    }

    @Override
    public PreciseDecimal toBigDecimal(int precision) {
        return _var.toBigDecimal(precision);
    }

    /**
     * The wrapped instance is cloned and the clone is rounded and returned, so this constant still
     * reads its original text afterwards.
     */
    @Override
    public jVar makePreciseInternal(int precision) {
        return ((jVar) _var.clone()).makePreciseInternal(precision);
    }

    @Override
    public jVar makePreciseInternal(int precision, RoundingMode roundingMode) {
        return ((jVar) _var.clone()).makePreciseInternal(precision, roundingMode);
    }

    @Override
    public boolean IsReuse() {
        return _var.IsReuse();
    }

    @Override
    public boolean isNull() {
        return _var.isNull();
    }

    @Override
    public boolean isAssigned() {
        return _var.isAssigned();
    }

    /**
     * Reuse requests are dropped; getReuse reports the wrapped instance's own flag.
     */
    @Override
    public void setReuse(boolean reuse) {
        // NO OP
    }

    @Override
    public boolean getReuse() {
        return _var.getReuse();
    }

    @Override
    public char[] READNEXT() {
        return _var.READNEXT();
    }

    @Override
    public boolean equals(jVar other, int mode) {
        return _var.equals(other, mode);
    }

    @Override
    public boolean equals(String other) {
        return _var.equals(other);
    }

    @Override
    public boolean equals(char[] other, int offset, int length) {
        return _var.equals(other, offset, length);
    }

    @Override
    public boolean hasArray() {
        return _var.hasArray();
    }

    @Override
    public jVar[] cloneArray() {
        return _var.cloneArray();
    }

    @Override
    public boolean isInt() {
        return _var.isInt();
    }

    @Override
    public boolean IsNumeric() {
        return _var.IsNumeric();
    }

    @Override
    public CommonTracker getCommonTracker() {
        return _var.getCommonTracker();
    }

    /**
     * Every set overload, whether scalar, positioned, string, CharArray, DynArray or jVar, throws,
     * so an assignment to a constant fails loudly.
     */
    @Override
    public void set(int[] value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void set(DynArray value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public boolean isFromCache() {
        return _var.isFromCache();
    }

    @Override
    public int intValue() {
        return _var.intValue();
    }

    @Override
    public void set(char value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void set(long value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void set(long value, jPosition position) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void set(PreciseDecimal value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void set(PreciseDecimal value, jPosition position) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void set(boolean value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void set(boolean value, jPosition position) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void set(String value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void setAsArray(String value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void setNoTrack(String value) {
        throw new ForbiddenModificationException();
    }

    /**
     * setRef is a silent no-op, while set(CharArray) just below throws. Binding a reference raises
     * no error, but the value stays unchanged.
     */
    @Override
    public void setRef(CharArray value) {
        // NO OP
    }

    @Override
    public void set(CharArray value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void set(double value, jPosition position) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void set(Object value, jPosition position) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jVar set(jVar value) {
        throw new ForbiddenModificationException();
    }

    @Override
    public String getFileName() {
        return _var.getFileName();
    }

    /**
     * Both setFileDescriptor forms throw, while getFileDescriptor and getFileName pass through to
     * the wrapped instance.
     */
    @Override
    public void setFileDescriptor(jTable table, jVar fileName, String name) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void setFileDescriptor(jTable table, String fileName, String name) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jTable getFileDescriptor() {
        return _var.getFileDescriptor();
    }

    @Override
    public jSelectList getSelectList() {
        return _var.getSelectList();
    }

    /**
     * Both setSelectList forms are ignored rather than refused; getSelectList still reports the
     * wrapped instance's list.
     */
    @Override
    public void setSelectList(jSelectList selectList, boolean bCopy) {
        // NO OP
    }

    @Override
    public void setSelectList(jSelectList selectList, boolean bCopy, boolean notReadListable) {
        // NO OP
    }

    /**
     * Attaching a job queue throws; getQueueDescriptor only reads.
     */
    @Override
    public void setQueueDescriptor(jJobQueue queue) {
        throw new ForbiddenModificationException();
    }

    @Override
    public jJobQueue getQueueDescriptor() {
        return _var.getQueueDescriptor();
    }

    @Override
    public int length() {
        return _var.length();
    }

    @Override
    public DynArray getDynArray() {
        return _var.getDynArray();
    }

    public String toString() {
        return _var.toString();
    }

    /**
     * Returns null instead of the wrapped instance, so a caller that fetches the impl to write
     * through it gets no target and must handle null.
     */
    @Override
    public jVarImpl getImpl() {
        return null;
    }

    @Override
    public String toExternalString() {
        return _var.toExternalString();
    }

    @Override
    public String toExternalString(String conversion) {
        return _var.toExternalString(conversion);
    }

    @Override
    public String toExternalString(String conversion, String option) {
        return _var.toExternalString(conversion, option);
    }

    @Override
    public jVar[] getArrayRef() {
        return _var.getArrayRef();
    }

    @Override
    public CharArray getCharArrayRefX() {
        return _var.getCharArrayRefX();
    }

    @Override
    public CharArray getCharArrayRefX(boolean flag) {
        return _var.getCharArrayRefX(flag);
    }

    @Override
    public CharArray toCharArray() {
        return _var.toCharArray();
    }

    @Override
    public byte[] toByteArray() {
        return _var.toByteArray();
    }

    @Override
    public byte[] toSingleByteArray() {
        return _var.toSingleByteArray();
    }

    @Override
    public int toInt() {
        return _var.toInt();
    }

    @Override
    public long toLong() {
        return _var.toLong();
    }

    @Override
    public boolean isZero() {
        return _var.isZero();
    }

    @Override
    public boolean IsCommon() {
        return _var.IsCommon();
    }

    @Override
    public double doubleValue() {
        return _var.doubleValue();
    }

    @Override
    public int CompareToZero() {
        return _var.CompareToZero();
    }

    @Override
    public PreciseDecimal toBigDecimal() {
        return _var.toBigDecimal();
    }

    @Override
    public boolean toBoolean(int mode) {
        return _var.toBoolean(mode);
    }

    @Override
    public boolean toBoolean() {
        return _var.toBoolean();
    }

    /**
     * Structural edits throw: DELETE_STMT, INS_BEFORE and the field/value/sub-value set.
     */
    @Override
    public jVar DELETE_STMT(int field, int value, int subValue) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void INS_BEFORE(int field, int value, int subValue, jVar insert) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void set(int field, int value, int subValue, Object content, jPosition position) {
        throw new ForbiddenModificationException();
    }

    /**
     * Each dec and inc form throws, including decPost, decPre, incPost and incPre, so none of them
     * returns a value.
     */
    @Override
    public void dec() {
        throw new ForbiddenModificationException();
    }

    @Override
    public long decPost() {
        throw new ForbiddenModificationException();
    }

    @Override
    public long decPre() {
        throw new ForbiddenModificationException();
    }

    @Override
    public void dec(long amount) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void dec(PreciseDecimal amount) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void inc() {
        throw new ForbiddenModificationException();
    }

    @Override
    public long incPost() {
        throw new ForbiddenModificationException();
    }

    @Override
    public long incPre() {
        throw new ForbiddenModificationException();
    }

    @Override
    public void inc(long amount) {
        throw new ForbiddenModificationException();
    }

    @Override
    public void inc(jVar amount) {
        throw new ForbiddenModificationException();
    }

    /**
     * Delimiter counts come from the wrapped text; for example, dCount on "A]B]C" with ']' is
     * whatever the wrapped instance reports for that text.
     */
    @Override
    public int dCount(char[] delimiter) {
        return _var.dCount(delimiter);
    }

    @Override
    public int dCount(char delimiter) {
        return _var.dCount(delimiter);
    }

    /**
     * setObject and setObject2 are ignored; getObject and getObject2 return what the wrapped
     * instance holds.
     */
    @Override
    public void setObject(Object object) {
        // NO OP
    }

    @Override
    public Object getObject() {
        return _var.getObject();
    }

    @Override
    public void setObject2(Object object) {
        // NO OP
    }

    @Override
    public Object getObject2() {
        return _var.getObject2();
    }

    @Override
    public jVar aGet(int[] indexes) {
        return _var.aGet(indexes);
    }

    @Override
    public jVar aGet(int[] indexes, boolean flag) {
        return _var.aGet(indexes, flag);
    }

    /**
     * Redimensioning throws, while aGet and aSize only read the wrapped instance's array.
     */
    @Override
    public void aDim(int[] dimensions) {
        throw new ForbiddenModificationException();
    }

    @Override
    public int aSize() {
        return _var.aSize();
    }

    /**
     * CLEAR, release and reset all throw, so release never returns true or false for a constant.
     */
    @Override
    public void CLEAR() {
        throw new ForbiddenModificationException();
    }

    @Override
    public boolean release() {
        throw new ForbiddenModificationException();
    }

    @Override
    public void reset() {
        throw new ForbiddenModificationException();
    }

    /**
     * A fixed true, independent of the wrapped instance, so any caller can detect a constant
     * before trying to change it.
     */
    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public jVarData get_data() {
        return _var.get_data();
    }

    @Override
    public PreciseDecimal get_doubleValue() {
        return _var.get_doubleValue();
    }

    @Override
    public long get_longValue() {
        return _var.get_longValue();
    }

    @Override
    public boolean get_longAccurate() {
        return _var.get_longAccurate();
    }

    /**
     * Marking the long form inaccurate throws, but makeStringAccurate and makeLongAccurate below
     * are forwarded to the wrapped instance rather than blocked.
     */
    @Override
    public void set_longNotAccurate() {
        throw new ForbiddenModificationException();
    }

    @Override
    public byte get_nIsNumeric() {
        return _var.get_nIsNumeric();
    }

    @Override
    public boolean get_stringAccurate() {
        return _var.get_stringAccurate();
    }

    @Override
    public boolean makeStringAccurate() {
        return _var.makeStringAccurate();
    }

    @Override
    public boolean makeLongAccurate() {
        return _var.makeLongAccurate();
    }

    /**
     * createData and assign do nothing. Running the usual initialisation on a constant neither
     * fails nor alters it.
     */
    @Override
    public void createData() {
        // NO OP
    }

    @Override
    public void assign() {
        // NO OP
    }

    @Override
    public byte[] serialize() throws Exception {
        return _var.serialize();
    }

    @Override
    public String binDump() {
        return _var.binDump();
    }

    @Override
    public void binDump(StringBuilder builder) {
        _var.binDump(builder);
    }

    @Override
    public boolean containsData() {
        return _var.containsData();
    }

    /**
     * The ASCII flag cannot be set; isAscii reports the wrapped instance's flag.
     */
    @Override
    public void setAscii(boolean ascii) {
        // NO OP
    }

    @Override
    public boolean isAscii() {
        return _var.isAscii();
    }

}

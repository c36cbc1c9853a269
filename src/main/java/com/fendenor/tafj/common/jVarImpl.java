/*
 * Implements a mutable runtime variable that holds either a native long or character text kept in
 * a jVarData, and converts between the two only when asked. The flags _longAccurate and
 * _stringAccurate record which form is current. makeLongAccurate and makeStringAccurate rebuild
 * the other form on demand, and _nIsNumeric caches the result of numeric checks. The same jVarData
 * can also carry a select list, a file or queue descriptor, attached objects such as JSON, and an
 * array of element variables built by aDim and read through aGet. Assignment paths clear the state
 * the new value replaces, reset the flags and call assign() to rewind iteration state.
 */
package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.runtime.functions.jJobQueue;

import static com.fendenor.tafj.common.jVarConstInt.pow10;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.RoundingMode;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances are built through the protected constructors, which take a cacheIndex. A non-negative
 * index marks a cached variable, and that fact is passed as a flag to every jVarData and DynArray
 * reset below.
 */
public class jVarImpl implements Cloneable, Serializable, jVar {
	private static final long serialVersionUID = -2757441818037311557L;
	/**
	 * Set only by setIsCommon and never cleared in this class. While it is true, release() refuses
	 * to reset the variable.
	 */
	private boolean _bIsCommon = false;
    final static Logger logger = LoggerFactory.getLogger("RUNTIME");
    /**
     * Tri-state cache for _nIsNumeric. DONT_KNOW means the next IsNumeric call rescans the text.
     * The code below writes -TRUE, which has the same value as FALSE.
     */
    protected static final byte DONT_KNOW = 0;
    private final static byte TRUE = 1;
    private static final byte FALSE = -1;
    private static final int NULL_INT = Integer.MIN_VALUE;
    /**
     * Stays null until a value needs text, an array, a descriptor or an object. Many getters
     * allocate it on first use, so reading a variable can allocate.
     */
    private jVarData _data = null;

    /**
     * Holds DONT_KNOW, TRUE or -TRUE. Every text assignment resets it to DONT_KNOW, and long
     * assignments set it to TRUE.
     */
    private byte _nIsNumeric = 0;
    private boolean _assigned = false;
    /**
     * When true, _data._da (or an empty string if _data is null) is the current text. The initial
     * state has both this flag and _longAccurate set, which stands for the empty unassigned value.
     */
    private boolean _stringAccurate = true;
    private boolean _bReuse = false;
    /**
     * Set only by set(String) when given null; the content is left as it was. reset() clears the
     * flag.
     */
    private boolean _isNull = false;
    private boolean _needCommonInit = false;
    /**
     * Meaningful only while _longAccurate is true. A stale value can remain here after a text
     * assignment, so read it through makeLongAccurate or toLong.
     */
    private long _longValue = 0;
    private boolean _longAccurate = true;

    /**
     * Set by aDim and setArrayRef, copied by set(jVarImpl), and cleared by reset(). aSize prefers
     * _dimension[0] + 1 over the real array length.
     */
    private int[] _dimension;

    public boolean isConstant() {
        return false;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public final void setName(String sName) {
        // do nothing
    }

    public String getName() {
        return "N/A";
    }

    public final boolean IsCommon() {
        return _bIsCommon;
    }

    /**
     * @return the _aArray
     */
    public final jVar[] getArrayRef() {
        // Returns the internal element array itself, so writes through it change this variable.
        // The loops below treat slot 0 as outside the user-visible range and start at 1.
        if (_data == null)
            return null;
        return _data._aArray;
    }

    /**
     * @param array the _aArray to set
     */
    public final void setArrayRef(jVar[] array) {
        if (_data == null)
            _data = new jVarData();
        _data._aArray = array;
        // The dimension excludes slot 0. For example, an 11-slot array records {10}, and aSize
        // then reports 11.
        _dimension = new int[] { array.length - 1 };
    }

    /**
     * While the long is current, the result is the first character of its decimal text. For
     * example, -42 gives '-', and the untouched initial state gives '0' because _longAccurate
     * starts true. Returns char 0 when no data exists.
     */
    public char getFirstChar() {
        if (_longAccurate)
            return (String.valueOf(_longValue)).charAt(0);
        if (_data == null)
            return 0;
        return _data._da.getFirstChar();
    }

    /**
     * The counter only rises when a non-empty array exists. aDim returns at once while the counter
     * is above zero, so redimensioning is blocked between mat and unmat.
     */
    public final void mat() {
        if (_data != null && _data._aArray != null && _data._aArray.length > 0) {
            ++_data._nMATCounter;
        }
    }

    /**
     * Decrements without checking for an array. Keeping mat and unmat balanced is what lets aDim
     * work again.
     */
    public final void unmat() {
        if (_data != null) {
            --_data._nMATCounter;
        }
    }

    public boolean isAssigned() {
        return _assigned;
    }

    /**
     * Rewinds the dynamic array's remove pointers and the select list cursor, so the next
     * iteration over the new value starts at its beginning.
     */
    public final void assign() {
        if (_data != null) {
            _data._da.resetRemovePtrs();
            if (_data.selectList != null)
                _data.selectList.reset();
        }
        _assigned = true;
    }

    /**
     * @deprecated
     */
    public boolean isLinkable() {
        // With no data there is nothing to share, so the variable reports itself linkable. An
        // attached select list or a pending position in the dynamic array (hasNext) makes it
        // non-linkable.
        if (_data == null)
            return true;
        // if select_list is set return
        if (_data.selectList != null)
            return false;
        if (_data._da.hasNext())
            return false;
        return true;
    }

    /**
     * Writes TRUE or -TRUE directly, which skips IsNumeric's scan. It never restores DONT_KNOW.
     */
    public final void setIsNumeric(boolean bStatus) {
        if (bStatus)
            _nIsNumeric = 1;
        else
            _nIsNumeric = -1;
    }

    /**
     * Internal use only
     * 
     * @param value
     */
    private void setValue(String value) {
        // assign() runs first so iteration state is rewound even when the text does not change.
        // The select list is emptied and detached, and a JSON value is dropped so toString stops
        // returning it in place of the new text.
        assign();
        if (_data != null) {
            if (_data.selectList != null) {
                _data.selectList.emptyIt();
                _data.selectList = null;
            }
            if (_data.object != null && (_data.object instanceof JSONObject || _data.object instanceof JSONArray)) {
                _data.object = null;
            }
        }
        // _data is only created for non-empty text, so set("") on a fresh variable keeps _data
        // null and toString returns "".
        if (_data != null) {
            _data._da.set(value);
        } else if (value != null && value.length() > 0) {
            _data = new jVarData();
            _data._da.set(value);
        }
    }

    /**
     * byRef is forwarded to DynArray.set. setRef and the positional paths pass true, and
     * set(CharArray) passes false. A null value empties the existing dynamic array rather than
     * discarding _data.
     */
    protected void setValue(CharArray value, boolean byRef) {
        assign();
        if (_data != null) {
            if (_data.selectList != null) {
                _data.selectList.emptyIt();
                _data.selectList = null;
            }
            if (_data.object != null && (_data.object instanceof JSONObject || _data.object instanceof JSONArray))
                _data.object = null;
        }
        if (value == null) {
            // The cache flag (cacheIndex >= 0) lets the dynamic array reset in the way it uses for
            // cached variables.
            if (_data != null) _data._da.reset(cacheIndex >= 0, 0);
        } else {
            if (_data == null)
                _data = new jVarData();
            _data._da.set(value, byRef);
        }

    }

    /**
     * Read by aDim. When true, a newly created one-dimensional array has every slot, including
     * slot 0, filled from the tracker's getAVar(i, true).
     */
    public final boolean getNeedCommonInit() {
        return _needCommonInit;
    }

    public final void setNeedCommonInit(boolean bNeed) {
        _needCommonInit = bNeed;
    }

    @Override
    public final void setIsCommon() {
        _bIsCommon = true;
    }

    public final boolean IsReuse() {
        return _bReuse;
    }

    public final boolean isNull() {
        return _isNull;
    }

    /**
     * @param bReuse
     *            The _bReuse to set.
     */
    public final void setReuse(boolean bReuse) {
        _bReuse = bReuse;
    }

    public final boolean getReuse() {
        return _bReuse;
    }

    /**
     * Uses the field mark as the separator. It returns null when no select list is attached, which
     * lets callers detect the end of the list.
     */
    public final char[] READNEXT() {
        return READNEXT(ConstantsBasic.FM);
    }

    /**
     * Writes the flags in the same order as writeObject, except that _data is written as the byte
     * result of jVarData.serialize. Readers must consume the fields in exactly this order.
     */
    public byte[] serialize() throws Exception {
        // Create the output stream.
        ByteArrayOutputStream ostr = new ByteArrayOutputStream();

        ObjectOutputStream oos = new ObjectOutputStream(ostr);

        // Serialize this object.
        oos.writeByte(_nIsNumeric);
        oos.writeBoolean(_assigned);
        oos.writeBoolean(_bReuse);
        oos.writeBoolean(_longAccurate);
        oos.writeBoolean(_stringAccurate);
        oos.writeBoolean(_needCommonInit);
        oos.writeLong(_longValue);
        oos.writeObject(_data != null ? _data.serialize() : null);
        oos.writeObject(_dimension);
        byte[] bytes = ostr.toByteArray();
        oos.close();
        ostr.close();
        return bytes;
    }

    /**
     * Custom serialization that skips defaultWriteObject. _isNull, _bIsCommon, _isAscii and
     * cacheIndex are not written, so a deserialized instance keeps the JVM default for the
     * booleans.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeByte(_nIsNumeric);
        out.writeBoolean(_assigned);
        out.writeBoolean(_bReuse);
        out.writeBoolean(_longAccurate);
        out.writeBoolean(_stringAccurate);
        out.writeBoolean(_needCommonInit);
        out.writeLong(_longValue);
        // writeUnshared gives each deserialized variable its own jVarData and dimension array
        // instead of a back-reference to one already read in the same stream.
        out.writeUnshared(_data);
        out.writeUnshared(_dimension);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        _nIsNumeric = in.readByte();
        _assigned = in.readBoolean();
        _bReuse = in.readBoolean();
        _longAccurate = in.readBoolean();
        _stringAccurate = in.readBoolean();
        _needCommonInit = in.readBoolean();
        _longValue = in.readLong();
        // The reads must mirror writeObject's order exactly: one byte, five booleans, one long,
        // then the two unshared objects.
        _data = (jVarData) in.readUnshared();
        _dimension = (int[]) in.readUnshared();
        // A deserialized variable does not belong to any cache, so its resets take the non-cached
        // path.
        cacheIndex = -1;

    }

    /**
     * Public Methods Supporting Native Functions
     * */

    /**
     * Internal use only
     * */
    private char[] READNEXT(char fm) {
        // Delegates to the attached select list; the fm argument does not affect the result.
        if (_data.selectList != null) {
            return _data.selectList.READNEXT();
        }
        return null;
    }

    /**
     * 
     * @param value
     * @return jVar of given value
     */
    private jVar toVar(Object value) {

        if (value == null)
            return null;

        if (value instanceof jVar)
            return (jVar) value;

        if (value instanceof String) {
            return jVarFactory.get((String) value);
        }
        if (value instanceof char[]) {
            return jVarFactory.get((char[]) value);
        }
        if (value instanceof CharArray) {
            return jVarFactory.get((CharArray) value);
        }

        if (value instanceof PreciseDecimal) {
            return jVarFactory.get((PreciseDecimal) value);
        }

        if (value instanceof Long) {
            return jVarFactory.get((Long) value);
        }
        if (value instanceof Integer) {
            return jVarFactory.get((Integer) value);
        }
        if (value instanceof Double) {
            return jVarFactory.get(new PreciseDecimal(Double.valueOf((Double) value).doubleValue()));
        }
        if (value instanceof Character) {
            return jVarFactory.get((Character) value);
        }
        return (jVar) value;
    }

    /**
     * Closes and detaches an open file descriptor before the content is overwritten, so the
     * variable no longer refers to the table.
     */
    private void verifyFileDescriptor() {
        if (_data != null && _data._fileDescriptor != null) {
            _data._fileDescriptor.close();
            _data._fileDescriptor = null;
        }
    }

    /**
     * Unlike the file descriptor, the queue descriptor is only detached, not closed.
     */
    private void verifyQueueDescriptor() {
        if (_data != null && _data._queueDescriptor != null) {
            _data._queueDescriptor = null;
        }
    }

    /**
     * @return boolean representing if the string values of two objects are the
     *         same
     */
    public final boolean equals(final jVar value, final int precision) {
        // lengthLight avoids converting this side to text just to test for emptiness.
        int ll = lengthLight();
        int rl = value.length();
        if ((ll == 0) && (rl != 0))
            return false;
        if ((rl == 0) && (ll != 0))
            return false;
        if (rl == 0 && ll == 0)
            return true;

        // use longs
        if (makeLongAccurate() && value.makeLongAccurate()) {
            return _longValue == value.get_longValue();
        }

        // Reached when one side holds a long and the other could not be parsed as one, for example
        // 5L against "abc". In that case the values are treated as different.
        if ((_longAccurate || value.get_longAccurate()) && !(_longAccurate && value.get_longAccurate())) {
            return false;
        }

        makeStringAccurate();
        value.makeStringAccurate();
        // The numeric comparison uses PreciseDecimal.compareTo, so trailing zeros after the point
        // do not matter.
        if (IsNumeric() && value.IsNumeric()) {
            return (toBigDecimal().makePrecise(precision)).compareTo(value.toBigDecimal().makePrecise(precision)) == 0;
        }
        // equals by String
        CharArray valueCharArray = null;
        // When both sides hold data, a first-character mismatch rejects the pair cheaply. The
        // comparison uses the select list's current entry on whichever side has a select list.
        if (_data != null && value.get_data() != null) {
            if (_data.selectList != null) {
                if (_data.selectList.getFirstChar() != value.get_data()._da.getFirstChar()) {
                    return false;
                }
                CharArray sl = _data.selectList.getCVal();

                // The comparison is done from the value's side, against this variable's select
                // list text.
                return value.equals(sl.getInternal(), sl.getOffset(), sl.length());
            } else if (value.get_data().selectList != null) {
                if (_data._da.getFirstChar() != value.get_data().selectList.getFirstChar()) {
                    return false;
                }
                valueCharArray = value.get_data().selectList.getCVal();
            } else {
                if (_data._da.getFirstChar() != value.get_data()._da.getFirstChar()) {
                    return false;
                }
            }
        }
        // Falls back to value's full text, which getCharArrayRefX takes from its select list when
        // its own text is empty.
        if (valueCharArray == null)
            valueCharArray = value.getCharArrayRefX();
        return equals(valueCharArray.getInternal(), valueCharArray.getOffset(), valueCharArray.length());
    }

    /**
     * @return boolean representing if the string values of two objects are the
     *         same.
     */
    public final boolean equals(String value) {
        // Compares against toString, so a variable holding a JSON object compares its JSON text.
        return toString().equals(value);
    }

    /**
     * @return boolean representing if the string values of two objects are the
     *         same. Smallest primitive precision preferred
     */
    public final boolean equals(Object value) {
        // Casts to jVar, so a non-jVar argument throws ClassCastException. Precision 13 is the
        // default used here and by toBoolean.
        return equals((jVar) value, 13);
    }

    /**
     * @return boolean representing if the string values of two objects are the
     *         same
     */
    public final boolean equals(final char[] value, final int offset, final int len) {
        // Calls length() before comparing, which turns a long into text first. The characters are
        // then compared from the last one backwards.
        CharArray charArray = getCharArrayRefX();
        int charArrayLength = length();
        if (charArrayLength != len)
            return false;

        char[] charArrayInternal = charArray.getInternal();
        int charArrayOffset = charArray.getOffset();
        while (charArrayLength-- != 0) {
            if (charArrayInternal[charArrayOffset + charArrayLength] != value[charArrayLength + offset])
                return false;
        }
        return true;
    }

    public final Object clone() {
        // cacheIndex -1 keeps a clone out of any cache, whatever the source's index.
        jVarImpl newVar = new jVarImpl(-1);

        newVar.set(this);
        if (newVar.get_data() != null && get_data() != null) {
            // The remove pointers and select list of the copy are rewound so that iterating the
            // copy starts at the beginning and does not disturb the source.
            newVar.get_data()._da.resetRemovePtrs();
            if (newVar.get_data().selectList != null)
                newVar.get_data().selectList.reset();
        }

        return newVar;
    }

    /**
     * Internal use only
     * 
     */
    public final jVar[] cloneArray() {
        if (_data == null)
            return null;

        if (_data._aArray != null) {
            jVar[] newArray = _data._aArray.clone();
            if (newArray != null) {
                int len = newArray.length;
                for (int i = 0; i < len; i++) {
                    if (newArray[i] != null) {
                        if (newArray[i].aSize() > 0) {
                            newArray[i] = (jVar) newArray[i].clone();
                        } else {
                            // --- This is to avoid infinite loop in case of a
                            // normal jVar object
                            newArray[i] = jVarFactory.get(newArray[i]);
                        }
                    } else {
                        newArray[i] = null;
                    }
                }
            }
            return newArray;
        }
        return null;
    }

    /**
     * Internal use only
     * 
     * @return
     */
    protected int getIsNumeric() {
        return (int) _nIsNumeric;
    }

    /**
     * Reports only whether the long form is current. Text such as "12" that has not been parsed
     * yet reports false.
     */
    public final boolean isInt() {
        return _longAccurate;
    }

    /**
     * 
     * @return {@code true} if object is a number
     */
    public final boolean IsNumeric() {
        if (_nIsNumeric == DONT_KNOW) {
            if (_stringAccurate) {
                

                CharArray chArr = null;
                int count = 0;
                int start = 0;
                char[] str = null;
                if (_data != null) {
                    count = _data._da.length();
                    chArr = _data._da.getInternal();
                    str = chArr.getInternal();
                    start = chArr.getOffset();
                }
                // Empty text returns false but leaves the cache at DONT_KNOW, so a later
                // assignment is rescanned.
                if (count == 0) {
                    if (_data == null || _data._da == null) {
                        _nIsNumeric = DONT_KNOW;
                    } 
                    return false;
                }

                if (count == 1 && str[start] == '.') {
                    _nIsNumeric = -TRUE;
                    return false;
                }

                boolean dotFound = false;
                int i = start;
                int end = start + count;
                for (; i < end && str[i] == ' '; i++)
                    ;
                for (; i < end && str[i] == '\t'; i++)
                    ;
                for (; end > i && str[end - 1] == ' '; end--)
                    ;

                // Every character was a blank, so there are no digits to accept.
                if (i > 0 && i == end) {
                    _nIsNumeric = -TRUE;
                    return false;
                }

                // The sign is skipped only when more characters follow it, so "+" alone reaches
                // the digit loop and fails there.
                if ((str[i] == '-' || str[i] == '+') && end > i + 1) {
                    ++i;
                }
                for (; i < end; i++) {
                    if (str[i] != '.') {
                        if (str[i] < '0') {
                            _nIsNumeric = -TRUE;
                            return false;
                        }
                        if (str[i] > '9') {
                            _nIsNumeric = -TRUE;
                            return false;
                        }
                    } else {
                        if (dotFound) {
                            _nIsNumeric = -TRUE;
                            return false;
                        }
                        dotFound = true;
                    }
                }

                _nIsNumeric = TRUE;
                return true;

            } else {
                _nIsNumeric = TRUE;
                return true;
            }
        } else
            return (_nIsNumeric == TRUE ? true : false);
    }

    /**
     * Package-visible cache slot; a negative value means the variable is not cached. It is the
     * source of the flag passed to every reset in this class.
     */
    int cacheIndex;
    
    /**
     * Leaves every field at its declared default: unassigned, an accurate long 0, and no data.
     */
    protected jVarImpl(int cacheIndex) {
        this.cacheIndex = cacheIndex;
    }

    public boolean isFromCache() {
        return cacheIndex >= 0;
    }

    /**
     * Internal use only - DO NOT USE
     */
    public final void set(int[] dim) {
        // Same as aDim(dim), so the tracker is this variable.
        aDim(dim);
    }

    /**
     * Starts outside any cache and holds the single character as text.
     */
    protected jVarImpl(char value) {
        this.cacheIndex = -1;
        set(value);
    }

    /**
     * Assign
     */
    public final void set(char value ) {
        // Goes through setValue, so any select list or JSON object is dropped, and then marks the
        // text as the current form.
        verifyFileDescriptor();
        setValue(new CharArray(value), false);
        _longAccurate = false;
        _stringAccurate = true;
        _nIsNumeric = DONT_KNOW;
        assign();
    }

    /**
     * Assign
     */
    public final void set(long value) {
        set(value, null);
    }

    /**
     * With a position, the long is turned into a jVar and spliced into the current text by
     * set(Object, jPosition). Without one, only _longValue is stored and the text is marked stale;
     * makeStringAccurate rebuilds it on demand. Descriptors are released and _isAscii is cleared.
     */
    public void set(long value, final jPosition position) {
        assign();
        if (_data != null) {
            if (_data.selectList != null)
            {
                _data.selectList.emptyIt();
                _data.selectList = null;
            }
            if (_data.object != null && (_data.object instanceof JSONObject || _data.object instanceof JSONArray)) {
                _data.object = null;
            }
        }

        if (position != null) {
            jVar source = jVarFactory.get(value);
            set(source, position);
        } else {
            verifyFileDescriptor();
            verifyQueueDescriptor();
            _longValue = value;
            _stringAccurate = false;
            _isAscii = false;
            _longAccurate = true;
            _nIsNumeric = TRUE;
        }
    }

    /**
     * Assign
     */
    public final void set(PreciseDecimal value) {
        set(value.toPlainString());
        setIsNumeric(true);
    }

    /**
     * Assign
     */
    public final void set(PreciseDecimal value, final jPosition position) {
        set(value.toPlainString(), position);
        setIsNumeric(true);
    }

    /**
     * Assign
     */
    public final void set(boolean value) {
        // Booleans are stored as the longs 1 and 0, which makes them numeric.
        if (value)
            set(1L);
        else
            set(0L);
    }

    /**
     * Assign
     */
    public final void set(boolean value, final jPosition position) {
        if (value)
            set(1L, position);
        else
            set(0L, position);
    }

    @Override
    public void setNoTrack(String value) {
        set(value);
    }

    /**
     * Assign
     */
    public void set(String value) {
        // A null argument only raises _isNull and keeps the old value. While an internal select
        // list is attached, the assignment is ignored entirely.
        if (value == null) {
            _isNull = true;
            return;
        }
        if (_data != null && _data.selectList != null && (_data.selectList.isInternalSelect()))
            return;
        if (_data != null && _data._fileDescriptor != null) {
            _data._fileDescriptor.close();
            _data._fileDescriptor = null;
        }
        if (_data != null && _data._queueDescriptor != null) {
            _data._queueDescriptor = null;
        }
        // When the dynamic array is itself a select list, it is copied into plain dynamic-array
        // form before setValue overwrites it.
        if (_data != null && _data._da instanceof jSelectList) {
            assignDynArrayFromSL((jSelectList) _data._da, true);
        }
        setValue(value);
        _longAccurate = false;
        _stringAccurate = true;
        _nIsNumeric = DONT_KNOW;
        assign();
    }

    @Override
    public void setRef(CharArray array) {
        // Same as set(CharArray) except that the array is passed with byRef true.
        verifyFileDescriptor();
        setValue(array, true);
        _longAccurate = false;
        _stringAccurate = true;
        _nIsNumeric = DONT_KNOW;
        assign();
    }

    /**
     * Assign
     */
    public final void set(CharArray array) {
        verifyFileDescriptor();
        setValue(array, false);
        _longAccurate = false;
        _stringAccurate = true;
        _nIsNumeric = DONT_KNOW;
        assign();
    }

    public final void set(double value, jPosition position) {
        // Integral doubles within int range become longs, for example 3.0 becomes 3. Others go
        // through PreciseDecimal, for example 3.5, and so does 1e10, because its cast to int
        // changes its value.
        if ((int) value == value) {
            set((int) value, position);
        } else {
            set(new PreciseDecimal(value), position);
        }
    }

    /**
     * Assign
     */
    public final void set(Object value, final jPosition position) {
        String stringVal = null;
        jVar jvar = null;
        if (value != null) {
            if (value instanceof jVar) {
                // jvar
                jvar = (jVar) value;
                // A jVar's text is taken before any change to this variable, so assigning a
                // variable into itself reads the old text.
                stringVal = jvar.toString();
            } else {
                stringVal = value.toString();
            }
        } else
            stringVal = "";

        if (position == null) {
            if (jvar == null) {
                set(stringVal);
            } else {
                set(jvar);
            }
        } else {
            verifyFileDescriptor();

            // The source's descriptor is attached here, and setFileDescriptor also replaces this
            // text with the source text before the splice is computed.
            if (jvar != null && jvar.getFileDescriptor() != null)
                setFileDescriptor(jvar.getFileDescriptor(), jvar.getFileName(), jvar.toString());

            // ok so there is no special implementation need
            String plain = toString();
            position.process(plain);
            if (position.getRemaining() > 0)
                stringVal = strDup(position.getRemainingChar(), position.getRemaining()) + stringVal;

            if (_data != null && _data._da != null) {
                // diff is the change in length. A positive diff opens space at the left offset,
                // and a negative one deletes characters there, so the value's characters can then
                // be copied in place.
                int diff = stringVal.length() - (position.getRightOffset() - position.getLeftOffset());
                int finalLength = plain.length() + diff;
                if (diff > 0) {
                    _data._da.getInternal().insertSpace(position.getLeftOffset(), diff);
                } else if (diff < 0) {
                    _data._da.getInternal().delete(position.getLeftOffset(), -diff);
                }

                stringVal.getChars(0, stringVal.length(), _data._da.getInternal().getInternal(), _data._da.getInternal().getOffset() + position.getLeftOffset());
                _data._da.resetLastKnownFMIfGreater(_data._da.getInternal().getOffset() + position.getLeftOffset());
                // set the length to the size after the replacement
                _data._da.getInternal().setLength(finalLength);
            } else {
                // The new length is the prefix, plus the value, plus whatever follows the right
                // offset. This branch runs when there is no dynamic array to edit in place.
                char[] arr = new char[position.getLeftOffset() + stringVal.length() + plain.length()
                        - position.getRightOffset()];
                plain.getChars(0, position.getLeftOffset(), arr, 0);
                stringVal.getChars(0, stringVal.length(), arr, position.getLeftOffset());
                if (position.getRightOffset() < plain.length())
                    plain.getChars(position.getRightOffset(), plain.length(), arr, position.getLeftOffset()
                            + stringVal.length());
                setValue(new CharArray(arr), true);
            }
            _stringAccurate = true;
            _longAccurate = false;
            _nIsNumeric = DONT_KNOW;
            if (_data == null)
                _data = new jVarData();

            // A jVar source also brings a copy of its element array.
            if (jvar != null)
                _data._aArray = jvar.cloneArray();
            assign();
        }
    }

   /**
    * Performs the same positional replacement with string concatenation, coreLeft + value +
    * coreRight, and then calls setValue instead of editing the buffer in place. The element array
    * is always replaced by a clone of the source's array.
    */
   public final void set_old(Object value, final jPosition position) {
        jVar tmp = toVar(value);
        if (tmp == null) {
            tmp = jVarFactory.get();
        }

        if (position == null) {
            set(tmp);
        } else {
            verifyFileDescriptor();

            // ok so there is no special implementation need
            String plain = toString();
            String stringVal = value.toString();

            position.process(plain);
            String coreLeft = plain.substring(0, position.getLeftOffset());
            String coreRight = plain.substring(position.getRightOffset());

            if (position.getRemaining() > 0)
                stringVal = strDup(position.getRemainingChar(), position.getRemaining()) + stringVal;

            // set the value
            plain = coreLeft + stringVal + coreRight;
            if (tmp.getFileDescriptor() != null)
                setFileDescriptor(tmp.getFileDescriptor(), tmp.getFileName(), tmp.toString());
            setValue(plain);
            _stringAccurate = true;
            _longAccurate = false;
            _nIsNumeric = DONT_KNOW;
            if (_data == null)
                _data = new jVarData();

            _data._aArray = tmp.cloneArray();
            assign();
        }
    }

    /**
     * Assign
     */
    public final void set(jVarConstString value) {

        // Copies the constant's dynamic array into this one. A fresh variable gets _data only when
        // the constant is non-empty.
        if (_data != null && _data._fileDescriptor != null) {
            _data._fileDescriptor.close();
            _data._fileDescriptor = null;
        }
        if (_data != null && _data._queueDescriptor != null) {
            _data._queueDescriptor = null;
        }
        if (_data != null && _data._da instanceof jSelectList) {
            assignDynArrayFromSL((jSelectList) _data._da, true);
        }

        if (_data != null) {
            value.getDynArray().copyTo(_data._da);
        } else if (value.length() > 0) {
            _data = new jVarData();
            value.getDynArray().copyTo(_data._da);
        }
        _longAccurate = false;
        _stringAccurate = true;
        _nIsNumeric = DONT_KNOW;
        assign();
    }

    /**
     * Assign
     */
    public jVar set(jVarImpl value) {
        // Self-assignment only rewinds the iteration state, because copying would clear the data
        // being read.
        if (value == this) {
            if (_data != null && _data._da != null) {
                _data._da.resetRemovePtrs();
                if (_data.selectList != null)
                    _data.selectList.reset();
            }
            return this;
        }

        jVarData tmpData = value._data;
        if (value != null) {
            boolean fromStringAccurate = value._stringAccurate;
            if (tmpData != null) {
                setObject(tmpData.object);
                setObject2(tmpData.object2);
                if (tmpData._fileDescriptor != null) {
                    setFileDescriptor(tmpData._fileDescriptor, tmpData._fileName, value.toString());
                    _longAccurate = false;
                    _stringAccurate = true;
                    _nIsNumeric = value._nIsNumeric;
                    _bReuse = false;
                    return this;
                }
                if (tmpData._queueDescriptor != null) {
                    setQueueDescriptor(tmpData._queueDescriptor);
                    _longAccurate = false;
                    _stringAccurate = false;
                    _nIsNumeric = value._nIsNumeric;
                    _bReuse = false;
                    return this;
                }
                if (fromStringAccurate) {
                    verifyFileDescriptor();
                    if (_data == null)
                        _data = new jVarData();
                    tmpData._da.copyTo(_data._da);
                    _stringAccurate = true;
                    _longAccurate = false;
                }
                if (value.hasArray()) {
                    if (_data == null)
                        _data = new jVarData();
                    _data._aArray = value.cloneArray();
                }
            } else {
                if (_data != null) {
                    // When the source has no data, this data is reset in place rather than
                    // dropped, which keeps the jVarData object for reuse.
                    _data.reset(cacheIndex >= 0, 0);
                }
            }
            if (value._dimension != null)
                _dimension = value._dimension.clone();
            else
                _dimension = null;

            if (value._longAccurate) {
                _longValue = value._longValue;
                _longAccurate = true;
            } else {
                _longAccurate = false;
            }
            // A text-current source has its select list cloned and rewound. Otherwise
            // setSelectList attaches a clone and marks it not read-listable when the source has a
            // file descriptor.
            if (this != value && tmpData != null && tmpData.selectList != null) {
                if (fromStringAccurate) {
                    if (_data == null)
                        _data = new jVarData();
                    _data.selectList = tmpData.selectList.clone();
                    _data.selectList.reset();
                } else {
                    setSelectList(tmpData.selectList, true, value.getFileDescriptor() != null);
                }
            } else {
                // Reached when the source has no select list. If this variable has one,
                // setSelectList(null, ...) closes an internal select list and detaches it.
                if (_data != null && _data.selectList != null && tmpData != null)
                    setSelectList(tmpData.selectList, true, value.getFileDescriptor() != null);
            }
            _nIsNumeric = value._nIsNumeric;
            _bReuse = false;
            _stringAccurate = value._stringAccurate;
            _isAscii = value._isAscii;
            // assign() runs before _assigned is copied, because assign() always sets the flag to
            // true.
            assign();
            _assigned = value._assigned;
        }
        return this;
    }
    
    /**
     * Assign
     */
    public final jVar set(jVar value) {
        if (value == this) {
            if (_data != null && _data._da != null) {
                _data._da.resetRemovePtrs();
                if (_data.selectList != null)
                    _data.selectList.reset();
            }
            return this;
        }
        if (value instanceof jVarImpl)
        	return set( (jVarImpl) value);
        if (value instanceof jVarConstString) {
        	set( (jVarConstString) value);
	        return this;
        }

        if (value != null) {
        	jVarData tmpData = value.get_data();
        	boolean fromStringAccurate = value.get_stringAccurate();
            if (tmpData != null) {
                setObject(tmpData.object);
                setObject2(tmpData.object2);
                if (tmpData._fileDescriptor != null) {
                    setFileDescriptor(tmpData._fileDescriptor, tmpData._fileName, value.toString());
                    _longAccurate = false;
                    _stringAccurate = true;
                    _nIsNumeric = value.get_nIsNumeric();
                    _bReuse = false;
                    return this;
                }
                if (tmpData._queueDescriptor != null) {
                    setQueueDescriptor(tmpData._queueDescriptor);
                    _longAccurate = false;
                    _stringAccurate = false;
                    _nIsNumeric = value.get_nIsNumeric();
                    _bReuse = false;
                    return this;
                }
                if (fromStringAccurate) {
                    if (_data == null)
                        _data = new jVarData();
                    tmpData._da.copyTo(_data._da);
                    _stringAccurate = true;
                    _longAccurate = false;
                }
                if (value.hasArray()) {
                    if (_data == null)
                        _data = new jVarData();
                    _data._aArray = value.cloneArray();
                }
            } else {
                _data = null;
            }
            if (value.get_longAccurate()) {
                _longValue = value.get_longValue();
                _longAccurate = true;
            } else {
                _longAccurate = false;
            }
            if (this != value && tmpData != null && tmpData.selectList != null) {
                if (fromStringAccurate) {
                    if (_data == null)
                        _data = new jVarData();
                    _data.selectList = tmpData.selectList.clone();
                    _data.selectList.reset();
                } else {
                    setSelectList(tmpData.selectList, true, value.getFileDescriptor() != null);
                }
            }
            _nIsNumeric = value.get_nIsNumeric();
            _bReuse = false;
            _stringAccurate = value.get_stringAccurate();
            assign();
            _assigned = value.isAssigned();
        }
        return this;
    }

    /**
     * Assign
     */
    public final jVar set_old(jVar value) {
        if (value == this) {
            if (_data != null && _data._da != null) {
                _data._da.resetRemovePtrs();
                if (_data.selectList != null)
                    _data.selectList.reset();
            }
            return this;
        }
        if (value != null) {
            boolean fromStringAccurate = value.get_stringAccurate();
            if (value.get_data() != null) {
                if (value.getFileDescriptor() != null) {
                    setFileDescriptor(value.getFileDescriptor(), value.getFileName(), value.toString());
                    fromStringAccurate = true;
                }
                setObject(value.getObject());
                setObject2(value.getObject2());
                if (fromStringAccurate) {
                    if (_data == null)
                        _data = new jVarData();
                    value.get_data()._da.copyTo(_data._da);
                    _stringAccurate = true;
                }
                if (value.hasArray()) {
                    if (_data == null)
                        _data = new jVarData();
                    _data._aArray = value.cloneArray();
                }
            } else {
                _data = null;
            }
            if (value.get_longAccurate()) {
                _longValue = value.get_longValue();
                _longAccurate = true;
            }
            _nIsNumeric = value.get_nIsNumeric();
            _bReuse = false;
            _stringAccurate = value.get_stringAccurate();
            assign();
        }

        return this;
    }

    /**
     * 
     * @return the file name
     */
    public final String getFileName() {
        if (_data != null)
            return _data._fileName;

        return null;
    }

    /**
     * Internal Use Only
     */
    public final void setFileDescriptor(jTable fDesc, jVar fName, String realName) {
        // Uses the name variable's text as the file name.
        setFileDescriptor(fDesc, fName.toString(), realName);
    }

    /**
     * Set File Descriptor
     */
    public final void setFileDescriptor(jTable fDesc, String fName, String realName) {
        if (_data != null && _data._fileDescriptor != null) {
            if (!(_data._fileDescriptor.isSEQFile())) {
                _data._fileDescriptor.close();
            }
            _data._fileDescriptor = null;
        }
        if (fDesc == null) {
            if (logger.isDebugEnabled())
                logger.debug("jTable is null for filename " + fName + " realname " + realName);
            return;
        }
        fDesc.incPtr();
        if (_data == null)
            _data = new jVarData();
        _data._fileDescriptor = fDesc;
        if (fName != null) {
            _data._fileName = fName;
        } else {
            _data._fileName = null;
        }
        if (realName != null) {
            setValue(realName);
            _stringAccurate = true;
            _longAccurate = false;
            _nIsNumeric = -TRUE;
        }
    }

    /**
     * Set Queue Descriptor
     */
    public void setQueueDescriptor(jJobQueue qDesc) {
        if (_data != null && _data._queueDescriptor != null) {
            _data._queueDescriptor = null;
        }
        if (qDesc == null) {
            if (logger.isDebugEnabled())
                logger.debug("jJobQueue is null");
            return;
        }
        if (_data == null)
            _data = new jVarData();
        _data._queueDescriptor = qDesc;
    }

    /**
     * 
     * @return {@code jJobQueue} attached with this object
     */
    public final jJobQueue getQueueDescriptor() {
        if (_data == null)
            return null;
        return _data._queueDescriptor;
    }

    /**
     * 
     * @return {@code jTable} attached with this object
     */
    public final jTable getFileDescriptor() {
        if (_data == null)
            return null;
        return _data._fileDescriptor;
    }

    /**
     * 
     * @return {@code jSelectList} attached with this object
     */
    public final jSelectList getSelectList() {
        if (_data == null)
            return null;
        return _data.selectList;
    }

    /**
     * assign this object's content from selectList
     * 
     * @param selectList
     *            {@code jSelectList}
     * @param bKeep
     *            {@code true} retain selectList, {@code false} clear it
     */
    public final void assignDynArrayFromSL(jSelectList selectList, boolean bKeep) {
        if (_data == null)
            _data = new jVarData();
        else
            _data.reset(cacheIndex >= 0, _data._da.length());
        selectList.copyTo(_data._da);
        if (!bKeep)
            selectList.clear();
        _longAccurate = false;
        _stringAccurate = true;
    }

    /**
     * Set Object with {@code jSelectList}
     * 
     * @param selectList
     *            {@code jSelectList}
     * @param bCopy
     *            {@code true} keep a copy of selectList, {@code false} use it directly
     */
    public final void setSelectList(jSelectList selectList, boolean bCopy) {
        setSelectList(selectList, bCopy, false);
    }

    /**
     * Set Object with {@code jSelectList}
     * 
     * @param selectList
     *            {@code jSelectList}
     * @param bCopy
     *            {@code true} keep a copy of selectList, {@code false} use it directly
     * @param notReadListable
     *            {@code true} not readlistable, {@code false} readlistable
     */
    public final void setSelectList(jSelectList selectList, boolean bCopy, boolean notReadListable) {
        if (selectList != null) {
            if (_data == null)
                _data = new jVarData();
            else
                reset(true);
            if (bCopy)
                _data.selectList = selectList.clone();
            else
                _data.selectList = selectList;

            _data.selectList.setReadListable(!notReadListable);
        } else if (_data != null) {
            if (_data.selectList != null && (_data.selectList.isInternalSelect())) {
                _data.selectList.close();
            }
            _data.selectList = null;
        }
        _longAccurate = false;
        _stringAccurate = true;
        _nIsNumeric = DONT_KNOW;
    }

    /**
     * convert value to native long
     * 
     * @return {@code true} if successful
     */
    public boolean makeLongAccurate() {
        if (!_assigned)
            return false;

        if (_longAccurate)
            return true;

        if (_data == null)
            return false;

        // A cached -TRUE skips the parse, because non-numeric text can never become a long.
        if (_nIsNumeric == -TRUE) {
            return false;
        }
        CharArray valueCA = _data._da.getArray();
        if (valueCA.length() == 0)
            return false;

        int start = valueCA.getOffset();
        int end = valueCA.length() + start;
        char charArray[] = valueCA.getInternal();
        long tempValue = 0;
        int pow = 0;
        boolean foundDot = false;
        int dotPos = 0;
        long signal = 1;
        boolean signFound = false;
        boolean numeric = false;
        boolean zeroStart = false;
        // ignoring spaces in the front
        while (start < end && charArray[start] == ' ')
            start++;
        // ignoring spaces in the end
        while (end > start && charArray[end - 1] == ' ')
            end--;
        if (start < end && (charArray[start] == '-' || charArray[start] == '+')) {
            signFound = true;
            if (charArray[start] == '-')
                signal = (long) -1;
            start++;
        }
        // ignoring initial 0's
        while (start < end - 1 && charArray[start] == '0')
            start++;
        // Nothing is left after trimming and removing the sign, for example "-" or only spaces.
        if (start > 0 && start == end) {
            _longAccurate = false;
            return false;
        }
        for (int index = end - 1; index >= start; index--) {
            int val = (int) charArray[index] - 48;
            if (val >= 0 && val <= 9) {
                if (foundDot) {
                    _longAccurate = false;
                    return false;
                }
                // Only pow 0 to 17 are accumulated, so at most 18 digits fit.
                if (pow > 17) {
                    _longAccurate = false;
                    return false;
                }
                tempValue += pow10[pow++] * val;
            } else {
                // A single remaining non-digit character, such as "x", cannot be a number.
                if (start == end - 1) {
                    _longAccurate = false;
                    return false;
                }
                // '-' trailing sign
                if (val == -3) {
                    signal = (long) -1;
                    dotPos = index;
                    if (signFound) {
                        _longAccurate = false;
                        return false;
                    }
                    foundDot = true;
                // '+' trailing sign
                } else if (val == -5) {
                    dotPos = index;
                    if (signFound) {
                        _longAccurate = false;
                        return false;
                    }
                    foundDot = true;
                // '.' only allowed when followed by zeros
                } else if (val == -2) {
                    // A point is accepted only when every digit to its right is zero and no
                    // earlier point was seen. pow restarts at 0 so that the integer part is
                    // weighted from the units. For example, "7.50" fails because 5 was already
                    // added.
                    if (tempValue != 0 || zeroStart) {
                        _longAccurate = false;
                        return false;
                    }
                    pow = 0;
                    zeroStart = true;
                    continue;
                } else {
                    _longAccurate = false;
                    return false;
                }
            }
        }
        if (foundDot) {
            _longAccurate = false;
            return false;
        } else {
            if (dotPos < end - 1)
                _longValue = tempValue * signal;
            else
                _longValue = tempValue;
            _longAccurate = true;
            _nIsNumeric = TRUE;
        }
        return true;
    }

    /**
     * convert value to string
     * 
     * @return {@code true} if successful
     */
    public final boolean makeStringAccurate() {

        if (_stringAccurate)
            return false;
        if (_longAccurate) {
            if (_data == null)
                _data = new jVarData();
            CharArray valueCA = _data._da.getCVal();

            // Zero and one are written straight into the existing buffer, so no new array is
            // allocated. The field-mark and remove-pointer caches are reset because the content
            // changed.
            if (_longValue == 0) {
                valueCA.setCharAt(0, '0');
                valueCA.setBoundaries(0, 1);
                _data._da.resetLatsKnownFM();
                _data._da.resetRemovePtrs();
            } else if (_longValue == 1) {
                valueCA.setCharAt(0, '1');
                valueCA.setBoundaries(0, 1);
                _data._da.resetLatsKnownFM();
                _data._da.resetRemovePtrs();
            } else {
                // Other values get a freshly built character array that is passed by reference
                // through setValue.
                setValue(Util.toCharArray(_longValue), true);
            }
        }
        _stringAccurate = true;
        return true;
    }

    /**
     * @return string length if already available, or 0
     */
    public final int lengthLight() {
        if (_data == null && _longValue == 0) {
            if (!_assigned)
                return 0;
            if (_stringAccurate)
                return 0;
            else
                return 1;
        }

        if (_stringAccurate) {
            if (_data != null && _data._da != null)
                return _data._da.length();
            else
                return 0;
        }
        if (_longAccurate)
            return longLength(_longValue);

        return 0;
    }

    /**
     * Internal use only
     * 
     * @return length of string
     */
    public final int length() {
        if (_data == null && _longValue == 0) {
            if (!_assigned)
                return 0;
            if (_stringAccurate)
                return 0;
            else
                return 1;
        }

        makeStringAccurate();
        if (_data != null && _data._da != null) {

            if (_data._da.length() == 0 && _data.selectList != null) {
                return _data.selectList.length();
            } else
                return _data._da.length();
        }
        return 0;
    }

    /**
     * internal use only
     * 
     * @param lValue
     */
    static int longLength(long lValue) {
        int minus = 0;
        if (lValue < 0) {
            minus = 1;
            lValue = -lValue;
        }
        int index = 1;
        while (index < pow10.length) {
            if (lValue < pow10[index])
                return index + minus;
            index++;
        }
        return 19;
    }

    /**
     * Hashes the text, so the long form is converted first.
     */
    public int hashCode() {
        makeStringAccurate();
        if (_data == null)
            return 0;
        return _data._da.hashCode();
    }

    /**
     * @return String of this object
     */
    public final String toString() {
    	makeStringAccurate();
        if ( _data == null) return ""; // Unassigned variable
        if ( _data.object != null && (_data.object instanceof JSONObject || _data.object instanceof JSONArray))  
            return _data.object.toString(); 
            	
   		return  _data._da.toString();
    }

    /**
     * For debugging Dumps the jVar as external objects. Use with caution as can
     * produce huge String
     * 
     * @return String of this object
     */
    public final String toExternalString() {
        // Puts the cache index in front of the dump, which shows whether the variable came from a
        // cache.
        return "(" + cacheIndex + ") " + toExternalString(null);
    }

    /**
     * For debugging Dumps the jVar as external objects. Use with caution as can
     * produce huge String
     * 
     * @param prefix
     * @return String of this object
     */
    public final String toExternalString(String prefix) {
        return toExternalString(prefix, " : ");
    }

    /**
     * For debugging Dumps the jVar as external objects. Use with caution as can
     * produce huge String
     * 
     * @param prefix
     * @param postfix
     * @return String of this object
     */
    public final String toExternalString(String prefix, String postfix) {
        try {
            String str = "";
            makeStringAccurate();
            if ( _data == null) {
                return prefix!=null ? prefix+")"+postfix : "";
            }
            

            if ( _data._aArray != null) {
                for (int i = 1; i < _data._aArray.length; i++) {
                    if (prefix==null) {
                        String strPost = getName() + "(" + i;
                        str += ( _data._aArray[i] != null) ? _data._aArray[i].toExternalString(strPost, postfix) : strPost +","+i+")"+postfix+"(unassigned)";
                    } else {
                        String strPost = prefix + ", " + i;
                        str += ( _data._aArray[i] != null) ? _data._aArray[i].toExternalString(strPost, postfix) : prefix +","+i+")"+postfix+"(unassigned)";

                    }
                    str+="\r\n";
                }
                return str;
            }
            if ( _data._da.length() > 0) {
                CharArray cArr = getCharArrayRefX().clone();
                // make the delimiters printable
                for ( int i = 0; i < cArr.length(); i++) {
                    if ( (cArr.charAt(i) == ConstantsBasic.FM)) cArr.setCharAt(i,'^');
                    else if ( (cArr.charAt(i) == ConstantsBasic.VM)) cArr.setCharAt(i,']');
                    else if ( (cArr.charAt(i) == ConstantsBasic.SM)) cArr.setCharAt(i,'\\');
                }
                return (prefix!=null ? prefix+")"+postfix : "") + cArr.toString();
            }
            if ( prefix==null) return "";
            return prefix;
        } catch (Exception e) {
            return "Cannot evaluate : " + e.getMessage();
        }
    }

    /**
     * For debugging Dumps the jVar as external objects. Use with caution as can
     * produce huge String
     * 
     * @return String of this object
     */
    public final String binDump() {
        StringBuilder sb = new StringBuilder();
        binDump(sb);
        return sb.toString();
    }

    /**
     * For debugging Dumps the jVar as external objects. Use with caution as can
     * produce huge String
     * 
     * @param sb
     *            receives the dump
     */
    public final void binDump(StringBuilder sb) {
        // Appends raw content without labels. A long with no data is appended as a number, and
        // arrays recurse from slot 1. Exceptions are swallowed, so a dump may be partial.
        try {
            if ( _data == null) {
                if (_longAccurate) sb.append(_longValue);
                return;
            }
            
            if ( _data._aArray != null) {
                for (int i = 1; i < _data._aArray.length; i++) {
                    if ( _data._aArray[i] != null) _data._aArray[i].binDump(sb);
                }
                return;
            }
            if ( _data._da.length() > 0) {
                CharArray cArr = getCharArrayRefX();
                sb.append(cArr);
            }
        } catch (Exception e) {
            // ignore
        }
    }    
    
    
    /**
     * @return an array of chars
     */
    public final CharArray getCharArrayRefX() {
        return getCharArrayRefX(false);
    }

    /**
     * With skipCreation true, a variable with no data returns null instead of allocating _data.
     * When the text is empty, the select list's array is returned instead.
     */
    public final CharArray getCharArrayRefX(boolean skipCreation) {
        if (_data == null) {
            if (skipCreation)
                return null;
            _data = new jVarData();
        }
        
        makeStringAccurate();
        CharArray ca = _data._da.getArray();
        if (ca.length() == 0 && _data.selectList != null)
            ca = _data.selectList.getArray();

        return ca;
    }

    public final CharArray toCharArray() {
        if (_data == null) {
            _data = new jVarData();
        }
        makeStringAccurate();
        return _data._da.toCharArray();
    }

    public final byte[] toSingleByteArray() {
        if (_data == null) {
            _data = new jVarData();
        }
        
        makeStringAccurate();

        if ( _data._da == null) return new byte[0];

        int len = _data._da.length();
        byte[] bytes = new byte[len];
        int j = 0;
        for (int i = 0; i < len; i++) {
            char ch = _data._da.charAt(i);
            byte lowByte = (byte) (ch&0x00ff);
            bytes[j++] = lowByte;
        }

        return bytes;
    }


    public final DynArray getDynArray() {
        if (_data == null) {
            _data = new jVarData();
        }
        makeStringAccurate();
        return _data._da;
    }

    /**
     * Writes two bytes per character, high byte first. For example, 'A' (0x0041) gives 0x00 then
     * 0x41.
     */
    public final byte[] toByteArray() {
        if (_data == null) {
            _data = new jVarData();
        }
        makeStringAccurate();

        if ( _data._da == null) return new byte[0];

        int len = _data._da.length();
        byte[] bytes = new byte[len * 2];
        int j = 0;
        for (int i = 0; i < len; i++) {
            char ch = _data._da.charAt(i);
            byte lowByte = (byte) (ch >> 8);
            byte hiByte = (byte) (ch & 0x00ff);
            bytes[j++] = lowByte;
            bytes[j++] = hiByte;
        }

        return bytes;
    }

    /**
     * A current long is narrowed with an int cast, which wraps values outside int range. Otherwise
     * the decimal form's intValue is used.
     */
    public final int toInt() {
        if (_longAccurate)
            return (int) _longValue;
        else
            return (toBigDecimal()).intValue();
    }

    /**
     * Internal use only
     */
    public final long toLong() {
        if (makeLongAccurate())
            return _longValue;
        if (_data == null)
            return 0;

        CharArray valueCA = _data._da.getArray();
        int start = valueCA.getOffset();
        int end = valueCA.length() + start;
        char charArray[] = valueCA.getInternal();
        long tempValue = 0;
        int pow = 0;
        int signal = 1;
        if (charArray[start] == '-') {
            signal = -1;
            start++;
        }
        int endInt = start;
        for (int i = start; i < end; i++) {
            if (charArray[i] >= '0' && charArray[i] <= '9') {
                endInt++;
            } else if (charArray[i] == '.') {
                for (int j = i + 1; j < end; j++) {
                    if (charArray[j] == '-' || charArray[j] == '+')
                        continue;
                    if (charArray[j] < '0' || charArray[j] > '9') {
                        return 0;
                    }
                }
                break;
            } else {
                return 0;
            }
        }
        for (int index = endInt - 1; index >= start; index--) {
            int val = (int) charArray[index] - 48;
            if (val >= 0 && val <= 9) {
                if (pow > 17) {
                    return 0;
                }
                tempValue += pow10[pow++] * val;
            } else {
                return 0;
            }
        }
        return tempValue * signal;
    }

    /**
     * Internal use only
     */
    public final boolean isZero() {
        if (_longAccurate)
            return _longValue == 0;
        else
            return (toBigDecimal().compareTo(ZERO)) == 0;
    }

    /**
     * Internal use only.
     */
    @Deprecated
    public final double doubleValue() {
        if (_longAccurate)
            return _longValue;
        else
            return (toBigDecimal()).doubleValue();
    }

    /**
     * Internal use only
     * 
     * @return {@code 0} if the object is zero, a positive value if object is
     *         positive, and a negative value if negative
     */
    public final int CompareToZero() {
        if (_longAccurate) {
            if (_longValue == 0)
                return 0;
            if (_longValue > 0)
                return 1;
            return -1;
        }
        return (toBigDecimal().compareTo(ZERO));
    }

    /**
     * Rounds with the default rounding mode taken from PreciseDecimal.roundingMode.
     */
    public final PreciseDecimal toBigDecimal(int scale) {
        return (toBigDecimal()).setScale(scale, PreciseDecimal.roundingMode);
    }

    public final PreciseDecimal toBigDecimal(int scale, RoundingMode rMode) {
        return (toBigDecimal()).setScale(scale, rMode);
    }

    /**
     * Reads the dynamic array directly, trims spaces at both ends, and checks the rest with
     * Util.isNumeric. For example, " 3.25 " gives 3.25 and caches TRUE. "abc", or any parse
     * exception, gives 0 and caches -TRUE. With no data, the result is 0 and nothing is cached.
     */
    public final PreciseDecimal toBigDecimal() {
        if (_longAccurate) {
            return new PreciseDecimal(_longValue);
        } else if (_data != null) {
            try {
                // skip leading and trailing spaces
                CharArray tmp = this._data._da.getInternal();
                char[] final1 = tmp.getInternal();
                int off1 = tmp.getOffset();

                int start = 0;
                int end = tmp.length();

                while (start < end && final1[off1 + start] == ' ') {
                    start++;
                }

                int endRev = tmp.length() - 1;

                while (endRev > start && final1[off1 + endRev] == ' ') {
                    end--;
                    endRev--;
                }

                if (Util.isNumeric(tmp.getInternal(), tmp.getOffset() + start, end - start)) {
                    PreciseDecimal bD = new PreciseDecimal(tmp.getInternal(), start + tmp.getOffset(), end - start);

                    _nIsNumeric = TRUE;

                    return bD;
                } else {
                    _nIsNumeric = -TRUE;
                    return new PreciseDecimal(0);
                }
            }
            catch (Exception e) {
                _nIsNumeric = -TRUE;
                return new PreciseDecimal(0);
            }
        } else
            return new PreciseDecimal(0);
    }

    public final boolean toBoolean() {
        return toBoolean(13);
    }

    /**
     * For text, DynArray.toBoolean decides, and an attached select list makes the result true even
     * when the text alone is false. For a long that is not cached as numeric, any non-empty length
     * counts as true. For a numeric long, the result is true when it is non-zero.
     */
    public final boolean toBoolean(int precision) {
        if (!_longAccurate) {
            if (_data == null) {
                return false;
            } else if (_data._da != null) {
                boolean res = _data._da.toBoolean();
                if (!res && getSelectList() != null) {
                    res = true;
                }
                return res;
            }
            return false;
        } else {
            boolean result = false;
            if (_nIsNumeric != TRUE) {
                result = length() > 0;
            } else {
                if (!isZero())
                    result = true;
            }

            return result;
        }

    }

    /**
     * This variable is turned into text before the source's dynamic array is appended. For
     * example, a long 12 with "3" appended becomes "123", and numeric status is then unknown.
     */
    public jVar append(jVar value) {
        if (value.length() == 0)
            return this;
        value.makeStringAccurate();
        if (value.length() == 0)
            return this;
        createData();
        makeStringAccurate();
        assign();
        _data._da.append(value.get_data()._da);
        _stringAccurate = true;
        _longAccurate = false;
        _nIsNumeric = DONT_KNOW;
        return this;
    }

    /**
     * An empty string leaves the variable and its flags unchanged, including an unassigned state.
     */
    public jVar append(String str) {
        if (str.length() == 0)
            return this;
        createData();
        makeStringAccurate();
        assign();
        _data._da.append(str);
        _stringAccurate = true;
        _longAccurate = false;
        _nIsNumeric = DONT_KNOW;
        return this;
    }

    public jVar append(CharArray value) {
        if (value.length() == 0)
            return this;
        createData();
        makeStringAccurate();
        assign();
        _data._da.append(value);
        _stringAccurate = true;
        _longAccurate = false;
        _nIsNumeric = DONT_KNOW;
        return this;
    }

    /**
     * The char array is wrapped in a CharArray before it is appended.
     */
    public jVar append(char[] value) {
        if (value.length == 0)
            return this;
        createData();
        makeStringAccurate();
        assign();
        _data._da.append(new CharArray(value));
        _stringAccurate = true;
        _longAccurate = false;
        _nIsNumeric = DONT_KNOW;
        return this;
    }

    /**
     * Unlike the other overloads, there is no empty check, so a character is always appended.
     */
    public jVar append(char c) {
        createData();
        makeStringAccurate();
        assign();
        _data._da.append(c);
        _stringAccurate = true;
        _longAccurate = false;
        _nIsNumeric = DONT_KNOW;
        return this;
    }

    /**
     * When valNo is 0 or below, subNo is forced to 0, so a sub-value number only has an effect
     * together with a value number.
     */
    public jVar DELETE_STMT(int fieldNo, int valNo, int subNo) {
        if (_data == null)
            _data = new jVarData();
        makeStringAccurate();
        if (valNo <= 0)
            subNo = 0;
        _data._da.del(fieldNo, valNo, subNo);
        return this;
    }

    /**
     * A null input maps to Integer.MIN_VALUE. Other values are read through toLong and cast to
     * int.
     */
    private int objToInt(Object o) {
        jVar tmp = toVar(o);
        if (tmp == null)
            return Integer.MIN_VALUE;
        return (int) tmp.toLong();
    }

    /**
     * Writes one element addressed by field, value and sub-value. Integer.MIN_VALUE becomes 0, and
     * other negatives become -1. For example, (2, -5, MIN_VALUE) becomes (2, -1, 0). With a
     * position, the addressed element's text is spliced like set(Object, jPosition) and written
     * back. The result is always current text with unknown numeric status.
     */
    public void set(final int fieldVal, final int valNo, final int subNo, final Object value, final jPosition position) {
        // save it
        int tFieldVal = fieldVal;
        int tValNo = valNo;
        int tSubNo = subNo;
        if (subNo == Integer.MIN_VALUE)
            tSubNo = 0;
        if (valNo == Integer.MIN_VALUE)
            tValNo = 0;
        if (fieldVal == Integer.MIN_VALUE)
            tFieldVal = 0;
        if (tSubNo <= -1)
            tSubNo = -1;
        if (tValNo <= -1)
            tValNo = -1;
        if (tFieldVal <= -1)
            tFieldVal = -1;
        // When the text is empty but a select list is attached, the list's content is copied into
        // the dynamic array first, so the element write starts from that content.
        if (_data != null && _data._da.length() == 0 && _data.selectList != null) {
            assignDynArrayFromSL(_data.selectList, true);
        }
        assign();

        if (_data == null)
            _data = new jVarData();

        verifyFileDescriptor();
        makeStringAccurate();
        if (position != null) {
            String plain = get_data()._da.get(null, tFieldVal, tValNo, tSubNo, false).toString();
            position.process(plain);

            String stringVal = (value == null) ? "" : value.toString();

            if (position.getRemaining() > 0) {
                stringVal = strDup(position.getRemainingChar(), position.getRemaining()) + stringVal;
            }

            char[] arr = new char[position.getLeftOffset() + stringVal.length() + plain.length()
                    - position.getRightOffset()];

            plain.getChars(0, position.getLeftOffset(), arr, 0);// copy prefix - if it exists
            stringVal.getChars(0, stringVal.length(), arr, position.getLeftOffset());

            if (position.getRightOffset() < plain.length())
                plain.getChars(position.getRightOffset(), plain.length(), arr, position.getLeftOffset()
                        + stringVal.length());

            _data._da.set(new CharArray(arr), tFieldVal, tValNo, tSubNo);

        } else {
            if (value instanceof String) {
                _data._da.set((String) value, tFieldVal, tValNo, tSubNo);
            } else if (value instanceof CharArray) {
                _data._da.set((CharArray) value, tFieldVal, tValNo, tSubNo);
            } else {
                jVar toObj = toVar(value);
                if (toObj == null)
                    toObj = jVarFactory.get();
                toObj.makeStringAccurate();
                // A value with no data writes an empty element instead of failing.
                if ( toObj.get_data()==null) {
                    _data._da.set( "", tFieldVal, tValNo, tSubNo);
                } else if (tFieldVal == 0) {
                    logger.warn("Non-numeric value -- ZERO USED");
                    jVar temp = jVarFactory.get(toObj);
                    if (!temp.equals(_data._da.toString())) {
                        temp.append(_data._da.toString());
                        _data._da.set("");
                    }
                    _data._da.set(temp.get_data()._da, 0, 0, 0);
                } else {
                    _data._da.set(toObj.get_data()._da, tFieldVal, tValNo, tSubNo);
                }
                // A queue descriptor on the value is shared with this variable, not copied.
                if (toObj.getQueueDescriptor() != null) {
                    _data._queueDescriptor = toObj.getQueueDescriptor();
                }
            }
        }

        _stringAccurate = true;
        _nIsNumeric = DONT_KNOW;
        _longAccurate = false;
    }

    /**
     * Builds a string of remaining copies of the character. A count of zero or less gives "".
     */
    private String strDup(char remainingChar, int remaining) {
        if ( remaining<=0) return "";
        char[] arr=new char[remaining];
        Arrays.fill(arr, remainingChar);
        return new String(arr);
    }

    /**
     * Assign
     */
    public final void dec() {
        if (_longAccurate) {
            --_longValue;
            _stringAccurate = false;
        } else {
            PreciseDecimal bd = toBigDecimal();
            bd.dec();
            if (bd.scale() == 0) { 
                _longValue = bd.longValue();
                _longAccurate = true;
                _stringAccurate = false;
            } else {
            	 set(bd);
            }
        }
        _nIsNumeric = TRUE;
        assign();
    }

    /**
     * Assign
     */
    public final long decPost() {
        dec();
        return _longValue + 1;
    }

    /**
     * Assign
     */
    public final long decPre() {
        dec();
        return _longValue;
    }

    /**
     * Assign
     */
    public final void dec(long value) {
        if (_longAccurate) {
            _longValue -= value;
            _stringAccurate = false;
        } else {
            PreciseDecimal bd = toBigDecimal().subtract(new PreciseDecimal(value));
            if (bd.scale() == 0) {
                _longValue = bd.longValue();
                _longAccurate = true;
                _stringAccurate = false;
            } else {
                set(bd);
            }
        }
        _nIsNumeric = TRUE;
        assign();
    }

    /**
     * Assign
     */
    public void dec(PreciseDecimal right) {
        PreciseDecimal bd = toBigDecimal().subtract(right);
        if (bd.scale() == 0) {
            _longValue = bd.longValue();
            _longAccurate = true;
            _stringAccurate = false;
        } else {
            set(bd);
        }
        _nIsNumeric = TRUE;
        assign();
    }

    /**
     * Assign
     */
    public final void inc() {
        if (_longAccurate) {
            ++_longValue;
            _stringAccurate = false;
        } else {
            PreciseDecimal bd = toBigDecimal();
            bd.inc();
            if (bd.scale() == 0) {
                _longValue = bd.longValue();
                _longAccurate = true;
                _stringAccurate = false;
            } else {
                set(bd);
            }
        }
        _nIsNumeric = TRUE;
        assign();
    }

    /**
     * Assign
     */
    public final long incPost() {
        inc();
        return _longValue - 1;
    }

    /**
     * Assign
     */
    public final long incPre() {
        inc();
        return _longValue;
    }

    /**
     * Assign
     */
    public final void inc(long value) {
        if (_longAccurate) {
            _longValue += value;
            _stringAccurate = false;
        } else {
            PreciseDecimal bd = toBigDecimal().add(new PreciseDecimal(value));
            if (bd.scale() == 0) {
                _longValue = bd.longValue();
                _longAccurate = true;
                _stringAccurate = false;
            } else {
                set(bd);
            }
        }
        _nIsNumeric = TRUE;
        assign();
    }

    /**
     * Assign
     */
    public final void inc(jVar right) {
        if (_longAccurate && right.get_longAccurate()) {
            inc(right.get_longValue());
        } else {
            PreciseDecimal bd = toBigDecimal().add(new PreciseDecimal(right.toBigDecimal()));
            if (bd.scale() == 0) {
                _longValue = bd.longValue();
                _longAccurate = true;
                _stringAccurate = false;
            } else {
                set(bd);
            }
        }
        _nIsNumeric = TRUE;
        assign();
    }

    /**
     * Assign
     */
    public void INS_BEFORE(final int fieldNo, final int valNo, final int substrNo, final jVar value) {
        makeStringAccurate();
        value.makeStringAccurate();
        createData();
        if (value.get_data() == null)
            get_data()._da.insert("", fieldNo, valNo, substrNo);
        else
            get_data()._da.insert(value.get_data()._da, fieldNo, valNo, substrNo);
    }

    /**
     * 
     * @return count of delimiter in the object
     */
    public final int dCount(char[] value) {
        if (length() == 0)
            return 0;
        CharArray internal = getCharArrayRefX();
        
        if (value.length == 0)
            return _data._da.length() + 1; 
            
        int count = 1;
        int inStrIndex = 0;
        int subStrLength = value.length;
        int fullStrLength = internal.length();
        char[] fullStrInternal = internal.getInternal();
        int fullStrOffset = internal.getOffset();
        for (int i = 0; i < fullStrLength; i++) {
            if (fullStrInternal[fullStrOffset + i] == value[inStrIndex]) {
                inStrIndex++;
                if (inStrIndex == subStrLength) {
                    count++;
                    inStrIndex = 0;
                }
            } else {
                i -= inStrIndex;
                inStrIndex = 0;
            }
        }
        return count;
    }

    /**
     * 
     * @return count of delimiter in the object
     */

    public final int dCount(char value) {
        if (length() == 0 && (_data == null || _data.selectList == null)) 
            return 0;
        if (_data == null) return 1;
        else if ((_data._da == null && _data.selectList != null) || ((length() == 0) && _data.selectList != null)) {
            return _data.selectList.size();
        }   
        else {
            makeStringAccurate();
            int dCount = _data._da.count(value);
            if (dCount == 0 && _data.selectList != null) {
                return _data.selectList.size();
            }
            return (dCount + 1);
        }
    }

 
    /**
     * for compatibility with previous versions
     * */
    public final jVar aGet(int[] dim) {
        // Always allows creation of missing elements, and assigns them only when this variable is
        // common.
        return aGet(dim, true, IsCommon());
    }

    public final jVar aGet(int[] dim, boolean makeCommon) {
        return aGet(dim, true, IsCommon());
    }

    /**
     * Uses this variable as the tracker that supplies new elements.
     */
    public jVar aGet(int[] dim, boolean makeCommon, boolean assign) {
        return aGet(dim, makeCommon, assign, this);
    }

    /**
     * Resolves a possibly multi-dimensional index. The first entry selects a slot, and the rest
     * recurse into that element. A missing slot is created when makeCommon is set, from
     * extCTracker.getAVar when assign is set or the factory otherwise, and is stored in the array.
     * An index below 1 in a nested lookup returns null.
     */
    protected final jVar aGet(int[] dim, boolean makeCommon, boolean assign, jVar extCTracker) {
        // With no data, makeCommon returns a detached new variable that is not stored; otherwise
        // the result is null.
        if (_data == null) {
        	if ( makeCommon) {
	            jVar res = jVarFactory.get();
	            if (assign)
	                res.assign();
	            return res;
	        } else {
	            return null;
	        }
        }
        if (dim.length > 1) {// recursive data
            int[] newDim = new int[dim.length - 1];
            for (int i = 1; i < dim.length; i++)
                newDim[i - 1] = dim[i];
            if ( _data!=null && _data._aArray != null) {
                if (dim[0] >= 1) {
                    if ( _data._aArray[dim[0]] == null) {
                        if (!makeCommon)
                            return null;
                        jVar tmp;
                        if (assign) {
                            tmp = extCTracker.getAVar(dim[0], false);
                            tmp.assign();
                        } else {
                            tmp = jVarFactory.get();
                        }
                        _data._aArray[dim[0]] = tmp;
                    }
                    return ((jVarImpl) _data._aArray[dim[0]]).aGet(newDim, makeCommon, assign);
                }
            }
            return null;
        }
        // The bound check lets an index equal to the array length through. That access throws and
        // is caught, and a detached new variable is returned, as also happens for negative
        // indexes.
        if ( _data != null && _data._aArray != null && _data._aArray.length >= dim[0]) {
            try {
                jVar temp = _data._aArray[dim[0]];
                if (temp == null && makeCommon) {
                    if (assign) {
                        temp = extCTracker.getAVar(dim[0], false);
                        temp.assign();
                    } else {
                        temp = jVarFactory.get();
                    }
                    _data._aArray[dim[0]] = temp;
                }
                return temp;
            } catch (Exception e) {
            	jVar farg=jVarFactory.get();
                if (assign) farg.assign();
                return farg;
            }
        }
        // An index beyond the array returns a detached new variable, so writes to it do not reach
        // this array.
        jVar temp = null;
        temp = jVarFactory.get();
        if (assign)
            temp.assign();
        return temp;
    }

    /**
     * Copies slot by slot up to the shorter length. Slots holding nested arrays are copied
     * recursively into the matching new nested arrays, and leaf slots share references with the
     * old array.
     */
    private void copyArray(jVar[] oldArr, jVar[] newArr) {

    	int len = Math.min(oldArr.length, newArr.length); 
        for (int i = 0; i < len; i++) {
            if (oldArr[i] != null && oldArr[i].getArrayRef() != null) {
                copyArray(oldArr[i].getArrayRef(), newArr[i].getArrayRef());
            } else {
                newArr[i] = oldArr[i];
            }
        }
    }

    
    /**
     * Internal use only
     * 
     * @return dimensions of the array
     */
    public int[] getArrayDimension() {
        return _dimension;
    }

    /**
     * Uses this variable as the element tracker.
     */
    public void aDim(int[] dimen) {
    	aDim(dimen, this);
    }
    /**
     * Assign
     * */
    protected final void aDim(int[] dimen, jVar extCTracker) {

    	if (_data == null)
    		_data = new jVarData();
    	else 
    		if ( _data._nMATCounter > 0) return;
    	
        if ( _data.object != null && (_data.object instanceof JSONObject || _data.object instanceof JSONArray))
            _data.object = null; 
        
        if ( _data._aArray != null) {
        	for ( jVar tmp1: _data._aArray) {
        		if ( tmp1!=null && tmp1.get_data()!=null && tmp1.get_data().object != null && (tmp1.get_data().object instanceof JSONObject || tmp1.get_data().object instanceof JSONArray)) {
        			tmp1.get_data().object = null; 
        		}
        	}
        }
        _dimension = dimen;
        // For more than one dimension, every slot from 1 gets a new sub-array variable for the
        // remaining dimensions, and the old content is then copied over it with copyArray.
        if (dimen.length > 1) {
        	// recursive structure
            int[] newDim = new int[dimen.length - 1];
            for (int i = 1; i < dimen.length; i++) {
                newDim[i - 1] = dimen[i];
            }
            
            if (dimen[0] <= 0) {
                dimen[0] = 10;
            }
            jVar[] tempArray = null;
            if ( _data._aArray != null) {
                // store the old array
                tempArray = _data._aArray.clone();
            }
            // create a new array
            _data._aArray = new jVar[dimen[0] + 1];
            for (int i = 1; i <= dimen[0]; i++) {
                _data._aArray[i] = jVarFactory.get(newDim);
                
            }
            if (tempArray != null) {
                // copy all the items
                copyArray(tempArray, _data._aArray);
            }
            tempArray = null;
        } else {
            if (dimen[0] <= 0) dimen[0] = 10;
            // A first one-dimensional allocation creates dimen[0] + 1 slots, filled from the
            // tracker only when _needCommonInit is set.
            if ( _data._aArray == null) {
                _data._aArray = new jVar[dimen[0] + 1];
                if (_needCommonInit) {
                    for (int i = 0; i <= dimen[0]; i++) {
                                        _data._aArray[i] = extCTracker.getAVar(i, true);
                    }
                }
            } else {
                // resize the array
                if (dimen[0] != _data._aArray.length - 1) {
                    jVar[] tempArray = _data._aArray.clone();
                    _data._aArray = new jVar[dimen[0] + 1];
                    if (tempArray.length <= dimen[0]) {
                        System.arraycopy(tempArray, 0, _data._aArray, 0, tempArray.length);
                    } else {
                        System.arraycopy(tempArray, 0, _data._aArray, 0, dimen[0] + 1);
                    }
                    tempArray = null;
                }
            }
        }
        assign();
    }

    /**
     * @return {@code true} if object contains array and resides in {@code jData}
     */
    public final boolean hasArray() {
        if ( _data == null) return false;
        return  _data._aArray != null;
    }

    /**
     * @return size of array
     */
    public final int aSize() {
        if (_dimension != null)
            return _dimension[0] + 1;

        if (!hasArray()) return 0;

        return _data._aArray.length;
    }

    /**
     * Arrays are cleared element by element, recursively, and the array itself is kept. A select
     * list is detached and the text emptied. Otherwise the value becomes the long 0. In every case
     * the variable ends as assigned.
     */
    public void CLEAR() {
        if (_data!=null && _data._aArray != null) {
            for (int i = 0; i < _data._aArray.length; i++)
                if ( _data._aArray[i] != null)  _data._aArray[i].CLEAR();
        } else if (getSelectList() != null) {
            setSelectList(null, false, true);
            set("");
        } else
            set(0L);
        _assigned = true;
    }
    
    @Override
    public int intValue() {
        return (int)toLong();
    }

    /**
     * Internal use
     * 
     * @param args
     */
    public final static void main(String[] args) {
    }

    /**
     * Allocates jVarData only when it is missing, so existing content is kept.
     */
    public void createData() {
        if (_data == null)
            _data = new jVarData();
    }

    @Override
    public final boolean release() {
        if (_bIsCommon)
            return false;

        reset();

        return true;
    }

    @Override
    public final void reset() {
    	reset(false);
    }
    
    /**
     * Returns the variable to its initial state: unassigned, an accurate long 0 and current empty
     * text. The jVarData object is kept and reset using deterministic and the cache flag.
     * _bIsCommon, _isAscii and cacheIndex are left unchanged.
     */
    public final void reset(boolean deterministic) {
        _assigned = false;
        _nIsNumeric = DONT_KNOW;
        _dimension = null;
        _longValue = 0;
        _longAccurate = true;
        _stringAccurate = true;
        _bReuse = false;
        _isNull = false;
        _needCommonInit = false;
        if (_data != null)
        	_data.reset(deterministic, cacheIndex >= 0, 0);
        
    }

    
    // temporary accessors 
    
    public final jVarData get_data() {
		// Returns the live data object, not a copy. equals and set(jVar) use these accessors to
		// read another variable's internal state.
		return _data;
	}

	public final PreciseDecimal get_doubleValue() {
		return toBigDecimal();
	}

	public final long get_longValue() {
		return _longValue;
	}

	public final boolean get_longAccurate() {
		return _longAccurate;
	}

	public final byte get_nIsNumeric() {
		return _nIsNumeric;
	}

	public final boolean get_stringAccurate() {
		return _stringAccurate;
	}

	public final jVarImpl getImpl() {
		return this;
	}
	
	public jVar concat(jVar param) {
    	// Appends to this variable and returns it, so the receiver is changed rather than a new
    	// variable being made.
    	return append(param);
    }
    
	public jVar concat(String param) {
    	return append(param);
    }
    
	public jVar concat(char[] param) {
    	return append(param);
    }

	public jVar concat(CharArray param) {
    	return append(param);
    }

	public jVar concat(char param) {
    	return append(param);
    }

	/**
	 * The long is converted to its decimal text before it is appended.
	 */
	public jVar concat(long param) {
    	return append(String.valueOf(param));
    }

	public jVar concat(PreciseDecimal param) {
    	// Uses String.valueOf, that is PreciseDecimal.toString, whereas set(PreciseDecimal) uses
    	// toPlainString.
    	return append(String.valueOf(param));
    }
	
	/**
	 * Drops the data before reset, so nothing from the old jVarData survives.
	 */
	private void setNull() {
		this._data = null;		// discarding all
		reset();
	}
	
	@Override
	public void set(DynArray da) {	
	    if ( da==null) {
	        setNull();
	        _longAccurate = false;
	        _assigned = true;
	    } else {
    		verifyFileDescriptor();
    		if (_data == null)
    			_data = new jVarData();
    		else 
    			_data.reset(cacheIndex >= 0, da.length());
    		da.copyTo(_data._da);
    		_longAccurate = false;
            _stringAccurate = true;
            _nIsNumeric = DONT_KNOW;
            assign();
	    }
	}
	
	@Override
	public long count(char ch) {
	    makeStringAccurate();
	    
		if ( get_data()==null ) return 0L;
	    
        long dCount = get_data()._da.count(ch);
        if (dCount == 0 && get_data().selectList != null) {
            return get_data().selectList.count(ch);
        }
        return dCount;
	}

	@Override
	public long count(jVar count) {
	    count.makeStringAccurate();
	    
	    if ( count.length()==0) return length();
	    if ( count.length()==1) return count(count.get_data()._da.getFirstChar());
	    if ( length()<count.length()) return 0L;
	    
	    String thisS = toString();
        int cursorIn = 0;
	    int ret = 0;
        String patt = count.toString();

        int pattlen = patt.length();
	    while ( (cursorIn = thisS.indexOf(patt, cursorIn)) >= 0) {
	        cursorIn += pattlen;
	        ret++;
	    }
	    return ret;
	}

	@Override
	public void dumpVar(StringBuilder sb) {
		sb.append("===============================\n");
        sb.append("cacheIndex      : " + this.cacheIndex).append("\n");
        sb.append("_nIsNumeric     : " + this._nIsNumeric).append("\n");
        sb.append("_assigned       : " + this._assigned).append("\n");
        sb.append("_stringAccurate : " + this._stringAccurate).append("\n");
        sb.append("_bReuse         : " + this._bReuse).append("\n");
        sb.append("_isNull         : " + this._isNull).append("\n");
        sb.append("_needCommonInit : " + this._needCommonInit).append("\n");
        sb.append("_longValue      : " + this._longValue).append("\n");
        sb.append("_longAccurate   : " + this._longAccurate).append("\n");
        if (this._data != null) {
            _data.dumpVar(sb);
        } else {
            sb.append("_data : null").append("\n");
        }

        sb.append("===============================\n");
	}

    /*
     * @see
     * com.fendenor.tafj.common.jVar#getObject()
     */
    @Override
    public Object getObject() {
    	if ( _data!=null ) return _data.object;
        return null;
    }

    /*
     * @see
     * com.fendenor.tafj.common.jVar#getObject2()
     */
    @Override
    public Object getObject2() {
        if ( _data!=null ) return _data.object2;
        return null;
    }

    /*
     * @see
     * com.fendenor.tafj.common.jVar#setObject(java.lang.Object)
     */
    @Override
    public void setObject(Object obj) { 
        if (obj != null) {
            if ( _data == null) _data = new jVarData();
            _data.object = obj;
        } else if ( _data != null) {
            _data.object = null;
        }
    }
    
    /*
     * @see
     * com.fendenor.tafj.common.jVar#setObject2(java.lang.Object)
     */
    @Override
    public void setObject2(Object obj2) { 
        if (obj2 != null) {
            if ( _data == null) _data = new jVarData();
            _data.object2 = obj2;
        } else if ( _data != null) {
            _data.object2 = null;
        }
    }

    /**
     * Uses the default rounding mode taken from PreciseDecimal.roundingMode.
     */
    final public jVar makePreciseInternal(int precision) {
        return makePreciseInternal(precision, PreciseDecimal.roundingMode);
    }

    /**
     * A value that parses as a long is left unchanged. Otherwise it is rounded to precision digits
     * after the point. Only values cached as numeric get the rounded plain text written back, so
     * non-numeric text stays as it was.
     */
    final public jVar makePreciseInternal(int precision, RoundingMode rMode) {
    	if ( makeLongAccurate()) return this;
        PreciseDecimal dd = toBigDecimal(precision, rMode);
        if (_nIsNumeric == TRUE) {
            if (dd.scale() == 0 && _longAccurate) {
                _longValue = dd.longValue();
                _longAccurate = true;
                _stringAccurate = false;
            } else {
                setValue(dd.toPlainString());
            }
        }
        return this;
    }

    /**
     * Use only when the text is current. With neither form current, makeStringAccurate just marks
     * the existing text current without rebuilding it.
     */
    public void set_longNotAccurate() {
    	_longAccurate=false;
    }

    /**
     * @return the cache index, negative when not from cache
     */
    @Override
    public int getCacheIndex() {
    	return cacheIndex;
    }
    
    /**
     * @param cacheIndex
     */
    @Override
    public void setCacheIndex(int cacheIndex) {
    	// Changing the index changes how later resets treat the data, because resets pass
    	// cacheIndex >= 0 as a flag.
    	this.cacheIndex=cacheIndex;
    }

    /**
     * Swaps the content of this object with the given one
     * 
     * @param other
     */
    protected void swapContent(jVarImpl other) {
    	
    	boolean tmpboolean;
        tmpboolean = _bReuse;
        _bReuse = other._bReuse;
        other._bReuse = tmpboolean;
	
    	Object oTmp = _data;
        _data = other._data;
        other._data = (jVarData) oTmp;

        oTmp = _dimension;
        _dimension = other._dimension;
        other._dimension = (int[]) oTmp;

        tmpboolean = _longAccurate;
        _longAccurate = other._longAccurate;
        other._longAccurate = tmpboolean;
        
        long tmpLong;
        // The long values are exchanged when either side now holds an accurate long.
        if ( _longAccurate || other._longAccurate) {
	        tmpLong= _longValue;
	        _longValue = other._longValue;
	        other._longValue = tmpLong;
        }
        
        byte tmpByte;
        tmpByte=_nIsNumeric;
        _nIsNumeric=other._nIsNumeric;
        other._nIsNumeric=tmpByte;

        tmpboolean = _stringAccurate;
        _stringAccurate = other._stringAccurate;
        other._stringAccurate = tmpboolean;

        tmpboolean = _assigned;
        _assigned = other._assigned;
        other._assigned = tmpboolean;

        tmpboolean = _isAscii;
        _isAscii = other._isAscii;
        other._isAscii = tmpboolean;
    }

	@Override
	public boolean containsData() {
		// False when there is no data; otherwise jVarData decides.
		return _data!=null && _data.containsData();
	}

	@Override
	public CommonTracker getCommonTracker() {
		return null;
	}

    /**
     * Default tracker for aDim and aGet. Common slots come from the factory's int overload with 0,
     * and others from a fresh factory variable.
     */
    public jVar getAVar(int varNo, boolean bCommon) {
        if ( bCommon) return jVarFactory.get(0);
        return jVarFactory.get();
    }

	@Override
	public void setAsArray(String newVal) {
		if ( newVal==null) {
			set("");
			return;
		}
		if (getArrayRef() == null || getArrayRef().length == 0) {
			set(newVal);
			return;
		}
		jVar[] _array=getArrayRef();
		char[] allChars = newVal.toCharArray();
		int startIndex = 0;
		int index = 1;
		int limit = allChars.length;

		// split on field marks, one element per field
		for (int i = 0; i < limit; i++) {
			if (allChars[i] == ConstantsBasic.FM) {
				char[] oneDimValueA = new char[i - startIndex];
				System.arraycopy(allChars, startIndex, oneDimValueA, 0, i - startIndex);
				startIndex = i + 1;
				
				// Filling stops when the array is full, so extra fields are dropped. For example,
				// "A^B^C" with the field mark into three slots (DIM 2) fills slots 1 and 2 with
				// "A" and "B".
				_array[index++] = jVarFactory.get(oneDimValueA);
				
				if (index >= _array.length)
					break;
			}
		}
		// Stores the text after the last field mark. Text ending in a field mark adds no empty
		// last element, and slots beyond the pieces keep their old variables.
		if (startIndex < limit && index < _array.length) { // Add last item
			char[] oneDimValueA = new char[limit - startIndex];
			System.arraycopy(allChars, startIndex, oneDimValueA, 0, limit - startIndex);
			_array[index++] = jVarFactory.get(oneDimValueA);
		}
		_longAccurate = false;
		_stringAccurate = true;
		_nIsNumeric = DONT_KNOW;
	}

    /**
     * Set by setAscii, copied by set(jVarImpl) and swapContent, and cleared by set(long). It is
     * not serialized.
     */
    private boolean _isAscii=false;

    public void setAscii(boolean isAscii) {
        _isAscii=isAscii;
         
    }

    public boolean isAscii() {
        return _isAscii;
    }

}

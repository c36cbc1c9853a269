/*
 * Holds a fixed integer value behind the jVar interface. Value-changing calls such as set, append,
 * concat, inc, dec and DELETE_STMT throw ForbiddenModificationException, while setters marked NO
 * OP ignore their input. Reads answer from the single long field: numeric forms return it, text
 * forms come from Long.toString, and array, file, list and character-buffer accessors return null,
 * zero or false. clone returns this, so copies share one object.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.exception.ForbiddenModificationException;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.runtime.functions.jJobQueue;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.RoundingMode;

public class jVarConstInt implements jVar {
	
	
	/**
	 * Only the int constructor sets this final field, so it always stays in int range, and
	 * intValue() and toInt() narrow it without loss.
	 */
	final long intValue;
	
	public jVarConstInt(int i){
		intValue=i;
	}
	
	
	public void CLEAR() {
		throw new ForbiddenModificationException();
	}

	public boolean containsData() {
		return false;
	}

	/**
	 * Returning the same instance works because no call on this class can change its value.
	 */
	final public Object clone() {
		return this;
				
	}

	/**
	 * Long.signum gives -1, 0 or 1; for example, a constant of -7 yields -1.
	 */
	public int CompareToZero() {
		return Long.signum(intValue);
	}

	public void INS_BEFORE(int a, int v, int s, jVar value) {
		throw new ForbiddenModificationException();

	}

	public boolean IsCommon() {
		return false;
	}
	
	public boolean isConstant(){
		return true;
	}

	public boolean IsNumeric() {
		return true;
	}

	public boolean IsReuse() {
		return false;
	}

	/**
	 * No array exists, so both lookups return null, whatever createIfAbsent says.
	 */
	public jVar aGet(int[] a) {
		return null;
	}

	public jVar aGet(int[] a, boolean createIfAbsent) {
		return null;
	}

	public int aSize() {
		return 0;
	}

	public jVar append(jVar v) {
		throw new ForbiddenModificationException();

	}

	public jVar append(String str) {
		throw new ForbiddenModificationException();

	}

	public jVar append(char[] a) {
		throw new ForbiddenModificationException();

	}

	public jVar append(char a) {
		throw new ForbiddenModificationException();

	}

	public void assignDynArrayFromSL(jSelectList sl, boolean noClause) {
		throw new ForbiddenModificationException();

	}

	public jVar[] cloneArray() {
		return null;
	}

	public jVar concat(jVar v) {
		throw new ForbiddenModificationException();

	}

	public jVar concat(CharArray c) {
		throw new ForbiddenModificationException();

	}

	public jVar concat(String str) {
		throw new ForbiddenModificationException();

	}

	public jVar concat(char[] b) {
		throw new ForbiddenModificationException();

	}

	public jVar concat(char b) {
		throw new ForbiddenModificationException();

	}

	public jVar concat(long l) {
		throw new ForbiddenModificationException();

	}

	public jVar concat(PreciseDecimal bd) {
		throw new ForbiddenModificationException();

	}

	public long count(char a) {
		return 0;
	}

	public long count(jVar v) {
		return 0;
	}

	public int dCount(char[] b) {
		return 0;
	}

	public int dCount(char v) {
		return 0;
	}

	public void dec() {
		throw new ForbiddenModificationException();
		
	}

	public void dec(long l) {
		throw new ForbiddenModificationException();

	}

	public void dec(PreciseDecimal bd) {
		throw new ForbiddenModificationException();
		
	}

	@Override
	public double doubleValue() {
		return intValue;
	}

	public void dumpVar(StringBuilder sb) {
		sb.append("ConstInt(").append(intValue).append(")\n");// NO I18N

	}

	/**
	 * Compares only ovar's intValue() and ignores flags; for example, a constant of 5 equals any
	 * ovar whose intValue() is 5.
	 */
	public boolean equals(jVar ovar, int flags) {
		return intValue==ovar.intValue();
	}

	/**
	 * Any parse failure, including null, "5.0" or "12 " with a trailing space, is caught and
	 * reported as not equal, while "-3" matches a constant of -3.
	 */
	public boolean equals(String str) {
		try{
		return intValue==Integer.parseInt(str);
		}catch(Exception e){
			return false;
		}
		
	}

	/**
	 * An offset or length outside the array makes the String constructor throw, and that is caught
	 * like a parse error, giving false.
	 */
	public boolean equals(char[] aArray, int aOffset, int aLen) {
		try{
			// Only the slice of aLen characters starting at aOffset is parsed.
			return intValue==Integer.parseInt(new String(aArray,aOffset,aLen));		
		}catch(Exception e){
			return false;
		}

	}

	public jVar[] getArrayRef() {
		return null;
	}

	public CharArray getCharArrayRefX() {
		return null;
	}

	public DynArray getDynArray() {
		return null;
	}

	
	public  jTable getFileDescriptor() {
		return null;
	}

	public String getFileName() {
		return null;
	}


    public char getFirstChar() {
		return 0;
	}

    public jVarImpl getImpl() {
		return null;
	}
    
    public String getName() {
        return null;
    }
	
    public boolean getNeedCommonInit() {
		return false;
	}

	public Object getObject() {
		return null;
	}

	public Object getObject2() {
		return null;
	}

	public jSelectList getSelectList() {
		return null;
	}

	public jVarData get_data() {
		return null;
	}

	/**
	 * Each call creates a new PreciseDecimal from the stored long; toBigDecimal below does the
	 * same and ignores precisionHint.
	 */
	public PreciseDecimal get_doubleValue() {
		return new PreciseDecimal(intValue);
	}

	public boolean get_longAccurate() {
		return true;
	}

	public long get_longValue() {
		return intValue;
	}

	public byte get_nIsNumeric() {
		return 1;
	}

	public boolean get_stringAccurate() {
		return true;
	}

	public boolean hasArray() {
		return false;
	}

	public void inc() {
		throw new ForbiddenModificationException();
	}

	public void inc(long l) {
		throw new ForbiddenModificationException();

	}

	public void inc(jVar v) {
		throw new ForbiddenModificationException();

	}

	public int intValue() {
		return (int) intValue;
	}

	public boolean isAssigned() {
		return true;
	}

	public boolean isFromCache() {
		return false;
	}

	public boolean isInt() {
		return true;
	}

	public boolean isNull() {
		return false;
	}

	public boolean isZero() {
		return intValue == 0;
	}

    /**
     * Powers of ten from 10^0 to 10^18 serve as digit-count thresholds; the largest still fits in
     * a long.
     */
    final static long pow10[]={1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000,1000000000,10000000000L,100000000000L,1000000000000L,
			10000000000000L,100000000000000L,1000000000000000L,10000000000000000L,100000000000000000L,1000000000000000000L};

    /**
     * Counts decimal digits, plus one for a minus sign, by finding the first power of ten above
     * the magnitude. For -345, neg is 1, the magnitude 345 first falls below pow10[3] = 1000, and
     * the result is 1 + 3 = 4. Zero gives 1. A magnitude of 10^18 or more returns 18 with no sign
     * added, which values from the int constructor never reach.
     */
    static int longLength(long v) {
        int neg=0;
        if (v<0) {
            neg=1;
            v=-v;
        }
        for (int i=1;i<pow10.length;i++)
            if (v<pow10[i]) return neg+i;
        return 18;
    }

	/**
	 * Matches toExternalString().length() for every int value, since an int has at most ten digits
	 * plus a sign.
	 */
	public int length() {
		return longLength(intValue);
	}

	/**
	 * The value is already a whole number, so neither overload rounds, and both return this
	 * instance.
	 */
	public jVar makePreciseInternal(int i) {
		return this;
	}
	
	public jVar makePreciseInternal(int i, RoundingMode roundingMode) {
		return this;
	}


	public boolean makeStringAccurate() {
		return false;
	}

	public void mat() {}

    public boolean release() {
		throw new ForbiddenModificationException();

	}

	public void reset() {
		throw new ForbiddenModificationException();
		
	}

	
	public void set(int[] a) {
		throw new ForbiddenModificationException();
		
	}

	public void set(DynArray da) {
		throw new ForbiddenModificationException();
		
	}

	public void set(char b) {
		throw new ForbiddenModificationException();
		
	}

	public void set(long val) {
		throw new ForbiddenModificationException();

	}

	public void set(long val, jPosition p) {
		throw new ForbiddenModificationException();

	}

	public void set(PreciseDecimal val) {
		throw new ForbiddenModificationException();

	}

	public void set(PreciseDecimal val, jPosition p) {
		throw new ForbiddenModificationException();

	}

	public void set(boolean b) {
		throw new ForbiddenModificationException();

	}

	public void set(boolean b, jPosition p) {
		throw new ForbiddenModificationException();

	}

	public void set(String s) {
		throw new ForbiddenModificationException();

	}

	public void set(CharArray data) {
		throw new ForbiddenModificationException();

	}

	public void set(double val, jPosition p) {
		throw new ForbiddenModificationException();

	}

	public void set(Object o, jPosition p) {
		throw new ForbiddenModificationException();

	}

	public jVar set(jVar v) {
		throw new ForbiddenModificationException();

	}


	public void set(int a, int s, int v, Object value, jPosition filePosition) {
		throw new ForbiddenModificationException();

	}

	public void setFileDescriptor(  jTable descr, jVar fName,
            String aFieldName) {
		throw new ForbiddenModificationException();
	}


	
	public void setFileDescriptor(jTable descriptor, String name, String posName){
		throw new ForbiddenModificationException();	
	}
	
	public void setIsCommon() {
		throw new ForbiddenModificationException();

	}

	/**
	 * Unlike the setters that throw, these calls are ignored, so setting a name, object,
	 * reference, select list or flag on a constant gives no error and no change.
	 */
	public void setIsNumeric(boolean b) {}// NO OP

	public void setName(String s) {}// NO OP

	public void setNeedCommonInit(boolean b) {}// NO OP

	public void setObject(Object o) {}// NO OP

	public void setObject2(Object o) {}// NO OP

	public void setRef(CharArray ref) {}// NO OP

	public void setReuse(boolean b) {}// NO OP

	public void setSelectList(jSelectList sl, boolean bCopy) {}// NO OP

	public void setSelectList(jSelectList sl, boolean bCopy, boolean notReadListable) {}// NO OP

	public PreciseDecimal toBigDecimal(int precisionHint) {
		return new PreciseDecimal(intValue);
	}

	public PreciseDecimal toBigDecimal() {
		return new PreciseDecimal(intValue);
	}

	/**
	 * op is ignored; any nonzero value is true, so -1 and 1 both give true.
	 */
	public boolean toBoolean(int op) {
		return intValue!=0;
	}

	public boolean toBoolean() {
		return intValue!=0;
	}

	public byte[] toByteArray() {
		return null;
	}

	public CharArray getCharArrayRefX(boolean b) {
		return null;
	}

	public char[] READNEXT() {
		return null;
	}

	public void aDim(int[] a) {
		throw new ForbiddenModificationException();
		
	}

	public byte[] toSingleByteArray() {
		return null;
	}

	public CharArray toCharArray() {
		return null;
	}

	/**
	 * For example, a constant of 42 gives "42", and toExternalString("0") gives "042", because
	 * fillWith is prefixed once, not padded to a width.
	 */
	public String toExternalString() {
		return Long.toString(intValue);
	}

	public String toExternalString(String fillWith) {
		return fillWith+Long.toString(intValue);
	}

	public int toInt() {
		return (int)intValue;
	}

	public long toLong() {
		return intValue;
	}

	public void unmat() {}

	public jVar DELETE_STMT(int a, int s, int v) {
		throw new ForbiddenModificationException();
	}

	public void createData() {}// NO OP

	public boolean getReuse() {
		return false;
	}

	public boolean makeLongAccurate() {
		return false;
	}

	public void set_longNotAccurate() {
		throw new ForbiddenModificationException();
	}

    /**
     * -1 is returned for every constant; setCacheIndex below throws instead of storing a value.
     */
    public int getCacheIndex() {
        return -1;
    }


    public void setCacheIndex(int i) {
    	throw new ForbiddenModificationException();
    }


	public void assign() {
		
	}

	/**
	 * Only the long is written, through an ObjectOutputStream, so the bytes carry that stream's
	 * header and block framing around the eight value bytes. flush must come before toByteArray,
	 * or the buffered long would be missing from the array.
	 */
	@Override
	public byte[] serialize() throws Exception{
		ByteArrayOutputStream bs= new ByteArrayOutputStream();
		ObjectOutputStream oos=new ObjectOutputStream(bs);
		oos.writeLong(intValue);
		oos.flush();
		byte b[]=bs.toByteArray();
		oos.close();
		bs.close();
		return b;
	}

	/**
	 * This class does not override toString, so the result is Object's default class-name-and-hash
	 * text, not the value.
	 */
	@Override
	public String binDump() {
		
		return this.toString();
	}

	
	/**
	 * Leaves sb unchanged.
	 */
	public void binDump(StringBuilder sb) {
		
		
	}


	@Override
	public void setNoTrack(String val) {
		throw new ForbiddenModificationException();
		
	}


	@Override
	public CommonTracker getCommonTracker() {
		
		return null;
	}


	/**
	 * Returns a new variable from jVarFactory, not a constant: get(0) when fetchCommon is true,
	 * otherwise get(). proxy is unused.
	 */
	@Override
	public jVar getAVar(int proxy, boolean fetchCommon) {
		return fetchCommon ? jVarFactory.get(0) : jVarFactory.get();
	}


	/**
	 * longString is ignored; nullString is used only as the prefix for the value text.
	 */
	@Override
	public String toExternalString(String nullString, String longString) {
		return toExternalString(nullString);
	}


	/**
	 * Delegates to set(String), which throws, so this call throws ForbiddenModificationException
	 * as well.
	 */
	@Override
	public void setAsArray(String s) {
		set(s);
		
	}


	@Override
	public void setAscii(boolean b) {
		// NO OP
		
	}


	@Override
	public boolean isAscii() {
		return false;
	}


	@Override
	public void setQueueDescriptor(jJobQueue queue) {
		throw new ForbiddenModificationException();
		
	}


	@Override
	public jJobQueue getQueueDescriptor() {
		return null;
	}


	/**
	 * All four increment and decrement forms throw, like inc and dec above.
	 */
	@Override
	public long decPost() {
		throw new ForbiddenModificationException();
	}


	@Override
	public long incPost() {
		throw new ForbiddenModificationException();
	}


	@Override
	public long decPre() {
		throw new ForbiddenModificationException();
	}


	@Override
	public long incPre() {
		throw new ForbiddenModificationException();
	}

	

}

package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.operators.jOperators;

import java.io.File;

/**
 * TAFJ Runtime jRunTime class.
 * <p>
 * It forwards methods to the appropriate function and operator classes.
 */
public class jRunTime extends jBaseInternalFunctions implements Constants
{
    static final Logger logger = LoggerFactory.getLogger("RUNTIME"); //$NON-NLS-1$


    public jFunctions functions = null;

    public jOperators operators = null;

    public jSession session = null;

    /**
     * Returns 1 when o1 > o2, else 0. A numeric o1 is compared by value; a non-numeric o1 is
     * compared against the decimal text of o2 character by character.
     */
    public final long op_gt(Object o1, long o2)
    {
    	jVar value = toPreciseVar(o1);
		// Fast path: when the value fits a long exactly, a plain long comparison is enough and no
		// decimal object is built.
		if (value.get_longAccurate()) {
			return value.toLong() > o2 ? 1 : 0;
		}
		// An empty o1 is never greater than a number, so the result is 0 whatever o2 holds.
		if (value.length() == 0) {
			return 0;
		}
		if (!value.IsNumeric()) {
			// Non-numeric: compare character by character
			CharArray array = session.jvHelper.get(value, 1, 1, 1, false).getArray();
			char[] chars = String.valueOf(o2).toCharArray();
			// String.valueOf of a long always has at least one character, so this branch is not
			// reached for any long o2.
			if (chars.length == 0) {
				return array.length() != 0 ? 1 : 0;
			}
			int min = Math.min(chars.length, array.length());
			char[] internal = array.getInternal();
			int offset = array.getOffset();
			for (int i = 0; i < min; i++) {
				if (internal[offset + i] != chars[i]) {
					// The first differing character decides. For example, "ABC" against 123
					// compares 'A' (65) with '1' (49) and gives 1.
					return internal[offset + i] > chars[i] ? 1 : 0;
				}
			}
			// With a shared prefix, the longer side is greater. For example, "12X" against 12
			// gives 1, but "1" against 12 gives 0.
			return array.length() > chars.length ? 1 : 0;
		}
		// Numeric but outside the exact-long range: compare as decimals so large or fractional
		// values keep their precision.
		return value.toBigDecimal().compareTo(new PreciseDecimal(o2)) > 0 ? 1 : 0;
    }

    /**
     * Same rules as the long overload, but the text of o2 comes from PreciseDecimal.toString(), so
     * its exact formatting decides the character comparison.
     */
    public final long op_gt(Object o1, PreciseDecimal o2)
    {
    	jVar value = toPreciseVar(o1);
		// An empty o1 is never greater than a number.
		if (value.length() == 0) {
			return 0;
		}
		if (!value.IsNumeric()) {
			// Non-numeric: compare character by character
			CharArray array = session.jvHelper.get(value, 1, 1, 1, false).getArray();
			char[] chars = o2.toString().toCharArray();
			if (chars.length == 0) {
				return array.length() != 0 ? 1 : 0;
			}
			int min = Math.min(chars.length, array.length());
			char[] internal = array.getInternal();
			int offset = array.getOffset();
			for (int i = 0; i < min; i++) {
				if (internal[offset + i] != chars[i]) {
					return internal[offset + i] > chars[i] ? 1 : 0;
				}
			}
			return array.length() > chars.length ? 1 : 0;
		}
		return value.toBigDecimal().compareTo(o2) > 0 ? 1 : 0;
    }

    /**
     * Mirror of op_gt(Object, long) with the number on the left, so the rules for empty operands
     * are reversed.
     */
    public final long op_gt(long o1, Object o2)
    {
    	jVar value = toPreciseVar(o2);
		// Any long counts as greater than an empty value, so the result is 1. This keeps
		// op_le(long, "") at 0.
		if (value.length() == 0) {
			return 1;
		}
		if (!value.IsNumeric()) {
			// Non-numeric: compare character by character
			CharArray array = session.jvHelper.get(value, 1, 1, 1, false).getArray();
			// Compares the decimal text of o1 with the first field of o2. For example, 5 against
			// "A" compares '5' (53) with 'A' (65) and gives 0.
			char[] chars = String.valueOf(o1).toCharArray();
			if (array.length() == 0) {
				return chars.length != 0 ? 1 : 0;
			}
			int min = Math.min(array.length(), chars.length);
			char[] internal = array.getInternal();
			int offset = array.getOffset();
			for (int i = 0; i < min; i++) {
				if (chars[i] != internal[offset + i]) {
					return chars[i] > internal[offset + i] ? 1 : 0;
				}
			}
			return chars.length > array.length() ? 1 : 0;
		}
		// The exact-long test is done only after the empty and non-numeric checks. A long
		// comparison is used when o2 fits a long, otherwise a decimal comparison.
		return value.get_longAccurate() ? (o1 > value.toLong() ? 1 : 0) : (new PreciseDecimal(o1).compareTo(value.toBigDecimal()) > 0 ? 1 : 0);
    }

    public final long op_gt(long o1, long o2)
    {
    	return o1>o2?1:0;
    }

    public final long op_gt(long o1, PreciseDecimal o2)
    {
    	return new PreciseDecimal(o1).compareTo(o2) > 0 ? 1 : 0;
    }

    /**
     * Mirror of op_gt(long, Object) for a decimal left operand. A non-empty number is always
     * greater than an empty value.
     */
    public final long op_gt(PreciseDecimal o1, Object o2)
    {
    	jVar value = toPreciseVar(o2);
		if (value.length() == 0) {
			return 1;
		}
		if (!value.IsNumeric()) {
			// Non-numeric: compare character by character
			char[] chars = o1.toString().toCharArray();
			CharArray array = session.jvHelper.get(value, 1, 1, 1, false).getArray();
			if (array.length() == 0) {
				return chars.length != 0 ? 1 : 0;
			}
			int min = Math.min(array.length(), chars.length);
			char[] internal = array.getInternal();
			int offset = array.getOffset();
			for (int i = 0; i < min; i++) {
				if (chars[i] != internal[offset + i]) {
					return chars[i] > internal[offset + i] ? 1 : 0;
				}
			}
			return chars.length > array.length() ? 1 : 0;
		}
		return o1.compareTo(value.toBigDecimal()) > 0 ? 1 : 0;
	}

    public final long op_gt(PreciseDecimal o1, long o2)
    {
    	return o1.compareTo(new PreciseDecimal(o2)) > 0 ? 1 : 0;
    }

    public final long op_gt(PreciseDecimal o1, PreciseDecimal o2)
    {
    	return o1.compareTo(o2) > 0 ? 1 : 0;
    }

    /**
     * With two general operands the comparison is handed to the session helper; the typed
     * overloads below are built on op_gt instead.
     */
    public final long op_le(Object o1, Object o2)
    {
    	jVar op1Value = toVar(o1);
    	jVar op2Value = toVar(o2);
		return session.jvHelper.LE(op1Value, op2Value).toLong();
    }

    /**
     * Defined as the negation of op_gt, so every empty and string-comparison rule of op_gt carries
     * over here exactly.
     */
    public final long op_le(Object o1, long o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_le(Object o1, PreciseDecimal o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_le(long o1, Object o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_le(long o1, long o2)
    {
    	// Compared directly rather than through op_gt; for longs the two give the same result.
    	return o1 <= o2 ? 1 : 0;
    }

    public final long op_le(long o1, PreciseDecimal o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_le(PreciseDecimal o1, Object o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_le(PreciseDecimal o1, long o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_le(PreciseDecimal o1, PreciseDecimal o2)
    {
        return op_gt(o1, o2) == 1 ? 0 : 1;
    }

    /**
     * With two general operands the comparison is handed to the session helper; the typed
     * overloads below are defined as NOT op_ge.
     */
    public final long op_lt(Object o1, Object o2)
    {
    	jVar op1Value = toVar(o1);
    	jVar op2Value = toVar(o2);
		return session.jvHelper.LT(op1Value, op2Value).toLong();
    }

    /**
     * op_ge is not declared in this class. Any change to its handling of empty or non-numeric
     * values changes this result too.
     */
    public final long op_lt(Object o1, long o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_lt(Object o1, PreciseDecimal o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_lt(long o1, Object o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_lt(long o1, long o2)
    {
    	return o1<o2?1:0;
    }

    public final long op_lt(long o1, PreciseDecimal o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_lt(PreciseDecimal o1, Object o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    
    public final long op_lt(PreciseDecimal o1, long o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    public final long op_lt(PreciseDecimal o1, PreciseDecimal o2)
    {
        return op_ge(o1, o2) == 1 ? 0 : 1;
    }

    /**
     * The truth value comes from toBoolean, so the result depends on how that method treats empty
     * and non-numeric values.
     */
    public final jVar op_not(Object arg0)
    {
        return !toBoolean(arg0) ? jVarFactory.getBoolean(true) : jVarFactory.getBoolean(false);
    }

    /**
     * Only an exact numeric zero counts as false. compareTo ignores scale, so 0.00 also gives
     * true.
     */
    public final jVar op_not(PreciseDecimal arg0)
    {
        return arg0.compareTo(PreciseDecimal.ZERO) == 0 ? jVarFactory.getBoolean(true) : jVarFactory.getBoolean(false);
    }

    public final jVar op_not(long arg0)
    {
        return arg0 == 0 ? jVarFactory.getBoolean(true) : jVarFactory.getBoolean(false);
    }

    public final jVar op_neg(Object object)
    {
        // The value is converted with toPreciseVar rather than toVar, so the operators layer
        // receives its decimal form.
        jVar input = toPreciseVar(object);
        return  operators.op_neg(input);
    }

    public final jVar op_neg(long object)
    {
        // Long.MIN_VALUE negates to itself, because long arithmetic wraps on overflow.
        return jVarFactory.get(-object);
    }

    public final jVar op_neg(PreciseDecimal object)
    {
    	return jVarFactory.get(object.negate());
    }

    /**
     * Runtime ABS method to support the ABS instruction.
     * 
     * @param object
     *            the value whose absolute value is returned
     * @return the absolute value
     */
    public final jVar ABS(Object object)
    {
        jVar object1 = toVar(object);
        jVar v = functions.ABS(object1);
        session.get_runtimeStats().addMethodCall("ABS");
        return v;
    }
    
    public final jVar ABS(double object)
    {
        // The double goes through the PreciseDecimal constructor, so any binary rounding error in
        // the double is carried into the result.
        jVar v = functions.ABS(new PreciseDecimal(object));
        session.get_runtimeStats().addMethodCall("ABS");
        return v;
    }


    /**
     * Return the absolute value of the string.
     * 
     * 
     * @param object
     *            a variable
     * @return return an absolute value
     */
    public final jVar ABSS(Object object)
    {
        jVar object1 = toVar(object);
        jVar v = functions.ABSS(object1);
        session.get_runtimeStats().addMethodCall("ABSS");
        return v;
    }

    /**
     * Perform an arc cosine.
     * 
     * @param obj
     *            Value to calculate arc cosine of
     * @return Arc cosine of object passed
     */
    public final PreciseDecimal ACOS(Object obj)
    {
        jVar object = toPreciseVar(obj);
        // The result is rounded to the session precision, so changing that setting changes what
        // trigonometric calls return.
        PreciseDecimal ret = functions.ACOS(object).makePrecise(session.getPrecision());
        session.get_runtimeStats().addMethodCall("ACOS");
        return ret;
    }

    /**
     * Performs an addition of 2 jVariables.
     * 
     * @param arg0
     *            jVariable Summer 1
     * @param arg1
     *            jVariable Summer 2
     * @return result of arg0 + arg1
     */
    public final jVar ADDS(Object arg0, Object arg1)
    {
       // The operands are converted with toPreciseVar so the addition works on their decimal
       // values. ret is replaced unless both operands are empty.
       jVar v1 = toPreciseVar(arg0), v2 = toPreciseVar(arg1), ret = jVarFactory.get();
       // Two empty operands give 0
       if(v1.length() == 0 && v2.length() == 0) ret.set(0L);
       else ret = functions.ADDS(v1, v2);
       session.get_runtimeStats().addMethodCall("ADDS");
       return ret;
    }

    /**
     * Considers each character in the string evaluated as an alphabetic character.
     * 
     * 
     * @param v
     *            data to search characters in
     * @return 1 if all the characters are alphabetic. Otherwise 0.
     */
    public final jVar ALPHA(Object v)
    {
        jVar object = toVar(v);
        jVar ret = functions.ALPHA(object);
        session.get_runtimeStats().addMethodCall("ALPHA");
        return ret;
    }

    /**
     * Logical and of the 2 arguments.
     * 
     * @param obj0
     *            jVariable 1
     * @param obj1
     *            jVariable 2
     * @return result of obj0 AND obj1
     */
    public final jVar ANDS(Object obj0, Object obj1)
    {
    	jVar v1 = toVar(obj0), v2 = toVar(obj1);
        jVar ret = functions.ANDS(v1, v2);
        session.get_runtimeStats().addMethodCall("ANDS");
        return ret;
    }

    /**
     * Runtime ASCII method to support the ASCII instruction.
     * 
     * @param obj the value to convert
     * @return the ASCII representation
     */
    public final jVar ASCII(Object obj)
    {
    	jVar v = toVar(obj);
        jVar ret = functions.ASCII(v);
        session.get_runtimeStats().addMethodCall("ASCII");
        return ret;
    }

    /**
     * Perform an arc sin.
     * 
     * @param obj
     *            Value to calculate arc sin of
     * @return Arc sin of object passed
     */
    public final PreciseDecimal ASIN(Object obj)
    {
    	jVar object = toPreciseVar(obj);
        PreciseDecimal ret = functions.ASIN(object).makePrecise(session.getPrecision());
        session.get_runtimeStats().addMethodCall("ASIN");
        return ret;
    }

    /**
     * Returns an assigned boolean value.
     * 
     * @param arg
     *            the value to check
     * @return 1 if the value is assigned, otherwise 0
     */
    public final jVar ASSIGNED(Object arg) {
    	// The result is 1 unless the converted argument reports itself unassigned.
    	jVar ret = jVarFactory.get(1);
		if (!toVar(arg).isAssigned()) {
			ret = jVarFactory.get(0);
		}
   return ret;
    }

    /**
     * perform an arc tan.
     * 
     * @param obj
     *            Value to calculate arc tan of
     * @return Arc tan of object passed
     */
    public final PreciseDecimal ATAN(Object obj)
    {
    	jVar object = toPreciseVar(obj);
        PreciseDecimal ret = functions.ATAN(object).makePrecise(session.getPrecision());
        session.get_runtimeStats().addMethodCall("ATAN");
        return ret;
    }

    public final jVar BITSET(Object inObj)
    {
        jVar in = toVar(inObj);
        jVar ret = functions.BITSET(in);
        session.get_runtimeStats().addMethodCall("BITSET");
        return ret;
    }

    public final jVar BITRESET(Object inObj)
    {
        jVar in = toVar(inObj);
        jVar ret = functions.BITRESET(in);
        session.get_runtimeStats().addMethodCall("BITRESET");
        return ret;
    }

    public final jVar BITCHANGE(Object inObj)
    {
        jVar in = toVar(inObj);
        jVar ret = functions.BITCHANGE(in);
        session.get_runtimeStats().addMethodCall("BITCHANGE");
        return ret;
    }

    public final jVar BITCHECK(Object inObj)
    {
        jVar in = toVar(inObj);
        jVar ret = functions.BITCHECK(in);
        session.get_runtimeStats().addMethodCall("BITCHECK");
        return ret;
    }

    public final jVar BITLOAD(Object inObj)
    {
        jVar in = toVar(inObj);
        jVar ret = functions.BITLOAD(in);
        session.get_runtimeStats().addMethodCall("BITLOAD");
        return ret;
    }

    public final jVar BITAND(Object jv1, Object jv2)
    {
    	jVar j1 = toVar(jv1), j2 = toVar(jv2);
        jVar ret = functions.BITAND(j1, j2);
        session.get_runtimeStats().addMethodCall("BITAND");
        return ret;
    }

    public final jVar BITOR(Object jv1, Object jv2)
    {
    	jVar j1 = toVar(jv1), j2 = toVar(jv2);
        jVar ret = functions.BITOR(j1, j2);
        session.get_runtimeStats().addMethodCall("BITOR");
        return ret;
    }

    public final jVar BITXOR(Object jv1, Object jv2)
    {
    	jVar j1 = toVar(jv1), j2 = toVar(jv2);
        jVar ret = functions.BITXOR(j1, j2);
        session.get_runtimeStats().addMethodCall("BITXOR");
        return ret;
    }

    public final jVar BITNOT(Object jv1)
    {
    	jVar j1 = toVar(jv1);
        jVar ret = functions.BITNOT(j1);
        session.get_runtimeStats().addMethodCall("BITNOT");
        return ret;
    }

    public final jVar CATS(Object objArg0, Object objArg1)
    {
    	jVar arg0 = toVar(objArg0), arg1 = toVar(objArg1);
        jVar ret = functions.CATS(arg0, arg1);
        session.get_runtimeStats().addMethodCall("CATS");
        return ret;
    }

    public final jVar CHANGE(Object objArg0, Object objArg1, Object objArg2)
    {
        jVar arg0 = toVar(objArg0), arg1 = toVar(objArg1), arg2 = toVar(objArg2);
        jVar ret = functions.CHANGE(arg0, arg1, arg2);
        session.get_runtimeStats().addMethodCall("CHANGE");
        return ret;
    }

    public final jVar CHANGE(Object objArg0, Object objArg1, Object objArg2, Object objArg3)
    {
        jVar arg0 = toVar(objArg0), arg1 = toVar(objArg1), arg2 = toVar(objArg2), arg3 = toVar(objArg3);
        jVar ret = functions.CHANGE(arg0, arg1, arg2, arg3);
        session.get_runtimeStats().addMethodCall("CHANGE");
        return ret;
    }

    public final jVar CHANGE(Object objArg0, Object objArg1, Object objArg2, Object objArg3, Object objArg4)
    {
        jVar arg0 = toVar(objArg0), arg1 = toVar(objArg1), arg2 = toVar(objArg2), arg3 = toVar(objArg3), arg4=toVar(objArg4);
        // The five-argument form passes 0 for each of the three trailing parameters.
        jVar ret = functions.CHANGE(arg0, arg1, arg2, arg3, arg4, 0,0,0);
        session.get_runtimeStats().addMethodCall("CHANGE");
        return ret;
    }

    public final jVar CHAR(Object objVal)
    {
    	int i = toInt(objVal);
        jVar ret = functions.CHAR(i);
        session.get_runtimeStats().addMethodCall("CHAR");
        return ret;
    }

    public final jVar CHAR(int i)
    {
        jVar ret = functions.CHAR(i);
        session.get_runtimeStats().addMethodCall("CHAR");
        return ret;
    }

    public final jVar CHARS(Object objStr)
    {
    	jVar str = toVar(objStr);
        jVar ret = functions.CHARS(str);
        session.get_runtimeStats().addMethodCall("CHARS");
        return ret;
    }

    public final boolean CHDIR(Object objDir)
    {
    	jVar dir = toVar(objDir);
        boolean ret = functions.CHDIR(dir);
        session.get_runtimeStats().addMethodCall("CHDIR");
        return ret;
    }

    public final long CHECKSUM(Object objStr)
    {
    	jVar str = toVar(objStr);
        long ret = functions.CHECKSUM(str);
        session.get_runtimeStats().addMethodCall("CHECKSUM");
        return ret;
    }

    public final long COL1()
    {
        long ret = functions.COL1();
        session.get_runtimeStats().addMethodCall("COL1");
        return ret;
    }

    public final long COL2()
    {
        long ret = functions.COL2();
        session.get_runtimeStats().addMethodCall("COL2");
        return ret;
    }

    public final jVar COMPARE(Object objVal1, Object objVal2, Object objVal3)
    {
    	jVar val1 = toVar(objVal1), val2 = toVar(objVal2), val3 = toVar(objVal3);
        jVar ret = functions.COMPARE(val1, val2, val3);
        session.get_runtimeStats().addMethodCall("COMPARE");
        return ret;
    }

    /**
     * Stores the current parameters in the session context. The argument and the offset are not
     * used, and the result is always 0.
     */
    public final int CONTEXTSTORE(Object argument, int offset) {

		jVar rets[] = getParams();
		// The stored context is what CONTEXTRESTORE and CONTEXTSAVE later read back through
		// getLastStoredContext.
		ContextDumper.storeContext(session, rets);

		return 0;
	}

    /**
     * Returns 0 on success and 1 after logging any exception. The message says "save" even though
     * this method restores.
     */
    public final int CONTEXTRESTORE(Object argument, int offset) {
		
		jVar rets[] = getParams();
		try {
			// The last stored context is restored into the session, and its values are matched
			// back into the current parameters.
			ContextDumper.matchArgs(rets, ContextDumper
					.restoreContext(session, ContextDumper.getLastStoredContext()));
		} catch (Exception e) {
			logger.error("Failed to save context.", e);
			return 1;
		}

		return 0;
	}
	
	/**
	 * Writes the last stored context to a file and returns 1 on any failure. A relative name is
	 * resolved against the home directory, not the working directory.
	 */
	public final int CONTEXTSAVE(Object fileName, int offset) {
		File f = new File (fileName.toString());
		if (!f.isAbsolute()) {
			// Not an absolute path, assume a relative path and prefix with the home directory.
			f = new File(TAFJSystem.findHome(), fileName.toString());
		}

		File parentDir = f.getParentFile();
		// Missing parent directories are created before the write. A failure of mkdirs is not
		// checked here, so it surfaces as the save exception.
		if(parentDir!=null) parentDir.mkdirs();
		
		try {
			ContextDumper.saveContext(f, ContextDumper.getLastStoredContext());
		} catch (Exception e) {
			logger.error("Failed to save context.", e);
			return 1;
		}

		return 0;
	}

    /**
     * Loads a context file into the session and the current parameters. A relative name is
     * resolved as in CONTEXTSAVE.
     */
    public final int CONTEXTLOAD(Object fileName, int offset)
    {
    	File f = new File (fileName.toString());
		if (!f.isAbsolute()) {
			// Not an absolute path, assume a relative path and prefix with the home directory.
			f = new File(TAFJSystem.findHome(), fileName.toString());
		}

		try {
			// getParams runs inside the try, so a failure there also returns 1 and is logged.
			jVar rets[] = getParams();
			ContextDumper.loadContext(f, session, rets);
		} catch (Exception e) {
			logger.error("Failed to load context '" + f.getAbsolutePath() + "'.", e);
			return 1;
		}

		return 0;    
	}

    public final jVar COMPARE(Object objVal1, Object objVal2)
    {
    	jVar val1 = toVar(objVal1), val2 = toVar(objVal2);
        // The two-argument form passes a null third argument, which is cast so that the jVar
        // overload is chosen.
        jVar ret = functions.COMPARE(val1, val2, (jVar)null);
        session.get_runtimeStats().addMethodCall("COMPARE");
        return ret;
    }

    public final jVar CONVERT(Object objVal1, Object objVal2, Object objVal3)
    {
    	jVar val3 = toVar(objVal3);
    	jVar val1 = toVar(objVal1), val2 = toVar(objVal2);
        // Integer.MIN_VALUE is passed for each of the three numeric parameters.
        jVar ret = functions.CONVERT(val1, val2, val3, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, false);
        session.get_runtimeStats().addMethodCall("CONVERT");
        return ret;
    }
    
    public final PreciseDecimal COS(Object objVal)
    {
      jVar val = toPreciseVar(objVal);
      PreciseDecimal ret = functions.COS(val).makePrecise(session.getPrecision());
      session.get_runtimeStats().addMethodCall("COS");
      return ret;
    }

    /**
     * The long overloads ignore both arguments, always return 0 and record no runtime statistic.
     */
    public final long COUNT(long jv1, Object jv2)
    {
        // Always returns 0
        return 0;
    }

    public final long COUNT(long jv1, char jv2)
    {
        // Always returns 0
        return 0;
    }

    public final long COUNT(Object jv1, Object jv2)
    {
        jVar j1 = toVar(jv1), j2=toVar(jv2);
        long ret= functions.COUNT(j1,j2);
        session.get_runtimeStats().addMethodCall("COUNT");
        return ret;
    }

    public final long COUNT(Object jv1, char jv2)
    {
        jVar j1 = toVar(jv1);
        long ret= functions.COUNT(j1,jv2);
        session.get_runtimeStats().addMethodCall("COUNT");
        return ret;
    }

    public final jVar COUNTS(Object jv1, Object jv2)
    {
        jVar j1 = toVar(jv1), j2=toVar(jv2);
        jVar ret = functions.COUNTS(j1, j2);
        session.get_runtimeStats().addMethodCall("COUNTS");
        return ret;
    }

    public final long DATE()
    {
        long ret= functions.DATE();
        session.get_runtimeStats().addMethodCall("DATE");
        return ret;
    }

    public final jVar DATELOCALETOGREGORIAN(Object jv1, Object jv2, Object jv3, Object jv4,Object jv5)
    {
        jVar j1 = toVar(jv1), j2=toVar(jv2), j3=toVar(jv3), j4=toVar(jv4), j5=toVar(jv5);
        jVar ret = functions.DATELOCALETOGREGORIAN(j1, j2, j3, j4, j5);
        session.get_runtimeStats().addMethodCall("DATELOCALETOGREGORIAN");
        return ret;
    }

}

package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.operators.jOperators;

//  Implement Dynamic Operators

@SuppressWarnings("all")
public class jRunTime extends jBaseInternalFunctions implements Constants {

    static final Logger logger = LoggerFactory.getLogger("RUNTIME");

    /*
     * Standard TAFJ Dynamic Functions
     */
    public jFunctions functions = null;

    /*
     * Standard TAFJ Dynamic Operators
     */
    public jOperators operators = null;

    /*
     * jSession object
     */
    public jSession session = null;

    // ADDS : +
    // **********************************

    /**
     * You can ADD a STRING or a NUMBER ...
     */
    public final jVar op_add(Object opr_1, PreciseDecimal opr_2) {

        // use jVarPool
        jVar o1 = toPreciseVar(opr_1);

        // An empty string counts as numeric here, so "" + 5 takes the arithmetic path. Any other
        // non-numeric operand goes to the ADDS function, and that call is recorded in the runtime
        // stats.
        if (o1.IsNumeric() || o1.length() == 0) {
            return session.jvHelper.add(o1, opr_2);
        } else {
            jVar result = functions.ADDS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("ADDS");

            return result;
        }
    }

    /**
     * Addition is commutative, so the operands are swapped to reuse the Object-first overload. The
     * same swap is used for the other mixed overloads below.
     */
    public final jVar op_add(long opr_1, Object opr_2) {
        return op_add(opr_2, opr_1);
    }

    public final jVar op_add(long lhs, long rhs) {
        long result = lhs + rhs;

        // Signed overflow check: the sum overflowed only if its sign differs from both operands,
        // so the sign bit of (result^lhs)&(result^rhs) is set. Shifting right by 63 turns that bit
        // into -1 or 0. Example: Long.MAX_VALUE + 1 wraps negative and takes the PreciseDecimal
        // path.
        if ((long) (((result ^ lhs) & (result ^ rhs)) >> 63) == 0) {
            // no overflow detected
            return jVarFactory.get(result);
        } else {
            return jVarFactory.get(new PreciseDecimal(lhs).add(new PreciseDecimal(rhs)));
        }
    }

    public final jVar op_add(long lhs, PreciseDecimal rhs) {
        return jVarFactory.get(rhs.add(new PreciseDecimal(lhs)));
    }

    public final jVar op_add(PreciseDecimal opr_1, Object opr_2) {
        return op_add(opr_2, opr_1);
    }

    public final jVar op_add(PreciseDecimal opr_1, long opr_2) {
        return op_add(opr_2, opr_1);
    }

    public final jVar op_add(PreciseDecimal opr_1, PreciseDecimal opr_2) {
        return jVarFactory.get(opr_1.add(opr_2));
    }

    // SUBS: -
    // *********************************

    /**
     * You can SUBS a STRING or a NUMBER ...
     */
    public final jVar op_sub(Object a, Object b) {
        return op_sub(a, b, session.getPrecision(), false);
    }

    public final jVar op_sub(Object a, Object b, int precision, boolean forceBigDecimal) {
        jVar o1 = null;
        jVar o2 = null;

        // forceBigDecimal uses toVar instead of toPreciseVar and routes the arithmetic through
        // operators with the caller's precision instead of jvHelper.
        if (!forceBigDecimal) {
            // toPreciseVar converts the operand for the jvHelper path, while the else branch below
            // uses plain toVar.
            o1 = toPreciseVar(a);
            o2 = toPreciseVar(b);
        } else {
            o1 = toVar(a);
            o2 = toVar(b);
        }

        // Both operands must be numeric or empty for arithmetic. Otherwise the SUBS function is
        // used, and the call is counted in the runtime stats.
        if ((o1.IsNumeric() || o1.length() == 0) && (o2.IsNumeric() || o2.length() == 0)) {
            if (!forceBigDecimal) {
                return session.jvHelper.sub(o1, o2);
            } else
                return operators.op_sub(o1.toBigDecimal(), o2.toBigDecimal(), precision, forceBigDecimal);

        } else {
            jVar result = functions.SUBS(o1, o2);
            session.get_runtimeStats().addMethodCall("SUBS");
            return result;
        }
    }

    public final jVar op_sub(Object opr_1, long opr_2) {

        // Use jVarPool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            return session.jvHelper.sub(o1, opr_2);
        } else {
            jVar result = functions.SUBS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("SUBS");

            return result;
        }
    }

    public final jVar op_sub(Object opr_1, PreciseDecimal opr_2) {

        // Use jVarPool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            return session.jvHelper.sub(o1, opr_2);
        } else {
            jVar result = functions.SUBS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("SUBS");

            return result;
        }
    }

    /**
     * Subtraction is not commutative, so unlike op_add this overload converts both sides instead
     * of swapping them.
     */
    public final jVar op_sub(long opr_1, Object opr_2) {

        // Use jVarPool
        jVar o1 = jVarFactory.get(opr_1);
        jVar o2 = toPreciseVar(opr_2);

        if (o2.IsNumeric() || o2.length() == 0) {
            return session.jvHelper.sub(o1, o2);
        } else {
            jVar result = functions.SUBS(o1, o2);
            session.get_runtimeStats().addMethodCall("SUBS");

            return result;
        }
    }

    public final jVar op_sub(long lhs, long rhs) {
        long result = lhs - rhs;

        // Signed overflow check for subtraction: overflow is possible only when the operands
        // differ in sign and the result's sign differs from lhs. Example: Long.MIN_VALUE - 1 wraps
        // positive and is recomputed in PreciseDecimal.
        if ((long) (((lhs ^ rhs) & (result ^ lhs)) >> 63) == 0) {
            // no overflow detected
            return jVarFactory.get(result);
        } else {
            return jVarFactory.get(new PreciseDecimal(lhs).subtract(new PreciseDecimal(rhs)));
        }
    }

    public final jVar op_sub(long lhs, PreciseDecimal rhs) {
        return jVarFactory.get(new PreciseDecimal(lhs).subtract(rhs));
    }

    public final jVar op_sub(PreciseDecimal opr_1, Object opr_2) {

        // Use jVarPool
        jVar o1 = jVarFactory.get(opr_1);
        jVar o2 = toPreciseVar(opr_2);

        if (o2.IsNumeric() || o2.length() == 0) {
            return session.jvHelper.sub(o1, o2);
        } else {
            jVar result = functions.SUBS(o1, o2);
            session.get_runtimeStats().addMethodCall("SUBS");
            return result;
        }
    }

    /**
     * No fallback to SUBS is needed here because both operands are already numeric.
     */
    public final jVar op_sub(PreciseDecimal opr_1, long opr_2) {
        return jVarFactory.get(opr_1.subtract(new PreciseDecimal(opr_2)));
    }

    public final jVar op_sub(PreciseDecimal lhs, PreciseDecimal rhs) {
        return jVarFactory.get(lhs.subtract(rhs));

    }

    // MULS: *
    // ***********************************

    /**
     * You can MULS a STRING or a NUMBER ...
     */
    public final jVar op_mult(Object opr_1, Object opr_2) {
        return op_mult(opr_1, opr_2, session.getPrecision(), false);
    }

    public final jVar op_mult(Object a, Object b, int precision, boolean forceBigDecimal) {
        jVar o1 = null;
        jVar o2 = null;
        if (!forceBigDecimal) {
            o1 = toPreciseVar(a);
            o2 = toPreciseVar(b);
        } else {
            o1 = toVar(a);
            o2 = toVar(b);
        }

        if ((o1.IsNumeric() || o1.length() == 0) && (o2.IsNumeric() || o2.length() == 0)) {

            if (!forceBigDecimal) {
                return session.jvHelper.mult(o1, o2);
            } else
                return operators.op_mult(o1.toBigDecimal(), o2.toBigDecimal(), precision, forceBigDecimal);
        } else {
            jVar result = functions.MULS(o1, o2);
            session.get_runtimeStats().addMethodCall("MULS");

            return result;
        }
    }

    public final jVar op_mult(Object opr_1, long opr_2) {

        // Use jVarpool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            return session.jvHelper.mult(o1, opr_2);
        } else {
            jVar result = functions.MULS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("MULS");

            return result;
        }
    }

    public final jVar op_mult(Object opr_1, PreciseDecimal opr_2) {

        // Use jVarpool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            return session.jvHelper.mult(o1, opr_2);
        } else {
            jVar result = functions.MULS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("MULS");

            return result;
        }
    }

    public final jVar op_mult(long opr_1, Object opr_2) {
        return op_mult(opr_2, opr_1);
    }

    public final jVar op_mult(long lhs, long rhs) {
        long result = lhs * rhs;

        // overflow detected: fall back to PreciseDecimal
        if (rhs != 0 && result / rhs != lhs) {
            // Multiplication results are limited to the session precision, unlike add and sub,
            // which are computed exactly.
            return jVarFactory.get(new PreciseDecimal(lhs).multiply(session.getPrecision(), new PreciseDecimal(rhs)));
        } else
            return jVarFactory.get(result);
    }

    public final jVar op_mult(long lhs, PreciseDecimal rhs) {
        return jVarFactory.get(rhs.multiply(session.getPrecision(), new PreciseDecimal(lhs)));
    }

    public final jVar op_mult(PreciseDecimal opr_1, Object opr_2) {
        return op_mult(opr_2, opr_1);
    }

    public final jVar op_mult(PreciseDecimal opr_1, long opr_2) {

        return op_mult(opr_2, opr_1);
    }

    public final jVar op_mult(PreciseDecimal lhs, PreciseDecimal rhs) {
        return jVarFactory.get(lhs.multiply(session.getPrecision(), rhs));
    }

    // DIVS: /
    // ***********************************

    /**
     * You can DIVS a STRING or a NUMBER ...
     */
    public final jVar op_div(Object a, Object b) {
        return op_div(a, b, session.getPrecision(), false);
    }

    public final jVar op_div(Object a, Object b, int precison, boolean forceBigDecimal) {
        jVar o1 = null;
        jVar o2 = null;
        if (!forceBigDecimal) {
            o1 = toPreciseVar(a);
            o2 = toPreciseVar(b);
        } else {
            o1 = toVar(a);
            o2 = toVar(b);
        }

        if ((o1.IsNumeric() || o1.length() == 0) && (o2.IsNumeric() || o2.length() == 0)) {
            // An integer zero divisor returns the text "DIVIDE by ZERO !" as the value instead of
            // raising an error.
            if ((o2.isInt() && (o2.toInt() == 0))) {
                return jVarFactory.get("DIVIDE by ZERO !");
            }
            // A blank divisor is only logged. Execution still continues into the division below.
            if (o2.toString().trim().equals("")) {
                logger.warn("DIVIDE by ZERO !");
            }

            if (!forceBigDecimal) {
                return session.jvHelper.div(o1, precison, o2);
            } else
                return operators.op_div(o1.toBigDecimal(), o2.toBigDecimal(), precison, forceBigDecimal);

        } else {
            jVar result = functions.DIVS(o1, o2);
            session.get_runtimeStats().addMethodCall("DIVS");

            return result;
        }
    }

    public final jVar op_div(Object opr_1, long opr_2) {

        // Use jVar Pool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            return session.jvHelper.div(o1, session.getPrecision(), opr_2);
        } else {
            jVar result = functions.DIVS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("DIVS");

            return result;
        }
    }

    public final jVar op_div(Object opr_1, PreciseDecimal opr_2) {

        //Use jVar Pool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            // This overload rounds its result again with roundingModeResult after jvHelper.div.
            // The other Object overloads return jvHelper's result as is.
            return session.jvHelper.div(o1, session.getPrecision(), opr_2).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingModeResult);
        } else {
            jVar result = functions.DIVS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("DIVS");

            return result;
        }
    }

    public final jVar op_div(long opr_1, Object opr_2) {

        //Use jVarPool
        jVar o1 = jVarFactory.get(opr_1);
        jVar o2 = toPreciseVar(opr_2);

        if (o2.IsNumeric() || o2.length() == 0) {
            return session.jvHelper.div(o1, session.getPrecision(), o2);
        } else {
            jVar result = functions.DIVS(o1, o2);
            session.get_runtimeStats().addMethodCall("DIVS");

            return result;
        }
    }

    public final jVar op_div(long lhs, long rhs) {
        // A long zero divisor logs a warning and returns the string "0.0nan", while the
        // PreciseDecimal divisor overloads return 0 without logging.
        if (rhs == 0) {
            logger.warn("DIVIDE by ZERO !");
            return jVarFactory.get("0.0nan");
        }

        long result = lhs / rhs;

        // A remainder means the long quotient was truncated, e.g. 7 / 2 gives 3 and 3 * 2 != 7, so
        // the exact value is computed again.
        if (result * rhs != lhs) {
            //SWITCHING TO DOUBLE
            double dresult = (double) lhs / (double) rhs;

            // The double quotient is kept only when multiplying it back by rhs reproduces lhs.
            // Otherwise, e.g. 1 / 3, it is inexact and PreciseDecimal division at the session
            // precision is used.
            if (dresult * rhs != lhs) {

                return jVarFactory.get(new PreciseDecimal(lhs).divide(session.getPrecision(), new PreciseDecimal(rhs)));
            }

            return jVarFactory.get(new PreciseDecimal(dresult)).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingModeResult);
        }

        return jVarFactory.get(result).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingModeResult);
    }

    public final jVar op_div(long lhs, PreciseDecimal rhs) {
        // A zero divisor yields 0 here rather than an error.
        if (rhs.compareTo(PreciseDecimal.ZERO) == 0)
            return jVarFactory.get(0);

        return jVarFactory.get(new PreciseDecimal(lhs).divide(session.getPrecision(), rhs));
    }

    public final jVar op_div(PreciseDecimal opr_1, Object opr_2) {

        //Use jVar Pool
        jVar o2 = toPreciseVar(opr_2);

        if (o2.IsNumeric() || o2.length() == 0) {
            PreciseDecimal rhs = o2.toBigDecimal();
            if (rhs.compareTo(PreciseDecimal.ZERO) == 0) {
                return jVarFactory.get(0);
            }

            return jVarFactory.get(opr_1.divide(session.getPrecision(), rhs));
        } else {
            jVar result = functions.DIVS(jVarFactory.get(opr_1), o2);
            session.get_runtimeStats().addMethodCall("DIVS");

            return result;
        }
    }

    public final jVar op_div(PreciseDecimal opr_1, long opr_2) {
        if (opr_2 == 0)
            return jVarFactory.get(0);

        return jVarFactory.get(opr_1.divide(session.getPrecision(), new PreciseDecimal(opr_2)));

    }

    public final jVar op_div(PreciseDecimal lhs, PreciseDecimal rhs) {

        if (rhs.compareTo(PreciseDecimal.ZERO) == 0)
            return jVarFactory.get(0);

        return jVarFactory.get(lhs.divide(session.getPrecision(), rhs));
    }

    // PWRS: **
    // PWR: **
    // **********************************

    /**
     * You can PWRS a STRING or a NUMBER ...
     */
    public final jVar op_pwr(Object opr_1, Object opr_2) {

        //Use jVar Pool
        jVar o1 = toPreciseVar(opr_1);
        jVar o2 = toPreciseVar(opr_2);

        if ((o1.IsNumeric() || o1.length() == 0) && (o2.IsNumeric() || o2.length() == 0)) {

            // Power results are rounded to the session precision with roundingMode, not
            // roundingModeResult as used by the division overloads.
            return operators.op_pwr(o1.toBigDecimal(), o2.toBigDecimal()).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);

        } else {
            jVar result = functions.PWRS(o1, o2);
            session.get_runtimeStats().addMethodCall("PWRS");

            return result;
        }
    }

    public final jVar op_pwr(Object opr_1, long opr_2) {

        //Use jVar pool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {

            return operators.op_pwr(o1.toBigDecimal(), new PreciseDecimal(opr_2)).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);

        } else {
            jVar result = functions.PWRS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("PWRS");

            return result;
        }
    }

    public final jVar op_pwr(Object opr_1, PreciseDecimal opr_2) {

        //Use jVar pool
        jVar o1 = toPreciseVar(opr_1);

        if (o1.IsNumeric() || o1.length() == 0) {
            return operators.op_pwr(o1.toBigDecimal(), opr_2).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);
        } else {
            jVar result = functions.PWRS(o1, jVarFactory.get(opr_2));
            session.get_runtimeStats().addMethodCall("PWRS");
            return result;
        }
    }

    public final jVar op_pwr(long opr_1, Object opr_2) {

        //Use jVar pool
        jVar o2 = toPreciseVar(opr_2);

        if (o2.IsNumeric() || o2.length() == 0) {
            return operators.op_pwr(new PreciseDecimal(opr_1), o2.toBigDecimal()).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);
        } else {
            jVar result = functions.PWRS(jVarFactory.get(opr_1), o2);
            session.get_runtimeStats().addMethodCall("PWRS");
            return result;
        }
    }

    public final jVar op_pwr(long lhs, long rhs) {
        // This uses double Math.pow, so exponents that are negative give fractions that the cast
        // truncates, e.g. 2 ** -1 gives 0. Results beyond long range saturate to Long.MAX_VALUE or
        // Long.MIN_VALUE.
        return jVarFactory.get((long) Math.pow(lhs, rhs));

    }

    public final jVar op_pwr(long lhs, PreciseDecimal rhs) {
        // The exponent goes through double, so precision beyond a double is lost before the result
        // is rounded.
        return jVarFactory.get(new PreciseDecimal(Math.pow(lhs, rhs.doubleValue()))).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);
    }

    public final jVar op_pwr(PreciseDecimal opr_1, Object opr_2) {

        //Use jVar pool
        jVar o2 = toPreciseVar(opr_2);

        if (o2.IsNumeric() || o2.length() == 0) {
            return operators.op_pwr(opr_1, o2.toBigDecimal()).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);
        } else {
            jVar result = functions.PWRS(jVarFactory.get(opr_1), o2);
            session.get_runtimeStats().addMethodCall("PWRS");

            return result;
        }
    }

    public final jVar op_pwr(PreciseDecimal opr_1, long opr_2) {
        // The exponent is cast to int, so values outside int range wrap before pow is applied.
        return jVarFactory.get(opr_1.pow((int) opr_2)).makePreciseInternal(session.getPrecision());
    }

    public final jVar op_pwr(PreciseDecimal lhs, PreciseDecimal rhs) {

        return operators.op_pwr(lhs, rhs).makePreciseInternal(session.getPrecision(), PreciseDecimal.roundingMode);
    }

    // op_cat : []
    // ***********

    public final CharArray op_cat_eld(Object opr_1, Object opr_2) {

        CharArray c2 = null;

        CharArray c1 = null;
        CharArray result = null;

        if (opr_2 instanceof char[]) {
            c2 = new CharArray((char[]) opr_2);
        } else if (opr_2 instanceof CharArray) {
            c2 = (CharArray) opr_2;
        } else if (opr_2 instanceof Character) {
            c2 = new CharArray((char) ((Character) opr_2).charValue());
        } else if (opr_2 instanceof String) {
            c2 = new CharArray((String) opr_2);
        } else {
            jVar o2 = toVar(opr_2);
            c2 = o2.getCharArrayRefX();
        }
        if (opr_1 instanceof char[]) {
            result = new CharArray((char[]) opr_1);
        } else if (opr_1 instanceof CharArray) {
            result = (CharArray) opr_1;
        } else if (opr_1 instanceof Character) {
            result = new CharArray((char) ((Character) opr_1).charValue());
        } else if (opr_1 instanceof String) {
            result = new CharArray((String) opr_1);
        } else {
            jVar o1 = toVar(opr_1);
            c1 = o1.getCharArrayRefX();

            // If c1 is null, result stays null and the write below throws NullPointerException.
            if (c1 != null) {
                // The result is sized to hold both parts, e.g. lengths 3 and 4 give capacity 7.
                result = new CharArray(c1.length() + c2.length());
                result.write(c1);
            }

        }
        result.write(c2);
        return result;

    }

    /**
     * Concatenates both operands into the CharArray of a variable taken from the session VarCache,
     * so the result belongs to that cache rather than to the caller.
     */
    public final CharArray op_cat(Object opr_1, Object opr_2) {

        CharArray c1 = session.VarCache.get().getCharArrayRefX();

        if (opr_1 instanceof char[]) {
            c1.write((char[]) opr_1);
        } else if (opr_1 instanceof CharArray) {
            c1.write((CharArray) opr_1);
        } else if (opr_1 instanceof Character) {
            c1.write(((Character) opr_1).charValue());
        } else if (opr_1 instanceof String) {
            c1.write((String) opr_1);
        } else {
            c1.write(toVar(opr_1).getCharArrayRefX());
        }

        if (opr_2 instanceof char[]) {
            c1.write((char[]) opr_2);
        } else if (opr_2 instanceof CharArray) {
            c1.write((CharArray) opr_2);
        } else if (opr_2 instanceof Character) {
            c1.write(((Character) opr_2).charValue());
        } else if (opr_2 instanceof String) {
            c1.write((String) opr_2);
        } else {
            c1.write(toVar(opr_2).getCharArrayRefX());
        }

        return c1;

    }

    /**
     * Logical OR returning 1 or 0. b is evaluated only when a is false.
     */
    public final long op_or(Object a, Object b) {

        if (toBoolean(a))
            return 1;
        if (toBoolean(b))
            return 1;
        return 0;

    }

    public final long op_or(Object a, long b) {

        // The primitive operand is tested first because that test is cheaper than toBoolean on the
        // Object.
        if (b != 0)
            return 1;
        if (toBoolean(a))
            return 1;

        return 0;
    }

    public final long op_or(Object a, PreciseDecimal b) {

        if (b.compareTo(PreciseDecimal.ZERO) != 0)
            return 1;
        if (toBoolean(a))
            return 1;

        return 0;
    }

    public final long op_or(long a, Object b) {

        if (a != 0)
            return 1;
        if (toBoolean(b))
            return 1;

        return 0;
    }

    public final long op_or(long a, long b) {

        if (a != 0)
            return 1;
        if (b != 0)
            return 1;

        return 0;
    }

    public final long op_or(long a, PreciseDecimal b) {

        if (a != 0)
            return 1;
        if (b.compareTo(PreciseDecimal.ZERO) != 0)
            return 1;

        return 0;
    }

    public final long op_or(PreciseDecimal a, Object b) {

        if (a.compareTo(PreciseDecimal.ZERO) != 0)
            return 1;
        if (toBoolean(b))
            return 1;

        return 0;
    }

    public final long op_or(PreciseDecimal a, long b) {

        // The long is tested before the PreciseDecimal for the same reason. The result is
        // identical either way.
        if (b != 0)
            return 1;
        if (a.compareTo(PreciseDecimal.ZERO) != 0)
            return 1;

        return 0;
    }

    public final long op_or(PreciseDecimal a, PreciseDecimal b) {

        if (a.compareTo(PreciseDecimal.ZERO) != 0)
            return 1;
        if (b.compareTo(PreciseDecimal.ZERO) != 0)
            return 1;

        return 0;
    }

}

package com.fendenor.tafj.runtime.operators;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.functions.jFunctions;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;

/**
 * Class <code>jOperators</code> contains operator implementations working on the session's variable cache.
 */
public final class jOperators {
    /**
     * Logger for this class
     */
    final static Logger logger = LoggerFactory.getLogger("RUNTIME");
    private jSession session;

    /**
     * Constructor
     * 
     * @param session the session providing the variable cache and precision
     */
    public jOperators(jSession session) {
        this.session = session;
    }

    /**
     * Division of PreciseDecimals. Division by zero yields zero.
     * 
     * @param left
     * @param right
     * @param prec
     * @param fence
     * @return the quotient
     */
    public final jVar op_div(PreciseDecimal left, PreciseDecimal right, int prec, boolean fence) {
        
        // Every result comes from the session's variable cache, so callers receive a cache-owned
        // jVar rather than a new object.
        jVar result = session.VarCache.get();
        // The zero test uses the double value, so a divisor that is non-zero but too small to show
        // as a double is treated as zero and yields 0.
        if (right.doubleValue() == 0) {
            result.set(PreciseDecimal.ZERO);
        }
        else {
            result.set(left.divide(prec, right, fence));
        }
        return result;
    }

    /**
     * Multiplication of PreciseDecimals
     * 
     * @param left
     * @param right
     * @param prec
     * @param fence
     * @return the product
     */
    public final jVar op_mult(PreciseDecimal left, PreciseDecimal right, int prec, boolean fence) {
        jVar result = session.VarCache.get();
        // When the right operand's double value is zero, the product is set to zero without
        // calling multiply, whatever the left operand is.
        if (right.doubleValue() == 0) {
            result.set(PreciseDecimal.ZERO);
        }
        else {
            result.set(left.multiply(prec, right, fence));
        }
        return result;
    }

    /**
     * Subtraction of Precise Decimals
     * 
     * @param left
     * @param right
     * @param prec
     * @param fence
     * @return the difference
     */
    public final jVar op_sub(PreciseDecimal left, PreciseDecimal right, int prec, boolean fence) {
        jVar result = session.VarCache.get();
        result.set(left.subtract(prec, right, fence));
        return result;
    }

    /**
     * Addition of Precise Decimals
     * 
     * @param left
     * @param right
     * @param prec
     * @param fence
     * @return the sum
     */
    public final jVar op_add(PreciseDecimal left, PreciseDecimal right, int prec, boolean fence) {
        jVar result = session.VarCache.get();
        result.set(left.add(prec, right, fence));
        return result;
    }

    /**
     * Power function for PreciseDecimals. A round exponent uses integer exponentiation. Otherwise the
     * BigDecimal power method referenced by {@link jFunctions#mPow} is used if available, with a fall back
     * to <code>double</code> computation.
     * 
     * @param base
     * @param power
     * @return the power
     */
    public final jVar op_pwr(PreciseDecimal base, PreciseDecimal power) {

        jVar result = session.VarCache.get();
        try {
            // An exponent counts as round at the session precision, so with precision 4 the value
            // 2.00001 is treated as 2 and truncated through longValue.
            if (power.isRound(session.getPrecision())) {
                // we can just use integer exponentation
                result.set(base.pow((int) power.longValue()));
            }
            else if (jFunctions.mPow != null) {
                
                // invoke the BigDecimal power method via reflection,
                // in case of exceptions switch back to double computation
                new PreciseDecimal(Math.pow(base.doubleValue(), power.doubleValue()));

                // Both operands are rescaled to twice the session precision, capped at 125 digits;
                // precision 10 gives scale 20, and precision 70 gives 125.
                BigDecimal val1 = base.getInternal().setScale(Math.min(session.getPrecision() * 2, 125));
                BigDecimal val2 = power.getInternal().setScale(Math.min(session.getPrecision() * 2, 125));
                try {
                    // Only reflection failures fall back to the double computation. A
                    // NumberFormatException from the rescaling or the PreciseDecimal constructor
                    // goes to the outer handler instead.
                    result.set(new PreciseDecimal((BigDecimal) jFunctions.mPow.invoke(null, val1, val2)));
                }
                catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    // fall back to double computation
                    result.set(new PreciseDecimal(Math.pow(base.doubleValue(), power.doubleValue())));
                }
            }
            else {
                result.set(new PreciseDecimal(Math.pow(base.doubleValue(), power.doubleValue())));
            }
        }
        catch (NumberFormatException nfe) {
            // A NumberFormatException, for example from a double result that is infinite or NaN,
            // stores this fixed string in place of a number.
            result.set("0.0inf");
        }
        return result;
    }

    /**
     * Compares two <code>jVar</code>
     * 
     * @param op1
     * @param op2
     * @return 1 if equal, 0 otherwise
     */
    public final long op_equal(jVar op1, jVar op2) {

        // Equality is decided at the session precision, so values that differ only beyond that
        // precision compare as equal.
        if (op1.equals(op2, session.getPrecision())) {
            return 1;
        }
        return 0;
    }

    /**
     * Negation; non numeric values yield 0.
     * 
     * @param op1
     * @return the negated value
     */
    public final jVar op_neg(jVar op1) {

        jVar result = session.VarCache.get();
        if (op1.IsNumeric()) {
            // Numeric values are negated through BigDecimal, so the sign flips without going
            // through a double.
            result.set(op1.toBigDecimal().negate());
        }
        else {
            result.set(0L);
        }
        return result;
    }
}

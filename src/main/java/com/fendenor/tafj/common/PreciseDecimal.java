package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * This class is a precise decimal implementation that it is based on BigDecimal
 * with MathContext defined rounding mode.
 */
public final class PreciseDecimal extends Number {

    static final Logger logger                                     = LoggerFactory
                                                                                   .getLogger("RUNTIME");

    static final long   serialVersionUID                           = 2264962304809437875L;

    /** Constant used for comparison of zero PreciseDecimal numbers */
    public static final PreciseDecimal  ZERO                       = new PreciseDecimal(BigInteger.ZERO, 0);
    /**
     * ZERO, TEN and the pow10 cache are shared instances. Calling inc, dec or set on them changes
     * the value for every user.
     */
    public static final PreciseDecimal  TEN                        = new PreciseDecimal(BigInteger.TEN, 0);

    // Possible counters
    private static int  COUNT                      = 0;
    private static int  COUNT_DIV                  = 0;
    private static int  COUNT_MULT                 = 0;
    private static int  COUNT_ADD                  = 0;
    private static int  COUNT_SUB                  = 0;
    private static int  COUNT_NUM                  = 0; 
    
    private static void showCount() {
    }
    
    /** Rounding mode for calculations */
    public static RoundingMode roundingMode            = null;
    /** Rounding mode for final result */
    public static RoundingMode roundingModeResult            = null;
    /** Rounding mode for floating decimal type (no digits no precision) */    
    public static RoundingMode roundingModeFloating = null;  
    static {
        // Calculation rounding defaults to HALF_UP, and names match ignoring case. This block must
        // stay above mcRounding, mcRoundingResult and mcRoundingFloating, because static fields
        // initialise in textual order and those contexts read the modes set here.
        String sRoundingMode = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.rounding.mode", "HALF_UP");
        if(sRoundingMode.equalsIgnoreCase("DOWN")) {
            roundingMode = RoundingMode.DOWN;
        } else if(sRoundingMode.equalsIgnoreCase("HALF_DOWN")) {
            roundingMode = RoundingMode.HALF_DOWN;
        } else if(sRoundingMode.equalsIgnoreCase("HALF_UP")) {
            roundingMode = RoundingMode.HALF_UP;
        } else if(sRoundingMode.equalsIgnoreCase("HALF_EVEN")) {
            roundingMode = RoundingMode.HALF_EVEN;
        } else if(sRoundingMode.equalsIgnoreCase("CEILING")) {
            roundingMode = RoundingMode.CEILING;
        } else if(sRoundingMode.equalsIgnoreCase("FLOOR")) {
            roundingMode = RoundingMode.FLOOR;
        } else if(sRoundingMode.equalsIgnoreCase("UP")) {
            roundingMode = RoundingMode.UP;
        }

        // Result rounding defaults to DOWN. By default, steps therefore round half up but scaled
        // results are truncated: 2.5 at scale 0 gives 2, not 3.
        sRoundingMode = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.rounding.mode.result", "DOWN");
        if(sRoundingMode.equalsIgnoreCase("DOWN")) {
            roundingModeResult = RoundingMode.DOWN;
        } else if(sRoundingMode.equalsIgnoreCase("HALF_DOWN")) {
            roundingModeResult = RoundingMode.HALF_DOWN;
        } else if(sRoundingMode.equalsIgnoreCase("HALF_UP")) {
            roundingModeResult = RoundingMode.HALF_UP;
        } else if(sRoundingMode.equalsIgnoreCase("HALF_EVEN")) {
            roundingModeResult = RoundingMode.HALF_EVEN;
        } else if(sRoundingMode.equalsIgnoreCase("CEILING")) {
            roundingModeResult = RoundingMode.CEILING;
        } else if(sRoundingMode.equalsIgnoreCase("FLOOR")) {
            roundingModeResult = RoundingMode.FLOOR;
        } else if(sRoundingMode.equalsIgnoreCase("UP")) {
            roundingModeResult = RoundingMode.UP;
        }
        
        // Floating values always round HALF_UP, and no property changes that. Through
        // mcRoundingFloating they keep only 10 significant digits, against 128 for the other
        // contexts, so 1/3 becomes 0.3333333333.
        roundingModeFloating = RoundingMode.HALF_UP;
    }

    /** MathContext for BigDecimal calculations */
    public static final MathContext mcRounding = new MathContext(128,           
                                                                 roundingMode);
    /** MathContext for BigDecimal calculations */
    public static final MathContext mcRoundingResult = new MathContext(128,           
            roundingModeResult); 
    /** MathContext for BigDecimal calculations */
    public static final MathContext mcRoundingFloating = new MathContext(10,           
            roundingModeFloating);  
    
    /**
     * Must be declared after mcRounding, which it uses while initialising. Holds 10^0 to 10^10,
     * and pow10(int) hands out these same instances, not copies.
     */
    private static PreciseDecimal[] pow10 = new PreciseDecimal[]{                                
        new PreciseDecimal(TEN.bd.pow(0, mcRounding)),                                        
        new PreciseDecimal(TEN.bd.pow(1, mcRounding)),                                        
        new PreciseDecimal(TEN.bd.pow(2, mcRounding)),                                        
        new PreciseDecimal(TEN.bd.pow(3, mcRounding)),                                        
        new PreciseDecimal(TEN.bd.pow(4, mcRounding)),                                        
        new PreciseDecimal(TEN.bd.pow(5, mcRounding)),                                        
        new PreciseDecimal(TEN.bd.pow(6, mcRounding)),                                        
        new PreciseDecimal(TEN.bd.pow(7, mcRounding)),                                        
        new PreciseDecimal(TEN.bd.pow(8, mcRounding)),                                        
        new PreciseDecimal(TEN.bd.pow(9, mcRounding)),                                        
        new PreciseDecimal(TEN.bd.pow(10, mcRounding)),                                        
    };
    
    /**
     * Returns the backing BigDecimal itself. A later inc, dec or set replaces bd, so a reference
     * taken earlier keeps the old value.
     */
    public BigDecimal getInternal() {
        return bd;
    }

    /**
     * inc, dec and set are the only methods that replace this reference in place; all others
     * return a new instance. volatile publishes the new reference to other threads, but inc and
     * dec still read and then write it as two separate steps.
     */
    protected volatile BigDecimal bd;

    /**
     * Copying through the plain string keeps both value and scale, so 1.50 stays 1.50.
     */
    public PreciseDecimal(PreciseDecimal bd) {
        this.bd = new BigDecimal(bd.bd.toPlainString());
        COUNT++;
        showCount();
    }            
    
    /**
     * Keeps the given reference as it is. A null argument is stored and only fails on first use.
     */
    public PreciseDecimal(BigDecimal bd) {
        this.bd = bd;
        COUNT_NUM++;
        showCount();
    }

    public PreciseDecimal(char[] in, int offset, int len) {
        bd = new BigDecimal(in, offset, len);
        COUNT++;
        showCount();
    }

    public PreciseDecimal(char[] in, int offset, int len, MathContext mc) {
        bd = new BigDecimal(in, offset, len, mc);
        COUNT++;
        showCount();
    }

    public PreciseDecimal(char[] in) {
        bd = new BigDecimal(in);
        COUNT++;
        showCount();
    }

    public PreciseDecimal(char[] in, MathContext mc) {
        bd = new BigDecimal(in, mc);
        COUNT++;
        showCount();
    }

    public PreciseDecimal(String in) {
        bd = new BigDecimal(in);
        COUNT++;
        showCount();
    }

    public PreciseDecimal(String in, MathContext mc) {
        bd = new BigDecimal(in, mc);
        COUNT++;
        showCount();
    }

    /**
     * Double.toString yields the shortest decimal form, so 0.1 gives exactly 0.1 rather than the
     * binary expansion 0.1000000000000000055... NaN and the infinities throw
     * NumberFormatException.
     */
    public PreciseDecimal(double val) {
        bd = new BigDecimal(Double.toString(val));
        COUNT++;
        showCount();
    }

    /**
     * Same string conversion as the double constructor, then rounded to mc.
     */
    public PreciseDecimal(double val, MathContext mc) {
        bd = new BigDecimal(String.valueOf(val), mc);
        COUNT++;
        showCount();
    }

    /**
     * Shares the BigDecimal of the converted value without copying it.
     */
    public PreciseDecimal(jVar val) {
        bd = val.get_doubleValue().getInternal();
        COUNT++;
        showCount();
    }

    public PreciseDecimal(jVar val, MathContext mc) {
        COUNT++;
        showCount();
        bd = new BigDecimal(val.get_doubleValue().toPlainString(), mc);
    }

    public PreciseDecimal(BigInteger val) {
        COUNT_NUM++;
        showCount();
        bd = new BigDecimal(val);
    }

    public PreciseDecimal(BigInteger val, MathContext mc) {
        COUNT_NUM++;
        showCount();
        bd = new BigDecimal(val, mc);
    }

    /**
     * The value is unscaledVal times 10^-scale: (12345, 2) gives 123.45, and (10, 0) gives TEN.
     */
    public PreciseDecimal(BigInteger unscaledVal, int scale) {
        COUNT_NUM++;
        showCount();
        bd = new BigDecimal(unscaledVal, scale);
    }

    public PreciseDecimal(BigInteger unscaledVal, int scale, MathContext mc) {
        COUNT_NUM++;
        showCount();
        bd = new BigDecimal(unscaledVal, scale, mc);
    }

    public PreciseDecimal(int val) {
        COUNT_NUM++;
        showCount();
        bd = new BigDecimal(val);
    }

    public PreciseDecimal(int vval, MathContext mc) {
        COUNT_NUM++;
        showCount();
        bd = new BigDecimal(vval, mc);
    }

    public PreciseDecimal(long val) {
        COUNT_NUM++;
        showCount();
        bd = new BigDecimal(val);
    }

    public PreciseDecimal(long val, MathContext mc) {
        COUNT_NUM++;
        showCount();
        bd = new BigDecimal(val, mc);
    }

    /**
     * Removes trailing zeroes.
     * @return new instance of PreciseDecimal with trailing zeroes removed. 
     */
    public final PreciseDecimal trim() {
        // Set scale, removing trailing zeros
        int s = scale();
        // setScale without a rounding mode throws ArithmeticException as soon as a non-zero digit
        // would be dropped. The catch ends the loop with s at the smallest exact scale: 1.2300
        // stops at s = 2, 0.000 reaches 0, and a scale of 0 or less is left alone.
        try {
            while (s > 0) {
                bd.setScale(s - 1);
                s--;
            }
        } catch (ArithmeticException e) {
        }
        // s is exact here, so the rounding mode used by setScale(int) never alters the value.
        return setScale(s);
    }

    /**
     * Makes this instance with no more than provided number of decimal places.
     * @param precision desired decimal precision
     * @return new instance of PreciseDecimal with no more than precision number of decimal places, if result scale is larger it will truncate number properly 
     */    
    public final PreciseDecimal makePrecise(int precision) {
        // Only ever reduces the scale. 1.23456 with precision 2 gives 1.23 under the calculation
        // mode, while 1.2 comes back as this same instance.
        if (scale() > precision) {
            return setScale(precision, roundingMode);
        } else {
            return this;
        }
    }

    /**
     * Adds value provided.
     * @param val the value with which to add
     * @return new instance of PreciseDecimal, that is a result of addition to this
     * instance
     */    
    public final PreciseDecimal add(PreciseDecimal val) {
        COUNT_ADD++;
        showCount();
        // Rounds only past 128 significant digits, so ordinary sums are exact and keep
        // BigDecimal's scale: 1.5 + 2.25 = 3.75.
        return new PreciseDecimal(bd.add(val.bd, mcRounding));
    }

    /**
     * Adds value provided.
     * @param val the value with which to add
     * @return new instance of PreciseDecimal, that is a result of addition to this
     * instance
     */    
    public final PreciseDecimal add(int precision, PreciseDecimal val, boolean floating) {
        COUNT_ADD++;
        showCount();
        // Unlike setScale(int) on this class, BigDecimal.setScale here also widens the scale:
        // precision 4 turns 3.75 into 3.7500. With the default DOWN result mode, 1.005 at
        // precision 2 becomes 1.00.
        if (!floating)
            return new PreciseDecimal(bd.add(val.bd, mcRoundingResult).setScale(precision, roundingModeResult));
        else
            return new PreciseDecimal(bd.add(val.bd, mcRoundingFloating).setScale(precision, roundingModeFloating));
    }

    /**
     * Adds value provided.
     * @param val the value for which to add
     * @param mc provides MathContext with defined rounding mode for calculations
     * @return new instance of PreciseDecimal, that is a result of addition of provided
     * value to this instance 
     */    
    public final PreciseDecimal add(PreciseDecimal val, MathContext mc) {
        COUNT_ADD++;
        showCount();
        return new PreciseDecimal(bd.add(val.bd, mc));
    }

    /**
     * Subtracts value provided from current instance
     * @param val the value to subtract from this instance
     * @return new instance of PreciseDecimal, the result of subtract operation of
     * provided value from this instance
     */    
    public final PreciseDecimal subtract(PreciseDecimal val) {
        COUNT_SUB++;
        showCount();
        return new PreciseDecimal(bd.subtract(val.bd, mcRounding));
    }

    /**
     * Subtracts value provided from current instance
     * @param val the value to subtract from this instance
     * @return new instance of PreciseDecimal, the result of subtract operation of
     * provided value from this instance
     */    
    public final PreciseDecimal subtract(int precision, PreciseDecimal val, boolean floating) {
        COUNT_ADD++;
        showCount();
        // Same two-stage rounding as add(int, PreciseDecimal, boolean): the context first, then
        // the fixed scale.
        if (!floating) return new PreciseDecimal(bd.subtract(val.bd, mcRoundingResult).setScale(precision, roundingModeResult));
        else return new PreciseDecimal(bd.subtract(val.bd, mcRoundingFloating).setScale(precision, roundingModeFloating));
    }

    /**
     * Subtracts value provided from current instance
     * @param val the value to subtract from this instance
     * @param mc provides MathContext with defined rounding mode for calculations
     * @return new instance of PreciseDecimal, that is a result of subtract
     * operation of provided value from this instance
     */    
    public final PreciseDecimal subtract(PreciseDecimal val, MathContext mc) {
        COUNT_SUB++;
        showCount();
        return new PreciseDecimal(bd.subtract(val.bd, mc));
    }

    /**
     * Multiplies this instance to value provided
     * @param val the value to multiply to
     * @return new instance of PreciseDecimal, that is a result of multiply
     * operation of provided value to this instance
     */    
    public final PreciseDecimal multiply(int precision, PreciseDecimal val) {
        COUNT_MULT++;
        showCount();
        // 2.5 × 1.25 = 3.125. With precision 2 and the default DOWN result mode this gives 3.12.
        return new PreciseDecimal(bd.multiply(val.bd, mcRoundingResult).setScale(precision, roundingModeResult));
    }    
    
    /**
     * Multiplies this instance to value provided
     * @param val the value to multiply to
     * @return new instance of PreciseDecimal, that is a result of multiply
     * operation of this instance to provided value
     */    
    public final PreciseDecimal multiply(int precision, PreciseDecimal val, boolean floating) {
        COUNT_MULT++;
        showCount();
        if (!floating) return new PreciseDecimal(bd.multiply(val.bd, mcRoundingResult).setScale(precision, roundingModeResult));
        else return new PreciseDecimal(bd.multiply(val.bd, mcRoundingFloating).setScale(precision, roundingModeFloating));
    }
    
    /**
     * Multiplies this instance to value provided
     * @param val the value to multiply to
     * @return new instance of PreciseDecimal, that is a result of multiply
     * operation of this instance to provided value
     */    
    public final PreciseDecimal multiply(PreciseDecimal val) {
        COUNT_MULT++;
        showCount();
        // Uses the result context, not mcRounding as add and subtract do. The difference only
        // shows past 128 digits, where the default DOWN mode truncates.
        return new PreciseDecimal(bd.multiply(val.bd, mcRoundingResult));
    }


    /**
     * Decrements value of this number by 1
     */    
    public final void dec() {
        // Changes this instance in place and keeps the scale: 2.50 becomes 1.50.
        bd = bd.subtract(BigDecimal.ONE);
    }

    /**
     * Divides this instance to value provided
     * @param val the value to divide to
     * @return new instance of PreciseDecimal, that is a result of divide
     * operation of this instance to provided value
     */    
    public final PreciseDecimal divide(int precision, PreciseDecimal val, boolean floating) {
        COUNT_DIV++;
        showCount();
        // A zero divisor throws ArithmeticException. Quotients that never terminate, such as 1/3,
        // do not throw but round to the context first. 10 / 4 at precision 0 gives 2 on the DOWN
        // result path and 3 on the HALF_UP floating path.
        if (!floating) return new PreciseDecimal(bd.divide(val.bd, mcRoundingResult).setScale(precision, roundingModeResult));
        else return new PreciseDecimal(bd.divide(val.bd, mcRoundingFloating).setScale(precision, roundingModeFloating));
    }
    
    public final PreciseDecimal divide(int precision, PreciseDecimal val) {
        COUNT_DIV++;
        showCount();
        // Always takes the non-floating result path of the three-argument divide.
        return new PreciseDecimal(bd.divide(val.bd, mcRoundingResult).setScale(precision, roundingModeResult));
    }
    
    /**
     * Divides this instance to value provided
     * @param val the value to divide to
     * @return new instance of PreciseDecimal, that is a result of divide
     * operation of this instance to provided value
     */    
    public final PreciseDecimal divide(PreciseDecimal val) {
        COUNT_DIV++;
        showCount();
        // Rounded to 128 significant digits, with no fixed scale, so 1/3 gives 0. followed by 128
        // threes.
        return new PreciseDecimal(bd.divide(val.bd, mcRounding));
    }

    /**
     * Divides this instance to value provided, but returning an integral value
     * @param val the value to divide to
     * @return new instance of PreciseDecimal, that is a result of divide
     * operation of this instance to provided value
     */    
    public final PreciseDecimal divideToIntegralValue(PreciseDecimal val) {
        COUNT_DIV++;
        showCount();
        // The quotient is truncated toward zero whatever the mode: 7/2 gives 3 and -7/2 gives -3.
        // Throws ArithmeticException if the integer part needs more than 128 digits.
        return new PreciseDecimal(bd.divideToIntegralValue(val.bd, mcRounding));
    }

    /**
     * Divides this instance to value provided, but returning an integral value
     * @param val the value to divide to
     * @param mc provides MathContext with defined rounding mode for calculations
     * @return new instance of PreciseDecimal, that is a result of divide
     * operation of this instance to provided value
     */    
    public final PreciseDecimal divideToIntegralValue(PreciseDecimal val, MathContext mc) {
        COUNT_DIV++;
        showCount();
        return new PreciseDecimal(bd.divideToIntegralValue(val.bd, mc));
    }

    /**
     * returns remainder of PreciseDecimal as it is divisor
     * @param val the divisor
     * @return new instance of PreciseDecimal, which is a remainder of this 
     * number as it is divisor
     */    
    public final PreciseDecimal remainder(PreciseDecimal val) {
        // The sign follows this number: -7 remainder 3 is -1, and 7 remainder -3 is 1. A zero
        // divisor throws ArithmeticException.
        return new PreciseDecimal(bd.remainder(val.bd, mcRounding));
    }

    /**
     * returns remainder of PreciseDecimal as it is divisor
     * @param val the divisor
     * @param mc provides MathContext with defined rounding mode for calculations
     * @return new instance of PreciseDecimal, which is a remainder of this 
     * number as it is divisor
     */    
    public final PreciseDecimal remainder(PreciseDecimal val, MathContext mc) {
        return new PreciseDecimal(bd.remainder(val.bd, mc));
    }

    /**
     * Raises this instance to provided power
     * @param power given power for raise
     * @return new instance of PreciseDecimal, which is reuslt of raising 
     * this number to provided power 
     */    
    public final PreciseDecimal pow(int power) {
        // A negative power is accepted because a context with non-zero precision is passed: 2 to
        // the -2 is 0.25. Powers outside ±999999999 throw ArithmeticException.
        return new PreciseDecimal(bd.pow(power, mcRounding));
    }

    /**
     * Returns PreciseDecimal which represents 10^power.
     * @param power given power for raise
     * @return PreciseDecimal which represents 10^power 
     */    
    public static final PreciseDecimal pow10(int power) {
        // Powers 0 to 10 come from the shared cache. Any other power, including negatives such as
        // -2 giving 0.01, is computed fresh on each call.
        if(power < 0 || power > 10) {
            return new PreciseDecimal(TEN.bd.pow(power, mcRounding));
        } else {
            return pow10[power];
        }
    }
    
    /**
     * Returns the absolute value of this PreciseDecimal
     * @return new instance of PreciseDecimal, the absolute value of this 
     * instance 
     */    
    public final PreciseDecimal abs() {
        // Also rounds to 128 significant digits, so a longer value can lose digits.
        return new PreciseDecimal(bd.abs(mcRounding));
    }

    /**
     * Returns the absolute value of this PreciseDecimal
     * @param mc provides MathContext with defined rounding mode for calculations 
     * @return new instance of PreciseDecimal, the absolute value of this 
     * instance 
     */    
    public final PreciseDecimal abs(MathContext mc) {
        return new PreciseDecimal(bd.abs(mc));
    }

    /**
     * Return new instance of PreciseDecimal, which is a negated current number
     * according to rounding mode defined. 
     * @return negative of this PreciseDecimal instance
     */    
    public final PreciseDecimal negate() {
        return new PreciseDecimal(bd.negate(mcRounding));
    }

    /**
     * Return new instance of PreciseDecimal, which is a negated current number
     * @param mc provides MathContext with defined rounding mode for calculations 
     * @return negative of this PreciseDecimal instance
     */    
    public final PreciseDecimal negate(MathContext mc) {
        return new PreciseDecimal(bd.negate(mc));
    }

    /**
     * Return new instance of PreciseDecimal, which is a positived current number
     * according to rounding mode defined. 
     * @return positive of this PreciseDecimal instance
     */    
    public final PreciseDecimal plus() {
        return new PreciseDecimal(bd.plus(mcRounding));
    }

    /**
     * Return new instance of PreciseDecimal, which is a positive current number
     * @param mc provides MathContext with defined rounding mode for calculations 
     * @return positive of this instance of PreciseDecimal
     */    
    public final PreciseDecimal plus(MathContext mc) {
        return new PreciseDecimal(bd.plus(mc));
    }

    /**
     * Returns the signum function of this {@code BigDecimal}.
     * 
     * @return -1, 0 or 1 as the value of this {@code BigDecimal} is negative,
     *         zero or positive.
     */
    public final int signum() {
        return bd.signum();
    }

    /**
     * Returns the <i>scale</i> of this {@code BigDecimal}.
     * 
     * @return the scale of this {@code BigDecimal}.
     */
    public final int scale() {
        return bd.scale();
    }

    /**
     * Returns the <i>precision</i> of this {@code BigDecimal}. This precision
     * is the number of digits in the unscaled value.
     * <p>
     * The precision of a zero value is 1.
     * 
     * @return the precision of this {@code BigDecimal}.
     */
    public final int precision() {
        return bd.precision();
    }

    /**
     * Returns a BigInteger whose value is the <i>unscaled value</i> of this
     * {@code BigDecimal}.
     * 
     * @return the unscaled value of this {@code BigDecimal}.
     */
    public final BigInteger unscaledValue() {
        return bd.unscaledValue();
    }

    /**
     * Rounds this {@code BigDecimal} according to the specified {@code
     * MathContext}.
     * 
     * @param mc the context to use. {@code mc.precision} and {@code
     *          mc.roundingMode} determine the rounding algorithm to be used.
     * @return a {@code BigDecimal} rounded according to {@code mc}.
     * @throws ArithmeticException if {@code mc} requires the {@code precision}
     *         to be non-zero and {@code mc.roundingMode} is {@code
     *         RoundingMode.UNNECESSARY} and the operation yields a non-exact
     *         result.
     */
    public final PreciseDecimal round(MathContext mc) {
        return new PreciseDecimal(bd.round(mc));
    }

    /**
     * Return scaled new instance of PreciseDecimal with given scale if current scale
     * is larger or equal scale given or with current scale otherwise.
     * @param scale given scale, if larger than current returns unchanged number
     * @param roundingMode rounding mode used during scaling
     * @return scaled instance of PreciseDecimal
     */
    public final PreciseDecimal setScale(int scale, RoundingMode roundingMode) {
        // Only narrows the scale. A larger target returns this same instance, neither padded nor
        // copied: 1.2 with scale 4 stays 1.2.
        if (bd.scale() >= scale)
            return new PreciseDecimal(bd.setScale(scale, roundingMode));
        else
            return this;
    }

    /**
     * Return scaled new instance of PreciseDecimal with given scale if current scale
     * is larger or equal scale given or with current scale otherwise.
     * @param scale given scale, if larger than current returns unchanged number
     * @param roundingMode rounding mode used during scaling 
     * @return scaled instance of PreciseDecimal
     */
    public final PreciseDecimal setScale(int scale, int roundingMode) {
        // roundingMode here is one of the legacy BigDecimal ROUND_* int constants. An unknown
        // value throws IllegalArgumentException.
        if (bd.scale() >= scale)
            return new PreciseDecimal(bd.setScale(scale, roundingMode));
        else
            return this;
    }

    /**
     * Return scaled new instance of PreciseDecimal with given scale if current scale
     * is larger or equal scale given or with current scale otherwise.
     * @param scale given scale, if larger than current returns unchanged number
     * @return scaled instance of PreciseDecimal
     */
    public final PreciseDecimal setScale(int scale) {
        // Rounds with the calculation mode, HALF_UP by default: 1.235 at scale 2 gives 1.24.
        if (bd.scale() >= scale)
            return new PreciseDecimal(bd.setScale(scale, roundingMode));
        else
            return this;
    }

    /**
     * Returns a PreciseDecimal which is equivalent to this one with the decimal point
     * moved {@code n} places to the left. If {@code n} is non-negative, the
     * call merely adds {@code n} to the scale. If {@code n} is negative, the
     * call is equivalent to {@code setScale(}<i>n</i> {@code -}
     * <i>scale</i>)}. The {@code BigDecimal} returned by this call has value
     * {@code (this}&times; 10<sup>-n</sup>{@code )} and scale {@code
     * max(this.scale()+n, 0)}.
     * 
     * @param n number of places to move the decimal point to the left.
     * @return a {@code BigDecimal} which is equivalent to this one with the
     *         decimal point moved {@code n} places to the left.
     */
    public final PreciseDecimal movePointLeft(int n) {
        return new PreciseDecimal(bd.movePointLeft(n));
    }

    /**
     * Returns a BigDecimal which is equivalent to this one with the decimal
     * point moved {@code n} places to the right. If {@code n} is non-negative,
     * the call merely subtracts {@code n} from the scale. If {@code n} is
     * negative, the call is equivalent to {@code setScale(}<i>-n</i>{@code -}
     * <i>scale</i>)}. The BigDecimal returned by this call has value {@code
     * (this}&times;10<sup>n</sup>{@code )} and scale {@code
     * max(this.scale()-n, 0)}.
     * 
     * @param n number of places to move the decimal point to the right.
     * @return a {@code BigDecimal} which is equivalent to this one with the
     *         decimal point moved {@code n} places to the right.
     */
    public final PreciseDecimal movePointRight(int n) {
        return new PreciseDecimal(bd.movePointRight(n));
    }

    /**
     * Returns a BigDecimal which is numerically equal to {@code (this &times;
     * 10<sup>n</sup>)}. The scale of the result is {@code (this.scale()
     * &minus; n)}, rounded if necessary. The precision of the result is the
     * precision of this number plus the number of trailing zeros added minus
     * the rounding added, if any. This method has the same effect as the method
     * {@link #movePointRight} except that the precision is allowed to change.
     * 
     * @param n the exponent power of ten to scale by.
     * @return a {@code BigDecimal} that is numerically equal to {@code (this
     *         &times; 10<sup>n</sup>)}.
     */
    public final PreciseDecimal scaleByPowerOfTen(int n) {
        return new PreciseDecimal(bd.scaleByPowerOfTen(n));
    }

    /**
     * Return new instance of PreciseDecimal with stripped of trailing zeros
     * @return a new instance of PreciseDecimal with stripped of trailing zeros
     */
    public final PreciseDecimal stripTrailingZeros() {
        return new PreciseDecimal(bd.stripTrailingZeros());
    }

    /**
     * Returns the result of comparison of this PreciseDecimal instance and provided
     * PreciseDecimal instance
     * @param val PreciseDecimal instance to compare with
     * @return the result of comparison
     */
    public final int compareTo(PreciseDecimal val) {
        // Ignores scale, so 2.0 and 2.00 compare as 0.
        return bd.compareTo(val.bd);
    }

    /**
     * Compares the internal BigDecimal of this instance with that of obj provided
     * @param obj instance of {@code Object} to compare 
     * @return {@code true} if {@code obj} is a PreciseDecimal whose internal BigDecimal equals this one and {@code false} otherwise
     */
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof PreciseDecimal && bd.equals(((PreciseDecimal) obj).bd);
    }

    /**
     * Returns minimum of this instance and provided instance
     * @param val other instance of PreciseDecimal for minimum comparison with this instance
     * @return minimum of two instances
     */
    public final PreciseDecimal min(PreciseDecimal val) {
        return new PreciseDecimal(bd.min(val.bd));
    }

    /**
     * Returns maximum of this instance and provided instance
     * @param val other instance of PreciseDecimal for maximum comparison with this instance
     * @return maximum of two instances
     */
    public final PreciseDecimal max(PreciseDecimal val) {
        return new PreciseDecimal(bd.max(val.bd));
    }

    /**
     * Returns the hash code, implementation is taken from BigDecimal
     */
    @Override
    public final int hashCode() {
        // The BigDecimal hash includes the scale, so 2.0 and 2.00 hash differently even though
        // compareTo returns 0 for them.
        return bd.hashCode();
    }

    /**
     * Return string representation of this PreciseDecimal instance as BigDecimal
     * toString, with trailing zeros
     */
    @Override
    public final String toString() {
        // May use exponent notation, e.g. 1E+3 for a value with negative scale. toPlainString
        // never does.
        return bd.toString();
    }

    /**
     * Returns a string representation of this {@code BigDecimal}, using
     * engineering notation.
     * 
     * @return a string representation of {@code this}, using engineering
     *         notation if an exponent is needed.
     */
    public final String toEngineeringString() {
        return bd.toEngineeringString();
    }

    /**
     * * Returns a string representation of this {@code BigDecimal} without an
     * exponent field.
     * 
     * @return a string representation of {@code this} without an exponent
     *         field.
     * @see #toString
     * @see #toEngineeringString
     */
    public final String toPlainString() {
        // Trailing zeros are trimmed only when there is a point: 1.500 gives 1.5, 2.000 gives 2
        // and 0.0 gives 0, while 1200 keeps its zeros.
        String res = bd.toPlainString();
        
        // remove trailing zeros
        if (res.indexOf('.') >= 0) {
            // i > 0 stops the scan at the first character, so at least one digit always remains.
            int i = res.length() - 1;
            while (i > 0 && res.charAt(i) == '0') {
                i--;
            }
            // Drops a point left with nothing after it, so "2." becomes "2".
            if(i > 0 && res.charAt(i) == '.') {
                i--;
            }
            res = res.substring(0, i + 1);
        }
        return res;
    }

    /**
     * Converts this {@code BigDecimal} to a {@code BigInteger}.
     * 
     * @return this {@code BigDecimal} converted to a {@code BigInteger}.
     */
    public final BigInteger toBigInteger() {
        return bd.toBigInteger();
    }

    /**
     * Converts this {@code BigDecimal} to a {@code BigInteger}, checking for
     * lost information. An exception is thrown if this {@code BigDecimal} has a
     * non-zero fractional part.
     * 
     * @return this {@code BigDecimal} converted to a {@code BigInteger}.
     * @throws ArithmeticException when {@code this} has a nonzero fractional part.
     */
    public final BigInteger toBigIntegerExact() {
        return bd.toBigIntegerExact();
    }

    /**
     * Converts this {@code BigDecimal} to a {@code long}. Any fractional part
     * of this {@code BigDecimal} will be discarded. Note that this conversion
     * can lose information about the precision of the {@code BigDecimal} value.
     * <p>
     * To have an exception thrown if the conversion is inexact (in other words
     * if a nonzero fractional part is discarded), use the {@link #longValueExact()}
     * method.
     * 
     * @return this {@code BigDecimal} converted to a {@code long}.
     */
    @Override
    public final long longValue() {
        return bd.longValue();
    }

    /**
     * Converts this {@code BigDecimal} to a {@code long}, checking for lost
     * information. If this {@code BigDecimal} has a nonzero fractional part or
     * is out of the possible range for a {@code long} result then an {@code
     * ArithmeticException} is thrown.
     * 
     * @return this {@code BigDecimal} converted to a {@code long}.
     * @throws ArithmeticException if {@code this} has a nonzero fractional part,
     *         or will not fit in a {@code long}.
     */
    public final long longValueExact() {
        return bd.longValueExact();
    }

    /**
     * Increments value of this number by 1
     */
    public final void inc() {
        // Changes this instance in place and keeps the scale: 1.50 becomes 2.50.
        bd = bd.add(BigDecimal.ONE);
    }
    
    /**
     * Converts this {@code BigDecimal} to an {@code int}. Any fractional part
     * of this {@code BigDecimal} will be discarded. If this {@code BigDecimal}
     * is too big to fit in an {@code int}, then only the low-order 32 bits are
     * returned. Note that this conversion can lose information about the
     * overall magnitude and precision of this {@code BigDecimal} value as well
     * as return a result with the opposite sign.
     * 
     * @return this {@code BigDecimal} converted to an {@code int}.
     */
    @Override
    public final int intValue() {
        return bd.intValue();
    }

    /**
     * Converts this {@code BigDecimal} to an {@code int}, checking for lost
     * information. If this {@code BigDecimal} has a nonzero fractional part or
     * is out of the possible range for an {@code int} result then an {@code
     * ArithmeticException} is thrown.
     * 
     * @return this {@code BigDecimal} converted to an {@code int}.
     * @throws ArithmeticException if {@code this} has a nonzero fractional part,
     *         or will not fit in an {@code int}.
     */
    public final int intValueExact() {
        return bd.intValueExact();
    }

    /**
     * Converts this {@code BigDecimal} to a {@code short}, checking for lost
     * information. If this {@code BigDecimal} has a nonzero fractional part or
     * is out of the possible range for a {@code short} result then an {@code
     * ArithmeticException} is thrown.
     * 
     * @return this {@code BigDecimal} converted to a {@code short}.
     * @throws ArithmeticException if {@code this} has a nonzero fractional part,
     *         or will not fit in a {@code short}.
     */
    public final short shortValueExact() {
        return bd.shortValueExact();
    }

    /**
     * Converts this {@code BigDecimal} to a {@code byte}, checking for lost
     * information. If this {@code BigDecimal} has a nonzero fractional part or
     * is out of the possible range for a {@code byte} result then an {@code
     * ArithmeticException} is thrown.
     * 
     * @return this {@code BigDecimal} converted to a {@code byte}.
     * @throws ArithmeticException if {@code this} has a nonzero fractional part,
     *         or will not fit in a {@code byte}.
     */
    public final byte byteValueExact() {
        return bd.byteValueExact();
    }

    /**
     * Converts this {@code BigDecimal} to a {@code float}. If this {@code
     * BigDecimal} is too big to be represented as a {@code float}, then
     * {@code Float.POSITIVE_INFINITY} (or {@code Float.NEGATIVE_INFINITY} for negative
     * values) is returned.
     * 
     * @return this {@code BigDecimal} converted to a {@code float}.
     */
    @Override
    public final float floatValue() {
        return bd.floatValue();
    }

    /**
     * Converts this {@code BigDecimal} to a {@code double}. If this {@code
     * BigDecimal} is too big to be represented as a {@code double}, then
     * {@code Double.POSITIVE_INFINITY} (or {@code Double.NEGATIVE_INFINITY} for
     * for negative values) is returned.
     * 
     * @return this {@code BigDecimal} converted to a {@code double}.
     */
    @Override
    public final double doubleValue() {
        return bd.doubleValue();
    }

    /**
     * Returns the size of an ulp (unit in the last place) of this number.
     * 
     * @return new instance of PreciseDecimal holding the ulp of this number
     */
    public final PreciseDecimal ulp() {
        return new PreciseDecimal(bd.ulp());
    }

    /**
     * Set this number to specified long value
     * @param val new long value
     */
    public final void set(long val) {
        // The new value has scale 0.
        bd = new BigDecimal(val);
    }

    /**
     * Set this number to specified PreciseDecimal value
     * @param val new PreciseDecimal value
     */
    public final void set(PreciseDecimal val) {
        // The toString round trip keeps value and scale, even in exponent form, and leaves this
        // instance sharing no reference with val.
        bd = new BigDecimal(val.bd.toString());
    }

    /**
     * Return TRUE if decimal part is round to provided precision, which is passed
     * as a parameter
     * @param precision provided precision
     * @return {@code true} if decimal part is round to provided precision,
     * and {@code false} otherwise
     */
    public final boolean isRound(int precision) {
        // Checks only the first precision fraction digits of the plain string. 12.0050 with
        // precision 2 counts as round and 12.3400 does not; a value with no point is always round.
        char[] ca = bd.toPlainString().toCharArray();
        int b_pos = 0;
        while(b_pos < ca.length && ca[b_pos] != '.') b_pos++;
        if(b_pos == ca.length) return true;
        b_pos++;
        // Clamped to the fraction length, so a precision larger than that checks every fraction
        // digit. A precision of 0 or less checks nothing and returns true.
        int e_pos = b_pos + Math.min(ca.length - b_pos, precision);
        while (b_pos < e_pos) {
            if (ca[b_pos++] != '0') {
                return false;
            }
        }
        return true;
    }
}

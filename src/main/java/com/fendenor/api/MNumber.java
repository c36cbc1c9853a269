package com.fendenor.api;

import java.math.BigDecimal;

/**
 * Java version of a t24 NUMBER object 
 */

public class MNumber extends java.lang.Number{

	BigDecimal bd = null;
	/**
	 * Default constructor for a number 
	 */
    public MNumber() {
		bd = new BigDecimal(0);
	}
	
	/**
	 * Main constructor for a number 
	 * @param value : a initial number of type integer
	 */
    public MNumber(int value) {
		bd = new BigDecimal(value);
	}
	
	/**
	 * Main constructor for a number 
	 * @param value : a initial number of type double
	 */
    public MNumber(double value) {
		// The double is converted through its shortest decimal string, so 0.1 prints as "0.1"
		// in get().
		bd = BigDecimal.valueOf(value);
	}
	
	/**
	 * Main constructor for a number 
	 * @param value : a initial number of type float
	 */
    public MNumber(float value) {
		// The float is widened to a double first, so its exact binary expansion shows up.
		bd = new BigDecimal(value);
	}
	

	/**
	 * Main constructor for a number 
	 * @param value : a initial number of type long
	 */
    public MNumber(long value) {
		bd = new BigDecimal(value);
	}
	
	/**
	 * Main constructor for a number 
	 * @param value : a initial number of type string
	 */
    public MNumber(String value) {
		// Text that is not a valid decimal throws NumberFormatException, and the old value is
		// replaced only after parsing succeeds.
		bd = new BigDecimal(value);
	}
   /**
    * updates the number's value with the new number value
    * @param value
    */
    public void set(int value) {
		bd = new BigDecimal(value);
	}
    
	/**
	 * updates the number's value with the new number value
	 * @param value
	 */
    public void set(double value) {
		bd = BigDecimal.valueOf(value);
	}
    
	/**
	 * updates the number's value with the new number value
	 * @param value
	 */
    public void set(float value) {
		bd = new BigDecimal(value);
	}

	/**
	 * updates the number's value with the new number value
	 * @param value
	 */
    public void set(long value) {
		bd = new BigDecimal(value);
	}
    
	/**
	 * updates the number's value with the new number value
	 * @param value
	 */
    public void set(String value) {
		bd = new BigDecimal(value);
	}
    
    public int intValue() { 
    	// The narrowing conversions drop any fraction and keep only the low-order bits when the
    	// value is out of range.
    	return bd.intValue(); 
	}
    
    public long longValue() { 
    	return bd.longValue(); 
    }
    
    public float floatValue() { 
    	return bd.floatValue(); 
    }
    
    public double doubleValue() { 
    	return bd.doubleValue(); 
    }
    
	/**
	 * @return the number's value as a plain string
	 */
    public String get() {
		// toPlainString never uses an exponent, so "1E+3" comes back as "1000".
		return bd.toPlainString();
	}

	public String toString() {
		return bd.toPlainString();
	}
    
}

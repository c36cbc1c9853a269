package com.fendenor.api;

import java.math.BigDecimal;

/**
 * Java version of a t24 NUMBER object 
 */

public class Number extends java.lang.Number{

	final BigDecimal bd;
	
   /**
     * Main constructor for a number 
     * @param value : a initial number of type string
     */
    public Number(final String value) {
		// The value is fixed here; text that is not a decimal throws NumberFormatException.
		bd = new BigDecimal(value);
	}

    /**
     * @return the value
     */
    public String toString() {
    	// Plain notation is always used, with no exponent form.
    	return bd.toPlainString();
	}

    /**
     * @return the value
     */
    public String get() {
    	return bd.toPlainString();
	}
    
    public int intValue() { 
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
    
}

package com.fendenor.api;

import com.fendenor.api.exceptions.T24CoreException;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * A class for Number type
 * <p>
 * This class represents a Number wrapper around its literal String representation.
 * The class provides methods for acquiring the value with various types (int, long, float, etc).
 * It extends {@link T24TypesAbstractConvertible}, therefore it also provides all the mechanics
 *  for JSON and DYNARRAY representations.
 * <p>
 * The value of TNumber objects can only be changed through {@link #set(String)} and variants.
 * <p>
 *
 */
public class TNumber extends T24TypesAbstractConvertible<TNumber> {
	
	BigDecimal bd;
	String wrongValue = null;
	private boolean isNull = false;
	/**
	 * Basic constructor, the instance is created with value 0
	 */
    public TNumber() {
    	bd = new BigDecimal(0);
    }
    /**
     * Constructor
     * @param value 
     * the literal representation of the Number.
	 * *null* and <code>""</code> is treated to be the value 0
     */
    public TNumber(String value) {
    	_initialise(value);
    }
    
    /**
     * Constructor with integer
     * @param value the integer value
     */
    public TNumber(int value) {
    	bd = new BigDecimal(value);
    }

    /**
     * Constructor with double
     * @param value the double value
     */
    public TNumber(double value) {
    	bd = BigDecimal.valueOf(value);
    }
    
    /**
     * Constructor with float.
     * <b>Float not recommended for use as needs to convert to double.</b>
     * @param value the float value
     */
    @Deprecated
    public TNumber(float value) {
    	bd = BigDecimal.valueOf(value);
    }
    
    /**
     * Constructor with long
     * @param value the long value
     */
    public TNumber(long value) {
    	bd = new BigDecimal(value);
    }

    /**
     * Sets the string representation value of the Number object.
     * Throws {@link T24CoreException} if invalid literal Number is tried, doesn't modify the object's original value.
     * @param value the number to be set
     */
    public void set(String value) {
    	set(value,true);
    }
    
    /**
     * Sets the string representation value of the Number object.
     * @param value the number to be set
     * @param throwOnError
     * 			- when true it throws T24CoreException and doesn't change object value 
     * 			- when false it doesn't throw exception, sets the wrongValue and will return it when toDynArray() is called, will be overriden when/if later successfully set.
     */
    private void set(String value, boolean throwOnError) {
    	try {
    		// With throwOnError false the read-only check is skipped, so JSON input can overwrite
    		// even an unmodifiable instance.
    		if (throwOnError)
    			checkModifiable();
    		// On a parse failure bd is left unchanged, so numeric getters would still see the
    		// previous value; wrongValue makes them return 0 instead.
    		this.bd = new BigDecimal(value);
    		// Runs only after a successful parse, so a later valid set clears the recorded wrong
    		// value and stored exception.
    		resetError();
    	}catch (Exception ex) {
			T24CoreException cex = new T24CoreException("Not a Valid Number, value : '" + value + "'");
			if (throwOnError) {
				// The exception is thrown straight to the caller, so none is kept for toString to
				// rethrow later.
				setRuntimeException(null);
				throw cex;
			}
    		// Recorded only in the non-throwing path; toDynArray returns this raw text, so a bad
    		// value round-trips unchanged.
    		this.wrongValue = value;
			setRuntimeException(cex);
    	}
    }
    
    /**
     * Resets the internal error flags
     */
    private void resetError(){
    	this.wrongValue = null;
		isNull = false;
		setRuntimeException(null);
    }
    /**
     * Sets the Number object with an integer value
     * @param value the number to be set
     */
    public void set(int value) {
    	checkModifiable();
    	this.bd = new BigDecimal(value);
    	resetError();
    }
    
    /**
     * Sets the Number object with a double value
     * @param value the number to be set.
     */
    public void set(double value) {
    	checkModifiable();
    	this.bd = BigDecimal.valueOf(value);
    	resetError();
    }
    
    /**
     * Sets the Number object with a float value
     * @param value the number to be set
     */
    @Deprecated
    public void set(float value) {
    	checkModifiable();
    	this.bd = BigDecimal.valueOf(value);
    	resetError();
    }
    
    /**
     * Sets the Number object with a long value
     * @param value the number to be set
     */
    public void set(long value) {
    	checkModifiable();
    	this.bd = new BigDecimal(value);
    	resetError();
    }

    /**
     * Returns the value of the Number Object as an integer.
	 * Returns 0 if previous attempt to set the object value failed.
     * @return value of Number type in int
     */
    public int intValue() {
    	// A failed non-throwing set leaves bd at its old value, so 0 is returned rather than that
    	// stale number.
    	if (wrongValue != null)
    		return 0;
    	// BigDecimal.intValue drops the fraction and keeps only the low 32 bits, so 3.9 gives 3
    	// and large values wrap.
    	return bd.intValue();
    }
     
    /**
     * Returns the value of the Number Object as an long.
	 * Returns 0 if previous attempt to set the object value failed.
     * @return value of Number type in long
     */
    public long longValue() {
    	if (wrongValue != null)
    		return (long) 0;
    	return bd.longValue();
    }
    
    /**
     * Returns the value of the Number Object as an float.
	 * Returns 0 if previous attempt to set the object value failed.
     * If Number is too large, value is converted to <code>Float.POSITIVE_INFINITY</code> or <code>Float.NEGATIVE_INFINITY</code> as needed.
     * @return number in float
     */
    public float floatValue() {
    	if (wrongValue != null)
    		return 0.0f;
    	return bd.floatValue();
    }
    
    /**
     * Returns the value of the Number Object as an double.
	 * Returns 0 if previous attempt to set the object value failed.
     * @return number in double
     */
    public double doubleValue() {
    	if (wrongValue != null)
    		return 0.0;
    	return bd.doubleValue();
    }
    
    /**
     * Returns <i>String</i> representation of the <code>Number</code> object.
     * This method returns the value of this <code>Number</code> as a <code>String</code>. The behaviour of this method is the same as the <code>toString</code> method.
     * @return string representation of the value of this <code>Number</code>.
     */
    public String get() {
    	return this.toString();
    }
    
	private void checkExeption() {
		// A stored parse error is rethrown only when type safety is on; otherwise toString
		// silently prints the last valid value.
		if (T24ApiSettings.getTypeSafety()) {
			try {
				if (getRuntimeException() != null) {
					throw getRuntimeException();
				}
			}
			catch(NoSuchMethodError ex) {
			}
		}
	}
    /**
     * Throws the exception occurred in setting the Number object (when type safety is enabled)
     * and Returns the Number object in <i>String</i> format.
     */
    @Override
    public String toString() { 
    	checkExeption();
    	// toPlainString avoids exponent notation, so 1E+3 prints as 1000.
    	return bd.toPlainString();
    }
    
    protected void toJson(StringBuilder sb) {
    }
    
    protected String toJSONString(){
    	return null;
    }
    
    @Override
    protected TNumber setJSONString(String json,Class<?> clz){
    	set(json, false);
    	return this;
    }
    
    @Override
    protected TNumber setJSON(Object object,Class<?> clz){
    	return null;
    }
    
    public boolean isNull(){
    	return isNull;
    }
    /**
     * The String based Dynamic array setter.
     * Converts the parameter to be used as string representation of current instance, calls the variant set(value)
     * @param dynArray - the string source, atm assumes it's literal Number e.g. 34 or 85900
     * @return TNumber updated current instance, useful for chaning calls like setDynArray(...).toString()
     */
    @Override
    protected TNumber setDynArray(String dynArray){
    	 // Unlike JSON input, a bad dynamic-array value throws here and leaves the current value
    	 // intact.
    	 this.set(dynArray);
    	 return this;
    }
    
    protected JSONObject toJsonObject(String mapping){
    	return null;
    }
    /**
     * The String based Dynamic array getter.
     * <p>
     * @return the string representation of Number type, or the invalid value if the last set failed
     */
    protected String toDynArray(){
		// Returns the rejected text verbatim so it is written back unchanged instead of a stale
		// number.
		if (wrongValue!= null)
			return  wrongValue;
    	return toString();
    }
	protected boolean hasNextInsertion() {
		// Only used for T24Table
		return false;
	}

	protected void nextInsertion(){
		// Only used for T24Table
	}
	@Override
	protected Object init(DynTreeWalker walker, boolean shouldThrowException, int nestingLevel) {
		return null;
	}
	@Override
	protected Object initInsertion(DynTreeWalker walker, boolean shouldThrowException, int nestingLevel) {
		return null;
	}
	protected void moveNextInsertion(int nestingLevel) {
		// Only used for T24Table
	}
	
	protected JSONObject asJSONObject() {
		return null;
	}
	protected String toJson(String mapping) {
		return null;
	}
	@Override
	protected void _initialise(String dataFrom) {
		try {
			// null and "" both become 0 but mark isNull, which is the only way isNull becomes
			// true; any successful set clears it.
			if (dataFrom == null || dataFrom.length() == 0) {
					this.bd = new BigDecimal(0);
					isNull = true;
				} else {
					this.bd = new BigDecimal(dataFrom);
				}
			} catch (Exception e) { //do not need to check if typesafety enabled, anyway throw
				// Recorded before throwing, so if the object is used after the constructor fails,
				// its getters return 0.
				this.wrongValue = dataFrom;
				throw new T24CoreException("Not a Valid Number, value : '" + dataFrom + "'");
			}
	}
}

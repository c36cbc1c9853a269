package com.fendenor.api;

import java.util.Objects;

import org.json.JSONObject;

/**
 * A class for String type
 * <p>
 * This class represents a wrapper around its String representation.
 * It extends {@link T24TypesAbstractConvertible}, therefore it also provides all the mechanics
 * for JSON and DYNARRAY representations.
 * <p>
 * TString objects are read-only objects, their values can only be changed through {@link #set(String)}.
 *
 */
public class TString extends T24TypesAbstractConvertible<TString> implements CharSequence {

    /**
     * Constructor
     */
    public TString() {
    }

    /**
     * Constructor with string
     * @param value content of the object to be set
     */
    public TString(String value) {
        _initialise(value);
    }

    /**
     * Sets the content of the TString object with a String value
     * @param value the content to be set
     */
    public void set(String value) {
        checkModifiable();
        // No null check: a null value is stored, after which length, charAt and subSequence throw
        // NullPointerException.
        this.value = value;
    }
    
    /**
     * String variant of the generic T24[...] get() method.
     * @return the value of the TString Object as a String
     */
    public String get() {
    	return this.value;
    }
    
    /**
     * Returns the TString object as a String representation.
     */
    @Override
    public String toString(){
        return this.value;
    }
    
    String value = null;

    protected void toJson(StringBuilder sb) {
    }

    protected String toJSONString(){
    	return value;
    }
    
    @Override
    public TString setJSONString(String json,Class<?> clz){
    	// JSON null becomes "" rather than null, so isNull is false after a JSON load.
    	this.value = (json != null)? json:"";
    	return this;
    }
    
    @Override
    protected TString setJSON(Object object,Class<?> clz) {
	// Any JSON value is kept as its toString text; a missing object becomes "".
	this.value = (object!=null)?object.toString():"";
	return this;
    }
    
    protected boolean isNull(){
    	return this.value == null;    	
    }
    
    @Override
    protected TString setDynArray(String dynArray){
    	// Goes through set, so a read-only instance rejects dynamic-array input while
    	// setJSONString does not.
    	this.set(dynArray);
    	return this;
    }

    @Override
    public int length() {
        return this.value.length();
    }

    @Override
    public char charAt(int index) {
        return this.value.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return this.value.subSequence(start, end);
    }
    protected JSONObject toJsonObject(String mapping){
    	return null;
    }
    protected String toDynArray(){
    	return this.toString();
    }

	@Override
	public boolean equals(Object obj) {
		// Null equals a TString only when its own value is null.
		if(obj==null){
			if (this.value!=null)
				return false;
			return true;
		}
		// Compares to the other object's toString, so a plain String with the same text is equal;
		// equals may be asymmetric.
		return Objects.equals(obj.toString(), this.value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(this.value);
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
		this.value = dataFrom;
	}
	
}

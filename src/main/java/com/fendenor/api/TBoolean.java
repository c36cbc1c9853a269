package com.fendenor.api;

import org.json.JSONObject;

/**
 * This class is mapped onto the java Boolean primitive type in order to pass it to or from the T24 framework.
 */
@SuppressWarnings("serial")
public class TBoolean extends T24TypesAbstractConvertible<TBoolean> {
	
    boolean value=false;
	private boolean isNull = false; 


    /**
     * constructs a Boolean with initial value=false
     */
    public TBoolean() {
        value=false;
    }

    /**
     * Constructs a TBoolean with initial value=value
     * @param value
     */
    public TBoolean(boolean value) {
        this.value=value;
    }
    /**
     * Constructs a TBoolean from a string with initial value=boolean(value)
     * @param value
     */
    public TBoolean(String value) {
        _initialise(value);
    }

    /**
     * Returns the value of this Boolean as a boolean primitive type.
     * @return
     */
    public boolean boolValue() {
        return value;
    }

    /**
     * Sets the value of this Boolean
     * @param value boolean value
     */
    public void set(boolean value) {
    	checkModifiable();
        this.value=value;
        isNull = false;
    }
  

    /**
     * Returns the value of this Boolean as a String
     * @return
     */
    public String get() {
        // The value is written as "1" or "0", which _initialise and setJSONString read back to the
        // same boolean.
        return value?"1":"0";
    }

    /**
     * Returns the value of this Boolean as a String
     * @return
     */
    public String toString() {
        return get();
    }
    
	protected void nextInsertion() {
		
	}
	
	protected void moveNextInsertion(int deltaPos) {
		
	}

	protected boolean hasNextInsertion() {
		return false;
	}

	protected Object init(DynTreeWalker arr, boolean fillList, int dynMark) {
		return null;
	}

	protected Object initInsertion(DynTreeWalker arr, boolean fillList, int dynMark) {
		return null;
	}

	protected JSONObject asJSONObject() {
		return null;
	}

	protected String toJson(String key) {
		return null;
	}

	public void toJson(StringBuilder out) {
	}

	public String toJSONString() {
		return this.toString();
	}

	@Override
	protected TBoolean setJSONString(String json, Class<?> elementClass) {
		// This differs from _initialise in that the null flag is never set here, so isNull keeps
		// its earlier state.
		if(json == null || json.length() == 0 || "0".equals(json)) {
			value = false;
		} else {
			value = true;
		}
		return this;
	}

	@Override
	protected TBoolean setJSON(Object json, Class<?> elementClass) {
		String value = json!=null?json.toString():null; 
		if(value == null || value.length() == 0 || "0".equals(value)) {
			this.value = false;
		} else {
			this.value = true;
		}
		return this;
	}

	
	public boolean isNull() {
		return isNull;
	}

	protected TBoolean setDynArray(String json) {
		_initialise(json);
		return this;
	}

	protected JSONObject toJsonObject(String key) {
		return null;
	}

	protected String toDynArray() {
		return this.toString();
	}

	@Override
	protected void _initialise(String value) {
		if(value == null || value.length() == 0) {
			this.isNull = true;
			// Null and empty input mark the value as null and false; any other string except "0"
			// is read as true.
			this.value = false;
		}else {
			this.isNull = false;
			this.value = !"0".equals(value);			
		}		
	}
}

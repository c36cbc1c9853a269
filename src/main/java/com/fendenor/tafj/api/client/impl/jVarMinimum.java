/*
 * Holds a remote value as plain text, with an optional string array and class name, in a
 * serializable form; set and count do nothing, and toJSON rebuilds JSON from the array or the
 * text.
 */
package com.fendenor.tafj.api.client.impl;

import com.fendenor.tafj.api.client.jVarClient;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * jVar client side implementation
 * 
 *
 */
public class jVarMinimum implements jVarClient, Serializable {

	private static final long serialVersionUID = 1550932126891978988L;
	private String value;
	private String[] array;
	private String classType = null;

	public jVarMinimum(Object val) {
		setValue(val);
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	/**
	 * Null becomes an empty string; another jVarMinimum gives its value and the same array
	 * reference but not its classType; anything else is stored as its toString().
	 */
	public final void setValue(Object value) {
		if (value != null) {
			if (value instanceof jVarMinimum) {
				this.value = ((jVarMinimum) value).value;
				this.array = ((jVarMinimum) value).array;
			} else {
				this.value = value.toString();
			}
		} else {
			this.value = "";
		}
	}

	public final String[] getArray() {
		return array;
	}

	public final void setArray(String[] array) {
		this.array = array;
	}

	@Override
	public void set(int jUnit, int jRow, int jPos, Object val) {

	}

	@Override
	public long count(char mark) {
		return 0;
	}

	@Override
	public String toString() {
		return value;
	}
	
	public Object toJSON() {
		// A non-empty array takes priority over value: for ["{"a":1}", "x"] the result is a
		// JSONArray holding one object and the string x.
		if (array != null && array.length != 0) {
			JSONArray result = new JSONArray();
			for (String str : array) {
				if (str != null && str.startsWith("{") && str.endsWith("}")) {
					result.put(new JSONObject(str));
				} else {
					result.put(str);
				}
			}
			return result;
		} else if (value != null && value.startsWith("{") && value.endsWith("}")) {
			return new JSONObject(value);
		}
		return null;
	}

	public final String getClassType() {
		return classType;
	}

	/**
	 * Sets the class name of an object type as string if object is T24TypesAbstractConvertible
	 * @param val the class name
	 */
	public final void setClassType(String val) {
		classType = val;
	}

}

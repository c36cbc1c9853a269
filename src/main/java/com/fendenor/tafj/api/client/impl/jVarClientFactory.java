package com.fendenor.tafj.api.client.impl;

import com.fendenor.api.T24TypesAbstractConvertible;
import com.fendenor.api.T24TypesConvertibleHelper;
import com.fendenor.tafj.api.client.jVarClient;
import com.fendenor.tafj.common.jVarFactory;

/**
 * Factory for creating jVarClient implementations
 *
 *
 */
public class jVarClientFactory {

	/**
	 * Creates a jVarClient wrapping a new jVar
	 * 
	 * @return a newly created jVarClient object
	 */
	public static jVarClient get() {
		return new jVarClientImpl(jVarFactory.get());
	}

	/**
	 * Creates a jVarClient wrapping a jVar built from a String
	 * 
	 * @param str
	 *            a String to be set to the jVar
	 * @return a newly created jVarClient object
	 */
	public static jVarClient get(String str) {
		return new jVarClientImpl(jVarFactory.get(str));
	}

	/**
	 * Creates a jVarClient wrapping a jVar built from an object
	 * 
	 * @param object
	 *            an object to be set to the jVar
	 * @return a newly created jVarClient object
	 */
	public static jVarClient get(Object object) {
		return new jVarClientImpl(jVarFactory.get(object));
	}

	/**
	 * Returns a jVarMinimum holding the JSON string of a T24TypesAbstractConvertible,
	 * or the value itself for any other object.
	 * 
	 * @param val
	 *            the value to wrap
	 * @return a newly created jVarClient object
	 */
	public static jVarClient getAsJson(Object val) {
		// Convertible values are sent as their JSON text; anything else is stored through its
		// toString, and null becomes an empty string.
		if (val instanceof T24TypesAbstractConvertible) {
			String obj = T24TypesConvertibleHelper.toJSONString((T24TypesAbstractConvertible) val);
			return new jVarMinimum(obj);
		} else {
			return new jVarMinimum(val);
		}
	}
}

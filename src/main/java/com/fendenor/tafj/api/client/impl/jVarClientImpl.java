/*
 * Adapts a jVar to the jVarClient interface by forwarding set and count, and exposes the wrapped
 * jVar to subclasses and the package.
 */
package com.fendenor.tafj.api.client.impl;

import com.fendenor.tafj.api.client.jVarClient;
import com.fendenor.tafj.common.jVar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * jVar client side implementation
 * 
 *
 */
public class jVarClientImpl implements jVarClient {

	jVar delegate;

	public jVarClientImpl(jVar delegate) {
		this.delegate = delegate;
	}

	@Override
	public void set(int jUnit, int jRow, int jPos, Object val) {
		// Unit 0 replaces the whole value with val's text, ignoring row and position.
		if (jUnit == 0) {
			delegate.set(val.toString());
		} else {
			delegate.set(jUnit, jRow, jPos, val, null);
		}

	}

	@Override
	public long count(char mark) {
		return delegate.count(mark);
	}
	
	@Override
	public String toString() {
		if (delegate.getObject() != null) {
			Object object = delegate.getObject();
			// JSON objects and arrays are rendered as JSON text rather than through the jVar's own
			// string form.
			if (object instanceof JSONObject || object instanceof JSONArray) {
				return object.toString();
			}
		}
		return delegate.toString();
	}

	protected jVar getJVar() {
		return delegate;
	}

}

/*
 * T24Record subclass whose overrides all do nothing and return null or false, for use wherever a
 * record instance is needed without real table data. The context constructor ignores its argument
 * and hands the superclass a null runtime; a shared instance is built that way when the class
 * loads.
 */
package com.fendenor.t24;

import com.fendenor.api.DynTreeWalker;
import com.fendenor.api.T24Record;
import com.fendenor.api.T24TypesConvertibleHelper;
import com.fendenor.api.TStructure;
import com.fendenor.tafj.api.client.TAFJRuntime;
import com.fendenor.tafj.api.client.impl.T24Context;

import org.json.JSONObject;

/**
 * Generic {@link T24Record} with empty implementations of the methods
 * every record has to override.
 */
public class GenericFakeRecord extends T24Record {
	/**
	 * Built during class initialisation, so the superclass constructor must accept a null runtime
	 * or loading this class fails.
	 */
	private static final GenericFakeRecord me = new GenericFakeRecord((T24Context)null);
	/**
	 * The context argument is neither stored nor used.
	 */
	public GenericFakeRecord(T24Context context) {
		super((TAFJRuntime) null);
	}
	
	public GenericFakeRecord(TStructure tStructure) {
		super(tStructure);
	}

	@Override
	protected void setFieldType(T24TypesConvertibleHelper.FIELD_TYPE fieldType) {
	}

	@Override
	protected String _getTableName() {
		return null;
	}

	@Override
	protected void _initialise(String dynArray) {
	}

	/**
	 * Returning false means callers that iterate insertions see none.
	 */
	protected boolean hasNextInsertion() {
		return false;
	}

	@Override
	protected Object init(DynTreeWalker tree, boolean String, int assocOrdinal) {
		return null;
	}

	protected String toJson(String rootName) {
		return null;
	}

	protected JSONObject asJSONObject() {
		return null;
	}

	protected String toDynArray() {
		return null;
	}

	protected String toJSONString() {
		return null;
	}

	@Override
	protected Object setJSON(Object field, Class clz) {
		return null;
	}

	protected boolean isNull() {
		return false;
	}

	@Override
	protected Object setDynArray(String dynArray) {
		return null;
	}

	protected JSONObject toJsonObject(String rootName) {
		return null;
	}

	protected void toJson(StringBuilder sb) {
	}

	@Override
	protected Object initInsertion(DynTreeWalker tree, boolean String, int assocOrdinal) {
		return null;
	}

	protected void moveNextInsertion(int assocOrdinal) {
	}

	protected void nextInsertion() {
	}

	@Override
	protected Object setJSONString(String json, Class clz) {
		return null;
	}
}

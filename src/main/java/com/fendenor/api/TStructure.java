package com.fendenor.api;

import org.json.JSONObject;

/**
 * The base class for all the general data structure classes
 * <p>
 * The purpose of the class is to provide mechanics for associated classes to convert to JSON an DYNAMIC_ARRAY format.
 * On its own this class does not provide any JSON or DYNARRAY conversion.
 * The class will ignore any calls/requests for values, and it will only record value settings.
 * <p>
 *
 */
public class TStructure extends T24TypesAbstractConvertible<TStructure>{

	protected void toJson(StringBuilder sb) {
		
	}

	protected JSONObject asJSONObject() {
		return null;
	}

	protected String toJson(String mapping) {
		return null;
	}
	
	protected String toDynArray(){
		// An unset structure serialises as "" so callers never receive null.
		return (sDynArray!=null?sDynArray:"");
	}

	protected String toJSONString() {
		return null;
	}

	@Override
	protected TStructure setJSONString(String json, Class<?> clz) {
		return null;
	}
	@Override
	protected TStructure setJSON(Object object, Class<?> clz){
		return null;
	}

	protected boolean isNull() {
		return false;
	}

	@Override
	protected TStructure setDynArray(String dynArray) {
		// The raw string is stored unparsed and returned as is by toDynArray.
		this.sDynArray = dynArray;
		return this;
	}

	protected JSONObject toJsonObject(String mapping) {
		return null;
	}

	String sDynArray = null;

	public void set(TStructure structure) {
		// Copies the other structure's raw text, not a reference; a null argument throws.
		setDynArray(structure.toDynArray());
	}
	
	
	
	@Override
	protected void _initialise(String dynArray) {
		this.sDynArray = dynArray;
	}

	
	protected boolean hasNextInsertion() {
		// Only used for T24Table
		return false;
	}

	protected void nextInsertion() {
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


}

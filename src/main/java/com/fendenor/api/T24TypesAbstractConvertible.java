package com.fendenor.api;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class of the typed API values and records (TString, TNumber, TDate, TBoolean, TField,
 * TStructure, records and generated complex types).
 * <p>
 * A value converts between its JSON form and its dynamic-array (DYNARRAY) form; code outside the
 * package reaches the protected conversion members through {@link T24TypesConvertibleHelper}.
 *
 * @param <T> the concrete type returned by the setters
 */
public abstract class T24TypesAbstractConvertible<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Values start modifiable. Once this is set, every setter that calls checkModifiable throws.
	 */
	private boolean isUnmodifiable = false;

	/**
	 * A conversion error kept with the value; the typed getters throw it when type safety is on.
	 */
	private RuntimeException runtimeException = null;

	/**
	 * Any object kept with the value (a runtime or the local reference definitions of a record).
	 */
	private transient Object storedObject = null;

	protected abstract void _initialise(String jsonOrDynArray);

	protected abstract Object init(DynTreeWalker walker, boolean isMulti, int level);

	protected abstract Object initInsertion(DynTreeWalker walker, boolean isMulti, int level);

	protected abstract boolean hasNextInsertion();

	protected abstract void moveNextInsertion(int level);

	protected abstract void nextInsertion();

	protected abstract boolean isNull();

	protected abstract void toJson(StringBuilder builder);

	protected abstract String toJson(String dynArray);

	protected abstract JSONObject asJSONObject();

	protected abstract JSONObject toJsonObject(String dynArray);

	protected abstract String toDynArray();

	protected abstract String toJSONString();

	protected abstract T setDynArray(String dynArray);

	protected abstract T setJSONString(String json, Class<?> type);

	protected abstract T setJSON(Object json, Class<?> type);

	/**
	 * The internal (JSON) representation of this object.
	 */
	@Override
	public String toString() {
		return toJSONString();
	}

	protected boolean __isUnmodifiable() {
		return isUnmodifiable;
	}

	protected void setIsUnmodifiable(boolean isUnmodifiable) {
		this.isUnmodifiable = isUnmodifiable;
	}

	/**
	 * @throws UnsupportedOperationException if the object is not modifiable
	 */
	protected void checkModifiable() {
		if (isUnmodifiable) {
			throw new UnsupportedOperationException(getClass().getSimpleName() + " is not modifiable");
		}
	}

	public RuntimeException getRuntimeException() {
		return runtimeException;
	}

	protected void setRuntimeException(RuntimeException runtimeException) {
		this.runtimeException = runtimeException;
	}

	/**
	 * The field is transient, so a serialised value comes back with no stored object.
	 */
	void storeObject(Object object) {
		this.storedObject = object;
	}

	Object getStoredObject() {
		return storedObject;
	}

	/**
	 * Returns the list held under key, created when missing, with room made at pos: the elements
	 * from pos on move one place to the right, and a list shorter than pos is filled with empty
	 * elements of the given type. The caller then puts the new element at pos.
	 */
	protected JSONArray prepareArrayForInsert(Class<?> elementType, String key, int pos) {
		JSONArray array = prepareArrayForSet(elementType, key, pos);
		// The loop runs from the end down, so each element is copied before its slot is
		// overwritten. For example, [a, b, c] with pos 1 becomes [a, b, b, c], and the caller then
		// replaces index 1.
		for (int i = array.length(); i > pos; i--) {
			array.put(i, array.opt(i - 1));
		}
		return array;
	}

	/**
	 * Returns the list held under key, created when missing; a list shorter than idx is filled
	 * with empty elements of the given type, so the caller can put the element at idx.
	 */
	protected JSONArray prepareArrayForSet(Class<?> elementType, String key, int idx) {
		// This check runs before the list is created or padded, so an unmodifiable value is left
		// as it was.
		checkModifiable();
		JSONObject pointer = asJSONObject();
		JSONArray array = pointer.optJSONArray(key);
		if (array == null) {
			array = new JSONArray();
			pointer.put(key, array);
		}
		// For idx 3 and a missing list, three empty elements are added, and a put at 3 then
		// appends.
		while (array.length() < idx) {
			array.put(emptyElement(elementType));
		}
		return array;
	}

	/**
	 * A complex type is held as its (empty) JSON object, anything else as an empty string.
	 */
	private static Object emptyElement(Class<?> elementType) {
		if (T24TypesAbstractConvertible.class.isAssignableFrom(elementType)) {
			try {
				JSONObject empty = ((T24TypesAbstractConvertible<?>) elementType.getDeclaredConstructor().newInstance())
						.asJSONObject();
				// A type whose asJSONObject gives null, such as TBoolean, is held as an empty
				// string.
				if (empty != null) {
					return empty;
				}
			} catch (ReflectiveOperationException e) {
				// no default constructor: an empty string holds the place
			}
		}
		return "";
	}
}

package com.fendenor.api;

import com.fendenor.api.exceptions.T24CoreException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Public static bridge to the protected members of {@link T24TypesAbstractConvertible}, for the
 * runtime and for the generated API classes of other packages.
 */
public class T24TypesConvertibleHelper {

	/**
	 * Which text of a field a conversion to dynamic array writes out (see TField.toString(FIELD_TYPE)).
	 */
	public static enum FIELD_TYPE {
		VALUE, ENRICHMENT, ERROR, OVERRIDE
	}

	/**
	 * The class has only static methods and is never instantiated.
	 */
	private T24TypesConvertibleHelper() {
	}

	/**
	 * A convertible gives its dynamic array, null gives "", anything else its toString().
	 */
	public static String toDynArray(Object value) {
		if (value instanceof T24TypesAbstractConvertible) {
			return ((T24TypesAbstractConvertible<?>) value).toDynArray();
		}
		return value != null ? value.toString() : "";
	}

	/**
	 * These bridges cast without a check, so a value that is not a T24TypesAbstractConvertible
	 * fails with ClassCastException.
	 */
	public static Object setDynArray(Object value, String dynArray) {
		return ((T24TypesAbstractConvertible<?>) value).setDynArray(dynArray);
	}

	public static Object setJSONString(Object value, String json, Class<?> type) {
		return ((T24TypesAbstractConvertible<?>) value).setJSONString(json, type);
	}

	public static JSONObject toJsonObject(Object value, String dynArray) {
		return ((T24TypesAbstractConvertible<?>) value).toJsonObject(dynArray);
	}

	public static String toJSONString(Object value) {
		return ((T24TypesAbstractConvertible<?>) value).toJSONString();
	}

	public static JSONObject asJSONObject(Object value) {
		return ((T24TypesAbstractConvertible<?>) value).asJSONObject();
	}

	/**
	 * Only T24TypesAbstractConvertible values carry the flag; any other value is ignored.
	 */
	public static void setIsUnmodifiable(Object value, boolean isUnmodifiable) {
		if (value instanceof T24TypesAbstractConvertible) {
			((T24TypesAbstractConvertible<?>) value).setIsUnmodifiable(isUnmodifiable);
		}
	}

	/**
	 * T24Record(TStructure) reads the stored object back to choose its runtime or its local
	 * reference definitions.
	 */
	public static void storeObject(Object value, Object stored) {
		((T24TypesAbstractConvertible<?>) value).storeObject(stored);
	}

	public static Object getStoredObject(Object value) {
		return ((T24TypesAbstractConvertible<?>) value).getStoredObject();
	}

	public static Object init(Object value, DynTreeWalker walker, boolean isMulti, int level) {
		return ((T24TypesAbstractConvertible<?>) value).init(walker, isMulti, level);
	}

	public static Object initInsertion(Object value, DynTreeWalker walker, boolean isMulti, int level) {
		return ((T24TypesAbstractConvertible<?>) value).initInsertion(walker, isMulti, level);
	}

	/**
	 * Works on the walkers of primitive fields as well as on complex values.
	 */
	public static boolean hasNextInsertion(Object value) {
		// A walker is answered by its own method; any other value must be a convertible.
		if (value instanceof DynTreeWalker) {
			return ((DynTreeWalker) value).hasNextInsertion();
		}
		return ((T24TypesAbstractConvertible<?>) value).hasNextInsertion();
	}

	/**
	 * Unlike hasNextInsertion and moveNextInsertion, this has no walker branch, so the value must
	 * be a convertible.
	 */
	public static void nextInsertion(Object value) {
		((T24TypesAbstractConvertible<?>) value).nextInsertion();
	}

	public static void moveNextInsertion(Object value, int level) {
		if (value instanceof DynTreeWalker) {
			((DynTreeWalker) value).moveNextInsertion(level);
		} else {
			((T24TypesAbstractConvertible<?>) value).moveNextInsertion(level);
		}
	}

	public static void toJson(Object value, StringBuilder builder) {
		((T24TypesAbstractConvertible<?>) value).toJson(builder);
	}

	public static String toJson(Object value, String dynArray) {
		return ((T24TypesAbstractConvertible<?>) value).toJson(dynArray);
	}

	/**
	 * The constant of the enumeration whose toString() is value.
	 *
	 * @throws IllegalArgumentException if no constant has that value
	 */
	public static Object getEnumField(Class<?> enumClass, String value) {
		// getEnumConstants gives null for a class that is not an enum, so the loop then throws
		// NullPointerException. Constants are matched by toString, not name, and the first match
		// wins.
		for (Object constant : enumClass.getEnumConstants()) {
			if (constant.toString().equals(value)) {
				return constant;
			}
		}
		throw new IllegalArgumentException("'" + value + "' is not a value of " + enumClass.getName());
	}

	/**
	 * The static getNbFields() of a complex type.
	 */
	public static int getNbFields(Class<?> type) {
		// The result is unboxed from Integer, so the method must return int or Integer and not
		// null.
		return (Integer) invokeStatic(type, "getNbFields", new Class<?>[0]);
	}

	// The parse overloads call the static parse methods of a complex type with the same shapes.

	public static void parse(Class<?> type, Object json, FIELD_TYPE fieldType, char separator,
			List<StringBuilder> fields, boolean insertionMode) {
		invokeStatic(type, "parse",
				new Class<?>[] { Object.class, FIELD_TYPE.class, char.class, List.class, boolean.class },
				json, fieldType, separator, fields, insertionMode);
	}

	/**
	 * This forwards to the Object overload, so the static method called takes Object as its first
	 * parameter, not JSONArray.
	 */
	public static void parse(Class<?> type, FIELD_TYPE fieldType, JSONArray json, char separator,
			List<StringBuilder> fields, boolean insertionMode) {
		parse(type, (Object) json, fieldType, separator, fields, insertionMode);
	}

	public static void parse(Class<?> type, Object json, FIELD_TYPE fieldType, char separator,
			List<StringBuilder> fields) {
		invokeStatic(type, "parse", new Class<?>[] { Object.class, FIELD_TYPE.class, char.class, List.class },
				json, fieldType, separator, fields);
	}

	public static void parse(Class<?> type, JSONObject json, FIELD_TYPE fieldType, char separator,
			List<StringBuilder> fields) {
		invokeStatic(type, "parse", new Class<?>[] { JSONObject.class, FIELD_TYPE.class, char.class, List.class },
				json, fieldType, separator, fields);
	}

	public static void parse(Class<?> type, JSONObject json, FIELD_TYPE fieldType, char separator,
			StringBuilder dynArray) {
		invokeStatic(type, "parse",
				new Class<?>[] { JSONObject.class, FIELD_TYPE.class, char.class, StringBuilder.class },
				json, fieldType, separator, dynArray);
	}

	public static void parse(Class<?> type, JSONArray json, FIELD_TYPE fieldType, char separator,
			StringBuilder dynArray) {
		invokeStatic(type, "parse",
				new Class<?>[] { JSONArray.class, FIELD_TYPE.class, char.class, StringBuilder.class },
				json, fieldType, separator, dynArray);
	}

	/**
	 * Only the argument order differs; the call goes to the JSONArray and StringBuilder overload.
	 */
	public static void parse(Class<?> type, FIELD_TYPE fieldType, JSONArray json, char separator,
			StringBuilder dynArray) {
		parse(type, json, fieldType, separator, dynArray);
	}

	/**
	 * Calls a static method declared (possibly protected) by type or one of its super classes. A
	 * runtime exception of the method is passed on as it is.
	 */
	private static Object invokeStatic(Class<?> type, String name, Class<?>[] parameterTypes, Object... args) {
		// The search climbs super classes only, not interfaces, and the first class that declares
		// the exact signature wins.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			Method method;
			try {
				method = c.getDeclaredMethod(name, parameterTypes);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				method.setAccessible(true);
				// The target is null because the method is static. An instance method with the
				// same signature makes invoke throw NullPointerException.
				return method.invoke(null, args);
			} catch (InvocationTargetException e) {
				// Checked exceptions thrown by the method are wrapped in T24CoreException.
				if (e.getCause() instanceof RuntimeException) {
					throw (RuntimeException) e.getCause();
				}
				throw new T24CoreException(e.getCause());
			} catch (IllegalAccessException e) {
				throw new T24CoreException(e);
			}
		}
		// Parameter types must match exactly, for example char and not Character, or the search
		// ends here.
		throw new T24CoreException("No static method " + name + " in " + type.getName());
	}
}

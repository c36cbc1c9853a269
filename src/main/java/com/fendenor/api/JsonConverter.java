/*
 * Converts between record data and JSON, and reads record metadata, by mapping a dotted table name
 * to a generated record class. The table-name overloads build a class name, load it through
 * TAFJSystem and hand the class to the Class overloads. Those overloads delegate the conversion to
 * T24TypesConvertibleHelper. Each thread keeps one record instance per class, which later calls on
 * that thread reuse. Metadata comes from a static _getMetadata method called by reflection.
 */
package com.fendenor.api;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IJsonConverter;
import com.fendenor.tafj.common.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class JsonConverter implements IJsonConverter {
	/**
	 * Each thread gets its own map, created empty on first get, so a cached record instance is
	 * used by only one thread. Nothing in this class ever removes entries.
	 */
	protected final static ThreadLocal<HashMap<Class<?>, T24TypesAbstractConvertible>> threadLocalClassMap = new ThreadLocal<HashMap<Class<?>, T24TypesAbstractConvertible>>() {
		protected HashMap<Class<?>, T24TypesAbstractConvertible> initialValue() {
			return new HashMap<Class<?>, T24TypesAbstractConvertible>();
		}
	};

	public JSONObject toJson(String tableName, String id) throws InstantiationException, IllegalAccessException {
		// The class name is built from two forms of the table name. The chunks between dots go
		// through Util.camelCase and are joined to make the simple name. The dots are dropped and
		// the result lowercased for the package. For "AB.CD" the package part is "abcd".
		String[] tableNameChunks = tableName.split("\\.");
		String tableNameCamel = new String();
		for (String chunk : tableNameChunks) {
			tableNameCamel += Util.camelCase(chunk, true);
		}
		String packageName = tableName.replaceAll("\\.", "");
		String className = "com.fendenor.t24.api.records." + packageName.toLowerCase() + "." + tableNameCamel + "Record";
		Class<?> recordClass = TAFJSystem.getInstance().loadClass(className);
		// A null from loadClass means no generated class exists for the table. This is reported as
		// an InstantiationException rather than failing later.
		if (recordClass == null)
			throw new InstantiationException("Unable to find class " + className + " to instantiate JSON conversion");

		return toJson(recordClass, id);
	}

	public String toDynArray(String tableName, JSONObject jsonObject) throws InstantiationException, IllegalAccessException {
		String[] tableNameChunks = tableName.split("\\.");
		String tableNameCamel = new String();
		for (String chunk : tableNameChunks) {
			tableNameCamel += Util.camelCase(chunk, true);
		}
		String packageName = tableName.replaceAll("\\.", "").toLowerCase();
		String className = "com.fendenor.t24.api.records." + packageName + "." + tableNameCamel + "Record";
		Class<?> recordClass = TAFJSystem.getInstance().loadClass(className);
		if (recordClass == null)
			throw new InstantiationException("Unable to find class " + className + " to build JSON object.");

		return toDynArray(recordClass, jsonObject);
	}

	public JSONObject toJson(Class<?> clazz, String id) throws InstantiationException, IllegalAccessException {
		T24TypesAbstractConvertible record = null;
		// A cached instance skips reflective construction. The same object is handed to
		// toJsonObject on every call for this class on this thread.
		if ((record = threadLocalClassMap.get().get(clazz)) != null) {
			return T24TypesConvertibleHelper.toJsonObject(record, id);
		} else {
			// newInstance needs an accessible no-argument constructor. The cast throws
			// ClassCastException if the class is not a T24TypesAbstractConvertible.
			record = (T24TypesAbstractConvertible) clazz.newInstance();
			JSONObject jsonObject = T24TypesConvertibleHelper.toJsonObject(record, id);
			// The instance is cached only after the conversion returns. If toJsonObject throws,
			// the next call builds a fresh instance.
			threadLocalClassMap.get().put(clazz, record);
			return jsonObject;
		}
	}

	public String toDynArray(Class<?> clazz, JSONObject json) throws InstantiationException, IllegalAccessException {
		T24TypesAbstractConvertible record = null;
		if ((record = threadLocalClassMap.get().get(clazz)) != null) {
			// setJSONString loads the JSON text into the record, and toDynArray then serialises
			// that record. The null argument is passed as the type.
			return T24TypesConvertibleHelper.toDynArray(T24TypesConvertibleHelper.setJSONString(record, json.toString(), null));
		} else {
			record = (T24TypesAbstractConvertible) clazz.newInstance();
			String dynArray = T24TypesConvertibleHelper.toDynArray(T24TypesConvertibleHelper.setJSONString(record, json.toString(), null));
			threadLocalClassMap.get().put(clazz, record);
			return dynArray;
		}
	}

	public String[] getMetadata(String tableName) throws InstantiationException, IllegalAccessException {
		String[] tableNameChunks = tableName.split("\\.");
		String tableNameCamel = new String();
		for (String chunk : tableNameChunks) {
			tableNameCamel += Util.camelCase(chunk, true);
		}
		String packageName = tableName.replaceAll("\\.", "").toLowerCase();
		String className = "com.fendenor.t24.api.records." + packageName + "." + tableNameCamel + "Record";
		Class<?> recordClass = TAFJSystem.getInstance().loadClass(className);
		if (recordClass == null)
			throw new InstantiationException(String.format("Class %s not found.", className));

		return getMetadata(recordClass);
	}

	public String[] getMetadata(Class<?> recordClass) throws InstantiationException, IllegalAccessException {
		try {
			// getDeclaredMethod finds only a method declared on this exact class, not an inherited
			// one. It must take no parameters.
			Method m = recordClass.getDeclaredMethod("_getMetadata", new Class[] {});
			m.setAccessible(true);
			// The null receiver means _getMetadata must be static. setAccessible lets a private
			// method be called.
			return (String[]) m.invoke(null, new Object[] {});
		} catch (NoSuchMethodException e) {
			throw new InstantiationException("No such method: " + e.getMessage());
		} catch (IllegalArgumentException | InvocationTargetException e) {
			throw new IllegalAccessException(e.getMessage());
		}
	}
}

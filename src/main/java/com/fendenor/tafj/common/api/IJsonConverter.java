package com.fendenor.tafj.common.api;

import org.json.JSONObject;

/**
 * Converts between dynamic-array strings and JSON in both directions; the String overloads take
 * the class by name, the Class overloads take it directly.
 */
public interface IJsonConverter {

	/**
	 * Create a JSonObject where the Name is the field's name of the ClassName,
	 * and the DynArray is the data of the field
	 * 
	 * @param namedClass
	 *            : if a fileVar Class is given, the fieldVar's name is found on
	 *            the fieldVar's attribute labelled ITS. If a field Class is
	 *            given, the fieldVar's name is the field's Class Name unless
	 *            STD_NAME has been overloaded within
	 * @param dynArray
	 * @return a JSonObject, ready to dispatch
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public JSONObject toJson(Class<?> namedClass, String dynArray)
			throws InstantiationException, IllegalAccessException;

	/**
	 * Given a Json Object, created through this factory,binds the contents to
	 * the corresponding class, returns the String corresponding to
	 * ClassName.toString
	 * 
	 * @param namedClass
	 * @param json
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public String toDynArray(Class<?> namedClass, JSONObject json)
			throws InstantiationException, IllegalAccessException;

	/**
	 * Create a JSonObject where the Name is the field's name of the ClassName,
	 * and the DynArray is the data of the field
	 * 
	 * @param namedClass
	 *            : a fileVar Class is given, the fieldVar's name is found on
	 *            the fieldVar's attribute labelled ITS. If a field Class is
	 *            given, the fieldVar's name is the field's Class Name unless
	 *            STD_NAME has been overloaded within
	 * @param dynArray
	 * @return a JSonObject, ready to dispatch
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public JSONObject toJson(String namedClass, String dynArray)
			throws InstantiationException, IllegalAccessException;

	/**
	 * Given a Json Object, created through this factory,binds the contents to
	 * the corresponding class, returns the String corresponding to
	 * ClassName.toString
	 * 
	 * @param namedClass
	 * @param json
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public String toDynArray(String namedClass, JSONObject json)
			throws InstantiationException, IllegalAccessException;

	/**
	 * get the metadata used by the Handler to create the Json object
	 * 
	 * @return a String [] with all the metadata necessary to reconstruct the corresponding
	 * Json object
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 */
	public String[] getMetadata(String namedClass) throws InstantiationException, IllegalAccessException;

}

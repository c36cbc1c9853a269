package com.fendenor.tafj.dataaccess.json;

import java.util.HashMap;

/**
 * Access to the JSON form of T24 records and to the JSON paths of their columns.
 */
public interface IJsonProvider {

	/**
	 * @param tableName - T24 file
	 * @param id - system internal id
	 * @return json
	 */
	String getJson(String tableName, String id);
	
	/**
	 * @param tableName - T24 file to use for metadata to determine transformation logic.
	 * @param jsonData char array of json data to translate to a dynArray representation
	 * @return dynArray representation of the json data
	 */
	String toDynArray(String tableName, char[] jsonData);
	
	/**
	 * @param fileName - T24 file to use for metadata to get parent/child column relationships
	 * @return HashMap of columns and their parent column
	 */
	HashMap<String, String> getParentChildRelationships(String fileName);
	
	/**
	 * @param fileName T24 file name
	 * @param columnName T24 dictionary name of column
	 * @return Returns dot separated json path of columnName
	 */
	String getJsonPathForColumn(String fileName, String columnName);
}

/*
 * Static helpers that convert between JSON objects and delimited field strings, and between
 * DynTreeWalker or convertible values and JSON text. The process_parse* methods append each
 * field's text to a shared result builder. They hold the delimiters of empty fields in an
 * emptyField buffer and write them only once a later non-empty field follows. parseArray joins
 * nested values with the next lower delimiter. The process_toJson* methods append a "name": value
 * member and return the updated bFirst flag, which the caller passes to the next call to decide on
 * a leading comma.
 */
package com.fendenor.api;

import com.fendenor.tafj.api.client.impl.JVarUtils;
import com.fendenor.tafj.api.client.impl.T24Context;
import com.fendenor.tafj.api.client.impl.TAFJRuntimeFactory;
import com.fendenor.tafj.api.client.impl.jVarMinimum;
import com.fendenor.tafj.api.client.jVarClient;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplexTypeHelper {

	private static ComplexTypeHelper INSTANCE = new ComplexTypeHelper();

	private ComplexTypeHelper() {
	}

	/**
	 * Only T24TypesAbstractConvertible values carry the flag; any other value, including null, is
	 * left untouched.
	 */
	public static void setIsUnmodifiable(Object value, boolean isUnmodifiable) {
		if (value instanceof T24TypesAbstractConvertible) {
			((T24TypesAbstractConvertible)value).setIsUnmodifiable(isUnmodifiable);
		}
	}
	
	/**
	 * Uses the VALUE role, so any non-null object is rendered with its own toString.
	 */
	public static String stringValue(Object fieldValue) {
		return stringValue(T24TypesConvertibleHelper.FIELD_TYPE.VALUE, fieldValue);
	}

	/**
	 * Generic interface for JSON types
	 */
	public static String stringValue(T24TypesConvertibleHelper.FIELD_TYPE fieldRole, Object fieldValue) {
		// For the VALUE role, null and JSONObject.NULL both give "". For any other role only a
		// TField can be rendered and anything else gives "". A null from TField.toString is also
		// turned into "", so callers never receive null.
		String sValue = null;
		if (fieldRole == T24TypesConvertibleHelper.FIELD_TYPE.VALUE) {
			sValue = (fieldValue != null && fieldValue != JSONObject.NULL) 
					? fieldValue.toString() : "";
		}
		else if (fieldValue instanceof TField) {
			sValue = ((TField)fieldValue).toString(fieldRole);
		}
		else {
			sValue = "";
		}
		return sValue != null ? sValue : "";
	}	
	
	
	/**
	 * An empty value only adds a delimiter to emptyField (none for the first field), and those
	 * pending delimiters are flushed ahead of the next non-empty value, so trailing empty fields
	 * are never written. Example with del '^': values "A", "", "", "D" give "A", then "A^^^D".
	 */
	public static void process_parseSinglePrimitive(JSONObject o, StringBuilder str, StringBuilder emptyField, 
			T24TypesConvertibleHelper.FIELD_TYPE type, char del, boolean bFirst, 
			StringBuilder retVal, String fieldName) {
		str.setLength(0);
		final String primitiveVal = stringValue(type, o.opt(fieldName));
		if (primitiveVal.length() > 0) {
			retVal.append(emptyField);
			emptyField.setLength(0);
			if (!bFirst) retVal.append(del);
			retVal.append(primitiveVal);
		} else {
			if (!bFirst) emptyField.append(del);
		}
	}
	
	/**
	 * Same buffering as process_parseSinglePrimitive, but the field text is the JSON array joined
	 * by parseArray into str, so a missing or empty array counts as an empty field.
	 */
	public static void process_parseMultiPrimitive(JSONObject o, StringBuilder str, StringBuilder emptyField,
			T24TypesConvertibleHelper.FIELD_TYPE type, char del, boolean bFirst, StringBuilder retVal, String fieldName) {
		str.setLength(0);
		str.append(parseArray(o.optJSONArray(fieldName), type, del));
		if (str.length() > 0) {
			retVal.append(emptyField);
			emptyField.setLength(0);
			if (!bFirst) retVal.append(del);
			retVal.append(str);
		} else {
			if (!bFirst) emptyField.append(del);
		}
	}
	
	/**
	 * Each object's value is separated by del, so every object takes one slot. A null object
	 * contributes an empty slot. Values accumulate in the builder at iField.
	 */
	public static void process_parsePrimitive(JSONObject[] objects, boolean bIsArray, T24TypesConvertibleHelper.FIELD_TYPE type,
			char del, List<StringBuilder> fieldList, int iField,
			String localRefName) throws JSONException{
		// The builder at iField is created and added to fieldList when the list is too short.
		StringBuilder strLocRef = getStringBuilder(fieldList, iField);
		boolean bFirstObject = true;
		for (JSONObject oCommon : objects) {
			if (!bFirstObject) strLocRef.append(del);
			if (!bIsArray) {
				// A null object becomes "", which gives an empty slot. A present object lacking
				// the key gives null and appends nothing, so the slot holds only its separator.
				Object val = oCommon != null ? oCommon.opt(localRefName) : "";
				if (val != null) {
					strLocRef.append(stringValue(type, val));
				}
			} else {
				// A null object or a missing array gives empty text for this slot.
				strLocRef.append(parseArray(oCommon != null ? oCommon.optJSONArray(localRefName) : null, type, del));
			}
			bFirstObject = false;
		}
	}

	
	
	
	/**
	 * Appends the insertion records as a JSON array unless they are empty.
	 * Returns false once something has been appended, otherwise the given bFirst.
	 */
	public static boolean process_toJsonMultiComplexInsert(boolean bFirst, StringBuilder s, T24TypesAbstractConvertible<?> value, String localRefName) {
		// The loop advances value through all its insertions via nextInsertion, so the records are
		// consumed by this call; each one is written by T24TypesConvertibleHelper.toJson,
		// comma-separated.
		if (T24TypesConvertibleHelper.hasNextInsertion(value)) {
			boolean bFirstRec = true;
			StringBuilder strRec = new StringBuilder();
			while (T24TypesConvertibleHelper.hasNextInsertion(value)){
				if (!bFirstRec) strRec.append(",");
				bFirstRec = false;
				T24TypesConvertibleHelper.toJson(value, strRec);
				T24TypesConvertibleHelper.nextInsertion(value);
			}
			// Collected text of exactly two characters is treated as nothing to write, and the
			// member is left out.
			if (strRec.length() != 2) {
				if (!bFirst) s.append(", ");
				s.append("\"" + localRefName + "\": [");
				s.append(strRec);
				s.append("]");
				bFirst = false;
			}
		}
		return bFirst;
	}

	
	/**
	 * Each insertion is written as a quoted string, and the walker is advanced to its end. A
	 * single empty insertion yields "" (two characters), so the length check drops it. Two empty
	 * insertions give "","" and are still written. The separator before the member is "," here
	 * rather than ", ".
	 */
	public static boolean process_toJsonMultiPrimitiveInsert(boolean bFirst, StringBuilder js, DynTreeWalker multiValue, String localRefName) {
		if(multiValue != null && multiValue.hasNextInsertion()) {
			boolean bFirstRec = true;
			StringBuilder strRec = new StringBuilder();
			while (multiValue.hasNextInsertion()){
				if (!bFirstRec) strRec.append(",");
				bFirstRec = false;
				strRec.append("\"").append(multiValue.toString()).append("\"");
				multiValue.nextInsertion();
			}
			if (strRec.length() != 2) {
				if (!bFirst) js.append(",");
				js.append("\"" + localRefName + "\": [");
				js.append(strRec);
				js.append("]");
				bFirst = false;
			}
		}
		return bFirst;

	}

	/**
	 * getConstructor only finds public constructors. When there is a public constructor taking a
	 * T24Context, one is built from tafjSession by TAFJRuntimeFactory; otherwise the no-argument
	 * constructor is used and its exceptions propagate.
	 */
	public static <T> Object newInstance(Class<T> helperClass, jSession tafjSession) throws Exception {
		Constructor<T> constructor = null;
		try {
			constructor = helperClass.getConstructor(T24Context.class);
		} catch (NoSuchMethodException e1) {
			// no T24Context constructor, the default one is used below
		}
	
		if (constructor != null) {
			T24Context t24Context = TAFJRuntimeFactory.makeT24Context(tafjSession);				
			return constructor.newInstance(t24Context);
		} else {
			return helperClass.newInstance();
		}
	}

	
	/**
	 * A member is written only when the walker has a current value and its text is non-empty;
	 * otherwise bFirst is returned unchanged.
	 */
	public static boolean process_toJsonSinglePrimitiveInsert(
			boolean bFirst, StringBuilder js, DynTreeWalker multiValue,
			String localRefName) {
		if(multiValue != null && multiValue.hasNext() && multiValue.toString().length() > 0) {
			if (!bFirst) js.append(",");
			js.append("\"" + localRefName + "\": \"").append(multiValue.toString()).append("\"");
			bFirst = false;
		}
		return bFirst;
	}

	/**
	 * Source builders are appended onto destination builders starting at iStartField. Past the end
	 * of fieldListDest, the source builder objects themselves are added, so both lists then share
	 * them. Example: a destination of size 2, start 1 and source [x, y] append x to dest[1] and
	 * add y as dest[2].
	 */
	public static void mergeFields(List<StringBuilder> fieldListSrc, List<StringBuilder> fieldListDest, int iStartField) {
		// merge result. String builders are 0-based index of fields
		int iField = iStartField;
		for (StringBuilder str : fieldListSrc) {
			if (iField < fieldListDest.size()) {
				fieldListDest.get(iField).append(str);
			} else {
				fieldListDest.add(str);
			}
			iField++;
		}
	}
	
	
	
	/**
	 * Joins the array values with the delimiter one level below del.
	 */
	public static StringBuilder parseArray(JSONArray info, T24TypesConvertibleHelper.FIELD_TYPE type, char del) {
		// del is lowered only for a non-null array, so values are joined by the character whose
		// code is one below del. A null array gives an empty builder, and an empty array gives
		// empty text.
		if (info == null)
			return new StringBuilder();
		else del--;		
		StringBuilder str = new StringBuilder();
		boolean bFirst = true;
		Iterator<Object> multivalueIterator = info.iterator();
		while (multivalueIterator.hasNext()) {
			if (!bFirst) str.append(del);
			str.append(stringValue(type, multivalueIterator.next()));
			bFirst = false;
		};
		return str;
	}
	
	
	/**
	 * An out-of-range index adds the new builder at the end of the list, which is position
	 * fieldIndexTo only when the list holds exactly fieldIndexTo entries.
	 */
	public static StringBuilder getStringBuilder(List<StringBuilder> pFields, int fieldIndexTo) {
		if (pFields.size() > fieldIndexTo) 
			return pFields.get(fieldIndexTo);
		else {
			StringBuilder secStr = new StringBuilder();
			pFields.add(secStr);
			return secStr;
		}
	}


	/**
	 * Reads the backing array from a jVar, jVarMinimum or jVarClient (a jVarClient is converted to
	 * a jVar first); any other object is used through its toString.
	 */
	public static void initialise(T24TypesAbstractConvertible<?> aField, Object jVarMulti) {
		int nbValues = 0;
		Object[] arr = null;
		if (jVarMulti instanceof jVar) {
			arr = ((jVar)jVarMulti).getArrayRef();
			if (arr != null) nbValues = ((jVar)jVarMulti).getImpl().getArrayDimension()[0];
		}
		else if (jVarMulti instanceof jVarMinimum) {
			arr = ((jVarMinimum)jVarMulti).getArray();
			if (arr != null) nbValues = arr.length;	
		}
		else if (jVarMulti instanceof jVarClient) {
			jVar converted = JVarUtils.toJVar((jVarClient)jVarMulti);
			arr = converted.getArrayRef();
			if (arr != null) nbValues = converted.getImpl().getArrayDimension()[0];
		}
		
		String valueStr = null;
		if (arr != null) {
			StringBuilder sb = new StringBuilder();
			// index of the last non-empty value; index 0 is not used
			int offset = 0;
			// Values are 1-based, so index 0 is skipped. The scan finds the last non-null,
			// non-empty entry, so trailing empty values are dropped, while empty entries in
			// between keep their FM separators. Example: [x, "A", null, "C", ""] gives offset 3
			// and "A", FM, FM, "C"; if every entry is empty, the text is "".
			for (int i=arr.length - 1; i > 0; i--) {
				if (arr[i] != null && arr[i].toString().length() > 0 ) {
					offset = i;
					break;
				}
			}
			for (int i=1; i <= offset; i++) {
				Object value = arr[i];
				if (i > 1) sb.append(ConstantsBasic.FM);
				if (value != null) sb.append(value.toString());
			}
			valueStr = sb.toString();
		}
		else {
			valueStr = jVarMulti.toString();
		}
		aField._initialise(valueStr);
		
	}

	
}

/*
 * Converts Java values (Integer, String, Boolean, List, JVarObject and client variables) to and
 * from jVar strings, and reads and writes single attributes of those strings, which are split into
 * levels by the FM, VM and SM marks. Nesting uses lower, which shifts every FM to VM and every VM
 * to SM so that a whole record fits inside one attribute of another, and raise, which undoes that
 * shift when the attribute is read back. A third level of nesting throws. The getters split the
 * text with splitArray and then turn each part into an Integer or a Boolean. The static toJVar
 * overloads need no instance, but most setters and getters do.
 */
package com.fendenor.tafj.api.client.impl;

import com.fendenor.tafj.api.client.jVarClient;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import java.util.ArrayList;
import java.util.List;

public class JVarUtils {

	/**
	 * Only the first character of each mark string is used, by splitArray, lower, raise and the
	 * counters.
	 */
	private static final String FM = ConstantsBasic.sFM;
	private static final String VM = ConstantsBasic.sVM;
	private static final String SM = ConstantsBasic.sSM;

	/**
	 * Stores the number as its decimal text, so 42 becomes "42".
	 */
	public static jVar toJVar(Integer integer) {
		return jVarFactory.get(integer.toString());

	}

	public static jVar toJVar(String string) {
		return jVarFactory.get(string);

	}

	/**
	 * Stores the flag as "1" or "0", the form that getBooleanValue reads back as true or false.
	 */
	public static jVar toJVar(Boolean bool) {

		return jVarFactory.get(getBooleanString(bool));

	}

	public static jVar toJVar(JVarObject jVarClass) {

		return jVarClass.toJVar();
	}

	/**
	 * Each element is converted by toJVar(Object), lowered one level and stored as attribute i+1,
	 * because attribute positions start at 1. So ["a","b"] becomes "a" FM "b", and the FMs of a
	 * nested element become VMs. An element that already holds an SM makes lower throw.
	 */
	public static jVar toJVar(List<? extends Object> list) {
		jVar val = jVarFactory.get();

		for (int i = 0; i < list.size(); i++) {
			setValue(val, i + 1, lower(toJVar(list.get(i))).toString());
		}
		return val;
	}

	/**
	 * A jVarMinimum that holds an array is rebuilt as a dimensioned jVar with one element per
	 * entry, at indexes from 1. Otherwise its string value is copied. In both cases its class type
	 * is attached with setObject. Any other jVarClient must be a jVarClientImpl, since its wrapped
	 * jVar is taken out through a cast.
	 */
	public static jVar toJVar(jVarClient jvar) {
		if (jvar instanceof jVarMinimum) {
			jVar string = jVarFactory.get();
			jVarMinimum minimumJvar = (jVarMinimum) jvar;
			if (minimumJvar.getArray() != null
					&& minimumJvar.getArray().length > 0) {
				string.aDim(new int[] { minimumJvar.getArray().length });
				for (int i = 0; i < minimumJvar.getArray().length; i++) {
					string.aGet(new int[] { i + 1 }, true).set(
							minimumJvar.getArray()[i]);

				}
			} else {
				string.set(minimumJvar.toString());
			}
			string.setObject((((jVarMinimum) jvar).getClassType()));
			return string;
		} else {
			return ((jVarClientImpl) jvar).getJVar();
		}
	}

	/**
	 * Does the reverse of toJVar(jVarClient). A jVarMinimum is returned as it is. A jVar with
	 * array elements is copied element by element to strings, and null elements stay null. A plain
	 * jVar gives its string value. Anything else, null included, gives an empty jVarMinimum.
	 */
	public static jVarMinimum toJVarMinimum(Object jvar) {
		if (jvar instanceof jVarMinimum) {
			return (jVarMinimum) jvar;
		} else if (jvar instanceof jVar) {
			jVarMinimum minimum = new jVarMinimum("");
			jVar jvarImpl = (jVar) jvar;

			if (jvarImpl.getArrayRef() != null
					&& jvarImpl.getArrayRef().length > 0) {
				String[] array = new String[jvarImpl.getArrayRef().length];
				for (int i = 0; i < jvarImpl.getArrayRef().length; i++) {
					jVar va = jvarImpl.getArrayRef()[i];
					if (va != null) {
						array[i] = va.toString();
					} else {
						array[i] = null;
					}
				}
				minimum.setArray(array);
			} else {
				minimum.setValue(jvarImpl.toString());
			}
			return minimum;
		} else {
			return new jVarMinimum("");
		}
	}

	/**
	 * The list is first built in FM form and then lowered, so that its separators become VMs and
	 * do not split the outer record into extra attributes.
	 */
	public void setValue(jVar jvarArg, int attNumber, List<? extends Object> list) {

		setValue(jvarArg, attNumber, lower(toJVar(list)).toString());
	}

	/**
	 * Goes through getStringValue, so a null Integer writes an empty field.
	 */
	public void setValue(jVar jvarArg, int attNumber, Integer integer) {
		setField(jvarArg, attNumber, this.getStringValue(integer));
	}

	/**
	 * Writes the text unchanged, without lowering. The overloads for lists, objects and jVars
	 * lower their data before they delegate here.
	 */
	public static void setValue(jVar jvarArg, int attNumber, String string) {

		setField(jvarArg, attNumber, string);
	}

	public void setValue(jVar jvarArg, int attNumber, Boolean bool) {
		setField(jvarArg, attNumber, getBooleanString(bool));
	}

	/**
	 * The object is serialised by its own toJVar and lowered one level before it is stored as a
	 * single attribute.
	 */
	public void setValue(jVar jvarArg, int attNumber, JVarObject jVarClass) {
		setValue(jvarArg, attNumber,
				lower(JVarUtils.toJVar(jVarClass)).toString());

	}

	/**
	 * The inner record is lowered so that its FMs become VMs inside attribute attNumber of the
	 * outer record.
	 */
	public void setValue(jVar big, int attNumber, jVar small) {
		setValue(big, attNumber, JVarUtils.lower(small).toString());

	}

	/**
	 * Returns null when the attribute is missing or empty. Non-numeric text makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public Integer getInteger(jVar jvarArg, int attNumber) {
		return getIntegerValue(getField(jvarArg, attNumber));
	}

	public Integer getInteger(jVar jvarArg) {
		return getIntegerValue(jvarArg.toString());
	}

	public String getString(jVar jvarArg, int attNumber) {
		return getField(jvarArg, attNumber);

	}

	public String getString(jVar jvarArg) {
		return jvarArg.toString();

	}

	/**
	 * "true", "yes" and "1" give true, with the words matched without regard to case. "false",
	 * "no", "0" and the empty string give false. Any other text gives null.
	 */
	public Boolean getBoolean(jVar jvarArg, int attNumber) {
		return getBooleanValue(getField(jvarArg, attNumber));
	}

	public Boolean getBoolean(jVar jvarArg) {
		return getBooleanValue(jvarArg.toString());
	}

	public String[] getStringArray(jVar jvarArg) {
		return getFields(jvarArg);

	}

	/**
	 * The attribute was stored lowered, so it is raised back into FM form before it is split. For
	 * example, an attribute "a" VM "b" yields ["a","b"].
	 */
	public String[] getStringArray(jVar jvarArg, int attNumber) {

		return getStringArray(raise(jVarFactory.get(getField(jvarArg,
				attNumber))));

	}

	/**
	 * The caller supplies the list. It is cleared and then refilled in field order.
	 */
	public void getStringList(jVar jvarArg, List<String> list) {
		getListFromArray(list, getFields(jvarArg));
	}

	public void getStringList(jVar jvarArg, int attNumber, List<String> list) {
		getStringList(raise(jVarFactory.get(getField(jvarArg, attNumber))), list);
	}

	public Integer[] getIntegerArray(jVar jvarArg) {
		return this.stringArrToIntegerArr(getFields(jvarArg));
	}

	public Integer[] getIntegerArray(jVar jvarArg, int attNumber) {

		return getIntegerArray(raise(jVarFactory
				.get(getField(jvarArg, attNumber))));
	}

	public void getIntegerList(jVar jvarArg, List<Integer> list) {
		getListFromArray(list, stringArrToIntegerArr(getFields(jvarArg)));
	}

	public void getIntegerList(jVar jvarArg, int attNumber, List<Integer> list) {
		getIntegerList(raise(jVarFactory.get(getField(jvarArg, attNumber))),
				list);
	}

	public Boolean[] getBooleanArray(jVar jvarArg) {
		return stringArrToBooleanArr(getFields(jvarArg));
	}

	public Boolean[] getBooleanArray(jVar jvarArg, int attNumber) {

		return getBooleanArray(raise(jVarFactory.get(getField(jvarArg,
				attNumber))));

	}

	public void getBooleanList(jVar jvarArg, List<Boolean> list) {
		getListFromArray(list, stringArrToBooleanArr(getFields(jvarArg)));
	}

	public void getBooleanList(jVar jvarArg, int attNumber, List<Boolean> list) {
		getBooleanList(raise(jVarFactory.get(getField(jvarArg, attNumber))),
				list);
	}

	/**
	 * Fills the caller's array by position, so the array must be at least as long as the number of
	 * FM parts. An empty part becomes jVarClass.get(null). Any other part is raised, and the
	 * prototype jVarClass builds a new object from it through get.
	 */
	public <T extends JVarObject> void getJVarObjectArray(jVar jvarArg,
			T[] array, T jVarClass) {

		String[] fields = getFields(jvarArg);
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].equals("")) {
				array[i] = (T) jVarClass.get(null);
			} else {
				array[i] = (T) jVarClass.get(raise(jVarFactory
						.get(fields[i])));

			}

		}
	}

	public <T extends JVarObject> void getJVarObjectArray(jVar jvarArg,
			int attNumber, T[] array, T jVarClass) {
		getJVarObjectArray(
				raise(jVarFactory.get(getField(jvarArg, attNumber))), array,
				jVarClass);
	}

	/**
	 * Unlike the array form, empty parts are skipped here, so list indexes can differ from field
	 * positions.
	 */
	public <T extends JVarObject> void getJVarObjectList(jVar jvarArg,
			List<T> list, T jVarClass) {
		list.clear();
		String[] fields = getFields(jvarArg);
		for (int i = 0; i < fields.length; i++) {
			// empty fields are skipped
			if (!fields[i].equals("")) {
				list.add((T) jVarClass.get(raise(jVarFactory.get(fields[i]))));

			}
		}
	}

	public <T extends JVarObject> void getJVarObjectList(jVar jvarArg,
			int attNumber, List<T> list, T jVarClass) {
		getJVarObjectList(raise(jVarFactory.get(getField(jvarArg, attNumber))),
				list, jVarClass);
	}

	/**
	 * An empty record leaves the target object unchanged, so it keeps any earlier state.
	 */
	public void fromJVar(jVar big, JVarObject small) {
		String bigStr = big.toString();
		if (!bigStr.equals("")) {
			small.fromJVar(big);
		}
	}

	public void fromJVar(jVar big, int attNumber, JVarObject small) {
		fromJVar((raise(jVarFactory.get(getField(big, attNumber)))), small);
	}

	/**
	 * Splits the whole string on FM on every call. A position outside 1..count returns "". For
	 * example, "A" FM "B" gives "B" for position 2 and "" for position 3.
	 */
	public String getField(jVar jvarArg, int attributeNum) {
		String field;
		String str = jvarArg.toString();
		String arry[] = splitArray(str, FM);

		if ((attributeNum > arry.length) || (attributeNum < 1)) {
			field = "";
		} else {

			field = arry[attributeNum - 1];
		}
		return field;
	}

	/**
	 * Takes the attribute first and then splits it on VM. The value position is 1-based, and an
	 * empty or missing attribute returns "" at once.
	 */
	public String getField(jVar jvarArg, int attributeNum, int value) {

		String returnString;

		String tempString = getField(jvarArg, attributeNum);
		if (tempString.length() == 0)
			return "";
		String valueList[] = splitArray(tempString, VM);
		if ((value > valueList.length) || (value < 1)) {
			returnString = "";
		} else {
			returnString = valueList[value - 1];
		}

		return returnString;

	}

	/**
	 * Value and subvalue positions of 0 address the whole attribute.
	 */
	private static void setField(jVar jvarArg, int attNumber, String field) {

		jvarArg.set(attNumber, 0, 0, field, null);

	}

	private static jVar stringTojVar(String field) {
		return jVarFactory.get(field);
	}

	/**
	 * null becomes "", a JVarObject is serialised through toJVar, and any other object uses its
	 * toString.
	 */
	private String getStringValue(Object object) {

		String field;
		if (object == null) {
			field = "";
		} else if (object instanceof String) {
			field = (String) object;
		} else {
			if (object instanceof JVarObject) {
				field = toJVar((JVarObject) object).toString();
			} else {
				field = object.toString();
			}
		}

		return field;

	}

	private <T> void getListFromArray(List<T> list, T[] array) {
		list.clear();
		for (int i = 0; i < array.length; i++) {
			list.add(array[i]);
		}
	}

	private Integer[] stringArrToIntegerArr(String arr[]) {
		Integer[] intArray = new Integer[arr.length];

		for (int i = 0; i < arr.length; i++) {
			intArray[i] = getIntegerValue(arr[i]);
		}
		return intArray;
	}

	private Boolean[] stringArrToBooleanArr(String arr[]) {
		Boolean[] booleanArray = new Boolean[arr.length];

		for (int i = 0; i < arr.length; i++) {
			booleanArray[i] = getBooleanValue(arr[i]);
		}
		return booleanArray;
	}

	public String[] getFields(jVar jvarValue) {

		return splitArray(jvarValue.toString(), FM);
	}

	/**
	 * An empty string maps to null instead of being passed to parseInt, which would throw on it.
	 */
	private Integer getIntegerValue(String string) {
		Integer value;

		if (string.equals("")) {
			value = null;
		} else {
			value = Integer.parseInt(string);
		}

		return value;
	}

	private Boolean getBooleanValue(String string) {
		Boolean value;

		if (string.toLowerCase().equals("true") || string.equals("1")
				|| string.toLowerCase().equals("yes")) {
			value = true;
		} else if (string.toLowerCase().equals("false") || string.equals("0")
				|| string.toLowerCase().equals("no") || string.toLowerCase().equals("")) {
			value = false;
		} else {
			value = null;
		}

		return value;
	}

	private static String getBooleanString(Boolean bool) {
		String returnString;
		if (bool.equals(true)) {
			returnString = "1";
		} else if (bool.equals(false)) {
			returnString = "0";
		} else {
			returnString = null;
		}
		return returnString;
	}

	/**
	 * Splits on a single delimiter character and keeps the empty parts between adjacent
	 * delimiters. For "a" FM "b" FM the result is ["a","b",""]. For "a" it is ["a"], and for "" it
	 * is an empty array.
	 */
	private String[] splitArray(String strSrc, String strpattern) {

		ArrayList<String> result = new ArrayList<String>();

		char[] source = strSrc.toCharArray();
		char[] pattern = strpattern.toCharArray();

		int start = 0, count = 0;
		// Only the first character of the pattern is compared.
		int patternChar = pattern[0];
		int length = source.length;

		for (char srcChar : source) {
			if (srcChar == patternChar) {
				result.add(new String(source, start, count));
				start = start + count + 1;
				count = 0;
			} else {
				count = count + 1;
			}
		}

		// A trailing delimiter adds an empty final part, while empty input adds nothing. That is
		// how "a" FM gives two parts but "" gives none.
		if (count > 0) {
			result.add(new String(source, start, count));
		} else if (length > 0) {
			result.add("");
		}

		String[] toReturn = new String[result.size()];
		toReturn = result.toArray(toReturn);

		return toReturn;
	}

	// FM -> VM
	// VM -> SM
	public static jVar lower(jVar jvar) {
		// An existing SM means the data is already two levels deep, so the method throws rather
		// than lose a level. The else-if makes sure each character shifts only once. For example,
		// "x" FM "y" VM "z" becomes "x" VM "y" SM "z".
		char[] dchr = jvar.toString().toCharArray();

		char schr = FM.charAt(0);
		char echr = VM.charAt(0);
		char fchr = SM.charAt(0);

		for (int d = 0; d < dchr.length; d++) {
			if (dchr[d] == fchr) {
				throw new IllegalArgumentException(
						"Attempt to nest objects beyond allowable range");
			}
			if (dchr[d] == echr) {
				dchr[d] = fchr;
			} else if (dchr[d] == schr) {
				dchr[d] = echr;
			}
		}
		String str = new String(dchr);
		return stringTojVar(str);
	}

	// SM -> VM
	// VM -> FM
	public jVar raise(jVar jvar) {
		// Mirrors lower. An FM in the input means the data cannot go up another level, so the
		// method throws. Each character is shifted once, for example "x" VM "y" SM "z" becomes "x"
		// FM "y" VM "z".
		char[] dchr = jvar.toString().toCharArray();

		char schr = FM.charAt(0);
		char echr = VM.charAt(0);
		char fchr = SM.charAt(0);

		for (int d = 0; d < dchr.length; d++) {
			if (dchr[d] == schr) {
				throw new IllegalArgumentException(
						"Attempt to nest objects beyond allowable range");
			}
			if (dchr[d] == echr) {
				dchr[d] = schr;
			} else if (dchr[d] == fchr) {
				dchr[d] = echr;
			}
		}
		String str = new String(dchr);
		return stringTojVar(str);
	}

	/**
	 * The order of the checks decides which overload handles a value. A jVar is returned itself, a
	 * jVarClient is unwrapped, and anything not matched, null included, is passed to
	 * jVarFactory.get(Object).
	 */
	public static jVar toJVar(Object object) {
		jVar jvar = null;
		if (object instanceof String) {
			jvar = toJVar((String) object);
		}

		else if (object instanceof JVarObject) {
			jvar = toJVar((JVarObject) object);
		}

		else if (object instanceof Integer) {
			jvar = toJVar((Integer) object);
		}

		else if (object instanceof Boolean) {
			jvar = toJVar((Boolean) object);
		}

		else if (object instanceof jVar) {
			jvar = (jVar) object;
		}

		else if (object instanceof jVarClient) {
			jvar = toJVar((jVarClient) object);
		}else if(object instanceof List<?>){
			jvar = toJVar((List<? extends Object>)object);
		}
		
		else{
			jvar = jVarFactory.get(object);
		}

		
		return jvar;
	}

	/**
	 * private method - number of parts delimited by specified mark in jvar
	 * (count of marks plus one)
	 */
	private int countJVarMarkers(jVar var, char mark) {
		// The long count is narrowed to int, so for example two marks give 3 parts.
		return (int) (var.count(mark) + 1L);
	}

	/**
	 * Get the number of attributes in given jvar
	 */
	public int getNumberOfAttributes(jVar jvar) {
		return countJVarMarkers(jvar, FM.charAt(0));
	}

	/**
	 * Get the number of values in specified attribute of given jvar
	 */
	public int getNumberOfValues(jVar jvar, int attributeNum) {
		// Counts VM marks in the attribute text as it is stored, so the VMs that lower produced
		// from a nested record's FMs are counted as that record's parts.
		return countJVarMarkers(jVarFactory.get(getField(jvar, attributeNum)),
				VM.charAt(0));
	}

	/**
	 * Get the number of sub values held in the specified attribute and value
	 */
	public int getNumberOfSubValues(jVar jvar, int attributeNum, int valueNum) {
		// Reads the value with getField(jvar, attributeNum, valueNum), which returns "" for an
		// out-of-range position, and counts the SM marks in it.
		return countJVarMarkers(
				jVarFactory.get(getField(jvar, attributeNum, valueNum)),
				SM.charAt(0));
	}

}

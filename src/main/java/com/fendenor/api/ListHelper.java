/*
 * Fills Java lists from runtime values and writes lists back into them. populate first tries to
 * take an element array from a jVar, jVarMinimum or jVarClient. Failing that, it parses the
 * value's string form: split on jVarClient.IM, read as a JSON array, or taken as one element. Each
 * element becomes a string or a new T24TypesAbstractConvertible filled through setJSONString.
 * copyTo writes each element's dynamic-array form into array slots, and asJBCList joins those
 * forms with IM into one value.
 */
package com.fendenor.api;

import com.fendenor.api.exceptions.T24CoreException;
import com.fendenor.tafj.api.client.impl.JVarUtils;
import com.fendenor.tafj.api.client.impl.T24Context;
import com.fendenor.tafj.api.client.impl.jVarMinimum;
import com.fendenor.tafj.api.client.jVarClient;
import com.fendenor.tafj.common.jVar;

import java.lang.reflect.Constructor;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListHelper {
	private ListHelper() {
	}

	public static <T> List<T> populate(List<T> list, Object valueRef, Class type) {
		return populate(list, valueRef, type, null);
	}

	/**
	 * 
	 * @param <T>
	 *            the subclass of {@link T24TypesAbstractConvertible} or the
	 *            {@link String} class
	 * @param list
	 *            the existing List of type T to be updated
	 * @param valueRef
	 *            the value to parsed
	 * @param type
	 *            the generic type of the list
	 * @param principalContext
	 *            the principal context - null is ok!
	 * @return the populated list
	 */
	public static <T> List<T> populate(List<T> list, Object valueRef, Class type, T24Context principalContext) {
		// The list is cleared before anything else, so its old contents are lost even when
		// valueRef is null and an empty list is returned.
		list.clear();
		// The flag is 1 for String or CharSequence. String is also tested directly below, so in
		// the array path the flag only changes the outcome for CharSequence.
		int isStringType = (type == String.class || type == CharSequence.class) ? 1 : 0;
		if (valueRef == null)
			return list;

		// first we try the easy way to get an array rep of the valueref
		Object[] dynArr = null;
		// first we just try to see if there is a value array in common
		if (valueRef instanceof jVar)
			dynArr = ((jVar) valueRef).getArrayRef();
		else if (valueRef instanceof jVarMinimum)
			dynArr = ((jVarMinimum) valueRef).getArray();
		else if (valueRef instanceof jVarClient)
			dynArr = JVarUtils.toJVar((jVarClient) valueRef).getArrayRef();

		Object object = null;

		Constructor<?> constructor = null;
		// Any failure to find a public constructor taking a T24Context, including for an interface
		// type, leaves constructor null. Elements are then built with the no-argument constructor.
		if (type != String.class) {
			try {
				constructor = type.getConstructor(new Class[] { T24Context.class });
			} catch (Exception e) {
			}
		}

		// An empty array is treated like no array and falls through to parsing the string form.
		if ((dynArr != null) && (dynArr.length > 0)) {
			for (Object element : dynArr) {
				// Null slots are skipped, so the list can be shorter than the array.
				if (element == null)
					continue;

				if (type == String.class) {
					list.add((T) element.toString());
				} else {
					T24TypesAbstractConvertible inst = null;
					try {
						if (isStringType == 0) {
							if (constructor != null)
								inst = (T24TypesAbstractConvertible) constructor.newInstance(new Object[] { principalContext });
							else
								inst = (T24TypesAbstractConvertible) type.newInstance();

							list.add((T) inst.setJSONString(element.toString(), type));
						} else {
							list.add((T) element.toString());
						}
					} catch (Exception e) {
						// If the instance was built but setJSONString failed, the error is stored
						// on the instance and the instance is still added. If construction itself
						// failed, inst is null and the element is dropped.
						if (inst != null) {
							if (isStringType == 0) {
								inst.setRuntimeException(new T24CoreException(e.getMessage()));
								list.add((T) inst);
							} else {
								list.add((T) element.toString());
							}
						}
					}
				}
			}
		} else {
			String valueStr = valueRef.toString();
			if (valueStr.length() > 0) {
				try {
					// The check uses >= 0, so a value that starts with IM is also split, with an
					// empty first entry.
					if (valueStr.indexOf(jVarClient.IM) >= 0) {
						// z marks where the current segment starts. For "A", IM, "B", the IM at
						// index 1 adds "A" and sets z to 2, and the tail check adds "B". A
						// trailing IM adds no empty entry, while two IMs in a row add one.
						int z = 0;
						for (int i = 0; i < valueStr.length(); i++)
							if (valueStr.charAt(i) == jVarClient.IM) {
								if (isStringType == 0) {
									if (constructor != null) {
										object = (T24TypesAbstractConvertible) constructor.newInstance(new Object[] { principalContext });
									} else {
										object = (T24TypesAbstractConvertible) type.newInstance();
									}
									list.add((T) ((T24TypesAbstractConvertible) object).setJSONString(valueStr.substring(z, i), type));
								} else {
									list.add((T) valueStr.substring(z, i));
								}
								z = i + 1;
							}

						if (z < valueStr.length())
							if (isStringType == 0) {
								if (constructor != null)
									object = (T24TypesAbstractConvertible) constructor.newInstance(new Object[] { principalContext });
								else {
									object = (T24TypesAbstractConvertible) type.newInstance();
								}
								list.add((T) ((T24TypesAbstractConvertible) object).setJSONString(valueStr.substring(z), type));
							} else {
								list.add((T) valueStr.substring(z));
							}
					} else {
						// A value wrapped in brackets is parsed as a JSON array. Every entry must
						// be a JSON object, or getJSONObject throws partway through.
						if ((valueStr.startsWith("[")) && (valueStr.endsWith("]"))) {
							JSONArray arr = new JSONArray(valueStr);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);

								if (isStringType == 0) {
									if (constructor != null) {
										object = (T24TypesAbstractConvertible) constructor.newInstance(new Object[] { principalContext });
									} else
										object = (T24TypesAbstractConvertible) type.newInstance();
									list.add((T) ((T24TypesAbstractConvertible) object).setJSONString(obj.toString(), type));
								} else {
									list.add((T) obj.toString());
								}
							}
						} else if (isStringType == 0) {
							if (constructor != null)
								object = (T24TypesAbstractConvertible) constructor.newInstance(new Object[] { principalContext });
							else {
								object = (T24TypesAbstractConvertible) type.newInstance();
							}
							list.add((T) ((T24TypesAbstractConvertible) object).setJSONString(valueStr, type));
						} else {
							list.add((T) valueStr);
						}
					}

				} catch (Exception e) {
					// Any parse or construction failure is only printed. The list keeps whatever
					// entries were added before it.
					e.printStackTrace();
				}
			}
		}

		return list;
	}

	/**
	 * An empty source leaves target untouched. Otherwise target is sized to the list and filled
	 * through 1-based indexes, so list item 0 goes to slot 1.
	 */
	public static <T> void copyTo(List<T> source, jVar target) {
		if (source.size() > 0) {
			target.aDim(new int[] { source.size() });

			for (int i = 0; i < source.size(); i++) {
				jVar var = target.aGet(new int[] { i + 1 }, true);
				var.set(T24TypesConvertibleHelper.toDynArray(source.get(i)));
			}
		}
	}

	/**
	 * Unlike the jVar overload, this always replaces the target's array, even with an empty one.
	 */
	public static <T> void copyTo(List<T> source, jVarMinimum target) {
		String[] dest = new String[source.size()];
		for (int i = 0; i < source.size(); i++) {
			dest[i] = T24TypesConvertibleHelper.toDynArray(source.get(i));
		}
		target.setArray(dest);
	}

	/**
	 * dest is reset first, and IM is written before every element after the first. A failed
	 * conversion is swallowed, which leaves an empty entry between separators.
	 */
	public static <T> void asJBCList(List<T> list, jVar dest) {
		dest.set("");
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				dest.append(jVarClient.IM);
			}
			try {
				dest.append(T24TypesConvertibleHelper.toDynArray(list.get(i)));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The string is built in full before setValue. A conversion exception propagates and leaves
	 * dest unchanged.
	 */
	public static <T> void asJBCList(List<T> list, jVarMinimum dest) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0)
				sb.append(jVarClient.IM);
			sb.append(T24TypesConvertibleHelper.toDynArray(list.get(i)));
		}
		dest.setValue(sb.toString());
	}
}

package com.fendenor.tafj.common;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.util.Util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-session helpers on jVar values: dynamic-array extraction and update, the numeric operators
 * at the session precision, comparisons, and the record layouts (XML, JSON) used by the storage
 * layers. Extractions never change the source variable.
 */
public class jVarHelper {

	/**
	 * The session supplies the precision, the operator set and the variable cache, so one helper
	 * serves exactly one session.
	 */
	private final jSession session;

	public jVarHelper(jSession session) {
		this.session = session;
	}

	// ----------------------------------------------------------------- extraction

	/**
	 * Field/value/sub-value of var as a new DynArray; 0 (or an omitted position) means the whole
	 * level. The source is never changed.
	 */
	public DynArray get(jVar var, int field, int value, int subValue, boolean hasOperator) {
		// Every get overload ends here; hasOperator is passed through unchanged to the dynamic
		// array.
		return var.getDynArray().get(null, field, value, subValue, hasOperator);
	}

	public DynArray get(jVar var, int field, int value, boolean hasOperator) {
		return get(var, field, value, 0, hasOperator);
	}

	public DynArray get(jVar var, int field, boolean hasOperator) {
		return get(var, field, 0, 0, hasOperator);
	}

	/**
	 * toInt turns null into 0, so a null position selects the whole level. A non-numeric string
	 * throws NumberFormatException.
	 */
	public DynArray get(jVar var, Object field, boolean hasOperator) {
		return get(var, toInt(field), 0, 0, hasOperator);
	}

	public DynArray get(jVar var, Object field, int value, boolean hasOperator) {
		return get(var, toInt(field), value, 0, hasOperator);
	}

	public DynArray get(jVar var, Integer field, Integer value, boolean hasOperator) {
		return get(var, toInt(field), toInt(value), 0, hasOperator);
	}

	public DynArray get(jVar var, Integer field, Integer value, Integer subValue, boolean hasOperator) {
		return get(var, toInt(field), toInt(value), toInt(subValue), hasOperator);
	}

	/**
	 * Puts field/value/sub-value of source into target.
	 */
	public void getByRef(jVar target, jVar source, int field, int value, int subValue) {
		// target receives the extracted level, and source is left unchanged.
		target.set(get(source, field, value, subValue, false));
	}

	public CharArray fGet(jVar var, int field) {
		return get(var, field, 0, 0, false).getArray();
	}

	public CharArray fGet(jVar var, int field, int value) {
		return get(var, field, value, 0, false).getArray();
	}

	public CharArray fGet(jVar var, Object field, int value, int subValue) {
		return get(var, toInt(field), value, subValue, false).getArray();
	}

	public CharArray fGet(jVar var, String field, String value) {
		return get(var, toInt(field), toInt(value), 0, false).getArray();
	}

	public jVar EXTRACT(jVar var, int field) {
		return jVarFactory.get(get(var, field, 0, 0, false));
	}

	public jVar EXTRACT(jVar var, Integer field) {
		return jVarFactory.get(get(var, toInt(field), 0, 0, false));
	}

	public jVar EXTRACT(jVar var, int field, int value) {
		return jVarFactory.get(get(var, field, value, 0, false));
	}

	public jVar EXTRACT(jVar var, int field, int value, int subValue) {
		return jVarFactory.get(get(var, field, value, subValue, false));
	}

	public jVar EXTRACT(jVar var, int field, int value, int subValue, boolean hasOperator) {
		return jVarFactory.get(get(var, field, value, subValue, hasOperator));
	}

	/**
	 * REMOVE: the next element of var from its remove pointer; the delimiter that ended it goes
	 * into delimiter (1 IM ... 7, 0 at the end of the data).
	 */
	public jVar REMOVE(jVar var, jVar delimiter) {
		DynArray da = var.getDynArray();
		// next() advances the remove pointer, so the separator type is read after it and describes
		// the delimiter that ended this element.
		String s = da.next();
		delimiter.set(da.getLastRemoveSeparatorType());
		return jVarFactory.get(s);
	}

	// ----------------------------------------------------------------- update (copies)

	/**
	 * A copy of var with field/value/sub-value replaced by newValue; -1 appends.
	 */
	public jVar REPLACE(jVar var, jVar field, jVar value, jVar subValue, jVar newValue) {
		// The copy is made before the update so that the caller's variable keeps its value.
		jVar r = jVarFactory.get(var);
		r.set(field.toInt(), value.toInt(), subValue.toInt(), newValue, null);
		return r;
	}

	/**
	 * A copy of var with the whole field replaced by newValue.
	 */
	public jVar REPLACE(jVar var, jVar field, jVar newValue) {
		jVar r = jVarFactory.get(var);
		r.set(field.toInt(), 0, 0, newValue, null);
		return r;
	}

	/**
	 * A copy of var with newValue inserted before field/value/sub-value.
	 */
	public jVar INSERT(jVar var, int field, int value, int subValue, jVar newValue) {
		jVar r = jVarFactory.get(var);
		// INS_BEFORE works on the copy, leaving var untouched.
		r.INS_BEFORE(field, value, subValue, newValue);
		return r;
	}

	/**
	 * Assignment of a pooled temporary: the target takes the value of the source.
	 */
	public void swap(jVar target, jVar source) {
		target.set(source);
	}

	// ----------------------------------------------------------------- numbers

	/**
	 * The value rounded to precision. A whole number or a non-numeric value is returned as it
	 * is; otherwise a rounded copy is returned, so the caller's variable keeps its value.
	 */
	public jVar makePrecise(jVar var, int precision) {
		// In this case the caller gets back the same instance rather than a copy.
		if (var.isInt() || !var.IsNumeric()) {
			return var;
		}
		jVar r = session.VarCache.get(var);
		return r.makePreciseInternal(precision);
	}

	public jVar add(jVar v1, jVar v2) {
		// add, sub and mult use the session precision; div takes its precision from the caller.
		return session.getOperators().op_add(v1.toBigDecimal(), v2.toBigDecimal(), session.getPrecision(), false);
	}

	public jVar add(jVar v1, long l) {
		return session.getOperators().op_add(v1.toBigDecimal(), new PreciseDecimal(l), session.getPrecision(), false);
	}

	public jVar add(jVar v1, PreciseDecimal d) {
		return session.getOperators().op_add(v1.toBigDecimal(), d, session.getPrecision(), false);
	}

	public jVar sub(jVar v1, jVar v2) {
		return session.getOperators().op_sub(v1.toBigDecimal(), v2.toBigDecimal(), session.getPrecision(), false);
	}

	public jVar sub(jVar v1, long l) {
		return session.getOperators().op_sub(v1.toBigDecimal(), new PreciseDecimal(l), session.getPrecision(), false);
	}

	public jVar sub(jVar v1, PreciseDecimal d) {
		return session.getOperators().op_sub(v1.toBigDecimal(), d, session.getPrecision(), false);
	}

	public jVar mult(jVar v1, jVar v2) {
		return session.getOperators().op_mult(v1.toBigDecimal(), v2.toBigDecimal(), session.getPrecision(), false);
	}

	public jVar mult(jVar v1, long l) {
		return session.getOperators().op_mult(v1.toBigDecimal(), new PreciseDecimal(l), session.getPrecision(), false);
	}

	public jVar mult(jVar v1, PreciseDecimal d) {
		return session.getOperators().op_mult(v1.toBigDecimal(), d, session.getPrecision(), false);
	}

	/**
	 * Precision is the second argument, between the two operands.
	 */
	public jVar div(jVar v1, int precision, jVar v2) {
		return session.getOperators().op_div(v1.toBigDecimal(), v2.toBigDecimal(), precision, false);
	}

	public jVar div(jVar v1, int precision, long l) {
		return session.getOperators().op_div(v1.toBigDecimal(), new PreciseDecimal(l), precision, false);
	}

	public jVar div(jVar v1, int precision, PreciseDecimal d) {
		return session.getOperators().op_div(v1.toBigDecimal(), d, precision, false);
	}

	// ----------------------------------------------------------------- comparisons

	/**
	 * Two numeric values compare by value; otherwise the texts compare by char code, and when one
	 * is a prefix of the other the longer one is greater.
	 */
	private int compare(jVar v1, jVar v2) {
		if (v1.IsNumeric() && v2.IsNumeric()) {
			// When both values fit a long, they are compared as longs, which avoids building
			// decimals. Example: "10" against "9" is greater here, whereas as text "10" sorts
			// before "9".
			if (v1.get_longAccurate() && v2.get_longAccurate()) {
				return Long.compare(v1.toLong(), v2.toLong());
			}
			return v1.toBigDecimal().compareTo(v2.toBigDecimal());
		}
		CharArray a1 = v1.getCharArrayRefX();
		CharArray a2 = v2.getCharArrayRefX();
		// The text comparison reads the underlying buffer slices directly, without copying.
		return Util.compareTo(a1.getInternal(), a1.getOffset(), a1.length(), a2.getInternal(), a2.getOffset(), a2.length());
	}

	public jVar GT(jVar v1, jVar v2) {
		return jVarFactory.getBoolean(compare(v1, v2) > 0);
	}

	public jVar GE(jVar v1, jVar v2) {
		return jVarFactory.getBoolean(compare(v1, v2) >= 0);
	}

	public jVar LT(jVar v1, jVar v2) {
		return jVarFactory.getBoolean(compare(v1, v2) < 0);
	}

	public jVar LE(jVar v1, jVar v2) {
		return jVarFactory.getBoolean(compare(v1, v2) <= 0);
	}

	// ----------------------------------------------------------------- record layouts

	/**
	 * The XML layout read back by Util.XMLRecordToCharA: &lt;row id='ID'&gt; then one
	 * &lt;cF m='V' s='S'&gt;text&lt;/cF&gt; per non-empty sub-value (m and s left out when 1),
	 * text XML-encoded.
	 */
	public String getXMLRecord(jVar record, String id) {
		// A null id is written as an empty attribute.
		StringBuilder sb = new StringBuilder("<row id='").append(Util.XMLEncode(id == null ? "" : id)).append("'>");
		appendXMLColumns(sb, record.toString());
		return sb.append("</row>").toString();
	}

	/**
	 * The XML layout of one column value, without a record id.
	 */
	public String getXMLRDBMSRecord(jVar record) {
		StringBuilder sb = new StringBuilder("<row>");
		appendXMLColumns(sb, record.toString());
		return sb.append("</row>").toString();
	}

	private void appendXMLColumns(StringBuilder sb, String rec) {
		// The split keeps empty pieces, so positions stay aligned. Example: "a", FM, "", FM, "c"
		// gives three fields, and c is written as c3.
		String[] fields = split(rec, ConstantsBasic.FM);
		for (int f = 0; f < fields.length; f++) {
			String[] values = split(fields[f], ConstantsBasic.VM);
			for (int v = 0; v < values.length; v++) {
				String[] subs = split(values[v], ConstantsBasic.SM);
				for (int s = 0; s < subs.length; s++) {
					// Empty sub-values are left out of the output, but they still count towards
					// the positions of those that follow.
					if (subs[s].length() == 0) {
						continue;
					}
					sb.append("<c").append(f + 1);
					// m is written for any value after the first or any sub-value after the first.
					// Example: value 2, sub-value 1 gives m='2'; value 1, sub-value 2 gives m='1'
					// s='2'.
					if (v > 0 || s > 0) {
						sb.append(" m='").append(v + 1).append('\'');
					}
					if (s > 0) {
						sb.append(" s='").append(s + 1).append('\'');
					}
					sb.append('>').append(Util.XMLEncode(subs[s])).append("</c").append(f + 1).append('>');
				}
			}
		}
	}

	/**
	 * The JSON layout of a record: one key per non-empty field number ("1", "2", ...); a field with
	 * several values is an array, a value with several sub-values an array within it. With
	 * withId, the key is added as "_id".
	 */
	public String getJSONRecordWithIndex(jVar record, String key, boolean withId) {
		JSONObject json = new JSONObject();
		if (withId && key != null) {
			json.put("_id", key);
		}
		String[] fields = split(record.toString(), ConstantsBasic.FM);
		for (int f = 0; f < fields.length; f++) {
			if (fields[f].length() == 0) {
				continue;
			}
			String[] values = split(fields[f], ConstantsBasic.VM);
			// A single value without sub-values is stored as a plain string. Example: field 3
			// holding "x" gives "3":"x", while "a", VM, "b" gives "3":["a","b"].
			if (values.length == 1 && values[0].indexOf(ConstantsBasic.SM) < 0) {
				json.put(String.valueOf(f + 1), values[0]);
				continue;
			}
			JSONArray av = new JSONArray();
			for (String value : values) {
				String[] subs = split(value, ConstantsBasic.SM);
				// Empty values stay in the array as "", so value positions survive the round trip.
				if (subs.length == 1) {
					av.put(subs[0]);
				} else {
					JSONArray as = new JSONArray();
					for (String sub : subs) {
						as.put(sub);
					}
					av.put(as);
				}
			}
			json.put(String.valueOf(f + 1), av);
		}
		return json.toString();
	}

	public String getJSONRecordWithIndexMongo(jVar record, String key, boolean withId) {
		return getJSONRecordWithIndex(record, key, withId);
	}

	/**
	 * The record of a JSON layout written by getJSONRecordWithIndex. Keys that are not field
	 * numbers (such as "_id") are skipped, unless withId asks for "_id" to be returned as field 0
	 * text in front of the record.
	 */
	public jVar getDYNRecordWithIndex(jVar json, boolean withId) {
		// The keys are visited in no fixed order; each field is written by its own position, so
		// the order does not matter.
		JSONObject obj = new JSONObject(json.toString());
		jVar r = jVarFactory.get("");
		for (Iterator<String> it = obj.keys(); it.hasNext();) {
			String k = it.next();
			int f;
			try {
				// Keys that are not numbers, "_id" among them, are skipped here.
				f = Integer.parseInt(k);
			} catch (NumberFormatException e) {
				continue;
			}
			Object o = obj.get(k);
			if (o instanceof JSONArray) {
				JSONArray av = (JSONArray) o;
				for (int v = 0; v < av.length(); v++) {
					Object ov = av.get(v);
					if (ov instanceof JSONArray) {
						JSONArray as = (JSONArray) ov;
						for (int s = 0; s < as.length(); s++) {
							// JSON array indices start at 0, while value and sub-value positions
							// start at 1.
							r.set(f, v + 1, s + 1, jVarFactory.get(String.valueOf(as.get(s))), null);
						}
					} else {
						r.set(f, v + 1, 0, jVarFactory.get(String.valueOf(ov)), null);
					}
				}
			} else {
				r.set(f, 0, 0, jVarFactory.get(String.valueOf(o)), null);
			}
		}
		if (withId && obj.has("_id")) {
			// _id is inserted only after all fields are written. This shifts every field up by
			// one, so JSON field 1 becomes field 2.
			r.INS_BEFORE(1, 0, 0, jVarFactory.get(String.valueOf(obj.get("_id"))));
		}
		return r;
	}

	public jVar getDYNRecordWithIndexMongo(jVar json, boolean withId) {
		return getDYNRecordWithIndex(json, withId);
	}

	// ----------------------------------------------------------------- helpers

	private static String[] split(String s, char delim) {
		// A negative limit keeps trailing empty pieces, which a plain split would drop.
		return s.split(String.valueOf(delim), -1);
	}

	private static int toInt(Object o) {
		if (o == null) {
			return 0;
		}
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		if (o instanceof jVar) {
			return ((jVar) o).toInt();
		}
		// The text is trimmed, so " 3 " is accepted. Text such as "2.5" or "x" throws
		// NumberFormatException.
		return Integer.parseInt(o.toString().trim());
	}
}

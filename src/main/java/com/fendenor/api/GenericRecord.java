/*
 * Abstract base for records whose data lives in a JSONObject (pointer) and whose nine audit fields
 * are also held as DynTreeWalker objects. Subclasses supply the table name and the field-type
 * setter. The walkers are filled from a source walker, an insertion walker or a JSON string, and
 * toJson writes them back out as JSON members. parseAuditFields renders the same nine fields from
 * a JSONObject as delimited text. The getters wrap pointer's raw values in unmodifiable TField
 * objects and store them back into pointer; local reference definitions are loaded lazily from
 * LocalRefCache when a runtime is present.
 */
package com.fendenor.api;

import com.fendenor.api.exceptions.T24CoreException;
import com.fendenor.tafj.api.client.TAFJRuntime;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public abstract class GenericRecord extends T24TypesAbstractConvertible {
	/**
	 * Backing JSON for the getters and the _LocalRef array. It must be set through setPointer
	 * before any of them is called, because they dereference it directly.
	 */
	protected JSONObject pointer = null;

	protected void setPointer(JSONObject pointer) {
		this.pointer = pointer;
	}


	@Deprecated
	private Vector<String> _vLocRefs = null;
	/**
	 * Cached definitions; null until initLocRefFields runs.
	 */
	private Vector<LocalRefFieldDefinition> _vLocRefFields = null;
	protected abstract void setFieldType(T24TypesConvertibleHelper.FIELD_TYPE fieldType);
	protected DynTreeWalker _recordStatus;
	protected DynTreeWalker _currNo;
	protected DynTreeWalker _inputter;
	protected DynTreeWalker _dateTime;
	protected DynTreeWalker _authoriser;
	protected DynTreeWalker _coCode;
	protected DynTreeWalker _deptCode;
	protected DynTreeWalker _auditorCode;
	protected DynTreeWalker _auditDateTime;
	/**
	 * Null when the record was built from a stored name vector or an unrecognised stored object;
	 * in that case no definitions are looked up.
	 */
	protected final TAFJRuntime runtime;
	
	/**
	 * Table name used to look up local reference definitions in LocalRefCache.
	 */
	protected abstract String _getTableName();

	protected void _setLocRefNames(Vector<String> vLocRefs) {
		_vLocRefs = vLocRefs;
	}

	@Deprecated
	public Vector<String> getLocRefNames() {
		initLocRefFields();
		return _vLocRefs;
	}
	
	/**
	 * Loads the definitions once. With a runtime, the names are rebuilt flattened: group G with
	 * members S1 and S2, followed by field F, gives G, S1, S2, F. Without a runtime, the
	 * definitions are an empty vector.
	 */
	protected Vector<LocalRefFieldDefinition> initLocRefFields() {
		if (_vLocRefFields == null) {
			if (runtime == null) {
				_vLocRefFields = new Vector<LocalRefFieldDefinition>();
			} else {
				_vLocRefFields = LocalRefCache.getLocalRefs(runtime, _getTableName());
				_vLocRefs = new Vector<String>();
				for (LocalRefFieldDefinition localRef : _vLocRefFields) {
					_vLocRefs.add(localRef.getName());
					// If it is a group, loop through the sub locrefs
					if (localRef.isGroup()) {
						for (LocalRefFieldDefinition subLocRef : localRef.group) {
							_vLocRefs.add(subLocRef.getName());
						}
					}
				}
			}
			
		}
		return _vLocRefFields;
	}
	
	/**
	 * Ensures pointer holds a _LocalRef array with at least the larger of minLocRefs and the
	 * definition count, padding it with empty objects. Example: 3 definitions, minLocRefs 1 and an
	 * existing array of 1 add two objects. A new array is put into pointer before padding, so the
	 * padding shows there.
	 */
	protected JSONArray getAndInitLocRefArray(int minLocRefs) {
		JSONArray a = pointer.optJSONArray("_LocalRef");
		// initialise vector of local references if it is null
		if (_vLocRefFields == null)
			_vLocRefFields = initLocRefFields();
		if (_vLocRefFields != null && _vLocRefFields.size() > minLocRefs)
			minLocRefs = _vLocRefFields.size();
		if (a == null) {
			a = new JSONArray();
			pointer.put("_LocalRef", a);
		}
		if (minLocRefs > a.length()) {
			int nbNewRecords = minLocRefs - a.length();
			for (int i=0; i < nbNewRecords; i++) {
				a.put(new JSONObject());
			}
		}
		return a;
	}
	
	public GenericRecord(TAFJRuntime runtime) {
		this.runtime = runtime;
	}
	
	public GenericRecord(TStructure runtimeObject) {
		// The stored object decides the mode. A Vector is taken as the local reference names with
		// no runtime, a TAFJRuntime enables definition lookup, and anything else leaves both
		// unset.
		Object o = T24TypesConvertibleHelper.getStoredObject(runtimeObject);
		if (o instanceof Vector<?>) {
			this.runtime = null;
			_vLocRefs = (Vector<String>)o;
		} else if (o instanceof TAFJRuntime) {
			this.runtime = (TAFJRuntime)o;
		} else
			this.runtime = null;
	}
	
	/**
	 * Creates validation response
	 * 
 	 * @return TValidationResponse
	 */
	public TValidationResponse getValidationResponse() {
		TValidationResponse ret = new TValidationResponse();
		ret.populateWith(this);
		return ret;
	}
	
	protected void initAuditFieldsByValue(DynTreeWalker sourceWalker, int iField) {
		// Reads nine consecutive fields starting at iField, matching the count returned by
		// getNbAuditorFields.
		_recordStatus = sourceWalker.field(iField++);	//0 - _recordStatus
		_currNo = sourceWalker.field(iField++);		//1 - _currNo
		_inputter = sourceWalker.field(iField++);		//2 - _inputter
		_dateTime = sourceWalker.field(iField++);		//3 - _dateTime
		_authoriser = sourceWalker.field(iField++);	//4 - _authoriser
		_coCode = sourceWalker.field(iField++);		//5 - _coCode
		_deptCode = sourceWalker.field(iField++);		//6 - _deptCode
		_auditorCode = sourceWalker.field(iField++);	//7 - _auditorCode
		_auditDateTime = sourceWalker.field(iField++);	//8 - _auditDateTime
	};

	@Override
	protected GenericRecord initInsertion(DynTreeWalker newValue,
										  boolean b, int fieldCount) {
		// Takes the nine walkers in the same order as initAuditFieldsByValue and puts each into
		// insertion mode. _inputter and _dateTime request fieldCount - 1, while the others use
		// fieldCount.
		_recordStatus = newValue.nextField(fieldCount);
		_recordStatus.setInsertionMode(true);
		_currNo = newValue.nextField(fieldCount);
		_currNo.setInsertionMode(true);
		_inputter = newValue.nextField(fieldCount - 1);
		_inputter.setInsertionMode(true);
		_dateTime = newValue.nextField(fieldCount - 1);
		_dateTime.setInsertionMode(true);
		_authoriser = newValue.nextField(fieldCount);
		_authoriser.setInsertionMode(true);
		_coCode = newValue.nextField(fieldCount);
		_coCode.setInsertionMode(true);
		_deptCode = newValue.nextField(fieldCount);
		_deptCode.setInsertionMode(true);
		_auditorCode = newValue.nextField(fieldCount);
		_auditorCode.setInsertionMode(true);
		_auditDateTime = newValue.nextField(fieldCount);
		_auditDateTime.setInsertionMode(true);
		return this;
	}

	@Override
	protected GenericRecord setJSONString(String strNew, Class theClass) {
		JSONObject o = null;
		try {
			// Any exception is swallowed, such as malformed JSON or a non-string element in the
			// _inputter or _dateTime array. Walkers assigned before the failure keep their new
			// values, and the rest keep their previous ones.
			o = new JSONObject(strNew);

			// Initialise each T24 field
			_recordStatus = new DynTreeWalker(o.optString("_recordStatus"));
			_currNo = new DynTreeWalker(o.optString("_currNo"));
			// For the multi-valued fields, the walker is first built from optString, which for an
			// array is its JSON text; each array element is then added as a child walker.
			_inputter = new DynTreeWalker(o.optString("_inputter"));
			JSONArray multiValue = o.optJSONArray("_inputter");
			if (multiValue != null) {
				for (int i=0; i < multiValue.length(); i++) {
					String val = multiValue.getString(i);
					_inputter.add(new DynTreeWalker(val));
				}
			}
			_dateTime = new DynTreeWalker(o.optString("_dateTime"));
			multiValue = o.optJSONArray("_dateTime");
			if (multiValue != null) {
				for (int i=0; i < multiValue.length(); i++) {
					String val = multiValue.getString(i);
					_dateTime.add(new DynTreeWalker(val));
				}
			}
			_authoriser = new DynTreeWalker(o.optString("_authoriser"));
			_coCode = new DynTreeWalker(o.optString("_coCode"));
			_deptCode = new DynTreeWalker(o.optString("_deptCode"));
			_auditorCode = new DynTreeWalker(o.optString("_auditorCode"));
			_auditDateTime = new DynTreeWalker(o.optString("_auditDateTime"));
		} catch (Exception e) {
			// Ignore
		}
		return this;
	}

	/**
	 * Puts audit fields in the specified presentation format / separator.
	 */
	protected static void parseAuditFields(JSONObject o, T24TypesConvertibleHelper.FIELD_TYPE type, char del, StringBuilder retVal) {
		// Declare common scalar fields
		StringBuilder strCommon = null, emptyField = null, str = null;
		// strCommon and str are the same builder, so each strCommon.setLength(0) also empties str
		// before the _inputter and _dateTime arrays are appended to it. emptyField holds the
		// delimiters of empty fields until a later non-empty one is written, so trailing empty
		// fields add nothing.
		strCommon = str = new StringBuilder();
		emptyField = new StringBuilder();
		
		// Put common fields
		strCommon.setLength(0);
		// There is no first-field flag here: every field, the first included, is preceded by del.
		// Example with del '^': an empty _recordStatus and a _currNo of "1" give "^^1", and the
		// seven empty fields after it are not written.
		String strParam = ComplexTypeHelper.stringValue(type, o.opt("_recordStatus"));
		if (strParam.length()>0) {
			retVal.append(emptyField);
			emptyField.setLength(0);
			retVal.append(del);
			retVal.append(strParam);
		} else {
			emptyField.append(del);
		}
		strCommon.setLength(0);
		strParam = ComplexTypeHelper.stringValue(type, o.opt("_currNo"));
		if (strParam.length()>0) {
			retVal.append(emptyField);
			emptyField.setLength(0);
			retVal.append(del);
			retVal.append(strParam);
		} else {
			emptyField.append(del);
		}		
		strCommon.setLength(0);
		str.append(parseArray(o.optJSONArray("_inputter"), type, del));
		if (str.length()>0) {
			retVal.append(emptyField);
			emptyField.setLength(0);
			retVal.append(del);
			retVal.append(str);
		} else {
			emptyField.append(del);
		}
		strCommon.setLength(0);
		str.append(parseArray(o.optJSONArray("_dateTime"), type, del));
		if (str.length()>0) {
			retVal.append(emptyField);
			emptyField.setLength(0);
			retVal.append(del);
			retVal.append(str);
		} else {
			emptyField.append(del);
		}	
		strCommon.setLength(0);
		strParam = ComplexTypeHelper.stringValue(type, o.opt("_authoriser"));
		if (strParam.length()>0) {
			retVal.append(emptyField);
			emptyField.setLength(0);
			retVal.append(del);
			retVal.append(strParam);
		} else {
			emptyField.append(del);
		}	
		strCommon.setLength(0);
		strParam = ComplexTypeHelper.stringValue(type, o.opt("_coCode"));
		if (strParam.length()>0) {
			retVal.append(emptyField);
			emptyField.setLength(0);
			retVal.append(del);
			retVal.append(strParam);
		} else {
			emptyField.append(del);
		}	
		strCommon.setLength(0);
		strParam = ComplexTypeHelper.stringValue(type, o.opt("_deptCode"));
		if (strParam.length()>0) {
			retVal.append(emptyField);
			emptyField.setLength(0);
			retVal.append(del);
			retVal.append(strParam);
		} else {
			emptyField.append(del);
		}

		// Put auditor fields
		strCommon.setLength(0);
		strParam = ComplexTypeHelper.stringValue(type, o.opt("_auditorCode"));
		if (strParam.length()>0) {
			retVal.append(emptyField);
			emptyField.setLength(0);
			retVal.append(del);
			retVal.append(strParam);
		} else {
			emptyField.append(del);
		}	
		strCommon.setLength(0);
		strParam = ComplexTypeHelper.stringValue(type, o.opt("_auditDateTime"));
		if (strParam.length()>0) {
			retVal.append(emptyField);
			emptyField.setLength(0);
			retVal.append(del);
			retVal.append(strParam);
		} else {
			emptyField.append(del);
		}
	}

	/**
	 * Joins the array values with the delimiter one level below del.
	 */
	private static StringBuilder parseArray(JSONArray info, T24TypesConvertibleHelper.FIELD_TYPE type, char del) {
		// Same logic as ComplexTypeHelper.parseArray: a null array yields an empty builder, and
		// del is lowered only otherwise.
		if (info == null)
			return new StringBuilder();
		else del--;
		StringBuilder str = new StringBuilder();
		boolean bFirst = true;
		Iterator<Object> multivalueIterator = info.iterator();
		while (multivalueIterator.hasNext()) {
			if (!bFirst) str.append(del);
			str.append(ComplexTypeHelper.stringValue(type, multivalueIterator.next()));
			bFirst = false;
		};
		return str;
	}
	
	
	protected void toJson(StringBuilder js) {
		boolean bFirst = true;
		// A builder of more than one character is taken to already hold a member, so the first
		// member written here gets a leading comma. Scalar members are written only when their
		// walker exists, has a current value and gives non-empty text.
		if (js.length() > 1) bFirst = false;

		// Put single primitives
		if(_recordStatus != null && _recordStatus.hasNext() && _recordStatus.toString().length() > 0) {
			if (!bFirst) js.append(",");
			js.append("\"_recordStatus\": \"").append(_recordStatus.toString()).append("\"");
			bFirst = false;
		}

		if(_currNo != null && _currNo.hasNext() && _currNo.toString().length() > 0) {
			if (!bFirst) js.append(",");
			js.append("\"_currNo\": \"").append(_currNo.toString()).append("\"");
			bFirst = false;
		}

		// Put multi-value primitives
		if(_inputter != null && _inputter.hasNextInsertion()) {
			// The loop advances _inputter through all its insertions, so a second toJson call
			// finds none left. The "" pairs and commas are stripped only to test whether any value
			// is non-empty. Example: insertions "", "" strip to nothing and the member is left
			// out, while "", "X" writes ["","X"].
			boolean bFirstRec = true;
			StringBuilder str = new StringBuilder();
			while (_inputter.hasNextInsertion()){
				if (!bFirstRec) str.append(",");
				bFirstRec = false;
				str.append("\"").append(_inputter.toString()).append("\"");
				_inputter.nextInsertion();
			}
			String strReplaced = str.toString().replace("\"\"", "");
			strReplaced = strReplaced.replace(",", "");
			if (strReplaced.length() != 0) {
				if (!bFirst) js.append(",");
				js.append("\"_inputter\": [");
				js.append(str);
				js.append("]");
				bFirst = false;
			}
		}
		if(_dateTime != null && _dateTime.hasNextInsertion()) {
			// Same emptiness test as for _inputter.
			boolean bFirstRec = true;
			StringBuilder str = new StringBuilder();
			while (_dateTime.hasNextInsertion()){
				if (!bFirstRec) str.append(",");
				bFirstRec = false;
				str.append("\"").append(_dateTime.toString()).append("\"");
				_dateTime.nextInsertion();
			}
			String strReplaced = str.toString().replace("\"\"", "");
			strReplaced = strReplaced.replace(",", "");
			if (strReplaced.length() != 0) {
				if (!bFirst) js.append(",");
				js.append("\"_dateTime\": [");
				js.append(str);
				js.append("]");
				bFirst = false;
			}
		}
		if(_authoriser != null && _authoriser.hasNext() && _authoriser.toString().length() > 0) {
			if (!bFirst) js.append(",");
			js.append("\"_authoriser\": \"").append(_authoriser.toString()).append("\"");
			bFirst = false;
		}
		if(_coCode != null && _coCode.hasNext() && _coCode.toString().length() > 0) {
			if (!bFirst) js.append(",");
			js.append("\"_coCode\": \"").append(_coCode.toString()).append("\"");
			bFirst = false;
		}
		if(_deptCode != null && _deptCode.hasNext() && _deptCode.toString().length() > 0) {
			if (!bFirst) js.append(",");
			js.append("\"_deptCode\": \"").append(_deptCode.toString()).append("\"");
			bFirst = false;
		}
		if(_auditorCode != null && _auditorCode.hasNext() && _auditorCode.toString().length() > 0) {
			if (!bFirst) js.append(",");
			js.append("\"_auditorCode\": \"").append(_auditorCode.toString()).append("\"");
			bFirst = false;
		}
		if(_auditDateTime != null && _auditDateTime.hasNext() && _auditDateTime.toString().length() > 0) {
			if (!bFirst) js.append(",");
			js.append("\"_auditDateTime\": \"").append(_auditDateTime.toString()).append("\"");
			bFirst = false;
		}
	
	}

	public TField getRecordStatus() {
		return getSingleField("_recordStatus");
	}

	
	/**
	 * Nine is the count of audit walkers read by initAuditFieldsByValue and initInsertion.
	 */
	protected static int getNbAuditorFields() {
		return 9;
	}

	public TField getCurrNo() {
		return getSingleField("_currNo"); 
	}
	 
	/**
	 * The index goes to List.get, so an out-of-range index throws IndexOutOfBoundsException; a
	 * missing _inputter array makes every index out of range.
	 */
	public TField getInputter(int index) {
		return getInputter().get(index);
	}
	
	public List<TField> getInputter() {
		return getMultipleFields("_inputter");
	}
	 
	public TField getDateTime(int index) {
		return getDateTime().get(index);
	}
	
	public List<TField> getDateTime() {
		return getMultipleFields("_dateTime");
	}
	
	
	/**
	 * A raw value, or "" when the value is missing, becomes a TField. It is stored back in pointer
	 * so later calls return the same instance, and it is marked unmodifiable. On failure with type
	 * safety on, the error is rethrown as T24CoreException; otherwise an empty TField replaces the
	 * value.
	 */
	private TField getSingleField(String name) {
		try {
			Object f = pointer.opt(name);
			if (f == null) {
				f = new TField("");
				pointer.put(name, f);
			} else if (!(f instanceof TField)) {
				f = new TField(f.toString());
				pointer.put(name, f);
			}
			T24TypesConvertibleHelper.setIsUnmodifiable(f, true);
			return (TField) f;
		} catch (Exception e) {
			if(T24ApiSettings.getTypeSafety()) {
				throw new T24CoreException(e.getMessage());
			}
			TField f = new TField();
			pointer.put(name, f);
			T24TypesConvertibleHelper.setIsUnmodifiable(f, true);
			return f;
		}
	}
	

	private List<TField> getMultipleFields(String name) {
		
		// A missing array gives an empty list. Converted elements are written back at their index,
		// so the array ends up holding TField objects, while the returned list itself is
		// unmodifiable.
		JSONArray a = pointer.optJSONArray(name);
		List<TField> ret = new ArrayList<>();
		if (a != null) {
			int i = 0;
			for (Object f : a) {
				try {
					if (!(f instanceof TField)) {
						f = new TField(f.toString());
						T24TypesConvertibleHelper.setIsUnmodifiable(f, true);
						a.put(i, f);
					}
					ret.add((TField) f);
				} catch (Exception e) {
					// A failed conversion adds a placeholder that carries a T24CoreException, set
					// through the non-public setRuntimeException. The placeholder is not written
					// back into the array. If the reflective call fails, a T24CoreException with
					// the original message is thrown instead.
					TField fNew = new TField();
					// setRuntimeException is not accessible here, so it is called reflectively
					try {
						Method method = T24TypesAbstractConvertible.class.getDeclaredMethod(
								"setRuntimeException", new Class[] { RuntimeException.class });
						method.setAccessible(true);
						method.invoke(fNew, new T24CoreException(e.getMessage()));
						ret.add(fNew);
						T24TypesConvertibleHelper.setIsUnmodifiable(fNew, true);
					} catch (Exception e1) {
						throw new T24CoreException(e.getMessage());
					}
				}
				i++;
			}
		}

		return Collections.unmodifiableList(ret);
	}
	
	public TField getAuthoriser() {
		return getSingleField("_authoriser");
	}
	
	public TField getCoCode() {
		return getSingleField("_coCode");
	}
	public TField getDeptCode() {
		return getSingleField("_deptCode");
	}
	public TField getAuditorCode() {
		return getSingleField("_auditorCode");
	}

	public TField getAuditDateTime() {
		return getSingleField("_auditDateTime");
	}
	
}

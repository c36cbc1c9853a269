/*
 * Holds a list of localRef values as a JSON object with a single "localRef" array, and converts it
 * to and from delimited text built from three delimiter characters. Text input is read through a
 * DynTreeWalker: toJson drains the walker's insertions into {"localRef": [...]} and stores that
 * object as the pointer, while JSON input becomes the pointer directly. The public get, add,
 * insert, set and remove methods read and edit the pointer's array in place, and toDynArray walks
 * the same pointer back into delimited text. The walker (_localRef) and the pointer are separate
 * state, and the public methods change only the pointer.
 */
package com.fendenor.api;

import com.fendenor.api.T24TypesConvertibleHelper.FIELD_TYPE;
import com.fendenor.api.exceptions.T24CoreException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalRefClass extends T24TypesAbstractConvertible<LocalRefClass> {

	/**
	 * Walker over the delimited input. It stays null until setJSONString, init with a non-null
	 * walker, initInsertion or toJson attaches one, and isNull reports exactly this.
	 */
	private DynTreeWalker _localRef;
	/**
	 * Level used by nextInsertion. It is one less than the level given to init or initInsertion
	 * when isMulti is set.
	 */
	private int __level;
	private boolean isMulti;
	/**
	 * Top delimiter. The lower delimiters below are FM-1 and FM-2, and the parse methods rely on
	 * this order by decrementing the char to step down one level.
	 */
	final static private char FM = 0xF8FE;

	final static private String sFM = Character.toString(FM);
	final static private String sVM = Character.toString((char)(FM-1));
	final static private String sSM = Character.toString((char)(FM-2));
	/**
	 * Pairs made of a lower delimiter directly followed by a higher one, which toDynArray
	 * collapses to the higher one.
	 */
	final static private String VMFM = sVM + sFM;
	final static private String SMFM = sSM + sFM;
	final static private String SMVM = sSM + sVM;

	//Pointer
	private JSONObject pointer = null;
	protected void setPointer(JSONObject ptr){
		pointer = ptr;
	}
	
	protected JSONObject asJSONObject(){
		return pointer;
	}
	
	/**
	 * Parses str as JSON and builds the walker from its "localRef" entries. Any failure, including
	 * invalid JSON or an array element that is not a string (getString throws), falls back to
	 * reading str as delimited text through toJson. Both paths replace the pointer and return
	 * this.
	 */
	@Override
	protected LocalRefClass setJSONString(String str, Class<?> clazz){
		Object pairField = null, pairInsertion = null;
		try{
			JSONObject jsonObject = new JSONObject(str);
			//Field
			_localRef = new DynTreeWalker(jsonObject.optString("localRef"));
			JSONArray jArr;
			if( (jArr = jsonObject.optJSONArray("localRef")) != null){
				for(int i = 0 ; i < jArr.length() ; i++){
					String sValue = jArr.getString(i);
					_localRef.add( new DynTreeWalker(sValue));
				}
			}
			setPointer(jsonObject);
			return this;
		}catch(Exception e){
			setPointer(new JSONObject(toJson(str)));
		}
		return this;
	}

	//T24Type Impl
	private FIELD_TYPE _field_type = FIELD_TYPE.VALUE;
	/**
	 * Field type passed to the static parse methods when toDynArray renders values.
	 */
	protected void setFieldType(FIELD_TYPE field_type){
		_field_type = field_type;
	}	
	/**
	 * Delegates to the walker, so it throws NullPointerException while no walker is attached.
	 */
	protected void reset() {
		_localRef.reset();
	}
	/**
	 * Goes through the object's toString, so a JSONObject or a JSON string both end up in
	 * setJSONString.
	 */
	@Override
	protected LocalRefClass setJSON(Object o, Class<?> clazz) {
		return setJSONString(o.toString(), clazz);
	}
	protected String toJSONString() {
		return pointer.toString();
	}
	
	/**
	 * The string argument is always parsed with FM as top delimiter, despite its name. On failure
	 * a message is printed, and the method returns the previous pointer, since toJson sets the
	 * pointer only after the JSON has been built.
	 */
	protected JSONObject toJsonObject(String fm){
		try {
			toJson(FM, fm);
		}catch(Exception e){			
			System.out.println("Failed to convert " + fm + " to JSON");
		}
		return pointer;
	}
	
	/**
	 * Text that starts with { and ends with } is tried as JSON first. If parsing fails, as with
	 * "{abc}", it is read as delimited text like any other string.
	 */
	@Override
	protected LocalRefClass setDynArray(String fm) {
		if( fm.startsWith("{") && fm.endsWith("}")  ){
			try{
				JSONObject _pointer = new JSONObject(fm);
				setPointer(_pointer);
				return this;
			}catch(Exception e){ }
		}
		toJson(FM, fm);
		return this;
	}

	/**
	 * Starts with an empty JSON object and no walker, so isNull stays true until a walker is
	 * attached.
	 */
	public LocalRefClass() {
		setPointer(new JSONObject("{}"));
	}
	
	/**
	 * Null or empty input gives an empty object. Brace-wrapped input goes to setJSONString, which
	 * already falls back to delimited parsing on its own. Anything else is read as delimited text.
	 */
	@Override
	protected void _initialise(String str) {
		if(str == null || str.length() == 0){
			setPointer(new JSONObject());
		}else{
			if( str.startsWith("{") && str.endsWith("}")  ){
				try{
					setJSONString(str, null);
				}catch(Exception e){
					setPointer(new JSONObject(toJson(str)));
				}
			}else{
				setPointer(new JSONObject(toJson(str)));
			}
		}
	}

	/**
	 * Number of fields this type maps to: the single "localRef" array.
	 */
	protected static int getNbFields() {
		return 1;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * With isMulti set the stored level is one less than given, so level 2 becomes 1. A null
	 * walker still records the flag and the level but leaves _localRef as it was.
	 */
	@Override
	protected LocalRefClass init(DynTreeWalker walker, boolean isMulti, int level) {
		this.isMulti = isMulti;
		__level = level;
		if(this.isMulti) __level--;
		if(walker == null){
			return this;
		}
		_localRef = walker.field(0);
		return this;
	}

	/**
	 * Uses the same level rule as init, but takes the walker's next field at __level-1 and
	 * switches it to insertion mode for toJson(StringBuilder) to iterate. Called from toJson(char,
	 * String), the level is 0 and isMulti is false, so nextField receives -1.
	 */
	@Override
	protected LocalRefClass initInsertion(DynTreeWalker walker, boolean isMulti, int level) {
		this.isMulti = isMulti;
		__level = level;
		if(this.isMulti) __level--;
		if(walker == null){
			return this;
		}
		_localRef = walker.nextField(__level-1);
		_localRef.setInsertionMode(true);
		return this;
	}

	/**
	 * Binds the walker at level 0, appends the built JSON, and returns all of builder2, including
	 * anything it held before.
	 */
	protected String toJson(StringBuilder builder2, DynTreeWalker walker, boolean isMulti){
		initInsertion(walker, isMulti, 0);
		toJson(builder2);
		return builder2.toString();
	}

	/**
	 * Emits {"localRef": [v1,v2,...]} from the walker's remaining insertions, quoting each value
	 * as its toString. It emits {} when there is no walker, no insertion, or only empty values.
	 * The result becomes the new pointer and is also appended to builder2.
	 */
	protected void toJson(StringBuilder builder2){
		StringBuilder builder = new StringBuilder();
		boolean first_field = true;
		boolean first_insert = true;
		boolean first = true;

		builder.append("{");


		if(_localRef != null && _localRef.hasNextInsertion()){
			first = true;
			StringBuilder valuesSB = new StringBuilder();
			boolean allValuesNull = true;
			// Consumes insertions until hasNextInsertion is false, which leaves the walker at its
			// end.
			while(_localRef.hasNextInsertion()){
				if(!first) valuesSB.append(",");
				first = false;
				valuesSB.append("\"").append( _localRef.toString() ).append("\"");
				_localRef.nextInsertion();
			}
			// Strips empty quoted pairs and commas to test for content. For example, values "" and
			// "" give "","" which reduces to nothing, so no localRef key is written.
			String tmp = valuesSB.toString().replace("\"\"", "").replace(",", "");
			allValuesNull = (tmp.length() == 0);
			if( !allValuesNull ){
				// first_insert is still true at this point, so no leading comma is added.
				if(!first_insert) builder.append(",");
				builder.append("\"localRef\": [");
				builder.append(valuesSB);
				builder.append("]");
				first_field = false;
			}
		}

		builder.append("}");
		//Update pointer object
		JSONObject _pointer = new JSONObject(builder.toString());
		setPointer(_pointer);
		
		builder2.append(builder);
	}

	/**
	 * Advances using the level stored by init or initInsertion. moveNextInsertion below takes the
	 * caller's level instead.
	 */
	protected void nextInsertion() {
		_localRef.moveNextInsertion(__level);
	}
	protected void moveNextInsertion(int id_level) {
		_localRef.moveNextInsertion(id_level);
	}

	//Methods
	/**
	 * Get a specific localRef value by index
	 * @param index
	 * @return the locRef value
	 */
	public TField get(int index){
		// Rebuilds the full list on every call, and an index outside it throws
		// IndexOutOfBoundsException.
		return get().get(index);
	}

	/**
	 * Walks the pointer's array and replaces each entry that is not yet a TField with a TField
	 * made from its string value, writing it back at the same index. Later calls therefore return
	 * the same TField objects, and changes made to them stay in the pointer. A missing array gives
	 * an empty list. The returned list is read-only, but its elements are the live TFields.
	 */
	public List<TField> get() {
		JSONArray array = pointer.optJSONArray("localRef");
		List<TField> list = new ArrayList<TField>();
		if(array != null){
			Object rawValue;
			int index = 0;
			for(Iterator<Object> it = array.iterator() ; it.hasNext() ;) {
				try{
					rawValue = it.next();
					if (!(rawValue instanceof TField)){ //Replace the raw value by a TField
						rawValue = new TField(ComplexTypeHelper.stringValue(rawValue));
						// The new TField takes this object's unmodifiable flag.
						T24TypesConvertibleHelper.setIsUnmodifiable(rawValue, __isUnmodifiable());
						array.put(index, rawValue);
					}
					list.add( (TField) rawValue);
				}catch(Exception e){
					TField tf = new TField();
					T24TypesConvertibleHelper.setIsUnmodifiable(tf, __isUnmodifiable());
					try{
						Method setRuntimeException_method = T24TypesAbstractConvertible.class.getDeclaredMethod("setRuntimeException", new Class[]{RuntimeException.class});
						setRuntimeException_method.setAccessible(true);
						setRuntimeException_method.invoke(tf, new T24CoreException(e.getMessage()));
						list.add(tf);
					}
					catch(Exception ee){
						throw new T24CoreException(e.getMessage());
					}
				}
				// Counts every element, including failed ones, so index stays equal to the array
				// position used by put.
				index++;
			}
		}
		return Collections.unmodifiableList(list);
	}


	/**
	 * Add a new localRef value at the end of current sequence
	 * @param value
	 */
	public void add(CharSequence value){
		// Stores value.toString(), so a null value throws NullPointerException. The array is
		// created on first use.
		checkModifiable();
		JSONArray array = pointer.optJSONArray("localRef");
		if(array == null){
			array = new JSONArray();
			pointer.put("localRef", array);
		}
		array.put( value.toString());
	}

	/**
	 * Add a new localRef value at the end of current sequence
	 * @param value
	 */
	public void add(TField value){
		checkModifiable();
		JSONArray array = pointer.optJSONArray("localRef");
		if(array == null){
			array = new JSONArray();
			pointer.put("localRef", array);
		}
		// Stores the TField object itself, and get() returns it unchanged.
		array.put( value );
	}

	/**
	 * Insert a new localRef into the existing sequence
	 * @param value
	 * @param index
	 */
	public void insert(CharSequence value, int index) {
		super.prepareArrayForInsert(CharSequence.class, "localRef", index);
		set(value, index);
	}

	/**
	 * Insert a new localRef into the existing sequence
	 * @param value
	 * @param index
	 */
	public void insert(TField value, int index){		
		super.prepareArrayForInsert(TField.class, "localRef", index);	
		set(value, index);
	}

	/**
	 * Set the localRef to a new value
	 * @param value
	 * @param index
	 */
	public void set(TField value, int index){
		// checkModifiable runs before the shared write in setWithoutCheckModifiable.
		checkModifiable();
		setWithoutCheckModifiable(value, index);
	}
	
	/**
	 * JSONArray.put pads with nulls when the index is past the end, so index 3 on a one-element
	 * array gives [v0,null,null,value]. A negative index throws JSONException.
	 */
	protected void setWithoutCheckModifiable(TField value, int index) {
		JSONArray array = pointer.optJSONArray("localRef");
		if(array == null){
			array = new JSONArray();
			pointer.put("localRef", array);
		}
		array.put( index , value );
	}

	/**
	 * Set the localRef to a new value
	 * @param value
	 * @param index
	 */
	public void set(CharSequence value, int index){
		checkModifiable();
		JSONArray array = pointer.optJSONArray("localRef");
		if(array == null){
			array = new JSONArray();
			pointer.put("localRef", array);
		}
		// Stores the CharSequence itself rather than its string form as add does. get() turns it
		// into a TField on the next read.
		array.put( index , value);
	}
	/**
	 * Remove a localRef from the existing sequence
	 * @param index
	 */
	public void remove(int index){
		// Does nothing when no array exists. JSONArray.remove also leaves the array unchanged for
		// an index out of range.
		checkModifiable();
		JSONArray array = pointer.optJSONArray("localRef");
		if(array == null){
			return;
		}
		array.remove( index );
	}

	protected boolean hasNextInsertion() {
		return _localRef.hasNextInsertion();
	}

	/**
	 * Reports only whether a walker is attached, not whether the pointer holds values.
	 */
	protected boolean isNull() {
		if (_localRef != null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Parses with FM as top delimiter. The result also becomes the pointer, because
	 * toJson(StringBuilder) sets it.
	 */
	protected String toJson(String str) {
		return toJson(FM, str);
	}

	protected String toJson(char fm, String str) {
		DynTreeWalker walker = new DynTreeWalker(fm, str.toCharArray());
		StringBuilder builder = new StringBuilder();
		toJson(builder, walker, false);
		return builder.toString();
	}

	protected String toDynArray() {
		return toDynArray(FM);
	}
	/**
	 * Values of the localRef array are joined with fm-1. The loop then repeats the replacements
	 * until the length stops changing, because one pass can expose a new pair: VM VM FM becomes VM
	 * FM after the first pass and FM only after the second.
	 */
	protected String toDynArray(char fm) {
		StringBuilder builder = new StringBuilder();
		parse(pointer, _field_type, fm, builder);
		String tmp = builder.toString();
		int length;
		do{
			length = tmp.length();
			//drop a lower-level delimiter that directly precedes a higher-level one
			tmp = tmp.replace(SMVM,  sVM);
			tmp = tmp.replace(SMFM,  sFM);
			tmp = tmp.replace(VMFM,  sFM);
		}while(length != tmp.length());
		
		// The values come from the parsed JSON, so they are already unescaped and are returned as
		// they stand.
		return tmp;
	}
	
	/**
	 * Joins one builder per parsed field with fm. With the single field here, the result is the
	 * values joined by fm-1, without the delimiter collapsing done by toDynArray.
	 */
	@Deprecated
	protected String toDynArrayXX(char fm) {
		StringBuilder builder = new StringBuilder();
		List<StringBuilder> fields = new ArrayList<StringBuilder>();
		parse(pointer, _field_type, fm, fields);		
		boolean first = true;
		for(StringBuilder field_sb : fields){
			if(!first) builder.append(fm);
			first = false;			
			builder.append(field_sb.toString());
		}		
		return builder.toString();
	}


	/**
	 * Joins each element's string value with the delimiter one level below fm, and a null array
	 * gives an empty builder. For example, with fm = FM, ["A","B"] gives A, FM-1, B.
	 */
	@SuppressWarnings("unchecked")
	private static StringBuilder parseArray(JSONArray array, FIELD_TYPE field_type, char fm){

		if(array == null) return new StringBuilder();
		fm--;
		StringBuilder sb = new StringBuilder();
		boolean first = true;

		Object value;
		for(Iterator<Object> it = array.iterator(); it.hasNext() ;) {
			if(!first) sb.append(fm);
			first = false;
			value = it.next();
			sb.append( ComplexTypeHelper.stringValue( field_type, value ) );
		}

		return sb;
	}

	/**
	 * Returns the builder at rowIdx if one exists. Otherwise it appends a new one at the end,
	 * which sits at rowIdx only when the list size equals rowIdx.
	 */
	private static StringBuilder getStringBuilder(List<StringBuilder> list, int rowIdx){
		if(list.size() > rowIdx){
			return list.get(rowIdx);
		}
		StringBuilder sb = new StringBuilder();
		list.add(sb);
		return sb;
	}


	protected static void parse(Object o,FIELD_TYPE field_type,  char fm, List<StringBuilder> list) throws JSONException{
		parse(o, field_type, fm, list, false);
	}
	/**
	 * A JSONArray is treated as a list of objects: the delimiter drops one level to separate them
	 * and parseArray drops one more for their values, all written into the list's first builder.
	 * With fm = FM, two objects are split by FM-1 and their values by FM-2. A JSONObject gets no
	 * extra level, null adds one empty builder, and any other type adds nothing.
	 */
	protected static void parse(Object o,FIELD_TYPE field_type,  char fm, List<StringBuilder> list, boolean useLocalList) throws JSONException{
		if(o == null){
			parse((JSONObject)o, field_type, fm, list);
			return;
		}
		int rowId = 0;
		JSONObject[] jObjects;
		if (o instanceof JSONArray){
			//MV GRP
			fm--;
			jObjects = new JSONObject[ ((JSONArray)o).length() ];
			for(int i = 0 ; i < jObjects.length ; i++){
				jObjects[i] = ((JSONArray)o).optJSONObject(i);
			}
		}else if(o instanceof JSONObject){
			//SV
			jObjects = new JSONObject[] { (JSONObject)o };
		}else{
			return;
		}

		int colId = 0;
		JSONArray array;
		StringBuilder sb = getStringBuilder(list, rowId);
		boolean first = true;
		for(JSONObject jObj : jObjects){
			if (!first) sb.append(fm);
			first = false;
			sb.append(parseArray(jObj.optJSONArray("localRef"), field_type, fm));
		}

		rowId++;			

	}



	/**
	 * Appends srcList entries onto destList from destStartField on, adding new entries once
	 * destList runs out. With a destination of size 2, start 1 and 3 sources, the first is
	 * appended to dest[1] and the other two are added, giving size 4.
	 */
	private static void mergeFields(List<StringBuilder> srcList, List<StringBuilder> 	destList, int destStartField)
	{
		int newFieldNb = destStartField;
		for(StringBuilder sb : srcList)
		{
			if(newFieldNb < destList.size()) //Append to the existing field
			{
				destList.get(newFieldNb).append(sb);
			}
			else
			{
				destList.add(sb);
			}
			newFieldNb++;
		}
	}

	/**
	 * Separates each object's output with fm and renders each object one level lower, so its
	 * values are joined with fm-2. A null array writes nothing.
	 */
	protected static void parse(JSONArray array, FIELD_TYPE field_type,  char fm, StringBuilder sb) throws JSONException{
		if(array == null) return;
		boolean first = true;
		int length = array.length();
		for(int i = 0 ; i < length ; i++) {
			if(!first){
				sb.append(fm);
			}
			first = false;			
			parse(array.optJSONObject(i), field_type, (char)(fm-1), sb);
		}			
	}

	/**
	 * A null object or an empty result writes nothing. Otherwise the values joined with fm-1 are
	 * appended to builder.
	 */
	protected static void parse(JSONObject array, FIELD_TYPE field_type,  char fm, StringBuilder builder) throws JSONException{
		StringBuilder sb = new StringBuilder();
		StringBuilder builder2 = new StringBuilder();
		if(array != null ){			
			//Each element of MV
			sb.setLength(0);
			sb.append(parseArray(array.optJSONArray("localRef"), field_type, fm));

			if(sb.length() > 0){
				builder.append(builder2);
				builder2.setLength(0);
				builder.append(sb);
			}
		}
	}

	/**
	 * Adds exactly one builder per call: an empty one for a null object, otherwise the values
	 * joined with fm-1.
	 */
	protected static void parse(JSONObject array, FIELD_TYPE field_type, char fm, List<StringBuilder> list) throws JSONException{
		StringBuilder sb = null;
		if(array == null){
			list.add(new StringBuilder(""));
			return;
		}

		list.add(parseArray(array.optJSONArray("localRef"), field_type, fm));
	}
}

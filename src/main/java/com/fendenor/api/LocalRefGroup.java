/*
 * Holds one group of localRef values as TFields keyed by field name. A group built from bare
 * strings stays anonymous until nameValues pairs those strings, by position, with the names in a
 * LocalRefFieldDefinition's group list. Only after that can values be read by name.
 */
package com.fendenor.api;

import com.fendenor.api.exceptions.T24CoreException;
import com.fendenor.api.exceptions.T24IllegalArgumentException;

import java.util.HashMap;
import java.util.Vector;

public class LocalRefGroup {

	protected HashMap<String, TField> values;
	private String[] anonymousValues = null;

	protected LocalRefGroup(){
		values = new HashMap<String, TField>();
	}

	public LocalRefGroup(String ... values){
		this();
		anonymousValues = values;
	}

	protected boolean isAnonymous(){
		return anonymousValues != null;
	}

	protected void nameValues(LocalRefFieldDefinition localRefDefinition){
		// Counts must match exactly. A group list A, B, C with values "1","2","3" maps A to "1", B
		// to "2" and C to "3", while two values throw.
		if(localRefDefinition.group.size() != anonymousValues.length){
			throw new T24IllegalArgumentException("Wrong number of values at construction of Group. Should be : " + localRefDefinition.group.size());
		}
		int i = 0;
		for(LocalRefFieldDefinition fieldDef : localRefDefinition.group){
			if(i < anonymousValues.length){
				addField(fieldDef.getName(), new TField(anonymousValues[i++]));
			}
		}
	}
	
	protected void addField(String field, TField value){
		values.put(field, value);
	}
	
	public TField getLocalRefField(String field){
		// Throws only for an anonymous group that has not been named yet. An unknown name returns
		// null.
		if(values.size() == 0 && anonymousValues != null){
			throw new T24CoreException("Cannot access fields by name on anonymours group. Consider creating the group with <record>.createLocalRefGroup(...)");
		}
		return values.get(field);
	}
	
	/**
	 * Returns a copy of the names in HashMap order, not in construction order.
	 */
	public Vector<String> getLocRefNames(){
		Vector<String> v = new Vector<String>();
		v.addAll(values.keySet());
		return v;		
	}
}

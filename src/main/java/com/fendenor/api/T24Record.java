package com.fendenor.api;

import com.fendenor.api.exceptions.T24IllegalArgumentException;
import com.fendenor.tafj.api.client.TAFJRuntime;
import com.fendenor.tafj.common.LogicalToPhysicalHandler;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class of all the Record available on this toolkit.
 */
public abstract class T24Record extends T24TypesAbstractConvertible { 
	protected JSONObject pointer = null;
	protected final TAFJRuntime runtime;
	@Deprecated
	private Vector<String> _vLocRefs = null;
	private Vector<LocalRefFieldDefinition> _vLocRefFields = null;
	
	public T24Record() {
		this.runtime=null;
	}
	
	public T24Record(TAFJRuntime runtime) {
		this.runtime=runtime;
	}
	
	/**
	 * The stored object decides the state: a Vector is taken as ready-made local reference
	 * definitions, a runtime allows them to be loaded later, and anything else leaves both unset.
	 */
	public T24Record(TStructure tStructure) {
		Object storedObject = T24TypesConvertibleHelper.getStoredObject(tStructure);
		if(storedObject instanceof Vector) {
			this.runtime=null;
			this._vLocRefFields = (Vector) storedObject;
		} else if(storedObject instanceof TAFJRuntime) {
			this.runtime=(TAFJRuntime) storedObject;
		} else {
			this.runtime = null;
		}
	}
	
	
    protected static String physicalToLogical(int[][] transformation, String record) {
    	return LogicalToPhysicalHandler.physicalToLogical(transformation, record);
    }
    
    protected static String logicalToPhysical(int[][] transformation, String record) {
    	return LogicalToPhysicalHandler.logicalToPhysical(transformation, record);
    }
    
    
	protected void setPointer(JSONObject pointer) {
		this.pointer=pointer;
	}
	
	protected abstract String _getTableName();
	
	protected String _getLocRefKey() {
		return _getTableName();
	}
	
	protected void _setLocRefNames(Vector<String> vLocRefs) {
		this._vLocRefs=vLocRefs;
	}
	
	/**
	 * @return the list of existing local reference names  on this record. 
	 */
	public Vector<String> getLocRefNames() {
		initLocRefFields();
		return _vLocRefs;
	}
	
	/**
	 * @return the list of existing local reference fields  on this record. 
	 */
	protected Vector<LocalRefFieldDefinition> initLocRefFields() {
		// Local reference definitions are loaded once; without a runtime the list stays empty, so
		// every name lookup on such a record fails.
		if(this._vLocRefFields==null) {
			if(this.runtime==null) {
				this._vLocRefFields = new Vector<LocalRefFieldDefinition>();
			} else {
				this._vLocRefFields = LocalRefCache.getLocalRefs(this.runtime, this._getLocRefKey());				
			}
		}
		// The name list flattens groups, which lets one group contribute several names, each with
		// its own position in the LocalRef array.
		if(_vLocRefs == null) {
			_vLocRefs = new Vector<String>();
			for (LocalRefFieldDefinition fld : this._vLocRefFields) {
				if(fld.isGroup()) {
					for (LocalRefFieldDefinition grpFld : fld.group) {
						_vLocRefs.add(grpFld.getName());
					}
				} else {
					_vLocRefs.add(fld.getName());
				}
			}
		}
		return _vLocRefFields;
	}
	/**
	 * Returns null when the backing array cannot be obtained; otherwise each definition is pointed
	 * at the JSON object at its own index.
	 */
	protected  Vector<LocalRefFieldDefinition> getLocRefFields() {
		Vector<LocalRefFieldDefinition> result = this.initLocRefFields();
		int pos = 0;
		for (LocalRefFieldDefinition locRefDef : result) {
			JSONArray localRefs = this.getAndInitLocRefArray(pos);
			if (localRefs == null) {
				return null;
			}
			LocalRefHelper.setPointer(locRefDef, localRefs.optJSONObject(pos));
			pos++;
		}

		return result;
	}

	protected LocalRefClass getLocalRef(int pos) {
		JSONArray localRefs = this.getAndInitLocRefArray(pos);
		if (localRefs == null) {
			return null;
		}
		JSONObject inner = localRefs.optJSONObject(pos);
		LocalRefClass localRef = new LocalRefClass();
		LocalRefHelper.setPointer(localRef, inner);
		T24TypesConvertibleHelper.setIsUnmodifiable(localRef, this.__isUnmodifiable());
		return localRef;
	}
	
	/**
	 * Negative positions are ignored without any error.
	 */
	protected void setLocalRef(int pos, LocalRefClass localRef) {
    	checkModifiable();
    	if(pos >= 0)		    	
    		getAndInitLocRefArray(pos).put(pos, T24TypesConvertibleHelper.asJSONObject(localRef));
	}

    /**
     * @param strLocRef the local ref field name.
     * @return true if the field is declared as a group, false otherwise or if it is not found.
     */
    public boolean isLocalRefGroup(String strLocRef) {
    	// Any exception, including an unknown name, is reported as false rather than passed on.
    	try {
	    	LocalRefFieldDefinition fld = this.getLocalRefFieldReference(strLocRef);
	    	return fld.isGroup();
    	} catch (Exception e) {
    		return false;    		
    	}    
    }

    
    /**
     * @param strLocRef the field name to search
     * @return a Local ref field; throws T24IllegalArgumentException if the field name is not found.
     */
    @Deprecated 
    public LocalRefClass getLocalRef(String strLocRef) {
    	LocalRefFieldDefinition fld = this.getLocalRefFieldReference(strLocRef);

    	int pos = this.indexOfField(fld);
    	if(pos>=0) {
    		return this.getLocalRef(pos);
    	}
    	throw new T24IllegalArgumentException  ("'"+fld.getName()+"' is not a valid Local Referrence. (See LOCAL.REF.TABLE)");

    }
    
    /**
     * @param strLocRef  the field name to search.
     * @return The LocalRef TField
     */
    public TField getLocalRefField(String strLocRef) {
    	LocalRefFieldDefinition fld = this.getLocalRefFieldReference(strLocRef);
        // A non-group field keeps its value at index 0; when it is missing, an empty TField is
        // stored there so later reads return the same object.
        List<TField> fieldList = this.getLocalRef(fld).get();
        if (fieldList.size()>0) {
        	return fieldList.get(0);
        }
        
        TField res = new TField();
        res.setIsUnmodifiable(this.__isUnmodifiable());
        this.getLocalRef(fld).setWithoutCheckModifiable(res, 0);    
    
    	return res;

    }
    

    private LocalRefClass getLocalRef(LocalRefFieldDefinition fld) {
    	if(fld.isGroup()) {
    		throw new T24IllegalArgumentException  ("'"+fld.getName()+"' is a group. Please use getLocalRefGroup instead.");
    	}
    	
    	int pos = this.indexOfField(fld);
    	if(pos>=0) {
    		return this.getLocalRef(pos);
    	}
    	throw new T24IllegalArgumentException  ("'"+fld.getName()+"' is not a valid Local Referrence. (See LOCAL.REF.TABLE)");

    }
    
    /**
     * Relies on _vLocRefs being filled already; each caller first runs getLocalRefFieldReference,
     * which initialises it.
     */
    private int indexOfField(LocalRefFieldDefinition fld) {
    	return this._vLocRefs.indexOf(fld.getName());
    }
    private LocalRefClass _intGetLoclRef(LocalRefFieldDefinition fld) {
    	Vector fields = this.getLocRefNames();
    	int pos = fields.indexOf(fld.getName());
    	if (pos >= 0) {
			return this.getLocalRef(pos);
		}
    	throw new T24IllegalArgumentException  ("'"+fld.getName()+"' is not a valid Local Referrence. (See LOCAL.REF.TABLE)");
    }

    @Deprecated
	protected void setLocalRef(String localRefName, LocalRefClass localRef) {
    	LocalRefFieldDefinition fld = this.getLocalRefFieldReference(localRefName);
    	setLocalRef(fld,localRef);
    }

    protected void setLocalRef(LocalRefFieldDefinition fld,  LocalRefClass localRef) {
    	if(fld.isGroup()) {
    		throw new T24IllegalArgumentException  ("'"+fld.getName()+"' is a Group. you must use the getLocalRefGroup and then update the fields.");
    	}
    	
    	this.checkModifiable();
    	Vector fields = this.getLocRefFields();
    	int pos = this.indexOfField(fld);
    	if (pos >= 0) {
    		this.setLocalRef(pos, localRef);
    		return;
    	}
    	throw new T24IllegalArgumentException  ("'"+fld.getName()+"' is not a valid Local Referrence. (See LOCAL.REF.TABLE)");
    }    
    
    /**
     * The search covers top-level definitions only, so a name that exists only inside a group
     * throws here.
     */
    private LocalRefFieldDefinition getLocalRefFieldReference(String strLocRef) {
    	for (LocalRefFieldDefinition fld : this.initLocRefFields()) {
			if(fld.getName().equals(strLocRef)) {
				return fld;
			}
		}
    	throw new T24IllegalArgumentException  ("Field '"+strLocRef+"' doesn't exists as Local references."); 
    	
    }
    
	/**
	 * create and add a new Local reference group.
	 * @param grpName the group field name
	 * @return the new group
	 */
    @Deprecated 
	protected LocalRefGroup addLocalRefGroup(String grpName) {
    	LocalRefFieldDefinition grpFld = getLocalRefFieldReference(grpName);
    	return this.addLocalRefGroup(grpFld);
    }
    
	/**
	 * create and add a new Local reference group.
	 * @param fld the group field
	 * @return the new group
	 */
	protected LocalRefGroup addLocalRefGroup(LocalRefFieldDefinition fld) {
		LocalRefGroup grp = null;
		if(fld.isGroup()) {
			grp = new LocalRefGroup();
			// Each member of the group gets one new empty value, so the members' value lists grow
			// together and stay aligned by index.
			for (LocalRefFieldDefinition grpFld : fld.group) {
				TField f = new TField();
				this._intGetLoclRef(grpFld).add(f);
				grp.values.put(grpFld.getName(), f);
						
			}			
		}else {
			throw new T24IllegalArgumentException  ("The Local reference '"+fld.getName()+"' is not a group.");
		}
		return grp;
	}
	
	/**
	 * insert a new local reference group
	 * @param fld the group field.
	 * @param index the insert position
	 * @return the new group
	 */
	protected LocalRefGroup insertLocalRefGroup(LocalRefFieldDefinition fld, int index) {
		LocalRefGroup grp = null;
		if(fld.isGroup()) {
			grp = new LocalRefGroup();
			for (LocalRefFieldDefinition grpFld : fld.group) {
				TField f = new TField();
				this._intGetLoclRef(grpFld).insert(f, index);
				grp.values.put(grpFld.getName(), f);
						
			}			
		}else {
			throw new T24IllegalArgumentException  ("The Local reference '"+fld.getName()+"' is not a group.");
		}
		return grp;
	}

	
	/**
	 * Insert a group of Local reference field. <br/>
	 * this group can be initialized by the function createLocalRefGroup<br/>
	 * @param grp the group to insert
	 * @param index the insert position
	 * @return the inserted group
	 */
	protected LocalRefGroup _intInsertLocalRefGroup(LocalRefGroup grp, int index) {
		TField f;
		Vector<String> fields = grp.getLocRefNames();
		
		for (String grpFldName : fields) {
			f = new TField();
			// Member names that are not defined on this record are skipped without any error.
			int pos = this.getLocRefNames().indexOf(grpFldName);
			if(pos >= 0) {
				this.getLocalRef(pos).insert(grp.getLocalRefField(grpFldName), index);
			}
					
		}			
		return grp;
	}

		
	/**
	 *  insert a new Local reference group.
	 * @param grpName the group field name
	 * @param index insert position
	 * @return the new group
	 */
    @Deprecated 
	protected LocalRefGroup insertLocalRefGroup(String grpName, int index) {
    	LocalRefFieldDefinition grpFld = getLocalRefFieldReference(grpName);
    	return this.insertLocalRefGroup(grpFld, index);
    }
	

	
	
	
	/**
	 * delete a group
	 * @param grpName the group field name
	 * @param index the position of the group to remove
	 */
    @Deprecated 
	protected void removeLocalRefGroup(String grpName, int index) {
    	LocalRefFieldDefinition grpFld = getLocalRefFieldReference(grpName);
    	this.removeLocalRefGroup(grpFld, index);
    }
	
	protected void removeLocalRefGroup(LocalRefFieldDefinition fld, int index) {
		LocalRefGroup grp = new LocalRefGroup();
		TField f;
		// Removes the same index from every member, which keeps the groups aligned; the index
		// bounds are not checked here.
		for (LocalRefFieldDefinition grpFld : fld.group) {
			f = new TField();
			this._intGetLoclRef(grpFld).remove(index);
		}			
	}
	
	/**
	 * @param strLocRefGroupField field name of the group
	 * @return list of LocalRefGroup
	 */
	public LocalRefList getLocalRefGroups(String strLocRefGroupField)  {		
		LocalRefFieldDefinition grpFld = getLocalRefFieldReference(strLocRefGroupField);
		return this.getLocalRefGroups(grpFld);
	}
	
	/**
	 * helper function to the getter and setter template
	 * @param fld the group field
	 * @return the list of LocalRefGroup on this field
	 * @throws T24IllegalArgumentException if the field is not a group
	 */
	private LocalRefList getLocalRefGroups(LocalRefFieldDefinition fld) throws T24IllegalArgumentException {
		if(fld.isGroup()) {
			LocalRefList res = new LocalRefList(this, fld);
			// parse the list
			for (LocalRefFieldDefinition grpFld : fld.group) {
				// get the group attribute content - for example TAX.CODE, BJ.TAX
				List<TField> fieldList = this._intGetLoclRef(grpFld).get();
				
				// Group i is built from the i-th value of every member; a member with fewer values
				// simply leaves that group without its field.
				for (int i = 0; i < fieldList.size(); i++) {
					TField f = fieldList.get(i);
					LocalRefGroup grp = null; 
					// add group on the result position if not exists
					if (i >= res.size()) {
						grp = new LocalRefGroup();
						res._inner_add(grp);
					}else {
						grp = res.get(i);
					}
					// add the field in on group
					grp.addField(grpFld.getName(), f);
				}
				
			}
			return res;
			
		} else{
			throw new T24IllegalArgumentException("Field '" + fld.getName() + "' is not a Local reference group.");
		}
	}
	/**
	 * @param strLocRefGroupField the field name of the group 
	 * @return a new group with an empty field for each group member
	 */
	public LocalRefGroup createLocalRefGroup(String strLocRefGroupField) {
		LocalRefFieldDefinition fld = getLocalRefFieldReference(strLocRefGroupField);
		if (fld.isGroup()) {
			
			LocalRefGroup grp = new LocalRefGroup();
			// add the field in on group
			for (LocalRefFieldDefinition grpFld : fld.group) {
				TField f = new TField();
				grp.addField(grpFld.getName(), f);		
			}
			return grp;
		}
		throw new T24IllegalArgumentException("Field '" + fld.getName() + "' is not a Local reference group.");
	}

	
	
	protected JSONArray getAndInitLocRefArray(int pos) {
		// Fails when no pointer has been set, because the record's JSON backs every local
		// reference read and write.
		JSONArray localRefs = this.pointer.optJSONArray("LocalRef");
		if (this._vLocRefFields == null) {
			this._vLocRefFields = initLocRefFields();
		}
		// When pos is below the number of known local reference names, it is raised to that count,
		// so the array is padded to hold every defined slot and not only up to pos.
		if (this._vLocRefs != null && this._vLocRefs.size() > pos) {
			pos = this._vLocRefs.size();
		}

		// A missing "LocalRef" array is created and stored in the pointer, so even a plain read
		// adds this key to the record.
		if (localRefs == null) {
			localRefs = new JSONArray();
			this.pointer.put("LocalRef", localRefs);					
		}

		// Padding appends empty objects until the array length reaches pos, so a later
		// optJSONObject(pos) or put(pos, ...) finds a slot; for example 3 names and an empty array
		// give 3 empty objects.
		if (pos > localRefs.length()) {
			int add = pos - localRefs.length();
			for (int i = 0; i < add; i++) {
				localRefs.put(new JSONObject());
			}
		} 
		return localRefs;
	}
    
	/**
	 * @return Validation response containing the  override statut.
	 */
	public TValidationResponse getValidationResponse() {
		TValidationResponse res = new TValidationResponse();
		res.populateWith(this);
		return res;
	}

	
	protected abstract void setFieldType(T24TypesConvertibleHelper.FIELD_TYPE type);

    private static StringBuilder parseArray(JSONArray list,T24TypesConvertibleHelper.FIELD_TYPE type, char sepDepth) {
    	if(list == null) {
    		return new StringBuilder();
    	}
    	// The separator is one character below sepDepth, so nested levels are joined by
    	// successively lower mark characters.
    	char sep = (char) (sepDepth-1);
    	
    	StringBuilder res = new StringBuilder();
    	boolean bFirst=true;
    	for (Object o : list) {
    		if(!bFirst) {
    			res.append(sep);
    		}
			res.append(ComplexTypeHelper.stringValue(type,o));
    		bFirst=false;
		}
    	return res;
    }

	protected static int getNbAuditorFields() {
		return 0;
	}

}

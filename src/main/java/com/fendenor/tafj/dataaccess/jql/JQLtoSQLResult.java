/*
 * Collects what a JQL-to-SQL conversion produces in a property table and a set of fields.
 * Properties are written through setProperty and read back with typed getters that turn a missing
 * key into null, false or 0. Multi-value columns are kept in insertion order, each tagged with its
 * position in the query string.
 */
package com.fendenor.tafj.dataaccess.jql;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.jql.jQLColumn;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Result of a JQL to SQL conversion: a set of named properties, the JQL values
 * and the multi-value columns found in the query.
 */
public class JQLtoSQLResult {
	
    /**
     * Hashtable rejects null keys and values, which is why setProperty drops null values before
     * putting.
     */
    Hashtable<String, Object> _prop = new Hashtable<String, Object>(20);
    
	public String JQLStatement = null;
	public Vector <String> JQLValue = new Vector<String>(); 
	public int verbCode = 0;
    private ArrayList<jQLColumn> multiValueColumns = new ArrayList<jQLColumn>();
    private String sqlServerBindString = null;
    private jSession session = null;
    private Integer numLocalRefColumns = 0;
    
	public Integer getNumLocalRefColumns() {
		return numLocalRefColumns;
	}
	public void setNumLocalRefColumns(Integer numLocalRefColumns) {
		this.numLocalRefColumns = numLocalRefColumns;
	}
	public jSession getSession() {
		return session;
	}
	public void setSession(jSession session) {
		this.session = session;
	}
	public void removeProperty(String key) {
    	_prop.remove(key);
    }
    public void setProperty(String key, Object prop) {
    	// A null value is ignored rather than stored, so any existing entry under the key stays in
    	// place.
    	if (prop == null) return;
    	_prop.put(key, prop);
    }
    public Object getProperty(String key) {
    	return _prop.get(key);
    }
    public String getPropertyS(String key) {
    	// A stored value that is not a String makes this cast throw ClassCastException.
    	return (String) _prop.get(key);
    }
    public boolean getPropertyB(String key) {
    	Object ret = _prop.get(key);
    	// A missing key reads as false, while a non-Boolean value makes the cast throw.
    	if (ret == null) return false;
    	else return ((Boolean)ret).booleanValue();
    }
    public int getPropertyI(String key) {
    	Object ret = _prop.get(key);
    	// A missing key reads as 0, while a non-Integer value makes the cast throw.
    	if (ret == null) return 0;
    	else return ((Integer)ret).intValue();
    }
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	// Lists one "key : value" line per property, in the Hashtable's unspecified key order.
    	Enumeration<String> keys = _prop.keys();
    	while(keys.hasMoreElements()) {
    		String key = keys.nextElement();
    		sb.append(key).append(" : ").append(_prop.get(key)).append("\n");
    	}
    	return sb.toString();
    }
	public void addMultiValueColumn(jQLColumn jQLColumn, int positionInQueryString) {
		// The position is written onto the caller's column object itself before it is stored.
		jQLColumn.setPositionInQueryString(positionInQueryString);
		this.multiValueColumns.add(jQLColumn);			
	}
	public jQLColumn getMultiValueColumn(int index) {
		// The index follows insertion order, so an index outside the list throws
		// IndexOutOfBoundsException.
		return this.multiValueColumns.get(index);
	}
	
	public void setSqlServerBindString(String sqlServerBindString) {
		this.sqlServerBindString = sqlServerBindString;
	}
	
	public String getSqlServerBindString() {
		return sqlServerBindString;
	}
}

/*
 * ArrayList of field definitions that rejects a second field with the same name, plus a stored
 * join-table flag.
 */
package com.fendenor.tafj.dataaccess.view;

import java.util.ArrayList;

public class FieldList extends ArrayList<FieldInfo> {

	private static final long serialVersionUID = -3082138417360501278L;
	private boolean isJoinTable=false;
	
	public FieldList( int capacity ){
		super( capacity );		
	}
	
	public FieldList(){
		super();		
	}
	
	public synchronized boolean add(FieldInfo fi) {
		// Duplicates are found by FieldInfo.equals, that is by field name; addAll and the other
		// inherited inserts skip this check.
		if ( super.contains(fi) )
			throw new RuntimeException("Duplicate field definition : '" + fi.fieldName + "'" );

		return super.add(fi);
	}

	/**
	 * @return the isJoinTable
	 */
	public boolean isJoinTable() {
		return isJoinTable;
	}

	/**
	 * @param isJoinTable the isJoinTable to set
	 */
	public void setJoinTable(boolean isJoinTable) {
		this.isJoinTable = isJoinTable;
	}
	
}

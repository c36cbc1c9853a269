/*
 * Keeps include references in the order they are added.
 */
package com.fendenor.tafj.basic.intern;

import java.io.Serializable;
import java.util.Vector;

public class InsertList extends Vector<InsertData> implements Comparable<Object>, Serializable{

	private static final long serialVersionUID = 2448160866035659260L;
	
	public InsertList()
	{
		super();
	}
	
	
	public void addInsert(InsertData w)
	{
		super.add(w);
	}
	
	
	public void addInsert(String nameSrc, int line, int columnL, String name, boolean isBad, boolean warningInsert)
	{
		// A trailing ".b" is cut from the name, so "A.INSERT.b" is stored as "A.INSERT"; a null
		// name passes through unchanged.
		if (name != null && name.endsWith(".b") )
		{
			name = name.substring(0, name.length() - 2);
		}
		super.add(new InsertData(nameSrc, line, columnL, name, isBad, warningInsert));
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) throws ClassCastException{
		// Vector's toString lists every element, so lists are ordered by the bracketed names of
		// their contents.
		return this.toString().compareTo(o.toString());
	}

}

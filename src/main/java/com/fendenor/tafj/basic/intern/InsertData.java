/*
 * Holds one include reference found in a source: the file and position where it appears, the
 * included name, and two flags that the caller supplies. InsertList creates these objects.
 * Printing, sorting and outline display use only the name.
 */
package com.fendenor.tafj.basic.intern;

import java.io.Serializable;

public class InsertData implements Comparable<Object>, Serializable{

	private static final long serialVersionUID = -6110765055067324665L;
	
	public String nameFile;
	public String nameInsert;
	public int line;
	public int column;
	public boolean isBad;
	public boolean warningInsert; 
	

	public InsertData(String nameSrc, int line, int columnL, String name, boolean isBad, boolean warningInsert)
	{
		super();
		this.nameFile = "";
		this.nameInsert = "";
		this.isBad = false;
		this.warningInsert = false;
		this.nameFile = nameSrc;
		this.nameInsert = name;
		this.line = line;
		this.column = columnL;
		this.isBad = isBad;
		this.warningInsert = warningInsert;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() 
	{
		StringBuilder str = new StringBuilder();
		str.append("[");
		str.append(this.nameInsert);
		str.append("]");
		return str.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) throws ClassCastException{
		// Compares the bracketed names, so two inserts with the same name compare equal whatever
		// their positions.
		return this.toString().compareTo(o.toString());
	}


	public String getNameInsert()
	{
		return nameInsert;
	}


	public String getOutline() {
		return this.nameInsert;
	}
}

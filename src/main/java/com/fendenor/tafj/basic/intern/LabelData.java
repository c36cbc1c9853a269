/*
 * Records one label: its definition position, set by setlabelDefine, and in the inherited Vector
 * one WhereData per use, added by addLabelUsed. LabelList keeps one instance per label name,
 * created either by a definition or by a use that comes before it. isInit then tells whether a
 * definition has been seen, and isUsed whether any use has.
 */
package com.fendenor.tafj.basic.intern;

import java.io.Serializable;
import java.util.Vector;

public class LabelData extends Vector<WhereData> implements Comparable<Object>, Serializable {

	private static final long serialVersionUID = 5056194727994409067L;

	public String nameFile;
	public String nameLabel;
	public int line;
	public int column;
	public boolean isInit;
	public boolean isUsed;
	public boolean isBad;
	
	private String description;


	/**
	 *	Constructeur sans parametre
	 */
	public LabelData() 
	{
		super();
		this.nameFile = "";
		this.nameLabel = "";
		this.line = 0;
		this.column = 0;
		this.isInit = false;
		this.isUsed = false;
		this.isBad = false;
	}



	/**
	 * @param nameSrc
	 */
	public void setlabelDefine(String nameSrc, int line, int columnL, String name, boolean isBad)  
	{
		this.nameFile = nameSrc;
		// The stored name drops the trailing colon so that a definition "LOOP:" matches uses
		// written as "LOOP"; LabelList keys its table the same way.
		nameLabel = checkNameLabel( name );
		this.line = line;
		this.column = columnL;
		this.isBad = isBad;
		this.isInit = true;
	}

	
	/**
	 * @param nameSrc
	 * @param line
	 * @param columnL
	 */
	public void addLabelUsed(String nameSrc, int line, int columnL, String label)
	{
		super.add(new WhereData(nameSrc, line, columnL, label));
		this.isUsed = true;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() 
	{
		StringBuilder str = new StringBuilder();
		str.append("[");
		str.append(this.nameLabel);
		str.append("]");
		return str.toString();
	}

	/**
	 * Get description
	 */
	public String getDescription() {
		return description;
	}

	
	/**
	 * @param description
	 */
	public void setDescription(String description) {
		// A null description is stored as an empty string, so isDescriptionSet turns true after
		// any call to this setter.
		if ( description == null ) {
			description = "";
		}
		this.description = description;
	}


	public boolean isDescriptionSet() {
		return description != null;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) throws ClassCastException{
		return this.toString().compareTo(o.toString());
	}


	/**
	 *	Change to label without ":" at the end
	 */
	public static String checkNameLabel(String label)  
	{
		String name = label;
		// Only one colon is removed, so "A::" becomes "A:"; a null label throws
		// NullPointerException.
		if (label.endsWith(":"))
		{
			name = label.substring(0, label.length()-1);
		}
		return name;
	}

	public String getOutline() {
		return this.nameLabel;
	}

}

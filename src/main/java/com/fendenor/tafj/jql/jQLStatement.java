/*
 * Holds the options and parse trees of one jQL statement in public fields: index and select-list
 * flags, sample values, list numbers, and ANTLR AST roots for the iid, select, when and sort
 * parts.
 */
package com.fendenor.tafj.jql;

import antlr.collections.AST;

public class jQLStatement implements jQLConstants {
	
	public boolean needDefaultOutput; 
	
	public void setPropertyBool(String property) {
	}
	
	public void setPropertyString(String property, String value) {
	}

	public void setPropertyInt(String property, int value) {
	}

	public boolean NoIndexOption;
	public boolean RequireIndexOption;
	public boolean RequireSelectOption;

	public int SampleValue;
	public int SampleFreq;
	
	public int destinationList;
	public int sourceListName;
	public boolean useSelectList;	
	public boolean relationalIID;

	public AST iidAST;
	public AST selectAST;
	public AST whenAST;
	public AST sortAST;
	public int  sortSegmentCount;

	/**
	 * Fields not set here, such as SampleValue, destinationList and useSelectList, keep Java's
	 * defaults of 0 and false.
	 */
	public jQLStatement() {
		needDefaultOutput = false;
		NoIndexOption = false;
		RequireIndexOption = false;
		RequireSelectOption = false;
		iidAST = null;
		selectAST = null;
		whenAST = null;
		sortAST = null;
		sortSegmentCount = 0;
	}

}

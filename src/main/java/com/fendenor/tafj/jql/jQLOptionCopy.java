/*
 * Collects the options of a jQL COPY command. It holds boolean flags set from parser tokens by
 * setFlag, source and target dictionary choices, two integer settings and a list of string-array
 * field entries. All flags start false, and setFlag only ever sets them to true, so an instance
 * accumulates options and nothing here clears them.
 */
package com.fendenor.tafj.jql;

import java.util.Vector;

public class jQLOptionCopy {

	public boolean crt;
	public boolean deleting;
	public boolean idsup;
	public boolean newpage;
	public boolean nopage;
	public boolean numsup;
	public boolean overwriting;
	public boolean reporting;
	public boolean sqwawk;
	public boolean unicode;
	public boolean updating;
	public boolean hex;
	public boolean all;
	// DEFAULT IS LOCAL FILE
	public boolean sourceDict = false;
	public boolean targetDict = false;
	public int first;
	public int lptr;
	/**
	 * Each instance starts with its own empty Vector; the layout of each String array is decided
	 * by whoever adds it.
	 */
	public Vector<String[]> fields = new Vector<String[]>();

	/**
	 * Sets the flag that a COPY option token (a jQLParserTokenTypes type) stands for; false when
	 * the token is not one of the flags.
	 */
	public boolean setFlag(int tokenType) {
		// For example, a token of type jQLParserTokenTypes.HEX sets hex and returns true.
		// Repeating a token is harmless because the flag simply stays true, and an unmatched type
		// changes no field.
		switch (tokenType) {
		case jQLParserTokenTypes.ALL: all = true; break;
		case jQLParserTokenTypes.CRT: crt = true; break;
		case jQLParserTokenTypes.DELETING: deleting = true; break;
		case jQLParserTokenTypes.HEX: hex = true; break;
		case jQLParserTokenTypes.IDSUP: idsup = true; break;
		case jQLParserTokenTypes.NEWPAGE: newpage = true; break;
		case jQLParserTokenTypes.NOPAGE: nopage = true; break;
		case jQLParserTokenTypes.NUMSUP: numsup = true; break;
		case jQLParserTokenTypes.OVERWRITING: overwriting = true; break;
		case jQLParserTokenTypes.REPORTING: reporting = true; break;
		case jQLParserTokenTypes.SQWAWK: sqwawk = true; break;
		case jQLParserTokenTypes.UNICODE: unicode = true; break;
		case jQLParserTokenTypes.UPDATING: updating = true; break;
		default: return false;
		}
		return true;
	}
}

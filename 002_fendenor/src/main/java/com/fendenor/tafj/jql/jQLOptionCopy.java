package com.fendenor.tafj.jql;

import java.util.Vector;

/**
 * Option flags for COPY; numeric and boolean options default to 0 and false.
 */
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
	 * Each entry is an array of strings, one per field named in the command.
	 */
	public Vector<String[]> fields = new Vector<String[]>();
}

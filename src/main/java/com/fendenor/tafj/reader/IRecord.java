package com.fendenor.tafj.reader;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;

/**
 * All data file reader return record from this interface.
 * 
 */
public interface IRecord {
	
	/**
	 * Every reader returns its records through this interface, so getID is the only key available
	 * for getRecord lookups.
	 */
	public String getID();
	
	/**
	 * The delimiter decides how fields are joined in the string, jVar and XML forms.
	 */
	public String getDataToString(String delimiter);
	
	public jVar getDataTojVar(String delimiter);

	public String getDataToXML(jSession session, String delimiter);
	
	public boolean isEmpty();
	
	/**
	 * Tests only the first character of the record data.
	 */
	public boolean startsWith(char c);
}

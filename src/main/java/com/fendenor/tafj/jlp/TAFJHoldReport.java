/*
 * Declares the storage contract for held print reports: saving report text and reading it back as
 * a stream, and directory-style listing, reading, writing, creating and deleting of records, with
 * initialize, close and disconnect calls around their use.
 */
package com.fendenor.tafj.jlp;

import com.fendenor.tafj.common.dynArray.CharArray;

import java.io.InputStream;
import java.util.List;

public interface TAFJHoldReport {

    void initialize() throws Exception;

    boolean saveData(StringBuffer sbRecord, String sFileRecord);

    InputStream getData(StringBuffer sbRecord);

    void close();

	void disconnect();
	
	List<String> select(String dir);
	
	CharArray read(String dir, String recordId);
	
	int write(String dir, String recordId, String data);
	
	int createDirectory(String dir);
	
	int delete(String dir, String recordId);

}

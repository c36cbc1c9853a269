package com.fendenor.tafj.reader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Interface to use for any type of file.
 * 
 */
public interface IReader {
	
	public File getFile();
	
	public IRecord getNextRecord();
	
	public IRecord getRecord(String id);
	
	/**
	 * Declares IOException, so rewinding may have to reopen the file.
	 */
	public void reset() throws IOException;
	
	public boolean hasMoreRecord();
	
	public void close();
	/**
	 * Return number of record the file has.
	 */
	public int getCount();

	
	/**
	 * ListOfDistFile gives the member files when isDistFile reports true.
	 */
	public boolean isDistFile();
	public ArrayList <String> ListOfDistFile(); 
}

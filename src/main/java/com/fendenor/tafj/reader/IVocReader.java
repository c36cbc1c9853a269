/*
 * Declares a reader for a VOC. readVoc takes the VOC path. The other methods return the VOC items,
 * the file list, a data file or dictionary file for a file id, a single item by id, and the
 * underlying IReader.
 */
package com.fendenor.tafj.reader;

import com.fendenor.logging.facade.Logger;
import com.fendenor.tafj.reader.hash.voc.J4File;
import com.fendenor.tafj.reader.hash.voc.J4VocItem;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * Any reader that implement this interface will be able to read a VOC.
 */
public interface IVocReader {
	
	public Collection<J4VocItem> getVocItems();	
	
	public Collection<J4File> getFileList();	

	public File getJ4DataFile(String fileId) throws IOException;	
	
	public File getJ4DictFile(String fileId) throws IOException;
	
	public void setLogger(Logger logger);
	
	public IRecord getVOCItem(String itemId);
	
	public IReader getReader();
	
	public void readVoc(String vocPath, boolean byPass);
	
	public String prompt(String message, String default_value);

}

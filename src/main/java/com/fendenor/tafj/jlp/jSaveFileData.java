/*
 * Keeps held print reports and record files on the local file system. saveData appends report text
 * to a file in the configured hold directory, and can insert a left-to-right mark into Arabic text
 * that is followed by a digit. select, read, write, delete and createDirectory treat a directory
 * as a table with one file per record ID. The constructor copies the encoding, maximum read size
 * and Arabic option from system properties into static fields that every instance shares. delete
 * and createDirectory return 0 for success and 1 for failure, getData returns null, and the
 * lifecycle methods do nothing.
 */
package com.fendenor.tafj.jlp;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyPrinter;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.io.IOFile;
import com.fendenor.tafj.common.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class jSaveFileData implements TAFJHoldReport{
	
	private static int UD_MAX_SIZE = 0;
	private static String UD_ENCODING = null;
	private static boolean UD_IN_SINGLE_BYTE = false;
	private static boolean bISLAMIC_HACK =  false;
	/**
	 * Matches one or more Arabic-block characters, optional whitespace, optional no-break spaces
	 * and then a single numeric character.
	 */
	private Pattern islamicPattern = Pattern.compile("\\p{InArabic}+\\s*\\u00A0*\\p{N}");
	
	public jSaveFileData() {
		// UD File.
	    UD_ENCODING = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.encoding", "UTF-8");
	    // The comparison ignores case, so "ISO-8859-1" selects single-byte mode and "utf-16" does
	    // not.
	    UD_IN_SINGLE_BYTE = !UD_ENCODING.toUpperCase().contains("UTF");
	    UD_MAX_SIZE = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.file.maxsize", 400);	    
	    bISLAMIC_HACK = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.swap.islamic.chars.during.hold.write", false);
	}
	
	public void initialize() throws Exception {
	}	

	public boolean saveData(StringBuffer sbRecord, String sFileRecord) {
        
       boolean successfullyWritten = false;
       String directory = TAFJSystem.getInstance().getProperty("temn.tafj.printer.directory.hold", ConstantsKeyPrinter.DEFAULT_HOLD_DIR);
       String fileName = sFileRecord;
       String record = sbRecord.toString();
       String fileToWrite = directory + ConstantsOS.FILE_SEP + fileName;
       IOFile.checkDir(directory, true, jSpooler.logger);
       if (bISLAMIC_HACK)
       {
    	    // Only the first match in the record is handled, because find is called once.
    	    Matcher m = islamicPattern.matcher(record);
    	    if (m.find())
    	    {
    	    	// Insert a left-to-right mark before the last matched character
    	    	String beginning = record.substring(0, m.end()-1);
    	    	String endPattern = record.substring(m.end()-1, record.length());
    	    	String finalString = beginning + "\u200e" + endPattern;
    	    	record = finalString;
    	    }
       }
       try {
			// Append mode makes repeated saves under the same file name add to the existing
			// content. This constructor writes with the platform default charset, not UD_ENCODING.
			FileWriter fw = new FileWriter(fileToWrite, true);
			String toWrite = record;
	        fw.write(toWrite);
	        fw.close();
	        if (jSpooler.logger.isDebugEnabled())
	            jSpooler.logger.debug("Flush job in " + fileToWrite + " -> " + toWrite);
	        
	        successfullyWritten = true;
	        
	    } catch(Exception err) {
	    	// The failure is only logged, and the caller receives false.
	    	jSpooler.logger.error("Cannot write in the file : " + fileToWrite, err);
	    }
        return successfullyWritten;
    } 
	
	public void close() {
	
	}

	public void disconnect() {
	
	}

	public InputStream getData(StringBuffer sbRecord) {
		return null;
	}

	public List<String> select(String dir) {
		List recordListForPrint = new ArrayList();
				
        File f =  new File(dir);
        
        // A missing path or a plain file gives null rather than an empty list.
        if (!f.isDirectory())
            return null;
        
        // Entry names include subdirectories as well as files.
        return Arrays.asList(f.list());
	}

	@Override
	public CharArray read(String dir, String recordId) {
		
		CharArray buffer = null;
		File fFile = new File(dir, recordId);
        if (!fFile.exists()) 
        	{
        		if (jSpooler.logger.isDebugEnabled())
        			jSpooler.logger.debug("UD File doesn't exist: " + dir + " record : " + recordId);
        		return buffer;
        	}
        // The configured maximum size (400 by default) and the encoding settings from the
        // constructor are passed to the helper.
        buffer = Util.readFileInCharArray(fFile, UD_MAX_SIZE, UD_IN_SINGLE_BYTE, UD_ENCODING, false, null);
        if(buffer == null)
	        {
	    		if (jSpooler.logger.isDebugEnabled())
	    			jSpooler.logger.debug("UD File buffer null: " + dir + " record : " + recordId);
	    		return buffer;
	        }
        
        return buffer;
        
	}

	@Override
	public int write(String dir, String recordId, String data) {
		int returnValue = 0;
		File dirFile = new File(dir);
		// The directory is not created here, so writing into a missing directory returns 1 before
		// any file is touched.
		if(!dirFile.exists())
		{
			if (jSpooler.logger.isDebugEnabled())
	            jSpooler.logger.debug("UD File doesn't exist: " + dir + " record : " + data);
			return 1;
		}
		
		File f = new File(dir, recordId);
		CharArray buffer = new CharArray(data);
		
		returnValue = Util.writeFileFromCharArray(f, buffer, UD_ENCODING, true, UD_IN_SINGLE_BYTE, null);
		return returnValue;
		
	}
	
	@Override
	public int delete(String dir, String recordId) {
		File dirFileToDelete = new File(dir);
		if (jSpooler.logger.isDebugEnabled())
            jSpooler.logger.debug("Deleting UD File\\Recid: " + dir + "\\" +recordId+ " fullpath : " + dirFileToDelete.getAbsolutePath());
		
		if (dirFileToDelete.exists())
		{
			File fileToDelete = null;
			// A null record ID clears the directory by calling delete for each name that select
			// returns. The results of those calls are ignored, the directory itself is kept, and 0
			// is returned.
			if (recordId == null)
			{
				List<String> lFileList = this.select(dir);
				for (String cs : lFileList) {
					this.delete(dir, cs);
				}
				
			} else
			{
				fileToDelete = new File(dirFileToDelete,recordId);
				if (fileToDelete.exists())
				{
					fileToDelete.delete();
		    		if (jSpooler.logger.isDebugEnabled())
		    			jSpooler.logger.debug("UD File\\Recid deleted: " + dir + "\\" +recordId+  " fullpath : " + fileToDelete.getAbsolutePath());					
				} else {
		    		if (jSpooler.logger.isDebugEnabled())
		    			jSpooler.logger.debug("UD File\\Recid doesn't exist: " + dir + "\\" +recordId+  " fullpath : " + fileToDelete.getAbsolutePath());
		    		return 1;
				}
		
			}
		}
		else {
    		if (jSpooler.logger.isDebugEnabled())
    			jSpooler.logger.debug("UD File doesn't exist: " + dir +  " fullpath : " + dirFileToDelete.getAbsolutePath());
            return 1;
		}
		return 0;
		
	}

	@Override
	public int createDirectory(String dir) {
		int returnValue = 1;
		File f = new File(dir);
		// mkdirs returns false when the directory already exists, so an existing directory also
		// yields 1.
		if(f.mkdirs())
		{
			returnValue = 0;
		}
		return returnValue;		
	}
}

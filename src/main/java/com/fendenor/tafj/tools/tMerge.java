/*
 * Command-line tool that merges a source jar into a destination jar through T24Patch.mergeJars,
 * after checking that exactly two existing files were given. main initialises TAFJSystem and then
 * calls merge(), which takes the source and dest paths from the stored arguments. A second
 * merge(dirSource, dirDest) unpacks every jar of a directory into a destination directory and logs
 * entry names that more than one jar provides. backupDest chooses the folder that T24Patch backs
 * up.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.util.JarUtilities;
import com.fendenor.tafj.util.T24Patch;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

public class tMerge 
{
	private T24Patch t24Patch = new T24Patch();
	private final String[] _args;
	
	static final Logger logger = Logger.getLogger("UPDATER");

	/**
	 * Maps each jar entry name to the first jar that supplied it. It is static, so names seen in
	 * an earlier merge call are still reported as duplicates.
	 */
	private static Hashtable<String, String> classFiles = new Hashtable<String, String>();
	
	public static void main(String[] args) 
	{
		TAFJSystem.init(args, "UPDATER");
		new tMerge(args).merge();
	}
	
	public tMerge(String[] args)
	{
		this._args = args;
	}
	
	/**
	 * If dirDest is an existing file, it is treated as a jar: it is extracted into its parent
	 * folder and renamed with an _eld suffix. If the rename succeeds, the mkdirs calls in the copy
	 * loop recreate dirDest as a directory. Entries of later jars overwrite files of the same name
	 * from earlier jars, in the order listFiles returns.
	 */
	public void merge(String dirSource, String dirDest)throws Exception
{

    File srcdir = new File(dirSource);
    
    File destdir = new File(dirDest);
    
    if(!destdir.exists())
    	destdir.mkdir();
    
    if (destdir.isFile())
    {
    	new JarUtilities(destdir).Extract(destdir.getParentFile());
    	String path = destdir.getParent();
    	String oldName = destdir.getAbsolutePath();
    	File newFile = new File(path+File.separator+destdir.getName()+"_eld");
    	destdir.renameTo(newFile);
    	logger.info("Renamed "+oldName+" to "+newFile.getAbsolutePath());
    	
    }
    
    
    
    

    FileFilter jarFilter = new FileFilter()
	   	{
	    	@Override
	    	public boolean accept(File file)
	    	{
	    		return file.getName().endsWith(".jar");
	    	}
	   	};
    
    File[] files = srcdir.listFiles(jarFilter);
    for(File jFile : files)
    {
    	JarFile jarFile = null;
		try
		{
			jarFile = new JarFile(jFile.getAbsolutePath());
		}
		catch(IOException i)
		{
			i.printStackTrace();
		}

		Enumeration<JarEntry> entries = jarFile.entries();
		while(entries.hasMoreElements())
		{
		  JarEntry entry = entries.nextElement();
		  String name = entry.getName();
			if(classFiles.get(name) == null)
				classFiles.put(name, jarFile.getName());
			else
				logger.info("Name: "+name+" in "+jarFile.getName()+" appears in "+classFiles.get(name));

			try
			{
		    	InputStream from = jarFile.getInputStream(entry);
		    	
		    	String path = dirDest + File.separator + entry.getName();
		    	
		    	File toFile = new File(path);
		    	
		    	// Comparing canonical paths rejects entry names such as ../x that would land
		    	// outside dirDest. The trailing separator stops a sibling such as dest2 from
		    	// matching dest.
		    	String destPath = new File(dirDest).getCanonicalPath();
		    	if (!destPath.endsWith(File.separator))
		    		destPath = destPath + File.separator;
		    	if (!toFile.getCanonicalPath().startsWith(destPath))
		    		throw new IOException("Entry is outside of the target directory: " + name);
		    	
		    	if (entry.isDirectory())
		    	{
		    		toFile.mkdirs();
		    		from.close();
		    		continue;
		    	}
		    	toFile.getParentFile().mkdirs();
		    	FileOutputStream to = new FileOutputStream(toFile);
		    	byte[] buffer = new byte[32768];
		    	int bytesRead;
		    	while((bytesRead = from.read(buffer)) != -1)
		    	{
		    		to.write(buffer, 0, bytesRead);	
		    	}
		    	to.close();
		    	from.close();
			    logger.debug("Copied "+path);
			}
		    catch (IOException i)
			{
		    	logger.error("Failed on entry: "+entry,i);
		    	// Rethrowing ends the whole merge at the first entry that fails.
		    	throw i;
			}
		}
    }  	
    logger.info("End merge");
  }
	
	
	public void merge() 
	{
		String dest = null;
		String source = null;
		
		// Arguments are positional, source first and then dest; any other count prints usage and
		// exits with status 1.
		if (this._args.length != 2)
		{
			System.out.println("tMerge usage : ");
			System.out.println("tMerge [source] [dest]");
			System.out.println(" Where dest or source is a jar file.");
			System.out.println(" Do a zip backup of the dist file in bkup folder");
			System.out.println(" Merge source with dest file");
			System.out.println(" Preserve the patch class from the dest class.");
			System.exit(1);
		}
		int i=0;
		for(String arg : this._args)
		{
			switch(i)
			{
				case 0: source=arg; break;
				case 1: dest = arg; break;		
				
			}
			i++;
		}
		
		// Check dest
		File destF = new File(dest);
		if (!destF.exists() || !destF.isFile())
		{
			System.out.println(dest + " not exist or is not a file.");
			System.exit(1);
		}
		
		// check source
		File patchF = new File(source);
		if (!patchF.exists() || !patchF.isFile())
		{
			System.out.println(source + " not exist or is not a file.");
			System.exit(1);
		}

		// The file names are passed to mergeJars as the old and new version labels.
		String oldVersion = destF.getName();
		String newVersion = patchF.getName();
		
		boolean bRet = true;
		
	
		if ( !bRet)
			System.out.println("ERROR during the backup step. Please check the log file."); 
		else
		{
			// Merge
			System.out.println("Merging " + source +" in " + dest);
			System.out.println("This can take some time .....");
			T24Patch.Status ret =t24Patch.mergeJars(destF,patchF,oldVersion,newVersion);
			
			if ( ret != T24Patch.Status.OK)
				System.out.println("ERROR during the merge step. Please check the log file."); 
		}
		
	}

	/**
	 * For a directory, backs up the directory itself, or its parent if its path ends in lib. For a
	 * file, uses the file's folder with a trailing lib cut off: /opt/app/lib/x.jar gives
	 * /opt/app/. Returns true only when backupT24 reports OK; a missing dest prints a message and
	 * returns false.
	 */
	private boolean backupDest(File dest,String oldVersion)
	{

		T24Patch.Status ret	= T24Patch.Status.UNKNOWN;
		boolean bRet = false;
	
		if (dest.exists())
		{
			if (dest.isDirectory())
			{
				if(!dest.getAbsolutePath().endsWith("lib"))
				{
					ret=t24Patch.backupT24(dest.getAbsolutePath(),oldVersion);
				}
				else
					ret=t24Patch.backupT24(dest.getParent(),oldVersion);
			}
			else
			{
					String parentFolder = dest.getParent();
					if(parentFolder.endsWith("lib"))
					{
						int libIdx = parentFolder.lastIndexOf("lib");
						ret = t24Patch.backupT24(parentFolder.substring(0, libIdx), oldVersion);
					}
					else
						ret = t24Patch.backupT24(dest.getParent(),oldVersion);
					
			}
			
		}
		else
			System.out.println(dest.getAbsolutePath() + " does not exist.");
	

		if (ret ==  T24Patch.Status.OK) bRet = true;
		
		return bRet;
	}
}

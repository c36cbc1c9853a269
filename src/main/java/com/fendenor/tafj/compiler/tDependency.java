/*
 * Command-line dependency search over insert names, run by main as init then doIt. The first init
 * sets up TAFJSystem, the static logger and a StatusCompiler, then the two-argument init handles
 * -version and help, prepares StaticContext, parses the arguments and prints banners. Parsing
 * fills nameInsert and the -l and -f flags. doIt may add names read from a file, passes each name
 * to StatusCompiler.searchDep, then reports the compiler's counters and the elapsed time.
 */
package com.fendenor.tafj.compiler;

import com.fendenor.logging.facade.Logger;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.VersionManager;
import com.fendenor.tafj.common.constants.ConstantsCompiler;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.status.StatusCompiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;

public class tDependency
{
	/**
	 * Static so that main can still log a failure, but it stays null until the first init has run.
	 */
	private static Logger logger = null;
	
	/**
	 * Names to search, in order: command-line names first, then any lines appended by
	 * readEntriesFromFile.
	 */
	private ArrayList<String> nameInsert = new ArrayList<String>();

	private StatusCompiler _statusCompiler;
	/**
	 * Set by -l; it suppresses the banners in init and the console summary in doIt, but not the
	 * logger output.
	 */
	private boolean modeList = false;
	/**
	 * Set together with sFileName by -f; doIt reads the file only when this is true.
	 */
	private boolean filemode = false;
	private String sFileName = null;
	
	public void init(String[] args) throws Exception
	{
		
		// The logger is taken from TAFJSystem, so TAFJSystem.init must run before any logging.
		TAFJSystem.init(args, "DEPENDENCY");
		
		TAFJSystem.getInstance().checkJDK();
		
		logger = TAFJSystem.getInstance().getDefaultLogger();
		
		_statusCompiler = new StatusCompiler();
		
		// Runs after the logger is assigned, because the help branch of the overload logs each
		// usage line.
		this.init(args, 1);
		
	}
	public void init(String[] args, int mode) throws Exception
	{
		// -version and help are recognised only as the sole argument; mixed with other arguments
		// they go through parseArguments instead.
		if (args.length == 1 && args[0].equalsIgnoreCase("-version"))
		{
			VersionManager.setJarName(getClass());
			System.out.println(VersionManager.getFull());
			System.exit(0);
		}
		if (args.length == 1
			&& (args[0].equalsIgnoreCase("-h") || args[0].equalsIgnoreCase("-help") || args[0].equalsIgnoreCase("-?")))
		{
			for (int i = 0; i < ConstantsCompiler.DEPENDENCE_USAGE.length; i++)
			{
				logger.info(ConstantsCompiler.DEPENDENCE_USAGE[i]);
				System.out.println(ConstantsCompiler.DEPENDENCE_USAGE[i]);
			}
			System.exit(0);
		}
		//
		// init ressource
		//
		StaticContext.getInstance().init(mode, false, null);
		//
		// parse arg list
		//
		if( this.parseArguments(args) < 0 )
		{
			System.exit(0);
		}
		
		if( ! modeList )
		{
			printTitle();
			printEnvironement();
			printProperties();
			printArgs(args);
		}
		
	}

	private void printTitle()
	{
		//
		//	Display head message
		//
		logger.info("--------------------------------------------------------------------------------");
		logger.info("Northwind TAFJ Compiler/Runner");
		VersionManager.setJarName(getClass());
		logger.info("Version " + VersionManager.getFull());
		logger.info("Copyright (c) 2009-2018 NORTHWIND. All rights reserved");
		// The console copy is skipped when StaticContext's modeWorking is 2; the logger always
		// receives the text.
		if (StaticContext.getInstance().modeWorking != 2)
		{
			System.out.println("--------------------------------------------------------------------------------");
			System.out.println("Northwind TAFJ Compiler/Runner");
			System.out.println(VersionManager.getFull());
			System.out.println("Copyright (c) 2009-2018 NORTHWIND. All rights reserved");
		}
	}

	private void printEnvironement()
	{
		String str = "";
		//
		//	Display OS Environment
		//
		str += "--------------------------------------------------------------------------------\r\n";
		str += "Java Version = " + TAFJSystem.getInstance().getProperty("java.runtime.version") + ConstantsOS.LINE_SEP;
		str += "Java File Encoding = " + TAFJSystem.getInstance().getProperty("file.encoding") + ConstantsOS.LINE_SEP;
		str += "Java Home = " + TAFJSystem.getInstance().getProperty("java.home") + "\r\n";
		str += "Java Classpath = " + TAFJSystem.getInstance().getProperty("java.class.path") + ConstantsOS.LINE_SEP;

		str += "--------------------------------------------------------------------------------" + ConstantsOS.LINE_SEP;
		str += "User Name = " + TAFJSystem.getInstance().getProperty("user.name") + ConstantsOS.LINE_SEP;
		str += "Current Dir = " + TAFJSystem.getInstance().getProperty("user.dir") + ConstantsOS.LINE_SEP;
		str += "--------------------------------------------------------------------------------" + ConstantsOS.LINE_SEP;
		str += "OS Type = " + TAFJSystem.getInstance().getProperty("os.name") + ConstantsOS.LINE_SEP;
		str += "--------------------------------------------------------------------------------";
		logger.info(str);
		if (StaticContext.getInstance().modeWorking != 2)
			System.out.println(str);
	}

	private void printProperties()
	{
		String str 		= "";
		String strTmp 	= "";
		// Each path is passed to Util.replaceAll with a two-backslash and a one-backslash string
		// before printing.
		str 			+= "TAFJ.HOME   = "	+ Util.replaceAll(TAFJSystem.getInstance().getHome() + ConstantsOS.LINE_SEP, "\\\\", "\\");
		// Directories are joined with a trailing ';' after each, for example "a;b;".
		for (String basicDirectory : StaticContext.getInstance().pathNameBasic)
			strTmp += Util.replaceAll(basicDirectory + ";", "\\\\", "\\");

		str 			+= "BASIC"
						+ "Basic Source Dir        = "
						+ Util.replaceAll(strTmp + ConstantsOS.LINE_SEP, "\\\\", "\\");
		
		strTmp = "";
		for (String insertDirectory : StaticContext.getInstance().pathInsert)
			strTmp += Util.replaceAll(insertDirectory + ";", "\\\\", "\\");
		str 			+= "Insert Source Dir.      = "
						+ Util.replaceAll(strTmp + ConstantsOS.LINE_SEP, "\\\\", "\\");
						
		str 			+= "--------------------------------------------------------------------------------";
		logger.info(str);
		if (StaticContext.getInstance().modeWorking != 2)
			System.out.println(str);
	}

	private void printArgs(String[] args)
	{
		String str = "Arguments :";
		if (args != null)
		{
			for (int i = 0; i < args.length; i++)
			{
				str += args[i] + " ";
			}
		}
		logger.info(str);
		logger.info("--------------------------------------------------------------------------------");
		if (StaticContext.getInstance().modeWorking != 2)
		{
			System.out.println(str);
			System.out.println("--------------------------------------------------------------------------------");
		}
	}

	/**
	 * Returns the index of the option in the known option list, or 0 (help) when unknown.
	 */
	private int inArrayOptions(String arg)
	{
		String listOptions[] ={"h", "?", "help", "cf", "l", "f" };
		for( int i=0; i< listOptions.length ; i++)
		{
			if( arg.equals( listOptions[i]))
				return i;
		}
		// Unknown options map to 0, the same index as "h", so "-x" shows usage; an exact,
		// case-sensitive match is needed.
		return 0 ;
	}

	private int parseArguments(String[] args)
	{
		int 		i = 0;
		// Stays -1 until a name or -f is seen; a -1 result makes init exit.
		int 		status = -1;
		ArrayList 	nameSource = new ArrayList();

		// List Source and Insert Name
		while (i < args.length)
		{
			String arg = args[i++];
			switch (arg.charAt(0))
			{
				case '-' :
					switch(inArrayOptions(arg.substring(1)))
					{
						// Returns the current status, so "-h" alone gives -1 and exit, while "NAME
						// -h" already has status 0 and init carries on with NAME.
						case 0 :	// -h
						case 1 :	// -?
						case 2 :	//	-help
							for (int j = 0; j < ConstantsCompiler.DEPENDENCE_USAGE.length; j++)
							{
								logger.info(ConstantsCompiler.DEPENDENCE_USAGE[j]);
							}
							String[] 	arrayEntries 	= new String[0];
							return status;
							
						case 3	:		//	-cf
							// -cf takes a value, which is skipped unread by advancing past it.
							i++;
							break;
							
						case 4	:		// -l
							modeList = true;
						    break;
						    
						 case 5  	: 	// -f
						    filemode = true;
						    // The token after -f is the file name and is consumed here, so it is
						    // not treated as a search name.
						    sFileName = args[i++];
						    status = 0;
						    break;
						    
						default :

							for (int j = 0; j < ConstantsCompiler.DEPENDENCE_USAGE.length; j++)
							{
								logger.info(ConstantsCompiler.DEPENDENCE_USAGE[j]);
							}
							String[] 	array 	= new String[0];
							return status;
					    }
					    break;
					
				default :
						// A directory is rejected: usage is logged and parsing stops, with the
						// status reached so far.
						if( (new File(arg).isDirectory()))
						{
							for (int j = 0; j < ConstantsCompiler.DEPENDENCE_USAGE.length; j++)
							{
								logger.info(ConstantsCompiler.DEPENDENCE_USAGE[j]);
							}
							String[] 	tmparrayEntries 	= new String[0];
							return status;
						}
						Object tmpFileEntries = null;
					
						// Each plain argument is added as a name to search.
						nameInsert.add(arg);
						nameSource.add(arg);
						status = 0;
						
						break;
			}
		}

		String[] 	arrayEntries 	= (String[]) nameSource.toArray(new String[nameSource.size()]);
		// Reached with -1 only when no name and no -f appeared, for example "-l" alone; usage then
		// goes to stdout.
		if (status == -1)
		{
			for (int j = 0; j < ConstantsCompiler.DEPENDENCE_USAGE.length; j++)
			{
				System.out.println(ConstantsCompiler.DEPENDENCE_USAGE[j]);
			}
			String[] arrayEnt = new String[0];
			return status;
		}

		status = 0;
		return status;
	}
	
	/**
	 * Appends each line of sFileName, including blank lines, to nameInsert. Any exception is
	 * printed and swallowed, and lines read before it stay in the list.
	 */
	public void readEntriesFromFile()
	{
		 try 
	     {
	           BufferedReader in = new BufferedReader(new FileReader(sFileName));
	       
	           String line;
	           line = in.readLine();
	           while(line != null)
	           {
	        	   nameInsert.add(line);
	        	   line = in.readLine();
	           }
	      } 
		 catch (Exception ex) 
		 {
			 ex.printStackTrace();
		 } 
	}
	
	public void doIt()
	{
		long start =  System.currentTimeMillis();
		long lTime = 0;
		try
		{
			
			if( filemode )
				readEntriesFromFile();
			
			Hashtable	level;
			for (String nameIns : nameInsert)
			{
				// Each name gets its own new Hashtable, so no level map is shared between
				// searches.
				level		= new Hashtable();
				_statusCompiler.searchDep(nameIns, level);
			}
			lTime = System.currentTimeMillis() - start;
			
			// The elapsed time is split into parts. For example, lTime 3725042 gives 3725 s, so h
			// = 3725/60/60 = 1, min = 62 % 60 = 2, sec = 3725 % 60 = 5 and ms = 42.
			long 		h 	= lTime / 1000 / 60 / 60;
			long 		min = lTime / 1000 / 60;
			
			min =  min % 60; 
			long 		sec	= lTime / 1000 % 60;
			long 		ms 	= lTime % 1000;
			  
			logger.info("--------------------------------------------------------------------------------");
			// The counters come from the shared StatusCompiler, so they total all searches in the
			// loop above.
			logger.info("Files scanned     : " + _statusCompiler.getNbSacnned());
			logger.info("Files with insert : " + _statusCompiler.getNbBasic());
			logger.info("--------------------------------------------------------------------------------");
			logger.info("Total Time       : " + h + " [h] " + min + " [min] " + sec + " [sec] " + ms + " [ms] ");
			logger.info("================================================================================");
			if( ! modeList )
			{
				System.out.println("--------------------------------------------------------------------------------");
				System.out.println("No.insert files to search : " + nameInsert.size());
				System.out.println("Files scanned             : " + _statusCompiler.getNbSacnned());
				System.out.println("Files with insert         : " + _statusCompiler.getNbBasic());
				System.out.println("--------------------------------------------------------------------------------");
				System.out.println("Total Time                 : " + h
					+ " [h] "
					+ min
					+ " [min] "
					+ sec
					+ " [sec] "
					+ ms
					+ " [ms] ");
				System.out.println("================================================================================");
			}
		}
		catch (Exception e)
		{
			// A failure in a search ends the loop; it is logged and printed, and doIt returns
			// normally without the summary.
			logger.error(e.getMessage()); 
			e.printStackTrace();
		}
	}
	public static void main(String[] args)
	{
		tDependency dep = new tDependency();
		try
		{
			dep.init(args);
			dep.doIt();
		}
		catch(Exception e)
		{
			// The logger may still be null if TAFJSystem.init or checkJDK threw before it was
			// assigned.
			if (logger != null)
				logger.error("Error while executing tDependency",e);
			e.printStackTrace();
		}
	}	
}

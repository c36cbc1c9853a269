/*
 * Prints a report of when each routine listed in a change set was compiled. The arguments are an
 * optional "-cf <config>" followed by "-cs <id>". readFile reinitialises the runtime with that
 * configuration and reads "<id>.txt" from the ChangeSet folder under the log directory.
 * extractRoutines turns its entries into routine names, and dotShow loads each routine's class and
 * calls its getCompileInfo method through reflection. Each routine gets one row, marked [OK] or
 * [FAILURE].
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.io.IOFile;
import com.fendenor.tafj.common.util.BasicConvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class tCheckChangeSet
{
	String changeSetID = null;
	/**
	 * extractRoutines appends to this list and returns it.
	 */
	List<String> routines = new ArrayList<String>();
	String propsFile = null;

	public static void main( String[] args )
	{
		// Initialising without arguments lets the constructor ask TAFJSystem for the default
		// configuration file; readFile later reinitialises with the chosen one.
		TAFJSystem.init(null, "RUNTIME");
		tCheckChangeSet tcch = new tCheckChangeSet(args);
		tcch.generateReport();
	}

	/**
	 * i steps through args: an optional "-cf" pair first, then the "-cs" pair. If "-cs" is absent,
	 * changeSetID stays null and readFile's general catch reports the read failure.
	 */
	public tCheckChangeSet( String[] args )
	{
		int i = 0;
		if (args != null)
		{
			if (args[i].equals("-cf"))
			{
				i++;
				// The suffix is removed, so "tafj.properties" becomes "tafj" before it is passed
				// back as "-cf".
				if (args[i].endsWith(".properties"))
					propsFile = args[i].substring(0, args[i].indexOf(".properties"));
				else
					propsFile = args[i];

				i++;
			}
			else
			{
				try
				{
					propsFile = TAFJSystem.getInstance().getDefaultConfigFile().getName();
				}
				catch (Exception e)
				{
					System.out.println("Unable to get default Config file. Please pass -cf option");
				}
			}
			if (args[i].equals("-cs"))
			{
				i++;
				changeSetID = String.valueOf(args[i]);
			}
		}
	}

	private void generateReport()
	{
		// readFile returns null after printing its own message, and then no report is printed.
		StringBuilder routinesStr = readFile();
		if (routinesStr != null)
		{
			routines = extractRoutines(routinesStr);
			dotShow();
		}
	}

	private void dotShow()
	{

		// The routine name is left-aligned in 30 characters; the date and status are right-aligned
		// in 50 and 40.
		System.out.format("%-30s%50s%40s","Routine Name","Compiled On", "STATUS");
		System.out.println();
		for (String routineName : routines)
		{
			// The class name is the configured package (default "com.fendenor.t24") followed by
			// the converted form of the routine name with ".cl" added.
			String rName = TAFJSystem.getInstance().getProperty("temn.tafj.package", "com.fendenor.t24") + "." + BasicConvert.convertName(routineName + ".cl");

			try
			{
				Class cls = TAFJSystem.getInstance().loadClass(rName);

				if (cls != null)
				{
					// An instance is created only to call getCompileInfo. Any failure while
					// loading, creating or invoking falls to the catch, and that row shows
					// [FAILURE].
					Object o = cls.newInstance();
					Method meth = cls.getMethod("getCompileInfo", (Class[]) null);
					String ver = (String) meth.invoke(o, (Object[]) null);

					// The compile info is tab-separated and its second token is the date shown. If
					// it has fewer tokens, nextToken throws and the row shows [FAILURE].
					StringTokenizer strTok = new StringTokenizer(ver, "\t");
					strTok.nextToken();
					String dateTime = strTok.nextToken();

					if (ver != null)
					{
						System.out.format("%-30s%50s%40s",routineName,dateTime, "[OK]");
						System.out.println();
					}
					else
					{
						System.out.format("%-30s%50s%40s",routineName,"---", "[FAILURE]");
						System.out.println();
					}
				}
				else
				{
					System.out.format("%-30s%50s%40s",routineName,"---", "[FAILURE]");
					System.out.println();
				}

			}
			catch (Exception e)
			{
				System.out.format("%-30s%50s%40s",routineName,"---", "[FAILURE]");
				System.out.println();
			}
		}
	}

	private StringBuilder readFile()
	{
		StringBuilder routinesStr = new StringBuilder();
		String[] parameters = new String[] { "-cf", propsFile };
		// System properties are cleared before reinitialising, so the log directory comes from the
		// chosen configuration.
		TAFJSystem.getInstance().cleanSystemProperties(true);
		TAFJSystem.init(parameters, "RUNTIME");
		String logdir = TAFJSystem.getInstance().getLogDirectory().getPath();

		try
		{
			// The change set is read from "<logdir>/ChangeSet/<id>.txt".
			File str = new File(new File(logdir, "ChangeSet"), changeSetID.concat(".txt"));

			routinesStr = IOFile.readInputStream(new FileInputStream(str));

		}
		catch (FileNotFoundException e)
		{
			System.out.println("ChangetSet file not found");
			return null;
		}
		catch (IOException e)
		{
			System.out.println("Unable to read contents of ChangetSet file");
			return null;
		}
		catch(Exception e)
		{
			System.out.println("Unable to read contents of ChangetSet file");
			return null;
		}

		return routinesStr;
	}

	private List<String> extractRoutines( StringBuilder routinesStr )
	{

		String rStr = routinesStr.toString();
		// readInputStream ends every line with '\n', so line ends separate entries too
		StringTokenizer strTok = new StringTokenizer(rStr, ";\r\n");
		while (strTok.hasMoreTokens())
		{
			String routineName = strTok.nextToken();
			// Entries are separated by ";" or line ends. A ".b" suffix is removed, and ".component"
			// entries are renamed, so "X.component" gives "component.X". Any other entry is ignored.
			if (routineName.endsWith(".b"))
				routines.add(routineName.substring(0, routineName.length() - 2));

			// ".component" is 10 characters long, which is why 10 is cut from the end.
			if (routineName.endsWith(".component"))
			{
				routines.add("component.".concat(routineName.substring(0, routineName.length() - 10)));
			}

		}

		// The field list itself is returned, so the caller's assignment refers to the same object.
		return routines;
	}

}

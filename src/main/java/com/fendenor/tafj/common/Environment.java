/*
 * Static helpers around TAFJSystem start-up: loading configuration, listing project property files
 * in the configuration folder, and picking values out of command-line arrays.
 */
package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.File;
import java.util.ArrayList;

public class Environment {
	
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	public static void loadConfig(String[] args) {
		TAFJSystem.init(args, "RUNTIME");
	}
	
	public static void loadHeadLessConfig(String[] args) {
		// The property is set before initialisation runs, which disables MBean registration for
		// headless use.
		TAFJSystem.getInstance().setProperty("temn.tafj.runtime.enable.mbean.registration", "false");
		loadConfig(args);
	}

	public static void loadConfig() {
		TAFJSystem.init(null, "RUNTIME");
	}

	public static String getDefaultProject() {
		String name = "";
		try {
			name = TAFJSystem.getInstance().getConfigFileLoc().getName();
			if (name.endsWith(".properties"))
				name = name.substring(0, name.length() - ".properties".length());
		} catch (Exception e) {
			return "";
		}
		return name;
	}
	
	public static String[] getProjects() {
		String def = null;
		try {
			File df = TAFJSystem.getInstance().getConfigFileLoc();
			if (df.exists()) 
				def = df.getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String[] allProjects = TAFJSystem.getInstance().getConfFolder().list();
		ArrayList<String> a = new ArrayList<String>();
		
		if (def != null) {
			// The default project comes first, marked *default*. For example, files
			// dev.properties, prod.properties and upgrader.properties, with dev as the default,
			// give dev *default* and prod.
			a.add(def.substring(0, def.length() - ".properties".length()) + " *default*");
		}
		
		for (String prj : allProjects) {
			// Skips upgrader files, a bare .properties name, and the default, which is already
			// listed.
			if (!prj.endsWith("upgrader.properties") && prj.length() > ".properties".length() && prj.endsWith(".properties")) {
				if (def == null || !def.equals(prj))
					a.add(prj.substring(0, prj.length() - ".properties".length()));
			}
		}
		return a.toArray(new String[0]);
	}
	
	public static String searchInArguments(String[] args, String arg, boolean excludeValue) {
		String ret = null;
		if (null == args)
			return ret;
		
		for (int i = 0; i < args.length;) {
			// The index advances past the match. So args -p dev with arg -p return dev, or -p
			// itself when excludeValue is true; null args or no match return null.
			if (args[i++].equals(arg)) {
				if (excludeValue)
					ret = arg;
				else
					ret = args[i++];
				break;
			}
		}
		return ret;
	}
	
	public static String[] removeArgs(String[] args, int index) {
		// Drops the first index entries: a, b, c with index 1 gives b, c.
		String[] ret = new String[args.length - index];
		int j = 0;
		for (int i = index; i < args.length; i++)
			ret[j++] = args[i];
		return ret;
	}
	
}

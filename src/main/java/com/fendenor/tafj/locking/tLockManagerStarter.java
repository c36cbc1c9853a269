/*
 * Launcher for the lock server. With "-i" it runs tLockManager.main in this JVM and exits.
 * Otherwise it builds a java command from the Java home, a class path derived from where this
 * class was loaded, the "-jvm=" options and the remaining arguments, and starts that command as a
 * child process.
 */
package com.fendenor.tafj.locking;

import com.fendenor.tafj.common.DefaultLogger;
import com.fendenor.tafj.common.TAFJSystem;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

public class tLockManagerStarter {
	

	/**
	 * True when os.name contains "win"; this picks java.exe and ';' as the class path separator.
	 */
	private static boolean isWindow = (TAFJSystem.getInstance().getProperty("os.name").toLowerCase().indexOf("win") > -1);
	private static boolean interactively = false ;
	
	private static String jmvOptions = null ;
	
	public static void main(String[] args) {
		TAFJSystem.init(null, "LOCKING_SERVER");
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-i")) 
				interactively = true;
			if (args[i].startsWith("-jvm=")) 
				jmvOptions = args[i].substring("-jvm=".length(),args[i].length());
			if (args[i].toLowerCase().startsWith("-h")) {
				printHelp();
				System.exit(0);
			}				
		}		
		if (interactively) {
			// tLockManager.main parses the same arguments; only "-m" and "-h" matter to it.
			tLockManager.main(args);
			System.exit(0);
		} else {
			String pathJAVAHome = TAFJSystem.getInstance().getPathJAVAHome();
			File javaHome = new File(pathJAVAHome,"bin");
			File java = null ;
			if ( isWindow ) 
				java = new File(javaHome,"java.exe");
			else 
				java = new File(javaHome,"java");
			String classpath = getJarLocation();
			ArrayList<String> commands = new ArrayList<String> () ;
			commands.add(java.getAbsolutePath());
			commands.add("-cp");
			commands.add(classpath);
			if (jmvOptions != null && jmvOptions.length() > 0) {
				String []  options = jmvOptions.split(" ");
				for (String option : options) {
					commands.add(option);
				}
			}
			commands.add("com.fendenor.tafj.locking.tLockManager");
			for (int count = 0; count < args.length; count ++) {
				// Every argument except "-jvm=" ones goes to the child after the main class name.
				if (!args[count].startsWith("-jvm=") ) 
					commands.add(args[count]);
			}
			String [] command = commands.toArray(new String[commands.size()]); 
			Process p= null ;
			try {
				StringBuilder commandLineSentence = new StringBuilder();
				for (String cmd: command) {
					commandLineSentence.append(cmd).append(" ");
				}
				System.out.println("tLockmanager start in background.");
				System.out.println("Command line : " + commandLineSentence.toString());
				DefaultLogger.info("Command line : " + commandLineSentence.toString());
				p = Runtime.getRuntime().exec(command);
				int ret = 0;
				// exitValue throws while the child still runs; that is swallowed with ret 0, so
				// "started" is reported unless the child has already ended with a positive code.
				try { ret = p.exitValue(); } catch (Exception corrupted) {} ;
				if (ret > 0) {
					System.err.println("Failed to start LockManager. Exit code : " + ret);
					DefaultLogger.error("Failed to start LockManager. Exit code : " + ret);
				} else {
					System.out.println("tLockmanager started in background.");
					DefaultLogger.info("tLockmanager started in background.");
				}
			} catch (IOException e) {
				DefaultLogger.error("Failed to start LockManager. " , e);
				e.printStackTrace();
			}
		}
	}

	public static void printHelp() {
		System.out.println("Usage: tLockManager [-options]");
		System.out.println("where options include:");
		System.out.println("options :");
		System.out.println("   -i                       : run interactively (not in background)");
		System.out.println("   -jvm=\"<>\"              : JMV Options (only for background)");
		System.out.println("   -p<port>                 : port on which to connect to.");
		System.out.println("   -m<mode>                 : where mode 1 is key locking and mode 2 is hash locking");
		System.out.println("   -bs                      : specify receive buffer size");
		System.out.println("   --verbose                : run in verbose mode.");
		System.out.println("   --debug                  : the verbose mode in debug level");
		System.out.println("   --jmx                    : turn on JMX.");
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static String getJarLocation() {
		// Finds the class file's resource URL. From a jar, "file:/opt/x/lib/a.jar!/com/..." is cut
		// at '!' to "file:/opt/x/lib/a.jar", then "file:" is dropped, giving "/opt/x/lib/a.jar".
		Class cl = new tLockManagerStarter().getClass();
		String strClassName = cl.getName();
		int n = strClassName.lastIndexOf(".");
		if (n > -1)
			strClassName = strClassName.substring(n + 1);
		String url = cl.getResource(strClassName + ".class").getFile();
		n = url.indexOf("!");
		if (n > -1) 
			url = url.substring(0, n);
		else {
			// From a class directory, the root before the package path is used, plus sibling roots
			// made by replacing "TAFJLocking" with "TAFJLogging" and "TAFJCommon", joined with the
			// platform separator.
			url = url.replace('\\', '/');
			int packageIndex = url.indexOf("com/fendenor/tafj");
			if (packageIndex > 0) {
				String _root1 = url.substring(0, packageIndex);
				String _root3 = _root1.replace("TAFJLocking", "TAFJLogging");
				String _root4 = _root1.replace("TAFJLocking", "TAFJCommon");
				if (isWindow)
					url = _root1 + ";" + _root3 + ";"+ _root4 ;
				else
					url = _root1 + ":" + _root3 + ":"+ _root4 ;
			}
		}
		if (url.startsWith("file:")) {
			url = url.substring(5);
		}
		// URL-decodes the path (for example "%20" becomes a space); on any failure the undecoded
		// path is returned.
		try {
			URL realURL = new URL("file://" + url);
			url = URLDecoder.decode(realURL.getPath(), "UTF-8");
		} catch (Exception ignore) {
		}
		return url;
	}
}

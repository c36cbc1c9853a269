/*
 * Entry point of the standalone lock server. main initialises TAFJSystem as "LOCKING_SERVER", init
 * reads the mode from the arguments, and start launches the proc server for that mode, passing it
 * every argument.
 */
package com.fendenor.tafj.locking;

import com.fendenor.tafj.common.DefaultLogger;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.locking.proc.tLockServerProc;
import com.fendenor.tafj.locking.proc.tLockServerProcHash;

public class tLockManager {

	public static final tLockManager INSTANCE = new tLockManager();
	public int nMode = 0;

	public static void main(String[] args) {
		TAFJSystem.init(null, "LOCKING_SERVER");
		tLockManager.INSTANCE.init(args);
		tLockManager.INSTANCE.start(args);
	}

	public void init(String[] args) {
		for (int i = 0; i < args.length; i++) {
			// Only an exact three-character "-m<mode>" sets the mode, for example "-m2" or "-M2"
			// giving 2; "-m12" is ignored, and "-mx" throws NumberFormatException.
			if (args[i].toLowerCase().startsWith("-m") && args[i].length() == 3 ) 
				nMode = Integer.parseInt(args[i].substring(2));
			// Any argument starting with "-h" prints the help and exits the JVM.
			if (args[i].toLowerCase().startsWith("-h")) 
				printHelp();
		}
	}

	public static void printHelp() {
		System.out.println("Usage: tLockManager [-options]");
		System.out.println("where options include:");
		System.out.println("options :");
		System.out.println("   -i                       : run interactively (not in background)");
		System.out.println("   -jvm=\"<>\"                : JMV Options (only for background)");
		System.out.println("   -p<port>                 : port on which to connect to.");
		System.out.println("   -m<mode>                 : where mode 1 is key locking and mode 2 is hash locking");
		System.out.println("   -bs                      : specify receive buffer size");
		System.out.println("   --verbose                : run in verbose mode.");
		System.out.println("   --debug                  : the verbose mode in debug level");
		System.out.println("   --jmx                    : turn on JMX.");
		System.exit(0);
	}

	private void start(String[] args) {
		switch (nMode) {
			// The default falls through to case 1, so mode 0 (no "-m") or an unknown mode starts
			// the key locking server.
			default:
			case 1: 
				DefaultLogger.info(" Start tLockmanager PROC (mode 1)");
				new tLockServerProc();
				tLockServerProc.init(args);
				break;
				
			case 2: 
				DefaultLogger.info(" Start tLockmanager PROCHASH (mode 2)");
				new tLockServerProcHash();
				tLockServerProcHash.init(args);
				break;				
		}
	}
}

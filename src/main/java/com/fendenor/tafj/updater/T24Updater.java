package com.fendenor.tafj.updater;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.util.JarUtilities;
import com.fendenor.tafj.util.T24Patch;

import java.io.File;
import java.io.FileFilter;

/**
 * Applies T24 updates to the precompile jar.
 * In patch mode the jar is extracted, every tar file in the install path is applied
 * over the extracted files and the jar is then built again.
 */
public class T24Updater extends jRunTime {
	
	private static String installpath = null;
	private static String updatefile = null;
	private static String nottocopy = null;
	private static boolean patchmode = false;
	private static boolean unjar = false;
	private static boolean jar = false;

	private static final Logger logger = LoggerFactory.getLogger("UPDATER");
	
	public static void main(String[] args) {
		
		TAFJSystem.init(args,"UPDATER");	// Set up the system
		
		logger.info("Starting T24Updater");
		
		if(args != null) {
			for (int i = 0; i < args.length; i++) {			
				// A value flag read as the last argument has no following element, so args[i+1]
				// throws ArrayIndexOutOfBoundsException before any checks run.
				if("-installpath".equalsIgnoreCase(args[i])) installpath = args[i+1];
				if("-updatefile".equalsIgnoreCase(args[i])) updatefile = args[i+1];
				if("-patchmode".equalsIgnoreCase(args[i])) patchmode = true;	// if set apply every tar file in the install path
				if("-unjar".equalsIgnoreCase(args[i])) unjar = true;
				if("-jar".equalsIgnoreCase(args[i])) jar = true;
			}
		}
		
		String precompileDirs = TAFJSystem.getInstance().getProperty("temn.tafj.directory.precompile", "");
		
		if(precompileDirs.length() == 0) {
			System.out.println("Fail: No precompile, precompile jar needed to do updates.");
			System.exit(1);
		}

		String jarPath = precompileDirs;
		int sep = precompileDirs.indexOf(';');
		String os = TAFJSystem.getInstance().getProperty("os.name");
		// Only the first precompile entry is used as the jar. ';' is tried first on every
		// platform; ':' is tried only off Windows, where it would split a drive letter such as
		// "C:".
		if(sep<=0 && !os.contains("Windows"))	// only running nix so use diff colon
			sep = precompileDirs.indexOf(':');
			
		// A separator at index 0 is ignored, so ";a.jar" keeps the whole string as the jar path.
		if(sep > 0) {
			jarPath = precompileDirs.substring(0, sep);
		}
		
		String userdir = TAFJSystem.getInstance().getProperty("user.dir");

		logger.info("User Dir: "+userdir);
		
		// Patch mode needs only -installpath, since it applies every tar found there instead of
		// -updatefile.
		if ((installpath == null) || (updatefile == null && !patchmode)) {
			System.out.println("Fail:" +"Incorrect arguments");
			System.exit(1);
		}
		
		// open jar file, call unjar, get name to save at, pass it to update and away we go.
		if(patchmode) {
			try {
				unJar(jarPath);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Fail:" + e.getMessage());
				System.exit(1);
			}
	        FileFilter fileFilter = new FileFilter() {
	            public boolean accept(File file) {
	                return file.getName().endsWith(".tar");
	            }
	        };
			File dir = new File(installpath);
			// listFiles returns null when installpath is not a readable directory, which stops the
			// run with a failure message.
			File[] files = dir.listFiles(fileFilter);			
			if(files == null) {
				System.out.println("Fail: Cannot read install path " + installpath);
				System.exit(1);
			}
			Updater updater = new Updater();
			for(File f : files) {
				try {
					updater.doItT24_newT24(installpath, f.getName(), patchmode);				
				} catch(Exception e) {
					e.printStackTrace();
					System.out.println("Fail:" + e.getMessage());
					System.exit(1);		
				}			
			}
			try {
				renameAndJar(jarPath);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Fail: Couldn't jar " + jarPath + " " + e.getMessage());
				System.exit(1);
			}
			System.out.println("Success:" +"Upgrades successful!");
			return; 
		}
		
		Updater updater = new Updater();
		try {
			updater.doItT24_newT24(installpath, updatefile, patchmode);				
		} catch(Exception e) {
			System.out.println("Fail:" + e.getMessage());
			System.exit(1);		
		}
		System.out.println("Success:" +"Upgrade successful!");
	}	
	
	public static void renameAndJar(String jarPath) throws Exception {
		
		File jf = new File(jarPath);
		jf.getParent();
		String path = jf.getAbsolutePath();
		String newname = jf.getName() + "_old";
		File newfile = new File(jf.getParent(),newname);
		// The result of renameTo is only logged. If the rename fails, the jar is still rebuilt at
		// the same path.
		boolean renamed = jf.renameTo(newfile);
		
		logger.info("Renamed " + path + " to " + newfile.getAbsolutePath() + " " + renamed);
		
		T24Patch jarFiles = new T24Patch();
		jarFiles.jarDir(jf,jf.getParentFile()," Updates ","com/**");
	}
	
	public static void unJar(String jarPath) throws Exception {

		File f = new File(jarPath);
		try {
			logger.info("Extracting "+ f);
			// META-INF is created next to the jar before extraction, so the extracted manifest has
			// a directory to land in.
			File MetaInf = new File(f.getParentFile()+File.separator+"META-INF");
			MetaInf.mkdir();
			new JarUtilities(f).Extract(f.getParentFile());
			logger.info("Finished extracting " + f);
		} catch (Exception e) {
			throw e;
		} 
	}

}

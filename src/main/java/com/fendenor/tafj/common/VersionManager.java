/*
 * Reports the release of a jar by reading version.xml from inside it, plus the Java specification
 * version and whether compiler classes are loadable. All state is static: setJarName points it at
 * the jar holding a given class, and the first version getter triggers getVersion, which fills
 * Major, Minor and sVersion. Afterwards sVersion is never null, so later calls only read the
 * fields, and setJarName must run before the first getter to affect the version read.
 */
package com.fendenor.tafj.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class VersionManager {

    private static String sVersion = null;

    private static String Major = "1";

    private static String Minor = "0";
    
    private static String Build = "0";
    
    private static String jarName = null;
    
    private static String jarPath = null;

    public static String getJarName() {
		return jarName;
	}

    /**
     * Determines the jar name and path from a class loaded from the jar.
     * @param AnyTAFJClass a class of the jar, anyone.
     */
    public static void setJarName(Class<?> AnyTAFJClass) {
		getJarPath(AnyTAFJClass);
	}

    
	public static String getMajor() {
    	if (sVersion == null) {
    		getVersion();
    	}
    	return Major;
	}
    
	public static String getMinor() {
    	if (sVersion == null) {
    		getVersion();
    	}
    	return Minor;
	}
	
	public static String getBuild() {
    	if (sVersion == null) {
    		getVersion();
    	}
    	return Build;
	} 
	
	public static String getReleaseNumber() {
		if (sVersion == null) {
			getVersion();
		}
		return sVersion;
	}
	
	public static String getFull() {
		if (sVersion == null) {
			getVersion();
		}
		return jarName+" version \""+sVersion+"\"";
	}

    /**
     * Without a path from getJarPath, the jar is assumed to be in the home directory's lib folder,
     * under the name found earlier or the default name.
     */
    private static synchronized void getVersion() {
    	if (jarPath == null) {
    		if (jarName == null) {//path not loaded and jar name not known yet: use the default jar
    			jarName = "TAFJCore.jar";
    		}
    		jarPath = TAFJSystem.findHome().getAbsolutePath() + File.separator + "lib" + File.separator + jarName;
    	}
    	try {
    		JarFile lTAFJCore = new JarFile(new File(jarPath));
    		JarEntry lentry = lTAFJCore.getJarEntry("version.xml");
    		if (lentry != null) {
    			InputStream linput = lTAFJCore.getInputStream(lentry);
    			InputStreamReader lreader = new InputStreamReader(linput);
    			BufferedReader lbreader = new BufferedReader(lreader);
    			String lstrline = null;
    			while ((lstrline = lbreader.readLine()) != null) {
    				// Only lines containing branch are parsed; when several lines match, the last
    				// one wins.
    				if (lstrline.contains("branch")) {
    					StringTokenizer lstrToken = new StringTokenizer(lstrline);
    					// supposed to discard first element <version
    					lstrToken.nextToken();
    					// supposed to discard element buildtime=
    					lstrToken.nextToken();
    					// get branch name - split on "
    					String lbuildBranch = lstrToken.nextToken();
    					// Cuts off the branch=" prefix and the closing quote. For example, the
    					// token branch="abc" has length 12, so substring(8, 11) gives abc; the
    					// revision below is cut the same way using the five characters of rev=".
    					Major = lbuildBranch.substring("branch".length() + 2, lbuildBranch.length() - 1);
    					sVersion = Major;
    					// discard element entries from >
    					lstrToken.nextToken();
    					// get revision
    					String lsvnRevision = lstrToken.nextToken();
    					// split on "
    					Minor = lsvnRevision.substring("rev".length() + 2, lsvnRevision.length() - 1);
    					sVersion += "." + Minor;
    				}
    			}
    			lbreader.close();
    			lTAFJCore.close();
    		}
    	} catch (Exception lEx) {
    		// ignores
    	}
    	// Any failure above, such as a missing jar, a missing entry or a line with too few tokens,
    	// is swallowed, and a failure after the branch is read leaves only the major part. When no
    	// version was built, this fallback stops later getters from retrying.
    	if (sVersion == null) {
    		sVersion = "Undefined";
    	}

    }
    
    public static void getJarPath(Class<?> AnyTAFJClass) {
		String lclassName = AnyTAFJClass.getName();
		int lpos = lclassName.lastIndexOf(".");
		if (lpos > -1) {
			lclassName = lclassName.substring(lpos + 1);
		}
		lclassName = lclassName + ".class";
		String lclassPath = "";
		URL lrURL = AnyTAFJClass.getResource(lclassName);
		if (lrURL != null) {
			lclassPath = lrURL.getFile();
		}
		// A class inside a jar yields a URL file part like file:/dir/x.jar!/pkg/C.class;
		// everything from ! on is dropped and the jar name is taken after the last slash.
		int livx = lclassPath.indexOf("!");
		if (livx > -1) {
			lclassPath = lclassPath.substring(0, livx);
			livx = lclassPath.lastIndexOf("/");
			if (livx > -1) {
				jarName = lclassPath.substring(livx+1);
			}
			if ( lclassPath.startsWith("file:")) {
				lclassPath = lclassPath.substring(5);
			}
			try {
				// Rebuilding a file URL and decoding its path turns escapes such as %20 back into
				// characters; if this fails, the undecoded path is kept.
				URL u = new URL( "file://" + lclassPath );
				lclassPath = URLDecoder.decode(u.getPath(),"UTF-8");
			}catch (Exception e) {
				//keep the undecoded path
			}
			jarPath = lclassPath;
		}else {
			//class is not loaded from a Jar: use the default jar name
			jarName = "TAFJCore.jar";
		}
    }
   
    /**
     * Reads the Java specification version, 0.0 if it cannot be parsed.
     */

    public static double getJavaVersion() {

        String javaSpecVersion = TAFJSystem.getInstance().getProperty("java.specification.version");

        double version = 0.0;

        try {

            // A value like 1.8 parses to 1.8 and 17 to 17.0; a null or non-numeric property is
            // caught and leaves 0.0.
            version = Double.parseDouble(javaSpecVersion);

        } catch (Exception e) {

            System.out.println("ERROR : VersionManager failed to get the java specification version.");
        }

        return version;

    }
    
    public static boolean IsJDK()
    {
        try
        {        
            // loadClass either returns a class or throws, so this is true exactly when the
            // compiler's main class is visible to this class loader.
            return (VersionManager.class.getClassLoader().loadClass("com.sun.tools.javac.Main") != null);
        }
        catch (ClassNotFoundException cnfe)
        {
            return false;
        }      
    } 
}

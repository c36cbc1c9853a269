/*
 * Generates Java source text for stub classes that extend jRunTime and stand in for BASIC
 * programs, then writes one of them to disk. doItReplacement is the only method here that writes a
 * file. It records the program name in _Replaced, builds a delegating class with
 * createReplacedJava, saves it under the temporary package path and logs it. The three builders
 * share one skeleton: a block of marker comments, a package line taken from StaticContext, an
 * INSTANCE factory, status methods that return constants, and compile-info methods. The release
 * number, source path, time and host in that output are fixed when the text is generated, not when
 * the stub runs.
 */
package com.fendenor.tafj.basic;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.VersionManager;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.io.IOFile;
import com.fendenor.tafj.common.util.Util;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Generation of the empty (fake and replacement) classes
 * 
 */
public class EmptyClassGenerator implements BasicConstants, ConstantsSystem {
    /**
     * Shared by every instance and every builder; the pattern gives the day, abbreviated month,
     * year and 24-hour time that go into the second field of the generated getCompileInfo string.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    /**
     * Messages go to the logger named "COMPILER", so generation notices appear alongside the rest
     * of the compiler output.
     */
    private static final Logger logger = LoggerFactory.getLogger("COMPILER");

	/**
	 * Maps each program name passed to doItReplacement to itself, so it works as a set of the
	 * programs that got a replacement stub. A repeated name overwrites its entry and stays a
	 * single key. Null and EB.TRACE.CALL are returned early and are never added.
	 */
	public Hashtable<String,String>_Replaced = new Hashtable<String,String>();



	/**
	 * Steps are: drop null, skip EB.TRACE.CALL, record the name, derive the class/file name, build
	 * the source, write it, log. replacedBy must be a class name that resolves in the generated
	 * package, because it is pasted into the stub's INSTANCE body as code.
	 */
	public void doItReplacement(String replaceProgram, int nbArgs, String replacedBy,Analyser currentAnalyser) {
		if (replaceProgram == null)
			return;
		

		// EB.TRACE.CALL is excluded before anything is recorded, so no entry in _Replaced and no
		// file are produced for it.
		if(replaceProgram.equals("EB.TRACE.CALL"))
			return;
		_Replaced.put(replaceProgram,replaceProgram);
		

		// The converted name of program plus ".cl" serves twice: as the generated class name
		// passed to createReplacedJava, and as the stem of the file written below.
		String filePath = jSystem.convertName(replaceProgram+".cl");



		String funcNotExist = "       System.err.println(\"Sorry cannot find " + jSystem.convertName(replaceProgram) + "\");\r\n"; //$NON-NLS-1$;
		
		
		// The flags fix the generated status methods to isMissing false, isFake false, isTenant
		// false and getReplacementInfo "true"; the last argument lets the header and getBASICName
		// use the analyser's program name and source path when it is non-null.
		StringBuffer javaContent = createReplacedJava(filePath, replaceProgram, nbArgs, replacedBy,false,false,true,false,currentAnalyser);

		
		String javaFilePath = filePath + ".java"; //$NON-NLS-1$;
		// The file lands in StaticContext's temporary Java directory that includes the package,
		// named after the class with ".java" appended, which keeps file name and public class name
		// in step.
		IOFile.createfile(StaticContext.getInstance().pathNameJavaTempWithPackage, javaFilePath, javaContent);
		logger.info("Generation fake of :" + javaFilePath);
	}
	
	
	/**
	 * Builds the fullest stub: an INSTANCE factory backed by the session cache, a varargs invoke
	 * and a fixed-arity invoke with nbArgs Object parameters, plus instance and static versions of
	 * each status, version, name, path and compile-info method. isReplacement decides whether
	 * replacedBy is read as a class to delegate to or as raw Java statements pasted into INSTANCE.
	 */
	private StringBuffer createTextJava(String className,String basicClassName, int nbArgs, String replacedBy, boolean isMissing,boolean isFake,boolean isReplacement,boolean isTenant,boolean isNoBasic, Analyser currentAnalyser) {

		StringBuffer fileBuffered = new StringBuffer();

		// The opening and closing banner lines bracket marker comments that carry the BASIC name
		// and the flags, so the generated file can be recognised from its text alone.
		fileBuffered.append("/************** TAFJ INFO ***************************************/\r\n");
		fileBuffered.append("/* <FAKE>" + basicClassName + "<\\FAKE>  */\r\n");
        if (isMissing)
            fileBuffered.append("/* <MISSING>" + basicClassName + "<\\MISSING>  */\r\n");
        if (isFake)
            fileBuffered.append("/* <ERROR>" + basicClassName + "<\\ERRROR>  */\r\n");
        if (isNoBasic)
            fileBuffered.append("/* <NOBAISC>" + basicClassName + "<\\NOBASIC>  */\r\n");

        if(isReplacement)
            fileBuffered.append("/* <REPLACEMENT>" + basicClassName + "<\\REPLACEMENT>  */\r\n");
        // These two markers are appended without a line break, so the source path and program name
        // share one line with the closing banner.
        if(currentAnalyser!=null){
        	// The absolute path goes through Util.replaceAll with a single and a doubled backslash
        	// so that a Windows path can be written into generated text that is read as Java.
        	String pathBasic=Util.replaceAll(currentAnalyser.basicFile.getAbsolutePath(),"\\","\\\\");        	
        	fileBuffered.append("/* <TAFJ-BP>" + pathBasic + "<\\TAFJ-BP>  */");
        	fileBuffered.append("/* <TAFJ-BN>" + currentAnalyser.progName + "<\\TAFJ-BN>  */");
        }
		fileBuffered.append("/************** TAFJ INFO ***************************************/\r\n");
	    fileBuffered.append("package " + StaticContext.getInstance().packageJava + ";\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("import com.fendenor.tafj.common.*;\r\n");
	    fileBuffered.append("import com.fendenor.tafj.runtime.*;\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("@SuppressWarnings(\"unused\")\r\n");
	    fileBuffered.append("public class " + className + " extends jRunTime {\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("\r\n");
	    
	    // Instance
	    fileBuffered.append("   public static jRunTime INSTANCE(jSession session) {\r\n");

	        fileBuffered.append("        jRunTime prg = null;\r\n");
	        // The generated factory first asks the session's runtime cache for an object keyed by
	        // className; only on a miss does it build, init and trace a new instance.
	        fileBuffered.append("        prg =session.getRuntimeCache(\""+className+"\");\r\n");
            fileBuffered.append("        if (prg == null) {\r\n");
            if(isNoBasic)
        	   fileBuffered.append("       String fake = \"This is a TAFJ No Basic Fake class\";\r\n");
            else
        	   fileBuffered.append("       String fake = \"This is a TAFJ Fake class\";\r\n");

            // Outside replacement mode, replacedBy is inserted verbatim as Java statements unless
            // isNoBasic is set, followed by prints of the BASIC call stack to standard error, all
            // inside the cache-miss branch.
            if (! isReplacement) {
                if(!isNoBasic)fileBuffered.append(replacedBy);
                fileBuffered.append("       System.err.println(\"BASIC CALL STACK:\");\r\n");
                fileBuffered.append("       System.err.println(session.getBasicCallStack());\r\n");
            }
            fileBuffered.append("             prg = new " + className + "();\r\n");
            fileBuffered.append("             prg.init(session);\r\n");
            // The traced name is the converted BASIC name, not className, so runtime traces refer
            // to the program the caller asked for.
            fileBuffered.append("             prg.invokeTraceNoExist(\"" + jSystem.convertName(basicClassName) + "\");\r\n");
		    fileBuffered.append("        }\r\n");

		    fileBuffered.append("        return prg;\r\n");
	    fileBuffered.append("  }\r\n");

	    // Varargs invoke
	    fileBuffered.append("   public jVar invoke(Object ... args){\r\n");
        // In replacement mode the varargs call is forwarded unchanged to the replacement's
        // INSTANCE; otherwise the stub only runs the start and stop hooks and returns the
        // inherited _Sys_RetRoutine.
        if (isReplacement) {
            fileBuffered.append("      return " + replacedBy + ".INSTANCE(session).invoke( args);\r\n");
        }else{ 
            // Builds a Java array expression with one converted element per expected argument;
            // nbArgs 2 gives "new jVar[]{(jVar)toVarNoCache(args[0]),(jVar)toVarNoCache(args[1])}"
            // and nbArgs 0 gives "new jVar[]{}".
            String listetArgs = "new jVar[]{";
            for (int i = 0; i < nbArgs; i++) {
                if (i > 0)
                    listetArgs += ",";
                listetArgs += "(jVar)toVarNoCache(args[" + i + "])";
            }
            listetArgs += "}";
            // The same expression text is pasted into both calls, so the generated code builds two
            // separate arrays from args.
            fileBuffered.append("invokeStart(\""+className+"\",false, " + listetArgs + ");\r\n");
            fileBuffered.append("invokeStop(\""+className+"\",false, " + listetArgs + ");\r\n");
            fileBuffered.append("      return super._Sys_RetRoutine;\r\n");
        }
	    fileBuffered.append("   }\r\n");

	    
	    fileBuffered.append("\r\n");
	    // Invoke
	    fileBuffered.append("   public jVar invoke(");
	    // Parameters are named args0 to args(nbArgs-1), separated by ", "; nbArgs 3 yields "Object
	    // args0, Object args1, Object args2" and nbArgs 0 yields an empty list.
	    for (int i = 0; i < nbArgs; i++) {
	        fileBuffered.append("Object args" + i );
	        if(i+1<nbArgs) fileBuffered.append(", ");
	    }
	    fileBuffered.append(") {\r\n");
        if (isReplacement) {
            fileBuffered.append("      return " + replacedBy + ".INSTANCE(session).invoke(");
            for (int i = 0; i < nbArgs; i++) {
                fileBuffered.append(" args" + i );
                if(i+1<nbArgs) fileBuffered.append(", ");
            }
            fileBuffered.append(");\r\n");
        }else{
            // Without a replacement, the fixed-arity form does nothing and returns null; only the
            // varargs form runs the start and stop hooks.
            fileBuffered.append("      return null;\r\n");
        }

	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");

	    // Status
	    fileBuffered.append("   public boolean isMissing() {\r\n");
	    // The boolean is concatenated as the literal text true or false, so the answer is fixed in
	    // the generated class and never computed at run time.
	    fileBuffered.append("      return " + isMissing + ";\r\n");
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    // Status
	    fileBuffered.append("   public static boolean isMissingStatic() {\r\n");
	    fileBuffered.append("      return " + isMissing + ";\r\n");
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("   public boolean isFake() {\r\n");
	    fileBuffered.append("      return " + isFake + ";\r\n");
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("   public static boolean isFakeStatic() {\r\n");
	    fileBuffered.append("      return " + isFake + ";\r\n");
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("   public boolean isTenant() {\r\n");
	    fileBuffered.append("      return " + isTenant + ";\r\n");
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("   public static boolean isTenant() {\r\n");
	    fileBuffered.append("      return " + isTenant + ";\r\n");
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("   public String getReplacementInfo() {\r\n");
	    // Unlike the boolean getters, the replacement flag is emitted inside quotes, so the
	    // generated method returns the String "true" or "false".
	    fileBuffered.append("      return \"" + isReplacement + "\";\r\n");
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("   public static String getReplacementInfoStatic() {\r\n");
	    fileBuffered.append("      return \"" + isReplacement + "\";\r\n");
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("   public String getVersion() {\r\n");
	    // The release number is read from VersionManager while the text is built, so the stub
	    // reports the generator's release, not the runtime's.
	    fileBuffered.append("      return \"" + VersionManager.getReleaseNumber() + "\";\r\n");
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("   public static String getVersionStatic() {\r\n");
	    fileBuffered.append("      return \"" + VersionManager.getReleaseNumber() + "\";\r\n");
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("   // Invoked whenever the debugger needs to know the BASIC source file name.\r\n");
	    fileBuffered.append("   public String getBASICName(){\r\n");
	    // The analyser's program name wins when an analyser is given; otherwise the BASIC name
	    // passed by the caller is returned.
	    if(currentAnalyser!=null){
		    fileBuffered.append("       return \"" + currentAnalyser.progName + "\";\r\n");
	    }else{
	        fileBuffered.append("       return \"" + basicClassName + "\";\r\n");	    	
	    }
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    fileBuffered.append("   // Invoked whenever the debugger needs to know the BASIC source file name.\r\n");
	    fileBuffered.append("   public static String getBASICNameStatic(){\r\n");
	    if(currentAnalyser!=null){
		    fileBuffered.append("       return \"" + currentAnalyser.progName + "\";\r\n");
	    }else{
	        fileBuffered.append("       return \"" + basicClassName + "\";\r\n");	    	
	    }
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    // "N/A" is what the generated path getters return when no analyser is supplied.
	    String pathBasic="N/A"; 
	    if(currentAnalyser!=null){
	      pathBasic=Util.replaceAll(currentAnalyser.basicFile.getAbsolutePath(),"\\","\\\\");	    	
	    }
	    // For tshow to know the path of the Basic source
	    fileBuffered.append("   //For Debugger and tShow\r\n");
	    fileBuffered.append("   public String getPathFileNameBasic(){\r\n");
	    fileBuffered.append("       // Hardcoded result\r\n");
	    fileBuffered.append("       return \"" + pathBasic + "\";\r\n");
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");
	    // For tshow to know the path of the Basic source STATIC!
	    fileBuffered.append("   //Static method\r\n");
	    fileBuffered.append("   public static String getPathFileNameBasicStatic(){\r\n");
	    fileBuffered.append("       // Hardcoded result\r\n");
	    fileBuffered.append("       return \"" + pathBasic + "\";\r\n");
	    fileBuffered.append("   }\r\n");
	    fileBuffered.append("\r\n");

	    // For tShow to know the compile time and host
      Date theDate = new Date();
      String theHost = "N/A";
      String theDateFormatted = dateFormat.format(theDate);
      // getLocalHost can throw when the local name cannot be resolved; the exception is swallowed
      // and the host stays "N/A", so generation never fails for that reason.
      try {
         InetAddress addr = null;
         addr = InetAddress.getLocalHost();
         theHost = addr.getHostName();
     } catch (Exception e) {
         //Nothing to do
     }
     String thePathInfoIgnoreIt=Util.replaceAll(pathBasic,"\\","\\\\");;
     fileBuffered.append("   //For tShow\r\n");
     fileBuffered.append("   public String getCompileInfo() {\r\n");
     // The generated literal holds four tab-separated fields: epoch milliseconds, formatted date,
     // host name and "#". The "\t" escapes in this source become real tab characters inside the
     // generated string.
     fileBuffered.append("       return \"" + System.currentTimeMillis()+"\t"+theDateFormatted+"\t"+theHost+"\t#" + "\";\r\n");
     fileBuffered.append("   }\r\n");
     fileBuffered.append("\r\n");
     fileBuffered.append("   public static String getCompileInfoStatic() {\r\n");
     // currentTimeMillis is read again here, so the static twin can hold a slightly later value
     // than the instance method above.
     fileBuffered.append("       return \"" + System.currentTimeMillis()+"\t"+theDateFormatted+"\t"+theHost+"\t#" + "\";\r\n");
     fileBuffered.append("   }\r\n");
     //Close class
	    fileBuffered.append("}\r\n");

		return fileBuffered;
	}

	 /**
	  * Builds a slimmer stub with no invoke methods. Its INSTANCE returns the replacement's own
	  * object, so callers going through INSTANCE receive the replacement's runtime and never an
	  * instance of this stub. Only instance versions of the status methods are emitted.
	  */
	 protected StringBuffer createReplacedJava(String className,String basicClassName, int nbArgs, String replacedBy, boolean isMissing,boolean isFake,boolean isReplacement,boolean isTenant, Analyser currentAnalyser) {

	        StringBuffer fileBuffered = new StringBuffer();

	        fileBuffered.append("/************** TAFJ INFO ***************************************/\r\n");
	        fileBuffered.append("/* <FAKE>" + basicClassName + "<\\FAKE>  */\r\n");
	        if (isMissing)
	            fileBuffered.append("/* <MISSING>" + basicClassName + "<\\MISSING>  */\r\n");
	        if (isFake)
	            fileBuffered.append("/* <ERROR>" + basicClassName + "<\\ERRROR>  */\r\n");

	        if(isReplacement)
	            fileBuffered.append("/* <REPLACEMENT>" + basicClassName + "<\\REPLACEMENT>  */\r\n");
	        if(currentAnalyser!=null){
	        	String pathBasic=Util.replaceAll(currentAnalyser.basicFile.getAbsolutePath(),"\\","\\\\");        	
	        	fileBuffered.append("/* <TAFJ-BP>" + pathBasic + "<\\TAFJ-BP>  */");
	        	fileBuffered.append("/* <TAFJ-BN>" + currentAnalyser.progName + "<\\TAFJ-BN>  */");
	        }
	        fileBuffered.append("/************** TAFJ INFO ***************************************/\r\n");
	        fileBuffered.append("package " + StaticContext.getInstance().packageJava + ";\r\n");
	        fileBuffered.append("\r\n");
	        // Only jSession and jRunTime are imported, which is enough because the body names no
	        // other runtime types besides the replacedBy class in the same package.
	        fileBuffered.append("import com.fendenor.tafj.common.jSession;\r\n");
	        fileBuffered.append("import com.fendenor.tafj.runtime.jRunTime;\r\n");
	        fileBuffered.append("\r\n");
	        fileBuffered.append("@SuppressWarnings(\"unused\")\r\n");
	        fileBuffered.append("public class " + className + " extends jRunTime {\r\n");
	        fileBuffered.append("\r\n");
	        fileBuffered.append("\r\n");
	        fileBuffered.append("   public static jRunTime INSTANCE(jSession session) {\r\n");
	        // replacedBy is written as a bare class name, so it must be resolvable from the
	        // generated package or the stub will not compile.
	        fileBuffered.append("      return " + replacedBy + ".INSTANCE(session);\r\n");
	        fileBuffered.append("   }\r\n");
	        fileBuffered.append("\r\n");
	        fileBuffered.append("\r\n");
	        fileBuffered.append("   public boolean isMissing() {\r\n");
	        fileBuffered.append("      return " + isMissing + ";\r\n");
	        fileBuffered.append("   }\r\n");
	        fileBuffered.append("\r\n");
	        fileBuffered.append("   public boolean isFake() {\r\n");
	        fileBuffered.append("      return " + isFake + ";\r\n");
	        fileBuffered.append("   }\r\n");
	        fileBuffered.append("\r\n");
	        fileBuffered.append("   public boolean isTenant() {\r\n");
	        fileBuffered.append("      return " + isTenant + ";\r\n");
	        fileBuffered.append("   }\r\n");
	        fileBuffered.append("\r\n");
	        fileBuffered.append("   public String getReplacementInfo() {\r\n");
	        fileBuffered.append("      return \"" + isReplacement + "\";\r\n");
	        fileBuffered.append("   }\r\n");
	        fileBuffered.append("\r\n");
	        fileBuffered.append("   public String getVersion() {\r\n");
	        fileBuffered.append("      return \"" + VersionManager.getReleaseNumber() + "\";\r\n");
	        fileBuffered.append("   }\r\n");
	        fileBuffered.append("\r\n");
	        fileBuffered.append("   // Invoked whenever the debugger needs to know the BASIC source file name.\r\n");
	        fileBuffered.append("   public String getBASICName(){\r\n");
	        if(currentAnalyser!=null){
	            fileBuffered.append("       return \"" + currentAnalyser.progName + "\";\r\n");
	        }else{
	            fileBuffered.append("       return \"" + basicClassName + "\";\r\n");	    	
	        }
	        fileBuffered.append("   }\r\n");
	        fileBuffered.append("\r\n");
	        // The same "N/A" fallback applies, and the path is escaped the same way as in the
	        // header markers.
	        String pathBasic="N/A"; 
	        if(currentAnalyser!=null){
	          pathBasic=Util.replaceAll(currentAnalyser.basicFile.getAbsolutePath(),"\\","\\\\");	    	
	        }
	        // For tshow to know the path of the Basic source
	        fileBuffered.append("   //For Debugger and tShow\r\n");
	        fileBuffered.append("   public String getPathFileNameBasic(){\r\n");
	        fileBuffered.append("       // Hardcoded result\r\n");
	        fileBuffered.append("       return \"" + pathBasic + "\";\r\n");
	        fileBuffered.append("   }\r\n");
	        fileBuffered.append("\r\n");
	        // For tShow to know the compile time and host
	        Date theDate = new Date();
	        String theHost = "N/A";
	        String theDateFormatted = dateFormat.format(theDate);
	        try {
	           InetAddress addr = null;
	           addr = InetAddress.getLocalHost();
	           theHost = addr.getHostName();
	       } catch (Exception e) {
	           //Nothing to do
	       }
	       String thePathInfoIgnoreIt=Util.replaceAll(pathBasic,"\\","\\\\");;
	       fileBuffered.append("   //For tShow\r\n");
	       fileBuffered.append("   public String getCompileInfo() {\r\n");
	       // Same four-field format as the richer stub, with values frozen at generation time.
	       fileBuffered.append("       return \"" + System.currentTimeMillis()+"\t"+theDateFormatted+"\t"+theHost+"\t#" + "\";\r\n");
	       fileBuffered.append("   }\r\n");
	       //Close class
	        fileBuffered.append("}\r\n");
	        return fileBuffered;
		}

    /**
     * Builds a stub whose INSTANCE asks the session's statements object for an instance keyed by
     * the analyser's program name, instead of delegating to a class. Apart from that factory, the
     * generated members match createReplacedJava.
     */
    protected StringBuffer createJBCL3MTJava(String className,String basicClassName, int nbArgs, String replacedBy, boolean isMissing,boolean isFake,boolean isReplacement,boolean isTenant, Analyser currentAnalyser) {

        StringBuffer fileBuffered = new StringBuffer();

        fileBuffered.append("/************** TAFJ INFO ***************************************/\r\n");
        fileBuffered.append("/* <FAKE>" + basicClassName + "<\\FAKE>  */\r\n");
        if (isMissing)
            fileBuffered.append("/* <MISSING>" + basicClassName + "<\\MISSING>  */\r\n");
        if (isFake)
            fileBuffered.append("/* <ERROR>" + basicClassName + "<\\ERRROR>  */\r\n");

        if(isReplacement)
            fileBuffered.append("/* <REPLACEMENT>" + basicClassName + "<\\REPLACEMENT>  */\r\n");
        if(currentAnalyser!=null){
        	String pathBasic=Util.replaceAll(currentAnalyser.basicFile.getAbsolutePath(),"\\","\\\\");        	
        	fileBuffered.append("/* <TAFJ-BP>" + pathBasic + "<\\TAFJ-BP>  */");
        	fileBuffered.append("/* <TAFJ-BN>" + currentAnalyser.progName + "<\\TAFJ-BN>  */");
        }
        fileBuffered.append("/************** TAFJ INFO ***************************************/\r\n");
        fileBuffered.append("package " + StaticContext.getInstance().packageJava + ";\r\n");
        fileBuffered.append("\r\n");
        fileBuffered.append("import com.fendenor.tafj.common.jSession;\r\n");
        fileBuffered.append("import com.fendenor.tafj.runtime.jRunTime;\r\n");
        fileBuffered.append("\r\n");
        fileBuffered.append("@SuppressWarnings(\"unused\")\r\n");
        fileBuffered.append("public class " + className + " extends jRunTime {\r\n");
        fileBuffered.append("\r\n");
        fileBuffered.append("\r\n");
        fileBuffered.append("   public static jRunTime INSTANCE(jSession session) {\r\n");
        // currentAnalyser.progName is read here without the null check used elsewhere, so callers
        // must pass a non-null analyser. This line also lacks a line break, so the closing brace
        // follows on the same line.
        fileBuffered.append("      return session.getStatements().getInstanceL3JBCMT(\"" + currentAnalyser.progName + "\");");
        fileBuffered.append("   }\r\n");
        fileBuffered.append("\r\n");
        fileBuffered.append("\r\n");
        fileBuffered.append("   public boolean isMissing() {\r\n");
        fileBuffered.append("      return " + isMissing + ";\r\n");
        fileBuffered.append("   }\r\n");
        fileBuffered.append("\r\n");
        fileBuffered.append("   public boolean isFake() {\r\n");
        fileBuffered.append("      return " + isFake + ";\r\n");
        fileBuffered.append("   }\r\n");
        fileBuffered.append("\r\n");
        fileBuffered.append("   public boolean isTenant() {\r\n");
        fileBuffered.append("      return " + isTenant + ";\r\n");
        fileBuffered.append("   }\r\n");
        fileBuffered.append("\r\n");
        fileBuffered.append("   public String getReplacementInfo() {\r\n");
        fileBuffered.append("      return \"" + isReplacement + "\";\r\n");
        fileBuffered.append("   }\r\n");
        fileBuffered.append("\r\n");
        fileBuffered.append("   public String getVersion() {\r\n");
        fileBuffered.append("      return \"" + VersionManager.getReleaseNumber() + "\";\r\n");
        fileBuffered.append("   }\r\n");
        fileBuffered.append("\r\n");
        fileBuffered.append("   // Invoked whenever the debugger needs to know the BASIC source file name.\r\n");
        fileBuffered.append("   public String getBASICName(){\r\n");
        if(currentAnalyser!=null){
            fileBuffered.append("       return \"" + currentAnalyser.progName + "\";\r\n");
        }else{
            fileBuffered.append("       return \"" + basicClassName + "\";\r\n");    	
        }
        fileBuffered.append("   }\r\n");
        fileBuffered.append("\r\n");
        // The guarded fallback below only matters for the path getter; the header and INSTANCE
        // already require the analyser.
        String pathBasic="N/A"; 
        if(currentAnalyser!=null){
          pathBasic=Util.replaceAll(currentAnalyser.basicFile.getAbsolutePath(),"\\","\\\\");	    	
        }
        // For tshow to know the path of the Basic source
        fileBuffered.append("   //For Debugger and tShow\r\n");
        fileBuffered.append("   public String getPathFileNameBasic(){\r\n");
        fileBuffered.append("       // Hardcoded result\r\n");
        fileBuffered.append("       return \"" + pathBasic + "\";\r\n");
        fileBuffered.append("   }\r\n");
        fileBuffered.append("\r\n");
        // For tShow to know the compile time and host
        Date theDate = new Date();
        String theHost = "N/A";
        String theDateFormatted = dateFormat.format(theDate);
        try {
           InetAddress addr = null;
           addr = InetAddress.getLocalHost();
           theHost = addr.getHostName();
       } catch (Exception e) {
           //Nothing to do
       }
       String thePathInfoIgnoreIt=Util.replaceAll(pathBasic,"\\","\\\\");;
       fileBuffered.append("   //For tShow\r\n");
       fileBuffered.append("   public String getCompileInfo() {\r\n");
       // Host lookup failures are absorbed as above, leaving "N/A" in the third field.
       fileBuffered.append("       return \"" + System.currentTimeMillis()+"\t"+theDateFormatted+"\t"+theHost+"\t#" + "\";\r\n");
       fileBuffered.append("   }\r\n");
       //Close class
        fileBuffered.append("}\r\n");
        return fileBuffered;
    }


}

/*
 * Scans a folder of routine source files and, for each one, loads the matching compiled class
 * through the runtime and calls three static info methods on it. Each routine is counted as found,
 * missing or failed, and the result goes into a report file. main reads the flags and opens the
 * report writer, then calls loadEnv once before the loop so the runtime starts from a temporary
 * config that points at the -p folder; showInfo then runs for each file. The counters and the
 * report writer are static state shared by main, showInfo and printOut, so printOut can only write
 * after main has opened the writer.
 */
package com.fendenor.tafj;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.ConstantsTTY;
import com.fendenor.tafj.common.util.BasicConvert;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

public class ChecktShow {
    private static File fpr = null;
    private static File preCompilepath = null;

    private static String sDirectory = null;
    private static File fErrorsOntShow = null;
    private static BufferedWriter bufw = null;

    /**
     * Incremented only in showInfo: nSuccess when all three info calls return or when a
     * NoClassDefFoundError hits the first lookup, nFail when loadClass returns null, and
     * nBasicReplacements when any Exception escapes.
     */
    private static int nSuccess = 0;
    private static int nFail = 0;
    private static int nBasicReplacements = 0;

    /**
     * Set in loadEnv from temn.tafj.package, with a fixed default when that property is not set;
     * showInfo puts it in front of every converted routine name.
     */
    private static String packageJava = null;

    /**
     * On Windows a plain bracketed tag is used, elsewhere the ConstantsTTY value.
     */
    private final String msgWarn = ConstantsOS.isWindows ? "[ WARNING ]"
            : ConstantsTTY.TTY_WARN;

    private final String msgMissing = ConstantsOS.isWindows ? "[ MISSING ]"
            : ConstantsTTY.TTY_MISSING;

    /**
     * Shared instance through which main calls showInfo; apart from the two tags, showInfo uses
     * only static state.
     */
    public static ChecktShow cs = new ChecktShow();
    private static String sTAFJ_HOME = null;
    private static String sTAFJ_CONF_PATH = null;
    private static File confFile = null;

    /**
     * Checks every routine of the source folder against the compiled classes
     * and writes a report.
     * 
     * @param args String []
     */
    public static void main(String args[]) {
        String sPath = null;
        int nRoutines = 0;
        
        // Each flag takes the next argument as its value; -h prints the usage and exits before any
        // file is opened.
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if ("-s".equalsIgnoreCase(args[i])) {
                    sPath = args[i + 1];
                }
                if ("-p".equalsIgnoreCase(args[i])) {
                    preCompilepath = new File(args[i + 1]);
                }
                if ("-r".equalsIgnoreCase(args[i])) {
                    sDirectory = args[i + 1];
                }
                if ("-h".equalsIgnoreCase(args[i])) {
                    printHelp();
                    System.exit(0);
                }
            }
            // The report is always named tShowReport.txt; when -r is absent, sDirectory is null
            // and the File is resolved as that bare name in the working directory.
            fErrorsOntShow = new File(sDirectory, "tShowReport.txt");
            fpr = new File(sPath);
            long startTime = System.currentTimeMillis();

            try {
                // FileWriter truncates any earlier report; if it cannot be opened the method
                // returns, since every printOut call needs bufw.
                bufw = new BufferedWriter(new FileWriter(fErrorsOntShow));
            } catch (Exception ex) {
                System.err.println("Unable to open report file " + fErrorsOntShow.getAbsolutePath() + " : " + ex.getMessage());
                return;
            }
            
            // The runtime is only initialised when the -s path is a directory; otherwise only the
            // summary, with zero counts, is written.
            if (fpr != null && fpr.isDirectory()) {
                File[] files = fpr.listFiles();

                // Must run before the loop because showInfo loads classes through the initialised
                // system.
                loadEnv(args);

                for (File file : files) {
                    String fName = file.getName().trim();

                    // Skipped names are not counted: I_COMMON, $X or X.h add nothing to nRoutines,
                    // while ACCT.b is counted and checked as ACCT.
                    if (fName.startsWith("$") || fName.startsWith("I_") || fName.endsWith(".h")) {
                    } else {
                        System.out.println("Processing : " + fName);
                        if (fName.endsWith(".b")) {
                            fName = fName.substring(0, fName.length() - 2);
                        }
                        nRoutines++;
                        cs.showInfo(fName);
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            long diffTime = endTime - startTime;
            printOut("************************************************************************************");
            printOut("Total Number of Routines Requested                    : " + nRoutines);
            printOut("Total Number of Routines Found                        : " + nSuccess);
            printOut("Total Number of Routines Failed                       : " + nFail);
            printOut("Total Number of Routines with BasicReplacements       : " + nBasicReplacements);
            // diffTime is in milliseconds: 3725000 gives 3725 s, then 62 min, printed as 1 Hrs 2
            // Mins 5 Secs.
            printOut("Total Time taken                                      : "
                    + (diffTime / 1000 / 60 / 60) + " Hrs "
                    + (diffTime / 1000 / 60 % 60) + " Mins " + (diffTime / 1000 % 60)
                    + " Secs ");
        } else {
            printHelp();
        }

    }

    public static void printHelp() {
        System.out
                .println("Usage: tShowCheck [-options] -s <PATH_OF_SOURCE_FOLDER> -p [<PATH_OF_PRECOMPILED> | <PATH_OF_CLASSES_FOLDER> ] -r <PATH_OF_REPORT_FOLDER>");
        System.out.println("where options include:");
        System.out
                .println("  -cf <config file>  specifies a config file");
        System.out.println("  -h -?  print this help");
    }

    /**
     * Initialise the system.
     * 
     */
    public static void loadEnv(String args[]) {
        packageJava = TAFJSystem.getInstance().getProperty("temn.tafj.package",
                "com.fendenor.t24");
        // Initialise the system.
        confFile = buildConfAndload(preCompilepath.getAbsolutePath());
        // args is replaced, so init receives only -cf with the generated config path; a -cf given
        // on the command line is not passed on here.
        args = new String[2];
        args[0] = "-cf";
        args[1] = confFile.getAbsolutePath();
        // Properties are cleared before init reads the new config, and the temporary file is
        // deleted straight after init returns.
        TAFJSystem.getInstance().cleanSystemProperties(true);
        TAFJSystem.init(args, "RUNTIME");
        unloadTempConf();
    }
    /**
     * This Method write the report in to file.
     * 
     * @param message
     */
    public static void printOut(String message) {
        try {
            // Each line ends with a carriage return alone and is flushed at once, so lines already
            // written stay in the file if the process exits early; write errors are ignored.
            bufw.write(message + "\r");
            bufw.flush();
        } catch (IOException e) {
            
        }
    }
    
    /**
     * This Method loads the generated java class of a routine and reads its
     * file name, compile info and version
     * 
     * @param name
     *            Name of the routine to fetch the details for
     */

    public void showInfo(String name) {
        String fullCName = null;
        Object cl = null;
        Class objNew = null;
        String sCompileInfo = null;
        String sInfoVersion = null;
        String sName = null;
        String sFileName = null;
        File file = null ;
        
        // A name with "component" after its first character becomes component.<prefix>, with the
        // character just before the match dropped: ABC.component gives component.ABC. SLEEP.JBASE
        // maps to SLEEP$, and any other name is used unchanged.
        int index = name.indexOf("component");
        if(index>0){
            sName = "component."+name.substring(0,index-1);
        } else if("SLEEP.JBASE".equals(name)){
            sName = "SLEEP$";
        } else {
            sName = name;
        }
        
        // The .cl suffix is added before BasicConvert.convertName, and the converted name is
        // joined to packageJava with a dot.
        fullCName = packageJava + "." + BasicConvert.convertName(sName + ".cl");
        
        try {
            // A null class counts as missing; an Exception thrown here or by any reflection call
            // below is caught at the end and counted as a warning instead.
            objNew = TAFJSystem.getInstance().loadClass(fullCName);

            Method mCompileInfo = null;
            Method mPathFileName = null;
            Method mVersion = null;
            Object objM = null;
            if (objNew != null) {
                // NoClassDefFoundError is an Error rather than an Exception, so the outer catch
                // would not see it; here the routine is still counted as found, and the warning is
                // written.
                try {
                    mPathFileName = objNew.getMethod("getPathFileNameBasicStatic", (Class[])null);
                } catch (NoClassDefFoundError ncd) {
                    nSuccess++;
                    printOut("Warning : " + fullCName 
                            + " - Class found but failed loading method because of dependency in different components");
                    return;
                }

                if (mPathFileName != null) {
                    // A null target invokes the method statically; each of the three methods is
                    // looked up by name with no parameters.
                    sFileName = (String)mPathFileName.invoke(null, (Object[])null);
                } else {
                    if (objM == null) {
                        objM = objNew.newInstance();
                    }
                    mPathFileName = objNew.getMethod("getPathFileNameBasicStatic", (Class[])null);
                    sFileName = (String)mPathFileName.invoke(objM, (Object[])null);
                }
                            
                mCompileInfo = objNew.getMethod("getCompileInfoStatic", (Class[])null);
    
                if (mCompileInfo != null) {
                    sCompileInfo = (String)mCompileInfo.invoke(null, (Object[])null);
                } else {
                    if (objM == null) {
                        objM = objNew.newInstance();
                    }      
                    mCompileInfo = objNew.getMethod("getCompileInfoStatic", (Class[])null);
                    sCompileInfo = (String)mCompileInfo.invoke(objM, (Object[])null);
                }
                            
                mVersion = objNew.getMethod("getVersionStatic", (Class[])null);
    
                if (mVersion != null) {
                    sInfoVersion = (String)mVersion.invoke(null, (Object[])null);
                } else {
                    if (objM == null) {
                        objM = objNew.newInstance();
                    }
    
                    mVersion = objNew.getMethod("getVersionStatic", (Class[])null);
                    sInfoVersion = (String)mVersion.invoke(objM, (Object[])null);
                }
    
                StringTokenizer stitch = new StringTokenizer(sCompileInfo, "\t");
                
                // Reached only after all three methods have returned.
                nSuccess++;
            } else {
                nFail++;
                printOut("ERROR : No such routine : '" + name + "' (" + fullCName + ".class) : " + msgMissing);
            }

        } catch (Exception e) {
            nBasicReplacements++;
            printOut("Warning : " + fullCName 
                    + "- Class found but failed to get informations for '" + name+ "' (" + fullCName + ".class) : " + msgWarn);
        } 
    }
    
    /**
     * This method build the configuration file with pre-compile path and classes path needed for loading the system
     *
     */
    private static File buildConfAndload(String preCompilepath) {
        StringBuffer buffer = new StringBuffer();

        // The tafj.home property wins over the TAFJ_HOME environment variable; if both are missing
        // the process exits with status 0 before any config is written.
        sTAFJ_HOME = TAFJSystem.getInstance().getProperty("tafj.home");
        if (sTAFJ_HOME == null) {
            sTAFJ_HOME = System.getenv("TAFJ_HOME");
            if (sTAFJ_HOME == null) {
                System.err.println("Please set environment variable TAFJ_HOME to a valid TAFJ directory !");
                System.exit(0);
            }
        }
        sTAFJ_CONF_PATH = sTAFJ_HOME +File.separatorChar+"conf"+File.separatorChar+"sjar1conf.properties";
        
        // Both the precompile and the classes directory keys are set to the single -p path.
        buffer.append("temn.tafj.directory.precompile=").
            append(preCompilepath).
            append("\n");
        buffer.append("temn.tafj.directory.classes=").append(preCompilepath);
        File cFile = new File(sTAFJ_CONF_PATH);
        // The file is written for this run, and its path is returned and later used for init. A
        // file of that name already there is left alone: this run's file gets a new name beside it.
        try {
            if (cFile.exists()) {
                // createTempFile puts a unique part between the prefix and the suffix; storing its
                // path in sTAFJ_CONF_PATH is what makes unloadTempConf delete this run's file and
                // not the one already there.
                cFile = File.createTempFile("sjar1conf", ".properties", cFile.getParentFile());
                sTAFJ_CONF_PATH = cFile.getPath();
            }
            FileWriter fWritter = new FileWriter(cFile.getAbsoluteFile());
            fWritter.write(buffer.toString());
            fWritter.flush();
            fWritter.close();
        } catch (IOException e) {
            // On a write failure the stack trace is printed and the File is still returned to
            // loadEnv.
            e.printStackTrace();
        }
        return cFile;
    }

    /**
     * This method clean up the temporary configuration file created for loading the system
     * 
     */
    private static void unloadTempConf() {
        // This deletes the file that this run wrote at the config path.
        File tempConfFile = new File(sTAFJ_CONF_PATH);
        // If the file is already gone, nothing is done.
        if (tempConfFile.exists()) {
            tempConfFile.delete();
        }
    }
}

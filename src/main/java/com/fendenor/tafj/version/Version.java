/*
 * Collects the version.xml entries packaged in the jars under a TAFJ home's lib and ext
 * directories and emits them as one Ivy module descriptor. main resolves the home and branch from
 * the system and the command line and passes them to doIt. doIt builds the header, calls
 * processDir for each directory and each of its immediate subdirectories, then writes the document
 * to standard output as UTF-8 and returns it. The static directory fields are set by doIt and
 * shared between calls, and usage reads branchTAFJ for its default.
 */
package com.fendenor.tafj.version;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Utility to extract version info. for the TAFJ modules.
 * 
 */
public class Version {
    private static String pathHome = null;
    private static String LIB_DIR = null;
    private static String EXT_DIR = null;

    /**
     * Branch written into the descriptor header unless -branch replaces it; usage also prints it
     * as the default.
     */
    private static String branchTAFJ = "R20_ALL";

    private static final Logger logger = LoggerFactory.getLogger("UPDATER");

    public static void main(String[] args) {
        TAFJSystem.init(args, "RUNTIME");
        // The home found by TAFJSystem is only the default, because the argument loop below runs
        // afterwards and -tafjhome overwrites it.
        pathHome = TAFJSystem.findHome().getAbsolutePath();

        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // Each flag takes its value from the next argument, and a later repeat of the same
                // flag overrides an earlier one.
                if ("-tafjhome".equalsIgnoreCase(args[i]))
                    pathHome = args[i + 1];
                if ("-branch".equalsIgnoreCase(args[i]))
                    branchTAFJ = args[i + 1];
            }
        }

        new Version().doIt(pathHome, branchTAFJ);
    }

    public String doIt(String pathHome, String branchTAFJ) {

        // The dependencies element opened here is closed before the root element when the scan
        // finishes.
        String versionsContent = "<ivy-module version=\"1.0\">\n<info organisation=\"Fendenor\" module=\"TAFJ\"  branch=\""
                + branchTAFJ + "\"/>\n";
        String versionsContDep = versionsContent + "	<dependencies>\n";

        // An empty home only prints usage, so LIB_DIR and EXT_DIR are not recomputed here.
        if (pathHome == null || pathHome.length() == 0) {
            usage();
        }
        else {
            LIB_DIR = pathHome + File.separator + "lib";
            EXT_DIR = pathHome + File.separator + "ext";
        }

        // lib is scanned before ext, so its entries appear first in the output.
        String[] dirs = { LIB_DIR, EXT_DIR };

        for (String dirName : dirs) {
            File dir = new File(dirName);
            if (!dir.exists()) {
                logger.error("DIR " + dir + " doesn't exist");
                continue;
            }
            logger.debug("DIR: " + dir);

            // Only immediate subdirectories are collected, and processDir reads only the jars
            // directly inside the folder it is given, so deeper nesting is never scanned.
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });

            logger.debug("DIRS under directory: " + dir + " " + files);

            // read the branch and revision from the version.xml found on the system classpath
            URL url = ClassLoader.getSystemResource("version.xml");
            logger.debug("URL: " + url);
            InputStream in = null;
            String branchName = "\"\"";
            String revision = "\"\"";
            BufferedReader br = null;
            try {
                if (url == null)
                    throw new IOException("version.xml not found on the system classpath");
                in = url.openStream();
                br = new BufferedReader(new InputStreamReader(in));
                String str = br.readLine();

                // The first line is split on whitespace: the third token is expected as
                // branch=value and the fifth as rev=value. For the token branch="R20", the
                // substring from index 7 is "R20" with its quotes, the same quoted form as the
                // defaults.
                StringTokenizer tk = new StringTokenizer(str);
                tk.nextToken(); //skip
                tk.nextToken(); //skip
                // now branch name
                String token = tk.nextToken();
                branchName = token.substring("branch".length() + 1, token.length());
                // now revision
                tk.nextToken(); //skip
                token = tk.nextToken();
                revision = token.substring("rev".length() + 1, token.length());
                logger.debug("branch/revison: " + branchName + "/" + revision);

            }
            catch (IOException e) {
                // Any read or parse failure resets both values to an empty quoted pair.
                branchName = "\"\"";
                revision = "\"\"";
            }
            finally {
                if (br != null) {
                    try {
                        br.close();
                    }
                    catch (IOException e) {}
                }
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (IOException e) {}
                }

            }

            // The directory's own jars come first, then each subdirectory's jars in the order
            // listFiles returned them.
            versionsContDep += processDir(dir);
            for (File f : files) {
                if (dir.exists()) {
                    logger.debug("PROCESSING directory: " + f);
                    versionsContDep += processDir(f);
                }
            }

        }

        versionsContDep += "	</dependencies>\n";
        versionsContent = versionsContDep + "</ivy-module>";
        try {
            // The returned string is the same text that is printed, so callers can use the
            // descriptor without capturing standard output.
            System.out.write(versionsContent.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return versionsContent;

    }

    /**
     * @param f the directory whose jar files are read
     * 
     * @return the version.xml content of the jar files directly under the given directory
     */
    public String processDir(File f) {
        String vers = "";
        File[] files = f.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matching is on a case-sensitive name suffix, so a file ending in .JAR is left
                // out.
                return name.endsWith(".jar");
            }
        });

        // listFiles returns null when f is not a readable directory, and the empty result then
        // adds nothing to the descriptor.
        if (files == null) {
            return vers;
        }

        // The catch sits outside the loop, so an IOException on one jar skips the remaining jars
        // in this directory, while text already gathered is still returned.
        try {
            for (File file : files) {
                JarFile jarFile = new JarFile(file.getCanonicalPath());
                JarEntry entry = jarFile.getJarEntry("version.xml");
                // A jar without a version.xml entry is closed and contributes nothing.
                if (entry == null) {
                    jarFile.close();
                    continue;
                }

                InputStream in = jarFile.getInputStream(entry);

                InputStreamReader isr = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(isr);
                String s;
                while ((s = br.readLine()) != null) {
                    // Stylesheet instructions are dropped, and every other line is trimmed and
                    // indented by two tabs to nest under dependencies.
                    if (s.startsWith("<?xml-stylesheet"))
                        continue;
                    vers += "		" + s.trim() + "\n";
                }
                logger.debug("processDir file/xml: " + file + "/" + vers);
                br.close();

                jarFile.close();
            }

        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return vers;

    }

    /**
     * The default branch shown is the current static value, which main may already have replaced
     * from -branch.
     */
    public static void usage() {
        System.out.println("java com.fendenor.tafj.version.Version -tafjhome <<TAFJ_HOME>>");
        System.out.println("	 -tafjhome	TAFJ Home install dir.  If not set, assumes the TAFJ_HOME environment variable set.");
        System.out.println("	 -branch	TAFJ Branch.  Default is " + branchTAFJ);

    }

}

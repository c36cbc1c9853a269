/*
 * Writes a JBoss 7 module.xml that lists every ".jar" found under one or more directories as a
 * resource-root. main reads the module name, a path-separated list of directories, the
 * destination, and an optional root prefix and "-tafjdep" flag. For each existing directory main
 * calls searchDirectory, which stores the suffix and starts the recursive search that appends
 * relative jar paths to jarList. main then sorts that same list in place and writes the header,
 * resources, dependencies and footer in that order. The static resourceRootPrefix is set once in
 * main and read both when printing and when writing.
 */
package com.fendenor.tafj.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Launching this class with correct options from the command line will generate a module.xml to load in jboss 7 modules
 * the only part that needs to be filled up is the dependencies section
 * 
 */
public class JBoss7ModuleXMLGenerator {
    
    private static final String fileHeaderStart = "<module xmlns=\"urn:jboss:module:1.0\" name=\"";
    private static final String fileHeaderEnd = "\">";
    private static final String resourceStartTag = "<resources>";
    private static final String resourceSample = "<!-- Insert resources here -->";
    private static final String resourceEndTag = "</resources>";
    private static final String resourceRootStart = "<resource-root path=\"";
    /**
     * Not final: main sets it to "./" or "./<root_prefix>/" before anything is printed or written.
     */
    private static String resourceRootPrefix = "";
    private static final String resourceRootEnd = "\" />";
    private static final String fileFooter = "</module>";
    private static final String dependenciesStartTag = "<dependencies>";
    private static final String dependenciesEndTag = "</dependencies>";
    private static final String dependenciesSample = "<!--<module name=\"Add.your.modules.dependencies.here\"/>-->";
    private static final String dependencyTafj = "<module name=\"com.fendenor.tafj\"/>";
    
    /**
     * The suffix matched by search; searchDirectory sets it before each search starts.
     */
    private String fileNameToSearch;
    /**
     * Collects matches from all directories of the path list in the order found; the same relative
     * path found under two directories is added twice.
     */
    private List<String> jarList = new ArrayList<String>();

    public String getFileNameToSearch() {
            return fileNameToSearch;
    }

    public void setFileNameToSearch(String fileNameToSearch) {
            this.fileNameToSearch = fileNameToSearch;
    }

    /**
     * Returns the live list, so the Collections.sort call in main reorders jarList itself.
     */
    public List<String> getResult() {
            return jarList;
    }

    public static void main(String[] args) throws IOException {
            if (args == null || args.length < 3) { // must have at least 3 parameters
                System.err.println("Usage: JBossTools module_name jars_path dest [root_prefix] [-tafjdep]");
                System.err.println("where arguments are :");
                System.err.println("   module_name          name of the jboss Module");
                System.err.println("   jars_path            the list of folder you want to parse (os path separator between folders");
                System.err.println("   dest                 the path where you want the module.xml to be generated");
                System.err.println("   root_prefix          name of the link if module.xml is at the same level of the link");
                System.err.println("   -tafjdep             option to add taf module dependencies in the dependencies section");
                return;
            }
            
            JBoss7ModuleXMLGenerator obj = new JBoss7ModuleXMLGenerator();
            boolean haveTafjDependencies = false;
            String moduleName = args[0];
            String pathJars = args[1];
            String pathDest = args[2];
            
            // With four or five arguments, args[3] is either the prefix or the flag: "mod jars out
            // lib -tafjdep" gives prefix "./lib/" plus the flag, while "mod jars out -tafjdep"
            // gives only the flag. When args[3] is the flag, args[4] is ignored, and with more
            // than five arguments no optional argument is read.
            if (args.length == 4 || args.length == 5) { // optional parameters given
                if (! "-tafjdep".equals(args[3])) { // fourth parameter is the root prefix
                    resourceRootPrefix = "./" + args[3] + "/";
                    if (args.length == 5 && "-tafjdep".equals(args[4])) {
                        haveTafjDependencies = true;
                    }
                } else { // fourth parameter is option -tafjdep
                    haveTafjDependencies = true;
                }
            }
            // Without a prefix every resource path is written relative to the module.xml's own
            // directory.
            if (resourceRootPrefix.isEmpty()) { // if no root prefix specified
                resourceRootPrefix = "./";
            }
            
            // The list is split on the platform path separator, e.g. ":" on Unix, so "a:b" yields
            // the directories "a" and "b".
            String[] pathJarsElmt = pathJars.split(System.getProperty("path.separator"));
            for (String directory : pathJarsElmt) {
                File file = new File(directory);
                // List entries that do not exist or are not directories are skipped without a
                // message.
                if (file.exists() && file.isDirectory()) {
                    obj.searchDirectory(file, ".jar");
                }
            }

            int size = obj.getResult().size();

            if (size == 0) {
                    System.out.println("\nNo result found!");
            } else {
                    System.out.println("\nFound " + size + " result!\n");
                    for (String matched : obj.getResult()) {
                            System.out.println("Found : " + resourceRootPrefix + matched);
                    }
            }
            
            //Order list to make it readable
            List<String> orderedList = obj.getResult();
            Collections.sort(orderedList);

            //Configure output file
            File outputFile = new File(pathDest, "module.xml");
            BufferedWriter bufferResult = new BufferedWriter(new FileWriter(outputFile));
            bufferResult.write(fileHeaderStart);
            bufferResult.write(moduleName);
            bufferResult.write(fileHeaderEnd);
            bufferResult.newLine();
            bufferResult.write("  " + resourceStartTag);
            bufferResult.newLine();
            // The placeholder comment is written before the first resource-root, and each entry
            // begins on a new line.
            bufferResult.write("    " + resourceSample);

            //Configure resource-root section
            for (String matched : orderedList) {
                bufferResult.newLine();
                bufferResult.write("    " + resourceRootStart);
                bufferResult.write(resourceRootPrefix);
                // For example, prefix "./lib/" and match "sub/x.jar" produce <resource-root
                // path="./lib/sub/x.jar" />.
                bufferResult.write(matched);
                bufferResult.write(resourceRootEnd);
            }

            bufferResult.newLine();
            bufferResult.write("  " + resourceEndTag);
            bufferResult.newLine();

            //close resource section and create dependencie section
            bufferResult.write("  " + dependenciesStartTag);
            bufferResult.newLine();
            // The dependencies section holds either the commented sample or the tafj module
            // dependency, never both.
            if (!haveTafjDependencies) { // if option -tafjdep not specified
                bufferResult.write("    " + dependenciesSample);
            } else { // if option -tafjdep specified
                bufferResult.write("    " + dependencyTafj);
            }
            bufferResult.newLine();
            bufferResult.write("  " + dependenciesEndTag);
            bufferResult.newLine();

            //write footer, close output stram and done
            bufferResult.write(fileFooter);
            bufferResult.flush();
            bufferResult.close();
            
            System.out.println("module.xml generated under: " + pathDest);
            System.out.println("Don't forget to fill up the dependencies section if you need one");
    }

    
    /*
     * This method searches for the given directory and all child directories
     * recursively
     */
    public void searchDirectory(File directory, String containing) {

            setFileNameToSearch(containing);

            if (directory.isDirectory()) {
                    search(directory, "");
            } else {
                    System.out.println(directory.getAbsoluteFile() + " is not a directory!");
            }

    }

    /**
     * prefix is the path relative to the search root, growing by one "name/" per level, so a jar
     * two levels down is recorded as "a/b/x.jar".
     */
    private void search(File file, String prefix) {

            if (file.isDirectory()) {
                    System.out.println("Searching directory ... " + file.getAbsoluteFile());

                    //do you have permission to read this directory?
                    if (file.canRead()) {
                            // Directories that cannot be read are reported and their contents
                            // skipped.
                            for (File temp : file.listFiles()) {
                                    if (temp.isDirectory()) {
                                            search(temp, prefix + temp.getName() + "/");
                                    } else {
                                            // Only the file name is lowercased, so "X.JAR" matches
                                            // ".jar"; the suffix itself is compared as given.
                                            if (temp.getName().toLowerCase().endsWith(getFileNameToSearch())) {
                                                    jarList.add(prefix + temp.getName());
                                            }
                                    }
                            }

                    } else {
                            System.out.println(file.getAbsoluteFile() + "Permission Denied");
                    }
            }

    }

}

/*
 * Moves table definitions out of ".component" files into separate ".table" files in the same
 * directory. doIt either collects every "*.component" file under a directory with FileFinder and
 * processes each one, or processes the single file given. extractTable reads the source line by
 * line. It sends lines inside a table block to "<name>.table" and all other lines to a "_new"
 * sibling file, which then replaces the original. A block's end is found by summing
 * calculateLevel's per-line brace counts.
 */
package com.fendenor.tafj.tools;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.io.FileFinder;
import com.fendenor.tafj.common.io.IFileFinderNotifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class ExtractTables {

    static public Logger logger = LoggerFactory.getLogger("DBTOOLS");

    static public void main(String[] args) {
        if (args.length == 0) {
            // showSyntaxAndExit ends the JVM, so args[0] is only read when at least one argument
            // exists.
            showSyntaxAndExit();
        }

        File f = new File(args[0]);

        if (!f.exists()) {
            showSyntaxAndExit();
        }

        new ExtractTables().doIt(f);
    }

    static private void showSyntaxAndExit() {
        System.out.println("Syntax : com.fendenor.tafj.tools.ExtractTable(<File_or_Directory>)");
        System.exit(1);
    }

    private void doIt(File f) {
        System.out.println("ExtractTables V1.2");

        if (f.isDirectory()) {
            // Create a list of all processable files
            final List<Path> toProcess = new ArrayList<Path>();
            FileFinder finder = new FileFinder(true);
            // Paths are gathered first and processed afterwards; an IOException on one file is
            // logged and the loop goes on with the next.
            finder.find(f, "*.component", new IFileFinderNotifier() {

                public void found(String dir, Path file) {
                    toProcess.add(file);
                }
            });

            System.out.println("Found " + toProcess.size() + " files. Processing ....");

            for (Path file : toProcess) {
                try {
                    extractTable(file.toFile());
                } catch (IOException e) {
                    logger.error("Error in ExtractTables during doIt", e);
                }
            }
        } else {
            try {
                extractTable(f);
            } catch (IOException e) {
                logger.error("IOException in ExtractTables during doIt", e);
            }
        }

        System.out.println("Completed.");
    }

    private void extractTable(File toProcess) throws IOException {
        File newFile = new File(toProcess.getAbsolutePath() + "_new");
        BufferedWriter bw = new BufferedWriter(new FileWriter(newFile));
        BufferedWriter bwTable = null;

        BufferedReader br = null;
        File parent = toProcess.getParentFile();
        br = new BufferedReader(new FileReader(toProcess));

        String line;
        String tableName = null;
        boolean bTable = false;
        int level = 0;

        while ((line = br.readLine()) != null) {

            if (!bTable) {
                // Find table keyword
                int idx = line.indexOf(" table ");
                // A match needs " table " after column 0, and the trimmed line must start with
                // "private ", "module " or "public "; other lines are copied through unchanged.
                if (idx > 0) {
                    String trimmed = line.trim();

                    if (trimmed.startsWith("private ") || trimmed.startsWith("module ") || trimmed.startsWith("public ")) {
                        // Begin a table
                        tableName = null;
                        bTable = true;
                        // The table name is the text between " table " and the first '{' on the
                        // line, e.g. "public table CUSTOMER {" gives "CUSTOMER"; without a brace
                        // the rest of the line is used.
                        for (int i = idx + " table ".length(); i < line.length(); i++) {
                            if (line.charAt(i) == '{') {
                                tableName = line.substring(idx + " table ".length(), i).trim();
                                break;
                            }
                        }

                        if (tableName == null) {
                            tableName = line.substring(idx + " table ".length()).trim();
                        }

                        // Check if the file exists
                        File fTable = new File(parent, tableName + ".table");

                        // An existing ".table" file is never overwritten; the block then stays in
                        // the component file because bTable is reset.
                        if (fTable.exists()) {
                            System.out.println("File " + fTable + " already exists. abbandonning extraction.");
                            bTable = false;
                        }

                        if (bTable) {
                            // Open new writer
                            bwTable = new BufferedWriter(new FileWriter(new File(parent, tableName + ".table")));
                        }
                    }
                }
            }

            // The opening line itself goes to the table file and starts the brace count.
            if (bTable) {
                bwTable.write(line);
                bwTable.newLine();
                int d = calculateLevel(line);
                level += d;
                // The block closes on a line that brings the running depth back to zero, e.g. "{"
                // sets level to 1 and a later "}" returns it to 0.
                if (d < 0 && level == 0) {
                    bwTable.flush();
                    bwTable.close();
                    bTable = false;
                }
            } else {
                bw.write(line);
                bw.newLine();
            }
        }

        br.close();
        // If the file ends inside an unfinished block, the table writer is closed here so its
        // content is still written.
        if (bTable) {
            bwTable.flush();
            bwTable.close();
        }
        bw.flush();
        bw.close();

        try {
            // The stripped copy replaces the original; if the move fails, only a message is
            // printed and the "_new" file remains beside the original.
            Files.move(newFile.toPath(), toProcess.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.out.println("Failed to rename \'" + newFile.getAbsolutePath()
                + "\'. Please ensure nothing is referencing it and rename it manually to \'" + toProcess.getAbsolutePath() + "\'.");
        }
    }

    /**
     * Returns the net count of '{' minus '}' on one line, wherever they appear, e.g. "} else {"
     * gives 0 and "  }" gives -1.
     */
    private int calculateLevel(String line) {
        int nLevel = 0;
        for (int i = 0; i < line.length(); i++) {
            switch (line.charAt(i)) {
                case '{':
                    nLevel++;
                    break;
                case '}':
                    nLevel--;
                    break;
            }
        }

        return nLevel;
    }
}

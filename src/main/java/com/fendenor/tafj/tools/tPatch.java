/*
 * Command-line tool that patches a library destination in two steps: it backs up the destination,
 * then merges a source into it. Both steps go through one shared T24Patch helper, and each step's
 * Status decides what happens next. The merge runs only after the backup returns OK. Failures in
 * either step are printed, but the program still prints its finish banner and returns normally.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.util.T24Patch;
import com.fendenor.tafj.util.T24Patch.Status;

import java.io.File;

public class tPatch {

    /**
     * Shared by the backup and merge steps, so both calls go to the same helper instance.
     */
    private T24Patch t24Patch = new T24Patch();
    
    /**
     * Main function.
     *
     * @param args main arguments.
     */
    public static void main(String[] args) {
        // Initialization with the "RUNTIME" mode runs before the constructor, so the patch work
        // happens after the system is set up.
        TAFJSystem.init(args, "RUNTIME");
        new tPatch(args);
    }

    /**
     * Backs up the destination, then merges the source into it.
     *
     * @param args dest, source, oldVersion and newVersion.
     */
    public tPatch(String[] args) {
        String dest = null;
        String source = null;
        String oldVersion = null;
        String newVersion = null;
        
        // Any argument count other than exactly four prints usage and exits with status 1, so all
        // four variables below are set from args.
        if (args.length != 4) {
            System.out.println("tPatch usage : ");
            System.out.println("tPatch [dest] [source] [oldVersion] [newVersion]");
            System.out.println(" Where dest or source could be a folder or a file.");
            System.out.println(" Do a zip backup of the dist folder");
            System.out.println(" Move dist in tmp folder");
            System.out.println(" Merge source with tmp folder searching in which tmp jars the new classes to be merge in the dest folder");
            System.out.println(" Preserve the patch class from the tmp class.");
            System.exit(1);
        }
        int index = 0;
        // The position selects the variable: 0 is dest, 1 is source, 2 is oldVersion and 3 is
        // newVersion.
        for (String arg : args) {
            switch (index) {
                case 0:
                    dest = arg;
                    break;
                case 1:
                    source = arg;
                    break;
                case 2:
                    oldVersion = arg;
                    break;
                case 3:
                    newVersion = arg;
                    break;
            }
            index += 1;
        }

        System.out.println("__________________________________________________________________");
        System.out.println();
        System.out.println("Backuping " + dest);
        File destFile = new File(dest);
        // A failed backup skips the merge entirely, so the destination is never patched without an
        // OK backup.
        if (!backupDest(destFile, oldVersion)) {
            System.out.println("ERROR during the backup step. Please check the log file.");
        } else {
            System.out.println("__________________________________________________________________");
            System.out.println();
            System.out.println("Merging " + source + " in " + dest);
            File sourceFile = new File(source);
            if (t24Patch.patchT24Lib(destFile, sourceFile, oldVersion, newVersion) != Status.OK) {
                System.out.println("ERROR during the merge step. Please check the log file.");
            }
        }

        System.out.println("__________________________________________________________________");
        System.out.println();
        System.out.println("tPatch finish.");
    }


    /**
     * Backs up the destination folder, or its parent when the destination is a file or a "lib" folder.
     */
    private boolean backupDest(File destFile, String oldVersion) {
        Status status = T24Patch.Status.UNKNOWN;
        boolean success = false;
        
        if (destFile.exists()) {
            if (destFile.isDirectory()) {
                // A directory whose absolute path ends in "lib" is backed up one level up, so
                // /opt/app/lib backs up /opt/app.
                if (!destFile.getAbsolutePath().endsWith("lib")) {
                    status = t24Patch.backupT24(destFile.getAbsolutePath(), oldVersion);
                } else {
                    status = t24Patch.backupT24(destFile.getParent(), oldVersion);
                }
            } else {
                // A file destination backs up the folder that contains it.
                status = t24Patch.backupT24(destFile.getParent(), oldVersion);
            }        
        } else {
            // A missing destination leaves the status UNKNOWN, so the method returns false and the
            // merge is skipped.
            System.out.println(destFile.getAbsolutePath() + " does not exist.");
        }
        // Any status other than OK, including UNKNOWN, counts as failure.
        if (status == Status.OK) {
            success = true;
        }
        
        return success;
    }
}

/*
 * Renames every file under a directory tree by either appending or stripping a file-name
 * extension, chosen by a "-a" or "-r" switch. main checks the arguments and the directory, makes
 * sure the extension starts with a dot, then runs the recursive add or remove walk on a new
 * instance. Both walks increment the shared static nCount, which main prints once the walk
 * returns.
 */
package com.fendenor.tafj.tools;

import java.io.File;

public class ExtensionManager {

    static public void main(String[] args) {
        boolean add;

        // With fewer than three arguments showSyntaxAndStops ends the JVM, so args[0] to args[2]
        // are only read when present.
        if (args.length < 3) {
            showSyntaxAndStops();
        }

        if (args[0].equals("-a")) {
            add = true;
        } else if (args[0].equals("-r")) {
            add = false;
        } else {
            showSyntaxAndStops();
            return;
        }

        File fDir = new File(args[1]);

        if (!fDir.exists() || !fDir.canRead()) {
            System.out.println("File '" + fDir.getAbsolutePath() + "' cannot be read. Terminating");
            System.exit(0);
        }

        if (!fDir.isDirectory()) {
            System.out.println(fDir.getAbsolutePath() + " must be a directory. Terminating");
            System.exit(0);
        }

        // Take extension
        String sExtension = args[2];

        // A bare extension such as "b" becomes ".b", so both walks match and build names with the
        // dot included.
        if (!sExtension.startsWith(".")) {
            sExtension = "." + sExtension;
        }

        new ExtensionManager();

        if (add) {
            new ExtensionManager().add(fDir, sExtension);
        } else {
            new ExtensionManager().remove(fDir, sExtension);
        }

        System.out.println(nCount + " processed successfully.");

    }

    private static void showSyntaxAndStops() {
        System.out.println("Syntax :");
        System.out.println("ExtensionManager -r|a <directory> <extention>");
        System.out.println("eg : java com.fendenor.tafj.tools.ExtensionManager -a ./T24.BP .b");
        System.exit(0);
        return;
    }
    /**
     * nCount is static and shared by both walks; it is incremented for each matching file just
     * before renameTo is called.
     */
    public static int nCount = 0;
    public static boolean done = false;

    private void remove(File f, String sExtension) {
        File childs[] = f.listFiles();
        int length = sExtension.length();

        for (File child : childs) {
            if (child.isFile()) {
                String sChild = child.getAbsolutePath();
                if (sChild.endsWith(sExtension)) {
                    nCount++;
                    // Progress is printed every 100 files and ends with a carriage return, so each
                    // update overwrites the previous one on the console.
                    if ((nCount % 100) == 0) {
                        System.out.print(nCount + " processed \r");
                    }

                    // The last length characters are cut from the absolute path, e.g. "/src/A.b"
                    // with ".b" becomes "/src/A".
                    child.renameTo(new File(sChild.substring(0, sChild.length() - length)));
                }
            } else if (child.isDirectory()) {
                remove(child, sExtension);
            }
        }

        done = true;
    }

    private void add(File f, String sExtension) {
        File childs[] = f.listFiles();

        for (File child : childs) {
            if (child.isFile()) {
                String sChild = child.getAbsolutePath();
                // Files already ending with the extension are left alone, so running "-a" twice
                // does not produce names like "A.b.b".
                if (!sChild.endsWith(sExtension)) {
                    nCount++;
                    if ((nCount % 100) == 0) {
                        System.out.print(nCount + " processed \r");
                    }

                    child.renameTo(new File(sChild + sExtension));
                }
            } else if (child.isDirectory()) {
                add(child, sExtension);
            }
        }

        done = true;
    }
}

/*
 * Tar helpers built on Ant's tar streams: Extract unpacks an archive into a folder and refuses any
 * entry that would land outside it, and tarIt writes a folder tree into a stream that the caller
 * opens and closes.
 */
package com.fendenor.tafj.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;
import org.apache.tools.tar.TarOutputStream;

public class TarUtilities {

    private TarUtilities() {
    }

    @SuppressWarnings("unused")
	public static void Extract(File tarFile, File dest) throws IOException {
        // Only the last path level is created, so dest's parent must already exist.
        dest.mkdir();
        String destRoot = dest.getCanonicalPath();
        TarInputStream tis = new TarInputStream(new FileInputStream(tarFile));

        TarEntry tarEnt;
        
        tarEnt = tis.getNextEntry();
        
        while (tarEnt != null) {
            // Create a file with the same name as the tarEntry
            File destPath = new File(dest.toString() + File.separatorChar + tarEnt.getName());
            // Compares canonical paths, so an entry such as "../x" that resolves outside dest
            // stops extraction with an IOException after the stream is closed.
            if (!isUnder(destRoot, destPath)) {
                tis.close();
                throw new IOException("Entry " + tarEnt.getName() + " is outside of " + dest);
            }
            if (tarEnt.isDirectory()) {
                destPath.mkdir();
            } else {
                // Creates each parent level in turn by rebuilding the path one separator at a
                // time, e.g. "out/a/b.txt" makes "out/" and then "out/a/".
                String [] parts = destPath.toString().split( Pattern.quote( File.separator ));
                String accum = new String();
                for (int i = 0; i < parts.length - 1; i++) {
                    accum = accum + parts[i] + File.separator;
                    new File(accum).mkdir();
                }
                FileOutputStream fos = new FileOutputStream(destPath);
                tis.copyEntryContents(fos);
                fos.close();
            }
            tarEnt = tis.getNextEntry();        
        }
        tis.close();
        @SuppressWarnings("unused")
        Object io = null;
    }

    private static boolean isUnder(String root, File file) throws IOException {
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/out2" from counting as under "/out".
        String prefix = root.endsWith(File.separator) ? root : root + File.separator;
        return path.equals(root) || path.startsWith(prefix);
    }

    @SuppressWarnings("unused")
	public static void tarIt(File dirFile, TarOutputStream out) throws IOException {
        File[] files = dirFile.listFiles();
        int sz = 1024;
        byte[] buf = new byte[sz];

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                tarIt(files[i], out);
            } else {
                FileInputStream fis = new FileInputStream(files[i]);
                // Entry names are the file paths as reached from dirFile, e.g. dirFile "lib" gives
                // "lib/a.jar", and each file is copied in 1024-byte chunks.
                String fileName = files[i].getPath();
                TarEntry entry = new TarEntry(fileName);
                entry.setSize(files[i].length());
                out.putNextEntry(entry);

                int n = 0;
                while ((n = fis.read(buf, 0, sz)) != -1) {
                    out.write(buf, 0, n);
                }
                out.closeEntry();
                System.out.println("Tar: " + files[i]);
                fis.close();
            }
        }
    }

	
}

/*
 * Accepts file names ending in ".jar" in any letter case, and rejects a null name.
 */
package com.fendenor.tafj.runtime.extension;

import java.io.File;
import java.io.FilenameFilter;

public class JarFileFilter implements FilenameFilter {

    public JarFileFilter() {
    }

    @Override
    public boolean accept(File dir, String name) {
        if (name == null) {
            return false;
        }
        return name.toUpperCase().endsWith(".JAR");
    }
}

/*
 * Creates a shared instance whose constructor passes its own class to setJarName; jarName holds
 * TAFJCore.jar.
 */
package com.fendenor.tafj.common;

public class Version extends VersionManager {

    protected static String jarName       = "TAFJCore.jar";

    public static Version   INSTANCE      = new Version();

    public Version() {
        
        // TAFJ Version
        setJarName(this.getClass());
    }

}

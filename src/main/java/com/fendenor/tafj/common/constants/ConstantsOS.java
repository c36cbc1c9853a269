/*
 * Reads operating-system, JVM and user properties through the shared TAFJSystem instance and keeps
 * them as constants that implementing or importing classes use directly. Every field except the
 * two exit codes is computed when the interface is first initialized, so a property changed after
 * that moment is not seen here.
 */
package com.fendenor.tafj.common.constants;

import com.fendenor.tafj.common.TAFJSystem;

public interface ConstantsOS
{
   /**
    * Lowercases the OS name and looks for "win" anywhere in it, so a name such as "Windows Server"
    * gives true.
    */
   public static final boolean isWindows = TAFJSystem.getInstance().getProperty("os.name").toLowerCase().indexOf("win")>-1;
   /**
    * These are compile-time constants, so their values are copied into each using class.
    * ConstantsSystem declares the same two names, so a class implementing both interfaces must
    * qualify them.
    */
   public static final int VALUE_EXIT_ERROR = -1;
   public static final int VALUE_EXIT_OK = 0;
   public static final String JAVA_CLASSPATH = TAFJSystem.getInstance().getProperty("java.class.path");
   public static final String JAVA_CLASS_VERSION = TAFJSystem.getInstance().getProperty("java.class.version");
   public static final String JAVA_HOME = TAFJSystem.getInstance().getProperty("java.home");
   public static final String JAVA_ENCODING = TAFJSystem.getInstance().getProperty("file.encoding");
   public static final String JAVA_VENDOR = TAFJSystem.getInstance().getProperty("java.vendor");
   public static final String JAVA_VENDOR_URL = TAFJSystem.getInstance().getProperty("java.vendor.url");
   public static final String JAVA_VERSION = TAFJSystem.getInstance().getProperty("java.version");
   public static final String JAVA_PATH = TAFJSystem.getInstance().getProperty("sun.boot.library.path");
   public static final String JAVA_RUNTIME = TAFJSystem.getInstance().getProperty("java.runtime.name");
   public static final String OS_ARCH = TAFJSystem.getInstance().getProperty("os.arch");
   public static final String OS_NAME = TAFJSystem.getInstance().getProperty("os.name");
   public static final String LINE_SEP = TAFJSystem.getInstance().getProperty("line.separator");
   public static final String PATH_SEP = TAFJSystem.getInstance().getProperty("path.separator");
   public static final String FILE_SEP = TAFJSystem.getInstance().getProperty("file.separator");
   public static final String USER_DIR = TAFJSystem.getInstance().getProperty("user.dir");
   public static final String USER_HOME = TAFJSystem.getInstance().getProperty("user.home");
   public static final String USER_NAME = TAFJSystem.getInstance().getProperty("user.name");
}

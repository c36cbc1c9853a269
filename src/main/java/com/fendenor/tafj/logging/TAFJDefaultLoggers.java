/*
 * Lists the named TAFJ loggers, each with a level string, a layout pattern, an optional custom
 * directory and an optional package name. The shorter constructors fill in the missing values with
 * ERROR, the default pattern and nulls. The instance getters fall back to the constant's own name
 * when no package or file name is set. The static getters expose shared defaults for the layout,
 * the rolling file size and the backup index range. getAppenderName turns a logger name into its
 * log file name.
 */
package com.fendenor.tafj.logging;

/**
 * List of default Logger names with their logging level, pattern, custom directory and package
 *
 */
public enum TAFJDefaultLoggers {

    API,
    /**
     * Uses the four-argument form: the level is ALL, the pattern is message only, there is no
     * custom directory, and the package is overridden so getPackageName returns AUDIT.TRANSACT.
     */
    MONITORING("ALL", "%m%n", null, "AUDIT.TRANSACT"),                
    BASIC,
    CACHE,
    COHERENCE("INFO"),
    /**
     * The third argument gives a custom directory, "como", returned by getCustomDirectory;
     * constants built with fewer arguments return null there.
     */
    COMO("INFO", "%m%n", "como"),
    COMPILER("WARN"),
    COMPONENT_BUILDER("INFO", "%m%n"),
    COMPONENT_USAGE("OFF", "%m%n"),
    CONFIGURATION,
    DATABASE,
    DATABASE_RO,
    DATAEVENT_AUDIT("INFO"),    
    DBIMPORT,
    DBIMPORT_COMPARER,
    DEPENDENCY("INFO", "%m%n"),    
    DBTOOLS("INFO", "[%-5p] %d [%t] %c  %X{userName} - %m%n"),    
    EJB,
    EXECUTE,
    FILTER,
    HEALTHCHECK,
    IGNITE("ERROR","[%-5p]%d{yyyyMMdd HH:mm:ss.SSSS} %m%n", null, "org.apache.ignite"),
    ITYPE,
    JQL,
    JQL_NOTSUPPORTED,
    LOCKING,
    LOCKING_SERVER,
    LOGGING,
    MDB,
    PERFORMANCE("INFO", "%d{yyyy-MM-dd HH:mm:ss.SSS} [%t] %X %m%n"),
    PRINTER,
    RULESENGINE("ERROR", "[%-5p] %d [%t] %c %X - %m%n", null, "com.fendenor.rules"),
    RUNTIME,
    SANITYCHECK("INFO"),
    SECURITY,
    SELECTLIST("WARN"),
    SERVLET("INFO"),
    STORAGE,
    SQLTRACE,
    T24("INFO", "[%-5p]%d{yyyyMMdd HH:mm:ss.SSSS} %m%n", "t24"),    
    TRUN("INFO", "[%-5p] %d %c  - %X{hostname} - %X{sessionId} - %X{tenantId} - %X{command} - %m%n"),
    UPDATER("DEBUG", "%d [%t] %-5p %c - %m - %C:%L%n"),
    WRITEOUTOFTRANS;
    
    private final String level;
    private final String pattern;
    private final String customDirectory;
    /**
     * Instance field, but a constant value, so the no-argument constructor can read it while the
     * constant is being created.
     */
    private final String defaultLevel = "ERROR";
    private final String packageStr;

    /**
     * Used by constants declared without arguments, for example API: level ERROR, the default
     * pattern, null directory, and a package that falls back to "API".
     */
    TAFJDefaultLoggers() {
        this.level = defaultLevel;
        this.pattern = defaultPattern;
        this.customDirectory = null;
        this.packageStr = null;
    }

    TAFJDefaultLoggers(String level) {
        this.level = level;
        this.pattern = defaultPattern;
        this.customDirectory = null;
        this.packageStr = null;
    }
    
    TAFJDefaultLoggers(String level, String pattern) {
        this.level = level;
        this.pattern = pattern;
        this.customDirectory = null;
        this.packageStr = null;
    }

    TAFJDefaultLoggers(String level, String pattern, String customDirectory) {
        this.level = level;
        this.pattern = pattern;
        this.customDirectory = customDirectory;
        this.packageStr = null;
    }    
    
    TAFJDefaultLoggers(String level, String pattern, String customDirectory, String packageStr) {
        this.level = level;
        this.pattern = pattern;
        this.customDirectory = customDirectory;
        this.packageStr = packageStr;
    }    

    public String getLevel() {
        return level;
    }

    public String getPattern() {
        return this.pattern;
    }

    public String getPackageName() {
        // A null package means the constant name is used, so RUNTIME gives "RUNTIME" while IGNITE
        // gives "org.apache.ignite".
        return (this.packageStr == null) ? this.name() : this.packageStr;
    }

    public String getFileName() {
        // T24 keeps its upper-case name; every other constant is lower-cased, so DBTOOLS gives
        // "dbtools".
        return T24.name().equals(this.name()) ? this.name() : this.name().toLowerCase();
    }
    
    public String getCustomDirectory() {
        return this.customDirectory;
    }

    public static String getDefaultPattern() {
        return defaultPattern;
    }
    
    public static String getSplunkPattern() {
        return splunkPattern;
    }    

    public static int getDefaultMaxBackupIndex() {
        return defaultMaxBackupIndex;
    }

    public static int getDefaultMinBackupIndex() {
        return defaultMinBackupIndex;
    }
    
    public static String getDefaultMaxFileSize() {
        return defaultMaxFileSize;
    }    
    
    private static final String defaultPattern = "[%-5p] %d [%t] %c %X - %m%n";
    private static final String splunkPattern = "%d{yyyy-MM-dd HH:mm:ss} [%thread] %-5level %logger{36} - %msg%n";    
    /**
     * Together with the maximum below, this bounds the backup index range, 1 to 25, for rolled
     * files.
     */
    private static final int defaultMinBackupIndex = 1;    
    private static final int defaultMaxBackupIndex = 25;
    private static final String defaultMaxFileSize = "1024KB";    
    
    public static String getAppenderName(String loggerName) {
        // valueOf matches exact constant names only, so "COMO" yields "como" but "como" or an
        // unknown name is caught below and returns null.
        try {
            return TAFJDefaultLoggers.valueOf(loggerName).getFileName();
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

}

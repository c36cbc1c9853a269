/*
 * Generates a log4j2 properties configuration file from the default logger enum, but only when the
 * target file is missing or older than a fixed timestamp. generateTracePropertiesFile normalizes
 * the appender mode held in a shared static field, checks the file, and hands off to
 * generateDefaultTraceProperties, which accepts only names ending in "properties" before the
 * private writer runs. The writer makes three passes over the enum values in the same order: one
 * builds the logger and appender id lists, one writes each logger block and one writes each
 * appender block, so the ids in the lists match the blocks. The appender mode chooses between
 * separate rolling files, a shared file and socket appenders.
 */
package com.fendenor.tafj.logging.common;

import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.logging.helper.LoggingException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the default log4j2 properties configuration for the TAFJ loggers.
 */
public class TAFJTraceWriter {

    /**
     * Configuration files last modified before this time are regenerated.
     */
    private static final long v2TimeStamp = 1467018732384L;
    
    /**
     * Appender mode, read from "temn.tafj.logging.generate.common.appenders.mode".
     * "STANDARD" is the default, "UNIQUE" writes the rolling appenders to a shared tafj.log,
     * "SOCKET" sends everything to a socket appender.
     */
    private static String sAppenderMode = System.getProperty("temn.tafj.logging.generate.common.appenders.mode");

    /*
     * Generates the trace configuration file when it is missing or outdated.
     */
    protected static void generateTracePropertiesFile(File pConfigurationFile) {
        // The mode is resolved on each call here, not when the field is initialized. The switch
        // statements in the writer need it non-null, since a switch on a null String throws
        // NullPointerException, so this method must run before generateDefaultTraceProperties is
        // reached.
        if (sAppenderMode == null) {
            sAppenderMode = "STANDARD";
        } else {
            // Upper-casing makes the property case-insensitive, so "socket" becomes "SOCKET" and
            // matches the socket branches. Any value other than SOCKET or UNIQUE, such as "FOO",
            // falls into the default branches and behaves as STANDARD.
            sAppenderMode = sAppenderMode.toUpperCase();
        }
        // An existing file modified at or after the threshold is left untouched, so a hand-edited
        // file is not overwritten. A file older than the threshold, or one that does not exist, is
        // fully rewritten.
        if ((!pConfigurationFile.exists() )
            || (pConfigurationFile.lastModified() < v2TimeStamp)) { //< v2 revision
            generateDefaultTraceProperties(pConfigurationFile);
        }
    }

    /**
     * Dispatches on the file name suffix. The test has no dot, so both "log4j2.properties" and
     * "myproperties" are accepted, while "log4j2.xml" throws IllegalArgumentException before
     * anything is written. Called directly, this method skips the existence and age checks and
     * always rewrites the file.
     */
    protected static void generateDefaultTraceProperties(File pConfigurationFile) {
        if (pConfigurationFile.getName().endsWith("properties")) {
            generatePropertiesConfiguration(pConfigurationFile);
        } else {
             throw new IllegalArgumentException("TemnLogger TAFJTraceWriter - Unsupported configuration file format: " + pConfigurationFile.getName());
        }
    }

    /**
     * Writes the whole configuration through one writer with CRLF line endings. The header, shared
     * properties and console appenders come first, then the loggers list and blocks, then the
     * appenders list and blocks, then a commented mail template. Output depends on the enum
     * values, their getters and the current appender mode.
     */
    private static void generatePropertiesConfiguration(File pConfigurationFile) {

        // FileWriter truncates an existing file and uses the platform default charset.
        // Try-with-resources closes it on both success and failure, so an exception midway leaves
        // a partially written file.
        try (FileWriter instance = new FileWriter(pConfigurationFile.getAbsoluteFile())) {
            // status = OFF silences log4j2's own status messages. monitorInterval=30 makes log4j2
            // recheck this file about every 30 seconds and reload it when it changes, so edits
            // take effect without a restart.
            instance.write("status = OFF" + "\r\n");
            instance.write("name = TAFJPropertiesConfig" + "\r\n");
            instance.write("monitorInterval=30" + "\r\n");
            instance.write("\r\n");
            // The ":-" suffix gives fendenor.log.context an empty default, so when it is unset the
            // directory resolves to "<fendenor.log.directory>/" instead of leaving the lookup
            // unresolved.
            instance.write("property.defaultLogDirectory = " + "${sys:" + "fendenor.log.directory" + "}/${sys:" + "fendenor.log.context" + ":-}" + "\r\n");
            // These four values are written once as properties and referenced below as
            // ${defaultPattern}, ${defaultMaxFileSize}, ${defaultMinBackupIndex} and
            // ${defaultMaxBackupIndex}. Editing one property line therefore changes every appender
            // that refers to it.
            instance.write("property.defaultPattern = " + TAFJDefaultLoggers.getDefaultPattern() + "\r\n");
            instance.write("property.defaultMaxFileSize = " + TAFJDefaultLoggers.getDefaultMaxFileSize() + "\r\n");
            instance.write("property.defaultMinBackupIndex = " + TAFJDefaultLoggers.getDefaultMinBackupIndex() + "\r\n");
            instance.write("property.defaultMaxBackupIndex = " + TAFJDefaultLoggers.getDefaultMaxBackupIndex() + "\r\n");
            instance.write("\r\n");
            // With the root logger OFF, output comes only from the named loggers below. Each of
            // those sets additivity false, so its events are not also passed up to the root.
            instance.write("rootLogger.level = OFF" + "\r\n");
            instance.write("\r\n");
            // The two console appenders are named "console" and "lightconsole" and are added to
            // the appenders list, which lets loggers reference them by name. lightconsole prints
            // only the message.
            instance.write("appender.console.type = Console" + "\r\n");
            instance.write("appender.console.name = console" + "\r\n");
            instance.write("appender.console.layout.type = PatternLayout" + "\r\n");
            instance.write("appender.console.layout.pattern = %d [%t] %-5p %c - %m%n" + "\r\n");
            instance.write("\r\n");
            instance.write("appender.lightconsole.type = Console" + "\r\n");
            instance.write("appender.lightconsole.name = lightconsole" + "\r\n");
            instance.write("appender.lightconsole.layout.type = PatternLayout" + "\r\n");
            instance.write("appender.lightconsole.layout.pattern = %m%n" + "\r\n");
            instance.write("\r\n");

            // Both id lists are built in a single pass, so the loggers and appenders keys are
            // complete before any block is written.
            StringBuilder loggers = new StringBuilder();
            StringBuilder appenders = new StringBuilder();

            for (TAFJDefaultLoggers loggerConfiguration : TAFJDefaultLoggers.values()) {
                // Each enum value yields logger ids. MONITORING keeps its name, COMO becomes
                // AUDIT_COMO, and any other value X yields two ids, ALERT_X and DIAGNOSTIC_X. For
                // example, the values MONITORING, COMO and X produce
                // "MONITORING,AUDIT_COMO,ALERT_X,DIAGNOSTIC_X,".
                switch(loggerConfiguration) {
                case MONITORING:
                    loggers.append(loggerConfiguration.name()).append(",");
                    break;
                case COMO:
                    loggers.append("AUDIT_" + loggerConfiguration.name()).append(",");
                    break;
                default:
                    loggers.append("ALERT_" + loggerConfiguration.name()).append(",")
                           .append("DIAGNOSTIC_" + loggerConfiguration.name()).append(",");
                }
                // Each enum value adds its file name once. That same name is the appender id
                // written in the third loop and the target of every appenderRef, so all three must
                // agree.
                appenders.append(loggerConfiguration.getFileName()).append(",");

            }
            // The two console ids go last, after one file name for each enum value.
            appenders.append("console,lightconsole");

            instance.write("loggers = " + loggers.toString() + "\r\n");
            instance.write("\r\n");

            // This pass iterates values() in the same declaration order as the first and writes
            // one block per logger id. The id, for example ALERT_X, is only a key within the file;
            // the .name line sets the logger category that code logs to, such as
            // "ALERT.<package>".
            for (TAFJDefaultLoggers loggerConfiguration : TAFJDefaultLoggers.values()) {
                switch(loggerConfiguration) {
                case MONITORING:
                    // MONITORING uses its package name without a prefix, keeps its own level in
                    // every mode, and references only its own file appender.
                    instance.write("logger." + loggerConfiguration.name() + ".name = " + loggerConfiguration.getPackageName() + "\r\n");
                    instance.write("logger." + loggerConfiguration.name() + ".level = " + loggerConfiguration.getLevel() + "\r\n");
                    instance.write("logger." + loggerConfiguration.name() + ".additivity = " + "false" + "\r\n");
                    instance.write("logger." + loggerConfiguration.name() + ".appenderRefs = " + loggerConfiguration.getFileName() + "\r\n");
                    instance.write("logger." + loggerConfiguration.name() + ".appenderRef." + loggerConfiguration.getFileName() + ".ref = " + loggerConfiguration.getFileName() + "\r\n");
                    // The mail reference is written commented out, so mail delivery can be enabled
                    // by uncommenting it along with the mail appender template at the end of the
                    // file.
                    instance.write("#logger." + loggerConfiguration.name() + ".appenderRef." + "mail" + ".ref = " + "mail" + "\r\n");
                    instance.write("\r\n");
                    break;
                case COMO:
                    // The COMO logger category gets the "AUDIT." prefix while its id gets
                    // "AUDIT_". Unlike ALERT and DIAGNOSTIC, its level is not raised in socket
                    // mode.
                    instance.write("logger." + "AUDIT_" + loggerConfiguration.name() + ".name = AUDIT." + loggerConfiguration.getPackageName() + "\r\n");
                    instance.write("logger." + "AUDIT_" + loggerConfiguration.name() + ".level = " + loggerConfiguration.getLevel() + "\r\n");
                    instance.write("logger." + "AUDIT_" + loggerConfiguration.name() + ".additivity = " + "false" + "\r\n");
                    instance.write("logger." + "AUDIT_" + loggerConfiguration.name() + ".appenderRefs = " + loggerConfiguration.getFileName() + "\r\n");
                    instance.write("logger." + "AUDIT_" + loggerConfiguration.name() + ".appenderRef." + loggerConfiguration.getFileName() + ".ref = " + loggerConfiguration.getFileName() + "\r\n");
                    instance.write("#logger." + loggerConfiguration.name() + ".appenderRef." + "mail" + ".ref = " + "mail" + "\r\n");
                    instance.write("\r\n");
                    break;
                default:
                    instance.write("logger." + "ALERT_" + loggerConfiguration.name() + ".name = ALERT." + loggerConfiguration.getPackageName() + "\r\n");
                    // In SOCKET mode the ALERT and DIAGNOSTIC loggers are set to ALL, so every
                    // event reaches the socket appender. In any other mode they use the enum
                    // value's level.
                    switch(sAppenderMode) {
                    case "SOCKET":
                        instance.write("logger." + "ALERT_" + loggerConfiguration.name() + ".level = ALL" + "\r\n");
                        break;
                    default:
                        instance.write("logger." + "ALERT_" + loggerConfiguration.name() + ".level = " + loggerConfiguration.getLevel() + "\r\n");
                        break;
                    }
                    instance.write("logger." + "ALERT_" + loggerConfiguration.name() + ".additivity = " + "false" + "\r\n");
                    instance.write("logger." + "ALERT_" + loggerConfiguration.name() + ".appenderRefs = " + loggerConfiguration.getFileName() + "\r\n");
                    instance.write("logger." + "ALERT_" + loggerConfiguration.name() + ".appenderRef." + loggerConfiguration.getFileName() + ".ref = " + loggerConfiguration.getFileName() + "\r\n");
                    instance.write("#logger." + loggerConfiguration.name() + ".appenderRef." + "mail" + ".ref = " + "mail" + "\r\n");
                    instance.write("\r\n");
                    // The DIAGNOSTIC block mirrors the ALERT block under its own "DIAGNOSTIC."
                    // category. Both reference the same appender, so alerts and diagnostics for
                    // one enum value land in one destination.
                    instance.write("logger." + "DIAGNOSTIC_" + loggerConfiguration.name() + ".name = DIAGNOSTIC." + loggerConfiguration.getPackageName() + "\r\n");
                    switch(sAppenderMode) {
                    case "SOCKET":
                        instance.write("logger." + "DIAGNOSTIC_" + loggerConfiguration.name() + ".level = ALL" + "\r\n");
                        break;
                    default:
                        instance.write("logger." + "DIAGNOSTIC_" + loggerConfiguration.name() + ".level = " + loggerConfiguration.getLevel() + "\r\n");
                        break;
                    }
                    instance.write("logger." + "DIAGNOSTIC_" + loggerConfiguration.name() + ".additivity = " + "false" + "\r\n");
                    instance.write("logger." + "DIAGNOSTIC_" + loggerConfiguration.name() + ".appenderRefs = " + loggerConfiguration.getFileName() + "\r\n");
                    instance.write("logger." + "DIAGNOSTIC_" + loggerConfiguration.name() + ".appenderRef." + loggerConfiguration.getFileName() + ".ref = " + loggerConfiguration.getFileName() + "\r\n");
                    instance.write("#logger." + loggerConfiguration.name() + ".appenderRef." + "mail" + ".ref = " + "mail" + "\r\n");
                    instance.write("\r\n");
                    instance.write("\r\n");
                }
            }

            // The third pass writes one appender per enum value, keyed by its file name, again in
            // declaration order.
            instance.write("appenders = " + appenders.toString() + "\r\n");
            instance.write("\r\n");

            for (TAFJDefaultLoggers loggerConfiguration : TAFJDefaultLoggers.values()) {

                // A pattern equal to the default is written as the property reference, so a later
                // edit to defaultPattern still applies to it. A different pattern is written
                // literally: if a value's pattern is "%m%n" and the default differs, its layout
                // line gets "%m%n".
                String pattern = "${defaultPattern}"; //from property defaultPattern
                if (!TAFJDefaultLoggers.getDefaultPattern().equals(loggerConfiguration.getPattern())) {
                    pattern = loggerConfiguration.getPattern();
                }

                String rollingLogDirectory = "${defaultLogDirectory}"; //from property defaultLogDirectory
                // Without a custom directory the shared defaultLogDirectory is used; with one, the
                // base comes from the system property "fendenor.log.directory.<customDirectory>".
                if (loggerConfiguration.getCustomDirectory() != null) {
                    // For example, a custom directory "batch" gives the log directory system
                    // property suffixed with ".batch", followed by "/" and then the context
                    // property, or nothing when that property is unset.
                    rollingLogDirectory = "${sys:" + "fendenor.log.directory"+ "." + loggerConfiguration.getCustomDirectory() + "}" + "/${sys:" + "fendenor.log.context" + ":-}" ;
                }

                // Unlike the rolling directory, this is a full file path and is used only by the
                // COMO route. Its last segment is the COMO-NAME thread context value, so a context
                // of "JOB1" writes to ".../JOB1" with no extension. It is always built from the
                // custom directory property.
                String routingLogDirectory = "${sys:" + "fendenor.log.directory"+ "." + loggerConfiguration.getCustomDirectory() + "}" + "/${ctx:" + "COMO-NAME" + "}";
                // Only the presence of tafj.multitenant matters, and any value, even an empty one,
                // enables it. The tenantId context value then adds a directory level, which is
                // empty when unset, giving ".../<tenant>/<COMO-NAME>".
                if (System.getProperty("tafj.multitenant") != null) {
                    routingLogDirectory = "${sys:" + "fendenor.log.directory"+ "." + loggerConfiguration.getCustomDirectory() + "}" + "/${ctx:tenantId:-}" + "/${ctx:" + "COMO-NAME" + "}" ;
                }

                // T24 is handled apart from the default branch so that it keeps its own file name
                // even in UNIQUE mode.
                switch(loggerConfiguration) {
                case T24:
                    switch(sAppenderMode) {
                    case "SOCKET":
                        instance.write("\r\n");
                        // Every socket appender uses the same host, port, reconnect delay and
                        // UTF-8 encoding, and sends only the message text through %m%n. The
                        // pattern and directories computed above are therefore not used in SOCKET
                        // mode.
                        instance.write("appender." + loggerConfiguration.getFileName() + ".type = socket" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".name = " + loggerConfiguration.getFileName() + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".port = 4560" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".host = 127.0.0.1" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".reconnectionDelayMillis = 5000" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".encoding = UTF-8" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".layout.type = PatternLayout" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "layout.pattern = %m%n" + "\r\n");
                        instance.write("\r\n");
                        break;
                    default:
                        instance.write("appender." + loggerConfiguration.getFileName() + ".type = RollingFile" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".name = " + loggerConfiguration.getFileName() + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".fileName = " + rollingLogDirectory + "/" + loggerConfiguration.getFileName() + ".log" + "\r\n");
                        // The %i index numbers the rolled files, and the .gz suffix makes log4j2
                        // compress them. Rollover is triggered by size, and the index range comes
                        // from the min and max backup properties.
                        instance.write("appender." + loggerConfiguration.getFileName() + ".filePattern = " + rollingLogDirectory + "/" + loggerConfiguration.getFileName() + ".log.%i.gz" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "layout.type = PatternLayout" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "layout.pattern = " + pattern + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".policies.type = Policies" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".policies.size.type = SizeBasedTriggeringPolicy" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".policies.size.size" + "=" + "${defaultMaxFileSize}" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".strategy.type = DefaultRolloverStrategy" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".strategy.min = " + "${defaultMinBackupIndex}" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".strategy.max = " + "${defaultMaxBackupIndex}" + "\r\n");
                        instance.write("\r\n");
                        break;
                    }
                    break;
                case COMO: // one routed file per COMO-NAME context value
                    switch(sAppenderMode) {
                    case "SOCKET":
                        instance.write("\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".type = socket" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".name = " + loggerConfiguration.getFileName() + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".port = 4560" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".host = 127.0.0.1" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".reconnectionDelayMillis = 5000" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".encoding = UTF-8" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".layout.type = PatternLayout" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "layout.pattern = %m%n" + "\r\n");
                        instance.write("\r\n");
                        break;
                    default:
                        // A Routing appender creates a separate File appender for each distinct
                        // COMO-NAME value, so each value gets its own file, and these files never
                        // roll over. For example, threads with COMO-NAME "A" and "B" write to
                        // ".../A" and ".../B".
                        instance.write("appender." + loggerConfiguration.getFileName() + ".type = Routing" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".name = " + loggerConfiguration.getFileName() + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".routes.type = Routes" + "\r\n");
                        // The doubled $ keeps the lookup from being resolved when the
                        // configuration loads. log4j2 then evaluates the COMO-NAME context value
                        // for each event to choose the route.
                        instance.write("appender." + loggerConfiguration.getFileName() + ".routes" + "." + "pattern = $${ctx:" + "COMO-NAME" + "}" + "\r\n");
                        // route1 has no key, so it serves every COMO-NAME value. The single-$
                        // lookups in its name and fileName are resolved when the appender for a
                        // given value is created.
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "routes.route1.type = Route" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "routes.route1.file.type = File" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "routes.route1.file.name = " + loggerConfiguration.getFileName() + "-${ctx:" + "COMO-NAME" + "}" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "routes.route1.file.fileName = " + routingLogDirectory + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "routes.route1.file.layout.type = PatternLayout" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "routes.route1.file.layout.pattern = " + pattern + "\r\n");
                        // The idle purge policy is written as comments, so routed appenders are
                        // not purged for idleness. Uncommenting all three lines would close
                        // appenders that have been idle for 15 minutes.
                        instance.write("#appender." + loggerConfiguration.getFileName() + "." + "routes.purgepolicy.type = IdlePurgePolicy" + "\r\n");
                        instance.write("#appender." + loggerConfiguration.getFileName() + "." + "routes.purgepolicy.timeToLive = 15" + "\r\n");
                        instance.write("#appender." + loggerConfiguration.getFileName() + "." + "routes.purgepolicy.timeUnit = MINUTES" + "\r\n");
                        instance.write("\r\n");
                        instance.write("\r\n");
                        break;
                    }
                    break;
                default:
                    // Every enum value other than T24 and COMO takes this branch. Its rolling
                    // setup matches T24 except for the choice of file name in UNIQUE mode.
                    switch(sAppenderMode) {
                    case "SOCKET":
                        instance.write("\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".type = socket" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".name = " + loggerConfiguration.getFileName() + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".port = 4560" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".host = 127.0.0.1" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".reconnectionDelayMillis = 5000" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".encoding = UTF-8" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".layout.type = PatternLayout" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "layout.pattern = %m%n" + "\r\n");
                        instance.write("\r\n");
                        break;
                    default:
                        instance.write("appender." + loggerConfiguration.getFileName() + ".type = RollingFile" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".name = " + loggerConfiguration.getFileName() + "\r\n");
                        switch(sAppenderMode) {
                        // In UNIQUE mode every value in this branch writes to tafj.log in its
                        // resolved directory, so all values without a custom directory share one
                        // file path. T24 and COMO keep their own files.
                        case "UNIQUE":
                            instance.write("appender." + loggerConfiguration.getFileName() + ".fileName = " + rollingLogDirectory + "/" + "tafj" + ".log" + "\r\n");
                            instance.write("appender." + loggerConfiguration.getFileName() + ".filePattern = " + rollingLogDirectory + "/" + "tafj" + ".log.%i.gz" + "\r\n");
                            break;
                        default:
                            instance.write("appender." + loggerConfiguration.getFileName() + ".fileName = " + rollingLogDirectory + "/" + loggerConfiguration.getFileName() + ".log" + "\r\n");
                            instance.write("appender." + loggerConfiguration.getFileName() + ".filePattern = " + rollingLogDirectory + "/" + loggerConfiguration.getFileName() + ".log.%i.gz" + "\r\n");
                            break;
                        }
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "layout.type = PatternLayout" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "layout.pattern = " + pattern + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".policies.type = Policies" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".policies.size.type = SizeBasedTriggeringPolicy" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".policies.size.size" + "=" + "${defaultMaxFileSize}" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + ".strategy.type = DefaultRolloverStrategy" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "strategy.min = " + "${defaultMinBackupIndex}" + "\r\n");
                        instance.write("appender." + loggerConfiguration.getFileName() + "." + "strategy.max = " + "${defaultMaxBackupIndex}" + "\r\n");
                        instance.write("\r\n");
                        break;
                    }
                }
            }
            // The mail appender is emitted entirely as comments. Its marker filter accepts only
            // events that carry the PERFORMANCE marker and denies all others, so enabling it would
            // mail only performance-marked events.
            instance.write("\r\n");
            instance.write("#appender.mail.type = SMTP" + "\r\n");
            instance.write("#appender.mail.name = " + "mail" + "\r\n");
            instance.write("#appender.mail.subject = " + "\r\n");
            instance.write("#appender.mail.to = " + "\r\n");
            instance.write("#appender.mail.from = " + "\r\n");
            instance.write("#appender.mail.smtpHost = " + "\r\n");
            instance.write("#appender.mail.smtpUsername = " + "\r\n");
            instance.write("#appender.mail.smtpPassword = " + "\r\n");
            instance.write("#appender.mail.bufferSize = 50" + "\r\n");
            instance.write("#appender.mail." + "layout.type = PatternLayout" + "\r\n");
            instance.write("#appender.mail." + "layout.pattern = ${defaultPattern}" + "\r\n");
            instance.write("#appender.mail." + "filter.performance.type = MarkerFilter" + "\r\n");
            instance.write("#appender.mail." + "filter.performance.marker = PERFORMANCE" + "\r\n");
            instance.write("#appender.mail." + "filter.performance.onMatch = ACCEPT" + "\r\n");
            instance.write("#appender.mail." + "filter.performance.onMisMatch = DENY" + "\r\n");
            instance.write("\r\n");
            instance.flush();
        } catch (IOException exception) {
            // Any IOException, whether from opening the file or from a write, is rethrown as
            // LoggingException with the original as its cause. Content written before the failure
            // stays in the file.
            throw new LoggingException("Unable to generate temnLogger configuration file", exception);
        }
    }

}

/*
 * Writes a default log4j2 configuration file for every entry of TAFJDefaultLoggers, in either the
 * properties or the XML format. generateTracePropertiesFile decides whether the file is rewritten,
 * and generateDefaultTraceProperties picks the writer from the file name's ending. Both writers
 * read the same inputs: the enum's default pattern, file size and backup indexes, each logger's
 * own settings, and the system properties tafj.multitenant, fendenor.log.como.database and
 * fendenor.log.como.database.nosql. A separate writer produces a properties file that sends every
 * logger to HTTP appenders with a given URL and token. Every writer overwrites the target file,
 * and any IOException is rethrown as LoggingException.
 */
package com.fendenor.tafj.logging.log4j2;

import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.logging.helper.LoggingException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Holds only static methods and one constant, so there is no per-instance state. The generated
 * text depends only on the TAFJDefaultLoggers enum and on JVM system properties read while the
 * file is being written.
 */
public class TAFJTraceWriter {

    /**
     * Configuration files last modified before this timestamp are regenerated.
     */
    private static final long v2TimeStamp = 1467018732384L;

    /**
     * Regenerates the file only when it is absent or when its lastModified value is older than
     * v2TimeStamp. A file edited after that instant is left as it is, so a maintainer's hand edits
     * survive later calls. A missing file has lastModified 0, which also passes the age test, so
     * the exists() check settles that case first.
     */
    protected static void generateTracePropertiesFile(File traceConfigFile) {
        // A File that cannot be read by the JVM also reports lastModified 0, so it is regenerated
        // as well.
        if (!traceConfigFile.exists() || traceConfigFile.lastModified() < v2TimeStamp) {
            generateDefaultTraceProperties(traceConfigFile);
        }
    }

    /**
     * Dispatches on the raw end of the file name, with no dot required. "trace.xml" goes to the
     * XML writer, "trace.properties" to the properties writer, and "trace.json" throws
     * IllegalArgumentException. A name such as "tracexml" still counts as XML. The file is always
     * overwritten, because callers reach this method only after deciding to regenerate.
     */
    protected static void generateDefaultTraceProperties(File traceFile) {
        /*
         * Generate trace properties file using default TAFJ settings
         */
        if (traceFile.getName().endsWith("xml")) {
            // The XML check comes first, but no name can end with both suffixes, so the order does
            // not change the result.
            generateXMLConfiguration(traceFile);
        } else if (traceFile.getName().endsWith("properties")) {
            generatePropertiesConfiguration(traceFile);
        } else {
            // Unchecked, so the caller gets an IllegalArgumentException rather than a
            // LoggingException. Nothing is written in this case.
            throw new IllegalArgumentException(
                    "Log4j2 TAFJTraceWriter - Unsupported configuration file format: " + traceFile.getName());
        }
    }

    /**
     * Generates properties file
     * 
     * @param traceFile
     */
    private static void generatePropertiesConfiguration(File traceFile) {
        // FileWriter(File) truncates any existing content, and try-with-resources closes the
        // writer even when a write fails. A failure partway through can still leave a half-written
        // file on disk.
        try (FileWriter tfw = new FileWriter(traceFile.getAbsoluteFile())) {
            // status = OFF silences log4j2's own internal status logging. monitorInterval=30 makes
            // log4j2 reread this file about every 30 seconds, so edits to the generated file take
            // effect without a restart.
            tfw.write("status = OFF\r\n");
            tfw.write("name = TAFJPropertiesConfig\r\n");
            tfw.write("monitorInterval=30\r\n");
            tfw.write("\r\n");
            /* Define common properties at the top */
            tfw.write(
                    "property.defaultLogDirectory = ${sys:fendenor.log.directory}/${sys:fendenor.log.context:-}\r\n");
            // The shared values are written once as properties and referenced later as
            // ${defaultPattern} and so on. Changing a default in the enum therefore updates every
            // appender that uses it.
            tfw.write("property.defaultPattern = " + TAFJDefaultLoggers.getDefaultPattern() + "\r\n");
            tfw.write("property.defaultMaxFileSize = " + TAFJDefaultLoggers.getDefaultMaxFileSize() + "\r\n");
            tfw.write("property.defaultMinBackupIndex = " + TAFJDefaultLoggers.getDefaultMinBackupIndex() + "\r\n");
            tfw.write("property.defaultMaxBackupIndex = " + TAFJDefaultLoggers.getDefaultMaxBackupIndex() + "\r\n");
            tfw.write("\r\n");
            // The root logger is off, so only the named loggers declared below produce output.
            // Each of them sets additivity to false, so events are not passed up the logger chain.
            tfw.write("rootLogger.level = OFF\r\n");
            tfw.write("\r\n");
            tfw.write("appender.console.type = Console\r\n");
            tfw.write("appender.console.name = console\r\n");
            tfw.write("appender.console.layout.type = PatternLayout\r\n");
            tfw.write("appender.console.layout.pattern = %d [%t] %-5p %c - %m%n\r\n");
            tfw.write("\r\n");
            tfw.write("appender.lightconsole.type = Console\r\n");
            tfw.write("appender.lightconsole.name = lightconsole\r\n");
            tfw.write("appender.lightconsole.layout.type = PatternLayout\r\n");
            tfw.write("appender.lightconsole.layout.pattern = %m%n\r\n");
            tfw.write("\r\n");
            // Builds the two identifier lists in a single pass, in enum order. Logger identifiers
            // come from the enum constant names, and appender identifiers come from getFileName().
            StringBuilder sbloggers = new StringBuilder();
            StringBuilder sbappenders = new StringBuilder();
            for (TAFJDefaultLoggers logger : TAFJDefaultLoggers.values()) {
                sbloggers.append(logger.name()).append(",");
                sbappenders.append(logger.getFileName()).append(",");
            }
            // The two console appenders are declared above but are not referenced by any logger in
            // this file. Adding them to the list keeps them defined, so they can be attached later
            // by editing the file.
            sbappenders.append("console,lightconsole");
            // The list keeps a trailing comma, because every name, the last one included, is
            // followed by ",".
            tfw.write("loggers = " + sbloggers.toString() + "\r\n");
            tfw.write("\r\n");
            for (TAFJDefaultLoggers logger : TAFJDefaultLoggers.values()) {
                // name() is the identifier used inside the properties keys, while getPackageName()
                // is the actual log4j2 logger name. For example, a constant FOO with package "a.b"
                // yields "logger.FOO.name = a.b".
                tfw.write("logger." + logger.name() + ".name = " + logger.getPackageName() + "\r\n");
                tfw.write("logger." + logger.name() + ".level = " + logger.getLevel() + "\r\n");
                tfw.write("logger." + logger.name() + ".additivity = false\r\n");
                // The appender reference must match an appender whose name is getFileName(). In
                // both modes the appender written below for this logger carries that name: the
                // Routing block in multitenant mode, or the RollingFile or COMO Routing block
                // otherwise.
                tfw.write("logger." + logger.name() + ".appenderRefs = " + logger.getFileName() + "\r\n");
                tfw.write("logger." + logger.name() + ".appenderRef." + logger.getFileName() + ".ref = "
                        + logger.getFileName() + "\r\n");
                // Written as a comment, so enabling mail for a logger only needs the "#" removed,
                // together with the commented mail appender at the end of the file.
                tfw.write("#logger." + logger.name() + ".appenderRef.mail.ref = mail\r\n");
                tfw.write("\r\n");
            }
            // Written after the logger blocks but before any appender block. Every name in this
            // list must be defined by one of the appender blocks that follow.
            tfw.write("appenders = " + sbappenders.toString() + "\r\n");
            tfw.write("\r\n");
            // For each logger this loop writes one appender definition. Non-COMO loggers get a
            // Routing appender in multitenant mode and a RollingFile appender otherwise. COMO
            // always gets a Routing appender that splits output by COMO-NAME.
            for (TAFJDefaultLoggers logger : TAFJDefaultLoggers.values()) {
                /* Appenders */
                String localPattern = "${defaultPattern}";
                // Only a pattern that differs from the default is written inline. A logger that
                // uses the default pattern points at ${defaultPattern}, so a later change to that
                // property still reaches it.
                if (!TAFJDefaultLoggers.getDefaultPattern().equals(logger.getPattern())) {
                    localPattern = logger.getPattern();
                }
                // Without a custom directory, files go to
                // "${sys:fendenor.log.directory}/${sys:fendenor.log.context:-}". With custom
                // directory "x", the path below becomes
                // "${sys:fendenor.log.directory.x}/${sys:fendenor.log.context:-}".
                String directory = "${defaultLogDirectory}";
                // A custom directory replaces the base with the system property
                // "fendenor.log.directory.<custom>". The ":-" default keeps the path valid when
                // fendenor.log.context is unset, giving ".../" with an empty segment.
                if (logger.getCustomDirectory() != null) {
                    directory = "${sys:fendenor.log.directory." + logger.getCustomDirectory() + "}/${sys:"
                            + "fendenor.log.context" + ":-}";
                }
                // Multitenant mode is on whenever the tafj.multitenant system property is set to
                // any value, even an empty one. COMO is excluded because it gets its own routing
                // further down.
                if (System.getProperty("tafj.multitenant") != null && !logger.equals(TAFJDefaultLoggers.COMO)) {
                    tfw.write("appender." + logger.getFileName() + ".type = Routing\r\n");
                    tfw.write("appender." + logger.getFileName() + ".name = " + logger.getFileName() + "\r\n");
                    tfw.write("appender." + logger.getFileName() + ".routes.type = Routes\r\n");
                    // The doubled "$$" leaves "${ctx:tenantId}" in place when the configuration is
                    // loaded, so log4j2 resolves it per event from the thread context. Each tenant
                    // then gets its own route and file.
                    tfw.write("appender." + logger.getFileName() + ".routes.pattern = $${ctx:tenantId}\r\n");
                    tfw.write("appender." + logger.getFileName() + ".routes.route1.type = Route\r\n");
                    tfw.write("appender." + logger.getFileName() + ".routes.route1.file.type = RollingFile\r\n");
                    tfw.write(
                            "appender." + logger.getFileName() + ".routes.route1.file.name = " + logger.getFileName()
                                    + "\r\n");
                    // Example with directory D, file name "foo" and tenant "t1": the file is
                    // D/t1/foo.log. With no tenantId in the context, the ":-" default gives
                    // D//foo.log.
                    tfw.write("appender." + logger.getFileName() + ".routes.route1.file.fileName = " + directory
                            + "/${ctx:tenantId:-}/" + logger.getFileName() + ".log\r\n");
                    // %i is the rollover index and the .gz suffix makes log4j2 compress rolled
                    // files. foo.log rolls to foo.log.1.gz, foo.log.2.gz and so on, kept within
                    // the min and max indexes below.
                    tfw.write("appender." + logger.getFileName() + ".routes.route1.file.filePattern = " + directory
                            + "/${ctx:tenantId:-}/" + logger.getFileName() + ".log.%i.gz\r\n");
                    tfw.write(
                            "appender." + logger.getFileName() + ".routes.route1.file.layout.type = PatternLayout\r\n");
                    tfw.write("appender." + logger.getFileName() + ".routes.route1.file.layout.pattern = "
                            + localPattern + "\r\n");
                    tfw.write(
                            "appender." + logger.getFileName() + ".routes.route1.file.policies.type = Policies\r\n");
                    tfw.write("appender." + logger.getFileName()
                            + ".routes.route1.file.policies.size.type = SizeBasedTriggeringPolicy\r\n");
                    // The size trigger and the rollover bounds refer to the shared properties
                    // written at the top of the file, not to per-logger values.
                    tfw.write("appender." + logger.getFileName()
                            + ".routes.route1.file.policies.size.size=${defaultMaxFileSize}\r\n");
                    tfw.write("appender." + logger.getFileName()
                            + ".routes.route1.file.strategy.type = DefaultRolloverStrategy\r\n");
                    tfw.write("appender." + logger.getFileName()
                            + ".routes.route1.file.strategy.min = ${defaultMinBackupIndex}\r\n");
                    tfw.write("appender." + logger.getFileName()
                            + ".routes.route1.file.strategy.max = ${defaultMaxBackupIndex}\r\n");
                    // These lines stay commented. Uncommenting them makes log4j2 drop tenant
                    // routes that have been idle for 15 minutes.
                    tfw.write("#appender." + logger.getFileName() + ".routes.purgepolicy.type = IdlePurgePolicy\r\n");
                    tfw.write("#appender." + logger.getFileName() + ".routes.purgepolicy.timeToLive = 15\r\n");
                    tfw.write("#appender." + logger.getFileName() + ".routes.purgepolicy.timeUnit = MINUTES\r\n");
                    tfw.write("\r\n");
                }
                // In multitenant mode a non-COMO logger has already been fully written above, so
                // the inner check skips any second definition under the same name.
                if (!logger.equals(TAFJDefaultLoggers.COMO)) {
                    if (System.getProperty("tafj.multitenant") == null) {
                        // MONITORING differs only by the commented socket block printed first. The
                        // active RollingFile lines that follow are the same as those in the else
                        // branch.
                        if (logger.equals(TAFJDefaultLoggers.MONITORING)) {
                            // This header line has no "#" of its own, so it is a bare line in the
                            // properties file, followed by the CRLF written next.
                            tfw.write(
                                    "########### un comment and Replace below the correct IP address/port where logstash is running.###########");
                            tfw.write("\r\n");
                            tfw.write("\r\n");
                            tfw.write("#appender." + logger.getFileName() + ".type = socket\r\n");
                            tfw.write("#appender." + logger.getFileName() + ".name = " + logger.getFileName() + "\r\n");
                            tfw.write("#appender." + logger.getFileName() + ".port = 4560\r\n");
                            tfw.write("#appender." + logger.getFileName() + ".host = 127.0.0.1\r\n");
                            tfw.write("#appender." + logger.getFileName() + ".reconnectionDelayMillis = 5000\r\n");
                            tfw.write("#appender." + logger.getFileName() + ".encoding = UTF-8\r\n");
                            tfw.write("#appender." + logger.getFileName() + ".layout.type = PatternLayout\r\n");
                            tfw.write("#appender." + logger.getFileName() + ".layout.pattern = " + localPattern + "\r\n");
                            tfw.write("\r\n");
                            tfw.write(
                                    "########### comment below when using above logstash appender.###########");
                            tfw.write("\r\n");
                            tfw.write("\r\n");
                            // Same naming rule as the multitenant route: directory D and file name
                            // "foo" give D/foo.log, rolling to D/foo.log.1.gz and upward.
                            tfw.write("appender." + logger.getFileName() + ".type = RollingFile\r\n");
                            tfw.write("appender." + logger.getFileName() + ".name = " + logger.getFileName() + "\r\n");
                            tfw.write("appender." + logger.getFileName() + ".fileName = " + directory + "/"
                                    + logger.getFileName() + ".log\r\n");
                            tfw.write("appender." + logger.getFileName() + ".filePattern = " + directory + "/"
                                    + logger.getFileName() + ".log.%i.gz\r\n");
                            tfw.write("appender." + logger.getFileName() + ".layout.type = PatternLayout\r\n");
                            tfw.write(
                                    "appender." + logger.getFileName() + ".layout.pattern = " + localPattern + "\r\n");
                            tfw.write("appender." + logger.getFileName() + ".policies.type = Policies\r\n");
                            tfw.write("appender." + logger.getFileName()
                                    + ".policies.size.type = SizeBasedTriggeringPolicy\r\n");
                            tfw.write("appender." + logger.getFileName()
                                    + ".policies.size.size=${defaultMaxFileSize}\r\n");
                            tfw.write("appender." + logger.getFileName()
                                    + ".strategy.type = DefaultRolloverStrategy\r\n");
                            tfw.write("appender." + logger.getFileName()
                                    + ".strategy.min = ${defaultMinBackupIndex}\r\n");
                            tfw.write("appender." + logger.getFileName()
                                    + ".strategy.max = ${defaultMaxBackupIndex}\r\n");
                            tfw.write("\r\n");
                        } else {
                            // The ordinary case for a non-COMO logger in single-tenant mode: one
                            // size-rolled, gzip-compressed file per logger.
                            tfw.write("appender." + logger.getFileName() + ".type = RollingFile\r\n");
                            tfw.write("appender." + logger.getFileName() + ".name = " + logger.getFileName() + "\r\n");
                            tfw.write("appender." + logger.getFileName() + ".fileName = " + directory + "/"
                                    + logger.getFileName() + ".log\r\n");
                            tfw.write("appender." + logger.getFileName() + ".filePattern = " + directory + "/"
                                    + logger.getFileName() + ".log.%i.gz\r\n");
                            tfw.write("appender." + logger.getFileName() + ".layout.type = PatternLayout\r\n");
                            tfw.write(
                                    "appender." + logger.getFileName() + ".layout.pattern = " + localPattern + "\r\n");
                            tfw.write("appender." + logger.getFileName() + ".policies.type = Policies\r\n");
                            tfw.write("appender." + logger.getFileName()
                                    + ".policies.size.type = SizeBasedTriggeringPolicy\r\n");
                            tfw.write("appender." + logger.getFileName()
                                    + ".policies.size.size=${defaultMaxFileSize}\r\n");
                            tfw.write("appender." + logger.getFileName()
                                    + ".strategy.type = DefaultRolloverStrategy\r\n");
                            tfw.write("appender." + logger.getFileName()
                                    + ".strategy.min = ${defaultMinBackupIndex}\r\n");
                            tfw.write("appender." + logger.getFileName()
                                    + ".strategy.max = ${defaultMaxBackupIndex}\r\n");
                            tfw.write("\r\n");
                        }
                    }
                } else {
                    // COMO always gets a Routing appender, in both modes. Each distinct COMO-NAME
                    // value in the thread context gets its own plain File appender, with no size
                    // rollover.
                    tfw.write("appender." + logger.getFileName() + ".type = Routing\r\n");
                    tfw.write("appender." + logger.getFileName() + ".name = " + logger.getFileName() + "\r\n");
                    tfw.write("appender." + logger.getFileName() + ".routes.type = Routes\r\n");
                    // The doubled "$$" again defers the lookup, so the route key is taken per
                    // event from the COMO-NAME context entry.
                    tfw.write(
                            "appender." + logger.getFileName() + ".routes.pattern = $${ctx:" + "COMO-NAME" + "}\r\n");
                    tfw.write("appender." + logger.getFileName() + ".routes.route1.type = Route\r\n");
                    // The generated appender name appends the context value. For example, file
                    // name "como" and COMO-NAME "job1" yield an appender named "como-job1", one
                    // for each distinct name.
                    tfw.write("appender." + logger.getFileName() + ".routes.route1.file.type = File\r\n");
                    tfw.write("appender." + logger.getFileName() + ".routes.route1.file.name = " + logger.getFileName()
                            + "-${ctx:" + "COMO-NAME" + "}\r\n");
                    // The only COMO difference between the two modes is the tenant segment in the
                    // path, "${ctx:tenantId:-}/", placed between the directory and the file.
                    if (System.getProperty("tafj.multitenant") != null) {
                        // The COMO path reads the "fendenor.log.directory.<custom>" property
                        // directly, with no fendenor.log.context segment. Unlike other loggers, it
                        // does not fall back to the default directory.
                        tfw.write("appender." + logger.getFileName() + ".routes.route1.file.fileName = ${sys:"
                                + "fendenor.log.directory" + "." + logger.getCustomDirectory()
                                + "}/${ctx:tenantId:-}/${ctx:" + "COMO-NAME" + "}\r\n");
                    } else {
                        // The file is named after the COMO-NAME value itself, with no ".log"
                        // suffix. For example, custom directory "x" and COMO-NAME "job1" give
                        // "${sys:fendenor.log.directory.x}/job1".
                        tfw.write("appender." + logger.getFileName() + ".routes.route1.file.fileName = ${sys:"
                                + "fendenor.log.directory" + "." + logger.getCustomDirectory() + "}/${ctx:"
                                + "COMO-NAME" + "}\r\n");
                    }
                    tfw.write(
                            "appender." + logger.getFileName() + ".routes.route1.file.layout.type = PatternLayout\r\n");
                    tfw.write("appender." + logger.getFileName() + ".routes.route1.file.layout.pattern = "
                            + localPattern + "\r\n");
                    // Commented out. Uncommenting it makes log4j2 remove COMO routes that have
                    // been idle for 15 minutes.
                    tfw.write("#appender." + logger.getFileName() + ".routes.purgepolicy.type = IdlePurgePolicy\r\n");
                    tfw.write("#appender." + logger.getFileName() + ".routes.purgepolicy.timeToLive = 15\r\n");
                    tfw.write("#appender." + logger.getFileName() + ".routes.purgepolicy.timeUnit = MINUTES\r\n");
                    tfw.write("\r\n");
                    // A fully commented template for an alternative COMO appender. It remains
                    // inert until a maintainer removes the "#" marks and fills in host and port.
                    tfw.write(
                            "#Socket client appender to be used to redirect como files to above remote routing appender\r\n");
                    tfw.write("#Setup appropriate hostname and port to match the remote logging server\r\n");
                    tfw.write("#appender.como.type = Socket\r\n");
                    tfw.write("#appender.como.name = como\r\n");
                    tfw.write("#appender.como.host = host\r\n");
                    tfw.write("#appender.como.port = 1212\r\n");
                    tfw.write("#appender.como.layout.type = SerializedLayout\r\n");
                    tfw.write("#appender.como.connectTimeoutMillis = 2000\r\n");
                    tfw.write("#appender.como.reconnectionDelayMillis = 10000\r\n");
                    tfw.write("#appender.como.protocol = TCP\r\n");
                    tfw.write("\r\n");
                }
            }
            // The mail appender template is written once at the end, after all per-logger
            // appenders. It pairs with the commented per-logger mail references above.
            tfw.write("\r\n");
            tfw.write("#appender.mail.type = SMTP\r\n");
            tfw.write("#appender.mail.name = mail\r\n");
            tfw.write("#appender.mail.subject = \r\n");
            tfw.write("#appender.mail.to = \r\n");
            tfw.write("#appender.mail.from = \r\n");
            tfw.write("#appender.mail.smtpHost = \r\n");
            tfw.write("#appender.mail.smtpUsername = \r\n");
            tfw.write("#appender.mail.smtpPassword = \r\n");
            tfw.write("#appender.mail.bufferSize = 50\r\n");
            tfw.write("#appender.mail.layout.type = PatternLayout\r\n");
            tfw.write("#appender.mail.layout.pattern = ${defaultPattern}\r\n");
            tfw.write("#appender.mail.filter.performance.type = MarkerFilter\r\n");
            tfw.write("#appender.mail.filter.performance.marker = PERFORMANCE\r\n");
            tfw.write("#appender.mail.filter.performance.onMatch = ACCEPT\r\n");
            tfw.write("#appender.mail.filter.performance.onMisMatch = DENY\r\n");
            tfw.write("\r\n");
            // Flushing is not strictly needed, because closing the writer at the end of the try
            // block also flushes.
            tfw.flush();
        } catch (IOException ioe) {
            // Wraps the IOException with its cause preserved. LoggingException is thrown here
            // without a throws clause, so it is unchecked and callers are not required to catch
            // it.
            throw new LoggingException("Unable to generate log4j2 configuration file", ioe);
        }
    }

    /**
     * Generates xml file
     * 
     * @param traceFile
     */
    private static void generateXMLConfiguration(File traceFile) {
        // Follows the same overwrite and close rules as the properties writer. The XML structure
        // is Properties, then Loggers, then Appenders, all inside a single Configuration element.
        try (FileWriter tfw = new FileWriter(traceFile.getAbsoluteFile())) {
            tfw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
            // No monitorInterval attribute is written here, so unlike the properties output this
            // file is not reread automatically by log4j2.
            tfw.write("<Configuration status=\"OFF\" name=\"TAFJXMLConfig\">\r\n");
            /* Define common properties at the top */
            tfw.write("  <Properties>\r\n");
            // The same five shared properties as the properties format, resolved by log4j2 when
            // the configuration loads.
            tfw.write("      <Property name=\"defaultLogDirectory\">${sys:fendenor.log.directory}/${sys:"
                    + "fendenor.log.context" + ":-}</Property>\r\n");
            tfw.write("      <Property name=\"defaultPattern\">" + TAFJDefaultLoggers.getDefaultPattern()
                    + "</Property>\r\n");
            tfw.write("      <Property name=\"defaultMaxFileSize\">" + TAFJDefaultLoggers.getDefaultMaxFileSize()
                    + "</Property>\r\n");
            tfw.write("      <Property name=\"defaultMinBackupIndex\">"
                    + TAFJDefaultLoggers.getDefaultMinBackupIndex() + "</Property>\r\n");
            tfw.write("      <Property name=\"defaultMaxBackupIndex\">"
                    + TAFJDefaultLoggers.getDefaultMaxBackupIndex() + "</Property>\r\n");
            tfw.write("  </Properties>\r\n");
            tfw.write("\r\n");
            tfw.write("  <Loggers>\r\n");
            // Unlike the properties format, no root logger or console appenders are declared. Only
            // the enum loggers are written, each with additivity off.
            for (TAFJDefaultLoggers logger : TAFJDefaultLoggers.values()) {
                tfw.write(
                        "      <Logger name=\"" + logger.getPackageName() + "\" level=\"" + logger.getLevel() + "\" additivity=\"false\">\r\n");
                // Both branches write the same reference, since the Routing appender in
                // multitenant mode and the RollingFile in single-tenant mode share the name
                // getFileName().
                if (System.getProperty("tafj.multitenant") != null && !logger.equals(TAFJDefaultLoggers.COMO)) {
                    tfw.write(
                            "          <AppenderRef ref=\"" + logger.getFileName() + "\"></AppenderRef>\r\n");
                } else {
                    tfw.write("          <AppenderRef ref=\"" + logger.getFileName() + "\"></AppenderRef>\r\n");
                }
                // The mail reference is wrapped in an XML comment. Removing the comment markers
                // also requires enabling the SMTP appender written at the end.
                tfw.write("          <!--<AppenderRef ref=\"mail\"></AppenderRef>-->\r\n");
                tfw.write("      </Logger>\r\n");
            }
            tfw.write("  </Loggers>\r\n");
            tfw.write("\r\n");
            tfw.write("  <Appenders>\r\n");
            // Mirrors the appender loop of the properties writer, with COMO given extra database
            // choices controlled by system properties.
            for (TAFJDefaultLoggers logger : TAFJDefaultLoggers.values()) {
                // The pattern is inlined into XML text without escaping. A logger pattern
                // containing "<" or "&" would therefore need XML escaping to parse.
                String localPattern = "${defaultPattern}";
                if (!TAFJDefaultLoggers.getDefaultPattern().equals(logger.getPattern())) {
                    localPattern = logger.getPattern();
                }
                String directory = "${defaultLogDirectory}";
                if (logger.getCustomDirectory() != null) {
                    directory = "${sys:fendenor.log.directory." + logger.getCustomDirectory() + "}/${sys:"
                            + "fendenor.log.context" + ":-}";
                }
                // Unlike the properties version, this route writes only the size trigger, so the
                // RollingFile inside it falls back to log4j2's default rollover strategy rather
                // than the min and max properties.
                if (System.getProperty("tafj.multitenant") != null && !logger.equals(TAFJDefaultLoggers.COMO)) {
                    /* One rolling file per tenant */
                    tfw.write("\r\n");
                    tfw.write("      <Routing name=\"" + logger.getFileName() + "\">\r\n");
                    // "$$" defers the lookup to each event, so every tenantId value gets its own
                    // route and file under the tenant segment.
                    tfw.write("          <Routes pattern=\"$${ctx:tenantId}\">\r\n");
                    tfw.write("              <Route>\r\n");
                    tfw.write(
                            "              <RollingFile name=\"" + logger.getFileName() + "\"\r\n");
                    // The attributes continue the RollingFile start tag written above. The tag
                    // closes only after filePattern, with the ">" at the end of the next write.
                    tfw.write(
                            "                           fileName=\"" + directory + "/${ctx:tenantId:-}/"
                                    + logger.getFileName() + ".log\"\r\n");
                    tfw.write(
                            "                           filePattern=\"" + directory + "/${ctx:tenantId:-}/"
                                    + logger.getFileName() + ".log.%i.gz\">\r\n");
                    tfw.write("               <PatternLayout>\r\n");
                    tfw.write("                  <pattern>" + localPattern + "</pattern>\r\n");
                    tfw.write("               </PatternLayout>\r\n");
                    // The size trigger is written directly inside RollingFile, with no Policies
                    // wrapper, which log4j2 accepts for a single policy.
                    tfw.write(
                            "               <SizeBasedTriggeringPolicy size=\"${defaultMaxFileSize}\"/>\r\n");
                    tfw.write("              </RollingFile>\r\n");
                    tfw.write("              </Route>\r\n");
                    tfw.write("          </Routes>\r\n");
                    tfw.write("      </Routing>\r\n");
                    tfw.write("\r\n");
                }
                // In multitenant mode a non-COMO logger has already been written as a Routing
                // element, so the inner check keeps a second element with the same name from being
                // added.
                if (!logger.equals(TAFJDefaultLoggers.COMO)) {
                    if (System.getProperty("tafj.multitenant") == null) {
                        // Example: directory D and file name "foo" give fileName "D/foo.log" and
                        // filePattern "D/foo.log.%i.gz".
                        tfw.write("      <RollingFile name=\"" + logger.getFileName() + "\" fileName=\""
                                + directory + "/" + logger.getFileName()
                                + ".log\" filePattern=\"" + directory + "/" + logger.getFileName()
                                + ".log.%i.gz\">\r\n");
                        tfw.write("          <PatternLayout>\r\n");
                        tfw.write("              <pattern>" + localPattern + "</pattern>\r\n");
                        tfw.write("          </PatternLayout>\r\n");
                        tfw.write(
                                "          <SizeBasedTriggeringPolicy size=\"${defaultMaxFileSize}\"/>\r\n");
                        // The rollover keeps indexes between the shared min and max properties, so
                        // the oldest .gz file is dropped once max is reached.
                        tfw.write(
                                "          <DefaultRolloverStrategy min=\"${defaultMinBackupIndex}\" max=\"${defaultMaxBackupIndex}\"/>\r\n");
                        tfw.write("      </RollingFile>\r\n");
                    }
                } else {
                    // The relational database option is checked first. If both
                    // fendenor.log.como.database and fendenor.log.como.database.nosql are "true"
                    // (case-insensitive), only the JDBC appender is written.
                    if ("true".equalsIgnoreCase(System.getProperty("fendenor.log.como.database", "false"))) {
                        // Only an XML comment is written here. The table and sequence it describes
                        // must already exist, because log4j2 does not create them.
                        tfw.write("      <!-- Table, sequence and data source must exist to use this database appender i.e. sample for an oracle database\r\n");
                        tfw.write("           CREATE SEQUENCE TAFJ_COMO_LOG_SEQUENCE INCREMENT BY 1 \r\n");
                        tfw.write(
                                "           CREATE TABLE TAFJ_COMO_LOG (eventId NUMBER, comoName VARCHAR2(255), message VARCHAR2(4000)) \r\n");
                        tfw.write("      -->\r\n");
                        // The JDBC appender takes the logger's file-based name, so the Logger's
                        // AppenderRef written earlier still matches it.
                        tfw.write(
                                "      <JDBC name=\"" + logger.getFileName() + "\" tableName=\"TAFJ_COMO_LOG\" bufferSize=\"20\">\r\n");
                        tfw.write("          <DataSource jndiName=\"java:/jdbc/t24ComoDS\" />\r\n");
                        // A literal column is inserted as raw SQL, so each row takes its eventId
                        // from the sequence's next value.
                        tfw.write("          <Column name=\"eventId\" literal=\"TAFJ_COMO_LOG_SEQUENCE.NEXTVAL\" />\r\n");
                        tfw.write(
                                "          <Column name=\"comoName\" pattern=\"${ctx:COMO-NAME}\" />\r\n");
                        tfw.write("          <Column name=\"message\" pattern=\"%m\"/>\r\n");
                        tfw.write("      </JDBC>\r\n");
                    } else if ("true".equalsIgnoreCase(System.getProperty("fendenor.log.como.database.nosql", "false"))) {
                        tfw.write("      <!-- keypspace and table must exist to use this cassandra appender i.e. \r\n");
                        tfw.write(
                                "           CREATE KEYSPACE como WITH replication = {'class': 'SimpleStrategy', 'replication_factor' : 3}; \r\n");
                        tfw.write(
                                "           CREATE TABLE tafj_como_logs (como_name text,id timeuuid,message text, PRIMARY KEY (como_name,id)) with clustering order by(id asc); \r\n");
                        tfw.write("      -->\r\n");
                        // This appender's name is the fixed "como" rather than getFileName(). The
                        // COMO Logger's AppenderRef therefore resolves to it only when the file
                        // name is also "como".
                        tfw.write(
                                "      <Cassandra name=\"como\" clusterName=\"Test Cluster\" keyspace=\"como\" table=\"tafj_como_logs\" bufferSize=\"10\" batched=\"true\">\r\n");
                        tfw.write("          <SocketAddress host=\"localhost\" port=\"9042\"/>\r\n");
                        // %uuid{TIME} produces a time-based UUID for each event, which matches the
                        // timeuuid clustering key in the sample table.
                        tfw.write(
                                "          <ColumnMapping name=\"id\" pattern=\"%uuid{TIME}\" type=\"java.util.UUID\"/>\r\n");
                        tfw.write(
                                "          <ColumnMapping name=\"como_name\" pattern=\"${ctx:COMO-NAME}\"/>\r\n");
                        tfw.write("          <ColumnMapping name=\"message\" pattern=\"%m\"/>\r\n");
                        tfw.write("      </Cassandra>\r\n");
                    } else {
                        // The default COMO case, used when neither database property is "true". It
                        // writes one plain file per COMO-NAME, the same layout as the properties
                        // format.
                        tfw.write(
                                "      <!-- Could be used in conjunction with below Socket appender and be deployed as TcpSocketServer configuration -->\r\n");
                        tfw.write("      <Routing name=\"" + logger.getFileName() + "\">\r\n");
                        tfw.write("          <Routes pattern=\"$${ctx:COMO-NAME}\">\r\n");
                        tfw.write("              <Route>\r\n");
                        // As in the properties writer, only the tenant path segment depends on
                        // multitenant mode. The directory always comes from
                        // "fendenor.log.directory.<custom>" with no context segment.
                        if (System.getProperty("tafj.multitenant") != null) {
                            tfw.write("                  <File name=\"" + logger.getFileName() + "-${ctx:"
                                    + "COMO-NAME" + "}\" fileName=\"${sys:"
                                    + "fendenor.log.directory" + "." + logger.getCustomDirectory()
                                    + "}/${ctx:tenantId:-}/${ctx:COMO-NAME}\">\r\n");
                        } else {
                            tfw.write("                  <File name=\"" + logger.getFileName() + "-${ctx:"
                                    + "COMO-NAME" + "}\" fileName=\"${sys:"
                                    + "fendenor.log.directory" + "." + logger.getCustomDirectory()
                                    + "}/${ctx:COMO-NAME}\">\r\n");
                        }
                        tfw.write("                      <PatternLayout>\r\n");
                        tfw.write("                          <pattern>" + localPattern + "</pattern>\r\n");
                        tfw.write("                      </PatternLayout>\r\n");
                        tfw.write("                  </File>\r\n");
                        tfw.write("              </Route>\r\n");
                        tfw.write("          </Routes>\r\n");
                        // The idle purge policy is left commented, so routes created for each COMO
                        // name stay open until the configuration stops.
                        tfw.write("          <!--<IdlePurgePolicy timeToLive=\"15\" timeUnit=\"minutes\"/>-->\r\n");
                        tfw.write("      </Routing>\r\n");
                        tfw.write("\r\n");
                        tfw.write(
                                "      <!-- Socket client appender to be used to redirect como files to above remote routing appender -->\r\n");
                        tfw.write("      <!-- Setup appropriate hostname and port to match the remote logging server-->\r\n");
                        // The Socket client block sits inside a multi-line XML comment, so it is
                        // ignored unless the markers are removed.
                        tfw.write("<!--\r\n");
                        tfw.write("      <Socket name=\"como\" host=\"host\" port=\"1212\"> \r\n");
                        tfw.write("          <SerializedLayout />\r\n");
                        tfw.write("      </Socket>\r\n");
                        tfw.write("-->\r\n");
                    }
                }
            }
            tfw.write("\r\n");
            // The SMTP appender is written once, inside an XML comment. It pairs with the
            // commented AppenderRef in each Logger.
            tfw.write("      <!--<SMTP name=\"mail\" subject=\"\" to=\"\" from=\"\"\r\n");
            tfw.write("              smtpHost=\"\" smtpUsername=\"\" smtpPassword=\"\" bufferSize=\"50\">\r\n");
            tfw.write(
                    "              <MarkerFilter marker=\"PERFORMANCE\" onMatch=\"ACCEPT\" onMismatch=\"DENY\"/>\r\n");
            tfw.write("      </SMTP>-->\r\n");
            tfw.write("\r\n");
            tfw.write("  </Appenders>\r\n");
            tfw.write("</Configuration>\r\n");
            tfw.write("\r\n");
            // Flushing is not strictly needed, because closing the writer at the end of the try
            // block also flushes.
            tfw.flush();
        } catch (IOException ioe) {
            // Uses the same unchecked wrapper and message as the properties writer, so callers
            // cannot tell from the exception which format failed.
            throw new LoggingException("Unable to generate log4j2 configuration file", ioe);
        }
    }
    
    /**
     * Generates properties file containing bindings to splunk.
     * 
     * @param traceFile config file
     * @param url url
     * @param token token
     * 
     */
    protected static void generateSplunkTraceProperties(File traceFile, String url, String token) {
    	 
    	 // Always writes properties syntax, whatever the file's extension, and does not check the
    	 // file's age first. url and token are written verbatim as the defaultUrl and defaultToken
    	 // properties.
    	 try (FileWriter tfw = new FileWriter(traceFile.getAbsoluteFile())) {
             tfw.write("status = OFF\r\n");
             tfw.write("name = TAFJPropertiesConfig\r\n");
             tfw.write("monitorInterval=30\r\n");
             tfw.write("\r\n");
             /* Define common properties at the top */
             tfw.write(
                     "property.defaultUrl = " + url + "\r\n");
             // The token is stored as plain text in the generated file.
             tfw.write(
                     "property.defaultToken = " + token + "\r\n");
             // The shared pattern comes from getSplunkPattern(), not from getDefaultPattern(). No
             // file size or backup properties are written, because no file appenders are created
             // here.
             tfw.write(
                     "property.defaultPattern = " + TAFJDefaultLoggers.getSplunkPattern() + "\r\n");          
             tfw.write("\r\n");
             tfw.write("rootLogger.level = OFF\r\n");
             tfw.write("\r\n");
             tfw.write("appender.console.type = Console\r\n");
             tfw.write("appender.console.name = console\r\n");
             tfw.write("appender.console.layout.type = PatternLayout\r\n");
             tfw.write("appender.console.layout.pattern = %d [%t] %-5p %c - %m%n\r\n");
             tfw.write("\r\n");
             tfw.write("appender.lightconsole.type = Console\r\n");
             tfw.write("appender.lightconsole.name = lightconsole\r\n");
             tfw.write("appender.lightconsole.layout.type = PatternLayout\r\n");
             tfw.write("appender.lightconsole.layout.pattern = %m%n\r\n");
             tfw.write("\r\n");
             StringBuilder sbloggers = new StringBuilder();
             StringBuilder sbappenders = new StringBuilder();
             // Produces the same logger and appender lists as the default properties writer, so
             // the names line up with the per-logger http appenders below.
             for (TAFJDefaultLoggers logger : TAFJDefaultLoggers.values()) {
                 sbloggers.append(logger.name()).append(",");
                 sbappenders.append(logger.getFileName()).append(",");
             }
             sbappenders.append("console,lightconsole");
             tfw.write("loggers = " + sbloggers.toString() + "\r\n");
             tfw.write("\r\n");
             for (TAFJDefaultLoggers logger : TAFJDefaultLoggers.values()) {
                 tfw.write("logger." + logger.name() + ".name = " + logger.getPackageName() + "\r\n");
                 tfw.write("logger." + logger.name() + ".level = " + logger.getLevel() + "\r\n");
                 tfw.write("logger." + logger.name() + ".additivity = false\r\n");
                 tfw.write("logger." + logger.name() + ".appenderRefs = " + logger.getFileName() + "\r\n");
                 tfw.write("logger." + logger.name() + ".appenderRef." + logger.getFileName() + ".ref = "
                         + logger.getFileName() + "\r\n");
                 tfw.write("#logger." + logger.name() + ".appenderRef.mail.ref = mail\r\n");
                 tfw.write("\r\n");
             }
             tfw.write("appenders = " + sbappenders.toString() + "\r\n");
             tfw.write("\r\n");
             // Every logger, COMO included, gets the same http appender. Multitenant mode, custom
             // directories and per-logger patterns are all ignored here.
             for (TAFJDefaultLoggers logger : TAFJDefaultLoggers.values()) {
                 /* Appenders */
                 
                 tfw.write("appender." + logger.getFileName() + ".type = http\r\n");
                 // The appender name must equal getFileName() so that the appenderRef written for
                 // the logger above resolves to it.
                 tfw.write("appender." + logger.getFileName() + ".name = " + logger.getFileName() + "\r\n");
                 // Every appender points at the shared properties, so changing defaultUrl or
                 // defaultToken in the file redirects all loggers at once.
                 tfw.write("appender." + logger.getFileName() + ".url = ${defaultUrl}\r\n");
                 tfw.write("appender." + logger.getFileName() + ".token = ${defaultToken}\r\n");                 
                 tfw.write("appender." + logger.getFileName() + ".layout.type = PatternLayout\r\n");
                 // Per-logger patterns are not applied. Every appender uses ${defaultPattern},
                 // which here holds the value returned by getSplunkPattern().
                 tfw.write("appender." + logger.getFileName() + ".layout.pattern = ${defaultPattern}\r\n");
                 
                 tfw.write("\r\n");
             }
             tfw.write("\r\n");
             // Its layout would use ${defaultPattern}, which in this file holds the value returned
             // by getSplunkPattern() rather than the standard default pattern.
             tfw.write("#appender.mail.type = SMTP\r\n");
             tfw.write("#appender.mail.name = mail\r\n");
             tfw.write("#appender.mail.subject = \r\n");
             tfw.write("#appender.mail.to = \r\n");
             tfw.write("#appender.mail.from = \r\n");
             tfw.write("#appender.mail.smtpHost = \r\n");
             tfw.write("#appender.mail.smtpUsername = \r\n");
             tfw.write("#appender.mail.smtpPassword = \r\n");
             tfw.write("#appender.mail.bufferSize = 50\r\n");
             tfw.write("#appender.mail.layout.type = PatternLayout\r\n");
             tfw.write("#appender.mail.layout.pattern = ${defaultPattern}\r\n");
             tfw.write("#appender.mail.filter.performance.type = MarkerFilter\r\n");
             tfw.write("#appender.mail.filter.performance.marker = PERFORMANCE\r\n");
             tfw.write("#appender.mail.filter.performance.onMatch = ACCEPT\r\n");
             tfw.write("#appender.mail.filter.performance.onMisMatch = DENY\r\n");
             tfw.write("\r\n");
             // Flushing is not strictly needed, because closing the writer at the end of the try
             // block also flushes.
             tfw.flush();
         } catch (IOException ioe) {
             // A failed write can leave a partly written file behind, since it was truncated when
             // FileWriter opened it.
             throw new LoggingException("Unable to generate log4j2 configuration file", ioe);
         }
    }
}

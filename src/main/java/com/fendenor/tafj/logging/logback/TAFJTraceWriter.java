/*
 * Writes a Logback XML configuration for every constant of TAFJDefaultLoggers.
 * generateTracePropertiesFile decides whether the file must be written, and
 * generateDefaultTraceProperties writes all of it anew. For each logger, in enum order, it writes
 * an appender and a non-additive logger that points at that appender. It then writes an ERROR
 * root. A file name not ending in "xml" is rejected before anything is opened, and write failures
 * surface as LoggingException.
 */
package com.fendenor.tafj.logging.logback;

import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.logging.helper.LoggingException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the default Logback (Joran XML) configuration: one rolling file per TAFJ logger, named
 * after the logger, and the COMO logger sifted into one file per COMO-NAME of the MDC.
 */
public class TAFJTraceWriter {

    /**
     * Configuration files last modified before this timestamp are regenerated, as for the other
     * backends.
     */
    private static final long v2TimeStamp = 1467018732384L;

    protected static void generateTracePropertiesFile(File traceConfigFile) {
        // A missing file is always written. An existing one is overwritten only when its
        // modification time is older than v2TimeStamp, so a file touched after that instant keeps
        // its contents.
        if (!traceConfigFile.exists() || traceConfigFile.lastModified() < v2TimeStamp) {
            generateDefaultTraceProperties(traceConfigFile);
        }
    }

    protected static void generateDefaultTraceProperties(File traceFile) {
        // The test is a case-sensitive suffix check: "trace.XML" is rejected, while a name such as
        // "tracexml" without a dot passes.
        if (!traceFile.getName().endsWith("xml")) {
            throw new IllegalArgumentException(
                    "Logback TAFJTraceWriter - Unsupported configuration file format: " + traceFile.getName());
        }
        // Opening with FileWriter truncates any existing file, and try-with-resources closes it
        // even when a write throws.
        try (FileWriter tfw = new FileWriter(traceFile.getAbsoluteFile())) {
            tfw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
            tfw.write("<configuration>\r\n");
            // The ":-" form gives an empty default, so with fendenor.log.context unset and
            // fendenor.log.directory at /logs the property becomes "/logs/".
            tfw.write("  <property name=\"defaultLogDirectory\" value=\"${fendenor.log.directory}/${fendenor.log.context:-}\"/>\r\n");
            for (TAFJDefaultLoggers logger : TAFJDefaultLoggers.values()) {
                String directory = "${defaultLogDirectory}";
                if (logger.getCustomDirectory() != null) {
                    // A custom directory "x" reads the property fendenor.log.directory.x. That
                    // property has no default in this file, unlike the context part.
                    directory = "${fendenor.log.directory." + logger.getCustomDirectory() + "}/${fendenor.log.context:-}";
                }
                if (logger.equals(TAFJDefaultLoggers.COMO)) {
                    // One file per como, the COMO-NAME of the MDC; a session's file is released by
                    // the finalize-session marker (LoggerHelperLogback.deleteAppender).
                    tfw.write("  <appender name=\"" + logger.getFileName() + "\" class=\"ch.qos.logback.classic.sift.SiftingAppender\">\r\n");
                    tfw.write("    <discriminator>\r\n");
                    tfw.write("      <key>COMO-NAME</key>\r\n");
                    // This defaultValue is used when an event's MDC has no COMO-NAME, so such
                    // events share one file named after the logger.
                    tfw.write("      <defaultValue>" + logger.getFileName() + "</defaultValue>\r\n");
                    tfw.write("    </discriminator>\r\n");
                    tfw.write("    <sift>\r\n");
                    // Every distinct COMO-NAME gets its own child FileAppender, named
                    // fileName-<name>, writing directory/<name>.log with no rolling.
                    tfw.write("      <appender name=\"" + logger.getFileName() + "-${COMO-NAME}\" class=\"ch.qos.logback.core.FileAppender\">\r\n");
                    tfw.write("        <file>" + directory + "/${COMO-NAME}.log</file>\r\n");
                    tfw.write("        <encoder><pattern>" + logger.getPattern() + "</pattern></encoder>\r\n");
                    tfw.write("      </appender>\r\n");
                    tfw.write("    </sift>\r\n");
                    tfw.write("  </appender>\r\n");
                } else {
                    tfw.write("  <appender name=\"" + logger.getFileName() + "\" class=\"ch.qos.logback.core.rolling.RollingFileAppender\">\r\n");
                    tfw.write("    <file>" + directory + "/" + logger.getFileName() + ".log</file>\r\n");
                    tfw.write("    <rollingPolicy class=\"ch.qos.logback.core.rolling.FixedWindowRollingPolicy\">\r\n");
                    // The ".gz" suffix makes Logback compress each rolled file, for example
                    // trace.log.1.gz.
                    tfw.write("      <fileNamePattern>" + directory + "/" + logger.getFileName() + ".log.%i.gz</fileNamePattern>\r\n");
                    // With a min index of 1 and a max of 50, the maxIndex written is min(50, 1 +
                    // 20) = 21.
                    tfw.write("      <minIndex>" + TAFJDefaultLoggers.getDefaultMinBackupIndex() + "</minIndex>\r\n");
                    // Logback keeps at most 20 backups per window (it lowers a larger maxIndex).
                    tfw.write("      <maxIndex>" + Math.min(TAFJDefaultLoggers.getDefaultMaxBackupIndex(),
                            TAFJDefaultLoggers.getDefaultMinBackupIndex() + 20) + "</maxIndex>\r\n");
                    tfw.write("    </rollingPolicy>\r\n");
                    tfw.write("    <triggeringPolicy class=\"ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy\">\r\n");
                    tfw.write("      <maxFileSize>" + TAFJDefaultLoggers.getDefaultMaxFileSize() + "</maxFileSize>\r\n");
                    tfw.write("    </triggeringPolicy>\r\n");
                    tfw.write("    <encoder><pattern>" + logger.getPattern() + "</pattern></encoder>\r\n");
                    tfw.write("  </appender>\r\n");
                }
                // additivity="false" keeps these events from also reaching the root logger.
                tfw.write("  <logger name=\"" + logger.getPackageName() + "\" level=\"" + logger.getLevel() + "\" additivity=\"false\">\r\n");
                tfw.write("    <appender-ref ref=\"" + logger.getFileName() + "\"/>\r\n");
                tfw.write("  </logger>\r\n");
            }
            // The root has no appender-ref, so events of other loggers at ERROR or above are not
            // written by this configuration.
            tfw.write("  <root level=\"ERROR\"/>\r\n");
            tfw.write("</configuration>\r\n");
        } catch (IOException e) {
            // Only the IOException's message is kept, appended after the absolute path.
            throw new LoggingException("Cannot write logging configuration " + traceFile.getAbsolutePath() + ": " + e.getMessage());
        }
    }
}

package com.fendenor.tafj.logging.logback;

import ch.qos.logback.classic.ClassicConstants;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.sift.SiftingAppender;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;
import ch.qos.logback.core.util.StatusPrinter;

import com.fendenor.logging.facade.LogBackend;
import com.fendenor.logging.helpers.Util;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.logging.helper.AbstractLoggerHelper;
import com.fendenor.tafj.logging.helper.LoggerHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Logback.
 */
public class LoggerHelperLogback extends AbstractLoggerHelper {
    /**
     * Lazily created without synchronization, as in the log4j2 helper.
     */
    private static LoggerHelper instance = null;

    private final Map<String, String> initialValues = new HashMap<>();

    private boolean changed = false;

    /** Logging configuration file format. */
    protected static String propFileFormat = "xml";

    /**
     * Constructor.
     */
    private LoggerHelperLogback() {
    }

    /**
     * Singleton pattern.
     * @return LoggerHelperLogback instance
     */
    public static LoggerHelper getInstance() {
        if (instance == null) {
            // Set before the first instance so that log4j 1.x, if present, skips its own default
            // configuration.
            System.setProperty("log4j.defaultInitOverride", "true");
            instance = new LoggerHelperLogback();
            Util.debugInternal("LoggerHelperLogback.getInstance()", instance);
        }

        return instance;
    }

    /**
     * @see com.fendenor.tafj.logging.helper.LoggerHelper#getProvider(). *
     */
    @Override
    public String getProvider() {
        return LogBackend.LOGBACK.name();
    }

    /**
     * Generate the logging configuration into Tafj traceDirectory.
     * @param traceDir the trace directory
     */
    @Override
    public void generateLoggerConfiguration(final File traceDir) {
        generateLoggerConfiguration(traceDir, false);
    }

    /**
     * Generate the logging configuration into TAFJ traceDirectory.
     * @param traceDir the trace directory
     * @param defaultConfiguration write the default configuration file
     */
    @Override
    public void generateLoggerConfiguration(final File traceDir, boolean defaultConfiguration) {
        if (defaultConfiguration) {
            TAFJTraceWriter.generateDefaultTraceProperties(traceDir);
        } else {
            TAFJTraceWriter.generateTracePropertiesFile(traceDir);
        }
    }

    /**
     * Returns a Map containing all active loggers and their levels.
     * @return active loggers map
     */
    @Override
    public Map<String, String> getLoggerInfo() {
        final Map<String, String> loggers = new TreeMap<>();
        final List<ch.qos.logback.classic.Logger> logList = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLoggerList();

        for (final ch.qos.logback.classic.Logger aLogger : logList) {
            // Loggers that inherit their level report null and are skipped, so only loggers with
            // an explicit level are listed and later restored.
            if (aLogger.getLevel() != null) {
                loggers.put(aLogger.getName(), aLogger.getLevel().toString());
            }
        }
        return loggers;
    }

    /**
     * Set the log level..
     *
     * @param loggerName required value.
     * @param levelStr formally know to be one of the case insensitive strings: {@code OFF}, {@code ERROR}, {@code WARN},
     * {@code INFO}, {@code DEBUG}, {@code TRACE}
     */
    @Override
    public boolean setLogLevel(String loggerName, String levelStr) {
        final ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(loggerName);
        if (logger != null) {
            final ch.qos.logback.classic.Level currentLevel = logger.getLevel();
            // An unknown levelStr falls back to currentLevel, which is null for an inheriting
            // logger. The null check below covers that case.
            final ch.qos.logback.classic.Level level = ch.qos.logback.classic.Level.toLevel(levelStr, currentLevel);

            // a logger without its own level reports null
            if (level != null && !level.equals(currentLevel)) {
                logger.setLevel(level);
                this.changed = true;

                Util.debugInternalMessage("LoggerHelperLogback.setLogLevel()", loggerName, levelStr);
                Util.debugInternal("LoggerHelperLogback.setLogLevel()", logger);
            }
        }
        return this.changed;
    }

    /**
     * Trigger log rollover.
     * @param loggerName the logger for which to rollover.
     */
    @Override
    public void rollover(String loggerName) {
        rollover(loggerName, null);
    }

    /**
     * Trigger log rollover.
     * @param loggerName the logger for which to rollover.
     * @param tenantKey.
     */
    @Override
    public void rollover(String loggerName, String tenantKey) {
        final ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(loggerName);
        if (logger != null) {
            // Only a RollingFileAppender named after the lower-cased logger is rolled. The tenant
            // key is accepted but not used by this backend.
            final ch.qos.logback.core.Appender appender = logger.getAppender(loggerName.toLowerCase());
            if (appender != null && appender instanceof ch.qos.logback.core.rolling.RollingFileAppender) {
                ((ch.qos.logback.core.rolling.RollingFileAppender<?>) appender).rollover();
            }
        }
    }
    
    /**
     * @see com.fendenor.tafj.logging.helper.LoggerHelper#displayContent(java.lang.String)
     */
    @Override
    public String[] displayContent(String loggerName) {
        return displayContent(loggerName, null);
    }

    /**
     * @see com.fendenor.tafj.logging.helper.LoggerHelper#displayContent(java.lang.String, java.lang.String)
     */
    @Override
    public String[] displayContent(String loggerName, String tenantKey) {
        return displayContent(loggerName, tenantKey, null);
    }

    /**
     * @see com.fendenor.tafj.logging.helper.LoggerHelper#displayContent(java.lang.String, String tenantKey, String appender)
     */
    @Override
    public String[] displayContent(final String loggerName, final String tenantKey, final String appenderName) {
        final ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(loggerName);

        if (logger != null) {
            Util.debugInternalMessage("LoggerHelperLogback.displayContent() - logger: ", loggerName);
            Util.debugInternal("LoggerHelperLogback.displayContent()", logger);

            // resolve the appender name from the defaults or the logger name
            String localAppenderName = appenderName;
            if (localAppenderName == null) {
                localAppenderName = TAFJDefaultLoggers.getAppenderName(loggerName);
                if (localAppenderName == null) {
                    localAppenderName = loggerName.toLowerCase();
                }
            }

            String fileName = null;
            final ch.qos.logback.core.Appender appender = logger.getAppender(localAppenderName);
            if (appender == null) {
                return new String[] {"File appender not found"};
            }

            Util.debugInternal("LoggerHelperLogback.displayContent()", appender);

            if (appender instanceof ch.qos.logback.core.rolling.RollingFileAppender) {
                fileName = ((ch.qos.logback.core.rolling.RollingFileAppender<?>) appender).getFile();
            } else if (appender instanceof SiftingAppender && tenantKey != null) {
                // The tenant id is read from the SLF4J MDC. When it is missing, no sifted file is
                // searched, so the result is "Log file not found".
                final String tenantId = MDC.get(tenantKey);
                if (tenantId != null) {
                    final SiftingAppender siftingAppender = (SiftingAppender) appender;
                    // The appender tracker only knows sub-appenders that have already been created
                    // by an event for this tenant.
                    final Appender<ILoggingEvent> foundAppender = siftingAppender.getAppenderTracker().find(tenantId);
                    if (foundAppender != null && foundAppender instanceof FileAppender<?>) {
                        fileName = ((FileAppender<?>) foundAppender).getFile();
                    }
                }
            }
            if (fileName == null) {
                return new String[] {"Log file not found "};
            }

            final File file = new File(fileName);
            if (!file.exists() || !file.canRead()) {
                return new String[] {"Log file not found or cannot be read:" + file.getAbsolutePath()};
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                final List<String> tmpArray = new ArrayList<>();
                String line;
                // Element 0 is the file path and the file lines follow.
                tmpArray.add(fileName);
                while ((line = reader.readLine()) != null) {
                    tmpArray.add(line);
                }
                return tmpArray.toArray(new String[tmpArray.size()]);
            } catch (IOException ioe) {
                this.logger.error("Cannot display logger content", ioe);
            }
        }
        return new String[] {"Logger not found"};
    }

    /**
     * Check loggers has been changed or not. returns changed
     * @return changed
     */
    @Override
    public boolean isChanged() {
        return this.changed;
    }

    /**
     * Re-load loggers to their original values.
     */
    @Override
    public void reloadInitialValues() {
        for (final Map.Entry<String, String> entry : this.initialValues.entrySet()) {
            // reload will be performed by setLogLevel
            setLogLevel(entry.getKey(), entry.getValue());
        }
        this.changed = false;
    }

    /**
     * Configure Slf4J(logback provider) with provided configuration file. Populate initialValues map with current levels for all loggers
     * @param configurationFile
     */
    @Override
    protected void configureLog(File configurationFile) {
        Util.debugInternalMessage("LoggerHelperLogback.configureLog() - configurationFile :  ", configurationFile.toString());

        // configure logback with Joran
        final LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

        // Configuration errors are not thrown. They end up in the context status, which the
        // printer below shows only when there are errors or warnings.
        try {
            final JoranConfigurator jc = new JoranConfigurator();
            jc.setContext(loggerContext);
            // configure the logging framework from the given file
            jc.doConfigure(configurationFile);
        } catch (final JoranException je) {
            // StatusPrinter will handle this
        }
        StatusPrinter.printInCaseOfErrorsOrWarnings(loggerContext);

        Util.debugInternal("LoggerHelperLogback.configureLog()", LoggerFactory.getILoggerFactory());

        // populate initialValues with values set by Logback configuration
        this.initialValues.putAll(getLoggerInfo());
        this.changed = false;
    }

    /**
     * Check if loggers exists.
     * @param loggerName
     */
    @Override
    protected boolean loggerExists(String loggerName) {
        return ((LoggerContext) LoggerFactory.getILoggerFactory()).exists(loggerName) != null;
    }

    /**
     * Create new logger and use default configuration to set root level,layout, routing strategy, triggering policy, etc
     * @param loggerName
     */
    @Override
    protected void createNewLogger(String loggerName) {
        final LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Creating a layout
        final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setPattern(TAFJDefaultLoggers.getDefaultPattern());
        encoder.setContext(loggerContext);
        encoder.start();
        // Creating a size based policy
        final SizeBasedTriggeringPolicy<ILoggingEvent> policy =
                new SizeBasedTriggeringPolicy<ILoggingEvent>();
        policy.setContext(loggerContext);
        policy.setMaxFileSize(FileSize.valueOf(TAFJDefaultLoggers.getDefaultMaxFileSize()));
        policy.start();
        // Creating a rollover strategy
        final FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(loggerContext);
        rollingPolicy.setMaxIndex(TAFJDefaultLoggers.getDefaultMaxBackupIndex());
        // FixedWindowRollingPolicy keeps indexes up to the default maximum. The .gz suffix in the
        // pattern makes logback compress each rolled file.
        rollingPolicy.setFileNamePattern(this.logDirectory + "/" + loggerName.toLowerCase() + ".log.%i.gz");
        // Creating a RollingFileAppender
        final RollingFileAppender<ILoggingEvent> rollingAppender = new RollingFileAppender<ILoggingEvent>();
        rollingAppender.setAppend(true);
        rollingAppender.setContext(loggerContext);
        rollingAppender.setEncoder(encoder);
        rollingAppender.setFile(this.logDirectory + "/" + loggerName.toLowerCase() + ".log");
        rollingAppender.setName(loggerName.toLowerCase());
        rollingAppender.setRollingPolicy(rollingPolicy);
        rollingAppender.setTriggeringPolicy(policy);
        // The rolling policy needs its parent appender before it starts, so it can resolve the
        // active file name. That is why it is started after setParent and before the appender.
        rollingPolicy.setParent(rollingAppender);

        rollingPolicy.start();
        rollingAppender.start();
        final ch.qos.logback.classic.Logger logbackLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(loggerName);
        logbackLogger.addAppender(rollingAppender);
        // Unlike the log4j2 helper, which uses ERROR, new loggers here start at DEBUG. They are
        // non-additive, so events are not also passed to ancestor appenders.
        logbackLogger.setLevel(Level.DEBUG);
        logbackLogger.setAdditive(false);
    }

    /** {@inheritDoc} */
    @Override
    protected String getConfigurationFileFormat() {
        return propFileFormat;
    }

    /**
     * @see com.fendenor.tafj.logging.helper.LoggerHelper#deleteAppender()
     */
    @Override
    public void deleteAppender(String loggerName, String tenantKey) {
        // Acts only for sessions where COMO-NAME is set in the MDC. The tenant key itself is only
        // checked for null, not used.
        if (tenantKey != null && MDC.get("COMO-NAME") != null) {
            final ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(loggerName);
            if (logger != null) {
                // the finalize-session marker lets a sifting appender release the appender of this session
                logger.info(ClassicConstants.FINALIZE_SESSION_MARKER, "");
            }
        }
    }
}

/*
 * Adapts the shared logger-helper contract to Log4j 2 by working on the active core LoggerContext.
 * It reads and changes logger levels, triggers rollovers, returns a logger's file contents, and
 * builds rolling-file loggers at runtime. configureLog loads a configuration file and copies the
 * resulting levels into initialValues, so reloadInitialValues has nothing to restore until
 * configureLog has run. setLogLevel raises the shared changed flag, and configureLog and
 * reloadInitialValues clear it. For routing appenders, the tenant id is read from ThreadContext
 * under the caller's key, and the literal "${ctx:tenantId}" route is used when none is set.
 */
package com.fendenor.tafj.logging.log4j2;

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

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.routing.RoutingAppender;
import org.apache.logging.log4j.core.config.AppenderControl;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * Log4J2.
 */
public class LoggerHelperLog4J2 extends AbstractLoggerHelper {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static LoggerHelper instance = null;

    /**
     * Logger name to level string, filled from getLoggerInfo in configureLog. putAll adds or
     * overwrites entries, so loggers from an earlier configuration stay in the map.
     * reloadInitialValues replays these levels through setLogLevel.
     */
    private final Map<String, String> initialValues = new HashMap<>();

    /**
     * Set only when setLogLevel actually changes a level, and cleared by configureLog and
     * reloadInitialValues. Once set it stays true, so later calls that change nothing still report
     * true.
     */
    private boolean changed = false;

    /** Logging configuration file format. */
    private static String defaultPropFileFormat = "properties";

    /**
     * Constructor.
     */
    private LoggerHelperLog4J2() {
    }

    /**
     * Singleton pattern.
     * @return LoggerHelperLog4J2 instance
     */
    public static LoggerHelper getInstance() {
        // Status messages are switched off only on the first call, before the instance exists.
        if (LoggerHelperLog4J2.instance == null) {
            // switch off log4j status messages
            StatusLogger.getLogger().setLevel(Level.OFF);
            LoggerHelperLog4J2.instance = new LoggerHelperLog4J2();
            Util.debugInternal("LoggerHelperLog4J2.getInstance()", LoggerHelperLog4J2.instance);
        }

        return LoggerHelperLog4J2.instance;
    }

    /**
     * @see com.fendenor.tafj.logging.helper.LoggerHelper#getProvider(). *
     */
    @Override
    public String getProvider() {
        // Returns the enum constant's name rather than a free-form label.
        return LogBackend.LOG4J2.name();
    }

    /**
     * generates the logging configuration to traceDirectory.
     * @param traceDir the trace directory
     */
    @Override
    public void generateLoggerConfiguration(final File traceDir) {
        generateLoggerConfiguration(traceDir, false);
    }

    /**
     * generates the logging configuration to traceDirectory.
     * @param traceDir the trace directory
     * @param defaultConfiguration write the default configuration file
     */
    @Override
    public void generateLoggerConfiguration(final File traceDir, boolean defaultConfiguration) {
        // Both branches delegate to TAFJTraceWriter; the flag only picks which file it writes.
        if (defaultConfiguration) {
            TAFJTraceWriter.generateDefaultTraceProperties(traceDir);
        } else {
            TAFJTraceWriter.generateTracePropertiesFile(traceDir);
        }
    }

    /**
     * Returns a Map containing all active loggers and their levels.
     * @return loggers
     */
    @Override
    public Map<String, String> getLoggerInfo() {
        // TreeMap keeps the result sorted by logger name. Only loggers with a LoggerConfig in the
        // current configuration appear, not every Logger obtained through getLogger.
        final Map<String, String> loggers = new TreeMap<>();
        // The cast assumes log4j-core is the API implementation; any other context type throws
        // ClassCastException.
        final LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
        for (final Map.Entry<String, LoggerConfig> entry : loggerContext.getConfiguration().getLoggers().entrySet()) {
            final Level level = entry.getValue().getLevel();
            loggers.put(entry.getKey(), level.toString());
        }
        return loggers;
    }

    /**
     * Set the log level. and returns a boolean flag, Whether the level has changed or not.
     * @param loggerName required value.
     * @param levelStr formally know to be one of the case insensitive strings: {@code OFF}, {@code FATAL}, {@code ERROR}, {@code WARN},
     * {@code INFO}, {@code DEBUG}
     * @return changed
     */
    @Override
    public boolean setLogLevel(String loggerName, String levelStr) {
        // The cast to the core Logger is needed because getLevel and setLevel come from core, not
        // the API interface.
        final org.apache.logging.log4j.core.Logger logger = (org.apache.logging.log4j.core.Logger) LogManager.getLogger(loggerName);
        if (logger != null) {
            final Level currentLevel = logger.getLevel();
            // An unknown or null string falls back to the current level, so nothing changes. For
            // example, "debug" gives DEBUG (case-insensitive), while "verbose" yields the current
            // level and the method returns without touching anything.
            final Level level = Level.toLevel(levelStr, currentLevel);

            if (!currentLevel.equals(level)) {
                // Configurator updates the level in the configuration, and the second call sets it
                // on the logger object itself.
                Configurator.setLevel(loggerName, level);
                logger.setLevel(level);
                this.changed = true;

                Util.debugInternalMessage("LoggerHelperLog4J2.setLogLevel() ", loggerName, levelStr);
                Util.debugInternal("LoggerHelperLog4J2.setLogLevel()", logger);
            }
        }
        // Reports the sticky flag, not only whether this call changed a level.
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
        final org.apache.logging.log4j.core.Logger logger = (org.apache.logging.log4j.core.Logger) LogManager.getLogger(loggerName);
        if (logger != null) {
            // Appenders are looked up by the lower-cased logger name, the same name
            // createNewLogger gives them. For example, logger "Dbg" resolves to appender "dbg".
            final org.apache.logging.log4j.core.Appender appender = logger.getAppenders().get(loggerName.toLowerCase());
            if (appender != null) {
                // A plain rolling file appender is rolled at once and the tenant key is ignored.
                if (appender instanceof RollingFileAppender) {
                    final RollingFileManager manager = ((RollingFileAppender) appender).getManager();
                    manager.rollover();
                } else if (appender instanceof RoutingAppender && tenantKey != null) {
                    final RoutingAppender rollingAppender = (RoutingAppender) appender;
                    // The tenant key names a ThreadContext entry, and its value selects the routed
                    // appender.
                    final String tenantId = ThreadContext.get(tenantKey);
                    AppenderControl appenderControl = null;
                    if (tenantId != null) {
                        appenderControl = rollingAppender.getAppenders().get(tenantId);
                    } else {
                        // With no tenant id on this thread, the route registered under the
                        // unresolved "${ctx:tenantId}" key is used.
                        appenderControl = rollingAppender.getAppenders().get("${ctx:tenantId}");
                    }
                    if (appenderControl != null) {
                        final org.apache.logging.log4j.core.Appender routedAppender = appenderControl.getAppender();
                        // Only routed rolling file appenders can roll; any other routed type is
                        // left alone.
                        if ((routedAppender != null) && (routedAppender instanceof RollingFileAppender)) {
                            final RollingFileManager manager = ((RollingFileAppender) routedAppender).getManager();
                            manager.rollover();
                        }
                    }
                }
            }
        }
    }

    /**
     * check loggers has been changed or not. returns changed
     * @return changed boolean
     */
    @Override
    public boolean isChanged() {
        return this.changed;
    }

    /**
     * re-load logging levels that were there, at first initiation.
     */
    @Override
    public void reloadInitialValues() {
        // Each saved level goes back through setLogLevel, which sets changed when it moves a
        // level. Loggers that are not in the snapshot keep their current levels.
        for (final Map.Entry<String, String> entry : this.initialValues.entrySet()) {
            // reload will be performed by setLogLevel
            setLogLevel(entry.getKey(), entry.getValue());
        }
        // Cleared after the replay so that restored levels read as unchanged.
        this.changed = false;
    }

    /**
     * Check if log exist, LogManager.exists.
     * @param loggerName the required logger.
     * @see org.apache.logging.log4j.LogManager#exists(String)
     */
    @Override
    protected boolean loggerExists(String loggerName) {
        // True only when a logger of that name has already been created in the context.
        return LogManager.exists(loggerName);
    }

    /**
     * Displays complete trace file contents.
     * @param loggerName to retrieve
     * @return String of the log
     */
    @Override
    public String[] displayContent(String loggerName) {
        // Delegates with no tenant key, so routing appenders yield no file name.
        return displayContent(loggerName, null);
    }

    /**
     * Displays complete trace file contents.
     * @param loggerName
     * @param tenantKey
     * @return String of the log
     */
    @Override
    public String[] displayContent(String loggerName, String tenantKey) {
        // A null appender name lets the three-argument form resolve the name itself.
        return displayContent(loggerName, tenantKey, null);
    }

    /**
     * On success, returns the log file path followed by one element per line, so a two-line file
     * gives three elements. On failure, returns a one-element array holding a message.
     */
    @Override
    public String[] displayContent(String loggerName, String tenantKey, String appenderName) {
        final org.apache.logging.log4j.core.Logger logger = (org.apache.logging.log4j.core.Logger) LogManager.getLogger(loggerName);
        if (logger != null) {
            Util.debugInternalMessage("LoggerHelperLog4J2.displayContent() - logger: ", loggerName);
            Util.debugInternal("LoggerHelperLog4J2.displayContent()", logger);

            // resolve the appender name from the defaults or the logger name
            String localAppenderName = appenderName;
            // The appender name comes from the explicit argument first, then the
            // TAFJDefaultLoggers mapping, then the lower-cased logger name.
            if (localAppenderName == null) {
                localAppenderName = TAFJDefaultLoggers.getAppenderName(loggerName);
                if (localAppenderName == null) {
                    localAppenderName = loggerName.toLowerCase();
                }
            }
            // The core logger's appender map is keyed by appender name.
            final org.apache.logging.log4j.core.Appender appender = logger.getAppenders().get(localAppenderName);
            if (appender == null) {
                return new String[] {"File appender not found"};
            }
            Util.debugInternal("LoggerHelperLog4J2.displayContent()", appender);

            String fileName = null;
            // Rolling and plain file appenders both report the file currently being written, not
            // an archive.
            if (appender instanceof org.apache.logging.log4j.core.appender.RollingFileAppender) {
                fileName = ((org.apache.logging.log4j.core.appender.RollingFileAppender) appender).getFileName();
            } else if (appender instanceof org.apache.logging.log4j.core.appender.FileAppender) {
                fileName = ((org.apache.logging.log4j.core.appender.FileAppender) appender).getFileName();
            } else if (appender instanceof RoutingAppender && tenantKey != null) {
                final RoutingAppender rollingAppender = (RoutingAppender) appender;
                final String tenantId = ThreadContext.get(tenantKey);
                AppenderControl appenderControl = null;
                if (tenantId != null) {
                    appenderControl = rollingAppender.getAppenders().get(tenantId);
                } else {
                    appenderControl = rollingAppender.getAppenders().get("${ctx:tenantId}");
                }
                if (appenderControl != null) {
                    final org.apache.logging.log4j.core.Appender routedAppender = appenderControl.getAppender();
                    if (routedAppender != null) {
                        if ((routedAppender instanceof RollingFileAppender)) {
                            fileName = ((RollingFileAppender) routedAppender).getFileName();
                        } else if (routedAppender instanceof org.apache.logging.log4j.core.appender.FileAppender) {
                            fileName = ((org.apache.logging.log4j.core.appender.FileAppender) routedAppender).getFileName();
                        }
                    }
                }
            }
            if (fileName == null) {
                return new String[] {"Log file not found "};
            }

            final File file = new File(fileName);
            // The absolute path in the message shows where a relative file name was resolved.
            if (!file.exists() || !file.canRead()) {
                return new String[] {"Log file not found or cannot be read:" + file.getAbsolutePath()};
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                final List<String> tmpArray = new ArrayList<>();
                // The path goes first so that callers can tell which file the following lines came
                // from.
                tmpArray.add(fileName);
                String line;
                while ((line = reader.readLine()) != null) {
                    tmpArray.add(line);
                }
                return tmpArray.toArray(new String[tmpArray.size()]);
            } catch (IOException ioe) {
                // After logging the error, control falls through to the "Logger not found" return
                // below.
                this.logger.error("Cannot display logger content", ioe);
            }
        }
        return new String[] {"Logger not found"};
    }

    /**
     * Configure Log4J with provided configuration file. Populate initialValues map with current levels for all loggers
     * @param configurationFile configuration file
     */
    @Override
    protected void configureLog(File configurationFile) {
        // switch off log4j status messages
        StatusLogger.getLogger().setLevel(Level.OFF);

        final LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
        Util.debugInternalMessage("LoggerHelperLog4J2.configureLog() - configurationFile :  ", configurationFile.toString());
        Util.debugInternal("LoggerHelperLog4J2.configureLog()", loggerContext);
        // Setting the location reconfigures the context from the file. This must happen before
        // getLoggerInfo below, so the snapshot holds the new file's levels.
        loggerContext.setConfigLocation(configurationFile.toURI());

        // populate initialValues with values set by Log4J2 configuration
        this.initialValues.putAll(getLoggerInfo());
        // A fresh configuration counts as unchanged until setLogLevel alters a level.
        this.changed = false;
    }

    /**
     * Create new logger and use default configuration to set root level,layout, routing strategy, triggering policy, etc
     * @param loggerName to retrieve
     */
    @Override
    protected void createNewLogger(String loggerName) {
        // Builds an appender that writes to logDirectory/<lower-cased name>.log and rolls into
        // .log.%i.gz archives when the default size is reached. For example, logger "Dbg" in "/t"
        // writes "/t/dbg.log" and archives "/t/dbg.log.1.gz". The maximum and minimum backup
        // indexes come from TAFJDefaultLoggers.
        final LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
        final Configuration configuration = loggerContext.getConfiguration();
        // Creating a layout
        final org.apache.logging.log4j.core.Layout<?> layout = PatternLayout.newBuilder().withConfiguration(configuration)
                .withPattern(TAFJDefaultLoggers.getDefaultPattern()).build();
        // Creating a size based policy
        final org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy policy =
                SizeBasedTriggeringPolicy.createPolicy(TAFJDefaultLoggers.getDefaultMaxFileSize());
        // Creating a rollover strategy
        final org.apache.logging.log4j.core.appender.rolling.RolloverStrategy strategy =
                DefaultRolloverStrategy.createStrategy(Integer.toString(TAFJDefaultLoggers.getDefaultMaxBackupIndex()),
                        Integer.toString(TAFJDefaultLoggers.getDefaultMinBackupIndex()), null, null, null, false, configuration);
        // Creating a RollingFileAppender
        // @formatter:off
        final org.apache.logging.log4j.core.appender.RollingFileAppender rollingAppender = RollingFileAppender.createAppender(
                this.logDirectory + "/" + loggerName.toLowerCase() + ".log",
                this.logDirectory + "/" + loggerName.toLowerCase() + ".log.%i.gz",
                "true",
                loggerName.toLowerCase(),
                "true",
                "8192",
                "true",
                policy,
                strategy,
                layout,
                null,
                "true",
                "false",
                null,
                configuration);
        // @formatter:on
        rollingAppender.start();
        // The appender is started before it is registered, so it can accept events as soon as
        // loggers are updated.
        configuration.addAppender(rollingAppender);

        // Adding the appender to a new logger
        final AppenderRef appenderRef = AppenderRef.createAppenderRef(loggerName.toLowerCase(), null, null);
        final AppenderRef[] appenderRefs = new AppenderRef[] { appenderRef };
        // The new logger is non-additive, so events do not reach parent appenders. Its level is
        // ERROR, and it is registered under the original-case name while its appender uses the
        // lower-cased name.
        final LoggerConfig loggerConfig = LoggerConfig.createLogger(false, Level.ERROR, loggerName, "false", appenderRefs, null, configuration, null);
        // The AppenderRef only names the appender; this call attaches the started instance.
        loggerConfig.addAppender(rollingAppender, null, null);
        configuration.addAppender(rollingAppender);
        configuration.addLogger(loggerName, loggerConfig);
        // Existing Logger objects pick up the new LoggerConfig only after this update.
        loggerContext.updateLoggers(configuration);
    }

    /** {@inheritDoc} */
    @Override
    protected String getConfigurationFileFormat() {
        // Returns the shared static value, which is "properties" unless reassigned.
        return defaultPropFileFormat;
    }

    /**
     * @see com.fendenor.tafj.logging.helper.LoggerHelper#deleteAppender()
     */
    @Override
    public void deleteAppender(String loggerName, String tenantKey) {
        // Nothing happens without a tenant key. Here the key itself is passed as the route key to
        // remove, not looked up in ThreadContext as rollover and displayContent do.
        if (tenantKey != null) {
            try {
                // If the cast fails because another implementation backs the API, the
                // ClassCastException is swallowed and the call does nothing.
                final Logger logger = (Logger) LogManager.getLogger(loggerName);
                if (logger != null) {
                    Util.debugInternalMessage("LoggerHelperLog4J2.deleteAppender() - logger: ", loggerName);
                    Util.debugInternal("LoggerHelperLog4J2.deleteAppender()", logger);

                    // resolve the appender name from the defaults or the logger name
                    String appenderName = TAFJDefaultLoggers.getAppenderName(loggerName);
                    // Resolves the appender name the same way as displayContent, except that no
                    // explicit name can be passed.
                    if (appenderName == null) {
                        appenderName = loggerName.toLowerCase();
                    }
                    final org.apache.logging.log4j.core.Appender appender = logger.getAppenders().get(appenderName);
                    if (appender != null) {
                        Util.debugInternal("LoggerHelperLog4J2.deleteAppender()", appender);
                        // Only routing appenders have routes to remove; any other appender type is
                        // left untouched.
                        if (appender instanceof RoutingAppender) {
                            final RoutingAppender rollingAppender = (RoutingAppender) appender;
                            rollingAppender.deleteAppender(tenantKey);
                        }
                    }
                }
            } catch (ClassCastException cce) {
                // just ignore for the time being
            }
        }
    }
}

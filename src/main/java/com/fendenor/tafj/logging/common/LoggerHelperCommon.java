package com.fendenor.tafj.logging.common;

import com.fendenor.logging.facade.LogBackend;
import com.fendenor.logging.helpers.Util;
import com.fendenor.tafj.logging.ConstantKeyLoggingTAFJ;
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
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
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
 * Helper class for changing the level of loggers for Log4j2 logging
 *
 */
public class LoggerHelperCommon extends AbstractLoggerHelper {

    /**
     * Lazily created singleton; getInstance is not synchronized, so two threads calling it at the
     * same time can each build an instance.
     */
    private static LoggerHelper instance = null;
    /**
     * Logger levels recorded after the last configureLog; reloadInitialValues restores them.
     */
    private final Map<String, String> initialValues = new HashMap<String, String>();
    private boolean changed = false;
    private static String defaultPropFileFormat = ConstantKeyLoggingTAFJ.TAFJ_TRACE_PROPERTIES;

    private LoggerHelperCommon() {
        super();
    }

    public static LoggerHelper getInstance() {
        if (instance == null) {
            // Silences Log4j's internal status output before the first use of the helper.
            StatusLogger.getLogger().setLevel(Level.OFF);
            instance = new LoggerHelperCommon();
            Util.debugInternal("LoggerHelperCommon.getInstance()",instance);
        }
        return instance;
    }

    @Override
    public String getProvider() {
        return LogBackend.COMMON.name();
    }

    /**
     * generate the log configuration file
     * @param outputDir the target dir
     */
    @Override
    public void generateLoggerConfiguration(File outputDir) {
        generateLoggerConfiguration(outputDir, false);
    }

    /**
     * generate the log configuration file
     * @param outputDir the target dir
     * @param generateDefault should default properties file be generated
     */
    @Override
    public void generateLoggerConfiguration(File outputDir, boolean generateDefault) {
        if(generateDefault) {
            TAFJTraceWriter.generateDefaultTraceProperties(outputDir);
        } else {
            TAFJTraceWriter.generateTracePropertiesFile(outputDir);
        }
    }

    /**
     * return the list of loggers and the level of each logger
     * @return the list of loggers
     */
    @Override
    public Map<String, String> getLoggerInfo() {
        Map<String, String> loggers = new TreeMap<>();
        // getContext(false) returns the context for this class loader rather than the caller's, so
        // all lookups share one configuration.
        for (Map.Entry<String, LoggerConfig> logEntry : ((LoggerContext) LogManager.getContext(false)).getConfiguration().getLoggers()
                .entrySet()) {
            loggers.put(logEntry.getKey(), logEntry.getValue().getLevel().toString());
        }

        return loggers;

    }

    /**
     * change the log level of a specified logger
     * @param loggerName the name of the logger
     * @param newLevel the new level of log
     * @return true if loggerCanged
     */
    @Override
    public boolean setLogLevel(String loggerName, String newLevel) {
        Logger logger = (Logger) LogManager.getLogger(loggerName);

        if (logger != null) {
            Level oldLevel = logger.getLevel();
            // An unrecognised level string falls back to the current level, which leaves the
            // logger unchanged.
            Level level = Level.toLevel(newLevel, oldLevel);
            if (!oldLevel.equals(level)) {
                // Configurator updates the LoggerConfig, and setLevel updates the live logger as
                // well, so the change takes effect at once.
                Configurator.setLevel(loggerName, level);
                logger.setLevel(level);
                changed = true;
                Util.debugInternalMessage(new String[]{"LoggerHelperCommon.setLogLevel() ",loggerName,newLevel});
                Util.debugInternal("LoggerHelperCommon.setLogLevel()",logger);
            }
        }
        // Returns the cumulative flag, not whether this particular call changed anything.
        return changed;
    }

    /**
     * perform rollOver of the specified logger
     *
     * @param loggerName the name of logger for rollover to be applied
     */
    @Override
    public void rollover(String loggerName) {
        rollover(loggerName,null);
    }

    /**
     * perform rollOver of the specified logger
     * if appender is a routingAppender, additional parameters can be provided in order to initiate the
     * required rollover operation
     *
     * @param loggerName the name of logger for rollover to be applied
     * @param routingKey - performing inspection of the log for a
     *            matching routing key
     */
    @Override
    public void rollover(String loggerName, String routingKey ) {

        Logger logger = (Logger) LogManager.getLogger(loggerName);
        if (logger != null) {
            // Appenders are looked up by the lower-cased logger name; for T24 this differs from
            // getFileName, which keeps upper case.
            Appender appender = logger.getAppenders().get(loggerName.toLowerCase());
            if (appender != null) {

                if (appender instanceof RollingFileAppender) {
                    RollingFileAppender rfAppender = (RollingFileAppender) appender;
                    RollingFileManager rfm = rfAppender.getManager();
                    rfm.rollover();

                } else if (appender instanceof RoutingAppender) {

                    // A routing appender is only rolled over when a routing key is given; without
                    // one, the call does nothing.
                    if (routingKey != null) {
                        RoutingAppender routingAppender = (RoutingAppender) appender;
                        // The routing key names a ThreadContext entry, and the value of that entry
                        // selects the routed appender.
                        String value = ThreadContext.get(routingKey);
                        AppenderControl appenderControl = null;
                        if (value != null) { // if there is a routingKey in ThreadContext
                            appenderControl = routingAppender.getAppenders().get(value);
                        } else { // check if there is a known routingKey in the Appender
                            // Falls back to the appender registered under the literal unresolved
                            // pattern "${ctx:tenantId}", which is where it sits when no tenant
                            // value was present.
                            appenderControl = routingAppender.getAppenders().get("${ctx:tenantId}");
                        }
                        if (appenderControl != null) {
                            Appender routingAppenderFile = appenderControl.getAppender();
                            if (routingAppenderFile != null) {
                                if (routingAppenderFile instanceof RollingFileAppender) {
                                    RollingFileManager rfm = ((RollingFileAppender) routingAppenderFile).getManager();
                                    rfm.rollover();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * method computes whether LoggerHelperCommon has been used to change some
     * level
     *
     * @return true if the log level was modified
     */
    @Override
    public boolean isChanged() {
        return changed;
    }

    /**
     * reset the loggers to the initial values
     */
    @Override
    public void reloadInitialValues() {

        // Each reset goes through setLogLevel, which sets changed to true; the flag is cleared
        // only after the loop ends.
        for (Map.Entry<String, String> initialEntries : this.initialValues.entrySet()) {
            setLogLevel(initialEntries.getKey(), initialEntries.getValue());
        }
        changed = false;
    }

    /**
     * check whether a logger exists
     *
     * @param loggerName the name of the logger
     * @return true if the logger exists
     */
    @Override
    protected boolean loggerExists(String loggerName) {
        return LogManager.exists(loggerName);
    }

    /**
     * return the content of the log file for this logger
     *
     * @param loggerName the name of logger
     * @return the content of log file
     */
    @Override
    public String[] displayContent(String loggerName) {
        return displayContent(loggerName,null);
    }

    /**
     * return the content of the log file for this logger
     *
     * @param loggerName the name of the logger
     * @param routingKey - it enables under a map, retrieving the configured appender as per the
     *            associated path
     */
    @Override
    public String[] displayContent(String loggerName, String routingKey ) {
        return displayContent(loggerName, routingKey, null);
    }

    /**
     * return the content of the log file for this logger
     *
     * @param loggerName the name of the logger
     * @param routingKey - it enables under a map, retrieving the configured appender as per the
     *            associated path
     * @param appenderName the name of appender
     */
    @Override
    public String[] displayContent(String loggerName, String routingKey, String appenderName ) {
        String fileName = null;
        Logger logger = (Logger) LogManager.getLogger(loggerName);

        if (logger != null) {
            Util.debugInternalMessage(new String[]{"LoggerHelperCommon.displayContent() - logger: ", loggerName});
            Util.debugInternal("LoggerHelperCommon.displayContent()",logger);

            // The appender name is resolved from the enum file name, and for unknown loggers from
            // the lower-cased logger name, the same name createNewLogger uses.
            if (appenderName == null) {
                appenderName = TAFJDefaultLoggers.getAppenderName(loggerName);
                if (appenderName == null) {
                    appenderName = loggerName.toLowerCase();
                }
            }

            Appender appender = logger.getAppenders().get(appenderName);
            if (appender == null) {
                return new String[]{"File appender not found"};
            }
            Util.debugInternal("LoggerHelperCommon.displayContent()",appender);

            if (appender instanceof RollingFileAppender) {
                fileName = ((RollingFileAppender) appender).getFileName();
            } else if (appender instanceof FileAppender) {
                fileName = ((FileAppender) appender).getFileName();
            } else if (appender instanceof RoutingAppender) {

                if (routingKey != null) {
                    RoutingAppender routingAppender = (RoutingAppender) appender;
                    String value = ThreadContext.get(routingKey);
                    AppenderControl appenderControl = null;
                    if (value != null) { // if there is a routingKey in ThreadContext
                        appenderControl = routingAppender.getAppenders().get(value);
                    } else { // check if there is a known routingKey in the Appender
                        appenderControl = routingAppender.getAppenders().get( "${ctx:tenantId}");
                    }
                    if (appenderControl != null) {
                        Appender routingAppenderFile = appenderControl.getAppender();
                        if (routingAppenderFile != null) {
                            if (routingAppenderFile instanceof RollingFileAppender) {
                                fileName = ((RollingFileAppender) routingAppenderFile).getFileName();
                            } else if (routingAppenderFile instanceof FileAppender) {
                                fileName = ((FileAppender) routingAppenderFile).getFileName();
                            }
                        }
                    }
                }
            }

            if (fileName == null) {
                return new String[]{"Log file not found "};
            }

            File file = new File(fileName);
            if (!file.exists() || !file.canRead()) {
                return new String[]{"Log file not found or cannot be read:" + file.getAbsolutePath()};
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line = null;
                List<String> lines = new ArrayList<>();
                // The first element of the returned array is the file path, and the file's lines
                // follow.
                lines.add(fileName);

                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
                // The whole file is read into memory, so a large log gives an array of the same
                // size.
                return lines.toArray(new String[lines.size()]);
            } catch (IOException e) {
                // On a read error the method falls through and reports "Logger not found".
                this.logger.error("Cannot display logger content", e);
            }
        }
        // Error conditions are returned as a one-element message array, not as exceptions.
        return new String[]{"Logger not found"};
    }

    /**
     * specifies the location of the trace file to be loaded for logging
     * @param configurationFile - configuration file used by the provider to compute the required configuration
     */
    @Override
    protected void configureLog(File configurationFile) {

        // The status level is set again because loading a new configuration can produce status
        // output.
        StatusLogger.getLogger().setLevel(Level.OFF);
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Util.debugInternalMessage(new String[]{"LoggerHelperCommon.configureLog() - configurationFile :  ",configurationFile.toString()});
        Util.debugInternal("LoggerHelperCommon.configureLog()",context);

        // Setting the location makes the context reconfigure from this file.
        context.setConfigLocation(configurationFile.toURI());
        
        // maintain the initial values of loggers
        initialValues.putAll(getLoggerInfo());
        changed = false;
    }

    /**
     * create a new logger with default properties and registers it to
     * LoggerContext the newly created configuration persists only in memory
     *
     * @param loggerName the name of the logger
     */
    @Override
    protected void createNewLogger(String loggerName) {

        LoggerContext loggerContext = (LoggerContext) LogManager.getContext(false);
        Configuration configuration = loggerContext.getConfiguration();

        // The new logger gets default settings: pattern, 1024KB size trigger and backups 1 to 25,
        // gzip-compressed as name.log.N.gz.
        String pattern = TAFJDefaultLoggers.getDefaultPattern();
        PatternLayout layout = PatternLayout.newBuilder().withConfiguration(configuration).withPattern(pattern).build();

        SizeBasedTriggeringPolicy policy = SizeBasedTriggeringPolicy.createPolicy(TAFJDefaultLoggers.getDefaultMaxFileSize());
        DefaultRolloverStrategy rolloverStrategy = DefaultRolloverStrategy.createStrategy(Integer.toString(TAFJDefaultLoggers.getDefaultMaxBackupIndex()),
                Integer.toString(TAFJDefaultLoggers.getDefaultMinBackupIndex()), null, null, null, false, configuration);

        // The appender name is the lower-cased logger name; displayContent, rollover and
        // deleteAppender depend on this to find it again.
        RollingFileAppender appender = RollingFileAppender.createAppender(logDirectory + "/" + loggerName.toLowerCase() + ".log",
                logDirectory + "/" + loggerName.toLowerCase() + ".log.%i.gz", "true", loggerName.toLowerCase(), "true", "8192", "true", policy,
                rolloverStrategy, layout, null, "true", "false", null, configuration);
        // The appender must be started before it is attached, or events sent to it are not
        // written.
        appender.start();
        configuration.addAppender(appender);

        AppenderRef ref = AppenderRef.createAppenderRef(loggerName.toLowerCase(), null, null);
        AppenderRef[] refs = new AppenderRef[] { ref };
        // Additivity is false, so events do not also reach the parent loggers; the level starts at
        // ERROR.
        LoggerConfig loggerConfig = LoggerConfig.createLogger(false, Level.ERROR, loggerName, "false", refs, null, configuration, null);
        loggerConfig.addAppender(appender, null, null);
        // This adds the same appender a second time under the same name.
        configuration.addAppender(appender);

        configuration.addLogger(loggerName, loggerConfig);
        // Without updateLoggers, loggers already created would not see the new LoggerConfig.
        loggerContext.updateLoggers(configuration);
    }

    @Override
    protected String getConfigurationFileFormat() {
        return defaultPropFileFormat;
    }

    @Override
    public void deleteAppender(String loggerName, String routingKey ) {
        try {
            // Only routed appenders can be removed, so nothing happens without a routing key.
            if (routingKey != null) {
                Logger logger = (Logger) LogManager.getLogger(loggerName);

                if (logger != null) {
                    Util.debugInternalMessage(new String[]{"LoggerHelperCommon.deleteAppender() - logger: ", loggerName});
                    Util.debugInternal("LoggerHelperCommon.deleteAppender()",logger);

                    String appenderName = TAFJDefaultLoggers.getAppenderName(loggerName);
                    if (appenderName == null) {
                        appenderName = loggerName.toLowerCase();
                    }

                    Appender appender = logger.getAppenders().get(appenderName);
                    if (appender != null) {
                        Util.debugInternal("LoggerHelperCommon.deleteAppender()",appender);

                        if (appender instanceof RoutingAppender) {
                            RoutingAppender routingAppender = (RoutingAppender) appender;
                            // Removes and stops the child appender registered under this key; the
                            // routing appender itself stays in place.
                            routingAppender.deleteAppender(routingKey);
                        }
                    }
                }
            }
        } catch (ClassCastException ex) {
            // ignored: the logger is not of the expected type
        }
    }
}

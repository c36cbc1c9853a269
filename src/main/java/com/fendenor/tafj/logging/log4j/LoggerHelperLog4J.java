/*
 * Adapts log4j 1.2 to the logger helper contract. Initialization writes or keeps a TAFJTrace
 * properties file through TAFJTraceWriter, then configureLog loads it with PropertyConfigurator
 * and snapshots every explicit logger level. setLogLevel changes levels at runtime and raises a
 * shared changed flag, and reloadInitialValues replays the snapshot to undo those changes.
 * displayContent and rollover locate a file appender whose name is derived from the logger name.
 */
package com.fendenor.tafj.logging.log4j;

import com.fendenor.logging.facade.LogBackend;
import com.fendenor.logging.helpers.Util;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.logging.helper.AbstractLoggerHelper;
import com.fendenor.tafj.logging.helper.LoggerHelper;
import com.fendenor.tafj.logging.helper.LoggingException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

/**
 * Utilities methods to handle TAFJ loggers
 */
public class LoggerHelperLog4J extends AbstractLoggerHelper {

	/**
	 * Lazily created on the first getInstance call and reused afterwards.
	 */
	private static LoggerHelper instance=null;

	/**
	 * Maps logger name to level text captured after each configureLog; putAll keeps entries from
	 * earlier configurations unless they are overwritten.
	 */
	private final Map<String, String> initialValues = new HashMap<String, String>();

	/**
	 * Raised by a level change in setLogLevel and cleared by configureLog and reloadInitialValues.
	 */
	private boolean changed=false;

	protected static String propFileFormat = "properties";

	// No instance here
	private LoggerHelperLog4J(){}

	/**
	 * @return LoggerHelperLog4J instance
	 */
	public static LoggerHelper getInstance() {
		if(instance==null){
			// Set before the instance exists so that log4j skips its automatic default
			// configuration and is configured only from the file given to configureLog.
			System.setProperty("log4j.defaultInitOverride", "true");
			instance = new LoggerHelperLog4J();
			Util.debugInternal("LoggerHelperLog4J.getInstance()",instance);
		}
		return instance;
	}

	@Override
	public String getProvider() {
		return LogBackend.LOG4J.name();
	}

	@Override
	public void generateLoggerConfiguration(File configurationFile){
		generateLoggerConfiguration(configurationFile, false);
	}

	@Override
	public void generateLoggerConfiguration(File configurationFile, boolean autosetup){
		// Autosetup always rewrites the file; otherwise an existing, recent file is kept as the
		// user left it.
		if (autosetup) {
			TAFJTraceWriter.generateDefaultTraceProperties(configurationFile);
		} else {
			TAFJTraceWriter.generateTracePropertiesFile(configurationFile);
		}
	}

	@Override
	protected void configureLog(File configurationFile){

		try {
			PropertyConfigurator.configure(configurationFile.toURI().toURL());
		} catch (MalformedURLException ex) {
			throw new LoggingException("Unable to initiate log4j configuration, PropertyConfigurator failure", ex);
		}

		Util.debugInternalMessage(new String[]{"LoggerHelperLog4J.configureLog() - configurationFile :  ",configurationFile.toString()});
		Util.debugInternal("LoggerHelperLog4J.configureLog()",LogManager.getLoggerRepository());

		// Store the new initial values
		this.initialValues.putAll(getLoggerInfo());

		changed = false;
	}

	@Override
	public Map<String, String> getLoggerInfo() {

		Map<String, String> loggerInfoMap = new TreeMap<String, String>();

		Enumeration<Logger> en = LogManager.getCurrentLoggers();
		while (en.hasMoreElements()) {
			Logger l = en.nextElement();

			// Loggers that only inherit a level have no level of their own and are left out, so
			// reloadInitialValues never touches them.
			if (l.getLevel() != null) {
				loggerInfoMap.put(l.getName(), l.getLevel().toString());
			}
		}
		return loggerInfoMap;
	}

	@Override
	public boolean setLogLevel(String loggerName, String paramLevel) {
		Logger logger = LogManager.getLogger(loggerName);
		if (logger != null) {

			final Level prevLevel = logger.getLevel();
			// An unrecognized level text such as "VERBOSE" yields prevLevel, so nothing changes;
			// when prevLevel is also null the result is null and the update is skipped.
			final Level newLevel = Level.toLevel(paramLevel, prevLevel);

			// A logger without its own level has a null level
			if (newLevel != null && !newLevel.equals(prevLevel)) {
				logger.setLevel(newLevel);
				changed = true;
				Util.debugInternalMessage(new String[]{"LoggerHelperLog4J.setLogLevel()", loggerName,paramLevel});
				Util.debugInternal("LoggerHelperLog4J.setLogLevel()", logger);
			}
		}
		// Returns the helper-wide flag, so true may come from an earlier call even when this call
		// changed nothing.
		return changed;
	}

	@Override
	public String[] displayContent(String loggerName){
		return displayContent(loggerName, null);
	}

	@Override
	public String[] displayContent(String loggerName, String context){
		return displayContent(loggerName, context, null);
	}

	@Override
	public String[] displayContent(String loggerName, String context, String appenderName){

		Logger logger = LogManager.getLogger(loggerName);
		if (logger != null) {
			Util.debugInternalMessage(new String[]{"LoggerHelperLog4J.displayContent() - logger: ", loggerName});
			Util.debugInternal("LoggerHelperLog4J.displayContent()", logger);

			// The appender name is resolved from TAFJDefaultLoggers, else the lowercased logger
			// name used by createNewLogger, for example "MyLog" becomes "mylog".
			if(appenderName==null){
				appenderName=TAFJDefaultLoggers.getAppenderName(loggerName);
				if(appenderName==null){
					appenderName=loggerName.toLowerCase();
				}
			}


			Appender appender = logger.getAppender(appenderName);
			if (appender != null && appender instanceof FileAppender) {

				Util.debugInternal("LoggerHelperLog4J.displayContent()", appender);

				String logFileName = ((FileAppender) appender).getFile();
				if (logFileName!=null) {
					File logFile = new File(logFileName);
					if (logFile.exists() && logFile.canRead()) {

						try (BufferedReader reader =  new BufferedReader(new FileReader(logFile))) {
							String line = null;
							// First line is the log's file name
							List<String> lines= new ArrayList<String>();
							// The first element is the file path, followed by every line of the
							// file.
							lines.add(logFileName);
							while ((line = reader.readLine()) != null) {
								lines.add(line);
							}
							return lines.toArray(new String[(lines.size())]);
						} catch (IOException ex) {
							// After a read error control falls through to the final return, so the
							// caller receives "Logger not found".
							this.logger.error("Cannot display logger content", ex);
						}

					} else {
						return new String[]{"Log file not found or cannot be read:" +  logFile.getAbsolutePath()};
					}
				}
				else{
					return new String[]{"Log file not found "};
				}

			} else {
				return new String[]{"File appender not found"};
			}
		}
		return new String[]{"Logger not found"};
	}
	
	@Override
	public void rollover(String loggerName){
		rollover(loggerName,null);
	}
	
	@Override
	public void rollover(String loggerName, String appenderName){

		Logger logger = Logger.getLogger(loggerName);
		if (logger != null) {
			// Only a RollingFileAppender named after the lowercased logger name is rolled; any
			// other appender type is left alone without notice.
			Appender appender = logger.getAppender(loggerName.toLowerCase());
			if (appender != null && appender instanceof RollingFileAppender) {
				((RollingFileAppender) appender).rollOver();
			}
		}
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	@Override
	public void reloadInitialValues() {
		// setLogLevel raises changed while the snapshot is replayed, so the flag is cleared
		// afterwards.
		for(Map.Entry<String,String> initial:initialValues.entrySet()){
			setLogLevel(initial.getKey(),initial.getValue());
		}
		changed=false;
	}

	@Override
	protected boolean loggerExists(String loggerName) {
		// LogManager.exists returns null for a logger not yet created, which is when getLogger
		// builds a new one.
		return LogManager.exists(loggerName)!=null;
	}

	@Override
	protected void createNewLogger(String loggerName) {

		try {
			Logger logger = Logger.getLogger(loggerName);
			// With logDirectory /opt/log/batch and name "MyLog" the file is
			// /opt/log/batch/mylog.log; the lowercase appender name matches the fallback used by
			// displayContent and rollover.
			RollingFileAppender appender = new RollingFileAppender(new PatternLayout(TAFJDefaultLoggers.getDefaultPattern()),logDirectory + "/" + loggerName.toLowerCase() + ".log");
			appender.setName(loggerName.toLowerCase());
			appender.setMaxFileSize(TAFJDefaultLoggers.getDefaultMaxFileSize());
			appender.setMaxBackupIndex(TAFJDefaultLoggers.getDefaultMaxBackupIndex());
			appender.activateOptions();
			logger.addAppender(appender);
			// Loggers created here start at ERROR level.
			logger.setLevel(Level.ERROR);
		} catch (IOException ex) {
			// The catch reports through the helper's own field logger, and the new logger is left
			// without a file appender.
			logger.error("Cannot create new logger", ex);
		}
	}

	@Override
	protected String getConfigurationFileFormat() {
		return propFileFormat;
	}

	@Override
	public void deleteAppender(String loggerName, String appenderName) {
		
	}

}

package com.fendenor.tafj.logging.helper;

import com.fendenor.logging.facade.Logger;

import java.io.File;
import java.util.Map;

/**
 * Helper for Loggers
 * 
 * 
 */
public interface LoggerHelper {

	/**
	 * Get the name of the LoggerHelper provider
	 * (EMPTY,LOG4J, LOG4J2,LOGBACK,COMMON)
	 * 
	 * @return
	 */
	public String getProvider();

	/**
	 * Initialize loggers configuration
	 * 
	 * @param workingDirectory
	 * @param configurationDirectory
	 */
	public void initializeLoggers(File workingDirectory, File configurationDirectory);

	/**
	 * Generate the logger configuration using default values
	 * 
	 * @param configurationFile
	 */
	public void generateLoggerConfiguration(File configurationFile);
	
	/**
	 * Generate the logger configuration using values given by the user
	 * 
	 * @param configurationFile
	 * @param autosetup whether to create specific logger configurations or not
	 */
	public void generateLoggerConfiguration(File configurationFile, boolean autosetup);

	/**
	 * Return an information map on loggers
	 * 
	 * @return logger info summary map <Logger name, Logger info>
	 */
	public Map<String, String> getLoggerInfo();

	/**
	 * Set the logger level
	 * 
	 * @param loggerName
	 * @param paramLevel
	 * @return
	 */
	public boolean setLogLevel(String loggerName, String paramLevel);

	/**
	 * Rollover this logger
	 *
	 * @param loggerName
	 */
	public void rollover(String loggerName);

	/**
	 * Rollover
	 *
	 * @param loggerName
	 */
	public default void rollover(String loggerName,String appenderName){
		// The default ignores appenderName and rolls over the logger's default appender.
		rollover(loggerName);
	}
	
	/**
	 * Return a file content
	 * 
	 * @param loggerName
	 * @return
	 */
	public String[] displayContent(String loggerName);

	/**
	 * Return a file content
	 * 
	 * @param loggerName
	 * @param context			the context of the log
	 * @return
	 */
	public String[] displayContent(String loggerName, String context);

	/**
	 * Return a file content for the given logger, context, and appender
	 *
	 * @param loggerName
	 * @param context			the context of the log
	 * @return
	 */
	public default String[] displayContent(String loggerName, String context, String appenderName){
		// The default ignores appenderName and falls back to the two-argument form.
		return displayContent(loggerName, context);
	}
	
	/**
	 * Get the configuration file
	 * 
	 * @return
	 */
	public File getLogConfigurationFile();

	/**
	 * Get the TAFJ log directory
	 * 
	 * @return
	 */
	public File getLogDirectory();
	
	/**
	 * Get the DBTools log directory
	 *
	 * @return  logDirectory / DBTools
	 */
	public File getLogDirectoryDBTools();

	/**
	 * Get the T24 log directory
	 * 
	 * @return
	 */
	public File getT24LogDirectory();

	/**
	 * Get the COMO log directory
	 *
	 * @return
	 */
	public File getComoLogDirectory();

	/**
	 * Gets or Creates an TAFJ Logger
	 * @param loggerName
	 * @return
	 */
	public Logger getLogger(String loggerName);

	/**
	 * Returns true if a change happened since the last initiation
	 * 
	 * @return
	 */
	public boolean isChanged();

	/**
	 * Reinit the initial values
	 * 
	 */
	public void reloadInitialValues();

	/*
	 * Accessors
	 */
	public String getPathLogTAFJ();

	/**
	 * Each path accessor returns the absolute path of the matching File getter.
	 */
	public String getPathLogDBTools();

	public String getPathLogT24();

	public String getPathLogComo();

	public String getPathLogConfigurationFile();
	
	/**
	 * Deletes an appender to a logger
	 * 
	 * @param loggerName 
	 * @param appenderName
	 */
	public void deleteAppender(String loggerName, String appenderName);


}

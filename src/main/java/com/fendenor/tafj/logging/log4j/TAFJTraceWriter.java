/*
 * Writes the log4j 1.2 properties file for TAFJ: default variables, a logger line per
 * TAFJDefaultLoggers constant, two console appenders, and a rolling file appender block per
 * constant. generateTracePropertiesFile rewrites only a missing or stale file, while
 * generateDefaultTraceProperties always overwrites. The ${...} placeholders are filled from the
 * system properties published by AbstractLoggerHelper.initializeLoggers, so those must be set
 * before log4j loads the file.
 */
package com.fendenor.tafj.logging.log4j;

import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.logging.helper.LoggingException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 
 * Write the log4j trace configuration file
 * 
 */
public class TAFJTraceWriter {

	/* Configuration files last modified before this timestamp are regenerated,
	 * so that new default loggers are added to them */
	private static final long v2TimeStamp = 1467018732384L;

    /**
	 * Generate the log4j configuration file if it is missing or older than v2TimeStamp
	 * 
	 * @param configurationFile
	 */
	protected static void generateTracePropertiesFile(File configurationFile) {

		// A file modified after the timestamp is kept untouched, so user edits survive restarts.
		if(!configurationFile.exists()|| configurationFile.lastModified() < v2TimeStamp){
			generateDefaultTraceProperties(configurationFile);
		}
	}

	/**
	 * Write the log4j configuration file, use the TAFJDefaultLogger
	 * enumeration to generate default trace entries
	 * 
	 * @param traceFile
	 */
	protected static void generateDefaultTraceProperties(File traceFile) {
		
		// FileWriter truncates any existing file, and try-with-resources closes it even when a
		// write fails.
		try (FileWriter fstream = new FileWriter(traceFile.getAbsoluteFile())) {
			
			fstream.write("#####################################" + "\r\n");
			fstream.write("# TAFJ Log file configuration" + "\r\n");
			fstream.write("#" + "\r\n");
			fstream.write("# EXAMPLE VENDOR (c) 2009-2018" + "\r\n");
			fstream.write("#" + "\r\n");
			fstream.write("# This file contains configuration" + "\r\n");
			fstream.write("# parameters for the log4j 1.2 logger." + "\r\n");
			fstream.write("#" + "\r\n");
			fstream.write("# Log Level = OFF,ERROR, WARN, INFO, DEBUG" + "\r\n");
			fstream.write("# Note :The 'File' must have only slashes '/' and never backslashes ''" + "\r\n");
			fstream.write("#" + "\r\n");
			fstream.write("#####################################" + "\r\n");

			fstream.write("\r\n");
			// The published fendenor.log.directory excludes the context, so the context is
			// appended here in the file itself.
			fstream.write("defaultLogDirectory=${fendenor.log.directory}/${fendenor.log.context}" + "\r\n");
			fstream.write("defaultPattern="+TAFJDefaultLoggers.getDefaultPattern()+"" + "\r\n");
			fstream.write("defaultMaxFileSize="+TAFJDefaultLoggers.getDefaultMaxFileSize()+"" + "\r\n");
			fstream.write("defaultMaxBackupIndex="+TAFJDefaultLoggers.getDefaultMaxBackupIndex()+"" + "\r\n");
			fstream.write("\r\n");

			fstream.write("log4j.debug=false" + "\r\n");
			// With the root logger OFF, only the loggers listed below produce output.
			fstream.write("log4j.rootLogger=OFF" + "\r\n");
			
			for (TAFJDefaultLoggers  l:TAFJDefaultLoggers.values()) {

				// The appender name equals the file name, binding each logger to the appender
				// block written further down.
				fstream.write("log4j.logger." + l.getPackageName() + "=" + l.getLevel() + "," + l.getFileName() + "\r\n");
			}
			
			fstream.write("\r\n");
			fstream.write("#####################################" + "\r\n");
			fstream.write("#  Default Console appender" + "\r\n");
			fstream.write("#" + "\r\n");
			fstream.write("log4j.appender.console=org.apache.log4j.ConsoleAppender" + "\r\n");
			fstream.write("log4j.appender.console.layout=org.apache.log4j.PatternLayout" + "\r\n");
			fstream.write("log4j.appender.console.layout.ConversionPattern=%d [%t] %-5p %c  - %m%n" + "\r\n");
			fstream.write("" + "\r\n");

			fstream.write("#####################################" + "\r\n");
			fstream.write("#  lightconsole" + "\r\n");
			fstream.write("#" + "\r\n");
			fstream.write("log4j.appender.lightconsole=org.apache.log4j.ConsoleAppender" + "\r\n");
			fstream.write("log4j.appender.lightconsole.layout=org.apache.log4j.PatternLayout" + "\r\n");
			fstream.write("log4j.appender.lightconsole.layout.ConversionPattern=%m%n" + "\r\n");
			fstream.write("#" + "\r\n");

			String pattern, logDir;
			for (TAFJDefaultLoggers  l:TAFJDefaultLoggers.values()) {
				pattern = "${defaultPattern}";

				// A pattern is spelled out only when it differs from the default; otherwise the
				// shared variable is referenced.
				if(!TAFJDefaultLoggers.getDefaultPattern().equals(l.getPattern())) {
					pattern=l.getPattern();
				}
				logDir = "${defaultLogDirectory}";
				if(l.getCustomDirectory()!=null){
					// A custom directory maps to a property such as fendenor.log.directory.t24, so
					// the matching system property must be set.
					logDir = "${fendenor.log.directory." + l.getCustomDirectory()+"}/${"+"fendenor.log.context"+"}";
				}
				fstream.write("#####################################" + "\r\n");
				fstream.write("#  " + l.name() + " appender" + "\r\n");
				fstream.write("#" + "\r\n");
				// Additivity false stops events from reaching parent appenders, so each message
				// lands only in its own file.
				fstream.write("log4j.additivity." + l.getPackageName() + "=false" + "\r\n");
				fstream.write("log4j.appender." + l.getFileName() + "=org.apache.log4j.RollingFileAppender" + "\r\n");
				fstream.write("log4j.appender." + l.getFileName() + ".layout=org.apache.log4j.PatternLayout " + "\r\n");
				fstream.write("log4j.appender." + l.getFileName() + ".layout.ConversionPattern=" + pattern + "" + "\r\n");
				// For a file name "tafj" without a custom directory this writes
				// ${defaultLogDirectory}/tafj.log.
				fstream.write("log4j.appender." + l.getFileName() + ".File=" + logDir + "/" + l.getFileName() + ".log" + "\r\n");
				fstream.write("log4j.appender." + l.getFileName() + ".MaxFileSize=${defaultMaxFileSize}" + "\r\n");
				fstream.write("log4j.appender." + l.getFileName() + ".MaxBackupIndex=${defaultMaxBackupIndex}" + "\r\n");
				// Written commented out, so the appender keeps its default encoding until a user
				// enables the line.
				fstream.write("#log4j.appender." + l.getFileName() + ".encoding=IBM-1047" + "\r\n");
				fstream.write("" + "\r\n");
			}

			fstream.write("#####################################" + "\r\n");
			fstream.write("#  Create your own appenders here ..." + "\r\n");
			fstream.write("#" + "\r\n");

			fstream.flush();

		} catch (IOException ex) {
			// Wrapped as unchecked, so a write failure stops initializeLoggers before configureLog
			// is reached.
			throw new LoggingException("Unable to generate log4j configuration file", ex);
		}
	}
	
}

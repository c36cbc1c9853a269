/*
 * Resolves where logs and the logging configuration live from system properties, creates those
 * directories, and publishes the resolved paths back as system properties so that generated
 * configurations can refer to them. initializeLoggers then asks the subclass to generate the
 * configuration file and to load it, in that order. getLogger asks the subclass whether a logger
 * exists and builds one through it when it does not. Every getter returns state set by
 * initializeLoggers, so the file and directory fields stay null, and the path getters throw
 * NullPointerException, until it has run.
 */
package com.fendenor.tafj.logging.helper;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.File;

/**
 * @see LoggerHelper
 *
 */
public abstract class AbstractLoggerHelper implements LoggerHelper {

	// Log value
	protected Logger logger = LoggerFactory.getLogger("LOGGING");
	/**
	 * After initialization this is the general directory with the run context appended when one is
	 * set; subclasses create new log files here.
	 */
	protected File logDirectory = null;
	protected File logDirectoryDBTools = null;
	protected File t24LogDirectory = null;
	protected File comoLogDirectory = null;
	protected File logConfigurationFile = null;
	protected File logConfigurationDir = null;

	protected Boolean debugInternal = null;

	protected String commonLoggerMode = null;

	/*
	 * (non-Javadoc)
	 * @see com.fendenor.tafj.logging.helper.LoggerHelper#initializeLoggers(java.io.File, java.io.File)
	 */
	@Override
	public void initializeLoggers(File workingDirectory, File configurationContextDirectory) {
		// Each lookup takes the first listed system property that is set and non-empty, so the
		// "fendenor." name wins over the older short name.
		String configurationDirectory = getPropertyValue("fendenor.log.configuration.directory");
		String directory = getPropertyValue("fendenor.log.directory", "log.directory");
		String directoryT24 = getPropertyValue("fendenor.log.directory.t24", "log.directory.t24");
		String directoryComo = getPropertyValue("fendenor.log.directory.como");
		String context = getPropertyValue("fendenor.log.context", "log.context");
		String format = getPropertyValue("fendenor.log.configuration.format");
		String commonMode = getPropertyValue("temn.tafj.logging.generate.common.appenders.mode", "STANDARD");
		// The mode property is written back on every run, falling back to STANDARD when no key
		// yields a value.
		if (commonMode!=null){
			System.setProperty("temn.tafj.logging.generate.common.appenders.mode", commonMode);
		}else{
			System.setProperty("temn.tafj.logging.generate.common.appenders.mode", "STANDARD"); // Default
		}

		// The subclass supplies the extension when none is configured, for example "properties"
		// for log4j, giving TAFJTrace.properties.
		if(format==null){
			format=getConfigurationFileFormat();
		}

		/*
		 * Initialize the log directories
		 */
		configurationDirectory = formatLogDirectory(configurationDirectory);
		// A "file:" prefix is stripped from every configured directory before it is used as a
		// path.
		directory = formatLogDirectory(directory);
		directoryT24 = formatLogDirectory(directoryT24);
		directoryComo = formatLogDirectory(directoryComo);

		// Logging properties directory
		if (configurationDirectory == null) {
			logConfigurationDir= configurationContextDirectory;
		} else {
			logConfigurationDir = new File(configurationDirectory);
		}

		logConfigurationFile = null;
		// With context "batch" and format "properties" the file becomes TAFJTrace.batch.properties
		// inside the configuration directory.
		if(context!=null){
			// Set the Trace property file according to run context
			logConfigurationFile = new File(logConfigurationDir, "TAFJTrace." + context + "." + format);
		}else{
			logConfigurationFile = new File(logConfigurationDir, "TAFJTrace." + format);
		}

		// General log directory
		if (directory == null) {
			logDirectory = new File(workingDirectory, "log");
		} else {
			logDirectory = new File(directory);
		}
		// The property is published before the context is appended, so generated configurations
		// add ${fendenor.log.context} themselves.
		System.setProperty("fendenor.log.directory", logDirectory.getAbsolutePath());

		// T24 log directory
		if (directoryT24 == null) {
			t24LogDirectory = new File(workingDirectory, "log_T24");
		} else {
			t24LogDirectory = new File(directoryT24);
		}
		System.setProperty("fendenor.log.directory.t24", t24LogDirectory.getAbsolutePath());

		// With directory "/opt/log" and context "batch", logDirectory becomes /opt/log/batch while
		// fendenor.log.directory stays /opt/log.
		if(context!=null){
			// Adding context of the run to the log directories
			logDirectory = new File(logDirectory, context);
			t24LogDirectory = new File(t24LogDirectory, context);
			System.setProperty("fendenor.log.context", context);
		}

		// The exists check comes first because mkdirs returns false for a directory that is
		// already there, which would otherwise raise the exception.
		if (!logDirectory.exists()) {
			if (!logDirectory.mkdirs()) {
				throw new LoggingException("Error while creating TAFJ log directory:" + logDirectory);
			}
		}

		// DBTools sits under the context-specific directory, so each context gets its own DBTools
		// folder.
		logDirectoryDBTools = new File(logDirectory, "DBTools");
		if (!logDirectoryDBTools.exists()){
			if (!logDirectoryDBTools.mkdirs()){
				throw new LoggingException("Error while creating TAFJ log directory DBTools:" + logDirectoryDBTools);
			}
		}

		// COMO log directory
		if (directoryComo == null) {
			comoLogDirectory = new File(t24LogDirectory, "como");
		} else {
			comoLogDirectory = new File(directoryComo);
			if (context != null) {
				comoLogDirectory = new File(comoLogDirectory, context);
			}
		}
		// Unlike the general and T24 properties, the COMO property is published with the context
		// already included.
		System.setProperty("fendenor.log.directory.como", comoLogDirectory.getAbsolutePath());

		if (!t24LogDirectory.exists()) {
			if (!t24LogDirectory.mkdirs()) {
				throw new LoggingException("Error while creating T24 log directory:" + t24LogDirectory);
			}
		}

		if (!comoLogDirectory.exists()) {
			if (!comoLogDirectory.mkdirs()) {
				throw new LoggingException("Error while creating COMO log directory:" + comoLogDirectory);
			}
		}

		// The configuration path is published before generation and loading so that both steps and
		// later readers can find it.
		System.setProperty("temn.tafj.configuration.file.path", logConfigurationFile.getAbsolutePath());

		// Generation must precede configureLog, because the backend reads the file that was just
		// written or kept.
		generateLoggerConfiguration(logConfigurationFile);

		configureLog(logConfigurationFile);
	}

	private String formatLogDirectory(String directory){

		// The leading slash is kept unless the remainder is already absolute, so "file:/opt/log"
		// becomes "/opt/log" and "file:/C:/log" becomes "C:/log".
		if (directory != null && directory.startsWith("file:/")) {
			// Stripping the "file:/" prefix
			directory = new File(directory.substring(6)).isAbsolute() ? directory.substring(6) : directory.substring(5);
		}
		return directory;
	}

	/**
	 * Returns null when no key is set or every value is empty, so an empty property counts as
	 * unset and the next key is tried.
	 */
	private String getPropertyValue(String... propertyKeys){
		String value=null;

		for (String s: propertyKeys){
			value=System.getProperty(s);
			if(value!=null && !value.isEmpty()){
				break;
			}else{
				value = null;
			}
		}
		return value;
	}

	@Override
	public Logger getLogger(String loggerName) {

		// Only loggers unknown to the backend are built through the subclass; known ones come
		// straight from the facade factory.
		if (!loggerExists(loggerName)) {
			createNewLogger(loggerName);
		}

		return LoggerFactory.getLogger(loggerName);
	}

	/**
	 * Loads the configuration file into the backend; it is called last in initializeLoggers.
	 */
	protected abstract void configureLog(File configurationFile);

	protected abstract boolean loggerExists(String loggerName);

	protected abstract void createNewLogger(String loggerName);

	protected abstract String getConfigurationFileFormat();

	@Override
	final public File getLogConfigurationFile() {
		return logConfigurationFile;
	}

	@Override
	final public File getLogDirectory() {
		return logDirectory;
	}
	
	@Override
	final public File getLogDirectoryDBTools() {
		return logDirectoryDBTools;
	}

	@Override
	final public File getT24LogDirectory() {
		return t24LogDirectory;
	}

	@Override
	final public File getComoLogDirectory() {
		return comoLogDirectory;
	}

	/**
	 * Each path accessor calls getAbsolutePath on its field, so it fails with NullPointerException
	 * before initializeLoggers has run.
	 */
	@Override
	final public String getPathLogTAFJ(){
		return getLogDirectory().getAbsolutePath();
	}

	@Override
	final public String getPathLogDBTools(){
		return getLogDirectoryDBTools().getAbsolutePath();
	}

	@Override
	final public String getPathLogT24(){
		return getT24LogDirectory().getAbsolutePath();
	}

	@Override
	final public String getPathLogComo(){
		return getComoLogDirectory().getAbsolutePath();
	}

	@Override
	final public String getPathLogConfigurationFile(){
		return getLogConfigurationFile().getAbsolutePath();
	}

}

package com.fendenor.tafj.logging.helper;

import com.fendenor.logging.helpers.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Utilities functions to handle loggers,
 * Empty implementation, serves as example template for implementing other adapters
 *
 */
public class LoggerHelperEmpty extends AbstractLoggerHelper {

	private static LoggerHelper instance=null;
	
	// No instance here
	private LoggerHelperEmpty(){
		
	}

	/**
	 * @return LoggerHelperEmpty instance
	 */
	public static LoggerHelper getInstance() {
		// The lazy singleton is not synchronised, so concurrent first calls may create more than
		// one instance.
		if(instance==null){
			instance = new LoggerHelperEmpty();
			Util.debugInternal("LoggerHelperEmpty.getInstance()",instance);
		}
		return instance;
	}
		
	@Override
	protected void configureLog(File file) {
		// Do nothing
	}

	@Override
	protected boolean loggerExists(String loggerName) {
		// No loggers exist
		return false;
	}

	@Override
	protected void createNewLogger(String loggerName) {
		// Do nothing
	}

	@Override
	protected String getConfigurationFileFormat() {
		// Used as the file extension, this yields a configuration name such as TAFJTrace.EMPTY,
		// which nothing writes or reads.
		return "EMPTY";
	}

	@Override
	public String getProvider() {
		return "EMPTY";
	}

	@Override
	public void generateLoggerConfiguration(File configurationFile) {
		// Do nothing
	}

	@Override
	public void generateLoggerConfiguration(File configurationFile, boolean autosetup) {
		// Do nothing
	}

	@Override
	public Map<String, String> getLoggerInfo() {
		// Do nothing
		return new HashMap<>();
	}

	@Override
	public boolean setLogLevel(String loggerName, String paramLevel) {
		// Do nothing
		return false;
	}

	@Override
	public void rollover(String loggerName) {
		// Do nothing
	}

	@Override
	public String[] displayContent(String loggerName) {
		// The null context has no effect, since this backend always returns the same placeholder
		// line.
		return displayContent(loggerName, null);
	}

	@Override
	public String[] displayContent(String loggerName, String context) {
		return new String[]{"EMPTY implementation no logs available"};
	}
	@Override
	public String[] displayContent(String loggerName, String context, String appenderName) {
		return new String[]{"EMPTY implementation no logs available"};
	}
	@Override
	public boolean isChanged() {
		// Do nothing
		return false;
	}

	@Override
	public void reloadInitialValues() {
		// Do nothing
	}

	@Override
	public void deleteAppender(String loggerName, String appenderName) {
		// Do nothing

	}

}

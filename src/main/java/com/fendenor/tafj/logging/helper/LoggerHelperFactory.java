package com.fendenor.tafj.logging.helper;

import com.fendenor.logging.facade.LogBackend;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.logging.common.LoggerHelperCommon;
import com.fendenor.tafj.logging.log4j.LoggerHelperLog4J;
import com.fendenor.tafj.logging.log4j2.LoggerHelperLog4J2;
import com.fendenor.tafj.logging.logback.LoggerHelperLogback;

/**
 * Factory class to initiate LoggerHelper instances
 *
 */
public class LoggerHelperFactory {

	// No instance here
	private LoggerHelperFactory(){}

	/**
	 * Creates a LoggerHelper based on the framework provided by the com.fendenor.logging.facade.LoggerFactory
	 *
	 * @return
	 */
	public static LoggerHelper getInstance(){
		// The backend comes from the facade, so the helper always matches the active logging
		// framework.
		return getInstance(LoggerFactory.getBackend());
	}

	/**
	 * Creates a LoggerHelper corresponding to the specified <code>logBackend</code>
	 *
	 * @param logBackend
	 * @return
	 */
	public static LoggerHelper getInstance(LogBackend logBackend) {
		if(logBackend!=null){

			// Each case returns that backend's singleton, so repeated calls share state such as
			// changed flags and initial levels.
			switch(logBackend){
				case LOG4J:
					return LoggerHelperLog4J.getInstance();
				case LOG4J2:
					return LoggerHelperLog4J2.getInstance();
				case LOGBACK:
					return LoggerHelperLogback.getInstance();
				case EMPTY:
					return LoggerHelperEmpty.getInstance();
				case COMMON:
					return LoggerHelperCommon.getInstance();
				default:
					// This is reached only by enum constants with no case above.
					throw new LoggingException("Logging backend framework not currently supported: " + logBackend.name());
			}

		}
		else{
			// A null backend is rejected here rather than in the switch, which would throw a
			// NullPointerException.
			throw new LoggingException("Unspecified logging backend framework");
		}
	}

}

package com.fendenor.tafj.common.constants.keys;

/**
 * TAFJ and client tailored logger specific constants 
 */
public interface ConstantsKeyTAFJTrace {

	/** trace output property key used for logging configuration */
	String KEY_PROP_LOG4J_DEBUG = "log4j.debug";
	
	/** log4j debug mode default value */
	String DEFAULT_LOG4J_DEBUG_MODE = "false";
	
	/** trace output property key used for logging configuration */
	String KEY_PROP_LOG4J_ROOTLOGGER = "log4j.rootLogger";
	
	/** root log level */
	String DEFAULT_LOG4J_ROOTLOGGER_LOGLEVEL = "OFF";
	
	// Basic allowed values are ERROR, WARN, INFO, DEBUG, TRACE 

	/** trace output property key used for logging configuration */
	String KEY_PROP_T24_APPLICATION = "log4j.logger.T24";
	
	/** trace output property value used for logging configuration */
	String DEFAULT_T24_APPLICATION_LOGLEVEL = "INFO";
	
	/** Primary Application Logger Name */
	String DEFAULT_T24_APPLICATION_LOGGER_NAME = "t24";

	
	/** trace output property key used for logging configuration */
	String KEY_PROP_BASIC_APPLICATION = "log4j.logger.BASIC";
	
	/** trace output property value used for logging configuration */
	String DEFAULT_BASIC_APPLICATION_LOGLEVEL = "ERROR";
	
	/** basic Name */
	String DEFAULT_BASIC_APPLICATION_LOGGER_NAME = "basic";
	
	
	/** trace output property key used for logging configuration */
	String KEY_PROP_PRINTER_APPLICATION = "log4j.logger.PRINTER";
	
	/** trace output property value used for logging configuration */
	String DEFAULT_PRINTER_APPLICATION_LOGLEVEL = "ERROR";
	
	/** printer Name */
	String DEFAULT_PRINTER_APPLICATION_LOGGER_NAME = "printer";
	

	/** trace output property key used for logging configuration */
	String KEY_PROP_DATABASE_APPLICATION = "log4j.logger.DATABASE";
	
	/** trace output property value used for logging configuration */
	String DEFAULT_DATABASE_APPLICATION_LOGLEVEL = "ERROR";
	
	/** database Name */
	String DEFAULT_DATABASE_APPLICATION_LOGGER_NAME = "database";
	
	
	/** trace output property key used for logging configuration */
	String KEY_PROP_JQL_APPLICATION = "log4j.logger.JQL";
	
	/** trace output property value used for logging configuration */
	String DEFAULT_JQL_APPLICATION_LOGLEVEL = "ERROR";
	
	/** jQL Name */
	String DEFAULT_JQL_APPLICATION_LOGGER_NAME = "jql";
	

	/** trace output property key used for logging configuration */
	String KEY_PROP_LOCKING_APPLICATION = "log4j.logger.LOCKING";
	
	/** trace output property value used for logging configuration */
	String DEFAULT_LOCKING_APPLICATION_LOGLEVEL = "ERROR";
	
	/** locking Name */
	String DEFAULT_LOCKING_APPLICATION_LOGGER_NAME = "locking";
	
	
	/** trace output property key used for logging configuration */
	String KEY_PROP_COMPILER_APPLICATION = "log4j.logger.COMPILER";
	
	/** trace output property value used for logging configuration */
	String DEFAULT_COMPILER_APPLICATION_LOGLEVEL = "ERROR";
	
	/** compiler Name */
	String DEFAULT_COMPILER_APPLICATION_LOGGER_NAME = "compiler";
	

	/** trace output property key used for logging configuration */
	String KEY_PROP_RUNTIME_APPLICATION = "log4j.logger.RUNTIME";
	
	/** trace output property value used for logging configuration */
	String DEFAULT_RUNTIME_APPLICATION_LOGLEVEL = "ERROR";
	
	/** runtime Name */
	String DEFAULT_RUNTIME_APPLICATION_LOGGER_NAME = "runtime";


	/** trace output property key used for logging configuration */
	String KEY_PROP_DBIMPORT_APPLICATION = "log4j.logger.DBIMPORT";

	/** trace output property value used for logging configuration */
	String DEFAULT_DBIMPORT_APPLICATION_LOGLEVEL = "ERROR";

	/** db import Name */
	String DEFAULT_DBIMPORT_APPLICATION_LOGGER_NAME = "dbimport";

	/** trace output property key used for logging configuration */
	String KEY_PROP_SQLTRACE_APPLICATION = "log4j.logger.SQLTRACE";

	/** trace output property value used for logging configuration */
	String DEFAULT_SQLTRACE_APPLICATION_LOGLEVEL = "ERROR";

	/** sqlTrace Name */
	String DEFAULT_SQLTRACE_APPLICATION_LOGGER_NAME = "sqltrace";

	/** trace output property key used for logging configuration */
	String KEY_PROP_ITYPE_APPLICATION = "log4j.logger.ITYPE";
	
	/** trace output property value used for logging configuration */
	String DEFAULT_ITYPE_APPLICATION_LOGLEVEL = "ERROR";

	/** iType Name */
	String DEFAULT_ITYPE_APPLICATION_LOGGER_NAME = "itype";

	/** trace output property key used for logging configuration */
	String KEY_PROP_EXECUTE_APPLICATION = "log4j.logger.EXECUTE";
	
	/** trace output property value used for logging configuration */
	String DEFAULT_EXECUTE_APPLICATION_LOGLEVEL = "ERROR";

	/** execute Name */
	String DEFAULT_EXECUTE_APPLICATION_LOGGER_NAME = "execute";
	
	/** trace output property key used for logging for IO server configuration */
	String KEY_PROP_IOSERVER_APPLICATION = "log4j.logger.IOSERVER";
	
	/** trace output property value used for logging for IO server configuration */
	String DEFAULT_IOSERVER_APPLICATION_LOGLEVEL = "INFO";
	
	/** IO server Name */
	String DEFAULT_IOSERVER_APPLICATION_LOGGER_NAME = "ioserver";
	
	
	/** trace output property key used for logging for MDB configuration */
	String KEY_PROP_MDB_APPLICATION = "log4j.logger.MDB";
	
	/** trace output property value used for logging for MDB configuration */
	String DEFAULT_MDB_APPLICATION_LOGLEVEL = "ERROR";
	
	/** MDB Name */
	String DEFAULT_MDB_APPLICATION_LOGGER_NAME = "mdb";
	
	
	/** trace output property key used for logging for MONITOR configuration */
	String KEY_PROP_MONITOR_APPLICATION = "log4j.logger.MONITOR";
	
	/** trace output property value used for logging for MONITOR configuration */
	String DEFAULT_MONITOR_APPLICATION_LOGLEVEL = "ERROR";
	
	/** MONITOR Name */
	String DEFAULT_MONITOR_APPLICATION_LOGGER_NAME = "monitor";
	
	/** trace output property key used for logging for FILTER configuration */
	String KEY_PROP_FILTER_APPLICATION = "log4j.logger.FILTER";
	
	/** trace output property value used for logging for FILTER configuration */
	String DEFAULT_FILTER_APPLICATION_LOGLEVEL = "ERROR";
	
	/** FILTER Name */
	String DEFAULT_FILTER_APPLICATION_LOGGER_NAME = "filter";

	/** trace output property key used for logging configuration */
	String KEY_PROP_COBERTURA_APPLICATION = "log4j.logger.COBERTURA";
	
	/** trace output property value used for logging configuration */
	String DEFAULT_COBERTURA_APPLICATION_LOGLEVEL = "ERROR";
	
	/** COBERTURA Name */
	String DEFAULT_COBERTURA_APPLICATION_LOGGER_NAME = "cobertura";

	/** trace output property key used for logging configuration */
	String KEY_PROP_DBIMPORT_COMPARER_APPLICATION = "log4j.logger.DBIMPORT-COMPARER";
	
	/** trace output property value used for logging configuration */
	String DEFAULT_DBIMPORT_COMPARER_APPLICATION_LOGLEVEL = "ERROR";
	
	/** db comparer Name */
	String DEFAULT_DBIMPORT_COMPARER_APPLICATION_LOGGER_NAME = "dbcomparer";
	
	/**
	 * Key follows the log4j.logger.<NAME> form used by the other application loggers.
	 */
	String KEY_PROP_UPDATER_APPLICATION = "log4j.logger.UPDATER";
	
	/**
	 * DEBUG is more verbose than the ERROR default used by most loggers here, so this logger
	 * writes more output unless configured otherwise.
	 */
	String DEFAULT_UPDATER_APPLICATION_LOGLEVEL = "DEBUG";
	
	/**
	 * Lower-case logger name, matching the naming of the other *_LOGGER_NAME constants.
	 */
	String DEFAULT_UPDATER_APPLICATION_LOGGER_NAME = "updater";

}

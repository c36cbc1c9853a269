package com.fendenor.tafj.logging;

/**
 * A collection of constants is defined for the purpose of potential environment specific adaptation of the logging mechanism.
 *
 */
public class ConstantKeyLoggingTAFJ {

    // Attributes used across several different logging providers
    /**
     * specifies the location of the inputed configuration file (strings);
     */
    public static final String KEY_PROP_LOG_CONFIGURATION_FILE = "temn.tafj.configuration.file.path";

    /**
     * specifies the target directory of the log file
     */
    @Deprecated
    public static final String KEY_PROP_LOG_DIR = "log.directory";

    /**
     * specifies the target directory of the log file for T24 representation
     */
    @Deprecated
    public static final String KEY_PROP_LOG_DIR_T24 = "log.directory.t24";

    /**
     * specifies the application directory to the configuration file
     */
    @Deprecated
    public static final String KEY_PROP_LOG_CONTEXT = "log.context";

    /**
     * The keys from here down use the "fendenor." prefix and sit beside the deprecated keys above,
     * which share their suffixes.
     */
    public static final String KEY_PROP_LOG_CONF_DIR_TEM = "fendenor.log.configuration.directory";
    public static final String KEY_PROP_LOG_DIR_TEM = "fendenor.log.directory";
    public static final String KEY_PROP_LOG_DIR_T24_TEM = "fendenor.log.directory.t24";
    public static final String KEY_PROP_LOG_COMO_TEM = "fendenor.log.como";
    public static final String KEY_PROP_LOG_COMO_DB_TEM = "fendenor.log.como.database";
    public static final String KEY_PROP_LOG_COMO_NOSQL = "fendenor.log.como.database.nosql";
    public static final String KEY_PROP_LOG_DIR_COMO_TEM = "fendenor.log.directory.como";
    public static final String KEY_PROP_LOG_CONTEXT_TEM = "fendenor.log.context";
    public static final String KEY_PROP_LOG_CONFIGURATION_FORMAT = "fendenor.log.configuration.format";
    /**
     * Default name of the trace configuration file, made of TAFJ_TRACE_PREFIX plus the properties
     * extension.
     */
    public static final String DEFAULT_TRACING_FILE = "TAFJTrace.properties";
    public static final String TAFJ_TRACE_PREFIX = "TAFJTrace";
    /**
     * TAFJ_TRACE_XML and TAFJ_TRACE_PROPERTIES are file extensions without the dot, so a trace
     * file name is TAFJ_TRACE_PREFIX + "." + one of them.
     */
    public static final String TAFJ_TRACE_XML = "xml";
    public static final String TAFJ_TRACE_PROPERTIES = "properties";
    /**
     * key used for characterisation of matching logging events
     */
    public static final String COMO_LOGGER_ROUTING_KEY = "COMO-NAME";

    /**
     * key used for storing the tenant id (in a thread context)
     */
    public static final String MDC_TENANT_ID = "tenantId";

    /**
     * key used for storing the session id (in a thread context)
     */
    public static final String MDC_SESSION_ID = "sessionId";

    /**
     * key used for storing the user name (in a thread context)
     */
    public static final String MDC_USER_NAME = "userName";

    /**
     * key used for storing the command (in a thread context)
     */
    public static final String MDC_COMMAND = "command";

    /**
     * key used for storing the hostname (in a thread context)
     */
    public static final String MDC_HOSTNAME = "hostname";

    /**
     * key used for storing JMS msgID (in a thread context)
     */
    public static final String MDC_JMS_MSG_ID = "jmsId";

    /**
     * key used for storing T3 OFS_SOURCE id (in a thread context)
     */
    public static final String MDC_OFS_SOURCE = "ofsSource";

    /**
     * key used for storing the thread id (in a thread context)
     */
    public static final String MDC_THREAD_ID = "threadId";

    /**
     * key used for storing the Transact Query id (in a thread context)
     */
    public static final String MDC_QUERY_ID = "queryId";

    /**
     * key used for storing the ejb container transaction id (in thread context)
     */
    public static final String MDC_EJB_ID = "ejbId";

    /**
     * Possible values of COMMON_MONITORING_APPENDER below; the comparison against them is made
     * elsewhere.
     */
    public static final String COMMON_APPENDER_SOCKET  = "SOCKET";
    public static final String COMMON_APPENDER_STANDARD = "STANDARD";
    public static final String COMMON_APPENDER_UNIQUE = "UNIQUE";
    /**
     * Base file name used with the UNIQUE appender mode.
     */
    public static final String COMMON_UNIQUE_FILENAME = "tafj";
    
    /**
     * property to decide the common tafj appender. possible values are STANDARD,SOCKET,UNIQUE.
     */
    public static final String COMMON_MONITORING_APPENDER = "temn.tafj.logging.generate.common.appenders.mode";
    
}

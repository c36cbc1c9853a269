package com.fendenor.tafj.common.constants.keys;

import java.io.File;

/**
 * Runtime property names and their default values.
 */
public interface ConstantsKeyRunner {

	/** TAFJ runtime debugging property */
	String KEY_PROP_DUMP_COMMON                    		= "temn.tafj.runtime.dump.common";
	/** TAFJ runtime debugging property default value */
	boolean DEFAULT_PROP_DUMP_COMMON               		= false;
	
	/** TAFJ runtime current directory property */
	String KEY_PROP_CURRENT_DIR                    		= "temn.tafj.runtime.directory.current";
	/** TAFJ runtime default current directory property default value */
	String DEFAULT_CURRENT_DIR	                    	= ConstantsKeyDirectories.DEFAULT_TAFJ_DIR.getAbsolutePath();
	
	/** TAFJ runtime como directory property */
	String KEY_PROP_COMO_DIR                       		= "temn.tafj.runtime.directory.como";
	
	/** TAFJ runtime como directory property default value*/
	String DEFAULT_COMO_DIR	                    		= new File(ConstantsKeyDirectories.DEFAULT_TAFJ_DIR,"como").getAbsolutePath();
	
	/** TAFJ runtime default precision property */
	String KEY_PROP_DEFAULT_PRECISION              		= "temn.tafj.runtime.default.precision";
	/** TAFJ runtime default precision property default value */
	int DEFAULT_PRECISION                          		= 13;
	
	/** TAFJ runtime get vocs at once propery */
	String KEY_PROP_GET_VOC_ATONCE                 		= "temn.tafj.runtime.get.voc.atonce";
	/** TAFJ runtime get vocs at once propery default value */
	boolean DEFAULT_GET_VOC_ATONCE                 		= false;
	
	/** TAFJ runtime enable runtime statistics property */
	String KEY_PROP_ENABLE_RUNTIME_STATS           		= "temn.tafj.runtime.enable.statistics";
	/** TAFJ runtime enable runtime statistics property default value */
	boolean DEFAULT_ENABLE_RUNTIME_STATS           		= false;

	/** TAFJ runtime enable function statistics property */
	String KEY_PROP_ENABLE_RUNTIME_FUNCTION_STATS  		= "temn.tafj.runtime.enable.function.statistics";
	/** TAFJ runtime enable function statistics property default value */
	boolean DEFAULT_ENABLE_RUNTIME_FUNCTION_STATS  		= false;
	
	/** TAFJ runtime disable interpretation of line numbers param */
	String KEY_PROP_DISABLE_LINE_NO                		= "temn.tafj.runtime.nolineno";
	/** TAFJ runtime disable interpretation of line numbers param default value */
	boolean DEFAULT_DISABLE_LINE_NO                		= false;

	/** TAFJ runtime enable caching of JVAR files param */
	String KEY_PROP_JVAR_CACHE                     		= "temn.tafj.runtime.jvar.cache";
	/** TAFJ runtime enable caching of JVAR files param default value */
	boolean DEFAULT_JVAR_CACHE                     		= true;

	/** TAFJ runtime size of the JVAR file cache param */
	String KEY_PROP_JVAR_CACHE_POOL_SIZE           		= "temn.tafj.runtime.jvar.cache.poolsize";
	/** TAFJ runtime size of the JVAR file cache param default value */
	int    DEFAULT_JVAR_CACHE_POOL_SIZE            		= 500;
	
	/** TAFJ runtime enable checking CACHE records param */
	String KEY_PROP_CHECK_CACHE                    		= "temn.tafj.runtime.check.cache";
	/** TAFJ runtime enable checking CACHE records param default value */
	boolean DEFAULT_CHECK_CACHE                    		= false;
	
	/** TAFJ runtime enable coverage recording property */
	String KEY_PROP_ENABLE_RUNTIME_COVERAGE 	   		= "temn.tafj.runtime.enable.coverage";
	/** TAFJ runtime enable coverage recording property default value */
	boolean DEFAULT_ENABLE_RUNTIME_COVERAGE 	   		= false;
	
	/** TAFJ runtime Session Monitor Enable/Disable*/
	String KEY_PROP_SESSION_MONITOR_ENABLE 	   		= "temn.tafj.runtime.session.monitor.enable";
	
	/** TAFJ runtime Session Monitor Enable/Disable default value*/
	boolean DEFAULT_SESSION_MONITOR_ENABLE    			= true;
	
	/** TAFJ host property for session monitor*/
	String KEY_PROP_SESSION_MONITOR_HOST 	   			= "temn.tafj.runtime.session.monitor.host";
	
	/** default session monitor host*/
	String DEFAULT_SESSION_MONITOR_HOST    				= "localhost";
	
	/** TAFJ port property for session monitor property*/
	String KEY_PROP_SESSION_MONITOR_PORT 	   			= "temn.tafj.runtime.session.monitor.port";
	
	/** TAFJ default port for session monitor property*/
	int  DEFAULT_SESSION_MONITOR_PORT    				= 8377;
	
	/** TAFJ TCP host property for remote coverage recorder */
    String KEY_PROP_COVERAGE_HOST                          			= "temn.tafj.runtime.coverage.host";
    /** TAFJ TCP host property for remote coverage recorder default value */
    String DEFAULT_COVERAGE_HOST                           			= null;
    /** TAFJ TCP port property for remote coverage recorder */
    String KEY_PROP_COVERAGE_PORT                          			= "temn.tafj.runtime.coverage.port";
    /** TAFJ TCP port property for remote coverage recorder default value */
    int DEFAULT_COVERAGE_PORT                              		    = 0;
    
	/** TAFJ runtime enable basic runtime statistics property */
	String KEY_PROP_ENABLE_BASIC_STATS           					= "temn.tafj.runtime.enable.basic.statistics";
	/** TAFJ runtime enable basic runtime statistics property default value */
	boolean DEFAULT_ENABLE_BASIC_STATS           					= false;
	
	/** TAFJ runtime mode indicator, when running it in z/OS */
    String KEY_PROP_MODE_ZOS                       	        		= "temn.tafj.runtime.zos.mode";
    /** TAFJ runtime mode indicator, when running in zOS default value */
    boolean DEFAULT_MODE_ZOS                           	    		= false;
    
    /** TAFJ runtime como encoding property */
    String KEY_PROP_COMO_ENCODING                  			  		= "temn.tafj.runtime.como.encoding";

    /** TAFJ runtime UniData file encoding property*/
	String KEY_PROP_UD_ENCODING                    					= "temn.tafj.runtime.ud.encoding";
	/** TAFJ runtime UniData file encoding default value*/
	String DEFAULT_UD_ENCODING                     					= "UTF-8";

	/** TAFJ runtime time zone property name*/
	String KEY_PROP_TIMEZONE                                     	= "temn.tafj.runtime.timezone";
	/** TAFJ runtime time zone default value*/
	String DEFAULT_TIMEZONE											= System.getProperty("user.timezone"); 
	
	/** TAFJ runtime locale property name*/
	String KEY_PROP_LOCAL 											= "temn.tafj.runtime.local";
	
	/** TAFJ runtime locale default value*/
	String DEFAULT_LOCAL 											= "en_US";
	
	/** TAFJ runtime UD file read maximum size allowed*/
	String KEY_PROP_UD_READFILE_MAXSIZE          					= "temn.tafj.runtime.ud.file.maxsize";
	
	/** TAFJ runtime UD file read maximum size allowed default value*/
	int DEFAULT_UD_READFILE_MAXSIZE                                 = 400;
	
	/** TAFJ runtime working buffer lines maximum size*/
	String KEY_PROP_WORKINGBUFFER_MAXSIZE        					= "temn.tafj.runtime.working.buffer.maxsize";
	
	/** TAFJ runtime working buffer lines maximum size default value*/
	int DEFAULT_WORKINGBUFFER_MAXSIZE                               = 10;
	
	/** TAFJ runtime phantom process property*/
	String KEY_PROP_PHANTOM_AS_PROCESS        					    = "temn.tafj.runtime.phantom.as.process";
	
	/** TAFJ runtime phantom process property default value*/
	boolean DEFAULT_PHANTOM_AS_PROCESS                      		= true;
	
	/** TAFJ runtime new process parameters property*/
	String KEY_PROP_NEW_PROCESS_PARAM      					   		= "temn.tafj.runtime.new.process.params";
	
	/** TAFJ runtime new process default parameters property*/
	String DEFAULT_NEW_PROCESS_PARAM 										 = "-Xmx1024M";
	
	/** TAFJ runtime hide password property*/
	String KEY_PROP_HIDE_PASSWORD    	= "temn.tafj.runtime.hide.password";
	
	/** TAFJ runtime hide password property default value*/
	boolean DEFAULT_HIDE_PASSWORD      = true;
	
	/** TAFJ runtime default rounding mode property*/
	String KEY_PROP_RUNTIME_ROUNDING_MODE   	= "temn.tafj.runtime.rounding.mode";
	
	/** TAFJ runtime default rounding mode property default value*/
	String DEFAULT_RUNTIME_ROUNDING_MODE        = "HALF_UP";
	
	/** TAFJ runtime default result rounding mode property*/
	String KEY_PROP_RUNTIME_ROUNDING_MODE_RESULT 	   			= "temn.tafj.runtime.rounding.mode.result";
	
	/** TAFJ runtime default result rounding mode property default value*/
	String DEFAULT_RUNTIME_ROUNDING_MODE_RESULT            		= "DOWN";
	
	/** TAFJ runtime default exception mode property*/
	String KEY_PROP_EXCEPTION_MODE                    			= "temn.tafj.runtime.exception.mode";
	
	/** TAFJ runtime default exception mode property default value*/
	boolean DEFAULT_EXCEPTION_MODE                     			= false;
	
	/** TAFJ runtime mode indicator, property for enable shutdown hook thread, when running in standalone */
	String KEY_PROP_SHUTDOWN_THREAD_STANDALONE      			 		= "temn.tafj.runtime.enable.shutdown.thread.standalone";
	
	/** TAFJ runtime mode indicator default value*/
	boolean DEFAULT_SHUTDOWN_THREAD_STANDALONE                          = true; 
	
	/** TAFJ runtime mode indicator, property for enable shutdown hook thread, when running in application server */
    String KEY_PROP_SHUTDOWN_THREAD_APPSERVER               = "temn.tafj.runtime.enable.shutdown.thread.appserver";
	
	/** TAFJ runtime mode indicator default value*/
	boolean DEFAULT_SHUTDOWN_THREAD_APPSERVER               = false; 
	
	/** A value indicating whether to call on exit subroutine to be executed*/
	String KEY_PROP_CALLONEXIT									= "temn.tafj.runtime.call.on.exit";
	
	/** default value to call on exit subroutine on shutdown*/
	boolean DEFAULT_CALLONEXIT                                   = true;
	
	/**
	 * Key for recording transactions; default off below.
	 */
	String KEY_PROP_RECORD_TRANSACTIONS             			= "temn.tafj.runtime.record.transactions";
	
	/**
	 * Transactions are not recorded unless the property is set to true.
	 */
	boolean DEFAULT_RECORD_TRANSACTIONS               			= false;
		
	/** TAFJ runtime using customized class loader for EB product loading property*/
	String KEY_PROP_CUSTOM_CLASSLOADER                			= "temn.tafj.runtime.custom.classloader";
	
	/** TAFJ runtime using customized class loader for EB product loading property default value*/
	String DEFAULT_CUSTOM_CLASSLOADER               			 	= "jClassLoader";
	
    /** TAFJ runtime Debugger class name */
	String KEY_PROP_DEBUGGER_CLASS 					= "temn.tafj.runtime.debugger.class";
	
	/** TAFJ runtime Debugger class name default value */
	String DEFAULT_DEBUGGER_CLASS 					= "com.fendenor.tafj.runtime.debugger.console.DebuggerConsole";
	
	/** TAFJ runtime class path property */
	String KEY_PROP_CLASS_PATH 						= "temn.tafj.runtime.classpath";
	
	/** TAFJ runtime class path property default value */
	String DEFAULT_CLASS_PATH 						= "";
	
	/** TAFJ runtime extended class path property */
	String KEY_PROP_EXTENDED_CLASSPATH 				= "temn.tafj.runtime.extended.classpath";
	
	/** TAFJ runtime extended class path property default value */
	String DEFAULT_EXTENDED_CLASSPATH 				= "";
	
	/** TAFJ runtime enable the tracing debug property*/
	String KEY_PROP_ENABLE_DEBUG                      = "temn.tafj.runtime.enable.debug";
	
	/** TAFJ runtime enable the tracing debug property default value*/
	boolean DEFAULT_ENABLE_DEBUG                     = true;
	
	/** TAFJ runtime enable the logger API property*/
	String KEY_PROP_ENABLE_LOGGER_API                 = "temn.tafj.runtime.enable.logger.api";
	
	/** TAFJ runtime enable the logger API property default value*/
	boolean DEFAULT_ENABLE_LOGGER_API                = true;
	
	/** TAFJ runtime property for jbc profiling*/
	String KEY_PROP_ENABLE_JBC_PROFILER                 = "temn.tafj.runtime.enable.jbc.profiler";
	
	/** TAFJ runtime property for jbc profiling default value*/
	boolean DEFAULT_ENABLE_JBC_PROFILER                = false;
	
	/** TAFJ runtime property for jbc tracing*/
	String KEY_PROP_ENABLE_JBC_TRACER                 = "temn.tafj.runtime.enable.jbc.tracer";
	
	/** TAFJ runtime property for jbc tracing default value*/
	boolean DEFAULT_ENABLE_JBC_TRACER                = false;
	
	/**
	 * Key for jbc metering. Unlike the profiler and tracer keys above it, this flag defaults to
	 * true.
	 */
	String KEY_PROP_ENABLE_JBC_METER                 = "temn.tafj.runtime.enable.jbc.meter";
	
	/** TAFJ runtime property for jbc metering default value*/
	boolean DEFAULT_ENABLE_JBC_METER                = true;

	/** TAFJ runtime property for logger API redirection to jms*/
	String KEY_PROP_ENABLE_JMS_LOGGER                = "temn.tafj.runtime.enable.logger.api.jms";
	
	/** TAFJ runtime property for logger API redirection to jms default value*/
	boolean DEFAULT_ENABLE_JMS_LOGGER                = false;
	
	/** TAFJ runtime property to enable record authorization*/
	String KEY_PROP_AUTHORIZE_RECORD                 = "temn.tafj.runtime.authorize.record";
	
	/** TAFJ runtime property default value to enable record authorization*/
	boolean DEFAULT_AUTHORIZE_RECORD                 = true;
	
	/** TAFJ runtime REST Service for generating JSON for table records*/
	String KEY_PROP_TABLE_TO_JSON_SERVICE_URL = "temn.tafj.runtime.table.to.json.service.url";
	
	/** TAFJ runtime REST Service for generating JSON for table records default value*/
	String DEFAULT_TABLE_TO_JSON_SERVICE_URL = "http://localhost:9089/eb-json/apptojson/{tableName}";
	
	/**
	 * Key outside the temn.tafj.runtime namespace; the prefix must be kept exactly as written, or
	 * a setting already stored under this name is no longer found.
	 */
	String KEY_PROP_JREBEL_TAFJ_JRUNTIME_INVOKER   = "rebel.tafj-jruntime-invoker";
	
	/**
	 * Default held as the String "false", not a boolean, unlike most flags here. If it is parsed
	 * with Boolean.parseBoolean, every value except a case-insensitive "true" reads as false,
	 * including null and "yes".
	 */
	String DEFAULT_JREBEL_TAFJ_JRUNTIME_INVOKER   	= "false";
	
	/** A value indicating whether to use cached opf files for implicit files */
	String KEY_PROP_ENABLE_CACHED_OPF 					= "temn.tafj.runtime.enable.cached.opf";
	
	/** A flag indication false of whether to use cached opf files for implicit files */
	boolean DEFAULT_ENABLE_CACHED_OPF                   = false;
	
	
	/** Indicates whether to use cache for files other than classes */
	String KEY_PROP_USE_CACHE_GET = "temn.tafj.runtime.use.cache.get";
	/**
	 * Off by default: files other than classes are not served from the cache unless enabled.
	 */
	boolean DEFAULT_USE_CACHE_GET = false;
	
	/** Indicates whether to use cache for classes */
	String KEY_PROP_USE_CACHE_CLASS = "temn.tafj.runtime.use.cache.class";
	/**
	 * Off by default: classes are not served from the cache unless enabled.
	 */
	boolean DEFAULT_USE_CACHE_CLASS = false;
	
	/** Indicates whether to use cache for dictionary items */
	String KEY_PROP_USE_CACHE_DICT_ITEM = "temn.tafj.runtime.use.cache.dict.item";
	/**
	 * Off by default: dictionary items are not served from the cache unless enabled.
	 */
	boolean DEFAULT_USE_CACHE_DICT_ITEM = false;
	
	/** Indicates scramble range to be used for port opening. Example : 2000-2999,3000-3999, ranges are relative to basicbase port. Empty means disables using port scrambling */
    String KEY_PROP_PORT_RANGE                      = "temn.tafj.runtime.port.range";
	/**
	 * Empty string, not null, is the off value named in the comment above, so callers can test
	 * length or isEmpty without a null check. A non-empty value uses the comma-separated start-end
	 * form, for example "2000-2999,3000-3999".
	 */
	String DEFAULT_PORT_RANGE                       = "";
	
	/** True if use sequences locks*/
	String KEY_PROP_SEQ_USE_LOCK                    = "temn.tafj.runtime.seq.use.lock";
	/**
	 * On by default: sequences take locks unless the property is set to false.
	 */
	boolean DEFAULT_SEQ_USE_LOCK                    = true;
	
	/** A value indicating whether to register as MBean or not*/
	String KEY_PROP_ENABLE_MBEAN = "temn.tafj.runtime.enable.mbean.registration";
	/**
	 * On by default: MBean registration happens unless the property is set to false.
	 */
	boolean DEFAULT_ENABLE_MBEAN=true;
	
	/** TAFJ runtime Data Records Load property and its default value*/
	String KEY_PROP_ENABLE_DATA_RECORDS_LOAD                      = "temn.tafj.runtime.enable.data.records.load";
	/**
	 * Off by default: data records are not loaded unless enabled.
	 */
	boolean DEFAULT_ENABLE_DATA_RECORDS_LOAD                     = false;
	
	/** enable/disable check for user logoff during the runtime such as if the USER record is updated by another user to log off */
	String KEY_PROP_ENABLE_LOGOFF_CHECK = "temn.tafj.runtime.enable.logoff.check";
	/**
	 * On by default. The number of attempts used by the check comes from
	 * KEY_PROP_LOGOFF_CHECK_ATTEMPT below.
	 */
	boolean DEFAULT_ENABLE_LOGOFF_CHECK = true;
	
	/** Number of attempt to acquire lock for USER record to check if he is logged off or not */
	String KEY_PROP_LOGOFF_CHECK_ATTEMPT = "temn.tafj.runtime.logoff.check.attempt";
	
	/** Default number of attempts for the logoff check */
	int DEFAULT_LOGOFF_CHECK_ATTEMPT = 120;
	
	/**
	 * Key for the common to track; it has no non-null default, so it does nothing unless set.
	 */
	String KEY_PROP_COMMON_TO_TRACK = "temn.tafj.runtime.common.to.track";
	
	/**
	 * Null default: code reading this setting gets null when nothing is configured and must test
	 * for it before use. Unlike DEFAULT_PORT_RANGE, no empty string stands for "off" here.
	 */
	String DEFAULT_COMMON_TO_TRACK = null;
	
	/**
	 * Key deciding whether the port is taken from the database.
	 */
	String KEY_PROP_PORT_FROM_DB							= "temn.tafj.runtime.port.database";
	
	/**
	 * Off by default, so the port is not read from the database unless enabled.
	 */
	boolean DEFAULT_PORT_FROM_DB							= false;
	
	/**
	 * Key for the UD exception list; its value follows the ';'-separated format of the default
	 * below.
	 */
	String KEY_PROP_UD_EXCEPTION_LIST                       = "temn.tafj.runtime.ud.exception.list";
	
	/**
	 * Default is one String of four entries separated by ';', so a parser splits on ';'. Some
	 * entries contain '&', so that character cannot be used as a separator. An entry added here
	 * also needs a ';' between it and its neighbour.
	 */
	String DEFAULT_UD_EXCEPTION_LIST                        = "F.DL.DATA;DW.EXPORT;&HOLD&;&COMO&";
	
	/**
	 * Key for the UD internal regression flag.
	 */
	String KEY_PROP_UD_REGRESSION_EXCEP                     = "temn.tafj.runtime.ud.internal.regression";
	
	/**
	 * Off by default.
	 */
	boolean DEFAULT_UD_REGRESSION_EXCEP                     = false;
	
	/**
	 * Key text is "keep.mnemonic.on.extract", which does not match the constant's name; look the
	 * setting up by this string, not by the constant name.
	 */
	String KEY_PROP_LOAD_COMPANY_SPECIFIC_RECORD 			= "temn.tafj.runtime.keep.mnemonic.on.extract";
	
	/**
	 * Off by default.
	 */
	boolean DEFAULT_LOAD_COMPANY_SPECIFIC_RECORD 			= false;
	
	/**
	 * Key enabling the XSLT cache; its size comes from KEY_PROP_XSLT_POOLSIZE.
	 */
	String KEY_PROP_USE_XSLT_CACHE                          = "temn.tafj.runtime.use.xslt.cache";
	
	/**
	 * Cache is on by default.
	 */
	boolean DEFAULT_USE_XSLT_CACHE                          = true;
	
	/**
	 * Key for the XSLT pool size; it only matters while the XSLT cache is enabled.
	 */
	String KEY_PROP_XSLT_POOLSIZE                           = "temn.tafj.runtime.xslt.poolsize";
	
	/**
	 * Default of 4 entries. This is far smaller than DEFAULT_JVAR_CACHE_POOL_SIZE of 500, so the
	 * two pool sizes are set independently.
	 */
	int DEFAULT_XSLT_POOLSIZE                               = 4;
	/** Following property is used to get the list of Logger types such as Splunk, Elastic Search, Logstash etc
	 * 
	 *  */
	
	String KEY_PROP_REDIRECT_LOGS              = "temn.tafj.runtime.redirection.logger";
	
	/**
	 * Empty default means no redirection target is listed; a non-empty value lists logger types.
	 */
	String DEFAULT_REDIRECT_LOGS				= "";
		
	/** Following property is used to get the url of Splunk
	 * 
	 *  */
	
	String KEY_PROP_SPLUNK_URL                  = "temn.tafj.runtime.redirection.splunk.url";
	
	/**
	 * Default URL points at the local host on port 8088; it is only used when the property is not
	 * set.
	 */
	String DEFAULT_SPLUNK_URL				= "http://localhost:8088";
	
			
	/** Following property is used to get the token for Splunk
	 * 
	 *  */
	
	String KEY_PROP_SPLUNK_TOKEN                  = "temn.tafj.runtime.redirection.splunk.token";
	
	/**
	 * Literal String default returned when no token is configured. Like every String constant in
	 * this interface, it is inlined into classes compiled against it, so changing it takes effect
	 * only once those classes are recompiled.
	 */
	String DEFAULT_SPLUNK_TOKEN				= "YOUR_SPLUNK_TOKEN";
	
	/**
	 * Indicates whether the TAFJ internal select should be processed in memory.
	 * Set to TRUE if you'd like to add extra layer of verification based results retrieved from the
	 * database.
	 * 
	 * Note : will eventually reduce performance! 
	 */
	String KEY_PROP_INTERNAL_SELECT_IN_MEMORY                  	= "temn.tafj.runtime.internal.select.in.memory";
	/**
	 * Off by default, as the note above says in-memory processing reduces performance.
	 */
	boolean DEFAULT_INTERNAL_SELECT_IN_MEMORY                  	= false;
	
	/**
	 * Indicates whether internal select must run on a separate connection to the database.
	 */
	String KEY_PROP_INTERNAL_SELECT_SEPARATE_CONNECTION         = "temn.tafj.runtime.internal.select.separate.connection";
	/**
	 * On by default: internal select gets its own connection unless set to false.
	 */
	boolean DEFAULT_INTERNAL_SELECT_SEPARATE_CONNECTION        	= true;


	/**
	 * Indicates whether connetion used by readnext/select/readu should be closed
	 */
	String KEY_PROP_CLOSE_NON_TRANS_SEPARATE_CONNECTION         				= "temn.tafj.runtime.close.non.transactional.separate.connection";
	/**
	 * On by default: such connections are closed unless set to false.
	 */
	boolean DEFAULT_CLOSE_NON_TRANS_SEPARATE_CONNECTION        					= true;

	/**
	 * JNDI name for the separate connection is workflow is run within appserver
	 */
	String KEY_PROP_INTERNAL_SELECT_JNDI_CONNECTION	            = "temn.tafj.runtime.internal.select.connection.jndi.name";

	/**
	 * Indicates if all DDL statements must be executed on a separate connection than the DML.
	 */
	String KEY_PROP_DDL_ON_SEPARATE_CONNECTION                  = "temn.tafj.runtime.ddl.on.separate.connection";
	/**
	 * On by default: DDL runs apart from DML unless set to false.
	 */
	boolean DEFAULT_DDL_ON_SEPARATE_CONNECTION                  = true;
	
	/**
	 * terminate the runtime process when missing caller for program
	 */
	String KEY_PROP_TERMINATE_RUNTIME_ON_MISSING_CLASS                  = "temn.tafj.runtime.terminate.on.missing.caller";
	/**
	 * Off by default: a missing caller does not end the runtime process unless enabled.
	 */
	boolean DEFAULT_TERMINATE_RUNTIME_ON_MISSING_CLASS                  = false;
	
	/**
	 * Key choosing the new implementation for pattern nc.
	 */
	String KEY_PROP_USE_NEW_PATTERN_NC 			= "temn.tafj.runtime.use.new.implementation.for.pattern.nc";
	
	/**
	 * Off by default, so the existing implementation stays in use.
	 */
	boolean DEFAULT_USE_NEW_PATTERN_NC 			= false;

	/**
	 * TAFJ Logger name/file used to log external Scripts output. There are
	 * two loggers: one for output from pre-commit scripts and one for post
	 * commit scripts. It takes below values: pre-commit (default) or post-commit
	 * or none (Script Logs are dumped with general TAFJ logs)
	 */
	String KEY_PROP_USE_SCRIPT_NAME 			= "temn.tafj.runtime.use.scripts.name";

	/**
	 * Empty default. The comment above names pre-commit as the default, so an empty value must be
	 * treated as that case by whatever reads it.
	 */
	String DEFAULT_PROP_USE_SCRIPT_NAME 			= "";

	/**
	 * TAFJ property to enable trigger of post-commit script/command after TAFJ commit point
	 */
	String KEY_PROP_USE_SCRIPT_AFTER_COMMIT 			= "temn.tafj.runtime.use.scripts.after.commit";
	/**
	 * Off by default: no post-commit script runs unless enabled.
	 */
	boolean DEFAULT_PROP_USE_SCRIPT_AFTER_COMMIT		= false;
	
	/**
	 * TAFJ property to enforce swapping of Islamic characters (28 and 29) during HOLD/WRITE of records.
	 */
	String KEY_PROP_SWAP_ISLAMIC_CHARS_IN_HOLD_WRITE 			= "temn.tafj.runtime.swap.islamic.chars.during.hold.write";
	/**
	 * Off by default: characters 28 and 29 are swapped only when enabled.
	 */
	boolean DEFAULT_PROP_SWAP_ISLAMIC_CHARS_IN_HOLD_WRITE	= false;
	
	/** TAFJ Connectivity Rules Engine connection URL **/
	String KEY_PROP_RULES_ENGINE_URL                      = "temn.rules.engine.url.host";
	
	/** TAFJ Connectivity Rules Engine connection User name **/
	String KEY_PROP_RULES_ENGINE_USER   				 = "temn.rules.engine.user";
	
	/** TAFJ Connectivity Rules Engine connection Password **/
	String KEY_PROP_RULES_ENGINE_PASSWORD        = "temn.rules.engine.password";
	
	/**
	 * Utility TAFJDB2Import : Allow parallelism for individual large table.
	 */
	String KEY_PROP_DBIMPORT_ALLOW_TABLE_PARALLEL_PROCESS  = "temn.tafj.dbimport.allow.parallel.processing.for.large.tables";
	/**
	 * Parallel processing of large tables is on by default.
	 */
	boolean DEFAULT_PROP_DBIMPORT_ALLOW_TABLE_PARALLEL_PROCESS  = true;
	
	/**
	 * Utility TAFJ DBTool : Display DB2PACS tooling open source usage message !
	 */
	String KEY_PROP_DBTOOLS_DISPLAY_PACS_TOOLING_USAGE  = "temn.tafj.dbtools.display.pacs.tooling.usage";
	/**
	 * The usage message is not shown by default.
	 */
	boolean DEFAULT_PROP_DBTOOLS_DISPLAY_PACS_TOOLING_USAGE  = false;

}

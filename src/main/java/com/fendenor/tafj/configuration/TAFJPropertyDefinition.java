/*
 * Defines the catalogue of configuration properties as enum constants, each holding a key, a
 * default string, a category and flags for production, internal, immutable, tenant-specific and
 * tenant-compliant use. The overloaded private constructors set the key and whichever of default,
 * category and production they take, and constant bodies then set further flags from instance
 * initializers, which run after the constructor. getDefaultValue swaps in a mode-specific default
 * when TAFJConfigurationFactory reports micro mode and the constant carries one. The static
 * helpers scan values() to look up a constant by exact key, or to filter production constants into
 * a general set and a tenant set, each collected into a key-to-default map.
 */
package com.fendenor.tafj.configuration;

import com.fendenor.configuration.model.Category;
import com.fendenor.configuration.model.PropertyDefinition;
import com.fendenor.tafj.performance.EventType;
import com.fendenor.tafj.performance.TrackingDetail;
import com.fendenor.tafj.performance.TrackingLevel;
import com.fendenor.tafj.performance.TrackingMode;
import com.fendenor.tafj.performance.TrackingPrecision;
import com.fendenor.tafj.performance.parsing.ReportingLevel;
import com.fendenor.tafj.performance.parsing.ReportingMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Every constant implements PropertyDefinition through the shared fields below, so callers can
 * treat any constant uniformly through the interface getters.
 */
public enum TAFJPropertyDefinition implements PropertyDefinition {

  //Release properties
  CONFIGURATION_VERSION("tafj.configuration.version",true,true),
  /**
   * The (String, boolean, boolean) constructor makes this and the constant above both production
   * and internal, with an empty default and the RUNTIME category.
   */
  TENANT_IDS("tafj.tenant.ids",true,true),
  
  //Policy setup
  POLICY_FILE("temn.tafj.policy.file", "<tafj.home>/conf/TAFJ.policy", true),

  //Standard properties
  JDBC_WRITE_MERGE("temn.tafj.jdbc.write.use.merge", "true", Category.DATABASE,
      true),
  /**
   * The four-argument constructor sets the default, the DATABASE category and production status
   * together, so this key appears in the production key-to-default map with "true".
   */
  JDBC_WRITE_MERGE_NO_XML("temn.tafj.jdbc.write.use.merge.no.xml", "true", Category.DATABASE,
      true),
  /**
   * The two-string constructor leaves production false and the category RUNTIME, so this key is
   * left out of both production maps.
   */
  JDBC_JBASE_UTF8("temn.tafj.jdbc.jbase.utf8", "true"),
  JDBC_DEFAULT_DICT_TYPE("temn.tafj.jdbc.default.dict.type", "CLOB", true),
  /**
   * The (String, boolean) constructor gives a production property whose default stays the empty
   * string set by the field initializer.
   */
  JDBC_DEFAULT_TABLE_TYPE("temn.tafj.jdbc.default.table.type", true),
  JDBC_TRUNCATE("temn.tafj.db.use.truncate.for.clearfile", "true", true), 
  JDBC_CACHE_DICT("temn.tafj.runtime.use.cache.dict.item", "false", true),
  JDBC_COLUMN_NUMERIC_CAST("temn.tafj.jdbc.cast.column", "false", true),
  RUNTIME_BATCH_WRITE("temn.tafj.runtime.use.batch.write", "false", true),
  /**
   * Passing false here has the same effect as the two-string constructor: the property is
   * non-production and filtered out of both production streams.
   */
  RUNTIME_BATCH_WRITE_DBIMPORT("temn.tafj.runtime.use.batch.dbimport", "false", false),
  RUNTIME_CREATE_MATERIALIZED_VIEWS("temn.tafj.runtime.create.materialized.views", "false", true),
  RUNTIME_USE_TRANSACT_FIELDNAME_JSON("temn.tafj.use.transact.fieldname.json","false", false),
  RUNTIME_EXTERNALE_CACHING("temn.tafj.runtime.use.external.caching", "false", true),
  RUNTIME_SHARED_CACHING("temn.tafj.runtime.shared.caching", "false"),
  /**
   * The default is a fully qualified class name held only as a string; nothing in this enum loads
   * or checks that class.
   */
  RUNTIME_EXTERNAL_CACHE_PROVIDER("temn.cache.external.caching.provider", "com.fendenor.tafj.cache.TAFJLocalCacheFactory", true),
  RUNTIME_USE_DES_FOR_F_DATA_EVENTS("temn.cache.use.des.for.f.data.events", "true", false),
  RUNTIME_F_DATA_EVENTS_PARTITION_SIZE("temn.cache.f.data.events.partition.size", "1", true),
  RUNTIME_USE_JSON_THREAD_POOL("temn.tafj.runtime.json.use.thread.pool", "false", false),
  JDBC_FAIL_IMMEDIATE_ERROR("temn.tafj.jdbc.fail.immediate.on.db.error", "true", true),
  /**
   * The ORACLE category is stored as given; getCategory returns it and no method here branches on
   * it.
   */
  JDBC_COMMIT_LOGGING("temn.tafj.jdbc.commit.logging", "IMMEDIATE", Category.ORACLE, true),
  JDBC_COMMIT_WAIT("temn.tafj.jdbc.commit.wait", "NOWAIT", Category.ORACLE, true),
  JDBC_USE_PS_JSON_ORACLE_FIX("temn.tafj.jdbc.use.ps.json.oracle.fix", "false", Category.ORACLE, false),
  
  
  //Directory
  DIR_BASIC("temn.tafj.directory.basic", "[TEMPLATE_T24_BP]"),
  /**
   * The bracketed default is kept verbatim as the default string; this enum performs no
   * substitution on it.
   */
  DIR_INSERT("temn.tafj.directory.insert", "[TEMPLATE_T24_INSERTS]"),
  DIR_JAVA("temn.tafj.directory.java", "[TEMPLATE_JAVA_DIR]"),
  DIR_CLASSES("temn.tafj.directory.classes", "[TEMPLATE_CLASSES_DIR]"),
  DIR_PRECOMPILE("temn.tafj.directory.precompile", "[TEMPLATE_PRECOMPILE_DIR]"),
  /**
   * An explicit empty default matches the field initializer's value but still goes through the
   * constructor's non-null check.
   */
  DIR_THIRD_PARTY_DEPENDENCIES("temn.tafj.componentbuilder.third.party.libs", ""),

  //Database settings
  JDBC_URL("temn.tafj.jdbc.url", Category.DATABASE),
  /**
   * The (String, Category) constructor gives no default, so getDefaultValue returns the empty
   * string, and the property is non-production.
   */
  JDBC_DRIVER("temn.tafj.jdbc.driver", Category.DATABASE),
  JDBC_USERNAME("temn.tafj.jdbc.username", Category.DATABASE),
  JDBC_PASSWORD("temn.tafj.jdbc.password", Category.DATABASE),
  JDBC_RO_URLS("temn.tafj.jdbc.ro.urls", Category.DATABASE),
  JDBC_RO_DRIVERS("temn.tafj.jdbc.ro.drivers", Category.DATABASE),
  JDBC_RO_USERNAMES("temn.tafj.jdbc.ro.usernames", Category.DATABASE),
  JDBC_RO_PASSWORDS("temn.tafj.jdbc.ro.passwords", Category.DATABASE),
  JDBC_RO_DATABASELINKS("temn.tafj.jdbc.ro.dataBaseLinks", Category.DATABASE),
  JDBC_RO_DATASOURCE_NAMES("temn.tafj.jdbc.ro.dataSourceNames", Category.DATABASE),
  JDBC_ORACLE_IGNORE_FIELD_LENGTH_CHECK("temn.tafj.jdbc.oracle.ignore.field.length.check", "false", Category.DATABASE),
  JDBC_T24_METRICS_UPDATE("temn.tafj.jdbc.update.t24.metrics", "false", Category.DATABASE, true),

  //DB2
  JDBC_DB2_PAGE_SIZE("temn.tafj.jdbc.db2.page.size","32250", Category.DB2, true),
  /**
   * Numeric and boolean defaults throughout are stored as strings; parsing them into numbers or
   * booleans is left to whoever reads the value.
   */
  JDBC_DB2_ZOS_MODE("temn.tafj.jdbc.db2.zos.mode", "false", Category.DB2),
  JDBC_DB2_ZOS_DEFAULT_DB("temn.tafj.jdbc.db2.zos.default.db", "T24DB900", Category.DB2),
  JDBC_DB2_ZOS_DEFAULT_TABLESPACE("temn.tafj.jdbc.db2.zos.default.tablespace", "T24TS000", Category.DB2),
  JDBC_DB2_ZOS_DEFAULT_STOGROUP("temn.tafj.jdbc.db2.zos.default.stogroup", "T24STORE", Category.DB2),
  JDBC_DB2_ZOS_DEFAULT_BUFFER_POOL("temn.tafj.jdbc.db2.zos.default.bufferpool", "BP32K2", Category.DB2),
  JDBC_DB2__ZOS_DEFAULT_TABLESPACE_PROP("temn.tafj.jdbc.db2.zos.default.tablespace.props", Category.DB2),
  
  //Routing 
  JDBC_FORCE_RO_DB_CHECK("temn.tafj.jdbc.force.ro.db.check","true"),
  /**
   * The semicolon-separated default is held as one string; splitting it into entries happens
   * nowhere in this enum.
   */
  JDBC_EXECUTE_ON_NON_TRANSACTION("temn.tafj.jdbc.execute.on.nontransactional","CREATE;ALTER;TRUNCATE",Category.DATABASE),
  
  //Insert rows on demand during Update operation.
  JDBC_DB_LOCKING_INSERT_ON_DEMAND("temn.tafj.jdbc.db.locking.insert.rows.on.demand","true",Category.DATABASE),
  
  //Cache BP to BC
  RUNTIME_CACHE("temn.tafj.runtime.cache", "true", true) {
    {
      // This brace block is an instance initializer of the constant's anonymous subclass and runs
      // after the enum constructor, so the constant ends up production and internal;
      // isInternalProperty on its key therefore returns true.
      internal = true;
    }
  },

  //Runtime settings
  RUNTIME_CURRENT_DIR("temn.tafj.runtime.directory.current", "<tafj.home>/UD", true) {
    {
      // Marking the property tenant-compliant while leaving tenantSpecific false puts it in both
      // getProductionPropDef and getTenantProductionPropDef, so it shows up in both production
      // maps.
      tenantCompliant = true;
    }
  },
  RUNTIME_UD_ENCODING("temn.tafj.runtime.ud.encoding", "UTF-8", true),
  /**
   * The default embeds the key of RUNTIME_CURRENT_DIR in angle brackets; this enum returns that
   * text unchanged from getDefaultValue.
   */
  PRINTER_HOLD_DIR("temn.tafj.printer.directory.hold", "<temn.tafj.runtime.directory.current>/&HOLD&", true) {
    {
      tenantCompliant = true;
    }
  },
  /**
   * Built with the two-string constructor, so it is non-production and never in either production
   * map.
   */
  UPDATE_DIR("temn.tafj.directory.updates", "<tafj.home>/updates"),
  /**
   * Production property with an empty default, so the production map holds an empty string for
   * this key.
   */
  RUNTIME_PORT_RANGE("temn.tafj.runtime.port.range", "", true),
  RUNTIME_PORT_DATABASE("temn.tafj.runtime.port.database", "false", true),
  
  // Defaults to the JVM user timezone.
  RUNTIME_TIMEZONE("temn.tafj.runtime.timezone", "", true) {
    {
      // This assignment overwrites the empty default passed to the constructor, because the
      // initializer runs after it; the system property is read once, when the enum class
      // initializes, so later changes to user.timezone are not seen.
      defaultValue = System.getProperty("user.timezone");
      tenantCompliant = true;
    }
  },
  /**
   * The tenant-compliant flag places this locale default in both production maps, as with the
   * other tenant-compliant constants.
   */
  RUNTIME_LOCAL("temn.tafj.runtime.local", "en_US", true) {
    {
      tenantCompliant = true;
    }
  },
  /**
   * The precision default "13" stays a string; the rounding-mode constants that follow likewise
   * keep their defaults as text.
   */
  RUNTIME_PRECISION("temn.tafj.runtime.default.precision", "13", true),
  RUNTIME_ROUNDING_MODE("temn.tafj.runtime.rounding.mode", "HALF_UP", true),
  RUNTIME_ROUNDING_MODE_RESULT("temn.tafj.runtime.rounding.mode.result", "DOWN", true), 
  /**
   * Two-string constructor: non-production with the RUNTIME category.
   */
  RUNTIME_ZOS_MODE("temn.tafj.runtime.zos.mode", "false"),
  RUNTIME_EXCEPTION_MODE("temn.tafj.runtime.exception.mode", "false"),
  RUNTIME_MISSING_CLASS("temn.tafj.runtime.terminate.on.missing.caller", "false"),
  RUNTIME_AUTHORIZE_RECORD("temn.tafj.runtime.authorize.record", "true"),
  RUNTIME_ENABLE_DEBUG("temn.tafj.runtime.enable.debug", "true"),
  RUNTIME_CACHE_OPF("temn.tafj.runtime.enable.cached.opf", "false", true),
  RUNTIME_CACHE_GET("temn.tafj.runtime.use.cache.get", "false", true),
  RUNTIME_DATA_RECORD_LOAD("temn.tafj.runtime.enable.data.records.load", "false"),
  RUNTIME_SUPPRESS_CORRELATION_MESSAGE_NUMBER("temn.tafj.runtime.suppress.correlation.message.number", "false", true),
  /**
   * No default and the RUNTIME category passed explicitly, which equals the field's initial
   * category.
   */
  RUNTIME_REDIRECT_LOGS("temn.tafj.runtime.redirection.logger", Category.RUNTIME),
  RUNTIME_SPLUNK_URL("temn.tafj.runtime.redirection.splunk.url", Category.RUNTIME),
  RUNTIME_SPLUNK_TOKEN("temn.tafj.runtime.redirection.splunk.token", Category.RUNTIME),
  /**
   * The UTF category groups the coverage settings; the defaults "localhost" and "7474" on the next
   * lines are likewise plain strings.
   */
  RUNTIME_ENABLE_CODE_COVERAGE("temn.tafj.runtime.enable.coverage", "false", Category.UTF),
  RUNTIME_COVERAGE_HOST("temn.tafj.runtime.coverage.host", "localhost", Category.UTF),
  RUNTIME_COVERGARE_PORT("temn.tafj.runtime.coverage.port", "7474", Category.UTF),
  
  
  //Logger
  RUNTIME_LOGGER_JMS("temn.tafj.runtime.enable.logger.api.jms", "false", Category.LOGGER, true),
  //logging system properties
  RUNTIME_LOGGER_API("temn.tafj.runtime.enable.logger.api", "true", Category.LOGGER, true),
  
  
  //Session Manager and JIMI
  RUNTIME_WORKING_BUFFER_MAX("temn.tafj.runtime.working.buffer.maxsize", "10",Category.RUNTIME, true),
  /**
   * The default is "0" rather than "false", so readers of this flag must handle a numeric text.
   */
  RUNTIME_JIMI_ON("temn.tafj.runtime.jimi.on", "0", Category.JIMI, true),
  /**
   * The default repeats the angle-bracketed key of RUNTIME_CURRENT_DIR, stored as text like the
   * printer hold directory.
   */
  RUNTIME_JIMI_DIR("temn.tafj.runtime.directory.jimi", "<temn.tafj.runtime.directory.current>", Category.JIMI, true),
  RUNTIME_JIMI_APPEND("temn.tafj.runtime.jimi.append", "false", Category.JIMI, true),
  RUNTIME_JIMI_IMAGE_INDEX("temn.tafj.runtime.jimi.image.index", "1", Category.JIMI, true),
  RUNTIME_SESSION_LOG("temn.tafj.generate.session.log","true", Category.JIMI, true),

  //Session Monitor
  RUNTIME_SESSION_MONITOR("temn.tafj.runtime.session.monitor.enable", "true", Category.MONITOR, true),
  /**
   * MONITOR-category production properties, so host and port defaults enter the general production
   * map.
   */
  RUNTIME_SESSION_MONITOR_HOST("temn.tafj.runtime.session.monitor.host", "localhost", Category.MONITOR, true),
  RUNTIME_SESSION_MOINITOR_PORT("temn.tafj.runtime.session.monitor.port", "8377", Category.MONITOR, true),
  
  //Locking
  RUNTIME_LOCKING_MODE("temn.tafj.locking.mode", "JDBC", Category.LOCKING, true),
  /**
   * LOCKING-category production properties with string defaults, all included in the general
   * production map.
   */
  RUNTIME_LOCKING_SECONDARY("temn.tafj.jdbc.db.locking.secondary.lockmanager", "JDBC", Category.LOCKING, true),
  RUNTIME_LOCKING_HOSTNAME("temn.tafj.locking.hostname", "127.0.0.1", Category.LOCKING, true),
  RUNTIME_LOCKING_PORT("temn.tafj.locking.port", "7425", Category.LOCKING, true),
  RUNTIME_LOCKING_CALLSTACK("temn.tafj.locking.callstack", "false", Category.LOCKING, true),
  /**
   * The (String, Category, boolean) constructor makes this a production property with an empty
   * default.
   */
  RUNTIME_LOCKING_NAME("temn.tafj.locking.name", Category.LOCKING, true),
  /**
   * Non-production LOCKING property with no default.
   */
  RUNTIME_LOCKING_ORCL_UNIQUE_NAME("temn.tafj.orcl.table.list.for.unqiue.locking", Category.LOCKING),

  // Internal packaging properties
  RUNTIME_PGM_DATA_CONTROL("temn.tafj.pgm.data.control", Category.PACKAGER),
  /**
   * PACKAGER-category properties with no default and no production flag.
   */
  RUNTIME_DEFAULT_JAR_NAME("temn.tafj.default.jar.name", Category.PACKAGER),
  
  // Internal T24 EB package code
  RUNTIME_EB_TEMP_RELEASE("temn.tafj.eb.temp.release"),
  
  // Extended libraries folder.
  RUNTIME_EXT_DIR("temn.tafj.directory.ext","<tafj.home>/ext"),
  
  // Basic to Java basic conversion list
  RUNTIME_BASIC_1("temn.tafj.migration.basic.1","EB.CREATE.VIEW", Category.COMPILER),
  /**
   * The keys end in suffixes that match the basic entries beside them, but this enum stores each
   * as an independent constant and does not link the pairs.
   */
  RUNTIME_JAVA_1("temn.tafj.migration.java.1","com.fendenor.tafj.basic.EbCreateView", Category.COMPILER),
  RUNTIME_BASIC_2("temn.tafj.migration.basic.2","EBS.CREATE.FILE", Category.COMPILER),
  RUNTIME_JAVA_2("temn.tafj.migration.java.2","com.fendenor.tafj.tools.integration.command.FileControlSpecific", Category.COMPILER),
  
  // Warmup iterations for classes
  RUNTIME_WARMUP_CLASSES_ITERATION("temn.tafj.runtime.warm.classes.iteration","1", Category.RUNTIME),
  RUNTIME_CACHE_VOC("temn.tafj.runtime.cache.voc","true",Category.RUNTIME),
  /**
   * Production and internal through the (String, boolean, boolean) constructor, with an empty
   * default.
   */
  RUNTIME_KEEP_THREAD_NAME("temn.tafj.runtime.keep.thread.name",true ,true),
  /**
   * Non-production RUNTIME properties; the AWS and JMS switches are separate constants with no
   * link between them here.
   */
  RUNTIME_USE_JMS_JOBMANAGER("temn.tafj.runtime.use.jmsqueues.for.services","false",Category.RUNTIME),
  RUNTIME_USE_AWS_JOBMANAGER("temn.tafj.runtime.use.awsqueues.for.services","false",Category.RUNTIME),
  
  // JMS/AWS Queues properties
  RUNTIME_JMS_JOBMANAGER_CONNECTION_FACTORY("temn.tafj.runtime.services.queue.connectionfactory","",Category.RUNTIME),
  RUNTIME_JMS_JOBMANAGER_CLOSE_CONNECTION_BETWEEN_QUEUE_OPERATIONS("temn.tafj.runtime.services.close.connections.between.queue.operations","false",Category.RUNTIME),
  /**
   * The default is a JMX service URL held as a plain string.
   */
  RUNTIME_JMS_JOBMANAGER_AMQ_JMX_URL("temn.tafj.runtime.services.amq.jmx.url","service:jmx:rmi:///jndi/rmi://localhost:1099/jmxrmi",Category.RUNTIME),
  RUNTIME_JMS_JOBMANAGER_AMQ_BROKER_NAME("temn.tafj.runtime.services.amq.broker.name","localhost",Category.RUNTIME),
  RUNTIME_JMS_JOBMANAGER_PULL_TIMEOUT("temn.tafj.runtime.services.queue.pull.timeout","1000",Category.RUNTIME),
  
  //Context ClassLoader
  RUNTIME_CONTEXT_CLASSLOADER("temn.tafj.context.classloader","false", Category.RUNTIME), 
  
  //Outbox Events
  RUNTIME_GENERATE_OUTBOX_EVENTS("temn.tafj.runtime.outbox.events","false", Category.RUNTIME), 
  /**
   * Outbox queue name and connection factory have no default; the class-name constant between them
   * does.
   */
  RUNTIME_OUTBOX_EVENTS_JMS_QUEUENAME("temn.tafj.runtime.outbox.queue.name", Category.RUNTIME),
  RUNTIME_OUTBOX_EVENTS_CLASSNAME("temn.tafj.runtime.outbox.class.name", "com.fendenor.inboxoutbox.function.OutboxFunction", Category.RUNTIME),
  RUNTIME_OUTBOX_EVENTS_JMS_CONNECTIONFACTORY("temn.tafj.runtime.outbox.connection.factory",Category.RUNTIME),
  
  //Print/Hold
  PRINTER_NUM_CHANNEL("temn.tafj.printer.num.channels", "3", Category.PRINTER , true),
  /**
   * Production properties without a default, so the production map holds empty strings for these
   * printer transfer settings.
   */
  PRINTER_IOHANDLER_SFTP_HOST("temn.tafj.spooler.iohandler.host", Category.PRINTER , true),
  PRINTER_IOHANDLER_SFTP_PORT("temn.tafj.spooler.iohandler.port", Category.PRINTER , true),
  PRINTER_IOHANDLER_SFTP_USER("temn.tafj.spooler.iohandler.user", Category.PRINTER , true),
  PRINTER_IOHANDLER_SFTP_PASSWORD("temn.tafj.spooler.iohandler.password", Category.PRINTER , true),
  PRINTER_IOHANDLER_SFTP_DIR("temn.tafj.spooler.iohandler.sftp.dir", Category.PRINTER , true),
  /**
   * Unlike its printer neighbours this one is non-production, so it is absent from the production
   * map.
   */
  PRINTER_IOHANDLER_JCA_CONN_FACTORY_LOOKUP("temn.tafj.spooler.conn.factory.lookup", "java:comp/env/eis/PrintHold", Category.PRINTER),
  PRINTER_ZERO_EMPTY_PAGES("temn.tafj.spooler.zero.empty.pages", "true", Category.PRINTER , true),
  PRINTER_CUPS_CONF_PATH("temn.tafj.cups.conf.path", "/etc/cups/client.conf", Category.PRINTER , true),
  
  // Performance Meter
  PERFORMANCE_TRACKING_MODE("temn.tafj.performance.tracking.mode", TrackingMode.DISABLED.name()),
  /**
   * Defaults here come from name() of other enums at class initialization; renaming those enum
   * constants changes the stored default string.
   */
  PERFORMANCE_TRACKING_LEVEL("temn.tafj.performance.tracking.level", TrackingLevel.DEFAULT.name()),
  PERFORMANCE_TRACKING_CONTEXT_FILTER("temn.tafj.performance.tracking.context.filter", "ejbId,queryId"),
  PERFORMANCE_TRACKING_DETAIL("temn.tafj.performance.tracking.detail", TrackingDetail.EVENT.name()),
  /**
   * Only the key is given, so the default is empty, the category RUNTIME and every flag false.
   */
  PERFORMANCE_TRACKING_EVENTS("temn.tafj.performance.tracking.events"),
  PERFORMANCE_TRACKING_PRECISION("temn.tafj.performance.tracking.precision", TrackingPrecision.MILLIS.name()),
  PERFORMANCE_TRACKING_START_EVENT("temn.tafj.performance.tracking.start.event", EventType.MDB_START.name()),
  PERFORMANCE_TRACKING_END_EVENT("temn.tafj.performance.tracking.end.event", EventType.MDB_END.name()),
  PERFORMANCE_TRACKING_FILTERS("temn.tafj.performance.tracking.filters"),
  
  // Performance Meter Parsing
  PERFORMANCE_PARSING_TRANSACTION_ID("temn.tafj.performance.parsing.transaction.id", "jmsId"),
  PERFORMANCE_PARSING_TRANSACTION_GROUP("temn.tafj.performance.parsing.transaction.group", "ofsSource"),
  PERFORMANCE_PARSING_REPORTING_LEVEL("temn.tafj.performance.parsing.reporting.level", ReportingLevel.DEFAULT.name()),
  PERFORMANCE_PARSING_REPORTING_METRICS("temn.tafj.performance.parsing.reporting.metrics"),
  PERFORMANCE_PARSING_TRANSACTION_THRESHOLD("temn.tafj.performance.parsing.transaction.threshold"),
  PERFORMANCE_PARSING_TRANSACTION_THRESHOLD_FACTOR("temn.tafj.performance.parsing.transaction.threshold.factor"),

  // Performance Meter Reporting
  PERFORMANCE_REPORTING_MODE("temn.tafj.performance.reporting.mode", ReportingMode.SYSOUT.name()),

  // Common routines to track
  RUNTIME_COMMON_TO_TRACK("temn.tafj.runtime.common.to.track"),
  
  // Appserver
  RUNTIME_APPSERVER_NAME("temn.tafj.default.appserver.name", true),
  /**
   * Production runtime flags with the RUNTIME category from the field default.
   */
  RUNTIME_DF_CACHE_ENABLE("temn.tafj.runtime.use.df.cache", "false", true),
  /**
   * Explicitly non-production, unlike the constant above it.
   */
  RUNTIME_DF_CACHE_HUGE_EVENT("temn.tafj.runtime.df.cache.huge.event", "false", false),
  RUNTIME_DF_EVENT_PUSH_QUEUE_ENABLE("temn.tafj.runtime.df.push.queue.enable", "false", true),
  RUNTIME_DF_EVENT_PUSH_QUEUE_LIMIT("temn.tafj.runtime.df.push.queue.limit", "1024", true),
  
  
  //Compilation
  COMPILER_INTERNAL_DEVELOPMENT("temn.tafj.compiler.internal.development", "true", Category.COMPILER),
  /**
   * Grammar level limits stored as strings "3" and "0"; no check here that minimum stays below
   * maximum.
   */
  COMPILER_GRAMMAR_MAX_LEVEL("temn.tafj.compiler.grammar.maxlevel", "3", Category.COMPILER),
  COMPILER_GRAMMAR_MIN_LEVEL("temn.tafj.compiler.grammar.minlevel", "0", Category.COMPILER),
  COMPILER_GRAMMAR_LINE_NUMBER("temn.tafj.compiler.grammar.line.number", "true", Category.COMPILER),
  COMPILER_BASIC_ENCODING("temn.tafj.compiler.basic.encoding", "ISO-8859-1", Category.COMPILER),
  COMPILER_GRAMMAR_WARNING_DEPRECATION("temn.tafj.compiler.grammar.warning.depreciation", "false", Category.COMPILER),
  COMPILER_GRAMMAR_WARNING_EQUATE("temn.tafj.compiler.grammar.warning.equate", "false", Category.COMPILER ),
  COMPILER_INSERT_NAME_ANY("temn.tafj.compiler.insert.name.any", "true", Category.COMPILER ),
  COMPILER_PACKAGE("temn.tafj.package", "com.fendenor.t24", Category.COMPILER),
  COMPILER_MULTITENANT_MODE("temn.tafj.compiler.multitenant.compilation", "false", Category.COMPILER),
  
  //Compiler Javac Options
  COMPILER_JAVAC_OPTIONS("temn.tafj.compiler.javac.options", "-g:none -nowarn", Category.COMPILER),
  /**
   * Compliance level held as a string with the COMPILER category.
   */
  COMPILER_JAVAC_COMPLIANCE("temn.tafj.compiler.javac.compliance", "1.8", Category.COMPILER),
  
  //Compiler Option
  COMPILER_GENERATE_JAVA("temn.tafj.compiler.generate.java", "false", Category.COMPILER),
  COMPILER_GENERATE_CLASS("temn.tafj.compiler.generate.class", "true", Category.COMPILER),
  COMPILER_GENERATE_JAR("temn.tafj.compiler.generate.jar", "true", Category.COMPILER),
  COMPILER_GENERATED_JAR_DIR("temn.tafj.compiler.generated.jar.dir", Category.COMPILER),
  COMPILER_GENERATE_COMPLEX_TYPES("temn.tafj.compiler.generate.complex.types", "false", Category.COMPILER),
  COMPILER_ECLIPSE_NEW_BASIC("temn.tafj.compiler.eclipse.new.basic", "false", Category.COMPILER),
  COMPILER_ADDITIONAL_EXTENSIONS("temn.tafj.compiler.additional.extensions", "",Category.COMPILER),
  COMPILER_EXIT_IF_ERROR("temn.tafj.compiler.exit.if.error","false", Category.COMPILER),
  COMPILER_DISABLE_CR_REFRESH("temn.tafj.compiler.disable.cr.refresh","true", Category.COMPILER),
  COMPILER_FORCE_VARIABLE_INITIALISATION("temn.tafj.compiler.force.variable.initialisation", "true", Category.COMPILER),
  /**
   * The COMPONENT category and a wildcard path default kept verbatim.
   */
  COMPILER_TAFC_COMPONENT_DIR("temn.tafj.compiler.tafc.component.dir", "<tafj.home>/tafc_components/**", Category.COMPONENT),
  COMPILER_ENTERPRISE_COMPONENT_DIR("temn.tafj.compiler.enterprise.component.dir", "../../../build/**/generated/t24services/*", Category.COMPONENT),
  COMPILER_COMPONENT_TAFC_GENERATOR_VERSION("temn.tafj.compiler.component.tafc.generator.version", "3", Category.COMPONENT),
  COMPILER_FILTER_ENABLE("temn.tafj.compiler.filter.enable","false", Category.COMPONENT),
  COMPILER_COMPONENT_TAFC_GENERATE_GETJBCNAME("temn.tafj.compiler.component.generate.getjbcname","true", Category.COMPONENT),
  COMPILER_FILTER_NAMES("temn.tafj.compiler.filter.names", Category.COMPONENT),
  
  //runtime file classpath properties
  RUNTIME_CLASSPATH("temn.tafj.runtime.classpath", "<tafj.home>/RulesEngine"),
  /**
   * Key-only constant: empty default, RUNTIME category, non-production.
   */
  RUNTIME_EXTENDED_CLASSPATH("temn.tafj.runtime.extended.classpath"),
  
  // New locations.
  RUNTIME_UD_EXCEPTION_LIST("temn.tafj.runtime.ud.exception.list", "F.DL.DATA;DW.EXPORT;&HOLD&;&COMO&"),
  /**
   * The default contains the angle-bracketed tafj.home reference, stored unchanged.
   */
  RUNTIME_DIRECTORY_COMO("temn.tafj.runtime.directory.como", "<tafj.home>/log_T24/como"),
  RUNTIME_COMO_ENCODING("temn.tafj.runtime.como.encoding", "ISO-8859-1"),
  RUNTIME_PHANTOM_AS_PROCESS("temn.tafj.runtime.phantom.as.process", "true"),
  RUNTIME_NEW_PROCESS_PARAM("temn.tafj.runtime.new.process.params", "-Xmx1024M"),
  RUNTIME_JOB_QUEUE_JMS("temn.tafj.runtime.job.queue.jms", "false"),

  RUNTIME_SHUTDOWN_CLEAN_ALL("temn.tafj.runtime.shutdown.clean.all", "true"),
  
  /**
   * Two-string constructor, non-production, RUNTIME category.
   */
  DBTOOLS_DISPLAY_HOST_PORT("temn.tafj.dbtools.display.host.port", "true") ,
  UTF_DEFAULT_DATE("temn.tafj.utf.default.date", Category.UTF),
  UTF_DEFAULT_TIME("temn.tafj.utf.default.time", Category.UTF),
  UTF_GENERATE_RESULTS("temn.tafj.utf.generate.results" ,"true", Category.UTF),
  UTF_RESULTS_DIRECTORY("temn.tafj.utf.results.directory",Category.UTF),
  
  /* Applicaton server */
  // Management
  APPSERVER_MANAGEMENT_TOPIC_ENABLED("temn.tafj.appserver.management.topic.enabled", "true" ,Category.APPSERVER, true),
  /**
   * Explicitly non-production APPSERVER property.
   */
  APPSERVER_REGISTRY_AUTO_JOIN("temn.tafj.appserver.management.registry.auto", "true" , Category.APPSERVER, false),
  
  // JNDI mappings 
  APPSERVER_TENANT_T24_DS_PREFIX("temn.tafj.appserver.tenant.t24.datasource.prefix", "java:/jdbc/t24DS-",Category.APPSERVER, true) {},  
  /**
   * The empty class body still makes the constant an anonymous subclass, so getClass() returns
   * that subclass while getDeclaringClass() returns the enum; no flags change.
   */
  APPSERVER_TENANT_T24_NOTX_DS_PREFIX("temn.tafj.appserver.tenant.t24.notx.datasource.prefix", "java:/jdbc/t24LockingDS-",Category.APPSERVER, true) {}, 
  APPSERVER_TENANT_T24_RO_DS_PREFIX("temn.tafj.appserver.tenant.t24.ro.datasource.prefix", "java:/jdbc/t24RODS-",Category.APPSERVER, true) {}, 
  APPSERVER_TENANT_API_DS_PREFIX("temn.tafj.appserver.tenant.api.datasource.prefix", "java:/jdbc/apiDS-",Category.APPSERVER, true) {}, 
  /**
   * Production, tenant-compliant and carrying a micro-mode default, so it appears in both
   * production maps with whichever default getDefaultValue picks at collection time.
   */
  APPSERVER_T24_DS_NAME("temn.tafj.appserver.t24.datasource", "java:comp/env/jdbc/t24DataSource",Category.APPSERVER, true) {
      {
        tenantCompliant = true;
        contextualDefaultProperty = new HashMap<>();
        // getDefaultValue consults only the "tafj.microee" entry; in micro mode this constant
        // returns "java:/jdbc/t24DS", otherwise "java:comp/env/jdbc/t24DataSource".
        contextualDefaultProperty.put("tafj.microee", "java:/jdbc/t24DS"); 
      }
  },  
  APPSERVER_T24_NOTX_DS_NAME("temn.tafj.appserver.t24.notx.datasource", "java:comp/env/jdbc/t24LockingDataSource",Category.APPSERVER, true) {
    {
      tenantCompliant = true;
      contextualDefaultProperty = new HashMap<>();
      // In micro mode this constant's default becomes "java:/jdbc/t24LockingDS".
      contextualDefaultProperty.put("tafj.microee", "java:/jdbc/t24LockingDS"); 
    }
  }, 
  APPSERVER_T24_RO_DS_NAME("temn.tafj.appserver.t24.ro.datasource", "java:comp/env/jdbc/t24RODataSource",Category.APPSERVER, true) {
    {
      // Tenant-compliant without a micro-mode entry, so the same default is returned in every
      // mode.
      tenantCompliant = true;
    }
  }, 
  APPSERVER_API_DS_NAME("temn.tafj.appserver.api.datasource", "java:comp/env/jdbc/apiDataSource",Category.APPSERVER, true) {
    {
      tenantCompliant = true;
    }
  }, 
  /**
   * Same micro-mode default as APPSERVER_T24_DS_NAME, but not tenant-compliant, so it appears only
   * in the general production map.
   */
  APPSERVER_CONFIGURATION_DS_NAME("temn.tafj.appserver.configuration.datasource", "java:comp/env/jdbc/t24DataSource",Category.APPSERVER, true) {
      {
        contextualDefaultProperty = new HashMap<>();
        contextualDefaultProperty.put("tafj.microee", "java:/jdbc/t24DS"); 
      }
  },
  
  // Authentication
  APPSERVER_AUTHENTICATION_TENANT_ROLE("temn.tafj.appserver.tenant.authentication.role", "TAFJAdmin",Category.APPSERVER, true) {
    {
      tenantCompliant = true;
    }
  }, 
 
  // JMS
  APPSERVER_QUEUE_CONNECTION_FACTORY("temn.tafj.appserver.queue.connectionfactory", "java:comp/env/jms/TAFJQueueConnectionFactory",Category.APPSERVER) {
    {
      // This constant is non-production, so its micro-mode default is reached only through direct
      // getDefaultValue calls, never through the production maps.
      contextualDefaultProperty = new HashMap<>();
      contextualDefaultProperty.put("tafj.microee", "java:/RemoteConnectionFactory");
    }
  },
  APPSERVER_TOPIC_CONNECTION_FACTORY("temn.tafj.appserver.topic.connectionfactory", "java:comp/env/jms/TopicConnectionFactory",Category.APPSERVER) {
    {
      contextualDefaultProperty = new HashMap<>();
      // Both connection factory constants map to the same micro-mode name.
      contextualDefaultProperty.put("tafj.microee", "java:/RemoteConnectionFactory");
    }
  },
  APPSERVER_QUEUE_EXEC("temn.tafj.appserver.queue.exec", "java:comp/env/jms/t24EXECQueue",Category.APPSERVER) {
    {
      contextualDefaultProperty = new HashMap<>();
      // In micro mode the default becomes "java:/queue/t24EXECQueue".
      contextualDefaultProperty.put("tafj.microee", "java:/queue/t24EXECQueue");
    }
  },
  APPSERVER_TOPIC_MANAGEMENT("temn.tafj.appserver.topic.management", "java:comp/env/jms/t24ManagementTopic",Category.APPSERVER) {
    {
      contextualDefaultProperty = new HashMap<>();
      // In micro mode the default becomes "java:/topic/t24ManagementTopic".
      contextualDefaultProperty.put("tafj.microee", "java:/topic/t24ManagementTopic");
    }
  },
  
  /**
   * No constant body and no micro-mode map, so its default is identical in every mode.
   */
  APPSERVER_TOPIC_TEC("temn.tafj.appserver.topic.tec", "java:comp/env/jms/tecEventsTopic",Category.APPSERVER),
  
  // Multi Thread
  APPSERVER_MANAGED_EXECUTOR("temn.tafj.appserver.managed.executor", "java:comp/DefaultManagedScheduledExecutorService",Category.APPSERVER),

  // Warmup services
  APPSERVER_START_TSA("temn.tafj.appserver.start.tsa",Category.APPSERVER, true),
  /**
   * Production properties with no default.
   */
  APPSERVER_EJB_WARMUP("temn.tafj.appserver.ejb.warmup",Category.APPSERVER, true),
  APPSERVER_MODE("temn.tafj.appserver.mode", "false",Category.APPSERVER),

  // This block records the default properties for server management.xml
  APPSERVER_MANAGEMENT_logoffBatchSessionOnDestroy("logoffBatchSessionOnDestroy", "true",Category.APPSERVER),
  /**
   * These keys are bare names without a dotted prefix; getPropDefForKey matches exact strings, so
   * a lookup must use the bare name.
   */
  APPSERVER_MANAGEMENT_logoffOnLineSessionOnDestroy("logoffOnLineSessionOnDestroy", "false",Category.APPSERVER),
  APPSERVER_MANAGEMENT_shutdownIdleOnLineSession("shutdownIdleOnLineSession", "true",Category.APPSERVER),
  APPSERVER_MANAGEMENT_idleOnLineSessionThreshold("idleOnLineSessionThreshold", "3600",Category.APPSERVER),
  APPSERVER_MANAGEMENT_ejbWarmup("ejbWarmup",Category.APPSERVER),
  APPSERVER_MANAGEMENT_tsaStart("tsaStart",Category.APPSERVER),
  APPSERVER_MANAGEMENT_synchronousWarmup("synchronousWarmup", "false",Category.APPSERVER),
  APPSERVER_MANAGEMENT_managedWarmup("managedWarmup", "false",Category.APPSERVER),
  APPSERVER_MANAGEMENT_warmupTimeout("warmupTimeout", "60",Category.APPSERVER),
  APPSERVER_MANAGEMENT_warmupDelay("warmupDelay", "0",Category.APPSERVER),
  APPSERVER_MANAGEMENT_synchronousTsaStartup("synchronousTsaStartup", "false",Category.APPSERVER),
  APPSERVER_MANAGEMENT_managedTsaStartup("managedTsaStartup", "false",Category.APPSERVER),
  APPSERVER_MANAGEMENT_tsaStartupTimeout("tsaStartupTimeout", "20",Category.APPSERVER),
  APPSERVER_MANAGEMENT_tsaStartupDelay("tsaStartupDelay", "0",Category.APPSERVER),
  APPSERVER_MANAGEMENT_serverRegistration("serverRegistration", "false",Category.APPSERVER),
  APPSERVER_MANAGEMENT_registrationFrequency("registrationFrequency", "10",Category.APPSERVER),
  APPSERVER_MANAGEMENT_registrationExpiration("registrationExpiration", "12",Category.APPSERVER),

  // This block records the default properties for server channel.xml
  APPSERVER_CHANNEL_disableTsr("disableTsr", "true",Category.APPSERVER),
  /**
   * Channel defaults follow the same bare-key pattern and are all non-production.
   */
  APPSERVER_CHANNEL_rollbackContainerOnInitError("rollbackContainerOnInitError", "true",Category.APPSERVER),
  APPSERVER_CHANNEL_ofsTimeoutMessage("ofsTimeoutMessage",Category.APPSERVER),
  APPSERVER_CHANNEL_ofsErrorMessage("ofsErrorMessage",Category.APPSERVER),
  APPSERVER_CHANNEL_overrideErrorMessage("overrideErrorMessage", "false",Category.APPSERVER),
  APPSERVER_CHANNEL_ofsTimeout("ofsTimeout", "0",Category.APPSERVER),
  APPSERVER_CHANNEL_ofsSource("ofsSource",Category.APPSERVER),
  APPSERVER_CHANNEL_requestType("requestType",Category.APPSERVER),
  APPSERVER_CHANNEL_isJTA("isJTA", "false",Category.APPSERVER),
  APPSERVER_CHANNEL_jtaTimeout("jtaTimeout", "0",Category.APPSERVER),
  APPSERVER_CHANNEL_jtaEBManaged("jtaEBManaged", "false",Category.APPSERVER),
  APPSERVER_CHANNEL_warmupKeepConnection("warmupKeepConnection", "false",Category.APPSERVER),
  APPSERVER_CHANNEL_releaseLockDiffered("releaseLockDiffered", "false",Category.APPSERVER),
  APPSERVER_CHANNEL_retryOnStop("retryOnStop", "3",Category.APPSERVER),
  /**
   * A negative default "-1" is stored as text like the rest.
   */
  APPSERVER_CHANNEL_resetThreshold("resetThreshold", "-1",Category.APPSERVER),
  APPSERVER_CHANNEL_idleDetection("idleDetection", "true",Category.APPSERVER),
  APPSERVER_CHANNEL_maxJmsRedeliveryAttempt("maxJmsRedeliveryAttempt", "0",Category.APPSERVER),
  APPSERVER_CHANNEL_trunTimeout("trunTimeout", "0",Category.APPSERVER),
  APPSERVER_CHANNEL_allowedCommand("allowedCommand",Category.APPSERVER),
  APPSERVER_CHANNEL_callAtProcessing("callAtProcessing", "false",Category.APPSERVER),
  APPSERVER_CHANNEL_responseDeliveryMode("responseDeliveryMode", "1",Category.APPSERVER),
  APPSERVER_CHANNEL_sendToJmsReplyTo("sendToJmsReplyTo", "false",Category.APPSERVER),
  APPSERVER_CHANNEL_messageIdAsCorrelationID("messageIdAsCorrelationID", "false",Category.APPSERVER),
  APPSERVER_CHANNEL_ignoreRedeliveredMessage("ignoreRedeliveredMessage", "true",Category.APPSERVER),
  APPSERVER_CHANNEL_recoverFromJmsFailure("recoverFromJmsFailure", "true",Category.APPSERVER),
  APPSERVER_CHANNEL_sendRedeliveredMessageResponse("sendRedeliveredMessageResponse", "true",Category.APPSERVER),
  APPSERVER_CHANNEL_responseTimeToLive("responseTimeToLive", "0",Category.APPSERVER),
  APPSERVER_CHANNEL_responsePriority("responsePriority", "4",Category.APPSERVER),
  APPSERVER_CHANNEL_useRequestPriority("useRequestPriority", "false",Category.APPSERVER),
  APPSERVER_CHANNEL_rollbackRequestOnStop("rollbackRequestOnStop", "false",Category.APPSERVER),
  APPSERVER_CHANNEL_overrideThreadName("overrideThreadName", "false",Category.APPSERVER),
  APPSERVER_CHANNEL_skipResponse("skipResponse", "false",Category.APPSERVER),
  APPSERVER_CHANNEL_defaultPrincipal("defaultPrincipal",Category.APPSERVER),
  APPSERVER_CHANNEL_defaultFormatter("defaultFormatter",Category.APPSERVER),
  APPSERVER_CHANNEL_rollbackRequestOnCommitError("rollbackRequestOnCommitError", "false",Category.APPSERVER),
  
  // This block records the default properties for server phantom.xml
  APPSERVER_PHANTOM_phantomSelector("phantomSelector",Category.APPSERVER),

  // Tenant properties
  TENANT_ID("temn.tafj.tenant.id",true) {
    {
      // Immutable and tenant-specific: excluded from getProductionPropDef, included in
      // getTenantProductionPropDef, and isImmutable returns true.
      immutable = true;
      tenantSpecific = true;
    }
  },
  TENANT_NAME("temn.tafj.tenant.name", true) {
    {
      // Tenant-specific only, so it belongs to the tenant production set and not to the general
      // one.
      tenantSpecific = true;
    }
  },
  TENANT_DESCRIPTION("temn.tafj.tenant.description", true) {
    {
      tenantSpecific = true;
    }
  },
  TENANT_STATUS("temn.tafj.tenant.status.enabled", "false", true) {
    {
      // The status default "false" is what the tenant production map holds for this key.
      tenantSpecific = true;
    }
  },

   //Data encryption
  DECRYPT_KEY_LOC("temn.tafj.db.password.encrypt.key.location", "", true);

  /**
   * Set once by every constructor and checked non-null there; it is the sole value compared in
   * getPropDefForKey.
   */
  private final String key;
  /**
   * Constructors that take no default leave this empty string, so getDefaultValue never starts
   * from null.
   */
  protected String defaultValue = "";
  /**
   * No constant sets this, so getDescription returns null for all of them.
   */
  protected String description = null;
  /**
   * Category used when the constructor takes no category argument.
   */
  protected Category category = Category.RUNTIME;
  protected boolean production = false;
  /**
   * No constant sets this, so isEncrypted returns false for every constant.
   */
  protected boolean encrypted = false;
  /**
   * Set only in constant bodies; TENANT_ID is the only constant that sets it.
   */
  protected boolean immutable;
  /**
   * Set by the three-argument boolean constructor, by constant bodies, or later through
   * setInternal.
   */
  protected boolean internal;
  /**
   * Private and never assigned, so isDeprecated always returns false.
   */
  private boolean deprecated;
  /**
   * Only read by the static filters; there is no getter for it.
   */
  protected boolean tenantSpecific;
  /**
   * Like tenantSpecific, only the static filters read it, to admit a property into the tenant
   * production set.
   */
  protected boolean tenantCompliant;
  /**
   * Null unless a constant body creates it; only the "tafj.microee" key is read.
   */
  protected Map<String, String> contextualDefaultProperty;

  /**
   * To create a simple property with no default value and production status
   * 
   * @param theKey The property key
   */
  private TAFJPropertyDefinition(String theKey) {
    // A null key throws NullPointerException while the enum class initializes, so the whole enum
    // would fail to load, not just this constant.
    Objects.requireNonNull(theKey);
    this.key = theKey;
  }

  /**
   * To create a simple property with default value and no production status
   * 
   * @param theKey The property key
   * @param theDefaultValue The default value for the property
   */
  private TAFJPropertyDefinition(String theKey, String theDefaultValue) {
    Objects.requireNonNull(theKey);
    Objects.requireNonNull(theDefaultValue);
    this.key = theKey;
    // Production stays false and category RUNTIME, the field defaults.
    this.defaultValue = theDefaultValue;
  }

  /**
   * To create a category property with no default value
   * 
   * @param theKey The property key
   * @param theCategory The name of the category for the property
   */
  private TAFJPropertyDefinition(String theKey, Category theCategory) {
    Objects.requireNonNull(theKey);
    Objects.requireNonNull(theCategory);
    this.key = theKey;
    // The default stays the empty string from the field initializer.
    this.category = theCategory;
  }

  /**
   * To create a category property with default value
   * 
   * @param theKey The property key
   * @param theDefaultValue The default value for the property
   * @param theCategory The name of the category for the property
   */
  private TAFJPropertyDefinition(String theKey, String theDefaultValue, Category theCategory) {
    Objects.requireNonNull(theKey);
    Objects.requireNonNull(theDefaultValue);
    Objects.requireNonNull(theCategory);
    this.key = theKey;
    this.defaultValue = theDefaultValue;
    // Production remains false, so these properties never enter the production maps.
    this.category = theCategory;
  }

  /**
   * To create a property with production status and no category
   * 
   * @param theKey The property key
   * @param theProduction true if production
   */
  private TAFJPropertyDefinition(String theKey, boolean theProduction) {
    Objects.requireNonNull(theKey);
    this.key = theKey;
    // Category stays RUNTIME and the default stays empty.
    this.production = theProduction;
  }

  /**
   * To create a property with production status and no category
   * 
   * @param theKey The property key
   * @param theProduction true if product status is true
   * @param theInternal true if internal status is true
   */
  private TAFJPropertyDefinition(String theKey, boolean theProduction, boolean theInternal) {
    Objects.requireNonNull(theKey);
    this.key = theKey;
    this.production = theProduction;
    // Both flags come from arguments; category and default keep their field values.
    this.internal = theInternal;
  }

  /**
   * To create a property with category and production status
   * 
   * @param theKey The property key
   * @param theCategory The name of the category for the property
   * @param theProduction true or false
   */
  private TAFJPropertyDefinition(String theKey, Category theCategory, boolean theProduction) {
    Objects.requireNonNull(theKey);
    Objects.requireNonNull(theCategory);
    this.key = theKey;
    this.category = theCategory;
    // The default remains empty, so such a production property maps to an empty string.
    this.production = theProduction;
  }

  /**
   * To create a property with default value and production status
   * 
   * @param theKey The property key
   * @param theDefaultValue The default value for the property
   * @param theProduction Production status
   */
  private TAFJPropertyDefinition(String theKey, String theDefaultValue, boolean theProduction) {
    Objects.requireNonNull(theKey);
    Objects.requireNonNull(theDefaultValue);
    this.key = theKey;
    this.defaultValue = theDefaultValue;
    // Category stays RUNTIME while production is set.
    this.production = theProduction;
  }

  /**
   * To create a property with a given category, default value and production status
   * 
   * @param theKey The property key
   * @param theDefaultValue The default value for the property
   * @param theCategory The name of the category for the property
   * @param theProduction Production status
   */
  private TAFJPropertyDefinition(String theKey, String theDefaultValue, Category theCategory, boolean theProduction) {
    Objects.requireNonNull(theKey);
    Objects.requireNonNull(theDefaultValue);
    Objects.requireNonNull(theCategory);
    this.key = theKey;
    this.defaultValue = theDefaultValue;
    this.category = theCategory;
    // The only constructor that sets key, default, category and production all at once.
    this.production = theProduction;
  }

  /**
   * Returns the key stored at construction; it never changes afterwards.
   */
  @Override
  public String getKey() {
    return this.key;
  }

  /**
   * Returns null for every constant, as no constant assigns a description.
   */
  @Override
  public String getDescription() {
    return this.description;
  }

  /**
   * Falls back to RUNTIME when the constructor took no category.
   */
  @Override
  public Category getCategory() {
    return category;
  }

  /**
   * True only for TENANT_ID among the constants here.
   */
  @Override
  public boolean isImmutable() {
    return this.immutable;
  }

  /**
   * Reflects constructor arguments, constant bodies and any earlier setInternal call.
   */
  @Override
  public boolean isInternal() {
    return this.internal;
  }

  /**
   * Drives both production filters below.
   */
  @Override
  public boolean isProduction() {
    return this.production;
  }

  /**
   * The mode check runs on each call, so the result can differ between calls if micro mode
   * changes.
   */
  @Override
  public String getDefaultValue() {
    // The null check comes first, so constants without a contextual map skip the factory call
    // entirely.
    if(contextualDefaultProperty != null && TAFJConfigurationFactory.isMicroEE()
        && contextualDefaultProperty.containsKey("tafj.microee")) {
      // Returns the micro-mode value in place of the ordinary default, for example
      // "java:/RemoteConnectionFactory" for both connection factory constants.
      return contextualDefaultProperty.get("tafj.microee");
    }
    // Without a micro-mode entry, or outside micro mode, the stored default is returned.
    return this.defaultValue;
  }

  /**
   * False for every constant, since none sets the flag.
   */
  @Override
  public boolean isEncrypted() {
    return encrypted;
  }

  /**
   * Always false; the field is private and unassigned.
   */
  @Override
  public boolean isDeprecated() {
    return deprecated;
  }

  /**
   * To be used when internal flag to be set not possible during initialisation
   */
  public TAFJPropertyDefinition setInternal() {
    // This mutates the shared enum singleton, so the change is seen by every caller, including
    // isInternalProperty and later filtering, for as long as the enum stays loaded; nothing here
    // resets it.
    this.internal = true;
    // Returning this lets a caller set the flag and keep using the constant in one expression.
    return this;
  }

  /**
   * To get property definition instance from the related property key. If key is not existing in
   * the definition list, return null.
   * 
   * @param theKey property key
   * @return TAFJPropertyDefinition instance
   */
  public static TAFJPropertyDefinition getPropDefForKey(String theKey) {
    // values() returns a fresh copy of the constants each call, so this is a linear scan over all
    // of them in declaration order.
    for (TAFJPropertyDefinition p : values()) {
      // Comparison is exact and case-sensitive; a null key matches nothing, since equals(null) is
      // false, so the method returns null without throwing.
      if (p.getKey().equals(theKey))
        return p;
    }

    return null;
  }

  /**
   * Stream of all production properties that are not tenant specific.
   * 
   * @return production property stream
   */
  public static Stream<TAFJPropertyDefinition> getProductionPropDef() {
    // Tenant-compliant constants pass this filter because only tenantSpecific is excluded; for
    // example RUNTIME_CURRENT_DIR passes, while TENANT_ID and TENANT_NAME are dropped.
    return Arrays.asList(values()).stream().filter(p -> p.isProduction() && !p.tenantSpecific);
  }

  /**
   * @return a map with key:default value pairs of the production property definitions
   */
  public static Map<String, String> getProductionPropKeyAndDefault() {
    // Collectors.toMap throws on a duplicate key or a null value, so each production key must be
    // unique and each default non-null; micro-mode defaults apply if the mode is on when this
    // runs.
    return getProductionPropDef().collect(Collectors.toMap(TAFJPropertyDefinition::getKey, TAFJPropertyDefinition::getDefaultValue));
  }

  /**
   * Admits production properties that are tenant-specific or tenant-compliant, such as TENANT_ID,
   * RUNTIME_TIMEZONE and APPSERVER_T24_DS_NAME.
   */
  public static Stream<TAFJPropertyDefinition> getTenantProductionPropDef() {
    // Because tenant-compliant constants are not excluded from the general stream, those keys
    // occur in both streams, while tenant-specific ones occur only here.
    return Arrays.asList(values()).stream()
        .filter(p -> p.isProduction() && (p.tenantSpecific || p.tenantCompliant));
  }

  public static Map<String, String> getTenantProductionPropKeyAndDefault() {
    // Same toMap rules as the general map: unique keys and non-null defaults, with no ordering
    // guaranteed.
    return getTenantProductionPropDef().collect(Collectors.toMap(TAFJPropertyDefinition::getKey, TAFJPropertyDefinition::getDefaultValue));
  }

  /**
   * Query TAFJPropertyDefinition for internal or external presence.
   *
   * @param propName property name
   * @return true if the property is defined and internal, false otherwise
   */
  public static boolean isInternalProperty(String propName) {
    // Reuses the exact-key scan, so bare keys such as "warmupTimeout" must be passed as they are
    // declared.
    TAFJPropertyDefinition pd = getPropDefForKey(propName);
    // An unknown key yields false instead of throwing.
    return (pd != null) && pd.isInternal();
  }
}

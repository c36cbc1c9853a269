/*
 * Holds the configuration property keys for the JDBC database layer, each followed by a DEFAULT_
 * constant that carries the value paired with it. Most keys and defaults are literals written
 * here. A few pairs are copied from TAFJPropertyDefinition entries through getKey() and
 * getDefaultValue(), so their values come from that central definition. No behaviour lives here,
 * and defaults typed as String, boolean or int keep whatever form the declaring line gives them.
 */
package com.fendenor.tafj.common.constants.keys;

import com.fendenor.tafj.configuration.TAFJPropertyDefinition;

/**
 * Interface fields are implicitly public, static and final, so the explicit modifiers change
 * nothing. Java copies fields set from a literal into every class that reads them, so changing
 * such a value means recompiling those classes. Fields set by a method call or to null are not
 * constant expressions and are read when this interface is initialised.
 */
public interface ConstantsKeyDatabase {

    /**
     * Key strings are the exact property names used by any lookup through these constants, so
     * editing the text of a key points that lookup at a different property, while the constant's
     * Java name stays the same.
     */
    public static final String   KEY_PROP_JDBC_URL                           = "temn.tafj.jdbc.url";
    public static final String   DEFAULT_JDBC_URL                            = "";

    /**
     * The key is a String property name but its default is a primitive boolean, so a configured
     * text value has to be parsed before it can stand in for or be compared with this default.
     */
    public static final String   KEY_PROP_FAIL_IMMEDIATE_ON_DB_ERROR         = "temn.tafj.jdbc.fail.immediate.on.db.error";
    public static final boolean  DEFAULT_PROP_FAIL_IMMEDIATE_ON_DB_ERROR     = true;
    public static final String   KEY_PROP_JDBC_DRIVER                        = "temn.tafj.jdbc.driver";
    public static final String   DEFAULT_JDBC_DRIVER                         = "";

    // User name
    public static final String   KEY_PROP_JDBC_USERNAME                      = "temn.tafj.jdbc.username";
    public static final String   DEFAULT_JDBC_USERNAME                       = "";

    // Password (clear text)
    public static final String   KEY_PROP_JDBC_PASSWORD                      = "temn.tafj.jdbc.password";
    public static final String   DEFAULT_JDBC_PASSWORD                       = "";

    // common
    public static final String   KEY_PROP_INDEX_TABLESPACE                   = "temn.tafj.jdbc.index.tablespace.name";
    /**
     * Unlike the connection settings above, which default to empty strings, the index tablespace
     * defaults to a fixed name.
     */
    public static final String   DEFAULT_INDEX_TABLESPACE                    = "T24INDEX";

    public static final String   KEY_PROP_JDBC_API_URL                       = "temn.tafj.jdbc.api.url";
    // URL for DB API (JBASE VOC file)
    public static final String   DEFAULT_JDBC_API_URL                        = "";

    // Username (for accessing JBASE VOC file)
    public static final String   KEY_PROP_JDBC_API_USERNAME                  = "temn.tafj.jdbc.api.username";
    public static final String   DEFAULT_JDBC_API_USERNAME                   = "";

    public static final String   KEY_PROP_JDBC_API_PASSWORD                  = "temn.tafj.jdbc.api.password";
    public static final String   DEFAULT_JDBC_API_PASSWORD                   = "";

    /**
     * The read-only settings from here to the database links each use a single String key under
     * the temn.tafj.jdbc.ro prefix, with String defaults.
     */
    public static final String   KEY_PROP_JDBC_RO_URLS                       = "temn.tafj.jdbc.ro.urls";
    public static final String   DEFAULT_JDBC_RO_URLS                        = "";

    public static final String   KEY_PROP_JDBC_RO_DRIVERS                    = "temn.tafj.jdbc.ro.drivers";
    public static final String   DEFAULT_JDBC_RO_DRIVERS                     = "";

    public static final String   KEY_PROP_JDBC_RO_USERNAMES                  = "temn.tafj.jdbc.ro.usernames";
    public static final String   DEFAULT_JDBC_RO_USERNAMES                   = "";

    public static final String   KEY_PROP_JDBC_RO_PASSWORDS                  = "temn.tafj.jdbc.ro.passwords";
    public static final String   DEFAULT_JDBC_RO_PASSWORDS                   = "";

    public static final String   KEY_PROP_JDBC_RO_DS_NAMES                   = "temn.tafj.jdbc.ro.dataSourceNames";
    public static final String   DEFAULT_JDBC_RO_DS_NAMES                    = "";

    public static final String KEY_PROP_JDBC_RO_DB_LINKS = "temn.tafj.jdbc.ro.dataBaseLinks";
    public static final String DEFAULT_JDBC_RO_DB_LINKS  = "";

    // Validity test timeout JDBC 4
    public static final String   KEY_PROP_VALIDITY_TIMEOUT                   = "temn.tafj.jdbc.conn.validity.timeout";
    /**
     * The validity timeout default is the String "0", not an int, so it must be converted before
     * numeric use, unlike the int defaults in the DB2 and unique id groups further down.
     */
    public static final String   DEFAULT_VALIDITY_TIMEOUT                    = "0";

    // Set true to use binary xml for the export cat files
    public static final String   KEY_PROP_USE_XML_BINARY                     = "temn.tafj.jdbc.oracle.use.xml.binary";
    public static final boolean  DEFAULT_USE_XML_BINARY                      = false;

    // Use sql xml result set for fetching xml objects instead of oracle xml objects
    public static final String   KEY_PROP_USE_SQLXML_RESULTSET               = "temn.tafj.jdbc.use.sqlxml.resultset";
    public static final boolean  DEFAULT_USE_SQLXML_RESULTSET                = true;

    // Flag to pick export file to store in compressed binary formate
    public static final String   KEY_PROP_USE_PICKLE_XML_BINARY              = "temn.tafj.jdbc.oracle.use.pickle.xml.binary";
    public static final boolean  DEFAULT_USE_PICKLE_XML_BINARY               = false;

    // Flag to set true to fetch xml data with CLOB type instead of fetching as XMLType.
    public static final String   KEY_PROP_FETCH_XMLTYPE_WITH_CLOB            = "temn.tafj.jdbc.oracle.xml.fetchwithclob";
    public static final boolean  DEFAULT_FETCH_XMLTYPE_WITH_CLOB             = false;

    // Flag to use MERGE statement for writing records
    public static final String   KEY_PROP_USE_MERGE_FOR_WRITE                = "temn.tafj.jdbc.write.use.merge";
    public static final boolean  DEFAULT_USE_MERGE_FOR_WRITE                 = false;

    // Flag to use MERGE statement for writing records with no XML
    public static final String   KEY_PROP_USE_MERGE_FOR_WRITE_NO_XML         = "temn.tafj.jdbc.write.use.merge.no.xml";
    public static final boolean  DEFAULT_USE_MERGE_FOR_WRITE_NO_XML          = false;

    // Flag to use SAVEPOINT
    public static final String   KEY_PROP_USE_SAVEPOINT                      = "temn.tafj.jdbc.use.savepoint";
    public static final boolean  DEFAULT_USE_SAVEPOINT                       = false;

    // Flag to set strategy for transaction isolation level (repeatable read, dirty read etc.)
    public static final String   KEY_PROP_JDBC_TRANSACTION_ISOLATION         = "temn.tafj.jdbc.transaction.isolation.level";
    /**
     * Like the validity timeout, the isolation level default is held as the String "2" rather than
     * an int, so it needs parsing before any numeric use.
     */
    public static final String   DEFAULT_JDBC_TRANSACTION_ISOLATION          = "2";

    /**
     * This key and its default are taken from the JDBC_USE_PS_JSON_ORACLE_FIX definition. Because
     * both are method results, they are evaluated when this interface is initialised, and
     * TAFJPropertyDefinition must be loadable at that moment.
     */
    public static final String   KEY_PROP_USE_PS_JSON_ORACLE_FIX             = TAFJPropertyDefinition.JDBC_USE_PS_JSON_ORACLE_FIX.getKey();
    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case and false for anything
     * else, including null. A definition default of "yes" or "1" would therefore turn into false
     * here.
     */
    public static final boolean  DEFAULT_USE_PS_JSON_ORACLE_FIX              = Boolean.parseBoolean(TAFJPropertyDefinition.JDBC_USE_PS_JSON_ORACLE_FIX
            .getDefaultValue());

    // Commit mode
    public static final String   KEY_PROP_JDBC_COMMIT_WRITE                  = "temn.tafj.jdbc.commit.mode";
    /**
     * The three commit settings (mode, wait, logging) default to null rather than an empty string,
     * so any code using these defaults has to handle null before calling methods on them.
     */
    public static final String   DEFAULT_JDBC_COMMIT_WRITE                   = null;

    // Commit wait
    public static final String   KEY_PROP_JDBC_COMMIT_WAIT                   = "temn.tafj.jdbc.commit.wait";
    public static final String   DEFAULT_JDBC_COMMIT_WAIT                    = null;

    // Commit logging
    public static final String   KEY_PROP_JDBC_COMMIT_LOGGING                = "temn.tafj.jdbc.commit.logging";
    public static final String   DEFAULT_JDBC_COMMIT_LOGGING                 = null;

    public static final String   KEY_PROP_JDBC_UTF8                          = "temn.tafj.jdbc.jbase.utf8";
    public static final boolean  DEFAULT_JDBC_UTF8                           = true;

    /******************************************************************************************************************
        DB2 z/Os database section
     ******************************************************************************************************************/

    public static final String   KEY_PROP_MODE_DB2_ZOS                      = "temn.tafj.jdbc.db2.zos.mode";
    /**
     * The DB2 z/OS group pairs a boolean switch, defaulting to false, with a page size and names
     * for database, tablespace, storage group, buffer pool and tablespace properties.
     */
    public static final boolean  DEFAULT_MODE_DB2_ZOS                       = false;

    public static final String   KEY_PROP_DB2_PAGESIZE                      = "temn.tafj.jdbc.db2.page.size";
    /**
     * The page size is the only int in the DB2 group; its key is still a String property name, so
     * a configured value must be parsed into an int to replace this default.
     */
    public static final int      DEFAULT_DB2_PAGESIZE                       = 32704;

    public static final String   KEY_PROP_DB2_ZOS_DEFAULT_DB                = "temn.tafj.jdbc.db2.zos.default.db";
    /**
     * The database, tablespace, storage group and buffer pool defaults are literal identifiers,
     * while the tablespace properties default just below is an empty string.
     */
    public static final String   DEFAULT_DB2_ZOS_DEFAULT_DB                 = "T24DB999";

    public static final String   KEY_PROP_DB2_ZOS_DEFAULT_TABLESPACE        = "temn.tafj.jdbc.db2.zos.default.tablespace";
    public static final String   DEFAULT_DB2_ZOS_DEFAULT_TABLESPACE         = "T24TS999";

    public static final String   KEY_PROP_DB2_ZOS_DEFAULT_STOGROUP          = "temn.tafj.jdbc.db2.zos.default.stogroup";
    public static final String   DEFAULT_DB2_ZOS_DEFAULT_STOGROUP           = "T24STORE";

    public static final String   KEY_PROP_DB2_ZOS_DEFAULT_BUFFERPOOL        = "temn.tafj.jdbc.db2.zos.default.bufferpool";
    public static final String   DEFAULT_DB2_ZOS_DEFAULT_BUFFERPOOL         = "BP32K2";

    public static final String   KEY_PROP_DB2_ZOS_DEFAULT_TABLESPACE_PROPS  = "temn.tafj.jdbc.db2.zos.default.tablespace.props";
    public static final String   DEFAULT_DB2_ZOS_DEFAULT_TABLESPACE_PROPS   = "";

    /******************************************************************************************************************
        Default data types
     ******************************************************************************************************************/

    public static final String   KEY_PROP_DEFAULT_DICT_TYPE                 = "temn.tafj.jdbc.default.dict.type";
    public static final String   DEFAULT_DICT_TYPE                          = "CLOB";

    // Table type - CLOB or XML
    public static final String   KEY_PROP_DEFAULT_TABLE_TYPE                = "temn.tafj.jdbc.default.table.type";
    /**
     * The table type default is null instead of a type name like the CLOB default of the dict type
     * just above, so any use of it must allow for null.
     */
    public static final String   DEFAULT_TABLE_TYPE                         = null;

    /**
     * The SQL replace and replacement settings both default to null, so neither has a value unless
     * one is configured.
     */
    public static final String   KEY_PROP_DATABASE_SQL_REPLACE              = "temn.tafj.database.sql.replace";
    public static final String   DEFAULT_DATABASE_SQL_REPLACE               = null;

    public static final String   KEY_PROP_DATABASE_SQL_REPLACEMENT          = "temn.tafj.database.sql.replacement";
    public static final String   DEFAULT_DATABASE_SQL_REPLACEMENT           = null;

    /**
     * The key text and constant names spell the word as "seperator"; any reference must use that
     * exact spelling.
     */
    public static final String   KEY_PROP_DATABASE_CHECK_SEPERATOR          = "temn.tafj.jdbc.check.db.seperator";
    public static final boolean  DEFAULT_DATABASE_CHECK_SEPERATOR           = true;

    // prefix view name
    public static final String   KEY_PROP_JDBC_DEFAULT_PREFIX_VIEW_NAME     = "temn.tafj.jdbc.default.prefix.view.name";
    public static final String   DEFAULT_JDBC_DEFAULT_PREFIX_VIEW_NAME      = "V_";

    // prefix join view name
    public static final String   KEY_PROP_JDBC_DEFAULT_PREFIX_JOINVIEW_NAME = "temn.tafj.jdbc.default.prefix.join.view.name";
    public static final String   DEFAULT_JDBC_DEFAULT_PREFIX_JOINVIEW_NAME  = "JV_";

    // Auto creating tables/alter data types
    public static final String   KEY_PROP_MC_AUTO_CREATE_TABLES             = "temn.tafj.jdbc.mc.auto.create.tables";
    /**
     * Auto table creation and the two auto alter settings that follow all default to false.
     */
    public static final boolean  DEFAULT_MC_AUTO_CREATE_TABLES              = false;

    public static final String   KEY_PROP_MC_AUTO_ALTER_DATATYPE            = "temn.tafj.jdbc.mc.auto.alter.datatype";
    public static final boolean  DEFAULT_MC_AUTO_ALTER_DATATYPE             = false;
    public static final String   KEY_PROP_MC_AUTO_ALTER_LENGTH              = "temn.tafj.jdbc.mc.auto.alter.length";
    public static final boolean  DEFAULT_MC_AUTO_ALTER_LENGTH               = false;

    /**
     * The encryption key location is another null default, so code reading it must allow for null.
     */
    public static final String   KEY_PROP_DB_ENRYPT_KEY_LOC                 = "temn.tafj.db.password.encrypt.key.location";
    public static final String   DEFAULT_DB_ENRYPT_KEY_LOC                  = null;

    // Set this parameter only when the users want to use delete command instead of truncate command for clearfile in full pool DB
    // users must use either delete or truncate
    public static final String   KEY_PROP_DB_USE_TRUNCATE_FOR_CLEARFILE     = "temn.tafj.db.use.truncate.for.clearfile";
    /**
     * The default of true selects truncate, and setting the property to false is the route to
     * delete.
     */
    public static final boolean  DEFAULT_DB_USE_TRUNCATE_FOR_CLEARFILE      = true;

    // Sequence name for unique Id
    public static final String   KEY_PROP_UNIQUE_ID_SEQ_NAME                = "temn.tafj.jdbc.unique.id.seq.name.port";
    /**
     * The default constant ends in SEQ_NAM while its key constant ends in SEQ_NAME, and the key
     * text ends in ".port"; each must be referenced exactly as written.
     */
    public static final String   DEFAULT_UNIQUE_ID_SEQ_NAM                  = "SEQ_UNIQUE_ID";

    // The maximum value for the Unique Id generation.
    public static final String   KEY_PROP_UNIQUE_ID_MAX_VALUE               = "temn.tafj.jdbc.unique.id.max.value";
    /**
     * 2147483647 is Integer.MAX_VALUE, the largest int. Int arithmetic that passes it wraps
     * around: 2147483647 plus the default increment of 10 gives -2147483639 as an int.
     */
    public static final int      DEFAULT_UNIQUE_ID_MAX_VALUE                = 2147483647;

    public static final String   KEY_PROP_UPDATE_T24_METRICS                = "temn.tafj.jdbc.update.t24.metrics";
    /**
     * The metrics update setting defaults to false.
     */
    public static final boolean  DEFAULT_UPDATE_T24_METRICS                 = false;

    // The increment by value for Unique Id generation.
    public static final String   KEY_PROP_UNIQUE_ID_INCREMENT_VALUE         = "temn.tafj.jdbc.unique.id.increment.value";
    /**
     * The increment and the base value below are also plain ints, 10 and 31, with no parsing
     * needed for the defaults themselves.
     */
    public static final int      DEFAULT_UNIQUE_ID_INCREMENT_VALUE          = 10;

    // The base value for Unique Id generation.
    public static final String   KEY_PROP_UNIQUE_ID_BASE_VALUE              = "temn.tafj.jdbc.unique.id.base.value";
    public static final int      DEFAULT_UNIQUE_ID_BASE_VALUE               = 31;

    // ROWNUM change.
    public static final String   KEY_PROP_USE_ROWNUM_FOR_SAMPLE             = "temn.tafj.jdbc.use.rownum.for.sample.query";
    /**
     * The two ROWNUM settings default in opposite directions: use for sample queries is true, use
     * at end is false.
     */
    public static final boolean  DEFAULT_USE_ROWNUM_FOR_SAMPLE              = true;

    public static final String   KEY_PROP_USE_ROWNUM_AT_END                 = "temn.tafj.jdbc.use.rownum.at.end";
    public static final boolean  DEFAULT_USE_ROWNUM_AT_END                  = false;

    // Default timeout error codes
    public static final String   KEY_PROP_TIMEOUT_ERROR_CODE_DB2            = "temn.tafj.jdbc.db2.timeout.error.code";
    /**
     * The timeout error code defaults differ in form per database. DB2 uses a signed number,
     * Oracle an ORA- code, and H2 and MSQL full message texts. All are therefore held as Strings
     * rather than ints.
     */
    public static final String   DEFAULT_TIMEOUT_ERROR_CODE_DB2             = "-952";

    public static final String   KEY_PROP_TIMEOUT_ERROR_CODE_ORACLE         = "temn.tafj.jdbc.oracle.timeout.error.code";
    public static final String   DEFAULT_TIMEOUT_ERROR_CODE_ORACLE          = "ORA-01013";

    public static final String   KEY_PROP_TIMEOUT_ERROR_CODE_H2             = "temn.tafj.jdbc.h2.timeout.error.code";
    public static final String   DEFAULT_TIMEOUT_ERROR_CODE_H2              = "Statement was canceled or the session timed out";

    public static final String   KEY_PROP_TIMEOUT_ERROR_CODE_MSQL           = "temn.tafj.jdbc.msql.timeout.error.code";
    public static final String   DEFAULT_TIMEOUT_ERROR_CODE_MSQL            = "The query has timed out.";

    public static final String   KEY_PROP_TIMEOUT_ERROR_CODE_NUODB          = "temn.tafj.jdbc.nuodb.timeout.error.code";
    /**
     * The NuoDB entry is the only timeout default left as an empty string.
     */
    public static final String   DEFAULT_TIMEOUT_ERROR_CODE_NUODB           = "";

    public static final String   KEY_PROP_FORCE_RO_DB_CHECK                 = "temn.tafj.jdbc.force.ro.db.check";
    /**
     * The forced read-only check defaults to true, while the DB2 not-null select just below
     * defaults to false.
     */
    public static final boolean  DEFAULT_FORCE_RO_DB_CHECK                  = true;

    public static final String   KEY_PROP_DB2_SELECT_NOT_NULL               = "temn.tafj.jdbc.db2.select.not.null";
    public static final boolean  DEFAULT_DB2_SELECT_NOT_NULL                = false;

    public static final String   KEY_PROP_ALTER_BACKCOMP_VOC                = "temn.tafj.database.alter.back.compatiable.voc";
    /**
     * The back-compatible VOC alter setting sits under the temn.tafj.database prefix and defaults
     * to true.
     */
    public static final boolean  DEFAULT_ALTER_BACKCOMP_VOC                 = true;

    /** Add REUSE storage in truncate table if UTILITY.ORACLE.RECREATE.TABLE flag set at QUEUE.TABLE.UTILITY record */
    public static final String   KEY_PROP_ORCL_ADD_REUSE_STORAGE            = "temn.tafj.jdbc.add.reuse.storage.for.truncate";
    public static final boolean  DEFAULT_ORCL_ADD_REUSE_STORAGE             = false;

    /** Use Weblogic unrap method to fetch resultset */
    public static final String   KEY_PROP_WEBLOGIC_UNWRAP_RS                = "temn.tafj.jdbc.unwrap.weblogic.rs";
    public static final boolean  DEFAULT_WEBLOGIC_UNWRAP_RS                 = false;

    /**
     * The batch write key and default come from RUNTIME_BATCH_WRITE_DBIMPORT.
     */
    public static final String   KEY_PROP_BATCH_WRITE_ROWS_DBIMPORT         = TAFJPropertyDefinition.RUNTIME_BATCH_WRITE_DBIMPORT.getKey();
    /**
     * Unlike the boolean conversion used for the JSON fix, this default stays the definition's
     * String, so any numeric use must parse it.
     */
    public static final String   DEFAULT_BATCH_WRITE_ROWS_DBIMPORT          = TAFJPropertyDefinition.RUNTIME_BATCH_WRITE_DBIMPORT.getDefaultValue();

    public static final String   KEY_PROP_WEBSHERE_UNWRAP_CONNECTION        = "temn.tafj.jdbc.unwrap.websphere.connection";
    /**
     * The key constant is spelled WEBSHERE while this default is spelled WEBSPHERE; references
     * must use each name as written. This default is true, whereas the WebLogic unwrap default
     * above is false.
     */
    public static final boolean  DEFAULT_WEBSPHERE_UNWRAP_CONNECTION        = true;

    /**
     * The materialized view key comes from the RUNTIME_CREATE_MATERIALIZED_VIEWS definition.
     */
    public static final String   KEY_PROP_CREATE_MATERIALIZED_VIEWS         = TAFJPropertyDefinition.RUNTIME_CREATE_MATERIALIZED_VIEWS.getKey();

    /**
     * This default is kept as the definition's String rather than converted to boolean.
     */
    public static final String   DEFAULT_CREATE_MATERIALIZED_VIEWS          = TAFJPropertyDefinition.RUNTIME_CREATE_MATERIALIZED_VIEWS.getDefaultValue();

    /** The setting determines whether to use the Transact field names in JSON or not */
    public static final String   KEY_PROP_USE_TRANSACT_FIELDNAME_JSON       = TAFJPropertyDefinition.RUNTIME_USE_TRANSACT_FIELDNAME_JSON.getKey();

    /**
     * Like the materialized view default, this stays the definition's String rather than being
     * parsed to a boolean.
     */
    public static final String   DEFAULT_USE_TRANSACT_FIELDNAME_JSON        = TAFJPropertyDefinition.RUNTIME_USE_TRANSACT_FIELDNAME_JSON.getDefaultValue();

    /**
     * The numeric cast key comes from the JDBC_COLUMN_NUMERIC_CAST definition.
     */
    public static final String   KEY_PROP_COLUMN_NUMERIC_CAST               = TAFJPropertyDefinition.JDBC_COLUMN_NUMERIC_CAST.getKey();
    /**
     * This default is likewise the definition's raw String, evaluated when this interface is
     * initialised.
     */
    public static final String   DEFAULT_PROP_COLUMN_NUMERIC_CAST           = TAFJPropertyDefinition.JDBC_COLUMN_NUMERIC_CAST.getDefaultValue();

}

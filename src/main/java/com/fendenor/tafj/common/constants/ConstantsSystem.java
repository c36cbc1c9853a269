/*
 * Collects in one shared interface the runtime's property keys with their defaults, status and
 * flag codes, file name suffixes, separator characters, JDBC driver class names and command help
 * text. Most fields are compile-time constants that javac copies into each using class, so
 * changing one means recompiling its users. DOUBLE_BYTE_SEP, and RAISE_LIMIT and LOWER_LIMIT built
 * from it, instead read the "singlebytesep" property through TAFJSystem when the interface is
 * initialized. The two arrays are shared objects whose elements any caller could reassign, so they
 * must be left unmodified.
 */
package com.fendenor.tafj.common.constants;

import com.fendenor.tafj.common.TAFJSystem;

public interface ConstantsSystem
{
   // Zero when the "singlebytesep" property is set, otherwise 0xF800
   public static final char DOUBLE_BYTE_SEP = (char) (((TAFJSystem.getInstance().getProperty("singlebytesep") != null) ? 0 : 62 ) * 0x0400);
   /**
    * The two values are paired: the same "cl" ending, with a dot in the source form and an
    * underscore in the Java form, since an underscore is legal in a Java identifier and a dot is
    * not.
    */
   public static final String SUFIX_SUB_BAS = ".cl";
   public static final String SUFIX_SUB_JAVA = "_cl";
   public static final String KEY_PROP_POLICY_FILE = "temn.tafj.policy.file";
   public static final String DEFAULT_POLICY_FILE = "tafj.policy";
   public static final String KEY_PROP_SECURITY = "java.security.policy";
   public static final String KEY_PROP_CONFIG_FILE = "temn.tafj.conf.file";
   public static final String DEFAULT_CONFIG_FILE = "tafj.properties";
   public static final String FILE_NAME_DEFAULT_PROJECT = ".default";
   public static final String KEY_DEFAULT_PROJECT = "temn.tafj.project.default";
   public static final String KEY_PROP_HOME_DIR = "tafj.home";
   public static final String KEY_ENV_HOME_DIR = "TAFJ_HOME";
   public static final String DEFAULT_TRACING_FILE = "TAFJTrace.properties";
   /**
    * This is the same text as DEFAULT_CONFIG_FILE, but here it serves as a property key rather
    * than a file name.
    */
   public static final String KEY_PROP_PROP_FILE = "tafj.properties";
   public static final String DEFAULT_DBIMPORT_PROPERTIES = "TAFJDBImport.default";
   public static final String KEY_PROP_GRAMMAR_JUNIT = "temn.tafj.compiler.junit";
   /**
    * Throughout this interface, each DEFAULT_ value sits beside the KEY_ name it belongs to.
    */
   public static final boolean DEFAULT_GRAMMAR_JUNIT = false;
   public static final String KEY_PROP_JUNIT_ALLDB = "temn.tafj.compiler.junit.alldb";
   public static final boolean DEFAULT_PROP_JUNIT_ALLDB = false;
   public static final String KEY_PROP_JUNIT_TARGET_DB = "temn.tafj.compiler.junit.target.db";
   public static final String DEFAULT_PROP_JUNIT_TARGET_DB = "H2";
   public static final String KEY_DEBUGGER_CHECK_GOSUB = "temn.tafj.compiler.debugger.check.gosub";
   public static final boolean DEFAULT_DEBUGGER_CHECK_GOSUB = false;
   public static final String KEY_DB_IMPLEMENTATION = "temn.tafj.db.implementation";
   public static final String DEFAULT_DB_IMPLEMENTATION = "JediT24JDBCImpl";
   public static final String KEY_DB_JQL_IMPLICITANDOR = "temn.tafj.db.implicitandor";
   public static final boolean DEFAULT_DB_JQL_IMPLICITANDOR = true;
   public static final String KEY_PROP_VIEW_BACKGROUND_OUTPUT = "temn.tafj.runtime.view.background.output";
   public static final boolean DEFAULT_VIEW_BACKGROUND_OUTPUT = false;
   public static final String KEY_PROP_BACKGROUND_BUFFER_SIZE = "temn.tafj.management.background.buffer.size";
   public static final int DEFAULT_BACKGROUND_BUFFER_SIZE = 2048;
   public static final String KEY_PROP_VOC_T24 = "temn.tafj.file.voc.t24";
   public static final String KEY_PROP_DBIMPORT_ENCODING = "temn.tafj.dbimport.file.encoding";
   public static final String KEY_PROP_DBIMPORT_RAW = "temn.tafj.dbimport.raw";
   public static final String KEY_PROP_KEY_STORE_NAME = "temn.tafj.keystore.name";
   public static final String DEFAULT_KEY_STORE_NAME = "tafj.jks";
   /**
    * Most keys here start with PREFIX_PUBLIC_KEY, and KEY_PROP_DATA_DIR below starts with
    * PREFIX_PRIVATE_KEY. A few keys, such as tafj.home, tafj.uid.server and
    * tafj.default.precision, use neither prefix.
    */
   public static final String PREFIX_PUBLIC_KEY = "temn.tafj.";
   public static final String PREFIX_PRIVATE_KEY = "hidden.tafj.";
   public static final String KEY_PROP_DATA_DIR = "hidden.tafj.directory.data";
   public static final String DEFAULT_DATA_DIR = "";
   public static final String KEY_UID_SERVER = "tafj.uid.server";
   /**
    * The default is given as host and port in one string, here port 2119 on the local host.
    */
   public static final String DEFAULT_UID_SERVER = "localhost:2119";
   public static final String KEY_UID_RANGE = "tafj.uid.range";
   public static final int DEFAULT_UID_RANGE = 100;
   public static final String KEY_CONV_DEST_JDBC_URL = "temn.tafj.conv.dest.jdbc.url";
   public static final String KEY_CONV_DEST_JDBC_USERNAME = "temn.tafj.conv.dest.jdbc.username";
   public static final String KEY_CONV_DEST_JDBC_PASSWORD = "temn.tafj.conv.dest.jdbc.password";
   public static final String KEY_CONV_DEST_CONVERSION_TYPE = "temn.tafj.conv.conversion.type";
   public static final String KEY_CONV_DEST_CONVERSION_TABLE = "temn.tafj.conv.conversion.table";
   /**
    * This equals CONV_TYPE_SINGLE_TABLE (2) declared below, but as a separate literal, so
    * renumbering the conversion types would not move the default.
    */
   public static final int DEFAULT_CONV_DEST_CONVERSION_TYPE = 2;
   public static final String KEY_PROP_JDBC_ISBLOB = "temn.tafj.jdbc.new.file.blob";
   public static final boolean DEFAULT_JDBC_ISBLOB = true;
   /**
    * The conversion types are numbered consecutively from 1 to 3.
    */
   public static final int CONV_TYPE_CONVERSION_TABLES = 1;
   public static final int CONV_TYPE_SINGLE_TABLE = 2;
   public static final int CONV_TYPE_FULL_VOC = 3;
   /**
    * These have the same names and values as in ConstantsOS, so a class implementing both
    * interfaces gets an ambiguous simple name unless it qualifies them.
    */
   public static final int VALUE_EXIT_ERROR = -1;
   public static final int VALUE_EXIT_OK = 0;
   public static final String VALUE_APP_NAME = "Examplesoft TAFJ Compiler/Runner";
   public static final String VALUE_COPYRIGHT = "Copyright (c) 2009-2018 EXAMPLESOFT. All rights reserved";
   /**
    * Each flag is a single bit, so several outcomes can be combined with OR. Each flag equals 1
    * shifted by its RTN_ counterpart; for example, FLAG_LOCKED is 1 << RTN_LOCKED = 1 << 2 = 4.
    */
   public static final int FLAG_SUCCESS = 1<<0;
   public static final int FLAG_ELSE = 1<<1;
   public static final int FLAG_LOCKED = 1<<2;
   public static final int FLAG_ON_ERROR = 1<<3;
   public static final int RTN_SUCCESS = 0;
   public static final int RTN_ELSE = 1;
   public static final int RTN_LOCKED = 2;
   public static final int RTN_ON_ERROR = 3;
   /**
    * This lies outside the 0 to 3 range of the other return codes and has no matching FLAG_ value.
    */
   public static final int RTN_NO_CLAUSE = -1;
   /**
    * Zero means carry on, while the break, stop and exit states are distinct negatives from -1 to
    * -3.
    */
   public static final int STATE_CONTINUE = 0;
   public static final int STATE_BREAK_EXIT = -1;
   public static final int STATE_STOP = -2;
   public static final int STATE_EXIT = -3;
   /**
    * A limit of 12 numbered lists.
    */
   public static final int MAX_NUM_NUMBERED_LISTS = 12;
   public static final int DEFAULT_SELECT_LIST_INDEX = 0;
   public static final int MAX_PATH_INSERT = 4;
   /**
    * The insert path limit is half of this general path limit, 4 against 8.
    */
   public static final int MAX_PATH = 8;
   public static final String TAFJ_TRACE_PREFIX = "TAFJTrace.";
   public static final String HTML_FILE_SUFFIX = ".html";
   public static final String PROP_FILE_SUFFIX = ".properties";
   public static final String JAVA_FILE_SUFFIX = ".java";
   public static final String CLASS_FILE_SUFFIX = ".class";
   public static final String DATA_FILE_BODY_SUFFIX = ".data";
   public static final String DATA_FILE_SUFFIX = "_def";
   public static final String INTERFACE_FILE_SUFFIX = "_int";
   public static final String HTML_FILE_BODY_SUFFIX = "_body.html";
   public static final String TEST_FILE_SUFFIX = "_Test";
   public static final String COMPILER_TEMP_DIR = "temp";
   public static final String INSERT_FILE_SUFFIX = "INSERT_";
   /**
    * Each array element is one help line without a line terminator, so whoever outputs the array
    * must add the terminators. The array is shared, so its lines must not be reassigned.
    */
   public static final String[] RUNNER_USAGE = new String[]
   {
      "Usage: trun [-options] class params ",
      "  class   the classfile to run",
      "  params  the params",
      "where options include:",
      "  -remoteClient <IP Adresse> <Port Number>",
      "  -debug    Remote Debugger",
      "  -b    Background Process",
      "  -getid     show Process ID",
      "  -nr    No Registration",
      "  -cf <config file>  specifies a config file",
      "  -version   specifies a config file",
      "  -h -?  print this help"
   };

   /**
    * Name of java file package
    */
   public static final int PROP_NAME_PACKAGE = 0;

   /**
    * Name of java file class
    */
   public static final int PROP_NAME_MASTER_CLASS = 1;

   /**
    * Name of java file interface
    */
   public static final int PROP_NAME_MASTER_INTERFACE = 2;
   public static final String PROP_DEFAULT_COMMON_NAME = "DEFAULT";
   public static final String COMMON_INDEX_PREFIX = "_common_index_";
   public static final String COL1_VAR = "_col1";
   public static final String COL2_VAR = "_col2";
   public static final String STATUS_VAR = "_status";
   public static final String DEFAULT_FILE = "_file0001";
   /**
    * This is the four-character text "null", not a null reference, so it compares equal only to
    * that exact string.
    */
   public static final String DEFAULT_SELECT_LIST = "null";
   public static final String DEFAULT_PRECISION_KEY = "tafj.default.precision";
   /**
    * Without a setting under DEFAULT_PRECISION_KEY, the precision default is 13.
    */
   public static final int DEFAULT_PRECISION_VALUE = 13;
   /**
    * These SYSTEM_ codes run consecutively from 1 to 16 with no gaps.
    */
   public static final int SYSTEM_PRINTER = 1;
   public static final int SYSTEM_CRTWIDE = 2;
   public static final int SYSTEM_CRTHIGH = 3;
   public static final int SYSTEM_CRTLINES = 4;
   public static final int SYSTEM_PRINTERPAGE = 5;
   public static final int SYSTEM_PRINTERLINES = 6;
   public static final int SYSTEM_TERM = 7;
   public static final int SYSTEM_TAPEBLOCKSIZE = 8;
   public static final int SYSTEM_PROGRAMTIME = 9;
   public static final int SYSTEM_STON = 10;
   public static final int SYSTEM_SELECTLIST = 11;
   public static final int SYSTEM_TIME = 12;
   public static final int SYSTEM_SLEEP = 13;
   public static final int SYSTEM_BUFFER = 14;
   public static final int SYSTEM_SOMETHING = 15;
   public static final int SYSTEM_LEVEL = 16;
   public static final int STACK_START_SIZE = 3000;
   public static final char SPACE_CHAR = ' ';
   public static final char NEW_LINE = '\n';
   public static final char CARRIAGE_RETURN = '\r';
   public static final char BACKSLASH = '\\';
   public static final char DOT = '.';
   public static final char TAB = '\t';
   /**
    * Character code 12 is the ASCII form feed.
    */
   public static final char FORM_FEED = (char) 12;
   public static final char PERCENT = '%';
   public static final String DOTS3 = "...";
   public static final int ELEVEN = 11;
   /**
    * The prefix '_' is also one of the three characters listed in FILE_ESCAPE_CHARS below.
    */
   public static final char FILE_ESCAPE_PREFIX = '_';
   /**
    * This is a shared array whose elements any code that reaches it could reassign, so it must be
    * left unchanged.
    */
   public static final char FILE_ESCAPE_CHARS[] = new char[]
   {
      '.', '_', '-'
   };
   /**
    * ORs the low byte 240 into DOUBLE_BYTE_SEP. Normally this gives 0xF800 | 0xF0 = 0xF8F0, but
    * with singlebytesep set the separator is zero and the result is just 0xF0.
    */
   public static final char RAISE_LIMIT = (char) (DOUBLE_BYTE_SEP |(char) 240);
   /**
    * Uses the same pattern with 247, giving 0xF8F7 normally or 0xF7 with singlebytesep set. In
    * both cases the value is 7 above RAISE_LIMIT.
    */
   public static final char LOWER_LIMIT = (char) (DOUBLE_BYTE_SEP |(char) 247);
   /**
    * These bit values 1 and 2 coincide with FLAG_SUCCESS and FLAG_ELSE, so the two flag sets must
    * not be mixed in one mask.
    */
   public static final int FLAG_CLOSE = 0x01;
   public static final int FLAG_CLOSESEQ = 0x02;
   /**
    * The debugger codes run from 5 to 10, with DEBUG_QUIT (9) declared after DEBUG_AVOID_INSERT
    * (10).
    */
   public static final byte DEBUG_F5 = 5;
   public static final byte DEBUG_F6 = 6;
   public static final byte DEBUG_F7 = 7;
   public static final byte DEBUG_F8 = 8;
   public static final byte DEBUG_AVOID_INSERT = 10;
   public static final byte DEBUG_QUIT = 9;
   /**
    * These bind results start at 1, unlike the RTN_ codes, which start at 0.
    */
   public static final int RET_BIND_COL_SUCCESS = 1;
   public static final int RET_BIND_MAX_RECURSION_LEVEL_REACHED = 2;
   public static final int RET_BIND_COL_SQL_EXCEPTION = 3;
   public static final String DICT_TYPE_D = "D";
   public static final String DICT_TYPE_A = "A";
   public static final String DICT_TYPE_S = "S";
   public static final String DICT_TYPE_I = "I";
   public static final String DICT_TYPE_PH = "PH";
   public static final String DICT_TYPE_Q = "Q";
   public static final String DICT_TYPE_F = "F";
   /**
    * Zero means no open mode, while read-only and write-only are 1 and 2.
    */
   public static final int OSOPEN_NULL = 0;
   public static final int OSOPEN_READ_ONLY = 1;
   public static final int OSOPEN_WRITE_ONLY = 2;
   /**
    * The driver classes are kept as name strings, so this interface compiles without any of these
    * drivers on the class path.
    */
   public static final String JBASE_DRIVER = "com.jbase.jdbc.driver.JBaseJDBCDriver";
   public static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";
   public static final String DB2_DRIVER = "com.ibm.db2.jcc.DB2Driver";
   public static final String SQLSERVER_DRIVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
   public static final String DERBY_DRIVER = "org.apache.derby.jdbc.ClientDriver";
   public static final String DERBY_DRIVER_EMBEDDED = "org.apache.derby.jdbc.EmbeddedDriver";
   public static final String SEQ_PROTOCOLE_KEY = "seqfile:";
   public static final String KEY_PROP_GENERATE_SESSION_LOG = "temn.tafj.generate.session.log";
   public static final boolean DEFAULT_PROP_GENERATE_SESSION_LOG = true;
   /**
    * A fixed six-character mask of asterisks.
    */
   public static final String PASSWORD_REPLACEMENT = "******";
   public static final String UTF8_ENDCODING = "UTF-8";
   public static final String ISO_ENCODING = "ISO-8859-1";
   public static final String FILE_ESCAPE_CHAR_OFS = "^^";
   /**
    * Interface fields without modifiers are still implicitly public, static and final, so these
    * two behave like every other constant here.
    */
   int SYSTEM_4000 = 4000;
   int SYSTEM_1050 = 1050;
}

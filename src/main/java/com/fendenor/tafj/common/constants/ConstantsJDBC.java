/*
 * Collects the constants the JDBC layer shares: dictionary record positions, driver class names
 * and database keys, file suffixes, internal error, select, read and write codes, JEDI error codes
 * and messages, and the names and creation text of TAFJ's own tables. The VOC table definitions
 * and the JSON VOC document repeat names also held in TAFJ_VOC_NAME, TAFJ_VOC_TABLE_ID,
 * NONSQL_DATA_COLUMN_NAME, MONGO_RECID and VOC_ID, so changing one means keeping the others in
 * step.
 */
package com.fendenor.tafj.common.constants;

/**
 * Interface defining constants used for the JDBC layer
 */
public interface ConstantsJDBC
{
	/*
	 * Dictionary record attribute indexes
	 */
	public static final int		D_POS_DICT_ITEM_TYPE= 1;
	/**
	 * These attribute positions are not consecutive: they skip 3 and 7 to 30, so none can be
	 * derived from another.
	 */
	public static final int		D_POS_ATTRIB		= 2;
	public static final int		D_POS_COL_NAME		= 4;
	public static final int		D_POS_RJ			= 5;
	public static final int		D_POS_MV			= 6;
	public static final int		D_POS_DATA_TYPE		= 31;

	/**
	 * JDBC driver class names
	 */
	public static final String	JBASE_DRIVER			= "com.jbase.jdbc.driver.JBaseJDBCDriver";
	/**
	 * Held as strings, so this interface compiles without any of these driver classes on the class
	 * path.
	 */
	public static final String	ORACLE_DRIVER			= "oracle.jdbc.driver.OracleDriver";
	public static final String	DB2_DRIVER				= "com.ibm.db2.jcc.DB2Driver";
	public static final String	SQLSERVER_DRIVER		= "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	public static final String	DERBY_DRIVER			= "org.apache.derby.jdbc.ClientDriver";
	public static final String	DERBY_DRIVER_EMBEDDED	= "org.apache.derby.jdbc.EmbeddedDriver";
	public static final String	HSQLDB_DRIVER			= "org.hsqldb.jdbcDriver";
	public static final String	H2_DRIVER				= "org.h2.Driver";
	public static final String	NUODB_DRIVER			= "com.nuodb.jdbc.Driver";
	public static final String	POSTGRES_DRIVER			= "org.postgresql.Driver";
	public static final String	MONGODB_DRIVER			= "com.mongodb.client.MongoClients";

	/**
	 * Lowercase keys, one per database kind; DB2 and IBM_DB2 are separate keys with different
	 * text.
	 */
	public static final String	ORACLE						= "oracle";
	public static final String	DERBY						= "derby";
	public static final String	HSQLDB						= "hsqldb";
	public static final String	H2							= "h2";
	public static final String	NUODB						= "nuodb";
	public static final String	POSTGRESQL					= "postgresql";
	public static final String	DB2							= "db2";
	public static final String	IBM_DB2						= "ibmdataserver";
	public static final String	JBASE						= "jbase";
	public static final String	SQLSERVER					= "sqlserver";
	public static final String	SYBASE						= "sybase";
	public static final String	MONGODB						= "mongodb";

	/**
	 * TAFJ file name suffixes
	 */
	public static final String	RO_FILE_EXT		= "$RO";
	public static final String	DIM_FILE_EXT	= "$DIM";
	public static final String	RR_FILE_EXT		= "$RR";

	/**
	 * TAFJ DB error constants
	 */
	public static final int		DB_ERR_VALUE_TOO_LARGE_FOR_COLUMN			= 1;
	/**
	 * Numbered 1 to 6 in sequence, so a new error needs a fresh value to stay distinct.
	 */
	public static final int		DB_ERR_NO_WAIT_ERROR						= 2;
	public static final int		DB_ERR_STRING_CAT_TOO_LONG					= 3;
	public static final int		DB_ERR_FETCH_OUT_OF_SEQUENCE_ERROR			= 4;
	public static final int		DB_ERR_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR	= 5;
	public static final int		DB_ERR_CONSTRAINT_VIOLATION_ERROR			= 6;

	/**
	 * SQL selection flags
	 */
	public static final int		SELECT_FLAG_SELECT			= 1;
	public static final int		SELECT_FLAG_SSELECT			= 2;

	/**
	 * SQL read flags
	 */
	public static final int		GUESS_FLAG			= 0;
	/**
	 * GUESS_FLAG is 0, the value an int field holds by default, while INSERT_FLAG and UPDATE_FLAG
	 * are 1 and 2.
	 */
	public static final int		INSERT_FLAG			= 1;
	public static final int		UPDATE_FLAG			= 2;

	/**
	 * JEDI read constants
	 */
	public static final int		READ_NORMAL	= 1;
	public static final int		READ_U			= 2;
	public static final int		READ_V			= 3;
	public static final int		READ_VU			= 4;
	public static final int		READ_L			= 5;
	public static final int		READ_SEQ		= 6;
	public static final int		READ_BLK		= 7;
	public static final int		READ_XML		= 8;

	/**
	 * JEDI write constants
	 */
	public static final int		WRITE_NORMAL	= 10;
	/**
	 * Write codes reuse the numbers of read codes (WRITE_U and READ_U are both 2), so a code only
	 * has meaning once it is known whether a read or a write is meant; WRITE_NORMAL is 10 while
	 * READ_NORMAL is 1.
	 */
	public static final int		WRITE_U			= 2;
	public static final int		WRITE_V			= 3;
	public static final int		WRITE_VU		= 4;
	public static final int		WRITE_SEQ		= 5;
	public static final int		WRITE_BLK		= 6;
	public static final int		WRITE_XML		= 6;

	/**
	 * JEDI error codes
	 */
	public static final long	ERR_CONNECTION			= 0x000000001L;
	/**
	 * Leading zeros do not change hex values: these codes are 1, 2, 128, 4096, 24576 and 32768,
	 * and the first two are long while the rest are int.
	 */
	public static final long	ERR_INVALID_JEDI_OP		= 0x000000002L;
	public static final int		ERR_JEDI_NO_SUCH_FILE	= 0x000000080;
	public static final int		ERR_JEDI_NETWORK		= 0x000001000;
	public static final int		ERR_JEDI_PERMISSIONS	= 0x000006000;
	public static final int		ERR_JEDI_UNKNOWN		= 0x000008000;

	// Error codes
	public static final int		ERR_JEDI_PERMISSIONS_UNIX	= 13;

	// Error messages
	public static final String	ERR_MSG_JEDI_OPEN_NOT_FOUND			= "File not found";
	public static final String	ERR_MSG_JEDI_RECORD_NOT_FOUND		= "No such record key";
	public static final String	ERR_MSG_JEDI_DELETE					= "No such file or directory";
	public static final String	ERR_MSG_JEDI_NETWORK				= "Network error";
	public static final String	ERR_MSG_JEDI_PERMISSIONS			= "Permission denied";
	public static final String	ERR_MSG_JEDI_UNKNOWN				= "Physical I/O error or unknown error";
	public static final String	ERR_MSG_JEDI_TRANS_STARTFAIL		= "Transaction start failed";
	public static final String	ERR_MSG_JEDI_TRANS_ABORTFAIL		= "Transaction abort failed";
	public static final String	ERR_MSG_JEDI_TRANS_ENDFAIL			= "Transaction end failed";
	public static final String	ERR_MSG_JEDI_RECORD_LOCKED			= "Record was locked by another process";
	public static final String	ERR_MSG_JEDI_NETWORK_INTERNAL_SELECT= "Network error during internal select";

	// Error messages
	public static final String	ERR_MSG_CONN_ID_WRONG				= "Connection id does not match any known to this server ";
	public static final String	ERR_MSG_INVALID_JEDI_OP				= "Jedi operation invalid";
	public static final String	ERR_MSG_JEDI_NOT_FILE_VAR			= "Variable is not an opened file descriptor";
	public static final String	ERR_MSG_RECID_IS_NULL				= "RECID passed for read is NULL";

	// Timeout error code 
	public static final int ERR_CODE_TIME_OUT = -8;

	/**
	 * Negative, like ERR_CODE_TIME_OUT's -8, which keeps both codes apart from the positive
	 * DB_ERR_ values.
	 */
	public static final int ERR_CODE_SQL_EXECPTION = -1;

	// TAFJ metadata table/column names
	public static final String	TAFJ_NONEXISTING_ROWS	= "TAFJ_NONEXISTING_ROWS";
	public static final String	TAFJ_HASHLOCKS			= "TAFJ_HASHLOCKS";
	/**
	 * Both VOC definitions create the same eleven columns in the same order and differ only in
	 * XMLRECORD's type, LONGVARCHAR here and CLOB in the XML variant.
	 */
	public static final String	TAFJ_VOC_STRUCTURE		=	"CREATE TABLE TAFJ_VOC ("+
															"RECID VARCHAR(255) NOT NULL PRIMARY KEY, "+
															"XMLRECORD LONGVARCHAR, "+
															"ORCLFILENAME VARCHAR(300), "+
															"ORCLDICTNAME VARCHAR(300), "+
															"ISBLOB VARCHAR(1), "+
															"ISRIGHTJUSTIFIED VARCHAR(1), "+
															"ISREADONLY VARCHAR(1), "+
															"ASSOCIATED VARCHAR(70), "+
															"PDATEALIAS VARCHAR(70), "+
															"OTHERATTRIBUTES VARCHAR(4000), "+
															"TABLEID INT)";
	public static final String	TAFJ_VOC_STRUCTURE_XML = "CREATE TABLE TAFJ_VOC ("+
															"RECID VARCHAR(255) NOT NULL PRIMARY KEY, "+
															"XMLRECORD CLOB, "+
															"ORCLFILENAME VARCHAR(300), "+
															"ORCLDICTNAME VARCHAR(300), "+
															"ISBLOB VARCHAR(1), "+
															"ISRIGHTJUSTIFIED VARCHAR(1), "+
															"ISREADONLY VARCHAR(1), "+
															"ASSOCIATED VARCHAR(70), "+
															"PDATEALIAS VARCHAR(70), "+
															"OTHERATTRIBUTES VARCHAR(4000), "+
															"TABLEID INT)";
	/**
	 * The VOC entry as a JSON document: its "_id" key matches MONGO_RECID and its value matches
	 * VOC_ID, its "RECORD" key matches NONSQL_DATA_COLUMN_NAME and its ORCLFILENAME matches
	 * TAFJ_VOC_NAME. Its other keys mirror the SQL columns, with RECID becoming _id and XMLRECORD
	 * becoming RECORD.
	 */
	public static final String TAFJ_VOC_JSON_STRUCTURE = "{\"_id\": \"VOC\", \"RECORD\": \"\", \"ORCLFILENAME\": \"TAFJ_VOC\", \"ORCLDICTNAME\": \"D_VOC000\", "+
														 "\"ISBLOB\": \"J\", \"ISRIGHTJUSTIFIED\": \"N\", \"ISREADONLY\": \"N\", \"ASSOCIATED\": \"\", "+
														 "\"PDATEALIAS\": \"\", \"OTHERATTRIBUTES\": \"\", \"TABLEID\": \"\"}";
	
	public static final int DEFAULT_TIME_OUT_ONE_SEC = 1;
	
	public static final String	FILE_SEQ_FOR_VOC			= "TAFJ_VOC_SEQ";
	public static final String	TAFJ_VOC_NAME			= "TAFJ_VOC";
	public static final String	TAFJ_CACHE_NAME			= "TAFJ_CACHE";
	public static final String	TAFJ_VIEW_DEP			= "TAFJ_VIEWDEP";
	public static final String	TAFJ_PROCESS			= "TAFJ_PROCESS";
	public static final String	TAFJ_INSTANCE			= "TAFJ_INSTANCE";
	public static final String	TAFJ_WORK				= "TAFJ_WORK";
	/**
	 * Names the last column of both VOC table definitions above.
	 */
	public static final String	TAFJ_VOC_TABLE_ID		= "TABLEID";
	public static final String  NONSQL_DATA_COLUMN_NAME = "RECORD";
	public static final int		TAFJ_SYS_VAR_5555 		= 5555;
	public static final String	MONGO_RECID				= "_id";
	
	public static final String VOC_ID 					= "VOC";
	public static final String NON_SQL_CONDITIONS 		= "NonSQLConditions";

	/**
	 * JEDI file types
	 */
	public static final int JEDI_TYPE_DB_FILE = 9;
	public static final int JEDI_TYPE_UD_FILE = 4;
	public static final String MAX_IDS_EXHAUSTED_FOR_RANGE = "MAX_IDS_EXHAUSTED_FOR_SEQ_RANGE";
}

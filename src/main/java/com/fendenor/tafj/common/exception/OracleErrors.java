/*
 * Catalogues database error conditions as enum constants, each pairing a numeric code with a
 * message text. The constructor stores both values in final fields. stringValue and
 * getInternalErrorNum hand those values back unchanged, and getErrorMsg joins them behind the
 * "ORA-" prefix into one display string. The enum offers no lookup from a number to a constant, so
 * code holding only an error number has to scan values() and compare getInternalErrorNum itself.
 * Constants carry no other state, so every method returns the same result on every call.
 */
package com.fendenor.tafj.common.exception;

/**
 * Constant order follows code order within the 17001-17127 run, but the leading entries and the
 * 1999 entry sit outside that run, so ordinal() does not track the number.
 */
public enum OracleErrors
{
 
    /**
     * Code 0 with a text, so getErrorMsg gives "ORA-0: Connection reset by peer"; the number is
     * not padded to any width.
     */
    ORA_CONNECTION_RESET(0,"Connection reset by peer"),
    /**
     * This constant and the three that follow carry no message text, so getErrorMsg returns only
     * the prefix, number and separator for them, e.g. "ORA-44: ".
     */
    ORA_NO_WAIT_ERROR(44,""),
    ORA_FETCH_OUT_OF_SEQUENCE_ERROR(514,""),
    /**
     * Code 1 comes out as "ORA-1: " with no leading zeros, because getErrorMsg appends the long as
     * plain decimal.
     */
    ORA_CONSTRAINT_VIOLATION_ERROR(1,""),
    /**
     * 12899 is a different number from ORA_INSERTED_VALUE_TOO_LARGE_FOR_COLUMN (17072), so the two
     * are separate constants even though their names read alike.
     */
    ORA_VALUE_TOO_LARGE_FOR_COLUMN(12899,""),
    /**
     * Apart from ORA_CONNECTION_RESET, this is the only entry before the 17xxx run that has
     * message text.
     */
    ORA_TNS_LISTENER_DOES_NOT_CURRENTLY_KNOW_OF_SID_GIVEN_IN_CONNECT_DESCRIPTOR(12505,"TNS:listener does not currently know of SID given in connect descriptor"),
    /**
     * From here codes rise one by one from 17001 to 17127, except that no constant uses 17013.
     */
    ORA_INTERNAL_ERROR(17001,"Internal Error"),  
    /**
     * The stored text keeps its trailing space, so getErrorMsg yields "ORA-17002: Io exception "
     * with the space at the end.
     */
    ORA_IO_EXCEPTION(17002,"Io exception "),  
    ORA_INVALID_COLUMN_INDEX(17003,"Invalid column index"),  
    ORA_INVALID_COLUMN_TYPE(17004,"Invalid column type"),  
    ORA_UNSUPPORTED_COLUMN_TYPE(17005,"Unsupported column type"),    
    ORA_INVALID_COLUMN_NAME(17006,"Invalid column name"),  
    ORA_INVALID_DYNAMIC_COLUMN(17007,"Invalid dynamic column"),  
    ORA_CONNECTION_CLOSED(17008,"Connection is closed"),  
    ORA_CLOSED_STATEMENT(17009,"Closed Statement"),
    ORA_CLOSED_RESULTSET(17010,"Closed Resultset"),
    ORA_EXHAUSTED_RESULTSET(17011,"Exhausted Resultset"),
    ORA_PARAMETER_TYPE_CONFLICT(17012,"Parameter Type Conflict"),
    ORA_RESULTSET_NEXT_WAS_NOT_CALLED(17014,"ResultSet.next was not called"),  
    ORA_STATEMENT_WAS_CANCELLED(17015,"Statement was cancelled"),
    ORA_STATEMENT_TIMED_OUT(17016,"Statement timed out"),
    ORA_CURSOR_ALREADY_INITIALIZED(17017,"Cursor already initialized"),
    ORA_INVALID_CURSOR(17018,"Invalid cursor"),
    ORA_CAN_ONLY_DESCRIBE_A_QUERY(17019,"Can only describe a query"),
    ORA_INVALID_ROW_PREFETCH(17020,"Invalid row prefetch"),
    ORA_MISSING_DEFINES(17021,"Missing defines"),
    ORA_MISSING_DEFINES_AT_INDEX(17022,"Missing defines at index"),
    ORA_UNSUPPORTED_FEATURE(17023,"Unsupported feature"),
    ORA_NO_DATA_READ(17024,"No data read"),
    ORA_ERROR_IN_DEFINES_ISNULL(17025,"Error in defines.isNull"),
    ORA_NUMERIC_OVERFLOW(17026,"Numeric Overflow"),  
    ORA_STREAM_HAS_ALREADY_BEEN_CLOSED(17027,"Stream has already been closed"),    
    ORA_CAN_NOT_DO_NEW_DEFINES_UNTIL_THE_CURRENT_RESULTSET_IS_CLOSED(17028,"Can not do new defines until the current ResultSet is closed"),
    ORA_SETREADONLY_READ_ONLY_CONNECTIONS_NOT_SUPPORTED(17029,"setReadOnly: Read-only connections not supported"),
    ORA_READ_COMMITTED_AND_SERIALIZABLE_ARE_THE_ONLY_VALID_TRANSACTION_LEVELS(17030,"READ_COMMITTED and SERIALIZABLE are the only valid transaction levels"),    
    ORA_SETAUTOCLOSE_ONLY_SUPPORT_AUTO_CLOSE_MODE_ON(17031,"setAutoClose: Only support auto close mode on"),  
    ORA_CANNOT_SET_ROW_PREFETCH_TO_ZERO(17032,"cannot set row prefetch to zero"),  
    ORA_MALFORMED_SQL92_STRING_AT_POSITION(17033,"Malformed SQL92 string at position"),  
    ORA_NON_SUPPORTED_SQL92_TOKEN_AT_POSITION(17034,"Non supported SQL92 token at position"),  
    ORA_CHARACTER_SET_NOT_SUPPORTED(17035,"Character Set Not Supported !!"),  
    ORA_EXCEPTION_IN_ORACLENUMBER(17036,"exception in OracleNumber"),    
    ORA_FAIL_TO_CONVERT_BETWEEN_UTF8_AND_UCS2(17037,"Fail to convert between UTF8 and UCS2"),  
    ORA_BYTE_ARRAY_NOT_LONG_ENOUGH(17038,"Byte array not long enough"),    
    ORA_CHAR_ARRAY_NOT_LONG_ENOUGH(17039,"Char array not long enough"),  
    ORA_SUB_PROTOCOL_MUST_BE_SPECIFIED_IN_CONNECTION_URL(17040,"Sub Protocol must be specified in connection URL"),  
    /**
     * The text ends in a colon and nothing is appended after it here, so getErrorMsg returns
     * "ORA-17041: Missing IN or OUT parameter at index:" and stops at that colon.
     */
    ORA_MISSING_IN_OR_OUT_PARAMETER_AT_INDEX(17041,"Missing IN or OUT parameter at index:"),
    ORA_INVALID_BATCH_VALUE(17042,"Invalid Batch Value"),    
    ORA_INVALID_STREAM_MAXIMUM_SIZE(17043,"Invalid stream maximum size"),  
    ORA_INTERNAL_ERROR_DATA_ARRAY_NOT_ALLOCATED(17044,"Internal error: Data array not allocated"),  
    ORA_INTERNAL_ERROR_ATTEMPT_TO_ACCESS_BIND_VALUES_BEYOND_THE_BATCH_VALUE(17045,"Internal error: Attempt to access bind values beyond the batch value"),  
    ORA_INTERNAL_ERROR_INVALID_INDEX_FOR_DATA_ACCESS(17046,"Internal error: Invalid index for data access"),    
    ORA_ERROR_IN_TYPE_DESCRIPTOR_PARSE(17047,"Error in Type Descriptor parse"),  
    ORA_UNDEFINED_TYPE(17048,"Undefined type"),  
    ORA_INCONSISTENT_JAVA_AND_SQL_OBJECT_TYPES(17049,"Inconsistent java and sql object types"),
    ORA_NO_SUCH_ELEMENT_IN_VECTOR(17050,"no such element in vector"),    
    ORA_THIS_API_CANNOT__BE_USED_FOR_NON_UDT_TYPES(17051,"This API cannot be be used for non-UDT types"),    
    ORA_THIS_REF_IS_NOT_VALID(17052,"This ref is not valid"),    
    ORA_THE_SIZE_IS_NOT_VALID(17053,"The size is not valid"),    
    ORA_THE_LOB_LOCATOR_IS_NOT_VALID(17054,"The LOB locator is not valid"),    
    ORA_INVALID_CHARACTER_ENCOUNTERED_IN(17055,"Invalid character encountered in"),    
    ORA_NON_SUPPORTED_CHARACTER_SET(17056,"Non supported character set"),    
    ORA_CLOSED_LOB(17057,"Closed LOB"),    
    ORA_INTERNAL_ERROR_INVALID_NLS_CONVERSION_RATIO(17058,"Internal error: Invalid NLS Conversion ratio"),    
    ORA_FAIL_TO_CONVERT_TO_INTERNAL_REPRESENTATION(17059,"Fail to convert to internal representation"),    
    ORA_FAIL_TO_CONSTRUCT_DESCRIPTOR(17060,"Fail to construct descriptor"),    
    ORA_MISSING_DESCRIPTOR(17061,"Missing descriptor"),    
    ORA_REF_CURSOR_IS_INVALID(17062,"Ref cursor is invalid"),    
    ORA_NOT_IN_A_TRANSACTION(17063,"Not in a transaction"),    
    ORA_INVALID_SYNTAX_OR_DATABASE_NAME_IS_NULL(17064,"Invalid Sytnax or Database name is null"),    
    ORA_CONVERSION_CLASS_IS_NULL(17065,"Conversion class is null"),    
    ORA_ACCESS_LAYER_SPECIFIC_IMPLEMENTATION_NEEDED(17066,"Access layer specific implementation needed"),    
    ORA_INVALID_ORACLE_URL_SPECIFIED(17067,"Invalid Oracle URL specified"),    
    ORA_INVALID_ARGUMENT_IN_CALL(17068,"Invalid argument(s) in call"),    
    ORA_USE_EXPLICIT_XA_CALL(17069,"Use explicit XA call"),    
    ORA_DATA_SIZE_BIGGER_THAN_MAX_SIZE_FOR_THIS_TYPE(17070,"Data size bigger than max size for this type"),    
    ORA_EXCEEDED_MAXIMUM_VARRAY_LIMIT(17071,"Exceeded maximum VARRAY limit"),    
    ORA_INSERTED_VALUE_TOO_LARGE_FOR_COLUMN(17072,"Inserted value too large for column"),    
    ORA_LOGICAL_HANDLE_NO_LONGER_VALID(17073,"Logical handle no longer valid"),    
    ORA_INVALID_NAME_PATTERN(17074,"invalid name pattern"),    
    ORA_INVALID_OPERATION_FOR_FORWARD_ONLY_RESULTSET(17075,"Invalid operation for forward only resultset"),    
    ORA_INVALID_OPERATION_FOR_READ_ONLY_RESULTSET(17076,"Invalid operation for read only resultset"),  
    ORA_FAIL_TO_SET_REF_VALUE(17077,"Fail to set REF value"),  
    ORA_CANNOT_DO_THE_OPERATION_AS_CONNECTIONS_ARE_ALREADY_OPENED(17078,"Cannot do the operation as connections are already opened"),  
    ORA_USER_CREDENTIALS_DOESNT_MATCH_THE_EXISTING_ONES(17079,"User credentials doesn't match the existing ones"),  
    ORA_INVALID_BATCH_COMMAND(17080,"invalid batch command"),  
    ORA_ERROR_OCCURRED_DURING_BATCHING(17081,"error occurred during batching"),  
    ORA_NO_CURRENT_ROW(17082,"No current row"),  
    ORA_NOT_ON_THE_INSERT_ROW(17083,"Not on the insert row"),  
    ORA_CALLED_ON_THE_INSERT_ROW(17084,"Called on the insert row"),  
    ORA_VALUE_CONFLICTS_OCCURS(17085,"Value conflicts occurs"),  
    ORA_UNDEFINED_COLUMN_VALUE_ON_THE_INSERT_ROW(17086,"Undefined column value on the insert row"),  
    ORA_IGNORED_PERFORMANCE_HINT_SETFETCHDIRECTION(17087,"Ignored performance hint: setFetchDirection()"),  
    ORA_UNSUPPORTED_SYNTAX_FOR_REQUESTED_RESULTSET_TYPE_AND_CONCURRENCY_LEVEL(17088,"Unsupported syntax for requested resultset type and concurrency level"),  
    /**
     * The text matches 17001's except for letter case. The two codes remain distinct constants, so
     * equals on the texts tells them apart while equalsIgnoreCase would not.
     */
    ORA_iNTERNAL_ERROR(17089,"internal error"),  
    ORA_OPERATION_NOT_ALLOWED(17090,"operation not allowed"),  
    ORA_UNABLE_TO_CREATE_RESULTSET_AT_THE_REQUESTED_TYPE_AND_OR_CONCURRENCY_LEVEL(17091,"Unable to create resultset at the requested type and/or concurrency level"),  
    ORA_JDBC_STATEMENTS_CANNOT_BE_CREATED_OR_EXECUTED_AT_END_OF_CALL_PROCESSING(17092,"JDBC statements cannot be created or executed at end of call processing"),  
    ORA_OCI_OPERATION_RETURNED_OCI_SUCCESS_WITH_INFO(17093,"OCI operation returned OCI_SUCCESS_WITH_INFO"),
    ORA_OBJECT_TYPE_VERSION_MISMATCHED(17094,"Object type version mismatched"),  
    ORA_CACHIN_IS_NOT_ENABLED_FOR_THIS_CONNECTION_OBJECT(17095,"Statement,Caching is not enabled for this Connection object"),  
    ORA_CACHING_CANNOT_BE_ENABLED_FOR_THIS_LOGICAL_CONNECTION(17096,"Statement,Caching cannot be enabled for this logical connection"),
    ORA_INVALID_PL_SQL_INDEX_TABLE_ELEMENT_TYPE(17097,"Invalid PL/SQL Index Table element type"),
    ORA_INVALID_EMPTY_LOB_OPERATION(17098,"Invalid empty lob operation"),
    ORA_INVALID_PL_SQL_INDEX_TABLE_ARRAY_LENGTH(17099,"Invalid PL/SQL Index Table array length"),
    ORA_INVALID_DATABASE_JAVA_OBJECT(17100,"Invalid database Java Object"),
    ORA_INVALID_PROPERTIES_IN_OCI_CONNECTION_POOL_OBJECT(17101,"Invalid properties in OCI Connection Pool Object"),
    ORA_BFILE_IS_READ_ONLY(17102,"Bfile is read only"),
    ORA_INVALID_CONNECTION_TYPE_TO_RETURN_VIA_GETCONNECTION_USE_GETJAVASQLCONNECTION_INSTEAD(17103,"invalid connection type to return via getConnection. Use getJavaSqlConnection instead"),
    ORA_SQL_STATEMENT_TO_EXECUTE_CANNOT_BE_EMPTY_OR_NULL(17104,"SQL statement to execute cannot be empty or null"),
    ORA_CONNECTION_SESSION_TIME_ZONE_WAS_NOT_SET(17105,"connection session time zone was not set"),
    ORA_INVALID_COMBINATION_OF_CONNECTIONS_SPECIFIED(17106,"invalid combination of connections specified"),
    ORA_INVALID_PROXY_TYPE_SPECIFIED(17107,"invalid proxy type specified"),
    ORA_NO_MAX_LENGTH_SPECIFIED_IN_DEFINECOLUMNTYPE(17108,"No max length specified in defineColumnType"),
    ORA_JAVA_CHARACTER_ENCODING_NOT_FOUND(17109,"standard Java character encoding not found"),  
    /**
     * The message describes a warning outcome, but the enum keeps no severity, so this entry is
     * formatted exactly like the error constants.
     */
    ORA_EXECUTION_COMPLETED_WITH_WARNING(17110,"execution completed with warning"),  
    ORA_INVALID_CONNECTION_CACHE_TTL_TIMEOUT_SPECIFIED(17111,"Invalid connection cache TTL timeout specified"),
    ORA_INVALID_THREAD_INTERVAL_SPECIFIED(17112,"Invalid thread interval specified"),
    ORA_THREAD_INTERVAL_VALUE_IS_MORE_THAN_THE_CACHE_TIMEOUT_VALUE(17113,"Thread interval value is more than the cache timeout value"),
    ORA_COULD_NOT_USE_LOCAL_TRANSACTION_COMMIT_IN_A_GLOBAL_TRANSACTION(17114,"could not use local transaction commit in a global transaction"),
    ORA_COULD_NOT_USE_LOCAL_TRANSACTION_ROLLBACK_IN_A_GLOBAL_TRANSACTION(17115,"could not use local transaction rollback in a global transaction"),
    ORA_COULD_NOT_TURN_ON_AUTO_COMMIT_IN_AN_ACTIVE_GLOBAL_TRANSACTION(17116,"could not turn on auto-commit in an active global transaction"),
    ORA_COULD_NOT_SET_SAVEPOINT_IN_AN_ACTIVE_GLOBAL_TRANSACTION(17117,"could not set savepoint in an active global transaction"),
    ORA_COULD_NOT_OBTAIN_ID_FOR_A_NAMED_SAVEPOINT(17118,"could not obtain ID for a named Savepoint"),
    ORA_COULD_NOT_OBTAIN_NAME_FOR_AN_UN_NAMED_SAVEPOINT(17119,"could not obtain name for an un-named Savepoint"),
    ORA_COULD_NOT_SET_A_SAVEPOINT_WITH_AUTO_COMMIT_ON(17120,"could not set a Savepoint with auto-commit on"),
    ORA_COULD_NOT_ROLLBACK_TO_A_SAVEPOINT_WITH_AUTO_COMMIT_ON(17121,"could not rollback to a Savepoint with auto-commit on"),
    ORA_COULD_NOT_ROLLBACK_TO_A_LOCAL_TXN_SAVEPOINT_IN_A_GLOBAL_TRANSACTION(17122,"could not rollback to a local txn Savepoint in a global transaction"),
    ORA_INVALID_STATEMENT_CACHE_SIZE_SPECIFIED(17123,"Invalid statement cache size specified"),
    ORA_INVALID_CONNECTION_CACHE_INACTIVITY_TIMEOUT_SPECIFIED(17124,"Invalid connection cache Inactivity timeout specified"),
    ORA_IMPROPER_STATEMENT_TYPE_RETURNED_BY_EXPLICIT_CACHE(17125,"Improper statement type returned by explicit cache"),
    ORA_FIXED_WAIT_TIMEOUT_ELAPSED(17126,"Fixed Wait timeout elapsed"),
    /**
     * Highest code in the 17xxx run; the next constant drops back to 1999.
     */
    ORA_INVALID_FIXED_WAIT_TIMEOUT_SPECIFIED(17127,"Invalid Fixed Wait timeout specified"),
    
    /**
     * Last constant; getErrorMsg gives "ORA-1999: Error Unknown." The semicolon closes the
     * constant list, so the fields and methods below belong to every constant.
     */
    ORA_UNKNOWNERROR(1999,"Error Unknown.");
    
	
	/**
	 * Message text exactly as given to the constructor, without prefix or number; stringValue
	 * returns it as is.
	 */
	private final String value;
	/**
	 * Held as a long, so getErrorMsg prints it through append(long) as plain decimal digits.
	 */
	private final long internalErrorNum;
	/**
	 * Shared by all constants; only getErrorMsg puts it in front of the number.
	 */
	private static final String ORACLEERRORPREFIX="ORA-";
	/**
	 * Arguments come number first and text second, matching every constant declaration above. Enum
	 * constructors are private, so these declarations are the only instances.
	 */
	private OracleErrors(long internalErrorNum, String value) {
		this.value = value;
		this.internalErrorNum=internalErrorNum;
	}
	
	/**
	 * Returns the bare text, so ORA_INTERNAL_ERROR gives "Internal Error" rather than the prefixed
	 * form.
	 */
	public String stringValue() {
		return value;
	}
	
	/**
	 * Returns the code without the prefix, e.g. 17008 for ORA_CONNECTION_CLOSED, for numeric
	 * comparisons.
	 */
	public long getInternalErrorNum() {
		return internalErrorNum;
	}
	
	/**
	 * Builds the prefix, the number, ": " and the text, in that order. ORA_CONNECTION_CLOSED
	 * traces to "ORA-" + "17008" + ": " + "Connection is closed", giving "ORA-17008: Connection is
	 * closed". Each call makes its own builder, so calls share no state.
	 */
	public String getErrorMsg() {
		StringBuilder str= new StringBuilder();
		str.append(ORACLEERRORPREFIX);
		// append(long) writes the number in decimal with no padding, so code 44 becomes "44", not
		// "00044".
		str.append(internalErrorNum);
		str.append(": ");
		str.append(value);
		return str.toString(); 
	}

}

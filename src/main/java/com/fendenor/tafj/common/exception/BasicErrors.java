/*
 * A catalogue of the runtime's error codes, where each constant pairs a numeric reference with a
 * message template. getErrorMsg joins the TAFJERR- prefix, the number and the template. When
 * parameters were given, BasicException.getMessage then runs String.format over that text to fill
 * any %s placeholders. Each constant here has a distinct number, but declaration order does not
 * follow numeric order (1110 comes before 1080), so ordinal() cannot stand in for the number.
 */
package com.fendenor.tafj.common.exception;

/**
 * All error messages
 */
public enum BasicErrors {
    /**
     * Template with one %s: the parameter "CUSTOMER" turns it into "TAFJERR-1001: View CUSTOMER
     * does not exist. Please create view in database."
     */
    NONEXISTANTVIEW(1001, "View %s does not exist. Please create view in database."),
    /** TAFJ Home Error */
    UNRESOLVEDTAFJHOME(1002,
            "The TAFJ Home directory has not been resolved. " + "Please check 'tafj.home' environment parameter. " + "Detail : %s"), NOCONFFILEFOUND(
            1003, "No configuration file can be found"), NOTRACING(1004, "Error while loading File %s"),

    /**
     *
     * List of Statement Execption
     */
    STOPSTATEMENT(1005, "STOP Statement"), EXITSTATEMENT(1006, "EXIT Statement"), ABORTSTATEMENT(1007, "ABORT Statement"), BREAKSTATEMENT(1008,
            "BREAK Statement"),

    /** Terminal Error */
    STREAMCLOSED(1009, "InputStream Broken"), SESSIONKILLED(1010, "Session Killed by User"), INPUTMISSING(
            1011,
            "Missing INPUT DATA. When executing trun in background mode all program input datas have to be provided by caller. "
                    + "Execution aborted"),
    /** Database Error */
    ERROR_DATABASE_CONNECTION(1020, "Error database connection"), OPEN_ERROR(1022, "OPEN_ERROR"), ERROR_LOCK_MODE(
            1025, "Error Lock Mode is undefined"),

    /** Lockmanager Error */
    ERROR_LOCKMANAGER_CONNECTION(1030, "Error Lock Manager Server connection"),

    /** Error seperator */
    ERROR_MISMATCHED_SEPERATOR(1040, "Error Mismatched seperator from Database to RUNTIME"),

    /** DeadLock situation */
    DEADLOCK(1050, "DEAD Lock Situation"),

    /** Error UTF */
    ERROR_FORBIDDEN_CONNECTION_TEST(1055, "Forbidden to use database in UTF"),

    /** Session Expiration */
    SESSIONEXPIRATION(1060, "Session Expiration"),

    /** Error Forbidden Modification */
    ERROR_FORBIDDEN_MODIFICATON(1070, "Error Lock Manager Server connection"),

    /** Session Logoff */
    LOGOFFEXPIRATION(1110, "Session Logoff"),

    /** DataBase Error */
    ERROR_DATABASE_TRANSTART(1080, "Error TRANSTART already started"), ERROR_DATABASE_TRANSTART_SAVEPOINT(1081,
            "Error TRANSTART failed to start Savepoint."), ERROR_DATABASE_TRANSABORT_SAVEPOINT(1082,
            "Error TRANSABORT failed to rollback Savepoint."), ERROR_DATABASE_TRANSEND(1090, "Error TRANSEND without TRANSSTART."), ERROR_DATABASE_TRANSABORT(
            1100, "Error TRANSABORT without TRANSSTART."), ERROR_JTA_TRANSTART(1180, "Error during JTA TRANSTART"), ERROR_JTA_TRANSEND(
            1190, "Error during JTA TRANSEND"), ERROR_JTA_TRANSABORT(1200, "Error during JTA TRANSABORT"), ERROR_CACHE_WRITE_ERROR(
            1210, "Cache Write Error."), ERROR_CACHE_REMOVE_ERROR(1220, "Cache Remove Error."), ERROR_DATABASE_NOT_FILE_VAR(
            1230, "Error [ NOT_FILE_VAR ] "), ERROR_DATABASE_INVALID_TABLE(1231, "Table not found. "), ERROR_DATABASE_INBOX_OUTBOX(
            1232, "Error during InboxOutbox"), ERROR_DATABASE_READU_ON_DIRECTORY(1233,
            "Error performing READU on an UD file - Not Allowed in DATABASE locking mode."), ERROR_DATABASE_BSELECT_WIHOUT_COLUMNS(
            1234, "!!! Error message At least one output attribute must be specified.'' not found !!!"), ERROR_DATABASE_DURING_CREATE_FILES(
            1235, "!!! Error in EBS.CREATE.FILE"), ERROR_MT_ENVIRONEMENT(1300, "Not MT Environment"), ERROR_SECURITY(
            1400, "Security Error"),

    /** JSon Error */
    ERROR_JSON_TRANSFORMATION(1450, "JSon Transformation Error."), ERROR_JSON_CLASS_OR_METHOD_NOT_FOUND(1451,
            "JSon Class or Method Not Found Error."),
    /** Unknown Error **/
    UNKNOWNERROR(1999, "Error Unknown.");

    /**
     * Unprefixed template text; it may hold %s placeholders, which are filled only when the
     * message is formatted.
     */
    private final String value;
    /**
     * Numeric reference shown in messages and copied into BasicException's error number.
     */
    private final int internalErrorNum;
    /**
     * Only getErrorMsg adds this prefix; stringValue never does.
     */
    private static final String TAFJERRORPREFIX = "TAFJERR-";

    /**
     * Runs once per constant when the enum is initialised; both fields are final, so a constant's
     * number and text never change.
     */
    BasicErrors(int internalErrorNum, String value) {
        this.value = value;
        this.internalErrorNum = internalErrorNum;
    }

    /**
     * Message of error without any prefix
     * @return error message
     */
    public String stringValue() {
        // Placeholders come back unresolved.
        return this.value;
    }

    /**
     * Get internal reference number of error
     * @return internal error number of this error message
     */
    public int getInternalErrorNum() {
        // The same value whatever parameters an exception carries, so it identifies the kind of
        // error rather than one occurrence.
        return this.internalErrorNum;
    }

    /**
     * Message with Error Number and Prefix
     * @return error message with prefix (TAFJERR..)
     */
    public String getErrorMsg() {
        // Plain concatenation without padding: UNKNOWNERROR yields "TAFJERR-1999: Error Unknown.",
        // and placeholders stay literal until a caller formats the result.
        return TAFJERRORPREFIX + this.internalErrorNum + ": " + this.value;
    }

};

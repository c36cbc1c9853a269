/*
 * Turns the generic record-storage operations of a JDBC data layer into DB2 SQL text. It builds
 * the CREATE, INSERT, UPDATE, MERGE, SELECT and view statements for several table layouts chosen
 * by TableType, and decodes result-set rows back into char arrays. Per-instance flags (zOSMode,
 * useSelectnotnull) and a page size read once for the class come from system properties, so the
 * statement that writes a row and read() must be produced under the same zOSMode setting. For XML
 * tables, JQL conditions become XMLEXISTS predicates whose '?' markers get values appended, in the
 * same order, to the result's JQLValue vector.
 */
package com.fendenor.tafj.dataaccess.specific;

import com.ibm.db2.jcc.t2zos.DB2LobFactory;
import com.ibm.db2.jcc.t4.T4XAConnection;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDatabase;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.jTableMetaDataItem;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.view.FieldInfo;
import com.fendenor.tafj.jql.jQLColumn;
import com.fendenor.tafj.jql.jQLConditions;
import com.fendenor.tafj.util.Hex2String;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.rmi.server.UID;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Optional;
import java.util.Vector;

/**
 * DB2 dialect of the JDBC specific layer; most methods only assemble SQL strings, and the few that
 * touch a connection (session id, unique id, implicit rollback, work-table locking) run their
 * statements directly and close them here.
 */
public class DB2Specific extends AbstractSpecific {

    private static final long serialVersionUID = 8888122643676230746L;

    /**
     * Message fragments matched with String.contains by containsMessage, so they are found
     * anywhere in the exception text, not compared with the numeric error code.
     */
    static final String DB2_NO_WAIT_ERROR = "SQLCODE=-911";
    static final String DB2_STRING_CAT_TOO_LONG = "SQLCODE=-102";
    static final String DB2_FETCH_OUT_OF_SEQUENCE_ERROR = "ORA-01002";
    static final String DB2_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR = "SQLCODE=-204";
    static final String DB2_CONSTRAINT_VIOLATION_ERROR = "SQLCODE=-803";
    static final String DB2_VALUE_TOO_LARGE_FOR_COLUMN = "SQLCODE=-433";

    // column names of the data tables and of TAFJ_VOC
    static final String RECID = "RECID";
    /**
     * Column names shared by every layout: RECID is the key, XMLRECORD holds the record body, and
     * STRRECORD is the extra short-text column of the three-column layout.
     */
    static final String XMLRECORD = "XMLRECORD";
    static final String STRRECORD = "STRRECORD";
    /**
     * PDATE is the DATE column added only by the read-only create statements of the VARCHAR and
     * XML layouts.
     */
    static final String PDATE = "PDATE";
    static final String THE_RECORD = "THE_RECORD";
    static final String ORCLFILENAME = "ORCLFILENAME";
    static final String ORCLDICTNAME = "ORCLDICTNAME";
    static final String ISBLOB = "ISBLOB";
    static final String ISRIGHTJUSTIFIED = "ISRIGHTJUSTIFIED";
    static final String ISREADONLY = "ISREADONLY";
    static final String ASSOCIATED = "ASSOCIATED";
    static final String PDATEALIAS = "PDATEALIAS";
    static final String OTHERATTRIBUTES = "OTHERATTRIBUTES";
    static final String TABLEID = "TABLEID";

    /**
     * Pairs a java.sql.Types code with the DB2 column type name used in DDL; UNKNOWN carries
     * Types.NULL and a null name.
     */
    public enum DATATYPE implements JDBCSpecific.IDataType {
        // @formatter:off
        STRING(java.sql.Types.LONGVARCHAR, "NVARCHAR"), XML(java.sql.Types.JAVA_OBJECT, "XML"), CLOB(java.sql.Types.CLOB, "CLOB"), NUMBER(java.sql.Types.NUMERIC, "BIGINT"), DATE(java.sql.Types.DATE, "DATE"), UNKNOWN(java.sql.Types.NULL, null);
        // @formatter:on

        private String JDBCType = null;
        /**
         * Reported through intValue(); the name is reported through toString().
         */
        private int JDBCNumericType = 0;

        /**
         * Stores both halves of the pair; the arguments come in the opposite order to the fields
         * they fill.
         */
        DATATYPE(final int JDBCNumericType, final String JDBCType) {
            this.JDBCType = JDBCType;
            this.JDBCNumericType = JDBCNumericType;
        }

        /**
         * Returns the java.sql.Types code, e.g. Types.NUMERIC for NUMBER even though its DDL name
         * is BIGINT.
         */
        @Override
        public int intValue() {
            return JDBCNumericType;
        }

        /**
         * Returns the DDL type name rather than the constant name, so string concatenation of a
         * constant yields NVARCHAR, XML, CLOB, BIGINT or DATE; for UNKNOWN it returns null.
         */
        @Override
        public String toString() {
            return JDBCType;
        }
    }

    /**
     * The STRING(), XML(), NUMBER() and CLOB() accessors hand the base class this dialect's enum
     * constants.
     */
    @Override
    public IDataType STRING() {
        return DATATYPE.STRING;
    }

    @Override
    public IDataType XML() {
        return DATATYPE.XML;
    }

    @Override
    public IDataType NUMBER() {
        return DATATYPE.NUMBER;
    }

    @Override
    public IDataType CLOB() {
        return DATATYPE.CLOB;
    }

    /**
     * The predicate 1 = 2 is never true, so the query returns no rows while its result-set
     * metadata still lists every column of the table.
     */
    @Override
    public String getColumnQuery(final String tableName) {
        return "SELECT * FROM " + tableName + " WHERE 1 = 2 ";
    }

    /**
     * Renders DATE columns in readMultiColumn as eight digits, year then month then day; it is per
     * instance and shared by all calls on that instance.
     */
    private SimpleDateFormat defaultFormatter = new SimpleDateFormat("yyyyMMdd");

    /**
     * Copies the numeric DB2 codes from the getters into the base-class string fields, so each
     * field and its getter report the same value.
     */
    public DB2Specific(final jSession session) {
        super(session);

        ERROR_CODE_TABLE_DOESNT_EXIST = String.valueOf(getErrorCodeTableDoesntExist());
        ERROR_CODE_TABLE_ALREADY_EXIST = String.valueOf(getErrorCodeTableAlreadyExist());
        ERROR_CODE_DEADLOCK_DETECTED = String.valueOf(getErrorCodeDeadlock());
        ERROR_CODE_FIELD_DOESNT_EXIST = String.valueOf(getErrorCodeFieldDoesntExist());
        ERROR_CODE_VIEW_DOESNT_EXIST = String.valueOf(getErrorCodeViewDoesntExist());
        ERROR_CODE_SYNONYM_DOESNT_EXIST = String.valueOf(getErrorCodeSynonymDoesntExist());
        ERROR_CODE_LOCKING_NOWAIT = String.valueOf(getErrorCodeNoWait());
        // There is no DB2 code for an update conflict, so the field holds this fixed text instead
        // of a number.
        ERROR_CODE_UPDATE_CONFLICT_ON_TABLE = String.valueOf("Not Supported DB");
    }

    /**
     * Asks DB2 for the application id of the connection through the one-row SYSIBM.SYSDUMMY1
     * table; any SQLException is swallowed and null is returned.
     */
    @Override
    public String getSessionId(final T24JDBCConnection conn) {
        String sessionID = null;
        PreparedStatement ps = null;

        try {
            ps = conn.prepareStatement("select application_id() as spid from sysibm.sysdummy1");

            final ResultSet rs = ps.executeQuery();

            // The next() result is not checked because SYSDUMMY1 holds exactly one row.
            rs.next();

            sessionID = rs.getString("spid");

            rs.close();
            ps.close();
        } catch (final SQLException ex) {
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (final SQLException e1) {
            }
        }

        return sessionID;
    }

    /**
     * When true, THREE_COLUMN rows are written and read through XMLRECORD only, VARCHAR and XML
     * tables are created without tablespace clauses, and the VOC table is created in a given
     * tablespace.
     */
    private boolean zOSMode = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.zos.mode", false);
    /**
     * Read once per instance; when true, getIsNotNullClause answers plain IS NOT NULL for every
     * column.
     */
    private boolean useSelectnotnull = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.select.not.null", false);

    /**
     * Read once when the class is loaded and shared by all instances; it sizes VARCHAR columns
     * (page size minus 256 or 300) and decides whether LOB columns get an inline length.
     */
    private static final int db2pagesize = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.page.size", ConstantsKeyDatabase.DEFAULT_DB2_PAGESIZE);
    /**
     * Threshold for the inline LOB forms: only a configured page size of at least 32704 selects
     * CLOB(10M) or BLOB(10M) with INLINE LENGTH.
     */
    private static final int db232kpagesize = 32704;
    /**
     * 32704 - 292 = 32412, the inline length given to CLOB and BLOB columns; XML columns use 12
     * less, 32400.
     */
    private static final int INLINE_CLOB_LENGTH = db232kpagesize - 292;
    /**
     * Static, so once any instance finds the XA driver class missing, getImplicitRollback returns
     * false for every instance without trying the class again.
     */
    private static boolean t4XAConnectionNotFound = false;

    /**
     * Decodes the record column of the current row according to the table's layout. Each layout
     * branch returns directly; only the final fallback fills the record variable, so if one of the
     * other branches throws anything but ClassCastException the error is logged and null is
     * returned.
     */
    @Override
    public char[] read(final ResultSet rs, final jTable table) throws SQLException {
        char[] record = null;
        final TableType type = table.getType();
        try {
            if (type == TableType.THREE_COLUMN) {
                // In zOS mode the three-column record is read back as a hex string and decoded.
                // Otherwise it is the string column, or, when that is NULL, the record column read
                // as raw bytes. The write side has to use the same mode, or the stored record will
                // not decode.
                if (zOSMode) {
                    return Hex2String.toString(rs.getString("XMLRECORD")).toCharArray();
                } else {
                    final String strRecord = rs.getString(STRRECORD);
                    // In the default mode, rows written by getInsertString or getUpdateString
                    // carry the text in STRRECORD and NULL in XMLRECORD; a row with NULL STRRECORD
                    // is read from XMLRECORD as bytes instead.
                    return strRecord != null ? strRecord.toCharArray() : readBlob(rs, "XMLRECORD");
                }
            } else if (type == TableType.TWO_COLUMN_XML) {
                // A NULL XML column gives an empty record rather than null.
                final String zosRecord = rs.getString("XMLRECORD");

                if (zosRecord == null) {
                    return new char[0];
                }

                // Expands each self-closing tag into an open/close pair. For "<row><c1/></row>"
                // the first "/>" is at 8, "<row><c1" is copied, the tag name after the last '<' is
                // "c1", "></c1>" is appended, copying resumes at 10 and the result is
                // "<row><c1></c1></row>".
                int xmlTag = zosRecord.indexOf("/>");
                int startCopyPosition = 0;

                final StringBuffer sb = new StringBuffer();

                // expand self-closing tags into open/close pairs
                while (xmlTag > 0) {
                    sb.append(zosRecord.substring(startCopyPosition, xmlTag));
                    // The name is taken from the copied buffer, so it is the text after the last
                    // '<' written so far, including any attributes.
                    String tagName = sb.substring(sb.lastIndexOf("<") + 1);
                    // Attributes are cut off at the first space, so `<c2 m="2"/>` becomes `<c2
                    // m="2"></c2>`.
                    if (tagName.indexOf(' ') != -1) {
                        sb.append("></" + tagName.substring(0, tagName.indexOf(' ')) + ">");
                    } else {
                        sb.append("></" + tagName + ">");
                    }
                    startCopyPosition = xmlTag + 2;
                    xmlTag = zosRecord.indexOf("/>", startCopyPosition);
                }

                // Appends whatever follows the last "/>", or the whole text when there was none.
                sb.append(zosRecord.substring(startCopyPosition));

                return sb.toString().toCharArray();
            }
            else if (type == TableType.MULTI_COLUMN_ALL) {
                // Multi-column tables keep each field in its own column, so the column list from
                // the table metadata drives the rebuild.
                final ArrayList<jTableMetaDataItem> columnItems = table.getTableDescItem().getMetadata().getColumnItems();
                return readMultiColumn(rs, columnItems);
            } else if ((type == TableType.TWO_COLUMN_CLOB)) {
                return readClob(rs, "XMLRECORD");
            }
            else if ((type == TableType.TWO_COLUMN_BLOB)) {
                return readBlob(rs, "XMLRECORD");
            }
            else if ((type == TableType.TWO_COLUMN_VARCHAR)) {
                // VARCHAR tables are read as raw bytes through readBlob, the same path as BLOB
                // tables.
                return readBlob(rs, "XMLRECORD");
            }
            else {
                // Fallback for other layouts: the column is read as a string first; if that fails
                // for any reason, including a NULL column, it is read as a CLOB, and an
                // IOException there yields an empty record.
                try {
                    record = rs.getString("XMLRECORD").toCharArray();
                } catch (final Exception e) {
                    try {
                        record = readClob(rs, "XMLRECORD");
                    } catch (final java.io.IOException e2) {
                        record = new char[0];
                    }
                }
            }
        } catch (final ClassCastException e3) {
            // A ClassCastException is logged and rethrown; every other exception is only logged.
            logger.error("Error while retrieving record.", e3);
            throw e3;
        }
        catch (final Exception ex) {
            logger.error("Error while retrieving record .", ex);
        }

        return record;
    }

    @Override
    public Blob createBlob(final T24JDBCConnection connection, final jVar stringToInsert) throws SQLException, IOException {
        // The connection argument is not used; the LOB is built by the driver's factory from the
        // value's bytes alone.
        return DB2LobFactory.createBlob(stringToInsert.toByteArray());
    }

    @Override
    public Clob createClob(final T24JDBCConnection connection, final jVar stringToInsert) throws SQLException, IOException {
        // The backing array may be larger than the value, so the string is built from its offset
        // and length to pass only the live characters.
        final CharArray inputCharArray = stringToInsert.getCharArrayRefX();
        return DB2LobFactory.createClob(new String(inputCharArray.getInternal(), inputCharArray.getOffset(), inputCharArray.length()));
    }

    @Override
    public Object createXml(final T24JDBCConnection connection, final String rootEleName, final jVar stringToInsert) throws SQLException {
        // Delegates to the session helper, which wraps the value in an XML document under the
        // given root element name.
        return this._session.jvHelper.getXMLRecord(stringToInsert, rootEleName);
    }

    /**
     * Reads the column as bytes and converts them to chars through Util.toCharArrayPick; a NULL
     * column gives the conversion of an empty byte array.
     */
    public char[] readBlob(final ResultSet rs, final String columnName) throws SQLException, IOException {
        final byte[] data = rs.getBytes(columnName);
        if (data == null) {
            return Util.toCharArray(new byte[0]);
        }
        return Util.toCharArrayPick(data, null);
    }

    @Override
    public char[] readClob(final ResultSet rs, final String columnName) throws SQLException, IOException {
        final Clob clob = rs.getClob(columnName);
        if (clob == null) {
            return new char[0];
        }

        final long length = clob.length();
        final char[] rawArray = new char[(int) length];
        int limit = 0;
        final Reader reader = clob.getCharacterStream();

        int howMuchLeft = (int) length;
        // Reader.read may return fewer characters than asked for, so the loop repeats until the
        // counter reaches zero; for a length of 10, a read of 6 leaves 4 for the next pass.
        while (howMuchLeft > 0)
        {
            final int charCount = reader.read(rawArray, limit, howMuchLeft);
            limit = limit + charCount;
            howMuchLeft -= charCount;
        }
        // The reader is closed only after a complete read; if read() throws, it is left to the
        // caller's exception path.
        reader.close();

        return rawArray;
    }

    @Override
    public boolean containsMessage(final SQLException e, final int code) {
        boolean result = false;
        switch (code) {
            case 1:
                result = e.getMessage().contains(DB2_VALUE_TOO_LARGE_FOR_COLUMN);
                break;
            case 2:
                result = e.getMessage().contains(DB2_NO_WAIT_ERROR);
                break;
            case 3:
                result = e.getMessage().contains(DB2_STRING_CAT_TOO_LONG);
                break;
            case 4:
                result = e.getMessage().contains(DB2_FETCH_OUT_OF_SEQUENCE_ERROR);
                break;
            case 5:
                result = e.getMessage().contains(DB2_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR);
                break;
            case 6:
                result = e.getMessage().contains(DB2_CONSTRAINT_VIOLATION_ERROR);
                break;
        }
        return result;
    }

    @Override
    public String getInsertString(final String tableName, final jTable table) {
        String insertCommand;
        final TableType type = table.getType();
        if (type == TableType.THREE_COLUMN && zOSMode) {
            insertCommand = "INSERT INTO " + tableName + "(" + XMLRECORD + ", " + RECID + ") " + "VALUES (?,?)";
        }
        else if (type == TableType.THREE_COLUMN) {
            insertCommand = "INSERT INTO " + tableName + "(STRRECORD, " + XMLRECORD + ", " + RECID + ") " + "VALUES (?,NULL,?)";
        }
        else {
            insertCommand = "INSERT INTO " + tableName + "(" + XMLRECORD + ", " + RECID + ") " + "VALUES (?,?)";
        }

        return insertCommand;
    }

    @Override
    public String getUpdateString(final String tableName, final jTable table) {
        String deleteCommand;
        final TableType type = table.getType();
        if (type == TableType.THREE_COLUMN && zOSMode) {
            deleteCommand = "UPDATE " + tableName + " SET " + XMLRECORD + " = ? WHERE " + RECID + " = ?";
        }
        else if (type == TableType.THREE_COLUMN) {
            deleteCommand = "UPDATE " + tableName + " SET STRRECORD = ?, " + XMLRECORD + "=NULL WHERE " + RECID + " = ?";
        } else {
            deleteCommand = "UPDATE " + tableName + " SET " + XMLRECORD + "=? WHERE " + RECID + " = ?";
        }

        return deleteCommand;
    }

    @Override
    public int getVarCharMaxLength() {
        int size = 4046;
        if (zOSMode) {
            size = 32412;
        }
        return size;
    }

    @Override
    public String getReadClause(final jTable table) {
        String readClause;
        final TableType type = table.getType();
        final String tafjTableName = table.getTableName();
        if (type == TableType.THREE_COLUMN) {
            readClause = "SELECT " + RECID + ", " + STRRECORD + ", " + XMLRECORD + " FROM " + tafjTableName;
        }
        else if (type == TableType.MULTI_COLUMN_ALL) {
            readClause = "SELECT * FROM " + tafjTableName;
        }
        else {
            readClause = "SELECT " + XMLRECORD + " FROM " + tafjTableName;
        }

        return readClause;
    }

    @Override
    public String getReadClauseWithID(final jTable table) {
        String readClause;
        final TableType type = table.getType();
        final String tafjTableName = table.getTableName();
        if (type == TableType.THREE_COLUMN) {
            readClause = "SELECT " + RECID + ", " + STRRECORD + ", " + XMLRECORD + " FROM " + tafjTableName;
        }
        else if (type == TableType.MULTI_COLUMN_ALL) {
            readClause = "SELECT * FROM " + tafjTableName;
        }
        else {
            readClause = "SELECT " + RECID + ", " + XMLRECORD + " FROM " + tafjTableName;
        }

        return readClause;
    }

    @Override
    public int[] getErrorCodeDuplicateKey() {
        return new int[] {-803};
    }

    @Override
    public int[] getErrorCodeConcurenteUpdateKey() {
        return new int[] {-911};
    }

    @Override
    public TableType getDefaultTableType() {
        return TableType.TWO_COLUMN_CLOB;
    }

    /**
     * Rebuilds one record from a multi-column row by writing each column's value and then an AM
     * separator, in metadata order. Items whose attribute number is 0 are skipped. The counter
     * starts at 0 and counts only written columns, so it stays below maxColumns and every column,
     * the last included, is followed by AM: three items with one skipped give "v1 AM v2 AM".
     */
    private char[] readMultiColumn(final ResultSet rs, final ArrayList<jTableMetaDataItem> columnItems) throws SQLException {
        final int maxColumns = columnItems.size();
        final CharArrayWriter writer = new CharArrayWriter();
        int actualColumnNumber = 0;
        for (final jTableMetaDataItem column : columnItems) {
            final Integer attributeNo = column.getAttributeNumber();
            if (attributeNo != 0) {
                final String columnName = column.getDictItemNameOrcl();
                try {
                    // The JDBC type recorded in the metadata, not the driver's result-set
                    // metadata, picks how each column is read.
                    final int type = column.getJdbcType();
                    switch (type) {
                        case java.sql.Types.NVARCHAR:
                        case java.sql.Types.BIGINT:
                        case java.sql.Types.LONGVARCHAR:
                        case java.sql.Types.NUMERIC:
                        case java.sql.Types.DECIMAL:
                        case java.sql.Types.DOUBLE:
                        case java.sql.Types.VARCHAR:
                            // String and numeric types are read as text; a NULL value writes only
                            // the separator so that later values keep their attribute positions.
                            final String stringVal = rs.getString(columnName);
                            if (stringVal != null) {
                                writer.append(stringVal);
                                if (actualColumnNumber < maxColumns) {
                                    writer.append(ConstantsBasic.AM);
                                }
                            }
                            else
                            {
                              if (actualColumnNumber < maxColumns) {
                                writer.append(ConstantsBasic.AM);
                              }
                            }
                            break;
                        // XML values (Types.OTHER, JAVA_OBJECT and code 2007) are unwrapped and
                        // turned into a multivalue field.
                        case java.sql.Types.OTHER:
                        case java.sql.Types.JAVA_OBJECT:
                        case 2007: // vendor-specific XML type
                            final String xmlString = rs.getString(columnName);

                            if (xmlString == null) {
                                if (actualColumnNumber < maxColumns) {
                                    writer.append(ConstantsBasic.AM);
                                }
                            }
                            else {
                                final String xmlRecord = xmlString;
                                // The first three and last four characters of the XML text are
                                // dropped, then doTransformToDynArray turns the "<m" ... "</m"
                                // elements into values joined by VM; a 20-character string keeps
                                // characters 3 to 15.
                                writer.append(doTransformToDynArray(xmlRecord.substring(3, xmlRecord.length() - 4), "<m", "</m", ConstantsBasic.VM));
                                if (actualColumnNumber < maxColumns) {
                                    writer.append(ConstantsBasic.AM);
                                }
                            }
                            break;
                        // LOB columns are copied whole; CLOB is read as characters and BLOB as
                        // converted bytes, and an IOException from either read is rethrown as an
                        // SQLException.
                        case java.sql.Types.BLOB:
                        case java.sql.Types.CLOB:
                            char[] clobRecord = null;
                            try {
                                if (type == java.sql.Types.CLOB) {
                                    clobRecord = readClob(rs, columnName);
                                }
                                else {
                                    clobRecord = readBlob(rs, columnName);
                                }
                            }
                            catch (final IOException ex) {
                                throw new SQLException("Unable to read BLOB: " + ex.getMessage());
                            }
                            try {
                                writer.write(clobRecord);
                            }
                            catch (final IOException ex) {
                                // Really not likely to fail for a CharArrayWriter
                            }

                            if (actualColumnNumber < maxColumns) {
                                writer.write(ConstantsBasic.AM);
                            }
                            break;
                        // DATE values go through defaultFormatter, so the record holds the
                        // eight-digit form rather than the driver's date text.
                        case java.sql.Types.DATE:
                            final Date dateStringVal = rs.getDate(columnName);
                            if (dateStringVal == null) {
                                if (actualColumnNumber < maxColumns) {
                                    writer.append(ConstantsBasic.AM);
                                }
                            }
                            else {
                                writer.append(defaultFormatter.format(dateStringVal));

                                if (actualColumnNumber < maxColumns) {
                                    writer.append(ConstantsBasic.AM);
                                }
                            }
                            break;
                        // A column typed NULL in the metadata contributes only the separator.
                        case java.sql.Types.NULL:
                            if (actualColumnNumber < maxColumns) {
                                writer.write(ConstantsBasic.AM);
                            }
                            break;
                        // Any other JDBC type stops the rebuild with an SQLException naming the
                        // type code.
                        default:
                            throw new SQLException("Unrecognized java.sql.Type: " + type);
                    }
                    actualColumnNumber++;
                }
                catch (final SQLException ex) {
                    throw ex;
                }
            }
        }

        return writer.toCharArray();
    }

    @Override
    public String getDefaultRenameStatement(final String newTableName, final String oldTableName) {
        return "RENAME TABLE " + oldTableName + " TO " + newTableName;
    }

    @Override
    public IDataType getJDBCTypeForDataType(final String type) {
        if (type.equals("STRING")) {
            return DATATYPE.STRING;
        }
        if (type.equals("NUMBER")) {
            return DATATYPE.NUMBER;
        }
        if (type.equals("XML")) {
            return DATATYPE.XML;
        }
        if (type.equals("CLOB")) {
            return DATATYPE.CLOB;
        }
        if (type.equals("DATE")) {
            return DATATYPE.DATE;
        }
        return DATATYPE.UNKNOWN;
    }

    @Override
    public StringBuffer getCreateViewStatement(final String viewTableName, final String viewName, final jTable table) {
        final TableType type = table.getType();
        final jTableDescriptor tafjTableDescItem = table.getTableDescItem();
        final String tafjTableSchema = tafjTableDescItem.getSchema();
        final String tafjTableDB = tafjTableDescItem.getDatabase();
        StringBuffer buff = null;
        if ((tafjTableSchema != null) && (tafjTableSchema.length() > 0) && (tafjTableDB == null)) {
            buff = new StringBuffer("CREATE VIEW " + tafjTableSchema + "." + this._session.prefixNameView).append(viewName).append(" as\n");
        } else {
            buff = new StringBuffer("CREATE VIEW " + this._session.prefixNameView).append(viewName).append(" as\n");
        }
        buff.append("SELECT ");
        // THREE_COLUMN and the other non-multi-column layouts produce the same list: RECID,
        // XMLRECORD under the quoted alias THE_RECORD, and XMLRECORD again; MULTI_COLUMN_ALL gets
        // an empty list.
        if (type == TableType.THREE_COLUMN) {
            buff.append("a." + RECID + ", a." + XMLRECORD + " \"" + THE_RECORD + "\", a." + XMLRECORD);
        } else if (type != TableType.MULTI_COLUMN_ALL) {
            buff.append("a." + RECID + ", a." + XMLRECORD + " \"" + THE_RECORD + "\", a." + XMLRECORD);
        }
        buff.append("\n");
        return buff;
    }


    @Override
    public Object createXml(final T24JDBCConnection connection, final String value) throws SQLException {
        return value;
    }

    @Override
    public String getCreateTableROStatment(final String tableName, final boolean onlyRecid, final TableType tableType) {
        return getCreateTableStatment(tableName, onlyRecid, tableType, true);
    }

    @Override
    public String getCreateTableStatment(final String tableName, final boolean onlyRecid, final TableType tableType) {
        return getCreateTableStatment(tableName, this.indexTableSpaceName, null, onlyRecid, tableType, false);
    }

    public String getCreateTableStatment(final String tableName, final boolean onlyRecid, final TableType tableType, boolean isReadOnly) {
        return getCreateTableStatment(tableName, this.indexTableSpaceName, null, onlyRecid, tableType, isReadOnly);
    }

    @Override
    public String getCreateTableStatment(final String tableName, final String indexTableSpaceName, final boolean onlyRecid, final TableType tableType) {
        return getCreateTableStatment(tableName, indexTableSpaceName, null, onlyRecid, tableType, false);
    }

    @Override
    public String getCreateTableStatment(final String tableName, final String indexTableSpaceName, final String tableSpace, final boolean onlyRecid, final TableType tableType) {
        return getCreateTableStatment(tableName, indexTableSpaceName, tableSpace, onlyRecid, tableType, false);
    }

    /**
     * Builds the CREATE TABLE text for a layout. Either onlyRecid or THREE_COLUMN selects the
     * first group; the second group covers the other layouts. When both tablespaces are given,
     * INDEX IN indexTableSpaceName wins and the data tablespace is dropped.
     */
    public String getCreateTableStatment(final String tableName, final String indexTableSpaceName, final String tableSpace, final boolean onlyRecid, final TableType tableType, boolean isReadOnly) {
        String deleteCommand;
        if ((onlyRecid) || (tableType == TableType.THREE_COLUMN)) {
            // THREE_COLUMN has a VARCHAR(4000) STRRECORD next to a CLOB XMLRECORD, the pair that
            // getInsertString and read() switch between.
            if (tableType == TableType.THREE_COLUMN) {
                if (indexTableSpaceName != null) {
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + STRRECORD + " VARCHAR(4000), " + XMLRECORD + " CLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                } else {
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + STRRECORD + " VARCHAR(4000), " + XMLRECORD + " CLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                }
            }

            else if (tableType == TableType.TWO_COLUMN_BLOB) {
                // In the onlyRecid group a BLOB table stores the record as binary VARCHAR sized
                // from the page size; a page size of 8192 gives VARCHAR(7936) FOR BIT DATA.
                if (indexTableSpaceName != null) {
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " VARCHAR(" + (db2pagesize - 256) + ") FOR BIT DATA, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                } else {
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " VARCHAR(" + (db2pagesize - 256) + ") FOR BIT DATA, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                }
            }

            else if (db2pagesize >= db232kpagesize) {
                // Page sizes of at least 32704 give CLOB(10M) with an inline length of 32412;
                // smaller pages fall to a plain CLOB.
                if (indexTableSpaceName != null) {
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB(10M) INLINE LENGTH "+ (INLINE_CLOB_LENGTH) +", CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                }
                else if(tableSpace != null){
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB(10M) INLINE LENGTH "+ (INLINE_CLOB_LENGTH) +", CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) IN " + tableSpace;
                }
                else {
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB(10M) INLINE LENGTH "+ (INLINE_CLOB_LENGTH) +", CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                }
            } else {
                if (indexTableSpaceName != null) {
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                }
                else if(tableSpace != null){
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) IN " + tableSpace;
                }
                else {
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                }
            }
        } else {
            // Outside the onlyRecid group, layout comes first, then the read-only flag, then zOS
            // mode, then the tablespace clauses.
            if (tableType == TableType.TWO_COLUMN_VARCHAR) {
                // Read-only VARCHAR tables add a PDATE DATE column; with a page size of 8192 the
                // record column is VARCHAR(7936).
                if (isReadOnly) {
                    if (indexTableSpaceName != null) {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " VARCHAR(" + (db2pagesize - 256) + "), " + PDATE + " DATE, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                    }
                    else {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, "  + XMLRECORD + " VARCHAR(" + (db2pagesize - 256) + "), " + PDATE + " DATE, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                    }
                }
                else if (zOSMode) {
                    // zOS mode reserves 300 bytes of the page instead of 256 and never adds a
                    // tablespace clause.
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " VARCHAR(" + (db2pagesize - 300) + "), CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                } else {
                    if (indexTableSpaceName != null) {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " VARCHAR(" + (db2pagesize - 256) + "), CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                    }
                    else {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, "  + XMLRECORD + " VARCHAR(" + (db2pagesize - 256) + "), CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                    }
                }
            }
            else if (tableType == TableType.TWO_COLUMN_XML) {
                // XML columns are inlined up to 32412 - 12 = 32400 bytes; the read-only form adds
                // PDATE.
                if (isReadOnly) {
                    if (indexTableSpaceName != null) {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " XML INLINE LENGTH " + (INLINE_CLOB_LENGTH - 12) + ", " + PDATE + " DATE, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                    }
                    else if(tableSpace != null){
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " XML INLINE LENGTH " + (INLINE_CLOB_LENGTH - 12) + ", " + PDATE + " DATE, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) IN " + tableSpace;
                    }
                    else {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, "  + XMLRECORD + " XML INLINE LENGTH " + (INLINE_CLOB_LENGTH - 12) + ", " + PDATE + " DATE, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                    }
                }
                else if (zOSMode) {
                    // In zOS mode the XML column has no inline length and no tablespace clause.
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " XML, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                } else {
                    if (indexTableSpaceName != null) {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " XML INLINE LENGTH " + (INLINE_CLOB_LENGTH - 12) + ", CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                    }
                    else if (tableSpace != null) {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " XML INLINE LENGTH " + (INLINE_CLOB_LENGTH - 12) + ", CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) IN " + tableSpace;
                    }
                    else {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, "  + XMLRECORD + " XML INLINE LENGTH " + (INLINE_CLOB_LENGTH - 12) + ", CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                    }
                }
            }
            else if (tableType ==TableType.TWO_COLUMN_CLOB) {
                // The inline CLOB form needs both a non-zOS setting and a page size of at least
                // 32704; otherwise a plain CLOB is used.
                if (!zOSMode && (db2pagesize >= db232kpagesize) && (tableType == TableType.TWO_COLUMN_CLOB)) {
                    if (indexTableSpaceName != null) {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB(10M) INLINE LENGTH " + (INLINE_CLOB_LENGTH) + ", CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                    }
                    else if(tableSpace != null){
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB(10M) INLINE LENGTH " + (INLINE_CLOB_LENGTH) + ", CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) IN " + tableSpace;
                    }
                    else {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB(10M) INLINE LENGTH " + (INLINE_CLOB_LENGTH) + ", CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                    }
                } else {
                    if (indexTableSpaceName != null) {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                    }
                    else if(tableSpace != null){
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) IN " + tableSpace;
                    }
                    else {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                    }
                }
            }
            else if (tableType ==TableType.TWO_COLUMN_BLOB) {
                // Same rule as the CLOB case, with BLOB(10M) inlined up to 32412 bytes.
                if (!zOSMode && (db2pagesize >= db232kpagesize) && (tableType == TableType.TWO_COLUMN_BLOB)) {
                    if (indexTableSpaceName != null) {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " BLOB(10M) INLINE LENGTH " + (INLINE_CLOB_LENGTH) + ", CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                    }
                    else if(tableSpace != null){
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " BLOB(10M) INLINE LENGTH " + (INLINE_CLOB_LENGTH) + ", CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) IN " + tableSpace;
                    }
                    else{
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " BLOB(10M) INLINE LENGTH " + (INLINE_CLOB_LENGTH) + ", CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                    }
                } else {
                    if (indexTableSpaceName != null) {
                        // Below a 32K page, every variant falls back to a plain BLOB with no
                        // inline storage.
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " BLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                    }
                    else if(tableSpace != null){
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " BLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) IN " + tableSpace;
                    }
                    else {
                        deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " BLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                    }
                }
            }
            else if (tableType ==TableType.DES_EVENTS) {
                // Event tables add creation and processing timestamps and a partition number that
                // defaults to 1; only the form with an index tablespace inlines the CLOB.
                if (indexTableSpaceName != null) {
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB INLINE LENGTH " + (INLINE_CLOB_LENGTH) + ", CREATEDTIME TIMESTAMP(9) DEFAULT CURRENT_TIMESTAMP, PROCESSEDTIME TIMESTAMP(9), PARTITIONID INT DEFAULT 1, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) INDEX IN " + indexTableSpaceName;
                } else {
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB, CREATEDTIME TIMESTAMP(9) DEFAULT CURRENT_TIMESTAMP, PROCESSEDTIME TIMESTAMP(9), PARTITIONID INT DEFAULT 1, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                }
            } else {
                // Other layouts get a plain CLOB; here only the data tablespace is used and
                // indexTableSpaceName is ignored.
                if (tableSpace != null) {
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + ")) IN " + tableSpace;
                }
                else {
                    deleteCommand = "CREATE TABLE %s (" + RECID + " VARCHAR(255) NOT NULL, " + XMLRECORD + " CLOB, CONSTRAINT " + RECID + " PRIMARY KEY(" + RECID + "))";
                }
            }
        }

        // Each template has one %s, which receives tableName.
        return String.format(deleteCommand, tableName, tableName);
    }

    @Override
    public int getErrorCodeTableDoesntExist() {
        return -204;
    }

    @Override
    public int getErrorCodeTableAlreadyExist() {
        return -601;
    }

    @Override
    public String getMultiValueXMLWhereClause(final JQLtoSQLResult jQLResult, final jQLColumn column, final jQLConditions condition) {
        String clause = null;
        final Vector<String> JQLValue = jQLResult.JQLValue;
        final TableType columnTableDataType = column.getTableDataType();
        if (columnTableDataType != TableType.TWO_COLUMN_XML) {
            return getMultiValueWhereClause(jQLResult, column, columnTableDataType, condition);
        }

        // A null criterion becomes an empty string so the string tests below cannot fail.
        if (condition.getWhereCriteria()== null) {
            condition.setWhereCriteria("");
        }
        // Single backslashes are removed unless the criterion holds two in a row: "A\B" becomes
        // "AB", while text containing "\\" is kept as it is.
        if (!condition.getWhereCriteria().contains("\\\\")) {
            condition.setWhereCriteria(Util.replaceAll(condition.getWhereCriteria(), "\\", ""));
        }

        // By default the bound value is cast to VARCHAR(4000); numeric columns outside the pattern
        // tokens compare against a DOUBLE cast from getToNumericMVClause.
        String valuePlaceHolder = " cast(? as VARCHAR(4000)) ";
        // pattern matching (tokens 62 and 63) always compares as text
        if (column.isNumeric() && (condition.getTokenType() != 62) && (condition.getTokenType() != 63)) {
            valuePlaceHolder = getToNumericMVClause("?", false);
        }
        // For a local-reference column the XPath step is the position filter from getlocalRefPos;
        // otherwise the predicates compare the text() of the c element.
        String localRefPos = null;
        if (column.isLocalRef()) {
            localRefPos = getlocalRefPos(column.getlocalRefPos());
        }
        switch (condition.getTokenType()) {
            case 62: // like
                // A leading '%' maps to ends-with, a trailing one to starts-with, both to
                // contains, and an inner '%' splits the text into pieces that are tested together
                // with AND.
                final String percentChar = "%";

                final String value = condition.getWhereCriteria();

                // A column with an I-type definition (getItypeDef) gets its clause from
                // constructItypeDefClause, and no value is appended here.
                if (column.getItypeDef() != null) {
                    clause = this.constructItypeDefClause(jQLResult, column, condition, valuePlaceHolder, "DB2");
                    break;
                } else if (value.startsWith(percentChar) && (!value.endsWith(percentChar))) {
                    if (column.isLocalRef()) {
                        String valTemp = value.replace(percentChar, "");
                        clause = (" ( XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "" + localRefPos + " satisfies ends-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")" + ")");
                        JQLValue.add(valTemp);
                    } else {
                        String valTemp = value.substring(1, value.length());
                        final String[] smaValues = valTemp.split("%");
                        if (smaValues.length == 1) {
                            clause = " ( XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies ends-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")";
                            JQLValue.add(valTemp);
                        } else {
                            clause = "";
                            for (int i = 0; i < (smaValues.length - 1); i++) {
                                valTemp = smaValues[i];
                                clause += (i == 0 ? " ( " : " ") + "XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies contains($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")";

                                JQLValue.add(valTemp);

                                clause += " AND ";
                            }
                            valTemp = smaValues[smaValues.length - 1];
                            clause += "XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies ends-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")";

                            JQLValue.add(valTemp);
                        }
                        clause += " )";
                        break;
                    }
                } else if (value.endsWith(percentChar) && (!value.startsWith(percentChar))) {
                    // Trailing '%' only. "AB%CD%" splits into AB and CD (String.split drops the
                    // trailing empty piece), giving starts-with(AB) AND contains(CD) and appending
                    // AB then CD.
                    if (column.isLocalRef()) {
                        String valTemp = value.replace(percentChar, "");
                        clause = (" ( XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "" + localRefPos + " satisfies starts-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")" + ")");
                        JQLValue.add(valTemp);

                    } else {
                        final String[] smaValues = value.split("%");

                        String valTemp = "";

                        clause = " ( XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies starts-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")";

                        valTemp = smaValues[0];

                        JQLValue.add(valTemp);

                        if (smaValues.length > 1) {
                            clause += " AND ";

                            for (int i = 1; i < smaValues.length; i++) {
                                valTemp = smaValues[i];
                                clause += " XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies contains($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")";

                                JQLValue.add(valTemp);

                                if (i < (smaValues.length - 1)) {
                                    clause += " AND ";
                                }
                            }
                        }
                        clause += " )";
                    }
                } else if (value.endsWith(percentChar) && value.startsWith(percentChar)) {
                    // '%' at both ends. The first character is dropped and the rest is split, so
                    // "%AB%" yields the single piece AB and one contains test.
                    if (column.isLocalRef()) {

                        String valTemp = value.replace(percentChar, "");
                        clause = (" ( XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "" + localRefPos + " satisfies contains($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")" + ")");

                        JQLValue.add(valTemp);

                    } else {
                        String valTemp = value.substring(1, value.length());
                        final String[] smaValues = valTemp.split(percentChar);
                        for (int i = 0; i < smaValues.length; i++) {
                            valTemp = smaValues[i];
                            if (i == 0) {
                                clause = " ( XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies contains($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")";
                            } else {
                                clause += " AND  XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies contains($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")";
                            }

                            JQLValue.add(valTemp);
                        }
                        clause += " )";
                        break;
                    }
                } else {
                    // No '%' at either end. Text without '%' becomes an equality test on the whole
                    // value; "AB%CD" becomes starts-with(AB) AND ends-with(CD), using pieces 0 and
                    // 1 only.
                    final String[] smaValues = value.split("%");
                    // Numeric columns use the same shapes but bind the value through a DOUBLE
                    // cast.
                    if (column.isNumeric()) {
                        if (column.isLocalRef()) {
                            clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "" + localRefPos + "=$id]' PASSING THE_RECORD as \"t\", " + getToNumericMVClause("?", false) + " as \"id\")" + ")");
                            JQLValue.add(value);
                        } else {
                            if (smaValues.length == 1) {
                                clause = " ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "/text()=$id]' PASSING THE_RECORD as \"t\", " + getToNumericMVClause("?", false) + " as \"id\")" + ")";

                                JQLValue.add(value);
                            } else {
                                clause = " ( XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies starts-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", " + getToNumericMVClause("?", false) + " as \"id\")";

                                clause += " AND XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies ends-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", " + getToNumericMVClause("?", false) + " as \"id\")" + ")";
                                JQLValue.add(smaValues[0]);
                                JQLValue.add(smaValues[1]);
                            }
                        }
                    } else {
                        if (column.isLocalRef()) {
                            clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "" + localRefPos + "=$id]' PASSING THE_RECORD as \"t\", cast(? as VARCHAR(4000)) as \"id\")" + ")");

                            JQLValue.add(value);

                        } else {
                            if (smaValues.length == 1) {
                                clause = " ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "/text()=$id]' PASSING THE_RECORD as \"t\", cast(? as VARCHAR(4000)) as \"id\")" + ")";

                                JQLValue.add(value);

                            } else {
                                clause = " ( XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies starts-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")";

                                JQLValue.add(smaValues[0]);

                                clause += " AND XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies ends-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")" + ")";

                                JQLValue.add(smaValues[1]);
                            }
                        }
                    }

                }
                break;
            case 63: // not like
                final String PercentChar = "%";

                final String value1 = condition.getWhereCriteria();

                if (column.getItypeDef() != null) {
                    clause = this.constructItypeDefClause(jQLResult, column, condition, valuePlaceHolder, "DB2");
                    break;
                } else if (value1.startsWith(PercentChar) && (!value1.endsWith(PercentChar))) {
                    // Every '%' is removed before binding, so "%AB" binds AB under NOT ends-with;
                    // inner '%' characters are removed as well.
                    String valTemp = value1.replace(PercentChar, "");
                    if (column.isLocalRef()) {
                        clause = (" ( NOT XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "" + localRefPos + " satisfies ends-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\") )");
                    } else {
                        clause = (" ( NOT XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies ends-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\") )");
                    }

                    JQLValue.add(valTemp);

                } else if (value1.endsWith(PercentChar) && (!value1.startsWith(PercentChar))) {
                    String valTemp = value1.replace(PercentChar, "");
                    if (column.isLocalRef()) {
                        clause = (" ( NOT XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "" + localRefPos + " satisfies starts-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\") )");
                    } else {
                        clause = (" ( NOT XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies starts-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\") )");
                    }
                    JQLValue.add(valTemp);

                } else if (value1.endsWith(PercentChar) && value1.startsWith(PercentChar)) {
                    String valTemp = value1.replace(PercentChar, "");
                    if (column.isLocalRef()) {
                        clause = (" ( NOT XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "" + localRefPos + " satisfies contains($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")) ");
                    } else {
                        clause = (" ( NOT XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies contains($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")) ");
                    }

                    JQLValue.add(valTemp);

                } else {
                    // No '%' at the ends: a single piece gives NOT equality; "AB%CD" gives NOT
                    // starts-with(AB) AND NOT ends-with(CD).
                    final String[] smaValues = value1.split("%");
                    if (smaValues.length == 1) {

                        clause = " ( NOT XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "/text()=$id]' PASSING THE_RECORD as \"t\", cast(? as VARCHAR(4000)) as \"id\"))";

                        JQLValue.add(value1);

                    } else {
                        clause = " ( NOT XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies starts-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\")";

                        JQLValue.add(smaValues[0]);

                        clause += " AND NOT XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber() + "/text() satisfies ends-with($d,$id)]' PASSING " + column.getColumnName() + " as \"t\", cast(? as VARCHAR(4000)) as \"id\"))";

                        JQLValue.add(smaValues[1]);

                    }
                }
                break;
            case 124: // greater than
                // After any variant, the I-type one included, the raw criterion is appended once
                // for the single marker.
                if (column.getItypeDef() != null) {
                    clause = this.constructItypeDefClause(jQLResult, column, condition, valuePlaceHolder, "DB2");
                } else if (column.isLocalRef()) {
                    clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "" + localRefPos + " > $id]' PASSING THE_RECORD as \"t\", " + valuePlaceHolder + " as \"id\") )");
                } else {
                    clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "/text() > $id]' PASSING THE_RECORD as \"t\", " + valuePlaceHolder + " as \"id\") )");
                }
                JQLValue.add(condition.getWhereCriteria());
                break;
            case 125: // less than or equal
                if (column.getItypeDef() != null) {
                    clause = this.constructItypeDefClause(jQLResult, column, condition, valuePlaceHolder, "DB2");
                } else if (column.isLocalRef()) {
                    // Less than or equal also matches rows where the field is absent, through the
                    // second XMLEXISTS with fn:not.
                    clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "" + localRefPos + " <= $id]' PASSING THE_RECORD as \"t\", " + valuePlaceHolder + " as \"id\") " + " OR XMLEXISTS('$t/row[fn:not(c" + column.getAttributeNumber() + "" + localRefPos + ")]' PASSING THE_RECORD as \"t\") )");
                } else {
                    clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "/text() <= $id]' PASSING THE_RECORD as \"t\", " + valuePlaceHolder + " as \"id\") " + " OR XMLEXISTS('$t/row[fn:not(c" + column.getAttributeNumber() + "/text())]' PASSING THE_RECORD as \"t\") )");
                }
                JQLValue.add(condition.getWhereCriteria());
                break;
            case 126: // greater than or equal
                if (column.getItypeDef() != null) {
                    clause = this.constructItypeDefClause(jQLResult, column, condition, valuePlaceHolder, "DB2");
                } else if (column.isLocalRef()) {
                    // Greater than or equal has no clause for absent fields, unlike <=, < and !=.
                    clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "" + localRefPos + " >= $id]' PASSING THE_RECORD as \"t\", " + valuePlaceHolder + " as \"id\")) ");
                } else {
                    clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "/text() >= $id]' PASSING THE_RECORD as \"t\", " + valuePlaceHolder + " as \"id\")) ");
                }
                JQLValue.add(condition.getWhereCriteria());
                break;
            case 127: // not equal
                // Comparing to an empty value tests only that the field has text and binds
                // nothing; position 1 also accepts elements without an m attribute.
                if (condition.isNENullColExpr()) {
                    if (column.isLocalRef()) {
                        if (column.getlocalRefPos() == 1) {
                            clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "[not(@m)]/text() != \"\"]' PASSING THE_RECORD as \"t\") " + ")");
                        } else {
                            clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "" + localRefPos + " >= \"\"]' PASSING THE_RECORD as \"t\") " + ")");
                        }
                    } else {
                        clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "/text() >= \"\"]' PASSING THE_RECORD as \"t\") " + ")");
                    }
                } else {
                    if (column.getItypeDef() != null) {
                        clause = this.constructItypeDefClause(jQLResult, column, condition, valuePlaceHolder, "DB2");
                    } else if (column.isLocalRef()) {
                        // Not equal also matches rows where the field is absent, so missing fields
                        // count as different.
                        clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "" + localRefPos + "!=$id]' PASSING THE_RECORD as \"t\", " + valuePlaceHolder + " as \"id\") " + " OR XMLEXISTS('$t/row[fn:not(c" + column.getAttributeNumber() + "" + localRefPos + ")]' PASSING THE_RECORD as \"t\") ) ");
                    } else {
                        clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "/text()!=$id]' PASSING THE_RECORD as \"t\", " + valuePlaceHolder + " as \"id\") " + " OR XMLEXISTS('$t/row[fn:not(c" + column.getAttributeNumber() + "/text())]' PASSING THE_RECORD as \"t\") ) ");
                    }
                    JQLValue.add(condition.getWhereCriteria());
                }
                break;
            case 128: // less than
                if (column.getItypeDef() != null) {
                    clause = this.constructItypeDefClause(jQLResult, column, condition, valuePlaceHolder, "DB2");
                } else if (column.isLocalRef()) {
                    clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "" + localRefPos + " < $id]' PASSING THE_RECORD as \"t\", " + valuePlaceHolder + " as \"id\") " + " OR XMLEXISTS('$t/row[fn:not(c" + column.getAttributeNumber() + "" + localRefPos + ")]' PASSING THE_RECORD as \"t\") )");
                } else {
                    clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "/text() < $id]' PASSING THE_RECORD as \"t\", " + valuePlaceHolder + " as \"id\") " + " OR XMLEXISTS('$t/row[fn:not(c" + column.getAttributeNumber() + "/text())]' PASSING THE_RECORD as \"t\") )");
                }
                JQLValue.add(condition.getWhereCriteria());
                break;
            case 129: // equal
                // Testing for an empty value matches an absent element, an element without text,
                // or for local references an empty one; no value is bound.
                if (condition.isNullColExpr()) {
                    if (column.isLocalRef()) {
                        clause = (" ( XMLEXISTS('$t/row[fn:not(c" + column.getAttributeNumber() + "" + localRefPos + ")]' PASSING THE_RECORD as \"t\")" + " OR XMLEXISTS('$t/row/" + "c" + column.getAttributeNumber() + "[fn:not" + localRefPos + "]' PASSING THE_RECORD as \"t\")" + " OR XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "" + localRefPos + "=\"\"]' PASSING THE_RECORD as \"t\") )");
                    } else {
                        clause = (" ( XMLEXISTS('$t/row[fn:not(c" + column.getAttributeNumber() + "/text())]' PASSING THE_RECORD as \"t\")" + " OR NOT XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "/text() >= \"\"]' PASSING THE_RECORD as \"t\") )");
                    }
                } else {
                    if (column.getItypeDef() != null) {
                        clause = this.constructItypeDefClause(jQLResult, column, condition, valuePlaceHolder, "DB2");
                    } else if (column.isLocalRef()) {
                        clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "" + localRefPos + "=$id]' PASSING THE_RECORD as \"t\"," + valuePlaceHolder + " as \"id\") )");
                    } else {
                        clause = (" ( XMLEXISTS('$t/row[c" + column.getAttributeNumber() + "/text()=$id]' PASSING THE_RECORD as \"t\"," + valuePlaceHolder + " as \"id\") )");
                    }
                    JQLValue.add(condition.getWhereCriteria());
                }
                break;
            default:
                break;
        }
        // The condition object was changed above (criterion normalised); the shared state is reset
        // before returning. The early return for non-XML columns skips this call.
        condition.restoreDefaultValues();
        return clause;
    }


    @Override
    public String getToNumericClause(final String column, final boolean wholeNumber) {
        String toNumber = null;
        if (wholeNumber) {
            toNumber = " TO_NUMBER(NVL(" + column + ",NULL)) ";
        } else {
            toNumber = " TO_NUMBER(" + column + ") ";
        }
        return toNumber;
    }

    @Override
    public String getlocalRefPos(final int pos) {
        String flatPos;
        if (pos == 1) {
            flatPos = "[@m=\"" + pos + "\" or not(@m)]";
        } else {
            flatPos = "[@m=\"" + pos + "\"]";
        }
        return flatPos;
    }

    /**
     * DOUBLE cast for numeric comparisons in XML predicates; whole numbers also turn NULL into 0
     * through COALESCE, and every call in this class passes false.
     */
    private String getToNumericMVClause(final String column, final boolean wholeNumber) {
        String toNumber = null;
        if (wholeNumber) {
            toNumber = " CAST(COALESCE(" + column + ",0) AS DOUBLE) ";
        } else {
            toNumber = " CAST(" + column + " AS DOUBLE) ";
        }
        return toNumber;
    }

    @Override
    public String getCreateVOCStatment(final String indexTableSpaceName) {
        String vocCreate = null;
        if (zOSMode) {
            vocCreate = "CREATE TABLE TAFJ_VOC (" + RECID + " VARCHAR(255) NOT NULL PRIMARY KEY, " + XMLRECORD + " CLOB, " + ORCLFILENAME + " VARCHAR(300), " + ORCLDICTNAME + " VARCHAR(300), " + ISBLOB + " VARCHAR(1), " + ISRIGHTJUSTIFIED + " VARCHAR(1), " + ISREADONLY + " VARCHAR(1), " + ASSOCIATED + " VARCHAR(70), " + PDATEALIAS + " VARCHAR(70), " + OTHERATTRIBUTES + " VARCHAR(4000), " + TABLEID + " INT) IN " + indexTableSpaceName;
        } else {
            vocCreate = "CREATE TABLE TAFJ_VOC (" + RECID + " VARCHAR(255) NOT NULL PRIMARY KEY, " + XMLRECORD + " CLOB, " + ORCLFILENAME + " VARCHAR(300), " + ORCLDICTNAME + " VARCHAR(300), " + ISBLOB + " VARCHAR(1), " + ISRIGHTJUSTIFIED + " VARCHAR(1), " + ISREADONLY + " VARCHAR(1), " + ASSOCIATED + " VARCHAR(70), " + PDATEALIAS + " VARCHAR(70), " + OTHERATTRIBUTES + " VARCHAR(4000), " + TABLEID + " INT)";

        }

        return vocCreate;
    }

    @Override
    public String getTemplate3ColumnsString() {
        return "INSERT INTO %s(" + STRRECORD + ", " + XMLRECORD + ", " + RECID + ")  VALUES (?,NULL,?)";
    }

    @Override
    public String getTemplate3ColumnsClob() {
        return "INSERT INTO %s(" + STRRECORD + ", " + XMLRECORD + ", " + RECID + ")  VALUES (NULL,?,?)";
    }

    @Override
    public String getTemplate2Columns() {
        return "INSERT INTO \"%s\"(" + XMLRECORD + ",  " + RECID + ")  VALUES (?,?)";
    }

    @Override
    public String getTemplate1Columns() {
        return "INSERT INTO \"%s\"(" + RECID + ")  VALUES (?)";
    }

    @Override
    public int getErrorCodeFieldDoesntExist() {
        return -206;
    }

    @Override
    public String getSpecialReadAttribut(final jTable table) {
        return " FOR READ ONLY";
    }

    @Override
    public void getPromotedColStmts(final PromotedColumn column) {

        String createIndexStmt = null;

        String datatype = column.getDataType();

        final Integer len = column.getLength();

        // NUMBER becomes DECIMAL with 13 decimal places; a length of 20 gives DECIMAL(20,13) in
        // both the function return type and the generated column.
        if (datatype.equalsIgnoreCase("NUMBER")) {
            datatype = "DECIMAL";
        }

        if (datatype.equals("DECIMAL")) {
            createIndexStmt = "create function " + column.getIndexName() + "(xmlrecord XML) returns " + datatype + "(" + len + ",13) " + " \n language sql contains sql " + " \n  no external action deterministic" + " \n  return" + " xmlcast(xmlquery('$t/row/c" + column.getAttribute() + "' passing xmlrecord as \"t\") as " + datatype + "(" + len + ",13)) @";
        } else {
            createIndexStmt = "create function " + column.getIndexName() + "(xmlrecord XML) returns " + datatype + "(" + len + ") " + " \n language sql contains sql " + " \n  no external action deterministic" + " \n  return" + " xmlcast(xmlquery('$t/row/c" + column.getAttribute() + "' passing xmlrecord as \"t\") as " + datatype + "(" + len + ")) @";
        }

        column.setCreateFunctionStmt(createIndexStmt);

        String alterColumnStmt = null;

        if (!datatype.equals("DECIMAL")) {
            // Integrity checking is switched off before the generated column is added, and
            // getCreateIndexStmt turns it back on with forced generation before the index is
            // created.
            alterColumnStmt = "set integrity for " + column.getTableName() + " off @ \n\n" + "alter table " + column.getTableName() + " add " + column.getColName() + " " + datatype + "(" + len + ")" + " generated always as (" + column.getIndexName() + "(XMLRECORD)) @";
        } else {
            alterColumnStmt = "set integrity for " + column.getTableName() + " off @ \n\n" + "alter table " + column.getTableName() + " add " + column.getColName() + " " + datatype + "(" + len + ",13) generated always as" + " (" + column.getIndexName() + "(XMLRECORD)) @";
        }

        column.setAlterStmt(alterColumnStmt);

        column.setCreateIndexStmt("set integrity for " + column.getTableName() + " immediate checked force generated @ \n\ncreate index IX_" + column.getTableName() + "_" + column.getColName() + " on " + column.getTableName() + "(" + column.getColName() + ")" + " @");

        // Catalog lookup of a view's text; the view name is bound as a parameter.
        column.setViewStmt("SELECT TEXT FROM SYSCAT.VIEWS WHERE VIEWNAME = ?");
    }

    @Override
    public String getReadForUpdateClause(final String tableName, final boolean rowLocking, final boolean selectFullRow) {
        String readClause = null;
        if (selectFullRow) {

            readClause = String.format("SELECT " + RECID + " FROM %s WHERE " + RECID + " = ? FOR UPDATE WITH RS", tableName);

        } else {
            readClause = " WHERE " + RECID + " = ? FOR UPDATE WITH RS ";
        }
        return readClause;
    }

    @Override
    public int getErrorCodeNoWait() {
        return -911;
    }

    @Override
    public String getDatabaseLocksQuery(final String dbObject, final String schema) {
        return String.format("SELECT app.APPL_ID, tab.table_name," + "tab.lock_mode, tab.lock_status, tab.lock_object_name" + " FROM TABLE (SNAPSHOT_LOCK('%s', -1)) tab, SYSIBMADM.APPLICATIONS  app" + " WHERE tab.table_schema = '%s' AND tab.lock_mode = 2 AND tab.agent_id = app.agent_id" + " FOR READ ONLY WITH UR", dbObject, schema);
    }

    @Override
    public int getErrorCodeDeadlock() {
        return -911;
    }

    @Override
    public String getFunctionsVersionSQL() {
        return "SELECT " + this._sessionPrefixNameView + "getVersion from SYSIBM.SYSDUMMY1";
    }

    private static final String SELECT_RECID_XML_STRING = "SELECT " + RECID + ", " + XMLRECORD + " FROM ";

    /**
     * Lists the key columns of regular indexes; the table name is bound to the marker rather than
     * placed in the text, so getSelectIndexStatement ignores its argument.
     */
    private static final String SELECT_INDEX_STATEMENT = "SELECT COLNAMES FROM SYSCAT.INDEXES WHERE TABNAME=? AND INDEXTYPE='REG'";


    @Override
    public String getSelectIndexStatement(final String tableName) {
        return SELECT_INDEX_STATEMENT;
    }

    @Override
    public String getIsNullClause(final String column, final jQLColumn col) {
        if ((column.indexOf("CAST") > 0) || (column.indexOf("TO_NUMBER") > 0)) {
            return column + " IS NULL";
        } else {
            return "(" + column + " IS NULL OR " + column + " = '')";
        }
    }

    /**
     * Catalog query for a sequence's increment, handed to handleIncrementQuery by getUniqueId.
     */
    private static final String SELECT_SEQUENCES = "SELECT INCREMENT FROM SYSCAT.SEQUENCES WHERE SEQNAME = ?";

    @Override
    public String getClearFileStmt(final String tableName) {
        return "DELETE FROM " + tableName;
    }

    @Override
    public long getUniqueId(final T24JDBCConnection connection, final UniqueIdParams params) {
        // Returns the next value of the sequence. When the sequence is missing, it is dropped,
        // recreated from the parameters, and read again. On any other SQL failure it returns the
        // absolute hash of a fresh UID, which is not unique across calls.
        long resultValue = -1;

        // The sequence name is placed into the statements as text, not bound.
        final String sequenceName = params.getSeqName();
        final int delta = params.getIncrementValue();


        PreparedStatement ps = null;
        // NEXT VALUE FOR is read through SYSDUMMY1 so exactly one value is drawn per call.
        final String nextValueString = " SELECT NEXT VALUE FOR  " + sequenceName + " FROM SYSIBM.SYSDUMMY1";

        // Runs the base-class handling with the catalog increment query before any value is drawn.
        handleIncrementQuery(connection, SELECT_SEQUENCES, params);

        ResultSet result = null;
        try {
            // Serialises callers on this instance so that two threads cannot both drop and
            // recreate a missing sequence.
            synchronized (this) {
                boolean sequenceExists = true;
                try {
                    ps = connection.prepareStatement(nextValueString);
                    result = ps.executeQuery();
                }
                catch (final SQLException ex2) {
                    logger.warn("Error getting sequence:", ex2);
                    // Only an undefined sequence is recreated. Any other failure goes to the outer
                    // catch and leaves the sequence as it is.
                    if (ex2.getErrorCode() != getErrorCodeTableDoesntExist()) {
                        throw ex2;
                    }
                    sequenceExists = false;
                    result = null;
                }

                if (!sequenceExists) {
                    if (ps != null) {
                        ps.close();
                    }
                    // Any leftover sequence is dropped first, and a failed drop is ignored, so
                    // CREATE runs from a known state.
                    ps = connection.prepareStatement("DROP SEQUENCE " + sequenceName);
                    try {
                        ps.execute();
                    }
                    catch (final SQLException ex) {
                        // Ignore error if the sequence cannot be dropped
                    }
                    ps.close();

                    // A maximum of 0 or less leaves out MAXVALUE. With minimum 1, increment 1,
                    // maximum 0 and no cycling the DDL is CREATE SEQUENCE name AS BIGINT START
                    // WITH 1 INCREMENT BY 1 MINVALUE 1 NO CYCLE NO CACHE.
                    String maxVal = new String();
                    if (params.getMaxValue() > 0) {
                        maxVal = " MAXVALUE " + params.getMaxValue();
                    }

                    String cycleVal = " CYCLE ";
                    if (!params.isCycleSequence()) {
                        cycleVal = " NO CYCLE ";
                    }
                    String minVal = " MINVALUE " + params.getMinValue() + " ";

                    // The sequence starts at its minimum; NO CACHE means each value is taken from
                    // the catalog one at a time.
                    final String ddlStr = "CREATE SEQUENCE " + sequenceName + " AS BIGINT " + " START WITH " + params.getMinValue() + " INCREMENT BY " + delta + minVal + maxVal + " " + cycleVal + " NO CACHE ";

                    if (logger.isInfoEnabled()) {
                        logger.info("getUniqueId creating sequence with: " + ddlStr);
                    }

                    ps = connection.prepareStatement(ddlStr);

                    ps.execute();
                    ps.close();
                    ps = connection.prepareStatement(nextValueString);
                    sequenceExists = true;
                    result = ps.executeQuery();
                }

                // Reached with an open result for both paths; the single row of the NEXT VALUE
                // query holds the new id in column 1.
                if (sequenceExists) {
                    result.next();
                    resultValue = result.getLong(1);
                    result.close();
                    ps.close();
                }
            }
        }
        catch (final SQLException ex) {
            logger.error("Database error creating sequence :" + sequenceName, ex);
            // Create a default Id
            resultValue = Math.abs((new UID()).hashCode());
        }
        finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            }
            catch (final SQLException e) {
            }
        }

        return resultValue;
    }

    @Override
    public boolean getImplicitRollback(final Connection connection) {
        // initialize the value and reuse
        if (!t4XAConnectionNotFound) {
            boolean value = false;
            try {
                final Connection physicalConnection = connection.getMetaData().getConnection();
                try {
                    value = physicalConnection instanceof T4XAConnection;

                } catch (final NoClassDefFoundError e) {
                    // The driver class is missing from the classpath; the static flag makes every
                    // later call return false at once.
                    value = false;
                    t4XAConnectionNotFound = true;
                    logger.info("DB2Specific getImplicitRollback T4XAConnection not found, connection class {}", physicalConnection.getClass().getName());
                }
            } catch (final SQLException ex) {
                value = false;
            }
            return value;
        }
        return false;
    }

    @Override
    public String getPickSampleQuery(final String selectList) {
        String result = null;
        if (selectList != null) {
            result = "FETCH FIRST " + selectList + " ROWS ONLY ";
        }

        return result;
    }

    @Override
    public String getIsNotNullClause(final String orclColumnName, final jQLColumn col) {
        if (this.useSelectnotnull) {
            return " IS NOT NULL";
        }
        if (orclColumnName == null) {
            return " IS NOT NULL";
        }
        if (orclColumnName.indexOf("CAST") > 0) {
            return " IS NOT NULL";
        }

        // Only when the property reads true now, though it was false when the instance was built,
        // is the OR form below produced.
        if (TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.select.not.null", false) == false) {
            return " != ''";
        }

        // The quoted @ID column is stored as RECID, so the OR branch names the key column by its
        // table name.
        final String name = "\"@ID\"".equals(col.getColumnName()) ? RECID : col.getColumnName();

        return " != '' OR " + name + " IS NOT NULL";
    }

    /**
     * Timeout code text returned by getTimeoutErrorCode; defaults to -952 when the property is
     * unset.
     */
    private String sTimeoutErrorCodes = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.db2.timeout.error.code", "-952");
    /**
     * Filled by getLockTimeOutStmt with the timeout in seconds.
     */
    private final String sTimeOutQuery = "SET CURRENT LOCK TIMEOUT %s";

    @Override
    public String getTimeoutErrorCode() {
        return this.sTimeoutErrorCodes;
    }

    @Override
    public Optional<String> getLockTimeOutStmt(final int queryTimeout) {
        return Optional.of(String.format(this.sTimeOutQuery, queryTimeout));
    }

    /**
     * The queue-table builders pass the name through convertTableName from the base class before
     * formatting it in.
     */
    @Override
    public String getCreateTableQueueStatment(final String tableName) {

        final String convertedName = convertTableName(tableName);

        return String.format("CREATE TABLE %s (RECID VARCHAR(255)  NOT NULL,RECORD CLOB NOT NULL, CONSTRAINT RECID PRIMARY KEY(RECID))", convertedName);
    }

    @Override
    public String getCreateTableQueueLogStatment(final String tableName) {

        final String convertedName = convertTableName(tableName);

        return String.format("CREATE TABLE %s (RECID VARCHAR(4000) NOT NULL , CONSTRAINT RECID PRIMARY KEY(RECID))", convertedName);
    }

    @Override
    public String getCreateTableQueueManagerStatment(final String tableName) {

        final String convertedName = convertTableName(tableName);

        return String.format("CREATE TABLE %s (RECID VARCHAR(10) NOT NULL ,NAME VARCHAR(255) NOT NULL , STATUS VARCHAR(10), CONSTRAINT RECID PRIMARY KEY(RECID))", convertedName);
    }

    @Override
    public String getUpdateManagementStatment(final String tableName, final int recid, final String name, final String status) {
        final String convertedName = convertTableName(tableName);

        return String.format("UPDATE %s SET NAME = '%s', STATUS = '%s' WHERE RECID = '%s'", convertedName, name, status, recid);
    }

    @Override
    public String getSelectQueueDataStatement(final String tableName) {
        final String convertedName = convertTableName(tableName);

        return String.format("SELECT RECID,RECORD FROM %s WHERE RECID IN (SELECT RECID FROM %s ORDER BY RAND() FETCH FIRST 1 ROWS ONLY) FOR UPDATE", convertedName, convertedName);
    }

    public String getSelectQueueLogJob(final String tableName, final String tableId) {
        // The tableId argument is compared with the STATUS column.
        final String convertedName = convertTableName(tableName);

        return String.format("SELECT RECID FROM %s WHERE STATUS = '%s' FOR UPDATE", convertedName, tableId);
    }

    @Override
    public String getTruncateTableQueueStatment(final String tableName) {
        final String convertedName = convertTableName(tableName);
        return String.format("TRUNCATE TABLE %s IMMEDIATE", convertedName);
    }

    @Override
    public String getAlterStmtUniqueConstraint(final String tableName, final String fieldName) {
        return String.format("ALTER TABLE %s ADD CONSTRAINT tableIdUnique UNIQUE(%s)", tableName, fieldName);
    }

    @Override
    public String getAlterStmtNotnull(final String tableName, final String fieldName, final String partitionPostfix) {
        return String.format("ALTER TABLE %s ALTER COLUMN %s SET NOT NULL", tableName, fieldName);
    }

    @Override
    public String getVocDataTypeOfColumn(final boolean isNumeric) {
        if (isNumeric) {
            return "INTEGER";
        } else {
            return "VARCHAR(4000)";
        }
    }

    @Override
    public String getMultiValueSavingQuery(final jQLColumn col, final String tableName, final String selectColumns) {

        String multiValueSavingStmt = null;

        if (col.getTableDataType().toString().equals("X")) {

            multiValueSavingStmt = "SELECT " + selectColumns + " x.name FROM " + tableName + " , XMLTABLE('$THE_RECORD/row/c" + col.getAttributeNumber() + "' COLUMNS name varchar(100) path 'fn:tokenize(text(),\"/\")') as x";

        } else {

            // Otherwise the column text is wrapped in an items document, with each VM() occurrence
            // replaced by the closing and opening item tags, so "A", VM, "B" yields rows A and B
            // in the ITEM column.
            multiValueSavingStmt = "SELECT " + selectColumns + "si.* FROM " + tableName + " v," + "XMLTABLE('$doc/items/item' PASSING XMLPARSE(DOCUMENT CAST('<items><item><value>'|" + "|replace(v." + col.getColumnName() + ", VM() ,'</value></item><item><value>')" + "||'</value></item></items>' as CLOB)) as \"doc\" COLUMNS ITEM VARCHAR(255) PATH 'value') si";

        }

        return multiValueSavingStmt;
    }

    @Override
    public int getErrorCodeSynonymDoesntExist() {
        return getErrorCodeTableDoesntExist();
    }

    @Override
    public int getErrorCodeViewDoesntExist() {
        return getErrorCodeTableDoesntExist();
    }

    @Override
    public Object getRecordForQueuePush(final T24JDBCConnection connection, final String qMneumonic) throws SQLException {
        try {
            return createClob(connection, jVarFactory.get(qMneumonic));
        } catch (final IOException e) {
        }
        throw new SQLException("Failed to create Clob:" + qMneumonic);
    }

    @Override
    public String getSelectTafjProcessWithLock(final String tableid) {
        return String.format("SELECT PROCESSEDROWS FROM TAFJ_PROCESS WHERE TABLEID  = %s FOR UPDATE WITH RS", tableid);

    }

    @Override
    public String getSelectTafjProcessRowsWithLock(final String id) {
        return String.format("SELECT THREADSTART,THREADEND,PROCESSID FROM TAFJ_PROCESS WHERE RECID = '%s' FOR UPDATE WITH RS", id);
    }

    /**
     * Text form of the work-table lock, with the table name in a quoted literal.
     */
    public String getSelectTafjWorkTableWithLock(final String tableName) {
        return String.format("SELECT RECID FROM TAFJ_WORK WHERE STATUS !='DONE' AND TABLENAME = '%s' FOR UPDATE WITH RS", tableName);
    }

    @Override
    public Integer getSelectTafjWorkTableWithLock(final Connection conn, final String tableName) throws SQLException {
        try (PreparedStatement ProcessedRow = conn.prepareStatement("SELECT RECID FROM TAFJ_WORK WHERE STATUS !='DONE' AND TABLENAME = ? FOR UPDATE WITH RS")) {
            // Parameter Index always start from 1
            ProcessedRow.setString(1, tableName);
            final ResultSet executeQuery = ProcessedRow.executeQuery();
            if (executeQuery.next()) {
                return executeQuery.getInt(1);
            }
        }
        return null;
    }

    @Override
    public Integer getSelectTafjWorkTableWithLockNoWait(final Connection conn, final String tableName) throws SQLException {
        final String query = "SELECT RECID FROM TAFJ_WORK WHERE STATUS !='DONE' AND TABLENAME = ? FOR UPDATE WITH RS";
        Optional<String> lockTimeOutSql = Optional.empty();
        Statement st = null;
        try {
            st = conn.createStatement();
            lockTimeOutSql = getLockTimeOutStmt(1);
            if (lockTimeOutSql.isPresent()) {
                st.executeUpdate(lockTimeOutSql.get());
            }
        } catch (final SQLException e) {
            logger.error("Failed updating LOCK_TIMEOUT value for DB2 database ", e);
        }finally {
            if(st != null) {
                st.close();
            }
        }
        try (PreparedStatement ProcessedRow = conn.prepareStatement(query)) {
            // Parameter Index always start from 1
            ProcessedRow.setString(1, tableName);
            try(final ResultSet executeQuery = ProcessedRow.executeQuery()) {
                if (executeQuery.next()) {
                    return executeQuery.getInt(1);
                }
            }catch (SQLException ex) {
                return null;
            }

        }
        return null;
    }

    @Override
    public String getViewExtractValueStatement(final TableType tafjTableType, final FieldInfo info) {
        final int attrNumber = info.attributeNumber;
        final String tableAlias = info.getAlias();

        if (tafjTableType == TableType.THREE_COLUMN) {
            // A three-column row keeps its text in one of two columns, so NVL takes the STRRECORD
            // result and falls back to the XMLRECORD one.
            return String.format("NVL(%sextractValueJS(%s." + STRRECORD + ", %s, 0), %sextractValueJC(%s." + XMLRECORD + ", %s, 0))", this._sessionPrefixNameView, tableAlias, attrNumber, this._sessionPrefixNameView, tableAlias, attrNumber);
        } else if (tafjTableType == TableType.TWO_COLUMN_XML) {
            // For local references only elements without an m attribute are taken, and of those
            // the first; other attributes take the first c element.
            if (info.isLocRef) {
                return String.format("XMLCAST(XMLQUERY('$d/row/c%s[not(@m)][1]' passing %s." + XMLRECORD + " as \"d\") as VARCHAR(4000))", attrNumber, tableAlias);
            } else {
                return String.format("XMLCAST(XMLQUERY('$d/row/c%s[position()=1]' passing %s." + XMLRECORD + " as \"d\") as VARCHAR(4000))", attrNumber, tableAlias);
            }
        } else if (tafjTableType == TableType.TWO_COLUMN_VARCHAR) {
            return String.format("%sextractValueJS(%s." + XMLRECORD + ", %s, 0)", this._sessionPrefixNameView, tableAlias, attrNumber);
        } else if (tafjTableType == TableType.TWO_COLUMN_BLOB) {
            return String.format("%sextractValueJB(%s." + XMLRECORD + ", %s, 0)", this._sessionPrefixNameView, tableAlias, attrNumber);
        } else if (tafjTableType == TableType.TWO_COLUMN_CLOB) {
            return String.format("%sextractValueJC(%s." + XMLRECORD + ", %s, 0)", this._sessionPrefixNameView, tableAlias, attrNumber);
        }

        // Layouts not listed, MULTI_COLUMN_ALL among them, return null.
        return null;
    }

    @Override
    public String getViewExtractValueMultiValueStatement(final TableType tafjTableType, final FieldInfo info) {
        final int attrNumber = info.attributeNumber;
        final String tableAlias = info.getAlias();

        if (tafjTableType == TableType.TWO_COLUMN_XML) {
            if (info.isLocRef) {
                return String.format("XMLQUERY('$d/row/c%s[@m=\"1\" or not(@m)]' passing %s." + XMLRECORD + " as \"d\")", attrNumber, tableAlias);
            } else {
                return String.format("XMLQUERY('$d/row/c%s' passing %s." + XMLRECORD + " as \"d\")", attrNumber, tableAlias);
            }
        } else if (tafjTableType == TableType.TWO_COLUMN_CLOB) {
            return String.format("%sextractValueJC(%s." + XMLRECORD + ", %s, -1)", this._sessionPrefixNameView, tableAlias, attrNumber);
        } else if (tafjTableType == TableType.TWO_COLUMN_VARCHAR) {
            return String.format("%sextractValueJS(%s." + XMLRECORD + ", %s, -1)", this._sessionPrefixNameView, tableAlias, attrNumber);
        } else if (tafjTableType == TableType.TWO_COLUMN_BLOB) {
            return String.format("%sextractValueJB(%s." + XMLRECORD + ", %s, -1)", this._sessionPrefixNameView, tableAlias, attrNumber);
        }

        return null;
    }

    @Override
    public String getViewExtractValueLocalRefStatement(final TableType tafjTableType, final FieldInfo info) {
        final int attrNumber = info.attributeNumber;
        final int locRefPos = info.locRefNumber;
        final String tableAlias = info.getAlias();

        if (tafjTableType == TableType.THREE_COLUMN) {
            return String.format("NVL(%sextractValueJS(%s." + STRRECORD + ", %s, %s), %sextractValueJC(%s." + XMLRECORD + ", %s, %s))", this._sessionPrefixNameView, tableAlias, attrNumber, locRefPos, this._sessionPrefixNameView, tableAlias, attrNumber, locRefPos);
        } else if (tafjTableType == TableType.TWO_COLUMN_XML) {
            return String.format("XMLCAST(XMLQUERY('$d/row/c%s[@m=\"%s\"][1]' passing %s." + XMLRECORD + " as \"d\") as VARCHAR(4000))", attrNumber, locRefPos, tableAlias);
        } else if (tafjTableType == TableType.TWO_COLUMN_BLOB) {
            return String.format("%sextractValueJB(%s." + XMLRECORD + ", %s, %s)", this._sessionPrefixNameView, tableAlias, attrNumber, locRefPos);
        } else if (tafjTableType == TableType.TWO_COLUMN_VARCHAR) {
            return String.format("%sextractValueJS(%s." + XMLRECORD + ", %s, %s)", this._sessionPrefixNameView, tableAlias, attrNumber, locRefPos);
        } else if (tafjTableType == TableType.TWO_COLUMN_CLOB) {
            return String.format("%sextractValueJC(%s." + XMLRECORD + ", %s, %s)", this._sessionPrefixNameView, tableAlias, attrNumber, locRefPos);
        }

        return null;
    }

    @Override
    public String getViewExtractValueMultiValueLocalRefStatement(final TableType tafjTableType, final FieldInfo info) {
        final int attrNumber = info.attributeNumber;
        final int locRefPos = info.locRefNumber;
        final String tableAlias = info.getAlias();

        if (tafjTableType == TableType.TWO_COLUMN_XML) {
            return String.format("XMLQUERY('$d/row/c%s[@m=\"%s\"]' passing %s." + XMLRECORD + " as \"d\")", attrNumber, locRefPos, tableAlias);
        } else if (tafjTableType == TableType.TWO_COLUMN_CLOB) {
            return String.format("%sextractValueJC(%s." + XMLRECORD + ", %s, %s)", this._sessionPrefixNameView, tableAlias, attrNumber, locRefPos);
        } else if (tafjTableType == TableType.TWO_COLUMN_BLOB) {
            return String.format("%sextractValueJB(%s." + XMLRECORD + ", %s, %s)", this._sessionPrefixNameView, tableAlias, attrNumber, locRefPos);
        } else if (tafjTableType == TableType.TWO_COLUMN_VARCHAR) {
            return String.format("%sextractValueJS(%s." + XMLRECORD + ", %s, %s)", this._sessionPrefixNameView, tableAlias, attrNumber, locRefPos);
        }

        return null;
    }

    @Override
    public String getMergeStmtString3col(final String tableName, final jTable table) {
        return null;
    }

    @Override
    public String getMergeStmtClob3col(final String tableName, final jTable table) {
        return null;
    }

    @Override
    public String getMergeStmtXMLorClob(final String tableName, final jTable table) {
        return String.format("MERGE INTO %s AS D USING (VALUES (?, ?)) AS S (RECID, " + XMLRECORD + ") ON (D.RECID = S.RECID) WHEN MATCHED THEN UPDATE SET " + XMLRECORD + " = S.XMLRECORD WHEN NOT MATCHED THEN INSERT (RECID, " + XMLRECORD + ") VALUES (?, ?)", tableName);
    }

    @Override
    public String getViewDDLStmt(final String viewName, final String viewSchema) {
        return String.format("SELECT TEXT FROM SYSCAT.VIEWS WHERE VIEWNAME = '%s' and viewschema = '%s'", viewName, viewSchema.toUpperCase());
    }

    @Override
    public String addNullOrderbyClause(final String queryString, final String orderByColumn) {
        final String clause;
        if (orderByColumn.contains("RECID") == false) {
          if (orderByColumn.contains(" DESC")) {
            clause = queryString + orderByColumn + " NULLS LAST, ";
          }
          else {
            clause = queryString + orderByColumn + " ASC NULLS FIRST, ";
          }
        }
        else {
          clause = queryString + orderByColumn + ", ";
        }
        return clause;
    }

    @Override
    public Object createJson(final String recordTableName, final String recordColumnName, final jVar expressionValue) throws SQLException {
        return null;
    }

    @Override
    public String getMergeStmtJsonb(final String tableName, final jTable table) {
        return null;
    }

    @Override
    public jSelectList executeSQLQueryForbSelect(final JQLtoSQLResult jql, final jSelectList list,
            final jTableDescriptor tableDesc, final T24JDBCConnection conn, final JDBCSpecific specific) {
        // Multivalue columns are not supported for DB2
        final jVar result = jVarFactory.get();
        logger.warn("BSELECT option with MV columns is not supported");
        return result.getSelectList();
    }

}

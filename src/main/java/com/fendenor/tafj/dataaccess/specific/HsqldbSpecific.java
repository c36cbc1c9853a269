/*
 * Supplies the HSQLDB version of the data-access layer's database hooks. These cover SQL text for
 * record tables, the TAFJ_VOC catalogue, deletes, copies, views and renames, and the conversion of
 * result rows into record character arrays. A record table is an HSQLDB text table with a RECID
 * key and one STRRECORD column. Reads select STRRECORD under the label XMLRECORD, and inserts and
 * updates bind STRRECORD before RECID. Table names and non-key column names go through
 * convertTableName and convertFieldName, which wrap them in double quotes so that SQL keeps their
 * exact case. Multi-column tables are instead rebuilt by joining column values with the attribute
 * mark.
 */
package com.fendenor.tafj.dataaccess.specific;

import com.fendenor.tafj.common.Util;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.dataaccess.T24Cursors;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.jTableMetaDataItem;
import com.fendenor.tafj.jql.jQLColumn;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;

/**
 *
 * Class which contains all HSQLDB specific database code.
 *
 */
public class HsqldbSpecific extends AbstractSpecific {
    /**
     * Error-code fragments that containsMessage searches for inside an SQLException message text,
     * each selected by a message number from 1 to 6.
     */
    static final String ORA_NO_WAIT_ERROR = "ORA-00054";
    static final String ORA_STRING_CAT_TOO_LONG = "ORA-01489";
    static final String ORA_FETCH_OUT_OF_SEQUENCE_ERROR = "ORA-01002";
    static final String ORA_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR = "ORA-00942";
    static final String ORA_CONSTRAINT_VIOLATION_ERROR = "ORA-00001";
    static final String ORA_VALUE_TOO_LARGE_FOR_COLUMN = "ORA-12899";

    /**
     * Aliases STRRECORD as XMLRECORD so that read() can fetch the record column by that label;
     * getReadClause appends the quoted table name after FROM.
     */
    private static final String SELECT_RECID_XML_STRING = "SELECT RECID, STRRECORD \"XMLRECORD\" FROM ";
    private static final String SELECT_RECID_STRING = "SELECT RECID FROM ";

    private static final String ORDER_BY_STRING = " ORDER BY RECID";

    private static final String ID_COLUMN_NAME = "RECID";

    /**
     * Opening of the placeholder list that getDeleteStmt finishes with one ? per record id and a
     * closing parenthesis.
     */
    public final static String WHERE_IN_CLAUSE = " WHERE RECID IN ( ";
    public final static String QUOTE_COMMA = "', ";

    /**
     * Binds RECID first, then file name, dictionary name and the two flags. The update query below
     * binds those four values first and RECID last, so callers must order parameters differently
     * for each.
     */
    private final static String VOC_INSERT_QUERY = "INSERT INTO TAFJ_VOC(RECID, ORCLFILENAME, ORCLDICTNAME, ISBLOB, ISRIGHTJUSTIFIED) "
            + "VALUES(?,?,?,?,?)";
    private final static String VOC_UPDATE_QUERY = "UPDATE TAFJ_VOC SET "
            + "ORCLFILENAME = ?, "
            + "ORCLDICTNAME = ?, "
            + "ISBLOB = ?, "
            + "ISRIGHTJUSTIFIED = ?"
            + " WHERE RECID = ?" ;

    private static final String VOC_SELECT_QUERY = "SELECT "
            + "RECID, "
            + "ORCLFILENAME, "
            + "ORCLDICTNAME, "
            + "ISBLOB, "
            + "ISRIGHTJUSTIFIED FROM TAFJ_VOC WHERE "
            + "RECID = ? ";

    /**
     * Formats DATE columns in readMultiColumn as eight-digit year-month-day text; one instance is
     * kept per object and reused on every call.
     */
    private SimpleDateFormat defaultFormatter = new SimpleDateFormat("yyyyMMdd");

    /**
     * public constructor.
     */
    public HsqldbSpecific(jSession session) {
        super(session);
    }

    /**
     * JDBC data types used by HSQLDB.
     */
    public enum DATATYPE implements JDBCSpecific.IDataType {
        /**
         * XML and CLOB both map to LONGVARCHAR, so they share one numeric type and DDL name.
         * UNKNOWN has neither, and its toString throws RuntimeException instead of yielding text
         * for SQL.
         */
        STRING(Types.VARCHAR, "VARCHAR"),
        XML(Types.LONGVARCHAR, "LONG VARCHAR"),
        CLOB(Types.LONGVARCHAR, "LONG VARCHAR"),
        NUMBER(Types.BIGINT, "BIGINT"),
        UNKNOWN(0, null);

        private String JDBCType = null;
        private int JDBCNumericType = 0;

        DATATYPE(int nType, String sType) {
            JDBCType = sType;
            JDBCNumericType = nType;
        }

        @Override
        public int intValue() {
            return JDBCNumericType;
        }

        @Override
        public String toString() {
            if (JDBCType == null) {
                throw new RuntimeException("JDBCType Not Set.");
            }
            return JDBCType;
        }
    }

    /**
     * @return the STRING data type specific to this class.
     */
    @Override
    public IDataType STRING() {
        return DATATYPE.STRING;
    }
    /**
     * @return the XML data type specific to this class.
     */
    @Override
    public IDataType XML() {
        return DATATYPE.XML;
    }
    /**
     * @return the NUMBER data type specific to this class.
     */
    @Override
    public IDataType NUMBER() {
        return DATATYPE.NUMBER;
    }
    /**
     * @return the CLOB data type specific to this class.
     */
    @Override
    public IDataType CLOB() {
        return DATATYPE.CLOB;
    }

    /**
     * The file name is used as given, without convertTableName, so an unquoted name is folded to
     * upper case by the usual SQL identifier rules.
     */
    @Override
    public String getColumnQuery(String fileName) {
        return "SELECT * FROM " + fileName;
    }

    @Override
    public String getVocInsertQuery() {
        return VOC_INSERT_QUERY;
    }

    @Override
    public String getVocUpdateQuery() {
        return VOC_UPDATE_QUERY;
    }

    @Override
    public String getVocSelectQuery() {
        return VOC_SELECT_QUERY;
    }

    @Override
    public String getIDColumnName() {
        return ID_COLUMN_NAME;
    }

    @Override
    public String getDefaultOrderByClause() {
        return ORDER_BY_STRING ;
    }

    /**
     * Reads the spid column from the first row of a join over process and session views. Any
     * SQLException is swallowed and null is returned, including the one raised by getString when
     * the query returns no row.
     */
    @Override
    public String getSessionId(Connection conn) {
        String sessionId = null;
        try {
            Statement statement = conn.createStatement();
            ResultSet rs = statement.executeQuery("select p.spid from V$process p,v$session s" +
                    "  where p.addr=s.paddr and s.audsid=sys_context('userenv','sessionid')");
            rs.next();
            sessionId = rs.getString("spid");
            rs.close();
            statement.close();
        } catch (SQLException e) {
        }
        return sessionId;
    }

    /**
     * Always reports zero open cursors; the cursors argument is not read.
     */
    @Override
    public int getOpenCursors(T24JDBCConnection conn, T24Cursors cursors) {
        return 0;
    }

    /**
     * MULTI_COLUMN_ALL tables are rebuilt column by column through readMultiColumn. Every other
     * table type reads the single XMLRECORD column that getReadClause selects.
     */
    @Override
    public char[] read(ResultSet rs, jTable desc) throws SQLException {

        char[] recordChar = null;
        jTableDescriptor.TableType type = desc.getType();
        try {
            if (type == jTableDescriptor.TableType.MULTI_COLUMN_ALL) {
                java.util.ArrayList<jTableMetaDataItem> colItems = desc.getTableDescItem().getMetadata().getColumnItems();
                return readMultiColumn(rs, colItems);
            }
            // Any failure while reading XMLRECORD, runtime exceptions included, is rethrown as an
            // SQLException. A null column gives an empty array rather than null.
            try {
                String s = rs.getString("XMLRECORD");
                if (s == null) {
                    recordChar = new char[0];
                } else {
                    recordChar = s.toCharArray();
                }
                return recordChar;
            } catch (Exception e) {
                throw new SQLException(e);
            }

        } catch (ClassCastException ce) {
            logger.error("Error while retrieving record.", ce);
            throw ce;
        }
    }

    /**
     * Joins the column values in metadata order with ConstantsBasic.AM and skips the item with
     * attribute number 0. For example, with items RECID, NAME="A" and CITY=null, columns is 3.
     * NAME writes "A" then AM and i becomes 1; CITY writes only AM. The result is "A", AM, AM.
     */
    private char[] readMultiColumn(ResultSet rs, java.util.ArrayList<jTableMetaDataItem> colItems) throws SQLException {

        int columns = colItems.size();
        CharArrayWriter recordBuf = new CharArrayWriter();

        String recArr = null;
        char[] recordArr = null;

        int i = 0;
        for (jTableMetaDataItem item : colItems) {
            if (item.getAttributeNumber() == 0) {
                continue; // skip recid as it is not part of the record
            }
            String colName = item.getDictItemNameOrcl();
            try {
                int colType = item.getJdbcType();
                // Character and numeric types are all read as strings. A null value writes only
                // the separator, so every column still takes one field position.
                switch (colType) {
                    case Types.BIGINT:
                    case Types.VARCHAR:
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                    case Types.DOUBLE:
                    case Types.OTHER:
                    case Types.JAVA_OBJECT:
                    case Types.LONGVARCHAR:
                        String tempStr = rs.getString(colName);
                        if (tempStr != null) {
                            recArr = tempStr;
                            recordBuf.append(recArr);
                            if (i < columns) {
                                recordBuf.append(ConstantsBasic.AM);
                            }
                            break;
                        }
                        if (i < columns) {
                            recordBuf.append(ConstantsBasic.AM);
                        }
                        break;
                    case Types.BLOB:
                        try {
                            recordArr = readBlob(rs, colName);
                        } catch (IOException e) {
                            throw new SQLException("Unable to read BLOB: " + e.getMessage());
                        }
                        try {
                            recordBuf.write(recordArr);
                        } catch (IOException e) {
                        }
                        if (i < columns) {
                            recordBuf.write(ConstantsBasic.AM);
                        }
                        break;

                    // A null date writes only the separator; otherwise the value is written
                    // through defaultFormatter.
                    case Types.DATE:
                        java.util.Date date = rs.getDate(colName);
                        if (date == null) {
                            if (i < columns) {
                                recordBuf.append(ConstantsBasic.AM);
                            }
                            break;
                        }
                        String dateVal = defaultFormatter.format(date);
                        recordBuf.append(dateVal);
                        if (i < columns) {
                            recordBuf.append(ConstantsBasic.AM);
                        }
                        break;
                    case Types.NULL:
                        if (i < columns) {
                            recordBuf.write(ConstantsBasic.AM);
                        }
                        break;
                    // Any other JDBC type, such as TIMESTAMP, aborts the whole read with an
                    // SQLException that names the numeric type code.
                    default:
                        throw new SQLException("Unrecognized java.sql.Type: " + colType);
                }
                i++;
            } catch (SQLException s) {
                throw s;
            }
        }
        recordArr = recordBuf.toCharArray();
        return recordArr;
    }

    /**
     * Encodes the record's internal characters to bytes with Util.toByteArrayPick and streams them
     * into a Blob created by the connection. Writing starts at position 1 because JDBC Blob
     * offsets are one-based. A null encoding is written as an empty Blob, and the stream is closed
     * before the Blob is returned.
     */
    @Override
    public Blob createBlob(Connection conn, jVar rec) throws SQLException, IOException {
        Blob my_blob = conn.createBlob();
        OutputStream os = my_blob.setBinaryStream(1);

        char[] recordUtf8 = rec.toCharArray().getInternal();
        byte[] bArray = Util.toByteArrayPick(recordUtf8);  // encodes
        if (bArray == null) {
            bArray = new byte[0];
        }

        if (bArray == null) {
            bArray = new byte[0];
        }
        os.write(bArray, 0, bArray.length);
        os.flush();
        os.close();
        return my_blob ;
    }

    /**
     * The record goes back as its plain string instead of a java.sql.Clob object.
     */
    @Override
    public Object createClob(Connection conn, jVar rec) throws SQLException, IOException {
        return rec.toString() ;
    }

    @Override
    public Object createXml(Connection conn, String sId, jVar rec) throws SQLException {
        return rec.toString() ;
    }

    /**
     * Not supported for HSQLDB.
     */
    public char[] readBlob(ResultSet rs, String fieldName) throws SQLException, IOException {
        throw new RuntimeException("Method not available.");
    }

    @Override
    public char[] readClob(ResultSet rs, String fieldName) throws SQLException, IOException {
        throw new RuntimeException("Method not available.");
    }

    /**
     * Maps messageNumber to one code by a substring test on the message: 1 value too large, 2
     * no-wait lock, 3 concatenation too long, 4 fetch out of sequence, 5 missing table or view, 6
     * constraint violation. Any other number returns false.
     */
    @Override
    public boolean containsMessage(SQLException se, int messageNumber) {

        boolean retVal = false;
        switch (messageNumber) {
            case 1:
                retVal = se.getMessage().contains(ORA_VALUE_TOO_LARGE_FOR_COLUMN);
                break;
            case 2:
                retVal = se.getMessage().contains(ORA_NO_WAIT_ERROR);
                break;
            case 3:
                retVal = se.getMessage().contains(ORA_STRING_CAT_TOO_LONG);
                break;
            case 4:
                retVal = se.getMessage().contains(ORA_FETCH_OUT_OF_SEQUENCE_ERROR);
                break;
            case 5:
                retVal = se.getMessage().contains(ORA_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR);
                break;
            case 6:
                retVal = se.getMessage().contains(ORA_CONSTRAINT_VIOLATION_ERROR);
                break;
        }
        return retVal;

    }

    /**
     * RECID stays bare. Any other name gets double quotes unless it already starts with one, so
     * NAME becomes "NAME" and "NAME" is left as it is. The name must be non-null and non-empty,
     * because charAt(0) throws on an empty string.
     */
    @Override
    public String convertFieldName(String fieldName) {
        if (fieldName.equals(ID_COLUMN_NAME)) {
            return fieldName;
        }

        if (fieldName.charAt(0) != '"') {
            fieldName = '"' + fieldName + '"';
        }

        return fieldName;
    }

    /**
     * A null name passes through unchanged. Otherwise it is quoted as in convertFieldName, and an
     * empty name throws from charAt(0).
     */
    @Override
    public String convertTableName(String tableName) {
        if (tableName != null && tableName.charAt(0) != '"') {
            tableName = '"' + tableName + '"';
        }
        return tableName;
    }

    @Override
    public String getInsertClob(String fileName, jTable td) {
        return null ;
    }

    /**
     * For file F_X this yields INSERT INTO "F_X"(STRRECORD, RECID) VALUES (?,?), so parameter 1 is
     * the record and parameter 2 its id.
     */
    @Override
    public String getInsertString(String fileName, jTable td) {
        return "INSERT INTO " + convertTableName(fileName) + "("
                + "STRRECORD, "
                + "RECID) VALUES (?,?)";
    }

    @Override
    public String getUpdateClob(String fileName, jTable td) {
        return null ;
    }

    /**
     * Uses the same parameter order as the insert: the record first, then RECID in the WHERE
     * clause.
     */
    @Override
    public String getUpdateString(String fileName, jTable td) {
        return "UPDATE " + convertTableName(fileName) + " SET "
                + "STRRECORD = ?"
                + " WHERE RECID = ?" ;
    }

    @Override
    public int getVarCharMaxLength() {
        return 30000 ;
    }

    @Override
    public String getReadClause(jTable td) {
        return SELECT_RECID_XML_STRING + convertTableName(td.getTableName());
    }

    /**
     * Returns the nCodes ints that denote duplicate record when inserted.
     */
    @Override
    public int[] getDuplicateKeyErrorCode() {
        return new int[]{-104};
    }

    /**
     * Adds one placeholder per record id and then trims the final ", ". Three ids give DELETE FROM
     * "F" WHERE RECID IN ( ?, ?, ? ). At least one id is required, because with none substring(0,
     * -2) throws StringIndexOutOfBoundsException.
     */
    @Override
    public String getDeleteStmt(String fileName, String[] records) {
        String sql = "DELETE FROM " + convertTableName(fileName) + WHERE_IN_CLAUSE;
        String inStr = new String();
        for (int i = 0; i < records.length; i++) {
            inStr += "?, ";
        }

        inStr = inStr.substring(0, inStr.length() - 2) + " )";
        sql += inStr;
        return sql;
    }

    @Override
    public String getClearFileStmt(String fileName) {
        return "DELETE FROM " + convertTableName(fileName);
    }

    /**
     * Copies only the rows whose RECID is missing from the destination, using EXCEPT. Destination
     * D and source S give INSERT INTO "D" SELECT * FROM "S" WHERE RECID IN (SELECT RECID FROM "S"
     * EXCEPT SELECT RECID FROM "D"). SELECT * requires both tables to share a column layout.
     */
    public String getCopyInsertTableStmt(String tableDestination, String tableSource) {
        tableDestination = convertTableName(tableDestination);
        tableSource = convertTableName(tableSource);
        StringBuilder sb = new StringBuilder("INSERT INTO ");
        sb.append(tableDestination).append(" SELECT * FROM ").append(tableSource);
        sb.append(" WHERE ").append(ID_COLUMN_NAME).append(" IN (SELECT ");
        sb.append(ID_COLUMN_NAME).append(" FROM ").append(tableSource).append(" EXCEPT SELECT ");
        sb.append(ID_COLUMN_NAME).append(" FROM ").append(tableDestination).append(")");
        return sb.toString();
    }

    /**
     * Overwrites STRRECORD in each destination row whose RECID also exists in the source, using
     * the correlated aliases tbldest, tblsrc and tblsrc2. Rows found only in the destination are
     * left untouched. This is the counterpart of getCopyInsertTableStmt, which adds the ids that
     * are new.
     */
    public String getCopyUpdateTableStmt(String tableDestination, String tableSource, jTable td) {
        tableDestination = convertTableName(tableDestination);
        tableSource = convertTableName(tableSource);
        StringBuilder sb = new StringBuilder("UPDATE ");
        sb.append(tableDestination).append(" tbldest SET STRRECORD = (SELECT STRRECORD FROM ");
        sb.append(tableSource).append(" tblsrc WHERE tblsrc.").append(ID_COLUMN_NAME);
        sb.append("= tbldest.").append(ID_COLUMN_NAME).append(") WHERE ");
        sb.append(ID_COLUMN_NAME).append(" IN (SELECT ").append(ID_COLUMN_NAME);
        sb.append(" FROM ").append(tableSource).append(" tblsrc2 WHERE tblsrc2.");
        sb.append(ID_COLUMN_NAME).append(" = tbldest.").append(ID_COLUMN_NAME).append(")");
        return sb.toString();
    }

    /**
     * Null tests compare with the empty string rather than using IS NULL. Under SQL three-valued
     * logic, a column holding SQL NULL matches neither this clause nor getIsNullClause.
     */
    @Override
    public String getIsNotNullClause() {
        return " <> ''" ;
    }

    @Override
    public String getIsNullClause() {
        return " = ''" ;
    }

    @Override
    public jTableDescriptor.TableType getDefaultTableType() {
        return jTableDescriptor.TableType.THREE_COLUMN ;
    }

    /**
     * Old name A and new name B give ALTER TABLE "A" RENAME TO "B".
     */
    @Override
    public String getDefaultRenameStatement(String newFileName, String oldFileName) {
        // Names are quoted through convertTableName, as in getCreateTableStatment.
        return "ALTER TABLE " + convertTableName(oldFileName) + " RENAME TO " + convertTableName(newFileName);
    }

    /**
     * Uses an exact, case-sensitive match on STRING, NUMBER or XML. Anything else, including CLOB
     * or lower-case names, yields UNKNOWN, and a null type throws NullPointerException.
     */
    @Override
    public IDataType getJDBCTypeForDataType(String type) {
        int jdbcType = Types.NULL;
        if (type.equals("STRING")) { return DATATYPE.STRING;}
        else if (type.equals("NUMBER")) { return DATATYPE.NUMBER; }
        else if (type.equals("XML")) { return DATATYPE.XML;}
        else return DATATYPE.UNKNOWN ;
    }

    /**
     * Builds CREATE VIEW "TAFJV_<name>" as SELECT followed by a newline, with no FROM clause. Only
     * non-MULTI_COLUMN_ALL tables get the select list a.RECID, a.STRRECORD "THE_RECORD"; for
     * MULTI_COLUMN_ALL the list stays empty.
     */
    @Override
    public StringBuffer getCreateViewStatement(String sTableName, jTable td) {
        StringBuffer sql = new StringBuffer("CREATE VIEW \"")
            .append("TAFJV_")
            .append(sTableName).append("\" as\n");
        jTableDescriptor.TableType type = td.getType() ;
        sql.append("SELECT ");
        if (type != jTableDescriptor.TableType.MULTI_COLUMN_ALL) {
            sql.append("a.").append("RECID").append(", a.").append("STRRECORD").append(" \"THE_RECORD\"");
        }

        sql.append("\n");
        return sql ;

    }

    @Override
    public Object createXml(Connection conn, String data) {
        return null ;
    }

    /**
     * Every table is created as an HSQLDB TEXT table with the same two columns, whatever values
     * clob and type hold. For example, F_X yields CREATE TEXT TABLE "F_X" (RECID VARCHAR(255) NOT
     * NULL PRIMARY KEY, STRRECORD LONGVARCHAR).
     */
    @Override
    public String getCreateTableStatment(String tableName, boolean clob, jTableDescriptor.TableType type) {

        tableName = convertTableName(tableName);
        String sTemplate =  "CREATE TEXT TABLE %s ("
                + "RECID VARCHAR(255) NOT NULL PRIMARY KEY, "
                + "STRRECORD LONGVARCHAR)";
        String sql = String.format(sTemplate, tableName) ;
        return sql;

    }

    @Override
    public boolean supportsLogicalCursorCaching() {
        return false ;
    }

    /**
     * Reports a fixed ceiling of 200 cursors per session, whatever the connection.
     */
    @Override
    public int getMaxOpenCursorsPerSession(T24JDBCConnection conn) {
        return 200;
    }

    @Override
    public String getProcessId(Connection conn) {
        return null;
    }

    /**
     * Both error-code hooks return -1, and the SQL-text hooks below return null instead of
     * database-specific SQL.
     */
    @Override
    public int getTableDoesntExistErrorCode() {
        return -1;
    }

    @Override
    public String getLastDatabaseSQL(String dBNamePattern) {
        return null;
    }

    @Override
    public String getLastTableSpaceSQL(String dbName) {
        return null;
    }

    @Override
    public int getTableAlreadyExistErrorCode() {
        return -1;
    }

    @Override
    public String getMultiValueXMLWhereClause(jQLColumn col) {
        return null;
    }

    @Override
    public String getToNumericClause(String column) {
        return null;
    }
}

/*
 * Supplies the SQL text, type handles and record input and output that the data-access layer asks
 * a JDBCSpecific for, for tables keyed by RECID that hold their data in an XMLRECORD column. Query
 * builders return fixed or concatenated SQL strings. read turns a row's XMLRECORD into a char
 * array, and createBlob and createClob unwrap the driver connection to build LOB values from a
 * jVar. Many members return null, zero or false, and several throw RuntimeException("Method not
 * available."), so any operation routed to one of those fails at once. The class holds no instance
 * fields, so no state carries between calls.
 */
package com.fendenor.tafj.dataaccess.specific;

import com.jbase.jdbc.JBaseJDBCConnection;
import com.fendenor.tafj.common.Util;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.dataaccess.T24Cursors;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.jTableMetaDataItem;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.jql.jQLColumn;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The Class JbaseSpecific.
 */
public class JbaseSpecific implements JDBCSpecific {

    /** The Constant SELECT_RECID_XML_STRING. */
    private static final String SELECT_RECID_XML_STRING = "SELECT RECID, XMLRECORD FROM ";

    /** The Constant SELECT_RECID_STRING. */
    private static final String SELECT_RECID_STRING = "SELECT RECID FROM ";

    /** The Constant ORDER_BY_STRING. */
    private static final String ORDER_BY_STRING = " ORDER BY RECID";

    /** The Constant ID_COLUMN_NAME. */
    private static final String ID_COLUMN_NAME = "RECID";

    /** The Constant CREATE_FILE_CLAUSE. */
    private static final String CREATE_FILE_CLAUSE = " (RECID VARCHAR NOT NULL, XMLRECORD JDYNARRAY, PRIMARY KEY (RECID))";

    /** The Constant VOC_INSERT_QUERY. */
    private static final String VOC_INSERT_QUERY = "INSERT INTO VOC(RECID, F3, F2) VALUES(?,?,?)";

    /** The Constant VOC_UPDATE_QUERY. */
    private static final String VOC_UPDATE_QUERY = "UPDATE VOC SET F2 = ?, F3 = ?, F4 = NULL WHERE RECID = ?";

    /** The Constant VOC_SELECT_QUERY. */
    private static final String VOC_SELECT_QUERY = "SELECT RECID FROM USER_TABLES WHERE RECID = ? ";

    /**
     * The Enum DATATYPE.
     */
    public enum DATATYPE implements IDataType {

        /** The string. */
        STRING(0, null),
        /** The xml. */
        XML(0, null),
        /** The number. */
        NUMBER(0, null),
        /** The clob. */
        CLOB(0, null),
        /** The unknown. */
        UNKNOWN(0, null);

        private String JDBCType = null;
        private int JDBCNumericType = 0;

        /**
         * Every constant passes 0 and null here, so intValue returns 0 and toString returns null
         * for all five; concatenating a constant into a string therefore yields the text null.
         */
        private DATATYPE(int nType, String sType) {
            this.JDBCType = sType;
            this.JDBCNumericType = nType;
        }

        @Override
        public int intValue() {
            return JDBCNumericType;
        }

        @Override
        public String toString() {
            return JDBCType;
        }
    }

    /**
     * Each of these four accessors returns the matching enum constant, a shared singleton.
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

    @Override
    public int getVarCharMaxLength() {
        throw new RuntimeException("Method not available.");
    }

    /**
     * Query used for retrieving the columns of a table.
     *
     * @see com.fendenor.tafj.dataaccess.specific.JDBCSpecific#getColumnQuery(java.lang.String)
     */
    @Override
    public String getColumnQuery(String fileName) {
        // rownum < 2 keeps at most the first row, so the query returns the table's columns with at
        // most one row of data; fileName is concatenated without quoting.
        return "SELECT * FROM " + fileName + " WHERE rownum < 2";
    }

    /**
     * Parameters bind as RECID, F3, F2, in that order.
     */
    @Override
    public String getVocInsertQuery() {
        return VOC_INSERT_QUERY;
    }

    /**
     * The bind order differs from the insert: F2, then F3, then RECID last; F4 is always set to
     * NULL.
     */
    @Override
    public String getVocUpdateQuery() {
        return VOC_UPDATE_QUERY;
    }

    /**
     * Takes one parameter and matches it against RECID in USER_TABLES, not in VOC.
     */
    @Override
    public String getVocSelectQuery() {
        return VOC_SELECT_QUERY;
    }

    @Override
    public String getIDColumnName() {
        return ID_COLUMN_NAME;
    }

    @Override
    public String getCreateTableStatment(String fileName, boolean clob, jTableDescriptor.TableType type) {
        throw new RuntimeException("Method not available.");
    }

    /**
     * Both converters return the name unchanged, so names reach the SQL exactly as given.
     */
    @Override
    public String convertFieldName(String fileName) {
        return fileName;
    }

    @Override
    public String convertTableName(String fileName) {
        return fileName;
    }

    @Override
    public String getDefaultSelectClause(String sFileName, jVar defaultSelectList, jTable td, JQLtoSQLResult resultTemp) {
        // Starts from SELECT RECID FROM name and adds the IN filter only when the list is
        // non-null, non-empty and embeddable and appendInClause returns non-null text; file F with
        // text X gives SELECT RECID FROM F WHERE RECID IN ( X). In every other case the whole file
        // is selected.
        StringBuffer selectClause = new StringBuffer();

        selectClause.append(SELECT_RECID_STRING).append(sFileName);

        if ((defaultSelectList != null) && (defaultSelectList.length() > 0)) {
            if (defaultSelectList.getSelectList().isEmbeddable()) {
                // Reuses the IN-list builder from OracleSpecific and passes resultTemp through to
                // it.
                String appendStr = OracleSpecific.appendInClause(defaultSelectList, resultTemp);
                if (appendStr != null) {
                    selectClause.append(" WHERE RECID IN ( ");
                    selectClause.append(appendStr).append(')');
                }
            }
        }

        return selectClause.toString();
    }

    @Override
    public String getDefaultOrderByClause() {
        return ORDER_BY_STRING;
    }

    /**
     * No session, process, database or tablespace information is produced: these lookups return
     * null.
     */
    @Override
    public String getSessionId(Connection conn) {
        return null;
    }

    @Override
    public String getProcessId(Connection conn) {
        return null;
    }

    /**
     * Zero is returned here and for the table-already-exists code, and containsMessage answers
     * false, so this class matches no SQLException to a known error.
     */
    @Override
    public int getTableDoesntExistErrorCode() {
        return 0;
    }

    @Override
    public int getOpenCursors(T24JDBCConnection conn, T24Cursors cursors) {
        return 0;
    }

    @Override
    public String getLastDatabaseSQL(String dBNamePattern) {
        return null;
    }

    @Override
    public String getLastTableSpaceSQL(String dbName) {
        return null;
    }

    /**
     * Does nothing with the object it is given.
     */
    @Override
    public void free(Object o) {
    }

    @Override
    public char[] read(ResultSet rs, jTable desc) throws SQLException {
        char[] record = null;
        jTableDescriptor.TableType type = desc.getType();

        // TWO_COLUMN_CLOB tables go through readBlob, every other type through getObject and
        // toString. A SQL NULL gives null on the getObject path but a decoded empty array on the
        // blob path. An IOException on the blob path also becomes an empty char array.
        if (type != jTableDescriptor.TableType.TWO_COLUMN_CLOB) {
            Object o = rs.getObject("XMLRECORD");
            record = (o == null) ? null : o.toString().toCharArray();
        } else {
            try {
                record = this.readBlob(rs, "XMLRECORD");
            } catch (IOException ioe) {
                record = new char[0];
            }
        }

        return record;
    }

    @Override
    public Object createBlob(Connection conn, jVar rec) throws SQLException, IOException {
        // Encodes the record's internal chars with Util.toByteArrayPick; a null result becomes an
        // empty byte array, so an empty Blob is still written.
        char[] recordUtf8 = rec.toCharArray().getInternal();
        byte[] bArray = Util.toByteArrayPick(recordUtf8);
        if (bArray == null) {
            bArray = new byte[0];
        }
        // getMetaData().getConnection() reaches the driver's own connection beneath any wrapper,
        // which the cast on the next line needs; a connection of any other class there throws
        // ClassCastException.
        Connection realConnection = conn.getMetaData().getConnection();
        Blob blob = ((JBaseJDBCConnection) realConnection).createBlob();
        // JDBC stream positions start at 1, so writing begins at the first byte of the Blob.
        OutputStream os = blob.setBinaryStream(1);
        os.write(bArray, 0, bArray.length);
        os.flush();
        return blob;
    }

    @Override
    public Object createClob(Connection conn, jVar rec) throws SQLException, IOException {
        char[] recordUtf8 = rec.toCharArray().getInternal();
        byte[] bArray = Util.toByteArrayPick(recordUtf8);
        if (bArray == null) {
            bArray = new byte[0];
        }

        Connection realConnection = conn.getMetaData().getConnection();
        Clob my_clob = ((JBaseJDBCConnection) realConnection).createClob();
        // As with the Blob, the character stream starts at position 1.
        Writer writer = my_clob.setCharacterStream(1);
        // The text comes from getCharArrayRefX and is written from its offset for its length, so
        // only the used slice of the backing buffer goes into the Clob.
        CharArray ca = rec.getCharArrayRefX();
        writer.write(ca.getInternal(), ca.getOffset(), ca.length());
        writer.flush();
        writer.close();
        return my_clob;
    }

    @Override
    public Object createXml(Connection conn, String data) {
        throw new RuntimeException("Method not available.");
    }

    /**
     * Creates the xml.
     *
     * @param conn
     *            the conn
     * @param sId
     *            the id
     * @param rec
     *            the rec
     * @return the record as a string
     * @throws SQLException
     *             the sQL exception
     */
    @Override
    public Object createXml(Connection conn, String sId, jVar rec) throws SQLException {
        // The value is the record's string form as it stands, with no XML wrapping.
        return rec.toString();
    }

    @Override
    public String getInsertClob(String string, jTable td) {
        throw new RuntimeException("Method not available.");
    }

    @Override
    public String getInsertString(String string, jTable td) {
        throw new RuntimeException("Method not available.");
    }

    @Override
    public String getUpdateClob(String string, jTable td) {
        throw new RuntimeException("Method not available.");
    }

    @Override
    public String getUpdateString(String string, jTable td) {
        throw new RuntimeException("Method not available.");
    }

    @Override
    public String getReadClause(jTable td) {
        // No extra read clause is provided: the result is null.
        return null;
    }

    @Override
    public int[] getDuplicateKeyErrorCode() {
        // A new one-element array is built on each call, so callers may change it.
        return new int[] { 0 };
    }

    @Override
    public String getDeleteStmt(String sFileName, String[] ids) {
        String sSql;
        // Each id is quoted and followed by a comma and a space; ids A and B'C give DELETE F WHERE
        // RECID IN ( 'A', 'B''C' ).
        sSql = "DELETE " + sFileName + " WHERE RECID IN ( ";

        String inStr = new String();
        // A null element becomes the quoted text null, because String.valueOf(Object) renders null
        // that way.
        for (int i = 0; i < ids.length; i++) {
            // quotes inside ids are doubled so they stay within the SQL literal
            inStr += "'" + String.valueOf(ids[i]).replace("'", "''") + "', ";
        }

        // Drops the trailing comma and space and closes the list. ids must hold at least one
        // entry, or substring(0, -2) throws StringIndexOutOfBoundsException.
        inStr = inStr.substring(0, inStr.length() - 2) + " )";
        sSql += inStr;
        return sSql;
    }

    @Override
    public String getClearFileStmt(String sFileName) {
        throw new RuntimeException("Method not available.");
    }

    public String getCopyInsertTableStmt(String tableDestination, String tableSource) {
        throw new RuntimeException("Method not available.");
    }

    public String getCopyUpdateTableStmt(String tableDestination, String tableSource, jTable td) {
        throw new RuntimeException("Method not available.");
    }

    @Override
    public String getIsNotNullClause() {
        throw new RuntimeException("Method not available.");
    }

    @Override
    public String getIsNullClause() {
        throw new RuntimeException("Method not available.");
    }

    @Override
    public boolean containsMessage(SQLException se, int messageNumber) {
        // Always false, whatever exception or message number is given.
        boolean retVal = false;
        return retVal;
    }

    @Override
    public jTableDescriptor.TableType getDefaultTableType() {
        throw new RuntimeException("Method not available.");
    }

    @Override
    public String getDefaultRenameStatement(String newName, String oldName) {
        // No rename statement is built: null is returned.
        return null;
    }

    @Override
    public IDataType getJDBCTypeForDataType(String type) {
        throw new RuntimeException("Method not available.");
    }

    @Override
    public char[] readClob(ResultSet rs, String columnName) throws SQLException, IOException {
        throw new RuntimeException("Method not available.");
    }

    public char[] readBlob(ResultSet rs, String columnName) throws SQLException, IOException {
        // A SQL NULL blob yields Util.toCharArrayPick of an empty array rather than null.
        Blob record = rs.getBlob("XMLRECORD");

        if (record == null) {
            return Util.toCharArrayPick(new byte[0]);
        }
        // The whole blob is read in one call, its length narrowed to int.
        byte[] data = record.getBytes(0L, (int) record.length());

        final char[] charArr = Util.toCharArrayPick(data);

        return charArr;
    }

    public char[] readMultiColumn(ResultSet rs, ArrayList<jTableMetaDataItem> descItems) throws SQLException {
        // Returns null whatever the result set or item list.
        return null;
    }

    @Override
    public boolean supportsLogicalCursorCaching() {
        // Logical cursor caching is reported as not supported.
        return false;
    }

    @Override
    public StringBuffer getCreateViewStatement(String viewName, jTable td) {
        throw new RuntimeException("Method not available.");
    }

    @Override
    public int getMaxOpenCursorsPerSession(T24JDBCConnection connection) {
        // A fixed cap is returned whatever connection is passed.
        return 200;
    }

    /**
     * No data types need setting up, so this body is empty.
     */
    public void initializeDataTypes() {
    }

    @Override
    public int getTableAlreadyExistErrorCode() {
        return 0;
    }

    @Override
    public String getMultiValueXMLWhereClause(jQLColumn column) {
        // No multi-value or numeric conversion clause is built: both return null.
        return null;
    }

    @Override
    public String getToNumericClause(String columnName) {
        return null;
    }

    @Override
    public String getToRightJustifyClause(String script) {
        // Returns the script unchanged, so no right-justification is applied.
        return script;
    }
}

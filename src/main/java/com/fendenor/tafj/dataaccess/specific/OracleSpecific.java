/*
 * Supplies the Oracle dialect of the data layer: SQL text for tables, views, reads, upserts,
 * sequences and queue tables, jQL multi-value conditions as XMLEXISTS or json_exists predicates,
 * and the reading of stored records out of JDBC result sets into char arrays. getReadClause and
 * getReadClauseWithID choose the columns that read later fetches by the name XMLRECORD, so a
 * change to one side needs the other. The XML where-clause builder appends to
 * jQLtoSQLResult.JQLValue, in order, one value for each ? it writes. Instance flags are read at
 * construction, while createMaterializedViews and XAConnectionNotFound are static and shared by
 * all instances.
 */
package com.fendenor.tafj.dataaccess.specific;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyAppserver;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDatabase;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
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
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.jql.jQLColumn;
import com.fendenor.tafj.jql.jQLConditions;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.rmi.server.UID;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Optional;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.xa.client.OracleXADataSource;
import oracle.sql.OPAQUE;
import oracle.xdb.XMLType;

/**
 * Each instance serves the one jSession passed to the superclass. The instance flags below are
 * read from TAFJSystem once, when the object is built, so a property changed later is only seen by
 * instances built after the change.
 */
public class OracleSpecific extends AbstractSpecific {
    private static final long serialVersionUID = 1340976893842845192L;

    /**
     * Error codes that containsMessage looks for inside SQLException messages. The test is a plain
     * substring match, so the code must appear in the message text, and any message that merely
     * quotes it also matches.
     */
    static final String ORA_NO_WAIT_ERROR = "ORA-00054";
    static final String ORA_STRING_CAT_TOO_LONG = "ORA-01489";
    static final String ORA_FETCH_OUT_OF_SEQUENCE_ERROR = "ORA-01002";
    static final String ORA_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR = "ORA-00942";
    static final String ORA_CONSTRAINT_VIOLATION_ERROR = "ORA-00001";
    static final String ORA_VALUE_TOO_LARGE_FOR_COLUMN = "ORA-12899";

    /**
     * When true, new two-column XML tables store XMLRECORD as binary XML instead of CLOB. Together
     * with usePicklePreference it also makes both createXml methods set pickle preference 1 and
     * attach the connection for metadata.
     */
    private final boolean useXMLBinary = TAFJSystem.getInstance()
            .getProperty("temn.tafj.jdbc.oracle.use.xml.binary", false);
    /**
     * Has effect only while useXMLBinary is also true; both createXml methods test the two flags
     * together.
     */
    private final boolean usePicklePreference = TAFJSystem.getInstance()
            .getProperty("temn.tafj.jdbc.oracle.use.pickle.xml.binary", false);
    /**
     * When true, XML tables are fetched through getClobVal() in the SELECT text and read() takes
     * its CLOB branch. Both methods test this same field, so the query shape and the reading code
     * agree.
     */
    private final boolean fetchXMLTypeWithClob = TAFJSystem.getInstance()
            .getProperty("temn.tafj.jdbc.oracle.xml.fetchwithclob", false);
    /**
     * For XML tables not fetched as CLOB, chooses between the JDBC SQLXML getter, which is the
     * default, and fetching the XMLType object directly in read().
     */
    private final boolean useSQLXMLResultSet = TAFJSystem.getInstance()
            .getProperty("temn.tafj.jdbc.use.sqlxml.resultset", true);

    /**
     * Three-column tables keep a record either in STRRECORD or in XMLRECORD. DECODE returns
     * STRRECORD unless it is NULL and aliases the result as XMLRECORD, so read() can fetch every
     * table type by that one column name. The table name is concatenated right after FROM.
     */
    protected static String SELECT_RECID_XML_STRING = "SELECT RECID, DECODE(STRRECORD,NULL,XMLRECORD,STRRECORD) \"XMLRECORD\" FROM ";
    /**
     * Fragments used by getDefaultSelectClause to open and continue a bracketed RECID IN list; a
     * long key list is split into several IN groups joined by OR.
     */
    public static final String RECID_IN_CLAUSE = " ) OR RECID IN ( ";
    public static final String RECID_IN_START = " WHERE ( RECID IN ( ";
    /**
     * Threshold on the running count inside one IN group. The test is count > 500 and the count is
     * checked before each value, so a group holds 501 values before the next OR RECID IN group
     * starts: 1200 keys give groups of 501, 501 and 198.
     */
    private static final int IN_SELECT_RANGE = 500;

    /**
     * The first query lists the index columns of a table owned by the connected user. The second
     * reads ALL_IND_COLUMNS for another owner, whose name getSelectIndexStatement puts into the
     * quoted literal with String.format. TABLE_NAME is a bind value in both.
     */
    private static final String SELECT_INDEX_STATEMENT = "SELECT COLUMN_NAME FROM USER_IND_COLUMNS WHERE TABLE_NAME=?";
    private static final String SELECT_SCHEMA_INDEX_STATEMENT = "SELECT COLUMN_NAME FROM ALL_IND_COLUMNS WHERE TABLE_NAME=? AND TABLE_OWNER='%s'";
    /**
     * Client-info keys that the Oracle JDBC driver maps to the session's module, action and client
     * identifier; updateT24MetricToConnection sets or clears all three together.
     */
    private static final String OCSID_MODULE = "OCSID.MODULE";  
    private static final String OCSID_ACTION = "OCSID.ACTION";  
    private static final String OCSID_CLIENTID = "OCSID.CLIENTID"; 
    
    private static final String TRIGGER_TABLE_XML = "create or replace trigger %1$s \n"
			+ "before insert on %2$s \n"
			+ "for each row \n"
			+ "declare \n"
			+ "l_lock_id   number; \n"
			+ "l_xmlrecord VARCHAR(255) := '<c1>LOCKED</c1>'; \n"
			+ "l_xmlrecordactual VARCHAR(255) :=''; \n"
			+ "resource_busy   exception; \n"
			+ "pragma exception_init( resource_busy, -54 ); \n"
			+ "begin\n"
			+ "l_xmlrecordactual := SUBSTR(:new.XMLRECORD.getClobVal(),12,15); \n"
			+ "l_lock_id := dbms_utility.get_hash_value( to_char( :new.RECID ), 0, 1024 ); \n"
			+ "if ( dbms_lock.request(  id => l_lock_id,"
			+ "lockmode => dbms_lock.x_mode,"
			+ "timeout => 0, release_on_commit => TRUE ) = 1 ) then \n"
			+ "if ( l_xmlrecordactual = l_xmlrecord) THEN \n"
			+ "raise resource_busy; \n"
			+ "end if; \n"
			+ "end if; \n"
			+ "end;";
    
    /**
     * Same lock test as TRIGGER_TABLE_XML for CLOB tables, except that the whole new XMLRECORD
     * value is compared with the text LOCKED, so only a row whose record is exactly that marker
     * can fail with ORA-00054.
     */
    private static final String TRIGGER_TABLE_CLOB = "create or replace trigger %1$s \n"
			+ "before insert on %2$s \n"
			+ "for each row \n"
			+ "declare \n"
			+ "l_lock_id   number; \n"
			+ "l_xmlrecord VARCHAR(255) := 'LOCKED'; \n"
			+ "resource_busy   exception; \n"
			+ "pragma exception_init( resource_busy, -54 ); \n"
			+ "begin \n"
			+ "l_lock_id := dbms_utility.get_hash_value( to_char( :new.RECID ), 0, 1024 ); \n"
			+ "if ( dbms_lock.request(  id => l_lock_id,"
			+ "lockmode => dbms_lock.x_mode,"
			+ "timeout => 0, release_on_commit => TRUE ) = 1 ) then \n"
			+ "if ( :new.XMLRECORD = l_xmlrecord) THEN \n"
			+ "raise resource_busy; \n"
			+ "end if; \n"
			+ "end if; \n"
			+ "end;";

    /**
     * Read per instance from configuration, with the default shown, and returned unchanged by
     * getTimeoutErrorCode.
     */
    private String sTimeoutErrorCodes = TAFJSystem.getInstance()
            .getProperty("temn.tafj.jdbc.oracle.timeout.error.code", "ORA-01013");
    /**
     * Set once a NoClassDefFoundError shows the XA class cannot be loaded; from then on
     * getImplicitRollback returns false at once for every instance, without touching the
     * connection.
     */
    private static boolean XAConnectionNotFound = false;
    /**
     * Shared by all instances; null means not read yet. The first constructor to run parses the
     * property, and the value then stays for as long as the class is loaded.
     */
    private static Boolean createMaterializedViews = null;

    /**
     * Column types of this dialect. Each constant carries a java.sql.Types code returned by
     * intValue and an Oracle type name returned by toString for use in DDL. STRING pairs the
     * LONGVARCHAR code with NVARCHAR2, JSON pairs the BLOB code with JSON, and UNKNOWN has
     * Types.NULL and a null name, so its toString returns null.
     */
    public enum DATATYPE implements IDataType {
        STRING(Types.LONGVARCHAR, "NVARCHAR2"), XML(Types.JAVA_OBJECT,"XMLTYPE"), JSON(Types.BLOB, "JSON"), CLOB(Types.CLOB,"CLOB"),NUMBER(Types.NUMERIC,"NUMBER"), DATE(Types.DATE, "DATE"),UNKNOWN(Types.NULL, null);

        private String JDBCType = null;
        private int JDBCNumericType = 0;

        DATATYPE(int jdbcTip, String jdbcT) {
            this.JDBCType = jdbcT;
            this.JDBCNumericType = jdbcTip;
        }

        @Override
        public int intValue() {
            return this.JDBCNumericType;
        }

        @Override
        public String toString() {
            return this.JDBCType;
        }
    }
    /**
     * Off by default. Only when set do readBlob and readClob check for WebLogic and, when it is
     * found, cast the ResultSet to the WebLogic wrapper to reach the Oracle result set underneath.
     */
    private boolean unwrapWeblogicResultSet = TAFJSystem.getInstance()
                .getProperty("temn.tafj.jdbc.unwrap.weblogic.rs", false);
    /**
     * On by default. While set, read and both createXml methods decide once whether they run under
     * WebSphere, and createXml then unwraps the connection to OracleConnection when it can.
     */
    private boolean unwrapWebsphereConnection = TAFJSystem.getInstance()
                    .getProperty("temn.tafj.jdbc.unwrap.websphere.connection", true);
    
    public boolean isXMLBinary() {
        return useXMLBinary;
    }

    /**
     * The ERROR_CODE_* strings are filled from the error-code getters below. Those calls dispatch
     * to an overriding method even during construction, so a subclass that overrides a getter
     * changes the matching string too. The update-conflict code has no getter and is set from a
     * literal.
     */
    public OracleSpecific(jSession session) {
        super(session);

        // Initialise constants
        ERROR_CODE_TABLE_DOESNT_EXIST = String.valueOf(getErrorCodeTableDoesntExist());
        ERROR_CODE_TABLE_ALREADY_EXIST = String.valueOf(getErrorCodeTableAlreadyExist());
        ERROR_CODE_DEADLOCK_DETECTED = String.valueOf(getErrorCodeDeadlock());
        ERROR_CODE_FIELD_DOESNT_EXIST = String.valueOf(getErrorCodeFieldDoesntExist());
        ERROR_CODE_VIEW_DOESNT_EXIST = String.valueOf(getErrorCodeViewDoesntExist());
        ERROR_CODE_SYNONYM_DOESNT_EXIST = String.valueOf(getErrorCodeSynonymDoesntExist());
        ERROR_CODE_LOCKING_NOWAIT = String.valueOf(getErrorCodeNoWait());
        ERROR_CODE_UPDATE_CONFLICT_ON_TABLE = String.valueOf("8177");
        // Only the first instance to get here reads the property; later instances keep the parsed
        // value.
        if (createMaterializedViews == null) {
            createMaterializedViews = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty(
                    ConstantsKeyDatabase.KEY_PROP_CREATE_MATERIALIZED_VIEWS, ConstantsKeyDatabase.DEFAULT_CREATE_MATERIALIZED_VIEWS));
        }
    }

    /**
     * The four getters below give generic DDL code this dialect's column types; see DATATYPE for
     * the JDBC code and the Oracle name each one carries.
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
     * rownum < 2 returns at most one row, so the query yields the table's columns without reading
     * the table.
     */
    @Override
    public String getColumnQuery(String tableName) {
        return "SELECT * FROM "+tableName+" WHERE rownum < 2";
    }

    /**
     * Finds the operating-system process id (spid) of the database server process behind this
     * connection. V$SESSION is matched to the current session through audsid and
     * sys_context('userenv','sessionid'), then joined to V$PROCESS on the process address. Any
     * SQLException gives null, including missing access to the V$ views and an empty result, where
     * next() returns false and getString then fails.
     */
    public String getProcessId(T24JDBCConnection tc) {
        PreparedStatement pstmt = null;
        String result = null;
        try {
            pstmt = tc.prepareStatement("select p.spid from V$process p,v$session s  where p.addr=s.paddr and s.audsid=sys_context('userenv','sessionid')");
            ResultSet rset = pstmt.executeQuery();
            rset.next();
            result = rset.getString("spid");
            rset.close();
            // The statement is closed here and again in finally. Closing an already closed JDBC
            // statement has no effect, and closing the statement also closes any result set it
            // still has open.
            pstmt.close();
        } catch (SQLException e) {
            // swallow the problem
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                // Ignore we have obtained the JVM Process no
            }
        }
        return result;
    }

    /**
     * Same query as getProcessId, but returns the SID of the current session from V$SESSION; any
     * SQLException, or no row, gives null.
     */
    @Override
    public String getSessionId(T24JDBCConnection tc) {
        PreparedStatement pstmt = null;
        String result = null;
        try {
            pstmt = tc.prepareStatement("select s.sid sessionid from V$process p,v$session s  where p.addr=s.paddr and s.audsid=sys_context('userenv','sessionid')");
            ResultSet rset = pstmt.executeQuery();
            rset.next();
            result = rset.getString("sessionid");
            rset.close();
            pstmt.close();
        } catch (SQLException e) {
            // swallow the problem
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (SQLException e) {
                // Ignore
            }
        }
        return result;
    }

    /**
     * Turns the record column of the current row into a char array, choosing the reader by table
     * type: JSON through readJSON, XML through SQLXML or XMLType unless fetchXMLTypeWithClob is
     * set, CLOB and XML-as-CLOB through readClob, BLOB through readBlob, multi-column tables field
     * by field, and other types through getString with a CLOB fallback. On the XML, CLOB, BLOB and
     * string branches a NULL record gives an empty array.
     */
    @SuppressWarnings("deprecation")
    // for OPAQUE
    @Override
    public char[] read(ResultSet rs, jTable table) throws SQLException {
        char[] buf = null;
        XMLType xml = null;
        TableType tabType = table.getType();
        SQLXML sqlxml = null;
        // read does not use IS_WEBSPERERE below; this only settles it to YES or NO the first time,
        // while it is DONT_KNOW and unwrapping is enabled.
        if ((IS_WEBSPERERE == DONT_KNOW) && (unwrapWebsphereConnection)) {
            if (JMSUtilities.isWebsphere())
                IS_WEBSPERERE = YES;
            else
                IS_WEBSPERERE = NO;
        }
        try {

            // JSON tables keep the record as a BLOB of JSON text, which readJSON decodes and
            // converts.
            if (tabType == TableType.TWO_COLUMN_JSON) {
                try {
                    buf = readJSON(table, rs, "XMLRECORD");
                } catch (IOException e) {
                    logger.error("Failed to read JSON record", e);
                }
            } else if ((tabType == TableType.TWO_COLUMN_XML) && (!fetchXMLTypeWithClob)) {
                try {
                    if (useSQLXMLResultSet) {

                        // A NULL column makes getSQLXML return null, so getString below throws.
                        // The catch then falls back to getObject, which also yields null, and
                        // after logging the error the method ends with an empty array.
                        sqlxml = rs.getSQLXML("XMLRECORD");
                        String sqlmxl = sqlxml.getString();
                        if (sqlmxl == null) {
                            buf = new char[0];
                        } else {
                            /* expand a self-closing row element into an explicitly closed one */
                            if (sqlmxl.trim().endsWith("\"/>")) {
                                // Drops the closing /> and appends ></row>, so a self-closing
                                // element becomes an open tag plus a close tag: <row id="A"/>
                                // becomes <row id="A"></row>.
                                sqlmxl = sqlmxl.substring(0, sqlmxl.length() - 2) + "></row>";
                                buf = sqlmxl.toCharArray();

                            } else {
                                buf = sqlmxl.toCharArray();
                            }
                        }
                        // Returns at once; the finally block still runs and frees the SQLXML
                        // object.
                        return buf;
                    } else {
                        // Reached only when useSQLXMLResultSet is false. The XMLType is turned
                        // into text after the try, and the finally block closes it.
                        xml = (XMLType) rs.getObject("XMLRECORD");
                    }
                } catch (Exception e) {
                    logger.error("JDBC Read : Failed to cast directly to XMLType. Using OPAQUE",
                            e);
                    // Fallback for any exception above: the column is fetched again as an OPAQUE
                    // value and wrapped into an XMLType. A NULL column leaves xml null and gives
                    // an empty array.
                    OPAQUE opaque = (OPAQUE) rs.getObject("XMLRECORD");
                    if (opaque != null) {
                        xml = XMLType.createXML(opaque);
                    }
                }
                if (xml == null) {
                    buf = new char[0];
                } else {
                    // Same self-closing expansion as the SQLXML branch, applied to the XMLType's
                    // string value.
                    if (xml.getStringVal().trim().endsWith("\"/>"))
                        buf = (xml.getStringVal().substring(0, xml.getStringVal().length() - 2) + "></row>")
                                .toCharArray();
                    else
                        buf = xml.getStringVal().toCharArray();
                }
            } else if (tabType == TableType.TWO_COLUMN_CLOB
                    || (tabType == TableType.TWO_COLUMN_XML && fetchXMLTypeWithClob)) {
                // XML tables come here when fetchXMLTypeWithClob is set, because getReadClause
                // then selects XMLRECORD.getClobVal() under the XMLRECORD alias.
                try {
                    buf = readClob(rs, "XMLRECORD");
                } catch (IOException e) {
                    logger.error("Failed to read XML record", e);
                } catch (SQLException e) {
                    // For dictionary tables, a SQLException from the CLOB read is retried as a
                    // BLOB read of the same column with pick conversion. For any other table it is
                    // only logged and the method returns null; an IOException also leaves null.
                    if (table.isDict()) {
                        try {
                            buf = readBlob(rs, "XMLRECORD");
                        } catch (IOException e1) {
                            logger.error("Failed to read XML record", e1);
                        }
                    } else {
                        logger.error("Failed to read XML record", e);
                    }
                }
            } else if (tabType == TableType.TWO_COLUMN_BLOB) {
                try {
                    buf = readBlob(rs, "XMLRECORD");
                } catch (IOException e) {
                    logger.error("Failed to read XML record", e);
                }
            } else if (tabType == TableType.MULTI_COLUMN_ALL) {
                // Multi-column tables are read field by field from the column metadata of the
                // table descriptor; see readMultiColumn.
                ArrayList<jTableMetaDataItem> metadataItems = table.getTableDescItem().getMetadata()
                        .getColumnItems();
                buf = readMultiColumn(rs, metadataItems);
            } else {
                try {
                    /* TWO COLUMN CASE */
                    String stringVal = rs.getString("XMLRECORD");
                    // getString returns null for a NULL value, so toCharArray throws and the catch
                    // falls back to readClob, which gives an empty array for NULL. Any other
                    // failure of getString takes the same fallback.
                    buf = stringVal.toCharArray();
                } catch (Exception e) {
                    try {
                        buf = readClob(rs, "XMLRECORD");
                    } catch (IOException e1) {
                        // Only an IOException becomes an empty array here; a SQLException from
                        // readClob propagates to the caller.
                        buf = new char[0];
                    }
                }
            }
        } catch (ClassCastException cce) {
            // A ClassCastException, for instance from the OPAQUE cast in the fallback, is logged
            // and rethrown. The finally block closes the XMLType and frees the SQLXML however the
            // method leaves.
            logger.error("Error while retrieving record.", cce);
            throw cce;
        } finally {
            if (xml != null)
                xml.close();
            if (sqlxml != null)
                sqlxml.free();
        }
        return buf;
    }

    /**
     * Reads the BLOB bytes as UTF-8 text, with usePick false skipping the pick conversion, then
     * lets the JSON provider convert that text, using the RecId of the table descriptor.
     */
    private char[] readJSON(jTable table, ResultSet rs, String strColumn) throws SQLException, IOException {
        char[] buf = readBlob(rs, strColumn, false);
        // Convert the JSON data into the DynArray format
        return getJsonProvider().toDynArray(table.getTableDescItem().getRecId(), buf).toCharArray();
    }

    /**
     * Creates a BLOB on the connection behind tc and writes the whole record into it from position
     * 1, the first position of a JDBC LOB. When tc is an external connection that is already
     * closed, the connection comes from getManagedConnection(null) instead of the wrapper. In both
     * cases it is taken from the metadata object, which returns the connection that produced it.
     */
    @Override
    public Blob createBlob(T24JDBCConnection tc, jVar record) throws SQLException, IOException {
        Blob blob = null;
        Connection conn = null;

        if (tc.isExternalConnection() && tc.isClosed()) {
            conn = tc.getManagedConnection(null).getMetaData().getConnection();
        } else {
            conn = tc.getConnectionWrapper().getMetaData().getConnection();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("create Blob connection is " + conn);
        }
        try {
            blob = conn.createBlob();
        } catch (ClassCastException cce) {
            logger.error("BLOB creation failed.", cce);
        }
        blob.setBytes(1, record.toByteArray());
        return blob;
    }

    /**
     * Uses the same connection choice as createBlob. The record's CharArray is written from CLOB
     * position 1 as ca.length() characters, starting at offset ca.getOffset() of ca.toString(),
     * through Clob.setString(pos, str, offset, len).
     */
    @Override
    public Clob createClob(T24JDBCConnection tc, jVar data) throws SQLException, IOException {
        Clob clob = null;
        Connection conn = null;
        if (tc.isExternalConnection() && tc.isClosed()) {
            conn = tc.getManagedConnection(null).getMetaData().getConnection();
        } else {
            conn = tc.getConnectionWrapper().getMetaData().getConnection();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("create Clob connection is " + conn);
        }
        try {
            clob = conn.createClob();
        } catch (ClassCastException cce) {
            logger.error("CLOB creation failed.", cce);
        }
        CharArray ca = data.getCharArrayRefX();
        clob.setString(1, ca.toString(), ca.getOffset(), ca.length());
        return clob;
    }

    /**
     * Builds an XMLType for a record. jvHelper turns the record and its key into XML text, and
     * XMLType.createXML builds the value on the wrapped connection; under WebSphere the connection
     * is first unwrapped to OracleConnection when it wraps one. A ClassCastException is logged and
     * rethrown, while a SQLException goes to the caller unlogged.
     */
    @Override
    public Object createXml(T24JDBCConnection tc, String key, jVar record) throws SQLException {
        XMLType xmlRecord = null;

        Connection conn = getWrappedConnection(tc);
        if (logger.isDebugEnabled()) {
            logger.debug("create Xml connection is " + conn);
        }
        String xmlString = null;
        xmlString = _session.jvHelper.getXMLRecord(record, key);
        try {
            if ((IS_WEBSPERERE == DONT_KNOW) && (unwrapWebsphereConnection)) {
                if (JMSUtilities.isWebsphere())
                    IS_WEBSPERERE = YES;
                else
                    IS_WEBSPERERE = NO;
            }
            if (IS_WEBSPERERE == YES) {
                if (logger.isDebugEnabled()) {
                    logger.debug("create XML Websphere case");
                }
                if (conn.isWrapperFor(OracleConnection.class)) {
                    OracleConnection oconn = conn.unwrap(OracleConnection.class);
                    if (logger.isDebugEnabled()) {
                        logger.debug("create XML Unwrap OracleConnection");
                    }
                    xmlRecord = XMLType.createXML(oconn, xmlString);
                } else {
                    xmlRecord = XMLType.createXML(conn, xmlString);
                }
            } else {
                xmlRecord = XMLType.createXML(conn, xmlString);
            }

            // The pickle preference and the metadata connection are set only when both binary-XML
            // flags are on.
            if (useXMLBinary && usePicklePreference) {
                xmlRecord.setPicklePreference(1);
                xmlRecord.setMetadataConn(tc);
            }
        } catch (ClassCastException cce) {
            logger.error("XML creation failed.", cce);
            throw cce;
        }
        return xmlRecord;
    }

    /**
     * Same creation as the record overload, but from ready XML text. Here a SQLException is logged
     * and rethrown, and a ClassCastException is not caught.
     */
    @Override
    @SuppressWarnings("deprecation")
    public Object createXml(T24JDBCConnection tc, String xmlString) throws SQLException {
        XMLType xmlRecord = null;
        try {
            Connection conn = getWrappedConnection(tc);
            if ((IS_WEBSPERERE == DONT_KNOW) && (unwrapWebsphereConnection)) {
                if (JMSUtilities.isWebsphere())
                    IS_WEBSPERERE = YES;
                else
                    IS_WEBSPERERE = NO;
            }
            if (IS_WEBSPERERE == YES) {
                if (logger.isDebugEnabled()) {
                    logger.debug("create XML Websphere case");
                }
                if (conn.isWrapperFor(OracleConnection.class)) {
                    OracleConnection oconn = conn.unwrap(OracleConnection.class);
                    if (logger.isDebugEnabled()) {
                        logger.debug("create XML Unwrap OracleConnection");
                    }
                    xmlRecord = XMLType.createXML(oconn, xmlString);
                } else {
                    xmlRecord = XMLType.createXML(conn, xmlString);
                }
            } else {
                xmlRecord = XMLType.createXML(conn, xmlString);
            }
            if (useXMLBinary && usePicklePreference) {
                xmlRecord.setPicklePreference(1);
                xmlRecord.setMetadataConn(tc);
            }
        } catch (SQLException e) {
            logger.error("Failed to create XMLRecord", e);
            throw e;
        }
        return xmlRecord;
    }

    /**
     * Public entry that reads a BLOB column with pick conversion of the bytes; readJSON uses the
     * private overload with UTF-8 decoding instead.
     */
    public char[] readBlob(ResultSet rs, String strColumn) throws SQLException, IOException {
        return readBlob(rs, strColumn, true);
    }

    /**
     * Reads a whole BLOB column into chars. Under WebLogic, when enabled, the ResultSet is cast to
     * the WebLogic wrapper and the LOB is taken from the Oracle result set it wraps; otherwise the
     * standard getBlob is used. A NULL column gives an empty array, and usePick chooses
     * Util.toCharArrayPick over UTF-8 decoding.
     */
    private char[] readBlob(ResultSet rs, String strColumn, boolean usePick)
            throws SQLException, IOException {
        char[] rByte = null;
        Object blob = null;
        OracleResultSet ors = null;
        try {
            // Decided once, while IS_WEBLO is DONT_KNOW and unwrapping is enabled; readClob reuses
            // the same flag.
            if ((IS_WEBLO == DONT_KNOW) && (unwrapWeblogicResultSet)) {
                if (JMSUtilities.checkAppServer(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WEBLO))
                    IS_WEBLO = YES;
                else
                    IS_WEBLO = NO;
            }

            if (IS_WEBLO == YES) {
                if (logger.isDebugEnabled()) {
                    logger.debug("read Blob Weblogic case");
                }
                ors = (OracleResultSet) ((weblogic.jdbc.wrapper.ResultSet) rs).getVendorObj();
                blob = (Blob) ors.getBLOB(strColumn);
            } else {
                blob = rs.getBlob(strColumn);
            }

            if (blob == null) {
                rByte = new char[0];
            } else {
                // The bytes are read from position 1 for the full length, and that length is cast
                // to int, so the LOB must fit in one Java array. The byte array built inside only
                // supplies that same length.
                byte[] bytes = ((Blob) blob).getBytes(1,
                        new byte[(int) ((Blob) blob).length()].length);
                if (usePick) {
                    rByte = Util.toCharArrayPick(bytes, null);
                } else {
                    rByte = new String(bytes, "UTF8").toCharArray();
                }
            }
        } finally {
            // The BLOB is freed and the vendor result set closed even when reading fails.
            if (blob != null) {
                ((Blob) blob).free();
            }
            if (ors != null) {
                ors.close();
            }
        }
        return rByte;
    }

    /**
     * Reads a whole CLOB column into a char array, with the same WebLogic unwrapping choice as
     * readBlob; a NULL column gives an empty array.
     */
    @Override
    public char[] readClob(ResultSet rs, String strColumn) throws SQLException, IOException {
        char rByte[] = null;
        Object clob = null;
        OracleResultSet ors = null;
        try {
            if ((IS_WEBLO == DONT_KNOW) && (unwrapWeblogicResultSet)) {
                if (JMSUtilities.checkAppServer(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WEBLO))
                    IS_WEBLO = YES;
                else
                    IS_WEBLO = NO;
            }
            if (IS_WEBLO == YES) {
                if (logger.isDebugEnabled()) {
                    logger.debug("read Clob Weblogic case");
                }
                ors = (OracleResultSet) ((weblogic.jdbc.wrapper.ResultSet) rs).getVendorObj();
                clob = ors.getCLOB(strColumn);
            } else {
                clob = rs.getClob(strColumn);
            }

            if (clob == null) {
                rByte = new char[0];
            } else {
                // The buffer is sized from the CLOB length in characters, and it is filled by
                // reading until it is full or the stream ends.
                rByte = new char[(int) ((Clob) clob).length()];
                try (Reader reader = ((Clob) clob).getCharacterStream()) {
                    int off = 0;
                    int n;
                    // Example: a 10-character CLOB read in chunks of 6 and 4 moves off to 6, then
                    // 10, and stops. If the stream ends first, read returns -1 and the rest of the
                    // array keeps its zero characters.
                    while (off < rByte.length
                            && (n = reader.read(rByte, off, rByte.length - off)) > 0) {
                        off += n;
                    }
                }
            }
        } finally {
            // Frees the CLOB and closes the vendor result set whether or not reading succeeded.
            if (clob != null) {
                ((Clob) clob).free();
            }
            if (ors != null) {
                ors.close();
            }
        }
        return rByte;
    }

    /**
     * Maps a message selector to one Oracle error code and tests whether the exception text
     * contains it: 1 value too large for column, 2 NOWAIT lock, 3 string concatenation too long, 4
     * fetch out of sequence, 5 table or view missing, 6 constraint violation. Any other selector
     * returns false.
     */
    @Override
    public boolean containsMessage(SQLException e, int message) {
        boolean result = false;

        switch (message) {
        case 1:
            result = e.getMessage().contains(ORA_VALUE_TOO_LARGE_FOR_COLUMN);
            break;
        case 2:
            result = e.getMessage().contains(ORA_NO_WAIT_ERROR);
            break;
        case 3:
            result = e.getMessage().contains(ORA_STRING_CAT_TOO_LONG);
            break;
        case 4:
            result = e.getMessage().contains(ORA_FETCH_OUT_OF_SEQUENCE_ERROR);
            break;
        case 5:
            result = e.getMessage().contains(ORA_TABLE_OR_VIEW_DOES_NOT_EXIST_ERROR);
            break;
        case 6:
            result = e.getMessage().contains(ORA_CONSTRAINT_VIOLATION_ERROR);
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * For three-column tables the record goes to STRRECORD and XMLRECORD is cleared. Every variant
     * binds the record first and RECID second.
     */
    @Override
    public String getInsertString(String tableName, jTable table) {
        if (table.getType() == TableType.THREE_COLUMN)
            return "INSERT INTO " + tableName + "(STRRECORD, XMLRECORD, RECID) VALUES (?,NULL,?)";
        else
            return "INSERT INTO " + tableName + "(XMLRECORD, RECID) VALUES (?,?)";
    }

    /**
     * Same column choice and bind order as getInsertString: record first, RECID second.
     */
    @Override
    public String getUpdateString(String tableName, jTable table) {
        if (table.getType() == TableType.THREE_COLUMN)
            return "UPDATE " + tableName + " SET STRRECORD = ?, XMLRECORD=NULL WHERE RECID = ?";
        else
            return "UPDATE " + tableName + " SET XMLRECORD=? WHERE RECID = ?";
    }

    /**
     * Matches the VARCHAR2(4000) record columns that getCreateTableStatment creates.
     */
    @Override
    public int getVarCharMaxLength() {
        return 4000;
    }

    /**
     * With selectRecId the result is a full statement; without it, only a WHERE ... FOR UPDATE
     * fragment for the caller to append to its own SELECT. NOWAIT makes Oracle fail at once with
     * ORA-00054 instead of waiting for the row lock. Example: (F, true, true) gives SELECT RECID
     * FROM F WHERE RECID = ? FOR UPDATE NOWAIT, with a trailing space.
     */
    @Override
    public String getReadForUpdateClause(String tabName, boolean nowaitClause, boolean selectRecId) {
        String fu = null;
        if (selectRecId)
            fu = String.format("SELECT RECID FROM %s WHERE RECID = ? FOR UPDATE", tabName);
        else
            fu = " WHERE RECID = ? FOR UPDATE";
        if (nowaitClause) {
            fu += " NOWAIT ";
        }
        return fu;
    }

    /**
     * Builds the SELECT that read() consumes. Three-column tables go through
     * SELECT_RECID_XML_STRING, multi-column tables select every column, XML tables fetched as CLOB
     * use getClobVal() through the alias x, JSON tables add RECID, and every other type selects
     * only XMLRECORD. Example: a CLOB table F gives SELECT XMLRECORD FROM F.
     */
    @Override
    public String getReadClause(jTable table) {
        TableType type = table.getType();
        String tableName = table.getTableName();
        if (type == TableType.THREE_COLUMN) {
            return SELECT_RECID_XML_STRING + tableName;
        } else if (type == TableType.MULTI_COLUMN_ALL) {
            return "SELECT * FROM " + tableName;
        } else if (type == TableType.TWO_COLUMN_XML && fetchXMLTypeWithClob) {
            return "SELECT x.RECID, x.XMLRECORD.getClobVal() XMLRECORD FROM " + tableName + " x ";
        } else if (type == TableType.TWO_COLUMN_JSON) {
            return "SELECT RECID, XMLRECORD XMLRECORD FROM " + tableName;
        } else {
            return "SELECT XMLRECORD FROM " + tableName;
        }
    }

    /**
     * Same choices as getReadClause, except that JSON and all remaining types select RECID next to
     * XMLRECORD.
     */
    @Override
    public String getReadClauseWithID(jTable table) {
        TableType type = table.getType();
        String tableName = table.getTableName();
        if (type == TableType.THREE_COLUMN) {
            return SELECT_RECID_XML_STRING + tableName;
        } else if (type == TableType.MULTI_COLUMN_ALL) {
            return "SELECT * FROM " + tableName;
        } else if (type == TableType.TWO_COLUMN_XML && fetchXMLTypeWithClob) {
            return "SELECT x.RECID, x.XMLRECORD.getClobVal() XMLRECORD FROM " + tableName + " x ";
        } else {
            return "SELECT RECID, XMLRECORD FROM " + tableName;
        }
    }

    /**
     * Oracle error 1 is the unique-constraint error that ORA_CONSTRAINT_VIOLATION_ERROR also
     * names.
     */
    @Override
    public int[] getErrorCodeDuplicateKey() {
        return new int[] { 1 };
    }

    /**
     * Codes treated as a concurrent update; 54 is the NOWAIT lock error that getErrorCodeNoWait
     * also returns.
     */
    @Override
    public int[] getErrorCodeConcurenteUpdateKey() {
        return new int[] { 17006, 54 };
    }

    /**
     * Error 54 is what FOR UPDATE NOWAIT and the insert triggers raise when the lock is already
     * held.
     */
    @Override
    public int getErrorCodeNoWait() {
        return 54;
    }

    /**
     * Ignores sid and tabname and lists, across all sessions, the distinct pairs of session id and
     * table name where a locked table matches a lock of type TX or AE held by that session.
     */
    @Override
    public String getDatabaseLocksQuery(String sid, String tabname) {

        return "SELECT DISTINCT a.session_id,b.object_name from v$locked_object a, dba_objects b, v$lock c where a.object_id=b.object_id and b.object_type = 'TABLE' and a.session_id = c.SID and c.type IN ('TX', 'AE')";
    }

    /**
     * Tables created without an explicit type store records in a CLOB XMLRECORD column.
     */
    @Override
    public TableType getDefaultTableType() {
        return TableType.TWO_COLUMN_CLOB;
    }

    /**
     * Rebuilds a record from a multi-column row. For each metadata item with a non-zero attribute
     * number, the column named by getDictItemNameOrcl is read according to its JDBC type and
     * appended, followed by ConstantsBasic.AM. NULL values add only AM, so field positions are
     * kept, and an unknown JDBC type throws SQLException.
     */
    private char[] readMultiColumn(ResultSet rs, ArrayList<jTableMetaDataItem> metadataItems)
            throws SQLException {
        int fieldCount = metadataItems.size();
        CharArrayWriter sbuff = new CharArrayWriter();

        // curAttNo counts processed fields and is compared with fieldCount, the size of the whole
        // list. It is checked before it is incremented, so it never reaches fieldCount and every
        // field, the last one included, gets AM: items with attribute numbers 1 and 2 give v1 AM
        // v2 AM.
        int curAttNo = 0;
        for (jTableMetaDataItem metadataItem : metadataItems) {
            // Items with attribute number 0 are not written into the record and do not advance
            // curAttNo.
            if (metadataItem.getAttributeNumber() == 0) {
                continue;
            }

            String oracleColumnAlias = metadataItem.getDictItemNameOrcl();

            try {
                int fieldValueType = metadataItem.getJdbcType();

                switch (fieldValueType) {

                case java.sql.Types.NVARCHAR:
                case java.sql.Types.LONGVARCHAR:
                case java.sql.Types.NUMERIC:
                case java.sql.Types.DECIMAL:
                case java.sql.Types.VARCHAR: {
                    String svalue = rs.getString(oracleColumnAlias);
                    if (svalue != null) {
                        sbuff.append(svalue);
                        if (curAttNo < fieldCount) {
                            sbuff.append(ConstantsBasic.AM);
                        }
                    } else {
                        if (curAttNo < fieldCount) {
                            sbuff.append(ConstantsBasic.AM);
                        }
                    }
                    break;
                }

                case java.sql.Types.NULL:
                    if (curAttNo < fieldCount) {
                        sbuff.write(ConstantsBasic.AM);
                    }
                    break;

                case java.sql.Types.DATE:
                    Date value = rs.getDate(oracleColumnAlias);
                    if (value == null) {
                        if (curAttNo < fieldCount) {
                            sbuff.append(ConstantsBasic.AM);
                        }
                    } else {
                        // Dates are written as text through the shared defaultFormatter.
                        sbuff.append(defaultFormatter.format(value));
                        if (curAttNo < fieldCount) {
                            sbuff.append(ConstantsBasic.AM);
                        }
                    }
                    break;

                /* XMLType handled specially */
                case java.sql.Types.OTHER:
                case java.sql.Types.JAVA_OBJECT:
                case oracle.jdbc.OracleTypes.OPAQUE: {
                    // XMLType columns: the OPAQUE value is wrapped in an XMLType, and its text,
                    // minus the first 3 and last 4 characters, is handed to doTransformToDynArray
                    // with the <m and </m markers and VM. For <a>v</a> the cut leaves v.
                    OPAQUE opaque = (OPAQUE) rs.getObject(oracleColumnAlias);
                    XMLType xmlType = null;
                    if (opaque != null) {
                        xmlType = XMLType.createXML(opaque);
                    }
                    if (xmlType == null) {
                        if (curAttNo < fieldCount) {
                            sbuff.append(ConstantsBasic.AM);
                        }
                    } else {
                        String xmlString = xmlType.getStringVal();
                        sbuff.append(doTransformToDynArray(
                                xmlString.substring(3, xmlString.length() - 4), "<m", "</m", ConstantsBasic.VM));
                        if (curAttNo < fieldCount) {
                            sbuff.append(ConstantsBasic.AM);
                        }
                    }
                    break;
                }
                case java.sql.Types.BLOB: {
                    char[] dataValue = null;
                    try {
                        // BLOB and CLOB fields use the same readers as two-column tables; an
                        // IOException from them becomes a SQLException carrying its message.
                        dataValue = readBlob(rs, oracleColumnAlias);
                    } catch (IOException e) {
                        throw new SQLException("Unable to read BLOB: " + e.getMessage());
                    }
                    try {
                        sbuff.write(dataValue);
                    } catch (IOException e) {
                        // should not get here
                    }
                    if (curAttNo < fieldCount) {
                        sbuff.write(ConstantsBasic.AM);
                    }
                    break;
                }
                case java.sql.Types.CLOB: {
                    char[] dataValue = null;
                    try {
                        dataValue = readClob(rs, oracleColumnAlias);
                    } catch (IOException e) {
                        throw new SQLException("Unable to read CLOB: " + e.getMessage());
                    }
                    try {
                        sbuff.write(dataValue);
                    } catch (IOException e) {
                        // should not get here
                    }
                    if (curAttNo < fieldCount) {
                        sbuff.write(ConstantsBasic.AM);
                    }
                    break;
                }
                default: {
                    throw new SQLException("Unrecognized java.sql.Type: " + fieldValueType);
                }
                }
                curAttNo++;
            } catch (SQLException e) {
                throw e;
            }
        }
        return sbuff.toCharArray();
    }

    @Override
    public String getDefaultRenameStatement(String newTableName, String oldTableName) {
        return "ALTER TABLE " + oldTableName + " RENAME TO " + newTableName;
    }

    /**
     * Exact, case-sensitive match on the type name. Any other name, JSON included, gives UNKNOWN,
     * whose toString is null.
     */
    @Override
    public IDataType getJDBCTypeForDataType(String dataType) {
        if (dataType.equals("STRING")) {
            return DATATYPE.STRING;
        } else if (dataType.equals("NUMBER")) {
            return DATATYPE.NUMBER;
        } else if (dataType.equals("XML")) {
            return DATATYPE.XML;
        } else if (dataType.equals("CLOB")) {
            return DATATYPE.CLOB;
        } else if (dataType.equals("DATE")) {
            return DATATYPE.DATE;
        } else {
            return DATATYPE.UNKNOWN;
        }
    }

    /**
     * Creates on the base table the materialized view log that fast-refresh materialized views
     * need, recording sequence, rowid, primary key and new values; try-with-resources closes the
     * statement.
     */
    @Override
    public void createMaterializedViewLog(T24JDBCConnection conn, String tableName)
            throws SQLException {

        try (Statement st = conn.createStatement()) {
            st.execute("CREATE MATERIALIZED VIEW LOG ON " + tableName
                    + " WITH SEQUENCE, ROWID, PRIMARY KEY INCLUDING NEW VALUES");
        }
    }

    /**
     * Returns only the head of a CREATE VIEW statement, ending in the SELECT list, for the caller
     * to complete with the FROM part. The name prefix is the session's view prefix, qualified with
     * the schema only when the descriptor has a schema and no database. Example: schema S, prefix
     * V_ and file F give CREATE OR REPLACE VIEW S.V_F as.
     */
    @Override
    public StringBuffer getCreateViewStatement(String dbname, String fileName, jTable table) {
        TableType type = table.getType();
        jTableDescriptor descItem = table.getTableDescItem();
        String prefixNameView = Optional.ofNullable(descItem.getDatabase())
                .map(database -> _session.prefixNameView)
                .orElse(Optional.ofNullable(descItem.getSchema())
                        .map(schema -> schema + "." + _session.prefixNameView)
                        .orElse(_session.prefixNameView));
        StringBuffer createViewStatement = new StringBuffer(String.format("CREATE OR REPLACE VIEW %s%s as\n", prefixNameView, fileName));
        // JSON tables become a materialized view refreshed fast on commit when materialized views
        // are enabled, which depends on the log from createMaterializedViewLog.
        if (createMaterializedViews 
                && (type == TableType.TWO_COLUMN_JSON)) {
            createViewStatement = new StringBuffer(
                    String.format("CREATE MATERIALIZED VIEW %s%s BUILD IMMEDIATE REFRESH FAST ON COMMIT WITH PRIMARY KEY as\n", prefixNameView,
                            fileName));
        }
        createViewStatement.append("SELECT ");
        // Three-column tables expose whichever of STRRECORD and XMLRECORD is set under the name
        // THE_RECORD, the name the where clauses below refer to.
        if (type == TableType.THREE_COLUMN) {
            createViewStatement
                    .append("a.RECID, DECODE(a.STRRECORD,NULL, a.XMLRECORD,a.STRRECORD) \"THE_RECORD\"");
        } else if (type == TableType.TWO_COLUMN_JSON)
            // the %s placeholder and the tbl alias are filled in during view generation
            createViewStatement.append("a.RECID, a.XMLRECORD \"THE_RECORD\",%s tbl.*\n");

        else if (type != TableType.MULTI_COLUMN_ALL) {
            // Multi-column tables get no column here, so their statement stops at SELECT for the
            // caller to fill in.
            createViewStatement.append("a.RECID, a.XMLRECORD \"THE_RECORD\"");
        }
        return createViewStatement;
    }

    /**
     * Delegates with isQueueTable set to true, so VARCHAR and XML tables get the extra PDATE
     * column.
     */
    @Override
    public String getCreateTableROStatment(String filename, boolean withpdate,
            TableType tableType) {
        return getCreateTableStatment(filename, withpdate, tableType, true);
    }

    /**
     * Uses the instance's indexTableSpaceName field and the non-queue layout.
     */
    @Override
    public String getCreateTableStatment(String filename, boolean withpdate, TableType tableType) {
        return getCreateTableStatment(filename, indexTableSpaceName, withpdate, tableType, false);
    }

    /**
     * Same as the three-argument form, with the queue layout chosen by the caller.
     */
    public String getCreateTableStatment(String filename, boolean withpdate, TableType tableType,
            boolean isQueueTable) {
        return getCreateTableStatment(filename, indexTableSpaceName, withpdate, tableType,
                isQueueTable);
    }

    /**
     * Takes the index tablespace from the caller and uses the non-queue layout.
     */
    @Override
    public String getCreateTableStatment(String filename, String indexTableSpaceName,
            boolean withpdate, TableType tableType) {
        return getCreateTableStatment(filename, indexTableSpaceName, withpdate, tableType, false);
    }

    /**
     * Builds CREATE TABLE text from a template chosen by type, withpdate and isQueueTable. With an
     * index tablespace the template has two %s, both filled with filename, as table name and
     * primary-key constraint name; without one it has a single %s and an unnamed key. The JSON and
     * two-column layouts apply only when withpdate is false; with withpdate true, only
     * THREE_COLUMN and TWO_COLUMN_BLOB keep their layout and every other type gets RECID plus a
     * CLOB.
     */
    public String getCreateTableStatment(String filename, String indexTableSpaceName,
            boolean withpdate, TableType tableType, boolean isQueueTable) {
        String createTableSql = null;
        String templateQuery = new String();
        String xmlColDef = null;

        // The XMLTYPE storage clause is appended after the column list of the XML layouts only.
        if (useXMLBinary) {
            xmlColDef = " XMLTYPE COLUMN XMLRECORD STORE AS BINARY XML ";
        } else {
            xmlColDef = " XMLTYPE COLUMN XMLRECORD STORE AS CLOB ";
        }
        if ((tableType == TableType.TWO_COLUMN_JSON) && (withpdate == false)) {
            // Names the JSON check constraint after the file, with double quotes removed, _json
            // added and quotes put back: a file name F, quoted or not, gives the constraint name
            // "F_json".
            String name = "\"" + filename.replaceAll("\"", "") +"_json\"";
            if (indexTableSpaceName != null) {
                templateQuery = "CREATE TABLE %s "
                        + "(RECID VARCHAR2(255) NOT NULL, "
                        + "XMLRECORD BLOB "
                        + "CONSTRAINT "+name+" CHECK (XMLRECORD IS JSON), "
                        + "CONSTRAINT %s PRIMARY KEY (RECID) "
                        + "using INDEX TABLESPACE " + indexTableSpaceName + " ) "
                        + "LOB (XMLRECORD) STORE AS (CACHE)";

            } else {
                templateQuery = "CREATE TABLE %s "
                        + "(RECID VARCHAR2(255) NOT NULL PRIMARY KEY, "
                        + "XMLRECORD BLOB " 
                        + "CONSTRAINT "+name+" CHECK (XMLRECORD IS JSON)) "                
                        + "LOB (XMLRECORD) STORE AS (CACHE)";
            }
        } else if ((withpdate == false) && (tableType != TableType.THREE_COLUMN)) {
            if (tableType == TableType.TWO_COLUMN_VARCHAR) {
                // Queue tables add a PDATE DATE column to the VARCHAR and XML layouts.
                if (isQueueTable) {
                    if (indexTableSpaceName != null) {
                        templateQuery = "CREATE TABLE %s "
                                + "(RECID VARCHAR2(255) NOT NULL, "
                                + "XMLRECORD VARCHAR2(4000), " 
                                + "PDATE DATE, "
                                + "CONSTRAINT %s PRIMARY KEY (RECID) "
                                + "using INDEX TABLESPACE " + indexTableSpaceName + " ) ";
                    } else {
                        templateQuery = "CREATE TABLE %s "
                                + "(RECID VARCHAR2(255) NOT NULL, "
                                + "XMLRECORD VARCHAR2(4000), " 
                                + "PDATE DATE, "
                                + "PRIMARY KEY(RECID))";
                    }
                } else {
                    if (indexTableSpaceName != null) {
                        templateQuery = "CREATE TABLE %s "
                                + "(RECID VARCHAR2(255) NOT NULL, "
                                + "XMLRECORD VARCHAR2(4000), "
                                + "CONSTRAINT %s PRIMARY KEY (RECID) "
                                + "using INDEX TABLESPACE " + indexTableSpaceName + " ) ";
                    } else {
                        templateQuery = "CREATE TABLE %s "
                                + "(RECID VARCHAR2(255) NOT NULL, "
                                + "XMLRECORD VARCHAR2(4000), " 
                                + "PRIMARY KEY(RECID))";
                    }
                }
            } else if (tableType == TableType.TWO_COLUMN_XML) {
                if (isQueueTable) {
                    if (indexTableSpaceName != null) {
                        templateQuery = "CREATE TABLE %s "
                                + "(RECID VARCHAR2(255) NOT NULL, "
                                + "XMLRECORD XMLTYPE, " 
                                + "PDATE DATE, "
                                + "CONSTRAINT %s PRIMARY KEY (RECID) "
                                + "using INDEX TABLESPACE " + indexTableSpaceName + " ) "
                                + xmlColDef;
                    } else {
                        templateQuery = "CREATE TABLE %s "
                                + "(RECID VARCHAR2(255) NOT NULL PRIMARY KEY, "
                                + "XMLRECORD XMLTYPE, " 
                                + "PDATE DATE)" + xmlColDef;
                    }
                } else {
                    if (indexTableSpaceName != null) {
                        templateQuery = "CREATE TABLE %s "
                                + "(RECID VARCHAR2(255) NOT NULL, "
                                + "XMLRECORD XMLTYPE, "
                                + "CONSTRAINT %s PRIMARY KEY (RECID) "
                                + "using INDEX TABLESPACE " + indexTableSpaceName + " ) "
                                + xmlColDef;
                    } else {
                        templateQuery = "CREATE TABLE %s "
                                + "(RECID VARCHAR2(255) NOT NULL PRIMARY KEY, " 
                                + "XMLRECORD XMLTYPE)" + xmlColDef;
                    }
                }
            } else if (tableType == TableType.TWO_COLUMN_BLOB) {
                if (indexTableSpaceName != null) {
                    templateQuery = "CREATE TABLE %s "
                            + "(RECID VARCHAR2(255) NOT NULL, " 
                            + "XMLRECORD BLOB, "                             
                            + "CONSTRAINT %s PRIMARY KEY (RECID) "
                            + "using INDEX TABLESPACE " + indexTableSpaceName + " ) ";
                } else {
                    templateQuery = "CREATE TABLE %s "
                            + "(RECID VARCHAR2(255) NOT NULL PRIMARY KEY, " 
                            + "XMLRECORD BLOB)";
                }
            } else if (tableType == TableType.DES_EVENTS) {
                if (indexTableSpaceName != null) {
                    // DES event tables carry creation and processing timestamps and a partition
                    // number defaulting to 1; getIndexStatementsForDESTables indexes these
                    // columns.
                    templateQuery = "CREATE TABLE %s "
                            + "(RECID VARCHAR(255) NOT NULL, " 
                            + "XMLRECORD CLOB, "
                            + "CREATEDTIME TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " 
                            + "PROCESSEDTIME TIMESTAMP, "
                            + "PARTITIONID NUMBER DEFAULT 1, "
                            + "CONSTRAINT %s PRIMARY KEY (RECID) "
                            + "using INDEX TABLESPACE " + indexTableSpaceName + " ) ";
                } else {
                    templateQuery = "CREATE TABLE %s "
                            + "(RECID VARCHAR(255) NOT NULL PRIMARY KEY," 
                            + " XMLRECORD CLOB, "
                            + "CREATEDTIME TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
                            + "PROCESSEDTIME TIMESTAMP, "
                            + "PARTITIONID NUMBER DEFAULT 1)";
                }
            } else {
                if (indexTableSpaceName != null) {
                    templateQuery = "CREATE TABLE %s "
                            + "(RECID VARCHAR2(255) NOT NULL, " 
                            + "XMLRECORD CLOB, "
                            + "CONSTRAINT %s PRIMARY KEY (RECID) "
                            + "using INDEX TABLESPACE " + indexTableSpaceName + " ) ";
                } else {
                    templateQuery = "CREATE TABLE %s "
                            + "(RECID VARCHAR2(255) NOT NULL PRIMARY KEY, " 
                            + "XMLRECORD CLOB)";
                }
            }
        } else if (tableType == TableType.THREE_COLUMN) {
            if (indexTableSpaceName != null) {
                templateQuery = "CREATE TABLE %s "
                    +"(RECID VARCHAR2(255) NOT NULL, " 
                    + "STRRECORD VARCHAR2(4000 CHAR), "  //CHAR semantics ensures that it can hold up to 4000 actual characters even in case of multibyte charsets
                    + "XMLRECORD CLOB, "
                    +"CONSTRAINT %s PRIMARY KEY (RECID) "
                    +"using INDEX TABLESPACE " + indexTableSpaceName + " ) ";
            } else {
                templateQuery = "CREATE TABLE %s "
                    +"(RECID VARCHAR2(255) NOT NULL PRIMARY KEY, " 
                    + "STRRECORD VARCHAR2(4000 CHAR), " 
                    + "XMLRECORD CLOB)";
            }

        } else if (tableType == TableType.TWO_COLUMN_BLOB) {
            if (indexTableSpaceName != null) {
                templateQuery = "CREATE TABLE %s "
                    +"(RECID VARCHAR2(255) NOT NULL, " 
                    + "XMLRECORD BLOB, " 
                    +"CONSTRAINT %s PRIMARY KEY (RECID) "
                    +"using INDEX TABLESPACE " + indexTableSpaceName + " ) ";
            } else {
                templateQuery = "CREATE TABLE %s "
                    +"(RECID VARCHAR2(255) NOT NULL PRIMARY KEY, " 
                    + "XMLRECORD BLOB)";
            }
        } else {
            if (indexTableSpaceName != null) {
                templateQuery = "CREATE TABLE %s "
                + "(RECID VARCHAR2(255) NOT NULL, " 
                + "XMLRECORD CLOB, "
                +"CONSTRAINT %s PRIMARY KEY (RECID) "
                +"using INDEX TABLESPACE " + indexTableSpaceName + " ) ";
            } else {
                templateQuery = "CREATE TABLE %s "
                        + "(RECID VARCHAR2(255) NOT NULL PRIMARY KEY, " 
                        + "XMLRECORD CLOB)";
            }
        }
        // Formats with as many arguments as the template has %s: two with a tablespace, one
        // without. Example: F with tablespace IDX and type TWO_COLUMN_CLOB gives CREATE TABLE F
        // (RECID VARCHAR2(255) NOT NULL, XMLRECORD CLOB, CONSTRAINT F PRIMARY KEY (RECID) using
        // INDEX TABLESPACE IDX ).
        if (indexTableSpaceName != null) {
            createTableSql = String.format(templateQuery, filename, filename);
        } else {
            createTableSql = String.format(templateQuery, filename);
        }
        return createTableSql;
    }

    @Override
    public int getErrorCodeTableDoesntExist() {
        return 942;
    }

    /**
     * Errors while freeing are logged and never thrown; objects of any other type, and null, are
     * left alone.
     */
    @Override
    public void free(Object o) {
        /*
         * According to JDBC spec, freeing and garbage collection are more or less the
         * same: free all binary resources (CLOB, BLOB, etc) after the resultset is
         * closed, free() is called
         * 
         * Usually there is no need for a running application to call free(), as GC
         * usually copes well enough...
         */
        if (o instanceof Clob) {
            try {
                ((Clob) o).free();
            } catch (Exception e) {
                logger.error("Error while freeing CLOB", e);
            }
        } else if (o instanceof Blob) {
            try {
                ((Blob) o).free();
            } catch (Exception e) {
                logger.error("Error while freeing BLOB", e);
            }
        } else if (o instanceof XMLType) {
            try {
                ((XMLType) o).close();
            } catch (Exception e) {
                logger.error("Error while freeing XML", e);
            }
        }
    }

    @Override
    public int getErrorCodeTableAlreadyExist() {
        return 955;
    }

    /**
     * Builds the SQL predicate for one jQL condition on a multi-value field. Columns of tables
     * that are neither XML nor JSON go to the generic getMultiValueWhereClause, and JSON tables to
     * getMultiValueJSONWhereClause. For XML tables it writes XMLEXISTS tests over the c<attribute>
     * elements, switched on the token type, adds the bound values to JQLValue in the order of
     * their ?, records the column with the one-based position of its first value, and resets the
     * conditions afterwards.
     */
    @Override
    public String getMultiValueXMLWhereClause(JQLtoSQLResult jQLtoSQLResult, jQLColumn column,
            jQLConditions jQLConditions) {
        String stringToReturn = null;
        TableType tableDataType = column.getTableDataType();
        if ((tableDataType != TableType.TWO_COLUMN_XML)
                && (tableDataType != TableType.TWO_COLUMN_JSON)) {
            return getMultiValueWhereClause(jQLtoSQLResult, column, tableDataType, jQLConditions);
        } else {
            // support for xml
            if (jQLConditions.getWhereCriteria() == null) {
                // A missing criteria becomes empty, so the string tests below never see null.
                jQLConditions.setWhereCriteria("");
            }
            // Single backslashes are removed unless a doubled backslash appears anywhere in the
            // criteria, in which case the text is kept as it is: A\B becomes AB.
            if (!jQLConditions.getWhereCriteria().contains("\\\\")) {
                jQLConditions.setWhereCriteria(
                        Util.replaceAll(jQLConditions.getWhereCriteria(), "\\", ""));
            }
            // Size before this call adds values; plus one, it is the one-based position of the
            // first value added, which addMultiValueColumn records.
            int JQLResultsize = jQLtoSQLResult.JQLValue.size();
            String where = " ? ";

            // Numeric columns compare against TO_NUMBER(?) for the ordering and equality tokens;
            // tokens 62 and 63 build their own markers below.
            if (column.isNumeric() && (jQLConditions.getTokenType() != 62)
                    && (jQLConditions.getTokenType() != 63)) {
                where = getToNumericClause("?", false);
            }
            // JSON tables are delegated only after the backslash handling above, so the JSON
            // builder sees the cleaned criteria.
            if (tableDataType == TableType.TWO_COLUMN_JSON) {
                return getMultiValueJSONWhereClause(jQLtoSQLResult, column, tableDataType,
                        jQLConditions);
            }

            String localRefPos = null;
            // Local-reference fields address their position through the text from getlocalRefPos,
            // appended after c<attribute> in the XQuery path.
            if (column.isLocalRef()) {
                localRefPos = getlocalRefPos(column.getlocalRefPos());
            }
            String whereCriteria;
            String[] splitCriteria;
            switch (jQLConditions.getTokenType()) {
            case 62:
                /*
                 * support for input from equals select and range select therefore if the
                 * criteria has % then like must be used to cover the cases of multi value
                 * wildcards
                 */
                // builds the appropriate where clause before populating the jQLtoSQLResult
                boolean isWildCardsearch = false;
                // An I-type definition replaces all the wildcard handling with the clause from
                // constructItypeDefClause.
                if (column.getItypeDef() != null) {
                    stringToReturn = constructItypeDefClause(jQLtoSQLResult, column, jQLConditions, where,
                            "ORACLE");
                    jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                    break;
                } else if (jQLConditions.getWhereCriteria().startsWith("%")
                        && jQLConditions.getWhereCriteria().endsWith("%")) {
                    // Both ends wildcarded: the inner text is split on %, each part must be
                    // contained in some c<attribute> text node, and the tests are joined by AND.
                    // Example: %AB%CD% binds AB and CD to two contains tests.
                    isWildCardsearch = true;
                    // clean original datastring from wildCards
                    whereCriteria = jQLConditions.getWhereCriteria().substring(1,
                            jQLConditions.getWhereCriteria().length() - 1);

                    if (column.isLocalRef()) {
                        stringToReturn = " ( XMLEXISTS('$t[some $d in /row/c"
                                + column.getAttributeNumber() + "" + localRefPos
                                + " satisfies contains($d,$id)]' PASSING \"THE_RECORD\" as \"t\", ? as \"id\"))";
                        jQLtoSQLResult.JQLValue.add(whereCriteria);
                    } else {
                        // split on wild cards
                        splitCriteria = whereCriteria.split("%");
                        for (int i = 0; i < splitCriteria.length; i++) {
                            String tempWhere = splitCriteria[i];
                            if (i == 0) {
                                stringToReturn = " ( XMLEXISTS('$t[some $d in /row/c"
                                        + column.getAttributeNumber()
                                        + "/text() satisfies contains($d,$id)]' PASSING \"THE_RECORD\" as \"t\", ? as \"id\")";
                            } else {
                                stringToReturn += " AND" + " " + " XMLEXISTS('$t[some $d in /row/c"
                                        + column.getAttributeNumber()
                                        + "/text() satisfies contains($d,$id)]' PASSING \"THE_RECORD\" as \"t\", ? as \"id\")";
                            }
                            jQLtoSQLResult.JQLValue.add(tempWhere);
                        }
                        stringToReturn += " )";
                    }

                } else if (jQLConditions.getWhereCriteria().startsWith("%")
                        && !jQLConditions.getWhereCriteria().endsWith("%")) {
                    // Leading wildcard only: a single part becomes an ends-with test; with an
                    // inner %, the earlier parts become contains tests and the last one an
                    // ends-with test. Example: %AB%CD binds AB for contains and CD for ends-with.
                    isWildCardsearch = true;
                    // clean original datastring from wildCards on the start
                    whereCriteria = jQLConditions.getWhereCriteria().substring(1,
                            jQLConditions.getWhereCriteria().length());

                    if (column.isLocalRef()) {
                        stringToReturn = " ( XMLEXISTS('$t[some $d in c"
                                + column.getAttributeNumber() + "" + localRefPos
                                + " satisfies ends-with($d,$id)]'" + "PASSING "
                                + column.getColumnName() + " as \"t\", ? as \"id\"))";
                        jQLtoSQLResult.JQLValue.add(whereCriteria);
                    } else {
                        // split on wild cards on the start
                        splitCriteria = whereCriteria.split("%");                        
                        if (splitCriteria.length == 1) {
                            stringToReturn = " ( XMLEXISTS('$t[some $d in c"
                                    + column.getAttributeNumber() + "/text() satisfies ends-with($d,$id)]'"
                                    + "PASSING " + column.getColumnName()
                                    + " as \"t\", ? as \"id\")";
                            jQLtoSQLResult.JQLValue.add(whereCriteria);
                        } else {
                            stringToReturn = "";
                            for (int i = 0; i < (splitCriteria.length - 1); i++) {
                                String tempWhere = splitCriteria[i];
                                stringToReturn += " ( XMLEXISTS('$t[some $d in /row/c"
                                        + column.getAttributeNumber()
                                        + "/text() satisfies contains($d,$id)]' PASSING \"THE_RECORD\" as \"t\", ? as \"id\") ";
                                jQLtoSQLResult.JQLValue.add(tempWhere);
                                stringToReturn += " AND ";
                            }
                            stringToReturn += "XMLEXISTS('$t[some $d in /row/c" + column.getAttributeNumber()
                                    + "/text() satisfies " + "ends-with($d,$id)]'" + "PASSING "
                                    + "\"THE_RECORD\"" + " as \"t\", ? as \"id\")";
                            jQLtoSQLResult.JQLValue.add(splitCriteria[splitCriteria.length - 1]);
                        }
                        stringToReturn += " )";
                    }
                } else if (jQLConditions.getWhereCriteria().endsWith("%")
                        && !jQLConditions.getWhereCriteria().startsWith("%")) {
                    // clean original datastring from wildCard on the end
                    isWildCardsearch = true;
                    // Trailing wildcard only: the first part must start some value and any later
                    // parts must be contained in one. Example: AB%CD% binds AB for starts-with and
                    // CD for contains.
                    whereCriteria = jQLConditions.getWhereCriteria().substring(0,
                            jQLConditions.getWhereCriteria().length() - 1);

                    if (column.isLocalRef()) {
                        stringToReturn = " ( XMLEXISTS('$t[some $d in c"
                                + column.getAttributeNumber() + "" + localRefPos
                                + " satisfies starts-with($d,$id)]'" + "PASSING "
                                + column.getColumnName() + " as \"t\", ? as \"id\"))";
                        jQLtoSQLResult.JQLValue.add(whereCriteria);
                    } else {
                        // split on wild cards on the end
                        splitCriteria = whereCriteria.split("%");

                        stringToReturn = " ( XMLEXISTS('$t[some $d in c" + column.getAttributeNumber()
                                + "/text() satisfies " + "starts-with($d,$id)]'" + "PASSING "
                                + column.getColumnName() + " as \"t\", ? as \"id\")";
                        jQLtoSQLResult.JQLValue.add(splitCriteria[0]);

                        if (splitCriteria.length > 1) {
                            stringToReturn += " AND ";
                            for (int i = 1; i < splitCriteria.length; i++) {
                                String tempWhere = splitCriteria[i];
                                stringToReturn += " XMLEXISTS('$t[some $d in /row/c"
                                        + column.getAttributeNumber()
                                        + "/text() satisfies contains($d,$id)]' PASSING \"THE_RECORD\" as \"t\", ? as \"id\")";
                                jQLtoSQLResult.JQLValue.add(tempWhere);
                                if (i < (splitCriteria.length - 1)) {
                                    stringToReturn += " AND ";
                                }
                            }
                        }
                        stringToReturn += " )";
                    }
                }

                // The wildcard forms have already bound their values, so they finish here; plain
                // and inner-wildcard criteria continue below.
                if (isWildCardsearch) {
                    jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                    break;
                }
                whereCriteria = jQLConditions.getWhereCriteria();
                splitCriteria = whereCriteria.split("%");

                // Numeric columns bind the value through TO_NUMBER(?). Without % the test is
                // equality on c<attribute>/text(); with a % inside, as in AB%CD, some value must
                // start with AB and some value must end with CD.
                if (column.isNumeric()) {

                    if (column.isLocalRef()) {
                        stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber() + ""
                                + localRefPos + "=$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + getToNumericClause("?", false) + " as \"id\"))";
                        jQLtoSQLResult.JQLValue.add(whereCriteria);
                    } else {
                        if (splitCriteria.length == 1) {
                            stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber()
                                    + "/text()=$id]' PASSING " + column.getColumnName()
                                    + " as \"t\", " + getToNumericClause("?", false)
                                    + " as \"id\"))";
                            jQLtoSQLResult.JQLValue.add(whereCriteria);
                        } else {
                            stringToReturn = " ( XMLEXISTS('$t[some $d in c"
                                    + column.getAttributeNumber() + "/text() satisfies "
                                    + "starts-with($d,$id)]'" + "PASSING " + column.getColumnName()
                                    + " as \"t\", " + getToNumericClause("?", false) + " as \"id\")";
                            jQLtoSQLResult.JQLValue.add(splitCriteria[0]);
                            stringToReturn += " AND "
                                    + "XMLEXISTS('$t[some $d in c" + column.getAttributeNumber()
                                    + "/text() satisfies ends-with($d,$id)]'" + "PASSING "
                                    + column.getColumnName() + " as \"t\", "
                                    + getToNumericClause("?", false) + " as \"id\"))";
                            jQLtoSQLResult.JQLValue.add(splitCriteria[1]);
                        }
                    }

                    jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                    break;
                }
                // Same shapes as the numeric branch, with a plain ? marker.
                if (column.isLocalRef()) {
                    stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber() + ""
                            + localRefPos + "=$id]' PASSING " + column.getColumnName()
                            + " as \"t\", ? as \"id\"))";
                    jQLtoSQLResult.JQLValue.add(whereCriteria);
                } else {
                    if (splitCriteria.length == 1) {
                        stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber()
                                + "/text()=$id]' PASSING " + column.getColumnName()
                                + " as \"t\", ? as \"id\"))";
                        jQLtoSQLResult.JQLValue.add(whereCriteria);
                    } else {
                        stringToReturn = " ( XMLEXISTS('$t[some $d in c"
                                + column.getAttributeNumber() + "/text() satisfies "
                                + "starts-with($d,$id)]'" + "PASSING " + column.getColumnName()
                                + " as \"t\", ? as \"id\")";
                        jQLtoSQLResult.JQLValue.add(splitCriteria[0]);
                        stringToReturn += " AND "
                                + " XMLEXISTS('$t[some $d in c" + column.getAttributeNumber()
                                + "/text() satisfies ends-with($d,$id)]'" + "PASSING "
                                + column.getColumnName() + " as \"t\", ? as \"id\"))";
                        jQLtoSQLResult.JQLValue.add(splitCriteria[1]);
                    }
                }
                jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                break;
            // Token 63 mirrors token 62 with every XMLEXISTS negated, so the row must fail each
            // individual test.
            case 63:
                // builds the appropriate where clause before populating the jQLtoSQLResult
                if (column.getItypeDef() != null) {
                    stringToReturn = constructItypeDefClause(jQLtoSQLResult, column, jQLConditions, where,
                            "ORACLE");
                    jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                    break;
                } else if (jQLConditions.getWhereCriteria().startsWith("%")
                        && jQLConditions.getWhereCriteria().endsWith("%")) {
                    // clean original datastring from wildCards
                    whereCriteria = jQLConditions.getWhereCriteria().substring(1,
                            jQLConditions.getWhereCriteria().length() - 1);

                    if (column.isLocalRef()) {
                        stringToReturn = " ( NOT XMLEXISTS('$t[some $d in /row/c"
                                + column.getAttributeNumber() + "" + localRefPos
                                + " satisfies contains($d,$id)]'" + " PASSING \"THE_RECORD\" as \"t\", ? as \"id\") )";
                        jQLtoSQLResult.JQLValue.add(whereCriteria);
                    } else {
                        // split on wild cards
                        splitCriteria = whereCriteria.split("%");
                        for (int i = 0; i < splitCriteria.length; i++) {
                            String tempWhere = splitCriteria[i];
                            if (i == 0) {
                                stringToReturn = " ( NOT XMLEXISTS('$t[some $d in /row/c"
                                        + column.getAttributeNumber()
                                        + "/text() satisfies contains($d,$id)]' PASSING \"THE_RECORD\" as \"t\", ? as \"id\")";
                            } else {
                                stringToReturn += " AND"
                                        + " " + " NOT XMLEXISTS('$t[some $d in /row/c"
                                        + column.getAttributeNumber()
                                        + "/text() satisfies contains($d,$id)]' PASSING \"THE_RECORD\" as \"t\", ? as \"id\")";
                            }
                            jQLtoSQLResult.JQLValue.add(tempWhere);
                        }
                        stringToReturn += " )";
                    }
                    // This wildcard form records the column and leaves the switch itself; the
                    // other token 63 forms reach the shared call after the if chain.
                    jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                    break;

                } else if (jQLConditions.getWhereCriteria().startsWith("%")
                        && !jQLConditions.getWhereCriteria().endsWith("%")) {
                    // clean original datastring from wildCards on the start
                    whereCriteria = jQLConditions.getWhereCriteria().substring(1,
                            jQLConditions.getWhereCriteria().length());

                    if (column.isLocalRef()) {
                        stringToReturn = " ( NOT XMLEXISTS('$t[some $d in c"
                                + column.getAttributeNumber() + "" + localRefPos
                                + " satisfies ends-with($d,$id)]'" + "PASSING "
                                + column.getColumnName() + " as \"t\", ? as \"id\") )";
                        jQLtoSQLResult.JQLValue.add(whereCriteria);
                    } else {
                        // split on wild cards on the start
                        splitCriteria = whereCriteria.split("%");

                        if (splitCriteria.length == 1) {
                            stringToReturn = " ( NOT XMLEXISTS('$t[some $d in c"
                                    + column.getAttributeNumber() + "/text() satisfies ends-with($d,$id)]'"
                                    + "PASSING " + column.getColumnName() + " as \"t\", ? as \"id\")";
                            jQLtoSQLResult.JQLValue.add(whereCriteria);
                        } else {
                            stringToReturn = "";
                            for (int i = 0; i < (splitCriteria.length - 1); i++) {
                                String tempWhere = splitCriteria[i];
                                stringToReturn += " ( NOT XMLEXISTS('$t[some $d in /row/c"
                                        + column.getAttributeNumber()
                                        + "/text() satisfies contains($d,$id)]' PASSING \"THE_RECORD\" as \"t\", ? as \"id\") ";
                                jQLtoSQLResult.JQLValue.add(tempWhere);
                                stringToReturn += " AND ";
                            }
                            stringToReturn += "NOT XMLEXISTS('$t[some $d in c"
                                    + column.getAttributeNumber() + "/text() satisfies "
                                    + "ends-with($d,$id)]'" + "PASSING " + column.getColumnName()
                                    + " as \"t\", ? as \"id\")";
                            jQLtoSQLResult.JQLValue.add(splitCriteria[splitCriteria.length - 1]);
                        }
                        stringToReturn += " )";
                    }
                } else if (jQLConditions.getWhereCriteria().endsWith("%")
                        && !jQLConditions.getWhereCriteria().startsWith("%")) {
                    // clean original datastring from wildCard on the end
                    whereCriteria = jQLConditions.getWhereCriteria().substring(0,
                            jQLConditions.getWhereCriteria().length() - 1);

                    if (column.isLocalRef()) {
                        stringToReturn = " ( NOT XMLEXISTS('$t[some $d in c"
                                + column.getAttributeNumber() + "" + localRefPos
                                + " satisfies starts-with($d,$id)]'" + "PASSING "
                                + column.getColumnName() + " as \"t\", ? as \"id\") )";
                        jQLtoSQLResult.JQLValue.add(whereCriteria);
                    } else {
                        // split on wild cards on the end
                        splitCriteria = whereCriteria.split("%");

                        stringToReturn = " ( NOT XMLEXISTS('$t[some $d in c"
                                + column.getAttributeNumber() + "/text() satisfies "
                                + "starts-with($d,$id)]'" + "PASSING " + column.getColumnName()
                                + " as \"t\", ? as \"id\")";
                        jQLtoSQLResult.JQLValue.add(splitCriteria[0]);

                        if (splitCriteria.length > 1) {
                            stringToReturn += " AND ";
                            for (int i = 1; i < splitCriteria.length; i++) {
                                String tempWhere = splitCriteria[i];
                                stringToReturn += " NOT XMLEXISTS('$t[some $d in /row/c"
                                        + column.getAttributeNumber()
                                        + "/text() satisfies contains($d,$id)]' PASSING \"THE_RECORD\" as \"t\", ? as \"id\")";
                                jQLtoSQLResult.JQLValue.add(tempWhere);
                                if (i < (splitCriteria.length - 1)) {
                                    stringToReturn += " AND ";
                                }
                            }
                        }
                        stringToReturn += " )";
                    }
                } else {
                    whereCriteria = jQLConditions.getWhereCriteria();
                    splitCriteria = whereCriteria.split("%");
                    if (column.isNumeric()) {

                        if (column.isLocalRef()) {
                            stringToReturn = " ( NOT XMLEXISTS('$t[c" + column.getAttributeNumber() + ""
                                    + localRefPos + "=$id]' PASSING " + column.getColumnName()
                                    + " as \"t\", " + getToNumericClause("?", false)
                                    + " as \"id\"))";
                            jQLtoSQLResult.JQLValue.add(whereCriteria);
                        } else {
                            if (splitCriteria.length == 1) {
                                stringToReturn = " ( NOT XMLEXISTS('$t[c"
                                        + column.getAttributeNumber()
                                        + "/text()=$id]' PASSING " + column.getColumnName()
                                        + " as \"t\", " + getToNumericClause("?", false)
                                        + " as \"id\"))";
                                jQLtoSQLResult.JQLValue.add(whereCriteria);
                            } else {
                                stringToReturn = " ( NOT XMLEXISTS('$t[some $d in c"
                                        + column.getAttributeNumber() + "/text() satisfies "
                                        + "starts-with($d,$id)]'" + "PASSING " + column.getColumnName()
                                        + " as \"t\", " + getToNumericClause("?", false) + " as \"id\")";
                                jQLtoSQLResult.JQLValue.add(splitCriteria[0]);
                                stringToReturn += " AND "
                                        + "NOT XMLEXISTS('$t[some $d in c" + column.getAttributeNumber()
                                        + "/text() satisfies ends-with($d,$id)]'" + "PASSING "
                                        + column.getColumnName() + " as \"t\", "
                                        + getToNumericClause("?", false) + " as \"id\"))";
                                jQLtoSQLResult.JQLValue.add(splitCriteria[1]);
                            }
                        }

                        jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                        break;
                    }
                    if (column.isLocalRef()) {
                        stringToReturn = " ( NOT XMLEXISTS('$t[c" + column.getAttributeNumber() + ""
                                + localRefPos + "=$id]' PASSING " + column.getColumnName()
                                + " as \"t\", ? as \"id\"))";
                        jQLtoSQLResult.JQLValue.add(whereCriteria);
                    } else {
                        if (splitCriteria.length == 1) {
                            stringToReturn = " ( NOT XMLEXISTS('$t[c" + column.getAttributeNumber()
                                    + "/text()=$id]' PASSING " + column.getColumnName()
                                    + " as \"t\", ? as \"id\"))";
                            jQLtoSQLResult.JQLValue.add(whereCriteria);
                        } else {
                            stringToReturn = " ( NOT XMLEXISTS('$t[some $d in c"
                                    + column.getAttributeNumber() + "/text() satisfies "
                                    + "starts-with($d,$id)]'" + "PASSING " + column.getColumnName()
                                    + " as \"t\", ? as \"id\")";
                            jQLtoSQLResult.JQLValue.add(splitCriteria[0]);
                            stringToReturn += " AND "
                                    + "NOT XMLEXISTS('$t[some $d in c" + column.getAttributeNumber()
                                    + "/text() satisfies ends-with($d,$id)]'" + "PASSING "
                                    + column.getColumnName() + " as \"t\", ? as \"id\"))";
                            jQLtoSQLResult.JQLValue.add(splitCriteria[1]);
                        }
                    }
                }
                jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                break;
            // Token 124 is a greater-than test on the field, with where supplying either ? or
            // TO_NUMBER(?).
            case 124:
                if (column.getItypeDef() != null) {
                    stringToReturn = constructItypeDefClause(jQLtoSQLResult, column, jQLConditions, where,
                            "ORACLE");
                } else {
                    if (column.isLocalRef()) {
                        stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber() + ""
                                + localRefPos + ">$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + where + " as \"id\")"
                                + " )";
                    } else {
                        stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber()
                                + "/text()>$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + where + " as \"id\")"
                                + " )";
                    }
                }

                jQLtoSQLResult.JQLValue.add(jQLConditions.getWhereCriteria());
                jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                break;
            // Token 125 is less-or-equal, and it also matches rows whose column is NULL or whose
            // record lacks the element, so empty values count as the smallest.
            case 125:
                if (column.getItypeDef() != null) {
                    stringToReturn = constructItypeDefClause(jQLtoSQLResult, column, jQLConditions, where,
                            "ORACLE");
                } else {
                    if (column.isLocalRef()) {
                        stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber() + ""
                                + localRefPos + "<=$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + where + " as \"id\")"
                                + " OR " + column.getColumnName() + " IS NULL "
                                + " OR " + "XMLEXISTS('$t[fn:not(c" + column.getAttributeNumber()
                                + "" + localRefPos + ")]' " + "PASSING "
                                + column.getColumnName() + " as \"t\") )"
                                + " ";
                    } else {
                        stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber()
                                + "/text()<=$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + where + " as \"id\")"
                                + " OR " + column.getColumnName() + " IS NULL "
                                + " OR " + "XMLEXISTS('$t[fn:not(c" + column.getAttributeNumber()
                                + "/text())]' " + "PASSING " + column.getColumnName()
                                + " as \"t\") )"
                                + " ";
                    }
                }
                jQLtoSQLResult.JQLValue.add(jQLConditions.getWhereCriteria());
                jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                break;
            // Token 126 is greater-or-equal; missing values do not match, unlike tokens 125 and
            // 128.
            case 126:
                if (column.getItypeDef() != null) {
                    stringToReturn = constructItypeDefClause(jQLtoSQLResult, column, jQLConditions, where,
                            "ORACLE");
                } else {
                    if (column.isLocalRef()) {
                        stringToReturn = "( XMLEXISTS('$t[c" + column.getAttributeNumber() + ""
                                + localRefPos + ">=$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + where + " as \"id\")" + " )";
                    } else {
                        stringToReturn = "( XMLEXISTS('$t[c" + column.getAttributeNumber()
                                + "/text()>=$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + where + " as \"id\")" + " )";
                    }
                }
                jQLtoSQLResult.JQLValue.add(jQLConditions.getWhereCriteria());
                jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                break;
            // Token 128 is less-than, with the same NULL and missing-element matches as token 125.
            case 128:
                if (column.getItypeDef() != null) {
                    stringToReturn = constructItypeDefClause(jQLtoSQLResult, column, jQLConditions, where,
                            "ORACLE");
                } else {
                    if (column.isLocalRef()) {
                        stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber() + ""
                                + localRefPos + "<$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + where + " as \"id\")"
                                + " OR " + column.getColumnName() + " IS NULL "
                                + " OR " + "XMLEXISTS('$t[fn:not(c" + column.getAttributeNumber()
                                + "" + localRefPos + ")]' " + "PASSING "
                                + column.getColumnName() + " as \"t\") )"
                                + " ";
                    } else {
                        stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber()
                                + "/text()<$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + where + " as \"id\")"
                                + " OR " + column.getColumnName() + " IS NULL "
                                + " OR " + "XMLEXISTS('$t[fn:not(c" + column.getAttributeNumber()
                                + "/text())]' " + "PASSING " + column.getColumnName()
                                + " as \"t\") )"
                                + " ";
                    }
                }
                jQLtoSQLResult.JQLValue.add(jQLConditions.getWhereCriteria());
                jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                break;
            // Token 127 is not-equal.
            case 127:
                // A non-empty test binds no value, so it leaves before JQLValue and
                // addMultiValueColumn are touched. For local-reference position 1 it checks the
                // elements without an m attribute; other positions only test that the addressed
                // element exists.
                if (jQLConditions.isNENullColExpr()) {
                    if (column.isLocalRef()) {
                        if (column.getlocalRefPos() == 1) {
                            // need to check entries with out the restrictor
                            stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber()
                                    + "[not(@m)]/text()!=\"\" or " + "c"
                                    + column.getAttributeNumber() + "[not(@m)]/text()]' PASSING "
                                    + column.getColumnName() + " as \"t\") )";
                        } else {
                            stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber() + ""
                                    + localRefPos + "]' PASSING " + column.getColumnName()
                                    + " as \"t\") )";
                        }
                    } else {
                        stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber()
                                + "/text()]' PASSING " + column.getColumnName() + " as \"t\") )";

                    }
                    break;
                }
                if (column.getItypeDef() != null) {
                    stringToReturn = constructItypeDefClause(jQLtoSQLResult, column, jQLConditions, where,
                            "ORACLE");
                } else {
                    // Matches when some value differs from the bound one, or when the element is
                    // missing.
                    if (column.isLocalRef()) {
                        stringToReturn = "( XMLEXISTS('$t[c" + column.getAttributeNumber() + ""
                                + localRefPos + "!=$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + where + " as \"id\")" + " OR "
                                + "XMLEXISTS('$t[fn:not(c" + column.getAttributeNumber() + ""
                                + localRefPos + ")]' " + "PASSING " + column.getColumnName()
                                + " as \"t\") )";
                    } else {
                        stringToReturn = "( XMLEXISTS('$t[c" + column.getAttributeNumber()
                                + "/text()!=$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + where + " as \"id\")" + " OR "
                                + "XMLEXISTS('$t[fn:not(c" + column.getAttributeNumber()
                                + "/text())]' " + "PASSING " + column.getColumnName()
                                + " as \"t\") )";
                    }

                }
                jQLtoSQLResult.JQLValue.add(jQLConditions.getWhereCriteria());
                jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                break;
            // Token 129 is equality.
            case 129:
                // A null-field test binds no value and leaves early. It matches an empty or
                // missing element, and for local references also a NULL column.
                if (jQLConditions.isNullColExpr()) {
                    if (column.isLocalRef()) {
                        stringToReturn = " ( XMLEXISTS('$t/c" + column.getAttributeNumber()
                                + "[fn:not" + localRefPos + "]' " + "PASSING " + column.getColumnName()
                                + " as \"t\") OR " + column.getColumnName() + " IS NULL OR "
                                + "XMLEXISTS('$t[c" + column.getAttributeNumber() + ""
                                + localRefPos + "=\"\"]'" + " PASSING " + column.getColumnName()
                                + " as \"t\") ) ";
                    } else {
                        stringToReturn = " ( XMLEXISTS('$t[c" + column.getAttributeNumber()
                                + "/text()= \"\"  or fn:not(c" + column.getAttributeNumber()
                                + "/text())] ' PASSING " + column.getColumnName()
                                + " as \"t\") ) ";
                    }
                    break;
                }
                if (column.getItypeDef() != null) {
                    stringToReturn = constructItypeDefClause(jQLtoSQLResult, column, jQLConditions, where,
                            "ORACLE");
                } else {
                    if (column.isLocalRef()) {
                        stringToReturn = "( XMLEXISTS('$t[c" + column.getAttributeNumber() + ""
                                + localRefPos + "=$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + where + " as \"id\")" + " )";
                    } else {
                        stringToReturn = "( XMLEXISTS('$t[c" + column.getAttributeNumber()
                                + "/text()=$id]' PASSING " + column.getColumnName()
                                + " as \"t\", " + where + " as \"id\")" + " )";
                    }
                }
                jQLtoSQLResult.JQLValue.add(jQLConditions.getWhereCriteria());
                jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
                break;
            default:
                break;
            }
            // Resets the shared conditions object after every XML branch, early breaks included;
            // the two delegating returns above skip this line.
            jQLConditions.restoreDefaultValues();
            return stringToReturn;
        }
    }

    /**
     * Builds JSON path predicates on THE_RECORD with json_exists. Values are inlined as JSON path
     * literals by toJsonPathLiteral rather than bound, so JQLValue gets nothing, although the
     * column is still recorded with the next position. The field path is
     * LocalRef[pos-1].localRef[*] for local references, and otherwise the JSON provider's path for
     * the application named by the VocItem property.
     */
    private String getMultiValueJSONWhereClause(JQLtoSQLResult jQLtoSQLResult, jQLColumn column,
            TableType tableDataType, jQLConditions jQLConditions) {
        String stringToReturn = null;
        int JQLResultsize = jQLtoSQLResult.JQLValue.size();
        String originalColumnName = column.getOriginalColumnName();               
        String columnName = Util.camelCase(originalColumnName,false);
        String notClause = new String();
        // Numeric columns are compared as numbers, anything else as a quoted string
        boolean isNumeric = column.isNumeric() && (jQLConditions.getTokenType() != 62)
                && (jQLConditions.getTokenType() != 63);
        String whereCriteria = jQLConditions.getWhereCriteria() != null
                ? toJsonPathLiteral(jQLConditions.getWhereCriteria(), isNumeric) : null;
        // Template with three slots: the path, the comparison operator and the literal. Example:
        // path amount, operator > and literal 5 give (json_exists(THE_RECORD,'$.amount?(@ > 5)')).
        String whereTmpl = " (json_exists(THE_RECORD,'$.%s?(@ %s %s)')) ";
        // The empty-value test on the camel-cased column name: the field equals an empty string,
        // or it does not exist at all.
        String whereClause = String.format(whereTmpl, columnName, "==", "\"\"") + " OR "
                + String.format("NOT (json_exists(THE_RECORD,'$.%s'))", columnName);
        String whereWithLocIdxClause = String.format(whereTmpl, columnName,"!=","\"\"");
        // Local-reference forms of the two tests; local-reference position 1 addresses
        // LocalRef[0].
        String whereLRClause = String.format(whereTmpl,
                String.format("LocalRef[%s].localRef[*]", column.getlocalRefPos() - 1), "==",
                "\"\"") + " OR " + String.format("NOT (json_exists(THE_RECORD,'$.%s'))",
                        String.format("LocalRef[%s].localRef[*]", column.getlocalRefPos() - 1));
        String whereLRWithLocIdxClause = String.format(whereTmpl,
                String.format("LocalRef[%s].localRef[*]", column.getlocalRefPos() - 1), "!=","\"\"");
        String where = null;
        String appName = jSystem.getApplicationNameFromJ4FileName(
                ((jTableDescriptor) jQLtoSQLResult.getProperty("VocItem")).getRecId());
        String pathForColumn = getJsonProvider().getJsonPathForColumn(appName, columnName);
        String structuredPath = column.isLocalRef()?String.format("LocalRef[%s].localRef[*]", column.getlocalRefPos() - 1):pathForColumn;
        String localRefWhereClause = column.isLocalRef() ? whereLRClause : whereClause;
        String localRefWhereWithLocIdxClause = column.isLocalRef() ? whereLRWithLocIdxClause
                : whereWithLocIdxClause;
        if (column.getItypeDef() != null) {
            String itypeStr = constructItypeDefClause(jQLtoSQLResult, column, jQLConditions, where,
                    "ORACLE");
            jQLConditions.restoreDefaultValues();            
            return itypeStr;
        }
        switch (jQLConditions.getTokenType()) {      
        // Token 63 sets the NOT prefix and falls through to 62, so both share one like test.
        case 63:
            notClause = " NOT ";
        case 62:
            stringToReturn = String.format(notClause + whereTmpl, structuredPath, "like", whereCriteria);
            jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
            break;
        case 124:
            stringToReturn = String.format(whereTmpl, structuredPath, ">", whereCriteria);
            jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
            break;
        case 128:
            // Less-than also matches empty or missing values through localRefWhereClause; tokens
            // 125 and 127 do the same, and 124 and 126 do not.
            stringToReturn = String.format(whereTmpl, structuredPath, "<", whereCriteria) + " OR "
                    + localRefWhereClause;
            jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
            break;
        case 125:
            stringToReturn = String.format(whereTmpl, structuredPath, "<=", whereCriteria) + " OR "
                    + localRefWhereClause;
            jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
            break;
        case 126:
            stringToReturn = String.format(whereTmpl, structuredPath, ">=", whereCriteria);
            jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
            break;
        case 129:
            // A null-field test adds no value and does not record the column.
            if (jQLConditions.isNullColExpr()) {
            stringToReturn = localRefWhereClause;
            break;
            }
            stringToReturn = String.format(whereTmpl, structuredPath, "==",whereCriteria);
            jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
            break;
        case 127:
            // A non-empty test checks that some value differs from the empty string, and it does
            // not record the column.
            if (jQLConditions.isNENullColExpr()) {
                stringToReturn = localRefWhereWithLocIdxClause ;
                break;
                }
            stringToReturn = String.format(whereTmpl, structuredPath, "!=", whereCriteria) + " OR "
                        + localRefWhereClause;  
            jQLtoSQLResult.addMultiValueColumn(column, JQLResultsize + 1);
            break;
        default:
            break;
        }
        jQLConditions.restoreDefaultValues();
        return stringToReturn;
    }

    /**
     * Turns a criteria value into a JSON path literal. A numeric value that parses as BigDecimal
     * after trimming is returned untouched, spaces included. Anything else is wrapped in double
     * quotes, with backslash and double quote escaped by a backslash and a single quote doubled,
     * because the path sits inside a SQL quoted string. Example: it's becomes "it''s", and 12a on
     * a numeric column becomes "12a".
     */
    private static String toJsonPathLiteral(String value, boolean numeric) {
        if (numeric) {
            try {
                new BigDecimal(value.trim());
                return value;
            } catch (NumberFormatException e) {
                // not a number, compared as a string below
            }
        }
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\'') {
                sb.append("''");
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * With usenvl the field is wrapped in NVL(...,NULL), which yields the same value, before
     * TO_NUMBER.
     */
    @Override
    public String getToNumericClause(String fieldExp, boolean usenvl) {
        if (usenvl) {
            return " TO_NUMBER(NVL(" + fieldExp + ",NULL)) ";
        } else {
            return " TO_NUMBER(" + fieldExp + ") ";
        }
    }

    /**
     * filename is not used, since the VOC table is always TAFJ_VOC. The column list is written
     * with INT, and the TABLEID type is then replaced with Oracle NUMBER.
     */
    @Override
    public String getCreateVOCStatment(String filename) {
        String createPartial = "CREATE TABLE TAFJ_VOC (RECID VARCHAR(255) NOT NULL PRIMARY KEY, XMLRECORD CLOB, ORCLFILENAME VARCHAR(300), ORCLDICTNAME VARCHAR(300), ISBLOB VARCHAR(1), ISRIGHTJUSTIFIED VARCHAR(1), ISREADONLY VARCHAR(1), ASSOCIATED VARCHAR(70), PDATEALIAS VARCHAR(70), OTHERATTRIBUTES VARCHAR(4000), TABLEID INT)";
        createPartial = createPartial.replace("TABLEID INT", "TABLEID NUMBER");

        return createPartial;
    }

    /**
     * Insert templates with %s for the table; each binds the record first and RECID last. The one-
     * and two-column forms quote the table name, which makes Oracle keep its exact case, while the
     * three-column forms do not.
     */
    @Override
    public String getTemplate3ColumnsString() {
        return "INSERT INTO %s(STRRECORD, XMLRECORD, RECID)  VALUES (?,NULL,?)";
    }

    @Override
    public String getTemplate3ColumnsClob() {
        return "INSERT INTO %s(STRRECORD, XMLRECORD, RECID)  VALUES (NULL,?,?)";
    }

    @Override
    public String getTemplate2Columns() {
        return "INSERT INTO \"%s\"(XMLRECORD,  RECID)  VALUES (?,?)";
    }

    @Override
    public String getTemplate1Columns() {
        return "INSERT INTO \"%s\"(RECID)  VALUES (?)";
    }

    @Override
    public int getErrorCodeFieldDoesntExist() {
        return 904;
    }

    /**
     * Fills a PromotedColumn with three statements: an ALTER that adds a virtual column computed
     * from /row/c<attribute> of XMLRECORD and cast to the given type and length; an index
     * IX_<table>_<column> on that column plus the constant 1, which gives every row an index entry
     * even when the column is NULL; and a query for a view's text by bound name. Example: T, C,
     * VARCHAR2, 50, attribute 3 give alter table T add ( C VARCHAR2(50) as
     * (CAST(extractValue(xmlrecord,'/row/c3') as VARCHAR2(50))));
     */
    @Override
    public void getPromotedColStmts(PromotedColumn pc) {
        String alterStmt = null;
        String createIndexStmt = null;
        String viewStmt = null;
        String stringTobeStored = pc.getDataType();
        Integer varcharMaxLength = pc.getLength();
        alterStmt = String.format(
                "alter table %s add ( %s %s(%s)  as (CAST(extractValue(xmlrecord,'/row/c%s') as %s(%s))));",
                pc.getTableName(), pc.getColName(), stringTobeStored, varcharMaxLength,
                pc.getAttribute(), stringTobeStored, varcharMaxLength);
        createIndexStmt = String.format("create index IX_%s_%s on %s(%s,1);", pc.getTableName(),
                pc.getColName(), pc.getTableName(), pc.getColName());
        viewStmt = String.format("SELECT TEXT FROM ALL_VIEWS WHERE VIEW_NAME = ?");
        pc.setAlterStmt(alterStmt);
        pc.setCreateIndexStmt(createIndexStmt);
        pc.setViewStmt(viewStmt);
    }

    @Override
    public int getErrorCodeDeadlock() {
        return 60;
    }

    /**
     * Selects the RECIDs of the file. When recId carries an embeddable select list, they are
     * restricted to the comma-separated keys from appendInClause, in IN groups of at most 501
     * values, well under Oracle's limit of 1000 expressions per IN list. Example: keys A,B give
     * SELECT RECID FROM <table> WHERE ( RECID IN ( A,B ) ).
     */
    @Override
    public String getDefaultSelectClause(String file, jVar recId, jTable table, JQLtoSQLResult res) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT RECID FROM ").append(convertTableName(file, table.getType()));

        if ((recId != null) && (recId.getSelectList() != null)
                && recId.getSelectList().isEmbeddable()) {
            String inClause = appendInClause(recId, res);
            if (inClause != null) {

                int inCounter;
                String[] inSlice = inClause.split(",");
                sb.append(RECID_IN_START);
                inCounter = 0;
                for (String iv : inSlice) {
                    if (inCounter > IN_SELECT_RANGE) {
                        inCounter = 0;
                        sb.append(" ) OR RECID IN ( ").append(iv);
                    } else {
                        if (inCounter > 0) {
                            sb.append(",");
                        }
                        sb.append(iv);
                    }
                    inCounter++;
                }
                sb.append(" ) )");
            }
        }

        return sb.toString();
    }

    /**
     * Calls the getVersion function under the session's view prefix, selected from DUAL to get
     * exactly one row.
     */
    @Override
    public String getFunctionsVersionSQL() {
        return "SELECT " + _sessionPrefixNameView + "getVersion() FROM DUAL";
    }

    /**
     * No schema means the connected user's indexes; otherwise the owner is put into the quoted
     * literal.
     */
    @Override
    public String getSelectIndexStatement(String schema) {
        if (schema == null) {
            return SELECT_INDEX_STATEMENT;
        }
        return String.format(SELECT_SCHEMA_INDEX_STATEMENT, schema);
    }

    /**
     * True only when the connection found through the metadata object is an OracleXADataSource
     * instance; an error reading the metadata gives false.
     */
    @Override
    public boolean getImplicitRollback(Connection conn) {
        if (!XAConnectionNotFound) {
            try {
                java.sql.Connection jcon = conn.getMetaData().getConnection();
                try {
                    if (jcon instanceof OracleXADataSource) {
                        return true;
                    }
                } catch (NoClassDefFoundError e) {
                    // swallow this if T4XAConnection type not used
                    XAConnectionNotFound = true;
                    logger.info("OracleSpecific getImplicitRollback T4XAConnection not found, connection class {}", jcon.getClass().getName());
                }
            } catch (SQLException e) {
                // metadata not available, swallow it here
            }
        }
        return false;
    }

    /**
     * Ids come from an Oracle sequence. If it is missing, the sequence is dropped and recreated as
     * NOCACHE with the increment, bounds and cycle settings of uip, and then read again.
     */
    @Override
    public long getUniqueId(T24JDBCConnection conn, UniqueIdParams uip) {
        long result = 0;
        String seqname = uip.getSeqName();
        int increment = uip.getIncrementValue();
        handleIncrementQuery(conn, "SELECT INCREMENT_BY FROM user_sequences WHERE SEQUENCE_NAME = ?", uip);
        PreparedStatement pst = null;
        String selectQuery = "select  " + seqname + ".nextval from DUAL";
        ResultSet rsuid = null;
        try {
            // The lock is on this instance only, so it serializes id requests, and any sequence
            // recreation, made through the same object.
            synchronized (this) {
                // get the next id
                try {
                    pst = conn.prepareStatement(selectQuery);
                    rsuid = pst.executeQuery();
                } catch (SQLException exp) {
                    logger.warn("Error getting sequence:", exp);
                    // Only a missing sequence (ORA-02289) is recreated; any other failure goes to
                    // the outer catch and leaves the sequence as it is.
                    if (exp.getErrorCode() != 2289) {
                        throw exp;
                    }
                    pst.close();
                    pst = conn.prepareStatement("DROP SEQUENCE " + seqname);
                    try {
                        pst.execute();
                    } catch (SQLException se) {
                        // ignore, the sequence may not exist
                    }
                    pst.close();
                    String maxVal = new String();
                    // MAXVALUE is left out unless it is positive, leaving Oracle's default
                    // maximum. Example: name S, increment 1, minimum 1, maximum 0 and no cycle
                    // give, spacing aside, CREATE SEQUENCE S INCREMENT BY 1 MINVALUE 1 NOCYCLE
                    // NOCACHE.
                    if (uip.getMaxValue() > 0) {
                        maxVal = " MAXVALUE " + uip.getMaxValue();
                    }
                    String cycle = " CYCLE ";
                    if (!uip.isCycleSequence()) {
                        cycle = " NOCYCLE ";
                    }
                    String minValue = " MINVALUE " + uip.getMinValue() + " ";

                    String createSequence = "CREATE SEQUENCE " + seqname + " INCREMENT BY "
                            + increment + minValue + maxVal + " " + cycle + " NOCACHE ";
                    if (logger.isInfoEnabled())
                        logger.info("getUniqueId creating sequence with: " + createSequence);

                    pst = conn.prepareStatement(createSequence);
                    pst.execute();
                    pst.close();
                    pst = conn.prepareStatement(selectQuery);
                    rsuid = pst.executeQuery();
                }
                // An empty result makes getLong throw, and the catch below handles that like any
                // other database error.
                rsuid.next();
                result = rsuid.getLong(1);
                rsuid.close();
                pst.close();
            }
        } catch (SQLException sqle) {
            logger.error("Database error creating sequence :" + seqname, sqle);
            // On any database error the id comes from the hash of a new java.rmi UID instead of
            // the sequence, so it is neither ordered nor checked against ids already handed out.
            result = Math.abs(new UID().hashCode());
        } finally {
            try {
                if (pst != null) {
                    pst.close();
                }
            } catch (SQLException e) {
                // Ignore
            }
        }
        return result;
    }
    
    /**
    * Register metric on connection or unregister metric on connection
    * @param tconn
    * @param clear
    * @return
    */
   @Override
   public boolean updateT24MetricToConnection(T24JDBCConnection tconn,boolean clear) {
       // Sets the three client-info values from the session, or clears them when clear is true, on
       // the connection taken from the wrapper's metadata. Returns true only when the connection
       // is open and no exception occurs; a closed connection gives false with nothing changed,
       // and errors are logged as warnings.
       boolean result = false;
       try {
           if (!tconn.isClosed()) {
               java.sql.Connection jcon = tconn.getConnectionWrapper().getMetaData().getConnection();
               if (clear) {
                   jcon.setClientInfo(OCSID_MODULE, null);
                   jcon.setClientInfo(OCSID_ACTION, null);
                   jcon.setClientInfo(OCSID_CLIENTID, null);
               } else {
                   jcon.setClientInfo(OCSID_MODULE, _session.getvSessionModule());
                   jcon.setClientInfo(OCSID_ACTION, _session.getvSessionAction());
                   jcon.setClientInfo(OCSID_CLIENTID, _session.getvSessionClientIDindex());
               }
               result = true;
           }
       } catch (Exception exc) {
           logger.warn("Exception while registering metrics on connection : ",exc);
           result = false;
       }
       return result;
   }

	/**
	 * The trigger templates are returned unformatted; the caller fills in the trigger name as the
	 * first argument and the table as the second.
	 */
	@Override
	public Optional<String> getTableTriggerStatementXML() {
		return Optional.of(TRIGGER_TABLE_XML);
	}

	@Override
	public Optional<String> getTableTriggerStatementClob() {
		return Optional.of(TRIGGER_TABLE_CLOB);
	}

	@Override
	public String getTimeoutErrorCode() {
		return this.sTimeoutErrorCodes;
	}

	/**
	 * Wraps a value expression in TO_DATE with a year-month-day format of eight digits:
	 * getDateClause("?") gives TO_DATE(? ,'YYYYMMDD') with a leading space.
	 */
	@Override
	public String getDateClause(String wval) {
		return " TO_DATE(" +wval+" ,'YYYYMMDD')";
	}
	
	/**
	 * Both properties are read on every call. TRUNCATE empties the table as DDL, which Oracle
	 * commits implicitly and cannot roll back, and REUSE STORAGE keeps the allocated space; with
	 * truncation disabled, a DELETE removes the rows inside the current transaction.
	 */
	@Override
	public String getClearFileStmt(String filename) {
		boolean bdeleteFilesByTruncate = TAFJSystem.getInstance().getProperty("temn.tafj.db.use.truncate.for.clearfile",
				true);
		if (bdeleteFilesByTruncate) {
			boolean useReuseStorage = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.add.reuse.storage.for.truncate",
				false);
			if (useReuseStorage) {
				return "TRUNCATE TABLE " + filename  + " REUSE STORAGE";
			} else {
				return "TRUNCATE TABLE " + filename;
			}
		} else {
			return "DELETE FROM " + filename;
		}

	}
    /**
     * Creates a table for queues.
     *
     * @param filename queue table name
     * @return create statement
     */
		@Override
		public String getCreateTableQueueStatment(String filename) {
			// Queue table with a NOT NULL CLOB payload named RECORD. Both templates contain two
			// %s, so both branches pass the converted name twice, as table name and primary-key
			// constraint name.
			String tabname = convertTableName(filename);
			String templateQuery = "";
			String fingerPrint = "";
			String createTableSql = "";
			if (indexTableSpaceName != null) {
				templateQuery = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL, RECORD CLOB NOT NULL, CONSTRAINT %s PRIMARY KEY (RECID) "
						+ "using INDEX TABLESPACE " + indexTableSpaceName + ")";
				createTableSql = String.format(templateQuery, tabname, tabname);
			} else {
				templateQuery = "CREATE TABLE %s (RECID VARCHAR(255) NOT NULL, RECORD CLOB NOT NULL, CONSTRAINT %s PRIMARY KEY (RECID))";
				createTableSql = String.format(templateQuery, tabname, tabname);
			}
			return createTableSql;
		}

		/**
		 * Creates a table for the queue details tracking mechanism.
		 *
		 * @param filename queue manager table name
		 * @return create statement
		 */
			@Override
			public String getCreateTableQueueManagerStatment(String filename) {
				// Same shape as the queue table, with a RECID of up to 10 characters, a queue NAME
				// and a STATUS; the converted name again serves as both table and constraint name.
				String tabname = convertTableName(filename);
				String templateQuery = "";
				String fingerPrint = "";
				String createTableSql = "";

				if (indexTableSpaceName != null) {
					templateQuery = "CREATE TABLE %s (RECID VARCHAR(10) NOT NULL, NAME VARCHAR(255) NOT NULL, STATUS VARCHAR(10), CONSTRAINT %s PRIMARY KEY (RECID) "
							+ "using INDEX TABLESPACE " + indexTableSpaceName + ")";
					createTableSql = String.format(templateQuery, tabname, tabname);
				} else {
					templateQuery = "CREATE TABLE %s (RECID VARCHAR(10) NOT NULL, NAME VARCHAR(255) NOT NULL, STATUS VARCHAR(10), CONSTRAINT %s PRIMARY KEY (RECID))";
					createTableSql = String.format(templateQuery, tabname, tabname);
				}
				return createTableSql;
				}


    /**
     * Update queue management table
     *
     * @param queuename queue management table name
     * @param rNo recid
     * @param qname queue name
     * @param status status
     * @return update statement 
     */
	@Override
	public String getUpdateManagementStatment(String queuename, int rNo, String qname, String status) {
		// All values are placed as quoted literals, and rNo is formatted as a decimal inside
		// quotes. Example: rNo 3, qname Q1 and status OPEN give UPDATE <table> SET NAME = 'Q1',
		// STATUS = 'OPEN' WHERE RECID = '3'.
		String newQueuename = convertTableName(queuename);
		return String.format("UPDATE %s SET NAME = '%s', STATUS = '%s' WHERE RECID = '%s'", newQueuename, qname, status, rNo);
	}
	
	@Override
	public String getSelectQueueDataStatement(String filename) {
		return String.format("SELECT RECID,RECORD FROM %s WHERE TAFJCHECKLOCK('%s',rowid) = 1 and rownum = 1 for update skip locked", filename, filename);
	}
	
    /**
     * Adds a unique constraint to the specified column lists
     *
     * @param filename file name or the table name to add constraint to
     * @param id the list of columns to define as unique constraint
     * @return the query string for the unique constraint
     */
    @Override
    public String getAlterStmtUniqueConstraint(String filename, String id) {
        // The constraint is always named tableIdUnique, and id is inserted as given as the column
        // list, for example A, B.
        return String.format("ALTER TABLE %s ADD CONSTRAINT tableIdUnique UNIQUE(%s)", filename, id);
    }

    /**
     * Makes the specified column not nullable.
     *
     * @param filename table or the filename to add constraint to
     * @param column the column name
     * @param oracleType the column type (not used)
     * @return the query for not null constraint
     */
    @Override
    public String getAlterStmtNotnull(String filename, String column, String oracleType) {
        return String.format("ALTER TABLE %s MODIFY(%s NOT NULL)", filename, column);
    }

    /**
     * Builds a query that returns one row per value of a multi-value column. When the table data
     * type prints as X, XMLTABLE walks the c<attribute> nodes of the XML column into a
     * VARCHAR2(255) output. Otherwise each VM() occurrence in the column is replaced by "," and
     * the whole is wrapped in double quotes, so a VM() b becomes the sequence "a","b", which
     * XMLTABLE returns as rows, trimmed through COLUMN_VALUE. user is prepended to the select list
     * as given.
     */
    @Override
    public String getMultiValueSavingQuery(jQLColumn column, String fileName, String user) {
        String temp = null;
        if (column.getTableDataType().toString().equals("X")) {
            temp = "SELECT " + user + "xt.* FROM " + fileName + " x, XMLTABLE('/c" + column.getAttributeNumber() + "' PASSING x." + column.getColumnName() + " COLUMNS "
                    + "output VARCHAR2(255)  PATH '/c" + column.getAttributeNumber() + "') xt";
        } else {
            temp = "SELECT " + user + "trim(COLUMN_VALUE) " + column.getColumnName()
                    + " FROM " + fileName + ",xmltable(('\"'|| REPLACE(" + column.getColumnName()
                    + ", ''||VM()||'', '\",\"')|| '\"'))";
        }
        return temp;
    }

    @Override
    public int getErrorCodeSynonymDoesntExist() {
        return 1434;
    }

    @Override
    public int getErrorCodeViewDoesntExist() {
        return 942;
    }
    

    /**
     * Queue records are pushed as CLOBs; an IOException becomes a SQLException whose message
     * includes the whole string.
     */
    @Override
    public Object getRecordForQueuePush(T24JDBCConnection tc, String str) throws SQLException {
        Object record = null;
        try {
            record = createClob(tc, jVarFactory.get(str));
        } catch (IOException jdbcException) {
            throw new SQLException("Failed to create Clob:"+ str);
        }
        return record;
    }

	/**
	 * Gives the SQL expression a view uses for the first value of attribute n in the row aliased
	 * fv. Three-column rows try STRRECORD through extractValueJS and fall back to XMLRECORD
	 * through extractValueJC. XML rows use extractValue on /row/c<n>: the element without an m
	 * attribute for local references, the first one otherwise. VARCHAR, BLOB and CLOB rows use
	 * their own extractValue functions, and other types give null.
	 */
	@Override
	public String getViewExtractValueStatement(TableType type, FieldInfo ft) {
		int n = ft.attributeNumber;
		String fv = ft.getAlias();
		if (type == TableType.THREE_COLUMN) {
			return String.format(
					"NVL(%sextractValueJS(%s.STRRECORD, %s, 0), %sextractValueJC(%s.XMLRECORD, %s, 0))", _sessionPrefixNameView,fv, n,
					_session.prefixNameView,fv, n);
		} else if (type == TableType.TWO_COLUMN_XML) {
			if (ft.isLocRef)
				return String.format("extractValue(%s.XMLRECORD,'/row/c%s[not(@m)]')",fv, n);
			else
				return String.format("extractValue(%s.XMLRECORD,'/row/c%s[position()=1]')",fv, n);
		} else if (type == TableType.TWO_COLUMN_VARCHAR) {
			return String.format("%sextractValueJS(%s.XMLRECORD, %s, 0)", _sessionPrefixNameView,fv, n);
		} else if (type == TableType.TWO_COLUMN_BLOB) {
			return String.format("%sextractValueJB(%s.XMLRECORD, %s, 0)" , _sessionPrefixNameView,fv, n);
		} else if (type == TableType.TWO_COLUMN_CLOB) {
			return String.format("%sextractValueJC(%s.XMLRECORD, %s, 0)", _sessionPrefixNameView,fv, n);
		} else if (type == TableType.TWO_COLUMN_CLOB) {
			return String.format("%sextractValueJC(%s.XMLRECORD, %s, 0)", _sessionPrefixNameView,fv, n);
		} else if (type == TableType.TWO_COLUMN_JSON) {
			// JSON rows give a column-definition line instead: the converted field name,
			// VARCHAR2(4000) and a PATH on the camel-cased field name. Field names starting with a
			// digit give null.
			if (Character.isDigit(ft.fieldName.charAt(0)))
				return null;
			return String.format("\t%s  VARCHAR2(4000)  PATH '$.%s'",jSystem.convertNameJQLField(this,ft.fieldName), 
					Util.camelCase(ft.fieldName,false));
		} else
			return null;
	}

	/**
	 * Expression for every value of attribute n. XML rows extract all c<n> elements, and for local
	 * references only those whose m is 1 or that have no m. CLOB rows call extractValueJC with -1,
	 * BLOB and VARCHAR rows return the raw column with a trailing space, and JSON and other types
	 * give null.
	 */
	@Override
	public String getViewExtractValueMultiValueStatement(TableType type, FieldInfo ft) {
		int n = ft.attributeNumber;
		String fv = ft.getAlias();
		if (type == TableType.TWO_COLUMN_XML) {
			if (ft.isLocRef)
				return String.format("extract(%s.XMLRECORD,'/row/c%s[@m=\"1\" or not(@m)]')",fv, n);
			else
				return String.format("extract(%s.XMLRECORD,'/row/c%s')",fv, n);
		} else if (type == TableType.TWO_COLUMN_CLOB)
			return String.format("%sextractValueJC(%s.XMLRECORD, %s, -1)", _sessionPrefixNameView,fv, n);
		else if (type == TableType.TWO_COLUMN_BLOB || type == TableType.TWO_COLUMN_VARCHAR)
			return String.format("%s.XMLRECORD ", fv); 
		else if (type == TableType.TWO_COLUMN_JSON)
			return null;
		else
			return null;
	}

	/**
	 * Local-reference value m of attribute n. XML rows take the first c<n> element whose m
	 * attribute equals m, the stored-function forms pass m as their last argument, and JSON rows
	 * read LocalRef[m-1].localRef[0], so m 2 reads LocalRef[1]. Names starting with a digit, and
	 * other types, give null.
	 */
	@Override
	public String getViewExtractValueLocalRefStatement(TableType type, FieldInfo ft) {
		int m = ft.locRefNumber;
		String fv = ft.getAlias();
		int n = ft.attributeNumber;
		if (type == TableType.THREE_COLUMN)
			return String.format(
					"NVL(%sextractValueJS(%s.STRRECORD, %s, %s), %sextractValueJC(%s.XMLRECORD, %s, %s))",
					_sessionPrefixNameView,fv, n, m,_sessionPrefixNameView,fv, n, m);
		else if (type == TableType.TWO_COLUMN_XML)
			return String.format("extractValue(%s.XMLRECORD,'/row/c%s[@m=\"%s\"][1]')",fv, n, m);
		else if (type == TableType.TWO_COLUMN_BLOB)
			return String.format("%sextractValueJB(%s.XMLRECORD, %s, %s)",_sessionPrefixNameView,fv, n, m);
		else if (type == TableType.TWO_COLUMN_VARCHAR)
			return String.format("%sextractValueJS(%s.XMLRECORD, %s, %s)",_sessionPrefixNameView,fv, n, m);
		else if (type == TableType.TWO_COLUMN_CLOB)
			return String.format("%sextractValueJC(%s.XMLRECORD, %s, %s)",_sessionPrefixNameView,fv, n, m);
		else if (type == TableType.TWO_COLUMN_JSON) {
			if (Character.isDigit(ft.fieldName.charAt(0)))
				return null;
			return String.format("\t%s  VARCHAR2(4000) PATH '$.LocalRef[%s].localRef[0]'",jSystem.convertNameJQLField(this,ft.fieldName), m - 1);
		} else
			return null;
	}

	/**
	 * Multi-value form of the local-reference expression: XML rows extract every c<n> element
	 * whose m attribute equals m, and the function and JSON forms match the single-value ones.
	 */
	@Override
	public String getViewExtractValueMultiValueLocalRefStatement(TableType type, FieldInfo ft) {
		int n = ft.attributeNumber;
		int m = ft.locRefNumber;
		String fv = ft.getAlias();
		if (type == TableType.TWO_COLUMN_XML)
			return String.format("extract(%s.XMLRECORD,'/row/c%s[@m=\"%s\"]')",fv, n, m);
		else if (type == TableType.TWO_COLUMN_CLOB)
			return String.format("%sextractValueJC(%s.XMLRECORD, %s, %s)",_sessionPrefixNameView,fv, n, m);
		else if (type == TableType.TWO_COLUMN_BLOB)
			return String.format("%sextractValueJB(%s.XMLRECORD, %s, %s)",_sessionPrefixNameView,fv, n, m);
		else if ((type == TableType.TWO_COLUMN_VARCHAR))
			return String.format("%sextractValueJS(%s.XMLRECORD, %s, %s)",_sessionPrefixNameView,fv, n, m);
		else if (type == TableType.TWO_COLUMN_JSON) {
			if (Character.isDigit(ft.fieldName.charAt(0)))
				return null;
			return String.format("\t%s  VARCHAR2(4000) PATH '$.LocalRef[%s].localRef[0]'",jSystem.convertNameJQLField(this,ft.fieldName), m - 1);
		} else
			return null;
	}
	/**
	 * Single-statement upsert for three-column tables that store the record in STRRECORD. It takes
	 * four binds in order: RECID for the source row, the record for the update, then RECID and the
	 * record for the insert; XMLRECORD is cleared either way.
	 */
	@Override
	public String getMergeStmtString3col(String tabName, jTable table) {
		// Oracle only
		return String.format(
						"MERGE INTO %s D USING (SELECT ? RECID FROM DUAL) S ON (D.RECID = S.RECID) WHEN MATCHED THEN UPDATE SET D.STRRECORD = ?, D.XMLRECORD = NULL WHERE D.RECID = S.RECID WHEN NOT MATCHED THEN INSERT (D.RECID, D.STRRECORD, D.XMLRECORD) VALUES (?, ?, NULL)"
				, tabName);
	}

	/**
	 * Same upsert, storing the record in XMLRECORD and clearing STRRECORD; binds RECID, record,
	 * RECID, record.
	 */
	@Override
	public String getMergeStmtClob3col(String tabName, jTable table) {
		// Oracle only
		return String.format(
						"MERGE INTO %s D USING (SELECT ? RECID FROM DUAL) S ON (D.RECID = S.RECID) WHEN MATCHED THEN UPDATE SET D.STRRECORD = NULL, D.XMLRECORD = ? WHERE D.RECID = S.RECID WHEN NOT MATCHED THEN INSERT (D.RECID, D.STRRECORD, D.XMLRECORD) VALUES (?, NULL, ?)"
				, tabName);
	}

	/**
	 * Upsert for two-column tables with the same four binds: RECID, record, RECID, record.
	 */
	@Override
	public String getMergeStmtXMLorClob(String tabName, jTable table) {
		return String.format(
						"MERGE INTO %s D USING (SELECT ? RECID FROM DUAL) S ON (D.RECID = S.RECID) WHEN MATCHED THEN UPDATE SET D.XMLRECORD = ? WHERE D.RECID = S.RECID WHEN NOT MATCHED THEN INSERT (D.RECID, D.XMLRECORD) VALUES (?, ?)"
				, tabName);
	}
	
	/**
	 * Only name and linkdb are used: the synonym points at the same name across the database link.
	 * Example: name T and link L give CREATE SYNONYM T FOR T@L.
	 */
	@Override
	public String getSynonymStmt(String name, String dbname, String sperfix, String linkdb) {
		return String.format("CREATE SYNONYM %s FOR %s@%s", name, name, linkdb);
	}

	/**
	 * Asks DBMS_METADATA for the DDL of the view, with sperfix as the owning schema.
	 */
	@Override
	public String getViewDDLStmt(String viewname, String sperfix) {
		return String.format("select dbms_metadata.get_ddl('VIEW','%s','%s') from dual", viewname, sperfix);
	}

	/**
	 * Both names are compared as given, so they must match the case stored in USER_INDEXES.
	 */
	public String getIndexAssertStmt(String tableName, String indexName) {
		return String.format("SELECT INDEX_NAME FROM USER_INDEXES WHERE TABLE_NAME='%s' AND INDEX_NAME='%s'", tableName, indexName);
	}

	/**
	 * Appends one ORDER BY item with a trailing comma. RECID items are left as they are; a
	 * descending item gets NULLS LAST and any other gets ASC NULLS FIRST, so NULL sorts as the
	 * lowest value in both directions. Example: NAME gives NAME ASC NULLS FIRST, and NAME DESC
	 * gives NAME DESC NULLS LAST. The RECID test is a substring match.
	 */
	@Override
	public String addNullOrderbyClause(String otherProclause, String selectList) {
	    if(selectList.contains("RECID")) {
	    	return otherProclause + selectList + ", ";
	    } else {
	    	if(selectList.contains(" DESC")) {
	    		return otherProclause + selectList + " NULLS LAST, ";
	    	} else {
	    		return otherProclause + selectList + " ASC NULLS FIRST, ";
	    	}
	    }
	}

	/**
	 * Index statements for the DES tables, on (PARTITIONID, PROCESSEDTIME) and
	 * (PARTITIONID, RECID), with statistics computed at creation.
	 *
	 * @param tableName
	 * @return index statements
	 */
	@Override
	public ArrayList<String> getIndexStatementsForDESTables(String tableName) {
		// The table name is quoted in the ON clause but not in the index names, so Oracle
		// upper-cases the index names while the table keeps its exact case.
		ArrayList<String> stmts = new ArrayList<String>();
		String stmt = String.format("CREATE INDEX %s_TIMES ON \"%s\" (PARTITIONID, PROCESSEDTIME) COMPUTE STATISTICS", tableName, tableName);
		stmts.add(stmt);
		stmt = String.format("CREATE INDEX %s_KEY ON \"%s\" (PARTITIONID, RECID) COMPUTE STATISTICS", tableName, tableName);
		stmts.add(stmt);
		return stmts;
	}

	/**
	 * Constructs the create table statement; the table space name is not used.
	 */
	@Override
	public String getCreateTableStatment(String filename, String indexTableSpaceName, String tablespaceName,  boolean withpdate,
			TableType tableType) {
		// Delegates to the four-argument form, which uses the non-queue layout.
		return getCreateTableStatment(filename, indexTableSpaceName, withpdate, tableType);
	}

    
}

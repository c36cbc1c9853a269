/*
 * Builds database connections in two ways. getConnectionJDBC opens a direct driver connection, or
 * a MongoDB client when the driver name is the MongoDB client class. getConnectionDS wraps a
 * container datasource, whose name getDSName picks per ConnectionType from system properties.
 * initDLMConnections reads the read-only connection parameters, either those cached on the
 * session's JDBCDataAccessConductor or else those in properties. It opens one connection per
 * read-only entry and runs executeDBConnectQuery after each one. addDatabaseSessionId and
 * testConnection are standalone helpers: one asks a live connection for its server-side session
 * id, the other tries a connect-and-close.
 */
package com.fendenor.tafj.dataaccess;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsAppServer;
import com.fendenor.tafj.common.constants.ConstantsJDBC;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.transaction.UserTransaction;

/**
 * Every member is static, and implementing ConstantsJDBC lets its constants be used here
 * unqualified.
 */
public class JDBCDriverFactory implements ConstantsJDBC {

    /**
     * logger carries general connection messages; loggerRO is used only inside initDLMConnections,
     * for the read-only setup.
     */
    static final Logger logger = LoggerFactory.getLogger("DATABASE");
    static final Logger loggerRO = LoggerFactory.getLogger("DATABASE_RO");

    /**
     * Opens a connection through the given driver. JDBC connections are returned with auto-commit disabled.
     */
    public static T24JDBCConnection getConnectionJDBC(jSession session, String driver, String url, String username,
            String password, ConnectionType connectionType) throws ClassNotFoundException, SQLException {

        T24JDBCConnection conn = null;
        // Records that the MongoDB branch was taken, so that the isolation-level step further down
        // is skipped for a client that is not a JDBC connection.
        boolean mongodb = false;
        // For API connections a non-empty temn.tafj.jdbc.api.url property replaces the caller's
        // url, and the username and password are then read from properties too, each defaulting to
        // empty; with an empty property the arguments stand unchanged.
        if(connectionType == ConnectionType.API) {
            String JdbcApiUrl=TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.api.url" , "");
            if(!JdbcApiUrl.isEmpty()) {
                url =JdbcApiUrl;
                username= TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.api.username" , "");
                password= TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.api.password" , "");
            }
        }
        try {
            // Loading the class first makes a missing driver fail here with
            // ClassNotFoundException, which is rethrown unchanged below.
            Class.forName(driver);

            // Stays null on the MongoDB branch and is handed to the wrapper as null there, so that
            // wrapper has a MongoClient but no java.sql.Connection.
            Connection connection = null;
            switch(driver)
            {
            case "com.mongodb.client.MongoClients":

                // The MongoDB client is built from the URL alone; the username is only passed to
                // the wrapper, the password is not used, and auto-commit is not touched.
                MongoClient mongoClient = MongoClients.create(url);
                conn = new T24JDBCConnectionImpl(session, driver, connection, url, username, mongoClient);
                mongodb = true;
                break;
            default:
                // Credentials are put in only when the username is non-empty; otherwise the driver
                // receives empty Properties and has to take everything from the URL.
                Properties info = new Properties();
                if (username != null && username.length() != 0) {
                    info.put("user", username);
                    info.put("password", password);
                }
                // Only the named driver connects: DriverManager asks every registered driver in turn, and one
                // whose static setup failed (Ignite's, on Java 17 without its JVM flags) would hide this driver's error.
                connection = ((Driver) Class.forName(driver).getDeclaredConstructor().newInstance()).connect(url, info);
                // Driver.connect returns null when the driver does not accept the URL; turning
                // that into an SQLException with SQLState 08001 sends it through the same wrapping
                // as any other connect failure.
                if (connection == null) {
                    throw new SQLException("No suitable driver found for " + url, "08001");
                }
                conn = new T24JDBCConnectionImpl(session, driver, connection, url, username, null);
                conn.setAutoCommit(false);
            }
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is a ReflectiveOperationException, so this catch must stay
            // ahead of the next one for the missing-driver case to reach the caller unwrapped.
            throw e;
        } catch (ReflectiveOperationException e) {
            // A failed constructor lookup or instantiation becomes a plain checked SQLException;
            // because it is thrown from a catch block, the SQLException handler below does not
            // wrap it again.
            throw new SQLException(e);
        } catch (SQLException e) {
            // Connect failures, including the null-connection case above, reach the caller as the
            // unchecked DatabaseRuntimeException with ERROR_DATABASE_CONNECTION.
            throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, e);
        } catch (Exception e) {
            throw e;
        }
        try {
            // The level is the integer value of a java.sql.Connection constant taken from
            // temn.tafj.jdbc.transaction.isolation.level, defaulting to TRANSACTION_READ_COMMITTED
            // (2). A non-numeric value or a refusal by the driver is only logged at debug, and the
            // connection is returned anyway.
            if(!mongodb)
                conn.setTransactionIsolation(Integer.parseInt(TAFJSystem.getInstance().getProperty(
                    "temn.tafj.jdbc.transaction.isolation.level", String.valueOf(Connection.TRANSACTION_READ_COMMITTED))));
        } catch (Exception e) {
            logger.debug("Error setting transaction isolation: " + e.getMessage());
        }

        return conn;
    }

    /**
     * Stores the database's own id for this connection's server session via setDatabaseSessionId.
     * The query is chosen by the dialect object, so other dialects or a null dialect run no query
     * and set nothing here. Any failure is logged and never thrown, and userName is not used.
     */
    public static void addDatabaseSessionId(T24JDBCConnectionImpl connection, String userName) {
        ResultSet dbsession = null;
        Statement statement = null;

        try {

            statement = connection.createStatement();

            JDBCSpecific dbSpecific = connection.getDbSpecific();

            if (dbSpecific != null && dbSpecific instanceof OracleSpecific)
                dbsession = statement.executeQuery("select sys_context('USERENV','SID') from dual");
            else if (dbSpecific != null && dbSpecific instanceof DB2Specific)
                dbsession = statement.executeQuery("select application_id() as appl_id from sysibm.sysdummy1");
            else if (dbSpecific != null && dbSpecific instanceof SqlServerSpecific)
                dbsession = statement.executeQuery("SELECT @@SPID");
            else if (dbSpecific != null && dbSpecific instanceof H2Specific)
                dbsession = statement.executeQuery("CALL SESSION_ID()");

            // Only the first column of the first row is kept as the session id.
            if (dbsession != null && dbsession.next()) {
                connection.setDatabaseSessionId(dbsession.getString(1));
            }

        } catch (Exception e) {
            logger.error("JDBCDriverFactory : Error generating DBSID - ", e);
        } finally {
            // Both resources are closed here even when the query failed; errors raised while
            // closing are dropped.
            try {
                if (dbsession != null) {
                    dbsession.close();
                }
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                // do nothing.
            }
        }
    }

    /**
     * Builds the wrapper for the named datasource and calls getManagedConnection(tx) before
     * returning it. That call's return value is discarded; the caller gets the wrapper itself.
     */
    public static T24JDBCConnection getConnectionDS(jSession session, boolean forTransaction, UserTransaction tx,
            ConnectionType type, String dsName) throws SQLException {
        logger.debug("JDBCDriverFactory - Initializing {} connection for datasource name {}", type.name(), dsName);
        T24JDBCConnectionImpl connection = new T24JDBCConnectionImpl(session, dsName, forTransaction, type);
        connection.getManagedConnection(tx);
        return connection;
    }

    /**
     * Resolves the datasource name for the type through getDSName, so READ_ONLY uses the default
     * read-only datasource, and any type outside the four handled there throws
     * UnsupportedOperationException.
     */
    public static T24JDBCConnection getConnectionDS(jSession session, boolean forTransaction, UserTransaction tx,
            ConnectionType type) throws SQLException {
        return getConnectionDS(session, forTransaction, tx, type, getDSName(type));
    }

    /**
     * Reports the outcome as text instead of throwing: any exception, a missing driver class
     * included, yields "Connection Fails : " followed by the exception. Unlike getConnectionJDBC
     * it goes through DriverManager, and it sends credentials only when the username is non-empty.
     */
    public static String testConnection(String driver, String url, String username, String password) {
        Connection connection = null;
        String returned = "Connection Succeed";
        try {
            Class.forName(driver).newInstance();

            if (username == null || username.length() == 0) {
                connection = DriverManager.getConnection(url);
            }
            else {
                connection = DriverManager.getConnection(url, username, password);
            }
            connection.close();
        } catch (Exception e) {
            returned = "Connection Fails : " + e;
        }

        return returned;
    }

    /**
     * Returns one connection per read-only entry, in parameter order; entries not marked read-only
     * are skipped, and an empty list means no parameters were found. external is used as
     * forTransaction, and only for datasource entries.
     */
    public static List<T24JDBCConnection> initDLMConnections(jSession session, boolean external) throws SQLException,
            ClassNotFoundException {
        loggerRO.info("JDBCDriverFactory initDLMConnections ");

        List<T24JDBCConnection> connections = new ArrayList<>();

        // Any conductor other than JDBCDataAccessConductor makes this cast throw
        // ClassCastException; read-only parameters cached on the conductor take priority over the
        // properties.
        JDBCDataAccessConductor conductor = (JDBCDataAccessConductor) session.getDB().getConductor();

        ConnectionParams connectionParams = conductor.getROConnectionParams();
        if (connectionParams == null) {
            connectionParams = initDLMConnectionParams(session.isAppserverMode());
            if (connectionParams == null) {
                loggerRO.debug("JDBCDriverFactory initDLMConnections no connection parameters found");
                return connections;
            }
        }
        // When this property is true, which is the default, a DatabaseRuntimeException on any
        // entry aborts the whole setup. When it is false that entry is skipped with a warning and
        // the loop goes on, while SQLException and ClassNotFoundException are still rethrown.
        boolean checkDBstatus = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.force.ro.db.check", true);
        loggerRO.debug("JDBCDriverFactory initDLMConnections checkDBstatus {}", checkDBstatus);

        for (ConnectionParam connectionParam : connectionParams) {
            if (connectionParam.isReadOnly()) {
                // A datasource name marks a container entry; without one, the entry is expected to
                // carry the driver, URL and credentials for a direct connection.
                if (connectionParam.getDSName() != null) { // data source
                    final String ds = connectionParam.getDSName();
                    try {
                        loggerRO.debug("JDBCDriverFactory getConnection for DS {}", ds);
                        // Uses this entry's own datasource name with the session's
                        // UserTransaction, rather than the default read-only name that getDSName
                        // would give.
                        T24JDBCConnection connection = getConnectionDS(session, external, session.getUserTX(),
                                ConnectionType.READ_ONLY, ds);
                        ((T24JDBCConnectionImpl) connection).setDbLink(connectionParam.getDBLink());
                        loggerRO.debug("JDBCDriverFactory addConnection for  {}", connection.getURL());
                        connections.add(connection);


                        // executeDBConnectQuery runs its query on the conductor's main connection,
                        // not on the read-only connection just opened. If it throws, that
                        // connection has already been added to the list.
                        executeDBConnectQuery(session, ds,connectionParam.getUserName(),connectionParam.getDBLink());

                    } catch (DatabaseRuntimeException e) {
                        loggerRO.warn("Failed initializing DLM Connection ", e);
                        if (checkDBstatus) {
                            throw e;
                        }

                    } catch (SQLException e) {
                        loggerRO.error("Error creating DLM connection", e);
                        throw e;
                    }

                } else {
                    try {
                        loggerRO.debug("JDBCDriverFactory getConnection for JDBC {}", connectionParam.getUrl());
                        T24JDBCConnection connection = getConnectionJDBC(session, connectionParam.getDriver(),
                                connectionParam.getUrl(), connectionParam.getUserName(), connectionParam.getPassword(),
                                ConnectionType.READ_ONLY);
                        ((T24JDBCConnectionImpl) connection).setDbLink(connectionParam.getDBLink());
                        loggerRO.debug("JDBCDriverFactory addConnection for  {}", connection.getURL());
                        connections.add(connection);

                        // getDSName() is always null in this branch, since a non-null name would
                        // have taken the datasource path above.
                        executeDBConnectQuery(session, connectionParam.getDSName(),connectionParam.getUserName(),connectionParam.getDBLink());

                    } catch (DatabaseRuntimeException e) {
                        loggerRO.warn("Failed initializing DLM Connection ", e);
                        if (checkDBstatus) {
                            throw e;
                        }

                    } catch (SQLException e) {
                        loggerRO.error("Error creating DLM connection", e);
                        throw e;
                    } catch (ClassNotFoundException e) {
                        loggerRO.error("Error creating DLM connection", e);
                        throw e;
                    }

                }
            }
        }
        return connections;
    }

    /**
     * In app-server mode only datasource names are read; otherwise the URL, username, password and
     * driver lists are read. Either way parseURLS pairs them with the database-link list. An empty
     * URL or datasource property yields null, which initDLMConnections treats as no read-only
     * connections.
     */
    private static ConnectionParams initDLMConnectionParams(boolean appserverMode) {
        if (appserverMode) {
            String dataSources = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.ro.dataSourceNames", "");
            String links = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.ro.dataBaseLinks", "");
            if (dataSources != null && dataSources.length() > 0) {
                ConnectionParams connectionParams = new ConnectionParams();
                connectionParams.parseURLS(null, null, null, null, null, null, null, null, dataSources, links);
                return connectionParams;
            }
        } else {
            String urls = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.ro.urls", "");
            String usernames = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.ro.usernames", "");
            String passwords = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.ro.passwords", "");
            String drivers = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.ro.drivers", "");
            String links = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.ro.dataBaseLinks", "");
            if (urls != null && urls.length() > 0) {
                ConnectionParams connectionParams = new ConnectionParams();
                connectionParams.parseURLS(null, null, null, null, urls, usernames, passwords, drivers, null, links);
                return connectionParams;
            }
        }
        return null;
    }

    //@formatter:off
    public static String getDSName(ConnectionType type) {
        // Each name comes from a system property. When temn.tafj.osgi.mode is true, a separate
        // property with an osgi:service filter default is used instead of the JNDI-style name.
        switch (type) {
        case TRANSACTIONAL:         return getDSName();
        case NON_TRANSACTIONAL:     return getNonTransactionalDSName();
        case API:                   return getApiDSName();
        case READ_ONLY:             return getDefaultRODSName();
        default: 
            throw new UnsupportedOperationException("Unsupported connection type :" + type);
        }
    }
    //@formatter:on
    private static String getDSName() {
        String dataSourceName = null;
        if (TAFJSystem.getInstance().getProperty("temn.tafj.osgi.mode", false)) {
            dataSourceName = TAFJSystem.getInstance().getProperty("temn.tafj.appserver.osgi.t24.datasource",
                    "osgi:service/javax.sql.DataSource/(osgi.jndi.service.name=jdbc/t24DataSource)");
        } else {
            dataSourceName = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_T24_DS_NAME.getKey(),
                    ConstantsAppServer.DEFAULT_RESSOURCE_DATASOURCE_NAME);
        }
        return dataSourceName;
    }

    private static String getNonTransactionalDSName() {
        String dataSourceName = null;
        // The OSGi flag defaults to false, so outside OSGi the key comes from
        // TAFJPropertyDefinition.
        if (TAFJSystem.getInstance().getProperty("temn.tafj.osgi.mode", false)) {
            dataSourceName = TAFJSystem.getInstance().getProperty("temn.tafj.appserver.osgi.t24.locking.datasource",
                    "osgi:service/javax.sql.DataSource/(osgi.jndi.service.name=jdbc/t24LockingDataSource)");
        } else {
            // Unlike the other three helpers, the non-OSGi default here is a literal JNDI name
            // rather than a ConstantsAppServer constant.
            dataSourceName = TAFJSystem.getInstance().getProperty(
                    TAFJPropertyDefinition.APPSERVER_T24_NOTX_DS_NAME.getKey(),
                    "java:comp/env/jdbc/t24LockingDataSource");
        }
        return dataSourceName;
    }

    private static String getApiDSName() {
        String dataSourceName = null;
        if (TAFJSystem.getInstance().getProperty("temn.tafj.osgi.mode", false)) {
            dataSourceName = TAFJSystem.getInstance().getProperty("temn.tafj.appserver.osgi.api.datasource",
                    "osgi:service/javax.sql.DataSource/(osgi.jndi.service.name=jdbc/apiDataSource)");
        } else {
            dataSourceName = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_API_DS_NAME.getKey(),
                    ConstantsAppServer.DEFAULT_RESSOURCE_API_DATASOURCE_NAME);
        }
        return dataSourceName;
    }

    private static String getDefaultRODSName() {
        String dataSourceName = null;
        if (TAFJSystem.getInstance().getProperty("temn.tafj.osgi.mode", false)) {
            dataSourceName = TAFJSystem.getInstance().getProperty("temn.tafj.appserver.osgi.t24.ro.datasource",
                    "osgi:service/javax.sql.DataSource/(osgi.jndi.service.name=jdbc/t24RODataSource)");
        } else {
            dataSourceName = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_T24_RO_DS_NAME.getKey(),
                    ConstantsAppServer.DEFAULT_RESSOURCE_RO_DATASOURCE_NAME);
        }
        return dataSourceName;
    }

    /**
     * Only acts on PostgreSQL. dbLinks must be "name;connstr"; a null dbLinks, or one without both
     * parts, is skipped and no link is made. Both
     * parts are inserted into the SQL text unescaped.
     */
    public static void executeDBConnectQuery(jSession session, String dataSourceName,  String userName, String dbLinks) throws SQLException {

        // The dialect of the conductor's main connection decides the path; on any database other
        // than PostgreSQL the method returns without running anything.
        T24JDBCConnection connection = session.getDB().getConductor().getConnection();
        JDBCSpecific dbSpecific = connection.getDbSpecific();
        if (dbSpecific != null && dbSpecific instanceof PostgresqlSpecific) {

            Statement statement = null;
            ResultSet rs = null;
            // For example, "lnk;dbname=ro" gives SELECT dblink_connect('lnk', 'dbname=ro'). Only
            // parts 0 and 1 are used, so a connection string containing ';' is cut at its first
            // ';'.
            String[] dbLinkParts = dbLinks == null ? new String[0] : dbLinks.split(";");
            if (dbLinkParts.length < 2) {
                return;
            }

            String query = "SELECT dblink_connect('" + dbLinkParts[0] + "', '" + dbLinkParts[1]
                    + "')";

            try {

                statement = connection.createStatement();
                rs = statement.executeQuery(query);

                // The single value returned by dblink_connect is only logged.
                if (rs != null && rs.next()) {
                    String result = rs.getString(1);
                    logger.info("executeDBConnectQuery: {}, Result: {}", query, result);
                }
            } catch (SQLException e) {
                // The failing query text is logged and the SQLException is rethrown, which in
                // initDLMConnections ends the whole read-only setup.
                logger.error("Error in executeDBConnectQuery: {} " + query, e);
                throw e;
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (statement != null) {
                        statement.close();
                    }
                } catch (SQLException e) {
                    // do nothing.
                }
            }
        }
    }

}

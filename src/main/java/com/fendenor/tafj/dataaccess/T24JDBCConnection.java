/*
 * Extends java.sql.Connection with what the data layer needs beyond JDBC: transaction-state
 * tracking tied to a UserTransaction, the database dialect, charset encoding, and flags for
 * container or external ownership. It also exposes MongoDB client, database and session handles;
 * JDBCDriverFactory creates MongoDB connections with a MongoClient and no java.sql.Connection
 * underneath.
 */
package com.fendenor.tafj.dataaccess;

import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.transaction.UserTransaction;

public interface T24JDBCConnection extends Connection {

    public Connection getConnectionWrapper();

    public Boolean isXaConnection();

    public PreparedStatement prepareStatement(String query, boolean isFileToClose) throws SQLException;

    public PreparedStatement prepareStatement(String query, TableType type) throws SQLException;

    public PreparedStatement prepareStatement(String query) throws SQLException;

    public boolean isExternalConnection();

    public void setExternalConnection(boolean isExternalConnection);

    public boolean isContainerManagedConnection();

    public boolean isTransactionStarted();

    public void setTransactionStarted(boolean transactionStarted) throws SQLException;

    public void setTransactionStarted(boolean transactionStarted, UserTransaction tx) throws SQLException;

    public Charset getCharset();

    public CharsetEncoder getEncoder();

    public JDBCSpecific getDbSpecific();

    public String getURL();

    /**
     * JDBCDriverFactory.getConnectionDS calls this straight after building a datasource-backed
     * connection and ignores the returned Connection.
     */
    public Connection getManagedConnection(UserTransaction tx) throws SQLException;

    public T24JDBCConnection getConnection(String schema);

    public boolean isConnValid();

    public String getDatabaseSessionId();

    public void setBatchUpdateMode(boolean batchUpdateMode);

    public boolean needImplicitRollback();

    public boolean isNonSQLDB();
    
    public MongoClient getMongoclient();

    public MongoDatabase getMongoDatabase();
    
    ClientSession getClientSession();
}

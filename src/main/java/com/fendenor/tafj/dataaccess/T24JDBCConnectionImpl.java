/*
 * Wraps one database connection behind the T24JDBCConnection interface: either a JDBC Connection
 * or a MongoDB client with its session. One constructor takes a connection or client that is
 * already open. The other takes a JNDI DataSource name; getManagedConnection later looks that name
 * up, opens the connection and parses its URL into database and schema names. Most JDBC methods
 * first reopen an external connection that reports closed, then delegate to connWrapper. Commit,
 * rollback and autocommit handling depend on three pieces of shared state: the container-managed
 * flag, the stored UserTransaction and its status, and the NoSQL flag fixed at construction.
 */
package com.fendenor.tafj.dataaccess;

import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyAppserver;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.SessionExpirationException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.jms.JMSUtilities;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * The deprecation suppression covers the new Boolean(...) calls that set xaConnection.
 */
@SuppressWarnings("deprecation")
public class T24JDBCConnectionImpl implements T24JDBCConnection {

    /**
     * This is the JDBC connection that every delegating method uses. It is replaced whenever an
     * external connection is found closed and reopened through getManagedConnection, so a
     * reference taken earlier can point to the old, closed connection.
     */
    private Connection connWrapper = null;

    /**
     * JNDI name that getManagedConnection looks up. switchTenantDS may overwrite it with the
     * tenant's name, and later lookups then use the new name.
     */
    private String dsName = null;

    /**
     * The first constructor sets this to false. With the DataSource constructor it stays null
     * until getManagedConnection sets it: true for an XADataSource, false for a plain DataSource.
     */
    private Boolean xaConnection = null;

    /**
     * When true, most JDBC methods replace a closed connWrapper through getManagedConnection
     * before using it. Only the DataSource constructor sets it.
     */
    private boolean externalConnection = false;

    /**
     * When true, commit, rollback, savepoints and setAutoCommit skip their JDBC work and leave the
     * transaction to the application server.
     */
    protected boolean isContainerManagedConnection = false;

    protected boolean isReadOnlyConnection = false;

    /**
     * Driven by setTransactionStarted. isTransactionStarted can still report true while this is
     * false, depending on the inference property.
     */
    private boolean transactionStarted = false;

    private final Charset charset = Charset.forName("UTF-8");

    /**
     * One encoder per connection, built from the UTF-8 charset. A CharsetEncoder keeps internal
     * state, so every user of this connection shares that state.
     */
    private final CharsetEncoder encoder = charset.newEncoder();

    /**
     * The first constructor resolves this at once. The DataSource path fills it on the first
     * getManagedConnection call and keeps it afterwards.
     */
    private JDBCSpecific dbSpecific = null;

    /**
     * Created on the first lookup and reused for every later DataSource lookup on this instance.
     */
    private InitialContext ic = null;

    /**
     * Cached DataSource. It is looked up again only when it is null or when the tenant name
     * changes, and it may be replaced by a monitoring proxy.
     */
    private DataSource ds = null;

    /**
     * parseDBName reads this to set dbName and schemaName, and toString returns it. With the
     * DataSource constructor it stays null until getManagedConnection reads it from the connection
     * metadata.
     */
    private String url = null;

    private String driver = null;

    protected String userName = null;

    /**
     * Starts as the user name. parseDBName overwrites it when the URL carries a schema through a
     * currentSchema= suffix or a schema= parameter.
     */
    protected String schemaName = null;

    protected String dbName = null;

    /**
     * Stored only by getManagedConnection when it is given a non-null transaction. Once set,
     * commit, rollback and setAutoCommit decide from its status instead of acting on the JDBC
     * connection directly.
     */
    private UserTransaction userTX = null;

    final static Logger logger = LoggerFactory.getLogger("DATABASE");

    /**
     * Used by rollback to test app-server mode and passed to the JDBCSpecific lookup.
     */
    final jSession _session;

    /**
     * Number of start calls minus end calls. It is reset to zero when a started transaction ends
     * or when an end call would drive it below zero.
     */
    private int transactionCounter = 0;

    private String dbLink = null;

    /**
     * Seconds passed to Connection.isValid by isConnValid. Zero is the default, and also the
     * fallback for an unparsable property; under the JDBC contract it means no timeout.
     */
    private int timeout = 0;

    private String databaseSessionId = null;

    /**
     * Read once per instance from system properties, default false. getManagedConnection tests it
     * before anything else.
     */
    private boolean osgiMode = TAFJSystem.getInstance().getProperty("temn.tafj.osgi.mode", false);

    /**
     * Default true. When on, a container-managed connection always counts as inside a transaction,
     * and setTransactionStarted ignores calls on it.
     */
    private boolean inferTransactionStartedFromContainerMode = TAFJSystem.getInstance().getProperty("temn.tafj.transaction.started.container.mode", true);

    /**
     * While true, prepareStatement(String) returns one shared statement; see setBatchUpdateMode.
     */
    private boolean batchUpdateMode = false;

    /**
     * The single statement reused in batch mode. The first prepareStatement(String) call creates
     * it, and setBatchUpdateMode(false) closes it.
     */
    private T24WrappedPreparedStatement batchWritePreparedStatement = null;    

    /**
     * Refreshed from dbSpecific each time getManagedConnection opens a connection. It stays false
     * for the first constructor.
     */
    private boolean needImplicitRollback = false; 
    
    /**
     * switchTenantDS uses this to choose the tenant's DataSource name; READ_ONLY connections never
     * switch. Null for the first constructor.
     */
    private ConnectionType connectionType = null;
    /**
     * Static three-state flag shared by all instances. Null means undecided, true means keep
     * trying to wrap DataSources in the monitoring proxy, and false stops every later attempt.
     */
    private static Boolean jdbcWrapperLoading;
           
    // NoSQL DB (MongoDB) state
    private Object mongoclient = null;
    /**
     * Held as Object and cast in the getters. Set only when a client is passed to the first
     * constructor.
     */
    private Object mongoDatabase = null;
    /**
     * Set once at construction when a client is given and never cleared. After close(), the
     * instance still reports itself as NoSQL.
     */
    private boolean bNonSQLDB = false;   
    /**
     * Session opened by startSession in the constructor. In NoSQL mode its transactions back
     * commit, rollback and setTransactionStarted.
     */
    private Object clientSession = null;

    /**
     * Physical XA connection behind connWrapper. It is kept so it can be closed together with the
     * logical connection, and it is closed before a new one is taken.
     */
    private XAConnection xaPhysicalConnection = null;
    
  /**
   * Creates a connection on an existing JDBC connection or MongoDB client.
   */
  public T24JDBCConnectionImpl(jSession session, String driver, Connection connWrapper, String url, String userName, Object mongoclient)
  {
    logger.debug("Instantiate T24JDBCConnection with driver : " + driver + " wrapper : " + connWrapper);
    logger.debug("\t url : " + url);
    this._session = session;
    this.connWrapper = connWrapper;
    this.url = url;
    this.driver = driver;
    this.mongoclient = mongoclient;
    this.xaConnection = new Boolean(false);
    // Resolved from the URL and driver passed in. A null result is only logged here.
    this.dbSpecific = JDBCSpecificFactory.INSTANCE.getJDBCSpecific(session, url, driver);
    
    if(this.dbSpecific == null)
    {
        logger.error("dbSpecific is null");
    }

    this.userName = userName;
    // Order matters: schemaName defaults to the user name first, then parseDBName may replace it
    // from the URL. parseDBName throws RuntimeException for an unrecognized URL, which aborts
    // construction.
    this.schemaName = this.userName; // schema defaults to the user name
    parseDBName(this.url);

    if(this.mongoclient != null)
    {
    	// Get Database
    	this.mongoDatabase = ((MongoClient)this.mongoclient).getDatabase(this.dbName);
    	// Start client Session
    	this.clientSession = ((MongoClient)this.mongoclient).startSession();
    	
    	this.bNonSQLDB = true;
    }
    try
    {
      // A missing property yields "0". A non-numeric value throws NumberFormatException, which is
      // swallowed, so timeout stays 0.
      this.timeout = Integer.parseInt(TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.conn.validity.timeout", "0"));
    }
    catch (Exception e)
    {
      // use default value
    }
  }
  /**
   * Builds a connection with no JDBC connection yet: connWrapper, url, userName and dbSpecific
   * stay null until getManagedConnection runs. A null dsName or connectionType throws
   * NullPointerException immediately.
   */
  public T24JDBCConnectionImpl(jSession session, String dsName, boolean isContainerManagedConnection, ConnectionType connectionType)
  {
      Objects.requireNonNull(connectionType);
      Objects.requireNonNull(dsName);
      logger.debug("T24JDBCConnectionImpl - instantiate {} T24JDBCConnection for dsName {} containerManaged {}", new Object[] { connectionType.name(), dsName, Boolean.valueOf(isContainerManagedConnection) });
      
      this._session = session;
      this.dsName = dsName;
      this.isContainerManagedConnection = isContainerManagedConnection;
      this.connectionType = connectionType;
      // Marking the connection external makes later methods reopen connWrapper through
      // getManagedConnection when it reports closed.
      this.setExternalConnection(true);
      try
      {
        this.timeout = Integer.parseInt(TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.conn.validity.timeout", "0"));
      }
      catch (Exception e)
      {
        // use default value
      }
  }

  /**
   * Null outside batch mode, and also inside it before the first prepareStatement(String) call.
   */
  public T24WrappedPreparedStatement getBatchWritePreparedStatement()
  {
      return this.batchWritePreparedStatement;
  }

  /**
   * Chooses a parsing rule by the first group of substrings the URL contains, in this order:
   * "oracle"/"h2"/"postgresql", then "db2"/"sybase"/"mongodb", then "sqlserver", then "nuodb". Any
   * exception inside, including the unsupported-URL one, is rethrown as RuntimeException
   * "Unrecognized url". Because the test is a plain contains(), any part of the URL, such as a
   * host name, can select the branch.
   */
  private void parseDBName(String dbUrl)
  {
      try
      {
          if(dbUrl.contains("oracle") || dbUrl.contains("h2")
                  || dbUrl.contains("postgresql"))
          {
              // The descriptor form takes the name from the SERVICE_NAME entry through
              // Util.extractParameter.
              if(dbUrl.contains("(SERVICE_NAME"))
              {
                  dbName = Util.extractParameter(url, "(SERVICE_NAME", ')');
              }
              else
              {
                  // host:port:dbName
                  int lastInd = dbUrl.lastIndexOf("/");
                  // Some DB urls doesn't contain port => use jdbc:oracle:thin:@db (no : after db)
                  if (lastInd == -1) {
                      dbName = dbUrl.substring(dbUrl.lastIndexOf(":") + 1, dbUrl.length());
                  } else {
                      dbName = dbUrl.substring(lastInd + 1, dbUrl.length());
                  }
              }
              if(dbUrl.contains("postgresql"))
              {
                  int paramIndex = dbName.indexOf("?");
                  dbName = paramIndex == -1 ? dbName : dbName.substring(0, paramIndex);
              }
          }
          else if(dbUrl.contains("db2") || dbUrl.contains("sybase")
                  || dbUrl.contains("postgresql")|| dbUrl.contains("mongodb"))
          {
              // host:port:dbName
              int lastInd = dbUrl.lastIndexOf("/");
              // A URL with no slash throws here, and the catch below reports it as "Unrecognized
              // url".
              if (lastInd == -1)
              {
                  throw new Exception();
              }
              dbName = dbUrl.substring(lastInd + 1, dbUrl.length());

              // Strip out extra db connection parameters, if present
              int parmInd = dbName.indexOf(":");
              if (parmInd != -1)
              {
                  String tmpDbName = dbName.substring(0, parmInd);
                  // sample DB2: currentSchema=temn;
                  String schemaNameInUrl = dbName.substring(parmInd + 1 + "currentSchema=".length(),
		          dbName.length());
                  dbName = tmpDbName;
                  // Remove the extra ';'
                  if (schemaNameInUrl.endsWith(";"))
                  {
                      schemaName = schemaNameInUrl.substring(0, schemaNameInUrl.length() - 1);
                  }
                  else
                  {
                      schemaName = schemaNameInUrl;
                  }
              }
              parmInd = dbName.indexOf("?");
              if (parmInd != -1)
              {
                  dbName = dbName.substring(0, parmInd);
              }
          }
    
          else if(dbUrl.contains("sqlserver"))
          {
              // databaseName=dbName
              int lastInd = dbUrl.lastIndexOf("databaseName=");
              if (lastInd == -1)
              {
                  throw new Exception();
              }
              dbName = dbUrl.substring(lastInd + "databaseName=".length(), dbUrl.length());

              // Strip out extra db connection parameters, if present
              int parmInd = dbName.indexOf(";");
              if (parmInd != -1)
              {
                  dbName = dbName.substring(0, parmInd);
              }
          }
          else if(dbUrl.contains("nuodb"))
          {
              int lastInd = dbUrl.lastIndexOf("/");
              if (lastInd == -1) {
                  dbName = dbUrl.substring(dbUrl.lastIndexOf(":") + 1, dbUrl.lastIndexOf("?"));
              } else {
                  dbName = dbUrl.substring(lastInd + 1, dbUrl.lastIndexOf("?"));
              }

              lastInd = dbUrl.lastIndexOf("schema=");
              if (lastInd != -1)
              {
                  schemaName = dbUrl.substring(lastInd + "schema=".length(), dbUrl.length());

                  // schema="temn1"/schema=temn1
                  int parmInd = schemaName.indexOf(";");
                  if (parmInd != -1)
                  {
                      schemaName = schemaName.substring(0, parmInd);
                  }
              }
          }
          else
          {
              // This is thrown inside the try, so the catch below replaces it with the
              // "Unrecognized url" message.
              throw new RuntimeException("Unsuported url : '" + dbUrl + "'");
          }
      }
      catch (Exception e)
      {
          throw new RuntimeException("Unrecognized url : '" + dbUrl + "'");
      }
  }

  public String getUserName()
  {
    return userName;
  }

  public String getDbName()
  {
    return dbName;
  }

  public String getDsName()
  {
    return dsName;
  }

  public boolean isReadOnlyConnection()
  {
    return isReadOnlyConnection;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getDbSpecific()
   */
  @Override
  public JDBCSpecific getDbSpecific()
  {
    return dbSpecific;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getCharset()
   */
  @Override
  public Charset getCharset()
  {
    return charset;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getEncoder()
   */
  @Override
  public CharsetEncoder getEncoder()
  {
    return encoder;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#isTransactionStarted()
   */
  @Override
  public boolean isTransactionStarted()
  {
    // With inference on (the default), a container-managed connection always reports true.
    // Otherwise only the flag counts.
    if (! inferTransactionStartedFromContainerMode)
    {
        return this.transactionStarted;
    }
    return this.isContainerManagedConnection || this.transactionStarted;
  }
  
  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#isConnValid()
   */
  @Override
  public boolean isConnValid(){
    // In NoSQL mode the result is true while the client is held and false after close() nulls it.
    // For JDBC it comes from Connection.isValid with the configured timeout; an SQLException is
    // logged and gives false.
    boolean result = false;
    try
    {
      if(isNonSQLDB())
      {
    	  return (this.mongoclient != null)? true:false;    	  
      }
      else
      {
    	  result = connWrapper.isValid(this.timeout);
      }
    }
    catch (SQLException e)
    {
      logger.warn("Connection invalid", e);
    }
    return result;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setTransactionStarted(boolean)
   */
  @Override
  public void setTransactionStarted(boolean transactionStarted) throws SQLException
  {
      // No UserTransaction is passed, so the XA status check at the end of the two-argument method
      // is skipped.
      setTransactionStarted(transactionStarted, null);
  }
  
  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setTransactionStarted(boolean, javax.transaction.UserTransaction)
   */
  @Override
  public void setTransactionStarted(boolean transactionStarted, UserTransaction userTX) throws SQLException
  {
      // Under inference, container-managed connections return before anything changes: the flag,
      // the counter and any Mongo transaction are left untouched.
      if(this.inferTransactionStartedFromContainerMode && this.isContainerManagedConnection)
      {
          logger.debug("setTransactionStarted ignored CMT transaction");
          return;
      }
      logger.debug("set transactionStarted to " + transactionStarted + " for " + this);
      // Trace: a start on an idle connection sets counter 1 and flag true. A second start raises
      // the counter to 2, then throws DatabaseRuntimeException with the flag still true. An end on
      // a started transaction resets the counter to 0 and clears the flag. An end with nothing
      // started drops the counter to -1, resets it to 0 and only logs a warning.
      if (transactionStarted)
      {
    	  if(this.isNonSQLDB())
    	  {
    		  // Start Mongodb Transaction
    		  getClientSession().startTransaction();
    	  }
          transactionCounter++;
          if(this.transactionStarted)
          {
              throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_TRANSTART,
                      new Object[] { "TRANSTART call a second time without a TRANSEND or TRANSABORT before." });
          }
          this.transactionStarted = transactionStarted;
      }
      else
      {
          transactionCounter--;
          if(this.transactionStarted)
          {
              transactionCounter = 0;
              this.transactionStarted = transactionStarted;
          }
          else if (transactionCounter < 0)
          {
              transactionCounter = 0;
              try
              {
                  throw new SQLException(BasicErrors.ERROR_DATABASE_TRANSEND.toString()
                          + " : transaction counter < 0. TRANSABORT or TRANSEND call without TRANSSTART");
              }
              catch (SQLException e)
              {
                  logger.warn(BasicErrors.ERROR_DATABASE_TRANSEND.toString()
                          + " : transaction counter < 0. TRANSABORT or TRANSEND call without TRANSSTART", e);
              }
          }
      }
      try
      {
          // This check runs after the flag is updated. A supplied transaction whose status is
          // neither of the two accepted codes raises RuntimeException, and a SystemException from
          // getStatus is wrapped the same way.
          if (userTX == null)
          {
              logger.debug("Not in XA Transaction mode.");
          }
          else if (6 != userTX.getStatus() && 0 != userTX.getStatus())
          {
              String message = "Putting transactionStarted flag to : " + transactionStarted
                                  + ". XA Transaction in status : " + userTX.getStatus();
              logger.error(message + " Transaction Exception ?");
              throw new RuntimeException("Error : " + message);
          }
      }
      catch (SystemException e)
      {
          throw new RuntimeException("Error : " +  e.getMessage());
      }
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getConnectionWrapper()
   */
  @Override
  public Connection getConnectionWrapper()
  {
    // Returns whatever connWrapper is now. After a reopen this differs from an object returned
    // earlier.
    return connWrapper;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getHoldability()
   */
  @Override
  public int getHoldability() throws SQLException
  {
    return connWrapper.getHoldability();
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getTransactionIsolation()
   */
  @Override
  public int getTransactionIsolation() throws SQLException
  {
    return connWrapper.getTransactionIsolation();
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#clearWarnings()
   */
  @Override
  public void clearWarnings() throws SQLException
  {
    connWrapper.clearWarnings();
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#close()
   */
  @Override
  public void close() throws SQLException
  {
    // NoSQL path: aborts any active transaction, then closes the session and client and nulls both
    // fields. JDBC path: rolls back first, so uncommitted work is discarded rather than committed.
    // Errors in either path are logged, not thrown.
    try
    {
    	if(isNonSQLDB())
    	{   
    		// Abort any active transaction before closing the session
    		if(getClientSession().hasActiveTransaction())
    		{
    			getClientSession().abortTransaction();
    		}
    		getClientSession().close();
    		getMongoclient().close();
    		this.mongoclient = null;
    		this.clientSession = null;    		
    	}
    	else
    	{
    		this.rollback();
    	}
    }
    catch(Exception e)
    {
      logger.error("Error " + this.connWrapper, e);
    }
    finally
    {    	
    	// For JDBC, the finally closes connWrapper and then the XA physical connection, even if
    	// the first close throws. That SQLException still propagates to the caller.
    	if(!isNonSQLDB()) 
    	{
    		try
    		{
    			connWrapper.close();
    		}
    		finally
    		{
    			closeXAPhysicalConnection();
    		}
    	}
    }      
    logger.debug(this.connWrapper + " closed.");
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#commit()
   */
  @Override
  public void commit() throws SQLException
  {
	  // NoSQL commits only when the session holds an active transaction; otherwise the call does
	  // nothing.
	  if(isNonSQLDB())
	  {
	    	try
	    	{
	    		if(getClientSession().hasActiveTransaction())
	    		{
	    			getClientSession().commitTransaction();
	    		}	
	    	}
	    	catch (Exception e)
	    	{
	    		throw e;
	    	}	    	
	  }
	  else
	  {
		  // JDBC cases: container-managed does nothing. With no userTX, commit runs only when
		  // autocommit is off. An active XA transaction is left to commit later. With no XA
		  // transaction, commit runs when autocommit is off. Any other status only logs a warning.
		  // Errors reading the status are logged, not thrown.
		  if (!isContainerManagedConnection)
		  {
		      if (userTX == null)
		      {
		          if (!connWrapper.getAutoCommit())
		          {
		              connWrapper.commit();
		              logger.debug(connWrapper + " commit ");
		          }
		          else
		          {
		            logger.debug("Trying to commit a JDBC transaction with autocommit flag to true");
		          }
		      }
		      else
		      {
		    	try
		    	{
		            if (userTX.getStatus() == Status.STATUS_ACTIVE)
		            {
		              logger.debug(connWrapper + " will commit in XA mode at the end of the processing.");
		            }
		            else if (userTX.getStatus() == Status.STATUS_NO_TRANSACTION)
		            {
		              if (connWrapper.getAutoCommit())
		              {
		                logger.debug("Trying to commit transaction with JDBC Autocommit flag to true");
		              }
		              else
		              {                      
		                logger.info("Trying to commit a XA transaction not started. Commit the JDBC connection. SetAutocommit flag is " + connWrapper.getAutoCommit());
		                connWrapper.commit();
		              }
		            }
		            else
		            {
		              logger.warn("Trying to commit a XA transaction in status : " + userTX.getStatus());
		            }
		    	}
		    	catch(SecurityException e)
		    	{
		            logger.error("Trying to commit a XA transaction : Error : " + e.getMessage());
		    	}
		    	catch (IllegalStateException e) 
		    	{
		            logger.error("Trying to commit a XA transaction : Error : " + e.getMessage());
		    	}
		    	catch (SystemException e) 
		    	{
		            logger.error("Trying to commit a XA transaction : Error : " + e.getMessage());
		    	}
		      }
		  }
		  else
		  {
		    logger.debug(connWrapper + " commit is not done because connection managed by AppServer Container");
		  }
	  }	  
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#rollback()
   */
  @Override
  public void rollback() throws SQLException
  {
	  // NoSQL aborts only an active transaction; otherwise the call does nothing.
	  if(isNonSQLDB())
	  {
	    	if(getClientSession().hasActiveTransaction())
	    	{
	    		 getClientSession().abortTransaction();
	    	}
	  }
	  else
	  {
	      // In app-server mode, the container and XA rules apply, and a closed external connection
	      // is reopened first. Outside that mode, a closed connection is skipped, and an open one
	      // rolls back only when autocommit is off.
	      if (_session.isAppserverMode())
	      {
	        if (!isContainerManagedConnection)
	        {
	            // Reopen closed connection
	            if(externalConnection && connWrapper.isClosed()) {
	              // Reopening passes the stored transaction, which getManagedConnection stores
	              // again, so later calls still see it.
	              connWrapper = getManagedConnection(this.userTX);
	            }
	            if(userTX == null)
	            {
	                if (! connWrapper.getAutoCommit())
	                {
	                    connWrapper.rollback();
	                    logger.debug(connWrapper + " rollback ");
	                }
	                else
	                {
	                    logger.debug("Rollback is ignored on a JDBC transaction as autocommit is true");
	                }
	            }
	            else
	                {
	    				try
	    				{
	    					// An active XA transaction is left to roll back later. With no XA
	    					// transaction, the JDBC connection rolls back if autocommit is off.
	    					// Any other status is logged as an error.
	    					if (Status.STATUS_ACTIVE == userTX.getStatus())
			                {
			                    logger.debug("XA Transaction will be rollback at the end of processing");
			                }
			                else if (userTX.getStatus() == Status.STATUS_NO_TRANSACTION)
			                {
			                    if (connWrapper.getAutoCommit()) {
			                        logger.debug("Trying to rollback transaction with JDBC Autocommit flag to true");
			                    }
			                    else
			                    {
			                        logger.info("Trying to rollback a XA transaction not started. rollback the JDBC connection. SetAutocommit flag is " + connWrapper.getAutoCommit());
			                        connWrapper.rollback();
			                    }
			                }
	    					else
			                {
			                    logger.error("Trying to rollback a XA transaction in status : " + userTX.getStatus());
			                }
			            }
	    				catch(IllegalStateException e)
	    				{
	    				    logger.error("Trying to rollback a XA transaction : ERROR : " + e.getMessage());
	    				}
	    				catch(SecurityException e)
	    				{
	    				    logger.error("Trying to rollback a XA transaction : ERROR : " + e.getMessage());
	    				}
	    				catch(SystemException e)
	    				{
	    				    logger.error("Trying to rollback a XA transaction : ERROR : " + e.getMessage());
	    				}
	                }
	        }
	        else
	        {
	          logger.debug(connWrapper + " rollback is not done because connection managed by AppServer Container");
	        }
	      }
	      else
	      {
	          if (!connWrapper.isClosed())
	          {
	            if (!connWrapper.getAutoCommit())
	            {
	              connWrapper.rollback();
	              logger.debug(connWrapper + " rollback ");
	            }
	            else
	            {
	              logger.debug("Rollback is ignored on a JDBC transaction as autocommit is true");
	            }
	          }
	      }
	  }  
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getAutoCommit()
   */
  @Override
  public boolean getAutoCommit() throws SQLException
  {
	  // Always true for a non SQL DB
	  if(isNonSQLDB())
	  {
		// Reports true without touching connWrapper; setAutoCommit likewise ignores requests in
		// NoSQL mode.
		return true;  
	  }
	  else
	  {
		  return this.connWrapper.getAutoCommit();
	  }    
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#isClosed()
   */
  @Override
  public boolean isClosed() throws SQLException
  {	  
	  if(isNonSQLDB())
	  {
		  // A NoSQL connection reports open even after close() has released its client and
		  // session.
		  return false;
	  }
	  else
	  {
		  return this.connWrapper.isClosed();
	  }
	  
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#isReadOnly()
   */
  @Override
  public boolean isReadOnly() throws SQLException
  {
    return connWrapper.isReadOnly();
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setHoldability(int)
   */
  @Override
  public void setHoldability(int holdability) throws SQLException
  {
    connWrapper.setHoldability(holdability);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setTransactionIsolation(int)
   */
  @Override
  public void setTransactionIsolation(int level) throws SQLException
  {
    connWrapper.setTransactionIsolation(level);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setAutoCommit(boolean)
   */
  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException
  {
	  // These guards run first, so the flag changes only on self-managed JDBC connections.
	  if(isNonSQLDB())
	  {
		return;  
	  }
	  
	  // Not change the autocommit flag when the connection is managed by a container
	  if (isContainerManagedConnection)
	  {
		  return;
	  }
	  
	  if(this.userTX == null)
	  {
		// Reopen closed connection
		if(externalConnection && connWrapper.isClosed()) {
		  connWrapper = getManagedConnection(this.userTX);
		}
		// Without XA the request applies directly, after a closed external connection has been
		// reopened.
		connWrapper.setAutoCommit(autoCommit);
	    logger.debug(connWrapper + " setAutoCommit to " + autoCommit);
	  }
	  else
	  {
	    try
	    {
	      // With XA, true is applied only when the transaction is not active. False is skipped
	      // when the transaction is rolled back, applied when it is not active, and left alone
	      // when it is active. If reading the status throws SystemException, it is logged at debug
	      // level and the flag stays unchanged.
	      if (autoCommit)
	      {
	        if (userTX.getStatus() != Status.STATUS_ACTIVE)
	        {
	          logger.warn("XA Transaction not started but just change the JDBC autocommit to true.");
	          connWrapper.setAutoCommit(autoCommit);
	        }
	        else
	        {
	          // Nothing to do.  
	          logger.debug("XA Transaction started. Status is: " + userTX.getStatus());
	        }
	      }
	      else if (userTX.getStatus() == Status.STATUS_ROLLEDBACK)
	      {
	        // Nothing to do.
	      }
	      else if (userTX.getStatus() != Status.STATUS_ACTIVE)
	      {
	        logger.warn("XA Transaction not started. JDBC setAutocommit set to " + autoCommit);
	        connWrapper.setAutoCommit(autoCommit);
	      }
	      else
	      {
	        logger.debug("XA Transaction active not change the JDBC setAutocommit flag. Status is: " + userTX.getStatus());
	      }
	    }
	    catch (SystemException e)
	    {
	      logger.debug(connWrapper + " setAutoCommit to " + autoCommit + ": ERROR:" + e.getMessage());
	    }
	  }    
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setReadOnly(boolean)
   */
  @Override
  public void setReadOnly(boolean readOnly) throws SQLException
  {
    connWrapper.setReadOnly(readOnly);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getCatalog()
   */
  @Override
  public String getCatalog() throws SQLException
  {
    return connWrapper.getCatalog();
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setCatalog(java.lang.String)
   */
  @Override
  public void setCatalog(String catalog) throws SQLException
  {
    connWrapper.setCatalog(catalog);
  }


  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getMetaData()
   */
  @Override
  public DatabaseMetaData getMetaData() throws SQLException
  {
    // Reopen closed connection
    if(externalConnection && connWrapper.isClosed()) {
         connWrapper = getManagedConnection(this.userTX);
    }
    // Metadata is read from the reopened connection when the old one had closed.
    return connWrapper.getMetaData();
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getWarnings()
   */
  @Override
  public SQLWarning getWarnings() throws SQLException
  {
    return connWrapper.getWarnings();
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setSavepoint()
   */
  @Override
  public Savepoint setSavepoint() throws SQLException
  {
    // Container-managed connections reject savepoint creation with SQLException, whereas
    // releaseSavepoint and rollback(Savepoint) only log and return.
    if (!isContainerManagedConnection)
    {
      return connWrapper.setSavepoint();
    }
    throw new SQLException("Connection managed by the container.");
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#releaseSavepoint(java.sql.Savepoint)
   */
  @Override
  public void releaseSavepoint(Savepoint savepoint) throws SQLException
  {
    if (!isContainerManagedConnection)
    {
        // Reopen closed connection
        if(externalConnection && connWrapper.isClosed()) {
            connWrapper = getManagedConnection(this.userTX);
        }
        connWrapper.releaseSavepoint(savepoint);
    }
    else
    {
      logger.debug(connWrapper + " releaseSavepoint not executed because connection is AppServer container managed");
    }
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#rollback(java.sql.Savepoint)
   */
  @Override
  public void rollback(Savepoint savepoint) throws SQLException
  {
      if (!isContainerManagedConnection)
      {
          // Reopen closed connection
          if(externalConnection && connWrapper.isClosed()) {
              connWrapper = getManagedConnection(this.userTX);
          }          
          // Same status rules as rollback(): without XA the savepoint rollback runs directly; with
          // XA it runs only when no XA transaction exists and autocommit is off.
          if(this.userTX == null)
          {
              connWrapper.rollback(savepoint);
          }
          else
          {
              try
              {
                  if (Status.STATUS_ACTIVE == this.userTX.getStatus())
                  {
                      logger.debug("XA Transaction will be rollback at the end of processing");
                  }
                  else if (this.userTX.getStatus() == Status.STATUS_NO_TRANSACTION)
                  {
                      if (connWrapper.getAutoCommit())
                      {
                          logger.error("Trying to rollback transaction with JDBC Autocommit flag to true");
                      }
                      else
                      {
                          logger.warn("Trying to rollback a XA transaction not started. rollback the JDBC connection. SetAutocommit flag is " + connWrapper.getAutoCommit());
                          connWrapper.rollback(savepoint);
                      }
                  }
                  else
                  {
                      logger.error("Trying to rollback a XA transaction in status : " + this.userTX.getStatus());
                  }
              }
              catch(IllegalStateException e)
              {
                  logger.error("Trying to rollback a XA transaction: ERROR : " + e.getMessage());
              }
              catch(SecurityException e)
              {
                  logger.error("Trying to rollback a XA transaction: ERROR : " + e.getMessage());
              }
              catch(SystemException e)
              {
                  logger.error("Trying to rollback a XA transaction: ERROR : " + e.getMessage());
              }
          }
          // Logged on every non-container path, including those where no rollback happened.
          logger.debug(connWrapper + " rollback savepoint " + savepoint);
      }
      else
      {
          logger.debug(connWrapper + " rollback not executed because connection is AppServer container managed");
      }
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#createStatement()
   */
  @Override
  public Statement createStatement() throws SQLException
  {
    // Reopen closed connection
    if(externalConnection && connWrapper.isClosed()) {
        // Only an external connection that reports closed is replaced. The new one is stored in
        // connWrapper, so later calls use it too.
        connWrapper = getManagedConnection(this.userTX);
    }    
    return connWrapper.createStatement();
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#createStatement(int, int)
   */
  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
  {
    // Reopen closed connection
    if(externalConnection && connWrapper.isClosed()) {
        connWrapper = getManagedConnection(this.userTX);
    }       
    return connWrapper.createStatement(resultSetType, resultSetConcurrency);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#createStatement(int, int, int)
   */
  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    // Reopen closed connection
    if(externalConnection && connWrapper.isClosed()) {
        connWrapper = getManagedConnection(this.userTX);
    }       
    return connWrapper.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getTypeMap()
   */
  @Override
  public Map getTypeMap() throws SQLException
  {
    return connWrapper.getTypeMap();
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#nativeSQL(java.lang.String)
   */
  @Override
  public String nativeSQL(String sql) throws SQLException
  {
    // Reopen closed connection
    if(externalConnection && connWrapper.isClosed()) {
        connWrapper = getManagedConnection(this.userTX);
    }       
    return connWrapper.nativeSQL(sql);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#prepareCall(java.lang.String)
   */
  @Override
  public CallableStatement prepareCall(String sql) throws SQLException
  {
    // Reopen closed connection
    if(externalConnection && connWrapper.isClosed()) {
        connWrapper = getManagedConnection(this.userTX);
    }       
    return connWrapper.prepareCall(sql);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#prepareCall(java.lang.String, int, int)
   */
  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    // Reopen closed connection
    if(externalConnection && connWrapper.isClosed()) {
        connWrapper = getManagedConnection(this.userTX);
    }       
    return connWrapper.prepareCall(sql, resultSetType, resultSetConcurrency);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#prepareCall(java.lang.String, int, int, int)
   */
  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    // Reopen closed connection
    if(externalConnection && connWrapper.isClosed()) {
        connWrapper = getManagedConnection(this.userTX);
    }       
    return connWrapper.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#prepareStatement(java.lang.String, boolean)
   */
  @Override
  public PreparedStatement prepareStatement(String sql, boolean standard) throws SQLException
  {
      // Standard statements go through prepareStatement(String), so they follow batch reuse and
      // are forward-only and read-only. Non-standard ones wrap a statement with default options
      // and never reuse the batch statement.
      if (standard)
      {
        return prepareStatement(sql);
      }
      else
      {
          // Reopen closed connection
          if(externalConnection && connWrapper.isClosed()) {
              connWrapper = getManagedConnection(this.userTX);
          }
          return new T24WrappedPreparedStatement(connWrapper.prepareStatement(sql), true);    
      }
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#prepareStatement(java.lang.String, TableType)
   */
  @Override
  public PreparedStatement prepareStatement(String sql, TableType type) throws SQLException
  {
      // Reopen closed connection
      if(externalConnection && connWrapper.isClosed()) {
          connWrapper = getManagedConnection(this.userTX);
      }
      // The TableType argument is not used, and prepareStatement(String) repeats the reopen check.
      return prepareStatement(sql);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#prepareStatement(java.lang.String)
   */
  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    T24WrappedPreparedStatement statement = null;
	try {
	    // Reopen closed connection
	    if (externalConnection && connWrapper.isClosed()) {
	        connWrapper = getManagedConnection(this.userTX);
	    }
	    // In batch mode, the first SQL text creates the shared statement, and every later call
	    // returns that same object whatever SQL it is given. For example, preparing "INSERT A" and
	    // then "INSERT B" hands out the INSERT A statement both times, until
	    // setBatchUpdateMode(false).
	    if (batchUpdateMode) {
	        if (batchWritePreparedStatement == null) {
	            batchWritePreparedStatement = new T24WrappedPreparedStatement(
	                    connWrapper.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
	                            ResultSet.CONCUR_READ_ONLY), false);
	        }
	        statement = batchWritePreparedStatement;
	    }
	    else {
	        statement = new T24WrappedPreparedStatement(
	                connWrapper.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY), true);
	    }
	} catch (SQLException e) {
		// A failure to prepare while the XA transaction is rolled back becomes
		// SessionExpirationException; otherwise the SQLException is rethrown. If reading the
		// status fails, the error is logged and null is returned.
		try {
			if(userTX != null && userTX.getStatus() == Status.STATUS_ROLLEDBACK) {
				throw new SessionExpirationException(BasicErrors.SESSIONEXPIRATION,  new Object[]{""});
			}
			throw e;
		} catch (SystemException ee) {
			logger.error("T24WrappedPreparedStatement error getting UserTransaction status", ee);
		}
	}
	return statement;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#prepareStatement(java.lang.String, int)
   */
  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
  {
      // Reopen closed connection
      if(externalConnection && connWrapper.isClosed()) {
          connWrapper = getManagedConnection(this.userTX);
      }       
      // These option overloads wrap a fresh statement on each call and never touch the batch
      // statement.
      return new T24WrappedPreparedStatement(connWrapper.prepareStatement(sql, autoGeneratedKeys), true);    
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#prepareStatement(java.lang.String, int, int)
   */
  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
      // Reopen closed connection
      if(externalConnection && connWrapper.isClosed()) {
          connWrapper = getManagedConnection(this.userTX);
      }       
      return new T24WrappedPreparedStatement(connWrapper.prepareStatement(sql, resultSetType, resultSetConcurrency), true);    
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#prepareStatement(java.lang.String, int, int, int)
   */
  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
      // Reopen closed connection
      if(externalConnection && connWrapper.isClosed()) {
          connWrapper = getManagedConnection(this.userTX);
      }

      return new T24WrappedPreparedStatement(connWrapper.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability), true);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#prepareStatement(java.lang.String, int[])
   */
  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
  {
      // Reopen closed connection
      if(externalConnection && connWrapper.isClosed()) {
          connWrapper = getManagedConnection(this.userTX);
      }       
      return new T24WrappedPreparedStatement(connWrapper.prepareStatement(sql, columnIndexes), true);    
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setSavepoint(java.lang.String)
   */
  @Override
  public Savepoint setSavepoint(String name) throws SQLException
  {
    return connWrapper.setSavepoint(name);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#prepareStatement(java.lang.String, java.lang.String[])
   */
  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
  {
      // Reopen closed connection
      if(externalConnection && connWrapper.isClosed()) {
          connWrapper = getManagedConnection(this.userTX);
      }       

      // Unlike the other overloads, this returns the driver's statement without the
      // T24WrappedPreparedStatement wrapper.
      return connWrapper.prepareStatement(sql, columnNames);
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#isXaConnection()
   */
  @Override
  public Boolean isXaConnection()
  {
    // Boxed value that is null for the DataSource constructor until getManagedConnection runs;
    // unboxing it before then throws NullPointerException.
    return xaConnection;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#createArrayOf(java.lang.String, java.lang.Object[])
   */
  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#createBlob()
   */
  @Override
  public Blob createBlob() throws SQLException
  {
    return connWrapper.createBlob();
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#createClob()
   */
  @Override
  public Clob createClob() throws SQLException
  {
    return connWrapper.createClob();
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#createStruct(java.lang.String, java.lang.Object[])
   */
  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getClientInfo()
   */
  @Override
  public Properties getClientInfo() throws SQLException
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getClientInfo(java.lang.String)
   */
  @Override
  public String getClientInfo(String name) throws SQLException
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#isValid(int)
   */
  @Override
  public boolean isValid(int timeoutSeconds) throws SQLException
  {
    // Unlike isConnValid, this uses the caller's timeout, has no NoSQL branch, and rethrows the
    // SQLException after logging it.
    boolean result = false;
    try
    {
      result = connWrapper.isValid(timeoutSeconds);
    }
    catch (SQLException e)
    {
      logger.warn("Connection invalid", e);
      throw e;
    }
    return result;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setClientInfo(java.util.Properties)
   */
  @Override
  public void setClientInfo(Properties properties) throws SQLClientInfoException
  {

  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setClientInfo(java.lang.String, java.lang.String)
   */
  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException
  {

  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setTypeMap(java.util.Map)
   */
  @Override
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException
  {

  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#isWrapperFor(java.lang.Class)
   */
  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return false;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#unwrap(java.lang.Class)
   */
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#createNClob()
   */
  @Override
  public NClob createNClob() throws SQLException
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#createSQLXML()
   */
  @Override
  public SQLXML createSQLXML() throws SQLException
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#isExternalConnection()
   */
  @Override
  public boolean isExternalConnection()
  {
      return externalConnection;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setExternalConnection(boolean)
   */
  @Override
  public void setExternalConnection(boolean externalConnection)
  {
      this.externalConnection = externalConnection;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#isContainerManagedConnection()
   */
  @Override
  public boolean isContainerManagedConnection()
  {
      return isContainerManagedConnection;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getManagedConnection(javax.transaction.UserTransaction)
   */
  @Override
  public Connection getManagedConnection(UserTransaction userTX) throws SQLException
  {
    Connection connection = null;
    try
    {
      if(osgiMode && JMSUtilities.checkAppServer(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WEBLO))
      {
        if(connection == null)
        {
          throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[] { "DataSource name passed is null or empty." });
        }
      }
      else
      {
        // A lookup happens only when no DataSource is cached or the tenant name changed. Because
        // || short-circuits, switchTenantDS runs only once a DataSource is cached. A
        // NamingException becomes DatabaseRuntimeException, which the outer catch wraps again.
        if(this.ds == null || switchTenantDS())
        {
          logger.debug("T24JDBCConnectionImpl - lookup datasource : {}", new Object[] { this.dsName });
          try
          {
            if(ic == null)
              ic = new InitialContext();
            ds = (DataSource) ic.lookup(this.dsName);
          }
          catch(NamingException e)
          {
            throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[] { " Naming Exception with dsName: "
                    + this.dsName + " Exception: " + e.getMessage() });
          }
          
          // The monitoring proxy, when available, replaces the DataSource right after each fresh
          // lookup.
          createDataSourceProxyForMonitoring();
        }
        
        // Set to true before the type test; the plain-DataSource branch resets it to false.
        xaConnection = new Boolean(true);
        logger.debug("T24JDBCConnectionImpl - datasource found for {}", new Object[] { dsName });
        // The XA test comes first. An XADataSource yields the logical connection of a fresh
        // XAConnection, after the previous physical connection has been closed. Any other
        // DataSource hands out an ordinary connection.
        if(ds instanceof XADataSource)
        {
          logger.debug("T24JDBCConnectionImpl - get a XAConnection");
          closeXAPhysicalConnection();
          xaPhysicalConnection = ((XADataSource) ds).getXAConnection();
          connection = xaPhysicalConnection.getConnection();
        }
        else if (ds instanceof DataSource)
        {
          logger.debug("T24JDBCConnectionImpl - get a Connection");
          connection = ds.getConnection();
          this.xaConnection = false;
        }
        logger.info("T24JDBCConnectionImpl - using datasource: {}", new Object[] { dsName });
      }
    }
    catch (Exception e)
    {
      logger.error("T24JDBCConnectionImpl - Get connection error: " + e.getMessage(), e);
      // Every failure from lookup or connection opening is logged, then rethrown as
      // DatabaseRuntimeException carrying the cause.
      throw new DatabaseRuntimeException(BasicErrors.ERROR_DATABASE_CONNECTION, new Object[] { e });
    }
    // After opening, the URL, driver and user come from the metadata; schemaName resets to the
    // user and parseDBName may override it. An unrecognized URL throws RuntimeException here,
    // after connWrapper has already been replaced.
    connWrapper = connection;
    this.url = connWrapper.getMetaData().getURL();
    this.driver = connWrapper.getMetaData().getDriverName();
    logger.debug("T24JDBCConnectionImpl - URL being parsed : {}", new Object[] { this.url });
    this.userName = connWrapper.getMetaData().getUserName();
    this.schemaName = this.userName; // schema defaults to the user name
    parseDBName(this.url);
    logger.debug("T24JDBCConnectionImpl - UserName/SchemaName : {}/{}", new Object[] { this.userName, this.schemaName });
    
    // Self-managed connections get autocommit turned off. With an XA transaction, it is stored
    // first so setAutoCommit(false) takes its XA branch and leaves the flag alone while the
    // transaction is active. Without one, a transaction stored by an earlier call is kept and
    // still steers setAutoCommit.
    if (!this.isContainerManagedConnection)
    {
        if (userTX == null)
        {
            // not in XA mode
            setAutoCommit(false);
        }
        else
        {
            this.userTX = userTX;
            setAutoCommit(false);
        }
    }
    
    // Resolved only on the first open. Later opens reuse it, even after a tenant switch changes
    // the DataSource.
    if (this.dbSpecific == null)
    {
        this.dbSpecific = JDBCSpecificFactory.INSTANCE.getJDBCSpecific(this._session, this.url, this.driver);
    }
    
    // Refreshed for each connection opened here, so it always reflects the latest connWrapper.
    this.needImplicitRollback = this.dbSpecific.getImplicitRollback(this.connWrapper);
    return connection;
  }
  
  /**
   * Close errors are logged and the field is nulled regardless, so a second call does nothing.
   */
  private void closeXAPhysicalConnection()
  {
      if (xaPhysicalConnection != null)
      {
          try
          {
              xaPhysicalConnection.close();
          }
          catch (SQLException e)
          {
              logger.warn("Error closing XA connection", e);
          }
          xaPhysicalConnection = null;
      }
  }

  /**
   * Acts only in multitenant configuration and for connection types other than READ_ONLY. It
   * returns true and overwrites dsName when JDBCDriverFactory gives a non-null name that differs
   * from the current one. For example, a current name "jdbc/a" and a tenant name "jdbc/b" make
   * dsName "jdbc/b" and force a new lookup.
   */
  private boolean switchTenantDS()
  {
      if(TAFJConfigurationFactory.isMultitenant() && !ConnectionType.READ_ONLY.equals(connectionType))
      {
          String tafjDSName = JDBCDriverFactory.getDSName(connectionType);
          boolean switchDatasource ;
          logger.debug("T24JDBCConnectionImpl - multitenant mode - type {} - current ds name {} - tenant ds name {}", new Object[] { connectionType.name(), dsName, tafjDSName });
          switchDatasource = tafjDSName != null && ! tafjDSName.equals(dsName);
          if (switchDatasource)
          {
              logger.info("T24JDBCConnectionImpl - switching ds name from {} to {} ", new Object[] { dsName, tafjDSName });
              dsName = tafjDSName;
          }
          return switchDatasource;
      }
      return false;
  }

  private void createDataSourceProxyForMonitoring()
  {
	// The static flag lets this proceed while it is undecided or true. Once any instance sets it
	// to false, no instance tries again.
	if (jdbcWrapperLoading == null || jdbcWrapperLoading)
	{
		Class clazz = loadJdbcWrapper();
		if (clazz != null)
		{
			try
			{
				// Reflectively calls a static createDataSourceProxy(String, DataSource) and swaps
				// ds only for a non-null result. Any failure switches wrapping off for all
				// instances.
				Method method = clazz.getDeclaredMethod("createDataSourceProxy", new Class[] { String.class, DataSource.class});
				DataSource proxyDatasource = (DataSource) method.invoke(null, new Object[] { this.dsName, this.ds});
				if(proxyDatasource != null)
				{
					this.ds = proxyDatasource;
				}
			}
			catch (Exception e)
			{
				logger.warn("Data source rewrapping failed", new Object[] { e.getMessage() });
				jdbcWrapperLoading = false;
			}				    	 
		}
	}
  }
  
  /**
   * Sets the static flag to false when the monitoring property (default true) is off or the server
   * check fails, and to true before trying the context class loader. A missing class returns null
   * but leaves the flag true, so each new lookup retries the load.
   */
  private Class<?> loadJdbcWrapper()
  {
	if(TAFJSystem.getInstance().getProperty("temn.tafj.monitoring.create.proxy", true))
	{
		if(JMSUtilities.isWebsphere())
		{
			jdbcWrapperLoading = true;
			try
			{
				Class clazz = Thread.currentThread().getContextClassLoader().loadClass("com.fendenor.tafj.monitoring.jdbcwrapper.JdbcWrapper");
				logger.debug("createDataSourceProxyForMonitoring loadJdbcWrapper done");
				return clazz;
			}
			catch(ClassNotFoundException e)
			{
				logger.debug("createDataSourceProxyForMonitoring loadJdbcWrapper skipped com.fendenor.tafj.monitoring.jdbcwrapper.JdbcWrapper class not found", e);
				return null;
			}	
		}
		else
		{
			jdbcWrapperLoading = false;
			logger.debug("createDataSourceProxyForMonitoring loadJdbcWrapper skipped for this deployment type");
		}
	}
	else
	{
		jdbcWrapperLoading = false;
		logger.debug("createDataSourceProxyForMonitoring loadJdbcWrapper skipped through property {}", new Object[] { "temn.tafj.monitoring.create.proxy" });
	}
	return null;
  }
  
  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getURL()
   */
  @Override
  public String getURL()
  {
    return url;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setSchema(java.lang.String)
   */
  @Override
  public void setSchema(String schema) throws SQLException
  {

  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getSchema()
   */
  @Override
  public String getSchema()
  {
    // Returns schemaName as derived from the user name or URL when the connection was opened or
    // constructed.
    return schemaName;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#abort(java.util.concurrent.Executor)
   */
  @Override
  public void abort(Executor executor) throws SQLException
  {

  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setNetworkTimeout(java.util.concurrent.Executor, int)
   */
  @Override
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
  {

  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getNetworkTimeout()
   */
  @Override
  public int getNetworkTimeout() throws SQLException
  {
    return 0;
  }

  @Override
  public String toString()
  {
    // Returns the URL, which is null for the DataSource constructor until the first
    // getManagedConnection call.
    return this.url;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getConnection(java.lang.String)
   */
  @Override
  public T24JDBCConnection getConnection(String propertyBase)
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#getDatabaseSessionId()
   */
  @Override
  public String getDatabaseSessionId()
  {
      return databaseSessionId;
  }

  /**
   * Protected, so only subclasses and package code set it; getDatabaseSessionId returns null until
   * then.
   */
  protected void setDatabaseSessionId(String databaseSessionId)
  {        
      this.databaseSessionId = databaseSessionId;
  }

  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#setBatchUpdateMode(boolean)
   */
  @Override
  public void setBatchUpdateMode(boolean batchUpdateMode)
  {
    // Turning batch mode off closes the shared statement with close(true), ignores any
    // SQLException, and clears the field in every case, so the next batch creates a new statement.
    // Turning it on leaves an existing statement in place.
    this.batchUpdateMode = batchUpdateMode;
    if (!batchUpdateMode)
    {
        try
        {
            if (this.batchWritePreparedStatement != null)
            {
                this.batchWritePreparedStatement.close(true);
            }
        }
        catch (SQLException e)
        {
            // ignored
        }
        finally
        {
            this.batchWritePreparedStatement = null;
        }
    }
  }


  /* (non-Javadoc)
   * @see com.fendenor.tafj.dataaccess.T24JDBCConnection#needImplicitRollback()
   */
  
  @Override
  public boolean needImplicitRollback()
  {
      // Value taken from dbSpecific when the connection was last opened; false for the first
      // constructor.
      return this.needImplicitRollback;
  }
	
  public String getDbLink() {
	return dbLink;
  }

  public void setDbLink(String dbLink) {
	this.dbLink = dbLink;
  }
  
  @Override
  public MongoDatabase getMongoDatabase()
  {
	  // Null when no client was passed to the constructor.
	  return (MongoDatabase)this.mongoDatabase;
  }
  
  @Override
  public boolean isNonSQLDB()
  {	  
	 // Fixed at construction and never reset, even by close().
	 return this.bNonSQLDB;
  }
  @Override
  public MongoClient getMongoclient()
  {
	  return (MongoClient)this.mongoclient;
  }
  @Override
  public ClientSession getClientSession()
  {
	  // Null when no client was given, and also after close() has released the session.
	  return (ClientSession)this.clientSession;
  }
}

package com.fendenor.tafj.api.client;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.healthcheck.HealthCheckResponse;
import com.fendenor.tafj.common.jSession;

import java.sql.Connection;
import java.util.List;

import javax.transaction.UserTransaction;

/**
 * jBASE transaction management. More information can be found in jBASE
 * documentation.
 */
public interface TAFJRuntime {
  /**
   * Creates an instance of jSession object using local jBase environment
   * variables and jBase user/password from the environment
   *
   */
  public void init(String confSection) throws Exception;

  /**
   * Creates a new jSession with specified settings TAFJ configuration settings
   * are taken from the section specified jBASE settings are defined by the
   * parameters.
   */
  public void init(String confSection, String user, String password) throws Exception;

  /**
   * Init.
   *
   * @param appServerMode
   *          the app server mode
   * @param confSection
   *          the conf section
   */
  public void init(boolean appServerMode, String confSection) throws Exception;

  /**
   * setTenantId.
   *
   * @param tenantId
   *          the tenant id
   * @throws Exception
   *           the exception
   * 
   */
  public void setTenantId(String tenantId) throws Exception;

  /**
   * Is tenant RT initialized.
   *
   * @param tenantId
   *          the tenant id
   * @return true or false
   */
  public boolean isTenantInitialized(String tenantId);

  /**
   * Initializes the object using the specified session.
   * 
   * @param jSession
   *          the source jSession
   * @param cloneEnvVars
   *          set clone env vars from "session" jSession
   * 
   * @see jSession
   */
  public void init(jSession jSession, boolean cloneEnvVars) throws Exception;
  
  /**
   * Initializes the object using the specified session. 
   * This is specially targeted for alternate session where 
   * smaller context will be created
   * 
   * @param jSession
   *          the source jSession
   * 
   * @see jSession
   */
  public void initLight(jSession jSession) throws Exception;


  /**
   * Return the jSession's unique ID. Equivalent to jBASE's @USER.NO.
   * 
   * @return id
   */
  public int getUID();

  /**
   * Get jSession.
   *
   * @return jSession
   */
  public jSession getSession();

  /**
   * Destroys associated jSession and frees up the allocated resources.
   */
  @Deprecated
  public void destruct();

  /**
   * Performs runtime shutdown, - performs tenant shutdown and closes all
   * pending sessions- finalizes TAFJ services - closes all entity pools and
   * DB.
   */
  public void shutdown();

  /**
   * Supplies the transaction that JTA-managed begin, commit and rollback can use.
   */
  public void setUserTransaction(UserTransaction userTransaction);

  /**
   * Gets the tenant ids present in the runtime.
   *
   * @return the tenant ids
   */
  static List<String> getTenantIDs() {
    // Reads from the process-wide TAFJSystem singleton, not from this runtime, so any tenants in
    // the process are listed.
    return TAFJSystem.getInstance().getTenantIds();
  }

  /**
   * @return the tenant id
   */
  public String getTenantID();

  /**
   * Tenant validation.
   *
   * @param tenantId
   *          the tenant id
   * @return true, if successful
   */
  public boolean tenantValidation(String tenantId);

  /**
   * Gets Fendenor AMP Database Pooled Connection (transaction management is
   * provided by the server)
   *
   * @return Connection
   * @throws Exception
   *           the exception
   */
  public Connection getConnectionAPIDB() throws Exception;

  /**
   * Together with app server mode and transaction mode, this sets who controls transaction
   * boundaries; set these before the transaction calls.
   */
  public void setJta(boolean isJta);

  public void setAppServerMode(boolean appServerMode);

  public void setTransactionMode(String transactionMode);
  
  /**
   * Marks a transaction that spans several operations.
   */
  void setSuperTransaction(boolean superTransaction);
  
  public boolean isSuperTransaction();

  /**
   * Reads an item with specified file name from dir and stores the value in rec
   * with opt equals to nothing.
   * 
   * @param dir
   *          file name or file path
   * @param rec
   *          item to be read
   * @param lock
   *          lock
   * @return the record read
   * 
   * @throws Exception
   *           exception
   */
  public IRecordClient read(String dir, String rec, boolean lock) throws Exception;

  /**
   * Writes the list as the attributes of record rec in file dir; the returned int is a status.
   */
  public int write(String dir, String rec, List<String> bill) throws Exception;

  /**
   * Parameters are passed as loose objects; their types are set by the implementation.
   */
  public int readlist(Object item, Object item2count, Object item3) throws Exception;

  /**
   * Starts a transaction.
   */
  public void begin();

  /**
   * commit.
   */
  public void commit();

  /**
   * rollback.
   */
  public void rollback();

  /**
   * Executes the given command in jBASE.
   * 
   * @throws Exception
   *           the exception
   */
  public void execute(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7)
      throws Exception;

  /**
   * Runs a jBC program and discards the result; invokeJBC returns it as a jVarClient.
   */
  public void callJBC(String program, Object... args);

  public jVarClient invokeJBC(String program, Object... args);

  /**
   * Sets a property in the T24 context.
   * 
   * @param key
   *          The property key.
   * @param value
   *          The property value.
   */
  public void setProperty(String key, String value);

  /**
   * Gets a property from the T24 context. Example of usage: var property
   * session.getProperty("PropertyName");
   * 
   * @param key
   *          The property key.
   * @return The property value.
   */
  public String getProperty(String key);

  /**
   * Closes the database connection for the T24Connector.
   */
  public void closeConnection();

  /**
   * Closes the database connection for the T24Connector API.
   */
  public void closeAPIConnection();

  /**
   * Releases all locks from a jSession object.
   */
  public void releaseLocking();

  /**
   * Sets a time-out value.
   * 
   * @param timeOut
   *          The time-out interval, in milliseconds.
   */
  public void setTimeOut(long timeOut);

  /**
   * @return value of the defined STATE.SUBROUTINE environment variable.
   */
  public int getStateSubroutine();
  
  /**
   * @return the common value.
   */
  public jVarClient getCommon(String name, int size);

  /**
   * Sets the common value.
   */
  public void setCommon(String name, int size, Object value);
  
  /**
   * Reports runtime health; includeJEEHealthCheck also covers the application server side.
   */
  HealthCheckResponse healthCheck();
  HealthCheckResponse includeJEEHealthCheck();
  
  /**
   * Lets a pool check a runtime before handing it out again.
   */
  public boolean isValid();
  
  /**
   * When on, sessions left idle can be detected.
   */
  void setIdleSessionDetection(boolean idleDetection);
  
  boolean isIdleSessionDetection();
}

/*
 * Wraps a jRunTime and its jSession behind the client runtime API. An init overload sets up the
 * system configuration and the tenant, creates or adopts a session, and binds it to the runtime
 * before the other calls do real work. The program calls convert client arguments to jVar values
 * and bracket the runtime call with ejbStart/ejbEnd accounting and an optional expiry timer; on
 * timeout they shut the session down. Transaction, record read/write, property and common-variable
 * calls forward to the session or its database conductor. Most of these only log and return a
 * neutral value when no valid session is present. The session field is shared state that shutdown
 * clears.
 */
package com.fendenor.tafj.api.client.impl;

import com.fendenor.api.exceptions.T24CoreException;
import com.fendenor.api.exceptions.T24IllegalArgumentException;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.api.client.IRecordClient;
import com.fendenor.tafj.api.client.TAFJRuntime;
import com.fendenor.tafj.api.client.jVarClient;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.keys.AppserverTransactionMode;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyAppserver;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.SessionExpirationException;
import com.fendenor.tafj.common.exception.SessionKilledException;
import com.fendenor.tafj.common.executor.ExecutorServiceFactory;
import com.fendenor.tafj.common.healthcheck.HealthCheckResponse;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;
import com.fendenor.tafj.dataaccess.DataAccessExecutor;
import com.fendenor.tafj.healthcheck.impl.RunHealthChecks;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.EventType;
import com.fendenor.tafj.runtime.jRunTime;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.transaction.UserTransaction;

/**
 * 
 * TAFJ Runtime
 * 
 */
public class TAFJRuntimeImpl implements TAFJRuntime {

    /**
     * Shared by all instances; logs the API calls and their failures.
     */
    private static Logger logger = LoggerFactory.getLogger("API");
    /**
     * Separate category used only by healthCheck, so health results are logged apart from API
     * traffic.
     */
    private static Logger loggerHealthCheck = LoggerFactory.getLogger("HEALTHCHECK");
    /**
     * Null until a session-taking constructor, initLight or an init overload sets it, and set back
     * to null by shutdown. Most public methods test it through isValidSession before doing
     * anything.
     */
    protected jSession session = null;
    /**
     * Created by initRuntime. Program calls, EXECUTE, READLIST and RELEASE go through it, and
     * isValidRuntime and ejbStart/ejbEnd look at the session this runtime holds rather than the
     * field above.
     */
    private jRunTime runtime = null;
    /**
     * Set by setTransactionMode and read only when init(String[], String) builds a new jSession,
     * so it only matters if set before init. It stays null, and is logged as null, when never set.
     */
    private AppserverTransactionMode appServerTransactionMode = null;

    /** Call timeout in milliseconds; 0 disables the timer. */
    private long timeout = 0;

    /** Handle of the scheduled expiry task. */
    ScheduledFuture<?> timerHandle;

    /**
     * Leaves the instance without a session; an init overload must run before session-dependent
     * calls do more than log.
     */
    protected TAFJRuntimeImpl() {

        initRuntime(null);
    }

    /**
     * Binds the given session to a fresh runtime right away; a null session gives the same state
     * as the no-arg constructor.
     */
    protected TAFJRuntimeImpl(jSession session) {

        initRuntime(session);
    }

    /**
     * Always replaces the runtime with a new jRunTime. The session field and runtime.init are only
     * touched when a session is supplied, so a null argument keeps any earlier session field while
     * the new runtime holds none.
     */
    private void initRuntime(jSession session) {

        this.runtime = new jRunTime();
        if (session != null) {
            this.session = session;
            this.runtime.init(session, true);
        }

    }

    /**
     * Rebinds through initRuntime only, skipping system init, tenant handling and postInit.
     */
    public void initLight(jSession jsession) throws Exception {
    	initRuntime(jsession);
    }
    
    
    /* init with tenant id and super transaction flag, without configuration file */
    public void init(boolean superTransaction, final String tenantId) throws Exception {
        // The full tenant init always forces superTransaction to false, so the requested flag can
        // only be applied after it returns.
        init(tenantId);
        session.setSuperTransaction(superTransaction);
        logger.debug("TAFJRuntime - session id: {} - TenantID: {} - superTransaction: {}", getSessionId(), tenantId,
                superTransaction);
    }

    /**
     * Runs without a configuration file by passing an empty argument array; any failure is logged
     * and rethrown unchanged.
     */
    public void init(final String tenantId) throws Exception {

        logger.debug("Initializing TAFJRuntime ");
        try {
            init(new String[] {}, tenantId);
        } catch (Exception e) {
            logger.error("Exception during runtime initialization", e);
            throw e;
        }
        logger.debug("TAFJRuntime initialized - session id: {} - TenantID: {} - appServerTransactionMode: {}",
                getSessionId(), tenantId, appServerTransactionMode);
    }

    /* init with optional home directory, configuration file and tenant id */
    @Override
    public void init(final String home, final String configFile, final String tenantId) throws Exception {

        // Home and config file are published as system properties before TAFJSystem.init reads its
        // arguments; a null value leaves the existing property as it was.
        if (home != null) {
            TAFJSystem.getInstance().setProperty("tafj.home", home);
        }
        if (configFile != null) {
            TAFJSystem.getInstance().setProperty("temn.tafj.conf.file", configFile);
        }

        try {
            String[] args;
            // The config file is also passed as a -cf argument: configFile "x.properties" gives
            // args {"-cf", "x.properties"}, and with no file the array is empty.
            if (configFile != null) {
                args = new String[] { "-cf", configFile };
            } else {
                args = new String[] {};
            }
            init(args, tenantId);

        } catch (Exception e) {
            logger.error("Exception during runtime initialization", e);
            throw e;
        }
        // The log reports super transaction false because the private init always resets the flag,
        // and nothing in this overload sets it again.
        logger.debug(
                "TAFJRuntime initialized - session id: {} - TenantID: {} - appServerTransactionMode: {} - super transaction: false",
                getSessionId(), tenantId, appServerTransactionMode);
    }

    /**
     * Shared path for the tenant-based overloads, in this order: system init, tenant stored and
     * validated, session reused or created, runtime bound, postInit. Tenant validation runs
     * against the system initialised just before it.
     */
    private void init(String[] args, final String tenantId) throws Exception {

        TAFJSystem.init(args, "RUNTIME");
        TenantContext.setTenantId(tenantId);

        // Validation happens only in multitenant configurations. By the time it fails, the tenant
        // id is already stored in TenantContext, and the exception is thrown before any session is
        // created.
        if (TAFJConfigurationFactory.isMultitenant() && !TAFJSystem.getInstance().tenantValidation(TenantContext.getTenantId())) {
            String message = "Invalid tenant id: " + TenantContext.getTenantId();
            logger.error(message);
            throw new Exception(message);
        }

        // An existing session is reused only when isTenantInitialized confirms it is valid for
        // this tenant. Otherwise a new session is built with the current appServerTransactionMode,
        // so setTransactionMode has to run before this point to have any effect.
        if (session == null || !isTenantInitialized(tenantId)) {
            session = new jSession(appServerTransactionMode);
        }
        // Every init through this path starts outside a super transaction; callers that want one
        // set it afterwards.
        session.setSuperTransaction(false);
        runtime.init(session, true);
        // Must follow runtime.init, because it reads the application server mode from the bound
        // session.
        postInit();
    }

    /**
     * Adopts an externally created session without any tenant handling. superTransaction is held
     * at false during runtime.init and applied only after initialisation succeeds; if an exception
     * is thrown, the flag is never applied.
     */
    public void init(jSession session, boolean superTransaction) throws Exception {

        logger.debug("Initializing TAFJRuntime ");
        try {
            TAFJSystem.init(new String[] {}, "RUNTIME");
            this.session = session;
            session.setSuperTransaction(false);
            runtime.init(session, true);
            postInit();
        } catch (Exception e) {
            logger.error("Exception during runtime initialization", e);
            throw e;
        }
        logger.debug("TAFJRuntime initialized - session id: {} - appServerTransactionMode: {}", getSessionId(),
                appServerTransactionMode);
        session.setSuperTransaction(superTransaction);
        logger.debug("TAFJRuntime - session id: {} - superTransaction: {}", getSessionId(), superTransaction);

    }

    /**
     * return tenantId
     **/
    public String getTenantID() {
        // Reads TenantContext rather than any field of this instance, so it returns whatever
        // tenant was last stored there.
        return TenantContext.getTenantId();
    }

    /**
     * tenant validation
     **/
    public boolean tenantValidation(String tenantID) {
        return TAFJSystem.getInstance().tenantValidation(tenantID);
    }

    /**
     * set tenantId in the context
     **/
    @Override
    public void setTenantId(String tenantId) throws Exception {

        // In multitenant mode, a tenant that differs from the current one must pass validation
        // before it replaces the context value. The second test compares references, so an equal
        // string held in a different object is also validated, while the identical reference skips
        // validation.
        if (TAFJConfigurationFactory.isMultitenant()) {
            if ((TenantContext.getTenantId() != null && !TenantContext.getTenantId().equals(tenantId))
                    || TenantContext.getTenantId() != tenantId) {
                if (!TAFJSystem.getInstance().tenantValidation(tenantId)) {
                    String message = "Invalid tenant id: " + tenantId;
                    logger.error(message);
                    throw new Exception(message);
                }
                TenantContext.setTenantId(tenantId);
            }
        } else {
            // Single-tenant systems accept only null: setTenantId(null) returns quietly and
            // setTenantId("A") throws.
            if (tenantId != null) {
                String message = "The System is not a multitenant! TenantID have to be null";
                logger.error(message);
                throw new Exception(message);
            }
        }
    }

    @Override
    public Connection getConnectionAPIDB() throws Exception {

        // Returns the wrapper of the API connection, reached through the session's database
        // conductor.
        return this.session.getDB().getConductor().getConnectionAPI().getConnectionWrapper();

    }

    @Override
    public int getUID() {
        // Returns -1 for a missing or invalid session instead of throwing.
        if (isValidSession()) {
            return this.session.getSessionID();
        }
        logger.info("TAFJRuntime must be initialized prior getUID invocation");
        return -1;
    }

    @Override
    public void destruct() {

        // Same effect as shutdown.
        shutdown();
    }

    @Override
    public void shutdown() {

        if (isValidSession()) {
            logger.debug("Shutting down session id: {}", getSessionId());
            // The field is cleared after shutDown, so later calls fall into their "must be
            // initialized" branches and getSessionId reports -1.
            this.session.shutDown();
            this.session = null;
        } else {
            logger.info("TAFJRuntime must be initialized prior shutdown invocation");
        }

    }

    @Override
    public void callJBC(String program, Object... args) {
        // Runs before argument logging and conversion. It can throw SessionKilledException when
        // the session is shutting down, which happens before any timer is armed.
        ejbStart();
        if (logger.isDebugEnabled()) {
            logger.debug("Calling  JBC program: {} - session id: {}", program, getSessionId());
            for (Object arg : args) {
                // Each argument's toString is logged only at debug level.
                logger.debug("callJBC argument: {}", arg.toString());
            }
        }

        // Converts the arguments into a parallel array with the same order and length, one
        // JVarUtils.toJVar result per argument.
        Object[] jArgs = null;
        if (args != null) {
            jArgs = new Object[args.length];
        }
        int jIndex = 0;
        for (Object arg : args) {
            jArgs[jIndex] = JVarUtils.toJVar(arg);
            jIndex++;
        }

        // Armed only around the runtime call, so argument conversion does not count toward the
        // timeout.
        startTimer();
        try {
            this.runtime.CALL_AT(program, jArgs);
        } catch (SessionExpirationException e) {
            logger.error("Timeout occured during  call JBC: {} - session id: {}", program, getSessionId());
            shutdown();
            throw new com.fendenor.tafj.api.exception.SessionExpirationException(e);
        } catch (RuntimeException e) {
            // Any other runtime failure cancels the pending timer and closes the ejb bracket, then
            // propagates unchanged.
            resetTimeout();
            ejbEnd();
            throw e;
        }
        // On success the same order holds: the timer is cancelled before ejbEnd.
        resetTimeout();
        logger.debug("JBC program called successfully: {} - session id: {}", program, getSessionId());
        ejbEnd();

    }

    @Override
    public jVarClient invokeJBC(String program, Object... args) {

        // A session already marked expired yields null at once, with no ejbStart and no timer.
        if (session.isExpired()) {
            return null;
        }

        ejbStart();
        if (logger.isDebugEnabled()) {
            logger.debug("Calling  JBC program: {} - session id: {}", program, getSessionId());
            for (Object arg : args) {
                logger.debug("callJBC argument: {}", arg.toString());
            }
        }

        Object[] jArgs = null;
        if (args != null) {
            jArgs = new Object[args.length];
        }
        int jIndex = 0;
        for (Object arg : args) {
            String className = null;

            // The class type of a jVarMinimum is attached to its converted jVar through setObject.
            // Other argument types are converted without it.
            if (arg instanceof jVarMinimum) {
                className = ((jVarMinimum) arg).getClassType();
            }

            jVar jArg = JVarUtils.toJVar(arg);

            if (className != null) {
                jArg.setObject(className);
            }

            jArgs[jIndex] = jArg;
            jIndex++;
        }

        startTimer();
        jVarClient result = null;

        try {
            // The program may change the jArgs elements, and the loop below reads them back after
            // the call.
            jVar res = this.runtime.callItAPI(program, true, jArgs);

            // feed PassNoHave arguments to be updated with new value
            {
                // index runs in step with jArgs, so each jVarMinimum receives the value its own
                // jVar holds after the call. Other argument types are not updated.
                int index = 0;
                for (Object arg : args) {
                    if (arg instanceof jVarMinimum) {
                        ((jVarMinimum) arg).setValue(JVarUtils.toJVarMinimum(jArgs[index]));
                    }
                    index++;
                }
            }

            // Programs report errors through the TF.ErrorHandling common at subscript 0; a value
            // that converts to true means an error is pending.
            jVar errorVar = this.runtime.getSession().getCommon("TF.ErrorHandling", 0);
            if (errorVar != null && errorVar.toBoolean()) {
                String errMsg = errorVar.toString();
                // The common is cleared before throwing, so the same error is not raised again on
                // the next call.
                errorVar.set("");

                
                String EBException = "";
                String EBClass = "";
                // A message that splits on the field mark into exactly three parts is read as
                // code, class and text. For example, code FM T24IllegalArgumentException FM text
                // becomes T24IllegalArgumentException(text, code). Any other part count keeps the
                // whole message as the text, with empty code and class.
                String[] split = errMsg.split(ConstantsBasic.sFM);
                
                if (split.length == 3) {
                    errMsg = split[2];
                    EBClass = split[1];
                    EBException = split[0];
                }
                    
                // Only this exact class name selects T24IllegalArgumentException; every other
                // class, including empty, maps to T24CoreException.
                if ("T24IllegalArgumentException".equals(EBClass))
                {
                    throw new T24IllegalArgumentException(errMsg, EBException);
                } else {
                    throw new T24CoreException(errMsg, EBException);
                }
            }

            // Reached only when no error was flagged.
            result = jVarClientFactory.get(res);

        } catch (SessionExpirationException e) {
            logger.error("Timeout occured during  call JBC: {} - session id: {}", program, getSessionId());
            shutdown();
            throw new com.fendenor.tafj.api.exception.SessionExpirationException(e);
        } catch (RuntimeException e) {
            resetTimeout();
            ejbEnd();
            throw e;
        }
        // On success the timer is cancelled before ejbEnd, the same order as in callJBC.
        resetTimeout();
        logger.debug("JBC program called successfully: {}, - session id: {}", program, getSessionId());
        ejbEnd();
        return result;
    }

    @Override
    public void begin() {

        if (isValidSession()) {
            logger.debug("Starting transaction session id: {}", getSessionId());
            // begin, commit and rollback map to TRANSTART, TRANSEND and TRANSABORT on the session
            // database, all with null and zero arguments.
            this.session.getDB().TRANSTART(null, null, 0);
        } else {
            logger.info("TAFJRuntime must be initialized prior begin invocation");
        }
    }

    @Override
    public void commit() {

        if (isValidSession()) {
            logger.debug("Commiting transaction session id: {}", getSessionId());
            this.session.getDB().TRANSEND(null, 0);
        } else {
            logger.info("TAFJRuntime must be initialized prior commit invocation");
        }
    }

    @Override
    public void rollback() {

        if (isValidSession()) {
            logger.debug("Rollbacking transaction session id: {}", getSessionId());
            this.session.getDB().TRANSABORT(null, 0);
        } else {
            logger.info("TAFJRuntime must be initialized prior rollback invocation");
        }

    }
    
    @Override
    public void execute(Object command, Object responses, Object captureResponses, Object newLine, Object operandSeparator,
            Object routingPhrase, Object session) throws Exception {
        // Gated on the runtime's own session rather than the field. The session parameter shadows
        // the field and is forwarded untouched with the other arguments.
        if (isValidRuntime()) {
            logger.debug("Calling EXECUTE session id: {}", getSessionId());
           	this.runtime.EXECUTE(command, responses, captureResponses, newLine, operandSeparator, routingPhrase, session);
        } else {
            logger.info("TAFJRuntime must be initialized prior execute invocation");
        }
    }    

    private IRecordClient getRecordFromJVar(jVar dynamicArray) {
        // Wraps the raw dynamic array in a record bound to the current session.
        IRecordClient irecord = new IRecordClientImpl(this.session, dynamicArray);
        irecord.setAttributes(irecord.getAttributes());

        return irecord;
    }

    @Override
    public IRecordClient read(String pTableName, String pRecordId, boolean lock) throws Exception {
        IRecordClient irecord = null;

        if (isValidSession()) {
            logger.debug("Calling read session id: {}", getSessionId());
            try {
                // The same handle jVar is passed as both the first and the last argument to open.
                jVar fileHandler = jVarFactory.get((String) null);
                jVar recId = jVarFactory.get(pRecordId);
                jVar recordValue = jVarFactory.get((String) null);
                jVar tableName = jVarFactory.get(pTableName);
                jVar errorDesc = jVarFactory.get();

                int openResult = this.session.getDB().getConductor().open(fileHandler, tableName, errorDesc, fileHandler);

                // Only an open result of 1 counts as failure; any other value proceeds to the
                // read.
                if (openResult == 1) {
                    throw new Exception("Failed to Open: " + pTableName);
                }

                int readResult;
                // lock selects readu, otherwise a plain read is used.
                if (lock) {
                    readResult = this.session.getDB().getConductor()
                            .readu(recordValue, errorDesc, recId, fileHandler, 4);
                } else {
                    readResult = this.session.getDB().getConductor().read(recordValue, errorDesc, recId, fileHandler);
                }
                // 2: record locked, 3: read problem, 0: record found
                if (readResult == 2) {
                    logger.error("Record: " + pRecordId + " locked.");
                    throw new Exception("Record: " + pRecordId + " locked.");
                }
                if (readResult == 3) {
                    logger.error("Problem retrieving record: " + pRecordId);
                    throw new Exception("Problem retrieving record: " + pRecordId);
                }
                // Only 0 yields a record. Any other code besides 2 and 3, such as 1, passes all
                // three checks and returns null.
                if (readResult == 0) {
                    irecord = getRecordFromJVar(recordValue);
                }

            } catch (Exception e) {
                // Failures thrown above are logged a second time here and rethrown unchanged.
                logger.error("Exception during read", e);
                throw e;
            }
        } else {
            logger.info("TAFJRuntime must be initialized prior read invocation");
        }
        return irecord;
    }

    @Override
    public int readlist(Object toList, Object listName, Object capturingPhrase) throws Exception {
        // Returns 0 after READLIST without inspecting its outcome; 1 only means the runtime is not
        // usable.
        if (isValidRuntime()) {
            logger.debug("Calling readlist session id: {}", getSessionId());
            this.runtime.READLIST(toList, listName, capturingPhrase, 0);
            return 0;
        } else {
            logger.info("TAFJRuntime must be initialized prior readlist invocation");
            return 1;
        }
    }

    @Override
    public int write(String pTableName, String pRecordId, List<String> pData) throws Exception {
        if (isValidRuntime()) {
            logger.debug("Calling write session id: {}", getSessionId());
            StringBuffer buf = new StringBuffer();

            // Joins pData with the attribute mark: ["a","b"] builds a AM b AM, and the substring
            // below drops the last mark to give a AM b. An empty list gives an empty record.
            for (String s : pData) {
                buf.append(s).append(ConstantsBasic.AM);
            }

            // drop the trailing field mark
            String dataStr = buf.length() > 0 ? buf.substring(0, buf.length() - 1) : "";

            jVar fileHandler = jVarFactory.get((String) null);
            jVar recId = jVarFactory.get(pRecordId);
            jVar tableName = jVarFactory.get(pTableName);
            jVar errorDesc = jVarFactory.get();

            // As in read, an open result of 1 is treated as failure and the same handle jVar fills
            // both handle arguments.
            int openResult = this.session.getDB().getConductor().open(fileHandler, tableName, errorDesc, fileHandler);
            if (openResult == 1) {
                logger.error("Failed to Open: " + pTableName);
                throw new Exception("Failed to Open: " + pTableName);

            }

            jVar recordValue = jVarFactory.get(dataStr);

            int writeResult = this.session.getDB().getConductor().write(recordValue, errorDesc, recId, fileHandler, 3);
            // Any non-zero write result is reported as a failure to write the record.
            if (writeResult != 0) {
                logger.error("Failed to write record: " + pRecordId);
                throw new Exception("Failed to write record: " + pRecordId);
            }
            return 0;
        } else {
            logger.info("TAFJRuntime must be initialized prior write invocation");
            return 1;
        }
    }

    @Override
    public void setUserTransaction(UserTransaction userTX) {
        if (isValidSession()) {            
            logger.debug("Setting user transaction session id: {}", getSessionId());            
            session.setUserTX(userTX);
        } else {
            logger.info("TAFJRuntime must be initialized prior setUserTransaction invocation");
        }

    }

    @Override
    public void setJta(boolean jtaMode) {
        if (isValidSession()) {
            
            
            logger.debug("Setting jtaMode {} to session id: {} ", jtaMode, getSessionId());
            this.session.setJta(jtaMode);
        } else {
            logger.info("TAFJRuntime must be initialized prior setJta invocation");
        }
    }

    @Override
    public void setAppServerMode(boolean appServerMode) {

        // Stored as a system-wide property rather than on the session; setTransactionMode reads
        // it.
        TAFJSystem.getInstance().setProperty(ConstantsKeyAppserver.KEY_PROP_APPSERVER_MODE,
                Boolean.toString(appServerMode));
        

    }

    @Override
    public void setTransactionMode(String transactionMode) {
        // The mode is parsed only in application server mode, and outside it the argument is
        // ignored even if it is invalid. Names must equal CONTAINER or BEAN exactly, including
        // case; anything else, null included, throws IllegalArgumentException.
        if (TAFJSystem.getInstance().getProperty(ConstantsKeyAppserver.KEY_PROP_APPSERVER_MODE,
                ConstantsKeyAppserver.DEFAULT_APPSERVER_MODE)) {
            if (AppserverTransactionMode.CONTAINER.name().equals(transactionMode)) {
                appServerTransactionMode = AppserverTransactionMode.CONTAINER;

            } else if (AppserverTransactionMode.BEAN.name().equals(transactionMode)) {

                appServerTransactionMode = AppserverTransactionMode.BEAN;
            } else
                throw new IllegalArgumentException(
                        "Invalid transaction mode provided - supported values are BEAN and CONTAINER");
        }
    }

    @Override
    public void setSuperTransaction(boolean superTX) {
        if (isValidSession()) {
            logger.debug("Setting super transaction session id: {} - superTX: {}", getSessionId(), superTX);
            // Changes the flag on the live session. init overloads reset it to false, so call this
            // after init.
            this.session.setSuperTransaction(superTX);
        } else {
            logger.info("TAFJRuntime must be initialized prior setSuperTransaction invocation");
        }
    }

    @Override
    public boolean isSuperTransaction() {
        if (isValidSession()) {
            return this.session.getSuperTransaction();
        } else {
            logger.info("TAFJRuntime must be initialized prior isSuperTransaction invocation");
            return false;
        }
    }

    @Override
    public void setProperty(String key, String value) {
        if (isValidSession()) {
            logger.debug("Setting property session id: {} - key: {} - value: {}", getSessionId(), key, value);
            this.session.setProperty(key, value);
        } else {
            logger.info("TAFJRuntime must be initialized prior setProperty invocation");
        }
    }

    @Override
    public String getProperty(String key) {
        if (isValidSession()) {
            logger.debug("Getting property session id: {} - key: {} ", getSessionId(), key);
            // Returns null when no valid session exists, which is indistinguishable from an unset
            // key.
            return this.session.getProperty(key);
        } else {
            logger.info("TAFJRuntime must be initialized prior getProperty invocation");
            return null;
        }
    }

    @Override
    public void closeConnection() {
        if (isValidSession()) {
            logger.debug("Closing database connection : {}", getSessionId());

            // Closes the data-access connection only in application server mode, unlike
            // closeAPIConnection. Any failure is logged as a warning and never rethrown.
            if (this.session.isAppserverMode()) {
                try {
                    DataAccessExecutor dta = this.session.getDB().getConductor().getDta();
                    if(dta != null){
                        if(dta.isConnected()){
                            dta.close();
                        }
                    }
                } catch (Exception e) {
                    logger.warn("Exception when closing database connection", e);
                }
            }

        } else {
            logger.info("TAFJRuntime must be initialized prior closeConnection invocation");
        }

    }

    @Override
    public void closeAPIConnection() {
        if (isValidSession()) {
            logger.debug("Closing database API connection : {}", getSessionId());
            try {
                // Closes the connection whenever it is connected, with no check of server mode;
                // failures are only logged.
                DataAccessExecutor dta = this.session.getDB().getConductor().getDta();
                if(dta != null){
                    if(dta.isConnected()){
                        dta.close();
                    }
                }
            } catch (Exception e) {
                logger.warn("Exception when closing database connection", e);
            }         

        } else {
            logger.info("TAFJRuntime must be initialized prior closeConnection invocation");
        }

    }

    private void postInit() {
        // Switches the JMS utilities singleton into application server mode; nothing in this class
        // switches it back.
        if (this.session.isAppserverMode()) {
            JMSUtilities.INSTANCE.setApplicationServerMode();
        }
    }

    @Override
    public void releaseLocking() {
        if (isValidRuntime()) {
            logger.debug("Release locking: {}", getSessionId());
            // Calls RELEASE with null arguments and zero.
            this.runtime.RELEASE(null, null, 0);
        } else {
            logger.info("TAFJRuntime must be initialized prior releaseLocking invocation");
        }
    }

    @Override
    public void setTimeOut(long timeout) {
        logger.debug("Setting timeout to: {} - session id: {}", timeout, getSessionId());
        // Takes effect at the next startTimer; zero or a negative value means no timer is
        // scheduled.
        this.timeout = timeout;
    }

    /**
     * Schedules a ScheduleTask on the daemon executor after timeout milliseconds. If scheduling
     * throws, the error is logged and the call runs without a timer, timerHandle keeps its
     * previous value, and the "Created timer" message is still logged. Always returns true.
     */
    private boolean startTimer() {
        boolean started = true;
        if (timeout > 0) {
            ScheduleTask scheduledTask = new ScheduleTask(session);

            try {
                timerHandle = ExecutorServiceFactory.getDaemonExecutorService().schedule(scheduledTask, timeout,
                        TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                logger.error("Rejected " + e.getMessage(), e);
            }
            logger.info("Created timer for session: {}", getSessionId());

        }
        return started;
    }

    /**
     * Cancels a pending timer with interruption and clears the expired flag. A timer that has
     * already fired is left alone, so the session stays expired and later invokeJBC calls return
     * null. Always returns true.
     */
    public boolean resetTimeout() {
        boolean result = true;
        if (timeout > 0 && timerHandle != null && !timerHandle.isDone()) {
            logger.info("Cancel timer for for session: {}", getSessionId());
            timerHandle.cancel(true);
            if (session != null) {
                session.setExpired(false);
            }
        }
        return result;

    }

    /** Marks the session as expired once the call timeout has elapsed. */
    class ScheduleTask implements Runnable {

        /**
         * Captured when the timer is scheduled, so the task marks that session even if the outer
         * field changes or is cleared later.
         */
        private jSession session = null;

        public ScheduleTask(jSession session) {
            this.session = session;
        }

        @Override
        public void run() {

            logger.info("session expired  timeout exceeded: {} ms - session id: {}", timeout, getSessionId());
            // Renames the executor thread; getUID reads the outer instance and gives -1 if that
            // session has since been shut down.
            Thread.currentThread().setName("Timer-jSession-" + getUID());
            // Only sets the flag. Ending the call is left to the runtime, which raises
            // SessionExpirationException in the program-call methods.
            this.session.setExpired(true);

        }
    }

    private int getSessionId() {
        // Returns -1 for a null session; otherwise it returns getUID, which also gives -1 for an
        // invalid session.
        return session != null ? getUID() : -1;
    }

    @Override
    public int getStateSubroutine() {
        // Returns 0 when no session is bound.
        return session != null ? session.getStateSubroutine() : 0;
    }

    @Override
    public jVarClient getCommon(String commonVarName, int subscript) {
        jVarClient result = null;
        if (isValidSession()) {

            jVar var = session.getCommon(commonVarName, subscript);
            // The result stays null when no valid session is bound.
            result = jVarClientFactory.get(var);
        }
        return result;
    }

    @Override
    public void setCommon(String commonVarName, int subscript, Object value) {
        if (isValidSession()) {
            jVar var = JVarUtils.toJVar(value);
            // Stores the converted value through the three-argument getCommon form; with no valid
            // session, nothing happens.
            session.getCommon(commonVarName, subscript, var);
        }
    }

    @Override
    public HealthCheckResponse healthCheck() {
        // JBase infrastructure healthcheck
        HealthCheckResponse hcResponse = new HealthCheckResponse();
        RunHealthChecks healthCheckExecutor = new RunHealthChecks();

        // Perform DB Connection check
        try {
            // If the database check or its status logging throws, the response is returned as it
            // stands and the locking check is skipped.
            hcResponse.addHealthCheck(healthCheckExecutor.executeDBHealthCheck(this.runtime));
            loggerHealthCheck.debug("Overall HealthCheck status returned "
                    +hcResponse.getOverallStatus().name());
        } catch (Exception e) {
            loggerHealthCheck.error("Exception when performing Health Check", e);
            return hcResponse;
        }

        // Perform Locking check
        hcResponse.addHealthCheck(healthCheckExecutor.executeLockingHealthCheck(this.runtime));

        return hcResponse;
    }

    @Override
    public HealthCheckResponse includeJEEHealthCheck() {
        // JEE health checks are not performed; an empty response is returned
        return new HealthCheckResponse();
    }

    private void ejbStart() {
        // Acts only in application server mode. It tracks API_START, opens the session's ejb
        // bracket, rejects the call if shutdown is in progress, then counts the request. The kill
        // check comes after session.ejbStart, so a rejected call has already opened the bracket.
        if (this.runtime.getSession() != null && this.runtime.getSession().isAppserverMode()) {

            EventTrackerFactory.getEventTracker().trackEvent(EventType.API_START);

            runtime.getSession().ejbStart();
            if (runtime.getSession().isShutdownInProgress()) {
                throw new SessionKilledException(BasicErrors.SESSIONKILLED);
            }
            runtime.getSession().incrementNbRequest();
        }
    }

    private void ejbEnd() {
        // Mirrors ejbStart, using the runtime's session rather than the field.
        if (this.runtime.getSession() != null && this.runtime.getSession().isAppserverMode()) {

            EventTrackerFactory.getEventTracker().trackEvent(EventType.API_END);

            runtime.getSession().ejbEnd();
        }
    }

    private boolean isValidSession() {
        // Requires both a bound session field and a session that reports itself valid.
        return this.session != null && this.session.isValid();
    }

    private boolean isValidRuntime() {
        // Checks the runtime's own session, which can differ from the field: shutdown clears the
        // field but leaves the runtime holding the old session.
        return this.runtime != null && runtime.getSession() != null && !runtime.getSession().isShutdownInProgress();
    }

    @Override
    public jSession getSession() {

        return this.session;
    }

    @Override
    public boolean isValid() {
        // Reports runtime validity, not session validity, and logs it at debug level.
        boolean valid = isValidRuntime();
        logger.debug("TAFJRuntime isValid {}", valid);
        return valid;
    }

    @Override
    public void setIdleSessionDetection(boolean idleDetection) {
        if (isValidSession()) {
            // The log labels the idle-detection value as superTX.
            logger.debug("Setting idle session detection session id: {} - superTX: {}", getSessionId(), idleDetection);
            this.session.setIdleDetection(idleDetection);
        } else {
            logger.info("TAFJRuntime must be initialized prior setIdleSessionDetection invocation");
        }

    }

    @Override
    public boolean isIdleSessionDetection() {
        if (isValidSession()) {
            return this.session.isIdleDetection();
        } else {
            logger.info("TAFJRuntime must be initialized prior isIdleSessionDetection invocation");
            return false;
        }
    }

    /**
     * check that runtime is valid and tenant Id
     **/
    public boolean isTenantInitialized(String tenantId) {
        // Temporarily switches TenantContext to the given id through setTenantId, checks for a
        // valid session, then restores the saved id. If either setTenantId call throws, the result
        // is false; a failure on the restoring call leaves the new tenant in the context.
        String tenantId_save = this.getTenantID();
        boolean result = false;
        try {
            this.setTenantId(tenantId);
            if (this.runtime != null && this.isValidSession()) {
                result = true;
            }
            this.setTenantId(tenantId_save);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

}

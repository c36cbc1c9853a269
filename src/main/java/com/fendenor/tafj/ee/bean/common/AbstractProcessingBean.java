/*
 * Runs each incoming OFS request through a TAFJ session held in `runner`, building that session
 * lazily and rebuilding it when it is invalid, needs tenant initialisation or has served
 * `resetThreshold` requests. processRequest wraps a raw string into a TMessage. processMessage
 * then checks the tenant, (re)starts the session through startTAFJSession and arms the timeout
 * timer. It either begins a bean-managed JTA transaction or registers a deferred lock release,
 * decodes the message with a pooled formatter and calls the subclass's processSpecific. Afterwards
 * it ends the transaction, releases locks or destroys the session on error, and encodes the
 * response. Settings come from `@Resource` injection and can be overwritten per channel by
 * overrideApplicationConfiguration. The formatter pool is static and shared by every bean
 * instance.
 */
package com.fendenor.tafj.ee.bean.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.logging.facade.MDC;
import com.fendenor.t24.JF_INITIALISE_CONNECTION_cl;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.api.IMonitoredEJB;
import com.fendenor.tafj.common.constants.keys.AppserverTransactionMode;
import com.fendenor.tafj.common.exception.SessionExpirationException;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.ee.management.ConfigurationLoader;
import com.fendenor.tafj.formatter.OFSMLMessageFormatter;
import com.fendenor.tafj.jms.IMdbTafjSessionTimeout;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.mdb.TMessage;
import com.fendenor.tafj.mdb.formatter.MessageFormatter;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.EventType;
import com.fendenor.tafj.runtime.debugger.RemoteDebugger;
import com.fendenor.tafj.runtime.trun;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.ejb.AsyncResult;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.EJBContext;
import javax.transaction.NotSupportedException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.TransactionSynchronizationRegistry;
import javax.transaction.UserTransaction;

/**
 * JEE Implementation of the bean container for TAFJ transaction
 */
@DependsOn("DebuggerAcceptorBean")
public abstract class AbstractProcessingBean implements IMdbTafjSessionTimeout, IMonitoredEJB {

    /**
     * Logger reference
     */
    protected Logger logger = LoggerFactory.getLogger("EJB");

    /**
     * Compared with CONTAINER in isContainerManaged, where null counts as not container-managed,
     * and passed to initializeTafjContext when a session is created.
     */
    protected AppserverTransactionMode appServerTransactionMode;
    /**
     * Used only by registerLockReleaseSync, so it must be injected when `releaseLockDiffered` is
     * on and JTA is not used.
     */
    @Resource
    protected TransactionSynchronizationRegistry tsr;

    @Resource(name = "disableTsr")
    public boolean disableTsr = true;

    /**
     * When container-managed, marks the container transaction rollback-only if no session could be
     * built or an unexpected exception escapes the request processing.
     */
    @Resource(name = "rollbackContainerOnInitError")
    public boolean rollbackContainerOnInitError = true;

    /**
     * Replaces the response after a SessionExpirationException when non-empty; an empty or null
     * value keeps the exception's own message.
     */
    @Resource(name = "ofsTimeoutMessage")
    protected String ofsTimeoutMessage = null;

    /**
     * Replaces the response for every other failure (processing, transaction ending, session init)
     * when non-empty.
     */
    @Resource(name = "ofsErrorMessage")
    protected String ofsErrorMessage = null;

    /**
     * When true, or when `ofsSource` is "SEAT", exceptionProcessing wraps the failure response in
     * an "ERROR: ... -1/NO " frame.
     */
    @Resource(name = "overrideErrorMessage")
    public boolean overrideErrorMessage = false;

    /**
     * Pool of idle formatters keyed by format string and shared by all instances. A formatter is
     * removed while in use and put back afterwards, so two threads never hold the same instance
     * and at most one idle instance per format is kept.
     */
    static LinkedHashMap<String, MessageFormatter> formatters = new LinkedHashMap<>();

    /**
     * Timer for the OFS timeout
     */
    @Resource(name = "ofsTimeout")
    private int ofsTimeoutSec = 0;

    /**
     * Ofs Source
     */
    @Resource(name = "ofsSource")
    private String ofsSource = null;

    /**
     * Request type
     */
    @Resource(name = "requestType")
    protected String requestType = null;

    /**
     * Raw flag only; the effective value is isJTA(), which also requires that the bean is not
     * container-managed.
     */
    @Resource(name = "isJTA")
    private boolean isJTA = false;

    /**
     * A negative value means unset, in which case getJTATimeout derives the value from the OFS
     * timeout.
     */
    @Resource(name = "jtaTimeout")
    private int jtaTimeout = -1;

    /**
     * When true, begin, commit and rollback are left to EB.TRANS: beginTransaction and
     * endingTransaction only log the status, and startTAFJSession flags the session as JTA.
     */
    @Resource(name = "jtaEBManaged")
    private boolean jtaEBManaged = false;

    /**
     * Holds the TAFJ session; null means there is no usable session. Set by startTAFJSession and
     * cleared by resetRunner and cleanUp, so callers check it for null before use.
     */
    protected trun runner;

    /**
     * Private to this bean with two threads; once cleanUp shuts it down, startTimer stops
     * scheduling.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    /**
     * Handle of the most recently scheduled timeout task; each startTimer replaces it and
     * resetTimeout cancels it while it is pending.
     */
    ScheduledFuture<?> timerHandle;

    /**
     * When true and JTA is not used, the lock is released in afterCompletion of the surrounding
     * transaction; processMessage then skips its own releaseLocking calls whatever the transaction
     * mode.
     */
    @Resource(name = "releaseLockDiffered")
    protected boolean releaseLockDiffered = false;
    /**
     * setRetryOnStop clamps negative values to 0; the value is exposed through getRetryOnStop.
     */
    @Resource(name = "retryOnStop")
    protected int retryOnStop = 3;

    @Resource(name = "rollbackRequestOnStop")
    protected boolean rollbackRequestOnStop = false;

    /**
     * When true, any request that did not commit (processSpecific returned 0, an exception was
     * thrown, or ending the JTA transaction failed) is flagged on its TMessage for rollback.
     */
    @Resource(name = "rollbackRequestOnCommitError")
    protected boolean rollbackRequestOnCommitError = false;

    /**
     * Reset threshold is a number of requests
     * It indicate the session should be reset (killed and recreate) after processing
     * this number of requests.
     */
    @Resource(name = "resetThreshold")
    private int resetThreshold = -1;

    /**
     * Applied to the session only when a brand-new session is created in startTAFJSession.
     */
    @Resource(name = "idleDetection")
    protected boolean idleDetection = true;

    /**
     * Key for the per-channel overrides; null or empty keeps the injected values.
     */
    @Resource(name = "channelName")
    protected String channelName = null;

    /**
     * Source of the remote debugger attached to new sessions; if it is not injected,
     * getRemoteDebugger returns null.
     */
    @EJB(name = "DebuggerAcceptorBean")
    DebuggerAcceptorBean debuggerAcceptor;

    /**
     * For each channel property, a non-null value from ConfigurationLoader overwrites the injected
     * one and a missing value leaves it alone, e.g. injected ofsTimeout 0 with channel value 30
     * gives `ofsTimeoutSec` 30. The casts rely on the loader returning the requested type.
     */
    protected void overrideApplicationConfiguration() {
        if (channelName != null && !channelName.isEmpty()) {
            Object value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_disableTsr, Boolean.class);
            if (value != null) {
                disableTsr = (Boolean) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_rollbackContainerOnInitError, Boolean.class);
            if (value != null) {
                rollbackContainerOnInitError = (Boolean) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_ofsTimeoutMessage, String.class);
            if (value != null) {
                ofsTimeoutMessage = (String) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_ofsErrorMessage, String.class);
            if (value != null) {
                ofsErrorMessage = (String) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_overrideErrorMessage, Boolean.class);
            if (value != null) {
                overrideErrorMessage = (Boolean) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_ofsTimeout, Integer.class);
            if (value != null) {
                ofsTimeoutSec = (Integer) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_ofsSource, String.class);
            if (value != null) {
                ofsSource = (String) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_requestType, String.class);
            if (value != null) {
                requestType = (String) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_isJTA, Boolean.class);
            if (value != null) {
                isJTA = (Boolean) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_jtaTimeout, Integer.class);
            if (value != null) {
                jtaTimeout = (Integer) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_jtaEBManaged, Boolean.class);
            if (value != null) {
                jtaEBManaged = (Boolean) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_releaseLockDiffered, Boolean.class);
            if (value != null) {
                releaseLockDiffered = (Boolean) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_retryOnStop, Integer.class);
            if (value != null) {
                retryOnStop = (Integer) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_resetThreshold, Integer.class);
            if (value != null) {
                resetThreshold = (Integer) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_idleDetection, Boolean.class);
            if (value != null) {
                idleDetection = (Boolean) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_rollbackRequestOnStop, Boolean.class);
            if (value != null) {
                rollbackRequestOnStop = (Boolean) value;
            }

            value = ConfigurationLoader.getProperty(channelName, TAFJPropertyDefinition.APPSERVER_CHANNEL_rollbackRequestOnCommitError, Boolean.class);
            if (value != null) {
                rollbackRequestOnCommitError = (Boolean) value;
            }
        }
    }

    /**
     * Tags the message "EJB-" plus the current epoch milliseconds, so two calls in the same
     * millisecond share an ID. A null body returns fixed text without touching the session or any
     * transaction.
     */
    public String processRequest(String ofsMessage, EJBContext context) throws RuntimeException {
        TMessage message = new TMessage();
        message.setMessage(ofsMessage);
        message.setMessageID("EJB-" + System.currentTimeMillis());

        if (message.getMessage() == null) {
            logger.warn("Null(empty) message incoming. Ignoring: {}", message.getMessageID());
            return "Null(empty) message incoming. Ignoring";
        } else {
            return processMessage(message, context).getResponse();
        }
    }

    /**
     * Business method to send a message to the OFS for processing<br>
     * <pre>
     *
     * 1-Initialize TAFJ Context
     * 2-Start the EJB Timer
     * 3-Begin the UserTransaction (JTA)
     * 4-Perform the processing
     * 5-Ending the UserTransaction(JTA)
     * 6-Releasing TAFJ Locking
     * 7-Encoding the response
     * 8-return the OFS response
     *
     * </pre>
     *
     * @param message the incoming request
     * @param context EJB bean context
     * @return the message carrying the encoded response
     * @throws RuntimeException
     */
    public TMessage processMessage(TMessage message, EJBContext context) throws RuntimeException {

        logger.info("Message received: {}", message.getMessageID());

        // Tenant validation comes before any session work; a rejected tenant gets a plain,
        // unencoded response and no EJB_START or EJB_END events.
        if (TAFJConfigurationFactory.isMultitenant()) {
            if (!TAFJSystem.getInstance().tenantValidation(TenantContext.getTenantId())) {
                logger.error("Invalid tenant id {}", TenantContext.getTenantId());
                message.setResponse("Invalid tenant id");
                return message;
            }
        }

        // Paired with the EJB_END event and the context clearing at the end, which every path past
        // this point reaches.
        EventTrackerFactory.getEventTracker().setEventContext("ofsSource", this.ofsSource).trackEvent(EventType.EJB_START);

        // Marks the existing session as in use before checking its validity; once a session is
        // rebuilt, ejbStart is called again on the new one.
        if (this.runner != null && this.runner.getSession() != null) {
            this.runner.getSession().ejbStart();
        }

        // A valid session that only needs tenant initialisation is kept and re-initialised with
        // newSession false; an absent or invalid one is rebuilt.
        boolean newSession = this.runner == null || (!this.runner.getSession().isValid());

        if (newSession || this.runner.getSession().needTenantInit()) {
            startTAFJSession(newSession, context);
            if (this.runner != null) {
                this.runner.getSession().ejbStart();
            }
        } else {
            // Example: with threshold 100, request n sees a count of n-1, so the 101st request
            // finds 100 ≥ 100 and gets a fresh session first. Values ≤ 0 disable the check.
            if (this.resetThreshold > 0 && this.runner.getSession().getNbRequest() >= this.resetThreshold) {
                startTAFJSession(true, context);
                if (this.runner != null) {
                    this.runner.getSession().ejbStart();
                }
                logger.debug("Resetting session. Threshold : {}", this.resetThreshold);
            }
        }

        String response;
        // Taken after session setup, so the timing passed to the encoder excludes session
        // initialisation.
        long sendTime = System.currentTimeMillis();
        if (this.runner != null) {
            try {
                // Tags log lines with the session; removed after encoding and again in
                // cleanUpTAFJSession.
                MDC.put("sessionId", String.valueOf(this.runner.getSession().getSessionID()));
                this.runner.getSession().incrementNbRequest();

                // Initiate the tracking action - Start the timer
                boolean commit = true;
                // `commit` decides commit versus rollback, while `error` decides whether the
                // session is destroyed. When processSpecific returns 0 without an exception, only
                // `commit` is cleared, so the session survives and locks are released as on
                // success.
                boolean error = false;
                // Armed before the transaction begins, so the timeout covers decoding, processing
                // and ending the transaction; only the success branch cancels it through
                // resetTimeout.
                startTimer();

                // JTA 1st Step
                if (isJTA()) {
                    // Sets the transaction timeout from getJTATimeout, then begins the transaction
                    // unless `jtaEBManaged` is set.
                    beginTransaction(context);
                } else {
                    // Without JTA the lock must be released through a transaction synchronization
                    if (releaseLockDiffered) {
                        // Needs an active transaction in the registry; a failure here lands in the
                        // outer catch, not the processing catch.
                        registerLockReleaseSync();
                    }
                }

                // Message formating
                try {
                    // Decodes in place, so processSpecific sees the decoded body with CR/LF
                    // removed.
                    decodeMessage(message);
                    // Launching the TAFJ application
                    if (processSpecific(message) == 0L) {
                        // Only an exact return of 0 withholds the commit; any other value commits.
                        commit = false;
                    }
                } catch (SessionExpirationException se) {
                    logger.error("Timeout during EJB processing.  Error: ", se);

                    // The timeout flag selects `ofsTimeoutMessage` rather than `ofsErrorMessage`
                    // as the replacement text.
                    handleEjbResponseException(message, se.getMessage(), true);
                    commit = false;
                    error = true;
                } catch (Exception e) {
                    logger.error("Exception during EJB processing.  Error: ", e);
                    handleEjbResponseException(message, e.getMessage(), false);

                    commit = false;
                    error = true;
                }

                // JTA (if used)
                if (isJTA()) {
                    try {
                        // Runs with the commit decision above; a failed commit or rollback turns
                        // the request into an error, which destroys the session below.
                        endingTransaction(commit, message, context.getUserTransaction());
                    } catch (Exception e) {
                        commit = false;
                        error = true;
                        logger.error("Exception during EJB processing.  Error: ", e);
                        handleEjbResponseException(message, e.getMessage(), false);
                    }
                }

                // After JTA the message can be marked for roolback
                if (rollbackRequestOnCommitError && (!commit)) {
                    // Placed after the JTA step so that a failed transaction end also flags the
                    // request.
                    logger.error("JMS request {} marked for rollback rollbackRequestOnCommitError is true - OFS.BULK.MANAGER requestCommitted flag is false.",
                            message.getMessageID());
                    message.setRollbackRequest(true);
                }

                // Container Managed Transaction
                if (isContainerManaged()) {
                    // In container-managed mode no UserTransaction is used, so rollback is
                    // requested through the context instead.
                    if (!commit) {
                        logger.debug("EJB container marked for rollback by OFS.BULK.MANAGER");
                        context.setRollbackOnly();
                    }
                }

                // Error path: release locks with false, then exceptionProcessing discards the
                // runner. Success path: release with true and cancel the timer.
                if (error) {
                    if (!releaseLockDiffered) {
                        JMSUtilities.INSTANCE.releaseLocking(this.runner, false);
                    }
                    exceptionProcessing(message);
                } else {
                    if (!releaseLockDiffered) {
                        JMSUtilities.INSTANCE.releaseLocking(this.runner, true);
                    }
                    resetTimeout();
                }
            } catch (Exception unexpectedException) {
                // Reached when beginning the transaction or registering the sync fails. The
                // response set so far is prefixed to the exception text, joined by "-".
                logger.error("Error in transaction processing", unexpectedException);
                if (isContainerManaged() && rollbackContainerOnInitError) {
                    context.setRollbackOnly();
                }
                handleEjbResponseException(message, message.getResponse() + "-" + unexpectedException.getMessage(), false);
            } finally {
                // The runner may already be null here because exceptionProcessing resets it, hence
                // the guard around ejbEnd.
                if (this.runner != null && this.runner.getSession() != null) {
                    this.runner.getSession().ejbEnd();
                }
            }
        } else {
            // No session could be built, so the request fails without processing.
            if (isContainerManaged() && rollbackContainerOnInitError) {
                context.setRollbackOnly();
            }
            handleEjbResponseException(message, "Error initializing TAFJ session.", false);
        }
        long endTime = System.currentTimeMillis();
        // Encoding runs on every path, including failures, using the message's format.
        response = encodeMessage(message.getResponse(), message, sendTime, endTime);
        message.setResponse(response);
        logger.info("Send back the response : {}", message.getMessageID());

        MDC.remove("sessionId");

        EventTrackerFactory.getEventTracker().clearEventContext("ofsSource").trackEvent(EventType.EJB_END);

        return message;
    }

    /**
     * An empty configured text counts as unset, e.g. `ofsErrorMessage` "" with exception text
     * "boom" gives "boom".
     */
    private void handleEjbResponseException(TMessage message, String originalResponse, boolean timeout) {
        if (timeout) {
            if (this.ofsTimeoutMessage != null && this.ofsTimeoutMessage.length() > 0) {
                message.setResponse(this.ofsTimeoutMessage);
            } else {
                message.setResponse(originalResponse);
            }
        } else {
            if (this.ofsErrorMessage != null && this.ofsErrorMessage.length() > 0) {
                message.setResponse(this.ofsErrorMessage);
            } else {
                message.setResponse(originalResponse);
            }
        }
    }

    /**
     * Method that must be implemented by JMS implementation which launch the TAFJ application between setting and commit
     *
     * @param message the decoded request
     * @return a long number representing the return passed by TAFJ at the end of the processing
     */
    protected abstract long processSpecific(TMessage message) throws Exception;

    public RemoteDebugger getRemoteDebugger() {
        if (debuggerAcceptor != null) {
            return debuggerAcceptor.getRemoteDebugger();
        } else {
            return null;
        }
    }

    /**
     * A null argument keeps the current value; 0 disables the timer because startTimer needs a
     * positive value, and negative values disable it too without a warning.
     */
    public void setTimeOut(Integer timeout) {
        if (timeout != null) {
            logger.info("setOfsTimeout EJB to : {}", timeout);
            this.ofsTimeoutSec = timeout;
        }

        if (this.ofsTimeoutSec == 0) {
            logger.warn("Timeout set to 0. Not set in the ejb-jar.xml descriptor.");
        }
    }

    /**
     * Does nothing when no timer exists yet or when it has already run or been cancelled;
     * cancel(true) also interrupts the task if it is running.
     */
    public boolean resetTimeout() {
        boolean cancelled = true;

        if (this.timerHandle == null) {
            logger.debug("TimerHandle not yet created. Initialization step");
        } else if (!this.timerHandle.isDone()) {
            // The timer is still pending: cancel it
            logger.debug("Cancel timer for timerHandle {}", this.timerHandle);
            this.timerHandle.cancel(true);
            // The timer has been cancelled and not run,
            // so the session is no longer considered expired
            if (this.runner != null) {
                this.runner.getSession().setExpired(false);
            } else {
                logger.debug("runner object not yet initiliazed.");
            }
        }

        return cancelled;
    }

    protected Integer getOfsTimeout() {
        return this.ofsTimeoutSec;
    }

    /**
     * Set the flag indicating that the current transaction use JTA
     *
     * @param isJTA
     */
    public void setJTA(boolean isJTA) {
        this.isJTA = isJTA;
    }

    /**
     * @return a flag stating if the current transaction use JTA
     */
    public boolean isJTA() {
        // Container-managed mode overrides the flag, e.g. `isJTA` true with mode CONTAINER yields
        // false, so no UserTransaction calls are made.
        return isJTA && !isContainerManaged();
    }

    public void setJTATimeout(Integer timeout) {
        this.jtaTimeout = timeout;
    }

    /**
     * Example: `jtaTimeout` -1 with OFS timeout 30 gives 35; with OFS timeout 0 it gives 5.
     */
    public int getJTATimeout() {
        if (this.jtaTimeout >= 0) {
            return this.jtaTimeout;
        } else {
            // If the JTATimeout is not initialize
            // return 5 second behind the OFS timeout,
            // in case the timeout is set.
            return getOfsTimeout() + 5;
        }
    }

    protected boolean isContainerManaged() {
        // Calling equals on the constant keeps a null mode from throwing.
        return AppserverTransactionMode.CONTAINER.equals(this.appServerTransactionMode);
    }

    protected void setOfsSource(String ofsSource) {
        logger.info("setOfsSource : {}", ofsSource);
        this.ofsSource = ofsSource;
    }

    protected String getOfsSource() {
        return this.ofsSource;
    }

    protected void setRequestType(String reqType) {
        logger.info("setRequestType : {}", reqType);
        this.requestType = reqType;
    }

    protected int getRetryOnStop() {
        return this.retryOnStop;
    }

    /**
     * Example: -2 is stored as 0.
     */
    protected void setRetryOnStop(int retry) {
        logger.info("setRetryOnStop : {}", retry);
        if (retry < 0) {
            retry = 0;
            logger.warn("retryOnStop must be >=0 forced to 0");
        }
        this.retryOnStop = retry;
    }

    protected void setOverrideErrorMessage(Boolean errorMode) {
        logger.info("setOverrideErrorMessage : {}", errorMode);
        this.overrideErrorMessage = errorMode;
    }

    protected void setOfsTimeoutMessage(String message) {
        logger.info("setOfsTimeoutMessage : {}", message);
        this.ofsTimeoutMessage = message;
    }

    protected void setOfsErrorMessage(String message) {
        logger.info("setOfsErrorMessage : {}", message);
        this.ofsErrorMessage = message;
    }

    // Starts the EJB timer
    protected boolean startTimer() {

        // Schedules a ScheduleTask built from the current runner, e.g. 30 seconds becomes 30000
        // ms; multiplying by the long literal avoids int overflow. A rejected schedule is logged,
        // not thrown, and a previously pending handle must be cancelled by the caller through
        // resetTimeout.
        boolean started = true;
        if (this.ofsTimeoutSec > 0) {
            ScheduleTask task = new ScheduleTask(this.runner);

            try {
                if (!this.scheduler.isShutdown() && !this.scheduler.isTerminated()) {
                    timerHandle = this.scheduler.schedule(task, this.ofsTimeoutSec * 1000L, TimeUnit.MILLISECONDS);
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Scheduler terminated or shutdown");
                    }
                }
            } catch (Exception e) {
                logger.error("Rejected {}", e.getMessage(), e);
            }
            logger.debug("Created timer {}", timerHandle);
        }

        return started;
    }

    /**
     * With a null format or a formatter that cannot be loaded, the body is left undecoded; CR/LF
     * stripping happens in every case.
     */
    private void decodeMessage(TMessage message) throws Exception {

        if (message.getFormat() != null) {
            logger.debug("Message format : {}", message.getFormat());
        }

        MessageFormatter formatter = getMessageFormatter(message.getFormat());
        // Modify the message format
        if (formatter != null) {
            logger.info("Decoding message with {}", formatter.getClass().getName());
            logger.info("Request before decoding: {}", JMSUtilities.INSTANCE.formatMessageForLog(message.getMessage(), logger.isDebugEnabled()));
            formatter.decode(message);
            releaseMessageFormatter(formatter, message.getFormat());
        }

        logger.info("Request: {}", JMSUtilities.INSTANCE.formatMessageForLog(message.getMessage(), logger.isDebugEnabled()));
        message.setMessage(JMSUtilities.INSTANCE.removeCRLF(message.getMessage()));
    }

    /**
     * Removes the pooled instance so that concurrent callers never share it. On a miss, formats
     * starting with "OFSML" get an OFSMLMessageFormatter, and any other format is loaded as a
     * class name through its no-argument constructor. A load failure returns null, so the message
     * passes through unformatted.
     */
    private MessageFormatter getMessageFormatter(String type) throws Exception {

        MessageFormatter formatter = null;
        if (type != null) {
            logger.debug("Getting a Message Formatter for : {}", type);
            synchronized (formatters) {
                formatter = formatters.remove(type);
            }
            if (formatter == null) {
                logger.debug("No formatter in Cache, creating new one.");
                if (type.startsWith("OFSML")) {
                    formatter = new OFSMLMessageFormatter();
                } else {
                    try {
                        formatter = (MessageFormatter) Class.forName(type).newInstance();
                    } catch (Exception e) {
                        logger.error("Failed to load formatter :  {}", type, e);
                        formatter = null;
                    }
                }
            } else {
                logger.debug("Formatter retrieved from cache.");
            }
        }

        return formatter;
    }

    private void releaseMessageFormatter(MessageFormatter formatter, String type) {
        // There is an issue in case TMessage have different format by thread
        // for them same formatter will be shared
        synchronized (formatters) {
            // LinkedHashMap.put replaces any instance already returned for the same format, which
            // keeps the pool at one idle formatter per format.
            formatters.put(type, formatter);
        }
    }

    /**
     * Borrows a formatter again for the message's format. An encoding exception is not rethrown:
     * the caller gets "Error Processing response: " followed by the exception message, and a null
     * formatter leaves the response unchanged.
     */
    private String encodeMessage(String response, TMessage message, long sendTime, long endTime) {

        String encodedMessage = response;
        try {

            MessageFormatter formatter = getMessageFormatter(message.getFormat());
            if (formatter != null) {
                logger.info("Encoding Response with format : {}", message.getFormat());
                logger.info("Response before encoding:  {}", JMSUtilities.INSTANCE.formatMessageForLog(response, logger.isDebugEnabled()));
                encodedMessage = formatter.encode(response, message, sendTime, endTime);
            }

            releaseMessageFormatter(formatter, message.getFormat());
        } catch (Exception e) {
            logger.error("Error while encoding response", e);
            encodedMessage = "Error Processing response: " + e.getMessage();
        }

        logger.info("Response:  {}", JMSUtilities.INSTANCE.formatMessageForLog(response, logger.isDebugEnabled()));

        return encodedMessage;
    }

    /**
     * Exceptions from commit or rollback propagate: processMessage treats them as a request error,
     * and startTAFJSession treats them as an init failure that resets the runner.
     */
    protected void endingTransaction(boolean commitJTATransaction, TMessage message, UserTransaction userTransaction) throws Exception {
        // When jtaEBManaged is set, EB.TRANS decides whether to commit or roll back the transaction
        // and no commit/rollback is performed here
        if (!jtaEBManaged) {
            if (commitJTATransaction) {
                userTransaction.commit();
                logger.debug("JTA Transaction committed");
            } else {
                userTransaction.rollback();
                logger.debug("JTA Transaction rollbacked");
            }
        } else {
            logger.debug("JTA Transaction managed by EB.TRANS, transaction status on request completion {}", userTransaction.getStatus());
        }
    }

    /**
     * Errors are logged and swallowed, so resetRunner always goes on to null the runner; the MDC
     * entry is cleared even on failure.
     */
    protected void cleanUpTAFJSession() {
        try {
            if (this.runner != null) {
                logger.debug("Clean up TAFJ Session: {}", this.runner.getSession().getUID());
                JMSUtilities.INSTANCE.cleanTafjSession(this, this.runner);
            } else {
                logger.warn("No TAFJ Session to clean up.");
            }

        } catch (Exception e) {
            logger.error("Unexpected error while cleaning tafj session.", e);
        } finally {
            MDC.remove("sessionId");
        }
    }

    /**
     * Called in case an error occurs and that the session must be destroyed
     * the runner must set to null and never be reused
     *
     */
    protected void resetRunner() {
        // Cleans up before nulling the field, since the cleaner receives the runner through this
        // bean.
        cleanUpTAFJSession();
        this.runner = null;
    }

    /**
     * Example: ofsSource "SEAT" and response "boom" give "ERROR: boom -1/NO ". The runner is then
     * discarded, so the next request builds a new session.
     */
    protected void exceptionProcessing(TMessage message) {
        if (message != null) {
            logger.error("exceptionProcessing for request : {} - {}", message.getMessageID(), JMSUtilities.INSTANCE.formatMessageForLog(message.getMessage(), true));
            if ("SEAT".equals(ofsSource) || overrideErrorMessage) {
                message.setResponse("ERROR: " + message.getResponse() + " -1/NO ");
            }
        }

        resetRunner();
    }

    /**
     * Start JTA if used.
     *
     * @param context EJB bean context
     */
    protected void beginTransaction(EJBContext context) throws IllegalStateException, NotSupportedException, SystemException {
        // defines the transaction time out
        context.getUserTransaction().setTransactionTimeout(getJTATimeout());
        // The session receives the UserTransaction even in EB-managed mode; the timeout set just
        // above applies to transactions begun after it.
        this.runner.getSession().setUserTX(context.getUserTransaction());

        if (!jtaEBManaged) {
            context.getUserTransaction().begin();
            logger.debug("JTA Transaction started");
        } else {
            logger.debug("JTA Transaction managed by EB.TRANS, transaction status before invocation {}", context.getUserTransaction().getStatus());
        }
    }

    /**
     * Builds the session ahead of the first request, only when none exists, and releases locks
     * after each initialisation. The returned AsyncResult text reports the outcome.
     */
    protected Future<String> initSession(EJBContext context) {
        logger.debug("EJB warmup thread id {}", Thread.currentThread().getId());
        if (this.runner == null) {
            if (TAFJConfigurationFactory.isMultitenant()) {
                List<String> tenantIds = TAFJSystem.getInstance().getTenantIds();

                for (String tenantId : tenantIds) {
                    logger.debug("EJB warmup initSession thread id {} tenant id {}", Thread.currentThread().getId(), tenantId);
                    TenantContext.setTenantId(tenantId);

                    // True for the first tenant, or after an earlier tenant's failure nulled the
                    // runner; later tenants otherwise re-initialise the same session.
                    startTAFJSession(this.runner == null, context);
                    JMSUtilities.INSTANCE.releaseLocking(this.runner, true);
                }
            } else {
                logger.debug("EJB warmup initSession thread id {}", Thread.currentThread().getId());
                startTAFJSession(true, context);
                JMSUtilities.INSTANCE.releaseLocking(this.runner, true);
            }

            if (this.runner != null && this.runner.getSession() != null) {
                logger.debug("EJB warmup session {} ofs source  {} initialized thread id {}", this.runner.getSession().getSessionID(), getOfsSource(),
                        Thread.currentThread().getId());

                return new AsyncResult<>("session initialized " + this.runner.getSession().getSessionID() + " - ofs source " + getOfsSource());
            } else {
                logger.debug("EJB warmup error initializing session ofs source {}", getOfsSource());
                return new AsyncResult<>("initialization error for ofs source " + getOfsSource());
            }
        }
        // A session already exists, so nothing is rebuilt.
        logger.debug("EJB warmup session {} ofs source {} already initialized thread id {}", this.runner.getSession().getSessionID(), getOfsSource(),
                Thread.currentThread().getId());
        return new AsyncResult<>("session already initialized " + this.runner.getSession().getSessionID() + " - ofs source " + getOfsSource());
    }

    /**
     * On any exception the runner is reset to null, which is how processMessage and initSession
     * detect failure. With newSession false, the existing runner must be non-null, which both
     * callers ensure.
     */
    protected void startTAFJSession(boolean newSession, EJBContext context) {
        try {

            if (newSession) {
                if (TAFJConfigurationFactory.isMultitenant()) {
                    logger.debug("startTAFJSession - Create new Session - OFS source {} tenant id {} thread id {}", getOfsSource(), TenantContext.getTenantId(),
                            Thread.currentThread().getId());
                } else {
                    logger.debug("startTAFJSession - Create new Session - OFS source {} thread id {}", getOfsSource(), Thread.currentThread().getId());
                }

                // When there is no previous runner, cleanup only logs a warning.
                resetRunner(); // ensure previous session resoure to be freed
                this.runner = JMSUtilities.INSTANCE.initializeTafjContext(this.appServerTransactionMode);
            }

            if (TAFJConfigurationFactory.isMultitenant()) {
                logger.debug("startTAFJSession - JF.INITIALISE.CONNECTION - OFS source {} tenant id {}  thread id {}", getOfsSource(), TenantContext.getTenantId(),
                        Thread.currentThread().getId());
            } else {
                logger.debug("startTAFJSession - JF.INITIALISE.CONNECTION - OFS source {} thread id {}", getOfsSource(), Thread.currentThread().getId());
            }

            this.runner.getSession().setProperty("OFS_SOURCE", getOfsSource());
            MDC.put("sessionId", String.valueOf(this.runner.getSession().getSessionID()));
            // With JTA, the connection initialisation runs in its own transaction, committed below
            // before any request transaction begins.
            if (isJTA()) {
                this.runner.getSession().setUserTX(context.getUserTransaction());
                // we set jta to true in the session in order to be able to know in the JF.INITIALISE.CONNECTION
                // that JF.INITIALISE.CONNECTION occurs within a JTA context
                if (jtaEBManaged) {
                    this.runner.getSession().setJta(true);
                }
                beginTransaction(context);
            }

            JF_INITIALISE_CONNECTION_cl.INSTANCE(this.runner.getSession()).invoke();

            if (isJTA()) {
                // Passes a null message because no request exists yet.
                endingTransaction(true, null, context.getUserTransaction());
            }

            JMSUtilities.INSTANCE.postJFINITIALIZE(this, this.runner.getSession());

            // Only fresh sessions get the debugger and idle detection; a tenant re-initialisation
            // keeps the existing settings.
            if (newSession) {
                this.runner.getSession().connectToDebugger(getRemoteDebugger());
                this.runner.getSession().setIdleDetection(this.idleDetection);
            }

        } catch (Exception e) {
            logger.error("Error initializing TAFJ session.", e);
            resetRunner();
        }
    }

    /**
     * Shuts down the timer scheduler and drops the runner
     */
    protected void cleanUp() {
        // After shutdown, startTimer skips scheduling. The runner is dropped here without
        // cleanUpTAFJSession.
        try {
            if (this.scheduler != null) {
                this.scheduler.shutdown();
            }
            this.runner = null;
        } catch (Exception e) {
            logger.error("Error during EJB cleanup", e);
        }
    }

    /**
     * afterCompletion releases with true whatever the completion status, and reads the `runner`
     * field at completion time rather than at registration.
     */
    protected void registerLockReleaseSync() {
        tsr.registerInterposedSynchronization(new Synchronization() {
            @Override
            public void beforeCompletion() {
                logger.debug("beforeCompletion registerLockReleaseSync");
            }

            @Override
            public void afterCompletion(int status) {
                logger.debug("afterCompletion registerLockReleaseSync");
                JMSUtilities.INSTANCE.releaseLocking(AbstractProcessingBean.this.runner, true);
                logger.info("afterCompletion Lock released");
            }
        });
    }

    public Integer getResetThreshold() {
        return this.resetThreshold;
    }

    /**
     * The session is reset every number of requests.
     *
     * @param resetThreshold
     */
    public void setResetThreshold(Integer resetThreshold) {
        logger.info("Reset threshold set to : {}", resetThreshold);
        // Non-positive values disable the reset check in processMessage.
        this.resetThreshold = resetThreshold;
    }
}

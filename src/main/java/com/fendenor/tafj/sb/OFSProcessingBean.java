/*
 * Runs OFS requests through OFS_BULK_MANAGER on the base class runner's session and reports
 * whether the work was committed. processSpecific wraps the message in a jVar and passes it with
 * two output jVars that live on the instance and are shared by every call. After a STOP statement
 * or a lock manager connection failure it retries as far as retryOrThrowException allows, rolling
 * back and restarting the session between attempts. The OFSCallObject form sets the thread's
 * tenant around the string request and clears it afterwards.
 */
package com.fendenor.tafj.sb;

import com.fendenor.t24.OFS_BULK_MANAGER_cl;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.BasicException;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.ee.bean.common.AbstractProcessingBean;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.mdb.TMessage;

import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.Asynchronous;
import javax.ejb.EJBContext;

/**
 * Session Bean implementation class OFSProcessingBean
 */
public class OFSProcessingBean extends AbstractProcessingBean
	implements OFSProcessingBeanLocal, OFSProcessingBeanRemote {

    /**
     * Output arguments filled by OFS_BULK_MANAGER. They are cleared before every attempt so a
     * retry never reads values from the failed one.
     */
    private jVar response = jVarFactory.get();
    private jVar tnxCommited = jVarFactory.get();
    
    @Resource
    public EJBContext ejbContext;

    /**
     * Default constructor.
     */
    public OFSProcessingBean() {
        logger.debug("In OFSProcessingBean constructor");
    }

    public TMessage processMessage(TMessage tMessage) {
        return super.processMessage(tMessage, ejbContext);
    }

    @Override
    public String processRequest(String message) {
       return super.processRequest(message, ejbContext);
    }

    @Asynchronous
    @Override
    public Future<String> initSession() {
        return super.initSession(ejbContext);
    }

    @Override
    public OFSCallObject processRequest(OFSCallObject ofsCallObject) {
        try {
            TenantContext.setTenantId(ofsCallObject.getTenantId());
            // Delegates to the string form, so tenant handling is the only extra step.
            ofsCallObject.setOfsResponse(processRequest(ofsCallObject.getOfsRequest()));
        } finally {
            TenantContext.setTenantId(null);
        }
        return ofsCallObject;
    }
    
    @Override
    protected long processSpecific(TMessage tMessage) throws Exception {

        String response = "";
        long txCommitted = 0;
        // Replaced by the elapsed milliseconds after the call and stored as the OBM response time.
        long startProcessingTime = System.currentTimeMillis();

        if (tMessage != null && tMessage.getMessage() != null && tMessage.getMessage().length() > 0) {
            boolean finished = false;
            int numberOfTries = 0;
            // Loops until invoke returns normally. retryOrThrowException either prepares another
            // attempt or throws, which ends the loop.
            while (!finished) {

                this.response.CLEAR();
                this.tnxCommited.CLEAR();

                jVar request = jVarFactory.get(tMessage.getMessage());

                jVar[] params = new jVar[3];
                params[0] = request;
                params[1] = this.response;
                params[2] = this.tnxCommited;
                try {
                    OFS_BULK_MANAGER_cl.INSTANCE(runner.getSession()).invoke((Object[]) params);
                    finished = true;
                } catch (StopRuntimeException | DatabaseRuntimeException ex) {
                    logger.info("StopRuntimeException | DatabaseRuntimeException received "
                            + "triggering retry evaluation.", ex);
                    numberOfTries++;
                    retryOrThrowException(ex, numberOfTries, tMessage);
                }

                // Also read after a failure that will be retried. The next pass clears and
                // replaces these values.
                response = this.response.toString();
                startProcessingTime = System.currentTimeMillis() - startProcessingTime;

                logger.info("OFS_BULK_MANAGER Committed flag : {}  for message {}",
                        this.tnxCommited.toString(), tMessage.getMessageID());

                // An unassigned flag counts as committed (1). Otherwise the manager's numeric
                // value is returned.
                if (tnxCommited.isAssigned()) {
                    txCommitted = tnxCommited.get_longValue();
                } else {
                    txCommitted = 1;
                }
            }
        } else {
            // A null or empty message is not sent to the manager and returns 0.
            response = "ERROR: ofs request is null or empty";
        }

        if (tMessage != null) {
            tMessage.setResponse(response);
            tMessage.setResponseTimeOBM(startProcessingTime);
        }

        return txCommitted;
    }

    /**
     * Rolls back and restarts the session for another try after a STOP statement or a lock manager
     * connection error, or rethrows the exception when no retry is allowed.
     */
    private void retryOrThrowException(BasicException ex, int numberOfTries, TMessage tMessage)
            throws Exception {
        
        // STOP retries up to getRetryOnStop() times. A lock manager connection error retries once.
        // Every other exception is rethrown unchanged.
        int configLimit = 0;
        long retryInterval = 0;
        String errorDesc = null;

        if (ex instanceof StopRuntimeException) {
            logger.info("StopRuntimeException received retry evaluation.");
            // With this setting a STOP never retries: the message is marked for rollback and the
            // exception is rethrown.
            if (rollbackRequestOnStop) {
                logger.error("JMS request {} marked for rollback rollbackRequestOnStop is true - STOP Statement received.",
                        tMessage.getMessageID(), ex);
                tMessage.setRollbackRequest(true);
                throw ex;
            } else {
                configLimit = getRetryOnStop();
                // Quadratic back-off in milliseconds: tries 1, 2, 3 pause 1000, 4000, 9000.
                retryInterval = numberOfTries * numberOfTries * 1000L;
                errorDesc = String.format("STOP Statement encountered for message: %s.",
                        tMessage.getMessageID());
            }
        } else if (ex instanceof DatabaseRuntimeException) {
            logger.info("DatabaseRuntimeException received retry evaluation.");
            if (ex.getErrorNumber() == BasicErrors.ERROR_LOCKMANAGER_CONNECTION.getInternalErrorNum()) {
                configLimit = 1;
                // Property in seconds, default 2, so 2000 ms unless configured.
                retryInterval = TAFJSystem.getInstance().getProperty(
                        "temn.tafj.lockmanager.crash.retry.interval", 2) * 1000L;
                errorDesc = String.format(
                        "Error LockManager Connection encountered for "
                                + "session: %s on lockManager port : %s message: %s.",
                        runner.getSession().getSessionID(), runner.getSession().getLockClientPort(),
                        tMessage.getMessageID());
            } else {
                throw ex;
            }
        } else {
            throw ex;
        }
        
        // numberOfTries counts failures so far. With limit 1 the first failure retries and the
        // second throws.
        if (numberOfTries > configLimit) {
            logger.error("Throwing Exception for message: {}", tMessage.getMessageID());
            throw ex;
        } else {
            logger.warn("Rollback and retry {} on {} for error: " + errorDesc,
                    numberOfTries, configLimit);

            // The transaction is ended and locks released before the pause. The session is
            // restarted and a new transaction begun afterwards, so the next attempt starts fresh.
            if (isJTA()) {
                endingTransaction(false, null, ejbContext.getUserTransaction());
            }
            JMSUtilities.INSTANCE.releaseLocking(runner, false);

            logger.info("{}ms pause before retry for message: {}", retryInterval,
                    tMessage.getMessageID());
            // Blocks this bean's thread. An InterruptedException propagates to the caller.
            Thread.sleep(retryInterval);

            startTAFJSession(true, ejbContext);

            if (isJTA()) {
                beginTransaction(ejbContext);
            }
        }
    }

    /**
     * The context must be resolved before the transaction mode is set. Deferred lock release is
     * enabled only under container management with disableTsr off and a registry present.
     */
    @PostConstruct
    public void ejbCreate() {
        if (ejbContext == null) {
            ejbContext = JMSUtilities.INSTANCE.lookupEJBContext();
        }
        this.appServerTransactionMode = JMSUtilities.INSTANCE.setAppServerContext(ejbContext);
        
        TAFJSystem.init(new String[0], "EJB");
        JMSUtilities.INSTANCE.validateAppServerName();
        overrideApplicationConfiguration();
        if (this.isContainerManaged() && !disableTsr && tsr != null) {
            this.releaseLockDiffered = true;
        }
    }

    @PreDestroy
    public void ejbDestroy() {
        logger.debug("In ejbDestroy clean the TAFJSession");
        super.cleanUpTAFJSession();
        super.cleanUp();
    }
    
    /**
     * An explicit requestType wins, and the OFS source is the fallback.
     */
    @Override
    public String getRequestType() {
        if (requestType == null) {
            return getOfsSource();
        } else {
            return requestType;
        }

    }

}

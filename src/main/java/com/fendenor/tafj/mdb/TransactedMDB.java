/*
 * Receives JMS request messages, runs each one through the OFS processing session bean and sends
 * the returned response to a reply queue. Settings come first from injected resources and are then
 * replaced per channel by ConfigurationLoader values in ejbCreate, which also sets the transaction
 * mode and the time-tracking flag that onMessage reads later. For each message, onMessage sets the
 * tenant, checks the redelivery flag and delivery-count limit, then either processes and answers
 * the message, answers a redelivered one without processing it, or drops it. A JMSException either
 * marks the container transaction for rollback or becomes an EJBException. Static counters shared
 * by all instances accumulate processing time when tracking is on.
 */
package com.fendenor.tafj.mdb;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.constants.keys.AppserverTransactionMode;
import com.fendenor.tafj.common.exception.InvalidJMSMessageException;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.ee.management.ConfigurationLoader;
import com.fendenor.tafj.jms.JMSHeaderProperties;
import com.fendenor.tafj.jms.JMSQueueContext;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.EventType;
import com.fendenor.tafj.sb.OFSProcessingBeanLocal;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenContext;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.NamingException;

/**
 * Builds requests with the inherited createTMessage and overrides the superclass methods
 * processMessage and sendResponse; onMessage is the entry point the JMS container calls.
 */
public class TransactedMDB extends AbstractListener implements MessageListener {
	protected static Logger logger = LoggerFactory.getLogger(TAFJDefaultLoggers.MDB.name());
	
	/**
	 * Set in ejbCreate by setAppServerContext; onMessage compares it with CONTAINER to choose
	 * between setRollbackOnly and throwing an EJBException on a JMSException. While it is null the
	 * comparison is false, so the exception path is taken.
	 */
	protected AppserverTransactionMode appServerTransactionMode;
	
    /**
     * Used only for setRollbackOnly; if injection leaves it null, ejbCreate looks it up through
     * JMSUtilities.
     */
    @Resource
    private MessageDrivenContext messageDrivenContext;
    
    /**
     * TransactionQueueConnectionFactory : JMS Connection Factory injected
     * into this MDB from the JNDI repository.
     */
    @Resource(name = "jms/TAFJQueueConnectionFactory")
    public ConnectionFactory connectfactory;
    /**
     * DefaultReplyQ : JMS Reply Queue injected into this MDB from the JNDI
     * repository.
     */
    @Resource(name = "jms/ReplyQueue")
    public Queue defaultReplyQ;
    /**
     * Reference to the OFS processing session bean, injected by the EJB
     * container.
     */
    @EJB(name = "ejb/OFSProcessingBeanLocal")
    private OFSProcessingBeanLocal ejbOFSProcessing = null;

    /**
     * Passed unchanged to sendReply as the JMS delivery mode; overrideApplicationConfiguration may
     * replace it with the channel's configured value.
     */
    @Resource(name = "responseDeliveryMode")
    private int responseDeliveryMode = 1; // non-persistent
    /**
     * When true and the request carries a JMSReplyTo destination, sendResponse sends there instead
     * of defaultReplyQ; the flag is also passed on to sendReply.
     */
    @Resource(name = "sendToJmsReplyTo")
    private boolean sendToJmsReplyTo = false;
    /**
     * Only passed through to sendReply, which decides how the correlation ID is set.
     */
    @Resource(name = "messageIdAsCorrelationID")
    private boolean messageIdAsCorrelationID = false;
    // set to true to track time spent on processing
    private boolean trackTime = false;
    /**
     * NUM_MESSAGES and CUMULATIVE_TIME are static, so all instances add into the same totals;
     * logTime updates them only while holding SYNC_OBJ.
     */
    private static long NUM_MESSAGES = 0;
    private static long CUMULATIVE_TIME = 0;
    private static final Object SYNC_OBJ = new Object();

    /**
     * Variables that can be set by overriding application specific configuration properties
     */
    @Resource(name = "ignoreRedeliveredMessage")
    private boolean ignoreRedeliveredMessage = true;
    /**
     * Only matters together with container transaction mode: then a JMSException marks the
     * transaction for rollback instead of being rethrown as an EJBException.
     */
    @Resource(name = "recoverFromJmsFailure")
    private boolean recoverFromJmsFailure = true;
    /**
     * -1 turns the limit off: the delivery count is not read, stays -1, and -1 <= 0 lets every
     * message through. With a value of 2, deliveries 1 to 3 are handled and delivery 4 onward is
     * dropped.
     */
    @Resource(name = "maxJmsRedeliveryAttempt")
    private int maxJmsRedeliveryAttempt = -1;
    /**
     * Decides whether a redelivered message that was not processed still gets a response built
     * from the request itself.
     */
    @Resource(name = "sendRedeliveredMessageResponse")
    private boolean sendRedeliveredMessageResponse = true;
    /**
     * Passed to sendReply as the response time-to-live.
     */
    @Resource(name = "responseTimeToLive")
    private long responseTimeToLive = 0;//no expiration
    /**
     * Used for every response unless useRequestPriority is true, in which case the request's
     * JMSPriority replaces it.
     */
    @Resource(name = "responsePriority")
    private int responsePriority = 4;//default priority
    @Resource(name = "useRequestPriority")
    private boolean useRequestPriority = false; // set to true to use originating request priority as the response priority.
    /**
     * When true, sendResponse only logs and sends nothing, and onMessage skips setting the
     * response and latency times.
     */
    @Resource(name = "skipResponse")
    private boolean skipResponse = false; //set to true to skip the message reponse
    /**
     * Key for the per-channel overrides; null or empty leaves every injected value in place. It
     * also becomes part of the thread name when overrideThreadName is set.
     */
    @Resource(name = "channelName")
    protected String channelName = null;
    @Resource(name = "overrideThreadName")
    protected boolean overrideThreadName = false;

    /**
     * Per-instance time at which the previous onMessage call finished, set in its finally block.
     * The next message's latency is its start minus this value: finished at 1000 and next started
     * at 1250 gives 250. It stays 0 until the first message completes, and that first latency is
     * recorded as 0.
     */
    private long latencyTimeStart = 0;
    
	/**
	 * Does no setup; all initialisation happens in ejbCreate after injection.
	 */
	public TransactedMDB() {
		if (logger.isDebugEnabled()) {
			logger.debug("TransactedMDB Constructor");
		}
	}

	/**
	 * method to override Application Server specified configuration
	 */
	private void overrideApplicationConfiguration() {
		// if channelName is not null then override the default configuration
		if (channelName != null && !channelName.isEmpty()) {
			// Each property is read with its expected type, and a null result keeps the current
			// value. The casts depend on getProperty returning an instance of the class it is
			// given.
			logger.debug("TransactedMDB load properties from configuration for channelName {}", channelName);

			// Override default Delivery mode value
			Object responseDeliveryModePr = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_responseDeliveryMode, Integer.class);
			if (responseDeliveryModePr != null)
				responseDeliveryMode = (Integer) responseDeliveryModePr;
			
			// Override the default setSendToJMSReplyTo value
			Object sendToJmsReplyToP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_sendToJmsReplyTo, Boolean.class);
			if (sendToJmsReplyToP != null)
				sendToJmsReplyTo = (Boolean) sendToJmsReplyToP;
			
			// Override the default messageIdAsCorrelationID value
			Object messageIdAsCorrelationIDP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_messageIdAsCorrelationID, Boolean.class);
			if (messageIdAsCorrelationIDP != null)
				messageIdAsCorrelationID = (Boolean) messageIdAsCorrelationIDP;

			// Override the default ignoreRedeliveredMessage value
			Object ignoreRedeliveredMessageP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_ignoreRedeliveredMessage, Boolean.class);
			if (ignoreRedeliveredMessageP != null)
				ignoreRedeliveredMessage = (Boolean) ignoreRedeliveredMessageP;
			
			// Override the default recoverFromJmsFailure value
			Object recoverFromJmsFailureP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_recoverFromJmsFailure, Boolean.class);
			if (recoverFromJmsFailureP != null)
				recoverFromJmsFailure = (Boolean) recoverFromJmsFailureP;
			
			// Override the default maxJmsRedeliveryAttempt value
			Object maxJmsRedeliveryAttemptP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_maxJmsRedeliveryAttempt, Integer.class);
			if (maxJmsRedeliveryAttemptP != null)
				maxJmsRedeliveryAttempt = (Integer) maxJmsRedeliveryAttemptP;
			
			// Override the default sendRedeliveredMessageResponse value
			Object sendRedeliveredMessageResponseP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_sendRedeliveredMessageResponse, Boolean.class);
			if (sendRedeliveredMessageResponseP != null)
				sendRedeliveredMessageResponse = (Boolean) sendRedeliveredMessageResponseP;

			// Override the default responseTimeToLive
			Object responseTimeToLiveP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_responseTimeToLive, Long.class);
			if (responseTimeToLiveP != null)
				responseTimeToLive = (Long) responseTimeToLiveP;
			
			// Override the default responsePriority
			Object responsePriorityP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_responsePriority, Integer.class);
			if (responsePriorityP != null)
				responsePriority = (Integer) responsePriorityP;

			// Override the default useRequestPriority
			Object useRequestPriorityP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_useRequestPriority, Boolean.class);
			if (useRequestPriorityP != null)
				useRequestPriority = (Boolean) useRequestPriorityP;

			// Override the default overrideThreadName
			Object overrideThreadNameP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_overrideThreadName, Boolean.class);
			if (overrideThreadNameP != null)
				overrideThreadName = (Boolean) overrideThreadNameP;

			// Override the default skipResponse
			Object skipResponseP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_skipResponse, Boolean.class);
			if (skipResponseP != null)
				skipResponse = (Boolean) skipResponseP;

			// Override the default Principal
			Object defaultPrincipalP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_defaultPrincipal, String.class);
			// defaultPrincipal and defaultFormatter are inherited fields and are overridden here
			// the same way as the local settings.
			if (defaultPrincipalP != null)
				defaultPrincipal = (String) defaultPrincipalP;

			// Override the default Formatter
			Object defaultFormatterP = ConfigurationLoader.getProperty(channelName,
					TAFJPropertyDefinition.APPSERVER_CHANNEL_defaultFormatter, String.class);
			if (defaultFormatterP != null)
				defaultFormatter = (String) defaultFormatterP;

		}

	}

    /**
     * onMessage : Sends the incoming payload to the OFS processing session
     * bean and sends the response back to the reply queue.
     * Re-delivered messages are not processed; depending on the configuration
     * a response is sent for them instead.
     *
     * @param inMessage the incoming JMS message
     */

    @Override
    public void onMessage(Message inMessage) {
        // One timestamp serves the response time, the latency gap and logTime.
        long startTime = System.currentTimeMillis();
        try {
        	// Tags tracking events with the JMS message ID; the finally block records MDB_END and
        	// clears that tag whatever the outcome.
        	EventTrackerFactory.getEventTracker().setEventContext("jmsId", inMessage.getJMSMessageID()).trackEvent(EventType.MDB_START);

            /* get the tenant id out of the message props */
            TenantContext.setTenantId(inMessage.getStringProperty(JMSHeaderProperties.TENANT_ID.getProperty()));
        	
        	if (logger.isInfoEnabled()) {            
        		logMessageInfo("Tafj message listener received a message", inMessage);
            }

            // Redelivered messages count as redeliveries only when ignoreRedeliveredMessage is
            // true; otherwise they are processed like new ones.
            boolean redeliver = false;
            // Only check the redelivered flag if redelivered messages are to be ignored
            if (this.ignoreRedeliveredMessage) {
                redeliver = inMessage.getJMSRedelivered();
            }

            int jmsDeliveryCount = -1;
            // the delivery count is only read when a redelivery limit is configured
            if (maxJmsRedeliveryAttempt != -1) {
                jmsDeliveryCount = JMSUtilities.INSTANCE.getJMSXDeliveryCount(inMessage, -1);
            }
            // The count includes the first delivery, so the limit is compared with
            // maxJmsRedeliveryAttempt plus one.
            if (jmsDeliveryCount <= maxJmsRedeliveryAttempt+1) {
                javax.jms.Destination replyTo_ = inMessage.getJMSReplyTo();
                int prioity = responsePriority;
                if (useRequestPriority) {
                    prioity = inMessage.getJMSPriority();
                }
                TMessage response = null;
                if (!redeliver) {
                    if (logger.isInfoEnabled()) {
                    	logMessageInfo("Treating message: ", inMessage);
                    }
                    // create TMessage and send to OFSProcessing                    
                    response = processMessage(super.createTMessage(inMessage, trackTime,redeliver));
                    // A response marked for rollback is logged and turned into a JMSException. No
                    // reply is sent, and the catch block below decides between rollback and
                    // EJBException.
                    if (response.isRollbackRequest()) {
                        logMessageInfo("MDB ignored response from EJB for message marked for rollback", inMessage, new String[] {" response: ", JMSUtilities.INSTANCE.formatMessageForLog(response.getResponse(), logger.isDebugEnabled())});
                        throw new JMSException("EJB processing error message marked for rollback");
                    }
                    if (logger.isInfoEnabled()) {
                    	logMessageInfo("MDB received response from EJB for message", inMessage, new String[] {" response: ", JMSUtilities.INSTANCE.formatMessageForLog(response.getResponse(), logger.isDebugEnabled())});
                    }
                    // tell the world how long JMS processing took
                    if (!skipResponse) {
                        // Time from receipt to now, in milliseconds, covering the processing bean
                        // call but not sending the reply.
                        response.setResponseTimeJMS(System.currentTimeMillis() - startTime);
                        if (latencyTimeStart != 0) 
                            response.setLatencyTimeJMS( startTime - latencyTimeStart);
                        else
                            response.setLatencyTimeJMS(latencyTimeStart);
                    }
                    
                    // Still called when skipResponse is true; sendResponse then only logs.
                    sendResponse(response, this.connectfactory, replyTo_, prioity);

                    if (logger.isInfoEnabled()) {
                    	logMessageInfo("go out from onMessage", inMessage);
                    }
                } else {
                    if (logger.isInfoEnabled()) {
                    	logMessageInfo("Message re-delivered - not sent to T24", inMessage);
                    }
                    /**
                     * Respond to re-delivered message ONLY if true
                     */
                    if (this.sendRedeliveredMessageResponse) {
                        // Builds the reply from the incoming message with redeliver true, without
                        // calling the processing bean.
                        sendResponse(super.createTMessage(inMessage, trackTime, redeliver), connectfactory, replyTo_, prioity);
                        if (logger.isInfoEnabled()) {
                        	logMessageInfo("JMS re-delivered message response sent", inMessage);
                        }
                    } else {
                        if (logger.isInfoEnabled()) {
                        	logMessageInfo("JMS re-delivered message not sent", inMessage);
                        }
                    }
                    if (logger.isInfoEnabled()) {
                    	logMessageInfo("go out from onMessage re-deliver", inMessage);
                    }
                }
                // Only messages within the delivery limit are counted, including redelivered ones.
                if (trackTime) {
                   logTime(startTime);
                }
            } else {
                // A message over the limit is only logged; no exception is raised and no reply is
                // sent.
                if (logger.isInfoEnabled()) {
                	logMessageInfo("maxJmsDeliveryAttempt defined by user exceeded message ignored", inMessage);
                }
            }
        } catch (InvalidJMSMessageException ijmse) {
            // Invalid message types are logged and the call returns normally, with no reply and no
            // rollback.
            logger.error("TransactedMDB Invalid message type received and ignored: " + ijmse.getMessage(), ijmse);
        } catch (JMSException jmse) {
            // Rollback is chosen only when recovery is enabled and the bean runs in container
            // transaction mode; otherwise the failure goes to the container as an EJBException.
            if (this.recoverFromJmsFailure
                    && AppserverTransactionMode.CONTAINER.equals(appServerTransactionMode)) {
                logger.error("TransactedMDB JMSException setRollbackOnly: " + jmse.getMessage(), jmse);
                // The container rolls back the transaction, so the JMS provider may deliver the
                // message again. That later delivery then meets the redelivery and limit checks
                // above.
                messageDrivenContext.setRollbackOnly();
            } else {
                logger.error("TransactedMDB JMSException: " + jmse.getMessage(), jmse);
                // The EJBException carries only the message text, not the original exception as
                // its cause.
                throw new EJBException("TransactedMDB JMSException : " + jmse.getMessage());
            }
        } catch (Exception exc) {
            logger.error("TransactedMDB Exception: " + exc.getMessage(), exc);
            throw new EJBException("TransactedMDB Exception : " + exc.getMessage());
        } finally {
        	TenantContext.setTenantId(null);
            // Marks the end of this call so the next message on this instance can compute its
            // latency gap.
            latencyTimeStart = System.currentTimeMillis();
            EventTrackerFactory.getEventTracker().trackEvent(EventType.MDB_END).clearEventContext("jmsId");
        }
    }

    /**
     * Delegates directly to the injected session bean; the request and response pass through
     * unchanged.
     */
    @Override
    protected TMessage processMessage(TMessage tMessage) throws NamingException {
        // call the EJB
        return ejbOFSProcessing.processMessage(tMessage);
    }
    
    @Override
    protected void sendResponse(TMessage tMessage, ConnectionFactory connectfactory, Destination replyTo_, int prioity) throws JMSException {
    	if (!skipResponse) {
            // A new context is opened for every reply and closed in finally, so no JMS session is
            // kept between messages.
            JMSQueueContext jmsResp = new JMSQueueContext();
            try {
                JMSUtilities.INSTANCE.setupPTP(connectfactory, jmsResp, Session.AUTO_ACKNOWLEDGE);
                // defaultReplyQ is used unless sendToJmsReplyTo is on and the request named a
                // reply destination.
                Destination replyQueue = defaultReplyQ;
                if (sendToJmsReplyTo && replyTo_ != null) {
                	replyQueue = replyTo_;
                }
                JMSUtilities.INSTANCE
                .sendReply(jmsResp.getSession(), replyQueue, messageIdAsCorrelationID, tMessage, responseDeliveryMode, sendToJmsReplyTo, responseTimeToLive, prioity);
        } catch (JMSException jmsException) {
            // Rethrown so onMessage's JMSException handling applies; the finally block still
            // closes the context.
            throw jmsException;
        } finally {
            JMSUtilities.INSTANCE.closePTP(jmsResp);
        }
    	} else {
    		logger.debug("response is skipped for - jms ID:  {} ", tMessage.getMessageID());
    	}
    }

    /**
     * Sets up the EJB context, the TAFJ system and the channel specific
     * configuration once the instance has been constructed.
     */
    @PostConstruct
    public void ejbCreate() {
        // Covers containers that did not inject the context, since onMessage needs it for
        // setRollbackOnly.
        if (messageDrivenContext == null) {
        	messageDrivenContext = (MessageDrivenContext) JMSUtilities.INSTANCE.lookupEJBContext();
        }
        appServerTransactionMode = JMSUtilities.INSTANCE.setAppServerContext(messageDrivenContext);
        
        // Must run before TAFJSystem.getInstance is used further down to read the time-tracking
        // property.
        TAFJSystem.init(new String[0], "MDB");
        if (logger.isDebugEnabled()) {
            logger.debug("TransactedMDB  -> ejbCreate : " + Thread.currentThread().getName());
        }
        
        JMSUtilities.INSTANCE.validateAppServerName();
        
        // Runs before the thread-name step because that step reads overrideThreadName and
        // channelName, which this call may change.
        this.overrideApplicationConfiguration();


        // get tafj.property to see if time is tracked
        trackTime = TAFJSystem.getInstance().getProperty("temn.tafj.appserver.track.msg.time", false);
        if (logger.isDebugEnabled()) {
            logger.debug("MDB -> ejbCreate -> trackTime=" + trackTime);
        }
        if (this.overrideThreadName) {
        	// Produces names such as "TAFJ-host1-CH1-thread-42"; a null channelName appears as
        	// "null".
        	StringBuffer sb = new StringBuffer();
        	sb.append("TAFJ-");
        	sb.append(getHostName());
        	sb.append("-").append(this.channelName).append("-thread-").append(Thread.currentThread().getId());
        	Thread.currentThread().setName(sb.toString());
        }
    }
    
    /**
     * Adds this message's elapsed time and count to the shared totals and logs a warning whenever
     * the count is a multiple of 100, e.g. at 100 and 200.
     */
    private void logTime(long startTime) {
        long endTime = System.currentTimeMillis();
        synchronized (SYNC_OBJ) {
            CUMULATIVE_TIME += (endTime - startTime);
            NUM_MESSAGES++;
        }
        if (NUM_MESSAGES % 100 == 0) {
            logger.warn("CUMULATIVE_TIME (ms):\t" + CUMULATIVE_TIME + "\tNUM_MESSAGES:\t" + NUM_MESSAGES);
        }
    }
    
    private String getHostName() {
        // Uses the environment variable "hostname" first, then the local host name, and returns
        // "unknown" if that lookup fails.
        String hostname = System.getenv("hostname");
        if (hostname == null) {
            try {
                hostname = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                logger.info("TransactedMDB - ebjCreate() unable to determine hostname -  default it to 'unknown'", e);
                hostname = "unknown";
            }
        }
        return hostname;
    }

}

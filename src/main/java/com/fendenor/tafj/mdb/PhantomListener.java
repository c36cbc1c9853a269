package com.fendenor.tafj.mdb;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.logging.facade.MDC;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.constants.keys.AppserverTransactionMode;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.configuration.TAFJConfigurationFactory;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.ee.management.ConfigurationLoader;
import com.fendenor.tafj.jms.JMSHeaderProperties;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.runtime.trun;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/**
 * The Class PhantomListener is a MDB listener that runs phantom requests.
 *
 */
public class PhantomListener implements MessageListener {

	/**
	 * Key under which overrideApplicationConfiguration looks up its properties.
	 */
	private String serviceName = "phantom";

	/** Transaction Mode */
	private AppserverTransactionMode appServerTransactionMode;

	/**
	 * Make sure that the EJBContext is a instance variable, otherwise it will be
	 * inaccessible afterwards
	 */
	@Resource
	private MessageDrivenContext messageDrivenContext;

	static final Logger logger = LoggerFactory.getLogger("MDB");

    static final Logger loggerTRun = LoggerFactory.getLogger("TRUN");

	/**
	 * Max JMS redelivery attempt. Default value <code>0</code> ignores
	 * redelivered messages.
     * <ul>
     * <li><b>-1</b>    -   Delivery attempts count disabled</li>
     * <li><b>0</b>     -   Redelivered messages ignored</li>
     * <li><b>1...</b>  -   maximum redelivery attempts</li>
     * </ul>
	 */
	@Resource(name = "maxJmsRedeliveryAttempt")
	private int maxJmsRedeliveryAttempt = 0;

	/**
	 * Is JTA definition (from JNDI). The use of EJB and JTA means UserTransaction
	 * even if it is CMT.
	 */
	@Resource(name = "isJTA")
	private boolean isJTA = true;

	/**
	 * JTA timeout in seconds, configuration file
	 * definition value
	 * */
	@Resource(name = "jtaTimeout")
	private int jtaTimeout = 0;

	/** Hostname for message enrichment */
	private static String hostname = null;

	/**
	 * Completely instantiate the TAFJ environment and run it directly from the
	 * server thread.
	 * <p>
	 * <tt>String[] sArgs</tt> is the parameter list - sent by the caller either as
	 * arguments or as properties.<BR>
	 * These are used by TAFJ for starup and main thread execution.
	 */
	private trun runner;

	/**
	 * Guards the one-time resolution of the shared static hostname.
	 */
	private static final Object SYNC_OBJ = new Object();

	/**
	 * Override values, by parameters from Application Server configuration
	 */
	private void overrideApplicationConfiguration() {
		if (logger.isDebugEnabled()) {
			logger.debug("PhantomListener load properties from configuration");
		}
		// Each value replaces the injected or field default only when the property is configured;
		// null keeps the current value.
		Object maxJmsRedeliveryAttemptObj = ConfigurationLoader.getProperty(serviceName,
				TAFJPropertyDefinition.APPSERVER_CHANNEL_maxJmsRedeliveryAttempt, Integer.class);
		if (maxJmsRedeliveryAttemptObj != null) {
			// The cast relies on the value being an Integer, as requested with Integer.class.
			maxJmsRedeliveryAttempt = (Integer) maxJmsRedeliveryAttemptObj;
		}
		/** Is JTA definition */
		Object object = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_CHANNEL_isJTA,
				Boolean.class);
		if (object != null) {
			isJTA = (Boolean) object;
		}

		/** JTA timeout definition */
		object = ConfigurationLoader.getProperty(serviceName, TAFJPropertyDefinition.APPSERVER_CHANNEL_jtaTimeout,
				Integer.class);
		if (object != null) {
			jtaTimeout = (Integer) object;
		}
	}

	/**
	 * onMessage The onMessage method takes one parameter, which is the message instance.
	 * @param message
	 *            the message passed in has been extracted from the QueueReceiver
	 *            instance.
	 */
	@Override
    public void onMessage(Message message) {
		String messageText = null;

		// Initialise the EJB variables
		runner = null;
		// The instance serves many messages in turn. Clearing runner first stops the catch block
		// from shutting down a previous message's session.
		try {
			getHostname();
			MDC.put("hostname", hostname);
			// The tenant is set before validation and always cleared in finally. A missing
			// property leaves a null tenant.
			TenantContext.setTenantId(message.getStringProperty(JMSHeaderProperties.TENANT_ID.getProperty()));
			// In case of multitenanancy check tenant id
			if (TAFJConfigurationFactory.isMultitenant() && !TAFJSystem.getInstance().tenantValidation(TenantContext.getTenantId())) {
				logger.error("Invalid tenant id {} - execute phantom ignored", TenantContext.getTenantId());
				loggerTRun.error("Invalid tenant id {} - execute phantom ignored", TenantContext.getTenantId());
				// The early returns here and below throw nothing, so the message counts as
				// handled. The finally block still clears the MDC and the tenant.
				return;
			}

			// Redelivery is disable
			if ((maxJmsRedeliveryAttempt == 0) && message.getJMSRedelivered()) {
				if (logger.isInfoEnabled()) {
					logger.info("Phantom listener -> onMessage - message redelivered and ignored -> message (" + message.getJMSMessageID() + ")"
                    + " '" + message + "' :" + Thread.currentThread().getName());
				}
				return;
			}

			// Max delivery attempts exceeded
			int deliveryCount = (maxJmsRedeliveryAttempt == -1 ? 0
              : JMSUtilities.INSTANCE.getJMSXDeliveryCount(message, 0));
			// A setting of -1 forces the count to 0, so this never trips. For example, a maximum
			// of 3 accepts delivery counts 1 to 4 (first delivery plus three redeliveries) and
			// drops 5.
			if (deliveryCount > (maxJmsRedeliveryAttempt + 1)) {
				if (logger.isInfoEnabled()) {
					logger.info("Phantom listener -> onMessage - Maximum number of message delivery attempt exceeded -> message ("
              + message.getJMSMessageID() + ")" + " '" + message + "' :" + Thread.currentThread().getName());
				}
				return;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Phantom listener -> onMessage -> message ("
              + message.getJMSMessageID() + ")" + " '" + message + "' :" + Thread.currentThread().getName());
			}
			/* build aruments dynamicly from the message body */
			messageText = ((TextMessage) message).getText();
			// The body is read above by casting to TextMessage. Any other message type fails there
			// and ends in the EJBException below.
			messageText = JMSUtilities.INSTANCE.removeCRLF(messageText);
			if (logger.isDebugEnabled()) {
				logger.debug("Phantom listener -> onMessage -> message acknowledged");
				logger.debug("Phantom listener -> onMessage -> message body ='" + messageText + "' :" + Thread.currentThread().getName());
			}
			// The default delimiters are space, tab, newline, carriage return and form feed.
			// Quotes are not honoured, so a quoted value with spaces becomes several arguments. An
			// empty body gives a zero-length sArgs.
			StringTokenizer tokens = new StringTokenizer(messageText);
			String[] sArgs = new String[tokens.countTokens()];
			int i = 0;
			while (tokens.hasMoreTokens()) {
				sArgs[i++] = tokens.nextToken();
				if (logger.isDebugEnabled()) {
					logger.debug("Phantom listener -> Token  '" + sArgs[i - 1] + "' :" + Thread.currentThread().getName());
				}
			}
			// The session receives the whole cleaned body, not the tokens.
			jSession session = new jSession(null, messageText, appServerTransactionMode);
			if (logger.isDebugEnabled()) {
				logger.debug("Phantom listener -> onMessage -> jSession created :" + Thread.currentThread().getName());
			}
			runner = new trun();
			if (logger.isDebugEnabled()) {
				logger.debug("Phantom listener -> onMessage -> tRun created :" + Thread.currentThread().getName());
			}
			runner.initFromAS(session, sArgs);
			if (logger.isDebugEnabled()) {
				logger.debug("Phantom listener -> onMessage -> tRun init sArgs='" + sArgs + "' :" + Thread.currentThread().getName());
			}
			if (logger.isInfoEnabled()) {
				logger.info("Phantom listener -> onMessage -> Run sArgs='" + sArgs + "' :" + Thread.currentThread().getName());
			}
			if (logger.isInfoEnabled()) {
				logger.info("Phantom listener -> onMessage -> isJTA  :" + isJTA);
				logger.info("Phantom listener -> onMessage -> jtaTimeout  :" + jtaTimeout);
			}

			if (isJTA) {
				// This must come before the session takes the UserTransaction. Under JTA, a
				// timeout of 0 means the container default.
				messageDrivenContext.getUserTransaction().setTransactionTimeout(jtaTimeout);
				runner.getSession().setUserTX(messageDrivenContext.getUserTransaction());
				runner.getSession().setJta(true);
			}

			runner.run();

			if (logger.isInfoEnabled()) {
				logger.info("Phantom listener -> onMessage -> Run DONE ! :" + Thread.currentThread().getName());
			}
			// The session is ended here on success and in the catch on failure. The early-return
			// paths never create a runner.
			endTAFJSession();
			if (logger.isDebugEnabled()) {
				logger.debug("Phantom listener -> onMessage -> runner end :" + Thread.currentThread().getName());
			}
		} catch (Exception e) {
			logger.error("Failed in PhantomListener.  Error: " + e.getMessage(), e);
			endTAFJSession();
			// The session is shut down before rethrowing. The finally block below still runs.
			throw new EJBException("Failed in PhantomListener.  Error: " + e.getMessage(), e);
		} finally {
			MDC.remove("hostname");
			// sessionId is not put by this class but is cleared for every message.
			MDC.remove("sessionId");
			TenantContext.setTenantId(null);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Phantom listener -> onMessage -> Message done");
		}
	}

	/**
	 * End current TAFJ session.
	 */
	private void endTAFJSession() {
		// runner is still null when the failure came before the trun was created.
		if (runner != null) {
			runner.getSession().shutDown();
		}
		runner = null;
	}

	/**
	 * The host is resolved once for the class. An unresolvable host is cached as "unknown" and
	 * never retried.
	 */
	private static void getHostname() {
		if (hostname == null) {
			synchronized (SYNC_OBJ) {
				if (hostname == null) {
					try {
						hostname = InetAddress.getLocalHost().getHostName();
					} catch (UnknownHostException e) {
						logger.info("PhantomListener - onMessage unable to determine hostname -  default it to 'unknown'", e);
						hostname = "unknown";
					}
				}
			}
		}
	}

	/**
	 * Gets the EJB context when the instance is created.
	 */
    @PostConstruct
	public void ejbCreate() throws EJBException {
		// Fallback lookup when injection did not supply the context.
		if (messageDrivenContext == null) {
			messageDrivenContext = (MessageDrivenContext) JMSUtilities.INSTANCE.lookupEJBContext();
		}
		/* Transaction Mode */
		appServerTransactionMode = JMSUtilities.INSTANCE.setAppServerContext(messageDrivenContext);
		/* ℹ Single TAFJ Initialization point ℹ */
		TAFJSystem.init(new String[0], "MDB");
		if (logger.isInfoEnabled()) {
			logger.info("Phantom listener -> ejbCreate : " + Thread.currentThread().getName());
		}
		/* Validate the application server name */
		JMSUtilities.INSTANCE.validateAppServerName();

		/** Override values, by parameters from Application Server configuration */
		overrideApplicationConfiguration();
		if (logger.isDebugEnabled()) {
			logger.debug("Phantom listener -> ejbCreate -> appServerTransactionMode=" + appServerTransactionMode + " : " + Thread.currentThread().getName());
			logger.debug("Phantom listener created-> DONE");
		}
	}

	/**
	 * Clean up when EJB is being released.
	 */
    @PreDestroy
	public void ejbDestroy() throws EJBException {
		// endTAFJSession does not use the context, so clearing it first is harmless.
		messageDrivenContext = null;
		endTAFJSession();
		if (logger.isDebugEnabled()) {
			logger.debug("Phantom listener -> ejbDestroy : " + Thread.currentThread().getName());
		}
	}

}

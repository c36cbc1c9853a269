/*
 * Receives management commands over JMS and turns each into one call on the injected
 * session-management bean. When the management-topic property is on, onMessage caches this
 * server's id and drops messages whose SERVER_ID names another server. It then takes the command
 * type from the MESSAGE_TYPE property, or from a text body when that property is absent. Each
 * known type maps to one bean call, with arguments read from map entries, an object payload or
 * string properties. A JMSException is logged and not rethrown.
 */
package com.fendenor.tafj.mdb;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.jms.JMSHeaderProperties;
import com.fendenor.tafj.sb.JSessionManagementBeanLocal;
import com.fendenor.tafj.sb.ManagementMessage;
import com.fendenor.tafj.sb.ManagementMessageType;
import com.fendenor.tafj.sb.ServerId;
import com.fendenor.tafj.sb.T24Server;

import javax.ejb.EJB;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * The Class TafjManagementListener listens to management commands.
 *
 */
public class TafjManagementListener implements MessageListener {

	protected Logger logger = LoggerFactory.getLogger("MDB");
	/**
	 * Filled from ServerId on the first enabled message and reused for every later message, both
	 * for target filtering and in log lines.
	 */
	private String serverId;
	
	/**
	 * Every command case in onMessage delegates to this bean, so its JNDI name must resolve in the
	 * deployed application.
	 */
	@EJB(lookup="java:app/TAFJJEE_EJB/TafjManagementBean!com.fendenor.tafj.sb.JSessionManagementBeanLocal")
	JSessionManagementBeanLocal ejb;
	
	@Override
    public void onMessage(Message message) {
		// The enable flag is checked on each message rather than once, and the property
		// definition's default applies when no value is configured.
		if (TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_MANAGEMENT_TOPIC_ENABLED.getKey(),
				Boolean.valueOf(TAFJPropertyDefinition.APPSERVER_MANAGEMENT_TOPIC_ENABLED.getDefaultValue()))) {
		
			if (serverId == null) {
				serverId = ServerId.getInstance().getServerId();	
			}
			logger.debug("TafjManagementListener {} receive message", serverId);
			
			ManagementMessageType messageType = null;
			try {
				String targetServerId = message.getStringProperty("SERVER_ID");
				// A message with no SERVER_ID counts as a broadcast and is handled here. Only a
				// non-null id that differs from this server's causes the skip.
				if (targetServerId != null && !serverId.equals(targetServerId)) { 
					// message targeted at another server
					return;
				}
				// An explicit MESSAGE_TYPE wins. An unknown name makes valueOf throw, which is
				// turned into null, so the message goes to the error branch below and is not
				// retried against the text body.
				String type = message.getStringProperty("MESSAGE_TYPE");
				if (type != null) {
					try {
						messageType = ManagementMessageType.valueOf(type);
					} catch (IllegalArgumentException e) {
						messageType = null;
					}
				} else if (message instanceof TextMessage) {
					// Inference runs only when the property is missing and the body is text. Other
					// message classes without the property end with a null type.
					messageType = ManagementMessageType.inferTypeFromString(((TextMessage)message).getText());
				}
				
				if (messageType != null) {
					logger.info("TafjManagementListener {} treating message type {} message id {}", serverId, messageType, message.getJMSMessageID()); 
					switch (messageType) {
					case REGISTER_SERVER:
						// REGISTER_SERVER needs an ObjectMessage whose payload is a T24Server. Any
						// other class fails the cast, which the JMSException handler does not
						// catch.
						T24Server server = (T24Server) ((ObjectMessage)message).getObject();
						logger.debug("TafjManagementListener {} received REGISTER_SERVER message: {}", serverId, server.getServerId());
						ejb.registerServer(server);
						break;
					case START_TSM:
					// START_TSM and TSA share one path. Each wraps its own type in a
					// ManagementMessage, adds the tenant and repetition when they are present, and
					// runs it as a phantom through the bean.
					case TSA:
						String tenantIdFromMsg = message.getStringProperty(JMSHeaderProperties.TENANT_ID.getProperty());
						String repetition = null;
						ManagementMessage mgtMessage = new ManagementMessage(messageType);
						
						if (tenantIdFromMsg != null) {
							logger.debug("TafjManagementListener {} received {} message for tenant id {}", serverId, messageType.name(), tenantIdFromMsg);
							mgtMessage.setTenantId(tenantIdFromMsg);
						} else {
							logger.debug("TafjManagementListener {} received {} message", serverId, messageType.name());
						}
						
						repetition = message.getStringProperty("MESSAGE_REPETITION");
						if (repetition != null) {
							mgtMessage.setProperty(repetition);
						}
						ejb.executePhantom(mgtMessage);
						break;

					case START_REGISTRY:
						logger.debug("TafjManagementListener {} received START_REGISTRY message", serverId);
						ejb.startUpServerRegistration();
						break;
					case STOP_REGISTRY:
						logger.debug("TafjManagementListener {} received STOP_REGISTRY message", serverId);
						ejb.shutdownServerRegistration();
						break;
					case SET_REGISTRATION_FREQUENCY:
						logger.debug("TafjManagementListener {} received SET_REGISTRATION_FREQUENCY message", serverId);
						try {
							// The frequency arrives as a string entry of a MapMessage. A
							// non-numeric value such as "5s", or a missing entry, makes
							// Long.valueOf throw NumberFormatException; it is only logged, and the
							// current frequency stays.
							String value = ((MapMessage)message).getString("REGISTRATION_FREQUENCY");
							long val = Long.valueOf(value);
							ejb.setRegistrationFrequency(val);
						} catch (NumberFormatException e) {
							logger.error("TafjManagementListener {} SET_REGISTRATION_FREQUENCY invalid frequency", serverId);
						}
						break;
					case START_IDLE_DETECTION:
						logger.debug("TafjManagementListener {} received START_IDLE_DETECTION message", serverId);
						ejb.startUpIdleSessionPeriodicCleaner();
						break;
					case STOP_IDLE_DETECTION:
						logger.debug("TafjManagementListener {} received STOP_IDLE_DETECTION message", serverId);
						ejb.shutdownIdleSessionPeriodicCleaner();
						break;
					case SET_IDLE_DETECTION_THRESHOLD:
						logger.debug("TafjManagementListener {} received SET_IDLE_DETECTION_THRESHOLD message", serverId);
						try {
							String value = ((MapMessage)message).getString("IDLE_THRESHOLD");
							long val = Long.valueOf(value);
							ejb.setIdleOnLineSessionThreshold(val);
						} catch (NumberFormatException e) {
							logger.error("TafjManagementListener {} SET_IDLE_DETECTION_THRESHOLD invalid threshold", serverId);
						}
						break;
					case LOGOFF_SESSION:
						try {
							String value = ((MapMessage)message).getString("OBJECT_NAME");
							// The value must parse as a JMX name such as "domain:key=value". A
							// malformed name is logged and no session is logged off.
							ObjectName name = new ObjectName(value);
							logger.debug("TafjManagementListener {} received LOGOFF_SESSION message: {}", serverId, name.toString());
							ejb.logoffSession(name);
						} catch (MalformedObjectNameException e) {
							logger.error("TafjManagementListener {} LOGOFF_SESSION invalid ObjectName", serverId);
						}
						break;
					case LOGOFF_BACKGROUND_SESSION_ON_STOP:
						logger.debug("TafjManagementListener {} received LOGOFF_BACKGROUND_SESSION_ON_STOP message", serverId);
						// The ON_STOP commands come in pairs: the plain form sets the flag true
						// and the DISABLE_ form sets it false.
						ejb.setLoggoffBatchSessionOnDestroy(true);
						break;	
					case LOGOFF_ONLINE_SESSION_ON_STOP:
						logger.debug("TafjManagementListener {} received LOGOFF_ONLINE_SESSION_ON_STOP message", serverId);
						ejb.setLogoffOnLineSessionOnDestroy(true);
						break;
					case DISABLE_LOGOFF_BACKGROUND_SESSION_ON_STOP:
						logger.debug("TafjManagementListener {} received DISABLE_LOGOFF_BACKGROUND_SESSION_ON_STOP message", serverId);
						ejb.setLoggoffBatchSessionOnDestroy(false);
						break;
					case DISABLE_LOGOFF_ONLINE_SESSION_ON_STOP:
						logger.debug("TafjManagementListener {} received DISABLE_LOGOFF_ONLINE_SESSION_ON_STOP message", serverId);
						ejb.setLogoffOnLineSessionOnDestroy(false);
						break;
					case LOGOFF_ALL:
						logger.debug("TafjManagementListener {} received LOGOFF_ALL message", serverId);
						ejb.logoffAllSessions();
						break;
					case LOGOFF_ALL_BACKGROUND:
						logger.debug("TafjManagementListener {} received LOGOFF_ALL_BACKGROUND message", serverId);
						ejb.logoffBatchSessions();
						break;
					case LOGOFF_ALL_ONLINE:
						logger.debug("TafjManagementListener {} received LOGOFF_ALL_ONLINE message", serverId);
						ejb.logoffOnlineSessions();
						break;
					case SET_LOGGER_LEVEL:
						// Logger name and level are passed to the bean as read, with no check
						// here.
						String loggerName = ((MapMessage)message).getString("LOGGER");
						String level = ((MapMessage)message).getString("LOGGER_LEVEL");
						logger.debug("TafjManagementListener {} received SET_LOGGER_LEVEL message", serverId);
						ejb.setLoggerLevel(loggerName, level);
						break;
					default:
						// Reached by enum constants that have no case above; these are logged and
						// ignored.
						logger.warn("TafjManagementListener {} received unsupported {} message", serverId, messageType.name());
					}
				} else {
					// Logs the raw property, so this prints null when the type was missing and
					// could not be inferred from the body.
					logger.error("TafjManagementListener unknown management message type: {}", type);
				}
			} catch (JMSException e) {
				logger.error("TafjManagementBean error handling message", e);
			}
		} else {
			logger.info("TafjManagementListener message ignored, feature is disabled");
		}
	}
}

package com.fendenor.tafj.ee.management;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.jms.JMSHeaderProperties;
import com.fendenor.tafj.sb.ManagementMessage;
import com.fendenor.tafj.sb.ManagementMessageType;
import com.fendenor.tafj.sb.ServerId;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.ejb.AsyncResult;
import javax.ejb.Asynchronous;
import javax.ejb.Singleton;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * EJB building and sending TAFJManagementMessage, ManagementMessageBuilder can be used to send messages to the local node
 * <br>
 * When an instance of ManagementMessageBuilder starts up it lookups the target destination and queue connection factories.<br>
 * The target is a topic for sending instruction to every node and the local in-vm queue on the local node
 * 
 * @see ManagementMessage
 */
@Singleton(name = "ManagementMessageBuilder")
public class ManagementMessageBuilder {
    /** EJB instance Logger */
    private Logger logger = LoggerFactory.getLogger("EJB");
    /** serverId owning ejb instance */
    private String serverId;
    /** destination connection factory */
    private ConnectionFactory topicConnectionFactory;
    /** topic destination */
    private Topic topic;
    /** local destination connection factory */ 
    private ConnectionFactory connectionFactoryLocal;
    /** local destination for async message delivery */
    private Queue t24ExecQueue;


    /**
     * Resources are looked up once at startup. If a lookup fails, the fields after it stay null
     * and later sends fail inside their catch blocks.
     */
    @PostConstruct
    public void startup() {
        serverId = ServerId.getInstance().getServerId();
        lookupResources();
    }
    /**
     * lookup for target destinations connection factories
     * @return true if connection factories lookup is successfully
     */
    private boolean lookupResources() {
        // Lookups run in a fixed order, and the first failure stops the rest.
        try {
            InitialContext ctx = new InitialContext();

            String connectionFactoryLocalJndi = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_QUEUE_CONNECTION_FACTORY.getKey(), 
                    TAFJPropertyDefinition.APPSERVER_QUEUE_CONNECTION_FACTORY.getDefaultValue());
            connectionFactoryLocal = (ConnectionFactory) ctx.lookup(connectionFactoryLocalJndi);
            logger.debug("ManagementMessageBuilder lookup {} ok", connectionFactoryLocalJndi);
            
            String topicConnectionFactoryJndi = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_TOPIC_CONNECTION_FACTORY.getKey(), 
                    TAFJPropertyDefinition.APPSERVER_TOPIC_CONNECTION_FACTORY.getDefaultValue());
            topicConnectionFactory = (ConnectionFactory) ctx.lookup(topicConnectionFactoryJndi);
            logger.debug("ManagementMessageBuilder lookup {} ok", topicConnectionFactoryJndi);
            
            String topicJndi = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_TOPIC_MANAGEMENT.getKey(), 
                    TAFJPropertyDefinition.APPSERVER_TOPIC_MANAGEMENT.getDefaultValue());
            topic = (Topic) ctx.lookup(topicJndi);
            logger.debug("ManagementMessageBuilder lookup {} ok", topicJndi);
            
            String queueExecJndi = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_QUEUE_EXEC.getKey(), 
                    TAFJPropertyDefinition.APPSERVER_QUEUE_EXEC.getDefaultValue());
            t24ExecQueue = (Queue) ctx.lookup(queueExecJndi);
            logger.debug("ManagementMessageBuilder lookup {} ok", queueExecJndi);
        } catch (NamingException e) {
            logger.error("ManagementMessageBuilder error during resources lookup", e);
            return false;
        }
        return true;
    }

    /**
     * Publish provided ManagementMessage as JMS message, building the proper JMS message objects based on the provided ManagementMessage
     * <br>
     * This method is used to publish messages related to the management of the Tafj servers  (i.e. not for general JMS messages) 
     * 
     * @param message   message to be published
     * @return true if the message is successfully sent to the destination, false if an error occurred
     */
    public boolean publishMessage(ManagementMessage message) {
        // Connection and session are opened per call and closed by try-with-resources, so nothing
        // is kept between publishes.
        try (Connection connection = topicConnectionFactory.createConnection(); ) {
            try (Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE); ) {
                boolean sendOk = true;
                Message msg = getMessage(session, message);
                if (msg != null) {
                    ManagementMessageType type = message.getType();
                    MessageProducer producer = session.createProducer(topic);
                    producer.setDeliveryMode(type.getDeliveryMode());
                    producer.setPriority(type.getPriority());
                    // A time to live of 0 leaves the producer default in place, and under JMS that
                    // means the message never expires.
                    if ( message.getTimeToLive() != 0) {
                        producer.setTimeToLive(message.getTimeToLive());
                    }
                    producer.send(msg);
                    // MESSAGE_TYPE is always set by getMessage on any message it returns, so it
                    // can be read here.
                    logger.info("ManagementMessageBuilder {} send message {} id {} to destination {}", serverId, msg.getStringProperty("MESSAGE_TYPE"), msg.getJMSMessageID(), topic.toString());
                } else {
                    logger.error("ManagementMessageBuilder unrecognized message type");
                    sendOk=false;
                }
                return sendOk;
            } 
        } catch (Exception e) {
            logger.error("ManagementMessageBuilder " + serverId + " error sending message", e);
            return false;
        }
    }
    /**
     * Sends the provided message for asynchronous exec on the local node 
     * 
     * @param message the message, cannot be null
     * @return AsyncResult TRUE for successful execution. AsyncResult FALSE for unsuccessful execution. 
     */
    @Asynchronous
    public Future<Boolean> executePhantom(ManagementMessage message) {
        // Sends to the local exec queue, not to the topic, so only this node receives the message.
        try (Connection connection = connectionFactoryLocal.createConnection(); ) {
            try (Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE); ) {
                ManagementMessageType type = message.getType();
                MessageProducer producer = session.createProducer(t24ExecQueue);
                producer.setPriority(type.getPriority());
                producer.setDeliveryMode(type.getDeliveryMode());
                boolean sendOk=true;
                int repetition = message.getRepetition();
                // A repetition below 1 is logged and reported as false; the loop below then runs
                // zero times.
                if (repetition<1) {
                    logger.error("ManagementMessageBuilder invalid message repetition for message {}, message ignored", type.getTextMessage());
                    sendOk=false;
                }
                // One message is built and sent for each repetition, e.g. a repetition of 3 sends
                // three messages. A build failure marks the result false but does not stop the
                // other sends.
                for (int i = 1; i <= repetition; i++) {
                    logger.info("ManagementMessageBuilder {} send message {} to destination {} connection factory {}", serverId, message.getType().name(), t24ExecQueue.toString(), connectionFactoryLocal.toString());
                    Message msg = getMessage(session, message);
                    if (msg != null) {
                        producer.send(msg);
                    } else {
                        logger.error("ManagementMessageBuilder error building {} message", message.getType().getTextMessage());
                        sendOk=false;
                    }
                }
                return new AsyncResult<Boolean>(sendOk);
            } 
        } catch (Exception e) {
            logger.error("ManagementMessageBuilder " + serverId + " error sending message", e);
            return new AsyncResult<Boolean>(false);
        }
    }


    /**
     * Create the proper JMS Message based on the type of {@link ManagementMessage}.
     * 
     * @param session   the session
     * @param message   the ManagementMessage
     * @return          the JMS Message, or null if it cannot be built
     */
    private Message getMessage(Session session, ManagementMessage message) {
        // Returns null when the message is null, when the type matches none of the three JMS
        // kinds, or when building throws a JMSException.
        Message msg = null;
        if (message != null) {
            ManagementMessageType type = message.getType();
            try {
                if (type.getJMSMessageType().equals(ObjectMessage.class)) {
                    // The ObjectMessage body is taken from message.getObject().
                    msg = session.createObjectMessage(message.getObject());
                } else if (type.getJMSMessageType().equals(MapMessage.class)) {
                    msg = session.createMapMessage();
                    Iterator<? extends Map.Entry<?, ?>> iterator = message.getProperties().entrySet().iterator();
                    while (iterator.hasNext()) {
                        // Keys and values are cast to String, so any other type throws
                        // ClassCastException, which JMSException does not catch.
                        Map.Entry<?, ?> entry = iterator.next();
                        ((MapMessage) msg).setString((String) entry.getKey(), (String) entry.getValue());
                    }
                } else if (type.getJMSMessageType().equals(TextMessage.class)) {
                    msg = session.createTextMessage();
                    if (type.getTextMessage() != null) {
                        ((TextMessage) msg).setText(type.getTextMessage());
                    }
                }
                
                // Header properties are set only on a message that was built, so a null result
                // carries no partial headers.
                if (msg == null) {
                    logger.error("ManagementMessageBuilder Error building message, unknown type {} or invalid object message", type);
                } else {
                    // MESSAGE_TYPE carries the enum name, which lets receivers tell the management
                    // actions apart.
                    msg.setStringProperty("MESSAGE_TYPE", type.name());
                    // SERVER_ID is added only when the message targets a specific server.
                    if (message.getServerDestinationId() != null) {
                        msg.setStringProperty("SERVER_ID", message.getServerDestinationId());
                    } 
                    if (message.getTenantId() != null) {
                        msg.setStringProperty(JMSHeaderProperties.TENANT_ID.getProperty(), message.getTenantId());
                    }
                    // MESSAGE_REPETITION is set only above 1, so a missing property means a single
                    // repetition.
                    if (message.getRepetition()>1) {
                        msg.setIntProperty("MESSAGE_REPETITION", message.getRepetition());
                    }
                    // The phantom selector is read again for every message, so a change in
                    // configuration applies to the next send; an empty value adds no header.
                    String phantomSelector = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_PHANTOM_phantomSelector.getKey(), null);
                    if (phantomSelector != null && !phantomSelector.isEmpty()) {
                        msg.setStringProperty(JMSHeaderProperties.PHANTOM_SELECTOR.getProperty(), phantomSelector);
                    }
                }
            } catch (JMSException e) {
                logger.error("ManagementMessageBuilder Error building message", e);
            }
        }
        return msg;
    }
}

/*
 * Sends, receives and publishes JMS messages for the runtime, and bridges JMS to jVar-based calls.
 * A single shared instance caches a JNDI InitialContext and, per topic name, a publisher session.
 * Queue work instead builds a JMSQueueContext per call, opens it with setupPTP and closes it with
 * closePTP. sendMessage splits a field-delimited CALLJEE request into one or more text messages,
 * can refuse duplicates through a browsed guarded queue, and then collects replies by correlation
 * ID through receive. Further helpers build replies from a request's TMessage, release runtime
 * sessions, and detect the application server and EJB transaction mode at startup.
 */
package com.fendenor.tafj.jms;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.keys.AppserverTransactionMode;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyAppserver;
import com.fendenor.tafj.common.exception.InvalidJMSMessageException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.security.T24RequestUtil;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.dataaccess.DataAccessExecutor;
import com.fendenor.tafj.jms.factory.JMSFactory;
import com.fendenor.tafj.mdb.TMessage;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.EventType;
import com.fendenor.tafj.runtime.trun;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBContext;
import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.XAConnection;
import javax.jms.XAConnectionFactory;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;

public class JMSUtilities {
    /**
     * Created lazily by the first jndiLookup and reused for every later lookup; a failed creation
     * leaves it null, so the next call tries again.
     */
    private Context jndiContext = null;

    /**
     * Last topic destination resolved by createPublisher; it is overwritten for each new publisher
     * and only read right after being set.
     */
    Destination topic = null;

    JMSTopicContext topicContext = null;

    /**
     * The single instance; the private constructor keeps other code from creating more, so the
     * cached JNDI context and topic contexts are shared by all callers.
     */
    public static final JMSUtilities INSTANCE = new JMSUtilities();

    /**
     * Hold information for publish/subscribe configuration
     */
    private ConcurrentHashMap<String, JMSTopicContext> topicContexts = new ConcurrentHashMap<String, JMSTopicContext>();

    /**
     * Fields 1 to 10 of a CALLJEE request are header fields; a request with more fields than this
     * is handled as multi-message, and message bodies start right after the header.
     */
    public static final int NB_RESERVED_FIELD_CALLJEE_MSG = 10;

    /**
     * Base correlation ID when the header gives no prefix, and also the prefix of the hash-based
     * ID built by getDefaultCorrelationID.
     */
    public static final String DEFAULT_CORRELATION_ID = "CALLJEE";

    /**
     * Prefix tried by lookupJMSResource when a bare name is not found, e.g. MyQueue is retried as
     * java:comp/env/jms/MyQueue.
     */
    public static final String JMS_CONTEXT = "java:comp/env/jms/";

    /**
     * Header field holding the JMS type set on every text message of a multi-message request.
     */
    private static final int HEADER_TYPE_POSITION = 1;

    /**
     * Header field with the correlation ID prefix; when it is empty, DEFAULT_CORRELATION_ID is
     * used instead.
     */
    private static final int HEADER_FILENAME_POSITION = 2;

    /**
     * Header field with the processing type: SYNC waits on the reply queue, RECEIVE reads replies
     * from the target queue without sending, and any other value only sends.
     */
    private static final int HEADER_PROCESSING_TYPE_POSITION = 3;

    /**
     * Header field with the total receive timeout in milliseconds for SYNC and RECEIVE modes.
     */
    private static final int HEADER_TIMEOUT_POSITION = 4;

    /**
     * Header field with comma-separated name=value pairs, parsed by extractMessageProperties and
     * set on each text message.
     */
    private static final int HEADER_PROPERTIES_POSITION = 5;

    /**
     * Header field whose elements 1 and 2 give the guarded queue name and the guarded message time
     * to live; any non-empty value turns guarding on.
     */
    private static final int HEADER_GUARDED_QUEUE_POSITION = 6;

    /**
     * First message field, 11, one past the reserved header block.
     */
    private static final int CALLJEE_JMS_MESSAGE_START_POSITION = NB_RESERVED_FIELD_CALLJEE_MSG + 1;

    Logger logger = LoggerFactory.getLogger("MDB");

    /**
     * Reloaded from the runtime property at the start of every sendMessage call; when true, a
     * request with exactly one message field keeps its correlation ID without a numeric suffix.
     */
    private boolean _isSuppressMessageNumber = false;

    /**
     * Labels for logger message types; toString returns the label rather than the constant name,
     * e.g. TypeLogger gives Logger.
     */
    public enum MessageType {
        TypeLogger("Logger"), TypeLoggerDescription("LoggerDescription");
        private final String _StringType;

        MessageType(String StringType) {

            _StringType = StringType;
        }

        public String toString() {
            return _StringType;
        }
    }

    private JMSUtilities() {
    }

    /**
     * Returns the cached context for a topic or builds one from a connection of the topic factory,
     * a non-transacted auto-acknowledge session and a producer on the JNDI-resolved topic. Only a
     * fully built context is put in the map, so a failure leaves nothing cached and the next call
     * retries. On failure the connection is closed and the exception is rethrown to
     * publishMessages.
     */
    private JMSTopicContext createPublisher(String topicName) throws Exception {

        JMSTopicContext context = topicContexts.get(topicName);
        if (context == null) {
            // create only if needed as per topic
            Connection connection = null;
            try {
                connection = getTopicConnectionFactory().createConnection();

                context = new JMSTopicContext();
                context.setTopicSession(connection.createSession(false, Session.AUTO_ACKNOWLEDGE));
                topic = getTopic(topicName, context.getTopicSession());
                context.setTopicPublisher(context.getTopicSession().createProducer(topic));

                topicContexts.put(topicName, context);

            } catch (Exception e) {
                logger.error("Fail to create publisher for " + topicName, e);
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (JMSException e1) {
                        logger.warn("Fail to close connection", e1);
                    }
                }
                throw e;
            }
        }
        return context;

    }

    /**
     * This method retrieves the topic from the AppServer via JNDI lookup.
     * 
     * @param topicName
     * @return
     * @throws Exception
     */
    private Destination getTopic(String topicName, Session session) throws Exception {
        // Resolves the topic purely by its JNDI name through jndiLookup; a name that is not bound
        // surfaces as a NamingException.
        Destination retVal;
        retVal = (Destination) jndiLookup(topicName);

        return retVal;

    }

    /**
     * This method retrieves the TopicConnectionFactory value from the AppServer via JNDI lookup.
     * @return
     * @throws Exception
     */

    private ConnectionFactory getTopicConnectionFactory() throws Exception {
        ConnectionFactory retval;

        // The factory's JNDI name comes from the APPSERVER_TOPIC_CONNECTION_FACTORY property,
        // falling back to that definition's default value.
        retval = (ConnectionFactory) jndiLookup(TAFJSystem.getInstance().getProperty(
            TAFJPropertyDefinition.APPSERVER_TOPIC_CONNECTION_FACTORY.getKey(),
            TAFJPropertyDefinition.APPSERVER_TOPIC_CONNECTION_FACTORY.getDefaultValue()));

        return retval;
    }

    /**
     * Method uses JNDI lookup to get the connection using API.
     * 
     * @param name of entity being looked up
     * @return entity
     * @exception NamingException - Lookup failure
     */
    private Object jndiLookup(String name) throws NamingException {
        /*
         * Create a JNDI API InitialContext object if none exists yet.
         */
        Object retVal = null;
        // The first call builds an InitialContext from the environment; a failure is logged and
        // rethrown, and the field stays null.
        if (jndiContext == null) {
            try {
                jndiContext = new InitialContext();
            } catch (NamingException e) {
                logger.error("Could not create JNDI API context: " + e.toString(), e);
                throw e;
            }
        }
        try {
            // NoInitialContextException is a NamingException subtype, so both catches log and
            // rethrow in the same way; callers decide whether a miss is fatal.
            retVal = jndiContext.lookup(name);
        } catch (NoInitialContextException e) {
            logger.error("JNDI API lookup failed: " + e.toString(), e);
            throw e;
        } catch (NamingException e) {
            logger.error("JNDI API lookup failed: " + e.toString(), e);
            throw e;

        }
        return retVal;
    }

    /**
     * Returns a status array: element 0 is "0" for success or "1" for failure, and in SYNC or
     * RECEIVE mode elements 1 onward hold one reply per correlation ID, in send order. A request
     * with up to 10 fields is sent whole as one message; with more fields, each field from 11 on
     * becomes its own message. Any JMSException yields "1". The finally block closes the session,
     * connection and producers and records the end event.
     */
    public String[] sendMessage(jSession jsession, String queueName, String connectionFactoryName, String replyQueueName, jVar m) {
        EventTrackerFactory.getEventTracker().trackEvent(EventType.CALLJEE_START);
        JMSQueueContext jmsContext = null;
        MessageProducer producer = null;
        MessageProducer guardedProducer = null;
        // Read on every call from the runtime property, so a change applies to the next request.
        _isSuppressMessageNumber = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty(
            TAFJPropertyDefinition.RUNTIME_SUPPRESS_CORRELATION_MESSAGE_NUMBER));
        // [0] = result 0 for success 1 for failure [1] = first correlation ID result, [2] = Second
        // correlation...
        String[] resultArray = new String[1];
        try {
            jmsContext = getContext(queueName, replyQueueName, connectionFactoryName);

            // A null context means the factory or target queue was not found; this is reported as
            // failure before anything is opened.
            if (jmsContext == null) {
                logger
                    .error("CALLJEE - Failed to send message - unable to initialize JMS context with provided parameters");
                resultArray[0] = "1";
                return resultArray;
            }

            // Auto-acknowledge mode also starts the connection, which the consumers used for SYNC
            // and RECEIVE replies need before they can deliver messages.
            setupPTP(jmsContext.getConnectionFactory(), jmsContext, Session.AUTO_ACKNOWLEDGE);
            // One producer on the target queue serves every message of the request.
            producer = jmsContext.getSession().createProducer(jmsContext.getQueue());

            Message message = null;

            // If more than header fields sends more than one JMS message for a single BASIC
            // interface call
            int nbField = m.dCount(ConstantsBasic.FM);
            // Example: a request with 12 fields sends fields 11 and 12 as two messages, while one
            // with 10 or fewer fields goes out whole as a single message.
            if (nbField > NB_RESERVED_FIELD_CALLJEE_MSG) {
                logger.debug("CALLJEE - Complex message detected nbField: {}", new Object[] { nbField });
                // Initialize message header settings
                String messageType = jsession.jvHelper.get(m, HEADER_TYPE_POSITION, 0, false).toString();
                String correlationIdPrefix = jsession.jvHelper.get(m, HEADER_FILENAME_POSITION, 0, false)
                        .toString();
                String processingType = jsession.jvHelper.get(m, HEADER_PROCESSING_TYPE_POSITION, 0, false)
                        .toString();
                String receiveTimeoutString = jsession.jvHelper.get(m, HEADER_TIMEOUT_POSITION, 0, false)
                        .toString();
                String propertiesString = jsession.jvHelper.get(m, HEADER_PROPERTIES_POSITION, 0, false)
                        .toString();
                String guardedQueueHeaderString = jsession.jvHelper.get(m, HEADER_GUARDED_QUEUE_POSITION, 0,
                    false).toString();

                // Only the exact strings SYNC and RECEIVE change behaviour; any other processing
                // type sends without waiting for replies.
                boolean isSyncReply = "SYNC".equals(processingType);
                // RECEIVE means a reply is expected from the listener without a matching sent message
                boolean isReceivingLegacyReply = "RECEIVE".equals(processingType);

                if (isReceivingLegacyReply) {
                    logger.info("CALLJEE - RECEIVE mode on queue {}", new Object[] { queueName });
                }

                // Guarded queue data lives in header field 6: element 1 is the JNDI name and
                // element 2 the time to live in milliseconds.
                int guardedQueueIndex = HEADER_GUARDED_QUEUE_POSITION;
                Queue guardedQueue = null;
                boolean useGuardedQueue = false;
                // -1 marks a missing value; only 0 or more is applied to the guarded producer, so
                // otherwise the producer's default is kept.
                long guardedMessageTimeToLive = -1;

                // Check for guarded queue, message expiry time is meant for guarded message only
                if (!guardedQueueHeaderString.isEmpty()) {
                    useGuardedQueue = true;
                    logger.debug("CALLJEE - Message header defines guarded queue parameters {}",
                        new Object[] { guardedQueueHeaderString });

                    // Guarded queue definition found, extract guardedQueue name and expiry time
                    String guardedQueueName = jsession.jvHelper.get(m, guardedQueueIndex, 1, false).toString();
                    logger.debug("CALLJEE - Message guarded queue set to {}", new Object[] { guardedQueueName });

                    // Extract the time to live for guarded message
                    String guardedMessageTimeToLiveString = jsession.jvHelper.get(m, guardedQueueIndex, 2, false)
                            .toString();
                    if (!guardedMessageTimeToLiveString.isEmpty()) {
                        try {
                            // A non-numeric time to live aborts the whole request as a
                            // JMSException, so sendMessage returns failure before any message is
                            // sent.
                            guardedMessageTimeToLive = Long.valueOf(guardedMessageTimeToLiveString);
                            logger.debug("CALLJEE - Message guarded queue time to live set to {}",
                                new Object[] { guardedMessageTimeToLive });
                        } catch (NumberFormatException nfe) {
                            logger
                                .error(
                                    "Fail to send message because of invalid expiry time for guarded message {}",
                                    new Object[] { guardedMessageTimeToLiveString });
                            throw new JMSException(
                                "CALLJEE - Message header properties is defining an invalid expiry time for guarded message: "
                                        + guardedMessageTimeToLiveString);
                        }
                    } else {
                        logger.debug("CALLJEE - Message guarded queue time to live is undefined, defaulted to {}",
                            new Object[] { guardedMessageTimeToLive });
                    }

                    // Using JNDI lookup to get guarded queue
                    guardedQueue = (Queue) lookupJMSResource(guardedQueueName);

                    if (guardedQueue == null) {
                        logger.error("Fail to send message because of missing guarded queue {}",
                            new Object[] { guardedQueueName });
                        throw new JMSException(
                            "CALLJEE - Message header properties is defining a missing guarded queue: "
                                    + guardedQueueName);
                    }

                    // Created on the same session as the main producer and closed in the finally
                    // block.
                    guardedProducer = jmsContext.getSession().createProducer(guardedQueue);
                    if (guardedMessageTimeToLive >= 0) {
                        guardedProducer.setTimeToLive(guardedMessageTimeToLive);
                    }
                }

                // Numbers messages 1, 2, … for correlation suffixes; it advances only for
                // non-guarded messages.
                int messageCounter = 0;
                // Correlation IDs in send order; each later gets one reply slot in the result
                // array, so a skipped duplicate gets no slot.
                List<String> correlationIdList = new ArrayList<String>();
                // Taken before any send, so the SYNC or RECEIVE timeout covers sending and
                // receiving together.
                long responseTimeoutStart = System.currentTimeMillis();
                for (int fieldNumber = CALLJEE_JMS_MESSAGE_START_POSITION; fieldNumber <= nbField; fieldNumber++) {
                    String textMessage = "";
                    String correlationId = null;

                    // If we are receiving a legacy reply then the queue is a source of reply not
                    // target
                    if (isReceivingLegacyReply) {
                        // In RECEIVE mode nothing is sent: element 2 of each field names the
                        // correlation ID of a reply expected on the target queue, and the text is
                        // read only for debug output.
                        if (logger.isDebugEnabled()) {
                            textMessage = jsession.jvHelper.get(m, fieldNumber, 0, false).toString();
                            logger.debug("CALLJEE - Message detail to receive: {}", new Object[] { textMessage });
                        }

                        // Retrieve received correlation ID
                        correlationId = jsession.jvHelper.get(m, fieldNumber, 2, false).toString();
                        logger.info("CALLJEE - Message to receive correlation ID: {}", new Object[] { correlationId });
                        correlationIdList.add(correlationId);
                    } else {

                        message = null;
                        correlationId = null;

                        // multi message mode, a given correlation ID is needed for each message
                        // Retrieve message data (first command)
                        textMessage = jsession.jvHelper.get(m, fieldNumber, 0, false).toString();

                        logger.debug("CALLJEE - Message to send: {}", new Object[] { textMessage });

                        // Check if it is a guarded message (second command)
                        if (useGuardedQueue) {

                            // Guarded fields carry the message text as element 1 and the
                            // correlation ID as element 2; an empty ID aborts the request because
                            // duplicates are detected by ID.
                            String messageType_JMS = jsession.jvHelper.get(m, fieldNumber, 1, false).toString();
                            String correlationId_JMS = jsession.jvHelper.get(m, fieldNumber, 2, false).toString();

                            // Guarded message should have correlation ID defined
                            if (correlationId_JMS.isEmpty()) {
                                logger
                                    .error(
                                        "CALLJEE - ERROR invalid guarded message format, correlation ID is missing: {}",
                                        new Object[] { messageType_JMS });
                                throw new JMSException(
                                    "CALLJEE Guarded message format is invalid, should be 'Message'@VM'CorrelationId");
                            }

                            long correlationIdBrowsing = System.currentTimeMillis();

                            // Create a browser and search with correlationId
                            QueueBrowser browser = jmsContext.getSession().createBrowser(guardedQueue,
                                "JMSCorrelationID='" + correlationId_JMS.replace("'", "''") + "'");
                            // A match means a marker with this correlation ID is still on the
                            // guarded queue, so the message is skipped instead of being sent
                            // again; once a marker expires through its time to live, the same ID
                            // can be sent again.
                            boolean messageFound = browser.getEnumeration().hasMoreElements();
                            browser.close();

                            logger.debug("CALLJEE - Time for guarded queue browsing {}ms correlation ID found {}",
                                new Object[] { System.currentTimeMillis() - correlationIdBrowsing, messageFound });

                            if (messageFound) {
                                logger
                                    .warn(
                                        "CALLJEE - Message not sent because of guarded queue, correlationID {} already exists in {}",
                                        new Object[] { correlationId_JMS, guardedQueue.getQueueName() });
                            } else {

                                logger.debug("CALLJEE - Guarded message to send correlation ID: {} ",
                                    new Object[] { correlationId_JMS });
                                // Send guarded message first so the same correlation ID is not sent twice
                                message = jmsContext.getSession().createBytesMessage();
                                message.setJMSCorrelationID(correlationId_JMS);
                                String tenantId = TenantContext.getTenantId();
                                if (tenantId != null) {
                                    message.setStringProperty(JMSHeaderProperties.TENANT_ID.getProperty(), tenantId);
                                }

                                guardedProducer.send(message);
                                logger.info("CALLJEE - Guarded message sent correlation ID: {}",
                                    new Object[] { correlationId_JMS });

                                // Send real first command
                                sendRequest(jmsContext.getSession(), producer, messageType_JMS, correlationId_JMS,
                                    messageType, extractMessageProperties(propertiesString));

                                // Element 1 has gone out as the text body with the request's JMS
                                // type and header properties; the ID is recorded only after both
                                // sends succeed.
                                correlationIdList.add(correlationId_JMS);

                                logger.info("CALLJEE - Message sent: {} correlation ID: {}", new Object[] {
                                    messageType_JMS, correlationId_JMS });
                            }

                        } else {

                            logger.debug("Suppress message number: {} ",
                                new Object[] { _isSuppressMessageNumber });
                            // Example: with prefix ORD and three message fields, the IDs are
                            // ORD_1, ORD_2 and ORD_3; without a prefix they are CALLJEE_1,
                            // CALLJEE_2 and CALLJEE_3.
                            if (!correlationIdPrefix.isEmpty()) {
                                // Suppression needs both the property and exactly one message
                                // field (nbField 11); then element 1 becomes the body and the bare
                                // prefix becomes the ID, e.g. ORD instead of ORD_1.
                                if ((_isSuppressMessageNumber) && (nbField == CALLJEE_JMS_MESSAGE_START_POSITION)) {
                                    // Extract message data (second command if first command empty)
                                    textMessage = jsession.jvHelper.get(m, fieldNumber, 1, false).toString();
                                    correlationId = correlationIdPrefix;
                                } else {
                                    // Defined correlation ID prefix as a header field
                                    // Message number is added as suffix to correlationIdPrefix
                                    correlationId = correlationIdPrefix + "_" + ++messageCounter;
                                }

                                logger.debug("Correlation ID prefix: {}", new Object[] { correlationId });

                            } else {
                                logger.warn(
                                    "CALLJEE - No correlation ID prefix provided in message field 2, using default correlation ID prefix: {}",
                                    new Object[] { DEFAULT_CORRELATION_ID });

                                // The same rule without a prefix: the single message gets exactly
                                // CALLJEE as its ID.
                                if ((_isSuppressMessageNumber) && (nbField == CALLJEE_JMS_MESSAGE_START_POSITION)) {
                                    // Extract message data (second command if first command empty)
                                    textMessage = jsession.jvHelper.get(m, fieldNumber, 1, false).toString();

                                    correlationId = DEFAULT_CORRELATION_ID;
                                } else {
                                    // Always add message number to default correlation ID
                                    correlationId = DEFAULT_CORRELATION_ID + "_" + ++messageCounter;
                                }
                                logger.debug("Default Correlation ID: {} ", new Object[] { correlationId, });

                            }

                            // no guarded call
                            sendRequest(jmsContext.getSession(), producer, textMessage, correlationId, messageType,
                                extractMessageProperties(propertiesString));

                            correlationIdList.add(correlationId);
                            logger.info("CALLJEE  - message sent: {} correlation ID: {}", new Object[] {
                                textMessage, correlationId });

                        }
                    }
                }

                // In SYNC mode replies are read from the reply queue, in RECEIVE mode from the
                // message queue itself
                if (isSyncReply || isReceivingLegacyReply) {
                    // SYNC cannot work without a reply queue, so a missing one fails the request;
                    // RECEIVE reads from the target queue and needs none.
                    if (isSyncReply && jmsContext.getReplyQueue() == null) {
                        // Check if predefined queue reply defined
                        logger.error("CALLJEE - SYNC mode invoked but no reply queue found");
                        throw new JMSException(
                            "CALLJEE message header properties is defining SYNC mode but no reply queue found");
                    }

                    // First slot holds the result code, one slot per reply after it
                    resultArray = new String[correlationIdList.size() + 1];

                    // Replies are stored from the second position on
                    int resultIndex = 0;

                    // default to 30s timeout when in SYNC mode, else 0 (no wait)
                    long timeout = 0;
                    // Example: SYNC with an empty field 4 waits 30000 ms in total, while RECEIVE
                    // with an empty field 4 keeps 0 and only polls.
                    if (isSyncReply) {
                        timeout = 30000;
                    }

                    if (!receiveTimeoutString.isEmpty()) {
                        try {
                            // An unparsable value keeps the default chosen above; a negative value
                            // parses and then behaves like 0 below.
                            timeout = Long.valueOf(receiveTimeoutString);
                            logger.info("CALLJEE - SYNC / RECEIVE timeout set to: " + timeout);

                        } catch (NumberFormatException e) {
                            logger
                                .warn(
                                    "CALLJEE - Error while parsing timeout - message field 4 contains an invalid value: {} - using default timeout: {}",
                                    new Object[] { receiveTimeoutString, timeout });
                        }
                    }

                    logger.info("CALLJEE - {} mode preparing to receive messages on queue {}", new Object[] {
                        isSyncReply ? "SYNC" : "RECEIVE", queueName });

                    // SYNC waits on the reply queue, RECEIVE on the target queue itself.
                    Queue receiveQueue = isSyncReply ? jmsContext.getReplyQueue() : jmsContext.getQueue();

                    for (String currentCorrelationId : correlationIdList) {

                        // Update the timeout for response
                        long remainingTimeout = 0L;
                        // Worked case: a 30000 ms timeout with 12000 ms already spent leaves 18000
                        // ms for this reply, and each later reply gets less. A timeout of 0 or
                        // less leaves 0, which receive turns into a no-wait poll.
                        if (timeout > 0) {
                            // Timeout is relative to all commands
                            long timeElapsed = System.currentTimeMillis() - responseTimeoutStart;
                            remainingTimeout = timeout - timeElapsed;

                            // An expired timeout still does a timed receive of 1 ms
                            // instead of a no wait receive
                            if (remainingTimeout < 0) {
                                remainingTimeout = 1;
                            }
                        }
                        // Receive response based on correlation ID
                        String response = receive(jmsContext, receiveQueue, remainingTimeout, currentCorrelationId);

                        // Store the received response
                        resultIndex++;
                        // receive never throws; timeouts and errors come back as text in the reply
                        // slot, so the request still reports "0" unless a JMSException escaped
                        // earlier.
                        resultArray[resultIndex] = response;

                        logger.debug("CALLJEE - Reply '{}' received for message correlation ID: {}", new Object[] {
                            response, currentCorrelationId });
                    }

                    // All is successful
                    resultArray[0] = "0";
                }
            } else {
                // Simple message one message field
                String textMessage = m.toString();
                logger.debug("CALLJEE - Simple message to send: {}", new Object[] { textMessage });
                // The whole value is sent with no JMS type and no extra properties; its ID is
                // CALLJEE_ plus the text's hashCode, so identical texts share an ID.
                sendRequest(jmsContext.getSession(), producer, textMessage, getDefaultCorrelationID(textMessage));

                logger.info("CALLJEE  - Message sent: {} correlation ID: {}", new Object[] { textMessage,
                        getDefaultCorrelationID(textMessage) });
            }
        } catch (JMSException e) {
            logger.error("CALLJEE - Failed to send message - JMS exception", e);
            // The return here still runs the finally block first; exception types other than
            // JMSException are not caught and propagate after cleanup.
            resultArray[0] = "1";
            return resultArray;
        } finally {
            try {
                if (jmsContext != null) {
                    // A JMSException from any of these closes is logged and does not change the
                    // returned result.
                    closePTP(jmsContext);
                }

                if (producer != null) {
                    producer.close();
                }

                if (guardedProducer != null) {
                    guardedProducer.close();
                }
            } catch (JMSException e) {
                logger.error("CALLJEE - Fail to closePTP", e);
            }
            EventTrackerFactory.getEventTracker().trackEvent(EventType.CALLJEE_END);
        }

        // In case we only have 1 result then response was successful
        if (resultArray.length == 1) {
            // A length of 1 means no reply phase ran (a simple message or a plain send), so
            // reaching this point is success; the failure paths have already returned.
            resultArray[0] = "0";
        }

        return resultArray;
    }

    /**
     * get default context from systemproperties
     */
    public JMSQueueContext getContext(String cnfName) {
        // Builds a context that holds only a connection factory; a null or blank name falls back
        // to the APPSERVER_QUEUE_CONNECTION_FACTORY property or its default. Returns null when the
        // factory cannot be resolved, so callers must check before calling setupPTP.
        JMSQueueContext context = new JMSQueueContext();
        if ((cnfName == null) || (cnfName.trim().isEmpty())) {
            cnfName = TAFJSystem.getInstance().getProperty(
                TAFJPropertyDefinition.APPSERVER_QUEUE_CONNECTION_FACTORY.getKey(),
                TAFJPropertyDefinition.APPSERVER_QUEUE_CONNECTION_FACTORY.getDefaultValue());
        }
        ConnectionFactory cnf = (ConnectionFactory) lookupJMSResource(cnfName);
        if (cnf == null) {
            String errorMessage = "Send JMS getContext - Connection factory not found: " + cnfName;
            logger.error(errorMessage);
            return null;
        }
        context.setConnectionFactory(cnf);
        return context;
    }

    /**
     * This method can be used to extract message properties out of a formatted data string.
     * Property name and value must be separated by a "=" character. Multiple property - value
     * pairs must be separated by a "," character.
     * 
     * @param properties formatting string which contains property - value pairs
     * @return map of property - value pair
     */
    public Map<String, String> extractMessageProperties(String properties) {

        // Parsing example: "a=1,b=x=y,=z,c" gives a=1 and b=x=y; "=z" is dropped because its key
        // would be empty, and "c" because it has no '='. Keys and values are not trimmed, a later
        // duplicate key replaces an earlier one, and null or empty input gives an empty map.
        Map<String, String> messageProperties = new HashMap<String, String>();

        if (properties != null) {
            String separator = "=";

            String[] propertyValuePairs = properties.split(",");

            for (String propertyValuePair : propertyValuePairs) {

                int index = propertyValuePair.indexOf(separator);

                if (index > 0) {
                    messageProperties.put(propertyValuePair.substring(0, index),
                        propertyValuePair.substring(index + 1, propertyValuePair.length()));
                }
            }
        }

        return messageProperties;
    }

    /**
     * get context from systemproperties
     */
    public JMSQueueContext getContext(String queueName, String cnfName, String queueNameReply) {
        // Resolves the factory first, falling back to the configured default when the name is
        // blank, and then the target queue; if either is missing, null is returned. The reply
        // queue is optional: if it is missing, a warning is logged and the reply queue stays
        // unset, which SYNC mode later rejects.
        JMSQueueContext context = new JMSQueueContext();
        if ((cnfName == null) || (cnfName.trim().isEmpty())) {
            cnfName = TAFJSystem.getInstance().getProperty(
                TAFJPropertyDefinition.APPSERVER_QUEUE_CONNECTION_FACTORY.getKey(),
                TAFJPropertyDefinition.APPSERVER_QUEUE_CONNECTION_FACTORY.getDefaultValue());
        }
        ConnectionFactory cnf = (ConnectionFactory) lookupJMSResource(cnfName);
        if (cnf == null) {
            String errorMessage = "Send CALLJEE message - Connection factory not found: " + cnfName;
            logger.error(errorMessage);
            return null;
        }
        context.setConnectionFactory(cnf);

        Queue queue = (Queue) lookupJMSResource(queueName);
        if (queue == null) {
            String errorMessage = "Send CALLJEE message - Destination not found: " + queueName;
            logger.error(errorMessage);
            return null;
        }
        context.setQueue(queue);

        if (queueNameReply != null) {
            queue = (Queue) lookupJMSResource(queueNameReply);
            if (queue == null) {
                String warnMessage = "Send CALLJEE message - Destination reply queue specified but not found: " + queueNameReply;
                logger.warn(warnMessage);
            } else {
                context.setReplyQueue(queue);
            }

        }
        return context;
    }

    /**
     * Short form that passes only the type, leaving version, timestamp, instance, port and JMS
     * type at their not-given values.
     */
    public boolean publishMessages(String topicName, String logData, String type) {
        return publishMessages(topicName, logData, type, null, 0L, null, 0);
    }

    public boolean publishMessages(String topicName, String logData, String type, String version, long timeStamp,
            String instanceName, int sessionPort) {
        return publishMessages(topicName, logData, type, version, timeStamp, instanceName, sessionPort, null);
    }

    /**
     * Publishes one text message on a topic and reports success as a boolean instead of throwing.
     * Nothing is sent unless temn.tafj.runtime.enable.logger.api.jms is true; it defaults to
     * false. Header properties are set only when a type is given: VERSION defaults to "0", while
     * TIMESTAMP, TAF_INSTANCE_NAME, TAF_SESSION_PORT and the JMS type are set only for non-zero or
     * non-null inputs.
     */
    public boolean publishMessages(String topicName, String logData, String type, String version, long timeStamp,
            String instanceName, int sessionPort, String JMSMessageType) {
        boolean result = false;
        if (!TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.logger.api.jms", false)) {
            if (logger.isDebugEnabled()) {
                logger.debug("Publishing message canceled. Check the value of temn.tafj.runtime.enable.logger.api.jms");

            }
            return result;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Publishing message : " + logData);

        }
        TextMessage message = null;
        try {
            // The topic session and producer are cached per topic name and reused by every
            // publish, so they stay open between calls.
            JMSTopicContext context = createPublisher(topicName);
            message = context.getTopicSession().createTextMessage();
            if (type != null) {
                message.setStringProperty("TAFJJMSMessageType", type.toString());
                if (logger.isDebugEnabled()) {
                    logger.debug("MessageType : " + type.toString());
                }

                if (version != null) {
                    message.setStringProperty("VERSION", version);
                    if (logger.isDebugEnabled()) {
                        logger.debug("VERSION : " + version);
                    }
                } else {
                    message.setStringProperty("VERSION", "0");
                    if (logger.isDebugEnabled()) {
                        logger.debug("VERSION : " + 0);
                    }
                }

                if (timeStamp != 0) {
                    // Example: 0 means no timestamp; any other value is read as epoch milliseconds
                    // and formatted in the JVM default time zone as yyyy-MM-dd'T'HH:mm:ss.SSS,
                    // with no zone marker.
                    message.setStringProperty("TIMESTAMP", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(timeStamp)));
                    if (logger.isDebugEnabled()) {
                        logger.debug("TIMESTAMP : " + timeStamp);
                    }
                }

                if (instanceName != null) {
                    message.setStringProperty("TAF_INSTANCE_NAME", instanceName);
                    if (logger.isDebugEnabled()) {
                        logger.debug("TAF_INSTANCE_NAME : " + instanceName);
                    }
                }

                if (sessionPort != 0) {
                    message.setStringProperty("TAF_SESSION_PORT", Integer.toString(sessionPort));
                    if (logger.isDebugEnabled()) {
                        logger.debug("TAF_SESSION_PORT : " + sessionPort);
                    }
                }
                if (JMSMessageType != null) {
                    message.setJMSType(JMSMessageType);
                }
            } else {
                logger.debug("No Message Type");
            }
            message.setText(logData);
            // The tenant ID is added whether or not a type was given.
            String tenantId = TenantContext.getTenantId();
            if (tenantId != null) {
                message.setStringProperty(JMSHeaderProperties.TENANT_ID.getProperty(), TenantContext.getTenantId());
            }
            context.getTopicPublisher().send(message);
            result = true;
            logger.debug("Publishing message sent, message {}: ", new Object[] { logData });
        } catch (Exception e) {
            logger.error("Failed to publish Message: " + e.getMessage(), e);
            result = false;
        }
        return result;
    }

    /**
     * Opens a connection and session into the given context, using the context's credentials when
     * it is marked secured. An XA factory gets an XA connection and XA session unless
     * temn.tafj.appserver.create.normal.sessions.for.xa.cnf is true; otherwise a non-transacted
     * session with the requested acknowledge mode is created. Only AUTO_ACKNOWLEDGE starts the
     * connection, so for other modes the caller must start it before consumers receive anything.
     */
    public void setupPTP(ConnectionFactory cnf, JMSQueueContext context, int acknowledgeMode) throws JMSException {
        logger.debug("In SetupPTP");
        boolean createNormalSessionIfCnfIsXA = TAFJSystem.getInstance().getProperty(
            "temn.tafj.appserver.create.normal.sessions.for.xa.cnf", false);
        
        if (cnf instanceof XAConnectionFactory && !createNormalSessionIfCnfIsXA) {
            XAConnection connection = null;
            if (context.isSecuredConnection()) {
                connection = ((XAConnectionFactory) (cnf)).createXAConnection(context.getUser(), context
                        .getPassword());
            } else {
                connection = ((XAConnectionFactory) (cnf)).createXAConnection();
            }
            context.setConnection(connection);
            context.setSession(connection.createXASession());

            if (acknowledgeMode == Session.AUTO_ACKNOWLEDGE) {
                connection.start();
            }
            if (logger.isDebugEnabled()) {
                logger.debug("JMSUtilities is using XAConnectionFactory");
            }
        } else {
            Connection connection = null;
            if (context.isSecuredConnection()) {
                connection = cnf.createConnection(context.getUser(), context.getPassword());
            } else {
                connection = cnf.createConnection();
            }
            context.setConnection(connection);
            context.setSession(connection.createSession(false, acknowledgeMode));
            if (acknowledgeMode == Session.AUTO_ACKNOWLEDGE) {
                connection.start();
            }
        }
        logger.debug("finished SetupPTP");
    }

    /**
     * Unlike lookupJMSResource, a failed lookup here is fatal: the NamingException becomes a
     * RuntimeException that names the requested factory.
     */
    public ConnectionFactory lookupQueueConnectionFactory(String qcfName) {
        ConnectionFactory queueConnectionFactory = null;
        try {
            queueConnectionFactory = (ConnectionFactory) jndiLookup(qcfName);
            if (logger.isDebugEnabled()) {
                logger.debug("QueueConnectionFactory done with : " + qcfName);
            }
        } catch (NamingException e) {
            logger.error("Error while doing lookupQueueConnectionFactory", e);
            throw new RuntimeException("QueueConnectionFactory lookup error [" + qcfName + "] " + e.getMessage());
        }
        return queueConnectionFactory;

    }

    /**
     * Resolves the exact JNDI name with no java:comp/env/jms/ retry; a failure throws a
     * RuntimeException carrying the name.
     */
    public Destination lookupDestination(String queueName) {
        Destination destination = null;
        try {
            destination = (Destination) jndiLookup(queueName);

        } catch (NamingException e) {
            logger.error("Configuration error " + e.getMessage(), e);
            throw new RuntimeException("Configuration error [" + queueName + "] " + e.getMessage());
        }
        return destination;
    }

    /**
     * Tolerant lookup that returns null on failure. A name not already under java:comp/env/jms/ is
     * retried with that prefix, e.g. MyQueue and then java:comp/env/jms/MyQueue; a name that
     * already has the prefix and fails returns null without a second try.
     */
    public Object lookupJMSResource(String queueName) {
        Object destination = null;
        try {
            destination = jndiLookup(queueName);
        } catch (NamingException e) {
            if (!queueName.startsWith(JMS_CONTEXT)) {
                try {
                    destination = jndiLookup(JMS_CONTEXT + queueName);
                } catch (NamingException e1) {
                    logger.error("Configuration error " + e.getMessage(), e);
                }
            }
        }

        return destination;
    }

    /**
     * Sends a non-persistent reply through a named producer, with no expiry and the producer's
     * default priority.
     */
    public Destination sendReply(Session querySession, Destination replyTo, boolean isBasic, TMessage origTemnMessage) throws JMSException {
        return sendReply(querySession, replyTo, isBasic, origTemnMessage, DeliveryMode.NON_PERSISTENT, false);
    }

    public Destination sendReply(Session querySession, Destination replyTo, boolean isBasic, TMessage origTemnMessage, int JMS_DeliveryMode, boolean asAnonyomousSender)
            throws JMSException {
        // Passes time to live 0, which JMS treats as never expiring, and priority -1, which the
        // full overload leaves unset.
        return sendReply(querySession, replyTo, isBasic, origTemnMessage, JMS_DeliveryMode, asAnonyomousSender, 0L, -1);
    }

    public Destination sendReply(Session querySession, Destination replyTo, boolean isBasic, TMessage origTemnMessage, int JMS_DeliveryMode, boolean asAnonyomousSender,
            long JMS_TimeToLive) throws JMSException {
        return sendReply(querySession, replyTo, isBasic, origTemnMessage, JMS_DeliveryMode, asAnonyomousSender, JMS_TimeToLive, -1);
    }

    /**
     * Builds the reply from the request's TMessage, sends it to replyTo and returns replyTo
     * unchanged. BYTE requests get a bytes reply encoded with the request's charset name; all
     * other requests get a text reply. The correlation ID is the request's message ID for BASIC
     * callers or when the request had none, and otherwise the request's own correlation ID; it is
     * also copied into the TJMSCorrelationID property.
     */
    public Destination sendReply(Session querySession, Destination replyTo, boolean isBasic, TMessage origTemnMessage, int JMS_DeliveryMode, boolean asAnonyomousSender,
            long JMS_TimeToLive, int JMS_Priority) throws JMSException {
        MessageProducer outSender = null;
        javax.jms.Message outMessage = null;
        // Charset.forName throws for an unknown encoding name, and that runtime exception leaves
        // this method before anything is sent.
        if ("BYTE".equals(origTemnMessage.getMsgType())) {
            outMessage = querySession.createBytesMessage();
            ((BytesMessage) outMessage).writeBytes(origTemnMessage.getResponse().getBytes(Charset.forName(origTemnMessage.getMsgEncoding())));
            logger.info("encoding response back in bytes using : " + origTemnMessage.getMsgEncoding());
        } else {
            outMessage = querySession.createTextMessage(origTemnMessage.getResponse());
        }

        outMessage.setJMSDeliveryMode(JMS_DeliveryMode);
        if (origTemnMessage.getStartTime() != null) {
            // A redelivered request reports startTime -1 instead of its original start time; the
            // property is left out when no start time is known.
            if (origTemnMessage.isRedelivered()) {
                outMessage.setLongProperty("startTime", -1);
            } else {
                outMessage.setLongProperty("startTime", origTemnMessage.getStartTime());
            }
        }
        if (isBasic || origTemnMessage.getJmsCorrelationID() == null) {
            if (logger.isInfoEnabled()) {
                logger.info("sendReply message - jms ID: " + origTemnMessage.getMessageID() + " origTemnMessage.getJmsCorrelationID() is null, set JMSMessageID as response correlation ID");
            }
            outMessage.setJMSCorrelationID(origTemnMessage.getMessageID());
            outMessage.setStringProperty("TJMSCorrelationID", origTemnMessage.getMessageID());
        } else {
            outMessage.setJMSCorrelationID(origTemnMessage.getJmsCorrelationID());
            outMessage.setStringProperty("TJMSCorrelationID", origTemnMessage.getJmsCorrelationID());
        }

        // Timing figures from the request are copied as strings, so every reply carries all three
        // timing properties.
        outMessage.setStringProperty(JMSHeaderProperties.RESPONSE_TIME_JMS.getProperty(), String.valueOf(origTemnMessage.getResponseTimeJMS()));
        outMessage.setStringProperty(JMSHeaderProperties.RESPONSE_TIME_OBM.getProperty(), String.valueOf(origTemnMessage.getResponseTimeOBM()));
        outMessage.setStringProperty(JMSHeaderProperties.LATENCY_TIME_JMS.getProperty(), String.valueOf(origTemnMessage.getLatencyTimeJMS()));

        String tenantId = TenantContext.getTenantId();
        if (tenantId != null) {
            outMessage.setStringProperty(JMSHeaderProperties.TENANT_ID.getProperty(), tenantId);
        }

        // A named producer is bound to replyTo; the anonymous branch creates a producer with no
        // destination and names replyTo on the send itself.
        if (!asAnonyomousSender) {
            outSender = querySession.createProducer(replyTo);
            outSender.setDeliveryMode(JMS_DeliveryMode);
            // Priority is applied only inside the JMS range 0 to 9, so -1 keeps the producer's
            // default; time to live 0 means no expiry.
            if ((JMS_Priority >= 0) && (JMS_Priority <= 9)) {
                outSender.setPriority(JMS_Priority);
            }
            outSender.setTimeToLive(JMS_TimeToLive);
            outSender.send(outMessage);
        } else {
            outSender = querySession.createProducer(null); // Indicates an unidentified producer
            outSender.setDeliveryMode(JMS_DeliveryMode);
            if ((JMS_Priority >= 0) && (JMS_Priority <= 9)) {
                outSender.setPriority(JMS_Priority);
            }
            outSender.setTimeToLive(JMS_TimeToLive);
            outSender.send(replyTo, outMessage);
        }

        if (logger.isInfoEnabled()) {
            logger.info("sendReply message sent - request jms ID: " + origTemnMessage.getMessageID() +
                    " - request jms correlation ID: " + origTemnMessage.getJmsCorrelationID() +
                    " - response jms ID:" + outMessage.getJMSMessageID() +
                    " - response jms correlation ID: " + outMessage.getJMSCorrelationID());
        }

        return replyTo;

    }

    /**
     * With releaseSession false, the transaction is aborted before locks are released; with true,
     * it goes straight to RELEASE. In both cases the session's data-access connection is closed
     * afterwards, and a null context does nothing.
     */
    public void releaseLocking(trun tafjContext, boolean releaseSession) {
        if (tafjContext != null) {
            if (!releaseSession) {
                if (logger.isDebugEnabled()) {
                    logger.debug("TRANSABORT called in releaseLocking for runner " + tafjContext.getSession().getThreadID());
                }
                tafjContext.TRANSABORT(null, 2);
                // If the transaction is not completed, say that the transaction has been aborted
            }
            tafjContext.RELEASE(null, null, 0);
            closeConnection(tafjContext.getSession());
        }

    }

    /**
     * Returns the string without its trailing line breaks; a one character string is never
     * scanned.
     */
    public String removeCRLF(String someString) {
        boolean crlfRemoved = false;
        // Example: "ABC\r\n" starts at index 4, steps back over '\n' and '\r' to index 2, and
        // returns substring(0, 3), which is "ABC"; a string with no trailing break is returned as
        // the same object.
        int startIndex = someString.length() - 1;
        if (startIndex > 0) {
            while ((someString.charAt(startIndex) == '\n') || (someString.charAt(startIndex) == '\r'))
            {
                startIndex--;
                crlfRemoved = true;
            }
        }
        if (crlfRemoved) {
            return someString.substring(0, startIndex + 1);
        }
        return someString;
    }

    public trun initializeTafjContext(AppserverTransactionMode containerManaged) {
        // Creates a fresh session with the given transaction mode and a runner initialised on it;
        // each call yields a new pair.
        jSession tafjSession = new jSession(containerManaged);
        trun tafjContext = new trun();
        tafjContext.init(tafjSession);
        return tafjContext;
    }

    private void closeConnection(jSession tafjSession) {
        // Only an existing, connected executor is closed, so calling this when the connection is
        // already closed does nothing.
        DataAccessExecutor dta = tafjSession.getDB().getConductor().getDta();
        if (dta != null && dta.isConnected()) {
            dta.close();
        }

    }

    public void postJFINITIALIZE(IMdbTafjSessionTimeout mdb, jSession tafjContext) {
        // When resetTimeout reports false, the session is marked not expired; the
        // tenant-initialised flag is set in either case.
        if (!mdb.resetTimeout()) {
            tafjContext.setExpired(false);
        }
        tafjContext.setTenantInitStatus(true);
    }

    public void closePTP(JMSQueueContext context) throws JMSException {
        // Closes the session before its connection; either one may be null, e.g. when setupPTP
        // failed partway, and is then skipped.
        if (context.getSession() != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Close JMS session for " + context.getSession());
            }
            context.getSession().close();
        }
        if (context.getConnection() != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Close JMS connection for " + context.getConnection());
            }
            context.getConnection().close();
        }
    }

    public void cleanTafjSession(IMdbTafjSessionTimeout mdb, trun tafjContext) {
        // Resets the timeout before shutting the session down; a null context skips both steps.
        if (tafjContext != null) {
            mdb.resetTimeout();
            tafjContext.getSession().shutDown();
        }
    }

    public String sendRequest(Session session, MessageProducer producer, String message, String correlationId) throws JMSException {

        // Short form that sends with no JMS type and no extra properties.
        return sendRequest(session, producer, message, correlationId, null, null);
    }

    /**
     * Sends one text message and returns the provider-assigned JMSMessageID, which exists only
     * after the send. A null or empty correlation ID makes the send non-persistent; because send
     * takes its delivery mode from the producer, the producer is changed too, and that setting
     * stays for later sends on the same producer.
     */
    public String sendRequest(Session session, MessageProducer producer, String message, String correlationId, String messageType, Map<String, String> messageProperties) throws JMSException {

        TextMessage textMessage = session.createTextMessage(message);

        if (correlationId != null && correlationId.length() > 0) {
            textMessage.setJMSCorrelationID(correlationId.toString());
        } else {
            textMessage.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
            producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        }

        if (messageType != null) {
            textMessage.setJMSType(messageType);
        }

        if (messageProperties != null) {
            // Each entry becomes a string property, e.g. a=1 from extractMessageProperties becomes
            // property a with value "1"; the tenant ID set below overwrites any entry of the same
            // name.
            for (Map.Entry<String, String> messageProperty : messageProperties.entrySet()) {
                textMessage.setStringProperty(messageProperty.getKey(), messageProperty.getValue());
            }
        }

        String tenantId = TenantContext.getTenantId();
        if (tenantId != null) {
            textMessage.setStringProperty(JMSHeaderProperties.TENANT_ID.getProperty(), TenantContext.getTenantId());
        }

        producer.send(textMessage);

        if (logger.isInfoEnabled()) {
            logger.info("sendMessageToMDB, sent text=" + textMessage.getText());
        }

        return textMessage.getJMSMessageID();
    }

    /**
     * Sends the raw bytes with integer MESSAGETYPE and VERSION properties, an optional correlation
     * ID and, when set, the tenant ID; unlike the text form, it never changes the delivery mode.
     * Returns the provider-assigned message ID.
     */
    public String sendRequest(Session session, MessageProducer producer, byte[] outBuff, String correlationId, int messageType, int version) throws JMSException {

        BytesMessage outMessage = session.createBytesMessage();

        outMessage.setIntProperty("MESSAGETYPE", messageType);
        outMessage.setIntProperty("VERSION", version);
        outMessage.writeBytes(outBuff);
        if (correlationId != null && correlationId.length() > 0) {
            outMessage.setJMSCorrelationID(correlationId.toString());
        }

        String tenantId = TenantContext.getTenantId();
        if (tenantId != null) {
            outMessage.setStringProperty(JMSHeaderProperties.TENANT_ID.getProperty(), tenantId);
        }

        producer.send(outMessage);

        if (logger.isInfoEnabled()) {
            logger.info("sendMessageToMDB, sent body length=" + outBuff.length);
        }

        return outMessage.getJMSMessageID();
    }

    /**
     * Waits for one reply whose JMSCorrelationID equals the given ID and returns its text. It
     * never throws: a timeout, a no-wait miss, a JMS failure or any other exception comes back as
     * a descriptive string, and a non-text reply returns the correlation ID itself. A timeout of 0
     * polls once; a positive timeout waits up to that many milliseconds.
     */
    public String receive(JMSQueueContext context, Destination responseQueue, long timeout, String correlationId) {
        String reply = null;
        MessageConsumer messageConsumer = null;

        boolean found = false;
        long startTime = System.currentTimeMillis();

        try {
            // A correlation ID starting with "JMS Error" reports a send failure, nothing is received
            if (!correlationId.startsWith("JMS Error")) {
                String selectorString = "JMSCorrelationID='" + correlationId.toString().replace("'", "''") + "'";

                // The consumer is created per call with a selector, so only the matching reply is
                // consumed and other replies stay on the queue.
                messageConsumer = context.getSession().createConsumer(responseQueue, selectorString);

                javax.jms.Message message = null;

                if (timeout == 0) {
                    // Just take what we can
                    message = messageConsumer.receiveNoWait();
                } else {
                    logger.debug("CALLJEE - Receive message remaining timeout {} for correlation ID {}", new Object[] { timeout, correlationId });
                    message = messageConsumer.receive(timeout);
                }

                // Example: ID X with a 5000 ms wait that runs out returns "X- JMS error : JMS
                // receive timeout", which sendMessage stores as that reply.
                if (message == null) {
                    if (timeout > 0) {
                        reply = correlationId + "- JMS error : JMS receive timeout";
                        logger.info("CALLJEE - Receive message timed out for correlation ID: {}", new Object[] { correlationId });
                    } else {
                        reply = correlationId + "- JMS error : JMS receive no wait not found";
                        logger.info("CALLJEE - Receive message not found for correlation ID: {}", new Object[] { correlationId });
                    }
                } else {
                    found = true;
                    if (message instanceof TextMessage) {
                        reply = ((TextMessage) message).getText();
                    } else {
                        reply = correlationId;
                        logger.debug("CALLJEE - Received message class {} is not a TextMessage and not supported for correlation ID: {}", new Object[] {
                                message.getClass(), correlationId });
                    }
                }
            } else {
                // Such an ID is echoed back inside an error reply, and the queue is not touched.
                reply = "Error sending message with :" + correlationId;
            }
        } catch (JMSException e) {
            logger.error(e.getMessage(), e);
            reply = "JMS error : " + e.getMessage();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            reply = "JMS error : " + e.getMessage();

        } finally {
            // Because the consumer is closed after each receive, a reply that arrives later stays
            // on the queue.
            if (messageConsumer != null) {
                try {
                    messageConsumer.close();
                } catch (JMSException e) {
                    logger.error("CALLJEE - Receive message failed to close consumer", e);
                }
            }
        }

        logger.debug("CALLJEE - Time to receive message {}ms correlation ID {} received status is {}", new Object[] { System.currentTimeMillis() - startTime,
                correlationId, found });

        return reply;
    }

    /**
     * JMSGETCONTEXT INIT
     * 
     * @param jSession
     * @param data
     * @param fieldMark
     * @return
     */
    public jVar JMSGETCONTEXT(jSession jSession, jVar data, char fieldMark) {
        // Builds a JNDI InitialContext from key=value fields and returns it as the jVar's object,
        // with the value true. Example: the fields " a = 1 " and "b=2" give properties a=1 and b=2
        // after trimming; a field with no '=' or starting with '=' is ignored. On failure, or when
        // the session is null, the value is false and the error text is stored at position 2.
        jVar returnVal = jVarFactory.get();
        if (jSession != null) {
            Properties props = new Properties();
            int nbField = data.dCount(fieldMark);
            for (int i = 1; i <= nbField; i++) {
                String var = jSession.jvHelper.get(data, i, false).toString();
                int equalPos = var.indexOf("=");
                if (equalPos > 0) {
                    props.setProperty(var.substring(0, equalPos).trim(), var.substring(equalPos + 1).trim());
                }
            }
            try {
                returnVal.setObject((new InitialContext(props)));
                returnVal.set(true);
            } catch (NamingException e) {
                returnVal.set(false);
                returnVal.set(2, 0, 0, e.getMessage(), null);
                logger.error("JMSGETCONTEXT ERROR", e);
            }
        } else {
            returnVal.set(false);
            returnVal.set(2, 0, 0, "JMSGETCONTEXT session is null.", null);
        }
        return returnVal;
    }

    /**
     * JMSGETCONNECTION CNFKEY
     * 
     * @param jSession
     * @param data
     * @param fieldMark
     * @return
     */
    public jVar JMSGETCONNECTION(jSession jSession, jVar data, char fieldMark) {
        // Field 1 of data names the connection factory key, and the whole data value also goes to
        // JMSFactory.getConnection. The connection is returned as the jVar's object with true, or
        // the value is false with the error text at position 2.
        jVar returnVal = jVarFactory.get();
        if (jSession != null) {
            // Call the jfactory static method
            String cnfKey = jSession.jvHelper.get(data, 1, false).toString();
            try {
                returnVal.setObject(JMSFactory.getConnection(jSession, cnfKey, data));
                returnVal.set(true);
            } catch (Exception e) {
                returnVal.set(false);
                returnVal.set(2, 0, 0, e.getMessage(), null);
                logger.error("JMSGETCONNECTION ERROR", e);
            }
        } else {
            returnVal.set(false);
            returnVal.set(2, 0, 0, "JMSGETCONNECTION session is null.", null);
        }
        return returnVal;
    }

    public jVar JMSGETSESSION(jVar context, jVar cnfName, jVar sessionRetVal) {
        // Overload without credentials: user and password stay unset on the new context.
        return JMSGETSESSION(context, cnfName, null, null, sessionRetVal);
    }

    /**
     * Accepts either a JNDI Context, such as the one JMSGETCONTEXT returns, or a Connection, held
     * as the jVar's object. With a Context, the named factory is looked up, setupPTP opens and
     * starts an auto-acknowledge session, and the Context is kept as the second object for
     * JMSGETQUEUE. With a Connection, a non-transacted auto-acknowledge session is created and the
     * connection started, and no Context is kept. Credentials apply only when both user and
     * password are given.
     */
    public jVar JMSGETSESSION(jVar context, jVar cnfName, jVar user, jVar password, jVar sessionRetVal) {
        Object contextObject = context.getObject();
        if (contextObject instanceof Context) {
            Context ctx = (Context) contextObject;
            try {
                ConnectionFactory cnf = (ConnectionFactory) ctx.lookup(cnfName.toString());
                JMSQueueContext connContext = new JMSQueueContext();
                if ((user != null) && (password != null)) {
                    connContext.setUser(user.toString());
                    connContext.setPassword(password.toString());
                }
                INSTANCE.setupPTP(cnf, connContext, Session.AUTO_ACKNOWLEDGE);
                sessionRetVal.setObject(connContext.getSession());
                sessionRetVal.setObject2(ctx);
                sessionRetVal.set(true);
            } catch (Exception e) {
                sessionRetVal.set(false);
                sessionRetVal.set(2, 0, 0, e.getMessage(), null);
                logger.error("JMSGETSESSION Context ERROR", e);
            }
        } else if (contextObject instanceof Connection) {
            Connection conn = (Connection) contextObject;
            try {
                JMSQueueContext connContext = new JMSQueueContext();
                connContext.setConnection(conn);
                // Starting the connection is what lets consumers later created on this session
                // receive messages.
                connContext.setSession(conn.createSession(false, Session.AUTO_ACKNOWLEDGE));
                conn.start();
                sessionRetVal.setObject(connContext.getSession());
                sessionRetVal.set(true);
            } catch (Exception e) {
                sessionRetVal.set(false);
                sessionRetVal.set(2, 0, 0, e.getMessage(), null);
                logger.error("JMSGETSESSION Connection ERROR", e);
            }
        } else {
            sessionRetVal.set(false);
            sessionRetVal.set(2, 0, 0, "Param is not valid jms context", null);
        }
        return sessionRetVal;
    }

    /**
     * Get a jms Queue (shall be used as the destination for a message producer or a message
     * consumer)
     * 
     * @param jmsSession
     * @param queueName
     * @param isProducer
     * @param retVal
     */
    public void JMSGETQUEUE(jVar jmsSession, jVar queueName, jVar isProducer, jVar retVal) {
        // A name containing '/' is treated as a JNDI name and needs the Context stored as the
        // second object, which in this class only the Context path of JMSGETSESSION sets. Any
        // other name goes to Session.createQueue as a provider queue name. isProducer true gives a
        // MessageProducer and false a MessageConsumer; either is returned with the session as the
        // second object.
        Object session = jmsSession.getObject();
        String name = queueName.toString();
        if (name.contains("/")) {
            Object context = jmsSession.getObject2();
            if (session instanceof Session) {
                if (context instanceof Context) {
                    Context ctx = (Context) context;
                    Session ses = (Session) session;
                    try {
                        Queue queue = (Queue) ctx.lookup(name);
                        Object producer = null;
                        if (isProducer.toBoolean()) {
                            producer = ses.createProducer(queue);
                        } else {
                            producer = ses.createConsumer(queue);

                        }
                        retVal.setObject(producer);
                        retVal.setObject2(ses);
                        retVal.set(true);
                    } catch (Exception e) {
                        retVal.set(false);
                        retVal.set(2, 0, 0, e.getMessage(), null);
                        logger.error("JMSGETQUEUE Context ERROR", e);
                    }
                } else {
                    retVal.set(false);
                    retVal.set(2, 0, 0, "Param is not valid jms context", null);
                }
            } else {
                retVal.set(false);
                retVal.set(2, 0, 0, "Param is not valid jms QueueSession", null);
            }
        } else {

            if (session instanceof Session) {
                Session ses = (Session) session;
                try {
                    Queue queue = ses.createQueue(name);
                    Object producer = null;
                    if (isProducer.toBoolean()) {
                        producer = ses.createProducer(queue);
                    } else {
                        producer = ses.createConsumer(queue);

                    }
                    retVal.setObject(producer);
                    retVal.setObject2(ses);
                    retVal.set(true);
                } catch (Exception e) {
                    retVal.set(false);
                    retVal.set(2, 0, 0, e.getMessage(), null);
                    logger.error("JMSGETQUEUE Session ERROR", e);
                }
            } else {
                retVal.set(false);
                retVal.set(2, 0, 0, "Param is not valid jms QueueSession", null);
            }
        }
    }

    public static boolean checkAppServer(ConstantsKeyAppserver.VALUES_APPSERVER_NAME appServName) {
        // True when the resolved temn.tafj.appserver.name property equals the enum constant's name
        // exactly, e.g. JBOSS; an unset property gives false.
        String name = TAFJSystem.getInstance().getProperty("temn.tafj.appserver.name");
        return appServName.name().equals(name);
    }

    /**
     * Marks appserver mode and fills temn.tafj.appserver.name. The environment variable wins, then
     * the system property of the same name, and only when both are empty are MBean server domains
     * scanned. A matching domain stops the scan of that server's domains; when nothing matches,
     * the name stays unset for validateAppServerName to default.
     */
    private void checkAppServer() {
        TAFJSystem.getInstance().setProperty(ConstantsKeyAppserver.KEY_PROP_APPSERVER_MODE, "true");
        String varEnv = System.getenv("temn.tafj.appserver.name");
        if (varEnv == null) {
            varEnv = System.getProperty("temn.tafj.appserver.name");
        }
        if (varEnv != null && !varEnv.isEmpty()) {
            logger.debug("Application server type inferred from property settings");
            TAFJSystem.getInstance().setProperty("temn.tafj.appserver.name", varEnv);
        } else {
            ArrayList<MBeanServer> listServer = MBeanServerFactory.findMBeanServer(null);

            int i = 0;
            if (logger.isDebugEnabled()) {
                logger.debug("MBS found : " + listServer);
            }
            boolean done = false;
            for (MBeanServer mbs : listServer) {
                i++;
                if (logger.isDebugEnabled()) {
                    logger.debug("MBS : " + i + " number of MBean: " + mbs.getMBeanCount());
                }
                for (String s : mbs.getDomains()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Domain registered : " + s);
                    }
                    // Domains are matched by substring: a domain containing "jboss" gives JBOSS;
                    // one containing "WebSphere" but not "MQ" gives LIBERTY when the kernel
                    // ServerInfo MBean has a LibertyVersion, and WAS otherwise; "com.bea",
                    // "com.oracle.management" or "oracle.jrockit.management" give WEBLO.
                    if (s.contains("jboss")) {
                        String str = "jboss.as:management-root=server";
                        String prop = "releaseVersion";
                        String version = this.getJBossVersion(mbs, str, prop);
                        // Try other 'compatibility' search
                        if (version == null) {
                            str = "jboss.system:type=Server";
                            prop = "Version";
                            version = this.getJBossVersion(mbs, str, prop);
                        }
                        if (version != null) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("We are running on jBoss " + version);
                            }
                        } else {
                            logger.debug("We are running on unknown jBoss version");
                        }
                        TAFJSystem.getInstance().setProperty("temn.tafj.appserver.name", ConstantsKeyAppserver.VALUES_APPSERVER_NAME.JBOSS.name());
                        done = true;
                    } else if (s.contains("WebSphere") && !s.contains("MQ")) {
                        String str = "WebSphere:feature=kernel,name=ServerInfo";
                        String prop = "LibertyVersion";
                        if (this.isLiberty(mbs, str, prop)) {
                            logger.debug("Webshpere liberty case");
                            TAFJSystem.getInstance().setProperty("temn.tafj.appserver.name", ConstantsKeyAppserver.VALUES_APPSERVER_NAME.LIBERTY.name());
                            done = true;
                        } else {
                            logger.debug("Webshpere case");
                            TAFJSystem.getInstance().setProperty("temn.tafj.appserver.name", ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WAS.name());
                            done = true;
                        }
                    } else if (s.contains("com.bea") || s.contains("com.oracle.management") || s.contains("oracle.jrockit.management")) {
                        logger.debug("WebLogic case");
                        TAFJSystem.getInstance().setProperty("temn.tafj.appserver.name", ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WEBLO.name());
                        done = true;
                    }
                    if (done) {
                        break;
                    }
                }
            }
            if (!done) {
                logger.warn("AppServer not yet managed. AppServer name will be defaulted to 'temn.tafj.default.appserver.name' coming from TAFJ properties file if defined");
            }
        }
    }

    /**
     * Presence test only: the attribute's value is ignored, and any lookup failure quietly means
     * false.
     */
    private boolean isLiberty(MBeanServer mbs, String objectName, String attribute) {
        String version = null;

        try {
            version = (String) mbs.getAttribute(new ObjectName(objectName), attribute);
        } catch (InstanceNotFoundException | AttributeNotFoundException | MalformedObjectNameException | ReflectionException | MBeanException e) {
        }
        return version != null;
    }

    /**
     * Returns the attribute as a string, or null after logging a failed lookup at info level.
     */
    private String getJBossVersion(MBeanServer mbs, String objectName, String attribute) {
        String version = null;

        try {
            version = (String) mbs.getAttribute(new ObjectName(objectName), attribute);
        } catch (InstanceNotFoundException | AttributeNotFoundException | MalformedObjectNameException | ReflectionException | MBeanException e) {
            logger.info("Error while trying to infer jboss version", e);
        }
        return version;
    }

    /**
     * Looks up the standard java:comp/EJBContext name with a fresh InitialContext, not the cached
     * one; returns null on a naming failure.
     */
    public EJBContext lookupEJBContext() {
        EJBContext ejbContext = null;
        try {
            ejbContext = (EJBContext) new InitialContext().lookup("java:comp/EJBContext");
            if (logger.isDebugEnabled()) {
                logger.debug("look up EJBContext by standard name: " + ejbContext);
            }
        } catch (NamingException e) {
            logger.error("ERROR", e);
        }
        return ejbContext;
    }

    /**
     * Under EJB rules, getUserTransaction throws IllegalStateException for beans with
     * container-managed transactions, so that exception selects CONTAINER, while a successful call
     * means BEAN.
     */
    private AppserverTransactionMode checkContainerManaged(EJBContext ejbContext) {
        AppserverTransactionMode value = AppserverTransactionMode.BEAN;
        try {
            ejbContext.getUserTransaction();
            logger.debug("ejbContext userTransaction is in bean mode.");
        } catch (IllegalStateException e) {
            logger.debug("ejbContext userTransaction is in container mode.");
            value = AppserverTransactionMode.CONTAINER;
        }
        return value;
    }

    /**
     * Will check application server to define ejbContext object
     */
    public AppserverTransactionMode setAppServerContext(EJBContext ejbContext) {
        // Runs server detection, which writes the name property, and then returns the transaction
        // mode; unlike setApplicationServerMode, it does not apply the default name.
        checkAppServer();
        return checkContainerManaged(ejbContext);
    }

    public void validateAppServerName() {
        // TAF appserv should be resolved at this moment
        if (TAFJSystem.getInstance().getProperty("temn.tafj.appserver.name") == null) {
            // Only a completely unset name is defaulted. The default comes from
            // temn.tafj.default.appserver.name, and when that is also missing, an error is logged
            // and the name stays unset.
            if (TAFJSystem.getInstance().getProperty("temn.tafj.default.appserver.name") == null) {
                logger.error("Please ensure 'temn.tafj.default.appserver.name' is an existing and not null property in current TAFJ properties file");

            } else {
                TAFJSystem.getInstance().setProperty("temn.tafj.appserver.name", TAFJSystem.getInstance().getProperty("temn.tafj.default.appserver.name"));
                logger.warn("AppServer name has been defaulted to 'temn.tafj.default.appserver.name' coming from TAFJ properties file: " + TAFJSystem.getInstance().getProperty("temn.tafj.default.appserver.name"));
            }
        }
    }

    public void setApplicationServerMode() {
        // Detection runs before validation, so the default fills only a name that detection could
        // not find.
        checkAppServer();
        validateAppServerName();
    }

    public String getDefaultCorrelationID(String textMessage) {

        // Example: the text abc has hashCode 96354, giving CALLJEE_96354. hashCode can be
        // negative, giving IDs such as CALLJEE_-5, and different texts may share an ID.
        StringBuilder correlationID = new StringBuilder();
        correlationID.append(DEFAULT_CORRELATION_ID);
        correlationID.append("_");
        correlationID.append(textMessage.hashCode());
        return correlationID.toString();
    }

    public String formatMessageForLog(String message) {
        return formatMessageForLog(message, false);
    }

    /**
     * Null becomes the text "null", and passwords are masked before any truncation. Unless full
     * logging is requested, a message longer than 150 characters keeps only its first 150, e.g. a
     * 400-character message becomes the marker plus characters 0 to 149.
     */
    public String formatMessageForLog(String message, boolean logFullMessage) {
        if (message == null) {
            message = "null";
        }
        message = T24RequestUtil.getInstance().maskPassword(message);
        if (!logFullMessage) {
            return (message != null && message.length() > 150) ? " - 150 first characters - " + message.substring(0, 150) : message;
        } else {
            return message;
        }
    }

    /**
     * JMSXDeliveryCount is the provider-set delivery counter; a JMSException while reading it
     * returns the caller's default.
     */
    public int getJMSXDeliveryCount(javax.jms.Message msg, int defaultValue) {
        int deliveryCount = defaultValue;
        try {
            deliveryCount = msg.getIntProperty("JMSXDeliveryCount");
        } catch (JMSException e) {
            // assigning default value
            logger
                .warn(
                    "Error while reading property JMSXDeliveryCount - maxJmsRedeliveryAttempt property cannot be used",
                    e);
        }

        return deliveryCount;
    }

    public String convertByteToStringMessage(javax.jms.Message msg, String selectedCharset) throws InvalidJMSMessageException, JMSException {

        String result = null;
        // The message must be a BytesMessage. The body is read into one array sized by
        // getBodyLength, and an unsupported charset name becomes an InvalidJMSMessageException.
        BytesMessage bytesMsg = (BytesMessage) msg;
        byte[] bb = new byte[(int) bytesMsg.getBodyLength()];
        bytesMsg.readBytes(bb);

        try {
            result = new String(bb, Charset.forName(selectedCharset));
        } catch (UnsupportedCharsetException uce) {
            throw new InvalidJMSMessageException("Invalid Charset encoding recieved : " + selectedCharset);
        }
        return result;
    }

    /**
     * Compares the resolved name property with the two enum names; an unset name gives false.
     */
    public static boolean isWebsphere() {
        // It includes liberty
        String serverName = TAFJSystem.getInstance().getProperty("temn.tafj.appserver.name");
        return (ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WAS.name().equals(serverName)
                || ConstantsKeyAppserver.VALUES_APPSERVER_NAME.LIBERTY.name().equals(serverName));
    }
}

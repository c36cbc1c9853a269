package com.fendenor.tafj.mdb;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.exception.InvalidJMSMessageException;
import com.fendenor.tafj.jms.JMSUtilities;

import javax.annotation.Resource;
import javax.jms.BytesMessage;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.naming.NamingException;

/**
 * The Class AbstractListener.
 */
public abstract class AbstractListener {

    /* Protected Instance Variables */
    /** The logger. */
    protected Logger logger = LoggerFactory.getLogger("MDB");

    /** Default formatter name. */
    @Resource(name = "defaultFormatter")
    protected String defaultFormatter = null;
    /** Default authorisation Principal. */
    @Resource(name = "defaultPrincipal")
    protected String defaultPrincipal = null;

    /**
     * Builds a TMessage from the incoming JMS message.
     *
     * @param message
     *            the message passed in has been extracted from the QueueReceiver
     *            instance.
     * @param withStartTime
     *            the with start time
     * @param redelivered
     *            Denotes is a message is being redelivered by JMS
     * @return the tMessage
     * @throws InvalidJMSMessageException
     *             the invalid jMS message exception
     * @throws JMSException
     *             the jMS exception
     */
    protected TMessage createTMessage(Message message, boolean withStartTime, boolean redelivered) throws InvalidJMSMessageException, JMSException {
        // Only TextMessage and BytesMessage bodies can be read below, so any other type is
        // rejected before any field is set.
        if (!(message instanceof TextMessage || message instanceof BytesMessage)) {
            throw new InvalidJMSMessageException("Invalid message type received, expecting TextMessage/BytesMessage: " + message.getJMSType());
        }
        TMessage tMessage = new TMessage();
        tMessage.setJmsCorrelationID(message.getJMSCorrelationID());
        tMessage.setMessageID(message.getJMSMessageID());
        // check whether the message is a bytes message
        if (message instanceof BytesMessage) {
            logger.info("Byte message request received");
            tMessage.setMsgType("BYTE");

            // check whether a character set was specified in the message
            String charsetStr = message.getStringProperty("CHARSET");

            // if the message does NOT contain a cahrset property, then assume
            // it is UTF-8
            // NOTE - this means BYTE messages will preferably always have an
            // encoding set!!!
            if (charsetStr == null) {
                // A missing CHARSET property means the bytes are decoded as UTF-8, so senders
                // using another encoding must set CHARSET.
                charsetStr = "UTF-8";
            }
            logger.info("encoding : " + charsetStr);
            tMessage.setMsgEncoding(charsetStr);

        } else {
            logger.info("Text message request received");
            tMessage.setMsgType("TEXT");
        }

        // Get the message start time
        if (withStartTime) {
            // A missing or unreadable startTime is not fatal: any exception leaves the start time
            // null and processing continues.
            try {
                tMessage.setStartTime(message.getLongProperty("startTime"));
                if (logger.isDebugEnabled()) {
                    logger.debug("Request started at: " + tMessage.getStartTime());
                 }
            } catch (Exception e) {
                logger.warn("Error while getting message start time", e);
                tMessage.setStartTime(null);
            }
        }

        // A redelivered message skips principal, format and body, so getMessage() stays unset. Its
        // body, prefixed with "JMS Message redelivered: ", goes into the response instead, and the
        // flag tells the caller not to process it.
        if (!redelivered) {
            tMessage.setT24principal(message.getStringProperty("T24_PRINCIPAL"));

            // Default Principal
            if ((tMessage.getT24principal() == null) || (tMessage.getT24principal().length() == 0)) {
                tMessage.setT24principal(defaultPrincipal);
            }

            tMessage.setFormat(message.getStringProperty("FORMAT"));

            // Only a missing FORMAT is defaulted. An empty string is kept as given, unlike the
            // principal above, and defaultFormatter may itself be null.
            if (tMessage.getFormat() == null) {
                tMessage.setFormat(defaultFormatter);
                if (logger.isDebugEnabled()) {
                	if (tMessage.getFormat() != null) {
                        logger.debug("Message format defaulted to : " + tMessage.getFormat());
                    } else {
                        logger.debug("No message formatter");
                    }
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Message format : " + tMessage.getFormat());
                 }
            }

            // The encoding used here was only set for BYTE messages, so decoding must follow the
            // type branch above.
            if ("BYTE".equals(tMessage.getMsgType())) {
                tMessage.setMessage(JMSUtilities.INSTANCE.convertByteToStringMessage(message, tMessage.getMsgEncoding()));
            } else {
                // The type check at the top makes this cast hold for every non-BYTE message.
                tMessage.setMessage(((TextMessage) message).getText());
            }
            // A null body returns early and skips the closing info log, so callers must check
            // getMessage() for null before processing.
            if (tMessage.getMessage() == null) {
                logger.warn("Null(empty) message incoming. Ignoring");
                return tMessage;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Message size : " + tMessage.getMessage().length());
            }
        } else {
            // Indicate that the message has been redelivered by JMS
            String message2redelivered = "JMS Message redelivered: ";
            if ("BYTE".equals(tMessage.getMsgType())) {
                message2redelivered = message2redelivered + JMSUtilities.INSTANCE.convertByteToStringMessage(message, tMessage.getMsgEncoding());
            } else {
                message2redelivered = message2redelivered + ((TextMessage) message).getText();
            }
            tMessage.setResponse(JMSUtilities.INSTANCE.formatMessageForLog(message2redelivered, true));
            tMessage.setRedelivered(true);
        }

        // Full message detail goes to the log only when debug is enabled; at info level it is
        // passed with false.
        if (logger.isInfoEnabled()) {
            logger.info("TMessage: " + JMSUtilities.INSTANCE.formatMessageForLog(
                    tMessage.getMessage(), logger.isDebugEnabled()));
        }
        return tMessage;
    }

    /**
     * Process message.
     *
     * @param tMessage
     *            the t message
     * @return the tMessage
     * @throws NamingException
     *             the naming exception
     */
    protected abstract TMessage processMessage(TMessage tMessage) throws NamingException;

    /**
     * Publish JMS response.
     *
     * @param tMessage
     *            the tMessage
     * @param cf
     *            the message connection factory
     * @param replyTo
     *            the Reply to destination/queue
     * @param deliveryMode
     *            the  JMS delivery mode
     * @throws JMSException
     *             the jMS exception
     */
    protected abstract void sendResponse(TMessage tMessage, ConnectionFactory cf,
            Destination replyTo, int deliveryMode) throws JMSException;

    /**
     * Log the JMS message and correlation IDs.
     */
    protected void logMessageInfo(String logID, Message message) throws JMSException {
        logMessageInfo(logID, message, null);
    }

    /**
     * Log the JMS message and correlation IDs, followed by the given messages.
     */
    protected void logMessageInfo(String logID, Message message, String[] messages) throws JMSException {
        StringBuilder sb = new StringBuilder();
        sb.append(logID);
        sb.append("- jms ID: ");
        sb.append(message.getJMSMessageID());
        sb.append("- jms correlation ID: ");
        sb.append(message.getJMSCorrelationID());
        // With a null array only the IDs are logged. Extra strings are appended with no separator,
        // so callers supply their own.
        if (messages != null) {
            for (String str : messages) {
                sb.append(str);
            }
        }
        logger.info(sb.toString());
    }

}

/*
 * Sends a list of strings, joined by spaces, as one JMS message to the queue named by the
 * exec-queue property, through the connection factory named by its own property. sendMessageToMDB
 * gets a queue context from JMSUtilities, sets up point-to-point with auto-acknowledge, creates a
 * producer on that queue and sends the text. It adds a phantom selector header only when that
 * property is set. JMS failures are logged and not thrown, and the context is closed in the
 * finally block whenever one was obtained.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.jms.JMSHeaderProperties;
import com.fendenor.tafj.jms.JMSQueueContext;
import com.fendenor.tafj.jms.JMSUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class PhantomMDBInvoker {

	private static final Logger logger = LoggerFactory.getLogger("MDB");

	public void sendMessageToMDB(ArrayList<String> concList) {
		// Elements are joined with single spaces, e.g. ["A", "B"] gives "A B"; an empty list gives
		// an empty message body.
		String concString = concList.stream().collect(Collectors.joining(" "));
		logger.debug("PhantomMDBInvoker message to send {}", concString);
		JMSQueueContext jmsQContext = null;
		try {
			logger.debug("PhantomMDBInvoker initializing JMSContext");
			jmsQContext = JMSUtilities.INSTANCE.getContext(
			        TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_QUEUE_EXEC.getKey(),
			                TAFJPropertyDefinition.APPSERVER_QUEUE_EXEC.getDefaultValue()),
			        TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_QUEUE_CONNECTION_FACTORY.getKey(),
			                TAFJPropertyDefinition.APPSERVER_QUEUE_CONNECTION_FACTORY.getDefaultValue()),
			        null);
			logger.debug("PhantomMDBInvoker setupPTP");
			JMSUtilities.INSTANCE.setupPTP(jmsQContext.getConnectionFactory(), jmsQContext,
			        Session.AUTO_ACKNOWLEDGE);
			// If setup left the queue or the session null, nothing is sent and only an error is
			// logged.
			if (jmsQContext.getQueue() != null && jmsQContext.getSession() != null) {
				MessageProducer producer = jmsQContext.getSession()
				        .createProducer(jmsQContext.getQueue());
				//Add the phantom selector header when one is configured
                String phantomSelector = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.APPSERVER_PHANTOM_phantomSelector.getKey(), null);
                // An empty property value counts as unset, so the message goes out without the
                // selector header.
                if(phantomSelector != null && !phantomSelector.isEmpty()){
                    Map<String, String> headerMap = new HashMap<>();
                    headerMap.put(JMSHeaderProperties.PHANTOM_SELECTOR.getProperty(), phantomSelector);
                    JMSUtilities.INSTANCE.sendRequest(jmsQContext.getSession(), producer, concString, null, null, headerMap);
                } else {
                    JMSUtilities.INSTANCE.sendRequest(jmsQContext.getSession(), producer, concString, null);
                }
			} else {
				logger.error("PhantomMDBInvoker setupPTP error");
			}
		} catch (JMSException e) {
			logger.error("PhantomMDBInvoker JMS Exception", e);
		} finally {
			// The context is still null when getContext threw before assignment; an error while
			// closing is logged, not rethrown.
			if (jmsQContext != null) {
				try {
					JMSUtilities.INSTANCE.closePTP(jmsQContext);
				} catch (JMSException e) {
					logger.error("PhantomMDBInvoker JMS Exception", e);
				}
			}
		}
	}

}

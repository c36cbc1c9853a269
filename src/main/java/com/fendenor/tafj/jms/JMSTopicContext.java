/*
 * Mutable holder pairing a JMS Session with a MessageProducer for topic publishing. Both
 * references start null and are filled only through the setters, so callers must set them before
 * the getters return anything usable.
 */
package com.fendenor.tafj.jms;

import javax.jms.MessageProducer;
import javax.jms.Session;

public class JMSTopicContext implements JMSCachedContext {

	private MessageProducer topicPublisher = null;
	private Session topicSession = null;

	public Session getTopicSession() {
		return topicSession;
	}

	public void setTopicSession(Session topicSession) {
		this.topicSession = topicSession;
	}

	public MessageProducer getTopicPublisher() {
		return topicPublisher;
	}

	public void setTopicPublisher(MessageProducer topicPublisher) {
		this.topicPublisher = topicPublisher;
	}

}

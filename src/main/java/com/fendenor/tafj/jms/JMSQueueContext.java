package com.fendenor.tafj.jms;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Queue;
import javax.jms.Session;

/**
 * Holds a JMS connection and its session together, with the factory, queues and credentials used
 * to set them up; the holder creates and closes nothing itself.
 */
public class JMSQueueContext {

	/**
	 * Stays null until setConnection is called.
	 */
	Connection connection = null;

	/**
	 * Stays null until setSession is called; nothing checks that it belongs to the stored
	 * connection.
	 */
	Session session;

	/**
	 * Method getConnection.
	 * @return Connection
	 */
	public Connection getConnection() {
		return this.connection;
	}

	/**
	 * Method setConnection.
	 * 
	 * @param queueConnection
	 */
	public void setConnection(Connection queueConnection) {
		this.connection = queueConnection;
	}

	/**
	 * Method getSession.
	 * 
	 * @return Session
	 */
	public Session getSession() {
		return this.session;
	}

	/**
	 * Method setSession.
	 * 
	 * @param session
	 */
	public void setSession(Session session) {
		this.session = session;
	}

	ConnectionFactory connectionFactory;

	Queue queue;

	Queue replyQueue;

	String user;

	String password;

	public ConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	public void setConnectionFactory(ConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	public Queue getQueue() {
		return queue;
	}

	public void setQueue(Queue queue) {
		this.queue = queue;
	}

	public Queue getReplyQueue() {
		return replyQueue;
	}

	public void setReplyQueue(Queue replyQueue) {
		this.replyQueue = replyQueue;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * A connection is opened with credentials when a user has been set.
	 */
	public boolean isSecuredConnection() {
		return user != null;
	}
}

package com.fendenor.tafj.jms;

import javax.jms.Connection;
import javax.jms.Session;

/**
 * Holds a JMS connection and its session together; the holder creates and closes nothing itself.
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
}

package com.fendenor.tafj.mdb;

import java.io.Serializable;

/**
 * 
 * @description: TMessage is the class abstraction of enQ queue. It describes
 *              the entity of an enQ request.
 * 
 */
public class TMessage implements Serializable {
	private static final long serialVersionUID = 4612371762060328458L;

	public String ofsMessage;

	//The User to logon with when executing the OFSMessage
	public String t24principal;

	public String format;

	/**
	 * Stays null until something assigns it; nothing here fills it from the incoming JMS message.
	 */
	public String jmsCorrelationID = null;

	public String jmsMessageID;
	
	// Can be used by some other part of the system (MDB vs phantom) to store custom data.
	public Object storedObject;
	
	public String response;
	
	public Long startTime = null;
	
	public boolean redelivered = false;

	@Override
	public String toString() {
		return ofsMessage;
	}
}

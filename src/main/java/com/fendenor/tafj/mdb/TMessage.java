/*
 * A mutable, serializable record of one queued request. It carries the request text and the user
 * to run it as, JMS identifiers, the response text, timing figures and the redelivery and rollback
 * flags. Every field is public and also has a getter and setter, so code using either path reads
 * and writes the same state.
 */
package com.fendenor.tafj.mdb;

import java.io.Serializable;

/**
 * 
 * @description: TMessage is the class abstraction of enQ queue. It describes
 *              the entity of an enQ request.
 * 
 */
public class TMessage implements Serializable {
	/**
	 * A fixed id lets a stream written by one build be read by another; without it, Java derives
	 * the id from the class shape and any field change would break deserialization.
	 */
	private static final long serialVersionUID = 4612371762060328458L;

	public String ofsMessage;

	//The User to logon with when executing the OFSMessage
	public String t24principal;

	public String format;

	public String jmsCorrelationID = null;

	public String jmsMessageID;
	
	// Can be used by some other part of the system (MDB vs phantom) to store custom data.
	public Object storedObject;
	
	public String response;
	
	/**
	 * Boxed so that null can mean no start time was recorded; callers that unbox it must check for
	 * null first.
	 */
	public Long startTime = null;
	
	public boolean redelivered = false;

	public String msgType;

	public String msgEncoding;

	public boolean rollbackRequest = false;

	/**
	 * The three timing fields are primitives that start at 0, so an unset value cannot be told
	 * apart from a measured 0; no unit is fixed here.
	 */
	public long responseTimeOBM;

	public long responseTimeJMS;

	public long latencyTimeJMS;

	/**
	 * The bean property "message" is backed by ofsMessage and "messageID" by jmsMessageID, so
	 * reflection-based tools see these names rather than the field names.
	 */
	public String getMessage() { return ofsMessage; }
	public void setMessage(String message) { this.ofsMessage = message; }
	public String getT24principal() { return t24principal; }
	public void setT24principal(String t24principal) { this.t24principal = t24principal; }
	public String getFormat() { return format; }
	public void setFormat(String format) { this.format = format; }
	public String getJmsCorrelationID() { return jmsCorrelationID; }
	public void setJmsCorrelationID(String jmsCorrelationID) { this.jmsCorrelationID = jmsCorrelationID; }
	public String getMessageID() { return jmsMessageID; }
	public void setMessageID(String messageID) { this.jmsMessageID = messageID; }
	public Object getStoredObject() { return storedObject; }
	public void setStoredObject(Object storedObject) { this.storedObject = storedObject; }
	public String getResponse() { return response; }
	public void setResponse(String response) { this.response = response; }
	public Long getStartTime() { return startTime; }
	public void setStartTime(Long startTime) { this.startTime = startTime; }
	public boolean isRedelivered() { return redelivered; }
	public void setRedelivered(boolean redelivered) { this.redelivered = redelivered; }
	public String getMsgType() { return msgType; }
	public void setMsgType(String msgType) { this.msgType = msgType; }
	public String getMsgEncoding() { return msgEncoding; }
	public void setMsgEncoding(String msgEncoding) { this.msgEncoding = msgEncoding; }
	public boolean isRollbackRequest() { return rollbackRequest; }
	public void setRollbackRequest(boolean rollbackRequest) { this.rollbackRequest = rollbackRequest; }
	public long getResponseTimeOBM() { return responseTimeOBM; }
	public void setResponseTimeOBM(long responseTimeOBM) { this.responseTimeOBM = responseTimeOBM; }
	public long getResponseTimeJMS() { return responseTimeJMS; }
	public void setResponseTimeJMS(long responseTimeJMS) { this.responseTimeJMS = responseTimeJMS; }
	public long getLatencyTimeJMS() { return latencyTimeJMS; }
	public void setLatencyTimeJMS(long latencyTimeJMS) { this.latencyTimeJMS = latencyTimeJMS; }

	@Override
	public String toString() {
		// Only the raw request text is returned, and it may be null.
		return ofsMessage;
	}
}

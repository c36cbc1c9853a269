package com.fendenor.inboxoutbox.core;

import java.io.Serializable;

/**
 * One business event raised from BASIC (event type, payload, user, tenant, priority), held by
 * OutboxEvents until the transaction ends and handed to the outbox class.
 */
public class BusinessEvent implements Serializable {

	/**
	 * With the same value, an older serialized event still loads, and any field it lacks stays
	 * null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All fields start null, and nothing here checks that they are set.
	 */
	private String eventType;
	private String payLoad;
	private String userId;
	private String tenantId;
	/**
	 * Priority is held as text and never parsed here.
	 */
	private String priority;

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getPayLoad() {
		return payLoad;
	}

	public void setPayLoad(String payLoad) {
		this.payLoad = payLoad;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}
}

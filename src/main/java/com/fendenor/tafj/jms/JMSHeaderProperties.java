/*
 * Enumerates five JMS header property keys, each constant holding the exact string that
 * getProperty returns for use as a message property name.
 */
package com.fendenor.tafj.jms;

public enum JMSHeaderProperties {

	TENANT_ID("TenantId"), PHANTOM_SELECTOR("PhantomSelector"), RESPONSE_TIME_JMS(
			"ResponseTimeJMS"), RESPONSE_TIME_OBM("ResponseTimeOBM"), LATENCY_TIME_JMS(
			"LatencyTimeJMS");

	private final String property;

	private JMSHeaderProperties(final String property) {
		this.property = property;
	}

	public String getProperty() {
		return property;
	}

}

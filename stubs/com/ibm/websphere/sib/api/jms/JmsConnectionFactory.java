/*
 * Stand-in for the WebSphere Application Server service-integration-bus JMS client
 * (com.ibm.websphere.sib.api.jms.JmsConnectionFactory), which no public repository serves. Only
 * the members that jms/factory/JMSWebSphere calls are here: the bus name and provider
 * endpoints it sets, and the JMS ConnectionFactory methods.
 */
package com.ibm.websphere.sib.api.jms;

import javax.jms.ConnectionFactory;

public interface JmsConnectionFactory extends ConnectionFactory {

	void setBusName(String busName);

	void setProviderEndpoints(String providerEndpoints);
}

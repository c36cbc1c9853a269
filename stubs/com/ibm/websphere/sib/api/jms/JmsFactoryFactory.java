/*
 * Stand-in for the WebSphere Application Server service-integration-bus JMS client
 * (com.ibm.websphere.sib.api.jms.JmsFactoryFactory), which no public repository serves. The
 * factory it makes keeps the bus name and endpoints it is given; with no messaging engine of
 * that product on this machine, opening a connection fails with a JMSException that names them.
 */
package com.ibm.websphere.sib.api.jms;

import javax.jms.Connection;
import javax.jms.JMSContext;
import javax.jms.JMSException;
import javax.jms.JMSRuntimeException;

public class JmsFactoryFactory {

	private static final JmsFactoryFactory INSTANCE = new JmsFactoryFactory();

	public static JmsFactoryFactory getInstance() {
		return INSTANCE;
	}

	public JmsConnectionFactory createQueueConnectionFactory() {
		return new JmsConnectionFactory() {
			private String busName;
			private String providerEndpoints;

			public void setBusName(String busName) {
				this.busName = busName;
			}

			public void setProviderEndpoints(String providerEndpoints) {
				this.providerEndpoints = providerEndpoints;
			}

			private String unavailable() {
				return "No service integration bus messaging engine is available for bus '" + busName + "' at " + providerEndpoints;
			}

			public Connection createConnection() throws JMSException {
				throw new JMSException(unavailable());
			}

			public Connection createConnection(String userName, String password) throws JMSException {
				throw new JMSException(unavailable());
			}

			public JMSContext createContext() {
				throw new JMSRuntimeException(unavailable());
			}

			public JMSContext createContext(String userName, String password) {
				throw new JMSRuntimeException(unavailable());
			}

			public JMSContext createContext(String userName, String password, int sessionMode) {
				throw new JMSRuntimeException(unavailable());
			}

			public JMSContext createContext(int sessionMode) {
				throw new JMSRuntimeException(unavailable());
			}
		};
	}
}

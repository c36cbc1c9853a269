/*
 * Opens a WebSphere service-integration bus connection. Record field 4 names the bus, fields 2 and
 * 3 give the bootstrap host and port, and fields 5 and 6 are the credentials.
 */
package com.fendenor.tafj.jms.factory;

import com.ibm.websphere.sib.api.jms.JmsConnectionFactory;
import com.ibm.websphere.sib.api.jms.JmsFactoryFactory;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;

import javax.jms.Connection;

public class JMSWebSphere implements JMSInterface {

	public Connection getConnection(jSession jSess, jVar jmsFileRecord) throws Exception{

		JmsFactoryFactory jff;
		jff = JmsFactoryFactory.getInstance();
		JmsConnectionFactory factory = null;
		// A queue connection factory is created, but only the general createConnection is used, so
		// callers receive a plain Connection.
		factory = jff.createQueueConnectionFactory();
		factory.setBusName(jSess.jvHelper.get(
				jmsFileRecord, 4, false).toString());
		String host = jSess.jvHelper.get(jmsFileRecord, 2, false).toString();
		String port = jSess.jvHelper.get(jmsFileRecord, 3, false).toString();

 		// Endpoint format is host:port:chain; for host "h1" and port "1234" it becomes
 		// "h1:1234:BootstrapBasicMessaging".
 		factory
				.setProviderEndpoints(host+":"+port+":BootstrapBasicMessaging");

		return factory.createConnection(
				jSess.jvHelper.get(jmsFileRecord, 5, false).toString(),
				jSess.jvHelper.get(jmsFileRecord, 6, false).toString());
				
	}
}

/*
 * Picks a provider-specific JMSInterface implementation by provider name and delegates connection
 * creation to it, passing the session and configuration record through unchanged.
 */
package com.fendenor.tafj.jms.factory;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;

import javax.jms.Connection;

public class JMSFactory {

	public static Connection getConnection(jSession jSess, String jmsProvider,
			jVar jmsFileRecord) throws Exception {
		JMSInterface jmsProv = null;
		// Matching ignores case, so "openmq" and "OPENMQ" both select JMSImq.
		if (jmsProvider.equalsIgnoreCase("OpenMQ")) {
			jmsProv = new JMSImq();
		} else if (jmsProvider.equalsIgnoreCase("MQSeries")) {
			jmsProv = new JMSMQ();
		} else if (jmsProvider.equalsIgnoreCase("websphere")) {
			jmsProv = new JMSWebSphere();
		}
		return jmsProv.getConnection(jSess, jmsFileRecord);
	}
}

/*
 * Contract that each provider class implements to open a JMS Connection from a session and its
 * configuration record.
 */
package com.fendenor.tafj.jms.factory;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;

import javax.jms.Connection;

public interface JMSInterface {

	Connection getConnection(jSession jSess, jVar jmsFileRecord)
			throws Exception;

}

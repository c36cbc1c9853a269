/*
 * Builds an OpenMQ connection from fields of a configuration record. Fields 2 and 3 give host and
 * port, and fields 4 and 5 give the user name and password passed to createConnection.
 */
package com.fendenor.tafj.jms.factory;

import com.sun.messaging.ConnectionConfiguration;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;

public class JMSImq implements JMSInterface {

    public Connection getConnection(jSession jSess, jVar jmsFileRecord)
            throws Exception {
        ConnectionFactory factory = null;
        factory = new com.sun.messaging.ConnectionFactory();
        String host = jSess.jvHelper.get(jmsFileRecord, 2, false).toString();
        String port = jSess.jvHelper.get(jmsFileRecord, 3, false).toString();
        // The char ':' is appended to a String, so the result is text; for example host "mqhost"
        // and port "1234" give the address list "mqhost:1234".
        String hostPort = host + ':' + port;
        ((com.sun.messaging.ConnectionFactory) factory).setProperty(ConnectionConfiguration.imqAddressList, hostPort);
        // The JMS createConnection(user, password) overload authenticates with fields 4 and 5.
        return factory.createConnection(
                jSess.jvHelper.get(jmsFileRecord, 4, false).toString(),
                jSess.jvHelper.get(jmsFileRecord, 5, false).toString());
    }

}

/*
 * Opens an IBM MQ client connection over TCP/IP. It takes host, port, queue manager, channel, user
 * name and password from record fields 2 through 7, in that order, and sets them on one
 * MQConnectionFactory before connecting.
 */
package com.fendenor.tafj.jms.factory;

import com.ibm.mq.jms.JMSC;
import com.ibm.mq.jms.MQConnectionFactory;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;

public class JMSMQ implements JMSInterface {

    public Connection getConnection(jSession jSess, jVar jmsFileRecord)
            throws Exception {
        ConnectionFactory factory = null;
        factory = new MQConnectionFactory();
        ((MQConnectionFactory) factory).setHostName(jSess.jvHelper.get(
                jmsFileRecord, 2, false).toString());
        ((MQConnectionFactory) factory).setPort(Integer.parseInt(jSess.jvHelper
                .get(jmsFileRecord, 3, false).toString()));
        ((MQConnectionFactory) factory)
                .setTransportType(JMSC.MQJMS_TP_CLIENT_MQ_TCPIP);
        ((MQConnectionFactory) factory).setQueueManager(jSess.jvHelper.get(
                jmsFileRecord, 4, false).toString());
        ((MQConnectionFactory) factory).setChannel(jSess.jvHelper.get(
                jmsFileRecord, 5, false).toString());
        // Fields 6 and 7 are passed as user name and password; all earlier settings must be in
        // place before this call.
        return factory.createConnection(
                jSess.jvHelper.get(jmsFileRecord, 6, false).toString(),
                jSess.jvHelper.get(jmsFileRecord, 7, false).toString());
    }

}

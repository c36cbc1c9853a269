package com.fendenor.tafj.ee;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.ejb.embeddable.EJBContainer;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;

import org.apache.activemq.ActiveMQConnectionFactory;

import com.fendenor.tafj.sb.OFSProcessingBeanLocal;
import com.fendenor.tafj.services.TAFJServices;

/**
 * Hosts the server beans: starts an embedded EJB container (OpenEJB) with the module TAFJJEE_EJB
 * (the project's classes and META-INF/ejb-jar.xml) and an embedded ActiveMQ broker, sends the OFS
 * request given as argument to OFSProcessingBean and, as a JMS message, to TransactedMDB, and prints
 * both answers. The runtime home is -Dtafj.home. With -Dejbd.port and/or -Dtafjservices.port it then
 * stays up, serving the beans to other JVMs (EjbAxisClientsExample).
 */
public class EmbeddedContainerExample {

    /** Container settings: the module, the broker in this JVM and the JMS resources the beans name. */
    public static Map<String, Object> settings() throws Exception {
        Map<String, Object> p = new HashMap<>();
        // the module is the folder or jar holding the project's classes; the other jars of the
        // class path are not scanned
        String module = OFSProcessingBeanLocal.class.getProtectionDomain().getCodeSource().getLocation().toString();
        // The location is matched as a regular expression, so it is quoted to make its dots
        // literal.
        p.put("openejb.deployments.classpath.include", Pattern.quote(module));
        p.put("openejb.jmx.active", "false");
        p.put("openejb.log.async", "false");
        p.put("Default JMS Resource Adapter", "new://Resource?type=ActiveMQResourceAdapter");
        // The broker runs in this JVM and is not persistent, so each start begins with empty
        // queues.
        p.put("Default JMS Resource Adapter.BrokerXmlConfig", "broker:(vm://localhost)?useJmx=false&persistent=false");
        // create=false makes the adapter join the broker above instead of starting another one.
        p.put("Default JMS Resource Adapter.ServerUrl", "vm://localhost?create=false");
        // the runtime's database (the home's H2 database) as the data sources the beans name
        String url = "jdbc:h2:" + new File(System.getProperty("tafj.home"), "data/db/tafj").getAbsolutePath() + ";AUTO_SERVER=TRUE";
        for (String ds : new String[] { "t24DataSource", "t24LockingDataSource" }) {
            p.put(ds, "new://Resource?type=DataSource");
            p.put(ds + ".JdbcDriver", "org.h2.Driver");
            p.put(ds + ".JdbcUrl", url);
            p.put(ds + ".UserName", "tafj");
            p.put(ds + ".Password", "tafj");
        }
        // The locking data source stays outside the container's transactions.
        p.put("t24LockingDataSource.JtaManaged", "false");
        p.put("TAFJQueueConnectionFactory", "new://Resource?type=javax.jms.ConnectionFactory");
        p.put("TAFJQueueConnectionFactory.ResourceAdapter", "Default JMS Resource Adapter");
        p.put("TopicConnectionFactory", "new://Resource?type=javax.jms.ConnectionFactory");
        p.put("TopicConnectionFactory.ResourceAdapter", "Default JMS Resource Adapter");
        // main sends on t24OFSQueue and waits on t24OFSReplyQueue, so these names must match the
        // ones used there.
        for (String queue : new String[] { "t24OFSQueue", "t24OFSReplyQueue", "t24EXECQueue" }) {
            p.put(queue, "new://Resource?type=javax.jms.Queue");
            p.put(queue + ".destination", queue);
        }
        p.put("t24ManagementTopic", "new://Resource?type=javax.jms.Topic");
        p.put("t24ManagementTopic.destination", "t24ManagementTopic");
        // -Dejbd.port=PORT: the beans are served to other JVMs too, at ejbd://127.0.0.1:PORT (openejb-client)
        String ejbd = System.getProperty("ejbd.port");
        if (ejbd != null) {
            p.put("openejb.embedded.remotable", "true");
            p.put("ejbd.port", ejbd);
            // Remote access is bound to loopback only. The secure ejbds listener and the admin
            // port stay off.
            p.put("ejbd.bind", "127.0.0.1");
            p.put("ejbds.disabled", "true");
            p.put("admin.disabled", "true");
        }
        return p;
    }

    public static void main(String[] args) throws Exception {
        String request = args.length > 0 ? args[0] : "CUSTOMER,/I/PROCESS,INPUTT/123456,100001,NAME.1=SMITH";
        EJBContainer container = EJBContainer.createEJBContainer(settings());
        try {
            Context ctx = container.getContext();
            OFSProcessingBeanLocal ofs = (OFSProcessingBeanLocal) ctx.lookup(
                    "java:global/TAFJJEE_EJB/OFSProcessingBean!" + OFSProcessingBeanLocal.class.getName());
            System.out.println("OFSProcessingBean: " + ofs.processRequest(request));

            // a client of the broker in this JVM
            try (Connection c = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection()) {
                c.start();
                Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
                s.createProducer(s.createQueue("t24OFSQueue")).send(s.createTextMessage(request));
                MessageConsumer replies = s.createConsumer(s.createQueue("t24OFSReplyQueue"));
                // Waits at most 30 s. A missing reply prints a line instead of throwing.
                TextMessage reply = (TextMessage) replies.receive(30000);
                System.out.println("TransactedMDB: " + (reply == null ? "no reply" : reply.getText()));
            }
            // -Dtafjservices.port=PORT: the SOAP services' stand-in too; with either port the beans stay served until Ctrl-C
            String soap = System.getProperty("tafjservices.port");
            if (soap != null) {
                // A port that is not a number throws NumberFormatException before anything is
                // served.
                TAFJServices.start(Integer.parseInt(soap), ctx);
            }
            if (soap != null || System.getProperty("ejbd.port") != null) {
                System.out.println("Serving (ejbd port " + System.getProperty("ejbd.port") + ", SOAP port " + soap + "); Ctrl-C ends");
                // Joining its own thread never returns. The JVM ends on Ctrl-C, and this finally
                // block does not run then.
                Thread.currentThread().join();
            }
        } finally {
            container.close();
        }
    }
}

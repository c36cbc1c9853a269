package com.fendenor.tafj.runtime.functions;

import com.fendenor.tafj.ProjectJvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The BASIC functions for XML, encryption, the environment, caches, queues and JMS as a user meets
 * them: BASIC programs (src/test/resources/functions) compiled by tcompile and run by trun on a copy
 * of the shipped home; JMSPOST / JMSGET go through an embedded ActiveMQ broker started here.
 */
class jFunctionsProgramsTest {

    private static final Path SOURCES = Paths.get("src/test/resources/functions");

    @TempDir
    static Path home;

    static BrokerService broker;

    static int port;

    @BeforeAll
    static void compileAndStartBroker() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://127.0.0.1:" + port);
        broker.start();

        Files.createDirectories(home.resolve("conf"));
        Files.copy(Paths.get("home/conf/tafj.properties"), home.resolve("conf/tafj.properties"));
        Path basic = Files.createDirectories(home.resolve("src"));
        for (String name : new String[] { "XML.CRYPT.ENV.b", "CACHE.QUEUE.b", "JMS.POST.GET.b", "EXT.API.b" }) {
            String source = new String(Files.readAllBytes(SOURCES.resolve(name)), StandardCharsets.UTF_8);
            Files.write(basic.resolve(name), source.replace("@PORT@", String.valueOf(port)).getBytes(StandardCharsets.UTF_8));
        }
        String[] c = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild", basic.toString());
        assertEquals("0", c[0], c[1]);
    }

    @AfterAll
    static void stopBroker() throws Exception {
        broker.stop();
    }

    static String trun(String... args) throws Exception {
        String[] r = ProjectJvm.run(home, "com.fendenor.tafj.runtime.trun", args);
        assertEquals("0", r[0], r[1]);
        return r[1];
    }

    @Test
    void xmlEncryptionEnvironmentUniqueKeysLocaleDatesAndFormatters() throws Exception {
        String out = trun("XML.CRYPT.ENV");
        assertTrue(out.contains("XML=<?xml version=\"1.0\" encoding=\"UTF-8\"?><array><data attribute=\"1\" value=\"1\" subvalue=\"1\">Tom</data>"
                + "<data attribute=\"1\" value=\"2\" subvalue=\"1\">Ann &amp; Bob</data><data attribute=\"2\" value=\"1\" subvalue=\"1\">Jones</data></array>|0\n"), out);
        assertTrue(out.contains("BACK=1|0\nXSLT=Tom,Ann & Bob,Jones,|0\n"), out);
        assertTrue(out.contains("EXT=<row id=''><c1>Tom</c1><c1 m='2'>Ann &amp; Bob</c1><c2>Jones</c2></row>|1\n"), out);
        // broken XML: empty result, the error in the result argument
        assertTrue(out.contains("BAD=|1\n"), out);
        // the same key gives the text back, another key nothing
        assertTrue(out.contains("ENC=1|secret text||\n"), out);
        // PUTENV without a name is refused
        assertTrue(out.contains("PUTENV=1|hello|0\nKEYS=1|32\n"), out);
        // a property set in tafj.properties, and the default for one that is not
        assertTrue(out.contains("PROPERTY=org.h2.Driver|none\n"), out);
        // 25 Dec 2026 is 2569 in the Buddhist era; an impossible date does not convert
        assertTrue(out.contains("LOCALE=25/12/2569\nGREGORIAN=21544||\n"), out);
        assertTrue(out.contains("FORMATTER=1|ENQ ACCOUNT|<response to=\"ENQ ACCOUNT\">BALANCE 10</response>\nNO.FORMATTER=0\n"), out);
    }

    @Test
    void sharedCacheUnnamedQueueTransactionAndPreWarmUp() throws Exception {
        String out = trun("-Dtemn.tafj.runtime.use.external.caching=true", "CACHE.QUEUE");
        assertTrue(out.contains("PUT=1|1\nGET=V1|1\n"), out);
        // a second delete of the same key finds nothing
        assertTrue(out.contains("DELETE=1|0|0|K2\nCLEAR=1||\n"), out);
        assertTrue(out.contains("QUEUE=1|REC1|1|REC1|1\n"), out);
        assertTrue(out.contains("TRANS=0\nIN.TRANS=1\nAFTER=0\n"), out);
        // the four programs this test compiled
        assertTrue(out.contains("WARM=4|1\n"), out);
    }

    @Test
    void jmsPostThenGetThroughTheBroker() throws Exception {
        String out = trun("JMS.POST.GET");
        // (the broker client's log lines may come between them)
        for (String line : new String[] { "SESSION=1\n", "POST=1\n", "GET=hello broker\n", "EMPTY=|\n" }) {
            assertTrue(out.contains(line), out);
        }
    }

    @Test
    void callExtApiSendsTheApiCallAndReturnsTheReply() throws Exception {
        // the external component: answers each call on the reply queue with the call it got
        Connection c = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
        try {
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer replies = s.createProducer(s.createQueue("EXT.API.REPLY"));
            s.createConsumer(s.createQueue("EXT.API")).setMessageListener(m -> {
                try {
                    TextMessage reply = s.createTextMessage(m.getJMSType() + " " + m.getStringProperty(ConstantsjFunctions.MSG_PROP_API_NAME)
                            + "." + m.getStringProperty(ConstantsjFunctions.MSG_PROP_API_METHOD) + "(" + ((TextMessage) m).getText().replace(jFunctions.VM, ',')
                            + ") " + m.getStringProperty(ConstantsjFunctions.MSG_PROP_ARG_TYPE_NAMES).replace(jFunctions.VM, ',') + " "
                            + m.getStringProperty(ConstantsjFunctions.MSG_PROP_API_RUNTIME_PROP_TYPE_NAME) + " "
                            + m.getStringProperty(ConstantsjFunctions.MSG_PROP_API_USER_CONTEXT_TYPE_NAME) + " "
                            + m.getStringProperty(ConstantsjFunctions.MSG_PROP_T24_PRINCIPAL) + ":"
                            + m.getStringProperty(ConstantsjFunctions.MSG_PROP_T24_PRINCIPAL_TYPE_NAME));
                    reply.setJMSCorrelationID(m.getJMSCorrelationID());
                    reply.setJMSType("java.math.BigDecimal");
                    replies.send(reply);
                } catch (JMSException e) {
                    throw new IllegalStateException(e);
                }
            });
            c.start();
            String out = trun("-Djava.naming.factory.initial=org.apache.activemq.jndi.ActiveMQInitialContextFactory",
                    "-Djava.naming.provider.url=tcp://127.0.0.1:" + port, "EXT.API");
            assertTrue(out.contains("REPLY=EXTERNAL_COMPONENT_CALL com.example.Rates.getRate(EUR,USD) java.lang.String,java.lang.String "
                    + "com.example.RateProperties com.example.UserContext INPUTTER:java.lang.String|java.math.BigDecimal\n"), out);
            // without a reply queue the call is only sent
            assertTrue(out.contains("NO.QUEUE=0\n"), out);
        } finally {
            c.close();
        }
    }

    @Test
    void apiRecordsCreatorRunsPastPutenv() throws Exception {
        String[] r = ProjectJvm.run(home, "com.fendenor.tafj.tools.APIRecordsCreator", "TAFJ.TEST.RECORD", "-logical");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("1 : FIELD1\n2 : FIELD2( phy : 4)\n3 : XX.LOCAL.REF\n4 : FIELD4\n5 : RECORD.STATUS--audit\n"), r[1]);
    }
}

package com.fendenor.tafj.runtime.functions;

import com.fendenor.tafj.ProjectJvm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The second part of the BASIC functions as a user meets them: BASIC programs
 * (src/test/resources/functions2) compiled by tcompile and run by trun on a copy of the shipped
 * home; JMSPOST / JMSGET go through an embedded ActiveMQ broker started here.
 */
class jFunctionsPart2Test {

    private static final Path SOURCES = Paths.get("src/test/resources/functions2");

    @TempDir
    static Path home;

    static BrokerService broker;

    @BeforeAll
    static void compileAndStartBroker() throws Exception {
        int port;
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
        for (String name : new String[] { "XML.CRYPT.ENV.b", "CACHE.QUEUE.b", "JMS.POST.GET.b" }) {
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
    void xmlEncryptionEnvironmentUniqueKeysAndLocaleDates() throws Exception {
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
        // 25 Dec 2026 is 2569 in the Buddhist era; an impossible date does not convert
        assertTrue(out.contains("LOCALE=25/12/2569\nGREGORIAN=21544||\n"), out);
    }

    @Test
    void sharedCacheAndUnnamedQueue() throws Exception {
        String out = trun("-Dtemn.tafj.runtime.use.external.caching=true", "CACHE.QUEUE");
        assertTrue(out.contains("PUT=1|1\nGET=V1|1\n"), out);
        // a second delete of the same key finds nothing
        assertTrue(out.contains("DELETE=1|0|0|K2\nCLEAR=1||\n"), out);
        assertTrue(out.contains("QUEUE=1|REC1|1|REC1|1\n"), out);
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
    void apiRecordsCreatorRunsPastPutenv() throws Exception {
        String[] r = ProjectJvm.run(home, "com.fendenor.tafj.tools.APIRecordsCreator", "TAFJ.TEST.RECORD", "-logical");
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("1 : FIELD1\n2 : FIELD2( phy : 4)\n3 : XX.LOCAL.REF\n4 : FIELD4\n5 : RECORD.STATUS--audit\n"), r[1]);
    }
}

package com.fendenor.tafj.ee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import javax.ejb.embeddable.EJBContainer;
import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.fendenor.tafj.ProjectJvm;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.sb.APIProcessingBeanLocal;
import com.fendenor.tafj.sb.OFSCallObject;
import com.fendenor.tafj.sb.OFSProcessingBeanLocal;
import com.fendenor.tafj.sb.TRunCallObject;
import com.fendenor.tafj.sb.TRunProcessingBeanLocal;
import com.fendenor.tafj.services.TAFJServices;
import com.sun.net.httpserver.HttpServer;

/**
 * The server beans in the embedded container of EmbeddedContainerExample (module TAFJJEE_EJB and
 * an ActiveMQ broker), started once, on a home whose programs are compiled from
 * src/test/resources/ee with tcompile; served to other JVMs over ejbd and the SOAP services' stand-in.
 */
class ServerBeansTest {

    /** Kept: the H2 server thread of the home's database may still write into it after the test. */
    @TempDir(cleanup = CleanupMode.NEVER)
    static Path home;

    static EJBContainer container;
    static Context ctx;
    /** The beans served to other JVMs: ejbd (openejb-client) and the SOAP services' stand-in. */
    static String ejbdPort;
    static HttpServer soap;
    static InputStream stdin = System.in;

    @BeforeAll
    static void start() throws Exception {
        ProjectJvm.shippedConf(home);
        // in a server the compiled programs come from the application's class path: here the test
        // classes folder
        Path classes = Path.of(ServerBeansTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        String[] compiled = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-Dtemn.tafj.directory.classes=" + classes, "-mavenbuild",
                Path.of("src/test/resources/ee").toAbsolutePath().toString());
        assertEquals("0", compiled[0], compiled[1]);
        System.setProperty("tafj.home", home.toString());
        TAFJSystem.getInstance().reset(true);
        // a session's console input is System.in, closed when the session ends: keep the test
        // runner's own input out of reach
        System.setIn(new ByteArrayInputStream(new byte[0]));
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ejbdPort = String.valueOf(free.getLocalPort());
        }
        System.setProperty("ejbd.port", ejbdPort);
        container = EJBContainer.createEJBContainer(EmbeddedContainerExample.settings());
        System.clearProperty("ejbd.port");
        ctx = container.getContext();
        soap = TAFJServices.start(0, ctx);
    }

    @AfterAll
    static void stop() {
        if (soap != null) {
            soap.stop(0);
        }
        if (container != null) {
            container.close();
        }
        System.setIn(stdin);
    }

    static <T> T bean(String name, Class<T> view) throws Exception {
        return view.cast(ctx.lookup("java:global/TAFJJEE_EJB/" + name + "!" + view.getName()));
    }

    @Test
    void trunRunsACompiledProgramWithDataInputAndReturnsItsOutputLines() throws Exception {
        TRunCallObject call = new TRunCallObject();
        call.setCommand("SB.GREET");
        call.setInputParameters(Arrays.asList("ANN", "21"));
        call.setOutputParameters(new ArrayList<>());
        call = bean("TRunProcessingBean", TRunProcessingBeanLocal.class).trun(call);
        assertEquals(0, call.getResponse(), call.getOutputParameters().toString());
        String out = String.join("\n", call.getOutputParameters());
        assertTrue(out.contains("HELLO ANN") && out.contains("42"), out);
    }

    @Test
    void callAtAndApiBeansCallACompiledSubroutineAndReturnItsChangedArguments() throws Exception {
        OFSCallObject call = new OFSCallObject();
        call.setRoutineName("SB.ADD");
        call.setInParameters(new String[] { "2", "3", "" });
        call = bean("CallAtProcessingBean", OFSProcessingBeanLocal.class).processRequest(call);
        // the arguments, then the call's result and the error-handling value
        assertEquals(Arrays.asList("2+3", "3", "5", "", "0"), Arrays.asList(call.getOutParameters()));

        jVar[] args = { jVarFactory.get("4"), jVarFactory.get("5"), jVarFactory.get() };
        String result = bean("ApiProcessingBean", APIProcessingBeanLocal.class).callAPI("SB.ADD", args);
        assertEquals("T24 MANAGED TX", result);
        assertEquals("4+5", args[0].toString());
        assertEquals("9", args[2].toString());
    }

    @Test
    void aMalformedCallAtRequestReturnsTheBeansError() throws Exception {
        String request = "SB.ADD" + ConstantsBasic.sFM + "-1" + ConstantsBasic.sGS + "2";
        String response = bean("CallAtProcessingBean", OFSProcessingBeanLocal.class).processRequest(request);
        assertEquals("CALL_AT Request badly formated: invalid parameter count -1", response);
    }

    @Test
    void anOfsRequestReachesTheOfsRoutineAndReturnsItsResponse() throws Exception {
        OFSProcessingBeanLocal ofs = bean("OFSProcessingBean", OFSProcessingBeanLocal.class);
        String response = ofs.processRequest("CUSTOMER,/I/PROCESS,INPUTT/123456,100001,NAME.1=SMITH,STREET:2=MAIN ST");
        assertTrue(response.matches("100001/GCS\\.\\d+/1,NAME\\.1:1:1=SMITH,STREET:2:1=MAIN ST"), response);
        // refused by the routine: its error comes back (and the transaction is rolled back)
        response = ofs.processRequest("CUSTOMER,/I/PROCESS,/123456,100002,NAME.1=JONES");
        assertTrue(response.matches("100002/GCS\\.\\d+/-1/NO,SECURITY VIOLATION \\(NO USER\\)"), response);
        // an empty request does not reach the routine
        assertEquals("ERROR: ofs request is null or empty", ofs.processRequest(""));
    }

    @Test
    void aTextMessageOnThePhantomQueueRunsItsCommandLine() throws Exception {
        // the program writes a line to the file its command line names
        Path out = home.resolve("phantom.out");
        try (Connection c = broker()) {
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            s.createProducer(s.createQueue("t24EXECQueue")).send(s.createTextMessage("SB.PHANTOM " + out));
            long end = System.currentTimeMillis() + 30000;
            while (!Files.exists(out) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
        }
        assertTrue(Files.exists(out), "the phantom program did not run");
        assertEquals("PHANTOM RAN", Files.readAllLines(out).get(0));
    }

    @Test
    void aMessageToTransactedMdbGetsItsReplyOnTheReplyQueue() throws Exception {
        try (Connection c = broker()) {
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            TextMessage request = s.createTextMessage("CUSTOMER,/I/PROCESS,INPUTT/123456,100003,NAME.1=LEE");
            s.createProducer(s.createQueue("t24OFSQueue")).send(request);
            String answer = reply(s);
            assertTrue(answer.matches("100003/GCS\\.\\d+/1,NAME\\.1:1:1=LEE"), answer);

            // an OFSML request (FORMAT property): decoded before the routine, the answer encoded
            request = s.createTextMessage("<ofsml><ofsRequest>CUSTOMER,/I/PROCESS,INPUTT/123456,100004,NAME.1=KIM</ofsRequest></ofsml>");
            request.setStringProperty("FORMAT", "OFSML");
            s.createProducer(s.createQueue("t24OFSQueue")).send(request);
            answer = reply(s);
            assertTrue(answer.matches("<ofsml><ofsResponse>100004/GCS\\.\\d+/1,NAME\\.1:1:1=KIM</ofsResponse></ofsml>"), answer);
        }
    }

    static final String OFS = "CUSTOMER,/I/PROCESS,INPUTT/123456,200001,NAME.1=DOE";

    /** The answers of the client kinds in another JVM: an OFS request, a subroutine changing its arguments, a missing one. */
    static String remoteClients(String... args) throws Exception {
        String[] run = ProjectJvm.run(home, EjbAxisClientsExample.class.getName(), args);
        assertEquals("0", run[0], run[1]);
        return "\n" + run[1];
    }

    static void assertAnswers(String out, String kind, String swapped) {
        assertTrue(out.matches("(?s).*\\n" + kind + " processOFS: 200001/GCS\\.\\d+/1,NAME\\.1:1:1=DOE\\n.*"), kind + ": " + out);
        assertTrue(out.contains("\n" + kind + " callAt RC.SWAP: " + swapped + "\n"), kind + ": " + out);
        assertTrue(out.contains("\n" + kind + " callAt RC.NOPE: [Missing subroutine : RC.NOPE]\n"), kind + ": " + out);
    }

    @Test
    void eachEjbClientKindReachesTheBeansFromAnotherJvm() throws Exception {
        String out = remoteClients("ejb", "127.0.0.1", ejbdPort, OFS, "RC.ASK:PARIS,2", "RC.SWAP:AB,CD,XYZ", "RC.NOPE:1");
        for (String kind : new String[] { "Custom", "JBOSS", "JBOSS6EAP", "JBOSS7EAP", "WEBLOGIC", "WEBSPHERE" }) {
            // jee: the changed arguments, the call's result and the error-handling value; trun: the program's output
            assertAnswers(out, "jee " + kind, "[CD, AB, CD-AB/3, , 0]");
            assertTrue(out.contains("\njee " + kind + " trun RC.ASK: 0 [1 PARIS, 2 PARIS]\n"), kind + ": " + out);
        }
        for (String kind : new String[] { "Custom", "JBOSS", "JBOSS7", "WEBLOGIC", "WEBSPHERE" }) {
            assertAnswers(out, "j2ee " + kind, "[CD, AB, CD-AB/3]");
        }
    }

    @Test
    void theAxisClientReachesTheBeansThroughTheSoapServices() throws Exception {
        String out = remoteClients("axis", "127.0.0.1", String.valueOf(soap.getAddress().getPort()), OFS, "RC.SWAP:AB,CD,XYZ", "RC.NOPE:1");
        assertAnswers(out, "j2ee Axis", "[CD, AB, CD-AB/3]");
        // called without parameters, a routine that fails answers its error as one response
        assertEquals(Arrays.asList("Missing subroutine : RC.NOPE"), Arrays.asList(com.fendenor.tafj.j2ee.client.impl.TAFJJEEClientFactory
                .getWebServiceClient("127.0.0.1", String.valueOf(soap.getAddress().getPort())).callAt("RC.NOPE", new String[0])));
    }

    static String reply(Session s) throws Exception {
        try (MessageConsumer replies = s.createConsumer(s.createQueue("t24OFSReplyQueue"))) {
            Message reply = replies.receive(30000);
            assertNotNull(reply, "no reply");
            return ((TextMessage) reply).getText();
        }
    }

    static Connection broker() throws Exception {
        Connection c = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
        c.start();
        return c;
    }

}

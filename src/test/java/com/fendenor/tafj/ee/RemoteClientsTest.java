/*
 * Starts RemoteClientsExample in a separate server JVM on a temporary home and calls it from this
 * JVM through a WebSocket runtime, a REST client and the byte-message form of an API call. The
 * once-per-class setup compiles the test programs, launches the server with its output redirected
 * to a file, and polls that file until both listening ports appear. The tests read those ports
 * from the static fields that setup fills. The teardown destroys the server and waits for it to
 * exit.
 */
package com.fendenor.tafj.ee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import com.fendenor.api.exceptions.T24CoreException;
import com.fendenor.tafj.ProjectJvm;
import com.fendenor.tafj.api.client.TAFJRuntime;
import com.fendenor.tafj.api.client.impl.T24Context;
import com.fendenor.tafj.api.client.impl.TAFJRuntimeFactory;
import com.fendenor.tafj.api.client.impl.jVarMinimum;
import com.fendenor.tafj.jee.client.TAFJJEEClient;
import com.fendenor.tafj.jee.client.TAFJJEEClientFactory;
import com.fendenor.tafj.sb.APICallObject;
import com.fendenor.tafj.sb.TRunCallObject;

/**
 * The remote clients against the server beans: RemoteClientsExample serves the beans and the
 * stand-ins of their WebSocket and REST ends in a JVM of its own, on a home whose programs are
 * compiled from src/test/resources/ee; this JVM is the client.
 */
class RemoteClientsTest {

    /** Kept: the H2 server thread of the home's database may still write into it after the test. */
    @TempDir(cleanup = CleanupMode.NEVER)
    static Path home;

    /**
     * Null if setup failed before the process started, which is why stop checks it.
     */
    static Process server;
    static int wsPort;
    /**
     * Kept as text because the REST client factory takes the port as a String.
     */
    static String restPort;

    @BeforeAll
    static void start() throws Exception {
        ProjectJvm.shippedConf(home);
        String[] compiled = ProjectJvm.run(home, "com.fendenor.tafj.compiler.tcompile", "-mavenbuild", Path.of("src/test/resources/ee").toAbsolutePath().toString());
        // compiled[0] is the exit code as text, and compiled[1] is the tool's output, shown when
        // the build fails.
        assertEquals("0", compiled[0], compiled[1]);
        Path out = home.resolve("server.out");
        // The server uses the same java binary, JVM options from a file resolved against the
        // working directory, and this class path plus the home's data/classes, so it loads the
        // compiled programs; it signs in with the user and password the tests use.
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "@" + Path.of("home/conf/cache/ignite-jvm.options").toAbsolutePath(),
                "-cp", System.getProperty("java.class.path") + File.pathSeparator + home.resolve("data/classes"), "-Dtafj.home=" + home,
                RemoteClientsExample.class.getName(), "tafj", "secret").redirectErrorStream(true).redirectOutput(out.toFile()).start();
        // (?s) lets .* cross line ends, so the two addresses may be printed on different lines;
        // group 1 is the WebSocket port and group 2 the REST port.
        Pattern ports = Pattern.compile("(?s).*WebSocket: ws://127.0.0.1:(\\d+)/.*REST: http://127.0.0.1:(\\d+)/.*");
        // Rereads the whole output every 200 ms for up to 180 s, and stops early if the server
        // process dies.
        for (long end = System.currentTimeMillis() + 180000; server.isAlive() && System.currentTimeMillis() < end; Thread.sleep(200)) {
            Matcher m = ports.matcher(Files.readString(out));
            if (m.matches()) {
                wsPort = Integer.parseInt(m.group(1));
                restPort = m.group(2);
                return;
            }
        }
        // Reached on timeout or when the server exits, with its output included for diagnosis.
        throw new AssertionError("the servers did not start: " + Files.readString(out));
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) {
            server.destroy();
            // Waiting means the server has exited before the test run goes on.
            server.waitFor();
        }
    }

    @Test
    void theWebSocketRuntimeCallsASubroutineAndGetsItsChangedArguments() {
        T24Context context = new T24Context("127.0.0.1", wsPort);
        context.setUser("tafj");
        context.setPassword("secret");
        TAFJRuntime runtime = TAFJRuntimeFactory.getTAFJRuntime(context);
        jVarMinimum a = new jVarMinimum("2");
        jVarMinimum result = new jVarMinimum("");
        // Arguments pass by reference: SB.ADD rewrites the first to "2+3" and puts the sum 5 in
        // the third.
        runtime.invokeJBC("SB.ADD", a, new jVarMinimum("3"), result);
        assertEquals("2+3", a.toString());
        assertEquals("5", result.toString());
        T24CoreException missing = assertThrows(T24CoreException.class, () -> runtime.invokeJBC("NO.SUCH.ROUTINE", new jVarMinimum("1")));
        assertEquals("Missing subroutine : NO.SUCH.ROUTINE", missing.getShortMessage());
    }

    @Test
    void theJaxRsClientReachesTheOfsCallAtAndTrunBeans() {
        TAFJJEEClient client = TAFJJEEClientFactory.getWebServiceClient("127.0.0.1", restPort);
        client.setUser("tafj");
        client.setPassword("secret");
        String response = client.processOFS("CUSTOMER,/I/PROCESS,INPUTT/123456,100001,NAME.1=SMITH");
        assertTrue(response.matches("100001/GCS\\.\\d+/1,NAME\\.1:1:1=SMITH"), response);
        // the arguments, then the call's result and the error-handling value
        assertEquals(Arrays.asList("4+5", "5", "9", "", "0"), Arrays.asList(client.callAt("SB.ADD", new String[] { "4", "5", "" })));
        // For a missing routine the only element returned is the error text, with no arguments or
        // result.
        assertEquals(Arrays.asList("Missing subroutine : NO.SUCH.ROUTINE"), Arrays.asList(client.callAt("NO.SUCH.ROUTINE", new String[] { "1" })));

        TRunCallObject call = new TRunCallObject();
        call.setCommand("SB.GREET");
        call.setInputParameters(Arrays.asList("ANN", "21"));
        call.setOutputParameters(new ArrayList<>());
        call = client.trun(call);
        // A response of 0 means the program ran; its output lines serve as the failure message.
        assertEquals(0, call.getResponse(), call.getOutputParameters().toString());
        assertEquals(Arrays.asList("HELLO ANN", "42"), call.getOutputParameters());
    }

    @Test
    void aByteMessageIsReadOnlyWithTheRuntimesOwnAndTheBasicJavaTypes() {
        APICallObject call = new APICallObject();
        call.setRoutineName("SB.ADD");
        call.setInParameters(new Object[] { new jVarMinimum("2"), "3", 4 });
        // jVarMinimum, String and Integer survive the round trip and print as 2, 3 and 4.
        assertEquals("[2, 3, 4]", Arrays.toString(APICallObject.fromByteMessage(call.asByteMessage()).getInParameters()));
        call.setInParameters(new Object[] { new ArrayList<>(Arrays.asList("2")) });
        // An ArrayList is not among the accepted types, so decoding yields null instead of a call.
        assertNull(APICallObject.fromByteMessage(call.asByteMessage()));
    }
}

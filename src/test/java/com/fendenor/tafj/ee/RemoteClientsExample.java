package com.fendenor.tafj.ee;

import javax.ejb.embeddable.EJBContainer;

import org.glassfish.grizzly.http.server.HttpServer;

import com.fendenor.tafj.ee.rest.TAFJRestServices;
import com.fendenor.tafj.ee.websocket.WsT24APIEndpoint;

/**
 * Serves the server beans to the remote clients: the embedded container of
 * EmbeddedContainerExample and beside it, on 127.0.0.1, the stand-ins of the WebSocket endpoint
 * (for TAFJRemoteRuntime) and of the REST resources (for JAXRSClient), both taking the basic
 * authentication of USER and PASSWORD. Run: java -cp ... com.fendenor.tafj.ee.RemoteClientsExample
 * USER PASSWORD [WS_PORT [REST_PORT]] (0 or none: a free port); it prints both addresses and serves
 * until stopped.
 */
public class RemoteClientsExample {

    public static void main(String[] args) throws Exception {
        EJBContainer container = EJBContainer.createEJBContainer(EmbeddedContainerExample.settings());
        // args[0] and args[1] are the user and password both servers demand. Port 0 asks for a
        // free port, read back below.
        HttpServer ws = WsT24APIEndpoint.start("127.0.0.1", args.length > 2 ? Integer.parseInt(args[2]) : 0, container.getContext(), args[0], args[1]);
        HttpServer rest = TAFJRestServices.start("127.0.0.1", args.length > 3 ? Integer.parseInt(args[3]) : 0, container.getContext(), args[0], args[1]);
        // main never returns, so this hook is what closes both servers and the container when the
        // JVM is stopped.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            rest.shutdownNow();
            ws.shutdownNow();
            container.close();
        }));
        // The printed port is the bound one even when 0 was asked. RemoteClientsTest reads both
        // lines to find the ports.
        System.out.println("WebSocket: ws://127.0.0.1:" + ws.getListener("grizzly").getPort() + "/TAFJWebSocket/wsT24API/endpoint");
        System.out.println("REST: http://127.0.0.1:" + rest.getListener("grizzly").getPort() + "/TAFJRestServices/resources");
        Thread.currentThread().join();
    }
}

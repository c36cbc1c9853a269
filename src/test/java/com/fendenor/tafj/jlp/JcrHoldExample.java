package com.fendenor.tafj.jlp;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.core.TransientRepository;
import org.apache.jackrabbit.rmi.remote.RemoteRepository;
import org.apache.jackrabbit.rmi.server.ServerAdapterFactory;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves a Jackrabbit repository on loopback the way the JackRabbit print-hold plug-in reaches it
 * (the repository exported by RMI, its stub at http://127.0.0.1:PORT/rmi), then reads back what was
 * held in it. Run: java -cp ... com.fendenor.tafj.jlp.JcrHoldExample FOLDER [PORT]; it prints the
 * settings for tafj.properties and, after Enter, every held report.
 */
public class JcrHoldExample implements AutoCloseable {

	private final TransientRepository repository;
	private final RemoteRepository remote;
	private final HttpServer http;
	private final Session session;

	public JcrHoldExample(File folder, int port) throws Exception {
		quietLibraries();
		// RMI stubs carry this host name, so it is set before the repository is exported below.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		// the repository's Derby database keeps its log with it, not in the working folder
		folder.mkdirs();
		// Read when Derby starts, so it must be set before the repository opens.
		System.setProperty("derby.stream.error.file", new File(folder, "derby.log").getPath());
		repository = new TransientRepository(folder);
		// this session keeps the repository open while the plug-in logs in and out
		session = repository.login(new SimpleCredentials("admin", "admin".toCharArray()));
		remote = new ServerAdapterFactory().getRemoteRepository(repository);
		// The stub, not the remote object, is served: the plug-in deserializes it and calls back
		// over RMI.
		Object stub = RemoteObject.toStub(remote);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/rmi", exchange -> {
			// Length 0 sends the body chunked, as the serialized size is not known beforehand.
			exchange.sendResponseHeaders(200, 0);
			try (ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody())) {
				out.writeObject(stub);
			}
		});
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The text of every node directly under the root named NAME, in order ("" for none). */
	public String read(String name) throws Exception {
		// refresh(false) drops pending changes and shows what the plug-in's sessions saved since.
		session.refresh(false);
		StringBuilder text = new StringBuilder();
		NodeIterator nodes = session.getRootNode().getNodes(name);
		while (nodes.hasNext()) {
			Node node = nodes.nextNode();
			// A node without RECID adds nothing to the text.
			if (node.hasProperty("RECID")) {
				text.append(node.getProperty("RECID").getString());
			}
		}
		return text.toString();
	}

	/** The names of the nodes under the root. */
	public List<String> names() throws Exception {
		session.refresh(false);
		List<String> names = new ArrayList<>();
		NodeIterator nodes = session.getRootNode().getNodes();
		while (nodes.hasNext()) {
			String name = nodes.nextNode().getName();
			// Names with ':' are namespaced nodes such as jcr:system; same-name siblings are
			// listed once.
			if (!names.contains(name) && !name.contains(":")) {
				names.add(name);
			}
		}
		return names;
	}

	@Override
	public void close() throws Exception {
		// Stop handing out the stub first, then unexport, then log out the last session and shut
		// down.
		http.stop(0);
		UnicastRemoteObject.unexportObject(remote, true);
		session.logout();
		repository.shutdown();
	}

	public static void main(String[] args) throws Exception {
		// The port is optional; 0 picks a free one.
		try (JcrHoldExample server = new JcrHoldExample(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0)) {
			System.out.println("temn.tafj.spooler.iohandler.0 = FILEHANDLER_JACKRABBIT");
			System.out.println("temn.tafj.spooler.iohandler.host = 127.0.0.1");
			System.out.println("temn.tafj.spooler.iohandler.port = " + server.getPort());
			System.out.println("temn.tafj.spooler.iohandler.user = admin");
			System.out.println("temn.tafj.spooler.iohandler.password = admin");
			System.out.println("Press Enter to read the held reports back");
			System.in.read();
			for (String name : server.names()) {
				System.out.println("--- " + name);
				System.out.print(server.read(name));
			}
		}
	}

	/** The libraries' own debug logging (logback's default level) stays out of the output. */
	static void quietLibraries() {
		org.slf4j.Logger apache = org.slf4j.LoggerFactory.getLogger("org.apache");
		if (apache instanceof ch.qos.logback.classic.Logger) {
			((ch.qos.logback.classic.Logger) apache).setLevel(ch.qos.logback.classic.Level.WARN);
		}
	}
}

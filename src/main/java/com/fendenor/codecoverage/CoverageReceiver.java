package com.fendenor.codecoverage;

import com.fendenor.codecoverage.data.CoverageDataFileHandler;
import com.fendenor.codecoverage.data.SubroutineList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Code coverage receiver: each coverage instance listens on its own port for the runtime's
 * coverage frames (com.fendenor.tafj.runtime.CodeCoverage: an int greeting and a UTF name are sent
 * on connect, then each frame is an int length followed by lines
 * "name[/package] TAB nbLines TAB l1,l2,...,") and, when stopped, writes what it received to
 * &lt;coverageHome&gt;/data/&lt;instance&gt;/coverage.ser.
 * <p>
 * Commands (invokeReflexion): "start" (the receiver), "create instance port [start]",
 * "start instance port", "stop instance", "shutdown" (stops every instance). The receiver runs in
 * the calling JVM, so the port and VM options of a separately launched receiver process are not
 * used.
 */
public class CoverageReceiver {

	private static final Map<String, Instance> INSTANCES = new ConcurrentHashMap<>();

	private CoverageReceiver() {
	}

	public static void invokeReflexion(String[] args, String coverageHome, int receiverPort, String vmOptions)
			throws IOException {
		String command = args[0];
		if (args.length == 1) {
			if ("start".equals(command)) {
				new File(coverageHome, "data").mkdirs();
			} else if ("shutdown".equals(command)) {
				for (String name : INSTANCES.keySet())
					stop(name);
			}
			return;
		}
		String name = args[1];
		if ("create".equals(command)) {
			INSTANCES.computeIfAbsent(name, n -> new Instance(new File(coverageHome, "data/" + n + "/coverage.ser")));
			if (args.length > 3 && "start".equals(args[3]))
				INSTANCES.get(name).start(Integer.parseInt(args[2]));
		} else if ("start".equals(command)) {
			INSTANCES.computeIfAbsent(name, n -> new Instance(new File(coverageHome, "data/" + n + "/coverage.ser")))
					.start(Integer.parseInt(args[2]));
		} else if ("stop".equals(command)) {
			stop(name);
		}
	}

	private static void stop(String name) throws IOException {
		Instance instance = INSTANCES.remove(name);
		if (instance != null)
			instance.stop();
	}

	private static class Instance {
		final File dataFile;
		final SubroutineList data = new SubroutineList();
		final List<Socket> clients = new CopyOnWriteArrayList<>();
		final List<Thread> readers = new CopyOnWriteArrayList<>();
		ServerSocket server;

		Instance(File dataFile) {
			this.dataFile = dataFile;
		}

		synchronized void start(int port) throws IOException {
			if (server != null)
				return;
			server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			Thread acceptor = new Thread(() -> {
				try {
					while (true) {
						Socket client = server.accept();
						clients.add(client);
						Thread reader = new Thread(() -> read(client), "CoverageReceiver reader");
						reader.setDaemon(true);
						readers.add(reader);
						reader.start();
					}
				} catch (IOException closed) {
					// server socket closed by stop()
				}
			}, "CoverageReceiver " + dataFile.getParentFile().getName());
			acceptor.setDaemon(true);
			acceptor.start();
		}

		void read(Socket client) {
			try (DataInputStream in = new DataInputStream(client.getInputStream());
					DataOutputStream out = new DataOutputStream(client.getOutputStream())) {
				out.writeInt(0);
				out.writeUTF(dataFile.getParentFile().getName());
				out.flush();
				while (true) {
					int length = in.readInt();
					if (length > 0) {
						// the runtime sends the text in the default encoding, its length in characters
						for (String line : new String(in.readNBytes(length)).split("\n")) {
							if (!line.isEmpty())
								data.add(line);
						}
					}
				}
			} catch (IOException endOfStream) {
				// client gone or instance stopped
			}
		}

		synchronized void stop() throws IOException {
			if (server != null)
				server.close();
			// closing the clients ends the readers' blocked reads, so they end before the data is saved
			for (Socket client : clients)
				client.close();
			for (Thread reader : readers) {
				try {
					reader.join(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			CoverageDataFileHandler.saveCoverageData(data, dataFile);
		}
	}
}

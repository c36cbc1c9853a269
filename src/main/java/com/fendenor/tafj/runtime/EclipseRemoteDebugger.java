/*
 * Command-line bridge that relays debugger traffic between a local Eclipse connection and a remote
 * runtime connection. main parses the options; start then connects to Eclipse on the local port
 * and either waits for the remote side on a server socket (listen mode) or connects out to it.
 * pipeClient wires the two connections together in both directions: plain messages are forwarded,
 * questions are asked on the other side and their answers sent back, and drops end the peer. In
 * listen mode the Eclipse link survives a remote drop so that it can be re-piped to the next
 * remote connection.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.tafj.io.DuplexAnswer;
import com.fendenor.tafj.io.DuplexClient;
import com.fendenor.tafj.io.DuplexConnection;
import com.fendenor.tafj.io.DuplexMessage;
import com.fendenor.tafj.io.DuplexQuestion;
import com.fendenor.tafj.io.DuplexServer;
import com.fendenor.tafj.io.IConnectionListener;
import com.fendenor.tafj.io.IMessageListener;
import com.fendenor.tafj.io.IQuestionListener;

import java.io.IOException;

public class EclipseRemoteDebugger {
	private final int remotePort;
	private final int localPort;
	private final String remoteHost;
	private final int timeout;
	private final boolean redirectOutput;
	private final boolean listenMode;

	public static void main(String[] args) {
		System.out.println("JBC Remote Debugger V1.0");
		String remoteHost = null;
		int remotePort = 0;
		int localPort = 0;
		int timeout = 0;
		boolean redirectOutput = false;
		boolean listenMode = false;
		try {
			// Options that take a value consume the next argument; unknown arguments are ignored.
			for (int i = 0; i < args.length; i++)
				if ("-remote".equals(args[i])){
					i++;
					int idx = args[i].indexOf(':');
					// -remote takes host:port, or a bare port such as 5000, which means localhost.
					if (idx>0){
						remoteHost = args[i].substring(0, idx);
						remotePort = Integer.parseInt(args[i].substring(idx+1));
					} else {
						remoteHost = "localhost";
						remotePort = Integer.parseInt(args[i]);
					}
				} else if ("-local".equals(args[i])){
					i++;
					localPort = Integer.parseInt(args[i]);
				} else if ("-timeout".equals(args[i])) {
					i++;
					timeout = Integer.parseInt(args[i]);
				} else if ("-redirectOutput".equals(args[i])) {
					redirectOutput = true;
				} else if ("-listenMode".equals(args[i])) {
					listenMode = true;
				}
			
			System.out.println("Remote location : " + remoteHost + ":" + remotePort);
			System.out.println("Local Port : " + localPort);
			
			EclipseRemoteDebugger main = new EclipseRemoteDebugger(remoteHost, remotePort, localPort, timeout, redirectOutput, listenMode);
			main.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private EclipseRemoteDebugger(String remoteHost, int remotePort, int localPort, 
			int timeout, boolean redirectOutput, boolean listenMode) {
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.localPort = localPort;
		this.timeout = timeout;
		this.redirectOutput = redirectOutput;
		this.listenMode = listenMode;
	}
	
	private void start() {
		final DuplexClient localConnection = new DuplexClient(null, localPort);
		
		try {
			System.out.print("Linking to Eclipse ...");
			// Waits up to 120000 ms, or two minutes, for the Eclipse side, whatever -timeout says.
			localConnection.connect(120000);
			System.out.println(" [OK]");
			
			DuplexConnection connection = null;
			if(listenMode){
				connection = new DuplexServer(remotePort);
				// Registered before the first wait, so a later drop of the remote side can restart
				// listening.
				connection.addConnectionListener(new IConnectionListener() {
					public void connectionFailed(DuplexConnection con) {
					}
					public void connectionDropped(DuplexConnection con) {
						try{
							// Detach listeners from the dropped connection
							con.clearAllListeners();
							// Clearing the Eclipse side too stops its old listeners from
							// forwarding to the dropped connection before pipeClient adds new
							// ones.
							localConnection.clearAllListeners();
							
							// Wait for a new remote connection
							DuplexConnection connection = new DuplexServer(remotePort);
							System.out.print("Listening on " + remotePort + " ... (timeout : " + timeout + " seconds)");
							((DuplexServer)connection).waitForConnection(timeout * 1000);
							System.out.println(" [OK]");
							System.out.print("Linking Eclipse ... ");
							pipeClient(localConnection, connection, true);
							// Re-adding this listener to the new connection keeps reconnection
							// working for every later drop.
							connection.addConnectionListener(this);
							System.out.println(" [OK]");
							System.out.println("[READY]");
							
						} catch (Exception e) {
							System.out.println(" [ERROR]");
							e.printStackTrace();
							System.exit(0);
						}
					}
					public void connectionDone(DuplexConnection con) {
					}
				});
				System.out.print("Listening on " + remotePort + " ... (timeout : " + timeout + " seconds)");
				((DuplexServer)connection).waitForConnection(timeout * 1000);
				System.out.println(" [OK]");
				System.out.print("Linking Eclipse ... ");
				pipeClient(localConnection, connection, true);
			} else {
				// The timeout is given in seconds: 30 waits 30000 ms.
				connection = new DuplexClient(remoteHost, remotePort);
				System.out.print("Connecting on " + remoteHost + ":" + remotePort + " ... (timeout : " + timeout + " seconds)");
				((DuplexClient)connection).connect(timeout * 1000);
				System.out.println(" [OK]");
				System.out.print("Linking Eclipse ... ");
				pipeClient(localConnection, connection, false);
			}
			System.out.println(" [OK]");
			System.out.println("[READY]");
		} catch (Exception e) {
			System.out.println(" [ERROR]");
			e.printStackTrace();
			System.exit(0);
		}
	}
	
	/**
	 * listenMode decides whether remote-side failures also end the Eclipse connection; in listen
	 * mode they do not, so the connection stays open for re-piping.
	 */
	private void pipeClient(final DuplexConnection toEclipse, final DuplexConnection toServer, final boolean listenMode) throws Exception {
		toServer.addMessageListener(new IMessageListener() {
			public void onPrint(byte[] buffer) {
				// Remote output is printed only with -redirectOutput.
				if (redirectOutput)
					System.out.println(new String(buffer));
			}
			
			public void onMessage(DuplexMessage msg) {
				try {
					toEclipse.send(msg);
				} catch (IOException e) {
					System.out.println("Failed to send message to eclipse.");
					// A failed forward to Eclipse ends the remote connection, and in connect mode
					// the Eclipse link too.
					toServer.terminate();
					if(listenMode == false)
						toEclipse.terminate();
				}
			}
		});
		
		toServer.addConnectionListener(new IConnectionListener() {
			public void connectionFailed(DuplexConnection con) {
				log("toServer : connectionFailed");
			}
			
			public void connectionDropped(DuplexConnection con) {
				log("toServer : connectionDropped");
				
				if(listenMode == false)
					toEclipse.terminate();
			}
			
			public void connectionDone(DuplexConnection con) {
				log("toServer : connectionDone");
			}
		});
		
		toServer.setQuestionListener(new IQuestionListener() {
			public void onQuestion(DuplexQuestion question) {
				DuplexAnswer answer = null;
				try {
					// A question from the runtime is answered by Eclipse; if the ask fails, the
					// Eclipse side is ended and no answer is sent back.
					answer = toEclipse.ask(question);
				} catch (IOException e) {
					toEclipse.terminate();
				}
				if(answer != null) {
					try {
						question.setAnswer(answer.toString());
					} catch (IOException e) {
						toServer.terminate();
					}
				}
			}
		});
		
		toEclipse.addMessageListener(new IMessageListener() {
			public void onPrint(byte[] buffer) {
				if (redirectOutput)
					System.out.println(new String(buffer));
			}
			
			public void onMessage(DuplexMessage msg) {
				// The exit message is not forwarded as it is: the runtime is asked to disconnect,
				// both links end and the process exits.
				if("-1 exit".equals(msg.toString())) {
					DuplexQuestion dq = new DuplexQuestion("-1 disconnect");
					try {
						toServer.ask(dq);
					} catch (IOException e) {
						e.printStackTrace();
					}
					toServer.terminate();
					toEclipse.terminate();
					System.exit(0);
				} else {
					try {
						toServer.send(msg);
					} catch (IOException e) {
						toServer.terminate();
					}
				}
			}
		});
		
		toEclipse.addConnectionListener(new IConnectionListener() {
			public void connectionFailed(DuplexConnection con) {
				log("toEclipse : connectionFailed");
			}
			
			public void connectionDropped(DuplexConnection con) {
				log("toEclipse : connectionDropped");
				// Losing Eclipse ends the remote connection in either mode.
				toServer.terminate();
			}
			
			public void connectionDone(DuplexConnection con) {
				log("toEclipse : connectionDone");
			}
		});
		
		toEclipse.setQuestionListener(new IQuestionListener() {
			public void onQuestion(DuplexQuestion question) {
				DuplexAnswer answer = null;
				try {
					answer = toServer.ask(question);
				} catch (IOException e) {
					toServer.terminate();
				}
				if(answer != null) {
					try {
						question.setAnswer(answer.toString());
					} catch (IOException e) {
						if(listenMode == false)
							toEclipse.terminate();
					}
				}
			}
		});
	}
	
	private void log(String s) {
	}
}

/*
 * Hands out blocks of unique IDs to clients over TCP, and also acts as a command-line client that
 * sends reset or stop commands to a running server. The listening thread binds the port, loads the
 * next base from a .uniqueid file in the TAFJ home, then starts one UIDConnection thread per
 * accepted socket. All connections share lBase, lRange and the stop flag with the server. A
 * shutdown hook writes lBase back to the same file, so numbering continues after a restart.
 */
package com.fendenor.tafj.uid;

import com.fendenor.tafj.common.TAFJSystem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Master server that will take care of the UID
 * 
 * 
 */
public class UIDServer extends Thread implements UIDConstants {

	static final Logger logger = Logger.getLogger("RUNTIME");
	// Next Range
	private long lBase = 1;

	/**
	 * Size of each handed-out range. It stays -1 until initialize reads tafj.uid.range (default
	 * 100) and clamps it to at least 1.
	 */
	private long lRange = -1;

	private final Object lock = new Object();

	/**
	 * Shared stop flag. A stop command clears it, which ends the accept loop and every
	 * connection's command loop after their current read.
	 */
	boolean _bContinue = true;

	ServerSocket ss = null;

	/**
	 * Start the server
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		TAFJSystem.init(args, "RUNTIME");

		if (args.length > 0) {
			if (args[0].equalsIgnoreCase("reset")) {
				try {
					// The saved base is deleted first, so a server that is not running also
					// restarts from 1. A running server is told to reset its in-memory base.
					new File(TAFJSystem.findHome(), ".uniqueid").delete();
					Socket so = new Socket("localhost", getPortNo());
					DataOutputStream dos = new DataOutputStream(so.getOutputStream());
					// reset command
					dos.writeInt(CMD_RESET);
				} catch (Exception e) {
					System.out.println("Cannot contact the Unique ID server on this machine.");
				}
				System.exit(0);
			} else if (args[0].equalsIgnoreCase("stop")) {
				System.out.println("Stopping UniqueID Server ....");
				try {
					Socket so = new Socket("localhost", getPortNo());
					DataOutputStream dos = new DataOutputStream(so.getOutputStream());
					// stop command
					dos.writeInt(CMD_STOP);
				} catch (Exception e) {
					System.out.println("Cannot contact the Unique ID server on this machine.");
				}
				System.exit(0);
			}
		}
		new UIDServer().start();
	}

	/**
	 * Initialize the master server
	 */
	private void initialize() {
		System.out.println("Initializing UniqueID Server.");

		lRange = TAFJSystem.getInstance().getProperty("tafj.uid.range", 100);
		if (lRange <= 0) {
			lRange = 1;
		}
		try {
			File f = new File(TAFJSystem.findHome(), ".uniqueid");
			DataInputStream dis;
			dis = new DataInputStream(new FileInputStream(f));
			lBase = dis.readLong();
		} catch (Exception e) {
		}
		if (lBase == 0) {
			lBase = 1;
		}
		System.out.println("Next Range : " + lBase + " - " + (lRange + lBase - 1));

		Runtime.getRuntime().addShutdownHook(new ShutdownThread());
	}

	/**
	 * Get the port no from configuration
	 * 
	 * @return
	 */
	synchronized private static int getPortNo() {
		// The setting has the form host:port and only the second token is used, so the default
		// gives port 2119. A value without a colon makes nextToken throw.
		String sUIDServer = TAFJSystem.getInstance().getProperty("tafj.uid.server", "localhost:2119");
		StringTokenizer tok = new StringTokenizer(sUIDServer, ":");
		tok.nextToken();
		return Integer.parseInt(tok.nextToken());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			int nPort = getPortNo();
			// The port is bound before initialize runs, so a second server on the same port fails
			// here and never installs a shutdown hook.
			ss = new ServerSocket(nPort);
			initialize();
			System.out.println("UniqueID Server started.");
			try {
				while (_bContinue) {
					// Each client gets its own thread. A stop command closes ss, which makes
					// accept throw and ends this loop through the catch below.
					UIDConnection connection = new UIDConnection(ss.accept());
					new Thread(connection).start();
				}
			} catch (Exception connException) {
				logger.error("Failed to accept a new connection : " + connException.getMessage());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Class associated to a client connection
	 * 
	 * 
	 */
	class UIDConnection implements Runnable {

		private Socket _connection = null;

		/**
		 * Constructor
		 * 
		 * @param so
		 */
		public UIDConnection(Socket so) {
			_connection = so;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			try {
				DataInputStream dis = new DataInputStream(_connection.getInputStream());
				DataOutputStream dos = new DataOutputStream(_connection.getOutputStream());
				while (_bContinue) {
					// Commands are read one int at a time until a read fails or the stream ends.
					// The IOException then ends the loop and the finally closes the socket.
					int nCommand = dis.readInt();
					switch (nCommand) {
					case CMD_RESET: // reset
						lBase = 1;
						System.out.println("UniqueID Server Reset.");
						break;
					case CMD_GETRANGE: { // next range
						synchronized (lock) {
							// base in the upper 32 bits, range size in the lower ones
							long l = (lBase << 32) | lRange;
							// Example: with lBase 1 and lRange 100 the client gets (1 << 32) | 100
							// = 4294967396, meaning IDs 1 to 100, and lBase becomes 101.
							lBase += lRange;

							// Keeps the base within the positive int range; beyond it the base is
							// set to 0.
							if (lBase > 2147483647L) {
								lBase = 0;
							}
							dos.writeLong(l);
							dos.flush();
							// This break leaves the switch, not only the synchronized block, so a
							// range request does not run into the stop case.
							break;
						}
					}
					case CMD_STOP: // stop
						_connection.shutdownInput();
						_connection.shutdownOutput();
						dos.close();
						dis.close();
						_connection.close();
						_bContinue = false;
						// Closing the listening socket makes accept in UIDServer.run throw, so the
						// server loop exits.
						ss.close();
						System.out.println("UniqueID Server Stopped.");
						break;
					}

				}

			} catch (IOException e) {
			} finally {
				try {
					_connection.close();
				} catch (IOException e) {
				}
			}

		}
	}

	/**
	 * Clean-up routine
	 * 
	 * 
	 */
	private class ShutdownThread extends Thread {

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			// Persist the next range base
			try {
				// Runs at JVM exit and stores the base in the same file that initialize reads.
				File f = new File(TAFJSystem.findHome(), ".uniqueid");
				DataOutputStream dos = null;
				dos = new DataOutputStream(new FileOutputStream(f));
				dos.writeLong(lBase);
				dos.flush();
				dos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

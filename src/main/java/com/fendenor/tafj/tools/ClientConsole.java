/*
 * Relays a console over TCP. It listens on a port, accepts one connection and then closes the
 * server socket. A shared stdin thread forwards typed bytes to the socket, while a per-connection
 * thread prints socket bytes to stdout. Both signal the end through bTerminated, which the main
 * loop polls once a second. With -L it listens again after each connection ends; otherwise the
 * program exits.
 */
package com.fendenor.tafj.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClientConsole extends Thread {
	private final int _nPort;
	boolean bTerminated = false;
	Socket so = null;
	InputStream in = null;
	OutputStream os = null;
	private static boolean bLoopMode = false;

	public static void main(String[] args) {
		// The port comes from the first argument. With no arguments, or a non-numeric first one,
		// parsing throws, the usage lines print, 9993 is kept and the -L scan is skipped.
		int nClientConsolePort = 9993;
		try {
			nClientConsolePort = Integer.parseInt(args[0]);
			for (int iArg = 0; iArg < args.length; iArg++) {
				if (args[iArg].equalsIgnoreCase("-L")) {
					bLoopMode = true;
				}
			}
		} catch (Exception e) {
			System.out.println("Usage : clientConsole [<port>] [-L]"); 
			System.out.println("Default port 9993 used.");
		}
		ClientConsole proxy = new ClientConsole(nClientConsolePort);
		proxy.start();
	}

	private ClientConsole(int nPort) {
		_nPort = nPort;
	}

	@Override
	public void run() {
		try {
			// Single stdin pump shared by all connections; it stops on end of input or a zero byte.
			// Input typed while no connection is open is discarded.
			new Thread() {
				@Override
				public void run() {
					int i;
					try {
						while (true) {
							i = System.in.read();
							if (i <= 0)
								break;
							if (os != null) {
								os.write((char) i);
								os.flush();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					bTerminated = true;
				}
			}.start();
			do {
				bTerminated = false;
				log("Client Console : listening on " + _nPort);
				log("Press Ctrl-C to terminate.");
				ServerSocket se = new ServerSocket(_nPort);
				so = se.accept();
				se.close();
				in = so.getInputStream();
				os = so.getOutputStream();
				log("Client Console : Connection comming.");
				new Thread() {
					@Override
					public void run() {
						int j;
						try {
							while (!bTerminated) {
								j = in.read();
								if (j < 0)
									break;
								System.out.print( (char) j );
							}
						} catch (IOException e) {
						}

						try {
							so.close();
							so = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
						bTerminated = true;
					}
				}.start();

				while (!bTerminated)
					Thread.sleep(1000);
				// Streams are nulled so the stdin thread stops writing to the finished connection.
				in.close();
				os.close();
				in = null;
				os = null;
			} while (bLoopMode);
			System.exit(0);
		} catch (BindException bex) {
			log("[ERROR] : A client console or another program is already using the port "
					+ _nPort);
			log("Please choose another port or use the existing clientconsole.");
		} catch (Exception e) {
			log("IOProxy : abnormal termination");
			e.printStackTrace();
		}
	}
	/**
	 * The hh pattern gives a 12-hour clock with no AM/PM marker.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss"); 
	private void log(String sMessage) {
			System.out.println("[" + dateFormat.format(new Date()) + "] : " + sMessage);
	}

}

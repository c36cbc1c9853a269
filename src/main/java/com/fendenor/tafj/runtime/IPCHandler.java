/*
 * Sends a command line to an agent server over a socket and relays what the server writes back.
 * The command is the arguments joined by spaces and ended with CRLF. Without a listener and
 * without -b, stdin is streamed to the server while a thread echoes the server's output and exits
 * the JVM when the stream ends. With -b or a listener, the server's first four bytes are read as
 * an int thread id.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.listener.IBasicOutputListener;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Helper class sending a command line to an agent server over a socket
 * and relaying its output.
 */

public class IPCHandler {
static final Logger logger = LoggerFactory.getLogger("RUNTIME");
	private IBasicOutputListener _listener;
	/**
	 * Instantiates an IPC handler
	 */
	public IPCHandler() {
		_listener = null;
	}
		
	/**
	 * Instantiates an IPC handler 
	 * @param listener receives each output line
	 */
	public IPCHandler(IBasicOutputListener listener) {
		_listener = listener;
	}

	/**
	 * Handle IPC Connection using command line passed to executable.
	 * @param args command line arguments, "-b" runs in background
	 * @param socket connection to the agent server
	 */
	public void handleIPCConnection(final String []args, final Socket socket) {
		boolean bBackground=false;
		if(args!=null){
			for(int ndx=0; ndx<args.length; ndx++){
				if(args[ndx].equals("-b")){
					bBackground=true;
					break;
				}
			}
		}
	    Thread thread=null;
		try {
			final InputStream input = socket.getInputStream();
			// Fixed from the listener given at the start, so the JVM exits at end of stream only
			// when none was given, even if the listener is dropped later.
			final boolean bExit=(_listener==null);
			if(bBackground==false){
				thread=new Thread(){ 
					public void run(){
					    boolean bLF=false;
						try {
							ByteArrayOutputStream out=new ByteArrayOutputStream();
							while(!bLF){
								int in=input.read();
								if(in!=-1){
									if(_listener!=null){
										// Bytes are buffered up to a newline (10), which is left
										// out of the line passed to the listener.
										if(in==10) {
											out.flush();
											String s=new String(out.toByteArray());
											try{
												_listener.outputReady(s, true);
											} catch (Exception e) {
												// A failing listener is dropped, and later bytes
												// print raw to standard out.
												_listener=null;
											}
											out.reset();
										} else {
											out.write(in);
										}
									}
									else {
										System.out.print((char)in);
									}
								} else {
									bLF=true;
								}
							}
						} catch (IOException e) {
						    logger.error("Connection on agent server broken.", e);
						}
						if(bExit)System.exit(0);
					};
				};
				// Started at once only when there is no listener; otherwise it starts after the
				// thread id is read, so the id bytes are not consumed as output.
				if(_listener==null)thread.start();
			}
			try {
				OutputStream output = socket.getOutputStream();
				StringBuffer sb=new StringBuffer();
	    		for(int ndx=0; ndx<args.length; ndx++){
	    			sb.append(args[ndx]).append(" ");
	    		}
	    		output.write(sb.toString().trim().getBytes());
				output.write("\r\n".getBytes());
				output.flush();
				if(_listener==null){
					if(bBackground==false){
						while(true){
							int b=System.in.read();
							if(b==-1)break;
							output.write(b);
						}
					} else {
						DataInputStream dataStream=new DataInputStream(input);
						int threadID=dataStream.readInt();
						System.out.println("Background Thread successfully started with id : "+threadID);
					}
				}else {
					DataInputStream dataStream=new DataInputStream(input);
					int threadID=dataStream.readInt();
					System.out.println("Background Thread successfully started with id : "+threadID);
				}
				if(thread!=null && thread.getState()==Thread.State.NEW)thread.start();
			} catch (IOException e) {
			    logger.error("Connection on agent server broken.", e);

			}
		} catch(Exception e){
		    e.printStackTrace();
		}
 	}
}

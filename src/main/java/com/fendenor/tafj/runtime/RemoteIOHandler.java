/*
 * A thread that, once started, listens on the given port, waits for one client and then replaces
 * the JVM-wide System.out and System.in with that client's socket streams, so console I/O goes
 * over the connection. The original streams are captured at construction and are put back only if
 * opening or accepting fails.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

public class RemoteIOHandler extends Thread {

    static final Logger logger = LoggerFactory.getLogger("RUNTIME");
    private final int _nPort;
    private final PrintStream _stdOut;
    private final InputStream _stdIn;

    public RemoteIOHandler(int port) {
        this._nPort = port;
        // Captured here, before run can swap them, so the catch block in run has the originals to
        // restore.
        this._stdOut = System.out;
        this._stdIn = System.in;
    }

    @Override
    public void run() {
        if (logger.isDebugEnabled()) {
            logger.debug("Debugger RemoteIOHandler started. Port : " + _nPort);
        }
        System.out.println("Debugger RemoteIOHandler started. Port : " + _nPort);
        try {
            ServerSocket server = new ServerSocket(_nPort);

            // Blocks until a client connects; only this first connection is taken.
            Socket client = server.accept();

            System.setOut(new PrintStream(client.getOutputStream()));
            System.setIn(client.getInputStream());
        } catch(IOException e) {
            System.setOut(_stdOut);
            System.setIn(_stdIn);
        }
    }
}

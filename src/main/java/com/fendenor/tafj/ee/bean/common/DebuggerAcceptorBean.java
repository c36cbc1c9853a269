/*
 * Listens on the port given by the jbc.debug system property for a remote debugger client, and
 * hands each accepted connection to every local session registered as a JMX bean. At startup, init
 * parses the port and opens a DuplexServer. connectionDone wraps the connection in a
 * RemoteDebugger, starts it and pushes it to the sessions. debuggerDisconnected clears the
 * debugger and listens again. The debugger and currentConnection fields are shared by these
 * callbacks, and preDestroy terminates whichever server is current.
 */
package com.fendenor.tafj.ee.bean.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.api.IMonitoredEJB;
import com.fendenor.tafj.io.DuplexConnection;
import com.fendenor.tafj.io.DuplexServer;
import com.fendenor.tafj.io.IConnectionListener;
import com.fendenor.tafj.runtime.debugger.DebuggerListener;
import com.fendenor.tafj.runtime.debugger.RemoteDebugger;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * This Singleton EJB accepts debugger connections from a remote client.
 * 
 * When it receives information about a connection then the session bean (used to manage sessions) are notified.
 */
@Singleton(name = "DebuggerAcceptorBean")
@Startup
@LocalBean
public class DebuggerAcceptorBean implements DebuggerListener, IMonitoredEJB, IConnectionListener {

    /** The logger. */
    protected Logger logger = LoggerFactory.getLogger("EJB");

    /**
     * Null while no client is attached; set in connectionDone, cleared by listen and
     * debuggerDisconnected.
     */
    private RemoteDebugger debugger = null;

    private int port;

    DuplexServer currentConnection = null;
    
    /**
     * Each call builds a new DuplexServer and passes this bean as the listener for its connection
     * callbacks.
     */
    private void listen() throws IOException {
        System.out.println("@jbc.debug : ready on port " + port);
        debugger = null;
        currentConnection = new DuplexServer(port);
        currentConnection.listen(0, this);
    }
    
    private void initialiseSessions() {
     // inform local sessions
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        try {
            // The trailing wildcard matches session beans carrying any other key properties. The
            // first failing invoke ends the loop and is only logged, so later sessions are not
            // told of the debugger.
            final Set<ObjectName> names = mbs.queryNames(new ObjectName("com.fendenor:Product=tafj,Service=Sessions,*,Id=Session"), null);
            for (ObjectName name : names) {
                mbs.invoke(name, "connectToDebugger", new Object[]{ debugger }, new String[]{ RemoteDebugger.class.getName() });
            }
        } catch(Exception e) {
            logger.error("Error when starting debugger : ", e);
        }
        
    }
    
    /**
     * Get the current debugger.
     * 
     * This will be null if no debugger is attached.
     * 
     * @return {@link RemoteDebugger} current debugger.
     */
    public RemoteDebugger getRemoteDebugger() {
        return debugger;
    }

    @PostConstruct
    void init() {

        String portNumber = System.getProperty("jbc.debug");

        if( portNumber != null ) {
            // Keeps only the text after the first colon and writes it back to the property, for
            // example "x:8000" gives port 8000. A leading colon (index 0) is not stripped, so
            // ":8000" fails to parse and logs a wrong port.
            int colon = portNumber.indexOf(':');

            if( colon > 0 ) {
                portNumber = portNumber.substring(colon+1);
                System.setProperty("jbc.debug", portNumber);
            }
            try {
                port = Integer.parseInt(portNumber);
                System.out.println("@jbc.debug activated on port " + port);
                try {
                    listen();
                } catch (IOException e) {
                    logger.error("Failed to wait for connection : ", e);
                }
            } catch(NumberFormatException e) {
                logger.error("Wrong port for debugger : " + portNumber);
            } 
        }
    }

    @PreDestroy
    public void preDestroy() {
        // Null when the property was absent or invalid, since listen never ran.
        if (currentConnection != null) {
            System.out.println("@jbc.debug : destroying.");
            currentConnection.terminate();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fendenor.tafj.runtime.debugger.DebuggerListener#debuggerDisconnected()
     */
    @Override
    public void debuggerDisconnected() {
        System.out.println("@jbc.debug : client disconnected.");
        debugger = null;
        try {
            // Reopens the listener so a new client can attach once this one has left.
            listen();
        } catch (IOException e) {
            logger.error("Failed to wait for connection : ", e);
        }
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fendenor.tafj.common.api.IMonitoredEJB#getRequestType()
     */
    @Override
    public String getRequestType() {
        return "N/A";
    }



	@Override
	public void connectionDone(DuplexConnection connection) {
		System.out.println("@jbc.debug : connected");
		debugger = new RemoteDebugger(connection);
		debugger.addDebuggerListener(this);
		debugger.start();
		// Sessions are told only after the debugger has started and this bean is registered as its
		// listener.
		initialiseSessions();
	}

	@Override
	public void ready() {
	}

	@Override
	public void connectionFailed(DuplexConnection connection) {
        System.out.println("@jbc.debug : connection failed.");
	}

	@Override
	public void connectionDropped(DuplexConnection connection) {
	}

}

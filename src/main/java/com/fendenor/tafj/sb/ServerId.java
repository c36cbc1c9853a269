/*
 * Lazily created singleton that works out the process id, host name and IP address once, on first
 * use, and joins them into one server id string. A failure in either lookup is logged rather than
 * thrown, so the fields it would have set keep their defaults.
 */
package com.fendenor.tafj.sb;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;

public class ServerId {
    
    private static Logger logger = LoggerFactory.getLogger("EJB");
    
    private static ServerId INSTANCE;
    private long processId;
    private String hostName;
    private String ipAddress;
    private String serverId;
    
    private ServerId() {
        try {
            // Takes the text before the first "@" of the runtime name and parses it as a long; if
            // that fails, processId stays 0.
            processId = Long.valueOf(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]).longValue();
        } catch (Exception e) {
            logger.error("ServerId, failed to get process ID", e);
        }

        try {
            InetAddress localMachine = InetAddress.getLocalHost();
            // A "hostname" system property, when set, takes precedence over the resolved local
            // host name.
            hostName = System.getProperty("hostname");
            if (hostName == null) {
                hostName = localMachine.getHostName();
            }
            
            ipAddress = localMachine.getHostAddress();
        } catch (Exception e) {
            logger.error("ServerId, failed to get InetAddress", e);
        }
        
        // For example, process 4321 on host node1 gives "4321-node1-" followed by the address
        // text; a failed lookup shows up as 0 or null in its place.
        serverId = processId + "-" + hostName + "-" + ipAddress;
        
    } 

    public static ServerId getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ServerId();
        }
        return INSTANCE;
    }

    public long getProcessId() {
        return processId;
    }

    public String getHostName() {
        return hostName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getServerId() {
        return serverId;
    }
}

/*
 * Serializable description of one server: its id, process id, host name and IP address, fixed at
 * construction, plus a session list that starts empty and can be read or replaced.
 */
package com.fendenor.tafj.sb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class T24Server implements Serializable {
    
    private static final long serialVersionUID = -8898233012200347624L;
    
    @SuppressWarnings("unused")
    private T24Server() {}
    
    public T24Server(String serverId, long processId, String hostName, String ipAddress) {
        this.serverId = serverId;
        this.processId = processId;
        this.hostName = hostName;
        this.ipAddress = ipAddress;
    }
    
    /**
     * Package-private, unlike the other fields, so classes in this package can read or assign it
     * directly.
     */
    String serverId;
    private long processId;
    private String hostName;
    private String ipAddress;
    private List<JSessionDetails> sessions = new ArrayList<JSessionDetails>();
    
    public String getServerId() {
        return serverId;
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
    /**
     * Returns the live list, so callers that add or remove entries change this server's sessions.
     */
    public List<JSessionDetails> getSessions() {
        return sessions;
    }
    /**
     * Replaces the list reference outright; a null argument is stored as is.
     */
    public void setSessions(List<JSessionDetails> sessions) {
        this.sessions = sessions;
    }

}

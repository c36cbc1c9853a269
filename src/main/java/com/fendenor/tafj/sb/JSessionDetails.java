/*
 * Serializable snapshot of one session: its identifiers, OFS source, command, request count,
 * lifecycle flags and timings. JSessionManagementBean returns it as the element type of its
 * session-detail lists. It has no logic beyond accessors. Every setter except setServerId returns
 * the same instance, so a snapshot can be filled in one chained expression. setOfsSource and
 * setCommand replace a null argument with "N/A".
 */
package com.fendenor.tafj.sb;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.management.ObjectName;

public class JSessionDetails implements Serializable {

    private static final long serialVersionUID = 7978305772222964738L;
    /**
     * A JMX ObjectName, the same type that JSessionManagementBean's logoffSession,
     * setSessionExpired and MBean operations take, so a snapshot can be used to address a session
     * there.
     */
    private ObjectName objectName;
    private String serverId;
    private int sessionId;
    private long processId;
    private long threadId;
    private long portNum;
    private boolean background;
    /**
     * ofsSource and command stay null until their setters run; after that neither is ever null,
     * because the setters store "N/A" in place of null.
     */
    private String ofsSource;
    private String command;
    private LocalDateTime creationDate;
    private int nbRequests;
    private boolean expired;
    private boolean shutdownInProgress;
    private boolean shutdown;
    private boolean ejbWorkInProgress;
    private boolean idleDetection;
    private long idleTime;
    private long elapsedTime;

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Setters return this so a snapshot can be built in one chain, e.g. new
     * JSessionDetails().setSessionId(3).setNbRequests(10) gives sessionId 3 and nbRequests 10,
     * with every other field left at its default.
     */
    public JSessionDetails setSessionId(int sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public long getProcessId() {
        return processId;
    }
    public JSessionDetails setProcessId(long processId) {
        this.processId = processId;
        return this;
    }
    public long getThreadId() {
        return threadId;
    }
    public JSessionDetails setThreadId(long threadId) {
        this.threadId = threadId;
        return this;
    }
    public long getPortNum() {
        return portNum;
    }
    public JSessionDetails setPortNum(long portNum) {
        this.portNum = portNum;
        return this;
    }
    public boolean isBackground() {
        return background;
    }
    public JSessionDetails setBackground(boolean background) {
        this.background = background;
        return this;
    }
    public String getOfsSource() {
        return ofsSource;
    }
    public JSessionDetails setOfsSource(String ofsSource) {
        if (ofsSource != null) {
            this.ofsSource = ofsSource;
        } else {
            this.ofsSource = "N/A";
        }
        return this;
    }
    public String getCommand() {
        return command;
    }
    public JSessionDetails setCommand(String command) {
        if (command != null) {
            this.command = command;
        } else {
            this.command = "N/A";
        }
        return this;
    }
    public int getNbRequests() {
        return nbRequests;
    }
    public JSessionDetails setNbRequests(int nbRequests) {
        this.nbRequests = nbRequests;
        return this;
    }
    public boolean isExpired() {
        return expired;
    }
    public JSessionDetails setExpired(boolean expired) {
        this.expired = expired;
        return this;
    }
    public boolean isShutdownInProgress() {
        return shutdownInProgress;
    }
    public JSessionDetails setShutdownInProgress(boolean shutdownInProgress) {
        this.shutdownInProgress = shutdownInProgress;
        return this;
    }
    public boolean isShutdown() {
        return shutdown;
    }
    public JSessionDetails setShutdown(boolean shutdown) {
        this.shutdown = shutdown;
        return this;
    }
    public boolean isEjbWorkInProgress() {
        return ejbWorkInProgress;
    }
    public JSessionDetails setEjbWorkInProgress(boolean ejbWorkInProgress) {
        this.ejbWorkInProgress = ejbWorkInProgress;
        return this;
    }
    public long getIdleTime() {
        return idleTime;
    }
    public JSessionDetails setIdleTime(long idleTime) {
        this.idleTime = idleTime;
        return this;
    }
    /**
     * Static accessor for the serialization constant; it is not a per-instance property, although
     * it sits among the instance getters.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    public LocalDateTime getCreationDate() {
        return creationDate;
    }
    /**
     * Stored as given; LocalDateTime is immutable, so the stored value cannot change afterwards.
     */
    public JSessionDetails setCreationDate(LocalDateTime creationDate) {
        this.creationDate = creationDate;
        return this;
    }
    
    public ObjectName getObjectName() {
        return objectName;
    }

    public JSessionDetails setObjectName(ObjectName jmxName) {
        this.objectName = jmxName;
        return this;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public JSessionDetails setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
        return this;
    }

    public boolean isIdleDetection() {
        return idleDetection;
    }

    public JSessionDetails setIdleDetection(boolean idleDetection) {
        this.idleDetection = idleDetection;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * The only setter that returns void, so it cannot be used inside a chain and must be a
     * separate statement; serverId stays null until it is called.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}

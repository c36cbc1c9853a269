/*
 * Defines the fixed set of management commands and, for each, the JMS settings a sender needs: the
 * exact text that names the command, the JMS message class to build, delivery mode, priority, time
 * to live, a readable description and an internal flag. Constants are built through one of three
 * constructors, and the shorter two fill in the same defaults. Callers go the other way with the
 * two lookup methods, turning a received command text or a displayed description back into its
 * constant.
 */
package com.fendenor.tafj.sb;

import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

/**
 * Constants given only a text and a description travel as TextMessage; those that also name
 * MapMessage or ObjectMessage carry their arguments in that message body.
 */
public enum ManagementMessageType {

    /* bus internal operation */
    REGISTER_SERVER("REGISTER.SERVER", ObjectMessage.class, 
        1, 3, "Register server", true),

    /* start the TSM */
    START_TSM("START.TSM", TextMessage.class, 1, 5, "Start TSM", false),   

    TSA("tSA", TextMessage.class, 1, 5, "Execute tSA", false), 

    LOGOFF_SESSION("LOGOFF.SESSION", MapMessage.class, 1, 5, "Logoff session", true),
    LOGOFF_ALL("LOGOFF.ALL", "Logoff all sessions"),
    LOGOFF_ALL_ONLINE("LOGOFF.ALL.ONLINE", "Logoff all online sessions"),
    LOGOFF_ALL_BACKGROUND("LOGOFF.ALL.BACKGROUND", "Logoff all background sessions"),
    START_REGISTRY("START.REGISTRY", "Start server registry"),
    STOP_REGISTRY("STOP.REGISTRY", "Stop server registry"),
    SET_REGISTRATION_FREQUENCY("SET.REGISTRATION.FREQUENCY", MapMessage.class, "Set registration frequency"),
    START_IDLE_DETECTION("START.IDLE.DETECTION", "Start idle detection"),
    STOP_IDLE_DETECTION("STOP.IDLE.DETECTION", "Stop idle detection"),
    SET_IDLE_DETECTION_THRESHOLD("SET.IDLE.DETECTION.THRESHOLD", MapMessage.class, "Set idle detection threshold"),
    LOGOFF_BACKGROUND_SESSION_ON_STOP("LOGOFF.BACKGROUND.ON.STOP", "Logoff background on stop"),
    LOGOFF_ONLINE_SESSION_ON_STOP("LOGOFF.ONLINE.ON.STOP", "Logoff online on stop"),
    DISABLE_LOGOFF_BACKGROUND_SESSION_ON_STOP("DISABLE.LOGOFF.BACKGROUND.ON.STOP", "Disable logoff background on stop"),
    DISABLE_LOGOFF_ONLINE_SESSION_ON_STOP("DISABLE.LOGOFF.ONLINE.ON.STOP", "Disable logoff online on stop"),
    SET_LOGGER_LEVEL("SET.LOGGER.LEVEL", MapMessage.class, "Set logger level");
    
    private final String textMessage;
    private final Class<? extends Message> messageType;
    private final int deliveryMode;
    private final int priority;
    private final String description;
    private final long timeToLive;
    /**
     * Initialised to true before any constructor body runs, so only the six-argument constructor
     * can change it; START_TSM and TSA are the only constants left false.
     */
    private boolean internal = true;

    private ManagementMessageType(final String textMessage, final String description) {
        this.textMessage = textMessage;
        this.messageType = TextMessage.class;
        // Delivery mode 1 is JMS DeliveryMode.NON_PERSISTENT, and priority 4 is the JMS default
        // priority.
        this.deliveryMode = 1;
        this.priority = 4;
        this.description = description;
        // All three constructors set this constant, so every command shares the same expiry.
        this.timeToLive = Message.DEFAULT_TIME_TO_LIVE;
    }
    
    private ManagementMessageType(final String textMessage, final Class<? extends Message> messageType, final String description) {
        this.textMessage = textMessage;
        this.messageType = messageType;
        this.deliveryMode = 1;
        this.priority = 4;
        this.description = description;
        this.timeToLive = Message.DEFAULT_TIME_TO_LIVE;
    }
    
    /**
     * The only constructor that takes delivery mode, priority and the internal flag;
     * REGISTER_SERVER uses priority 3, while START_TSM, TSA and LOGOFF_SESSION use 5.
     */
    private ManagementMessageType(final String textMessage, final Class<? extends Message> messageType, final int deliveryMode, 
            final int priority, final String description, final boolean internal) {
        this.textMessage = textMessage;
        this.messageType = messageType;
        this.deliveryMode = deliveryMode;
        this.priority = priority;
        this.description = description;
        this.timeToLive = Message.DEFAULT_TIME_TO_LIVE;
        this.internal = internal;
    }
    
    /**
     * Scans the constants in declaration order and returns the first whose text matches exactly
     * and case-sensitively; for example "tSA" gives TSA but "TSA" gives null, and a null argument
     * also gives null.
     */
    public static ManagementMessageType inferTypeFromString(final String str) {
        for (ManagementMessageType type : values()) {
            if (type.getTextMessage() != null && type.getTextMessage().equals(str)) {
                return type;
            }
        }
        return null;
    }
    
    /**
     * Same scan against the description, so "Logoff all sessions" gives LOGOFF_ALL, while any
     * other spelling or case gives null.
     */
    public static ManagementMessageType inferTypeFromDescription(final String str) {
        for (ManagementMessageType type : values()) {
            if (type.getDescription()!= null && type.getDescription().equals(str)) {
                return type;
            }
        }
        return null;
    }
    
    /**
     * Returns the type of message for the management call
     * 
     * @return
     */
    public String getTextMessage() {
        return textMessage;
    }

    /**
     * Returns the JMS type of message for the management call
     * 
     * @return
     */
    public Class<? extends Message> getJMSMessageType() {
        return messageType;
    }

    /**
     * The JMS Priority to set, MUST be in the range 0-9
     * 
     * @return
     */
    public int getPriority() {
        return priority;
    }
    
    /**
     * The JMS DeliveryMode to set
     * 
     * @return
     */
    public int getDeliveryMode() {
        return deliveryMode;
    }
    
    /**
     * The JMS expiration time 
     * Zero (the default value) means the message does not expire.
     * 
     * @return
     */
    public long getTimeToLive() {
        return timeToLive;
    }
    
    public String getDescription() {
        return description;
    }
    
    /**
     * Returns false only for START_TSM and TSA.
     */
    public boolean isInternal() {
        return internal;
    }
}

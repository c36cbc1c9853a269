/*
 * Serializable management command made of a required ManagementMessageType and an optional
 * serializable payload. When the type's JMS message type is MapMessage, it also carries a string
 * property map keyed by the constants declared here. setProperty(String) turns one raw value into
 * the right keyed property, or into a repetition count, depending on the type.
 * serverDestinationId, tenantId, timeToLive and repetition are plain settable fields.
 */
package com.fendenor.tafj.sb;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.jms.MapMessage;

public class ManagementMessage implements Serializable {
    /**
     * Keys that setProperty(String) uses to store values; each handled message type writes under
     * its own key or pair of keys.
     */
    public static final String serverIdKey = "SERVER_ID";
    public static final String messageTypeKey = "MESSAGE_TYPE";
    public static final String registrationFrequencyKey = "REGISTRATION_FREQUENCY";
    public static final String idleDetectionThresholdKey = "IDLE_THRESHOLD";
    public static final String objectNameKey = "OBJECT_NAME";
    public static final String log = "LOGGER";
    public static final String logger_level = "LOGGER_LEVEL";
    public static final String messageRepetitionKey = "MESSAGE_REPETITION";
    private static final long serialVersionUID = -9084546274208536840L;
    private final ManagementMessageType type;
    /**
     * Created lazily on the first property access, so it stays null for messages that never set
     * properties.
     */
    private Map<String, String> properties;
    /**
     * Final; null only when the message is built through the one-argument constructor or the
     * private no-argument one.
     */
    private final Serializable object;
    private String serverDestinationId;
    private String tenantId;
    /**
     * Defaults are timeToLive 0 and repetition 1 unless set; a TSA setProperty can change
     * repetition, including to -1.
     */
    private long timeToLive = 0;
	private int repetition = 1;


    /**
     * Leaves type null, so getProperties or either setProperty on such an instance throws
     * NullPointerException.
     */
    @SuppressWarnings("unused")
    private ManagementMessage() {this.type = null; this.object = null;}

    public ManagementMessage(ManagementMessageType type) {
        Objects.requireNonNull(type);
        this.type = type;
        this.object = null;
    }
    
    /**
     * Rejects a null payload with NullPointerException; messages without a payload use the
     * one-argument constructor.
     */
    public ManagementMessage(ManagementMessageType type, Serializable object) {
        Objects.requireNonNull(type);
        Objects.requireNonNull(object);
        this.type = type;
        this.object = object;
    }

    public ManagementMessageType getType() {
        return type;
    }
    public Map<String, String> getProperties() {
        // Only MapMessage-typed messages carry properties; any other type gets
        // UnsupportedOperationException. The returned map is the live field, so changes to it go
        // into the message.
        if (type.getJMSMessageType().equals(MapMessage.class) == false) {
            throw new UnsupportedOperationException(
                    "ManagementMessageType must define its JMS message type as MapMessage to send properties.");
        }
        if (properties == null) {
            properties = new HashMap<>();
        }
        return properties;
    }
    public Serializable getObject() {
        return object;
    }
    public void setProperty(String value) {
        // Maps one raw value to the property key for this type. For example, SET_LOGGER_LEVEL with
        // "audit#DEBUG" stores LOGGER=audit and LOGGER_LEVEL=DEBUG, while a null value or one
        // without '#' stores nothing. Types not listed here are ignored.
        switch (this.type) {
                case SET_IDLE_DETECTION_THRESHOLD:
                    this.setProperty(ManagementMessage.idleDetectionThresholdKey, value);
                    break;
                case SET_REGISTRATION_FREQUENCY:
                    this.setProperty(ManagementMessage.registrationFrequencyKey, value);
                    break;
                case LOGOFF_SESSION:
                    this.setProperty(ManagementMessage.objectNameKey, value);
                    break;
                case SET_LOGGER_LEVEL:
                    // value is expected as "logger#level"
                    if (value != null && value.contains("#")) {
                        String[] keyValue = value.split("#");
                        this.setProperty(ManagementMessage.log, keyValue[0]);
                        this.setProperty(ManagementMessage.logger_level, keyValue[1]);
                    }
                    break;
                // TSA leaves the map alone, so it works whatever the JMS message type: "3" sets
                // repetition to 3, while null or non-numeric text such as "x" sets -1. It then
                // falls into default, which does nothing more.
                case TSA:
                    try {
                        this.setRepetition(Integer.valueOf(value));
                    } catch (NumberFormatException n) {
                        this.setRepetition(-1);
                    }
                default:
                    break;
            }
    }
    public void setProperty(String key, String value) {
        // Same MapMessage check as getProperties; setting a key that is already present overwrites
        // the earlier value.
        if (type.getJMSMessageType().equals(MapMessage.class) == false) {
            throw new UnsupportedOperationException(
                    "ManagementMessageType must define its JMS message type as MapMessage to send properties.");
        }
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put(key, value);
    }
    public String getServerDestinationId() {
        return serverDestinationId;
    }
    public void setServerDestinationId(String serverDestinationId) {
        this.serverDestinationId = serverDestinationId;
    }
    public String getTenantId() {
        return tenantId;
    }
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
	public long getTimeToLive() {
		return timeToLive;
	}
	public void setTimeToLive(long timeToLive) {
		this.timeToLive = timeToLive;
	}
	public int getRepetition() {
		return repetition;
	}
	public void setRepetition(int repetition) {
		this.repetition = repetition;
	}
}

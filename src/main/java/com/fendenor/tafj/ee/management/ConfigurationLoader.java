package com.fendenor.tafj.ee.management;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;

/**
 * Loads and provides channel configuration
 * 
 */
public class ConfigurationLoader {

    /** logger */
    protected static Logger logger = LoggerFactory.getLogger("EJB");

    /** channel name configuration key */
    public static final String CHANNEL_NAME = "channel_name";
    /** channel type configuration key */
    public static final String CHANNEL_TYPE = "channel_type";
    /** property channel type value for callat */
    public static final String CALL_AT_CHANNEL = "callat";
    /** property channel type value for ofs */
    public static final String OFS_CHANNEL = "ofs";

    /**
     * @return valid channel type (i.e. OFS or CallAt) defaults to ofs
     */
    public static String getChannelType() {
        // The value is read from an environment variable, not a system property, and must match
        // "callat" or "ofs" exactly, case included.
        String channelType = System.getenv(CHANNEL_TYPE);
        String value;
        // Unset or empty falls back to "ofs"; any other value throws instead of being defaulted.
        if (channelType != null && !channelType.isEmpty()) {
            logger.debug("ConfigurationLoader {} is set to {}", CHANNEL_TYPE, channelType);
            if (CALL_AT_CHANNEL.equals(channelType)) {
                logger.debug("ConfigurationLoader set channel type to {}", CALL_AT_CHANNEL);
                value = CALL_AT_CHANNEL;
            } else if (OFS_CHANNEL.equals(channelType)) {
                logger.debug("ConfigurationLoader set channel type to {}", OFS_CHANNEL);
                value = OFS_CHANNEL;
            } else {
                throw new IllegalArgumentException("Unsupported " + CHANNEL_TYPE + ": '" + channelType + "' valid values are [" + OFS_CHANNEL + "," + CALL_AT_CHANNEL + "]");
            }
        } else {
            // default value  
            logger.debug("ConfigurationLoader {} is null and defaulted to {}", CHANNEL_TYPE, OFS_CHANNEL);
            value = OFS_CHANNEL;
        }
        return value;
    }

    /**
     * @param serviceName the service name
     * @param definition  property definition
     * @param clazz       property type
     * @return value parsed as clazz type
     */
    public static Object getProperty(String serviceName, TAFJPropertyDefinition definition, Class<?> clazz) {
        // Stays null when the key is not configured, so callers can tell a missing property from
        // one set to its default.
        Object value = null;
        String configurationPropertyKey = getConfigurationPropertyKey(serviceName, definition);
        if (configurationPropertyKey != null) {
            if (Boolean.class.equals(clazz)) {
                // The definition default is passed as the fallback; Boolean.valueOf yields false
                // for any text other than "true", ignoring case.
                boolean boolValue = TAFJSystem.getInstance().getProperty(configurationPropertyKey,
                        Boolean.valueOf(definition.getDefaultValue()).booleanValue());
                logger.debug("ConfigurationLoader getProperty for key {} type boolean returns {}", configurationPropertyKey, boolValue);
                value = Boolean.valueOf(boolValue); 
            } else if (Integer.class.equals(clazz)) {
                // Integer.valueOf throws NumberFormatException if the definition default is not a
                // whole number, even when the configured value is fine.
                int intValue = TAFJSystem.getInstance().getProperty(configurationPropertyKey, Integer.valueOf(definition.getDefaultValue()).intValue());
                logger.debug("ConfigurationLoader getProperty for key {} type int returns {}", configurationPropertyKey, intValue);
                value = Integer.valueOf(intValue); 
            } else if (Long.class.equals(clazz)) {
                long longValue = TAFJSystem.getInstance().getProperty(configurationPropertyKey, Long.valueOf(definition.getDefaultValue()).longValue());
                logger.debug("ConfigurationLoader getProperty for key {} type long returns {}", configurationPropertyKey, longValue);
                value = Long.valueOf(longValue); 
            } else {
                // Any type other than Boolean, Integer or Long is returned as the raw String.
                String stringValue = TAFJSystem.getInstance().getProperty(configurationPropertyKey, definition.getDefaultValue());
                logger.debug("ConfigurationLoader getProperty for key {} type String returns {}", configurationPropertyKey, stringValue);
                return stringValue;
            }
        } else {
            logger.trace("ConfigurationLoader property not found in configuration for serviceName {} property definition {}", serviceName, definition.getKey());
        }
        return value;
    }

    /**
     * compute complete key name, if a null or empty serviceName is passed an empty string is added to the key (i.e. not appended)  
     * @param serviceName     service name
     * @param definition      property definition
     * @return                complete key (i.e. serviceName+propert name or property name) or null if the key is not present
     */
    public static String getConfigurationPropertyKey(String serviceName, TAFJPropertyDefinition definition) {
        String key = null;
        // A service name gives a prefixed key, e.g. "svc" and "timeout" become "svc.timeout";
        // there is no fallback to the bare key when the prefixed one is missing.
        if (serviceName != null && !serviceName.isEmpty()) {
            key = serviceName + '.' + definition.getKey();
        } else {
            key = definition.getKey();
        }
        // A key is returned only when it is present in the loaded properties; null means not
        // configured.
        if (TAFJSystem.getInstance().getProperties().containsKey(key)) {
            return key;
        } 
        return null;
    }
}

package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;

/**
 * Running plugin class to the main task process. Provides the capability to intercept the main task lifecycle events at certain milestones.
 */
public class PlugInRun implements Constants {

    /**
     * The default TAFJ logger.
     */
    static Logger logger;

    public PlugInRun() {
    }

    /**
     * Called at the stage we want to clean the system properties
     */
    public void cleanSystemProperties(String _dummy) {
        TAFJSystem.cleanSystemProperties();
    }

    /**
     * Initialises the logger. Called prior to all other log methods.
     */
    public void logInit(String _dummy) {
        // Until this runs, logger is null and every log method drops its message. The field is
        // static, so all instances share it.
        logger = TAFJSystem.getInstance().getDefaultLogger();
    }

    /**
     * Fatal messages are written at error level.
     */
    public void logFatal(Object aLog) {
        if (logger != null && aLog != null) {
            logger.error(aLog.toString());
        }
    }

    public void logError(Object aLog) {
        if (logger != null && aLog != null) {
            logger.error(aLog.toString());
        }
    }

    public void logWarn(Object aLog) {
        if (logger != null && aLog != null) {
            logger.warn(aLog.toString());
        }
    }

    public void logInfo(Object aLog) {
        if (logger != null && aLog != null) {
            logger.info(aLog.toString());
        }
    }

    public void logDebug(Object aLog) {
        // Checking the debug level first avoids calling toString when nothing would be written.
        if (logger != null && aLog != null && logger.isDebugEnabled()) {
            logger.debug(aLog.toString());
        }
    }
}

package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;

/**
 * This class is the static wrapper of the real logger. The reference to the logger instance is kept static so that the all the compiled T24 code that is
 * currently using this class shares the same logger
 * 
 * 
 */
public class DefaultLogger
{

    /** A reference to the actual logger to be wrapped */
    private static Logger logger = null;

    /**
     * @param logger the logger to set
     */
    public static void setLogger(Logger logger)
    {
        // Replaces the logger for every caller in this class loader at once; passing null silences
        // all logging.
        DefaultLogger.logger = logger;
    }

    /**
     * @return the logger
     */
    public static Logger getLogger()
    {
        return logger;
    }

    /**
     * Every method here is a no-op, or returns false, until setLogger has been called with a
     * non-null logger.
     */
    public static boolean isDebugEnabled()
    {
        if (logger == null)
        {
            return false;
        }
        return logger.isDebugEnabled();
    }

    public static boolean isInfoEnabled()
    {
        if (logger == null)
        {
            return false;
        }
        return logger.isInfoEnabled();
    }

    public static void info(String message)
    {
        if (logger == null)
        {
            return;
        }
        logger.info(message);
    }

    public static void error(String message)
    {
        if (logger == null)
        {
            return;
        }
        logger.error(message);
    }

    public static void error(String message, Throwable throwable)
    {
        if (logger == null)
        {
            return;
        }
        logger.error(message, throwable);
    }

    public static void debug(String message)
    {
        if (logger == null)
        {
            return;
        }
        logger.debug(message);
    }

    public static void debug(String message, Throwable throwable)
    {
        if (logger == null)
        {
            return;
        }
        logger.debug(message, throwable);
    }

    /**
     * The wrapped logger has no fatal level, so fatal messages are logged at error level.
     */
    public static void fatal(String message)
    {
        if (logger == null)
        {
            return;
        }
        logger.error(message);
    }

    public static void fatal(String message, Throwable throwable)
    {
        if (logger == null)
        {
            return;
        }
        logger.error(message, throwable);
    }

    public static void info(String message, Throwable throwable)
    {
        if (logger == null)
        {
            return;
        }
        logger.info(message, throwable);
    }

    /**
     * Logs message and exception with warn level
     * @param message message
     * @param throwable throwable
     */
    public static void warn(String message, Throwable throwable)
    {
        if (logger == null)
        {
            return;
        }
        logger.warn(message, throwable);		
    }

    /**
     * Logs message with warn level
     * @param message message
     */
    public static void warn(String message)
    {
        if (logger == null)
        {
            return;
        }
        logger.warn(message);		
    }

}

/*
 * Resolves the local machine's host name and IP address. getHostName prefers the "hostname"
 * property from TAFJSystem and looks up the local host only when that property is null, logging
 * which source it used. getIpAdresse always does the local-host lookup. Both return an empty
 * string instead of throwing when the lookup fails.
 */
package com.fendenor.tafj.common.net;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IONet {

    final static Logger logger = LoggerFactory.getLogger("RUNTIME");

    public static String getHostName() {
        String hostname = TAFJSystem.getInstance().getProperty("hostname");
        if (hostname == null) {
            InetAddress ip;
            try {
                ip = InetAddress.getLocalHost();
                hostname = ip.getHostName();
                logger.debug("IONet getHostName: TAFJSystem.getInstance().getProperty(\"hostname\") is null using InetAddress.getLocalHost().getHostName(): "
                        + hostname);
            } catch (UnknownHostException e) {
                logger.error("IONet getHostName: cannot retrieve InetAddress.getLocalHost().getHostName()", e);
                // A failed lookup is logged with its exception and yields an empty, non-null name.
                hostname = new String();
            }
        } else {
            logger.debug("IONet getHostName: using TAFJSystem.getInstance().getProperty(\"hostname\"): " + hostname);

        }
        return hostname;
    }

    public static String getIpAdresse() {
        InetAddress ip;
        try {
            ip = InetAddress.getLocalHost();
            return ip.getHostAddress();
        } catch (UnknownHostException e) {
            return new String();
        }
    }
}

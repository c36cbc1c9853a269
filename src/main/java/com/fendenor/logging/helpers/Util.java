package com.fendenor.logging.helpers;

/**
 * Internal debug output about the logging set-up itself (which logger, appender or file the
 * helpers work on). It goes to System.err, and only when the system property fendenor.log.debug
 * is true, since the logging being set up cannot be used to report on itself.
 */
public class Util {

	public static final String DEBUG_PROPERTY = "fendenor.log.debug";

	private Util() {
	}

	private static boolean isDebug() {
		return Boolean.getBoolean(DEBUG_PROPERTY);
	}

	public static void debugInternal(String where, Object o) {
		if (isDebug()) {
			System.err.println("[logging] " + where + ": " + o);
		}
	}

	public static void debugInternalMessage(String... parts) {
		if (isDebug()) {
			System.err.println("[logging] " + String.join("", parts));
		}
	}
}

/*
 * Reads locking settings from TAFJSystem properties: the lock mode, yes-or-no checks derived from
 * it, and the name that identifies the lock store. Nothing is cached, so every call queries the
 * properties again.
 */
package com.fendenor.tafj.dataaccess.locking;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class LockUtils {

	final static Logger logger = LoggerFactory.getLogger("LOCKING");
	private static LockUtils INSTANCE;

	private LockUtils() {
	}

	/**
	 * Creates the instance on first use. The instance holds no state of its own.
	 */
	public static LockUtils getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LockUtils();
		}
		return INSTANCE;
	}

	public String getDBInstanceName(String url) {

		String result;
		String sDBName = TAFJSystem.getInstance().getProperty("temn.tafj.locking.name", "");
		if (sDBName.length() > 0) {
			result = sDBName;
		} else {
			String sURL = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.url");

			if ((sURL == null || sURL.length() == 0) && url != null && url.length() > 0) {
				sURL = url;
			}

			if (sURL.toLowerCase().contains("localhost") || sURL.contains("127.0.0.1")) {
				String ip;
				try {
					ip = InetAddress.getLocalHost().getHostAddress();

					// The index is found in a lower-cased copy of the same length and then applied
					// to the original, so a mixed-case LocalHost is replaced too.
					int from = sURL.toLowerCase().indexOf("localhost");
					if (from >= 0) {
						sURL = sURL.substring(0, from) + ip + sURL.substring(from + "localhost".length());
					} else {
						from = sURL.indexOf("127.0.0.1");
						if (from >= 0) 								
							sURL = sURL.substring(0, from) + ip + sURL.substring(from + "127.0.0.1".length());
					}
				} catch (UnknownHostException e) {
					// On failure the URL keeps its original host text.
					logger.error("Failed to retrieve public IP adress");
				}

			}  
			result = sURL;
		}
		return result;
	}

	public LockMode getLockMode() {
		LockMode lockMode;
		try {
			// Mode names must match exactly, so a lower-case value such as jdbc is rejected and
			// falls back to JDBC.
			lockMode = LockMode.valueOf(TAFJSystem.getInstance().getProperty("temn.tafj.locking.mode", "JDBC"));
		} catch (IllegalArgumentException e) {
			logger.error("Failed to determine lock mode with properties file applying default lock mode :JDBC");
			lockMode = LockMode.valueOf("JDBC");
		}

		// This check sits outside the try, so its IllegalArgumentException reaches the caller.
		if (lockMode.equals(LockMode.JBASE) && !"com.jbase.jdbc.driver.JBaseJDBCDriver".equals(TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.driver", null))) {
			throw new IllegalArgumentException("Invalid property 'temn.tafj.locking.mode' regarding property 'temn.tafj.jdbc.driver'");
		}

		return lockMode;
	}

	/**
	 * True for the four modes whose managers the factory builds on a database connection.
	 */
	public boolean useLockingDataSource() {
		LockMode lockMode = getLockMode();
		return  lockMode.equals(LockMode.JDBC) || lockMode.equals(LockMode.ORCL) || lockMode.equals(LockMode.MSQL) || lockMode.equals(LockMode.DATABASE);
	}

	public boolean isProcessLocking() {
		return LockMode.PROC.equals(getLockMode());
	}

	public boolean isProcessHashLocking() {
		return LockMode.PROCHASH.equals(getLockMode());
	}

	public boolean isJDBCLocking() {
		return LockMode.JDBC.equals(getLockMode());
	}

	public boolean isORCLLocking() {
		return LockMode.ORCL.equals(getLockMode());
	}
	public boolean isSQLServerLocking() {
		return LockMode.MSQL.equals(getLockMode());
	}
	public boolean isMemoryLocking() {
		return LockMode.MEM.equals(getLockMode());
	}
	public boolean isDatabaseLocking() {
		return LockMode.DATABASE.equals(getLockMode());
	}

	public boolean isMemoryGridLocking() {
		return LockMode.MEMORYGRID.equals(getLockMode());
	}
}

/*
 * Collects per-routine CoverageData in a singleton map keyed by BASIC routine name and streams it
 * to a coverage receiver over a TCP socket. The private constructor connects only when
 * temn.tafj.runtime.enable.coverage is true and a host and a non-zero port are configured. It then
 * waits for an int and a UTF string from the receiver and schedules a daemon timer that calls
 * sendData every 60 seconds. sendData serialises all entries under a mutex and writes one
 * length-prefixed block. On a write failure it reconnects and resends once, and a second failure
 * turns collection off.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class CodeCoverage extends ConcurrentHashMap<String, CoverageData> {

	private static final long	serialVersionUID	= 1100735894682239394L;
	/**
	 * This flag gates sendData. isAvailabilityForced changes only what isCoverageAvailable
	 * reports, not whether data is sent.
	 */
	private boolean _isCoverageAvailable;
	private boolean isAvailabilityForced = false;
	
	static final Logger logger = LoggerFactory.getLogger("RUNTIME");
	
	/**
	 * Built when the class is initialised, so the connection attempt happens on first use of
	 * CodeCoverage.
	 */
	public static CodeCoverage	INSTANCE = new CodeCoverage();
	
	private Socket so = null;
	private DataOutputStream dos = null;
	
	private Object mutex = new Object();
	
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// The periodic send always targets INSTANCE and does not flush the stream.
			INSTANCE.sendData(false);
		}
	};
	
	public void flush() {
		sendData(true);
	}
	
	public void sendData(boolean flush) {
		sendData(flush, false);
	}
	/**
	 * force sends even when collection is off. If no stream was ever opened, the write throws and
	 * the reconnect path runs instead.
	 */
	public void sendData(boolean flush, boolean force) {

		if (!_isCoverageAvailable && !force) {
			return;
		}
		logger.debug("CodeCoverage : sending data (flush = " + flush + ")");
		
		synchronized (mutex) {
			StringBuffer coverageData = new StringBuffer();
		
			for (String basicName : INSTANCE.keySet()) {
	
				CoverageData cd = INSTANCE.get(basicName);
	
				StringBuffer cDataString = new StringBuffer();
				// Only entries whose getStringData returns true are included, one per line.
				if (cd.getStringData(basicName, cDataString)) {
					coverageData.append(cDataString).append("\n");
				}
			}
			int nLength = coverageData.length();
			try {
				// The block is written as a 4-byte big-endian length followed by the text. An
				// empty round still sends a zero length.
				dos.writeInt(nLength);
				if (nLength > 0) {
					dos.write(coverageData.toString().getBytes());
					if (flush) {
						dos.flush();
					}
				}
			} catch (Exception e) { // Attempt to reconnect
				logger.error("Code Coverage Server not available anymore. Trying to reconnect ... ");
				try
				{
					String host = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.coverage.host", ConstantsKeyRunner.DEFAULT_COVERAGE_HOST);
					int port = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.coverage.port", 0);
					
					if (host == null || port == 0) {
						logger.error("Wrong CodeCoverageReceiver : " + host + ":" + port);
						_isCoverageAvailable = false;
						return;
					}
					
					if (logger.isDebugEnabled()) {
						logger.debug("Attempt to connect to CodeCoverageReceiver : " + host + ":" + port);
					}
					so = new Socket(host, port);
					DataInputStream dis = new DataInputStream(so.getInputStream());
					dis.readInt();
					dis.readUTF();
					dos = new DataOutputStream(so.getOutputStream());
					
					if (logger.isDebugEnabled()) {
						logger.debug("Connect to CodeCoverageReceiver : " + host + ":" + port + " done.");
					}	
					dos.writeInt(nLength);
					if (nLength > 0) {
						dos.write(coverageData.toString().getBytes());
						if (flush) {
							dos.flush();
						}
					}
					 
				}
				catch (Exception e1) {
					// Only the constructor ever sets _isCoverageAvailable to true, so after this
					// point collection stays off for the life of the JVM unless forced.
					logger.error("Code Coverage server definitly unavailable. No more collecting data. ");
					_isCoverageAvailable = false;
					return;
				}
			}
		}
	}
	
	private CodeCoverage()
	{
		if (!TAFJSystem.getInstance().getProperty("temn.tafj.runtime.enable.coverage", false)){
			_isCoverageAvailable = false;
			return;
		}
		String host = "";
		int port = 0;
		try
		{
			host = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.coverage.host", ConstantsKeyRunner.DEFAULT_COVERAGE_HOST);
			port = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.coverage.port", 0);
			
			if (host == null || port == 0) {
				logger.error("Wrong CodeCoverageReceiver : " + host + ":" + port);
				_isCoverageAvailable = false;
				return;
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("Attempt to connect to CodeCoverageReceiver : " + host + ":" + port);
			}
			so = new Socket(host, port);
			dos = new DataOutputStream(so.getOutputStream());
			DataInputStream dis = new DataInputStream(so.getInputStream());
			// Blocks until the receiver sends its int and UTF string; both values are discarded.
			dis.readInt(); // Waiting for initialization process
			dis.readUTF();
			
			if (logger.isDebugEnabled()) {
				logger.debug("Connect to CodeCoverageReceiver : " + host + ":" + port + " done.");
			}	
					
			// The first send comes after 60000 ms and then every 60000 ms. The daemon timer thread
			// does not keep the JVM alive.
			new Timer("CodeCoverage Flusher", true).schedule(task, 60 * 1000, 60 * 1000);
			_isCoverageAvailable = true;
			return;
		}
		catch (Exception e) {
			logger.error("Failed to connect to CodeCoverageReceiver : " + host + ":" + port);
			_isCoverageAvailable = false;
			return;
		}		
	}
	public void forceAvailability() {
		isAvailabilityForced = true;
	}
	public void disableCoverage() {
	    this._isCoverageAvailable = false;
    }
	public void unforceAvailability() {
		isAvailabilityForced = false;
	}
	
	public boolean isCoverageAvailable() {
		return _isCoverageAvailable || isAvailabilityForced;
	}
	public void stopTask() {
		logger.debug("CodeCoverage : stopping task");
		// cancel returns true only when it stops a pending run, so only the first stop of a
		// scheduled task triggers the final flush.
		if (task.cancel()) {
			flush();
		}
	}
	
	/**
	 * Clears each entry's data but keeps the routine keys in the map.
	 */
	public void reset() {
		for (CoverageData cd : this.values()) {
			cd.clear();
		}
	}
	
	/**
	 * Lazily creates the entry for a routine, sized by its line count from jrt.getNbLines().
	 */
	protected CoverageData getCoverageData(jRunTime jrt) {
		CoverageData cd = get(jrt.getBASICName());
		if (cd == null) {
			cd = new CoverageData(jrt.getNbLines(), jrt.getPackageBasic());
			put(jrt.getBASICName(), cd);
		}
		return cd;
	}
}

package com.fendenor.tafj.dataaccess;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Class to hold information regarding the execution of a session
 */
public class T24Cursors {
	/**
	 * Cursor bookkeeping for one session; only the cursor whose key matches sessionId drives the
	 * drop decision.
	 */
	private int totalCursorsInUse = 0;
	private int maxOpenCursors = 0;
	/**
	 * Built from a double, so it holds the binary value closest to 0.2, slightly above it, not
	 * exactly 0.2.
	 */
	private static final BigDecimal PERCENT_CURSOR_BUFFER = new BigDecimal(0.2);
	private static final BigDecimal ONE = new BigDecimal(1);
	private Hashtable<String, T24Cursor> cursors = new Hashtable<String, T24Cursor>();
	private long timeBegin = 0;
	private int t24Cachesize = 0;
	private String sessionId = null;

	public int getLastDroppedCount() {
		return lastDroppedCount;
	}

	private int lastDroppedCount = 0;

	// Initiate DATABASE Logger
	final static Logger logger = Logger.getLogger("DATABASE");

	public T24Cursors(String sessionId) {
		timeBegin = System.currentTimeMillis();
		this.sessionId = sessionId;
	}

	public void addCursor(T24Cursor cursor) {
		// Keyed by the cursor's session id, so a second cursor for the same session replaces the
		// first.
		cursors.put(cursor.getSessionId(), cursor);
	}

	public int getTotalCursorsInUse() {
		return totalCursorsInUse;
	}

	public void setTotalCursorsInUse(int totalCursorsInUse) {
		this.totalCursorsInUse = totalCursorsInUse;
	}

	public int getMaxOpenCursors() {
		return maxOpenCursors;
	}

	public void setMaxOpenCursors(int max) {
		this.maxOpenCursors = max;
	}

	public boolean isTimeToReport() {
		long timeNow = System.currentTimeMillis();
		// True once 30 seconds have passed since construction; timeBegin is never reset.
		if ((timeNow - timeBegin) > 30000)
			return true;
		else
			return false;
	}

	public void setT24Cachesize(int size) {
		t24Cachesize = size;
	}

	/**
	 * Returns 0 unless usage plus the 20% buffer is above 100%, otherwise 20% of maxOpenCursors.
	 * Example: 850 of 1000 open gives 0.85 + 0.2 > 1, so 200 are dropped. If maxOpenCursors is 0
	 * or this session has no cursor, the error is caught, logged and 0 is returned.
	 */
	public int determineHowManyToDump() {
		int dropAmount = 0;
		T24Cursor cursor = cursors.get(sessionId);
		try {
			BigDecimal cc = new BigDecimal(Integer.toString(cursor.getCursorCount()));
			BigDecimal maxOpen = new BigDecimal(Integer.toString(maxOpenCursors));
			BigDecimal percentUsed = cc.divide(maxOpen, 4, RoundingMode.HALF_DOWN);
			if (percentUsed.add(PERCENT_CURSOR_BUFFER).compareTo(ONE) == 1) {
				// Needs to drop 20% of maxopencursors. Do it by individual session.
				dropAmount = (new BigDecimal(maxOpenCursors)).multiply(new BigDecimal(0.2)).intValue();	
			}
			lastDroppedCount = dropAmount;
		} catch (Exception e) {
			logger.error("Failed in determineHowManyToDump: " + e.getMessage() + " cursor.getCursorCount(): " + (cursor != null ? Integer.toString(cursor.getCursorCount()) : "null") + " maxOpenCursors: " + maxOpenCursors);
		}
		return dropAmount;
	}
}

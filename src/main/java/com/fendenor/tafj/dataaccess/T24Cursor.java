package com.fendenor.tafj.dataaccess;

/**
 * 
 * Simple class to hold session specific database cursor information. 
 * This is class is used so that we can capture information that can be used when diagnosing problems
 *
 */
public class T24Cursor {
	/**
	 * Per-session cursor snapshot, kept only to help diagnose cursor use.
	 */
	private String sessionId = null;
	private String user = null;
	private int cursorCount = 0;

	public int getCursorCount() {
		return cursorCount;
	}

	public T24Cursor(String sid, String user, int cursorCount) {
		sessionId = sid;
		this.user = user;
		this.cursorCount = cursorCount;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getSessionId() {
		return sessionId;
	}
}

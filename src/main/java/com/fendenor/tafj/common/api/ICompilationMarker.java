/*
 * Describes one compiler or analysis message: its kind, text, source line and rule key.
 */
package com.fendenor.tafj.common.api;

public interface ICompilationMarker {
	public static enum MARKER_TYPE {ERROR, WARNING, INFO, SONAR_ISSUE, SONAR_METRIC};	
	
	/**
	 * Interface fields are implicitly static and final, so this is always ERROR and is separate
	 * from what getType returns.
	 */
	public MARKER_TYPE type = MARKER_TYPE.ERROR;

	// getters
	public MARKER_TYPE getType();
	public String getMessage();
	public int getLine();
	public String toString();
	public String getRuleKey();
}

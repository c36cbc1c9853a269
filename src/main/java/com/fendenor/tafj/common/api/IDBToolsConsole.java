/*
 * Holds console display settings: a fetch-first count, column display on or off, a response
 * separator string and whether to warn on exit, plus a call to release fixed data.
 */
package com.fendenor.tafj.common.api;

public interface IDBToolsConsole {
	/**
	 * Constant text for the usage command.
	 */
	public static final String _command_usage = "USAGE";
	public void unholdFixedData();
	public void setShowExitWarning(boolean val);
	
	public int getFetchFirst();

	public void setColumnDisplay(boolean val);
	
	public void setResponseSeparator(String separator);
	
	public boolean getColumnDisplay();
	public String getResponseSeparator();

}

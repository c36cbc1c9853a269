/*
 * Collects command output as a list of result rows through one shared DBToolsResultBuilder. A line
 * is either added whole with addToResult or built in pieces with prepareResult and closed with
 * flushResult; both add the builder's result only when it is non-null and then reset the builder.
 * The rows list itself is returned to callers, so it grows until cleared.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.tools.integration.DBToolsResultBuilder;

import java.util.ArrayList;
import java.util.List;

public abstract class LoggableCommand {

	List<IDBToolsResult> rows = new ArrayList<IDBToolsResult>();
	private DBToolsResultBuilder resultBuilder = new DBToolsResultBuilder();

	protected void addToResult(String s) {
		IDBToolsResult result = resultBuilder.appendLine(s);
		if (result != null){
			rows.add(result);
		}

		resultBuilder.reset();
	}

	/**
	 * Used to have timing appended to the end of a message of timing log.
	 */
	protected void addToResult(String message, long start, long end) {
		addToResult(concatTime(message, start, end));
	}

	protected void prepareResult(String s, boolean wrap) {
		resultBuilder.appendToLine(s, wrap);
	}
	protected void prepareResult(String s) {
		resultBuilder.appendToLine(s, true);
	}

	
	protected void flushResult() {
		IDBToolsResult result = resultBuilder.flushLine();
		if (result != null){
			rows.add(result);
		}
		resultBuilder.reset();
	}

	public void setScriptMode(boolean scriptMode) {
		resultBuilder.setScriptMode(scriptMode);
	}

	public void setLogFileName(String logFileName) {
		// Only whether the name is non-empty is passed on; the name itself is not kept.
		resultBuilder.setLogToFile(logFileName != null && logFileName.length() > 0);
	}
	
	public void setSilentMode(boolean isSilentMode) {
		resultBuilder.setSilentMode(isSilentMode);
	}
	
	public void clearCommandOutput() {
		rows.clear();
	}
	
	public List<IDBToolsResult> getCommandOutput() {
		return rows;
	}
	
	public void addToCommandOutput(String s){
		addToResult(s);
	}

	/**
	 * For 3,725,000 ms the suffix is " - 1 Hrs 2 Mins 5 Secs "; milliseconds below a whole second
	 * are dropped.
	 */
	private String concatTime(String message, long start, long end) {
		long lTemp = end - start;
		StringBuilder sb = new StringBuilder();
		sb.append(message);
		sb.append(" - ");
		sb.append(lTemp / 1000 / 60 / 60);
		sb.append(" Hrs ");
		sb.append(lTemp / 1000 / 60 % 60);
		sb.append(" Mins ");
		sb.append(lTemp / 1000 % 60);
		sb.append(" Secs ");
		return sb.toString();
	}
}

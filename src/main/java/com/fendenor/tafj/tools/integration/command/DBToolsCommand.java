/*
 * Defines the contract for DB tools commands: session and mode setters, execute returning a list
 * of results, and methods to add to, read and clear the accumulated command output.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.jSession;

import java.util.List;

public interface DBToolsCommand {

	final String DOUBLE_BYTE_TAG = "<double-byte-sep/>";

	void setUpSession(jSession jSession);

	List<IDBToolsResult> execute(String[] args);

	void setScriptMode(boolean b);

	void setLogFileName(String logFileName);

	void setSilentMode(boolean b);

	void clearCommandOutput();

	List<IDBToolsResult> getCommandOutput();
	
	IDBToolsCommand.DBToolsCommandEnum getCommandType();

	void addToCommandOutput(String output);

}

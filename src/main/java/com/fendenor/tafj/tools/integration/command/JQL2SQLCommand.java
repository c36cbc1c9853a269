/*
 * Turns a JQL query into SQL text. execute joins the arguments with spaces, compiles the query
 * with the session given by setUpSession, and adds the resulting SQLStatement property, or the
 * exception message on failure, as a result row.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.jql.JQL2SQLCompiler;

import java.util.List;

public class JQL2SQLCommand extends LoggableCommand implements DBToolsCommand {
	
	jSession session;

	@Override
	public void setUpSession(jSession session) {
		this.session = session;
	}
	
	
	@Override
	public List<IDBToolsResult> execute (String[] args) {
		
		StringBuilder command = new StringBuilder();
		for(String string : args){
			command.append(string).append(" ");
		}
		
		String jql = command.toString().trim();

		JQL2SQLCompiler convertor = new JQL2SQLCompiler(session);
		try {
			addToResult(convertor.doIt(jql).getPropertyS("SQLStatement"));
		} catch (Exception e) {
			addToResult(e.getMessage());
		}

		// rows is never cleared here, so results from earlier calls stay in the list unless
		// clearCommandOutput is called.
		return rows;

	}

	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return IDBToolsCommand.DBToolsCommandEnum.JQL2SQLCommand;
	}	
}

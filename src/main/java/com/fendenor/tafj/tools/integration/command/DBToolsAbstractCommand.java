/*
 * Wraps another DBToolsCommand: setters are passed through, and execute surrounds the wrapped
 * command's execute with optional redirection of System.out to a log file, a user check, a trace
 * log line and an optional commit. Redirection is undone in a finally block, so an exception from
 * the wrapped command still puts System.out back.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.logging.facade.MDC;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.api.IDBToolsUser;
import com.fendenor.tafj.common.jSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

/**
 * Should implement the following features for any command : - redirection to a
 * log file (when logFile is not empty) - user authentication
 * 
 */
public class DBToolsAbstractCommand implements DBToolsCommand {

	private DBToolsCommand command;
	private IDBToolsUser user;
	private FileOutputStream fos;
	private PrintStream out;
	/**
	 * Holds the System.out that was in place before redirection so it can be restored afterwards.
	 */
	private PrintStream original;
	private String logFile;
	private boolean silentMode;
	private boolean commitMode;
	private StringBuilder sb;
	private static Logger logger = LoggerFactory.getLogger("DBTOOLS");

	public DBToolsAbstractCommand(DBToolsCommand command, IDBToolsUser user) {
		super();
		this.command = command;
		this.user = user;
	}

	@Override
	public void setUpSession(jSession session) {
		command.setUpSession(session);
	}

	@Override
	public void setScriptMode(boolean script) {
		command.setScriptMode(script);
	}

	@Override
	public void setLogFileName(String logFileName) {
		logFile = logFileName;
		command.setLogFileName(logFileName);
	}

	@Override
	public void setSilentMode(boolean silent) {
		silentMode = silent;
		command.setSilentMode(silent);

	}

	@Override
	public void clearCommandOutput() {
		command.clearCommandOutput();

	}

	@Override
	public List<IDBToolsResult> execute(String[] args) {

		List<IDBToolsResult> list = null;
		redirectSystemOut();
		try {
			// A null user skips the check entirely; only a present but unauthenticated user is
			// refused, and then the wrapped command is not run.
			if (user != null && (user == null || !user.isAuthenticated())) {
				// authentication failed
				command.addToCommandOutput("Missing user credentials, please setup a valid user");
				list = command.getCommandOutput();
			} else {
				traceCommand(args);
				list = command.execute(args);
				// commitMode can only become true when the wrapped command is a SQLCommand, which
				// keeps this cast from failing.
				if (commitMode) {
					((SQLCommand) command).commit();
				}
			}
		} finally {
			stopSystemOutRedirect();
		}

		return list;
	}

	private void redirectSystemOut() {
		// Redirection happens only for a non-empty log name outside silent mode; the file, named
		// logFile plus .log in the DBTools log directory, is opened for appending.
		if (logFile != null && logFile.length() > 0 && !silentMode) {

			original = System.out;

			try {

				File log = new File(TAFJSystem.getInstance().getLogDirectoryDBTools(), logFile + ".log");
				log.getParentFile().mkdirs();
				fos = new FileOutputStream(log, true);
				out = new PrintStream(fos);
				System.setOut(out);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	private void traceCommand(String[] args) {

		if(sb == null){
			sb = new StringBuilder();			
		}
		sb.delete(0, sb.length());
		sb.append(command.getCommandType().getCommandName());

		// args must not be null here, as each entry is appended after the command name with a
		// space.
		for (String arg : args) {
			sb.append(" ");
			sb.append(arg);
		}
		if (user != null) {
			MDC.put("userName", user.getUserName());
		}

		logger.info(sb.toString());

		// Removing the user name after the single log call keeps it off later log lines on the
		// same thread.
		MDC.remove("userName");
	}

	private void stopSystemOutRedirect() {
		if (logFile != null && fos != null) {
			try {
				fos.flush();
				fos.close();
				System.setOut(original);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	public void setCommitMode(boolean commitMode) {
		if (command instanceof SQLCommand) {
			this.commitMode = commitMode;
		}
	}

	/**
	 * The wrapper does not provide this or the two methods after it; callers must use the wrapped
	 * command for them.
	 */
	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addToCommandOutput(String output) {
		throw new UnsupportedOperationException();

	}

	@Override
	public List<IDBToolsResult> getCommandOutput() {
		throw new UnsupportedOperationException();
	}
}

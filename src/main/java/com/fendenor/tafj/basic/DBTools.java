/*
 * Runs a database tools command from a BASIC call or command line on behalf of the session. invoke
 * joins the arguments into one space-separated line, finds the option flags, strips their tokens
 * off the front of the token array, and resolves the next token as the command name. It then
 * configures a DBToolsCommandImpl (user, script, silent, commit, fetch and log settings) and
 * executes it, optionally printing results and committing the connection in servlet mode. INSTANCE
 * and stack share one runtime per session under the key "DBTools".
 */
package com.fendenor.tafj.basic;

import com.fendenor.tafj.api.DBToolsCommandImpl;
import com.fendenor.tafj.common.Environment;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.api.IDBToolsUser;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.logging.TAFJCommonLogging;
import com.fendenor.tafj.runtime.extension.BasicReplacement;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.tools.integration.DBToolsUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Replacement for the "DBTOOLS" command.
 * <p>
 * Line Format : DBTOOLS [-silent] [-log logfileName] DBTOOLS-COMMAND-NAME COMMAND ARGS
 * <p>
 * Additional Arguments:
 * 		[-servlet]    - servlet mode; the connection is committed after the command and -commit is ignored.<p>
 * 		[-commit] 	  - run the command in commit mode.<p>
 * 		[-fetchAll]   - fetch all rows.<p>
 * 		[-u user] [-p password] [-enc] - credentials, -enc marks the password as encrypted.<p>
 * 		[-out]        - print the results instead of running in script mode.<p>
 */
public class DBTools extends BasicReplacement implements TAFJCommonLogging {

	/**
	 * Per-instance formatter used only for the timestamp suffix of default log file names.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
	private static final String className = "DBTools";
 
	/**
	 * Returns null on every path, so callers get no result value; outcomes are only logged or
	 * printed.
	 */
	public jVar invoke(Object ...par) {

		String argString = "";
		jVar returnVar = null;

		if (par != null && par.length > 0 && par[0] != null) {
			// CALL DBTOOLS(LINE) passes the whole line, EXECUTE "DBTOOLS ..." one word per argument
			StringBuilder line = new StringBuilder(par[0].toString());
			// A null later argument is appended as the text "null" by StringBuilder.
			for (int i = 1; i < par.length; i++) {
				line.append(' ').append(par[i]);
			}
			argString = line.toString();
		} else if (session.getLineArguments() != null && !session.getLineArguments().equals("")) {
			// Drops the leading seven characters of the command word, so "DBTOOLS -silent X"
			// yields "-silent X"; a line shorter than seven characters throws
			// StringIndexOutOfBoundsException.
			argString = session.getLineArguments().substring("DBTOOLS".length()).trim();
		} else {
			databaseLogger.error("Incorrect invocation of " + className + " no argument found");
			return returnVar; // null
		}

		if (databaseLogger.isInfoEnabled()) {
			// The argument line can carry a password, so it is masked before logging.
			databaseLogger.info(className + " called with argument: " + maskPassword(argString));
		}

		// Repeated spaces give empty tokens, for example "a  b" splits to ["a", "", "b"], which
		// then count as positions for the front-stripping below.
		String[] argStringArr = argString.split(" ");
		String silentRequested = Environment.searchInArguments(argStringArr, "-silent", true);
		String commitRequested = Environment.searchInArguments(argStringArr, "-commit", true);
		String servletModeRequested = Environment.searchInArguments(argStringArr, "-servlet", true);
		String fetchAllRequested = Environment.searchInArguments(argStringArr, "-fetchAll", true);
		String logFileName = Environment.searchInArguments(argStringArr, "-log", false);
		String userName = Environment.searchInArguments(argStringArr, "-u", false);
		String password = Environment.searchInArguments(argStringArr, "-p", false);
		String encryptedPassword = Environment.searchInArguments(argStringArr, "-enc", true);
		String outputFileName = Environment.searchInArguments(argStringArr, "-out", true);
		boolean servletMode = false;
		IDBToolsUser user = null;
		
		// Only the presence of -enc selects the constructor that marks the password as encrypted.
		if (encryptedPassword != null) {
			user = new DBToolsUser(userName, password, true);
		} else {
			user = new DBToolsUser(userName, password);
		}
		
		if (servletModeRequested != null) {
			// removeArgs always drops tokens from the front of the array, so every option must
			// come before the command name; only the token count matters, not the order of the
			// options.
			argStringArr = removeArgs(argStringArr, 1);
			Thread.currentThread().setName(className + " servlet-" + Thread.currentThread().getId());
			servletMode = true;
		}
		
		IDBToolsCommand dbToolsCommand = new DBToolsCommandImpl(session);
		// Without -out the command runs in script mode; with it, results are printed through CRT
		// further down.
		if (outputFileName == null) {
			dbToolsCommand.setScriptMode(true);
		}
		
		dbToolsCommand.setUser(user);

		if (silentRequested != null) {
			if (databaseLogger.isInfoEnabled()) {
				databaseLogger.info(className + " - silent mode requested - no output generated");
			}
			dbToolsCommand.setSilentMode(true);
			argStringArr = removeArgs(argStringArr, 1);
		}

		// In servlet mode the commit flag is not applied and its token is not stripped here.
		if (commitRequested != null && !servletMode)  {
			if (databaseLogger.isInfoEnabled()) {
				databaseLogger.info(className + " - commit requested");
			}
			dbToolsCommand.setCommitMode(true);
			argStringArr = removeArgs(argStringArr, 1);
		}
		
		if (fetchAllRequested != null) {
			if (databaseLogger.isInfoEnabled()) {
				databaseLogger.info(className + " - fetchAll requested");
			}
			dbToolsCommand.setUpParameters("SQLFetchFirstParameter", "All rows");			
			argStringArr = removeArgs(argStringArr, 1);
		}

		if (logFileName != null) {
			dbToolsCommand.setLogFileName(logFileName);
			if (databaseLogger.isInfoEnabled()) {
				databaseLogger.info(className + " - log file name provided: " + logFileName);
			}
			// Options that take a value remove two tokens, the flag and its value.
			argStringArr = removeArgs(argStringArr, 2);

		}

		if (userName != null) {
			if (databaseLogger.isInfoEnabled()) {
				databaseLogger.info(className + " - username provided: " + userName);
			}
			argStringArr = removeArgs(argStringArr, 2);
		}
		
		if (password != null) {
			argStringArr = removeArgs(argStringArr, 2);
		}
		
		if (encryptedPassword != null) {
			argStringArr = removeArgs(argStringArr, 1);
		}
		
		if (outputFileName != null) {
			argStringArr = removeArgs(argStringArr, 1);
		}

		// All tokens were consumed by options, so no command name remains.
		if (argStringArr.length < 1) {
			databaseLogger.error("Incorrect DBTOOLS command syntax:" + maskPassword(argString));
			databaseLogger.error("DBTOOLS command syntax should be: DBTOOLS [-silent] [-log logfileName] DBTOOLS-COMMAND-NAME COMMAND ARGS");
			return returnVar;
		}

		// An unknown name presumably yields null, which the else branch at the end reports.
		IDBToolsCommand.DBToolsCommandEnum commandEnumType = IDBToolsCommand.DBToolsCommandEnum.getEnumFromCommandName(argStringArr[0]);
		argStringArr = removeArgs(argStringArr, 1);

		String commandArgString = "";
		for (String arg : argStringArr) {
			// Each argument gets a leading space, so ["T1", "x"] becomes " T1 x".
			commandArgString += " " + arg;
		}

		if (commandEnumType != null) {
			// A default log name is set only in appserver mode when neither -log nor -out was
			// given, in the form commandName-yyyy-MM-dd-HH-mm-ss-SSS.
			if (logFileName == null && session.isAppserverMode() && outputFileName == null) {
				// default log file name when none was given
				String defaultFileName = commandEnumType.getCommandName() + "-" + formatter.format(new Date());
				dbToolsCommand.setLogFileName(defaultFileName);
				if (databaseLogger.isInfoEnabled()) {
					databaseLogger.info(className + " - default log file name: " + defaultFileName);
				}

			}

			long startTime = -1;
			long stopTime = -1;
			if (databaseLogger.isInfoEnabled()) {
				// Timing is captured only when info logging is enabled, matching the check before
				// the elapsed-time message.
				startTime = System.currentTimeMillis();
				databaseLogger.info(className + " - executing command: " + commandEnumType.name() + " with argument " + commandArgString);
			}
			
			List<IDBToolsResult> results = dbToolsCommand.execute(commandEnumType, commandArgString);
			
			if (outputFileName != null && results != null) {
				for (IDBToolsResult result : results) {
					CRT(result.toString());
				}
			}

			if(servletMode){
				try {
					// Servlet mode commits the session connection after the command; failures are
					// logged and not rethrown.
					session.getDB().getConductor().getConnection().commit();
				} catch (Exception e) {
					databaseLogger.error("Error during commit for " + className + " - command: " + commandEnumType.name() + " with argument " + commandArgString, e);
				}
			}

			if (databaseLogger.isInfoEnabled()) {
				stopTime = System.currentTimeMillis();
				databaseLogger.info(className + " - command: " + commandEnumType.name() + " with argument " + commandArgString + " executed in ms" + (stopTime - startTime));
			}

		} else {
			databaseLogger.error("Incorrect or unsupported DBTOOLS command name provided:" + maskPassword(argString));
		}
		
		
		return returnVar;
	}

	public static jRunTime INSTANCE(jSession session) {
		// Reuses the runtime cached in the session; otherwise a new DBTools is created and
		// initialized, and caching it is left to stack.
		jRunTime rt = session.getRuntimeCache(DBTools.className);
		if (rt == null) {
			rt = new DBTools();
			rt.init(session);
		}
		return rt;
	}

	public void stack(jRunTime referent) {
		session.setRuntimeCache(DBTools.className, referent);
	}

	/**
	 * Replaces the token after each "-p" with "****", so "-u a -p s X" logs as "-u a -p **** X"; a
	 * trailing "-p" with no value is left unchanged.
	 */
	private static String maskPassword(String args) {
		String[] tokens = args.split(" ");
		for (int i = 0; i < tokens.length - 1; i++) {
			if ("-p".equals(tokens[i])) {
				tokens[i + 1] = "****";
			}
		}
		return String.join(" ", tokens);
	}

	private static String[] removeArgs(String[] langString, int numberOfElements) {
		// Asking to remove more elements than exist gives a negative size and throws
		// NegativeArraySizeException.
		String[] resultArr = new String[(langString.length - numberOfElements)];
		int j = 0;

		for (int i = (numberOfElements); i < langString.length; i++) {
			resultArr[j] = langString[i];
			j++;
		}
		return resultArr;
	}
}

/*
 * Runs an OFS request through the OFS.BULK.MANAGER routine from a DBTools console and turns its
 * reply into console result rows. The first execute call starts a runtime session for the given
 * OFS source through startTAFJSession, then loads the bulk manager class by reflection and caches
 * its instance. Later calls reuse both the runner and the cached instance. setParentConsole must
 * be called before a request runs, because splitting the response and choosing the display mode
 * both read the parent console.
 */
package com.fendenor.tafj.tools.integration.command;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IDBToolsCommand;
import com.fendenor.tafj.common.api.IDBToolsConsole;
import com.fendenor.tafj.common.api.IDBToolsResult;
import com.fendenor.tafj.common.exception.StopRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.runtime.trun;

import java.lang.reflect.Method;
import java.util.List;

public class OFSCommand extends LoggableCommand implements DBToolsCommand {

	jSession session;
	/**
	 * Non-null only after startTAFJSession succeeds; its session is the one handed to both
	 * reflectively loaded routines.
	 */
	private trun runner;
	private IDBToolsConsole parentConsole;
	/**
	 * Bound to the runner's session when created; built once and then reused by every later
	 * execute.
	 */
	private jRunTime OFS_BULK_MANAGER_INSTANCE = null;

	@Override
	public void setUpSession(jSession session) {
		this.session = session;

	}

	@Override
	public List<IDBToolsResult> execute(String[] args) {
		/* 
		 * The first argument is the OFS source; the remaining arguments
		 * are joined with spaces to form the OFS request
		 */
		String requestString, OFSSource;;
		jVar response = null;

		// With more than two arguments, args[0] is the source and the rest are joined with single
		// spaces and trimmed, e.g. [SRC, A,B, C] gives the request "A,B C".
		int argsLength = (args == null) ? 0 : args.length;

		if ((args != null) && (argsLength > 2)) {
			requestString = "";
			for (int index = 1; index < args.length; index++)
				requestString += args[index] + " ";
			OFSSource = args[0];
			requestString = requestString.trim();

		} else if (argsLength == 2) {
			OFSSource = args[0];
			requestString = args[1];
		} else {
			addToResult("You have to provide 2 String arguments when executing OFSCommand: OFS source and OFS request");
			return rows;
		}

		try {
			// The session is started at most once; if startup fails, runner stays null, the
			// request is skipped and only the startup error row is returned.
			if (runner == null) {
				startTAFJSession(OFSSource);
			}
			if (runner != null) {
				response = jVarFactory.get();
				jVar dest = jVarFactory.get();
				jVar request = jVarFactory.get(requestString);
				// The routine receives request, response and dest in this order and fills response
				// in place.
				jVar[] paramArray = new jVar[] { request, response, dest };

				// a single OFS.BULK.MANAGER instance is created and reused
				if (OFS_BULK_MANAGER_INSTANCE == null) {
					Class ofsBulkClass = TAFJSystem.getInstance().loadClass("com.fendenor.t24.OFS_BULK_MANAGER_cl");
					if (ofsBulkClass == null) {
						addToResult("Cannot find class OFS.BULK.MANAGER. Please make sure your TAFJ project point to a valid T24 distribution");
						return rows;
					}
					Method instanceMethod = ofsBulkClass.getDeclaredMethod("INSTANCE", jSession.class);
					// INSTANCE is a static factory that takes the session, hence the null receiver
					// for invoke.
					OFS_BULK_MANAGER_INSTANCE = (jRunTime) instanceMethod.invoke(null, runner.getSession());
				}
				
				if (OFS_BULK_MANAGER_INSTANCE != null) {
					try {
						OFS_BULK_MANAGER_INSTANCE.invoke(paramArray);
						if (response != null) {
							String responseSeparator = parentConsole.getResponseSeparator();
							// String.split treats the console's separator as a regular expression.
							String[] split = response.toString().split(responseSeparator);
							for (String rawReq : split) {
								// Without column display, the pieces are buffered by prepareResult
								// and emitted together by flushResult after the loop; with it,
								// each piece becomes its own row.
								if (!parentConsole.getColumnDisplay()) {
									prepareResult(rawReq);
								} else {
									addToResult(rawReq);
								}
							}
							if (!parentConsole.getColumnDisplay()) {
								flushResult();
							}
						} else {
							addToResult("Null response from OFS.BULK.MANAGER to your request");
						}
					} catch (StopRuntimeException stopEx) {
						addToResult(stopEx.getMessage());
					}
				}
			}
		} catch (Exception e) {
			// Any reflection or runtime failure ends up as one result row holding the exception
			// message.
			addToResult(e.getMessage());
		}

		return rows;
	}

	/**
	 * Starts TAFJ session to be able to run OFSBulkManager
	 * 
	 * @param ofsSource - OFS source
	 */
	private void startTAFJSession(String ofsSource) {
		try {
			Class ncl = TAFJSystem.getInstance().loadClass("com.fendenor.t24.JF_INITIALISE_CONNECTION_cl");
			if (ncl != null) {
				// The source is stored on the session before the runner is initialised from that
				// session.
				session.setProperty("OFS_SOURCE", ofsSource);
				runner = new trun();
				runner.init(session);

				Method instanceMethod = ncl.getDeclaredMethod("INSTANCE", jSession.class);
				jRunTime jRunTime = (jRunTime) instanceMethod.invoke(null, runner.getSession());
				// Runs the connection initialisation routine with no arguments, in the runner's
				// session.
				jRunTime.invoke();
			} else {
				addToResult("Cannot find class JF.INITIALISE.CONNECTION. Please make sure your TAFJ project point to a valid T24 distribution");
			}
		} catch (Exception e) {
			if (runner.getSession() != null) {
				runner.getSession().shutDown();
			}
			// Clearing runner makes the next execute try the session start again.
			runner = null;
			addToResult("Error while initializing T24 session: " + e.getMessage());
		}
	}

	/**
	 * Sets reference to {@link IDBToolsConsole}
	 * @param console - parent console
	 */
	public void setParentConsole(IDBToolsConsole console) {
		this.parentConsole = console;

	}

	@Override
	public IDBToolsCommand.DBToolsCommandEnum getCommandType() {
		return IDBToolsCommand.DBToolsCommandEnum.OFSCommand;
	}

}

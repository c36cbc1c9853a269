/*
 * Runs a program session in the background, either inside this JVM through a trun instance or as a
 * separate java process. The property temn.tafj.runtime.phantom.as.process (default true) picks
 * the mode. Both constructors strip every "-b" argument and call initRunner, which in process mode
 * only stores the arguments and otherwise builds and initialises the trun. run either launches the
 * child process or registers the session with the debugger bridge, runs it and unregisters it. The
 * property is read again in run, so the mode is checked at both points.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.runtime.debugger.DebuggerBridge;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class BackgroundRunner implements Runnable, Serializable {

	private static final long	serialVersionUID	= 6517732491144615350L;
	private boolean				_bRunning			= false;
	private trun				_runner				= null;

	// multi-thread launcher
	private static int			SESSION_COUNT		= 0;

	private String[]			_aParams			= null;
	/**
	 * Holds the in-process session ID or the UID parsed from the child's output, and stays 0 when
	 * neither is obtained.
	 */
	private int					_nUID				= 0;

	private static final Logger	logger				= LoggerFactory.getLogger("RUNTIME");

	/**
	 * May be null; run checks it before both registering and unregistering.
	 */
	private final DebuggerBridge _bridge;

	/**
	 * BG process.
	 */
	public BackgroundRunner(ArrayList<String> al, boolean bDisplayOutput, DebuggerBridge bridge) {
		ArrayList<String> aTmp = new ArrayList<>();
		for (String sParam : al) {
			if (!sParam.equals("-b")) {
				aTmp.add(sParam);
			}
		}
		initRunner(aTmp.toArray(new String[aTmp.size()]), bDisplayOutput, bridge);
		_bridge = bridge;
	}

	public BackgroundRunner(String[] params, boolean bDisplayOutput, DebuggerBridge bridge) {
		// suppression -b
		ArrayList<String> aTmp = new ArrayList<>();
		for (int i = 0; i < params.length; i++) {
			String sParam = params[i];
			if (!sParam.equals("-b")) {
				aTmp.add(sParam);
			}
		}

		initRunner(aTmp.toArray(new String[aTmp.size()]), bDisplayOutput, bridge);
		_bridge = bridge;
	}

	private void initRunner(String[] params, boolean bDisplayOutput, DebuggerBridge bridge) {
		if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.phantom.as.process", true)) {
			_aParams = params;
			return;
		}
		// When temn.tafj.runtime.view.background.output is true, the flag passed to
		// setIsBackground is forced to false.
		if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.view.background.output", false)) {
			bDisplayOutput = false;
		}
		_runner = new trun();
		try {
			_runner.initTAFJSystem(params, bridge);
			_runner.setIsBackground(bDisplayOutput);
			_nUID = _runner.getSession().getSessionID();
		} catch (Exception e) {
			_runner = null;
		}
	}

	public boolean isRunning() {
		return _bRunning;
	}

	public int getSessionID() {
		return _nUID;
	}

	public void run() {
		if (TAFJSystem.getInstance().getProperty("temn.tafj.runtime.phantom.as.process", true)) {
			startAsProcess();
			return;
		}
		if (_runner == null) {
			_bRunning = false;
			return;
		}
		try {
			_bRunning = true;
			Thread.currentThread().setName("Session B" + (++SESSION_COUNT));
			if (_bridge != null) {
				_bridge.registerSession(_runner.getSession());
			}
			_runner.run();
			_bRunning = false;
		} catch (Exception e) {
			logger.error("Error in backgroundProcess", e);
			_bRunning = false;
		}

		// Unregistering happens both after normal completion and after an exception from the
		// session.
		if (_bridge != null) {
			_bridge.unRegisterSession(_runner.getSession());
		}

		// The session's shutdown hook is detached from the JVM and started right away, so its work
		// runs now rather than at JVM exit.
		ShutDownThread shutDownThread = _runner.getSession().getShutDownThread();
		if (shutDownThread != null) {
			Runtime.getRuntime().removeShutdownHook(shutDownThread);
			shutDownThread.start();
		}
		_runner = null;
	}

	/**
	 * Builds the child command line: the java binary under java.home/bin, the JVM options,
	 * -Dtafj.home, the class path, the trun main class, -cf with the configuration file, -getid,
	 * and then the caller's arguments. For example, arguments {"-Xmx2G", "PROG"} end the command
	 * with "-getid PROG".
	 */
	private void startAsProcess() {
		// Command line of the new JVM
		List<String> execParams = new ArrayList<String>();

		// Look up well known name of java
		String javaBinary = new File(new File(TAFJSystem.getInstance().getProperty("java.home"), "bin"), "java").getAbsolutePath();

		if (ConstantsOS.isWindows) {
			javaBinary = javaBinary.concat(".exe");
		}
		String javaClassPath = TAFJSystem.getInstance().getProperty("java.class.path");
		execParams.add(javaBinary);

		if (logger.isDebugEnabled()) {
			logger.debug("Launching java VM .....");
		}

		String parameters = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.new.process.params", "-Xmx1024M");
		// Options are split on spaces only, so a single option cannot itself contain a space.
		StringTokenizer stParams = new StringTokenizer(parameters, " ");

		while (stParams.hasMoreTokens()) {
			execParams.add(stParams.nextToken());
		}

		// Add tafj.home property to JVM arguments
		execParams.add("-Dtafj.home=" + TAFJSystem.getInstance().getHome().getAbsolutePath());
		execParams.add("-cp");
		execParams.add(javaClassPath);
		execParams.add("com.fendenor.tafj.runtime.trun");
		execParams.add("-cf");
		execParams.add(TAFJSystem.getInstance().getProperty("temn.tafj.conf.file", "tafj.properties")); // get the configuration file
		execParams.add("-getid");// Asking for UID
		// Caller options starting with -X are dropped, so the child's JVM settings come only from
		// temn.tafj.runtime.new.process.params.
		for (String sParam : _aParams) {
			if (!sParam.startsWith("-X") && !sParam.equals("-b")) {
				execParams.add(sParam);
			}
		}
		String[] params = execParams.toArray(new String[execParams.size()]);

		BufferedReader readFromProcess = null;
		try {
			if (logger.isDebugEnabled()) {
				StringBuilder sb = new StringBuilder();
				for (String s : execParams) {
					sb.append(s).append(" ");
				}
				logger.debug("Command : " + sb.toString());
			}

			Process p = Runtime.getRuntime().exec(params);

			// exitValue throws while the process is still running. That exception is swallowed and
			// nReturn stays 0, so only a process that has already exited with a positive code
			// counts as failed.
			int nReturn = 0;
			try {// Failed to extract the status of the process
				nReturn = p.exitValue();
			} catch (Exception e) {
			}

			if (nReturn > 0) {
				logger.error("Failed to execute a new Session.");
				_bRunning = false;
				return;
			}

			_bRunning = true;
			readFromProcess = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String sReturn = null;
			String s = null;
			// Reads the child's standard output until the first line containing <UID>. A line
			// "<UID>42</UID>" yields "42", because nStart + 5 skips the opening tag.
			while ((s = readFromProcess.readLine()) != null) {

				int nStart = s.indexOf("<UID>");
				if (nStart < 0) {
					continue;
				}
				int nEnd = s.indexOf("</UID>");
				sReturn = s.substring(nStart + 5, nEnd);
				break;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("New process started with UID : " + sReturn);
			}
			// If no UID line arrived (sReturn is null) or the text is not a number, _nUID stays 0.
			try {
				_nUID = Integer.parseInt(sReturn);
			} catch (Exception e) {
			}
		} catch (IOException tae) {
			logger.error("ERROR", tae);
		} finally {
			if (readFromProcess != null) {
				try {
					readFromProcess.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

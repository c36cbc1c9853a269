/*
 * Runs an interactive text debugger on the debugged session's own input and output streams.
 * showCode is the entry point at each stop: it reloads the source file when the runtime or source
 * path changes, prints the current line, reads a one-letter command and returns its numeric code
 * to the caller. Shared fields keep the loaded source lines, the last shown line and the last
 * returned code, so a repeated stop on the same line is answered without prompting. Breakpoint
 * commands are passed to the bridge and persisted at once, and variable and call stack commands
 * print values and then prompt again.
 */
package com.fendenor.tafj.runtime.debugger.console;

import com.fendenor.tafj.common.BasicCallStack;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.ConstantsTTY;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.os.PathSplitter;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.runtime.debugger.DebuggerBridge;
import com.fendenor.tafj.runtime.debugger.DebuggerInterface;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

// Text based (console) debugger interface, using the session's input and output.
public class DebuggerConsole implements DebuggerInterface {

	private jRunTime _currentRuntime = null;

	/**
	 * Lines of the current source file; index i holds line i + 1, and null means no file could be
	 * loaded.
	 */
	private Vector<String> _vSource = null;

	/**
	 * Zero-based index of the line last shown; -1 before the first stop.
	 */
	private int _currLine = -1;

	/**
	 * Code returned again without prompting when showCode is called twice in a row for the same
	 * line; it starts as 5, the step-in code.
	 */
	private int _lastRetVal = 5;

	private DebuggerBridge _bridge = null;

	/**
	 * 0xF800 when the "doublebytesep" property is set, otherwise 0, so FM becomes 0xF8FE or 0xFE
	 * and VM becomes 0xF8FD or 0xFD.
	 */
	public char DOUBLE_BYTE_SEP = (char) (TAFJSystem.getInstance().getProperty("doublebytesep") != null ? 0xF800 : 0);
	public char FM = (char) (DOUBLE_BYTE_SEP | 0xFE);
	public String sFM = Character.toString(FM);
	public char VM = (char) (DOUBLE_BYTE_SEP | 0xFD);
	public String sVM = Character.toString(VM);

	public DebuggerConsole(DebuggerBridge bridge) {
		_bridge = bridge;
	}

	@Override
	public void callStackChanged(BasicCallStack callStack) {
		
	}

	private String readLine(jRunTime runTime) {
		// Reads one line of user input from the session through a fresh variable.
		jVar var = jVarFactory.get();
		runTime.INPUT(var, 0, "", false, "", 0, 0);
		return var.toString();
	}

	/**
	 * Writes the text and the platform line separator using the default charset; write errors are
	 * ignored.
	 */
	private void printLine(jRunTime runTime, String sLine) {
		try {
			runTime.getSession().getIO().getOutputStream().write(sLine.getBytes());
			runTime.getSession().getIO().getOutputStream().write(ConstantsOS.LINE_SEP.getBytes());
		} catch (java.io.IOException i) {
		}
	}

	private void print(jRunTime runTime, String sLine) {
		try {
			runTime.getSession().getIO().getOutputStream().write(sLine.getBytes());
		} catch (java.io.IOException i) {
		}
	}

	@Override
	public int showCode(jRunTime runTime, int line, String strAppName, String strPath, boolean bStepReturn) {
		// line is 1-based, while the source vector is 0-based.
		int lineIndex = line - 1;
		try {
			if (isCodeChange(runTime, line, strAppName, strPath)) {
				_currentRuntime = runTime;
				File f = null;
				String srcPath = null;
				// Without an explicit path, the runtime's own source file is used; otherwise the
				// path is resolved against the configured source directories.
				if (strPath == null) {
					srcPath = runTime.getPathFileNameBasic();
				} else {
					srcPath = searchSource(strPath);
				}
				f = new File(srcPath);
				loadSource(f);
				// The user is prompted repeatedly until a file loads or 'I' is entered.
				while (_vSource == null) {
					printLine(runTime, ConstantsTTY.TTY_COLOR_RED + "Cannot find file " + f.getAbsolutePath());
					printLine(runTime, ConstantsTTY.TTY_COLOR_CANCEL + "Please enter the full path to the source or 'I' to ignore.");
					print(runTime, ConstantsTTY.TTY_COLOR_ORANGE + "TAFJ Debugger-> ");
					String sPath = readLine(runTime);
					if (sPath.equalsIgnoreCase("I")) {
						break;
					}
					loadSource(new File(sPath));
				}
				if (_vSource == null) {
					// Clearing the current runtime makes the next call try to load the source
					// again; 8 is the same code as Continue, so execution carries on.
					_currentRuntime = null;
					return 8;
				}
				printLine(runTime, ConstantsTTY.TTY_COLOR_ORANGE + "Source changed to " + f.getAbsoluteFile()
						+ ConstantsTTY.TTY_COLOR_CANCEL);
				// Setting line to -1 skips the repeated-line shortcut below, so the first line of
				// a newly loaded source is always shown.
				line = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (line >= 0 && _currLine == lineIndex) {
			return _lastRetVal;
		}
		String strLine = (_vSource.get(lineIndex));
		printLine(runTime, ConstantsTTY.TTY_COLOR_BOLD + (lineIndex + 1) + " : " + strLine  + ConstantsTTY.TTY_COLOR_CANCEL);
		_currLine = lineIndex;
		// /////////////////////////
		// Read command
		// /////////////////////////
		int iCommand = readCommand(runTime);
		_lastRetVal = iCommand;
		// After Continue (8) or Step out (7), the remembered line becomes index 0, so a stop on
		// any other line compares as new and prompts again.
		if (iCommand == 8 || iCommand == 7) {
			_currLine = 0;
		}
		// Step over (6) requested while stepping from a return point is reported as code 10
		// instead.
		if (bStepReturn && iCommand == 6) {
			iCommand = 10;
		}
		return iCommand;
	}

	/**
	 * Always true for a different runtime; for the same runtime, false when both names are null,
	 * true when only the path is null, and otherwise true unless path and application name are
	 * equal.
	 */
	private boolean isCodeChange(jRunTime runTime, int line, String strAppName, String strPath) {
		if (runTime != _currentRuntime) {
			return true;
		}
		if (strAppName == null && strPath == null) return false;
		if (strPath == null) return true;
		return (!strPath.equals(strAppName));
	}

	private String searchSource(String srcPath) {
		Vector<String> vPaths = null;
		Vector<String> vAllPaths = new Vector<String>();
		// Backslashes are doubled before splitting, for example "C:\src" becomes "C:\\src".
		String strPath = TAFJSystem.getInstance().getProperty("temn.tafj.directory.basic");
		strPath = Util.replaceAll(strPath, "\\", "\\\\");
		if (vPaths == null) {
			vPaths = new Vector<String>();
			PathSplitter splitter = new PathSplitter(strPath);
			for (Iterator<String> it = splitter.iterator(); it.hasNext();) {
				String sPath = it.next();
				int iPos = sPath.indexOf("->");
				if (iPos > -1) {
					// Text from "->" onward is dropped, so "dirA->x" becomes "dirA".
					sPath = sPath.substring(0, iPos);
				}
				vPaths.add(sPath);
			}
		}
		// Insert directories are searched first and without duplicates, and the basic directories
		// are appended after them.
		strPath = TAFJSystem.getInstance().getProperty("temn.tafj.directory.insert");
		if (strPath != null) {
			strPath = Util.replaceAll(strPath, "\\", "\\\\");
			PathSplitter splitter = new PathSplitter(strPath);
			for (Iterator<String> it = splitter.iterator(); it.hasNext();) {
				String sPath = it.next();
				int iPos = sPath.indexOf("->");
				if (iPos > -1) {
					sPath = sPath.substring(0, iPos);
				}
				if (!vAllPaths.contains(sPath)) {
					vAllPaths.add(sPath);
				}
			}
		}
		for (String sPath : vPaths) {
			vAllPaths.add(sPath);
		}
		// Returns the absolute path of the first directory holding srcPath; if none does, srcPath
		// is returned unchanged and loading it may fail.
		for (String sPath : vAllPaths) {
			File f = new File(sPath, srcPath);
			if (f.exists()) {
				return f.getAbsolutePath();
			}
		}

		return srcPath;
	}

	private void loadSource(File f) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(f));
			String strLine = "";
			int iLine = 1;
			_vSource = new Vector<String>();
			while ((strLine = br.readLine()) != null) {
				_vSource.add(strLine);
				iLine++;
			}
		} catch (Exception e) {
			// Any read failure leaves the source null, which makes showCode prompt for a path.
			_vSource = null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private int readCommand(jRunTime runTime) {
		int iCommand = -1;
		try {
			// Only S, s, C, c and a confirmed Q set a code (6, 5, 8, 7, 9); the other commands act
			// and then prompt again, and an empty line simply re-prompts.
			while (iCommand < 0) {
				print(runTime, ConstantsTTY.TTY_COLOR_ORANGE + "TAFJ Debugger-> ");
				String sLine = readLine(runTime).trim();
				// By default breakpoint commands use the 1-based number of the line currently
				// shown.
				int iLine = _currLine + 1;
				String strBPDesc = null;
				if (sLine.length() > 0) {
					switch (sLine.charAt(0)) {
					case 'S': // Step over
						iCommand = 6;
						break;
					case 's': // Step in
						iCommand = 5;
						break;
					case 'C': // Continue
						iCommand = 8;
						break;
					case 'c': // Step out
						iCommand = 7;
						break;
					case 'Q':
					case 'q':
						printLine(runTime, "Are you sure ?");
						String sAnswer = readLine(runTime);
						if (sAnswer.length() > 0) {
							char c = sAnswer.charAt(0);
							if (c == 'Y' || c == 'y') {
								printLine(runTime, ConstantsTTY.TTY_COLOR_CANCEL);
								iCommand = 9;
								break;
							}
						}
						// Quit not confirmed: falls through to the call stack display
					case 'J': // ShowCallStack
					case 'j':
						// The call stack variable holds entries separated by VM; each entry prints
						// the text before its first SM as the name and the text after its last SM
						// as the value.
						jVar var = runTime.getSession().getBasicCallStack().getVar();
						String sVar = var.toString();
						String[] s = new String[sVar.length()];
						String[] sVars = sVar.split(ConstantsBasic.sVM);
						for (int i = 0; i < sVars.length; i++) {
							String name = sVars[i].substring(0, sVars[i].indexOf(ConstantsBasic.SM));
							String val = sVars[i].substring(sVars[i].lastIndexOf(ConstantsBasic.SM) + 1);
							printLine(runTime, (name + " : " + val));
						}
						break;
					case 'V':
					case 'v':
						showVar(runTime, sLine.substring(1).trim());
						break;
					case 'B':
					case 'b':
						strBPDesc = sLine.substring(1).trim();
						if (strBPDesc.length() > 0) {
							// A non-numeric argument throws here, which ends the prompt loop
							// through the outer catch and makes readCommand return -1.
							iLine = Integer.parseInt(strBPDesc);
						}
						if (iLine > 0) {
							_bridge.addBreakPoint(_currentRuntime, iLine);
						}
						printLine(runTime, "Breakpoint added at line : " + iLine + " of " + _currentRuntime.getBASICName());
						// Breakpoints are saved after every change, so nothing is lost if the
						// session quits.
						_bridge.persistBreakPoints();
						break;
					case 'R':
						_bridge.removeAllBreakPoint(_currentRuntime);
						printLine(runTime, "All breakpoints removed from " + _currentRuntime.getBASICName());
						_bridge.persistBreakPoints();
						break;
					case 'r':
						strBPDesc = sLine.substring(1).trim();
						if (strBPDesc.length() > 0) {
							iLine = Integer.parseInt(strBPDesc);
						}
						if (iLine > 0) {
							_bridge.removeBreakPoint(_currentRuntime, iLine);
						}
						printLine(runTime, "Breakpoint removed from line : " + iLine + " of " + _currentRuntime.getBASICName());
						_bridge.persistBreakPoints();
						break;
					case '?':
						showHelp(runTime);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		printLine(runTime, ConstantsTTY.TTY_COLOR_CANCEL);
		return iCommand;
	}

	private void showHelp(jRunTime runTime){
		printLine(runTime, "  ? : Help on commands ");
		printLine(runTime, "  S : Step Over ");
		printLine(runTime, "  s : Step In ");
		printLine(runTime, "  C : Continue ");
		printLine(runTime, "  c : Step Out ");
		printLine(runTime, "  v <var> : Show <Var> content ");
		printLine(runTime, "  b <line number> : Set the breakpoint");
		printLine(runTime, "  r <line number> : Remove the breakpoint");
		printLine(runTime, "  R : Remove All Break points for current source");
		printLine(runTime, "  j -g : Print Stack trace in debug mode");
		printLine(runTime, "  Q : Quit the current execution.");
	
	}

	/**
	 * Accepts "name" or "name<n>"; for example "X<2>" with the value "a\nb" prints "X<2> : b".
	 */
	private void showVar(jRunTime runTime, String strVarName) {

		int iStart = strVarName.indexOf("<");
		if (iStart >= 0) {
			String var = _currentRuntime.getVarValue(strVarName.substring(0, iStart));
			if (var == null) {
				printLine(runTime, strVarName + " : " + "");
			} else {
				int iEnd = strVarName.indexOf(">");
				// If there is a '<' but no '>', nothing is printed.
				if (iEnd >= 0) {
					try {
						int iIndex = Integer.parseInt((strVarName.substring(iStart + 1, iEnd)));
						String[] sArray = var.split("\n");
						printLine(runTime, (strVarName + " : " + sArray[iIndex - 1]));
					} catch (Exception e) {
						printLine(runTime, strVarName + " : N/A");
					}
				}
			}
		} else {
			String var = _currentRuntime.getVarValue(strVarName);
			// An unknown or unset variable is shown as empty.
			if (var == null) {
				var = "";
			}
			printLine(runTime, (strVarName + " : " + var));
		}
	}

	@Override
	public void registerSession(jSession session) {
		
	}

	@Override
	public void unRegisterSession(jSession session) {
		
	}
}

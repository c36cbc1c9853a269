package com.fendenor.tafj.runtime.debugger;

import com.fendenor.tafj.common.BasicCallStack;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.runtime.debugger.console.DebuggerConsole;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <h3>ClassName : DebuggerBridge</h3>
 * <p>
 * The DebuggerBridge class acts as a bridge between the BASIC runtime code and the debug window and
 * provides all the necessary methods that allow BASIC to communicate with the Java code.
 * </p>
 * 
 */
public final class DebuggerBridge {
	private DebuggerInterface _debugger = null;
	int lastOperation = -1;
	String strCurrentInsertFile = "";

	boolean classicDebugger = false;

	private ConcurrentHashMap<String, Vector<Integer>> _hmBreakPoints = new ConcurrentHashMap<String, Vector<Integer>>();

	/**
	 * Constructs and Initializes a new {@code DebuggerBridge}.
	 * 
	 * @param debugger
	 *            {@code DebuggerInterface}
	 */
	public DebuggerBridge(DebuggerInterface debugger) {
		_debugger = debugger;
	}

	/**
	 * Sets the debugger.
	 * 
	 * @param debugger
	 *            {@code DebuggerInterface}
	 */
	public void setDebugger(DebuggerInterface debugger) {
		this._debugger = debugger;
	}

	/**
	 * Constructs and Initializes a new {@code DebuggerBridge}, loading the persisted break points.
	 */
	public DebuggerBridge() {

		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(new File(
					TAFJSystem.findHome(), "breakpoints")));
			// Any failure, including a missing file or an incompatible stream, leaves the map
			// empty.
			_hmBreakPoints = (ConcurrentHashMap<String, Vector<Integer>>) ois
					.readObject();
		} catch (Exception e) {

		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			}

		}

	}

	/**
	 * Sets the centralize Break Points.
	 * 
	 * @param hmCentralizedBreakPoints
	 *            {@code ConcurrentHashMap}
	 */
	public void setCentralizedBreakPoints(
			ConcurrentHashMap<String, Vector<Integer>> hmCentralizedBreakPoints) {
		// The map is shared, not copied, so every bridge given it sees the same breakpoint
		// changes.
		_hmBreakPoints = hmCentralizedBreakPoints;
	}

	/**
	 * Inherits Breakpoints from other to this one
	 * 
	 * @param other
	 *            {@code DebuggerBridge}
	 */
	public void inheritBreakPointsFrom(DebuggerBridge other) {
		try {
			Iterator<String> iter = other._hmBreakPoints.keySet().iterator();
			while (iter.hasNext()) {
				String strBasicName = iter.next();
				// The other bridge's Vectors are shared rather than copied, and entries here with
				// the same name are replaced.
				_hmBreakPoints.put(strBasicName,
						other._hmBreakPoints.get(strBasicName));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets the debug.
	 * 
	 * @param bBreak
	 *            {@code boolean}
	 * @param session
	 *            {@code jSession}
	 */
	public void setDebug(boolean bBreak, jSession session) {

		// Background sessions never break when no debugger is attached or the debugger is the
		// console.
		if (session.isBackground()) {
			if (_debugger == null) {
				return;
			} else if (_debugger instanceof DebuggerConsole) {
				return;
			}
		}
		// Once set, this stops checkBreakPoints from returning early when no breakpoints exist.
		classicDebugger = true;
		session.setNeedToBreak(bBreak);
		if (bBreak) {
			jRunTime runtime = session.getBasicCallStack().peek();
			setLineno(runtime.getCurrentLine(), false, runtime,
					34);
		}
	}

	/**
	 * Sets the line number.
	 * 
	 * @param lineno
	 *            {@code int}
	 * @param bAbsStep
	 *            {@code boolean}
	 * @param runtime
	 *            {@code jRunTime}
	 * @param type
	 *            {@code int}
	 */
	public void setLineno(int lineno, boolean bAbsStep, jRunTime runtime,
			int type) {
		// A break already requested is kept; the breakpoint check can only turn breaking on.
		if (!runtime.getSession().getNeedToBreak()) {
			runtime.getSession().setNeedToBreak(checkBreakPoints(lineno, runtime));
		}

		// After operation 10, the line-only overload always breaks again.
		if (lastOperation == 10) {
			runtime.getSession().setNeedToBreak(true);
		}
		// 180: entering a GOSUB
		if (type == 180) {
			// Type 180 raises the GOSUB depth before the debugger is shown; type 257 lowers it
			// after, so both sides stay balanced.
			runtime.IncdeepGosub();
		}

		if (runtime.getSession().getNeedToBreak()) {

			if (_debugger == null) {
				_debugger = DebuggerFactory.getDebugger(this);
			}
			int op = _debugger.showCode(runtime, lineno, strCurrentInsertFile,
					null, bAbsStep);
			lastOperation = op;
			switch (op) {
				case 6:
					// don't need to break any more, but need to remember the
					// current runtime
					// so it will show the source code
					if (type == 180) {
						// Stepping over a GOSUB marks depth 1 in break mode, so the matching 257
						// return re-enables breaking.
						runtime.setdeepGosub(1);
						runtime.setinBreakMode(true);
						runtime.getSession().setNeedToBreak(false);
						runtime.getSession().getBasicCallStack().setNextRuntime(null);
						runtime.getSession().getBasicCallStack()
								.setPreviousRuntime(null);

					} else {
						runtime.getSession().setNeedToBreak(false);
						// Remembering this runtime and its caller makes checkBreakPoints stop
						// again in either one.
						runtime.getSession().getBasicCallStack()
								.setNextRuntime(runtime);
						runtime.getSession().getBasicCallStack()
								.setPreviousRuntime(getRuntimeBeforeLast(runtime.getSession()));
					}
					break;
				case 7:
					// need to break again when returned to the last runtime
					runtime.getSession().getBasicCallStack()
							.setNextRuntime(getRuntimeBeforeLast(runtime.getSession()));
					runtime.getSession().getBasicCallStack()
							.setPreviousRuntime(null);
					runtime.getSession().setNeedToBreak(false);
					runtime.setinBreakMode(false);
					break;
				case 8:
					// don't need to break
					runtime.getSession().setNeedToBreak(false);
					runtime.getSession().getBasicCallStack().setNextRuntime(null);
					runtime.getSession().getBasicCallStack()
							.setPreviousRuntime(null);
					runtime.setinBreakMode(false);
					break;
				case 9:
					runtime.getSession().setNeedToBreak(false);
					runtime.getSession().getBasicCallStack().setNextRuntime(null);
					runtime.getSession().getBasicCallStack()
							.setPreviousRuntime(null);
					// Operation 9 clears all break state and then stops the runtime.
					runtime.STOP();
					break;
				default:
					break;
			}

		}

		// 257: returning from a GOSUB
		if (type == 257) {
			if (runtime.getdeepGosub() == 1 && runtime.getinBreakMode()) {
				runtime.getSession().setNeedToBreak(true);
				runtime.setinBreakMode(false);
				runtime.setdeepGosub(0);
			} else {
				runtime.DecdeepGosub();
			}
		}

		strCurrentInsertFile = null;
	}

	/**
	 * Sets the line number and file name.
	 * 
	 * @param iLineNo
	 *            {@code int}
	 * @param strFileName
	 *            {@code String}
	 * @param bAbsStep
	 *            {@code boolean}
	 * @param runtime
	 *            {@code jRunTime}
	 * @param type
	 *            {@code int}
	 */
	public void setLineno(int iLineNo, String strFileName, boolean bAbsStep,
			jRunTime runtime, int type) {
		if (!runtime.getSession().getNeedToBreak()) {
			runtime.getSession().setNeedToBreak(checkBreakPoints(iLineNo, strFileName,
					runtime));
		}

		if (type == 180) {
			runtime.IncdeepGosub();
		}

		// Operation 10 is cancelled once execution moves to a different file than the last one
		// seen.
		if (!strFileName.equals(strCurrentInsertFile)) {
			if (lastOperation == 10) {
				runtime.getSession().setNeedToBreak(false);
			}
		}

		if (runtime.getSession().getNeedToBreak()) {
			if (_debugger == null) {
				_debugger = DebuggerFactory.getDebugger(this);
			}
			int op = _debugger.showCode(runtime, iLineNo, strCurrentInsertFile,
					strFileName, bAbsStep);
			lastOperation = op;
			switch (op) {
				case 6:
					// don't need to break any more, but need to remember the
					// current runtime
					// so it will show the source code
					if (type == 180) {
						runtime.setdeepGosub(1);
						runtime.setinBreakMode(true);
						runtime.getSession().setNeedToBreak(false);
						runtime.getSession().getBasicCallStack().setNextRuntime(null);
						runtime.getSession().getBasicCallStack()
								.setPreviousRuntime(null);
					} else {
						runtime.getSession().setNeedToBreak(false);
						runtime.getSession().getBasicCallStack()
								.setNextRuntime(runtime);
						runtime.getSession().getBasicCallStack()
								.setPreviousRuntime(getRuntimeBeforeLast(runtime.getSession()));
					}
					break;
				case 10:
					// don't need to break, but see if this is the same runtime
					runtime.getSession().getBasicCallStack()
							.setNextRuntime(runtime);
					runtime.getSession().getBasicCallStack()
							.setPreviousRuntime(getRuntimeBeforeLast(runtime.getSession()));
					runtime.getSession().setNeedToBreak(false);
					break;
				case 7:
					// need to break again when returned to the last runtime
					runtime.getSession().getBasicCallStack()
							.setNextRuntime(getRuntimeBeforeLast(runtime.getSession()));
					runtime.getSession().getBasicCallStack()
							.setPreviousRuntime(null);
					runtime.getSession().setNeedToBreak(false);
					runtime.setinBreakMode(false);
					break;
				case 8:
					runtime.getSession().setNeedToBreak(false);
					runtime.getSession().getBasicCallStack().setNextRuntime(null);
					runtime.getSession().getBasicCallStack()
							.setPreviousRuntime(null);
					runtime.setinBreakMode(false);
					break;
				case 9:
					runtime.getSession().setNeedToBreak(false);
					runtime.getSession().getBasicCallStack().setNextRuntime(null);
					runtime.getSession().getBasicCallStack()
							.setPreviousRuntime(null);
					runtime.STOP();
					break;
				default:
					break;
			}
		}

		if (type == 257) {
			if (runtime.getdeepGosub() == 1 && runtime.getinBreakMode()) {
				// After operation 10, leaving the GOSUB does not force a new break.
				if (lastOperation != 10) {
					runtime.getSession().setNeedToBreak(true);
				}
				runtime.setinBreakMode(false);
				runtime.setdeepGosub(0);
			} else {
				runtime.DecdeepGosub();
			}

		}
		// The file is kept so the next call can tell whether the file changed; the line-only
		// overload resets it to null.
		strCurrentInsertFile = strFileName;
	}

	/**
	 * This is the disconnectDebugger method.
	 */
	public void disconnectDebugger() {
		_debugger = null;
	}

	/**
	 * Updates the breakpoint. it removes all breakpoint from the given JBC.
	 * 
	 * @param runtime
	 *            {@code jRunTime}
	 */
	public void removeAllBreakPoint(jRunTime runtime) {
		String strBasicName = runtime.getBASICName();
		Vector<Integer> vBreakPoints = _hmBreakPoints.get(strBasicName);

		if (vBreakPoints != null) {
			_hmBreakPoints.remove(strBasicName);
		}
	}

	/**
	 * Returns all breakpoints from the existing JBC
	 * 
	 * @param runtime
	 * @return Vector<Integer>
	 */
	public Vector<Integer> getAllBreakPoints(jRunTime runtime) {
		String strBasicName = runtime.getBASICName();
		return _hmBreakPoints.get(strBasicName);
	}

	/**
	 * checkBreakPoints method is used to check whether lineno is in break
	 * point.
	 * 
	 * @param lineno
	 *            {@code int}
	 * @param runtime
	 *            {@code jRunTime}
	 * @return true if line no is in break point, otherwise false.
	 */
	private boolean checkBreakPoints(int lineno, jRunTime runtime) {
		// Without the classic debugger, an empty map skips the runtime checks below.
		if (!classicDebugger) {
			if ((_hmBreakPoints == null) || (_hmBreakPoints.size() == 0)) {
				return false;
			}
		}

		jRunTime nextRuntime = runtime.getSession().getBasicCallStack().getNextRuntime();
		jRunTime previousRuntime = runtime.getSession().getBasicCallStack().getPreviousRuntime();

		// A remembered caller that is no longer on the stack is replaced by the top of the stack.
		if (previousRuntime != null
				&& !runtime.getSession().getBasicCallStack().contains(previousRuntime)) {
			previousRuntime = runtime.getSession().getBasicCallStack().peek();
		}

		if ((nextRuntime != null && nextRuntime == runtime)
				|| previousRuntime == runtime) {
			return true;
		}

		String strBasicName = runtime.getBASICName();
		// Names starting with "testcase." are looked up with a ".tut" suffix, so stored
		// breakpoints match.
		if (strBasicName.startsWith("testcase.")
				&& !strBasicName.endsWith(".tut")) {
			strBasicName = strBasicName + ".tut";
		}
		Vector<Integer> vBreakPoints = _hmBreakPoints.get(strBasicName);

		if (vBreakPoints != null) {
			return vBreakPoints.contains(lineno);
		}

		return false;
	}

	/**
	 * This method is used to check whether lineno is in break point of the given file.
	 * 
	 * @param lineno
	 *            {@code int}
	 * @param strFileName
	 *            {@code String}
	 * @param runtime
	 *            {@code jRunTime}
	 * @return true if line no is in break point, otherwise false.
	 */
	private boolean checkBreakPoints(int lineno, String strFileName,
			jRunTime runtime) {
		jRunTime nextRuntime = runtime.getSession().getBasicCallStack().getNextRuntime();
		jRunTime previousRuntime = runtime.getSession().getBasicCallStack().getPreviousRuntime();

		if (previousRuntime != null
				&& !runtime.getSession().getBasicCallStack().contains(previousRuntime)) {
			previousRuntime = runtime.getSession().getBasicCallStack().peek();
		}

		if ((nextRuntime != null && nextRuntime == runtime)
				|| previousRuntime == runtime) {
			return true;
		}

		Vector<Integer> vBreakPoints = _hmBreakPoints.get(strFileName);
		if (vBreakPoints != null) {
			return vBreakPoints.contains(lineno);
		}
		return false;
	}

	/**
	 * Returns the <b>jRunTime</b> object before last.
	 * 
	 * @param session
	 *            the {@link jSession} instance to get the last runtime of it.
	 * @return {@code jRunTime}
	 */
	public jRunTime getRuntimeBeforeLast(jSession session) {
		BasicCallStack hmCallStack = session.getBasicCallStack();
		// Fewer than two frames means there is no caller, so null is returned.
		if (hmCallStack.size() < 2) { // must call this function when size >= 2
			return null;
		} else {
			return hmCallStack.get(hmCallStack.size() - 2);
		}
	}

	/**
	 * Return the current <b>jRunTime</b> instance within debugger.
	 * 
	 * @param session
	 *            {@code jSession}
	 * @return {@code jRunTime}
	 */
	public jRunTime getCurrentRuntime(jSession session) {
		BasicCallStack hmCallStack = session.getBasicCallStack();
		if (hmCallStack.size() == 0) {
			return null;
		} else {
			return hmCallStack.lastElement();
		}
	}

	/**
	 * Add a new break-point into <b>hmBreakPoints</b> for the specified <b>runtime</b> class.
	 * 
	 * @param runtime
	 *            {@code jRunTime}
	 * @param lineno
	 *            {@code int}
	 */
	public void addBreakPoint(jRunTime runtime, int lineno) {
		String strBasicName = runtime.getBASICName();
		Vector<Integer> vBreakPoints = _hmBreakPoints.get(strBasicName);
		if (vBreakPoints == null) {
			vBreakPoints = new Vector<Integer>();
			_hmBreakPoints.put(strBasicName, vBreakPoints);
		}
		// Duplicates are not checked, so adding the same line twice stores it twice, and one
		// removal leaves the other.
		vBreakPoints.add(lineno);
	}

	/**
	 * Removes the break-point into <b>hmBreakPoints</b> for the specified <b>runtime</b> class.
	 * 
	 * @param runtime
	 *            {@code jRunTime}
	 * @param lineno
	 *            {@code int}
	 */
	public void removeBreakPoint(jRunTime runtime, int lineno) {
		String strBasicName = runtime.getBASICName();
		Vector<Integer> vBreakPoints = _hmBreakPoints.get(strBasicName);
		if (vBreakPoints != null) {
			vBreakPoints.remove(Integer.valueOf(lineno));
			// An empty list is dropped, so the map never holds names without breakpoints.
			if (vBreakPoints.size() == 0) {
				_hmBreakPoints.remove(strBasicName);
			}
		}
	}

	/**
	 * Notifies the debugger that the call stack of the session changed.
	 * 
	 * @param session
	 *            {@code jSession}
	 */
	public void callStackChanged(jSession session) {
		if (_debugger != null) {
			_debugger.callStackChanged(session.getBasicCallStack());
		}
	}

	/**
	 * Writes all break points into the "breakpoints" file of the TAFJ home.
	 */
	public void persistBreakPoints() {
		ObjectOutputStream ois = null;
		try {
			// A failed write is only printed, and the stream is not closed on that path.
			ois = new ObjectOutputStream(new FileOutputStream(new File(
					TAFJSystem.findHome().getAbsolutePath(), "breakpoints")));
			ois.writeObject(_hmBreakPoints);
			ois.flush();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the Debugger instance.
	 * 
	 * @return the Debugger instance.
	 */
	public DebuggerInterface getDebugger() {
		return _debugger;
	}

	/**
	 * Register the session.
	 * 
	 * @param session
	 *            {@code jSession}
	 */
	public void registerSession(jSession session) {
		if (_debugger != null) {
			_debugger.registerSession(session);
		}
	}

	/**
	 * Un-registers the session.
	 * 
	 * @param session
	 *            {@code jSession}
	 */
	public void unRegisterSession(jSession session) {
		if (_debugger != null) {
			_debugger.unRegisterSession(session);
		}
	}
}

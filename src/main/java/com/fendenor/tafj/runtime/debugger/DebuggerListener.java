/*
 * Callbacks for when the remote side reports ready or disconnects.
 */
package com.fendenor.tafj.runtime.debugger;

public interface DebuggerListener {
	public void ready();
	public void debuggerDisconnected();
}

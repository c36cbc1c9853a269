/*
 * Calls a debugger front end receives: call-stack changes, requests to show source, and sessions
 * being registered or removed.
 */
package com.fendenor.tafj.runtime.debugger;

import com.fendenor.tafj.common.BasicCallStack;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.runtime.jRunTime;

public interface DebuggerInterface {
	public void callStackChanged(BasicCallStack callStack);
	public int showCode(jRunTime runner,int iLine, String sFilename, String sDir, boolean bJump);
	public void registerSession(jSession session);
	public void unRegisterSession(jSession session);
}

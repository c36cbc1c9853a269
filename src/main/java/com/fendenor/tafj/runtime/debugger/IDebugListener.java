/*
 * Receives a runtime event raised in a session, with its type, so it can be passed on.
 */
package com.fendenor.tafj.runtime.debugger;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.runtime.RuntimeEvent;
import com.fendenor.tafj.runtime.RuntimeEventListener;

public interface IDebugListener {
	public void eventOccured(
			jSession session,
			RuntimeEventListener.EVENT_TYPE iEventType,
			RuntimeEvent oEvent);
}

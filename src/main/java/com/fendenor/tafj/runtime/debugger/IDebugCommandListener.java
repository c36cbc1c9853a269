/*
 * Receives each command that arrives over the remote connection.
 */
package com.fendenor.tafj.runtime.debugger;

public interface IDebugCommandListener {

	void process(RemoteDebuggerCommandEvent event);

}

/*
 * Wraps a ready-made event string and returns it unchanged.
 */
package com.fendenor.tafj.runtime;

public class DebuggerEvent implements RuntimeEvent {
	private final String sEvent;
	
	public DebuggerEvent(String event) {
		this.sEvent = event;
	}

	public String getStringEvent() {
		return sEvent;
	}

}

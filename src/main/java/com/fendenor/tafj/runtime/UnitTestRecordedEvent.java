/*
 * Event wrapping a test creator; getStringEvent places the creator's toString text between
 * unittest tags.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.tafj.unittest.tUnitTestCreator;

public class UnitTestRecordedEvent implements RuntimeEvent {

	private final tUnitTestCreator creator;
	
	public UnitTestRecordedEvent(tUnitTestCreator creator) {
		this.creator = creator;
	}

	@Override
	public String getStringEvent() {
		int SIBBINGS = 30;
		StringBuilder sb = new StringBuilder("<unittest>");
		// A null creator, which the constructor accepts without a check, fails here with
		// NullPointerException.
		sb.append(this.creator.toString());
		sb.append("</unittest>");
		return sb.toString();
	}
}

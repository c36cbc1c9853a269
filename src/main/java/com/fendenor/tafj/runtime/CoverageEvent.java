/*
 * Snapshots a runtime's coverage text when it is built, peeking so that no line is marked as
 * reported, and wraps the text in a codecoverage tag.
 */
package com.fendenor.tafj.runtime;

public class CoverageEvent implements RuntimeEvent {
	private final String sEvent;
	private static String SEP = Character.toString((char) 30);
	public CoverageEvent(jRunTime runtime) {
		CoverageData coverageData = CodeCoverage.INSTANCE.getCoverageData(runtime);
		StringBuffer sData = new StringBuffer();
		coverageData.getStringData(runtime.getBASICName(), sData, true);
		sEvent = sData.toString();
	}

	public String getStringEvent() {
		return "<codecoverage>codecoverage" + SEP + sEvent + "</codecoverage>";
	}

}

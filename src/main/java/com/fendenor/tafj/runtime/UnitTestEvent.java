/*
 * Immutable event for one stage of a unit test. getStringEvent joins test name, test number and
 * stage with the character of code 30 and wraps them in unittest tags, e.g. test "T1", number 2,
 * START gives <unittest>T1, separator, 2, separator, START</unittest>.
 */
package com.fendenor.tafj.runtime;

/**
 * Event describing the state of a unit test.
 */
public class UnitTestEvent implements RuntimeEvent {

	private static String SEP = Character.toString((char)30);

	public enum TYPE {
		START,
		END,
		ABANDON,
		RECORDED,
	}

	private final TYPE type;
	private final String sTest;
	private final int testNumber;
	public final String getTest() {	return sTest;}
	public final TYPE getType() {return type;}

	public UnitTestEvent(String test, TYPE type, int testNumber) {
		this.type = type;
		this.sTest = test;
		this.testNumber = testNumber;
	}

	@Override
	public String getStringEvent() {
		StringBuilder sb = new StringBuilder("<unittest>");
		sb.append(this.sTest).append(SEP).append(this.testNumber).append(SEP).append(this.type.toString());
		sb.append("</unittest>");
		return sb.toString();
	}
}

package com.fendenor.tafj.test.basic;

import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.test.TestCaseJ24Int;

import junit.framework.TestCase;

/**
 * Base of the JUnit launchers that tcompile writes for BASIC test cases (temn.tafj.compiler.junit):
 * the runtime hands the BASIC ASSERTEQUALS / ASSERTTRUE to it, and keeps here the error a run ends
 * in, on which the launcher fails.
 */
public abstract class TestCaseJ24 extends TestCase implements TestCaseJ24Int {

	private Exception exception;

	public void assertTrueJ24(boolean bCondition, jSession session) {
		assertTrue("Assertion error.", bCondition);
	}

	/**
	 * lineNumber is not used, and of the session only its precision affects the comparison.
	 */
	public void assertEqualsJ24(Object expected, Object actual, int lineNumber, jSession session) {
		// compared as the runtime compares two values, with the session's precision
		assertTrue("Assertion error. Expected value: " + expected + " Actual Value : " + actual,
				jVarFactory.toVarNoCache(expected).equals(jVarFactory.toVarNoCache(actual), session.getPrecision()));
	}

	/**
	 * Only the last exception set is kept.
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}
}

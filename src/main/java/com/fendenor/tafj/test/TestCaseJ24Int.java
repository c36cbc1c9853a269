/*
 * Declares assertion hooks that receive the running jSession, one of which also takes a line
 * number, plus a setter and getter for an Exception.
 */
package com.fendenor.tafj.test;

import com.fendenor.tafj.common.jSession;

public interface TestCaseJ24Int {
	public void assertTrueJ24(boolean bCondition, jSession session);
	
	public void assertEqualsJ24(Object expected, Object actual, int lineNumber, jSession session);
	
	public void setException(Exception exception);
	
	public Exception getException();
	
}

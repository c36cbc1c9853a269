/*
 * Carries the outcome of one unit-test assertion and serialises it into a single tagged string as
 * a RuntimeEvent. status and testNumber are fixed by the constructor. The other fields keep their
 * defaults until set: "NA", "N/A", null and 0.
 */
package com.fendenor.tafj.runtime;

public class AssertionEvent implements RuntimeEvent {
	public enum STATUS {
		OK, ERROR, WARNING
	}

	private final STATUS status;
	private String sTest = "NA";
	private String sTestCase = "NA";
	private String sTarget = null;
	private String message = null;

	private int lineNumber = 0;
	private final int testNumber;
	private String description = "N/A";

	public final String getDescription() {
		return description;
	}

	/**
	 * A null argument is ignored, so the previous description stays.
	 */
	public final void setDescription(String description) {
		if (description != null)
			this.description = description;
	}

	public final int getTestNumber() {
		return testNumber;
	}

	public final int getLineNumber() {
		return lineNumber;
	}

	public final void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	protected final String getTarget() {
		return sTarget;
	}

	protected final void setTarget(String sTarget) {
		this.sTarget = sTarget;
	}

	public final String getTestCase() {
		return sTestCase;
	}

	public final void setTestCase(String sTestCase) {
		this.sTestCase = sTestCase;
	}

	public final String getTest() {
		return sTest;
	}

	public final void setTest(String sTest) {
		this.sTest = sTest;
	}

	public final STATUS getStatus() {
		return status;
	}

	public final String getMessage() {
		return message;
	}

	/**
	 * A null message becomes "Undefined error". Newlines are written as a backslash followed by n,
	 * which keeps the message on one line inside the event string.
	 */
	public final void setMessage(String message) {
		if (message == null)
			message = "Undefined error";
		else
			message = message.replace("\n", "\\n");

		this.message = message;
	}

	public AssertionEvent(String sTarget, STATUS status, int testNumber) {
		this.status = status;
		this.sTarget = sTarget;
		this.testNumber = testNumber;
	}

	@Override
	public String getStringEvent() {
		// Fields are joined with character 30, the ASCII record separator.
		final int separator = 30;
		StringBuilder sb = new StringBuilder("<unittest>");
		// The field order is test, test number, target, status, message, line and description. A
		// null target or message is appended as the text "null".
		sb.append(sTest).append((char) separator).append(testNumber).append((char) separator).append(sTarget).append((char) separator);
		sb.append(status.toString()).append((char) separator).append(message);
		sb.append((char) separator).append(lineNumber).append((char) separator).append(description);
		sb.append("</unittest>");
		return sb.toString();
	}
}

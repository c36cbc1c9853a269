package com.fendenor.sonar.plugins.api.example;

import com.fendenor.sonar.plugins.api.JbcIssue;

/**
 * Custom issue : to highlight an issue at given line number.
 *
 */
public class JbcCustomIssue implements JbcIssue {

	private final int location;
	private final String ruleKey;
	/**
	 * Stays null when the two-argument constructor is used, so the consumer has to supply the
	 * rule's default message.
	 */
	private String message = null;
	/**
	 * Null under the two-argument constructor, which means no severity override.
	 */
	private String severity = null;
	
	/**
	 * Constructor 1
	 * @param location
	 * @param ruleKey
	 */
	public JbcCustomIssue(int location, String ruleKey) {
		this.location = location;
		this.ruleKey = ruleKey;
	}
	
	/**
	 * Constructor 2
	 * @param location
	 * @param ruleKey
	 * @param issueMessage
	 * @param issueSeverity
	 */
	public JbcCustomIssue(int location, String ruleKey, final String issueMessage, final String issueSeverity) {
		this.location = location;
		this.ruleKey = ruleKey;
		this.message = issueMessage;
		this.severity = issueSeverity;
	}	

	@Override
	public String getMessage() {
		return message;
	}
	
	@Override
	public int getLocation() {
		return this.location;
	}

	@Override
	public String getRuleKey() {
		return this.ruleKey;
	}
	
	@Override
	public String getSeverity() {
		return severity;
	}

}

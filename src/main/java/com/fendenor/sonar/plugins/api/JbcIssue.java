/*
 * One reported finding: rule key, location, message and severity.
 */
package com.fendenor.sonar.plugins.api;

public interface JbcIssue {
		public String getRuleKey();
		public int getLocation();
		public String getMessage();
		public String getSeverity();
}

/*
 * A token hands itself to this callback through its accept method.
 */
package com.fendenor.sonar.plugins.adapter;

public interface SonarTokenVisitor {
	void prepareForSensor(SonarToken token);
}

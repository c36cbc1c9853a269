/*
 * Pulls tokens one by one and closes the underlying input.
 */
package com.fendenor.sonar.plugins.adapter;

public interface SonarTokenIterator {
	
	SonarToken next();
	
	void closeInputStream();

}

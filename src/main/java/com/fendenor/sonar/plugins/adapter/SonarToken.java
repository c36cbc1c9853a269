/*
 * Describes a lexed token: its line and offset span, type, text, highlight kind, a settable
 * code-line flag, and a visitor hook.
 */
package com.fendenor.sonar.plugins.adapter;

import org.sonar.api.batch.sensor.highlighting.TypeOfText;

public interface SonarToken {
	int getStartLine();

	int getStartLineOffset();

	int getEndLine();

	int getEndLineOffset();

	int getType();
	
    String getText();

	TypeOfText getTypeOfText();

	boolean isEndOfLineToken();

	boolean isCodeLine();
	
	void setCodeLine(boolean isCodeLine);

	void accept(SonarTokenVisitor visitor);

}

/*
 * Visits tokens to clear the code-line flag on directives, comments, routine headers and labels,
 * and remembers the last END token it has seen.
 */
package com.fendenor.sonar.plugins.adapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TafjAntlrTokenCodeLineVisitor implements SonarTokenVisitor {
	
	final static Set<Integer> nonCodeLineTokens = new HashSet<>();
	
	static {
		Collections.addAll(
				nonCodeLineTokens, new Integer[] {
					TafjAntlrTokenType.$PACKAGE.type(), TafjAntlrTokenType.$USING.type(), TafjAntlrTokenType.$INCLUDE.type(),
					TafjAntlrTokenType.$INSERT.type(), TafjAntlrTokenType.COMMENT_INLINE.type(), TafjAntlrTokenType.COMMENT.type(), 
					TafjAntlrTokenType.PROGRAM.type(), TafjAntlrTokenType.FUNCTION.type(), TafjAntlrTokenType.SUBROUTINE.type(), 
					TafjAntlrTokenType.TESTCASE.type(), TafjAntlrTokenType.LABEL.type()
					}
				);
	}
	
	/**
	 * Kept across calls: each END token overwrites it, so after a full pass it holds the file's
	 * last END.
	 */
	private SonarToken lastEndToken = null;

	@Override
	public void prepareForSensor(SonarToken token) {
		// The flag is only cleared here and never set back to true.
		if (nonCodeLineTokens.contains(token.getType())) {
			token.setCodeLine(false);
		}
		if (token.getType() == TafjAntlrTokenType.END.type()) {
			setLastEndToken(token);
		}
	}

	public SonarToken getLastEndToken() {
		return lastEndToken;
	}

	public void setLastEndToken(SonarToken lastEndToken) {
		this.lastEndToken = lastEndToken;
	}

}

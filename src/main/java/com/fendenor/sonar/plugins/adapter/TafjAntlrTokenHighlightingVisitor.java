package com.fendenor.sonar.plugins.adapter;

import org.sonar.api.batch.sensor.highlighting.TypeOfText;

/**
 * Adjusts token spans in place for highlighting; assumes every token is a TafjAntlrToken,
 * otherwise the cast throws.
 */
public class TafjAntlrTokenHighlightingVisitor implements SonarTokenVisitor {

	@Override
	public void prepareForSensor(SonarToken token) {
		final TafjAntlrToken specializedToken = (TafjAntlrToken)token;
		
		int prefixLength = 0;
		int directiveLength = 0;
		int quoteOffset = 0;
		
		// A $PACKAGE or $USING token already spans the directive ("$PACKAGE"), the name after it
		// being a token of its own, so it is highlighted as it is.
		if (token.getType() == TafjAntlrTokenType.COMMENT.type()
				|| token.getType() == TafjAntlrTokenType.COMMENT_INLINE.type()) {
			// Comments extend the end by one character.
			prefixLength = 1;
		} else if (token.getType() == TafjAntlrTokenType.$INCLUDE.type()) {
			directiveLength = TafjAntlrTokenType.$INCLUDE.name().length();
		} else if (token.getType() == TafjAntlrTokenType.$INSERT.type()) {
			directiveLength = TafjAntlrTokenType.$INSERT.name().length();
		} else if (token.getType() == TafjAntlrTokenType.STRING.type()) {
			quoteOffset = 1;
		}
		
		// The end offset is shortened first, because the extra token's start is read live from the
		// main token's end offset.
		if (directiveLength > 0) {
			// The token keeps only the directive; the rest of the line is highlighted by an extra string token
			specializedToken.setEndLineOffset(token.getStartLineOffset() + directiveLength);
			
			// The extra token reads the main token's values on each call rather than copying them,
			// so later changes to the main token move it too.
			specializedToken.setExtraToken(new SonarToken() {
				@Override
				public boolean isEndOfLineToken() { return false; }

				@Override
				public TypeOfText getTypeOfText() { return TypeOfText.STRING; }

				@Override
				public int getType() { return 0; }

				@Override
				public String getText() { return null; }

				@Override
				public int getStartLineOffset() { return specializedToken.getEndLineOffset(); }

				@Override
				public int getStartLine() { return specializedToken.getStartLine(); }

				// Length uses the whole token text, so a null text here throws.
				@Override
				public int getEndLineOffset() { return specializedToken.getEndLineOffset() + specializedToken.getText().length(); }

				@Override
				public int getEndLine() { return specializedToken.getEndLine(); }

				@Override
				public void accept(SonarTokenVisitor visitor) { }

				@Override
				public boolean isCodeLine() { return specializedToken.isCodeLine(); }
				
				@Override
				public void setCodeLine(boolean isCodeLine) { }
			});
			
		} else {
			// Strings are shifted one column right; both start and end move, so the span length
			// grows only by the prefix length.
			specializedToken.setStartLineOffset(token.getStartLineOffset() + quoteOffset);
			specializedToken.setEndLineOffset(token.getEndLineOffset() + quoteOffset + prefixLength);
		}
	}

}

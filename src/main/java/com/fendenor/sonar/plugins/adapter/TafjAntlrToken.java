/*
 * Wraps an ANTLR token as a SonarToken, copying its position into its own mutable fields so that
 * visitors can shift the span without touching the wrapped token. Type and text are always read
 * from the wrapped token, and the highlight kind and end-of-line test come from comparing its type
 * with the codes in TafjAntlrTokenType. A visitor can attach an extra token for a second
 * highlighted range.
 */
package com.fendenor.sonar.plugins.adapter;

import antlr.Token;

import com.fendenor.sonar.plugins.languages.JbcKeywords;

import org.sonar.api.batch.sensor.highlighting.TypeOfText;

public class TafjAntlrToken implements SonarToken {
	
	final Token adaptee;
	
	private int startLine;
	
	private int startLineOffset;
	
	private int endLine;
	
	private int endLineOffset;
	
	/**
	 * Stays null unless a visitor attaches a second range, so readers must check for null.
	 */
	private SonarToken extraToken = null;
	
	/**
	 * Starts true, so a token counts as code until something marks it otherwise.
	 */
	private boolean isCodeLine = true;
	

	public TafjAntlrToken(Token adaptee) {
		super();
		this.adaptee = adaptee;
		
		startLine = this.adaptee.getLine();
		// The column minus one gives the offset: a token with text "END" at column 5 spans offsets
		// 4 to 7.
		startLineOffset = this.adaptee.getColumn() - 1;

		// The token is treated as one line long; null text gives a zero-length span that ends at
		// the start offset.
		endLine = this.adaptee.getLine();
		endLineOffset = this.adaptee.getColumn() - 1 + (this.adaptee.getText() != null ? this.adaptee.getText().length() : 0);
	}
	
	@Override
	public int getStartLine() {
		return startLine;
	}

	@Override
	public int getStartLineOffset() {
		return startLineOffset;
	}

	@Override
	public int getEndLine() {
		return endLine;
	}
	
	@Override
	public int getEndLineOffset() {
		return endLineOffset;
	}
	
	@Override
	public int getType() {
		return adaptee.getType();
	}
	
    @Override
    public String getText() {
        return adaptee.getText();
    }

	@Override
	public String toString() {
		return adaptee.toString();
	}
	
	@Override
	public TypeOfText getTypeOfText() {
		// The checks run in order and the first match wins, so a STRING token whose text is a
		// keyword stays a constant, and any unmatched type falls back to STRING.
		if (getType() == TafjAntlrTokenType.$PACKAGE.type()
				|| getType() == TafjAntlrTokenType.$USING.type()) { 
					return TypeOfText.KEYWORD;
		} else if (JbcKeywords.get().contains(getText()) && getType() != TafjAntlrTokenType.STRING.type()) {
					return TypeOfText.KEYWORD; 
		} else if (getType() == TafjAntlrTokenType.COMMENT_INLINE.type()
				|| getType() == TafjAntlrTokenType.COMMENT.type()) {
		    			return TypeOfText.COMMENT; 
		} else if (getType() == TafjAntlrTokenType.STRING.type()
				|| getType() == TafjAntlrTokenType.ARRAY.type()) { 
					return TypeOfText.CONSTANT; 
		}
		return TypeOfText.STRING;
	}

	@Override
	public boolean isEndOfLineToken() {
		return getType() == TafjAntlrTokenType.EOL.type();
	}
	
	public void setExtraToken(SonarToken extraToken) {
		this.extraToken = extraToken;
	}
	
	public SonarToken getExtraToken() {
		return extraToken;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public void setStartLineOffset(int startLineOffset) {
		this.startLineOffset = startLineOffset;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	public void setEndLineOffset(int endLineOffset) {
		this.endLineOffset = endLineOffset;
	}

	@Override
	public boolean isCodeLine() {
		return isCodeLine;
	}
	
	@Override
	public void setCodeLine(boolean isCodeLine) {
		this.isCodeLine = isCodeLine;
	}

	@Override
	public void accept(SonarTokenVisitor visitor) {
		visitor.prepareForSensor(this);
	}

}

/*
 * Holds state for one condition of a jQL query: a token type, a WHERE criteria string and two
 * flags marking null and not-null column expressions.
 */
package com.fendenor.tafj.jql;

public class jQLConditions {
	private int tokenType = -1;
	private boolean isNullColExpr = false;
	private boolean isNENullColExpr = false;
	private String whereCriteria = null;

	public boolean isNENullColExpr() {
		return isNENullColExpr;
	}

	public void setNENullColExpr(boolean isNENullColExpr) {
		this.isNENullColExpr = isNENullColExpr;
	}

	public String getWhereCriteria() {
		return whereCriteria;
	}

	public void setWhereCriteria(String whereCriteria) {
		this.whereCriteria = whereCriteria;
	}

	public boolean isNullColExpr() {
		return isNullColExpr;
	}

	public void setNullColExpr(boolean isNullColExpr) {
		this.isNullColExpr = isNullColExpr;
	}

	public int getTokenType() {
		return tokenType;
	}

	public void setTokenType(int tokenType) {
		this.tokenType = tokenType;
	}

	/**
	 * Clears the criteria and both flags but keeps tokenType, so a reused instance keeps its
	 * previous token type until setTokenType is called.
	 */
	public void restoreDefaultValues() {
		this.whereCriteria = null;
		this.isNullColExpr = false;
		this.isNENullColExpr = false;
	}
}

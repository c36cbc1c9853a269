package com.fendenor.tafj.common.api;

/**
 * Describes one displayed part of an edited record: field name, display text, key, type and mode.
 */
public interface IJedAttribute {
	/**
	 * Type codes 0 to 3; INSERT_BEFORE and INSERT_AFTER below reuse 0 and 1, so a bare number does
	 * not tell which set it comes from.
	 */
	public static final int	FIELD_TYPE			= 0;
	public static final int	MULTI_VALUE_TYPE	= 1;
	public static final int	SUB_VALUE_TYPE		= 2;
	public static final int FIRST_FIELD			= 3;
	public String getFieldName();
	public String getDisplayData();
	public String getAttributeKey();
	public int getType();
	public int getMode();

	public static final int	INSERT_BEFORE		= 0;
	public static final int	INSERT_AFTER		= 1;

}

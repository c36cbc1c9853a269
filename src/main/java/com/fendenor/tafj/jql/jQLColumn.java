/*
 * Mutable description of one column referenced in a jQL query. It holds its names (as given,
 * original and parsed database form), table, attribute number, data type and display traits such
 * as numeric or right justification, plus join, multi-value and local-reference markers. Values go
 * in through setters and come back through getters with no validation or cross-checking between
 * fields. Defaults: attributeNumber and length are -1, names and table are null, and flags are
 * false.
 */
package com.fendenor.tafj.jql;

import com.fendenor.tafj.dataaccess.TableType;

public class jQLColumn {
	private int dataType = 0;
	private String columnName = null;
	private String parsedDBColName = null;
	private int attributeNumber = -1;
	private String tableName = null;
	private TableType tableDataType = null;
	private String originalColumnName = null;
	private boolean isNumeric = false;
	private boolean isRightJustify = false;
	private boolean isJoinField = false;
	private int length = -1;
	private boolean isMultiValue = false;
	/**
	 * Defaults to 0, unlike attributeNumber and length, which default to -1.
	 */
	private int positionInQueryString = 0;
	private boolean isUsed = false;
	private boolean isLocalRef = false;
	private String iTypeDef = null;
	/**
	 * Also defaults to 0; its accessors are getlocalRefPos and setlocalRefPos, with a lower-case
	 * l.
	 */
	private int localRefPos = 0;
	private String itypeRefColumnName = null;

	/**
	 * Leaves every field at its declared default, including null columnName and tableDataType.
	 */
	public jQLColumn() {
		super();
	}

	/**
	 * Sets only the name and data type; every other field keeps its default.
	 */
	public jQLColumn(String colName, int inDataType) {
		columnName = colName;
		dataType = inDataType;
	}

	public boolean isRightJustify() {
		return isRightJustify;
	}

	public void setRightJustify(boolean isRightJustify) {
		this.isRightJustify = isRightJustify;
	}

	public boolean isNumeric() {
		return isNumeric;
	}

	public void setNumeric(boolean isNumeric) {
		this.isNumeric = isNumeric;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getAttributeNumber() {
		return attributeNumber;
	}

	public void setAttributeNumber(int attributeNumber) {
		this.attributeNumber = attributeNumber;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String colName) {
		this.columnName = colName;
	}

	public void setParsedDBColName(String parsedDBColName) {
		this.parsedDBColName = parsedDBColName;
	}

	public String getParsedDBColName() {
		return parsedDBColName;
	}

	public TableType getTableDataType() {
		return tableDataType;
	}

	public void setTableDataType(TableType tableDataType) {
		this.tableDataType = tableDataType;
	}

	public String getOriginalColumnName() {
		return originalColumnName;
	}

	public void setOriginalColumnName(String originalColumnName) {
		this.originalColumnName = originalColumnName;
	}

	@Override
	public String toString() {
		// Each line is a label padded for alignment, a tab, the value and a newline; fields not
		// listed here do not appear.
		String str = new String();
		str += " dataType          :\t" + dataType + '\n';
		str += " columnName        :\t" + columnName + '\n';
		str += " parsedDBColName   :\t" + parsedDBColName + '\n';
		str += " attributeNumber   :\t" + attributeNumber + '\n';
		str += " attributeNumber   :\t" + attributeNumber + '\n';
		str += " originalColumnName:\t" + originalColumnName + '\n';
		str += " tableDataType     :\t" + tableDataType.toString() + '\n';
		str += " length            :\t" + length + '\n';
		return str;
	}

	public boolean isJoinField() {
		return isJoinField;
	}

	public void setJoinField(boolean isJoinField) {
		this.isJoinField = isJoinField;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	public boolean isMultiValue() {
		return isMultiValue;
	}

	public void setMultiValue(boolean isMultiValue) {
		this.isMultiValue = isMultiValue;
	}

	public void setPositionInQueryString(int positionInQueryString) {
		this.positionInQueryString = positionInQueryString;
	}

	public int getPositionInQueryString() {
		return positionInQueryString;
	}

	public boolean isUsed() {
		return isUsed;
	}

	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	public boolean isLocalRef() {
		return isLocalRef;
	}

	public void setLocalRef(boolean isLocalRef) {
		this.isLocalRef = isLocalRef;
	}

	/**
	 * Reads the iTypeDef field, whose name differs in case from these accessors.
	 */
	public String getItypeDef() {
		return iTypeDef;
	}

	public void setItypeDef(String itypeDef) {
		this.iTypeDef = itypeDef;
	}

	public int getlocalRefPos() {
		return localRefPos;
	}

	public void setlocalRefPos(int localRefPos) {
		this.localRefPos = localRefPos;
	}

	public void setItypeRefColumnName(String itypeRefColumnName) {
		this.itypeRefColumnName = itypeRefColumnName;
	}

	public String getItypeRefColumnName() {
		return itypeRefColumnName;
	}

}

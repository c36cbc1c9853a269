package com.fendenor.tafj.common.api;

import com.fendenor.tafj.common.exception.ForbiddenModificationException;

import java.io.Serializable;

/**
 * Describes one serializable unit test value: type, name, string value, a check flag, group,
 * index, and table, record ID, record and criteria for data access. Group and index setters may
 * refuse a change by throwing ForbiddenModificationException, so callers must handle that.
 * computeHash works alongside the redeclared hashCode, and clone returns a copy typed as
 * IUnitTestParam.
 */
public interface IUnitTestParam extends Serializable {
	public int getType();

	public void setType(int type);

	public String getName();

	public void setName(String name);

	public String getStringValue();

	public void setStringValue(String stringValue);

	public boolean needToCheck();

	public void setNeedToCheck(boolean needToCheck);

	public String getGroup();

	public void setGroup(String group) throws ForbiddenModificationException;

	public int getIndex();

	public void setIndex(int index) throws ForbiddenModificationException;
	
	/**
	 * Returns nothing, unlike the int-returning computeHash on IUnitTestCall.
	 */
	public void computeHash();
		
	@Override
	public int hashCode();
	
	public String getTableName();
	
	public void setTableName(String tableName);
	
	public String getRecordId();
	
	public void setRecordId(String recordId);
	
	public String getRecord();
	
	public void setRecord(String record);
	
	/**
	 * Pairs with getCriteria despite the different spelling.
	 */
	public void setCryteria(String cryteria);
	
	public String getCriteria();	
	
	public IUnitTestParam clone();
	
}

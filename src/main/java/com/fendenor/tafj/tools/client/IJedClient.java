/*
 * Declares how a caller drives a record editor from code rather than a terminal. It covers loading
 * record content from parameters, a string or a stream, then reading and changing attributes by
 * name or field number, inserting and deleting values, and saving, cancelling or reloading, with
 * pending-change tracking and a session user.
 */
package com.fendenor.tafj.tools.client;

import com.fendenor.tafj.common.api.IDBToolsUser;
import com.fendenor.tafj.common.api.IJedAttribute;

import java.io.InputStream;
import java.util.List;

public interface IJedClient {
	void updateData(String string, String attrName);
	void loadData();
	void injectData(String string);
	void injectData(InputStream inputStream);
	List<IJedAttribute> getRecord();
	IJedAttribute getAttribute(String attrName);
	List<IJedAttribute> getAttributes(int mvNo);
	void insertData(String typeId, int fmNo, int mvNo);
	void deleteData(String typeId);
	boolean hasPendingChange();
	void save();
	void saveFile(String filePath);
	void cancel();
	void reload();
	void terminate();
	String[] init(String[] parameters);
	void initDataDisplay();
	void reloadFile(InputStream inputStream);
	void delete();
	/**
	 * Reports the byte-mode flag captured at the last stream load, which the implementation reuses
	 * when writing a file.
	 */
	boolean isUDInSingleByte();
	void setUser(IDBToolsUser user);
	IDBToolsUser getUser();
}

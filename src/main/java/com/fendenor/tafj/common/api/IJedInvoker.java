package com.fendenor.tafj.common.api;

import java.io.InputStream;
import java.util.List;

/**
 * Drives an editing session on one record, identified by a session ID and tied to a user. Its data
 * comes back as a list of IJedAttribute, can be filled from a stream, and changes by key update,
 * attribute insert or attribute delete. hasPendingChange reports unsaved edits, which save,
 * saveFile, cancel, reload or deleteRecord then act on, and terminate ends the session.
 */
public interface IJedInvoker {
	public String[] init(String[] args );
	public List<IJedAttribute> getRecordData();
	public void initDataDisplay();
	public void injectData( InputStream data );
	public void updateData( String key, String data);
	public void insertData(IJedAttribute attr);
	public void deleteData(IJedAttribute attr);
	public boolean hasPendingChange();
	public boolean isUDInSingleByte();
	public void save();
	public void saveFile(String address);
	public void cancel();
	public void loadData();
	public void reload();
	public void reloadFile(InputStream data);
	public void terminate();
	public void deleteRecord();
	public Integer getSessionID();
	public void setUser(IDBToolsUser user);
	public IDBToolsUser getUser();
}

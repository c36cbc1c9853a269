/*
 * Wraps a JedClient and forwards each record-editing operation to it. Either init or injectData
 * must run first: each creates a new session and a new client, and every other method calls that
 * client directly. A user set beforehand is handed to the client. After init, if no user was set,
 * the client's user is adopted. The ID of the newest session is kept for callers.
 */
package com.fendenor.tafj.api;

import com.fendenor.tafj.common.api.IDBToolsUser;
import com.fendenor.tafj.common.api.IJedAttribute;
import com.fendenor.tafj.common.api.IJedInvoker;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.tools.client.IJedClient;
import com.fendenor.tafj.tools.client.JedClient;

import java.io.InputStream;
import java.util.List;

public class JedInvokerImpl implements IJedInvoker {

   /**
    * Null until init or injectData runs; each call replaces it with a client on a new session.
    */
   IJedClient delegate;

   IDBToolsUser user;

   /**
    * ID of the session created by the latest init or injectData.
    */
   Integer sessionID;

   /**
    * @param key the attribute label
    * @param value the attribute new value
    */
   @Override
   public void updateData(String key, String value) {

      delegate.updateData(key, value);
   }

   /**
    * Update the data display.
    */
   @Override
   public void initDataDisplay() {
      delegate.initDataDisplay();

   }

   /**
    * Return the currently displayed record data
    */
   @Override
   public List<IJedAttribute> getRecordData() {
      return delegate.getRecord();
   }

   @Override
   public String[] init(String[] args) {
      jSession session = new jSession();
      sessionID = session.getSessionID();
      delegate = new JedClient(session);

      delegate.setUser(user);

      String[] retVal = delegate.init(args);
      // The client's user is adopted only when none was set, so a user supplied beforehand takes
      // precedence.
      if (user == null) {
         setUser(delegate.getUser());
      }
      return retVal;
   }

   /**
    * Unlike init, takes no arguments and never adopts the client's user.
    */
   public void injectData(InputStream inputStream) {
      jSession session = new jSession();
      sessionID = session.getSessionID();
      delegate = new JedClient(session);
      delegate.setUser(user);
      delegate.injectData(inputStream);
   }

   @Override
   public void loadData() {
      delegate.loadData();
   }

   @Override
   public void insertData(IJedAttribute attribute) {
      // Only the attribute's key, type and mode are passed to the client.
      delegate.insertData(attribute.getAttributeKey(), attribute.getType(), attribute.getMode());

   }

   @Override
   public void deleteData(IJedAttribute attribute) {
      delegate.deleteData(attribute.getAttributeKey());

   }

   @Override
   public boolean hasPendingChange() {
      return delegate.hasPendingChange();
   }

   @Override
   public void save() {
      delegate.save();

   }

   public void saveFile(String fileName) {
      delegate.saveFile(fileName);

   }

   @Override
   public void cancel() {
      delegate.cancel();

   }

   @Override
   public void reload() {
      delegate.reload();

   }

   /**
    * Reloads the fixed data from the given stream.
    */
   public void reloadFile(InputStream originalData) {
      delegate.reloadFile(originalData);

   }

   @Override
   public void terminate() {
      delegate.terminate();

   }

   @Override
   public void deleteRecord() {
      delegate.delete();

   }

   public boolean isUDInSingleByte() {
      return delegate.isUDInSingleByte();
   }

   public Integer getSessionID() {
      return sessionID;
   }

   public void setUser(IDBToolsUser user) {
      this.user = user;
   }

   @Override
   public IDBToolsUser getUser() {
      return user;
   }

}

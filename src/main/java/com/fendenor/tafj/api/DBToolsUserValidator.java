/*
 * Creates DBToolsUser objects from a name and password, plus an admin flag in the second overload,
 * by passing them straight to its constructor.
 */
package com.fendenor.tafj.api;

import com.fendenor.tafj.common.api.IDBToolsUser;
import com.fendenor.tafj.common.api.IDBToolsUserValidator;
import com.fendenor.tafj.tools.integration.DBToolsUser;

public class DBToolsUserValidator implements IDBToolsUserValidator {

   public IDBToolsUser getUser(String name, String password) {
      return new DBToolsUser(name, password);
   }

   public IDBToolsUser getUser(String name, String password, boolean isOpenGateAdmin) {
      return new DBToolsUser(name, password, isOpenGateAdmin);
   }

}

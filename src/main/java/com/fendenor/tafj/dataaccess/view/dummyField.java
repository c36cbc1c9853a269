/*
 * Name-only field with no alias, used by JField as the probe when searching a FieldList with
 * indexOf; parsing it always fails.
 */
package com.fendenor.tafj.dataaccess.view;

import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.Voc;

public class dummyField
  extends FieldInfo
{
  public dummyField(String stName)
  {
    super(stName, null);
  }
  

  public boolean parseDefinition(StandardSelectionHandler callback, T24JDBCConnection conn, Voc voc)
    throws Exception
  {
    return false;
  }
}

/*
 * Checked exception that carries, besides its message, the name of the field that could not be
 * resolved, returned by getFieldName.
 */
package com.fendenor.tafj.dataaccess.view;

public class UnresolvedFieldNameException
  extends Exception
{
  private String _sFieldName = null;
  
  public UnresolvedFieldNameException(String message, String sFieldName) {
    super(message);
    _sFieldName = sFieldName;
  }
  
  public String getFieldName() {
    return _sFieldName;
  }
}

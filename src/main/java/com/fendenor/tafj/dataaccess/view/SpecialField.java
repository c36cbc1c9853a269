/*
 * Base for field kinds that parse their own definitions, recording each field's kind for display.
 */
package com.fendenor.tafj.dataaccess.view;

import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

public abstract class SpecialField
  extends FieldInfo
{
  private SpecialFieldType _type;
  
  protected SpecialField(String fieldname, SpecialFieldType type, String alias, JDBCSpecific specific)
  {
    super(fieldname, alias, specific);
    _type = type;
  }
  

  public String toString()
  {
    // For a P-type field this renders as NAME(P_Type) -> CUSTOMER.NAME.
    return fieldName + "(" + _type + ") -> " + getDefinition();
  }
}

/*
 * Wraps any definition as the extract expression fieldName(definition) and always reports success,
 * without validating the definition.
 */
package com.fendenor.tafj.dataaccess.view;

import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

public class SField
  extends SpecialField
{
  public SField(String fieldname, FieldList vLeftFieldList, FromClauseList listFromClause, JDBCSpecific specific)
  {
    super(fieldname, SpecialFieldType.S_Type, listFromClause.getAlias(), specific);
  }
  



  public boolean parseDefinition(StandardSelectionHandler callback, T24JDBCConnection conn, Voc voc)
    throws Exception
  {
    // No table type is set here, unlike in PField and JField.
    extractStatement = ("fieldName(" + super.getDefinition() + ")");
    
    return true;
  }
}

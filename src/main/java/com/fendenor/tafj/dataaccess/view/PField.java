/*
 * Checks a plain field definition and turns it into the extract expression fieldName(definition),
 * also filling the multi-value expression when the field is multi-valued. Both expressions are set
 * whether or not the definition is accepted.
 */
package com.fendenor.tafj.dataaccess.view;

import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PField
  extends SpecialField
{
  private static Pattern pat = Pattern.compile("(\\p{Punct})*(\\p{Upper}+)((\\.)*(\\p{Upper}+))*");
  
  public PField(String fieldname, FieldList vLeftFieldList, FromClauseList listFromClause, String name, JDBCSpecific specific)
  {
    super(fieldname, SpecialFieldType.P_Type, listFromClause.getAlias(), specific);
    
    j4FileName = name;
  }
  


  public boolean parseDefinition(StandardSelectionHandler callback, T24JDBCConnection conn, Voc voc)
    throws Exception
  {
    TableType originalType = callback.getTableDescriptor(j4FileName, voc).getType();
    setTableType(originalType);
    Matcher m = pat.matcher(super.getDefinition());
    
    if (isMV)
    {
      extractMVStatement = ("fieldName(" + super.getDefinition() + ")");
    }
    
    extractStatement = ("fieldName(" + super.getDefinition() + ")");
    
    return m.matches();
  }
}

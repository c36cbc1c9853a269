/*
 * Stands for a definition of unrecognised type; it is created already marked bad, with a message
 * naming the field and the type.
 */
package com.fendenor.tafj.dataaccess.view;

public class UnknowField
  extends SpecialField
{
  protected UnknowField(String fieldname, String stType)
  {
    super(fieldname, SpecialFieldType.UnknowType, null, null);
    super.setBadField("Unknow field type : " + fieldname + " Type : " + stType);
  }
}

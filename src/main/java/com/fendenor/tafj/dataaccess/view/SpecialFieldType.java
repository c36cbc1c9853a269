/*
 * Tags each special field with its kind; UnknowType marks a definition whose kind was not
 * recognised.
 */
package com.fendenor.tafj.dataaccess.view;

public enum SpecialFieldType
{
  I_Type,  P_Type,  J_Type,  D_Type,  S_Type,  UnknowType;
  

  private SpecialFieldType() {}
}

package com.fendenor.tafj.api.client;

import com.fendenor.tafj.common.constants.ConstantsBasic;

/**
 * This class represents a simple dynamic array object.
 */
public interface jVarClient {

  /**
   * Delimiters mirror ConstantsBasic, so client strings split the same way as the runtime's.
   */
  static final String sIM = ConstantsBasic.sIM;
  static final char IM = ConstantsBasic.IM;
  static final String FM = ConstantsBasic.sFM;
  static final String VM = ConstantsBasic.sVM;
  static final String SM = ConstantsBasic.sSM;
  
  /**
   * Positions are field, value and sub-value; newValue goes in that slot of the dynamic array.
   */
  public void set(int field, int value, int subValue, Object newValue);

  /**
   * @return long value
   */
  public long count(final char delimiter);

  /**
   * To string.
   *
   * @return string value
   */
  @Override
  public String toString();
}

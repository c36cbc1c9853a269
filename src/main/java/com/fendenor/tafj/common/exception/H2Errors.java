package com.fendenor.tafj.common.exception;

/**
 * All error messages
 */
public enum H2Errors {
  /**
   * The number is H2's code for a missing table or view.
   */
  SELECT_TABLE_OR_VIEW_DOES_NOT_EXIST(42102,
      "Select table or view doesnot exists.");

  private final String value;
  private final long internalErrorNum;
  private static final String H2ERRORPREFIX = "H2-";

  H2Errors(long internalErrorNum, String value) {
    this.value = value;
    this.internalErrorNum = internalErrorNum;
  }

  /**
   * Message of error without any prefix
   * 
   * @return error message
   */
  public String stringValue() {
    return this.value;
  }

  /**
   * Get internal reference number of error
   * 
   * @return internal error number of this error message
   */
  public long getInternalErrorNum() {
    return this.internalErrorNum;
  }

  /**
   * Message with Error Number and Prefix
   * 
   * @return error message with prefix (H2-..)
   */
  public String getErrorMsg() {
    // For example this gives "H2-42102: Select table or view doesnot exists.".
    return H2ERRORPREFIX + this.internalErrorNum + ": " + this.value;
  }

};

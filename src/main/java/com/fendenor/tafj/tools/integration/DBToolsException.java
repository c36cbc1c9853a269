package com.fendenor.tafj.tools.integration;

/**
 * Exception carrying a DB Tools error message.
 * 
 */
public class DBToolsException extends RuntimeException {

  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 3227553532849553886L;

  String message;

  /**
   * Constructor for the exception that takes an error string as parameter.
   * 
   * @param message the error message
   */
  public DBToolsException(String message) {
    // The message is kept in its own field and returned by getMessage; the superclass message
    // stays unset.
    this.message = message;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Throwable#getMessage()
   */
  @Override
  public String getMessage() {
    return this.message;
  }
}

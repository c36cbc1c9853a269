/*
 * Checked exception for an invalid dict item; both constructors build the same message, and one
 * also records the underlying cause.
 */
package com.fendenor.tafj.dataaccess;

public class jTableParseException extends Exception {

  private static final long serialVersionUID = -5215807716350290484L;

  public jTableParseException(String itemName, Exception e) {
    super("Dict Item: " + itemName + " invalid");
    initCause(e);
  }
  
  public jTableParseException(String itemName) {
    super("Dict Item: " + itemName + " invalid");
  }

}

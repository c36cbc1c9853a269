/*
 * Checked exception signalling that a dict file was not found; its message and getter both carry
 * the given name.
 */
package com.fendenor.tafj.dataaccess;

public class jTableItemNotFoundException extends Exception {

  private String dictFileName;
  
  public jTableItemNotFoundException(String dictFileName) {
    super("Dict : " + dictFileName + " not found");
    this.dictFileName = dictFileName;
  }
  
  public String getDictFileName() {
    return dictFileName;
  }

}

/*
 * Generates single-letter table aliases. It starts at 'a', or at the first character of a given
 * non-empty string, and next advances the letter in place, so b becomes c.
 */
package com.fendenor.tafj.dataaccess.view;

public class TableAlias
{
  private char current = 'a';
  
  public TableAlias() {}
  
  public TableAlias(String alias) {
    if ((alias != null) && (alias.length() > 0))
      current = alias.charAt(0);
  }
  
  public TableAlias next() {
    current = ((char)(current + '\001'));
    return this;
  }
  
  public String toString() {
    return Character.toString(current);
  }
}

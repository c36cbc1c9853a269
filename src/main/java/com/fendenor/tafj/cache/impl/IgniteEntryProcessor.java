/*
 * Conditionally adds or removes a string value on one cache entry, with the value and mode kept as
 * serializable fields. Insert mode sets the value only when the entry is absent; remove mode
 * deletes only when the current value equals it. Any other case leaves the entry unchanged and
 * returns its current value.
 */
package com.fendenor.tafj.cache.impl;

import java.io.Serializable;

import javax.cache.processor.EntryProcessor;
import javax.cache.processor.EntryProcessorException;
import javax.cache.processor.MutableEntry;

public class IgniteEntryProcessor implements EntryProcessor<Object, Object, Object>, Serializable {

  private static final long serialVersionUID = 1071301862258982212L;
  private String value;
  private boolean remove = false;

  public IgniteEntryProcessor(String value, boolean remove) {
    this.value = value;
    this.remove = remove;
  }

  @Override
  public Object process(MutableEntry<Object, Object> entry, Object... arguments) throws EntryProcessorException {
    // Cached values must be strings or absent; anything else makes this cast throw.
    String oldValue = (String) entry.getValue();
    // With remove set, an absent entry is left untouched.
    if (remove && oldValue != null && oldValue.equals(this.value)) {
      entry.remove();
      return null;
    } else if (oldValue == null && !remove) {
      entry.setValue(this.value);
      System.out.println("oldValue null: " + this.value);
      return this.value;
    } else {
      System.out.println("oldValue is: " + oldValue);
      return oldValue;
    }
  }

}

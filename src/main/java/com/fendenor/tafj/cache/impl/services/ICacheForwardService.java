/*
 * Contract for passing one key/value entry on, reporting success as a boolean.
 */
package com.fendenor.tafj.cache.impl.services;

public interface ICacheForwardService {
  public boolean forward(final Object key, final Object value) throws Exception;
}

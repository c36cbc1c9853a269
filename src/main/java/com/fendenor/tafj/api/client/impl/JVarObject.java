/*
 * Contract for objects that convert to and from a jVar.
 */
package com.fendenor.tafj.api.client.impl;

import com.fendenor.tafj.common.jVar;

public interface JVarObject {
  public jVar toJVar();

  public void fromJVar(jVar var);
  
  public JVarObject get(jVar var);
}
